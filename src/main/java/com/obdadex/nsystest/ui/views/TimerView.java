/*
 * Shows the time left until a mark given in milliseconds since the epoch. The text is reformatted
 * on every draw, and each draw schedules another one a second later, so the text ticks while the
 * view is drawn.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.device2.SystemUtils;

public class TimerView extends androidx.appcompat.widget.AppCompatTextView {

    private long mark;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateText() {
        long left = mark - System.currentTimeMillis();
        // The long format is used once at least 3600000 ms remain, for example with the mark 90
        // minutes ahead; after the mark passes, left is negative.
        setText(SystemUtils.formatDuration(left, left >= 3600000));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateText();
        super.onDraw(canvas);
        postInvalidateDelayed(1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without this, onDraw would not be called, and the one-second redraw cycle would never
        // start.
        setWillNotDraw(false);
    }

    public void setMark(long mark) {
        this.mark = mark;
        updateText();
    }
}
