/*
 * Robolectric tests of the widget broadcast receiver, driven by sending action strings to the
 * application. Each send idles the main looper so the receiver has run before the test asserts.
 * The tests check that notification actions start their activities in a new task and cancel
 * notifications 109 and 107. They check that the timeout action steps the screen-off timeout
 * through a cycle, or opens the write-settings screen when the app op is denied. They also check
 * that the flashlight action flips torch mode, and that both actions broadcast a notification
 * update.
 */
package ixlara.fastcharger.batterysaver.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ixlara.fastcharger.batterysaver.ActivityQC;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.activity.CleanRAMActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.FastChargeActivity;
import ixlara.fastcharger.batterysaver.util.SystemToggles;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastRAMBoostReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // sendBroadcast only queues the intent; idling the main looper delivers it, including
        // anything the receiver sends in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the last broadcast sent, the receiver's answer to the test's own
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the write-settings app op for this app's uid and package; MODE_ERRORED is the
        // denied state.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void notificationActionsOpenTheirScreensAndClearTheirAlert() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both alerts are posted first, so the null checks at the end show the receiver cancelled
        // them rather than that they never existed.
        notifications.notify(109, new Notification());
        notifications.notify(107, new Notification());
        // Each pair is an action and the activity it must start. Three actions lead to
        // CleanRAMActivity.
        Object[][] screens = {
                {"CLEAN_RAM", CleanRAMActivity.class}, {"POWER_DOCTOR_CLEAN_RAM", CleanRAMActivity.class},
                {"MEMORY_HIGHT", CleanRAMActivity.class}, {"FAST_CHARGE", FastChargeActivity.class},
                {"SAVE_BATTERY", BatterySaverActivity.class}, {"BATTERY_FULL", ActivityQC.class},
                {"POWER_DOCTOR_CLEAN_JUNK", CleanJunkActivity.class},
                {"POWER_DOCTOR_COOL_DOWN", CoolDownCPUActivity.class}};
        for (Object[] screen : screens) {
            send((String) screen[0]);
            // getNextStartedActivity takes started intents off in order, so each pass takes the
            // one its own action caused.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screen[0].toString(), ((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            // A receiver starts activities outside any activity, so the new-task flag must be
            // present.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // the alerts' buttons clear them: the charging alert (109) and the memory alert (107)
        assertNull(shadowOf(notifications).getNotification(109));
        assertNull(shadowOf(notifications).getNotification(107));
    }

    @Test
    public void timeoutStepsThroughItsCycleAndAsksForANotificationRedraw() {
        allowWriteSettings(true);
        // Starting at 15 s puts the first step at 30 s.
        SystemToggles.setScreenOffTimeout(app, 15 * 1000);
        // Values expected after each successive send; after 10 minutes the cycle wraps back to 15
        // s.
        int[] cycle = {30 * 1000, 60 * 1000, 2 * 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000, 15 * 1000};
        for (int next : cycle) {
            send("POWER_DOCTOR_TIME_OUT");
            assertEquals(next, SystemToggles.getScreenOffTimeout(app));
        }
        // a value off the cycle starts it again
        SystemToggles.setScreenOffTimeout(app, 45 * 1000);
        send("POWER_DOCTOR_TIME_OUT");
        assertEquals(15 * 1000, SystemToggles.getScreenOffTimeout(app));
        // After the send, the receiver's update broadcast must carry mode 0. The -1 default makes
        // a missing extra fail.
        assertEquals("POWER_DOCTOR_NOTIFICATION_UPDATE", lastBroadcast().getAction());
        assertEquals(0, lastBroadcast().getIntExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", -1));
    }

    @Test
    public void timeoutWithoutWritePermissionOpensThePermissionScreen() {
        allowWriteSettings(false);
        SystemToggles.setScreenOffTimeout(app, 30 * 1000);
        send("POWER_DOCTOR_TIME_OUT");
        // With the op denied, the timeout stays at 30 s.
        assertEquals(30 * 1000, SystemToggles.getScreenOffTimeout(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        // The data URI names this app's package, so the settings screen opens for it.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
    }

    @Test
    public void flashlightTogglesTheTorchAndTellsTheService() {
        // the parameters Robolectric keeps for camera 0, the one Camera.open() gives
        Camera device = Camera.open();
        Camera.Parameters params = device.getParameters();
        // The test's own camera handle is let go before any broadcast. The params object stays
        // readable and reflects the receiver's changes.
        device.release();

        send("POWER_DOCTOR_FLASHLIGHT");
        // The first send turns the torch on and reports the flash as on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
        assertEquals("POWER_DOCTOR_NOTIFICATION_UPDATE", lastBroadcast().getAction());
        assertTrue(lastBroadcast().getBooleanExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", false));

        send("POWER_DOCTOR_FLASHLIGHT");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
        // The default is true, so a false result can only come from the extra itself.
        assertFalse(lastBroadcast().getBooleanExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", true));

        // a camera without a flash reports no flash mode: it is let go and the service still told
        params.remove("flash-mode");
        send("POWER_DOCTOR_FLASHLIGHT");
        assertEquals("POWER_DOCTOR_NOTIFICATION_UPDATE", lastBroadcast().getAction());
    }
}
