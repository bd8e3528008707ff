/*
 * Vibrates count pulses. It is actionable only when the vibrator service exists and the device has
 * a vibrator.
 */
package audiotests;

import android.content.Context;
import android.os.Vibrator;

import com.obdadex.nsystest.R;

import app.diagnostics.fragments.AudioTestFragment;

/**
 * Vibrates, then asks whether (or how many times) the user felt it.
 */
public class VibrationItem extends CountedItem {
    private final Vibrator vibrator;

    public VibrationItem(Context context, AudioTestFragment owner, boolean simple) {
        super(context, owner, "Vibro", "Vibro", R.string.test_vibro, R.drawable.ic_vibro_120dp, simple);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void play(int count) {
        long[] pattern = new long[count * 2];
        for (int i = 0; i < count; i++) {
            // Pattern entries alternate off and on times, starting with off: count 2 gives [500,
            // 500, 500, 500], that is wait, buzz, wait, buzz, each 500 ms. A repeat of -1 plays it
            // once.
            pattern[i * 2] = 500;
            pattern[i * 2 + 1] = 500;
        }
        vibrator.vibrate(pattern, -1);
    }

    @Override
    protected void stopPlaying() {
        vibrator.cancel();
    }

    @Override
    protected boolean isActionable() {
        return null != vibrator && vibrator.hasVibrator();
    }
}
