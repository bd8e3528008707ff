/*
 * Picks camera output sizes and reads capabilities from CameraCharacteristics.
 * chooseBestPreviewSize turns preview and display dimensions into sensor orientation, caps them at
 * 1920x1080 and passes them to chooseOptimalSize, which ranks aspect-matching sizes by area with
 * SizeAreaComparator; pickCaptureSize ranks with the same comparator. getSupportedSizes supplies
 * candidate arrays, and isLegacyDevice combines a hardware level check with the minimum focus
 * distance.
 */
package app.camera

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.Surface
import logging.AppLog
import java.util.Collections
import java.util.Comparator

internal object CameraUtils {
    /**
     * Example: view 1000x700, max 1920x1080, aspect 16:9, choices 1920x1080, 1280x720, 960x540 →
     * 1920x1080 and 1280x720 are big enough, 960x540 is not, and the smaller area 1280x720 is
     * returned.
     */
    @JvmStatic
    fun chooseOptimalSize(
        choices: Array<Size>,
        textureViewWidth: Int,
        textureViewHeight: Int,
        maxWidth: Int,
        maxHeight: Int,
        aspectRatio: Size
    ): Size {
        // Keep only the resolutions that fit into the maximum size
        val fittingChoices = choices.filter { it.width <= maxWidth && it.height <= maxHeight }
        // Collect the supported resolutions that are at least as big as the preview Surface
        val bigEnough = ArrayList<Size>()
        // Collect the supported resolutions that are smaller than the preview Surface
        val notBigEnough = ArrayList<Size>()
        val w = aspectRatio.width
        val h = aspectRatio.height
        for (option in fittingChoices) {
            // Integer division truncates, so near matches pass too: 1366x768 against 16:9 gives
            // 1366*9/16 = 768 and counts as a match. aspectRatio.width must not be 0.
            if (option.height == option.width * h / w) {
                if (option.width >= textureViewWidth &&
                    option.height >= textureViewHeight
                ) {
                    bigEnough.add(option)
                } else {
                    notBigEnough.add(option)
                }
            }
        }
        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        return when {
            // Smallest big-enough size keeps the buffer close to the view; otherwise the largest
            // smaller one loses the least detail.
            bigEnough.size > 0 -> {
                Collections.min(bigEnough, SizeAreaComparator())
            }
            notBigEnough.size > 0 -> {
                Collections.max(notBigEnough, SizeAreaComparator())
            }
            else -> {
                AppLog.error("CameraUtils", "Couldn't find any suitable preview size")
                // Last resort when no size has the aspect: the first fitting size, else the first
                // choice overall; an empty choices array makes this throw.
                if (fittingChoices.isEmpty()) choices[0] else fittingChoices[0]
            }
        }
    }

    /**
     * Orders sizes by pixel area, returning -1, 0 or 1.
     */
    class SizeAreaComparator : Comparator<Size> {
        override fun compare(lhs: Size, rhs: Size): Int {
            // We cast here to ensure the multiplications won't overflow
            return java.lang.Long.signum(
                lhs.width.toLong() * lhs.height -
                    rhs.width.toLong() * rhs.height
            )
        }
    }

    /**
     * Throws when the characteristics have no stream configuration map, or when neither standard
     * nor (API 23+) high-resolution sizes exist for imageFormat.
     */
    @JvmStatic
    fun getSupportedSizes(characteristics: CameraCharacteristics, imageFormat: Int): Array<Size> {
        val streamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: throw Exception("streamConfigurationMap not supported")
        var supportedSizes = streamConfigurationMap.getOutputSizes(imageFormat)
        if (supportedSizes.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            supportedSizes = streamConfigurationMap.getHighResolutionOutputSizes(imageFormat)
        }
        if (supportedSizes.isEmpty()) {
            throw Exception("No output sized found")
        }
        return supportedSizes
    }

    /**
     * Returns 0 when the key is absent or reading it throws; in Camera2 a value of 0 marks a
     * fixed-focus lens.
     */
    private fun getMinimumFocusDistance(characteristics: CameraCharacteristics): Float {
        return try {
            characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
        } catch (e: Exception) {
            Log.e("CameraUtils", "isHardwareLevelSupported Error", e)
            0f
        }
    }

