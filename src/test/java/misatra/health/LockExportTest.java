/*
 * Exercises two screens through Robolectric: the emergency card that can be pushed onto the
 * lock-screen wallpaper, and the export that writes a PDF to external storage and then lists,
 * opens and deletes it. A nested shadow stands in for WallpaperManager and keeps the lock bitmap
 * in static fields, which the first test seeds and reads between menu clicks. The export test
 * fills the preferences and database directly, runs the export and reads the PDF bytes back. It
 * then works the saved-files list through its open and erase buttons.
 */
package misatra.health;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import misatra.health.activities.ExportActivity;
import misatra.health.activities.ICELockScreenActivity;
import misatra.health.db.DBHelper;
import misatra.health.objects.Intolleranza;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emergency lock screen and the PDF export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockExportTest.Wallpapers.class)
public class LockExportTest extends TestSupport {

    /**
     * Robolectric 4.18.1's ShadowWallpaperManager names an API 36 class and cannot load under sdk 35;
     * this one keeps the lock-screen bitmap the same way.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Lock-screen bitmap from the last setBitmap call with FLAG_LOCK; null after a successful
         * clear. It is static, so it outlives each test instance, and the test sets it itself
         * before every check that depends on it.
         */
        static Bitmap lock;
        /**
         * When true, clear throws so the error path can be driven; it stays set until the test
         * changes it.
         */
        static boolean broken;

        @Implementation protected boolean isWallpaperSupported() { return true; }
        @Implementation protected boolean isSetWallpaperAllowed() { return true; }
        /**
         * A black drawable, so code that reads the current wallpaper gets a non-null one.
         */
        @Implementation protected Drawable getDrawable() { return new ColorDrawable(Color.BLACK); }

        @Implementation
        protected void clear(int which) throws IOException {
            // Throws before nulling, so a failed clear leaves the previous bitmap in place, which
            // the loop below asserts.
            if (broken) throw new IOException("clear failed");
            lock = null;
        }

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            // Only the lock-screen flag is recorded; a call for the home screen alone leaves lock
            // untouched. The nonzero return counts as a successful set.
            if (which == WallpaperManager.FLAG_LOCK) lock = bitmap;
            return 1;
        }
    }

    SharedPreferences prefs;

    @Before
    public void grantStorage() {
        // Storage permissions are granted up front so the export can write its PDF under external
        // storage without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    @Test
    public void savedCardBecomesLockWallpaper() {
        // The blood type is stored as an index; the test expects index 2 to read as ending in "0
        // Rh-".
        prefs.edit().putString("profile_blood", "2").commit();
        Utils.addArrayIntolleranze(prefs, Arrays.asList(new Intolleranza("Peanuts", 5)), "allergie", "allergie_ratings");
        ICELockScreenActivity lock = Robolectric.buildActivity(ICELockScreenActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(((TextView) lock.findViewById(R.id.blood)).getText().toString().endsWith("0 Rh-"));
        assertTrue(((TextView) lock.findViewById(R.id.allergies)).getText().toString().contains("Peanuts"));

        shadowOf(lock).clickMenuItem(R.id.edit);
        shadowOf(getMainLooper()).idle();
        ((EditText) lock.findViewById(R.id.edit_ice)).setText("+39 333 1234567");
        ((CompoundButton) lock.findViewById(R.id.switchLockScreen)).setChecked(true);
        shadowOf(lock).clickMenuItem(R.id.save);
        // The wallpaper is not set by the time the click returns, so the test waits until the
        // shadow holds a bitmap instead of asserting at once.
        waitFor(() -> Wallpapers.lock != null);
        assertEquals("+39 333 1234567", prefs.getString("lockScreenICENumber", null));
        assertTrue(prefs.getBoolean("switch_lockscreen", false));
        assertEquals(lock.getString(R.string.ice) + ": +39 333 1234567", ((TextView) lock.findViewById(R.id.ice)).getText().toString());

        // Switched off, the card is cleared; a failure shows an error instead.
        for (boolean broken : new boolean[]{false, true}) {
            Wallpapers.broken = broken;
            // A bitmap is seeded on each pass so the pass can tell whether clear removed it.
            Wallpapers.lock = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            shadowOf(lock).clickMenuItem(R.id.edit);
            shadowOf(getMainLooper()).idle();
            ((CompoundButton) lock.findViewById(R.id.switchLockScreen)).setChecked(false);
            shadowOf(lock).clickMenuItem(R.id.save);
            shadowOf(getMainLooper()).idle();
            // Pass one: clear succeeds, lock becomes null and no toast shows. Pass two: clear
            // throws, the bitmap stays and the generic error toast shows.
            assertEquals(broken, Wallpapers.lock != null);
            assertEquals(broken, ShadowToast.showedToast(lock.getString(R.string.error_generic)));
            // The switch is stored as off in both passes, even when clearing the wallpaper failed.
            assertFalse(prefs.getBoolean("switch_lockscreen", true));
        }
    }

    @Test
    public void exportTwoSectionsThenListOpenAndDelete() throws Exception {
        prefs.edit().putString("profile_name", "Maria").putString("profile_surname", "Rossi").commit();
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues wc = new ContentValues();
        // One wc row with coded values; the export is expected to render form 2 as Loose,
        // consistency 3 as Lumpy and floating 1 as Floating.
        for (String[] kv : new String[][]{{"datetime", "2026.03.02 08:15"}, {"forma", "2"}, {"consistenza", "3"}, {"odore", "40"},
                {"colore", "1"}, {"galleggia", "1"}, {"urgenza", "4.0"}, {"sangue", "0"}, {"note", "after coffee"}})
            wc.put(kv[0], kv[1]);
        db.insert("wc", null, wc);
        ContentValues note = new ContentValues();
        note.put("date", "2026.03.02 09:00");
        note.put("data", "private note");
        // A note row that must stay out of the PDF because the notes section is unchecked.
        db.insert("note", null, note);

        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((CompoundButton) export.findViewById(R.id.checkbox_intolleranzeeallergie)).setChecked(false);
        ((CompoundButton) export.findViewById(R.id.checkbox_pasti)).setChecked(false);
        ((CompoundButton) export.findViewById(R.id.checkbox_note)).setChecked(false);
        // With three sections unchecked, the profile header and the wc entries are what remains to
        // export.
        export.findViewById(R.id.button_export).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Health");
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        File pdf = folder.listFiles()[0];
        // ISO-8859-1 maps each byte to one char, so the binary PDF decodes without loss and its
        // text literals can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text.contains("(Maria Rossi)"));
        assertTrue(text.contains("2026.03.02 08:15   Loose   Lumpy   Smell:40/100   Urgency:4.0/5   Floating   Notes: after coffee"));
        assertFalse(text.contains("private note"));

        // The second page lists the first export, opens it through the FileProvider and deletes it.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) export.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        // Robolectric runs no layout pass of its own; measuring and laying out makes the
        // RecyclerView bind its first row, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.button_open).performClick();
        Intent view = shadowOf(export).getNextStartedActivity();
        // The open button hands the file out as a content URI under the provider's external_files
        // path, not as a file path.
        assertEquals("content://misatra.health.provider/external_files/Health/" + pdf.getName(), view.getData().toString());
        list.getChildAt(0).findViewById(R.id.button_erase).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete runs from the confirmation's positive button; idling lets it finish before
        // the file is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(pdf.exists());
    }
}
