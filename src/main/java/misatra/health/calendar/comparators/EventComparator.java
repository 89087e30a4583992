/*
 * Orders Event objects by getTimeInMillis in ascending order, so sorting with it puts earlier
 * events first and equal times compare as 0.
 */
package misatra.health.calendar.comparators;

import misatra.health.calendar.domain.Event;

import java.util.Comparator;

public class EventComparator implements Comparator<Event>
{
    @Override
    public int compare(Event lhs, Event rhs)
    {
        return lhs.getTimeInMillis() < rhs.getTimeInMillis() ? -1 :
                (lhs.getTimeInMillis() == rhs.getTimeInMillis() ? 0 : 1);
    }
}
