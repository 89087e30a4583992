package misatra.health.foodadditives.ocr;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * For the live camera: shows the blocks recognised in the latest frame on the overlay and hands
 * their text to the TextReceiver. Frames are read off the UI thread, so both happen on the UI
 * thread through the overlay.
 */
public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {
    private final TextReceiver textReceiver;
    private final GraphicOverlay<OcrGraphic> graphicOverlay;

    public OcrDetectorProcessor(TextReceiver textReceiver, GraphicOverlay<OcrGraphic> graphicOverlay) {
        this.textReceiver = textReceiver;
        this.graphicOverlay = graphicOverlay;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        final SparseArray<TextBlock> items = detections.getDetectedItems();
        graphicOverlay.post(new Runnable() {
            @Override
            public void run() {
                graphicOverlay.clear();
                for (int i = 0; i < items.size(); i++) {
                    graphicOverlay.add(new OcrGraphic(items.valueAt(i), i));
                    textReceiver.sendText(items.valueAt(i).getValue());
                }
            }
        });
    }

    @Override
    public void release() {
        // The overlay goes away with its screen.
    }
}
