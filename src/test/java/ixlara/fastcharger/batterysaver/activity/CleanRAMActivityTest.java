/*
 * Drives the RAM-cleaning screen under Robolectric, with running processes registered through the
 * RunningApps shadow and ignored packages kept in BatteryDatabase. The main test opens the screen
 * as the dashboard does and checks the used-RAM figure and the sorted, ticked list. It then checks
 * the boost total as rows are tapped, the packages killed on boost and the result handed back on
 * done. The other two tests pin when the background scan runs. In one it runs inline during setup;
 * in the other it runs only after the screen is destroyed, where it must end without throwing.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class CleanRAMActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * RunningApps keeps its processes and its killed list in static state, so each test starts by
     * emptying them.
     */
    @Before
    public void apps() {
        RunningApps.clear();
    }

    /**
     * Reduces a list row to name|type|size|ticked. The tick is read from the resource the check
     * image's drawable was created from, compared with R.drawable.checked.
     */
    private static String row(View row) {
        int tick = shadowOf(((ImageView) row.findViewById(R.id.img_check)).getDrawable()).getCreatedFromResId();
        return RunningApps.text(row, R.id.tv_app_name) + "|" + RunningApps.text(row, R.id.tv_app_type) + "|"
                + RunningApps.text(row, R.id.tv_app_size) + "|" + (tick == R.drawable.checked ? "ticked" : "unticked");
    }

    @Test
    public void listsTheRunningAppsAndBoostKillsTheTickedOnes() throws Exception {
        RunningApps.run("com.example.mail:sync", 101, "Mail", false, 512);
        // Sizes are given in KB, as the expected labels show: 512 prints as 512 KB, 50*1024 as
        // 50.00 MB and 2*1024*1024 as 2.00 GB.
        RunningApps.run("com.example.maps", 102, "Maps", true, 2 * 1024 * 1024);
        RunningApps.run("com.example.keep", 103, "Keep", false, 50 * 1024);
        RunningApps.run("com.example.gone", 105, null, false, 9999);
        RunningApps.run("ixlara.fastcharger.batterysaver:remote", 104, "Self", false, 3000);
        BatteryDatabase ignored = new BatteryDatabase(app);
        ignored.insertIgnoredApp("com.example.keep");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Free memory is the total less 1536 MB, in bytes, so the used figure read back is 1536
        // MB, printed as 1.50 GB.
        memory.availMem = (RunningApps.totalRamMb() - 1536) * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        // as the dashboard's RAM wheel sends it
        Intent intent = new Intent(app, CleanRAMActivity.class);
        intent.putExtra("KILL", false);
        CleanRAMActivity screen = Robolectric.buildActivity(CleanRAMActivity.class, intent).setup().get();
        View window = screen.getWindow().getDecorView();
        assertEquals("1.50 GB", RunningApps.text(window, R.id.tv_ram_current));
        // Back, pressed before the list is filled, must not close the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        RunningApps.runTasks();
        RunningApps.settle();

        // by memory, the largest first; the ignored app unticked; this app and an unknown one left out
        ListView list = screen.findViewById(R.id.list_view);
        List<View> rows = RunningApps.rows(list);
        assertEquals(Arrays.asList("Maps|System app|2.00 GB|ticked", "Keep|User app|50.00 MB|unticked",
                "Mail|User app|512 KB|ticked"), Arrays.asList(row(rows.get(0)), row(rows.get(1)), row(rows.get(2))));
        assertEquals(3, rows.size());
        assertEquals("3", RunningApps.text(window, R.id.app_count));
        // The total counts only ticked rows: Maps at 2 GB plus Mail at 512 KB still prints as 2.00
        // GB.
        assertEquals("Boost 2.00 GB", RunningApps.text(window, R.id.tv_scanning));

        // Ticking an ignored row removes it from the store, and unticking adds it. After Keep goes
        // on and Maps goes off, the store holds only Maps, and the total falls to Keep's 50 MB
        // plus Mail's 512 KB, printed as 50 MB.
        rows.get(1).performClick();
        rows.get(0).performClick();
        assertEquals(Collections.singletonList("com.example.maps"), ignored.getIgnoredApps());
        rows = RunningApps.rows(list);
        assertEquals("Maps|System app|2.00 GB|unticked", row(rows.get(0)));
        assertEquals("Keep|User app|50.00 MB|ticked", row(rows.get(1)));
        assertEquals("Boost   50 MB", RunningApps.text(window, R.id.tv_scanning));

        screen.findViewById(R.id.btn_boost).performClick();
        // The kills happen on the click itself, in list order, and the :sync suffix is cut from
        // Mail's process name.
        assertEquals(Arrays.asList("com.example.keep", "com.example.mail"), RunningApps.killed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RunningApps.runTasks(screen, () -> { });
        assertFalse(screen.isFinishing());
        RunningApps.settle();
        assertEquals("Boosted 50 MB", RunningApps.text(window, R.id.tv_boost_complete_info));
        screen.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(11, shadowOf(screen).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    @Test
    public void anIgnoredAppStartsUntickedWhenTheScanRunsAtOnce() {
        RunningApps.run("com.example.keep", 103, "Keep", false, 50 * 1024);
        new BatteryDatabase(app).insertIgnoredApp("com.example.keep");
        // Tasks run inline as they are submitted, so the scan finishes during setup and the stored
        // ignore must already apply to the first fill.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent intent = new Intent(app, CleanRAMActivity.class).putExtra("KILL", false);
        CleanRAMActivity screen = Robolectric.buildActivity(CleanRAMActivity.class, intent).setup().get();
        RunningApps.settle();
        assertEquals("Keep|User app|50.00 MB|unticked", row(RunningApps.rows(screen.findViewById(R.id.list_view)).get(0)));
    }

    @Test
    public void aScanThatRunsAfterTheScreenIsLeftEndsQuietly() {
        RunningApps.run("com.example.mail", 101, "Mail", false, 512);
        List<Runnable> scans = new ArrayList<>();
        // The scan is captured unrun and only run after destroy; the test passes if neither the
        // scan nor the main-looper work it posts throws.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);

        Intent intent = new Intent(app, CleanRAMActivity.class).putExtra("KILL", false);
        Robolectric.buildActivity(CleanRAMActivity.class, intent).setup().pause().stop().destroy();
        scans.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
