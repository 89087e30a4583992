/*
 * Holds hearing-threshold tables on a frequency, age and percentile grid and estimates values
 * between grid points by trilinear interpolation, or beyond them by linear extrapolation. Static
 * setup builds two tables from literal grids and averages them into statProguSlyszenia. It also
 * builds a high-frequency reference from means, normal quantiles and percentile spreads, then
 * re-levels that reference's first frequency row against the averaged table to give
 * wysokoczestStatProguSlyszenia. Static fields initialise in textual order, so a table must be
 * declared after the tables it reads. Every grid is laid out as stat[frequency][percentile][age],
 * and the search in estymujProg assumes each axis is ascending.
 */
package misatra.health.hearing;

/**
 * Klasa przechowująca statystyczne wartości progowe słyszenia.
 * Próg dla danej kombinacji częstotliwości, wieku i percentyla
 * jest otrzymywany poprzez interpolację trójliniową - jeżeli 
 * żądane parametry leżą poza przedziałem, są przybliżane z 
 * zewnątrz.
 */
public class StatProguSlyszenia {
	/*
	 * Tabela referencyjna dla wysokich częstotliwości
	 */
	protected static StatProguSlyszenia referenceThresholds = new StatProguSlyszenia(
			new int[]    {8000, 10000, 12500, 14000, 16000, 18000, 20000},
			new int[]    {15, 28, 40, 50, 60, 90},
			new int[]    {   10,    25,   50,   75,   90    },
			new double[][]{
				{ 16.35,  18.44,  22.10,  28.39,  42.76,  90.00 },
				{ 20.44,  20.69,  27.87,  37.01,  54.92, 110.00 },
				{ 27.16,  29.56,  43.99,  57.33,  85.33, 130.00 },
				{ 33.43,  39.44,  67.12,  80.23,  99.00, 130.00 },
				{ 48.00,  63.03,  92.14, 100.68, 104.73, 130.00 },
				{ 83.45,  94.95, 100.35, 103.49, 104.25, 130.00 },
				{ 93.07,  95.19, 101.93, 102.19, 103.61, 130.00 },
			},
			new double[] {-1.2816, -0.6745, 0, 0.6745, 1.2816},
			new int[] {   84,   101,    53,    62,    52,     1 },
			new double [][] {
				{ 14.36,  16.02,  19.26,  25.58,  37.92,  60.00 },
				{ 18.16,  18.29,  24.66,  32.40,  48.80,  80.00 },
				{ 24.16,  26.43,  38.85,  51.61,  79.74, 110.00 },
				{ 29.46,  35.61,  60.78,  74.80,  95.70, 110.00 },
				{ 43.44,  58.45,  87.18,  97.82, 104.20, 110.00 },
				{ 78.43,  91.68,  97.04, 102.04, 103.22, 110.00 },
				{ 88.55,  91.24,  98.84,  99.79, 101.63, 110.00 }
			},
			new double[][]{
				{ 18.33,  20.87,  24.93,  31.21,  47.60, 130.00 },
				{ 22.72,  23.09,  31.09,  41.61,  61.04, 130.00 },
				{ 30.17,  32.70,  49.13,  63.05,  90.92, 130.00 },
				{ 37.41,  43.27,  73.45,  85.65, 102.30, 130.00 },
				{ 52.57,  67.61,  97.09, 103.54, 105.26, 130.00 },
				{ 88.47,  98.22, 103.66, 104.94, 105.28, 130.00 },
				{ 97.60,  99.14, 105.03, 104.59, 105.58, 130.00 },
			}
	);

