package misatra.health.foodadditives.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view over the camera preview that draws the graphics added to it. Used on the UI
 * thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    public interface Graphic {
        void draw(Canvas canvas);
    }

    private final List<T> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        graphics.add(graphic);
        invalidate();
    }

    public void clear() {
        graphics.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (T graphic : graphics)
            graphic.draw(canvas);
    }
}
