/*
 * Routes hearing-test storage calls either straight to the server database or, when
 * BadanieSluchu.APLIKACJAPRO is set, to the local database followed by an optional background
 * upload. Every write takes one podajAktualnyCzas value and passes it for each date argument, so
 * all dates of a single save match exactly. In local mode, writes do not wait for the server. New
 * audiograms are queued as SaveAudiogramTask, and edits or deletions start a SynchronizacjaDanych
 * run, both on the same serial AsyncTask executor. Reads return the flag reported by whichever
 * database answered.
 */
package misatra.health.hearing.eaudiologia.baza;

import android.content.Context;
import android.os.AsyncTask;

import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.eaudiologia.BadanieSluchu;
import misatra.health.hearing.eaudiologia.VisualizzaRisultatiFragment;
import misatra.health.hearing.eaudiologia.WspKalibMobile;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class Repozytorium {

    /**
     * In server mode this returns the server's id for the saved test. In local mode it always
     * returns -1 even though a local row was written, because the server id arrives later, when
     * SaveAudiogramTask stores it against the local id captured here.
     */
    public static int zapiszDaneAudiometriiTonalnej(Context context, WspKalibMobile wspKalib, AudiogramTonalny.Dati dati) throws IOException {
        Timestamp dataModyfikacji = podajAktualnyCzas();

        if (!BadanieSluchu.APLIKACJAPRO) {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            return bazaDanychSerwer.zapiszDaneAudiometriiTonalnej(wspKalib, null, dataModyfikacji, dataModyfikacji, dataModyfikacji, dati, null, null, false);
        } else {
            BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
            int id = bazaDanychLokalna.zapiszDaneAudiometriiTonalnej(wspKalib, null, null, dataModyfikacji, dataModyfikacji, dataModyfikacji, dati, null, null, false);
            if (Ustawienia.czySynchronizacja(context)) {
                // Runs only when synchronisation is enabled in Ustawienia; otherwise this call
                // never uploads the local row.
                new SaveAudiogramTask(context, wspKalib, dataModyfikacji, dati, id).uruchom();
            }
            return -1;
        }
    }

    /**
     * Deletes the listed tests one by one with a shared timestamp. An empty list deletes nothing,
     * but in local mode it still starts a sync when enabled. A null list throws
     * NullPointerException at size().
     */
    public static void usunBadanie(Context context, ArrayList<Integer> idBadania) throws IOException {
        Timestamp dataModyfikacji = podajAktualnyCzas();

        if (!BadanieSluchu.APLIKACJAPRO) {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            for (int i = 0; i < idBadania.size(); i++) {
                bazaDanychSerwer.usunBadanie(idBadania.get(i), dataModyfikacji, dataModyfikacji);
            }
        } else {
            BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
            for (int i = 0; i < idBadania.size(); i++) {
                bazaDanychLokalna.usunBadanie(idBadania.get(i), dataModyfikacji, dataModyfikacji);
            }
            // One sync after the loop covers all deletions instead of one sync per id.
            if (Ustawienia.czySynchronizacja(context)) {
                new SynchronizacjaDanych(context).synchronizujWTle();
            }
        }
    }

    /**
     * Passes null as the second argument, where SynchronizacjaDanych.synchronizuj passes the last
     * sync time.
     */
    public static boolean wczytajBadania(Context context, VisualizzaRisultatiFragment.WynikiBadan wynikiBadan) throws IOException {
        boolean zweryfikowane;
        if (BadanieSluchu.APLIKACJAPRO) {
            BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
            zweryfikowane = bazaDanychLokalna.wczytajBadania(wynikiBadan, null);
        } else {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            zweryfikowane = bazaDanychSerwer.wczytajBadania(wynikiBadan, null);
        }
        return zweryfikowane;
    }

    /**
     * Fills the two parallel lists wspKalib and sn from one database, passing limitRekordow
     * through unchanged.
     */
    public static boolean wczytajListeWspKalib(Context context, ArrayList<String> wspKalib, ArrayList<String> sn, int limitRekordow) throws IOException {
        boolean zweryfikowane;
        if (BadanieSluchu.APLIKACJAPRO) {
            BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
            zweryfikowane = bazaDanychLokalna.wczytajListeWspKalib(context, wspKalib, sn, limitRekordow);
        } else {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            zweryfikowane = bazaDanychSerwer.wczytajListeWspKalib(context, wspKalib, sn, limitRekordow);
        }
        return zweryfikowane;
    }

    public static void zapiszNotatke(Context context, Integer idBadania, String notatka, String notatka2) throws IOException {
        Timestamp dataModyfikacji = podajAktualnyCzas();

        if (BadanieSluchu.APLIKACJAPRO) {
            BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
            bazaDanychLokalna.zapiszNotatke(idBadania, dataModyfikacji, dataModyfikacji, notatka, notatka2);
            // Unlike a new audiogram, a note change in local mode is pushed by a full
            // SynchronizacjaDanych run rather than by a dedicated upload task; zapiszWiek below
            // does the same.
            if (Ustawienia.czySynchronizacja(context)) {
                new SynchronizacjaDanych(context).synchronizujWTle();
            }
        } else {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            bazaDanychSerwer.zapiszNotatke(idBadania, dataModyfikacji, dataModyfikacji, notatka, notatka2);
        }
    }

    public static void zapiszWiek(Context context, Integer idBadania, Integer wiek) throws IOException {
        Timestamp dataModyfikacji = podajAktualnyCzas();

        if (BadanieSluchu.APLIKACJAPRO) {
            BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
            bazaDanychLokalna.zapiszWiek(idBadania, dataModyfikacji, dataModyfikacji, wiek);
            if (Ustawienia.czySynchronizacja(context)) {
                new SynchronizacjaDanych(context).synchronizujWTle();
            }
        } else {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            bazaDanychSerwer.zapiszWiek(idBadania, dataModyfikacji, dataModyfikacji, wiek);
        }
    }

    // current time truncated to whole seconds
    public static Timestamp podajAktualnyCzas() {
        // Integer division drops the milliseconds: 12345 ms becomes 12345/1000 = 12, then 12000
        // ms, so every value produced here is a whole multiple of 1000 ms.
        Timestamp data = new Timestamp(new Date().getTime()/1000*1000);
        return data;
    }

    /**
     * Uploads one locally saved audiogram and links the local row to the server id. The data and
     * timestamp are captured at construction, so the upload carries the same dates as the local
     * save.
     */
    static class SaveAudiogramTask extends Repozytorium.ZadanieWTle {
        private final Context context;
        private final WspKalibMobile wspKalib;
        private final int id;
        private final Timestamp data;
        private final AudiogramTonalny.Dati dati;

        SaveAudiogramTask(Context context, WspKalibMobile wspKalib, Timestamp data, AudiogramTonalny.Dati dati, int id) {
            this.context = context;
            this.wspKalib = wspKalib;
            this.data = data;
            this.dati = dati;
            this.id = id;
        }

        @Override
        protected void executeTask() throws IOException {
            BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
            int idBadania = bazaDanychSerwer.zapiszDaneAudiometriiTonalnej(wspKalib, null, data, data, data, dati, null, null, false);
            System.out.println(idBadania+" idBadania");
            // A non-positive id counts as a failed upload and leaves the local row without a
            // server id.
            if(idBadania > 0) {
                BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
                bazaDanychLokalna.zapiszIdBadania(id, idBadania, wspKalib);
            }
        }
    }

    /**
     * Background task that runs executeTask on the serial executor and swallows IOException, so
     * callers never see a failure.
     */
    public static abstract class ZadanieWTle extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return runTask(params);
        }

        public void uruchom() {
            // The serial executor queues uploads and syncs one after another, so a later task sees
            // the rows that an earlier one has already linked.
            executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void)null);
        }

        /**
         * Only IOException is caught here; any other exception still propagates out of
         * doInBackground.
         */
        protected Void runTask(Void... params) {
            try {
                executeTask();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected abstract void executeTask() throws IOException;

    }

}
