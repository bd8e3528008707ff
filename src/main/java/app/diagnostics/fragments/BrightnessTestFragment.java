/*
 * Runs one manual screen-brightness check held in a single ManualTest item. When the page becomes
 * active with no result yet, the screen brightness starts animating and the yes/no controls fade
 * in. The user answers with a button or a volume key, and submitResult stores the answer on the
 * item and asks the host to finish. If the item already has a result, the controls are hidden and
 * PassFailButtons, bound to the item, offers retry (which reveals the controls again) or continue
 * (which finishes). onInactive undoes the full-screen settings and stops the animation.
 */
package app.diagnostics.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.tests.lcd.ScreenBrightnessAnimator;
import com.obdadex.nsystest.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import manual.ManualTest;
import test.items.TestItem;
import buttons.PassFailButtons;

public class BrightnessTestFragment extends TutorialTestFragment {

    /**
     * The only test item on this page; getTests exposes it, and its result decides whether the
     * controls show or hide.
     */
    private final TestItem manualTest;
    private final View.OnClickListener onButtonClick;
    private View controlsView;
    private ScreenBrightnessAnimator brightnessAnimator;
    private PassFailButtons passFailButtons;

    public BrightnessTestFragment() {
        onButtonClick = this::onResultButtonClick;
        manualTest = new ManualTest();
    }

    private void onResultButtonClick(View v) {
        // Only the yes button passes; any other view wired to this listener, here the no button,
        // fails.
        submitResult(v.getId() == R.id.btn_yes ? eResult.Passed : eResult.Failed);
    }

    private void onRetryClicked(View view) {
        revealControls();
    }

    private void onContinueClicked(View view) {
        finishTest();
    }

    public static BrightnessTestFragment newInstance() {
        return new BrightnessTestFragment();
    }

    private void submitResult(eResult res) {
        final Result r = new Result(res);
        // Every answer, whether from a button or a key, is tagged as a manual validation before it
        // is stored.
        r.putPayload("Validation", "Manual", 0, null);
        manualTest.setResult(r);
        getTestHost().finishTests();
    }

    private void revealControls() {
        passFailButtons.start();
        setScreenAnimating(true);
        controlsView.setVisibility(View.VISIBLE);
        // Alpha is zeroed and the container disabled before the fade, so it appears from
        // transparent and stays disabled until onAnimationEnd. With a 3000 ms delay and a 1000 ms
        // duration, it is fully shown 4 s after this call.
        controlsView.setAlpha(0);
        controlsView.setEnabled(false);
        controlsView.animate()
                .alpha(1)
                .setDuration(1000)
                .setStartDelay(3000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controlsView.setEnabled(true);
                    }
                });
    }

    private void hideControls() {
        controlsView.setVisibility(View.GONE);
        // onCreateView calls this only after passFailButtons is built, so the bind has an object
        // to work on.
        passFailButtons.bind(manualTest);
    }

    private void finishTest() {
        getTestHost().finishTests();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_lcd_brightness;
    }

    @Override
    protected void configureActions() {
        final TestHost host = getTestHost();
        host.setTopBarVisible(false);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setTitleVisible(false);
        host.setPagerBarVisible(false);
        host.setDoneVisible(false);
        host.setStepTimeout(120);
        setCutoutAllowed(true);
        hideSystemBars();

        // An item that already holds a result skips the brightness animation and shows the
        // retry/continue choice instead.
        if (eResult.Unknown != manualTest.getResultValue())
            hideControls();
        else {
            revealControls();
        }
    }

    @Override
    public View onCreateView(LayoutInflater viewInflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = viewInflater.inflate(R.layout.fragment_brightness, null);

        controlsView = v.findViewById(R.id.controls);
        v.findViewById(R.id.btn_yes).setOnClickListener(onButtonClick);
        v.findViewById(R.id.btn_no).setOnClickListener(onButtonClick);
        passFailButtons = new PassFailButtons(
                v.findViewById(R.id.cnt_passed),
                this::onRetryClicked,
                this::onContinueClicked
        );

        // The view starts without the yes/no controls whenever a result is already stored.
        if (eResult.Unknown != manualTest.getResultValue())
            hideControls();

        return v;
    }

    public void setScreenAnimating(boolean on) {
        // The animator is built on first use and then kept; it reaches the activity only through a
        // WeakReference.
        if (null == brightnessAnimator) {
            brightnessAnimator = new ScreenBrightnessAnimator(new WeakReference<>(getActivity()));
        }

        if (on) {
            brightnessAnimator.startAnimation();
        } else {
            // Passing false restores full brightness rather than only stopping the animation.
            brightnessAnimator.setFullBrightness();
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        setCutoutAllowed(false);
        showSystemBars();
        // Zeroing alpha means a later revealControls fades in from transparent again.
        controlsView.setAlpha(0);

        // The null check covers leaving the page before any animation was ever started.
        if (null != brightnessAnimator)
            brightnessAnimator.stopAnimation();
    }

    @Override
    public void onKeyPressed(MainActivity.KeyPress kp) {
        super.onKeyPressed(kp);
        final int kc = kp.keyCode;
        final eResult res;
        // Volume down fails and volume up passes; any other key leaves res null, and nothing is
        // submitted.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == kc) {
            res = eResult.Failed;
        } else if (KeyEvent.KEYCODE_VOLUME_UP == kc) {
            res = eResult.Passed;
        } else {
            res = null;
        }
        if (null != res)
            submitResult(res);
    }

    @Override
    public List<TestItem> getTests() {
        return Collections.singletonList(manualTest);
    }

    @Override
    protected int getVideoRes() {
        return R.raw.ani_lcd_brightness;
    }
}
