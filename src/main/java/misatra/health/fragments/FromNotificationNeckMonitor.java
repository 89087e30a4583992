/*
 * Shows the screen opened from a neck-monitor notification, which offers yes, no and disable
 * actions on a card. When the freq_neckmonitor preference equals the adaptive choice, yes moves
 * the stored interval currentAdaptiveMins one step longer and no moves it one step shorter. Both
 * then call NotificationCenter.setNotification_NeckMonitor with true. Disable turns the monitor's
 * switch off and cancels notification 0. Whatever button is pressed, the actions card then slides
 * up by its own height and is removed from the layout when the animation ends.
 */
package misatra.health.fragments;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.calendar.AnimatorListener;

/**
 * @see NotificationCenter
 */
public class FromNotificationNeckMonitor extends Fragment implements View.OnClickListener {

    View rootView;
    CardView actionsCard;

    /**
     * Builds the fragment with an empty arguments bundle; nothing here reads from it.
     */
    public static FromNotificationNeckMonitor newInstance() {
        Bundle extras = new Bundle();
        FromNotificationNeckMonitor fragment = new FromNotificationNeckMonitor();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater li, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = li.inflate(R.layout.fragment_from_notification_neckmonitor, container, false);
        // Needed so that onOptionsItemSelected receives the toolbar's home item.
        setHasOptionsMenu(true);
        rootView.findViewById(R.id.yes).setOnClickListener(this);
        rootView.findViewById(R.id.no).setOnClickListener(this);
        rootView.findViewById(R.id.disable).setOnClickListener(this);
        // Kept in a field because onClick animates it after any of the three buttons.
        actionsCard = (CardView) rootView.findViewById(R.id.cardview_actions);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the whole host activity, and every item, handled or not, is reported as
        // consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yes:
                // Only the adaptive frequency changes the interval. If freq_neckmonitor was never
                // set, it defaults to the once-a-day string, so this block is skipped.
                if (getActivity().getSharedPreferences("",Context.MODE_PRIVATE)
                        .getString("freq_neckmonitor",getActivity().getString(R.string.frequencyOnceADay))
                        .equals(getActivity().getString(R.string.frequencyAdaptive))){
                    // A missing value starts at 60, so the first yes stores 120 and the first no
                    // stores 30.
                    int mins = getActivity().getSharedPreferences("",Context.MODE_PRIVATE)
                            .getInt("currentAdaptiveMins", 60);
                    // Steps up the ladder 15, 30, 60, 120, 180, 240: for example, 60 becomes 120
                    // and 180 becomes 240. A value of 240, or any value off the ladder, is written
                    // back unchanged.
                    switch (mins){
                        case 15:mins *= 2;break;
                        case 30:mins *= 2;break;
                        case 60:mins *= 2;break;
                        case 120:mins += 60;break;
                        case 180:mins += 60;break;
                    }
                    getActivity().getSharedPreferences("",Context.MODE_PRIVATE)
                            .edit().putInt("currentAdaptiveMins",mins).apply();
                }
                NotificationCenter.setNotification_NeckMonitor(getActivity(),true);
                break;
            case R.id.no:
                if (getActivity().getSharedPreferences("",Context.MODE_PRIVATE)
                        .getString("freq_neckmonitor",getActivity().getString(R.string.frequencyOnceADay))
                        .equals(getActivity().getString(R.string.frequencyAdaptive))){
                    int mins = getActivity().getSharedPreferences("",Context.MODE_PRIVATE)
                            .getInt("currentAdaptiveMins", 60);
                    // Walks the same ladder downward: 30 becomes 15, 120 becomes 60 and 240
                    // becomes 180. A value of 15, or any value off the ladder, stays as it is.
                    switch (mins){
                        case 30:mins /= 2;break;
                        case 60:mins /= 2;break;
                        case 120:mins /= 2;break;
                        case 180:mins -= 60;break;
                        case 240:mins -= 60;break;
                    }
                    getActivity().getSharedPreferences("",Context.MODE_PRIVATE)
                            .edit().putInt("currentAdaptiveMins",mins).apply();
                }
                NotificationCenter.setNotification_NeckMonitor(getActivity(),true);
                break;
            case R.id.disable:
                // commit writes synchronously, unlike the apply calls above, so the switch is
                // stored as off before notification 0 is cancelled.
                getActivity().getSharedPreferences("", Context.MODE_PRIVATE)
                        .edit().putBoolean("switch_neckmonitor",false)
                        .commit();
                ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(0);
                break;
        }
        // Moves the card up by its measured height without fading it, since alpha stays at 1.
        // Setting it to GONE at the end frees its space in the layout.
        actionsCard
                .animate()
                .translationY(actionsCard.getHeight() * -1)
                .alpha(1f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        actionsCard.setVisibility(View.GONE);
                    }
                });
    }
}
