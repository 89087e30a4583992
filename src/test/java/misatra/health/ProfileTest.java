/*
 * Covers the profile screen in Robolectric: editing rows and the completion percentage, the BMI
 * and health score in each weight unit, the weight dialog's unit conversion, the cropped photo,
 * and the intolerance list with its edit sheet. It also runs the hand-tremor test on synthetic
 * accelerometer data. Static helpers open profile rows, press dialog buttons, read views and idle
 * the main looper so posted work lands before each assertion. The tremor tests feed sensor events
 * through the shadow SensorManager and push the screen's wall-clock deadlines into the past by
 * reflection. They check what is stored in the handtremor and handtremor_ref tables.
 */
package misatra.health;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import misatra.health.activities.UserActivity;
import misatra.health.adapters.ProfileAdapter;
import misatra.health.db.DBHelper;
import misatra.health.fragments.ProfileFragment2Sanita;
import misatra.health.handtremor.HandTremorHelper;
import misatra.health.handtremor.HandTremorTest;
import misatra.health.objects.Intolleranza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile rows, completion and health score, intolerances and allergies, the hand-tremor test. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    static SQLiteDatabase db() {
        // Opens a fresh helper on each call; every query in this class goes through it.
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the latest AlertDialog and idles, so work posted by its handler is done
     * before the caller asserts.
     */
    static void press(int button) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Opens a profile row's dialog, types the text into its field and confirms with the positive
     * button.
     */
    static void edit(UserActivity a, int row, String text) {
        a.findViewById(row).performClick();
        ((EditText) dialog().findViewById(R.id.edittext)).setText(text);
        press(Dialog.BUTTON_POSITIVE);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile on its health tab, and that tab's page. */
    static ProfileFragment2Sanita healthTab(UserActivity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // Idling lets the pager attach the health page before it is read.
        idle();
        return (ProfileFragment2Sanita) ((ProfileAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void editTwoRowsShowsCompletion() {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        // A fresh profile has no field filled.
        assertEquals("0%", text(a, R.id.textview_completeperc));
        edit(a, R.id.linearlayout_name, "mario");
        edit(a, R.id.linearlayout_email, "m@x.it");
        // The stored name is shown capitalised: "mario" reads "Mario".
        assertEquals("Mario", text(a, R.id.name));
        // Two filled fields read 20%, so each field is worth 10%.
        assertEquals("20%", text(a, R.id.textview_completeperc));
        // An empty name is refused and the stored one stays.
        edit(a, R.id.linearlayout_name, "");
        assertEquals("Mario", prefs().getString("profile_name", ""));
        // Deleting the first digit of a height leaves the rest as typed.
        a.findViewById(R.id.linearlayout_height).performClick();
        EditText height = dialog().findViewById(R.id.edittext);
        height.setText("1.75");
        // Removing the leading digit must not make the field rewrite or reject what remains.
        height.getText().delete(0, 1);
        assertEquals(".75", height.getText().toString());
    }

    /**
     * Fills every profile key with fixed values, and stores the weight unit as its display string,
     * so the loop can switch units between runs.
     */
    static void fullProfile(String unit) {
        prefs().edit().putString("profile_name", "Mario").putString("profile_surname", "Rossi")
                .putString("profile_birthdate", "01/02/1980").putString("profile_height", "1.5")
                .putString("profile_gender", "0").putString("profile_blood", "1").putString("profile_email", "m@x.it")
                .putString("profile_tel", "123").putString("profile_photo", "file:///none.png")
                .putString("current_weightunit", unit).commit();
    }

    @Test
    public void healthScoreAndBmiInEachUnit() {
        ContentValues cv = new ContentValues();
        // Weight rows hold kilograms; only the display unit changes across the loop, so BMI and
        // score must stay the same.
        cv.put("weight", "70");
        cv.put("datetime", System.currentTimeMillis());
        db().insert("weight", null, cv);
        Utils.addArrayIntolleranze(prefs(), Arrays.asList(new Intolleranza("Latte", 6)), "intolleranze", "intolleranze_ratings");
        Context c = RuntimeEnvironment.getApplication();
        for (int unit : new int[]{R.string.kg, R.string.lb, R.string.oz}) {
            fullProfile(c.getString(unit));
            UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
            assertEquals("100%", text(a, R.id.textview_completeperc));
            // 70 kg at 1.5 m: BMI 31.1, eleven 1 % steps down to 21; the intolerance of unknown
            // intensity costs 1 % and 1 point: (100 * 0.99 - 1) * 0.99^11 = 87.7.
            assertEquals("31", text(a, R.id.textview_bmi));
            assertEquals("87%", text(a, R.id.textview_healthstatus));
        }
    }

    @Test
    public void weightDialogStoresKgFromTheChosenUnit() {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        a.findViewById(R.id.linearlayout_weight).performClick();
        idle();
        ((AppCompatSpinner) dialog().findViewById(R.id.spinnerUnit)).setSelection(1);
        idle();
        ((EditText) dialog().findViewById(R.id.edittext)).setText("154.3");
        // 154.3 lb × 0.45359 ≈ 69.99 kg, which the check accepts within 0.05 of 70.
        press(Dialog.BUTTON_POSITIVE);
        android.database.Cursor c = db().rawQuery("SELECT weight FROM weight", null);
        c.moveToFirst();
        assertEquals(70f, c.getFloat(0), 0.05f);
        // The unit picked in the dialog is remembered as the current one.
        assertEquals(a.getString(R.string.lb), prefs().getString("current_weightunit", ""));
    }

    static Bitmap shown(android.app.Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void croppedPhotoIsStoredAndShownRound() throws Exception {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        a.findViewById(R.id.img_icon).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // An activity started from a fragment carries extra bits above the low 16 of the request
        // code, so only those low bits are compared.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode & 0xffff);
        File png = new File(a.getFilesDir(), "crop.png");
        // A 40x30 PNG, wider than tall, so the round crop has to cut the width.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Robolectric's default graphics cannot decode an image from a file descriptor (a file: uri),
        // so the cropped file is handed back as a content: uri whose stream holds its bytes.
        Uri uri = Uri.parse("content://cropper/crop.png");
        byte[] bytes = Files.readAllBytes(png.toPath());
        // The shadow resolver returns these bytes each time the app opens the content URI.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // Delivers the result as if the crop screen had finished with the image's URI.
        shadowOf(a).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The URI itself is stored as the photo.
        assertEquals(uri.toString(), prefs().getString("profile_photo", ""));
        // The photo alone is one field, hence 10%.
        assertEquals("10%", text(a, R.id.textview_completeperc));
        // The 40x30 image is cut to its centred 30x30 circle, on the profile and in the home drawer's header.
        assertEquals(30, shown(a, R.id.img_icon).getWidth());
        // The home screen's drawer header shows the same 30-pixel circle.
        assertEquals(30, shown(HomeTest.home(), R.id.imageviewProfile).getHeight());
    }

    static List<Intolleranza> stored() {
        // The list is rebuilt from two parallel keys, names and ratings, read index by index.
        return Utils.getArrayIntolleranze(prefs(), "intolleranze", "intolleranze_ratings");
    }

    static RecyclerView list(ProfileFragment2Sanita page) {
        RecyclerView rv = page.getView().findViewById(R.id.recyclerview_intolleranze);
        // Measure and layout bind the rows, so view holders exist for
        // findViewHolderForAdapterPosition.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    static Fragment top(UserActivity a) {
        // Idling commits any pending fragment transaction before the container is read.
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Types the name into the sheet and confirms through the activity's menu item.
     */
    static void save(UserActivity a, Fragment sheet, String name) {
        ((EditText) sheet.getView().findViewById(R.id.edittext_name)).setText(name);
        shadowOf(a).clickMenuItem(R.id.confirm);
        idle();
    }

    @Test
    public void addEditAndRemoveAnIntolerance() {
        // The older format (one key per item) is moved to the current one once.
        prefs().edit().putInt("intolleranze_size", 1).putString("intolleranze_0", "Latte")
                .putInt("intolleranze_ratings_size", 1).putString("intolleranze_ratings_0", "4").commit();
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        ProfileFragment2Sanita page = healthTab(a);
        // Reloads the page so it lists what the migration wrote.
        page.restoreData();
        // The one legacy item survives the move to the current format.
        assertEquals(1, stored().size());
        assertEquals(1, list(page).getAdapter().getItemCount());

        page.getView().findViewById(R.id.add_intolleranza).performClick();
        Fragment sheet = top(a);
        ((DiscreteSeekBar) sheet.getView().findViewById(R.id.discreteseekbar)).setProgress(2);
        // Seek bar progress 2 is stored as intensity 2, and the lower-case name is stored
        // capitalised.
        save(a, sheet, "glutine");
        assertEquals("Glutine", stored().get(1).getFood());
        assertEquals(2, stored().get(1).getIntensity());
        assertEquals(2, list(page).getAdapter().getItemCount());

        // Modify replaces the profile; back on it, the health tab shows the edited list.
        list(page).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The item's dialog opens the edit sheet from its negative button, in place of the
        // profile.
        press(Dialog.BUTTON_NEGATIVE);
        sheet = top(a);
        ((CompoundButton) sheet.getView().findViewById(R.id.checkbox)).setChecked(true);
        // The checked box marks the intensity as unknown, stored as 6, the same rating the score
        // test counts as unknown.
        save(a, sheet, "orzo");
        assertEquals(6, stored().get(1).getIntensity());
        RecyclerView shown = list(page);
        // The page's list is visible again once the sheet closes.
        assertTrue(shown.isShown());
        assertEquals("Orzo", ((TextView) shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());

        shown.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirming on the first item removes it, leaving the edited item at index 0.
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals("Orzo", stored().get(0).getFood());
        assertEquals(1, list(page).getAdapter().getItemCount());
    }

    /** 30 s of accelerometer rows at 80 per second, gravity plus a tremor at the given frequency. */
    static float[][] samples(double hz) {
        // 30 s × 80 rows a second = 2400 rows; z is gravity plus a 0.5 sine, with i / 80 as the
        // time in seconds.
        float[][] rows = new float[2400][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new float[]{0f, 0f, 9.81f + 0.5f * (float) Math.sin(2 * Math.PI * hz * i / 80)};
        return rows;
    }

    /** The screen's deadlines follow the wall clock, which the test cannot advance: it moves them back. */
    static void expire(HandTremorTest t) throws Exception {
        // The screen keeps its deadline in a private field named calendar; reflection replaces it.
        Field f = HandTremorTest.class.getDeclaredField("calendar");
        f.setAccessible(true);
        Calendar past = Calendar.getInstance();
        // Two seconds in the past, so any deadline the screen checks against it has already
        // passed.
        past.add(Calendar.SECOND, -2);
        f.set(t, past);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Runs the test from the health tab's button, fed a tremor of the given frequency, up to its summary. */
    static HandTremorTest tremorRun(UserActivity a, ProfileFragment2Sanita page, double hz) throws Exception {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        page.getView().findViewById(R.id.add_stress).performClick();
        final HandTremorTest t = (HandTremorTest) top(a);
        // The screen keeps the display on while it runs.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        t.getView().findViewById(R.id.buttonStart).performClick();
        // Ends the countdown started by the button at once.
        expire(t);
        final ShadowSensorManager shadow = shadowOf(sm);
        waitFor(() -> {
            // Each poll advances the clock by one second until the screen has registered as a
            // listener.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return shadow.hasListener(t);
        });
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Every event carries timestamp 1, so the test depends only on the count of rows fed, not
        // on their timing.
        for (float[] row : samples(hz))
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, row).setTimestamp(1).build());
        expire(t);
        // With the deadline expired again, one more zero event lets the screen notice it and stop
        // listening.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[3]).setTimestamp(1).build());
        assertTrue(!shadow.hasListener(t));
        idle();
        return t;
    }

    static int rows(String table) {
        // Counts the rows of a table through a full SELECT.
        return db().rawQuery("SELECT * FROM " + table, null).getCount();
    }

    @Test
    public void tremorRunGivesItsFrequencyAndIsStored() throws Exception {
        // Six reference runs at 4.6875 Hz are stored already.
        StringBuilder ref = new StringBuilder();
        // Builds the stored form, a bracketed list of Arrays.toString rows separated by commas.
        for (float[] row : samples(4.6875)) ref.append(ref.length() == 0 ? "[" : ",").append(Arrays.toString(row));
        ContentValues cv = new ContentValues();
        cv.put("data", ref + "]");
        cv.put("datetime", 1L);
        // Six identical reference runs; with only these the health tab still reads not ready.
        for (int i = 0; i < 6; i++) db().insert("handtremor_ref", null, cv);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        final ProfileFragment2Sanita page = healthTab(a);
        assertEquals(a.getString(R.string.notReady), text(page, R.id.tViewReady));

        // The seventh run completes the references and the health tab is ready with their mean.
        tremorRun(a, page, 5).getView().findViewById(R.id.buttonSave).performClick();
        idle();
        // The seventh run is saved as a reference, not as a normal run.
        assertEquals(7, rows("handtremor_ref"));
        waitFor(() -> text(page, R.id.tViewReady).equals(a.getString(R.string.ready)));
        // The mean of the references: (6 × 4.6875 + 5) / 7 = 33.125 / 7 ≈ 4.732, shown as 4.73.
        assertEquals("4.73", text(page, R.id.textview_freq_current));

        // Later runs are compared with the lowest reference: (5 - 4.6875) * 100 % of stress.
        HandTremorTest t = tremorRun(a, page, 5);
        // The mean frequency is shown with two integer digits, so 5 reads 05.00.
        assertEquals(a.getString(R.string.meanFrequency) + ": 05.00", text(t, R.id.resultMeanFreq));
        // Against the lowest reference, 4.6875: (5 − 4.6875) × 100 = 31.25.
        assertEquals("31.25 " + a.getString(R.string.percentOfStress), text(t, R.id.textview_alphaProb));
        t.getView().findViewById(R.id.buttonSave).performClick();
        idle();
        Cursor run = db().rawQuery("SELECT data FROM handtremor", null);
        run.moveToFirst();
        // The saved run parses back to the fed frequency.
        assertEquals(5, HandTremorHelper.getInstance().parseFreqFromString(run.getString(0)), 0.001);

        page.getView().findViewById(R.id.reset_stress).performClick();
        press(Dialog.BUTTON_POSITIVE);
        // Reset empties both the reference table and the run table.
        assertEquals(0, rows("handtremor_ref") + rows("handtremor"));
        assertEquals(a.getString(R.string.notReady), text(page, R.id.tViewReady));
    }
}
