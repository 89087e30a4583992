package misatra.health.hearing;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;

/**
 * Klasa zawierająca kilka funkcji narzedziowych (konwersje, debug).
 *
 */
public class Strumenti {

	/**
	 * Powieksza tablicę liczb zmiennoprzecinkowych.
	 * 
	 * @param pTablica
	 *            Tablica źródłowa.
	 * @param pRozmiar
	 *            O jaką wartość powiekszyć tablicę.
	 * 
	 * @return Powiększona tablica.
	 */
	public static double[] zwiekszRozmiar(double[] pTablica, int pRozmiar) {
		// New slots past the old length stay 0.0; a negative pRozmiar smaller than the length
		// throws NegativeArraySizeException.
		double[] tablica;
		tablica = new double[pTablica.length + pRozmiar];
		for (int i = 0; i < pTablica.length; ++i)
			tablica[i] = pTablica[i];
		return tablica;
	}

	/**
	 * Zapisuje sygnał do pliku.
	 * 
	 * @param tabSygnal
	 *            Sygnał do zapisania.
	 * @param pNazwa
	 *            Nazwa dla pliku ze zrzutem.
	 * @param pDopisz
	 *            <code>true</code> - dołącz próbki na koniec pliku; <code>false</code> - zapisz od nowa.
	 */
	public static void debugZapiszSygnal(short[] tabSygnal, String pNazwa, boolean pDopisz) {
		try {
			// pDopisz chooses append or overwrite; a relative pNazwa resolves against the process
			// working directory.
			BufferedWriter bw = new BufferedWriter(new FileWriter(pNazwa, pDopisz));
			// Each sample goes on its own line as a signed decimal integer.
			for (short dostep : tabSygnal) {
				String dodaj = ((Integer) (int) dostep).toString();
				bw.write(dodaj);
				bw.write("\n");
			}
			bw.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Zapisuje sygnał do pliku na karcie SD.
	 * 
	 * @param tabSygnal
	 *            Sygnał do zapisania.
	 * @param pNazwa
	 *            Nazwa dla pliku ze zrzutem.
	 * @param pDopisz
	 *            <code>true</code> - dołącz próbki na koniec pliku; <code>false</code> - zapisz od nowa.
	 */
	public static void debugZapiszSygnalNaKomorce(double[] tabSygnal, String pNazwa, boolean pDopisz) {
		try {
			// The file always lands under the external storage root; pDopisz appends rather than
			// truncates.
			OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(new File(Environment
					.getExternalStorageDirectory(), pNazwa), pDopisz));
			for (double dostep : tabSygnal) {
				String dodaj = ((Double) dostep).toString();
				bw.write(dodaj + '\n');
			}
			// A blank line ends every dump, so repeated appends to one file stay separated by an
			// empty line.
			bw.write("\n");
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zapisuje sygnał do pliku na karcie SD.
	 * 
	 * @param tabSygnal
	 *            Sygnał do zapisania.
	 * @param pNazwa
	 *            Nazwa dla pliku ze zrzutem.
	 * @param pDopisz
	 *            <code>true</code> - dołącz próbki na koniec pliku; <code>false</code> - zapisz od nowa.
	 */
	public static void debugZapiszSygnalNaKomorce(short[] tabSygnal, String pNazwa, boolean pDopisz) {
		try {
			OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(new File(Environment
					.getExternalStorageDirectory(), pNazwa), pDopisz));
			for (short dostep : tabSygnal) {
				String dodaj = ((Integer) (int) dostep).toString();
				bw.write(dodaj + '\n');
			}
			bw.write("\n");
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Konwertuje tablicę liczn całkowitych na tablicę liczb zmiennoprzecinkowych.
	 * 
	 * @param pTab
	 *            Tablica źródłowa.
	 * @return Tablica przekonwertowana.
	 */
	public static double[] DoTabDouble(int[] pTab) {
		double[] nowa = new double[pTab.length];
		for (int i = 0; i < pTab.length; ++i)
			nowa[i] = pTab[i];
		return nowa;
	}

	/**
	 * Szacuje wartość funkcji <code>y</code>(<code>x</code>) za pomocą interpolacji liniowej.
	 * 
	 * @param x
	 *            Klucze wartości.
	 * @param y
	 *            Wartości funkcji.
	 * 
	 * @param pZmienna
	 *            Miejsce w którym trzeba oszacować wartość funkcji.
	 * 
	 * @return Wartość funkcji w miejscu x.
	 */
	public static double estymuj(double[] x, double[] y, double pZmienna) {
		// Null or mismatched arrays return 0, which cannot be told apart from a real value of 0.
		if ((x == null) || (y == null) || (x.length != y.length))
			return 0;
		int i = 0;
		// Stops at the first key not below pZmienna, so x must be sorted ascending for the result
		// to be meaningful.
		for (i = 0; (i < x.length) && (x[i] < pZmienna); ++i)
			;
		// A point at or below the first key clamps to y[0] rather than extrapolating.
		if (i == 0)
			return y[0];
		// A point past the last key clamps to the last value.
		if (y.length <= i)
			return y[y.length - 1];
		// Example: x={0,10}, y={0,20}, pZmienna=5 gives 0+(20-0)*(5-0)/(10-0)=10. Equal
		// neighbouring keys divide by zero and give infinity or NaN.
		return y[i - 1] + (y[i] - y[i - 1]) * (pZmienna - x[i - 1]) / (x[i] - x[i - 1]);
	}

	/**
	 * Szacuje wartość funkcji <code>y</code>(<code>x</code>) za pomocą interpolacji liniowej.
	 * 
	 * @param x
	 *            Klucze wartości.
	 * @param y
	 *            Wartości funkcji.
	 * 
	 * @param pZmienna
	 *            Miejsce w którym trzeba oszacować wartość funkcji.
	 * 
	 * @return Wartość funkcji w miejscu x.
	 */
	public static double estymuj(int[] x, int[] y, double pZmienna) {
		// The int arrays are copied to double so the interpolation keeps its fractional part.
		return estymuj(DoTabDouble(x), DoTabDouble(y), pZmienna);
	}

	/**
	 * Konwertuje łańcuch teksowy na tablicę liczb całkowitych.
	 * 
	 * Elementy tablicy rozdzielone sa średnikiem.
	 * 
	 * @param pDane
	 *            Łańcuch tekstowy.
	 * 
	 * @return Tablica liczb całkowitych.
	 */
	public static int[] konwertujDoTabInt(String pDane) {
		if (pDane == null)
			return null;
		// split drops trailing empty pieces, so "1;2;" gives two elements and stays readable from
		// konwertujTabInt output; an empty string gives one empty piece and parseInt throws.
		String[] el = pDane.split(";");
		int[] tabl = new int[el.length];
		for (int i = 0; i < el.length; ++i)
			tabl[i] = Integer.parseInt(el[i]);
		return tabl;
	}

	/**
	 * Konwertuje tablicę liczn całkowitych na łańcuch teksowy.
	 * 
	 * Elementy tablicy rozdzielone sa średnikiem. Za ostatnim elementem średnik także występuje.
	 * 
	 * 
	 * @param pDane
	 *            Tablica.
	 * 
	 * @return Łańcuch tekstowy.
	 */
	public static String konwertujTabInt(int[] pDane) {
		if (pDane == null)
			return "";
		String wyn = "";
		// Every element, the last included, is followed by ';'.
		for (int poz : pDane)
			wyn += ((Integer) poz).toString() + ";";
		return wyn;
	}

	/**
	 * Konwertuje łańcuch teksowy na tablicę liczb zmiennoprzecinkowych.
	 * 
	 * Elementy tablicy rozdzielone sa średnikiem. Za ostatnim elementem średnik także występuje.
	 * 
	 * @param pDane
	 *            Łańcuch tekstowy.
	 * 
	 * @return Tablica liczb zmiennoprzecinkowych.
	 */
	public static double[] konwertujDoTabDouble(String pDane) {
		if (pDane == null)
			return null;
		// Trailing ';' is tolerated as split drops the final empty piece; a non-numeric piece
		// throws NumberFormatException.
		String[] el = pDane.split(";");
		double[] tabl = new double[el.length];
		for (int i = 0; i < el.length; ++i) {
			tabl[i] = Double.parseDouble(el[i]);
		}
		return tabl;
	}

	/**
	 * Konwertuje tablicę liczb zmiennoprzecinkowych na łańcuch teksowy.
	 * 
	 * Elementy tablicy rozdzielone sa średnikiem.
	 * 
	 * 
	 * @param pDane
	 *            Tablica.
	 * 
	 * @param pForm
	 *            Format, który ma być zastosowany w trakcie konwersji.
	 * @return Łańcuch tekstowy.
	 */
	public static String konwertujTabDouble(double[] pDane, String pForm) {
		if (pDane == null)
			return "";
		String wyn = "";

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// The separator is forced to '.' so output parses back with Double.parseDouble under any
		// locale.
		symbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat(pForm, symbols);

		for (double poz : pDane)
			wyn += df.format(poz) + ";";
		return wyn;

	}

	/**
	 * Konwertuje łańcuch teksowy na tablicę wartości logicznych.
	 * 
	 * @param pDane
	 *            Tablica tekstowa.
	 * 
	 * @return Tablica wartości logicznych.
	 */
	public static boolean[] konwertujDoTabBool(String pDane) {
		if (pDane == null)
			return null;
		boolean[] tabl = new boolean[pDane.length()];
		for (int i = 0; i < pDane.length(); ++i)
			tabl[i] = (pDane.charAt(i) == '1');
		return tabl;
	}

	/**
	 * Konwertuje tablicy wartości logicznych na łańcuch teksowy.
	 * 
	 * @param pDane
	 *            Tablica.
	 * 
	 * @return Łańcuch tekstowy.
	 */
	public static String konwertujTabBool(boolean[] pDane) {
		if (pDane == null)
			return "";
		String wyn = "";
		for (boolean poz : pDane)
			wyn += poz ? '1' : '0';
		return wyn;
	}

	/**
	 * Konwertuje łańcuch tekstowy reprezentujący daty (reprezentowane jako liczby całkowite rozdzielone przecinkiem) na
	 * czytelny łańcuch tekstowy z datą (dzień, miesiąc i rok) oraz czasem (godzina, minuta i sekunda).
	 * 
	 * @param pDaty
	 *            Łańcuch tekstowy z reprezentacją dat.
	 * @param pSeparator
	 *            Domyślny separator.
	 * @param pDodatkowy
	 *            Dodatkowy separator używany gdy domyślny występuje w czytelnym formacie daty.
	 * 
	 * @return Czytelny łańcuch tekstowy z datą: tabela z datą i czasem.
	 */
	public static String konwertujDatyNaFormatLokalny(String pDaty, String pSeparator, String pDodatkowy) {
		String[] tabDat = pDaty.split(",");
		// At most five dates are formatted; the remainder is signalled by a trailing "...".
		int rozmiar = Math.min(tabDat.length, 5);
		for (int i = 0; i < rozmiar; ++i) {
			// Each piece is milliseconds since the epoch; a non-numeric piece throws
			// NumberFormatException.
			Timestamp moment = new Timestamp(Long.parseLong(tabDat[i]));
			tabDat[i] = SimpleDateFormat.getDateInstance().format(moment) + " "
					+ SimpleDateFormat.getTimeInstance().format(moment) + "";
			// Once any formatted date contains the separator, pDodatkowy is used for the whole
			// output so the join stays unambiguous.
			if ((tabDat[i] != null) && tabDat[i].indexOf(pSeparator) >= 0) {
				pSeparator = pDodatkowy;
			}
		}

		// Joined only after every date is formatted, so a separator switch made by a later date
		// still applies to all.
		StringBuilder kreator = new StringBuilder();
		for (int i = 0; i < rozmiar; ++i) {
			kreator.append(tabDat[i]);
			if (i != rozmiar - 1)
				kreator.append(pSeparator);
		}
		if (rozmiar < tabDat.length)
			kreator.append("...");
		return kreator.toString();
	}

}
