/*
 * Shows a first-launch welcome screen whose four text views render HTML-formatted string resources
 * through Utils.fromHtml. The activity itself is the click listener for the close, skip and show
 * buttons, and onClick tells them apart by view id. Close and skip open the home screen, show opens
 * the tutorial, which opens the home screen when it ends.
 */
package misatra.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.intro.Tutorial;

public class FirstLaunchActivity extends AppCompatActivity implements View.OnClickListener {
    Button skipButton;
    Button showButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        showButton = ((Button)findViewById(R.id.buttonShow));
        skipButton = (Button)findViewById(R.id.buttonSkip);
        //set click listener
        findViewById(R.id.buttonClose).setOnClickListener(this);
        skipButton.setOnClickListener(this);
        showButton.setOnClickListener(this);

        ((TextView)findViewById(R.id.textviewHealth)).setText(Utils.fromHtml(getString(R.string.intro_0_desc)));
        ((TextView)findViewById(R.id.textview_1)).setText(Utils.fromHtml(getString(R.string.tutorial_firstlaunch_description1)));
        ((TextView)findViewById(R.id.textview_2)).setText(Utils.fromHtml(getString(R.string.tutorial_firstlaunch_description2)));
        ((TextView)findViewById(R.id.textview_3)).setText(Utils.fromHtml(getString(R.string.tutorial_firstlaunch_description3)));




    }

    @Override
    public void onClick(View v) {
        // HomeFirstActivity finished itself before starting this screen, so each way out starts
        // it again.
        switch (v.getId()){
            case R.id.buttonClose:
            case R.id.buttonSkip:{startActivity(new Intent(this, HomeFirstActivity.class)); finish(); break;}
            case R.id.buttonShow:{startActivity(new Intent(this, Tutorial.class)); finish(); break;}
        }
    }
}
