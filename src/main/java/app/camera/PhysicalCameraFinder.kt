package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Log

/**
 * Finds logical multi-camera devices and lists every pair of the physical cameras behind each of them.
 *
 * Terminology:
 * - Logical device: The single camera API that is exposed to the system
 * - Physical device: The hardware from which the logical device streams that we can activate and use, but not individually present to the system
 */
object PhysicalCameraFinder {

    @JvmStatic
    fun getPhysicalCameraPairs(
        manager: CameraManager,
        facing: Int?
    ): Array<CameraIdEntry> {
        val physicalCameras = mutableListOf<CameraIdEntry>()

        // Cameras whose characteristics cannot be read are dropped, so one failing id does not
        // abort the search.
        val ids = manager.cameraIdList.filter {
            val characteristics = try {
                manager.getCameraCharacteristics(it)
            } catch (e: SecurityException) {
                Log.e("Camera", "Camera is locked due to permissions: ${e.message}")
                null
            } catch (e: CameraAccessException) {
                Log.e("Camera", "Camera access exception: ${CameraErrorMessages.messageOf(e)}")
                null
            } catch (e: IllegalArgumentException) {
                null
            } catch (e: Exception) {
                e.fillInStackTrace()
                null
            }
            characteristics != null
        }.map { id -> manager.getCameraCharacteristics(id) to id }

        val physicalCameraIdsMap = ids.filter { (characteristics, _) ->
            facing == null || characteristics[CameraCharacteristics.LENS_FACING] == facing
        }.filter { (characteristics, _) ->
            // Retrieve the reported capabilities of this camera device
            val cameraCapabilities = characteristics[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]
            // Keep only logical cameras backed by multiple physical cameras
            cameraCapabilities?.contains(
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA
            ) ?: false
        }

        // Each unordered pair appears once, with no self-pairs. Three physical ids give (0,1),
        // (0,2) and (1,2), so n ids give n*(n-1)/2 entries. A logical camera with fewer than two
        // ids adds none.
        physicalCameraIdsMap.forEach { (characteristics, id) ->
            val ids = characteristics.physicalCameraIds.toTypedArray()
            // make an entry for every pair of physical camera ids
            for (i in ids.indices) {
                for (j in i + 1 until ids.size) {
                    physicalCameras.add(CameraIdEntry(id, ids[i], ids[j]))
                }
            }
        }

        // The result is empty when no logical multi-camera matches.
        return physicalCameras.toTypedArray()
    }
}
