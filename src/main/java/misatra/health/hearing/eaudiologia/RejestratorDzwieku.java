package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;

import misatra.health.hearing.FFT;
import misatra.health.hearing.Filtr;
import misatra.health.hearing.klient.PodsluchRejestratoraDzwieku;

import java.util.ArrayList;
import java.util.Arrays;

/** Rejestrator dźwięku z mikrofonu, równocześnie daje oszacowanie szumu własnego. */
public class RejestratorDzwieku {
	/**
	 * Źródło dźwięku dla {@link AudioRecord}.
	 */
	static final int AUDIO_SOURCE = 6;
	
	/** Współczynniki filtru IIR rzędu 6: mianownik (a) i licznik (b). */
	protected static final double[] denominatorCoeffs = { 1.0, -4.01957618111583, 6.189406442920687, -4.453198903544109, 1.420842949621874, -0.1418254738303043, 0.004351177233495156 },
									numeratorCoeffs = { 0.2557411252042575, -0.5114822504085175, -0.25574112520425096, 1.022964500817026, -0.2557411252042585, -0.5114822504085139, 0.25574112520425746 };

	/** Aktualnie działające rejestratory dźwięku ({@link RejestratorDzwieku}). */
	protected static ArrayList<RejestratorDzwieku> activeRecorders = new ArrayList<RejestratorDzwieku>();
	
	/** Liczba okien widma. */
	protected static int spectrumBands = 21;
	
	/**
	 * Bufory cykliczne poziomu szumu tła i oszacowania szumu własnego (dB) z kolejnych próbek.
	 */
	protected static double[] backgroundNoise, ownNoiseEstimates;
	/** Pozycja zapisu do [ownNoiseEstimates / backgroundNoise]. */
	protected static int writeIndex;
	/** Bufor nagrywanego dźwięku. */
	protected static short[] samples;
	/** Rejestrator dźwięków. */
	protected static AudioRecord recorder;
	/** Wątek rejestrowania dźwięku. */
	protected static Thread recordingThread;

	/**
	 * Preferowane urządzenie rejestrujące (API >= 23), lub null
	 */
	protected static AudioDeviceInfo preferredDevice;

	/** Odbiorca powiadomień o obliczeniu szumu tła. */
	protected PodsluchRejestratoraDzwieku listener;

	/** Handler wątku głównego do powiadamiania odbiorców. */
	protected Handler mainHandler = new Handler();

	/**
	 * @param audioManager menedżer audio do wyszukania wbudowanego mikrofonu
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(23)
	public RejestratorDzwieku(AudioManager audioManager) {
		// The buffers, recorder and thread are static, so every instance shares them; only the
		// first instance sizes them.
		if (samples == null) {
			int csRate = 44100;
			// The buffer holds at least 1/8 s (5512 samples at 44100 Hz) or the platform minimum,
			// whichever is larger.
			int size = (int) Math.max( csRate / 8, AudioRecord.getMinBufferSize(csRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)  );
			samples = new short[ size ];
			// Jeżeli bufor jest zbyt krótki, to zmniejsz liczbę okien widma
			if (size < spectrumBands * 256)
				spectrumBands = size / 256;
		}
		if (backgroundNoise == null) {
			// Bufory cykliczne obejmują 10 sekund nagrania
			int howManySamples = (int) ( 441000.0 / samples.length );
			backgroundNoise = new double[howManySamples];
			ownNoiseEstimates = new double[howManySamples];
			writeIndex = 0;
			wyczyscBuforyCykliczne();
		}
		// Od API level 23 (Marshmallow) wybierz wbudowany mikrofon:
		if (preferredDevice == null && Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
			// If there are several built-in microphones, the last one listed is chosen.
			for (int i = 0; i < devices.length; i++)
				if (devices[i].getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC)
					preferredDevice = devices[i];
		}
	}
	
	/**
	 * Podaj długość interwału próbek szumu.
	 * @return czas. 
	 */
	public float podajDlugoscInterwalu() {
		return samples.length / 44100f;
	}

	/**
	 * Ustal odbiorcę zdarzeń pochodzących z rejestratora. Dotychczasowy odbiorca jest
	 * nadpisywany.
	 * 
	 * @param listener
	 *            nowy odbiorca zdarzeń pochodzących z rejestratora.
	 */
	public void dodajPodsluchRejestratoraDzwieku(PodsluchRejestratoraDzwieku listener) {
		this.listener = listener;
	}

	/**
	 * Usuń odbiorcę zdarzeń pochodzących z rejestratora.
	 * 
	 * @param listener
	 *            dotychczasowy odbiorca zdarzeń pochodzących z rejestratora.
	 */
	public void usunPodsluchRejestratoraDzwieku(PodsluchRejestratoraDzwieku listener) {
		// The argument is ignored; the current listener is always cleared.
		this.listener = null;
	}

