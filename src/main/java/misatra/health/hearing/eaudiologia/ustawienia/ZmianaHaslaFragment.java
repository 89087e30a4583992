/*
 * Shows a dialog that collects the login, current password and new password, checks them when the
 * change button is pressed, and runs a background task that asks the server to change the
 * password. On success the task stores the login and new password in the default shared
 * preferences, under the keys also read by WyborKontaFragment, registers the account with the
 * token the server returns, and starts a data synchronization. Cancel and the back key finish the
 * hosting activity. The positive button gets its own click listener only once the dialog is shown,
 * so that invalid input does not close the dialog.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.eaudiologia.baza.SynchronizacjaDanych;

import java.io.IOException;

/**
 * Okno do zmiany hasła do serwera eAudiologia
 */
public class ZmianaHaslaFragment extends DialogFragment implements View.OnClickListener {

	/** Klucz stanu bazowego. */
    public static final String KLUCZ_STANBAZOWY = "kluczStanBazowy";

    /** Komponent przycisku Zapisz w oknie dialogowym. */
    protected Button confirmButton;

    /** Edytor 'Login'. */
	protected EditText loginField;
    /** Edytor 'Hasło'. */
	protected EditText passwordField;
    /** Edytor 'Nowe haslo'. */
	protected EditText newPasswordField;


