/*
 * Checks Utils' weight conversions, the BMI formula, and that random times fall inside their
 * window.
 */
package misatra.health;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The unit, BMI and time-window rules that the weight, profile and reminder jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void unitsAndBmi() {
        // A kilogram-to-pound round trip must give back 70 within 0.001.
        assertEquals(70f, Utils.lbToKg(Utils.kgToLb(70f)), 0.001f);
        assertEquals(1f, Utils.lbToKg(2.2046226f), 0.001f);
        assertEquals(1f, Utils.ozToKg(35.273962f), 0.001f);
        assertEquals(2.2046226f, Utils.kgToLb(1f), 0.001f);
        // 70 / (1.75 × 1.75) = 70 / 3.0625 ≈ 22.857.
        assertEquals(22.857f, Utils.calculateBMI(70f, 1.75f), 0.001f);
    }

    @Test
    public void randomTimeStaysInsideItsWindow() {
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.set(2026, 0, 1, 16, 0);
        end.set(2026, 0, 1, 17, 0);
        // 200 draws, each of which must fall between 16:00 and 17:00, with both ends allowed.
        for (int i = 0; i < 200; i++) {
            long t = Utils.getRandomTimeInCalendar(start, end);
            assertTrue(t >= start.getTimeInMillis() && t <= end.getTimeInMillis());
        }
    }
}
