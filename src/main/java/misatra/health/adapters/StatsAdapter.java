/*
 * Supplies the statistics pager's pages by position, creating a new FragmentStat0General,
 * FragmentStat1Evacuazioni or FragmentStat2Pasti for positions 0, 1 and 2. The page count comes
 * from the caller.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import misatra.health.fragments.FragmentStat0General;
import misatra.health.fragments.FragmentStat1Evacuazioni;
import misatra.health.fragments.FragmentStat2Pasti;

public class StatsAdapter extends FragmentStatePagerAdapter {
    int count;
    /**
     * Holds the fragment most recently created by getItem.
     */
    Fragment currentFragment;
    Context context;

    public StatsAdapter(Context context, FragmentManager fm, int count) {
        super(fm);
        this.count=count;
        this.context=context;
    }

    @Override
    public Fragment getItem(int i) {
        // A position with no case creates nothing and returns whatever currentFragment last held.
        switch (i) {
            case 0:
                currentFragment = FragmentStat0General.newInstance();
                break;
            case 1:
                currentFragment = FragmentStat1Evacuazioni.newInstance();
                break;
            case 2:
                currentFragment = FragmentStat2Pasti.newInstance();
                break;

        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        // Returns the count passed in, so the caller decides how many positions getItem is asked
        // for.
        return count;
    }

}
