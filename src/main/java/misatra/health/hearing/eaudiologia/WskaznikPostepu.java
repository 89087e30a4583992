/*
 * A horizontal progress bar: each setter stores its value and calls invalidate. onDraw fills the
 * view with kolorTla, then draws a kolorPaska rectangle from the left edge whose width is postep's
 * share of max.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import misatra.health.R;

public class WskaznikPostepu extends View {
    public int kolorTla = 0xFFCCCCCC;
    public int kolorPaska = 0xFF0000FF;
    public float max = 100.0f;
    public float postep = 0.0f;
    Paint paint;

    public WskaznikPostepu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created once and reused by each onDraw, which only changes its colour.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
       
        final TypedValue kolorEAudiologia = new TypedValue();
        // kolorEAudiologia is never filled, so the attribute set id passed here is 0. The bar
        // colour then falls back to the R.color.accent resource unless the lookup finds a value.
        final TypedArray typedArray = getContext().obtainStyledAttributes(kolorEAudiologia.data, new int[] { R.color.accent} );
        kolorPaska = typedArray.getColor(0, getResources().getColor(R.color.accent));
        typedArray.recycle();
    }
    public void ustalKolorTla(int kolor) {
    	kolorTla = kolor;
    	invalidate();
    }
    public void ustalKolorPaska(int kolor) {
    	kolorPaska = kolor;
    	invalidate();
    }
    public void ustalMax(float _max) {
        max = _max;
        invalidate();
    }
    public void ustalPostep(float _postep) {
        postep = _postep;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	// The packed colour is split into alpha, red, green and blue bytes; 0xFFCCCCCC gives 255,
    	// 204, 204, 204.
    	canvas.drawARGB(kolorTla >> 24 & 0xFF, kolorTla >> 16 & 0xFF, kolorTla >> 8 & 0xFF, kolorTla >> 0 & 0xFF);
    	paint.setColor(kolorPaska);
    	// Example: a 400-pixel-wide view with postep 25 and max 100 gets a 100-pixel bar.
    	canvas.drawRect(0, 0, getWidth()*postep/max, getHeight(), paint);
        super.onDraw(canvas);
    }
}
