/*
 * Collects hardware checks for the buttons page from the configuration when the host attaches, and
 * shows them as one list. allTests holds, in order, the proximity, NFC and wireless-charging
 * checks, then every button test, then a fingerprint check. buttonTests holds the button tests
 * alone, so key events go only to them. The fragment listens to every item and moves to the next
 * page on any change; configureActions starts the tests and onInactive stops them.
 */
package app.diagnostics.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;

import java.util.ArrayList;
import java.util.List;

import app.device2.CameraUtils;
import app.powertest.WirelessChargeTest;
import app.test.fingerprint.FingerprintTest;
import app.test.fingerprint.SpassFingerprintTest;
import nfc.NfcTest;
import sensors2.ProximityTest;
import sensors2.ProximityWakeLockTest;
import test.button.BaseButtonTest;
import test.button.BixbyButtonTest;
import test.button.CountedButtonTest;
import test.button.HomeButtonTest;
import test.button.MenuRecentButtonTest;
import test.button.PowerButtonTest;
import test.items.ContentItem;
import test.items.TestItem;
import test.items.HardwareTestItem;

public class ButtonTestFragment extends TutorialTestFragment implements TestItem.Listener {

    /**
     * The subset of allTests that receives onKeyDown and onKeyUp, tried in insertion order.
     */
    private final List<BaseButtonTest> buttonTests = new ArrayList<>();
    /**
     * Every item shown and reported; getTests hands out copies of this list.
     */
    private final List<HardwareTestItem> allTests = new ArrayList<>();

    public ButtonTestFragment() {
    }

    public static ButtonTestFragment newInstance() {
        return new ButtonTestFragment();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_buttons;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void configureActions() {
        final TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setTitleVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(false);
        host.setStepTimeout(120);
        host.setPagerBarVisible(true);
        host.setDoneVisible(false);
        startTests();
    }

    @Override
    public View onCreateView(LayoutInflater viewInflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = viewInflater.inflate(R.layout.fragment_test_list, null);
        final LinearLayout controls = v.findViewById(R.id.controls);
        // Only the items present when the view is built get content; the list is filled in
        // onHostAttached.
        for (ContentItem item : allTests) {
            item.inflateContent(controls, viewInflater);
        }

        return v;
    }

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);

        final FragmentActivity activity = getActivity();

        final Configuration config = getConfiguration();

        if (config.hasTest("Buttons","Sensors", "Proximity")) {
            // On Lollipop and later with Camera2 support, the wake-lock variant is used; otherwise
            // the plain proximity check is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CameraUtils.hasCamera2(activity)) {
                this.allTests.add(new ProximityWakeLockTest(activity));
            } else {
                allTests.add(new ProximityTest(activity));
            }
        }

        if (config.hasTest("Buttons","Sensors", "NFC")) {
            final HardwareTestItem item = NfcTest.create(activity);
            // A null from NfcTest.create adds nothing to the list.
            if (null != item)
                allTests.add(item);
        }

        // Wireless charging is checked only from Jelly Bean MR1 on, and only when it is
        // configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && config.hasTest("Buttons","Sensors", "QI"))
            allTests.add(new WirelessChargeTest(activity));

        final Configuration.Page page = config.getPage("Buttons");
        // Button tests are created only when the page has a Buttons group, and each one only if
        // the group names it.
        if (page.hasGroup("Buttons")) {
            final Configuration.Group group = page.getGroup("Buttons");

            if (group.hasTest("VolumeUp")) {
                buttonTests.add(new CountedButtonTest("VolumeUp", activity, KeyEvent.KEYCODE_VOLUME_UP, R.drawable.ic_volup, getString(R.string.test_btn_vol_up)));
            }
            if (group.hasTest("VolumeDown")) {
                buttonTests.add(new CountedButtonTest("VolumeDown", activity, KeyEvent.KEYCODE_VOLUME_DOWN, R.drawable.ic_voldown, getString(R.string.test_btn_vol_down)));
            }
            if (group.hasTest("Back")) {
                buttonTests.add(new CountedButtonTest("Back", activity, KeyEvent.KEYCODE_BACK, R.drawable.ic_btn_back, getString(R.string.test_btn_back)));
            }
            if (group.hasTest("PowerBtn")) {
                buttonTests.add(new PowerButtonTest(activity));
            }
            if (group.hasTest("HomeBtn")) {
                buttonTests.add(new HomeButtonTest(activity));
            }
            if (group.hasTest("MenuRecentBtn")) {
                buttonTests.add(new MenuRecentButtonTest(activity));
            }
            if (group.hasTest("BixbyBtn")) {
                // The helper appends to buttonTests itself, and only when its own condition holds.
                BixbyButtonTest.addIfInstalled(activity, buttonTests);
            }
        }

        // Button tests go after the sensor checks, so they follow them both in the list and in
        // getTests.
        allTests.addAll(buttonTests);

        if (page.hasGroup("Fingerprints")) {
            // FingerprintTest is tried first; SpassFingerprintTest runs only when
            // FingerprintTest.addIfAvailable returns false, so the second helper is purely a
            // fallback.
            if (!FingerprintTest.addIfAvailable(activity, allTests)) {
                SpassFingerprintTest.addIfAvailable(activity, allTests);
            }
        }

        // getTests returns a copy of allTests, so every item, including each button test, gets
        // this fragment as its listener.
        for (TestItem test : getTests()) {
            test.setListener(this);
        }
    }

    @Override
    public void onKeyDown(int keycode) {
        // The first test whose handleKey returns true consumes the key, and later tests never see
        // it. For example, if two tests watch the same key code, only the earlier one counts the
        // press.
        for (BaseButtonTest bt : buttonTests) {
            if (bt.handleKey(keycode, true))
                break;
        }
    }

    @Override
    public void onKeyUp(int keycode) {
        // Same dispatch as onKeyDown, with false passed to handleKey.
        for (BaseButtonTest bt : buttonTests) {
            if (bt.handleKey(keycode, false))
                break;
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        stopTests();
    }

    @Override
    public void onChanged(TestItem test) {
        // Any state change of any item advances the host, whether the item passed or failed.
        requestNext();
    }

    @Override
    public List<TestItem> getTests() {
        // Returns a copy, so callers cannot alter allTests.
        return new ArrayList<>(allTests);
    }

    @Override
    protected int getVideoRes() {
        return R.raw.ani_buttons;
    }
}