	/** Metoda obliczająca Root mean square. */
	protected double rootMeanSquare(short[] samples, int howManySamples) {
		double sumOfSquares = 0;
		for (int i = 0; i < Math.min(samples.length, howManySamples); i++)
			sumOfSquares += 1f * samples[i] * samples[i];
		// Divides by howManySamples even if fewer samples were summed, so a count larger than the
		// array lowers the result.
		return Math.sqrt(sumOfSquares / howManySamples);
	}

	/** Metoda przeliczająca Root mean square na poziom dźwięku (SPL). */
	protected double toSoundLevelDb(double rootMeanSquare) {
		// An RMS of 2500 (50 squared) maps to 90 dB; every factor of 10 in RMS adds 20 dB.
		return Math.log10(rootMeanSquare / (50 * 50)) * 20 + 90;
	}

	/** Powiadamia w wątku głównym wszystkie aktywne rejestratory. */
	class ListenerNotifier implements Runnable {
		@Override
		public void run() {
			// Each post updates and notifies every active recorder, so one reading reaches all.
			for (int i = 0; i < activeRecorders.size(); i++) {
				activeRecorders.get(i).aktualizujRozklady();
				activeRecorders.get(i).notifyListener();
			}
		}
	}

	/** Pętla rejestrowania dźwięku w wątku w tle. */
	class RecordingLoop implements Runnable {
		@Override
		public void run() {
			rejestrujDzwiek();
		}
	}

	/** Uruchom rejestrowanie dźwięku. */
	@TargetApi(23)
	public void start() {
		if (recorder == null) {
			// The size is given in bytes: two per 16-bit sample.
			recorder = new AudioRecord(
				AUDIO_SOURCE,
				44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				samples.length * 2
			);

			// Jeśli znaleziono preferowane urządzenie, ustaw je jako urządzenie nagrywające
			if (preferredDevice != null)
				recorder.setPreferredDevice(preferredDevice);

			recorder.startRecording();

			// Rozpocznij rejestrowanie w oddzielnym wątku
			if (recordingThread == null) {
				// The thread is started only once; it ends by itself when recorder becomes null.
				recordingThread = new Thread(new RecordingLoop());
				recordingThread.start();
			}
		}

		// Adding the same instance twice is avoided, so one stop always removes it.
		if (activeRecorders.indexOf(this) == -1)
			activeRecorders.add(this);
	}

	/**
	 * Zatrzymaj rejestrowanie dla tego obiektu. Nagrywanie jest zatrzymywane i zwalniane,
	 * gdy nie ma już aktywnych rejestratorów.
	 */
	public void stop() {
		// The shared recorder is released only when the last active instance stops;
		// rejestrujDzwiek then sees null and exits.
		activeRecorders.remove(this);
		// Jeżeli to był ostatni aktywny rejestrator, zwolnij nagrywanie.
		if (activeRecorders.size() == 0 && recorder != null) {
			synchronized (RejestratorDzwieku.class) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		}
	}

	/** Pętla odczytu próbek i obliczania poziomów szumu. */
	@SuppressLint("NewApi")
	public void rejestrujDzwiek() {
		while ( recorder != null ) {
			// Wypełnij bufor próbkami
			synchronized (RejestratorDzwieku.class) {
				if (recorder == null)
					break;
				recorder.read(samples, 0 /* offset */, samples.length);
			}
			// Pomiń bufory zawierające same zera
			if (czySaDane(samples)) {
				// The spectrum is taken before filtering, because the filter overwrites samples in
				// place.
				double [] pectrum = FFT.Widmo(samples, 256, spectrumBands);
				// Przefiltruj próbki filtrem IIR
				Filtr.iirN6(samples, samples.length, numeratorCoeffs, denominatorCoeffs);
				// The index moves forward before writing, so writeIndex always points at the
				// newest entry.
				writeIndex = ( writeIndex + 1 ) % backgroundNoise.length;
				ownNoiseEstimates[writeIndex] = toSoundLevelDb( estimateNoiseFloor(pectrum) ) - 1.67;
				backgroundNoise[writeIndex] = toSoundLevelDb( rootMeanSquare(samples, samples.length) );

				// Powiadom odbiorców w wątku głównym
				if( recorder != null )
					mainHandler.post(new ListenerNotifier());
			}
		}
		// Rejestrowanie zakończone
		recordingThread = null;
	}

