/*
 * Use case that starts sound playback through the sound repository.
 */
package app.recording2

import app.recording.SoundRepository

class PlaySoundUseCase(
    private val repository: SoundRepository
) {
    fun playSound() = repository.playSound()
}
