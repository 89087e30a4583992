/*
 * Models and paints an audiogram chart. impostaDimensione derives the plot rectangle, font size
 * and line widths from the view size, and disegna then paints through a Grafica in a fixed order:
 * background, grid, slide markers, captions. Frequencies map to x through a fractional column
 * index into the frequency table, with column widths that change with the horizontal scroll, and
 * levels map linearly to y, with conversions both ways. Horizontal scroll is also read as a 0–1
 * shift fraction, measured against the split frequency's column, which fades markers and labels in
 * and out. Many setters notify every registered PodsluchAudiogramu via aggiornato, and dragging
 * runs rozpocznijPrzesuwanie, then muovi, then interrompiMovimento, which may animate on an
 * Android Handler.
 */
package misatra.health.hearing;

import android.os.Handler;

import java.util.ArrayList;

public class Audiogram {

	/**
	 * Direction latches for the current drag; czyPrzesuwany reports movement only once one of them
	 * is set, and rozpocznijPrzesuwanie clears both.
	 */
	public boolean przesunietyWPionie, przesunietyWPoziomie;
	/**
	 * Animation tick rate; muoviAutomaticamente posts each step 1000 / 25 = 40 ms after the
	 * previous one.
	 */
	public static final int CZEST_ODSWIEZANIA_HZ = 25;
	/**
	 * Once the remaining distance to the target end is below this fraction, the animation covers
	 * it in one step instead of halving it.
	 */
	public static final float MIN_PREDKOSC = 0.2f;

	protected float width, height;
	protected float alpha = 1;
	protected boolean autoFontSize = true;
	/**
	 * Must be ascending: indexForFrequency, podajWartXZWsp and podajWspXZWart all search it
	 * assuming increasing values.
	 */
	protected int[] frequencie = {125, 250, 500, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000, 20000, 22000};

	/**
	 * splitFrequenza picks the column whose fractional index is the scroll distance that counts as
	 * a full shift (1.0); with the default table, 8000 Hz is index 9.
	 */
	protected float splitFrequenza = 8000, separatorWidth = 3, thickLineWidth = 2, thinLineWidth = 1;
	/**
	 * Recomputed by impostaDimensione; every coordinate method reads it, so impostaDimensione must
	 * run before any drawing or conversion.
	 */
	protected Rect plotArea;
	protected int descriptionColor = 0xFFBEBEBE, backgroundColor = 0xFFFFFFFF, chartColor = 0xFF000000;
	/**
	 * Zero means no cap on the automatically computed font size.
	 */
	protected float maxFontSize = 0;
	protected float maxFrequenza = frequencie[frequencie.length - 1];
	protected float maxLevel = 100;
	protected float minFrequenza = frequencie[0];
	protected float minLevel = -10;
	protected int frequencieCount = frequencie.length;
	/**
	 * Both level ranges span 110 dB, so 22 divisions give 5 dB per division.
	 */
	protected int yDivisions = 22;
	protected String description = null;
	protected String shortDescription = null;
	protected ArrayList<PodsluchAudiogramu> listeners = new ArrayList<PodsluchAudiogramu>();
	/**
	 * Horizontal scroll in table columns, not pixels; podajWspX shifts the chart so column scrollX
	 * - 1 sits on the plot's left edge.
	 */
	protected float scrollX = 0;
	/**
	 * Vertical scroll in grid divisions.
	 */
	protected float scrollY = 0;
	protected float fontSize = 12;
	protected boolean drawSeparator = true;
	protected boolean drawSlideMarker = true, dbHlScale = true;

	protected int halfSteps = (yDivisions - 2) / 2;
	protected String title = "AUDIOGRAM";
	protected boolean resultsHidden = false;
	protected boolean dragging = false, animating = false;

	/**
	 * Level at grid division i; with the dB HL range, i = 4 gives -10 + 4 * 110 / 22 = 10.
	 */
	private float podajNat(int i) {
		return minLevel + i * (maxLevel - minLevel) / yDivisions;
	}

