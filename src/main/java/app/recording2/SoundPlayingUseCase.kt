/*
 * Reports false when no player exists, as after a stop, a completion or a reset.
 */
package app.recording2

import app.recording.SoundRepository

/**
 * Holds no state; returns whatever the repository reports on each call.
 */
class SoundPlayingUseCase(
    private val repository: SoundRepository
) {
    fun isPlaying(): Boolean = repository.isPlaying()
}
