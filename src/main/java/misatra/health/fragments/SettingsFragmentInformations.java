/*
 * Information screen that uses bottomsheet_dialogfragment_cal as its whole content, with no
 * toolbar, click handlers or argument reads; newInstance attaches an empty bundle.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;

public class SettingsFragmentInformations extends Fragment {



    public static SettingsFragmentInformations newInstance() {
        Bundle args = new Bundle();
        SettingsFragmentInformations fragment = new SettingsFragmentInformations();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.bottomsheet_dialogfragment_cal, container, false);


        return rootView;

    }

}
