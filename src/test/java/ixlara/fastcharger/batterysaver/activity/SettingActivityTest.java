/*
 * Checks each entry of the settings screen against the running MyService. The test sends sticky
 * battery broadcasts and screen-off broadcasts and toggles an entry by clicking its row. It reads
 * the effect in the notification the service posts, in the device's audio and activity managers,
 * or in the activities the app starts. AsyncTasks run inline and the main looper is idled after
 * each broadcast and click, so every effect is in place when asserted.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

import ixlara.fastcharger.batterysaver.ActivityQC;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.myservice.MyService;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private SettingActivity settings;

    @Before
    public void setUp() {
        // the service's tasks run where they are started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void battery(int level, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // Android reports temperature in tenths of a degree Celsius, so 350 is 35.0°C, shown as
        // 95.0°F by 35 × 9 / 5 + 32.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 350);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        // Sticky, so the service and screens that register a battery receiver later still get this
        // last state.
        app.sendStickyBroadcast(intent);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The settings screen over the running service
    private void open() {
        // Created first so the notification and receivers already exist when the screen's toggles
        // change them.
        Robolectric.buildService(MyService.class).create();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    private Notification toolbar() {
        // Null once the notification is cancelled, which the notification switch test relies on.
        return shadowOf(notifications).getNotification(108);
    }

    private String toolbarText(int id) {
        // Inflates the RemoteViews into a throwaway parent so their text views can be read.
        View view = toolbar().contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Whether the app started an activity of this class since the last call
    private boolean started(Class<?> screen) {
        boolean found = false;
        Intent intent;
        // Reads the application's queue, so starts made by the service count as well as the
        // screen's; the loop empties it.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            found |= intent.getComponent().getClassName().equals(screen.getName());
        }
        return found;
    }

    @Test
    public void themePickedInItsDialogColoursThisAndLaterScreens() {
        open();
        click(R.id.ll_theme);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_theme_pink).performClick();
        int pink = app.getResources().getColor(R.color.color_pink_1);
        assertFalse(dialog.isShowing());
        assertEquals(pink, ((ColorDrawable) settings.findViewById(R.id.frameview).getBackground()).getColor());
        assertEquals(pink, settings.getWindow().getStatusBarColor());

        // A screen built afterwards takes the same colour, so the choice is stored and not just
        // applied.
        PolicyView policy = Robolectric.buildActivity(PolicyView.class).setup().get();
        assertEquals(pink, ((ColorDrawable) policy.findViewById(R.id.frameview).getBackground()).getColor());
    }

    @Test
    public void temperatureUnitReachesTheNotificationAndTheDashboard() {
        // The battery state is sent before the main screen and service exist; because it is
        // sticky, it reaches both.
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        ActivityController<ActivityQC> main = Robolectric.buildActivity(ActivityQC.class).setup();
        idle();
        assertEquals("95.0°F", ((TextView) main.get().findViewById(R.id.tv_battery_temp_value)).getText().toString());
        open();
        assertEquals("95.0°F", toolbarText(R.id.tv_temp));

        // The unit starts as Fahrenheit; one click switches it to Celsius, and the service redraws
        // its notification.
        click(R.id.ll_temp_unit);
        assertEquals("°C", ((TextView) settings.findViewById(R.id.tv_temp_unit_value)).getText().toString());
        assertEquals("35.0°C", toolbarText(R.id.tv_temp));
        // back on the main screen
        main.pause().resume();
        // The main screen rereads the unit on resume, then idles so its update lands.
        idle();
        assertEquals("35.0°C", ((TextView) main.get().findViewById(R.id.tv_battery_temp_value)).getText().toString());
    }

    @Test
    public void notificationSwitchRemovesAndRedrawsIt() {
        battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        open();
        assertNotNull(toolbar());
        // The switch starts on; clicking cancels the notification, and clicking again posts it
        // anew.
        click(R.id.ll_notification);
        assertNull(toolbar());
        click(R.id.ll_notification);
        assertNotNull(toolbar());
    }

    @Test
    public void notificationTypeIconAndShadeChangeItsLooks() {
        battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        open();
        assertEquals(R.layout.notification_custom_layout, toolbar().contentView.getLayoutId());
        // The small icon id is a fixed base plus the battery level, 57 here, until the icon entry
        // switches the offset to RAM use.
        assertEquals(0x7f0200f6 + 57, toolbar().getSmallIcon().getResId());
        View view = toolbar().contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, view.findViewById(R.id.bg_light).getVisibility());

        click(R.id.ll_notification_type);
        assertEquals(R.layout.notification_custom_layout_2, toolbar().contentView.getLayoutId());
        click(R.id.ll_notification_icon);
        assertEquals(0x7f0200f6 + DeviceInfo.getRamUsagePercent(app), toolbar().getSmallIcon().getResId());
        // The dark shade swaps which background is visible in the same layout.
        click(R.id.ll_dark_notification);
        view = toolbar().contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, view.findViewById(R.id.bg_dark).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.bg_light).getVisibility());
    }

    @Test
    public void killOnScreenOffEndsOtherAppsOnlyWhileOn() {
        // A service of another package, the only one listed, so it is the package a kill would
        // reach.
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("com.example.other", "com.example.other.Sync");
        other.process = "com.example.other";
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Collections.singletonList(other));
        open();
        // The option starts on, so this first click turns it off and the screen-off broadcast
        // kills nothing.
        click(R.id.ll_kill_screen_off);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // ShadowActivityManager records the last package passed to killBackgroundProcesses; null
        // means no kill happened.
        assertNull(shadowOf(am).getBackgroundPackage());
        click(R.id.ll_kill_screen_off);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
    }

    // The service takes the battery as full once its charge history has a full reading too, so
    // the full state is reported twice
    private void chargeToFull() {
        battery(99, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
    }

    @Test
    public void soundWhenFullPlaysAtFullVolumeOnlyWhileOn() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        open();
        chargeToFull();
        // The full-charge notification is posted even with the sound off, and the volume is left
        // as set.
        assertNotNull(shadowOf(notifications).getNotification(1093));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.ll_charge_full_sound);
        chargeToFull();
        // With the sound on, a full charge raises the music volume from 1 to the stream's maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unplugAlarmStartsOnUnplugOnlyWhileOn() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        open();
        // With the alarm off by default, unplugging starts nothing.
        battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(started(UnplugActivity.class));
        click(R.id.ll_unplug_alarm);
        // Plugging in again before unplugging gives the service a fresh plugged-to-unplugged
        // change to act on now that the alarm is on.
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(started(UnplugActivity.class));
        assertNotNull(shadowOf(notifications).getNotification(1094));
    }

    @Test
    public void smartLockShowsOnScreenOffWhileChargingOnlyWhileOn() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        open();
        // what the service started on the plugged battery
        started(SmartLockActivity.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Smart lock starts on by default, so a screen-off while charging opens it.
        assertTrue(started(SmartLockActivity.class));
        click(R.id.ll_smart_lock);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Off after the click, the same screen-off opens nothing.
        assertFalse(started(SmartLockActivity.class));
    }

    @Test
    public void entriesOpenTheirScreens() {
        open();
        click(R.id.ll_language);
        // Read from the settings activity's own queue, which holds only what that screen started.
        assertEquals(LanguageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(R.id.ll_ignore_app);
        assertEquals(IgnoreAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(R.id.ll_fast_charge_setting);
        assertEquals(FastChargeSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
