package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.AudiogramZNormami;

/**
 * Panel na którym wyświetlamy audiogram.
 */
public class PanelAudiogramuTonalnego extends View {
	/**
	 * Zdarzenie generowane przy zmianie rozmiaru audiogramu
	 */
	public interface PrzyZmianieRozmiaruAudiogramu {
		/**
		 * @param w
		 *            nowa szerokość widoku
		 * @param h
		 *            nowa wysokość widoku
		 * @param oldw
		 *            stara szerokość widoku
		 * @param oldh
		 *            stara wysokość widoku
		 */
		public void przyZmianieRozmiaruAudiogramu(int w, int h, int oldw, int oldh);
	}

	/** Zdarzenie generowane przy zmianie rozmiaru audiogramu */
	private PrzyZmianieRozmiaruAudiogramu przyZmianieRozmiaruAudiogramu = null;

	/** Obiekt rysujący */
	protected Grafica graphic;
	/** Scena */
	protected AudiogramTonalny audiogram;
	/** Współrzędna X położenia dotyku na ekranie kiedy przesunięcie się zaczęło */
	protected int startX;
	/**
	 * Przesunięcie zakresu częstotliwości kiedy przesuwanie zaczęło się
	 */
	protected float startRange;
	/**
	 * Rozmiar jednostki (10 mm) w pikselach
	 */
	protected float unitSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10,
		this.getResources().getDisplayMetrics());
	/** Procedura zdefiniowana do wykrywania długiego naciśnięcia ekranu */
	protected Runnable longPressTask = new LongPressRunnable();

	/**
	 * Builds the grid painter and a plain tone audiogram; subclasses replace the audiogram
	 * afterwards, so anything set on it here is lost unless they set it again.
	 */
	public PanelAudiogramuTonalnego(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inicjalizuj rysowanie siatki
		graphic = new Grafica(context);

		// Ustal etykiety stopni niedosłuchu
		AudiogramZNormami.ustalStopnieNiedosluchu(new String[] {
			this.getContext().getString(R.string.opisSluchPrawidlowy),
			this.getContext().getString(R.string.opisNiedosluchNiewielkiegoStopnia),
			this.getContext().getString(R.string.opisNiedosluchUmiarkowany),
			this.getContext().getString(R.string.opisNiedosluchZnaczengoStopnia),
			this.getContext().getString(R.string.opisGluchota) });

		// inicjalizuj scenę
		audiogram = new AudiogramTonalny();
		// scaledDensity follows the user's font scale, so the 22 SP cap grows with the system text
		// size setting.
		audiogram.ustalMaxRozmiarCzcionki(22 * context.getResources().getDisplayMetrics().scaledDensity); // Czcionka
																			// max
																			// 22
																			// SP
	}

	/**
	 * Przypisz zdarzenie generowane przy zmianie rozmiaru audiogramu
	 * @param przyZmianieRozmiaruAudiogramu
	 *            zdarzenie generowane przy zmianie rozmiaru audiogramu
	 */
	public void ustalPrzyZmienieRozmiaruAudiogramu(
		PrzyZmianieRozmiaruAudiogramu przyZmianieRozmiaruAudiogramu) {
		// Only one listener is kept; a second call replaces the first, and null turns
		// notifications off.
		this.przyZmianieRozmiaruAudiogramu = przyZmianieRozmiaruAudiogramu;
	}

	/** @see android.view.View#onMeasure(int, int) */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ustal rozmiar widoku, nie mniejszy niż 300.
		setMeasuredDimension(Math.max(300, widthMeasureSpec), Math.max(300, heightMeasureSpec));
		// The parent onMeasure runs last and sets its own measured size, so it is that result, not
		// the 300 pixel minimum above, that stays in effect.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** @see android.view.View#onDraw(Canvas) */
	@Override
	protected void onDraw(Canvas canvas) {
		// ustal kontekst graficzny
		graphic.ustalPlotno(canvas);
		// narysuj sceny
		audiogram.disegna(graphic);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The audiogram learns the new size before the client is told, so a client reading margins
		// or font size in the callback sees values for the new size.
		audiogram.impostaDimensioni(w, h); // powiadom grafikę o zmianie wymiarów
		// Powiadom klienta
		if (przyZmianieRozmiaruAudiogramu != null)
			przyZmianieRozmiaruAudiogramu.przyZmianieRozmiaruAudiogramu(w, h, oldw, oldh);
	}

	// *****************************************************************
	// Metody ułatwiające ogólne umiejscowienie wykresu na panelu
	// sterowania
	/**
	 * Podaj lewy margines układu współrzędnych wykresu.
	 * @return lewy margines układu współrzędnych wykresu w pikselach.
	 * @see #podajPrawyMarginesUkladuWsp()
	 */
	public float podajLewyMarginesUkladuWsp() {
		return audiogram.podajLewyMarginesUkladuWsp();
	}

	/**
	 * Podaj prawy margines układu współrzędnych wykresu.
	 * @return prawy margines układu współrzędnych wykresu w pikselach.
	 * @see #podajLewyMarginesUkladuWsp()
	 */
	public float podajPrawyMarginesUkladuWsp() {
		return audiogram.podajPrawyMarginesUkladuWsp();
	}

	/**
	 * Podaj górny margines układu współrzędnych wykresu
	 * @return górny margines układu współrzędnych wykresu w pikselach.
	 * @see #podajDolnyMarginesUkladuWsp()
	 */
	public float podajGornyMarginesUkladuWsp() {
		return audiogram.podajGornyMarginesUkladuWsp();
	}

	/**
	 * Podaj dolny margines układu współrzędnych wykresu
	 * @return dolny margines układu współrzędnych wykresu w pikselach.
	 * @see #podajGornyMarginesUkladuWsp()
	 */
	public float podajDolnyMarginesUkladuWsp() {
		return audiogram.podajDolnyMarginesUkladuWsp();
	}

	/**
	 * Podaj rozmiar czcionki na audiogramie
	 * @return rozmiar czcionki
	 */
	public float podajRozmCzcionki() {
		return audiogram.podajRozmCzcionki();
	}

	// *****************************************************************
	// Przesuwanie audiogramu przy pomocy dotyku
	/**
	 * Metoda wywoływana przy rozpoczęciu dotyku. Umożliwia przesunięcie audiogramu.
	 * @param x
	 *            położenie dotyku na ekranie
	 * @param y
	 *            położenie dotyku na ekranie
	 */
	public void iniziaAMuoverti(int x, int y) {
		// The start point and start range are kept so each move is computed from the gesture start
		// rather than added up step by step.
		startX = x;
		startRange = audiogram.podajPrzesuniecieZakresuCzest();
		// powiadom o rozpoczęciu przesunięcia
		audiogram.rozpocznijPrzesuwanie();
	}

	/** Przekształć współrzędną ekranową na wartość częstotliwości */
	protected float xToFrequency(float x) {
		// Drag distance is scaled by 2 / width, so dragging the full width shifts the range by 2;
		// with width 500, dragging 100 px right lowers the value by 0.4.
		return startRange - (x - startX) * (1f / audiogram.podajSzerokosc() * 2);
	}

	/**
	 * Metoda wywoływana przy przesuwaniu dotyku. Umożliwia przesunięcie audiogramu.
	 * @param x
	 *            położenie dotyku na ekranie
	 * @param y
	 *            położenie dotyku na ekranie
	 */
	public void muovi(int x, int y) {
		// The y coordinate is ignored here; only horizontal movement shifts the range.
		audiogram.muovi(xToFrequency(x));
	}

	/**
	 * Zakończ przesuwanie.
	 */
	public void zakonczPrzesuwanie() {
		audiogram.interrompiMovimento();
	}

	/** Przesuwanie przy pomocy dotyku */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Masking drops the pointer index bits, so secondary finger events do not match the cases
		// below and fall through to false.
		int action = (evt.getAction() & MotionEvent.ACTION_MASK);
		switch (action) {
		case MotionEvent.ACTION_DOWN: // przesuwanie
			iniziaAMuoverti((int) evt.getX(), (int) evt.getY());
			// Ustaw wykrywanie długiego naciśnięcia ekranu
			this.postDelayed(longPressTask, 500);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zakonczPrzesuwanie();
			// Usuń wykrywanie długiego naciśnięcia ekranu
			this.removeCallbacks(longPressTask);
			return true;
		case MotionEvent.ACTION_MOVE:
			muovi((int) evt.getX(), (int) evt.getY());
			// Once the audiogram reports it is being moved, the parent (for example a scroll view)
			// may no longer take the gesture, and the long press is cancelled.
			if (audiogram.czyPrzesuwany()) {
				// Nie pozwalamy rodzicowi przejmować zdarzenia przesuwania
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				// Usuń wykrywanie długiego naciśnięcia ekranu
				this.removeCallbacks(longPressTask);
			}
			return true;
		}
		return false;
	}

	/**
	 * Procedura wywoływana po 500 milisekundach, aby wykryć czy użytkownik
	 * przyciska długo ekran.
	 */
	class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			// This runs on the UI thread through postDelayed, so it may touch the view directly.
			performLongClick();
		}
	}
}
