package misatra.health.hearing.klient;

import misatra.health.hearing.PoziomMaskera;

/** interfejs nasluchiwania generatora dzwieku
 *
 */
public interface PodsluchGeneratoraDzwieku {
    /** wolana po wpisaniu sygnalu do bufora; czestotliwosci i natezenia dla kanalu lewego i prawego
     */
	void zakonczonoWpisywanieSygnaluDoBufora(double lCzest, double lpCzest, double luNat, double lpNat, boolean lWartoscNie, boolean pWwartoscNie);
    /** podaje poziom szumu maskujacego dla czestotliwosci */
    double podajNatSzumu(double frequency);
    /**
     * Called when a masker is about to be written to the buffer.
     */
    void rozpoczetoWpisywanieMaskeraDoBufora(PoziomMaskera mask);
    /**
     * Called after a word has been written to the buffer; typ and id identify it.
     */
    void zakonczonoWpisywanieSlowaDoBufora(int typ, int id);
}
