/*
 * Feeds a ViewPager one FragmentTabs page per position, each built from the Month at that position
 * and handed the spinner count given at construction.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import misatra.health.fragments.FragmentTabs;
import misatra.health.objects.Month;

import java.util.ArrayList;

/**
 * This class is a custom adapter for a ViewPager that gets filled with
 * a FragmentTabs for every month in the given list.
 */

public class MonthsAdapter extends FragmentStatePagerAdapter {

    FragmentTabs currentFragment;
    Context context;
    ArrayList<Month> months;
    /**
     * This is the page count reported to the pager and is stored apart from months, so it must not
     * exceed months.size() or getItem indexes past the list.
     */
    int monthCount;
    int spinnerCount;

    public MonthsAdapter(Context context, FragmentManager fm, int count, ArrayList<Month> months, int spinnerCount) {
        super(fm);
        this.monthCount=count;
        this.context=context;
        this.months=months;
        this.spinnerCount=spinnerCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment and overwrites currentFragment, so that field holds
        // the page the pager created last, not necessarily the visible one.
        currentFragment=new FragmentTabs(context,5,months.get(position));
        currentFragment.setSpinnerCount(spinnerCount);

        return currentFragment;
    }

    @Override
    public float getPageWidth(int position) {
        return 1;
    }

    @Override
    public int getCount() {
        return monthCount;
    }
}
