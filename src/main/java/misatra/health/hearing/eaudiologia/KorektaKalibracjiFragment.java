/*
 * Lets the user correct a headphone calibration. The user re-runs a tonal threshold test with
 * frequency and level controls, and a new calibration is then built from the difference between
 * two audiograms. ustalArgumenty packs the audiometry id, the audiogram to correct and the
 * calibration string into the arguments. onCreate loads them, or the saved state, into a
 * KorektaKalibracjiAudiometria, and onCreateView binds the buttons and pickers that drive it. The
 * audiometry reports back through aggiornato, which refreshes the controls and the panel. When
 * confirming a threshold ends the test, ZapisSkorygowanychWspKalib computes the new reference
 * levels in the background and stores them.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny.Dati;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.Strumenti;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.klient.AudiometriaTonalna;

import java.io.IOException;

public class KorektaKalibracjiFragment extends Fragment implements View.OnClickListener,
PodsluchAudiogramu {

	/**
	 * These keys are shared by the arguments and onSaveInstanceState, so onCreate reads either
	 * bundle the same way; AUDIOGRAM_DANE is written only into saved state.
	 */
	final public static String	  WSPKALIBDOKOREKTY	         = "wspKalibDoKorekty";
	final public static String	  IDAUDIOMETRIITONALNEJDOKOREKTY	 = "idAudiometriiTonalnejDoKorekty";
	final public static String    AUDIOGRAM_DANEDOKOREKTY      = "audiogram.daneDoKorekty";
	final public static String    AUDIOGRAM_DANE      = "audiogram.dane";

	protected View      rootView;
	protected PanelAudiometriiTonalnej audiogramPanel;
	protected RadioButton rightEarButton;
	protected RadioButton leftEarButton;
	protected ImageButton previousFrequencyButton;
	protected ImageButton nextFrequencyButton;
	protected ImageButton decreaseLevelButton;
	protected ImageButton increaseLevelButton;
	protected Button confirmButton;
	protected TextView frequencyLabel;
	protected TextView thresholdLabel;
	protected NumberPicker frequencyPicker;
	protected NumberPicker thresholdPicker;

		
	protected String[] frequencyTexts;
    protected String[] levelTexts;
	/**
	 * Stays 0 when no bundle is available; it is passed unchanged to the save task.
	 */
	protected int audiometryId = 0;
	protected Handler  handler  = new Handler();
	/**
	 * Turned into a WspKalibMobile twice: in onCreate for the descriptions, and again in
	 * zapiszWyniki as the calibration being corrected.
	 */
	protected String  calibrationData = null;
	protected KorektaKalibracjiAudiometria audiometria;

    /**
     * Level scale from -10 to 100 dB in 5 dB steps; picker value v maps to (v-1)*5-10 dB, so value
     * 1 is -10 dB and value 23 is 100 dB.
     */
    final public static int MAXNAT = 100;
    final public static int MINNAT = -10;
    final public static int SKOKNAT = 5;
	
	/**
	 * Reuses any existing arguments bundle so other keys survive, and returns this so creation and
	 * setup can be chained.
	 */
	public KorektaKalibracjiFragment ustalArgumenty(int idAudiometria, String danaudiometria,
			String wspKalib)  {
		Bundle args = getArguments();
		if (args == null) args = new Bundle();
		args.putInt(IDAUDIOMETRIITONALNEJDOKOREKTY, idAudiometria);
		args.putString(AUDIOGRAM_DANEDOKOREKTY, danaudiometria);
		args.putString(WSPKALIBDOKOREKTY, wspKalib);
		setArguments(args);
		return this;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Dati dane = new Dati();
		AudiometriaTonalna.DatiZKontrolaBadania danePoprzednie = new AudiometriaTonalna.DatiZKontrolaBadania();
        
		// Saved state takes precedence over the arguments; on a first start only the arguments
		// exist.
		if(savedInstanceState == null) savedInstanceState = getArguments();    	
		if(savedInstanceState != null) {
			// The audiogram stored under DANEDOKOREKTY becomes the audiometry's previous data,
			// while the one under AUDIOGRAM_DANE becomes its current data.
			dane = Dati.Parsuj(savedInstanceState.getString(KorektaKalibracjiFragment.AUDIOGRAM_DANEDOKOREKTY));
			calibrationData = savedInstanceState.getString(KorektaKalibracjiFragment.WSPKALIBDOKOREKTY);
			audiometryId = savedInstanceState.getInt(KorektaKalibracjiFragment.IDAUDIOMETRIITONALNEJDOKOREKTY);
            danePoprzednie = AudiometriaTonalna.DatiZKontrolaBadania.Parsuj(savedInstanceState.getString(KorektaKalibracjiFragment.AUDIOGRAM_DANE));

		}
    	
		// Built in onCreate, before onCreateView, because the picker sizes and the panel depend on
		// it; registering this fragment as listener is what makes aggiornato fire.
		audiometria = new KorektaKalibracjiAudiometria();
        audiometria.ustalTytul(getString(R.string.etykietaAudiometriaTonalna));
		audiometria.dodajPodsluchAudiogramu(this);
        audiometria.ustalDane(danePoprzednie);
		audiometria.ustalPoprzednieDane(dane);

        WspKalibMobile wspKalibOpis = new WspKalibMobile(calibrationData);
        // Both description variants come from the same calibration, with the flag false and then
        // true.
        audiometria.ustalOpis(wspKalibOpis.podajOpis(getActivity(), false), wspKalibOpis.podajOpis(getActivity(), true));
        audiometria.ustalMaxRozmiarCzcionki(getResources().getDisplayMetrics().scaledDensity * 22);
		
		// Must follow ustalDane, since the frequency labels come from getDati(), and must precede
		// onCreateView, which sizes the pickers from these arrays.
		przygotujOpisCzestINat();
    }
    
    @Override
    public void onResume() {
		// Button texts are reapplied from resources on every resume.
		rightEarButton.setText(getString(R.string.przyciskStrPrawa));
		leftEarButton.setText(getString(R.string.przyciskStrLewa));
    	super.onResume();
    }
    
    /**
     * Builds picker and label texts. Frequencies of 1000 or more are shown in whole kHz by integer
     * division: 500 gives "500Hz", 2000 gives "2kHz", 1500 gives "1kHz". The level array has 100/5
     * - (-10)/5 + 1 = 23 entries, "-10dB" through "100dB".
     */
    public void przygotujOpisCzestINat() {
	    int[] czestotliwosci = audiometria.getDati().czestotliwosci;
        frequencyTexts   = new String[czestotliwosci.length];

        for(int i = 0; i < frequencyTexts.length; ++i) 
        	frequencyTexts[i] = new StringBuilder(String.valueOf(
        			Integer.valueOf(1000 <= czestotliwosci[i] ? czestotliwosci[i]/1000 : czestotliwosci[i]).toString()
        			)).append(1000 <= czestotliwosci[i] ? "k" : "").append("Hz").toString();
		levelTexts = new String[KorektaKalibracjiFragment.MAXNAT/KorektaKalibracjiFragment.SKOKNAT-KorektaKalibracjiFragment.MINNAT/KorektaKalibracjiFragment.SKOKNAT+1];
		for(int i = 0; i<levelTexts.length;++i)
			levelTexts[i] = new StringBuilder(String.valueOf(Integer.toString(i*KorektaKalibracjiFragment.SKOKNAT + KorektaKalibracjiFragment.MINNAT))).append("dB").toString();
    }    
    
    @TargetApi(11)
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.korekta_wsp_kalibracji, container, false);
        
        // Sensor landscape exists only from API 9, so older devices get fixed landscape.
        if(Build.VERSION.SDK_INT < 9) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        audiogramPanel = (PanelAudiometriiTonalnej)rootView.findViewById(R.id.panelAudiometriiTonalnej);
       
        // The radio buttons, confirm button and panel are used without null checks, so the layout
        // must contain them; the arrows, labels and pickers are optional.
        rightEarButton     = (RadioButton)rootView.findViewById(R.id.przyciskStrPrawa);
        rightEarButton.setOnClickListener(this);

        leftEarButton     = (RadioButton)rootView.findViewById(R.id.przyciskStrLewa);
        leftEarButton.setOnClickListener(this);

        previousFrequencyButton = (ImageButton)rootView.findViewById(R.id.przyciskPopCzest);
        if(previousFrequencyButton != null) previousFrequencyButton.setOnClickListener(this);
        
        nextFrequencyButton = (ImageButton)rootView.findViewById(R.id.przyciskNastCzest);
        if(nextFrequencyButton != null) nextFrequencyButton.setOnClickListener(this);

        decreaseLevelButton  = (ImageButton)rootView.findViewById(R.id.przyciskZmniejszNat);
        if(decreaseLevelButton != null) decreaseLevelButton.setOnClickListener(this);

        frequencyLabel     = (TextView)rootView.findViewById(R.id.etykietaCzestotliwoscWartosc);

        thresholdLabel     = (TextView)rootView.findViewById(R.id.etykietaProgSlyszeniaWartosc);

        increaseLevelButton  = (ImageButton)rootView.findViewById(R.id.przyciskZwiekszNat);
        if(increaseLevelButton != null) increaseLevelButton.setOnClickListener(this);

        frequencyPicker  = (NumberPicker)rootView.findViewById(R.id.wyborCzest);
        if(frequencyPicker != null) {
            // Pickers are 1-based, so value = index + 1; the frequency wheel wraps, while the
            // level wheel stops at -10 and 100 dB.
            frequencyPicker.setMinValue(1);
            frequencyPicker.setMaxValue(frequencyTexts.length);
            frequencyPicker.setWrapSelectorWheel(true);
            frequencyPicker.setDisplayedValues(frequencyTexts);
        	frequencyPicker.setOnValueChangedListener(new FrequencyPickerListener());
        }

        thresholdPicker  = (NumberPicker)rootView.findViewById(R.id.wyborProgu);
        if(thresholdPicker != null) {
            thresholdPicker.setMinValue(1);
            thresholdPicker.setMaxValue(levelTexts.length);
            thresholdPicker.setWrapSelectorWheel(false);
            thresholdPicker.setDisplayedValues(levelTexts);
            thresholdPicker.setOnValueChangedListener(new ThresholdPickerListener());
        }

        confirmButton  = (Button)rootView.findViewById(R.id.przyciskZatwierdzWiek);
        confirmButton.setOnClickListener(this);

        // Hands the audiometry to the panel, which draws from it.
        audiogramPanel.ustalAudiometrie(audiometria);
        
        return rootView;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// Syncs the controls with the audiometry once the views exist.
    	uaktualnijPrzyciski();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Writes the same keys onCreate reads, plus the current audiogram, so recreation restores
    	// both curves.
    	savedInstanceState.putString(KorektaKalibracjiFragment.WSPKALIBDOKOREKTY, calibrationData);
    	savedInstanceState.putInt(KorektaKalibracjiFragment.IDAUDIOMETRIITONALNEJDOKOREKTY, audiometryId);

        if(audiometria.podajDaneDoKorekty() != null)
    	    savedInstanceState.putString(KorektaKalibracjiFragment.AUDIOGRAM_DANEDOKOREKTY, audiometria.podajDaneDoKorekty().toString());
		if(audiometria.getDati() != null)
            savedInstanceState.putString(KorektaKalibracjiFragment.AUDIOGRAM_DANE, audiometria.getDati().toString());
    	
    	super.onSaveInstanceState(savedInstanceState);    		
    }

    /**
     * A picker step of one keeps the ear page; a larger jump, such as wrapping from value 8 to 1,
     * flips the page (0 is the right ear, 1 the left).
     */
    @TargetApi(11)
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    	int indiceFrequenza = frequencyPicker.getValue()-1;
    	
    	if(frequencyPicker == picker) {
    		int tempPagina = Math.abs(oldVal-newVal) <= 1 ? 0 : 1;
    		audiometria.aggiornare(indiceFrequenza, (audiometria.getPaginaCorrente() + tempPagina) % 2);
    	}
    	else if(thresholdPicker == picker) {
    		// Converts the picker value to dB: value 5 gives (5-1)*5-10 = 10 dB.
    		audiometria.aggiornare(indiceFrequenza, audiometria.getPaginaCorrente(), (thresholdPicker.getValue()-1) * KorektaKalibracjiFragment.SKOKNAT + KorektaKalibracjiFragment.MINNAT);
    	}
    }
    

	@Override
	public void onClick(View v) {
		// Confirm stores the current threshold, then either saves the results if the test is
		// finished or starts the next step.
		if(confirmButton == v) {
			audiometria.zatwierdzProg();
			if(audiometria.eProvaFinita()) {
				zapiszWyniki();
			}
			else audiometria.start();
		}
		else if(rightEarButton == v || leftEarButton == v) {
			// The ear comes from the right button's checked state, so page 0 means right.
			audiometria.zmienStrone(rightEarButton.isChecked());
		}
		else if(previousFrequencyButton == v || nextFrequencyButton == v) {
			audiometria.cambiaFrequenza(nextFrequencyButton == v);
		}
		else if(decreaseLevelButton == v || increaseLevelButton == v) {
			audiometria.cambiaIntensitaDelSuono(increaseLevelButton == v);
		}
	}

    @TargetApi(11)
    public void uaktualnijPrzyciski() {
		if(rightEarButton != null) rightEarButton.setChecked(audiometria.getPaginaCorrente() == 0);
		if(leftEarButton != null) leftEarButton.setChecked(audiometria.getPaginaCorrente() == 1);
		
		if(frequencyLabel != null) {
			frequencyLabel.setText(frequencyTexts[Math.max(0,
						Math.min(frequencyTexts.length-1,
						audiometria.getIndiceAttuale()))]);
		}
		
		if(thresholdLabel != null) {
            thresholdLabel.setText(levelTexts[Math.max(0,Math.min(levelTexts.length-1,(audiometria.podajAktNatezenie().intValue()-KorektaKalibracjiFragment.MINNAT) / KorektaKalibracjiFragment.SKOKNAT))]);
		}
		if(frequencyPicker != null) {
			frequencyPicker.setValue(audiometria.getIndiceAttuale() + 1);
		}		
		if(thresholdPicker != null) {
			thresholdPicker.setValue((audiometria.podajAktNatezenie().intValue()-KorektaKalibracjiFragment.MINNAT) / KorektaKalibracjiFragment.SKOKNAT + 1);
		}
    }
    

	/**
	 * These PodsluchAudiogramu callbacks are empty, so only aggiornato updates this screen.
	 */
	@Override
	public void zmienionoKrzywaProgowa(Object audiometria, int indice, int vecchioDo) {

	}

	@Override
	public void zmienionoKrzywaZrozMowy(Object audiometria, int indice, int vecchioDo) {

	}

	@Override
	public void zmienionoWidmo(Object audiometria) {

	}

    @Override
    public void zmienionoPoziomWyrownaniaGlosnosci(Object audiometria, int poz) {

    }

    @Override
	public void aggiornato(Object audiometria) {
		// Refreshes the controls first, then redraws the panel.
		uaktualnijPrzyciski();
		if(audiogramPanel != null) audiogramPanel.invalidate();
	}
	
	/**
	 * The host activity is cast to BadanieSluchu, so this screen must live in that activity; the
	 * save cannot be cancelled.
	 */
	public void zapiszWyniki() {
		Toast.makeText(getActivity(), getString(R.string.etykietaZapisywanie), Toast.LENGTH_SHORT).show();
        new ZapisSkorygowanychWspKalib((BadanieSluchu)getActivity(), audiometryId, audiometria.podajDaneDoKorekty(), new WspKalibMobile(calibrationData), audiometria.getDati()).ustalMoznaAnulowac(false).uruchom();
	}
	
	/**
	 * Shows the explanation of the correction; dismissing the dialog by cancelling pops the back
	 * stack, which leaves this screen.
	 */
	static public class OknoDialogoweInformacjiOKorekcieKalibracji extends DialogFragment {
        
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(R.string.etykietaOpisKorekcjiKalibracji);
			builder.setPositiveButton(R.string.przyciskOk, null);
			
			 // Create the AlertDialog object and return it
			AlertDialog alert = builder.create();
			alert.setInverseBackgroundForced(true);
			// Touching outside does not close it; only the OK button or cancelling does.
			alert.setCanceledOnTouchOutside(false);
			
			return alert; 
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			getFragmentManager().popBackStack();
		}
		
	
	}
	
	public static class ZapisSkorygowanychWspKalib extends BadanieSluchu.ProcessoInBackground {
		
		protected int	   audiometryId;
		protected Dati     correctionData;
		protected WspKalibMobile wspKalib;
		protected Dati currentData;
		
		/**
		 * Calibration types 0, 3 and 5 map to correction type 3, and types 1, 2, 4 and 6 map to
		 * type 4; any other type gives -1.
		 */
		protected int rodzajKorektyKalibracjiDlaZnanegoRodzajuWspKalib(WspKalibMobile nalezyDoKoryguj) {
			switch(nalezyDoKoryguj.rodzajWsp) {
				case 0:
				case 3:
				case 5: return 3;
				case 1:
				case 2:
				case 4:
				case 6: return 4;
			}
			
			return -1;
		}
		
		/**
		 * At each standard frequency, starts from the old reference level interpolated there, then
		 * adds half the threshold difference (correction minus current) of each of the two ears,
		 * i.e. the mean difference. For example, a base of 10 with ear differences +4 and +6 gives
		 * 10 + 2 + 3 = 15. If either audiogram is null, all reference levels stay 0 and no raw
		 * data is recorded.
		 */
		protected WspKalibMobile zbudujKorekte(Dati correctionData, WspKalibMobile wspKalib, Dati currentData) {
	    	// Created with the old type, which is then replaced by the correction type.
	    	WspKalibMobile result = new WspKalibMobile(wspKalib.rodzajWsp);
	    	
	    	result.id        = 0;
	    	result.rodzajWsp = rodzajKorektyKalibracjiDlaZnanegoRodzajuWspKalib(wspKalib);
			result.czest 	 = WspKalibMobile.CZESTKALIBWIELOCZESTOTLIWOSCIOWEJ.clone();
			
			int v;
			double zwracane;
			
	    	result.zeroRef = new double[result.czest.length];
	    	
	    	if(correctionData != null && currentData != null) {
		    	for(int i = 0; i < result.czest.length; ++i) {
					zwracane = Strumenti.estymuj(wspKalib.czest, wspKalib.zeroRef, result.czest[i]);
		    		
		    		// shift the reference by half the threshold difference of each ear
		    		for(v = 0; v < 2; ++v) {
			    		zwracane += (Strumenti.estymuj(correctionData.czestotliwosci, correctionData.krzywaProgowa[v], result.czest[i]) - 
			    				    Strumenti.estymuj(currentData.czestotliwosci, currentData.krzywaProgowa[v], result.czest[i]))/2;
		    		}
		    		
		    		result.zeroRef[i] = zwracane;
		    	}
		    	   	
		    	// Records the three inputs, each in parentheses, alongside the result.
		    	result.daneSurowe = "(" + correctionData.toString() + ")(" + wspKalib.toString(true) + ")(" + currentData.toString() + ")";
	    	}
	    	
			return result;
		}
		
		public ZapisSkorygowanychWspKalib(Context context, int idAudiometria, Dati correctionData, WspKalibMobile nalezyDoKoryguj, Dati currentData) {
			super(context);
			
			this.audiometryId = idAudiometria;
			this.correctionData = correctionData;
			this.wspKalib = nalezyDoKoryguj;
			this.currentData = currentData;
		}
		
		@Override
		public boolean eseguiInBackground() throws IOException {
	    	WspKalibMobile wspKalibZDanymiNowymi = zbudujKorekte(correctionData, wspKalib, currentData);
	    	
	    	// The server copy is skipped in the pro build; the local save always runs, and an
	    	// IOException from either call propagates out of the task.
	    	if(!BadanieSluchu.APLIKACJAPRO) (new BazaDanychSerwer(context)).zapiszWspKalib(wspKalibZDanymiNowymi);
	    	wspKalibZDanymiNowymi.salva(context);
			
			return true;
		}
		
		@Override
		public void finitoConSucceso() {
			// Closes the correction screen first, then picks the message by correction type; type
			// -1 keeps the generic message.
			BadanieSluchu.badanieSluchu.getSupportFragmentManager().popBackStack();
			int wiadomosc = R.string.etykietaKorektaZakonczona;
			
			switch(rodzajKorektyKalibracjiDlaZnanegoRodzajuWspKalib(wspKalib)) {
			case 3: wiadomosc = R.string.etykietaKorektaDlaSluchawekUzytkownikaZakonczona; break;
			case 4: wiadomosc = R.string.etykietaKorektaDlaSluchawekZZestawuZakonczona; break;
			default: break;
			}
			Toast.makeText(context, context.getString(wiadomosc), Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Same logic as onValueChange for the frequency picker: a jump of more than one step switches
     * ears.
     */
    class FrequencyPickerListener implements NumberPicker.OnValueChangeListener {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	    	int indiceFrequenza = frequencyPicker.getValue()-1;

    		int tempPagina = Math.abs(oldVal-newVal) <= 1 ? 0 : 1;
    		audiometria.aggiornare(indiceFrequenza, (audiometria.getPaginaCorrente() + tempPagina) % 2);
		}
    }
    
    /**
     * Reads the frequency from its picker, so a level change applies to the frequency currently
     * shown.
     */
    class ThresholdPickerListener implements NumberPicker.OnValueChangeListener {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	    	int indiceFrequenza = frequencyPicker.getValue()-1;

    		audiometria.aggiornare(indiceFrequenza, audiometria.getPaginaCorrente(), (thresholdPicker.getValue()-1) * KorektaKalibracjiFragment.SKOKNAT + KorektaKalibracjiFragment.MINNAT);
		}
    }

    /**
     * Always reports the key as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
    }

	@Override
	public void zakonczonoBadanie(Object audiometria) {
		
	}
}
