package ixlara.fastcharger.batterysaver.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host leaves out updateAppWidget(ComponentName, RemoteViews), the call the
 * widgets push through; as on a device, it applies the views to every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // This pushes the views to every id the shadow holds for the provider, so widgets made by
        // createWidget get the pushed views.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
