package misatra.health.hearing;

/**
 * Klasa audiogramu Bekesy'ego
 * 
 * */
public class AudiogramBekesyego extends Audiogram{

    /** Tablica częstotliwości punktów badania */
    protected int[] frequencyValues = new int[]{125, 250, 500, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 16000};
    
    /** Wartość x wskazywanego punktu */
    protected float pointX;
    /** Wartość y wskazywanego punktu */
    protected float pointY;
    
    /** Częstotliwość początkowa i końcowa badania */
    public static int CZESTPOCZ = 250, CZESTKON = 8000;
    
    /** Częstotliwość podziału audiogramu */
    protected float maxFrequency = 16000;
    
    /** Indeks aktualnej krzywej */
    protected int activeCurve = 0;
    
    /** Natężenie początkowe badania */
    public static int NATPOCZ = 30;
    /** Czy rysować punkt o wartościach pointX i pointY */
    protected boolean pointVisible = false;
    
    /** Dane audiogramu */
    protected Dane data = new Dane();
    
    /** Ilość krzywych na audiogramie */
    protected int curveCount = 4;
    
    /** Rozmiar wskaźnika punktu na krzywej */
    protected float pointSize = 16;
    
    /** Konstruktor klasy AudiogramBekesyego */
    public AudiogramBekesyego(){
        super();
        ustalTytul("AUDIOGRAM BEKESY'EGO");
        
        ustalZakresCzest(frequencyValues);
        ustalCzestPodzialuAudiogramu(maxFrequency);
        
        // The Bekesy audiogram draws its own point marker instead of a slide marker.
        drawSlideMarker = false;
    }
    
    /** <p>Ustala dane audiogramu</p> 
     * @param audiogramData Nowe dane audiogramu
     * @param onlyChangePointers Czy przygotować dane (utworzyć puste tablice, jeżeli ich brak)
     * @return Ten obiekt */
    public AudiogramBekesyego ustalDane(Dane audiogramData, boolean onlyChangePointers){
        if (onlyChangePointers) {
            // If either array is missing, both are replaced with empty per-curve slots.
            // onDataReplaced only runs when the incoming data already has both arrays.
            if (audiogramData.czestotliwosci == null || audiogramData.krzywa == null) {
                audiogramData.czestotliwosci = new double[curveCount][];
                audiogramData.krzywa = new double[curveCount][];
            } else {
                onDataReplaced(audiogramData);
            }
        }
        // The arrays are shared with the caller, not copied, so later edits through either side
        // are seen by both.
        this.data.czestotliwosci = audiogramData.czestotliwosci;
        this.data.krzywa = audiogramData.krzywa;
        activeCurve = 0;
        disegnaDiNuovo();
        return this;
    }
    
    /** Funkcja wywoływana po przekazaniu nowych danych audiogramu, lecz jeszcze przed ich ustaleniem w audiogramie */
    protected void onDataReplaced(Dane newAudiogramData) {}

    /** <p>Ustala rozmiar audiogramu i, przy automatycznym rozmiarze czcionki, rozmiar wskaźnika punktu</p> 
     * @param width Szerokość
     * @param height Wysokość */
    public void ustalRozmiar(int width, int height) {
        super.impostaDimensione(width, height);
        if (autoFontSize) {
            // The marker is the smallest of 60% of a column width, 130% of a row height and 1.5
            // times the font size. For example, 600 px wide with 12 frequencies gives 30.
            pointSize = (float)Math.min(Math.min((width * 0.6) / frequencieCount, (height * 1.3) / yDivisions), fontSize * 1.5);
        }
    }
    
    /** <p>Ustala rozmiar wskaźnika punktu</p> 
     * @param pointSize Nowy rozmiar */
    public void ustalRozmiarPtk(int pointSize) {
        this.pointSize = pointSize;
        disegnaDiNuovo();
    }
    
    /** Ustala ilość krzywych na audiogramie 
     * @param newCurveCount Nowa ilość krzywych */
    public void ustalLiczbeKrzywych(int newCurveCount) {
        curveCount = newCurveCount;
    }
    
