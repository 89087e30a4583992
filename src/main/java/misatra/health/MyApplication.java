/*
 * Application class that installs multidex support as soon as the base context attaches, before
 * onCreate runs.
 */
package misatra.health;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    /** Applies the language chosen in the settings (current_language) to the app's resources. */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Utils.applyLanguage(this);
    }
}
