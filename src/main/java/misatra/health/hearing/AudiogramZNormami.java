package misatra.health.hearing;

import android.graphics.Bitmap;

/**
 * Wizualizacja audiogramu tonalnego wraz 
 * z naniesionymi normami wiekowymi - centylami oraz norm
 * centylowych - bananem mowy.
 *
 */
public class AudiogramZNormami extends Audiogram{
	protected static BananaSpeech speechData = new BananaSpeech();
	private static final int[] koloryStopniiNiedosluchu = {0x3f00ff00, 0x3f7fff00, 0x3fffff00, 0x3fff7f00, 0x3fff0000};
	/**
	 * Srednie natezenia stopni niedosluchu
	 */
	private static final int[] srNatStopniaNiedosluchu = {10, 30, 50, 70, 90};
	private static final int[] przedzialyStopniNiedosluchu = {0, 20, 40, 60, 80};
	/**
	 * Etykiety stopni niedosluchu niewielkiego, umiarkowanego, znacznego i glucha
	 */
	public static String[] stopnieNiedosluchu = {"S\u0142uch prawid\u0142owy", "Niedos\u0142uch niewielkiego stopnia", "Niedos\u0142uch umiarkowany",
    										"Niedos\u0142uch znacznego stopnia", "G\u0142uchota"};
	protected String etichetta_et = "lat";
	protected int kolorPunktovCentilii = 0xff007700;
	protected boolean rysujBanan = false, rysujNormyWiekowe = false, rysujSiatkeCentylowa = false,
					  rysujStopnieNiedosluchu = false;
	/**
	 * Wiek, dla ktorego jest wizualizowana siatka centylowa
	 */
	protected float wiekDlaSiatkiCentylowej = 18;
	protected Bitmap[] piktogramy;
	/**
	 * Publiczny konstruktor obiektu wizualizujacego audiogram
	 * bez parametrow
	 */
	public AudiogramZNormami() {
		super();
		ustalTytul("AUDIOGRAM TONALNY");
	}
	/**
	 * Definiuje, czy maja byc wizualizowane stopnie niedosluchu
	 * @param draw - czy maja byc wizualizowane
	 * @return instancja klasy Audiogram
	 */
	public Audiogram ustalRysowanieStopniaNiedosluchu(boolean draw) {
		rysujStopnieNiedosluchu = draw;
		return this;
	}
	/**
	 * Definiuje, czy ma bye wizualizowana siatka centylowa
	 * @param draw - czy ma bye wizualizowana
	 * @return instancja klasy Audiogram
	 */
	public Audiogram ustalRysowanieSiatkiCentylowej(boolean draw) {
		rysujSiatkeCentylowa = draw;
		return this;
	}
	/**
	 * Definiuje, czy maja zostac poprowadzone linie norm wiekowych
	 * @param draw - czy linie maja byc rysowane
	 * @return instancja klasy Audiogram
	 */
	public Audiogram ustalRysowanieNormWiekowych(boolean draw) {
		rysujNormyWiekowe = draw;
		return this;
	}
	/**
	 * Ustala etykiete dla osi wieku. Jesli etykieta 
	 * jest okresleona jako null to nie zostanie narysowana.
	 * @param el - etykieta
	 * @return instancja klasy Audiogram
	 */
	public Audiogram ustalEtykieteDlaWieku(String el) {
		etichetta_et = el;
		return this;
	}
	/**
	 * Definiuje, czy ma byc wizualizowany banan mowy
	 * @param draw - czy ma byc rysowany
	 * @return instancja klasy Audiogram
	 */
	public Audiogram ustalRysowanieBananaMowy(boolean draw) {
		rysujBanan = draw;
		return this;
	}
	/**
	 * Ustala obrazki glosek wewnatrz banana mowy
	 * @param p - obrazki glosek
	 * @return instancja klasy Audiogram
	 */
	public Audiogram ustalPiktogramy(Bitmap p[]) {
		piktogramy = p;
		return this;
	}
	/**
	 * Zwraca wiek, dla ktorego definiowana jest siatka centylowa
	 * @return wiek, dla ktorego definiowana jest siatka centylowa
	 */
	public float podajWiekDlaSiatkiCentylowej() {
		return wiekDlaSiatkiCentylowej;
	}
	/**
	 * Definiuje wiek, dla ktorego ma bye wizualizowana siatka centylowa
	 * @param wiek - wiek, dla ktorego ma bye wizualizowana siatka centylowa
	 * @return Obiekt audiogramu
	 */
	public Audiogram ustalWiekDlaSiatkiCentylowej(float wiek) {
		wiekDlaSiatkiCentylowej = Math.max(18, Math.min(90, wiek));
		disegnaDiNuovo();
		return this;
	}
	/**
	 * Rysuje niewyrazne plamy oznaczajace stopnie niedosluchu:
	 * no degree(do 20dB), slight(20-40dB), moderate(40-60dB),
	 * great(60-80dB), deaf(>80dB)
	 * @param gc - kontekst graficzny
	 */
	public void rysujStopnieNiedosluchu(Grafica gc) {
		for(int i = 0; i < przedzialyStopniNiedosluchu.length; i++) {
			gc.impostaColore(1 - podajPrzesuniecieZakresuCzest(), koloryStopniiNiedosluchu[i]);
			if(i < przedzialyStopniNiedosluchu.length - 1)
				gc.riempiRettangolo(plotArea.left, podajWspYZWart(przedzialyStopniNiedosluchu[i]), 
								plotArea.dx, podajWspYZWart(przedzialyStopniNiedosluchu[i+1]) 
											- podajWspYZWart(przedzialyStopniNiedosluchu[i]));
			else
				gc.riempiRettangolo(plotArea.left, podajWspYZWart(przedzialyStopniNiedosluchu[i]), 
						plotArea.dx, podajWspYZWart(maxLevel) 
									- podajWspYZWart(przedzialyStopniNiedosluchu[i]));
		}
	}
	/**
	 * Wyswietla etykiety stopni niedosluchu w postaci
	 * podpisow odpowiadajacym plamom
	 * @param gc - kontekst graficzny
	 */
	public void rysujOpisStopniNiedosluchu(Grafica gc) {
		gc.impostaColore(1 - podajPrzesuniecieZakresuCzest(), 0xff6f6f6f);
		gc.ustalCzcionke(fontSize);
		for(int i = 0; i < stopnieNiedosluchu.length; i++)
			gc.rysujTekst(stopnieNiedosluchu[i], 
						plotArea.left + plotArea.dx/2 
						- gc.dareLunghezzaDelTesto(stopnieNiedosluchu[i])/2, 
						podajWspYZWart(srNatStopniaNiedosluchu[i]) - plotArea.dy/yDivisions
						+ gc.podajWysokoscCzcionki()/2);
	}
	
