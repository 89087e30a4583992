package misatra.health.hearing;

/***
 * Klasa pozwalająca zakodować parametry szumu
 */
public class PoziomMaskera {
	public static final int CZESTMIN = 125;
	public static final int CZESTMAX = 10000;
	
	/**
	 * Tablica częstotliwości
	 */
	public int[] czestotliwosci;
	
	/**
	 * Tablica poziomów dźwięku
	 */
	public int[] poziom;
	
	/**
	 * Konstruktor domyślny ustala poziom na 10-30-30-30-10 dBHL
	 */
	public PoziomMaskera() {
		ustalPoziomDomyslny();
	}
	
	/**
	 * Konstruktor kopiujący
	 */
	public PoziomMaskera(PoziomMaskera maskera) {
		// Cloning gives the copy its own arrays, so changing levels in one masker never shows up
		// in the other.
		czestotliwosci = maskera.czestotliwosci.clone();
		poziom = maskera.poziom.clone();
	}
	
	/**
	 * Konstruktor podający zmienne
	 */
	public PoziomMaskera(int[] czestotliwosci, int[] poziom) {
		// The arrays are stored as given and stay shared with the caller; both must have the same
		// length, one level per frequency.
		this.czestotliwosci = czestotliwosci;
		this.poziom = poziom;
	}
	
	/**
	 * Fresh arrays are made on each call, so earlier references to the old arrays keep their old
	 * values.
	 */
	public void ustalPoziomDomyslny() {
		czestotliwosci = new int[] {125, 500, 1500, 4000, 10000};
		poziom = new int[] {10, 30, 30, 30, 10};
	}
}
