/*
 * A reset stops any playing track first and then emits the initial state.
 */
package app.recording2

import app.recording.SoundRepository

/**
 * Holds no state; each call is passed straight to the repository.
 */
class ResetSoundUseCase(
    private val repository: SoundRepository
) {
    fun resetSound() = repository.resetSound()
}
