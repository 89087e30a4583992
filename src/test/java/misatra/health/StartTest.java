/*
 * Tests for the launch chain that build each next activity from the intent the previous one
 * started, the way a device follows startActivity. The first test goes from MainActivity to the
 * home screen and on to FirstLaunchActivity. It checks the two alarms scheduled on the way, then
 * shows that once the first-launch screen is skipped, a new home screen no longer redirects. The
 * second test checks that the tutorial's pager fragments still show the right slide after the
 * activity is recreated.
 */
package misatra.health;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import misatra.health.activities.FirstLaunchActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.MainActivity;
import misatra.health.intro.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    /**
     * Takes the next intent from Robolectric's queue of activities started by a; returns null when
     * none is left.
     */
    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsFirstLaunchThenHome() {
        // MainActivity finishes in onCreate, so, as on a device, it is not resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // MainActivity calls finish during onCreate, so it is already finishing after create().
        assertTrue(main.isFinishing());
        Intent home = next(main);
        assertEquals(HomeFirstActivity.class.getName(), home.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Exactly two alarms are scheduled by the time the launcher has run.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Builds the home screen from the launcher's own intent, so any extras it carries arrive
        // as on a device.
        HomeFirstActivity first = Robolectric.buildActivity(HomeFirstActivity.class, home).setup().get();
        Intent launch = next(first);
        assertEquals(FirstLaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The home screen finishes itself when it redirects to the first-launch screen.
        assertTrue(first.isFinishing());

        FirstLaunchActivity welcome = Robolectric.buildActivity(FirstLaunchActivity.class, launch).setup().get();
        welcome.findViewById(R.id.buttonSkip).performClick();
        assertEquals(HomeFirstActivity.class.getName(), next(welcome).getComponent().getClassName());

        // No started intent and no finishing means skipping stored whatever the home screen
        // checks, so it stays.
        HomeFirstActivity again = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        assertNull(next(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void tutorialSlidesKeepTheirOwnPageWhenTheScreenIsRecreated() {
        FirstLaunchActivity welcome = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        welcome.findViewById(R.id.buttonShow).performClick();
        ActivityController<Tutorial> tutorial = Robolectric.buildActivity(Tutorial.class, next(welcome)).setup();
        // recreate destroys the activity and rebuilds it from saved state, which is when the
        // fragment manager restores the pager's fragments.
        tutorial.recreate();
        ViewPager pager = tutorial.get().findViewById(R.id.view_pager);
        // instantiateItem returns the fragment at position 1; after the rebuild it must still show
        // the first tutorial title, its own page.
        Fragment second = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(tutorial.get().getString(R.string.tutorial_firstlaunch_title1), ((TextView) second.getView().findViewById(R.id.title)).getText().toString());
    }
}
