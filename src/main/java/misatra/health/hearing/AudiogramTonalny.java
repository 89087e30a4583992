/*
 * Draws a two-ear tonal audiogram on top of the base chart, and holds the per-ear threshold data
 * behind it. Dati stores one shared frequency list plus, for each of two ears, a threshold per
 * frequency, an out-of-range flag and a tested flag; it converts to and from a seven-field
 * pipe-separated string. ustalDane installs the data, filling in defaults when it is incomplete,
 * then picks the starting index and scroll position. Each repaint runs disegnaAudiogramma, which
 * draws the base chart and then rysujKrzyweProgowe. That method draws every curve twice, first
 * with colour -1 and wider lines, then with the configured colours.
 */
package misatra.health.hearing;

public class AudiogramTonalny extends AudiogramZNormami 
{
	public static float FREQDIVISIONEAUDIOGRAMMA = 8000;
	
//----------------------------------------------------------------------------------------------------
	public static class Dati 
	{
		/**
		 * Frequencies shared by both ears; podajProg scans them in order, so they are expected to
		 * be ascending.
		 */
		public int[] czestotliwosci = null;
		/**
		 * Indexed [ear][frequency index]; ear 0 and ear 1 each hold one value per entry of
		 * czestotliwosci.
		 */
		public int[][] krzywaProgowa = null;
		public boolean[][] fuoriPortata = null;
		public boolean[][] przebadano;

		public void impostaValoriPredefiniti(int[] czestotliwosci2)
		{
			// alle frequenze già presenti si sostituiscono quelle predefinite
			this.czestotliwosci = czestotliwosci2;
			// The given array is stored as it is, not copied, so later changes by the caller show
			// up here.
			krzywaProgowa = new int[][] { new int[this.czestotliwosci.length], new int[this.czestotliwosci.length] };
			fuoriPortata = new boolean[][] { new boolean[krzywaProgowa[0].length], new boolean[krzywaProgowa[1].length] };
			przebadano = new boolean[][] { new boolean[krzywaProgowa[0].length], new boolean[krzywaProgowa[1].length] };
			for (int i = 0; i < krzywaProgowa.length; i++) 
			{
				for (int j = 0; j < krzywaProgowa[i].length; j++) 
				{
					// Every point starts at 40, not out of range and not yet tested.
					krzywaProgowa[i][j] = 40;
					fuoriPortata[i][j] = false;
					przebadano[i][j] = false;
				}
			}
		}

		/** data una frequenza ne calcola l'intensità interpolando i punti conosciuti */
		public double podajProg(int freq, int orecchio)
		{
			// Below the first frequency, and at or above the last one, the nearest end value is
			// returned unchanged.
			if (freq < czestotliwosci[0]) 
				return krzywaProgowa[orecchio][0];
			for (int i = 0; i < czestotliwosci.length - 1; i++) 
			{
				if (freq < czestotliwosci[i + 1]) 
				{
					if (freq == czestotliwosci[i])
						return krzywaProgowa[orecchio][i];
					// Weights the step by a ratio of logarithms; for example freq 750 between 500
					// and 1000 gives log(250)/log(500) ≈ 0.89 of the way from the 500 value to the
					// 1000 value.
					return krzywaProgowa[orecchio][i] + Math.log(freq - czestotliwosci[i]) / Math.log(czestotliwosci[i + 1] - czestotliwosci[i]) * (krzywaProgowa[orecchio][i + 1] - krzywaProgowa[orecchio][i]);
				}
			}
			return krzywaProgowa[orecchio][czestotliwosci.length - 1];
		}

		/**
		 * Checks only that each array exists and that the per-ear arrays have two rows; it does
		 * not compare the lengths of the inner arrays.
		 */
		public boolean czyPoprawneDane()
		{
			return czestotliwosci!=null && krzywaProgowa!=null && krzywaProgowa.length == 2 && fuoriPortata != null
					&& fuoriPortata.length == 2 && przebadano != null && przebadano.length == 2;
		}
		
