/*
 * Holds one set of headphone compensation data (record id, type code, frequency and
 * reference-level arrays and optional raw text) and converts it to and from a single
 * pipe-separated string. wczytaj and salva read and write that string in the app's
 * SharedPreferences. The key is picked from the headphone class of rodzajWsp, so there is one
 * stored slot for the kit and one for all other headphones. The static classifiers map each type
 * code to a headphone class and a calibration kind. podajOpis combines those with string resources
 * to build a display label.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.content.SharedPreferences;

import misatra.health.R;
import misatra.health.hearing.Strumenti;
import misatra.health.hearing.klient.WspKalib;

import java.util.Locale;

/**
 * Para de dados com as frequencias de medicao para um conjunto de fones e respectivos valores de referencia,
 * bem como caracterizacao sobre o tipo de fones e de processamento dos dados.
 */
public class WspKalibMobile extends WspKalib {
    /// Chaves para armazenar informacao no SharedPreferences
    public static final String KLUCZ_RODZAJWSP_INNESLUCHAWKI = "kluczRodzajWspInneSluchawki";
    /**
     * Only two storage slots exist: kit codes use this key, and every other code, including the
     * undetermined -1, uses the key above.
     */
    public static final String KLUCZ_RODZAJWSP_SLUCHAWKIZZESTAWU = "kluczRodzajWspSluchawkiZZestawu";

    // Identificadores de tipo de fones usados
    public static final int RODZAJSLUCHAWEK_NIEOKRESLONY = -1;
    public static final int RODZAJSLUCHAWEK_INNESLUCHAWKI = 0;
    public static final int RODZAJSLUCHAWEK_SLUCHAWKIZZESTAWU = 1;

    // Identificadores de origem dos dados de compensacao dos fones
    public static final int RODZAJWSP_NIEOKRESLONY = -1;

    // Identificadores para os casos de fones nao conhecidos ('outros fones')
    public static final int RODZAJWSP_KALIBBEKESY_INNESLUCHAWKI = 0;
    public static final int RODZAJWSP_SKORYGOWANE_INNESLUCHAWKI = 3;
    public static final int RODZAJWSP_DEMO_INNESLUCHAWKI = 5;

    // Identificadores para os fones do kit
    public static final int RODZAJWSP_KALIBBEKESY_SLUCHAWKIZZESTAWU = 1;
    /**
     * Averaged data exists only for the kit. Codes 0 to 6 alternate between the two headphone
     * classes, and the demo codes 5 and 6 have no calibration kind.
     */
    public static final int RODZAJWSP_USREDNIONE_SLUCHAWKIZZESTAWU = 2;
    public static final int RODZAJWSP_SKORYGOWANE_SLUCHAWKIZZESTAWU = 4;
    public static final int RODZAJWSP_DEMO_SLUCHAWKIZZESTAWU = 6;

    // Identificador de dados sem compensacao para o transdutor
    public static final int RODZAJKALIBRACJI_BRAK = -1;
    // Identificadores de tipos de calibracao com compensacao para o transdutor
    public static final int RODZAJKALIBRACJI_BIOLOGICZNA = 0;
    /**
     * Calibration kinds come from podajRodzajKalibracji, and their numbers overlap the type codes,
     * so convert a type code before comparing it with these.
     */
    public static final int RODZAJKALIBRACJI_SKORYGOWANA = 2;
    public static final int RODZAJKALIBRACJI_USREDNIONA = 1;

    public WspKalibMobile() {
        super();
    }

    /**
     * Field initializers run before this body, so the given code replaces the default -1; the
     * other fields keep what WspKalib sets.
     */
    public WspKalibMobile(int rodzaj) {
        super();
        rodzajWsp = rodzaj;
    }

    /**
     * Parsing failure clears the object through wyczysc and is not reported to the caller.
     */
    public WspKalibMobile(String danesSerializados) {
        konwertujObjekt(danesSerializados, this);
    }

    /**
     * Writes id|rodzajWsp|frequencies|reference levels|raw data, with both arrays formatted by
     * Strumenti using the pattern #.##. Returns null when the object or either array is null. With
     * pominDaneSurowe true or no raw data, the last field is empty but its separator stays, as in
     * 7|2|freqs|levels|.
     */
    public static String konwertujDane(WspKalibMobile wspKal, boolean pominDaneSurowe) {
        return ((wspKal == null || wspKal.czest == null || wspKal.zeroRef == null)? null: new StringBuilder()
                .append(wspKal.id).append("|")
                .append(wspKal.rodzajWsp).append("|")
                .append(Strumenti.konwertujTabDouble(wspKal.czest, "#.##")).append("|")
                .append(Strumenti.konwertujTabDouble(wspKal.zeroRef, "#.##")).append("|")
                .append((wspKal.daneSurowe == null || pominDaneSurowe? "" : wspKal.daneSurowe)).toString());
    }

