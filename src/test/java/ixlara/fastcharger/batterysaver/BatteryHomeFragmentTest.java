/*
 * Checks the dashboard fragment inside ActivityQC: battery readings, charge stages, device wheels,
 * quick toggles, cards, tips and the chart pager. Each test feeds a battery state as a sticky
 * ACTION_BATTERY_CHANGED broadcast and builds the activity with start(). It then moves the paused
 * main looper by hand: frame() for one step, and run() for a span of clock followed by a wait on
 * every recorded AsyncTask. Values the views draw rather than print are caught by Drawing, a
 * Canvas that records arc sweeps and circle colours. Device state is staged through Robolectric
 * shadows and settings before start(), so the first load already sees it.
 */
package ixlara.fastcharger.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import ixlara.fastcharger.batterysaver.activity.BatteryChargeHistory;
import ixlara.fastcharger.batterysaver.activity.BatteryInfoActivity;
import ixlara.fastcharger.batterysaver.activity.BeforeYesterdayChartFragment;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.activity.CleanRAMActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.FastChargeActivity;
import ixlara.fastcharger.batterysaver.activity.TodayChartFragment;
import ixlara.fastcharger.batterysaver.activity.YesterdayChartFragment;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryHomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Future<?>> tasks = new ArrayList<>();
    /**
     * Kept so tests can drive lifecycle steps such as pause, resume, stop and restart on the same
     * activity.
     */
    private ActivityController<ActivityQC> controller;
    private ActivityQC main;

    @Before
    public void setUp() {
        // Frames come only as the test moves the clock; each AsyncTask is kept so the test can
        // wait for it.
        ShadowChoreographer.setPaused(true);
        // Each task runs on the real pool, and its future is kept so run() can block until the
        // task ends.
        ShadowPausedAsyncTask.overrideExecutor(task -> tasks.add(CompletableFuture.runAsync(task, AsyncTask.THREAD_POOL_EXECUTOR)));
    }

    @After
    public void tearDown() throws Exception {
        // Waits for every task a test left running, so none finishes during the next test; a
        // failed task fails this one.
        run(0);
    }

    @Test
    public void liveBatteryShowsLevelTimeLeftStageAndDetails() throws Exception {
        // TEMP_UNIT 1 gives Celsius; when it is left unset, as at the start of
        // temperatureUnitFollowsTheSetting, readings come in Fahrenheit.
        setting("TEMP_UNIT", "1");
        start(40, 1, 2);
        // A second broadcast after start, so the values checked come from a live update and not
        // only from the state read at creation.
        battery(41, 1, 2);
        assertEquals("41%", text(R.id.tv_battery_percent));
        // The expected sweep is the rim less the level's share: 41 * 360 / 100 is 147 in integer
        // division, so the arc sweeps 213.
        assertEquals(360 - 41 * 360 / 100, arc(R.id.progress_bar_battery_info));
        // on AC the missing 60 % take 1.5 min each
        assertEquals("01:30", timeLeft());
        assertEquals("quick", blinkingStage());
        assertEquals("31.2°C", text(R.id.tv_battery_temp_value));
        assertEquals("4.2 V", text(R.id.tv_battery_von_value));
        // Charged capacity is the device capacity scaled by the level and truncated to whole mAh.
        assertEquals((int) (main.getBatteryCapacity() / 100 * 41) + " mAh", text(R.id.tv_battery_cap_value));
    }

    @Test
    public void timeLeftFollowsThePlugType() throws Exception {
        // The expected times count 101 minus the level as the missing percent: at 50 that is 51,
        // so USB gives 153 min (02:33) and AC gives 76.5 min, shown as 01:16 with the half minute
        // dropped.
        start(50, 0, 3);
        assertEquals("10:00", timeLeft());   // on battery 12 min a percent
        battery(50, 2, 2);
        assertEquals("02:33", timeLeft());   // USB: 51 missing x 3
        battery(50, 1, 2);
        assertEquals("01:16", timeLeft());   // AC: 51 missing x 1.5
        battery(100, 1, 5);
        assertEquals("00:00", timeLeft());   // full on the charger
        battery(100, 0, 5);
        assertEquals("20:00", timeLeft());   // full, unplugged
    }

    @Test
    public void chargeStageFollowsTheLevel() throws Exception {
        // While plugged, the stage goes by level: under 80 quick, 80 to 94 full, 95 and up
        // trickle, each shown by an icon whose animation repeats without end.
        start(79, 1, 2);
        assertEquals("quick", blinkingStage());
        battery(80, 1, 2);
        assertEquals("full", blinkingStage());
        battery(94, 2, 2);
        assertEquals("full", blinkingStage());
        battery(95, 2, 2);
        assertEquals("trickle", blinkingStage());
        // Status 5 on the charger stops all blinking and leaves the trickle icon fully opaque.
        battery(100, 1, 5);
        assertEquals("", blinkingStage());
        assertEquals(1f, icon(R.id.img_trickle_charging).getAlpha(), 0f);
        // Unplugged, nothing blinks and the quick icon is dimmed to 0.2 alpha.
        battery(95, 0, 3);
        assertEquals("", blinkingStage());
        assertEquals(0.2f, icon(R.id.img_quick_charging).getAlpha(), 0f);
    }

    @Test
    public void temperatureUnitFollowsTheSetting() throws Exception {
        start(60, 0, 3);
        battery(60, 0, 3);
        float cpu = cpuTemperature();
        // 31.2°C becomes 32 + 1.8 * 31.2 = 88.16, shown to one decimal as 88.2°F.
        assertEquals("88.2°F", text(R.id.tv_battery_temp_value));
        assertCpuShown(32 + 1.8f * cpu, "°F");

        setting("TEMP_UNIT", "1");
        // The new unit is checked only after the activity has gone through pause and resume.
        controller.pause().resume();
        frame();
        assertEquals("31.2°C", text(R.id.tv_battery_temp_value));
        assertCpuShown(cpu, "°C");
    }

    @Test
    public void ramStorageAndCpuWheelsShowTheDeviceFigures() throws Exception {
        // Total memory comes from the host's /proc/meminfo in kB and is turned into MB here;
        // availMem is a quarter of it in bytes, so three quarters count as used.
        long totalMb = memTotalKb() / 1024;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = totalMb / 4 * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 16 GB inside, 4 GB of it free, and a separate 8 GB card, 4 GB free: 16 of 24 GB used
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        setting("TEMP_UNIT", "1");
        start(60, 0, 3);
        battery(60, 0, 3);

        // Used share of the rim: with three quarters used this is about 270, and the text is 270 /
        // 360 * 100 = 75%, each step truncated.
        int ramAngle = (int) ((double) (totalMb - totalMb / 4) / totalMb * 360);
        assertEquals((int) (ramAngle / 360f * 100) + "%", text(R.id.tv_ram_info));
        assertEquals(ramAngle, arc(R.id.progress_bar_ram_info));
        // 16 of 24 GB used is 66.67%, truncated to 66%, and 16 / 24 * 360 gives a 240-degree arc.
        assertEquals("24 GB", text(R.id.tv_storage_total));
        assertEquals("16 GB", text(R.id.tv_storage_current));
        assertEquals("66%", text(R.id.tv_storage_info));
        assertEquals(240, arc(R.id.progress_storage_info));
        assertCpuShown(cpuTemperature(), "°C");
    }

    @Test
    public void optimizeFixesThePowerIssues() throws Exception {
        // three apps run services (one of them two), one of them a system app
        installApp("com.example.chat", 0);
        installApp("com.example.music", 0);
        installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(
                service("com.example.chat", "com.example.chat:push"), service("com.example.chat", "com.example.chat"),
                service("com.example.music", "com.example.music"), service("com.example.system", "com.example.system")));
        start(60, 0, 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_power_issue).getVisibility());
        assertEquals("2+ power issues found", text(R.id.tv_power_issue));
        assertEquals(main.getString(R.string.lp_resolve_btn_txt), text(R.id.tv_optimize));

        main.findViewById(R.id.btn_optimize).performClick();
        ShadowActivity.IntentForResult optimize = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FastChargeActivity.class.getName(), optimize.intent.getComponent().getClassName());
        // The screen is opened for a result with OPTIMIZE set; the check needs it true against a
        // default of false.
        assertTrue(optimize.intent.getBooleanExtra("OPTIMIZE", false));
        // The main screen is paused and stopped, as it would be under the new one.
        controller.pause().stop();

        // Built from the same intent, so the optimizing screen sees the OPTIMIZE extra.
        FastChargeActivity screen = Robolectric.buildActivity(FastChargeActivity.class, optimize.intent).setup().get();
        // Waits for the tasks the optimizing screen starts.
        run(0);
        // the fades that bring in the Done button
        for (int i = 0; i < 50; i++) {
            frame();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_btn_done).getVisibility());
        screen.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(screen.isFinishing());

        // Robolectric does not pass the result back by itself, so the code and data the screen set
        // are handed to the main screen here.
        shadowOf(main).receiveResult(optimize.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Restart and resume bring the main screen back as after the other screen finished; the
        // 700 ms that follow let it update the banner.
        controller.restart().resume();
        run(700);
        // Once the issues are fixed, the issue layout is hidden but keeps its space, and the
        // button text goes back from resolve to optimize.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_power_issue).getVisibility());
        assertEquals(main.getString(R.string.prolem_has_been_fixed), text(R.id.tv_power_issue));
        assertEquals(main.getString(R.string.btn_optimize), text(R.id.tv_optimize));
    }

    @Test
    public void quickTogglesChangeTheDeviceState() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Known starting states fix the direction of each toggle: Wi-Fi on, ringer normal, sync
        // off.
        wifi.setWifiEnabled(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ContentResolver.setMasterSyncAutomatically(false);
        start(60, 0, 3);
        int on = ThemeManager.colorHighlight;
        // Tint colours: on is the theme's highlight, and off is the settings-off colour.
        int off = main.getResources().getColor(R.color.color_icon_setting_off);

        click(R.id.button_wifi);
        assertFalse(wifi.isWifiEnabled());
        assertTint(off, R.id.image_wifi);

        // Sound steps from normal to silent, to vibrate and back to normal; only silent is tinted
        // off.
        click(R.id.button_sound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertIcon(R.drawable.ic_silent, off, R.id.image_sound);
        click(R.id.button_sound);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertIcon(R.drawable.ic_vibration, on, R.id.image_sound);
        click(R.id.button_sound);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertIcon(R.drawable.ic_volume_on, on, R.id.image_sound);

        // Bluetooth, brightness mode and rotation are read first because their starting state is
        // not set here, and each click must flip whatever it was.
        boolean bluetooth = android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled();
        click(R.id.button_bluetooth);
        assertEquals(!bluetooth, android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTint(bluetooth ? off : on, R.id.image_bluetooth);

        click(R.id.button_sync);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTint(on, R.id.image_sync);

        int brightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        click(R.id.button_brightness);
        assertEquals(1 - brightness, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Leaving automatic mode (1) shows the plain brightness icon; leaving manual mode shows
        // the automatic one.
        assertIcon(brightness == 1 ? R.drawable.ic_brightness : R.drawable.ic_brightness_auto, on, R.id.image_brightness);

        int rotation = Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        click(R.id.button_rotate);
        assertEquals(1 - rotation, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTint(rotation == 1 ? off : on, R.id.image_rotate);

        // These three only open system settings screens; their intents are found on the
        // application's shadow, not the activity's.
        click(R.id.button_data);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click(R.id.button_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click(R.id.button_air);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void screenTimeoutCyclesThroughItsSteps() throws Exception {
        // 45 s is not among the steps the button cycles through.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        start(60, 0, 3);
        int on = ThemeManager.colorHighlight;
        // an unlisted value starts the cycle at 15 s
        click(R.id.button_lock_screen);
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        // This first jump to 15 s is tinted off, while the same 15 s reached by wrapping around
        // below is tinted on.
        assertIcon(R.drawable.timeout_15s, main.getResources().getColor(R.color.color_icon_setting_off), R.id.image_lock_screen);
        // From 15 s each click steps to the next longer timeout, and 30 min wraps back to 15 s.
        int[] steps = {30000, 60000, 120000, 300000, 600000, 1800000, 15000};
        int[] icons = {R.drawable.timeout_30s, R.drawable.timeout_1m, R.drawable.timeout_2m, R.drawable.timeout_5m,
                R.drawable.timeout_10m, R.drawable.timeout_30m, R.drawable.timeout_15s};
        for (int i = 0; i < steps.length; i++) {
            click(R.id.button_lock_screen);
            assertEquals(steps[i], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
            assertIcon(icons[i], on, R.id.image_lock_screen);
        }
    }

    @Test
    public void cardsOpenTheirScreens() throws Exception {
        start(60, 0, 3);
        // The three wheels open their screens with request code 1 and the details card with 12;
        // battery usage opens without a result, so it is read as a plain start.
        assertOpens(R.id.fl_ram_info, CleanRAMActivity.class, 1);
        assertOpens(R.id.fl_cpu_info, CoolDownCPUActivity.class, 1);
        assertOpens(R.id.fl_storage_info, CleanJunkActivity.class, 1);
        assertOpens(R.id.layout_battety_more_info, BatteryInfoActivity.class, 12);
        click(R.id.layout_battery_usage_info);
        assertEquals(BatteryChargeHistory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargingTipsPageThroughFourTips() throws Exception {
        start(60, 0, 3);
        // Four tips, indexed 0 to 3: back hides on the first and next hides on the last.
        click(R.id.ll_btn_charging_tip);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertTip(tips, R.string.healthy_charging_tips, View.INVISIBLE, View.VISIBLE);
        tips.findViewById(R.id.btn_next).performClick();
        assertTip(tips, R.string.healthy_charging_tips_1, View.VISIBLE, View.VISIBLE);
        tips.findViewById(R.id.btn_next).performClick();
        // Two more nexts from tip 1 reach tip 3.
        tips.findViewById(R.id.btn_next).performClick();
        assertTip(tips, R.string.healthy_charging_tips_3, View.VISIBLE, View.INVISIBLE);
        tips.findViewById(R.id.btn_back).performClick();
        assertTip(tips, R.string.healthy_charging_tips_2, View.VISIBLE, View.VISIBLE);

        // a stage tile opens the tips at its own page
        click(R.id.full_charging);
        // The latest dialog is fetched again, since the tile opens a dialog of its own.
        assertTip(ShadowDialog.getLatestDialog(), R.string.healthy_charging_tips_2, View.VISIBLE, View.VISIBLE);
    }

    @Test
    public void chartPagerShowsThreeDaysTodayFirst() throws Exception {
        ClockGuard.awayFromTheTurn();
        start(60, 0, 3);
        ViewPager pager = (ViewPager) main.findViewById(R.id.chart);
        // Today is the last of three pages, so the pager starts on index 2 and the dot at index 2
        // is the solid one.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(DateUtils.getToday(), text(R.id.date));
        assertEquals(3, pager.getChildCount());
        List<Class<?>> pages = new ArrayList<>();
        // The chart pages are child fragments of the dashboard, which is the activity's first
        // fragment.
        for (android.app.Fragment page : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            pages.add(page.getClass());
        }
        assertTrue(pages.containsAll(Arrays.asList(BeforeYesterdayChartFragment.class, YesterdayChartFragment.class, TodayChartFragment.class)));
        assertEquals(2, currentDot());

        // Each swipe to the right pages back one day, to yesterday and then the day before; a
        // swipe to the left returns to yesterday.
        swipe(pager, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(DateUtils.getYesterday(), text(R.id.date));
        assertEquals(1, currentDot());
        swipe(pager, 1);
        assertEquals(DateUtils.getDayBeforeYesterday(), text(R.id.date));
        assertEquals(0, currentDot());
        swipe(pager, -1);
        assertEquals(DateUtils.getYesterday(), text(R.id.date));
    }

    // Starts the main screen on this battery state, then lets the dashboard's 4 s wait and its
    // wheel animations run.
    private void start(int level, int plugged, int status) throws Exception {
        // The sticky battery state is sent before the activity is built, so creation already reads
        // it.
        battery(level, plugged, status);
        controller = Robolectric.buildActivity(ActivityQC.class).setup();
        main = controller.get();
        // 4100 ms covers the 4 s with 100 ms to spare, and run() then waits for the tasks started
        // in that span.
        run(4100);
    }

    // Sends a new sticky battery state: level, plugged (0, 1 AC, 2 USB), status (5 full).
    private void battery(int level, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level);
        intent.putExtra("scale", 100);
        intent.putExtra("plugged", plugged);
        intent.putExtra("status", status);
        // Tenths of a degree Celsius and millivolts, as the platform reports them: 312 is 31.2°C
        // and 4200 is 4.2 V.
        intent.putExtra("temperature", 312);
        intent.putExtra("voltage", 4200);
        // Sticky, so a later registerReceiver for this action also gets the intent, not only the
        // receivers already registered.
        app.sendStickyBroadcast(intent);
        frame();
    }

    // Runs the main looper for this long, then waits for the AsyncTasks it started and delivers
    // their results.
    private void run(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < tasks.size(); i++) {
            // get() blocks until the task ends and rethrows its failure, which fails the test.
            tasks.get(i).get();
        }
        // A frame afterwards lets the results posted back to the main thread reach the views.
        frame();
    }

    // One frame: the layout pass a change asked for, then the messages queued behind it
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void setting(String name, String value) {
        BatteryDatabase database = new BatteryDatabase(app);
        database.updateStaticValue(name, value);
        database.closeDatabase();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String timeLeft() {
        return text(R.id.tv_time_h) + ":" + text(R.id.tv_time_m);
    }

    private ImageView icon(int id) {
        return (ImageView) main.findViewById(id);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        frame();
    }

    // The sweep of the arc a progress wheel draws over its rim
    private int arc(int id) {
        Drawing drawing = new Drawing();
        main.findViewById(id).draw(drawing);
        // Index 1 is the second arc drawn; the first arc's sweep is not checked.
        return (int) (float) drawing.arcs.get(1);
    }

    private String blinkingStage() {
        String[] names = {"quick", "full", "trickle"};
        int[] ids = {R.id.img_quick_charging, R.id.img_full_charging, R.id.img_trickle_charging};
        String blinking = "";
        for (int i = 0; i < ids.length; i++) {
            // A stage counts as blinking when its icon holds an animation that repeats without
            // end; if more than one blinks, their names are joined.
            Animation animation = icon(ids[i]).getAnimation();
            if (animation != null && animation.getRepeatCount() == Animation.INFINITE) {
                blinking += names[i];
            }
        }
        return blinking;
    }

    // The CPU temperature the dashboard reads: the device's, or the battery's when the device
    // gives none under 10 °C.
    private float cpuTemperature() {
        DeviceInfo.refreshCpuTemp();
        float celsius = DeviceInfo.readCpuTemp() / 10f;
        // 312 / 10 is integer division, so the battery fallback is 31, not 31.2.
        return celsius < 10f ? 312 / 10 : celsius;
    }

    // A device's reading may move a little between the app's look and the test's.
    private void assertCpuShown(float expected, String unit) {
        String shown = text(R.id.tv_cpu_info);
        assertTrue(shown, shown.endsWith(unit));
        // The 1.5-degree margin absorbs a reading that moved between the app's read and the
        // test's, and the rounding of the shown integer.
        assertEquals(expected, Integer.parseInt(shown.replace(unit, "").trim()), 1.5f);
    }

    private void assertTint(int color, int id) {
        // PorterDuffColorFilter compares by colour and mode, so this checks the exact SRC_ATOP
        // tint.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), icon(id).getColorFilter());
    }

    private void assertIcon(int drawable, int color, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so a wrong icon is
        // caught even when its tint matches.
        assertEquals(drawable, shadowOf(icon(id).getDrawable()).getCreatedFromResId());
        assertTint(color, id);
    }

    private void assertOpens(int card, Class<?> screen, int requestCode) {
        click(card);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    private void assertTip(Dialog dialog, int title, int back, int next) {
        assertEquals(main.getString(title), ((TextView) dialog.findViewById(R.id.title_dialog)).getText().toString());
        assertEquals(back, dialog.findViewById(R.id.btn_back).getVisibility());
        assertEquals(next, dialog.findViewById(R.id.btn_next).getVisibility());
    }

    /**
     * Only the package name and flags are set; FLAG_SYSTEM in flags marks a system app.
     */
    private void installApp(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ActivityManager.RunningServiceInfo service(String packageName, String process) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // Each service is named after its package plus .Service; process lets one package run in
        // two processes, as the chat app does.
        info.service = new ComponentName(packageName, packageName + ".Service");
        info.process = process;
        return info;
    }

    private long memTotalKb() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo is the MemTotal line, and its second
            // whitespace-separated field is the size in kB.
            return Long.parseLong(reader.readLine().split("\\s+")[1]);
        }
    }

    // A finger swipe across the pager, one page to the left (-1) or right (1)
    private void swipe(ViewPager pager, int direction) {
        // A drag over half the width, centred on the middle: for 480 px and direction 1 it runs
        // from 120 to 360, pulling the content right, which shows the page before.
        float from = pager.getWidth() / 2f - direction * pager.getWidth() / 4f;
        float to = pager.getWidth() / 2f + direction * pager.getWidth() / 4f;
        // Down, two moves and up, 10 ms apart, all at a fixed y of 10.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, to, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, to, 10, 0));
        frame();
    }

    // The index of the indicator's solid dot
    private int currentDot() {
        Drawing drawing = new Drawing();
        main.findViewById(R.id.indicator).draw(drawing);
        for (int i = 0; i < drawing.circles.size(); i++) {
            // Returns the draw order of the first fully opaque circle, or -1 when none is opaque.
            if (Color.alpha(drawing.circles.get(i)) == 0xFF) {
                return i;
            }
        }
        return -1;
    }

    // Keeps what a view draws: the sweep of each arc, the colour of each circle
    private static class Drawing extends Canvas {
        final List<Float> arcs = new ArrayList<>();
        final List<Integer> circles = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // Only the sweep is kept, not the start angle or the oval.
            arcs.add(sweepAngle);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(paint.getColor());
        }
    }
}
