/*
 * Adds one SimSlotTest per slot to the given list and returns whether a source reported more than
 * one slot. Three sources are tried in order, and the first that reports more than one is used:
 * call-capable phone accounts from TelecomManager, then active subscriptions from
 * SubscriptionManager, then DualSimHelper's reflective probe. The exceptions of each source are
 * swallowed so that the next one is tried. False means none of the three found two slots.
 */
package app.simtest;

import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.fragment.app.FragmentActivity;

import com.obdadex.nsystest.model.Configuration;

import java.util.List;

import test.items.ContentItem;

public abstract class SimSlotDetector {
    public static boolean populateSimSlots(FragmentActivity activity, List<ContentItem> list, Configuration configuration) {
        // Needs API 23 and READ_PHONE_STATE granted; otherwise this source is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            try {
                TelecomManager telecomManager = (TelecomManager) activity.getSystemService("telecom");
                if (telecomManager != null) {
                    List<PhoneAccountHandle> callCapablePhoneAccounts = telecomManager.getCallCapablePhoneAccounts();
                    if (callCapablePhoneAccounts != null && callCapablePhoneAccounts.size() > 1) {
                        int simIndex = 0;
                        // Accounts whose service class contains SipConnectionService are skipped.
                        // accountIndex keeps the position in the full list, which SimSlotTest uses
                        // to pick the account, while simIndex numbers only the kept accounts for
                        // display. Example: accounts [SIM, SIP, SIM] give tests (slot 0, display
                        // 0) and (slot 2, display 1).
                        for (int accountIndex = 0; callCapablePhoneAccounts.size() != accountIndex; accountIndex++) {
                            PhoneAccountHandle phoneAccountHandle = callCapablePhoneAccounts.get(accountIndex);
                            if (!phoneAccountHandle.getComponentName().getClassName().contains("SipConnectionService")) {
                                phoneAccountHandle.getId();
                                // A test is marked enabled when its phone account is enabled.
                                list.add(new SimSlotTest(activity, telecomManager.getPhoneAccount(phoneAccountHandle).isEnabled(), accountIndex, simIndex, configuration));
                                simIndex++;
                            }
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                List<SubscriptionInfo> activeSubscriptionInfoList = SubscriptionManager.from(activity).getActiveSubscriptionInfoList();
                // A non-zero MNC marks the slot as enabled, and the list position serves as both
                // slot and display index.
                if (activeSubscriptionInfoList != null && activeSubscriptionInfoList.size() > 1) {
                    for (int i = 0; activeSubscriptionInfoList.size() != i; i++) {
                        SubscriptionInfo subscriptionInfo = activeSubscriptionInfoList.get(i);
                        int mnc = subscriptionInfo.getMnc();
                        subscriptionInfo.getSimSlotIndex();
                        subscriptionInfo.getCarrierName();
                        subscriptionInfo.getNumber();
                        list.add(new SimSlotTest(activity, mnc != 0, i, i, configuration));
                    }
                    return true;
                }
            } catch (Exception e) {
            }
        }
        try {
            DualSimHelper instance = DualSimHelper.getInstance(activity);
            CellLocation[] cellLocations = {instance.getCellLocation1(), instance.getCellLocation2()};
            // Needs a dual-SIM report and two different device id texts; equal texts for both
            // slots make this source fail. A slot is enabled when it has a cell location.
            if (instance.isDualSim() && instance.getDeviceId1() != null && !instance.getDeviceId1().equals(instance.getDeviceId2())) {
                for (int i = 0; 2 != i; i++) {
                    list.add(new SimSlotTest(activity, cellLocations[i] != null, i, i, configuration));
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
