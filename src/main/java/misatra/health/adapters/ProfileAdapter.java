package misatra.health.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import misatra.health.fragments.ProfileFragment1Anagrafica;
import misatra.health.fragments.ProfileFragment2Sanita;

/**
 * The two profile tabs: personal data, then health. getItem returns the page the fragment manager
 * already holds for the given pager, so callers reach the live page; a new page is made only when
 * there is none yet.
 */
public class ProfileAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final ViewPager viewPager;
    private final String[] titles;

    public ProfileAdapter(FragmentManager fm, ViewPager viewPager, String[] titles) {
        super(fm);
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = livePage(position);
        if (page != null)
            return page;
        return position == 0 ? ProfileFragment1Anagrafica.newInstance() : ProfileFragment2Sanita.newInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = livePage(position);
        // A page whose view still sits in the pager of an earlier profile view (the profile was
        // replaced and has come back) gets its view built again in this pager.
        if (page != null && page.getView() != null && page.getView().getParent() != container)
            fragmentManager.beginTransaction().detach(page).attach(page).commitNowAllowingStateLoss();
        return super.instantiateItem(container, position);
    }

    /** The page the fragment manager holds under FragmentPagerAdapter's tag, or null. */
    private Fragment livePage(int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
