package misatra.health.hearing.eaudiologia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import misatra.health.R;

import java.io.IOException;

/**
 * Klasa bazowa dla zadań wykonywanych w tle.
 */
public abstract class ProcessoInBackground extends AsyncTask<Void, Void, Void> {

    /** Adres hosta do pingowania. */
    String hostToPing = "google.com";
    /** Czy zadanie zostało anulowane? */
    public boolean anuluj = false;
    /**
     * Czy przy wykonywaniu zadania wystąpił błąd wejścia-wyjścia (błąd połączenia)?
     */
    public boolean bladPolaczenia = false;
    /** Czy jest dostęp do internetu */
    public boolean jestInternet = false;
    /** Czy pomyślnie zakończyliśmy */
    public boolean sukces = false;
    /** Czy można anulować zadanie w tle? */
    public boolean moznaAnulowac = true;
    /**
     *  Czy wyświetlić ikonę postępu przetwarzania?
     */
    public boolean wyswietlanieIkonyPrzetwarzania = false;

    /** Kontekst */
    public Context context;

    /** Konstruktor. */
    public ProcessoInBackground(Context context) {
        // The context is stored as given; podajAktywnosc, not this field, decides whether results
        // can be shown.
        super();
        this.context = context;
    }

    /**
     * Określ, czy będzie można anulować wykonywanie.
     * @param moznaAnulowac określ, czy będzie można anulować wykonywanie.
     * @return this
     */
    public ProcessoInBackground ustalMoznaAnulowac(boolean moznaAnulowac) {
    	this.moznaAnulowac = moznaAnulowac;
    	return this;
    }

    /**
     * Określ, czy wyświetlać ikonę "przetwarzanie".
     * @param wyswietlanieIkonyPrzetwarzania określ, czy wyświetlać ikonę "przetwarzanie"
     * @return this
     */
    public ProcessoInBackground ustalWyswietlanieIkonyPrzetwarzania(boolean wyswietlanieIkonyPrzetwarzania) {
    	this.wyswietlanieIkonyPrzetwarzania = wyswietlanieIkonyPrzetwarzania;
    	return this;
    }

    /**
     * Uruchom zadanie w tle.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void uruchom() {
    	// Only one task runs per holder: a second uruchom while one is registered does nothing,
    	// and without an activity it does not start.
    	if (this.podajZadanieWTle() != null  // nie uruchamiaj jeżeli już działa
    		|| podajAktywnosc() == null) // ani jeżeli nie ma aktywności
    		return;

    	// Zarejestruj bieżące zadanie i uruchom je
    	ustalZadanieWTle(this);
        // From API 12 on, the thread pool executor is chosen explicitly so this task runs in
        // parallel instead of waiting on the serial default executor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
        	executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
        	execute((Void) null);
    }

    /**
     * Podaj okno aktywności, która jest tłem dla okien dialogowych wykonywanego zadania.<br>
     * <code>null</code> znaczy, że nie ma gdzie wyświetlać wyników.
     * @return okno aktywności.
     */
    public abstract FragmentActivity podajAktywnosc();

	/**
	 * Ustal bieżące zadanie wykonywane w tle. Metoda używana jest przez ProcessoInBackground podczas
	 * rejestrowania lub wyrejestrowywania bieżącego zadania.<br>
	 * Wartość <code>null</code> znaczy wykonywanie zadania nie jest jeszcze rozpoczęte
	 * albo już się skończyło
	 * @param currentAsync
	 *            nowe zadanie.
	 */
	public abstract void ustalZadanieWTle(ProcessoInBackground currentAsync);

	/**
	 * Podaj bieżące zadanie wykonywane w tle.<br>
	 * Wartość <code>null</code> znaczy wykonywanie zadania nie jest jeszcze rozpoczęte
	 * albo już się skończyło.
	 * @return bieżące zadanie asynchroniczne
	 */
	public abstract ProcessoInBackground podajZadanieWTle();

	/** Pokaż symbol, że wykonywane jest zadanie. */
	public void pokazIkonePrzetwarzania() {
	}

	/** Ukryj symbol, że wykonywane jest zadanie. */
	public void ukryjIkonePrzetwarzania() {
	}

