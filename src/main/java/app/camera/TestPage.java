/*
 * Holds the page state and UI flow shared with CameraTestPage. The subclass captures an image,
 * onPictureData then shows the retake, pass and fail controls, and a pass or fail click reports a
 * manual result on the current item. If a picture was taken and the item has a result listener, a
 * Yes/No flash dialog then reports a second result to that listener before the host is told the
 * test finished. The volatile flags are written from camera callbacks and UI handlers;
 * prepareCapture resets them for each run and markCaptured records a finished capture.
 */
package app.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;

import pages.TestHost;
import testitems.CameraTestItem;
import testitems.TestResultListener;

import java.util.Collections;

abstract class TestPage implements TestPageCallback {
    /**
     * True while the page is started; onStart and onStop check it so each runs once per
     * activation.
     */
    protected volatile boolean active;
    protected volatile boolean takingPicture;
    /**
     * When true, the next preview frame starts a capture automatically; set for each run from the
     * host.
     */
    protected volatile boolean captureRequested;
    /**
     * Set only by a completed capture and read to decide whether the flash dialog follows a pass
     * or fail click.
     */
    private volatile boolean pictureTaken;
    protected CameraTestItem currentItem;
    protected final TestHost host;
    private final View shutterButton;
    private final View controlsView;
    /**
     * The open flash dialog, or null; cleared by its button handlers, closeDialog and
     * dismissDialog.
     */
    private AlertDialog dialog;

    protected abstract void releaseCamera();

    protected abstract void takePicture();

    /**
     * The controls container is optional: retake, pass and the autofocus hint are looked up only
     * when it exists, while the fail button is found on the root view.
     */
    TestPage(final View rootView, final TestHost host) {
        this.host = host;
        this.controlsView = rootView.findViewById(R.id.cnt_controls);
        this.shutterButton = rootView.findViewById(R.id.btn_shutter);
        if (this.controlsView != null) {
            this.controlsView.findViewById(R.id.bnt_retake).setOnClickListener(this::onRetakeClick);
            final View passBtn = this.controlsView.findViewById(R.id.bnt_pass);
            final View failBtn = rootView.findViewById(R.id.bnt_fail);
            final View.OnClickListener listener = this::onPassOrFailClick;
            passBtn.setOnClickListener(listener);
            failBtn.setOnClickListener(listener);
            rootView.findViewById(R.id.cnt_autofocus_hint).setVisibility(View.GONE);
        }
    }
    /**
     * Yes answer to the flash question: reports Passed to the listener captured when the dialog
     * was built, then ends the test.
     */
    private void onPassConfirmed(final TestResultListener resultListener, final DialogInterface dialogInterface, final int which) {
        final Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Manual", 0, null);
        resultListener.onResult(result);
        this.dialog = null;
        this.host.onTestFinished();
    }

    /**
     * No answer: same path as Yes but reports Failed.
     */
    private void onFailConfirmed(final TestResultListener resultListener, final DialogInterface dialogInterface, final int which) {
        final Result result = new Result(eResult.Failed);
        result.putPayload("Validation", "Manual", 0, null);
        resultListener.onResult(result);
        this.dialog = null;
        this.host.onTestFinished();
    }

    /**
     * Hides the pass and fail controls, shows the shutter and reopens the same item, whose start
     * resets the capture flags.
     */
    private void onRetakeClick(final View btn) {
        this.controlsView.setVisibility(View.GONE);
        this.shutterButton.setVisibility(View.VISIBLE);
        startCamera(this.currentItem);
    }

    /**
     * Only the pass button's id gives Passed; every other click reports Failed. This result goes
     * to the item before any flash dialog, so a run with a picture reports twice.
     */
    private void onPassOrFailClick(final View btn) {
        final eResult result = (R.id.bnt_pass == btn.getId()) ? eResult.Passed : eResult.Failed;
        final Result manualResult = new Result(result);
        manualResult.putPayload("Validation", "Manual", 0, null);
        this.currentItem.reportResult(manualResult);
        this.controlsView.setVisibility(View.GONE);
        final TestResultListener rl = this.currentItem.getResultListener();
        if (this.pictureTaken && rl != null) {
            showFlashDialog(rl);
        } else {
            this.host.onTestFinished();
        }
    }

