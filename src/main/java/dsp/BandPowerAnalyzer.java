/*
 * Measures how strong a few fixed tones are in a block of 16-bit samples, using the Goertzel
 * recurrence. The constructor turns each frequency into an angle per sample once. analyze then
 * runs one second-order filter per band over the samples and writes one amplitude per band into
 * the caller's array.
 */
package dsp;

/**
 * Power of a block of 16-bit samples at a few fixed frequencies (Goertzel), as the
 * amplitude of each tone on a 0..1 scale: a full-scale sine at a band's frequency gives 1.
 */
public class BandPowerAnalyzer {
    /**
     * Per band, 2·cos(w), where w is the band's angle per sample; e.g. 1000 Hz at 8000 Hz gives w
     * = π/4 and a coefficient of about 1.414.
     */
    private final double[] coefficients;
    private final double[] sines;
    private final double[] cosines;

    public BandPowerAnalyzer(int sampleRate, double[] frequencies) {
        coefficients = new double[frequencies.length];
        sines = new double[frequencies.length];
        cosines = new double[frequencies.length];
        for (int i = 0; i < frequencies.length; i++) {
            double w = 2 * Math.PI * frequencies[i] / sampleRate;
            coefficients[i] = 2 * Math.cos(w);
            sines[i] = Math.sin(w);
            cosines[i] = Math.cos(w);
        }
    }

    /**
     * Writes the power of each band for the first count samples into powers.
     */
    public void analyze(short[] samples, int count, double[] powers) {
        for (int band = 0; band < coefficients.length; band++) {
            double s1 = 0, s2 = 0;
            for (int i = 0; i < count; i++) {
                // Samples are scaled to about -1..1 before filtering, so a full-scale tone ends
                // near amplitude 1.
                double s0 = samples[i] / 32768.0 + coefficients[band] * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double re = s1 - s2 * cosines[band];
            double im = s2 * sines[band];
            // Multiplying the magnitude by 2/count turns it into the tone's amplitude, and a count
            // of 0 gives 0 instead of dividing by zero; powers needs one slot per band.
            double amplitude = count > 0 ? 2 * Math.sqrt(re * re + im * im) / count : 0;
            powers[band] = amplitude;
        }
    }
}
