/*
 * Screen that lists the stored schedules, lets the user switch one on or off, and registers the
 * system alarms that go with the enabled one. The schedules are kept as one "@"-separated string
 * under "NEW_VALUE_1", which onCreate seeds with a default entry when the stored value is "NULL".
 * onResume reloads that string after the item editor has changed it, schedules the alarms again
 * and refreshes the list adapter, which shares the same scheduleItems instance. toggleSchedule
 * keeps at most one entry enabled, saves the list and schedules the alarms again.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.ScheduleAdapter;
import ixlara.fastcharger.batterysaver.adapter.ScheduleItem;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;
import ixlara.fastcharger.batterysaver.widget.AlarmReceiverEnd;
import ixlara.fastcharger.batterysaver.widget.AlarmReceiverStart;

public class ScheduleSettingActivity extends Activity {

    /**
     * Shared with the adapter by reference, so loadItems refills this same list instead of
     * replacing it.
     */
    public ArrayList<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();

    public ScheduleAdapter adapter;

    private BatteryDatabase store;

    private ListView scheduleList;

    private FrameLayout backButton;

    private FrameLayout addButton;

    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;

                case R.id.btn_add:
                    Intent intent = new Intent(getApplicationContext(), ScheduleItemActivity.class);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }
        }
    };

    /**
     * Same record format as the editor: "@" between records and seven "_"-separated fields per
     * record. A record with fewer than seven fields makes the array access throw.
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
     * Unlike the editor, an empty list leaves the stored value unchanged instead of writing a
     * default entry.
     */
    private void saveItems() {
        String scheduleValue = "";
        if (scheduleItems != null) {
            for (int i = 0; i < scheduleItems.size(); i++) {
                scheduleValue += scheduleItems.get(i).isEnabled() + "_" + scheduleItems.get(i).getStartHour() + "_" + scheduleItems.get(i).getStartMinute() + "_" + scheduleItems.get(i).getEndHour() + "_" + scheduleItems.get(i).getEndMinute() + "_" + scheduleItems.get(i).getModeId() + "_" + scheduleItems.get(i).getRecoveryModeId() + "@";
            }
        }
        if (scheduleValue.length() > 0) {
            store.updateStaticValue("NEW_VALUE_1", scheduleValue);
        }
    }

    /**
     * Cancels both PendingIntents first, with request codes 1 and 2, so that no alarm is left
     * behind when nothing is enabled. The loop then handles only the first enabled entry and
     * stops.
     */
    public void scheduleAlarms() {
        Calendar alarmTime;
        Intent startIntent = new Intent(getBaseContext(), AlarmReceiverStart.class);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, startIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(startPendingIntent);
        Intent endIntent = new Intent(getBaseContext(), AlarmReceiverEnd.class);
        PendingIntent endPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 2, endIntent, 0);
        alarmManager.cancel(endPendingIntent);
        for (int i = 0; i < scheduleItems.size(); i++) {
            if (!scheduleItems.get(i).isEnabled()) {
                continue;
            } else {
                int hour = scheduleItems.get(i).getStartHour();
                int minute = scheduleItems.get(i).getStartMinute();
                Calendar now = Calendar.getInstance();
                alarmTime = (Calendar) now.clone();
                alarmTime.set(Calendar.HOUR_OF_DAY, hour);
                alarmTime.set(Calendar.MINUTE, minute);
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);
                // If the time has already passed today, the alarm moves to tomorrow. An exact
                // match with the current time also moves, because the check is <= 0. For example,
                // at 22:30 a start of 23:00 fires today, while an end of 08:00 fires tomorrow.
                if (alarmTime.compareTo(now) <= 0) {
                    //Today Set time passed, count to tomorrow
                    alarmTime.add(Calendar.DATE, 1);
                }
                // The start broadcast repeats every day from the first time it fires.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startPendingIntent);
                int hourEnd = scheduleItems.get(i).getEndHour();
                int minuteEnd = scheduleItems.get(i).getEndMinute();

                // Cloned again from the same "now" so the end time is measured on the same day as
                // the start.
                alarmTime = (Calendar) now.clone();
                alarmTime.set(Calendar.HOUR_OF_DAY, hourEnd);
                alarmTime.set(Calendar.MINUTE, minuteEnd);
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);
                if (alarmTime.compareTo(now) <= 0) {
                    //Today Set time passed, count to tomorrow
                    alarmTime.add(Calendar.DATE, 1);
                }
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, endPendingIntent);
                // Stops after the first enabled entry, because a second one would reuse the same
                // two PendingIntents.
                break;
            }
        }
    }

    /**
     * Clicking an enabled entry turns it off; clicking a disabled one turns off all the others and
     * then enables it, so at most one entry is enabled afterwards.
     */
    public void toggleSchedule(int position) {

        if (scheduleItems.get(position).isEnabled()) {
            scheduleItems.get(position).setEnabled(false);
        } else {
            for (int i = 0; i < scheduleItems.size(); i++) {
                scheduleItems.get(i).setEnabled(false);
            }
            scheduleItems.get(position).setEnabled(true);
        }
        // Saves before scheduling, so the stored list and the alarms agree.
        saveItems();
        scheduleAlarms();

        // update
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only acts from KitKat on: it makes the status bar translucent and sizes the placeholder view
     * to the status bar height before tinting it.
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

    public void bindViews() {
        scheduleList = (ListView) findViewById(R.id.list_view_schedule);
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        addButton = (FrameLayout) findViewById(R.id.btn_add);
        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
    }

    /**
     * Called from onCreate and again on every onResume, so a theme change made elsewhere shows
     * when the user comes back to this screen.
     */
    public void setupWindow() {

        ThemeManager.applyTheme(this);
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
     * Falls back to 0 when the platform dimension cannot be found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_setting);

        // Set Font
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        ((TextView) findViewById(R.id.title_name)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tv_add)).setTypeface(boldFont);
        store = new BatteryDatabase(getApplicationContext());
        // An unset key reads as the text "NULL"; seeding it with one disabled default entry keeps
        // loadItems from failing on it.
        if (store.getStaticValue("NEW_VALUE_1").equals("NULL"))
            store.updateStaticValue("NEW_VALUE_1", "false_00_00_08_00_2_1@");
        bindViews();
        setupWindow();
        loadItems();
        // The adapter gets this activity together with the shared list.
        adapter = new ScheduleAdapter(this, R.layout.schedule_item, scheduleItems);
        scheduleList.setAdapter(adapter);
    }

    /**
     * Clears the list and drops the adapter reference, then closes the database before calling
     * super.
     */
    @Override
    public void onDestroy() {
        if (scheduleItems != null) {
            scheduleItems.clear();
        }
        scheduleItems = null;
        adapter = null;
        if (store != null) {
            store.closeDatabase();
            store = null;
        }
        super.onDestroy();
    }

    /**
     * The editor is opened without asking for a result, so this is where its changes are picked
     * up: reload, schedule the alarms again, then redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupWindow();
        loadItems();
        scheduleAlarms();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (scheduleItems != null) {
            // The add button is shown only while fewer than five schedules exist.
            if (scheduleItems.size() < 5) {
                findViewById(R.id.btn_add_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btn_add_layout).setVisibility(View.GONE);
            }
        }
    }
}
