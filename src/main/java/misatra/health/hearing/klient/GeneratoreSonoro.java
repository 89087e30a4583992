/*
 * Renders stereo 16-bit audio on a background thread, one block at a time. It can produce pure
 * tones with masking noise, tones that sweep in frequency and level, calibration tones, recorded
 * speech words mixed with noise, and an external masker signal. The odtworz* and dodaj* methods
 * build ParamSuoni records and put them in kolejkaParam under blokada. The loop in uruchom takes
 * the oldest record, picks a wpisz* renderer by rodzajDzwieku, fills an interleaved buffer (even
 * index left, odd index right), adds a low background tone through dodajTon and passes the block
 * to przetworzWyjscie. pronto must run before start, because it allocates the arrays the renderers
 * write into.
 */
package misatra.health.hearing.klient;

import misatra.health.hearing.BazaDzwiekow;
import misatra.health.hearing.GeneratorMaskera;
import misatra.health.hearing.Strumenti;

import java.util.ArrayList;

public class GeneratoreSonoro {

	/**
	 * Selects how podajRetspl gets the per-frequency offset: a constant zero, the computed curve
	 * of podajAWeight plus poziomOdniesienia, or interpolation in tablicaRetspl.
	 */
	public enum TypRetspl {
		ZERO, AWEIGHT, TABLICA
	};

	/**
	 * One queued playback request. The suffix P drives the odd (right) samples and L the even
	 * (left) samples. Levels are in dB, and any level at or below CISZA counts as off.
	 */
	public class ParamSuoni {

		/**
		 * The RD_ codes select the renderer in uruchom. For RD_SYGTONALNYNARASTAJACY and
		 * RD_SYGTONALNYOPADAJACY uruchom writes no sound of their own, only the trailing silence
		 * block.
		 */
		public static final int RD_BRAK = 0;
		public static final int RD_SYGKALIB = 1;
		public static final int RD_SYGTONALNY = 2;
		public static final int RD_SYGTONALNYNARASTAJACY = 3;
		public static final int RD_SYGTONALNYOPADAJACY = 4;
		public static final int RD_SYGMOWY = 5;
		public static final int RD_SZUMMASKUJACY = 6;
		public static final int RD_SYGTONALNYZMIENNY = 7;

		/**
		 * These are bit flags, combined with | in odtworzSlowa and tested with & in
		 * zastosujZbocza. ZB_ROSNACE | ZB_OPADAJACE, which equals 3, fades both ends.
		 */
		public static final int ZB_BRAK = 0;
		public static final int ZB_ROSNACE = 1;
		public static final int ZB_OPADAJACE = 2;

		/**
		 * For speech records this stays true until the word has been written once, and uruchom
		 * then clears it so the word is not repeated. clone always resets it to true.
		 */
		public boolean akt = true;

		public double czestL = 0;

		public double czestP = 0;

		/**
		 * lista and slowo keep -1 until a speech request sets them. They are passed as indices to
		 * BazaDzwiekow.
		 */
		public int lista = -1;

		public double natL = 0;

		/**
		 * Speech and noise levels default to CISZA, so dodajSzum adds nothing unless a request
		 * sets them.
		 */
		public double natMowyL = GeneratoreSonoro.CISZA;

		public double natMowyP = GeneratoreSonoro.CISZA;

		public double natP = 0;

		public double natSzumL = GeneratoreSonoro.CISZA;

		public double natSzumP = GeneratoreSonoro.CISZA;
		public int rodzajDzwieku = ParamSuoni.RD_BRAK;
		public double roznicaSygKalib = 0;
		public int slowo = -1;
		public int zbocze = ParamSuoni.ZB_BRAK;
		/**
		 * Rates of change read by wpiszTonZmienny. Frequency moves as a power of 2 per second, so
		 * 1 means one octave per second, and level moves linearly in dB per second.
		 */
		public double zmCzestL = 0;
		public double zmCzestP = 0;
		public double zmNatL = 0;
		public double zmNatP = 0;

		/**
		 * Copies every field except akt, which is forced to true so the copy is played afresh. A
		 * field added to the class must also be copied here, or zmienSzum and odtworzNastSlowo
		 * will drop it.
		 */
		@Override
		public ParamSuoni clone() {
			ParamSuoni result = new ParamSuoni();

			result.czestP = czestP;
			result.czestL = czestL;
			result.natP = natP;
			result.natL = natL;
			result.zmCzestP = zmCzestP;
			result.zmCzestL = zmCzestL;
			result.zmNatP = zmNatP;
			result.zmNatL = zmNatL;
			result.natSzumP = natSzumP;
			result.natSzumL = natSzumL;
			result.roznicaSygKalib = roznicaSygKalib;
			result.natMowyP = natMowyP;
			result.natMowyL = natMowyL;
			result.lista = lista;
			result.slowo = slowo;
			result.rodzajDzwieku = rodzajDzwieku;
			result.zbocze = zbocze;
			result.akt = true;

			return result;
		}
	}

	/**
	 * Output of wpiszTonZmienny: per channel, the frequency and level reached at the end of the
	 * block, plus whether that level hit the podajMaxGlosnosc cap. uruchom forwards these to
	 * podsluch.
	 */
	protected class WynikWpisaniaSygSinZmiennego {
		public double czestP;
		public double czestL;
		public double natP;
		public double natL;
		public boolean pozaZakresemP;
		public boolean pozaZakresemL;
	}

	public class ThreadGeneratore extends Thread {
		// podpiac generator i w run wywolac odtwarzanie
		public boolean koniec;
		/**
		 * The thread only delegates to uruchom on this generator. stop sets koniec, and the loop
		 * checks it before each block.
		 */
		public GeneratoreSonoro generator;

		public ThreadGeneratore(GeneratoreSonoro generator) {
			this.generator = generator;
		}

		@Override
		public void run() {
			generator.uruchom(this);
		}
	}

	/**
	 * Level meaning silence. obliczAmplitudeTonu returns 0 for any level not above it.
	 */
	public static final int CISZA = -100;

	/**
	 * Sample rate in Hz. Several methods use the literal 44100 instead, so the two must stay
	 * equal.
	 */
	public static final int CZESTOTLIWOSC = 44100;

	/**
	 * Target frequency in Hz of the background tone from dodajTon, before it is rounded to a whole
	 * number of cycles per block.
	 */
	public static final int CZESTTLA = 5;

	public static final int GORNEOGRANICZENIEGLOSNOSCI = 100;
	public static final double LICZBAOKRESOWFALINAZBOCZU = 5.0;
	public static final int NATAMPPREF = 50;
	/**
	 * Fraction of a channel's peak that a sample must exceed to count as part of the word in
	 * obliczRms.
	 */
	public static final double PROGSYGNALUMOWY = 0.03;
	public static final double REZERWANATEZENIA = 10;

