/*
 * Runs a pure-tone hearing test. onCreate builds an AudiometriaTonalna engine on the inherited
 * sound generator, restores its data from saved state or arguments, and decides whether masking
 * noise is used. onCreateView wires the ear, response and frequency buttons to onClick, which
 * steers the engine and restarts the tone until a confirmed step finishes the test. salvaRisultati
 * then hands the data to a background job that stores it, reloads the results and replaces this
 * fragment with the results view. The engine reports changes through aggiornato, which refreshes
 * the ear buttons and redraws the panel.
 */
package misatra.health.hearing.eaudiologia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;
import misatra.health.hearing.eaudiologia.ustawienia.CzestBadania;
import misatra.health.hearing.klient.AudiometriaTonalna;
import misatra.health.hearing.klient.PodsluchRejestratoraDzwieku;

import java.io.IOException;

public class AudiometriaTonalnaFragment extends BadanieFragment implements
    View.OnClickListener,
	PodsluchAudiogramu, PodsluchRejestratoraDzwieku
{
	protected AudiometriaTonalna audiometria;
	/**
	 * Progress of the hint state machine in czyWyswietlicPomoc, running from 0 to 5; it is saved
	 * and restored with the test data.
	 */
	protected int helpState = 0;

	protected View rootView;

	protected PanelAudiometriiTonalnej panel;

	protected RadioButton rightEarButton;
	protected RadioButton leftEarButton;
	protected Button heardButton;
	protected Button notHeardButton;
	protected Button thresholdButton;
	protected Button previousButton;
	protected Button nextButton;

	protected MenuItem showHideResultsItem;

	protected Handler handler = new Handler();
	
	/**
	 * Bundle keys under which onSaveInstanceState writes the test data and hint state, and which
	 * onCreate reads back.
	 */
	public static final String AUDIOMETRIA_DANE = "audiometria.dane";
	public static final String AUDIOMETRIA_POMIARCZASUBADANIA = "audiometria.pomiarCzasuBadania";
	public static final String STANWYSWIETLENIAPODPOWIEDZI = "stanWyswietleniaPodpowiedzi"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		audiometria = new AudiometriaTonalna(soundGenerator);
		audiometria.ustalDomyslneCzestBadania(CzestBadania
				.wczytajCzestWybrane(getActivity()));
		audiometria.ustalTytul(getString(R.string.etykietaAudiometriaTonalna));
		audiometria.ustalOpis(
				calibration.podajOpis(getActivity(), false),
				calibration.podajOpis(getActivity(), true)
		);
		audiometria.ustalRysowanieSeparatoraWykresow(false);
		audiometria.dodajPodsluchAudiogramu(this);
		AudiometriaTonalna.DatiZKontrolaBadania dkbInitial = new AudiometriaTonalna.DatiZKontrolaBadania();

		
		// Saved state takes priority over the arguments, so a recreated fragment resumes its own
		// progress. With neither present, the engine starts from a default DatiZKontrolaBadania.
		Bundle arguments = savedInstanceState != null ? savedInstanceState
				: getArguments();
		if (arguments != null) {
			dkbInitial = AudiometriaTonalna.DatiZKontrolaBadania
					.Parsuj(arguments.getString(AUDIOMETRIA_DANE));
			helpState = arguments.getInt(STANWYSWIETLENIAPODPOWIEDZI, 0);
		}

		// The engine is prepared exactly once here, before any view exists; the panel only
		// receives it later in onCreateView.
		audiometria.pronto(dkbInitial);

		// Converts a 22 sp cap to pixels; for example, a scaledDensity of 2.0 limits the font to
		// 44 px.
		audiometria
				.ustalMaxRozmiarCzcionki(22 * getResources().getDisplayMetrics().scaledDensity); // conversione
																			// Sp

		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean wyrownywanieGlosnosci=preferences.getBoolean(getString(R.string.wlasciwosciWylSzumMaskujacy), false);
		
		// Masking noise is enabled only when the preference is off and the calibration type is
		// none of 1, 2 and 4 (kit headphones).
		audiometria.determinaRumoreMascheramento(!wyrownywanieGlosnosci&&
		                                         calibration.rodzajWsp!=1&&
		                                         calibration.rodzajWsp!=2&&
		                                         calibration.rodzajWsp!=4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.audiometria_tonalna, container,
				false);

		// Locks the screen to landscape, either way round depending on the sensor.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		panel = (PanelAudiometriiTonalnej) rootView
				.findViewById(R.id.panelAudiometriiTonalnej);

		rightEarButton = (RadioButton) rootView
				.findViewById(R.id.przyciskStrPrawa);
		rightEarButton.setOnClickListener(this);
		leftEarButton = (RadioButton) rootView
				.findViewById(R.id.przyciskStrLewa);
		leftEarButton.setOnClickListener(this);
		heardButton = (Button) rootView.findViewById(R.id.przyciskSlysze);
		heardButton.setOnClickListener(this);
		notHeardButton = (Button) rootView.findViewById(R.id.przyciskNieSlysze);
		notHeardButton.setOnClickListener(this);
		thresholdButton = (Button) rootView
				.findViewById(R.id.przyciskNaGranicySlyszenia);
		thresholdButton.setOnClickListener(this);
		previousButton = (Button) rootView
				.findViewById(R.id.przyciskPoprzedni);
		previousButton.setOnClickListener(this);
		nextButton = (Button) rootView.findViewById(R.id.przyciskNastepny);
		nextButton.setOnClickListener(this);

		// Gives the panel the engine that onCreate built, so the panel can draw it.
		panel.ustalAudiometrie(audiometria);

		return rootView;
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_akcji_audiometria, menu);
        showHideResultsItem = menu.findItem(R.id.menuPokazUkryjWynikiBadan);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menuPokazUkryjWynikiBadan)
        {
            // Toggles whether results are hidden. The icon and title then show what the next tap
            // will do: while results are hidden, the item offers "show".
            audiometria.ustalUkrywanieWynikow(!audiometria.podajUkrywanieWynikow());

            showHideResultsItem.setIcon(audiometria.podajUkrywanieWynikow() ? R.drawable.ic_visibility_white_24dp : R.drawable.ic_visibility_off_white_24dp);
            showHideResultsItem.setTitle(getString(audiometria.podajUkrywanieWynikow() ? R.string.menuPokazWynikiBadan : R.string.menuUkryjWynikiBadan));

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void iniziaTest() {
		// The tone starts before the base class marks the test as started; the info dialog's OK
		// button triggers this.
		audiometria.start();
		super.iniziaTest();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Brings the ear radio buttons in line with the engine's current page once the views
		// exist.
		aggiornaPulsanti();
	}

	@Override
	public void onResume() {
		rightEarButton.setText(getString(R.string.przyciskStrPrawa));
		leftEarButton.setText(getString(R.string.przyciskStrLewa));
		super.onResume();
	}

	@Override
	public void wstrzymajBadanie() {
		audiometria.stop();
		super.wstrzymajBadanie();
	}
	
	@Override
	public void onStop() {
		// Pauses the test whenever the fragment stops, so no tone keeps playing in the background.
		wstrzymajBadanie();
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AudiogramTonalny.Dati dati = audiometria.getDati();
		// If the engine has no data, only the hint state is saved.
		if (dati != null)
			outState.putString(AUDIOMETRIA_DANE, dati.toString());
		outState.putInt(STANWYSWIETLENIAPODPOWIEDZI, helpState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		boolean nextTone = false;
		if (heardButton == view || notHeardButton == view) {
			// The argument is true when the tone was not heard. The return value tells whether
			// this response completed a step that may end the test.
			nextTone = audiometria.cambiaIntensitaDelSuono(notHeardButton == view);
		} else if (thresholdButton == view) {
			audiometria.zatwierdzProg();
			// Confirming a threshold always counts as a completed step.
			nextTone = true;
		} else if (nextButton == view || previousButton == view) {
			audiometria.cambiaFrequenza(nextButton == view);
		} else if (rightEarButton == view || leftEarButton == view) {
			// Switches ear according to which radio button is now checked. Neither this nor a
			// frequency change can end the test.
			audiometria.zmienStrone(rightEarButton.isChecked());
		}

		// The test ends only after a completed step on its final item. Every other click restarts
		// the tone.
		if (nextTone && audiometria.eProvaFinita()) {
			audiometria.stop();
			salvaRisultati();
		} else
			audiometria.start();

		// The hint check runs after every click, including the one that ends the test.
		if (czyWyswietlicPomoc(view)) {
			Toast.makeText(getActivity(), getString(R.string.etykietaPodpowiedz),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Stops the tone but returns false, so the system still handles the mute key.
			audiometria.stop();
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume up passes true, like the "not heard" button, and volume down acts like
			// "heard". No tone restart or end-of-test check follows.
			audiometria.cambiaIntensitaDelSuono(keyCode==KeyEvent.KEYCODE_VOLUME_UP);
			return true;
		}

		return false;
	}

	/**
	 * Heard moves the state 0→1 and 2→3; not heard moves it 1→2 and 3→4. Reaching 4 therefore
	 * needs heard, not heard, heard, not heard in turn. The hint then shows and the state drops
	 * back to 2, so one more heard/not-heard pair shows it again. Any other button sets 5, which
	 * no transition leaves, so the hint never appears again.
	 */
	public boolean czyWyswietlicPomoc(View view) {
		if (heardButton == view) {
			if (helpState == 0 || helpState == 2)
				helpState++;
		} else if (notHeardButton == view) {
			if (helpState == 1 || helpState == 3)
				helpState++;
		} else
			helpState = 5;

		if (helpState == 4) {
			helpState = 2;
			return true;
		}
		return false;
	}

	/**
	 * Page 0 is the right ear and page 1 the left. The null checks cover calls that arrive before
	 * onCreateView has bound the buttons.
	 */
	public void aggiornaPulsanti() {
		if (rightEarButton != null)
			rightEarButton.setChecked(audiometria.getPaginaCorrente() == 0);
		if (leftEarButton != null)
			leftEarButton.setChecked(audiometria.getPaginaCorrente() == 1);
	}

	@Override
	public void aggiornato(Object mittente) {
		aggiornaPulsanti();
		if (panel != null)
			panel.invalidate();
	}

	/**
	 * The remaining listener callbacks do nothing here; only aggiornato drives the UI.
	 */
	@Override
	public void zakonczonoBadanie(Object mittente) {
	}

	@Override
	public void zmienionoPoziomWyrownaniaGlosnosci(Object mittente, int czestotliwosc) {
	}

	@Override
	public void zmienionoKrzywaProgowa(Object mittente, int czestotliwosc, int poziom) {
	}

	@Override
	public void zmienionoKrzywaZrozMowy(Object mittente, int czestotliwosc, int poziom) {
	}

	@Override
	public void zmienionoWidmo(Object mittente) {
	}

	/**
	 * Dialog explaining how to perform the test. OK starts the test on the target fragment, back
	 * or cancel pops the back stack, and taps outside the dialog do not cancel it.
	 */
	public static class OknoDialogoweInformacjiOAudiometriiTonalnejFragment
			extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.etykietaOpisWykonaniaAudiometriiTonalnej);
			builder.setPositiveButton(R.string.przyciskOk, new OkClickListener());
			AlertDialog dialog = builder.create();
			dialog.setInverseBackgroundForced(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			getFragmentManager().popBackStack();
		}

		class OkClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The caller must set an AudiometriaTonalnaFragment as the target. A null target
				// throws NullPointerException, and another fragment type throws
				// ClassCastException.
				AudiometriaTonalnaFragment owner = (AudiometriaTonalnaFragment) getTargetFragment(); 
				owner.iniziaTest();
			}
		}

	}
	
	/**
	 * Background job that saves a finished test and then loads all stored tests for display. An
	 * IOException from saving propagates out, while a failed reload only sets failed.
	 */
	public static class RegistrazioneDatiAudiometriaTonale extends BadanieSluchu.ProcessoInBackground
	{
		protected AudiogramTonalny.Dati dati = null;
		protected RejestratorSzumu.ParamSzumu noiseParams = null;
		protected boolean failed=false;
		protected WspKalibMobile calibration = null;
		protected VisualizzaRisultatiFragment.WynikiBadan results=new VisualizzaRisultatiFragment.WynikiBadan();
		
		public RegistrazioneDatiAudiometriaTonale(Context context, AudiogramTonalny.Dati dati,
				WspKalibMobile calibration, RejestratorSzumu.ParamSzumu noiseParams)
		{
			super(context);
			this.dati = dati;
			this.calibration = calibration;
			this.noiseParams=noiseParams;
		}

		@Override
		public boolean eseguiInBackground() throws IOException {
			// The id of the saved record links the background noise parameters stored below to
			// this test.
			Integer id=Repozytorium.zapiszDaneAudiometriiTonalnej(context, calibration, dati);
			if (!BadanieSluchu.APLIKACJAPRO) {
				BazaDanychSerwer bd = new BazaDanychSerwer(context);
				bd.zapiszSzumTlaBezKontroliBledu(id, null, noiseParams);
			}
			try
			{
				Repozytorium.wczytajBadania(context, results);
			} catch (Exception e)
			{
				failed=true;
			}
			// Always reports success; a reload failure reaches the UI thread only through failed.
			return true;
		}

		@Override
		public void finitoConSucceso() {
			if (failed)
			{
				// After a failed reload, clears the whole back stack, this fragment included,
				// instead of showing results.
				BadanieSluchu.badanieSluchu.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return;
			}
			VisualizzaRisultatiFragment vr = new VisualizzaRisultatiFragment();
			vr.ustalArgumenty(results, true);
			BadanieSluchu.badanieSluchu.sostituisciFragment(vr, true);
		}
	}

	public void salvaRisultati() {
		Toast.makeText(getActivity(), getString(R.string.etykietaBadanieZakonczone),
				Toast.LENGTH_SHORT).show();
		// Requires the host activity to be a BadanieSluchu, and takes noise parameters from the
		// inherited noiseRecorder.
		RegistrazioneDatiAudiometriaTonale salvaDatiAudiometria = new RegistrazioneDatiAudiometriaTonale(
				(BadanieSluchu) getActivity(), audiometria.getDati(),
				calibration, noiseRecorder.podajParamSzumu());
		// The save cannot be cancelled, so the stored record and the navigation that follows
		// always run together.
		salvaDatiAudiometria.ustalMoznaAnulowac(false);
		salvaDatiAudiometria.uruchom();
	}
}
