/*
 * Exercises CleanJunkActivity under Robolectric on a file tree in external storage and on packages
 * registered with the shadow package manager. junk() lays out files for each of the five result
 * groups, with sizes chosen so every group total can be worked out by hand. scan() starts the
 * activity and waits for its scan task, and clean() presses the clean button and waits for the
 * done view. Rows of the expandable result list are found from packed positions, ticked through
 * their checkboxes and read back through their check drawables. Assertions compare the shown
 * sizes, the files left on disk, the result handed to the caller and whether the process was
 * killed.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.junk.ScanFragment;
import ixlara.fastcharger.batterysaver.junk.SizeFormatter;

// A tall screen, so the result list lays out every row.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1800dp")
public class CleanJunkActivityTest {
    /**
     * Group positions in the result list, in the order the groups are shown.
     */
    static final int SYSTEM = 0, APK = 1, AD = 2, DOWNLOAD = 3, BIN = 4;
    /**
     * The cached package's internal plus external cache: 3,000,000 + 145,728 = 3,145,728 bytes,
     * exactly 3 × 2^20, which is why the row reads "3 MB".
     */
    static final long CACHE = 3_000_000 + 145_728;
    /**
     * 2^20 = 1,048,576 bytes.
     */
    static final long MB = 1 << 20;

    /**
     * Replaced by each scan() call, so after a recreate both fields must be read again.
     */
    CleanJunkActivity activity;
    ExpandableListView list;

    static File file(String path) {
        // Paths are relative to the external storage root, where the scan finds the fixture files.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static String path(String path) {
        return file(path).getAbsolutePath();
    }

    // A sparse file of the given length
    static void make(String path, long length) throws Exception {
        File f = file(path);
        // Parent folders are created first; setLength gives the file its size without writing any
        // data.
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(length);
        }
    }

    // An installed package with the cache sizes the system reports for it
    static void installed(String name, String label, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        // The shadow package manager reports these cache stats for the package and gives it a
        // plain green icon for its list row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(name, new ColorDrawable(0xFF00FF00));
    }

    static void cachedPackage() {
        // 3,000,000 internal and 145,728 external cache bytes, adding up to CACHE.
        installed("com.example.cachey", "Cachey", 3_000_000, 145_728);
    }

    static void junk() throws Exception {
        cachedPackage();
        // Group sizes the scan should find: APK 2000 + 3000 + 5000 = 10,000 with the hidden-folder
        // copy left out; ad cache 500 + 700 + 40,000 plus a 4096-byte empty folder = 45,296;
        // downloads 100,000 + 20,000 + 15 MB; large files only the 12 MB video.
        make("old.apk", 2000);
        make("Apps/sub/x.apk", 3000);
        make(".hidden/y.apk", 3000);
        make("Download/setup.apk", 5000);
        make("app.log", 500);
        make("Movies/cache.tmp", 700);
        make("UnityAdsVideoCache/v1.dat", 40_000);
        file("Empty").mkdirs();
        make("Download/doc.pdf", 100_000);
        make("Download/sub/pic.jpg", 20_000);
        make("Download/huge.iso", 15 * MB);
        make("Movies/big.mp4", 12 * MB);
        // One byte short of 10 MB, so it is not counted as a large file.
        make("Movies/almost.mp4", 10 * MB - 1);
        // A file inside the package's own Android/data cache folder, which the clean is expected
        // to leave in place here.
        make("Android/data/com.example.cachey/cache/c.bin", 4000);
    }

    /**
     * KILL=false is added only for a drawer-style start; a notification-style start carries no
     * extras, and then the activity ends the process when it is destroyed.
     */
    static Intent intent(boolean fromDrawer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanJunkActivity.class);
        if (fromDrawer) {
            intent.putExtra("KILL", false);
        }
        return intent;
    }

    // The scan and the clean run on AsyncTask threads; the main looper runs their callbacks.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 seconds. Each round lets 50 ms of main-looper time pass so posted
        // callbacks run, then sleeps briefly so the background thread can make progress; the
        // closing 100 ms runs callbacks queued after the condition became true.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    ActivityController<CleanJunkActivity> scan(Intent intent) throws Exception {
        ActivityController<CleanJunkActivity> controller =
                Robolectric.buildActivity(CleanJunkActivity.class, intent).setup();
        activity = controller.get();
        // The result list is read only once the scan task has finished and its result has reached
        // the main thread.
        waitFor(() -> activity.scanTask.getStatus() == AsyncTask.Status.FINISHED);
        list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        return controller;
    }

    void clean() throws Exception {
        activity.findViewById(R.id.btn_boost).performClick();
        // The done button becomes visible when cleaning has finished.
        waitFor(() -> activity.findViewById(R.id.ll_btn_done).getVisibility() == View.VISIBLE);
    }

    void settle() {
        // Lets 100 ms of main-looper time pass so work that a click posts has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // A text in the activity's own layout
    String shown(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    String total() {
        return shown(R.id.tv_scanning);
    }

    String totalOf(long bytes) {
        // Builds the text the clean button's label should show: the clean word, a space and the
        // formatted size.
        return activity.getString(R.string.clean) + " " + SizeFormatter.formatSize(bytes);
    }

    List<Object> children(int group) {
        // Children are the keys that rows are found by: package labels in the system cache group,
        // fixed names in the ad cache group, and absolute paths in the other three groups.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<Object> out = new ArrayList<>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            out.add(adapter.getChild(group, c));
        }
        return out;
    }

    // The row of a group (key null) or of the child with that key
    View row(int group, String key) {
        // The packed group or child position is turned into a flat list position, and the child
        // index is that position minus the first visible one; the tall screen keeps every row laid
        // out, so getChildAt finds it.
        long packed = key == null ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, children(group).indexOf(key));
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    void tick(int group, String key) {
        // Groups and items have separate checkbox views, so the id depends on whether a key is
        // given.
        row(group, key).findViewById(key == null ? R.id.cb_group : R.id.cb_item).performClick();
        settle();
    }

    boolean ticked(int group, String key) {
        ImageView box = (ImageView) row(group, key).findViewById(key == null ? R.id.img_cb_group : R.id.img_cb);
        // A box counts as ticked only if its drawable was created from R.drawable.checked.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.checked;
    }

    @Test
    public void headerShowsUsedAndTotalStorage() throws Exception {
        // External storage on its own partition adds to the totals: 3,000,000 blocks in all, 750,000 free
        ShadowEnvironment.setIsExternalStorageEmulated(false);
        // With 4096-byte blocks the total is 3,000,000 × 4096 bytes, about 11.44 GB, and the used
        // figure is 3,000,000 − 750,000 = 2,250,000 blocks, about 8.58 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 500_000, 500_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 250_000, 250_000);
        scan(intent(true));
        String gb = activity.getString(R.string.gb);
        assertEquals(String.format("%.2f", 3_000_000 * 4096.0 / MB / 1024) + gb, shown(R.id.tv_ram_total));
        assertEquals(String.format("%.2f", 2_250_000 * 4096.0 / MB / 1024) + gb, shown(R.id.tv_ram_current));

        // Emulated external storage is the data partition: counted once; below 1024 MB in whole MB
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        // 100,000 blocks × 4096 = 409,600,000 bytes, about 390.6 MB, shown as "390"; 60,000 used
        // blocks come to about 234.4 MB, shown as "234", so the fraction is cut off, not rounded.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 40_000, 40_000);
        scan(intent(true));
        String mb = activity.getString(R.string.mb);
        assertEquals("390" + mb, shown(R.id.tv_ram_total));
        assertEquals("234" + mb, shown(R.id.tv_ram_current));
    }

    @Test
    public void scanEndsEachPhaseWithACheckAndShowsTheTotal() throws Exception {
        junk();
        scan(intent(true));
        // The scan fragment keeps its own spinner, check image and size text for each of the five
        // phases.
        ScanFragment scan = activity.scanFragment;
        View[] spinners = {scan.getSystemCacheProgress(), scan.getApkProgress(), scan.getAdCacheProgress(),
                scan.getDownloadProgress(), scan.getBinProgress()};
        View[] checks = {scan.getSystemCacheImage(), scan.getApkImage(), scan.getAdCacheImage(),
                scan.getDownloadImage(), scan.getBinImage()};
        TextView[] texts = {scan.getSystemCacheSizeText(), scan.getApkSizeText(), scan.getAdCacheSizeText(),
                scan.getDownloadSizeText(), scan.getBinSizeText()};
        for (int phase = 0; phase < 5; phase++) {
            assertEquals(View.GONE, spinners[phase].getVisibility());
            assertEquals(View.VISIBLE, checks[phase].getVisibility());
        }
        // Expected phase totals traced from junk(): CACHE, 10,000, 45,296, 120,000 + 15 MB and 12
        // MB.
        long[] sizes = {CACHE, 10_000, 45_296, 120_000 + 15 * MB, 12 * MB};
        long sum = 0;
        for (int phase = 0; phase < 5; phase++) {
            assertEquals(SizeFormatter.formatSize(sizes[phase]), texts[phase].getText().toString());
            sum += sizes[phase];
        }
        // 31,632,576 bytes in the header, as a number and a unit
        assertEquals(31_632_576, sum);
        // 31,632,576 / 1,048,576 ≈ 30.17, shown to one decimal, with the unit in a separate view.
        assertEquals("30.2", shown(R.id.tv_ram_scan_finish));
        assertEquals("MB", shown(R.id.tv_ram_unit));
    }

    @Test
    public void resultShowsTheFiveGroupsWithTheCachesTicked() throws Exception {
        junk();
        scan(intent(true));
        String[] titles = {activity.getString(R.string.system_cache), activity.getString(R.string.obsolete_apk),
                activity.getString(R.string.ad_cache), activity.getString(R.string.downloaded_file),
                activity.getString(R.string.large_file)};
        // unticked groups show nothing to clean
        long[] shown = {CACHE, 0, 45_296, 0, 0};
        // Each group row is checked for its title, its shown size and whether its box starts
        // ticked.
        for (int g = 0; g < 5; g++) {
            assertEquals(titles[g], text(row(g, null), R.id.tv_name_group));
            assertEquals(SizeFormatter.formatSize(shown[g]), text(row(g, null), R.id.tv_size_group));
            assertEquals(g == SYSTEM || g == AD, ticked(g, null));
        }
        assertEquals(Arrays.asList("Cachey"), children(SYSTEM));
        View cache = row(SYSTEM, "Cachey");
        assertEquals("3 MB", text(cache, R.id.tv_size_item));
        // without a box the size stands at the row's right edge and the name beside it on the left
        View name = cache.findViewById(R.id.tv_name_item), size = cache.findViewById(R.id.tv_size_item);
        // The size's right edge must meet the row's width less its right padding.
        assertEquals(cache.getWidth() - cache.getPaddingRight(), size.getRight());
        assertTrue(name.getWidth() > 0 && name.getRight() <= size.getLeft());
        assertTrue(ticked(AD, "Log"));
        assertFalse(ticked(APK, path("old.apk")));
        // The header total is the sum of the two ticked groups: 3,145,728 + 45,296 = 3,191,024
        // bytes.
        assertEquals(totalOf(CACHE + 45_296), total());
        assertTrue(activity.findViewById(R.id.btn_boost).isClickable());
    }

    @Test
    public void eachPhaseTakesItsOwnFiles() throws Exception {
        junk();
        // One package with no cache at all, and one with 5,000,000 bytes of external cache only.
        installed("com.example.clean", "Clean", 0, 0);
        installed("com.example.big", "Big", 0, 5_000_000);
        scan(intent(true));
        // packages with a cache, largest first, external cache included
        assertEquals(Arrays.asList("Big", "Cachey"), children(SYSTEM));
        assertEquals(SizeFormatter.formatSize(CACHE + 5_000_000), text(row(SYSTEM, null), R.id.tv_size_group));
        // not the one in a hidden folder; the one in Download too
        assertEquals(new HashSet<>(Arrays.asList(path("old.apk"), path("Apps/sub/x.apk"), path("Download/setup.apk"))),
                new HashSet<>(children(APK)));
        assertEquals(new HashSet<>(Arrays.asList("Log", "temp files", "UnityAdsCache", "Empty folders")),
                new HashSet<>(children(AD)));
        // every file under Download but the .apk, whatever its size
        assertEquals(new HashSet<>(Arrays.asList(path("Download/doc.pdf"), path("Download/sub/pic.jpg"), path("Download/huge.iso"))),
                new HashSet<>(children(DOWNLOAD)));
        // 10 MB and up outside Download; 10 MB less a byte is not taken
        assertEquals(Arrays.asList(path("Movies/big.mp4")), children(BIN));
        // an item's size, and an empty folder as one 4096-byte block
        assertEquals(SizeFormatter.formatSize(2000), text(row(APK, path("old.apk")), R.id.tv_size_item));
        // The temp files item holds only Movies/cache.tmp.
        assertEquals(SizeFormatter.formatSize(700), text(row(AD, "temp files"), R.id.tv_size_item));
        assertEquals(SizeFormatter.formatSize(4096), text(row(AD, "Empty folders"), R.id.tv_size_item));
        // The Log item's name comes from a string resource rather than from its key.
        assertEquals(activity.getString(R.string.log), text(row(AD, "Log"), R.id.tv_name_item));
    }

    @Test
    public void cleanDeletesTheTickedFilesAndReturnsToTheCaller() throws Exception {
        junk();
        scan(intent(true));
        // With the default ticks, only the system cache and ad cache groups are cleaned.
        clean();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_boosting_done).getVisibility());
        assertEquals(activity.getString(R.string.cleaned) + " " + SizeFormatter.formatSize(CACHE + 45_296),
                shown(R.id.tv_boost_complete_info));
        // All ad cache items are removed, including the empty folder itself.
        for (String gone : new String[]{"app.log", "Movies/cache.tmp", "UnityAdsVideoCache/v1.dat", "Empty"}) {
            assertFalse(gone, file(gone).exists());
        }
        // unticked groups stay; from Android 6 on, the app's sweep of Android/data/*/cache is skipped
        for (String kept : new String[]{"old.apk", "Apps/sub/x.apk", "Download/doc.pdf", "Download/huge.iso",
                "Movies/big.mp4", "Movies/almost.mp4", "Android/data/com.example.cachey/cache/c.bin"}) {
            assertTrue(kept, file(kept).exists());
        }

        // Done finishes the activity with RESULT_OK and a RESULT_MODE extra of 11 for the caller.
        activity.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    @Test
    public void tickingItemsAndGroupsChangesTheTotalAndWhatIsCleaned() throws Exception {
        junk();
        scan(intent(true));
        // Ticking old.apk adds its 2000 bytes to the total.
        tick(APK, path("old.apk"));
        assertTrue(ticked(APK, path("old.apk")));
        assertEquals(totalOf(CACHE + 45_296 + 2000), total());
        // an ad cache item starts ticked: one click unticks it
        tick(AD, "Log");
        assertFalse(ticked(AD, "Log"));
        // Unticking Log removes its 500 bytes: 45,296 − 500 = 44,796.
        assertEquals(totalOf(CACHE + 44_796 + 2000), total());
        // a group ticks all its items
        tick(DOWNLOAD, null);
        assertTrue(ticked(DOWNLOAD, path("Download/doc.pdf")) && ticked(DOWNLOAD, path("Download/huge.iso")));
        assertEquals(totalOf(CACHE + 44_796 + 2000 + 120_000 + 15 * MB), total());
        // Unticking the system cache group drops its 3,145,728 bytes from the total.
        tick(SYSTEM, null);
        assertFalse(ticked(SYSTEM, null));
        long left = 44_796 + 2000 + 120_000 + 15 * MB;
        assertEquals(totalOf(left), total());

        clean();
        assertEquals(activity.getString(R.string.cleaned) + " " + SizeFormatter.formatSize(left),
                shown(R.id.tv_boost_complete_info));
        // app.log stays because Log was unticked, and Download/setup.apk stays because it belongs
        // to the APK group, where only old.apk was ticked.
        for (String gone : new String[]{"old.apk", "Movies/cache.tmp", "UnityAdsVideoCache/v1.dat", "Empty",
                "Download/doc.pdf", "Download/sub/pic.jpg", "Download/huge.iso"}) {
            assertFalse(gone, file(gone).exists());
        }
        for (String kept : new String[]{"app.log", "Apps/sub/x.apk", "Download/setup.apk", "Movies/big.mp4"}) {
            assertTrue(kept, file(kept).exists());
        }
    }

    @Test
    public void anItemOpensItsPathsAndTheDialogsCleanDeletesThem() throws Exception {
        junk();
        scan(intent(true));
        // a system cache item opens nothing
        row(SYSTEM, "Cachey").performClick();
        // Clicking a package row opens no dialog, so none has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        row(AD, "UnityAdsCache").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The title and size views are looked up from the dialog's root, which is reached through
        // its recycler view.
        View content = dialog.findViewById(R.id.recycler_view).getRootView();
        assertEquals("UnityAdsCache", text(content, R.id.tv_title));
        assertEquals(SizeFormatter.formatSize(40_000), text(content, R.id.tv_size_size));
        // The recycler's first child holds one text row per file path; UnityAdsCache covers only
        // v1.dat.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(1, rows.getChildCount());
        assertEquals(path("UnityAdsVideoCache/v1.dat"), ((TextView) rows.getChildAt(0)).getText().toString());

        // The dialog's clean button deletes only this item's files and closes the dialog, so the
        // Log item's file stays.
        dialog.findViewById(R.id.btn_clean).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(file("UnityAdsVideoCache/v1.dat").exists());
        assertTrue(file("app.log").exists());
    }

    @Test
    public void cleanWithNoFilesTickedStillClearsAndShowsTheCache() throws Exception {
        cachedPackage();
        // With a cached package and no junk files, only the system cache group has anything to
        // clean.
        scan(intent(true));
        assertEquals(totalOf(CACHE), total());
        clean();
        assertEquals(activity.getString(R.string.cleaned) + " " + SizeFormatter.formatSize(CACHE),
                shown(R.id.tv_boost_complete_info));
    }

    @Test
    public void onlyTheNotificationsStartEndsTheProcessOnLeaving() throws Exception {
        // the drawer and the dashboard send KILL false
        ActivityController<CleanJunkActivity> fromDrawer = scan(intent(true));
        // Destroying the activity after a drawer-style start leaves the process alive.
        fromDrawer.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // the notification's button sends no extras
        ActivityController<CleanJunkActivity> fromNotification = scan(intent(false));
        fromNotification.pause().stop().destroy();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void afterARotationTheResultIsScannedAgainAndOpensItsItems() throws Exception {
        junk();
        ActivityController<CleanJunkActivity> controller = scan(intent(true));
        // recreate destroys and rebuilds the activity, and the new instance runs its own scan
        // task, so both fields are read again from it.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> activity.scanTask.getStatus() == AsyncTask.Status.FINISHED);
        list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        row(AD, "UnityAdsCache").performClick();
        assertEquals("UnityAdsCache", text(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)
                .getRootView(), R.id.tv_title));
    }

    @Test
    public void untickingTheLastTickedFileStillHandsOnTheSystemCache() throws Exception {
        cachedPackage();
        make("old.apk", 2000);
        scan(intent(true));
        // Tick old.apk, untick the system cache, untick old.apk, then tick the system cache again,
        // which leaves the system cache as the only ticked group.
        tick(APK, path("old.apk"));
        tick(SYSTEM, null);
        // nothing is ticked now but the system cache, once it is ticked again
        tick(APK, path("old.apk"));
        tick(SYSTEM, null);
        clean();
        assertEquals(activity.getString(R.string.cleaned) + " " + SizeFormatter.formatSize(CACHE),
                shown(R.id.tv_boost_complete_info));
        // The cleaned amount is CACHE alone, and old.apk is still on disk.
        assertTrue(file("old.apk").exists());
    }
}
