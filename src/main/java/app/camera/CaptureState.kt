package app.camera

/**
 * Camera2 API use a complicated state machine with capture session handling
 * here we have a simple state machine to manage it.
 */
enum class CaptureState {
    PREVIEW,
    WAITING_LOCK,
    WAITING_PRECAPTURE,
    WAITING_NON_PRECAPTURE,
    PICTURE_TAKEN,
    CAPTURING_NO_AF,
}
