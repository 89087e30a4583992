package misatra.health.hearing;

/**
 * A single callback that BazaDzwiekow invokes with the count of filled slots after storing or
 * releasing signals.
 */
public interface PodsluchBazyDzwiekow {
	void zmianaLiczbyZaladowanychSlow (int liczbaZal);
}
