/*
 * Base for test pages that may open with a looping tutorial video in a cnt_tutorial container.
 * onActive either shows the tutorial, whose Got it button later runs configureActions, or runs
 * configureActions at once. Subclasses supply getVideoRes, getHintResId, configureActions and
 * getTests. On deactivation the tutorial is put back, paused, so the next visit opens on it again.
 * testsStarted pairs startTests with stopTests.
 */
package app.diagnostics.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.TextureVideoView;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.util.List;

import test.items.TestItem;

/**
 * Shows a tutorial video first, then calls configureActions. On leaving the page, Unknown results
 * become Failed.
 */
public abstract class TutorialTestFragment extends BaseTestFragment {
    private boolean testsStarted = false;
    /**
     * Non-null only after setupTutorial has wired a tutorial for the current view; onDestroyView
     * clears it.
     */
    private View tutorialView;
    private TextureVideoView tutorialVideo;
    protected final int startOffset = 0;

    public TutorialTestFragment() {
    }

    /**
     * setupTutorial passes this to setText whenever a video is shown, so a subclass with a video
     * must return a real string resource.
     */
    protected int getHintResId() {
        return 0;
    }

    /**
     * testsStarted lets stopTests reset items only after a start.
     */
    protected void startTests() {
        for (TestItem t : getTests()) {
            t.syncView();
        }
        testsStarted = true;
    }

    // true when every test has either passed or is missing
    public boolean noneFinished(){
        // An empty list gives true. The loop stops at the first test that is neither Passed nor
        // Missing, leaving result false.
        boolean result = true;
        for (TestItem test : getTests()) {
            // Example: Passed, Failed, Passed stops at Failed and returns false, while Missing,
            // Passed returns true. The non-short-circuit | evaluates both comparisons, which does
            // not change the outcome.
            result =  test.getResultValue().equals(eResult.Passed)  |  test.getResultValue().equals(eResult.Missing);
            if(result) continue;
            break;
        }
        return result;
    }

    protected boolean isTutorialShowing() {
        // True from setup until Got it is pressed, and again after each onInactive.
        return null != tutorialView && tutorialView.getVisibility() == View.VISIBLE;
    }

    private void pauseVideo() {
        tutorialVideo.pause();
    }

    private static void enableLooping(MediaPlayer mp) {
        mp.setLooping(true);
    }

    /**
     * Empty by default. Subclasses set the host's bars and start their tests here, and it runs on
     * every activation, either directly or after dismissal.
     */
    protected void configureActions() {
    }


