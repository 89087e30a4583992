/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package misatra.health;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "misatra.health.permission.C2D_MESSAGE";
    }
}
