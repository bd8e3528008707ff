/*
 * Covers managed provisioning. GetProvisioningModeActivity must answer at once with RESULT_OK and
 * provisioning mode 1, PROVISIONING_MODE_FULLY_MANAGED_DEVICE. DeviceAdminReceiver.onEnabled must
 * then take the server URL, user and auth code from the admin extras bundle, start
 * StartupActivity, and have it log in with that code without a typed PIN.
 */
package com.obdadex.nsystest.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.PersistableBundle;

import com.obdadex.nsystest.ui.MainActivity;
import com.obdadex.nsystest.ui.StartupActivity;
import com.obdadex.nsystest.ui.provision.GetProvisioningModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiProvider;
import app.device2.DeviceAdminHelper;
import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminReceiverTest {
    @Test
    public void provisioningSavesTheServerAndLogsInWithItsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity mode = Robolectric.buildActivity(GetProvisioningModeActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(mode).getResultCode());
        // getIntExtra falls back to 0 here, so a missing mode extra fails the check instead of
        // passing.
        assertEquals(1, shadowOf(mode).getResultIntent().getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, 0));

        try (StandInServer server = new StandInServer(0)) {
            ApiProvider.setTestMode(false);
            Host.grantAll();
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DeviceAdminHelper.getAdminComponent(app));
            PersistableBundle extras = new PersistableBundle();
            extras.putString("NsysUrl", server.url());
            extras.putString("UserId", "tech1");
            extras.putString("CodeAuth", "12345");
            // onEnabled is called directly with an enabled intent that carries the bundle under
            // EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE.
            new DeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                    .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));

            Intent startup = Host.peekStarted();
            assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
            // The start comes from a receiver rather than an activity, so FLAG_ACTIVITY_NEW_TASK
            // is required.
            assertTrue((startup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Launching StartupActivity logs in on its own: MainActivity follows, and the /login
            // body carries the bundle's CodeAuth as its pin.
            Host.launchStarted();
            assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
            assertEquals(MainActivity.class.getName(), Host.peekStarted().getComponent().getClassName());
            assertEquals("12345", server.received("/login").get(0).get("pin").getAsString());
        }
    }
}