    /** Ustala indeks aktualnej krzywej wykreślanej na audiogramie 
     * @param index Indeks nowej krzywej */
    public void ustalAktKrzywa(int index) {
        // The modulo keeps an index past the end inside the curves, e.g. 5 with 4 curves gives 1.
        // A negative index stays negative, and drawing then skips the end marker.
        activeCurve = index % curveCount;
        disegnaDiNuovo();
    }
    
    /** Ustala nowy indeks krzywej wykreślanej na audiogramie (jeżeli taka krzywa istnieje) */
    public void ustalNastAktKrzywa() {
        int c = podajNastKrzywaDoWykreslenia();
        if (c >= 0) {
            activeCurve = c;
        }
    }
    
    /** Podaje dane audiogramu 
     * @return Dane audiogramu */
    public Dane podajDane() {
        return data;
    }
     
    /** Podaje indeks aktualnej krzywej 
     * @return index*/
    public int podajAktKrzywa() {
        return activeCurve;
    }
    
    /** Podaje indeks kolejnej krzywej do wykreślenia, zaczynając od aktualnej
     * @return Indeks kolejnej krzywej do wykreślenia; lub -1, jeżeli nie ma krzywych do wykreślenia */
    private int podajNastKrzywaDoWykreslenia() {
        // Fewer arrays than curveCount would make the modulo indexing below go out of range, so
        // that counts as "nothing to draw".
        if (data == null || data.czestotliwosci == null|| data.czestotliwosci.length < curveCount || data.krzywa == null|| data.krzywa.length < curveCount) {
            return -1;
        }
        int start = (activeCurve >= 0) ? activeCurve : 0;
        // The search wraps around from the active curve, e.g. with 4 curves and active 2 it checks
        // 2, 3, 0, 1, so the current curve is preferred.
        for (int i = start; i < curveCount + start; i++) {
            double[] current = data.czestotliwosci[i % curveCount];
            // A curve still needs drawing while it is unstarted (null) or its last frequency is
            // below CZESTKON. An empty non-null array would throw here.
            if (current == null || current[current.length - 1] < CZESTKON) {
                return i % curveCount;
            }
        }
        return -1;
    }
    
    /** Wyznacza, czy aktualna krzywa jest pusta/rozpoczynająca
     * @return TRUE, jeżeli krzywa aktualna jest pusta */
    public boolean czyAktKrzywaPusta() {
        return data.czestotliwosci[activeCurve] == null || data.czestotliwosci[activeCurve].length < 2;
    }
    
    /** Wyznacza, czy aktualna krzywa jest zakończona (ostatnia częstotliwość osiągnęła częstotliwość końcową)
     * @return TRUE, jeżeli krzywa aktualna jest zakończona */
    public boolean czyAktKrzywaZakonczona() {
        double[] current = data.czestotliwosci[activeCurve];
        // A curve ending exactly at CZESTKON is finished here. It is also not picked again as
        // "to draw" by podajNastKrzywaDoWykreslenia.
        return current != null && current.length > 0 && CZESTKON <= current[current.length - 1]; 
    }
    
    /** Wyznacza, czy badanie zostało skończone (czy nie ma nowej krzywej)
     * @return TRUE, jeżeli nie ma nowej krzywej do wykreślenia */
    public boolean czyBadanieZakonczone() {
        return podajNastKrzywaDoWykreslenia() < 0;
    }
    
    /** Tworzy aktualną nową krzywą, podmieniając starą, jeżeli była pod tym indeksem */
    public void utworzAktKrzywa() {
        // New curves start at CZESTPOCZ and NATPOCZ. This is silently skipped if the active index
        // has no slot in both arrays.
        if (activeCurve >= 0 && data.czestotliwosci != null && (activeCurve < data.czestotliwosci.length & data.krzywa != null) && activeCurve < data.krzywa.length) {
            data.czestotliwosci[activeCurve] = new double[]{CZESTPOCZ};
            data.krzywa[activeCurve] = new double[]{NATPOCZ};
            disegnaDiNuovo();
        }
    }
    
