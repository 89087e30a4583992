/*
 * Lets the user choose which sections go into a PDF export and then starts it. onCreateView
 * unchecks some boxes depending on the "fromWhere" intent extra. The export button checks the
 * write-storage permission and asks for it if missing. On grant, or if it is already held,
 * continueOrDeny starts exportToPdf on API 19 and up. exportToPdf starts an AsyncTaskExport with
 * the current checkbox states.
 */
package misatra.health.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.asynctasks.AsyncTaskExport;

public class FragmentExport1 extends Fragment {

    View rootView;
    String fromWhere;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_export1, container, false);
        // fromWhere is compared to localized resource strings, so the caller must send the string
        // for the same locale.
        fromWhere = getActivity().getIntent().getStringExtra("fromWhere");

        // A null or unmatched fromWhere leaves the checkboxes as the layout sets them.
        if (fromWhere != null) {
            if (fromWhere.equals(getString(R.string.intolleranze_e_allergie))) {
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_medicinali)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_wc)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_pasti)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_percorsi)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_statistiche)).setChecked(false);

            } else if (fromWhere.equals(getString(R.string.profilePersonalData))) {
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_medicinali)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_wc)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_pasti)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_percorsi)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_statistiche)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_intolleranzeeallergie)).setChecked(false);

            } else if (fromWhere.equals(getString(R.string.personalCalendar))) {
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_medicinali)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_percorsi)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_statistiche)).setChecked(false);
                ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_intolleranzeeallergie)).setChecked(false);
            }
        }
        ((Button) rootView.findViewById(R.id.button_export)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStoragePermissions(getActivity());
            }
        });
        return rootView;
    }

    private void exportToPdf() {
        try {
            // The checkbox states are read at click time and passed in order: profile,
            // intolleranzeeallergie, wc, pasti, note. The final argument is false.
            new AsyncTaskExport(
                    getActivity(),
                    this,
                    ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_profile)).isChecked(),
                    ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_intolleranzeeallergie)).isChecked(),
                    ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_wc)).isChecked(),
                    ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_pasti)).isChecked(),
                    ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox_note)).isChecked(),
                    false).
                    execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Storage Permissions

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write are requested together, though only write is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        //if allowed, grantResults[0] will be 0 or PackageManager.PERMISSION_GRANTED
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            continueOrDeny();

        } else {
            Toast.makeText(getActivity(), getString(R.string.error_canceledbyuser), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without the permission the export waits for onRequestPermissionsResult. Otherwise it
        // continues at once.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

        } else {
            continueOrDeny();
        }
    }

    public void continueOrDeny() {
        // KITKAT is API 19. Below it only a toast is shown and nothing is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //start exporting
            try {
                exportToPdf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.errorMinApi19), Toast.LENGTH_LONG).show();
        }
    }
}
