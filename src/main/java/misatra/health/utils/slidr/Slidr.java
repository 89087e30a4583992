/*
 * Wraps an activity's window content, a fragment's main_container view or any given view inside a
 * new SliderPanel, reacts to that panel's slide callbacks, and returns a SlidrInterface whose lock
 * and unlock forward to the panel. Each path first re-parents the content: it removes the content
 * from its parent, gives it a new id, adds it to the panel, and puts the panel back at child index
 * 0. When the panel reports closed, the listener finishes the activity if its fragment back stack
 * is empty and otherwise pops one entry. While the panel slides, the three attach methods blend
 * the status bar between two colors on API 21 and up, and every SlidrConfig variant forwards
 * events to the config's optional SlidrListener.
 */
package misatra.health.utils.slidr;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;

public class Slidr {
    /**
     * Attaches a new SliderPanel to your current Activity
     *
     * @param activity Activity to attach to
     * @return SlidrInterface to unlock/lock
     */
    public static SlidrInterface attach(final AppCompatActivity activity) {
        // Passing -1 for both colors turns status-bar tinting off in the overload below. Because
        // -1 equals 0xFFFFFFFF, opaque white passed as either color also turns tinting off there.
        return attach(activity, -1, -1);
    }

    /**
     * Attaches a new SliderPanel to your current Activity with a color transition on the status bar
     *
     * @param activity      Activity to attach to
     * @param primaryColor  Origin status bar color
     * @param secondaryColor Color to transition to
     * @return SlidrInterface to unlock/lock
     */
    public static SlidrInterface attach(final AppCompatActivity activity,
                                        final int primaryColor,
                                        final int secondaryColor) {
        // There is no SlidrConfig here, so null goes to the panel, and none of this overload's
        // callbacks read a config.
        final SliderPanel panel = initSliderPanel(activity, null);
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
            @Override
            public void onStateChanged(int i) {

            }

            @Override
            public void onClosed() {
                // With an empty back stack the closed slide ends the whole activity. Otherwise
                // only the top fragment is popped and the activity stays.
                if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    activity.finish();
                    // Called straight after finish so the activity leaves with no window
                    // transition animation, since 0 means no animation resource.
                    activity.overridePendingTransition(0, 0);
                } else {
                    activity.getSupportFragmentManager().popBackStack();
                    panel.remNumber();
                }
            }

            @Override
            public void onOpened() {

            }

