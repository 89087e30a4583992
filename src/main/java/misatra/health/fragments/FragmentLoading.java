/*
 * Shows a fragment that only inflates the loading layout; newInstance gives it an empty argument
 * bundle, and it holds no state.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;

public class FragmentLoading extends Fragment{
    public static FragmentLoading newInstance(){
        Bundle bundle = new Bundle();
        FragmentLoading fragment = new FragmentLoading();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching; the container attaches the view.
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
