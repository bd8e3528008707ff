/*
 * Gives callers a reset action that returns whatever setInitialState in RecordingRepository
 * returns.
 */
package app.recording2

import app.recording.RecordingRepository

/**
 * Holds no state; each call is passed straight to the repository.
 */
class ResetRecordingUseCase(
    private val repository: RecordingRepository
) {
    fun resetRecording() = repository.setInitialState()
}
