/*
 * Tests the two fingerprint test items, FingerprintTest and SpassFingerprintTest, each of which
 * adds a HardwareTestItem to the shared list only when its addIfAvailable finds support. With
 * hardware but no enrolled finger, the platform test leaves the verdict to a dialog. With no
 * platform hardware, static flags on Spass and SpassFingerprint make the Spass path available, and
 * SpassFingerprint.identify drives its result. The After method clears those static flags, which
 * would otherwise carry into later tests in the same JVM.
 */
package app.test.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

import test.items.HardwareTestItem;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTestTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * JUnit creates a new test object per method, so each test starts with an empty list.
     */
    private final List<HardwareTestItem> tests = new ArrayList<>();

    @After
    public void tearDown() {
        Spass.supported = false;
        SpassFingerprint.registeredFinger = false;
    }

    @Test
    public void withNoEnrolledFingerTheDialogDecides() {
        activity.setTheme(R.style.AppTheme);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        // Detected hardware with zero default fingerprints is the case where the test is available
        // but no finger is enrolled.
        fingerprints.setDefaultFingerprints(0);
        assertTrue(FingerprintTest.addIfAvailable(activity, tests));
        tests.get(0).syncView();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's work; the result becomes Passed, with Validation set
        // to Manual.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eResult.Passed, tests.get(0).getResultValue());
        assertEquals("Manual", tests.get(0).getResult().getPayload("Validation").value);
    }

    @Test
    public void withoutPlatformHardwareSamsungPassIdentifiesTheFinger() {
        // Both calls return false before the flags are set, because the activity's fingerprint
        // hardware is not detected and Spass is not supported.
        assertFalse(FingerprintTest.addIfAvailable(activity, tests));
        assertFalse(SpassFingerprintTest.addIfAvailable(activity, tests));
        Spass.supported = true;
        SpassFingerprint.registeredFinger = true;
        assertTrue(SpassFingerprintTest.addIfAvailable(activity, tests));
        HardwareTestItem test = tests.get(0);
        test.syncView();
        SpassFingerprint.identify(12); // poor quality: try again
        assertEquals(eResult.Unknown, test.getResultValue());
        // The result is still Unknown after the rejected attempt, and isAvailable is called before
        // the next identify. That call's code 0 turns the result Passed.
        test.isAvailable();
        SpassFingerprint.identify(0);
        assertEquals(eResult.Passed, test.getResultValue());
    }
}
