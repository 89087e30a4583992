/*
 * Shows a tonal audiogram against age-based centile norms and compares the hearing thresholds with
 * the norms for an age the user chooses. The audiogram data and the study id come from the
 * arguments or from the saved state. They are parsed into a Dati object and given to the panel's
 * audiogram view, which reports changes back through aggiornato. The chosen age is kept in the
 * audiogram view, and the picker, the plus and minus buttons and the label read or write it there.
 * Confirming fits a best age and a best centile by least squares, stores the age on a worker
 * thread and opens a result dialog.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.StatProguSlyszenia;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;
import misatra.health.hearing.eaudiologia.ustawienia.CzestBadania;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Registered as a listener on the audiogram view. Of the listener callbacks, only aggiornato does
 * any work.
 */
public class WynikiAudiometriiWgNormWiekowychFragment extends Fragment implements View.OnClickListener, PodsluchAudiogramu {
    public static final String IDBADANIA = "idBadania";
    public static final String AUDIOGRAM_DANE = "audiogram.dane";
    protected View rootView;
    protected PanelAudiogramuTonalnegoZNormami panel;
    /**
     * Starts as an empty Dati and is replaced in onCreate when arguments or saved state exist.
     */
    protected AudiogramTonalny.Dati dati = new AudiogramTonalny.Dati();
    protected NumberPicker wybor;
    protected Button zatwierdz;
    protected ImageButton zmniejszWiek;
    protected ImageButton zwiekszWiek;
    protected TextView etykietaWiek;
    protected Integer idBadania;
    /**
     * WIEKMIN and WIEKMAX bound both the picker's range and the age search in dopasujWiek.
     */
    public static final int WIEKMIN = 18;
    public static final int WIEKMAX = 90;
    public static final int WIEKSTART = 50;

    public WynikiAudiometriiWgNormWiekowychFragment() {
    }

    /**
     * Reuses any existing arguments bundle and returns this so calls can be chained. Call it
     * before the fragment is added, because setArguments is rejected once the fragment's state has
     * been saved.
     */
    public WynikiAudiometriiWgNormWiekowychFragment ustalArgumenty(Integer id_badania, String audiogram_dane) {
        Bundle arguments = getArguments();
        if(arguments == null)
            arguments = new Bundle();
        arguments.putInt(IDBADANIA, id_badania);
        arguments.putString(AUDIOGRAM_DANE, audiogram_dane);
        setArguments(arguments);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if(bundle != null) {
            // The string is the one onSaveInstanceState writes from getDati().toString(), so
            // Parsuj has to read back that format.
            dati = AudiogramTonalny.Dati.Parsuj(bundle.getString(AUDIOGRAM_DANE));
            idBadania = bundle.getInt(IDBADANIA);
        }
    }

