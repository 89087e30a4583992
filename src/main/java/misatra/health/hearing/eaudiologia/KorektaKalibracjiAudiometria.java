/*
 * Runs the inherited tonal audiometry logic over a separate correction data set instead of a live
 * test. Loudness limits come from the correction fragment's constants, and earlier results are
 * loaded through ustalPoprzednieDane, which also triggers a redraw. When curves are drawn, the
 * correction data's threshold bars are painted first and the inherited curves over them.
 */
package misatra.health.hearing.eaudiologia;

import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.klient.AudiometriaTonalna;

public class KorektaKalibracjiAudiometria extends AudiometriaTonalna {
    /**
     * Starts as an empty Dati whose fields ustalPoprzednieDane later overwrites.
     */
    protected AudiogramTonalny.Dati correctionData = new AudiogramTonalny.Dati();

    public KorektaKalibracjiAudiometria() {
        super(null);
    }

    /** No tone is played here: levels run over the correction screen's own range. */
    @Override
    protected int minLoudness(float frequency) {
        return KorektaKalibracjiFragment.MINNAT;
    }

    @Override
    protected int maxLoudness(float frequency) {
        return KorektaKalibracjiFragment.MAXNAT;
    }

    public AudiogramTonalny.Dati podajDaneDoKorekty() {
        return (correctionData);
    }

    @Override
    public int podajPoczInd() {
        // Yields 0 when the inherited dane holds at least one frequency, and -1 when dane or its
        // frequency array is null or empty.
        int wynik = -1;
        if (dane != null) {
            if (dane.czestotliwosci != null && dane.czestotliwosci.length > 0) {
                wynik = 0;
            }
        }
        return (wynik);
    }

    public KorektaKalibracjiAudiometria ustalPoprzednieDane(AudiogramTonalny.Dati dawneDane) {
        // Copies references, not contents: the arrays stay shared with dawneDane, so later edits
        // through either object are seen by both.
        correctionData.czestotliwosci = dawneDane.czestotliwosci;
        correctionData.krzywaProgowa = dawneDane.krzywaProgowa;
        correctionData.fuoriPortata = dawneDane.fuoriPortata;
        correctionData.przebadano = dawneDane.przebadano;
        disegnaDiNuovo();
        // Returning this lets the call be chained right after construction.
        return (this);
    }

    public void rysujKrzyweProgowe(misatra.health.hearing.Grafica grafica) { // Tu są rysowane progi słyszenia!
        disegnaBarraDellaSoglia(grafica, correctionData, true, thickLineWidth, false, separatorWidth, -13108, -3355393, -4276546);
        super.rysujKrzyweProgowe(grafica);
    }
}
