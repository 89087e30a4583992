package misatra.health.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import misatra.health.R;
import misatra.health.utils.slidr.Slidr;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrPosition;

/**
 * Base of the screens that close with a swipe from the left edge. As the app's own settings
 * screens do, the view R.id.content_container inside the fragment's view is wrapped in a slider
 * panel, so the fragment's view stays in its container where the fragment manager looks for it.
 * Closing the panel pops the back stack, or finishes the activity when the stack is empty.
 */
public class SlidingFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // A wrapped view takes another id, so each view is wrapped once.
        View content = getView() == null ? null : getView().findViewById(R.id.content_container);
        if (content != null)
            Slidr.replace(content, new SlidrConfig.Builder().position(SlidrPosition.LEFT).build());
    }
}