	/**
	 * The numerator grows as f^8, and the denominator is a product of squared and single terms in
	 * f², so r falls off steeply at low frequencies. The result is returned as -10·log10(r), a dB
	 * value that grows as r shrinks. At f = 0 r is 0, and the result is positive infinity.
	 */
	public static double podajAWeight(double f) {
		double numerator = Math.pow(10.0, 16.0) * 3.5041384 * Math.pow(f, 8.0);

		double f2 = f * f;
		double denominator = Math.pow(424.31867740600904 + f2, 2.0)
				* (11589.0930520225 + f2)
				* (544440.6704605728 + f2)
				* Math.pow(f2 + 1.4869892824308902E08, 2.0);
		double r = numerator / denominator;

		return -10.0 * Math.log10(r);

	}

	/**
	 * Speech source. RD_SYGMOWY records play only when this is set and reports the word ready.
	 */
	protected BazaDzwiekow baza = null;

	/**
	 * The record being rendered. Only przepiszParametryDzwieku replaces it, on the generator
	 * thread. The request methods that read it do so under blokada.
	 */
	protected ParamSuoni aktualnyParam;

	/**
	 * Interleaved block of okresStym seconds allocated by pronto and reused by wpiszTonSygnal and
	 * wpiszTonZmienny. Other renderers use local arrays that shadow it.
	 */
	private short[] bufor = null;

	/**
	 * Seconds of audio written so far, split into silence and sound. uruchom sums them to compute
	 * its wait.
	 */
	protected double czasCiszy = 0;
	protected double czasOdtwarzania = 0;

	protected GeneratorMaskera generatorMaskera = null;

	/**
	 * Pending requests, oldest first, always accessed under blokada.
	 */
	protected ArrayList<ParamSuoni> kolejkaParam = new ArrayList<ParamSuoni>();

	/**
	 * Switches oknoModulacji on in the sweep renderer and the attenuated half-periods in
	 * generujSzumMowy.
	 */
	protected boolean modulacje = true;

	/**
	 * Added to podajAWeight only in AWEIGHT mode.
	 */
	protected double poziomOdniesienia = 0.0;

	/**
	 * Running index into the speech noise, so consecutive blocks continue the same noise and
	 * modulation phase.
	 */
	protected int pozycjaSzumuMowy = 0;

	/**
	 * Signal generation state that subclasses reset when they stop.
	 */
	protected int wys_chw = 0;
	protected double wys_chw1 = 0.0;

	protected PodsluchGeneratoraDzwieku podsluch;

	/**
	 * One gain value per frame of a block. Because index 0 is used at every block start, the
	 * on/off pattern restarts with each block.
	 */
	private float[] oknoModulacji = null;

	/**
	 * Read by pronto, dopelnijBufor and generujSzumMowy. Changing it after pronto leaves
	 * oknoModulacji unchanged until pronto runs again.
	 */
	protected double okresModulacji = 0.5;

	/**
	 * Block length in seconds. pronto sizes all arrays from it, so it must be set before pronto.
	 */
	protected double okresStym = 0.5;
	/**
	 * Value of czasOdtwarzania when the current record was taken. The sweep renderer uses the
	 * difference as elapsed time.
	 */
	private double poczatekOdtwarzania = 0;
	/**
	 * Phase in radians at the end of the previous sweep block, so the next block continues without
	 * a jump.
	 */
	protected float fazaL = 0;
	protected float fazaP = 0;

	/**
	 * Per-channel RMS handed to FiltrSzumuMaskujacego.filtruj along with szumPoFiltracji, then
	 * used by dodajSzum to normalise the noise.
	 */
	private float[] rmsSzumuPoFiltracji = null;

	protected Object blokada = new Object();

	/**
	 * White noise generated once in pronto and filtered again for each tone block.
	 */
	private short[] szumBialy = null;

	/**
	 * When null, generujSzumMowy draws fresh white noise on every call.
	 */
	private short[] szumMowy = null;

	private short[] szumPoFiltracji = null;

	/**
	 * Row 0 holds frequencies and row 1 values, in the form passed to Strumenti.estymuj.
	 */
	protected double[][] tablicaRetspl = null;

	protected TypRetspl typRetspl = TypRetspl.AWEIGHT;

	protected ThreadGeneratore watek = null;

	public GeneratoreSonoro() {
	}

	public void impostaModulazioni(boolean b) {
		modulacje = b;
	}

	/**
	 * Takes effect in oknoModulacji only after the next pronto call.
	 */
	public void impostaPeriodoModulazione(double okresModulacji) {
		this.okresModulacji = okresModulacji;
	}

	/**
	 * Must be set before pronto, since every block array is sized from it.
	 */
	public void ustalOkresStym(double okresStym) {
		this.okresStym = okresStym;
	}

	public void ustalPoziomOdniesienia(double poziomOdniesienia) {
		this.poziomOdniesienia = poziomOdniesienia;
	}

	public void ustalBazeSlow(BazaDzwiekow baza) {
		this.baza = baza;
	}

	public void ustalGeneratorMaskera(GeneratorMaskera generatorMaskera) {
		this.generatorMaskera = generatorMaskera;
	}

	public void ustalTabliceRetspl(double[][] tabliceRetspl) {
		this.tablicaRetspl = tabliceRetspl;
	}

	public void ustalTypRetspl(TypRetspl typRetspl) {
		this.typRetspl = typRetspl;
	}

	public double podajPoziomOdniesienia() {
		return poziomOdniesienia;
	}

	/**
	 * Upper level limit for frequency f. This class returns 0. The value caps levels in
	 * wpiszTonZmienny and decides compression in wpiszSzumMaskera.
	 */
	public double podajMaxGlosnosc(double f) {
		return 0;
	}

	/**
	 * In AWEIGHT mode with poziomOdniesienia 0 the offset is just podajAWeight(f). In TABLICA mode
	 * only frequencies below 10000 Hz use the table, and higher ones get 0. ZERO ignores
	 * poziomOdniesienia.
	 */
	public double podajRetspl(double f) {

		switch (typRetspl) {
		case ZERO:
			return 0;
		case AWEIGHT:
			return poziomOdniesienia + podajAWeight(f);
		case TABLICA:
			if (f < 10000)
				return podajRetsplZTablicy(f);
			else
				return 0;

		default:
			return 0;
		}
	}

	/**
	 * Holds a single listener, replacing any previous one. null turns the callbacks off.
	 */
	public void dodajPodsluchGeneratoraDzwieku(PodsluchGeneratoraDzwieku podsluch) {
		this.podsluch = podsluch;
	}

	/**
	 * Interpolates the table. Below the first tabulated frequency f0 it adds podajAWeight(f) -
	 * podajAWeight(f0), so values below the table follow the slope of that curve and still meet
	 * the table at f0.
	 */
	public double podajRetsplZTablicy(double f) {
		if (tablicaRetspl == null)
			return 0;
		double ret = Strumenti.estymuj(tablicaRetspl[0], tablicaRetspl[1], f);
		if (f < tablicaRetspl[0][0])
			ret += podajAWeight(f) - podajAWeight(tablicaRetspl[0][0]);
		return ret;
	}

