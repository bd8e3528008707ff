/*
 * Use case that starts a recording through the recording repository.
 */
package app.recording2

import app.recording.RecordingRepository

class StartRecordingUseCase(
    private val repository: RecordingRepository
) {
    fun startRecording() = repository.startRecording()
}