	/** Metoda sprawdzająca czy w buforze jest coś oprócz samych zer. */
	private boolean czySaDane( short[] samples ) {
		for( short el : samples )
		    if( el != 0 )
		    	return true;
		return false;
    }

	/** Wyczyść cykliczne bufory. */
	public void wyczyscBuforyCykliczne() {
		for (int i=0; i < backgroundNoise.length; i++)
			backgroundNoise[i] =
				ownNoiseEstimates[i] = Double.NaN;
	}

	/**
	 * Podaj aktualne oszacowanie szumu własnego.
	 * @return oszacowanie szumu własnego na chwilę obecną.
	 */
	public double podajChwilowyEstymSzumWlasny() {
		// Returns NaN until the first buffer has been processed.
		return ownNoiseEstimates[writeIndex];
	}

	/**
	 * Podaj aktualny szum tła (oszacowanie szumu tła na chwilę obecną).
	 * @return szum tła (oszacowanie szumu tła na chwilę obecną).
	 */
	public double podajChwilowySzumTla() {
		return backgroundNoise[writeIndex];
	}

	/**
	 * Podaj przedział czasowy dla którego rejestrowany jest model szumu.
	 * @return przedział czasowy dla którego rejestrowany jest model szumu.
	 */
	public double podajCzasRejestracjiSredniejKroczacej() {
		int howManyAreReady	= 0;
		for (double value : backgroundNoise)
			howManyAreReady += (Double.isNaN(value)) ? 0 : 1;
		// With 80 valid slots of 5512 samples each this gives about 10 s.
		return  ( howManyAreReady * samples.length / 44100. );
	}

	/**
	 * Podaj ważoną średnią kroczącą szumu tła.
	 * @return średnia krocząca szumu tła (dB).
	 */
	public double podajSredniaKroczacaSzumuTla() {
		double sum = 0;
		double weights = 0;
		for (int i = 0; i < backgroundNoise.length; i++)  {
		    // i = 0 is the newest entry with weight n, and the oldest gets weight 1; NaN slots are
		    // skipped.
		    int index = (backgroundNoise.length + writeIndex - i) % backgroundNoise.length;
		    if (!Double.isNaN(backgroundNoise[index])) {
		    	// waga jest tym większa im jesteśmy bliżej teraźniejszości
		    	sum     += backgroundNoise[index] * (backgroundNoise.length - i);
		    	weights += backgroundNoise.length - i;
		    }
		}
		// Czy są dane? jak tak, to zwróć. 
		return weights!=0 ? sum / weights : 0;
	}

	/**
	 * Podaj ważoną średnią kroczącą oszacowania szumu własnego.
	 * @return średnia krocząca oszacowania szumu własnego (dB).
	 */
	public double podajSredniaKroczacaEstymSzumuWlasnego() {
		double sum = 0;
		double weights = 0;
		// The loop uses the length of backgroundNoise; both buffers were created with the same
		// length.
		for (int i = 0; i < backgroundNoise.length; i++)  {
		    int index = (backgroundNoise.length + writeIndex - i) % backgroundNoise.length;
		    if (!Double.isNaN(ownNoiseEstimates[index])) {
		    	// waga jest tym większa im jesteśmy bliżej teraźniejszości
		    	sum     += ownNoiseEstimates[index] * (backgroundNoise.length - i);
		    	weights += backgroundNoise.length - i;
		    }
		}
		// Czy są dane? jak tak, to zwróć. 
		return weights!=0 ? sum / weights : 0;
	}

	/**
	 * Oszacuj poziom szumu z widma: posortuj pasmo 2000 - 18000 Hz i weź wartość
	 * z 10% najniższych.
	 */
	protected double estimateNoiseFloor(double spectrum[]) {
		// For 21 bands, 2000 Hz maps to index 1 and 18000 Hz to index 17, out of a 22050 Hz range.
		int minFrequency = spectrum.length * 2000 / (44100 / 2);
		int maxFrequency = spectrum.length * 18000 / (44100 / 2);
		// The spectrum array is sorted in place, so the caller's copy is reordered.
		Arrays.sort(spectrum, minFrequency, maxFrequency);
		// Takes the value at the 10% point of the sorted band; with indices 1 and 17 that is index
		// 1 + round(1.6) = 3.
		return Math.sqrt((spectrum.length - 1) * spectrum[minFrequency + (int) Math.round((maxFrequency - minFrequency) * 0.1)]);
	}

	/** Called once per recorded buffer, before the listener; subclasses collect statistics. */
	protected void aktualizujRozklady() {
	}

	/** Powiadom słuchacza o zmianie szumu tła. */
	protected void notifyListener() {
		if (listener != null)
			listener.obliczonoSzumTla();
	}
}