		/**
		 * Always returns an object; if parsing fails its arrays are null, so czyPoprawneDane is
		 * false and ustalDane will replace them with defaults.
		 */
		public static Dati Parsuj(String dati)
		{
			Dati ris = new Dati();
			konwertujObjekt(dati, ris);
			return ris;
		}
		
		@Override
		public String toString()
		{
			// Can be null when the data is incomplete, because convertireDati returns null in that
			// case.
			return convertireDati(this);
		}
		
		public static boolean konwertujObjekt(Object dati, Dati ris)
		{
			if (dati == null || ris == null)
				return false;
			// Field order: frequencies, then threshold, out-of-range and tested for ear 0, then
			// the same three for ear 1. Fewer than seven fields throws inside the try block.
			String[] sdati = dati.toString().split("\\|");
			try {
				ris.krzywaProgowa = new int[2][];
				ris.fuoriPortata  = new boolean[2][];
				ris.przebadano   = new boolean[2][];
				ris.czestotliwosci = Strumenti.konwertujDoTabInt(sdati[0]);
				ris.krzywaProgowa[0] = Strumenti.konwertujDoTabInt(sdati[1]);
				ris.fuoriPortata[0] = Strumenti.konwertujDoTabBool(sdati[2]);
				ris.przebadano[0] = Strumenti.konwertujDoTabBool(sdati[3]);
				ris.krzywaProgowa[1] = Strumenti.konwertujDoTabInt(sdati[4]);
				ris.fuoriPortata[1] = Strumenti.konwertujDoTabBool(sdati[5]);
				ris.przebadano[1] = Strumenti.konwertujDoTabBool(sdati[6]);
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// On any failure all four arrays are cleared, so a partial parse is never left behind.
			ris.czestotliwosci = null;
			ris.krzywaProgowa = null;
			ris.fuoriPortata = ris.przebadano = null;
			return false;
		}
		
		public static String convertireDati(Dati methodParamObj)
		{
			if (methodParamObj == null || methodParamObj.czestotliwosci == null ||
				methodParamObj.krzywaProgowa == null || methodParamObj.krzywaProgowa.length != 2  ||
				methodParamObj.fuoriPortata == null  || methodParamObj.fuoriPortata.length != 2   ||
				methodParamObj.przebadano == null  || methodParamObj.przebadano.length != 2)
				return null;
			// Writes the same seven fields in the order konwertujObjekt reads them, so the two
			// methods round-trip.
			StringBuilder ris = new StringBuilder(String.valueOf(Strumenti.konwertujTabInt(methodParamObj.czestotliwosci)));
			ris.append('|').append(Strumenti.konwertujTabInt(methodParamObj.krzywaProgowa[0]));
			ris.append('|').append(Strumenti.konwertujTabBool(methodParamObj.fuoriPortata[0]));
			ris.append('|').append(Strumenti.konwertujTabBool(methodParamObj.przebadano[0]));
			ris.append('|').append(Strumenti.konwertujTabInt(methodParamObj.krzywaProgowa[1]));
			ris.append('|').append(Strumenti.konwertujTabBool(methodParamObj.fuoriPortata[1]));
			ris.append('|').append(Strumenti.konwertujTabBool(methodParamObj.przebadano[1]));
			return ris.toString();
		}
		
		public boolean czyPodzialNa2Wykresy()
		{
			// Always true, which makes rysujZnacznikPrzesuwania and czyMoznaPrzesuwacZakresCzest
			// depend only on whether data is set.
			return true;
		}
	}	
//----------------------------------------------------------------------------------------------------
	
	public enum TipoPunto { puntoCerchio, puntoX, puntoStella, puntoQuadrato, puntoTriangolo }
	/**
	 * Used by ustalDane whenever the supplied data fails czyPoprawneDane.
	 */
	protected int[] domyslneCzestBadania = { 250, 500, 1000, 2000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000 };
	protected Dati dane;
	protected float pozycjaSuwaka;
	protected float wartoscSuwaka;
	protected int aktIndeks = 0;
	protected int aktStrona = 0;
	protected boolean rysowanieAktywnegoPunktu = true;
	protected boolean pokazAktywnyPunkt = true;
	protected boolean showSlidingPoint = false;
	protected boolean rysowanieStrLewej = true;
	protected boolean rysowanieStrPrawej = true;
	protected int kolorPrawy = 0xFF0000FF;
	protected int kolorLewy = 0xFFFF0000;
	protected int kolorNiezbadany = 0xFFBEBEBE;
	protected TipoPunto rodzajPktLewy = TipoPunto.puntoX;
	protected TipoPunto rodzajPktPrawy = TipoPunto.puntoCerchio;
	protected float rozmiarPtk = 16;

