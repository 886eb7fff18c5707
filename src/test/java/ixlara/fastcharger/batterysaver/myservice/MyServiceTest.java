/*
 * Drives the background service through Robolectric by sending sticky battery broadcasts and
 * idling the main looper. Each test then checks what the service left behind: the foreground
 * toolbar notification and its remote views, other notifications by id, and started activities. It
 * also checks the "config" preferences, the Realm day curves, settings in the battery database,
 * and system settings. A shadow replaces DeviceInfo.readFile for thermal-zone paths so a test can
 * set the CPU reading. AsyncTasks go to a paused executor and run only when a test calls
 * runBackgroundTasks. Each test starts the service fresh and opens its own database helper on the
 * same file.
 */
package ixlara.fastcharger.batterysaver.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import ixlara.fastcharger.batterysaver.ClockGuard;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.FastChargeActivity;
import ixlara.fastcharger.batterysaver.activity.SmartLockActivity;
import ixlara.fastcharger.batterysaver.activity.UnplugActivity;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.model.BatteryReading;
import ixlara.fastcharger.batterysaver.model.BatteryRecord;
import ixlara.fastcharger.batterysaver.model.BatteryThresholds;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyServiceTest.ShadowThermalZone.class)
public class MyServiceTest {
    /**
     * This is the base of the percentage icons: the small icon's resource id is this base plus the
     * percent shown, so 57 gives PERCENT_ICONS + 57.
     */
    private static final int PERCENT_ICONS = 0x7f0200f6;
    /**
     * These are values for the battery intent's "plugged" extra, as in BatteryManager: 1 for AC, 2
     * for USB, and 0 for none.
     */
    private static final int UNPLUGGED = 0, AC = 1, USB = 2;
    /**
     * These are values for the "status" extra, as in BatteryManager: 2 for charging, 3 for
     * discharging and 5 for full.
     */
    private static final int CHARGING = 2, DISCHARGING = 3, FULL = 5;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * The paused executor holds submitted tasks until runAll, so a test decides when the service's
     * background work happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private MyService service;
    private BatteryDatabase settings;

    /** The CPU's thermal zone is the device's sensor: the tests give its reading, the other files stay the host's. */
    @Implements(DeviceInfo.class)
    public static class ShadowThermalZone {
        /**
         * This is the raw text returned for any thermal-zone file, in millidegrees Celsius. An
         * empty string gives no CPU reading. The field is static, so the setup resets it before
         * each test.
         */
        static String millidegrees = "";

        @Implementation
        protected static String readFile(String path) {
            // Only thermal-zone paths are faked. Every other path, such as /proc/meminfo read by
            // ramUsed, goes to the real method through the reflector.
            if (path.startsWith("/sys/class/thermal/")) return millidegrees;
            return reflector(DeviceInfoReader.class).readFile(path);
        }
    }

    @ForType(DeviceInfo.class)
    interface DeviceInfoReader {
        @Static @Direct
        String readFile(String path);
    }

    @Before
    public void startService() {
        ClockGuard.awayFromTheTurn();
        ShadowThermalZone.millidegrees = "";
        // The player knows the app's tones, as a device does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The service's background tasks run when a test lets them
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The service is created and started before each test, so it reacts to the broadcasts the
        // helpers send.
        service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        // This helper opens the same database as the service. Settings written here reach the
        // service, and flags the service writes, such as FAST_CHARGE_IS_RUNNING, can be read here.
        settings = new BatteryDatabase(app);
    }

