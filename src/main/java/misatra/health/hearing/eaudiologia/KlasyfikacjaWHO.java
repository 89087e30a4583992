/*
 * Shows a WHO-style hearing-loss grade for a tonal audiogram in a view inflated from
 * klasyfikacja_who. Callers style it through the font, background and padding setters, and pass
 * data to ustalStopienNiedosluchu. That method averages each ear's thresholds at 500, 1000, 2000
 * and 4000 Hz and writes the averages as dB labels. It then picks the grade texts from string
 * resources by comparing the better ear's average with fixed boundaries. On layout, the label
 * column is kept at one third of the view's width and re-measured once after the width changes.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;

public class KlasyfikacjaWHO extends LinearLayout {
    View centralneView;
    TextView stopienNiedosluchu;
    TextView niedoslWar, niedoslOpis, niedoslRecom;
    TextView etykietaSredniProgStrPrawa, etykietaSredniProgStrLewa, etykietaSredniProgObustronny;
    TextView etykietaWartSredniProgStrPrawa, etykietaWartSredniProgStrLewa, etykietaWartSredniProgObustronny;
    TextView tytulSredniProg, tytulStopieNiedoslyluchu;
    TextView etykietaStopieNiedoslyluchu, etykietaWartNiedoslyluchu;
    TextView rekomendacje, objawy;
    View rootView;
    /**
     * Last label width applied by onLayout; starting at 0 makes the first non-zero width trigger
     * setLabelWidth.
     */
    int szerokoscKolumny = 0;

    /**
     * Posted from onLayout so that requestLayout runs after the current layout pass has finished,
     * letting the new label widths be measured.
     */
    class LayoutRefresher implements Runnable {
        @Override
        public void run() {
            requestLayout();
        }
    }

    public KlasyfikacjaWHO(Context context) {
        super(context);
        initViews();
    }

    public KlasyfikacjaWHO(Context context, AttributeSet atributes) {
        super(context, atributes);
        initViews();
    }

    protected void initViews() {
        // With a root and attachToRoot true, inflate returns this view itself, so every lookup
        // below searches the freshly inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.klasyfikacja_who, this, true);

        centralneView = rootView.findViewById(R.id.srodek);
        tytulSredniProg = (TextView) rootView.findViewById(R.id.tytulSredniProg);

        etykietaSredniProgStrPrawa = (TextView) rootView.findViewById(R.id.etykietaOpisSredniProgStrPrawa);
        etykietaSredniProgStrLewa = (TextView) rootView.findViewById(R.id.etykietaOpisSredniProgStrLewa);
        etykietaSredniProgObustronny = (TextView) rootView.findViewById(R.id.etykietaOpisSredniProgObustronny);
        etykietaWartSredniProgStrPrawa = (TextView) rootView.findViewById(R.id.etykietaWartSredniProgStrPrawa);
        etykietaWartSredniProgStrLewa = (TextView) rootView.findViewById(R.id.etykietaWartSredniProgStrLewa);
        etykietaWartSredniProgObustronny = (TextView) rootView.findViewById(R.id.etykietaWartSredniProgObustronny);

        tytulStopieNiedoslyluchu = (TextView) rootView.findViewById(R.id.tytulStopnieNiedosluchu);
        etykietaStopieNiedoslyluchu = (TextView) rootView.findViewById(R.id.etykietaStopienNiedosluchu);
        etykietaWartNiedoslyluchu = (TextView) rootView.findViewById(R.id.etykietaWartoscNiedosluchu);
        objawy = (TextView) rootView.findViewById(R.id.etykietaObjawy);
        rekomendacje = (TextView) rootView.findViewById(R.id.etykietaRekomendacje);
        stopienNiedosluchu = (TextView) rootView.findViewById(R.id.stopienNiedosluchu);
        niedoslWar = (TextView) rootView.findViewById(R.id.stopienNiedosluchuWartosc);
        niedoslOpis = (TextView) rootView.findViewById(R.id.stopienNiedosluchuObjawy);
        niedoslRecom = (TextView) rootView.findViewById(R.id.stopienNiedosluchuRekomendacje);
    }

    /**
     * Applies w in scaled pixels (sp, the default unit of TextView.setTextSize) to every title,
     * label and value text, so both areas share one size.
     */
    public void ustalRozmiarCzcionki(int w) {
        tytulSredniProg.setTextSize(w); // obszar 500,1000,2000, 4000 Hz
        etykietaSredniProgStrPrawa.setTextSize(w);
        etykietaSredniProgStrLewa.setTextSize(w);
        etykietaSredniProgObustronny.setTextSize(w);
        etykietaWartSredniProgStrPrawa.setTextSize(w);
        etykietaWartSredniProgStrLewa.setTextSize(w);
        etykietaWartSredniProgObustronny.setTextSize(w);

        tytulStopieNiedoslyluchu.setTextSize(w); // obszar poziomu niedosluchu
        etykietaStopieNiedoslyluchu.setTextSize(w);
        etykietaWartNiedoslyluchu.setTextSize(w);
        objawy.setTextSize(w);
        rekomendacje.setTextSize(w);
        stopienNiedosluchu.setTextSize(w);
        niedoslWar.setTextSize(w);
        niedoslOpis.setTextSize(w);
        niedoslRecom.setTextSize(w);
    }

    public void ustalKolorTlaPolTekstowych(int p) {
        centralneView.setBackgroundColor(p);
    }

    /**
     * Converts the dp value to pixels for the current screen, e.g. 8 dp at density 2.0 gives 16
     * px. It pads the central view on all sides by that amount, and gives the description labels
     * only a right padding of the same size.
     */
    public void ustalMarginesPolTekstowych(int daWWPunktach) {
        int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, daWWPunktach, getResources().getDisplayMetrics());
        centralneView.setPadding(p, p, p, p);
        etykietaSredniProgStrPrawa.setPadding(0, 0, p, 0);
        etykietaSredniProgStrLewa.setPadding(0, 0, p, 0);
        etykietaSredniProgObustronny.setPadding(0, 0, p, 0);
        etykietaStopieNiedoslyluchu.setPadding(0, 0, p, 0);
        etykietaWartNiedoslyluchu.setPadding(0, 0, p, 0);
        objawy.setPadding(0, 0, p, 0);
        rekomendacje.setPadding(0, 0, p, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Label width is a third of this view's width, e.g. 900 px wide gives 300 px; integer
        // division drops any remainder.
        int nType = (r - l) / 3;
        // Only a change in width reapplies the params, which stops the posted requestLayout from
        // starting an endless chain of layout passes.
        if (szerokoscKolumny != nType) {
            szerokoscKolumny = nType;
            setLabelWidth(szerokoscKolumny);
            // Handler() binds to the calling thread's looper, here the UI thread, and a zero delay
            // runs the refresh on its next turn.
            Handler handler = new Handler();
            handler.postDelayed(new LayoutRefresher(), 0);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Replaces each label's layout params with fixed width s and wrap-content height, which also
     * drops any margins or weights set in XML; labels missing from the inflated layout are
     * skipped.
     */
    protected void setLabelWidth(int s) {
        if (etykietaSredniProgStrPrawa != null)
            etykietaSredniProgStrPrawa.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (etykietaSredniProgStrLewa != null)
            etykietaSredniProgStrLewa.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (etykietaSredniProgObustronny != null)
            etykietaSredniProgObustronny.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (etykietaStopieNiedoslyluchu != null)
            etykietaStopieNiedoslyluchu.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (etykietaWartNiedoslyluchu != null)
            etykietaWartNiedoslyluchu.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (objawy != null)
            objawy.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (rekomendacje != null)
            rekomendacje.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the central panel whose background and padding the setters above change, not this
     * view itself.
     */
    public View podajWidok() {
        return (centralneView);
    }

    public void ustalStopienNiedosluchu(AudiogramTonalny.Dati daneTonalne) {

        // Clears every value first, so null data, or data lacking one of the four frequencies,
        // leaves the panel blank instead of showing older results.
        etykietaWartSredniProgStrPrawa.setText(null);
        etykietaWartSredniProgStrLewa.setText(null);
        etykietaWartSredniProgObustronny.setText(null);
        stopienNiedosluchu.setText(null);
        niedoslWar.setText(null);
        niedoslOpis.setText(null);
        niedoslRecom.setText(null);

        if (daneTonalne == null) return;

        int cz_wzor[] = {500, 1000, 2000, 4000};
        int i, j;
        int sumaStronaLewa = 0;
        int sumaStronaPrawa = 0;

        // Walks the frequencies once, with j pointing at the next wanted one. They must appear in
        // the order 500, 1000, 2000, 4000, and a repeat of an already matched frequency is
        // ignored. Row 0 of krzywaProgowa feeds the left sum and row 1 the right.
        for (i = j = 0; i < daneTonalne.czestotliwosci.length && j < cz_wzor.length; ++i) {
            if (daneTonalne.czestotliwosci[i] == cz_wzor[j]) {
                sumaStronaLewa += daneTonalne.krzywaProgowa[0][i];
                sumaStronaPrawa += daneTonalne.krzywaProgowa[1][i];
                ++j;
            }
        }

        // If any of the four frequencies was not found, the averages stay blank and no grade is
        // shown.
        if (j != cz_wzor.length) return;
        // Float division then rounding: thresholds 10, 20, 30, 45 sum to 105, and 105/4 = 26.25 is
        // shown as 26. The two-ear mean divides both sums together by 8.
        int sredniaStronaPrawa = Math.round(sumaStronaPrawa / (float) cz_wzor.length);
        int sredniaStronaLewa = Math.round(sumaStronaLewa / (float) cz_wzor.length);
        int sredniaObustronna = Math.round((sumaStronaPrawa + sumaStronaLewa) / (2.0f * cz_wzor.length));

        etykietaWartSredniProgStrPrawa.setText(new StringBuilder(Integer.valueOf(sredniaStronaLewa).toString()).append("dB").toString());
        etykietaWartSredniProgStrLewa.setText(new StringBuilder(Integer.valueOf(sredniaStronaPrawa).toString()).append("dB").toString());
        etykietaWartSredniProgObustronny.setText(new StringBuilder(Integer.valueOf(sredniaObustronna).toString()).append("dB").toString());

        int granicaStopniaNiedosluchu[] = {25, 40, 60, 80, Integer.MAX_VALUE}; // program pracuje zawsze na calych wartosciach stopni
        int idGraniczny = 0;
        // Finds the first boundary not below the smaller of the two averages. For averages 30 and
        // 50 the minimum is 30: 25 < 30 moves on, 40 is not below 30, so the index is 1. An
        // average of exactly 25 stays at index 0, and MAX_VALUE stops the scan at index 4 for any
        // average above 80.
        for (; granicaStopniaNiedosluchu[idGraniczny] < Math.min(sredniaStronaLewa, sredniaStronaPrawa); ++idGraniczny)
            ;
        int opisyStopnia[] = {
                R.string.stopienNiedosluchu0, R.string.stopienNiedosluchu1, R.string.stopienNiedosluchu2, R.string.stopienNiedosluchu3, R.string.stopienNiedosluchu4
        };
        int wartosci[] = {
                R.string.stopienNiedosluchu0Wartosc, R.string.stopienNiedosluchu1Wartosc, R.string.stopienNiedosluchu2Wartosc, R.string.stopienNiedosluchu3Wartosc, R.string.stopienNiedosluchu4Wartosc
        };
        int objawyStopnia[] = {
                R.string.stopienNiedosluchu0Objawy, R.string.stopienNiedosluchu1Objawy, R.string.stopienNiedosluchu2Objawy, R.string.stopienNiedosluchu3Objawy, R.string.stopienNiedosluchu4Objawy
        };
        int rekomendacjeStopnia[] = {
                R.string.stopienNiedosluchu0Rekomendacje, R.string.stopienNiedosluchu1Rekomendacje, R.string.stopienNiedosluchu2Rekomendacje, R.string.stopienNiedosluchu3Rekomendacje, R.string.stopienNiedosluchu4Rekomendacje
        };
        // The four resource arrays are indexed in parallel, so each must keep five entries in the
        // same grade order as the boundaries.
        stopienNiedosluchu.setText(getContext().getString(opisyStopnia[idGraniczny]));
        niedoslWar.setText(getContext().getString(wartosci[idGraniczny]));
        niedoslOpis.setText(getContext().getString(objawyStopnia[idGraniczny]));
        niedoslRecom.setText(getContext().getString(rekomendacjeStopnia[idGraniczny]));
    }
}
