/*
 * Hosts the test pages in a lockable ViewPager and routes page moves from the Done and Back
 * buttons, horizontal flings and the volume keys. Forward moves go from finishTests to
 * PagerNavigator.onStart, and backward moves go from swipeToPrevious to onStop; showPage starts a
 * transition that the next forward move or Back ends by jumping to the last page. While keys are
 * blocked, volume presses are sorted on key-up into hold, multi-tap, medium or short, and short
 * ones wait 600 ms on the main-thread handler so that repeats can join them. Active time goes into
 * the shared Results from onResume until onPause or each recordTestingTime call.
 */
package com.obdadex.nsystest.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.debug.LogActivity;
import com.obdadex.nsystest.ui.views.IconPageIndicator;
import com.obdadex.nsystest.ui.views.LockableViewPager;

import device.FrpAccountDetector;
import ui.Pages;
import callbacks.TestCallbacks;
import app.diagnostics.fragments.BaseTestFragment;
import app.diagnostics.fragments.TutorialTestFragment;
import nfc.NfcTagEvent;
import org.greenrobot.eventbus.EventBus;
import app.device2.PermissionUtils;
import app.device2.SystemUtils;
import app.device2.ViewUtils;

import java.util.List;

public class MainActivity extends BaseResultsActivity implements ViewPager.OnPageChangeListener {

    private static final String START_PAGE_KEY = "START_PAGE";
    private static final int PERMISSION_REQUEST_CODE = 827;

    /**
     * Kept as a single instance so that startTest can remove a queued copy before posting another,
     * which leaves at most one pending advance.
     */
    private final Runnable advanceRunnable = this::finishTests;
    private IconPageIndicator pageIndicator;
    private TextView titleLabel;
    private boolean logoVisible;
    private LockableViewPager pager;
    private Pages pagerAdapter;
    private View pagerBar;
    private View topBar;
    private View backButton;
    private View doneButton;
    /**
     * Start of the current unrecorded active span, in elapsedRealtime units. onPause and
     * recordTestingTime add the time since this mark to the results and then move the mark to now.
     */
    private long lastActiveTime;
    /**
     * Set by setActionBarVisible. When true, volume keys bypass the fragment and drive page moves
     * through the press classifier in onKeyUp.
     */
    private boolean keysBlocked = false;
    /**
     * Set by showPage and cleared only by returnToLastPage. While it is set, swiping stays locked,
     * Done stays hidden and a forward move returns to the last page instead of advancing.
     */
    private boolean transitioning;
    /**
     * Performs the forward (onStart) and backward (onStop) page moves. Its isReady always returns
     * true, so setSwipeEnabled always takes the updateNavigationLock branch.
     */
    private BaseTestFragment.TestHost.StepListener pagerNavigator = new PagerNavigator();

    /**
     * Gates the fling detector in dispatchTouchEvent; only setFlingEnabled writes it.
     */
    private boolean touchEnabled = false;
    /**
     * A fling counts only if it is mostly horizontal and both its distance and its speed exceed
     * 200 (pixels, and pixels per second). For example, dx -300, dy 50 and vx -800 runs
     * finishTests, while a rightward fling goes back instead.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 200 &&
                    Math.abs(velocityX) > 200) {
                if (diffX > 0) {
                    swipeToPrevious();
                } else {
                    finishTests();
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Holds the answer to the latest permission request. Null means no answer is pending, and
     * deliverPermissionResult puts it back to null after each delivery.
     */
    MutableLiveData<Boolean> permissionResult = new MutableLiveData<>();

    /**
     * Tracks one volume key across quick repeats. repeatCount grows each time the same key goes
     * down again before the pending press has run or been cleared.
     */
    public static class KeyPress {
        public long downTime;
        public int repeatCount;
        public int keyCode;

        public KeyPress(int keyCode, long time) {
            this.keyCode = keyCode;
            this.downTime = time;
            this.repeatCount = 1;
        }
    }

    /**
     * The volume press still waiting for a decision, or null if there is none. The press handlers,
     * page moves and setActionBarVisible all clear it.
     */
    private KeyPress pendingPress;

