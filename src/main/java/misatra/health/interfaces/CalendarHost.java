package misatra.health.interfaces;

/**
 * An activity showing the diary calendar (the home screen or the diary screen); the note and
 * vomit dialogs ask it to reload its events after a change.
 */
public interface CalendarHost {
    void resetCalendar();

    void resumeEventsFromDb();
}
