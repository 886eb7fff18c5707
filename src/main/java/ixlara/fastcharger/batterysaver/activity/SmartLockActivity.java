package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Charging screen that MyService opens over the lock screen when the screen turns off or on while
 * charging. It shows the charge state the service keeps in ThemeManager: chargeLevel (percent),
 * plugType (1 AC, 2 USB, 0 none) and batteryTemperature (tenths of a degree Celsius).
 * A tap or back closes it.
 */
public class SmartLockActivity extends Activity {

    private TextView levelText, chargeStateText, temperatureText;
    private BatteryDatabase settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown over the keyguard without dismissing it, so closing it leaves the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smart_lock_activity);

        // This handle is opened for each screen and closed in onDestroy.
        settings = new BatteryDatabase(getApplicationContext());

        levelText = (TextView) findViewById(R.id.tv_battery_level);
        chargeStateText = (TextView) findViewById(R.id.tv_charge_state);
        temperatureText = (TextView) findViewById(R.id.tv_battery_temp);

        // A tap anywhere on the root closes this screen, and the keyguard under it stays.
        findViewById(R.id.smart_lock_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, as the service reopens this screen on each screen on and off.
        showChargeState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after closing means the database is closed only once.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
    }

    public void showChargeState() {
        // The level is a whole percent, so a chargeLevel of 87 shows "87%".
        levelText.setText(String.format("%d", ThemeManager.chargeLevel) + "%");

        if (ThemeManager.plugType == BatteryManager.BATTERY_PLUGGED_AC) {
            chargeStateText.setText(R.string.charging_status_ac_charge);
        } else if (ThemeManager.plugType == BatteryManager.BATTERY_PLUGGED_USB) {
            chargeStateText.setText(R.string.charging_status_usb_charge);
        } else if (ThemeManager.plugType > 0) {
            chargeStateText.setText(R.string.battery_status_charging);
        } else {
            chargeStateText.setText(R.string.charging_status_uncharge);
        }

        // TEMP_UNIT "1" is Celsius, anything else Fahrenheit, as on the other screens.
        if (Integer.parseInt(settings.getStaticValue("TEMP_UNIT")) == 1) {
            // The temperature is in tenths of a degree, so 315 shows "31.5°C".
            temperatureText.setText(String.format("%.1f\u00B0C", ThemeManager.batteryTemperature / 10.0));
        } else {
            // The same 315 shows 32 + 1.8 × 31.5, which is "88.7°F".
            temperatureText.setText(String.format("%.1f\u00B0F", 32.0 + 1.8 * ThemeManager.batteryTemperature / 10.0));
        }
    }

    public void applyTheme() {
        ThemeManager.applyTheme(this);

        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface robotoReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        levelText.setTypeface(robotoLight);
        chargeStateText.setTypeface(robotoReg);
        temperatureText.setTypeface(robotoReg);
        ((TextView) findViewById(R.id.tv_tap_to_close)).setTypeface(robotoReg);

        findViewById(R.id.smart_lock_root).setBackgroundColor(ThemeManager.colorPrimary);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }
}
