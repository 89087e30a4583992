package misatra.health.hearing.klient;

import android.os.Handler;

import misatra.health.hearing.AudiogramBekesyego;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.PoziomMaskera;

/** audiometria bekesyego
 */
public class AudiometriaBekesyego
        extends AudiogramBekesyego
        implements PodsluchGeneratoraDzwieku
{
	/// indeks aktualnego punktu krzywej
	public int aktInd = 0;
	/** kierunek zmiany natezenia */
	public int kierunek = 1;
	/** liczba oczekujacych krokow przesuwania kursora */
	protected int pendingShifts = 0;
	/// kierunek ustawiany przy nastepnym wpisie do bufora
	public int nowyKierunek = 1;
	/// licznik wpisow poza zakresem, modulo 10; zeruje sie, gdy sygnal jest w zakresie
	public int pozaZakresem = 0;
	/// czy maskowac szumem, domyslnie, tak
	protected boolean maskingNoise = true;
	/**
	 * Cursor animation steps per second; one step is 1000 / 25 = 40 ms, and each buffer adds
	 * czasBuforaS * 25 steps.
	 */
	public static final int CZEST_ODSWIEZANIA_HZ = 25;
	/// generuje dzwiek
	protected GeneratoreSonoro generator;
	/// do animowania punktow na panelu audiogramu
	protected Handler handler = new Handler();
	/// gdy ustawione, kazdy wpis przechodzi do nastepnego punktu
	protected boolean paused;
	/// do nasluchiwania konca badan
	public Thread watekKonczacy;
	/// oktawy na sekunde
	public double zmianaCzestOktNaS = 1.0 / 60;
	/// dB HL na sekunde
	public double zmianaNatdBNaS = 2.0;	
	
    public AudiometriaBekesyego(GeneratoreSonoro generator)
    {
    	this.generator = generator;
    }
    
    /**
     * Modulation and the 0.5 s periods are set before the listener is attached and pronto() is
     * called, so the first buffer already uses them.
     */
    public void przygotuj(final AudiogramBekesyego.Dane dane)
    {
        generator.impostaModulazioni(true);
        generator.ustalOkresStym(.5);
        generator.impostaPeriodoModulazione(.5);
        generator.dodajPodsluchGeneratoraDzwieku(this);
        generator.pronto();
        ustalDane(dane, true);
    }
    
    public void start()
    {
    	startKrzywej();
    	disegnaDiNuovo();
    }//start
    
	public void stop() {
		generator.stop();
		kierunek = 1;
		pendingShifts = 0;
		disegnaDiNuovo();
	}

	public boolean czyTrwaOdtwarzanie() {
		return generator.czyTrwaOdtwarzanie();
	}

	public int podajKierunek() {
		return this.kierunek;
	}

	/** podaje bieska aktualna intensywnosc sygnalu
	 * */
	public double podajAktIntensywnosc() {
		// A local copy keeps the bounds check and the read on the same index while the audio
		// callback increments aktInd.
		final int aktInd = this.aktInd;// nie moze sie zamienic pod nogami
		if (data == null || data.krzywa == null || podajAktKrzywa() >= data.krzywa.length || data.krzywa[podajAktKrzywa()] == null
				|| !(aktInd < data.krzywa[podajAktKrzywa()].length))
			return Double.NaN;
		return data.krzywa[podajAktKrzywa()][aktInd];
	}// podaje bieska aktualna intensywnosc sygnalu
	
	public void ustalNowyKierunek(int nowyKierunek) {
		this.nowyKierunek = nowyKierunek;
	}

	public void ustalSzumMaskujacy(boolean enable) {this.maskingNoise = enable;}
	public void restart() {
		ustalDane(new Dane(), true);
		startKrzywej();
	}

	/** rozpoczyna odtwarzanie aktualnej krzywej od jej ostatniego punktu;
	 * pusta krzywa jest najpierw czyszczona do punktu poczatkowego */
	public void startKrzywej() {
		generator.stop();
		if (data.czestotliwosci[podajAktKrzywa()] == null) wyczyscKrzywa();
		aktInd = data.czestotliwosci[podajAktKrzywa()].length;
		// A curve whose last frequency already reached CZESTKON is finished, so nothing is played;
		// aktInd still points past its end.
		if (!(data.czestotliwosci[podajAktKrzywa()][aktInd - 1] < AudiogramBekesyego.CZESTKON)) return;
		playTone(podajAktKrzywa(), data.czestotliwosci[podajAktKrzywa()][aktInd - 1],
				data.krzywa[podajAktKrzywa()][aktInd - 1]);
		generator.start();
	}

	public void wyczyscKrzywa() {
		data.czestotliwosci[podajAktKrzywa()] = new double[] { AudiogramBekesyego.CZESTPOCZ };
		data.krzywa[podajAktKrzywa()] = new double[] { AudiogramBekesyego.NATPOCZ };
	}

	public void nastepnaKrzywa() {
		final boolean czyTrwaOdtwarzanie = generator.czyTrwaOdtwarzanie();
		generator.stop();
		ustalAktKrzywa(podajAktKrzywa() + 1);// inkrementacja
		if (czyTrwaOdtwarzanie || czyAktKrzywaPusta()) startKrzywej();
	}

	protected void playTone(int aktKrzywa, double cz, double nat) {
		// Curves 0 and 1 go to the left ear and 2 and up to the right; with one curve both ears
		// get the tone.
		final boolean lewy = aktKrzywa < 2, prawy = !lewy;// oba, gdy pojedyncza krzywa
		final boolean wlng = aktKrzywa % 2 != 0 || curveCount == 1;// modulacja dla krzywych nieparzystych albo gdy jest jedna krzywa
		// -100 dB silences the ear not under test, and its level slope is 0 so it stays silent.
		double
		natL = lewy || curveCount == 1 ? nat : -100,
		natP = prawy || curveCount == 1 ? nat : -100,
		zmnat0L = lewy || curveCount == 1 ? kierunek * zmianaNatdBNaS : 0,
		zmnat0P = prawy || curveCount == 1 ? kierunek * zmianaNatdBNaS : 0;
		generator.impostaModulazioni(wlng);
		generator.odtworzTonZmiennyISzum(cz, cz, natL, natP, zmianaCzestOktNaS, zmianaCzestOktNaS, zmnat0L, zmnat0P);
	}//play

	///to sie wykonuje w wątku współbieznym z wyprowdzaniem dzwieku w audio.
	class CurveEndThread
			extends Thread
	{
		public void run() {
			zakonczonoKrzywa();
		}
	}

	/**
	 * Runs on CurveEndThread, not the audio callback, because stopping or restarting the generator
	 * from inside its own callback would block it.
	 */
	public void zakonczonoKrzywa() {
		if(czyBadanieZakonczone())
		{
			generator.stop();
			disegnaDiNuovo();
			for(PodsluchAudiogramu l : listeners)
				l.zakonczonoBadanie(this);
		}
		else
			nastepnaKrzywa();
		// Cleared last so the next buffer past CZESTKON can start a new end thread only after this
		// curve is handled.
		watekKonczacy = null;
	}//koniecKrzywej
	
	@Override
	public void zakonczonoWpisywanieSygnaluDoBufora(double cz, double czP, double natL, double nat,
			boolean pozaL, boolean pozaP) {
		// The generator reports both channels, so this picks the frequency and level of the ear
		// under test.
		final boolean lewy = podajAktKrzywa() < 2, prawy = !lewy;
		if (!lewy) cz = czP;
		if (lewy) nat = natL;
		if (generator.czyTrwaOdtwarzanie()) {
			final boolean przedzial = lewy ? pozaL : pozaP;
			// Past the end or while paused, every buffer becomes a new point, and the direction is
			// not changed.
			if (cz > CZESTKON || paused) {// do monitorowania konca krzywej
	 			aktInd++;
			} else if (nowyKierunek != kierunek) {
				kierunek = nowyKierunek;
				playTone(podajAktKrzywa(), cz, nat);
	 			aktInd++;
			} else if (przedzial) {// sygnal poza zakresem
				// While out of range, only every tenth buffer adds a point: counter 0 adds one,
				// 1..9 overwrite it.
				if (pozaZakresem == 0) aktInd++;
				pozaZakresem = (pozaZakresem + 1) % 10;// nowy punkt co dziesiate powtorzenie poza zakresem
			} else pozaZakresem = 0;//zeruj, gdy sygnal w zakresie
			dodajDoAktKrzywej(aktInd, cz, nat);
			rozpocznijPrzesuwanie();
			disegnaDiNuovo();//zmien punkt kursora
		}
		// This is checked even when playback has stopped, so the curve still ends; the null test
		// keeps it to one end thread.
		if (cz > CZESTKON && watekKonczacy == null) {
			watekKonczacy = new CurveEndThread();
			watekKonczacy.start();// do monitorowania konca krzywej
		}
	}

@Override
public void zakonczonoWpisywanieSlowaDoBufora(int typ, int id) {}

@Override
public void rozpoczetoWpisywanieMaskeraDoBufora(PoziomMaskera p) {}

/** do sterowania przeseunieciem znackiem w widoku */
@Override
public void rozpocznijPrzesuwanie()
{
 	final int ostInd = this.data.czestotliwosci[this.activeCurve].length - 1;
 	pointX = (float) this.data.czestotliwosci[this.activeCurve][ostInd];
 	pointY = (float) this.data.krzywa[this.activeCurve][ostInd];
 	pointVisible = true;
 	// While steps are still queued, a chain of posts is already running, so only its count grows;
 	// otherwise a new chain is started.
 	synchronized (this) {
 	if (pendingShifts > 0) {
		// Example: a 0.2 s buffer gives 0.2 * 25 = 5 steps.
		pendingShifts = (int) (pendingShifts + generator.okresStym * CZEST_ODSWIEZANIA_HZ);
	} else {
		pendingShifts = (int) (pendingShifts + generator.okresStym * CZEST_ODSWIEZANIA_HZ);
		wykonajPrzesuniecie();
	}
 	}
	
}//rozpocznijPrzesuwanie

public void wykonajPrzesuniecie()
{
 	// The chain stops when playback stops or the queued steps run out; the count then starts again from 0.
 	if (generator.czyTrwaOdtwarzanie() && pendingShifts > 0) 
 		handler.postDelayed(new ShiftStepRunnable(), 1000 / CZEST_ODSWIEZANIA_HZ);
 	else
 		pendingShifts = 0;
}//wykonajPrzesuniecie

class ShiftStepRunnable implements Runnable
{
	public void run()
	{
 		// Each step moves the cursor by 1/25 of one second's sweep: 2^(1/60/25) in frequency and
 		// 2.0 / 25 = 0.08 dB in level, signed by kierunek.
 		pointX *= Math.pow(2., zmianaCzestOktNaS / CZEST_ODSWIEZANIA_HZ);
 		pointY += zmianaNatdBNaS / CZEST_ODSWIEZANIA_HZ * kierunek;
 		disegnaDiNuovo();// wymuszenie zmiany kursora
		synchronized (AudiometriaBekesyego.this) {
			pendingShifts--;
			wykonajPrzesuniecie();
		}
	}
}//ShiftStepRunnable

@Override
public double podajNatSzumu(double cz) {
		// No masking up to 40 (or when masking is off); 40 dB up to 60, then 60 dB.
		return (cz <= 40.0 || !maskingNoise)
			? -100 : (cz <= 60.0 ? 40 : 60);
	}

}//class
