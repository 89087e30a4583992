/*
 * Turns a measured tremor frequency into a percentage by comparing it with reference frequencies.
 * It also holds a one-sided t-test against a small critical-value table. percentageOfStress is
 * what the test screen uses. doTStudentTest standardizes a value against the reference mean and
 * spread, and getCriticAlpha maps the result to an alpha level. All methods are static.
 */
package misatra.health.handtremor;

public class TStudentTest {

    private static final double[] alpha= {0.10, 0.05, 0.025, 0.01, 0.005};
    /**
     * Row index is the reference count minus one; only row 6, for seven values, holds critical
     * values, each paired with the alpha at the same position.
     */
    private static final double[][] t_values =
            {{0},
            {0},
            {0},
            {0},
            {0},
            {0},
            {1.440, 1.943, 2.447, 3.143, 3.707},
            {0},
            {0},
            {0},
            {0},
            {0},
            {0},
            {0},
            {0},
            {0},
            };


    public TStudentTest (){}


    public static TStudentTest getInstance(){
        return new TStudentTest();
    }

    /**
     * Multiplies by 100 how far freq lies above the lowest reference, then clamps. With a minimum
     * of 4.0: 4.3 gives 30, 5.2 gives 120 and returns 97, 4.005 gives 0.5, and anything under 4.0
     * returns 0. Values above 12.5 return 0.5 first.
     */
    public static double percentageOfStress (double freq, double[] referenceFreqs) {
        double referenceMean = getMean(referenceFreqs);

        if (freq > 12.5)
            return 0.5;

        double delta = freq - getMin(referenceFreqs);
        double referenceMax = getMax(referenceFreqs);
        double referenceMin = getMin(referenceFreqs);

        if (delta < 0)
            return 0;

        double percentage = delta * 100;

        if (percentage >= 100)
            return 97;

        if (percentage < 1)
            return 0.5;

        return percentage;
    }

    /**
     * The spread is the population deviation scaled by (n + 1) / n inside the root; since row n -
     * 1 is used, the reference needs exactly seven values.
     */
    public static double doTStudentTest( double freqFromTest, double[] reference ){
        boolean highValue = false;
        double mean = 0;
        for (int i = 0; i < reference.length; i++){
            mean += reference[i];
        }
        mean = mean / reference.length;
        double standardDeviation = 0;
        for (int i = 0; i < reference.length; i++){
            standardDeviation += (reference[i] - mean) * (reference[i] - mean);
        }
        standardDeviation = Math.sqrt((standardDeviation / reference.length) * ((reference.length + 1.0) / reference.length));

        double T = (freqFromTest - mean) / standardDeviation;
        if (freqFromTest > mean)
            highValue = true;

        return getCriticAlpha(T, reference.length, highValue);
    }


    private static int recursiveCheck( double value, int index, int currentIndex ){
        int row = currentIndex - 1;
        while (index < t_values[6].length) {
            if (value > t_values[row][index])
                return index;
        }
        return 0;
    }

    /**
     * Picks the last, strictest column whose critical value the statistic's size exceeds, so a
     * value far below the mean is ranked as one far above it. The lower bound then gives the alpha
     * one column before, and -1 for column 0. No match gives -1 either way.
     */
    private static double getCriticAlpha(double tStatistic, int degreeOfFreedom, boolean isHigherBound ) {

        double[] tRef = t_values[degreeOfFreedom - 1];
        int index = -1;

        for (int i = 0; i < t_values[6].length; i++) {
            if (Math.abs(tStatistic) > tRef[i]) {
                index = i;
            }
        }

        if (isHigherBound){
            if (index != -1)
                return alpha[index];
            else
                return -1;
        } else {
            if (index == 0 || index == -1){
               return -1;
            } else
                return alpha[index - 1];
        }

    }

    private static double getMean (double[] values) {
        double mean = 0;
        for (int i = 0; i < values.length; i++)
            mean += values[i];
        return mean / values.length;
    }

    private static double getStd (double[] values) {
        double std = 0;
        double mean = getMean(values);

        for (int i = 0; i < values.length; i++) {
            std = std + Math.pow((values[i] - mean), 2);
        }

        return Math.sqrt(std / values.length - 1);
    }

    /**
     * The array must hold at least one value, since values[0] is read first; the same holds for
     * getMax.
     */
    private static double getMin (double [] values) {
        double min = values[0];
        for (int i = 1;i < values.length; i++) {
            if (min > values[i])
                min = values[i];
        }
        return min;
    }

    private static double getMax (double [] values) {
        double max = values[0];
        for (int i = 1;i < values.length; i++) {
            if (max < values[i])
                max = values[i];
        }
        return max;
    }
}
