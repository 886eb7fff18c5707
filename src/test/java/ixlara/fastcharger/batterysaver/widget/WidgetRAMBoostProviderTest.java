/*
 * Robolectric tests of the RAM boost widget, run with ShadowWidgetHost. The shadow ActivityManager
 * supplies available memory and the running services the widget scans. The boost's AsyncTask work
 * is captured in boostTasks and run later by runBoost. This lets a test change available memory
 * between the kill request and the redraw, as the freed RAM would. Expected text and progress are
 * computed from the host's /proc/meminfo total, the same source the app reads.
 */
package ixlara.fastcharger.batterysaver.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetRAMBoostProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    // the host's total RAM, read as the app reads it: MemTotal in kB on the first line
    private final long totalMb = Long.parseLong(DeviceInfo.readFile("/proc/meminfo").split("\n")[0].split("\\s+")[1]) / 1024;
    /**
     * JUnit builds a new test object per test, so each test starts with an empty task list.
     */
    private final ArrayList<Runnable> boostTasks = new ArrayList<>();

    private void setAvailableMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes to bytes, since MemoryInfo.availMem is in bytes.
        info.availMem = mb * 1024 * 1024;
        shadowOf(am).setMemoryInfo(info);
    }

    private String percentUsed(long availableMb) {
        // Integer division gives whole percents. For example, total 8000 MB with 2000 MB available
        // gives 6000 × 100 / 8000 = 75, shown as "75%".
        return (totalMb - availableMb) * 100 / totalMb + "%";
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, String process) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // The service component and its process name are set separately, so a test can give a
        // package a process name that differs from it.
        info.service = new ComponentName(pkg, pkg + ".Worker");
        info.process = process;
        return info;
    }

    private View newWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetRAMBoostProvider.class, R.layout.widget_ram_boots);
        return shadowOf(manager).getViewFor(id);
    }

    // A tap on the widget, with the boost's animation held until runBoost
    private void tap(View widget) {
        // The executor is replaced before the click, so the boost task is queued in boostTasks
        // instead of running.
        ShadowPausedAsyncTask.overrideExecutor(boostTasks::add);
        widget.findViewById(R.id.btnlayout_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runBoost() {
        for (Runnable task : boostTasks) task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapKillsTheOtherAppsAndTheBarShowsTheFreedRam() {
        // A quarter of RAM available means about 75 % shown as used.
        long available = totalMb / 4;
        setAvailableMb(available);
        View widget = newWidget();
        assertEquals(percentUsed(available), ((TextView) widget.findViewById(R.id.tv)).getText().toString());

        shadowOf(am).setServices(Arrays.asList(service("com.example.game", "com.example.game:remote")));
        tap(widget);
        // The shadow records the package passed to the kill request; the game's service put it on
        // the list.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        setAvailableMb(available + 300);   // what the kill freed
        runBoost();
        // After the held task runs, the text reflects the raised available memory.
        assertEquals(percentUsed(available + 300), ((TextView) widget.findViewById(R.id.tv)).getText().toString());
        // The progress bar holds the same whole-percent value as the text.
        assertEquals((totalMb - available - 300) * 100 / totalMb,
                ((ProgressBar) widget.findViewById(R.id.progressBar1)).getProgress());
        // The toast reports the 300 MB difference between the memory seen before and after the
        // boost.
        assertEquals(app.getString(R.string.boosted) + " 300" + app.getString(R.string.mb),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAppItselfAndIgnoredAppsAreSparedAndNothingFreedSaysAlreadyBoosted() {
        setAvailableMb(totalMb / 2);
        BatteryDatabase db = new BatteryDatabase(app);
        db.insertIgnoredApp("com.example.mail");
        db.closeDatabase();
        // One service is the app's own, under a ":service" process, and the other belongs to the
        // ignored mail app. Neither may be killed.
        shadowOf(am).setServices(Arrays.asList(
                service(app.getPackageName(), app.getPackageName() + ":service"),
                service("com.example.mail", "com.example.mail")));
        tap(newWidget());
        runBoost();
        // Null means no kill request was made at all.
        assertNull(shadowOf(am).getBackgroundPackage());
        // Available memory did not change, so nothing was freed and the toast says the phone is
        // already boosted.
        assertEquals(app.getString(R.string.phone_boosted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServiceUpdateRedrawsTheBar() {
        setAvailableMb(totalMb / 2);
        View widget = newWidget();
        setAvailableMb(totalMb / 5);
        // The update broadcast redraws from the new available memory. ShadowWidgetHost applies the
        // views to every widget of the provider, so the existing view changes.
        app.sendBroadcast(new Intent("COM_UPDATE_WIDGET"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(percentUsed(totalMb / 5), ((TextView) widget.findViewById(R.id.tv)).getText().toString());
    }
}