    /**
     * Dimensions are swapped when display rotation and sensor orientation differ by 90 degrees.
     * Example: ROTATION_0, sensor 90, preview and display 1080x2340 → target 2340x1080, max
     * 2340x1080 clamped to 1920x1080; no size can be big enough, so the largest matching size
     * under the cap is chosen, with outputResolution as the aspect.
     */
    @JvmStatic
    fun chooseBestPreviewSize(
        displayRotation: Int,
        displayResolution: Point,
        sensorOrientation: Int,
        previewResolution: Size,
        outputResolution: Size,
        availableResolutions: Array<Size>
    ): Size {
        var swappedDimensions = false
        when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true
                }
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true
                }
            }
            else -> {
                // Any other rotation value is only logged and leaves the dimensions unswapped.
                AppLog.error("CameraUtils", "Display rotation is invalid: $displayRotation")
            }
        }
        var rotatedPreviewWidth = previewResolution.width
        var rotatedPreviewHeight = previewResolution.height
        var maxPreviewWidth = displayResolution.x
        var maxPreviewHeight = displayResolution.y

        if (swappedDimensions) {
            rotatedPreviewWidth = previewResolution.height
            rotatedPreviewHeight = previewResolution.width
            maxPreviewWidth = displayResolution.y
            maxPreviewHeight = displayResolution.x

        }

        // Limit the preview size to at most 1920x1080

        if (maxPreviewWidth > 1920) {
            maxPreviewWidth = 1920
        }

        if (maxPreviewHeight > 1080) {
            maxPreviewHeight = 1080
        }

        return chooseOptimalSize(
            availableResolutions,
            rotatedPreviewWidth,
            rotatedPreviewHeight,
            maxPreviewWidth,
            maxPreviewHeight,
            outputResolution
        )
    }

    /**
     * True only when the LEGACY level check passes and a minimum focus distance above 0 is
     * reported; a missing key or read failure counts as 0.
     */
    @JvmStatic
    fun isLegacyDevice(
        characteristics: CameraCharacteristics
    ): Boolean {
        val minimumFocusDistance = getMinimumFocusDistance(characteristics)
        val isLegacyLevel: Boolean = isHardwareLevelSupported(
            characteristics,
            CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        )

        AppLog.error("CameraUtils", "INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY: $isLegacyLevel")
        AppLog.error("CameraUtils", "Minimum focus distance: $minimumFocusDistance")
        return isLegacyLevel && minimumFocusDistance > 0
    }

    /**
     * isAutoFocus() true picks the smallest area, otherwise the largest; an empty outputSizes
     * makes Collections.min or max throw NoSuchElementException.
     */
    @JvmStatic
    fun pickCaptureSize(mCameraInfo: CameraInfo, outputSizes: Array<Size>): Size =
        if (mCameraInfo.isAutoFocus()) {
            // Smallest available size
            outputSizes.asList().let { sizes -> Collections.min(sizes, SizeAreaComparator()) }
        } else
            // Largest available size
            outputSizes.asList().let { sizes -> Collections.max(sizes, SizeAreaComparator()) }

    /**
     * Retrieve the device's sensor orientation.
     *
     *
     * @return orientation of the camera sensor
     */
    @JvmStatic
    fun getSensorOrientation(characteristics: CameraCharacteristics): Int {
        // A device that reports no orientation is treated as 0 degrees.
        val sensorOrientation = characteristics[CameraCharacteristics.SENSOR_ORIENTATION]
        return sensorOrientation ?: 0
    }

    /**
     * Determines if the device has a camera supporting the given camera hardware level..
     *
     * @param requiredLevel hardware level required
     * @return true if the required level is met or exceeded, false otherwise
     */
    fun isHardwareLevelSupported(characteristics: CameraCharacteristics, requiredLevel: Int): Boolean {
        // Hardware levels ordered from the lowest to the highest
        val supports: IntArray
        val actual: Int
        // EXTERNAL only exists from API 28, so the older list leaves it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            supports = intArrayOf(
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3
            )
            // The !! throws if the device reports no hardware level.
            actual = characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]!!
        } else {
            supports = intArrayOf(
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
            )
            actual = characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]!!
        }
        if (requiredLevel == actual) {
            return true
        }
        // Walks levels from lowest up: meeting requiredLevel first means actual is at least that
        // level, meeting actual first means it is lower. Example on API 28+: required LIMITED,
        // actual FULL → LEGACY, EXTERNAL, then LIMITED matches, true; required FULL, actual
        // LIMITED → stops at LIMITED, false.
        for (value in supports) {
            if (value == requiredLevel) {
                return true
            }
            if (value == actual) {
                return false
            }
        }
        // Reached only when neither requiredLevel nor actual appears in the list.
        return false
    }
}
