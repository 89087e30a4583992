package misatra.health.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

import misatra.health.activities.HomeFirstActivity;
import misatra.health.fragments.FragmentIntro;

/**
 * Intro screens built on AppIntro2: the four FragmentIntro pages. Skip and done open the home
 * screen, which the first-launch screen left.
 */
public class Tutorial extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int page = 0; page < 4; page++) {
            addSlide(new FragmentIntro(page));
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        onDonePressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        startActivity(new Intent(this, HomeFirstActivity.class));
        finish();
    }
}
