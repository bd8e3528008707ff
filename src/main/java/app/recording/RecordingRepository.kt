/*
 * Forwards recording, playback and delete calls to a RecordingDataSource built with the caller's
 * scope, and exposes its state flow. Only setInitialState goes through its own main-dispatcher
 * scope, so stopPlayback runs later rather than on the calling thread.
 */
package app.recording

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecordingRepository(
    context: Context,
    scope: CoroutineScope
) {
    private val repositoryScope = CoroutineScope(Dispatchers.Main)
    private val dataSource = RecordingDataSource(context, scope)
    val stateFlow = dataSource.state

    fun startRecording() {
        dataSource.startRecording()
    }
    fun stopRecording() {
        dataSource.stopRecording()
    }

    fun setInitialState() {
        repositoryScope.launch {
            dataSource.stopPlayback()
        }
    }

    fun startPlayback() {
        dataSource.startPlayback()
    }

    fun clearRecording() {
        dataSource.deleteRecording()
    }
}
