package misatra.health.hearing;

/**
 * Fast Fourier transforms for the masker generator (RealFT) and the sound recorder (Widmo).
 */
public class FFT {

	/**
	 * In-place radix-2 complex FFT of re/im (length a power of 2); the inverse is not scaled.
	 */
	public static void transformuj(double[] re, double[] im, boolean odwrotna) {
		int n = re.length;
		// Bit-reversal permutation.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for (int dl = 2; dl <= n; dl <<= 1) {
			double kat = (odwrotna ? 2 : -2) * Math.PI / dl;
			for (int k = 0; k < dl / 2; k++) {
				double wr = Math.cos(kat * k), wi = Math.sin(kat * k);
				for (int i = k; i < n; i += dl) {
					int j = i + dl / 2;
					double tr = re[j] * wr - im[j] * wi, ti = re[j] * wi + im[j] * wr;
					re[j] = re[i] - tr; im[j] = im[i] - ti;
					re[i] += tr; im[i] += ti;
				}
			}
		}
	}

	/**
	 * In-place FFT of real data of length 2^n. isign 1 is forward and leaves data[0] = DC,
	 * data[1] = Nyquist, then (Re, Im) pairs of bins 1..n/2-1. isign -1 takes that packing back to
	 * the samples, scaled so that the round trip returns the input.
	 */
	public static void RealFT(double[] data, int isign) {
		int n = data.length;
		double[] re = new double[n], im = new double[n];
		if (isign >= 0) {
			System.arraycopy(data, 0, re, 0, n);
			transformuj(re, im, false);
			data[0] = re[0];
			data[1] = re[n / 2];
			for (int k = 1; k < n / 2; k++) {
				data[2 * k] = re[k];
				data[2 * k + 1] = im[k];
			}
		} else {
			re[0] = data[0];
			re[n / 2] = data[1];
			for (int k = 1; k < n / 2; k++) {
				re[k] = re[n - k] = data[2 * k];
				im[k] = data[2 * k + 1];
				im[n - k] = -data[2 * k + 1];
			}
			transformuj(re, im, true);
			for (int i = 0; i < n; i++)
				data[i] = re[i] / n;
		}
	}

	/**
	 * One-sided power spectrum averaged over liczbaOkien consecutive Hann-windowed frames of
	 * dlOkna samples (Welch), bins 0..dlOkna/2 spanning 0..22050 Hz. Each bin holds mean-square
	 * amplitude, so the bins of white noise add up to its mean square.
	 */
	public static double[] Widmo(short[] probki, int dlOkna, int liczbaOkien) {
		double[] widmo = new double[dlOkna / 2 + 1];
		double[] okno = new double[dlOkna], re = new double[dlOkna], im = new double[dlOkna];
		double sumaOkna = 0;
		for (int j = 0; j < dlOkna; j++) {
			okno[j] = 0.5 - 0.5 * Math.cos(2 * Math.PI * j / dlOkna);
			sumaOkna += okno[j] * okno[j];
		}
		for (int o = 0; o < liczbaOkien; o++) {
			for (int j = 0; j < dlOkna; j++) {
				re[j] = probki[o * dlOkna + j] * okno[j];
				im[j] = 0;
			}
			transformuj(re, im, false);
			for (int k = 0; k <= dlOkna / 2; k++)
				widmo[k] += (k == 0 || k == dlOkna / 2 ? 1 : 2) * (re[k] * re[k] + im[k] * im[k])
						/ (dlOkna * sumaOkna * liczbaOkien);
		}
		return widmo;
	}
}
