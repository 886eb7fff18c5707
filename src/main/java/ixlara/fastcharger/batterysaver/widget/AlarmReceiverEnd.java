/*
 * Applies a saved power mode to the radios, sound, haptic feedback, screen timeout and brightness
 * when its broadcast arrives. It reads a schedule string from BatteryDatabase and picks a mode id
 * from the active record. It then loads that mode with getSaveMode and drives SystemToggles from
 * the mode's string fields. Unlike AlarmReceiverStart, it switches wifi, mobile data, sync and
 * Bluetooth on as well as off, so every on/off setting of the mode is enforced. The database is
 * opened for each broadcast and closed as the last step.
 */
package ixlara.fastcharger.batterysaver.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.SystemToggles;

public class AlarmReceiverEnd extends BroadcastReceiver {

	public AlarmReceiverEnd() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BatteryDatabase settingsDatabase = new BatteryDatabase(context);
		ArrayList<AppInfo> modeToBeActivated;
		// Fallback mode id, kept when no schedule record is marked true.
		String idModeToBeActivated = "1";
		String schedules = settingsDatabase.getStaticValue("NEW_VALUE_1");

		// Records are separated by '@' and fields by '_'. A record whose first field is "true"
		// gives its mode id from field 6, so such a record must have at least seven fields. The
		// loop never breaks, so the last true record wins: for "true_a_b_c_d_3_5" the id becomes
		// "5".
		String[] records = schedules.split("@");
		for (int i = 0; i < records.length; i++) {
			String[] parts = records[i].split("_");
			if (parts[0].equals("true")) {
				idModeToBeActivated = parts[6];
			}
		}

		SystemToggles systemtoggles = new SystemToggles(context);

		/* get mode to be acivated */
		modeToBeActivated = settingsDatabase.getSaveMode(idModeToBeActivated);

		// Only the first mode returned is applied, so getSaveMode must return at least one entry
		// for this id.
		AppInfo modeInfo = modeToBeActivated.get(0);

		if (modeInfo.getWifi().equals("0")) {
			/* turn wifi off */
			systemtoggles.setWifiEnabled(false);
		} else {
			/* turn wifi back on */
			systemtoggles.setWifiEnabled(true);
		}

		if (modeInfo.getMobileData().equals("0")) {
			/* turn mobile data off */
			systemtoggles.setMobileDataEnabled(false);
		} else {
			/* turn mobile data back on */
			systemtoggles.setMobileDataEnabled(true);
		}

		if (modeInfo.getSync().equals("0")) {
			/* turn sync off */
			systemtoggles.setAutoSync(false);
		} else {
			/* turn sync back on */
			systemtoggles.setAutoSync(true);
		}

		if (modeInfo.getBluetooth().equals("0")) {
			/* turn bluetooth off */
			systemtoggles.setBluetoothEnabled(false);
		} else {
			/* turn bluetooth back on */
			systemtoggles.setBluetoothEnabled(true);
		}

		// Sound values 0, 1 and 2 map to the silent, vibrate and normal ringer. Any other value
		// leaves the ringer as it is, and unmatched haptic, timeout and brightness values below
		// are likewise left unchanged.
		if (modeInfo.getSound().equals("0")) {
			/* silent */
			systemtoggles.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (modeInfo.getSound().equals("1")) {
			/* vibrate */
			systemtoggles.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (modeInfo.getSound().equals("2")) {
			/* normal */
			systemtoggles.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		if (modeInfo.getHapticFeedback().equals("0")) {
			/* turn vibrate off */
			systemtoggles.setHapticFeedback(0);
		} else if (modeInfo.getHapticFeedback().equals("1")) {
			/* turn vibrate on */
			systemtoggles.setHapticFeedback(1);
		}

		// Timeout labels are converted to milliseconds, for example "2m" gives 2 * 60 * 1000 =
		// 120000.
		if (modeInfo.getTimeout().equals("15s")) {
			SystemToggles.setScreenOffTimeout(context, 15 * 1000);
		} else if (modeInfo.getTimeout().equals("30s")) {
			SystemToggles.setScreenOffTimeout(context, 30 * 1000);
		} else if (modeInfo.getTimeout().equals("1m")) {
			SystemToggles.setScreenOffTimeout(context, 60 * 1000);
		} else if (modeInfo.getTimeout().equals("2m")) {
			SystemToggles.setScreenOffTimeout(context, 2 * 60 * 1000);
		} else if (modeInfo.getTimeout().equals("5m")) {
			SystemToggles.setScreenOffTimeout(context, 5 * 60 * 1000);
		} else if (modeInfo.getTimeout().equals("10m")) {
			SystemToggles.setScreenOffTimeout(context, 10 * 60 * 1000);
		} else if (modeInfo.getTimeout().equals("30m")) {
			SystemToggles.setScreenOffTimeout(context, 30 * 60 * 1000);
		}

		// The value "1000" selects automatic brightness mode instead of a level; the percentage
		// labels pass their number to setBrightness.
		if (modeInfo.getBrightness().equals("1000")) {
			systemtoggles.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else if (modeInfo.getBrightness().equals("10%")) {
			systemtoggles.setBrightness(10);
		} else if (modeInfo.getBrightness().equals("20%")) {
			systemtoggles.setBrightness(20);
		} else if (modeInfo.getBrightness().equals("30%")) {
			systemtoggles.setBrightness(30);
		} else if (modeInfo.getBrightness().equals("50%")) {
			systemtoggles.setBrightness(50);
		} else if (modeInfo.getBrightness().equals("80%")) {
			systemtoggles.setBrightness(80);
		} else if (modeInfo.getBrightness().equals("100%")) {
			systemtoggles.setBrightness(100);
		}

		settingsDatabase.closeDatabase();
	}
}