	protected short[] generujSzumBialy() {
		// Values are uniform in [-32767, 32767). The array holds 2·okresStym·44100 samples, so 0.5
		// s gives 44100 samples, or 22050 stereo frames.
		short[] szumBialy = new short[(int) Math.round(okresStym * 44100 * 2)];
		for (int i = 0; i < szumBialy.length; i++)
			szumBialy[i] = (short) (32767.0 * ((2.0 * Math.random()) - 1.0));
		return szumBialy;
	}

	/**
	 * Periodic window with period czasTrwania samples: a raised-cosine rise over czasNarastania, 1
	 * up to half the period, a raised-cosine fall over czasNarastania, then 0. With pronto's 1102
	 * and a period of 22050, it is 1 from 1102 to 11024, falls over 11025..12126 and is 0 up to
	 * 22049.
	 */
	protected double wartoscOkna(int i, int czasNarastania, int czasTrwania) {
		int pozycja = i % czasTrwania;
		if (pozycja < czasNarastania)
			return 0.5 - (0.5 * Math.cos((pozycja * Math.PI) / czasNarastania));
		else if (pozycja < czasTrwania / 2)
			return 1;
		else if (pozycja < czasTrwania / 2 + czasNarastania)
			return 0.5 + (0.5 * Math.cos(((czasTrwania / 2 - pozycja) * Math.PI) / czasNarastania));

		return 0;
	}

	/**
	 * Returns two identical channels. Intensity ramps linearly from min to max over the first 0.05
	 * s (2205 samples at 44100), holds max until the midpoint, ramps to min over the next 0.05 s
	 * and stays at min. The sample count is truncated to an int.
	 */
	protected static double[][] generujTonStereo(int czestotliwoscProbkowania, double czestProc, double czasSekund,
			double maxNatezenie, double minNatezenie) {

		double[][] result = new double[2][];
		int samplesCount = (int) (czestotliwoscProbkowania * czasSekund);
		result[0] = new double[samplesCount];
		result[1] = new double[samplesCount];

		int zbocze = (int) (0.05 * czestotliwoscProbkowania);

		for (int s = 0; s < result[0].length; s++) {
			double natezenie;

			if (s < zbocze)
				natezenie = minNatezenie + (maxNatezenie - minNatezenie) * s / zbocze;
			else if (s < samplesCount / 2)
				natezenie = maxNatezenie;
			else if (s < samplesCount / 2 + zbocze)
				natezenie = maxNatezenie
						+ (minNatezenie - maxNatezenie) * (s - samplesCount / 2) / zbocze;
			else
				natezenie = minNatezenie;

			result[0][s] = natezenie * Math.sin((2.0 * Math.PI * s * czestProc) / (double) czestotliwoscProbkowania);
			result[1][s] = natezenie * Math.sin((2.0 * Math.PI * s * czestProc) / (double) czestotliwoscProbkowania);
		}
		return result;
	}

	/**
	 * Must be called before start, and again after changing okresStym or okresModulacji. It
	 * rebuilds the noise, the window and the tone buffer from the current settings.
	 */
	public void pronto() {
		szumBialy = generujSzumBialy();
		szumPoFiltracji = new short[szumBialy.length];
		rmsSzumuPoFiltracji = new float[2];
		oknoModulacji = new float[(int) (okresStym * 44100)];
		for (int i = 0; i < oknoModulacji.length; i++)
			oknoModulacji[i] = (float) wartoscOkna(i, 1102, (int) (okresModulacji * 44100));
		bufor = new short[(int) (okresStym * 44100) * 2];
	}

	/**
	 * The caller must hold blokada. When the queue is empty aktualnyParam is kept, so the last
	 * record is rendered again on every loop until a new one arrives.
	 */
	private boolean przepiszParametryDzwieku() {
		if (kolejkaParam.isEmpty())
			return false;
		else {
			aktualnyParam = kolejkaParam.remove(0);
			return true;
		}
	}

	/**
	 * Appends without clearing, so queued tones play in order, one block each, and the last one
	 * repeats.
	 */
	public void dodajDoKolejkiOdtwarzaniaTonISzum(double czestProgP, double czestProgL, double natProgP, double natProgL, double natSzumP, double natSzumL,
			int zbocze) {
		synchronized (blokada) {
			ParamSuoni param = new ParamSuoni();
			param.rodzajDzwieku = ParamSuoni.RD_SYGTONALNY;
			param.czestP = czestProgP;
			param.czestL = czestProgL;
			param.natP = natProgP;
			param.natL = natProgL;
			param.natSzumP = natSzumP;
			param.natSzumL = natSzumL;
			param.zbocze = zbocze;
			kolejkaParam.add(param);
		}
	}

	/**
	 * Removes only pending records. aktualnyParam keeps playing, because an empty queue keeps it.
	 */
	public void wyczyscKolejkeOdtwarzania() {
		synchronized (blokada) {
			kolejkaParam.clear();
		}
	}

	/**
	 * Restarts the current sound with new noise levels by replacing the whole queue with a
	 * modified copy. Does nothing before the first record is taken. The copy has akt true, so a
	 * speech word is written again.
	 */
	public void zmienSzum(double natSzumP, double natSzumL) {
		synchronized (blokada) {
			if (aktualnyParam != null) {
				ParamSuoni param = aktualnyParam.clone();
				param.natSzumP = natSzumP;
				param.natSzumL = natSzumL;
				kolejkaParam.clear();
				kolejkaParam.add(param);
			}
		}

	}

	/**
	 * Clears the queue, then reuses dodajDoKolejkiOdtwarzaniaTonISzum. The nested synchronized on
	 * the same lock is allowed because Java monitors are reentrant. The queued record always gets
	 * zbocze 0.
	 */
	public void odtworzTonISzum(double czestProgP, double czestProgL, double natProgP, double natProgL, double natSzumP, double natSzumL,
			int zbocze) {
		synchronized (blokada) {
			kolejkaParam.clear();
			dodajDoKolejkiOdtwarzaniaTonISzum(czestProgP, czestProgL, natProgP, natProgL, natSzumP, natSzumL, 0);
		}
	}

	public void odtworzTonISzum(double czestProgP, double czestProgL, double natProgP, double natProgL, double natSzumP, double natSzumL) {
		odtworzTonISzum(czestProgP, czestProgL, natProgP, natProgL, natSzumP, natSzumL, 0);
	}

	/**
	 * uruchom measures the sweep's elapsed time from the moment this record is taken from the
	 * queue.
	 */
	public void odtworzTonZmiennyISzum(double czestProgP, double czestProgL, double natProgP, double natProgL, double zmCzestProgP,
			double zmCzestProgL, double zmNatProgP, double zmNatProgL) {
		synchronized (blokada) {
			ParamSuoni param = new ParamSuoni();
			param.rodzajDzwieku = ParamSuoni.RD_SYGTONALNYZMIENNY;
			param.czestP = czestProgP;
			param.czestL = czestProgL;
			param.natP = natProgP;
			param.natL = natProgL;
			param.zmCzestP = zmCzestProgP;
			param.zmCzestL = zmCzestProgL;
			param.zmNatP = zmNatProgP;
			param.zmNatL = zmNatProgL;

			kolejkaParam.clear();
			kolejkaParam.add(param);
		}
	}

