/*
 * Main menu with two rows. The first starts a new test by swapping in the headphone selection
 * fragment. The second runs WczytanieWynikowBadan, a background task that fills a WynikiBadan
 * object from the repository. When it finishes, it shows a toast if there are no results, or
 * otherwise replaces the screen with a result view.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Menu principal (lista de opcoes) do modulo de procedimento de avaliacao audiometrica.
 */
public class WyborGlownyFragment extends WyborFragment implements AdapterView.OnItemClickListener {

    /**
     * Construtor
     */
    public WyborGlownyFragment() {
        // Icon order must match the option arrays: new test first, saved results second.
        ArrayList<Integer> iconIdList = new ArrayList<Integer>();

        iconIdList.add(R.drawable.ic_add_black);
        iconIdList.add(R.drawable.ic_folder_open_black);
        inicjalizuj(R.string.etykietaWyboruGlownegoOpisWyboru, R.array.opcjeWyboruGlownego,  R.array.opisOpcjiWyboruGlownego, iconIdList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base call inflates rootView and sets the adapter, so it must come before looking up
        // views.
        super.onCreateView(inflater, container, savedInstanceState);

        ListView listaOpcji = (ListView) rootView.findViewById(R.id.listaOpcji);
        listaOpcji.setOnItemClickListener(this);

        ((TextView) rootView.findViewById(R.id.etykietaOpisWyboru)).setVisibility(View.GONE); // nao necessario neste fragmento

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No row is hidden here, so the clicked position equals the array index; any other
        // position does nothing.
        switch (position)
        {
            case 0: // nova audiometria
                // Mostra a lista de tipos de fones
                ((BadanieSluchu)getActivity()).sostituisciFragment(new WyborSluchawekFragment(), false);
                break;

            case 1:
                new WczytanieWynikowBadan((BadanieSluchu) getActivity()).uruchom();
                break;
        }
    }

    // Carregamento do historico de resultados de exames
    public static class WczytanieWynikowBadan extends BadanieSluchu.ProcessoInBackground {
        /**
         * Filled by eseguiInBackground and read afterwards in finitoConSucceso.
         */
        protected VisualizzaRisultatiFragment.WynikiBadan results = new VisualizzaRisultatiFragment.WynikiBadan();

        public WczytanieWynikowBadan(Context context) {
            super(context);
        }

        @Override
        public boolean eseguiInBackground() throws IOException {

            return Repozytorium.wczytajBadania(context, results);
        }

        @Override
        protected void finitoConSucceso() {
            // An empty id list means no stored tests, so a message is shown and the current screen
            // stays.
            if (results.id.size() == 0) {
                Toast.makeText(context, context.getString(R.string.etykietaBrakWykonanychBadan),Toast.LENGTH_LONG).show();
                return;
            }

            // Mostra os resultados
            VisualizzaRisultatiFragment fragment = new VisualizzaRisultatiFragment();
            fragment.ustalArgumenty(results, false);
            ((BadanieSluchu)BadanieSluchu.badanieSluchu).sostituisciFragment(fragment, false);
        }
    }
}
