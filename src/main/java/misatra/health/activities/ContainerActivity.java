/*
 * Picks one monitor settings fragment from the intent's "fragment" extra and places it in
 * R.id.container; any value other than "period" or "posture" falls to the weight screen.
 */
package misatra.health.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import misatra.health.R;
import misatra.health.fragments.SettingsMonitorPeriod;
import misatra.health.fragments.SettingsMonitorPosture;
import misatra.health.fragments.SettingsMonitorWeight;

/**
 * Shows the monitor settings screen named by the "fragment" extra: "period", "posture" or
 * "weight". Each screen brings its own toolbar.
 */
public class ContainerActivity extends SlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Fragment fragment;
        // The extra must be set, because a switch on a null String throws NullPointerException.
        switch (getIntent().getStringExtra("fragment")) {
            case "period":
                fragment = SettingsMonitorPeriod.newInstance(0);
                break;
            case "posture":
                fragment = SettingsMonitorPosture.newInstance(0);
                break;
            default:
                fragment = SettingsMonitorWeight.newInstance();
                break;
        }
        // This runs on each onCreate, so after recreation a fresh fragment replaces the restored
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
