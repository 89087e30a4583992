/*
 * A callback interface with six notifications. Each receives the source as Object, and some add
 * int arguments.
 */
package misatra.health.hearing;

public interface PodsluchAudiogramu {
	void zmienionoWidmo (Object ob);

	void zakonczonoBadanie (Object ob);

	void zmienionoKrzywaZrozMowy (Object ob,
								  int cryt,
								  int wspJask);

	void zmienionoKrzywaProgowa (Object ob,
								 int ear,
								 int nWspJasnosci);

	void zmienionoPoziomWyrownaniaGlosnosci (Object ob,
											 int poziom);

	void aggiornato (Object ob);
}