	/**
	 * Worked case: 1000 x 600 with a title, no description and the dB HL scale gives font 30,
	 * margins 112.5 top, 30 bottom, 105 left and 45 right, so the plot is min(1200, 850) = 850
	 * wide and min(660, 457.5) = 457.5 high. Leftover space is split equally on both sides to
	 * centre the plot.
	 */
	public void impostaDimensione(float width, float height) {
		this.width = width;
		this.height = height;
		if (autoFontSize) {
			// The int cast truncates, so the automatic font size is always a whole number.
			this.fontSize = (int) (Math.min(0.8 * width, height) / 20);
			if (this.maxFontSize != 0)
				this.fontSize = Math.min(this.fontSize, this.maxFontSize);
			this.thinLineWidth = (float) ((width + height) / 2000);
			this.thickLineWidth = thinLineWidth + 0.5f;
			this.separatorWidth = thickLineWidth + 1.5f;
		}
		float heightAtMax = 22 * fontSize;
		// The top margin reserves one line, plus 1.25 lines when there is a title, plus 1.5 lines;
		// the bottom margin adds 1.25 lines only when there is a description.
		float topMargin = (1 + ((title != null) ? 1.25f : 0) + 1.5f) * fontSize;
		float bottomMargin = (1 + ((description != null) ? 1.25f : 0)) * fontSize;
		float leftMargin = (2.5f + ((dbHlScale) ? 1 : 0)) * fontSize;
		float rightMargin = 1.5f * fontSize;
		float plotWidth = Math.min(40 * fontSize, width - leftMargin - rightMargin), plotHeight = Math.min(heightAtMax, height - topMargin - bottomMargin);
		plotArea = new Rect((int) (leftMargin + (width - plotWidth - leftMargin - rightMargin) / 2), (int) (topMargin + (height - plotHeight - topMargin - bottomMargin) / 2), (int) plotWidth, (int) plotHeight);
	}

	/**
	 * The frequency table and count drive layout and hit-testing; minFrequenza and maxFrequenza
	 * are left unchanged.
	 */
	public Audiogram ustalZakresCzest(int[] f) {
		this.frequencie = f;
		this.frequencieCount = f.length;
		return this;
	}

	public Audiogram ustalCzestPodzialuAudiogramu(float f) {
		this.splitFrequenza = f;
		return this;
	}

