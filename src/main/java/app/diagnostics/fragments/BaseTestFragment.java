/*
 * Base class for test step fragments that drive their hosting activity through the TestHost
 * interface. onAttach requires the context to implement TestHost, stores it and calls a hook that
 * subclasses override to prepare data. Active state is a nullable Boolean: the first setActive
 * call always fires onActive or onInactive, and later calls fire only on a change. A step marked
 * pending before its view exists is activated in onViewCreated. Pass mode and the system-bar
 * helpers switch the host's bars and fling gesture.
 */
package app.diagnostics.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdadex.nsystest.ui.MainActivity;

import java.util.List;

public class BaseTestFragment
        extends Fragment
{

    /**
     * Implemented by the hosting activity; onAttach throws unless the attaching context implements
     * it.
     */
    public interface TestHost {
        void returnHome();

        boolean startTest(TutorialTestFragment step);

        void setTopBarVisible(boolean visible);

        boolean isComplete();

        void setTitleVisible(boolean visible);

        void setPagerBarVisible(boolean visible);

        void restartTests();

        void setSwipeEnabled(boolean enabled);

        void setDoneVisible(boolean visible);

        void goToNextTest();

        void showPage(int page);

        boolean isFinished();

        boolean isPermissionGranted();

        void setFlingEnabled(boolean enabled);

        void setActionBarVisible(boolean visible);

        void finishTests();

        void requestPermissions(List<String> permissions, androidx.core.util.Consumer<Boolean> callback);

        void setStepTimeout(int seconds);

        boolean isResultsSent();

        void reset();

        void showSummary();

        void resetResults();

        void showWipeScreen();

        interface StepListener {
            void onStart();

            void onStop();
            boolean isReady();
        }
    }

    protected TestHost host;

    private boolean pendingShow;
    /**
     * null means setActive has never run; isActive reads null as false.
     */
    private Boolean active;

    //region BaseFragment Overrides

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TestHost) {
            host = (TestHost) context;
            // Subclasses get the host here, before onCreate and onCreateView, so data their views
            // depend on can be built in time.
            onHostAttached(host);
        } else {
            throw new RuntimeException(context.toString() + " must implement IMainActivity");
        }
    }

    protected void onHostAttached(TestHost host) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is cleared before activating, so a later view recreation does not activate the
        // step again.
        if (pendingShow) {
            pendingShow = false;
            setActive(true);
        }
    }

    //endregion

    //region BaseTestFragment Methods

    protected TestHost getTestHost() {
        return host;
    }

    /**
     * Inverted on purpose. Enabling pass hides the host's bars and title, and the system bars.
     */
    public void setPassEnabled(boolean on) {
        final TestHost host = getTestHost();
        if (null == host) return;
        host.setTopBarVisible(!on);
        host.setTitleVisible(!on);
        host.setPagerBarVisible(!on);
        if (on) {
            hideSystemBars();
        } else {
            showSystemBars();
        }
    }

    /**
     * Defers activation until the view exists; the next onViewCreated calls setActive(true).
     */
    public void markPendingShow() {
        pendingShow = true;
    }

    protected boolean isActive() {
        return null != active && active;
    }

    /**
     * By default there are no inner pages, and false tells the caller that nothing moved.
     */
    public boolean advancePage() {
        return false;
    }

    public boolean retreatPage() {
        return false;
    }

    public void showToast(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }


    public void onKeyPressed(MainActivity.KeyPress key) {
    }

    public void setActive(boolean active) {
        // Ignored until a host is attached. For example, with active still null, setActive(false)
        // runs onInactive and stores false; a second setActive(false) returns early.
        if (null == host) return;
        if (this.active != null && active == this.active) return;
        this.active = active;
        if (active) {
            onActive();
        } else {
            onInactive();
        }
    }

    protected void showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getView();
            if (null != decorView) {
                // 0 clears every system UI flag, bringing the status and navigation bars back;
                // fling is re-enabled on the host even when there is no view.
                decorView.setSystemUiVisibility(0);
            }
        }
        host.setFlingEnabled(true);
    }

    protected void hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getView();
            if (null != decorView) {
                // Hide both the navigation bar and the status bar.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        // Fling is turned off on the host whether or not the flags could be applied.
        host.setFlingEnabled(false);
    }

    //endregion

    public void setSwipeEnabled(final boolean enabled) {
        if (null == host) return;
        host.setSwipeEnabled(enabled);
    }
}
