/*
 * Mean power of a sample block, derived from EnergyTotal's sum.
 */
package signal;

/**
 * Energy per sample of a block of 16-bit samples: the mean of their squares.
 */
public final class EnergyLevel {
    private EnergyLevel() {
    }

    public static double of(short[] samples, int count) {
        // A count of 0 or less gives 0.0 instead of dividing; e.g. samples 3 and -4 give (9+16)/2
        // = 12.5.
        return count > 0 ? EnergyTotal.of(samples, count) / (double) count : 0.0;
    }
}
