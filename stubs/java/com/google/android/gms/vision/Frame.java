/*
 * Stand-in for Google Play services' vision Frame: the image a detector reads, built from a
 * bitmap or from camera preview bytes (turned into a bitmap, rotated upright by the given
 * rotation in quarter turns).
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class Frame {
    private Bitmap mBitmap;

    private Frame() {}

    public Bitmap getBitmap() { return mBitmap; }

    public static class Builder {
        private final Frame mFrame = new Frame();
        private ByteBuffer mData;
        private int mWidth, mHeight, mFormat, mRotation;

        public Builder setBitmap(Bitmap image) {
            mFrame.mBitmap = image;
            return this;
        }

        /** Camera preview bytes in the given ImageFormat (NV21 or YUY2). */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mData = data;
            mWidth = width;
            mHeight = height;
            mFormat = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        /** Frame ids and timestamps are not needed by the recogniser. */
        public Builder setId(int id) { return this; }

        public Builder setTimestampMillis(long timestampMillis) { return this; }

        public Frame build() {
            if (mData != null) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                new YuvImage(mData.array(), mFormat, mWidth, mHeight, null).compressToJpeg(new Rect(0, 0, mWidth, mHeight), 95, jpeg);
                Bitmap b = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
                Matrix m = new Matrix();
                m.postRotate(90 * mRotation);
                mFrame.mBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            }
            return mFrame;
        }
    }
}
