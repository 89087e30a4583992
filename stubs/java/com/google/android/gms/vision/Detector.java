/*
 * Stand-in for Google Play services' vision Detector: detects items in a frame and hands them to
 * its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() { return true; }

    public void setProcessor(Processor<T> processor) { mProcessor = processor; }

    /** Runs detection on the frame and gives the result to the processor. */
    public void receiveFrame(Frame frame) { mProcessor.receiveDetections(new Detections<>(detect(frame))); }

    public void release() {
        if (mProcessor != null) mProcessor.release();
        mProcessor = null;
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mDetectedItems;

        public Detections(SparseArray<T> detectedItems) { mDetectedItems = detectedItems; }

        public SparseArray<T> getDetectedItems() { return mDetectedItems; }
    }
}
