/*
 * Robolectric tests for the results screen of BadanieSluchu. Each test saves audiograms through
 * Repozytorium, opens the results from the option list, and drives VisualizzaRisultatiFragment
 * through its list, its long-press action mode and its dialogs. Outcomes are checked on the views,
 * in shared preferences, and in the HealthServer.tests records that onServer looks up by id.
 * device() runs before each test and gives it a fresh device id, so every test sees only the
 * audiograms it saved.
 */
package misatra.health.hearing.eaudiologia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import misatra.health.R;
import misatra.health.TestSupport;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.StatProguSlyszenia;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;
import stubs.server.HealthServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HearingResultsTest extends TestSupport {
    /**
     * The Robolectric application context, used for Repozytorium calls, preferences and files
     * alike.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by openResults; the tests that call recreate() read the activity through this controller
     * afterwards.
     */
    ActivityController<BadanieSluchu> controller;
    BadanieSluchu a;
    VisualizzaRisultatiFragment f;

    /** An audiogram of six frequencies with the same threshold everywhere. */
    static AudiogramTonalny.Dati dati(int prog) {
        String p = "";
        for (int i = 0; i < 6; i++) p += prog + ";";
        return AudiogramTonalny.Dati.Parsuj("250;500;1000;2000;4000;8000;|" + p + "|000000|111111|" + p + "|000000|111111");
    }

    @Before
    public void device() {
        // a device of its own per test, so tests do not see each other's results on the stand-in
        BadanieSluchu.idUrzadzenia = "dev" + System.nanoTime();
        // Static fields outlive a test, so zadanieWTle is cleared here.
        BadanieSluchu.zadanieWTle = null;
        // commit() writes synchronously, so the value is stored before any activity reads it.
        BadanieSluchu.podajWlasciwosci(ctx).edit().putString(BadanieSluchu.KLUCZ_REGULAMIN, "OK").commit();
    }

    /** Saves the given thresholds on the server, then opens the results from the main menu. */
    void openResults(int... progi) throws Exception {
        // Each threshold becomes one saved test, with WspKalibMobile(5) as its coefficients.
        for (int p : progi)
            Repozytorium.zapiszDaneAudiometriiTonalnej(ctx, new WspKalibMobile(5), dati(p));
        controller = Robolectric.buildActivity(BadanieSluchu.class).setup();
        a = controller.get();
        ((ListView) a.findViewById(R.id.listaOpcji)).performItemClick(null, 1, 1);
        waitFor(() -> a.podajPrzegladanieWynikowFragment() != null);
        f = a.podajPrzegladanieWynikowFragment();
    }

    /** Long-presses a row of the list and picks an item of the action mode it starts. */
    void act(int row, int item) {
        // Calling the long-click listener directly starts trybAkcji for that row; row serves as
        // both position and id.
        f.listaBadan.getOnItemLongClickListener().onItemLongClick(f.listaBadan, null, row, row);
        // performIdentifierAction returns false when no handler took the item, which fails the
        // test.
        assertTrue(f.trybAkcji.getMenu().performIdentifierAction(item, 0));
    }

    static Map<String, Object> onServer(int id) {
        // Iterates the records while holding the HealthServer class lock. Returns null when no
        // record has the id, so callers that chain get() then fail.
        synchronized (HealthServer.class) {
            for (Map<String, Object> t : HealthServer.tests)
                if (t.get("id").equals(id)) return t;
            return null;
        }
    }

    @Test
    public void savedTestsListedAndOneShownWithItsWhoClass() throws Exception {
        // The WHO classification preference is set before the activity opens, so klasyfikacjaWHO
        // is visible.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(R.string.wlasciwosciKlasyfikacjaWHO), true).commit();
        openResults(10, 50);
        assertEquals(2, f.listaBadan.getCount());
        for (int row = 0; row < 2; row++) {
            f.listaBadan.performItemClick(null, row, row);
            // Row order is not assumed: a row whose audiogram contains "|50;" expects
            // stopienNiedosluchu2, and the 10 dB row expects stopienNiedosluchu0.
            boolean moderate = f.wynikiPrzefiltrowane.daneAudiogramu.get(row).contains("|50;");
            assertEquals(ctx.getString(moderate ? R.string.stopienNiedosluchu2 : R.string.stopienNiedosluchu0),
                    ((TextView) f.klasyfikacjaWHO.findViewById(R.id.stopienNiedosluchu)).getText().toString());
        }
        assertTrue(f.klasyfikacjaWHO.isShown());

        // the interpretation chooser stores the choice
        shadowOf(a).clickMenuItem(R.id.menuInterpretacjaAudiogramu);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 2 of the chooser should be stored as the string "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> "2".equals(PreferenceManager.getDefaultSharedPreferences(ctx).getString(ctx.getString(R.string.wlasciwosciInterpretacjaAudiogramu), null)));
    }

    @Test
    public void noteSavedReadBackAndFound() throws Exception {
        openResults(20, 30);
        act(1, R.id.menuNotatka);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Fragment editor = null;
        // Finds the note editor among the attached fragments; if there are several, the last match
        // is kept.
        for (Fragment x : a.getSupportFragmentManager().getFragments())
            if (x instanceof VisualizzaRisultatiFragment.TworzenieNotatki) editor = x;
        ((VisualizzaRisultatiFragment.TworzenieNotatki) editor).poleNotatki.setText("After the concert");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The id is read from the filtered list after saving, at the row the note was written for.
        int id = f.wynikiPrzefiltrowane.id.get(1);
        waitFor(() -> "After the concert".equals(f.etykietaNotatki.getText().toString()));
        assertEquals("After the concert", onServer(id).get("notatka"));
        // A fresh WynikiBadan filled by Repozytorium checks the stored copy. The id's index is
        // looked up because the read order is not assumed.
        VisualizzaRisultatiFragment.WynikiBadan read = new VisualizzaRisultatiFragment.WynikiBadan();
        Repozytorium.wczytajBadania(ctx, read);
        assertEquals("After the concert", read.notatka.get(read.id.indexOf(id)));

        // the search filters by note text
        a.searchView.setQuery("concert", false);
        assertEquals(1, f.listaBadan.getCount());
        assertEquals(id, (int) f.wynikiPrzefiltrowane.id.get(0));
        a.searchView.setQuery("", false);
        assertEquals(2, f.listaBadan.getCount());
    }

    @Test
    public void deleteRemovesTheTest() throws Exception {
        openResults(20, 30);
        // The id is captured first, because row 0 disappears once deleted.
        int id = f.wynikiPrzefiltrowane.id.get(0);
        act(0, R.id.menuUsun);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fragment is fetched again on each poll rather than reusing f.
        waitFor(() -> a.podajPrzegladanieWynikowFragment().listaBadan.getCount() == 1);
        assertFalse(a.podajPrzegladanieWynikowFragment().wynikiPrzefiltrowane.id.contains(id));
        // After deletion the record is still found on the server, flagged usuniete.
        assertEquals(true, onServer(id).get("usuniete"));
    }

    @Test
    public void ageNormsInterpolateAndTheAgeIsSavedForTheTest() throws Exception {
        StatProguSlyszenia s = StatProguSlyszenia.statProguSlyszenia;
        // At 750 Hz, midway between 500 and 1000, the estimate must equal the mean of both within
        // 1e-9, which makes it linear in frequency; the third argument is checked the same way at
        // 37.5, between 25 and 50.
        assertEquals((s.estymujProg(500, 45, 50) + s.estymujProg(1000, 45, 50)) / 2, s.estymujProg(750, 45, 50), 1e-9);
        assertEquals((s.estymujProg(1000, 45, 25) + s.estymujProg(1000, 45, 50)) / 2, s.estymujProg(1000, 45, 37.5), 1e-9);

        openResults(40);
        int id = f.wynikiPrzefiltrowane.id.get(0);
        act(0, R.id.menuSzczegoly);
        // Recreating the activity checks that the age screen survives it and still saves.
        controller.recreate();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.ramka) instanceof WynikiAudiometriiWgNormWiekowychFragment);
        WynikiAudiometriiWgNormWiekowychFragment norms = (WynikiAudiometriiWgNormWiekowychFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.ramka);
        // One increment and a confirm must leave 51 on the server for this test.
        norms.zwiekszWiek.performClick();
        norms.zatwierdz.performClick();
        waitFor(() -> Integer.valueOf(51).equals(onServer(id).get("wiek")));
    }

    @Test
    public void shareWritesAnImageAndSendsItKeepingTheLogo() throws Exception {
        // Eight days in milliseconds before now.
        long old = System.currentTimeMillis() - 8 * 86400000L;
        try (FileOutputStream out = ctx.openFileOutput("logo.png", 0)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        File logo = ctx.getFileStreamPath("logo.png"), stale = ctx.getFileStreamPath("audiogram_old.jpg");
        stale.createNewFile();
        // setLastModified returns false on failure, which fails the test. Backdating both files
        // lets the share show that the old audiogram file is removed while the logo is kept.
        assertTrue(logo.setLastModified(old) && stale.setLastModified(old));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(Ustawienia.WYNIK_WYBORLOGO, "logo.png")
                .putString(ctx.getString(R.string.wlasciwosciNaglowek), "Clinic").commit();
        openResults(30);
        act(0, R.id.menuUdostepnij);

        // The chooser intent carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under misatra.health.files, named audiogram_ with 8
        // digits, an underscore, 6 digits and .jpg.
        assertTrue(uri.toString().matches("content://misatra\\.health\\.files/audiogram_\\d{8}_\\d{6}\\.jpg"));
        // The URI's last segment names a non-empty file in the app's files directory.
        File image = ctx.getFileStreamPath(uri.getLastPathSegment());
        assertTrue(image.length() > 0);
        assertTrue(ctx.getContentResolver().openInputStream(uri).read() >= 0);
        assertTrue(logo.exists());
        assertFalse(stale.exists());

        // print writes a PNG and loads it into the page that is printed
        act(0, R.id.menuDrukuj);
        // The HTML last loaded into widokWydruku must reference a PNG of the same name pattern.
        String page = shadowOf(f.widokWydruku).getLastLoadDataWithBaseURL().data;
        assertTrue(page.matches(".*src=\"content://misatra\\.health\\.files/audiogram_\\d{8}_\\d{6}\\.png\".*"));
    }

    @Test
    public void afterATestBackOffersTheRatingOnce() throws Exception {
        // pierwszeSprawdzenie is set four days back.
        BadanieSluchu.podajWlasciwosci(ctx).edit().putLong("pierwszeSprawdzenie", System.currentTimeMillis() - 4 * 86400000L).commit();
        openResults(20, 30);
        // Saving a 60 dB test replaces the results fragment, so the poll waits for an instance
        // other than f.
        new AudiometriaTonalnaFragment.RegistrazioneDatiAudiometriaTonale(a, dati(60), new WspKalibMobile(5), null).uruchom();
        waitFor(() -> a.podajPrzegladanieWynikowFragment() != f && a.podajPrzegladanieWynikowFragment() != null);
        // Three rows: the two saved tests plus the new one.
        assertEquals(3, a.podajPrzegladanieWynikowFragment().listaBadan.getCount());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        // The rating dialog title is tytulOcena with %%nazwa replaced by NAZWAAPLIKACJI.
        assertEquals(ctx.getString(R.string.tytulOcena).replace("%%nazwa", BadanieSluchu.NAZWAAPLIKACJI), shadowOf(rating).getTitle().toString());
        rating.dismiss();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second back press shows no new dialog, so the latest dialog is still the dismissed
        // one.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
    }
}
