/*
 * Closed set of states for recording and sound playback; IdleState and StoppedState carry no data,
 * while the others carry an Int code, time text or Float positions and, as data classes, compare
 * by value.
 */
package app.recording2

sealed class RecordingState {
    object IdleState : RecordingState()
    object StoppedState : RecordingState()

    data class ErrorState(val errorMessage: Int) : RecordingState()
    data class InitialState(val sound: Int) : RecordingState()

    data class InitialRecordState(val time: String) : RecordingState()

    data class Recording(val time: String) : RecordingState()

    data class PlayingRecordState(
        val duration: String,
        val currentPositionCursor: Float,
        val maxDuration: Float
    ) : RecordingState()

    data class PlayingState(
        val durationTime: Float,
        val maxDuration: Float
    ) : RecordingState()

    data class PlayedRecordState(val maxDuration: Float) : RecordingState()

    /**
     * @param voicePath file path of the recorded voice.
     */
    data class StopRecordingState(val voicePath: String) : RecordingState()
}
