/*
 * Base page for a single touch test held in currentTest. A subclass must set it before the view is
 * built, because the hint, animation and view all come from it. For a CountdownTest, clearing the
 * test resets its result and, when the configuration enables it, starts a per-second countdown
 * shown in countdownLabel. When the countdown expires, the test's onCountdownFinished runs unless
 * the test has already passed. A pass shows a result toast, locks swiping for 1.5 s and then
 * finishes the tests through onTestFailed.
 */
package app.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.device2.ViewUtils;
import app.touch.CountdownTest;
import app.touch.TouchTestBase;
import test.items.TestItem;

public abstract class TimedTestFragment extends TutorialTestFragment implements TouchTestBase.TouchTestHost {

    private Handler handler;
    protected TouchTestBase currentTest;
    public TextView countdownLabel;
    private CountDownTimer countdownTimer;

    public TimedTestFragment() {
    }

    @Override
    protected int getHintResId() {
        return currentTest.getHintRes();
    }

    @Override
    protected void configureActions() {
        startTests();

        final TestHost pageHost = getTestHost();
        pageHost.setTitleVisible(true);
        pageHost.setTopBarVisible(true);
        pageHost.setSwipeEnabled(true);
        pageHost.setActionBarVisible(true);
        pageHost.setStepTimeout(120);
        pageHost.setPagerBarVisible(true);
        if (currentTest instanceof CountdownTest) {
            CountdownTest countdownTest = (CountdownTest) currentTest;
            // Any nonzero attempt count fails the test with its own reason, and zero passes it;
            // for example, 2 attempts leads to submitFail(getFailReason()).
            if(currentTest.getCountDownAttempts() !=0){
                currentTest.submitFail(countdownTest.getFailReason());
            }
            else{
                currentTest.submitPass();
            }
        }
    }

    private void resumeAfterDelay(TestHost pageHost) {
        pageHost.setSwipeEnabled(true);
        onTestFailed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater viewInflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here, on the thread running onCreateView; onTestPassed posts to it and
        // onInactive clears it.
        handler = new Handler();
        final View v = currentTest.createView(viewInflater);
        countdownLabel = v.findViewById(R.id.lbl_countdown);
        return v;
    }

    @Override
    public void setStepTimeout(int seconds) {
       	getTestHost().setStepTimeout(seconds);
    }

    @Override
    public void onTestStarted(TouchTestBase testBase) {
        // Applies the same rule as configureActions when the test reports that it started; a test
        // that is not a CountdownTest always passes here.
        if(currentTest instanceof CountdownTest && currentTest.getCountDownAttempts() !=0  ){
            currentTest.submitFail(((CountdownTest) currentTest).getFailReason());
        } else{
            currentTest.submitPass();
        }
    }

    @Override
    public void onReset() {
        // Swiping stays off after a reset until onTestFailed or resumeAfterDelay turns it back on.
        getTestHost().setSwipeEnabled(false);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        stopTests();
        // Drops a pending resumeAfterDelay and stops a running countdown, so neither acts after
        // the page is left.
        handler.removeCallbacksAndMessages(null);
        cancelCountdown();
        setPassEnabled(false);
    }

    @Override
    public void onTestCleared() {
        if(currentTest instanceof CountdownTest) {
            CountdownTest countdownTest = (CountdownTest) currentTest;
            // The result goes back to Unknown on every clear, so a countdown always starts from a
            // fresh state.
            countdownTest.updateResultValue(eResult.Unknown);
            if (getConfiguration().getMCountDownConfig().getCountDownActive() && (!countdownTest.submitted)) {
                startCountdown(countdownTest.getCountDownSeconds());
            }
        }
    }

    private void startCountdown(int countDownSeconds) {
        cancelCountdown();
        // The total is 1000 × seconds ms, computed as a long because of 1000L; for example, 30 s
        // gives 30000 ms, with a tick about every 1000 ms.
        countdownTimer = new CountDownTimer(1000L * countDownSeconds, 1000) {
            @Override
            public void onTick(long millis) {
                // The pattern gives minutes and seconds followed by a literal ":00", so 65000 ms
                // left shows as "01:05:00".
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:00", Locale.ENGLISH);
                // The time left is a duration, so it is formatted in UTC, not the local zone.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String s = sdf.format(millis);
                countdownLabel.setText(s);
            }

            @Override
            public void onFinish() {
                // The field is cleared first, so a later cancelCountdown finds no finished timer
                // to cancel.
                countdownTimer = null;
                if(currentTest instanceof CountdownTest){
                    CountdownTest countdownTest = (CountdownTest) currentTest;
                    // A test that passed before the countdown expired is left alone.
                    if( countdownTest.getResultValue() == eResult.Passed) return;
                countdownTest.onCountdownFinished();
                }
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onTestPassed(final TouchTestBase touchTest) {
        final TestHost host = getTestHost();
        showResult(touchTest.getResultValue());

        host.setSwipeEnabled(false);
        final java.lang.Runnable resumeFunction = () -> resumeAfterDelay(host);
        // The result toast stays up for 1.5 s with swiping off. resumeAfterDelay then restores
        // it and calls onTestFailed, which finishes the tests.
        handler.postDelayed(resumeFunction, 1500);
    }

    private void showResult(eResult result) {
        ViewUtils.makeResultToast(getActivity(), result);
    }

    @Override
    public void onTestFailed() {
        cancelCountdown();
        // The countdown is cancelled even when no host is attached; only the host calls are
        // skipped.
        if (getTestHost() == null) {
            return;   
        }
        getTestHost().setSwipeEnabled(true);
        getTestHost().finishTests();     
    }

    @Override
    public List<TestItem> getTests() {
        return Collections.singletonList(currentTest);
    }

    @Override
    protected int getVideoRes() {
        return currentTest.getAnimationRes();
    }
}
