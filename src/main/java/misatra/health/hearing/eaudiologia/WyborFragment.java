/*
 * Shows a title and a list of options built from two parallel string-array resources, each row
 * with an optional icon. Subclasses supply the resource ids by calling inicjalizuj before the view
 * is created. onCreateView inflates the layout and installs the adapter from createAdapter, which
 * pairs options with descriptions and skips positions where isItemHidden is true. The adapter dims
 * rows disabled through enabledFlags and places icons from visibleIconIds, which stays in step
 * with the displayed rows.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import misatra.health.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget generico para selecao entre opcoes de procedimentos/tarefas.
 * Cada fragment derivado define os dados a serem usados para construir os elementos de texto para uma classe de elemento.
 */
public class WyborFragment extends Fragment {
    /**
     * Map keys that bind each row's option and description to textview1 and textview2.
     */
    public static final String OPCJA = "opcja";
    public static final String OPIS = "opis";

    protected int titleResId, optionsArrayId, descriptionsArrayId;
    protected ArrayList<Integer> iconIds;
    protected View rootView;
    /**
     * Indexed by displayed row after hidden items are removed, not by array index; when null,
     * every row falls back to the adapter default.
     */
    protected boolean[] enabledFlags = null; // itens habilitados para selecao
    /**
     * Rebuilt on each createAdapter call with one entry per displayed row, so icons stay matched
     * to rows after hiding.
     */
    protected ArrayList<Integer> visibleIconIds = null;
    protected AdapterView.OnItemClickListener itemClickListener = null; // tratamento de eventos de selecao de item
    protected List<Map<String, String>> items;

    /**
     * Configura o layout com a lista de opcoes.
     */
    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.wybor, container, false);

        // This setting applies to the whole activity and stays in force after the fragment is
        // replaced.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); // orientacao do display segundo o sensor

        TextView etykietaOpisWyboru = (TextView) rootView.findViewById(R.id.etykietaOpisWyboru);
        ListView listaOpcji = (ListView) rootView.findViewById(R.id.listaOpcji);
        listaOpcji.setAdapter(createAdapter());

        // titleResId is a resource id that inicjalizuj must already have set.
        etykietaOpisWyboru.setText(titleResId);
               
        return rootView;
    }

    protected SimpleAdapter createAdapter() {
        String[] options = getResources().getStringArray(optionsArrayId);
        String[] descriptions = getResources().getStringArray(descriptionsArrayId);

        // Each call replaces items and visibleIconIds, which getView reads.
        items = new ArrayList<>();
        visibleIconIds = new ArrayList<>();

        // Rows run to the shorter array, so 3 options and 2 descriptions give 2 rows. iconIds is
        // read at the original index and must have an entry for every visible index.
        for (int pos = 0; pos < Math.min(options.length, descriptions.length); ++pos) {
            if (!isItemHidden(pos)) {
                Map<String, String> map = new HashMap<>(2);

                map.put(OPCJA, options[pos]);
                map.put(OPIS, descriptions[pos]);
                items.add(map);
                visibleIconIds.add(iconIds.get(pos));
            }
        }

        return new WyborListaAdapter(getActivity(), items, R.layout.element_wyboru,
                new String[] {OPCJA, OPIS}, new int[] {R.id.textview1, R.id.textview2}, visibleIconIds);
    }

    /**
     * Stores resource ids only and must run before onCreateView, as both subclasses here do in
     * their constructors.
     */
    public void inicjalizuj(int title, int optionsId, int descriptionsId, ArrayList<Integer> iconIdList) {
        titleResId = title;
        optionsArrayId = optionsId;
        descriptionsArrayId = descriptionsId;
        iconIds = iconIdList;
    }

    /**
     * Hook for subclasses; the base shows every row.
     */
    protected boolean isItemHidden(int pos) {
        return false;
    }

    /**
     * Extensao da SimpleAdapter para possibilitar itens desabilitados e icones
     */
    public class WyborListaAdapter extends SimpleAdapter {
        @SuppressWarnings("UnusedParameters")
        public WyborListaAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ArrayList<Integer> iconIdList) {
            super(context, data, resource, from, to);
        }

        @TargetApi(11)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Disabled rows are drawn at half opacity; setAlpha needs API 11.
            view.setAlpha(isEnabled(position)? 1.0f : 0.5f);

            TextView e1 = (TextView) view.findViewById(R.id.textview1);
            TextView e2 = (TextView) view.findViewById(R.id.textview2);

            // A row whose text is null removes that view entirely.
            e1.setVisibility(items.get(position).get(OPCJA) != null? View.VISIBLE : View.GONE);
            e2.setVisibility(items.get(position).get(OPIS) != null? View.VISIBLE : View.GONE);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // A null icon entry keeps the icon's layout space (INVISIBLE); a position with no
            // entry removes the icon altogether (GONE).
            if (visibleIconIds != null  &&  position >= 0  &&  position < visibleIconIds.size())
                if (visibleIconIds.get(position) != null) {
                    icon.setImageResource(visibleIconIds.get(position));
                    icon.setVisibility(View.VISIBLE);
                }
                else
                    icon.setVisibility(View.INVISIBLE);
            else
                icon.setVisibility(View.GONE);

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // With no flag for the position, the adapter default applies; flags of length 1 leave
            // row 2 to it.
            return ((enabledFlags != null && position >= 0 && position < enabledFlags.length)? enabledFlags[position] : super.isEnabled(position));
        }
    }
}
