/*
 * Activity that hosts the account-picker dialog and a progress indicator while a background task
 * works. The activity and the task meet through two static fields. onResume publishes the current
 * instance and wakes threads waiting on the task, onPause clears it, and the task's progress
 * callbacks skip the work while it is null. zakoncz hands the result back as RESULT_OK with the
 * WYNIK_SYNCHRONIZACJA extra.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.WskaznikPrzetwarzania;

public class UstawieniaSynchronizacja extends FragmentActivity {
	/**
	 * Base for this screen's tasks. The task slot, the host activity and the progress display all
	 * go through the outer class's static fields, so a task outlives any single activity instance.
	 */
	public static class ProcessoInBackground extends misatra.health.hearing.eaudiologia.ProcessoInBackground {
		public ProcessoInBackground(Context ctx) {
			super(ctx);
			wyswietlanieIkonyPrzetwarzania=true;
		}

		@Override
		public misatra.health.hearing.eaudiologia.ProcessoInBackground podajZadanieWTle() {
			return zadanieNaSerwerze;
		}

		@Override
		public void ustalZadanieWTle(misatra.health.hearing.eaudiologia.ProcessoInBackground zadanie) {
			// The cast requires every task stored here to be of this nested type.
			zadanieNaSerwerze=(ProcessoInBackground)zadanie;
		}

		@Override
		public FragmentActivity podajAktywnosc() {
			return ustawieniaSynchronizacja;
		}

		@Override
		public void pokazIkonePrzetwarzania() {
			if(ustawieniaSynchronizacja!=null) {
				ustawieniaSynchronizacja.showProgress();
			}
		}

		@Override
		public void ukryjIkonePrzetwarzania() {
			if(ustawieniaSynchronizacja!=null) {
				ustawieniaSynchronizacja.hideProgress();
			}
		}

		@Override
		protected void showMessageDialog() {
			OknoKomunikatuFragment okienku=new OknoKomunikatuFragment();
			// With no connection error the password mismatch label is shown. With one, the label
			// reads server unavailable when jestInternet holds, and otherwise asks to turn the
			// internet on.
			int idKomunikat=!bladPolaczenia?R.string.etykietaNiezgodneHaslo:
				(jestInternet?R.string.etykietaSerwerNiedostepny:R.string.etykietaWlaczInternet);
			okienku.ustalArgumenty(podajAktywnosc().getString(idKomunikat));
			okienku.show(podajAktywnosc().getSupportFragmentManager(),null);
		}

		public static class OknoKomunikatuFragment extends misatra.health.hearing.eaudiologia.ProcessoInBackground.OknoKomunikatuFragment {
			@Override
			public void onDismiss(DialogInterface dlg) {
				// Closing the message also finishes the screen, when an instance is resumed.
				if(ustawieniaSynchronizacja!=null) ustawieniaSynchronizacja.finish();
				super.onDismiss(dlg);
			}
		}
	}


	protected WskaznikPrzetwarzania progressIndicator=null;

	/**
	 * Non-null only while an instance is resumed; it is cleared in onPause.
	 */
	public static UstawieniaSynchronizacja ustawieniaSynchronizacja;
	public static ProcessoInBackground zadanieNaSerwerze;

	@Override
	public View onCreateView(View convertView, String idNazwa, Context context, AttributeSet attrs) {
		return super.onCreateView(convertView, idNazwa, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.przetwarzanie);
		progressIndicator = (WskaznikPrzetwarzania) findViewById(R.id.przetwarzanie);
		progressIndicator.setVisibility(View.INVISIBLE);
		
		showAccountPicker(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		ustawieniaSynchronizacja=this;
		
		// Wakes any thread waiting on the task's monitor now that a resumed instance is published.
		if(zadanieNaSerwerze!=null) {
			synchronized (zadanieNaSerwerze) {
				zadanieNaSerwerze.notifyAll();
			}
		}		
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back never closes this screen; the screen closes through zakoncz or the message dialog.
		Toast.makeText(this, getString(R.string.etykietaOczekiwanieNaZakonczenieZadania), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		ustawieniaSynchronizacja=null;
		super.onPause();
	}

	protected void showAccountPicker(Bundle savedInstanceState) {
		// The picker is added only on first creation, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			new WyborKontaFragment().show(getSupportFragmentManager(),null);
		}
	}

	protected void showProgress() {
		progressIndicator.setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		progressIndicator.setVisibility(View.INVISIBLE);
	}
	
	public void zakoncz(boolean wynikSynchronizacja) {
		// The launching intent is reused as the result, so its extras return together with the
		// added flag.
		Intent intent=getIntent();
		intent.putExtra(Ustawienia.WYNIK_SYNCHRONIZACJA, wynikSynchronizacja);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
