package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;

import misatra.health.hearing.klient.AudiometriaTonalna;

/** Panel na którym wyświetlamy audiometrię tonalną. */
public class PanelAudiometriiTonalnej extends PanelAudiogramuTonalnego {
	/** Obiekt rysujący */
	protected Grafica graphicTonal;
	
	/** Rozmiar jednego kroku skali zmiany wartości (10 mm w pikselach). */
	protected float stepPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10,
		this.getResources().getDisplayMetrics());

	/**
	 * Replaces the base class plain audiogram with an AudiometriaTonalna and sets its own 22 SP
	 * font cap.
	 */
	public PanelAudiometriiTonalnej(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inicjalizuj rysowanie siatki
		graphicTonal = new Grafica(context);

		// Inicjalizuj scenę
		audiogram = new AudiometriaTonalna(null);
		audiogram.ustalMaxRozmiarCzcionki(22 * context.getResources().getDisplayMetrics().scaledDensity); // Czcionka max 22 SP
	}

	/**
	 * Ustal audiometrię testowaną przez widget.
	 * @param audiometria
	 *            audiometria testowana przez widget
	 */
	public void ustalAudiometrie(AudiometriaTonalna audiometria) {
		this.audiogram = audiometria;
	}

	/**
	 * Podaj audiometrię testowaną przez widget.
	 * @return audiometria testowana przez widget.
	 */
	public AudiometriaTonalna getAudiometria() {
		// Fails with ClassCastException if ustalAudiometrie was never called and the audiogram is
		// not an AudiometriaTonalna.
		return (AudiometriaTonalna) audiogram;
	}

	// *****************************************************************
	// Przesuwanie audiogramu przy pomocy dotyku

	/**
	 * Położenie na ekranie gdzie zostało naciśnięte.
	 */
	private int xPoczPrzesuwania, yPoczPrzesuwania;
	/**
	 * Położenie na siatce współrzędnych gdzie zostało naciśnięte.
	 */
	private int indPoczPrzesuwania, natPoczPrzesuwania, stronaPoczPrzesuwania;

	@Override
	public void iniziaAMuoverti(int x, int y) {
		this.xPoczPrzesuwania = x;
		this.yPoczPrzesuwania = y;

		/*
		 * Jeżeli aplikacja **nie** ukrywa wyników, to zaznacz przesuwany punkt, żeby było wiadomo co
		 * przesuwamy.
		 */
		if (!getAudiometria().podajUkrywanieWynikow())
			getAudiometria().selezionaPunto(x, y);

		/* Ustal położenie skali współrzędnych gdzie zaczęło się przesuwanie */
		indPoczPrzesuwania = getAudiometria().getIndiceAttuale();
		// Page, frequency index and level are captured at touch down, so muovi works as an offset
		// from them.
		natPoczPrzesuwania = getAudiometria().podajAktNatezenie();
		stronaPoczPrzesuwania = getAudiometria().getPaginaCorrente();

		/* Rozpocznij przesuwanie */
		getAudiometria().iniziaAMuoverti(true);
	}

	/** Przesuwanie przy pomocy dotyku */
	@Override
	public void muovi(int x, int y) {
		// oblicz o ile się przesunęliśmy pionowo
		float steps = (y - yPoczPrzesuwania) / stepPx;
		// przesuwaj audiogram
		getAudiometria().przesun(stronaPoczPrzesuwania,			// strona
				indPoczPrzesuwania + (x - xPoczPrzesuwania) / stepPx,	// częstotliwość
				natPoczPrzesuwania + getAudiometria().podajSkokNatezenia() * steps);	// natężenie
		// The arrow strength is capped at 1 after one step (10 mm), and its direction is opposite
		// to the drag: dragging down points up.
		getAudiometria().ustalStrzalke(Math.min(1, Math.abs(steps)), - (int) Math.signum(steps));
	}

	@Override
	public void zakonczPrzesuwanie() {
		// Replaces the base behaviour so the tone audiometry's own stop is called.
		getAudiometria().interrompiMovimento();
	}

	// **************************************************************************************
	// ***************** Obsługa klawiatury i przycisków ruchu ******************************
	// **************************************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evento) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// DPAD_DOWN passes true and DPAD_UP passes false; left and right below follow the same
			// pattern for frequency.
			getAudiometria().cambiaIntensitaDelSuono(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			getAudiometria().cambiaFrequenza(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		case KeyEvent.KEYCODE_DEL: // przycisk testowania
			getAudiometria().impostaTestato(false, false);
			return true;
		case KeyEvent.KEYCODE_ENTER: // przycisk testowania
			// ENTER marks the point as tested; DEL above clears it.
			getAudiometria().impostaTestato(true, true);
			// Jeżeli sesja skończona, nie rób nic więcej
			if (getAudiometria().eProvaFinita())
				return true;
			// przejdź do następnej częstotliwości
			getAudiometria().cambioDiFrequenzaAutomatico();
			// Moves to the next frequency only when the session has not ended.
			return true;
		default:
			return super.onKeyDown(keyCode, evento);
		}
	}

	/** Przesuwanie gestem rzutu */
	public boolean onFling(MotionEvent evt1, MotionEvent evt2, float x, float y) {
		// wykonaj przesunięcie
		muovi((int) evt2.getX(), (int) evt2.getY());
		// kontynuuj przesuwanie ruchem jednostajnie opóźnionym
		getAudiometria().kontynuujPrzesuwanieRuchemJednostajnieOpoznionym(
			x / stepPx / 64,
			y / stepPx * getAudiometria().podajSkokNatezenia() / 32
		);
		// The fling velocity is turned into steps and damped by 64 horizontally and 32 vertically
		// before the slowing motion starts.
		return true;
	}
}
