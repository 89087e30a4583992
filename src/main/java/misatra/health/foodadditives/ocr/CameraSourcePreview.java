/*
 * The start call and surfaceCreated can arrive in either order. Each one records its half and
 * calls startIfReady, so the source starts when the second of the two arrives. stop withdraws the
 * request and stops the camera, and release frees the source and drops it.
 */
package misatra.health.foodadditives.ocr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The camera preview: a surface for the CameraSource, with the graphic overlay above it. The
 * source starts as soon as both the start call and the surface have come.
 */
public class CameraSourcePreview extends FrameLayout {
    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // The surface callback cannot throw, so a failed start is only logged.
                    Log.e("CameraSourcePreview", "Could not start the camera source", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera then waits for a new surface before it can start again.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        this.cameraSource = cameraSource;
        // The overlay is added only while it has no parent, so repeated start calls from each
        // resume don't add it twice; added after the surface, it draws above it.
        if (overlay.getParent() == null)
            addView(overlay);
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null)
            cameraSource.stop();
    }

    public void release() {
        if (cameraSource != null)
            cameraSource.release();
        cameraSource = null;
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // The request is cleared, so a recreated surface does not restart the camera unless
            // start is called again.
            startRequested = false;
        }
    }
}
