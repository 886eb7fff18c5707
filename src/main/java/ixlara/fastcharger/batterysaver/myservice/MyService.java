/*
 * Runs as a long-lived Android service that feeds every battery, screen and in-app broadcast
 * through one receiver. Each battery update is published to ThemeManager and a widget broadcast,
 * refreshes an ongoing toolbar notification, records charge sessions and a two-hourly level chart,
 * and may raise reminders for fast charging, low battery, full charge, high memory and high CPU
 * temperature. Flags stored as strings in the BatteryDatabase settings store, such as
 * SAVE_IS_RUNNING and the IS_SHOW_NOTIFI_* keys, work with static counters to stop reminders
 * repeating on every event. Chart points live in three Realm tables that updateChargeHistory
 * shifts down as days pass. An unplug alarm drives sound, volume, vibration and flashlight threads
 * that stopAlarm tears down, and two AsyncTasks kill other apps' background processes that are not
 * on an ignore list.
 */
package ixlara.fastcharger.batterysaver.myservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ixlara.fastcharger.batterysaver.ActivitySplish;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.CleanRAMActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.FastChargeActivity;
import ixlara.fastcharger.batterysaver.activity.SmartLockActivity;
import ixlara.fastcharger.batterysaver.activity.UnplugActivity;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.model.BatteryReading;
import ixlara.fastcharger.batterysaver.model.BatteryRecord;
import ixlara.fastcharger.batterysaver.model.BatteryThresholds;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.util.ThemeManager;
import ixlara.fastcharger.batterysaver.widget.MyBroadcastRAMBoostReceiver;