	/**
	 * Wykonuje rysowanie linii norm wiekowych
	 * @param gc - obiekt kontekstu graficznego
	 * @param lineAlpha - wartosc alphy wizualizacji norm w skali od 0 do 1
	 * @param textAlpha - wartosc alphy wizualizacji etykiet norm w skali od 0 do 1
	 * @param sp - statystyki progow slyszenia do wizualizowania
	 */
	public void rysujNormyWiekowe(Grafica gc, float lineAlpha, float textAlpha, StatProguSlyszenia sp) {
		gc.ustalCzcionke(fontSize);
		int[] freq 	= sp.czest;
		int[] wiek = {20, 30, 40, 50, 60, 70, 80, 90};
		float[] xc 	= new float[freq.length],
				xe  = new float[wiek.length];
		for(int i = 0; i < xc.length; i++)
			xc[i] = podajWspXZWart(freq[i]) + podajSzerokoscSepratoraWykresow(freq[i])
											*((i==0?1:0) - (i==xc.length-1?1:0))/2;
		float maxLabelLength = Math.max(gc.dareLunghezzaDelTesto(etichetta_et), 
								gc.dareLunghezzaDelTesto(Integer.valueOf(wiek[wiek.length-1]).toString())), 
			  xShift = (sp.czest[0] < splitFrequenza ? maxLabelLength/2 : -maxLabelLength/2),
			  phaseAgry = (sp.czest[0] < splitFrequenza ? 1f : 0f), 
			  yP = sp.czest[0] < splitFrequenza ? -1 :
				   (sp.czest[0] == splitFrequenza ? 0 : 1);
		float[] yShift = new float[wiek.length];
		yShift[0] = -gc.podajWysokoscCzcionki()/2;
		yShift[2] = gc.podajWysokoscCzcionki()/5;
		yShift[yShift.length-1] = sp.czest[0] < splitFrequenza ? 0 : -gc.podajWysokoscCzcionki()/2;
		for(int i = 0; i < xe.length; i++)
			xe[i] = xc[0] + xShift 
					+ (xc[xc.length - 1] - xc[0])*phaseAgry
					+ (xc[xc.length-1] - xc[0])*(i+1)*0f/(xe.length+1);
		for(int j = 0; j < wiek.length; j++) {
			float[] yc = new float[freq.length];
			for(int i = 0; i < yc.length; i++)
				yc[i] = podajWspYZWart((float) sp.estymujProg(freq[i], wiek[j], 50));
			int k = 0;
			for(; k < xc.length; k++)
				if(xc[k] >= xe[j]) break;
			float y = k == 0 ? yc[0] : 
						(k == xc.length ? yc[yc.length-1] : 
							(yc[k-1] + (yc[k] - yc[k-1])*(xe[j] - xc[k-1])/(xc[k] - xc[k-1])));
			
			String age = Integer.valueOf(wiek[j]).toString();
			float labelLength = gc.dareLunghezzaDelTesto(age);
			gc.impostaLinee(thickLineWidth);
			gc.wytnij(plotArea.left, plotArea.top+plotArea.dy, plotArea.left + plotArea.dx, height);
			gc.wytnij(0, 0, plotArea.left, height);
			gc.wytnij(plotArea.left + plotArea.dx, 0, width, height);
			gc.wytnij(xe[j] - labelLength, y - gc.podajWysokoscCzcionki(), 
					xe[j] + labelLength, y + gc.podajWysokoscCzcionki());
			gc.impostaColore(lineAlpha, kolorPunktovCentilii);
			gc.rysujLinieBeziera(xc, yc);
			gc.usunWyciecie();
			gc.impostaColore(textAlpha, kolorPunktovCentilii);
			gc.rysujTekst(age, xe[j] - labelLength/2, y+gc.podajWysokoscCzcionki()/2 + yShift[j]);
			if(j == wiek.length-1 && etichetta_et != null)
				gc.rysujTekst(etichetta_et, xe[j] 
						- gc.dareLunghezzaDelTesto(etichetta_et)/2, 
						y + gc.podajWysokoscCzcionki()*1.5f + yShift[j]);
			gc.usunWyciecie();
			gc.usunWyciecie();
			gc.usunWyciecie();
		}
	}
	/**
	 * Rysuje obszar, w ktorym znajduja sie frekwencje 
	 * i natezenia mowy
	 * @param gc - kontekst graficzny
	 */
	public void rysujBananMowy(Grafica gc) {
		gc.impostaColore(1 - podajPrzesuniecieZakresuCzest(), 0xffffff00);
		float[]	x = new float[speechData.points.length], 
				y = new float[speechData.points.length];
		for(int j = 0; j < x.length; j++) {
			x[j] = podajWspXZWart(speechData.points[j][0]);
			y[j] = podajWspYZWart(speechData.points[j][1]);
		}
		gc.wypelnijLinieBeziera(x, y);
		gc.impostaStileDelCarattere(false, false);
		gc.ustalCzcionke(fontSize);
		gc.impostaColore(1 - podajPrzesuniecieZakresuCzest(), 0xff000000);
		float h = gc.podajWysokoscCzcionki();
		for(int i = 0; i < speechData.labels.length; i++)
			gc.rysujTekst(speechData.labels[i], 
					podajWspXZWart(speechData.frequencies[i]) 
						- gc.dareLunghezzaDelTesto(speechData.labels[i])/2, 
						podajWspYZWart(speechData.levels[i]) + h/3);
	}
	/**
	 * Rysuje graficzne reprezentacje glosek w obszarze mowy
	 * @param gc - kontekst graficzny
	 */
	public void rysujPiktogramy(Grafica gc) {
		if(piktogramy != null) {
			// czestotliwosc, natezenie oraz wysokosc (w dB) kazdego piktogramu
	        final int[][] dimensions = {null,
	        							null,
						                null,
						                null,
						                null,
						                {150, 7, 22},
						                {2000, 50, 28},
						                {500, 70, 20},
						                {200, 58, 27},
						                {2800, 1, 23},
						                {3000, 68, 25},
						                {5800, 55, 10},
						                {12000, 30, 25},
						                {19000, 50, 35}};
			float phase;
			phase = podajPrzesuniecieZakresuCzest();
			for(int i = 0; i < piktogramy.length; i++) {
				if(dimensions[i] == null) continue;
				float y = podajWspYZWart(dimensions[i][1]), 
					  h = podajWspYZWart(dimensions[i][2]) - podajWspYZWart(0),
					  x = podajWspXZWart(dimensions[i][0]),
					  w = piktogramy[i].getWidth()*h/piktogramy[i].getHeight();
				gc.impostaColore(dimensions[i][0] <= splitFrequenza ? 1 - phase : phase, 0xffffffff);
				gc.rysujBitmape(piktogramy[i], x, y, x + w, y + h);
			}
		}
	}
	/**
	 * Rysuje siatke centylowa
	 * @param gc - kontekst graficzny
	 * @param alfa - przesuniecie fazowe
	 * @param sp - statystyki progow slyszenia
	 */
	public void rysujSiatkeDlaWieku(Grafica gc, float alfa, StatProguSlyszenia sp) {
		gc.impostaColore(alfa, kolorPunktovCentilii);
		gc.ustalCzcionke(fontSize);
		int[] freq 	= sp.czest,
			  prct 	= sp.centyl;
		float[] xc 	= new float[freq.length],
				xp  = new float[prct.length];
		float phaseAgry = (sp.czest[0] < splitFrequenza ? 1f : .75f); 
		for(int i = 0; i < xc.length; i++)
			xc[i] = podajWspXZWart(freq[i]) + podajSzerokoscSepratoraWykresow(freq[i])
											*((i==0?1:0) - (i==xc.length-1?1:0))/2;
		for(int i = 0; i < xp.length; i++)
			xp[i] = xc[0] + (xc[xc.length - 1] - xc[0])*(i+1)*phaseAgry/(xp.length+1);
		for(int j = 0; j < prct.length; j++) {
			float[] yc = new float[freq.length];
			for(int i = 0; i < yc.length; i++)
				yc[i] = podajWspYZWart((float) sp.estymujProg(freq[i], wiekDlaSiatkiCentylowej, prct[j]));
			int k = 0;
			for(; k < xc.length; k++)
				if(xc[k] >= xp[j]) break;
			float y = yc[k - 1] + (yc[k] - yc[k - 1])*(xp[j] - xc[k - 1])/(xc[k] - xc[k - 1]);
			String txt = Integer.valueOf(prct[j]).toString();
			float length = gc.dareLunghezzaDelTesto(txt);
			gc.impostaLinee(prct[j] == 50 ? separatorWidth : (prct[j] == 25 
					|| prct[j] == 75 ? thickLineWidth : thinLineWidth));
			gc.wytnij(plotArea.left, plotArea.top+plotArea.dy, plotArea.left + plotArea.dx, height);
			gc.wytnij(0, 0, plotArea.left, height);
			gc.wytnij(plotArea.left + plotArea.dx, 0, width, height);
			gc.wytnij(xp[j] - length, y - gc.podajWysokoscCzcionki(), 
					xp[j] + length, y + gc.podajWysokoscCzcionki());
			gc.rysujLinieBeziera(xc, yc);
			gc.usunWyciecie();
			gc.rysujTekst(txt, xp[j] - length/2, y + gc.podajWysokoscCzcionki()/2);
			gc.usunWyciecie();
			gc.usunWyciecie();
			gc.usunWyciecie();
		}
	}
	
