/*
 * Each row is a ViewPager as wide as the screen. Which page each position shows, 0 or 1, is stored
 * in mItemSwipedStates, so a recycled row reopens on the page the user left. Binding clears old
 * listeners, jumps to the saved page, then adds a listener that writes page changes back. The
 * states list is sized from the items once in the constructor, so it must keep the same length as
 * routes.
 */
package misatra.health.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPercorsiAdapter extends RecyclerView.Adapter<RecyclerViewPercorsiAdapter.ViewHolder>{

    List<String> routes;
    List<Boolean> flags;
    Context context;
    /**
     * One entry per item, all starting at primary; each entry's ordinal is used as the page index,
     * with primary 0 and secondary 1.
     */
    private List<SwipedState> mItemSwipedStates;

    private enum SwipedState {
        SHOWING_PRIMARY_CONTENT, SHOWING_SECONDARY_CONTENT
    }


    public RecyclerViewPercorsiAdapter( Context context,  List<String> items, List<Boolean> flags) {
        this.routes = items;
        this.context= context;
        this.flags = flags;

        mItemSwipedStates = new ArrayList<>();
        for(int i=0; i<items.size(); i++){
            mItemSwipedStates.add(i, SwipedState.SHOWING_PRIMARY_CONTENT);
        }

    }


    @Override
    public RecyclerViewPercorsiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewPager view = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_percorsi, parent, false);

        new ViewPagerAdapter();

        // Uses the system display metrics, so the width is the full screen width in pixels, not
        // the parent's width.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // each page spans the full screen width
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = dm.widthPixels;
        view.requestLayout();

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }




    @Override
    public void onBindViewHolder(RecyclerViewPercorsiAdapter.ViewHolder holder, final int position) {

        ((ViewPager) holder.mView).clearOnPageChangeListeners();
        ((ViewPager) holder.mView).setCurrentItem(mItemSwipedStates.get(position).ordinal());
        ((ViewPager) holder.mView).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastPageIndex = 0;

            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a drag; once a page is recorded,
                // callbacks for that same page return early.
                if (pagePosition == this.lastPageIndex) {
                    return;
                }
                // Only pages 0 and 1 map to states; any higher page leaves the stored state
                // unchanged.
                switch (pagePosition) {
                    case 0:
                        mItemSwipedStates.set(position, SwipedState.SHOWING_PRIMARY_CONTENT);
                        break;
                    case 1:
                        mItemSwipedStates.set(position, SwipedState.SHOWING_SECONDARY_CONTENT);
                        break;
                    default:
                        break;
                }
                this.lastPageIndex = pagePosition;
                Log.i("MyAdapter", "PagePosition "+position+" set to "+mItemSwipedStates.get(position).ordinal());

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });





    }


    @Override
    public int getItemCount() {
        return routes.size();
    }


    /**
     * Holds the row's ViewPager as a plain View; binding casts it back to ViewPager.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public  View mView;

        public ViewHolder(View v) {
            super(v);

            mView = v;
        }
    }

}