	public AudiogramTonalny()
	{
		super();
		ustalTytul("AUDIOGRAM TONALNY");
	}

	public AudiogramTonalny ustalDomyslneCzestBadania(int[] czestotliwosci)
	{
		// Stored by reference; it is only read when ustalDane later needs defaults.
		domyslneCzestBadania = czestotliwosci;
		return this;
	}

	public AudiogramTonalny ustalDane(Dati datiParam)
	{
	    	// Defaults must be filled in before dane is read, because podajPoczInd and
	    	// interpolateLevel both read dane.czestotliwosci.
	    	if (!datiParam.czyPoprawneDane()) {
	    		datiParam.impostaValoriPredefiniti(domyslneCzestBadania);
	    	}
		dane = datiParam;
		aktIndeks = podajPoczInd();
		scrollX = interpolateLevel(aktIndeks);
	    	disegnaDiNuovo();
		return this;
	}

	public AudiogramTonalny ustalRodzajePkt(TipoPunto _right, TipoPunto _left) 
	{
		rodzajPktPrawy = _right;
		rodzajPktLewy = _left;
		disegnaDiNuovo();
		return this;
	}

	public void impostaDimensioni(int x, int y)
	{
		super.impostaDimensione(x, y);
		if (autoFontSize)
			rozmiarPtk = (float)Math.min(Math.min(x*0.6/frequencieCount, y*1.3/yDivisions), fontSize*1.5);
	}
	
	public AudiogramTonalny ustalRozmiarPtk(int rozmiarPoint)
	{
		rozmiarPtk = rozmiarPoint;
		disegnaDiNuovo();
		return this;
	}

	public Audiogram impostaColoreCurve(int left/*sulgrafico è rosso*/, int right/*è Blue*/, int barcol)	
	{
		kolorLewy = left;
		kolorPrawy = right;
		kolorNiezbadany = barcol;
		// Notifies the listeners directly instead of calling disegnaDiNuovo as the other setters
		// do.
		for (PodsluchAudiogramu p : listeners)
			p.aggiornato(this);
		return this;
	}

	public AudiogramTonalny ustalRysowanieAktywnegoPunktu(boolean rysuj)
	{
		rysowanieAktywnegoPunktu = rysuj;
		return this;
	}

	public AudiogramTonalny ustalRysowanieStrPrawej(boolean value)
	{
		rysowanieStrPrawej = value;
		return this;
	}

	public AudiogramTonalny ustalRysowanieStrLewej(boolean value)
	{
		rysowanieStrLewej = value;
		return this;
	}

	public int podajPoczInd()
	{
		// Returns the index just before the first frequency above 1000, never below 0. With the
		// default list, 2000 is at index 3, so the result is 2 (1000 Hz). Returns the last index
		// if nothing exceeds 1000, and -1 without data.
		if (dane == null || dane.czestotliwosci == null)
			return -1;
		for (int i = 0; i < dane.czestotliwosci.length; i++) 
		{
			if (1000 < dane.czestotliwosci[i]) 
				return Math.max(i - 1, 0);
		}
		return dane.czestotliwosci.length - 1;
	}

	/** livello alla frequenza di divisione, pesato in base all'indice dato */ 
	protected float interpolateLevel(float x) 
	{
		// The weight is 1 when the split lies below every frequency, 0 when it lies at or above
		// the last one, and otherwise a clamped ramp in x. With 12 frequencies and the split at
		// index 5.3, x=2 gives 0, x=7 gives 1 and x=12 gives 1-1=0, while x=-1 gives 1.
		float peso = 0;
		if (splitFrequenza < dane.czestotliwosci[0])
			peso = 1;
		else if (!(dane.czestotliwosci[dane.czestotliwosci.length-1] <= splitFrequenza))
			peso = Math.min(Math.max(x - (int)Math.floor(Audiogram.indexForFrequency(dane.czestotliwosci, splitFrequenza)),0), 1) 
				 -Math.min(Math.max(x - dane.czestotliwosci.length + 1, 0), 1) 
				 +Math.min(Math.max(0 - x, 0), 1);
		return Audiogram.indexForFrequency(frequencie, splitFrequenza) * peso;
	}
	
