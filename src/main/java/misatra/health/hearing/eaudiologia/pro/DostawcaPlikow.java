/*
 * Static initializer points the inherited static CONTENT_URI at the pro edition's own content
 * authority.
 */
package misatra.health.hearing.eaudiologia.pro;

import android.annotation.SuppressLint;
import android.net.Uri;

@SuppressLint("Registered")
public class DostawcaPlikow extends misatra.health.hearing.eaudiologia.DostawcaPlikow
{
    static
    {
        CONTENT_URI = Uri.parse("content://mobile.eaudiologia.pro.files/");
    }
}
