/*
 * Keeps a few app-wide flags and the sleep timer in one private preferences file, through static
 * methods that each take a Context; the class caches nothing, so every call reads or writes the
 * preferences again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in shared preferences: rated, playing, sleep time (minutes, 0 is
 * off) and keep-screen-on.
 */
public class AppSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        // apply() changes the in-memory preferences at once and writes the file in the background,
        // so a following isRated call already sees the new value.
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    public static void setPlaying(Context context, boolean playing) {
        prefs(context).edit().putBoolean("playing", playing).apply();
    }

    public static int getSleepTime(Context context) {
        return prefs(context).getInt("sleep_time", 0);
    }

    public static void setSleepTime(Context context, int minutes) {
        prefs(context).edit().putInt("sleep_time", minutes).apply();
    }

    public static void setKeepScreenOn(Context context, boolean keepScreenOn) {
        prefs(context).edit().putBoolean("keep_screen_on", keepScreenOn).apply();
    }
}
