/*
 * Sets up the headphone-choice screen with its own text and option arrays, and hides the options
 * with ids 0 and 2.
 */
package misatra.health.hearing.eaudiologia;

import misatra.health.R;

public class MonitWspKalibracjiInneSluchawkiFragment extends WyborWspKalibracjiInneSluchawkiFragment {
	public MonitWspKalibracjiInneSluchawkiFragment() {
		super();
		inicjalizuj(R.string.etykietaInneSluchawkiOpisWyboru,
				R.array.opcjeInneSluchawki,
				R.array.opisOpcjiInneSluchawki,
				iconIds);
	}
	
	@Override
	protected int pozycjaOpcji(int id) {
		switch(id) {
		case 0: return -1;
		case 1: return 0;
		case 2: return -1;
		case 3: return 1 + (this.wyswietanieListyWsp ? wspKalibZPoprzednichBadan.size() : 0);
		default: return -1;
		}
	}
	
	@Override
	protected boolean isItemHidden(int id) {
		return id == 0 || id == 2;
	}
}
