/*
 * Gives a ViewPager two FragmentTabs pages, built with the values 6 and 7 for positions 0 and 1
 * and with no month.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import misatra.health.fragments.FragmentTabs;

/**
 * This class is a custom adapter for a ViewPager that gets filled with
 * 2 possible fragments.
 */

public class PercorsiViewPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;
    Context mContext;

    public PercorsiViewPagerAdapter(Context context, FragmentManager fm, int count) {
        super(fm);
        pageCount=count;
        mContext=context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, so pageCount needs to be 2 or less for every
        // page to get a fragment.
        switch(position){
            case 0:
                return new FragmentTabs(mContext,6,null);
            case 1:
                return new FragmentTabs(mContext,7,null);
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
