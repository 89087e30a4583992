/*
 * Settings screen for articles. It has buttons that clear every article's read or favourite mark
 * in the local database, plus the new-article notification switch and frequency picker, which are
 * stored in shared preferences under the same keys as in SettingsArticles. The switch and the
 * frequency choice each save their value at once with commit and then schedule or cancel the
 * notification through NotificationCenter. A chosen frequency is saved as its label text and shown
 * again as the current value. Unlike SettingsArticles, this screen always builds its view and
 * takes no arguments.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBHelper;

@SuppressWarnings("deprecation")
public class SettingsFragmentArticles extends SlidingFragment implements View.OnClickListener {

    View rootView;
    /**
     * Reused by both erase buttons; each tap replaces it with a new ContentValues holding only the
     * one column to reset.
     */
    ContentValues settingsValues;
    /**
     * Rebuilt on every tap of the frequency row.
     */
    AlertDialog.Builder frequencyDialog;


    public static SettingsFragmentArticles newInstance() {
        Bundle args = new Bundle();
        SettingsFragmentArticles fragment = new SettingsFragmentArticles();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment_articles, container, false);
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.articles));
        setHasOptionsMenu(true);

        // All three clickable rows share this fragment's onClick, which tells them apart by view
        // id.
        rootView.findViewById(R.id.button_erase_read_articles).setOnClickListener(this);
        rootView.findViewById(R.id.button_erase_fav_articles).setOnClickListener(this);
        rootView.findViewById(R.id.frequency).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setText(
                getActivity().getSharedPreferences("", Context.MODE_PRIVATE).
                        getString("freq_newarticles", getString(R.string.everyHour)));

        //check if notifications for new articles are wanted
        ((SwitchCompat) rootView.findViewById(R.id.switchNewArticles))
                .setChecked(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switch_new_articles", true));
        // Matches the frequency row to the saved switch state at start-up: when notifications are
        // off, the row is disabled and both texts are greyed.
        if (!((SwitchCompat) rootView.findViewById(R.id.switchNewArticles)).isChecked()) {

            rootView.findViewById(R.id.frequency).setEnabled(false);
            ((TextView) rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

        ((SwitchCompat) rootView.findViewById(R.id.switchNewArticles)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Saved with commit, so the new state is written before the notification
                        // is scheduled or cancelled.
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().
                                putBoolean("switch_new_articles", isChecked).commit();
                        if (isChecked) {

                            ((TextView) rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                            rootView.findViewById(R.id.frequency).setEnabled(true);

                            // Turning the switch on schedules the notification again, using the
                            // frequency currently saved.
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

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_erase_read_articles:
                settingsValues = new ContentValues();
                // The column is set to the string "false", not a boolean or 0, so code that reads
                // "letto" must compare text.
                settingsValues.put("letto", "false");
                DBHelper readHelper = new DBHelper(getActivity());
                // A null where clause updates every row of "articles", so all articles lose their
                // read mark at once. The helper is closed right after.
                readHelper.getWritableDatabase().update("articles", settingsValues, null, null);
                readHelper.close();

                Toast.makeText(getActivity(), R.string.toastResettedArticlesRead, Toast.LENGTH_LONG).show();
                break;

            case R.id.button_erase_fav_articles:
                settingsValues = new ContentValues();
                // Same reset as above for the favourite column: every row's "preferito" becomes
                // the string "false".
                settingsValues.put("preferito", "false");
                DBHelper favHelper = new DBHelper(getActivity());
                favHelper.getWritableDatabase().update("articles", settingsValues, null, null);
                favHelper.close();

                Toast.makeText(getActivity(), R.string.toastResettedArticlesFavorites, Toast.LENGTH_LONG).show();
                break;


            case R.id.frequency:
                final ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

                // List order fixes the index which below: 0 every hour, 1 every two hours, 2 every
                // six hours, 3 once a day.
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
                        // Schedules the notification again after a frequency change. This can also
                        // run while the switch is off, since the row is only disabled, not hidden.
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

            default:
                break;
        }
    }
}