	/**
	 * Both channels get the same frequency and base level. The split into two levels happens in
	 * wpiszSygKalib.
	 */
	public void odtworzSygKalib(int natezenie, double czestotliwosc, double roznicaMiedzyUchami) {
		synchronized (blokada) {
			ParamSuoni param = new ParamSuoni();
			param.rodzajDzwieku = ParamSuoni.RD_SYGKALIB;
			param.natP = param.natL = natezenie;
			param.czestP = czestotliwosc;
			param.czestL = czestotliwosc;
			param.roznicaSygKalib = roznicaMiedzyUchami;
			kolejkaParam.clear();
			kolejkaParam.add(param);
		}
	}

	/**
	 * Tone levels are set to CISZA, so only speech and noise play.
	 */
	public void odtworzNowaListe(int natMowyP, int natMowyL, int natSzumP, int natSzumL) {
		synchronized (blokada) {
			ParamSuoni param = new ParamSuoni();
			param.rodzajDzwieku = ParamSuoni.RD_SYGMOWY;
			// Advances from the current record's list. A non-speech record has lista -1, so it
			// also yields 0.
			param.lista = aktualnyParam != null ? aktualnyParam.lista + 1 : 0;
			param.slowo = 0;
			param.natL = GeneratoreSonoro.CISZA;
			param.natP = GeneratoreSonoro.CISZA;
			param.natMowyP = natMowyP;
			param.natMowyL = natMowyL;
			param.natSzumP = natSzumP;
			param.natSzumL = natSzumL;
			param.zbocze = 0;

			kolejkaParam.clear();
			kolejkaParam.add(param);
		}
	}

	/**
	 * akt comes back true from clone, so the next word is written once when the speech source
	 * reports it ready.
	 */
	public void odtworzNastSlowo() {
		synchronized (blokada) {
			if (aktualnyParam != null) {
				ParamSuoni param = aktualnyParam.clone();
				param.slowo = aktualnyParam.slowo + 1;
				kolejkaParam.clear();
				kolejkaParam.add(param);
			}
		}
	}

	/**
	 * One record per word. An empty array just clears the queue.
	 */
	public void odtworzSlowa(int natMowyP, int natMowyL, int natSzumP, int natSzumL, int[] slowa, boolean jakoCiagJednolity) {
		synchronized (blokada) {
			ParamSuoni param = new ParamSuoni();
			param.rodzajDzwieku = ParamSuoni.RD_SYGMOWY;
			param.lista = 0;
			param.slowo = 0;
			param.natL = GeneratoreSonoro.CISZA;
			param.natP = GeneratoreSonoro.CISZA;
			param.natMowyP = natMowyP;
			param.natMowyL = natMowyL;
			param.natSzumP = natSzumP;
			param.natSzumL = natSzumL;
			param.zbocze = 0;

			kolejkaParam.clear();
			for (int i = 0; i < slowa.length; i++) {
				ParamSuoni param2 = param.clone();
				param2.slowo = slowa[i];
				// With jakoCiagJednolity only the first word fades in and only the last fades out.
				// A single word gets both flags, value 3.
				if (jakoCiagJednolity && i == 0)
					param2.zbocze |= ParamSuoni.ZB_ROSNACE;
				if (jakoCiagJednolity && i == slowa.length - 1)
					param2.zbocze |= ParamSuoni.ZB_OPADAJACE;
				kolejkaParam.add(param2);
			}
		}
	}

	/**
	 * The masker record carries no levels. wpiszSzumMaskera takes everything from
	 * generatorMaskera.
	 */
	public void odtworzSzumMaskujacy() {

		synchronized (blokada) {
			ParamSuoni param = new ParamSuoni();
			param.rodzajDzwieku = ParamSuoni.RD_SZUMMASKUJACY;
			kolejkaParam.clear();
			kolejkaParam.add(param);
		}

	}

	/**
	 * Returns 256 minus the peak, floored at 0. A silent block gives 256, and a block peaking at
	 * 256 or more gives 0, so no background tone is added.
	 */
	protected double podajPoziomSzumu(double natezenieTonu, double maxNatSzumu) {
		return Math.max(0.0, Math.pow(2, 8.0) - natezenieTonu);
	}

	/**
	 * Amplitude = 10^((podajRetspl(f) + level + offset)/20), capped at 32767. For example, offset
	 * 0, retspl 0 and level 40 give 100, while level 100 gives 10^5, which is capped.
	 */
	protected double obliczAmplitudeTonu(double natProgowyUcha, double czestotliwosc, double natSkalibracyjne) {
		double result = 0.0;
		// Levels at or below CISZA leave the amplitude at 0.
		if (GeneratoreSonoro.CISZA < natProgowyUcha)
			result = Math.min(Math.pow(10.0, (podajRetspl(czestotliwosc) + natProgowyUcha + natSkalibracyjne) / 20.0), 32767.0);

		return result;
	}

	/**
	 * Measures one channel (kanal 0 is the even samples) between the first and last sample
	 * exceeding PROGSYGNALUMOWY times the peak. With a peak of 10000 the threshold is 300. Only
	 * samples above the positive threshold are tested.
	 */
	protected float obliczRms(int kanal, short[] tab) {

		int max = 0;
		for (int i = kanal; i < tab.length; i += 2) {
			max = Math.max(max, Math.abs(tab[i]));
		}

		int poczatek = -1;
		int koniec = -1;

		for (int i = kanal; i < tab.length; i += 2) {

			if (max * GeneratoreSonoro.PROGSYGNALUMOWY < tab[i]) {
				if (poczatek == -1)
					poczatek = i;
				koniec = i;
			}

		}

		float result = 0.0f;
		for (int i = poczatek; i < koniec; i += 2)
			result += tab[i] * tab[i];

		// The span is counted in array positions, and halving it gives the number of frames of
		// this channel, in integer division.
		result /= (koniec - poczatek) / 2;

		// Returning 1 instead of 0 keeps callers that divide by the RMS finite.
		if (0 < result)
			return (float) Math.sqrt(result);
		else
			return 1.0f;

	}

	protected float[] obliczRmsKanalow(short[] tab) {
		return new float[] { obliczRms(0, tab), obliczRms(1, tab) };
	}

	/**
	 * Scales each channel so its RMS equals that of a 1000 Hz sine at the given level. A sine of
	 * amplitude A has RMS A/√2, which is why the target is divided by √2.
	 */
	protected short[] filtrujStereo(short[] tab, double natProgowyP, double natProgowyL, double maxNatSzumu) {
		double amplitudaSygnaluL = obliczAmplitudeTonu(natProgowyL, 1000.0, maxNatSzumu) / Math.sqrt(2);
		double amplitudaSygnaluP = obliczAmplitudeTonu(natProgowyP, 1000.0, maxNatSzumu) / Math.sqrt(2);

		float[] rms = obliczRmsKanalow(tab);

		double wspL = amplitudaSygnaluL / rms[0];
		double wspP = amplitudaSygnaluP / rms[1];

		short[] result = new short[tab.length];

		for (int i = 0; i < tab.length; i += 2) {
			result[i] = (short) (tab[i] * wspL);
			result[i + 1] = (short) (tab[i + 1] * wspP);
		}

		return result;
	}

