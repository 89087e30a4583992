package misatra.health.intro;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;

/**
 * Intro screens built on AppIntro2; it adds nothing to the base onCreate.
 */
public class Tutorial extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
