/*
 * Exercises the schedule screens end to end: the schedule list, the item editor reached from it,
 * the NEW_VALUE_1 text in BatteryDatabase that both share, and the start and end alarms that
 * enabling a record arms in the shadow AlarmManager. Each record in that text ends with @ and
 * holds, separated by underscores, the enabled flag, start hour and minute, end hour and minute,
 * switch mode and recovery mode. The mode numbers are the chooser positions plus one. Tests either
 * act through the screens or write the text directly, then open or resume the list to read it
 * back.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ixlara.fastcharger.batterysaver.ClockGuard;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.widget.AlarmReceiverEnd;
import ixlara.fastcharger.batterysaver.widget.AlarmReceiverStart;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSettingActivityTest {
    /**
     * One day in milliseconds, the repeat interval the alarms must use.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private BatteryDatabase db;

    @Before
    public void open() {
        ClockGuard.awayFromTheTurn();
        db = new BatteryDatabase(app);
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    @Test
    public void showsTheDefaultScheduleAndEnablingItArmsItsStartAndEndAlarms() {
        BatterySaverActivity saver = Robolectric.buildActivity(BatterySaverActivity.class,
                new Intent(app, BatterySaverActivity.class)).setup().get();
        saver.findViewById(R.id.icon_schedule).performClick();
        ScheduleSettingActivity screen = Robolectric.buildActivity(ScheduleSettingActivity.class,
                shadowOf(saver).getNextStartedActivity()).setup().get();
        // Opening the list on a fresh database already stores one disabled default: 00:00 to
        // 08:00, switching to Sleep and recovering to Normal.
        assertEquals("false_00_00_08_00_2_1@", db.getStaticValue("NEW_VALUE_1"));
        ListView list = screen.findViewById(R.id.list_view_schedule);
        assertEquals(1, list.getCount());
        assertEquals("00:00 - 08:00", text(row(list, 0), R.id.schedule_time));
        assertEquals(app.getString(R.string.mode_sleep), text(row(list, 0), R.id.schedule_mode));
        // A disabled record arms nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Taken before the click so each alarm can be checked to fall within the day after it.
        long before = System.currentTimeMillis();
        row(list, 0).findViewById(R.id.btn_item_schedule).performClick();
        // Toggling rewrites the record with plain numbers, so the padded 00_00_08_00 becomes
        // 0_0_8_0.
        assertEquals("true_0_0_8_0_2_1@", db.getStaticValue("NEW_VALUE_1"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNextAt(alarm(AlarmReceiverStart.class), 0, 0, before);
        assertNextAt(alarm(AlarmReceiverEnd.class), 8, 0, before);

        row(list, 0).findViewById(R.id.btn_item_schedule).performClick();
        assertEquals("false_0_0_8_0_2_1@", db.getStaticValue("NEW_VALUE_1"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void addsEditsAndDeletesASchedule() {
        // The controller is kept so the list can be paused and resumed, which reloads it after the
        // editor saves.
        ActivityController<ScheduleSettingActivity> controller = openSchedules();
        ScheduleSettingActivity screen = controller.get();
        screen.findViewById(R.id.btn_add).performClick();
        ScheduleItemActivity item = Robolectric.buildActivity(ScheduleItemActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.mode_sleep), text(item, R.id.tv_on_time_switch_content));
        assertEquals(app.getString(R.string.mode_normal), text(item, R.id.tv_on_time_recovery_content));

        item.findViewById(R.id.btn_start_time).performClick();
        // An end time earlier than the start is kept as given, so the record spans midnight from
        // 22:30 to 06:05.
        pickTime(22, 30);
        item.findViewById(R.id.btn_end_time).performClick();
        pickTime(6, 5);
        assertEquals("22:30", text(item, R.id.tv_start_time_pick));
        assertEquals("06:05", text(item, R.id.tv_end_time_pick));
        item.findViewById(R.id.ll_on_time_switch).performClick();
        pickMode(2);
        item.findViewById(R.id.ll_on_time_recovery).performClick();
        pickMode(1);
        assertEquals(app.getString(R.string.mode_extra), text(item, R.id.tv_on_time_switch_content));
        assertEquals(app.getString(R.string.mode_sleep), text(item, R.id.tv_on_time_recovery_content));
        item.findViewById(R.id.icon_add).performClick();
        assertTrue(item.isFinishing());
        // The editor appends the new record after the existing default and finishes.
        assertEquals("false_0_0_8_0_2_1@false_22_30_6_5_3_2@", db.getStaticValue("NEW_VALUE_1"));

        controller.pause().resume();
        ListView list = screen.findViewById(R.id.list_view_schedule);
        assertEquals(2, list.getCount());
        assertEquals("22:30 - 06:05", text(row(list, 1), R.id.schedule_time));
        assertEquals(app.getString(R.string.mode_extra), text(row(list, 1), R.id.schedule_mode));

        row(list, 1).findViewById(R.id.icon_more).performClick();
        // The intent built for row 1 is used twice below: once to change the end time and once to
        // delete the record it names.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        ScheduleItemActivity editor = Robolectric.buildActivity(ScheduleItemActivity.class, edit).setup().get();
        assertEquals(app.getString(R.string.edit_alarm), text(editor, R.id.title_name));
        assertEquals("22:30", text(editor, R.id.tv_start_time_pick));
        editor.findViewById(R.id.btn_end_time).performClick();
        pickTime(7, 0);
        editor.findViewById(R.id.icon_add).performClick();
        // Editing rewrites the record in place at index 1 rather than appending it.
        assertEquals("false_0_0_8_0_2_1@false_22_30_7_0_3_2@", db.getStaticValue("NEW_VALUE_1"));

        // A second editor is built from the same intent to delete the record it names.
        editor = Robolectric.buildActivity(ScheduleItemActivity.class, edit).setup().get();
        editor.findViewById(R.id.icon_delete).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("false_0_0_8_0_2_1@", db.getStaticValue("NEW_VALUE_1"));
        controller.pause().resume();
        // The list view found before the edits is the same one the resume refills.
        assertEquals(1, list.getCount());
    }

    @Test
    public void onlyOneScheduleIsEnabledAndATimeAlreadyPassedMovesToTomorrow() {
        // Builds two times around now: passed is one minute ago and soon is two minutes ahead;
        // Calendar carries the minute over into the hour as needed.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -1);
        String passed = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
        now.add(Calendar.MINUTE, 3);
        String soon = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
        // The first record starts enabled, so enabling the second must turn the first off.
        db.updateStaticValue("NEW_VALUE_1", "true_1_0_2_0_3_1@false_" + passed + "_" + soon + "_3_1@");
        ListView list = openSchedules().get().findViewById(R.id.list_view_schedule);

        long before = System.currentTimeMillis();
        row(list, 1).findViewById(R.id.btn_item_schedule).performClick();
        assertEquals("false_1_0_2_0_3_1@true_" + passed + "_" + soon + "_3_1@", db.getStaticValue("NEW_VALUE_1"));
        long start = alarm(AlarmReceiverStart.class).getTriggerAtMs();
        long end = alarm(AlarmReceiverEnd.class).getTriggerAtMs();
        // The start time has passed today, so it moves to tomorrow. At 10:15:40, for example,
        // passed is 10_14, so the start fires tomorrow at 10:14:00, about a day minus 100 seconds
        // later. The end fires today at 10:17:00, 80 seconds later, and the three-minute margins
        // absorb the seconds lost to rounding.
        assertTrue(start - before > DAY - 3 * 60 * 1000L && start - before <= DAY);
        assertTrue(end > before && end - before <= 3 * 60 * 1000L);
    }

    @Test
    public void keepsAtMostFiveSchedulesAndAlwaysOneRecord() {
        // A disabled 01:00 to 02:00 record that switches to Extra and recovers to Normal, repeated
        // to fill the list.
        String record = "false_1_0_2_0_3_1@";
        db.updateStaticValue("NEW_VALUE_1", record + record + record + record);
        ActivityController<ScheduleSettingActivity> controller = openSchedules();
        View add = controller.get().findViewById(R.id.btn_add_layout);
        // With four records the add row stays; a fifth hides it once the list resumes.
        assertEquals(View.VISIBLE, add.getVisibility());
        db.updateStaticValue("NEW_VALUE_1", record + record + record + record + record);
        controller.pause().resume();
        assertEquals(View.GONE, add.getVisibility());

        // deleting the only schedule stores the disabled default in its place
        db.updateStaticValue("NEW_VALUE_1", "true_22_0_7_0_3_1@");
        // Opens the editor directly on record 0 of a one-record list.
        Intent edit = new Intent(app, ScheduleItemActivity.class).putExtra("isEdit", true).putExtra("modeEdit", 0);
        Robolectric.buildActivity(ScheduleItemActivity.class, edit).setup().get().findViewById(R.id.icon_delete).performClick();
        // The default comes back with its padded numbers, so the text still holds one record.
        assertEquals("false_00_00_08_00_2_1@", db.getStaticValue("NEW_VALUE_1"));
    }

    @Test
    public void theStartAlarmAppliesTheSwitchModeAndTheEndAlarmTheRecoveryMode() {
        SystemToggles device = new SystemToggles(app);
        device.setWifiEnabled(true);
        device.setBluetoothEnabled(true);
        device.setAutoSync(true);
        device.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Each toggle starts opposite to what Extra mode sets, so each assertion after the start
        // alarm shows a change.
        SystemToggles.setScreenOffTimeout(app, 600000);
        db.updateStaticValue("NEW_VALUE_1", "false_22_0_7_0_3_2@");
        ListView list = openSchedules().get().findViewById(R.id.list_view_schedule);
        row(list, 0).findViewById(R.id.btn_item_schedule).performClick();

        // Firing the alarm sends its PendingIntent's broadcast; the main looper must then idle for
        // the receiver to run.
        alarms.fireAlarm(alarm(AlarmReceiverStart.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Extra mode
        assertFalse(device.isWifiEnabled());
        assertFalse(device.isBluetoothEnabled());
        assertFalse(device.isAutoSync());
        assertEquals(AudioManager.RINGER_MODE_SILENT, device.getRingerMode());
        assertEquals(15000, SystemToggles.getScreenOffTimeout(app));
        assertEquals(25, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        alarms.fireAlarm(alarm(AlarmReceiverEnd.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Sleep mode
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, device.getRingerMode());
        assertEquals(30000, SystemToggles.getScreenOffTimeout(app));
        assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void theEndAlarmTurnsBackOnWhatTheRecoveryModeHasOn() {
        SystemToggles device = new SystemToggles(app);
        device.setWifiEnabled(false);
        device.setAutoSync(false);
        // Normal mode (1) has wifi and sync on
        db.updateStaticValue("NEW_VALUE_1", "true_22_0_7_0_3_1@");
        // The receiver is called directly with an empty intent, so it finds the enabled record and
        // its recovery mode from the database.
        new AlarmReceiverEnd().onReceive(app, new Intent());
        assertTrue(device.isWifiEnabled());
        assertTrue(device.isAutoSync());
    }

    private ActivityController<ScheduleSettingActivity> openSchedules() {
        return Robolectric.buildActivity(ScheduleSettingActivity.class,
                new Intent(app, ScheduleSettingActivity.class)).setup();
    }

    /**
     * Finds an alarm by the receiver class in the component of its PendingIntent's saved intent,
     * and fails the test when none matches.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    // The alarm repeats daily from the first hour:minute after the moment given.
    private static void assertNextAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute, long after) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        // The window (after, after + DAY] makes this the next occurrence: 08:00 checked at 09:30
        // must land at 08:00 the next morning, 22.5 hours later, and not earlier today.
        assertTrue(alarm.getTriggerAtMs() > after && alarm.getTriggerAtMs() <= after + DAY);
    }

    private static void pickTime(int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's TimePicker is found by walking its window's views.
        TimePicker time = find(picker.getWindow().getDecorView());
        assertNotNull(time);
        time.setHour(hour);
        time.setMinute(minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickMode(int position) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        row((ListView) chooser.findViewById(R.id.list_view_save_mode), position)
                .findViewById(R.id.btn_item_save).performClick();
        // Picking a row closes the chooser with no confirm dialog, unlike the saver's mode
        // setting.
        assertFalse(chooser.isShowing());
    }

    /**
     * Depth-first search of a view tree that returns the first TimePicker found, or null.
     */
    private static TimePicker find(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idles so the list lays out, then maps the adapter position to a child; a null child means
     * the row was not laid out, and it fails here instead of later.
     */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
