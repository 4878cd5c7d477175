/*
 * Draws a spinner that needs no separate animator. onMeasure asks for a 40 dp square, and each
 * onDraw computes the arc's start angle and length from the uptime clock, then asks for the next
 * frame, so the arc keeps moving while the view is drawn.
 */
package com.fennemex.musicfree.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc that turns and breathes while the view is drawn.
 */
public class CircularProgressBar extends View {
    /**
     * Draws a 3 dp stroke with round caps in a single colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFFFF4081);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The square is inset by the stroke width on each side so the thick arc is not clipped; it
        // is centred along the longer side.
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        bounds.set(left, top, left + side, top + side);
        // One turn per second; the arc grows and shrinks between 20 and 280 degrees every 1.5 s.
        long time = SystemClock.uptimeMillis();
        // 0.36 degrees per ms gives 360 degrees per 1000 ms; at time % 1000 = 250 the arc starts
        // at 90 degrees.
        float start = (time % 1000) * 0.36f;
        // The sine swings 130 either side of 150: at 375 ms into the cycle the sweep is 280, at
        // 1125 ms it is 20.
        float sweep = 150 + 130 * (float) Math.sin(time % 1500 * 2 * Math.PI / 1500);
        canvas.drawArc(bounds, start, sweep, false, paint);
        // Each frame asks for the next one, which keeps the spinner moving.
        postInvalidateOnAnimation();
    }
}
