/*
 * Feed it consecutive blocks. The two counters carry the quiet run across calls, and any loud
 * block clears them both.
 */
package audio;

/**
 * Tells silent blocks of 16-bit samples: a block is silent when its RMS level, in dB over one
 * sample step, is below the threshold, and the quiet has lasted the minimum time or the given
 * number of blocks.
 */
public class SilenceDetector {
    private final float thresholdDb;
    private final int minSilentSamples;
    private final int minSilentBlocks;
    private int silentSamples;
    private int silentBlocks;

    public SilenceDetector(int sampleRate, float thresholdDb, int minSilenceMs, int minSilentBlocks) {
        this.thresholdDb = thresholdDb;
        // The division comes first and is integer: 44100 Hz and 500 ms give 44 * 500 = 22000
        // samples.
        this.minSilentSamples = sampleRate / 1000 * minSilenceMs;
        this.minSilentBlocks = minSilentBlocks;
    }

    public boolean isSilent(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) sum += (double) samples[i] * samples[i];
        double rms = count > 0 ? Math.sqrt(sum / count) : 0;
        // The level is in dB against an RMS of one step: RMS 100 is 40 dB, and full scale 32767 is
        // about 90.3 dB. An empty or all-zero block is clamped to -180 dB, so it counts as quiet.
        if (20 * Math.log10(Math.max(rms, 1e-9)) >= thresholdDb) {
            silentSamples = 0;
            silentBlocks = 0;
            return false;
        }
        silentSamples += count;
        silentBlocks += 1;
        return silentSamples >= minSilentSamples || silentBlocks >= minSilentBlocks;
    }
}