public class MyService extends Service {
    public ArrayList<String> protectedProcesses = new ArrayList();
    /**
     * Counts battery events in a row with memory use above 79 percent. The tenth raises the memory
     * notification and resets the count, and each event below 80 lowers it by one, not below zero.
     * It is static, so the count is shared by every instance in the process.
     */
    static int ramHighTicks = 0;
    /**
     * Counts high CPU temperature readings in the same way as ramHighTicks. The tenth raises the
     * temperature notification, and each reading below 60 degrees lowers the count by one, not
     * below zero.
     */
    static int cpuHighTicks = 0;
    /**
     * Counts battery events taken in the plugged-in branch, which needs a level below 100 percent
     * and fast charge not marked running. Unplugging resets it to zero.
     */
    static int fastChargeTicks = 0;
    /**
     * Counts battery events while SAVE_IS_RUNNING is "true". Every tenth one starts a
     * KillBackgroundTask, and the count returns to zero when save mode stops.
     */
    static int saveModeTicks = 0;
    private SystemToggles deviceSettings;
    private BatteryDatabase settingsStore;
    private int tempIconRes;
    private int batteryIconRes;
    /**
     * Scratch values for the toolbar notification, rebuilt by updateToolbarNotification.
     * remainingMinutes and timeLeftTitle keep their previous values when the plug type matches
     * none of that method's cases.
     */
    private String timeLeftTitle;
    private String hoursLeftText;
    private String minutesLeftText;
    private int remainingMinutes;
    /**
     * One receiver serves all registered actions, and most of the work happens on BATTERY_CHANGED.
     * The system repeats that broadcast on each battery change, so every counter in this service
     * counts those events rather than elapsed time.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early on null callback arguments or a missing application context, before
            // any setting is read.
            if (context == null)
                return;
            if (intent == null)
                return;
            if (getApplicationContext() == null)
                return;

            // BATTERY_CHANGED carries the level, the plug source (0 while on battery) and the
            // temperature in tenths of a degree Celsius, e.g. 315 for 31.5°C. The level is used
            // directly as a percentage.
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                    MyService.this.batteryLevel = intent.getIntExtra("level", 0);
                    MyService.this.plugType = intent.getIntExtra("plugged", -1);
                    MyService.this.temperature = intent.getIntExtra("temperature", 0);
                int status = intent.getIntExtra("status", -1);
                // FULL status is kept apart from the level, because the full-charge notification
                // below needs both level 100 and this flag.
                MyService.batteryFull = status == BatteryManager.BATTERY_STATUS_FULL;
                MyService.this.sendWidgetUpdate(context);
                // Published to ThemeManager before updateToolbarNotification and
                // updateChargeHistory run, because both read these statics rather than this
                // service's fields.
                ThemeManager.chargeLevel = MyService.this.batteryLevel;
                ThemeManager.batteryTemperature = MyService.this.temperature;
                ThemeManager.plugType = MyService.this.plugType;
                // Settings come back as strings, so every flag here is compared against "true" or
                // "false".
                if (MyService.this.settingsStore.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("true"))
                    MyService.this.updateToolbarNotification();
                MyService.this.updateChargeHistory(context, status);
                // Plugged in, below 100 percent and fast charge not marked running. With auto-open
                // on, the fast-charge screen opens; with auto-open off, one fast-charge
                // notification is posted. Both paths need this app to have no running task.
                if ((MyService.this.plugType != 0) && (MyService.this.settingsStore.getStaticValue("FAST_CHARGE_IS_RUNNING").equals("false")) && (MyService.this.batteryLevel < 100)) {
                    if((!isAppRunning(getString(R.string.app_package))) && (MyService.this.settingsStore.getStaticValue("AUTO_OPEN_BATTERY_DOCTTOR").equals("true"))) {
                        // Marked running before the activity starts, so later events skip this
                        // whole branch until the unplug branch clears the flag.
                        MyService.this.settingsStore.updateStaticValue("FAST_CHARGE_IS_RUNNING", "true");
                        MyService.this.startFastChargeActivity();
                    }
                    else if((!isAppRunning(getString(R.string.app_package))) && (MyService.this.settingsStore.getStaticValue("IS_SHOW_NOTIFI_FAST").equals("false"))) {
                            // IS_SHOW_NOTIFI_FAST limits the notification to one per plug-in, and
                            // the unplug branch sets it back to "false". Action 1 opens
                            // FastChargeActivity when tapped and clears itself.
                            MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_FAST", "true");
                            int smallIcon = R.drawable.icon_battery_fast_charge;
                            int largeIcon = R.drawable.icon_fast_charge;
                            String title = MyService.this.getString(R.string.mode_name_quick_charger);
                            String content = MyService.this.getString(R.string.charge_faster_now_content);
                            MyService.this.showNotification(1091, smallIcon, largeIcon, title, content, 1);
                        }
                    fastChargeTicks++;
                    // Runs the kill task once fast charge is marked running and 40 events have
                    // been counted here, then starts the count again.
                    if ((MyService.this.settingsStore.getStaticValue("FAST_CHARGE_IS_RUNNING").equals("true")) && (fastChargeTicks >= 40)) {
                            fastChargeTicks = 0;
                        new MyService.KillBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                } else if (MyService.this.plugType == 0) {
                    // wasCharging is still true from the last plugged-in event, so the reminder
                    // fires on the first event after unplugging. The flag is cleared just below.
                    if ((MyService.wasCharging) && (MyService.this.settingsStore.getStaticValue("UNPLUG_REMIN").equals("true"))) {
                            MyService.this.startUnplugScreen();
                            int smallIcon = R.drawable.ic_vibration;
                            int largeIcon = R.drawable.ic_unplug_animation_icon;
                            String title = MyService.this.getString(R.string.unplug_remin);
                            String content = MyService.this.getString(R.string.enter_pass);
                            // Action 6 builds an ongoing notification that opens UnplugActivity.
                            // It stays until stopAlarm cancels id 1094.
                            MyService.this.showNotification(1094, smallIcon, largeIcon, title, content, 6);
                        }
                    MyService.wasCharging = false;
                    fastChargeTicks = 0;
                    MyService.this.cancelNotification(1091);
                    MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_FAST", "false");
                    MyService.this.settingsStore.updateStaticValue("FAST_CHARGE_IS_RUNNING", "false");
                }
                // While save mode runs, every tenth battery event kills background apps again.
                // With saveModeTicks at 9, the next event makes it 10, which is above 9, so the
                // task starts and the count restarts at 0.
                if (MyService.this.settingsStore.getStaticValue("SAVE_IS_RUNNING").equals("true")) {
                    saveModeTicks++;
                    if (saveModeTicks > 9) {
                        saveModeTicks = 0;
                        new MyService.KillBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else {
                    saveModeTicks = 0;
                }
                // BATTERY_SAVE_LEVEL holds text such as "20%". The part before the first "%" is
                // parsed, giving 20, so the stored value must start with an integer.
                String[] saveLevelParts = MyService.this.settingsStore.getStaticValue("BATTERY_SAVE_LEVEL").split("%");
                // The outer condition guards the whole if/else-if pair below it: on battery, at or
                // below the save level, and save mode not running. With auto-run on, the save
                // profile is applied; with auto-run off, one low-battery notification is shown.
                // Both need this app to have no running task.
                if ((MyService.this.plugType == 0) && (MyService.this.batteryLevel <= Integer.parseInt(saveLevelParts[0])) && (MyService.this.settingsStore.getStaticValue("SAVE_IS_RUNNING").equals("false")))
                    if((!isAppRunning(getString(R.string.app_package))) && (MyService.this.settingsStore.getStaticValue("AUTO_RUN_BATTERY_SAVE").equals("true")))
                {
                        // The flag is set first, so later events below the level do not apply the
                        // profile again. Plugging in resets it.
                        MyService.this.settingsStore.updateStaticValue("SAVE_IS_RUNNING", "true");
                        MyService.this.applySaveModeSettings();
                    }
                    else if ((!isAppRunning(getString(R.string.app_package)))&&(MyService.this.settingsStore.getStaticValue("IS_SHOW_NOTIFI_SAVE").equals("false"))) {
                            MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_SAVE", "true");
                            int smallIcon = R.drawable.icon_battery_full_status;
                            int largeIcon = R.drawable.icon_battery_low;
                            String title = MyService.this.getString(R.string.save_your_battery_now);
                            String content = MyService.this.getString(R.string.save_your_battery_now_content);
                            // Action 2 opens BatterySaverActivity when tapped. IS_SHOW_NOTIFI_SAVE
                            // keeps it to one per discharge.
                            MyService.this.showNotification(1092, smallIcon, largeIcon, title, content, 2);
                        }
                // Plugging in arms the unplug reminder and resets both save-mode flags, so the
                // next discharge to the save level can act again.
                if (MyService.this.plugType != 0) {
                    MyService.wasCharging = true;
                    MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_SAVE", "false");
                    MyService.this.settingsStore.updateStaticValue("SAVE_IS_RUNNING", "false");
                }
                // The full-charge notification, and the optional completion sound, fire once per
                // full charge. IS_SHOW_NOTIFI_FULL blocks repeats while the battery stays at 100
                // percent with FULL status.
                if ((MyService.this.batteryLevel == 100) && (MyService.batteryFull) && (MyService.this.settingsStore.getStaticValue("IS_SHOW_NOTIFI_FULL").equals("false"))) {
                        MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_FULL", "true");
                        int smallIcon = R.drawable.icon_battery_low_status;
                        int largeIcon = R.drawable.icon_battery_full;
                        String title = MyService.this.getString(R.string.battery_full);
                        String content = MyService.this.getString(R.string.battery_full_content);
                        // Action 3 opens ActivitySplish when tapped.
                        MyService.this.showNotification(1093, smallIcon, largeIcon, title, content, 3);
                    if (MyService.this.settingsStore.getStaticValue("CHARGE_COMPLETE_REMIN").equals("true"))
                        {
                            MyService.this.playChargeCompleteSound();
                        }
                    }
                // Any event below 100 percent, or without FULL status, removes the notification
                // and re-arms it. For example, a drop to 99 percent after a full charge lets the
                // next full charge notify again.
                if ((MyService.this.batteryLevel < 100) || (!MyService.batteryFull)) {
                    MyService.this.cancelNotification(1093);
                    MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_FULL", "false");
                }
                // The memory reminder needs ten high readings before it shows, and the count rises
                // only while the shown flag is "false". Once the reminder is shown, nothing
                // changes until usage falls below 80 percent, which clears the flag and lets a new
                // run of ten begin.
                if ((DeviceInfo.getRamUsagePercent(context) > 79) && (MyService.this.settingsStore.getStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT").equals("false")))
                {
                    ramHighTicks++;
                    if (ramHighTicks == 10)
                    {
                        MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT", "true");
                        int smallIcon = R.drawable.icon_ram_hight_status;
                        int largeIcon = R.drawable.icon_ram_hight;
                        String title = MyService.this.getString(R.string.memore_usage_hight);
                        String content = MyService.this.getString(R.string.memore_usage_hight_content);
                        MyService.this.showNotification(107, smallIcon, largeIcon, title, content, 4);
                        ramHighTicks = 0;
                    }
                } else if (DeviceInfo.getRamUsagePercent(context) < 80) {
                    // Each low reading takes the count one step back, so short spikes mixed with
                    // normal readings are slow to reach ten.
                    ramHighTicks -= 1;
                    if (ramHighTicks < 0) {
                        ramHighTicks = 0;
                    }
                    MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT", "false");
                }
                // Refreshes DeviceInfo's CPU data before its temperature is read. That reading
                // divided by 10 is compared with 59 and 60 degrees.
                DeviceInfo.refreshCpuStats();
                // Uses the same ten-reading scheme as memory. The message text carries the fixed
                // 60°C or 140°F threshold, chosen by TEMP_UNIT.
                if ((DeviceInfo.getCpuTemperature() / 10.0D > 59D) && (MyService.this.settingsStore.getStaticValue("IS_SHOW_NOTIFI_CPU_HIGHT").equals("false")))
                {
                    cpuHighTicks++;
                    if (cpuHighTicks == 10) {
                        MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_CPU_HIGHT", "true");
                        // TEMP_UNIT must hold an integer string. 1 picks the Celsius icons and
                        // text, and any other number picks Fahrenheit.
                        if (Integer.parseInt(MyService.this.settingsStore.getStaticValue("TEMP_UNIT")) == 1)
                        {
                            MyService.this.showNotification(106, R.drawable.cpu_c, R.drawable.icon_temp_high_c, MyService.this.getString(R.string.temp_reminder_notify) + " 60°C", MyService.this.getString(R.string.temp_reminder_notify_content), 5);
                            cpuHighTicks = 0;
                        }
                        else
                        {
                            MyService.this.showNotification(106, R.drawable.cpu_f, R.drawable.icon_temp_high_f, MyService.this.getString(R.string.temp_reminder_notify) + " 140°F", MyService.this.getString(R.string.temp_reminder_notify_content), 5);
                            cpuHighTicks = 0;
                        }
                    }
                }
                else if (DeviceInfo.getCpuTemperature() / 10.0D < 60)
                {
                    cpuHighTicks -= 1;
                    if (cpuHighTicks < 0)
                        cpuHighTicks = 0;
                    MyService.this.settingsStore.updateStaticValue("IS_SHOW_NOTIFI_CPU_HIGHT", "false");
                }
            }
            else if (intent.getAction().equals("android.intent.action.SCREEN_OFF"))
            {
                // When SKILL_WHEN_TURN_OFF is "true", each screen-off event kills background apps
                // on a pool thread.
                if(MyService.this.settingsStore.getStaticValue("SKILL_WHEN_TURN_OFF").equals("true"))
                {
                    new MyService.KillBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
            else if (intent.getAction().equals("POWER_DOCTOR_NOTIFICATION_UPDATE"))
            {
                // Mode 0, also used when the extra is missing, refreshes the toolbar notification,
                // first taking a new flashlight state if one is sent. Mode 1 drops foreground
                // state and notification 108.
                switch (intent.getIntExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0))
                {
                    case 0:
                        // flashLightOn is overwritten only when the extra is present, so a plain
                        // refresh keeps the current flashlight icon.
                        if (intent.hasExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE")) MyService.flashLightOn = intent.getBooleanExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", false);
                        if (MyService.this.settingsStore.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("true"))
                            MyService.this.updateToolbarNotification();
                        break;
                    case 1:
                        MyService.this.removeForegroundNotification(108);
                        break;
                }
            }
            else if (intent.getAction().equals("UNPLUG_ALERT")) {
                // UNPLUG_ALERT_MODE 1 starts the alarm. Any other value, including a missing
                // extra, stops it.
                if (intent.getIntExtra("UNPLUG_ALERT_MODE", 0) == 1) {
                    MyService.this.startAlarm();
                } else
                    MyService.this.stopAlarm();
            }
            // Runs after the action chain above, so a screen-off event can both kill apps and open
            // SmartLockActivity. Any NEW_VALUE_3 value other than "false" enables this, but only
            // while plugged in, judged by the last battery event.
            if ((intent.getAction().equals("android.intent.action.SCREEN_OFF")) || (intent.getAction().equals("android.intent.action.SCREEN_ON"))) {
                if ((!MyService.this.settingsStore.getStaticValue("NEW_VALUE_3").equals("false")) && (MyService.this.plugType != 0)) {
                    Intent smartLockIntent = new Intent(MyService.this, SmartLockActivity.class);
                    smartLockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started as a new task because the start comes from the service, which has no
                    // activity task of its own.
                    MyService.this.startActivity(smartLockIntent);
                }
            }
        }
    };

    /***. Lấy giá trị tại hour**/
    private float findChargeLevel(RealmResults<BatteryThresholds> points, float hour)
    {
        // Looks for a point at exactly this hour; if none, it steps back two hours at a time. When
        // the hour reaches 0 or below with no match, the last point of the hour-sorted results,
        // the latest hour, is used. For example, with points at 0 and 4, hour 6 finds hour 4 and
        // returns its level, while hour 7 tries 5, 3, 1 and -1 and then takes the hour-4 point.
        // Any exception, such as there being no points, leaves 0.
        float level = 0;
        try
        {
            if (points.where().equalTo("hour", Float.valueOf(hour)).findFirst() != null) {
                level = points.where().equalTo("hour", Float.valueOf(hour)).findFirst().getLevel();
            } else if (hour > 0) {
                level = findChargeLevel(points, hour - 2.0F);
            } else { // no point at an even hour before it: the latest point's level
                level = points.last().getLevel();
            }
        }
        catch (Exception ignored)
        {
        }
        return level;
    }

