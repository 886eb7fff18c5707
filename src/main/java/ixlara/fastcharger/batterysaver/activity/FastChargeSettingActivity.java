/*
 * Settings screen with five switches whose states are loaded from BatteryDatabase as the strings
 * "true" and "false", and where every change is written back. The auto start switch gates the
 * other four: when it is off, their labels are dimmed, their switches are disabled and taps on
 * their rows are ignored. A change can arrive two ways. Toggling a switch fires its
 * OnCheckedChangeListener. Tapping a row reads the stored value, writes the opposite and then
 * moves the switch with setCheckedNoEvent so the listener does not write a second time. The
 * database is opened in onCreate and closed in onDestroy, and theme and switch states are
 * reapplied on every onResume.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Màn hình Fast Charge Settings.
 */
public class FastChargeSettingActivity extends Activity {

    private FrameLayout backButton;
    private RelativeLayout autoStartLayout, wifiLayout, brightnessLayout, bluetoothLayout, syncLayout;
    private SwitchButton autoStartSwitch, wifiSwitch, brightnessSwitch, bluetoothSwitch, syncSwitch;
    /**
     * Opened in onCreate and closed and nulled in onDestroy; every listener and click handler
     * reads and writes through it, so it must exist before any view event can arrive.
     */
    private BatteryDatabase settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_charge_setting_activity);

        // Built on the application context, so the handle is not tied to this activity instance.
        settings = new BatteryDatabase(getApplicationContext());

        // Order matters: initViews fills the view fields and registers listeners, and applyTheme
        // and restoreSwitchStates dereference those fields.
        initViews();
        applyTheme();
        restoreSwitchStates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset mean the database is closed only once, even if onDestroy runs
        // again.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
    }

    /**
     * Gắn các View từ layout xml và set click listener.
     */
    public void initViews() {
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        // The back icon and the five rows share the single clickListener, which dispatches on the
        // view id.
        backButton.setOnClickListener(clickListener);

        // Khởi tạo các layout root
        autoStartLayout = (RelativeLayout) findViewById(R.id.ll_auto_start_on);
        wifiLayout = (RelativeLayout) findViewById(R.id.ll_wifi_on);
        brightnessLayout = (RelativeLayout) findViewById(R.id.ll_brightness_on);
        bluetoothLayout = (RelativeLayout) findViewById(R.id.ll_bluetooth_on);
        syncLayout = (RelativeLayout) findViewById(R.id.ll_sync_on);

        // Set click listener
        autoStartLayout.setOnClickListener(clickListener);
        wifiLayout.setOnClickListener(clickListener);
        brightnessLayout.setOnClickListener(clickListener);
        bluetoothLayout.setOnClickListener(clickListener);
        syncLayout.setOnClickListener(clickListener);

        // Khởi tạo các Switch
        autoStartSwitch = (SwitchButton) findViewById(R.id.switch_auto_start_on);
        wifiSwitch = (SwitchButton) findViewById(R.id.switch_enable_wifi_on);
        brightnessSwitch = (SwitchButton) findViewById(R.id.switch_enable_brightness_on);
        bluetoothSwitch = (SwitchButton) findViewById(R.id.switch_enable_bluetooth_on);
        syncSwitch = (SwitchButton) findViewById(R.id.switch_enable_sync_on);

        // Set sự kiện thay đổi trạng thái switch
        setSwitchListeners();
    }

    /**
     * Gán listener cho các switch và lưu trạng thái vào database.
     */
    private void setSwitchListeners() {
        // Unlike the other four, this listener also refreshes the dependent rows. The value is
        // stored as "true" or "false" by concatenating the boolean onto an empty string.
        autoStartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.updateStaticValue("AUTO_OPEN_BATTERY_DOCTTOR", "" + isChecked);
                updateAutoStartState(isChecked);
            }
        });

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.updateStaticValue("SKIP_WIFI_ON", "" + isChecked);
            }
        });

        brightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.updateStaticValue("AUTO_BRIGHTESS_ON", "" + isChecked);
            }
        });

        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The Bluetooth switch is persisted under the key "MEMORY_REMINDER", and
                // restoreSwitchStates and clickListener read that same key for it.
                settings.updateStaticValue("MEMORY_REMINDER", "" + isChecked);
            }
        });

        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The sync switch is persisted under "MEMORY_REMINDER_LEVEL", matching the key
                // used when restoring and when its row is tapped.
                settings.updateStaticValue("MEMORY_REMINDER_LEVEL", "" + isChecked);
            }
        });
    }

    /**
     * Khôi phục trạng thái switch từ database.
     */
    public void restoreSwitchStates() {
        // Any stored value other than exactly "false" counts as on: "true", or any other string,
        // checks the switch. setCheckedNoEvent keeps the restore from firing the listeners and
        // rewriting the database.
        if (settings.getStaticValue("AUTO_OPEN_BATTERY_DOCTTOR").equals("false")) {
            autoStartSwitch.setCheckedNoEvent(false);
            updateAutoStartState(false);
        } else {
            autoStartSwitch.setCheckedNoEvent(true);
            updateAutoStartState(true);
        }
        // For Wi-Fi and brightness only a stored "false" changes the switch. Any other value
        // leaves the switch as the layout or an earlier restore left it.
        if (settings.getStaticValue("SKIP_WIFI_ON").equals("false")) {
            wifiSwitch.setCheckedNoEvent(false);
        }
        if (settings.getStaticValue("AUTO_BRIGHTESS_ON").equals("false")) {
            brightnessSwitch.setCheckedNoEvent(false);
        }

        // The opposite default applies here: only an exact "true" checks the switch, and any other
        // value unchecks it.
        if (settings.getStaticValue("MEMORY_REMINDER").equals("true")) {
            bluetoothSwitch.setCheckedNoEvent(true);
        } else {
            bluetoothSwitch.setCheckedNoEvent(false);
        }

        if (settings.getStaticValue("MEMORY_REMINDER_LEVEL").equals("true")) {
            syncSwitch.setCheckedNoEvent(true);
        } else {
            syncSwitch.setCheckedNoEvent(false);
        }
    }

    /**
     * Apply theme cho toàn bộ giao diện.
     */
    public void applyTheme() {
        // Called before ThemeManager.colorPrimary is read further down in this method.
        ThemeManager.applyTheme(this);

        // Both typefaces are created from assets on every call. Since onCreate and onResume both
        // call this method, they are loaded twice when the screen first appears.
        Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        TextView tv = (TextView) findViewById(R.id.title_name);
        tv.setTypeface(robotoCondensedBold);
        tv = (TextView) findViewById(R.id.tv_auto_start);
        tv.setTypeface(robotoCondensedBold);
        tv = (TextView) findViewById(R.id.tv_skip_wifi_on);
        tv.setTypeface(robotoRegular);
        tv = (TextView) findViewById(R.id.tv_turn_auto_brightness_on);
        tv.setTypeface(robotoRegular);
        tv = (TextView) findViewById(R.id.tv_turn_bluetooth_on);
        tv.setTypeface(robotoRegular);
        tv = (TextView) findViewById(R.id.tv_turn_sync_on);
        tv.setTypeface(robotoRegular);

        // On Lollipop and newer the window colours the status bar itself. Older versions go
        // through tintStatusBar, which only acts on KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }

        // The toolbar frame takes the same primary colour as the status bar, so the two read as
        // one band.
        View v = findViewById(R.id.frameview);
        v.setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * Đổi màu status bar cho các phiên bản Android < Lollipop.
     */
    public void tintStatusBar(View statusBar, int color) {
        // On KitKat the status bar is made translucent so content draws beneath it, and the
        // placeholder view is sized and coloured to fill that space. Below KitKat nothing changes
        // and the placeholder keeps its layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            // If getStatusBarHeight returns 0, the placeholder gets zero height here.
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Cập nhật UI khi Auto Start Battery Doctor bật/tắt.
     */
    public void updateAutoStartState(boolean enabled) {
        // Only the labels and the enabled flags of the four dependent switches change here. Their
        // stored values are kept, so turning auto start back on restores them as they were.
        if (enabled) {
            ((TextView) findViewById(R.id.tv_auto_start)).setText(R.string.enable);
            ((TextView) findViewById(R.id.tv_auto_start)).setTextColor(getResources().getColor(R.color.colorThumbTrue));

            ((TextView) findViewById(R.id.tv_skip_wifi_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_turn_auto_brightness_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_turn_bluetooth_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_turn_sync_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));

            // The rows themselves stay clickable. Row taps are blocked by the
            // autoStartSwitch.isChecked check in clickListener, not by these flags.
            wifiSwitch.setEnabled(true);
            brightnessSwitch.setEnabled(true);
            bluetoothSwitch.setEnabled(true);
            syncSwitch.setEnabled(true);
        } else {
            ((TextView) findViewById(R.id.tv_auto_start)).setText(R.string.disable);
            ((TextView) findViewById(R.id.tv_auto_start)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));

            ((TextView) findViewById(R.id.tv_skip_wifi_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            ((TextView) findViewById(R.id.tv_turn_auto_brightness_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            ((TextView) findViewById(R.id.tv_turn_bluetooth_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            ((TextView) findViewById(R.id.tv_turn_sync_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));

            wifiSwitch.setEnabled(false);
            brightnessSwitch.setEnabled(false);
            bluetoothSwitch.setEnabled(false);
            syncSwitch.setEnabled(false);
        }
    }

    /**
     * Lấy chiều cao status bar để chỉnh tintStatusBar.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's "status_bar_height" dimension by name. An id of 0 means it was
        // not found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Trả kết quả và chạy animation khi back về.
     */
    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // Runs after finishing so these animations replace the default exit transition.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    /**
     * Initialised as a field, so it already exists during construction, before onCreate calls
     * initViews and passes it to the views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;

                case R.id.ll_auto_start_on:
                    // The toggle is decided from the stored value, not the switch. The value is
                    // written first, then the switch and dependent rows are updated without firing
                    // the switch listener.
                    if (settings.getStaticValue("AUTO_OPEN_BATTERY_DOCTTOR").equals("false")) {
                        settings.updateStaticValue("AUTO_OPEN_BATTERY_DOCTTOR", "true");
                        autoStartSwitch.setCheckedNoEvent(true);
                        updateAutoStartState(true);
                    } else {
                        settings.updateStaticValue("AUTO_OPEN_BATTERY_DOCTTOR", "false");
                        autoStartSwitch.setCheckedNoEvent(false);
                        updateAutoStartState(false);
                    }
                    break;

                case R.id.ll_wifi_on:
                    // Dependent rows do nothing while auto start is unchecked. Note that this
                    // checks the switch, while auto start itself is toggled from the stored value.
                    if (autoStartSwitch.isChecked()) {
                        // Stored "false" becomes "true"; any other value, including "true",
                        // becomes "false".
                        if (settings.getStaticValue("SKIP_WIFI_ON").equals("false")) {
                            settings.updateStaticValue("SKIP_WIFI_ON", "true");
                            wifiSwitch.setCheckedNoEvent(true);
                        } else {
                            settings.updateStaticValue("SKIP_WIFI_ON", "false");
                            wifiSwitch.setCheckedNoEvent(false);
                        }
                    }
                    break;

                case R.id.ll_brightness_on:
                    if (autoStartSwitch.isChecked()) {
                        if (settings.getStaticValue("AUTO_BRIGHTESS_ON").equals("false")) {
                            settings.updateStaticValue("AUTO_BRIGHTESS_ON", "true");
                            brightnessSwitch.setCheckedNoEvent(true);
                        } else {
                            settings.updateStaticValue("AUTO_BRIGHTESS_ON", "false");
                            brightnessSwitch.setCheckedNoEvent(false);
                        }
                    }
                    break;

                case R.id.ll_bluetooth_on:
                    if (autoStartSwitch.isChecked()) {
                        // This compares against "true" first, so an unexpected stored value flips
                        // to "true". Compare the Wi-Fi row, where an unexpected value flips to
                        // "false".
                        if (settings.getStaticValue("MEMORY_REMINDER").equals("true")) {
                            settings.updateStaticValue("MEMORY_REMINDER", "false");
                            bluetoothSwitch.setCheckedNoEvent(false);
                        } else {
                            settings.updateStaticValue("MEMORY_REMINDER", "true");
                            bluetoothSwitch.setCheckedNoEvent(true);
                        }
                    }
                    break;

                case R.id.ll_sync_on:
                    if (autoStartSwitch.isChecked()) {
                        // Uses the same "true"-first toggle as the Bluetooth row, with its own
                        // key.
                        if (settings.getStaticValue("MEMORY_REMINDER_LEVEL").equals("true")) {
                            settings.updateStaticValue("MEMORY_REMINDER_LEVEL", "false");
                            syncSwitch.setCheckedNoEvent(false);
                        } else {
                            settings.updateStaticValue("MEMORY_REMINDER_LEVEL", "true");
                            syncSwitch.setCheckedNoEvent(true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The theme and switch states are reloaded on each return to the screen, so value or
        // colour changes made while it was paused show up. On first launch this repeats the work
        // just done in onCreate.
        applyTheme();
        restoreSwitchStates();
    }

    @Override
    public void onStop() {
        // Only delegates. The database stays open until onDestroy.
        super.onStop();
    }
}
