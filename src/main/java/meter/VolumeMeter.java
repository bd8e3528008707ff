/*
 * Loudness of a sample block as the mean absolute value, scaled to 0..1.
 */
package meter;

/**
 * Input level of a block of 16-bit samples.
 */
public final class VolumeMeter {
    private VolumeMeter() {
    }

    /**
     * Mean absolute sample value of the first count samples, on a 0..1 scale.
     */
    public static float average(short[] samples, int count) {
        if (count <= 0) return 0f;
        long sum = 0;
        for (int i = 0; i < count; i++) sum += Math.abs(samples[i]);
        // Math.abs on the short's int value turns -32768 into 32768, so the result can reach
        // exactly 1; e.g. all samples at ±16384 give 0.5.
        return sum / (count * 32768f);
    }
}
