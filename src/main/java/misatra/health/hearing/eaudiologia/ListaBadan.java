/*
 * A list view that, when its adapter is set but empty, paints a grey "no results" message rotated
 * by -90 degrees. The message is drawn after the normal list drawing.
 */
package misatra.health.hearing.eaudiologia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ListView;

import misatra.health.R;

public class ListaBadan extends ListView {
	
	TextPaint paint = new TextPaint();
	
	public ListaBadan(Context context) {
		super(context);
		
	}
	
	public ListaBadan(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public ListaBadan(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	
		if(getAdapter() != null && getAdapter().getCount() == 0) {
			
			// The Grafica screen helpers need an Activity, so nothing is drawn for other contexts.
			if(getContext() != null && getContext() instanceof Activity) {
				Activity akt = (Activity)getContext();
				// Centred on the screen height minus the status bar and action bar, not on the
				// view's own height.
				float centerY = (Grafica.podajWysokoscEkranu(akt) - Grafica.getStatusBarHeight(akt) - Grafica.getActionBarSize(akt))/2;

				// Save and restore keep the rotation from affecting later drawing.
				canvas.save();
			    canvas.rotate(-90,getWidth()/2,centerY);
				paint.setColor(Color.GRAY);
				paint.setTextSize(getResources().getDimension(R.dimen.kontrolkaRozmiarCzcionki));
				String tekst = getContext().getString(R.string.etykietaBrakWyszukiwanychBadan);
				// The measured width centres the text horizontally; the offset (-top - bottom)/2
				// centres the glyph box vertically on centerY.
				canvas.drawText(tekst, getWidth()/2 - paint.measureText(tekst) / 2, centerY + (- paint.getFontMetrics().top - paint.getFontMetrics().bottom) / 2, paint);
			    canvas.restore();
			}
		}
	}
}