    /** Dodaje nową wartość do aktualnej krzywej.
     * @param index Indeks do zapisu punktu
     * (>= rozmiar tablicy -> dopisanie do końca)
     * @param frequency Częstotliwość
     * @param value Natężenie */
    public void dodajDoAktKrzywej(int index, double frequency, double value) {
        // An index at or past the end appends one slot to both arrays. That keeps frequencies and
        // intensities the same length, and the point lands at the new last position.
        if (data.czestotliwosci[activeCurve].length <= index) {
            index = data.czestotliwosci[activeCurve].length;
            data.czestotliwosci[activeCurve] = Strumenti.zwiekszRozmiar(data.czestotliwosci[activeCurve], 1);
            data.krzywa[activeCurve] = Strumenti.zwiekszRozmiar(data.krzywa[activeCurve], 1);
        }
        data.czestotliwosci[activeCurve][index] = frequency;
        data.krzywa[activeCurve][index] = value;
        
        disegnaDiNuovo();
    }
    
    /** Rysuje audiogram wraz z krzywymi progowymi */
    @Override
    public void disegna(Grafica graphics) {
        super.disegna(graphics);
        rysujKrzywaProgowa(graphics);
    
    }
    
    /** Wykreśla krzywe progów słuchu oraz wskaźnik punktu */
    public void rysujKrzywaProgowa(Grafica lab_g) {
        if (data == null || data.czestotliwosci == null|| data.czestotliwosci.length < curveCount || data.krzywa == null|| data.krzywa.length < curveCount){
            return;
        }

        //Wykreśla krzywe (kolory ARGB: czarny, czerwony, niebieski)
        for (int i = 0, n = (activeCurve >= 0) ? activeCurve : 0; i < curveCount; n = (++n) % curveCount, i++) {
            if (data.czestotliwosci[n] == null || data.krzywa[n] == null) continue;
            lab_g.impostaLinee(
                    (n == activeCurve) ? separatorWidth : thickLineWidth, 
                        (n % 2 == 0) ? new float[]{1, 0} :
                            new float[]{(float)((n == activeCurve) ? separatorWidth : thickLineWidth), (float)((n == activeCurve) ? separatorWidth : thickLineWidth)});
            // Curves 0–1 are red and 2 and up are blue, unless there is a single curve, which is
            // black.
            lab_g.impostaColore(
                    (curveCount == 1) ? 0xFF000000 : ((n < 2) ? 0xFFFF0000 : 0xFF0000FF));
            // Segments only join points present in both arrays, so a shorter intensity array cuts
            // the line off.
            for (int j = 1; j < data.czestotliwosci[n].length && j < data.krzywa[n].length; j++) {
                lab_g.disegnaLinee(
                        podajWspXZWart(data.czestotliwosci[n][j - 1]),
                        podajWspYZWart(data.krzywa[n][j - 1]),
                        podajWspXZWart(data.czestotliwosci[n][j]),
                        podajWspYZWart(data.krzywa[n][j]));
            }
        }
        
        //Wykreśla punkt kraniec
        if (pointVisible) {
            float pointX = podajWspXZWart(this.pointX);
            float pointY = podajWspYZWart(this.pointY);
            rysujPkt(lab_g, pointX, pointY,
                    (curveCount == 1) ? 0xFF000000 : ((activeCurve < 2) ? 0xFFFF0000 : 0xFF0000FF));
        } else if (activeCurve >= 0 && data.czestotliwosci[activeCurve] != null) {
            float pointX = podajWspXZWart(data.czestotliwosci[activeCurve][data.czestotliwosci[activeCurve].length - 1]);
            float pointY = podajWspYZWart(data.krzywa[activeCurve][data.krzywa[activeCurve].length - 1]);
            rysujPkt(lab_g, pointX, pointY,
                    (curveCount == 1) ? 0xFF000000 : ((activeCurve < 2) ? 0xFFFF0000 : 0xFF0000FF));
        }
    }
    
