/*
 * Notification settings screen: four rows open sub-screens through fragment transactions, and a
 * switch stored under switch_weightmonitor turns the weight row on or off. onCreateView loads the
 * preferences field first, then wires all rows to onClick. After that, shouldClickPeriod and
 * updateWeightOptions may disable rows based on stored values, so both helpers depend on that
 * order. onResume passes the content container to Slidr.replace once per fragment instance.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.utils.slidr.Slidr;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrInterface;
import misatra.health.utils.slidr.SlidrPosition;

public class SettingsFragmentNotifications extends Fragment implements View.OnClickListener {

    View rootView;
    SharedPreferences preferences;
    /**
     * Stays null until the first onResume; afterwards it blocks further Slidr.replace calls on
     * later resumes of the same instance.
     */
    SlidrInterface slidrInterface;

    public static SettingsFragmentNotifications newInstance() {
        Bundle args = new Bundle();
        SettingsFragmentNotifications fragment = new SettingsFragmentNotifications();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment_notifications, container, false);

        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.notifications));

        setHasOptionsMenu(true);

        preferences = getActivity().getSharedPreferences("",Context.MODE_PRIVATE);

        rootView.findViewById(R.id.notifications_new_articles).setOnClickListener(this);
        rootView.findViewById(R.id.notifications_period_monitor).setOnClickListener(this);
        rootView.findViewById(R.id.notifications_neck_monitor).setOnClickListener(this);
        rootView.findViewById(R.id.notifications_weight_monitor).setOnClickListener(this);

        shouldClickPeriod();
        updateWeightOptions();



        return rootView;

    }

    @Override
    public void onClick(View v) {

        // Articles is added on top in fragment_container, leaving this screen in place, while the
        // three monitor rows replace main_container. All four go on the back stack so Back returns
        // here.
        switch (v.getId()) {
            case (R.id.notifications_new_articles):
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, SettingsArticles.newInstance(0)).addToBackStack(null).commit();
                break;
            case (R.id.notifications_period_monitor):
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, SettingsMonitorPeriod.newInstance(0)).addToBackStack(null).commit();
                break;
            case (R.id.notifications_neck_monitor):
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, SettingsMonitorPosture.newInstance(0)).addToBackStack(null).commit();
                break;
            case (R.id.notifications_weight_monitor):
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, SettingsMonitorWeight.newInstance()).addToBackStack(null).commit();
                break;
        }

    }

    /**
     * Disables the period row when profile_gender is stored as "0"; a missing key yields the empty
     * default and leaves the row active. Clearing the listener as well keeps taps away from
     * onClick.
     */
    private void shouldClickPeriod() {

        if (preferences.getString("profile_gender", "").equals("0")){
            rootView.findViewById(R.id.notifications_period_monitor).setEnabled(false);
            rootView.findViewById(R.id.notifications_period_monitor).setAlpha((float) 0.5);
            rootView.findViewById(R.id.notifications_period_monitor).setOnClickListener(null);
        }

    }

    /**
     * Syncs the switch, unit label and weight row with preferences; the default true means an
     * unset preference shows monitoring on and the row enabled. The switch listener calls this
     * method again, so it also runs after each toggle.
     */
    private void updateWeightOptions() {

        // SWITCH TO CHECK IF WEIGHT IS ACTIVATED:

        ((SwitchCompat) rootView.findViewById(R.id.switch_notifications_weight)).setChecked(preferences.getBoolean("switch_weightmonitor", true));
        ((SwitchCompat) rootView.findViewById(R.id.switch_notifications_weight)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // commit stores the value synchronously before updateWeightOptions reads it back,
                // so the row follows the toggle at once. On that call the switch already matches
                // the stored value, so setChecked raises no new change event.
                preferences.edit().putBoolean("switch_weightmonitor", isChecked).commit();
                updateWeightOptions();
            }
        });



        // TEXTVIEW TO SHOW CURRENT UNIT:

        String currentWeightUnit = preferences.getString("current_weightunit", getString(R.string.kg));
        ((TextView) rootView.findViewById(R.id.textviewWeightMonitoringCurrentUnit)).setText(getString(R.string.current) + ": " + currentWeightUnit);



        // SHOULD ENABLE OR DISABLE THE CURRENT LAYOUT:

        if (preferences.getBoolean("switch_weightmonitor", true) == false) {
            // Off: the row loses its click handler and is dimmed to alpha 0.5. The else branch
            // reattaches this fragment as listener and restores alpha 1.0, undoing every change
            // made here.
            rootView.findViewById(R.id.notifications_weight_monitor).setOnClickListener(null);
            rootView.findViewById(R.id.notifications_weight_monitor).setEnabled(false);
            rootView.findViewById(R.id.notifications_weight_monitor).setAlpha((float) 0.5);
        } else {
            rootView.findViewById(R.id.notifications_weight_monitor).setOnClickListener(this);
            rootView.findViewById(R.id.notifications_weight_monitor).setEnabled(true);
            rootView.findViewById(R.id.notifications_weight_monitor).setAlpha((float) 1.0);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // getView returns the view built in onCreateView, so this lookup needs onCreateView to
        // have run first.
        if (slidrInterface == null) {
            slidrInterface = Slidr.replace(getView().findViewById(R.id.content_container), new SlidrConfig.Builder().position(SlidrPosition.LEFT).build());
        }
    }
}
