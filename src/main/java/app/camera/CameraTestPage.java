/*
 * Runs a manual camera test on the legacy android.hardware.Camera API: it builds one test item per
 * device camera, then previews, captures and reports for the chosen item. collectCameras numbers
 * items per facing, and startCamera opens and configures a camera. When the host asks for
 * automatic capture, a one-shot preview frame triggers takePicture. Preview runs only while the
 * surface exists, which previewActive tracks through the SurfaceHolder callbacks, and the JPEG
 * delivered to onPictureTaken goes to the base class, which releases the camera and shows the
 * retake, pass and fail controls.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.device2.CameraUtils;

import com.obdadex.nsystest.R;

import pages.TestHost;
import testitems.CameraTestItem;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.AppLog;

/**
 * Deprecation warnings are suppressed because the page uses the legacy android.hardware.Camera API
 * throughout.
 */
@SuppressWarnings("deprecation")
public class CameraTestPage extends TestPage implements SurfaceHolder.Callback, Camera.PictureCallback {
    private volatile boolean previewActive;
    /**
     * Non-null only between a successful Camera.open in startCamera and releaseCamera; startCamera
     * sets currentItem before opening, so a non-null camera implies currentItem is set.
     */
    private Camera camera;
    private final SurfaceView previewView;
    private final SurfaceHolder surfaceHolder;
    /**
     * Kept in a field so the same callback object is registered on every run.
     */
    private final Camera.PreviewCallback previewCallback = this::onPreviewFrame;

