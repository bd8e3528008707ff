/*
 * Use case that finishes recording through the repository's stopRecording call.
 */
package app.recording2

import app.recording.RecordingRepository

class FinishRecordingUseCase(
    private val repository: RecordingRepository
) {
    fun finishRecording() = repository.stopRecording()
}
