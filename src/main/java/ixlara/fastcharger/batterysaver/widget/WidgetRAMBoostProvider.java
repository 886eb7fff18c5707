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

	public static PendingIntent createBoostIntent(Context context) {
		PendingIntent intent = null;
    	try {
			// Broadcast that starts the RAM boost when the widget is tapped
			Intent createIntent = new Intent();
			createIntent.setAction("COM_BOOTS_RAM");
			intent = PendingIntent.getBroadcast(context,
					0, createIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
	        
    	} catch (Exception e) {
		}
        return intent;
    }
	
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
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {

			int value = DeviceInfo.getMemoryPercent(context);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_ram_boots);
			PendingIntent intent = createBoostIntent(context);

			remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, intent);
			remoteViews.setProgressBar(R.id.progressBar1, 100, value, false);
			remoteViews.setProgressBar(R.id.progressBar2, 100, value, false);
			remoteViews.setTextViewText(R.id.tv, String.valueOf(value) + "%");
				
			pushWidgetUpdate(context, remoteViews);
		} catch (Exception e) {
		}
	}
}