	/**
	 * Statystyka podstawowa
	 */
	protected static StatProguSlyszenia primaryTable;
	static {
		// The stat literal below has one block per frequency (8), each with one row per percentile
		// (5) and one column per age (7). These lengths must match the axis arrays, or estymujProg
		// will index out of bounds.
		int[] czest = {250, 500, 1000, 2000, 3000, 4000, 6000, 8000};
		int[] wiek = {25,    35,   45,   55,   65,   75,   85};
		int[] centyl = {10, 25, 50, 75, 90};
		double[][][] stat = {
			{{ +2.5,  +5.0,  +7.5,  +7.5,  +10.0, +12.5, +15.3 },
			 { +7.5,  +10.0, +10.0, +12.5, +15.0, +17.5, +22.5 },
			 { +12.5, +12.5, +15.0, +17.5, +20.0, +22.5, +30.0 },
			 { +17.5, +17.5, +20.0, +22.5, +25.0, +30.0, +37.5 },
			 { +22.5, +22.5, +25.0, +27.5, +30.0, +40.0, +50.0 }},
			{{  0.0,  0.0,  0.0,  +2.5,  +5.0,  +7.5,  +12.5 },
			 { +2.5,  +2.5,  +5.0,  +5.0,  +7.5,  +10.0, +17.5 },
			 { +5.0,  +7.5,  +7.5,  +7.5,  +12.5, +17.5, +25.0 },
			 { +10.0, +10.0, +12.5, +12.5, +17.5, +25.0, +37.5 },
			 { +15.0, +15.0, +17.5, +20.0, +27.5, +37.5, +50.0 }},
			{{ -2.5,  0.0,  0.0,  +2.5,  +2.5,  +7.5,  +10.0 },
			 {  0.0, +2.5,  +2.5,  +5.0,  +7.5,  +12.5, +17.5 },
			 { +2.5,  +5.0,  +5.0,  +7.5,  +12.5, +20.0, +30.0 },
			 { +5.0,  +7.5,  +10.0, +12.5, +17.5, +30.0, +42.5 },
			 { +10.0, +15.0, +15.0, +17.5, +28.3, +42.5, +57.5 }},
			{{ -5.0, -2.5,  0.0,  +2.5,  +5.0,  +12.5, +20.0 },
			 { -2.5,  0.0,  +2.5,  +5.0,  +10.0, +20.0, +30.0 },
			 { +2.5,  +5.0,  +7.5,  +10.0, +17.5, +32.5, +42.5 },
			 { +7.5,  +10.0, +12.5, +17.5, +30.0, +47.5, +57.5 },
			 { +12.5, +17.5, +20.0, +27.5, +42.6, +60.0, +70.0 }},
			{{ -5.0, -2.5,  0.0,  +5.0,  +10.0, +20.0, +30.0 },
			 { -2.5,  +2.5,  +5.0,  +7.5,  +17.5, +32.5, +42.5 },
			 { +2.5,  +5.0,  +10.0, +15.0, +30.0, +47.5, +55.0 },
			 { +7.5,  +12.5, +17.5, +25.0, +47.5, +60.0, +67.5 },
			 { +12.5, +20.0, +27.5, +40.0, +57.5, +70.0, +80.0 }},
			{{ -5.0,  0.0,  +2.5,  +10.0, +17.5, +30.0, +40.0 },
			 { -2.5,  +2.5,  +7.5,  +15.0, +27.5, +42.5, +52.5 },
			 { +5.0,  +10.0, +15.0, +22.5, +40.0, +57.5, +65.0 },
			 { +10.0, +15.0, +25.0, +37.5, +57.5, +70.0, +75.0 },
			 { +17.5, +25.0, +35.0, +55.0, +67.5, +80.0, +87.5 }},
			{{  0.0,  +5.0,  +7.5,  +15.0, +22.5, +37.5, +50.0 },
			 { +5.0,  +10.0, +12.5, +20.0, +35.0, +51.6, +62.5 },
			 { +10.0, +15.0, +20.0, +30.0, +50.0, +65.0, +72.5 },
			 { +17.5, +22.5, +30.0, +42.5, +65.0, +77.5, +82.5 },
			 { +25.0, +30.0, +42.5, +57.5, +75.0, +87.5, +97.5 }},
			{{ -2.5,  0.0,  +5.0,  +10.0, +22.5, +45.0, +55.0 },
			 { +2.5,  +5.0,  +10.0, +17.5, +37.5, +57.5, +67.5 },
			 { +7.5,  +10.0, +17.5, +27.5, +52.5, +70.0, +77.5 },
			 { +12.5, +17.5, +27.5, +45.0, +67.5, +80.0, +90.0 },
			 { +25.0, +27.5, +42.5, +60.0, +77.7, +92.5, +100.0 }}
		};
		
		// The grid is read as given, with no length check, so the nesting above must be exact.
		primaryTable = new StatProguSlyszenia(czest, wiek, centyl, stat);
	}

