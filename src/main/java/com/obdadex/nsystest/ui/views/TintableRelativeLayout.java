/*
 * Inverting draws the layout and its children through a hardware layer whose paint carries a
 * colour matrix filter. Turning it off drops the layer and the filter together.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose colours can be inverted, so it stays readable on a dark background.
 */
public class TintableRelativeLayout extends RelativeLayout {
    /**
     * Each colour channel becomes 255 minus itself and alpha is kept: white turns black, and grey
     * 200 turns 55.
     */
    private static final float[] INVERT = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};

    public TintableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInvert(boolean invert) {
        if (invert) {
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(INVERT)));
            setLayerType(LAYER_TYPE_HARDWARE, paint);
        } else {
            setLayerType(LAYER_TYPE_NONE, null);
        }
    }
}
