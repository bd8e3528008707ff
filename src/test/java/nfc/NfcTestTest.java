/*
 * Checks that NfcTest, on a device reporting NFC, puts the adapter into reader mode when its view
 * is synced and passes on the first tag dispatched, whatever the tag is.
 */
package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import test.items.HardwareTestItem;

@RunWith(RobolectricTestRunner.class)
public class NfcTestTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void anyTagPassesInReaderMode() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        HardwareTestItem test = NfcTest.create(activity);
        // syncView is what turns reader mode on; until a tag arrives the result stays Unknown.
        test.syncView();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertTrue(adapter.isInReaderMode());
        assertEquals(eResult.Unknown, test.getResultValue());
        adapter.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        // Idling the main looper runs whatever the tag callback posted, and only then is the
        // result read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eResult.Passed, test.getResultValue());
        test.reset();
    }
}
