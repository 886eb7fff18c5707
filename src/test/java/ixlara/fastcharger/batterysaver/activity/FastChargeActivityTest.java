/*
 * Runs the fast-charge screen in both of its modes, against processes registered through
 * RunningApps and system toggles read and set through SystemToggles. Opened with OPTIMIZE, as the
 * dashboard does, it names each candidate while scanning and kills all but the ignored package and
 * this app. It also applies the stored default toggles and ends on the optimized message. Opened
 * as from plug-in, it applies whatever the settings screen stored and ends on the boosted message.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.SystemToggles;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class FastChargeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemToggles toggles = new SystemToggles(app);

    /**
     * Every toggle starts on and brightness starts manual, so each switch's effect shows as a
     * change; the process registry is cleared as well.
     */
    @Before
    public void allOn() {
        RunningApps.clear();
        toggles.setWifiEnabled(true);
        toggles.setBluetoothEnabled(true);
        toggles.setAutoSync(true);
        toggles.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @Test
    public void optimizeKillsTheBackgroundAppsButTheIgnoredOnesAndTheAppItself() throws Exception {
        RunningApps.run("com.example.mail:sync", 101, "Mail", false, 0);
        RunningApps.run("com.example.maps", 102, "Maps", false, 0);
        RunningApps.run("com.example.keep", 103, "Keep", false, 0);
        RunningApps.run("ixlara.fastcharger.batterysaver:remote", 104, "Self", false, 0);
        new BatteryDatabase(app).insertIgnoredApp("com.example.keep");

        // as the dashboard's Optimize sends it
        Intent intent = new Intent(app, FastChargeActivity.class);
        intent.putExtra("KILL", false);
        intent.putExtra("OPTIMIZE", true);
        FastChargeActivity screen = Robolectric.buildActivity(FastChargeActivity.class, intent).setup().get();
        // Collects each distinct text the content line takes during the run, in first-seen order,
        // so the names shown in passing can be checked afterwards.
        Set<String> named = new LinkedHashSet<>();
        RunningApps.runTasks(screen, () -> named.add(RunningApps.text(screen.getWindow().getDecorView(),
                R.id.tv_fast_charge_content_info)));
        assertFalse(screen.isFinishing());

        // Compared as sets, since this test does not fix the kill order; the :sync suffix is cut
        // from Mail's process name.
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail", "com.example.maps")),
                new HashSet<>(RunningApps.killed));
        // Keep is named while scanning yet not killed; this app is neither named nor killed.
        assertTrue(named.containsAll(Arrays.asList("Scanning Mail", "Scanning Maps", "Scanning Keep")));
        assertFalse(named.contains("Scanning Self"));
        // Read by reflection from the progress view's field, and expected to end at 361.
        assertEquals(361, (int) ReflectionHelpers.getField(screen.findViewById(R.id.progress_fast_charge_boosting), "progress"));
        // the stored defaults: wifi skipped, bluetooth and sync off, brightness left alone
        assertTrue(toggles.isWifiEnabled());
        assertFalse(toggles.isBluetoothEnabled());
        assertFalse(toggles.isAutoSync());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, toggles.getBrightnessMode());

        RunningApps.settle();
        assertEquals(app.getString(R.string.optimized), RunningApps.text(screen.getWindow().getDecorView(), R.id.tv_fast_charge_info));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_fast_charge_done).getVisibility());
        screen.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(11, shadowOf(screen).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    /**
     * Clicks a switch only when it differs from the wanted state, so the outcome does not depend
     * on its starting value.
     */
    private static void set(Activity settings, int id, boolean on) {
        CompoundButton button = settings.findViewById(id);
        if (button.isChecked() != on) {
            button.performClick();
        }
    }

    @Test
    public void doesWhatTheFastChargeSettingsShow() throws Exception {
        // the user sets each switch on the settings screen as wanted
        FastChargeSettingActivity settings = Robolectric.buildActivity(FastChargeSettingActivity.class).setup().get();
        set(settings, R.id.switch_enable_wifi_on, false);
        set(settings, R.id.switch_enable_brightness_on, true);
        set(settings, R.id.switch_enable_bluetooth_on, true);
        set(settings, R.id.switch_enable_sync_on, false);
        // Closes the settings screen; each click has already stored its switch.
        settings.onBackPressed();

        // as the service starts it on plug-in
        FastChargeActivity screen = Robolectric.buildActivity(FastChargeActivity.class,
                new Intent(app, FastChargeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // With no OPTIMIZE extra this is the plug-in path, which ends on the boosted message
        // rather than the optimized one.
        RunningApps.runTasks();

        // The wifi switch off turns wifi off, and the brightness switch on sets automatic mode.
        // The bluetooth switch on turns bluetooth off, and the sync switch off leaves sync on.
        assertFalse(toggles.isWifiEnabled());
        assertFalse(toggles.isBluetoothEnabled());
        assertTrue(toggles.isAutoSync());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, toggles.getBrightnessMode());
        RunningApps.settle();
        assertEquals(app.getString(R.string.fast_charge_boosted), RunningApps.text(screen.getWindow().getDecorView(), R.id.tv_fast_charge_info));
    }
}
