package unnamed;

import android.util.Log;

/**
 * Debug logging that can be switched off as a whole.
 */
public class Logger {
    private static boolean debug = true;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
