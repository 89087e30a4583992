/*
 * Tests that call the hearing module's storage code directly. They use BazaDanychLokalna and its
 * SQLite helper, BazaDanychSerwer, SynchronizacjaDanych, Repozytorium and the UstawieniaImport and
 * UstawieniaSynchronizacja activities. device() gives every test a new BadanieSluchu.idUrzadzenia
 * and clears UstawieniaSynchronizacja.zadanieNaSerwerze, because both are static and would
 * otherwise carry over between tests. The sync test saves locally, syncs, then sets up a
 * conflicting server save and a local delete, and checks both sides after a second sync. The
 * account test goes through sign-in, the reminder and the password change by working the latest
 * dialog.
 */
package misatra.health.hearing.eaudiologia;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;

import misatra.health.R;
import misatra.health.TestSupport;
import misatra.health.hearing.eaudiologia.VisualizzaRisultatiFragment.WynikiBadan;
import misatra.health.hearing.eaudiologia.baza.BazaDanychLokalna;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;
import misatra.health.hearing.eaudiologia.baza.SynchronizacjaDanych;
import misatra.health.hearing.eaudiologia.ustawienia.UstawieniaImport;
import misatra.health.hearing.eaudiologia.ustawienia.UstawieniaSynchronizacja;

import static misatra.health.hearing.eaudiologia.HearingResultsTest.dati;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pro storage behind APLIKACJAPRO (which stays false): its code is called directly. */
@RunWith(RobolectricTestRunner.class)
public class HearingProStorageTest extends TestSupport {
    /**
     * The default shared preferences, where the sync screens store the account, login, token and
     * password this test checks.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @Before
    public void device() {
        // System.nanoTime makes the id differ between tests, so rows stored under one test's id do
        // not show up in another.
        BadanieSluchu.idUrzadzenia = "dev" + System.nanoTime();
        UstawieniaSynchronizacja.zadanieNaSerwerze = null;
    }

    /**
     * Offsets from Repozytorium's current time, so ordering between saves is set by the offset
     * alone.
     */
    static Timestamp at(long offsetMs) {
        return new Timestamp(Repozytorium.podajAktualnyCzas().getTime() + offsetMs);
    }

    @Test
    public void localSaveThenSyncReachesTheServerAndBack() throws Exception {
        // The account name includes the device id, so every run uses its own account.
        String konto = "ann" + BadanieSluchu.idUrzadzenia + "@example.com";
        BazaDanychSerwer serwer = new BazaDanychSerwer(ctx);
        serwer.ustalKonto(konto, "mobile.eaudiologia", "token");
        BazaDanychLokalna lokalna = new BazaDanychLokalna(ctx);
        Timestamp t = at(0);
        // The returned id is what zapiszNotatke and zapiszWiek attach their values to.
        int id = lokalna.zapiszDaneAudiometriiTonalnej(new WspKalibMobile(5), null, null, t, t, t, dati(20), null, null, false);
        lokalna.zapiszNotatke(id, t, t, "local note", null);
        lokalna.zapiszWiek(id, t, t, 40);
        lokalna.zapiszWiek(id, t, t, 45);
        try (Cursor c = new BazaDanychLokalna.DbHelper(ctx).getReadableDatabase().rawQuery("select wiek from badanie", null)) {
            assertTrue(c.moveToFirst());
            // Both ages are kept in the wiek column joined by ';', with the latest first: "45;40".
            assertEquals("45;40", c.getString(0));
        }

        new SynchronizacjaDanych(ctx).synchronizuj();
        WynikiBadan w = new WynikiBadan();
        serwer.wczytajBadania(w, null);
        // After synchronizuj, wczytajBadania on BazaDanychSerwer returns one test carrying the
        // local note.
        assertEquals(1, w.id.size());
        assertEquals("local note", w.notatka.get(0));
        int idSerwer = w.id.get(0);

        // another device of the account saves a test; the local one is deleted (softly)
        Timestamp later = at(5000);
        // The server save is dated 5 seconds after the local one, as is the local delete below.
        serwer.zapiszDaneAudiometriiTonalnej(new WspKalibMobile(5), null, later, later, later, dati(60), "other device", null, false);
        lokalna.usunBadanie(id, later, later);
        // With null, deleted rows are left out; with the timestamp t, the deleted row comes back
        // marked 1 in usuniete.
        lokalna.wczytajBadania(w, null);
        assertEquals(0, w.id.size());
        lokalna.wczytajBadania(w, t);
        assertEquals(1, (int) w.usuniete.get(0));

        // The second synchronizuj returns 1. Afterwards the local side holds the server's later
        // test, and the server no longer lists the id it had before.
        assertEquals(1, new SynchronizacjaDanych(ctx).synchronizuj());
        lokalna.wczytajBadania(w, null);
        assertEquals("other device", w.notatka.get(0));
        serwer.wczytajBadania(w, null);
        assertEquals(1, w.id.size());
        assertFalse(w.id.contains(idSerwer));
    }

