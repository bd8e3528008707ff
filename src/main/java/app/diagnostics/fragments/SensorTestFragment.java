/*
 * Shows a list of connectivity, sensor and location checks, chosen by the groups General,
 * Wireless, Sensors and Location and added in that order. Every item gets this fragment as its
 * listener, and any change moves the host to the next page. configureActions starts the tests, and
 * both onInactive and onDetach stop them.
 */
package app.diagnostics.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;

import java.util.ArrayList;
import java.util.List;

import app.checks.BluetoothCheck;
import app.checks.WifiCheck;
import app.device2.PlayStoreCheck;
import app.simtest.NetworkTest;
import app.simtest.SimSlotDetector;
import general.GeneralTest;
import sensors.GeolocationTest;
import sensors.GpsTest;
import sensors.heartrate.HeartRateReadingTest;
import sensors.heartrate.HeartRateSensorTest;
import sensors2.AccelerometerTest;
import sensors2.CompassTest;
import sensors2.GyroscopeTest;
import sensors2.LightTest;
import test.items.ContentItem;
import test.items.TestItem;

/**
 * Builds its test list from the "Sensors" page of the configuration when the host attaches. onDetach
 * empties the list again.
 */
public class SensorTestFragment extends TutorialTestFragment implements TestItem.Listener {

    /**
     * Items in display order; getTests returns a copy, and clearing it on detach means a later
     * attach starts from an empty list.
     */
    private final List<ContentItem> tests = new ArrayList<>();

    public SensorTestFragment() {
    }

    public static SensorTestFragment newInstance() {
        return new SensorTestFragment();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_sensors;
    }

    @Override
    protected void configureActions() {
        final TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setTitleVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setStepTimeout(120);
        host.setPagerBarVisible(true);
        startTests();
    }

    @Override
    public View onCreateView(LayoutInflater viewInflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = viewInflater.inflate(R.layout.fragment_test_list, null);
        final LinearLayout controls = v.findViewById(R.id.controls);
        // Only items already in the list get a view; the list is filled in onHostAttached.
        for (ContentItem item : tests) {
            item.inflateContent(controls, viewInflater);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop before clearing: stopTests resets what getTests returns, so clearing first would
        // leave the started tests un-reset.
        stopTests();
        tests.clear();
    }

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);

        final Configuration config = getConfiguration();
        // requireActivity throws IllegalStateException when the fragment has no activity.
        final FragmentActivity activity = requireActivity();
        final Configuration.Page page = config.getPage("Sensors");

        if (page.hasGroup("General")) {
            // The general check is added only when PlayStoreCheck reports that the app was not
            // installed from the Play Store.
            if (!PlayStoreCheck.INSTANCE.isInstalledFromPlayStore(requireContext())) {
                tests.add(new GeneralTest(activity));
            }
        }

        if (page.hasGroup("Wireless")) {
            final Configuration.Group group = page.getGroup("Wireless");

            if (group.hasTest("WiFi")) {
                tests.add(new WifiCheck(activity, true));
            }

            if (group.hasTest("Bluetooth")) {
                tests.add(new BluetoothCheck(activity, true));
            }

            if (group.hasTest("Network")) {
                // populateSimSlots is tried first and adds its own items to the list; NetworkTest
                // is added as the fallback only when it returns false.
                if (!SimSlotDetector.populateSimSlots(activity, tests, getConfiguration())) {
                    tests.add(new NetworkTest(activity, getConfiguration()));
                }
            }
        }

        if (page.hasGroup("Sensors")) {
            final Configuration.Group group = page.getGroup("Sensors");

            if (group.hasTest("Accelerometer")) {
                tests.add(new AccelerometerTest(activity));
            }

            if (group.hasTest("Gyroscope")) {
                tests.add(new GyroscopeTest(activity));
            }

            if (group.hasTest("Compass")) {
                tests.add(new CompassTest(activity));
            }

            if (group.hasTest("Light")) {
                tests.add(new LightTest(activity));
            }

            // Heart-rate checks need an SDK level above KITKAT_WATCH. HeartRateSensorTest is tried
            // first, and HeartRateReadingTest is added only when it returns false.
            if (group.hasTest("HRM") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (!HeartRateSensorTest.addIfSupported(activity, tests)) {
                    tests.add(new HeartRateReadingTest(activity));
                }
            }
        }

        if (page.hasGroup("Location")) {
            final Configuration.Group group = page.getGroup("Location");
            if (group.hasTest("GPS")) {
                tests.add(new GpsTest(activity));
            }

            if (group.hasTest("Geolocation")) {
                tests.add(new GeolocationTest(activity));
            }
        }

        // getTests copies the list, so each item added above, including those added by the
        // helpers, gets the listener.
        for (TestItem test : getTests()) {
            test.setListener(this);
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Stops the tests on leaving the page; the items stay in the list until onDetach.
        stopTests();
    }

    @Override
    public void onChanged(TestItem test) {
        // Any item change advances the host, whatever the item's result.
        requestNext();
    }

    @Override
    public List<TestItem> getTests() {
        // Returns a copy, so callers cannot alter the internal list.
        return new ArrayList<>(tests);
    }

    @Override
    protected int getVideoRes() {
        return R.raw.ani_sensors;
    }
}
