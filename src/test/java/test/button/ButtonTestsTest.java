/*
 * Checks the hardware button tests. CountedButtonTest passes only when its own key is released.
 * The power, home and recents tests pass from system broadcasts: screen off, and
 * close-system-dialogs with a reason extra.
 */
package test.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonTestsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void closeSystemDialogs(String reason) {
        // The reason extra tells homekey from recentapps, and idling the main looper delivers the
        // broadcast before the caller reads results.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKeyPassesItsTestOnRelease() {
        CountedButtonTest volumeUp = new CountedButtonTest("VolumeUp", app, KeyEvent.KEYCODE_VOLUME_UP, R.drawable.ic_volup, "Volume up");
        volumeUp.syncView();
        // handleKey returns false for a key it does not watch and true for its own on both press
        // and release; only the release passes.
        assertFalse(volumeUp.handleKey(KeyEvent.KEYCODE_VOLUME_DOWN, false));
        assertTrue(volumeUp.handleKey(KeyEvent.KEYCODE_VOLUME_UP, true));
        assertEquals(eResult.Unknown, volumeUp.getResultValue());
        assertTrue(volumeUp.handleKey(KeyEvent.KEYCODE_VOLUME_UP, false));
        assertEquals(eResult.Passed, volumeUp.getResultValue());
        volumeUp.isAvailable(); // a tap on the row starts the test again
        assertEquals(eResult.Unknown, volumeUp.getResultValue());
    }

    @Test
    public void systemBroadcastsPassPowerHomeAndRecents() {
        PowerButtonTest power = new PowerButtonTest(app);
        HomeButtonTest home = new HomeButtonTest(app);
        MenuRecentButtonTest recents = new MenuRecentButtonTest(app);
        power.syncView();
        home.syncView();
        recents.syncView();

        // Screen off passes the power test.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        closeSystemDialogs("recentapps");
        closeSystemDialogs("homekey"); // swallowed: it follows recent apps
        assertEquals(eResult.Passed, power.getResultValue());
        assertEquals(eResult.Passed, recents.getResultValue());
        assertEquals(eResult.Unknown, home.getResultValue());

        // A homekey with no recentapps just before it now passes home.
        closeSystemDialogs("homekey");
        assertEquals(eResult.Passed, home.getResultValue());
    }
}