    /*** Định dạng thời lượng dạng "Xh Ym"**/
    private String formatDuration(long millis)
    {
        // Gives whole hours, then the minutes left over after those hours. For example, 5,400,000
        // ms is 1 hour and 90 − 60 = 30 minutes, giving "1h 30m". Seconds are dropped.
        return String.format("%dh %dm", new Object[] { Long.valueOf(TimeUnit.MILLISECONDS.toHours(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))) });
    }
    /**
     * Khởi tạo notification dùng chung cho nhiều action khác nhau.
     * @param notificationId : id
     * @param smallIcon : small icon
     * @param largeIcon : large icon
     * @param title : title
     * @param content : time left
     * @param action loại notification cần hiển thị.
     */
    private void showNotification(int notificationId, int smallIcon, int largeIcon, String title, String content, int action)
    {
        // The action code picks the screen the notification opens and whether it clears on tap.
        // Callers here pass 1 to 6; any other code leaves both intents null.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(smallIcon);
        // Every reminder shares one custom layout. The button area ll_btn is hidden in all six
        // cases, so a tap reaches the content intent.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_custom_normal);
        Intent contentIntent = null;
        Intent buttonIntent = null;
        switch (action)
        {
            case 1:

                contentIntent = new Intent(this, FastChargeActivity.class);
                // Button intents target MyBroadcastRAMBoostReceiver with an action naming the
                // reminder. Action 5 reuses "MEMORY_HIGHT" and opens CoolDownCPUActivity on tap.
                buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
                buttonIntent.setAction("FAST_CHARGE");
                views.setViewVisibility(R.id.ll_btn, View.GONE);
                builder.setAutoCancel(true);
                break;
            case 2:

                contentIntent = new Intent(this, BatterySaverActivity.class);
                buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
                buttonIntent.setAction("SAVE_BATTERY");
                views.setViewVisibility(R.id.ll_btn, View.GONE);
                builder.setAutoCancel(true);
                break;
            case 3:

                contentIntent = new Intent(this, ActivitySplish.class);
                buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
                buttonIntent.setAction("BATTERY_FULL");
                views.setViewVisibility(R.id.ll_btn, View.GONE);
                builder.setAutoCancel(true);
                break;
            case 4:

                contentIntent = new Intent(this, CleanRAMActivity.class);
                buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
                buttonIntent.setAction("MEMORY_HIGHT");
                views.setViewVisibility(R.id.ll_btn, View.GONE);
                builder.setAutoCancel(true);
                break;
            case 5:

                contentIntent = new Intent(this, CoolDownCPUActivity.class);
                buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
                buttonIntent.setAction("MEMORY_HIGHT");
                views.setViewVisibility(R.id.ll_btn, View.GONE);
                builder.setAutoCancel(true);
                break;
            // Unplug reminder: ongoing rather than auto-cancel, so it stays until id 1094 is
            // cancelled. UnplugActivity receives MODE 4.
            case 6:

                contentIntent = new Intent(this, UnplugActivity.class);
                buttonIntent = new Intent(this, UnplugActivity.class);
                contentIntent.putExtra("MODE", 4);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                views.setViewVisibility(R.id.ll_btn, View.GONE);
                builder.setOngoing(true);
                break;
        }
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);
        builder.setContent(views);
        builder.setContentIntent(contentPendingIntent);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);

        views.setOnClickPendingIntent(R.id.ll_btn, buttonPendingIntent);

        views.setImageViewResource(R.id.notifiation_icon, largeIcon);
        views.setTextViewText(R.id.tv_title, title);
        views.setTextViewText(R.id.tv_time_left, content);
        // A NEW_VALUE_5 value other than "0" or "NULL", ignoring case, selects the dark background
        // and text colours. The toolbar notification uses the same test.
        if ((!settingsStore.getStaticValue("NEW_VALUE_5").equalsIgnoreCase("0")) && (!settingsStore.getStaticValue("NEW_VALUE_5").equalsIgnoreCase("NULL"))) {
            views.setViewVisibility(R.id.bg_light, View.GONE);
            views.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            views.setTextColor(R.id.tv_time_left, getResources().getColor(R.color.color_text_actionbar_dark));
            views.setTextColor(R.id.tv_title, getResources().getColor(R.color.color_text_title_actionbar_dark));
        } else {
            views.setViewVisibility(R.id.bg_light, View.VISIBLE);
            views.setViewVisibility(R.id.bg_dark, View.GONE);
            views.setTextColor(R.id.tv_time_left, getResources().getColor(R.color.color_text_item_setting));
            views.setTextColor(R.id.tv_title, getResources().getColor(R.color.color_text_title_item_setting));
        }
        // Posting again with the same id replaces the earlier notification of that kind, so each
        // reminder type shows at most once.
        notificationManager.notify(notificationId, builder.build());
    }
    /**
     * Cập nhật thông tin charge/discharge vào database
     * **/
    private void updateChargeHistory(Context context, int status) {
        // Runs on every battery event. It first tracks charge sessions in the "config"
        // preferences, then maintains the day chart in Realm. Errors are logged, and the Realm
        // instance is closed in finally.
        Realm realmInstance = null;
        try {
            // The "config" preferences hold the session keys ("is charging", "time start",
            // "charging mode", "level start charging") and the chart bookkeeping ("isFirstTime",
            // "today", "dStart", "hStart", "is full").
            SharedPreferences settingsPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsPrefs.edit();
            // Read before any write below, so it holds whether the previous event already saw 100
            // percent.
            boolean wasFull = settingsPrefs.getBoolean("is full", false);
            // The configuration is set on each call and deletes the database when a schema
            // migration would be needed, so stored chart points are lost after a model change.
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder(context).deleteRealmIfMigrationNeeded().build());
            realmInstance = Realm.getDefaultInstance();
            // Today's points (BatteryThresholds), the next table (BatteryReading) and the oldest
            // table (BatteryRecord), each sorted by hour. The shift helpers move contents from
            // each table to the next.
            RealmResults scalePoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
            RealmResults batteryReadings = realmInstance.where(BatteryReading.class).findAll().sort("hour");
            RealmResults batteryHistory = realmInstance.where(BatteryRecord.class).findAll().sort("hour");
            // Number of existing ids starting with "full", used to name a new full-charge point.
            // For example, with full0 and full1 present, the next one is full2.
            fullChargeCount = realmInstance.where(BatteryThresholds.class).beginsWith("id", "full").findAll().size();
            if ((status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL)) {
                boolean isCharging = settingsPrefs.getBoolean("is charging", false);
                // Only the first charging event after a discharge stores the start time, the
                // source and the start level; later events keep them. Any plug source other than
                // AC is stored as "USB".
                if (!isCharging) {
                    editor.putLong("time start", System.currentTimeMillis());
                    if (ThemeManager.plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                        editor.putString("charging mode", "AC");
                    } else {
                        editor.putString("charging mode", "USB");
                    }
                    editor.putInt("level start charging", ThemeManager.chargeLevel);
                }
                // FULL status stamps "time really full" once, on the first FULL event of the
                // session.
                if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    boolean isReallyFull = settingsPrefs.getBoolean("is really full", false);
                    if (!isReallyFull) {
                        editor.putLong("time really full", System.currentTimeMillis());
                    }
                    editor.putBoolean("is really full", true);
                }
                editor.putBoolean("is charging", true);
                editor.commit();
            } else {
                // Not charging: if a session was open, it is closed and classified.
                boolean isCharging = settingsPrefs.getBoolean("is charging", false);
                if (isCharging) {
                    // Writes a summary of the finished session. For example, a start at 35 percent
                    // and a level of 90 now give "From 35% to 90%"; the duration is formatDuration
                    // of the time elapsed since "time start".
                    editor.putString("last charging mode", settingsPrefs.getString("charging mode", "No record"));
                    editor.putString("duration", formatDuration(System.currentTimeMillis() - settingsPrefs.getLong("time start", -1L)));
                    editor.putString("quantity", "From " + settingsPrefs.getInt("level start charging", 0) + "% to " + ThemeManager.chargeLevel + "%");
                    boolean isReallyFull = settingsPrefs.getBoolean("is really full", false);
                    // Sessions are counted in three buckets. Reaching FULL and staying plugged
                    // more than 3,600,000 ms (one hour) after it counts as "status over". Reaching
                    // FULL and unplugging within that hour counts as "status full". Never reaching
                    // FULL counts as "status healthy".
                    if (isReallyFull) {
                        editor.putLong("last full", System.currentTimeMillis());
                        if (System.currentTimeMillis() - settingsPrefs.getLong("time really full", -1L) > 3600000L) {
                            int overCount = settingsPrefs.getInt("status over", 0);
                            editor.putInt("status over", overCount + 1);
                        } else {
                            int fullCount = settingsPrefs.getInt("status full", 0);
                            editor.putInt("status full", fullCount + 1);
                        }
                        editor.commit();
                    } else {
                        int healthyCount = settingsPrefs.getInt("status healthy", 0);
                        editor.putInt("status healthy", healthyCount + 1);
                    }
                }
                // Cleared on every non-charging event, so a later session starts without the old
                // FULL stamp.
                editor.putBoolean("is really full", false);
                editor.putBoolean("is charging", false);
                editor.commit();
            }
            // First run only: the chart is seeded with a "start" point at the current fractional
            // hour, and today's date and hour are stored as the chart's starting point.
            boolean isFirstTime = settingsPrefs.getBoolean("isFirstTime", true);
            if (isFirstTime) {
                realmInstance.beginTransaction();
                BatteryThresholds startEntry = realmInstance.createObject(BatteryThresholds.class);
                startEntry.setId("start");
                startEntry.setHour(DateUtils.getCurrentHourFraction());
                startEntry.setLevel(ThemeManager.chargeLevel);
                realmInstance.commitTransaction();
                editor.putBoolean("isFirstTime", false);
                editor.putString("today", DateUtils.getToday());
                editor.putString("dStart", DateUtils.getToday());
                editor.putInt("hStart", DateUtils.getCurrentHour());
                editor.commit();
            } else {
                // A level-100 point is added once per arrival at 100 percent. wasFull blocks
                // repeats until an event below 100 clears "is full".
                if (ThemeManager.chargeLevel == 100) {
                    if (!wasFull) {
                        realmInstance.beginTransaction();
                        BatteryThresholds fullEntry = new BatteryThresholds();
                        fullEntry.setId("full" + fullChargeCount);
                        fullEntry.setHour(DateUtils.getCurrentHourFraction());
                        fullEntry.setLevel(100.0F);
                        realmInstance.copyToRealmOrUpdate(fullEntry);
                        realmInstance.commitTransaction();
                    }
                    editor.putBoolean("is full", true);
                    editor.commit();
                } else {
                    editor.putBoolean("is full", false);
                    editor.commit();
                }
                // Chart points sit on even hours. On an even hour the fill starts at the current
                // hour; on an odd hour it starts one hour earlier, so both branches fill even
                // hours only.
                if (DateUtils.getCurrentHour() % 2 == 0) {
                    // "today" is the date of the last rollover. "dStart" and "hStart" mark where
                    // the chart began, and on that day hours at or below hStart are not filled.
                    String lastRecordDate = settingsPrefs.getString("today", DateUtils.getToday());
                    if (lastRecordDate.equals(DateUtils.getToday())) {
                        int lastHour = 0;
                        String lastSessionDate = settingsPrefs.getString("dStart", DateUtils.getToday());
                        if (lastSessionDate.equals(DateUtils.getToday())) {
                            lastHour = settingsPrefs.getInt("hStart", 0);
                        }
                        // Walks down from the current hour to just above lastHour, adding any
                        // missing even-hour point. For example, at hour 14 with hStart 8 today,
                        // hours 14, 12 and 10 are checked, and a missing one takes
                        // findChargeLevel's level.
                        for (float hour = DateUtils.getCurrentHour(); hour > lastHour; hour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(hour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, scalePoints, hour);
                            }
                        }
                    } else if (lastRecordDate.equals(DateUtils.getYesterday())) {
                        // Last rollover was yesterday. Yesterday's chart is finished up to hour 24
                        // in today's table, then shifted one day into the next table. Today is
                        // then filled from the current hour down to hour 2, and the new date is
                        // stored.
                        int prevDayHour = 0;
                        String lastSessionDate = settingsPrefs.getString("dStart", DateUtils.getToday());
                        if (lastSessionDate.equals(DateUtils.getYesterday())) {
                            prevDayHour = settingsPrefs.getInt("hStart", 0);
                        }
                        for (float hour = 24.0F; hour > prevDayHour; hour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(hour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, scalePoints, hour);
                            }
                        }
                        // Fresh queries are passed, so the shift sees the points just added.
                        shiftHistoryByOneDay(realmInstance, realmInstance.where(BatteryThresholds.class).findAll().sort("hour"), realmInstance.where(BatteryReading.class).findAll().sort("hour"), realmInstance.where(BatteryRecord.class).findAll().sort("hour"));
                        RealmResults filledPoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
                        // Starts from the hour-0 point the shift just created. findChargeLevel
                        // carries its level forward to the missing hours.
                        for (float nextHour = DateUtils.getCurrentHour(); nextHour > 0.0F; nextHour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(nextHour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, filledPoints, nextHour);
                            }
                        }
                        editor.putString("today", DateUtils.getToday());
                        editor.commit();
                    } else if (lastRecordDate.equals(DateUtils.getDayBeforeYesterday())) {
                        // Last rollover was two days ago. The finished chart skips the middle
                        // table and goes to the oldest one, and the middle table gets a flat line
                        // (see shiftHistoryByTwoDays).
                        int prevDayHour = 0;
                        String lastSessionDate = settingsPrefs.getString("dStart", DateUtils.getToday());
                        if (lastSessionDate.equals(DateUtils.getDayBeforeYesterday())) {
                            prevDayHour = settingsPrefs.getInt("hStart", 0);
                        }
                        for (float hour = 24.0F; hour > prevDayHour; hour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(hour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, scalePoints, hour);
                            }
                        }
                        shiftHistoryByTwoDays(realmInstance, realmInstance.where(BatteryThresholds.class).findAll().sort("hour"), realmInstance.where(BatteryReading.class).findAll().sort("hour"), realmInstance.where(BatteryRecord.class).findAll().sort("hour"));
                        RealmResults filledPoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
                        for (float nextHour = DateUtils.getCurrentHour(); nextHour > 0.0F; nextHour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(nextHour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, filledPoints, nextHour);
                            }
                        }
                        editor.putString("today", DateUtils.getToday());
                        editor.commit();
                    } else {
                        // Any other stored date, three or more days back or not matching at all,
                        // replaces all history with flat lines at the last level.
                        resetHistory(realmInstance, scalePoints, batteryReadings, batteryHistory);
                        RealmResults filledPoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
                        for (float nextHour = DateUtils.getCurrentHour(); nextHour > 0.0F; nextHour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(nextHour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, filledPoints, nextHour);
                            }
                        }
                        editor.putString("today", DateUtils.getToday());
                        editor.commit();
                    }
                    // Adds the "now" point at the fractional current hour and a forecast point two
                    // hours ahead, both at the current level; at hour 14, for example, the
                    // forecast has id "16" and hour 16. Both ids are reused, so
                    // copyToRealmOrUpdate replaces earlier points with the same id.
                    realmInstance.beginTransaction();
                    BatteryThresholds recentEntry = new BatteryThresholds();
                    recentEntry.setId("now");
                    recentEntry.setHour(DateUtils.getCurrentHourFraction());
                    recentEntry.setLevel(ThemeManager.chargeLevel);
                    realmInstance.copyToRealmOrUpdate(recentEntry);
                    BatteryThresholds forecastEntry = new BatteryThresholds();
                    forecastEntry.setId("" + (DateUtils.getCurrentHour() + 2));
                    forecastEntry.setHour(DateUtils.getCurrentHour() + 2);
                    forecastEntry.setLevel(ThemeManager.chargeLevel);
                    realmInstance.copyToRealmOrUpdate(forecastEntry);
                    realmInstance.commitTransaction();
                } else {
                    String lastRecordDate = settingsPrefs.getString("today", DateUtils.getToday());
                    if (lastRecordDate.equals(DateUtils.getToday())) {
                        int lastHour = 0;
                        String lastSessionDate = settingsPrefs.getString("dStart", DateUtils.getToday());
                        if (lastSessionDate.equals(DateUtils.getToday())) {
                            lastHour = settingsPrefs.getInt("hStart", 0);
                        }
                        // Odd hour: the walk starts one hour back. For example, hour 13 checks 12,
                        // 10, 8 and so on, down to just above lastHour.
                        for (float hour = DateUtils.getCurrentHour() - 1; hour > lastHour; hour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(hour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, scalePoints, hour);
                            }
                        }
                    } else if (lastRecordDate.equals(DateUtils.getYesterday())) {
                        int prevDayHour = 0;
                        String lastSessionDate = settingsPrefs.getString("dStart", DateUtils.getToday());
                        if (lastSessionDate.equals(DateUtils.getYesterday())) {
                            prevDayHour = settingsPrefs.getInt("hStart", 0);
                        }
                        for (float hour = 24.0F; hour > prevDayHour; hour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(hour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, scalePoints, hour);
                            }
                        }
                        shiftHistoryByOneDay(realmInstance, realmInstance.where(BatteryThresholds.class).findAll().sort("hour"), realmInstance.where(BatteryReading.class).findAll().sort("hour"), realmInstance.where(BatteryRecord.class).findAll().sort("hour"));

                        RealmResults filledPoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
                        for (float nextHour = DateUtils.getCurrentHour() - 1; nextHour > 0.0F; nextHour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(nextHour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, filledPoints, nextHour);
                            }
                        }
                        editor.putString("today", DateUtils.getToday());
                        editor.commit();
                    } else if (lastRecordDate.equals(DateUtils.getDayBeforeYesterday())) {
                        int prevDayHour = 0;
                        String lastSessionDate = settingsPrefs.getString("dStart", DateUtils.getToday());
                        if (lastSessionDate.equals(DateUtils.getDayBeforeYesterday())) {
                            prevDayHour = settingsPrefs.getInt("hStart", 0);
                        }
                        for (float hour = 24.0F; hour > prevDayHour; hour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(hour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, scalePoints, hour);
                            }
                        }
                        shiftHistoryByTwoDays(realmInstance, realmInstance.where(BatteryThresholds.class).findAll().sort("hour"), realmInstance.where(BatteryReading.class).findAll().sort("hour"), realmInstance.where(BatteryRecord.class).findAll().sort("hour"));

                        RealmResults filledPoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
                        for (float nextHour = DateUtils.getCurrentHour() - 1; nextHour > 0.0F; nextHour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(nextHour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, filledPoints, nextHour);
                            }
                        }
                        editor.putString("today", DateUtils.getToday());
                        editor.commit();
                    } else {
                        resetHistory(realmInstance, scalePoints, batteryReadings, batteryHistory);
                        RealmResults filledPoints = realmInstance.where(BatteryThresholds.class).findAll().sort("hour");
                        for (float nextHour = DateUtils.getCurrentHour() - 1; nextHour > 0.0F; nextHour -= 2.0F) {
                            BatteryThresholds missing = realmInstance.where(BatteryThresholds.class).equalTo("hour", Float.valueOf(nextHour)).findFirst();
                            if (missing == null) {
                                addHourRecord(realmInstance, filledPoints, nextHour);
                            }
                        }
                        editor.putString("today", DateUtils.getToday());
                        editor.commit();
                    }
                    realmInstance.beginTransaction();
                    BatteryThresholds recentEntry = new BatteryThresholds();
                    recentEntry.setId("now");
                    recentEntry.setHour(DateUtils.getCurrentHourFraction());
                    recentEntry.setLevel(ThemeManager.chargeLevel);
                    realmInstance.copyToRealmOrUpdate(recentEntry);
                    BatteryThresholds forecastEntry = new BatteryThresholds();
                    // One hour ahead lands on the next even hour, e.g. hour 13 writes id "14" at
                    // hour 14, which keeps the forecast on the even-hour grid.
                    forecastEntry.setId("" + (DateUtils.getCurrentHour() + 1));
                    forecastEntry.setHour(DateUtils.getCurrentHour() + 1);
                    forecastEntry.setLevel(ThemeManager.chargeLevel);
                    realmInstance.copyToRealmOrUpdate(forecastEntry);
                    realmInstance.commitTransaction();
                }
            }
        } catch (Exception e) {
            Log.i("svc.dev", "updateChargeHistory ex = " + e);
        } catch (StackOverflowError e) {
            // StackOverflowError is an Error rather than an Exception, so it needs its own clause
            // to be logged the same way.
            Log.i("svc.dev", "updateChargeHistory ex = " + e);
        } finally {
            // Closed on every path, because getDefaultInstance opens a reference-counted instance
            // on each call.
            if (realmInstance != null) realmInstance.close();
        }
    }

    private void addHourRecord(Realm realmInstance, RealmResults<BatteryThresholds> scalePoints, float hour) {
        // Stores one point in its own transaction. The id is the float hour as text, e.g. "12.0",
        // and the level comes from findChargeLevel over today's points. Exceptions are dropped, so
        // a failed point stays missing and the fill loops try it again on a later event.
        try {
            realmInstance.beginTransaction();
            BatteryThresholds entry = new BatteryThresholds();
            entry.setId("" + hour);
            entry.setHour(hour);
            entry.setLevel(findChargeLevel(scalePoints, hour));
            realmInstance.copyToRealmOrUpdate(entry);
            realmInstance.commitTransaction();
        } catch (Exception ex) {
        }
    }

    private void shiftHistoryByOneDay(Realm realm, final RealmResults<BatteryThresholds> todayPoints, final RealmResults<BatteryReading> yesterdayPoints, final RealmResults<BatteryRecord> olderPoints) {
        // Runs as one transaction. The oldest table is emptied and filled with copies of the
        // middle table's ids, hours and levels. The middle table is then emptied and refilled from
        // today's points. Finally, today's table is cleared and restarted with a single hour-0
        // point at today's last level.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                // Exceptions are caught inside the transaction, so the steps completed before a
                // failure still commit.
                try {
                    olderPoints.deleteAllFromRealm();

                    for(int index = 0; index < yesterdayPoints.size(); ++index) {
                        BatteryRecord record = new BatteryRecord();
                        record.setId(yesterdayPoints.get(index).getId());
                        record.setHour(yesterdayPoints.get(index).getHour());
                        record.setLevel(yesterdayPoints.get(index).getLevel());
                        transactionRealm.copyToRealmOrUpdate(record);
                    }

                    yesterdayPoints.deleteAllFromRealm();

                    for(int index = 0; index < todayPoints.size(); ++index) {
                        BatteryReading reading = new BatteryReading();
                        reading.setId(todayPoints.get(index).getId());
                        reading.setHour(todayPoints.get(index).getHour());
                        reading.setLevel(todayPoints.get(index).getLevel());
                        transactionRealm.copyToRealmOrUpdate(reading);
                    }

                    // The last point in hour order supplies the level carried into the new day. It
                    // is read before today's table is deleted.
                    float lastLevel = todayPoints.get(todayPoints.size() - 1).getLevel();
                    todayPoints.deleteAllFromRealm();
                    BatteryThresholds startEntry = new BatteryThresholds();
                    startEntry.setId("0");
                    startEntry.setHour(0.0F);
                    startEntry.setLevel(lastLevel);
                    transactionRealm.copyToRealmOrUpdate(startEntry);
                } catch (Exception ignored) {
                    ;
                }

            }
        });
    }

    private void shiftHistoryByTwoDays(Realm realm, final RealmResults<BatteryThresholds> todayPoints, final RealmResults<BatteryReading> yesterdayPoints, final RealmResults<BatteryRecord> olderPoints) {
        // Handles a two-day gap. Today's points, which belong to two days ago, go straight to the
        // oldest table. The middle table, standing for the missing day, gets 13 points at hours 0,
        // 2, …, 24, all at today's last level, and today restarts at hour 0 with that level.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                try {
                    olderPoints.deleteAllFromRealm();

                    for(int index = 0; index < todayPoints.size(); ++index) {
                        BatteryRecord record = new BatteryRecord();
                        record.setId(todayPoints.get(index).getId());
                        record.setHour(todayPoints.get(index).getHour());
                        record.setLevel(todayPoints.get(index).getLevel());
                        transactionRealm.copyToRealmOrUpdate(record);
                    }

                    yesterdayPoints.deleteAllFromRealm();

                    // Steps 0 to 12 times 2 give hours 0 to 24 inclusive, the full even-hour grid.
                    for(int step = 0; step <= 12; ++step) {
                        BatteryReading reading = new BatteryReading();
                        reading.setId("" + step * 2);
                        reading.setHour(step * 2);
                        reading.setLevel(todayPoints.get(todayPoints.size() - 1).getLevel());
                        transactionRealm.copyToRealmOrUpdate(reading);
                    }

                    float lastLevel = todayPoints.get(todayPoints.size() - 1).getLevel();
                    todayPoints.deleteAllFromRealm();
                    BatteryThresholds startEntry = new BatteryThresholds();
                    startEntry.setId("0");
                    startEntry.setHour(0.0F);
                    startEntry.setLevel(lastLevel);
                    transactionRealm.copyToRealmOrUpdate(startEntry);
                } catch (Exception ignored) {
                    ;
                }

            }
        });
    }

    private void resetHistory(Realm realm, final RealmResults<BatteryThresholds> todayPoints, final RealmResults<BatteryReading> yesterdayPoints, final RealmResults<BatteryRecord> olderPoints) {
        // Both older tables become flat lines of 13 even-hour points at today's last level, and
        // today restarts at hour 0 with that level. The level is read from todayPoints before they
        // are deleted, which needs at least one point there.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                try {
                    olderPoints.deleteAllFromRealm();

                    for(int step = 0; step <= 12; ++step) {
                        BatteryRecord record = new BatteryRecord();
                        record.setId("" + step * 2);
                        record.setHour(step * 2);
                        record.setLevel(todayPoints.get(todayPoints.size() - 1).getLevel());
                        transactionRealm.copyToRealmOrUpdate(record);
                    }

                    yesterdayPoints.deleteAllFromRealm();

                    for(int step = 0; step <= 12; ++step) {
                        BatteryReading reading = new BatteryReading();
                        reading.setId("" + step * 2);
                        reading.setHour(step * 2);
                        reading.setLevel(todayPoints.get(todayPoints.size() - 1).getLevel());
                        transactionRealm.copyToRealmOrUpdate(reading);
                    }

                    float lastLevel = todayPoints.get(todayPoints.size() - 1).getLevel();
                    todayPoints.deleteAllFromRealm();
                    BatteryThresholds startEntry = new BatteryThresholds();
                    startEntry.setId("0");
                    startEntry.setHour(0.0F);
                    startEntry.setLevel(lastLevel);
                    transactionRealm.copyToRealmOrUpdate(startEntry);
                } catch (Exception ignored) {
                    ;
                }

            }
        });
    }
    /**
     * Fields of the unplug-reminder setting, split at "_". startAlarm reads positions 1 to 4
     * through the index fields below.
     */
    private
    String[] unplugSettings;
    /**
     * mMediaPlayer is shared by the charge-complete sound and the alarm sound. Each one releases
     * the previous player before building its own.
     */
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * Đọc cài đặt nhắc rút sạc.
     * **/
    private void loadUnplugSettings(){
        // Fields 1 to 4 hold the volume percent, the vibration switch ("ON" or other), the flash
        // switch ("ON" or other) and the flash speed; field 0 is not read here.
        unplugSettings = null;
        unplugSettings = settingsStore.getStaticValue("UNPLUG_REMIN_SETTINGS_VALUE").split("_");
    }
    private void startUnplugScreen()
    {
        // Opens UnplugActivity with MODE 0 in a new task, because the start comes from the
        // service.
        Intent intent = new Intent(this, UnplugActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("MODE", 0);
        startActivity(intent);
    }

    /**
     * Phát nhạc khi sạc xong**/
    private void playChargeCompleteSound()
    {
        try
        {
            // Stops and releases any earlier player, including a running alarm sound, before a new
            // one is built.
            if (this.mMediaPlayer != null)
            {
                this.mMediaPlayer.stop();
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
            mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            if (mAudioManager != null) // Chỉnh âm lượng.
               mAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        0);
            // The asset is read through a file descriptor with its offset and length. The
            // descriptor can be closed once setDataSource has taken it.
            this.mMediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd("soft-bells.ogg");
            this.mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            this.mMediaPlayer.prepare();
            // Not looping; any repeats come from the completion listener instead.
            this.mMediaPlayer.setLooping(false);
            this.mMediaPlayer.setVolume(1.0F, 1.0F);
            this.mMediaPlayer.start();
            this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                int count = 0;
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Replays from the start while count is below alarmRepeatCount. With its value
                    // of 0, the sound plays once.
                    if (count < alarmRepeatCount) {
                        this.count += 1;
                        player.seekTo(0);
                        player.start();
                    }
                }
            });
            ((Vibrator)(getApplication()).getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(300);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //alarm: vị trí các giá trị trong chuỗi cài đặt nhắc rút sạc
    private int mSavedVolume = 0;
    private int volumeIndex = 1;
    private int vibrateIndex = 2;
    private int flashIndex = 3;
    private int flashSpeedIndex = 4;
    /**
     * Flash on and off period in milliseconds, set by startAlarm to flash speed × 20; speed 5, for
     * example, gives 100 ms.
     */
    private int flashDelay = 100;
    /**
     * Extra plays of the charge-complete sound; 0 means a single play.
     */
    private int alarmRepeatCount = 0;
    private void startAlarm()
    {
        // Settings are read again on each start, so changes made since the last alarm take effect.
        loadUnplugSettings();
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Stores the user's music volume before raising it; stopAlarm restores this value.
        mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The alarm volume is the setting's percentage of the stream maximum, truncated. For
        // example, 60 percent of a maximum of 15 gives 9.
        int alarmVolume = (int)(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (Integer.parseInt(unplugSettings[volumeIndex]) / 100.0F));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,alarmVolume, 0);
        flashDelay = Integer.parseInt(unplugSettings[flashSpeedIndex])*20;
        // The flash thread opens the camera if it is not held and starts a preview so torch mode
        // can apply. It then repeats three short flashes followed by a pause of 15 periods (1,500
        // ms at 100 ms) until cameraDevice becomes null.
        if(unplugSettings[flashIndex].equals("ON")) {
            flashThread = new Thread(){
                @Override
                public void run(){
                    try {
                        if (cameraDevice == null) {
                            cameraDevice = Camera.open();
                            try {
                                cameraDevice.setPreviewDisplay(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            cameraDevice.startPreview();
                        }
                        // stopAlarm nulls cameraDevice and interrupts this thread. The interrupt
                        // ends sleep with an InterruptedException, which the catch below takes.
                        while(cameraDevice != null){
                            setTorchOn();
                            sleep(flashDelay);
                            setTorchOff();
                            sleep(flashDelay);
                            setTorchOn();
                            sleep(flashDelay);
                            setTorchOff();
                            sleep(flashDelay);
                            setTorchOn();
                            sleep(flashDelay);
                            setTorchOff();
                            sleep(flashDelay*15);
                        }
                        if (cameraDevice != null)
                        {
                            cameraDevice.stopPreview();
                            cameraDevice.release();
                            cameraDevice = null;
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            flashThread.start();
        }
        // mAlarm must be true before the volume thread starts, or its loop would exit at once.
        mAlarm = true;
        // Applies the alarm volume again every 300 ms, so changes made with the volume keys are
        // undone while the alarm runs.
        volumeThread = new Thread() {
            @Override
            public void run() {
                try {
                    while(mAlarm) {
                        int alarmVolume = (int)(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (Integer.parseInt(unplugSettings[volumeIndex]) / 100.0F));
                        if (alarmVolume != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0);
                        sleep(300);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        volumeThread.start();
        // Vibrates for 300 ms in every 600 ms cycle until mVibrate is cleared or the thread is
        // interrupted.
        if(unplugSettings[vibrateIndex].equals("ON")) {
            mVibrate = true;
            vibrateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (mVibrate){
                            ((Vibrator) (getApplication()).getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                            sleep(600);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            vibrateThread.start();
        }
        // Loops the alarm sound until stopAlarm runs. If loading it fails, the error is printed
        // and the volume, vibration and flash threads keep running.
        try {
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.stop();
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
            this.mMediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd("police.ogg");
            this.mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.setLooping(true);
            this.mMediaPlayer.setVolume(1.0F, 1.0F);
            this.mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void stopAlarm() {
        // Undoes startAlarm. It stops the sound, clears the loop flags, restores mSavedVolume,
        // releases the camera, interrupts the three threads and removes the unplug notification.
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        mAlarm = false;
        // The audio manager is looked up again when an earlier stop has already cleared it.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        }
        // Restores mSavedVolume, which is 0 if no alarm has started in this instance.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
        mVibrate = false;
        try {
            if (cameraDevice != null) {
                cameraDevice.stopPreview();
                cameraDevice.release();
                cameraDevice = null;
            } else {
                // With no camera held, a camera is opened and released at once. Any failure here
                // is printed and ignored, so the thread cleanup below still runs.
                cameraDevice = Camera.open();
                if (cameraDevice != null) {
                    cameraDevice.stopPreview();
                    cameraDevice.release();
                    cameraDevice = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Interrupting wakes threads out of sleep, and the loop flags cleared above stop them if
        // they are between sleeps.
        if (volumeThread != null) {
            volumeThread.interrupt();
            volumeThread = null;
        }
        if (flashThread != null) {
            flashThread.interrupt();
            flashThread = null;
        }
        if (vibrateThread != null) {
            vibrateThread.interrupt();
            vibrateThread = null;
        }
        cancelNotification(1094);
        // Cleared, so the next startAlarm or stopAlarm fetches a fresh one.
        mAudioManager = null;
    }
    /**
     * Latest readings from BATTERY_CHANGED. plugType 0 means on battery, and temperature is in
     * tenths of a degree Celsius.
     */
    private int batteryLevel;
    private int plugType;
    private int temperature;
    /**
     * Static state shared by the receiver, the alarm threads and the notification code.
     * batteryFull mirrors the last FULL status, wasCharging marks that the previous event was
     * plugged in, and flashLightOn picks the toolbar flashlight icon.
     */
    private static boolean batteryFull = false;
    private int fullChargeCount;
    private static boolean wasCharging = false;
    private static boolean flashLightOn = false;
    /**
     * Alarm worker threads and their loop flags. They are static, so stopAlarm can find threads
     * started by startAlarm from any instance in the process.
     */
    private static Thread flashThread = null;
    private static Thread vibrateThread = null;
    private static Thread volumeThread = null;
    private static boolean mVibrate = false;
    private static boolean mAlarm = false;
    /**
     * Camera held by the flash thread for torch control; null means no camera is held.
     */
    private static Camera cameraDevice;
    private static Camera.Parameters cameraParameters;
    public void setTorchOn() // bật đèn flash.
    {
        // Does nothing without a held camera. Torch mode is set by writing the camera parameters
        // back.
        if (cameraDevice != null)
        {
            cameraParameters = cameraDevice.getParameters();
            cameraParameters.setFlashMode("torch");
            cameraDevice.setParameters(cameraParameters);
        }
    }
    public void setTorchOff()
    {
        if (cameraDevice != null)
        {
            cameraParameters = cameraDevice.getParameters();
            // Switches off only when torch mode is on, so no parameter write happens otherwise.
            if (cameraParameters.getFlashMode().equals("torch"))
            {
                cameraParameters.setFlashMode("off");
                cameraDevice.setParameters(cameraParameters);
            }
        }
    }
    public void cancelNotification(int notificationId) // Remove notifications.
    {
        // Cancels by id. The ids used here are 106 and 107 for CPU and memory, 1091 to 1094 for
        // fast charge, save, full and unplug, and 108 for the toolbar.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
    private void updateToolbarNotification()
    {

        // Builds the ongoing status notification from ThemeManager's battery values in one of two
        // layouts, chosen by NOTIFI_TYPE. It then makes the notification the foreground
        // notification under id 108.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        // ic_percent_0: id drawable đầu tiên của dãy icon theo phần trăm
        if (settingsStore.getStaticValue("NOTIFI_ICON_TYPE").equals("1"))
        {
            // Level 42, for example, selects the id 42 past ic_percent_0.
            builder.setSmallIcon(R.drawable.ic_percent_0 + ThemeManager.chargeLevel);
        }
        else
        {
            // Any NOTIFI_ICON_TYPE other than "1" shows memory use in percent in the same way.
            builder.setSmallIcon(R.drawable.ic_percent_0 + DeviceInfo.getRamUsagePercent(getApplicationContext()));
        }
        RemoteViews view;
        if (settingsStore.getStaticValue("NOTIFI_TYPE").equals("1"))
        {
            // Battery temperature is in tenths and is divided as an integer, so the hot icon needs
            // a reading of 510 or more, that is 51.0°C.
            if(ThemeManager.batteryTemperature/10 > 50)
            {
                tempIconRes = R.drawable.icon_notifi_temp_hight;
            }
            else
            {
                tempIconRes = R.drawable.icon_notifi_temp_normal;
            }

            // Above 30 percent the full icon is shown, otherwise the empty one; while charging,
            // the charging icon replaces both.
            if(ThemeManager.chargeLevel > 30)
            {
                batteryIconRes = R.drawable.icon_notif_battery_100;
            }
            else
            {
                batteryIconRes = R.drawable.icon_notif_battery_00;
            }

            if(ThemeManager.plugType > 0)
            {
                batteryIconRes = R.drawable.icon_notif_battery_charging;
            }


            // Remaining time is a fixed linear estimate per plug source. On battery it is 12
            // minutes per percent, so 50 percent gives 600 minutes, shown as "10" h "00" m. On AC
            // it is (101 − level) × 3 / 2, so 50 gives 76, shown as "01" h "16" m. On USB it is
            // (101 − level) × 3, so 50 gives 153, shown as "02" h "33" m.
            if(!batteryFull)
            {
                // Other plug values, such as wireless, match no case and keep remainingMinutes and
                // the title from the previous call.
                switch (ThemeManager.plugType)
                {
                    case 0:
                        remainingMinutes = ThemeManager.chargeLevel * 12;
                        timeLeftTitle = getString(R.string.time_left);
                        // On battery the fast-charge reminder is removed; while charging, the
                        // low-battery reminder is removed instead.
                        cancelNotification(1091);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        remainingMinutes = ((101 - ThemeManager.chargeLevel)*3)/2;
                        timeLeftTitle = getString(R.string.charging_left);
                        cancelNotification(1092);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        remainingMinutes = (101 - ThemeManager.chargeLevel)*3;
                        timeLeftTitle = getString(R.string.charging_left);
                        cancelNotification(1092);
                        break;
                }
                hoursLeftText = String.format("%02d", remainingMinutes/60);
                minutesLeftText = String.format("%02d", remainingMinutes%60);
            }
            else
            {
                // FULL status shows the full-battery title with 00 hours and 00 minutes.
                timeLeftTitle = getString(R.string.battery_full);
                hoursLeftText = String.format("%02d", 0);
                minutesLeftText = String.format("%02d",0);
            }


            // dùng custom layout > notification_custom_layout.xml
            view = new RemoteViews(getPackageName(), R.layout.notification_custom_layout);
            // Tapping the notification body opens ActivitySplish; the clean button sends CLEAN_RAM
            // to MyBroadcastRAMBoostReceiver.
            PendingIntent mainIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivitySplish.class), 0);
            builder.setContent(view);
            builder.setContentIntent(mainIntent);
            Intent cleanRamIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            cleanRamIntent.setAction("CLEAN_RAM");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.img_clean, PendingIntent.getBroadcast(this, 0, cleanRamIntent, 0));

            view.setImageViewResource(R.id.img_battery, batteryIconRes);
            view.setImageViewResource(R.id.img_temp, tempIconRes);
            view.setTextViewText(R.id.tv_battery, String.format("%d", ThemeManager.chargeLevel) + "%");

            view.setTextViewText(R.id.tv_app_name, timeLeftTitle);
            view.setTextViewText(R.id.tv_time_left_h, hoursLeftText);
            view.setTextViewText(R.id.tv_time_left_m, minutesLeftText);
            // Celsius shows tenths, e.g. 315 gives "31.5°C". Fahrenheit converts the same reading:
            // 32 + 1.8 × 31.5 = 88.7, shown as "88.7°F".
            if (Integer.parseInt(settingsStore.getStaticValue("TEMP_UNIT")) == 1)// C
            {
                view.setTextViewText(R.id.tv_temp, String.format("%.1f°C", ((double) ThemeManager.batteryTemperature / 10)));
            }
            else
            {
                view.setTextViewText(R.id.tv_temp, String.format("%.1f°F", (32.0 + 1.8 * ThemeManager.batteryTemperature / 10.0)));
            }


            // The same NEW_VALUE_5 test as in showNotification picks the dark or light text
            // colours. The background views are switched after either layout is built.
            if ((!settingsStore.getStaticValue("NEW_VALUE_5").equalsIgnoreCase("0")) && (!settingsStore.getStaticValue("NEW_VALUE_5").equalsIgnoreCase("NULL")))
            {
                view.setTextColor(R.id.tv_app_name, getResources().getColor(R.color.color_text_title_actionbar_dark));
                view.setTextColor(R.id.tv_time_left_h, getResources().getColor(R.color.color_text_actionbar_dark));
                view.setTextColor(R.id.tv_time_left_m, getResources().getColor(R.color.color_text_actionbar_dark));
                view.setTextColor(R.id.tv_time_left_h_unit, getResources().getColor(R.color.color_text_title_actionbar_dark));
                view.setTextColor(R.id.tv_time_left_m_unit, getResources().getColor(R.color.color_text_title_actionbar_dark));
                view.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_text_actionbar_dark));
                view.setTextColor(R.id.tv_temp, getResources().getColor(R.color.color_text_actionbar_dark));
            }
            else
            {
                view.setTextColor(R.id.tv_app_name, getResources().getColor(R.color.color_text_title_item_setting));
                view.setTextColor(R.id.tv_time_left_h, getResources().getColor(R.color.color_text_item_setting));
                view.setTextColor(R.id.tv_time_left_m, getResources().getColor(R.color.color_text_item_setting));
                view.setTextColor(R.id.tv_time_left_h_unit, getResources().getColor(R.color.color_text_title_item_setting));
                view.setTextColor(R.id.tv_time_left_m_unit, getResources().getColor(R.color.color_text_title_item_setting));
                view.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_text_item_setting));
                view.setTextColor(R.id.tv_temp, getResources().getColor(R.color.color_text_item_setting));
            }
        }
        else
        {
            // Second layout: tool buttons for junk cleaning, memory, CPU cooling, screen timeout,
            // flashlight and lock screen, each sending its own action to
            // MyBroadcastRAMBoostReceiver.
            view = new RemoteViews(getPackageName(),R.layout.notification_custom_layout_2);
            PendingIntent mainIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivitySplish.class), 0);
            builder.setContent(view);
            builder.setContentIntent(mainIntent);

            Intent cleanJunkIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            cleanJunkIntent.setAction("POWER_DOCTOR_CLEAN_JUNK");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.btn_clean, PendingIntent.getBroadcast(this, 0, cleanJunkIntent, 0));

            Intent ramIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            ramIntent.setAction("POWER_DOCTOR_CLEAN_RAM");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.btn_ram, PendingIntent.getBroadcast(this, 0, ramIntent, 0));
            // Below 80 percent, memory shows on the first progress bar in one text colour. At 80
            // or more it moves to the second bar with another colour, matching the receiver's 80
            // percent threshold.
            int ramPercent = DeviceInfo.getRamUsagePercent(getApplicationContext());
            view.setTextViewText(R.id.tv_ram, "" + ramPercent);
            if (ramPercent < 80)
            {
                view.setTextColor(R.id.tv_ram, Color.parseColor("#AAABAC"));
                view.setViewVisibility(R.id.progressBar1, View.VISIBLE);
                view.setViewVisibility(R.id.progressBar2, View.GONE);
                view.setProgressBar(R.id.progressBar1, 100, ramPercent, false);
            }
            else
            {
                view.setTextColor(R.id.tv_ram, Color.parseColor("#F44336"));
                view.setViewVisibility(R.id.progressBar2, View.VISIBLE);
                view.setViewVisibility(R.id.progressBar1, View.GONE);
                view.setProgressBar(R.id.progressBar2, 100, ramPercent, false);
            }


            Intent cpuIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            cpuIntent.setAction("POWER_DOCTOR_COOL_DOWN");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.btn_cpu, PendingIntent.getBroadcast(this, 0, cpuIntent, 0));


            DeviceInfo.refreshCpuStats();
            double cpuTemperature = DeviceInfo.getCpuTemperature() / 10.0;
            // A CPU reading under 10 degrees is replaced by the battery temperature divided as an
            // integer, e.g. 315 gives 31 degrees.
            if (cpuTemperature < 10.0)
            {
                cpuTemperature = temperature / 10;
            }
            if (Integer.parseInt(settingsStore.getStaticValue("TEMP_UNIT")) == 1) // Celsius
            {
                view.setTextViewText(R.id.tv_cpu, (int) cpuTemperature + "°C");
            }
            else
            {
                // Fahrenheit is truncated after conversion, e.g. 31 gives 32 + 55.8 = 87.8, shown
                // as "87°F".
                view.setTextViewText(R.id.tv_cpu, (int)(32.0 + 1.8 * cpuTemperature) + "°F");
            }
            // A CPU temperature of 50 degrees Celsius or more switches the text colour.
            if (cpuTemperature < 50.0)
            {
                view.setTextColor(R.id.tv_cpu, Color.parseColor("#AAABAC"));
            }
            else
            {
                view.setTextColor(R.id.tv_cpu, Color.parseColor("#F44336"));
            }


            Intent timeOutIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            timeOutIntent.setAction("POWER_DOCTOR_TIME_OUT");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.btn_time_out, PendingIntent.getBroadcast(this, 0, timeOutIntent, 0));
            // An exact match on the timeout in milliseconds picks the icon; any other value shows
            // the 30-second icon.
            switch (SystemToggles.getScreenOffTimeout(getApplicationContext()))
            {
                case 15000:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_15_seconds);
                    break;
                case 30000:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_30_seconds);
                    break;
                case 60000:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_1_minutes);
                    break;
                case 120000:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_2_minutes);
                    break;
                case 300000:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_5_minutes);
                    break;
                case 600000:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_10_minutes);
                    break;
                default:
                    view.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_30_seconds);
                    break;
            }
            // flashLightOn is updated by the POWER_DOCTOR_NOTIFICATION_UPDATE broadcast handled in
            // the receiver.
            if (flashLightOn)
            {
                view.setImageViewResource(R.id.img_flash_light, R.drawable.ua);
            }
            else
            {
                view.setImageViewResource(R.id.img_flash_light, R.drawable.v0);
            }
            Intent flashlightIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            flashlightIntent.setAction("POWER_DOCTOR_FLASHLIGHT");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.btn_flash_light, PendingIntent.getBroadcast(this, 0, flashlightIntent, 0));


            Intent lockIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
            lockIntent.setAction("POWER_DOCTOR_LOCK_SCREEN");// kiểm tra mục nào nhấn vào để bắt sự kiện broadcastntent;
            view.setOnClickPendingIntent(R.id.btn_lock, PendingIntent.getBroadcast(this, 0, lockIntent, 0));


        }
        // Background switch shared by both layouts, using the same NEW_VALUE_5 test.
        if ((!settingsStore.getStaticValue("NEW_VALUE_5").equalsIgnoreCase("0")) && (!settingsStore.getStaticValue("NEW_VALUE_5").equalsIgnoreCase("NULL")))
        {
            view.setViewVisibility(R.id.bg_light, View.GONE);
            view.setViewVisibility(R.id.bg_dark, View.VISIBLE);
        }
        else
        {
            view.setViewVisibility(R.id.bg_light, View.VISIBLE);
            view.setViewVisibility(R.id.bg_dark, View.GONE);
        }
        try
        {
            // Moves the service into foreground state with this notification. A SecurityException
            // or any other exception is ignored, and the notification is still posted below under
            // the same id.
            startForeground(108, builder.build());
        }
        catch (SecurityException securityException)
        {
        }
        catch (Exception exception)
        {
        }
        manager.notify(108, builder.build());
    }

    public void sendWidgetUpdate(Context context) {
        // Broadcasts COM_UPDATE_WIDGET with no extras on every battery event.
        Intent intent = new Intent();
        intent.setAction("COM_UPDATE_WIDGET");
        sendBroadcast(intent);
    }
    /**
     * Kiểm tra ứng dụng có đang chạy.*/
    public boolean isAppRunning(String packageName)
    {
        boolean running = false;
        // Scans the running tasks and returns true at the first one whose base activity package
        // equals packageName, ignoring case.
        Iterator<ActivityManager.RunningTaskInfo> iterator = ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE).iterator();
        while (iterator.hasNext())
        {
            ActivityManager.RunningTaskInfo taskInfo = iterator.next();
            if (packageName.equalsIgnoreCase(taskInfo.baseActivity.getPackageName()))
            {
                running = true;
                break;
            }
        }
        return running;
    }

    public void removeForegroundNotification(int notificationId)
    {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Leaves foreground state and removes its notification, then cancels the id as well. The
        // next battery event with SHOW_NOTIFI_TOOLBAR set to "true" posts it again.
        stopForeground(true);
        notificationManager.cancel(notificationId);
    }
    /** show toast **/
    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Mở màn hình sạc nhanh.*/
    public void startFastChargeActivity()
    {
        Intent intent = new Intent(this, FastChargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void applySaveModeSettings()
    {
        // Kills background apps on a pool thread while the profile below is applied on the calling
        // thread.
        new MyService.SaveModeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        SystemToggles toggles = new SystemToggles(this);
        try
        {
            // Uses the first profile returned for the name in SAVE_MODE_WILL_RUN. An empty result,
            // or any toggle that throws, ends the method silently and skips the settings after it.
            AppInfo saveMode = settingsStore.getSaveMode(settingsStore.getStaticValue("SAVE_MODE_WILL_RUN")).get(0);
            // "0" turns each radio or sync setting off; any other value leaves it as it is.
            if (saveMode.getWifi().equals("0"))
            {
                toggles.setWifiEnabled(false);
            }
            if (saveMode.getMobileData().equals("0"))
            {
                toggles.setMobileDataEnabled(false);
            }
            if (saveMode.getSync().equals("0"))
            {
                toggles.setAutoSync(false);
            }
            if (saveMode.getBluetooth().equals("0"))
            {
                toggles.setBluetoothEnabled(false);
            }
            // Sound: "0" is silent, "1" vibrate and "2" normal; other values change nothing.
            if (saveMode.getSound().equals("0"))
            {
                toggles.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
            else if (saveMode.getSound().equals("1"))
            {
                toggles.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            else if (saveMode.getSound().equals("2"))
            {
                toggles.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
            if (saveMode.getHapticFeedback().equals("0"))
            {
                toggles.setHapticFeedback(0);
            }
            else if (saveMode.getHapticFeedback().equals("1"))
            {
                toggles.setHapticFeedback(1);
            }
            // Timeout strings map to milliseconds, e.g. "2m" gives 120000. Unmatched strings keep
            // the current timeout.
            if (saveMode.getTimeout().equals("15s"))
            {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 15000);
            }
            else if (saveMode.getTimeout().equals("30s")) {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 30000);
            }
            else if (saveMode.getTimeout().equals("1m")) {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 60000);
            }
            else if (saveMode.getTimeout().equals("2m")) {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 120000);
            }
            else if (saveMode.getTimeout().equals("5m")) {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 300000);
            }
            else if (saveMode.getTimeout().equals("10m")) {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 600000);
            }
            else if (saveMode.getTimeout().equals("30m")) {
                SystemToggles.setScreenOffTimeout(getApplicationContext(), 1800000);
            }
            // "1000" selects automatic brightness, and a percentage string sets that level. Other
            // values change nothing.
            if (saveMode.getBrightness().equals("1000"))
            {
                toggles.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
            else if (saveMode.getBrightness().equals("10%")) {
                toggles.setBrightness(10);
            }
            else if (saveMode.getBrightness().equals("20%")) {
                toggles.setBrightness(20);
            }
            else if (saveMode.getBrightness().equals("30%")) {
                toggles.setBrightness(30);
            }
            else if (saveMode.getBrightness().equals("50%")) {
                toggles.setBrightness(50);
            }
            else if (saveMode.getBrightness().equals("80%")) {
                toggles.setBrightness(80);
            }
            else if (saveMode.getBrightness().equals("100%")) {
                toggles.setBrightness(100);
            }
        }
        catch (Exception ignored) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started rather than bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        // The settings store must exist before the receiver is registered, because the sticky
        // BATTERY_CHANGED broadcast can arrive right after registration.
        deviceSettings = new SystemToggles(getApplicationContext());
        settingsStore = new BatteryDatabase(getApplicationContext());
        // The same receiver is registered three times with different filters. A single
        // unregisterReceiver call removes all of these registrations.
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
        filter.addAction("UNPLUG_ALERT");
        registerReceiver(batteryReceiver, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the settings store is closed, so no battery event reaches a closed
        // store.
        unregisterReceiver(batteryReceiver);
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }
        // Tự khởi động lại service khi bị hủy
        startService(new Intent(this, MyService.class));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes 1 in place of the given flags and returns whatever the base class returns.
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Kills the background processes of other apps on a pool thread. The receiver starts it on
     * screen off, during fast charge, and on every tenth event in save mode.
     */
    public class KillBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        public KillBackgroundTask() {}

        protected Void killBackgroundApps(Void... params)
        {
            try
            {
                List<String> protectedProcesses = settingsStore.getIgnoredApps(); // its own list: the other kill task may run at once
                // Above API 21, processes are found through running services grouped by package;
                // older versions list running app processes directly.
                if (Build.VERSION.SDK_INT > 21)
                {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    Iterator<ActivityManager.RunningServiceInfo> serviceIterator = am.getRunningServices(Integer.MAX_VALUE).iterator();
                    while (serviceIterator.hasNext())
                    {
                        ActivityManager.RunningServiceInfo serviceInfo = serviceIterator.next();
                        String packageName = serviceInfo.service.getPackageName();
                        // Groups services by package, so each package is handled once, through the
                        // process of its first service.
                        if (servicesByPackage.get(packageName) == null)
                        {
                            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
                            services.add(serviceInfo);
                            servicesByPackage.put(packageName, services);
                        }
                        else
                        {
                            servicesByPackage.get(packageName).add(serviceInfo);
                        }
                    }
                    Iterator<String> packageIterator = servicesByPackage.keySet().iterator();
                    while (packageIterator.hasNext())
                    {
                        List<ActivityManager.RunningServiceInfo> services = servicesByPackage.get(packageIterator.next());
                        // The process name up to the first ":" is the base process, e.g.
                        // "com.example.app:remote" gives "com.example.app". This app's own process
                        // and ignored apps are skipped.
                        if (!services.get(0).process.split(":")[0].equalsIgnoreCase(getString(R.string.app_package)))
                        {
                            boolean isProtected = false;
                            for (int i = 0; i < protectedProcesses.size(); i++) {
                                if (services.get(0).process.split(":")[0].equals(protectedProcesses.get(i)))
                                {
                                    isProtected = true;
                                    break;
                                }
                            }
                            if (!isProtected) {
                                // killBackgroundProcesses affects background processes only and
                                // needs the KILL_BACKGROUND_PROCESSES permission. Exceptions end
                                // the pass silently.
                                am.killBackgroundProcesses(services.get(0).process.split(":")[0]);
                            }
                        }
                    }
                    servicesByPackage.clear();
                }
                else
                {
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    Iterator<ActivityManager.RunningAppProcessInfo> processIterator = am.getRunningAppProcesses().iterator();
                    while (processIterator.hasNext())
                    {
                        ActivityManager.RunningAppProcessInfo processInfo = processIterator.next();
                        // The older branch matches whole process names against this app's package
                        // and the ignore list.
                        if (!processInfo.processName.equalsIgnoreCase(getString(R.string.app_package)))
                        {
                            boolean isProtected = false;
                            for (int i = 0; i < protectedProcesses.size(); i++) {
                                if (processInfo.processName.equals(protectedProcesses.get(i)))
                                {
                                    isProtected = true;
                                    break;
                                }
                            }
                            if (!isProtected) {
                                am.killBackgroundProcesses(processInfo.processName);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
            return null;
        }

        protected void finishKill(Void result)
        {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return killBackgroundApps(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            finishKill(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    /**
     * Runs the same kill pass as KillBackgroundTask, started by applySaveModeSettings. When it
     * finishes, it shows the save-mode toast.
     */
    public class SaveModeTask extends AsyncTask<Void, Void, Void>
    {
        public SaveModeTask() {}

        protected Void killUnprotectedApps(Void... params)
        {
            try
            {
                List<String> protectedProcesses = settingsStore.getIgnoredApps(); // its own list: the other kill task may run at once
                if (Build.VERSION.SDK_INT > 21)
                {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    Iterator<ActivityManager.RunningServiceInfo> serviceIterator = am.getRunningServices(Integer.MAX_VALUE).iterator();
                    while (serviceIterator.hasNext())
                    {
                        ActivityManager.RunningServiceInfo serviceInfo = serviceIterator.next();
                        String packageName = serviceInfo.service.getPackageName();
                        if (servicesByPackage.get(packageName) == null)
                        {
                            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
                            services.add(serviceInfo);
                            servicesByPackage.put(packageName, services);
                        }
                        else
                        {
                            servicesByPackage.get(packageName).add(serviceInfo);
                        }
                    }
                    Iterator<String> packageIterator = servicesByPackage.keySet().iterator();
                    while (packageIterator.hasNext())
                    {
                        List<ActivityManager.RunningServiceInfo> services = servicesByPackage.get(packageIterator.next());
                        // The app's own package starts as protected, so one loop covers both it
                        // and the ignore list.
                        boolean isProtected = services.get(0).process.split(":")[0].equalsIgnoreCase(getString(R.string.app_package));
                        for (int i = 0; i < protectedProcesses.size(); i++) {
                            if (services.get(0).process.split(":")[0].equals(protectedProcesses.get(i)))
                            {
                                isProtected = true;
                                break;
                            }
                        }
                        if (!isProtected) {
                            am.killBackgroundProcesses(services.get(0).process.split(":")[0]);
                        }
                    }
                    servicesByPackage.clear();
                }
                else
                {
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    Iterator<ActivityManager.RunningAppProcessInfo> processIterator = am.getRunningAppProcesses().iterator();
                    while (processIterator.hasNext())
                    {
                        ActivityManager.RunningAppProcessInfo processInfo = processIterator.next();
                        // The older branch skips any process whose name contains this package
                        // name, which also covers its ":" sub-processes.
                        if (!processInfo.processName.contains(getPackageName()))
                        {
                            boolean isProtected = false;
                            for (int i = 0; i < protectedProcesses.size(); i++) {
                                if (processInfo.processName.equals(protectedProcesses.get(i)))
                                {
                                    isProtected = true;
                                    break;
                                }
                            }
                            if (!isProtected) {
                                am.killBackgroundProcesses(processInfo.processName);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
            return null;
        }

        protected void finishSaveMode(Void result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the toast can be shown here.
            showToast(getString(R.string.save_mode_is_running));
        }

        protected void reportProgress(Void... values) {}

        @Override
        protected Void doInBackground(Void... params)
        {
            return killUnprotectedApps(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            finishSaveMode(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            reportProgress(values);
        }
    }
}
