/*
 * Exercises the SIM tests against Robolectric's telecom, subscription and telephony shadows.
 * SimSlotDetector.populateSimSlots is fed registered phone accounts and active subscriptions. With
 * two it adds one test per slot and returns true; with one it adds nothing and returns false, and
 * the single SIM is covered by NetworkTest, whose row click dials and whose dialog can override
 * its verdict. A TelephonyManager subclass with per-slot methods checks that DualSimHelper still
 * reports a second slot when neither neighbour nor cell lists exist.
 */
package app.simtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import test.items.ContentItem;

@RunWith(RobolectricTestRunner.class)
public class SimTestsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * The id is parsed as an int, so it must be numeric; it names both the phone account handle
     * and the subscription.
     */
    private void addSim(String id) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone", "TelephonyConnectionService"), id);
        ((TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE)).registerPhoneAccount(
                PhoneAccount.builder(handle, "SIM " + id).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        shadowOf((SubscriptionManager) activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(Integer.parseInt(id)).buildSubscriptionInfo());
    }

    @Test
    public void twoSimSlotsGetATestEach() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        addSim("1");
        addSim("2");
        List<ContentItem> tests = new ArrayList<>();
        assertTrue(SimSlotDetector.populateSimSlots(activity, tests, null));
        assertEquals(2, tests.size());
        // Only the second slot's test is synced; its NetworkDiscovered extra is stored as the
        // string true, not as a boolean.
        tests.get(1).syncView();
        assertEquals(eResult.Passed, tests.get(1).getResultValue());
        assertEquals("true", tests.get(1).getResult().getExtra("NetworkDiscovered").value);
    }

    @Test
    public void oneSimIsTheNetworkTestWithItsCallDialog() {
        // The androidx AlertDialog needs an AppCompat theme on its context, so the app theme is
        // set before any dialog is built.
        activity.setTheme(R.style.AppTheme);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        addSim("1");
        List<ContentItem> tests = new ArrayList<>();
        // With one SIM the detector returns false and adds no items; the rest of this test uses
        // NetworkTest for the lone SIM.
        assertFalse(SimSlotDetector.populateSimSlots(activity, tests, null));
        assertTrue(tests.isEmpty());

        // The GSM phone type is set before NetworkTest is built and synced; with it, the sync
        // alone yields Passed.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        NetworkTest network = new NetworkTest(activity, null);
        LinearLayout rows = new LinearLayout(activity);
        // inflateContent adds the test's rows to the LinearLayout; the first child is the row
        // whose click must start an ACTION_DIAL activity.
        network.inflateContent(rows, activity.getLayoutInflater());
        network.syncView();
        assertEquals(eResult.Passed, network.getResultValue());

        rows.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        // onActivated shows the confirmation dialog. Pressing its negative button and idling the
        // looper replaces the earlier Passed with Failed, with Validation set to Manual in the
        // payload.
        network.onActivated();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eResult.Failed, network.getResultValue());
        assertEquals("Manual", network.getResult().getPayload("Validation").value);
    }

    /** A vendor dual-SIM phone: its per-slot methods list no neighbours, and the platform no cell info. */
    public static class GeminiPhone extends TelephonyManager {
        public GeminiPhone(Context context) { super(context); }
        public String getDeviceIdGemini(int slot) { return "35000000000000" + slot; }
        public String getNetworkOperatorGemini(int slot) { return "26201"; }
        public String getNetworkTypeNameGemini(int slot) { return "UMTS"; }
        /**
         * A null return, rather than an empty list, is the case under test; the helper must still
         * build the slot text.
         */
        public List<?> getNeighboringCellInfoGemini(int slot) { return null; }
    }

    @Test
    public void aVendorDualSimPhoneWithoutCellListsReportsBothSlots() {
        TelephonyManager phone = new GeminiPhone(activity);
        // setAllCellInfo(null) goes through the shadow of this subclass instance, so the platform
        // cell list is missing as well.
        shadowOf(phone).setAllCellInfo(null);
        // getInstance receives a wrapper whose TELEPHONY_SERVICE lookup returns the GeminiPhone;
        // every other service still comes from the activity.
        DualSimHelper helper = DualSimHelper.getInstance(new ContextWrapper(activity) {
            @Override
            public Object getSystemService(String name) {
                return TELEPHONY_SERVICE.equals(name) ? phone : super.getSystemService(name);
            }
        });
        assertTrue(helper.isDualSim());
        // The device id here is built from slot 1 ("35000000000000" + 1) but is labelled operator
        // 2, so slots passed to the per-slot methods start at 0. The empty NeighborList section
        // follows the UMTS line.
        assertTrue(helper.getDeviceId2().startsWith("350000000000001\noperator 2: 26201\nUMTS\nNeighborList 2:\n"));
    }
}
