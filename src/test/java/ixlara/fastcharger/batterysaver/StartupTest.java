/*
 * Checks the launch path under Robolectric. Settings are written to BatteryDatabase before the
 * splash runs. The splash finishes after its fades and hands over to ActivityQC. ActivityQC then
 * applies the stored language and theme, and starts MyService unless ActivityManager already lists
 * it as running. Each AsyncTask of a test runs on a real thread, and its future is collected so
 * tearDown can wait for all of them.
 */
package ixlara.fastcharger.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.myservice.MyService;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the executor installed in setUp, with one future per AsyncTask execution, and read
     * only in tearDown.
     */
    private final List<Future<?>> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        // Each AsyncTask is kept so the test can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(task -> tasks.add(CompletableFuture.runAsync(task, AsyncTask.THREAD_POOL_EXECUTOR)));
    }

    @After
    public void tearDown() throws Exception {
        // The size is read again on every pass, so a task started by another task while earlier
        // ones are awaited is waited on too; get() rethrows a task's failure, which fails the
        // test.
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).get();
        }
    }

    @Test
    public void splashHandsOnToTheMainScreenWithItsDashboard() {
        // The settings are written and the database closed before the splash exists, so the
        // screens find them at startup: language "pt BR" is expected to become the pt_BR locale
        // and theme "2" the indigo colours checked below.
        BatteryDatabase settings = new BatteryDatabase(app);
        settings.updateStaticValue("LANGUAGE", "pt BR");
        settings.updateStaticValue("THEMES", "2");
        settings.closeDatabase();

        ActivityController<ActivitySplish> splash = Robolectric.buildActivity(ActivitySplish.class).setup();
        // three chained 300 ms fades
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.get().isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(splash.get()).getPendingTransitionEnterAnimationResourceId());
        // Robolectric only records the started intent, so the main screen is built from that same
        // intent below.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityQC.class.getName(), next.getComponent().getClassName());

        ActivityQC main = Robolectric.buildActivity(ActivityQC.class, next).setup().get();
        // Runs what ActivityQC posted to the main looper during setup before its views, service
        // and locale are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.btn_menu));
        assertNotNull(main.findViewById(R.id.layout_battety_more_info));
        // ActivityManager reports no running service in this test, so the main screen is expected
        // to start MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals(new Locale("pt", "BR"), main.getResources().getConfiguration().locale);
        int indigo = main.getResources().getColor(R.color.color_idigo_1);
        assertEquals(indigo, ((ColorDrawable) main.findViewById(R.id.view_drawer).getBackground()).getColor());
        assertEquals(indigo, ((ColorDrawable) main.findViewById(R.id.layout_main_info).getBackground()).getColor());
    }

    @Test
    public void aRunningServiceIsNotStartedAgain() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyService.class);
        // ActivityManager now lists MyService as running, so building ActivityQC is expected to
        // start no service at all.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(ActivityQC.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
