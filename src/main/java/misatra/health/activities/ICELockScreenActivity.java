/*
 * Lets the user render a lock-screen layout and set it as the device's lock-screen wallpaper.
 * onCreate checks storage permission. Once it is granted, either directly in
 * verifyStoragePermissions or later in onRequestPermissionsResult, the activity gets the
 * WallpaperManager and adds the fragment tagged FragmentLockScreen. changeWallpaper either starts
 * wallpaperTask on a new thread or clears the lock wallpaper. The task hands all view work back to
 * the UI thread, and its error paths show a toast and turn the switch off.
 */
package misatra.health.activities;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import misatra.health.InfoBottomSheetDialogFragment;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.fragments.FragmentLockScreen;

import java.io.IOException;

public class ICELockScreenActivity extends SlidingActivity {

    /**
     * Runs on a background thread but touches no views there: it reads the display size and then
     * posts the render and the setBitmap call to the UI thread. Below API N the task does nothing.
     */
    Runnable wallpaperTask = new Runnable() {
        @Override
        public void run() {
            try {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final int width = displayMetrics.widthPixels;
                final int height = displayMetrics.heightPixels;

                if (Utils.isApiVersionGreaterOrEqual(Build.VERSION_CODES.N)) {
                    // Both checks must pass; otherwise the user sees the not-allowed toast and the
                    // switch keeps its current state.
                    if(wallpaperManager.isWallpaperSupported() && wallpaperManager.isSetWallpaperAllowed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View screenToMove = lockScreenLayout.findViewById(R.id.screenToMove);
                                int originalWidth = screenToMove.getLayoutParams().width;
                                // Shrinks the layout width by one seventh, truncated. A width of 700
                                // becomes 600. The width is restored once the bitmap is drawn.
                                screenToMove.getLayoutParams().width = originalWidth - originalWidth/7;
                                try {
                                    // The bitmap is drawn from the whole lock-screen layout at
                                    // full display size; the null crop keeps the entire image,
                                    // true allows the wallpaper in backups, and FLAG_LOCK applies
                                    // it to the lock screen only.
                                    wallpaperManager.setBitmap(Utils.getBitmapFromView(lockScreenLayout, width, height), null, true, WallpaperManager.FLAG_LOCK);
                                    Toast.makeText(ICELockScreenActivity.this, R.string.toastActionDone, Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ICELockScreenActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show();
                                    wallpaperSwitch.setChecked(false);
                                } finally {
                                    // The finally block restores the original width whether
                                    // setBitmap succeeds or throws, and requestLayout makes the
                                    // on-screen layout take that width back.
                                    screenToMove.getLayoutParams().width = originalWidth;
                                    screenToMove.requestLayout();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ICELockScreenActivity.this, R.string.errorWallpaperNotAllowed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ICELockScreenActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show();
                        wallpaperSwitch.setChecked(false);
                    }
                });
            }
        }
    };
    RelativeLayout lockScreenLayout;


    /**
     * Returns null until storage permission is granted, because the manager is assigned only on
     * the granted paths.
     */
    public WallpaperManager getWallpaperManager() {
        return wallpaperManager;
    }

    WallpaperManager wallpaperManager;
    SwitchCompat wallpaperSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        verifyStoragePermissions(this);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, although verifyStoragePermissions checks only the
     * write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first result, the one for READ_EXTERNAL_STORAGE, is checked. An empty array, as
        // when the request is interrupted, counts as a refusal and closes the activity.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.error_canceledbyuser), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FragmentLockScreen.newInstance(), "FragmentLockScreen").commit();
        }
    }


    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // The tag check keeps a recreated activity, whose fragment the manager restores, from
            // adding a second copy.
            if (getSupportFragmentManager().findFragmentByTag("FragmentLockScreen") == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FragmentLockScreen.newInstance(), "FragmentLockScreen").commit();
            }
        }
    }

    /**
     * The layout is looked up lazily, by the fragment's tag, on first use. The fragment view must
     * already exist at that point. Called on save, while the editor (tag "FragmentLockScreenTools")
     * holds the switch that the error paths turn off.
     */
    public void changeWallpaper(boolean enable) {
        try {
            wallpaperSwitch = (SwitchCompat) getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.switchLockScreen);
            if (lockScreenLayout == null) {
                lockScreenLayout = (RelativeLayout) getSupportFragmentManager().findFragmentByTag("FragmentLockScreen").getView().findViewById(R.id.lockScreenView);
            }

            // true starts the render on a new thread. false clears only the lock wallpaper, and
            // only on API N and up; on older systems it does nothing.
            if (enable) {
                new Thread(wallpaperTask).start();
            } else if (Utils.isApiVersionGreaterOrEqual(Build.VERSION_CODES.N)) {
                wallpaperManager.clear(WallpaperManager.FLAG_LOCK);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ICELockScreenActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show();
            wallpaperSwitch.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops any fragment transaction on the back stack, and finishes the activity
        // only when none are left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            ICELockScreenActivity.this.finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.info:
                // The key "lockscreen" is passed to the info sheet, and the sheet is shown without
                // a tag.
                InfoBottomSheetDialogFragment infoBottomSheetDialogFragment = InfoBottomSheetDialogFragment.newInstance("lockscreen");
                infoBottomSheetDialogFragment.show(getSupportFragmentManager(), null);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
