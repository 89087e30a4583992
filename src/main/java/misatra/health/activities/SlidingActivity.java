/*
 * Base activity for screens that can be closed by swiping from the left: onCreate installs the
 * slide handler from Utils.enableSlidingFromLeft, and back or up plays the from_left/to_right exit
 * animation unless a subclass turns overrideAnimations off. Subclasses must call setToolbar before
 * the info or export menu items are used, since both read the toolbar title. Those items forward
 * the infoa/infoq and infoa_export/infoq_export lists from the starting intent.
 */
package misatra.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.utils.slidr.SlidrInterface;

import java.util.ArrayList;

public class SlidingActivity extends AppCompatActivity{

    private boolean overrideAnimations;
    private SlidrInterface slidrInterface;
    private Toolbar toolbar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidrInterface = Utils.enableSlidingFromLeft(this);
        //Where not specified animations are enabled
        overrideAnimations = true;
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super.onBackPressed has finished the activity, so it applies
        // to the closing transition.
        super.onBackPressed();
        if(overrideAnimations){
            overridePendingTransition(R.anim.from_left, R.anim.to_right);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                if(overrideAnimations){
                    overridePendingTransition(R.anim.from_left, R.anim.to_right);

                }

                break;

            case R.id.info:
                // The answer and question lists are copied from this activity's own starting
                // intent; absent extras arrive as null.
                Intent intent = new Intent(this, InfoActivity.class);
                //put all strings
                ArrayList<String> answers =getIntent().getStringArrayListExtra
                        ("infoa");
                intent.putStringArrayListExtra("infoa", answers);
                ArrayList<String> questions =getIntent().getStringArrayListExtra
                        ("infoq");
                intent.putStringArrayListExtra("infoq", questions);

                // Requires setToolbar to have been called first, as toolbar is read here.
                intent.putExtra("name", toolbar.getTitle().toString());
                startActivity(intent);
                break;

            case R.id.export:
                Utils.goToExport(this, toolbar.getTitle().toString(),
                        getIntent().getStringArrayListExtra
                        ("infoa_export"), getIntent().getStringArrayListExtra
                        ("infoq_export"));
                break;
        }
        // Always delegates to super, even for items handled above, so the return value comes from
        // the base class.
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }


    public void overrideAnimations(boolean overrideAnimations){
        this.overrideAnimations = overrideAnimations;
    }

    public SlidrInterface getSlidrInterface() {
        return slidrInterface;
    }

    /**
     * Both lock and unlock use the handler set in onCreate, so call them only after
     * super.onCreate.
     */
    public void enableSlide(){
        slidrInterface.unlock();
    }

    public void disableSlide(){
        slidrInterface.lock();
    }

    public void setSlidrInterface(SlidrInterface slidrInterface) {
        this.slidrInterface = slidrInterface;
    }
}
