/*
 * Reconciles the local and server test databases on a background thread in one of two modes chosen
 * before execution. One mode is a two-way sync of records changed since the stored sync time; the
 * other is a one-way import of every server record. Both modes match records by idBadania and copy
 * a record only when its modification time on the other side is strictly newer, carrying deletions
 * as a flag. The number of records written locally is kept in syncedCount and, back on the UI
 * thread, triggers a refresh of the test list. An AsyncTask can be executed only once, so each run
 * needs a new instance.
 */
package misatra.health.hearing.eaudiologia.baza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.eaudiologia.BadanieSluchu;
import misatra.health.hearing.eaudiologia.VisualizzaRisultatiFragment;
import misatra.health.hearing.eaudiologia.WspKalibMobile;
import misatra.health.hearing.eaudiologia.ustawienia.Ustawienia;

import java.io.IOException;
import java.sql.Timestamp;

public class SynchronizacjaDanych extends AsyncTask<Void, Void, Void> {

    public final static String DATA_SYNCHRONIZACJI = "dataSynchronizacji";
    /**
     * Written on the background thread and read in onPostExecute; stays 0 when the run throws.
     */
    protected int syncedCount = 0;

    /**
     * Selects synchronizuj when true and importujZKontaUrzadzenia when false. It is set by the two
     * public entry points just before execution.
     */
    protected boolean syncMode = true;
    protected Context context;

    public SynchronizacjaDanych(Context context){
        this.context = context;
    }

    public void synchronizujWTle() {
        syncMode = true;
        wykonajWTle();
    }

    public void importujZKontaUrzadzeniaWTle() {
        syncMode = false;
        wykonajWTle();
    }

