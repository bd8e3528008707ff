/*
 * Without a delegate the view draws nothing and consumes no touches. A size change is passed on
 * only if the delegate is already set when it happens.
 */
package com.obdadex.nsystest.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.touch.TouchTestBase;

/**
 * The canvas of a touch test: it hands its touches and size to the test and draws what the test
 * draws.
 */
public class TouchView extends View {
    private TouchTestBase delegate;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(TouchTestBase delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (delegate != null) delegate.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (delegate != null) delegate.drawOverlay(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a down event means the rest of that gesture isn't delivered here. A
        // consumed event triggers a redraw so the overlay follows the touch.
        if (delegate == null || !delegate.onTouchEvent(event)) return false;
        invalidate();
        return true;
    }
}
