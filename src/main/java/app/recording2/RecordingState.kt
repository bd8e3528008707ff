package app.recording2

/**
 * Sealed, so a when over it can cover every case without else; the objects carry no data.
 */
sealed class RecordingState {
    object IdleState : RecordingState()
    object StoppedState : RecordingState()

    data class Error(val errorMessage: Int) : RecordingState()
    data class Initial(val sound: Int) : RecordingState()

    data class InitialRecord(val time: String) : RecordingState()

    data class Recording(val time: String) : RecordingState()

    /**
     * Pairs a String duration with Float cursor and maximum values.
     */
    data class PlayingRecord(
        val duration: String,
        val currentPositionCursor: Float,
        val maxDuration: Float
    ) : RecordingState()

    data class Playing(
        val durationTime: Float,
        val maxDuration: Float
    ) : RecordingState()

    data class PlayedRecord(val maxDuration: Float) : RecordingState()

    /**
     * @param voicePath file path of the recorded voice.
     */
    data class StopRecording(val voicePath: String) : RecordingState()
}
