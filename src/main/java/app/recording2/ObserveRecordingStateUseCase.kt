/*
 * Combines both repositories' state flows into one stream; merge collects them concurrently, so
 * emissions interleave in arrival order with no fixed precedence.
 */
package app.recording2

import app.recording.RecordingRepository
import app.recording.SoundRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge

class ObserveRecordingStateUseCase(
    private val soundRepository: SoundRepository,
    private val recordRepository: RecordingRepository
) {
    fun observeState(): Flow<RecordingState> =
        merge(soundRepository.stateFlow, recordRepository.stateFlow)
}
