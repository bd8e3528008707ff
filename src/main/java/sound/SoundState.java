/*
 * Five button states; IS_INITIAL_RECORD is the starting state of a recording button.
 */
package sound;

/**
 * What a sound control button shows: play, stop or record.
 */
public enum SoundState {
    IS_INITIAL,
    IS_INITIAL_RECORD,
    IS_PLAYING,
    IS_RECORDING,
    IS_STOPPED
}
