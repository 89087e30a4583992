/*
 * A settings hub screen that wires each row and button to one shared click handler. The handler
 * opens sub-settings screens, a rating dialog, a free-text hint dialog, info dialogs, a tutorial
 * reset and external links. The only shared state is the preferences file and the inflated root
 * view. onCreateView must finish binding listeners before shouldClickPeriod runs, because that
 * step removes a listener again for one profile.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.asynctasks.AsyncSendFeedback;

import java.util.Locale;

/**
 * A sliding fragment that is also the click listener for every clickable view it binds, so all
 * taps arrive in onClick and are told apart by view id.
 */
public class SettingsMain extends SlidingFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by shouldClickPeriod, so it is only valid after the view has
     * been created.
     */
    SharedPreferences preferences;

    /**
     * Holds the builder for the tutorial-reset confirmation; it is rebuilt on each tap, so a field
     * is not strictly needed to keep state between taps.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Kept so helper methods such as shouldClickPeriod can look up views after onCreateView has
     * inflated the layout.
     */
    View rootView;

    /**
     * Factory with an empty argument bundle; the screen reads no arguments.
     */
    public static SettingsMain newInstance(){
        Bundle args = new Bundle();
        SettingsMain fragment = new SettingsMain();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_settings_main, container, false);
        // Uses the same preferences file and mode as every other read and write in this code, so
        // the reset and profile flags line up across screens.
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
        // Passes true to the toolbar helper and the localized settings title; the helper's
        // behaviour is defined elsewhere.
        Utils.initToolbarInFragment(((AppCompatActivity) getActivity()),rootView,true,getString(R.string.settings));
        setHasOptionsMenu(true);

        // These views and those below all route to onClick, where a switch on the view id chooses
        // the action; a view without a matching case does nothing.
        rootView.findViewById(R.id.settings_language).setOnClickListener(this);
        rootView.findViewById(R.id.textview_changelog).setOnClickListener(this);
        rootView.findViewById(R.id.textview_dataandstorage).setOnClickListener(this);
        rootView.findViewById(R.id.textview_notifications).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.textview_whatyouearn)).setText(Utils.fromHtml(getString(R.string.whytohelpus)));
        ((TextView) rootView.findViewById(R.id.textview_whytodonate)).setText(Utils.fromHtml(getString(R.string.whytodonate)));
        ((TextView) rootView.findViewById(R.id.textview_whatyouearn)).setPaintFlags(((TextView) rootView.findViewById(R.id.textview_whatyouearn)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) rootView.findViewById(R.id.textview_whytodonate)).setPaintFlags(((TextView) rootView.findViewById(R.id.textview_whatyouearn)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) rootView.findViewById(R.id.textview_joinus)).setText(Utils.fromHtml(((TextView) rootView.findViewById(R.id.textview_joinus)).getText().toString()));
        // The changelog row is bound a second time below; setting the same listener twice simply
        // replaces it with itself.
        rootView.findViewById(R.id.textview_joinus).setOnClickListener(this);
        rootView.findViewById(R.id.textview_whatyouearn).setOnClickListener(this);
        rootView.findViewById(R.id.textview_whytodonate).setOnClickListener(this);
        rootView.findViewById(R.id.textview_changelog).setOnClickListener(this);
        rootView.findViewById(R.id.textview_articles).setOnClickListener(this);
        rootView.findViewById(R.id.textview_calendar).setOnClickListener(this);
        rootView.findViewById(R.id.textview_export).setOnClickListener(this);
        rootView.findViewById(R.id.textview_weightmonitoring).setOnClickListener(this);
        rootView.findViewById(R.id.textview_posturemonitoring).setOnClickListener(this);
        rootView.findViewById(R.id.textview_periodmonitoring).setOnClickListener(this);
        rootView.findViewById(R.id.button_sendfeedback).setOnClickListener(this);
        rootView.findViewById(R.id.button_sendhint).setOnClickListener(this);
        rootView.findViewById(R.id.button_reset_tutorials).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.textview_language_current)).setText(setCurrentLanguage());
        // The label is built from the localized version word followed by a fixed version string.
        String version = getString(R.string.version)+" 1.4 (16)";
        ((TextView)rootView.findViewById(R.id.textview_vers)).setText(version);

        // Must run after the period row's listener is set above, since it may clear that listener;
        // calling it earlier would let the later binding re-enable clicks.
        shouldClickPeriod();

        return rootView;
    }

    /**
     * Dispatches every tap by view id. Sub-screens are opened with add and addToBackStack, so this
     * screen stays underneath and the back button pops back to it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textview_joinus:
                // Opening the messaging link throws if no app can handle it; the catch turns that
                // into a short toast instead of a crash.
                try {
                    Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=sample_channel"));
                    startActivity(j);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.error_telegram_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            // Asks for confirmation first; only the OK path changes any stored flags.
            case R.id.button_reset_tutorials:
                /* AlertDialog */
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.actionResetTutorials));
                dialogBuilder.setMessage(getString(R.string.areYouSure));
                // On OK, seven tutorial or guide flags are set to false so each guide shows again;
                // each put is committed on its own, synchronously.
                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // commit writes to disk before returning, so the toast below only appears
                        // after all seven flags are stored.
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("skipTutorial", false).commit();
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("hideguidemain", false).commit();
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("hideguideintollall", false).commit();
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("hideguideexport", false).commit();
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("hideguidecalendarsettings", false).commit();
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("hideguideeditprofile", false).commit();
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("hideguidechangefoodsstyle", false).commit();
                        Toast.makeText(getActivity(),R.string.toastResettedTutorials,Toast.LENGTH_LONG).show();
                    }
                });
                // Cancel only closes the dialog; no flag is touched.
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // show creates and displays the dialog from the builder in one call.
                dialogBuilder.show();
                break;
            // Ratings that clear the threshold of 4 reach onThresholdCleared; lower ratings fall
            // through to the library's feedback form, whose submitted text reaches
            // onFormSubmitted.
            case R.id.button_sendfeedback:
                new RatingDialog.Builder(getActivity())
                        .threshold(4)   //Threshold for rating amount
                        .title(getString(R.string.rating_dialog_experience))   //The dialog title text
                        .titleTextColor(R.color.black)   //The title text color
                        .positiveButtonText(getString(R.string.actionNotNow).toUpperCase())   //positive button text
                        .negativeButtonText(getString(R.string.mai).toUpperCase())   //negative button text
                        .icon(ContextCompat.getDrawable(getActivity(),R.drawable.icona_nobordo512))   //an Drawable icon to the dialog
                        .formTitle(getString(R.string.sendFeedback))   //Sets the custom feedback form title
                        .formHint(getString(R.string.feedbackHintForFeedback))       //Sets the custom feedback form hint text
                        .formSubmitText(getString(R.string.actionSend).toUpperCase())     //Sets the feedback form submit text
                        .formCancelText(getString(R.string.actionCancel).toUpperCase())   //Sets the feedback form cancel text
                        .ratingBarColor(R.color.Yellow)   //Sets the rating bar & rating text color
                        .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() { // Set the threshold cleared listener
                            @Override
                            public void onThresholdCleared(RatingDialog ratingDialog,float rate, boolean thresholdCleared) {
                                // Opens this app's store page using its own package name; if no
                                // store app can take the intent, a long toast is shown instead,
                                // and the dialog is dismissed either way.
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName()));
                                    startActivity(i);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(),R.string.errorNotInstalledGooglePlay,Toast.LENGTH_LONG).show();
                                }
                                ratingDialog.dismiss();
                            }
                        }).onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // send feedback ...
                        sendCommentToServer("feedback: "+feedback,false);
                    }
                })
                        .build()
                        .show();
                break;
            // A hand-built dialog for sending a hint, reusing a feedback layout whose title and
            // button labels are overwritten here.
            case R.id.button_sendhint:
                View hintView = getLayoutInflater().inflate(R.layout.dialog_send, null);
                TextView dialogButtonHintSubmit = (TextView) hintView.findViewById(R.id.dialog_rating_button_feedback_submit);
                dialogButtonHintSubmit.setText(getString(R.string.actionSend));
                TextView dialogButtonHintCancel = (TextView) hintView.findViewById(R.id.dialog_rating_button_feedback_cancel);
                dialogButtonHintCancel.setText(getString(R.string.actionCancel));
                ((TextView) hintView.findViewById(R.id.dialog_rating_feedback_title)).setText(getString(R.string.actionSendHint));
                // Final so the submit listener below can read the typed text after the dialog is
                // shown.
                final EditText etFeedbackPlus = (EditText) hintView.findViewById(R.id.dialog_rating_feedback);
                final AppCompatDialog feedbackAdd = new AppCompatDialog(getActivity());
                feedbackAdd.setContentView(hintView);
                // Cancel closes the dialog without sending anything.
                dialogButtonHintCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedbackAdd.cancel();
                    }
                });
                // Submit always closes the dialog, but sends only when the text is non-empty; the
                // text is prefixed with "hint: " and sent with addplus true, whereas the rating
                // form sends with false.
                dialogButtonHintSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedbackAdd.dismiss();
                        if (etFeedbackPlus.getText().toString().length() > 0) {
                            // send comment to server
                            sendCommentToServer("hint: " + etFeedbackPlus.getText().toString(),true);
                        }
                    }
                });
                feedbackAdd.show();
                break;

            // Shows an explanation dialog whose positive button opens the email chooser; the
            // negative button has no listener and just closes it.
            case R.id.textview_whatyouearn: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                builder.setTitle(Utils.fromHtml(getString(R.string.whytohelpus)));
                builder.setMessage(Utils.fromHtml(getString(R.string.whytohelpus_desc)));
                builder.setPositiveButton(R.string.contactbyemail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();
                    }
                });
                builder.setNegativeButton(R.string.actionCancel, null);
                builder.show();

                break;
            }
            // Same pattern as the previous case, with donation texts and a donate label on the
            // positive button.
            case R.id.textview_whytodonate: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                builder.setTitle(Utils.fromHtml(getString(R.string.whytodonate)));
                builder.setMessage(Utils.fromHtml(getString(R.string.whytodonate_desc)));
                builder.setPositiveButton(R.string.donate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();
                    }
                });
                builder.setNegativeButton(R.string.actionCancel, null);
                builder.show();
                break;
            }
            // Each case from here on pushes one sub-settings fragment into fragment_container in
            // the same way, so adding a screen means adding one more case like these.
            case R.id.textview_changelog:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .add(R.id.fragment_container, SettingsChangeLog.newInstance())
                            .commit();
                break;
            case R.id.textview_notifications:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsFragmentNotifications.newInstance())
                        .commit();
                break;
            case R.id.textview_dataandstorage:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsFragmentDataAndStorage.newInstance())
                        .commit();
                break;
            case R.id.textview_articles:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsFragmentArticles.newInstance())
                        .commit();
                break;
                case R.id.textview_export:
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.fragment_container, SettingsFragmentExport.newInstance())
                    .commit();
            break;
                case R.id.textview_calendar:
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.fragment_container, SettingsFragmentCalendar.newInstance())
                    .commit();
            break;
            case R.id.textview_weightmonitoring:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsMonitorWeight.newInstance())
                        .commit();
                break;
            // The flag 0 selects the full monitor layout with its switch, frequency and time slot
            // rows.
            case R.id.textview_posturemonitoring:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsMonitorPosture.newInstance(0))
                        .commit();
                break;
            case R.id.settings_language:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsFragmentLanguage.newInstance())
                        .commit();
                break;
            // This row may have had its listener removed by shouldClickPeriod, in which case this
            // case is never reached.
            case R.id.textview_periodmonitoring:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.fragment_container, SettingsMonitorPeriod.newInstance(0))
                        .commit();
                break;
        }
    }

    /**
     * Runs the upload off the main thread through the async task; the comment already carries its
     * "feedback: " or "hint: " prefix, and addplus is passed through unchanged.
     */
    private void sendCommentToServer(String comment, boolean addplus){
        new AsyncSendFeedback(getActivity(),comment,addplus).execute();
    }
    /**
     * Builds a send-to intent with an empty mailto URI so only email apps match, fills recipient,
     * subject and body, and always shows a chooser.
     */
    private void sendEmail(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sendEmailSubject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendEmailBody));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
    }

    /**
     * Returns the label for the device's default language: Italian when the language code is "it",
     * otherwise English for every other language.
     */
    private String setCurrentLanguage() {
        String lang = Locale.getDefault().getLanguage().toString();
        String defaultText = getString(R.string.english);
        if("it".equals(lang)){
            defaultText = getString(R.string.italian);
        }
        return defaultText;
    }

    /**
     * Reads profile_gender with an empty default, so a missing value leaves the row enabled. When
     * it is "0", the period row is disabled, dimmed to half opacity and its click listener
     * removed.
     */
    private void shouldClickPeriod() {
        if (preferences.getString("profile_gender","").equals("0")) {
            rootView.findViewById(R.id.textview_periodmonitoring).setEnabled(false);
            rootView.findViewById(R.id.textview_periodmonitoring).setAlpha(0.5f);
            rootView.findViewById(R.id.textview_periodmonitoring).setOnClickListener(null);

        }
    }
}
