/*
 * A view that draws a Bekesy audiogram through Grafica. It passes each new size to the audiogram
 * and binds the canvas on every draw.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import misatra.health.hearing.AudiogramBekesyego;

public class PanelAudiogramuBekesyego extends View {

    protected Grafica grafica;
    protected AudiogramBekesyego audiogram = new AudiogramBekesyego();

    public PanelAudiogramuBekesyego(Context context, AttributeSet attrs) {
    	super(context, attrs);
    
    	grafica = new Grafica(context);
    	audiogram.ustalMaxRozmiarCzcionki(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	setMeasuredDimension(Math.max(300,widthMeasureSpec), Math.max(300,heightMeasureSpec));
    	// View.onMeasure sets the measured size again, after the call above.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// The canvas is rebound on every draw before the audiogram paints.
    	grafica.ustalPlotno(canvas);
    	audiogram.disegna(grafica);
    }
    
    @Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    	super.onSizeChanged(width, height, oldWidth, oldHeight);
    	
    	// Keeps the audiogram's layout in step with the view size.
    	audiogram.ustalRozmiar(width, height);
	}
}
