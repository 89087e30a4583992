/*
 * Runs text recognition once on the image named by the host activity's "uri" extra, then switches
 * to the additive search screen. onCreateView builds a TextRecognizer whose processor reports to
 * the host activity, then calls FrameProcessingRunnable.run directly on the same thread: it
 * decodes the bitmap, feeds one frame to the recognizer, releases it and replaces the fragment in
 * R.id.main with a new SearchingAdditivesFragment. The toolbar's OK item makes the same
 * replacement. Camera setup, the preview lifecycle methods and the zoom listener share the
 * cameraSource field, which startCameraSource clears when the preview fails to start.
 */
package misatra.health.foodadditives.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextRecognizer;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.foodadditives.FoodAdditivesActivity;
import misatra.health.foodadditives.SearchingAdditivesFragment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PicFragmentOCRDetect extends Fragment
{
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    /**
     * Request code passed with the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    View fragmentView;
    CameraSourcePreview cameraSourcePreview;
    GraphicOverlay<OcrGraphic> graphicOverlay;

    private CameraSource cameraSource;

    private ArrayList<String> founds = new ArrayList<>();

    /**
     * Attaches an empty argument bundle so getArguments() returns non-null for this fragment.
     */
    public static PicFragmentOCRDetect newInstance()
    {
        Bundle args = new Bundle();
        PicFragmentOCRDetect fragment = new PicFragmentOCRDetect();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        fragmentView = inflater.inflate(R.layout.fragment_ocr_detect_from_camera, null);

        setupToolbar();

        // Failures here are caught, printed and otherwise ignored, so the inflated view is
        // returned even when recognition never ran. This covers a bad URI, a recognizer error or a
        // host activity of the wrong type; some of these are caught inside run instead.
        try
        {
            TextRecognizer t = new TextRecognizer.Builder(getActivity()).build();
            // The host activity is handed to the processor as a TextReceiver. A host that does not
            // implement it throws ClassCastException, which the catch below absorbs.
            PicOcrDetectorProcessor detectorProcessor = new PicOcrDetectorProcessor((TextReceiver) getActivity());
            t.setProcessor(detectorProcessor);

            FrameProcessingRunnable frp = new FrameProcessingRunnable(t);
            // run() is called directly rather than on a new thread. Decoding, detection and the
            // fragment switch therefore all happen inside onCreateView on the caller's thread.
            frp.run();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fragmentView;
    }


    /**
     * Builds a live-camera pipeline and stores it in cameraSource, where startCameraSource and the
     * zoom listener read it. It uses a second recognizer whose OcrDetectorProcessor also reports
     * to the host activity and is given graphicOverlay.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash)
    {
        Context context = getActivity().getApplicationContext();


        // A text recognizer whose results are handled by the OCR detector processor.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
        OcrDetectorProcessor ocrProcessor = new OcrDetectorProcessor((TextReceiver) getActivity(), graphicOverlay);

        textRecognizer.setProcessor(ocrProcessor);

        // A recognizer that is not yet operational is still used. The user is told, by a toast,
        // only when the device also reports low storage.
        if (!textRecognizer.isOperational())
        {
            // Check for low storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky storage-low broadcast, so a
            // non-null result means storage is low right now.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage)
            {
                Toast.makeText(getActivity(), R.string.errorLowStorage, Toast.LENGTH_LONG).show();
            }
        }

        // Creates the camera source.
        cameraSource = new CameraSource.Builder(getActivity(), textRecognizer)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(2.0f)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : null)
                .build();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Stops the camera preview.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (cameraSourcePreview != null)
        {
            cameraSourcePreview.stop();
        }
    }

    /**
     * Releases the camera preview.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (cameraSourcePreview != null)
        {
            cameraSourcePreview.release();
        }
    }

    /**
     * Starts the preview with the source built earlier. The Play services check only shows a
     * dialog and does not stop the attempt. If the preview cannot open, the source is released and
     * set to null, so this method's check and the one in ScaleListener skip it afterwards.
     */
    private void startCameraSource() throws SecurityException
    {
        // Show an error dialog if Google Play services are not available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (code != ConnectionResult.SUCCESS)
        {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GMS).show();
        }

        if (cameraSource != null)
        {
            try
            {
                cameraSourcePreview.start(cameraSource, graphicOverlay);
            }
            catch (IOException e)
            {
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Holds the detector for a single pass over one still image. run() releases the detector, so a
     * later run() fails and ends in its own catch.
     */
    private class FrameProcessingRunnable implements Runnable
    {
        private Detector<?> mDetector;
        private long mStartTimeMillis = SystemClock.elapsedRealtime();

        private final Object mLock = new Object();
        private boolean mActive = true;

        /**
         * Never changed, so the frame is built with id 0. mPendingTimeMillis is never set either,
         * so its timestamp is 0.
         */
        private int mPendingFrameId = 0;
        private long mPendingTimeMillis;
        private ByteBuffer mPendingFrameData;
        Bitmap bitmap;

        FrameProcessingRunnable(Detector<?> detector)
        {
            mDetector = detector;
        }

        /**
         * Releases the underlying detector.
         */
        @SuppressLint("Assert")
        void release()
        {
            // Nulling the field is what the check in run()'s catch relies on to avoid releasing
            // twice.
            mDetector.release();
            mDetector = null;
        }


        /**
         * Runs detection once on the bitmap given by the activity's "uri" extra, then shows the results.
         */
        @Override
        public void run()
        {
            try
            {
                bitmap = Utils.uriToBitmap(getActivity(), Uri.parse(((FoodAdditivesActivity) getActivity()).getIntent().getStringExtra("uri")));

                // Create a frame from the bitmap and invoke the detector.
                Frame outputFrame = new Frame.Builder()
                        .setBitmap(bitmap)
                        .setId(mPendingFrameId)
                        .setTimestampMillis(mPendingTimeMillis)
                        .build();

                // The detector passes this frame's detections to the processor set in
                // onCreateView, and is released only after this call returns.
                mDetector.receiveFrame(outputFrame);

                release();

                // Reached only when decoding and detection did not throw; on any failure this
                // fragment stays on screen.
                moveToResults();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The detector is already null here if moveToResults threw after release().
                if (mDetector != null)
                {
                    release();
                }
            }
        }
    }

    /**
     * Returning false leaves single taps unconsumed; the listener takes no action of its own.
     */
    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return false;
        }
    }


    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {

        /**
         * Returning false marks each step unhandled, so the detector keeps measuring from the span
         * at the gesture's start. getScaleFactor() in onScaleEnd then covers the whole pinch
         * rather than the last step.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the gesture go on, so onScale and onScaleEnd are called.
            return true;
        }

        // Zooms the camera by the scale factor at the end of the gesture.
        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            if (cameraSource != null)
            {
                cameraSource.doZoom(detector.getScaleFactor());
            }
        }


    }

    /**
     * Configures the layout's own toolbar directly, not through an action bar. The navigation icon
     * acts as back, and an added OK item (group 0, id 0, order 0) leads to the search screen.
     */
    private void setupToolbar()
    {
        Toolbar t = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        t.setNavigationIcon(R.drawable.action_home);
        t.setTitle(getString(R.string.analyzeLabel));
        t.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.White));

        t.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        MenuItem mi_done = t.getMenu().add(0, 0, 0, android.R.string.ok);
        mi_done.setIcon(R.drawable.ic_done);
        mi_done.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mi_done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Same transaction as moveToResults. No back stack entry is added, so back does
                // not return to this fragment.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.main,
                                SearchingAdditivesFragment.Companion.newInstance())
                        .commit();
                return true;
            }
        });

        setHasOptionsMenu(true);
    }

    /**
     * Called from FrameProcessingRunnable after detection. commit() only schedules the
     * replacement, so it takes effect after the current call has finished.
     */
    private void moveToResults()
    {
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.main,
                        SearchingAdditivesFragment.Companion.newInstance())
                .commit();
    }


}