	/**
	 * Mixes noise in so each channel's noise RMS matches a 1000 Hz sine at that channel's level.
	 * The noise is indexed modulo its length, so a shorter array repeats. The ends get short
	 * linear ramps of czasNarastania array positions, at most 10, which is 5 frames per channel.
	 */
	protected void dodajSzum(short[] bufor, short[] szum, float[] rmsFiltrowanegoSzumu, double natProgowyP, double natProgowyL, double maxNatSzumu) {

		double amplitudaSygnaluL = 0.0;
		if (GeneratoreSonoro.CISZA < natProgowyL)
			amplitudaSygnaluL = obliczAmplitudeTonu(natProgowyL, 1000.0, maxNatSzumu) / Math.sqrt(2) / rmsFiltrowanegoSzumu[0];
		double amplitudaSygnaluP = 0.0;
		if (GeneratoreSonoro.CISZA < natProgowyP)
			amplitudaSygnaluP = obliczAmplitudeTonu(natProgowyP, 1000.0, maxNatSzumu) / Math.sqrt(2) / rmsFiltrowanegoSzumu[1];

		// Caps the ramp at half the noise length, so the ramp stays within one pass of a very
		// short noise array.
		int czasNarastania = Math.min(10, szum.length / 2);

		if (amplitudaSygnaluL != 0.0) {
			for (int i = 0; i < czasNarastania; i += 2)
				bufor[i] += szum[i % szum.length] * amplitudaSygnaluL * i / czasNarastania;
			for (int i = czasNarastania; i < bufor.length - czasNarastania; i += 2)
				bufor[i] += szum[i % szum.length] * amplitudaSygnaluL;
			for (int i = bufor.length - czasNarastania; i < bufor.length; i += 2)
				bufor[i] += szum[i % szum.length] * amplitudaSygnaluL * (bufor.length - i) / czasNarastania;
		}

		if (amplitudaSygnaluP != 0.0) {
			for (int i = 1; i < czasNarastania; i += 2)
				bufor[i] += szum[i % szum.length] * amplitudaSygnaluP * i / czasNarastania;
			for (int i = czasNarastania + 1; i < bufor.length - czasNarastania; i += 2)
				bufor[i] += szum[i % szum.length] * amplitudaSygnaluP;
			for (int i = bufor.length - czasNarastania + 1; i < bufor.length; i += 2)
				bufor[i] += szum[i % szum.length] * amplitudaSygnaluP * (bufor.length - i) / czasNarastania;
		}

	}

	/**
	 * Adds a very low sine, the same on both channels, whose amplitude comes from podajPoziomSzumu
	 * and the block's peak.
	 */
	protected void dodajTon(short[] bufor, double maxNatSzumu) {

		double natTonu = 0.0;

		for (short s : bufor)
			natTonu = Math.max(Math.abs(s), natTonu);

		double amplitudaTonu = podajPoziomSzumu(natTonu, maxNatSzumu);

		if (0 < amplitudaTonu) {

			// Rounds to a whole number of cycles per block so consecutive blocks join. For 22050
			// frames, 22050·5/44100 = 2.5 rounds to 3, giving 3/22050·44100 = 6 Hz. Blocks under
			// 4410 frames round to 0 cycles and get nothing added.
			double czestotliwoscTonu = Math.round((bufor.length / 2.0) * GeneratoreSonoro.CZESTTLA / GeneratoreSonoro.CZESTOTLIWOSC)
					/ (double) (bufor.length / 2) * GeneratoreSonoro.CZESTOTLIWOSC;

			int licznik = 0;
			double argT = (2.0 * Math.PI * czestotliwoscTonu) / GeneratoreSonoro.CZESTOTLIWOSC;
			for (int t = 0; t < bufor.length; t += 2) {
				short x = (short) (Math.sin(licznik * argT) * amplitudaTonu);
				bufor[t] += x;
				bufor[t + 1] += x;
				licznik++;
			}
		}
	}

	/**
	 * Linear fades driven by aktualnyParam.zbocze. czasNarastania counts array positions, so the
	 * 1102 from wpiszSygnalMowy fades 551 frames, about 12.5 ms.
	 */
	protected void zastosujZbocza(short[] bufor, int czasNarastania, int typZbocza) {
		if ((aktualnyParam.zbocze & ParamSuoni.ZB_ROSNACE) != 0)
			for (int i = 0; i < czasNarastania; i += 2) {
				bufor[i] = (short) (bufor[i] * (double) i / czasNarastania);
				bufor[i + 1] = (short) (bufor[i + 1] * (double) i / czasNarastania);
			}
		if ((aktualnyParam.zbocze & ParamSuoni.ZB_OPADAJACE) != 0)
			for (int i = 0; i < czasNarastania; i += 2) {
				bufor[bufor.length - i - 2] = (short) (bufor[bufor.length - i - 2] * (double) i / czasNarastania);
				bufor[bufor.length - i - 1] = (short) (bufor[bufor.length - i - 1] * (double) i / czasNarastania);
			}
	}

	/**
	 * Writes one block of zeros plus the background tone. It returns the block length in seconds,
	 * for example 22050 frames gives 0.5.
	 */
	protected double wpiszCisze() {
		double maxNatezenieTonu = przeliczNaAmplitude(GeneratoreSonoro.CISZA);

		short[] bufor = new short[(int) (okresStym * 44100) * 2];

		for (int i = 0; i < bufor.length; i += 2) {
			bufor[i] = 0;
			bufor[i + 1] = 0;
		}

		dodajTon(bufor, maxNatezenieTonu);

		przetworzWyjscie(bufor);

		return (bufor.length / 2.0) / 44100.0;
	}