	@Override
	public void disegnaSfondo(Grafica gc) {
		super.disegnaSfondo(gc);
		if(rysujStopnieNiedosluchu) this.rysujStopnieNiedosluchu(gc);
		float phase = podajPrzesuniecieZakresuCzest();
		if(rysujNormyWiekowe) {
			this.rysujNormyWiekowe(gc, 1 - phase, 
						Math.max(0, 1 - 4*phase), StatProguSlyszenia.statProguSlyszenia);
			this.rysujNormyWiekowe(gc, phase, 
					Math.max(0, 4*(phase - .75f)), StatProguSlyszenia.wysokoczestStatProguSlyszenia);
		}
		if(rysujBanan) {
			this.rysujBananMowy(gc);
			this.rysujPiktogramy(gc);
		}
	}
	
	@Override
	public void disegnaAudiogramma(Grafica gc) {
		super.disegnaAudiogramma(gc);
		if(rysujStopnieNiedosluchu)
			this.rysujOpisStopniNiedosluchu(gc);
	}
	
	@Override
	public void disegna(Grafica gc) {
		super.disegna(gc);
		if(rysujSiatkeCentylowa) {
			this.rysujSiatkeDlaWieku(gc, 1 - podajPrzesuniecieZakresuCzest(), StatProguSlyszenia.statProguSlyszenia);
			this.rysujSiatkeDlaWieku(gc, podajPrzesuniecieZakresuCzest(), StatProguSlyszenia.wysokoczestStatProguSlyszenia);
		}
	}
	
