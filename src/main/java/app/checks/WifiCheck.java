/*
 * Wi-Fi check driven by both verify() and two broadcasts. verify() enables Wi-Fi if needed and
 * looks for a connected Wi-Fi network, first through ConnectivityManager and then through
 * WifiInfo. If no network is associated, it posts Unknown and starts a scan. When the scan-results
 * broadcast arrives, the receiver posts Passed if any access point was found, or Failed if none
 * was. A Wi-Fi-enabled broadcast re-runs verify() while the result is still Unknown. The
 * registered flag pairs start() with stop().
 */
package app.checks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.util.List;

import test.items.HardwareTestItem;

public class WifiCheck extends HardwareTestItem {

    /**
     * Taken from the application context, so the manager is not tied to the lifetime of the
     * context passed in.
     */
    private final WifiManager wifiManager;
    private final BroadcastReceiver receiver;
    private final boolean autoValidate;
    private boolean registered;

    public WifiCheck(Context context, boolean autoValidate) {
        super("Sensors", "Wireless", "WiFi",
                context, R.drawable.ic_wifi, context.getString(R.string.test_wifi));
        this.autoValidate = autoValidate;

        this.wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Result initialResult = new Result(eResult.Unknown);
        initialResult.putPayload("Validation", "Auto", 0, null);
        postResult(initialResult);

        this.receiver = new BroadcastReceiver() {
            // -1 matches no Wi-Fi state constant, so the first state broadcast always passes the
            // repeat check.
            public int lastWifiState = -1;
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
                    // Scan results are available
                    List<ScanResult> results = wifiManager.getScanResults();
                    // The outcome depends only on whether the scan list is empty: zero entries
                    // gives Failed, one or more gives Passed. This branch runs for every
                    // scan-results broadcast delivered while registered, not only for scans
                    // started by verify().
                    eResult result = (results.isEmpty()) ? eResult.Failed : eResult.Passed;
                    Result scanResult = new Result(result);
                    scanResult.putPayload("Validation", "Auto", 0, null);
                    postResult(scanResult);
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // A missing extra falls back to WIFI_STATE_UNKNOWN, which shows the
                    // unknown-state message.
                    int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (lastWifiState == newState)
                        return; // no actual changes
                    lastWifiState = newState;
                    switch (newState) {
                        case WifiManager.WIFI_STATE_DISABLING: {
                            setStateMessage(R.string.msg_state_disabling);
                        }
                        break;
                        case WifiManager.WIFI_STATE_DISABLED: {
                            setStateMessage(R.string.msg_state_disabled);
                        }
                        break;
                        case WifiManager.WIFI_STATE_ENABLING: {
                            setStateMessage(R.string.msg_state_enabling);
                        }
                        break;
                        case WifiManager.WIFI_STATE_ENABLED: {
                            setStateMessage(R.string.msg_state_enabled);
                            // Enabling Wi-Fi re-runs the check only while no Passed, Failed or
                            // Missing outcome has been posted, so an earlier outcome is not
                            // replaced here.
                            if (eResult.Unknown == getResultState())
                                verify();
                        }
                        break;
                        case WifiManager.WIFI_STATE_UNKNOWN: {
                            setStateMessage(R.string.msg_state_unknown);
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    /**
     * Returns null when the device has no Wi-Fi feature. Otherwise it returns the enabled state
     * read right after the enable request, which can still be false while Wi-Fi is switching on.
     */
    private Boolean ensureWifiEnabled() {
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI))
            return null;
        if (!wifiManager.isWifiEnabled()){
            Toast.makeText(getContext(), R.string.msg_wifi_disabled_enabling, Toast.LENGTH_LONG).show();
            wifiManager.setWifiEnabled(true);
        }
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiAvailable() {
        Boolean isEnabled = ensureWifiEnabled();
        // Only a missing feature posts Missing. If Wi-Fi is present but still disabled, false is
        // returned and nothing is posted.
        if (isEnabled == null) {
            Result result = new Result(eResult.Missing);
            result.putPayload("Validation", "Auto", 0, null);
            postResult(result);
            return false;
        }

        return isEnabled;
    }

    @Override
    public void stop() {
        // registered is cleared whether or not a receiver was registered, so repeated stop() calls
        // are harmless.
        if (registered)
            getContext().unregisterReceiver(receiver);
        registered = false;
    }

    @Override
    public boolean start() {
        super.start();

        if (registered)
            return true;

        // The same receiver is registered under two filters. A single unregisterReceiver call in
        // stop() removes both registrations.
        registered = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getContext().registerReceiver(
                            receiver,
                            new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION),
                            Context.RECEIVER_NOT_EXPORTED
                    );
            getContext().registerReceiver(
                            receiver,
                            new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                            Context.RECEIVER_NOT_EXPORTED
                    );
        } else {
            getContext().registerReceiver(
                            receiver,
                            new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    );
            getContext().registerReceiver(
                            receiver,
                            new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    );
        }

        // Trigger auto-validation
        if (autoValidate) {
            // With autoValidate, the check runs as soon as the receiver is listening, so a scan
            // started by verify() delivers its results to this receiver.
            verify();
        }

        return true;
    }

    @Override
    public Boolean verify() {
        // WiFi is not available at all?
        if (!isWifiAvailable()){
            // false means Wi-Fi is missing or disabled. Every later path returns true, even when
            // no connection exists.
            return false;
        }

        // Fetch connectivity info
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // On API 21 and later, the first network that is both of Wi-Fi type and connected posts
        // Passed and ends the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null
                        && ConnectivityManager.TYPE_WIFI == networkInfo.getType()
                        && networkInfo.isConnected()){
                    // Connected
                    Result result = new Result(eResult.Passed);
                    result.putPayload("Validation", (autoValidate) ? "Auto" : "Manual", 0, null);
                    postResult(result);
                    return true;
                }
            }
        }

        // Legacy API to check of connectivity
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Also runs on API 21 and later when the loop above found no connected Wi-Fi network.
        if (ni != null && ni.isConnected()) {
            // Connected
            Result result = new Result(eResult.Passed);
            result.putPayload("Validation", (autoValidate) ? "Auto" : "Manual", 0, null);
            postResult(result);
            return true;
        }

        // Check for active connection
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A network id of -1 means the device is not associated with any network. Unknown is then
        // posted, and the scan result broadcast decides between Passed and Failed.
        if ((wifiInfo == null) || (-1 == wifiInfo.getNetworkId())) {
            // No connection.
            Result result = new Result(eResult.Unknown);
            result.putPayload("Validation", (autoValidate) ? "Auto" : "Manual", 0, null);
            postResult(result);
            wifiManager.startScan();
        } else {
            // Auto-connected
            Result result = new Result(eResult.Passed);
            result.putPayload("Validation", (autoValidate) ? "Auto" : "Manual", 0, null);
            postResult(result);
        }
        return true;
    }
}
