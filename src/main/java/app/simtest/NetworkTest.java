/*
 * Checks that the phone has a GSM or CDMA voice radio and is attached to a network, and lets the
 * user confirm a real call. execute reports Missing when there is no telephony service. Otherwise
 * it runs validate only while the result is still the Unknown set by DialTest, then notifies the
 * listener. validate gives Missing without a voice radio, and otherwise Passed or Failed from
 * detectNetwork. A click marks dialing and starts the dial intent, after which the inherited
 * dialog can record a manual result.
 */
package app.simtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import logging.AppLog;

public class NetworkTest extends DialTest implements View.OnClickListener {
    /**
     * May be null; execute and hasVoiceRadio check for that before detectNetwork is reached.
     */
    private final TelephonyManager telephony;

    public NetworkTest(Context context, Configuration configuration) {
        super("Network", context, R.drawable.ic_gsm, context.getString(R.string.test_gsm), configuration);
        this.telephony = (TelephonyManager) context.getSystemService("phone");
    }

    @SuppressLint("MissingPermission")
    private boolean detectNetwork() {
        CellLocation cellLocation;
        // On API 22 and later the subscription list decides alone: any active subscription passes
        // and none fails. Only an exception falls through to the cell checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                List<SubscriptionInfo> activeSubscriptionInfoList = SubscriptionManager.from(App.Companion.getInstance()).getActiveSubscriptionInfoList();
                if (!(activeSubscriptionInfoList == null || activeSubscriptionInfoList.isEmpty())) {
                    // Logs the first carrier and returns at once, so the loop never reaches a
                    // second entry.
                    for (SubscriptionInfo next : activeSubscriptionInfoList) {
                        AppLog.debug("Network", "Found carrier " + next.getCarrierName());
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
            }
        }
        // Any reported cell info counts as a network; a null or empty list falls through to the
        // cell location check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> allCellInfo = this.telephony.getAllCellInfo();
            if (!(allCellInfo == null || allCellInfo.isEmpty())) {
                return true;
            }
        } else {
            // Before API 17 the neighbor list is read reflectively, and a non-empty list passes.
            try {
                List list = (List) this.telephony.getClass().getMethod("getNeighboringCellInfo", new Class[0]).invoke(this.telephony, new Object[0]);
                if (list != null && !list.isEmpty()) {
                    return true;
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Last resort is the serving cell location. GSM passes with a cell id in range, CDMA
        // passes with a known base station id, and any other type or null fails.
        cellLocation = this.telephony.getCellLocation();
        if (cellLocation == null) {
            return false;
        }
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            // The cell id must lie in 1..268435455, 28 bits for a UMTS cell. -1 (unknown) or a
            // larger value counts as no network.
            if (gsmCellLocation.getCid() <= 0 || gsmCellLocation.getCid() > 268435455) {
                return false;
            }
            return true;
        } else if (!(cellLocation instanceof CdmaCellLocation)) {
            return false;
        } else {
            if (((CdmaCellLocation) cellLocation).getBaseStationId() == -1) {
                return false;
            }
            return true;
        }
    }

    public boolean hasVoiceRadio() {
        TelephonyManager telephonyManager = this.telephony;
        if (telephonyManager == null) {
            return false;
        }
        int phoneType = telephonyManager.getPhoneType();
        // NONE and SIP count as having no voice radio.
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM || phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean execute() {
        super.execute();
        if (this.telephony == null) {
            Result result = new Result(eResult.Missing);
            result.putPayload("Validation", "Auto", 0, null);
            setResult(result);
            return false;
        }
        // Validation runs only while the result is still Unknown, so a result already set is kept.
        if (getResultValue() == eResult.Unknown) {
            validate();
        }
        if (getListener() != null) {
            getListener().onTestFinished(this);
        }
        return true;
    }

    @Override
    public Boolean validate() {
        Result result;
        if (!hasVoiceRadio()) {
            result = new Result(eResult.Missing);
            result.putPayload("Validation", "Auto", 0, null);
            setResult(result);
            return Boolean.FALSE;
        }
        result = new Result(detectNetwork() ? eResult.Passed : eResult.Failed);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        // Returns true even when no network was found; the outcome is carried in the result, not
        // in the return value.
        return Boolean.valueOf(true);
    }

    @Override
    protected boolean isManualValidation() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Set before the dialer starts so that showResultDialog shows the confirmation afterwards.
        this.dialing = true;
        Intent intent = createDialIntent();
        getContext().startActivity(intent);
    }
}
