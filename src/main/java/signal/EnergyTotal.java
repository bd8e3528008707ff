/*
 * Sum of squared sample values over the first count entries.
 */
package signal;

/**
 * Energy of a block of 16-bit samples: the sum of their squares.
 */
public final class EnergyTotal {
    private EnergyTotal() {
    }

    public static long of(short[] samples, int count) {
        long sum = 0;
        // The cast makes each square a long, so the sum of many full-scale samples, up to 32768²
        // each, does not overflow int.
        for (int i = 0; i < count; i++) sum += (long) samples[i] * samples[i];
        return sum;
    }
}
