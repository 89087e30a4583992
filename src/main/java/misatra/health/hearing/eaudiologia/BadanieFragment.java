package misatra.health.hearing.eaudiologia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;
import misatra.health.hearing.klient.PodsluchRejestratoraDzwieku;

/**
 * Base of the test screens. It owns the tone generator that plays through AudioTrack, the
 * headphone calibration whose zero references set the tone levels, and the background-noise
 * recorder, which runs during the test when the noise-monitoring setting is on.
 */
public abstract class BadanieFragment extends Fragment implements PodsluchRejestratoraDzwieku {
	/** Argument key of the calibration coefficients, stored as WspKalibMobile.toString(). */
	public static final String WSPKALIB = "wspKalib";
	public static final String BADANIEROZPOCZETE = "badanieRozpoczete";

	protected GeneratoreSonoro soundGenerator;
	/** Never null: without arguments it holds the default (A-weighted) coefficients. */
	protected WspKalibMobile calibration;
	protected RejestratorSzumu noiseRecorder;
	/** Set by iniziaTest, so monitoring resumes when the screen comes back. */
	protected boolean badanieRozpoczete = false;
	/** Set when the noise meter was opened for the current loud spell. */
	protected boolean alarmSzumu = false;

	public BadanieFragment setArguments(WspKalibMobile wspKalib) {
		Bundle args = getArguments();
		if (args == null)
			args = new Bundle();
		args.putString(WSPKALIB, wspKalib.toString());
		setArguments(args);
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The test screens add their items (e.g. show/hide results) to the action bar.
		setHasOptionsMenu(true);
		Context context = getActivity();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		Bundle args = getArguments();
		calibration = args != null && args.getString(WSPKALIB) != null
				? new WspKalibMobile(args.getString(WSPKALIB)) : new WspKalibMobile();

		// The zero references of the calibration are the RETSPL table of the tone levels.
		soundGenerator = new GeneratoreSonoro(audioManager);
		soundGenerator.ustalTabliceRetspl(new double[][] { calibration.czest, calibration.zeroRef });
		soundGenerator.ustalTypRetspl(GeneratoreSonoro.TypRetspl.TABLICA);

		noiseRecorder = new RejestratorSzumu(audioManager);
		noiseRecorder.dodajPodsluchRejestratoraDzwieku(this);
		noiseRecorder.wczytajProgiSzumu(context);
		if (czyMonitorowanieSzumu())
			noiseRecorder.wczytajProgiSzumuAsynchronicznieZBazyDanych(context.getApplicationContext());
		if (savedInstanceState != null) {
			noiseRecorder.wczytajRozkladySzumu(savedInstanceState);
			badanieRozpoczete = savedInstanceState.getBoolean(BADANIEROZPOCZETE);
		}
	}

	protected boolean czyMonitorowanieSzumu() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean(getString(R.string.wlasciwosciMonitorowanieSzumuTla), false);
	}

	/**
	 * Starts the recorder when monitoring is on and the microphone is allowed; otherwise asks for
	 * the microphone if zapytaj is set.
	 */
	protected void uruchomRejestratorSzumu(boolean zapytaj) {
		if (!czyMonitorowanieSzumu())
			return;
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
			noiseRecorder.start();
		else if (zapytaj)
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
					Ustawienia.ZAPYTANIE_DOSTEPDONAGRYWANIADZWIEKU);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == Ustawienia.ZAPYTANIE_DOSTEPDONAGRYWANIADZWIEKU && badanieRozpoczete)
			uruchomRejestratorSzumu(false);
	}

	public void iniziaTest() {
		badanieRozpoczete = true;
		uruchomRejestratorSzumu(true);
	}

	public void wstrzymajBadanie() {
		noiseRecorder.stop();
	}

	/** Key events from the activity; true when consumed. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (badanieRozpoczete)
			uruchomRejestratorSzumu(false);
	}

	@Override
	public void onStop() {
		noiseRecorder.stop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		soundGenerator.audioTrack.release();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		noiseRecorder.zapiszRozkladySzumu(outState);
		outState.putBoolean(BADANIEROZPOCZETE, badanieRozpoczete);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called on the main thread for each recorded buffer: refreshes an open noise meter, or opens
	 * it once when the background becomes too loud (class 2).
	 */
	@Override
	public void obliczonoSzumTla() {
		if (!isResumed())
			return;
		int klasa = noiseRecorder.podajKlaseSzumu();
		OknoMiernikaSzumu miernik = (OknoMiernikaSzumu) getFragmentManager().findFragmentByTag(OknoMiernikaSzumu.class.getName());
		if (miernik != null)
			miernik.odswiez(noiseRecorder.podajSredniaKroczacaSzumuTla());
		else if (klasa < 2)
			alarmSzumu = false;
		else if (!alarmSzumu) {
			alarmSzumu = true;
			showNoiseMeterDialog();
		}
	}

	protected void showNoiseMeterDialog() {
		new OknoMiernikaSzumu().show(getFragmentManager(), OknoMiernikaSzumu.class.getName());
	}

	/** Noise meter: the moving average of the background level, in the title and as a bar. */
	public static class OknoMiernikaSzumu extends DialogFragment {
		protected ProgressBar wskaznik;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			wskaznik = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
			wskaznik.setMax(100);
			int margines = (int) (16 * getResources().getDisplayMetrics().density);
			wskaznik.setPadding(margines, margines, margines, margines);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.etykietaMiernikSzumu);
			builder.setMessage(R.string.etykietaOpisMiernikaSzumu);
			builder.setView(wskaznik);
			builder.setPositiveButton(R.string.przyciskOk, null);
			return builder.create();
		}

		public void odswiez(double poziom) {
			if (getDialog() == null)
				return;
			getDialog().setTitle(getString(R.string.etykietaPoziomSzumuTla, poziom));
			wskaznik.setProgress((int) poziom);
		}
	}
}
