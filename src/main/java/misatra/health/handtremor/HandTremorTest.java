/*
 * Runs a hand tremor test on screen: a five-second get-ready countdown, about thirty seconds of
 * accelerometer capture, then a summary comparing the measured tremor frequency with seven stored
 * reference measurements. A timer thread reposts countdownRunnable every second to show the
 * remaining time and to start the capture. onSensorChanged appends samples until the deadline in
 * calendar passes and then calls stopTest, which fills the summary. Both phases use calendar as
 * their deadline. Saving stores the recorded text in the reference table until it holds seven
 * rows, and in the regular table after that.
 */
package misatra.health.handtremor;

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
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.ProfileAdapter;
import misatra.health.db.DBHelper;
import misatra.health.fragments.ProfileFragment2Sanita;
import misatra.health.fragments.ProfileFragmentMain;
import misatra.health.fragments.SlidingFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class HandTremorTest extends SlidingFragment implements SensorEventListener, View.OnClickListener {

    /**
     * Filled by goToSummary from the first seven reference rows; its size matches the seven
     * reference recordings save collects.
     */
    double [] referenceFreqs = new double[7];
    Cursor statsCursor;

    int resultColor;
    DecimalFormat formatter;

    private View fragmentView;
    /**
     * Gates onSensorChanged, so events outside a running capture are ignored.
     */
    private boolean doingTest;

    private Button button;

    /**
     * Sample rows of the current capture; cleared at each start.
     */
    private ArrayList<float[]> values = new ArrayList<>();

    /**
     * Deadline shared by both phases: now plus 5 s while getting ready, now plus 30 s once capture
     * starts.
     */
    private Calendar calendar;

    Runnable tickRunnable;
    Handler timerHandler = new Handler();

    /**
     * Milliseconds between countdown ticks.
     */
    private int delay = 1000;

    private HandlerThread sensorThread;
    private Handler sensorHandler;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Number of rows in handtremor_ref when the view was built; save compares it with 7 to choose
     * the table.
     */
    private int currentFrequencies = 0;

    public static HandTremorTest newInstance(){
        Bundle args = new Bundle();
        HandTremorTest fragment = new HandTremorTest();
        fragment.setArguments(args);
        return fragment;
    }


    public HandTremorTest() {
        doingTest = false;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //keeps the screen on in this fragment
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fragmentView = inflater.inflate(R.layout.hand_tremor_test, container, false);
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), fragmentView, true, getString(R.string.handTremorTest));

        button = (Button) fragmentView.findViewById(R.id.buttonStart);
        button.setOnClickListener(this);
        fragmentView.findViewById(R.id.buttonSave).setOnClickListener(this);
        fragmentView.findViewById(R.id.buttonSeeCorrectPosition).setOnClickListener(this);

        // Counted only here, so a save does not update it until the view is built again.
        SQLiteDatabase refDb = new DBHelper(getActivity()).getReadableDatabase();
        Cursor cur = refDb.rawQuery("SELECT * FROM handtremor_ref", null);
        currentFrequencies = cur.getCount();
        cur.close();
        refDb.close();

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Any failure setting up the sensor or the timer thread shows a generic error and leaves
        // the screen.
        try {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            calendar = Calendar.getInstance();
            // Countdown ticks run on this background looper, replacing the handler created in the
            // field initializer.
            HandlerThread ticThread = new HandlerThread("timer thread", 10);
            ticThread.start();
            timerHandler = new Handler(ticThread.getLooper());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClose:
                getActivity().onBackPressed();
                break;
            case R.id.buttonStart:
                prepareTest();
                break;
            case R.id.buttonSave:
                save();
                break;
            case R.id.buttonSeeCorrectPosition: {
                showCorrectPosition();
                break;
            }
        }
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_info_only, menu);
        menu.findItem(R.id.info).setVisible(false);
    }


    /**
     * Starts the get-ready phase; the getReady label is what countdownRunnable checks to know
     * capture has not begun.
     */
    private void prepareTest() {
        fragmentView.findViewById(R.id.prepare).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.acquiring).setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 5);
        timerHandler.postDelayed(countdownRunnable, 50);
        ((TextView)fragmentView.findViewById(R.id.textviewRemainSteady)).setText(getString(R.string.getReady));
    }


    /**
     * Accumulates every sample as text, [[x, y, z],[x, y, z] and so on; the closing ] is added
     * only in save. The summary parses this text, and save stores it.
     */
    String recordedData = "[";

    /**
     * The 12500 µs period asks for a sample every 12.5 ms, about 80 per second, so 30 s gives
     * roughly 2400 rows. The 30-second deadline is set before the listener is registered, so no
     * sample is checked against the get-ready deadline.
     */
    private void startTest() {
        doingTest = true;
        values.clear();
        fragmentView.findViewById(R.id.prepare).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.acquiring).setVisibility(View.VISIBLE);


        calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 30);

        sensorManager.registerListener(this, sensor, 12500, sensorHandler);
        timerHandler.postDelayed(countdownRunnable, 100);
    }


    /**
     * Unregisters the listener, drops every pending post of countdownRunnable and shows the
     * summary. onStop also calls it, so leaving the screen always ends a capture.
     */
    private void stopTest() {
        doingTest = false;
        sensorManager.unregisterListener(this, sensor);
        timerHandler.removeCallbacks(countdownRunnable);
        // A tick already running on the timer thread may repost itself; clear it there as well.
        final Handler handler = timerHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(countdownRunnable);
            }
        });
        try {
            sensorThread.quitSafely();
        } catch (Exception ignored){}

        goToSummary();
    }


    @Override
    public void onResume() {
        super.onResume();


        SQLiteDatabase recordDb = new DBHelper(getActivity()).getReadableDatabase();
        Cursor dbRecord = recordDb.rawQuery("SELECT * FROM handtremor", null);
        if (dbRecord.getCount() > 0) {
            dbRecord.moveToLast();
            try {
                HandTremorHelper.getInstance().parseFreqFromDB(dbRecord);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        dbRecord.close();
        recordDb.close();

    }


    @Override
    public void onStop() {
        super.onStop();
        stopTest();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timerHandler.getLooper() != Looper.getMainLooper()) {
            timerHandler.getLooper().quitSafely();
        }
    }



    /**
     * A sample is kept only while the deadline is still ahead; the first event after it ends the
     * test. The length check keeps a comma from following the opening [.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (doingTest) {
            if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                values.add(event.values);
                if (recordedData.length() > 1)
                    recordedData = recordedData + "," + Arrays.toString(event.values);
                else
                    recordedData += Arrays.toString(event.values);
            } else {
                stopTest();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs on the timer thread, passes view work to the UI thread, then reposts itself every delay
     * ms until stopTest removes it. toSeconds truncates toward zero, so the remaining time reads
     * below 0 only once it is at least a second past the deadline: at -500 ms it reads 0, at -1200
     * ms it reads -1 and capture starts. Switching the label to remainSteady makes that branch run
     * once.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) fragmentView.findViewById(R.id.timing)).setText(getString(R.string.remainingTime) + ": " + TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()));
                    if (((TextView)fragmentView.findViewById(R.id.textviewRemainSteady)).getText().equals(getString(R.string.getReady)) && TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) < 0){
                        startTest();
                        ((TextView)fragmentView.findViewById(R.id.textviewRemainSteady)).setText(getString(R.string.remainSteady));

                    }
                }
            });

            HandTremorTest.this.tickRunnable = this;
            timerHandler.postDelayed(tickRunnable, delay);
        }

    };

    /**
     * Stores the recorded text with the current time in milliseconds, in handtremor once seven
     * reference rows were counted and in handtremor_ref before that. It then asks the page at
     * position 1 of the main profile pager to reload. If a lookup or cast fails, the exception is
     * only printed, the row stays saved and the screen stays open.
     */
    private void save(){

        recordedData = recordedData + "]";


        SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("data", recordedData);
        cv.put("datetime", Calendar.getInstance().getTimeInMillis());
        if (currentFrequencies >= 7) {
            db.insert("handtremor", null, cv);
        } else {
           db.insert("handtremor_ref", null, cv);
        }
        db.close();

        try {
            ProfileFragmentMain profileFragment = (ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main");

            ProfileAdapter adapter = (ProfileAdapter) profileFragment.getViewPager().getAdapter();
            ProfileFragment2Sanita sanitaFragment = (ProfileFragment2Sanita) adapter.getItem(1);
            sanitaFragment.restoreData();

            Toast.makeText(getActivity(), getString(R.string.toastActionDone), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces each of the first seven reference rows to a frequency and compares the frequency of
     * recordedData with them. With fewer than seven reference rows the cursor reads past its end,
     * and the exception is caught below with the summary text left unset.
     */
    private void goToSummary(){
        SQLiteDatabase statsDb = null;
        try {
            fragmentView.findViewById(R.id.acquiring).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.summary).setVisibility(View.VISIBLE);

            statsDb = new DBHelper(getActivity()).getReadableDatabase();
            statsCursor = statsDb.rawQuery("SELECT * FROM handtremor_ref", null);
            statsCursor.moveToFirst();
            while (statsCursor.getPosition() < 7) {
                referenceFreqs[statsCursor.getPosition()] = HandTremorHelper.getInstance().parseFreqFromString(statsCursor.getString(statsCursor.getColumnIndexOrThrow("data")));
                statsCursor.moveToNext();
            }

            double percentOnATest = TStudentTest.getInstance().percentageOfStress(HandTremorHelper.getInstance().parseFreqFromString(recordedData), referenceFreqs);

            // Above 20 percent the result is shown in red, otherwise in green.
            if (percentOnATest > 20)
                resultColor = ContextCompat.getColor(getActivity(),R.color.IndianRed);
            else
                resultColor = ContextCompat.getColor(getActivity(),R.color.DarkSeaGreen);

            ((TextView)fragmentView.findViewById(R.id.textview_alphaProb)).setTextColor(resultColor);
            // The pattern pads to two integer digits: 5.3 shows as 05.30.
            formatter = new DecimalFormat("00.00");
            String alphaProbabilty = formatter.format(percentOnATest) + " " + getString(R.string.percentOfStress);

            String stringFreq;
            stringFreq = getString(R.string.meanFrequency) + ": " + formatter.format(HandTremorHelper.getInstance().parseFreqFromString(recordedData));
            // A frequency above 12.5 shows the fixed < 2.5 text instead of its number;
            // percentageOfStress also handles values above 12.5 separately.
            if (HandTremorHelper.getInstance().parseFreqFromString(recordedData) > 12.5) {
                stringFreq = getString(R.string.meanFrequency) + ": < 2.5";
            }
            ((TextView)fragmentView.findViewById(R.id.textview_alphaProb)).setText(alphaProbabilty);

            ((TextView) fragmentView.findViewById(R.id.resultMeanFreq)).setText(stringFreq);

        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (statsCursor != null)
                statsCursor.close();
            if (statsDb != null)
                statsDb.close();
        }

    }

    /**
     * Adds the help sheet through the fragment manager without a tag.
     */
    private void showCorrectPosition(){
        android.support.v4.app.FragmentTransaction transation = getFragmentManager().beginTransaction();
        BottomSheetCorrectPosition sheet = new BottomSheetCorrectPosition();
        transation.add(sheet, null);

        transation.commit();

    }


    /**
     * Bottom sheet built in code: a full-size frame with a close button at the top right and a
     * hint text with an image at the bottom.
     */
    public static class BottomSheetCorrectPosition extends BottomSheetDialogFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.custom_whitegrey2));

            Button buttonClose = new Button(getActivity());
            buttonClose.setText(getString(R.string.actionClose));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;

            buttonClose.setLayoutParams(params);
            buttonClose.setAllCaps(true);
            buttonClose.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            buttonClose.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            frameLayout.addView(buttonClose);

            TextView hint = new TextView(getActivity());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.BOTTOM;
            hint.setLayoutParams(params2);
            hint.setGravity(Gravity.CENTER_VERTICAL);

            hint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.handtremorhint1, 0, 0 ,0);
            hint.setCompoundDrawablePadding(5);

            hint.setText(getString(R.string.handTremorHint2));
            hint.setPadding(10, 10, 10, 10);
            frameLayout.addView(hint);

            return frameLayout;
        }
    }
}