	/**
	 * Re-runs the layout so the cap applies at once, then notifies listeners.
	 */
	public Audiogram ustalMaxRozmiarCzcionki(float maxFont) {
		this.maxFontSize = maxFont;
		this.impostaDimensione(width, height);
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	/**
	 * impostaDimensione recomputes fontSize whenever autoFontSize is true, so the value set here
	 * lasts only while autoFontSize is false.
	 */
	public Audiogram ustalRozmiarCzcionki(float font) {
		this.fontSize = font;
		this.impostaDimensione(width, height);
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public float podajRozmCzcionki() {
		return fontSize;
	}

	public Audiogram ustalTytul(String title) {
		this.title = title;
		this.impostaDimensione(width, height);
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public Audiogram ustalOpis(String description, String shortDescription) {
		this.description = description;
		this.shortDescription = shortDescription;
		this.impostaDimensione(width, height);
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public Audiogram ustalKolorTla(int colorTla) {
		this.backgroundColor = colorTla;
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public Audiogram ustalKolorWykresu(int chartColor) {
		this.chartColor = chartColor;
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public Audiogram ustalKolorOpisu(int descriptionColor) {
		this.descriptionColor = descriptionColor;
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public Audiogram ustalRysowanieZnacznikaPrzesuwania(boolean b) {
		this.drawSlideMarker = b;
		return this;
	}

	public Audiogram ustalPrzesuwXWykresu(float scrollx) {
		this.scrollX = scrollx;
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public float podajPrzesuwXWykresu() {
		return scrollX;
	}

	public Audiogram ustalPrzesuwYWykresu(float scrolly) {
		this.scrollY = scrolly;
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public float podajPrzesuwYWykresu() {
		return scrollY;
	}

	/**
	 * True only while a drag or animation runs and a direction has been latched for it.
	 */
	public boolean czyPrzesuwany() {
		return (this.dragging || this.animating) && (this.przesunietyWPionie || this.przesunietyWPoziomie);
	}

	public Audiogram ustalRysowanieSeparatoraWykresow(boolean b) {
		this.drawSeparator = b;
		return this;
	}

	public boolean podajRysowanieSeparatoraWykresow() {
		return this.drawSeparator;
	}

	/**
	 * Nonzero only at the split frequency's column with separators enabled. The factor min(0.25, 1
	 * - |0.5 - p| * 2) * 4 is 1 for shifts p from 0.125 to 0.875 and tapers to 0 at both ends; at
	 * p = 0.1 it gives 0.8, so the width is 3.2 * separatorWidth.
	 */
	public float podajSzerokoscSepratoraWykresow(float freq) {
		return ((this.splitFrequenza == freq && podajRysowanieSeparatoraWykresow()) ? (float) Math.min(0.25, 1 - Math.abs(0.5 - podajPrzesuniecieZakresuCzest()) * 2) * 4 : 0) * 4 * this.separatorWidth;
	}

	public Audiogram ustalUkrywanieWynikow(boolean resultsHidden) {
		this.resultsHidden = resultsHidden;
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
		return this;
	}

	public boolean podajUkrywanieWynikow() {
		return this.resultsHidden;
	}

	/**
	 * Only the limits change here; the left margin that depends on dbHlScale is computed in
	 * impostaDimensione, and no listener is notified.
	 */
	public void ustalSkaleY(boolean dbHlScale) {
		this.dbHlScale = dbHlScale;
		this.minLevel = dbHlScale ? -10 : -50;
		this.maxLevel = dbHlScale ? 100 : 60;
	}

	public float podajLewyMarginesUkladuWsp() {
		return plotArea.left;
	}

	/**
	 * Right and bottom margins are whatever is left of the view beside the centred plot rectangle.
	 */
	public float podajPrawyMarginesUkladuWsp() {
		return width - (plotArea.left + plotArea.dx);
	}

	public float podajGornyMarginesUkladuWsp() {
		return plotArea.top;
	}

	public float podajDolnyMarginesUkladuWsp() {
		return height - (plotArea.top + plotArea.dy);
	}

	public float podajSzerokosc() {
		return width;
	}

	public float podajWysokosc() {
		return height;
	}

	public void dodajPodsluchAudiogramu(PodsluchAudiogramu aud) {
		listeners.add(aud);
	}

	/**
	 * Fractional position of a frequency in the table: max is the last entry not above it, min the
	 * first entry not below it. For 1250 Hz in the default table, max = 3 (1000) and min = 4
	 * (1500), giving 3 + 250 / 500 = 3.5. An exact match gives its own index, and values outside
	 * the table clamp to 0 or the last index.
	 */
	protected static float indexForFrequency(int[] frequencie, float frequency) {
		int min = frequencie.length - 1, max = 0;
		for (int i = 0; i < frequencie.length; i++) {
			if (frequencie[i] <= frequency)
				max = Math.max(max, i);
			if (frequency <= frequencie[i])
				min = Math.min(min, i);
		}
		return ((min == max) ? 0 : ((float) (frequency - frequencie[max])) / (frequencie[min] - frequencie[max])) + max;
	}

	/**
	 * Shift fraction clamped to 0–1; with the default split index 9, scrollX 4.5 gives 0.5.
	 */
	public float podajPrzesuniecieZakresuCzest() {
		return Math.min(Math.max(scrollX / indexForFrequency(frequencie, splitFrequenza), 0), 1);
	}

	/**
	 * Inverse of podajPrzesuniecieZakresuCzest; goes through ustalPrzesuwXWykresu, so listeners
	 * are notified.
	 */
	public void ustalPrzesuniecieZakresuCzest(float percentage) {
		ustalPrzesuwXWykresu(indexForFrequency(frequencie, splitFrequenza) * Math.min(Math.max(percentage, 0), 1));
	}

	/**
	 * Inverse of indexForFrequency with clamping: index 3.5 gives 1000 + 0.5 * 500 = 1250, and a
	 * whole index returns the table entry itself because floor and ceil coincide.
	 */
	protected static float frequencyAtIndex(int[] frequencie, float index) {
		if (index < 0)
			return frequencie[0];
		if (frequencie.length - 1 < index)
			return frequencie[frequencie.length - 1];
		int top = (int) Math.floor(index);
		int bottom = (int) Math.ceil(index);
		int min = frequencie[top];
		return min + (index - top) * (frequencie[bottom] - min);
	}

	/**
	 * Pixel offset of fractional column c, built from five bands: column -1 to 0 gets innerWidth,
	 * 0–3 octaveWidth each, 3–8 relOctaveWidth, 8–11 rollingWidth, and the rest fullOctaveWidth.
	 * For dx = 850, column 2 lies 42.5 + 2 * 94.4 = 231.4 px in.
	 */
	private float podajWspXPom(float c) {
		float innerWidth = plotArea.dx / 20;
		float octaveWidth = plotArea.dx / 3 / 3;
		float relOctaveWidth = (plotArea.dx - innerWidth - 3 * octaveWidth) / 8;
		// With the default 17 frequencies this divides by 8; frequencieCount follows the table
		// set by ustalZakresCzest.
		float fullOctaveWidth = plotArea.dx / (frequencieCount - 9);
		// Columns 8–11 widen from relOctaveWidth at scrollX 0 to fullOctaveWidth once scrollX
		// reaches 2, so scrolling right stretches this band.
		float rollingWidth = relOctaveWidth + (fullOctaveWidth - relOctaveWidth) * Math.min(scrollX, 2) / 2;
		float space1 = innerWidth * Math.min(Math.max(c + 1, 0), 1);
		float space2 = octaveWidth * Math.min(Math.max(c, 0), 3);
		float space3 = relOctaveWidth * Math.min(Math.max(c - 3, 0), 5);
		float space4 = rollingWidth * Math.min(Math.max(c - 8, 0), 3);
		float space5 = fullOctaveWidth * Math.min(Math.max(c - 11, 0), frequencieCount - 9);
		return space1 + space2 + space3 + space4 + space5;
	}

	/**
	 * Subtracting the offset of column scrollX - 1 makes the plot's left edge show that column; at
	 * scrollX 0 that offset is 0, so column 0 lands innerWidth inside the edge.
	 */
	private float podajWspX(int c) {
		return plotArea.left + podajWspXPom(c) - podajWspXPom(scrollX - 1);
	}

	/**
	 * The result is truncated to a whole pixel although the return type is float.
	 */
	private float podajWspY(float i) {
		return (int) (plotArea.top + (i - scrollY) * plotArea.dy / yDivisions);
	}

	public double podajWartXZWsp(float x) {
		int i = 1;
		// Search starts at 1 and runs through the last index, so an x outside the table's
		// columns, or exactly on a grid line, returns 0.
		while (i < frequencie.length && !(podajWspX(i - 1) < x && x < podajWspX(i)))
			i++;
		if (i < frequencie.length)
			return (int) (frequencie[i - 1] + (x - podajWspX(i - 1)) * (frequencie[i] - frequencie[i - 1]) / (podajWspX(i) - podajWspX(i - 1)));
		else
			return 0;
	}

	/**
	 * Inverse of podajWspYZWart without rounding; larger levels lie lower on screen. At scrollY 0,
	 * the plot's vertical midpoint reads -10 + 55 = 45 on the dB HL range.
	 */
	public double podajWartYZWsp(float y) {
		return minLevel + (y - plotArea.top + scrollY * plotArea.dy / yDivisions) * (maxLevel - minLevel) / plotArea.dy;
	}

	/**
	 * Picks the first column whose frequency is not below freq, capped at the last column, and
	 * interpolates linearly in pixels between it and the previous column. 1250 Hz stops at i = 4
	 * and lands midway between the 1000 and 1500 Hz columns; values outside the table extrapolate
	 * along the first or last segment.
	 */
	public float podajWspXZWart(double freq) {
		int i = 1;
		while (i < frequencie.length - 1 && frequencie[i] < freq)
			i++;
		return (float) (podajWspX(i - 1) + (freq - frequencie[i - 1]) * (podajWspX(i) - podajWspX(i - 1)) / (frequencie[i] - frequencie[i - 1]));
	}

	/**
	 * Worked case: top 100, dy 440, dB HL range, no scroll; 45 dB maps to 100 + 55 * 440 / 110 =
	 * 320.
	 */
	public float podajWspYZWart(double level) {
		return Math.round(plotArea.top + (level - minLevel) * plotArea.dy / (maxLevel - minLevel) - scrollY * plotArea.dy / yDivisions);
	}

	/**
	 * Level step per grid division, truncated; 110 / 22 gives 5.
	 */
	public int podajSkokNatezenia() {
		return (int) ((maxLevel - minLevel) / yDivisions);
	}

	/**
	 * Order matters because each stage paints over the previous one.
	 */
	public void disegna(Grafica g) {
		disegnaSfondo(g);
		disegnaAudiogramma(g);
		System.out.println("open_0offset");
		rysujZnacznikPrzesuwania(g);
		System.out.println("close_0offset");
		opiszAudiogram(g);
	}

	/**
	 * Only notifies listeners; the listeners are responsible for calling disegna again.
	 */
	public void disegnaDiNuovo() {
		for (PodsluchAudiogramu aud : listeners)
			aud.aggiornato(this);
	}

	/**
	 * Gap between the axis and its labels: half the font height, but never more than one division
	 * less half the font height. With a 30 px font and 20 px divisions it is min(15, 5) = 5.
	 */
	private float podajOdlOdOsi(Grafica g) {
		return Math.min(g.podajWysokoscCzcionki() / 2, plotArea.dy / yDivisions - g.podajWysokoscCzcionki() / 2);
	}

	public void disegnaSfondo(Grafica g) {

		g.impostaColore(backgroundColor);

		g.riempiRettangolo(0, 0, width, height);

	}

	public void disegnaAudiogramma(Grafica g) {

		g.impostaColore(chartColor);

		g.ustalCzcionke(fontSize);

		g.impostaStileDelCarattere(false, false);

		g.impostaLinee(thickLineWidth);

		g.disegnaLinee(plotArea.left, plotArea.top, plotArea.left, plotArea.top + plotArea.dy);
		g.disegnaLinee(plotArea.left + plotArea.dx, plotArea.top, plotArea.left + plotArea.dx, plotArea.top + plotArea.dy);
		g.disegnaLinee(plotArea.left, plotArea.top, plotArea.left + plotArea.dx, plotArea.top);
		g.disegnaLinee(plotArea.left, plotArea.top + plotArea.dy, plotArea.left + plotArea.dx, plotArea.top + plotArea.dy);

		// podajWspY(scrollY + 2) is always two divisions below the top, whatever the scroll, so
		// this line bounds a fixed header band that holds the staggered frequency labels.
		g.disegnaLinee(plotArea.left, podajWspY(scrollY + 2), plotArea.left + plotArea.dx, podajWspY(scrollY + 2));

		for (int i = 0; i < frequencieCount; i++) {

			float x = podajWspX(i);

			// Columns scrolled outside the frame are skipped entirely, including their labels.
			if (!(plotArea.left <= x && x <= plotArea.left + plotArea.dx))
				continue;

			// The 1000 Hz line is drawn thick for emphasis.
			g.impostaLinee((frequencyAtIndex(frequencie, i) == 1000) ? thickLineWidth : thinLineWidth);

			String text = Integer.valueOf((int) frequencyAtIndex(frequencie, i)).toString();

			// From column 4 on, even columns put their label inside the header band and start
			// their grid line below it, so adjacent labels alternate rows instead of overlapping;
			// every other column is labelled above the frame.
			int oddSpace = (4 <= i && i % 2 == 0) ? (int) (plotArea.dy * 2 / yDivisions) : 0;

			int hoffs = (4 <= i && i % 2 == 0) ? (int) (plotArea.dy / yDivisions + g.podajWysokoscCzcionki() / 2) : -(int) podajOdlOdOsi(g);

			float separatorWidth = podajSzerokoscSepratoraWykresow(frequencyAtIndex(frequencie, i));
			float relSeparatorWidth = separatorWidth / 2;
			// A zero separator width draws a single line at x; a nonzero width draws a pair of
			// lines, x ± width / 2.
			g.disegnaLinee(x - relSeparatorWidth, (int) plotArea.top + oddSpace, x - relSeparatorWidth, (int) (plotArea.top + plotArea.dy));
			if (separatorWidth != 0)
				g.disegnaLinee(x + relSeparatorWidth, (int) plotArea.top + oddSpace, x + relSeparatorWidth, (int) (plotArea.top + plotArea.dy));

			// A label is drawn only if it fits entirely within the plot's width.
			if (plotArea.left <= x - g.dareLunghezzaDelTesto(text) / 2 && x + g.dareLunghezzaDelTesto(text) / 2 < plotArea.left + plotArea.dx)
				g.rysujTekst(text, x - g.dareLunghezzaDelTesto(text) / 2, (int) plotArea.top + hoffs);
		}

		if (dbHlScale) {
			g.impostaLinee(thinLineWidth);
			g.impostaColore(alpha, chartColor);

			for (int i = 2; i <= yDivisions; i += 2) {
				// Snapping the offset to a multiple of 2 keeps grid lines on even division indexes
				// while scrolling; with scrollY 3, floor(1.5) = 1, so lines fall on i + 2.
				float y = i + 2 * (float) (Math.floor(scrollY / 2));

				// The first line (i = 2) is drawn only when scrollY / 2 is a whole number.
				if (dbHlScale && (2 < i || scrollY / 2 == Math.round(scrollY / 2))) {
					float yPoint = podajWspY(y);

					g.impostaColore(alpha, chartColor);
					g.disegnaLinee((int) plotArea.left, yPoint, (int) (plotArea.left + plotArea.dx), yPoint);

					g.impostaColore(alpha, chartColor);
					String text = (i == 0) ? "" : Integer.valueOf((int) podajNat((int) y)).toString();
					// Labels are right-aligned against the axis minus the gap, and shifted down a
					// quarter of the font height so they sit centred on their line.
					g.rysujTekst(text, (int) (plotArea.left - g.dareLunghezzaDelTesto(text)) - podajOdlOdOsi(g), (int) (g.podajWysokoscCzcionki() / 4 + yPoint));
				}

			}
		}
	}

	public void rysujZnacznikPrzesuwania(Grafica g) {

		if (drawSlideMarker) {

			// Marker size scales with the width of the first column gap, so the markers shrink or
			// grow as the layout changes.
			float oddSpace = podajWspX(1) - podajWspX(0);

			// Each marker is a triangle with its base at a fifth and its tip at a third of that
			// width in from the edge, so the left one points into the plot from the left and the
			// right one from the right.
			float lx[] = { plotArea.left + oddSpace / 5, plotArea.left + oddSpace / 3, plotArea.left + oddSpace / 5 };
			float rx[] = { plotArea.left + plotArea.dx - oddSpace / 5, plotArea.left + plotArea.dx - oddSpace / 3, plotArea.left + plotArea.dx - oddSpace / 5 };
			float y[] = { plotArea.top + plotArea.dy / 4, plotArea.top + plotArea.dy / 2, plotArea.top + plotArea.dy * 3 / 4 };

			float xoffs = podajPrzesuniecieZakresuCzest();

			// The first impostaColore argument rises with the shift for the left marker and falls
			// for the right one, so at shift 0 only the right marker shows.
			g.impostaColore(xoffs, 0xFF6F6F6F);
			g.wypelnijWielokat(lx, y);
			g.impostaColore(1 - xoffs, 0xFF6F6F6F);
			g.wypelnijWielokat(rx, y);
		}
	}

	public void opiszAudiogram(Grafica g) {

		g.impostaColore(chartColor);

		g.ustalCzcionke(fontSize);

		g.impostaStileDelCarattere(false, false);

		if (title != null) {
			g.rysujTekst(title, (int) (plotArea.left + plotArea.dx / 2 - g.dareLunghezzaDelTesto(title) / 2), (int) (plotArea.top - podajOdlOdOsi(g) * 3 - g.podajWysokoscCzcionki()));
		}

		g.impostaStileDelCarattere(false, true);
		// Both pieces of the axis caption are positioned from the width of "f [Hz]" so the caption
		// is centred on the plot's right edge, with " [Hz]" placed after the width of "f".
		g.rysujTekst("f", (int) (plotArea.left + plotArea.dx - g.dareLunghezzaDelTesto("f" + " [Hz]") / 2), (int) (plotArea.top - podajOdlOdOsi(g)));

		g.impostaStileDelCarattere(false, false);
		g.rysujTekst(" [Hz]", (int) (plotArea.left + plotArea.dx - g.dareLunghezzaDelTesto("f" + " [Hz]") / 2) + g.dareLunghezzaDelTesto("f"), (int) (plotArea.top - podajOdlOdOsi(g)));

		String[] strings = { " [dBHL]", " [dBr -96.3dBFS]" };
		for (int i = 0; i < 2; i++) {

			// The two level captions are drawn in the same spot with weights 1 - p and p; at shift
			// 0.25 they get 0.75 and 0.25 of alpha, so one fades into the other.
			g.impostaColore(alpha * (1 - i - (1 - i * 2) * podajPrzesuniecieZakresuCzest()), chartColor);
			g.impostaStileDelCarattere(false, true);

			int levelWidth = g.dareLunghezzaDelTesto(Integer.valueOf((int) podajNat(yDivisions)).toString());
			// With the dB scale the caption clears the widest level label, the one at the top
			// division; otherwise it sits two gaps from the axis.
			float leftMargin = dbHlScale ? levelWidth + podajOdlOdOsi(g) : podajOdlOdOsi(g) * 2;
			// Rotated by -π/2 and started at mid-height plus half the caption length, so the text
			// reads upward centred on the axis.
			g.rysujTekst("I", (int) (plotArea.left - leftMargin), (int) (plotArea.top + plotArea.dy / 2 + g.dareLunghezzaDelTesto("I" + strings[i]) / 2), -Math.PI / 2);

			g.impostaStileDelCarattere(false, false);
			g.rysujTekst(strings[i], (int) (plotArea.left - leftMargin), (int) (plotArea.top + plotArea.dy / 2 + g.dareLunghezzaDelTesto("I" + strings[i]) / 2 - g.dareLunghezzaDelTesto("I")), -Math.PI / 2);
		}

		if (description != null) {
			g.impostaColore(1 - podajPrzesuniecieZakresuCzest(), descriptionColor);
			g.impostaStileDelCarattere(false, true);
			// The long description is used if it fits the plot width or there is no short one; it
			// is right-aligned and never starts left of the plot.
			String text = (g.dareLunghezzaDelTesto(description) <= plotArea.dx || shortDescription == null) ? description : shortDescription;
			g.rysujTekst(text, (int) (plotArea.left + plotArea.dx - Math.min(g.dareLunghezzaDelTesto(text), plotArea.dx)), (int) (plotArea.top + plotArea.dy + podajOdlOdOsi(g) + g.podajWysokoscCzcionki()),
					(int) plotArea.dx, -1);
		}
	}

	/**
	 * Starts a new drag: cancels any running animation and clears both direction latches so the
	 * next muovi can decide the direction afresh.
	 */
	public void rozpocznijPrzesuwanie() {
		dragging = true;
		animating = false;
		przesunietyWPionie = false;
		przesunietyWPoziomie = false;
	}

	/**
	 * x is a target shift fraction. The horizontal latch is ORed in, so once set it stays for the
	 * rest of the drag, and it is set only if no vertical move is latched,
	 * czyMoznaPrzesuwacZakresCzest allows it and x differs from the current shift by more than
	 * 0.1.
	 */
	public void muovi(float x) {
		System.out.println(x + " gamma freq");
		if (dragging || animating) {
			przesunietyWPoziomie = przesunietyWPoziomie | (!przesunietyWPionie && (czyMoznaPrzesuwacZakresCzest() && !(0.1 >= Math.abs(x - podajPrzesuniecieZakresuCzest()))));
			if (przesunietyWPoziomie)
				this.ustalPrzesuniecieZakresuCzest(x);
		}

	}

	/**
	 * A shift left between the two ends starts the snap animation; a shift already at 0 or 1 needs
	 * none.
	 */
	public void interrompiMovimento() {
		dragging = false;
		if (!(podajPrzesuniecieZakresuCzest() == 0 || podajPrzesuniecieZakresuCzest() == 1)) {
			animating = true;
			muoviAutomaticamente();
		}
	}

	/**
	 * Each tick heads for the nearer end (below 0.5 toward 0, otherwise toward 1), covering half
	 * the remaining distance, or all of it once less than 0.2 remains. From 0.7: 0.85, then 1.0,
	 * then step 0 ends it.
	 */
	public void muoviAutomaticamente() {
		final float freq = podajPrzesuniecieZakresuCzest();
		final float step = (float) ((freq < 0.5) ? -freq : 1 - freq);

		if (!animating || step == 0) {
			animating = false;
			return;
		}

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one; each tick reposts itself rather than recursing on the stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				muovi(freq + ((Math.abs(step) < MIN_PREDKOSC) ? step : step / 2));
				muoviAutomaticamente();
			}
		}, 1000 / CZEST_ODSWIEZANIA_HZ);
	}

	/**
	 * muovi consults this before latching horizontal movement; returning false keeps muovi from
	 * setting przesunietyWPoziomie.
	 */
	public boolean czyMoznaPrzesuwacZakresCzest() {
		return false;
	}

}
