package misatra.health.foodadditives.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.text.TextBlock;

/**
 * One recognised block's text, drawn as the line-th line from the top of the overlay, since the
 * recogniser gives no positions.
 */
public class OcrGraphic implements GraphicOverlay.Graphic {
    private static final float TEXT_SIZE = 48f;
    private final TextBlock block;
    private final int line;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OcrGraphic(TextBlock block, int line) {
        this.block = block;
        this.line = line;
        paint.setTextSize(TEXT_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        float bottom = (line + 1) * TEXT_SIZE * 1.3f;
        paint.setColor(0x99000000);
        canvas.drawRect(0, bottom - TEXT_SIZE * 1.3f, canvas.getWidth(), bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(block.getValue(), TEXT_SIZE / 3, bottom - TEXT_SIZE / 3, paint);
    }
}
