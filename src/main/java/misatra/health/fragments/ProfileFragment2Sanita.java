/*
 * Health profile tab that shows the user's intolerances and allergies, kept as two lists in shared
 * preferences, and a hand-tremor readiness row based on how many reference recordings the database
 * holds. Loading runs initData first, which reads the lists, merges legacy entries, adds
 * placeholders and builds the adapters. initUI then binds the lists and buttons, counts the
 * handtremor_ref rows and draws the row. With seven or more rows, a background task computes and
 * shows the mean tremor frequency. Removing an entry saves the list and reloads through
 * onViewStateRestored, which also asks the fragment tagged main to update its health status.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.UserActivity;
import misatra.health.adapters.RecyclerViewAdapterIntolleranzeAllergie;
import misatra.health.db.DBHelper;
import misatra.health.handtremor.HandTremorHelper;
import misatra.health.handtremor.HandTremorTest;
import misatra.health.hearing.eaudiologia.BadanieSluchu;
import misatra.health.interfaces.IsChildRequestScrollListenerSwipe;
import misatra.health.objects.Intolleranza;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProfileFragment2Sanita extends Fragment implements View.OnClickListener, IsChildRequestScrollListenerSwipe{


    SharedPreferences prefs;
    RecyclerView recyclerIntolleranze;
    RecyclerView recyclerAllergie;
    RecyclerViewAdapterIntolleranzeAllergie adapterIntolleranze;
    RecyclerViewAdapterIntolleranzeAllergie adapterAllergie;
    View rootView;
    NestedScrollView scrollView;
    /**
     * The reloads below replace both lists rather than only changing them, and each adapter holds
     * whichever list was current when it was built.
     */
    private ArrayList<Intolleranza> intolleranze = new ArrayList<>();
    private ArrayList<Intolleranza> allergie = new ArrayList<>();
    /**
     * Stays null until seven reference rows exist; onPause and onResume use it to restart an
     * interrupted load.
     */
    AsyncTaskHandTremorData loaderTask;
    TextView readyText;
    private SQLiteDatabase db;

    /**
     * Filled by the background task and used for the mean. It is cleared at the start of each run
     * so that restarts do not pile up values.
     */
    ArrayList<Double> frequencies = new ArrayList<>();

    public ProfileFragment2Sanita(){

    }

    public static ProfileFragment2Sanita newInstance() {
        Bundle extras = new Bundle();
        ProfileFragment2Sanita fragment = new ProfileFragment2Sanita();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_2_sanita, container, false);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedscrollview);
        // Must be set before initData, which reads both lists from it.
        prefs = getActivity().getSharedPreferences("",Context.MODE_PRIVATE);

        // initData must run before initUI, which hands the adapters built here to the recycler
        // views.
        initData();
        initUI();
        rootView.findViewById(R.id.add_stress).setOnClickListener(this);

        Utils.isDebug();

        return rootView;
    }

    /**
     * Legacy entries are appended after the current lists are read. Placeholders are added only
     * when a list is still empty after that, and they stay in memory only: loadOldData has already
     * saved the lists by then.
     */
    public void initData(){
        intolleranze = (ArrayList<Intolleranza>)
                Utils.getArrayIntolleranze(prefs, "intolleranze", "intolleranze_ratings");
        allergie = (ArrayList<Intolleranza>)
                Utils.getArrayIntolleranze(prefs, "allergie", "allergie_ratings");

        //import old profile data
        loadOldData();

        // add the placeholders if none available
        if (intolleranze.isEmpty()) intolleranze.add(new Intolleranza(getString(R.string.nointolleranze)));
        if (allergie.isEmpty()) allergie.add(new Intolleranza(getString(R.string.noallergie)));

        adapterIntolleranze = new RecyclerViewAdapterIntolleranzeAllergie(this, intolleranze, true);
        adapterAllergie = new RecyclerViewAdapterIntolleranzeAllergie(this, allergie, false);
    }

    public void initUI(){
        rootView.findViewById(R.id.add_intolleranza).setOnClickListener(this);
        rootView.findViewById(R.id.add_allergia).setOnClickListener(this);
        rootView.findViewById(R.id.add_hearing).setOnClickListener(this);

        recyclerIntolleranze = (RecyclerView) rootView.findViewById(R.id.recyclerview_intolleranze);
        recyclerIntolleranze.setHasFixedSize(true);
        recyclerIntolleranze.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerIntolleranze.setAdapter(adapterIntolleranze);

        recyclerAllergie = (RecyclerView) rootView.findViewById(R.id.recyclerview_allergie);
        recyclerAllergie.setHasFixedSize(true);
        recyclerAllergie.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerAllergie.setAdapter(adapterAllergie);

        // This connection is closed right after the count.
        db = new DBHelper(getActivity()).getReadableDatabase();
        // Only the row count is used; it decides how many readiness icons are filled.
        Cursor cursor = db.rawQuery("SELECT * FROM handtremor_ref", null);
        int rows = cursor.getCount();
        cursor.close();
        db.close();

        updateReadyLoader(rows);

        rootView.findViewById(R.id.reset_stress).setOnClickListener(this);
    }

    private void updateReadyLoader(int rows) {
        // Clearing the container also removes the text view, so it is added back first to keep it
        // ahead of the icons. This also lets the method run again after a reset without
        // duplicating icons. For example, 4 rows give 4 filled icons, 3 empty ones and the
        // not-ready text. With 7 or more rows, each row gets a filled icon, no empty ones are
        // added, and the mean-frequency task starts instead.
        readyText = (TextView) rootView.findViewById(R.id.tViewReady);
        ((LinearLayout) rootView.findViewById(R.id.ready)).removeAllViews();
        ((LinearLayout) rootView.findViewById(R.id.ready)).addView(this.readyText);
        for (int i = 0; i<rows; i++){
            ImageView image = new ImageView(getActivity());
            image.setImageResource(android.R.drawable.presence_online);
            int p = 5;
            image.setPadding(p,p,p,p);
            // A width of 0 with weight 1 makes the icons share the row's width equally.
            LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            paramsIcon.weight = 1;
            rootView.refreshDrawableState();
            image.setLayoutParams(paramsIcon);
            ((LinearLayout) rootView.findViewById(R.id.ready)).addView(image);
        }
        if (rows < 7){
            this.readyText.setText(getString(R.string.notReady));
            int iconMissing = 7-rows;
            for (int i = 0; i< iconMissing; i++){
                ImageView image = new ImageView(getActivity());
                image.setImageResource(android.R.drawable.presence_invisible);
                image.setPadding(5,5,5,5);
                LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                paramsIcon.weight = 1;
                rootView.refreshDrawableState();
                image.setLayoutParams(paramsIcon);
                ((LinearLayout) rootView.findViewById(R.id.ready)).addView(image);
            }

            // The loading indicator is hidden here only in the not-ready case; in the other
            // branch, the task's onPostExecute hides it.
            rootView.findViewById(R.id.loadingindicatorview).setVisibility(View.GONE);
        } else {
            loaderTask = new AsyncTaskHandTremorData();
            loaderTask.execute();
        }

    }

    /**
     * With canScrollUp true, it answers whether the scroll view can still move in the positive
     * direction. Otherwise it answers whether the view can move in the negative direction, or,
     * when checkTop is false, whether the header is fully visible.
     */
    @Override
    public boolean requestScroll(boolean canScrollUp, boolean checkTop) {
        return (canScrollUp && scrollView.canScrollVertically(1)) ||
                (!canScrollUp && (scrollView.canScrollVertically(-1) || (!checkTop && isTop())));
    }

    /**
     * getLocalVisibleRect overwrites rect with the header's visible part in the header's own
     * coordinates. The tab therefore counts as at the top only when the header is on screen and
     * its visible height reaches its full height.
     */
    public boolean isTop(){
        Rect rect = new Rect();
        scrollView.getHitRect(rect);
        boolean itemVisible = rootView.findViewById(R.id.header_view)
                .getLocalVisibleRect(rect);
        return itemVisible && rect.height() >= rootView.findViewById(R.id.header_view).getHeight();
    }

    /**
     * position indexes intolleranze when the flag is true and allergie otherwise. The dialog title
     * shows that entry, and the two buttons call remove or openFragmentToEdit with the same
     * arguments.
     */
    public void removeFrom(final int position, final boolean intolleranze){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        if(intolleranze) builder.setTitle(this.intolleranze.get(position).getFood());
        else builder.setTitle(this.allergie.get(position).getFood());
        builder.setMessage(getString(R.string.chooseaction));

        builder.setPositiveButton(getString(R.string.actionRemove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                remove(position, intolleranze);
            }
        });
        builder.setNegativeButton(getString(R.string.actionModify), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFragmentToEdit(intolleranze, position);
            }
        });
        builder.show();
    }

    /**
     * Saves the shortened list right away, then calls onViewStateRestored with a null bundle to
     * reload both lists from preferences and rebuild the adapters.
     */
    private void remove(int position, boolean intolleranze){

        if (intolleranze) {
            this.intolleranze.remove(position);
            Utils.addArrayIntolleranze(prefs, this.intolleranze, "intolleranze", "intolleranze_ratings");
        } else {
            this.allergie.remove(position);
            Utils.addArrayIntolleranze(prefs, allergie, "allergie", "allergie_ratings");
        }
        onViewStateRestored(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both add buttons call setMoveToSanita on the host, so the host must be a
            // UserActivity. They then add the editor over the container, and the back stack entry
            // lets back return to this tab.
            case R.id.add_intolleranza:
                ((UserActivity) getActivity()).setMoveToSanita();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, ProfileFragmentModifyIntolleranzeEAllergie.newInstance(true,false))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.add_allergia:
                ((UserActivity) getActivity()).setMoveToSanita();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, ProfileFragmentModifyIntolleranzeEAllergie.newInstance(false,false))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.add_stress:
                // The hand tremor test needs API level 18 or higher; below that, only a toast is
                // shown.
                if (Utils.isApiVersionGreaterOrEqual(18)) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, HandTremorTest.newInstance())
                            .addToBackStack(null)
                            .commit();
                }
                else Toast.makeText(getActivity(),getString(R.string.errorMinApi18),Toast.LENGTH_SHORT).show();
                break;
            case R.id.add_hearing:
                getActivity().startActivity(new Intent(getActivity(), BadanieSluchu.class));
                break;
            case R.id.reset_stress:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.reset);
                builder.setMessage(R.string.areYouSure);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empties both tremor tables, then rebuilds the whole tab. The new count
                        // finds zero rows, so seven empty icons are drawn. Any failure is printed,
                        // and the dialog is dismissed in either case.
                        try{
                            SQLiteDatabase wdb = new DBHelper(getActivity()).getWritableDatabase();
                            wdb.delete("handtremor_ref", null, null);
                            wdb.delete("handtremor", null, null);
                            wdb.close();
                            restoreData();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.actionCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Unlike the add buttons, this replaces the container's fragment, and it passes the chosen
     * entry and its position to the editor.
     */
    public void openFragmentToEdit(boolean intolleranze, int position){
        ((UserActivity) getActivity()).setMoveToSanita();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,
                        ProfileFragmentModifyIntolleranzeEAllergie.newInstance(intolleranze, true,
                                intolleranze ? this.intolleranze.get(position) : this.allergie.get(position),
                                position))
                .addToBackStack(null)
                .commit();

    }

    /**
     * Runs on a normal restore and also as the reload step after remove. The old lists are cleared
     * and then swapped for fresh copies from preferences. Placeholders and new adapters follow as
     * in initData, but legacy data is not merged again.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        intolleranze.clear();
        allergie.clear();

        intolleranze = (ArrayList<Intolleranza>)
                Utils.getArrayIntolleranze(prefs, "intolleranze", "intolleranze_ratings");
        allergie = (ArrayList<Intolleranza>)
                Utils.getArrayIntolleranze(prefs, "allergie", "allergie_ratings");

        if (intolleranze.isEmpty()) intolleranze.add(new Intolleranza(getString(R.string.nointolleranze)));
        if (allergie.isEmpty()) allergie.add(new Intolleranza(getString(R.string.noallergie)));

        adapterIntolleranze = new RecyclerViewAdapterIntolleranzeAllergie(this, intolleranze, true);
        adapterAllergie = new RecyclerViewAdapterIntolleranzeAllergie(this, allergie, false);


        recyclerAllergie.setAdapter(adapterAllergie);
        recyclerIntolleranze.setAdapter(adapterIntolleranze);

        // Expects the host's fragment manager to hold a ProfileFragmentMain under the tag main;
        // that fragment is asked to update its health status.
        ProfileFragmentMain parent = (ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main");
        parent.updateHealthStatus();
    }

    /**
     * Reads legacy string arrays stored under the same keys and pairs each name with the rating at
     * the same index. For example, names [a, b] with ratings [3, 1] add a with 3 and b with 1.
     * Each ratings list must be at least as long as its names list and hold integers, or get or
     * parseInt throws. Each non-empty merged list is saved in the newer format.
     */
    private void loadOldData() {
        ArrayList<String> old_intolleranze = (ArrayList<String>) Utils.getArray(prefs, "intolleranze");
        ArrayList<String> old_allergie = (ArrayList<String>) Utils.getArray(prefs, "allergie");
        ArrayList<String> old_intol_ratings = (ArrayList<String>) Utils.getArray(prefs, "intolleranze_ratings");
        ArrayList<String> old_all_ratings = (ArrayList<String>) Utils.getArray(prefs, "allergie_ratings");
        if(old_intolleranze.size() > 0) {
            for(int x = 0; x < old_intolleranze.size(); x++){
                this.intolleranze.add(new Intolleranza(old_intolleranze.get(x), Integer.parseInt(old_intol_ratings.get(x))));
            }
            Utils.addArrayIntolleranze(prefs, this.intolleranze, "intolleranze", "intolleranze_ratings");
        }
        if(old_allergie.size() > 0) {
            for (int x = 0; x < old_allergie.size(); x++) {
                allergie.add(new Intolleranza(old_allergie.get(x), Integer.parseInt(old_all_ratings.get(x))));
            }
            Utils.addArrayIntolleranze(prefs, allergie, "allergie", "allergie_ratings");
        }
    }


    /**
     * Reruns the full data load and UI setup, which rebinds the listeners and redraws the
     * readiness row from the current database.
     */
    public void restoreData(){
        initData();
        initUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel returns false when the task has already finished, so the reference is dropped and
        // onResume will not rerun it. A task cancelled mid-run is kept so that onResume can start
        // a fresh one.
        if (loaderTask!=null && !loaderTask.cancel(true)) loaderTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a task cancelled by onPause is replaced, and a new object is needed because an
        // AsyncTask instance cannot be executed twice.
        if (loaderTask!=null && loaderTask.isCancelled()) {
            loaderTask = new AsyncTaskHandTremorData();
            loaderTask.execute();
        }
    }

    private class AsyncTaskHandTremorData extends AsyncTask<Void, Void, Void>{

        /**
         * Both fields are set on the background thread and read in onPostExecute.
         */
        double mean;
        DecimalFormat format;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rootView.findViewById(R.id.loadingindicatorview).setVisibility(View.VISIBLE);
            // Runs on the UI thread before doInBackground, so the shared list is empty when
            // reading starts.
            frequencies.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SQLiteDatabase database = new DBHelper(getActivity()).getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM handtremor_ref",
                            null);
            // With no rows, the count check below skips the loop entirely.
            cursor.moveToFirst();

            if (cursor.getCount()>0){
                while(!cursor.isAfterLast()){
                    // A row whose data cannot be parsed is printed and skipped, so the mean covers
                    // only the rows that parsed.
                    try {
                        frequencies.add(HandTremorHelper.getInstance()
                                .parseFreqFromString(cursor.getString(cursor.getColumnIndexOrThrow("data")))
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            database.close();

            mean = HandTremorHelper.getInstance().getMeanFreq(frequencies);

            // Picks the pattern by size: 7.5 shows as 7.50 and 12.3 as 12.30.
            if (mean>=10) format = new DecimalFormat("00.00");
            else format = new DecimalFormat("0.00");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, which is why the views can be updated here.
            readyText.setText(getString(R.string.ready));
            rootView.findViewById(R.id.loadingindicatorview).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textview_freq_current))
                    .setText(format.format(mean));
        }
    }

}
