/*
 * Login dialog for the app's own e-mail and password account. It prefills both fields from the
 * default shared preferences. Once the dialog is shown, it replaces the positive button's click
 * handling so that invalid input keeps the dialog open. Valid input starts LogujNaSerwer in the
 * background and dismisses the dialog. Cancel and back finish the host activity. Two text links
 * swap this dialog for the password reminder or password change dialog. LogujNaSerwer registers
 * the account with BazaDanychSerwer. For the app's own account type it also stores the credentials
 * and the verification state, requests a verification e-mail if needed, and synchronises the data.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.eaudiologia.baza.SynchronizacjaDanych;

import java.io.IOException;

public class LogowanieFragment extends DialogFragment implements View.OnClickListener
{
    public static final String KLUCZ_STANBAZOWY = "kluczStanBazowy";

    protected View dialogView;
    protected EditText login;
    protected EditText password;
    /**
     * okButton is assigned only in DialogShowListener, so it stays null until the dialog is shown.
     */
    protected Button okButton;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog;

        builder.setTitle(R.string.tytulWlasciwosciLogowanie);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.logowanie, null);

        builder.setView(dialogView);
        // A null listener here is only a placeholder. DialogShowListener later puts its own click
        // handler on the button, so the dialog is not dismissed before validation.
        builder.setPositiveButton(R.string.przyciskOk, null);
        builder.setNegativeButton(R.string.przyciskAnuluj, new CancelClickListener());

        login = ((EditText)dialogView.findViewById(R.id.okienkoEdycjiLogin));
        password = ((EditText)dialogView.findViewById(R.id.okienkoEdycjiHaslo));
        CheckBox pokazHaslo = ((CheckBox)dialogView.findViewById(R.id.opcjaPokazHaslo));
        TekstWybieralny przypomnijHaslo = ((TekstWybieralny)dialogView.findViewById(R.id.przypomnijHaslo));
        TekstWybieralny zmienHaslo = ((TekstWybieralny)dialogView.findViewById(R.id.zmienHaslo));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the same keys that LogujNaSerwer writes after a successful login.
        login.setText(prefs.getString("eaudiologiaLogin", null));
        password.setText(prefs.getString("eaudiologiaHaslo", null));
        password.setHint(getString(R.string.podpowiedzHaslo).replace("%%nazwa", getString(R.string.nazwaAplikacji)));
        // With a remembered login, focus goes straight to the password field.
        if(prefs.getString("eaudiologiaLogin", null) != null)
        {
            password.requestFocus();
        }
        pokazHaslo.setOnCheckedChangeListener(new PasswordVisibilityListener());
        przypomnijHaslo.setOnClickListener(new RemindPasswordClickListener());
        zmienHaslo.setOnClickListener(new ChangePasswordClickListener());

        builder.setOnKeyListener(new BackKeyListener());

        dialog = builder.create();

        dialog.setOnShowListener(new DialogShowListener());
        dialog.setInverseBackgroundForced(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


    @Override
    public void onClick(View v)
    {
        // Reacts only to the positive button, which this fragment is registered on.
        if(okButton == v)
        {
            // The login must match the platform's e-mail address pattern.
            boolean nieprawidlowyEmail = login.getText() == null || !Patterns.EMAIL_ADDRESS.matcher(login.getText()).matches();
            // Requires at least 5 characters, so for example "abcd" is rejected.
            boolean zaBardzoKrotkieHaslo = password.getText() == null || password.getText().length() < 5;

            if(zaBardzoKrotkieHaslo)
            {
                password.setError(getString(R.string.etykietaZaKrotkieHaslo));
                password.requestFocus();
            }
            // The e-mail check runs after the password check, so when both fail the login field
            // keeps the focus.
            if(nieprawidlowyEmail)
            {
                login.setError(getString(R.string.etykietaNiepoprawnyEmail));
                login.requestFocus();
            }
            if(!nieprawidlowyEmail && !zaBardzoKrotkieHaslo){

                // Uses the fixed own-account type and no extra data, which sends the task into its
                // second branch.
                new LogujNaSerwer(getActivity(), login.getText().toString(), "mobile.eaudiologia", password.getText().toString(), null).uruchom();

                getDialog().dismiss();
            }
        }

    }

    class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean checked)
        {
            // Switches between masked and visible input while keeping the text class.
            password.setInputType(InputType.TYPE_CLASS_TEXT | (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            getActivity().finish();
        }
    }

    class DialogShowListener implements DialogInterface.OnShowListener
    {
        @Override
        public void onShow(DialogInterface dialog)
        {
            // Positive buttons exist only once the dialog is shown, which is why the lookup
            // happens here and not in onCreateDialog.
            okButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(LogowanieFragment.this);
        }
    }

    class BackKeyListener implements DialogInterface.OnKeyListener
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                getActivity().finish();
            }
            return false;
        }
    }

    class RemindPasswordClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Only this dialog closes. The activity stays open to host the next dialog.
            getDialog().dismiss();
            new PrzypomnienieHaslaFragment().show(getActivity().getSupportFragmentManager(), null);
        }
    }

    class ChangePasswordClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            getDialog().dismiss();
            new ZmianaHaslaFragment().show(getActivity().getSupportFragmentManager(), null);
        }
    }

    public static class LogujNaSerwer extends UstawieniaSynchronizacja.ProcessoInBackground
    {
        protected String accountType;
        protected String login;
        protected String password;
        protected String extraData;

        /**
         * Set only in the own-account branch. It stays false for other types.
         */
        protected boolean accountVerified;

        public LogujNaSerwer(Context context, String login, String accountType, String password, String extraData)
        {
            super(context);
            this.login = login;
            this.accountType = accountType;
            this.password = password;
            this.extraData = extraData;
        }

        @Override
        protected boolean eseguiInBackground() throws IOException
        {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);

            // Accounts of these types only register the token returned by the server and
            // synchronise. No credentials are stored for them. Because endsWith is called on the
            // literal, any suffix of it also matches, for example "auth.login".
            if("com.facebook.auth.login".endsWith(accountType) || "com.google".equals(accountType))
            {
                String authtoken = bazaDanychSerwer.dodajKonto(login, accountType, password, extraData);
                if(authtoken != null)
                {
                    bazaDanychSerwer.ustalKonto(login, accountType, authtoken);
                    new SynchronizacjaDanych(context).synchronizuj();
                }
                return authtoken != null;
            }

            // This is a reference comparison. It holds for the identical literal passed from
            // onClick, because equal string literals are one interned object.
            if(accountType == "mobile.eaudiologia")
            {
                String authtoken = bazaDanychSerwer.dodajKonto(login, accountType, password, extraData);
                if(authtoken != null)
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Each value gets its own editor and commit, so each write is stored before
                    // the next step runs.
                    prefs.edit().putString("eaudiologiaLogin", login).commit();
                    prefs.edit().putString("eaudiologiaHaslo", password).commit();

                    bazaDanychSerwer.ustalKonto(login, accountType, authtoken);
                    // The verification state is saved for later reads. If the account is
                    // unverified, the server is asked to send the verification link.
                    accountVerified = bazaDanychSerwer.sprawdzCzyKontoZweryfikowane();
                    prefs.edit().putBoolean("kontoZweryfikowane", accountVerified).commit();
                    if(!accountVerified)
                    {
                        bazaDanychSerwer.wyslijEmailZLinkiemWeryfikacyjnym();
                    }

                    new SynchronizacjaDanych(context).synchronizuj();
                }
                return authtoken != null;
            }
            // Any other account type reports failure without contacting the server.
            return false;
        }
        @Override
        protected void finitoConSucceso()
        {
            // Shows the verification notice only for an unverified own account, with %%login
            // replaced by the address used.
            if(accountVerified == false && accountType == "mobile.eaudiologia")
            {
                Toast.makeText(context,
                        context.getString(R.string.informacjaOWyslaniuLinkaWeryfikujacego).replace("%%login", login),
                        Toast.LENGTH_LONG).show();
            }
            // Passes true to zakoncz on the shared settings instance, both with and without the
            // toast.
            UstawieniaSynchronizacja.ustawieniaSynchronizacja.zakoncz(true);
        }
    }

}
