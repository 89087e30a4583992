package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Panel-widget na którym wyświetlamy audiogram, pozwalający na przesuwanie po siatce z normami. */
public class PanelAudiogramuTonalnegoZNormami extends
	PanelAudiogramuTonalnego {
	/**
	 * Keeps the tone audiogram from the base class, which must support the age percentile grid
	 * used in muovi.
	 */
	public PanelAudiogramuTonalnegoZNormami(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// *****************************************************************
	// Przesuwanie audiogramu przy pomocy dotyku
	/** Początek przesuwania - położenie dotyku w pikselach */
	private int yPoczPrzesuwania;
	/** Początek przesuwania - wiek */
	private float wiekPoczPrzesuwania;

	/**
	 * W odróżnieniu od metody z klasy bazowej, metoda zapamiętuje również położenie
	 * pionowe i wiek - umożliwia przesuwanie wykresu po siatce.
	 * @param x
	 *            położenie dotyku na ekranie
	 * @param y
	 *            położenie dotyku na ekranie
	 */
	@Override
	public void iniziaAMuoverti(int x, int y) {
		// The vertical start and age are saved before calling the base, so both axes share the
		// same gesture start.
		yPoczPrzesuwania = y;
		wiekPoczPrzesuwania = audiogram.podajWiekDlaSiatkiCentylowej();
		super.iniziaAMuoverti(x, y);
	}

	/** Przekształć współrzędną ekranową na wartość centyla wieku */
	protected float yToCentile(int y) {
		// The full view height equals 100 age units; with height 400, dragging 40 px down adds 10.
		return wiekPoczPrzesuwania
			+ (y - yPoczPrzesuwania)
			* (100.0F / audiogram.podajWysokosc());
	}

	/**
	 * W odróżnieniu od metody z klasy bazowej, metoda ta przesuwa wykres również
	 * w pionie - umożliwia przesuwanie wykresu po siatce.
	 * @param x
	 *            położenie dotyku na ekranie
	 * @param y
	 *            położenie dotyku na ekranie
	 */
	@Override
	public void muovi(int x, int y) {
		// Moves both axes at once; the base class version moved frequency only.
		audiogram.przesun(xToFrequency(x), yToCentile(y));
	}

	/** Przesuwanie gestem rzutu */
	public boolean onFling(MotionEvent evt1, MotionEvent evt2, float x, float y) {
		// przesuń do miejsca zakończenia gestu
		muovi((int) evt2.getX(), (int) evt2.getY());
		return true;
	}
}
