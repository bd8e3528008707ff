/*
 * Builds and sends camera2 capture requests that start or cancel an auto-focus lock, and sets
 * flash and auto-exposure modes when a CameraInfo reports locked. lockFocus and unlockFocus each
 * send a one-shot capture through the caller's session. Each returns the CaptureState that
 * follows, or null when the builder, device or session is missing. Both write into the caller's
 * preview builder, so trigger and flash settings stay on it between calls.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.util.Log

object Camera2Control {
    @JvmStatic
    @Throws(CameraAccessException::class)
    fun lockFocus(
        cameraDevice: CameraDevice?,
        previewRequestBuilder: CaptureRequest.Builder?,
        mHasAF: Boolean,
        captureSession: CameraCaptureSession?,
        captureCallback: CameraCaptureSession.CaptureCallback,
        backgroundHandler: Handler?,
    ): CaptureState? {
        Log.d("Camera2Control", "lockFocus");
        if (previewRequestBuilder == null || cameraDevice == null || captureSession == null) return null;
        val target: CaptureState
        // With AF, a START trigger gives WAITING_LOCK; without AF, the trigger is IDLE and the
        // state goes straight to CAPTURING_NO_AF.
        if (mHasAF) {
            previewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START
            )
            target = CaptureState.WAITING_LOCK
        } else {
            previewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_IDLE
            )
            target = CaptureState.CAPTURING_NO_AF
        }
        // Send the request carrying the AF trigger.
        captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler)

        return target;
    }

    /**
     * Apply the torch flash mode when [mCameraInfo] reports the locked state.
     *
     * @param builder [CaptureRequest] builder to update
     */
    @JvmStatic
    fun applyFlashMode(builder: CaptureRequest.Builder, mCameraInfo: CameraInfo) {
        // When not locked, neither key is written, so any earlier values on the builder stay.
        if (mCameraInfo.isLocked()) {
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            builder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_ON
            )
        }
    }

    /**
     * Selects auto-flash exposure only when locked; an unlocked CameraInfo leaves the builder
     * unchanged.
     */
    @JvmStatic
    fun applyAeMode(builder: CaptureRequest.Builder, mCameraInfo: CameraInfo) {
        if (mCameraInfo.isLocked()) {
            builder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH
            )
        }
    }

    /**
     * Unlock the focus.
     */
    @JvmStatic
    @Throws(CameraAccessException::class)
    fun unlockFocus(
        cameraDevice: CameraDevice?,
        previewRequestBuilder: CaptureRequest.Builder?,
        previewRequest: CaptureRequest,
        mCameraInfo: CameraInfo,
        captureSession: CameraCaptureSession?,
        captureCallback: CameraCaptureSession.CaptureCallback,
        backgroundHandler: Handler?
    ): CaptureState? {
        Log.d("Camera2Control", "unlockFocus");
        if (cameraDevice == null || previewRequestBuilder == null || captureSession == null) {
            return null;
        }
        // Reset the auto-focus trigger
        previewRequestBuilder.set(
            CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
        )
        applyFlashMode(previewRequestBuilder, mCameraInfo)
        // The CANCEL trigger goes out once, on this capture. A built CaptureRequest does not
        // change when its builder does, so the repeating previewRequest below carries no trigger.
        captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler)
        // After this, the camera will go back to the normal state of preview.
        val target: CaptureState = CaptureState.PREVIEW
        captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler)
        return target;
    }
}
