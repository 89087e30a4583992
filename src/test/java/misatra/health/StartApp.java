package misatra.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import misatra.health.activities.FirstLaunchActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's patterns leave it out): starts the launcher as
 * the device does, follows it to the home screen (skipping the first-launch screen), waits for the
 * server's data and prints the texts the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        // MainActivity finishes in onCreate, so, as on a device, it is only created.
        Activity a = Robolectric.buildActivity(MainActivity.class).create().get();
        do {
            if (a instanceof FirstLaunchActivity)
                a.findViewById(R.id.buttonSkip).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } while (!(a instanceof HomeFirstActivity) || a.isFinishing());
        final Activity home = a;
        waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null
                && !((TextView) home.findViewById(R.id.textviewFoods)).getText().toString().equals(home.getString(R.string.dash)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== Home screen (" + home.getClass().getSimpleName() + ")");
        print(home.getWindow().getDecorView(), ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    /** Prints the text of every shown TextView under v, leaving out the drawer while it is closed. */
    static void print(View v, boolean drawerOpen) {
        if (!v.isShown() || v.getId() == R.id.nav_view && !drawerOpen)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), drawerOpen);
    }
}
