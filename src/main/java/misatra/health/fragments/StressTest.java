/*
 * Records 30 seconds of accelerometer readings after the user taps start, asking the platform for
 * a reading about every 50 ms, while a countdown label updates once a second. The first sensor
 * event that arrives after the deadline ends the run: it shows the acquisition views and stops the
 * listener and the countdown. It then repurposes the button. While fewer than 7 reference runs are
 * stored, the button saves the samples as a reference. After that, it runs doCalc, which shows the
 * dominant frequency on the button, and then saves. samples is the buffer that onSensorChanged
 * fills and that save and doCalc read. onPause calls stopAll so the sensor and timer stop when the
 * fragment leaves the foreground.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.FFT;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.ProfileAdapter;
import misatra.health.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StressTest extends SlidingFragment implements SensorEventListener {

    /**
     * Deadline of the current run, set on each start tap and compared against the clock on every
     * sensor event.
     */
    Calendar endTime;
    Button startButton;
    /**
     * The original start listener and button text are kept so the button can be switched back
     * after a reference save.
     */
    View.OnClickListener startListener;
    CharSequence startText;
    View rootView;
    SensorManager sensorManager;

    /**
     * Posts the countdown ticks; the label update itself goes through runOnUiThread.
     */
    Handler handler = new Handler();
    Runnable tickRunnable;
    int intervalMs = 1000;

    /**
     * Stays null when the device has neither accelerometer type, in which case only an error toast
     * is shown.
     */
    Sensor sensor = null;

    /**
     * Each element is a copy of one event's values array, read by getColumn at indexes 0, 1 and 2.
     */
    ArrayList<float[]> samples = new ArrayList<>();

    public static StressTest newInstance() {
        Bundle args = new Bundle();
        StressTest fragment = new StressTest();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Keeps the screen on so the 30-second recording is not interrupted by the display timing
        // out.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootView = inflater.inflate(R.layout.add_stress, container, false);
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.add_stress));

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Prefers the calibrated accelerometer and falls back to the uncalibrated one.
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        else if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED) != null)  sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
        else Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();

        startButton = (Button) rootView.findViewById(R.id.buttonStart);
        startText = startButton.getText();
        startButton.setOnClickListener(startListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each run starts with an empty buffer, so a new start discards the previous run's
                // samples.
                samples.clear();

                startButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.textviewRemainSteady).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.linearlayoutAcquiring).setVisibility(View.VISIBLE);

                endTime = Calendar.getInstance();
                endTime.add(Calendar.SECOND, 30);
                sensorManager.registerListener(StressTest.this, sensor, 50000);//50000 -> taking a sample every 50ms

                // The first tick runs 500 ms after the tap, and each tick then reposts itself
                // every intervalMs.
                handler.postDelayed(tickRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Reposts itself every intervalMs to update the countdown. tickRunnable is
                        // set before the first tick is posted, so stopAll can remove it at any
                        // point.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) rootView.findViewById(R.id.timing)).setText("remaining: "+ TimeUnit.MILLISECONDS.toSeconds(endTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()));
                            }
                        });
                        tickRunnable = this;
                        handler.postDelayed(tickRunnable, intervalMs);
                    }
                }, 500);
            }
        });

        return rootView;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The event that first arrives after the deadline is not stored; it only triggers the end
        // of the run.
        if(endTime.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()){
            // A copy of the values is kept, since the platform may reuse that array between
            // events.
            samples.add(event.values.clone());
        }
        else{
            startButton.setVisibility(View.VISIBLE);
            DBHelper dbhelper = new DBHelper(getActivity());
            SQLiteDatabase db = dbhelper.getReadableDatabase();
            // Counts the stored reference rows to decide what the button will do next.
            Cursor cursor = db.rawQuery("SELECT * FROM handtremor_ref", null);
            int refCount = cursor.getCount();
            cursor.close();
            db.close();
            // The first seven saved runs are reference runs; after that a run is analysed before it
            // is saved.
            if(refCount < 7){
                startButton.setText(getString(R.string.actionSave));
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                        // After a reference save the button returns to starting a new run.
                        startButton.setText(startText);
                        startButton.setOnClickListener(startListener);
                    }
                });
            }else{

                startButton.setText("calc");
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startButton.setVisibility(View.GONE);
                        rootView.findViewById(R.id.linearlayoutAcquiring).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.textviewRemainSteady).setVisibility(View.GONE);
                        // The calculation runs before the save, both on the same samples buffer.
                        doCalc();
                        save();
                    }
                });
            }
            rootView.findViewById(R.id.textviewRemainSteady).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearlayoutAcquiring).setVisibility(View.GONE);
            // Unregistering here means no further events reach this method until the next start.
            stopAll();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAll();
    }

    /**
     * Each step has its own try, so a failure in unregistering does not prevent the countdown from
     * being removed.
     */
    public void stopAll() {
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handler.removeCallbacks(tickRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole run as the text form of the samples, for example "[[0.1, 9.8, 0.2], ...]",
     * together with the save time in milliseconds.
     */
    private void save(){
        SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", Arrays.deepToString(samples.toArray()));
        values.put("datetime", Calendar.getInstance().getTimeInMillis());
        DBHelper dbhelper = new DBHelper(getActivity());
        SQLiteDatabase dbb = dbhelper.getReadableDatabase();
        // The reference count is read again at save time to decide which table receives the row.
        Cursor cursor = dbb.rawQuery("SELECT * FROM handtremor_ref", null);
        int refCount = cursor.getCount();
        cursor.close();
        dbb.close();
        // Runs go to handtremor_ref until that table holds 7 rows, and only then to
        // handtremor.
        if(refCount >= 7)
            db.insert("handtremor", null, values);
        else
            db.insert("handtremor_ref", null, values);
        db.close();

        try {
            // Finds the fragment tagged "main" and asks the page at index 1 of its pager adapter
            // to reload its data. A failed lookup or cast is only printed, after the row is
            // already saved.
            ProfileFragmentMain fragm = (ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main");
            ProfileAdapter adapterr = (ProfileAdapter) fragm.getViewPager().getAdapter();
            ProfileFragment2Sanita fragmm = (ProfileFragment2Sanita) adapterr.getItem(1);

            fragmm.restoreData();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void doCalc(){
        try{
            // This is the number of samples in the 30-second run, for example about 600 at one
            // sample every 50 ms.
            int samplingRate = samples.size();
            // Seconds per sample: 30 / 600 = 0.05.
            double sampleLengthSec = 30.0 / (double)samplingRate;
            double[] accAX = getColumn(samples, 0);
            double[] accAY = getColumn(samples, 1);
            double[] accAZ = getColumn(samples, 2);
            double[] accA = new double[samplingRate];

            for (int i = 0; i < samplingRate; i++) {
                // getColumn returns squared components, so this is the vector magnitude; for
                // example (0, 0, 9.81) gives 9.81.
                accA[i] = Math.sqrt(accAX[i]+accAY[i]+accAZ[i]);
            }
            double[] epoch = new double[samplingRate];
            for (int i = 0; i < samplingRate; i++) {
                // The magnitude is scaled by the squared sample length times 1000: 9.81 × 0.0025 ×
                // 1000 = 24.525.
                epoch[i] = accA[i]*(sampleLengthSec*sampleLengthSec)*1000.0;
            }

            double timeDelta = 1.0*sampleLengthSec;

            double[] time = new double[samplingRate];
            for (int i = -samplingRate/2; i < samplingRate/2; i++) {
                time[samplingRate/2+i] = i*timeDelta;
            }

            FFT fft = new FFT(epoch, null, false, false);
            double[] spectrum = fft.getMagnitudeSpectrum();

            double[] frequencies = fft.getBinLabels(20);

            // Each bin label is truncated to a whole number, and bins whose label is under 1 are
            // zeroed so they cannot win the search for the maximum.
            for (int x = 0; x < frequencies.length; x++) {
                frequencies[x] = (int) frequencies[x];
                if(frequencies[x] < 1){
                    spectrum[x] = 0;
                }
            }
            // Starts at 0, which no magnitude can be below.
            double max = 0.0;
            for (int x = 0; x < spectrum.length; x++) {
                max = Math.max(max , spectrum[x]);
            }
            // The last index that equals the maximum is kept, so on ties the highest bin wins, and
            // if everything is zero the last bin is chosen.
            int bestIndex = 0;
            for (int x = 0; x < spectrum.length; x++) {
                if(spectrum[x] == max ) bestIndex = x;
            }

            double fmax = frequencies[bestIndex];
            // The winning bin's whole-number label is shown, for example "5.0 fMax".
            startButton.setText(fmax + " fMax");
            rootView.findViewById(R.id.textviewRemainSteady).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearlayoutAcquiring).setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the square of the component at position for every sample, not the raw value; each
     * sample must have more than position values.
     */
    private double[] getColumn(ArrayList<float[]> myArray, int position) {
        double[] column = new double[myArray.size()];
        for (int r = 0; r < myArray.size(); r++) {
            float v =  myArray.get(r)[position];
            column[r] = v*v;
        }
        return column;
    }

    /**
     * Rotates the array in place to the right by length / 2 positions, one step at a time, and
     * returns that same array. For example, [1, 2, 3, 4] becomes [3, 4, 1, 2] and [1, 2, 3, 4, 5]
     * becomes [4, 5, 1, 2, 3].
     */
    public double[] doFFTShift(double[] inputArray) {
        double[] shiftArray = new double[inputArray.length];
        for (int j = 1; j <= inputArray.length / 2; j++) {
            double temp = inputArray[inputArray.length - 1];
            // shift right by one, from the end so no value is overwritten before it is moved
            for (int i = inputArray.length - 1; i > 0; i--) {
                inputArray[i] = inputArray[i - 1];
            }
            inputArray[0] = temp;
        }
        return inputArray;
    }
}
