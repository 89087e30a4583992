/*
 * Keeps a table of signal URLs, addressed by a flat index (row × column count + column), and loads
 * the decoded 16-bit signals into a slot array from its own thread. In fully cached mode there is
 * one slot per table entry. Otherwise the array holds two rows, and indices wrap modulo its
 * length. A consumer that asks whether a signal is ready releases the earlier indices, which frees
 * slots and wakes the loader; the loader then picks the next index to fill. The base decodeSignal
 * returns null, so loads succeed only where it is overridden.
 */
package misatra.health.hearing;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Baza sygnałów dźwiękowych.
 */
public class BazaDzwiekow extends Thread {
	protected boolean stopRequested = false,
			fullyCached;
	protected boolean stereo;
	/**
	 * Every flat index below this value has been released; it only grows.
	 */
	protected int releasedBefore = 0;
	protected PodsluchBazyDzwiekow listener = null;
	// tablica adresów sygnałów; indeks płaski = wiersz * liczba kolumn + kolumna
	protected String[][] soundTable;
	protected short[][] loadedSignals; // bufor cykliczny wczytanych sygnałów
	protected boolean active = true;
	protected Object loadLock = new Object();
	protected Object monitor = new Object();

	public BazaDzwiekow (String[][] soundTable, boolean stereo, boolean fullyCached) {
		this.soundTable = soundTable;
		this.fullyCached = fullyCached;
		this.stereo = stereo;
		// Example: a table of 3 rows × 4 columns that is not fully cached gives 2 × 4 = 8 slots,
		// so flat index 9 lands in slot 1.
		loadedSignals = new short[(fullyCached ? soundTable.length : 2) * soundTable[0].length][];
	}

