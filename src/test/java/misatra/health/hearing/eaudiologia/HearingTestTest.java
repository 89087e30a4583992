/*
 * Robolectric tests that drive the hearing module from UserActivity through terms, settings,
 * calibration, tone audiometry, noise metering and the results actions. The Glosnik shadow of
 * AudioTrack passes each written block to the static ucho callback. There ton, poziom and
 * czestotliwosc measure the level and frequency of the tone on one channel, and sluchaj uses them
 * to press and release the hearing button like a listener. The helpers row, klik and przycisk act
 * on the UI and then run the main Looper; czekaj polls the same way. reset clears the shared
 * statics before each test.
 */
package misatra.health.hearing.eaudiologia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import misatra.health.R;
import misatra.health.TestSupport;
import misatra.health.activities.UserActivity;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;
import misatra.health.hearing.eaudiologia.ustawienia.CzestBadania;
import misatra.health.hearing.eaudiologia.ustawienia.OAplikacji;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;
import stubs.server.HealthServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HearingTestTest.Glosnik.class)
public class HearingTestTest extends TestSupport {

    /** The speaker: each block written to AudioTrack goes to the test's ear, if any. */
    @Implements(AudioTrack.class)
    public static class Glosnik extends ShadowAudioTrack {
        /** Played at once (a sweep takes no real time) when set, else in real time. */
        static volatile boolean szybko;
        /**
         * Set on the test thread and read on the thread that writes audio, which is why it is
         * volatile; null discards the blocks.
         */
        static volatile Consumer<short[]> ucho;
        /**
         * ramki counts frames written so far (two shorts per stereo frame); poczatek is the time
         * of the first write.
         */
        long ramki, poczatek;

        @Implementation
        protected int native_write_short(short[] dane, int od, int ile, int format, boolean blokuj) {
            if (poczatek == 0) poczatek = System.currentTimeMillis();
            // Interleaved stereo: 882 shorts make 441 frames.
            ramki += ile / 2;
            Consumer<short[]> u = ucho;
            // Only the written slice is copied, so the callback does not depend on the caller
            // reusing its buffer.
            if (u != null) u.accept(Arrays.copyOfRange(dane, od, od + ile));
            return ile;
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            // In real-time mode the head is capped at 44.1 frames per elapsed millisecond. For
            // example, 500 ms after the first write at most 22050 frames count as played, while
            // the fast mode reports everything written at once.
            return (int) (szybko ? ramki : Math.min(ramki, (System.currentTimeMillis() - poczatek) * 441 / 10));
        }
    }

    /** One channel of a block without the 4-6 Hz background tone (two DC blockers). */
    static double[] ton(short[] blok, int kanal) {
        double[] y = new double[blok.length / 2];
        double x1 = 0, s1 = 0, s2 = 0;
        for (int i = kanal; i < blok.length; i += 2) {
            double a = blok[i] - x1 + 0.995 * s1;
            x1 = blok[i];
            y[i / 2] = s2 = a - s1 + 0.995 * s2;
            s1 = a;
        }
        return y;
    }

    /**
     * Largest absolute sample; 0 for an empty or silent block.
     */
    static double szczyt(double[] y) {
        double m = 0;
        for (double v : y) m = Math.max(m, Math.abs(v));
        return m;
    }

    /** Level of a tone in dB as the app models the device: 20*log10(peak) + 10*log2(volume step) - 40. */
    static double poziom(double[] y) {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        return 20 * Math.log10(szczyt(y)) + 10 * Math.log(am.getStreamVolume(AudioManager.STREAM_MUSIC)) / Math.log(2) - 40;
    }

    /** Frequency of a tone from its zero crossings during the 0.25 s it is on in a block. */
    static double czestotliwosc(double[] y) {
        double prog = szczyt(y) / 2;
        int przejscia = 0, znak = 0;
        for (double v : y)
            if (Math.abs(v) > prog && (int) Math.signum(v) != znak) {
                przejscia++;
                znak = (int) Math.signum(v);
            }
        return przejscia / 2 / 0.25;
    }

