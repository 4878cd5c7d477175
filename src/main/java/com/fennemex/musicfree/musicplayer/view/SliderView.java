/*
 * Draws a track, a coloured fill and a round thumb from value, and maps touches along the track to
 * a value. Each touch updates value and redraws at once, while dragging makes setValue ignore
 * outside updates so they do not fight the finger; the listener is called only on ACTION_UP.
 */
package com.fennemex.musicfree.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider from 0 to 100. A drag reports its final value once, when the finger lifts.
 */
public class SliderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Kept within 0..100: both setValue and updateFromTouch clamp it.
     */
    private int value;
    private int processColor = 0xFFFF4081;
    private int trackColor = 0xFF9E9E9E;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragging;
    private OnValueChangedListener listener;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
    }

    /**
     * Sets the value, clamped to 0..100; ignored while the user drags.
     */
    public void setValue(int value) {
        if (!dragging) {
            this.value = Math.max(0, Math.min(100, value));
            invalidate();
        }
    }

    /**
     * Colour of the filled part and the thumb.
     */
    public void setProcessColor(int color) {
        processColor = color;
        invalidate();
    }

    /**
     * Colour of the track; the view background is left alone.
     */
    @Override
    public void setBackgroundColor(int color) {
        trackColor = color;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 32 dp unless the parent sets one; width comes from the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    private float thumbRadius() {
        return 6 * density;
    }

    private float trackLeft() {
        // The track is inset by the thumb radius at each end so the thumb at 0 or 100 is not cut
        // off.
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        // At least 1 px, so the division in updateFromTouch never divides by zero on a tiny or
        // unlaid view.
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius() - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = left + trackWidth();
        // Example: a track from 10 to 210 px with value 25 puts the thumb at x = 60.
        float x = left + trackWidth() * value / 100f;
        float y = getHeight() / 2f;
        paint.setColor(trackColor);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(processColor);
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                updateFromTouch(event.getX());
                // dragging is cleared before the callback, so a setValue called from the listener
                // takes effect.
                dragging = false;
                if (listener != null) {
                    listener.onValueChanged(value);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag leaves the slider where the finger was and tells the listener
                // nothing.
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateFromTouch(float x) {
        // Example: trackLeft 10 and width 200, a touch at x = 160 gives round(150 * 100 / 200) =
        // 75; touches past either end clamp to 0 or 100.
        value = Math.max(0, Math.min(100, Math.round((x - trackLeft()) * 100 / trackWidth())));
        invalidate();
    }

    /**
     * Receives the value chosen by a drag.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
