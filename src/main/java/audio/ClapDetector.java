/*
 * Works as a sample sink in three phases. First it sums EnergyTotal over incoming buffers until
 * 33075 samples arrive and takes their mean as a baseline. Then it posts a vibration start through
 * the dispatcher and ignores buffers until that posted task has run and set armed. After that,
 * each buffer's EnergyLevel is compared with π times the baseline. It reports success only once
 * the level exceeds that and more than 33075 samples have been seen since arming. close cancels
 * the vibration.
 */
package audio;

import android.content.Context;
import android.os.Vibrator;

import com.obdadex.nsystest.App;

import signal.EnergyLevel;
import signal.EnergyTotal;

class ClapDetector implements FullAutoTester.SampleSink {
    private final FullAutoTester dispatcher;

    public ClapDetector(FullAutoTester dispatcher) {
        this.dispatcher = dispatcher;
    }

    private int sampleCount = 0;
    private long energySum = 0;
    private double meanEnergy = 0.0;
    private int postCount = 0;
    private boolean detected = false;

    private boolean armed;
    private final Vibrator vibrator = (Vibrator) App.Companion.getInstance().getSystemService(Context.VIBRATOR_SERVICE);

    private void vibrateAndArm() {
        // A repeat index of 1 loops the pattern from its second entry, so the vibration keeps
        // going until close cancels it.
        vibrator.vibrate(new long[]{0, 44100}, 1);
        armed = true;
    }

    private void scheduleVibrate() {
        dispatcher.post(this::vibrateAndArm);
    }

    @Override
    public boolean accept(short[] buffer, int length, FullAutoTester.TestStep test) {
        // first collect a baseline of the ambient energy, then start the vibration
        if (sampleCount < 33075) {
            // A buffer that crosses the threshold is counted whole, so the baseline can cover
            // slightly more than 33075 samples.
            energySum += EnergyTotal.of(buffer, length);
            sampleCount += length;
            if (sampleCount >= 33075) {
                meanEnergy = energySum / (double) sampleCount;
                scheduleVibrate();
            }

            return false;
        }
        if (!armed) {
            return false;
        }

        double energy = EnergyLevel.of(buffer, length);
        postCount += length;
        // For example, a baseline mean of 10.0 needs a level above about 31.4; postCount keeps
        // growing even while the level stays below it.
        detected = energy > Math.PI * meanEnergy;
        if (detected && postCount > 33075) {
            return true;
        }

        return false;
    }

    @Override
    public void close() {
        vibrator.cancel();
    }
}
