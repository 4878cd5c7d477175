package unnamed;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class ApiUtils {
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