	public boolean czyMozliwePrzesuwanie()
	{
		// Sliding is possible only when the weights at the first and last index differ.
		return dane!=null && dane.czestotliwosci != null && interpolateLevel(0) != interpolateLevel(dane.czestotliwosci.length-1);
	}

	public int getIndiceAttuale()
	{
		return aktIndeks;
	}

	public int getPaginaCorrente()
	{
		return aktStrona;
	}

	public Integer podajAktCzestotliwosc()
	{
		if (dane == null || dane.czestotliwosci == null || !(0 <= aktIndeks && aktIndeks < dane.czestotliwosci.length))
			return null;
		return dane.czestotliwosci[aktIndeks];
	}

	public Integer podajAktNatezenie()
	{
		// Returns null rather than throwing when the ear or the index is outside the arrays.
		if (dane == null || dane.krzywaProgowa == null || !(0 <= aktStrona && aktStrona < dane.krzywaProgowa.length) || !(0 <= aktIndeks && aktIndeks < dane.krzywaProgowa[aktStrona].length))
			return null;
		return dane.krzywaProgowa[aktStrona][aktIndeks];
	}

	public Dati getDati()
	{
		return dane;
	}

	/** Indica se è già stato fatto tutto */
	public boolean eProvaFinita()
	{
		if (dane == null || dane.przebadano == null) 
			return false;
		// True only when every tested flag of both ears is set; empty rows count as finished.
		for (int i = 0; i < dane.przebadano.length; i++) 
		{
			for (boolean b : dane.przebadano[i]) 
				if (!b) 
					return false;
		}
		return true;
	}

	@Override
	public void disegnaAudiogramma(Grafica grafica)
	{
		super.disegnaAudiogramma(grafica);
		rysujKrzyweProgowe(grafica);
	}

	/** draw in the case we must split in 2 audiogramm*/
	@Override
	public void rysujZnacznikPrzesuwania(Grafica grafica)
	{
		System.out.println("draw segnalino? "+(dane!=null && dane.czyPodzialNa2Wykresy()));
		if (dane!=null && dane.czyPodzialNa2Wykresy())
			super.rysujZnacznikPrzesuwania(grafica);
	}

	public void rysujKrzyweProgowe(Grafica grafica)
	{
		// The first pass draws lines at thickLineWidth + grubaFrg, which equals separatorWidth,
		// under the coloured lines of the second pass.
		float grubaFrg = separatorWidth - thickLineWidth;
		disegnaBarraDellaSoglia(grafica, dane, pokazAktywnyPunkt, grubaFrg + thickLineWidth, rysowanieAktywnegoPunktu, grubaFrg + separatorWidth, -1, -1, -1);
		disegnaBarraDellaSoglia(grafica, dane, pokazAktywnyPunkt, thickLineWidth, rysowanieAktywnegoPunktu, separatorWidth, kolorLewy, kolorPrawy, kolorNiezbadany);
		if (showSlidingPoint) 
		{
			disegnaPuntoScorrevole(grafica, grubaFrg + separatorWidth, -1, -1);
			disegnaPuntoScorrevole(grafica, separatorWidth, kolorLewy, kolorPrawy);
		}
	}

