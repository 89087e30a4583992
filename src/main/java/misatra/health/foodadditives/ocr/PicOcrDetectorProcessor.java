/*
 * Passes the text of every block a detector recognises in a picture to a TextReceiver, drawing
 * nothing. sendText runs on whichever thread delivers the detections.
 */
package misatra.health.foodadditives.ocr;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Hands the text of each block recognised in a picture to the TextReceiver.
 */
public class PicOcrDetectorProcessor implements Detector.Processor<TextBlock> {
    private final TextReceiver textReceiver;

    public PicOcrDetectorProcessor(TextReceiver textReceiver) {
        this.textReceiver = textReceiver;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        SparseArray<TextBlock> items = detections.getDetectedItems();
        // Walks the SparseArray by position with valueAt, so keys are ignored. sendText runs once
        // per block in ascending key order, and an empty result sends nothing.
        for (int i = 0; i < items.size(); i++)
            textReceiver.sendText(items.valueAt(i).getValue());
    }

    @Override
    public void release() {
    }
}
