/*
 * Passes once a battery broadcast reports wireless charging; otherwise it shows a message asking
 * the user to disconnect a wired charger or to place the device on a Qi charger. isAvailable
 * checks the current sticky battery state once, syncView registers a receiver so later changes are
 * checked too, and reset unregisters that receiver.
 */
package app.powertest;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import test.items.HardwareTestItem;

public class WirelessChargeTest extends HardwareTestItem {
  private boolean registered;

  public WirelessChargeTest(Context context) {
    super("Buttons","Sensors","QI",context,R.drawable.ic_wireless_charge,
        App.Companion.getInstance().getString(R.string.test_wireless_charge));
    final Result result=new Result(eResult.Unknown);
    result.putPayload("Validation","Auto",0,null);
    setResult(result);
  }

  private final BroadcastReceiver batteryReceiver=new BroadcastReceiver() {
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onReceive(Context context,Intent intent) {
      checkPlugged(intent);
    }
  };

  /**
   * EXTRA_PLUGGED falls back to 0 when absent, which leads to the Qi prompt. Only the wireless
   * case changes the result; the other cases only change the message.
   */
  private void checkPlugged(final Intent intent) {
    final int plugged=intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,0);
    if(BatteryManager.BATTERY_PLUGGED_WIRELESS==plugged) {
      Result result=new Result(eResult.Passed);
      result.putPayload("Validation","Auto",0,null);
      setResult(result);
      setMessage("");
    }
    else if(BatteryManager.BATTERY_PLUGGED_AC==plugged||
        BatteryManager.BATTERY_PLUGGED_USB==plugged) {
      setMessageRes(R.string.lbl_disconnect_usb_charger);
    } else {
      setMessageRes(R.string.lbl_place_on_qi_charger);
    }
  }

  @Override public void reset() {
    super.reset();
    // The flag guards the unregister call, since unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    if(registered) {
      App.Companion.getInstance().unregisterReceiver(batteryReceiver);
    }
    registered=false;
  }

  @Override public boolean syncView() {
    super.syncView();

    // On API 34 and above the receiver is registered with RECEIVER_NOT_EXPORTED, the flag form
    // that newer platforms expect for runtime receivers.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      App.Companion.getInstance().registerReceiver(batteryReceiver,
          new IntentFilter(Intent.ACTION_BATTERY_CHANGED),Context.RECEIVER_NOT_EXPORTED);
    } else {
      App.Companion.getInstance().registerReceiver(batteryReceiver,
          new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    registered=true;

    return true;
  }

  @Override public Boolean isAvailable() {
    final Result result=new Result(eResult.Unknown);
    result.putPayload("Validation","Auto",0,null);
    setResult(result);

    final IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // A null receiver returns the sticky intent without registering; a null result skips the check
    // and leaves the result Unknown.
    Intent batteryStatus=App.Companion.getInstance().registerReceiver(null,filter);
    if(batteryStatus!=null) {
      checkPlugged(batteryStatus);
    }

    return true;
  }
}