	/**
	 * Sizes everything by the loudest of the tone and noise levels. It writes windowed sines into
	 * bufor, then filtered noise and the background tone. The sine phase restarts at 0 in every
	 * block.
	 */
	protected double wpiszTonSygnal() {

		double maxNatezenieTonu = przeliczNaAmplitude(Math.max(Math.max(Math.max(aktualnyParam.natP, aktualnyParam.natL), aktualnyParam.natSzumP),
				aktualnyParam.natSzumL));

		double amplitudaP = obliczAmplitudeTonu(aktualnyParam.natP, aktualnyParam.czestP, maxNatezenieTonu);
		double amplitudaL = obliczAmplitudeTonu(aktualnyParam.natL, aktualnyParam.czestL, maxNatezenieTonu);

		float k0 = (float) ((2.0 * Math.PI * aktualnyParam.czestL) / GeneratoreSonoro.CZESTOTLIWOSC);
		float k1 = (float) ((2.0 * Math.PI * aktualnyParam.czestP) / GeneratoreSonoro.CZESTOTLIWOSC);

		for (int t = 0, tm = 0; t < bufor.length; t += 2, tm++) {
			bufor[t] = (short) (amplitudaL * oknoModulacji[tm] * Math.sin(tm * k0));
			bufor[t + 1] = (short) (amplitudaP * oknoModulacji[tm] * Math.sin(tm * k1));
		}

		// Refilters szumBialy into szumPoFiltracji for each block. A channel whose noise is at or
		// below CISZA is given NaN instead of a frequency.
		FiltrSzumuMaskujacego.filtruj(szumPoFiltracji, rmsSzumuPoFiltracji, szumBialy,
				GeneratoreSonoro.CISZA < aktualnyParam.natSzumP ? aktualnyParam.czestP : Double.NaN,
				GeneratoreSonoro.CISZA < aktualnyParam.natSzumL ? aktualnyParam.czestL : Double.NaN);

		dodajSzum(bufor, szumPoFiltracji, rmsSzumuPoFiltracji, aktualnyParam.natSzumP, aktualnyParam.natSzumL,
				maxNatezenieTonu);

		dodajTon(bufor, maxNatezenieTonu);

		przetworzWyjscie(bufor);

		return (bufor.length / 2.0) / 44100.0;
	}

	/**
	 * Writes one channel of bufor (offset 0 left, 1 right). t runs from 0 to 1 across the block,
	 * frequency is czestPP·qc^t and amplitude ampliP·qa^t, so both change exponentially. For
	 * example, 1000 Hz to 2000 Hz gives about 1414 Hz at mid-block.
	 */
	private float podajFragmentSygSinZmiennego(int offset, float czestPP, float czestPK, float ampliP, float ampliK, float fa) {

		double qc = czestPK / czestPP;
		double qa = ampliK / ampliP;
		double qt = 2.0 / (double) bufor.length;

		double t = 0.0;

		// faza liczona w okresach (ulamek 2 PI)
		float p = 0;

		// p counts phase in whole cycles and grows by f/44100 per frame. Accumulating it, rather
		// than computing sin(f·t), keeps the waveform continuous while f changes.
		for (int i = offset, tm = 0; i < bufor.length; i += 2, tm++) {
			float f = (float) Math.pow(qc, t) * czestPP;
			bufor[i] = (short) ((float) Math.pow(qa, t) * ampliP * (modulacje ? oknoModulacji[tm] : 1.0f)
					* (float) Math.sin(6.2831855f * p + fa));
			p += f / 44100.0f;
			t += qt;

		}

		// Only the fractional cycle is kept, converted to radians and offset by the starting
		// phase, so the next block starts where this one ended.
		return (float) (p - Math.floor(p)) * 6.2831855f + fa;

	}

	/**
	 * dt is the seconds elapsed since the record was taken. Each call renders the stretch from dt
	 * to dt + okresStym.
	 */
	protected double wpiszTonZmienny(double dt, WynikWpisaniaSygSinZmiennego wynik) {

		// For czestP 1000, zmCzestP 1, dt 0.5 and okresStym 0.5, the block sweeps from about 1414
		// Hz to 2000 Hz.
		float czestPP = (float) (Math.pow(2.0, aktualnyParam.zmCzestP * dt) * aktualnyParam.czestP);
		float czestPK = (float) (Math.pow(2.0, (okresStym + dt) * aktualnyParam.zmCzestP) * aktualnyParam.czestP);

		double maxNatCzestPP = podajMaxGlosnosc(czestPP);
		double maxNatCzestPK = podajMaxGlosnosc(czestPK);

		double maxNatP = Math.min(maxNatCzestPP, maxNatCzestPK);

		// Levels move linearly in dB and are capped at the lower podajMaxGlosnosc of the block's
		// start and end frequencies.
		double natPP = Math.min(maxNatP, aktualnyParam.natP + aktualnyParam.zmNatP * dt);
		double natPK = Math.min(maxNatP, aktualnyParam.natP + (okresStym + dt) * aktualnyParam.zmNatP);

		float czestLP = (float) (Math.pow(2.0, aktualnyParam.zmCzestL * dt) * aktualnyParam.czestL);
		float czestLK = (float) (Math.pow(2.0, (okresStym + dt) * aktualnyParam.zmCzestL) * aktualnyParam.czestL);

		double maxNatCzestLP = podajMaxGlosnosc(czestLP);
		double maxNatCzestLK = podajMaxGlosnosc(czestLK);

		double maxNatL = Math.min(maxNatCzestLP, maxNatCzestLK);

		double natLP = Math.min(maxNatL, aktualnyParam.natL + aktualnyParam.zmNatL * dt);
		double natLK = Math.min(maxNatL, aktualnyParam.natL + (okresStym + dt) * aktualnyParam.zmNatL);

		// Noise levels come from podsluch based on the end level. Without a listener no noise is
		// added.
		double natSzumL = podsluch == null ? GeneratoreSonoro.CISZA : podsluch.podajNatSzumu(natLK);
		double natSzumP = podsluch == null ? GeneratoreSonoro.CISZA : podsluch.podajNatSzumu(natPK);

		double maxNatezenieTonu = przeliczNaAmplitude(Math.max(Math.max(Math.max(natPP, natPK), Math.max(natLP, natLK)), Math.max(natSzumL, natSzumP)));

		float amplitudaPP = (float) obliczAmplitudeTonu(natPP, czestPP, maxNatezenieTonu);
		float amplitudaPK = (float) obliczAmplitudeTonu(natPK, czestPK, maxNatezenieTonu);

		float amplitudaLP = (float) obliczAmplitudeTonu(natLP, czestLP, maxNatezenieTonu);
		float amplitudaLK = (float) obliczAmplitudeTonu(natLK, czestLK, maxNatezenieTonu);

		wynik.czestP = czestPK;
		wynik.natP = natPK;
		wynik.czestL = czestLK;
		wynik.natL = natLK;

		// True when the end level reached the cap, so the caller learns the sweep is at its limit.
		wynik.pozaZakresemP = maxNatP <= wynik.natP;
		wynik.pozaZakresemL = maxNatL <= wynik.natL;

		// A channel whose start and end amplitudes are both 0 is zeroed instead of synthesised.
		if (amplitudaLP == 0 && amplitudaLK == 0)
			for (int i = 0; i < bufor.length; i += 2)
				bufor[i] = 0;
		else
			fazaL = podajFragmentSygSinZmiennego(0, czestLP, czestLK, amplitudaLP, amplitudaLK, fazaL);
		if (amplitudaPP == 0 && amplitudaPK == 0)
			for (int i = 1; i < bufor.length; i += 2)
				bufor[i] = 0;
		else if (amplitudaPP == amplitudaLP && amplitudaPK == amplitudaLK && czestPP == czestLP && czestPK == czestLK) {
			for (int i = 0; i < bufor.length; i += 2)
				bufor[i + 1] = bufor[i];
		} else
			fazaP = podajFragmentSygSinZmiennego(1, czestPP, czestPK, amplitudaPP, amplitudaPK, fazaP);

		FiltrSzumuMaskujacego.filtruj(szumPoFiltracji, rmsSzumuPoFiltracji, szumBialy, GeneratoreSonoro.CISZA < natSzumL ? czestPP : Double.NaN,
				GeneratoreSonoro.CISZA < natSzumP ? czestLP : Double.NaN);

		dodajSzum(bufor, szumPoFiltracji, rmsSzumuPoFiltracji, natSzumL, natSzumP, maxNatezenieTonu);

		dodajTon(bufor, maxNatezenieTonu);

		przetworzWyjscie(bufor);

		return (bufor.length / 2.0) / 44100.0;
	}

