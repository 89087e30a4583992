package misatra.health.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import misatra.health.calendar.comparators.EventComparator;
import misatra.health.calendar.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month grid: a row of weekday initials, then the days of the shown month. Diary events show as
 * up to three dots under their day's number. A period event fills its day with its colour; period
 * events are kept apart from diary events, so getEvents and removeAllEvents concern diary events
 * only. A tap reports the tapped day, then handleClick; a horizontal swipe shows the next or the
 * previous month and reports its first day.
 */
public class CompactCalendarView extends View {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);

        /** Any tap on the calendar, after onDayClick when the tap hit a day. */
        void handleClick();
    }

    // First day of the shown month, at midnight.
    private final Calendar month = Calendar.getInstance();
    // Both keyed by the midnight of their day.
    private final Map<Long, List<Event>> events = new HashMap<>();
    private final Map<Long, Event> periodEvents = new HashMap<>();
    private long selectedDay;
    private boolean indicatorsBelowSelectedDays;
    private CompactCalendarViewListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedDay = dayKey(System.currentTimeMillis());
        month.setTimeInMillis(selectedDay);
        month.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A horizontal drag belongs to the calendar, not to a sliding or scrolling parent.
                if (Math.abs(dx) > Math.abs(dy))
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy))
                    return false;
                // A swipe to the left shows the next month.
                month.add(Calendar.MONTH, vx < 0 ? 1 : -1);
                invalidate();
                if (listener != null)
                    listener.onMonthScroll(getFirstDayOfCurrentMonth());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Date day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    selectedDay = day.getTime();
                    invalidate();
                }
                if (listener != null) {
                    if (day != null)
                        listener.onDayClick(day);
                    listener.handleClick();
                }
                return true;
            }
        });
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public Date getFirstDayOfCurrentMonth() {
        return month.getTime();
    }

    public void addEvents(List<Event> newEvents) {
        for (Event event : newEvents) {
            long key = dayKey(event.getTimeInMillis());
            if (!events.containsKey(key))
                events.put(key, new ArrayList<Event>());
            events.get(key).add(event);
        }
        invalidate();
    }

    /** Colours the event's day; a later period event for the same day replaces it. */
    public void addEventForPeriod(Event event, boolean invalidate) {
        periodEvents.put(dayKey(event.getTimeInMillis()), event);
        if (invalidate)
            invalidate();
    }

    /** The diary events of the day, earliest first; an empty list when there are none. */
    public List<Event> getEvents(Date day) {
        ArrayList<Event> list = new ArrayList<>();
        if (events.containsKey(dayKey(day.getTime())))
            list.addAll(events.get(dayKey(day.getTime())));
        Collections.sort(list, new EventComparator());
        return list;
    }

    /** Removes the diary events; the period days stay. */
    public void removeAllEvents() {
        events.clear();
        invalidate();
    }

    /** When false, the tapped day hides its event dots. */
    public void shouldDrawIndicatorsBelowSelectedDays(boolean draw) {
        indicatorsBelowSelectedDays = draw;
        invalidate();
    }

    /** Opens the calendar downwards from its top edge. */
    public void showCalendarWithAnimation() {
        setPivotY(0);
        setScaleY(0f);
        animate().scaleY(1f).setDuration(300);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven columns; one row of weekday initials and up to six weeks.
        float w = getWidth() / 7f, h = getHeight() / 7f, r = Math.min(w, h) * 0.4f;
        int offset = firstColumn();
        long today = dayKey(System.currentTimeMillis());
        paint.setTextSize(r * 0.9f);
        paint.setColor(Color.DKGRAY);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++)
            canvas.drawText(weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1].substring(0, 1).toUpperCase(), w * (i + 0.5f), h * 0.6f, paint);
        Calendar day = (Calendar) month.clone();
        for (int d = 0; d < month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            float x = w * ((offset + d) % 7 + 0.5f), y = h * ((offset + d) / 7 + 1.5f);
            long key = day.getTimeInMillis();
            if (periodEvents.containsKey(key)) {
                paint.setColor(periodEvents.get(key).getColor());
                canvas.drawCircle(x, y, r, paint);
            }
            if (key == selectedDay) {
                paint.setColor(0x33000000);
                canvas.drawCircle(x, y, r, paint);
            }
            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(key == today);
            canvas.drawText(String.valueOf(d + 1), x, y + r * 0.3f, paint);
            paint.setFakeBoldText(false);
            List<Event> dayEvents = events.get(key);
            if (dayEvents != null && (indicatorsBelowSelectedDays || key != selectedDay)) {
                int dots = Math.min(3, dayEvents.size());
                for (int i = 0; i < dots; i++) {
                    paint.setColor(dayEvents.get(i).getColor());
                    canvas.drawCircle(x + (i - (dots - 1) / 2f) * r * 0.4f, y + r * 0.7f, r * 0.12f, paint);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Column of the first day of the shown month. */
    private int firstColumn() {
        return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
    }

    /** The day under a point of the grid, at midnight; null outside the shown month's days. */
    private Date dayAt(float x, float y) {
        int row = (int) (y / (getHeight() / 7f)) - 1;
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        int day = row * 7 + column - firstColumn() + 1;
        if (row < 0 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH))
            return null;
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    private static long dayKey(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
