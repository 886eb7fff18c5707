/*
 * Screen for creating, editing or deleting one entry in the stored schedule list, which lives as a
 * single string under "NEW_VALUE_1" in the database. onCreate loads that string into scheduleItems
 * and, when the intent asks for edit mode, copies the entry at the given index into the form
 * fields. The click listener opens time pickers and mode choosers; their callbacks (onTimeSet,
 * selectMode) write into whichever field the last click selected, using the isStartTime and
 * isSwitchMode flags, and refresh the labels. Add and delete call saveItems, which writes the
 * whole list back as one string before the screen closes.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.DialogManager;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.ScheduleItem;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class ScheduleItemActivity extends Activity implements TimePickerDialog.OnTimeSetListener {

    /**
     * In-memory copy of every stored schedule entry, rebuilt by loadItems and written back in full
     * by saveItems.
     */
    public ArrayList<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
    private BatteryDatabase store;

    private FrameLayout backButton;
    private FrameLayout startTimeButton;
    private FrameLayout endTimeButton;
    private FrameLayout deleteButton;
    private FrameLayout addButton;

    private LinearLayout onTimeSwitchLayout;
    private LinearLayout onTimeRecoveryLayout;

    private TextView switchModeText;
    private TextView recoveryModeText;

    private DialogManager modeDialog;
    private TimePickerDialog timePicker;

    /**
     * Set just before a time picker opens, so onTimeSet knows whether the picked time goes to the
     * start pair or the end pair.
     */
    private boolean isStartTime = true;
    /**
     * Set just before the mode chooser opens, so selectMode knows whether the chosen id goes to
     * switchMode or recoveryMode.
     */
    private boolean isSwitchMode = true;

    /**
     * Mode ids for a new entry; edit mode overwrites them from the stored entry in onCreate.
     */
    private int switchMode = 2;
    private int recoveryMode = 1;
    private boolean enabled = false;

    /**
     * editIndex is only read from the intent when editMode is true; otherwise it stays 0.
     */
    private boolean editMode = false;
    private int editIndex = 0;

    /**
     * A new entry defaults to running from 00:00 to 08:00.
     */
    private int startHour = 0;
    private int startMinute = 0;

    private int endHour = 8;
    private int endMinute = 0;

    /**
     * Set only by the delete button in edit mode; saveItems then leaves the entry at editIndex out
     * of the string it writes.
     */
    private boolean deleteRequested = false;

    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;

                // Saves first so that the new or edited entry is stored before the screen
                // finishes.
                case R.id.icon_add:
                    saveItems();
                    onBackPressed();
                    break;

                // Outside edit mode nothing has been stored yet, so delete only discards the form
                // and closes.
                case R.id.icon_delete:
                    if (editMode) {
                        deleteRequested = true;
                        saveItems();
                    }
                    onBackPressed();
                    break;

                case R.id.btn_start_time:
                    isStartTime = true;

                    // The picker opens on the current start time in 24-hour mode; the chosen value
                    // comes back through onTimeSet.
                    timePicker = TimePickerDialog.newInstance(
                            ScheduleItemActivity.this,
                            startHour,
                            startMinute,
                            true);

                    timePicker.setThemeDark(false);
                    timePicker.vibrate(true);
                    timePicker.dismissOnPause(true);
                    timePicker.enableSeconds(false);

                    timePicker.enableMinutes(true);
                    timePicker.setAccentColor(ThemeManager.colorPrimary);
                    timePicker.setTitle(getString(R.string.begin_time));
                    timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                    timePicker.show(getFragmentManager(), "Timepickerdialog");
                    break;

                case R.id.btn_end_time:
                    isStartTime = false;

                    // Same picker setup as the start button, but opened on the end time and with
                    // the end-time title.
                    timePicker = TimePickerDialog.newInstance(
                            ScheduleItemActivity.this,
                            endHour,
                            endMinute,
                            true);

                    timePicker.setThemeDark(false);
                    timePicker.vibrate(true);
                    timePicker.dismissOnPause(true);
                    timePicker.enableSeconds(false);

                    timePicker.enableMinutes(true);
                    timePicker.setAccentColor(ThemeManager.colorPrimary);
                    timePicker.setTitle(getString(R.string.end_time));
                    timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                    timePicker.show(getFragmentManager(), "Timepickerdialog");

                    break;

                case R.id.ll_on_time_switch:
                    isSwitchMode = true;
                    // A new DialogManager is built on each click; it receives the current
                    // switchMode so the chooser can show it as the current choice.
                    modeDialog = new DialogManager(ScheduleItemActivity.this);
                    modeDialog.showScheduleModeChooser(
                            ScheduleItemActivity.this,
                            switchMode);
                    break;

                case R.id.ll_on_time_recovery:
                    isSwitchMode = false;
                    modeDialog = new DialogManager(ScheduleItemActivity.this);
                    modeDialog.showScheduleModeChooser(
                            ScheduleItemActivity.this,
                            recoveryMode);
                    break;
            }
        }
    };

    /**
     * Zero-pads each part to two digits, so 7 hours and 5 minutes show as "07:05"; values of 10 or
     * more are printed as they are.
     */
    private void updateTimeText() {
        ((TextView) findViewById(R.id.tv_start_time_pick)).setText(
                (startHour < 10 ? "0" + startHour : startHour) + ":" +
                        (startMinute < 10 ? "0" + startMinute : startMinute));

        ((TextView) findViewById(R.id.tv_end_time_pick)).setText(
                (endHour < 10 ? "0" + endHour : endHour) + ":" +
                        (endMinute < 10 ? "0" + endMinute : endMinute));
    }

    /**
     * Records are separated by "@" and fields by "_", seven fields per record in the order
     * enabled, start hour, start minute, end hour, end minute, mode id, recovery mode id.
     * String.split drops the empty piece after the trailing "@", so "a@b@" gives two records. Any
     * record with fewer than seven fields makes the array access throw.
     */
    private void loadItems() {
        if (scheduleItems != null) {
            scheduleItems.clear();
        }
        String scheduleValue = store.getStaticValue("NEW_VALUE_1");
        String[] records = scheduleValue.split("@");
        for (int i = 0; i < records.length; i++) {
            String[] fields = records[i].split("_");
            ScheduleItem item = new ScheduleItem(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]);
            scheduleItems.add(item);
        }

    }

    /**
     * In edit mode the entry at editIndex is overwritten in place; otherwise a new entry is
     * appended. The whole list is then written back as one string, so any earlier change to
     * scheduleItems is stored as well.
     */
    private void saveItems() {
        if (editMode) {
            scheduleItems.get(editIndex).setEnabled(enabled);
            scheduleItems.get(editIndex).setStartHour(String.valueOf(startHour));
            scheduleItems.get(editIndex).setStartMinute(String.valueOf(startMinute));
            scheduleItems.get(editIndex).setEndHour(String.valueOf(endHour));
            scheduleItems.get(editIndex).setEndMinute(String.valueOf(endMinute));
            scheduleItems.get(editIndex).setModeId(String.valueOf(switchMode));
            scheduleItems.get(editIndex).setRecoveryModeId(String.valueOf(recoveryMode));
        } else {
            if (deleteRequested) {
                scheduleItems.remove(editIndex);
            } else {
                scheduleItems.add(new ScheduleItem(String.valueOf(enabled), String.valueOf(startHour), String.valueOf(startMinute), String.valueOf(endHour), String.valueOf(endMinute), String.valueOf(switchMode), String.valueOf(recoveryMode)));
            }
        }
        String scheduleValue = "";
        if (scheduleItems != null) {
            for (int i = 0; i < scheduleItems.size(); i++) {
                // When deletion was requested, the edited entry is updated above but skipped here,
                // so it is missing from the stored string even though it is still in the in-memory
                // list.
                if (!deleteRequested || editIndex != i) {
                    scheduleValue += scheduleItems.get(i).isEnabled() + "_" + scheduleItems.get(i).getStartHour() + "_" + scheduleItems.get(i).getStartMinute() + "_" + scheduleItems.get(i).getEndHour() + "_" + scheduleItems.get(i).getEndMinute() + "_" + scheduleItems.get(i).getModeId() + "_" + scheduleItems.get(i).getRecoveryModeId() + "@";
                }
            }
        }
        // An empty list is never stored: if every entry was removed, one disabled entry with the
        // default times and modes is written instead, so loadItems always finds at least one
        // record.
        if (scheduleValue.length() > 0) {
            store.updateStaticValue("NEW_VALUE_1", scheduleValue);
        } else {
            store.updateStaticValue("NEW_VALUE_1", "false_00_00_08_00_2_1@");
        }
    }

    /**
     * Must run after setContentView, because every view it styles is looked up by id.
     */
    public void applyStyle() {
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        ((TextView) findViewById(R.id.title_name)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tv_start_time)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_start_time_pick)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_end_time)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_end_time_pick)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_on_time_switch_title)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_on_time_switch_content)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_on_time_recovery_title)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tv_on_time_recovery_content)).setTypeface(regularFont);

        if (editMode) {
            ((TextView) findViewById(R.id.title_name)).setText(R.string.edit_alarm);
        }
        // A new entry has nothing stored to delete, so the delete slot shows a close icon instead.
        if (!editMode)
            ((ImageView) findViewById(R.id.img_icon_delete)).setImageResource(R.drawable.ic_close);

        // white icon
        ((ImageView) findViewById(R.id.img_icon_delete)).setColorFilter(Color.WHITE);

        // From Lollipop on, the window colours the status bar itself; on older versions a
        // placeholder view sized to the status bar is tinted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            setStatusBarTint(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }

        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * Writes the chosen id into whichever slot the last-clicked row selected, then redraws both
     * mode labels.
     */
    public void selectMode(int modeId) {
        if (isSwitchMode) {
            switchMode = modeId;
        } else {
            recoveryMode = modeId;
        }
        updateModeText();
    }

    /**
     * The seconds value is ignored, since seconds are turned off on the picker.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        if (isStartTime) {
            startHour = hour;
            startMinute = minute;
        } else {
            endHour = hour;
            endMinute = minute;
        }
        updateTimeText();
    }

    /**
     * Does nothing below KitKat. From KitKat on it makes the status bar translucent and sizes the
     * placeholder view to the status bar height, so the tinted view shows through behind the bar.
     */
    public void setStatusBarTint(View view, int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setBackgroundColor(tintColor);
        }
    }

    /**
     * Returns 0 when the platform has no "status_bar_height" dimension, which leaves the
     * placeholder with zero height.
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
     * Caches the views and routes all their clicks through the single clickListener;
     * updateModeText relies on the two text fields set here.
     */
    public void bindViews() {
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        startTimeButton = (FrameLayout) findViewById(R.id.btn_start_time);
        endTimeButton = (FrameLayout) findViewById(R.id.btn_end_time);
        deleteButton = (FrameLayout) findViewById(R.id.icon_delete);
        addButton = (FrameLayout) findViewById(R.id.icon_add);

        onTimeSwitchLayout = (LinearLayout) findViewById(R.id.ll_on_time_switch);
        onTimeRecoveryLayout = (LinearLayout) findViewById(R.id.ll_on_time_recovery);

        switchModeText = (TextView) findViewById(R.id.tv_on_time_switch_content);
        recoveryModeText = (TextView) findViewById(R.id.tv_on_time_recovery_content);

        backButton.setOnClickListener(clickListener);
        startTimeButton.setOnClickListener(clickListener);
        endTimeButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        onTimeSwitchLayout.setOnClickListener(clickListener);
        onTimeRecoveryLayout.setOnClickListener(clickListener);
    }

    /**
     * Looks up each mode id in the database and takes the name of the first match. The three
     * built-in names are shown through localized strings and any other name is shown as stored. An
     * id with no match leaves the list empty, and get(0) then throws.
     */
    public void updateModeText() {
        ArrayList<AppInfo> modes = store.getSaveMode(String.valueOf(switchMode));
        String name = modes.get(0).getName();
        if (name.equals("Normal Mode")) {
            switchModeText.setText(R.string.mode_normal);
        } else if (name.equals("Sleep Mode")) {
            switchModeText.setText(R.string.mode_sleep);
        } else if (name.equals("Extra Mode")) {
            switchModeText.setText(R.string.mode_extra);
        } else {
            switchModeText.setText(name);
        }

        modes = store.getSaveMode(String.valueOf(recoveryMode));
        name = modes.get(0).getName();
        if (name.equals("Normal Mode")) {
            recoveryModeText.setText(R.string.mode_normal);
        } else if (name.equals("Sleep Mode")) {
            recoveryModeText.setText(R.string.mode_sleep);
        } else if (name.equals("Extra Mode")) {
            recoveryModeText.setText(R.string.mode_extra);
        } else {
            recoveryModeText.setText(name);
        }
    }

    /**
     * Always reports RESULT_OK with an empty intent, whether or not anything was saved.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
        // The transition has to be set after finishing, so that it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_activity);

        // The database has to be open before loadItems, which reads the stored string from it.
        store = new BatteryDatabase(getApplicationContext());

        // load the stored schedules
        loadItems();

        // Edit mode copies the entry from the list that loadItems just built, so the "modeEdit"
        // index must be within the stored list.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            editMode = extras.getBoolean("isEdit", false);

            if (editMode) {
                editIndex = extras.getInt("modeEdit", 0);

                enabled = scheduleItems.get(editIndex).isEnabled();
                startHour = scheduleItems.get(editIndex).getStartHour();
                startMinute = scheduleItems.get(editIndex).getStartMinute();
                endHour = scheduleItems.get(editIndex).getEndHour();
                endMinute = scheduleItems.get(editIndex).getEndMinute();
                switchMode = scheduleItems.get(editIndex).getModeId();
                recoveryMode = scheduleItems.get(editIndex).getRecoveryModeId();

            }
        }

        // The views are bound before the labels are filled, because updateModeText writes to the
        // fields bindViews sets.
        bindViews();
        applyStyle();
        updateModeText();
        updateTimeText();
    }

    /**
     * Closes the database and clears the reference when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (store != null) {
            store.closeDatabase();
            store = null;
        }
    }
}
