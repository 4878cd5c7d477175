// Stand-in for the SeekArc library's com.triggertrap.seekarc.SeekArc (listener under its obfuscated
// name a): a circular seek bar drawn as a 300-degree arc with the gap at the bottom, the progress
// part over it in its own colour and width; touching it sets the progress from the touch angle.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {
    private static final float START = 120, SWEEP = 300;

    /** Listener: a(arc) start of touch, a(arc, progress, fromUser) change, b(arc) end of touch. */
    public interface a {
        void a(SeekArc arc);

        void a(SeekArc arc, int progress, boolean fromUser);

        void b(SeekArc arc);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG), progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100, progress;
    private a listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only the View superclass; unlike the library, which reads its angles,
     * colours, widths and thumb from them, this stub keeps the fixed 300-degree arc and draws no
     * thumb.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.BLUE);
    }

    public void setProgressColor(int color) { progressPaint.setColor(color); invalidate(); }
    public void setArcColor(int color) { arcPaint.setColor(color); invalidate(); }
    public void setMax(int max) { this.max = max; invalidate(); }
    public void setProgressWidth(int width) { progressPaint.setStrokeWidth(width); invalidate(); }
    public void setProgress(int progress) { update(progress, false); }
    public int getProgress() { return progress; }
    public void setOnSeekArcChangeListener(a listener) { this.listener = listener; }

    private void update(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.a(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, START, SWEEP, false, arcPaint);
        if (max > 0 && progress > 0) {
            canvas.drawArc(oval, START, SWEEP * progress / max, false, progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.a(this);
                }
                // fall through: the touch point also sets the progress
            case MotionEvent.ACTION_MOVE:
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                double along = ((angle - START) % 360 + 360) % 360;
                if (along > SWEEP) {
                    // In the bottom gap: snap to the nearer end.
                    along = along > (SWEEP + 360) / 2 ? 0 : SWEEP;
                }
                update((int) Math.round(along / SWEEP * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.b(this);
                }
                return true;
            default:
                return true;
        }
    }
}
