/*
 * Builder writes its settings straight into one CameraSource, and build hands back that same
 * instance each time. start opens the camera, sets it up, and installs a preview callback that
 * passes frames to the single worker thread. busy and lastFrameMillis are shared between the
 * camera callback and the worker, and they throttle the frames. stop gives up the camera but keeps
 * the detector. release also queues the detector's release behind any frame still being processed.
 */
package misatra.health.foodadditives.ocr;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a camera's preview and feeds its frames to a detector, turned upright, at most the
 * requested number a second and one at a time, on a worker thread. The preview size is the
 * supported one closest to the requested size; flash and focus modes apply where supported. The
 * CAMERA permission must already be granted.
 */
public class CameraSource {
    private Context context;
    private Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int width = 1024, height = 768;
    private float fps = 30f;
    private String flashMode, focusMode;
    /**
     * Null before start and after stop; stop and doZoom return early on null.
     */
    private Camera camera;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set and cleared on the worker thread but read in the camera callback, hence volatile.
     */
    private volatile boolean busy;
    /**
     * elapsedRealtime of the last frame handed to the worker.
     */
    private long lastFrameMillis;

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            source.context = context;
            source.detector = detector;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.width = width;
            source.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.fps = fps;
            return this;
        }

        /** null keeps the camera's mode. */
        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        /** null keeps the camera's mode. */
        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    public void start(SurfaceHolder holder) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        // id stops at the first camera whose facing matches the requested one.
        for (; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing)
                break;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        // Closest means the smallest sum of width and height differences: for 1280x1024 requested,
        // 1280x960 (64) beats 1920x1080 (696).
        for (Camera.Size size : parameters.getSupportedPreviewSizes())
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height))
                best = size;
        final Camera.Size previewSize = best;
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        if (focusMode != null && parameters.getSupportedFocusModes().contains(focusMode))
            parameters.setFocusMode(focusMode);
        // getSupportedFlashModes returns null on cameras without flash, hence the extra check.
        if (flashMode != null && parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode))
            parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        // The rule of Camera.setDisplayOrientation; the frames are turned by the same angle.
        int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A back camera mounted at 90 on a display turned 90 gives 0; a front camera at 270 with
        // no display turn gives 270, and the preview is set to 90 because the front image is
        // mirrored.
        final int rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(front ? (360 - rotation) % 360 : rotation);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // At 2 fps a frame is taken at most every 500 ms, and a frame that arrives while
                // the detector still works is dropped.
                if (busy || SystemClock.elapsedRealtime() - lastFrameMillis < 1000 / fps)
                    return;
                busy = true;
                lastFrameMillis = SystemClock.elapsedRealtime();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        detector.receiveFrame(new Frame.Builder()
                                .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                                .setRotation(rotation / 90)
                                .build());
                        // Clearing busy here, after the detector returns, keeps at most one frame
                        // in flight.
                        busy = false;
                    }
                });
            }
        });
        camera.startPreview();
    }

    public void stop() {
        if (camera == null)
            return;
        // The callback is removed first so no frame arrives while the preview stops and the camera
        // is released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Stops the camera and, after the frame in hand, releases the detector. */
    public void release() {
        stop();
        // Queued on the same single thread, so it runs after any frame already handed over.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                detector.release();
            }
        });
        worker.shutdown();
    }

    /** Zooms in for a scale above 1 and out below it, within the camera's zoom range. */
    public void doZoom(float scale) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return;
        // Adding 1 lets zoom 0 still grow: zoom 0 at scale 1.5 becomes round(1.5) - 1 = 1, and
        // zoom 4 at scale 0.5 becomes 2; the result is clamped to 0 through getMaxZoom.
        int zoom = Math.round((parameters.getZoom() + 1) * scale) - 1;
        parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
        camera.setParameters(parameters);
    }
}
