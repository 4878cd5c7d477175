/*
 * Static accessors read and write three boolean flags in one private preferences file, fetching
 * the file through prefs on every call. Shuffle and repeat read as false until first set, and each
 * setter saves with apply, which writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings kept in shared preferences: shuffle, repeat and whether the app is running.
 */
public class SettingManager {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
    }

    /**
     * Reads false on a fresh install or after the app's data is cleared.
     */
    public static boolean isShuffle(Context context) {
        return prefs(context).getBoolean("shuffle", false);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        prefs(context).edit().putBoolean("shuffle", shuffle).apply();
    }

    public static boolean isRepeat(Context context) {
        return prefs(context).getBoolean("repeat", false);
    }

    public static void setRepeat(Context context, boolean repeat) {
        prefs(context).edit().putBoolean("repeat", repeat).apply();
    }

    public static void setAppRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("app_running", running).apply();
    }
}
