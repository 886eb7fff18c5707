/*
 * Reads and changes device settings for screen timeout, brightness and its mode, Wi-Fi, mobile
 * data, auto sync, ringer mode, Bluetooth, haptic feedback and auto-rotation. It reports airplane
 * mode and GPS state, and for those two it sends the user to the system screens. Most methods
 * first check the stored context and return a fixed fallback when it is null instead of throwing.
 * Writes to Settings.System need the app to hold permission to modify system settings, and mobile
 * data goes through reflection on ConnectivityManager, where failures are only printed.
 * getItemStatus is a separate lookup of a package name in a whitelist.
 */
package ixlara.fastcharger.batterysaver.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.adapter.AppItem;

public class SystemToggles {
    private Context context;
    /**
     * Looked up again on each mobile-data call instead of once in the constructor.
     */
    ConnectivityManager conMgr;
    private WifiManager wifiManager;
    /**
     * Fetched once at construction; it is null on a device without Bluetooth, which the Bluetooth
     * methods check.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public SystemToggles(Context context) {
        this.context = context;
        // The context must be non-null here, since it is dereferenced before any of the later null
        // checks.
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static int getScreenOffTimeout(Context context) {
        // Returns 0 for a null context and -1 when the setting is absent; otherwise the timeout in
        // milliseconds.
        int timeout = 0;
        if (context != null) {
            timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        }
        return timeout;
    }

    public static void setScreenOffTimeout(Context context, int timeout) {
        if (context == null)
            return;
        try {
            // Failures such as a missing write-settings permission are printed and swallowed,
            // leaving the timeout unchanged.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 1 if pckName is in the list, otherwise 2
    public int getItemStatus(ArrayList<AppItem> whitelist, String pckName) {
        // 0 is never returned, because an empty list gives 2 and a non-empty one ends at 1 or 2.
        // For the list [a, b] and the name b, the first pass sets 2 and the second returns 1.
        int status = 0;
        if (whitelist.size() == 0) {
            status = 2;
        }
        for (int i = 0; i < whitelist.size(); i++) {
            if (whitelist.get(i).getPackageName().equals(pckName)) {
                status = 1;
                return status;
            } else status = 2;
        }
        return status;
    }

    public void setBrightnessMode(int mode) {
        if (context != null) {
            // Values other than the two brightness modes are ignored.
            switch (mode) {
                case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    break;
                case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    break;

            }
        }
    }

    public void setWifiEnabled(boolean enabled) {
        if (wifiManager != null)
            wifiManager.setWifiEnabled(enabled);
    }

    public boolean isWifiEnabled() {
        if (wifiManager == null)
            return false;
        else
            return wifiManager.isWifiEnabled();
    }

    public void setBrightness(int val) {
        if (context != null) {
            // Manual mode is set first so the level written next is the one the screen uses,
            // rather than automatic adjustment.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);


            // Scales a percentage to the 0–255 range with integer division, so 50 gives 12750 /
            // 100 = 127. Inputs are not clamped, so 120 writes 306.
            val = val * 255 / 100;
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, val);
        }
    }

    public void setMobileDataEnabled(boolean state) {
        if (context != null) {
            try {
                // A missing method or a refused call is printed and leaves mobile data as it was.
                conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // hidden API, called through reflection
                conMgr.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE).invoke(conMgr, state);


            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isMobileDataEnabled() {
        if (context == null)
            return false;
        conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean enable = false;
        try {
            // getDeclaredMethod looks only at methods declared on the runtime class itself, and
            // setAccessible allows a non-public one; any failure leaves the result false.
            Class networkManagement = Class.forName(conMgr.getClass().getName());
            Method dataEnabled = networkManagement.getDeclaredMethod("getMobileDataEnabled");
            dataEnabled.setAccessible(true);
            enable = (Boolean) dataEnabled.invoke(conMgr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    public void setAutoRotation(int value) {
        if (context != null) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
        }
    }

    public void setAutoSync(boolean enabled) {
        // The sync switch is static and global; the context serves only as a guard.
        if (context != null)
            ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public boolean isAutoSync() {
        if (context == null)
            return false;
        else
            return ContentResolver.getMasterSyncAutomatically();
    }

    public void setRingerMode(int mode) {
        if (context != null) {
            // The three cases differ only in the mode passed on, and any other value does nothing.
            switch (mode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    try {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    try {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    try {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;


            }

        }
    }

    public void setBluetoothEnabled(boolean value) {
        if (context != null && bluetoothAdapter != null) {
            if (value) {
                // enable and disable return at once while the adapter changes state in the
                // background, so isBluetoothEnabled may not reflect the change straight after.
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    public boolean isBluetoothEnabled() {
        if (context == null) return false;
        if (null != bluetoothAdapter)
            return bluetoothAdapter.isEnabled();
        else
            return false;

    }

    public int getBrightnessMode() {
        // A null context returns manual mode before the setting is read.
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        if (context == null)
            return brightnessMode;
        brightnessMode = -1;
        try {
            brightnessMode = Settings.System.getInt(
                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // keep -1 when the setting is missing
        }
        return brightnessMode;
    }

    public void setHapticFeedback(int value) {
        if (context == null)
            return;
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAutoRotation() {
        if (context != null)
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        else
            return 0;
    }

    public boolean isAirplaneModeOn() {
        // Any nonzero stored value counts as on; a missing setting defaults to 0, read as off.
        return context != null && Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void openAirplaneSettings() {
        if (context == null)
            return;
        // Airplane mode is not written; the user changes it on the system screen opened here.
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        context.startActivity(intent);
    }

    public boolean isGpsEnabled() {
        if (context == null)
            return false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider, not network-based location.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void openLocationSettings() {
        if (context != null)
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public int getRingerMode() {
        if (context == null)
            return AudioManager.RINGER_MODE_SILENT;
        else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getRingerMode();
        }

    }

}