	public void disegnaBarraDellaSoglia(Grafica g, Dati dati, boolean rysujAktPtk, float grubLinii, boolean rysAktPtk, float thAzyw, int leftBar, int rightBar, int untestedBar)
	{
		if (dati == null || dati.czestotliwosci == null || dati.krzywaProgowa == null || dati.fuoriPortata == null) 
			return;
		// Each of these two clip calls is matched by one usunWyciecie at the end of the method.
		g.wytnij(0, 0, plotArea.left, height);
		g.wytnij(plotArea.left + plotArea.dx, 0, width, height);
		for (int i = 0; i < dati.krzywaProgowa.length; i++) 
		{
			// Draws the other ear first and the active ear last: with aktStrona 0, i=0 gives ear 1
			// and i=1 gives ear 0.
			int ind = (aktStrona + i+1)%2;
			if ((ind == 0 && rysowanieStrPrawej) || (ind == 1 && rysowanieStrLewej)) 
			{
				g.impostaLinee(grubLinii);
				int col = ind == 0 ? leftBar: rightBar;
				for (int k = 1; k < dati.czestotliwosci.length; k++) 
				{
					float freqPrev = dati.czestotliwosci[k - 1];
					float freq = dati.czestotliwosci[k];
					// Segments fully at or below the split fade as the range shift grows, segments
					// fully above it appear as it grows, and a segment crossing the split gets 0.
					float vis = freq <= splitFrequenza ? 1 - podajPrzesuniecieZakresuCzest() : splitFrequenza < freqPrev ? podajPrzesuniecieZakresuCzest() : 0;
					g.impostaColore(alpha * vis, col);
					// While the sliding point is shown and the active point is not drawn, the
					// active ear's curve bends through wartoscSuwaka at aktIndeks.
					boolean soloAktShow = showSlidingPoint && !rysujAktPtk && ind == aktStrona;
					float liv = soloAktShow && k - 1 == aktIndeks ? wartoscSuwaka : dati.krzywaProgowa[ind][k - 1];
					float livNext = soloAktShow && k == aktIndeks ? wartoscSuwaka : dati.krzywaProgowa[ind][k];
					g.disegnaLinee(podajWspXZWart(freqPrev),
							podajWspYZWart(liv), podajWspXZWart(freq), podajWspYZWart(livNext));
				}
				// punti della curva, con i segni di fuori portata
				for (int k = 0; k < dati.czestotliwosci.length; k++) 
				{
					boolean akt = k == aktIndeks && ind == aktStrona;
					if (!akt || rysujAktPtk) 
					{
						// Untested points use the untested colour, except the active point when
						// rysAktPtk is set, which keeps its ear colour.
						col = !dati.przebadano[ind][k] && (!akt || !rysAktPtk) ? untestedBar : (ind == 0? leftBar: rightBar);
						float vis = dati.czestotliwosci[k] <= splitFrequenza ? 1 - podajPrzesuniecieZakresuCzest() : splitFrequenza < dati.czestotliwosci[k] ? podajPrzesuniecieZakresuCzest() : 0;
						// The active point, when drawn, is fully opaque and uses the thicker
						// thAzyw line width.
						g.impostaColore(akt && rysAktPtk ? 1 : alpha * vis, col);
						g.impostaLinee(akt && rysAktPtk ? thAzyw : grubLinii);
						float x = podajWspXZWart(dati.czestotliwosci[k]);
						float y = podajWspYZWart(dati.krzywaProgowa[ind][k]);
						if (ind == 0) 
						{
							drawPoint(g, x, y, rodzajPktPrawy);
							if (dati.fuoriPortata[ind][k]) 
							{
								// Out-of-range marker: a diagonal of length rozmiarPtk toward
								// smaller x and larger y, with two short strokes at its end
								// forming an arrowhead.
								g.disegnaLinee(x, y, x-rozmiarPtk, rozmiarPtk+y);
								g.disegnaLinee(x-rozmiarPtk, rozmiarPtk+y, x-rozmiarPtk, rozmiarPtk*2/3f+y);
								g.disegnaLinee(x-rozmiarPtk, rozmiarPtk+y, x-rozmiarPtk*2/3f, rozmiarPtk+y);
							}
						}
						else 
						{ 
							drawPoint(g, x, y, rodzajPktLewy);
							if (dati.fuoriPortata[ind][k]) 
							{
								// Same marker as for ear 0, mirrored toward larger x.
								g.disegnaLinee(x, y, rozmiarPtk+x, rozmiarPtk+y);
								g.disegnaLinee(rozmiarPtk+x, rozmiarPtk+y, rozmiarPtk+x, rozmiarPtk*2/3f+y);
								g.disegnaLinee(rozmiarPtk+x, rozmiarPtk+y, rozmiarPtk*2/3f+x, rozmiarPtk+y);
							}
						}
					}
				}
			}
		}
		g.usunWyciecie();
		g.usunWyciecie();
	}

