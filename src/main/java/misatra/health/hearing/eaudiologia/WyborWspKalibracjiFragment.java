package misatra.health.hearing.eaudiologia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import misatra.health.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wybór wspólczynników kalibracji dla audiometrii tonalnej główną opcja jest
 * użycie wsp. kalibracji usrednionych, potem idzie wykorzystacie ostatniej wykonanej przez
 * użytkownika, potem wsp. z poprzednich badań i z rekalibracji (aktualizacji)
 * wybranie tej ostatniej oparcja powoduje uruchomienie fragmentu KalibracjaBekesyegoFragment
 *
 */

public class WyborWspKalibracjiFragment extends WyborFragment implements AdapterView.OnItemClickListener {

	/** Zmienna z wartościami wspólczynników kalibracji użytych w programie */
	public WspKalibMobile wspKalibUsrednione = null;

	/** Zmienna z wartościami wspólczynników zakalibracji najobstatniej przzez użytkownika */
	public WspKalibMobile wspKalibOstatniaKalibracja = null;

	/** Zmienna w której są przechowywane wspólczynniki kalibracji z poprzednich badań */
	public ArrayList<String> wspKalibZPoprzednichBadan = null;

	/** Zmienna w której są przechowywane daty badań z których pobrano*/
	public ArrayList<String> datyPoprzednichBadan = null;

	/** Nazwa pola w obiekcie Bundle przechowujacego wartości usrednionych wspólczynników
	 * kalibracji */
	public static final String WSPKALIBUSREDNIONE = "wspKalibUsrednione";

	/** Nazwa pola w obiekcie Bundle przechowujacego wartości ostatniej wykonanej przez użytkownika
	 * rekalibracji */
	public static final String WSPKALIBOSTATNIAKALIBRACJA = "wspKalibOstatniaKalibracja";

	/** Nazwa pola w obiekcie Bundle przechowujacego wartości wspólczynników kalibracji
	 * z poprzednich badań */
	public static final String WSPKALIBPOPRZEDNICHBADAN = "wspKalibZPoprzednichBadan";

	/** Nazwa pola w obiekcie Bundle przechowujacego wartości dat badań, z których pobrano
	 * wartości współczynników kalibracji
	 */
	public static final String DATYPOPRZEDNICHBADAN = "dataWspKalibZPoprzednichBadan";

	/** Nazwa pola w obiekcie Bundle przechowujacego informacje czy lista współczynników
	 * kalibracji ma byc rozwinięta */
	public static final String WYSWIETLANIELISTYWSP = "wyswietlanieListyWsp";

	/** Informacja czy lista wspólczynników kalibracji ma byc wyświetlona */
	public Boolean wyswietanieListyWsp = false;

	/** Pozycje poszczególnych opcji */
	public static final int POZ_WSPKALIBUSREDNIONE = 0;
	/**
	 * Option ids, not list rows; pozycjaOpcji maps each id to its current row, which shifts once
	 * the list of previous results is expanded.
	 */
	public static final int POZ_WSPKALIBOSTATNIAKALIBRACJA = 1;
	public static final int POZ_WSPKALIBZPOPRZEDNICHBADAN = 2;
	public static final int POZ_REKALIBRACJA = 3;

	/**
	 * The four icons follow the order of the option ids 0 to 3, one per entry of the option arrays
	 * passed to inicjalizuj.
	 */
	public WyborWspKalibracjiFragment() {
		ArrayList<Integer> ikony = new ArrayList<Integer>();
		ikony.add(R.drawable.ic_database);
		ikony.add(R.drawable.ic_action_replay);
		ikony.add(R.drawable.ic_action_storage);
		ikony.add(R.drawable.ic_add_black);
		inicjalizuj(R.string.etykietaWyborWspKalibOpisWyboru, R.array.opcjeWyboruWspKalib, R.array.opisOpcjiWyboruWspKalib, ikony);
	}

