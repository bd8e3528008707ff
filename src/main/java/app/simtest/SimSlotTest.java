/*
 * Represents one SIM slot. execute records an automatic Passed result with an extra saying whether
 * a network was found for the slot. A click dials the configured number through that slot: the
 * slot index goes into a set of vendor intent extras and, when it can be resolved, into the
 * standard phone account handle extra, and then the dialer starts. The inherited dialog later asks
 * the user whether the call worked. validate returns true without touching the result.
 */
package app.simtest;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.view.View;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.lang.reflect.Method;
import java.util.List;

public class SimSlotTest extends DialTest implements View.OnClickListener {
    // Vendor-specific intent extras that select the SIM slot used for the call
    private static final String[] slotExtraKeys = {"extra_asus_dial_use_dualsim", "com.android.phone.extra.slot", "slot", "simslot",
            "sim_slot", "subscription", "Subscription", "phone", "com.android.phone.DialingMode", "simSlot", "slot_id",
            "simId", "simnum", "phone_type", "slotId", "slotIdx"};
    private final boolean enabled;
    /**
     * Used for the slot extras and as an index into the call-capable phone accounts; it may differ
     * from the displayed number.
     */
    private final int slotIndex;

    public SimSlotTest(Context context, boolean enabled, int slotIndex, int displayIndex, Configuration configuration) {
        // Display numbering is 1-based: a displayIndex of 0 gives the name Sim1.
        super("Sim" + (displayIndex + 1), context, R.drawable.ic_gsm, context.getString(R.string.test_gsm_d, displayIndex + 1), configuration);
        this.enabled = enabled;
        this.slotIndex = slotIndex;
    }

    @Override
    public Boolean execute() {
        super.execute();
        // The result is always Passed; whether a network was found appears only in the
        // NetworkDiscovered extra.
        Result result = new Result(eResult.Passed);
        result.putExtra("NetworkDiscovered", this.enabled ? "true" : "false", R.string.test_gsm_network_discovered, App.Companion.getInstance().getResources().getString(this.enabled ? R.string.btn_yes : R.string.btn_no));
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        if (getListener() != null) {
            getListener().onTestFinished(this);
        }
        return true;
    }

    @Override
    public Boolean validate() {
        return Boolean.valueOf(true);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onClick(View view) {
        TelecomManager telecomManager;
        this.dialing = true;
        Intent intent = createDialIntent();
        intent.putExtra("com.android.phone.force.slot", true);
        intent.putExtra("Cdma_Supp", true);
        // Every key gets the same slot index, so whichever key the dialer reads selects the same
        // slot.
        for (String key : slotExtraKeys) {
            intent.putExtra(key, this.slotIndex);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            telecomManager = (TelecomManager) getContext().getSystemService("telecom");
            if (telecomManager != null) {
                List<PhoneAccountHandle> callCapablePhoneAccounts = telecomManager.getCallCapablePhoneAccounts();
                // The size check means a slot beyond the current account list simply leaves out
                // the handle.
                if (this.slotIndex < callCapablePhoneAccounts.size()) {
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", callCapablePhoneAccounts.get(this.slotIndex));
                }
            }
        } else {
            try {
                Method declaredMethod = SubscriptionManager.class.getDeclaredMethod("getSubId", new Class[]{Integer.TYPE});
                declaredMethod.setAccessible(true);
                // The first subscription id of the slot names the phone account. If any step of
                // this lookup throws, the call still starts with only the extras. API 21 returns
                // long[], API 22 int[].
                Object subIds = declaredMethod.invoke(SubscriptionManager.class, new Object[]{Integer.valueOf(this.slotIndex)});
                // Either array type is widened to long before it becomes the handle's id string.
                long subId = subIds instanceof int[] ? ((int[]) subIds)[0] : ((long[]) subIds)[0];
                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", new PhoneAccountHandle(new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), String.valueOf(subId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getContext().startActivity(intent);
    }
}
