/*
 * A TextView that acts as a clickable link. It takes the theme's background color as its normal
 * background. On touch it underlines the text and switches to a pressed color, and it restores
 * both when the touch ends or is cancelled. The click, with its sound, fires only when the finger
 * lifts inside the view.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.TextView;

public class TekstWybieralny extends TextView {
    protected int pressedColor;
    protected int normalColor;

    public TekstWybieralny(Context context) {
        super(context);
        initColors();
    }

    public TekstWybieralny(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public TekstWybieralny(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    /**
     * Every constructor calls this before any touch can arrive. The normal color falls back to
     * white when the theme lacks colorBackground.
     */
    @TargetApi(14)
    protected void initColors() {
        TypedArray background = getContext().getTheme().obtainStyledAttributes(
                new int[]{ android.R.attr.colorBackground });
        normalColor = background.getColor(0, Color.WHITE);
        background.recycle();
        pressedColor = Color.LTGRAY;

        // Below Gingerbread the theme's pressed highlight replaces light gray; light gray is kept
        // when that attribute is absent.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD) {
            TypedArray pressed = getContext().getTheme().obtainStyledAttributes(new int[]{ android.R.attr.colorPressedHighlight });
            pressedColor = pressed.getColor(0, pressedColor);
            pressed.recycle();
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            setPaintFlags(getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
            setBackgroundColor(pressedColor);
        }
        else if(event.getAction()==MotionEvent.ACTION_UP) {
            setPaintFlags(getPaintFlags()& ~Paint.UNDERLINE_TEXT_FLAG);
            setBackgroundColor(normalColor);
            // The bounds are strict. Lifting outside the view, or exactly on its left or top edge,
            // resets the look without a click.
            if(0f<event.getX() && event.getX()<getWidth() && 0f<event.getY() && event.getY()<getHeight()) {
                playSoundEffect(SoundEffectConstants.CLICK);
                performClick();
            }
        }
        else if(event.getAction()==MotionEvent.ACTION_CANCEL) {
            setPaintFlags(getPaintFlags()& ~Paint.UNDERLINE_TEXT_FLAG);
            setBackgroundColor(normalColor);
        }
        // Returning true for every action keeps the later move and up events of the same gesture
        // coming to this view.
        return true;
    }

}
