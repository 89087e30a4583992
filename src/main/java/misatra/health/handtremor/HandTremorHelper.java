/*
 * Estimates the dominant tremor frequency from three-axis samples, given either as rows in memory
 * or as the bracketed text the test screen records. The parse methods turn that text into float
 * rows and hand them to getFreqFromData. It reduces each row to a magnitude, removes the mean,
 * takes an FFT magnitude spectrum, blanks bins under 2.5 and returns the frequency of the largest
 * remaining bin. Instances hold no state.
 */
package misatra.health.handtremor;

import android.database.Cursor;

import misatra.health.FFT;

import java.util.ArrayList;

public class HandTremorHelper {

    public HandTremorHelper() {
    }

    public static HandTremorHelper getInstance(){
        return new HandTremorHelper();
    }

    /**
     * deltaT is the time per row: 2400 rows over 30 gives 0.0125. df treats the spectrum as half
     * of a transform twice its length, so 1200 bins give df = 1 / (2400 × 0.0125) ≈ 0.033. If no
     * bin is above 0, realIndex stays 0 and the result is 0.
     */
    public double getFreqFromData(ArrayList<float[]> data, double totalTime, double totalSamples) throws Exception {
        int size = data.size();
        double deltaT = totalTime / data.size();

        double[] xVals = getColumnInDoubleFromFloatArray(data, 0);
        double[] yVals = getColumnInDoubleFromFloatArray(data, 1);
        double[] zVals = getColumnInDoubleFromFloatArray(data, 2);
        double[] sumSquares = new double[size];

        // The columns arrive already squared, so this is the vector magnitude sqrt(x² + y² + z²)
        // of each sample.
        for (int i = 0; i < size; i ++)
            sumSquares[i] = Math.sqrt(xVals[i] + yVals[i] + zVals[i]);

        double[] displacement = new double[size];
        for (int i = 0; i < size; i++)
            displacement[i] = sumSquares[i] * deltaT*deltaT * 1000;

        double realMaxVal = 0;
        double average = 0;
        int realIndex = 0;

        for (int i = 0; i < displacement.length; i++)
            average += displacement[i];
        average = average / displacement.length;

        for (int i = 0; i < displacement.length; i++) {
            displacement[i] -= average;
        }


        FFT fft = new FFT(displacement, null, false, false);

        double[] resFFT = fft.getMagnitudeSpectrum();
        double df = 1 / ((resFFT.length * 2) * deltaT);
        double[] frequencies = new double[resFFT.length];
        for (int i = 0; i < resFFT.length; i++)
            frequencies[i] = i * df;

        // Clearing these bins means the peak search can only pick a frequency of 2.5 or more.
        for (int i = 0; i < frequencies.length; i++) {
            if (frequencies[i] < 2.5)
                resFFT[i] = 0;
        }

        for (int i = 0; i < resFFT.length; i++) {
            if (resFFT[i] > realMaxVal) {
                realMaxVal = resFFT[i];
                realIndex = i;
            }
        }
        double freq = frequencies[realIndex];
        return freq;
    }

    /**
     * Returns the square of the chosen column, not the raw value; every row needs more than index
     * entries.
     */
    private double[] getColumnInDoubleFromFloatArray(ArrayList<float[]> data, int index) {
        double[] newArray = new double[data.size()];
        for (int i = 0; i < data.size(); i++)
            newArray[i] = ((data.get(i))[index]) * ((data.get(i))[index]);
        return newArray;
    }

    /**
     * An empty list gives 0 / 0, which is NaN.
     */
    public double getMeanFreq(ArrayList<Double> freqs){
        double totalFreq = 0;
        for (int i = 0; i < freqs.size(); i++){
            totalFreq += freqs.get(i);
        }
        return totalFreq / freqs.size();
    }

    /**
     * Expects text like [[a, b, c],[d, e, f]]: splitting on ],[ separates rows, then [[ and ]] are
     * cut from the ends and each row is split on comma-space. A fourth value loses its last
     * character before parsing.
     */
    public double parseFreqFromDB (Cursor dbRecord) throws Exception{
        ArrayList<float[]> res = new ArrayList<>();
        String[] split = dbRecord.getString(dbRecord.getColumnIndexOrThrow("data")).split("\\],\\[");
        split[0] = split[0].substring(2,split[0].length());
        split[split.length - 1] = split[split.length - 1].substring(0,split[split.length - 1].length() - 2);
        for (int i = 0; i < split.length; i++){
            String[] nums = split[i].split(", ");
            float[] arrayFloat = new float[nums.length];
            for (int k = 0; k < nums.length; k++){
                if (k == 3)
                    nums[k] = nums[k].substring(0, nums[k].length() - 1);
                arrayFloat[k] = Float.parseFloat(nums[k]);
            }
            res.add(arrayFloat);
        }

        double freq = getFreqFromData(res, 30, 80);
        return  freq;
    }

    /**
     * Same parsing as parseFreqFromDB without the fourth-value trim; a value that is not a float
     * throws to the caller.
     */
    public double parseFreqFromString (String data) throws Exception{
        ArrayList<float[]> res = new ArrayList<>();
        String[] split = data.split("\\],\\[");
        split[0] = split[0].substring(2,split[0].length());
        split[split.length - 1] = split[split.length - 1].substring(0,split[split.length - 1].length() - 2);
        for (int i = 0; i < split.length; i++){
            String[] nums = split[i].split(", ");
            float[] arrayFloat = new float[nums.length];
            for (int k = 0; k < nums.length; k++){
                arrayFloat[k] = Float.parseFloat(nums[k]);
            }
            res.add(arrayFloat);
        }

        double freq = getFreqFromData(res, 30, 80);
        return  freq;
    }

}