	/**
	 * Druga statystyka bazowa
	 */
	protected static StatProguSlyszenia secondaryTable;
	static {
		// Same axes as the primary table. The averaging constructor reads this table only through
		// estymujProg, so its axes could differ, but with identical axes every lookup lands
		// exactly on a grid point.
		int[] czest = {250, 500, 1000, 2000, 3000, 4000, 6000, 8000};
		int[] wiek = {25,    35,   45,   55,   65,   75,   85};
		int[] centyl = {10, 25, 50, 75, 90};
		double[][][] stat = {
			{{ +5.0,  +7.5,  +7.5,  +10.0, +12.5, +15.0, +20.0 },
			 { +10.0, +10.0, +12.5, +15.0, +17.5, +20.0, +25.0 },
			 { +12.5, +15.0, +15.0, +17.5, +22.5, +25.0, +32.5 },
			 { +17.5, +20.0, +20.0, +25.0, +27.5, +32.5, +42.5 },
			 { +22.5, +22.5, +25.0, +30.0, +32.5, +40.0, +55.0 }},
			{{  0.0, +2.5,  +2.5,  +5.0,  +7.5,  +10.0, +17.5 },
			 { +2.5, +5.0,  +5.0,  +7.5,  +10.0, +15.0, +22.5 },
			 { +7.5, +7.5,  +10.0, +12.5, +15.0, +22.5, +32.5 },
			 { +10.0, +12.5, +12.5, +17.5, +22.5, +30.0, +42.5 },
			 { +15.0, +15.6, +20.0, +25.0, +30.0, +40.0, +55.0 }},
			{{ -2.5,  0.0,  0.0,  +2.5,  +5.0,  +10.0, +15.0 },
			 { 0.0,   +2.5,  +2.5,  +5.0,  +7.5,  +15.0, +25.0 },
			 { +2.5,  +5.0,  +7.5,  +10.0, +12.5, +22.5, +35.0 },
			 { +7.5,  +7.5,  +10.0, +15.0, +20.0, +32.5, +45.0 },
			 { +10.0, +12.5, +17.5, +22.5, +30.0, +42.5, +55.0 }},
			{{ -2.5, -2.5,  0.0,  +2.5,  +7.5,  +12.5, +22.5 },
			 { 0.0,   0.0,   +2.5,  +5.0,  +10.0, +20.0, +32.5 },
			 { +2.5,  +5.0,  +7.5,  +10.0, +17.5, +30.0, +45.0 },
			 { +7.5,  +10.0, +12.5, +17.5, +27.5, +40.0, +55.0 },
			 { +12.5, +15.0, +20.0, +25.0, +35.0, +52.5, +65.0 }},
			{{ -5.0, -2.5, -2.5,  +2.5,  +7.5,  +15.0, +27.5 },
			 { -2.5,  0.0,  +2.5,  +5.0,  +12.5, +22.5, +37.5 },
			 {  0.0,  +2.5,  +5.0,  +10.0, +20.0, +32.5, +50.0 },
			 { +5.0,  +7.5,  +12.5, +17.5, +27.5, +45.0, +57.5 },
			 { +10.0, +12.5, +17.5, +27.5, +40.0, +55.0, +67.5 }},
			{{ -5.0, -2.5,  0.0,  +5.0,  +10.0, +17.5, +32.5 },
			 { -2.5,  0.0,  +2.5,  +7.5,  +15.0, +27.5, +45.0 },
			 {  2.5,  +5.0,  +7.5,  +15.0, +22.5, +40.0, +57.5 },
			 { +7.5,  +10.0, +15.0, +22.5, +35.0, +52.5, +65.0 },
			 { +12.5, +15.0, +20.0, +32.5, +47.5, +62.5, +75.0 }},
			{{  0.0,  +2.5,  +7.5,  +10.0, +17.5, +27.5, +45.0 },
			 { +5.0,  +7.5,  +10.0, +17.5, +22.5, +37.5, +60.0 },
			 { +10.0, +12.5, +17.5, +22.5, +32.5, +52.5, +70.0 },
			 { +17.5, +20.0, +22.5, +32.5, +47.5, +67.5, +80.0 },
			 { +22.5, +25.0, +32.5, +42.5, +60.0, +77.5, +90.0 }},
			{{ -2.5,  0.0,  +5.0,  +10.0, +17.5, +35.0, +57.5 },
			 { +2.5,  +5.0,  +10.0, +15.0, +27.5, +47.5, +67.5 },
			 { +7.5,  +10.0, +15.0, +22.5, +40.0, +62.5, +77.5 },
			 { +12.5, +15.0, +22.5, +35.0, +55.0, +75.0, +87.5 },
			 { +17.5, +22.5, +30.0, +47.5, +70.0, +85.0, +97.5 }}
		};
		
		// This assignment must run before statProguSlyszenia is initialised further down.
		// Otherwise the averaging constructor would receive a null table and fail.
		secondaryTable = new StatProguSlyszenia(czest, wiek, centyl, stat);
	}

