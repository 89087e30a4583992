/*
 * Runs the parent calibration again to check an earlier calibration coefficient against a fresh
 * one. The reference coefficient arrives as a string through setArguments and is kept across
 * recreation by onCreate and onSaveInstanceState. salvaRisultati passes it, with the new
 * coefficient and the noise parameters, to WeryfikujWspKalib. When BadanieSluchu.APLIKACJAPRO is
 * false, that task first saves the new data through BazaDanychSerwer. It then computes the mean
 * and standard deviation of the per-element zeroRef differences and shows them in a dialog that
 * grades agreement as good, moderate or weak. Cancelling either dialog pops the back stack.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;

import java.io.IOException;
import java.text.DecimalFormat;

public class WeryfikacjaKalibracjiFragment extends KalibracjaBekesyegoFragment {
	public static final String WSPKALIBDOWERYF = "wspKalibDoWeryf"; 
	/**
	 * Limits apply to absolute values. Good needs a mean under 5 and a deviation under 10; a mean
	 * of 10 or more, or a deviation of 15 or more, is weak.
	 */
	public static final int SRROZNICAWARTWSPKALIB_ZGODNOSCDOBRA = 5;
	public static final int SRROZNICAWARTWSPKALIB_ZGODNOSCUMIARKOWANA = 10;
	public static final int ODCHYLROZNICYWARTWSPKALIB_ZGODNOSCDOBRA = 10;
	public static final int ODCHYLROZNICYWARTWSPKALIB_ZGODNOSCUMIARKOWANA = 15;
	/**
	 * Must survive recreation, because salvaRisultati rebuilds the reference object from this
	 * string.
	 */
	protected String zapisanyWspKalib = null;
	
	@Override
	public WeryfikacjaKalibracjiFragment setArguments (WspKalibMobile wspKalib) {
		super.ustalArgumenty(wspKalib.rodzajWsp);
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString(WSPKALIBDOWERYF, wspKalib.toString());
		setArguments(args);
		return this;
	}
		
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        // A null bundle means first creation, so the value is read from the arguments; after
        // recreation it comes from onSaveInstanceState.
        if (bundle == null) {
            bundle = getArguments();
        }
		if (bundle != null) {
			zapisanyWspKalib = bundle.getString(WSPKALIBDOWERYF);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString(WSPKALIBDOWERYF, zapisanyWspKalib);
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public void salvaRisultati() {
		WspKalibMobile nowyWspKalib = konwertujWynikiNaWspKalib();
		if (nowyWspKalib != null) {
			Toast.makeText(getActivity(), getString(R.string.etykietaKalibracjaZakonczona), Toast.LENGTH_SHORT).show();
			WeryfikujWspKalib weryfikuj = new WeryfikujWspKalib((BadanieSluchu)getActivity(), new WspKalibMobile(zapisanyWspKalib), nowyWspKalib, noiseRecorder.podajParamSzumu());
			weryfikuj.ustalMoznaAnulowac(false).uruchom();
		}
		else {
			new OknoDialogoweNiepoprawnaKalibracjaFragment().show(getFragmentManager(), null);
		}
	}
	

	public static class OknoDialogoweInformacjiOWeryfikacjiKalibracjiFragment extends DialogFragment {
		public static final String RODZAJWSPKALIBDOWERYF = "rodzajWspKalibDoWeryf";

		public OknoDialogoweInformacjiOWeryfikacjiKalibracjiFragment ustalArgumenty (int rodzajWspKalib) {
			Bundle args = getArguments();
			if (args == null) {
				args = new Bundle();
			}
			args.putInt(RODZAJWSPKALIBDOWERYF, rodzajWspKalib);
			setArguments(args);
			return this;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle bundle) {
			// Stays -1 without arguments and matches no case, so only the general text appears.
			// Kinds 0 and 3 get one addition; kinds 1, 2 and 4 get the other.
			int rodzajWspKalib = -1;
			if (bundle == null) {
				bundle = getArguments();
			}
			if (bundle != null) {
				rodzajWspKalib = bundle.getInt(RODZAJWSPKALIBDOWERYF);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String opisDlaRodzaju = "";
			switch(rodzajWspKalib) {
			case 0:
			case 3:
				opisDlaRodzaju = getString(R.string.etykietaOpisWeryfikacjiKalibracjiInneSluchawki);
				break;
			case 1:
			case 2:
			case 4:
				opisDlaRodzaju = getString(R.string.etykietaOpisWeryfikacjiKalibracjiSluchawkiZZestawu);
				break;
			}
			builder.setMessage(getString(R.string.etykietaOpisWeryfikacjiKalibracji) + opisDlaRodzaju);
			builder.setPositiveButton(R.string.przyciskOk, null);
			AlertDialog dialog = builder.create();
			dialog.setInverseBackgroundForced(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// Only cancelling pops the back stack here; the OK button has no listener and just
			// closes the dialog.
			getFragmentManager().popBackStack();
		}
	}
	
	public static class OknoDialogoweWynikuWeryfikacjiKalibracjiFragment extends DialogFragment {
		public double srRoznicaWartWspKalib;
		public double odchylRoznicyWartWspKalib;
		public static final String SRROZNICAWARTWSPKALIB = "srRoznicaWartWspKalib";
		public static final String ODCHYLROZNICYWARTWSPKALIB = "odchylRoznicyWartWspKalib";
		
		public OknoDialogoweWynikuWeryfikacjiKalibracjiFragment ustalArgumenty (double srRoznicaWartWspKalib, double odchylRoznicyWartWspKalib) {
			Bundle args = getArguments();
			if (args == null) {
				args = new Bundle();
			}
			args.putDouble(SRROZNICAWARTWSPKALIB, srRoznicaWartWspKalib);
			args.putDouble(ODCHYLROZNICYWARTWSPKALIB, odchylRoznicyWartWspKalib);
			setArguments(args);
			return this;
		}
		
		class PopBackOnClick implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getFragmentManager().popBackStack();
			}
		}
		
		class PopBackOnCancel implements DialogInterface.OnCancelListener {
			@Override
			public void onCancel(DialogInterface dialog) {
				getFragmentManager().popBackStack();			
			}
		}
		
		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle bundle) {
			if (bundle == null) {
				bundle = getArguments();
			}
			// Without arguments both values are NaN, every comparison below is false, and the
			// moderate grade is shown.
			srRoznicaWartWspKalib = (bundle != null) ? bundle.getDouble(SRROZNICAWARTWSPKALIB) : Double.NaN;
			odchylRoznicyWartWspKalib = (bundle != null) ? bundle.getDouble(ODCHYLROZNICYWARTWSPKALIB) : Double.NaN;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View widok = inflater.inflate(R.layout.wynik_weryfikacji, null);
			TextView etykietaWynikuWeryfikacji = (TextView) widok.findViewById(R.id.etykietaRoznicaWspKalib);
			DecimalFormat format = new DecimalFormat("#.#");
			// The template's %%sr and %%odchyl placeholders are filled with at most one decimal,
			// e.g. 1.26 becomes "1.3" and 3.0 becomes "3".
			etykietaWynikuWeryfikacji.setText(getString(R.string.etykietaRoznicaWspKalib).replace("%%sr", format.format(srRoznicaWartWspKalib)).replace("%%odchyl", format.format(odchylRoznicyWartWspKalib)));
            // zgodnosc
            View kontrolkaPoziomSzumu3 = (View) widok.findViewById(R.id.kontrolkaPoziomSzumu3);
            View kontrolkaPoziomSzumu2 = (View) widok.findViewById(R.id.kontrolkaPoziomSzumu2);
            View kontrolkaPoziomSzumuOK = (View) widok.findViewById(R.id.kontrolkaPoziomSzumuOK);
			TextView etykietaZgodnosc = (TextView)widok.findViewById(R.id.etykietaZgodnosc);
			// Example: mean 7 and deviation 4 fail the good test (7 is not under 5) and reach
			// neither weak limit, so the yellow moderate branch runs. Each grade colours a
			// different control.
			if (Math.abs(srRoznicaWartWspKalib) < SRROZNICAWARTWSPKALIB_ZGODNOSCDOBRA && Math.abs(odchylRoznicyWartWspKalib) < ODCHYLROZNICYWARTWSPKALIB_ZGODNOSCDOBRA) {
				kontrolkaPoziomSzumu3.setBackgroundColor(Color.GREEN);
				etykietaZgodnosc.setText(getString(R.string.etykietaZgodnoscDobra));
			}
			else if (Math.abs(srRoznicaWartWspKalib) >= SRROZNICAWARTWSPKALIB_ZGODNOSCUMIARKOWANA || Math.abs(odchylRoznicyWartWspKalib) >= ODCHYLROZNICYWARTWSPKALIB_ZGODNOSCUMIARKOWANA) {
				kontrolkaPoziomSzumuOK.setBackgroundColor(Color.RED);
				etykietaZgodnosc.setText(getString(R.string.etykietaZgodnoscSlaba));				
			}
			else {
				kontrolkaPoziomSzumu2.setBackgroundColor(Color.YELLOW);
				etykietaZgodnosc.setText(getString(R.string.etykietaZgodnoscUmiarkowana));				
			}
			// koniec zgodnosc
			builder.setView(widok);
			builder.setPositiveButton(getString(R.string.przyciskOk), new PopBackOnClick());
			builder.setOnCancelListener(new PopBackOnCancel());
			AlertDialog dialog = builder.create();
			dialog.setInverseBackgroundForced(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		
		@Override
		public void onSaveInstanceState(Bundle bundle) {
			// Lets onCreateDialog read the values from the state bundle after recreation.
			bundle.putDouble(SRROZNICAWARTWSPKALIB, srRoznicaWartWspKalib);
			bundle.putDouble(ODCHYLROZNICYWARTWSPKALIB, odchylRoznicyWartWspKalib);
			super.onSaveInstanceState(bundle);			
		}
	}
	
	public static class WeryfikujWspKalib extends BadanieSluchu.ProcessoInBackground {
		protected WspKalibMobile wspKalibRef = null;
		protected WspKalibMobile wspKalibNowy = null;
		protected RejestratorSzumu.ParamSzumu paramSzumu = null;
		protected double srRoznica = 0.0;
		protected double odchylenie = 0.0;
		protected Boolean moznaAnulowac = null;

		public WeryfikujWspKalib (Context context, WspKalibMobile _wspKalibRef, WspKalibMobile _wspKalibNowy, RejestratorSzumu.ParamSzumu _paramSzumu) {
			super (context);
			wspKalibRef = _wspKalibRef;
			wspKalibNowy = _wspKalibNowy;
			paramSzumu = _paramSzumu;
		}
		
		/**
		 * Uses only the common length of the two zeroRef arrays. srRoznica is the mean of first
		 * minus second; odchylenie is the population standard deviation. Example: [10,12,14]
		 * against [8,12,13] gives differences 2, 0, 1, mean 1 and deviation sqrt(2/3) ≈ 0.82. With
		 * no common elements both stay 0.
		 */
		protected void obliczOdchylenie (WspKalibMobile wspKalib1, WspKalibMobile wspKalib2) {
			srRoznica = 0.0;
			odchylenie = 0.0;
			int ilosc = Math.min(wspKalib1.zeroRef.length, wspKalib2.zeroRef.length);
			for (int i = 0; i < ilosc; i++) {
				srRoznica += (wspKalib1.zeroRef[i] - wspKalib2.zeroRef[i]) / ilosc;
			}
			for (int i = 0; i < ilosc; i++) {
				odchylenie += Math.pow((wspKalib1.zeroRef[i] - wspKalib2.zeroRef[i]) - srRoznica, 2.0 /*wykładnik*/) / ilosc;
			}
			odchylenie = Math.sqrt(odchylenie);
		}
		
		@Override
		public boolean eseguiInBackground() throws IOException {
			if (!BadanieSluchu.APLIKACJAPRO) {
				new BazaDanychSerwer(context).zapiszWspKalib(wspKalibNowy);
				new BazaDanychSerwer(context).zapiszSzumTlaBezKontroliBledu(wspKalibNowy.id, null, paramSzumu);
			}
			obliczOdchylenie (wspKalibRef, wspKalibNowy);
			return true;
		}
		@Override
		public void finitoConSucceso() {
			// Shown through the fragment manager of the static BadanieSluchu.badanieSluchu
			// activity, not through the context passed in.
			new OknoDialogoweWynikuWeryfikacjiKalibracjiFragment().ustalArgumenty(srRoznica, odchylenie).show(BadanieSluchu.badanieSluchu.getSupportFragmentManager(), null);
		}
	}
}