    /**
     * The page marks itself active here, so the base onStart returns at once until onStop has
     * cleared the flag.
     */
    public CameraTestPage(final View rootView, final TestHost host) {
        super(rootView, host);
        this.previewView = rootView.findViewById(R.id.preview);
        this.previewView.setOnClickListener(this::onPreviewClick);
        this.surfaceHolder = this.previewView.getHolder();
        this.surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.active = true;
        this.previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one item and returns the running count for its facing, which the caller must store
     * back. When oneFacing is true the name and label stay unnumbered and the count comes back
     * unchanged; otherwise the count is raised first, so numbering starts at 1, e.g. a second back
     * camera gets count 2, name BackCamera2 and the back label plus " 2".
     */
    private static int addCamera(final List<CameraTestItem> result,
                                 final CameraTestItem.CameraTestListener listener,
                                 final boolean oneFacing,
                                 int cameraIndex,
                                 final CameraInfo cameraInfo,
                                 final String nameFragment,
                                 final int textResourceId,
                                 final Context context) {
        final CameraTestItem item;
        if (oneFacing) {
            item = createCameraItem(listener, cameraInfo, nameFragment, context.getString(textResourceId));
        } else {
            cameraIndex++;
            item = createCameraItem(listener, cameraInfo, nameFragment + cameraIndex, context.getString(textResourceId) + " " + cameraIndex);
        }
        result.add(item);
        return cameraIndex;
    }

    /**
     * Paints the preview surface fully transparent; it is skipped without a holder or live
     * surface, and when lockCanvas returns null nothing is drawn or posted.
     */
    private void clearOverlay() {
        if (surfaceHolder == null) return;
        if (!previewActive) return;
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Sets the preview rotation from sensor orientation and display rotation. Front cameras add
     * the angles and then negate modulo 360 to offset mirroring, e.g. sensor 270 with display 90
     * gives (270+90)%360 = 0, then 0; back cameras subtract, e.g. sensor 90 with display 90 gives
     * (90-90+360)%360 = 0. Without an activity the rotation is left unchanged.
     */
    private void setCameraOrientation(final int cameraId, final Camera camera) {
        final Activity activity = this.host.getActivity();
        if (activity == null) return;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // ROTATION_0 and any unlisted value keep degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Runs for the one-shot callback set in startCamera; the flag is cleared here and the capture
     * is posted to the handler instead of running inside the preview callback.
     */
    private void onPreviewFrame(final byte[] data, final Camera camera) {
        if (!captureRequested) {
            return;
        }
        captureRequested = false;
        this.getHandler().post(this::takePicture);
    }

    private static CameraTestItem createCameraItem(
                        final CameraTestItem.CameraTestListener listener,
                        final CameraInfo cameraInfo,
                        final String itemName,
                        final String labelText) {
        return new CameraTestItem(listener, itemName, cameraInfo, labelText, CameraTestPage.class);
    }

    /**
     * Appends items in camera id order. A first pass counts cameras per facing so the second pass
     * knows whether a facing has exactly one camera (unnumbered) or several (numbered from 1).
     * Cameras of any other facing get "Camera#" plus their id and a label formatted with a
     * separate counter starting at 0. With no cameras nothing is added.
     */
    public static void collectCameras(final List<CameraTestItem> result,
                                      final CameraTestItem.CameraTestListener listener,
                                      final Context context) {
        final int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            return;
        }
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // LinkedHashMap keeps insertion order, and each new CameraInfo is its own key, so no
        // camera is merged or reordered.
        final LinkedHashMap<CameraInfo, Integer> cameras = new LinkedHashMap<>();
        int frontFacingCameras = 0;
        int backFacingCameras = 0;

        // cameraInfo is reused for every id, so facing is copied out before the next call
        // overwrites it.
        for (int cameraId = 0; numberOfCameras != cameraId; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            int facing = cameraInfo.facing;
            switch (facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    frontFacingCameras++;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    backFacingCameras++;
                    break;
            }
            CameraInfo cInf = new CameraInfo();
            cInf.setCameraId(cameraId);
            cInf.setFacing(facing);
            cameras.put(cInf, facing);
        }
        int frontCameras = 0;
        int backCameras = 0;
        int anyCameras = 0;
        for (final Map.Entry<CameraInfo, Integer> entry : cameras.entrySet()) {
            final CameraInfo cInf = entry.getKey();
            final Integer facing = entry.getValue();
            switch (facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    frontCameras = addCamera(result, listener, 1 == frontFacingCameras, frontCameras,
                            cInf, "FrontCamera", R.string.test_camera_front, context);
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    backCameras = addCamera(result, listener, 1 == backFacingCameras, backCameras,
                            cInf, "BackCamera", R.string.test_camera_back, context);
                    break;
                default:
                    // anyCameras is read before it is raised, so the first such camera is labelled
                    // with 0.
                    result.add(createCameraItem(listener, cInf, "Camera#" + cInf.getCameraId(), context.getString(R.string.test_camera_d, anyCameras)));
                    anyCameras++;
                    break;
            }
        }
    }

    @Override
    protected void takePicture() {
        this.captureRequested = false;
        // captureRequested is cleared before this check in every case, so a pending automatic
        // capture is dropped, not retried, when the page is stopped, the surface is gone, no
        // camera is open or a capture is already running.
        if (!this.active || !this.previewActive || this.camera == null || this.takingPicture) {
            return;
        }
        // Cleared again by markCaptured when the JPEG arrives, which permits the next capture.
        this.takingPicture = true;
        // Only the JPEG callback is given, so onPictureTaken receives compressed data.
        this.camera.takePicture(null, null, this);
    }

    private void onPreviewClick(final View view) {
        takePicture();
    }

    @Override
    public void onStop() {
        // The active flag makes a second call a no-op: the camera is released, the surface cleared
        // and any dialog dismissed once per activation.
        if (this.active) {
            this.active = false;
            releaseCamera();
            clearOverlay();
            closeDialog();
        }
    }

    @Override
    public void stop() {
        // The base stop runs onStop and hides the controls; removing this page as holder callback
        // keeps later surface events away from it.
        super.stop();
        this.previewView.setVisibility(View.GONE);
        this.surfaceHolder.removeCallback(this);
    }

    @Override
    public void startCamera(final CameraTestItem cameraTestItem) {
        // Releasing first leaves at most one open camera, the one held in the camera field.
        releaseCamera();
        this.currentItem = cameraTestItem;
        // Resets the capture flags and reads from the host whether this run captures
        // automatically, which the one-shot callback below depends on.
        this.prepareCapture();
        final CameraInfo cameraInfo = cameraTestItem.getCameraInfo();
        try {
            this.camera = Camera.open(cameraInfo.getCameraId());
            final Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            boolean flashPresent = false;
            final List<String> flashModes = parameters.getSupportedFlashModes();
            // Flash preference is ON before TORCH; for a front-facing camera the list is reversed
            // so TORCH is tried first. The fixed-size list from Arrays.asList can still be
            // reordered in place by Collections.reverse.
            final List<String> desiredModes = Arrays.asList(Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH);
            if (CameraUtils.isFrontFacing(cameraInfo.getCameraId())) {
                Collections.reverse(desiredModes);
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // getSupportedFlashModes returns null when flash is not supported; then no mode is set
            // and the host is not told of flash support.
            if (null != flashModes) {
                for (final String flashMode : desiredModes) {
                    if (!flashModes.contains(flashMode)) {
                        continue;
                    }
                    parameters.setFlashMode(flashMode);
                    flashPresent = true;
                    break;
                }
            }
            if (flashPresent) {
                this.host.onFlashSupported(cameraTestItem);
            }
            this.setCameraOrientation(cameraInfo.getCameraId(), this.camera);
            // The first supported size is taken as listed, without ranking by size or aspect.
            final Camera.Size previewSize = parameters.getSupportedPreviewSizes().get(0);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            this.camera.setParameters(parameters);
            // If the surface does not exist yet, preview is started later by the surface
            // callbacks.
            if (this.previewActive) {
                this.camera.setPreviewDisplay(surfaceHolder);
                this.camera.startPreview();
            }
            String message = this.getActivity().getString(R.string.msg_camera_s_hint, cameraTestItem.getLabel());
            this.host.showMessage(message);
            // With automatic capture, the first preview frame calls onPreviewFrame, which posts
            // takePicture.
            if (this.captureRequested) {
                this.camera.setOneShotPreviewCallback(this.previewCallback);
            }
        } catch (Exception e) {
            // Any failure while opening or configuring is reported through the handler as a failed
            // capture for the current item.
            AppLog.error("CameraTest", "Failed to open camera: " + e.getMessage());
            this.getHandler().post(this::onCaptureFailed);
        }
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        // markCaptured clears takingPicture and records that a picture exists, which later decides
        // whether the flash question is asked.
        this.markCaptured();
        this.onPictureData(data);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // A null camera means no item is open; the surface check avoids attaching a holder that
        // has no surface.
        if (this.camera == null || this.surfaceHolder.getSurface() == null) {
            return;
        }
        try {
            // Preview is stopped before display and rotation change; an exception here is ignored
            // so the restart below still runs.
            this.camera.stopPreview();
        } catch (Exception ignored) {
            // ignored
        }
        try {
            // Orientation is recomputed because a surface change can follow a display rotation.
            this.setCameraOrientation(this.currentItem.getCameraInfo().getCameraId(), this.camera);
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("CameraTest", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        this.previewActive = true;
        if (null != this.camera) {
            // Restarts preview for a camera opened while the surface was missing; surfaceChanged,
            // which the platform calls after creation, then attaches the holder.
            this.camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (this.camera != null) {
            this.camera.stopPreview();
        }
        // Cleared after stopping, so later takePicture and clearOverlay calls skip the vanished
        // surface.
        this.previewActive = false;
    }

    @Override
    protected void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                // An IOException from detaching the holder is printed and does not prevent
                // release.
                this.camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.camera.release();
            // Null marks the camera as released for every guard that checks it.
            this.camera = null;
        }
    }
}