	/**
	 * Splits natP by ±roznicaSygKalib/2. For natP 60 and difference 10, the first half plays at 65
	 * dB and the rest at 55 dB, both channels at czestP.
	 */
	protected double wpiszSygKalib() {

		double maxNatezenieTonu = przeliczNaAmplitude(aktualnyParam.natP);

		double[][] ton = generujTonStereo(GeneratoreSonoro.CZESTOTLIWOSC, aktualnyParam.czestP, okresStym,
				obliczAmplitudeTonu(aktualnyParam.natP + aktualnyParam.roznicaSygKalib / 2.0, aktualnyParam.czestP, maxNatezenieTonu),
				obliczAmplitudeTonu(aktualnyParam.natP - aktualnyParam.roznicaSygKalib / 2.0, aktualnyParam.czestP, maxNatezenieTonu));

		int p1 = 0;
		short[] bufor = new short[ton[0].length * 2];
		for (int t = 0; t < ton[0].length; t++) {
			bufor[p1] = (short) (ton[0][t]);
			bufor[p1 + 1] = (short) (ton[1][t]);
			p1 += 2;
		}

		dodajTon(bufor, maxNatezenieTonu);

		przetworzWyjscie(bufor);

		return (bufor.length / 2.0) / 44100.0;

	}

	/**
	 * Values below 12767 pass unchanged. Above that the output is 32767 -
	 * 20000·e^(-(|x|-12767)/20000), which equals 12767 at the knee and approaches 32767 without
	 * reaching it. For example, x = 32767 maps to about 25409, so the result always fits a short.
	 */
	public static short kompresujDynamike(double x) {

		// wyznaczam prog kompresji
		int maxAmplituda = 32767;
		int progKompresji = 20000;

		if (12767 > Math.abs(x))
			return (short) (x);
		else
			return (short) (Math.signum(x) * (maxAmplituda - progKompresji * Math.exp((-Math.abs(x) + maxAmplituda - progKompresji) / (double) progKompresji)));
	}

	/**
	 * Falls back to a silence block when no masker fragment is available.
	 */
	protected double wpiszSzumMaskera() {
		if (generatorMaskera == null || !generatorMaskera.czyDostepnyFragmentMaskera())
			return wpiszCisze();
		else {
			double[][] sygnalMaskera = generatorMaskera.podajFragmentSygnaluMaskera();
			double maxNatezenie = GeneratorMaskera.obliczMaksymalneNatezenie(sygnalMaskera);
			double maksymalnyPoziomSygnalu = przeliczNaAmplitude(maxNatezenie);
			double amplituda = obliczAmplitudeTonu(podajRetspl(1000.0), 1000.0, maksymalnyPoziomSygnalu)
					/ 1.0;

			short[] bufor = new short[sygnalMaskera[0].length * 2];

			// Below podajMaxGlosnosc(1000.0) the masker is scaled linearly. Otherwise every sample
			// goes through kompresujDynamike so loud peaks bend instead of overflowing.
			if (maxNatezenie < podajMaxGlosnosc(1000.0)) {
				for (int t = 0, tm = 0; t < bufor.length; t += 2, tm++) {
					bufor[t] = (short) (amplituda * sygnalMaskera[0][tm]);
					bufor[t + 1] = (short) (amplituda * sygnalMaskera[1][tm]);

				}
			} else {
				for (int t = 0, tm = 0; t < bufor.length; t += 2, tm++) {
					bufor[t] = kompresujDynamike(amplituda * sygnalMaskera[0][tm]);
					bufor[t + 1] = kompresujDynamike(amplituda * sygnalMaskera[1][tm]);

				}
			}

			dodajTon(bufor, maksymalnyPoziomSygnalu);

			przetworzWyjscie(bufor);

			return (bufor.length / 2.0) / 44100.0;
		}
	}

	/**
	 * Pads with leading and trailing zeros in whole multiples of the modulation period. With
	 * okresModulacji 0.5 (22050), delays of 0.5 s and a 30000-sample signal, this gives 22050
	 * leading zeros, the signal rounded up to 44100 and 22050 trailing zeros: 88200 in total, with
	 * the signal at 22050.
	 */
	protected short[] dopelnijBufor(short[] sygnal, double opoznienieP, double opoznienieK) {
		int okresModulacjiProbki = (int) (okresModulacji * 44100.0);
		long przesuniecieNaOkresModulacji = Math.round((opoznienieP * 44100.0) / okresModulacjiProbki);
		int liczbaProbekDodanychNaPoczatku = (int) (przesuniecieNaOkresModulacji * okresModulacjiProbki);
		int liczbaProbekPoBufor = (int) (Math.ceil(sygnal.length / (double) okresModulacjiProbki) * okresModulacjiProbki);
		int liczbaProbekPoDodanych = (int) (Math.round((opoznienieK * 44100.0) / okresModulacjiProbki) * okresModulacjiProbki);
		short[] b = new short[liczbaProbekPoBufor + liczbaProbekDodanychNaPoczatku + liczbaProbekPoDodanych];
		System.arraycopy(sygnal, 0, b, liczbaProbekDodanychNaPoczatku, sygnal.length);
		return b;
	}

	/**
	 * Returns rozmiar noise samples continuing from pozycjaSzumuMowy and wrapping around the
	 * source, then advances the position.
	 */
	protected short[] generujSzumMowy(int rozmiar) {
		int okresModulacjiProbki = (int) (okresModulacji * 44100.0);
		double wspSingalPodczasSzumu = 1.0 / Math.pow(10.0, 0.75);

		short[] szumMowy = this.szumMowy != null ? this.szumMowy : generujSzumBialy();

		short[] szum = new short[rozmiar];

		for (int i = 0; i < szum.length; i++) {
			// When modulacje is on, the second half of each modulation period is multiplied by
			// 10^-0.75 ≈ 0.178, about 15 dB lower. Positions count array entries, not frames.
			double wspSygnalu = modulacje && (pozycjaSzumuMowy + i) % okresModulacjiProbki >= okresModulacjiProbki / 2 ? wspSingalPodczasSzumu
					: 1.0;
			szum[i] = (short) (szumMowy[(pozycjaSzumuMowy + i) % szumMowy.length] * wspSygnalu);
		}
		pozycjaSzumuMowy += szum.length;

		return szum;

	}