	public void disegnaPuntoScorrevole(Grafica grafica, float bar, int leftBar, int rightOval)
	{
		if (dane == null || dane.czestotliwosci == null || dane.krzywaProgowa == null || dane.fuoriPortata == null) 
			return;
		// pozycjaSuwaka is a fractional index, turned into a frequency before it is mapped to an x
		// coordinate.
		float x = podajWspXZWart(Audiogram.frequencyAtIndex(dane.czestotliwosci, pozycjaSuwaka));
		float y = podajWspYZWart(wartoscSuwaka);
		int col = aktStrona != 0 ? rightOval: leftBar;
		grafica.impostaLinee(bar);
		grafica.impostaColore(col);
		drawPoint(grafica, x, y, aktStrona == 0 ? rodzajPktPrawy: rodzajPktLewy);
	}

	protected void drawPoint(Grafica g, float x, float y, TipoPunto type)
	{
		if (type == TipoPunto.puntoCerchio) {
			g.rysujOwal(x-rozmiarPtk/2, y-rozmiarPtk/2, rozmiarPtk, rozmiarPtk);
		}
		else if (type == TipoPunto.puntoX) {
			g.disegnaLinee(x-rozmiarPtk/2, y-rozmiarPtk/2, rozmiarPtk/2+x, rozmiarPtk/2+y);
			g.disegnaLinee(x-rozmiarPtk/2, rozmiarPtk/2+y, rozmiarPtk/2+x, y-rozmiarPtk/2);
		}
		else if (type == TipoPunto.puntoStella) {
			// The cast applies before the division, so the half-size is a whole number: 17 gives
			// 8.
			int side = (int)rozmiarPtk/2;
			g.disegnaLinee(x-side, y, side+x, y);
			g.disegnaLinee(x, y-side, x, side+y);
			g.disegnaLinee(x-(float)(side/Math.sqrt(2)), y-(float)(side/Math.sqrt(2)), (float)(side/Math.sqrt(2))+x, (float)(side/Math.sqrt(2))+y);
			g.disegnaLinee(x-(float)(side/Math.sqrt(2)), (float)(side/Math.sqrt(2))+y, (float)(side/Math.sqrt(2))+x, y-(float)(side/Math.sqrt(2)));
		}
		else if (type == TipoPunto.puntoQuadrato) {
			g.disegnaLinee(x-rozmiarPtk/2, y-rozmiarPtk/2, x-rozmiarPtk/2, rozmiarPtk/2+y);
			g.disegnaLinee(x-rozmiarPtk/2, rozmiarPtk/2+y, rozmiarPtk/2+x, rozmiarPtk/2+y);
			g.disegnaLinee(rozmiarPtk/2+x, rozmiarPtk/2+y, rozmiarPtk/2+x, y-rozmiarPtk/2);
			g.disegnaLinee(rozmiarPtk/2+x, y-rozmiarPtk/2, x-rozmiarPtk/2, y-rozmiarPtk/2);
		}
		else if (type == TipoPunto.puntoTriangolo) {
			// The triangle's height is size times √3/2, placed so that (x, y) is its centroid: the
			// base sits at y - h/3 and the apex at y + 2h/3.
			float ettoOw = (float)(rozmiarPtk*Math.sqrt(3)/2);
			g.disegnaLinee(x-rozmiarPtk/2, y-ettoOw/3, x, ettoOw*2/3f+y);
			g.disegnaLinee(x, ettoOw*2/3f+y, rozmiarPtk/2+x, y-ettoOw/3);
			g.disegnaLinee(x-rozmiarPtk/2, y-ettoOw/3, rozmiarPtk/2+x, y-ettoOw/3);
		}
	}

	@Override
	public boolean czyMoznaPrzesuwacZakresCzest()
	{
		return dane != null && dane.czyPodzialNa2Wykresy();
	}
}
