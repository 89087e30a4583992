package misatra.health.foodadditives.ocr;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.text.TextRecognizer;

import misatra.health.R;
import misatra.health.foodadditives.SearchingAdditivesFragment;

import java.io.IOException;

/**
 * Reads a label through the live camera: the text recognised in the preview goes to the host
 * activity, which must be a TextReceiver, and is listed over the preview. A tap ends the scan and
 * shows the additive search screen. The CAMERA permission must already be granted.
 */
public class FragmentOCRDetect extends Fragment {
    private CameraSourcePreview preview;
    private GraphicOverlay<OcrGraphic> graphicOverlay;
    private CameraSource cameraSource;

    public static FragmentOCRDetect newInstance() {
        return new FragmentOCRDetect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new CameraSourcePreview(getActivity(), null);
        graphicOverlay = new GraphicOverlay<>(getActivity(), null);
        TextRecognizer textRecognizer = new TextRecognizer.Builder(getActivity()).build();
        textRecognizer.setProcessor(new OcrDetectorProcessor((TextReceiver) getActivity(), graphicOverlay));
        cameraSource = new CameraSource.Builder(getActivity(), textRecognizer)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(2.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                .build();
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, SearchingAdditivesFragment.Companion.newInstance())
                        .commit();
            }
        });
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraSource == null)
            return;
        try {
            preview.start(cameraSource, graphicOverlay);
        } catch (IOException e) {
            // Without a camera the screen stays empty; a tap still moves on.
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preview.release();
    }
}