	public void zakoncz () {
		stopRequested = true;
		// The flag is set before notifying, so a loader woken from monitor.wait sees it and leaves
		// run.
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	public void dodajPodsluchBazySlow (PodsluchBazyDzwiekow listener) {
		this.listener = listener;
	}

	// zwraca true, gdy sygnał został wczytany
	protected boolean loadSignal (int flatInd) {
		int row = rowOf(flatInd),
				col = columnOf(flatInd);
		short[] newSignal;
		URL url;
		try {
			// The row wraps modulo the table height, so flat indices past the last row reuse the
			// table's rows.
			url = new URL(soundTable[row % soundTable.length][col]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			url = null;
		}
		// A malformed URL reaches decodeSignal as null. A null result reports failure, and run
		// retries the same index.
		if ((newSignal = decodeSignal(url)) == null)
			return false;
		synchronized (monitor) {
			// sygnał już zwolniony - nie zapisujemy go
			if (releasedBefore <= flatInd) {
				loadedSignals[flatInd % loadedSignals.length] = newSignal;

				if (listener != null)
					listener.zmianaLiczbyZaladowanychSlow(podajLiczbeZaladowanychSlow());
			}
			// Returns true even when the signal was discarded, so the loader moves on instead of
			// retrying a released index.
			return true;
		}
	}

	public boolean przygotujSygnalMowy (int logoInd,
										int logoSubInd) {
		return loadSignal(soundTable[0].length * logoInd + logoSubInd);
	}

	protected int rowOf (int flatInd) {
		// Integer division already rounds down for non-negative indices. Example: with 4 columns,
		// flat index 9 is row 2, column 1.
		return (int) Math.floor(flatInd / soundTable[0].length);
	}

	protected int columnOf (int flatInd) {
		return flatInd % soundTable[0].length;
	}

	public short[] podajSygnalMowy (int logoInd,
									int logoSubInd) {
		// Returns whatever the slot holds without checking readiness; that is null if nothing has
		// been loaded there.
		return loadedSignals[(soundTable[0].length * logoInd + logoSubInd) % loadedSignals.length];
	}

	public int podajLiczbeZaladowanychSlow () {
		// A linear scan of all slots, also called while holding monitor by run and by the listener
		// notifications.
		int nLoaded = 0;
		for (short[] signal : loadedSignals)
			if (signal != null)
				nLoaded++;
		return nLoaded;
	}

	public int podajMaxLiczbeZaladowanychSlow () {
		return loadedSignals.length;
	}

	/*
	  Zwalnia sygnały o indeksach mniejszych od podanego
	*/
	protected void releaseSignalsBefore (int flatInd) {
		if (!fullyCached) {
			synchronized (monitor) {
				// Release only moves forward. Example: releasedBefore 2 and flatInd 5 clears the
				// slots of indices 2, 3 and 4, then wakes the loader waiting for free room.
				if (releasedBefore < flatInd) {
					for (int i = releasedBefore; i < flatInd; i++)
						loadedSignals[i % loadedSignals.length] = null;
					releasedBefore = flatInd;
					monitor.notifyAll();
					if (listener != null)
						listener.zmianaLiczbyZaladowanychSlow(podajLiczbeZaladowanychSlow());
				}
			}
		}
	}

	public void zwolnijSygnalyMowy (int logoInd,
									int logoSubInd) {
		releaseSignalsBefore(soundTable[0].length * logoInd + logoSubInd);
	}

	public boolean czyGotowySygMowy (int logoInd,
									 int logoSubInd) {
		int flatInd = soundTable[0].length * logoInd + logoSubInd;
		if (releasedBefore > flatInd)    // sygnał już zwolniony
			return false;
		// This releases only indices below flatInd - 1, so the signal just before the requested
		// one stays loaded.
		releaseSignalsBefore(flatInd - 1); // poprzedniki nie będą już potrzebne
		return loadedSignals[flatInd % loadedSignals.length] != null;
	}

	public int podajIndSygnaluMowyDoPrzygotowania () {
		int result = releasedBefore;
		// Fully cached: scan forward from the release point for the first empty slot.
		if (fullyCached) {
			while ((loadedSignals[result % loadedSignals.length] != null) &&
					(result < loadedSignals.length))
				result++;
		} else {
			// Partly cached: first the two signals at the release point. After that, the next
			// signal in the run and the same column of the following row are checked in turn.
			// Example with 4 columns and releasedBefore 5: indices 5 and 6, then the pairs (7, 8),
			// (8, 9) and so on, returning the first empty one.
			int rowlo = rowOf(releasedBefore),
					rowhi = rowlo + 1;
			int hi_1 = 0,
					hi_2 = 0;
			// najpierw dwa kolejne sygnały od miejsca zwolnienia
			while ((loadedSignals[(releasedBefore + hi_1) % loadedSignals.length] != null) && (hi_1 < 2))
				hi_1++;
			if (hi_1 < 2)
				result = releasedBefore + hi_1;
			else {
				// potem na zmianę dalsze sygnały i sygnały następnego wiersza
				while ((loadedSignals[(releasedBefore + 2 + hi_2) % loadedSignals.length] != null) &&
						(loadedSignals[(soundTable[0].length * rowhi + hi_2) % loadedSignals.length] != null))
					hi_2++;
				// If the forward signal is loaded, the loop stopped on the next-row signal, so
				// that one is returned.
				if (loadedSignals[(releasedBefore + 2 + hi_2) % loadedSignals.length] != null)
					result = soundTable[0].length * rowhi + hi_2;
				else
					result = releasedBefore + 2 + hi_2;
			}
		}
		return result;
	}

	/**
	 * Wczytywanie sygnałów w osobnym wątku.
	 */
	@Override
	public void run () {
		while (!stopRequested) {
			// czekaj, aż zwolni się miejsce w buforze
			synchronized (monitor) {
				// Sleeps while every slot is filled; releaseSignalsBefore and zakoncz wake it.
				while ((podajLiczbeZaladowanychSlow() >= loadedSignals.length) && !stopRequested)
					try {
						monitor.wait();
					} catch (Exception e) {
					}
			}
			if (!stopRequested) {
				int nextId = podajIndSygnaluMowyDoPrzygotowania();
				// A failed load is retried every 500 ms until it succeeds or a stop is requested;
				// afterwards a 100 ms pause separates loads.
				while (!stopRequested && !loadSignal(nextId))
					try {
						sleep(500); // ponowienie próby po chwili
					} catch (Exception e) {
					}
				try {
					sleep(100);
				} catch (Exception e) {
				}
			}
		}
	}

	protected short[] decodeSignal (URL fileName) { // domyślnie brak sygnału
		return null;
	}

}
