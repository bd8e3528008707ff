/*
 * Lists the camera ids that CameraManager can describe, optionally only those with a given lens
 * facing. CameraUtils checks pick the candidate list: a fixed legacy set, a numeric range, or the
 * manager's own list. Ids whose characteristics lookup throws are dropped. The rest are looked up
 * again to test LENS_FACING and are wrapped in CameraIdInfo.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Log
import app.device2.CameraUtils

/**
 * Probes ids "0" through "90": the range 0..90 is closed, so this gives 91 strings.
 */
fun getNumericCameraIds(): Array<String> {
    val cameraIds = mutableListOf<String>()
    for (i in 0..90) {
        cameraIds.add(i.toString())
    }
    return cameraIds.toTypedArray()
}

fun getCameraInfos(cameraManager: CameraManager, lensFacing: Int?): Array<CameraIdInfo> {
    val lookup = when {
        CameraUtils.isLegacyDevice() -> getLegacyCameraIds()
        CameraUtils.isNumericDevice() -> getNumericCameraIds()
        else -> cameraManager.cameraIdList
    }

    // Any exception while reading characteristics counts as an absent camera, so the probed ranges
    // can include ids that do not exist.
    val fanfilter = lookup.filter { cameraId ->
        try {
            val camera = cameraManager.getCameraCharacteristics(cameraId)
            camera != null;
        } catch (e: SecurityException) {
            Log.e("Camera", "Camera is locked due to permissions: ${e.message}");
            false;
        } catch (e: CameraAccessException) {
            Log.e("Camera", "Camera access exception: ${CameraErrorMessages.messageOf(e)}");
            false

        } catch (e: IllegalArgumentException) {
            false;
        } catch (e: Exception) {
            e.fillInStackTrace();
            false;
        }
    }

    return fanfilter
        .map {
            Pair(
                cameraManager.getCameraCharacteristics(it),
                it
            )
        }
        .filter { (characteristics, _) ->
            lensFacing == null || characteristics
                .get(CameraCharacteristics.LENS_FACING) == lensFacing
        }
        .map { (_, cameraId) ->
            CameraIdInfo(
                cameraId = cameraId,
            )
        }.toTypedArray()
}

/**
 * Yields 17 ids: "8" first, then "0" to "4" and "20" to "30".
 */
fun getLegacyCameraIds(): Array<String> {
    val cameraIds = mutableListOf<String>()
    cameraIds.add("8")
    for (i in 0..4) {
        cameraIds.add(i.toString())
    }
    for (i in 20..30) {
        cameraIds.add(i.toString())
    }
    return cameraIds.toTypedArray()
}
