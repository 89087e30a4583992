/*
 * Robolectric tests that drive SettingsActivity through its hub rows and dialogs, then check the
 * effects in preferences, the diary database, the feedback HealthServer records, toasts and
 * started activities. open builds the screen, may tap one row and idles the main looper, so later
 * steps can find the dialog or screen the tap opened; confirm and sendHint then act on the latest
 * dialog. Work that goes over the network is awaited with waitFor from TestSupport. lastFeedback
 * reads the newest entry in HealthServer's shared list, so feedback checks depend on which request
 * arrived last.
 */
package misatra.health;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import misatra.health.activities.FirstLaunchActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.SettingsActivity;
import misatra.health.db.DBHelper;
import stubs.server.HealthServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub, data and storage, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

    /**
     * The tests seed and check flags and the language in this private preferences file, so their
     * assertions hold only while the app uses the same file.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /** Opens the settings and taps a row of the hub (none for 0). */
    static SettingsActivity open(int row) {
        // setup() runs the full create, start and resume sequence, so the hub's rows exist before
        // any click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        if (row != 0) settings.findViewById(row).performClick();
        // Runs the work the click posted, so the dialog or screen it opens exists before the
        // caller inspects it.
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    /**
     * Assumes the newest dialog is a support AlertDialog; any other kind fails the cast. Idling
     * afterwards lets the button's listener finish its posted work.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the hint dialog, types the text and submits it without waiting for the send; callers
     * wait for the outcome with waitFor.
     */
    static void sendHint(SettingsActivity settings, String text) {
        settings.findViewById(R.id.button_sendhint).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_feedback)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
    }

    /**
     * Throws when the list is empty, which is why the language test checks isEmpty before calling
     * it.
     */
    static Map<String, Object> lastFeedback() {
        return HealthServer.feedback.get(HealthServer.feedback.size() - 1);
    }

    @Test
    public void resetTutorialsShowsFirstLaunchAgain() {
        // commit writes synchronously, so the activity built next already sees both flags set to
        // true.
        prefs().edit().putBoolean("skipTutorial", true).putBoolean("hideguidemain", true).commit();
        open(R.id.button_reset_tutorials);
        confirm();
        // The default is true, so this passes only if the reset writes false; simply removing the
        // key would fail.
        assertFalse(prefs().getBoolean("hideguidemain", true));
        HomeFirstActivity home = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        // A fresh home screen starting FirstLaunchActivity shows that the reset reached the flag
        // the home screen checks.
        assertEquals(FirstLaunchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hintReachesServerAndOfflineSaysNotSent() {
        SettingsActivity settings = open(0);
        sendHint(settings, "more charts");
        // The hint goes out in the background, so the toast appears only after the reply reaches
        // the main looper.
        waitFor(() -> ShadowToast.showedToast(settings.getString(R.string.feedbackHintSent)));
        // The recorded comment is the typed text with a "hint: " prefix.
        assertEquals("hint: more charts", lastFeedback().get("comment"));

        // Count taken before going offline; the final assertion compares against it to show no
        // request arrived.
        int sent = HealthServer.feedback.size();
        // With no active network, the app sees no connection before it tries to send.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clears the earlier success toast so the assertFalse below checks only the offline
        // attempt.
        ShadowToast.reset();
        sendHint(settings, "offline");
        waitFor(() -> ShadowToast.showedToast(settings.getString(R.string.errorConnectionFailed)));
        assertFalse(ShadowToast.showedToast(settings.getString(R.string.feedbackHintSent)));
        assertEquals(sent, HealthServer.feedback.size());
    }

    @Test
    public void deleteDiaryTables() {
        // Inserts through the app's own helper, so the row is in the note table before the screen
        // opens.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues note = new ContentValues();
        note.put("date", "2026.01.01 10:00");
        note.put("data", "headache");
        db.insert("note", null, note);
        SettingsActivity settings = open(R.id.textview_dataandstorage);
        settings.findViewById(R.id.button_empty_db).performClick();
        // Checked right after the click with no waiting, so emptying the table has to finish on
        // the main thread.
        assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper(settings).getReadableDatabase(), "note"));
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.reset_done_db)));
    }

    @Test
    public void italianIsStoredShownAndSent() {
        SettingsActivity settings = open(R.id.settings_language);
        settings.findViewById(R.id.language_it).performClick();
        confirm();
        // Picking Italian and confirming stores the language code "it".
        assertEquals("it", prefs().getString("current_language", null));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeFirstActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart drop the existing task, so every screen is
        // rebuilt in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A new settings screen reads the stored language, so its toolbar and language row show
        // Italian text.
        SettingsActivity again = open(0);
        assertEquals("Impostazioni", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Italiano", ((TextView) again.findViewById(R.id.textview_language_current)).getText().toString());
        sendHint(again, "ciao");
        // HealthServer's list is shared across tests, so the wait also matches this comment to
        // avoid picking up an older entry.
        waitFor(() -> !HealthServer.feedback.isEmpty() && "hint: ciao".equals(lastFeedback().get("comment")));
        // The feedback carries the stored language in its lang field.
        assertEquals("it", lastFeedback().get("lang"));
    }
}
