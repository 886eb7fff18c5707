/*
 * Lets the user create or edit a settings mode: a name, on/off flags for Wi-Fi, mobile data,
 * Bluetooth, sync, haptic feedback and sound, and a brightness and screen-timeout choice. onCreate
 * finds the views and opens a BatteryDatabase. When the launching intent has extras, it also fills
 * the form from the serialized AppInfo those extras carry. Row taps either toggle a switch or open
 * a DialogManager picker seeded with brightnessIndex or timeoutIndex; setBrightnessMode and
 * setTimeoutMode turn a stored value into those indices and the shown label. The done handler
 * reads the form back into an AppInfo, saves it through upsertSaveMode and returns a RESULT_MODE
 * code before finishing.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.rey.material.widget.RelativeLayout;

import ixlara.fastcharger.batterysaver.DialogManager;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Holds one edit session: the form's views, whether it edits or adds, and the database handle it
 * owns until onDestroy.
 */
public class AddModeActivity extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy; upsertSaveMode is called on it only from the
     * done handler.
     */
    private BatteryDatabase modeDatabase;
    private Typeface regularFont;
    private Typeface boldFont;
    private FrameLayout backButton;
    private FrameLayout doneButton;
    /**
     * Each row is the whole tappable area of a setting, so a tap anywhere on it flips the matching
     * switch or opens a picker.
     */
    private RelativeLayout wifiRow;
    private RelativeLayout mobileDataRow;
    private RelativeLayout bluetoothRow;
    private RelativeLayout syncRow;
    private RelativeLayout brightnessRow;
    private RelativeLayout screenTimeoutRow;
    private RelativeLayout hapticRow;
    private RelativeLayout soundRow;

    /**
     * Holds the mode's name; an empty name blocks saving.
     */
    private EditText titleInput;
    /**
     * These two labels double as form state: the done handler derives the saved brightness and
     * timeout from their text, not from the index fields.
     */
    private TextView brightnessValue;
    private TextView timeoutValue;

    /**
     * Each switch's checked state is saved as "1" or "0".
     */
    private SwitchButton wifiSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton mobileDataSwitch;
    private SwitchButton syncSwitch;
    private SwitchButton hapticSwitch;
    private SwitchButton soundSwitch;

    /**
     * Set only when the launching intent carries extras; its getId() value is passed back when
     * saving an edited mode.
     */
    private AppInfo editedMode;
    /**
     * A fresh object is used for both adding and editing, so any field the done handler does not
     * set keeps AppInfo's default; on edit the record identity comes from editedMode.getId(), not
     * from this object.
     */
    private AppInfo mode = new AppInfo();
    /**
     * Returned as RESULT_MODE_POSITION after an edit; Bundle.getInt gives 0 if the extra is
     * absent.
     */
    private int editPosition;

    /**
     * Current choices handed to the picker dialogs so they open on the selection in use. The
     * defaults 5 and 1 match "50%" and "15s" in setBrightnessMode and setTimeoutMode. Editing an
     * existing mode sets them from its stored brightness and timeout.
     */
    private int brightnessIndex = 5;
    private int timeoutIndex = 1;
    /**
     * Becomes true once any extras arrive; it decides between update and insert in the done
     * handler and which RESULT_MODE code is returned.
     */
    private boolean editing = false;

    /**
     * Used only below Lollipop. On KitKat it makes the status bar translucent so content draws
     * under it, then sizes the placeholder view to the bar's height and paints it, giving a
     * colored bar. Below KitKat it does nothing and the placeholder keeps its layout size.
     */
    public void setStatusBarTint(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Writing the height straight into the existing LayoutParams takes effect because this
            // runs in onCreate, before the first layout pass.
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, and the result then stays 0, collapsing the placeholder.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Paints the root frame with the theme's primary color, the same color given to the status bar
     * in onCreate.
     */
    private void setFrameBackground() {
        View contentView = findViewById(R.id.frameview);
        contentView.setBackgroundColor(ThemeManager.colorPrimary);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_mode_save_activity);

        // The handle is kept for the activity's lifetime and released in onDestroy.
        modeDatabase = new BatteryDatabase(AddModeActivity.this);
        // Loaded once per onCreate and reused for the labels and for the snackbar's action text.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        // Lollipop and later color the system status bar directly; older versions fall back to the
        // placeholder view through setStatusBarTint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            setStatusBarTint(statusBar, ThemeManager.colorPrimary);
        }

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        doneButton = (FrameLayout) findViewById(R.id.btn_done);

        wifiRow = (RelativeLayout) findViewById(R.id.fl_wifi);
        mobileDataRow = (RelativeLayout) findViewById(R.id.fl_mobile_data);
        bluetoothRow = (RelativeLayout) findViewById(R.id.fl_bluetooth);
        syncRow = (RelativeLayout) findViewById(R.id.fl_sync);
        brightnessRow = (RelativeLayout) findViewById(R.id.fl_brightness);
        screenTimeoutRow = (RelativeLayout) findViewById(R.id.fl_screen_time_out);
        hapticRow = (RelativeLayout) findViewById(R.id.fl_haptic);
        soundRow = (RelativeLayout) findViewById(R.id.fl_sound);

        // One shared listener serves the back and done buttons and all eight rows, dispatching on
        // the tapped view's id.
        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);

        wifiRow.setOnClickListener(clickListener);
        mobileDataRow.setOnClickListener(clickListener);
        bluetoothRow.setOnClickListener(clickListener);
        syncRow.setOnClickListener(clickListener);
        brightnessRow.setOnClickListener(clickListener);
        screenTimeoutRow.setOnClickListener(clickListener);
        hapticRow.setOnClickListener(clickListener);
        soundRow.setOnClickListener(clickListener);

        wifiSwitch = (SwitchButton) findViewById(R.id.switch_enable_wifi);
        bluetoothSwitch = (SwitchButton) findViewById(R.id.switch_enable_bluetooth);
        mobileDataSwitch = (SwitchButton) findViewById(R.id.switch_enable_data);
        syncSwitch = (SwitchButton) findViewById(R.id.switch_enable_sync);
        hapticSwitch = (SwitchButton) findViewById(R.id.switch_enable_feedback);
        soundSwitch = (SwitchButton) findViewById(R.id.switch_enable_sound);

        // Defaults for a new mode: Wi-Fi and sound start on, and the other four keep their layout
        // state. The edit branch below overrides all six. setCheckedNoEvent changes the state
        // without firing a checked-change listener.
        wifiSwitch.setCheckedNoEvent(true);
        soundSwitch.setCheckedNoEvent(true);

        titleInput = (EditText) findViewById(R.id.title_name);
        brightnessValue = (TextView) findViewById(R.id.mode_brightness);
        timeoutValue = (TextView) findViewById(R.id.mode_screen_timeout);

        // Any extras at all put the screen in edit mode, and the EDIT_MODE extra is then assumed
        // to be present. If extras exist without EDIT_MODE, the next getter call on editedMode
        // throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editing = true;
            editPosition = extras.getInt("EDIT_MODE_POSITION");
            editedMode = (AppInfo) extras.getSerializable("EDIT_MODE");

            // The mode's name is stored in the name field. The same field mapping is used
            // when saving in the done handler.
            titleInput.setText(editedMode.getName());

            // Flags are stored as strings; only "1" counts as on, and any other value shows the
            // switch off.
            if (editedMode.getWifi().equals("1")) {
                wifiSwitch.setCheckedNoEvent(true);
            } else {
                wifiSwitch.setCheckedNoEvent(false);
            }

            if (editedMode.getBluetooth().equals("1")) {
                bluetoothSwitch.setCheckedNoEvent(true);
            } else {
                bluetoothSwitch.setCheckedNoEvent(false);
            }

            if (editedMode.getMobileData().equals("1")) {
                mobileDataSwitch.setCheckedNoEvent(true);
            } else {
                mobileDataSwitch.setCheckedNoEvent(false);
            }

            if (editedMode.getSync().equals("1")) {
                syncSwitch.setCheckedNoEvent(true);
            } else {
                syncSwitch.setCheckedNoEvent(false);
            }

            if (editedMode.getHapticFeedback().equals("1")) {
                hapticSwitch.setCheckedNoEvent(true);
            } else {
                hapticSwitch.setCheckedNoEvent(false);
            }

            if (editedMode.getSound().equals("1")) {
                soundSwitch.setCheckedNoEvent(true);
            } else {
                soundSwitch.setCheckedNoEvent(false);
            }

            // Brightness "1000" means automatic and shows the localized auto label; any other
            // value is shown exactly as stored, for example "80%".
            if (editedMode.getBrightness().equals("1000")) {
                brightnessValue.setText(R.string.auto);
            } else {
                brightnessValue.setText(editedMode.getBrightness());
            }

            // The stored timeout is matched against seven known codes, and at most one matches; an
            // unknown code leaves the layout's default label.
            if (editedMode.getTimeout().equals("15s")) {
                timeoutValue.setText(R.string.timeout_15s);
            }

            if (editedMode.getTimeout().equals("30s")) {
                timeoutValue.setText(R.string.timeout_30s);
            }

            if (editedMode.getTimeout().equals("1m")) {
                timeoutValue.setText(R.string.timeout_1m);
            }

            if (editedMode.getTimeout().equals("2m")) {
                timeoutValue.setText(R.string.timeout_2m);
            }

            if (editedMode.getTimeout().equals("5m")) {
                timeoutValue.setText(R.string.timeout_5m);
            }

            if (editedMode.getTimeout().equals("10m")) {
                timeoutValue.setText(R.string.timeout_10m);
            }

            if (editedMode.getTimeout().equals("30m")) {
                timeoutValue.setText(R.string.timeout_30m);
            }

            // The picker dialogs open on the mode's stored choices.
            setBrightnessMode(editedMode.getBrightness());
            setTimeoutMode(editedMode.getTimeout());
        }

        ((ImageView) findViewById(R.id.img_wifi)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_mobile_data)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_bluetooth)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_sync)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_brightness)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_screen_time_out)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_haptic)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_sound)).setColorFilter(getResources().getColor(R.color.color_icon));

        // Runs after setContentView because it looks up frameview by id.
        setFrameBackground();
        ((TextView) findViewById(R.id.tv_title)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tv_add_mode)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tv_connect)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tv_device)).setTypeface(boldFont);
        brightnessValue.setTypeface(boldFont);
        timeoutValue.setTypeface(boldFont);
        ((EditText) findViewById(R.id.title_name)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_wifi)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_data)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_bluetooth)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_sync)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_brightness)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_screen_timeout)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_feedback)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_sound)).setTypeface(regularFont);
    }

    /**
     * Maps a stored brightness string to the picker index and updates the label. Index 1 is
     * automatic, and 2 to 7 stand for 10%, 20%, 30%, 50%, 80% and 100% in order; for example "30%"
     * gives 4. A string outside that list is still shown as the label but leaves brightnessIndex
     * unchanged, so the picker opens on the previous choice.
     */
    public void setBrightnessMode(String brightness) {
        // "1000" stands for automatic brightness
        if (brightness.equals("1000")) {
            brightnessIndex = 1;
            brightnessValue.setText(R.string.auto);
        } else {
            if (brightness.equals("10%")) {
                brightnessIndex = 2;
            } else if (brightness.equals("20%")) {
                brightnessIndex = 3;
            } else if (brightness.equals("30%")) {
                brightnessIndex = 4;
            } else if (brightness.equals("50%")) {
                brightnessIndex = 5;
            } else if (brightness.equals("80%")) {
                brightnessIndex = 6;
            } else if (brightness.equals("100%")) {
                brightnessIndex = 7;
            }
            brightnessValue.setText(brightness);
        }
    }

    /**
     * Maps the seven timeout codes, "15s" up to "30m", to indices 1 to 7 and sets the matching
     * localized label; "2m", for example, gives 4. Any other string changes neither the index nor
     * the label.
     */
    public void setTimeoutMode(String timeout) {
        if (timeout.equals("15s")) {
            timeoutIndex = 1;
            timeoutValue.setText(R.string.timeout_15s);
        } else if (timeout.equals("30s")) {
            timeoutIndex = 2;
            timeoutValue.setText(R.string.timeout_30s);
        } else if (timeout.equals("1m")) {
            timeoutIndex = 3;
            timeoutValue.setText(R.string.timeout_1m);
        } else if (timeout.equals("2m")) {
            timeoutIndex = 4;
            timeoutValue.setText(R.string.timeout_2m);
        } else if (timeout.equals("5m")) {
            timeoutIndex = 5;
            timeoutValue.setText(R.string.timeout_5m);
        } else if (timeout.equals("10m")) {
            timeoutIndex = 6;
            timeoutValue.setText(R.string.timeout_10m);
        } else if (timeout.equals("30m")) {
            timeoutIndex = 7;
            timeoutValue.setText(R.string.timeout_30m);
        }
    }

    /**
     * Handles every tap in the form, choosing the action by the view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            // A new DialogManager is built on each tap; only the brightness and timeout branches
            // use it.
            DialogManager dialogManager = new DialogManager(AddModeActivity.this);
            switch (v.getId()) {
                case R.id.btn_done:
                    // An empty name shows a snackbar and returns without saving or leaving the
                    // screen; a name of only spaces passes, since isEmpty does not trim.
                    if (titleInput.getText().toString().isEmpty()) {
                        SnackbarManager.show(Snackbar.with(AddModeActivity.this)
                                .text(R.string.please_enter_name_mode)
                                .actionLabel(R.string.close)
                                .actionLabelTypeface(boldFont)
                                .actionColor(Color.parseColor("#FF8A80"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
                    } else {
                        // Each switch becomes "1" when on and "0" when off, the same encoding the
                        // edit branch of onCreate reads back.
                        if (wifiSwitch.isChecked()) {
                            mode.setWifi("1");
                        } else {
                            mode.setWifi("0");
                        }

                        if (bluetoothSwitch.isChecked()) {
                            mode.setBluetooth("1");
                        } else {
                            mode.setBluetooth("0");
                        }

                        if (mobileDataSwitch.isChecked()) {
                            mode.setMobileData("1");
                        } else {
                            mode.setMobileData("0");
                        }

                        if (syncSwitch.isChecked()) {
                            mode.setSync("1");
                        } else {
                            mode.setSync("0");
                        }

                        if (hapticSwitch.isChecked()) {
                            mode.setHapticFeedback("1");
                        } else {
                            mode.setHapticFeedback("0");
                        }

                        if (soundSwitch.isChecked()) {
                            mode.setSound("1");
                        } else {
                            mode.setSound("0");
                        }

                        // The saved values are read back from the displayed labels, not from
                        // brightnessIndex or timeoutIndex. If the string resources change, these
                        // comparisons must change with them. getText() returns a CharSequence, so
                        // this equals check depends on it being a String.
                        if (brightnessValue.getText().equals(getString(R.string.auto))) {
                            mode.setBrightness("1000");
                        } else {
                            // Any label other than auto is saved verbatim, so the percent strings
                            // shown by setBrightnessMode round-trip unchanged.
                            mode.setBrightness(brightnessValue.getText().toString());
                        }

                        // If no timeout label matches, timeout keeps whatever value it already
                        // had. On a fresh AppInfo, that is its default value.
                        if (timeoutValue.getText().equals(getString(R.string.timeout_15s))) {
                            mode.setTimeout("15s");
                        }

                        if (timeoutValue.getText().equals(getString(R.string.timeout_30s))) {
                            mode.setTimeout("30s");
                        }

                        if (timeoutValue.getText().equals(getString(R.string.timeout_1m))) {
                            mode.setTimeout("1m");
                        }

                        if (timeoutValue.getText().equals(getString(R.string.timeout_2m))) {
                            mode.setTimeout("2m");
                        }

                        if (timeoutValue.getText().equals(getString(R.string.timeout_5m))) {
                            mode.setTimeout("5m");
                        }

                        if (timeoutValue.getText().equals(getString(R.string.timeout_10m))) {
                            mode.setTimeout("10m");
                        }

                        if (timeoutValue.getText().equals(getString(R.string.timeout_30m))) {
                            mode.setTimeout("30m");
                        }

                        // Nothing reads mode until the save below, so the order of these setters
                        // does not matter.
                        mode.setName(titleInput.getText().toString());

                        intent = new Intent();
                        // On edit, the existing record's identifier from editedMode.getId() is
                        // passed so the row is updated. On add, the flag is false and 0 is passed.
                        // RESULT_MODE tells the caller the outcome: 1 means edited (with the
                        // position), 2 means added, 0 means cancelled.
                        if (editing) {
                            modeDatabase.upsertSaveMode(mode, true, editedMode.getId());
                            intent.putExtra("RESULT_MODE", 1);
                            intent.putExtra("RESULT_MODE_POSITION", editPosition);
                        } else {
                            modeDatabase.upsertSaveMode(mode, false, 0);
                            intent.putExtra("RESULT_MODE", 2);
                        }
                        // The result must be set before onBackPressed finishes the activity, or
                        // the caller would not receive it.
                        setResult(RESULT_OK, intent);
                        // Leaving through onBackPressed gives save and back the same exit
                        // transition.
                        onBackPressed();
                    }

                    break;

                // The back icon returns RESULT_OK with code 0. The system back key calls
                // onBackPressed directly and leaves the default RESULT_CANCELED result with no
                // extras.
                case R.id.icon_back:
                    intent = new Intent();
                    intent.putExtra("RESULT_MODE", 0);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;

                // Row taps flip the switch without firing listeners; the new state is read only
                // when done is pressed.
                case R.id.fl_wifi:
                    wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
                    break;
                case R.id.fl_mobile_data:
                    mobileDataSwitch.setCheckedNoEvent(!mobileDataSwitch.isChecked());
                    break;
                case R.id.fl_bluetooth:
                    bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
                    break;
                case R.id.fl_sync:
                    syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
                    break;
                case R.id.fl_brightness:
                    // The picker gets the current index so it opens on the selection in use.
                    dialogManager.showBrightnessDialog(brightnessIndex);
                    break;
                case R.id.fl_screen_time_out:
                    dialogManager.showTimeoutDialog(timeoutIndex);
                    break;
                case R.id.fl_haptic:
                    hapticSwitch.setCheckedNoEvent(!hapticSwitch.isChecked());
                    break;
                case R.id.fl_sound:
                    soundSwitch.setCheckedNoEvent(!soundSwitch.isChecked());
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset make a second call harmless and leave no reference to a closed
        // database.
        if (modeDatabase != null) {
            modeDatabase.closeDatabase();
            modeDatabase = null;
        }
    }

    /**
     * Both lifecycle hooks only call the superclass and add no behavior.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
