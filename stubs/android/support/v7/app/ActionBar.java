// Stand-in for the Android support library's ActionBar (android.support.v7.app.ActionBar): the
// bar at the top of a screen, here a framework Toolbar.
package android.support.v7.app;

import android.view.View;
import android.widget.Toolbar;

public class ActionBar {
    private final Toolbar toolbar;

    public ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
    }
}
