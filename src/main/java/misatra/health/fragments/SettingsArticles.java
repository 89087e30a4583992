/*
 * Shows the notification settings for new articles when created with flag 0: an on/off switch and
 * a frequency picker, both saved in shared preferences. Turning the switch on or choosing a
 * frequency schedules the notification through NotificationCenter; turning it off cancels one and
 * greys out the frequency row. The view is only built for flag 0. For any other flag nothing is
 * inflated and onCreateView returns null. On its first resume the content container is wrapped by
 * Slidr so that a swipe from the left can close the screen.
 */
package misatra.health.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.services.HealthMainService;
import misatra.health.utils.slidr.Slidr;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrInterface;
import misatra.health.utils.slidr.SlidrPosition;

/**
 * Only flag 0 gets a layout; the ServiceConnection below only records whether a HealthMainService
 * is bound and which instance it is.
 */
@SuppressWarnings("deprecation")
public class SettingsArticles extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Rebuilt on every tap of the frequency row, so each dialog gets a fresh adapter and listener.
     */
    AlertDialog.Builder frequencyDialog;
    /**
     * Null until the first onResume; keeping it stops later resumes from wrapping the container
     * again.
     */
    SlidrInterface slidr;

    /**
     * Set by serviceConnection: true with service non-null after a connect, false with service
     * null after a disconnect.
     */
    boolean bound = false;
    HealthMainService service;

    public static SettingsArticles newInstance(int flag) {
        Bundle args = new Bundle();
        args.putInt("flag", flag);

        SettingsArticles fragment = new SettingsArticles();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must hold "flag"; Bundle.getInt gives 0 when the key is missing, which would
        // select the new-articles layout.
        int flag = getArguments().getInt("flag");
        if (flag == 0) {
            rootView = inflater.inflate(R.layout.settings_fragment_notification_newarticles, container, false);
            rootView.findViewById(R.id.frequency).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setText(
                    getActivity().getSharedPreferences("", Context.MODE_PRIVATE).
                            getString("freq_newarticles", getString(R.string.everyHour)));
            // Sets the toolbar title to the new-articles notification heading. The boolean
            // argument is passed to Utils, whose effect is not seen here.
            Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.notifications_new_articles));

            ((SwitchCompat) rootView.findViewById(R.id.switchNewArticles))
                    .setChecked(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switch_new_articles", true));
            // Greys out and disables the frequency row when notifications are off at start-up, so
            // its look matches the saved switch state before any tap.
            if (!((SwitchCompat) rootView.findViewById(R.id.switchNewArticles)).isChecked()) {

                rootView.findViewById(R.id.frequency).setEnabled(false);
                ((TextView) rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }

            ((SwitchCompat) rootView.findViewById(R.id.switchNewArticles)).
                    setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // commit writes synchronously, so the saved switch state is on disk
                            // before the notification is set or cancelled below.
                            getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().
                                    putBoolean("switch_new_articles", isChecked).commit();
                            if (isChecked) {

                                ((TextView) rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                                rootView.findViewById(R.id.frequency).setEnabled(true);

                                // Re-enabling schedules the notification again, using whatever
                                // frequency is currently saved.
                                NotificationCenter.setNotification_NewArticles(getActivity());
                            } else {
                                ((TextView) rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                                ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                                rootView.findViewById(R.id.frequency).setEnabled(false);

                                // Turning the switch off cancels notification id 1 through
                                // NotificationCenter.
                                NotificationCenter.cancelNotification_NeckMonitor(getActivity(), 1);
                            }
                        }
                    });
        }
        // Runs for every flag, so the fragment takes part in the options menu even when no view
        // was built.
        setHasOptionsMenu(true);
        return rootView;
    }

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            service = null;
        }

        // The lint check for resource types is silenced for this method.
        @SuppressWarnings("ResourceType")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            // The cast assumes the binder comes from HealthMainService; any other IBinder type
            // would throw ClassCastException here.
            HealthMainService.LocalBinder mLocalBinder = (HealthMainService.LocalBinder) service;
            // The parameter named service shadows the field, so the field is reached through
            // SettingsArticles.this.
            SettingsArticles.this.service = mLocalBinder.getServerInstance();
        }
    };


    @Override
    public void onClick(View v) {
        // The frequency row is the only view that gets this fragment as its click listener, so it
        // is the only case handled.
        switch (v.getId()) {
            case R.id.frequency:
                final ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

                // The order here fixes the index passed as which below: 0 is every hour, 1 every
                // two hours, 2 every six hours and 3 once a day.
                adapter.add(getString(R.string.everyHour));
                adapter.add(getString(R.string.every2Hours));
                adapter.add(getString(R.string.every6Hours));
                adapter.add(getString(R.string.frequencyOnceADay));


                frequencyDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                frequencyDialog.setTitle(getString(R.string.frequency));

                frequencyDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //save in settings the chosen frequency

                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit()
                                .putString("freq_newarticles", adapter.getItem(which)).commit();
                        //finally update the current frequency label
                        ((TextView) rootView.findViewById(R.id.textview_frequency_current)).
                                setText(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).
                                        getString("freq_newarticles", getString(R.string.frequencyOnceADay)));

                        // Schedules the notification again after a new frequency is chosen. This
                        // is also called when the switch is off, because the row is only disabled,
                        // not hidden.
                        NotificationCenter.setNotification_NewArticles(getActivity());
                    }

                });
                frequencyDialog.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                frequencyDialog.show();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (slidr == null) {
            // Needs the view built in onCreateView; R.id.content_container must be in that layout.
            // Sliding from the left edge is the gesture that dismisses the screen.
            slidr = Slidr.replace(getView().findViewById(R.id.content_container),
                    new SlidrConfig.Builder()
                            .position(SlidrPosition.LEFT)
                            .build());
        }
    }
}
