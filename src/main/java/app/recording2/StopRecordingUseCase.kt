/*
 * Use case that stops the current recording through the repository.
 */
package app.recording2

import app.recording.RecordingRepository

class StopRecordingUseCase(
    private val repository: RecordingRepository
) {
    fun stopRecording() = repository.stopRecording()
}
