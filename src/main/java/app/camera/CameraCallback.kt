/*
 * Lifecycle notifications for a camera: opened, closed, or an error with an optional message.
 */
package app.camera

interface CameraCallback {
    fun onOpened()
    fun onError(message: String?)
    fun onClosed()
}
