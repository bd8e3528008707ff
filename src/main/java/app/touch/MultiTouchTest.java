/*
 * Touch test that passes once at least two pointers are seen in the same down or move event. Each
 * touch event rebuilds the list of pointer positions, and drawOverlay draws an icon at each one.
 * On the first success the result becomes Passed and the host is notified, and isAvailable clears
 * this state for a new attempt.
 */
package app.touch;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.util.ArrayList;
import java.util.List;

public class MultiTouchTest extends TouchTestBase {

    private final List<PointF> touchPoints;
    private final Drawable touchDrawable;
    private boolean passed;

    public MultiTouchTest(TouchTestHost host) {
        super(host, "MultiTouch", host.getContext().getString(R.string.test_multitouch));
        touchPoints = new ArrayList<>();
        passed = false;

        Resources resources = host.getContext().getResources();
        touchDrawable = resources.getDrawable(R.drawable.ic_big_touch);
        int rad = resources.getDimensionPixelSize(R.dimen.touch_circle_rad);
        // The bounds are centred on the origin, so translating the canvas to a point draws the
        // icon centred on that point.
        touchDrawable.setBounds(-rad, -rad, rad, rad);
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    @Override
    public int getAnimationRes() {
        return R.raw.ani_multitouch;
    }

    @Override
    public int getHintRes() {
        return R.string.lbl_hint_multitouch;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        for (PointF p : touchPoints) {
            canvas.translate(p.x, p.y);
            touchDrawable.draw(canvas);
            // Translating back restores the origin, so the next point is offset from the same
            // base.
            canvas.translate(-p.x, -p.y);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (passed) {
            return false;
        }

        // The list is cleared on every event, so an up or cancel event leaves no points and the
        // overlay empties.
        touchPoints.clear();
        int cnt = event.getPointerCount();
        if (cnt < 1) {
            return false;
        }
        for (int i = 0; i < cnt; ++i) {
            float x = event.getX(i);
            float y = event.getY(i);

            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == action) {
                touchPoints.add(new PointF(x, y));
            }
        }
        TouchTestHost host = getHost();
        // For example, a move event with two fingers adds two points and passes the test. A
        // single-finger down adds only one point, so the host's step timeout is set to 15 seconds
        // instead.
        if (touchPoints.size() >= 2) {
            if (!passed) {
                passed = true;
                Result result = new Result(eResult.Passed);
                result.putPayload("Validation", "Auto", 0, null);
                setResult(result);
                host.onTestPassed(this);
            }
        } else {
            host.setStepTimeout(15);
        }

        return true;
    }

    @Override
    public Boolean isAvailable() {
        // Clears the points and the passed flag and disables the pass button. The base class then
        // resets the buttons and switches the Validation payload to Manual.
        touchPoints.clear();
        passed = false;
        TouchTestHost host = getHost();
        host.setPassEnabled(false);
        return super.isAvailable();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_touch_multitouch;
    }
}