    public static boolean konwertujObjekt(Object dane, WspKalibMobile obj) {
        if (dane == null || obj == null)
            return false;

        // The limit of 5 keeps any further pipes inside the raw-data field. A positive limit also
        // keeps trailing empty strings, so a string ending in | gives an empty, not null,
        // daneSurowe. Fewer than four fields throws ArrayIndexOutOfBoundsException, which is
        // caught below.
        String[] campi = dane.toString().split("\\|", 5);

        try {
            obj.id = Integer.parseInt(campi[0]);
            obj.rodzajWsp = Integer.parseInt(campi[1]);
            obj.czest = Strumenti.konwertujDoTabDouble(campi[2]);
            obj.zeroRef = Strumenti.konwertujDoTabDouble(campi[3]);
            obj.daneSurowe = (campi.length > 4? campi[4] : null);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure such as a non-numeric id can leave earlier fields already assigned, so the
            // object is reset before returning false.
            obj.wyczysc();
        }
        return false;
    }

    /**
     * Always returns an object, even when parsing fails, because the boolean result is dropped;
     * callers must check the fields themselves.
     */
    public static WspKalibMobile Parsuj(String szereg) {
        WspKalibMobile wspKal = new WspKalibMobile();
        konwertujObjekt(szereg, wspKal);
        return wspKal;
    }

    @Override
    public String toString() {
        // Keeps the raw data; this full form is what salva stores.
        return konwertujDane(this, false);
    }

    public String toString(boolean pominDaneSurowe) {
        return konwertujDane(this, pominDaneSurowe);
    }

    // Atributos
    public String daneSurowe = null;   // dados brutos adicionais
    /**
     * Starts as RODZAJWSP_NIEOKRESLONY until a constructor or parsing sets it.
     */
    public int rodzajWsp = -1;

    /**
     * Retorna a chave de armazenamento local de acordo com o tipo de fones
     */
    protected String podajKluczRodzajWsp() {
        // Undetermined or unknown codes fall into the other-headphones slot.
        return ((podajRodzajSluchawek(rodzajWsp) == RODZAJSLUCHAWEK_SLUCHAWKIZZESTAWU)? KLUCZ_RODZAJWSP_SLUCHAWKIZZESTAWU : KLUCZ_RODZAJWSP_INNESLUCHAWKI);
    }

    /**
     * Carrega informacao pessoal de compensacao de fones
     */
    public boolean wczytaj(Context contexto) {
        // The key comes from the current rodzajWsp, but the stored record carries its own
        // rodzajWsp, which then replaces it. A missing key yields null, so the method returns
        // false and leaves the object unchanged.
        return konwertujObjekt(BadanieSluchu.podajWlasciwosci(contexto).getString(podajKluczRodzajWsp(), null), this);
    }

