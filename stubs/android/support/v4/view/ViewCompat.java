// Stand-in for the Android support library's ViewCompat (android.support.v4.view.ViewCompat).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
