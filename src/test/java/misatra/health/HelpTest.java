/*
 * Checks the help content that the app shows: the home info sheet, the colour help reached from
 * the add WC screen, and the headache and sciatica sheets opened from the add-event sheet. Each
 * test starts from HomeTest.home(), which waits for the home screen to load. shown() lets the main
 * looper run 100 ms of posted work and then finds the fragment of a given class, and rows()
 * flattens the laid-out list rows into alternating question and answer texts.
 */
package misatra.health;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import misatra.health.activities.AddWCActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.InfoActivity;
import misatra.health.fragments.BSDFCalendarAddEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends TestSupport {

    /** The fragment of that class the activity shows, once pending work and layout have run. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // idleFor moves the main looper clock forward 100 ms, which runs tasks that are ready and
        // those posted with delays inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Returns the first matching fragment in the manager's list. If none matches, it throws an
        // AssertionError naming the type, so a missing sheet fails the test with that name.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The question and answer texts of the list's laid-out rows, in order. */
    static List<String> rows(ViewGroup list) {
        List<String> r = new ArrayList<>();
        // Only laid-out children are read, not adapter items. Each row adds two entries, its
        // question and then its answer.
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : new int[]{R.id.textview_question, R.id.textview_answer})
                r.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return r;
    }

    @Test
    public void homeInfoItemShowsHomeSection() {
        HomeFirstActivity home = HomeTest.home();
        shadowOf(home).clickMenuItem(R.id.info);
        View sheet = shown(home, InfoBottomSheetDialogFragment.class).getView();
        assertEquals("Info - Health", ((Toolbar) sheet.findViewById(R.id.toolbar)).getTitle());
        // The toolbar's background is expected to be a plain ColorDrawable in the primary colour.
        assertEquals(home.getColor(R.color.primary), ((ColorDrawable) sheet.findViewById(R.id.toolbar).getBackground()).getColor());
        List<String> rows = rows((ViewGroup) sheet.findViewById(R.id.recyclerview));
        // Eight entries are four rows of question and answer, so entry 7 is the fourth answer.
        assertEquals(8, rows.size());
        assertEquals(home.getString(R.string.q_home_1), rows.get(0));
        assertEquals(home.getString(R.string.a_home_4), rows.get(7));
    }

    @Test
    public void wcHelpShowsInInfoActivity() {
        HomeFirstActivity home = HomeTest.home();
        home.findViewById(R.id.calendarFAB).performClick();
        // The add-event sheet's addWC view starts the add WC screen, which is built from that
        // intent.
        shown(home, BSDFCalendarAddEvent.class).getView().findViewById(R.id.addWC).performClick();
        AddWCActivity wc = Robolectric.buildActivity(AddWCActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        wc.findViewById(R.id.help_colore).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(wc).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Info - Colour", ((Toolbar) info.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = (RecyclerView) info.findViewById(R.id.recyclerview);
        // The adapter holds 6 items, while rows() reads only the rows that are laid out. The first
        // row gives title1 and then desc1.
        assertEquals(6, list.getAdapter().getItemCount());
        List<String> rows = rows(list);
        assertEquals(info.getString(R.string.info_wc_colore_title1), rows.get(0));
        assertEquals(info.getString(R.string.info_wc_colore_desc1), rows.get(1));
    }

    @Test
    public void headacheAndSciaticaRowsOpenTheirSheets() {
        HomeFirstActivity home = HomeTest.home();
        home.findViewById(R.id.calendarFAB).performClick();
        shown(home, BSDFCalendarAddEvent.class).getView().findViewById(R.id.addHeadache).performClick();
        // shown throws if the sheet is absent, so this call is the assertion.
        shown(home, FragmentHeadache.class);
        // The add-event sheet is opened again for the second choice.
        home.findViewById(R.id.calendarFAB).performClick();
        shown(home, BSDFCalendarAddEvent.class).getView().findViewById(R.id.addSciatica).performClick();
        shown(home, FragmentSciatica.class);
    }
}
