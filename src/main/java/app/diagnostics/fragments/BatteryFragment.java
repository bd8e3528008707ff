/*
 * Shows the battery's level, charging state, health and cycle count, and lets the user start a
 * configured battery load test. onHostAttached creates the test, passing this fragment as its
 * host, and reads health and cycles once. configureActions registers a receiver for
 * ACTION_BATTERY_CHANGED on the application context, and each broadcast refreshes the shared
 * BatteryState and redraws the panel. onInactive resets the test and unregisters the receiver. The
 * test reports back through setTestResult, which switches back to the idle layout, redraws the
 * result, and advances only on a pass.
 */
package app.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.device2.TaggedViewGroup;
import app.powertest.BatteryLoadTest;
import app.ui.binding.FragmentBatteryBinding;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import device.BatteryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import test.items.TestItem;

/**
 * Passes itself to BatteryLoadTest as the host, so the test can call back into this fragment.
 */
public class BatteryFragment extends TutorialTestFragment implements BatteryLoadTest.TestHost {
    private FragmentBatteryBinding binding;

    private TaggedViewGroup healthView;
    private TaggedViewGroup cyclesView;

    private BatteryLoadTest batteryTest;

    /**
     * Holds the latest readings. The receiver overwrites level, scale, temperature, voltage and
     * plugged on every broadcast, while health and cycles are set only in onHostAttached.
     */
    private final BatteryState batteryState = new BatteryState();
    /**
     * Lets onInactive unregister only after configureActions has registered. Android throws
     * IllegalArgumentException when asked to unregister a receiver it does not hold.
     */
    private boolean receiverRegistered;

    public static BatteryFragment newInstance() {
        return new BatteryFragment();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_battery;
    }

