package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import misatra.health.hearing.klient.AudiometriaBekesyego;

/** Panel na którym wyświetlamy audiometrię Békésyego. */
public class PanelAudiometriiBekesyego extends PanelAudiogramuBekesyego {
	/**
	 * The audiometry is built with a null argument here; a real one is usually supplied later
	 * through ustalAudiometrie.
	 */
	public PanelAudiometriiBekesyego(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inicjalizuj scenę
		audiogram = new AudiometriaBekesyego(null);
		audiogram.ustalMaxRozmiarCzcionki(18 * context.getResources().getDisplayMetrics().scaledDensity); // Czcionka max 18 SP
	}

	/**
	 * Ustal audiometrię testowaną przez widget.
	 * @param audiometria
	 *            audiometria testowana przez widget
	 */
	public void ustalAudiometrie(AudiometriaBekesyego audiometria) {
		// Replacing the audiogram drops the font cap set in the constructor unless the new object
		// already has one.
		this.audiogram = audiometria;
	}

	/**
	 * Podaj audiometrię testowaną przez widget.
	 * @return audiometria testowana przez widget.
	 */
	public AudiometriaBekesyego podajAudiometrie() {
		// The cast fails if the audiogram was replaced by an object that is not an
		// AudiometriaBekesyego.
		return (AudiometriaBekesyego) audiogram;
	}

	// **************************************************************************************
	// ***************** Obsługa klawiatury i przycisków ruchu ******************************
	// **************************************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evento) {
		int action = evento.getAction();
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_ENTER: // przycisk testowania
			if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
				// Pressing the test key gives direction -1 and releasing gives +1, so holding the
				// key drives the level one way until it is let go.
				podajAudiometrie().ustalNowyKierunek(action == KeyEvent.ACTION_DOWN ? -1 : 1);
				handled = true;
			} else {
				// Other actions, such as ACTION_MULTIPLE, are passed to the parent unhandled.
				handled = super.onKeyDown(keyCode, evento);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, evento);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent evento) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_ENTER: // przycisk testowania
			podajAudiometrie().ustalNowyKierunek(1);
			return true;
		default:
			return super.onKeyUp(keyCode, evento);
		}
	}
}
