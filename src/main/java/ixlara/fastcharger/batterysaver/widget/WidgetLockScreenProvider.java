/*
 * Provides the lock-screen widget: tapping it sends the POWER_DOCTOR_LOCK_SCREEN broadcast that
 * MyBroadcastRAMBoostReceiver handles, and onUpdate draws the layout with that tap action.
 */
package ixlara.fastcharger.batterysaver.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ixlara.fastcharger.batterysaver.R;

public class WidgetLockScreenProvider extends AppWidgetProvider {

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call; null is
	 * returned if creation throws.
	 */
	public static PendingIntent createLockIntent(Context context) {
		PendingIntent pendingIntent = null;
		try {
			// Broadcast that locks the screen when the widget is tapped
			Intent lockIntent = new Intent();
			lockIntent.setAction("POWER_DOCTOR_LOCK_SCREEN");
			pendingIntent = PendingIntent.getBroadcast(context,
					0, lockIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
		}
		
		return pendingIntent;
	}
	
	/**
	 * Updates every instance of this provider with the same views; errors are ignored.
	 */
	public static void pushWidgetUpdate(Context context,
			RemoteViews remoteViews) {
		// Push update for this widget to the home screen
		try {
			ComponentName myWidget = new ComponentName(context,
					WidgetLockScreenProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(myWidget, remoteViews);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the views on each system update so the tap action is attached again.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_lock_screen);
			PendingIntent lockIntent = createLockIntent(context);

			remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, lockIntent);
				
			pushWidgetUpdate(context, remoteViews);
		} catch (Exception e) {
		}
	}
}
