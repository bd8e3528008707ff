/*
 * Plays count short beeps with a ToneGenerator, posting them on a main-thread Handler. Each play()
 * first undoes the last one, so only one generator and one set of pending beeps exist at a time.
 */
package audiotests;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.obdadex.nsystest.R;

import app.diagnostics.fragments.AudioTestFragment;

/**
 * Beeps through the earpiece, or through the loudspeaker when loud, then asks what was heard.
 */
public class SpeakerItem extends CountedItem {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean loud;
    private ToneGenerator tones;

    public SpeakerItem(Context context, AudioTestFragment owner, boolean loud, boolean simple) {
        this(context, owner, loud ? "LoudSpeaker" : "Speaker", loud ? R.string.test_speakerphone : R.string.test_speaker,
                loud ? R.drawable.ic_speakerphone_120dp : R.drawable.ic_speaker_120dp, loud, simple);
    }

    SpeakerItem(Context context, AudioTestFragment owner, String key, int titleRes, int iconRes, boolean loud, boolean simple) {
        super(context, owner, "Speakers", key, titleRes, iconRes, simple);
        this.loud = loud;
    }

    @Override
    protected void play(int count) {
        stopPlaying();
        owner.setSpeakerphone(loud);
        // Loud plays on the music stream with speakerphone on; otherwise it uses the voice call
        // stream with speakerphone off.
        tones = new ToneGenerator(loud ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        final ToneGenerator generator = tones;
        for (int i = 0; i < count; i++) {
            // Beeps of 300 ms start 700 ms apart, so count 3 starts them at 0, 700 and 1400 ms
            // with 400 ms of quiet between. The local copy keeps each beep on the generator it was
            // scheduled for.
            handler.postDelayed(() -> generator.startTone(ToneGenerator.TONE_PROP_BEEP, 300), i * 700L);
        }
    }

    @Override
    protected void stopPlaying() {
        // A null token removes every pending beep, so none runs after the generator is released.
        handler.removeCallbacksAndMessages(null);
        if (null != tones) tones.release();
        tones = null;
    }

    @Override
    protected boolean isActionable() {
        return !owner.isHeadsetPlugged();
    }
}
