/*
 * Tests that seed diary tables through DBHelper, open StatsActivity, tap a row of its statistics
 * list and read the MPAndroidChart data the opened fragment built. The datetimes come from
 * daysAgo, at and day, which count back from today, so expected labels move with the current date
 * while the counts and hours stay fixed. open finds a row by its text, clicks it, idles the looper
 * and checks the resulting title. set, ys, xLabel and pie turn chart entries into short strings,
 * so each assertion compares a whole data set at once.
 */
package misatra.health;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import misatra.health.activities.StatsActivity;
import misatra.health.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Each statistics screen's charts hold what the diary rows imply. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest extends TestSupport {

    /**
     * Counts back whole days from now and sets the given hour at minute 15; seconds and
     * milliseconds keep the current time. For example, daysAgo(2, 8) is two days back at 08:15.
     */
    static Calendar daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 15);
        return c;
    }

    /** The diary's datetime text. */
    static String at(int days, int hour) {
        // Formatted with the app's own diary format, so the rows parse the same way as rows the
        // app wrote.
        return Utils.simpleDateFormatComplete.format(daysAgo(days, hour).getTime());
    }

    /** The charts' day label. */
    static String day(int days) {
        // The hour does not matter here because the stats format labels only the day.
        return Utils.simpleDateFormatForStats.format(daysAgo(days, 0).getTime());
    }

    /**
     * Takes column and value pairs, so an odd count throws on the missing value. Every value goes
     * in as text via String.valueOf; for example, 70 is stored as "70".
     */
    static void insert(String table, Object... columnsAndValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            cv.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(table, null, cv);
    }

    /**
     * Only the datetime and colour change between rows; all other wc columns are fixed.
     */
    static void wc(String datetime, int colore) {
        insert("wc", "datetime", datetime, "forma", 1, "consistenza", 1, "colore", colore, "odore", 1,
                "galleggia", 0, "urgenza", 0, "sangue", 0, "note", "");
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the statistics list's row and returns the screen it opens. */
    static Fragment open(StatsActivity a, int row) {
        // Scans only the rows the RecyclerView has laid out, and casts each one to TextView. A row
        // that is not laid out is never clicked.
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(s(row)))
                list.getChildAt(i).performClick();
        // Idling commits the fragment transaction the click posted, so the container holds the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // only the screen's own toolbar shows, not the activity's above it
        assertFalse(a.findViewById(R.id.toolbar).isShown());
        // The action bar title is the statistics label, then " - ", then the row text; removing
        // the prefix leaves the row text.
        assertEquals(s(row), a.getSupportActionBar().getTitle().toString().replace(s(R.string.statistics) + " - ", ""));
        return screen;
    }

    static StatsActivity stats() {
        return Robolectric.buildActivity(StatsActivity.class).setup().get();
    }

    /**
     * Works only once the fragment has created its view; before that getView returns null.
     */
    static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Charts with no data return null from getData, so this is only used on charts expected to
     * hold data.
     */
    static IDataSet<? extends Entry> set(Chart<?> chart, int index) {
        return chart.getData().getDataSetByIndex(index);
    }

    /** The set's y values, in order. */
    static String ys(IDataSet<? extends Entry> set) {
        StringBuilder b = new StringBuilder();
        // Each y is appended as a float's text, so a count of 3 reads "3.0".
        for (int i = 0; i < set.getEntryCount(); i++) b.append(set.getEntryForIndex(i).getY()).append(' ');
        return b.toString().trim();
    }

    /**
     * Passes an x position through the axis formatter, which turns a day index into its date
     * label.
     */
    static String xLabel(Chart<?> chart, float x) {
        return chart.getXAxis().getValueFormatter().getFormattedValue(x, chart.getXAxis());
    }

    /**
     * Lists label=value pairs in entry order, for example a colour name followed by "=2.0".
     */
    static String pie(PieChart chart) {
        StringBuilder b = new StringBuilder();
        IDataSet<? extends Entry> set = set(chart, 0);
        for (int i = 0; i < set.getEntryCount(); i++)
            b.append(((PieEntry) set.getEntryForIndex(i)).getLabel()).append('=').append(set.getEntryForIndex(i).getY()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void generalShowsTheHourOfEachDaysWcAndMeal() {
        // Two wc rows two days back at 08:15 and 07:15, and one meal yesterday at 13:15.
        wc(at(2, 8), 1);
        wc(at(2, 7), 1);
        insert("pasti", "datetime", at(1, 13), "note", "");
        // Leaving the screen and coming back hands the loaders' cursors over again.
        ActivityController<StatsActivity> screen = Robolectric.buildActivity(StatsActivity.class).setup();
        // The chart is read only after the loaders have delivered a second time, so it must come
        // out right after a restart.
        screen.pause().stop().restart().start().resume();
        BubbleChart chart = view(open(screen.get(), R.string.generals), R.id.chart);
        // Days from the one before the first row up to today; the wc day shows its first hour.
        assertEquals(day(3), xLabel(chart, 0));
        // x 3 is today, so x counts days from three days back: the day before the first row.
        assertEquals(day(0), xLabel(chart, 3));
        IDataSet<? extends Entry> wc = set(chart, 0), meals = set(chart, 1);
        assertEquals(s(R.string.evaquazioni), wc.getLabel());
        // The wc day, two days back, is x 1. Its y is 7, the earlier of its two hours, even though
        // the 08:15 row was inserted first.
        assertEquals(1f, wc.getEntryForIndex(0).getX(), 0);
        assertEquals("7.0 0.0", ys(wc));
        // The wc bubbles have size 10.
        assertEquals(10f, ((BubbleEntry) wc.getEntryForIndex(0)).getSize(), 0);
        assertEquals(s(R.string.meals), meals.getLabel());
        // The meal day, one day back, is x 2, at hour 13.
        assertEquals(2f, meals.getEntryForIndex(0).getX(), 0);
        assertEquals("13.0 0.0", ys(meals));
    }

    @Test
    public void evacuationsPerDayAndByColour() {
        // Three rows two days back (colours 1, 1 and 3) and one today at midnight (colour 5).
        wc(at(2, 8), 1);
        wc(at(2, 12), 1);
        wc(at(2, 20), 3);
        wc(at(0, 0), 5);
        Fragment screen = open(stats(), R.string.evaquazioni);
        BarChart bars = view(screen, R.id.chart);
        assertEquals(day(2) + " " + day(1) + " " + day(0), xLabel(bars, 0) + " " + xLabel(bars, 1) + " " + xLabel(bars, 2));
        // One bar per day from the first row's day to today, with counts 3, 0 and 1.
        assertEquals("3.0 0.0 1.0", ys(set(bars, 0)));
        // More than two in a day earn a star.
        assertNotNull(set(bars, 0).getEntryForIndex(0).getIcon());
        // A single evacuation today gets no star.
        assertNull(set(bars, 0).getEntryForIndex(2).getIcon());
        // Colour 1 occurs twice, so green leads with 2; colours 3 and 5 follow with 1 each.
        assertEquals(s(R.string.green) + "=2.0 " + s(R.string.brown) + "=1.0 " + s(R.string.yellow) + "=1.0",
                pie((PieChart) view(screen, R.id.piechart)));
    }

    @Test
    public void mealsPerDayAndByCategory() {
        insert("pasti", "datetime", at(1, 8), "note", "");
        insert("pasti", "datetime", at(1, 13), "note", "");
        // The detail rows point to meal ids 1 and 2, the row ids SQLite gives the two meals in an
        // empty table.
        insert("pastidettagli", "_id_pasto", 1, "cosa", s(R.string.pasto_cat4_pesce));
        insert("pastidettagli", "_id_pasto", 1, "cosa", s(R.string.pasto_cat8_frutta));
        insert("pastidettagli", "_id_pasto", 2, "cosa", s(R.string.pasto_cat8_frutta));
        Fragment screen = open(stats(), R.string.meals);
        BarChart bars = view(screen, R.id.chart);
        assertEquals(day(1) + " " + day(0), xLabel(bars, 0) + " " + xLabel(bars, 1));
        // Two meals yesterday and none today.
        assertEquals("2.0 0.0", ys(set(bars, 0)));
        // Fruit appears in both meals and fish in one, and the larger count comes first.
        assertEquals(s(R.string.pasto_cat8_frutta) + "=2.0 " + s(R.string.pasto_cat4_pesce) + "=1.0",
                pie((PieChart) view(screen, R.id.piechart)));
    }

    @Test
    public void weightInTheCurrentUnit() {
        // The unit is set before the screen opens; the stored weights are treated as kilograms and
        // converted for display.
        RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putString("current_weightunit", s(R.string.lb)).commit();
        // Weight datetimes are stored as epoch milliseconds, not as the diary's datetime text.
        insert("weight", "datetime", daysAgo(2, 9).getTimeInMillis(), "weight", 70);
        insert("weight", "datetime", daysAgo(1, 9).getTimeInMillis(), "weight", 72);
        LineChart chart = view(open(stats(), R.string.profileWeight), R.id.lineChart);
        IDataSet<? extends Entry> set = set(chart, 0);
        assertEquals(s(R.string.profileWeight) + " (" + s(R.string.lb) + ")", set.getLabel());
        assertEquals(Utils.kgToLb(70), set.getEntryForIndex(0).getY(), 0.01);
        assertEquals(Utils.kgToLb(72), set.getEntryForIndex(1).getY(), 0.01);
        assertEquals(day(2) + " " + day(1), xLabel(chart, 0) + " " + xLabel(chart, 1));
    }

    @Test
    public void periodGapsBetweenStarts() {
        // Four starts 28, 30 and 28 days apart.
        long start = daysAgo(200, 9).getTimeInMillis(), dayMs = 86400000L;
        // Offsets 0, 28, 58 and 86 days give gaps of 28, 30 and 28.
        for (long offset : new long[]{0, 28, 58, 86})
            insert("period", "datetime", start + offset * dayMs, "condition", 5);
        CombinedChart chart = view(open(stats(), R.string.notifications_period_monitor), R.id.chart);
        IDataSet<? extends Entry> line = chart.getData().getLineData().getDataSetByIndex(0);
        // Each line entry's x is a gap length, with 28 first and then 30.
        assertEquals(28f, line.getEntryForIndex(0).getX(), 0);
        assertEquals(30f, line.getEntryForIndex(1).getX(), 0);
        // 28 occurs twice and 30 once, so the y values are the counts per gap.
        assertEquals("2.0 1.0", ys(line));
        assertEquals("2.0 1.0", ys(chart.getData().getBarData().getDataSetByIndex(0)));
    }

    @Test
    public void emptyDiaryShowsEachScreenWithoutData() {
        // One activity is reused, so every screen below is opened from the same list.
        StatsActivity a = stats();
        Fragment general = open(a, R.string.generals);
        assertEquals(View.GONE, view(general, R.id.chart).getVisibility());
        // The second child of the fragment's layout holds the no-data message.
        assertEquals(s(R.string.errorNoData), ((TextView) ((android.view.ViewGroup) view(general, R.id.relativelayout_fragment)).getChildAt(1)).getText().toString());
        for (int row : new int[]{R.string.evaquazioni, R.string.meals}) {
            Fragment screen = open(a, row);
            assertEquals(View.GONE, view(screen, R.id.chart).getVisibility());
            assertEquals(View.GONE, view(screen, R.id.piechart).getVisibility());
        }
        assertEquals(View.GONE, view(open(a, R.string.profileWeight), R.id.lineChart).getVisibility());
        CombinedChart period = view(open(a, R.string.notifications_period_monitor), R.id.chart);
        // Unlike the other screens, the period chart stays visible but holds no entries.
        assertEquals(0, period.getData().getEntryCount());
    }
}