	/**
	 * Ustawienie argumentów potrzebnych do obsylugi
	 * @param wspKalibUsrednione dane o współczynnikach kalibracji, usrednione
	 * @param wspKalibOstatniaKalibracja dane o współczynnikach z ostatniej kalibracji wykonanej przez użytkownika
	 * @param wspKalibZPoprzednichBadan dane o współczynnikach kalibracji z poprzednich badań
	 */
	public WyborWspKalibracjiFragment ustalArgumenty(WspKalibMobile wspKalibUsrednione,
	                    WspKalibMobile wspKalibOstatniaKalibracja,
	                    ArrayList<String> wspKalibZPoprzednichBadan,
	                    ArrayList<String> datyPoprzednichBadan) {
		// Existing arguments are kept and only these four keys are overwritten; the expansion flag
		// is not set here, so it reads as false in onCreate unless restored from saved state.
		Bundle argumenty = getArguments();
		if (argumenty == null) argumenty = new Bundle();
		// Coefficients travel as text and are rebuilt with WspKalibMobile.Parsuj in onCreate; a
		// null object is stored as a null string and read back as null.
		argumenty.putString(WSPKALIBUSREDNIONE, wspKalibUsrednione != null ? wspKalibUsrednione.toString() : null);
		argumenty.putString(WSPKALIBOSTATNIAKALIBRACJA, wspKalibOstatniaKalibracja != null ? wspKalibOstatniaKalibracja.toString() : null);
		argumenty.putStringArrayList(WSPKALIBPOPRZEDNICHBADAN, wspKalibZPoprzednichBadan);
		argumenty.putStringArrayList(DATYPOPRZEDNICHBADAN, datyPoprzednichBadan);
		setArguments(argumenty);
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the original arguments, so a restored fragment keeps the expansion
		// flag and the same lists it held before.
		Bundle argumenty = savedInstanceState == null ? getArguments() : savedInstanceState;
		if (argumenty != null) {
			String wspKalibUsrednioneStr = argumenty.getString(WSPKALIBUSREDNIONE);
			this.wspKalibUsrednione = wspKalibUsrednioneStr != null ? WspKalibMobile.Parsuj(wspKalibUsrednioneStr) : null;
			String wspKalibOstatniaKalibracjaStr = argumenty.getString(WSPKALIBOSTATNIAKALIBRACJA);
			this.wspKalibOstatniaKalibracja = wspKalibOstatniaKalibracjaStr != null ? WspKalibMobile.Parsuj(wspKalibOstatniaKalibracjaStr) : null;
			this.wspKalibZPoprzednichBadan = argumenty.getStringArrayList(WSPKALIBPOPRZEDNICHBADAN);
			this.datyPoprzednichBadan = argumenty.getStringArrayList(DATYPOPRZEDNICHBADAN);
			this.wyswietanieListyWsp = argumenty.getBoolean(WYSWIETLANIELISTYWSP, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ListView listaOpcji = (ListView) rootView.findViewById(R.id.listaOpcji);
		listaOpcji.setOnItemClickListener(this);

		// Every row starts enabled; only the three data-backed options are then switched off when
		// their data is missing or empty, and an option mapped to -1 is skipped.
		this.enabledFlags = new boolean[listaOpcji.getAdapter().getCount()];
		for (int i = 0; i < this.enabledFlags.length; i++) this.enabledFlags[i] = true;
		int pozycjaOpcji = pozycjaOpcji(POZ_WSPKALIBUSREDNIONE);
		if (pozycjaOpcji >= 0) this.enabledFlags[pozycjaOpcji] = wspKalibUsrednione != null && wspKalibUsrednione.saDane();
		pozycjaOpcji = pozycjaOpcji(POZ_WSPKALIBOSTATNIAKALIBRACJA);
		if (pozycjaOpcji >= 0) this.enabledFlags[pozycjaOpcji] = wspKalibOstatniaKalibracja != null && wspKalibOstatniaKalibracja.saDane();
		pozycjaOpcji = pozycjaOpcji(POZ_WSPKALIBZPOPRZEDNICHBADAN);
		if (pozycjaOpcji >= 0) this.enabledFlags[pozycjaOpcji] = wspKalibZPoprzednichBadan != null && wspKalibZPoprzednichBadan.size() != 0;

		// Re-expanding after the adapter exists re-inserts the previous-result rows, which are not
		// part of the base option arrays and would otherwise be lost on recreation.
		if (this.wyswietanieListyWsp) rozwinListeWsp();
		return this.rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(WSPKALIBUSREDNIONE, wspKalibUsrednione != null ? wspKalibUsrednione.toString() : null);
		outState.putString(WSPKALIBOSTATNIAKALIBRACJA, wspKalibOstatniaKalibracja != null ? wspKalibOstatniaKalibracja.toString() : null);
		outState.putStringArrayList(WSPKALIBPOPRZEDNICHBADAN, wspKalibZPoprzednichBadan);
		outState.putStringArrayList(DATYPOPRZEDNICHBADAN, datyPoprzednichBadan);
		outState.putBoolean(WYSWIETLANIELISTYWSP, wyswietanieListyWsp);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pozycja, long id) {
		// wszystkie pozycje
		boolean wsp1 = pozycja == pozycjaOpcji(POZ_WSPKALIBUSREDNIONE);
		// Rows between the list header and the recalibration row are the expanded entries; with
		// the list collapsed that range is empty, so zwieleWsp is false.
		boolean wsp2 = pozycja == pozycjaOpcji(POZ_WSPKALIBOSTATNIAKALIBRACJA);
		boolean listaWsp = pozycja == pozycjaOpcji(POZ_WSPKALIBZPOPRZEDNICHBADAN);
		boolean zwieleWsp = pozycjaOpcji(POZ_WSPKALIBZPOPRZEDNICHBADAN) < pozycja && pozycja < pozycjaOpcji(POZ_REKALIBRACJA);
		boolean rekalibracja = pozycja == pozycjaOpcji(POZ_REKALIBRACJA);

		if (wsp1 || wsp2 || zwieleWsp) {
			// wpisanie wartości przecych do formantu audiometrii tonalnej

			WspKalibMobile kalibracja = null;
			// For an expanded row, the index into the previous results is the offset below the
			// header; for example header at 2 and row 4 gives index 1.
			if (wsp1) kalibracja = wspKalibUsrednione;
			else if(wsp2) kalibracja = wspKalibOstatniaKalibracja;
			else kalibracja = WspKalibMobile.Parsuj(wspKalibZPoprzednichBadan.get(pozycja - pozycjaOpcji(POZ_WSPKALIBZPOPRZEDNICHBADAN) - 1));

			// zapisanie wybranych wspólczynnikow kalibracji
			kalibracja.salva(getActivity());

			// The chosen coefficients are both saved and passed directly as arguments, so the test
			// fragment does not depend on reading them back.
			AudiometriaTonalnaFragment audiometriaTonalnaFragment = new AudiometriaTonalnaFragment();
			audiometriaTonalnaFragment.setArguments(kalibracja);
			((BadanieSluchu) getActivity()).sostituisciFragment(audiometriaTonalnaFragment, false);
			AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment informacja = new AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment();
			// The information dialog targets the new test fragment so it can report back to it
			// after the replacement.
			informacja.setTargetFragment(audiometriaTonalnaFragment, 0);
			informacja.show(getFragmentManager(), null);

		} else if (listaWsp) {
			// The header row toggles; rows are added or removed in place and the row numbers of
			// later options change accordingly.
			if (this.wyswietanieListyWsp) zwinListeWsp();
			else rozwinListeWsp();
		} else if (rekalibracja) wykonajRekalibracje();
	}

	/****
	 * Wyjaśnienie pozycji listy. Uwaga: funkcja jest odpowiedzialna jedynie za pozycję, ale już nie za jej wybranie (tj. czy jest
	 * dostępna czy nie) jest to realizowane przez komponent this.enabledFlags
	 *
	 * @param pozycja	wskazuje dla jakiego elementu ma być ustalona pozycja
	 * @return ustalona pozycja (-1 usuwa element z wyboru)
	 */
	protected int pozycjaOpcji(int pozycja) {
		// Default layout: averaged 0, last calibration 1, previous results 2, recalibration 3 plus
		// the number of expanded rows.
		switch (pozycja) {
			case POZ_WSPKALIBUSREDNIONE: {
				return 0;
			}
			case POZ_WSPKALIBOSTATNIAKALIBRACJA: {
				return 1;
			}
			case POZ_WSPKALIBZPOPRZEDNICHBADAN: {
				return 2;
			}
			case POZ_REKALIBRACJA: {
				// With the list expanded, recalibration moves down by one row per previous result,
				// for example three results put it at row 6.
				return 3 + (wyswietanieListyWsp ? wspKalibZPoprzednichBadan.size() : 0);
			}
		}
		return -1;
	}

	/**
	 * Rozwinięcie listy wsp. kalibracji z poprzednich badań
	 */
	public void rozwinListeWsp() {
		// The flag is set first so that pozycjaOpcji and onSaveInstanceState see the expanded
		// layout.
		this.wyswietanieListyWsp = true; // zapamiętnaie wyboru uzytkownika
		// ikona
		int pozycjaRozkazu = pozycjaOpcji(POZ_WSPKALIBZPOPRZEDNICHBADAN);
		// The header icon is swapped in place so the other icons keep their rows.
		this.visibleIconIds.remove(pozycjaRozkazu);
		this.visibleIconIds.add(pozycjaRozkazu, R.drawable.ic_action_expand);
		// elementy
		for (int i = 0; i < wspKalibZPoprzednichBadan.size(); i++) {
			String opcjaIdFragment = getString(R.string.opcjaIdWspKalib);
			String opcjaLokalny = getString(R.string.opcjaLokalnyWspKalib);
			String opisOpcjiFragment = getString(R.string.opisOpcjiWspKalib);
			String opisOpcjiListaBadanFragment = getString(R.string.opisOpcjiListaBadan);
			HashMap<String, String> element = new HashMap<String, String>(1);
			// odczytanie wspolczynnikow
			WspKalibMobile wspKalibPoprzedniego = WspKalibMobile.Parsuj(wspKalibZPoprzednichBadan.get(i));
			// opcja
			if (wspKalibPoprzedniego.id > 0) opcjaLokalny = opcjaIdFragment.replace("%%id", Integer.valueOf(wspKalibPoprzedniego.id).toString());
			// opis - rodzaj wspolczynników
			String rodzajWspolczynnikow = wspKalibPoprzedniego.podajOpisRodzajKalibracji(getActivity());
			// opis - lista badań
			String opisListaBadan = opisOpcjiListaBadanFragment.replace("%%daty", datyPoprzednichBadan.get(i));
			// polaczenie powyzszych czesci
			if (rodzajWspolczynnikow != null) opisListaBadan = opisOpcjiFragment.replace("%%opisWspKalib", rodzajWspolczynnikow).replace("%%listaBadan", opisListaBadan);
			element.put("opcja", opcjaLokalny);
			element.put("opis", WspKalibMobile.zmienPoczNaWielkaLitere(opisListaBadan));
			// Entries are inserted directly under the header in list order, each with no icon,
			// keeping items and visibleIconIds the same length.
			this.items.add(pozycjaRozkazu + 1 + i, element);
			this.visibleIconIds.add(pozycjaRozkazu + 1 + i, null);
		}
		ListView listaOpcji = (ListView) this.rootView.findViewById(R.id.listaOpcji);
		((SimpleAdapter) listaOpcji.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Zwinięcie listy wsp. kalibracji z poprzednich badań
	 */
	public void zwinListeWsp() {
		// Cleared first, matching rozwinListeWsp, so the layout and saved state agree.
		this.wyswietanieListyWsp = false; // zapamiętnaie wyboru uzytkownika
		// ikona
		int pozycjaRozkazu = pozycjaOpcji(POZ_WSPKALIBZPOPRZEDNICHBADAN);
		this.visibleIconIds.remove(pozycjaRozkazu);
		this.visibleIconIds.add(pozycjaRozkazu, R.drawable.ic_action_storage);
		// elementy
		for (int i = 0; i < wspKalibZPoprzednichBadan.size(); i++) {
			// Removing repeatedly at the row below the header deletes the inserted entries one by
			// one, since each removal shifts the next one up.
			this.items.remove(pozycjaRozkazu + 1);
			this.visibleIconIds.remove(pozycjaRozkazu + 1);
		}
		ListView listaOpcji = (ListView) this.rootView.findViewById(R.id.listaOpcji);
		((SimpleAdapter) listaOpcji.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Wykonanie rekalibracji
	 */
	public void wykonajRekalibracje() {
		KalibracjaBekesyegoFragment kalibracjaBekesyegoFragment = new KalibracjaBekesyegoFragment();
		// Argument 1 here versus 0 in the other-headphones variant selects the calibration mode.
		kalibracjaBekesyegoFragment.ustalArgumenty(1);
		((BadanieSluchu) getActivity()).sostituisciFragment(kalibracjaBekesyegoFragment, false);
		KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment informacjaOKalibracjiFragment = new KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment();
		informacjaOKalibracjiFragment.show(getFragmentManager(), null);
	}

}
