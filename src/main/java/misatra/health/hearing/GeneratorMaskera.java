/*
 * Produces stereo masker fragments on its own thread. The source is uniform white noise when the
 * source index is negative; otherwise it is speech from row 0 of a BazaDzwiekow. Each channel is
 * taken to the spectrum with FFT.RealFT, and each bin is scaled so that power follows a level
 * curve interpolated between the masker frequencies over a critical-band window. The result is
 * transformed back, then crossfaded over 512 samples with the previous fragment's tail. Handshake:
 * rozpocznijGenerowanieMaskera posts a request, run prepares and generates, and the consumer polls
 * czyDostepnyFragmentMaskera, then takes the fragment with podajFragmentSygnaluMaskera, which lets
 * run produce the next one.
 */
package misatra.health.hearing;

import misatra.health.hearing.klient.GeneratoreSonoro;

public class GeneratorMaskera extends Thread {

	public final static double A0 = 1.0d;

	private static int dlLacznika = 512;
	/**
	 * The largest power of two not above 44100: log2 44100 ≈ 15.43, which gives 2^15 = 32768
	 * samples per channel.
	 */
	private static int dlFragmentu = (int) Math.pow(2,
			Math.floor(Math.log(44100d) / Math.log(2))),
			dlAliasingu;
	protected int sourceIndex;
	protected double[] maskCurve;
	protected int sampleOffset;
	protected PoziomMaskera currentLevel = null;
	protected BazaDzwiekow speechBase = null;
	protected PoziomMaskera preparedLevel = null;
	protected boolean stopped = false;
	// końcówki poprzedniego fragmentu nakładane na następny, osobno dla każdego z obu kanałów
	protected double[][] overlap = {new double[dlLacznika],
			new double[dlLacznika]};
	/**
	 * Set when the consumer takes a fragment, so run generates the next one without a new request.
	 */
	protected boolean consumed = false;
	protected boolean requested = false;
	protected int requestedIndex = -1;
	protected PoziomMaskera requestedLevel = null;
	protected double[][] fragment = null;
	protected Object lock = new Object();

	public void ustalBazeWzorcow (BazaDzwiekow baza) {
		speechBase = baza;
	}

	public int podajDlugoscFragmentu () {
		return dlFragmentu;
	}

	/**
	 * Zleca wątkowi generowanie maskera dla podanego źródła i poziomu.
	 */
	public void rozpocznijGenerowanieMaskera (int sourceIndex, PoziomMaskera
			poziom) {
		synchronized (lock) {
			// A new request replaces any pending one that run has not yet picked up.
			requestedIndex = sourceIndex;
			requestedLevel = poziom;
			requested = true;
			lock.notifyAll();
		}
	}

	public boolean czyDostepnyFragmentMaskera () {
		synchronized (lock) {
			return fragment != null;
		}
	}

	public double[][] podajFragmentSygnaluMaskera () {
		double[][] result;
		synchronized (lock) {
			result = fragment;
			fragment = null; // oznacza uwolnienie sygnału
			consumed = true; // od razu można zamawiać następny
			lock.notifyAll();
		}
		return result;
	}

	public PoziomMaskera podajPoziomMaskera () {
		return currentLevel;
	}

	public void przygotuj (int sourceIndex, PoziomMaskera poziom) {
		this.sourceIndex = sourceIndex;
		// The level is copied, the curve is cleared so it is rebuilt lazily, and the source
		// restarts from its first sample.
		preparedLevel = new PoziomMaskera(poziom);
		maskCurve = null;
		sampleOffset = 0;
	}

