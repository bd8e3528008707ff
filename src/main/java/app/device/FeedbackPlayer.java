/*
 * Plays a short, quiet sound from a raw resource and, when its flag allows, a 200 ms vibration.
 * The constructor keeps only the application context. playFeedback checks both flags under the
 * instance lock and calls playBeep, which builds, loads and starts a new MediaPlayer on each call.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

/**
 * Manages beeps and vibrations
 */
public final class FeedbackPlayer {

  private static final String LOG_TAG = "b";

  private final Context context;
  private boolean beepEnabled = true;
  private boolean vibrateEnabled = false;

  public FeedbackPlayer(Activity activity) {
    // While this activity is shown, the volume keys adjust the music stream, which is the stream
    // playBeep plays on.
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    this.context = activity.getApplicationContext();
  }

  public MediaPlayer playBeep() {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // The player releases itself when playback ends, so a returned reference is unusable after
    // that.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.release();
      }
    });
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(LOG_TAG, "Failed to beep " + what + ", " + extra);
        mp.stop();
        mp.release();
        // Returning true marks the error handled, so the completion listener does not also run and
        // release the player a second time.
        return true;
      }
    });
    try {
      AssetFileDescriptor file = context.getResources().openRawResourceFd(RawResourceIds.RAW_SOUND_ID);
      try {
        mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      } finally {
        // Closing in finally frees the descriptor even when setDataSource throws.
        file.close();
      }
      mediaPlayer.setVolume(0.10f, 0.10f);
      mediaPlayer.prepare();
      mediaPlayer.start();
      return mediaPlayer;
    } catch (IOException e) {
      Log.w(LOG_TAG, e);
      // On failure the player is released here and null is returned; playFeedback ignores the
      // result.
      mediaPlayer.release();
      return null;
    }
  }

  @SuppressLint("MissingPermission")
  public synchronized void playFeedback() {

    if (beepEnabled) {
      playBeep();
    }

    if (vibrateEnabled) {
      Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null) {
        vibrator.vibrate(200L);
      }
    }
  }

  public void setBeepEnabled(boolean beepEnabled) {
    this.beepEnabled = beepEnabled;
  }
}
