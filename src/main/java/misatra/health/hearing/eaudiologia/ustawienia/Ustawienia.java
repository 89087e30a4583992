/*
 * Settings screen built from an XML preference resource. It wires click and change listeners,
 * hides the import and sync entries outside the pro build, and keeps each entry's summary in step
 * with the shared preferences. The framework never saves the checkbox changes, because
 * onPreferenceChange returns false, so the code writes values itself. The sync flag is written
 * only after UstawieniaSynchronizacja reports back, and the logo only after a picked image has
 * been copied into app-private storage. Results arrive in onActivityResult, keyed by the
 * ZAPYTANIE_ request codes.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.BadanieSluchu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Ustawienia extends AppCompatPreferenceActivity
	implements OnPreferenceChangeListener, OnPreferenceClickListener {
	/**
	 * Extra key carrying the boolean result back from the sync screen.
	 */
	public static final String WYNIK_SYNCHRONIZACJA="wynikSynchronizacja";
	/**
	 * Also the preference key holding the file name of the copied logo; a null value means no
	 * logo.
	 */
	public static final String WYNIK_WYBORLOGO="wynikWyborLogo";
	/**
	 * Account type values matched against the stored "synchronizacjiTypKonta". Only
	 * EAUDIOLOGIA_TYPKONTA can produce the not-verified note.
	 */
	public static final String EAUDIOLOGIA_TYPKONTA="mobile.eaudiologia";
	public static final String GOOGLE_TYPKONTA="com.google";
	public static final String FACEBOOK_TYPKONTA="com.facebook.auth.login";
	public static final String KONTOZWERYFIKOWANE="kontoZweryfikowane";

	/**
	 * ZAPYTANIE_SYNCHRONIZACJA serves both the GET_ACCOUNTS permission request and the sync screen
	 * result.
	 */
	public static final int ZAPYTANIE_SYNCHRONIZACJA=0;
	public static final int ZAPYTANIE_WYBORLOGO=1;
	public static final int ZAPYTANIE_DOSTEPDONAGRYWANIADZWIEKU=2;

	/**
	 * Looks up a preference by the key held in the given string resource. The == comparisons in
	 * the listeners depend on this returning the same object each time.
	 */
	public Preference podajWlasciwosc(int id) {
		return findPreference(getString(id));
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);


		podajWlasciwosc(R.string.wlasciwosciCzestBadania).setOnPreferenceClickListener(this);

		Preference synchronizacjaPreference=podajWlasciwosc(R.string.wlasciwosciSynchronizacja);
		synchronizacjaPreference.setOnPreferenceChangeListener(this);
		// The summary is filled at once so it shows the stored state before any change.
		uaktualnijOpisWlasciwosciSynchronizacja();

		podajWlasciwosc(R.string.wlasciwosciOAplikacji).setOnPreferenceClickListener(this);

		Preference importPreference=podajWlasciwosc(R.string.wlasciwosciImportBadan);
		importPreference.setOnPreferenceClickListener(this);

		podajWlasciwosc(R.string.wlasciwosciNaglowek).setOnPreferenceChangeListener(this);
		uaktualnijOpisWlasciwosciNaglowek();

		podajWlasciwosc(R.string.wlasciwosciLogo).setOnPreferenceChangeListener(this);
		uaktualnijOpisWlasciwosciLogo();

		// Removal comes after the summary update, which looks the sync entry up by key.
		if(!BadanieSluchu.APLIKACJAPRO) {
			getPreferenceScreen().removePreference(importPreference);
            getPreferenceScreen().removePreference(synchronizacjaPreference);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onPreferenceTreeClick(PreferenceScreen pscreen, Preference preference) {
		// Nested PreferenceScreen entries are opened as a dialog by super, so the toolbar is added
		// afterwards, once that dialog exists.
		super.onPreferenceTreeClick(pscreen, preference);
		if(preference != null && preference instanceof PreferenceScreen)
		{
			setUpNestedScreen((PreferenceScreen)preference);
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public void setUpNestedScreen(PreferenceScreen screen)
	{
		// A screen not shown as a dialog gives null and is left as it is. The back arrow dismisses
		// the dialog, which returns to the parent list.
		final Dialog dialog = screen.getDialog();

		if(dialog != null)
		{
			// The nested screen's dialog has no action bar: a toolbar goes above its list.
			Toolbar bar = new Toolbar(this);
			((ViewGroup) dialog.findViewById(android.R.id.list).getParent()).addView(bar, 0);
			bar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
			bar.setTitle(screen.getTitle());

			bar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * True only when the stored flag is set and the build is pro, so a non-pro build never reports
	 * sync even if true is stored.
	 */
	public static boolean czySynchronizacja(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).
				getBoolean(ctx.getString(R.string.wlasciwosciSynchronizacja), false) && BadanieSluchu.APLIKACJAPRO;
	}

	public void ustalSynchronizacje(boolean wynikSynchronizacja) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so czySynchronizacja in the summary update below already
		// sees the new value. setChecked is needed because the framework does not update the box.
		preferences.edit().putBoolean(getString(R.string.wlasciwosciSynchronizacja), wynikSynchronizacja).commit();
		((CheckBoxPreference)podajWlasciwosc(R.string.wlasciwosciSynchronizacja)).setChecked(wynikSynchronizacja);
		uaktualnijOpisWlasciwosciSynchronizacja();
    }

	/**
	 * The summary resource has placeholders. %%login becomes the stored account name, or empty if
	 * none. %%niezweryfikowany becomes the not-verified note only for an EAUDIOLOGIA_TYPKONTA
	 * account whose KONTOZWERYFIKOWANE flag is false, and empty otherwise.
	 */
	public void uaktualnijOpisWlasciwosciSynchronizacja() {
		String wiadomosc=czySynchronizacja(getBaseContext())?
				getString(R.string.opisWlasciwosciSynchrWl): getString(R.string.opisWlasciwosciSynchrWyl);

		SharedPreferences preferencesList = PreferenceManager.getDefaultSharedPreferences(this);

		String login = preferencesList.getString("synchronizacjiKonto", "");
		String niezweryfikowany =
				(EAUDIOLOGIA_TYPKONTA.equals(preferencesList.getString("synchronizacjiTypKonta", "")) &&
						!preferencesList.getBoolean(KONTOZWERYFIKOWANE,false))?
						getString(R.string.opisKontoNieZweryfikowane) : "";

		wiadomosc=wiadomosc.replace("%%login",login).replace("%%niezweryfikowany",niezweryfikowany);
		podajWlasciwosc(R.string.wlasciwosciSynchronizacja).setSummary(wiadomosc);
	}

	public void uaktualnijOpisWlasciwosciNaglowek() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String naglowek=preferences.getString(getString(R.string.wlasciwosciNaglowek),null);
		// A missing header and an empty one both fall back to the default description.
		if(naglowek==null || "".equals(naglowek)) {
			naglowek= getString(R.string.opisWlasciwosciNaglowek);
		}
		podajWlasciwosc(R.string.wlasciwosciNaglowek).setSummary(naglowek);
	}

	/**
	 * Passing null clears the logo. The previous file is deleted unless its name equals the new
	 * one, because a same-named copy has just overwritten it. With old "a.png" and new "b.png",
	 * a.png is deleted; with old and new "a.png", it is kept.
	 */
	public void ustalLogo(String wybranyPlik) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String poprzedniPlik=preferences.getString(WYNIK_WYBORLOGO,null);
		if(poprzedniPlik!=null && !poprzedniPlik.equals(wybranyPlik))
			getApplicationContext().deleteFile(poprzedniPlik);
		
		SharedPreferences.Editor edytorPreferencji=preferences.edit();
		// The flag and the name are written together, so the flag is true exactly when a name is
		// stored.
		edytorPreferencji.putBoolean(getString(R.string.wlasciwosciLogo), wybranyPlik!=null);
		edytorPreferencji.putString(WYNIK_WYBORLOGO, wybranyPlik);
		edytorPreferencji.commit();
		uaktualnijOpisWlasciwosciLogo();
	}

	/**
	 * The box is ticked whenever a name is stored, even if the file is gone. Only the summary
	 * tells those cases apart, and both summaries have %%logo replaced by the name.
	 */
	public void uaktualnijOpisWlasciwosciLogo() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String wybraneLogo=preferences.getString(WYNIK_WYBORLOGO,null);
		String napis;
		if(wybraneLogo==null) {
			napis=getString(R.string.opisWlasciwosciLogo);
		}
		else {
			File plik=getApplicationContext().getFileStreamPath(wybraneLogo);
			napis=plik!=null && plik.exists() ? getString(R.string.opisWlasciwosciLogoWybrane) :
					getString(R.string.opisWlasciwoscilogoBrakPliku);
			napis=napis.replace("%%logo", wybraneLogo);
		}
		CheckBoxPreference chBx=(CheckBoxPreference)podajWlasciwosc(R.string.wlasciwosciLogo);
		chBx.setChecked(wybraneLogo!=null);
		chBx.setSummary(napis);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object nowaWartosc) {
		// Turning sync off applies at once. Turning it on first needs GET_ACCOUNTS, and the flag
		// changes only when the sync screen returns RESULT_OK.
		if(preference==podajWlasciwosc(R.string.wlasciwosciSynchronizacja) && nowaWartosc!=null && nowaWartosc instanceof Boolean) {
			boolean synchronizacja=(Boolean)nowaWartosc;
			if(!synchronizacja) {
				ustalSynchronizacje(false);
			}
			else {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
					// The answer arrives in onRequestPermissionsResult under the same request
					// code, which then opens the sync screen.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, ZAPYTANIE_SYNCHRONIZACJA);
				}
				else
					startActivityForResult(new Intent(this, UstawieniaSynchronizacja.class), ZAPYTANIE_SYNCHRONIZACJA);
			}
			
		}
		else if(preference==podajWlasciwosc(R.string.wlasciwosciNaglowek)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// A null value is stored as null, and the summary update treats it like an empty
			// header.
			String naglowek=nowaWartosc!=null?nowaWartosc.toString():null;
			preferences.edit().putString(getString(R.string.wlasciwosciNaglowek), naglowek).commit();
			
			uaktualnijOpisWlasciwosciNaglowek();
		}
		else if(preference==podajWlasciwosc(R.string.wlasciwosciLogo) && nowaWartosc!=null && nowaWartosc instanceof Boolean) {
			boolean logo=(Boolean)nowaWartosc;
			if(logo) {
				// Ticking opens a chooser for any image type. The flag is saved only after a
				// successful copy in onActivityResult, while unticking clears it at once.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getString(R.string.etykietaWybierzLogo)), 
						ZAPYTANIE_WYBORLOGO);
			}
			else
				ustalLogo(null);
		}
		// Returning false stops the framework from saving the value or toggling the box. Every
		// change above goes through explicit writes and setChecked.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The sync screen opens once the permission dialog for this request closes; grantResults
		// is not read.
		if(requestCode==ZAPYTANIE_SYNCHRONIZACJA) {
			startActivityForResult(new Intent(this, UstawieniaSynchronizacja.class), ZAPYTANIE_SYNCHRONIZACJA); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read only on RESULT_OK, so a cancelled sync screen leaves the flag and the box
		// as they were.
		if(requestCode==ZAPYTANIE_SYNCHRONIZACJA && resultCode==Activity.RESULT_OK) {
			ustalSynchronizacje(data.getBooleanExtra(WYNIK_SYNCHRONIZACJA, false));
		}
		else if(requestCode==ZAPYTANIE_WYBORLOGO && resultCode==Activity.RESULT_OK) {
			// The image is copied under the file name taken from its media path. Any exception
			// while naming, decoding or writing falls back to ustalLogo(null), which also deletes
			// a previously stored logo file.
			try {
				String plikLokalny = podajNazwePliku(data.getData());
				wykonajKopieLokalna(data.getData(), podajOrientacjeObrazu(data.getData()), plikLokalny);
				ustalLogo(plikLokalny);					
			} 
			catch (Exception e) {
				ustalLogo(null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns only the final name of the MediaStore DATA path, or null when the query gives
	 * anything other than exactly one row.
	 */
	private String podajNazwePliku(Uri obrazUri) {
		ContentResolver cR = getContentResolver();
		Cursor cursor = cR.query(obrazUri, new String[] {
				MediaStore.Images.Media.DATA
		}, null,null, null);

		try {
			if (cursor.getCount() != 1)
				return null;

			cursor.moveToFirst();
			File plik=new File(cursor.getString(0));
			return plik.getName();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads the MediaStore orientation, or 0 when the query gives anything other than exactly one
	 * row.
	 */
	public int podajOrientacjeObrazu(Uri obrazUri) {
		ContentResolver cR = getContentResolver();
		Cursor cursor = cR.query(obrazUri, new String[] {
				MediaStore.Images.Media.ORIENTATION
		}, null,null, null);

		try {
			if (cursor.getCount() != 1)
				return 0;

			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	private void wykonajKopieLokalna(Uri obrazUri, int orientation, String plikDoZapisu) throws IOException {
		BitmapFactory.Options o=new BitmapFactory.Options();
		// The first pass decodes only the bounds, filling outWidth and outHeight without pixels,
		// which is why the stream is opened twice.
		o.inJustDecodeBounds = true;
		InputStream stringStream = getApplicationContext().getContentResolver().openInputStream(obrazUri);
		BitmapFactory.decodeStream(stringStream, null, o);
		stringStream.close();

		// zmniejszenie obrazu do około jednej czwartej standardowej wysokości badania
		final int standardowaWysokoscBadania = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 750, getResources().getDisplayMetrics());
		// The quarter is an integer division done before the float cast. At density 2, 750 dp is
		// 1500 px and a quarter is 375. A 3000 × 2000 image gives max(8, 5) = 8 as the sample
		// size. Small images give 0, which is raised to 1, so they decode at full size.
		int przybl= Math.max(1, Math.max((int)(o.outHeight/(float)(standardowaWysokoscBadania/4)), (int)(o.outWidth/(float)(standardowaWysokoscBadania/4))));
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = przybl;

		stringStream = getApplicationContext().getContentResolver().openInputStream(obrazUri);
		Bitmap zab = BitmapFactory.decodeStream(stringStream, null, o2);
		stringStream.close();

		Matrix lis = new Matrix();
		// Rotating by the stored orientation makes the saved copy upright; an orientation of 0
		// leaves the pixels unchanged.
		lis.postRotate(orientation);
		Bitmap src=Bitmap.createBitmap(zab, 0, 0, zab.getWidth(), zab.getHeight(), lis, true);

		OutputStream plik = getApplicationContext().openFileOutput(plikDoZapisu, Context.MODE_PRIVATE);
		// Saved as PNG in private app storage under plikDoZapisu, replacing any file with that
		// name.
		src.compress(Bitmap.CompressFormat.PNG, 85, plik);
		plik.flush();
		plik.close();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Each of these three entries opens its own activity without expecting a result, and every
		// click returns false.
		if(preference==podajWlasciwosc(R.string.wlasciwosciCzestBadania)) {
			startActivity(new Intent(this, CzestBadania.class));
		}
		else if(preference==podajWlasciwosc(R.string.wlasciwosciImportBadan)) {
			startActivity(new Intent(this, UstawieniaImport.class));
		}
		else if(preference==podajWlasciwosc(R.string.wlasciwosciOAplikacji)) {
			startActivity(new Intent(this, OAplikacji.class));
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