    /**
     * Tworzy okno dialogowe zmiany hasła.
     */
    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Parametryzuj nowe okno dialogowe
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Dodaj tytuł okna
        builder.setTitle(R.string.tytulWlasciwosciZmianaHasla);
        // Udekoruj okno
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated without a parent because the AlertDialog provides the container;
        // this is why the InflateParams lint warning is suppressed.
        View headerView = inflater.inflate(R.layout.zmiana_hasla, null);
        builder.setView(headerView);
        // Podłącz pola edycji
        loginField = (EditText) headerView.findViewById(R.id.okienkoEdycjiLogin);
        passwordField = (EditText) headerView.findViewById(R.id.okienkoEdycjiHaslo);
        newPasswordField = (EditText) headerView.findViewById(R.id.okienkoEdycjiNoweHaslo);
        // Podłącz pole wyboru
        CheckBox checkboxShowPassword = (CheckBox)headerView.findViewById(R.id.opcjaPokazHaslo);
        // Ustaw stan okna
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Prefills the fields from the stored login and password; when a key is missing the stored
        // value is null and the field stays empty.
        loginField.setText( preferences.getString(WyborKontaFragment.EAUDIOLOGIA_LOGIN, null) );
        passwordField.setText( preferences.getString(WyborKontaFragment.EAUDIOLOGIA_HASLO, null) );
        String passwordHint = getString(R.string.podpowiedzHaslo);
        String theName = getString(R.string.nazwaAplikacji);
        passwordField.setHint( passwordHint.replace("%%nazwa", theName) );
        // When both a login and a password are already stored, focus goes to the new-password
        // field, since only that field is left to fill in.
        if (preferences.getString(WyborKontaFragment.EAUDIOLOGIA_LOGIN, null)!=null 
        && preferences.getString(WyborKontaFragment.EAUDIOLOGIA_HASLO, null)!=null) newPasswordField.requestFocus();
        // Przełączanie widoczności hasła
        checkboxShowPassword.setOnCheckedChangeListener(new ZmianaHaslaVisibilityListener());
        // W pionie pokaż klawiaturę ekranową
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) new Handler().postDelayed(new ZmianaHaslaKeyboardRunnable(), 0);
        // Dodaj przyciski
		builder.setPositiveButton(
			R.string.przyciskOk, // "Zapisz"
			null // zapis - w onShowListener
		);
		// Cancel finishes the whole hosting activity, not only this dialog.
		builder.setNegativeButton(
			R.string.przyciskAnuluj,
			new ZmianaHaslaCancelListener()
		);
    	// The back key also finishes the activity; returning false lets the default handling still
    	// cancel the dialog.
    	builder.setOnKeyListener(new ZmianaHaslaKeyListener());
    	// Zwróć okno dialogowe zmiany hasła
    	AlertDialog alertDialog = builder.create();
    	// The positive button only exists after the dialog is shown, so its listener is attached
    	// in the show listener.
    	alertDialog.setOnShowListener(new ZmianaHaslaShowListener());
    	alertDialog.setInverseBackgroundForced(true);
    	// Touching outside the dialog does not cancel it, so it closes only through Cancel, back
    	// or a valid change.
    	alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }


    class ZmianaHaslaCancelListener implements DialogInterface.OnClickListener {
		// Przycisk Anuluj
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getActivity().finish();
		}
	}
    class ZmianaHaslaKeyListener implements DialogInterface.OnKeyListener {
    	// Wcisniety przycisk
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) getActivity().finish();
            return false; // do następnego etapu obsługi przycisku
		} // onKeyLister.onKey()
	} // class KeyListener    
    class ZmianaHaslaShowListener implements DialogInterface.OnShowListener {
		// Po wyświetleniu okna dialogowego.
		// Należy się stąd odwoływać do przycisków potwierdzających, ponieważ dopiero teraz są dostępne
		@Override
		public void onShow(DialogInterface dialog) {
			// Uzyskaj uchwyt do przycisku OK
			confirmButton = ( (AlertDialog) getDialog() ).getButton(DialogInterface.BUTTON_POSITIVE);
			// The button is created with the OK label, and its text is replaced here with the
			// change label.
			confirmButton.setText( getString(R.string.przyciskZmien) );
			confirmButton.setOnClickListener(ZmianaHaslaFragment.this);
		}
	} // class ZmianaHasla.ShowListener
    /**
     * Switches both password fields between visible and hidden text. TYPE_CLASS_TEXT is combined
     * with the variation because a variation has no effect without its class.
     */
    class ZmianaHaslaVisibilityListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int newInputType = InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordField.setInputType(newInputType);
			newPasswordField.setInputType(newInputType);
			newPasswordField.setInputType(newInputType);
		}
	}
    /**
     * Posted through a Handler so that it runs after the current message, once the dialog has
     * taken focus. It opens the soft keyboard for the focused view, and only if a view has focus.
     */
    class ZmianaHaslaKeyboardRunnable implements Runnable {
    	@Override
    	public void run() {
    		if (getActivity().getCurrentFocus() != null) {
    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.showSoftInput(getActivity().getCurrentFocus(), 0);
    		}
    	}
	}

    
	/**
	 * Background task that changes the password on the server. It uses the context kept by
	 * ProcessoInBackground, the base class that calls eseguiInBackground and, after success,
	 * finitoConSucceso.
	 */
	public static class ZmianaHaslaNaSerwerze extends UstawieniaSynchronizacja.ProcessoInBackground {
		
		protected Account account;
		protected String oldPassword;
		protected String newPassword;
		
		public ZmianaHaslaNaSerwerze(Context context, Account account, String oldPassword, String newPassword) {
			super(context);
			this.account = account;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected boolean eseguiInBackground() throws IOException {
			BazaDanychSerwer mVerifica = new BazaDanychSerwer(context);
			String token = mVerifica.zmienHaslo(account.name, oldPassword, newPassword);
			if (token != null) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// Each value is committed synchronously before the account is registered, so the
				// new password is stored even if a later step throws IOException.
				preferences.edit().putString(WyborKontaFragment.EAUDIOLOGIA_LOGIN, account.name).commit();
				preferences.edit().putString(WyborKontaFragment.EAUDIOLOGIA_HASLO, newPassword).commit();
				// Registers the account with the server token before synchronizing, so
				// synchronizuj runs against the account that was just changed.
				new BazaDanychSerwer(context).ustalKonto(account.name, account.type, token);
				new SynchronizacjaDanych(context).synchronizuj();
			}
			return (token != null);
		}
		
		@Override
		protected void finitoConSucceso() {
			// Ends the synchronization settings screen through its static instance and shows a
			// confirmation toast.
			UstawieniaSynchronizacja.ustawieniaSynchronizacja.zakoncz(true);
			Toast.makeText(context, R.string.etykietaHasloZostaloZmienione, Toast.LENGTH_LONG).show();
		}
	}

    
	/**
	 * Listener przycisku Zmień.
	 * Sprawdza pola i uruchamia zmianę hasła na serwerze.
	 */
	@Override
	public void onClick(View view) {
		// Waliduj pola pod kątem ustawionych wymagań 
        //   a) adres poczty elektronicznej prawidłowy
		boolean invalidEmail = (
			loginField.getText() == null  ||
			!Patterns.EMAIL_ADDRESS.matcher(loginField.getText()).matches()
		);
		// Both password checks need at least 5 characters. For example, "abcd" (length 4) is
		// marked with an error, and "abcde" passes.
		boolean invalidNewPassword = newPasswordField.getText()  == null || newPasswordField.getText().length()<5;
		boolean invalidPassword = passwordField.getText() == null || passwordField.getText().length()<5;
		//   b) hasło prawidłowe
		if (invalidNewPassword) {
			newPasswordField.setError( getString(R.string.etykietaZaKrotkieHaslo) ); // Hasło musi mieć przynajmniej 5 liter. 
			newPasswordField.requestFocus();
		}
		// Errors are checked in the order new password, password, login. Each invalid field calls
		// requestFocus, and the last call wins, so focus ends on the highest invalid field in the
		// form. For example, with an invalid login and a short password, focus goes to the login
		// field.
		if (invalidPassword) {
			passwordField.setError( getString(R.string.etykietaZaKrotkieHaslo) ); // Hasło musi mieć przynajmniej 5 liter. 
			passwordField.requestFocus();
		}
		if (invalidEmail) {
			loginField.setError( getString(R.string.etykietaNiepoprawnyEmail) );  // "Niepoprawny adres poczty elektronicznej" 
			loginField.requestFocus();
		}
		// The task starts only when all three checks pass. The dialog is dismissed right after the
		// task starts, without waiting for the server's answer.
		if ( !(invalidEmail || invalidPassword || invalidNewPassword) ) {
			new ZmianaHaslaNaSerwerze(
					getActivity(),
					new Account(loginField.getText().toString(), WyborKontaFragment.EAUDIOLOGIA_TYPKONTA),
					passwordField.getText().toString(),
					newPasswordField.getText().toString()
			).uruchom();
			getDialog().dismiss();	
		} // if pola poprawne
	} // onClick()
	
	
} // class ZmianaHaslaFragment
