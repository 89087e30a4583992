/*
 * Lets the user choose which frequency values the test uses, and stores the choice as one string
 * preference under CZESTBADANIA. wczytajCzestWybrane reads that preference: a missing key gives
 * czestDomyslne, a stored empty string gives an empty array, and anything else is parsed by
 * Strumenti. The activity only hosts CzestBadaniaFragment. The fragment lists every value of
 * czest, ticks the stored ones and bolds the defaults. Its OK button saves the ticked values
 * through saveCzestWybrane and finishes the activity. One boolean array, checked, is shared by the
 * list, the OK button and the two shortcut buttons.
 */
package misatra.health.hearing.eaudiologia.ustawienia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.Strumenti;
import misatra.health.hearing.eaudiologia.BadanieSluchu;

import java.util.ArrayList;

public class CzestBadania extends FragmentActivity
{
    /**
     * Preference key. The stored value is whatever Strumenti.konwertujTabInt makes of the int
     * array.
     */
    public static String CZESTBADANIA = "czestBadania";
    /**
     * Every selectable value, in display order. An index here is also the list item index and the
     * index into the checked array, so the order matters.
     */
    public static int[] czest = new int[]{125,250,500,750,1000,1500,2000,3000,4000,6000,8000,10000,12000,14000,16000,18000};
    /**
     * Used when nothing is stored, and as the fallback when the user ticks nothing. Only values
     * that also appear in czest can be shown ticked or bold.
     */
    public static int[] czestDomyslne = new int[]{250,500,1000,2000,4000,6000,8000};

    /**
     * Copies the list into a new array in the same order, for example [250, 1000] becomes {250,
     * 1000}. A null list gives null.
     */
    private static int[] konwertujListeNaTablice(ArrayList<Integer> listaElementow)
    {
        int[] tab;

        if(listaElementow == null)
            tab = null;
        else{
            tab = new int[listaElementow.size()];
            for(int i = 0; i < listaElementow.size(); i++)
            {
                tab[i] = listaElementow.get(i);
            }
        }
        return tab;
    }

    public static int[] wczytajCzestWybrane(Activity activity)
    {
        SharedPreferences prefs = BadanieSluchu.podajWlasciwosci(activity);
        // Defaulting to null keeps a missing key apart from a stored empty string, and the two are
        // handled differently below.
        String wybraneCzest = prefs.getString(CZESTBADANIA, null);
        int[] wybrane;

        // No stored value yields the shared czestDomyslne array itself, not a copy, so callers
        // must not change the returned array.
        if(wybraneCzest == null)
            wybrane = czestDomyslne;
        else if("".equals(wybraneCzest))
            wybrane = new int[0];
        else
            wybrane = Strumenti.konwertujDoTabInt(wybraneCzest);

        return wybrane;
    }

    protected static void saveCzestWybrane(Activity activity, int[] czestWybrane)
    {
        SharedPreferences prefs = BadanieSluchu.podajWlasciwosci(activity);
        SharedPreferences.Editor editor = prefs.edit();

        // commit() writes before it returns, so the value is stored before the caller finishes the
        // activity.
        editor.putString(CZESTBADANIA, Strumenti.konwertujTabInt(czestWybrane));
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. After recreation the fragment manager restores the dialog,
        // so showing it again would stack a second copy.
        if (savedInstanceState == null)
            new CzestBadaniaFragment().show(getSupportFragmentManager(), null);
    }

    public static class CzestBadaniaFragment extends DialogFragment{

        @SuppressLint("InflateParams")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog;
            final boolean[] checked;
            final CharSequence[] listaCzestBadan;

            builder.setTitle(getString(R.string.tytulWlasciwosciCzestBadania));
            // The layout must contain the przyciskOk, przyciskCzestDomyslne and
            // przyciskWszystkieCzest buttons that are wired up below.
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.czest_badania, null);
            int[] czestWybrane = wczytajCzestWybrane(getActivity());
            listaCzestBadan = new CharSequence[CzestBadania.czest.length];
            checked = new boolean[listaCzestBadan.length];

