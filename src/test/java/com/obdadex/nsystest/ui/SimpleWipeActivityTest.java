/*
 * Tests SimpleWipeActivity's erase path under Robolectric, with the DevicePolicyManager shadow
 * below counting every wipe. The first test runs the whole route: a PIN typed on StartupActivity
 * reaches a StandInServer, which answers with the erase mode and then refuses the /erase request.
 * The wipe screen therefore shows a toast, finishes and never wipes. The second test feeds
 * activity results straight into SimpleWipeActivity to check that it asks for device admin before
 * it wipes.
 */
package com.obdadex.nsystest.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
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
            // Forwarding to the inherited wipeData lets getWipeCalledTimes count wipes whichever
            // of the two calls the app makes.
            wipeData(flags);
        }
    }

    @Test
    public void eraseModeAsksTheServerWhichRefusesTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Shadow.extract gives the shadow that @Config installed; the tests read the wipe count
        // and set admin rights through it.
        ShadowDevicePolicyManager policy = Shadow.extract(app.getSystemService(DevicePolicyManager.class));
        try (StandInServer server = new StandInServer(0)) {
            AuthCodeProvider.saveCredentials(app, server.url(), null, null);
            ApiProvider.setTestMode(false);
            Host.grantAll();
            // Admin and device owner are both granted, so the zero wipe count at the end can only
            // come from the server's refusal.
            policy.setActiveAdmin(DeviceAdminHelper.getAdminComponent(app));
            policy.setDeviceOwner(DeviceAdminHelper.getAdminComponent(app));

            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            ((EditText) startup.findViewById(R.id.ed_pin)).setText("24680");
            assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
            // launchStarted creates the activity StartupActivity asked for, here
            // SimpleWipeActivity, so its erase request actually runs.
            Activity wipe = Host.launchStarted();
            assertTrue(Host.await(wipe::isFinishing, 5000));
            assertEquals("Erase refused: the server stand-in grants no licence", ShadowToast.getTextOfLatestToast());
            // The erase request must carry App's current tag as connectionId, the same tag the
            // login session is kept under.
            assertEquals(App.Companion.getInstance().getCurrentTag(),
                    server.received("/erase").get(0).get("connectionId").getAsString());
            assertEquals(0, policy.getWipeCalledTimes());
        }
    }

    /** The stand-in never grants the erase, so this begins behind its OK: the device-admin request's result. */
    @Test
    public void behindTheServersOkTheAdminResultWipes() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDevicePolicyManager policy = Shadow.extract(app.getSystemService(DevicePolicyManager.class));
        SimpleWipeActivity activity = Robolectric.buildActivity(SimpleWipeActivity.class).setup().get();
        // not yet an admin: the wipe asks for it
        activity.onActivityResult(101, Activity.RESULT_OK, null);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(0, policy.getWipeCalledTimes());

        policy.setActiveAdmin(DeviceAdminHelper.getAdminComponent(app));
        policy.setDeviceOwner(DeviceAdminHelper.getAdminComponent(app));
        // receiveResult returns OK for the recorded admin request; with rights now granted, that
        // one answer wipes exactly once.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(1, policy.getWipeCalledTimes());
    }
}
