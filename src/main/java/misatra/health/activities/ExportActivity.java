package misatra.health.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import misatra.health.InfoBottomSheetDialogFragment;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.ViewPagerAdapterExport;

/**
 * Export screen: page 0 (FragmentExport1) chooses the sections and writes the PDF, page 1
 * (FragmentExport2) lists the exported files. FragmentExport1 reads the "fromWhere" extra of this
 * activity's intent to preselect the sections.
 */
public class ExportActivity extends AppCompatActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        Utils.initToolbar(this, true, getString(R.string.actionExport));
        viewPager = (ViewPager) findViewById(R.id.viewpager_export);
        // The adapter takes the fab from this activity's layout.
        viewPager.setAdapter(new ViewPagerAdapterExport(this, getSupportFragmentManager(), 2));
    }

    /**
     * Called by AsyncTaskExport once the document is written: shows the list of exported files.
     */
    public void slideViewpagerToExported() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_info_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.info:
                InfoBottomSheetDialogFragment.newInstance("export").show(getSupportFragmentManager(), null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
