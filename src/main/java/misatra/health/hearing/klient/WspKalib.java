package misatra.health.hearing.klient;

/** wspolczynniki kalibracji */
public class WspKalib
{
    /**
     * -1 means these values are not linked to a stored calibration.
     */
    public int id=-1;
    public double[] czest; // czestotliwosci kalibracji
    public double[] zeroRef; // poziomy odniesienia wedlug wagi A
    /**
     * Shared by every instance; wyczysc() works on a copy, so changes to czest do not change this
     * table.
     */
    public static double[] CZESTKALIBWIELOCZESTOTLIWOSCIOWEJ = new double[] {250.0D, 500.0D, 1000.0D, 2000.0D, 4000.0D, 6000.0D, 8000.0D };
    public WspKalib()
    {
        wyczysc();
    }

    /**
     * inicjalizuje czestotliwosci (250...8000)
     * i poziomy odniesienia wedlug wagi A
     */
    public void wyczysc()
    {
        id = -1;
        // Cloned so each instance can change its own frequencies without touching the shared
        // table.
        czest = (double[])WspKalib.CZESTKALIBWIELOCZESTOTLIWOSCIOWEJ.clone();
        // zeroRef has the same length as czest; its index i belongs to frequency czest[i].
        zeroRef = new double[czest.length];
        for (int i = 0; i < czest.length; i++)
            zeroRef[i] = GeneratoreSonoro.podajAWeight(czest[i]);
    }//init
    
}//class
