/*
 * Records microphone audio to one fixed file in the external cache directory and plays it back,
 * publishing progress as RecordingState values on a shared flow. startRecording configures a
 * MediaRecorder and starts a loop that emits the elapsed time each second until stopRecording
 * clears the flag. startPlayback swaps in a new MediaPlayer and polls its position every 10 ms
 * until playback ends. Every state is emitted from a coroutine launched on the main dispatcher.
 */
package app.recording

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import app.recording2.RecordingState
import com.obdadex.nsystest.R
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class RecordingDataSource(
    private val context: Context,
    private val scope: CoroutineScope
) {
    /**
     * No replay, so a collector only sees states emitted after it subscribes.
     */
    private val mutableState = MutableSharedFlow<RecordingState>(replay = 0)
    val state: SharedFlow<RecordingState> = mutableState.asSharedFlow()
    private var recorder: MediaRecorder? = null
    private var startTime: Long? = null
    private val recordingFile = File(context.externalCacheDir, "recording.3gp")
    private val filePath = recordingFile.absolutePath
    /**
     * Never null, and replaced by a fresh player on every startPlayback.
     */
    private var player: MediaPlayer = MediaPlayer()
    /**
     * Loop flags read by the coroutines started in startRecording and startPlayback; clearing one
     * ends its loop at the next check.
     */
    private val recordingFlag = AtomicBoolean(false)
    private val playingFlag = AtomicBoolean(false)

    /**
     * Integer division drops fractions: 125999 ms gives 125 s, so "02:05".
     */
    private fun formatTime(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        val minutes = (seconds / 60).toInt()
        val remainingSeconds = (seconds % 60).toInt()
        return String.format("%02d:%02d", minutes, remainingSeconds)
    }

    /**
     * Launching lets non-suspending callers publish, and the emit runs later on the main thread.
     */
    private fun emitState(state : RecordingState) {
        scope.launch(Dispatchers.Main) {
            mutableState.emit(state)
        }
    }

    private fun onPlaybackCompleted(playingJob: Job, player: MediaPlayer) {
        playingJob.cancel()
        playingFlag.set(false)
        // Reports the full duration from the field player, not from the listener's argument.
        emitState(RecordingState.PlayedRecordState(this.player.duration.toFloat()))
    }

    private fun currentElapsed() = formatTime(System.currentTimeMillis() - (startTime ?: 0))
    fun deleteRecording() {
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Setup runs before the old player is released, so if it throws, the previous player stays in
     * place.
     */
    fun startPlayback() {
        val player = MediaPlayer()
        player.setDataSource(filePath)
        player.prepare()
        player.start()
        this.player.release()
        this.player = player

        playingFlag.set(true)
        val playingJob = scope.launch(Dispatchers.Main) {
            // Ends by itself once isPlaying turns false, for example after stopPlayback.
            while(playingFlag.get() && this@RecordingDataSource.player.isPlaying) {

                val state = RecordingState.PlayingRecordState(
                    formatTime(this@RecordingDataSource.player.currentPosition.toLong()),
                    this@RecordingDataSource.player.currentPosition.toFloat(),
                    this@RecordingDataSource.player.duration.toFloat()
                )
                emitState(state)

                delay(10L)
            }
        }
        player.setOnCompletionListener { onPlaybackCompleted(playingJob, it) }
    }

    fun stopPlayback() {
        // Deletes the file, then returns the player to idle and reports "00:00".
        deleteRecording()
        player.stop()
        player.reset()
        emitState(RecordingState.InitialRecordState("00:00"))
    }

    fun startRecording() {
        startTime = System.currentTimeMillis()

        try {
            // Held at once, so a failed setup below can release it.
            val recorder = MediaRecorder()
            this.recorder = recorder
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(filePath)
                prepare()
                start()
            }

            // Set only after start() succeeds, so a failed setup starts no ticker.
            recordingFlag.set(true)

            scope.launch(Dispatchers.Main) {

                while (recordingFlag.get()) {
                    val state = RecordingState.Recording(currentElapsed())
                    emitState(state)
                    delay(1000)
                }
            }
        } catch (e: Exception) {
            // Any failure while setting up or starting is reported as the microphone permission
            // error; the recorder is released.
            recorder?.release()
            recorder = null
            val error = RecordingState.ErrorState(R.string.check_permit_mic)
            emitState(error)
            e.printStackTrace()
        }
    }

    fun stopRecording() {
        player.stop()
        player.reset()

        // Null if startRecording failed, in which case stop and release are skipped.
        recorder?.apply {
            stop()
            release()
        }
        recorder = null

        // region stop thread
        recordingFlag.set(false)

        startTime = null
        // endregion

        val stateWithFilePath = RecordingState.StopRecordingState(filePath)
        emitState(stateWithFilePath)
    }
}