	public double[][] wygenerujFragmentMaskera () {
		double[][] result;
		if (maskCurve == null)
			maskCurve = buildMaskCurve(preparedLevel);
		double[][] inFr = nextInputFragment();
		if (inFr == null)
			inFr = new double[2][dlFragmentu]; // cisza, dopóki sygnał mowy nie jest gotowy
		FFT.RealFT(inFr[0], 1);
		FFT.RealFT(inFr[1], 1);
		result = new double[2][];
		result[0] = applyCriticalBandMask(maskCurve, preparedLevel.czestotliwosci, inFr[0]);
		result[1] = applyCriticalBandMask(maskCurve, preparedLevel.czestotliwosci, inFr[1]);
		// The tail must be saved before dropOverlap cuts it off. The returned fragment is 32768 -
		// 512 = 32256 samples long.
		overlap[0] = crossfadeOverlap(overlap[0], result[0]);
		result[0] = dropOverlap(result[0]);
		overlap[1] = crossfadeOverlap(overlap[1], result[1]);
		result[1] = dropOverlap(result[1]);
		return result;
	}

	@Override
	public void run () {
		while (!stopped) {
			synchronized (lock) {
				// Waits only when nothing was requested or consumed. After producing a fragment,
				// run therefore idles until the consumer takes it or a new request arrives.
				if (!stopped && !requested && !consumed) {
					try {
						lock.wait();
					} catch (InterruptedException ignored) {
					}
				}
				if (!stopped && requested) {
					przygotuj(requestedIndex, requestedLevel);
					requested = false;
				} else if (!stopped && consumed)
					consumed = false;
			}
			if (!stopped) {
				double[][] result = wygenerujFragmentMaskera();
				synchronized (lock) {
					fragment = result;
					// The level is published together with the fragment, so podajPoziomMaskera
					// describes the fragment last produced.
					currentLevel = new PoziomMaskera(preparedLevel);
				}
			}
		}
	}

