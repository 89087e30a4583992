/*
 * Provides a ViewPager with FragmentArticles pages that differ only in the boolean argument
 * "articoli-primo-soccorso", which is false on the first page and true on the second.
 */
package misatra.health.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import misatra.health.fragments.FragmentArticles;

/**
 * This class is a custom adapter for a ViewPager that gets filled with
 * 2 possible fragments.
 */

public class PagerAdapter extends FragmentStatePagerAdapter {
    int pageCount;
    Context context;
    /**
     * Rebuilt on every getItem call, so each fragment gets its own Bundle and the field only keeps
     * the one made last.
     */
    Bundle fragmentArguments;

    public PagerAdapter(Context context, FragmentManager fm, int count) {
        super(fm);
        this.pageCount=count;
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 produce a fragment and any other position falls through to null,
        // so with a count above 2 the pager would receive null for the extra pages.
        switch (position){
            case 0:
                FragmentArticles fragmentArticoli=FragmentArticles.newInstance();
                fragmentArguments=new Bundle();
                fragmentArguments.putBoolean("articoli-primo-soccorso",false);
                fragmentArticoli.setArguments(fragmentArguments);
                return fragmentArticoli;
            case 1:
                FragmentArticles fragmentBuoneNorme=FragmentArticles.newInstance();
                fragmentArguments=new Bundle();
                fragmentArguments.putBoolean("articoli-primo-soccorso",true);
                fragmentBuoneNorme.setArguments(fragmentArguments);
                return fragmentBuoneNorme;
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
