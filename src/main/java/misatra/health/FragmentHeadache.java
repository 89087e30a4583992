/*
 * Shows a bottom-sheet dialog whose content comes from the fragment_headache layout. newInstance
 * attaches an empty argument bundle, and onCreateView only inflates that layout and returns it.
 */
package misatra.health;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentHeadache extends BottomSheetDialogFragment {

    View rootView;

    public static FragmentHeadache newInstance() {
        Bundle args = new Bundle();
        FragmentHeadache frag = new FragmentHeadache();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflating with a null parent means the layout parameters on the XML root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_headache, null);

        return rootView;
    }

}
