/*
 * Drives StartupActivity's PIN login against a StandInServer that is opened fresh for each test,
 * and checks where each answer leads. Each test types a PIN through loginWith, waits through Host
 * for the next started activity or toast, and then reads what the server recorded. The PINs used
 * here pick the server's answer: a normal login, two refusals, an extra IMEI or serial
 * requirement, the erase and data-collection modes, and a login that goes to the test server.
 */
package com.obdadex.nsystest.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import api.ApiProvider;
import api.AuthCodeProvider;
import app.device2.DeviceAdminHelper;
import device.DeviceInfo;
import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened in setUp and closed in tearDown, so no test sees requests recorded by another.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        // The credentials and test mode are set before any activity exists, so every login in this
        // class goes to this server unless the PIN selects the test server.
        AuthCodeProvider.saveCredentials(app, server.url(), null, null);
        ApiProvider.setTestMode(false);
        Host.grantAll();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private StartupActivity loginWith(String pin) throws Exception {
        // setup() runs the activity through resume, so the PIN field exists; setting its text is
        // what starts the login.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_pin)).setText(pin);
        return activity;
    }

    private Intent awaitStarted() throws Exception {
        assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
        // peekStarted only looks, while getNextStartedActivity takes the intent off the
        // application shadow's queue.
        return shadowOf(app).getNextStartedActivity();
    }

    private String awaitToast() throws Exception {
        // The toast appears only after the server answers, so the test waits for it before reading
        // its text.
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null, 5000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherShowsThePinScreenWithKoinStarted() throws Exception {
        // The launcher intent must resolve to StartupActivity, and after it is built Koin must
        // already provide a DeviceInfo.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartupActivity.class.getName(), launch.getComponent().getClassName());
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.ed_pin).isShown());
        assertNotNull(KoinJavaComponent.get(DeviceInfo.class));
    }

    @Test
    public void normalPinOpensTheTestsWithTheServersSettings() throws Exception {
        loginWith("12345");
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("START_PAGE"));
        App app = App.Companion.getInstance();
        // This entry can only come from the server's reply, so its presence shows that the
        // settings reached App's configuration.
        assertTrue(app.getConfiguration().hasTest("Buttons", "Buttons", "PowerBtn"));
        assertNotNull(server.session(app.getCurrentTag()));
        assertTrue(server.received("/login").get(0).getAsJsonObject("deviceProperties").getAsJsonObject("device").has("uuid"));
    }

    @Test
    public void refusedPinsShowWhy() throws Exception {
        StartupActivity activity = loginWith("99999");
        assertEquals(app.getString(R.string.msg_wrong_passcode), awaitToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.ed_pin)).getText().toString());
        // Without this reset, awaitToast would return the first refusal's toast at once instead of
        // waiting for the second.
        ShadowToast.reset();
        loginWith("55555");
        assertEquals("This code has expired", awaitToast());
        // Neither refusal starts another activity.
        assertNull(Host.peekStarted());
    }

    @Test
    public void requirementsAskForAnImeiOrSerialInTheirFormat() throws Exception {
        StartupActivity activity = loginWith("13579");
        View extra = activity.findViewById(R.id.cnt_additional_input);
        assertTrue(Host.await(() -> extra.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Enter the IMEI of the device", ((TextView) activity.findViewById(R.id.lbl_message)).getText().toString());
        EditText input = activity.findViewById(R.id.ed_input);
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
        View send = activity.findViewById(R.id.btn_send);
        // Send turns on only when the digits form an IMEI: 'ABC12345' keeps it off, while '35
        // 209900-176148 1' gives the 15 digits 352099001761481 that the next login carries.
        input.setText("ABC12345");
        assertFalse(send.isEnabled());
        input.setText("35 209900-176148 1");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Index 1 is used because the first /login is the PIN attempt that asked for the IMEI; the
        // retry sends it with spaces and dash stripped.
        assertEquals("352099001761481", server.received("/login").get(1)
                .getAsJsonObject("deviceProperties").getAsJsonObject("device").get("IMEI").getAsString());

        // With Build's serial cleared, the 97531 login shows the input prompt again, this time
        // checked against a serial format.
        ShadowBuild.setSerial(null);
        activity = loginWith("97531");
        View serialPrompt = activity.findViewById(R.id.cnt_additional_input);
        assertTrue(Host.await(() -> serialPrompt.getVisibility() == View.VISIBLE, 5000));
        input = activity.findViewById(R.id.ed_input);
        input.setText("AB12");
        assertFalse(activity.findViewById(R.id.btn_send).isEnabled());
        input.setText("AB-12345");
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void eachModeTakesItsRoute() throws Exception {
        loginWith("24680");
        // PIN 24680 selects the erase mode, and with no account on the device it opens
        // SimpleWipeActivity.
        assertEquals(SimpleWipeActivity.class.getName(), awaitStarted().getComponent().getClassName());

        shadowOf(app.getSystemService(AccountManager.class)).addAccount(new Account("tech@example.com", "com.google"));
        loginWith("24680");
        // After a Google account is added, the same erase login stops at a dialog and starts
        // nothing.
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestDialog() != null, 5000));
        assertNull(Host.peekStarted());

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(DeviceAdminHelper.getAdminComponent(app));
        // The active admin is set before this login, which must open DataCollectionActivity with
        // the PIN passed on as an extra.
        loginWith("11223");
        Intent collect = awaitStarted();
        assertEquals(DataCollectionActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals("11223", collect.getStringExtra(DataCollectionActivity.pinExtraKey));
    }

    @Test
    public void testModePinUsesTheTestServer() throws Exception {
        // This second server listens on the port from test_server_url, so PIN 93213 logs in at
        // /test/login there while the setUp server gets no /login.
        try (StandInServer testServer = new StandInServer(Uri.parse(app.getString(R.string.test_server_url)).getPort())) {
            loginWith("93213");
            assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
            assertEquals(1, testServer.received("/test/login").size());
            assertTrue(server.received("/login").isEmpty());
        }
    }
}
