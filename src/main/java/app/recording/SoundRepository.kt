/*
 * Wraps a MediaPlayer for the bundled tones track and publishes its states on a shared flow. A
 * reset sends InitialState, playing sends PlayingState every 10 ms, a stop that releases a player
 * sends StoppedState, and completion sends IdleState. The player and the progress job are created
 * together in playSound and torn down together in release, all on Dispatchers.Main.
 */
package app.recording

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import app.recording2.RecordingState
import com.obdadex.nsystest.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * The reference track of the voice comparison: resetSound makes it ready, playSound plays it,
 * stopSound stops it; the states go out on stateFlow.
 */
class SoundRepository(private val context: Context) {
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * There is no replay, so late collectors miss earlier states. The 16-slot buffer lets tryEmit
     * succeed while collectors lag; once it is full, tryEmit returns false and that state is lost.
     */
    private val mutableState = MutableSharedFlow<RecordingState>(extraBufferCapacity = 16)
    val stateFlow: SharedFlow<RecordingState> = mutableState
    private var player: MediaPlayer? = null
    private var progressJob: Job? = null

    fun resetSound() {
        stopSound()
        mutableState.tryEmit(RecordingState.InitialState(R.raw.tones))
    }

    fun playSound() {
        // create returns null when the resource cannot be prepared, and then nothing plays or is
        // emitted.
        val player = MediaPlayer.create(context, Uri.parse("android.resource://${context.packageName}/${R.raw.tones}")) ?: return
        this.player = player
        player.setOnCompletionListener { onCompleted() }
        player.start()
        progressJob = scope.launch {
            // The loop ends on its own when playback stops, and release also cancels it.
            while (player.isPlaying) {
                mutableState.emit(RecordingState.PlayingState(player.currentPosition.toFloat(), player.duration.toFloat()))
                delay(10L)
            }
        }
    }

    fun stopSound() {
        // Emits only when a player existed, so stopping twice sends a single StoppedState.
        if (release()) mutableState.tryEmit(RecordingState.StoppedState)
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    private fun onCompleted() {
        release()
        mutableState.tryEmit(RecordingState.IdleState)
    }

    private fun release(): Boolean {
        val player = player ?: return false
        progressJob?.cancel()
        player.release()
        this.player = null
        return true
    }
}