    @Test
    public void importTakesThisDevicesTestsFromTheServer() throws Exception {
        // Two saves through Repozytorium. The import screen then finishes on its own, and once it
        // has, the local store holds both tests.
        Repozytorium.zapiszDaneAudiometriiTonalnej(ctx, new WspKalibMobile(5), dati(30));
        Repozytorium.zapiszDaneAudiometriiTonalnej(ctx, new WspKalibMobile(5), dati(40));
        UstawieniaImport a = Robolectric.buildActivity(UstawieniaImport.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        WynikiBadan w = new WynikiBadan();
        new BazaDanychLokalna(ctx).wczytajBadania(w, null);
        assertEquals(2, w.id.size());
    }

    /** Opens the sync settings screen and picks a row of its account list. */
    UstawieniaSynchronizacja pickAccount(int row) {
        // setup() opens the dialog with the account list. Its row is clicked and then confirmed
        // with the positive button.
        UstawieniaSynchronizacja a = Robolectric.buildActivity(UstawieniaSynchronizacja.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.listaOpcji);
        // performItemClick needs the row's child view, so the row must already be laid out.
        list.performItemClick(list.getChildAt(row), row, row);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return a;
    }

    void fill(int id, String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).setText(text);
    }

    @Test
    public void accountChainSignsInRemindsAndChangesThePassword() throws Exception {
        // Granting GET_ACCOUNTS and adding one device account puts that account at row 0, with the
        // other-account option at row 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("ann@gmail.com", "com.google"));

        // a device account signs in at once
        UstawieniaSynchronizacja a = pickAccount(0);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listaOpcji);
        assertEquals("ann@gmail.com", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(ctx.getString(R.string.opcjaInneKonto), ((TextView) list.getChildAt(1)).getText().toString());
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ann@gmail.com", prefs.getString(BazaDanychSerwer.SYNCHRONIZACJA_KONTO, null));
        // The stored token is "token-" followed by the account name.
        assertEquals("token-ann@gmail.com", prefs.getString(BazaDanychSerwer.SYNCHRONIZACJA_HASLOANDROID, null));

        // the module's own account through the sign-in dialog
        a = pickAccount(1);
        // The sign-in dialog shows after background work, so the test waits until the password
        // field exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okienkoEdycjiHaslo) != null);
        fill(R.id.okienkoEdycjiLogin, "bob@example.com");
        fill(R.id.okienkoEdycjiHaslo, "secret1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UstawieniaSynchronizacja signedIn = a;
        waitFor(signedIn::isFinishing);
        // A successful sign-in stores the login and a token of the same form as for the device
        // account.
        assertEquals("bob@example.com", prefs.getString("eaudiologiaLogin", null));
        assertEquals("token-bob@example.com", prefs.getString(BazaDanychSerwer.SYNCHRONIZACJA_HASLOANDROID, null));

        // password reminder, from the sign-in dialog
        a = pickAccount(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.przypomnijHaslo) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.przypomnijHaslo).performClick();
        // The reminder swaps in a dialog without a password field; waiting for it to disappear
        // means the swap is done.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okienkoEdycjiHaslo) == null);
        fill(R.id.okienkoEdycjiLogin, "bob@example.com");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UstawieniaSynchronizacja reminded = a;
        waitFor(reminded::isFinishing);
        // The toast is the string resource with %%email replaced by the login entered.
        assertEquals(ctx.getString(R.string.etykietaWyslanoEmail).replace("%%email", "bob@example.com"), ShadowToast.getTextOfLatestToast());

        // password change, from the sign-in dialog
        a = pickAccount(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zmienHaslo) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zmienHaslo).performClick();
        // The change dialog appears after a wait, marked by its new-password field.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okienkoEdycjiNoweHaslo) != null);
        fill(R.id.okienkoEdycjiNoweHaslo, "secret2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UstawieniaSynchronizacja changed = a;
        waitFor(changed::isFinishing);
        // After the change, the new password is stored under eaudiologiaHaslo.
        assertEquals("secret2", prefs.getString("eaudiologiaHaslo", null));
    }
}
