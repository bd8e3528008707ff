/*
 * Opens a camera capture session for preview on one of three API paths and hands back the surfaces
 * and a preview request builder. createPreviewSession builds the request, makes either the image
 * reader or a TextureView surface its target, then dispatches by SDK level to
 * createSessionConfiguration (33+), createSessionWithOutputConfigurations (28+) or
 * createLegacySession. Each path turns the same image-only or preview choice into the session's
 * output list. The session itself arrives later through captureSessionCallback, while
 * PreviewSessionCallback is handed the surfaces and builder straight away.
 */
package app.camera

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.os.Build
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.annotation.RequiresApi
import java.util.concurrent.Executor

object Camera2Session {
    /**
     * Expects an opened CameraDevice and an ImageReader that already exists, since its surface is
     * used as an output on every path.
     */
    @JvmStatic
    fun createPreviewSession(
        context: Context,
        mCameraDevice: CameraDevice,
        mImageReader: ImageReader,
        view: TextureView?,
        mPreviewSize: Size,
        mCameraInfo: CameraInfo,
        previewSessionCallback: PreviewSessionCallback,
        captureSessionCallback: CameraCaptureSession.StateCallback
    ) {

        Log.d("Camera2Session", "createCameraPreviewSession")
        val imageSurface: Surface = mImageReader.surface
        val previewRequestBuilder =
            mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        // With isAutoFocus() true the request also fixes JPEG orientation to 0 and auto-exposure
        // to 15–30 fps, and targets only the image reader. Otherwise a null view gives a null
        // previewSurface and no target, and createPreviewSurface throws if view has no
        // SurfaceTexture yet.
        val previewSurface: Surface? = if (mCameraInfo.isAutoFocus()) {
            previewRequestBuilder.set(
                CaptureRequest.JPEG_ORIENTATION,
                0
            )
            previewRequestBuilder.set(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                Range(15, 30)
            )
            previewRequestBuilder.addTarget(imageSurface)
            null
        } else view?.let { createPreviewSurface(it, mPreviewSize) }
            ?.also { previewRequestBuilder.addTarget(it) }

        // isAutoFocus() is passed on as imageOnly and isFlashAvailable() as usePhysicalId in each
        // branch; only the 33+ branch also passes facing and the main executor for callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            createSessionConfiguration(
                mCameraDevice,
                mCameraInfo.getFacing(),
                mCameraInfo.getCameraId(),
                mCameraInfo.isAutoFocus(),
                mCameraInfo.isFlashAvailable(),
                imageSurface,
                previewSurface,
                context.mainExecutor,
                captureSessionCallback,
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            createSessionWithOutputConfigurations(
                mCameraDevice,
                mCameraInfo.getCameraId(),
                mCameraInfo.isAutoFocus(),
                mCameraInfo.isFlashAvailable(),
                imageSurface,
                previewSurface,
                captureSessionCallback
            )
        } else {
            createLegacySession(
                mCameraDevice,
                mCameraInfo.isAutoFocus(),
                imageSurface,
                previewSurface,
                captureSessionCallback,
            )
        }
        // Runs right after session creation is requested, before captureSessionCallback reports
        // configured or failed, so the receiver gets the surfaces and builder without a ready
        // session.
        previewSessionCallback.onSessionConfigured(imageSurface, previewSurface, previewRequestBuilder)
    }


    /**
     * Outputs are the image surface alone when imageOnly, preview then image when a preview
     * surface exists, and none otherwise; both outputs use the default stream use case.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    @JvmStatic
    fun createSessionConfiguration(
        mCameraDevice: CameraDevice,
        facing: Int,
        cameraId: Int,
        imageOnly: Boolean,
        usePhysicalId: Boolean,
        mImageSurface: Surface,
        previewSurface: Surface?,
        mainExecutor: Executor,
        captureSessionCallback: CameraCaptureSession.StateCallback
    ) {

        val imageConfiguration = OutputConfiguration(mImageSurface).apply {
            streamUseCase = CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT.toLong()
        }
        val outputConfigurations = if (imageOnly) {
            listOf(imageConfiguration)
        } else if (previewSurface != null) {
            listOf(
                OutputConfiguration(previewSurface).apply {
                    streamUseCase = CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT.toLong()
                    // The preview output is bound to cameraId as a physical camera only when
                    // usePhysicalId is set and the lens is not front-facing.
                    if (usePhysicalId && facing != CameraCharacteristics.LENS_FACING_FRONT) {
                        setPhysicalCameraId(cameraId.toString())
                    }
                },
                imageConfiguration
            )
        } else {
            emptyList()
        }

        // Session callbacks are delivered on mainExecutor.
        mCameraDevice.createCaptureSession(SessionConfiguration(
            /* sessionType = */ SessionConfiguration.SESSION_REGULAR,
            /* outputs = */ outputConfigurations,
            /* executor = */ mainExecutor,
            /* callback = */ captureSessionCallback
        ))
    }

    /**
     * Same output rules as the 33+ path but without stream use cases, and here the physical id is
     * applied whenever usePhysicalId is true, whatever the facing.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    @JvmStatic
    fun createSessionWithOutputConfigurations(
        mCameraDevice: CameraDevice,
        cameraId: Int,
        imageOnly: Boolean,
        usePhysicalId: Boolean,
        mImageSurface: Surface,
        previewSurface: Surface?,
        captureSessionCallback: CameraCaptureSession.StateCallback
    ) {
        val imageConfiguration = OutputConfiguration(mImageSurface)

        val outputConfigurations = if (imageOnly) {
            listOf(imageConfiguration)
        } else if (previewSurface != null) {
            listOf(
                OutputConfiguration(previewSurface).apply {
                    if (usePhysicalId) {
                        setPhysicalCameraId(cameraId.toString())
                    }
                },
                imageConfiguration
            )
        } else {
            emptyList()
        }

        // A null handler makes the callbacks run on the calling thread's looper.
        mCameraDevice.createCaptureSessionByOutputConfigurations(
            outputConfigurations,
            captureSessionCallback,
            null
        )
    }

    /**
     * Sizes the texture's buffers to mPreviewSize before wrapping it, so the camera writes frames
     * at that size into the view.
     */
    private fun createPreviewSurface(mTextureView: TextureView, mPreviewSize: Size): Surface {
        val texture = mTextureView.surfaceTexture
            ?: throw IllegalStateException("Required value was null.")
        texture.setDefaultBufferSize(mPreviewSize.width, mPreviewSize.height)
        return Surface(texture)
    }

    @JvmStatic
    fun createLegacySession(
        mCameraDevice: CameraDevice,
        imageOnly: Boolean,
        mImageSurface: Surface,
        previewSurface: Surface?,
        captureSessionCallback: CameraCaptureSession.StateCallback
    ) {
        // Same three cases as the other paths; the list is empty when not imageOnly and no preview
        // surface exists.
        val outputs = if (imageOnly) listOf(mImageSurface)
        else if (previewSurface != null) listOf(previewSurface, mImageSurface)
        else emptyList()

        mCameraDevice.createCaptureSession(
            outputs,
            captureSessionCallback,
            null
        )
    }

    /**
     * Receives the image reader surface, the preview surface (null in the image-only case or
     * without a view) and the request builder already targeting one of them.
     */
    interface PreviewSessionCallback {
        fun onSessionConfigured(imageSurface: Surface, previewSurface: Surface?, previewRequestBuilder: CaptureRequest.Builder)
    }
}
