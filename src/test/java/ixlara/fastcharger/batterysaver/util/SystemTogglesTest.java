/*
 * Robolectric tests that each SystemToggles setter is read back by its matching getter, for Wi-Fi,
 * Bluetooth, ringer mode, screen timeout, brightness, auto-sync and rotation. Most tests share one
 * instance built on the Robolectric application. The no-Bluetooth case builds its own instance
 * after switching support off. The brightness test also reads the raw system setting, to check the
 * stored scale and the forced manual mode.
 */
package ixlara.fastcharger.batterysaver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class SystemTogglesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemToggles toggles = new SystemToggles(app);

    @Test
    public void wifiFollowsTheToggle() {
        toggles.setWifiEnabled(true);
        assertTrue(toggles.isWifiEnabled());
        toggles.setWifiEnabled(false);
        assertFalse(toggles.isWifiEnabled());
    }

    @Test
    public void bluetoothFollowsTheToggle() {
        toggles.setBluetoothEnabled(true);
        assertTrue(toggles.isBluetoothEnabled());
        toggles.setBluetoothEnabled(false);
        assertFalse(toggles.isBluetoothEnabled());
    }

    @Test
    public void bluetoothToggleDoesNothingOnADeviceWithoutBluetooth() {
        // Support is switched off before a new SystemToggles is built, so that instance is made on
        // a device with no adapter; the shared field instance was built earlier, before the
        // switch.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SystemToggles none = new SystemToggles(app);
        none.setBluetoothEnabled(true);
        none.setBluetoothEnabled(false);
        // Both set calls must pass without throwing, and the state still reads as off.
        assertFalse(none.isBluetoothEnabled());
    }

    @Test
    public void ringerModeFollowsTheToggle() {
        toggles.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, toggles.getRingerMode());
        toggles.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, toggles.getRingerMode());
        toggles.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, toggles.getRingerMode());
    }

    @Test
    public void screenTimeoutIsWritten() {
        // The timeout helpers are static and take the context directly, rather than going through
        // the shared instance.
        SystemToggles.setScreenOffTimeout(app, 30000);
        assertEquals(30000, SystemToggles.getScreenOffTimeout(app));
    }

    @Test
    public void brightnessIsScaledAndForcesManualMode() throws Exception {
        toggles.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, toggles.getBrightnessMode());
        // Automatic mode is set first so the test can see the brightness setter switch it to
        // manual.
        toggles.setBrightness(50);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, toggles.getBrightnessMode());
        // The raw setting is read directly to check the stored value. An input of 50 is expected
        // to become 127, which matches 50 × 255 / 100 = 127.5 truncated.
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void syncAndRotationFollowTheToggles() {
        toggles.setAutoSync(true);
        assertTrue(toggles.isAutoSync());
        toggles.setAutoSync(false);
        assertFalse(toggles.isAutoSync());
        // Only the value 1 is written and read back here.
        toggles.setAutoRotation(1);
        assertEquals(1, toggles.getAutoRotation());
    }
}