	/**
	 * Statystyka uśredniona z dwóch statystyk bazowych
	 */
	public static StatProguSlyszenia statProguSlyszenia = new StatProguSlyszenia(
			primaryTable,
			secondaryTable
	);

	/**
	 * Statystyka wysokoczęstotliwościowa
	 */
	public static StatProguSlyszenia wysokoczestStatProguSlyszenia =
			referenceThresholds.dopasujWartGraniczne(statProguSlyszenia);
	
	/**
	 * Tabela referencyjna dla wysokich częstotliwości (odchylenia standardowe)
	 */
	protected static StatProguSlyszenia highFrequencyThresholds = new StatProguSlyszenia(
			new int[]    {8000, 10000, 12000, 14000, 16000, 18000, 20000},
			new int[]    {15, 25, 35, 45, 55, 65},
			new int[]    {   10,    25,   50,   75,   90    },
			new double[][]{
				{  5.00,   5.00,   5.00,  15.00,  40.00,  60.00 },
				{ 35.00,  35.00,  40.00,  45.00,  75.00,  85.00 },
				{ 30.00,  30.00,  35.00,  45.00,  80.00,  95.00 },
				{ 40.00,  45.00,  50.00,  75.00,  95.00, 110.00 },
				{ 75.00,  90.00, 100.00, 110.00, 115.00, 125.00 },
				{105.00, 120.00, 125.00, 130.00, 135.00, 145.00 },
				{115.00, 120.00, 125.00, 130.00, 135.00, 145.00 }
			},
			new double[] {-1.2816, -0.6745, 0, 0.6745, 1.2816},
			new double[][]{
				{  7.50,  10.00,   7.50,  15.00,  20.00,  25.00 },
				{ 10.00,   7.50,  10.00,  15.00,  22.50,  15.00 },
				{ 10.00,  10.00,  10.00,  15.00,  25.00,  10.00 },
				{ 12.50,  17.50,  20.00,  20.00,  20.00,   5.00 },
				{ 15.00,  15.00,  17.50,  10.00,   7.50,   5.00 },
				{ 22.50,  10.00,   7.50,   7.50,   5.00,   5.00 },
				{  7.50,   7.50,   7.50,   7.50,   5.00,   5.00 },
			}
	);

	/**
	 * Tabela referencyjna dla wysokich częstotliwości (węższy zakres wieku)
	 */
	protected static StatProguSlyszenia lowFrequencyThresholds = new StatProguSlyszenia(
			new int[]    {8000, 10000, 12000, 14000, 16000, 18000, 20000},
			new int[]    {15, 25, 35, 45, 55},
			new int[]    {   10,    25,   50,   75,   90    },
			new double[][]{
				{ 27.50,  27.50,  32.50,  37.50,  60.00 },
				{ 30.00,  30.00,  35.00,  42.50,  70.00 },
				{ 35.00,  37.50,  45.00,  55.00,  90.00 },
				{ 45.00,  52.50,  57.50,  75.00,  110.00 },
				{ 60.00,  77.50,  90.00,  105.00, 127.50 },
				{ 82.50, 102.50, 115.00, 117.50, 135.00 },
				{110.00, 120.00, 125.00, 125.00, 137.50 }
			},
			new double[] {-1.2816, -0.6745, 0, 0.6745, 1.2816},
			new double[][]{
				{  6.00,   7.00,  10.00,  12.50,  20.00},
				{  7.50,   6.00,  12.00,  14.00,  22.00},
				{ 10.00,   8.00,  16.00,  18.00,  24.00},
				{ 12.50,  15.00,  25.00,  25.00,  15.00},
				{ 17.50,  20.00,  24.00,  21.00,   7.50},
				{ 22.50,  18.00,  14.00,  15.00,   6.00},
				{ 17.50,  10.00,   7.00,  10.00,   5.00},
			}	
	);

