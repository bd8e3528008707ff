// Stand-in for the outside library com.masoudss.lib.WaveformSeekBar (not served here): a plain View
// that draws the played share of the track as a bar, with only the members the app calls.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformSeekBar extends View {
    private final Paint paint = new Paint();
    private float progress;
    private float maxProgress = 100f;
    private Object sample;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSampleFrom(int rawRes) {
        sample = rawRes;
        invalidate();
    }

    public void setSampleFrom(String path) {
        sample = path;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLUE);
        float share = maxProgress > 0 ? Math.min(1f, progress / maxProgress) : 0f;
        canvas.drawRect(0, 0, getWidth() * share, getHeight(), paint);
    }
}
