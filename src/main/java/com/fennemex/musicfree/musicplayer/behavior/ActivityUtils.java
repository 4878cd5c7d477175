package com.fennemex.musicfree.musicplayer.behavior;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Static helpers shared by the behavior package. The gravity checks compare for exact equality, so
 * combined gravity flags such as BOTTOM|LEFT match none of them.
 */
public final class ActivityUtils {

  /**
   * Check if the navigation bar is translucent
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static boolean isTranslucentStatus(@Nullable Activity activity) {
    if (activity == null) return false;
    // The flag tested is FLAG_TRANSLUCENT_NAVIGATION, even though the method name says status.
    // Below KitKat the result is always false.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ((activity.getWindow().getAttributes().flags
    & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  }

  @SuppressLint("RtlHardcoded")
  static boolean isGravityLeft(int gravity) {
    return gravity == Gravity.LEFT;
  }

  @SuppressLint("RtlHardcoded")
  static boolean isGravityRight(int gravity) {
    return gravity == Gravity.RIGHT;
  }

  static boolean isGravityBottom(int gravity) {
    return gravity == Gravity.BOTTOM;
  }

  /**
   * Log
   *
   * @param tag The tag for log
   * @param type Log priority, as passed to Log.println
   * @param format format string
   * @param args format args
   */
  public static void log(String tag, int type, String format, Object... args) {
    // Logging happens only while BottomNavigation.DEBUG is set. The format string is built only in
    // that case.
    if (BottomNavigation.DEBUG) {
      Log.println(type, tag, String.format(format, args));
    }
  }

  /**
   * Recursively find Activity
   *
   * @param context context
   * @return null if the parameter is null, or if the Activity is not found
   */
  @Nullable
  static Activity getActivity(@Nullable Context context) {
    if (context == null) return null;
    if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      // Unwraps ContextWrapper layers one at a time until an Activity or a non-wrapper context is
      // reached.
      return getActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
  }
}
