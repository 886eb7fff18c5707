/*
 * Tests the charge history screen against two sources. Its summary texts come from what MyService
 * records out of battery broadcasts. Its three LineCharts, one per day in a ViewPager, draw points
 * stored in Realm as BatteryThresholds for today, BatteryReading for yesterday and BatteryRecord
 * for the day before. Helpers store points, open the screen with the main looper idled, and turn
 * each chart's data into "x,y" strings so whole data sets compare as text.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import ixlara.fastcharger.batterysaver.ClockGuard;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.model.BatteryReading;
import ixlara.fastcharger.batterysaver.model.BatteryRecord;
import ixlara.fastcharger.batterysaver.model.BatteryThresholds;
import ixlara.fastcharger.batterysaver.myservice.MyService;
import ixlara.fastcharger.batterysaver.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class BatteryChargeHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs what the
     * screen posted, so texts and charts are final when read.
     */
    private BatteryChargeHistory open() {
        BatteryChargeHistory screen = Robolectric.buildActivity(BatteryChargeHistory.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * A sticky broadcast reaches receivers already registered and stays available to later ones;
     * idling delivers it before returning, and the temperature is fixed because no test here reads
     * it.
     */
    private void battery(int level, int plugged, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("plugged", plugged).putExtra("status", status).putExtra("temperature", 300));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BatteryChargeHistory screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The chart keeps what it was given to draw
    private static Object chartField(LineChart chart, String name) {
        // A field that cannot be found or read fails the test as an AssertionError rather than a
        // checked exception.
        try {
            Field field = LineChart.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Each data set of the chart as its points "x,y", rounded to a hundredth. */
    private static List<String> sets(LineChart chart) {
        List<String> sets = new ArrayList<>();
        for (ILineDataSet set : ((LineData) chartField(chart, "data")).getDataSets()) {
            StringBuilder points = new StringBuilder();
            for (Entry entry : set.getEntries()) {
                // The hour keeps two decimals and the level none, so 7.3f, 55f becomes "7.30,55";
                // every point starts with a space, and trim() removes the one before the first.
                points.append(String.format(" %.2f,%.0f", entry.getX(), entry.getY()));
            }
            sets.add(points.toString().trim());
        }
        return sets;
    }

    private static String point(float hour, float level) {
        return String.format("%.2f,%.0f", hour, level);
    }

    private static void store(RealmObject... points) {
        // Each call sets the default configuration again and writes all given points in one
        // transaction; deleteRealmIfMigrationNeeded discards a file whose schema no longer matches
        // instead of failing.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).deleteRealmIfMigrationNeeded().build());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (RealmObject p : points) realm.copyToRealmOrUpdate(p);
        realm.commitTransaction();
    }

    private static BatteryThresholds today(String id, float hour, float level) {
        BatteryThresholds p = new BatteryThresholds();
        p.setId(id); p.setHour(hour); p.setLevel(level);
        return p;
    }

    private static BatteryReading yesterday(String id, float hour, float level) {
        BatteryReading p = new BatteryReading();
        p.setId(id); p.setHour(hour); p.setLevel(level);
        return p;
    }

    private static BatteryRecord dayBefore(String id, float hour, float level) {
        BatteryRecord p = new BatteryRecord();
        p.setId(id); p.setHour(hour); p.setLevel(level);
        return p;
    }

    @Test
    public void showsTheChargeTheServiceRecordedAndPagesThroughTheThreeDays() {
        // The created service receives the broadcasts below: charging over USB at 35%, full at
        // 100% still on USB, then unplugged and discharging. This is expected to record one full
        // charge from 35% to 100% taking no measurable time.
        Robolectric.buildService(MyService.class).create();
        battery(35, 2, 2);
        battery(100, 2, 5);
        battery(100, 0, 3);

        BatteryChargeHistory screen = open();
        assertEquals("1", text(screen, R.id.value_full));
        assertEquals(app.getString(R.string.history_count_none), text(screen, R.id.value_healthy));
        assertEquals("USB", text(screen, R.id.value_mode));
        assertEquals("0h 0m", text(screen, R.id.value_duration));
        assertEquals("From 35% to 100%", text(screen, R.id.value_quantity));
        assertTrue(text(screen, R.id.value_last_full).matches("\\d\\d:\\d\\d Today"));

        ViewPager pager = screen.findViewById(R.id.chart);
        assertEquals(3, pager.getAdapter().getCount());
        // One page per day, oldest first, opening on the last page (today); the date label follows
        // the page shown.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(DateUtils.getToday(), text(screen, R.id.date));
        pager.setCurrentItem(0);
        assertEquals(DateUtils.getDayBeforeYesterday(), text(screen, R.id.date));
        pager.setCurrentItem(1);
        assertEquals(DateUtils.getYesterday(), text(screen, R.id.date));
    }

    @Test
    public void showsTheDefaultTextsAndNoChartDataBeforeAnyRecord() {
        BatteryChargeHistory screen = open();
        assertEquals(app.getString(R.string.default_record), text(screen, R.id.value_mode));
        assertEquals(app.getString(R.string.default_record), text(screen, R.id.value_duration));
        assertEquals(app.getString(R.string.default_record), text(screen, R.id.value_quantity));
        assertEquals(app.getString(R.string.default_record), text(screen, R.id.value_last_full));
        for (int id : new int[] {R.id.today_chart, R.id.yesterday_chart, R.id.before_yesterday_chart}) {
            LineChart chart = screen.findViewById(id);
            assertNull(chartField(chart, "data"));
            assertEquals(app.getString(R.string.no_chart_data_available), chartField(chart, "noDataText"));
        }
    }

    @Test
    public void eachChartDrawsItsDaysPointsSplitAtFullPoints() {
        // The expected points use the hour read here, while the screen reads its own later; the
        // guard keeps both readings in the same hour and day.
        ClockGuard.awayFromTheTurn();
        // Today only up to the current time; "now" points are drawn in a set of their own
        float now = DateUtils.getCurrentHourFraction();
        // With now at 10.0, say, the points lie at 0, 5 (id full0, at 100%), 7.5 and 10 (id now).
        // The expected sets are all points before now, the point before the full one, the last
        // point before now, a lone 0,0, and that last point joined to the now point.
        store(today("0", 0, 60), today("full0", now / 2, 100), today("3", now * 3 / 4, 95), today("now", now, 90));
        // Yesterday began at its start point: the point before it is left out
        store(yesterday("6.0", 6, 30), yesterday("start", 7.3f, 40), yesterday("8", 8, 55), yesterday("full0", 10.5f, 100),
                yesterday("now", 11, 95), yesterday("12.0", 12, 90), yesterday("24.0", 24, 70));
        List<RealmObject> flat = new ArrayList<>();
        // Thirteen points, 0 to 24 every two hours, all at 50% and with no start, full or now id;
        // they are expected as one unbroken set plus a lone 0,0 set.
        for (int h = 0; h <= 24; h += 2) flat.add(dayBefore("" + h, h, 50));
        store(flat.toArray(new RealmObject[0]));

        BatteryChargeHistory screen = open();
        List<String> todaySets = sets(screen.findViewById(R.id.today_chart));
        assertEquals(point(0, 60) + " " + point(now / 2, 100) + " " + point(now * 3 / 4, 95), todaySets.get(0));
        assertEquals(point(0, 60), todaySets.get(1));
        assertEquals(point(now * 3 / 4, 95), todaySets.get(2));
        assertEquals(point(0, 0), todaySets.get(3));
        assertEquals(point(now * 3 / 4, 95) + " " + point(now, 90), todaySets.get(4));
        assertEquals(5, todaySets.size());

        List<String> yesterdaySets = sets(screen.findViewById(R.id.yesterday_chart));
        assertEquals("8.00,55 10.50,100 12.00,90", yesterdaySets.get(0));
        assertEquals("7.30,40 8.00,55", yesterdaySets.get(1));
        assertEquals("12.00,90 24.00,70", yesterdaySets.get(2));
        assertEquals("0.00,0 7.30,40", yesterdaySets.get(3));
        assertEquals(4, yesterdaySets.size());

        List<String> dayBeforeSets = sets(screen.findViewById(R.id.before_yesterday_chart));
        assertEquals(2, dayBeforeSets.size());
        assertEquals(13, dayBeforeSets.get(0).split(" ").length);
        assertTrue(dayBeforeSets.get(0).startsWith("0.00,50 2.00,50") && dayBeforeSets.get(0).endsWith("24.00,50"));
        assertEquals("0.00,0", dayBeforeSets.get(1));
    }

    @Test
    public void aStartPastTheHalfHourKeepsTheReadingsAfterIt() {
        // Above, the start at 7.3 had a set of its own and the first set began at the 8.00
        // reading; a start at 7.6 leads the first set itself, and the second set still runs from
        // 0,0 to the start.
        store(yesterday("start", 7.6f, 40), yesterday("8.0", 8, 55), yesterday("10.0", 10, 60));
        List<String> sets = sets(open().findViewById(R.id.yesterday_chart));
        assertEquals("7.60,40 8.00,55 10.00,60", sets.get(0));
        assertEquals("0.00,0 7.60,40", sets.get(1));
    }
}
