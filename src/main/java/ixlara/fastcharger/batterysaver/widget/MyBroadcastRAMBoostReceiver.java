/*
 * Handles action broadcasts from the home-screen widgets and notification buttons, dispatching on
 * the intent action in onReceive. Each call first stores the context and opens BatteryDatabase to
 * load the whitelist, because the helpers read the context field and killBackgroundApps reads the
 * whitelist. The database is closed when dispatch ends. The RAM boost path kills background
 * processes, then runs BoostTask, which animates the widget through the shared RemoteViews and
 * reports the freed memory in a toast. Other actions launch activities, cycle the screen timeout,
 * toggle the camera torch or lock the screen, and static fields keep boost and camera state
 * between broadcasts.
 */
package ixlara.fastcharger.batterysaver.widget;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import ixlara.fastcharger.batterysaver.ActivityQC;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.activity.CleanRAMActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.DeviceAdminActivity;
import ixlara.fastcharger.batterysaver.activity.FastChargeActivity;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;
import ixlara.fastcharger.batterysaver.util.SystemToggles;

public class MyBroadcastRAMBoostReceiver extends BroadcastReceiver {
	/**
	 * Percentage currently shown on the widget. refreshWidget sets it to the real memory
	 * percentage, and BoostTask counts it down to 0 and back up; 64 is only the starting value
	 * before any refresh.
	 */
	private static int boostProgress = 64;
	/**
	 * Memory percentage measured after apps are killed; the upward half of the animation stops
	 * here.
	 */
	private static int targetProgress = 0;
	/**
	 * True from startBoost until finishBoost while BoostTask owns the widget; refreshWidget and
	 * startBoost do nothing during that time.
	 */
	private static boolean boosting = false;
	/**
	 * Used memory in MB, taken before apps are killed, so that finishBoost can report the
	 * difference.
	 */
	private static int memoryBefore;
	/**
	 * Set at the start of every onReceive; the helpers and BoostTask read it instead of taking a
	 * parameter.
	 */
	private Context context;
	/**
	 * Widget views built by the last refresh or boost; BoostTask keeps changing and pushing this
	 * same object.
	 */
	private RemoteViews views;
	//////
	// POWER DOCTOR START HERE//
	//////
	public ArrayList<String> whitelist = new ArrayList<String>();
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	/**
	 * Opened at the start of onReceive and closed and cleared at its end.
	 */
	private BatteryDatabase settingsStore;
	// Flash light
	private static Camera camera;
	/**
	 * Parameters of the static camera, which stays open while the torch is on so that the next
	 * flashlight broadcast can turn it off.
	 */
	private Camera.Parameters cameraParams;

