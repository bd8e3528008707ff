/*
 * Checks DataCollectionActivity's OK button. It logs in with the PIN from its intent against a
 * StandInServer, then either shows the server's refusal as a toast or starts MainActivity with the
 * same PIN. Credentials pointing at the server are saved and test mode is switched off before any
 * activity opens.
 */
package com.obdadex.nsystest.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.ApiProvider;
import api.AuthCodeProvider;
import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionActivityTest {
    /**
     * Builds and sets up the activity with the PIN extra, then presses OK at once. The login ends
     * asynchronously, so callers wait for its outcome.
     */
    private DataCollectionActivity open(String pin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataCollectionActivity.class)
                .putExtra(DataCollectionActivity.pinExtraKey, pin);
        DataCollectionActivity activity = Robolectric.buildActivity(DataCollectionActivity.class, intent).setup().get();
        activity.findViewById(R.id.ok_button).performClick();
        return activity;
    }

    @Test
    public void okLogsInAgainAndOpensTheTests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandInServer server = new StandInServer(0)) {
            AuthCodeProvider.saveCredentials(app, server.url(), null, null);
            ApiProvider.setTestMode(false);
            Host.grantAll();

            open("55555");
            assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null, 5000));
            assertEquals("This code has expired", ShadowToast.getTextOfLatestToast());

            // The second login uses a PIN the server accepts.
            open("11223");
            assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("11223", main.getStringExtra(DataCollectionActivity.pinExtraKey));
            // After a successful login, App's current tag names a session the server holds.
            assertNotNull(server.session(App.Companion.getInstance().getCurrentTag()));
        }
    }
}
