package misatra.health;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import misatra.health.activities.FirstLaunchActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsFirstLaunchThenHome() {
        // MainActivity finishes in onCreate, so, as on a device, it is not resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Intent home = next(main);
        assertEquals(HomeFirstActivity.class.getName(), home.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        HomeFirstActivity first = Robolectric.buildActivity(HomeFirstActivity.class, home).setup().get();
        Intent launch = next(first);
        assertEquals(FirstLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(first.isFinishing());

        FirstLaunchActivity welcome = Robolectric.buildActivity(FirstLaunchActivity.class, launch).setup().get();
        welcome.findViewById(R.id.buttonSkip).performClick();
        assertEquals(HomeFirstActivity.class.getName(), next(welcome).getComponent().getClassName());

        HomeFirstActivity again = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        assertNull(next(again));
        assertFalse(again.isFinishing());
    }
}
