/*
 * Sends the local store's operations to a remote database through the static client baza, which
 * runs named server procedures. pobierzWartosc is used where one value comes back, and
 * wykonajProcBazy where rows come back as lists of column values. Calls on a user's tests pass the
 * account and password read from default SharedPreferences, which ustalKonto writes, plus
 * BadanieSluchu.idUrzadzenia. Calibration and noise calls send the Build maker and model instead.
 * Results are copied into objects the caller supplies.
 */
package misatra.health.hearing.eaudiologia.baza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.Strumenti;
import misatra.health.hearing.eaudiologia.BadanieSluchu;
import misatra.health.hearing.eaudiologia.RejestratorSzumu;
import misatra.health.hearing.eaudiologia.VisualizzaRisultatiFragment;
import misatra.health.hearing.eaudiologia.WspKalibMobile;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

public class BazaDanychSerwer {

	protected Context context;
	/**
	 * Preference keys that ustalKonto writes and podajKonto and podajHasloAndroid read.
	 */
	public static final String SYNCHRONIZACJA_KONTO = "synchronizacjiKonto";
	public static final String SYNCHRONIZACJA_HASLOANDROID = "synchronizacjaHaslo";
	public static final String SYNCHRONIZACJA_TYPKONTA = "synchronizacjiTypKonta";
	public static final String URZADZENIE_TYPKONTA = "urzadzenie";

	/**
	 * A single client for the whole process, built from the host and port of Adres.SERWER and
	 * shared by every instance.
	 */
	public static misatra.health.hearing.BazaDanychSerwer baza = new misatra.health.hearing.BazaDanychSerwer(misatra.health.hearing.Adres.SERWER.getHost(), misatra.health.hearing.Adres.SERWER.getPort(), "");
	
	public BazaDanychSerwer(Context context){
		this.context = context;
	}
	
	/**
	 * Looks up a saved calibration by its id, or otherwise by kind, device and model.
	 * WspKalibMobile.konwertujObjekt fills wspKalib from the reply and gives the result.
	 */
	public boolean wczytajWspKalib(WspKalibMobile wspKalib) throws IOException{
		String productMaker = android.os.Build.MANUFACTURER;
		String productModel = android.os.Build.MODEL;

		Object obj = baza.pobierzWartosc("wczytajWspKalibMobile",
				wspKalib.saZapisaneWBazie() ? wspKalib.id : null,
				wspKalib.rodzajWsp, BadanieSluchu.idUrzadzenia,
				productMaker, productModel
			);
		
		return WspKalibMobile.konwertujObjekt(obj, wspKalib);
	}
	
	/**
	 * For kinds -1, 5 and 6 the device id, maker and model are sent as null, so the calibration is
	 * not tied to this phone. zeroRef must hold at least seven values. The returned id is stored
	 * in wspKalib.id. A null reply throws IOException, and a non-numeric one throws
	 * NumberFormatException.
	 */
	public int zapiszWspKalib(WspKalibMobile wspKalib) throws IOException{
		boolean sluchawkiAndroid = wspKalib.rodzajWsp == -1 || wspKalib.rodzajWsp == 5
				|| wspKalib.rodzajWsp == 6;

		String obecneUrzadzenie = sluchawkiAndroid ? null : BadanieSluchu.idUrzadzenia;
		String productMaker = sluchawkiAndroid ? null : android.os.Build.MANUFACTURER;
		String productModel = sluchawkiAndroid ? null : android.os.Build.MODEL;
		
		Object obj = baza.pobierzWartosc(
			"zapiszWspKalibMobile",
			wspKalib.rodzajWsp,
			obecneUrzadzenie, productMaker, productModel,
			wspKalib.zeroRef[0],
			wspKalib.zeroRef[1],
			wspKalib.zeroRef[2],
			wspKalib.zeroRef[3],
			wspKalib.zeroRef[4],
			wspKalib.zeroRef[5],
			wspKalib.zeroRef[6],
			wspKalib.daneSurowe
		);
		
		if(obj == null) throw new IOException();
		
		wspKalib.id = Integer.parseInt(obj.toString());
		return wspKalib.id;
	}
	
