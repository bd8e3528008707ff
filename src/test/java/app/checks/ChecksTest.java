/*
 * Robolectric tests of the WiFi and Bluetooth checks against shadowed system services. The WiFi
 * test first sets the connectivity state, then drives the scan path by installing scan results and
 * broadcasting their arrival. The Bluetooth test starts with the adapter off. Each check is run
 * through syncView and judged by getResultValue.
 */
package app.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChecksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns on the WiFi system feature first, so the check finds WiFi hardware, then returns the
     * WiFi shadow.
     */
    private ShadowWifiManager wifi() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * With no arguments the scan finds nothing.
     */
    private void scanFinds(ShadowWifiManager wifi, ScanResult... found) {
        wifi.setScanResults(java.util.Arrays.asList(found));
        // The broadcast only reaches receivers once the main looper is idled, which is why the
        // idle follows.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiPassesWhenConnectedElseByItsScan() {
        ShadowWifiManager wifi = wifi();
        // Reports a connected WiFi network, so the first check can pass without scanning.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiCheck connected = new WifiCheck(app, true);
        connected.syncView();
        assertEquals(eResult.Passed, connected.getResultValue());
        // The first check is reset before the network state changes for the second.
        connected.reset();

        // The network is now disconnected, so the second check has to rely on a scan.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        WifiCheck scanning = new WifiCheck(app, true);
        scanning.syncView();
        // No scan has arrived yet, so the result is still undecided.
        assertEquals(eResult.Unknown, scanning.getResultValue());
        scanFinds(wifi);
        // An empty scan fails the check.
        assertEquals(eResult.Failed, scanning.getResultValue());
        scanFinds(wifi, new ScanResult());
        // One found network, even a blank ScanResult, turns the same check to Passed.
        assertEquals(eResult.Passed, scanning.getResultValue());
    }

    @Test
    public void bluetoothIsTurnedOnAndPasses() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // BLUETOOTH_CONNECT is granted so the check may switch the adapter on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts disabled, so the enabled state asserted below is the check's doing.
        adapter.disable();
        BluetoothCheck test = new BluetoothCheck(app, true);
        test.syncView();
        assertTrue(adapter.isEnabled());
        assertEquals(eResult.Passed, test.getResultValue());
    }
}
