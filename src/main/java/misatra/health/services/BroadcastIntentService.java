/*
 * Relays an incoming intent to HealthMainService: it builds a start intent for that service from
 * the application context, copies the "actionCheckForArticles" action only when the incoming
 * intent carries it, and starts the service.
 */
package misatra.health.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * this intent service starts the HealthMainService,
 * forwarding the "check for articles" action when it receives it
 */

public class BroadcastIntentService extends IntentService {

    public BroadcastIntentService(String name) {
        super(name);
    }

    public BroadcastIntentService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Intent startServiceIntent = null;
        appContext = this.getApplicationContext();

        try {
            startServiceIntent = new Intent(appContext, Class.forName(HealthMainService.class.getName()));
            // Any other action, or none, still starts HealthMainService, but without an action, so
            // its onStartCommand does no article check.
            if ("actionCheckForArticles".equals(intent.getAction())){
                startServiceIntent.setAction("actionCheckForArticles");
            }
            appContext.startService(startServiceIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    Context appContext;

}
