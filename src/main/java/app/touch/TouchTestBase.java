/*
 * Base for touch-screen tests: it inflates a layout once, wires the pass/fail buttons and a
 * TouchView to itself, and leaves drawing and touch handling to subclasses. Results are submitted
 * through PassFailButtons, which choose the final-attempt variant from the app-wide count-down
 * settings. isAvailable restores the buttons, the canvas and the Validation payload for a retry.
 * createView must run before isAvailable, because isAvailable dereferences the TouchView that
 * createView sets.
 */
package app.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.views.TouchView;

import buttons.PassFailButtons;
import test.items.TestItem;

public abstract class TouchTestBase extends TestItem {
    private final TouchTestHost host;
    private TouchView touchView;
    protected PassFailButtons passController;

    protected final int timeoutSeconds = 15;

    /**
     * true once a pass or fail has been submitted
     */
    public boolean submitted = false;
    /**
     * Cached after the first createView call; later calls reuse it and ignore their inflater.
     */
    protected View contentView;

    protected TouchTestBase(TouchTestHost host, String id, String description) {
        super(id, "TouchScreen", id, description);
        this.host = host;
    }

    /**
     * Retry reruns isAvailable, which clears the submission and redraws the view; Continue only
     * reports failure to the host.
     */
    private void onRetryClicked(View t) {
        isAvailable();
    }

    private void onContinueClicked(View t) {
        getHost().onTestFailed();
    }

    private Configuration getConfiguration() {
        return App.Companion.getInstance().getConfiguration();
    }

    private Configuration.CountDownSettings getCountDownConfig() {
        return getConfiguration().getMCountDownConfig();
    }

    /**
     * @return raw resource id of the animation
     */
    public abstract int getAnimationRes();

    /**
     * @return resource id of the hint message
     */
    public abstract int getHintRes();

    public View createView(LayoutInflater inflater) {
        if (contentView == null) {
            // Inflated with no parent. The layout must contain cnt_passed and touch_canvas,
            // because a missing touch_canvas makes setTouchView throw on null.
            contentView = inflater.inflate(getLayoutRes(), null);
            View passBaseView = contentView.findViewById(R.id.cnt_passed);
            initPassButton(passBaseView);
            TouchView canvas = contentView.findViewById(R.id.touch_canvas);
            setTouchView(canvas);
        }
        return contentView;
    }

    public abstract void drawOverlay(Canvas canvas);

    public void submitPass() {
        // An Unknown result is never submitted; the test is reset through isAvailable instead.
        if (getResultValue() == eResult.Unknown) {
            this.isAvailable();
            return;
        }
        if (passController != null) {
            submitted = true;
            // pass is used when no count-down is configured (attempts 0) or when attempts remain.
            // passLast is used only when attempts are set and none remain, for example attempts 3
            // with 0 remaining.
            if (getCountDownAttempts() == 0 || getRemainCountDownAttempts() != 0) {
                passController.pass(this);
            } else {
                passController.passLast(this);
            }
        }
    }

    public void submitFail(String reason) {
        if (getResultValue() == eResult.Unknown) {
            this.isAvailable();
            return;
        }
        // Without a controller, because createView has not run yet, nothing is submitted and
        // submitted stays false.
        if (passController != null) {
            submitted = true;
            if (getCountDownAttempts() == 0 || getRemainCountDownAttempts() != 0) {
                passController.fail(this, reason);
            } else {
                passController.failLast(this, reason);
            }
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    abstract public boolean onTouchEvent(MotionEvent event);

    /**
     * Writes into the app-wide count-down settings, so every test that reads them sees the new
     * value.
     */
    public void setRemainAttempts(int times) {
        getCountDownConfig().setRemainCountDownAttempts(times);
    }

    @Override
    public boolean syncView() {
        return true;
    }

    @Override
    public Boolean isAvailable() {
        // The button reset and the host's cleared notice happen only once the pass controller
        // exists.
        if (passController != null) {
            submitted = false;
            passController.reset();
            getHost().onTestCleared();
        }

        touchView.invalidate();
        Result result = getResult();
        // Whatever the current result, its Validation payload is switched to Manual; getResult
        // must return non-null here.
        result.putPayload("Validation", "Manual", 0, null);
        setResult(result);
        return true;
    }

    abstract protected int getLayoutRes();

    protected TouchTestHost getHost() {
        return host;
    }

    public void setTouchView(TouchView touchView) {
        this.touchView = touchView;
        touchView.setDelegate(this);
    }

    protected void initPassButton(View passBaseView) {
        this.passController = new PassFailButtons(
                passBaseView,
                (View baseView) -> {
                    onRetryClicked(baseView);
                    return null;
                },
                (View baseView) -> {
                    onContinueClicked(baseView);
                    return null;
                }
        );
    }

    public int getCountDownAttempts() {
        return getCountDownConfig().getCountDownAttempts();
    }

    public int getRemainCountDownAttempts() {
        return getCountDownConfig().getRemainCountDownAttempts();
    }

    /**
     * Screen-side callbacks. Here MultiTouchTest calls setPassEnabled, setStepTimeout and
     * onTestPassed, while this class calls onTestCleared and onTestFailed.
     */
    public interface TouchTestHost {
        void onReset();

        void onTestStarted(TouchTestBase test);

        void onTestCleared();

        void setPassEnabled(boolean b);

        void onTestFailed();

        boolean isVisible();

        void setStepTimeout(int seconds);

        void onTestPassed(TouchTestBase touchTestBase);

        Context getContext();
    }
}