    /**
     * Posted 600 ms after a short tap. If nothing cleared pendingPress in the meantime, it acts on
     * the press as a single press.
     */
    private final Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingPress != null) {
                MainActivity.this.handlePressAction(pendingPress);
            }
        }
    };

    /**
     * Bound to the main looper, so deferred presses and advances run on the same thread as the key
     * and touch callbacks and never overlap them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setPagerBarVisible(boolean visible) {
        pagerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The text is black while the top bar is shown and white while it is hidden.
        @ColorRes int textColor = visible ? android.R.color.black : android.R.color.white;
        titleLabel.setTextColor(getResources().getColor(textColor));
    }

    @Override
    public void setTitleVisible(boolean visible) {
        // A logo found visible in onCreate keeps the title hidden, whatever value is passed in.
        titleLabel.setVisibility((logoVisible || !visible) ? View.GONE : View.VISIBLE);
        // The result label shows only when visible and it already holds text.
        resultView.setVisibility((visible && resultView.getText().length() > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFlingEnabled(boolean enabled) {
        // Changes touchEnabled only while the navigator is not ready. With PagerNavigator, which
        // always reports ready, this call leaves touchEnabled unchanged.
        if (!pagerNavigator.isReady())
            touchEnabled = enabled;
    }

    @Override
    public void returnHome() {
        // Stores the elapsed time before leaving. If there are no callbacks, only the time is
        // recorded.
        recordTestingTime();
        TestCallbacks callbacks = asTestCallbacks();
        if (callbacks != null) {
            callbacks.onReturnHome();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean startTest(TutorialTestFragment fragment) {
        // Proceeds only when no transition is active and the pager is on the page that Results
        // stores as the last one.
        if (isTransitioning()) {
            return false;
        }
        if (!isFinished()) {
            return false;
        }
        // When the fragment reports that none have finished, a Passed toast is shown. Removing
        // before posting means two quick calls still queue just one finishTests.
        if (fragment.noneFinished()) {
            ViewUtils.makeResultToast(this, eResult.Passed);
            handler.removeCallbacks(advanceRunnable);
            handler.post(advanceRunnable);
            return true;
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        pageIndicator.notifyDataSetChanged();
        // The adapter supplies the title for each page, which keeps the label in step with the
        // pager.
        titleLabel.setText(pagerAdapter.getTitle(position));
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void showWipeScreen() {
        // If no trusted account is found, the wipe screen opens. Otherwise a dialog reports the
        // accounts that were found, and nothing is wiped.
        if (!FrpAccountDetector.hasTrustedAccount(this)) {
            Intent simpleWipe = new Intent(this, SimpleWipeActivity.class);
            startActivity(simpleWipe);
        } else {
            new MaterialAlertDialogBuilder(this, R.style.AlertDialogStyle)
                    .setTitle(getString(R.string.title_activity_wipe))
                    .setMessage(getString(R.string.msg_accounts_found))
                    .setCancelable(true).setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Always false while transitioning, whatever enabled says.
        boolean completed = !transitioning && enabled;
        // PagerNavigator is always ready, so the pager lock is updated directly with the combined
        // flag.
        if (pagerNavigator.isReady()) {
            updateNavigationLock(completed);
        } else {
            setFlingEnabled(completed);
        }
    }

    @Override
    public void goToNextTest() {
        recordTestingTime();
    }

    @Override
    public void showPage(int page) {
        // Marking the transition first makes the setSwipeEnabled(true) below lock swiping. Back
        // becomes visible so the user can return with returnToLastPage, and Done is hidden.
        transitioning = true;
        doneButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        pager.setCurrentItem(page, false);
        setSwipeEnabled(true);
    }

    /**
     * Clears any deferred press. A pressRunnable already queued then finds pendingPress null and
     * does nothing.
     * While visible, the volume keys move the pages; else every key goes to the page.
     */
    @Override
    public void setActionBarVisible(boolean visible) {
        keysBlocked = visible;
        pendingPress = null;
    }

    @Override
    public void requestPermissions(List<String> permissions, Consumer<Boolean> callback) {
        // The observer is added after the request. If every permission was already granted, the
        // true value set synchronously is still delivered, because LiveData hands its current
        // value to a new observer once the activity is started.
        requestPermissions(permissions);
        permissionResult.observe(this, (grantResult) -> this.deliverPermissionResult(callback, grantResult));
    }

    private void requestPermissions(List<String> permissions) {
        List<String> ungranted = PermissionUtils.getMissingPermissions(this, permissions);
        if (!ungranted.isEmpty()) {
            // Only the missing permissions are asked for, under the code that
            // onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, ungranted.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        } else {
            permissionResult.setValue(true);
        }
    }

    @Override
    public void setStepTimeout(int seconds) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees events only while touchEnabled is true, but the views receive every
        // event either way through super.
        if (touchEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setDoneVisible(boolean visible) {
        // Done stays hidden for the whole transition, even when visible is true.
        doneButton.setVisibility((!isTransitioning() && visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing true frees swiping and disables the indicator; false locks swiping and enables the
     * indicator.
     */
    private void updateNavigationLock(boolean unlocked) {
        pager.setSwipeLocked(!unlocked);
        pageIndicator.setClickable(!unlocked);
        pageIndicator.setFocusable(!unlocked);
        pageIndicator.setEnabled(!unlocked);
        // On the last page, the current item is set again without animation after the lock
        // changes.
        int count = pagerAdapter.getCount();
        int position = getCurrentPage();
        if (position + 1 == count) {
            pager.setCurrentItem(position, false);
        }
    }

    @Override
    public boolean isFinished() {
        // True only when the pager shows the page that Results stores as the last one; for
        // example, a stored page of 3 with current item 3 returns true.
        int currentPage = getCurrentPage();
        Results results = getResults();
        int lastPage = results.getLastPage();
        return lastPage == currentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void finishTests() {
        // Every forward move (Done, a left fling, a volume down press) ends up here.
        pagerNavigator.onStart();
    }

    public BaseTestFragment getCurrentFragment() {
        int position = getCurrentPage();
        // Returns null when the position is past the adapter's count or the page is not a
        // BaseTestFragment, so callers check before use.
        if (position >= pagerAdapter.getCount()) return null;
        Fragment fragment = pagerAdapter.getFragment(position);
        return fragment instanceof BaseTestFragment ? (BaseTestFragment) fragment : null;
    }

    @Override
    public void resetResults() {
        ViewUtils.hideKeyboard(this);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Keeps the screen on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        // Starts the first active span for the time accounting.
        lastActiveTime = SystemUtils.elapsedRealtime();

        pagerAdapter = createPagerAdapter();
        pager = findViewById(R.id.cnt_pager);
        pager.setAdapter(pagerAdapter);
        // The adapter is added before this activity, so ViewPager notifies it first of each page
        // change.
        pager.addOnPageChangeListener(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pagerAdapter.setIndicator(pageIndicator);
        pagerBar = findViewById(R.id.pager_bar);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this::onBackClicked);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this::onDoneClicked);
        topBar = findViewById(R.id.top_bar);
        titleLabel = findViewById(R.id.lbl_title);
        View logoView = topBar.findViewById(R.id.img_logo);
        // The logo's visibility is read from the layout only once, here; setTitleVisible relies on
        // this value.
        logoVisible = logoView.getVisibility() == View.VISIBLE;
        if (logoVisible) {
            titleLabel.setVisibility(View.GONE);
        }
        // Starts on the stored last page unless the intent carries START_PAGE. For example, a
        // stored page of 2 with an extra of 5 opens page 5.
        int position = getResults().getLastPage();
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra(START_PAGE_KEY, position);
        }
        titleLabel.setText(pagerAdapter.getTitle(position));
        pager.setCurrentItem(position, false);

        resultView = findViewById(R.id.lbl_id);

        // Applies the lock for the ready state, and then setSwipeEnabled applies it again with the
        // transition flag taken into account.
        updateNavigationLock(pagerNavigator.isReady());

        setSwipeEnabled(true);

        View logo = findViewById(R.id.img_logo);
        if (logo != null) {
            logo.setOnLongClickListener(this::onLogoLongClicked);
        }

        // Matches the app-wide default night mode to the current system setting: yes when night
        // mode is active, no otherwise.
        int currentNightMode = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;

        switch (currentNightMode) {
            case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using the dark theme
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                // Night mode is not active, we're using the light theme
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Flags the opening page's fragment as about to be shown.
        getCurrentFragment().markPendingShow();
    }

    /**
     * While keys are not blocked, the fragment sees every key first, and with no fragment the key
     * goes to the system. Volume keys then still update pendingPress: a second down of the same
     * key raises repeatCount to 2 and keeps the newer down time, while a different key starts a
     * fresh press.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (!keysBlocked) {
            BaseTestFragment fragment = getCurrentFragment();
            if (fragment == null) {
                return super.onKeyDown(keyCode, event);
            }
            fragment.onKeyDown(keyCode);
        }
        if ((KeyEvent.KEYCODE_VOLUME_UP == keyCode) || (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)) {
            if (pendingPress != null && pendingPress.keyCode == keyCode) {
                ++pendingPress.repeatCount;
                pendingPress.downTime = event.getDownTime();
            } else {
                pendingPress = new KeyPress(keyCode, event.getDownTime());
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Only while keys are blocked does a volume release get sorted. Over 1000 ms is a hold for the
     * fragment; otherwise a repeatCount above 2 is a multi-tap; otherwise over 300 ms acts at
     * once; otherwise the press waits 600 ms. For example, a first 100 ms tap is deferred, a
     * second tap inside that window resets the wait, and a third tap becomes a multi-tap.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (!keysBlocked) {
            BaseTestFragment fragment = getCurrentFragment();
            if (fragment == null) {
                return super.onKeyUp(keyCode, event);
            }
            fragment.onKeyUp(keyCode);
        } else if ((KeyEvent.KEYCODE_VOLUME_UP == keyCode) || (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)) {
            if (pendingPress != null) {
                long duration = event.getEventTime() - event.getDownTime();
                KeyPress press = pendingPress;
                if (duration > 1000) {
                    handleHoldPress(press);
                } else if (press.repeatCount > 2) {
                    handleLongPress(press);
                } else if (duration > 300) {
                    handlePressAction(press);
                } else {
                    schedulePendingPress();
                }
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only the three NFC discovery actions post an NfcTagEvent on the default EventBus; any
        // other intent is ignored here.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            EventBus.getDefault().post(new NfcTagEvent());
        }
    }

    @Override
    protected void onPause() {
        // Adds the span since the last resume or record. onResume restarts the span, so time spent
        // paused is never counted.
        if (lastActiveTime > 0) {
            getResults().increaseTestingTime(SystemUtils.elapsedRealtime() - lastActiveTime);
            lastActiveTime = SystemUtils.elapsedRealtime();
        }
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result decides the answer, and an empty array, as for a
        // cancelled request, gives false.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            permissionResult.setValue(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onResume() {
        // Starts a new active span, leaving out the time spent paused.
        lastActiveTime = SystemUtils.elapsedRealtime();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page under the same key that onCreate reads from the intent.
        outState.putInt(START_PAGE_KEY, getCurrentPage());
    }

    @Override
    public void restartTests() {
        reset();
    }

    @Override
    public void reset() {
        // Clears the results and the countdown, goes back to page 0 without animation, and starts
        // a fresh time span.
        getResults().reset();
        getCountDownSettings().resetCountDown();
        pager.setCurrentItem(0, false);
        lastActiveTime = SystemUtils.elapsedRealtime();
    }

    @Override
    public boolean canLeave() {
        // Leaving is allowed when there are no callbacks; otherwise it depends on whether the send
        // succeeded.
        TestCallbacks callbacks = asTestCallbacks();
        if (callbacks == null) {
            return true;
        }
        return callbacks.isSendSucceeded();
    }

    private Configuration.CountDownSettings getCountDownSettings() {
        return App.Companion.getInstance().getConfiguration().getMCountDownConfig();
    }

    private Results getResults() {
        return App.Companion.getInstance().getResults();
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Adds the time since lastActiveTime and moves the mark to now, so the next call starts from
     * zero. For example, a mark of 5000 read at 12000 adds 7000. Then the total is stored.
     */
    private void recordTestingTime() {
        Results results = getResults();
        results.increaseTestingTime(SystemUtils.elapsedRealtime() - lastActiveTime);
        lastActiveTime = SystemUtils.elapsedRealtime();
        results.storeTestTime();
    }

    private void handleSinglePress() {
        finishTests();
    }

    /**
     * Reached on a third quick tap. Volume down advances and volume up goes back, and both skip
     * the fragment's own step handling.
     */
    private void handleLongPress(KeyPress press) {
        pendingPress = null;
        cancelPendingPress();

        if (KeyEvent.KEYCODE_VOLUME_DOWN == press.keyCode) {
            handleSinglePress();
        } else if (KeyEvent.KEYCODE_VOLUME_UP == press.keyCode) {
            swipeToPrevious();
        }
    }

    /**
     * Hands a press held for over a second to the current fragment, after clearing any deferred
     * press.
     */
    private void handleHoldPress(KeyPress press) {
        pendingPress = null;
        cancelPendingPress();
        BaseTestFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onKeyPressed(press);
        }
    }

    private void swipeToPrevious() {
        pagerNavigator.onStop();
    }

    private void schedulePendingPress() {
        // Cancelling first keeps only one pressRunnable queued, so the 600 ms wait restarts from
        // the latest tap.
        cancelPendingPress();
        handler.postDelayed(pressRunnable, 600);
    }

    private void cancelPendingPress() {
        handler.removeCallbacks(pressRunnable);
    }

    /**
     * Clears the press before acting so that a queued pressRunnable cannot repeat it. Volume down
     * advances and volume up goes back.
     */
    private void handlePressAction(KeyPress press) {
        pendingPress = null;
        cancelPendingPress();
        if (KeyEvent.KEYCODE_VOLUME_DOWN == press.keyCode) {
            advanceIfNotBlocked();
        } else if (KeyEvent.KEYCODE_VOLUME_UP == press.keyCode) {
            backIfNotBlocked();
        }
    }

    /**
     * For example, with 5 pages this is true only at position 4.
     */
    private boolean isOnLastPage() {
        int count = pagerAdapter.getCount();
        int position = getCurrentPage();
        return position + 1 == count;
    }

    /**
     * Ends a transition. The flag is cleared before setSwipeEnabled so that swiping unlocks again,
     * and the pager then jumps to the final page.
     */
    private void returnToLastPage() {
        backButton.setVisibility(View.GONE);
        transitioning = false;
        pager.setCurrentItem(pagerAdapter.getCount() - 1, false);
        setSwipeEnabled(true);
    }

    private boolean onLogoLongClicked(View view) {
        LogActivity.start(this);
        return true;
    }

    private void onBackClicked(View view) {
        returnToLastPage();
    }

    private void onDoneClicked(View view) {
        finishTests();
    }

    /**
     * After one non-null answer, the observer is removed and the value reset to null, so a later
     * request's observer does not receive this stale answer.
     */
    private void deliverPermissionResult(Consumer<Boolean> callback, Boolean grantResult) {
        // A null is an earlier delivery's reset, not an answer, so the observer keeps waiting.
        if (grantResult != null) {
            callback.accept(grantResult);
            permissionResult.removeObservers(this);
            permissionResult.setValue(null);
        }
    }

    /**
     * The fragment first gets a chance to move within itself. Only a false result, or no fragment
     * at all, moves the pager back.
     */
    protected void backIfNotBlocked() {
        BaseTestFragment fragment = getCurrentFragment();
        if (fragment == null || !fragment.retreatPage()) {
            swipeToPrevious();
        }
    }

    /**
     * As in the backward case, a true from advancePage means the fragment handled the step, so the
     * pager stays where it is.
     */
    protected void advanceIfNotBlocked() {
        BaseTestFragment fragment = getCurrentFragment();
        if (fragment == null || !fragment.advancePage()) {
            finishTests();
        }
    }

    /**
     * Moves the pager one page at a time without animation, and clears any pending volume press
     * after each move.
     */
    private class PagerNavigator implements BaseTestFragment.TestHost.StepListener {
        @Override
        public void onStart() {
            // During a transition, a forward move returns to the last page instead of advancing.
            // On the last page nothing happens, and the pending press is kept.
            if (isTransitioning()) {
                returnToLastPage();
                return;
            }
            if (isOnLastPage()) return;
            int position = getCurrentPage();
            int next = position + 1;
            int count = pagerAdapter.getCount();
            if (next < count) {
                pager.setCurrentItem(next, false);
            }
            pendingPress = null;
            cancelPendingPress();
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onStop() {
            // Does nothing during a transition or on the last page. On the first page the previous
            // index is -1, so the pager stays put; for example, with 5 pages, page 3 moves to page
            // 2.
            if (isTransitioning()) return;
            if (isOnLastPage()) return;
            int position = getCurrentPage();
            int previous = position - 1;
            int count = pagerAdapter.getCount();
            if (previous + 2 == count) return;
            if (previous >= 0) {
                pager.setCurrentItem(previous, false);
            }
            pendingPress = null;
            cancelPendingPress();
        }
    }

}
