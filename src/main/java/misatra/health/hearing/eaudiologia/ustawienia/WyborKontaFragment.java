package misatra.health.hearing.eaudiologia.ustawienia;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import misatra.health.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ta klasa reprezentuje okienko do wyboru konta do synchronizacji.
 */
public class WyborKontaFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    
	/** Znacznik do opisu i odnalezienia rodzaju opcji "jakiekolwiek konto typu Google". */
    public static final String GOOGLE_TYPKONTA = "com.google";

    /** Znacznik do opisu i odnalezienia rodzaju opcji "jakiekolwiek konto typu Facebook". */
    public static final String FACEBOOK_TYPKONTA = "com.facebook.auth.login";

    /** Znacznik do opisu i odnalezienia rodzaju opcji "konto typu eAudiologia". */
    public static final String EAUDIOLOGIA_TYPKONTA = "mobile.eaudiologia";
    
	/** Znacznik do opisu i odnalezienia rodzaju informacji "login do platformy eAudiologia". */
    public static final String EAUDIOLOGIA_LOGIN = "eaudiologiaLogin";
    
    /** Znacznik do opisu i odnalezienia rodzaju informacji "hasło do platformy eAudiologia". */
    public static final String EAUDIOLOGIA_HASLO = "eaudiologiaHaslo";
    
    /** Klucz stanu bazowego. */
    public static final String KLUCZ_STANBAZOWY = "kluczStanBazowy";
    
    /** Klucz kolumny z opisem opcji w komponencie {@link SimpleAdapter}. */
    public static final String OPCJA = "opcja";
        
    /** Nazwy kont na liście. */
    protected ArrayList<String> accountNames = new ArrayList<>();
    /** Typy kont na liście. */
    protected ArrayList<String> accountTypes = new ArrayList<>();

    /** Komponent listy opcji do wyboru przez użytkownika. */
    ListView accountList;
    
    /** Komponent przycisku OK. */
    protected Button okButton;

    /**
     * Pozycja zaznaczonego wiersza na liście.
     */
    protected int checkedIndex = -1;
    
    
    /**
     * Tworzy okno dialogowe.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Dodaj tytuł okna
        builder.setTitle(getString(R.string.tytulWlasciwosciWyborKonta).replace("%%nazwa", getString(R.string.nazwaAplikacji)));
        // Uzyskaj tło okna
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.wybor_konta, null);
        builder.setView(view);
        
        // Skojarz listę w oknie z adapterem
        accountList = (ListView) view.findViewById(R.id.listaOpcji);
        accountList.setAdapter( createAccountAdapter() );
        accountList.setOnItemClickListener(WyborKontaFragment.this);

        // Znajdź pozycję zaznaczonego wiersza
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String preferenceUserName = preferences.getString("synchronizacjiKonto", null);
        String preferenceUserType = preferences.getString("synchronizacjiTypKonta", null);
        int selectedPosition = -1;
        if (preferenceUserName!=null && preferenceUserType!=null)
        	for (int i=0; i<Math.min(accountNames.size(), accountTypes.size()); i++) {
        		if (preferenceUserName.equals(accountNames.get(i)) && preferenceUserType.equals(accountTypes.get(i))) {
        			selectedPosition = i;
        		}
        	}
        accountList.setItemChecked(selectedPosition, true);

        // Dodaj przyciski
        builder.setPositiveButton(R.string.przyciskOk,  null); // positive button obsługujemy osobno
        builder.setNegativeButton(
        		R.string.przyciskAnuluj, 
        		new WyborKontaCancelListener()
        );
        builder.setOnKeyListener(new WyborKontaKeyListener());
        //  Zwróć okno dialogowe
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new WyborKontaShowListener());
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
    
    
    /**
     * Dodaje konta do listy, o ile jest uprawnienie do odczytu kont.
     * 
     * @param names Nazwy na liście kont
     * @param types Typy na liście kont
     * @param type Typ kont do dodania do listy
     */
    protected void addAccountsOfType(ArrayList<String> names, ArrayList<String> types, String type) {
    	if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS)==PackageManager.PERMISSION_GRANTED) {
			Account[] accounts = AccountManager.get(getContext()).getAccountsByType(type);
			for (int i=0; i<accounts.length; i++) if (!names.contains(accounts[i].name)) {
				names.add(accounts[i].name);
				types.add(accounts[i].type);
			}
    	}
    }

    
    /**
     * Tworzy nowy adapter dla listy kont do synchronizacji.
     * 
     * @return Nowy {@link SimpleAdapter}
     */
    protected SimpleAdapter createAccountAdapter() {
    	accountNames.clear();
    	accountTypes.clear();
		// Wykaz kont typu com.google i com.facebook.auth.login oraz konta eAudiologia
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	addAccountsOfType(accountNames, accountTypes, GOOGLE_TYPKONTA);
    	addAccountsOfType(accountNames, accountTypes, FACEBOOK_TYPKONTA);
		accountNames.add( preferences.getString(EAUDIOLOGIA_LOGIN, null) );
		accountTypes.add(EAUDIOLOGIA_TYPKONTA);
		// Przygotuj listę wierszy
		String inneKonto = getActivity().getString(R.string.opcjaInneKonto);
		List<Map<String,String>> accountList = new ArrayList<>();
		for (int i=0; i<Math.min(accountNames.size(), accountTypes.size()); i++) {
			Map<String,String> item = new HashMap<>(2);
			String accountDescription = inneKonto;
			if (accountTypes.get(i) != EAUDIOLOGIA_TYPKONTA) {
				accountDescription = accountNames.get(i);
			}
			item.put(OPCJA, accountDescription);
			accountList.add(item);
		}
		// Dodaj kontrolkę listy
		return new SimpleAdapter(
			getActivity(), 
			accountList, 
			android.R.layout.simple_list_item_1, 
			new String[] { OPCJA }, 
			new int[] { android.R.id.text1 }
		);
    }
    

    class WyborKontaCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getActivity().finish();
		}
    }
    
    
    class WyborKontaKeyListener implements DialogInterface.OnKeyListener {
		/**
		 * Sprawdza, czy wciśnięto przycisk "wstecz".
		 * 
		 * @param dialog Okno dialogowe
		 * @param keyCode Kod wciśniętego przycisku
		 * @param event Zdarzenie wciśnięcia
		 * @return false do przekazania sterowania do kolejnego etapu/etapu standardowego
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) getActivity().finish();
			return false; // do następnego etapu obsługi przycisku
		}
    }
    
    class WyborKontaShowListener implements DialogInterface.OnShowListener {
		/**
		 * Po wyświetleniu okna dialogowego.
		 * Należy się stąd odwoływać do przycisków potwierdzających, ponieważ dopiero teraz są dostępne.
		 */
		@Override
		public void onShow(DialogInterface dialog) {
			// Uzyskaj uchwyt do przycisku OK
			okButton = ( (AlertDialog) getDialog() ).getButton(DialogInterface.BUTTON_POSITIVE);
			okButton.setEnabled(accountList.getCheckedItemPosition()!=ListView.INVALID_POSITION);
			okButton.setOnClickListener(WyborKontaFragment.this);
		}
    }

    
	/**
	 * Listener przycisku OK (Potwierdź). The module's own account opens the sign-in dialog; a
	 * device account signs in at once with a token generated from its name.
	 */
	@Override
	public void onClick(View view) {
		int pozycja = accountList.getCheckedItemPosition();
		String nazwa = accountNames.get(pozycja);
		if (accountTypes.get(pozycja) == EAUDIOLOGIA_TYPKONTA)
			new LogowanieFragment().show(getFragmentManager(), null);
		else
			new LogowanieFragment.LogujNaSerwer(getActivity(), nazwa, accountTypes.get(pozycja), Zeton.wygeneruj(nazwa), null).uruchom();
		dismiss();
	}
	
	
	/**
	 * Reakcja na wybranie opcji z listy.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long typeId) {
		// Włącz przycisk zatwierdzenia
		AlertDialog dialog = (AlertDialog)getDialog();
		if (dialog != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}
   
}
