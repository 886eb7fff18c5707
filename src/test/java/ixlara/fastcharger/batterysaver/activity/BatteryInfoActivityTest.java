/*
 * Tests the battery info screen: values and warning colours from a sticky ACTION_BATTERY_CHANGED
 * broadcast, and the temperature unit chosen in SettingActivity. It also covers CPU details from
 * DeviceInfo, a CPU poll reporting once a second, the expandable clock rows and the buttons to
 * other screens. Every AsyncTask runs on a pool the test owns, so finished tasks can be counted,
 * and tearDown finishes the screen, waits for the pool and restores the static battery capacity.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The screen's tasks run here, so a test can wait for them to end
    private final ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Set by open() and read by text(), color() and tearDown; it stays null in a test that never
     * opens the screen.
     */
    private ActivityController<BatteryInfoActivity> controller;
    /**
     * ThemeManager.batteryCapacity is static, so the value found at construction is kept here and
     * written back in tearDown.
     */
    private final double batteryCapacity = ThemeManager.batteryCapacity;

    @Before
    public void setUp() {
        // AsyncTasks started during a test go to the test's pool, whose completed-task count the
        // waits below read.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void tearDown() throws InterruptedException {
        // finish() cancels the per-second CPU poll; the animations end by themselves
        if (controller != null) controller.get().finish();
        // shutdown() lets running tasks end but accepts no new ones; the wait for them is capped
        // at 20 s.
        tasks.shutdown();
        tasks.awaitTermination(20, TimeUnit.SECONDS);
        ThemeManager.batteryCapacity = batteryCapacity;
    }

    /**
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius and EXTRA_VOLTAGE in millivolts, so 350
     * and 4200 show as 35.0°C and 4.2V.
     */
    private void battery(int level, int temp, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temp);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The user turns the unit from °F, the default, to °C in the settings
    private void chooseCelsius() {
        // The unit row is clicked once and the screen finished; the info screen is expected to
        // read the stored choice when it opens.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_temp_unit).performClick();
        settings.finish();
    }

    // The app's tasks step on real time (Thread.sleep on their threads): wait until they have
    // done so, up to 20 s, then run what they posted to the main thread
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 checks 20 ms apart; when time runs out it goes on without failing, and the
        // assertions after it decide.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The four wheel animations end; the CPU poll goes on
    private void waitForAnimations() throws InterruptedException {
        // The CPU poll does not complete while the screen lives, so four completed tasks are read
        // as the four animations having ended.
        waitUntil(() -> tasks.getCompletedTaskCount() >= 4);
    }

    private BatteryInfoActivity open() {
        controller = Robolectric.buildActivity(BatteryInfoActivity.class).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) controller.get().findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void showsTheBatteryFromItsBroadcastAndPollsTheCpu() throws Exception {
        chooseCelsius();
        // the capacity as the main screen leaves it
        ThemeManager.batteryCapacity = 3000;
        battery(57, 350, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        open();
        waitForAnimations();

        assertEquals(" 57%", text(R.id.tv_battery_info));
        assertEquals("35.0°C", text(R.id.tv_tem));
        assertEquals("4.2V", text(R.id.tv_voltage));
        assertEquals("Li-ion", text(R.id.tv_battery_type));
        assertEquals("Charging", text(R.id.tv_battery_status));
        assertEquals("AC charger", text(R.id.tv_charging_status));
        assertEquals(" 1710mAh", text(R.id.tv_current_power));
        assertEquals(" 3000mAh", text(R.id.tv_max_power));

        // the model and the memory, so that two words are there whatever the model
        assertTrue(DeviceInfo.getCpuModel(), DeviceInfo.getCpuModel().matches("\\S+.* \\d+MB"));
        String[] model = DeviceInfo.getCpuModel().split(" ");
        // The model row shows the first two words, or just N/A when the model is unknown.
        assertEquals(model[0].equals("N/A") ? "N/A" : model[0] + " " + model[1], text(R.id.tv_model));
        // %2d pads a one-digit count with a space, e.g. 8 cores as " 8".
        assertEquals(String.format("%2d", DeviceInfo.getCoreCount()), text(R.id.tv_cores));
        assertEquals(DeviceInfo.getClockRange(), text(R.id.tv_clock_range));

        // The poll starts once both CPU wheels have turned, then reports each second
        waitUntil(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        String usage = text(R.id.tv_cpu_info), temp = text(R.id.tv_tem_cpu);
        assertTrue(usage, usage.matches("\\d+\\.\\d%"));
        assertTrue(temp, temp.matches("\\d+\\.\\d°C"));
        // orange from 80% and from 60.0°C
        int orange = app.getResources().getColor(R.color.color_deep_orange);
        float percent = Float.parseFloat(usage.replace("%", ""));
        // "80.0%" may be rounded up from under 80
        if (percent != 80f) assertEquals(percent >= 80, color(R.id.tv_cpu_info) == orange);
        assertEquals(Float.parseFloat(temp.replace("°C", "")) >= 60, color(R.id.tv_tem_cpu) == orange);
        assertTrue(text(R.id.tv_cpu0).matches("N/A|\\d+ MHz"));
    }

    @Test
    public void laterBroadcastsShowTheirValuesInFahrenheitWithWarningColours() throws Exception {
        // No Celsius choice is made here, so 300 tenths (30.0°C) shows in °F as 30.0 × 9/5 + 32 =
        // 86.0.
        battery(50, 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        open();
        waitForAnimations();
        // the animation ends on the wheel's degree: 30.0°C is 146 degrees of 212°F
        assertEquals("86.0°F", text(R.id.tv_tem));
        assertEquals("Unplugged", text(R.id.tv_charging_status));
        assertEquals("Discharging", text(R.id.tv_battery_status));

        int orange = app.getResources().getColor(R.color.color_deep_orange);
        int normal = app.getResources().getColor(R.color.color_tv_battery_normal);
        int blue = app.getResources().getColor(R.color.color_blue_1);
        // orange below 30% and above 50.9°C
        battery(29, 510, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(" 29%", text(R.id.tv_battery_info));
        assertEquals("123.8°F", text(R.id.tv_tem));
        assertEquals(orange, color(R.id.tv_battery_info));
        assertEquals(orange, color(R.id.tv_tem));
        assertEquals("USB", text(R.id.tv_charging_status));
        assertEquals("Charging", text(R.id.tv_battery_status));

        // Both values sit on the limits: 30% is not below 30 and 50.9°C is not above 50.9, so the
        // level is normal and the temperature blue.
        battery(30, 509, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(" 30%", text(R.id.tv_battery_info));
        assertEquals(normal, color(R.id.tv_battery_info));
        assertEquals(blue, color(R.id.tv_tem));
        // full overrides the plug
        assertEquals("Unplugged", text(R.id.tv_charging_status));
        assertEquals("Battery is full", text(R.id.tv_battery_status));
    }

    @Test
    public void clockRowsExpandAndCollapseAndButtonsOpenTheirScreens() {
        battery(80, 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryInfoActivity activity = open();
        int[] rows = {R.id.ll_current_clock_2, R.id.ll_current_clock_4, R.id.ll_current_clock_6, R.id.ll_current_clock_8};
        int cores = DeviceInfo.getCoreCount();
        // a row for each pair of cores, for 2, 4, 6 or 8 cores
        int shown = cores % 2 == 0 && cores <= 8 ? cores / 2 : 0;
        activity.findViewById(R.id.ll_current_clock_btn).performClick();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i < shown, activity.findViewById(rows[i]).getVisibility() == View.VISIBLE);
        }
        activity.findViewById(R.id.ll_current_clock_btn).performClick();
        for (int row : rows) assertEquals(View.GONE, activity.findViewById(row).getVisibility());

        activity.findViewById(R.id.btn_save_battery).performClick();
        assertEquals(BatterySaverActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_cool_down).performClick();
        Intent cool = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoolDownCPUActivity.class.getName(), cool.getComponent().getClassName());
        // The default given is true, so this passes only if the extra is present and false.
        assertEquals(false, cool.getBooleanExtra("KILL", true));
    }

    @Test
    public void destroyingWithoutFinishStopsTheCpuPoll() throws Exception {
        battery(50, 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        open();
        waitForAnimations();
        // as on a rotation: destroyed, not finished
        controller.pause().stop().destroy();
        tasks.shutdown();
        assertTrue(tasks.awaitTermination(5, TimeUnit.SECONDS));
    }
}
