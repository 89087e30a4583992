/*
 * Shows the profile header (name, round photo, completion percentage, health score) above a
 * two-tab pager, and lets the user pick and crop a new photo. onCreateView reads everything from a
 * private SharedPreferences store and from the weight and vomit tables through DBHelper. It must
 * call updatePercentComplete before updateHealthStatus, because the score is only computed when
 * completion is exactly 100. The photo flow runs from a click on the icon, through the crop
 * library's activity results and an optional storage-permission request, back to updatePhoto and
 * updatePercentComplete. While the second tab shows, the host UserActivity's swipe-back gesture is
 * locked.
 */
package misatra.health.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.UserActivity;
import misatra.health.adapters.ProfileAdapter;
import misatra.health.db.DBHelper;
import misatra.health.objects.Intolleranza;
import misatra.health.utils.chips.CircleTransform;

import java.util.ArrayList;
import java.util.Calendar;

public class ProfileFragmentMain extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every update method reads profile keys from it, so none of them
     * may run before the view is created.
     */
    SharedPreferences preferences;
    View rootView;
    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * The argument bundle stays empty; nothing in this fragment reads arguments.
     */
    public static ProfileFragmentMain newInstance() {
        Bundle args = new Bundle();
        ProfileFragmentMain fragment = new ProfileFragmentMain();
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragmentMain() {

    }

    /**
     * Centralina punteggio salute
     * 0. Se non si ha un profilo compilato non si stampa neanche un punteggio
     * 1. Ogni intolleranza e allergia riduce il punteggio dell'1% e sottrae intensità/5
     * 2. Ogni vomito nell'ultima settimana riduce il punteggio dell'1%
     * 3. Un BMI sotto a 18 o sopra a 24 riduce il punteggio dell'1% per ogni punto di distanza dal BMI ideale (21)
     */

    public static final float percentPart = 10f;
    /**
     * Multiplying by 0.99 removes 1% of the current score, not of 100, so losses compound: two
     * entries give 100 × 0.99 × 0.99 = 98.01, displayed as 98.
     */
    public static final float healthStatusPart = 0.99f; // 1% di perdita per ogni intolleranza/allergia o problema di bmi

    /**
     * Both lists are refilled from preferences on every full-profile call to updateHealthStatus.
     */
    private ArrayList<Intolleranza> intolleranze = new ArrayList<>();
    private ArrayList<Intolleranza> allergie = new ArrayList<>();
    ImageView photoImage;
    /**
     * Holds either the finished crop result or, while a storage permission request is pending, the
     * picked source image that onRequestPermissionsResult later hands to the cropper.
     */
    Uri croppedImageUri;

    /**
     * If the user completed the whole profile, the status can be shown
     */
    float percentComplete;

    /**
     * 0 to 100
     */
    float healthStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before anything else because updateProfileName and the other update methods
        // look up their views under rootView.
        rootView = inflater.inflate(R.layout.activity_profile_mainview, container, false);

        // Get user informations
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        // Options Menu
        setHasOptionsMenu(true);

        // Safe only here because preferences was assigned just above.
        updateProfileName();

        // Tabs
        tabLayout = ((TabLayout) rootView.findViewById(R.id.tab_layout));
        viewPager = ((ViewPager) rootView.findViewById(R.id.viewpager));

        /* Set everything */
        ProfileAdapter adapter = new ProfileAdapter(getActivity().getSupportFragmentManager(), viewPager, new String[]{getString(R.string.profilePersonalData), getString(R.string.profileHealthcare)});
        // The adapter is built on the activity's fragment manager; onViewStateRestored replaces it
        // when the health tab must be opened.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Besides the link set up by setupWithViewPager, a tab tap also moves the pager
        // explicitly.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Both callbacks lock swiping back whenever the reported position is 1 (the health tab)
        // and unlock it for position 0, so the gesture can't conflict with paging away from that
        // tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 1) {
                    enableSliding(false);
                } else {
                    enableSliding(true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    enableSliding(false);
                } else {
                    enableSliding(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All three clicks are dispatched by view id in onClick.
        rootView.findViewById(R.id.hintHealthAlgorithm).setOnClickListener(this);
        rootView.findViewById(R.id.img_back).setOnClickListener(this);
        photoImage = (ImageView) rootView.findViewById(R.id.img_icon);
        photoImage.setOnClickListener(this);

        // Needs photoImage, which is assigned just above.
        updatePhoto();

        // Also updates the health status, which tests the percentComplete value set here.
        updatePercentComplete();

        return rootView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Ten checks each add 10, so only a profile with all ten filled reaches 100; for example,
     * name, surname and one weight row alone give 30%.
     */
    public void updatePercentComplete() {
        /* Calculate percent complete */
        percentComplete = 0;
        if (preferences.getString("profile_name", "").length() > 0) {
            percentComplete += percentPart;
        }
        if (preferences.getString("profile_surname", "").length() > 0) {
            percentComplete += percentPart;
        }
        if (preferences.getString("profile_birthdate", "").length() > 0) {
            percentComplete += percentPart;
        }
        // Any row in the weight table counts, whatever its value; a new helper and cursor are
        // opened just for the count.
        DBHelper weightHelper = new DBHelper(getActivity());
        Cursor weightRows = weightHelper.getReadableDatabase().rawQuery("SELECT * FROM weight", null);
        if (weightRows.getCount() > 0) {
            percentComplete += percentPart;
        }
        weightRows.close();
        weightHelper.close();
        if (preferences.getString("profile_height", "").length() > 0) {
            percentComplete += percentPart;
        }
        if (preferences.getString("profile_gender", "").length() > 0) {
            percentComplete += percentPart;
        }
        // Blood type counts only when it differs from "0", which is also the value used when the
        // key is missing.
        if (!preferences.getString("profile_blood", "0").equals("0")) {
            percentComplete += percentPart;
        }
        if (preferences.getString("profile_email", "").length() > 0) {
            percentComplete += percentPart;
        }
        if (preferences.getString("profile_tel", "").length() > 0) {
            percentComplete += percentPart;
        }
        if (preferences.getString("profile_photo", "").length() > 0) {
            percentComplete += percentPart;
        }

        ((TextView) rootView.findViewById(R.id.textview_completeperc)).setText((int) percentComplete + "%");
        updateHealthStatus();
    }

    public void updateHealthStatus() {
        // The cast truncates, so any total below 100 shows "??" and keeps the hint visible.
        if ((int) percentComplete != 100) {
            // Health status will not be shown
            ((TextView) rootView.findViewById(R.id.textview_healthstatus)).setText("??");
        } else {
            // Complete the calculation if user filled data
            healthStatus = 100f;

            // Intolerance and allergy count for 1% per intolerance/allergy
            intolleranze = (ArrayList<Intolleranza>) Utils.getArrayIntolleranze(preferences, "intolleranze", "intolleranze_ratings");
            // Both lists are reread from the keys that ProfileFragmentModifyIntolleranzeEAllergie
            // writes.
            allergie = (ArrayList<Intolleranza>) Utils.getArrayIntolleranze(preferences, "allergie", "allergie_ratings");
            for (int i = 0; i < intolleranze.size(); i++) {
                healthStatus = healthStatus * healthStatusPart;
                // Intensity is an int, so the division truncates: intensities 0–4 subtract nothing
                // extra, while 6 (the edit screen's checkbox value) subtracts 1. One intensity-6
                // entry gives 100 × 0.99 − 1 = 98.
                healthStatus = healthStatus - (intolleranze.get(i).getIntensity() / 5);
            }
            for (int i = 0; i < allergie.size(); i++) {
                healthStatus = healthStatus * healthStatusPart;
                healthStatus = healthStatus - (allergie.get(i).getIntensity() / 5);
            }

            // Each BMI point away from the ideal value costs 1%
            float bmi = updateBMI();
            // A BMI of 0 means weight or height was unavailable, and the BMI step is skipped.
            if (bmi != 0) {
                // The loops count whole steps toward 21. For 16.5 the values 17.5, 18.5, 19.5,
                // 20.5 and 21.5 give five factors of 0.99; for 26 the values 25 down to 21 also
                // give five. Values from 18 to 24 cost nothing.
                if (bmi < 18) {
                    while (bmi < 21) {
                        bmi = bmi + 1;
                        healthStatus = healthStatus * healthStatusPart;
                    }
                } else if (bmi > 24) {
                    while (bmi > 21) {
                        bmi = bmi - 1;
                        healthStatus = healthStatus * healthStatusPart;
                    }
                }
            }

            // Each vomit in the last week counts for 1%
            DBHelper vomitHelper = new DBHelper(getActivity());
            Cursor vomitCursor = vomitHelper.getReadableDatabase().rawQuery("SELECT * FROM vomit", null);
            // Holds the current time minus seven days.
            Calendar oneWeekFromNow = Calendar.getInstance();
            oneWeekFromNow.add(Calendar.DAY_OF_YEAR, -7);
            if (vomitCursor.getCount() > 0) {
                vomitCursor.moveToFirst();
                while (!vomitCursor.isAfterLast()) {
                    // A row counts when its datetime, read as epoch milliseconds, is later than
                    // seven days ago; each counted row costs another 1% of the current score.
                    if (oneWeekFromNow.getTimeInMillis() < vomitCursor.getLong(vomitCursor.getColumnIndexOrThrow("datetime"))) {
                        healthStatus = healthStatus * healthStatusPart;
                    }
                    vomitCursor.moveToNext();
                }
            }
            vomitCursor.close();
            vomitHelper.close();

            ((TextView) rootView.findViewById(R.id.textview_healthstatus)).setText((int) healthStatus + "%");
            // Once a score is shown, the explanatory hint is removed.
            rootView.findViewById(R.id.hintHealthAlgorithm).setVisibility(View.GONE);
        }
    }

    /**
     * @return 0 if weight or height are missing or in case of exception, otherwise the BMI score
     */
    private float updateBMI() {
        try {
            // The last row of the weight cursor is taken as the current weight.
            DBHelper weightHelper = new DBHelper(getActivity());
            Cursor weightCursor = weightHelper.getReadableDatabase().rawQuery("SELECT * FROM weight", null);
            float weight;
            if (weightCursor.getCount() > 0) {
                weightCursor.moveToLast();
                // The table holds kilograms whatever unit is shown.
                weight = weightCursor.getFloat(weightCursor.getColumnIndexOrThrow("weight"));
            } else {
                weight = 0;
            }
            weightCursor.close();
            weightHelper.close();
            float height;
            // The dash string marks a missing height. Commas are turned into dots so that "1,75"
            // parses as 1.75.
            if (!preferences.getString("profile_height", getString(R.string.dash)).equals(getString(R.string.dash))) {
                height = Float.parseFloat(preferences.getString("profile_height", getString(R.string.dash)).replace(",", "."));
            } else {
                height = 0;
            }

            if (height != 0 && weight != 0) {
                return Utils.calculateBMI(weight, height);
            } else {
                return 0;
            }
        } catch (Exception e) {
            // A parse failure or any other exception is logged and gives 0, so updateHealthStatus
            // skips the BMI step.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Enables or disables the sliding with the finger from the left to the right
     *
     * @param enable true to enable, false to disable
     */
    public void enableSliding(boolean enable) {
        // Casts the host to UserActivity, so this fragment throws a ClassCastException in any
        // other activity.
        if (enable) {
            ((UserActivity) getActivity()).getSlidrInterface().unlock();
        } else {
            ((UserActivity) getActivity()).getSlidrInterface().lock();
        }
    }

    public void updatePhoto() {
        try {
            String uri = preferences.getString("profile_photo", "");
            if (!uri.equals("")) {
                // The image is first set from the URI so the drawable can be read back as a bitmap
                // for CircleTransform; if any step fails, the error is logged and the unrounded
                // image, if any, stays.
                photoImage.setImageURI(Uri.parse(uri));
                // Transform image to circle
                photoImage.setImageBitmap(new CircleTransform().transform((((BitmapDrawable) photoImage.getDrawable()).getBitmap())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hintHealthAlgorithm:
                // The title is the health_status string with only its first letter upper-cased.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialog.setTitle(
                        getString(R.string.health_status).substring(0, 1).toUpperCase()
                                + getString(R.string.health_status).substring(1));
                dialog.setMessage(getString(R.string.hintHealthStatus));
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.img_back:
                // Returns to the previous fragment if one is stacked, otherwise closes the whole
                // activity.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.img_icon:
                // Passing this fragment as the target routes the library's pick and crop results
                // to onActivityResult below.
                CropImage.activity(null).start(getContext(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop result URI is written with commit, which is synchronous, so updatePhoto and
        // updatePercentComplete read the new value immediately.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                croppedImageUri = result.getUri();
                preferences.edit().putString("profile_photo", croppedImageUri.toString()).commit();
                updatePhoto();
                updatePercentComplete();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The error is fetched but not shown; the old photo stays.
                result.getError();
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A freshly picked image is not cropped yet; it goes through the cropper here,
            // possibly after a permission prompt.
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);

            // Reading the picked image may require the permission to read external storage
            if (CropImage.isReadExternalStoragePermissionsRequired(getContext(), imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                croppedImageUri = imageUri;
                // The picked URI is parked in croppedImageUri until the permission result arrives.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                startCropImageActivity(imageUri);
            }
        }
    }

    public Uri getCroppedImageUri() {
        return croppedImageUri;
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).start(getContext(), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Needs the URI parked by onActivityResult; a denial, an empty result array or a
            // missing URI shows a toast instead.
            if (croppedImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(croppedImageUri);
            } else {
                Toast.makeText(getActivity(), getString(R.string.request_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Make sure to open correct tab if part has been just saved
        if (((UserActivity) getActivity()).isMoveToSanita()) {
            // A fresh adapter is set before jumping to tab 1, and the flag is then reset, so later
            // restores leave the user's tab alone.
            ProfileAdapter adapter = new ProfileAdapter(getActivity().getSupportFragmentManager(), viewPager, new String[]{getString(R.string.profilePersonalData), getString(R.string.profileHealthcare)});
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(1);
            ((UserActivity) getActivity()).resetMoveToSanita();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateProfileName() {
        ((TextView) rootView.findViewById(R.id.txt_name)).setText(
                preferences.getString("profile_name", "")
                        + " " + preferences.getString("profile_surname", ""));
        // If either part is missing, the not-logged text replaces the half-filled name.
        if (preferences.getString("profile_name", "").equals("") || preferences.getString("profile_surname", "").equals("")) {
            ((TextView) rootView.findViewById(R.id.txt_name)).setText(getString(R.string.loginNotLogged));
        }
    }
}
