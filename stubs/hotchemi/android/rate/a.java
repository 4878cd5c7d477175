// Stand-in for the Android-Rate library's AppRate (hotchemi.android.rate, obfuscated name a): counts
// launches and shows a plain android.app.AlertDialog asking the user to rate the app once the set
// conditions are met. State lives in the SharedPreferences file "android_rate_pref_file".
// Boolean setters: a(boolean) shows the neutral "Later" button, b(boolean) is debug mode (the
// prompt shows on every a(Activity) call whatever the counts), c(boolean) shows the negative
// "No, thanks" button.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class a {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static a instance;
    private Context context;
    private int installDays = 10, launchTimes = 10, remindDays = 1;
    private boolean showLater = true, debug, showNever = true;
    private e listener;

    /** Returns the single instance, holding the application context. */
    public static a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public a b(int days) { installDays = days; return this; }
    public a a(int times) { launchTimes = times; return this; }
    public a c(int days) { remindDays = days; return this; }
    public a a(boolean show) { showLater = show; return this; }
    public a b(boolean isDebug) { debug = isDebug; return this; }
    public a c(boolean show) { showNever = show; return this; }
    public a a(e listener) { this.listener = listener; return this; }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    /** Counts this launch, storing the first-install time on the first call. */
    public void a() {
        SharedPreferences p = prefs();
        SharedPreferences.Editor ed = p.edit().putInt("launch_times", p.getInt("launch_times", 0) + 1);
        if (!p.contains("install_date")) {
            ed.putLong("install_date", System.currentTimeMillis());
        }
        ed.apply();
    }

    /** Shows the rate prompt when the conditions are met; returns whether it was shown. */
    public static boolean a(Activity activity) {
        final a r = a((Context) activity);
        final SharedPreferences p = r.prefs();
        long now = System.currentTimeMillis();
        boolean due = !p.getBoolean("done", false)
                && p.getInt("launch_times", 0) >= r.launchTimes
                && now - p.getLong("install_date", now) >= r.installDays * DAY
                && now - p.getLong("remind_date", 0) >= r.remindDays * DAY;
        if (!r.debug && !due) {
            return false;
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    p.edit().putLong("remind_date", System.currentTimeMillis()).putInt("launch_times", 0).apply();
                } else {
                    p.edit().putBoolean("done", true).apply();
                }
                if (r.listener != null) {
                    r.listener.a(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate now", click);
        if (r.showLater) {
            builder.setNeutralButton("Later", click);
        }
        if (r.showNever) {
            builder.setNegativeButton("No, thanks", click);
        }
        builder.show();
        return true;
    }
}
