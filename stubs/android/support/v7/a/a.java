// Stand-in for the Android support library's ActionBar (obfuscated as android.support.v7.a.a): the
// bar at the top of a screen, here a framework Toolbar.
package android.support.v7.a;

import android.view.View;
import android.widget.Toolbar;

public class a {
    private final Toolbar toolbar;

    public a(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    // setTitle
    public void a(CharSequence title) {
        toolbar.setTitle(title);
    }

    // hide
    public void b() {
        toolbar.setVisibility(View.GONE);
    }
}