    /**
     * NumberPicker needs API 11.
     */
    @TargetApi(11)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wyniki_audiometrii_wg_norm_wiekowych, container, false);
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE only exists from API 9, so older devices get fixed
        // landscape.
        if(Build.VERSION.SDK_INT < 9)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        panel = (PanelAudiogramuTonalnegoZNormami)rootView.findViewById(R.id.panelAudiogramuTonalnegoZNormami);
        panel.audiogram.ustalTytul(getString(R.string.etykietaSiatkaCentylowa));
        panel.audiogram.ustalRysowanieSiatkiCentylowej(true);
        // The view draws the centile grid for the age set just below, which starts at WIEKSTART.
        panel.audiogram.ustalDane(dati);
        panel.audiogram.dodajPodsluchAudiogramu(this);
        panel.audiogram.impostaColoreCurve(-13108, -3355393, -4276546);
        panel.audiogram.ustalKolorWykresu(-4276546);
        panel.audiogram.ustalWiekDlaSiatkiCentylowej(WIEKSTART);
        zwiekszWiek = (ImageButton)rootView.findViewById(R.id.przyciskZwiekszWiek);
        if(zwiekszWiek != null)
            zwiekszWiek.setOnClickListener(this);
        zmniejszWiek = (ImageButton)rootView.findViewById(R.id.przyciskZmniejszWiek);
        if(zmniejszWiek != null)
            zmniejszWiek.setOnClickListener(this);
        etykietaWiek = (TextView)rootView.findViewById(R.id.etykietaWiek);
        if(etykietaWiek != null)
            etykietaWiek.setText(getString(R.string.etykietaWiek).replace("%%wiek", Integer.valueOf(WIEKSTART).toString()));
        wybor = (NumberPicker)rootView.findViewById(R.id.wyborWieku);
        if(wybor != null) {
            wybor.setFormatter(new AgeFormatter());
            wybor.setMinValue(WIEKMIN);
            wybor.setMaxValue(WIEKMAX);
            wybor.setValue(WIEKSTART);
            wybor.setWrapSelectorWheel(false);
            wybor.setOnValueChangedListener(new AgeChangeListener());
            try {
                // Reaches the picker's private text field by reflection and clears its input
                // filters, so no filter applies to the edited value. If the field is missing, the
                // exception is printed and the picker keeps its default behaviour.
                Field f = NumberPicker.class.getDeclaredField("mInputText");
                f.setAccessible(true);
                EditText inputText = (EditText)f.get(wybor);
                inputText.setFilters(new InputFilter[0]);
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        zatwierdz = (Button)rootView.findViewById(R.id.przyciskZatwierdzWiek);
        zatwierdz.setOnClickListener(this);
        // Stays disabled until the audiogram first calls aggiornato.
        zatwierdz.setEnabled(false);
        return rootView;
    }

    class AgeFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            // Gives each picker value the same age label text used for etykietaWiek. For example,
            // 50 becomes the label with "%%wiek" replaced by "50".
            return getString(R.string.etykietaWiek).replace("%%wiek", Integer.valueOf(value).toString());
        }
    }

    class AgeChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldWiek, int newWiek) {
            // Moves the centile grid to the age picked on the wheel.
            panel.audiogram.ustalWiekDlaSiatkiCentylowej(newWiek);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The data is saved as text only when the view holds some. The id is always written.
        if (panel.audiogram.getDati() != null) outState.putString(AUDIOGRAM_DANE, panel.audiogram.getDati().toString());
        outState.putInt(IDBADANIA, idBadania);
        super.onSaveInstanceState(outState);
    }

    @TargetApi(11)
    @Override
    public void aggiornato(Object sender) {
        panel.invalidate();
        final int wiek = Math.round( panel.audiogram.podajWiekDlaSiatkiCentylowej());
        if(wybor != null)
            wybor.setValue((int)wiek);
        if(etykietaWiek != null)
            etykietaWiek.setText(getString(R.string.etykietaWiek).replace("%%wiek", Integer.valueOf(wiek).toString()));
        if(zatwierdz != null)
            zatwierdz.setEnabled(true);
    }

    /**
     * Frequencies up to and including FREQDIVISIONEAUDIOGRAMMA use the standard threshold
     * statistics, and higher ones use the high-frequency table. This is the same split that
     * decides zakresCzest in onClick.
     */
    private double podajProg(double czest, double wiek, double centyl) {
        if (AudiogramTonalny.FREQDIVISIONEAUDIOGRAMMA >= czest)
            return StatProguSlyszenia.statProguSlyszenia.estymujProg(czest, wiek, centyl);
        else return StatProguSlyszenia.wysokoczestStatProguSlyszenia.estymujProg(czest, wiek, centyl);
    }

    /**
     * Tries every whole age from 18 to 90. For each age it sums the squared gaps between every
     * threshold curve and the median (centile 50) estimate at every frequency. krzywaProgowa is
     * indexed [curve][frequency]. For example, curves at 20 and 30 dB against an estimate of 25 dB
     * add 25 + 25 = 50. The strict "<" keeps the lowest age on ties. With no frequencies every sum
     * is 0, so the result is 18.
     */
    private double dopasujWiek(AudiogramTonalny.Dati dati) {
        int ew = WIEKMIN;
        float bst = Float.MAX_VALUE;
        for (int w = WIEKMIN; w <= WIEKMAX; w++) {
            float dif = 0;
            for (int i = 0; i < dati.czestotliwosci.length; i++) {
                double prog = podajProg(dati.czestotliwosci[i], w, 50);
                for (int j = 0; j < dati.krzywaProgowa.length; j++)
                    dif += (dati.krzywaProgowa[j][i] - prog) * (dati.krzywaProgowa[j][i] - prog);
            }
            if (dif < bst) {
                bst = dif;
                ew = w;
            }
        }
        return ew;
    }

    /**
     * Works the same way as dopasujWiek, but the age is fixed and centiles 1 to 99 are tried. The
     * centile whose estimated thresholds lie closest to all curves in the least-squares sense
     * wins, and ties keep the lower centile.
     */
    private int obliczCentyl(double wiek, AudiogramTonalny.Dati dati) {
        int ci = 18;
        float bst = Float.MAX_VALUE;
        for (int i = 1; i <= 99; i++) {
            float dif = 0;
            for (int j = 0; j < dati.czestotliwosci.length; j++) {
                double prog = podajProg(dati.czestotliwosci[j], wiek, i);
                for (int k = 0; k < dati.krzywaProgowa.length; k++) {
                    dif += (dati.krzywaProgowa[k][j] - prog) * (dati.krzywaProgowa[k][j] - prog);
                }
            }
            if (dif < bst) {
                bst = dif;
                ci = i;
            }
        }
        return ci;
    }

    @Override
    public void onClick(View sender) {
        if(zatwierdz == sender) {
            AudiogramTonalny.Dati dati = panel.audiogram.getDati();
            // The age shown on the grid is the one compared and stored, not the fitted age ewie.
            final int wiek = Math.round( panel.audiogram.podajWiekDlaSiatkiCentylowej());
            int ewie = (int) Math.round(dopasujWiek(dati));
            int centyl = obliczCentyl(wiek, dati);
            // Only set when the last frequency lies above FREQDIVISIONEAUDIOGRAMMA; the dialog then
            // shows the frequency-range hint and settings link.
            final boolean zakresCzest = dati.czestotliwosci[dati.czestotliwosci.length - 1] > AudiogramTonalny.FREQDIVISIONEAUDIOGRAMMA;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread so the write does not block the UI. An
                        // IOException is only printed, and the dialog opens either way.
                        Repozytorium.zapiszWiek(getActivity().getBaseContext(), idBadania, wiek);
                    } catch(IOException exception) {
                        exception.printStackTrace();
                    }
                }
            })).start();
            new OknoDialogoweWynikiAudiometriiWgNormWiekowych().ustalArgumenty(wiek, centyl, ewie, zakresCzest).show(getFragmentManager(), null);
        } else if(zwiekszWiek == sender || zmniejszWiek == sender) {
            // Moves the grid age by one year in the direction of the button that was pressed.
            float wiek = panel.audiogram.podajWiekDlaSiatkiCentylowej();
            panel.audiogram.ustalWiekDlaSiatkiCentylowej(wiek + (zwiekszWiek == sender ? 1 : -1));
        }
    }

    @Override
    public void zmienionoWidmo(Object sender) {}

    @Override
    public void zakonczonoBadanie(Object sender) {}

    @Override
    public void zmienionoKrzywaProgowa(Object sender, int krzywaID, int czestID) {}

    @Override
    public void zmienionoKrzywaZrozMowy(Object sender, int krzywaID, int czestID) {}

    @Override
    public void zmienionoPoziomWyrownaniaGlosnosci(Object sender, int poziomWyrownaniaGlosnosci) {}

    public static class OknoDialogoweWynikiAudiometriiWgNormWiekowych extends DialogFragment {
        public static final String WIEK = "wiek";
        public static final String CENTYL = "centyl";
        public static final String WIEKESTYMOWANY = "wiekEstymowany";
        public static final String POKAZWSKAZOWKEZAKRESCZEST = "pokazWskazowkeZakresCzest";

        public OknoDialogoweWynikiAudiometriiWgNormWiekowych() {
        }

        /**
         * Packs the chosen age, the fitted centile, the fitted age and the frequency-hint flag,
         * reusing any existing bundle. It returns this for chaining before show().
         */
        public OknoDialogoweWynikiAudiometriiWgNormWiekowych ustalArgumenty(int wiek, int centyl, int ewie, boolean pokazWskazowkeZakresCzest) {
            Bundle arguments = getArguments();
            if(arguments == null)
                arguments = new Bundle();
            arguments.putInt(WIEK, wiek);
            arguments.putInt(CENTYL, centyl);
            arguments.putInt(WIEKESTYMOWANY, ewie);
            arguments.putBoolean(POKAZWSKAZOWKEZAKRESCZEST, pokazWskazowkeZakresCzest);
            setArguments(arguments);
            return this;
        }

        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Only the arguments hold these keys, because nothing is written to the saved state.
            // The values are therefore always read from the arguments.
            Bundle bundle = getArguments();
            final int wiek = bundle != null ? bundle.getInt(WIEK) : 0;
            final int centyl = bundle != null ? bundle.getInt(CENTYL) : 0;
            final int ewie = bundle != null ? bundle.getInt(WIEKESTYMOWANY) : 0;
            final boolean pokazWskazowkeZakresCzest = bundle != null ? bundle.getBoolean(POKAZWSKAZOWKEZAKRESCZEST, false) : false;
            View view = getActivity().getLayoutInflater().inflate(R.layout.porownanie_do_norm_wiekowych, null);
            TextView etykietaPorownanieDoNormWiekowych = (TextView)view.findViewById(R.id.etykietaPorownanieDoNormWiekowych);
            TextView etykietaWskazowkaZakresCzest = (TextView)view.findViewById(R.id.etykietaWskazowkaZakresCzest);
            TextView etykietaWskazowkaUstawienia = (TextView)view.findViewById(R.id.etykietaWskazowkaUstawienia);
            // "%%wiekEstym" must be replaced before "%%wiek", because the shorter tag is a prefix
            // of the longer one. Otherwise an age of 50 would turn "%%wiekEstym" into "50Estym".
            String tekst = getString(R.string.informacjaNormyWiekoweStatystyka).replace("%%wiekEstym", Integer.valueOf(ewie).toString()).replace("%%centyl", Integer.valueOf(centyl).toString()).replace("%%wiek", Integer.valueOf(wiek).toString());
            String wiekSluchu = getString(R.string.informacjaWiekSluchu).replace("%%wiekEstym", Integer.valueOf(ewie).toString());
            // Within five years either way, the result counts as similar, and both limits are
            // inclusive. With wiek 50, ewie 58 gives the worse text (50 < 53), ewie 44 gives the
            // better text (49 < 50), and ewie 55 gives the similar text.
            if(wiek < ewie-5) {
                tekst += "\n"+getString(R.string.informacjaPorownanieDoNormWiekowychGorzej)+" " + wiekSluchu + "\n";
            } else if(ewie+5 < wiek) {
                tekst += "\n"+getString(R.string.informacjaPorownanieDoNormWiekowychLepiej)+" " + wiekSluchu + "\n";
            } else {
                tekst += "\n"+getString(R.string.informacjaPorownanieDoNormWiekowychPodobnie) + "\n";
            }
            etykietaPorownanieDoNormWiekowych.setText(tekst);
            etykietaWskazowkaUstawienia.setText(getString(R.string.informacjaWskazowkaUstawienia).replace("%%menuUstawienia", getString(R.string.menuUstawienia)).replace("%%tytulWlasciwosciCzestBadania", getString(R.string.tytulWlasciwosciCzestBadania)));
            // The frequency-range hint and the settings link are shown or hidden together,
            // depending on the same flag.
            etykietaWskazowkaZakresCzest.setVisibility(pokazWskazowkeZakresCzest ? View.VISIBLE : View.GONE);
            etykietaWskazowkaUstawienia.setVisibility(pokazWskazowkeZakresCzest ? View.VISIBLE : View.GONE);
            etykietaWskazowkaUstawienia.setOnClickListener(new SettingsClickListener());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            builder.setPositiveButton(R.string.przyciskOk, new OkClickListener());
            AlertDialog dialog = builder.create();
            dialog.setInverseBackgroundForced(true);
            // Touching outside does not close the dialog. Only the OK button pops the back stack,
            // while closing by the back key just dismisses the dialog.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        class SettingsClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Opens the settings screen first. The frequency settings screen is then posted
                // with zero delay, so it starts only after this click has been handled.
                startActivity(new Intent(getContext(), Ustawienia.class));
                new Handler().postDelayed(new OpenTestFrequencyRunnable(), 0);
            }

            class OpenTestFrequencyRunnable implements Runnable{
                @Override
                public void run() {
                    startActivity(new Intent(getContext(), CzestBadania.class));
                }
            }
        }

        /**
         * Leaves the result screen by popping the back stack of the activity held in
         * BadanieSluchu.badanieSluchu, not the one returned by getActivity.
         */
        class OkClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //Wróć do poprzedniego ekranu
                BadanieSluchu.badanieSluchu.getSupportFragmentManager().popBackStack();
            }
        }
    }
}
