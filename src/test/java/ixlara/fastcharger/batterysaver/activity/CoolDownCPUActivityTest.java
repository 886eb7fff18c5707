/*
 * Opens the CPU cool-down screen as the dashboard's CPU wheel does. It checks that the screen
 * kills the registered background processes except the ignored package and this app's own. It then
 * checks that the screen shows the cooled message and, on done, returns RESULT_OK with RESULT_MODE
 * 11.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class CoolDownCPUActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void apps() {
        // Clears the static process registry and killed list left by other tests.
        RunningApps.clear();
    }

    @Test
    public void killsTheBackgroundAppsButTheIgnoredOnesAndShowsTheDeviceCooled() throws Exception {
        // Maps is a system app with a :remote process. It is still killed, under its package name
        // without the suffix.
        RunningApps.run("com.example.maps:remote", 102, "Maps", true, 0);
        RunningApps.run("com.example.keep", 103, "Keep", false, 0);
        RunningApps.run("ixlara.fastcharger.batterysaver", 104, "Self", false, 0);
        new BatteryDatabase(app).insertIgnoredApp("com.example.keep");

        // as the dashboard's CPU wheel sends it
        Intent intent = new Intent(app, CoolDownCPUActivity.class);
        intent.putExtra("KILL", false);
        CoolDownCPUActivity screen = Robolectric.buildActivity(CoolDownCPUActivity.class, intent).setup().get();
        // The screen must still be open after its tasks have run; it closes only on done.
        RunningApps.runTasks(screen, () -> { });
        assertFalse(screen.isFinishing());

        assertEquals(Collections.singletonList("com.example.maps"), RunningApps.killed);
        // The progress wheel's value is read by reflection from its progress field, and the test
        // expects it to stop at 361.
        assertEquals(361, (int) ReflectionHelpers.getField(screen.findViewById(R.id.progress_cpu_cool_down), "progress"));
        RunningApps.settle();
        assertEquals(app.getString(R.string.device_cool), RunningApps.text(screen.getWindow().getDecorView(), R.id.tv_cpu_cool_down_info));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_fast_charge_done).getVisibility());
        screen.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(11, shadowOf(screen).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }
}
