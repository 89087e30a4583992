package misatra.health;

/**
 * Discrete Fourier transform of one signal, computed on construction. The input is zero-padded to
 * the next power of two, n, so bin i is the frequency i / (n * sampling interval), and the
 * spectrum has the n / 2 bins up to half the sampling rate.
 */
public class FFT {
    private final double[] re;
    private final double[] im;

    /**
     * imag may be null for a real signal. hanning applies a Hann window to the samples first;
     * inverse transforms the other way and divides by n.
     */
    public FFT(double[] real, double[] imag, boolean inverse, boolean hanning) {
        int n = 1;
        while (n < real.length)
            n *= 2;
        re = new double[n];
        im = new double[n];
        for (int i = 0; i < real.length; i++) {
            double w = hanning ? 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (real.length - 1)) : 1;
            re[i] = real[i] * w;
            im[i] = imag == null ? 0 : imag[i] * w;
        }
        misatra.health.hearing.FFT.transformuj(re, im, inverse);
        if (inverse)
            for (int i = 0; i < n; i++) {
                re[i] /= n;
                im[i] /= n;
            }
    }

    /** The magnitudes of the first n / 2 bins. */
    public double[] getMagnitudeSpectrum() {
        double[] magnitudes = new double[re.length / 2];
        for (int i = 0; i < magnitudes.length; i++)
            magnitudes[i] = Math.hypot(re[i], im[i]);
        return magnitudes;
    }

    /** The frequency of each bin of getMagnitudeSpectrum, in the unit of samplingRate. */
    public double[] getBinLabels(double samplingRate) {
        double[] labels = new double[re.length / 2];
        for (int i = 0; i < labels.length; i++)
            labels[i] = i * samplingRate / re.length;
        return labels;
    }
}
