package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Widget {@link PrzewijanieAudiogramu} pozwala na wykrywanie kiedy rozmiar widoku został zmieniony.
 */
public class PrzewijanieAudiogramu extends ScrollView {
	/**
	 * Interface wykorzystywany do zdefiniowania metody nasłuchującej zmianę rozmiaru
	 * <code>PrzewijanieAudiogramu</code>.
	 */
	public interface OnSizeChangedListener {
		/**
		 * Zostań powiadomiony (zgłoś zdarzenie), że został zmieniony rozmiar
		 * <code>PrzewijanieAudiogramu</code>.
		 * 
		 * @param id
		 *            identyfikator widoku <code>PrzewijanieAudiogramu</code>.
		 * @param w
		 *            nowa szerokość <code>PrzewijanieAudiogramu</code>.
		 * @param h
		 *            nowa wysokość <code>PrzewijanieAudiogramu</code>.
		 * @param oldw
		 *            stara szerokość <code>PrzewijanieAudiogramu</code>.
		 * @param oldh
		 *            stara wysokość <code>PrzewijanieAudiogramu</code>.
		 */
		void onSizeChanged(int id, int w, int h, int oldw, int oldh);
	}
	
	/** Listener zmiany rozmiaru. */
	OnSizeChangedListener sizeListener = null;

	/**
	 * Three constructors are provided so the view can be created from code or from a layout.
	 */
	public PrzewijanieAudiogramu(Context context) {
		super(context);
	}
	
	public PrzewijanieAudiogramu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PrzewijanieAudiogramu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only one listener is kept; null removes it.
	 */
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		sizeListener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The view id is passed so one listener can tell several scroll views apart.
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null)
			sizeListener.onSizeChanged(this.getId(), w, h, oldw, oldh);
	}
}