    static void czekaj(Callable<Boolean> warunek) throws Exception {
        // Polls every 2 ms, running the main Looper each time so posted work can finish, and fails
        // after 60 s.
        for (long koniec = System.currentTimeMillis() + 60000; !warunek.call(); Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < koniec);
        }
    }

    @Before
    public void reset() {
        BadanieSluchu.zadanieWTle = null;
        // a device of its own per test on the server stand-in
        BadanieSluchu.idUrzadzenia = "dev" + System.nanoTime();
        Glosnik.szybko = false;
        Glosnik.ucho = null;
    }

    static BadanieSluchu open() {
        // The module is started with the exact intent UserActivity sends from its add_hearing
        // button.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.add_hearing).performClick();
        Intent i = shadowOf(user).getNextStartedActivity();
        return Robolectric.buildActivity(BadanieSluchu.class, i).setup().get();
    }

    /** Opens the module with the terms accepted. */
    static BadanieSluchu start() {
        BadanieSluchu a = open();
        // OK is pressed only when a dialog is showing. Once accepted, later opens show none.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) ok();
        return a;
    }

    static Fragment shown(BadanieSluchu a) {
        // Idling first commits pending fragment transactions before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.ramka);
    }

    static void row(BadanieSluchu a, int i) {
        ListView l = a.findViewById(R.id.listaOpcji);
        shadowOf(l).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void klik(BadanieSluchu a, int id) {
        a.findViewById(id).performClick();
        // Runs tasks the click schedules up to 2 s ahead.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static void przycisk(int ktory) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(ktory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok() {
        przycisk(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void termsOnceThenMenuAndSettings() throws Exception {
        BadanieSluchu a = open();
        // Declining the terms finishes the activity.
        przycisk(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        open();
        ok();
        // Opening again after accepting must show no new dialog.
        int dialogi = ShadowDialog.getShownDialogs().size();
        a = open();
        assertEquals(dialogi, ShadowDialog.getShownDialogs().size());
        assertEquals(2, ((ListView) a.findViewById(R.id.listaOpcji)).getCount());

        shadowOf(a).clickMenuItem(R.id.menuUstawienia);
        Ustawienia u = Robolectric.buildActivity(Ustawienia.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The printout screen opens under a toolbar with its title: header and logo are set there.
        wybierz(u.getListView(), a.getString(R.string.tytulWlasciwosciWydruk));
        Dialog wydruk = ShadowDialog.getLatestDialog();
        ListView lista = wydruk.findViewById(android.R.id.list);
        // The toolbar is the first child of the list's parent in the printout dialog.
        Toolbar pasek = (Toolbar) ((ViewGroup) lista.getParent()).getChildAt(0);
        assertEquals(a.getString(R.string.tytulWlasciwosciWydruk), pasek.getTitle());
        EditTextPreference naglowek = (EditTextPreference) wybierz(lista, a.getString(R.string.tytulWlasciwosciNaglowek));
        naglowek.getEditText().setText("Clinic Rossi");
        ok();
        assertEquals("Clinic Rossi", PreferenceManager.getDefaultSharedPreferences(a).getString(a.getString(R.string.wlasciwosciNaglowek), null));
        assertEquals("Clinic Rossi", naglowek.getSummary());
        // The provider returns this file's path, and the stream supplier below serves the same
        // file for the picked URI.
        Galeria.obraz = new File(a.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(Galeria.obraz)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/1");
        Robolectric.setupContentProvider(Galeria.class, "media");
        shadowOf(a.getApplicationContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(Galeria.obraz);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        wybierz(lista, a.getString(R.string.tytulWlasciwosciLogo));
        // Returns the picked image to Ustawienia, which must store logo.png in the files
        // directory; the decoded width of 40 shows the picture was copied.
        shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("logo.png", PreferenceManager.getDefaultSharedPreferences(a).getString(Ustawienia.WYNIK_WYBORLOGO, null));
        assertEquals(40, BitmapFactory.decodeFile(a.getFileStreamPath("logo.png").getPath()).getWidth());
        // Clicking the toolbar's ImageButton must close the printout dialog.
        for (int i = 0; i < pasek.getChildCount(); i++)
            if (pasek.getChildAt(i) instanceof ImageButton) pasek.getChildAt(i).performClick();
        assertTrue(!wydruk.isShowing());
        wybierz(u.getListView(), a.getString(R.string.tytulWlasciwosciOAplikacji));
        Robolectric.buildActivity(OAplikacji.class, shadowOf(u).getNextStartedActivity()).setup();
        AlertDialog oAplikacji = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.nazwaAplikacji), ((TextView) oAplikacji.findViewById(R.id.etykietaNazwaAplikacji)).getText().toString());
    }

    /** Clicks the setting with that title in a list of settings, and returns it. */
    static Preference wybierz(ListView l, String tytul) {
        Preference p = null;
        // Every row with a matching title is clicked, and the last one is returned; null if none
        // matches.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (tytul.equals(((Preference) l.getAdapter().getItem(i)).getTitle().toString())) {
                p = (Preference) l.getAdapter().getItem(i);
                l.performItemClick(null, i, i);
            }
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    /** The gallery the logo is picked from: one picture, with the columns MediaStore gives. */
    public static class Galeria extends ContentProvider {
        static File obraz;

        @Override
        public Cursor query(Uri uri, String[] kolumny, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(kolumny);
            // One row: the file path when the first requested column is DATA, otherwise 0.
            c.addRow(new Object[] {MediaStore.Images.Media.DATA.equals(kolumny[0]) ? obraz.getPath() : 0});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void chosenFrequenciesAreTestedWithMasking() throws Exception {
        BadanieSluchu a = start();
        shadowOf(a).clickMenuItem(R.id.menuUstawienia);
        Ustawienia u = Robolectric.buildActivity(Ustawienia.class, shadowOf(a).getNextStartedActivity()).setup().get();
        wybierz(u.getListView(), a.getString(R.string.tytulWlasciwosciCzestBadania));
        CzestBadania c = Robolectric.buildActivity(CzestBadania.class, shadowOf(u).getNextStartedActivity()).setup().get();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is chosen in the frequency dialog; przyciskOk then finishes CzestBadania.
        d.getListView().performItemClick(null, 0, 0);
        d.findViewById(R.id.przyciskOk).performClick();
        assertTrue(c.isFinishing());

        // Without headphone correction (masking on), 125 Hz is three frequencies below 1000 Hz;
        // at 45 dB the other ear gets noise of that band.
        row(a, 0);
        row(a, 2);
        // One block's right level, right frequency and left level, written together.
        double[][] blok1 = new double[1][];
        // Only blocks whose right channel is above 10 dB are kept, as right level, right frequency
        // and left level.
        Glosnik.ucho = blok -> {
            double[] y = ton(blok, 1);
            if (poziom(y) > 10)
                blok1[0] = new double[] {poziom(y), czestotliwosc(y), poziom(ton(blok, 0))};
        };
        ok();
        for (int i = 0; i < 3; i++) klik(a, R.id.przyciskPoprzedni);
        // A 25 Hz tolerance covers the 4 Hz steps of czestotliwosc.
        czekaj(() -> blok1[0] != null && Math.abs(blok1[0][1] - 125) < 25);
        double przed = blok1[0][0];
        klik(a, R.id.przyciskNieSlysze);
        // The louder tone comes with masking noise in the other ear (the masker may start a block later).
        czekaj(() -> {
            double[] b = blok1[0];
            // The same frequency must be over 4 dB louder, with more than 30 dB on the left
            // channel.
            return Math.abs(b[1] - 125) < 25 && b[0] > przed + 4 && b[2] > 30;
        });
    }

    /**
     * Starts the sweep for a listener whose threshold is 30 dB below 1400 Hz and 40 dB above:
     * it holds "I hear" while it hears the tone.
     */
    static void sluchaj(BadanieSluchu a) {
        View slysze = a.findViewById(R.id.przyciskSlyszeNieslysze);
        Handler glowny = new Handler(Looper.getMainLooper());
        boolean[] trzyma = {false};
        Glosnik.szybko = true;
        Glosnik.ucho = blok -> {
            double[] y = ton(blok, 0);
            double p = poziom(y);
            // Blocks under 15 dB are skipped. Otherwise the button changes only when heard differs
            // from held: 35 dB at 1000 Hz is heard (threshold 30) and presses; 35 dB at 2000 Hz is
            // not (threshold 40) and releases.
            if (p < 15 || (p >= (czestotliwosc(y) < 1400 ? 30 : 40)) == trzyma[0]) return;
            trzyma[0] = !trzyma[0];
            CountDownLatch zrobione = new CountDownLatch(1);
            // Touch events go to the main thread. The audio callback waits up to 2 s for them, so
            // the next block is written after the state changes; an interrupt is re-flagged.
            glowny.post(() -> {
                slysze.dispatchTouchEvent(MotionEvent.obtain(0, 0, trzyma[0] ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 0, 0, 0));
                zrobione.countDown();
            });
            try {
                zrobione.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        a.findViewById(R.id.przyciskStartStop).performClick();
    }

    @Test
    public void bekesyCalibrationGivesSavedCoefficients() throws Exception {
        BadanieSluchu a = start();
        row(a, 0);
        row(a, 1);
        waitFor(() -> shown(a) instanceof KalibracjaBekesyegoFragment);
        ok();
        sluchaj(a);
        czekaj(() -> shown(a) instanceof AudiometriaTonalnaFragment);
        // The curve's medians are the coefficients, saved on the server and in the prefs.
        WspKalibMobile w = new WspKalibMobile(shown(a).getArguments().getString(BadanieFragment.WSPKALIB));
        // Seven frequencies, 250 to 8000 Hz. The first three lie below 1400 Hz and get 30; the
        // rest get 40, within 1.5 dB.
        double[] oczekiwane = {30, 30, 30, 40, 40, 40, 40};
        for (int i = 0; i < 7; i++) assertEquals(oczekiwane[i], w.zeroRef[i], 1.5);
        assertEquals(0, w.rodzajWsp);
        // Server calibration ids start at 1, so id - 1 indexes the list; its "wsp" string must
        // parse to the same values.
        assertArrayEquals(w.zeroRef, new WspKalibMobile(HealthServer.calibrations.get(w.id - 1).get("wsp") + "").zeroRef, 0.01);
        WspKalibMobile zapisane = new WspKalibMobile(0);
        zapisane.wczytaj(a);
        assertEquals(w.toString(), zapisane.toString());

        // The tone test starts with them: its 40 dB tone at 1000 Hz, then at 2000 Hz, is
        // written 40 dB above the coefficients.
        Glosnik.szybko = false;
        double[][] ostatni = new double[1][];
        Glosnik.ucho = blok -> {
            double[] y = ton(blok, 1);
            if (poziom(y) > 20) ostatni[0] = new double[] {poziom(y), czestotliwosc(y)};
        };
        ok();
        czekaj(() -> ostatni[0] != null);
        assertEquals(1000, ostatni[0][1], 50);
        // Index 2 of the coefficients belongs to 1000 Hz, and index 3 below to 2000 Hz.
        assertEquals(40 + w.zeroRef[2], ostatni[0][0], 1);
        klik(a, R.id.przyciskNastepny);
        czekaj(() -> ostatni[0][1] > 1500);
        assertEquals(40 + w.zeroRef[3], ostatni[0][0], 1);

        // Next time the other headphones offer this last calibration.
        Glosnik.ucho = null;
        a.onBackPressed();
        row(a, 1);
        waitFor(() -> shown(a) instanceof MonitWspKalibracjiInneSluchawkiFragment);
        row(a, 0);
        // Row 0 of that prompt must pass exactly the coefficients just saved.
        assertEquals(w.toString(), shown(a).getArguments().getString(BadanieFragment.WSPKALIB));
    }

    /** Opens the settings from the action bar and clicks the row with that title. */
    static void ustawienie(BadanieSluchu a, int tytul) {
        shadowOf(a).clickMenuItem(R.id.menuUstawienia);
        wybierz(Robolectric.buildActivity(Ustawienia.class, shadowOf(a).getNextStartedActivity()).setup().get().getListView(), a.getString(tytul));
    }

    @Test
    public void kitHeadphonesUseServerCoefficientsWithoutMasking() throws Exception {
        BadanieSluchu a = start();
        row(a, 0);
        row(a, 0);
        waitFor(() -> shown(a) instanceof AudiometriaTonalnaFragment);
        WspKalibMobile w = new WspKalibMobile(shown(a).getArguments().getString(BadanieFragment.WSPKALIB));
        // The kit choice loads type 2 coefficients, whose first value is -8.2, and stores them so
        // wczytaj finds them.
        assertEquals(2, w.rodzajWsp);
        assertEquals(-8.2, w.zeroRef[0], 0.01);
        WspKalibMobile zapisane = new WspKalibMobile(2);
        assertTrue(zapisane.wczytaj(a));
        assertEquals(w.toString(), zapisane.toString());

        // Kit headphones get no masking noise: at 45 dB the other ear stays silent.
        double[][] ostatni = new double[1][];
        Glosnik.ucho = blok -> {
            double[] y = ton(blok, 1);
            // Any block with a right-channel tone counts. Silence on the left gives negative
            // infinity, which is below 20.
            if (czestotliwosc(y) > 0) ostatni[0] = new double[] {poziom(y), poziom(ton(blok, 0))};
        };
        ok();
        klik(a, R.id.przyciskNieSlysze);
        czekaj(() -> ostatni[0] != null && ostatni[0][0] > 44);
        assertEquals(45 + w.zeroRef[2], ostatni[0][0], 1);
        assertTrue(ostatni[0][1] < 20);

        // With the choice setting on, the kit offers a list; the averaged coefficients start
        // the test.
        a.onBackPressed();
        // Clicks the setting's row, which turns on the choice of coefficients.
        ustawienie(a, R.string.tytulWlasciwosciWyborWspKalib);
        row(a, 0);
        waitFor(() -> shown(a) instanceof WyborWspKalibracjiFragment);
        // With the setting on, the kit offers four rows.
        assertEquals(4, ((ListView) a.findViewById(R.id.listaOpcji)).getCount());
        row(a, 0);
        assertEquals(w.toString(), shown(a).getArguments().getString(BadanieFragment.WSPKALIB));
    }

    @Test
    public void toneTestToThresholdsIsSavedAndShown() throws Exception {
        BadanieSluchu a = start();
        // Server record count before the test, so the new record's index is known.
        int zapisane = HealthServer.tests.size();
        row(a, 0);
        row(a, 2);
        ok();
        // The left ear first, then every point: one step down (a key for the first), threshold.
        klik(a, R.id.przyciskStrLewa);
        // One volume-down key press is the first point's step down.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        klik(a, R.id.przyciskNaGranicySlyszenia);
        progi(a, 13);
        assertEquals(zapisane + 1, HealthServer.tests.size());
        String prog = "|35;35;35;35;35;35;35;|0000000|1111111";
        // All seven frequencies are 35 dB in both ears; startsWith leaves any later fields
        // unchecked.
        assertTrue(((String) HealthServer.tests.get(zapisane).get("audiogram")).startsWith("250;500;1000;2000;4000;6000;8000;" + prog + prog));
        assertTrue(((ListView) a.findViewById(R.id.listaBadan)).getCount() > 0);
    }

    /** Heard, then threshold, at as many points; the last one ends the test. */
    static void progi(BadanieSluchu a, int punkty) {
        // Each point is heard, then threshold; the last point ends the test, after which the
        // results fragment must appear.
        for (int i = 0; i < punkty; i++) {
            klik(a, R.id.przyciskSlysze);
            klik(a, R.id.przyciskNaGranicySlyszenia);
        }
        waitFor(() -> shown(a) instanceof VisualizzaRisultatiFragment);
    }

    @Test
    public void loudBackgroundOpensNoiseMeterAndIsSentWithTest() throws Exception {
        BadanieSluchu a = start();
        ustawienie(a, R.string.tytulWlasciwosciMonitorowanieSzumuTla);
        // Monitoring needs RECORD_AUDIO granted before the test starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hears a 1 kHz tone at 60 and 80 dB in turn, over a faint hiss.
        Random r = new Random(1);
        int[] n = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] dane, int od, int ile, boolean blokuj) {
                // Each read takes 20 ms, which paces the meter.
                SystemClock.sleep(20);
                // Reads 0-9 use 112, reads 10-19 use 1118, and so on. 1118/112 is about 10, a 20
                // dB step matching the 60 and 80 dB asserted below.
                double amplituda = n[0]++ / 10 % 2 == 0 ? 112 : 1118;
                for (int i = 0; i < ile; i++)
                    dane[od + i] = (short) (amplituda * Math.sin(2 * Math.PI * 1000 * i / 44100) + r.nextGaussian() * 2);
                return ile;
            }
        });
        row(a, 0);
        row(a, 2);
        ok();
        // The noise meter window is found by its class name tag, and OK then dismisses it.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(BadanieFragment.OknoMiernikaSzumu.class.getName()) != null);
        ok();
        int szumy = HealthServer.noise.size();
        progi(a, 14);
        List<Object> szum = HealthServer.noise.get(szumy);
        // Index 1 of the noise record must equal the id of the last saved test.
        assertEquals(HealthServer.tests.get(HealthServer.tests.size() - 1).get("id"), szum.get(1));
        // LAF10, the level exceeded 10% of the time, is the loud one.
        assertEquals(80, (Double) szum.get(8), 3);
        // Index 10 must match the quieter tone.
        assertEquals(60, (Double) szum.get(10), 3);
    }

    /** Long-presses the first test of the results and picks an item of the action mode. */
    static void akcja(BadanieSluchu a, int pozycja) {
        VisualizzaRisultatiFragment f = a.podajPrzegladanieWynikowFragment();
        f.listaBadan.getOnItemLongClickListener().onItemLongClick(f.listaBadan, null, 0, 0);
        assertTrue(f.trybAkcji.getMenu().performIdentifierAction(pozycja, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calibrationCheckAndCorrectionFromResults() throws Exception {
        // A test made with a calibration of 30 dB below 1400 Hz and 40 dB above.
        String prog = "|30;30;30;30;30;30;30;|0000000|1111111";
        // A saved test with 30 dB everywhere, made with coefficients of 30 below 1400 Hz and 40
        // above, so the sweep in sluchaj agrees with it.
        Repozytorium.zapiszDaneAudiometriiTonalnej(RuntimeEnvironment.getApplication(),
                new WspKalibMobile("0|0|250;500;1000;2000;4000;6000;8000;|30;30;30;40;40;40;40;|"),
                AudiogramTonalny.Dati.Parsuj("250;500;1000;2000;4000;6000;8000;" + prog + prog));
        BadanieSluchu a = start();
        row(a, 1);
        waitFor(() -> a.podajPrzegladanieWynikowFragment() != null);

        // The same listener repeats the sweep: good agreement.
        akcja(a, R.id.menuWeryfikacjaKalibracji);
        ok();
        sluchaj(a);
        czekaj(() -> ostatni(a) instanceof WeryfikacjaKalibracjiFragment.OknoDialogoweWynikuWeryfikacjiKalibracjiFragment);
        Glosnik.ucho = null;
        // The verification result is a DialogFragment; its etykietaZgodnosc text must be the
        // good-agreement string.
        TextView zgodnosc = ((DialogFragment) ostatni(a)).getDialog().findViewById(R.id.etykietaZgodnosc);
        assertEquals(a.getString(R.string.etykietaZgodnoscDobra), zgodnosc.getText().toString());
        ok();
        assertTrue(shown(a) instanceof VisualizzaRisultatiFragment);

        // Correction: the thresholds traced again are 10 dB above the test's, but 5 dB at 250 Hz
        // in one ear.
        int kalibracje = HealthServer.calibrations.size();
        akcja(a, R.id.menuKorektaKalibracji);
        ok();
        klik(a, R.id.przyciskZmniejszNat);
        for (int i = 0; i < 24; i++) klik(a, R.id.przyciskZatwierdzWiek);
        waitFor(() -> shown(a) instanceof VisualizzaRisultatiFragment);
        WspKalibMobile korekta = new WspKalibMobile(3);
        assertTrue(korekta.wczytaj(a));
        assertEquals(3, korekta.rodzajWsp);
        // The correction must be stored as type 3 with these seven values.
        assertArrayEquals(new double[] {22.5, 20, 20, 30, 30, 30, 30}, korekta.zeroRef, 0.01);
        assertEquals(kalibracje + 1, HealthServer.calibrations.size());
    }

    static Object ostatni(BadanieSluchu a) {
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        // The most recently added fragment, or null when none is attached.
        return f.isEmpty() ? null : f.get(f.size() - 1);
    }
}
