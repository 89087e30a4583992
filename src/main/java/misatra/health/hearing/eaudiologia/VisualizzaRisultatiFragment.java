/*
 * Shows saved hearing test results as a list of test dates beside a vertically scrolled pane that
 * holds, for the selected test, a second note, the tonal audiogram, a WHO grade and a note. Test
 * data lives in parallel lists (WynikiBadan) that come in through fragment arguments or restored
 * state. A lower-cased filter derives the filtered set, and the list, the selection and every
 * context action work on that set by test id. Long clicks start a multi-select action mode for
 * details, note editing, deletion, sharing, printing and calibration screens. Deletion and note
 * saving run as background tasks that push fresh data back into the fragment found by its
 * class-name tag, and releasing a touch snaps the pane to one of five scroll stops computed from
 * child heights.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;
import misatra.health.hearing.eaudiologia.ustawienia.CzestBadania;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment główny służący do przeglądania wyników badań
 */
@TargetApi(19)
public class VisualizzaRisultatiFragment extends Fragment implements
        View.OnLongClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, //
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,//
        PanelAudiogramuTonalnego.PrzyZmianieRozmiaruAudiogramu {
    /**
     * Stałe definiujące argumenty przekazywane do funkcji tworzącej instancję fragmentu
     */
    /**
     * Identyfikator badania wybranego na liście badań
     */
    public static final String IDWYBRANEGOBADANIA = "idWybranegoBadania";
    /**
     * Wzorzec filtracji badań
     */
    public static final String WZORZEC_FILTRACJI = "wzorzecFiltracji";
    /**
     * Argument definiujący tryb wywołania fragmentu:
     * true  - fragment wywołany do wyświetlenia wyników bieżącego badania (ma możliwość wyinicjowania ankiety oceny)
     * false - fragment wywołany do przeglądania zapisanych wyników badań (bez możliwości wyinicjowania ankiety oceny)
     */
    public static final String POWYKONANIUBADANIA = "poWykonaniuBadania";
    /**
     * Bieżący numer pozycji "przystanku", do którego przewijane jest okno wyników badania
     */
    public static final String NUMERPRZYSTANKAPRZEWIJANIA = "numerPrzystankaPrzewijania";
    /**
     * Minimalna liczba linii podkreślenia notatki
     */
    public static final int MINLICZBALINIINOTATKINAWYDRUKU = 3;
    /**
     * Klucze zapisu wyników badań w obiekcie Bundle
     */
    public static final String WYNIKIBADAN_ID = "wynikiBadan.id";
    /**
     * Each list is stored in a Bundle under its own key, and zapisz and wczytaj must use the same
     * key for the same list; the key text is the bundle contract, so it stays as it is even though
     * it differs from the constant name.
     */
    public static final String WYNIKIBADAN_IDBADANIA = "wynikiBadan.idSerwer";
    public static final String WYNIKIBADAN_DATA = "wynikiBadan.data";
    public static final String WYNIKIBADAN_DATAMODYFIKACJI = "wynikiBadan.dataModyfikacji";
    public static final String WYNIKIBADAN_DANEAUDIOGRAMU = "wynikiBadan.daneAudiogramu";
    public static final String WYNIKIBADAN_WSPKALIB = "wynikiBadan.wspKalib";
    public static final String WYNIKIBADAN_NOTATKA = "wynikiBadan.notatka";
    public static final String WYNIKIBADAN_NOTATKA2 = "wynikiBadan.notatka2";
    public static final String WYNIKIBADAN_USUNIETE = "wynikiBadan.usuniete";
    public static final String WYNIKIBADAN_DATATEXT = "wynikiBadan.dataText";
    public static final String WYNIKIBADAN_CZASTEXT = "wynikiBadan.czasText";
    /**
     * Komponent odpowiedzialny za wyświetlenie listy wykonanych badań
     */
    protected ListView listaBadan;
    /**
     * Adnotacja wpisana do wykonanego badania
     * Długie kliknięcie etykiety otwiera okno edycji notatki
     */
    protected TextView etykietaNotatki;
    /**
     * Druga adnotacja wpisana do wykonanego badania
     * Długie kliknięcie etykiety otwiera okno edycji notatki
     */
    protected TextView etykietaNotatki2;
    /**
     * Panel audiogramu tonalnego
     */
    protected PanelAudiogramuTonalnego panelAudiogramu;
    /**
     * Komponent identyfikujący klasyfikację statystyczną niedosłuchu WHO
     */
    protected KlasyfikacjaWHO klasyfikacjaWHO;
    /**
     * Główny kontener komponentów widokowych
     */
    public LinearLayout ukladGlowny = null;
    /**
     * Kontrolka przewijania wyników badania
     */
    protected PrzewijanieAudiogramu przewijanie;
    /**
     * Kontener przewijanych kontrolek
     */
    public LinearLayout ukladPrzewijany = null;
    /**
     * Wyniki badań przechowywane w równoległych listach
     */
    public static class WynikiBadan {
        /**
         * Id badań
         */
        public ArrayList<Integer> id = new ArrayList<Integer>();
        /**
         * Id badań w bazie serwera
         */
        public ArrayList<Integer> idBadania = new ArrayList<Integer>();
        /**
         * Data i czas badania
         */
        public ArrayList<Long> data = new ArrayList<Long>();
        /**
         * Data i czas modyfikacji rekordu badania
         */
        public ArrayList<Long> dataModyfikacji = new ArrayList<Long>();
        /**
         * Zapisane dane audiogramu
         */
        public ArrayList<String> daneAudiogramu = new ArrayList<String>();
        /**
         * Zapisane współczynniki kalibracji
         */
        public ArrayList<String> wspKalib = new ArrayList<String>();
        /**
         * Adnotacja wpisana do badania
         */
        public ArrayList<String> notatka = new ArrayList<String>();
        /**
         * Druga adnotacja wpisana do badania
         */
        public ArrayList<String> notatka2 = new ArrayList<String>();
        /**
         * Znacznik usunięcia badania
         */
        public ArrayList<Integer> usuniete = new ArrayList<Integer>();
        /**
         * Sformatowana data badania
         */
        public ArrayList<String> dataText = new ArrayList<String>();
        /**
         * Sformatowany czas badania
         */
        public ArrayList<String> czasText = new ArrayList<String>();

        /**
         * Czyszczenie zawartości list
         */
        public void wyczysc() {
            // Empties the lists in place rather than replacing them, so any other holder of the
            // same list objects also sees them emptied; with no filter set, wynikiPrzefiltrowane
            // is the very same object as wynikiBadan.
            id.clear();
            idBadania.clear();
            data.clear();
            daneAudiogramu.clear();
            wspKalib.clear();
            notatka.clear();
            notatka2.clear();
            usuniete.clear();
            dataText.clear();
            czasText.clear();
        }

        /**
         * Rezerwacja pojemności list
         */
        public void przygotuj(int capacity) {
            // Only reserves room; every list still has size zero afterwards. przefiltrujBadania
            // passes the full result count as an upper bound, because the filtered copy can never
            // hold more rows than the source.
            id.ensureCapacity(capacity);
            idBadania.ensureCapacity(capacity);
            data.ensureCapacity(capacity);
            daneAudiogramu.ensureCapacity(capacity);
            wspKalib.ensureCapacity(capacity);
            notatka.ensureCapacity(capacity);
            notatka2.ensureCapacity(capacity);
            usuniete.ensureCapacity(capacity);
            dataText.ensureCapacity(capacity);
            czasText.ensureCapacity(capacity);
        }

        /**
         * Sformatowanie tekstu daty i czasu badań
         */
        public void formatujDate() {
            // Rebuilds both text lists from data using the default-locale date and time formats,
            // adding one entry per timestamp so index i of dataText and czasText always matches
            // index i of data. Timestamp extends Date, so DateFormat.format accepts it; for
            // example, three timestamps yield three date strings and three time strings.
            dataText.clear();
            czasText.clear();
            dataText.ensureCapacity(data.size());
            czasText.ensureCapacity(data.size());
            DateFormat formatData = SimpleDateFormat.getDateInstance();
            DateFormat formatCzas = SimpleDateFormat.getTimeInstance();
            for (int i = 0; i < data.size(); i++) {
                Timestamp d = new Timestamp(data.get(i));
                dataText.add(formatData.format(d));
                czasText.add(formatCzas.format(d));
            }
        }

        /**
         * Wczytanie wyników badań z obiektu Bundle
         */
        public void wczytaj(Bundle bundle) {
            // The id list serves as the marker that results were stored; without it the current
            // lists are kept untouched. When present, every list is replaced by the bundle's list
            // object rather than appended to, and the Serializable lists are cast back to
            // ArrayList<Long> unchecked.
            if (bundle != null && bundle.getIntegerArrayList(WYNIKIBADAN_ID) != null) {
                id = bundle.getIntegerArrayList(WYNIKIBADAN_ID);
                idBadania = bundle.getIntegerArrayList(WYNIKIBADAN_IDBADANIA);
                data = (ArrayList<Long>) bundle.getSerializable(WYNIKIBADAN_DATA);
                dataModyfikacji = (ArrayList<Long>) bundle.getSerializable(WYNIKIBADAN_DATAMODYFIKACJI);
                daneAudiogramu = bundle.getStringArrayList(WYNIKIBADAN_DANEAUDIOGRAMU);
                wspKalib = bundle.getStringArrayList(WYNIKIBADAN_WSPKALIB);
                notatka = bundle.getStringArrayList(WYNIKIBADAN_NOTATKA);
                notatka2 = bundle.getStringArrayList(WYNIKIBADAN_NOTATKA2);
                usuniete = bundle.getIntegerArrayList(WYNIKIBADAN_USUNIETE);
                dataText = bundle.getStringArrayList(WYNIKIBADAN_DATATEXT);
                czasText = bundle.getStringArrayList(WYNIKIBADAN_CZASTEXT);
            }
        }

        /**
         * Zapisanie wyników badań w obiekcie Bundle
         */
        public void zapisz(Bundle bundle) {
            // Writes every parallel list under its key; the Long lists go through putSerializable
            // because Bundle has no typed put for lists of Long. A null bundle is ignored.
            if (bundle != null) {
                bundle.putIntegerArrayList(WYNIKIBADAN_ID, id);
                bundle.putIntegerArrayList(WYNIKIBADAN_IDBADANIA, idBadania);
                bundle.putSerializable(WYNIKIBADAN_DATA, data);
                bundle.putSerializable(WYNIKIBADAN_DATAMODYFIKACJI, dataModyfikacji);
                bundle.putSerializable(WYNIKIBADAN_DANEAUDIOGRAMU, daneAudiogramu);
                bundle.putStringArrayList(WYNIKIBADAN_WSPKALIB, wspKalib);
                bundle.putStringArrayList(WYNIKIBADAN_NOTATKA, notatka);
                bundle.putStringArrayList(WYNIKIBADAN_NOTATKA2, notatka2);
                bundle.putIntegerArrayList(WYNIKIBADAN_USUNIETE, usuniete);
                bundle.putStringArrayList(WYNIKIBADAN_DATATEXT, dataText);
                bundle.putStringArrayList(WYNIKIBADAN_CZASTEXT, czasText);
            }
        }
    }

    /**
     * Wszystkie wyniki badań
     */
    protected WynikiBadan wynikiBadan;
    /**
     * Przefiltrowany wykaz badań
     */
    protected WynikiBadan wynikiPrzefiltrowane;
    /**
     * Wzorzec filtracji badań (małymi literami)
     */
    protected String filtr;

    /**
     * Id obecnie wybranego badania
     */
    protected int wybraneBadanieId;
    /**
     * Id badania na danej pozycji listy
     */
    protected int getIdBadaniaNaPozycji(int pozycja) {
        // Returns -1 whenever there is no filtered list or the position falls outside it, so
        // callers treat -1 as no test; for example, position 5 with three filtered entries gives
        // -1.
        if ((wynikiPrzefiltrowane == null) || (wynikiPrzefiltrowane.id == null)
                || (pozycja < 0) || (pozycja >= wynikiPrzefiltrowane.id.size()))
            return -1;
        else
            return wynikiPrzefiltrowane.id.get(pozycja);
    }

    /**
     * Pozycja wybranego badania na liście
     */
    protected int getPozycjaBadaniaWybranegoNaListeBadan() {
        // Gives -1 both when nothing is selected and when the selected id is not in the filtered
        // list, since indexOf returns -1. When an id is selected, wynikiPrzefiltrowane must
        // already exist, which onCreateView ensures by filtering before any display.
        if (wybraneBadanieId >= 0)
            return wynikiPrzefiltrowane.id.indexOf(wybraneBadanieId);
        else
            return -1;
    }


    /**
     * Bieżący numer pozycji "przystanku", do którego przewijane jest okno wyników badania
     */
    protected int numerPrzystankaPrzewijania;
    /**
     * Czy po powrocie pokazać zapytanie o ocenę aplikacji
     */
    protected boolean pokazOcene;

    /**
     * Śledzenie prędkości gestu przewijania
     */
    protected VelocityTracker predkoscSledzenia = null;
    /**
     * Główny widok fragmentu
     */
    protected View widokGlowny;

    /**
     * Standardowy konstruktor
     */
    public VisualizzaRisultatiFragment() {
        // Sets the starting state: scroll stop 1, no selected test (-1), no rating prompt, an
        // empty multi-selection and a single action-mode callback that is reused each time
        // selection mode starts.
        super();
        if (android.os.Build.VERSION.SDK_INT < 16) {
            this.numerPrzystankaPrzewijania = 1;
            this.wybraneBadanieId = -1;
            this.pokazOcene = false;
            this.zaznaczoneBadania = new ArrayList<Integer>();
            this.callbackTrybuAkcji = new ProceduryTrybuAkcji();
        }
        else {
            this.numerPrzystankaPrzewijania = 1;
            this.wybraneBadanieId = -1;
            this.pokazOcene = false;
            this.zaznaczoneBadania = new ArrayList<Integer>();
            this.callbackTrybuAkcji = new ProceduryTrybuAkcji();
        }
    }

    /**
     * Ustalenie argumentów dla nowej instancji fragmentu
     * @param poWykonaniuBadania              true jeżeli wywołane po wykonaniu bieżącego badania
     */
    public VisualizzaRisultatiFragment ustalArgumenty(WynikiBadan wynikiBadan,
                                                      Boolean poWykonaniuBadania) {
        // Reuses any existing arguments bundle and forces the selected id to -1, so
        // aktualizujWybor later picks the first filtered test. setArguments may only be called
        // before the fragment's state is saved, so this must run before the fragment is added.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putInt(IDWYBRANEGOBADANIA, -1);
        args.putBoolean(POWYKONANIUBADANIA, poWykonaniuBadania);
        wynikiBadan.zapisz(args);
        setArguments(args);
        return this;
    }
    /**
     * Only records which test to select; any results already stored in the arguments bundle are
     * left in place.
     */
    public VisualizzaRisultatiFragment ustalArgumenty(int idWybranegoBadania) {
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putInt(IDWYBRANEGOBADANIA, idWybranegoBadania);
        setArguments(args);
        return this;
    }

    /**
     * Replaces the full result set. While the fragment is visible, the filter, the selection and
     * the list are rebuilt at once in that order, since the selection check needs the filtered set
     * and the list fill needs the selection; otherwise onCreateView does the same work when the
     * view is next built.
     */
    public VisualizzaRisultatiFragment ustalWynikiBadan(WynikiBadan wynikiBadan) {
        this.wynikiBadan = wynikiBadan;
        if (isVisible()) {
            przefiltrujBadania();
            aktualizujWybor();
            wypelnijListeBadan();
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede the options menu inflation. The activity's search box, when present, is
        // cleared without submitting, so a stale query is not shown over this screen.
        setHasOptionsMenu(true);
        if ((BadanieSluchu.badanieSluchu != null) && (BadanieSluchu.badanieSluchu.searchView != null)) {
            BadanieSluchu.badanieSluchu.searchView.setQuery(null, false);
        }
        // Saved state takes priority over the arguments, so after a rotation the current
        // selection, filter and scroll stop win over the values the fragment was first created
        // with.
        Bundle state = savedInstanceState;
        if (state == null)
            state = getArguments();

        // wynikiBadan may already have been set through ustalWynikiBadan before onCreate; in that
        // case its lists are overwritten from the bundle only when the bundle holds results.
        if (this.wynikiBadan == null) {
            this.wynikiBadan = new WynikiBadan();
        }
        if (state != null) {
            this.wynikiBadan.wczytaj(state);
            this.filtr = state.getString(WZORZEC_FILTRACJI);
            this.wybraneBadanieId = state.getInt(IDWYBRANEGOBADANIA, -1);
            this.numerPrzystankaPrzewijania = state.getInt(NUMERPRZYSTANKAPRZEWIJANIA, this.numerPrzystankaPrzewijania);
            // The rating flag is read under the same key that ustalArgumenty writes and
            // onSaveInstanceState saves, so the prompt survives a configuration change.
            this.pokazOcene = state.getBoolean(POWYKONANIUBADANIA, false);
        }
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"ClickableViewAccessibility", "Recycle"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built in a fixed order: widgets and listeners first, then the panel height,
        // then filtering, selection and list filling. Filling the list clicks the selected row,
        // which needs the panel and labels already found.
        widokGlowny = inflater.inflate(R.layout.przegladanie_wynikow, container, false);
        // The results screen is kept in landscape; from API 9 the sensor variant lets the device
        // turn between both landscape directions.
        if (android.os.Build.VERSION.SDK_INT < 9) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        listaBadan = (ListView) widokGlowny.findViewById(R.id.listaBadan);
        // Measures a sample row to size the list, so it must run after listaBadan is found,
        // because it writes into that view's layout params.
        ustalSzerokoscListyBadan();
        listaBadan.setOnItemClickListener(this);
        listaBadan.setOnItemLongClickListener(this);
        etykietaNotatki2 = (TextView) widokGlowny.findViewById(R.id.etykietaOpisNotatki2);
        etykietaNotatki2.setOnLongClickListener(this);
        panelAudiogramu = (PanelAudiogramuTonalnego) widokGlowny.findViewById(R.id.panelAudiogramuTonalnego);
        panelAudiogramu.setOnLongClickListener(this);
        panelAudiogramu.ustalPrzyZmienieRozmiaruAudiogramu(this);
        panelAudiogramu.audiogram.ustalPiktogramy(wczytajPiktogramy());
        panelAudiogramu.audiogram.dodajPodsluchAudiogramu(new AudiogramListener());
        klasyfikacjaWHO = (KlasyfikacjaWHO) widokGlowny.findViewById(R.id.klasyfikacjaWHO);
        klasyfikacjaWHO.ustalKolorTlaPolTekstowych(0xFFCCCCCC);
        klasyfikacjaWHO.ustalMarginesPolTekstowych(10);
        klasyfikacjaWHO.setOnLongClickListener(this);
        etykietaNotatki = (TextView) widokGlowny.findViewById(R.id.etykietaNotatka);
        etykietaNotatki.setOnLongClickListener(this);

        // The tracker is obtained here and recycled in onDestroyView; onTouch relies on it being
        // non-null between those two points.
        predkoscSledzenia = VelocityTracker.obtain();
        przewijanie = (PrzewijanieAudiogramu) widokGlowny.findViewById(R.id.przewijanieAudiogramu);
        przewijanie.setOnTouchListener(this);
        ukladGlowny = (LinearLayout) widokGlowny.findViewById(R.id.ukladGlowny);
        // The global layout listener is registered on the main layout and removed from the same
        // view in onDestroyView, so it never outlives the view.
        ukladGlowny.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ukladPrzewijany = (LinearLayout) widokGlowny.findViewById(R.id.ukladPrzewijany);
        ustalRozmiarPaneluAudiogramuTonalnego();
        przefiltrujBadania();
        aktualizujWybor();
        wypelnijListeBadan();
        return widokGlowny;
    }

    /**
     * Utworzenie menu akcji fragmentu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_akcji_przegladanie_wynikow, menu);
    }

    /**
     * Odświeżenie wyświetlanego wyniku badania
     */
    @Override
    public void onResume() {
        // The shown result is refreshed on every resume, so preference changes made on other
        // screens (interpretation, second note, WHO grade) take effect on return.
        wyswietlWynikBadania();
        super.onResume();
    }


    /**
     * API 16 renamed the listener-removal method, so older devices use the deprecated name. A null
     * view, from a view that was never created, is ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l) {
        if (v == null) return;
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(l);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
        }
    }

    /**
     * Dopasowanie rozmiaru panelu i pozycji przewinięcia po zmianie układu
     */
    @Override
    public void onGlobalLayout() {
        // Runs only while resumed. It recomputes the panel height and jumps without animation to
        // the current scroll stop; ustalRozmiarPaneluAudiogramuTonalnego changes layout params
        // only when the height differs, which keeps the layout callbacks from looping.
        if (isResumed()) {
            ustalRozmiarPaneluAudiogramuTonalnego();
            int[] kotwice = obliczPunktyPrzewijania();
            przewijanie.scrollTo(0, kotwice[numerPrzystankaPrzewijania]);
        }
    }

    /**
     * Usunięcie obserwatora układu po zniszczeniu widoku
     */
    @Override
    public void onDestroyView() {
        // Detaches the layout listener and releases the velocity tracker before the views go away;
        // the tracker is nulled so it is never recycled twice.
        removeOnGlobalLayoutListener(ukladGlowny, this);
        if (predkoscSledzenia != null) {
            predkoscSledzenia.recycle();
            predkoscSledzenia = null;
        }
        super.onDestroyView();
    }

    /**
     * Zachowanie stanu fragmentu
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the same keys as the arguments bundle, so onCreate can read saved state and
        // arguments through a single code path.
        savedInstanceState.putInt(IDWYBRANEGOBADANIA, wybraneBadanieId);
        savedInstanceState.putInt(NUMERPRZYSTANKAPRZEWIJANIA, numerPrzystankaPrzewijania);
        savedInstanceState.putBoolean(POWYKONANIUBADANIA, pokazOcene);
        wynikiBadan.zapisz(savedInstanceState);
        savedInstanceState.putString(WZORZEC_FILTRACJI, filtr);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Ustalenie szerokości listy badań na podstawie wymiarów przykładowego elementu
     */
    private void ustalSzerokoscListyBadan() {
        // Builds a one-row adapter whose date and time come from timestamp 0 in the current
        // locale, then measures that row without constraints (a spec of 0 means unspecified). The
        // list width becomes 1.4 times the row width plus the margin on both sides; for example, a
        // row measured at 200 px with a 8 px margin gives 280 + 16 = 296 px.
        ArrayList<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        Map<String, String> item = new HashMap<String, String>(1);
        Timestamp t = new Timestamp(0);
        item.put(DATA, SimpleDateFormat.getDateInstance().format(t));
        item.put(CZAS, SimpleDateFormat.getTimeInstance().format(t));
        list.add(item);
        ListaBadanAdapter adapter = new ListaBadanAdapter(getActivity(),
                list,
                R.layout.element_badanie,
                new String[]{DATA, CZAS},
                new int[]{android.R.id.text1, android.R.id.text2});
        // A FrameLayout parent is supplied so the row inflates with layout params from a real
        // parent type before it is measured.
        FrameLayout fl = new FrameLayout(getActivity());
        View v = adapter.getView(0, null, fl);
        v.measure(0, 0);
        listaBadan.getLayoutParams().width = (int) (v.getMeasuredWidth() * 1.4) + (int) getResources().getDimension(R.dimen.kontrolkaMargines) * 2;
    }
    /**
     * Ustalenie wysokości panelu audiogramu zgodnie z wysokością ekranu
     */
    public void ustalRozmiarPaneluAudiogramuTonalnego() {
        // Returns early when called before the view exists. Height = screen height − status bar −
        // action bar (only when it is showing) − main layout top and bottom padding; for example,
        // 1080 − 63 − 147 − 20 = 850 px.
        if (getActivity() == null || widokGlowny == null || panelAudiogramu == null) return;
        int wysokoscEkranu = Grafica.podajWysokoscEkranu(getActivity());
        int wysokoscPaskaZObrazkamiIZegarem = Grafica.getStatusBarHeight(getActivity());
        int wysokoscFragmentuTytulowego = (BadanieSluchu.badanieSluchu != null) && (BadanieSluchu.badanieSluchu.getSupportActionBar().isShowing()) ? Grafica.getActionBarSize(getActivity()) : 0;
        LinearLayout ukladGlowny = ((LinearLayout) widokGlowny.findViewById(R.id.ukladGlowny));
        int wysokoscAktualizowana = wysokoscEkranu - wysokoscPaskaZObrazkamiIZegarem - wysokoscFragmentuTytulowego - (ukladGlowny.getPaddingTop() + ukladGlowny.getPaddingBottom());
        // The layout params are replaced only when the height actually changes, which avoids
        // triggering another global layout pass. The relayout request is posted, so it runs after
        // the current pass instead of inside it.
        if (panelAudiogramu.getLayoutParams().height != wysokoscAktualizowana) {
            panelAudiogramu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, wysokoscAktualizowana));
            ukladPrzewijany.post(new PanelLayoutRequester());
        }
    }
    /**
     * Posted to the scrolled container so it is measured again with the new panel height.
     */
    class PanelLayoutRequester implements Runnable {
        @Override
        public void run() {
            ukladPrzewijany.requestLayout();
        }
    }

    /**
     * Dopasowanie marginesów do układu współrzędnych audiogramu
     */
    @Override
    public void przyZmianieRozmiaruAudiogramu(int zdarzenie, int poziom, int numerPrzystanku, int ileCisnienIloscKontrolek) {
        // Aligns the WHO grade and note labels with the audiogram's axes. The WHO padding
        // subtracts the right padding of its inner view so that the total inset equals the axis
        // margin; for example, a margin of 40 with inner padding 10 gives 30. The second note
        // takes the left axis margin on its left side.
        int margines  = (int) panelAudiogramu.podajPrawyMarginesUkladuWsp();
        int marginesKlasyfikacjiWHO = margines - klasyfikacjaWHO.podajWidok().getPaddingRight();
        int marginesLewy = (int) panelAudiogramu.podajLewyMarginesUkladuWsp();
        klasyfikacjaWHO.setPadding(marginesKlasyfikacjiWHO, marginesKlasyfikacjiWHO, marginesKlasyfikacjiWHO, marginesKlasyfikacjiWHO);
        etykietaNotatki.setPadding(margines, margines, margines, margines);
        etykietaNotatki2.setPadding(marginesLewy, margines, margines, margines);
    }

    /**
     * Zapewnienie, że wybrane badanie znajduje się na przefiltrowanej liście
     */
    protected void aktualizujWybor() {
        // Keeps the selected id if it is still in the filtered set, otherwise falls back to the
        // first filtered test, or -1 when the set is empty; for example, selection 7 with filtered
        // ids [3, 5] becomes 3.
        if ((wynikiPrzefiltrowane == null) || (wynikiPrzefiltrowane.id == null))
            wybraneBadanieId = -1;
        else
            if (wynikiPrzefiltrowane.id.size() == 0)
                wybraneBadanieId = -1;
            else
                if(wynikiPrzefiltrowane.id.indexOf(wybraneBadanieId) == -1)
                    wybraneBadanieId = wynikiPrzefiltrowane.id.get(0);
    }

    /**
     * Zaznaczenie wybranego badania i przewinięcie listy do niego
     */
    protected void przewinDoWybranego() {
        // performItemClick routes through onItemClick, which sets the selected id and draws its
        // result; the row view is created on its own only to satisfy that call. The list scrolls
        // only when the row is off-screen, so a visible selection does not make it jump. With no
        // position, the pane is redrawn empty.
        int pozycja = getPozycjaBadaniaWybranegoNaListeBadan();
        if (pozycja >= 0) {
            SimpleAdapter adapter = (SimpleAdapter) listaBadan.getAdapter();
            View widok = adapter.getView(pozycja, null, null);
            listaBadan.performItemClick(widok, pozycja, adapter.getItemId(pozycja));
            adapter.notifyDataSetChanged();
            if (pozycja < listaBadan.getFirstVisiblePosition() || listaBadan.getLastVisiblePosition() < pozycja)
                listaBadan.setSelection(pozycja);
        }
        else {
            wybraneBadanieId = -1;
            wyswietlWynikBadania();
        }
    }

    /**
     * CONTEXT MODE
     */
    /**
     * Tryb zaznaczania wielu pozycji listy badań
     */
    protected ActionMode trybAkcji;
    /**
     * Lista id zaznaczonych badań
     */
    protected ArrayList<Integer> zaznaczoneBadania;
    /**
     * Obsługa trybu zaznaczania
     */
    protected ProceduryTrybuAkcji callbackTrybuAkcji;
    /**
     * Obsługa trybu zaznaczania
     */
    protected class ProceduryTrybuAkcji implements ActionMode.Callback {
        /**
         * Pozycje menu kontekstowego
         */
        MenuItem pozycjaSzczegoly;
        /**
         * These references are cached in onCreateActionMode so that onPrepareActionMode can toggle
         * them on each invalidate without looking them up again.
         */
        MenuItem pozycjaUsun;
        MenuItem pozycjaUdostepnij;
        MenuItem pozycjaDrukuj;
        MenuItem pozycjaKalibracja;
        MenuItem pozycjaNotatka;
        MenuItem pozycjaAudiogramKlasyczny;
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the context menu and keeps its items; returning true lets the mode start.
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_kontekstowe_przegladanie_wynikow, menu);
            pozycjaSzczegoly = menu.findItem(R.id.menuSzczegoly);
            pozycjaUsun = menu.findItem(R.id.menuUsun);
            pozycjaUdostepnij = menu.findItem(R.id.menuUdostepnij);
            pozycjaDrukuj = menu.findItem(R.id.menuDrukuj);
            pozycjaKalibracja = menu.findItem(R.id.menuKalibracja);
            pozycjaNotatka = menu.findItem(R.id.menuNotatka);
            pozycjaAudiogramKlasyczny = menu.findItem(R.id.menuAudiogramKlasyczny);
            return true;
        }

        /**
         * Czy badanie zawiera wszystkie domyślne częstotliwości badania
         */
        private boolean czySaCzestKalib(AudiogramTonalny.Dati przetwarzaneBadanie) {
            // For each default frequency, a linear search scans the test's frequencies, and the
            // outer loop stops at the first one that is absent. An empty default list leaves ok
            // true. For example, defaults {1000, 2000} against test {500, 1000, 2000} give true,
            // while test {1000} gives false.
            boolean ok = przetwarzaneBadanie != null && przetwarzaneBadanie.czestotliwosci != null;
            if (ok) {
                int i = 0;
                int poz = 0;
                while (ok && i < CzestBadania.czestDomyslne.length) {
                    ok = false;
                    poz = 0;
                    while (!ok && poz < przetwarzaneBadanie.czestotliwosci.length) {
                        if (CzestBadania.czestDomyslne[i] == przetwarzaneBadanie.czestotliwosci[poz])
                            ok = true;
                        poz++;
                    }
                    i++;
                }
            }
            return ok;
        }
        /**
         * Czy pierwsza częstotliwość badania mieści się w zakresie audiogramu klasycznego
         */
        private boolean czyJestCzestAudiogramuKlasycznego(AudiogramTonalny.Dati przetwarzaneBadanie) {
            // Only the first stored frequency is compared with the classic audiogram limit; a
            // missing or empty frequency array gives false.
            return przetwarzaneBadanie != null && przetwarzaneBadanie.czestotliwosci != null
                    && przetwarzaneBadanie.czestotliwosci.length > 0
                    && przetwarzaneBadanie.czestotliwosci[0] <= AudiogramTonalny.FREQDIVISIONEAUDIOGRAMMA;
        }
        /**
         * Ustalenie widoczności i dostępności pozycji menu kontekstowego
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Recomputes the title, visibility and enabled state each time the mode is
            // invalidated, for example after a checkbox toggle or a list refresh.
            int pozycjaId;
            String daneKalib;
            int rodzajWsp;
            String daneAudiogramu;
            AudiogramTonalny.Dati przetwarzaneBadanie;

            // usunięcie z zaznaczonych badań tych, których nie ma już na liście
            for(int i = zaznaczoneBadania.size() - 1; i >= 0; i--)
                if (wynikiPrzefiltrowane.id.indexOf(zaznaczoneBadania.get(i)) < 0)
                    zaznaczoneBadania.remove(i);

            // If the pruning leaves nothing selected, the mode ends here; this is how an id of -1
            // from a long click outside the list is discarded.
            if (zaznaczoneBadania.size() == 0) {
                mode.finish();
                return false;
            }
            // The count replaces the placeholder in the title text; for example, two selected
            // tests put "2" in place of it.
            mode.setTitle(getString(R.string.menuLiczbaWybranychBadan).replace("%%liczba", Integer.valueOf(zaznaczoneBadania.size()).toString()));
            // Details, note, print and share need exactly one test, and delete works on any number
            // of tests.
            boolean enableCustom = zaznaczoneBadania.size() == 1;
            boolean pokazKalib = false;
            boolean pokazAudiogramKlasyczny = false;
            boolean aktywnyKalib = false;
            boolean aktywnyAudiogramKlasyczny = false;

            // A calibration kind of -1 hides the calibration item. Kinds 5 and 6 hide the classic
            // audiogram item. Calibration is enabled only when every default frequency was tested,
            // and the classic audiogram only when the first frequency is within its range.
            if (enableCustom) {
                pozycjaId = wynikiPrzefiltrowane.id.indexOf(zaznaczoneBadania.get(0));
                daneKalib = wynikiPrzefiltrowane.wspKalib.get(pozycjaId);
                rodzajWsp = (new WspKalibMobile(daneKalib)).rodzajWsp;
                pokazKalib = rodzajWsp != -1;
                if (pokazKalib) {
                    daneAudiogramu = wynikiPrzefiltrowane.daneAudiogramu.get(pozycjaId);
                    przetwarzaneBadanie = AudiogramTonalny.Dati.Parsuj(daneAudiogramu);
                    pokazAudiogramKlasyczny = rodzajWsp != 5
                            && rodzajWsp != 6;
                    aktywnyKalib = czySaCzestKalib(przetwarzaneBadanie);
                    aktywnyAudiogramKlasyczny = czyJestCzestAudiogramuKlasycznego(przetwarzaneBadanie);
                }
            }

            // Delete stays visible in every case because it handles multi-selection.
            pozycjaSzczegoly.setVisible(enableCustom);
            pozycjaNotatka.setVisible(enableCustom);
            pozycjaUsun.setVisible(true);
            pozycjaDrukuj.setVisible(enableCustom);
            pozycjaUdostepnij.setVisible(enableCustom);

            pozycjaKalibracja.setVisible(pokazKalib);
            pozycjaAudiogramKlasyczny.setVisible(pokazAudiogramKlasyczny);

            pozycjaKalibracja.setEnabled(aktywnyKalib);
            pozycjaAudiogramKlasyczny.setEnabled(aktywnyAudiogramKlasyczny);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The first selected id is the target of the single-test actions. Any Throwable from
            // the action is shown as a toast and the mode stays open, because the catch returns
            // before finish.
            Integer id = 0;
            if (zaznaczoneBadania.size() > 0)
                id = zaznaczoneBadania.get(0);
            else
                return false;

            Integer idItem = item.getItemId();
            // Details, note and delete close the mode themselves (delete only once confirmed).
            // The calibration parent item returns false, so its submenu opens.
            try {
                switch (idItem) {
                    case R.id.menuSzczegoly: pokazWynikiWgWieku(id); return true;
                    case R.id.menuNotatka: dodajAdnotacje(id); return true;
                    case R.id.menuUsun: usunBadanie(new ArrayList<Integer>(zaznaczoneBadania)); return true;
                    case R.id.menuUdostepnij: udostepnijBadanie(id); break;
                    case R.id.menuDrukuj: drukujBadanie(id); break;
                    case R.id.menuWeryfikacjaKalibracji: weryfikujKalibracje(id); break;
                    case R.id.menuKorektaKalibracji: korygujKalibracje(id); break;
                    default: return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                return true;
            }
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // trybAkcji is cleared first so that getItemViewType switches back to the
            // non-selection type; the posted refresh then redraws the rows without checkboxes.
            trybAkcji = null;
            new Handler().post(new ActionModeDestroyRunnable());
        }

        class ActionModeDestroyRunnable implements Runnable {
            @Override
            public void run() {
                // Rebuilds the row views so that the checkboxes disappear now that the mode has
                // ended.
                ListaBadanAdapter adapter = ((ListaBadanAdapter) listaBadan.getAdapter());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Outside selection mode, a new selection starts empty. A new id is added, becomes the shown
     * test and invalidates the open mode. The method returns true only for a newly added id, so a
     * long click on an already selected test is not consumed. For example, with [3] selected, a
     * long click on 5 gives [3, 5] and returns true.
     */
    public boolean zaznaczPozycjeNaLiscie(int id) {
        if (trybAkcji == null)
            zaznaczoneBadania.clear();
        boolean istniejeNaLiscie = zaznaczoneBadania.indexOf(id) >= 0;
        if (!istniejeNaLiscie) {
            zaznaczoneBadania.add(id);
            wybraneBadanieId = id;
            przewinDoWybranego();
            if (trybAkcji != null)
                trybAkcji.invalidate();
        }
        // The mode starts once the test is selected: preparing it with no selection closes it.
        if (trybAkcji == null) {
            // The host must be an AppCompatActivity, because the support action mode is started
            // through it.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            trybAkcji = activity.startSupportActionMode(callbackTrybuAkcji);
        }
        return !istniejeNaLiscie;
    }

    /**
     * Only a refresh notice is acted on, by repainting the panel; the other audiogram events are
     * ignored on this read-only screen.
     */
    class AudiogramListener implements PodsluchAudiogramu {
        @Override
        public void zmienionoPoziomWyrownaniaGlosnosci(Object audiogram, int id) {
        }
        @Override
        public void zmienionoKrzywaProgowa(Object audiogram, int id, int tablicaKrzywej) { }
        @Override
        public void zmienionoKrzywaZrozMowy(Object audiogram, int id, int tablicaKrzywej) { }
        @Override
        public void zmienionoWidmo(Object audiogram) { }
        @Override
        public void aggiornato(Object audiogram) {
            panelAudiogramu.invalidate();
        }
        @Override
        public void zakonczonoBadanie(Object audiogram) {
        }
    }
    /**
     * Zestaw piktogramów audiogramu
     */
    private Bitmap[] wczytajPiktogramy() {
        return null;
    }

    /**
     * Wybór interpretacji audiogramu
     */
    public static class WyborInterpretacjiAudiogramu extends DialogFragment {
        /**
         * The choice is stored as a string holding the option's index, with "1" as the default.
         * wyswietlWynikBadania treats 1, 2 and 3 as hearing-loss degree, age norms and speech
         * banana, so any other index, such as 0, draws none of them.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tytulInterpretacjaAudiogramu);
            builder.setSingleChoiceItems(R.array.opcjeInterpretacjaAudiogramu,
                    Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.wlasciwosciInterpretacjaAudiogramu), "1")),
                    new InterpretacjaClickListener());
            AlertDialog d = builder.create();
            // The dialog is closed only by picking an option, because touches outside it are
            // ignored.
            d.setInverseBackgroundForced(true);
            d.setCanceledOnTouchOutside(false);
            return d;
        }
        class InterpretacjaClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apply() updates the in-memory preferences at once, so the redraw on the next
                // line already reads the new choice. The target fragment must have been set by the
                // caller.
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putString(getString(R.string.wlasciwosciInterpretacjaAudiogramu), Integer.valueOf(which).toString())
                        .apply();
                ((VisualizzaRisultatiFragment) getTargetFragment()).wyswietlWynikBadania();
                dismiss();
            }
        }
    }

    /**
     * Klucze kolumn listy badań
     */
    public static final String CZAS = "czas";
    /**
     * Row map keys; the adapter maps DATA to text1 and CZAS to text2 in the row layout.
     */
    public static final String DATA = "data";

    /**
     * Rozszerzony adapter badań
     */
    public class ListaBadanAdapter extends SimpleAdapter {
        /**
         * The adapter reads the enclosing fragment's selection and mode state, so it is only valid
         * while that fragment exists.
         */
        public ListaBadanAdapter(Context context,
                                 List<? extends Map<String, ?>> data,
                                 int resource,
                                 String[] from,
                                 int[] to) {
            super(context, data, resource, from, to);
        }
        /**
         * Two view types keep the list from recycling a row built in one mode into the other mode.
         */
        public int WTRAKCIEWYBIERANIA = 0;
        public int WTRAKCIEZAZNACZNIA = 1;
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // The type follows whether selection mode is active, not the row's own state.
            if (trybAkcji == null)
                return WTRAKCIEWYBIERANIA;
            else
                return WTRAKCIEZAZNACZNIA;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row binds a fresh click listener that captures its position. A toggle adds or
            // removes the test id and invalidates the mode so that the title and menu are updated.
            // The checkbox is only visible while the mode is active, which is when trybAkcji is
            // set.
            View v = super.getView(position, convertView, parent);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position maps to an id through the filtered list, so the adapter must
                    // have been built from that same list.
                    int idItem = wynikiPrzefiltrowane.id.get(position);
                    boolean zaznaczony = zaznaczoneBadania.indexOf(idItem) >= 0;
                    if (zaznaczony)
                        zaznaczoneBadania.remove(Integer.valueOf(idItem));
                    else
                        zaznaczoneBadania.add(idItem);
                    ((CheckBox) view).setChecked(!zaznaczony);
                    trybAkcji.invalidate();
                }
            });
            if (getItemViewType(position) == WTRAKCIEZAZNACZNIA) {
                checkBox.setVisibility(View.VISIBLE);
                // The check mark is restored from the id list on every bind, since recycled rows
                // carry no reliable state.
                checkBox.setChecked(zaznaczoneBadania.indexOf(wynikiPrzefiltrowane.id.get(position)) >= 0);
            }
            else
                checkBox.setVisibility(View.GONE);
            return v;
        }
    }

    /**
     * Usuwanie badań w tle i odświeżenie listy
     */
    public static class UsuwanieBadania extends BadanieSluchu.ProcessoInBackground {
        /**
         * Deletes the given ids in the background and then reloads all results into a fresh set,
         * whose load result becomes the task's result. On success, an empty result set leaves the
         * screen through the back stack; otherwise the fragment added under its class-name tag
         * gets the new data.
         */
        protected ArrayList<Integer> idDoUsuniecia = null;

        protected WynikiBadan wynikiPoUsunieciu = new WynikiBadan();
        public UsuwanieBadania(Context context, ArrayList<Integer> idBadan) {
            super(context);
            idDoUsuniecia = idBadan;
        }
        @Override
        public boolean eseguiInBackground() throws IOException {
            Repozytorium.usunBadanie(context, idDoUsuniecia);
            return Repozytorium.wczytajBadania(context, wynikiPoUsunieciu);
        }
        @Override
        public void finitoConSucceso() {
            if (wynikiPoUsunieciu.id.size() == 0)
                BadanieSluchu.badanieSluchu.getSupportFragmentManager().popBackStack();
            else {
                Fragment fragment = BadanieSluchu.badanieSluchu.getSupportFragmentManager().findFragmentByTag(VisualizzaRisultatiFragment.class.getName());
                if (fragment != null && fragment instanceof VisualizzaRisultatiFragment)
                    ((VisualizzaRisultatiFragment) fragment).ustalWynikiBadan(wynikiPoUsunieciu);
            }
        }
    }

    /**
     * Okno dialogowe tworzenia notatek do badania
     */
    public static class TworzenieNotatki extends DialogFragment {
        /**
         * Dialog argument and state keys; the same keys serve the arguments and
         * onSaveInstanceState.
         */
        public static final String IDBADANIA = "idBadania";
        public static final String NOTATKA = "notatka";
        public static final String NOTATKA2 = "notatka2";
        protected int idBadaniaNotatki;
        protected String tekstNotatki;
        protected String tekstNotatki2;
        protected EditText poleNotatki;
        protected EditText poleNotatki2;
        /**
         * Stores the test id and both current notes, so the fields open prefilled.
         */
        public TworzenieNotatki ustalArgumenty(int idBadania, String tekstNotatki, String tekstNotatki2) {
            Bundle args = getArguments();
            if (args == null) args = new Bundle();
            args.putInt(IDBADANIA, idBadania);
            args.putString(NOTATKA, tekstNotatki);
            args.putString(NOTATKA2, tekstNotatki2);
            setArguments(args);
            return this;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Saved state holds the text being edited and wins over the original notes from the
            // arguments; a missing id reads as 0.
            Bundle state = savedInstanceState;
            if (state == null)
                state = getArguments();
            if (state != null) {
                idBadaniaNotatki = state.getInt(IDBADANIA, 0);
                tekstNotatki = state.getString(NOTATKA);
                tekstNotatki2 = state.getString(NOTATKA2);
            }

            // The single-line second note sits above the main note, as on the results pane, and is
            // shown only when its preference is on.
            poleNotatki2 = new EditText(getActivity());
            poleNotatki2.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            poleNotatki2.setLines(1);
            poleNotatki2.setMinLines(1);
            poleNotatki2.setText(tekstNotatki2);
            poleNotatki2.setHint(R.string.podpowiedzTworzenieNotatki2);
            poleNotatki2.setVisibility(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.wlasciwosciNotatka2), false) ? View.VISIBLE : View.GONE);

            // The main note field keeps three lines.
            poleNotatki = new EditText(getActivity());
            poleNotatki.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            poleNotatki.setLines(3);
            poleNotatki.setMinLines(3);
            poleNotatki.setText(tekstNotatki);
            poleNotatki.setHint(R.string.podpowiedzTworzenieNotatki);
            LinearLayout ukladPol = new LinearLayout(getActivity());
            ukladPol.setOrientation(LinearLayout.VERTICAL);
            ukladPol.addView(poleNotatki2);
            ukladPol.addView(poleNotatki);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(ukladPol);
            alertDialogBuilder.setPositiveButton(getString(R.string.przyciskOk), new NotatkaOkListener());
            // The cancel button has no listener, so it only closes the dialog.
            alertDialogBuilder.setNeutralButton(getString(R.string.przyciskAnuluj), null);
            AlertDialog d = alertDialogBuilder.create();
            d.setInverseBackgroundForced(true);
            d.setCanceledOnTouchOutside(false);
            return d;
        }
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // Saves the text currently typed, so a rotation restores edits that were not
            // confirmed.
            savedInstanceState.putInt(IDBADANIA, idBadaniaNotatki);
            savedInstanceState.putString(NOTATKA, poleNotatki.getText().toString());
            savedInstanceState.putString(NOTATKA2, poleNotatki2.getText().toString());
            super.onSaveInstanceState(savedInstanceState);
        }
        class NotatkaOkListener implements  DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty fields become null, so that an absent note is stored and compared as null
                // in ZapisNotatki and the note label is hidden.
                String nn1 = poleNotatki.getText().toString();
                String nn2 = poleNotatki2.getText().toString();
                nn1 = "".equals(nn1) ? null : nn1;
                nn2 = "".equals(nn2) ? null : nn2;
                // The save cannot be cancelled. The target fragment then reselects the edited test
                // and closes any open selection mode; the lists update when the save finishes.
                new ZapisNotatki((BadanieSluchu) getActivity(), idBadaniaNotatki, nn1, nn2).ustalMoznaAnulowac(false).uruchom();
                VisualizzaRisultatiFragment wyniki = (VisualizzaRisultatiFragment) getTargetFragment();
                wyniki.wybraneBadanieId = idBadaniaNotatki;
                wyniki.przewinDoWybranego();
                if (wyniki.trybAkcji != null)
                    wyniki.trybAkcji.finish();
            }
        }
    }

    /**
     * Zapis notatek badania w bazie w tle
     */
    public static class ZapisNotatki extends BadanieSluchu.ProcessoInBackground {
        /**
         * Background save of both notes of one test; on success it patches the fragment's
         * in-memory lists instead of reloading them.
         */
        protected Integer idBadania = null;
        protected String notatka = null;
        protected String notatka2 = null;

        public ZapisNotatki(Context context, Integer idBadania, String n1, String n2) {
            super(context);
            this.idBadania = idBadania;
            this.notatka = n1;
            this.notatka2 = n2;
        }
        @Override
        public boolean eseguiInBackground() throws IOException {
            Repozytorium.zapiszNotatke(context, idBadania, notatka, notatka2);
            return true;
        }
        /**
         * Porównanie łańcuchów znaków z uwzględnieniem null
         */
        private boolean porownajLancuchZnakow(String a, String b) {
            // Two nulls count as equal, while null against text does not, so clearing a note
            // counts as a change.
            return (a == null && b == null) || (a != null && a.equals(b));
        }
        @Override
        public void finitoConSucceso() {
            // Looks up the fragment by its class-name tag and updates the full list at the test's
            // index. If the test still matches the filter, its filtered entry is patched when
            // present; otherwise the filtered list, the selection and the rows are rebuilt,
            // because the edit dropped the test from the filter.
            Fragment fragment = BadanieSluchu.badanieSluchu.getSupportFragmentManager().findFragmentByTag(VisualizzaRisultatiFragment.class.getName());
            if (fragment != null && fragment instanceof VisualizzaRisultatiFragment) {
                VisualizzaRisultatiFragment dane = (VisualizzaRisultatiFragment) fragment;
                int n = dane.wynikiBadan.id.indexOf(idBadania);
                if (n >= 0) {
                    boolean mod1 = !porownajLancuchZnakow(dane.wynikiBadan.notatka.get(n), notatka);
                    boolean mod2 = !porownajLancuchZnakow(dane.wynikiBadan.notatka2.get(n), notatka2);
                    if (mod1)
                        dane.wynikiBadan.notatka.set(n, notatka);
                    if (mod2)
                        dane.wynikiBadan.notatka2.set(n, notatka2);
                    if (mod1 || mod2){
                        if (dane.pasujeDoFiltra(dane.wynikiBadan, n)) {
                            n = dane.wynikiPrzefiltrowane.id.indexOf(idBadania);
                            if (n >= 0) {
                                dane.wynikiPrzefiltrowane.notatka.set(n, notatka);
                                dane.wynikiPrzefiltrowane.notatka2.set(n, notatka2);
                            }
                        }
                        else {
                            dane.przefiltrujBadania();
                            dane.aktualizujWybor();
                            dane.wypelnijListeBadan();
                        }
                        // When the shown test was edited, the pane moves to the stop for the
                        // changed note: stop 0 (top, where the second note is) when the second
                        // note changed, or stop 3 (past the WHO grade, toward the note) when only
                        // the main note changed.
                        if (dane.wybraneBadanieId == idBadania) {
                            if (mod2)
                                dane.numerPrzystankaPrzewijania = 0;
                            else
                                if (mod1)
                                    dane.numerPrzystankaPrzewijania = 3;
                            dane.przewinDoWybranego();
                        }
                    }
                }
            }
        }
    }
    /**
     * Otwarcie okna edycji notatek wskazanego badania
     * @param idBadania id badania
     */
    public void dodajAdnotacje(int idBadania) {
        // Does nothing for -1 or for an id outside the filtered set. The dialog gets this fragment
        // as its target so that it can reselect the test after saving.
        int n = wynikiPrzefiltrowane.id.indexOf(idBadania);
        if (idBadania >= 0 && n >= 0) {
            TworzenieNotatki dialog = new TworzenieNotatki();
            dialog.ustalArgumenty(idBadania, wynikiPrzefiltrowane.notatka.get(n), wynikiPrzefiltrowane.notatka2.get(n));
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), null);
        }
    }
    /**
     * Wyświetlenie wyników wskazanego badania według norm wiekowych
     * @param idBadania id badania
     */
    public void pokazWynikiWgWieku(int idBadania) {
        // Opens the age-norm view with the raw audiogram data of the test and closes any open
        // selection mode.
        int n = wynikiPrzefiltrowane.id.indexOf(idBadania);
        if (idBadania >= 0 && n >= 0) {
            //Dane audiogramu wybranego badania
            String daneAudiogramu = wynikiPrzefiltrowane.daneAudiogramu.get(n);
            //Wywolaj nowy fragment
            WynikiAudiometriiWgNormWiekowychFragment fragment = new WynikiAudiometriiWgNormWiekowychFragment();
            fragment.ustalArgumenty(idBadania, daneAudiogramu);
            ((BadanieSluchu) getActivity()).sostituisciFragment(fragment, false);
            if (trybAkcji != null)
                trybAkcji.finish();
        }
    }
    /**
     * Usunięcie wskazanych badań po potwierdzeniu przez użytkownika
     */
    public void usunBadanie(final ArrayList<Integer> idDoUsuniecia) {
        // For one test the message fills in its date and time; for several it fills in the count,
        // for example 3. The caller passes a copy of the selection, so closing the mode later does
        // not change the list being deleted.
        if (idDoUsuniecia.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            if (idDoUsuniecia.size() == 1) {
                int n = wynikiPrzefiltrowane.id.indexOf(idDoUsuniecia.get(0));
                alertDialogBuilder.setMessage(getString(R.string.etykietaUsuniecieBadania)
                        .replace("%%data", wynikiPrzefiltrowane.dataText.get(n))
                        .replace("%%czas", wynikiPrzefiltrowane.czasText.get(n)));
            }
            else
                alertDialogBuilder.setMessage(getString(R.string.etykietaUsuniecieBadan).replace("%%liczba", Integer.valueOf(idDoUsuniecia.size()).toString()));
            alertDialogBuilder.setPositiveButton(getString(R.string.przyciskTak), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion runs only after confirmation and cannot be cancelled; the mode is
                    // closed once the task has started.
                    new UsuwanieBadania((BadanieSluchu) getActivity(), idDoUsuniecia).ustalMoznaAnulowac(false).uruchom();
                    if (trybAkcji != null)
                        trybAkcji.finish();
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.przyciskAnuluj), null);
            alertDialogBuilder.show();
        }
    }
    /**
     * Wybór interpretacji audiogramu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item opens the interpretation dialog, whichever item was tapped, with this
        // fragment as its target.
        WyborInterpretacjiAudiogramu dialog = new WyborInterpretacjiAudiogramu();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), null);
        return true;
    }
    /**
     * Wyświetlenie wyniku badania klikniętego na liście
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Also reached through performItemClick from przewinDoWybranego; a position outside the
        // list yields -1 and an empty pane.
        wybraneBadanieId = getIdBadaniaNaPozycji(position);
        wyswietlWynikBadania();
    }
    /**
     * Zaznaczenie badania długim kliknięciem na liście
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts or extends the multi-selection with the test at the pressed row.
        int idProba = getIdBadaniaNaPozycji(position);
        return zaznaczPozycjeNaLiscie(idProba);
    }
    @Override
    public boolean onLongClick(View view) {
        // Long press on either note opens the editor for the shown test; on the audiogram or WHO
        // grade it selects the shown test; other views are not consumed.
        if (view == etykietaNotatki || view == etykietaNotatki2) {
            dodajAdnotacje(wybraneBadanieId);
            return true;
        }
        else
            if (view == panelAudiogramu || view == klasyfikacjaWHO) {
                return zaznaczPozycjeNaLiscie(wybraneBadanieId);
            }
        return false;
    }
    /**
     * Obsługa przycisku wstecz: po wykonaniu badania może wyświetlić zapytanie o ocenę
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragment has no key callback, so the host has to forward back presses here. Only after a
        // test run is Ocena asked, given the number of listed tests, whether to prompt; the flag
        // is cleared once the prompt is shown, and true consumes the back press.
        if (pokazOcene && (keyCode == KeyEvent.KEYCODE_BACK)) {
            Ocena ocena = new Ocena(getActivity());
            if (ocena.czyWyswietlicZapytanie(wynikiPrzefiltrowane.data.size())) {
                ocena.pokazOknoZapytania();
                pokazOcene = false;
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }
    /**
     * Wyświetlenie wyniku wybranego badania
     */
    public void wyswietlWynikBadania() {
        // With no selection, the defaults stay in place: empty Dati, null notes and captions, and
        // every drawing flag false, which leaves a blank grid.
        AudiogramTonalny.Dati przetwarzaneBadanie = new AudiogramTonalny.Dati();
        String daneKalib = null;
        String tekstNotatki = null;
        String tekstNotatki2 = null;
        String podpisAudiogramu = null;
        String tekstWspKalib = null;
        String daneAudiogramu = null;
        int audiogramHistoryIndex = getPozycjaBadaniaWybranegoNaListeBadan();
        if (audiogramHistoryIndex >= 0) {
            daneAudiogramu = wynikiPrzefiltrowane.daneAudiogramu.get(audiogramHistoryIndex);
            przetwarzaneBadanie = AudiogramTonalny.Dati.Parsuj(daneAudiogramu);
            tekstNotatki = wynikiPrzefiltrowane.notatka.get(getPozycjaBadaniaWybranegoNaListeBadan());
            tekstNotatki2 = wynikiPrzefiltrowane.notatka2.get(getPozycjaBadaniaWybranegoNaListeBadan());
            daneKalib = wynikiPrzefiltrowane.wspKalib.get(audiogramHistoryIndex);
            //Wyswietlenie opisu rodzaju współ kalibracji
            WspKalibMobile wspKalib = new WspKalibMobile(daneKalib);
            podpisAudiogramu = wspKalib.podajOpis(getActivity(), false);
            tekstWspKalib = wspKalib.podajOpis(getActivity(), true);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //notatki2
        etykietaNotatki2.setText(tekstNotatki2);
        etykietaNotatki2.setVisibility(prefs.getBoolean(getString(R.string.wlasciwosciNotatka2), false) ? View.VISIBLE : View.GONE);
        //interpretacja audiogramu
        boolean pokazInterpretacjeStopnia;
        boolean pokazInterpretacjeNormWiekowych;
        boolean pokazInterpretacjeBananaMowy;
        // The stored index comes from the interpretation dialog's option position and is parsed
        // back to an int; exactly one of the three flags can be true.
        int interpretacjaAudiogramu = Integer.parseInt(prefs.getString(getString(R.string.wlasciwosciInterpretacjaAudiogramu), "1"));
        pokazInterpretacjeStopnia = interpretacjaAudiogramu == 1;
        pokazInterpretacjeNormWiekowych = interpretacjaAudiogramu == 2;
        pokazInterpretacjeBananaMowy = interpretacjaAudiogramu == 3;
        //ustalenie interpretacji
        panelAudiogramu.audiogram.ustalTytul(getString(R.string.etykietaAudiometriaTonalna));
        panelAudiogramu.audiogram.ustalRysowanieStopniaNiedosluchu(audiogramHistoryIndex >= 0 && pokazInterpretacjeStopnia);
        panelAudiogramu.audiogram.ustalRysowanieNormWiekowych(audiogramHistoryIndex >= 0 && pokazInterpretacjeNormWiekowych);
        // The age label placeholder is removed, so the label carries no age value.
        panelAudiogramu.audiogram.ustalEtykieteDlaWieku(getString(R.string.etykietaWiek).replace("%%wiek", ""));
        panelAudiogramu.audiogram.ustalRysowanieBananaMowy(audiogramHistoryIndex >= 0 && pokazInterpretacjeBananaMowy);
        panelAudiogramu.audiogram.ustalRysowanieStrPrawej(audiogramHistoryIndex >= 0);
        panelAudiogramu.audiogram.ustalRysowanieStrLewej(audiogramHistoryIndex >= 0);
        panelAudiogramu.audiogram.ustalRysowanieAktywnegoPunktu(false);
        panelAudiogramu.audiogram.ustalRysowanieSeparatoraWykresow(audiogramHistoryIndex >= 0 && pokazInterpretacjeNormWiekowych);
        panelAudiogramu.audiogram.ustalDane(przetwarzaneBadanie);
        panelAudiogramu.audiogram.ustalOpis(podpisAudiogramu, tekstWspKalib);
        panelAudiogramu.invalidate();

        //Stopień niedosłuchu wg WHO
        klasyfikacjaWHO.ustalStopienNiedosluchu(przetwarzaneBadanie);
        klasyfikacjaWHO.setVisibility(prefs.getBoolean(getString(R.string.wlasciwosciKlasyfikacjaWHO), false) ? View.VISIBLE : View.GONE);
        // Visibility changes alter the content height, so a relayout is requested; onGlobalLayout
        // then snaps back to the current stop.
        przewijanie.requestLayout();
        etykietaNotatki.setText(tekstNotatki);
        etykietaNotatki.setVisibility(tekstNotatki != null ? View.VISIBLE : View.GONE);
    }
    /**
     * Obliczenie pozycji przewinięcia dla kolejnych elementów okna wyników
     */
    protected int[] obliczPunktyPrzewijania() {
        // Holds five stops: top, then after the second note, the audiogram, the WHO grade and the
        // note, with hidden views adding 0.
        int[] punkty = new int[5];
        // 0 - początek okna
        // + etykietaNotatki2, jeżeli widoczna
        punkty[1] = etykietaNotatki2.getVisibility() == View.GONE ? 0 : etykietaNotatki2.getHeight();
        // + panel audiogramu
        punkty[2] = panelAudiogramu.getHeight();
        // + klasyfikacja WHO, jeżeli widoczna
        punkty[3] = klasyfikacjaWHO.getVisibility() == View.GONE ? 0 : klasyfikacjaWHO.getHeight();
        // + etykietaNotatki, jeżeli widoczna
        punkty[4] = etykietaNotatki.getVisibility() == View.GONE ? 0 : etykietaNotatki.getHeight();
        // Running sum turns the heights into offsets; for example, heights [0, 0, 800, 100, 150]
        // become [0, 0, 800, 900, 1050].
        for(int i = 1; i < punkty.length; i++)
            punkty[i] = punkty[i - 1] + punkty[i];
        // Stops are clamped to the largest scroll the viewport allows. With a viewport of 850, the
        // maximum is 1050 − 850 = 200, so the stops become [0, 0, 200, 200, 200].
        int maxPrzesuniecie = punkty[punkty.length - 1] - przewijanie.getHeight();
        for (int i = 0; i < punkty.length; i++)
            punkty[i] = Math.min(punkty[i], maxPrzesuniecie);
        return punkty;
    }
    /**
     * Sprawdzenie, czy badanie pasuje do wzorca filtracji
     * @param nBadania pozycja badania
     */
    protected boolean pasujeDoFiltra(WynikiBadan wynikiBadan, int nBadania) {
        // The pattern is already lower case (ustalFiltr) and each field is lowercased with the
        // English locale for a substring match against the date text or either note; the time text
        // is not searched. A null or empty pattern matches every test, and a filter of "abc"
        // matches a note "ABC test".
        String dataText = wynikiBadan.dataText.get(nBadania);
        String tekstNotatki = wynikiBadan.notatka.get(nBadania);
        String tekstNotatki2 = wynikiBadan.notatka2.get(nBadania);
        String wzorzecFiltracji = pobierzFiltr();
        return wzorzecFiltracji == null || "".equals(wzorzecFiltracji)
                || (dataText != null && dataText.toLowerCase(Locale.ENGLISH).contains(wzorzecFiltracji))
                || (tekstNotatki != null && tekstNotatki.toLowerCase(Locale.ENGLISH).contains(wzorzecFiltracji))
                || (tekstNotatki2 != null && tekstNotatki2.toLowerCase(Locale.ENGLISH).contains(wzorzecFiltracji));
    }
    /**
     * Utworzenie przefiltrowanego wykazu badań
     */
    protected void przefiltrujBadania() {
        // With no filter, the filtered set is the same object as the full set, so edits to one
        // show in the other. Otherwise a new set is built, copying all eleven lists row by row for
        // each matching index.
        String wzorzecFiltracji = pobierzFiltr();
        if (wzorzecFiltracji == null || "".equals(wzorzecFiltracji)) {
            wynikiPrzefiltrowane = wynikiBadan;
        }
        else {
            wynikiPrzefiltrowane = new WynikiBadan();
            wynikiPrzefiltrowane.przygotuj(wynikiBadan.data.size());
            for (int i = 0; i < wynikiBadan.data.size(); i++) {
                if (pasujeDoFiltra(wynikiBadan, i)) {
                    wynikiPrzefiltrowane.id.add(wynikiBadan.id.get(i));
                    wynikiPrzefiltrowane.idBadania.add(wynikiBadan.idBadania.get(i));
                    wynikiPrzefiltrowane.data.add(wynikiBadan.data.get(i));
                    wynikiPrzefiltrowane.dataModyfikacji.add(wynikiBadan.dataModyfikacji.get(i));
                    wynikiPrzefiltrowane.daneAudiogramu.add(wynikiBadan.daneAudiogramu.get(i));
                    wynikiPrzefiltrowane.wspKalib.add(wynikiBadan.wspKalib.get(i));
                    wynikiPrzefiltrowane.notatka.add(wynikiBadan.notatka.get(i));
                    wynikiPrzefiltrowane.notatka2.add(wynikiBadan.notatka2.get(i));
                    wynikiPrzefiltrowane.usuniete.add(wynikiBadan.usuniete.get(i));
                    wynikiPrzefiltrowane.dataText.add(wynikiBadan.dataText.get(i));
                    wynikiPrzefiltrowane.czasText.add(wynikiBadan.czasText.get(i));
                }
            }
        }
    }

    /**
     * Po zakończeniu gestu przewinięcie do najbliższego "przystanku"
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event feeds the tracker, and the gesture ends with a snap to a stop. Returning
        // false leaves the scroll view to handle the touch itself.
        predkoscSledzenia.addMovement(event);
        if ((event.getAction() == MotionEvent.ACTION_UP) ||(event.getAction() == MotionEvent.ACTION_CANCEL)){
            final int[] kotwice = obliczPunktyPrzewijania();
            int przesuniecie = przewijanie.getScrollY();
            // Velocity is in pixels per second. Above the fling threshold the target is projected
            // by −velocity/10; for example, scrollY 300 with velocity −2000 aims at 500. The
            // nearest stop wins, and ties keep the lower index.
            predkoscSledzenia.computeCurrentVelocity(1000);
            int predkosc = (int) predkoscSledzenia.getYVelocity();
            przesuniecie += (ViewConfiguration.get(getActivity()).getScaledMinimumFlingVelocity() < Math.abs(predkosc) ? -predkosc / 10  : 0);
            int najblizszyPrzystanek = 0;
            for(int i = 1; i < kotwice.length; i++)
                if (Math.abs(kotwice[i] - przesuniecie) < Math.abs(kotwice[najblizszyPrzystanek] - przesuniecie))
                    najblizszyPrzystanek = i;
            // The stop number changes only if its clamped offset differs, so when several stops
            // share an offset, the current number is kept.
            if (kotwice[najblizszyPrzystanek] != kotwice[numerPrzystankaPrzewijania]) numerPrzystankaPrzewijania = najblizszyPrzystanek;
            // Posted so that the smooth scroll starts after the scroll view has finished its own
            // handling of the up event.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    przewijanie.smoothScrollTo(0, kotwice[numerPrzystankaPrzewijania]);
                }
            }, 0);
        }
        return false;
    }
    /**
     * Weryfikacja kalibracji wskazanego badania
     */
    public void weryfikujKalibracje(int idProba) {
        // Opens the calibration check screen with the test's parsed calibration data and then
        // shows the information dialog for that calibration kind; ids outside the filtered set are
        // ignored.
        int n = wynikiPrzefiltrowane.id.indexOf(idProba);
        if (idProba >= 0 && n >= 0) {
            String daneKalib = wynikiPrzefiltrowane.wspKalib.get(n);
            WspKalibMobile wspKalibracji = new WspKalibMobile(daneKalib);
            //Utworzenie  nowego fragmentu
            WeryfikacjaKalibracjiFragment fragment = new WeryfikacjaKalibracjiFragment();
            fragment.setArguments(wspKalibracji);
            ((BadanieSluchu) getActivity()).sostituisciFragment(fragment, false);
            //Wyswietlenie komunikatu
            (new WeryfikacjaKalibracjiFragment.OknoDialogoweInformacjiOWeryfikacjiKalibracjiFragment())
                    .ustalArgumenty(wspKalibracji.rodzajWsp).show(getFragmentManager(), null);
        }
    }
    /**
     * Korekta kalibracji wskazanego badania
     */
    public void korygujKalibracje(int idProba) {
        // Opens the calibration correction screen with the test id, its audiogram data and its
        // calibration data, followed by the information dialog.
        int n = wynikiPrzefiltrowane.id.indexOf(idProba);
        if (idProba >= 0 && n >= 0) {
            //Dane audiogramu wybranego badania
            String daneDefsuoni = wynikiPrzefiltrowane.daneAudiogramu.get(n);
            String daneKalib = wynikiPrzefiltrowane.wspKalib.get(n);
            //Wywołanie nowego fragmentu
            KorektaKalibracjiFragment fragment = new KorektaKalibracjiFragment();
            fragment.ustalArgumenty(idProba, daneDefsuoni, daneKalib);
            ((BadanieSluchu) getActivity()).sostituisciFragment(fragment, false);
            //Wyświetlenie informacji o korekcie kalibracji
            (new KorektaKalibracjiFragment.OknoDialogoweInformacjiOKorekcieKalibracji()).show(getFragmentManager(), null);
        }
    }
    /**
     * Aktualny wzorzec filtracji
     */
    protected String pobierzFiltr() {
        return filtr;
    }
    /**
     * Ustalenie wzorca filtracji i odświeżenie listy
     * @param wzorzec wzorzec filtracji
     */
    protected void ustalFiltr(String wzorzec) {
        // The pattern is stored in lower case with the English locale, matching how pasujeDoFiltra
        // lowercases the fields. The list is refreshed only while the fragment is visible.
        this.filtr = wzorzec == null ? null : wzorzec.toLowerCase(Locale.ENGLISH);
        if (isVisible()) {
            przefiltrujBadania();
            aktualizujWybor();
            wypelnijListeBadan();
        }
    }
    /**
     * Wypełnienie listy badań
     */
    public void wypelnijListeBadan() {
        // One row map per filtered test, built from the preformatted date and time texts. A new
        // adapter replaces the old one, and the selected row is then clicked, which redraws the
        // result pane.
        ArrayList<Map<String, ?>> skupWierszy = new ArrayList<Map<String, ?>>();
        skupWierszy.ensureCapacity(wynikiPrzefiltrowane.data.size());
        for (int i = 0; i < wynikiPrzefiltrowane.data.size(); i++) {
            Map<String, String> wiersz = new HashMap<String, String>(1);
            wiersz.put(DATA, wynikiPrzefiltrowane.dataText.get(i));
            wiersz.put(CZAS, wynikiPrzefiltrowane.czasText.get(i));
            skupWierszy.add(wiersz);
        }
        ListaBadanAdapter adapter = new ListaBadanAdapter(getActivity(),
                skupWierszy,
                R.layout.element_badanie,
                new String[]{DATA, CZAS},
                new int[]{android.R.id.text1, android.R.id.text2});
        listaBadan.setAdapter(adapter);
        przewinDoWybranego();
    }
    /**
     * A print adapter backed by a PrintedPdfDocument, which onLayout creates for the new
     * attributes; onWrite draws a single page with drawPage, writes it to the destination and
     * closes the document.
     */
    @SuppressLint("NewApi")
    public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
        public PrintedPdfDocument mPdfDocument;
        public int LICZBA_STRON = 1;
        public MyPrintDocumentAdapter(FragmentActivity activity) {
        }
        @Override
        public void onLayout(PrintAttributes oldAttributes,
                             PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             LayoutResultCallback callback,
                             Bundle metadata) {
            // The document is recreated for every layout with the latest print attributes, and a
            // cancelled layout is reported as cancelled.
            mPdfDocument = new PrintedPdfDocument(getActivity(), newAttributes);
            if (cancellationSignal.isCanceled()) {
                // respond to cancellation request
                callback.onLayoutCancelled();
                return;
            }

        }
        @Override
        public void onWrite(final PageRange[] pages,
                            final ParcelFileDescriptor destination,
                            final CancellationSignal cancellationSignal,
                            final WriteResultCallback callback) {
            // Start the page
            PdfDocument.Page page = mPdfDocument.startPage(0);

            // A cancelled write closes and drops the document, so a later write needs a new
            // layout.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                mPdfDocument.close();
                mPdfDocument = null;
                return;
            }

            // Draw page content for printing
            drawPage(page);

            // Rendering is complete, so page can be finalized
            mPdfDocument.finishPage(page);

            // Write PDF document to file
            try {
                // Writes the PDF to the descriptor's stream; the finally block closes the document
                // whether or not the write succeeded.
                mPdfDocument.writeTo(new FileOutputStream(
                        destination.getFileDescriptor()));
                callback.onWriteFinished(new PageRange[]{new PageRange(0, LICZBA_STRON)});
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
            } finally {
                mPdfDocument.close();
                mPdfDocument = null;
            }

        }

        /**
         * Canvas units are PDF points, where 72 points make an inch, so the title baseline sits
         * one inch down and the left margin is three quarters of an inch.
         */
        private void drawPage(PdfDocument.Page page) {
            Canvas canvas = page.getCanvas();

            int titleBaseLine = 72;
            int leftMargin = 54;

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(36);
            canvas.drawText("Test Title", leftMargin, titleBaseLine, paint);

            paint.setTextSize(11);
            canvas.drawText("Test paragraph", leftMargin, titleBaseLine + 25, paint);

            paint.setColor(Color.BLUE);
            canvas.drawRect(100, 100, 172, 172, paint);
        }
    }

    /**
     * Ustalenie tła widoku linii przerywanej
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void ustalTloLiniiPrzerywanej(View widok, int idTla) {
        // Below API 16 the deprecated setBackgroundDrawable is used, because setBackground does
        // not exist there.
        if (Build.VERSION.SDK_INT < 16)
            widok.setBackgroundDrawable(widok.getResources().getDrawable(idTla));
        else
            widok.setBackground(widok.getResources().getDrawable(idTla));
    }

    /**
     * Podkreślenie linii notatki liniami przerywanymi
     */
    private void podkreslNotatkeLiniaPrzerywana(LinearLayout uklad, TextView notatka, int marginesLewy, int marginesPrawy) {
        // Draws max(note lines, 3) dashed lines, each 1 dp thick. The first line's negative top
        // margin pulls it up over the note, and each next line follows one line height lower. For
        // example, a note 60 px tall with 20 px lines and 2 px thickness gets lines at y = 20, 40
        // and 60.
        int grubosc = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, getResources().getDisplayMetrics());
        int liczbaLinii = Math.max(notatka.getLineCount(), MINLICZBALINIINOTATKINAWYDRUKU);
        int i = 0;
        while (i < liczbaLinii) {
            View linia = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, grubosc);
            params.setMargins(0, notatka.getLineHeight() - (i == 0 ? notatka.getHeight() : grubosc), 0, 0);
            linia.setLayoutParams(params);
            ustalTloLiniiPrzerywanej(linia, R.drawable.linia_przerywana);
            i++;
            // The index is incremented before insertion, so the lines go in at positions 1, 2 and
            // so on, right after the note at index 0.
            uklad.addView(linia, i);
        }
        // The container is fixed to the note height plus padding, with the axis margins on its
        // sides, so the lines overlay the text without growing the printout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                notatka.getHeight() + uklad.getPaddingTop() + uklad.getPaddingBottom());
        params.setMargins(marginesLewy, 0, marginesPrawy, 0);
        uklad.setLayoutParams(params);
    }

    /**
     * Obliczenie współczynnika próbkowania obrazu dla zadanych wymiarów
     */
    private void obliczRozmiarProbki(BitmapFactory.Options options, int szerokosc, int wysokosc) {
        // Doubles the sample size while half the scaled image still exceeds both targets. For
        // example, 4000 × 3000 against a target of 1000 × 200 gives 2, since at 2 the half-width
        // 1000 is no longer above 1000. The bounds must already be in options from a bounds-only
        // decode.
        options.inSampleSize = 1;
        while (options.outHeight / 2 / options.inSampleSize > wysokosc && options.outWidth / 2 / options.inSampleSize > szerokosc) {
            options.inSampleSize *= 2;
        }
    }

    /**
     * Obraz audiogramu wskazanego badania
     */
    @SuppressLint({ "SimpleDateFormat", "InflateParams" })
    protected Bitmap utworzObrazAudiogramu(int idBadania) {
        // The test is selected first, so the audiogram panel on screen draws it.
        wybraneBadanieId = idBadania;
        // Selecting the test redraws the on-screen panel, which is then copied into the printout
        // at its current width and height; n indexes the filtered lists.
        przewinDoWybranego();
        int n = wynikiPrzefiltrowane.id.indexOf(idBadania);
        int szerokosc = panelAudiogramu.getWidth();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Printout: logo and header from the settings, date, note 2, audiogram, WHO grade (as on
        // screen) and the note over dashed lines for handwriting.
        LinearLayout wydruk = new LinearLayout(getActivity());
        wydruk.setOrientation(LinearLayout.VERTICAL);
        wydruk.setBackgroundColor(Color.WHITE);
        // The logo is a file name in the app's private files directory. It is first decoded for
        // bounds only, then decoded with a sample size aimed at the panel width and a quarter of
        // its height.
        String logo = prefs.getString(Ustawienia.WYNIK_WYBORLOGO, null);
        if (logo != null) {
            String sciezka = getActivity().getFileStreamPath(logo).getPath();
            BitmapFactory.Options opcje = new BitmapFactory.Options();
            opcje.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sciezka, opcje);
            obliczRozmiarProbki(opcje, szerokosc, panelAudiogramu.getHeight() / 4);
            opcje.inJustDecodeBounds = false;
            ImageView obrazLogo = new ImageView(getActivity());
            obrazLogo.setImageBitmap(BitmapFactory.decodeFile(sciezka, opcje));
            wydruk.addView(obrazLogo);
        }
        String naglowek = prefs.getString(getString(R.string.wlasciwosciNaglowek), null);
        if (naglowek != null && !"".equals(naglowek))
            dodajTekst(wydruk, naglowek);
        // Date and time of the test appear on one line under the optional header.
        dodajTekst(wydruk, wynikiPrzefiltrowane.dataText.get(n) + " " + wynikiPrzefiltrowane.czasText.get(n));
        if (wynikiPrzefiltrowane.notatka2.get(n) != null)
            dodajTekst(wydruk, wynikiPrzefiltrowane.notatka2.get(n));
        Bitmap audiogram = Bitmap.createBitmap(szerokosc, panelAudiogramu.getHeight(), Bitmap.Config.ARGB_8888);
        panelAudiogramu.draw(new Canvas(audiogram));
        ImageView obrazAudiogramu = new ImageView(getActivity());
        obrazAudiogramu.setImageBitmap(audiogram);
        wydruk.addView(obrazAudiogramu);
        // A separate WHO view is built for the printout, with the same visibility as the one on
        // screen.
        KlasyfikacjaWHO who = new KlasyfikacjaWHO(getActivity());
        who.ustalStopienNiedosluchu(AudiogramTonalny.Dati.Parsuj(wynikiPrzefiltrowane.daneAudiogramu.get(n)));
        who.setVisibility(klasyfikacjaWHO.getVisibility());
        wydruk.addView(who);
        LinearLayout ukladNotatki = new LinearLayout(getActivity());
        ukladNotatki.setOrientation(LinearLayout.VERTICAL);
        wydruk.addView(ukladNotatki);
        TextView notatka = dodajTekst(ukladNotatki, wynikiPrzefiltrowane.notatka.get(n));
        notatka.setMinLines(MINLICZBALINIINOTATKINAWYDRUKU);
        // Laid out once so the note knows its lines, then underlined and laid out again.
        int miara = View.MeasureSpec.makeMeasureSpec(szerokosc, View.MeasureSpec.EXACTLY);
        wydruk.measure(miara, View.MeasureSpec.UNSPECIFIED);
        wydruk.layout(0, 0, szerokosc, wydruk.getMeasuredHeight());
        podkreslNotatkeLiniaPrzerywana(ukladNotatki, notatka, (int) panelAudiogramu.podajLewyMarginesUkladuWsp(), (int) panelAudiogramu.podajPrawyMarginesUkladuWsp());
        wydruk.measure(miara, View.MeasureSpec.UNSPECIFIED);
        wydruk.layout(0, 0, szerokosc, wydruk.getMeasuredHeight());
        // The final bitmap takes the printout's measured height from the second layout pass.
        Bitmap obraz = Bitmap.createBitmap(szerokosc, wydruk.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        wydruk.draw(new Canvas(obraz));
        return obraz;
    }

    /**
     * Text is black because the printout background is white, whatever the app theme uses.
     */
    private TextView dodajTekst(LinearLayout uklad, String tekst) {
        TextView pole = new TextView(getActivity());
        pole.setText(tekst);
        pole.setTextColor(Color.BLACK);
        uklad.addView(pole);
        return pole;
    }

    /**
     * Udostępnienie obrazu audiogramu wskazanego badania
     */
    @SuppressLint("SimpleDateFormat")
    public void udostepnijBadanie(int idBadania) throws Throwable {
        // Saves the printout as a JPEG with a time-stamped name through DostawcaPlikow, then
        // offers it through a chooser as an attached stream; its URI is the provider base plus the
        // file name. Exceptions propagate to onActionItemClicked, which shows them as a toast.
        int n = wynikiPrzefiltrowane.id.indexOf(idBadania);
        if (idBadania >= 0 && n >= 0) {
            //Obraz audiogramu
            Bitmap bitmap = utworzObrazAudiogramu(idBadania);
            //Nazwa pliku obrazu
            String nazwaPliku = "audiogram_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            DostawcaPlikow.zapiszObraz(getActivity(), bitmap, Bitmap.CompressFormat.JPEG, nazwaPliku);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nazwaAplikacji));
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(DostawcaPlikow.CONTENT_URI + nazwaPliku));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.menuWyslijBadanie)));
        }
    }
    /**
     * Holds the WebView used for printing so that it stays reachable between loading and the print
     * call.
     */
    protected WebView widokWydruku;

    /**
     * Zapis obrazu audiogramu i załadowanie go do WebView (wymaga API 19)
     */
    @SuppressLint("SimpleDateFormat")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void drukujBadanie(int idBadania) throws Throwable {
        // Saves the printout as a PNG before checking the API level, so on devices below 19 only
        // the file is written. On newer ones a WebView loads an HTML page that shows the image
        // scaled to its width, and once the page has loaded, its print adapter goes to the
        // PrintManager with the file name as the job name.
        int n = wynikiPrzefiltrowane.id.indexOf(idBadania);
        if (idBadania >= 0 && n >= 0) {
            Bitmap bitmap = utworzObrazAudiogramu(idBadania);
            String nazwaPliku = "audiogram_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
            DostawcaPlikow.zapiszObraz(getActivity(), bitmap, Bitmap.CompressFormat.PNG, nazwaPliku);
            Uri uriPliku = Uri.parse(DostawcaPlikow.CONTENT_URI + nazwaPliku);
            if (android.os.Build.VERSION.SDK_INT < 19) {
                return;
            }

            String danePage = "<body><img style = \"display: inline; height: auto; max-width: 100%;\" src=\"" + uriPliku.toString() + "\"/></body>";

            // Kept in a field until printing starts, so the view is not collected while loading.
            WebView wv = widokWydruku = new WebView(getActivity());
            wv.setWebViewClient(
                new WebViewClient() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        PrintManager menedzerWydruku = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                        menedzerWydruku.print(nazwaPliku, view.createPrintDocumentAdapter(nazwaPliku), null);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                }
            );
            wv.loadDataWithBaseURL(null, danePage, "text/html", "UTF-8", null);
        }
    }

}