	/**
	 * With wypelnijBuforSlowem, fetches the word, scales it to the speech levels, pads it with 0.5
	 * s on each side, adds noise relative to the padded buffer's RMS and applies the record's
	 * fades. Otherwise it writes an empty block of okresStym length.
	 */
	protected float wpiszSygnalMowy(boolean wypelnijBuforSlowem) {

		double maxNatSzumu = Math.max(Math.max(aktualnyParam.natMowyP, aktualnyParam.natMowyL), Math.max(aktualnyParam.natSzumP, aktualnyParam.natSzumL));

		double maxNatezenieTonu = przeliczNaAmplitude(maxNatSzumu);

		short[] bufor;
		if (wypelnijBuforSlowem) {
			bufor = dopelnijBufor(
					filtrujStereo(baza.podajSygnalMowy(aktualnyParam.lista, aktualnyParam.slowo), aktualnyParam.natMowyP, aktualnyParam.natMowyL,
							maxNatezenieTonu), 0.5, 0.5);
			dodajSzum(bufor, generujSzumMowy(bufor.length), obliczRmsKanalow(bufor), aktualnyParam.natSzumP, aktualnyParam.natSzumL, maxNatezenieTonu);
			zastosujZbocza(bufor, 1102, aktualnyParam.zbocze);
		} else
			bufor = new short[(int) (okresStym * 44100) * 2];

		dodajTon(bufor, maxNatezenieTonu);

		przetworzWyjscie(bufor);

		// Called whenever a source is set, even when no word was fetched.
		if (baza != null)
			baza.zwolnijSygnalyMowy(aktualnyParam.lista, aktualnyParam.slowo);

		return (bufor.length / 2.0f) / 44100.0f;
	}

	/**
	 * Starts at most one thread. A later call does nothing until stop clears watek.
	 */
	public void start() {
		if (watek == null) {
			watek = new ThreadGeneratore(this);
			watek.start();
		}
	}

	/**
	 * Sleeps only for positive times. An interruption is printed and ignored.
	 */
	private void czekaj(int i) {
		if (0 < i)
			try {
				Thread.sleep(i);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Resets both time counters and then renders until koniec is set. Every iteration ends with an
	 * extra silence block after the record's own output.
	 */
	public void uruchom(ThreadGeneratore threadGeneratore) {
		czasOdtwarzania = 0;
		czasCiszy = 0;

		while (!threadGeneratore.koniec) {

			// tutaj sprawdzam czy oczekuje
			int czasOczekiwania = (int) (((czasOdtwarzania + czasCiszy - okresStym / 2.0) * 1000) - podajOpoznienie() / 10);

			// The wait is the total seconds written so far, minus half a block, in milliseconds,
			// minus podajOpoznienie()/10.
			if (0 < czasOczekiwania) {
				czekaj(czasOczekiwania);
			}

			// pobieram dane do grania
			synchronized (blokada) {
				// A new start time is recorded only when a new record is taken, so a repeating
				// sweep keeps accumulating elapsed time.
				if (przepiszParametryDzwieku()) {
					poczatekOdtwarzania = czasOdtwarzania;
				}
			}

			// generuje dzwiek
			if (!threadGeneratore.koniec) {
				if (aktualnyParam != null) {
					switch (aktualnyParam.rodzajDzwieku) {
					case ParamSuoni.RD_BRAK:
						czasCiszy += wpiszCisze();
						break;
					case ParamSuoni.RD_SYGKALIB:
						czasOdtwarzania += wpiszSygKalib();
						break;
					case ParamSuoni.RD_SYGTONALNY:
						czasOdtwarzania += wpiszTonSygnal();
						break;
					case ParamSuoni.RD_SYGTONALNYNARASTAJACY:
					case ParamSuoni.RD_SYGTONALNYOPADAJACY:
						break;
					case ParamSuoni.RD_SYGMOWY:
						// The word is written once, when akt is set and the source reports it
						// ready. Afterwards, or while it is not ready, empty blocks are written.
						if (aktualnyParam.akt && baza != null && baza.czyGotowySygMowy(aktualnyParam.lista, aktualnyParam.slowo)) {
							czasOdtwarzania += wpiszSygnalMowy(true);
							if (podsluch != null && !threadGeneratore.koniec)
								podsluch.zakonczonoWpisywanieSlowaDoBufora(aktualnyParam.lista, aktualnyParam.slowo);
							aktualnyParam.akt = false;
						} else
							czasOdtwarzania += wpiszSygnalMowy(false);
						break;
					case ParamSuoni.RD_SZUMMASKUJACY:
						if (generatorMaskera == null || !generatorMaskera.czyDostepnyFragmentMaskera()) {
							czasCiszy += wpiszCisze();
						} else {
							if (podsluch != null && !threadGeneratore.koniec)
								podsluch.rozpoczetoWpisywanieMaskeraDoBufora(generatorMaskera.podajPoziomMaskera());
							czasOdtwarzania += wpiszSzumMaskera();
						}
						break;
					// Without a listener, an additional silence block is written after the sweep
					// block.
					case ParamSuoni.RD_SYGTONALNYZMIENNY:
						WynikWpisaniaSygSinZmiennego wynik = new WynikWpisaniaSygSinZmiennego();
						czasOdtwarzania += wpiszTonZmienny(czasOdtwarzania - poczatekOdtwarzania, wynik);
						if (podsluch != null && !threadGeneratore.koniec)
							podsluch.zakonczonoWpisywanieSygnaluDoBufora(wynik.czestP, wynik.czestL, wynik.natP, wynik.natL, wynik.pozaZakresemP,
									wynik.pozaZakresemL);
						else
							czasCiszy += wpiszCisze();
						break;

					default:
						czasCiszy += wpiszCisze();
						break;
					}
				}
				// Runs after every record, including when aktualnyParam is still null before the
				// first request.
				czasCiszy += wpiszCisze();
			}

		}

	}

	/**
	 * Signals the thread, waits for it to finish, sleeps for a time derived from the written
	 * totals, and clears watek so start can create a new thread.
	 */
	public void stop() {
		if (watek != null) {
			watek.koniec = true;
			try {
				watek.join();
				// The sum of seconds is cast to long before multiplying by 1000.
				long czasOczekiwania = ((long) (czasOdtwarzania + czasCiszy) * 1000) - podajOpoznienie() / 10;
				if (0 < czasOczekiwania)
					Thread.sleep(czasOczekiwania);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			watek = null;
		}
	}

	/**
	 * Converts a level to a peak amplitude, which the renderers pass on as the third argument of
	 * obliczAmplitudeTonu. Returns 0 in this class.
	 */
	protected double przeliczNaAmplitude(double natezenie) {
		return 0;
	}

	/**
	 * True only while a thread exists and has not been told to stop.
	 */
	public boolean czyTrwaOdtwarzanie() {
		return watek != null && !watek.koniec;
	}

	/**
	 * Delay subtracted in the pacing of uruchom and stop. Returns 0 in this class.
	 */
	protected long podajOpoznienie() {
		return 0;
	}

	/**
	 * Receives every finished block on the generator thread, in order. Does nothing in this class.
	 */
	protected void przetworzWyjscie(short[] bufor) {
	}

}
