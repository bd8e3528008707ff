/*
 * Runs a display pixel check as a pager of full-screen pages. onCreateView removes pages whose
 * test is not in the LCD/LCDPixels group, and a kept test's "Auto" option turns on auto-advance.
 * With auto-advance, each shown page posts advancePage after 3 seconds until the user drags the
 * pager. Button taps or volume keys on the last page store a manual Result on one test model and
 * finish the tests through the host. Activation hides the system bars and allows the cutout;
 * deactivation cancels pending advances, goes back to the first page and restores the bars.
 */
package app.diagnostics.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;
import com.obdadex.nsystest.ui.views.TintableRelativeLayout;

import java.util.Collections;
import java.util.List;

import app.device2.ViewUtils;
import lcd.LcdTestModel;
import com.google.gson.JsonObject;
import test.items.TestItem;
import ui.ChildPagerAdapter;
import buttons.PassFailButtons;

public class LcdTestFragment
        extends TutorialTestFragment
        implements ViewPager.OnPageChangeListener
{

    private ViewPager pager;
    private TintableRelativeLayout hintView;
    private ChildPagerAdapter adapter;

    private PassFailButtons passFailButtons;

    private Handler handler;
    /**
     * Set from configuration in onCreateView and cleared for good by the first manual drag;
     * handler exists only when this was true at view creation.
     */
    private boolean autoAdvance;
    private TestItem test;

    private final View.OnClickListener clickListener = this::onAnswerClicked;

    /**
     * One Runnable instance is used for posting and removing callbacks, because removeCallbacks
     * matches by identity; a new method reference each time would never be removed.
     */
    private final Runnable advanceRunnable = this::advancePage;

    private void fadeOutHint() {
        // Made fully opaque first, so the one-second fade always starts from opaque, even if an
        // earlier fade left the hint partly transparent.
        hintView.setVisibility(View.VISIBLE);
        hintView.setAlpha(1f);
        hintView.animate()
                .alpha(0f)
                .setDuration(1000);
    }

    private void onAnswerClicked(View view) {
        // Both answer buttons share this listener; any view other than btn_yes counts as a
        // failure.
        final eResult answer = R.id.btn_yes == view.getId() ? eResult.Passed : eResult.Failed;
        reportResult(answer);
    }

    private void onRetryClicked(View v) {
        restartAutoAdvance();
    }

    private void onSkipClicked(View v) {
        finishStep();
    }

    public static LcdTestFragment newInstance() {
        return new LcdTestFragment();
    }

    private void reportResult(eResult result) {
        Result testResult = new Result(result);
        testResult.putPayload("Validation", "Manual", 0, null);
        test.setResult(testResult);
        getTestHost().finishTests();
    }

    private void restartAutoAdvance() {
        // Retry hides the answer buttons and plays the hint fade again; with auto-advance still
        // on, it queues the next page in 3 seconds without rewinding the pager.
        passFailButtons.hide();
        fadeOutHint();
        if (autoAdvance && null != handler) {
            handler.postDelayed(advanceRunnable, 3000);
        }
    }

    private void hideHint() {
        hintView.setVisibility(View.GONE);
        // Hiding the hint brings up the pass/fail buttons for the test's current result.
        passFailButtons.show(test);
    }

    private void finishStep() {
        getTestHost().finishTests();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_lcd;
    }

    // Called with the pager's scroll state; a manual drag turns auto-advance off
    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a drag counts; idle and settling states, including those from setCurrentItem, leave
        // auto-advance on. Since autoAdvance stays false after a drag, the toast appears at most
        // once.
        if (!autoAdvance) return;
        if (ViewPager.SCROLL_STATE_DRAGGING != state) return;
        autoAdvance = false;
        if (null != handler) {
            handler.removeCallbacks(advanceRunnable);
        }
        Toast.makeText(getActivity(), R.string.toast_msg_autoadvance_disabled, Toast.LENGTH_SHORT).show();
    }

    //region BaseTestFragment Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void configureActions() {
        // Shows the pager from page 0 without animation and goes full screen. A test that already
        // has a result skips the hint, shows the answer buttons and enables fling. An Unknown
        // result disables fling, fades the hint and, with auto-advance, queues the first advance.
        final BaseTestFragment.TestHost host = getTestHost();
        host.setTopBarVisible(false);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setTitleVisible(false);
        host.setPagerBarVisible(false);
        host.setDoneVisible(false);
        pager.setVisibility(View.VISIBLE);
        pager.setCurrentItem(0, false);
        host.setStepTimeout(120);
        setCutoutAllowed(true);
        hideSystemBars();

        if (eResult.Unknown != test.getResultValue()) {
            host.setFlingEnabled(true);
            hideHint();
        } else {
            host.setFlingEnabled(false);
            fadeOutHint();
            if (autoAdvance && null != handler) {
                handler.postDelayed(advanceRunnable, 3000);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final TestHost host = getTestHost();
        // Any scroll movement sets the host's step timeout back to 120 seconds.
        host.setStepTimeout(120);
    }

    // Called with the newly selected page position
    @Override
    public void onPageSelected(int position) {
        // Ignored while inactive, so the rewind to page 0 in onInactive does not queue an advance.
        // A page tagged "Black" inverts the hint. Only the last page shows the top bar and title:
        // with 5 pages, position 4 gives 4 + 1 == 5 and shows them, while positions 0 to 3 fade
        // the hint and queue another advance.
        final TestHost host = getTestHost();
        if (null == host) return;
        if (!isActive()) return;
        final View currentView = pager.getChildAt(position);
        hintView.setInvert("Black".equals(currentView.getTag()));
        boolean answerVisible = position + 1 == adapter.getCount();
        host.setTopBarVisible(answerVisible);
        host.setTitleVisible(answerVisible);

        if (!answerVisible) {
            fadeOutHint();
            if (autoAdvance && null != handler) {
                handler.postDelayed(advanceRunnable, 3000);
            }
        }
    }

    @Override
    public void onKeyPressed(MainActivity.KeyPress key) {
        super.onKeyPressed(key);
        // Volume keys answer only on the last page: up passes, down fails, and any other key does
        // nothing beyond the base handling.
        if (pager.getCurrentItem() + 1 != adapter.getCount()) return;
        final eResult result;
        if (KeyEvent.KEYCODE_VOLUME_DOWN == key.keyCode) {
            result = eResult.Failed;
        } else if (KeyEvent.KEYCODE_VOLUME_UP == key.keyCode) {
            result = eResult.Passed;
        } else {
            return;
        }
        reportResult(result);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_lcd, null);
        pager = root.findViewById(R.id.lcd_pager);
        // Kept hidden until configureActions shows it.
        pager.setVisibility(View.GONE);

        final Configuration config = getConfiguration();
        final Configuration.Group lcdGroup = config.getGroup("LCD", "LCDPixels");
        if (null != lcdGroup) {
            // A page whose tag is a String test name is removed when the group lacks that test,
            // and a page without a String tag stays. Kept pages are read in turn until one has
            // options with "Auto" true; after that, later pages are not consulted.
            for (final View child : ViewUtils.getChildViews(pager)) {
                Object tag = child.getTag();
                if (!(tag instanceof String)) continue;
                final String testName = (String) tag;
                if (!lcdGroup.hasTest(testName)) {
                    pager.removeView(child);
                    continue;
                }
                if (!autoAdvance) {
                    final JsonObject options = lcdGroup.getTest(testName).options;
                    if (null != options) {
                        autoAdvance = options.get("Auto").getAsBoolean();
                    }
                }
            }
        }
        if (autoAdvance) {
            // Created on the thread running onCreateView, so queued advances run on that thread's
            // looper.
            handler = new Handler();
        }
        pager.addOnPageChangeListener(this);

        adapter = new ChildPagerAdapter(pager);
        pager.setAdapter(adapter);

        hintView = root.findViewById(R.id.lcd_hint);

        root.findViewById(R.id.btn_yes).setOnClickListener(clickListener);
        root.findViewById(R.id.btn_no).setOnClickListener(clickListener);

        passFailButtons = new PassFailButtons(root.findViewById(R.id.cnt_passed),
                this::onRetryClicked,
                this::onSkipClicked
        );

        // A result stored on an earlier visit brings back the answer buttons at once.
        if (eResult.Unknown != test.getResultValue()) {
            hideHint();
        }

        return root;
    }

    //endregion

    //region BaseFragment Overrides

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);
        // The model is created on attach, so onCreateView and getTests find it non-null.
        test = new LcdTestModel();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // The pending advance is cancelled first. The pager then goes back to page 0 without
        // animation (onPageSelected ignores this because the step is already inactive), and the
        // cutout and system bars are restored. The pager is hidden only when the app reports
        // enabled.
        if (null != handler) {
            handler.removeCallbacks(advanceRunnable);
        }
        pager.setCurrentItem(0, false);
        setCutoutAllowed(false);
        showSystemBars();
        if (App.Companion.getInstance().isEnabled()) {
            pager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // When the app reports enabled, the pager stays hidden on activation too.
        if (App.Companion.getInstance().isEnabled()) {
            pager.setVisibility(View.GONE);
        }
    }

    //endregion

    //region TutorialTestFragment Overrides

    @Override
    protected int getVideoRes() {
        return R.raw.ani_lcd;
    }

    @Override
    public boolean advancePage() {
        // Returns false on the last page, which is where auto-advance stops; with 4 pages at
        // position 3, pos is 4 and 4 >= 4.
        int pos = pager.getCurrentItem() + 1;
        if (pos >= adapter.getCount()) {
            return false;
        }
        pager.setCurrentItem(pos, true);
        return true;
    }

    @Override
    public boolean retreatPage() {
        // Returns false on the first page; otherwise it moves back one page with animation.
        int pos = pager.getCurrentItem() - 1;
        if (pos < 0) {
            return false;
        }
        pager.setCurrentItem(pos, true);
        return true;
    }

    @Override
    public List<TestItem> getTests() {
        // Always exactly one test, the model made on attach.
        return Collections.singletonList(test);
    }

    //endregion
}
