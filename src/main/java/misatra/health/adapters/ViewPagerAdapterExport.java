/*
 * Export pager with two kinds of page that also sets up the activity's floating action button. The
 * constructor casts the context to ExportActivity and finds the button, which gets the cloud icon
 * and switches to the cancel icon when clicked. Position 0 gives FragmentExport1 and every other
 * position gives FragmentExport2.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;

import misatra.health.R;
import misatra.health.activities.ExportActivity;
import misatra.health.fragments.FragmentExport1;
import misatra.health.fragments.FragmentExport2;

public class ViewPagerAdapterExport extends FragmentStatePagerAdapter {
    int count;
    Context context;
    FloatingActionButton fab;


    public ViewPagerAdapterExport(Context context, FragmentManager fm, int count) {
        super(fm);
        this.count=count;
        // Any context that is not an ExportActivity throws ClassCastException. findViewById finds
        // the fab only after the activity's layout has been set.
        ExportActivity activity = (ExportActivity)context;
        this.context=activity;
        this.fab = activity.findViewById(R.id.fab);
        this.fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cloud));
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only swaps the icon.
                fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cancel));

            }
        });
    }

    @Override
    public Fragment getItem(int i) {

        Fragment currentFragment;
        if(i==0) {
            // A new fragment is made on each call; FragmentStatePagerAdapter calls getItem
            // whenever it needs a page instance.
            currentFragment = new FragmentExport1();
        }
        else{
            currentFragment = new FragmentExport2();
        }

        return currentFragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void hideFAB(){
        // Hides the activity's button found in the constructor.
        fab.hide();
    }

    public void showFAB(){
    }

}
