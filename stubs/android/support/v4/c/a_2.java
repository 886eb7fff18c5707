// Stand-in for the Android support library's ContextCompat (obfuscated as android.support.v4.c.a_2).
package android.support.v4.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    // getDrawable
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
