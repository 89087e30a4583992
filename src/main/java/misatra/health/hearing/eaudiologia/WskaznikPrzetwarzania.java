/*
 * A ProgressBar that recomputes its left and right padding on each resize; the three constructors
 * only pass their arguments through.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class WskaznikPrzetwarzania extends ProgressBar {
	
	public WskaznikPrzetwarzania(Context context) {
		super(context);
	}
	
	public WskaznikPrzetwarzania(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WskaznikPrzetwarzania(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// poziome marginesy zawężają wskaźnik do kwadratu wyśrodkowanego w poziomie
		int padding = (width - (height - getPaddingTop() - getPaddingBottom())) / 2;
		// Example: width 300, height 100 and vertical padding 10 each leave 80 pixels, so each
		// side gets (300-80)/2 = 110.
		setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}
}
