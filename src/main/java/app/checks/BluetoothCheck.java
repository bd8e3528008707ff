/*
 * Bluetooth check that posts Unknown at construction and Passed once the adapter is seen enabled.
 * Between start() and stop(), a receiver follows adapter state broadcasts: it shows a state
 * message for each distinct state, and STATE_ON also posts Passed. verify() asks the adapter to
 * enable itself if needed. It posts Passed only when the adapter already reports enabled, and
 * returns whether the check could run at all.
 */
package app.checks;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import test.items.HardwareTestItem;

public class BluetoothCheck extends HardwareTestItem {

    /**
     * Created once in the constructor, registered in start() and unregistered in stop(). The
     * registered flag keeps both calls from running twice. Unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver receiver;
    private final boolean autoValidate;
    private boolean registered;

    public BluetoothCheck(Context context, boolean autoValidate) {
        super("Sensors", "Wireless", "Bluetooth",
                context, R.drawable.ic_btooth, context.getString(R.string.test_bluetooth));
        this.autoValidate = autoValidate;

        // Posted so the item shows a state before any broadcast or verify() call. The payload says
        // Auto whatever autoValidate is.
        Result initialResult = new Result(eResult.Unknown);
        initialResult.putPayload("Validation", "Auto", 0, null);
        postResult(initialResult);

        receiver = new BroadcastReceiver() {
            // -1 matches no adapter state constant, so the first broadcast is never dropped as a
            // repeat.
            public int lastState = -1;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                    return; // unrelated broadcast
                // A missing extra becomes ERROR, which shows the unknown-state message.
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (lastState == newState)
                    return; // no actual changes
                lastState = newState;
                switch (newState) {
                    case BluetoothAdapter.STATE_OFF:
                        setStateMessage(R.string.msg_state_disabled);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        setStateMessage(R.string.msg_state_enabling);
                        break;
                    // Only this state posts a result. A later STATE_OFF changes the message but
                    // leaves Passed in place. The payload is always Auto here, even when
                    // autoValidate is false.
                    case BluetoothAdapter.STATE_ON: {
                        setStateMessage(R.string.msg_state_enabled);
                        Result result = new Result(eResult.Passed);
                        result.putPayload("Validation", "Auto", 0, null);
                        postResult(result);
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        setStateMessage(R.string.msg_state_disabling);
                        break;
                    case BluetoothAdapter.ERROR:
                        setStateMessage(R.string.msg_state_unknown);
                        break;
                }
            }
        };

    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    /**
     * Returns null when the check cannot run: no Bluetooth feature, BLUETOOTH_CONNECT not granted
     * on API 31 and above, or no default adapter. Otherwise it returns whether Bluetooth is
     * enabled.
     */
    private Boolean ensureBluetoothEnabled() {
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
            return null;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT)))
            return null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }

        if (!adapter.isEnabled()) {
            // enable() only starts the switch-on. The isEnabled() read below can still be false,
            // and the receiver's STATE_ON branch then posts Passed when the adapter finishes.
            adapter.enable();
            Toast.makeText(getContext(), R.string.msg_bluetooth_disabled_enabling, Toast.LENGTH_LONG).show();
        }

        return adapter.isEnabled();
    }

    @Override
    public void stop() {
        if (!registered)
            return;
        getContext().unregisterReceiver(receiver);
        registered = false;
    }

    @Override
    public boolean start() {
        // The base start() runs on every call, including calls made while the receiver is already
        // registered.
        super.start();

        if (registered)
            return true;

        registered = true;

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // On Android 14 and later the overload with an explicit RECEIVER_NOT_EXPORTED flag is
        // used. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        // With autoValidate, the check runs right away instead of waiting for the caller to invoke
        // verify().
        if (autoValidate)
            verify();

        return true;
    }

    @Override
    public Boolean verify() {
        // Three outcomes. No feature, a missing permission or no adapter gives null: nothing is
        // posted and false is returned. Adapter still off gives false: nothing is posted and true
        // is returned. Adapter on gives true: Passed is posted and true is returned.
        final Boolean enabled = ensureBluetoothEnabled();
        if (enabled != null && enabled) {
            Result result = new Result(eResult.Passed);
            result.putPayload("Validation", (autoValidate) ? "Auto" : "Manual", 0, null);
            postResult(result);
        }

        return enabled != null;
    }
}
