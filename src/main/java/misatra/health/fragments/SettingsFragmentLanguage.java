/*
 * Lets the user switch the app language: tapping a row records a language code, then opens an
 * AlertDialog. OK writes the code to shared preferences under Constants.SP_KEY_CURRENT_LANGUAGE
 * and then calls back into the host activity. Cancel closes the dialog without saving, though the
 * field still holds the tapped code.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.SettingsActivity;

/**
 * Language picker; both language rows lead to the same confirmation dialog, which stores the
 * tapped row's language.
 */
public class SettingsFragmentLanguage extends Fragment implements View.OnClickListener{

    /** The language of the tapped row, stored when the dialog is confirmed. */
    String language;

    public static SettingsFragmentLanguage newInstance() {
        Bundle args = new Bundle();
        SettingsFragmentLanguage fragment = new SettingsFragmentLanguage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_language, container, false);

        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.language));

        setHasOptionsMenu(true);

        rootView.findViewById(R.id.language_en).setOnClickListener(this);
        rootView.findViewById(R.id.language_it).setOnClickListener(this);



        return rootView;

    }

    @Override
    public void onClick(View v) {

        // Only the two rows wired in onCreateView reach here; the code goes into a field because
        // the dialog's listener runs later, after this method has returned.
        switch (v.getId()) {
            case (R.id.language_en):
                language = "en";
                break;
            case (R.id.language_it):
                language = "it";
                break;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(getString(R.string.actionChange));
        dialog.setMessage("changing to?en o it!");
        // On confirm, the host must be a SettingsActivity, otherwise the cast throws;
        // attachBaseFromFragment applies the stored language after the dialog closes.
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Uses the same preferences file name as SettingsFragmentNotifications, so both
                // screens share one store. commit writes synchronously, so the value is stored
                // before the activity callback on the next line runs.
                getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString(Constants.SP_KEY_CURRENT_LANGUAGE, language).commit();
                ((SettingsActivity)getActivity()).attachBaseFromFragment();
            }
        });
        dialog.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No preference is written on this path, so the previously saved language stays in
                // effect.
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
