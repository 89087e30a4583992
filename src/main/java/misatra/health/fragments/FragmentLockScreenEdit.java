/*
 * Runs an editing panel on top of the lock-screen preview fragment, which it finds by the tag
 * "FragmentLockScreen" and updates live. The text fields, background checkbox and position radio
 * group each pass every change straight to that fragment's update methods. Saved values are read
 * from SharedPreferences to fill in the controls. A background picture goes through pick, an
 * optional storage-permission request, then crop, and the result is saved and passed to the
 * preview. onResume locks the host's slide gesture and gives this panel its own left-edge slide,
 * while onPause unlocks the host and shows the preview's menu items again.
 */
package misatra.health.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.ICELockScreenActivity;
import misatra.health.activities.SlidingActivity;
import misatra.health.utils.slidr.Slidr;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrInterface;
import misatra.health.utils.slidr.SlidrPosition;

public class FragmentLockScreenEdit extends Fragment {

  /**
   * Opened in onCreateView and read there to fill in the controls; within this class only the
   * "lockScreenWallpaper" key is ever written, in onActivityResult.
   */
  SharedPreferences preferences;
  /**
   * Stays null until the first onResume; the null check there keeps Slidr.replace from wrapping
   * the container again on later resumes.
   */
  SlidrInterface slidrInterface;
  View rootView;
  /**
   * Holds two kinds of value: the picked image while a storage permission is pending, then the
   * final cropped image once cropping succeeds.
   */
  Uri croppedImageUri;
  SwitchCompat lockScreenSwitch;

