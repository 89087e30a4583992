/*
 * Runs a single-curve Bekesy-type test from 125 to 16000 Hz with a zero reference level and turns
 * the recorded curve into calibration values. While the test runs, the first time the current
 * intensity falls below -20 a dialog asks whether the modulated signal is heard, and the answer
 * either resumes or restarts the audiometry. On saving, curve points within half an octave of each
 * calibration frequency are reduced to a median per frequency. Missing data for any frequency
 * shows an error dialog; otherwise a background task stores the values and moves on to tonal
 * audiometry with them. The calibration type and the dialog flag persist through the arguments or
 * the saved state.
 */
package misatra.health.hearing.eaudiologia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.AudiogramBekesyego;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.klient.AudiometriaBekesyego;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class KalibracjaBekesyegoFragment extends AudiometriaBekesyegoFragment {
	/**
	 * Set when the dialog is queued, kept in the saved state and cleared by restart, so the
	 * question is asked once per run.
	 */
	protected boolean signalInfoShown = false;
	/**
	 * Stays -1 only when neither the saved state nor the arguments supply a value.
	 */
	protected int calibrationType = -1;
	
	// czyli jezeli ktos robilby rodzajWspKalib:=(2|4) to tutaj bedzie zawsze =1
	public BadanieFragment ustalArgumenty(int rodzajWspKalib) {
		// Reuses an existing arguments bundle so keys put there earlier survive, and returns this
		// so calls can be chained.
		Bundle args = getArguments();
		if (args == null)
			args = new Bundle();
		// Type 3 becomes 0, types 2 and 4 become 1, and any other value is stored unchanged.
		if (rodzajWspKalib == 3)
			rodzajWspKalib = 0;
		else if (rodzajWspKalib == 2 || rodzajWspKalib == 4) 
			rodzajWspKalib = 1;
		args.putInt("rodzajWspKalib", rodzajWspKalib);
		setArguments(args);
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These are static fields, so the start level and frequency range set here remain for any
		// later use of that class.
		AudiometriaBekesyego.NATPOCZ = 10;
		AudiometriaBekesyego.CZESTPOCZ = 125;
		AudiometriaBekesyego.CZESTKON = 16000;
		audiometria.ustalSkaleY(false);
		
		audiometria.ustalTytul(getString(R.string.etykietaKalibracja));
		audiometria.ustalOpis(null, null);

		audiometria.ustalLiczbeKrzywych(1);
		audiometria.ustalSzumMaskujacy(false);
		soundGenerator.ustalTypRetspl(misatra.health.hearing.klient.GeneratoreSonoro.TypRetspl.ZERO);
		// Saved state wins on recreation; on first creation the arguments are used, and a missing
		// key reads as 0.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		if (savedInstanceState != null) {
			calibrationType = savedInstanceState.getInt("rodzajWspKalib");
			signalInfoShown = savedInstanceState.getBoolean("bylaInformacjaOSygnaleTestowym", false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		widokGlowny = super.onCreateView(inflater, container, savedInstanceState);
		// Only one curve is measured here, so the next-curve control and page label are hidden.
		przyciskNastepnaKrzywa.setVisibility(View.GONE);
		etykietaStrony.setVisibility(View.GONE);
		return widokGlowny;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match those read in onCreate.
		outState.putInt("rodzajWspKalib", calibrationType);
		outState.putBoolean("bylaInformacjaOSygnaleTestowym", signalInfoShown);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void restart() {
		signalInfoShown = false;
		super.restart();
	}
	
	@Override
	protected void odswiezPrzyciski() {
		super.odswiezPrzyciski();
		// The null check covers calls made before the view exists; start/stop stays enabled
		// whatever the parent class decided.
		if (przyciskStartStop != null)
			przyciskStartStop.setEnabled(true);
	}	
	
	@Override
	public void aggiornato(Object dane) {
		super.aggiornato(dane);
		
		// Runs after every data update, so the threshold check follows the live intensity.
		sprawdzCzyJestSlyszalnySynalModulowany();		
	}
	
    /**
     * check, czy podmiana sygnalu na modulowany powoduje u delikwenta
     * zmiane z nieslyszenia na slyszenie
     */
	public void sprawdzCzyJestSlyszalnySynalModulowany() {
		// pytanie pokazywane jest tylko raz, gdy aktualna intensywnosc spadnie ponizej -20 dB
		if (!signalInfoShown && audiometria.podajAktIntensywnosc() < -20 ) {
			// aby bylo przejrzyscie: wylacz sluchanie wczesniejsze a potem ustal
			signalInfoShown = true;
			// The flag is set before posting so further updates cannot queue a second dialog;
			// listening is cancelled before the dialog appears.
			handler.post(new Runnable() {

				@Override
				public void run() {
					anulujSluchanie();
					OknoDialogoweSprawdzCzyJestSlyszalnySygnalModulowany dialog = new OknoDialogoweSprawdzCzyJestSlyszalnySygnalModulowany();
					// The target fragment lets the dialog buttons reach this fragment's audiometry
					// object.
					dialog.setTargetFragment(KalibracjaBekesyegoFragment.this, 0);
					dialog.show(getFragmentManager(), null);
				}

			});
		}

	}
	
	public static class OknoDialogoweSprawdzCzyJestSlyszalnySygnalModulowany extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(R.string.sygnalModulowanyZapytanie);
	        
	        // Hearing the modulated signal resumes the run with start; hearing only noise restarts
	        // the audiometry.
	        builder.setPositiveButton(R.string.przyciskSlyszeSygnalModulowany, new SignalHeardListener());
	        builder.setNegativeButton(R.string.przyciskSlyszeSzum, new SignalNotHeardListener());
	        
	        // Create the AlertDialog object and return it
	        AlertDialog dialog = builder.create();
	        dialog.setInverseBackgroundForced(true);	
	        // Touching outside the dialog does not dismiss it, so the choice is made with the
	        // buttons.
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
	    
	    class SignalHeardListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Relies on the target set before show; any other target type throws on the cast.
				KalibracjaBekesyegoFragment fragmentKalibracji = (KalibracjaBekesyegoFragment) getTargetFragment();
				fragmentKalibracji.audiometria.start();
				return;

			}
	    }
	    
	    class SignalNotHeardListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				KalibracjaBekesyegoFragment fragmentKalibracji = (KalibracjaBekesyegoFragment) getTargetFragment();
				fragmentKalibracji.audiometria.restart();
				return;
			}
	    	
	    }
		
	}
	
	public static Double podajMediane(ArrayList<Double> arg) {
		// Sorts the caller's list in place; an empty list gives NaN, an odd size the middle item,
		// and an even size the mean of the two middle items: [1, 3, 5, 7] gives 4.
		Collections.sort(arg);
		if (arg.size() == 0)
			return Double.NaN;
		if (arg.size() % 2 != 0)
			return arg.get((arg.size() - 1) / 2);
		// else
		return (arg.get(arg.size() / 2) + arg.get(arg.size() / 2 - 1)) / 2;
	}
		
	
	public WspKalibMobile konwertujWynikiNaWspKalib() {
		WspKalibMobile kalibracja = new WspKalibMobile();
		boolean calibrationIsWrong = false;
		kalibracja.id = 0; //PREPARED FOR DATABASE UPLOAD
		kalibracja.rodzajWsp = calibrationType;

		// A copy, so writing per-calibration values never alters the shared frequency table.
		kalibracja.czest = WspKalibMobile.CZESTKALIBWIELOCZESTOTLIWOSCIOWEJ.clone();
		
		kalibracja.zeroRef = new double[kalibracja.czest.length];
		
		calibrationIsWrong = false;
		AudiogramBekesyego.Dane wyniki = audiometria.podajDane();
		// Without result data the loop is skipped and every zeroRef stays 0.
		if (wyniki != null && wyniki.czestotliwosci != null && wyniki.czestotliwosci[0] != null) {
			for (int ii = 0; ii < kalibracja.czest.length; ii++) {
				ArrayList<Double> mediany   = new ArrayList<Double>();
				for (int jj = 0; jj < wyniki.czestotliwosci[0].length; jj++) { 
					// przedzial od pol oktawy ponizej do pol oktawy powyzej czestotliwosci kalibracji
					double czestLewa = Math.pow(2, Math.log(kalibracja.czest[ii]) /  Math.log(2) - 0.5);
					double czestPrawa= Math.pow(2, Math.log(kalibracja.czest[ii]) /  Math.log(2) + 0.5);
					// The window is f·2^-0.5 exclusive to f·2^0.5 inclusive: for 1000 Hz, about
					// 707.1 to 1414.2 Hz.
					if (czestLewa < wyniki.czestotliwosci[0][jj] && 
						wyniki.czestotliwosci[0][jj] <= czestPrawa  )
						mediany.add(wyniki.krzywa[0][jj]);
				}
				// NaN when no curve point falls in the window.
				kalibracja.zeroRef[ii] = podajMediane(mediany);
				// Once set, the flag stays true, so one empty window makes the whole result null.
				if (calibrationIsWrong || Double.isNaN(kalibracja.zeroRef[ii]))
					calibrationIsWrong = true;
			}
			kalibracja.daneSurowe = wyniki.toString();
		}
		return calibrationIsWrong ? null : kalibracja;
	}
	
	@Override
	public void salvaRisultati() {
			// A null result shows the error dialog; otherwise a toast confirms and a background
			// save that cannot be cancelled starts.
			WspKalibMobile kalibracja = konwertujWynikiNaWspKalib();
			
			if (kalibracja != null) {
				Toast.makeText(getActivity(), getString(R.string.etykietaKalibracjaZakonczona), Toast.LENGTH_SHORT).show();
				// Requires the hosting activity to be a BadanieSluchu, since the cast is
				// unchecked.
				new ZapisWspKalib((BadanieSluchu) getActivity(), kalibracja, noiseRecorder.podajParamSzumu()).ustalMoznaAnulowac(false).uruchom();
				return;
			} else {
				OknoDialogoweNiepoprawnaKalibracjaFragment dialog = new OknoDialogoweNiepoprawnaKalibracjaFragment(); 
				dialog.show(getFragmentManager(), null);
			}
	}

	public static class ZapisWspKalib extends BadanieSluchu.ProcessoInBackground {
		
		protected int status = 0;
		protected RejestratorSzumu.ParamSzumu noiseParams = null;
		protected WspKalibMobile calibration = null;
		protected Boolean cancelable = null;
		
		/**
		 * Niestety ta klasa wymaga kilku parametrow: 
		 * @param context c'mon... kontekst...
		 * @param calibration wsp. kalibracji
		 * @param noiseParams parametry szumu.
		 */
		public ZapisWspKalib(Context context, WspKalibMobile calibration, RejestratorSzumu.ParamSzumu noiseParams) {
			super(context);
			this.calibration = calibration;
			this.noiseParams = noiseParams;
		}

		@Override
		public boolean eseguiInBackground() throws IOException {
		    // Only non-PRO builds upload the calibration and then the background-noise parameters
		    // keyed by its id; an IOException there skips the local save below.
		    if (!BadanieSluchu.APLIKACJAPRO) {
                new BazaDanychSerwer(context).zapiszWspKalib(calibration);
                new BazaDanychSerwer(context).zapiszSzumTlaBezKontroliBledu(calibration.id, null, noiseParams);
            }
            // The local save runs in every build that reaches this line.
            calibration.salva(context);

			return true;
		}
		
		@Override
		public void finitoConSucceso() {
			// Replaces the screen with headphone selection, then with tonal audiometry built from
			// these values, and shows its intro dialog targeted at that new fragment.
			BadanieSluchu.badanieSluchu.sostituisciFragment(new WyborSluchawekFragment(), true);
			AudiometriaTonalnaFragment audiometria = new AudiometriaTonalnaFragment();
			audiometria.setArguments(calibration);
			BadanieSluchu.badanieSluchu.sostituisciFragment(audiometria, false);
			AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment dialog = new AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment(); 
			dialog.setTargetFragment(audiometria, 0);
			dialog.show(BadanieSluchu.badanieSluchu.getSupportFragmentManager(), null);
		}
		
	}
	
	public static class OknoDialogoweInformacjiOKalibracjiFragment extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(R.string.etykietaOpisWykonaniaKalibracji);
	        builder.setPositiveButton(R.string.przyciskOk, null);
	        AlertDialog dialog = builder.create();
	        dialog.setInverseBackgroundForced(true);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
	    
	    @Override
	    public void onCancel(DialogInterface dialog) {
	    	// Cancelling pops the back stack; the OK button only closes the dialog.
	    	getFragmentManager().popBackStack();
	    }

	}

	public static class OknoDialogoweNiepoprawnaKalibracjaFragment extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // Shown by salvaRisultati when any calibration frequency has no median.
	        builder.setMessage(R.string.etykietaNiepoprawnaKalibracja);
	        builder.setPositiveButton(R.string.przyciskOk, null);
	        AlertDialog dialog = builder.create();
	        dialog.setInverseBackgroundForced(true);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }

	}
}
