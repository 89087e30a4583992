/*
 * Settings screen that shows how much storage the app's photos and exported files take and lets
 * the user clear them. Two labels show byte totals: one for the photo files referenced in the
 * pastidettagli table and one for the files directly inside the Health folder on external storage.
 * Three buttons wipe four database tables, delete that folder, or blank the photo column.
 * onCreateView wires the buttons and fills both labels, and each clear action re-runs the matching
 * size method so its label refreshes. Both size methods share the totalSize field and reset it to
 * zero before summing.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBHelper;

import java.io.File;

public class SettingsFragmentDataAndStorage extends Fragment implements View.OnClickListener{

    ContentValues photoValues;

    /**
     * Running byte total reused by both size methods; since each zeroes it first, it only holds
     * the figure from the most recent call.
     */
    long totalSize;

    /**
     * Kept after onCreateView so the size methods can look up their labels when they run again
     * from onClick.
     */
    View rootView;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static SettingsFragmentDataAndStorage newInstance() {

        Bundle args = new Bundle();

        SettingsFragmentDataAndStorage fragment = new SettingsFragmentDataAndStorage();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment_dataandstorage, container, false);

        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.data_and_storage));

        setHasOptionsMenu(true);

        // All three buttons share this fragment's onClick, which tells them apart by view id.
        rootView.findViewById(R.id.button_empty_db).setOnClickListener(this);
        rootView.findViewById(R.id.button_empty_pdfs).setOnClickListener(this);
        rootView.findViewById(R.id.button_empty_photos).setOnClickListener(this);

        // Both sizes are computed synchronously while the view is built, querying the database and
        // listing files on the calling thread.
        setSizeOfPhotosToTextView();

        setSizeOfPdfsToTextView();

        return rootView;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.button_empty_db:
                // Removes every row from four tables but keeps the tables; photo files on disk are
                // not touched by this branch.
                SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();
                db.delete("pasti",null,null);
                db.delete("pastidettagli",null,null);
                db.delete("wc",null,null);
                db.delete("note",null,null);
                db.close();
                Toast.makeText(getActivity(),R.string.reset_done_db, Toast.LENGTH_LONG).show();
                break;

            case R.id.button_empty_pdfs:
                // Same path that setSizeOfPdfsToTextView measures, so its refreshed label reflects
                // the deletion.
                File f = new File( Environment.getExternalStorageDirectory().toString() + "/Health");
                deleteDirectory(f);
                setSizeOfPdfsToTextView();
                Toast.makeText(getActivity(),R.string.resetted_pdf_deleted, Toast.LENGTH_LONG).show();
                break;


            case R.id.button_empty_photos:
                // Only the stored photo references are blanked; the image files themselves are not
                // deleted here.
                emptyPhotoByDB();
                setSizeOfPhotosToTextView();
                break;
        }

    }


    /**
     * Deletes a file or directory tree depth-first, children before their parent, because
     * File.delete fails on a non-empty directory. Returns whether the top-level path itself was
     * deleted, or false when it did not exist; results of the child deletions are ignored.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                for(int i=0; i<files.length; i++) {
                    deleteDirectory(files[i]);
                }
            }
            return( path.delete() );
        }
        return false;
    }




    private void emptyPhotoByDB() {
        photoValues = new ContentValues();
        photoValues.put("photo", "");
        SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();
        // A null where clause applies the update to every row of pastidettagli.
        db.update("pastidettagli", photoValues,  null, null);
        db.close();
        Toast.makeText(getActivity(),R.string.resetted_photos_from_pasti, Toast.LENGTH_LONG).show();
    }



    /**
     * Sums File.length over the path of each non-null photo URI and shows the formatted total; a
     * file that no longer exists adds 0, since File.length returns 0 for it. Any exception is
     * printed and the label keeps its previous text.
     */
    private void setSizeOfPhotosToTextView() {
        try {

            totalSize = 0;
            DBHelper mydb = new DBHelper(getActivity());
            SQLiteDatabase database = mydb.getReadableDatabase();

            Cursor resultPhotos = database.rawQuery("SELECT photo FROM pastidettagli", null);
            try {
            resultPhotos.moveToFirst();
            // Bounded by getCount rather than by moveToNext's result, so an empty table runs zero
            // iterations and the label shows 0.
            for ( int i = 0; i < resultPhotos.getCount(); i++) {
                String photoUri = resultPhotos.getString(resultPhotos.getColumnIndexOrThrow("photo"));
                if (photoUri != null){
                    Uri photoUri2 = Uri.parse(photoUri);
                    File file = new File(photoUri2.getPath());

                    Uri photoUri3 = Uri.parse(resultPhotos.getString(resultPhotos.getColumnIndexOrThrow("photo")));
                    File file2 = new File(photoUri3.getPath());

                    // FINO QUI HO TROVATO TUTTE LE FOTO, ORA VA CALCOLATO IL PESO:

                    totalSize += file2.length();
                }
                resultPhotos.moveToNext();
            }

            } finally {
                // Runs even when a row throws, so the cursor and database are released before the
                // exception reaches the outer catch.
                resultPhotos.close();
                database.close();
            }


            TextView textViewSizeOfFoldersTemp = (TextView) rootView.findViewById(R.id.textview_actualspaceforphotos);
            textViewSizeOfFoldersTemp.setText(Utils.getFolderSizeadaptSizeFromLong(totalSize));


        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Sums File.length of the direct entries of the Health folder without walking into subfolders.
     * When the folder is absent, listFiles returns null and the total stays 0.
     */
    private void setSizeOfPdfsToTextView() {
        try {
            totalSize = 0;

            String filepath = Environment.getExternalStorageDirectory().toString()+"/Health";

            File f = new File(filepath);
            File[] files = f.listFiles();
            if (files !=null) {
                for (int i = 0; i < files.length; i++) {
                    totalSize += files[i].length();
                }
            }
            else {
                TextView textViewSizeOfFoldersTemp = (TextView) rootView.findViewById(R.id.textview_actualspaceforpdfs);
                textViewSizeOfFoldersTemp.setText(Utils.getFolderSizeadaptSizeFromLong(0L));
            }

            // Reached in both branches, so the label always ends with totalSize, which is 0 when
            // the folder was missing.
            TextView textViewSizeOfFoldersTemp = (TextView) rootView.findViewById(R.id.textview_actualspaceforpdfs);
            textViewSizeOfFoldersTemp.setText(Utils.getFolderSizeadaptSizeFromLong(totalSize));



        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



}
