/*
 * Robolectric tests of the lock-screen widget, run with ShadowWidgetHost so the widget's
 * updateAppWidget(ComponentName, RemoteViews) call reaches the created instance. tapWidget creates
 * an instance of the provider with its layout, clicks its button layout and idles the main looper.
 * When MyAdminReceiver is an active device admin, a tap must lock the keyguard. Otherwise the
 * keyguard stays unlocked and DeviceAdminActivity is started.
 */
package ixlara.fastcharger.batterysaver.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.DeviceAdminActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetLockScreenProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

    private void tapWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider's update, which puts the click handling on the
        // button layout the test then clicks.
        int id = shadowOf(manager).createWidget(WidgetLockScreenProvider.class, R.layout.widget_lock_screen);
        shadowOf(manager).getViewFor(id).findViewById(R.id.btnlayout_widget).performClick();
        // Idling delivers whatever the click sent before the keyguard or started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapLocksTheScreenWhenTheAppIsDeviceAdmin() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin component must be the app's MyAdminReceiver for the lock path to be taken.
        shadowOf(policy).setActiveAdmin(new ComponentName(app, MyAdminReceiver.class));
        tapWidget();
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void tapWithoutAdminOpensTheAdminScreen() {
        tapWidget();
        // Without admin rights the screen must not lock, and the admin screen is the next activity
        // started.
        assertFalse(keyguard.isKeyguardLocked());
        assertEquals(DeviceAdminActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
