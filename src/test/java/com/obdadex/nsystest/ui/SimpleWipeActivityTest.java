package com.obdadex.nsystest.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.widget.EditText;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import api.ApiProvider;
import api.AuthCodeProvider;
import app.device2.DeviceAdminHelper;
import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimpleWipeActivityTest.ShadowWipingPolicyManager.class)
public class SimpleWipeActivityTest {
    /** Robolectric's shadow records wipeData; on SDK 34+ the app wipes through wipeDevice. */
    @Implements(DevicePolicyManager.class)
    public static class ShadowWipingPolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        protected void wipeDevice(int flags) {
            wipeData(flags);
        }
    }

    @Test
    public void eraseModeAsksTheServerThenWipes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDevicePolicyManager policy = Shadow.extract(app.getSystemService(DevicePolicyManager.class));
        try (StandInServer server = new StandInServer(0)) {
            AuthCodeProvider.saveCredentials(app, server.url(), null, null);
            ApiProvider.setTestMode(false);
            Host.grantAll();
            policy.setActiveAdmin(DeviceAdminHelper.getAdminComponent(app));
            policy.setDeviceOwner(DeviceAdminHelper.getAdminComponent(app));

            // without a connection the server refuses the erase and nothing is wiped
            Activity refused = Robolectric.buildActivity(SimpleWipeActivity.class).setup().get();
            assertTrue(Host.await(refused::isFinishing, 5000));
            assertEquals("Unknown connection", ShadowToast.getTextOfLatestToast());
            assertEquals(0, policy.getWipeCalledTimes());

            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            ((EditText) startup.findViewById(R.id.ed_pin)).setText("24680");
            assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
            Host.launchStarted();
            assertTrue(Host.await(() -> policy.getWipeCalledTimes() == 1, 5000));
            assertTrue(server.session(App.Companion.getInstance().getCurrentTag()).has("Erased"));
        }
    }
}