	/**
	 * Redraws the RAM widget with the current memory percentage unless a boost animation is
	 * running. Setting boostProgress here makes the next animation start from the displayed value.
	 */
	private void refreshWidget(Context context) {
		if (!boosting) {
			views = null;
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_ram_boots);

			int memoryPercent = DeviceInfo.getMemoryPercent(this.context);

			boostProgress = memoryPercent;
			views.setProgressBar(R.id.progressBar1, 100, memoryPercent, false);
			views.setProgressBar(R.id.progressBar2, 100, memoryPercent, false);

			views.setTextViewText(R.id.tv, String.valueOf(memoryPercent) + "%");

			// The new RemoteViews replace the widget's views entirely, so the tap action must be
			// attached again or a tap would no longer start a boost.
			PendingIntent boostIntent = WidgetRAMBoostProvider
					.createBoostIntent(context);
			views.setOnClickPendingIntent(R.id.btnlayout_widget,
					boostIntent);
			// Push widget update
			WidgetRAMBoostProvider.pushWidgetUpdate(
					context.getApplicationContext(), views);
		}
	}

	/**
	 * Removes a posted notification by id; onReceive uses 109 for the charge and battery actions
	 * and 107 for the high-memory action.
	 */
	public static void cancelNotification(Context context, int notifyId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);
	}

	/**
	 * Rebuilds the lock-screen widget with its tap action, as WidgetLockScreenProvider.onUpdate
	 * does.
	 */
	private void refreshLockScreenWidget(Context context) {
		views = null;
		views = new RemoteViews(context.getPackageName(),
				R.layout.widget_lock_screen);

		PendingIntent lockIntent = WidgetLockScreenProvider
				.createLockIntent(context);
		views.setOnClickPendingIntent(R.id.btnlayout_widget,
				lockIntent);
		WidgetLockScreenProvider.pushWidgetUpdate(
				context.getApplicationContext(), views);
	}

	private void startBoost(Context context) {
		if (!boosting) {
			views = null;
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_ram_boots);

			memoryBefore = DeviceInfo.getUsedMemoryMb(this.context);

			// Killing runs synchronously here, so the memory percentage BoostTask reads after its
			// count-down already reflects it.
			killBackgroundApps();

			// Start boost progress animation; a second tap before it ends does nothing
			boosting = true;
			// The thread pool executor lets the task run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			new BoostTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// These views are pushed right away with only the tap action set; BoostTask then fills
			// in the text and progress on the same object.
			PendingIntent pendingIntent = WidgetRAMBoostProvider
					.createBoostIntent(context);

			views.setOnClickPendingIntent(R.id.btnlayout_widget,
					pendingIntent);
			WidgetRAMBoostProvider.pushWidgetUpdate(
					context.getApplicationContext(), views);
		}
	}

	/**
	 * Runs the boost animation off the main thread and shows the result toast when done; each
	 * lifecycle callback forwards to a named method below.
	 */
	public class BoostTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			return animateProgress(params);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			publishProgressStep(progress);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishBoost(result);
		}
		/**
		 * Counts boostProgress down to 0 in 3 ms steps, then reads the new memory percentage and
		 * counts up to it in 2 ms steps, pushing the widget after every step. Going from 64 down
		 * and back up to 40 takes 104 pushes and at least 272 ms of sleep. Any exception stops the
		 * animation silently.
		 */
		protected Void animateProgress(Void... params)
		{
			try {
				while (boostProgress > 0) {
					boostProgress--;
					views.setTextViewText(R.id.tv,
							String.valueOf(boostProgress)
							+ "%");
					views.setProgressBar(R.id.progressBar2, 100,
							boostProgress, false);
					views.setProgressBar(R.id.progressBar1, 100,
							boostProgress, false);
					// Push widget update
					WidgetRAMBoostProvider.pushWidgetUpdate(
							context.getApplicationContext(), views);
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				targetProgress = DeviceInfo.getMemoryPercent(context);

				while (boostProgress < targetProgress) {
					boostProgress++;
					views.setTextViewText(R.id.tv,
							String.valueOf(boostProgress)
							+ "%");
					views.setProgressBar(R.id.progressBar2, 100,
							boostProgress, false);
					views.setProgressBar(R.id.progressBar1, 100,
							boostProgress, false);
					// Push widget update
					WidgetRAMBoostProvider.pushWidgetUpdate(
							context.getApplicationContext(), views);
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {

			}

			return null;
		}
		protected void publishProgressStep(Void... progress)
		{

		}

		/**
		 * Clears the boosting flag and compares used memory with the baseline. A drop under 1 MB,
		 * including a rise, shows the phone_boosted text; otherwise the freed amount is shown, so
		 * 1500 - 1320 gives the boosted text, a space, 180 and the mb text.
		 */
		protected void finishBoost(Void result)
		{
			super.onPostExecute(result);
			boosting = false;

			if ((memoryBefore - DeviceInfo.getUsedMemoryMb(context)) < 1) {
				Toast.makeText(
						context,
						context.getString(R.string.phone_boosted),
						Toast.LENGTH_LONG).show();
			} else {
				String message = context.getString(R.string.boosted)
						+ " "
						+ (memoryBefore - DeviceInfo.getUsedMemoryMb(context))
						+ context.getString(R.string.mb);

				Toast.makeText(context, message, Toast.LENGTH_LONG)
				.show();
			}

		}
	}

	/**
	 * Kills background processes except this app's package and whitelisted names, and swallows any
	 * failure. Above API 21 it groups running services by their component's package and kills each
	 * group's process name cut at the first colon, so "pkg.name:remote" becomes "pkg.name". API 21
	 * and below use the running app processes with their full names.
	 */
	public void killBackgroundApps() {
		try {
			if (Build.VERSION.SDK_INT > 21) {
				Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();

				ActivityManager activityManager = (ActivityManager) this.context
						.getSystemService(Context.ACTIVITY_SERVICE);

				// Put the running services in a HashMap indexed by their
				// PackageNames
				List<ActivityManager.RunningServiceInfo> runningServices = activityManager
						.getRunningServices(Integer.MAX_VALUE);

				for (ActivityManager.RunningServiceInfo info : runningServices) {

					String name = info.service.getPackageName();

					// The first service of a package starts its list; later ones are appended to
					// it.
					if (servicesByPackage.get(name) == null) {
						List<ActivityManager.RunningServiceInfo> newList = new ArrayList<ActivityManager.RunningServiceInfo>();
						newList.add(info);
						servicesByPackage.put(name, newList);
					} else {
						servicesByPackage.get(name).add(info);
					}
				}

				Iterator<String> it = servicesByPackage.keySet().iterator();

				while (it.hasNext()) {
					String name = it.next();

					List<ActivityManager.RunningServiceInfo> services = servicesByPackage
							.get(name);

					// Only the first service's process stands for the whole package. The
					// comparison with app_package ignores case, while the whitelist match is
					// exact.
					String packageName = services.get(0).process.split(":")[0];

					if (!packageName
							.equalsIgnoreCase(this.context
									.getString(R.string.app_package))) {

						boolean isInList = false;

						if (whitelist != null) {

							for (int i = 0; i < whitelist.size(); i++) {
								if ((services.get(0).process.split(":")[0])
										.equals(whitelist.get(i))) {
									isInList = true;
									break;
								}
							}
						}

						if (!isInList) {
							activityManager
							.killBackgroundProcesses(services.get(0).process
									.split(":")[0]);
						}
					}
				}

				servicesByPackage.clear();

			} else {
				ActivityManager activityManager = (ActivityManager) this.context
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningAppProcessInfo> processes = activityManager
						.getRunningAppProcesses();

				for (ActivityManager.RunningAppProcessInfo process : processes) {

					String packageName = process.processName;

					if (!packageName
							.equalsIgnoreCase(this.context
									.getString(R.string.app_package))) {

						boolean isInList = false;

						if (whitelist != null) {

							for (int i = 0; i < whitelist.size(); i++) {
								if (process.processName.equals(whitelist.get(i))) {
									isInList = true;
									break;
								}
							}
						}

						if (!isInList) {
							activityManager
							.killBackgroundProcesses(process.processName);
						}
					}
				}

			}

		} catch (Exception ex) {
			// couldn't remove the task
			// nothing the user needs to know, just continue
		}
	}

	/**
	 * Stores the context and loads the whitelist before dispatching, since the kill step in
	 * startBoost reads both. getAction must not be null, and an action matching none of the
	 * branches only opens and closes the database.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		settingsStore = new BatteryDatabase(this.context);
		whitelist = settingsStore.getIgnoredApps();
		if (intent.getAction().equals("COM_BOOTS_RAM")) {
			startBoost(this.context);
		}

		else if (intent.getAction().equals("COM_UPDATE_WIDGET")) {
			refreshWidget(this.context);

		} else if (intent.getAction().equals("CLEAN_RAM")) {
			// A receiver has no activity task, so every activity started here carries
			// FLAG_ACTIVITY_NEW_TASK.
			Intent i = new Intent(context, CleanRAMActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (intent.getAction().equals("FAST_CHARGE")) {

			// Dismisses notification 109 before opening the screen; the next two actions do the
			// same.
			cancelNotification(context, 109);
			Intent i = new Intent(context, FastChargeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (intent.getAction().equals("SAVE_BATTERY")) {
			cancelNotification(context, 109);
			Intent i = new Intent(context, BatterySaverActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (intent.getAction().equals("BATTERY_FULL")) {
			cancelNotification(context, 109);
			Intent i = new Intent(context, ActivityQC.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (intent.getAction().equals("MEMORY_HIGHT")) {
			cancelNotification(context, 107);
			Intent i = new Intent(context, CleanRAMActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

		//////
		// POWER DOCTOR START HERE//
		//////

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_CLEAN_RAM ---- START //
		////////////////////////////////////////////////////////////////////////	 		

		else if (intent.getAction().equals("POWER_DOCTOR_CLEAN_RAM")) {
			Intent i = new Intent(this.context, CleanRAMActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} 


		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_CLEAN_JUNK ---- START //
		////////////////////////////////////////////////////////////////////////	

		else if (intent.getAction().equals("POWER_DOCTOR_CLEAN_JUNK")) {
			Intent i = new Intent(context, CleanJunkActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} 

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_CLEAN_JUNK ---- END //
		////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_COOL_DOWN ---- START //
		////////////////////////////////////////////////////////////////////////	

		else if (intent.getAction().equals("POWER_DOCTOR_COOL_DOWN")) {
			Intent i = new Intent(context, CoolDownCPUActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} 

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_COOL_DOWN ---- END //
		////////////////////////////////////////////////////////////////////////	

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_TIME_OUT ---- START //
		////////////////////////////////////////////////////////////////////////

		else if (intent.getAction().equals("POWER_DOCTOR_TIME_OUT")) {
			// Writing the timeout needs the WRITE_SETTINGS grant on Android M and later; older
			// versions are treated as allowed.
			boolean canWriteSettings = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				canWriteSettings = Settings.System.canWrite(context);
			}

			if (canWriteSettings) {
				int timeout = SystemToggles.getScreenOffTimeout(this.context);
				// Cycles 15 s, 30 s, 1 min, 2 min, 5 min, 10 min and back to 15 s, so 60000
				// becomes 120000. Any other value, such as 30 minutes, also resets to 15 s.
				switch (timeout) {
				case 15 * 1000:
					SystemToggles.setScreenOffTimeout(this.context, 30 * 1000);
					break;
				case 30 * 1000:
					SystemToggles.setScreenOffTimeout(this.context, 60 * 1000);
					break;
				case 60 * 1000:
					SystemToggles.setScreenOffTimeout(this.context, 2 * 60 * 1000);
					break;
				case 2 * 60 * 1000:
					SystemToggles.setScreenOffTimeout(this.context, 5 * 60 * 1000);
					break;
				case 5 * 60 * 1000:
					SystemToggles.setScreenOffTimeout(this.context, 10 * 60 * 1000);
					break;
				case 10 * 60 * 1000:
					SystemToggles.setScreenOffTimeout(this.context, 15 * 1000);
					break;
				default:
					SystemToggles.setScreenOffTimeout(this.context, 15 * 1000);
					break;
				}				
			} else {
				// Without the grant, opens the system write-settings screen for this package and
				// closes system dialogs such as the notification shade.
				Intent permissionIntent = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS);
				permissionIntent.setData(Uri.parse("package:" + this.context.getPackageName()));
				permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(permissionIntent);
				Intent closeDialogs = new Intent(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				this.context.sendBroadcast(closeDialogs);
			}

			// Sent whether or not the timeout changed.
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
			intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
			context.sendBroadcast(intentUpdate);
		}


		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_TIME_OUT ---- END //
		////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_FLASHLIGHT ---- START //
		////////////////////////////////////////////////////////////////////////
		else if (intent.getAction().equals("POWER_DOCTOR_FLASHLIGHT")) {

			try 
			{
				// The camera stays open between broadcasts while the torch is on. If opening fails
				// with a RuntimeException, camera stays null and this broadcast does nothing.
				if(camera == null)
				{
					try {
						camera = Camera.open();
						cameraParams = camera.getParameters();
					} catch (RuntimeException e) {

					}
				}
				if(camera != null)
				{
					cameraParams = camera.getParameters();

					// If the torch is off, it is turned on and the preview started. If it is on,
					// it is turned off and the camera released, clearing both fields so the next
					// broadcast opens it again. Each direction broadcasts the new flash state.
					if(!cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
					{

						cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(cameraParams);

						camera.startPreview();

						Intent intentUpdate = new Intent();
						intentUpdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
						intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
						intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", true);
						context.sendBroadcast(intentUpdate);
					}
					else {
						cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(cameraParams);
						camera.stopPreview();
						camera.release();
						camera = null;
						cameraParams = null;

						Intent intentUpdate = new Intent();
						intentUpdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
						intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
						intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", false);
						context.sendBroadcast(intentUpdate);

					}
				}

			} catch (Exception e) {

				// Any other failure releases and clears the camera and broadcasts an update with
				// the flash extra set to 0.
				camera.release();
				camera = null;
				cameraParams = null;

				Intent intentUpdate = new Intent();
				intentUpdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
				intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
				intentUpdate.putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", 0);
				context.sendBroadcast(intentUpdate);
			}

		} 

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_FLASHLIGHT ---- END //
		////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////
		// POWER_DOCTOR_LOCK_SCREEN ---- START //
		////////////////////////////////////////////////////////////////////////

		else if (intent.getAction().equals("POWER_DOCTOR_LOCK_SCREEN")) {
			// The lock widget is refreshed first. lockNow then runs only if MyAdminReceiver is an
			// active device admin; otherwise DeviceAdminActivity is opened.
			refreshLockScreenWidget(this.context);

			devicePolicyManager = (DevicePolicyManager) this.context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(this.context,
					MyAdminReceiver.class);

			if (devicePolicyManager.isAdminActive(adminComponent)) {
				devicePolicyManager.lockNow();

			} else {
				Intent i = new Intent(context, DeviceAdminActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

		}

		// Runs after every action, so the database opened at the start is closed unless a branch
		// throws.
		settingsStore.closeDatabase();
		settingsStore = null;

	}
}
