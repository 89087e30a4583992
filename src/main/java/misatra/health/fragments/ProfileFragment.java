/*
 * Profile tab with no view of its own. It declines every scroll request and always reports itself
 * as at the top.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import misatra.health.interfaces.IsChildRequestScrollListenerSwipe;

public class ProfileFragment extends Fragment implements IsChildRequestScrollListenerSwipe {

    public ProfileFragment(){

    }

    /**
     * Stores flag in the arguments; nothing shown reads it back.
     */
    public static ProfileFragment newInstance(int flag) {
        Bundle extras = new Bundle();
        extras.putInt("flag", flag);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Returns false whatever the arguments are.
     */
    @Override
    public boolean requestScroll(boolean canScrollUp, boolean notIsTop) {
        return false;
    }

    public boolean isTop() {
        return true;
    }
}
