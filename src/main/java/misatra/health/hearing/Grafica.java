/*
 * Declares drawing calls that take float positions and sizes: filled rectangles, ovals, text in
 * several fitting variants, lines, Bézier curves, polygons, font, colour and line settings, a clip
 * region and bitmaps. It also defines the colour constants that impostaColore can receive.
 */
package misatra.health.hearing;

// Interfejs operacji graficznych używanych do rysowania
public interface Grafica {
	/**
	 * Each constant carries FF in its top byte, the alpha position in the common ARGB packing,
	 * followed by red, green and blue bytes.
	 */
	int VERDESCURO = 0xFF007700,
			ZIELONY = 0xFF00FF00,
			JASNOZIELONY = 0xFFCCFFCC,
			BLU = 0xFF0000FF,
			JASNONIEBIESKI = 0xFFCCCCFF,
			CIEMNONIEBIESKI = 0xFF000077,
			ZOLTY = 0xFFFFFF00,
			CIEMNOCZERWONY = 0xFF770000,
			JASNOCZERWONY = 0xFFFFCCCC,
			CZERWONY = 0xFFFF0000,
			CZARNY = 0xFF000000,
			BIALY = 0xFFFFFFFF,
			GRIGIOCHIARO = 0xFFBEBEBE,
			SZARY = 0xFF6F6F6F;

	void riempiRettangolo (float x, float y, float szerok, float wys);

	void rysujOwal (float x, float y, float szerok, float wys);

	void rysujTekst (String tekst, float x, float y);

	void rysujTekst (String tekst, float x, float y, double dopasuj_do_dlugosci);

	void rysujTekst (String tekst,
					 float x,
					 float y,
					 float rozciagaj,
					 int dopasuj);

	int podajWysokoscCzcionki ();

	int dareLunghezzaDelTesto (String s);

	void disegnaLinee (float x, float y, float x2, float y2);

	void rysujLinieBeziera (float bx[],
							float by[]);

	void wypelnijLinieBeziera (float bx[],
							   float by[]);

	void wypelnijWielokat (float bx[],
						   float by[]);

	void impostaStileDelCarattere (boolean grassetto, boolean corsivo);

	void ustalCzcionke (float w);

	void impostaColore (int c);

	void impostaColore (float w, int c);

	void impostaLinee (float grubosc);

	void impostaLinee (float grubosc, float[] konfig);

	void usunWyciecie ();

	void wytnij (float x, float y, float szerok, float wys);

	/**
	 * The bitmap is passed as Object, so its concrete type is left to the implementation.
	 */
	void rysujBitmape (Object bitmapa, float x, float 			y, float szer, float wys);

}
