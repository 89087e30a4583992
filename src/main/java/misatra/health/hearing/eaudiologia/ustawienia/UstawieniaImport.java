/*
 * Reuses the sync screen's layout and lifecycle, but instead of showing the account picker it
 * starts a background import of tests from the device account at once. On success it shows how
 * many tests were imported and closes through zakoncz(true).
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.SynchronizacjaDanych;

import java.io.IOException;

public class UstawieniaImport extends UstawieniaSynchronizacja {
	public static class ImportBadanZKontaUrzadzenia extends ProcessoInBackground {
		/**
		 * Filled by the background step and read in finitoConSucceso; it stays 0 if nothing was
		 * imported.
		 */
		int liczbaBadanZaimportowanych=0;
		
		public ImportBadanZKontaUrzadzenia(Context ctx) {
			super(ctx);
		}

		@Override
		protected boolean eseguiInBackground() throws IOException {
			liczbaBadanZaimportowanych=new SynchronizacjaDanych(context).importujZKontaUrzadzenia();
			return true;
		}

		@Override
		protected void finitoConSucceso() {
			// The label's %%liczba placeholder is replaced with the imported count.
			Toast.makeText(context, 
					context.getString(R.string.etykietaZaimportowanoBadania)
					.replace("%%liczba", ((Integer)liczbaBadanZaimportowanych).toString()), 
					Toast.LENGTH_LONG).show();
			ustawieniaSynchronizacja.zakoncz(true);
		}
	}

	@Override
	public View onCreateView(View convertView, String idNazwa, Context context, AttributeSet attrs) {
		return super.onCreateView(convertView, idNazwa, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void showAccountPicker(Bundle savedInstanceState) {
		// showAccountPicker runs from onCreate, before onResume sets this static field, and the
		// task reaches the activity only through it.
		ustawieniaSynchronizacja=this;
		new ImportBadanZKontaUrzadzenia(this).uruchom();	
	}
}