    /** Rysuje pojedynczy wskaźnik punktu w kształcie litery X
     * @param x Wsp. x
     * @param y Wsp. y
     * @param color Kolor */
    public void rysujPkt(Grafica lab_g, float x, float y, int color) {
        lab_g.impostaLinee(separatorWidth);
        lab_g.impostaColore(color);
        // The two diagonals through (x, y), each pointSize long on both axes, form the X.
        lab_g.disegnaLinee(x - pointSize / 2, y - pointSize / 2, pointSize / 2 + x, pointSize / 2 + y);
        lab_g.disegnaLinee(x - pointSize / 2, pointSize / 2 + y, pointSize / 2 + x, y - pointSize / 2);
    }
    
    /** Klasa danych audiogramu Bekesy'ego */
    public static class Dane {
        /** Tablica częstotliwości */
        public double[][] czestotliwosci;
        /** Krzywa wartości natężenia */
        public double[][] krzywa;
        
    
        /** Konwertuje tekst do danych wykreślania 
         * @param s Tekst
         * @return Dane */
        public static Dane Parsuj(String s) {
            Dane da = new Dane();
            konwertujObjekt(s, da);
            return da;
        }
        
        /** Konwertuje te dane do tekstu 
         * @return Dane w formacie tekstowym */
        @Override
        public String toString() {
            return konwertujDane(this);
        }
        
        /** Konwertuje objekt do danych wykreślania 
         * @param arg Objekt
         * @param returnVal Wartość podsumowawcza - konwertowana obj 
         * @return Czy modyfikowanie danych się udało */
        public static boolean konwertujObjekt(Object arg, Dane returnVal) {
            if (arg == null || returnVal == null) {
                return false;
            }
            //Rozdziela dane
            String[] modifiedData = arg.toString().split("\\|");
            try {
                //Przypisuje dane
                returnVal.czestotliwosci = new double[4][];
                returnVal.krzywa = new double[4][];
                // Each curve takes two "|"-separated fields, frequencies then intensities, and at
                // most 4 curves are read. Example: "a|b|c|d|e" has 5 fields, floor(6/2.0) = 3
                // curves, and the third curve reads field 5, which does not exist. The resulting
                // ArrayIndexOutOfBounds is caught below, so an odd field count fails the whole
                // parse.
                for (int i = 0; i < Math.min(4, Math.floor((modifiedData.length + 1) / 2.0)); i++) {
                    returnVal.czestotliwosci[i] = Strumenti.konwertujDoTabDouble(modifiedData[i * 2]);
                    returnVal.krzywa[i] = Strumenti.konwertujDoTabDouble(modifiedData[i * 2 + 1]);
                }
            } catch (Exception ex) {
                //wypisuje stos wykonań
                ex.printStackTrace();
                // On any parse failure both arrays are cleared together, so callers never see
                // frequencies without intensities.
                returnVal.czestotliwosci = returnVal.krzywa = null;
                return false;
            }
            return true;
        }
        /** Konwertuje dane audiogramu do tekstu.
         * @param modifiedData Dane audiogramu w formacie tablicowym
         * @return Dane audiogramu w formacie String; lub null, jeżeli dane są niepoprawne */
        public static String konwertujDane(Dane modifiedData) {
            // Frequencies and intensities are written pairwise by index, so their outer lengths
            // must match or nothing is produced.
            if (modifiedData == null || modifiedData.czestotliwosci == null || modifiedData.krzywa == null || modifiedData.krzywa.length != modifiedData.czestotliwosci.length) {
                return null;
            }
            //Przypisuje dane
            String returnVal = "";
            for (int i = 0; i < modifiedData.czestotliwosci.length; i++) {
                // Every curve, including the last, ends with a '|', so 4 curves give 8 fields plus
                // a trailing empty one. split drops that trailing empty string, and Parsuj reads
                // the text back into the same 4 curves.
                returnVal += Strumenti.konwertujTabDouble(modifiedData.czestotliwosci[i], "#.##") + '|' + Strumenti.konwertujTabDouble(modifiedData.krzywa[i], "#.##") + '|';
            }
            return returnVal;
        }
    }
}
