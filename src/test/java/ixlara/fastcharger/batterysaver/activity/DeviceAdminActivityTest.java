/*
 * Checks the screen that grants or removes device-admin rights for MyAdminReceiver, driven through
 * Robolectric's DevicePolicyManager shadow. When the admin is missing, the lock broadcast opens
 * the screen, which asks the system for the admin with request code 15; once the admin is granted,
 * the same broadcast locks the keyguard. The row and the switch each remove an active admin or ask
 * for a missing one, and the switch state is read again on resume. Opened with UNINSTALL, the
 * screen drops the admin and starts the system uninstall prompt.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.widget.MyAdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    /**
     * The component the screen asks to activate; it is compared against the EXTRA_DEVICE_ADMIN of
     * each request.
     */
    private final ComponentName admin = new ComponentName(app, MyAdminReceiver.class);

    /**
     * Builds the intent a caller inside the app sends. KILL false keeps the process alive when the
     * screen is destroyed, and UNINSTALL selects the uninstall path.
     */
    private static Intent opener(boolean uninstall) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAdminActivity.class);
        intent.putExtra("KILL", false);
        intent.putExtra("UNINSTALL", uninstall);
        return intent;
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_lock_screen)).getText().toString();
    }

    private static boolean switchedOn(Activity activity) {
        return ((SwitchButton) activity.findViewById(R.id.switch_enable_lock_screen)).isChecked();
    }

    // The system's prompt to grant the admin to MyAdminReceiver, asked for result 15
    private Intent assertAsksForTheAdmin(Activity activity) {
        // Returns the request intent so the caller can answer it through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(15, request.requestCode);
        return request.intent;
    }

    @Test
    public void theLockButtonWithoutAdminAsksForItThenLocks() {
        // With no active admin, the broadcast starts this screen instead of locking. The started
        // intent carries no KILL extra and is then used to build the screen.
        app.sendBroadcast(new Intent("POWER_DOCTOR_LOCK_SCREEN"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAdminActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<DeviceAdminActivity> controller = Robolectric.buildActivity(DeviceAdminActivity.class, started).setup();
        DeviceAdminActivity activity = controller.get();
        Intent request = assertAsksForTheAdmin(activity);
        assertEquals("Disabled", status(activity));
        // the user grants it
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Enabled", status(activity));
        assertTrue(switchedOn(activity));
        // opened without "KILL", it ends the process on leaving
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        app.sendBroadcast(new Intent("POWER_DOCTOR_LOCK_SCREEN"));
        shadowOf(Looper.getMainLooper()).idle();
        // With the admin now active, the same broadcast locks the keyguard.
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void theRowAndTheSwitchRemoveAnActiveAdminOrAskForIt() {
        shadowOf(dpm).setActiveAdmin(admin);
        ActivityController<DeviceAdminActivity> controller = Robolectric.buildActivity(DeviceAdminActivity.class, opener(false)).setup();
        DeviceAdminActivity activity = controller.get();
        assertEquals("Enabled", status(activity));
        assertTrue(switchedOn(activity));

        activity.findViewById(R.id.setting_lock_screen).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("Disabled", status(activity));
        assertFalse(switchedOn(activity));
        // With the admin gone, the same row click now asks for it.
        activity.findViewById(R.id.setting_lock_screen).performClick();
        assertAsksForTheAdmin(activity);

        activity.findViewById(R.id.switch_enable_lock_screen).performClick();
        Intent request = assertAsksForTheAdmin(activity);
        // a refused prompt leaves it off on return
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertFalse(switchedOn(activity));
        shadowOf(dpm).setActiveAdmin(admin);
        controller.pause().resume();
        assertTrue(switchedOn(activity));
        activity.findViewById(R.id.switch_enable_lock_screen).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("Disabled", status(activity));

        controller.pause().stop().destroy();
        // Opened with KILL false, the screen leaves the process running when it is destroyed.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void uninstallRemovesTheAdminThenAsksTheSystemToUninstall() {
        shadowOf(dpm).setActiveAdmin(admin);
        // Setup alone, with no click, removes the admin and starts the uninstall intent.
        DeviceAdminActivity activity = Robolectric.buildActivity(DeviceAdminActivity.class, opener(true)).setup().get();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("Disabled", status(activity));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:ixlara.fastcharger.batterysaver", uninstall.getDataString());
    }
}