  /**
   * The Bundle is empty and no argument is read back anywhere in this class.
   */
  public static FragmentLockScreenEdit newInstance() {
    final Bundle args = new Bundle();
    final FragmentLockScreenEdit fragment = new FragmentLockScreenEdit();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onPause() {
    // Reverses onResume: the host activity's slide gesture is unlocked, the preview's menu items
    // return, and the preview's onResume is called directly so it runs its resume work again.
    super.onPause();
    ((SlidingActivity) getActivity()).getSlidrInterface().unlock();
    ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).showMenuItems();
    getActivity().getSupportFragmentManager()
        .findFragmentByTag("FragmentLockScreen")
        .onResume();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.fragment_lockscreen_tools, container, false);
    preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
    ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).hideMenuItems();


    // Starts the slide-in animation before any values are restored, so the controls move in while
    // they are being filled.
    animateViews();

    ((AppCompatEditText) rootView.findViewById(R.id.edit_ice)).addTextChangedListener(
        new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          // Fires on every edit, including the setText call below that restores a saved number,
          // because this watcher is attached first; the preview therefore also receives the stored
          // value, with null passed for the notes argument.
          @Override public void afterTextChanged(Editable s) {
            ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).
                updateLockScreen(s.toString(), null);
          }
        });

    ((AppCompatEditText) rootView.findViewById(R.id.edit_notes)).addTextChangedListener(
        new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          // Same pattern as the number field, but the text goes in the second argument and null in
          // the first.
          @Override public void afterTextChanged(Editable s) {
            ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).
                updateLockScreen(null, s.toString());
          }
        });

    lockScreenSwitch = (SwitchCompat) rootView.findViewById(R.id.switchLockScreen);
    // Only the saved state is applied here; this class attaches no listener to the switch.
    lockScreenSwitch.setChecked(
        preferences.getBoolean("switch_lockscreen", false)
    );

    // Restores the number only when it is non-empty, then puts the cursor at the end of the text;
    // for "112" the selection becomes 3.
    if (preferences.getString("lockScreenICENumber", "").length() > 0) {
      ((AppCompatEditText) rootView.findViewById(R.id.edit_ice)).setText(
          preferences.getString("lockScreenICENumber", "")
      );

      ((AppCompatEditText) rootView.findViewById(R.id.edit_ice)).setSelection(
          ((EditText) rootView.findViewById(R.id.edit_ice)).getText().length()
      );
    }

    // Same restore as the number field; the watcher above passes the restored notes on to the
    // preview.
    if (preferences.getString("lockScreenNotes", "").length() > 0) {
      ((AppCompatEditText) rootView.findViewById(R.id.edit_notes)).setText(
          preferences.getString("lockScreenNotes", "")
      );

      ((AppCompatEditText) rootView.findViewById(R.id.edit_notes)).setSelection(
          ((EditText) rootView.findViewById(R.id.edit_notes)).getText().length()
      );
    }

    ((AppCompatCheckBox) rootView.findViewById(R.id.optionBackground)).setChecked(
        preferences.getBoolean("lockScreenBackground", false)
    );

    ((AppCompatCheckBox) rootView.findViewById(R.id.optionBackground)).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          // Any exception from the preview update is printed and swallowed, so the checkbox still
          // toggles. The saved state was applied before this listener was attached, so restoring
          // it does not call updateLockScreen.
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
              ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).
                  updateLockScreen(isChecked);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
    );

    rootView.findViewById(R.id.changeBackground).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            // Makes this fragment the result target, so the crop result arrives in
            // onActivityResult below rather than in the activity.
            CropImage.activity(null)
                .start(getContext(), FragmentLockScreenEdit.this);
          }
        }
    );

    final RadioGroup radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);

    // checkedId is a view id from the layout, and that id is what updatePosition receives.
    radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        int radioButtonID = group.getCheckedRadioButtonId();

        ((FragmentLockScreen) getActivity().getSupportFragmentManager()
            .findFragmentByTag("FragmentLockScreen"))
            .updatePosition(checkedId);
      }
    });

    // Runs after the listener is attached, so the restored position, a stored view id that
    // defaults to R.id.bottom, is also passed to the preview.
    radiogroup.check(preferences.getInt("lockScreenPosition", R.id.bottom));

    rootView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Sets the preview's lockScreenView background to the host activity's WallpaperManager
        // drawable; the stored "lockScreenWallpaper" value and the background checkbox stay
        // unchanged.
        getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen").getView().findViewById(R.id.lockScreenView).setBackground(((ICELockScreenActivity) getActivity()).getWallpaperManager().getDrawable());
      }
    });

    return rootView;
  }

  /**
   * On API 21 and above, each control's x moves from the screen width in pixels to 0 over 250 ms;
   * on a 1080-pixel-wide screen a view starts at x=1080 and ends at the left edge. On older
   * versions nothing is animated.
   */
  public void animateViews() {

    if (Utils.isApiVersionGreaterOrEqual(21)) {

      ObjectAnimator appBarAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.appbar),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      appBarAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      appBarAnim.start();

      ObjectAnimator animOPtionBackground = ObjectAnimator.ofFloat(rootView.findViewById(R.id.optionBackground),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      animOPtionBackground.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      animOPtionBackground.start();

      ObjectAnimator animTextviewPosition = ObjectAnimator.ofFloat(rootView.findViewById(R.id.textviewPosition),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      animTextviewPosition.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      animTextviewPosition.start();

      ObjectAnimator radiogroupAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.radiogroup),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      radiogroupAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      radiogroupAnim.start();

      ObjectAnimator enableLockScreenAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.switchLockScreen),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      enableLockScreenAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      enableLockScreenAnim.start();

      ObjectAnimator changeBackgroundButtonAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.changeBackground),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      changeBackgroundButtonAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      changeBackgroundButtonAnim.start();

      ObjectAnimator notesAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.edit_notes),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      notesAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      notesAnim.start();

      ObjectAnimator changeRestoreDefaultAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.reset),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      changeRestoreDefaultAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      changeRestoreDefaultAnim.start();

      ObjectAnimator enterNumberAnim = ObjectAnimator.ofFloat(rootView.findViewById(R.id.edit_ice),
          "x", getResources().getDisplayMetrics().widthPixels, 0);
      enterNumberAnim.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
      enterNumberAnim.start();
    }
  }

  /**
   * Locks the host activity's slider so only this panel's own left-edge slider reacts to the
   * gesture.
   */
  @Override public void onResume() {
    super.onResume();

    ((SlidingActivity) getActivity()).getSlidrInterface().lock();

    if (slidrInterface == null) {
      slidrInterface = Slidr.replace(rootView.findViewById(R.id.content_container),
          new SlidrConfig.Builder().scrimStartAlpha(0f).position(SlidrPosition.LEFT).build());
    }

    ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).hideMenuItems();
  }

  /**
   * Handles two request codes: the crop result and the picker result, which leads into a crop.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImage.ActivityResult result = CropImage.getActivityResult(data);

      // commit writes synchronously, so the uri string is saved before updatePhoto is called.
      if (resultCode == Activity.RESULT_OK) {
        croppedImageUri = result.getUri();
        preferences.edit().putString("lockScreenWallpaper", croppedImageUri.toString()).commit();
        ((FragmentLockScreen) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreen")).
            updatePhoto();

      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

        Exception error = result.getError();

      }
    } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE
        && resultCode == Activity.RESULT_OK) {
      // A picked image is not used directly: it is cropped first, either now or after the
      // permission is granted.
      Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);

      // Reading the picked image may first need the external storage permission.
      if (CropImage.isReadExternalStoragePermissionsRequired(getContext(), imageUri)) {
        // request permissions and handle the result in onRequestPermissionsResult()
        croppedImageUri = imageUri;
        // croppedImageUri briefly holds the picked, uncropped uri so onRequestPermissionsResult
        // can resume the crop with it.
        requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
            CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
      } else {
        startCropImageActivity(imageUri);
      }
    }
  }

  /**
   * Can return null, a picked image still waiting for permission, or the cropped result, depending
   * on how far the flow has gone.
   */
  public Uri getCroppedImageUri() {
    return croppedImageUri;
  }

  private void startCropImageActivity(Uri imageUri) {
    CropImage.activity(imageUri)
        .start(getContext(), this);
  }

  /**
   * Continues the pick flow after a permission request. Cropping starts only when a uri is pending
   * and the first result is PERMISSION_GRANTED. An empty grantResults array, as when the request
   * is interrupted, shows the toast instead, as does a denial.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE:
        if (croppedImageUri != null && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startCropImageActivity(croppedImageUri);
        } else {
          Toast.makeText(getActivity(), getString(R.string.request_permission), Toast.LENGTH_LONG)
              .show();
        }
        break;
      default:
        break;
    }
  }
}