	/**
	 * Returns the server's reply as text, or null when none came.
	 */
	public String dodajKonto(String nazwaKonta, String typKonta, String hasloAndroid, String email) throws IOException {
		Object result = baza.pobierzWartosc("dodajKontoMobile3",
				nazwaKonta, hasloAndroid, email, BadanieSluchu.idUrzadzenia);
		
		if (result != null) {
			return result.toString();
		}
		
		return null;
	}
	
	public String zmienHaslo(String nazwaKonta, String hasloStare, String hasloNowe) throws IOException {
		Object result = baza.pobierzWartosc("zmienHasloMobile",
				nazwaKonta, hasloStare, hasloNowe);
		
		if (result != null) {
			return result.toString();
		}
		
		return null;
	}
	
	public String podajKonto(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(SYNCHRONIZACJA_KONTO, null);
	}
	
	public String podajHasloAndroid(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(SYNCHRONIZACJA_HASLOANDROID, null);
	}
	
	/**
	 * Writes 0 under dataSynchronizacji in the same commit as the new account; commit writes
	 * synchronously.
	 */
	public void ustalKonto(String nazwaKonta, String typKonta, String hasloAndroid){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SYNCHRONIZACJA_KONTO, nazwaKonta);
		editor.putString(SYNCHRONIZACJA_TYPKONTA, typKonta);
		editor.putString(SYNCHRONIZACJA_HASLOANDROID, hasloAndroid);
		editor.putLong("dataSynchronizacji", 0L);
		editor.commit();
	}
	
	/**
	 * A calibration not yet on the server, of any kind except -1, is uploaded first so its new id
	 * can go with the audiogram. Otherwise the calibration id is sent as null. Returns the
	 * server's id, or 0 when nothing came back.
	 */
	public int zapiszDaneAudiometriiTonalnej(WspKalibMobile wspKalib, Integer IdBadaniaLokalne, Timestamp data,
			Timestamp dataModyfikacji, Timestamp dataZapisu, AudiogramTonalny.Dati danePomiarowe, String notatka, String notatka2, boolean usuniete)
					throws IOException{
		if(!wspKalib.saZapisaneWBazie() && wspKalib.rodzajWsp != -1){
			this.zapiszWspKalib(wspKalib);
		}
		
		Object obj = baza.pobierzWartosc("zapiszDaneAudiometriiTonalnejMobile3",
				podajKonto(), podajHasloAndroid(), BadanieSluchu.idUrzadzenia,
				IdBadaniaLokalne, data !=null ? data : null,
						dataModyfikacji, dataZapisu, wspKalib.saZapisaneWBazie() ? wspKalib.id : null,
						danePomiarowe.toString(), notatka, notatka2, usuniete ? 1 : 0);
		
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		
		return 0;
	}

	/**
	 * Expects columns in this order: id, idBadania, data, dataModyfikacji, audiogram, calibration,
	 * two notes and a Boolean deleted flag, which becomes 1 or 0. The first four must be present,
	 * the dates as Timestamp. A null table leaves wyniki untouched and returns false.
	 */
	public boolean wczytajBadania(VisualizzaRisultatiFragment.WynikiBadan wyniki,
		String nazwaKonta, String hasloAndroid, Timestamp dataSynchronizacji)
			throws IOException{
		ArrayList<ArrayList<Object>> tablicaDanych = null;
		
		tablicaDanych = baza.wykonajProcBazy(
			"wczytajBadaniaMobile3",
				nazwaKonta,
				hasloAndroid,
				BadanieSluchu.idUrzadzenia,
				dataSynchronizacji != null ? dataSynchronizacji : null
		);
		
		if(tablicaDanych != null){
			wyniki.wyczysc();
			wyniki.przygotuj(tablicaDanych.size());
			
			for(int i=0; i<tablicaDanych.size(); i++){
				ArrayList<Object> wiersz = tablicaDanych.get(i);
				wyniki.id.add(((Number) wiersz.get(0)).intValue());
				wyniki.idBadania.add(((Number) wiersz.get(1)).intValue());
				wyniki.data.add(((Timestamp) wiersz.get(2)).getTime());
				wyniki.dataModyfikacji.add(((Timestamp) wiersz.get(3)).getTime());
				wyniki.daneAudiogramu.add(wiersz.get(4) != null ? wiersz.get(4).toString() : null);
				wyniki.wspKalib.add(wiersz.get(5) != null ? wiersz.get(5).toString() : null);
				wyniki.notatka.add(wiersz.get(6) != null ? wiersz.get(6).toString() : null);
				wyniki.notatka2.add(wiersz.get(7) != null ? wiersz.get(7).toString() : null);
				wyniki.usuniete.add((wiersz.get(8) != null && (Boolean) wiersz.get(8)) ? 1 : 0);
			}

			wyniki.formatujDate();
		}
		return tablicaDanych != null;
	}
	
	public boolean wczytajBadania(VisualizzaRisultatiFragment.WynikiBadan wyniki, Timestamp dataSynchronizacji)
			throws IOException{
		return wczytajBadania(wyniki, podajKonto(), podajHasloAndroid(), dataSynchronizacji);
	}
	
	/**
	 * The server filters by the headphone kind derived from rodzaj, so nothing is filtered on the
	 * device. Both lists are cleared before the result is checked, so a failed call leaves them
	 * empty.
	 */
	public boolean wczytajListeWspKalib(Context context, ArrayList<String> wsp, ArrayList<String> dat, int rodzaj)
		throws IOException{
		String productMaker = android.os.Build.MANUFACTURER;
		String productModel = android.os.Build.MODEL;
	
		ArrayList<ArrayList<Object>> tablicaDanych = baza.wykonajProcBazy(
			"wczytajListeWspKalibMobile",
				podajKonto(),
				podajHasloAndroid(),
				BadanieSluchu.idUrzadzenia,
				productMaker,
				productModel,
				WspKalibMobile.podajRodzajSluchawek(rodzaj)
		);
		
		wsp.clear();
		dat.clear();
		
		String separator = context.getString(R.string.separatorListyDat);
		String separatorAlternatywny = context.getString(R.string.separatorAlternatywnyListyDat);  
		if (tablicaDanych != null) {
			for(int i=0; i<tablicaDanych.size(); i++){
				wsp.add(tablicaDanych.get(i).get(0).toString());
				dat.add(Strumenti.konwertujDatyNaFormatLokalny(tablicaDanych.get(i).get(1).toString(), separator, separatorAlternatywny));
			}
		}
		return tablicaDanych != null;
	}
	
	/**
	 * Succeeds only for exactly one row of four values, read as the permissible and then alarm
	 * level for szumPracaIn, then the same pair for szumPracaOut. Any other shape returns false
	 * and changes neither object.
	 */
	public boolean wczytajProgiSzumuTla(RejestratorSzumu.ProgiSzumu szumPracaIn, RejestratorSzumu.ProgiSzumu szumPracaOut) throws IOException{
		String productMaker = android.os.Build.MANUFACTURER;
		String productModel = android.os.Build.MODEL;
	
		ArrayList<ArrayList<Object>> tablicaDanych = baza.wykonajProcBazy(
			"wczytajProgiSzumuTlaMobile",
				productMaker,
				productModel
		);
		
		if (tablicaDanych != null && tablicaDanych.size() == 1 &&
				tablicaDanych.get(0) != null && tablicaDanych.get(0).size() == 4) {
			szumPracaIn.wartDopuszczalna = Float.valueOf(tablicaDanych.get(0).get(0).toString());
			szumPracaIn.wartAlarmowa = Float.valueOf(tablicaDanych.get(0).get(1).toString());
			szumPracaOut.wartDopuszczalna = Float.valueOf(tablicaDanych.get(0).get(2).toString());
			szumPracaOut.wartAlarmowa = Float.valueOf(tablicaDanych.get(0).get(3).toString());
		}
		else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * This call and the two after it identify the record by this device's local id, and none of
	 * them reads a result.
	 */
	public void usunBadanie(int idBadaniaLokalne, Timestamp dataModyfikacji, Timestamp dataZapisu) throws IOException{
		baza.wykonajProcBazy(
			"usunBadanieMobile3",
				podajKonto(),
				podajHasloAndroid(),
				BadanieSluchu.idUrzadzenia,
				idBadaniaLokalne,
				dataModyfikacji,
				dataZapisu
		);
	}
	
	public void zapiszNotatke(Integer idBadaniaLokalne, Timestamp dataModyfikacji, Timestamp dataZapisu, String tekst,
			String tekst2) throws IOException{
		baza.wykonajProcBazy(
			"zapiszNotatkeMobile3",
				podajKonto(),
				podajHasloAndroid(),
				BadanieSluchu.idUrzadzenia,
				idBadaniaLokalne,
				dataModyfikacji,
				dataZapisu,
				tekst,
				tekst2
		);
	}
	
	public void zapiszWiek(Integer idBadaniaLokalne, Timestamp dataModyfikacji, Timestamp dataZapisu, Integer wiek)
			throws IOException {
		baza.wykonajProcBazy(
			"zapiszWiekMobile",
				podajKonto(),
				podajHasloAndroid(),
				BadanieSluchu.idUrzadzenia,
				idBadaniaLokalne,
				dataModyfikacji,
				dataZapisu,
				wiek
		);
	}
	
	/**
	 * Prints any exception from zapiszSzumTla instead of passing it on, so callers never see a
	 * failure.
	 */
	public void zapiszSzumTlaBezKontroliBledu(Integer idBadaniaZdalne, Integer idBadaniaLokalne, RejestratorSzumu.ParamSzumu parSzum) {
		try {
			zapiszSzumTla(idBadaniaZdalne, idBadaniaLokalne, parSzum);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when parSzum is null or neither id is positive; either id alone is enough, so
	 * remote null with local 7 still sends.
	 */
	public void zapiszSzumTla(Integer idBadaniaZdalne, Integer idBadaniaLokalne, RejestratorSzumu.ParamSzumu parSzum) throws IOException {
		if (parSzum == null) {
			return;
		}
		
		if ((idBadaniaZdalne != null && idBadaniaZdalne > 0) || (idBadaniaLokalne != null && idBadaniaLokalne > 0)) {
			String productMaker = android.os.Build.MANUFACTURER;
			String productModel = android.os.Build.MODEL;
	
			baza.wykonajProcBazy(
				"zapiszSzumTlaMobile",
					idBadaniaZdalne,
					idBadaniaLokalne,
					BadanieSluchu.idUrzadzenia,
					productMaker,
					productModel,
					parSzum.czasRejestracji,
					parSzum.laeq,
					parSzum.laf10,
					parSzum.laf50,
					parSzum.laf90,
					parSzum.ldeq,
					parSzum.ldf10,
					parSzum.ldf50,
					parSzum.ldf90
			);
		}
	}
	
	/**
	 * The default locale's language code is sent with the address. A missing reply, or any text
	 * other than true ignoring case, gives false.
	 */
	public boolean wyslijEmailZHaslem(String email) throws IOException {
		Object obj;
		obj = baza.pobierzWartosc("wyslijEmailZHaslem", email, Locale.getDefault().getLanguage());
		
		return obj != null ? Boolean.parseBoolean(obj.toString()) : false;
	}

	public void wyslijEmailZLinkiemWeryfikacyjnym() throws IOException {
		baza.wykonajProcBazy("wyslijEmailZLinkiemWeryfikacyjnym", podajKonto(), Locale.getDefault().getLanguage());
	}

	/**
	 * Returns false at once, with no server call, when no account is stored.
	 */
	public boolean sprawdzCzyKontoZweryfikowane() throws IOException {
		if (podajKonto() == null) {
			return false;
		}
		
		Object obj = baza.pobierzWartosc("sprawdzCzyKontoZweryfikowane", podajKonto());
		
		return obj != null ? Boolean.parseBoolean(obj.toString()) : false;
	}
}
