/*
 * Offers a two-item choice for the case where calibration data for the bundled headphones is
 * missing, with one icon per option and texts from string arrays. The first item opens
 * KalibracjaBekesyegoFragment set up with argument 1 and shows its information dialog. The second
 * opens AudiometriaTonalnaFragment with a WspKalibMobile(6) object as its arguments bundle and
 * shows an information dialog whose target is that new fragment. Both are placed through
 * BadanieSluchu.sostituisciFragment and added to the back stack.
 */
package misatra.health.hearing.eaudiologia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import misatra.health.R;

import java.util.ArrayList;

public class BrakWspKalibSluchawkiZZestawuFragment extends WyborFragment implements AdapterView.OnItemClickListener{
	

	public BrakWspKalibSluchawkiZZestawuFragment(){
		// The icons must be listed in the same order as the entries of opcjeSluchawkiZZestawu, one
		// per option.
		ArrayList<Integer> zdjeciaOpcji = new ArrayList<Integer>();
		zdjeciaOpcji.add(R.drawable.ic_balance);
		zdjeciaOpcji.add(R.drawable.ic_forward);


		inicjalizuj(R.string.etykietaSluchawkiZZestawuOpisWyboru,
				R.array.opcjeSluchawkiZZestawu, R.array.opisOpcjiSluchawkiZZestawu, zdjeciaOpcji);
	}

	@Override
	public View onCreateView(LayoutInflater inflator,ViewGroup kontener, Bundle instancjaStanu){
		super.onCreateView(inflator, kontener, instancjaStanu);

		// rootView is filled by the superclass onCreateView, so that call must come first.
		ListView listaOpcji = (ListView)rootView.findViewById(R.id.listaOpcji);
		listaOpcji.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> kontenerOpcji, View opcja, int indeks, long identyfikator){
		BadanieFragment nowyFragment = null;
		
		// Indices other than 0 and 1 do nothing.
		switch(indeks){
		case 0: 
			nowyFragment= new KalibracjaBekesyegoFragment();
	    	((KalibracjaBekesyegoFragment)nowyFragment).ustalArgumenty(1);

			((BadanieSluchu)getActivity()).sostituisciFragment(nowyFragment,false);

            new KalibracjaBekesyegoFragment.OknoDialogoweInformacjiOKalibracjiFragment().show(getFragmentManager(),null);
			return;
		case 1:
			nowyFragment = new AudiometriaTonalnaFragment();
            WspKalibMobile wspKalibMobile = new WspKalibMobile(6);
			nowyFragment.setArguments(wspKalibMobile);
            ((BadanieSluchu)getActivity()).sostituisciFragment(nowyFragment,false);


            AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment fragmentDialogowy = new AudiometriaTonalnaFragment.OknoDialogoweInformacjiOAudiometriiTonalnejFragment();
            // Setting the target lets the dialog deliver its result to the audiometry fragment it
            // belongs to.
            fragmentDialogowy.setTargetFragment(nowyFragment, 0);
            fragmentDialogowy.show(getFragmentManager(), null);

            return;
		}
			
	}

	
	

}