	public void zakoncz () {
		stopped = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private double[][] wygenerujWzorzecSzumu () {
		double[][] noise;
		noise = new double[2][dlFragmentu];
		for (int i = 0; i < dlFragmentu; i++) {
			// Uniform values in [-32767, 32767), on both channels independently.
			noise[0][i] = (Math.random() * 2d - 1d) * 32767; // 16 bitów
			noise[1][i] = (Math.random() * 2d - 1d) * 32767;
		}
		return noise;
	}

	protected double[][] loadSpeechFragment (int logoInd,
											 int startSample) {
		short[] baseSignal;
		double[][] noise = null;
		// Returns null when the speech signal is not ready; wygenerujFragmentMaskera then uses
		// silence.
		if ((speechBase != null) && speechBase.czyGotowySygMowy(0, logoInd)) {
			baseSignal = speechBase.podajSygnalMowy(0, logoInd);
			noise = new double[2][dlFragmentu];
			for (int i = 0; i < dlFragmentu; i++) {
				// The base signal is interleaved stereo, so the frame index is doubled, and it
				// wraps to loop the speech. Example: 100 shorts with startSample 40 and i = 15
				// gives (55 × 2) % 100 = 10.
				int curr = ((startSample + i) * 2) % baseSignal.length;
				noise[0][i] = baseSignal[curr];
				noise[1][i] = baseSignal[curr + 1];
			}
		}
		return noise;
	}

	protected double[][] nextInputFragment () {
		double[][] result;
		if (sourceIndex < 0)
			result = wygenerujWzorzecSzumu();
		else
			result = loadSpeechFragment(sourceIndex, sampleOffset);
		// The offset advances even when silence is returned, so the playback position keeps
		// moving.
		sampleOffset += dlFragmentu;
		return result;
	}

	// zamienia częstotliwości na rosnące indeksy prążków widma
	protected int[] toSampleIndices (int[] czestotMask) {
		// Each bin is forced above the previous one. Example: 1000 Hz gives round(32768 × 1000 /
		// 44100) = 743; a later frequency that also rounds to 743 becomes 744.
		int[] result = new int[czestotMask.length];
		for (int i = 0; i < czestotMask.length; i++)
			result[i] = Math.max((i > 0) ? (result[i - 1] + 1) : 0,
					(int) Math.round((double) dlFragmentu * czestotMask[i] / 44100d));
		return result;
	}

	// poziom maskera dla kolejnych prążków widma, interpolowany liniowo między częstotliwościami maskera
	protected double[] buildMaskCurve (PoziomMaskera poziom) {
		// Only bins from the first to the last masker frequency are set, and the rest stay 0. Each
		// level is the masker level minus podajAWeight at that frequency. The interpolation uses
		// integer arithmetic: bins 10 and 20 at levels 30 and 40 give bin 15 a level of 10 × 5 /
		// 10 + 30 = 35.
		double[] result = new double[dlFragmentu / 2];
		int[] czestotDlaZlaczanych = toSampleIndices(poziom.czestotliwosci);
		int k = -1, poprzSample = 0, biezSample = czestotDlaZlaczanych[0] - 1, poprzPoziom = 0, biezPoziom = 0;

		for (int i = czestotDlaZlaczanych[0]; i <= czestotDlaZlaczanych[czestotDlaZlaczanych.length - 1]; i++) {
			if (biezSample < i) {
				// przejście do następnego przedziału
				poprzSample = biezSample;
				biezSample = czestotDlaZlaczanych[++k];
				poprzPoziom = biezPoziom;
				biezPoziom = (int) (poziom.poziom[k] - GeneratoreSonoro.podajAWeight(poziom.czestotliwosci[k]));
			}
			result[i] = (biezPoziom - poprzPoziom) * (i - poprzSample) / (biezSample - poprzSample) + poprzPoziom;
		}
		return result;
	}

	protected double[] applyCriticalBandMask (double[] krzMask, int[] czestotMask,
											  double[] dane) {
		double[] result = new double[dane.length];
		double[] bandSpGain = new double[krzMask.length];
		int[] czestotDlaZlaczanych = toSampleIndices(czestotMask);
		int freq = 0, i = 0, bandRemovedInd = 0, bandAddedInd = 0, czestotDlaZlaczanychLastPassedInd = 0, lastHi = 0, lastLo = 0;
		double sumGain = 0, sumAmp = 0, bandGain;

		// moc maskera dla każdego prążka
		for (int b = 0; b < bandSpGain.length; b++) {
			// Bins at or below 0 dB add no power; the others add the squared amplitude from
			// natDoAmp.
			bandSpGain[b] = (krzMask[b] <= 0d) ? 0 : Math.pow(natDoAmp(krzMask[b]), 2);
		}
		// freq steps through the re/im pairs and i counts bins. sumGain is a running sum of masker
		// power over the bins in [bandRemovedInd, bandAddedInd). sumAmp is a running sum of signal
		// magnitudes over [nHi, nLo). The bin's gain is its masker power over the square root of
		// the window power, divided by the mean magnitude.
		while (freq < result.length) {
			double centraBandu = 44100 * i / result.length, // Hz
					szerPasKryt = podajSzerokoscPasmaKrytycznego(centraBandu); // Hz
			int bandCenterInd = (int) Math.round(result.length * centraBandu / 44100d);
			int bandHalfWidth = (int)
					Math.round(result.length * szerPasKryt / 2d / 44100d);
			// okno pasma krytycznego wokół bieżącego prążka
			int MIN_BIN = Math.max(bandRemovedInd, bandCenterInd - bandHalfWidth),
					MAX_BIN = Math.min(result.length / 2, Math.max(bandCenterInd + bandHalfWidth, bandAddedInd));
			// Passes at most one masker-frequency bin per step.
			if ((czestotDlaZlaczanychLastPassedInd < czestotDlaZlaczanych.length) &&
					(czestotDlaZlaczanych[czestotDlaZlaczanychLastPassedInd] <= i))
				czestotDlaZlaczanychLastPassedInd++;
			// zakres prążków między sąsiednimi częstotliwościami maskera
			int nHi = (czestotDlaZlaczanychLastPassedInd > 0) ?
					Math.max(czestotDlaZlaczanych[czestotDlaZlaczanychLastPassedInd - 1],
							Math.max(lastHi, MIN_BIN)) :
					Math.max(lastHi, MIN_BIN);
			int nLo = (czestotDlaZlaczanychLastPassedInd < czestotDlaZlaczanych.length) ?
					Math.min(MAX_BIN, czestotDlaZlaczanych[czestotDlaZlaczanychLastPassedInd]) :
					czestotDlaZlaczanych[czestotDlaZlaczanychLastPassedInd - 1] + 1;
			// najpierw usuwamy to, co zostało z tyłu okna
			while (bandRemovedInd < MIN_BIN)
				sumGain -= bandSpGain[bandRemovedInd++];
			// a teraz dodajemy wartości z przodu okna
			while (bandAddedInd < MAX_BIN)
				sumGain += bandSpGain[bandAddedInd++];
			// bieżąca suma amplitud widma sygnału w zakresie
			for (int freq_acc = lastHi * 2; freq_acc < nHi * 2; freq_acc += 2)
				sumAmp -= Math.sqrt(dane[freq_acc] * dane[freq_acc] +
						dane[freq_acc + 1] * dane[freq_acc + 1]);
			for (int freq_acc = lastLo * 2; freq_acc < nLo * 2; freq_acc += 2)
				sumAmp += Math.sqrt(dane[freq_acc] * dane[freq_acc] +
						dane[freq_acc + 1] * dane[freq_acc + 1]);
			// A window with power or amplitude below 1 gives the bin zero gain, avoiding division
			// by tiny sums.
			if ((sumGain < 1) || (sumAmp < 1))
				bandGain = 0d;
			else
				bandGain = bandSpGain[i] / Math.sqrt(sumGain) / (sumAmp / (nLo - nHi));
			result[freq] = dane[freq] * bandGain * dane.length / 2d;
			result[freq + 1] = dane[freq + 1] * bandGain * dane.length / 2d;
			freq = freq + 2;
			i++;
			lastHi = nHi;
			lastLo = nLo;
		}
		// Direction -1 takes the scaled spectrum back to samples.
		FFT.RealFT(result, -1);
		return result;
	}

	// zwraca końcówkę bieżącego fragmentu do nałożenia na następny
	protected double[] crossfadeOverlap (double[] prev, double[] biez) {
		double[] result = new double[dlLacznika];
		System.arraycopy(biez, biez.length - dlLacznika, result, 0, dlLacznika);
		// płynne przejście od końcówki poprzedniego fragmentu
		for (int i = 0; i < dlLacznika; i++)
			biez[i] = 1d *
					(dlLacznika - i) / dlLacznika * prev[i] +
					(double) i / dlLacznika *
							biez[i];
		return result;
	}

	// obcina końcówkę przeznaczoną do nałożenia na następny fragment
	protected double[] dropOverlap (double[] prev) {
		double[] partial;
		partial = new double[prev.length - dlLacznika];
		System.arraycopy(prev, 0, partial, 0, partial.length);
		return partial;
	}

	public static double podajSzerokoscPasmaKrytycznego (double czestot) {
		// Example: at 1000 Hz the width is 94 + 71 = 165 Hz.
		return 94 + 71d * Math.pow(czestot / 1000d, 1.5d);
	}

	public static double natDoAmp (double tonu) {
		// Decibels to amplitude relative to A0: 20 dB gives 10. ampDoNat is the inverse, and an
		// amplitude of 0 gives negative infinity.
		return A0 * Math.pow(10d, tonu / 20d);
	}

	public static double ampDoNat (double amp) {
		return 20d * Math.log10(amp / A0);
	}

	public static double obliczMaksymalneNatezenie (double[][] sygnal) {
		double maxYAmp = 0;
		for (int k = 0; k < 2; k++) // zawsze dwa kanały
			for (double aSygnal : sygnal[k])
				maxYAmp = Math.max(maxYAmp, Math.abs(aSygnal));
		// The peak absolute sample over both channels, expressed in decibels.
		return ampDoNat(maxYAmp);
	}

}
