// Stand-in for neokree's MaterialNavigationDrawer section (a drawer entry): a title, an optional
// icon, and either a fragment to show as the drawer's content or an intent to start.
package it.neokree.materialnavigationdrawer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class MaterialSection<T> {
    final String title;
    final int icon;
    final T fragment;
    final Intent intent;
    boolean hasColor;
    int color;
    int notifications;
    View row;
    TextView titleView;

    MaterialSection(String title, int icon, T fragment, Intent intent) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
        this.intent = intent;
    }

    // The bar's colour and the entry's mark while this section is shown.
    public MaterialSection<T> setSectionColor(int color) {
        this.color = color;
        hasColor = true;
        return this;
    }

    // A count shown at the end of the entry.
    public MaterialSection<T> setNotifications(int notifications) {
        this.notifications = notifications;
        return this;
    }
}
