/*
 * Runs a Békésy audiometry test in a fragment. onCreate builds an AudiometriaBekesyego around the
 * inherited soundGenerator, restores its data and registers the fragment as its listener.
 * onCreateView then wires the buttons and hands that same object to the drawing panel, so onCreate
 * must run first. Holding the hear button reverses the level direction, and the start/stop button
 * starts, pauses or saves depending on the test's state. Callbacks from the test post runnables to
 * the handler, which refresh the buttons, redraw the panel or save the results.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.hearing.AudiogramBekesyego;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.klient.AudiometriaBekesyego;

/**
 * Audiometr Békésyego na Android.
 */
public class AudiometriaBekesyegoFragment extends BadanieFragment implements View.OnClickListener, View.OnTouchListener,
		PodsluchAudiogramu {

	protected AudiometriaBekesyego audiometria;
	protected View widokGlowny;
	protected Button przyciskStartStop;
	protected Button przyciskRestartKrzywej;
	protected Button przyciskNastepnaKrzywa;
	protected Button przyciskSlyszeNieslysze;
	protected TextView etykietaStrony;
	/**
	 * Created when the fragment is constructed, so posted runnables run on that thread's looper;
	 * aggiornato and zakonczonoBadanie rely on it to reach the views.
	 */
	protected Handler handler = new Handler();
	protected PanelAudiometriiBekesyego panelAudiometrii;

	/**
	 * Uruchamiana przy tworzeniu fragmentu.
	 */
	@Override
	public void onCreate(Bundle saveIstanState) {
		super.onCreate(saveIstanState);

		audiometria = new AudiometriaBekesyego(soundGenerator);
		audiometria.ustalTytul(getString(R.string.etykietaAudiometriaBekesyego));
		audiometria.ustalOpis(calibration.podajOpis(getActivity(), false), calibration.podajOpis(getActivity(), true));
		audiometria.dodajPodsluchAudiogramu(this);

		// Ładuje zapisane ustawienia.
		AudiogramBekesyego.Dane dane = new AudiogramBekesyego.Dane();

		// With no saved state, as on first creation, the fragment arguments supply the starting
		// data under the same key that onSaveInstanceState writes. If neither bundle exists, an
		// empty default Dane is used.
		if (saveIstanState == null)
			saveIstanState = getArguments();
		if (saveIstanState != null)
			dane = AudiogramBekesyego.Dane.Parsuj(saveIstanState.getString("audiometria.dane"));

		// Converts 22 scaled pixels to pixels, for example 22 × 1.5 = 33 on a display whose
		// scaledDensity is 1.5.
		audiometria.ustalMaxRozmiarCzcionki(22 * getResources().getDisplayMetrics().scaledDensity);
		audiometria.przygotuj(dane);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View onCreateView(LayoutInflater pOFater, ViewGroup pPojemnik, Bundle pStanZapisany) {
		View widokGl = pOFater.inflate(R.layout.audiometria_bekesyego, pPojemnik, false);
		widokGlowny = widokGl;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		panelAudiometrii = (PanelAudiometriiBekesyego) widokGl.findViewById(R.id.panelAudiometriiBekesyego);
		przyciskStartStop = (Button) widokGl.findViewById(R.id.przyciskStartStop);
		przyciskStartStop.setOnClickListener(this);
		przyciskRestartKrzywej = (Button) widokGl.findViewById(R.id.przyciskRestartKrzywej);
		przyciskRestartKrzywej.setOnClickListener(this);
		przyciskNastepnaKrzywa = (Button) widokGl.findViewById(R.id.przyciskNastKrzywa);
		przyciskNastepnaKrzywa.setOnClickListener(this);
		etykietaStrony = (TextView) widokGl.findViewById(R.id.przetwarzanieRamka);
		przyciskSlyszeNieslysze = (Button) widokGl.findViewById(R.id.przyciskSlyszeNieslysze);
		przyciskSlyszeNieslysze.setOnTouchListener(this);
		panelAudiometrii.ustalAudiometrie(audiometria);

		return widokGlowny;
	}

	@Override
	public void onSaveInstanceState(Bundle pStanZapisany) {
		// The data is stored as its toString text, which onCreate reads back through Dane.Parsuj;
		// nothing is stored when there is no data.
		if (audiometria.podajDane() != null)
			pStanZapisany.putString("audiometria.dane", audiometria.podajDane().toString());
		super.onSaveInstanceState(pStanZapisany);
	}

	/**
	 * Rozpoczyna test.
	 */
	@Override
	public void iniziaTest() {
		audiometria.start();
		super.iniziaTest();
	}

	@Override
	public void onStart() {
		super.onStart();

		odswiezPrzyciski();
	}

	@Override
	public void wstrzymajBadanie() {
		audiometria.stop();
		super.wstrzymajBadanie();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pausing runs on a separate thread, so onStop returns without waiting for
		// audiometria.stop.
		if (audiometria.czyTrwaOdtwarzanie()) {
			(new WstrzymajThread()).start();
		}
	}

	/**
	 * Restartuje badanie.
	 */
	public void restart() {
		audiometria.restart();
	}

	/**
	 * Zatrzymuje badanie w razie potrzeby. Elementy interfejsu są odpowenio odświeżane.
	 */
	protected void anulujSluchanie() {
		// Wstrzymaj.
		MotionEvent eventUp = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
		// When the button is enabled, this synthetic release reaches onTouch, which sets the
		// direction back to 1 and restores the label, as if the user had let go.
		przyciskSlyszeNieslysze.dispatchTouchEvent(eventUp);
		eventUp.recycle();
		audiometria.stop();
		odswiezPrzyciski();
	}

	@Override
	protected void showNoiseMeterDialog() {
		anulujSluchanie();

		super.showNoiseMeterDialog();
	}

	protected void odswiezPrzyciski() {
		if (przyciskStartStop != null) {
			// The label is StartStop3 while playing; otherwise it is StartStop for an empty
			// current curve and StartStop2 for a started one. The button is disabled once the
			// current curve has finished.
			przyciskStartStop.setText(audiometria.czyTrwaOdtwarzanie() ? R.string.przyciskStartStop3 : audiometria
					.czyAktKrzywaPusta() ? R.string.przyciskStartStop : R.string.przyciskStartStop2);
			przyciskStartStop.setEnabled(!audiometria.czyAktKrzywaZakonczona());
		}
		if (przyciskRestartKrzywej != null)
			przyciskRestartKrzywej.setEnabled(!audiometria.czyTrwaOdtwarzanie());
		if (etykietaStrony != null) {
			// Curve indexes below 2 show the first side label in red, and indexes of 2 and above
			// show the second label in blue.
			etykietaStrony
					.setText(audiometria.podajAktKrzywa() < 2 ? R.string.etykietaBadanaStrona
							: R.string.etykietaBadanaStrona2);
			etykietaStrony.setTextColor(audiometria.podajAktKrzywa() < 2 ? 0xFFff0000 : 0xFF0000ff);
		}
		if (przyciskSlyszeNieslysze != null) {
			if (!audiometria.czyTrwaOdtwarzanie())
				przyciskSlyszeNieslysze.setSelected(false);
			przyciskSlyszeNieslysze.setEnabled(audiometria.czyTrwaOdtwarzanie());
		}
	}

	@Override
	public void onClick(View pWidok) {
		if (przyciskRestartKrzywej == pWidok) {
			// Czysci dane.
			audiometria.wyczyscKrzywa();
			iniziaTest();
		} else if (przyciskStartStop == pWidok) {
			// While playing, this pauses; once the whole test is finished, it saves; otherwise it
			// starts or resumes.
			if (audiometria.czyTrwaOdtwarzanie()) {
				wstrzymajBadanie();
			} else if (audiometria.czyBadanieZakonczone()) {
				salvaRisultati();
			} else {
				iniziaTest();
			}
		} else if (przyciskNastepnaKrzywa == pWidok) {
			audiometria.nastepnaKrzywa();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View pWidok, MotionEvent pZdarzenie) {
		// Pressing sets the direction to -1, and releasing or cancelling sets it to 1. Returning
		// false lets the button still handle its own pressed state.
		if ((przyciskSlyszeNieslysze == pWidok) && (pZdarzenie.getAction() == MotionEvent.ACTION_DOWN)) {
			audiometria.ustalNowyKierunek(-1);
			przyciskSlyszeNieslysze.setText(R.string.przyciskSlyszeNieslysze2);
		} else if ((pZdarzenie.getAction() == MotionEvent.ACTION_UP)
				|| (pZdarzenie.getAction() == MotionEvent.ACTION_CANCEL)) {
			audiometria.ustalNowyKierunek(1);
			przyciskSlyszeNieslysze.setText(R.string.przyciskSlyszeNieslysze);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Mute stops playback but returns false, so the key is still passed on. Volume up and down
		// return true, which marks them as handled.
		if (pKeyCode == 164) { // Wyciszenie dźwięku (KEYCODE_VOLUME_MUTE).
			audiometria.stop();
			return false;
		} else if ((pKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (pKeyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return true;
		}
		return false;
	}

	class ZakonczRunnable implements Runnable {
		@Override
		public void run() {
			salvaRisultati();
		}
	}

	class OdswiezRunnable implements Runnable {
		@Override
		public void run() {
			odswiezPrzyciski();
			if (panelAudiometrii != null)
				panelAudiometrii.invalidate();
		}
	}

	class WstrzymajThread extends Thread {
		@Override
		public void run() {
			wstrzymajBadanie();
		}
	}

	@Override
	public void aggiornato(Object pZrodlo) {
		// The refresh is posted rather than run directly, so the view updates happen on the
		// handler's thread whichever thread calls this.
		handler.post(new OdswiezRunnable());
	}

	@Override
	public void zmienionoKrzywaProgowa(Object pZrodlo, int pStrona, int pKoniec) {
		// Do nothing.
	}

	@Override
	public void zmienionoKrzywaZrozMowy(Object pZrodlo, int pStrona, int pKoniec) {
		// Do nothing.
	}

	@Override
	public void zmienionoWidmo(Object pZrodlo) {
		// Do nothing.
	}

	@Override
	public void zmienionoPoziomWyrownaniaGlosnosci(Object pZrodlo, int pPoziom) {
		// Do nothing.
	}

	@Override
	public void zakonczonoBadanie(Object pZrodlo) {
		// Saving is posted the same way, so salvaRisultati runs on the handler's thread.
		handler.post(new ZakonczRunnable());
	}

	/**
	 * Blok kodu, który musi zapisać wyniki badania.
	 */
	protected void salvaRisultati() {
	}
}