	public void przesun(float x, float y) {
		super.muovi(x);
		if(dragging || animating) {
			przesunietyWPionie |= (przesunietyWPoziomie || (3 >= Math.abs(y - podajWiekDlaSiatkiCentylowej())));
			if(przesunietyWPionie) ustalWiekDlaSiatkiCentylowej(y);
		}
	}
	
	public static void ustalStopnieNiedosluchu(String[] etc) {
	}
	/**
	 * Przechowuje i udostepnia statyczne koordynaty 
	 * wyrazu mowy dla grup glosek tworzacych pojedyncze kolumny 
	 * potrzebne do wizualizacji obszaru mowy (bananu)
	 *
	 */
	public static class BananaSpeech {
		int[][] points = {{1500, 62}, {1000, 62}, {250, 55}, {150, 40}, {250, 18}, 
        		{1000, 33}, {4000, 15}, {8000, 22}, {4000, 50}, {1500, 62}, {1000, 62}};
	    String[] labels = {"v", "z", "\u02a4", "\u0273", "m",
	    				   "n",  "d",  "b",        "i",
	    				   "\u025b", "o", "u", "\u028c", "a",
	    				   "p",  "h",  "g",        "t",
	    				   "k",  "\u02a7", "\u0283",  "f", "\u03b8",  "s"};
	    int[] frequencies = new int[labels.length];
	    int[] levels = new int[labels.length];
	    public BananaSpeech() {
	        int[] levelsA = {35, 42, 47, 50, 42, 47, 42, 41, 48, 52, 0, 46, 55, 53, 48, 
	        		         48, 49, 42, 47, 50, 53, 36, 32, 36};
	        int[] levelsB = {25, 28, 42, 47, 40, 46, 40, 40, 40, 45, 46, 50, 0, 42, 23,   
					   	     28, 30, 0, 27, 35, 38, 20, 20, 22};
	        int[] freqA   = {195, 215, 290, 300, 360, 375, 440, 490, 490, 490, 0, 625, 
	        		         625, 750, 1600, 1750, 1900, 2500, 2600, 3000, 3200, 3900, 
	        		         5500, 5000};
	        int[] freqB   = new int[24];
	        // srednia geometryczna czestotliwosci i arytmetyczna natezen obu zestawow
	        for(int i = 0; i < labels.length; i++) {
	        	frequencies[i] = (int) Math.exp((Math.log(freqA[i] != 0 ? freqA[i] : freqB[i]) 
	        								+ Math.log(freqB[i] != 0 ? freqB[i] : freqA[i]))/2);
	        	levels[i] = ((levelsA[i] != 0 ? levelsA[i] : levelsB[i]) 
	        			+ (levelsB[i] != 0 ? levelsB[i] : levelsA[i]))/2;
	        }
	    }
	}
}
