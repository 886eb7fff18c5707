/*
 * Edits the app settings kept as strings in BatteryDatabase. onCreate opens the database and then
 * runs initViews, applyTheme and restoreStates, which depend on each other in that order. onResume
 * runs the last two again after a child screen closes. Switch rows save through switchListener.
 * The two-choice rows flip their stored value and then call restoreStates to refresh every label.
 * Changes that affect the notification send a broadcast through updateNotification so MyService
 * can redraw or remove it. onDestroy closes the database.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import ixlara.fastcharger.batterysaver.DialogManager;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Settings screen (drawer entry "Settings"). Each row writes one value of BatteryDatabase in the
 * form its reader compares; the service reads them, and the other screens on their next resume.
 */
public class SettingActivity extends Activity {

    private FrameLayout backButton;
    /**
     * One row per setting; each is bound in initViews and sends its taps to clickListener.
     */
    private RelativeLayout themeLayout, languageLayout, tempUnitLayout, notificationLayout,
            notificationTypeLayout, notificationIconLayout, darkNotificationLayout,
            killScreenOffLayout, chargeFullLayout, unplugLayout, smartLockLayout,
            ignoreAppLayout, fastChargeLayout;
    /**
     * Each switch mirrors one stored flag and saves through switchListener.
     */
    private SwitchButton notificationSwitch, darkNotificationSwitch, killScreenOffSwitch,
            chargeFullSwitch, unplugSwitch, smartLockSwitch;
    /**
     * These show the current choice of the three two-choice settings, and restoreStates rewrites
     * them.
     */
    private TextView tempUnitText, notificationTypeText, notificationIconText;
    /**
     * Opened in onCreate and closed and cleared in onDestroy, so it must not be used after the
     * activity is destroyed.
     */
    private BatteryDatabase settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        settings = new BatteryDatabase(getApplicationContext());