            @TargetApi(21)
            @Override
            public void onSlideChange(float percent) {
                // setStatusBarColor exists only from API 21 (Lollipop), which is why this runtime
                // check sits alongside @TargetApi. Either color equal to -1 skips the blend.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && primaryColor != -1 && secondaryColor != -1) {
                    // evaluate goes from primaryColor at percent 0 toward secondaryColor at 1,
                    // channel by channel. The cast unboxes the Integer it returns.
                    int color = (int) mEvaluator.evaluate(percent, primaryColor, secondaryColor);
                    activity.getWindow().setStatusBarColor(color);
                }
            }
        });
        return initInterface(panel);
    }

    /**
     * Attaches a new SliderPanel to your current Activity
     * added customization through a SlidrConfig param
     *
     * @param activity Activity to attach to
     * @param config   Slidr configuration
     * @return SlidrInterface to unlock/lock
     */
    public static SlidrInterface attach(final AppCompatActivity activity, final SlidrConfig config) {
        // Every callback below dereferences config without a null check, so this overload needs a
        // non-null SlidrConfig.
        final SliderPanel panel = initSliderPanel(activity, config);
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
            @Override
            public void onStateChanged(int i) {
                // The listener in the config is optional, so each callback checks it for null
                // before forwarding.
                if (config.getListener() != null) {
                    config.getListener().onSlideStateChanged(i);
                }
            }

            @Override
            public void onClosed() {
                // The listener hears onSlideClosed before the activity finishes or the back stack
                // is popped.
                if (config.getListener() != null) {
                    config.getListener().onSlideClosed();
                }
                if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else{
                    panel.remNumber();
                    activity.getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onOpened() {
                if (config.getListener() != null) {
                    config.getListener().onSlideOpened();
                }
            }

            @TargetApi(21)
            @Override
            public void onSlideChange(float percent) {
                // Here areStatusBarColorsValid gates tinting, in place of the -1 check used by the
                // color-only overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && config.areStatusBarColorsValid()) {
                    int color = (int) mEvaluator.evaluate(
                            percent,
                            config.getPrimaryColor(),
                            config.getSecondaryColor());
                    activity.getWindow().setStatusBarColor(color);
                }
                // Forwarding runs on every API level, after the status bar color has been set.
                if (config.getListener() != null) {
                    config.getListener().onSlideChange(percent);
                }
            }
        });
        return initInterface(panel);
    }

    /**
     * Attaches a new SliderPanel to your current Fragment
     * added customization through a SlidrConfig param
     *
     * @param fragment Fragment to attach to
     * @param config   Slidr configuration
     * @return SlidrInterface to unlock/lock
     */
    public static SlidrInterface attach(final Fragment fragment, final SlidrConfig config) {
        // Every callback reaches the host through fragment.getActivity(), so the fragment must
        // still be attached whenever the panel slides or closes.
        final SliderPanel panel = initSliderPanel(fragment, config);
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
            @Override
            public void onStateChanged(int i) {
                if (config.getListener() != null) {
                    config.getListener().onSlideStateChanged(i);
                }
            }

            @Override
            public void onClosed() {
                if (config.getListener() != null) {
                    config.getListener().onSlideClosed();
                }
                // The back stack checked is the host activity's, so closing the last entry
                // finishes the whole activity, not just the fragment.
                if (fragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    fragment.getActivity().finish();
                    fragment.getActivity().overridePendingTransition(0, 0);
                } else {
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onOpened() {
                if (config.getListener() != null) {
                    config.getListener().onSlideOpened();
                }
            }

            @TargetApi(21)
            @Override
            public void onSlideChange(float percent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && config.areStatusBarColorsValid()) {
                    int color = (int) mEvaluator.evaluate(
                            percent,
                            config.getPrimaryColor(),
                            config.getSecondaryColor());
                    fragment.getActivity().getWindow().setStatusBarColor(color);
                }
                if (config.getListener() != null) {
                    config.getListener().onSlideChange(percent);
                }
            }
        });
        return initInterface(panel);
    }



    /**
     * Moves the view with id main_container from the fragment view's parent into a new panel
     * placed at index 0. removeView only detaches a direct child, so main_container must sit
     * directly under that parent, for example as the fragment's root view. Otherwise panel.addView
     * fails because the view still has a parent. getView() must be non-null, so the fragment's
     * view has to exist already.
     */
    private static SliderPanel initSliderPanel(Fragment fragment, SlidrConfig config) {
        ViewGroup representationView = (ViewGroup) fragment.getView().getParent();
        View decoratingChild = fragment.getView().findViewById(R.id.main_container);
        representationView.removeView(decoratingChild);
        SliderPanel panel = new SliderPanel(fragment.getActivity() ,decoratingChild, config);
        // The content's id changes from main_container to slidable_content, so a second lookup by
        // main_container no longer finds it.
        panel.setId(R.id.slidable_panel);
        decoratingChild.setId(R.id.slidable_content);
        panel.addView(decoratingChild);
        // Index 0 makes the panel the parent's first child, drawn below any later siblings.
        representationView.addView(panel, 0);
        return panel;
    }

    /**
     * Takes a view and makes it slidable
     *
     * @param view   View to replace
     * @param config Slidr configuration
     * @return SlidrInterface to unlock/lock
     */
    public static SlidrInterface replace(final View view, final SlidrConfig config) {
        // The view must already sit in a ViewGroup. Its layout params are read before removal so
        // the panel can reuse the same sizing.
        final ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);

        final SliderPanel panel = new SliderPanel(view.getContext(), view, config);
        panel.setId(R.id.slidable_panel);

        view.setId(R.id.slidable_content);
        panel.addView(view);

        // The panel lays out with the view's old params but goes in at index 0, not at the view's
        // former index.
        parent.addView(panel, 0, params);
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            @Override
            public void onStateChanged(int i) {
                if (config.getListener() != null) {
                    config.getListener().onSlideStateChanged(i);
                }
            }

            @Override
            public void onClosed() {
                if (config.getListener() != null) {
                    config.getListener().onSlideClosed();
                }
                // The view's context is cast to AppCompatActivity, so any other context, including
                // a wrapper around the activity, makes each cast throw ClassCastException.
                if (((AppCompatActivity)view.getContext()).getSupportFragmentManager().getBackStackEntryCount() == 0){
                    ((AppCompatActivity)view.getContext()).finish();
                    ((AppCompatActivity)view.getContext()).overridePendingTransition(0, 0);
                }
                else{
                    ((AppCompatActivity)view.getContext()).getSupportFragmentManager().popBackStack();
                }

            }

            @Override
            public void onOpened() {
                if (config.getListener() != null) {
                    config.getListener().onSlideOpened();
                }
            }

            @TargetApi(21)
            @Override
            public void onSlideChange(float percent) {
                // This variant only forwards the slide percent; no status-bar color is applied.
                if (config.getListener() != null) {
                    config.getListener().onSlideChange(percent);
                }
            }
        });

        // lock and unlock here delegate straight to the panel, the same as initInterface.
        return new SlidrInterface() {
            @Override
            public void lock() {
                panel.lock();
            }

            @Override
            public void unlock() {
                panel.unlock();
            }

            @Override
            public void addViewToPanel(View view1) {
            }

            @Override
            public void removeViewToPanel(View view1) {
            }
        };
    }

    /**
     * Picks what to wrap from the back-stack state. With fragments on the back stack it takes
     * child 0 of the main_container view; otherwise it takes child 0 of the decor view. Either way
     * that child is detached, given a new id, put into the panel, and the panel is added back at
     * index 0.
     */
    private static SliderPanel initSliderPanel(AppCompatActivity activity, SlidrConfig config) {
        SliderPanel panel;

        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // findViewById returns null when there is no main_container, and the next line would
            // then throw. Activities reaching this branch therefore need that container.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.main_container);
            View oldScreen = decorView.getChildAt(0);
            decorView.removeView(oldScreen);

            panel = new SliderPanel(activity, oldScreen, config);

            panel.setId(R.id.slidable_panel);
            oldScreen.setId(R.id.slidable_content);
            panel.addView(oldScreen);
            decorView.addView(panel, 0);

        }
        else{
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View oldScreen = decorView.getChildAt(0);
            // The child must be detached before panel.addView, which rejects a view that still has
            // a parent.
            decorView.removeViewAt(0);
            panel = new SliderPanel(activity, oldScreen, config);
            panel.setId(R.id.slidable_panel);
            oldScreen.setId(R.id.slidable_content);
            panel.addView(oldScreen);
            decorView.addView(panel, 0);
        }

        return panel;
    }

    private static SlidrInterface initInterface(final SliderPanel panel) {
        return new SlidrInterface() {
            @Override
            public void lock() {
                panel.lock();
            }

            @Override
            public void unlock() {
                panel.unlock();
            }

            @Override
            public void addViewToPanel(View view1) {

            }

            @Override
            public void removeViewToPanel(View view1) {

            }
        };
    }
}
