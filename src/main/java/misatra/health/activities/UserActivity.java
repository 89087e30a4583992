package misatra.health.activities;

import android.os.Bundle;

import misatra.health.R;
import misatra.health.fragments.ProfileFragmentMain;

/**
 * Profile screen: hosts ProfileFragmentMain in container under the tag "main", which the profile
 * pages look up. moveToSanita is set by the health page before it opens an editor on top, so the
 * main fragment reopens on that page when the editor closes.
 */
public class UserActivity extends SlidingActivity {

    private boolean moveToSanita;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ProfileFragmentMain.newInstance(), "main")
                    .commit();
        }
    }

    public boolean isMoveToSanita() {
        return moveToSanita;
    }

    public void setMoveToSanita() {
        moveToSanita = true;
    }

    public void resetMoveToSanita() {
        moveToSanita = false;
    }
}
