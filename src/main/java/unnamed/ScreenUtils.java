package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class ScreenUtils {
    /**
     * Returns the width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
