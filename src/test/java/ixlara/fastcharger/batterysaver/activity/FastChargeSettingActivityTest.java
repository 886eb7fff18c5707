/*
 * Checks that the fast-charge settings screen stores each of its five switches in BatteryDatabase,
 * and that each switch flips from its row or from itself. It also checks that turning auto-open
 * off disables the other four without changing what they store. The stored values must show again
 * when the screen is opened anew.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

@RunWith(RobolectricTestRunner.class)
public class FastChargeSettingActivityTest {
    /**
     * SWITCHES and KEYS are paired by index: the switch at i is stored under the key at i.
     */
    private static final int[] SWITCHES = {R.id.switch_auto_start_on, R.id.switch_enable_wifi_on,
            R.id.switch_enable_brightness_on, R.id.switch_enable_bluetooth_on, R.id.switch_enable_sync_on};
    private static final String[] KEYS = {"AUTO_OPEN_BATTERY_DOCTTOR", "SKIP_WIFI_ON", "AUTO_BRIGHTESS_ON",
            "MEMORY_REMINDER", "MEMORY_REMINDER_LEVEL"};

    /** Each switch as shown, enabled or not, and what is stored under its key. */
    private static String state(Activity screen) {
        // Opens its own database handle and closes it after reading, so each call sees the values
        // stored at that moment.
        BatteryDatabase settings = new BatteryDatabase(RuntimeEnvironment.getApplication());
        StringBuilder state = new StringBuilder();
        for (int i = 0; i < SWITCHES.length; i++) {
            SwitchButton button = screen.findViewById(SWITCHES[i]);
            // Each entry reads on or off, then (disabled) if the switch is greyed out, then = and
            // the stored value, for example off(disabled)=false.
            state.append(button.isChecked() ? "on" : "off").append(button.isEnabled() ? "" : "(disabled)")
                    .append('=').append(settings.getStaticValue(KEYS[i])).append(' ');
        }
        settings.closeDatabase();
        return state.toString().trim();
    }

    @Test
    public void storesTheFiveSwitchesAndDisablesTheLastFourWhileAutoOpenIsOff() {
        // from the settings screen
        Activity screen = Robolectric.buildActivity(FastChargeSettingActivity.class).setup().get();
        // The defaults: every switch is on except brightness.
        assertEquals("on=true on=true off=false on=true on=true", state(screen));

        // a tap on the row or on the switch itself
        screen.findViewById(R.id.ll_wifi_on).performClick();
        screen.findViewById(R.id.switch_enable_brightness_on).performClick();
        screen.findViewById(R.id.ll_bluetooth_on).performClick();
        screen.findViewById(R.id.switch_enable_sync_on).performClick();
        assertEquals("on=true off=false on=true off=false off=false", state(screen));

        screen.findViewById(R.id.ll_auto_start_on).performClick();
        // Tapping the row of a disabled switch changes neither the switch nor its stored value.
        screen.findViewById(R.id.ll_sync_on).performClick();
        assertEquals("off=false off(disabled)=false on(disabled)=true off(disabled)=false off(disabled)=false",
                state(screen));
        assertEquals(screen.getString(R.string.disable), RunningApps.text(screen.getWindow().getDecorView(), R.id.tv_auto_start));

        // Turning auto-open back on re-enables the four with the values they held.
        screen.findViewById(R.id.switch_auto_start_on).performClick();
        assertEquals("on=true off=false on=true off=false off=false", state(screen));

        // what was stored is shown again on the next visit
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // A fresh instance reads the stored values rather than the defaults.
        Activity again = Robolectric.buildActivity(FastChargeSettingActivity.class).setup().get();
        assertEquals("on=true off=false on=true off=false off=false", state(again));
    }
}
