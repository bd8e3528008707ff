package app.recording2

import app.recording.SoundRepository

/**
 * Holds no state; returns whatever the repository reports on each call.
 */
class SoundEnabledUseCase(
    private val repository: SoundRepository
) {
    fun isEnabled(): Boolean = repository.isEnabled()
}