    /**
     * Returns false without a host; otherwise it returns the result of the host's startTest.
     */
    protected boolean requestNext() {
        if (null == host)
            return false;

        // Changes that arrive while the page is inactive never advance it.
        if (!this.isActive())
            return false;

        return host.startTest(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        for (TestItem t : getTests()) {
            t.onActivated();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        for (TestItem t : getTests()) {
            t.onDeactivated();
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        // A test left unanswered when the page goes inactive counts as Failed.
        markUnknownAsFailed();

        // Only a page that had a tutorial shows it again, so the next visit opens on the tutorial.
        if (null != tutorialView) {
            showTutorial();
        }
    }

    /**
     * Only Unknown values change; Passed, Failed and Missing are kept.
     */
    private void markUnknownAsFailed() {
        for (TestItem t : getTests()) {
            final Result r = t.getResult();
            if (eResult.Unknown == r.value) {
                // The changed Result is passed back through setResult so the item records it.
                r.value = eResult.Failed;
                t.setResult(r);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires the tutorial as soon as the view exists; onActive later finds tutorialView set and
        // only shows it.
        setupTutorial(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tutorial views belong to this view; a new view is wired afresh.
        tutorialView = null;
    }

    @Override
    protected void onActive() {
        // getView may be null, in which case setupTutorial returns false unless a tutorial is
        // already wired.
        final View v = getView();
        // When a tutorial is shown, configureActions waits for its "Got it" button.
        if (!setupTutorial(v)) {
            configureActions();
        }
    }

    /**
     * true means a tutorial is on screen; false covers a disabled app, a missing view, a missing
     * container and a zero video.
     */
    protected boolean setupTutorial(View parent) {
        final App app = App.Companion.getInstance();
        // With the app not enabled, no tutorial is shown and the page starts at once.
        if(!app.isEnabled()){
            return false;
        }

        // The tutorial is set up once a view; later calls only show it again.
        if (null != tutorialView) {
            showTutorial();
            return true;
        }

        if (null == parent) {
            return false;
        }

        // Pages whose layout has no cnt_tutorial start straight away.
        final View tutorialV = parent.findViewById(R.id.cnt_tutorial);
        if (null == tutorialV)
            return false;

        final int videoRes = getVideoRes();
        // A zero video resource hides the tutorial container, and the page starts directly.
        if (0 == videoRes) {
            tutorialV.setVisibility(View.GONE);
            return false;
        }

            tutorialVideo = tutorialV.findViewById(R.id.img_video);
            tutorialVideo.setVideoURI(Uri.parse("android.resource://" + app.getPackageName() + "/" + videoRes));

            // Looping is set once the MediaPlayer is prepared.
            tutorialVideo.setOnPreparedListener(TutorialTestFragment::enableLooping);
            tutorialV.findViewById(R.id.btn_got_it).setOnClickListener(v -> onTutorialDismissed(tutorialV, v));

            final TextView hintTV = parent.findViewById(R.id.lbl_help);
            hintTV.setText(getHintResId());
            // Assigned last, so later calls only show the tutorial again instead of wiring its
            // listeners a second time.
            tutorialView = tutorialV;
            showTutorial();
            return true;
    }

    /**
     * Zero by default, which means no tutorial; subclasses return a raw video resource.
     */
    protected int getVideoRes() {
        return 0;
    }

    /**
     * Runs configureActions on every dismissal, which happens once per visit because onInactive
     * shows the tutorial again.
     */
    private void onTutorialDismissed(View tutorial, View v) {
        tutorial.setVisibility(View.GONE);
        pauseVideo();
        configureActions();
    }

    private void showTutorial() {
        final TestHost host = getTestHost();
        // While the tutorial shows, all navigation is enabled. configureActions applies the page's
        // own settings after dismissal.
        host.setSwipeEnabled(true);
        host.setTitleVisible(true);
        host.setTopBarVisible(true);
        host.setPagerBarVisible(true);
        // Done stays hidden until configureActions sets it.
        host.setDoneVisible(false);
        host.setActionBarVisible(true);

        tutorialView.setVisibility(View.VISIBLE);
        // Plays only while the page is active, so a tutorial shown again from onInactive stays
        // paused.
        playOrPauseVideo(isActive());
    }

    private void playOrPauseVideo(boolean active) {
        if (active) {
            tutorialVideo.start();
        } else {
            tutorialVideo.pause();
            // Inactive pages pause the video and seek to 10 ms.
            tutorialVideo.seekTo(10);
        }
    }

    /**
     * A second call without a new startTests does nothing.
     */
    protected void stopTests() {
        if (!testsStarted)
            return;

        for (TestItem t : getTests()) {
            t.reset();
        }
        testsStarted = false;
    }

    protected void setCutoutAllowed(boolean on) {
        // Below API 30 (R) the cutout mode is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return;

        final Window window = getActivity().getWindow();
        if (on) {
            // SHORT_EDGES lets content extend into the cutout on the short edges, and DEFAULT
            // returns to the system's behaviour.
            WindowUtils.setCutoutMode(window.getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } else {
            WindowUtils.setCutoutMode(window.getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
        }

        // Changing the field alone does not update the window; this call pushes the attributes to
        // it.
        window.getCallback().onWindowAttributesChanged(window.getAttributes());
    }

    /**
     * The items this page owns; the base class walks this list to sync, reset and mark items and
     * for noneFinished.
     */
    public abstract List<TestItem> getTests();

    /**
     * Read from the App on each call, so it reflects the current configuration.
     */
    public Configuration getConfiguration() {
        return App.Companion.getInstance().getConfiguration();
    }
}