    /**
     * Guarda os dados de compensacao internamente no armazenamento preferencial
     */
    public void salva(Context contexto) {
        String chave = podajKluczRodzajWsp();
        String wartosc = toString();
        SharedPreferences.Editor editor = BadanieSluchu.podajWlasciwosci(contexto).edit();
        editor.putString(chave, wartosc);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    /**
     * An id of 0 counts as present data here, but saZapisaneWBazie needs a positive id.
     */
    public boolean saDane() {
        return (id >= 0);
    }

    public boolean saZapisaneWBazie() {
        return (id > 0);
    }

    /**
     * Produz um descritor personalizado
     */
    public String podajOpis(Context contexto, boolean podajDaneKalibracji) {
        // Up to three parts are collected and the richest matching template is used. Calibration
        // text is added only when podajDaneKalibracji is false. Example: rodzajWsp 2, id 15, false
        // gives the kit label, the averaged label and the id label, so the full template is used.
        String opisSluchawki = null;
        String opisKalibracji = null;
        String opisIdKalibracji = null;
        String wyrazenie = null;
        int rodzajSluchawki = podajRodzajSluchawek(rodzajWsp);

        if (rodzajSluchawki == RODZAJSLUCHAWEK_INNESLUCHAWKI) {
            opisSluchawki = contexto.getString(R.string.etykietaSluchawkiUzytkownika);
        }
        else if (podajRodzajSluchawek(rodzajWsp) == RODZAJSLUCHAWEK_SLUCHAWKIZZESTAWU) {
            opisSluchawki = contexto.getString(R.string.etykietaSluchawkiZZestawu);
        }

        if (!podajDaneKalibracji) {
            opisKalibracji = podajOpisRodzajKalibracji(contexto);
        }

        // The id label needs a positive id and a code that has a calibration kind; demo and
        // unknown codes never show it.
        if (id > 0  &&  podajRodzajKalibracji(rodzajWsp) != RODZAJKALIBRACJI_BRAK)
            opisIdKalibracji = contexto.getString(R.string.etykietaIdKalib).replace("%%id", Integer.valueOf(id).toString());

        if (opisSluchawki != null  &&  opisKalibracji != null  &&  opisIdKalibracji != null) {
            wyrazenie = contexto.getString(R.string.etykietaOpisWspKalib)
                    .replace("%%sluchawki", opisSluchawki)
                    .replace("%%rodzajKalib", opisKalibracji)
                    .replace("%%idKalib", opisIdKalibracji);
        }
        else if (opisSluchawki != null  &&  opisKalibracji != null) {
            wyrazenie = contexto.getString(R.string.etykietaOpisSkroconyWspKalib)
                    .replace("%%sluchawki", opisSluchawki)
                    .replace("%%rodzajKalib", opisKalibracji);
        }
        else if (opisSluchawki != null  &&  opisIdKalibracji != null) {
            wyrazenie = contexto.getString(R.string.etykietaOpisSkrocony2WspKalib)
                    .replace("%%sluchawki", opisSluchawki)
                    .replace("%%idKalib", opisIdKalibracji);
        }
        else if (opisSluchawki != null) {
            wyrazenie = opisSluchawki;
        }
        else if (opisIdKalibracji != null) {
            wyrazenie = opisIdKalibracji;
        }

        // A null or empty text passes through unchanged.
        return zmienPoczNaWielkaLitere(wyrazenie);
    }

    public String podajOpisRodzajKalibracji(Context contexto) {
        // podajRodzajKalibracji returns only the four kinds handled here, so the null below is
        // reached only if that mapping gains a new kind.
        switch(podajRodzajKalibracji(rodzajWsp)) {
            case RODZAJKALIBRACJI_BIOLOGICZNA:
                return contexto.getString(R.string.etykietaWspKalibBiologiczna);
            case RODZAJKALIBRACJI_USREDNIONA:
                return contexto.getString(R.string.etykietaWspUsredniony);
            case RODZAJKALIBRACJI_SKORYGOWANA:
                return contexto.getString(R.string.etykietaWspSkorygowany);
            case RODZAJKALIBRACJI_BRAK:
                return contexto.getString(R.string.etykietaWspKalibPominieta);
        }
        return null;
    }

    public static String zmienPoczNaWielkaLitere(String str) {
        // Upper-cases only the first character using the default locale and keeps the rest, so kit
        // becomes Kit.
        return ((str == null || str.length() == 0)? str : new StringBuilder(str.substring(0, 1).toUpperCase(Locale.getDefault())).append(str.substring(1)).toString());
    }

    /**
     * Verifica a classe de fones utilizados no estudo (fones de referencia disponibilizados
     * com o sistema ou fones de uso geral).
     */
    public static int podajRodzajSluchawek(int rodzajWsp) {
        // Demo codes count as their headphone class; -1 or any other code gives NIEOKRESLONY.
        switch(rodzajWsp) {
            case RODZAJWSP_KALIBBEKESY_INNESLUCHAWKI: case RODZAJWSP_SKORYGOWANE_INNESLUCHAWKI: case RODZAJWSP_DEMO_INNESLUCHAWKI:
                return RODZAJSLUCHAWEK_INNESLUCHAWKI;
            case RODZAJWSP_KALIBBEKESY_SLUCHAWKIZZESTAWU: case RODZAJWSP_USREDNIONE_SLUCHAWKIZZESTAWU: case RODZAJWSP_SKORYGOWANE_SLUCHAWKIZZESTAWU: case RODZAJWSP_DEMO_SLUCHAWKIZZESTAWU:
                return RODZAJSLUCHAWEK_SLUCHAWKIZZESTAWU;
        }
        return RODZAJSLUCHAWEK_NIEOKRESLONY;
    }

    /**
     * Classifica os tipos de dados de correcao de fones conforme suas origens.
     */
    public static int podajRodzajKalibracji(int rodzajWsp) {
        // Demo codes 5 and 6, -1 and any unknown code all fall to BRAK.
        switch(rodzajWsp) {
            case RODZAJWSP_KALIBBEKESY_SLUCHAWKIZZESTAWU: case RODZAJWSP_KALIBBEKESY_INNESLUCHAWKI:
                return RODZAJKALIBRACJI_BIOLOGICZNA;
            case RODZAJWSP_USREDNIONE_SLUCHAWKIZZESTAWU:
                return RODZAJKALIBRACJI_USREDNIONA;
            case RODZAJWSP_SKORYGOWANE_SLUCHAWKIZZESTAWU: case RODZAJWSP_SKORYGOWANE_INNESLUCHAWKI:
                return RODZAJKALIBRACJI_SKORYGOWANA;
        }
        return RODZAJKALIBRACJI_BRAK; // significa que não foi feita a correção para os fones
    }
}
