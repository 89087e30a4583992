package misatra.health.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.utils.slidr.SliderPanel;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrPosition;

/**
 * Base of the screens that close with a swipe from the left edge, as Slidr does for activities.
 * On resume the fragment's view is wrapped in a SliderPanel at the view's own place in its
 * container, so fragments added later stay above it. Closing the panel pops the back stack, or
 * finishes the activity when the stack is empty. Pages of a ViewPager are left alone, since the
 * pager finds its pages by their views and swipes between them.
 */
public class SlidingFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Wrapped once the fragment manager is done: right after this call it checks the view's
        // place in its container.
        if (getView() != null) getView().post(new Runnable() {
            @Override
            public void run() {
                wrap();
            }
        });
    }

    private void wrap() {
        View view = getView();
        // A view that is back from the back stack still sits in its panel.
        if (view == null || !(view.getParent() instanceof ViewGroup) || view.getParent() instanceof SliderPanel
                || view.getParent() instanceof ViewPager)
            return;
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);
        SliderPanel panel = new SliderPanel(getActivity(), view, new SlidrConfig.Builder().position(SlidrPosition.LEFT).build());
        panel.addView(view);
        parent.addView(panel, index, params);
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onClosed() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onSlideChange(float percent) {
            }
        });
    }

    /** Takes the panel away with the view, since the fragment manager removes only the view. */
    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null && view.getParent() instanceof SliderPanel) {
            ViewGroup panel = (ViewGroup) view.getParent();
            ((ViewGroup) panel.getParent()).removeView(panel);
            panel.removeView(view);
        }
        super.onDestroyView();
    }
}