    //********************************************************************************************
    // Wywołania metod rozpoczynania i przerywania wykonywania zadania
    /**
     * Wykonaj czynności związane z rozpoczęciem zadania.
     * Ta metoda jest wywoływana w wątku GUI, przed rozpoczęciem wykonywania zadania w wątku w tle.
     */
    protected void rozpocznij() {
        // Poinformuj o tym, że zadanie jest w toku
        if (wyswietlanieIkonyPrzetwarzania)
        	pokazIkonePrzetwarzania();
    }

    /**
     * Rozpocznij wykonywanie zadania.
     */
    @Override
    protected void onPreExecute() {
    	// Rozpocznij tylko jak mamy się gdzie wyświetlać
    	if (podajAktywnosc() != null)
    		rozpocznij();
    	// rozpocznij is skipped without an activity, so the progress icon is never shown in that
    	// case.
    	super.onPreExecute();
    }

    //**********************************************************************************************
    // Asynchroniczne wykonywanie zadania (Task).
    /**
  	 * Wykonaj zadanie; przy błędzie wejścia-wyjścia zapamiętaj błąd połączenia. Jeżeli nie ma
  	 * aktywności, czekaj na powiadomienie bieżącego zadania.
  	 * @throws InterruptedException 
  	 */
  	private void sprobujWykonacWTle() throws InterruptedException {
		try {
			// A return without IOException clears the connection error flag even when sukces is
			// false.
			sukces = eseguiInBackground();
			bladPolaczenia = false;
			// Jeżeli nie ma aktywności, zaczekaj na powiadomienie
			if (podajAktywnosc() == null && podajZadanieWTle() != null) {
				// With no activity, the worker blocks until someone calls notify on the registered
				// task, so results are not delivered with nowhere to show them. Nothing is waited
				// on if no task is registered.
				synchronized (podajZadanieWTle()) { podajZadanieWTle().wait(); }
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException counts as a connection error; other exceptions leave the worker
			// thread.
			bladPolaczenia = true;
		}
  	}

    /** Sprawdź czy jest połączenie z hostem {@link #hostToPing} */
    private void sprawdzPolaczenieZInternetem() {
        Process p = null;
        try {
            // Sends one ping and waits for it to finish; exit code 0 means the host answered.
            p = Runtime.getRuntime().exec("ping -c 1 " + hostToPing);
            int returnVal = p.waitFor();
            jestInternet = (returnVal == 0);
        } catch (Exception e) {
        	e.printStackTrace();
          // Any failure to run ping is treated as having no internet.
          jestInternet = false;
        } finally {
            if (p != null)
                p.destroy();
        }
	}

    /** Metoda wykonująca zadanie, przy błędzie połączenia sprawdza internet i ew. ponawia {@link #sprobujWykonacWTle()}. */
  	protected Void doWork(Void ... arg0) {
  		// Kod wykonywany nie w wątku głównym
  		try {
  			sprobujWykonacWTle();
  			// Przy błędzie połączenia sprawdź dostęp do internetu i jeżeli jest, spróbuj ponownie
  			if (bladPolaczenia) {
  				// At most one retry, and only when the ping succeeds, so an offline device does
  				// not retry.
  				sprawdzPolaczenieZInternetem();
  				if (jestInternet)
  	  				sprobujWykonacWTle();
  			}
  		} catch (InterruptedException e) {
  			e.printStackTrace();
  			// An interrupt counts as failure, so onPostExecute shows the message dialog.
  			sukces = false;
  		}
  		return null;
  	}

	@Override
    protected Void doInBackground(Void... args) { return doWork(args); }

    /**
     * Zasadnicza praca zadania wykonywana w tle.
     * @return czy zadanie zakończyło się sukcesem?
     * @throws IOException w przypadku problemów z połączeniem.
     */
    protected boolean eseguiInBackground() throws IOException { return false; }

    /////////////////////////////////////////////////////////////////////////////////////
    //             Przerywanie wykonywania zadania                                     //
    /////////////////////////////////////////////////////////////////////////////////////
    /**
     * Anuluj wykonywanie zadania.
     * @return true jeżeli zadanie anulowano,<br>
     *         false jeżeli nie można anulować
     */
    public boolean anuluj() {
    	// można anulować zadanie?
    	if (moznaAnulowac) {
            // Cancelling only sets flags and unregisters the task; the worker thread keeps
            // running, and finishTask then skips the result because anuluj is set.
            ukryjIkonePrzetwarzania();
            anuluj = true;
            ustalZadanieWTle(null);
            return true;
    	} else {
    		// Poinformuj o tym, że trzeba zaczekać na zakończenie zadania
    		if (podajAktywnosc() != null)
    			Toast.makeText(
    				podajAktywnosc(),
    				podajAktywnosc().getString(R.string.etykietaOczekiwanieNaZakonczenieZadania),
    				Toast.LENGTH_SHORT)
    				.show();
    	}
    	// Returns false when cancelling is not allowed, after showing a toast if there is an
    	// activity.
    	return false;
    }

    //**********************************************************************************************
    // Dialog komunikatu
    /** Okno dialogowe z komunikatem. */
    public static class OknoKomunikatuFragment extends DialogFragment {
    	/** Klucz argumentu z komunikatem. */
    	public static String KOMUNIKAT = "komunikat";
    	/** Komunikat wyświetlany w oknie. */
    	public static String komunikat;

    	/**
    	 * Ustal argumenty do dialogu.
    	 * @return this
    	 */
        public OknoKomunikatuFragment ustalArgumenty(String komunikat) {
	   	     // Existing arguments are reused so other keys already set are kept.
	   	     Bundle args = getArguments();
	   	     if (args == null)
	   	    	 args = new Bundle();
	   	     args.putString(KOMUNIKAT, komunikat);
	   	     setArguments(args);
	   	     return this;
        }

	   	@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
	   		// Jeżeli nie ma zapisanego stanu, użyj argumentów
	    	if (savedInstanceState == null)
	    		savedInstanceState = getArguments();
	    	// The message is kept in a static field, so it is shared by every instance of this
	    	// dialog.
	    	if (savedInstanceState != null) {
	    		komunikat = savedInstanceState.getString(KOMUNIKAT);
	    	}
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(komunikat);
	        builder.setPositiveButton(getActivity().getString(R.string.przyciskOk), null);
	        AlertDialog dialog = builder.create();
	        dialog.setInverseBackgroundForced(true);
	        // Only the OK button closes the dialog; touching outside does nothing.
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }

	   	@Override
	    public void onSaveInstanceState(Bundle outState) {
	   		// The message is saved so the dialog text returns after the fragment is recreated.
	   		outState.putString(KOMUNIKAT, komunikat);
	   		super.onSaveInstanceState(outState);
	    }
    }

