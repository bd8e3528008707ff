/*
 * Checks whether a camera can be opened by opening it and closing it right away, blocking the
 * caller until the outcome is known. The public openCamera stores the manager and id in object
 * fields and starts the private openCamera. That creates a handler thread and launches a coroutine
 * that calls CameraManager.openCamera. The caller then waits on a CompletableFuture that the state
 * callbacks complete, and the background thread is stopped once it yields. The fields belong to a
 * singleton object, so all calls share them.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CameraOpenTask {

    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    private var cameraManager: CameraManager? = null;
    private var cameraId: String? = null

    @JvmStatic
    @Throws(InterruptedException::class)
    fun openCamera(context: Context, cameraManager: CameraManager, cameraId: String): Boolean {
        this.cameraManager = cameraManager
        this.cameraId = cameraId
        val openCloseLock = Semaphore(/* permits= */ 1)

        val resultFuture = CompletableFuture<Boolean>();

        if (!openCloseLock.tryAcquire(1500, TimeUnit.MILLISECONDS)) {
            return false
        }

        // Opened completes the future with false; error or disconnect completes it with true, so a
        // true result means the camera was not usable.
        openCamera(context, object : CameraCallback {
            override fun onOpened() {
                openCloseLock.release()
                resultFuture.complete(false)
            }

            override fun onError(errorMessage: String?) {
                openCloseLock.release()
                resultFuture.complete(true)
            }

            override fun onClosed() {
                openCloseLock.release()
                resultFuture.complete(true)
            }
        })

        //the result will be complete when one of the callbacks is called
        val result = resultFuture.join()

        // The thread is stopped only after join, since the state callbacks run on its handler.
        stopBackgroundThread()
        return result
    }


    private fun openCamera(context: Context, callback: CameraCallback) {
        backgroundThread = HandlerThread("CameraAvailable").also { it.start() }
        backgroundHandler = Handler(backgroundThread!!.looper)
        // openCamera is called on Dispatchers.Default, while its callbacks arrive on
        // backgroundHandler's thread.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                cameraManager!!.openCamera(
                    cameraId!!, object : CameraDevice.StateCallback() {
                        override fun onOpened(camera: CameraDevice) {
                            callback.onOpened()
                            // Each callback reports first and then closes the device, so this
                            // check does not leave the camera open.
                            camera.close()
                        }


                        override fun onDisconnected(camera: CameraDevice) {
                            callback.onClosed()
                            camera.close()
                        }

                        override fun onError(camera: CameraDevice, error: Int) {
                            callback.onError("Camera error occurred with code: $error")
                            camera.close()
                        }
                    }, backgroundHandler)


            } catch (e: CameraAccessException) {
                // Exceptions thrown synchronously by openCamera go to onError with a prefix naming
                // the type, which also completes the future.
                callback.onError("CameraAccessException: ${CameraErrorMessages.messageOf(e)}")
            } catch (e: SecurityException) {
                callback.onError("CameraSecurityException: ${e.message}")
            } catch (e: RuntimeException) {
                callback.onError("CameraRuntimeException: ${e.message}")
            } catch (e: InterruptedException) {
                callback.onError("CameraInterruptedException: ${e.message}")
            }
        }
    }

    private fun stopBackgroundThread() {
        Log.d("CameraOpenTask", "stopBackgroundThread")
        val thread = backgroundThread ?: return
        thread.quitSafely()
        // If join is interrupted, the fields keep pointing at the quitting thread.
        try {
            thread.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

}