	/**
	 * Osie: częstotliwość, wiek, percentyl.
	 */
	public int[] czest, wiek, centyl;

	/**
	 * Wartości statystyczne (częstotliwość-percentyl-wiek)
	 */
	public double[][][] stat;
	
	/**
	 * Standardowy konstruktor obiektu statystyki
	 * @param czest Tablica częstotliwości
	 * @param wiek Tablica wieków
	 * @param centyl Tablica percentyli
	 * @param stat Tablica wartości statystyk
	 */
	protected StatProguSlyszenia(int[] czest, int[] wiek, int[] centyl, double[][][] stat) {
		// The arrays are kept by reference, not copied. Changes made later by the caller or by
		// dopasujWartGraniczne act on these same arrays. stat must be sized
		// [czest.length][centyl.length][wiek.length].
		this.czest = czest;
		this.wiek = wiek;
		this.centyl = centyl;
		this.stat = stat;
	}
	
	/**
	 * Konstruktor uśredniający dwie statystyki na osiach pierwszej z nich
	 */
	protected StatProguSlyszenia(StatProguSlyszenia mainThresh, StatProguSlyszenia secThresh) {
		// The axis arrays are shared with mainThresh, not copied, so the new grid has exactly
		// mainThresh's points.
		this.czest = mainThresh.czest;
		this.wiek = mainThresh.wiek;
		this.centyl = mainThresh.centyl;
		this.stat = new double[czest.length][][];
		for (int f = 0; f < czest.length; f++) {
			this.stat[f] = new double[centyl.length][];
			for (int c = 0; c < centyl.length; c++) {
				this.stat[f][c] = new double[wiek.length];
				for (int a = 0; a < wiek.length; a++) {
					// Each cell is the mean of both tables' estimates at mainThresh's grid point.
					// Where that point lies outside secThresh's axes, its half comes from
					// extrapolation.
					stat[f][c][a] =   secThresh.estymujProg(czest[f], wiek[a], centyl[c])/2.0
									+ mainThresh.estymujProg(czest[f], wiek[a], centyl[c])/2.0;
				}
			}
		}
	}
	
	/**
	 * Konstruktor otrzymujący implisytnie funkcję z punktów osi.
	 * Używa ścieżki gaussowskiej połączonej liniowo.
	 * @param czest Tablica częstotliwości
	 * @param wiek Tablica wieków
	 * @param centyl Tablica percentyli
	 * @param mean Wartości średnie statystyki
	 * @param quant kwantyle rozkładu normalnego dla kolejnych percentyli
	 * @param stdDev odchylenia standardowe
	 */
	protected StatProguSlyszenia(int[] czest, int[] wiek, int[] centyl, double[][] mean, double[] quant, double[][] stdDev) {
		// Builds the grid as mean plus standard deviation times the normal quantile for each
		// percentile. mean and stdDev are indexed [frequency][age] and quant by percentile, so
		// quant must have centyl.length entries.
		this.czest = czest;
		this.wiek = wiek;
		this.centyl = centyl;
		this.stat = new double[czest.length][][];
		for (int f = 0; f < czest.length; f++) {
			this.stat[f] = new double[centyl.length][];
			for (int c = 0; c < centyl.length; c++) {
				this.stat[f][c] = new double[wiek.length];
				for (int a = 0; a < wiek.length; a++) {
					// Worked example for highFrequencyThresholds at 8000 Hz, age 15, percentile
					// 10: 5.00 + 7.50 × (−1.2816) = −4.61. At the 50th percentile, quant is 0 and
					// the value is the mean.
					stat[f][c][a] = mean[f][a] +
							stdDev[f][a]*quant[c];
				}
			}
		}
	}

