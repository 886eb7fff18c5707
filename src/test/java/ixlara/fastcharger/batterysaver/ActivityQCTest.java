/*
 * Drives the main screen, ActivityQC, under Robolectric and checks what its side menu, back button
 * and pro offer do. Each test builds a fresh activity with start() and acts on views with click().
 * After each action the paused main looper runs one frame, so layout and queued messages settle
 * before the asserts. Started activities are read back from the activity's shadow, and dialogs and
 * toasts from ShadowDialog and ShadowToast. Settings go through BatteryDatabase, whose values last
 * across start() calls within a test, so a test can store a level and then start again.
 */
package ixlara.fastcharger.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import ixlara.fastcharger.batterysaver.activity.BatteryChargeHistory;
import ixlara.fastcharger.batterysaver.activity.BatteryInfoActivity;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.DeviceAdminActivity;
import ixlara.fastcharger.batterysaver.activity.MonitorActivity;
import ixlara.fastcharger.batterysaver.activity.PolicyView;
import ixlara.fastcharger.batterysaver.activity.SettingActivity;
import ixlara.fastcharger.batterysaver.billing.IabHelper;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityQCTest {
    /**
     * Start of every store address the screen opens: the drawer's developer entries add
     * "developer?id=", and the rating adds "details?id=" with the package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Futures of the AsyncTasks the app starts, filled by the executor set in setUp and drained in
     * tearDown.
     */
    private final List<Future<?>> tasks = new ArrayList<>();
    private ActivityQC main;

    @Before
    public void setUp() {
        // Frames come only as the test moves the clock; each AsyncTask is kept so the test can
        // wait for it.
        ShadowChoreographer.setPaused(true);
        // Each AsyncTask runs on the real thread pool instead of Robolectric's paused executor,
        // and its future is recorded so tearDown can wait on it.
        ShadowPausedAsyncTask.overrideExecutor(task -> tasks.add(CompletableFuture.runAsync(task, AsyncTask.THREAD_POOL_EXECUTOR)));
    }

    @After
    public void tearDown() throws Exception {
        // The owned item is static state, so it is cleared here; otherwise an owned purchase from
        // one test would hide the offer and the ads in the next.
        IabHelper.setOwnedForTest(null);
        for (int i = 0; i < tasks.size(); i++) {
            // get() blocks until the task ends and rethrows its failure as ExecutionException, so
            // a task that crashed fails the test that started it.
            tasks.get(i).get();
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        start();
        // The dashboard is the first fragment the activity adds.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof BatteryHomeFragment);
        TextView home = entry(R.string.battery_doctor);
        // The drawer starts closed, so its entries are in the view tree but not shown until the
        // menu button opens it.
        assertFalse(home.isShown());
        click(main.findViewById(R.id.btn_menu));
        assertTrue(home.isShown());

        assertOpens(R.string.saving_mode, BatterySaverActivity.class);
        // getBooleanExtra defaults to true here, so the check passes only when KILL is sent and is
        // false; the uninstall check below does the reverse, with a default of false.
        assertFalse(assertOpens(R.string.clean_up, CleanJunkActivity.class).getBooleanExtra("KILL", true));
        assertOpens(R.string.device_cooler, CoolDownCPUActivity.class);
        assertOpens(R.string.mode_name_monitor, MonitorActivity.class);
        assertOpens(R.string.battery_history, BatteryChargeHistory.class);
        assertOpens(R.string.device_info, BatteryInfoActivity.class);
        assertOpens(R.string.action_settings, SettingActivity.class);
        assertTrue(assertOpens(R.string.uninstall, DeviceAdminActivity.class).getBooleanExtra("UNINSTALL", false));
        assertOpens(R.string.about_us_privacy_policy, PolicyView.class);
        // Both entries open a developer page in the store rather than a screen of the app, so only
        // the action and the address are checked, not a class.
        for (int title : new int[] {R.string.more_app, R.string.battery_doctor_studio}) {
            Intent view = assertOpens(title, null);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith(STORE + "developer?id="));
        }
    }

    @Test
    public void backWithANetworkOffersTheRatingThatOpensTheStore() {
        start();
        // With Robolectric's default active network and no rating stored, back shows the exit
        // dialog instead of finishing.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());

        click(exit.findViewById(R.id.btn_ok));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "details?id=" + main.getPackageName(), store.getDataString());
        // Rating stores level 2 in TEMP_REMINDER_LEVEL; quitting through the dialog stores 1, as
        // the next test shows.
        assertEquals("2", setting("TEMP_REMINDER_LEVEL"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesThroughTheDialogOrASecondPress() {
        // quit in the exit dialog
        start();
        main.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit));
        assertTrue(main.isFinishing());
        assertEquals("1", setting("TEMP_REMINDER_LEVEL"));

        // after a rating: the first press asks for a second, the second leaves
        setting("TEMP_REMINDER_LEVEL", "2");
        assertPressTwiceToLeave();

        // the same without a network, before any rating
        setting("TEMP_REMINDER_LEVEL", "1");
        // Removing the active network keeps the dialog away even though no rating was made, so
        // back falls to the two-press exit.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertPressTwiceToLeave();
    }

    @Test
    public void goProFailsUnpaidAndKeepsTheAds() {
        start();
        View getPro = main.findViewById(R.id.icon_get_pro);
        assertEquals(View.VISIBLE, getPro.getVisibility());
        // One child in the ad container means an ad view was added to it.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adFBView)).getChildCount());
        click(getPro);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());

        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        // With no owned item set, the purchase fails with this exact toast text, and both the
        // offer and the ads stay.
        assertEquals("Purchase failed , please try again a later", ShadowToast.getTextOfLatestToast());
        assertTrue(PurchaseManager.shouldShowInApp(app));
        assertEquals(View.VISIBLE, getPro.getVisibility());
    }

    @Test
    public void anOwnedPurchaseRemovesTheOfferAndTheAds() {
        start();
        // Set after start(), while the pro icon still shows, so only the purchase flow started by
        // the dialog sees the item.
        IabHelper.setOwnedForTest("battery_doctor_pro");
        click(main.findViewById(R.id.icon_get_pro));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(PurchaseManager.shouldShowInApp(app));

        // A fresh activity reads the stored purchase state, so the offer and ad views are checked
        // on it rather than on the activity that made the purchase.
        start();
        assertEquals(View.GONE, main.findViewById(R.id.icon_get_pro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_ad).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adFBView)).getChildCount());
    }

    private void start() {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        main = Robolectric.buildActivity(ActivityQC.class).setup().get();
        frame();
    }

    // One frame: the layout pass a change asked for, then the messages queued behind it
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void click(View view) {
        view.performClick();
        frame();
    }

    private String setting(String name) {
        // Each read and write opens and closes its own BatteryDatabase, so the test holds no open
        // handle while the activity uses the database.
        BatteryDatabase database = new BatteryDatabase(app);
        String value = database.getStaticValue(name);
        database.closeDatabase();
        return value;
    }

    private void setting(String name, String value) {
        BatteryDatabase database = new BatteryDatabase(app);
        database.updateStaticValue(name, value);
        database.closeDatabase();
    }

    private void assertPressTwiceToLeave() {
        start();
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Opens the drawer with the dashboard's menu button, picks an entry, and gives the intent it
    // started (checked against the screen when one is given).
    private Intent assertOpens(int title, Class<?> screen) {
        // The drawer closes after each pick, so it is opened again for every entry.
        click(main.findViewById(R.id.btn_menu));
        // The click listener sits on the title's parent row, the view entry() checked, not on the
        // text itself.
        click((View) entry(title).getParent());
        // The entry no longer being shown proves the drawer closed after the pick.
        assertFalse(entry(title).isShown());
        Intent started = shadowOf(main).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    // The drawer entry's title
    private TextView entry(int title) {
        // Breadth-first walk of the window's view tree: views serves as both queue and visited
        // list, and grows as each group's children are appended.
        List<View> views = new ArrayList<>();
        views.add(main.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Requiring a parent with a click listener skips other text views that carry the same
            // string.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(main.getString(title))
                    && ((View) view.getParent()).hasOnClickListeners()) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        // Reached only when no view in the whole tree matches.
        throw new AssertionError("no drawer entry " + main.getString(title));
    }
}
