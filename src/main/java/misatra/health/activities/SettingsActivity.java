/*
 * Hosts the settings screen: onCreate puts SettingsMain into fragment_container, and onClick
 * dispatches clicks by view id to maintenance and contact actions. Maintenance actions delete rows
 * from the DBHelper tables, blank the stored photo paths, delete the PDF folder on external
 * storage, clear tutorial flags and reset the article favorite and read flags. After the PDF and
 * photo actions, the matching size text view is refreshed by recomputing the shared totalSize
 * field. Contact actions open a rating dialog, a free-text hint dialog, an email chooser or an
 * external app, and any typed feedback leaves through AsyncSendFeedback.
 */
package misatra.health.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.asynctasks.AsyncSendFeedback;
import misatra.health.db.DBHelper;
import misatra.health.fragments.SettingsFragmentLanguage;
import misatra.health.fragments.SettingsMain;

import java.io.File;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Opened in onCreate; the tutorial reset writes its guide flags through this field, so onClick
     * must not run before onCreate.
     */
    SharedPreferences preferences;
    /**
     * Scratch holder rebuilt with new ContentValues by each update action before use, so values
     * from an earlier click never leak into a later update.
     */
    ContentValues contentValues;

    /**
     * Running byte sum shared by both size methods; each resets it to 0 before summing, so the
     * value belongs to whichever method ran last.
     */
    long totalSize = 0;

    /**
     * SettingsMain is added without addToBackStack, so it is the root screen that onBackPressed
     * never pops.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        //Restore preferences
        preferences = getSharedPreferences("", MODE_PRIVATE);

        //aggiungo subito il fragmentMain
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, SettingsMain.newInstance())
                .commit();


    }

    /** Applies the language stored by SettingsFragmentLanguage and restarts the app at home in it. */
    public void attachBaseFromFragment(){
        Utils.applyLanguage(this);
        startActivity(new Intent(this, HomeFirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void setSizeOfPhotosToTextView(){


        // Any exception, such as a missing photo column, is only printed and leaves the text view
        // showing its previous value.
        try{
            totalSize = 0;
            DBHelper adb = new DBHelper(this);
            SQLiteDatabase db = adb.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT photo FROM pastidettagli", null);
            // On an empty result getCount is 0, so the loop below runs zero times and the total
            // shown is 0.
            c.moveToFirst();
            File fileTemp;

            for (int i = 0; i < c.getCount(); i++)
            {
                //Path della foto
                String columnString = c.getString(c.getColumnIndexOrThrow("photo"));

                // Rows whose photo cell is null are skipped rather than parsed.
                if(columnString != null){
                    Uri uri = Uri.parse(columnString);
                    fileTemp = new File(uri.getPath());
                    fileTemp = new File(Uri.parse(c.getString(c.getColumnIndexOrThrow("photo"))).getPath());
                    totalSize += fileTemp.length();
                }
                c.moveToNext();
            }

            c.close();

            ((TextView) findViewById(R.id.textview_actualspaceforphotos)).setText(getString(R.string.actualspaceforphotos) + Utils.getFolderSizeadaptSizeFromLong(totalSize));


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sums the sizes of the direct entries of the Health folder on external storage and shows the
     * total in textview_actualspaceforpdfs. Only top-level entries are counted; for a subfolder
     * File.length gives the directory entry's size, not its contents. If the folder does not
     * exist, listFiles returns null and the total stays 0, which is what is shown after
     * button_empty_pdfs deletes the folder.
     */
    private void setSizeOfPdfsToTextView(){

        try{
            totalSize = 0;
            // This path must stay the same as the one button_empty_pdfs deletes, or the size shown
            // will not match what was removed.
            String folderPDFPath = Environment.getExternalStorageDirectory().toString() + "/Health";
            File pdfDirectory = new File(folderPDFPath);
            File[] files = pdfDirectory.listFiles();
            if(files != null){
                for (int i = 0; i < files.length; i++)
                {
                    totalSize += files[i].length();
                }
            }else {
                ((TextView) findViewById(R.id.textview_actualspaceforpdfs)).setText(getString(R.string.actualspaceforpdfs) + Utils.getFolderSizeadaptSizeFromLong(0L));
            }


            ((TextView) findViewById(R.id.textview_actualspaceforpdfs)).setText(getString(R.string.actualspaceforpdfs) + Utils.getFolderSizeadaptSizeFromLong(totalSize));

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Opens a chooser for an email to the fixed support address with preset subject and body;
     * ACTION_SENDTO with mailto: data keeps non-mail apps out of the chooser. Both info dialogs
     * call this from their positive button.
     */
    private void sendEmail(){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sendEmailSubject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendEmailBody));
        startActivity(Intent.createChooser(intent, getString(R.string.sendEmail)));
    }

    /**
     * Deletes path depth-first, children before their parent, because File.delete fails on a
     * non-empty directory. Returns only the result of deleting path itself, or false if it did not
     * exist; failed child deletions are ignored, so one undeletable child leaves the parent in
     * place and the result false. Example: for Health holding a.pdf, a.pdf is deleted, then
     * Health, returning true.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteDirectory(files[i]);
                    }
                }
            }
            return( path.delete() );
        }
        return false;
    }


    @Override
    public void onClick(View v) {

        // Ids not listed below fall through the switch with no action.
        switch (v.getId()){
            // Removes every row from pasti, pastidettagli, wc and note at once, with no
            // confirmation; photo files referenced by pastidettagli stay on disk.
            case R.id.button_empty_db:
                /**WIPE database data*/
                DBHelper dbh = new DBHelper(this);
                SQLiteDatabase db = dbh.getWritableDatabase();

                db.delete("pasti", null, null);
                db.delete("pastidettagli", null, null);
                db.delete("wc", null, null);
                db.delete("note", null, null);
                db.close();
                Toast.makeText(this, R.string.reset_done_db, Toast.LENGTH_LONG).show();
                break;

            case R.id.button_sendfeedback:
                // Rating dialog with threshold 4: a rating that clears the threshold calls
                // onThresholdCleared, which opens the store page, while a lower rating leads to
                // the feedback form whose text is sent with isHint false.
                final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                        .threshold(4)
                        .title(getString(R.string.rating_dialog_experience))
                        .titleTextColor(R.color.black)
                        .positiveButtonText(getString(R.string.actionNotNow).toUpperCase())
                        .negativeButtonText(getString(R.string.mai).toUpperCase())
                        .icon(ContextCompat.getDrawable(this, R.drawable.icona_nobordo512))
                        .formTitle(getString(R.string.sendFeedback))
                        .formHint(getString(R.string.feedbackHintForFeedback))
                        .formSubmitText(getString(R.string.actionSend).toUpperCase())
                        .formCancelText(getString(R.string.actionCancel).toUpperCase())
                        .ratingBarColor(R.color.Yellow)
                        .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                            @Override
                            public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                                //Open google play
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The market: scheme needs a store app; without one
                                    // startActivity throws, and the catch below shows a toast
                                    // instead, after which the dialog is still dismissed.
                                    intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                                    startActivity(intent);
                                }catch (Exception e){
                                    Toast.makeText(SettingsActivity.this, R.string.errorNotInstalledGooglePlay, Toast.LENGTH_LONG).show();
                                }
                                //close dialog
                                ratingDialog.dismiss();

                            }
                        }).onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String feedback) {
                                sendCommentToServer(feedback, false);
                            }
                        }).build();

                ratingDialog.show();

                break;

            case R.id.button_sendhint:
                // Hint dialog built from dialog_send, with its button and title texts set here;
                // Cancel discards the input, Send dismisses and forwards the text.
                final View view = getLayoutInflater().inflate(R.layout.dialog_send, null);
                final TextView textViewSend = (TextView) view.findViewById(R.id.dialog_rating_button_feedback_submit);
                textViewSend.setText(getString(R.string.actionSend));
                final TextView textViewCancel = (TextView) view.findViewById(R.id.dialog_rating_button_feedback_cancel);
                textViewCancel.setText(getString(R.string.actionCancel));
                ((TextView) view.findViewById(R.id.dialog_rating_feedback_title)).setText(getString(R.string.sendFeedback));
                final EditText editText = (EditText) view.findViewById(R.id.dialog_rating_feedback);

                final AppCompatDialog dialog = new AppCompatDialog(this);
                dialog.setContentView(view);

                textViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                textViewSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Empty input is dropped silently; whitespace-only text still counts as
                        // non-empty and is sent, prefixed with "hint: " and flagged as a hint.
                        if(editText.getText().toString().length() > 0) {
                            sendCommentToServer("hint: " + editText.getText().toString(), true);
                        }
                    }
                });

                dialog.create();
                dialog.show();
                break;



            case R.id.textview_joinus:
                try{
                    // Opens a tg: deep link; without an app that handles that scheme startActivity
                    // throws and a short toast is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_channel")));
                }catch (Exception e){
                    Toast.makeText(this, getString(R.string.error_telegram_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settings_language:
                // The language fragment replaces whatever is in main_container, not
                // fragment_container, and is not added to the back stack, so back from it finishes
                // the activity.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, SettingsFragmentLanguage.newInstance())
                        .commit();
                break;


            case R.id.textview_whytodonate:
                // Both info dialogs render HTML string resources through Utils.fromHtml and route
                // the positive button to sendEmail; the negative button has no listener and only
                // dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(Utils.fromHtml(getString(R.string.whytodonate)));
                builder.setMessage(Utils.fromHtml(getString(R.string.whytodonate_desc)));
                // Add the buttons
                builder.setPositiveButton(R.string.donate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        sendEmail();
                    }
                });
                builder.setNegativeButton(R.string.actionCancel, null);
                // Create the AlertDialog
                builder.show();

                break;

            case R.id.textview_whatyouearn:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder2.setTitle(Utils.fromHtml(getString(R.string.whytohelpus)));
                builder2.setMessage(Utils.fromHtml(getString(R.string.whytohelpus_desc)));
                // Add the buttons
                builder2.setPositiveButton(R.string.contactbyemail, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        sendEmail();
                    }
                });
                builder2.setNegativeButton(R.string.actionCancel, null);
                // Create the AlertDialog
                builder2.show();
                break;

            case R.id.button_empty_pdfs:
                // Deletes the folder itself, not just its files, so the recount that follows finds
                // no folder and shows 0.
                deleteDirectory(new File(Environment.getExternalStorageDirectory().toString() + "/Health"));
                setSizeOfPdfsToTextView();

                Toast.makeText(this, R.string.resetted_pdf_deleted, Toast.LENGTH_LONG).show();
                break;
            case R.id.button_empty_photos:
                // Only the stored paths are cleared; the photo files themselves are not deleted by
                // this action.
                emptyPhotoByDB();
                setSizeOfPhotosToTextView();

                break;
            case R.id.button_reset_tutorials:
                // This local variable shadows the field: skipTutorial is written through it, while
                // the guide flags below go through this.preferences.
                SharedPreferences preferences = getSharedPreferences("", MODE_PRIVATE);
                preferences.edit().putBoolean("skipTutorial", false).commit();

                // Six separate edit().commit() calls, each a synchronous write that finishes
                // before the toast appears.
                this.preferences.edit().putBoolean("hideguidemain", false).commit();
                this.preferences.edit().putBoolean("hideguideintollall", false).commit();
                this.preferences.edit().putBoolean("hideguideexport", false).commit();
                this.preferences.edit().putBoolean("hideguidecalendarsettings", false).commit();
                this.preferences.edit().putBoolean("hideguideeditprofile", false).commit();
                this.preferences.edit().putBoolean("hideguidechangefoodsstyle", false).commit();

                Toast.makeText(this, R.string.toastResettedTutorials, Toast.LENGTH_LONG).show();

                break;

            case R.id.button_erase_fav_articles:
                contentValues = new ContentValues();
                // String.valueOf(false) stores the text "false" in preferito, not a number.
                contentValues.put("preferito", String.valueOf(false));
                DBHelper dba = new DBHelper(this);
                SQLiteDatabase dboAFOpen = dba.getWritableDatabase();
                // A null whereClause updates every row of articles.
                dboAFOpen.update("articles", contentValues, null, null);
                dboAFOpen.close();
                Toast.makeText(this, R.string.toastResettedArticlesFavorites, Toast.LENGTH_LONG).show();

                break;
            case R.id.button_erase_read_articles:
                contentValues = new ContentValues();
                // Same as the favorites reset: the text "false" is written to letto in every row
                // of articles.
                contentValues.put("letto", String.valueOf(false));
                DBHelper dbAF = new DBHelper(this);
                SQLiteDatabase dboAF = dbAF.getWritableDatabase();
                dboAF.update("articles", contentValues, null, null);
                dboAF.close();

                Toast.makeText(this, R.string.toastResettedArticlesRead, Toast.LENGTH_LONG).show();

                break;
        }

    }


    private void sendCommentToServer(String feedback, boolean isHint){
        new AsyncSendFeedback(this, feedback, isHint).execute();
    }

    /**
     * Sets photo to an empty string in every pastidettagli row, because the whereClause is null,
     * and shows its own toast so the caller does not need to.
     */
    private void emptyPhotoByDB() {

        contentValues = new ContentValues();
        contentValues.put("photo", "");
        DBHelper dbAF = new DBHelper(this);
        SQLiteDatabase dboAF = dbAF.getWritableDatabase();
        dboAF.update("pastidettagli", contentValues, null, null);
        dboAF.close();
        Toast.makeText(this, R.string.resetted_photos_from_pasti, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        // Pops one back-stack entry if any exists, otherwise finishes; the transactions in this
        // class never call addToBackStack, so any entry comes from elsewhere.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();

        }else{
            finish();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow is routed through the same back logic.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
