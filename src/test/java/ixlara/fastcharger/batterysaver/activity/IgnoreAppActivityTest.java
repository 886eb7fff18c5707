/*
 * Exercises the screen that keeps the list of ignored packages in BatteryDatabase. It shows the
 * ignored apps with their count and switches to an add mode that lists the other running apps,
 * user apps before system apps. Tapping a row moves its package into or out of the store. A search
 * box filters either list by label, whatever the case; back first closes the search, then leaves
 * add mode, then finishes.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class IgnoreAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void apps() {
        // Clears the static process registry between tests.
        RunningApps.clear();
    }

    /**
     * Reads the text of one view id from every row the list currently holds, in row order.
     */
    private static List<String> shown(ListView list, int id) {
        List<String> shown = new ArrayList<>();
        for (View row : RunningApps.rows(list)) {
            shown.add(RunningApps.text(row, id));
        }
        return shown;
    }

    /**
     * Finds the row by its shown name and clicks it through performItemClick, passing the row
     * index as both position and id.
     */
    private static void tap(ListView list, String label) {
        List<String> labels = shown(list, R.id.tv_app_name);
        int position = labels.indexOf(label);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void listsTheIgnoredAppsAndAddsOrRemovesThemByTapping() throws Exception {
        RunningApps.run("com.example.mail", 101, "Mail", false, 0);
        RunningApps.run("com.example.maps", 102, "Maps", true, 0);
        RunningApps.run("com.example.keep", 103, "Keep", false, 0);
        RunningApps.run("com.example.clock", 104, "Clock", true, 0);
        RunningApps.run("com.example.notes", 105, "Notes", false, 0);
        BatteryDatabase ignored = new BatteryDatabase(app);
        ignored.insertIgnoredApp("com.example.keep");
        // The type labels are read from resources, so the check holds in any locale.
        String user = app.getString(R.string.user_app), system = app.getString(R.string.system_app);

        // from the settings screen
        IgnoreAppActivity screen = Robolectric.buildActivity(IgnoreAppActivity.class).setup().get();
        RunningApps.runTasks();
        View window = screen.getWindow().getDecorView();
        ListView ignoredList = screen.findViewById(R.id.list_view), others = screen.findViewById(R.id.list_view_app);
        assertEquals(Arrays.asList("Keep"), shown(ignoredList, R.id.tv_app_name));
        assertEquals("1", RunningApps.text(window, R.id.app_count));

        // add mode: the others, user apps (this one too) first
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, others.getVisibility());
        assertEquals(app.getString(R.string.add_app_ignore), RunningApps.text(window, R.id.title_name));
        // This app itself is listed in add mode; its label is read from the package manager rather
        // than written out.
        String self = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        assertEquals(new HashSet<>(Arrays.asList("Mail", "Notes", self, "Maps", "Clock")),
                new HashSet<>(shown(others, R.id.tv_app_name)));
        // Five rows: the three user apps first, then the two system ones. The order of names
        // within each group is not checked.
        assertEquals(Arrays.asList(user, user, user, system, system), shown(others, R.id.tv_app_type));
        tap(others, "Mail");
        // The tapped package is appended to the store and leaves the add list, and the count
        // follows the list shown: five others less Mail gives 4.
        assertEquals(Arrays.asList("com.example.keep", "com.example.mail"), ignored.getIgnoredApps());
        assertEquals("4", RunningApps.text(window, R.id.app_count));

        // the search box filters by label, whatever the case
        screen.findViewById(R.id.btn_search).performClick();
        ((EditText) screen.findViewById(R.id.edt_search)).setText("mA");
        // With Mail gone from the list, only Maps contains ma in any case.
        assertEquals(Arrays.asList("Maps"), shown(others, R.id.tv_app_name));

        // back steps out of search, then out of add mode
        screen.onBackPressed();
        // Back clears the filter, shows all four rows again and hides the search bar.
        assertEquals(4, shown(others, R.id.tv_app_name).size());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_search).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.app_ignore), RunningApps.text(window, R.id.title_name));
        // Back in the ignored list, Mail now appears alongside Keep and is shown first.
        assertEquals(Arrays.asList("Mail", "Keep"), shown(ignoredList, R.id.tv_app_name));

        // Tapping an ignored row removes it from both the store and the list, and the count drops
        // to 1.
        tap(ignoredList, "Keep");
        assertEquals(Arrays.asList("com.example.mail"), ignored.getIgnoredApps());
        assertEquals(Arrays.asList("Mail"), shown(ignoredList, R.id.tv_app_name));
        assertEquals("1", RunningApps.text(window, R.id.app_count));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchFiltersTheIgnoredListAndBackRestoresIt() throws Exception {
        RunningApps.run("com.example.mail", 101, "Mail", false, 0);
        RunningApps.run("com.example.keep", 103, "Keep", false, 0);
        BatteryDatabase ignored = new BatteryDatabase(app);
        ignored.insertIgnoredApp("com.example.mail");
        ignored.insertIgnoredApp("com.example.keep");
        IgnoreAppActivity screen = Robolectric.buildActivity(IgnoreAppActivity.class).setup().get();
        RunningApps.runTasks();
        ListView ignoredList = screen.findViewById(R.id.list_view);

        screen.findViewById(R.id.btn_search).performClick();
        EditText search = screen.findViewById(R.id.edt_search);
        // EE matches Keep but not Mail; an empty query shows both, and x matches neither.
        search.setText("EE");
        assertEquals(Arrays.asList("Keep"), shown(ignoredList, R.id.tv_app_name));
        search.setText("");
        assertEquals(2, shown(ignoredList, R.id.tv_app_name).size());
        search.setText("x");
        assertTrue(shown(ignoredList, R.id.tv_app_name).isEmpty());

        // Back closes the search and restores the full list; only the second back finishes the
        // screen.
        screen.onBackPressed();
        assertEquals(2, shown(ignoredList, R.id.tv_app_name).size());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