    private void battery(int level, int plugged, int status, int temperature) {
        // Level is in percent and temperature is in tenths of a degree Celsius (312 is 31.2 °C);
        // voltage is always 4100.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra("level", level).putExtra("plugged", plugged).putExtra("status", status)
                .putExtra("temperature", temperature).putExtra("voltage", 4100);
        // The broadcast is sticky, so a later registration for this action also gets the last
        // reading. Idling then lets the service handle it before the test asserts.
        app.sendStickyBroadcast(battery);
        idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private void idle() {
        // This runs every message queued on the main looper, including broadcast delivery and
        // posted handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runBackgroundTasks() {
        // The held background tasks run first; idling afterwards delivers their results posted
        // back to the main looper.
        background.runAll();
        idle();
    }

    // Used RAM in percent through the memory the system reports available, against the total in /proc/meminfo
    private void ramUsed(int percent) {
        // This takes the second whitespace-separated token of the file, the number after the first
        // label, as total memory in kB. It reads the host's file because the shadow fakes only
        // thermal paths.
        long totalKb = Long.parseLong(DeviceInfo.readFile("/proc/meminfo").split("\\s+")[1]);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available bytes leave the given share used: for 85 % on 16,000,000 kB, availMem is
        // 16,000,000 × 1024 × 15 / 100, all computed in long.
        memory.availMem = totalKb * 1024 * (100 - percent) / 100;
        shadowOf(activities).setMemoryInfo(memory);
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * This drains the shadow's queue of started activities, so a later nextStartedActivity sees
     * only what the next step starts.
     */
    private void clearStartedActivities() {
        while (nextStartedActivity() != null) ;
    }

    private View shown(int notificationId) {
        Notification notification = shadowOf(notifications).getNotification(notificationId);
        assertNotNull("notification " + notificationId, notification);
        // Applying the RemoteViews to a throwaway parent gives real views whose text, images and
        // visibility can be read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // The shadow drawable records the resource it was created from, so images are compared by
        // resource id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean visible(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private SharedPreferences history() {
        // The service's charging history is kept in the "config" preferences file, opened in mode
        // 0 (private).
        return app.getSharedPreferences("config", 0);
    }

    /** The stored points of one day's curve, in hour order. */
    private static List<Point> curve(Class<? extends RealmObject> day) {
        // The default configuration is set on every call; with deleteRealmIfMigrationNeeded, a
        // schema mismatch deletes the file instead of throwing.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).deleteRealmIfMigrationNeeded().build());
        List<Point> points = new ArrayList<>();
        for (Object o : Realm.getDefaultInstance().where(day).findAll().sort("hour")) points.add(new Point(o));
        return points;
    }

    /**
     * This holds one point of any of the three day classes; they share id, hour and level getters
     * but no common type here.
     */
    private static class Point {
        final String id;
        final float hour, level;

        Point(Object o) {
            if (o instanceof BatteryThresholds) {
                id = ((BatteryThresholds) o).getId(); hour = ((BatteryThresholds) o).getHour(); level = ((BatteryThresholds) o).getLevel();
            } else if (o instanceof BatteryReading) {
                id = ((BatteryReading) o).getId(); hour = ((BatteryReading) o).getHour(); level = ((BatteryReading) o).getLevel();
            } else {
                // Anything not matched above is cast to BatteryRecord, so only the three day
                // classes may be passed.
                id = ((BatteryRecord) o).getId(); hour = ((BatteryRecord) o).getHour(); level = ((BatteryRecord) o).getLevel();
            }
        }
    }

    /**
     * This returns the first point with that id, or null if none has it. Ids are names such as
     * "start", "now" and "full0", or an hour written as text.
     */
    private static Point find(List<Point> curve, String id) {
        for (Point p : curve) if (p.id.equals(id)) return p;
        return null;
    }

    private static Point at(List<Point> curve, float hour) {
        // Exact float comparison works because filled points carry whole even hours.
        for (Point p : curve) if (p.hour == hour) return p;
        return null;
    }

    @Test
    public void toolbarNotificationShowsTheBatteryAndFollowsTheUpdateBroadcast() {
        battery(57, UNPLUGGED, DISCHARGING, 312);
        // The toolbar notification runs as the service's foreground notification, with id 108.
        assertEquals(108, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(notifications).getNotification(108);
        assertEquals(PERCENT_ICONS + 57, notification.getSmallIcon().getResId());
        View view = shown(108);
        assertEquals("57%", text(view, R.id.tv_battery));
        assertEquals(app.getString(R.string.time_left), text(view, R.id.tv_app_name));
        // 57 % at 12 minutes a percent: 11 h 24 m; 31.2 °C shown in °F by default
        assertEquals("11", text(view, R.id.tv_time_left_h));
        assertEquals("24", text(view, R.id.tv_time_left_m));
        // 31.2 °C × 9 / 5 + 32 = 88.16, shown as 88.2°F.
        assertEquals("88.2°F", text(view, R.id.tv_temp));
        assertTrue(visible(view, R.id.bg_light));

        // The settings screen switches to the quick tools, the RAM icon and the dark shade, then asks for a redraw
        ramUsed(100);
        settings.updateStaticValue("NOTIFI_TYPE", "2");
        settings.updateStaticValue("NOTIFI_ICON_TYPE", "2");
        settings.updateStaticValue("NEW_VALUE_5", "1");
        // Mode 0 of the update broadcast is the redraw request; it rebuilds the notification from
        // the settings just written.
        broadcast(new Intent("POWER_DOCTOR_NOTIFICATION_UPDATE").putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0));
        notification = shadowOf(notifications).getNotification(108);
        assertEquals(PERCENT_ICONS + 100, notification.getSmallIcon().getResId());
        view = shown(108);
        assertEquals("100", text(view, R.id.tv_ram));
        assertTrue(visible(view, R.id.progressBar2));
        assertTrue(visible(view, R.id.bg_dark));
        assertFalse(visible(view, R.id.bg_light));

        // Mode 1 removes the notification and takes the service out of the foreground.
        broadcast(new Intent("POWER_DOCTOR_NOTIFICATION_UPDATE").putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 1));
        assertNull(shadowOf(notifications).getNotification(108));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void batteryLayoutFollowsPlugTemperatureAndFullState() {
        // TEMP_UNIT "1" selects Celsius, as the 51.5°C below shows.
        settings.updateStaticValue("TEMP_UNIT", "1");
        battery(41, AC, CHARGING, 515);
        View view = shown(108);
        assertEquals(app.getString(R.string.charging_left), text(view, R.id.tv_app_name));
        // AC: 1.5 minutes a missing percent, 60 * 1.5 = 90 minutes
        assertEquals("01", text(view, R.id.tv_time_left_h));
        assertEquals("30", text(view, R.id.tv_time_left_m));
        assertEquals(R.drawable.icon_notif_battery_charging, image(view, R.id.img_battery));
        // At 51.5 °C the temperature icon is the hot one; at 50.0 °C below it is the normal one,
        // so the switch lies between the two.
        assertEquals(R.drawable.icon_notifi_temp_hight, image(view, R.id.img_temp));
        assertEquals("51.5°C", text(view, R.id.tv_temp));

        // USB: twice as long; 50 °C is not hot
        battery(41, USB, CHARGING, 500);
        view = shown(108);
        // USB takes twice the AC time: 60 × 3 = 180 minutes, shown as hours 03 and minutes 00,
        // each padded to two digits.
        assertEquals("03", text(view, R.id.tv_time_left_h));
        assertEquals("00", text(view, R.id.tv_time_left_m));
        assertEquals(R.drawable.icon_notifi_temp_normal, image(view, R.id.img_temp));

        battery(30, UNPLUGGED, DISCHARGING, 300);
        // At 30 % the battery image is the empty one and at 31 % the full one, so the image
        // changes between those two levels.
        assertEquals(R.drawable.icon_notif_battery_00, image(shown(108), R.id.img_battery));
        battery(31, UNPLUGGED, DISCHARGING, 300);
        assertEquals(R.drawable.icon_notif_battery_100, image(shown(108), R.id.img_battery));

        battery(100, USB, FULL, 300);
        view = shown(108);
        // A FULL status shows the full title and zero time left.
        assertEquals(app.getString(R.string.battery_full), text(view, R.id.tv_app_name));
        assertEquals("00", text(view, R.id.tv_time_left_h));
        assertEquals("00", text(view, R.id.tv_time_left_m));
    }

    @Test
    public void quickToolsSendTheirBroadcastsAndTheTorchIconKeepsItsState() {
        settings.updateStaticValue("NOTIFI_TYPE", "2");
        battery(57, UNPLUGGED, DISCHARGING, 312);
        clearStartedActivities();
        View view = shown(108);
        // Without a CPU sensor the battery's 31 °C stands in, in °F by default
        assertEquals("87°F", text(view, R.id.tv_cpu));
        // The torch image is v0 before any press; one press gives ua and a second brings back v0.
        assertEquals(R.drawable.v0, image(view, R.id.img_flash_light));

        // Each tool button fires a broadcast. Collecting every sent action and checking with
        // containsAll ignores their order and the battery broadcasts recorded alongside.
        for (int button : new int[] {R.id.btn_clean, R.id.btn_ram, R.id.btn_cpu}) {
            view.findViewById(button).performClick();
            idle();
        }
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction());
        assertTrue(actions.containsAll(Arrays.asList("POWER_DOCTOR_CLEAN_JUNK", "POWER_DOCTOR_CLEAN_RAM", "POWER_DOCTOR_COOL_DOWN")));

        view.findViewById(R.id.btn_flash_light).performClick();
        idle();
        view = shown(108);
        assertEquals(R.drawable.ua, image(view, R.id.img_flash_light));
        // The time-out button steps the timeout and asks for a redraw without a word on the torch: it stays on
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        view.findViewById(R.id.btn_time_out).performClick();
        idle();
        view = shown(108);
        // A single press steps the timeout from 15 s to 30 s, and the image follows the new value.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(R.drawable.tool_screen_off_timeout_30_seconds, image(view, R.id.img_time_out));
        assertEquals(R.drawable.ua, image(view, R.id.img_flash_light));
        // A second press on the torch brings its image back to v0.
        view.findViewById(R.id.btn_flash_light).performClick();
        idle();
        assertEquals(R.drawable.v0, image(shown(108), R.id.img_flash_light));
    }

    @Test
    public void chargingSessionIsRecordedInTheConfigPreferences() {
        // Stored timestamps can only be checked as not earlier than this moment.
        long before = System.currentTimeMillis();
        battery(40, AC, CHARGING, 300);
        // Plugging in records the session start: the charging flag, the plug type as text, the
        // start level and the start time.
        assertTrue(history().getBoolean("is charging", false));
        assertEquals("AC", history().getString("charging mode", null));
        assertEquals(40, history().getInt("level start charging", 0));
        assertTrue(history().getLong("time start", 0) >= before);

        battery(100, AC, FULL, 300);
        // Reaching FULL marks the session as really full and stores that time.
        assertTrue(history().getBoolean("is really full", false));
        assertTrue(history().getLong("time really full", 0) >= before);

        battery(100, UNPLUGGED, DISCHARGING, 300);
        assertFalse(history().getBoolean("is charging", true));
        assertEquals("AC", history().getString("last charging mode", null));
        // Unplugging closes the session. The plug type moves to "last charging mode", the duration
        // is written as hours and minutes (0h 0m here, since the test is quick), and the quantity
        // gives the start and end levels.
        assertEquals("0h 0m", history().getString("duration", null));
        assertEquals("From 40% to 100%", history().getString("quantity", null));
        assertTrue(history().getLong("last full", 0) >= before);
        // The session ended full within the hour after filling, so it counts as "full", and
        // "status healthy" stays 0.
        assertEquals(1, history().getInt("status full", 0));
        assertEquals(0, history().getInt("status healthy", 0));
    }

    @Test
    public void sessionsAreHealthyUnlessFullAndOverWhenLeftFullForAnHour() {
        battery(50, USB, CHARGING, 300);
        battery(80, UNPLUGGED, DISCHARGING, 300);
        // A session that ends below 100 % counts as healthy.
        assertEquals(1, history().getInt("status healthy", 0));
        assertEquals("USB", history().getString("last charging mode", null));
        assertEquals("From 50% to 80%", history().getString("quantity", null));

        battery(90, AC, CHARGING, 300);
        battery(100, AC, FULL, 300);
        // Full two hours ago; a later full reading keeps that time
        history().edit().putLong("time really full", System.currentTimeMillis() - 2 * 3600000L).commit();
        battery(100, AC, FULL, 300);
        battery(100, UNPLUGGED, DISCHARGING, 300);
        // Left full for two hours before unplugging, the session counts as "over" and not "full";
        // the healthy count from the first session stays at 1.
        assertEquals(1, history().getInt("status over", 0));
        assertEquals(0, history().getInt("status full", 0));
        assertEquals(1, history().getInt("status healthy", 0));
    }

    @Test
    public void dayCurveGetsItsStartNowForecastAndFullPoints() {
        // This hour is taken before the first reading, so the start point's hour can only be at or
        // after it.
        float startedAt = DateUtils.getCurrentHourFraction();
        battery(80, UNPLUGGED, DISCHARGING, 300);
        // BatteryThresholds holds today's curve; the date-change tests show BatteryReading holding
        // yesterday and BatteryRecord the day before.
        List<Point> today = curve(BatteryThresholds.class);
        assertEquals(1, today.size());
        assertEquals("start", today.get(0).id);
        assertEquals(80f, today.get(0).level, 0);
        assertTrue(today.get(0).hour >= startedAt);
        assertEquals(DateUtils.getToday(), history().getString("today", null));
        // The day's date and starting hour are kept in the preferences, and later readings compare
        // against them to detect a date change.
        assertEquals(DateUtils.getCurrentHour(), history().getInt("hStart", -1));

        // One "now" point and one forecast point, at the next even hour, both at the latest level
        battery(79, UNPLUGGED, DISCHARGING, 300);
        battery(78, UNPLUGGED, DISCHARGING, 300);
        today = curve(BatteryThresholds.class);
        assertEquals(3, today.size());
        assertEquals(78f, find(today, "now").level, 0);
        int hour = DateUtils.getCurrentHour();
        // The next even hour: at 13 this gives 14, and at 14 it gives 16.
        int next = hour + (hour % 2 == 0 ? 2 : 1);
        assertEquals(78f, find(today, "" + next).level, 0);
        assertEquals(next, find(today, "" + next).hour, 0);

        // Reaching 100 % adds one full point a time the battery fills
        battery(100, USB, FULL, 300);
        battery(100, USB, FULL, 300);
        assertEquals(100f, find(curve(BatteryThresholds.class), "full0").level, 0);
        // A second FULL reading while still full adds no point. full1 appears only after the level
        // drops below 100 and fills again.
        assertNull(find(curve(BatteryThresholds.class), "full1"));
        battery(99, UNPLUGGED, DISCHARGING, 300);
        battery(100, USB, FULL, 300);
        assertNotNull(find(curve(BatteryThresholds.class), "full1"));
    }

    @Test
    public void dateChangeMovesTheCurveBackADayAndFillsItsGaps() {
        battery(60, UNPLUGGED, DISCHARGING, 300);
        battery(50, UNPLUGGED, DISCHARGING, 300);
        int hour = DateUtils.getCurrentHour();
        // This uses the same next-even-hour rule, computed before the day is shifted.
        int forecast = hour + (hour % 2 == 0 ? 2 : 1);
        // The day recorded so far becomes yesterday
        history().edit().putString("today", DateUtils.getYesterday()).putString("dStart", DateUtils.getYesterday()).commit();
        // This reading finds the stored date is not today and rolls the curves: today's points
        // become BatteryReading, and BatteryRecord stays empty because there was no earlier day.
        battery(45, UNPLUGGED, DISCHARGING, 300);

        List<Point> yesterday = curve(BatteryReading.class);
        assertEquals(60f, find(yesterday, "start").level, 0);
        assertEquals(50f, find(yesterday, "now").level, 0);
        // Yesterday's gaps up to midnight take the level of its last point
        for (int h = forecast; h <= 24; h += 2) assertEquals("hour " + h, 50f, at(yesterday, h).level, 0);
        assertTrue(curve(BatteryRecord.class).isEmpty());

        List<Point> today = curve(BatteryThresholds.class);
        // The new day has no start point. It begins at hour 0 with the previous day's last level,
        // 50, and its even hours up to now take that level too.
        assertNull(find(today, "start"));
        assertEquals(50f, find(today, "0").level, 0);
        assertEquals(0f, find(today, "0").hour, 0);
        for (int h = 2; h <= hour; h += 2) assertEquals("hour " + h, 50f, at(today, h).level, 0);
        assertEquals(45f, find(today, "now").level, 0);
        assertEquals(DateUtils.getToday(), history().getString("today", null));

        // Another date change: yesterday's curve moves to the day before
        history().edit().putString("today", DateUtils.getYesterday()).putString("dStart", DateUtils.getDayBeforeYesterday()).commit();
        battery(40, UNPLUGGED, DISCHARGING, 300);
        // The day before now holds the first day's curve (start at 60), yesterday holds the second
        // (50 at hour 0, 45 at midnight), and today begins at 45.
        assertEquals(60f, find(curve(BatteryRecord.class), "start").level, 0);
        yesterday = curve(BatteryReading.class);
        assertEquals(50f, find(yesterday, "0").level, 0);
        assertEquals(45f, at(yesterday, 24).level, 0);
        assertEquals(45f, find(curve(BatteryThresholds.class), "0").level, 0);
    }

    @Test
    public void aDayWithOnlyItsStartPointFillsItsHoursWithThatLevel() {
        battery(60, UNPLUGGED, DISCHARGING, 300);
        history().edit().putString("today", DateUtils.getYesterday()).putString("dStart", DateUtils.getYesterday()).commit();
        battery(55, UNPLUGGED, DISCHARGING, 300);
        // With only a start point at 60, the shifted day still gets a midnight point at hour 24,
        // filled with that level.
        Point midnight = at(curve(BatteryReading.class), 24);
        assertNotNull(midnight);
        assertEquals(60f, midnight.level, 0);
    }

    @Test
    public void plugInOpensFastChargeOrPromptsOnce() {
        clearStartedActivities();
        battery(50, AC, CHARGING, 300);
        Intent started = nextStartedActivity();
        // With default settings, plugging in opens the fast-charge screen and sets
        // FAST_CHARGE_IS_RUNNING; later readings while still plugged start nothing.
        assertEquals(FastChargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("true", settings.getStaticValue("FAST_CHARGE_IS_RUNNING"));
        battery(51, AC, CHARGING, 300);
        assertNull(nextStartedActivity());
        battery(51, UNPLUGGED, DISCHARGING, 300);
        assertEquals("false", settings.getStaticValue("FAST_CHARGE_IS_RUNNING"));

        settings.updateStaticValue("AUTO_OPEN_BATTERY_DOCTTOR", "false");
        // With automatic opening off, plugging in posts prompt 1091 instead of starting a screen.
        battery(52, USB, CHARGING, 300);
        assertNull(nextStartedActivity());
        assertEquals(app.getString(R.string.mode_name_quick_charger), text(shown(1091), R.id.tv_title));
        // Dismissed, it does not come back while the charger stays in
        notifications.cancel(1091);
        battery(53, USB, CHARGING, 300);
        assertNull(shadowOf(notifications).getNotification(1091));
        battery(53, UNPLUGGED, DISCHARGING, 300);
        // Unplugging re-arms the prompt, so the next plug-in shows it again; the unplug after that
        // removes it.
        battery(53, USB, CHARGING, 300);
        assertNotNull(shadowOf(notifications).getNotification(1091));
        battery(53, UNPLUGGED, DISCHARGING, 300);
        assertNull(shadowOf(notifications).getNotification(1091));
    }

    @Test
    public void lowBatteryAppliesTheChosenSaveModeOrPromptsOnce() {
        DeviceSettings device = new DeviceSettings();
        // Every setting a save mode can change starts on, so each check in assertSaveModeApplied
        // sees a change.
        device.allOn();
        settings.updateStaticValue("AUTO_RUN_BATTERY_SAVE", "true");
        // Mode id 3 is Extra Mode, the third seeded mode.
        settings.updateStaticValue("SAVE_MODE_WILL_RUN", "3");
        // At 31 % no save mode runs; the same settings at 30 % start one.
        battery(31, UNPLUGGED, DISCHARGING, 300);
        assertEquals("false", settings.getStaticValue("SAVE_IS_RUNNING"));

        battery(30, UNPLUGGED, DISCHARGING, 300);
        // The mode is applied in a background task, which this lets run before the checks.
        runBackgroundTasks();
        assertEquals("true", settings.getStaticValue("SAVE_IS_RUNNING"));
        // Extra Mode: all off, silent, 15 s, 10 % brightness
        device.assertSaveModeApplied();
        assertEquals(app.getString(R.string.save_mode_is_running), ShadowToast.getTextOfLatestToast());

        // Charging ends the save mode; without the automatic run a low battery is a prompt, once
        battery(31, AC, CHARGING, 300);
        assertEquals("false", settings.getStaticValue("SAVE_IS_RUNNING"));
        settings.updateStaticValue("AUTO_RUN_BATTERY_SAVE", "false");
        battery(25, UNPLUGGED, DISCHARGING, 300);
        // Without the automatic run, 25 % posts prompt 1092. Once dismissed, a lower reading does
        // not repost it, and no mode starts.
        assertEquals(app.getString(R.string.save_your_battery_now), text(shown(1092), R.id.tv_title));
        notifications.cancel(1092);
        battery(24, UNPLUGGED, DISCHARGING, 300);
        assertNull(shadowOf(notifications).getNotification(1092));
        assertEquals("false", settings.getStaticValue("SAVE_IS_RUNNING"));
    }

    @Test
    public void saveModeSparesTheAppsOwnProcess() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // The only running service belongs to the app itself. The shadow records the last package
        // passed to killBackgroundProcesses, so null means the app's own package was left alone.
        running.add(runningService(app.getPackageName()));
        shadowOf(activities).setServices(running);
        settings.updateStaticValue("AUTO_RUN_BATTERY_SAVE", "true");
        battery(30, UNPLUGGED, DISCHARGING, 300);
        runBackgroundTasks();
        assertEquals("true", settings.getStaticValue("SAVE_IS_RUNNING"));
        assertNull(shadowOf(activities).getBackgroundPackage());
    }

    /** The device settings a save mode changes. */
    private class DeviceSettings {
        final ContentResolver resolver = app.getContentResolver();
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        /**
         * This turns each setting the save mode changes to its on state, through the system
         * services and Settings.System.
         */
        void allOn() {
            wifi.setWifiEnabled(true);
            BluetoothAdapter.getDefaultAdapter().enable();
            ContentResolver.setMasterSyncAutomatically(true);
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
            Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        }

        void assertSaveModeApplied() {
            assertFalse(wifi.isWifiEnabled());
            assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
            assertFalse(ContentResolver.getMasterSyncAutomatically());
            assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
            assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
            assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
            // Extra Mode's 10 % brightness arrives as 25 on the system's 0 to 255 scale.
            assertEquals(25, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        }
    }

    @Test
    public void fullBatteryNotifiesOnceWithTheChimeAndIsCancelledWhenNoLongerFull() {
        // With the reminder on, filling up posts 1093, raises the music stream to its maximum and
        // vibrates for 300 ms.
        settings.updateStaticValue("CHARGE_COMPLETE_REMIN", "true");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        battery(99, USB, CHARGING, 300);
        battery(100, USB, FULL, 300);
        battery(100, USB, FULL, 300);
        assertEquals(app.getString(R.string.battery_full), text(shown(1093), R.id.tv_title));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        notifications.cancel(1093);
        // Once dismissed, a further FULL reading does not repost it. Dropping to 99 and filling
        // again does, and unplugging cancels it.
        battery(100, USB, FULL, 300);
        assertNull(shadowOf(notifications).getNotification(1093));
        battery(99, USB, CHARGING, 300);
        battery(100, USB, FULL, 300);
        battery(100, USB, FULL, 300);
        assertNotNull(shadowOf(notifications).getNotification(1093));
        battery(99, UNPLUGGED, DISCHARGING, 300);
        assertNull(shadowOf(notifications).getNotification(1093));
    }

    @Test
    public void fullNotificationFollowsTheChargingStatusNotTheLastLevel() {
        battery(99, USB, CHARGING, 300);
        battery(100, USB, FULL, 300);
        assertNotNull(shadowOf(notifications).getNotification(1093));
        // The level stays at 100 but the status becomes discharging, and the notification is
        // cancelled.
        battery(100, UNPLUGGED, DISCHARGING, 300);
        assertNull(shadowOf(notifications).getNotification(1093));
    }

    @Test
    public void highRamAndHotCpuNotifyAfterTenReadingsInARow() {
        ramUsed(50);
        // The thermal reading is in millidegrees, so 45000 is 45 °C, the calm value used to wear
        // down any earlier run.
        ShadowThermalZone.millidegrees = "45000";
        // Calm readings wear any earlier run down
        for (int i = 0; i < 10; i++) battery(70, UNPLUGGED, DISCHARGING, 300);
        ramUsed(85);
        ShadowThermalZone.millidegrees = "65000";
        // Nine high readings in a row post nothing; the tenth posts memory notice 107 and
        // temperature notice 106.
        for (int i = 0; i < 9; i++) battery(70, UNPLUGGED, DISCHARGING, 300);
        assertNull(shadowOf(notifications).getNotification(107));
        assertNull(shadowOf(notifications).getNotification(106));
        battery(70, UNPLUGGED, DISCHARGING, 300);
        assertEquals(app.getString(R.string.memore_usage_hight), text(shown(107), R.id.tv_title));
        assertEquals(app.getString(R.string.temp_reminder_notify) + " 140°F", text(shown(106), R.id.tv_title));
    }

    @Test
    public void unplugAfterChargingSoundsTheAlarmUntilThePasswordStopsIt() throws Exception {
        // With the reminder on, unplugging after charging starts the alarm screen and posts
        // notification 1094.
        settings.updateStaticValue("UNPLUG_REMIN", "true");
        // The music volume is set to 3, so the check after the password shows that it was put
        // back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        battery(80, AC, CHARGING, 300);
        clearStartedActivities();
        battery(80, UNPLUGGED, DISCHARGING, 300);
        Intent alarm = nextStartedActivity();
        assertEquals(UnplugActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(app.getString(R.string.unplug_remin), text(shown(1094), R.id.tv_title));

        // The screen starts the alarm: 80 % volume, vibration and the flashing torch ("6_80_ON_ON_5")
        ActivityController<UnplugActivity> controller = Robolectric.buildActivity(UnplugActivity.class, alarm).setup();
        idle();
        // turning the phone recreates the screen; the alarm goes on without starting again
        UnplugActivity screen = controller.recreate().get();
        idle();
        // The alarm volume is 80 % of the stream's maximum, in integer arithmetic.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(waitFor(() -> shadowOf(vibrator).getMilliseconds() == 300));
        assertTrue(waitFor(() -> "torch".equals(torch())));

        ((EditText) screen.findViewById(R.id.et_password)).setText("1234");
        // A wrong password shows the error text and leaves the alarm's notification posted.
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(visible(screen.getWindow().getDecorView(), R.id.tv_wrong_pass));
        assertNotNull(shadowOf(notifications).getNotification(1094));

        ((EditText) screen.findViewById(R.id.et_password)).setText("pass_1234");
        // The right password finishes the screen, cancels 1094, restores the volume to 3 and lets
        // go of the camera, so torch() reads null.
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(1094));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(torch());
    }

    // The flash mode of the camera the service holds for the torch, null while it holds none
    private static String torch() {
        try {
            // field.get(null) works only because cameraDevice is a static field of the service.
            java.lang.reflect.Field field = MyService.class.getDeclaredField("cameraDevice");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(null);
            return camera == null ? null : camera.getParameters().getFlashMode();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // The alarm's vibration and torch run on their own threads
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // This polls every 10 ms for up to 500 tries, about five seconds, then checks once more so
        // the result reflects the last state.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        return condition.getAsBoolean();
    }

    @Test
    public void screenOffKillsBackgroundAppsAndOpensSmartLockWhileCharging() {
        // com.kept is on the ignore list and the other service is the app's own, so neither
        // package may be killed.
        settings.insertIgnoredApp("com.kept");
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        running.add(runningService("com.kept"));
        running.add(runningService(app.getPackageName()));
        shadowOf(activities).setServices(running);
        battery(64, AC, CHARGING, 305);
        clearStartedActivities();

        // Screen off while charging kills background apps in a background task and opens the smart
        // lock screen, which shows the level and the charge type.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runBackgroundTasks();
        assertNull(shadowOf(activities).getBackgroundPackage());
        Intent lock = nextStartedActivity();
        assertEquals(SmartLockActivity.class.getName(), lock.getComponent().getClassName());
        SmartLockActivity screen = Robolectric.buildActivity(SmartLockActivity.class, lock).setup().get();
        assertEquals("64%", ((TextView) screen.findViewById(R.id.tv_battery_level)).getText().toString());
        assertEquals(app.getString(R.string.charging_status_ac_charge), ((TextView) screen.findViewById(R.id.tv_charge_state)).getText().toString());

        running.add(runningService("com.other"));
        shadowOf(activities).setServices(running);
        // With NEW_VALUE_3 set to "false", screen off no longer opens the lock screen but still
        // kills com.other, the only package not spared.
        settings.updateStaticValue("NEW_VALUE_3", "false");
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runBackgroundTasks();
        assertEquals("com.other", shadowOf(activities).getBackgroundPackage());
        assertNull(nextStartedActivity());
    }

    private static ActivityManager.RunningServiceInfo runningService(String packageName) {
        // Only the service and process fields are filled; the process is named after the package
        // with ":remote" added.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".Service");
        info.process = packageName + ":remote";
        return info;
    }
}
