/*
 * Text view that draws its text, centred, in an icon font loaded from assets; every constructor
 * goes through init.
 */
package com.fennemex.musicfree.musicplayer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Text view drawing Material Icons glyphs, centred.
 */
public class MaterialIconView extends AppCompatTextView {
    /**
     * Static, so the font file is read from assets only by the first init and then shared by every
     * instance.
     */
    private static Typeface typeface;

    public MaterialIconView(Context context) {
        super(context);
        init();
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialIcons.ttf");
        }
        setTypeface(typeface);
        setGravity(Gravity.CENTER);
    }
}
