/*
 * Drives the running-apps screen through the RunningApps shadow. Services and their PSS are set
 * before the screen opens, then its held background task is run to fill the list, and rows are
 * read after a forced layout. Stop opens the system app details for the row's package, and the
 * returned result makes the screen rebuild the list.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import ixlara.fastcharger.batterysaver.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class MonitorActivityTest {

    @Before
    public void apps() {
        // The shadow's lists are static, so they are emptied for each test; AsyncTasks are also
        // held from here until runTasks.
        RunningApps.clear();
    }

    @Test
    public void showsEachAppsShareOfRamAndStopRebuildsTheList() throws Exception {
        RunningApps.run("com.example.mail:sync", 101, "Mail", false, 300 * 1024);
        RunningApps.run("com.example.maps", 102, "Maps", true, 800 * 1024);
        // Only Maps and Mail get rows: this package is not installed since its label is null, and
        // the next process is in the app's own package.
        RunningApps.run("com.example.gone", 103, null, false, 900 * 1024);
        RunningApps.run("ixlara.fastcharger.batterysaver:remote", 104, "Self", false, 900 * 1024);
        // from the drawer
        MonitorActivity screen = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        RunningApps.runTasks();

        ListView list = screen.findViewById(R.id.list_view);
        List<View> rows = RunningApps.rows(list);
        assertEquals(2, rows.size());
        long total = RunningApps.totalRamMb();
        assertEquals("Maps", RunningApps.text(rows.get(0), R.id.tv_app_name));
        // PSS is given in kB, so 800 * 1024 kB is 800 MB; with a MemTotal of 4096 MB, Maps reads
        // 19.5% and Mail 7.3%.
        assertEquals(String.format("%.1f%%", 800 * 100f / total), RunningApps.text(rows.get(0), R.id.tv_percent));
        assertEquals("Mail", RunningApps.text(rows.get(1), R.id.tv_app_name));
        assertEquals(String.format("%.1f%%", 300 * 100f / total), RunningApps.text(rows.get(1), R.id.tv_percent));
        assertEquals(screen.getString(R.string.running), RunningApps.text(rows.get(0), R.id.tv_status));

        rows.get(0).findViewById(R.id.btn_stop).performClick();
        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.intent.getAction());
        assertEquals("package:com.example.maps", details.intent.getDataString());
        // Ends the package's services as Force stop would, before the result comes back to the
        // screen.
        RunningApps.stop("com.example.maps");
        shadowOf(screen).receiveResult(details.intent, Activity.RESULT_CANCELED, null);

        rows = RunningApps.rows(list);
        assertEquals(screen.getString(R.string.stoped), RunningApps.text(rows.get(0), R.id.tv_status));
        assertEquals(String.format("%.1f%%", 0f), RunningApps.text(rows.get(0), R.id.tv_percent));
        assertFalse(rows.get(0).findViewById(R.id.btn_stop).isEnabled());
        assertEquals(screen.getString(R.string.running), RunningApps.text(rows.get(1), R.id.tv_status));
        assertTrue(rows.get(1).findViewById(R.id.btn_stop).isEnabled());
    }
}
