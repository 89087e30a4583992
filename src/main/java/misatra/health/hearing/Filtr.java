/*
 * Static IIR filters over 16-bit samples. iirN2Kanaly2 filters one channel (ch 0 or 1) of an
 * interleaved stereo buffer into s, reading earlier inputs with wraparound from the buffer's end.
 * iirN6 is a sixth-order filter applied in place to the first n samples, with its history starting
 * at zero.
 */
package misatra.health.hearing;

public class Filtr {

	public Filtr () {
	}

	public static void iirN2Kanaly2 (int ch, short[] s, short[] x, float[] a, float[] w) {
		float d, y0 = 0, y1 = 0;
		int i, n = x.length;

		for (i = ch; i < n; i += 2) {
			y0 = x[i] * a[0] + x[(i - 2 + n) % n] * a[1] +
					x[(i - 4 + n) % n] * a[2] -
					y1 * w[1] - y0 * w[2];
			s[i] = (short) y0;
			// The swap leaves y1 as the newest output and y0 as the one before it, matching the
			// w[1] and w[2] terms in the next step.
			d = y0;
			y0 = y1;
			y1 = d;
		}
	}

	public static void iirN6 (short[] x, int n, double[] a, double[] w) {
		double y0 = 0, y1 = 0, y2 = 0, y3 = 0, y4 = 0, y5 = 0;
		double x0 = 0, x1 = 0, x2 = 0, x3 = 0, x4 = 0, x5 = 0;
		double xk, yk;
		int i;

		for (i = 0; i < n; i++) {
			xk = x[i];
			yk = xk * a[0] + x0 * a[1] + x1 * a[2] + x2 * a[3] + x3 * a[4] + x4 * a[5] +
					x5 * a[6] - y0 * w[1] - y1 * w[2] - y2 * w[3] - y3 * w[4] - y4 * w[5] -
					y5 * w[6];
			x[i] = (short) yk;
			x5 = x4;
			x4 = x3;
			x3 = x2;
			x2 = x1;
			x1 = x0;
			x0 = xk;
			y5 = y4;
			y4 = y3;
			y3 = y2;
			y2 = y1;
			y1 = y0;
			y0 = yk;
		}
	}
}
