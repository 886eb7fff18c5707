/*
 * Drives the battery saver screen under Robolectric against a real BatteryDatabase and the device
 * settings reached through SystemToggles. Each test seeds modes and static values in the database,
 * builds BatterySaverActivity, clicks its list rows and dialogs, and then reads the outcome back
 * from the views, the database and the system settings. The row helper idles the main looper
 * before it reads list children, so rows match the latest adapter state. Adding and editing go
 * through AddModeActivity, and returnResult hands its result back to the saver screen.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.AppInfo;
import ixlara.fastcharger.batterysaver.util.SystemToggles;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverActivityTest {
    /**
     * The application and the SystemToggles built on it serve the setup, the assertions and
     * deviceAllOn, so settings the activity writes are read back through the same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemToggles device = new SystemToggles(app);
    /**
     * Opened before each test and closed after it, so each test works through its own handle.
     */
    private BatteryDatabase db;

    @Before
    public void open() {
        // Opened before any activity is built, so modes and static values seeded by a test are in
        // place when the screen first loads its list.
        db = new BatteryDatabase(app);
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    @Test
    public void listsTheBuiltInModesThenTheUsersAndMarksTheRunningOne() {
        // Stored after the three built-in modes, this first user mode gets id 4, which is why
        // SAVE_MODE_WILL_RUN is set to "4" and the running mark is looked for on row 3.
        db.upsertSaveMode(mode("Night", "0", "30%", "2m"), false, 0);
        db.updateStaticValue("SAVE_IS_RUNNING", "true");
        db.updateStaticValue("SAVE_MODE_WILL_RUN", "4");
        BatterySaverActivity screen = openSaver();
        ListView list = screen.findViewById(R.id.list_view_save_mode);

        // Three built-in rows plus the one user mode make four rows.
        assertEquals(4, list.getCount());
        assertEquals(app.getString(R.string.mode_normal), text(row(list, 0), R.id.save_mode_name));
        assertEquals(app.getString(R.string.content_mode_normal), text(row(list, 0), R.id.save_mode_name_content));
        assertEquals(app.getString(R.string.mode_sleep), text(row(list, 1), R.id.save_mode_name));
        assertEquals(app.getString(R.string.mode_extra), text(row(list, 2), R.id.save_mode_name));
        assertEquals("Night", text(row(list, 3), R.id.save_mode_name));
        // A user mode's row hides the description line that the built-in rows show.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.save_mode_name_content).getVisibility());
        assertTrue(marked(row(list, 3)));
        assertFalse(marked(row(list, 0)));

        // while no mode runs, none is marked
        db.updateStaticValue("SAVE_IS_RUNNING", "false");
        // A new activity is built so the list is loaded again with the running flag now false.
        list = openSaver().findViewById(R.id.list_view_save_mode);
        assertFalse(marked(row(list, 3)));
    }

    @Test
    public void applyingAModeSetsTheDeviceAndRecordsItAsRunning() {
        // Every toggle starts on and the timeout at ten minutes, so each thing the Extra mode
        // switches off shows up as a change.
        deviceAllOn();
        BatterySaverActivity screen = openSaver();
        ListView list = screen.findViewById(R.id.list_view_save_mode);

        // Row 2 is the Extra mode; a click opens its info dialog, and nothing is applied until
        // btn_set is pressed.
        row(list, 2).findViewById(R.id.btn_item_save).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mode_extra), text(info, R.id.title_dialog));
        assertEquals(app.getString(R.string.off), text(info, R.id.mode_wifi));
        assertEquals(app.getString(R.string.off), text(info, R.id.mode_mobile_data));
        assertEquals("10%", text(info, R.id.mode_brightness));
        assertEquals(app.getString(R.string.timeout_15s), text(info, R.id.mode_screen_timeout));

        // The apply click runs with stderr captured, because the mobile data attempt can only be
        // seen there.
        String err = stderrOf(() -> info.findViewById(R.id.btn_set).performClick());
        assertFalse(info.isShowing());
        assertFalse(device.isWifiEnabled());
        assertFalse(device.isBluetoothEnabled());
        assertFalse(device.isAutoSync());
        assertEquals(AudioManager.RINGER_MODE_SILENT, device.getRingerMode());
        // Haptic feedback ends at 0, and the 15 s timeout is stored as 15,000 ms.
        assertEquals(0, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertEquals(15000, SystemToggles.getScreenOffTimeout(app));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, device.getBrightnessMode());
        // The expected 25 equals 10% of 255 with the fraction dropped, matching the "10%" shown in
        // the dialog.
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
        // Mobile data goes through ConnectivityManager's hidden setMobileDataEnabled, which this
        // Android (SDK 35) no longer has: what shows is the app's attempt to switch it off.
        assertTrue(err.contains("setMobileDataEnabled"));

        // Applying records the running flag and the applied mode's id, "3" for Extra, and the same
        // screen then marks row 2 without being rebuilt.
        assertEquals("true", db.getStaticValue("SAVE_IS_RUNNING"));
        assertEquals("3", db.getStaticValue("SAVE_MODE_WILL_RUN"));
        assertTrue(marked(row(list, 2)));
        assertFalse(marked(row(list, 0)));
    }

    @Test
    public void aModeLeavesWhatItHasOnAndMapsAutoBrightnessSoundAndLongTimeouts() {
        deviceAllOn();
        // Every switch is "1", a brightness of "1000" is shown as auto, and the timeout is 30
        // minutes.
        AppInfo day = mode("Day", "1", "1000", "30m");
        day.setHapticFeedback("1");
        db.upsertSaveMode(day, false, 0);
        ListView list = openSaver().findViewById(R.id.list_view_save_mode);

        row(list, 3).findViewById(R.id.btn_item_save).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.auto), text(info, R.id.mode_brightness));
        String err = stderrOf(() -> info.findViewById(R.id.btn_set).performClick());

        assertTrue(device.isWifiEnabled());
        assertTrue(device.isBluetoothEnabled());
        assertTrue(device.isAutoSync());
        // With mobile data on in the mode, no attempt to change it reaches stderr.
        assertFalse(err.contains("setMobileDataEnabled"));
        // sound "1" is the ringer's vibrate mode
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, device.getRingerMode());
        assertEquals(1, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        // 30 minutes is 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(1800000, SystemToggles.getScreenOffTimeout(app));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, device.getBrightnessMode());
    }

    @Test
    public void addsAModeAndRefusesOneWithoutAName() {
        BatterySaverActivity screen = openSaver();
        // The add button starts AddModeActivity for a result; the form is then built from that
        // same intent so it sees what the screen passed.
        screen.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddModeActivity.class.getName(), request.intent.getComponent().getClassName());
        AddModeActivity add = Robolectric.buildActivity(AddModeActivity.class, request.intent).setup().get();

        // Done with an empty name shows the snackbar message and keeps the form open.
        add.findViewById(R.id.btn_done).performClick();
        assertTrue(shows(add, app.getString(R.string.please_enter_name_mode)));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.title_name)).setText("Night");
        // One click each on wifi and Bluetooth, then the 80% and 2-minute picks from their
        // dialogs; the stored values checked below are what the form holds after these clicks.
        add.findViewById(R.id.fl_wifi).performClick();
        add.findViewById(R.id.fl_bluetooth).performClick();
        add.findViewById(R.id.fl_brightness).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_brightness_80).performClick();
        add.findViewById(R.id.fl_screen_time_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_timeout_2).performClick();
        assertEquals("80%", text(add.getWindow().getDecorView(), R.id.mode_brightness));
        add.findViewById(R.id.btn_done).performClick();
        assertTrue(add.isFinishing());
        // Feeds the finished form's result back to the saver screen, which then lists the new
        // mode.
        returnResult(screen, request, add);

        ListView list = screen.findViewById(R.id.list_view_save_mode);
        assertEquals(4, list.getCount());
        assertEquals("Night", text(row(list, 3), R.id.save_mode_name));
        // The first user mode is stored under id 4.
        AppInfo stored = db.getSaveMode("4").get(0);
        assertEquals("0", stored.getWifi());
        assertEquals("1", stored.getBluetooth());
        assertEquals("0", stored.getMobileData());
        assertEquals("1", stored.getSound());
        assertEquals("80%", stored.getBrightness());
        assertEquals("2m", stored.getTimeout());
    }

    @Test
    public void editsAndDeletesAUserModeButNotABuiltInOne() {
        db.upsertSaveMode(mode("Night", "0", "30%", "2m"), false, 0);
        db.updateStaticValue("SAVE_MODE_WILL_RUN", "4");
        // A schedule string with two entries; the first names mode 4 in its last two fields.
        db.updateStaticValue("NEW_VALUE_1", "true_22_0_7_0_4_4@false_1_0_2_0_3_1@");
        BatterySaverActivity screen = openSaver();
        ListView list = screen.findViewById(R.id.list_view_save_mode);

        // A long click on a built-in row shows only a snackbar and opens no dialog.
        row(list, 0).findViewById(R.id.btn_item_save).performLongClick();
        assertTrue(shows(screen, app.getString(R.string.it_is_fixed_mode)));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        row(list, 3).findViewById(R.id.btn_item_save).performLongClick();
        // The long-click dialog's edit button starts AddModeActivity for a result, with the stored
        // mode filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AddModeActivity edit = Robolectric.buildActivity(AddModeActivity.class, request.intent).setup().get();
        EditText name = edit.findViewById(R.id.title_name);
        assertEquals("Night", name.getText().toString());
        assertEquals(app.getString(R.string.timeout_2m), text(edit.getWindow().getDecorView(), R.id.mode_screen_timeout));
        name.setText("Late night");
        edit.findViewById(R.id.fl_screen_time_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_timeout_5).performClick();
        edit.findViewById(R.id.btn_done).performClick();
        // Returning the edit result updates row 3 in place and rewrites mode 4 with the new name
        // and the 5-minute timeout.
        returnResult(screen, request, edit);
        assertEquals("Late night", text(row(list, 3), R.id.save_mode_name));
        assertEquals("5m", db.getSaveMode("4").get(0).getTimeout());

        row(list, 3).findViewById(R.id.btn_item_save).performLongClick();
        // Deleting drops the row at once and removes mode 4 from the database.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(3, list.getCount());
        assertTrue(db.getSaveMode("4").isEmpty());
        // the mode to run falls back to Normal, schedules pointing at it to Sleep and Normal
        assertEquals("1", db.getStaticValue("SAVE_MODE_WILL_RUN"));
        // Only the entry that named mode 4 changes; the second entry is left as it was.
        assertEquals("true_22_0_7_0_2_1@false_1_0_2_0_3_1@", db.getStaticValue("NEW_VALUE_1"));
    }

    @Test
    public void theModeAppliedAfterADeletionIsTheOneTheOtherScreensRead() {
        // Night gets id 4 and Day gets id 5.
        db.upsertSaveMode(mode("Night", "0", "30%", "2m"), false, 0);
        db.upsertSaveMode(mode("Day", "1", "80%", "5m"), false, 0);
        BatterySaverActivity screen = openSaver();
        ListView list = screen.findViewById(R.id.list_view_save_mode);
        row(list, 3).findViewById(R.id.btn_item_save).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        // After Night is deleted, Day moves up to row 3, and applying it must record Day's id 5.
        row(list, 3).findViewById(R.id.btn_item_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set).performClick();
        assertEquals("5", db.getStaticValue("SAVE_MODE_WILL_RUN"));

        // SaveModeSettingActivity is built fresh and must show the name of the mode stored as the
        // one to run.
        SaveModeSettingActivity settings = Robolectric.buildActivity(SaveModeSettingActivity.class).setup().get();
        assertEquals("Day", text(settings.getWindow().getDecorView(), R.id.tv_saving_mode));
        list = openSaver().findViewById(R.id.list_view_save_mode);
        assertTrue(marked(row(list, 3)));
    }

    /**
     * Each call builds a new activity through setup, so it loads the list from the database as it
     * stands at that moment.
     */
    private BatterySaverActivity openSaver() {
        return Robolectric.buildActivity(BatterySaverActivity.class,
                new Intent(app, BatterySaverActivity.class)).setup().get();
    }

    /**
     * Sets wifi, mobile data, sync, Bluetooth and sound to the one switch value; haptic feedback
     * and airplane start at "0".
     */
    private static AppInfo mode(String name, String switches, String brightness, String timeout) {
        AppInfo mode = new AppInfo();
        mode.setName(name);
        mode.setWifi(switches);
        mode.setMobileData(switches);
        mode.setSync(switches);
        mode.setBluetooth(switches);
        mode.setSound(switches);
        mode.setHapticFeedback("0");
        mode.setAirplane("0");
        mode.setBrightness(brightness);
        mode.setTimeout(timeout);
        return mode;
    }

    /**
     * Writes through SystemToggles so later readings start from known values: everything on, a
     * normal ringer and a 600,000 ms (ten-minute) timeout.
     */
    private void deviceAllOn() {
        device.setWifiEnabled(true);
        device.setBluetoothEnabled(true);
        device.setAutoSync(true);
        device.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        device.setHapticFeedback(1);
        SystemToggles.setScreenOffTimeout(app, 600000);
    }

    private int setting(String name) {
        // Returns -1 when the setting has never been written.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /**
     * Hands the callee's result code and intent to the caller as if the callee had finished, which
     * is how the saver screen receives its activity result under Robolectric.
     */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        ShadowActivity result = shadowOf(callee);
        shadowOf(caller).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
    }

    private static View row(ListView list, int position) {
        // Pending main-looper work runs first so the list has laid out its current rows; the child
        // index is the position minus the first visible position, and a missing row fails the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static boolean marked(View row) {
        ImageView check = row.findViewById(R.id.icon_image_check);
        // A row counts as marked only when its check icon carries a SRC_ATOP filter in the
        // colorThumbTrue color; PorterDuffColorFilter compares equal by color and mode.
        int green = row.getResources().getColor(R.color.colorThumbTrue);
        return new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_ATOP).equals(check.getColorFilter());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Dialog views are looked up in the dialog, not in the activity's window.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // True when a view in the activity's window shows the text (the snackbar's message).
    private static boolean shows(Activity activity, String message) {
        return find(activity.getWindow().getDecorView(), message);
    }

    /**
     * Walks the view tree depth first and stops at the first TextView whose whole text equals the
     * message.
     */
    private static boolean find(View view, String message) {
        if (view instanceof TextView && message.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String stderrOf(Runnable action) {
        // System.err is swapped for an autoflushing buffer and restored in finally, so stderr is
        // put back even when the action throws.
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            action.run();
        } finally {
            System.setErr(old);
        }
        return err.toString();
    }
}
