/*
 * Statistics screen that loads three content-provider tables through loaders 0, 1 and 2 and keeps
 * each row as a String array for the fragments it hosts. container shows StatsFragment's list of
 * statistics; each row adds its chart screen on top. The older toolbar spinner stays hidden. onLoadFinished copies each cursor into its list in
 * projection order, and the getters hand out these same list objects rather than copies. Loaders
 * start in onCreate and are restarted in onResume so that returning to the screen requeries the
 * data.
 */
package misatra.health.activities;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBContentProvider;
import misatra.health.fragments.FragmentStat0General;
import misatra.health.fragments.FragmentStat1Evacuazioni;
import misatra.health.fragments.FragmentStat2Pasti;
import misatra.health.fragments.StatsFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatsActivity extends SlidingActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {


    /**
     * Fonts are loaded from assets once in initUI and exposed through getmTfRegular and
     * getmTfLight for the hosted fragments.
     */
    Typeface mTfRegular;
    Typeface mTfLight;

    /**
     * Rows from loader 0, indexed as its projection: [0] _id, [1] datetime, [2] forma through [8]
     * sangue, [9] note. Callers of getProjections_wc hold this same list, so they see every clear
     * and refill.
     */
    private ArrayList<String[]> projections_wc = new ArrayList<>();
    /**
     * Rows from loader 1: [0] _id, [1] datetime, [2] note.
     */
    private ArrayList<String[]> projections_pasti = new ArrayList<>();
    /**
     * Rows from loader 2: [0] _id, [1] _id_pasto, [2] cosa, [3] quantita, [4] note_, [5] photo.
     */
    private ArrayList<String[]> projections_pasti_dettagli= new ArrayList<>();
    private ArrayList<String> projections_wc_date= new ArrayList<>();

    boolean dataLoaded = false;

    /**
     * Pattern the datetime columns must match, year.month.day then 24-hour hour and minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistiche);
        initUI();
        loadEventsFromDb();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, StatsFragment.newInstance()).commit();
        }
    }

    public void initUI(){

        setToolbar(Utils.initToolbar(this, true, ""));

        mTfRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        mTfLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");

        AppCompatSpinner spinner = (AppCompatSpinner) findViewById(R.id.spinner_toolbar);

        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getString(R.string.generals));
        spinnerArray.add(getString(R.string.evaquazioni));
        spinnerArray.add(getString(R.string.meals));

        /*The spinner list.*/
        ArrayAdapter<String> spinnerArrayAdapterForPages = new ArrayAdapter<>(
                StatsActivity.this,
                R.layout.spinner_item,
                spinnerArray);
        spinnerArrayAdapterForPages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapterForPages);
        // Moves the dropdown down by the toolbar height so it opens below the toolbar.
        spinner.setDropDownVerticalOffset(Utils.getToolBarHeight(this));
        // StatsFragment's rows open each statistic, so the spinner is not shown.
        spinner.setVisibility(View.GONE);

    }

    private void addEventsForWC(ArrayList<String[]> wcEvents) {

        Calendar calendars = Calendar.getInstance();
        Date date = null;

        for(int i = 0; i < wcEvents.size(); i++){
            try {
                date = dateFormat.parse(wcEvents.get(i)[1]);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendars.setTime(date);

        }




    }

    private void addEventsForPasti(ArrayList<String[]> pastiEvents) {
        List dates = new ArrayList<>();

        Calendar calendars = Calendar.getInstance();
        Date date = null;

        dates.clear();

        for(int i = 0; i < pastiEvents.size(); i++){
            try {
                date = dateFormat.parse(pastiEvents.get(i)[1]);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendars.setTime(date);

            String hour = String.valueOf(calendars.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendars.get(Calendar.MINUTE));

            if(hour.length() == 1){
                hour = "0" +hour;
            }
            if(minute.length() == 1){
                minute = "0" + minute;
            }

        }

    }

    private void loadEventsFromDb(){
        // initLoader reuses an existing loader with the same id and its last result; ids 0 to 2
        // match the cases in onCreateLoader.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(2, null, this);

    }
    /**
     * Called from onResume: when all three loaders exist they are restarted to requery; otherwise
     * they are created. Because onCreate has already created them, the first onResume restarts
     * them straight after their first start.
     */
    private void resumeEventsFromDb(){
        Loader load1 = getSupportLoaderManager().getLoader(0);
        Loader load2 = getSupportLoaderManager().getLoader(1);
        Loader load3 = getSupportLoaderManager().getLoader(2);

        if (load1!=null && load2 != null && load3 != null) {
            getSupportLoaderManager().restartLoader(0, null, this);
            getSupportLoaderManager().restartLoader(1, null, this);
            getSupportLoaderManager().restartLoader(2, null, this);
        }else {
            getSupportLoaderManager().initLoader(0, null, this);
            getSupportLoaderManager().initLoader(1, null, this);
            getSupportLoaderManager().initLoader(2, null, this);
            dataLoaded = false;
        }
    }
    public ArrayList<String> getWcDates() {
        return projections_wc_date;

    }
    @Override
    protected void onResume() {
        super.onResume();
        resumeEventsFromDb();
    }

    public Typeface getmTfLight() {
        return mTfLight;
    }

    public Typeface getmTfRegular() {
        return mTfRegular;
    }

    public ArrayList<String[]> getProjections_wc() {
        return projections_wc;
    }

    /**
     * Maps loader id to a provider URI and column list; any id outside 0 to 2 returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String [] projection;

        CursorLoader cursorLoader = null;

        switch (id){
            case 0:
                projection = new String[]{
                        "_id", "datetime",
                        "forma", "consistenza",
                        "odore", "colore",
                        "galleggia", "urgenza",
                        "sangue", "note"};
                cursorLoader = new CursorLoader(this,
                        DBContentProvider.CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
                break;
            case 1:
                projection = new String[]{ "_id", "datetime", "note"};
                cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_PASTI, projection, null, null, null);
                break;
            case 2:
                projection = new String[]{ "_id", "_id_pasto", "cosa",
                        "quantita", "note_", "photo"};
                cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_PASTIDETTAGLI, projection, null, null, null);
                break;

        }



        return cursorLoader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderid = loader.getId();

        String [] projections = null;

        switch (loaderid){
            case 0:
                projections_wc.clear();
                // On an empty cursor isAfterLast is true straight away, so no row is added and the
                // list stays empty.
                data.moveToFirst();
                while (!data.isAfterLast()) {

                    // The column order here fixes the array indices that readers of projections_wc
                    // rely on.
                    projections = new String[]{data.getString(data.getColumnIndexOrThrow("_id"))
                            , data.getString(data.getColumnIndexOrThrow("datetime"))
                            , data.getString(data.getColumnIndexOrThrow("forma"))
                            , data.getString(data.getColumnIndexOrThrow("consistenza"))
                            , data.getString(data.getColumnIndexOrThrow("odore"))
                            , data.getString(data.getColumnIndexOrThrow("colore"))
                            , data.getString(data.getColumnIndexOrThrow("galleggia"))
                            , data.getString(data.getColumnIndexOrThrow("urgenza"))
                            , data.getString(data.getColumnIndexOrThrow("sangue"))
                            , data.getString(data.getColumnIndexOrThrow("note"))
                    };
                    projections_wc.add(projections);
                    data.moveToNext();
                }

                //addData
                addEventsForWC(projections_wc);
                break;
            case 1:
                projections_pasti.clear();
                data.moveToFirst();
                while (!data.isAfterLast()) {

                    projections = new String[]{data.getString(data.getColumnIndexOrThrow("_id"))
                            , data.getString(data.getColumnIndexOrThrow("datetime"))
                            , data.getString(data.getColumnIndexOrThrow("note"))
                    };
                    projections_pasti.add(projections);
                    data.moveToNext();
                }

                //addData
                addEventsForPasti(projections_pasti);

                break;
            case 2:
                projections_pasti_dettagli.clear();
                data.moveToFirst();
                while (!data.isAfterLast()) {

                    projections = new String[]{
                            data.getString(data.getColumnIndexOrThrow("_id"))
                            , data.getString(data.getColumnIndexOrThrow("_id_pasto"))
                            , data.getString(data.getColumnIndexOrThrow("cosa"))
                            , data.getString(data.getColumnIndexOrThrow("quantita"))
                            , data.getString(data.getColumnIndexOrThrow("note_"))
                            , data.getString(data.getColumnIndexOrThrow("photo"))
                    };
                    projections_pasti_dettagli.add(projections);
                    data.moveToNext();
                }

                break;

        }

        if(!dataLoaded){
            dataLoaded = true;
        }




    }

    /**
     * The loader's data is going away, so all three lists are cleared and no stale rows remain.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        projections_wc.clear();
        projections_pasti.clear();
        projections_pasti_dettagli.clear();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow the spinnerArray order built in initUI: 0 general, 1 evacuazioni, 2
        // meals. Each replace swaps out the previous statistics fragment without adding a
        // back-stack entry.
        switch (position){
            case 0:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, FragmentStat0General.newInstance())
                        .commit();
                break;

            case 1:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, FragmentStat1Evacuazioni.newInstance())
                        .commit();
                break;

            case 2:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, FragmentStat2Pasti.newInstance())
                        .commit();
                break;
        }

    }

    /**
     * With no selection the current fragment simply stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
