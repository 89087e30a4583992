/*
 * Runs the single activity that hosts the hearing-test screens, swapping fragments into R.id.ramka
 * and keeping the action bar in step with them. On a fresh start it shows the main choice screen,
 * asks for acceptance of the terms once, and in the pro build may start data sync. Static fields
 * are shared with the nested ProcessoInBackground: the task is stored in zadanieWTle, and the
 * resumed instance is published in badanieSluchu between onResume and onPause so the task can
 * reach the UI. The search view edits the filter of a visible results fragment, and the Back key
 * and permission results are forwarded to visible fragments.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.BazaDanychLokalna;
import misatra.health.hearing.eaudiologia.baza.SynchronizacjaDanych;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;

import java.io.IOException;
import java.util.List;

public class BadanieSluchu extends AppCompatActivity  {
	
	/**
	 * Name of the private SharedPreferences file that podajWlasciwosci opens; it holds the
	 * terms-accepted marker.
	 */
	public static final String PLIK_WLASCIWOSCI = "wlasciwosci";
	public static final String WZORZEC_FILTRACJI = "wzorzecFiltracji";   
	/**
	 * Only the presence of this key is checked in onCreate; the stored value "OK" itself is never
	 * read here.
	 */
	public static final String KLUCZ_REGULAMIN = "kluczRegulamin";
	public static final String REPOZYTORIUM_ADRES = "www.repozytorium.example";
	public static String NAZWAAPLIKACJI;
	public static String LINKDOGOOGLEPLAY="market://details?id=YOUR_APP_ID";
	/**
	 * Chooses the application name string, allows background sync, and turns off the processing
	 * icon in ProcessoInBackground when true.
	 */
	public static boolean APLIKACJAPRO = false;
    public static int IKONA;
	/**
	 * The running background task, or null; non-null makes the menu show the processing icon and
	 * makes Back cancel the task. It is static, so it outlives recreation of the activity.
	 */
	public static ProcessoInBackground zadanieWTle = null;
	
	protected MenuItem searchMenuItem;
	protected MenuItem processingMenuItem;
	protected SearchView searchView;

	/**
	 * Filled from ANDROID_ID the first time onCreate runs in the process and kept afterwards.
	 */
	public static String idUrzadzenia;

	/**
	 * Request to reload the results list, served on the next onResume;
	 * uaktualnijListePrzegladanychBadan clears it.
	 */
	public static boolean uaktualnijListePrzegladanychBadan=false;
	
	/**
	 * The currently resumed instance, null while paused, so code off the UI path must null-check
	 * it.
	 */
	public static BadanieSluchu badanieSluchu;

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Every caller gets the same private preferences file, PLIK_WLASCIWOSCI.
	 */
	public static SharedPreferences podajWlasciwosci(Context aPlikacja) 
	{
		return aPlikacja.getSharedPreferences(PLIK_WLASCIWOSCI, MODE_PRIVATE);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		NAZWAAPLIKACJI= getString(APLIKACJAPRO?R.string.nazwaAplikacjiPro:R.string.nazwaAplikacji);
		if (APLIKACJAPRO) {
			IKONA = R.drawable.icona_h;
		} else {
			IKONA = R.drawable.icona_h;
		}

		setContentView(R.layout.badanie);

        if (idUrzadzenia==null) {
            idUrzadzenia= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

		// Fragments and the shown dialog are restored by the framework after recreation, so adding
		// them again here would duplicate them.
		if (savedInstanceState == null)
		{
			sostituisciFragment(new WyborGlownyFragment(), false);

			if (!podajWlasciwosci(getBaseContext()).contains(KLUCZ_REGULAMIN))
			{
				// The dialog cannot be dismissed; accepting writes KLUCZ_REGULAMIN and cancelling
				// finishes the activity, so it returns here on every launch until accepted.
				// Background noise monitoring is switched off at the same time.
				wyswietlOknoRegulaminu();
				PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
						.putBoolean(getString(R.string.wlasciwosciMonitorowanieSzumuTla), false).commit();
			}

			// Sync runs only in the pro build and only when the user has enabled it in Ustawienia.
			if (APLIKACJAPRO && Ustawienia.czySynchronizacja(this))
			{
				SynchronizacjaDanych synchronizacjaDanych = new SynchronizacjaDanych(this);
				synchronizacjaDanych.synchronizujWTle();
			}
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_akcji, menu);
		searchMenuItem = menu.findItem(R.id.menuSzukanie);
		processingMenuItem = menu.findItem(R.id.menuPrzetwarzanie);

		// The listeners are attached every time the menu is built, because a rebuilt menu creates
		// a fresh SearchView.
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		searchView.setOnSearchClickListener(new SearchClickListener());
		searchView.setOnQueryTextListener(new SearchQueryListener());

		uaktualnijKontrolkeSzukania();

		// A task started before the menu existed could not set the icon, since processingMenuItem
		// was still null, so the icon is restored here.
		if (zadanieWTle!=null)
			pokazIkonePrzetwarzania();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		badanieSluchu = this;
		if (zadanieWTle!=null) {
			// notifyAll must be called while holding the task's monitor; it wakes any thread
			// waiting on that object now that an activity is resumed.
			synchronized (zadanieWTle) {
				zadanieWTle.notifyAll();
			}
		}
		if (uaktualnijListePrzegladanychBadan)
			uaktualnijListePrzegladanychBadan();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		badanieSluchu = null;
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menuUstawienia:
			startActivity(new Intent(this, Ustawienia.class));
			return true;


			default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// While a task runs, Back cancels it and is consumed, so no navigation happens at the same
		// time.
		if (keyCode==KeyEvent.KEYCODE_BACK && zadanieWTle!=null) {
			zadanieWTle.anuluj();
			return true;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		// The first visible BadanieFragment or VisualizzaRisultatiFragment that returns true
		// consumes the key; otherwise the default Back handling applies.
		for (int i=0 ; i<fragments.size() ; i++) {
			if (fragments.get(i) != null && fragments.get(i).isVisible())
			{
				if (fragments.get(i) instanceof BadanieFragment) {
					if (((BadanieFragment) fragments.get(i)).onKeyDown(keyCode, event))
						return true;
				}
				if (fragments.get(i) instanceof VisualizzaRisultatiFragment) {
					if (((VisualizzaRisultatiFragment) fragments.get(i)).onKeyDown(keyCode, event))
						return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void pokazIkonePrzetwarzania () {
		// processingMenuItem is null until onCreateOptionsMenu has run, so calls made before that
		// are ignored.
		if (processingMenuItem!=null)
			MenuItemCompat.setActionView(processingMenuItem, R.layout.przetwarzanie);
	}

	public void ukryjIkonePrzetwarzania () {
		if (processingMenuItem!=null)
			MenuItemCompat.setActionView(processingMenuItem, null);
	}

	/**
	 * With wAktualnymKontekscie true, the whole back stack is popped first so the new screen
	 * starts from the root. The fragment is tagged with its class name, which
	 * podajPrzegladanieWynikowFragment looks up. WyborGlownyFragment is never put on the back
	 * stack, so Back from it leaves the activity.
	 */
	public void sostituisciFragment(Fragment fragment, boolean wAktualnymKontekscie) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (wAktualnymKontekscie)
			fragmentManager.popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!fragment.isVisible()) {
			transaction.replace(R.id.ramka, fragment, fragment.getClass().getName());
		}
		if (!(fragment instanceof WyborGlownyFragment))
			transaction.addToBackStack(null);
		transaction.commit();
	}

	public void wyswietlOknoRegulaminu()
	{
		DialogFragment okno = new BadanieSluchu.Regulamin();
		okno.setCancelable(false);
		okno.show(getSupportFragmentManager(), null);
	}

	/**
	 * Returns the results fragment only while it is visible; a hidden or back-stacked instance
	 * gives null.
	 */
	public VisualizzaRisultatiFragment podajPrzegladanieWynikowFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager!=null) {
			Fragment fragment = fragmentManager.findFragmentByTag(VisualizzaRisultatiFragment.class.getName());
			if (fragment != null && fragment instanceof VisualizzaRisultatiFragment
					&& fragment.isVisible())
				return (VisualizzaRisultatiFragment) fragment;
		}
		return null;
	}

	/**
	 * Reloads every stored test from the local database into a new WynikiBadan, with null passed
	 * as the second argument. On IOException the trace is printed and the object is still handed
	 * to the fragment. The flag is cleared even when no results fragment is visible.
	 */
	public void uaktualnijListePrzegladanychBadan () 
	{
		VisualizzaRisultatiFragment przeglejadanieWynikowFragment = podajPrzegladanieWynikowFragment();
		if (przeglejadanieWynikowFragment!=null) {
            BazaDanychLokalna baza = new BazaDanychLokalna(BadanieSluchu.this);
			VisualizzaRisultatiFragment.WynikiBadan odczytaneWynikiBadan = new VisualizzaRisultatiFragment.WynikiBadan();
			try {
				baza.wczytajBadania(odczytaneWynikiBadan, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			przeglejadanieWynikowFragment.ustalWynikiBadan(odczytaneWynikiBadan);
		}
		uaktualnijListePrzegladanychBadan = false;
	}

	/**
	 * The search item is shown only over a visible results fragment. The fragment's filter is
	 * copied into the view without submitting it, and clearFocus keeps the expanded field from
	 * grabbing input.
	 */
	public void uaktualnijKontrolkeSzukania ()
	{
		VisualizzaRisultatiFragment przeglejadanieWynikowFragment = podajPrzegladanieWynikowFragment();
		if (searchMenuItem!=null)
			searchMenuItem.setVisible(przeglejadanieWynikowFragment!=null);
		if (przeglejadanieWynikowFragment!=null) {
			String filtr = przeglejadanieWynikowFragment.pobierzFiltr();
			if (searchView!=null) {
				searchView.setQuery(filtr, false);
				if (filtr!=null && !"".equals(filtr)) {
					// pole wyszukiwania pozostaje rozwiniete, gdy filtr jest ustawiony
					searchView.setIconified(false);
					searchView.clearFocus();
				}
			}
		}
	}

	class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v)
		{

			// search_close_btn is the close button inside the SearchView layout; a null check
			// covers a layout without it.
			ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
			if (closeButton != null)
				closeButton.setOnClickListener(new CloseButtonClickListener());
		}

		class CloseButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v)
			{
				// Passing true submits the empty query, and the text change clears the fragment's
				// filter before the view collapses.
				searchView.setQuery(null, true);
				searchView.setIconified(true);
			}
		}
	}

	class SearchQueryListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextChange(String newText)
		{

			VisualizzaRisultatiFragment przeglejadanieWynikowFragment = podajPrzegladanieWynikowFragment();
			// Returning false leaves the change to the SearchView's default handling when no
			// results fragment is visible.
			if (przeglejadanieWynikowFragment == null)
				return false;

			String nowyFiltr = searchView.getQuery().toString();

			przeglejadanieWynikowFragment.ustalFiltr(nowyFiltr);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query)
		{
			if (searchView != null)
				searchView.clearFocus();
			// Returning false lets the SearchView run its default submit action after focus is
			// dropped.
			return false;
		}
	}

	public static class Regulamin extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle bundle)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.etykietaRegulaminTytul));
			builder.setMessage(getString(R.string.etykietaRegulaminTekst));
			
			builder.setPositiveButton(R.string.przyciskOk, new AcceptClickListener());
			builder.setNegativeButton(R.string.przyciskAnuluj, new CancelClickListener());
			
			return builder.create();
		}
		
		class CancelClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Declining the terms closes the whole activity.
				getActivity().finish();
			}
		}
		
		class AcceptClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences.Editor edytor = podajWlasciwosci(getActivity()).edit();
				edytor.putString(KLUCZ_REGULAMIN, "OK");
				// commit writes synchronously, so the key is present before onCreate runs again.
				edytor.commit();
			}
		}
	}
	
	/**
	 * Ties the shared background-task base class to this activity's static fields, so the task
	 * outlives activity recreation and finds whichever instance is resumed.
	 */
	public static class ProcessoInBackground extends misatra.health.hearing.eaudiologia.ProcessoInBackground
	{
		public ProcessoInBackground (Context kontekstAplikacji)
		{
			super(kontekstAplikacji);
			// In the pro build the task never shows the processing icon.
			wyswietlanieIkonyPrzetwarzania = !APLIKACJAPRO;
		}
		
		@Override
		public ProcessoInBackground podajZadanieWTle()
		{
			return zadanieWTle;
		}
		
		@Override
		public void ustalZadanieWTle(misatra.health.hearing.eaudiologia.ProcessoInBackground zadanie)
		{
			zadanieWTle = (ProcessoInBackground) zadanie;
		}
		
		@Override
		public FragmentActivity podajAktywnosc()
		{
			// Null while no instance is resumed.
			return badanieSluchu;
		}

		@Override
		public void pokazIkonePrzetwarzania() {
			if (badanieSluchu!=null)
				badanieSluchu.pokazIkonePrzetwarzania();
		}

		@Override
		public void ukryjIkonePrzetwarzania() {
			if (badanieSluchu!=null)
				badanieSluchu.ukryjIkonePrzetwarzania();
		}
	}

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to each visible BadanieFragment before the framework's own handling.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager!=null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof BadanieFragment
                        && fragment.isVisible())
                    ((BadanieFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
