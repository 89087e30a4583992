package misatra.health.hearing.eaudiologia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import misatra.health.R;
import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;
import misatra.health.hearing.eaudiologia.baza.Repozytorium;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Selecao do modo de correcao a se aplicar aos dados fornecidos pela interface de audio para obter
 * os valores de nivel de audicao.
 */
public class WyborSluchawekFragment extends WyborFragment implements AdapterView.OnItemClickListener {

    public WyborSluchawekFragment() {

        ArrayList<Integer> iconIdList = new ArrayList<Integer>();

        iconIdList.add(R.drawable.ic_headset);
        iconIdList.add(R.drawable.ic_add_black);
        iconIdList.add(R.drawable.ic_forward);
        inicjalizuj(R.string.etykietaWyboruSluchawekOpisWyboru, R.array.opcjeWyboruSluchawek, R.array.opisOpcjiWyboruSluchawek, iconIdList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super so the options menu is requested from the start.
        setHasOptionsMenu(true); // indica que o fragmento possui itens de menu
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        ListView listaOpcji = (ListView) rootView.findViewById(R.id.listaOpcji);
        registerForContextMenu(listaOpcji);

        listaOpcji.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Selecao do tipo de fones para a audiometria. Use 'receivers' do kit ou outros fones disponiveis.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean wyborWspKalib;

        switch (position) {
            case 0: // receivers do kit
                // Recupera a informacao de correcao para o receiver

                wyborWspKalib = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean(this.getString(R.string.wlasciwosciWyborWspKalib), false);
                new WczytanieWspKalibracjiDlaSluchawekZZestawu((BadanieSluchu) getActivity(), wyborWspKalib).uruchom();
                break;

            case 1: // outros fones
                // Recupera o registro de dados de compensacao salvo internamente caso exista
                wyborWspKalib = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean(this.getString(R.string.wlasciwosciWyborWspKalib), false);
                new WczytanieWspKalibracjiDlaInnychSluchawek((BadanieSluchu)getActivity(), wyborWspKalib).uruchom();
                break;

            case 2: // omite correcao
                // Executa audiometria sem correcao
                // mostra a mensagem de apresentacao do procedimento
                AudiometriaTonalnaFragment fragment = new AudiometriaTonalnaFragment();
                // Skipping correction still passes a demo type, which maps to no calibration kind,
                // so later code always gets a non-null argument.
                fragment.setArguments(new WspKalibMobile(WspKalibMobile.RODZAJWSP_DEMO_INNESLUCHAWKI));

                ((BadanieSluchu)getActivity()).sostituisciFragment(fragment, false);
                AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment dialogFragment = new AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment();
                dialogFragment.setTargetFragment(fragment, 0);
                dialogFragment.show(getFragmentManager(), null);

                break;
        }
    }

    /**
     * carrega as informacoes de calibracao para os tipos de fones disponiveis para uso com a App.
     */
    public static class WczytanieWspKalibracjiDlaSluchawekZZestawu extends BadanieSluchu.ProcessoInBackground {
        private WspKalibMobile wspKalibOstatniaKalibracja = new WspKalibMobile(WspKalibMobile.RODZAJWSP_KALIBBEKESY_SLUCHAWKIZZESTAWU);
        private WspKalibMobile wspKalib = new WspKalibMobile(WspKalibMobile.RODZAJWSP_USREDNIONE_SLUCHAWKIZZESTAWU);
        /**
         * Two averaged-type objects are used: wspKalib for the direct path and wspKalibUsrednione
         * for the selection menu.
         */
        private WspKalibMobile wspKalibUsrednione = new WspKalibMobile(WspKalibMobile.RODZAJWSP_USREDNIONE_SLUCHAWKIZZESTAWU);

        private ArrayList<String> wspKalibPoprzednichBadan = new ArrayList<String>();
        private ArrayList<String> datyPoprzednichBadan = new ArrayList<String>();

        // Mostra o menu de selecao de calibracoes
        private boolean wyborWspKalib = false;

        public WczytanieWspKalibracjiDlaSluchawekZZestawu(BadanieSluchu badanieSluchu, boolean wyborWspKalib) {
            super(badanieSluchu);
            this.wyborWspKalib = wyborWspKalib;
        }

        /**
         * apresenta icone de processamento
         */
        @Override
        public void rozpocznij() {
            // Without selection, a local hit avoids any network call, so the progress icon is
            // shown only when a download will be needed.
            if (wyborWspKalib) // procura por novas devido a tarefa longa, portanto mostra icone de processamento
                BadanieSluchu.badanieSluchu.pokazIkonePrzetwarzania();
            else {
                wspKalib.wczytaj(context);
                if (!wspKalib.saDane())
                    BadanieSluchu.badanieSluchu.pokazIkonePrzetwarzania();
            }
        }

        /**
         * carregar (servidor, ou interna)
         */
        @Override
        public boolean eseguiInBackground() throws IOException {

            if (wyborWspKalib) { // opcao de selecao - pesquisa no repositorio movel e servidor web
                // tenta recuperar a calibracao do web server
                BazaDanychSerwer srvDb = new BazaDanychSerwer(context);

                srvDb.wczytajWspKalib(wspKalibUsrednione);

                // procura por um registro recente salvo internamente
                wspKalibOstatniaKalibracja.wczytaj(context);

                // carrega informacoes sobre calibracoes previas
                Repozytorium.wczytajListeWspKalib(context, wspKalibPoprzednichBadan, datyPoprzednichBadan, WspKalibMobile.RODZAJSLUCHAWEK_SLUCHAWKIZZESTAWU);

                if (!wspKalibOstatniaKalibracja.saDane() && wspKalibUsrednione.saDane()) {
                    // This compares a coefficient-type field with a calibration-kind constant; the
                    // two sets share numbers but not meaning.
                    if (wspKalibUsrednione.rodzajWsp == WspKalibMobile.RODZAJKALIBRACJI_USREDNIONA)
                        wspKalibOstatniaKalibracja = wspKalibUsrednione;
                    else // no caso de nao existir um local
                        (new BazaDanychSerwer(context)).wczytajWspKalib(wspKalibOstatniaKalibracja);
                }
            }
            else if (!wspKalib.saDane()) {
                // tenta recuperar a calibracao mais recente do web server
                BazaDanychSerwer srvDb = new BazaDanychSerwer(context);

                srvDb.wczytajWspKalib(wspKalib);

                // Caches the downloaded record locally so later runs take the quick path in
                // rozpocznij.
                if (wspKalib.saDane()) { // salva a calibracao mais recente do web server no repositorio movel
                    wspKalib.salva(context);
                }
            }

            // Always reports success; a failed download shows up only as saDane being false.
            return true;
        }

        /**
         * Mostra a progressao com a calibracao obtida
         */
        @Override
        public void finitoConSucceso() {

            // Executa audiometria para uma nova frequencia
            // mostra a mensagem de apresentacao do procedimento
            if (!wyborWspKalib  &&  wspKalib.saDane()) {
                AudiometriaTonalnaFragment fragment = new AudiometriaTonalnaFragment();
                fragment.setArguments(wspKalib); // passa a correcao carregada
                BadanieSluchu.badanieSluchu.sostituisciFragment(fragment, false);
                AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment dialogFragment = new AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment();
                dialogFragment.setTargetFragment(fragment, 0);
                dialogFragment.show(BadanieSluchu.badanieSluchu.getSupportFragmentManager(), null);
            }
            else if (wyborWspKalib  &&  wspKalibUsrednione.saDane()) {
                // Mostra o menu de seleção de correcoes anteriormente baixadas ou pede pra baixar
                WyborWspKalibracjiFragment fragmentWyb = new WyborWspKalibracjiFragment();
                fragmentWyb.ustalArgumenty(wspKalibUsrednione, wspKalibOstatniaKalibracja, wspKalibPoprzednichBadan, datyPoprzednichBadan);
                BadanieSluchu.badanieSluchu.sostituisciFragment(fragmentWyb, false);
            }
            else {
                // apresenta a descricao para o caso de nao existir dado de compensacao local
                BadanieSluchu.badanieSluchu.sostituisciFragment(new BrakWspKalibSluchawkiZZestawuFragment(), false);
            }
        }
    }

    /**
     * Recupera a calibracao mais recente localizada na memoria.
     */
    public static class WczytanieWspKalibracjiDlaInnychSluchawek extends BadanieSluchu.ProcessoInBackground {
        private WspKalibMobile wspKalibOstatniaKalibracja = new WspKalibMobile(WspKalibMobile.RODZAJWSP_KALIBBEKESY_INNESLUCHAWKI);

        private ArrayList<String> wspKalibPoprzednichBadan = new ArrayList<String>();
        private ArrayList<String> datyPoprzednichBadan = new ArrayList<String>();

        // tipo de menu - tipo de fones
        private boolean wyborWspKalib = false;

        public WczytanieWspKalibracjiDlaInnychSluchawek(BadanieSluchu badanieSluchu, boolean wyborWspKalib) {
            super(badanieSluchu);
            this.wyborWspKalib = wyborWspKalib;
        }

        /**
         * apresenta icone de processamento
         */
        @Override
        public void rozpocznij() {
            // In the pro build no progress icon is shown even when the list is loaded.
            if (wyborWspKalib  &&  !BadanieSluchu.APLIKACJAPRO)
                BadanieSluchu.badanieSluchu.pokazIkonePrzetwarzania();
        }

        /**
         * Pesquisar os dados salvos anteriormente
         */
        @Override
        public boolean eseguiInBackground() throws IOException {

            // Busca a se tem alguma informacao local de compensacao de fones
            wspKalibOstatniaKalibracja.wczytaj(context);

            if (wyborWspKalib)
                // carrega informacao sobre calibracoes previas
                Repozytorium.wczytajListeWspKalib(context, wspKalibPoprzednichBadan, datyPoprzednichBadan, WspKalibMobile.RODZAJSLUCHAWEK_INNESLUCHAWKI);

            return true;
        }

        /**
         * Mostra a progressao com a calibracao obtida
         */
        @Override
        public void finitoConSucceso() {

            // Apresenta descricao de como calibrar no caso de fones nao definidos
            if (!wspKalibOstatniaKalibracja.saDane()  &&  wspKalibPoprzednichBadan.size() == 0) { // sem dados de referencia salvos por esta App
                KalibracjaBekesyegoFragment fragment = new KalibracjaBekesyegoFragment();
                fragment.ustalArgumenty(WspKalibMobile.RODZAJSLUCHAWEK_INNESLUCHAWKI); // passa o parametro que define o tipo dos receivers (se é do kit ou outros)
                BadanieSluchu.badanieSluchu.sostituisciFragment(fragment, false);

                // Shows info msg box
                KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment dialogFragment = new KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment();
                dialogFragment.show(BadanieSluchu.badanieSluchu.getSupportFragmentManager(), null);
            }
            else { // Mostra menu com os tipos de dados de referencia de compensacao de fones
                // Without selection, the prompt fragment receives null lists and only the latest
                // local record.
                WyborWspKalibracjiFragment fragmentWyb = (wyborWspKalib? new WyborWspKalibracjiInneSluchawkiFragment() : new MonitWspKalibracjiInneSluchawkiFragment());
                fragmentWyb.ustalArgumenty(null, wspKalibOstatniaKalibracja, (wyborWspKalib? wspKalibPoprzednichBadan : null), (wyborWspKalib? datyPoprzednichBadan : null));
                BadanieSluchu.badanieSluchu.sostituisciFragment(fragmentWyb, false);
            }
        }
    }
}
