/*
 * Decides when to invite the user to rate the app, and shows the dialog. The first check stores a
 * start time; the prompt is due after three days and at least three tests, unless the user opted
 * out.
 */
package misatra.health.hearing.eaudiologia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import misatra.health.R;

public class Ocena {

	private static final String OCENA_NIE_POKAZUJ = "ocenaNiePokazuj";
	private static final String OCENA_PIERWSZE_SPRAWDZENIE = "pierwszeSprawdzenie";
	private static final int MIN_LICZBA_DNI = 3;
	private static final int MIN_LICZBA_BADAN = 3;
	protected Context context;
	
	public Ocena(Context context) {
		super();
		this.context = context;
	}

	public boolean czyWyswietlicZapytanie(int liczbaBadan) {;
		SharedPreferences prefs = BadanieSluchu.podajWlasciwosci(context);
		// A stored opt-out suppresses the prompt permanently.
		if(prefs.getBoolean(OCENA_NIE_POKAZUJ, false)) return false;
		Long pierwszeSprawdzenie = prefs.getLong(OCENA_PIERWSZE_SPRAWDZENIE, 0);		
		// The first call records the current time as the starting point.
		if(pierwszeSprawdzenie == 0) {
			pierwszeSprawdzenie = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(OCENA_PIERWSZE_SPRAWDZENIE, pierwszeSprawdzenie);
			editor.commit();
		}
		
		// 3 * 86400 * 1000 = 259,200,000 ms, which still fits in int arithmetic.
		Long progCzasowy =  pierwszeSprawdzenie.longValue() + MIN_LICZBA_DNI * 86400 * 1000;
		
		return (MIN_LICZBA_BADAN <= liczbaBadan && progCzasowy <= System.currentTimeMillis()); 
	}
	
	public void pokazOknoZapytania() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.tytulOcena).replace("%%nazwa", BadanieSluchu.NAZWAAPLIKACJI));
		builder.setMessage(context.getString(R.string.etykietaOcena).replace("%%nazwa", BadanieSluchu.NAZWAAPLIKACJI));
		builder.setPositiveButton(R.string.przyciskOcen, new RateAppListener());
		// No listener, so "ask later" just closes the dialog and the next check can show it again.
		builder.setNeutralButton(R.string.przyciskZapytajPozniej, null);
		builder.setNegativeButton(R.string.przyciskNiePokazuj, new DontShowAgainListener());
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	    
    class RateAppListener implements DialogInterface.OnClickListener {
    	public void onClick(DialogInterface dialog, int which) {

    		// Opens the store link with ACTION_VIEW.
    		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BadanieSluchu.LINKDOGOOGLEPLAY)));
    	}
    }
    
    class DontShowAgainListener implements DialogInterface.OnClickListener {
    	
    	public void onClick(DialogInterface dialog, int which) {
    		SharedPreferences.Editor editor = BadanieSluchu.podajWlasciwosci(context).edit();
    		editor.putBoolean(OCENA_NIE_POKAZUJ, true);
    		editor.commit();
    		dialog.dismiss();
    	}
    }
}
