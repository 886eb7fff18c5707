/*
 * Shows a RAM boost screen: it reads total and used memory, then a background task lists running
 * apps, measures each one's proportional memory (PSS) and fills a checklist whose checked entries
 * add up to the memory offered for freeing. Unchecking an entry stores its package in a persistent
 * ignore list, so later scans start it unchecked. The boost button asks the platform to kill the
 * background processes of each checked package, then runs a timed progress animation and may show
 * an interstitial ad. The scanDone flag blocks back navigation while either background task runs.
 * onDestroy nulls the shared lists under the activity's lock, which lets a running scan stop
 * early, and can kill the app's own process.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.AppItem;
import ixlara.fastcharger.batterysaver.adapter.CleanRamAdapter;
import ixlara.fastcharger.batterysaver.AppComparator;
import ixlara.fastcharger.batterysaver.circularprogress.CircularProgressView;
import ixlara.fastcharger.batterysaver.AdEventListener;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ProgressWheel;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class CleanRAMActivity extends Activity {

    private LinearLayout actionBarFrame;

    private RelativeLayout ramInfoLayout;
    private FrameLayout backIcon;

    /**
     * Persistent store of package names the user has unchecked. onCreate reads it once into
     * whitelist, each toggle writes to it, and onDestroy closes it.
     */
    private BatteryDatabase whitelistStore;

    /**
     * The AdMob interstitial is created only when PurchaseManager.shouldShowInApp allows it. The
     * Facebook interstitial on the next line is created only after the AdMob load fails.
     */
    private InterstitialAd adInterstitial;
    private com.facebook.ads.InterstitialAd facebookAd;

    /**
     * Set inside the scan's memory phase and used there for getProcessMemoryInfo; other methods
     * fetch their own local ActivityManager.
     */
    private ActivityManager activityManager;
    private PackageManager packageManager;

    private CircularProgressView progressView;
    /**
     * Created only in ScanTask.onPostExecute, so toggleProcess and the list depend on the scan
     * having finished.
     */
    public CleanRamAdapter processAdapter;

    private TextView currentRamText, totalRamText;
    private TextView ramUnitText;
    private TextView scanningText;
    private TextView scanningInfo;
    private TextView scanFinishText;
    private TextView boostCompleteText;

    private LinearLayout boostButton;
    private FrameLayout boostView;
    private ImageView boostIcon;
    private LinearLayout doneButton;

    private ProgressWheel boostProgressWheel;
    private ImageView boostDoneIcon;

    private ListView processListView;
    private LinearLayout scanFinishLayout;
    private FrameLayout batteryInfoView;

    private ActivityManager processManager;
    /**
     * Filled only on the pre-API-22 scan path.
     */
    private List<RunningAppProcessInfo> runningProcesses;
    /**
     * The scan thread fills scannedProcesses. When the scan ends, the main thread sets
     * displayedProcesses to a sorted copy of it, and the adapter, toggles and boost all work on
     * that copy. The copy is shallow, so both lists hold the same AppItem objects. onDestroy sets
     * both to null.
     */
    public ArrayList<AppItem> scannedProcesses = new ArrayList<AppItem>(),
            displayedProcesses = new ArrayList<AppItem>();

    /**
     * Free and total memory in MB, set once in updateMemoryInfo.
     */
    private long availableMemory = 0L;
    private long totalMemory = 0L;
    /**
     * Sum in kB of the PSS of every checked entry. The scan adds each checked item's size, and
     * toggleProcess adds or subtracts as entries change. The display code divides by 1024 to get
     * MB.
     */
    private long boostableMemory = 0L;

    /**
     * Decides whether onDestroy kills this app's process. It stays true only when the intent has
     * no extras at all; with extras but no KILL key, getBoolean gives false.
     */
    private boolean killOnExit = true;
    private boolean adShown = false;
    /**
     * Step counter for BoostTask, which counts it up to 360; the click handler resets it to 0
     * before each run.
     */
    private int boostProgress = 0;
    /**
     * Ignored package names, compared exactly and case-sensitively with each scanned item's
     * package name so that matching items start unchecked.
     */
    public ArrayList<String> whitelist = new ArrayList<String>();

    /**
     * False during the scan and while BoostTask counts. onBackPressed ignores presses until it is
     * true, so the done and back buttons do nothing during those times.
     */
    private boolean scanDone = false;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_ram);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            killOnExit = extras.getBoolean("KILL");
        }

        // Created before the ignore list is read below and before any toggle can write to it.
        whitelistStore = new BatteryDatabase(getApplicationContext());

        if(PurchaseManager.shouldShowInApp(getApplicationContext())) {
            loadInterstitialAd();
        }

        // bindViews must run before applyTheme and updateMemoryInfo, since both use the view
        // fields it assigns and would throw a NullPointerException without them.
        bindViews();
        applyTheme();

        // From Lollipop the window paints the status bar in colorPrimary, read after applyTheme
        // has run. On older versions setTranslucentStatusBar sizes and colours a layout view under
        // a translucent bar, which it does only from API 19; below that nothing changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            setTranslucentStatusBar(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }

        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to close transient system windows such as
        // the notification shade, so they don't cover this screen.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Fills the total and used RAM texts before the scan begins.
        updateMemoryInfo();

        // The ignore list is read before the scan task starts, because doInBackground reads it.
        whitelist = whitelistStore.getIgnoredApps();

        // Runs on AsyncTask's default executor. Its onPostExecute enables the boost button and
        // sets scanDone.
        ScanTask scanTask = new ScanTask();
        scanTask.execute();

        ((TextView) findViewById(R.id.app_count)).setText(String.format("%d", 0));

    }

    /**
     * Reads free memory from ActivityManager and total memory from /proc/meminfo, both in MB, and
     * shows total and used (total minus free). Values below 1024 show as MB, larger ones as GB
     * with two decimals. Example: total 3824 MB and free 1500 MB give used 2324 MB, shown as 3.73
     * and 2.27 with the GB suffix.
     */
    private void updateMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(memoryInfo);

        // availMem is in bytes, so dividing by 1024 * 1024 gives whole MB, rounded down by long
        // division.
        availableMemory = memoryInfo.availMem / (1024 * 1024);
        totalMemory = readTotalMemory();

        if(totalMemory < 1024) {
            totalRamText.setText(((int) totalMemory) + getString(R.string.mb));
        } else {
            totalRamText.setText(String.format("%.2f" + getString(R.string.gb), totalMemory / 1024.0));
        }

        if((totalMemory - availableMemory) < 1024) {
            currentRamText.setText(((int) (totalMemory - availableMemory)) + getString(R.string.mb));
        } else {
            currentRamText.setText(String.format("%.2f" + getString(R.string.gb), (totalMemory - availableMemory) / 1024.0));
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource id is found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Flips the checked state of the displayed item at position and moves its size into or out of
     * boostableMemory. It keeps the persistent ignore list in step: unchecked packages are
     * inserted and rechecked ones deleted, so the next scan starts them the same way. Example:
     * unchecking a 51200 kB item lowers a 204800 kB total to 153600 kB, shown as 150 MB. Position
     * must be valid for displayedProcesses, which exists only after the scan has finished.
     */
    public void toggleProcess(int position) {
        if(displayedProcesses.get(position).isChecked()) {
            displayedProcesses.get(position).setChecked(false);
            boostableMemory -= displayedProcesses.get(position).getSizeKb();

            whitelistStore.insertIgnoredApp(displayedProcesses.get(position).getPackageName());
        } else {
            displayedProcesses.get(position).setChecked(true);
            boostableMemory += displayedProcesses.get(position).getSizeKb();

            whitelistStore.deleteIgnoredApp(displayedProcesses.get(position).getPackageName());
        }

        // Refreshes the totals and the list together, so the checkbox and the shown amount stay in
        // step.
        updateBoostText();
        processAdapter.notifyDataSetChanged();
    }

    /**
     * On API 19 and up, makes the status bar translucent, sets the given view's height to the
     * status bar height and fills it with the given colour. Below API 19 it does nothing.
     */
    @SuppressLint("InlinedApi")
    public void setTranslucentStatusBar(View statusBarBackground, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int height = getStatusBarHeight();
            statusBarBackground.getLayoutParams().height = height;
            statusBarBackground.setBackgroundColor(color);
        }
    }

    /**
     * Starts loading an AdMob interstitial. If that load fails, the listener starts loading a
     * Facebook interstitial instead. BoostTask.onPostExecute later shows whichever of the two has
     * loaded.
     */
    public void loadInterstitialAd() {
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        adInterstitial.setAdListener(new AdEventListener(this) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadFacebookAd();
            }
        });
        // The request carries the test device id from resources.
        adInterstitial.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_id)).build());
    }

    /**
     * Creates and loads the Facebook interstitial. It is shown only if it has loaded by the time
     * the boost ends, and onDestroy destroys it.
     */
    public void loadFacebookAd() {
        facebookAd = new com.facebook.ads.InterstitialAd(getApplication(),
                getString(R.string.facebook_ads_interstitial));
        facebookAd.loadAd();
    }

    /**
     * Background scan in three equal thirds of the progress bar: listing apps, collecting their
     * pids, then reading their memory. Each step turns a position into a percentage of three times
     * an item count and passes it to the main thread through scanPercent. The worker builds
     * scannedProcesses, and onPostExecute turns it into the shown list.
     */
    class ScanTask extends AsyncTask<String, Void, String> {

        /**
         * Last percentage written by the worker thread, as a string. publishProgress is called
         * before each new value is set, and onProgressUpdate reads the field whenever the posted
         * update runs on the main thread, so the shown value can trail by a step.
         */
        String scanPercent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // onDestroy clears and nulls the lists on the main thread. The steps here that clear,
            // search or fill them hold the activity's lock as it does, so each sees a list whole
            // or null.
            synchronized (CleanRAMActivity.this) {
                if(scannedProcesses != null) {
                    scannedProcesses.clear();
                }

                if(displayedProcesses != null) {
                    displayedProcesses.clear();
                }
            }

            // Stored in the field and used for the label, icon and flag lookups below.
            packageManager = getPackageManager();

            // From API 22, running services are grouped by package; older versions use running app
            // processes directly.
            if (Build.VERSION.SDK_INT > 21) {
                // Group running services by package
                Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                ActivityManager activityManager = (ActivityManager) CleanRAMActivity.this
                        .getSystemService(ACTIVITY_SERVICE);
                // Integer.MAX_VALUE puts no limit on how many services come back.
                List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

                for (ActivityManager.RunningServiceInfo serviceInfo : services) {

                    String packageName = serviceInfo.service.getPackageName();
                    // The first service of a package creates its list and later ones are appended,
                    // so each key maps to a list with at least one entry, which the get(0) calls
                    // below rely on.
                    if (servicesByPackage.get(packageName) == null) {

                        List<ActivityManager.RunningServiceInfo> tmpList = new ArrayList<ActivityManager.RunningServiceInfo>();
                        tmpList.add(serviceInfo);
                        servicesByPackage.put(packageName, tmpList);

                    } else {
                        servicesByPackage.get(packageName).add(serviceInfo);
                    }
                }

                // Hashtable key order is unspecified; the final order comes from sortProcesses.
                Iterator<String> packageIterator = servicesByPackage.keySet().iterator();

                int packageIndex = 0;
                int percent = 0;

                while (packageIterator.hasNext()) {
                    publishProgress();

                    // First third: with 10 packages and packageIndex 3 this gives 3 / 30 * 100 =
                    // 10%. The second phase restarts at exactly one third, whatever the counts.
                    float per = (packageIndex / (float) (servicesByPackage.size() * 3)) * 100;
                    percent = Math.round(per);
                    setScanPercent(percent + "");

                    String packageName = packageIterator.next();

                    List<ActivityManager.RunningServiceInfo> serviceInfoList = servicesByPackage
                            .get(packageName);
                    AppItem item = new AppItem();
                    // The pid of the first service in the group is stored; the memory phase later
                    // reads it back.
                    item.setPid(serviceInfoList.get(0).pid);
                    // The package is the process name up to its first colon, so a service running
                    // in a process such as com.example:remote counts toward com.example. The
                    // label, icon and system flag are looked up by the same string.
                    item.setPackageName(serviceInfoList.get(0).process.split(":")[0]);

                    item.setLocked(true);

                    item.setChecked(true);

                    // A package without installed application info keeps a null label and is left
                    // out of the list below.
                    CharSequence label = null;
                    try {
                        label = packageManager
                                .getApplicationLabel(packageManager
                                        .getApplicationInfo(serviceInfoList.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                        item.setLabel(label);
                    } catch (PackageManager.NameNotFoundException ex) {
                        // eat it
                    }

                    try {
                        Drawable icon = packageManager
                                .getApplicationIcon(packageManager
                                        .getApplicationInfo(serviceInfoList.get(0).process.split(":")[0], PackageManager.GET_META_DATA));

                        item.setIcon(icon);

                    } catch (PackageManager.NameNotFoundException ex) {
                        // eat it
                    }

                    // This app's own package never enters the list.
                    if (item.getPackageName().equalsIgnoreCase(getString(R.string.app_package))) {
                    } else {
                        if (label != null) {
                            boolean add = true;
                            synchronized (CleanRAMActivity.this) {
                                // The same package name can come out of more than one service
                                // group, so an item already present (compared ignoring case) is
                                // not added twice. The search holds the lock because onDestroy may
                                // null the list meanwhile.
                                for (int j = 0; scannedProcesses != null && j < scannedProcesses.size(); j++) {

                                    String scannedPackageName = scannedProcesses.get(j).getPackageName().toString();
                                    if (item.getPackageName().equalsIgnoreCase(
                                            scannedPackageName)) {
                                        add = false;
                                        break;
                                    }
                                }
                            }
                            if (add) {

                                // A package on the ignore list still appears, but unchecked, so
                                // its size is not added to boostableMemory.
                                for (int k = 0; k < whitelist
                                        .size(); k++) {

                                    String whiteListString = whitelist
                                            .get(k).toString();
                                    if (item.getPackageName().equals(
                                            whiteListString)) {
                                        item.setChecked(false);
                                        break;
                                    }
                                }

                                // The system flag picks the type label. Any exception here leaves
                                // the type name unset but still adds the item.
                                try {
                                    if ((packageManager.getApplicationInfo(
                                            serviceInfoList.get(0).process.split(":")[0], PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                                        item.setTypeName(getString(R.string.user_app));

                                    } else {
                                        item.setTypeName(getString(R.string.system_app));

                                    }
                                } catch (Exception e) {
                                    // Avoid unimportant error msg
                                }


                                // Adding under the lock and rechecking for null lets the task end
                                // early once onDestroy has run. onPostExecute then gets null from
                                // sortProcesses and shows no list.
                                synchronized (CleanRAMActivity.this) {
                                    if (scannedProcesses == null) {
                                        // activity was destroyed
                                        return null;
                                    }
                                    scannedProcesses.add(item);
                                }


                            }
                        }

                    }
                    try {
                        // Paces the scan so the percentage visibly advances; on this path every
                        // step of all three phases pauses 10 ms.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    packageIndex++;
                }
                // The grouping is no longer needed once the items are built.
                servicesByPackage.clear();
                int index = 0;
                percent = 0;
                // Any error in the two memory phases is caught and dropped at the end of this
                // block. Later items are then left without a measured size, and the total stays as
                // summed so far.
                try {
                    CleanRAMActivity.this
                            .activityManager = (ActivityManager) CleanRAMActivity.this
                            .getSystemService(ACTIVITY_SERVICE);
                    int[] pids = new int[CleanRAMActivity.this.scannedProcesses
                            .size()];
                    index = 0;
                    percent = 0;
                    while (index < CleanRAMActivity.this.scannedProcesses
                            .size()) {
                        publishProgress();

                        // The second phase starts at one third, so the counter is offset by the
                        // list size. With 20 scanned items and index = 5 this gives
                        // round((20 + 5) / 60 * 100) = 42%.
                        float per = (CleanRAMActivity.this.scannedProcesses.size() + index)
                                / (float) (CleanRAMActivity.this.scannedProcesses
                                .size() * 3) * 100;
                        percent = Math.round(per);
                        if (CleanRAMActivity.this.scannedProcesses != null) {

                            setScanPercent(percent + "");
                        }

                        pids[index] = CleanRAMActivity.this.scannedProcesses
                                .get(index).getPid();

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        index++;
                    }
                    // One getProcessMemoryInfo call covers all pids. Results come back in pid
                    // order, so memoryInfoArray[index] matches scannedProcesses.get(index) only
                    // while the list is not reordered between these two loops.
                    Debug.MemoryInfo[] memoryInfoArray = CleanRAMActivity.this.activityManager
                            .getProcessMemoryInfo(pids);
                    index = 0;
                    while (index < memoryInfoArray.length) {
                        publishProgress();

                        // The third phase starts at two thirds. With 20 scanned items and index = 5
                        // this gives round((40 + 5) / 60 * 100) = 75%.
                        float per = (CleanRAMActivity.this.scannedProcesses.size() * 2 + index)
                                / (float) (CleanRAMActivity.this.scannedProcesses
                                .size() * 3) * 100;
                        percent = Math.round(per);
                        if (CleanRAMActivity.this.scannedProcesses != null) {

                            setScanPercent(percent + "");
                        }

                        // getTotalPss reports kB, which makes sizeKb and boostableMemory kB
                        // values.
                        CleanRAMActivity.this.scannedProcesses.get(index).setSizeKb(
                                memoryInfoArray[index].getTotalPss());

                        // Only checked items add to the amount offered for freeing.
                        if (CleanRAMActivity.this.scannedProcesses.get(index)
                                .isChecked()) {
                            CleanRAMActivity.this.boostableMemory += memoryInfoArray[index]
                                    .getTotalPss();
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        index++;
                    }
                } catch (Throwable error) {
                }
            } else {


                // getRunningAppProcesses can return null, in which case the list stays empty.
                processManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                runningProcesses = processManager.getRunningAppProcesses();

                if (runningProcesses != null) {
                    int percent = 0;
                    for (int i = 0; i < runningProcesses.size(); i++) {
                        publishProgress();
                        // On this path all three phases divide by the running-process count, while
                        // the later two loop only over the kept items, so the bar stops short of
                        // 100%. Example: with 30 processes and 12 kept, the last memory step gives
                        // round((60 + 11) / 90 * 100) = 79%.
                        float per = (i / (float) (runningProcesses.size() * 3)) * 100;
                        percent = Math.round(per);
                        setScanPercent(percent + "");
                        RunningAppProcessInfo appProcessInfo = runningProcesses.get(i);
                        AppItem item = new AppItem();
                        // Here the package name is the full process name, so a process whose name
                        // is not an installed package (one with a colon suffix, say) gets no label
                        // and is skipped. Unlike the services path, no duplicate check is made.
                        item.setPackageName(appProcessInfo.processName);
                        item.setPid(appProcessInfo.pid);
                        item.setRunning(true);
                        item.setLocked(true);
                        item.setChecked(true);
                        CharSequence label = null;
                        try {
                            label = packageManager
                                    .getApplicationLabel(packageManager
                                            .getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));
                            item.setLabel(label);
                        } catch (PackageManager.NameNotFoundException ex) {
                            // eat it
                        }

                        try {
                            Drawable icon = packageManager
                                    .getApplicationIcon(packageManager
                                            .getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));

                            item.setIcon(icon);

                        } catch (PackageManager.NameNotFoundException ex) {
                            // eat it
                        }

                        if (appProcessInfo.processName.equalsIgnoreCase(getString(R.string.app_package))

                                ) {
                            // this app itself
                        } else if (label == null) {
                            // processes without an application label are skipped
                        } else {
                            // An exact match on the ignore list starts the item unchecked.
                            for (int j = 0; j < whitelist.size(); j++) {
                                String whiteListString = whitelist.get(j).toString();
                                if (item.getPackageName().equals(whiteListString)) {
                                    item.setChecked(false);
                                    break;
                                }
                            }
                            try {
                                if ((packageManager.getApplicationInfo(item.getPackageName(), PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    item.setTypeName(getString(R.string.user_app));
                                } else {
                                    item.setTypeName(getString(R.string.system_app));
                                }
                            } catch (Exception e) {
                                // Avoid unimportant error msg
                            }

                            // Same lock and null check as on the services path, so the task stops
                            // once onDestroy has cleared the lists.
                            synchronized (CleanRAMActivity.this) {
                                if (scannedProcesses == null) {
                                    // activity was destroyed
                                    return null;
                                }
                                scannedProcesses.add(item);
                            }
                        }

                        try {
                            // Pacing of 3 ms per step on this path.
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    try {
                        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // Pid order follows scannedProcesses, and the memory loop below reads
                        // results back by the same index.
                        int[] pids = new int[scannedProcesses.size()];
                        for (int i = 0; i < scannedProcesses.size(); i++) {
                            publishProgress();
                            float per = (runningProcesses.size() + i) / (float) (runningProcesses.size() * 3) * 100;
                            percent = Math.round(per);
                            setScanPercent(percent + "");
                            pids[i] = scannedProcesses.get(i).getPid();

                            try {
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Debug.MemoryInfo[] memoryInfoArray = activityManager
                                .getProcessMemoryInfo(pids);
                        for (int i = 0; i < memoryInfoArray.length; i++) {
                            publishProgress();

                            float per = (runningProcesses.size() * 2 + i) / (float) (runningProcesses.size() * 3) * 100;
                            percent = Math.round(per);
                            setScanPercent(percent + "");

                            scannedProcesses.get(i).setSizeKb(
                                    memoryInfoArray[i].getTotalPss());
                            if (scannedProcesses.get(i).isChecked()) {
                                // The checked total is built in kB, as on the services path.
                                boostableMemory += memoryInfoArray[i].getTotalPss();
                            }

                            try {
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable error) {
                    }

                }


            }
            // Every path returns null; onPostExecute works from the activity's fields instead.
            return null;
        }

        public void setScanPercent(String string) {
            this.scanPercent = string;
        }

        /**
         * Runs on the main thread. It marks the scan done so back works, sorts a copy of the
         * scanned items for display, builds the adapter, shows the count and total, and swaps the
         * scanning text for the finished layout with a slide-out followed by a slide-in. If
         * onDestroy already nulled the list, only the flag and the spinner change.
         */
        @Override
        protected void onPostExecute(String result) {
            scanDone = true;
            progressView.setVisibility(View.GONE);
            // Replaces the list cleared at scan start with a new sorted list, which the adapter
            // below is built on.
            displayedProcesses = sortProcesses(scannedProcesses);
            if (displayedProcesses != null) {
                if (getApplicationContext() != null) {
                    ((TextView) findViewById(R.id.app_count)).setText(String.format("%d", displayedProcesses.size()));
                    processAdapter = new CleanRamAdapter(CleanRAMActivity.this, R.layout.clean_ram_item, displayedProcesses);
                    processListView.setAdapter(processAdapter);

                    updateBoostText();

                    scanningInfo.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
                    scanningInfo.startAnimation(animation);
                    // The finished layout slides in only after the scanning text has slid out, so
                    // the two never animate at once.
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scanFinishLayout.setVisibility(View.VISIBLE);
                            Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
                            scanFinishLayout.startAnimation(slideIn);
                        }

                    });

                    // bindViews made the button unclickable, and it becomes usable only here,
                    // after the list and total are in place.
                    boostButton.setClickable(true);

                    super.onPostExecute(result);
                }
            }


        }

        /**
         * Shows scanPercent right-aligned in three characters, so 7 becomes "  7%". Nothing is
         * shown before the first value, and a value that fails to parse is ignored.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            try {
                if (scanningInfo == null || scanPercent == null)
                {
                    // nothing to show yet
                } else {
                    scanningInfo.setText(String.format("%3d", Integer.parseInt(scanPercent)) + "%");
                }
            } catch (Exception ex) {
                // eat it
            }
        }

        /**
         * Returns a copy ordered by AppComparator, or null for null input, and leaves the
         * argument's order untouched. Both clones are shallow, so the result shares AppItem
         * objects with the input. The second clone returns a list that no other reference holds.
         */
        public ArrayList<AppItem> sortProcesses(ArrayList<AppItem> processList) {
            if (processList == null) {
                return null;
            }
            ArrayList<AppItem> sortList = (ArrayList<AppItem>) processList
                    .clone();
            Collections.sort(sortList, new AppComparator());
            return (ArrayList<AppItem>) sortList.clone();
        }
    }

    /**
     * Loads the fonts from assets, finds and styles the views, and routes the back, boost and done
     * clicks through clickListener. The boost button starts unclickable until the scan's
     * onPostExecute enables it.
     */
    public void bindViews() {
        Typeface robotoCondensedLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        backIcon = (FrameLayout) findViewById(R.id.icon_back);
        progressView = (CircularProgressView) findViewById(R.id.progress_bar);
        boostProgressWheel = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
        boostDoneIcon = (ImageView) findViewById(R.id.img_boosting_done);
        doneButton = (LinearLayout) findViewById(R.id.ll_btn_done);
        batteryInfoView = (FrameLayout) findViewById(R.id.button_battery_info);
        scanFinishLayout = (LinearLayout) findViewById(R.id.ll_view_ram_scan_finish);

        processListView = (ListView) findViewById(R.id.list_view);
        scanningInfo = (TextView) findViewById(R.id.tv_ram_scanning_info);
        scanFinishText = (TextView) findViewById(R.id.tv_ram_scan_finish);
        currentRamText = (TextView) findViewById(R.id.tv_ram_current);
        totalRamText = (TextView) findViewById(R.id.tv_ram_total);
        ramUnitText = (TextView) findViewById(R.id.tv_ram_unit);
        scanningText = (TextView) findViewById(R.id.tv_scanning);
        boostCompleteText = (TextView) findViewById(R.id.tv_boost_complete_info);

        scanningInfo.setTypeface(robotoCondensedLight);
        scanFinishText.setTypeface(robotoCondensedLight);
        currentRamText.setTypeface(robotoRegular, Typeface.BOLD);
        totalRamText.setTypeface(robotoRegular);
        ramUnitText.setTypeface(robotoRegular);
        scanningText.setTypeface(robotoCondensedBold);
        boostCompleteText.setTypeface(robotoRegular);

        ((TextView) findViewById(R.id.title_name)).setTypeface(robotoCondensedBold);
        ((TextView) findViewById(R.id.tv_ram_freeable)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_done)).setTypeface(robotoCondensedBold);
        ((TextView) findViewById(R.id.app_count)).setTypeface(robotoRegular);

        boostButton = (LinearLayout) findViewById(R.id.btn_boost);
        boostView = (FrameLayout) findViewById(R.id.view_boost);
        boostIcon = (ImageView) findViewById(R.id.img_ram_boost);

        backIcon.setOnClickListener(clickListener);
        boostButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);

        boostButton.setClickable(false);

        actionBarFrame = (LinearLayout) findViewById(R.id.frameview_actionbar);
        ramInfoLayout = (RelativeLayout) findViewById(R.id.ll_view_ram_info);

    }

    /**
     * Calls ThemeManager.applyTheme on this activity, then colours the action bar, RAM panel and
     * boost panel with colorPrimary, and the scanning text and spinner with colorHighlight. It
     * needs the fields set by bindViews.
     */
    public void applyTheme() {
        ThemeManager.applyTheme(this);

        actionBarFrame.setBackgroundColor(ThemeManager.colorPrimary);
        ramInfoLayout.setBackgroundColor(ThemeManager.colorPrimary);
        boostView.setBackgroundColor(ThemeManager.colorPrimary);

        scanningText.setTextColor(ThemeManager.colorHighlight);

        progressView.setColor(ThemeManager.colorHighlight);
    }

    /**
     * Reads the first line of /proc/meminfo, which the Linux kernel gives as the MemTotal line in
     * kB. It takes the second whitespace-separated token and divides it by 1024 with integer
     * division to get whole MB. Example: "MemTotal: 3915776 kB" gives 3824. Returns -1 if the file
     * cannot be opened or read.
     */
    public long readTotalMemory()
    {
        final int KB_PER_MB = 1024;

        long totalMemory = -1;

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String str = reader.readLine();

            str = str.split("\\s+")[1];
            totalMemory = Integer.valueOf(str) / KB_PER_MB;

            reader.close();
        }
        catch (IOException ex)
        {

        }

        return totalMemory;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Converts boostableMemory from kB to whole MB with long division before the double is formed.
     * Below 1024 MB it shows MB padded to four places; otherwise GB with two decimals. It writes
     * the same figure to the result text, the boost button text and the unit label. Example:
     * 1572864 kB gives 1536 MB, shown as 1.50 GB; 524288 kB gives " 512" MB.
     */
    public void updateBoostText() {
        double boostableMem = (boostableMemory / 1024);
        if(boostableMem < 1024) {
            scanFinishText.setText(String.format("%4d", ((int) boostableMem)));
            scanningText.setText(getString(R.string.boost) + " " + String.format("%4d", ((int) boostableMem)) + getString(R.string.mb));
            ramUnitText.setText(getString(R.string.mb));
        } else {
            scanFinishText.setText(String.format("%.2f", boostableMem / 1024.0));
            ramUnitText.setText(getString(R.string.gb));
            scanningText.setText(getString(R.string.boost) + " " + String.format("%.2f", boostableMem / 1024.0) + getString(R.string.gb));
        }
    }

    /**
     * Moves the boost progress wheel through 360 steps about 7 ms apart, so the animation takes
     * roughly 2.5 s at least. Then, on the main thread, it switches the panel to its finished
     * state and shows a loaded interstitial. It measures nothing: the boosted figure it shows is
     * the boostableMemory total from the scan and the toggles.
     */
    public class BoostTask extends AsyncTask<Void, Void, Void> {

        public BoostTask() { }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... settings) {

            // Blocks back navigation for the length of the count.
            scanDone = false;

            // The click handler resets boostProgress to 0 before starting the task; without that
            // reset, the loop would end at once.
            while (boostProgress < 360) {
                boostProgressWheel.incrementProgress();
                boostProgress++;
                publishProgress();
                try {
                    Thread.sleep(7);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... arg) {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Battery info fades out and the done icon fades in after it. At the same time the
            // completion text fades out, is rewritten with the boosted amount, and fades back in
            // together with the done button.
            batteryInfoView.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            batteryInfoView.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    boostDoneIcon.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    boostDoneIcon.startAnimation(fadeIn);
                }

            });

            boostCompleteText.setVisibility(View.INVISIBLE);
            Animation fadeOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            boostCompleteText.startAnimation(fadeOut2);
            fadeOut2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same kB-to-MB conversion and 1024 MB cut-off as updateBoostText.
                    double boostableMem = (boostableMemory / 1024);
                    if(boostableMem < 1024) {
                        boostCompleteText.setText(getString(R.string.boosted) + " " + ((int) boostableMem) + getString(R.string.mb));
                    } else {
                        boostCompleteText.setText(getString(R.string.boosted) + " " + String.format("%.2f", boostableMem / 1024.0) + getString(R.string.gb));
                    }
                    boostCompleteText.setVisibility(View.VISIBLE);
                    Animation fadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    boostCompleteText.startAnimation(fadeIn2);

                    doneButton.setVisibility(View.VISIBLE);
                    Animation fadeIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    doneButton.startAnimation(fadeIn3);
                }

            });

            // Back navigation works again from here.
            scanDone = true;

            // AdMob is used when it has loaded, otherwise Facebook; if neither has loaded, no ad
            // shows. Both checks run only while shouldShowInApp still holds.
            if(adInterstitial != null || facebookAd != null) {
                if(PurchaseManager.shouldShowInApp(getApplicationContext())) {
                    if(adInterstitial != null && adInterstitial.isLoaded()) {
                        adInterstitial.show();
                    } else if(facebookAd != null && facebookAd.isAdLoaded()) {
                        facebookAd.show();
                    }

                    adShown = true;
                }
            }
        }

    }

    /**
     * Dispatches clicks by view id for the boost, done and back views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {

                case R.id.btn_boost: {
                    // Disabled at once so a second tap cannot start another kill round and
                    // animation.
                    boostButton.setClickable(false);

                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                    // If onDestroy has already nulled the list, nothing happens and the button
                    // stays disabled.
                    if(displayedProcesses != null) {
                        for(int i = 0; i < displayedProcesses.size(); i++) {
                            if(displayedProcesses.get(i) != null) {
                                if(displayedProcesses.get(i).isChecked()) {
                                    if(activityManager != null) {
                                        // killBackgroundProcesses asks the system to kill the
                                        // package's background processes. It needs the
                                        // KILL_BACKGROUND_PROCESSES permission and leaves
                                        // foreground processes running.
                                        activityManager.killBackgroundProcesses(displayedProcesses.get(i).getPackageName());
                                    }
                                }
                            }
                        }

                        // Play Loading Animation

                        boostView.setVisibility(View.VISIBLE);
                        // The boost panel slides in from the bottom, and the wheel is reset and
                        // BoostTask started only once that slide has finished.
                        Animation animation = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
                        boostView.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                boostProgress = 0;
                                boostProgressWheel.resetProgress();
                                BoostTask boostMemoryTask = new BoostTask();
                                // THREAD_POOL_EXECUTOR lets the task start even while another
                                // AsyncTask still occupies the default serial executor.
                                boostMemoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // The icon's background becomes a frame animation, which is then
                                // started.
                                boostIcon.setBackgroundResource(R.drawable.animation_boost_ram);
                                AnimationDrawable boostIconDrawable = (AnimationDrawable) boostIcon.getBackground();
                                boostIconDrawable.start();
                            }

                        });

                    }


                    break;
                }

                // Done and back both set RESULT_OK with RESULT_MODE 11 before trying to leave. The
                // screen closes only if onBackPressed allows it, so during the scan or the boost
                // count the result is set but the screen stays.
                case R.id.ll_btn_done: {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, returnIntent);

                    onBackPressed();
                    break;
                }

                case R.id.icon_back: {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, returnIntent);

                    onBackPressed();

                    break;
                }

                default:

                    break;
            }
        }

    };

    /**
     * Ignores back while scanDone is false, that is during the scan and during BoostTask's count.
     * Otherwise it closes with a slide-left and fade-out transition.
     */
    @Override
    public void onBackPressed() {
        if(scanDone) {
            super.onBackPressed();

            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The lists are set to null before the background scan finishes. The scan's null checks rely
     * on this to stop early; they and this share the activity's lock, so neither side sees a list
     * half changed.
     */
    @Override
    public void onDestroy() {
        adInterstitial = null;
        synchronized (this) {
            if (scannedProcesses != null) {
                scannedProcesses.clear();
                scannedProcesses = null;
            }
            if (displayedProcesses != null) {
                displayedProcesses.clear();
                displayedProcesses = null;
            }
        }
        // Frees the Facebook ad if one was created after an AdMob failure.
        if(facebookAd != null) {
            facebookAd.destroy();
        }
        // Closed and nulled here, so toggles are not expected after destruction.
        if (whitelistStore != null) {
            whitelistStore.closeDatabase();
            whitelistStore = null;
        }

        super.onDestroy();
        // The kill comes after super.onDestroy so the activity's teardown completes first. It ends
        // every component running in this app's process, not only this screen.
        if(killOnExit) {
            Process.killProcess(Process.myPid());
        }
    }
}