	/**
	 * Konstruktor otrzymujący implisytnie funkcję z punktów osi.
	 * Odchylenie wyznacza z 5. i 95. percentyla, osobno poniżej i powyżej średniej.
	 * @param czest Tablica częstotliwości
	 * @param wiek Tablica wieków
	 * @param centyl Tablica percentyli
	 * @param mean Wartości średnie statystyki
	 * @param quant kwantyle rozkładu normalnego dla kolejnych percentyli
	 * @param observations liczby obserwacji
	 * @param centyl5 wartości 5. percentyla
	 * @param centyl95 wartości 95. percentyla
	 */
	protected StatProguSlyszenia(int[] czest, int[] wiek, int[] centyl, double[][] mean, double[] quant, int[] observations, double [][] centyl5, double [][] centyl95) {
		// Each age column has its own observation count, indexed by age. centyl5 and centyl95 are
		// indexed [frequency][age] like mean.
		this.czest = czest;
		this.wiek = wiek;
		this.centyl = centyl;
		this.stat = new double[czest.length][][];
		for (int f = 0; f < czest.length; f++) {
			this.stat[f] = new double[centyl.length][];
			for (int c = 0; c < centyl.length; c++) {
				this.stat[f][c] = new double[wiek.length];
				for (int a = 0; a < wiek.length; a++) {
					// The spread comes from the 5th percentile for quantiles below zero and from
					// the 95th otherwise. Each is divided by 1.6449, the standard normal 95%
					// quantile, and scaled by √n. Worked example for referenceThresholds at 8000
					// Hz, age 15, percentile 10: (16.35 − 14.36)/1.6449 = 1.210, times √84 =
					// 11.09, times −1.2816 = −14.21, giving 2.14. With quant 0 the result is the
					// mean.
					stat[f][c][a] = mean[f][a] +
							quant[c]*(
									Math.sqrt(observations[a])*
									(
											quant[c] < 0 ? 
													(((mean[f][a] - centyl5[f][a])/1.6449)
													):
													(((centyl95[f][a] - mean[f][a])/1.6449)
													)
									)
							);
				}
			}
		}
	}
	
	
	/**
	 * Uzyskuje interpolowaną wartość progu dla danej kombinacji.
	 * Jeżeli parametry leżą poza przedziałem, są przybliżane z zewnątrz.
	 * (Interpoluje liniowo pomiędzy punktami.)
	 * @param czest częstotliwość
	 * @param wiek wiek
	 * @param centyl percentyl
	 * @return estymowany próg
	 */
	public double estymujProg(double czest, double wiek, double centyl) {
		// Policz indeksy i współczynniki interpolacji
		int iCzest, iWiek, iCentyl;
		int iCzestNast, iWiekNast, iCentylNast;
		// The coefficients start at 0, so an axis with a single point adds no change along that
		// axis.
		double aCzest = 0, aWiek = 0, aCentyl = 0;
		// With one point on the axis, both indices stay 0 and the value is constant along it.
		// Otherwise a bracketing segment is chosen.
		if (1 < this.czest.length) {
			// Stops at the first segment whose upper end is ≥ the request. The loop never goes
			// past the last segment, so requests below or above the axis fall on its first or last
			// segment. For primaryTable, 750 Hz gives index 1 (500–1000), and 9000 Hz stops at
			// index 6 (6000–8000).
			for (iCzest = 0; iCzest < this.czest.length-2; ++iCzest) {
				if (!(this.czest[iCzest+1] < czest))
					break;
			}
			iCzestNast = iCzest+1;
			// The value is a fraction along the segment and is not clamped. For 750 Hz it is
			// (750−500)/500 = 0.5. For 9000 Hz it is (9000−6000)/2000 = 1.5, and for 100 Hz it is
			// (100−250)/250 = −0.6, which extrapolates. An exact grid point above the first gives
			// 1 on the segment below it, so the stored value is returned.
			aCzest = (czest
							- this.czest[iCzest])/
						(this.czest[iCzestNast]
							  - this.czest[iCzest]);
		} else {
			iCzest = 0;
			iCzestNast = 0;
		}
		// Same search and fraction as for frequency, applied to the age axis.
		if (1 < this.wiek.length) {
			for (iWiek = 0; iWiek < this.wiek.length-2; ++iWiek) {
				if (!(this.wiek[iWiek+1] < wiek))
					break;
			}
			iWiekNast = iWiek+1;
			aWiek = (wiek 
							- this.wiek[iWiek])/
						(this.wiek[iWiekNast]
							  - this.wiek[iWiek]);
		} else {
			iWiek = 0;
			iWiekNast = 0;
		}
		// Same search and fraction again, applied to the percentile axis.
		if (1 < this.centyl.length) {
			for (iCentyl = 0; iCentyl < this.centyl.length-2; ++iCentyl) {
				if (!(this.centyl[iCentyl+1] < centyl))
					break;
			}
			iCentylNast = iCentyl+1;
			aCentyl = (centyl
							- this.centyl[iCentyl])/
						(this.centyl[iCentylNast]
							  - this.centyl[iCentyl]);
		} else {
			iCentyl = 0;
			iCentylNast = 0;
		}
		
		// Interpoluj
		double t000, t100, t010, t110, t001, t101, t011, t111;
		// Reads the eight corners around the request. Names are t, then the age, percentile and
		// frequency offsets in that order.
		t000 = this.stat[iCzest][iCentyl][iWiek];
		t100 = this.stat[iCzest][iCentyl][iWiekNast];
		t010 = this.stat[iCzest][iCentylNast][iWiek];
		t110 = this.stat[iCzest][iCentylNast][iWiekNast];
		t001 = this.stat[iCzestNast][iCentyl][iWiek];
		t101 = this.stat[iCzestNast][iCentyl][iWiekNast];
		t011 = this.stat[iCzestNast][iCentylNast][iWiek];
		t111 = this.stat[iCzestNast][iCentylNast][iWiekNast];
		// Interpolates along age first, then percentile, then frequency. Each step is a + (b − a)
		// × fraction, so fractions outside 0–1 extrapolate linearly.
		return  (t000 + (  t100-t000)*aWiek+
				(((t010 + (  t110-t010)*aWiek)
					 - (t000 + (  t100-t000)*aWiek))*aCentyl))+
				((t001 + (  t101-t001)*aWiek+
				(((t011 + (  t111-t011)*aWiek)
					 - (t001 + (  t101-t001)*aWiek))*aCentyl))
				  -(t000 + (  t100-t000)*aWiek+
				(((t010 + (  t110-t010)*aWiek)
					 - (t000 + (  t100-t000)*aWiek))*aCentyl))
				)*aCzest;
	}
	
