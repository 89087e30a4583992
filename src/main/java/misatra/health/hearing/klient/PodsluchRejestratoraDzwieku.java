package misatra.health.hearing.klient;

/** interfejs nasluchiwania rejestratora dzwieku
 *
 */
public interface PodsluchRejestratoraDzwieku {
    /** wolana po obliczeniu szumu tla */
    void obliczonoSzumTla();
}//interface
