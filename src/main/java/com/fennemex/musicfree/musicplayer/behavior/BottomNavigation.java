package com.fennemex.musicfree.musicplayer.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Mini player bar at the bottom of the main screen.
 */
public class BottomNavigation extends RelativeLayout {
    /**
     * Turns on ActivityUtils.log.
     */
    public static boolean DEBUG = false;

    public BottomNavigation(Context context) {
        super(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
