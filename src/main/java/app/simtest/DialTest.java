/*
 * Shared base for telephony tests that place a call to a configured number and then ask the user
 * whether the call worked. The constructor reads the dial number and the AutoDial flag from the
 * test options and starts with an Unknown, automatically validated result. The subclasses in this
 * document set dialing and start the intent from createDialIntent. A later showResultDialog call,
 * made while dialing is still set, clears the flag and shows a Yes/No/Cancel dialog; Yes and No
 * record a manual Passed or Failed result. reset clears the flag and dismisses any open dialog.
 */
package app.simtest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;
import test.items.HardwareTestItem;

abstract class DialTest extends HardwareTestItem {
    /**
     * Stays empty unless the Network test options supply DialNumber.
     */
    private String dialNumber = "";
    /**
     * Set by a subclass click handler just before the dial intent starts; showResultDialog acts
     * only while it is true.
     */
    protected boolean dialing;
    /**
     * Dialog now on screen, kept so reset can dismiss it; every button handler clears it.
     */
    private AlertDialog dialog;
    private boolean autoDial;

    protected DialTest(String name, Context context, int iconRes, String description, Configuration configuration) {
        super("Sensors", "Wireless", name, context, iconRes, description);
        if (configuration != null) {
            // Options are always read from the Network test entry, whatever name this instance
            // has, so every subclass shares one dial number and one AutoDial setting.
            Configuration.Test test = configuration.getTest("Sensors", "Wireless", "Network");
            if (test != null) {
                JsonObject options = test.options;
                if (options != null) {
                    this.dialNumber = options.get("DialNumber").getAsString();
                    this.autoDial = test.options.get("AutoDial").getAsBoolean();
                }
            }
        }
        // Starts as Unknown so a subclass's execute can tell that no validation has run yet.
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    // Builds the tel: URI, escaping '#' so it is not treated as a fragment
    private String encodeDialNumber() {
        // Example: the number 12#3 becomes tel:12%233; every other character is copied unchanged.
        String uri = "";
        for (char c : ("tel:" + this.dialNumber).toCharArray()) {
            if (c == '#') {
                uri = uri + Uri.encode("#");
            } else {
                uri = uri + c;
            }
        }
        return uri;
    }

    /**
     * The user confirmed the call; records a manual Passed result. The dialog button closes the
     * dialog itself, so only the reference is dropped.
     */
    private void onYesClicked(DialogInterface dialogInterface, int i) {
        Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Manual", 0, null);
        setResult(result);
        this.dialog = null;
    }

    private void onNoClicked(DialogInterface dialogInterface, int i) {
        Result result = new Result(eResult.Failed);
        result.putPayload("Validation", "Manual", 0, null);
        setResult(result);
        this.dialog = null;
    }

    /**
     * Cancel leaves the current result untouched, so it stays as it was last set.
     */
    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        this.dialog = null;
    }

    protected Intent createDialIntent() {
        String encodedNumber = encodeDialNumber();
        // CALL starts the call directly and is used only when AutoDial is set and the CALL_PHONE
        // check grants it. Otherwise DIAL opens the dialer with the number filled in.
        boolean callAllowed = this.autoDial && androidx.core.content.ContextCompat.checkSelfPermission(getContext(), "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
        String action = callAllowed ? "android.intent.action.CALL" : "android.intent.action.DIAL";
        Intent intent = new Intent(action).setData(Uri.parse(encodedNumber));
        // NEW_TASK lets the intent start even when the test's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void reset() {
        super.reset();
        this.dialing = false;
        AppCompatDialog current = this.dialog;
        if (current != null) {
            current.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void showResultDialog() {
        // The flag is cleared before the dialog is built, so repeated calls after one dial show
        // the dialog only once.
        if (this.dialing) {
            this.dialing = false;
            // Not cancelable, so the user must pick one of the three buttons to close it.
            this.dialog = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogStyle).setTitle(getTitle()).setMessage(getContext().getString(R.string.msg_call_successful)).setCancelable(false).setPositiveButton(R.string.btn_yes, (dialogInterface, i) -> onYesClicked(dialogInterface, i)).setNegativeButton(R.string.btn_no, (dialogInterface, i) -> onNoClicked(dialogInterface, i)).setNeutralButton(android.R.string.cancel, (dialogInterface, i) -> onCancelClicked(dialogInterface, i)).show();
        }
    }
}
