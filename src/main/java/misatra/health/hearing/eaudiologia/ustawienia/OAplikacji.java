/*
 * About screen. The activity only shows a dialog with the icon and name taken from BadanieSluchu
 * statics, the installed version name, and labels whose links can be tapped. OK or back finishes
 * the activity, which ends the screen.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.BadanieSluchu;

public class OAplikacji extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Shows the dialog only on first creation. On recreation the fragment manager restores it.
        if(savedInstanceState == null)
        {
            new OAplikacjiFragment().show(getSupportFragmentManager(), null);
        }
    }

    public static class OAplikacjiFragment extends DialogFragment
    {
        @SuppressLint("InflateParams")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog;
            final TextView etykietaWersja;

            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.o_aplikacji, null);

            ((ImageView)dialogView.findViewById(R.id.logoOProgramie)).setImageResource(BadanieSluchu.IKONA);
            ((TextView)dialogView.findViewById(R.id.etykietaNazwaAplikacji)).setText(BadanieSluchu.NAZWAAPLIKACJI);

            etykietaWersja = (TextView)dialogView.findViewById(R.id.etykietaWersja);
            try
            {
                // Looks up this app's own package to read versionName for the %%wersja
                // placeholder.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                etykietaWersja.setText(getString(R.string.etykietaWersja).replace("%%wersja", pInfo.versionName));
            }
            catch(PackageManager.NameNotFoundException e)
            {
                // If the lookup fails, the label is hidden rather than left showing the bare
                // template.
                etykietaWersja.setVisibility(View.GONE);
            }
            ((TextView)dialogView.findViewById(R.id.etykietaEmailAutora)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)dialogView.findViewById(R.id.etykietaStronaWeb)).setMovementMethod(LinkMovementMethod.getInstance());

            builder.setView(dialogView);
            builder.setPositiveButton(R.string.przyciskOk, new OkClickListener());

            builder.setOnKeyListener(new BackKeyListener());

            dialog = builder.create();

            dialog.setInverseBackgroundForced(true);
            // Blocks outside taps, so only OK or back closes the screen.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        class OkClickListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().finish();
            }
        }

        class BackKeyListener implements DialogInterface.OnKeyListener
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back finishes the activity. Returning false keeps the key unconsumed.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    getActivity().finish();
                }
                return false;
            }
        }
    }
}