    @Override
    protected void configureActions() {
        TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setTitleVisible(true);
        host.setPagerBarVisible(true);
        host.setDoneVisible(false);
        host.setStepTimeout(120);

        // Uses binding, so the view must already be inflated when configureActions runs.
        setRunningVisible(false);

        // The flag-taking overload is used only from Android 14 on, and older releases use the
        // two-argument form. ACTION_BATTERY_CHANGED is sticky, so registering delivers the current
        // state at once and fills the panel without waiting for a change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            App.Companion.getInstance().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.Companion.getInstance().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        receiverRegistered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBatteryBinding.inflate(inflater);
        binding.startButton.setOnClickListener(onStartClick);
        binding.skipButton.setOnClickListener(onSkipClick);

        // The health and cycles rows are looked up by tag inside the idle layout, so a whole row
        // can be hidden when its value is unknown.
        healthView = TaggedViewGroup.findByTag(binding.notRunningLayout, "health", true);
        cyclesView = TaggedViewGroup.findByTag(binding.notRunningLayout, "cycles", true);

        // On a recreated view this restores Start/Skip or Retry/Next, depending on any result the
        // test already holds.
        updateResultView();

        return binding.getRoot();
    }

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);

        Configuration config = getConfiguration();
        // The load test exists only when Battery/BatteryLoad/Load is configured. Otherwise
        // getTests reports no tests.
        if (config.hasTest("Battery", "BatteryLoad", "Load")) {
            // When this test is not configured, batteryTest stays null, and every later use checks
            // for that.
            batteryTest = new BatteryLoadTest(this, config.getTest("Battery", "BatteryLoad", "Load"));
        }

        // These values are not refreshed by broadcasts. A null value hides its row in
        // updateBatteryUi.
        batteryState.health = BatteryInfo.getHealth(getContext());
        batteryState.cycles = BatteryInfo.getCycles();
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        if (batteryTest != null) {
            batteryTest.reset();
        }

        if (receiverRegistered) {
            App.Companion.getInstance().unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void setTestResult(boolean ok) {
        // Results that arrive while another page is active are ignored, and the view is not
        // touched.
        if (isActive()) {
            setRunningVisible(false);
            updateResultView();

            // Only a pass moves on. A fail leaves the page showing the result with Retry and Next.
            if (ok) {
                getTestHost().finishTests();
            }
        }
    }

    @Override
    public View getOverlayParent() {
        return binding.getRoot();
    }

    @Override
    public List<TestItem> getTests() {
        // Gives exactly one item when the load test exists, otherwise an empty list.
        return batteryTest != null ? Collections.singletonList(batteryTest) : new ArrayList<>();
    }

    @Override
    protected int getVideoRes() {
        return R.raw.ani_battery;
    }

    @SuppressLint("SetTextI18n")
    private void updateBatteryUi() {
        // Broadcasts that arrive while the fragment is hidden are dropped, and the next broadcast
        // redraws everything.
        if (!isVisible()) return;

        // Without a load test its default settings are shown.
        BatteryLoadTest.Settings settings = batteryTest != null ? batteryTest.getSettings() : new BatteryLoadTest.Settings();

        boolean plugged = batteryState.plugged;
        // The comparison is strict. With minStartLevel 50, a level of 50 disables Start and 51
        // enables it.
        boolean enoughCharge = batteryState.level > settings.minStartLevel;
        // Catches a charger connected while the test runs. This runs on every broadcast, so it
        // repeats for each broadcast while the test still reports started.
        boolean needToDisconnect = plugged && batteryTest != null && batteryTest.isStarted();

        if (needToDisconnect) {
            batteryTest.waitForThreads();
            Toast.makeText(getActivity(), R.string.msg_battery_test_interrupted_ac, Toast.LENGTH_LONG).show();
        }

        final int failColor = getResources().getColor(R.color.failed);
        final int passColor = getResources().getColor(R.color.passed);

        binding.levelLabel.setText(batteryState.level + "%");
        binding.levelLabel.setTextColor(enoughCharge ? passColor : failColor);
        // formatElapsedTime takes seconds, so a testTime of 600 shows as "10:00".
        binding.timeLabel.setText(DateUtils.formatElapsedTime(settings.testTime));
        binding.thresholdLabel.setText(settings.dischargeLevel + "%");

        if (batteryState.health != null) {
            // intValue truncates, so a health of 87.9 shows as "87%".
            binding.healthLabel.setText(batteryState.health.intValue() + "%");
            healthView.setAllVisibility(View.VISIBLE);
        } else {
            healthView.setAllVisibility(View.GONE);
        }

        if (batteryState.cycles != null) {
            binding.cyclesLabel.setText(batteryState.cycles + "");
            cyclesView.setAllVisibility(View.VISIBLE);
        } else {
            cyclesView.setAllVisibility(View.GONE);
        }

        binding.chargeLabel.setText(plugged ? R.string.lbl_charging_on : R.string.lbl_charging_off);
        // Charging is shown in the fail color because the test can only start unplugged.
        binding.chargeLabel.setTextColor(plugged ? failColor : passColor);

        // Start needs both conditions. For example, level 80 while plugged stays disabled and
        // shows the disconnect hint below.
        binding.startButton.setEnabled(!plugged && enoughCharge);
        binding.disconnectChargerLabel.setVisibility(plugged ? View.VISIBLE : View.GONE);
    }

    private void setRunningVisible(boolean running) {
        // The running and idle layouts are always shown one at a time.
        binding.runningLayout.setVisibility(running ? View.VISIBLE : View.GONE);
        binding.notRunningLayout.setVisibility(running ? View.GONE : View.VISIBLE);
    }

    private void updateResultView() {
        Result result = null;
        // No load test, or a null, Unknown or Missing result, counts as "not run": no result label,
        // and the buttons read Start/Skip.
        if (null == batteryTest || null == (result = batteryTest.getResult()) || eResult.Unknown == result.value || eResult.Missing == result.value) {
            binding.resultLabel.setVisibility(View.GONE);
            binding.startButton.setText(R.string.btn_start);
            binding.skipButton.setText(R.string.btn_skip);
        } else {
            // Any value other than Passed gets the fail color and icon.
            boolean passed = eResult.Passed == result.value;
            binding.resultLabel.setTextColor(getResources().getColor(passed ? R.color.passed : R.color.failed));
            binding.resultLabel.setCompoundDrawablesWithIntrinsicBounds(passed ? R.drawable.ic_check_passed : R.drawable.ic_check_failed, 0, 0, 0);
            // When the result carries a RealDisChargeLevel extra, its visual text is formatted
            // into the label. Without it, the label reads as skipped.
            Result.Extra extra = result.getExtra("RealDisChargeLevel");
            if(extra != null) {
                binding.resultLabel.setText(getString(R.string.test_battery_load_result_discharge_d, extra.visual));
            } else {
                binding.resultLabel.setText(R.string.lbl_skipped);
            }
            binding.resultLabel.setVisibility(View.VISIBLE);
            // Once a result exists, the buttons offer a retry and moving to the next page.
            binding.startButton.setText(R.string.btn_retry);
            binding.skipButton.setText(R.string.btn_next);
        }
    }

    /**
     * Wired to the skip button. With no test, or one not started, it ends this page's tests. While
     * the test runs, it only calls waitForThreads.
     */
    private void onMainButtonClick(View v) {
        if(batteryTest == null || !batteryTest.isStarted()) {
            getTestHost().finishTests();
        } else {
            batteryTest.waitForThreads();
        }
    }

    /**
     * Wired to the start button. It does nothing without a test, or when isAvailable returns null
     * or false.
     */
    private void onRetryClick(View v) {
        if (batteryTest == null) return;

        Boolean available = batteryTest.isAvailable();
        if (available == null || !available) return;

        setRunningVisible(true);
        // The skip button reads Skip again while running, even if a previous result had set it to
        // Next.
        binding.skipButton.setText(R.string.btn_skip);

        long end = batteryTest.getEndTime();
        // The timer counts toward the test's reported end time.
        binding.timerView.setMark(end);
    }

    /**
     * A value of -1 means the field has not yet been received in a broadcast.
     */
    private static class BatteryState {
        public int scale = -1, level = -1, voltage = -1, temperature = -1;
        public Double health;
        public Long cycles;
        public boolean plugged = false;
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getIntExtra returns the given default when the broadcast lacks that extra.
            batteryState.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            batteryState.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryState.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            batteryState.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            // Counts as plugged if any power source is reported or the status says charging. For
            // example, PLUGGED 0 with STATUS_CHARGING is still true.
            batteryState.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ||
                    BatteryManager.BATTERY_STATUS_CHARGING == intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            updateBatteryUi();
        }
    };

    /**
     * These fields are set at construction, so they exist by the time onCreateView attaches them.
     * Start maps to onRetryClick and Skip to onMainButtonClick.
     */
    private final View.OnClickListener onStartClick = this::onRetryClick;
    private final View.OnClickListener onSkipClick = this::onMainButtonClick;
}