        // initViews binds the text views and switches that applyTheme and restoreStates use, so it
        // must run first.
        initViews();
        applyTheme();
        restoreStates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks for null and then clears the field, so a repeated onDestroy does not close the
        // database again.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
    }

    /**
     * Binds the views from the layout and sets the click listeners.
     */
    public void initViews() {
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        backButton.setOnClickListener(clickListener);

        themeLayout = (RelativeLayout) findViewById(R.id.ll_theme);
        languageLayout = (RelativeLayout) findViewById(R.id.ll_language);
        tempUnitLayout = (RelativeLayout) findViewById(R.id.ll_temp_unit);
        notificationLayout = (RelativeLayout) findViewById(R.id.ll_notification);
        notificationTypeLayout = (RelativeLayout) findViewById(R.id.ll_notification_type);
        notificationIconLayout = (RelativeLayout) findViewById(R.id.ll_notification_icon);
        darkNotificationLayout = (RelativeLayout) findViewById(R.id.ll_dark_notification);
        killScreenOffLayout = (RelativeLayout) findViewById(R.id.ll_kill_screen_off);
        chargeFullLayout = (RelativeLayout) findViewById(R.id.ll_charge_full_sound);
        unplugLayout = (RelativeLayout) findViewById(R.id.ll_unplug_alarm);
        smartLockLayout = (RelativeLayout) findViewById(R.id.ll_smart_lock);
        ignoreAppLayout = (RelativeLayout) findViewById(R.id.ll_ignore_app);
        fastChargeLayout = (RelativeLayout) findViewById(R.id.ll_fast_charge_setting);

        // Every row shares clickListener, which tells the rows apart by view id.
        themeLayout.setOnClickListener(clickListener);
        languageLayout.setOnClickListener(clickListener);
        tempUnitLayout.setOnClickListener(clickListener);
        notificationLayout.setOnClickListener(clickListener);
        notificationTypeLayout.setOnClickListener(clickListener);
        notificationIconLayout.setOnClickListener(clickListener);
        darkNotificationLayout.setOnClickListener(clickListener);
        killScreenOffLayout.setOnClickListener(clickListener);
        chargeFullLayout.setOnClickListener(clickListener);
        unplugLayout.setOnClickListener(clickListener);
        smartLockLayout.setOnClickListener(clickListener);
        ignoreAppLayout.setOnClickListener(clickListener);
        fastChargeLayout.setOnClickListener(clickListener);

        tempUnitText = (TextView) findViewById(R.id.tv_temp_unit_value);
        notificationTypeText = (TextView) findViewById(R.id.tv_notification_type_value);
        notificationIconText = (TextView) findViewById(R.id.tv_notification_icon_value);

        notificationSwitch = (SwitchButton) findViewById(R.id.switch_notification);
        darkNotificationSwitch = (SwitchButton) findViewById(R.id.switch_dark_notification);
        killScreenOffSwitch = (SwitchButton) findViewById(R.id.switch_kill_screen_off);
        chargeFullSwitch = (SwitchButton) findViewById(R.id.switch_charge_full_sound);
        unplugSwitch = (SwitchButton) findViewById(R.id.switch_unplug_alarm);
        smartLockSwitch = (SwitchButton) findViewById(R.id.switch_smart_lock);

        // All six switches share one listener, which picks the stored key by the switch's id.
        notificationSwitch.setOnCheckedChangeListener(switchListener);
        darkNotificationSwitch.setOnCheckedChangeListener(switchListener);
        killScreenOffSwitch.setOnCheckedChangeListener(switchListener);
        chargeFullSwitch.setOnCheckedChangeListener(switchListener);
        unplugSwitch.setOnCheckedChangeListener(switchListener);
        smartLockSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Shows the stored values, each read as its reader reads it.
     */
    public void restoreStates() {
        // Readers parse TEMP_UNIT as a number: 1 is Celsius, any other Fahrenheit.
        if (Integer.parseInt(settings.getStaticValue("TEMP_UNIT")) == 1) {
            tempUnitText.setText(R.string.setting_celsius);
        } else {
            tempUnitText.setText(R.string.setting_fahrenheit);
        }
        // NOTIFI_TYPE "1" shows the battery label, and any other value shows the tools label.
        if (settings.getStaticValue("NOTIFI_TYPE").equals("1")) {
            notificationTypeText.setText(R.string.battery);
        } else {
            notificationTypeText.setText(R.string.setting_notification_type_tools);
        }
        // NOTIFI_ICON_TYPE "1" shows the battery icon label, and any other value the RAM label.
        if (settings.getStaticValue("NOTIFI_ICON_TYPE").equals("1")) {
            notificationIconText.setText(R.string.setting_notification_icon_battery);
        } else {
            notificationIconText.setText(R.string.setting_notification_icon_ram);
        }

        // Each switch is set without firing its listener, so refreshing the screen neither writes
        // a value nor sends a broadcast.
        notificationSwitch.setCheckedNoEvent(settings.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("true"));
        // The service draws the dark notification for anything but "0" or "NULL" (the default).
        String dark = settings.getStaticValue("NEW_VALUE_5");
        darkNotificationSwitch.setCheckedNoEvent(!dark.equalsIgnoreCase("0") && !dark.equalsIgnoreCase("NULL"));
        // These three flags are on only when the stored value is exactly "true".
        killScreenOffSwitch.setCheckedNoEvent(settings.getStaticValue("SKILL_WHEN_TURN_OFF").equals("true"));
        chargeFullSwitch.setCheckedNoEvent(settings.getStaticValue("CHARGE_COMPLETE_REMIN").equals("true"));
        unplugSwitch.setCheckedNoEvent(settings.getStaticValue("UNPLUG_REMIN").equals("true"));
        // Smart lock is on unless exactly "false"; its default is "NULL".
        smartLockSwitch.setCheckedNoEvent(!settings.getStaticValue("NEW_VALUE_3").equals("false"));
    }

    /**
     * Called by DialogManager.showThemeDialog with the picked theme number (1 to 6).
     */
    public void changeTheme(int theme) {
        // Stores the theme as a string, then reapplies the theme at once so this screen shows the
        // new colours without being reopened.
        settings.updateStaticValue("THEMES", "" + theme);
        applyTheme();
    }

    /**
     * Asks MyService to redraw its notification (mode 0) or to remove it (mode 1).
     */
    private void updateNotification(int mode) {
        // An implicit broadcast carrying only an action and an int extra, which any receiver
        // registered for that action gets.
        Intent intent = new Intent();
        intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
        intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", mode);
        sendBroadcast(intent);
    }

    /**
     * Applies the stored theme to the title bar and the status bar.
     */
    public void applyTheme() {
        ThemeManager.applyTheme(this);

        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) findViewById(R.id.title_name)).setTypeface(roboto);
        // Every row label and every value text gets the regular font; only the title uses the bold
        // one.
        int[] labels = {R.id.tv_theme, R.id.tv_language, R.id.tv_temp_unit, R.id.tv_notification,
                R.id.tv_notification_type, R.id.tv_notification_icon, R.id.tv_dark_notification,
                R.id.tv_kill_screen_off, R.id.tv_charge_full_sound, R.id.tv_unplug_alarm,
                R.id.tv_smart_lock, R.id.tv_ignore_app, R.id.tv_fast_charge_setting,
                R.id.tv_temp_unit_value, R.id.tv_notification_type_value, R.id.tv_notification_icon_value};
        for (int id : labels) {
            ((TextView) findViewById(id)).setTypeface(robotoReg);
        }

        // setStatusBarColor takes effect only while the window draws the system bar backgrounds,
        // so the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ThemeManager.colorPrimary);

        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing so a caller that started this screen for a result gets
        // it on return.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    /**
     * Saves a switch's value when the user turns it (also through a tap on its row).
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_notification:
                    // Stored as "true" or "false", the exact form restoreStates compares.
                    settings.updateStaticValue("SHOW_NOTIFI_TOOLBAR", "" + isChecked);
                    // Mode 0 draws the notification again, mode 1 removes it.
                    updateNotification(isChecked ? 0 : 1);
                    break;
                case R.id.switch_dark_notification:
                    // Stored as "1" or "0", not as a boolean string: "0" reads back as off and "1"
                    // as on. The notification is then redrawn in the new style.
                    settings.updateStaticValue("NEW_VALUE_5", isChecked ? "1" : "0");
                    updateNotification(0);
                    break;
                case R.id.switch_kill_screen_off:
                    // Only the stored flag changes, and no broadcast is sent.
                    settings.updateStaticValue("SKILL_WHEN_TURN_OFF", "" + isChecked);
                    break;
                case R.id.switch_charge_full_sound:
                    settings.updateStaticValue("CHARGE_COMPLETE_REMIN", "" + isChecked);
                    break;
                case R.id.switch_unplug_alarm:
                    settings.updateStaticValue("UNPLUG_REMIN", "" + isChecked);
                    break;
                case R.id.switch_smart_lock:
                    // Stored as "true" or "false". It reads back as off only for "false", so a
                    // stored "true" and the default "NULL" both show as on.
                    settings.updateStaticValue("NEW_VALUE_3", "" + isChecked);
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;

                case R.id.ll_theme:
                    // A new DialogManager is made on each tap, and the dialog calls back
                    // changeTheme with the picked theme.
                    new DialogManager(SettingActivity.this).showThemeDialog(SettingActivity.this);
                    break;

                case R.id.ll_language:
                    // Started without a result; onResume reapplies the theme and values when this
                    // screen comes back.
                    intent = new Intent(getApplicationContext(), LanguageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;

                // The two-choice rows flip their value and its text on each tap.
                case R.id.ll_temp_unit:
                    // Example: a stored "1" becomes "2", and "2" or any other number becomes "1".
                    // So the value stays within 1 and 2 after one tap.
                    if (Integer.parseInt(settings.getStaticValue("TEMP_UNIT")) == 1) {
                        settings.updateStaticValue("TEMP_UNIT", "2");
                    } else {
                        settings.updateStaticValue("TEMP_UNIT", "1");
                    }
                    // Re-reads every value, so the label follows the new unit.
                    restoreStates();
                    // The notification shows the temperature too.
                    updateNotification(0);
                    break;

                case R.id.ll_notification_type:
                    // Flips between "1" and "2". Any value other than "1" becomes "1", which
                    // matches the way restoreStates reads it.
                    if (settings.getStaticValue("NOTIFI_TYPE").equals("1")) {
                        settings.updateStaticValue("NOTIFI_TYPE", "2");
                    } else {
                        settings.updateStaticValue("NOTIFI_TYPE", "1");
                    }
                    // Re-reads every value so the label shows the new type, then asks the service
                    // to redraw in the new type.
                    restoreStates();
                    updateNotification(0);
                    break;

                case R.id.ll_notification_icon:
                    // Flips between "1" and "2" in the same way as the notification type.
                    if (settings.getStaticValue("NOTIFI_ICON_TYPE").equals("1")) {
                        settings.updateStaticValue("NOTIFI_ICON_TYPE", "2");
                    } else {
                        settings.updateStaticValue("NOTIFI_ICON_TYPE", "1");
                    }
                    // Refreshes the label and has the notification redrawn with the new icon.
                    restoreStates();
                    updateNotification(0);
                    break;

                // A tap on a switch row toggles its switch, whose listener saves the value.
                case R.id.ll_notification:
                    notificationSwitch.setChecked(!notificationSwitch.isChecked());
                    break;
                case R.id.ll_dark_notification:
                    darkNotificationSwitch.setChecked(!darkNotificationSwitch.isChecked());
                    break;
                case R.id.ll_kill_screen_off:
                    killScreenOffSwitch.setChecked(!killScreenOffSwitch.isChecked());
                    break;
                case R.id.ll_charge_full_sound:
                    chargeFullSwitch.setChecked(!chargeFullSwitch.isChecked());
                    break;
                case R.id.ll_unplug_alarm:
                    unplugSwitch.setChecked(!unplugSwitch.isChecked());
                    break;
                case R.id.ll_smart_lock:
                    smartLockSwitch.setChecked(!smartLockSwitch.isChecked());
                    break;

                case R.id.ll_ignore_app:
                    // Started without a result; onResume refreshes this screen when it comes back.
                    intent = new Intent(getApplicationContext(), IgnoreAppActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;

                case R.id.ll_fast_charge_setting:
                    // Same as the ignore-list screen: onResume refreshes on return.
                    intent = new Intent(getApplicationContext(), FastChargeSettingActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on return from the language, ignore-list and fast charge screens.
        applyTheme();
        // Also refreshes the labels and switches from the stored values, without writing anything
        // back.
        restoreStates();
    }
}
