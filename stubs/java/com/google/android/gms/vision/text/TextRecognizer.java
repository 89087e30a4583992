/*
 * Stand-in for Google Play services' TextRecognizer: writes the frame's bitmap to a temporary PNG,
 * runs the host's `tesseract <png> stdout` (Debian packages tesseract-ocr, tesseract-ocr-eng) and
 * returns each non-empty line it reads as a TextBlock, keyed by line number.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class TextRecognizer extends Detector<TextBlock> {
    private TextRecognizer() {}

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout").redirectError(new File("/dev/null")).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; )
                if (!line.trim().isEmpty()) blocks.append(blocks.size(), new TextBlock(line.trim()));
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (png != null) png.delete();
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {}

        public TextRecognizer build() { return new TextRecognizer(); }
    }
}
