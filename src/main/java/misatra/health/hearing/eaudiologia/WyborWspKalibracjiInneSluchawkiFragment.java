package misatra.health.hearing.eaudiologia;

/**
 * Wybór współczynników kalibracji przy założeniu, że użytkownik ma badać się na swoich słuchawkach
 *
 */

public class WyborWspKalibracjiInneSluchawkiFragment extends WyborWspKalibracjiFragment {

	/**
	 * Without the averaged option, every row moves up by one compared with the base layout.
	 */
	@Override
	protected int pozycjaOpcji(int pozycja) {
		switch (pozycja) {
			case POZ_WSPKALIBUSREDNIONE: {
				// The averaged coefficients are not offered, so this option gets no row and its
				// enabled flag is skipped.
				return -1; // usunięcie wyboru
			}
			case POZ_WSPKALIBOSTATNIAKALIBRACJA: {
				return 0;
			}
			case POZ_WSPKALIBZPOPRZEDNICHBADAN: {
				return 1;
			}
			case POZ_REKALIBRACJA: {
				// Recalibration sits after the header and any expanded previous-result rows, for
				// example two results give row 4.
				return 2 + (wyswietanieListyWsp ? wspKalibZPoprzednichBadan.size() : 0);
			}
		}
		return -1;
	}

	/**
	 * Same flow as the base class, but it starts the calibration with argument 0.
	 */
	@Override
	public void wykonajRekalibracje() {
		KalibracjaBekesyegoFragment kalibracjaBekesyegoFragment = new KalibracjaBekesyegoFragment();
		kalibracjaBekesyegoFragment.ustalArgumenty(0);
		((BadanieSluchu) getActivity()).sostituisciFragment(kalibracjaBekesyegoFragment, false);
		KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment informacjaOKalibracjiFragment = new KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment();
		informacjaOKalibracjiFragment.show(getFragmentManager(), null);
	}

	/**
	 * Sprawdzenie elementu listy na podanej pozycji
	 * @param pozycja	numer pozycji, którą należy sprawdzić
	 * @return {@code true} dla pierwszej pozycji listy
	 */
	@Override
	protected boolean isItemHidden(int pozycja) {return pozycja == 0;}

}
