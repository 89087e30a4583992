package misatra.health;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import misatra.health.activities.UserActivity;
import misatra.health.adapters.ProfileAdapter;
import misatra.health.db.DBHelper;
import misatra.health.fragments.ProfileFragment2Sanita;
import misatra.health.objects.Intolleranza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Profile rows, completion and health score, intolerances and allergies. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    static SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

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
        idle();
        return (ProfileFragment2Sanita) ((ProfileAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void editTwoRowsShowsCompletion() {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("0%", text(a, R.id.textview_completeperc));
        edit(a, R.id.linearlayout_name, "mario");
        edit(a, R.id.linearlayout_email, "m@x.it");
        assertEquals("Mario", text(a, R.id.name));
        assertEquals("20%", text(a, R.id.textview_completeperc));
        // An empty name is refused and the stored one stays.
        edit(a, R.id.linearlayout_name, "");
        assertEquals("Mario", prefs().getString("profile_name", ""));
    }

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
        press(Dialog.BUTTON_POSITIVE);
        android.database.Cursor c = db().rawQuery("SELECT weight FROM weight", null);
        c.moveToFirst();
        assertEquals(70f, c.getFloat(0), 0.01f);
        assertEquals(a.getString(R.string.lb), prefs().getString("current_weightunit", ""));
    }

    static List<Intolleranza> stored() {
        return Utils.getArrayIntolleranze(prefs(), "intolleranze", "intolleranze_ratings");
    }

    static RecyclerView list(ProfileFragment2Sanita page) {
        RecyclerView rv = page.getView().findViewById(R.id.recyclerview_intolleranze);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void addEditAndRemoveAnIntolerance() {
        // The older format (one key per item) is moved to the current one once.
        prefs().edit().putInt("intolleranze_size", 1).putString("intolleranze_0", "Latte")
                .putInt("intolleranze_ratings_size", 1).putString("intolleranze_ratings_0", "4").commit();
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        ProfileFragment2Sanita page = healthTab(a);
        page.restoreData();
        assertEquals(1, stored().size());
        assertEquals(1, list(page).getAdapter().getItemCount());

        page.getView().findViewById(R.id.add_intolleranza).performClick();
        idle();
        Fragment sheet = a.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) sheet.getView().findViewById(R.id.edittext_name)).setText("glutine");
        ((DiscreteSeekBar) sheet.getView().findViewById(R.id.discreteseekbar)).setProgress(2);
        shadowOf(a).clickMenuItem(R.id.confirm);
        idle();
        assertEquals("Glutine", stored().get(1).getFood());
        assertEquals(2, stored().get(1).getIntensity());
        assertEquals(2, list(page).getAdapter().getItemCount());

        list(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals("Glutine", stored().get(0).getFood());
        assertEquals(1, list(page).getAdapter().getItemCount());
    }
}
