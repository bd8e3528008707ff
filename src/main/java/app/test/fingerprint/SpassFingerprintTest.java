/*
 * Runs the same fingerprint hardware test through the Spass SDK's SpassFingerprint identify API
 * instead of FingerprintManager. addIfAvailable treats any exception during Spass initialisation
 * as unsupported. execute posts Unknown and then (re)starts identification with this object as the
 * listener, and onFinished maps the status code to Passed or Failed. The listening flag records
 * whether identification is in progress, so that execute and stop cancel it first.
 */
package app.test.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import test.items.HardwareTestItem;

import java.util.List;

public class SpassFingerprintTest extends HardwareTestItem
        implements SpassFingerprint.IdentifyListener {

    private final SpassFingerprint fingerprint;

    /**
     * Set only after startIdentify returns, and cleared by onCompleted, onFinished and stop.
     */
    private boolean listening;

    private SpassFingerprintTest(final Context context) {
        super("Buttons", "Fingerprints", "Fingerprint", context, R.drawable.ic_fingerprint, context.getString(R.string.test_fingerprint));
        fingerprint = new SpassFingerprint(context);
    }

    public static boolean addIfAvailable(final Context context, final List<HardwareTestItem> tests) {
        try {
            Spass spass = new Spass();
            spass.initialize(context);
            boolean isFeatureEnabled = spass.isFeatureEnabled(0);
            if (!isFeatureEnabled) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        tests.add(new SpassFingerprintTest(context));
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        if (listening) {
            try {
                // The flag is cleared before cancelling, so even when cancelIdentify throws (the
                // exception is ignored) the test no longer counts as listening.
                listening = false;
                fingerprint.cancelIdentify();
            } catch (Exception e) { }
        }
    }

    @Override
    public boolean start() {
        super.start();
        showStatusMessage();
        return true;
    }

    @Override
    public Boolean execute() {
        if (!fingerprint.hasRegisteredFinger()) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogStyle);
            builder.setMessage(R.string.msg_no_fingerprints_mark_passed);
            builder.setPositiveButton(R.string.msg_test_passed, clickListener);
            builder.setNegativeButton(R.string.msg_test_failed, clickListener);
            builder.setNeutralButton(android.R.string.cancel, null);
            builder.show();
            return true;
        }
        // Unknown is posted before identification starts, which clears any earlier result. It is
        // replaced by Failed if starting throws.
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        postResult(result);
        try {
            // Cancelling first keeps a second execute from starting identification while one is
            // still pending.
            if (listening) {
                fingerprint.cancelIdentify();
            }
            fingerprint.startIdentify(this);
            listening = true;
            showMessage(R.string.msg_fingerprint_touch);
        } catch (Exception e) {
            e.printStackTrace();
            result = new Result(eResult.Failed);
            result.putPayload("Validation", "Auto", 0, null);
            postResult(result);
        }
        return true;
    }

    @Override
    public void onCompleted() {
        listening = false;
    }

    @Override
    public void onFinished(int status) {
        // Statuses 0 and 16 pass, 100 and 4 fail, 12 leaves result null, and any other status
        // fails. For example, status 7 posts Failed with Auto validation.
        listening = false;
        Result result = null;
        if (status == 0) {
            result = new Result(eResult.Passed);
        } else if (status == 16) {
            result = new Result(eResult.Passed);
        } else if (status == 100) {
            result = new Result(eResult.Failed);
        } else if (status == 4) {
            result = new Result(eResult.Failed);
        } else if (status == 12) {
            showMessage(R.string.msg_fingerprint_quality_failed);
        } else {
            result = new Result(eResult.Failed);
        }
        // a poor-quality scan only shows a hint and reports no result
        if (result != null) {
            result.putPayload("Validation", "Auto", 0, null);
            postResult(result);
        }
    }

    @Override
    public void onReady() { }

    @Override
    public void onStarted() { }

    @Override
    public void createView(final LinearLayout layout, final LayoutInflater inflater) {
        super.createView(layout, inflater);
        showStatusMessage();
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        postResult(result);
    }

    private void showStatusMessage() {
        // Only registration is checked here; unlike FingerprintTest there is no lock-screen
        // condition.
        int resId = !fingerprint.hasRegisteredFinger() ?
                R.string.msg_no_fingerprints_registered :
                R.string.lbl_touch_to_test;
        showMessage(resId);
    }

    /**
     * Only the positive and negative buttons are wired to this listener, so result is set whenever
     * it runs, and it posts the user's verdict tagged Manual.
     */
    private final DialogInterface.OnClickListener clickListener =
            (dialog, which) -> {
                Result result = null;
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    result = new Result(eResult.Passed);
                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    result = new Result(eResult.Failed);
                }
                result.putPayload("Validation", "Manual", 0, null);
                postResult(result);
            };
}
