/*
 * Shows the stored power-saving modes in a list and lets the user add, edit, delete or activate
 * one, then pushes the chosen mode's settings to the device through SystemToggles. onCreate loads
 * the modes from BatteryDatabase into the static saveModes list that backs SaveModeAdapter, marks
 * the running mode by its stored id, and wires the header buttons to one click listener. Additions
 * and edits come back through onActivityResult with request code 6, which re-reads the affected
 * row from the database; code 2 reapplies the theme. Deleting a mode also rewrites the '@' and '_'
 * encoded schedule string so no schedule keeps the removed id.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.SaveModeAdapter;
import ixlara.fastcharger.batterysaver.adapter.ScheduleItem;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class BatterySaverActivity extends Activity {
    private RelativeLayout rootLayout;
    private FrameLayout backButton, scheduleButton, settingButton, addButton;
    private ListView listView;
    private BatteryDatabase database;
    /**
     * Static, so it outlives any one activity instance; onCreate replaces it with a fresh database
     * read and onDestroy clears and nulls it.
     */
    public static ArrayList<AppInfo> saveModes = new ArrayList<AppInfo>();
    /**
     * Rebuilt in onCreate over saveModes and notified after every change to that list, so the rows
     * match the list contents.
     */
    public static SaveModeAdapter saveModeAdapter;
    private SystemToggles powerController;
    /**
     * Index into saveModes of the mode being activated; activateMode sets it before reading any
     * mode field through it.
     */
    private int selectedPosition;

    /**
     * Filled only by loadSchedules and written back by saveSchedules, both called from deleteMode.
     */
    public ArrayList<ScheduleItem> schedules = new ArrayList<>();
    /**
     * Replaced in onCreate with the database's list and cleared in onDestroy.
     */
    public ArrayList<String> ignoredApps = new ArrayList<>();

    // Stored entries are separated by '@', their fields by '_'
    private void loadSchedules() {
        // An existing list is cleared rather than replaced, so anything holding the same reference
        // sees the reloaded entries.
        if (schedules != null)
            schedules.clear();
        else
            schedules = new ArrayList<ScheduleItem>();

        if (database != null) {
            String stored = database.getStaticValue("NEW_VALUE_1");

            // String.split drops trailing empty strings, so the '@' that saveSchedules appends
            // after the last entry adds no empty entry.
            String[] entries = stored.split("@");
            for (int i = 0; i< entries.length; i++) {
                String[] fields = entries[i].split("_");
                // Entries with fewer than seven fields are skipped and extra fields are ignored;
                // for "a_b_c_d_e_f_g@h_i" only the first entry is added. An empty stored string
                // gives one empty field and yields no schedules.
                if (fields.length > 6)
                    schedules.add(new ScheduleItem(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]));
            }
        }
    }

    private void saveSchedules() {
        String value = "";
        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                // Writes the same seven fields in the order loadSchedules reads them back, each
                // entry ending with '@'; changing the order here breaks parsing there.
                value = value + schedules.get(i).isEnabled() + "_" + schedules.get(i).getStartHour()
                        + "_" + schedules.get(i).getStartMinute() + "_" + schedules.get(i).getEndHour()
                        + "_" + schedules.get(i).getEndMinute() + "_" + schedules.get(i).getModeId()
                        + "_" + schedules.get(i).getRecoveryModeId() + "@";
            }
        }

        // With no schedules the value stays empty and the write is skipped, so the previously
        // stored string is left as it was.
        if (value.length() > 0) {
            database.updateStaticValue("NEW_VALUE_1", value);
        }
    }

    /**
     * Any schedule that points at the deleted mode id, in either its mode or its recovery mode, is
     * redirected to a fixed default id so it does not reference a missing mode.
     */
    private void redirectSchedules(int deletedModeId) {
        // Both checks run on every schedule, so a schedule whose mode and recovery mode both equal
        // the deleted id has both fields redirected.
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getModeId() == deletedModeId)
                schedules.get(i).setModeId("2");

            if (schedules.get(i).getRecoveryModeId() == deletedModeId)
                schedules.get(i).setRecoveryModeId("1");
        }
    }

    /**
     * On Lollipop and later the window paints the status bar itself in colorPrimary; older
     * versions fall back to tintStatusBar, which colors a placeholder view. Called from onCreate
     * and again on return from the settings screen, which is how a theme change shows without
     * recreating the activity.
     */
    public void applyStatusBarTheme() {
        ThemeManager.applyTheme(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        }
        else
            tintStatusBar(this.findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        // rootLayout must already be assigned; onCreate looks it up before calling this method.
        rootLayout.setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * One listener serves all four header buttons, dispatching on view id. The schedule screen is
     * started without a result, settings with code 2 and the add screen with code 6, matching the
     * codes onActivityResult checks.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;

                case R.id.icon_schedule:
                    intent = new Intent(getApplicationContext(), ScheduleSettingActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;

                case R.id.icon_setting:
                    intent = new Intent(getApplicationContext(), SaveModeSettingActivity.class);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;

                case R.id.btn_add:
                    intent = new Intent(getApplicationContext(), AddModeActivity.class);
                    startActivityForResult(intent, 6);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Uses the same request code 6 as adding, so onActivityResult tells an edit from an addition
     * by RESULT_MODE, not by request code; the position sent here is the saveModes index of the
     * mode.
     */
    public void openEditMode(int index) {
        AppInfo saveMode = saveModes.get(index);
        Intent intent = new Intent(getApplicationContext(), AddModeActivity.class);
        intent.putExtra("EDIT_MODE", saveMode);
        intent.putExtra("EDIT_MODE_POSITION", index);
        startActivityForResult(intent, 6);
    }

    /**
     * With a translucent status bar the content draws beneath it, and the placeholder view sized
     * to the bar's height fills that strip with the color. Below KitKat nothing changes.
     */
    public void tintStatusBar(View statusBarBackground, int color) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusHeight = getStatusBarHeight();
            statusBarBackground.getLayoutParams().height = statusHeight;
            statusBarBackground.setBackgroundColor(color);
        }
    }

    /**
     * Looks up the platform dimension by name at runtime; if it is not found the result stays 0,
     * which collapses the placeholder view to zero height.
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
     * Steps run in order: drop the list entry, delete the stored row, reset the stored running id
     * if it was this mode, refresh the rows, then reload, redirect and persist the schedules.
     */
    public void deleteMode(int index) {
        AppInfo appInfo = saveModes.remove(index);
        // The database row is deleted by the value from getId, not by list index.
        database.deleteSaveMode(appInfo.getId());
        // If the deleted mode was the one stored to run, the stored id falls back to "1" instead
        // of naming the removed row.
        if (appInfo.getId() == Integer.parseInt(database.getStaticValue("SAVE_MODE_WILL_RUN")))
            database.updateStaticValue("SAVE_MODE_WILL_RUN", "1");
        saveModeAdapter.notifyDataSetChanged();

        // Reloaded first because the schedules field is only filled on demand; redirecting an
        // empty or stale list and saving it would lose stored schedules.
        loadSchedules();
        redirectSchedules(appInfo.getId());
        saveSchedules();
    }

    public void activateMode(int position) {
        selectedPosition = position;
        if (powerController == null)
            powerController = new SystemToggles(getApplicationContext());

        // Exactly one mode gets an active flag of 1; all others are reset to 0.
        for (int i = 0; i < saveModes.size(); i++) {
            // Positions are compared, not ids, so selectedPosition must be a valid index into
            // saveModes.
            if (i == selectedPosition) {
                saveModes.get(i).setActive(1);
            } else {
                saveModes.get(i).setActive(0);
            }
        }
        database.updateStaticValue("SAVE_IS_RUNNING", "true");
        // Stored as the mode's database id, which the service and the dialogs read back; onCreate
        // marks the mode with that id.
        database.updateStaticValue("SAVE_MODE_WILL_RUN", ""
                + saveModes.get(selectedPosition).getId());
        saveModeAdapter.notifyDataSetChanged();

        // Each of these four settings is only ever switched off, and only when its field is "0";
        // any other value leaves the device state as it is, so activating a mode never turns
        // Wi-Fi, mobile data, sync or Bluetooth on.
        if (saveModes.get(selectedPosition).getWifi().equals("0")) {
            powerController.setWifiEnabled(false);
        }

        if (saveModes.get(selectedPosition).getMobileData().equals("0")) {
            powerController.setMobileDataEnabled(false);
        }

        if (saveModes.get(selectedPosition).getSync().equals("0")) {
            powerController.setAutoSync(false);
        }

        if (saveModes.get(selectedPosition).getBluetooth().equals("0")) {
            powerController.setBluetoothEnabled(false);
        }

        // Sound codes map "0" to silent, "1" to vibrate and "2" to normal; any other value leaves
        // the ringer mode unchanged.
        if (saveModes.get(selectedPosition).getSound().equals("0")) {
            powerController.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (saveModes.get(selectedPosition).getSound().equals("1")) {
            powerController.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (saveModes.get(selectedPosition).getSound().equals("2")) {
            powerController.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        if (saveModes.get(selectedPosition).getHapticFeedback().equals("0")) {
            powerController.setHapticFeedback(0);
        } else if (saveModes.get(selectedPosition).getHapticFeedback().equals("1")) {
            powerController.setHapticFeedback(1);
        }

        // Labels are turned into milliseconds, for example "2m" is 2 × 60 × 1000 = 120000 and
        // "30m" is 1800000; an unrecognized label leaves the current timeout.
        if (saveModes.get(selectedPosition).getTimeout().equals("15s")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 15000);
        } else if (saveModes.get(selectedPosition).getTimeout()
                .equals("30s")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 30000);
        } else if (saveModes.get(selectedPosition).getTimeout()
                .equals("1m")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 60000);
        } else if (saveModes.get(selectedPosition).getTimeout()
                .equals("2m")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 120000);
        } else if (saveModes.get(selectedPosition).getTimeout()
                .equals("5m")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 300000);
        } else if (saveModes.get(selectedPosition).getTimeout()
                .equals("10m")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 600000);
        } else if (saveModes.get(selectedPosition).getTimeout()
                .equals("30m")) {
            SystemToggles.setScreenOffTimeout(getApplicationContext(), 1800000);
        }

        // "1000" selects automatic brightness instead of a fixed level; the percent labels set that
        // level.
        if (saveModes.get(selectedPosition).getBrightness().equals("1000")) {
            powerController.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else if (saveModes.get(selectedPosition).getBrightness().equals("10%")) {
            // The percent label is passed as a plain number, so "50%" calls setBrightness(50); a
            // label matching none of these branches changes nothing.
            powerController.setBrightness(10);
        } else if (saveModes.get(selectedPosition).getBrightness().equals("20%")) {
            powerController.setBrightness(20);
        } else if (saveModes.get(selectedPosition).getBrightness().equals("30%")) {
            powerController.setBrightness(30);
        } else if (saveModes.get(selectedPosition).getBrightness().equals("50%")) {
            powerController.setBrightness(50);
        } else if (saveModes.get(selectedPosition).getBrightness().equals("80%")) {
            powerController.setBrightness(80);
        } else if (saveModes.get(selectedPosition).getBrightness().equals("100%")) {
            powerController.setBrightness(100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_MODE 1 is an edit, and the database row at the returned position replaces that
        // list entry; 2 is an addition, and the last row of a fresh database read is appended.
        // Both depend on the database returning modes in the same order as saveModes, with the
        // newest last.
        if (requestCode == 6) {
            // Data can be null when the launched screen closes without setting a result; then
            // nothing is reloaded.
            if (data != null && saveModes != null && saveModeAdapter != null && database != null) {
                int resultMode = data.getExtras().getInt("RESULT_MODE");
                if (resultMode == 1) {
                    int editModePosition = data.getExtras().getInt(
                            "RESULT_MODE_POSITION");
                    ArrayList<AppInfo> storedModes = database.getSaveModes();
                    saveModes.set(editModePosition,
                            storedModes.get(editModePosition));
                    saveModeAdapter.notifyDataSetChanged();
                }
                if (resultMode == 2) {
                    ArrayList<AppInfo> storedModes = database.getSaveModes();
                    saveModes.add(storedModes.get(storedModes.size() - 1));
                    saveModeAdapter.notifyDataSetChanged();
                }
            }
        }
        // Runs for any result code, so the theme is reapplied even if the settings screen reports
        // no change.
        if (requestCode == 2)
        {
            applyStatusBarTheme();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
        // Called after finishing so the exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_saver);

        // Opened here and closed in onDestroy; every database call in this class relies on this
        // instance.
        database = new BatteryDatabase(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");

        TextView title = (TextView) findViewById(R.id.title_name);
        title.setTypeface(typeface);

        TextView textViewAdd = (TextView) findViewById(R.id.tv_add);
        textViewAdd.setTypeface(typeface);

        ignoredApps = null;
        // Replaces the field's initial empty list with the database's list.
        ignoredApps = database.getIgnoredApps();

        rootLayout = (RelativeLayout) findViewById(R.id.frameview);
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        settingButton = (FrameLayout) findViewById(R.id.icon_setting);
        scheduleButton = (FrameLayout) findViewById(R.id.icon_schedule);
        addButton = (FrameLayout) findViewById(R.id.btn_add);
        listView = (ListView) findViewById(R.id.list_view_save_mode);

        ImageView imageView = (ImageView) findViewById(R.id.img_icon_setting);
        imageView.setColorFilter(getResources().getColor(R.color.color_white));

        imageView = (ImageView) findViewById(R.id.img_icon_schedule);
        imageView.setColorFilter(getResources().getColor(R.color.color_white));

        backButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        scheduleButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        // Loaded before the active flag is set and before the adapter is built, so the first drawn
        // rows already show the running mode.
        saveModes = database.getSaveModes();

        applyStatusBarTheme();

        if (database.getStaticValue("SAVE_IS_RUNNING").equals("true")) {
            // The stored mode id is looked up in the list; an id left over from a mode that no
            // longer exists marks nothing.
            int selectedId = Integer.parseInt(database
                    .getStaticValue("SAVE_MODE_WILL_RUN"));
            for (int i = 0; i < saveModes.size(); i++) {
                if (saveModes.get(i).getId() == selectedId)
                    saveModes.get(i).setActive(1);
            }
        }
        // The adapter shares the saveModes list itself, which is why the other methods change that
        // list and then call notifyDataSetChanged.
        saveModeAdapter = new SaveModeAdapter(BatterySaverActivity.this,
                R.layout.save_item, saveModes, -1, null);
        listView.setAdapter(saveModeAdapter);

        // activateMode creates one lazily if this field is null, so either path leaves a usable
        // controller.
        powerController = new SystemToggles(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Both static fields are cleared because they outlive the instance, and the adapter was
        // constructed with this activity as its first argument.
        if (saveModes != null)
            saveModes.clear();
        saveModes = null;
        saveModeAdapter = null;

        powerController = null;
        if (database != null) {
            // The database is closed here, so no database calls may run after onDestroy.
            database.closeDatabase();
            database = null;
        }

        if (ignoredApps != null)
            ignoredApps.clear();
        ignoredApps = null;

        super.onDestroy();
    }
}