	/**
	 * Wyświetl dialog komunikatu.
	 */
	protected void showMessageDialog() {
		// Treść komunikatu zależy od tego, czy mamy internet czy nie
		FragmentActivity activity = podajAktywnosc();
    	// jestInternet is only set after a connection error, so in other failures the
    	// server-unavailable text depends on an earlier check.
    	OknoKomunikatuFragment komunikatFragment = new OknoKomunikatuFragment();
    	komunikatFragment.ustalArgumenty(
    		activity.getString(jestInternet ? R.string.etykietaSerwerNiedostepny : R.string.etykietaWlaczInternet)
   		);
		komunikatFragment.show(activity.getSupportFragmentManager(), null);
	}
	
    /**
     * Jeśli zadanie nie zostało anulowane ( {@link ProcessoInBackground#anuluj} ),
     * i jeżeli mamy się gdzie wyświetlać (aktywność nie jest <code>null</code>), obsłuż wynik.
     */
    @Override
    protected void onPostExecute(Void arg) {
    	// Result handling is done first, then the superclass call.
    	finishTask(arg);
    	super.onPostExecute(arg);
    }

	protected void finishTask(Void arg) {
		// Kod wykonywany w wątku głównym
    	// Jeżeli nie anulowaliśmy zadania, to:
    	if (!anuluj) {
    		// Obsłuż wynik, jeżeli mamy się gdzie wyświetlać
    		if (podajAktywnosc() != null) {
    			if (sukces) {
    				finitoConSucceso();
    			} else {
    				// Any failure, not only a connection error, shows the connection message
    				// dialog.
    				showMessageDialog();
    			}
    			// The icon is hidden only when there is an activity; the task is unregistered in
    			// either case, unless it was cancelled.
    			ukryjIkonePrzetwarzania();
    		}
    		// Zapamiętaj, że to zadanie się zakończyło
    		ustalZadanieWTle(null);
    	}
	}

	/** Zakończono sukcesem - metoda do przedefiniowania w klasach pochodnych */
	protected void finitoConSucceso() {
	}

}
