/*
 * Provides the RAM boost widget: onUpdate shows the current memory percentage in both progress
 * bars and the text. A tap sends COM_BOOTS_RAM to MyBroadcastRAMBoostReceiver, which also uses the
 * static helpers here to redraw and animate the widget.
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
import ixlara.fastcharger.batterysaver.util.DeviceInfo;

public class WidgetRAMBoostProvider extends AppWidgetProvider {

	/**
	 * Uses the same request code 0 as the lock widget's intent, but the different action keeps the
	 * two PendingIntents distinct; null is returned if creation throws.
	 */
	public static PendingIntent createBoostIntent(Context context) {
		PendingIntent pendingIntent = null;
    	try {
			// Broadcast that starts the RAM boost when the widget is tapped
			Intent boostIntent = new Intent();
			boostIntent.setAction("COM_BOOTS_RAM");
			pendingIntent = PendingIntent.getBroadcast(context,
					0, boostIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
	        
    	} catch (Exception e) {
		}
        return pendingIntent;
    }
	
	/**
	 * Replaces the views of every instance of this provider, and the receiver calls it on each
	 * animation step. Errors are ignored.
	 */
	public static void pushWidgetUpdate(Context context,
			RemoteViews remoteViews) {
		// Push update for this widget to the home screen
		try {
			ComponentName myWidget = new ComponentName(context,
					WidgetRAMBoostProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(myWidget, remoteViews);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Draws the same state as the receiver's refreshWidget, but without checking the boosting
	 * flag.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {

			int memoryPercent = DeviceInfo.getMemoryPercent(context);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_ram_boots);
			PendingIntent boostIntent = createBoostIntent(context);

			remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, boostIntent);
			remoteViews.setProgressBar(R.id.progressBar1, 100, memoryPercent, false);
			remoteViews.setProgressBar(R.id.progressBar2, 100, memoryPercent, false);
			remoteViews.setTextViewText(R.id.tv, String.valueOf(memoryPercent) + "%");
				
			pushWidgetUpdate(context, remoteViews);
		} catch (Exception e) {
		}
	}
}
