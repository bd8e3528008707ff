/*
 * Decides whether a played tone file reached the microphone by measuring power at three
 * frequencies in each recorded buffer. The first 33075 samples (0.75 s at 44.1 kHz) are averaged
 * per band as a background level, and only then is playback started on the main thread through
 * owner.post. After playback has started, a buffer passes only if every band exceeds both an
 * absolute threshold and a multiple of its background. close stops the player and returns the
 * audio mode to normal on the main thread.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;

import java.io.IOException;

import dsp.BandPowerAnalyzer;
import logging.AppLog;
import meter.VolumeMeter;
import sound.TonePlayer;

class ToneDetector implements FullAutoTester.SampleSink {
    private final AudioManager audioManager;
    private final double bandPower[];
    private final double bandCurrent[];
    /**
     * The Speaker output uses looser limits than LoudSpeaker: a threshold of .005 and a ratio of
     * 5, against .1 and 200.
     */
    private final float threshold;
    private final float ratio;
    private final TonePlayer tonePlayer;
    private final BandPowerAnalyzer analyzer;
    private final FullAutoTester.OutputType outputType;
    private final FullAutoTester owner;
    private int sampleCount;
    private int blockCount;
    /** Set on the main thread, read on the recording thread. */
    private volatile boolean tonesStarted;

    public ToneDetector(FullAutoTester owner, FullAutoTester.OutputType outputType) throws IOException {
        this.owner = owner;
        this.outputType = outputType;

        audioManager = (AudioManager) App.Companion.getInstance().getSystemService(Context.AUDIO_SERVICE);

        double[] frequencies = {2890, 4913, 6646.999999999999};
        analyzer = new BandPowerAnalyzer(44100, frequencies);
        tonePlayer = new TonePlayer(App.Companion.getInstance(), R.raw.tones);
        sampleCount = 0;
        blockCount = 0;
        bandPower = new double[frequencies.length];
        bandCurrent = new double[frequencies.length];
        // Example: with a band background of 0.001, LoudSpeaker needs a current power above 0.1
        // and at least 0.2, so at least 0.2. Speaker needs a power above 0.005 and at least 0.005,
        // so above 0.005.
        threshold = FullAutoTester.OutputType.Speaker == outputType ? .005f : .1f;
        ratio = FullAutoTester.OutputType.Speaker == outputType ? 5f : 200f;
    }

    /**
     * Sets both the music stream and the voice-call stream to a fraction of their maximum,
     * truncated to an integer. For example, a maximum of 15 at 0.8 gives 12.
     */
    private void setVolume(float volumeFactor) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (volumeFactor * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                (int) (volumeFactor * audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)), 0);
    }

    private void restoreAudio() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    private void playTone() {
        // LoudSpeaker plays in normal mode with the speakerphone on at 80% volume. Other outputs
        // play in communication mode with the speakerphone off at full volume.
        audioManager.setMode(FullAutoTester.OutputType.LoudSpeaker == outputType ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(FullAutoTester.OutputType.LoudSpeaker == outputType);
        setVolume(FullAutoTester.OutputType.LoudSpeaker == outputType ? .8f : 1f);
        tonePlayer.play();

        // Set only after play() returns, so accept judges only buffers recorded after playback was
        // started.
        tonesStarted = true;
    }

    private void postPlayTone() {
        owner.post(this::playTone);
    }

    @Override
    public boolean accept(short[] samples, int count, FullAutoTester.TestStep step) {
        step.bandResults = new Boolean[bandPower.length];

        // Band power uses at most the first 1024 samples of the buffer, while micLevel covers all
        // count samples and is only logged.
        analyzer.analyze(samples, Math.min(1024, count), this.bandCurrent);
        float micLevel = VolumeMeter.average(samples, count);
        // Calibration phase. Example: ten blocks of 3500 samples bring sampleCount to 35000, which
        // is at least 33075, so after the tenth block each band sum is divided by 10.
        if (sampleCount < 33075) {
            for (int i = 0; i < bandPower.length; i += 1) {
                bandPower[i] += bandCurrent[i];
                AppLog.debug("FullAutoTest", "Tuning frequency power from " + App.Companion.getInstance().getString(step.titleRes) + " to " +
                        App.Companion.getInstance().getString(step.descRes) + " band " + i + " current " + bandCurrent[i] + " avg vol " + micLevel);
            }
            sampleCount += count;
            blockCount += 1;
            if (sampleCount >= 33075) {
                for (int i = 0; i < bandPower.length; i += 1)
                    bandPower[i] /= blockCount;
                // Reached only once, because sampleCount never returns below 33075 after this
                // point.
                postPlayTone();
            }
            owner.postStep(step);
            return false;
        } else {
            // Buffers that arrive before playback starts neither pass nor fail, but they still
            // count toward the caller's timeout.
            if (!tonesStarted) return false;

            boolean isValid = true;
            for (int i = 0; i < bandPower.length; i += 1) {
                step.bandResults[i] = bandCurrent[i] > threshold && bandCurrent[i] >= ratio * bandPower[i];
                AppLog.debug("FullAutoTest", "Signal frequency power from " + App.Companion.getInstance().getString(step.titleRes) + " to " +
                        App.Companion.getInstance().getString(step.descRes) + " band " + i + " result " + step.bandResults[i] +
                        " ratio " + (bandCurrent[i] / bandPower[i]) + " avg " + bandPower[i] + " current " + bandCurrent[i] + " avg vol " + micLevel);
                // The step passes only if all three bands pass in the same buffer.
                isValid = isValid && step.bandResults[i];
            }
            owner.postStep(step);
            return isValid;
        }
    }

    @Override
    public void close() {
        tonePlayer.stop();
        // Playback is stopped on the calling thread, while the mode and speakerphone are reset on
        // the main thread.
        owner.post(this::restoreAudio);
    }
}
