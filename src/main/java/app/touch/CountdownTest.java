/*
 * Covers the view with a grid of square cells sized from the touch radius, records touched cells
 * in a boolean grid and counts down cellsLeft. The host draws through drawOverlay and feeds
 * touches to onTouchEvent. When cellsLeft reaches zero the result becomes Passed and the host is
 * told; onCountdownFinished, called when time runs out, sets Failed instead. isAvailable resets
 * the grid for each attempt.
 */
package app.touch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.util.Arrays;

/**
 * The touch-screen test: the screen is split into square cells and touching every cell passes.
 * When the configuration turns the countdown on, each run out of time costs one attempt and fails.
 */
public class CountdownTest extends TouchTestBase {
    /**
     * Twice touch_circle_rad in pixels, so one cell is the width of one circle.
     */
    private final int cellSize;
    private final Paint paint = new Paint();
    /**
     * Empty until onSizeChanged supplies the view size, so no touch can pass before layout.
     */
    private boolean[][] touched = new boolean[0][0];
    private int cellsLeft;

    public CountdownTest(TouchTestHost host) {
        super(host, "TouchScreen", host.getContext().getString(R.string.test_touchscreen));
        cellSize = 2 * host.getContext().getResources().getDimensionPixelSize(R.dimen.touch_circle_rad);
        // Starts as Unknown with an automatic validation payload; onTouchEvent counts touches only
        // while the value is Unknown.
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    public String getFailReason() {
        return getHost().getContext().getString(R.string.lbl_countdown_timeout);
    }

    public int getCountDownSeconds() {
        return timeoutSeconds;
    }

    public void updateResultValue(eResult value) {
        Result result = getResult();
        result.value = value;
        setResult(result);
    }

    public void onCountdownFinished() {
        // The attempt count never goes below zero.
        if (getRemainCountDownAttempts() > 0) {
            setRemainAttempts(getRemainCountDownAttempts() - 1);
        }
        // Failed also stops further touches from counting.
        updateResultValue(eResult.Failed);
        submitFail(getFailReason());
    }

    @Override
    public int getAnimationRes() {
        return R.raw.ani_multitouch;
    }

    @Override
    public int getHintRes() {
        return R.string.lbl_hint_touchscreen;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        for (int row = 0; row < touched.length; row++) {
            for (int col = 0; col < touched[row].length; col++) {
                paint.setColor(touched[row][col] ? Color.GREEN : Color.DKGRAY);
                paint.setStyle(touched[row][col] ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawRect(col * cellSize, row * cellSize, (col + 1) * cellSize, (row + 1) * cellSize, paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Ceiling division makes a partial strip at the edge a cell of its own. Example: w 1080, h
        // 2340 and cellSize 100 give 24 rows and 11 columns.
        touched = new boolean[(h + cellSize - 1) / cellSize][(w + cellSize - 1) / cellSize];
        // A resize discards any progress.
        clearCells();
    }

    private void clearCells() {
        cellsLeft = 0;
        for (boolean[] row : touched) {
            Arrays.fill(row, false);
            // cellsLeft becomes rows times columns, for example 264 for the 24 by 11 grid.
            cellsLeft += row.length;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches count only while the test runs: not after a pass or a run out of time.
        if (submitted || getResultValue() != eResult.Unknown) {
            return false;
        }
        for (int i = 0; i < event.getPointerCount(); i++) {
            // Every pointer counts, so several fingers clear several cells in one event. Each cell
            // counts once, and touches outside the grid are ignored.
            int row = (int) event.getY(i) / cellSize;
            int col = (int) event.getX(i) / cellSize;
            if (row >= 0 && row < touched.length && col >= 0 && col < touched[row].length && !touched[row][col]) {
                touched[row][col] = true;
                cellsLeft--;
            }
        }
        // The length check stops an empty grid, which starts with cellsLeft at 0, from passing.
        if (touched.length > 0 && cellsLeft == 0) {
            Result result = new Result(eResult.Passed);
            result.putPayload("Validation", "Auto", 0, null);
            setResult(result);
            getHost().onTestPassed(this);
        }
        // Returning true while the test runs keeps the rest of the gesture coming to this handler.
        return true;
    }

    @Override
    public Boolean isAvailable() {
        // A new attempt starts with every cell untouched.
        clearCells();
        // The pass control is switched off at the start of each attempt.
        getHost().setPassEnabled(false);
        return super.isAvailable();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_touch_screen;
    }
}
