/*
 * Draws a month calendar that colours menstrual-cycle days. Flow days are IndianRed, and
 * LimeGreen, Gold and SkyBlue runs are placed relative to the next cycle start. When the
 * "switchPeriod" preference is on, checkForDBUpdatesOnPeriod first appends overdue predicted
 * starts to the SQLite "period" table. updatePeriod2 then colours every recorded cycle from that
 * table and leaves dayCursor for updatePeriod3, which projects cycles from preference averages up
 * to the month after a limit date. The drawing methods share mutable fields (dayCursor,
 * meanPeriodLength, meanFlowLength, periodStart, periodEnd and the drawn-day lists), so their call
 * order matters. Clicking a past day opens a bottom sheet with that day's events.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.PersonalCalendarActivity;
import misatra.health.activities.SlidingActivity;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.calendar.domain.Event;
import misatra.health.db.DBHelper;
import misatra.health.objects.CalendarDay;
import misatra.health.objects.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment whose host activity must be both a SlidingActivity and a PersonalCalendarActivity,
 * because its methods cast getActivity() to each of them and a cast to either one can throw.
 */
public class FragmentCalendarMain extends Fragment {


    /**
     * Calendar widget looked up in initUI or resetCalendar; every drawing method and the listener
     * add events through it, so it must be set before initData runs.
     */
    CompactCalendarView calendarView;
    /**
     * Inflated layout, kept so resetCalendar can look the calendar view up again.
     */
    View rootView;
    /**
     * Reassigned to getActivity() at the start of each drawing method and used for colour lookups.
     */
    Context context;
    //statistiche del ciclo
    float meanPeriodLength;
    /**
     * The cycle length in meanPeriodLength above and this flow length are both read from string
     * preferences, or taken from table rows. Loops compare the float directly against an int
     * counter, so a flow of 4.5 draws five days (counters 0 to 4).
     */
    float meanFlowLength; // numero di giorni in cui il ciclo rimane (mestruaz)
    /**
     * Start of the cycle being drawn; the drawing runs return the cursor here after walking away
     * from it.
     */
    Date periodStart;
    /**
     * Last past day the user clicked, set in onDayClick.
     */
    Date selectedDate;
    /**
     * Exclusive end of the cycle being drawn: the next recorded start in updatePeriod2, or the
     * start plus meanPeriodLength in updatePeriod3. Those methods colour only days before it and
     * not before periodStart.
     */
    Date periodEnd;
    /**
     * Offset counter moved alongside the cursor in updatePeriod and reset to 0 at each cycle
     * start.
     */
    int periodDayCount;
    /**
     * Shared walking cursor. updatePeriod2 leaves it where its last run stopped and updatePeriod3
     * continues from that position, so nothing may move it between those two calls.
     */
    Calendar dayCursor;
    /**
     * Event most recently built for the calendar, reassigned for every coloured day.
     */
    Event currentEvent;
    /**
     * Reference cycle start in epoch milliseconds; a stored 0 is replaced by the current time.
     */
    long lastPeriodMillis;
    /**
     * Timestamps of past days already coloured. Date equality compares exact milliseconds, so a
     * day counts as drawn only when the cursor reaches it with the same time of day.
     */
    private ArrayList<Date> drawnDays = new ArrayList<>();
    /**
     * Filled in lockstep with drawnDays by updatePeriod2: entry n holds the colour for drawnDays
     * entry n. onDayClick relies on this when it uses an index from one list to read the other.
     */
    private ArrayList<CalendarDay>  calendarDays = new ArrayList<>();
    /**
     * Predicted days coloured by updatePeriod3, checked instead of drawnDays for overlap while
     * cycles are projected.
     */
    private ArrayList<Date> drawnDaysFuture = new ArrayList<>();
    /**
     * Colour ints parallel to drawnDaysFuture, one per predicted day in the same order.
     */
    private ArrayList<Integer> drawnColorsFuture = new ArrayList<>();
    /**
     * Used by updatePeriod2 first as a counter and then as a stop flag for the final SkyBlue run;
     * the value 6 means the Gold run was cut short.
     */
    int dayIndex = 0;
    /**
     * Captured once when the fragment object is created, so every later comparison uses that
     * moment and not the time of the check.
     */
    Calendar now = Calendar.getInstance();
    /**
     * Scratch calendar reused by checkForDBUpdatesOnPeriod for the predicted next start; each call
     * overwrites it.
     */
    Calendar nextPredictedPeriod = Calendar.getInstance();

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back.
     */
    public static FragmentCalendarMain newInstance() {
        Bundle args = new Bundle();
        FragmentCalendarMain fragment = new FragmentCalendarMain();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the tab layout and wires it up. initUI must come before initData because the
     * listener and all drawing go through calendarView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_calendar_tab1, container, false);
        initUI();
        initData();
        return rootView;
    }

    /**
     * Brings the period table up to date, draws cycles when tracking is on, then installs the
     * listener that handles clicks and redraws on month changes.
     */
    private void initData() {
        // Runs first so that overdue predicted starts are already rows when updatePeriod2 reads
        // the table.
        checkForDBUpdatesOnPeriod();
        // Refilled with the event names of each clicked day.
        final List<String> eventNames = new ArrayList<>();

        // A null limit makes predictions start from the first of the current month and run into
        // the next month.
        if(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switchPeriod", false))
            updatePeriod2(null);

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Dates after the current instant are refused with a toast; today passes because
                // its date is not after now.
                if(!dateClicked.after(Calendar.getInstance().getTime())) {
                    ((SlidingActivity) getActivity()).getToolbar().setTitle(Utils.dateFormatMonth.format(dateClicked));
                    // getEvents may return null, and then no sheet opens.
                    List<Event> eventslist = calendarView.getEvents(dateClicked);
                    selectedDate = dateClicked;
                    // For a day found in drawnDays, the same index into calendarDays gives its
                    // colour to the bottom sheet; otherwise null is passed. The lookup needs an
                    // exact timestamp match, and the cast requires the returned list to be an
                    // ArrayList.
                    if (eventslist != null) {
                        eventNames.clear();
                        // Every event's data must be a CalendarEvent, or this cast throws.
                        for (Event e : eventslist
                                )
                            eventNames.add(((CalendarEvent) e.getData()).getEventName());
                        //se il giorno è tra i drawnDays
                        if (drawnDays.indexOf(dateClicked) != -1 && drawnDays.indexOf(dateClicked) < calendarDays.size()) {
                            //giorno del ciclo disegnato: passa anche il CalendarDay
                            getActivity().getSupportFragmentManager().beginTransaction().add(BSDFCalendarSingleDayEvents.newInstance(Utils.dateFormatDetail.format(dateClicked), (ArrayList<Event>) eventslist, calendarDays.get(drawnDays.indexOf(dateClicked))), "singleday").commit();

                        }
                        else {
                            //giorno senza ciclo disegnato
                            getActivity().getSupportFragmentManager().beginTransaction().add(BSDFCalendarSingleDayEvents.newInstance(Utils.dateFormatDetail.format(dateClicked), (ArrayList<Event>) eventslist, null), "singleday").commit();
                        }



                    }
                }else
                    Toast.makeText(getActivity(), R.string.errorCalendarNoFutureDates, Toast.LENGTH_SHORT).show();
            }

            // Sliding is disabled while the toolbar title changes to the new month and re-enabled
            // afterwards.
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                ((SlidingActivity) getActivity()).disableSlide();
                ((SlidingActivity) getActivity()).getToolbar().setTitle(Utils.dateFormatMonth.format(firstDayOfNewMonth));
                ((SlidingActivity) getActivity()).enableSlide();
                // After the redraw request, cycles are redrawn with the new month's first day as
                // the limit, so predictions reach the month after it.
                calendarView.invalidate();
                if (getActivity().getSharedPreferences("",Context.MODE_PRIVATE).getBoolean("switchPeriod",false))
                    updatePeriod2(firstDayOfNewMonth);

            }

            // Required by the listener interface; intentionally empty here.
            @Override
            public void handleClick() {

            }
        });

    }

    /**
     * Draws cycles from preferences alone, starting at "lastPeriod" and stepping whole cycles of
     * meanPeriodLength to the limit. It then colours each cycle until the cursor's month reaches
     * the month after the limit; it fills drawnDays but not calendarDays. For a 28-day cycle with
     * 5 flow days, counted from each start: red 0-4, sky blue 5-6, gold 7-11, green 12-14, gold
     * 15-18, sky blue 19-27.
     */
    private void updatePeriod(@Nullable Date old) {
        periodDayCount = 0;
        context = getActivity();
        drawnDays.clear();
        calendarDays.clear();

        // Numbers are stored as strings, with defaults of 28 days, 0 (no last period) and 5 flow
        // days; a non-numeric string makes the parse throw.
        meanPeriodLength = Float.parseFloat(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("meanPeriod", "28"));
        lastPeriodMillis = Long.parseLong(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("lastPeriod", "0"));
        meanFlowLength = Float.parseFloat(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("meanFlux", "5"));

        // With no recorded last period, cycles are counted from now.
        if (lastPeriodMillis == 0) {
            lastPeriodMillis = Calendar.getInstance().getTimeInMillis();
        }


        Calendar limitDate = Calendar.getInstance();

        // The limit is the given day, or else the first of the current month at the current time
        // of day.
        if (old != null) {
            limitDate.setTime(old); //calendar per memorizzare giorno limiti
        }
        else {
            limitDate.set(Calendar.DAY_OF_MONTH, limitDate.getMinimum(Calendar.DAY_OF_MONTH)); //puntatore al mese corrente e basta
        }
        dayCursor = Calendar.getInstance();
        dayCursor.setTimeInMillis(lastPeriodMillis);

        //sposta il cursore di cicli interi fino a raggiungere la data di riferimento
        while (dayCursor.before(limitDate)) {
            // Whole-cycle steps keep the cursor on predicted starts; with lastPeriod 10 days
            // before the limit and 28-day cycles it stops 18 days after the limit.
            dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
        }

        // The drawing loop ends when a cycle start falls in the month after the limit.
        limitDate.add(Calendar.MONTH, 1);

        boolean endloop = false;
        while (!endloop) {
            periodDayCount = 0;
            periodStart = dayCursor.getTime(); // ci memorizziamo inizio periodo
            // The cursor advances only when the day is not already drawn, so the step back below
            // returns to the start only when every flow day was new.
            for (int i = 0; i < meanFlowLength; i++) {
                if (!drawnDays.contains(dayCursor.getTime())) {
                    currentEvent = new Event(ContextCompat.getColor(context, R.color.IndianRed), dayCursor.getTime().getTime(), null);
                    calendarView.addEventForPeriod(currentEvent, false);
                    drawnDays.add(dayCursor.getTime());
                    dayCursor.add(Calendar.DAY_OF_YEAR, 1);

                }
            }
            //riporta il cursore a inizio mestruazioni (inizio periodo)
            dayCursor.add(Calendar.DAY_OF_YEAR, (int) -meanFlowLength);


            //se mestruaz +15 <= durata del ciclo calcola verdi, gialli e celesti prima del prossimo ciclo, altrimenti solo verdi dopo le mestruazioni
            if ((int) meanFlowLength < (int) meanPeriodLength) {
                // Long cycle: the fertile window is counted back from the next start. The
                // enclosing check means a cycle no longer than its flow gets only red days; when
                // flow plus 15 exceeds the length, the else branch puts greens right after the
                // flow.
                if ((meanFlowLength + 15) <= meanPeriodLength) {


                    //---------------------------GIORNI PERIODO FERTILE TRA I GIALLI--------------------------------

                    //stesso giorno del prox periodo, -14, puntiamo al primo grigio del prossimo ciclo e andiamo indietro

                    periodDayCount = (int) meanPeriodLength - 14;
                    // From the cycle start, this moves 14 days before the next start, for example
                    // day 14 of a 28-day cycle.
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
                    dayCursor.add(Calendar.DAY_OF_YEAR, -14); //(Punta al primo grigio del prox ciclo)

                    // Kept so the forward Gold run can resume one day after the latest green.
                    Date NextPeriodDate = dayCursor.getTime();

                    // The next predicted start, which bounds the forward SkyBlue run.
                    Calendar nextPeriodStartDate = Calendar.getInstance();
                    nextPeriodStartDate.setTime(periodStart);
                    nextPeriodStartDate.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);

                    //giorno x2
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                        periodDayCount -= 14;
                    }

                    //giorno x1
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }

                    //giorno x0
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }

                    //giorno x-1
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x-2
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x-3
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x-4
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x-5
                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                    periodDayCount--;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }

                    //continua a decrementare mettendo celeste fino a un giorno già disegnato
                    boolean done = false;
                    // Walks back colouring SkyBlue until it meets any drawn day, normally the last
                    // red one; the loop ends only on a drawn day.
                    while (!done) {
                        dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                        periodDayCount--;
                        if (!drawnDays.contains(dayCursor.getTime())) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                        }
                        if (drawnDays.contains(dayCursor.getTime()))
                            done = true;
                        else
                            drawnDays.add(dayCursor.getTime());
                    }


                    // Returns to the latest green, and the next step moves to the day after it.
                    dayCursor.setTime(NextPeriodDate);
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) +1); //punta al primo giallo dopo il periodo fertile
                    //x+1
                    periodDayCount++;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //x+2
                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                    periodDayCount++;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //x+3
                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                    periodDayCount++;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //x+4
                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                    periodDayCount++;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //continua a incrementare mettendo celeste fino all'inizio del prossimo ciclo
                    done = false;
                    // Colours forward up to the day before the next start; the first day not
                    // before nextPeriodStartDate ends the loop.
                    while (!done) {
                        dayCursor.add(Calendar.DAY_OF_YEAR, +1);

                        if (dayCursor.getTime().before(nextPeriodStartDate.getTime())) {
                            if (!drawnDays.contains(dayCursor.getTime())) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDays.add(dayCursor.getTime());
                            }

                        } else
                            done = true;
                    }

                    // riporta il cursore a inizio periodo
                    dayCursor.setTime(periodStart);
                    //----FINE DI GIALLI ED INIZIO MESTRUAZIONI
                } else {
                    //cursore a fine mestruazioni
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanFlowLength);
                    //giorno x0
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        //colore ovulazione/fertile
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x+1
                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                    // In the short-cycle else branch, the green run at flow end continues for two
                    // days and no gold or sky blue follows; 5 flow days in an 18-day cycle give
                    // greens on days 5-7.
                    periodDayCount++;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x+2
                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                    periodDayCount++;
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                    }
                    //giorno x+3
                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                    periodDayCount++;
                    // Back to the cycle start, so the step below lands on the next start.
                    dayCursor.setTime(periodStart);
                }
            }
            //prossimo ciclo fino a quando il mese del cursore non corrisponde al mese del limitdate
            dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
            // Year and month are compared; the cycle start that ends the loop is not drawn.
            if (dayCursor.get(Calendar.YEAR) * 12 + dayCursor.get(Calendar.MONTH) >= limitDate.get(Calendar.YEAR) * 12 + limitDate.get(Calendar.MONTH))
                endloop = true;
        }

    }

    /**
     * Colours every recorded cycle when both "diario_ciclo" (default true) and "switchPeriod"
     * (default false) are set, then hands the cursor to updatePeriod3. Each row gives a start and
     * a flow length. A row's cycle ends at the next row's start, and the last one ends meanPeriod
     * days after its own start. Rows at day 0 (flow 5) and day 30 (flow 4), with meanPeriod 28,
     * give cycles of 30 and 28 days.
     */
    private void updatePeriod2(@Nullable Date old) {
        if(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_ciclo",true))
            if(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switchPeriod",false)){

        //disegna i cicli registrati nel db, poi passa alle previsioni future



        drawnDays.clear();
        // Cleared together with drawnDays to keep the two lists index-aligned.
        calendarDays.clear();
        context = getActivity();
        // Parallel lists of start times and flow lengths, one entry per row.
        ArrayList<Long> mestruazioniDatetime = new ArrayList<>();
        ArrayList<Float> mestruazioniCondition = new ArrayList<>();

        //apre il db in scrittura
        DBHelper mDbHelper = new DBHelper(getActivity());
        mDbHelper.getWritableDatabase();

        SQLiteDatabase mydatabase = new DBHelper(getActivity()).getReadableDatabase();
        String query = "SELECT * FROM period";
        //cursore con query
        Cursor mcursor = mydatabase.rawQuery(query, null);
        if (mcursor != null) {
            if (mcursor.getCount() > 0) {
                //salta al primo
                mcursor.moveToFirst();
                // Reads every row in the order the query returns it; the loop below treats each
                // row's successor as the next cycle start.
                while (!mcursor.isAfterLast()) {
                    //data di inizio e durata delle mestruazioni
                    mestruazioniDatetime.add(mcursor.getLong(mcursor.getColumnIndexOrThrow("datetime")));
                    // The condition column holds the row's flow length in days.
                    mestruazioniCondition.add(mcursor.getFloat(mcursor.getColumnIndexOrThrow("condition")));
                    //prossima linea
                    mcursor.moveToNext();

                }
            }
            mcursor.close();
        }
        mydatabase.close();
        mDbHelper.close();

        // The preference value is used only for the cycle after the last row; inside the loop each
        // recorded cycle's measured length replaces it.
        meanPeriodLength = Float.parseFloat(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("meanPeriod", "28"));

        // With no rows, nothing is drawn and predictions start from now.
        if (mestruazioniDatetime.size() > 0) {
            lastPeriodMillis = mestruazioniDatetime.get(0);
            meanFlowLength = mestruazioniCondition.get(0);


            dayCursor = Calendar.getInstance();
            dayCursor.setTimeInMillis(lastPeriodMillis);

            // Appends a synthetic end one mean cycle after the last start, so the last row also
            // has an end; the loop then stops one entry short of the list's new size.
            dayCursor.setTimeInMillis(mestruazioniDatetime.get(mestruazioniDatetime.size() - 1));
            dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
            mestruazioniDatetime.add(dayCursor.getTimeInMillis());

            // Each iteration draws one recorded cycle, bounded by its own start and the following
            // entry.
            for (int periodIndex = 0; periodIndex < mestruazioniDatetime.size() - 1; periodIndex++) {
                //carichiamo data inizio e fine periodo
                periodStart = new Date(mestruazioniDatetime.get(periodIndex));
                periodEnd = new Date(mestruazioniDatetime.get(periodIndex + 1));
                meanFlowLength = mestruazioniCondition.get(periodIndex);

                // Aligns the cursor to midnight so drawn timestamps are consistent whatever time
                // of day was stored.
                dayCursor.setTime(periodStart);
                dayCursor.set(Calendar.HOUR_OF_DAY, 0); //reset h
                dayCursor.set(Calendar.MINUTE, 0); //reset m
                dayCursor.set(Calendar.SECOND, 0); //reset s
                dayCursor.set(Calendar.MILLISECOND, 0); //reset ms
                // The cycle length in whole days; toDays truncates, so 30 days less one hour
                // counts as 29.
                long diff = periodEnd.getTime() - periodStart.getTime();
                meanPeriodLength = TimeUnit.MILLISECONDS.toDays(diff);

                // Red flow days from the start; the cursor advances only after a day is drawn, so
                // it normally ends on the day after the last flow day.
                for (int j = 0; j < meanFlowLength; j++) {
                    if (!drawnDays.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.IndianRed), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDays.add(dayCursor.getTime());
                        calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.IndianRed));
                        dayCursor.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }


                //se mestruaz +15 < durata del periodo calcola il periodo fertile prima del prossimo ciclo, altrimenti subito dopo le mestruazioni
                if ((int) meanFlowLength + 15 < (int) meanPeriodLength) {


                    //---------------------------GIORNI PERIODO FERTILE TRA I GIALLI--------------------------------

                    //riporta il cursore a inizio mestruazioni
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) -meanFlowLength);
                    // Goes back to the start, then forward by the length minus 14. For a 30-day
                    // cycle with 5 flow days this gives greens on 16, 15 and 14, golds on 13-10,
                    // and sky blue on 9-5, stopping at red day 4.
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength); //punta all'inizio del prossimo ciclo
                    dayCursor.add(Calendar.DAY_OF_YEAR, -14); //cursore sul primo grigio del nextperiod

                    int i = 0;

                    // Each run colours only undrawn days inside [periodStart, periodEnd). A
                    // refused day pushes the counter one past its bound, so 4 after this loop
                    // means the green run was cut short and nothing more is drawn backwards.
                    while (i < 3) {
                        if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                            drawnDays.add(dayCursor.getTime());
                            calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.LimeGreen));
                            dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                        } else
                            i = 3;
                        i++;
                    }

                    //prosegue solo se tutti i verdi sono stati disegnati
                    if (i != 4) {
                        i = 0;
                        while (i < 4) {
                            if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDays.add(dayCursor.getTime());
                                calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.Gold));
                                dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                            } else
                                i = 4;
                            i++;
                        }

                        //decrementa mettendo celeste
                        boolean done = false;
                        // 5 means a gold day was refused, and then the backward SkyBlue run is
                        // skipped.
                        if (i != 5)
                            while (!done) {

                                if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                    currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                    calendarView.addEventForPeriod(currentEvent, false);
                                    drawnDays.add(dayCursor.getTime());
                                    calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.SkyBlue));
                                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                                } else
                                    done = true;
                            }
                    }


                    //---------------------------FINE GIORNI PERIODO FERTILE TRA I GIALLI--------------------------------

                    //---------------------------GIALLI DOPO IL PERIODO FERTILE--------------------------------


                    //riporta il cursore a inizio periodo
                    dayCursor.setTime(periodStart);

                    // periodStart keeps the stored time of day, so the midnight reset is repeated
                    // before stepping again.
                    dayCursor.set(Calendar.HOUR_OF_DAY, 0); //reset h
                    dayCursor.set(Calendar.MINUTE, 0); //reset m
                    dayCursor.set(Calendar.SECOND, 0); //reset s
                    dayCursor.set(Calendar.MILLISECOND, 0); //reset ms
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength); //punta al prossimo rosso
                    // Length minus 13 is the day after the first green; in a 30-day cycle golds go
                    // on 17-21 and sky blue fills 22-29, stopping at periodEnd.
                    dayCursor.add(Calendar.DAY_OF_YEAR, -13); // torna al primo giallo
                    i = 0;
                    while (i < 5) {
                        if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                            drawnDays.add(dayCursor.getTime());
                            calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.Gold));
                            dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                        } else {
                            i = 5;
                        }
                        i++;
                    }

                    // dayIndex becomes a flag: 6 when a gold was refused; otherwise it is reset to
                    // 0, and the SkyBlue loop sets it to 1 when it stops.
                    dayIndex = i;
                    if (dayIndex != 6) {
                        dayIndex = 0;

                        while (dayIndex == 0) {
                            if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDays.add(dayCursor.getTime());
                                calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.SkyBlue));
                                dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                            } else
                                dayIndex = 1;
                        }
                    }

                    //----FINE DI GIALLI ED INIZIO MESTRUAZIONI
                } else {
                    //ciclo corto: verdi, gialli e celesti subito dopo le mestruazioni
                    int i = 0;
                    // Short cycle, starting from flow end: 5 flow days in a 20-day cycle give
                    // greens 5-7, golds 8-11 and sky blue 12-19.
                    while (i < 3) {
                        if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                            drawnDays.add(dayCursor.getTime());
                            calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.LimeGreen));
                            dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                        } else
                            i = 3;
                        i++;
                    }

                    // The same cut-short rule applies: 4 after the greens or 5 after the golds
                    // means a run met a drawn or out-of-cycle day.
                    if (i != 4) {
                        i = 0;
                        while (i < 4) {
                            if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDays.add(dayCursor.getTime());
                                calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.Gold));
                                dayCursor.add(Calendar.DAY_OF_YEAR, 1);
                            } else
                                i = 4;
                            i++;
                        }

                        //celesti fino alla fine del periodo
                        boolean done = false;
                        if (i != 5)
                            while (!done) {
                                if (!drawnDays.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                    currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                    calendarView.addEventForPeriod(currentEvent, false);
                                    drawnDays.add(dayCursor.getTime());
                                    calendarDays.add(new CalendarDay(dayCursor.getTime(), R.color.SkyBlue));
                                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                                } else
                                    done = true;
                            }
                    }

                    //----FINE DI GIALLI ED INIZIO MESTRUAZIONI
                }
            }
        } else {
            //non esistono mestruazioni -> non le segniamo
            dayCursor = Calendar.getInstance();
        }
                // Predictions begin wherever the cursor stopped; when the final run reached
                // periodEnd, that is the predicted start after the last row.
                updatePeriod3(old, dayCursor.getTimeInMillis());
            }
    }


    /**
     * Projects cycles from preference averages (defaults of 28 days and 4 flow days), recording
     * days in drawnDaysFuture with colours in drawnColorsFuture. It needs dayCursor already set,
     * and reads lasttimprediction only to test it for zero. Each predicted cycle gets the same
     * colour layout as a recorded one, with periodEnd one mean length after its start.
     */
    private void updatePeriod3(@Nullable Date old, long lasttimprediction) {
        if(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_ciclo",true))
            if(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switchPeriod",true)){

        //disegna i cicli previsti a partire dal cursore fino al mese dopo la data limite

        drawnDaysFuture.clear();
        drawnColorsFuture.clear();
        context = getActivity();

        // Replaces the per-cycle length left by updatePeriod2 with the average again.
        meanPeriodLength = Float.parseFloat(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("meanPeriod", "28"));
        meanFlowLength = Float.parseFloat(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("meanFlux", "4"));

        // A zero start means cycles are projected from now.
        if (lasttimprediction == 0) {
            long time = Calendar.getInstance().getTimeInMillis();
            dayCursor.setTimeInMillis(time);
        }


        Calendar limitDate = Calendar.getInstance();

        // A given limit counts only if it lies after the cursor; otherwise the limit stays at the
        // current instant.
        if (old != null) {
            if (old.after(dayCursor.getTime()))
                limitDate.setTime(old); //calendar per memorizzare giorno limiti
        }
        else {
            limitDate.set(Calendar.DAY_OF_MONTH, limitDate.getMinimum(Calendar.DAY_OF_MONTH)); //puntatore al mese corrente e basta
        }

            //sposta il cursore di cicli interi fino a raggiungere la data di riferimento
            while (dayCursor.before(limitDate)) {
                // Steps in whole mean cycles to the first start not before the limit.
                dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
            }

            // The loop below ends once a drawn cycle's end falls in this following month.
            limitDate.add(Calendar.MONTH, 1);

            boolean endloop = false;
            // Each pass draws one cycle and then jumps the cursor to its end; the cycle whose end
            // reaches the limit month is drawn before the loop stops.
            while (!endloop) {
                periodStart = dayCursor.getTime(); // ci memorizziamo inizio periodo
                // periodEnd is found by stepping out and back, leaving the cursor on the start.
                dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
                periodEnd = dayCursor.getTime();
                dayCursor.add(Calendar.DAY_OF_YEAR, -(int) meanPeriodLength);
                // Flow days advance the cursor only when the day is not already predicted.
                for (int i = 0; i < meanFlowLength; i++) {

                    if (!drawnDaysFuture.contains(dayCursor.getTime())) {
                        currentEvent = new Event(ContextCompat.getColor(context, R.color.IndianRed), dayCursor.getTime().getTime(), null);
                        calendarView.addEventForPeriod(currentEvent, false);
                        drawnDaysFuture.add(dayCursor.getTime());
                        drawnColorsFuture.add(ContextCompat.getColor(context, R.color.IndianRed));
                        dayCursor.add(Calendar.DAY_OF_YEAR, 1);

                    }
                }


                //se mestruaz +15 < durata del ciclo calcola il periodo fertile prima del prossimo ciclo, altrimenti subito dopo le mestruazioni
                if ((int) meanFlowLength + 15 < (int) meanPeriodLength) {


                    //---------------------------GIORNI PERIODO FERTILE TRA I GIALLI--------------------------------

                    //riporta il cursore a inizio mestruazioni
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) -meanFlowLength);
                    // For 4 flow days in a 28-day cycle: greens on 14, 13 and 12, golds on 11-8,
                    // and sky blue on 7-4, stopping at red day 3.
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength); //punta all'inizio del prossimo ciclo
                    dayCursor.add(Calendar.DAY_OF_YEAR, -14); //cursore sul primo grigio del nextperiod

                    // i is 4 after this loop only if a green day was refused.
                    int i = 0;
                    while (i < 3) {
                        if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                            drawnDaysFuture.add(dayCursor.getTime());
                            drawnColorsFuture.add(ContextCompat.getColor(context, R.color.LimeGreen));
                            dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                        } else
                            i = 3;
                        i++;
                    }

                    //prosegue solo se tutti i verdi sono stati disegnati
                    if (i != 4) {
                        i = 0;
                        while (i < 4) {
                            if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDaysFuture.add(dayCursor.getTime());
                                drawnColorsFuture.add(ContextCompat.getColor(context, R.color.Gold));
                                dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                            } else
                                i = 4;
                            i++;
                        }

                        //decrementa mettendo celeste
                        boolean done = false;
                        if (i != 5)
                            while (!done) {

                                if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                    currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                    calendarView.addEventForPeriod(currentEvent, false);
                                    drawnDaysFuture.add(dayCursor.getTime());
                                    drawnColorsFuture.add(ContextCompat.getColor(context, R.color.SkyBlue));
                                    dayCursor.add(Calendar.DAY_OF_YEAR, -1);
                                } else
                                    done = true;
                            }
                    }


                    //---------------------------FINE GIORNI PERIODO FERTILE TRA I GIALLI--------------------------------

                    //---------------------------GIALLI DOPO IL PERIODO FERTILE--------------------------------


                    //riporta il cursore a inizio periodo
                    dayCursor.setTime(periodStart);
                    // There is no midnight reset here, so predicted days keep the cursor's time of
                    // day. Length minus 13 gives golds on 15-19 and sky blue on 20-27 of a 28-day
                    // cycle.
                    dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength); //punta al prossimo rosso
                    dayCursor.add(Calendar.DAY_OF_YEAR, -13); // torna al primo giallo
                    i = 0;
                    while (i < 5) {
                        if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                            drawnDaysFuture.add(dayCursor.getTime());
                            drawnColorsFuture.add(ContextCompat.getColor(context, R.color.Gold));
                            dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                        } else
                            i = 5;
                        i++;
                    }

                    // 6 means a gold day was refused; otherwise sky blue runs until periodEnd or a
                    // predicted day.
                    if (i != 6) {
                        boolean done = false;

                        while (!done) {
                            if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDaysFuture.add(dayCursor.getTime());
                                drawnColorsFuture.add(ContextCompat.getColor(context, R.color.SkyBlue));
                                dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                            } else
                                done = true;
                        }
                    }

                    //----FINE DI GIALLI ED INIZIO MESTRUAZIONI
                } else {
                    //ciclo corto: verdi, gialli e celesti subito dopo le mestruazioni
                    int i = 0;
                    // Short cycle: runs go forward from flow end, green, gold and sky blue in
                    // turn, with the same stop rules as for recorded cycles.
                    while (i < 3) {
                        if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                            currentEvent = new Event(ContextCompat.getColor(context, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
                            calendarView.addEventForPeriod(currentEvent, false);
                            drawnDaysFuture.add(dayCursor.getTime());
                            drawnColorsFuture.add(ContextCompat.getColor(context, R.color.LimeGreen));
                            dayCursor.add(Calendar.DAY_OF_YEAR, +1);

                        } else
                            i = 3;
                        i++;
                    }

                    if (i != 4) {
                        i = 0;
                        while (i < 4) {
                            if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                currentEvent = new Event(ContextCompat.getColor(context, R.color.Gold), dayCursor.getTime().getTime(), null);
                                calendarView.addEventForPeriod(currentEvent, false);
                                drawnDaysFuture.add(dayCursor.getTime());
                                drawnColorsFuture.add(ContextCompat.getColor(context, R.color.Gold));
                                dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                            } else
                                i = 4;
                            i++;
                        }

                        boolean done = false;
                        if (i != 5)
                            while (!done) {
                                if (!drawnDaysFuture.contains(dayCursor.getTime()) && dayCursor.getTime().before(periodEnd) && !dayCursor.getTime().before(periodStart)) {
                                    currentEvent = new Event(ContextCompat.getColor(context, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
                                    calendarView.addEventForPeriod(currentEvent, false);
                                    drawnDaysFuture.add(dayCursor.getTime());
                                    drawnColorsFuture.add(ContextCompat.getColor(context, R.color.SkyBlue));
                                    dayCursor.add(Calendar.DAY_OF_YEAR, +1);
                                } else
                                    done = true;
                            }
                    }
                    //----FINE DI GIALLI ED INIZIO MESTRUAZIONI
                }

                //prossimo ciclo fino a quando il mese del cursore non corrisponde al mese del limitdate


                dayCursor.setTime(periodEnd);
                // The cursor now sits on the next start; its year and month are compared with the
                // limit.
                if (dayCursor.get(Calendar.YEAR) * 12 + dayCursor.get(Calendar.MONTH) >= limitDate.get(Calendar.YEAR) * 12 + limitDate.get(Calendar.MONTH))
                    endloop = true;
            }

            }
    }


    /**
     * Binds the calendar view and hands it to the host activity, schedules the opening animation,
     * applies the gradient colours and titles the toolbar with the current month.
     */
    private void initUI() {
        calendarView = (CompactCalendarView) rootView.findViewById(R.id.compactcalendar_view);

        ((PersonalCalendarActivity) getActivity()).receiveCompactCalendarView(calendarView);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);

        //animazione di apertura del calendario dopo il primo layout
        openCalendarOnCreate(rootView.findViewById(R.id.main_content));
        Utils.applyGradientAnimationColorCalendar(calendarView, ContextCompat.getColor(getActivity(), R.color.primary), ContextCompat.getColor(getActivity(), R.color.custom_whitegrey));
        ((SlidingActivity) getActivity()).getToolbar().setTitle(Utils.dateFormatMonth.format(calendarView.getFirstDayOfCurrentMonth()));
    }


    /**
     * Waits for the coordinator layout's first global layout, when view sizes are known, then
     * animates the calendar open. The listener removes itself so that it fires only once.
     */
    private void openCalendarOnCreate(View mainLayout) {
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator_layout);
        ViewTreeObserver vto = coordinatorLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before API 16 only the older removal method name exists.
                if (Build.VERSION.SDK_INT < 16) {
                    coordinatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                calendarView.showCalendarWithAnimation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Loaders 0-3 use the host activity as their callbacks. If all four exist they are restarted;
     * if any is missing, the calendar's events are removed first and all four are initialised.
     * initLoader reuses a loader that already exists and creates the missing ones.
     */
    public void resumeEventsFromDb() {
        // Becomes false as soon as any of the four loaders is missing.
        boolean notanullpioniere = true;
        if (getActivity().getSupportLoaderManager().getLoader(0) == null)
            notanullpioniere = false;
        if (getActivity().getSupportLoaderManager().getLoader(1) == null)
            notanullpioniere = false;
        if (getActivity().getSupportLoaderManager().getLoader(2) == null)
            notanullpioniere = false;
        if (getActivity().getSupportLoaderManager().getLoader(3) == null)
            notanullpioniere = false;
        if (notanullpioniere) {
            getActivity().getSupportLoaderManager().restartLoader(0, null, (PersonalCalendarActivity) getActivity());
            getActivity().getSupportLoaderManager().restartLoader(1, null, (PersonalCalendarActivity) getActivity());
            getActivity().getSupportLoaderManager().restartLoader(2, null, (PersonalCalendarActivity) getActivity());
            getActivity().getSupportLoaderManager().restartLoader(3, null, (PersonalCalendarActivity) getActivity());
        } else {
            calendarView.removeAllEvents();
            getActivity().getSupportLoaderManager().initLoader(0, null, (PersonalCalendarActivity) getActivity());
            getActivity().getSupportLoaderManager().initLoader(1, null, (PersonalCalendarActivity) getActivity());
            getActivity().getSupportLoaderManager().initLoader(2, null, (PersonalCalendarActivity) getActivity());
            getActivity().getSupportLoaderManager().initLoader(3, null, (PersonalCalendarActivity) getActivity());

        }
    }

    /**
     * Repeats initUI's binding, animation and colours without the toolbar title. It then redraws
     * with the preference-only updatePeriod, not the table-based path.
     */
    public void resetCalendar() {
        calendarView = (CompactCalendarView) rootView.findViewById(R.id.compactcalendar_view);

        ((PersonalCalendarActivity) getActivity()).receiveCompactCalendarView(calendarView);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        openCalendarOnCreate(rootView.findViewById(R.id.main_content));
        Utils.applyGradientAnimationColorCalendar(calendarView, ContextCompat.getColor(getActivity(), R.color.primary), ContextCompat.getColor(getActivity(), R.color.custom_whitegrey));
        updatePeriod(null);
    }

    /**
     * With tracking on, adds a row for each predicted start that has already passed. The last
     * row's start plus the rounded mean length is compared with now; if earlier, it is inserted
     * with the rounded mean flux as its flow, and the method calls itself. A last row 60 days ago
     * with a 28-day mean adds rows 32 and 4 days ago, then stops because the next start is 24 days
     * ahead.
     */
    public void checkForDBUpdatesOnPeriod() {

        // Any failure, such as an unparsable preference or a missing column, is printed and
        // swallowed, so drawing goes on with the rows that exist.
        try {

            if(getActivity().getSharedPreferences("",Context.MODE_PRIVATE).getBoolean("switchPeriod",false)) {
                SQLiteDatabase mydatabase = new DBHelper(getActivity()).getReadableDatabase();
                String query = "SELECT * FROM period";
                //cursore con query
                Cursor mcursor = mydatabase.rawQuery(query, null);
                if (mcursor != null) {
                    // The last row returned is taken as the newest recorded start.
                    if (mcursor.getCount() > 0) {
                        //salta all'ultimo
                        mcursor.moveToLast();
                        nextPredictedPeriod.setTimeInMillis(mcursor.getLong(mcursor.getColumnIndexOrThrow("datetime")));
                        nextPredictedPeriod.add(Calendar.DAY_OF_YEAR, Math.round(Float.parseFloat(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("meanPeriod", "28"))));
                        // now is fixed when the fragment is created, so each recursive check
                        // compares against the same instant.
                        if (nextPredictedPeriod.before(now)) {
                            //registra il ciclo previsto ormai passato e ricontrolla
                            ContentValues values = new ContentValues();
                            values.put("datetime", nextPredictedPeriod.getTimeInMillis());
                            values.put("condition", Math.round(Float.parseFloat(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("meanFlux", "4"))));
                            SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
                            db.insert("period", null, values);
                            db.close();
                            // Recursion depth equals the number of passed cycles; each call sees
                            // the row just inserted as the new last row.
                            checkForDBUpdatesOnPeriod();
                        }

                    }
                    mcursor.close();
                }
                mydatabase.close();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