    public void wykonajWTle() {
        // Shares the serial executor with Repozytorium.ZadanieWTle, so a sync waits behind any
        // queued audiogram upload.
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void)null);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Every Exception is caught, so a failed run leaves syncedCount unchanged and no
            // refresh follows.
            syncedCount = syncMode ? synchronizuj() : importujZKontaUrzadzenia();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);

        if(syncedCount > 0) {
            BadanieSluchu.uaktualnijListePrzegladanychBadan = true;
            // When the static screen instance is null, only the flag is set.
            if(BadanieSluchu.badanieSluchu!=null)
                BadanieSluchu.badanieSluchu.uaktualnijListePrzegladanychBadan();
        }
    }


    /**
     * Walks the local records from last to first and uploads each one that the server lacks or
     * holds with an older modification time. For example, local 5000 ms against server 4000 ms
     * uploads, while equal times skip. The lists in each WynikiBadan are parallel and indexed
     * together by i. The local idBadania is sent along, and a positive id returned by the server
     * is written back to the local row through zapiszIdBadania.
     */
    protected void uploadNewerRecords(BazaDanychSerwer bazaDanychSerwer, VisualizzaRisultatiFragment.WynikiBadan wynikiBadanSerwer, BazaDanychLokalna bazaDanychLokalna, VisualizzaRisultatiFragment.WynikiBadan wynikiBadan, Timestamp dataSynchronizacji) throws IOException {
        for (int i = wynikiBadan.idBadania.size() - 1; i >= 0; i--) {
            int indexSerwer = wynikiBadanSerwer.idBadania.indexOf(wynikiBadan.idBadania.get(i));
            if (indexSerwer == -1 || Long.valueOf(wynikiBadanSerwer.dataModyfikacji.get(indexSerwer)) < Long.valueOf(wynikiBadan.dataModyfikacji.get(i))) { //jesli rekord jest nowszy na urzadzeniu to go zapisz do bazy
                WspKalibMobile wspKalib = WspKalibMobile.Parsuj(wynikiBadan.wspKalib.get(i));
                int newIdBadania = bazaDanychSerwer.zapiszDaneAudiometriiTonalnej(wspKalib, wynikiBadan.idBadania.get(i), new Timestamp(wynikiBadan.data.get(i)), new Timestamp(wynikiBadan.dataModyfikacji.get(i)),
                        dataSynchronizacji, AudiogramTonalny.Dati.Parsuj(wynikiBadan.daneAudiogramu.get(i)), wynikiBadan.notatka.get(i), wynikiBadan.notatka2.get(i), wynikiBadan.usuniete.get(i)!=0);
                if(newIdBadania>0)
                    bazaDanychLokalna.zapiszIdBadania(wynikiBadan.id.get(i), newIdBadania, wspKalib);
            }
        }
    }

    /**
     * Mirrors uploadNewerRecords for server records. A record missing locally is inserted with a
     * null local id, and a newer record overwrites the matching local row by its id. It uses the
     * lists loaded before uploading, so just-uploaded records, whose server copy was older, are
     * not pulled back. Returns how many records were written.
     */
    protected int importNewerRecords(BazaDanychSerwer bazaDanychSerwer, VisualizzaRisultatiFragment.WynikiBadan wynikiBadanSerwer, BazaDanychLokalna bazaDanychLokalna, VisualizzaRisultatiFragment.WynikiBadan wynikiBadan, Timestamp dataSynchronizacji) throws IOException {
        int changes = 0;
        for (int i = wynikiBadanSerwer.id.size() - 1; i >= 0; i--) {
            int indexUrz = wynikiBadan.idBadania.indexOf(wynikiBadanSerwer.idBadania.get(i));
            if (indexUrz == -1 || Long.valueOf(wynikiBadan.dataModyfikacji.get(indexUrz)) < Long.valueOf(wynikiBadanSerwer.dataModyfikacji.get(i)))  { //jesli rekord jest nowszy na serwerze to go zapisz do bazy urzadzenia
                WspKalibMobile wspKalib = WspKalibMobile.Parsuj(wynikiBadanSerwer.wspKalib.get(i));
                bazaDanychLokalna.zapiszDaneAudiometriiTonalnej(wspKalib,
                        indexUrz==-1?null:wynikiBadan.id.get(indexUrz), wynikiBadanSerwer.idBadania.get(i), new Timestamp(wynikiBadanSerwer.data.get(i)), new Timestamp(wynikiBadanSerwer.dataModyfikacji.get(i)),
                        dataSynchronizacji, AudiogramTonalny.Dati.Parsuj(wynikiBadanSerwer.daneAudiogramu.get(i)), wynikiBadanSerwer.notatka.get(i), wynikiBadanSerwer.notatka2.get(i), wynikiBadanSerwer.usuniete.get(i)!=0);
                changes++;
            }
        }
        return changes;
    }

    public int synchronizuj() throws IOException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Captured before anything is read, and stored as the new sync time only at the end.
        Timestamp dataSynchronizacji = Repozytorium.podajAktualnyCzas();

        // Defaults to 0 when no sync time has been stored yet.
        Timestamp dataOstatniejSynchronizacji = new Timestamp(preferences.getLong(DATA_SYNCHRONIZACJI, 0L));
        BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
        BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
        VisualizzaRisultatiFragment.WynikiBadan wynikiBadanSerwer = new VisualizzaRisultatiFragment.WynikiBadan();
        VisualizzaRisultatiFragment.WynikiBadan wynikiBadan = new VisualizzaRisultatiFragment.WynikiBadan();
        bazaDanychSerwer.wczytajBadania(wynikiBadanSerwer, dataOstatniejSynchronizacji);
        bazaDanychLokalna.wczytajBadania(wynikiBadan, dataOstatniejSynchronizacji);
        uploadNewerRecords(bazaDanychSerwer, wynikiBadanSerwer, bazaDanychLokalna, wynikiBadan, dataSynchronizacji);
        int changes = importNewerRecords(bazaDanychSerwer, wynikiBadanSerwer, bazaDanychLokalna, wynikiBadan, dataSynchronizacji);
        if(changes > 0)
            BadanieSluchu.uaktualnijListePrzegladanychBadan = true;

        // The server is asked about verification only until the answer is true once; after that
        // the flag is read from preferences.
        boolean kontoZweryfikowane = preferences.getBoolean("kontoZweryfikowane", false);
        if (!kontoZweryfikowane) {
            if(bazaDanychSerwer.sprawdzCzyKontoZweryfikowane()) {
                preferences.edit().putBoolean("kontoZweryfikowane", true).commit();
            }
        }

        // Reached only when nothing above threw, so a failed run keeps the previous time and the
        // next run reads from the same point again.
        preferences.edit().putLong(DATA_SYNCHRONIZACJI, dataSynchronizacji.getTime()).commit();

        return changes;
    }


    /**
     * Loads server and local records, passing null instead of a sync time, and only imports. When
     * something was imported and sync is enabled, it then runs synchronizuj on the same thread,
     * which also stores a new sync time. The returned count covers the import alone.
     */
    public int importujZKontaUrzadzenia() throws IOException {
        Timestamp dataSynchronizacji = Repozytorium.podajAktualnyCzas();
        BazaDanychLokalna bazaDanychLokalna = new BazaDanychLokalna(context);
        BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);

        VisualizzaRisultatiFragment.WynikiBadan wynikiBadanSerwer = new VisualizzaRisultatiFragment.WynikiBadan();
        VisualizzaRisultatiFragment.WynikiBadan wynikiBadan = new VisualizzaRisultatiFragment.WynikiBadan();
        bazaDanychSerwer.wczytajBadania(wynikiBadanSerwer, null, null, null);
        bazaDanychLokalna.wczytajBadania(wynikiBadan, null);
        int changes = importNewerRecords(bazaDanychSerwer, wynikiBadanSerwer, bazaDanychLokalna, wynikiBadan, dataSynchronizacji);
        if(changes > 0) {
            if(Ustawienia.czySynchronizacja(context))
                synchronizuj();
            BadanieSluchu.uaktualnijListePrzegladanychBadan = true;
        }
        return  changes;
    }

}