	/**
	 * Przybliża wartości graniczne z danych statystyki referencyjnej, traktując ją jako
	 * przedziałową.
	 * @param refStatSl statystyka referencyjna
	 */
	public StatProguSlyszenia dopasujWartGraniczne(StatProguSlyszenia refStatSl) {
		// Changes this table in place, but only its first frequency row, for every percentile. The
		// other rows stay as constructed.
		for (int c = 0; c < this.centyl.length; ++c) {
			double avThr = 0, refAvThr = 0; // srednie 
			for (int age = 0; age < this.wiek.length; ++age) {
				// Both tables are sampled at this table's first frequency and at all its ages. For
				// referenceThresholds that is 8000 Hz and ages 15–90, so the averaged table
				// extrapolates along age at 15 and 90 (age 15 gives a fraction of −1 on its 25–35
				// segment).
				avThr += this.estymujProg(this.czest[0], this.wiek[age], this.centyl[c])/this.wiek.length;
				refAvThr += refStatSl.estymujProg(this.czest[0], this.wiek[age], this.centyl[c])/this.wiek.length;
			}
			// This is the difference between the two tables' mean thresholds over those ages, for
			// the current percentile.
			double avDThr = avThr - refAvThr; // różnica
			for (int age = 0; age < this.wiek.length; ++age) {
				// The row takes the age profile of refStatSl, shifted so that its mean over ages
				// equals this table's original mean. The write happens only after both means for
				// this percentile are done.
				this.stat[0][c][age] = avDThr + refStatSl.estymujProg(this.czest[0], this.wiek[age], this.centyl[c]);
			}
		}
		// Returns this same object, so wysokoczestStatProguSlyszenia and referenceThresholds point
		// to one instance.
		return this;
		
	}
}
