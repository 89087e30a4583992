/*
 * Password reminder dialog that asks for an account e-mail. In portrait it focuses the field and
 * opens the keyboard. When shown, its positive button is relabelled and sent to onClick, which
 * validates the address. A valid address starts WyslijHaslo and closes the dialog. WyslijHaslo
 * asks the server to e-mail the password and shows a toast saying whether the address was known.
 * Cancel and back finish the host activity.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;

import java.io.IOException;

public class PrzypomnienieHaslaFragment extends DialogFragment implements View.OnClickListener
{
    protected EditText emailField;
    protected Button okButton;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog;

        builder.setTitle(R.string.tytulWlasciwosciPrzypomnienieHasla);
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.przypomnienie_hasla, null);

        emailField = (EditText)dialogView.findViewById(R.id.okienkoEdycjiLogin);
        // The keyboard is opened automatically only in portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Posted rather than run directly, so the focus and keyboard request run after
            // onCreateDialog has returned.
            emailField.postDelayed(new ShowKeyboardRunnable(), 0);
        }

        builder.setView(dialogView);
        // Placeholder. DialogShowListener relabels this button and replaces its click handling
        // with validation.
        builder.setPositiveButton(R.string.przyciskWyslij, null);
        builder.setNegativeButton(R.string.przyciskAnuluj, new CancelClickListener());

        builder.setOnKeyListener(new BackKeyListener());

        dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener());
        dialog.setInverseBackgroundForced(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    class ShowKeyboardRunnable implements Runnable
    {
        @Override
        public void run()
        {
            emailField.requestFocus();
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(emailField, 0);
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
            okButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            // The button is created with the przyciskWyslij label and shows przyciskOk once
            // visible.
            okButton.setText(getString(R.string.przyciskOk));
            okButton.setOnClickListener(PrzypomnienieHaslaFragment.this);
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

    @Override
    public void onClick(View v)
    {
        if(okButton == v)
        {
            // The address must match the platform's e-mail pattern before anything is sent.
            boolean nieprawidlowyEmail = emailField.getText() == null || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches();

            if(nieprawidlowyEmail)
            {
                emailField.setError(getString(R.string.etykietaNiepoprawnyEmail));
                emailField.requestFocus();
            }
            if(!nieprawidlowyEmail)
            {
                // Wraps the address in an Account of the own-account type. WyslijHaslo uses only
                // its name.
                new WyslijHaslo(getActivity(), new Account(emailField.getText().toString(), "mobile.eaudiologia")).uruchom();
                getDialog().dismiss();
            }
        }

    }

    public static class WyslijHaslo extends UstawieniaSynchronizacja.ProcessoInBackground
    {
        /**
         * Stays false unless the server call reports that the e-mail was sent.
         */
        protected Boolean emailSent = false;
        protected Account account;

        public WyslijHaslo(Context context, Account account)
        {
            super(context);
            this.account = account;
        }

        @Override
        protected boolean eseguiInBackground() throws IOException
        {
            // Returns true even when the server does not send the mail, so the success step always
            // runs and can report either outcome. An IOException propagates to the base class.
            emailSent = new BazaDanychSerwer(context).wyslijEmailZHaslem(account.name);
            return true;
        }
        @Override
        protected void finitoConSucceso()
        {
            // Calls finish on the shared settings instance before showing the result toast through
            // the stored context.
            UstawieniaSynchronizacja.ustawieniaSynchronizacja.finish();
            // Starts from the unknown-address message and switches to the sent message, with
            // %%email filled in, only when emailSent is true.
            String text = context.getString(R.string.etykietaNieznanyEmail);
            if(emailSent)
            {
                text = context.getString(R.string.etykietaWyslanoEmail).replace("%%email", account.name);
            }
            Toast.makeText(context,
                    text,
                    Toast.LENGTH_LONG).show();
        }
    }
}