    /**
     * On grant the page restart is posted rather than run inside the permission callback; on
     * denial only a short toast appears.
     */
    private void onPermissionResult(final Boolean ok) {
        if (ok) {
            this.getHandler().post(this.host::restartCurrentPage);
        } else {
            final String message = this.getActivity().getResources().getString(R.string.trigger_full_screen_mode_header);
            Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posting the release lets the picture callback return before the camera is freed.
     */
    protected void onPictureData(final byte[] data) {
        // Release the camera asynchronously
        this.getHandler().post(this::releaseCamera);
        if (this.shutterButton != null) {
            this.shutterButton.setVisibility(View.GONE);
        }
        if (this.controlsView != null) {
            this.controlsView.setVisibility(View.VISIBLE);
        }
        // The JPEG bytes go to the host unchanged.
        this.host.savePicture(data);
    }

    /**
     * The dialog cannot be cancelled, so only Yes, No or dismissDialog close it, and each of these
     * reports a result.
     */
    protected void showFlashDialog(final TestResultListener resultListener) {
        this.dialog = new MaterialAlertDialogBuilder(this.host.getActivity(), R.style.AlertDialogStyle)
                        .setMessage(this.getActivity().getString(R.string.msg_seen_flash))
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_yes, (dialogInterface, i) -> this.onPassConfirmed(resultListener, dialogInterface, i))
                        .setNegativeButton(R.string.btn_no, (dialogInterface, i) -> this.onFailConfirmed(resultListener, dialogInterface, i))
                        .create();
        this.dialog.show();
    }

    /**
     * Used when a camera cannot be opened: reports Failed with the same manual payload, shows a
     * message naming the item and ends the test.
     */
    protected void onCaptureFailed() {
        final Result result = new Result(eResult.Failed);
        result.putPayload("Validation", "Manual", 0, null);
        this.currentItem.reportResult(result);
        final String message = this.getActivity().getString(R.string.msg_camera_s_failed, this.currentItem.getLabel());
        this.host.showMessage(message);
        this.host.onTestFinished();
    }

    protected Activity getActivity() {
        return this.host.getActivity();
    }

    protected Handler getHandler() {
        return this.host.getHandler();
    }

    protected void markCaptured() {
        this.pictureTaken = true;
        this.takingPicture = false;
    }

    /**
     * Called at the start of every run; the shutter reappears after a previous capture hid it.
     */
    protected void prepareCapture() {
        this.pictureTaken = false;
        this.takingPicture = false;
        this.captureRequested = this.host.isCaptureEnabled();
        if (this.shutterButton != null) {
            this.shutterButton.setVisibility(View.VISIBLE);
        }
    }

    protected void closeDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onStart() {
        // The subclass constructor sets active, so this proceeds only after an onStop; with an
        // item already chosen it requests the camera permission, and a grant restarts the page.
        if (this.active) {
            return;
        }
        this.active = true;
        if (this.currentItem != null) {
            this.host.requestPermissions(Collections.singletonList("android.permission.CAMERA"), this::onPermissionResult);
        }
    }

    @Override
    public void onRetry(final MainActivity.KeyPress keyPress) {
        // A retry key press starts a capture through the subclass, subject to its guards.
        takePicture();
    }

    @Override
    public void stop() {
        this.onStop();
        if (this.controlsView != null) {
            this.controlsView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dismissDialog(final boolean allow) {
        // Answers an open flash dialog by clicking Yes when allow is true or No otherwise, so the
        // matching result is reported; returns false when no dialog is open.
        if (this.dialog != null) {
            this.dialog.getButton(allow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            this.dialog = null;
            return true;
        }
        return false;
    }
}
