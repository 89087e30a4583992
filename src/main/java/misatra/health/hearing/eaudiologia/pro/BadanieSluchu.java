/*
 * Static initializer sets the inherited static flags to the pro edition's values.
 */
package misatra.health.hearing.eaudiologia.pro;

public class BadanieSluchu extends misatra.health.hearing.eaudiologia.BadanieSluchu
{
    static
    {
        APLIKACJAPRO = true;
        LINKDOGOOGLEPLAY = "market://details?id=mobile.eaudiologia.pro";
    }
}
