/*
 * Draws one clockwise arc from the top with a stroked paint. setProgress() animates the stored
 * progress from its current value, which may be mid-animation, to the new one and redraws on every
 * frame. onDraw turns that value into the sweep angle.
 */
package com.obdadex.nsystest.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress from 0 to 1; each change is animated over the increment time.
 */
public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private int borderWidth = 1;
    private int incrementDuration;
    private ValueAnimator animator;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
    }

    /**
     * Left unset it is 0, and each change then appears at once.
     */
    public void setIncrementDuration(int millis) {
        incrementDuration = millis;
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = Math.max(1, width);
        invalidate();
    }

    public void setProgress(float value) {
        // Cancelling stops the old animation from writing progress, and the new one starts where
        // it left off.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, value);
        animator.setDuration(incrementDuration);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke plus one pixel keeps the ring inside the view: width 8 gives an inset of
        // 5 on every side.
        float inset = borderWidth / 2f + 1;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStrokeWidth(borderWidth);
        // -90 degrees is twelve o'clock. Progress 0.25 sweeps 90 degrees, and 1 sweeps the full
        // circle.
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
    }
}