            for (int i = 0; i < CzestBadania.czest.length; i++)
            {
                // Fills the %%czest placeholder of the label template, for example with 1000 for
                // the fifth entry.
                listaCzestBadan[i] = getString(R.string.czestBadania).replace("%%czest", Integer.valueOf(czest[i]).toString());

                // Bolding marks the default set so the user can see it whatever is ticked.
                if(czyCzestDomyslna(czest[i]))
                {
                    SpannableString checkedCzestString = new SpannableString(listaCzestBadan[i]);
                    checkedCzestString.setSpan(new StyleSpan(Typeface.BOLD), 0, listaCzestBadan[i].length(), 0);
                    listaCzestBadan[i] = checkedCzestString;
                }

                // An item is ticked if its value occurs anywhere in the stored selection. Stored
                // values absent from czest are dropped. For example, stored {250, 1000} ticks
                // indexes 1 and 4.
                checked[i] = false;
                for(int czest : czestWybrane){
                    checked[i] |= CzestBadania.czest[i] == czest;
                }
            }

            // The builder shows the same checked array it is given, and this listener keeps that
            // array in step with the user's taps.
            builder.setMultiChoiceItems(listaCzestBadan, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indexCzest, boolean isChecked) {
                    checked[indexCzest] = isChecked;
                }
            });
            ((Button)dialogView.findViewById(R.id.przyciskOk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Values are collected in czest order, not in the order they were tapped.
                    ArrayList<Integer> nowaLista = new ArrayList<>();

                    for(int idx = 0; idx < checked.length; idx++)
                    {
                        if(checked[idx]){
                            nowaLista.add(czest[idx]);
                        }
                    }

                    // An empty selection is never saved. The defaults are stored instead, and a
                    // toast tells the user so.
                    if(nowaLista.size() != 0) {
                        CzestBadania.saveCzestWybrane(getActivity(), konwertujListeNaTablice(nowaLista));
                    }else{
                        CzestBadania.saveCzestWybrane(getActivity(), CzestBadania.czestDomyslne);
                        Toast.makeText(getActivity(), R.string.etykietaPrzywroconoCzestDomyslne, Toast.LENGTH_LONG).show();
                    }
                    getActivity().finish();
                }
            });

            builder.setView(dialogView);
            builder.setOnKeyListener(new ExitOnBackKeyListener());

            // The dialog must be assigned before the anonymous listeners below capture it, because
            // they need its ListView.
            dialog = builder.create();

            ((Button)dialogView.findViewById(R.id.przyciskCzestDomyslne)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int idx = 0; idx < CzestBadania.czest.length; idx++)
                    {
                        // Both the array and the visible list are updated, so the saved selection
                        // matches the ticks on screen.
                        checked[idx] = czyCzestDomyslna(CzestBadania.czest[idx]);
                        dialog.getListView().setItemChecked(idx, checked[idx]);
                    }
                }
            });

            ((Button)dialogView.findViewById(R.id.przyciskWszystkieCzest)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int idx = 0; idx < CzestBadania.czest.length; idx++)
                    {
                        checked[idx] = true;
                        dialog.getListView().setItemChecked(idx, checked[idx]);
                    }
                }
            });

            // Blocks outside taps, so the activity ends only through OK or back.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * Linear search of czestDomyslne.
         */
        private boolean czyCzestDomyslna(int czest)
        {
            for(int wczest : CzestBadania.czestDomyslne)
            {
                if(czest == wczest)
                    return true;
            }
            return false;
        }

        /**
         * Back finishes the host activity. Returning false leaves the key unconsumed, so the
         * dialog still handles it as usual.
         */
        class ExitOnBackKeyListener implements DialogInterface.OnKeyListener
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
    }
}
