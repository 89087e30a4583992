/*
 * Shows a short toast of the stored text each time run is called, with the given MainJobService as
 * its context.
 */
package misatra.health.services;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    public ToastRunnable(String notification, MainJobService currentService) {
        this.text=notification;
        service = currentService;
    }

    MainJobService service;
    CharSequence text;

    @Override
    public void run(){
        Toast.makeText(service, text, Toast.LENGTH_SHORT).show();
    }
}
