package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity with enter and exit animations.
 */
public class ActivityUtils {
    /**
     * Starts the intent with the two animations, and finishes the calling activity when asked.
     */
    public static void startActivityWithAnimation(Activity activity, int enterAnim, int exitAnim, boolean finish,
                                                  Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
