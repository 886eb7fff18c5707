/*
 * Lists apps that have running services or processes, with label, icon and memory use, in a list
 * themed with ThemeManager's primary colour. onCreate starts ProcessLoadTask, which fills the
 * shared apps list on a worker thread and then queries memory per pid. onPostExecute then sorts a
 * copy into sortedApps and binds an AppUsageAdapter to it. When a result with request code 4
 * arrives, onActivityResult rebuilds apps with package names only and asks SystemToggles about the
 * package last tapped in the adapter, then updates that row. onDestroy clears the lists and sets
 * them to null.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.AppComparator;
import ixlara.fastcharger.batterysaver.adapter.AppItem;
import ixlara.fastcharger.batterysaver.adapter.AppUsageAdapter;
import ixlara.fastcharger.batterysaver.circularprogress.CircularProgressView;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class MonitorActivity extends Activity {

    /**
     * Unsorted items written by ProcessLoadTask on a worker thread and rebuilt by
     * onActivityResult; the pid array for the memory query is built in this list's order.
     */
    public ArrayList<AppItem> apps = new ArrayList<>();
    private Typeface typeface;
    private ListView listView;
    private CircularProgressView progressBar;
    private ActivityManager activityManager;
    /**
     * Holds the same activity service as activityManager; the process-list branches use it to read
     * running app processes.
     */
    private ActivityManager processManager;
    private PackageManager packageManager;
    private FrameLayout backButton;
    /**
     * Kept as a field so onDestroy can clear it.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    /**
     * Sorted copy of apps that the adapter displays; AppUsageAdapter.lastPosition is an index into
     * this list, not into apps.
     */
    public ArrayList<AppItem> sortedApps = new ArrayList<>();
    public AppUsageAdapter adapter;
    private SystemToggles statusHelper;

    /**
     * Reacts only to the back icon; clicks on any other view id do nothing.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    return;
            }
        }
    };

    /**
     * Called from onCreate after progressBar is found, and from onResume so a theme change made
     * elsewhere shows on return. On API 21 and up the window colours the status bar itself; older
     * versions fall back to tintStatusBar, which sizes a view under the bar.
     */
    private void applyStatusBarTheme() {
        ThemeManager.applyTheme(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }
        progressBar.setColor(ThemeManager.colorPrimary);
        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * Get the height of the status bar if it exists
     **/
    public int getStatusBarHeight() {
        // Stays 0 when the platform has no status_bar_height dimen, because getIdentifier then
        // returns 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Tint the status bar of this activity with the provided color
     **/
    public void tintStatusBar(View statusBar, int color) {
        // Below API 19 nothing changes. On 19 and 20 the translucent status flag lets content draw
        // under the bar, and the view sized to the bar's height fills that space with the colour.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams statusbarLayoutParam = statusBar.getLayoutParams();
            statusbarLayoutParam.height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 is handled. The rebuilt items carry package names but no pid, label,
        // icon or size, which is all getItemStatus is given here.
        if (requestCode == 4) {
            processManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = getPackageManager();
            apps.clear();
            // Same threshold as doInBackground: "> 21" means API 22 and up, so API 21 itself takes
            // the process-list branch.
            if (Build.VERSION.SDK_INT > 21) {
                // Groups running services by the package of their component, so a package with
                // several services gives one entry.
                Hashtable<String, List<ActivityManager.RunningServiceInfo>> hashtable = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                ActivityManager amgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> list = amgr.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo info : list) {
                    String packageName = info.service.getPackageName();
                    if (hashtable.get(packageName) == null) {
                        List<ActivityManager.RunningServiceInfo> procList = new ArrayList<ActivityManager.RunningServiceInfo>();
                        procList.add(info);
                        hashtable.put(packageName, procList);
                    } else {
                        List<ActivityManager.RunningServiceInfo> procList = hashtable.get(packageName);
                        procList.add(info);
                    }
                }
                Set<String> keys = hashtable.keySet();
                for (String key : keys) {
                    List<ActivityManager.RunningServiceInfo> procInfoList = hashtable.get(key);
                    boolean uniqueApp = true;
                    AppItem item = new AppItem();
                    // The package name is the process name up to the first colon, so a private
                    // process such as "com.x:remote" maps to "com.x".
                    item.setPackageName(procInfoList.get(0).process.split(":")[0]);
                    // This app's own package is left out. The case-insensitive scan keeps one item
                    // per name, because two service packages can share a process prefix.
                    if (apps != null && !item.getPackageName().equalsIgnoreCase(getString(R.string.app_package))) {
                        for (int i = 0; i < apps.size(); i++) {
                            if (item.getPackageName().equalsIgnoreCase(apps.get(i).getPackageName().toString())) {
                                uniqueApp = false;
                                break;
                            }
                        }
                        if (apps != null && uniqueApp) {
                            apps.add(item);
                        }
                    }
                }
            } else {
                // Retrieve a list of running app processes
                runningProcesses = processManager.getRunningAppProcesses();
                if (runningProcesses != null) {
                    for (int i = 0; i < runningProcesses.size(); i++) {
                        ActivityManager.RunningAppProcessInfo appProcInfo = runningProcesses.get(i);
                        AppItem item = new AppItem();
                        item.setPackageName(appProcInfo.processName);
                        apps.add(item);
                    }
                }
            }
            // A result of 1 marks the last tapped row as running; 2 marks it stopped and zeroes
            // its size; any other value leaves the list as it is.
            int result = statusHelper.getItemStatus(apps, AppUsageAdapter.lastPackageName);
            if (result == 1) {
                sortedApps.get(AppUsageAdapter.lastPosition).setRunning(true);
                adapter.notifyDataSetChanged();
            }
            if (result == 2) {
                sortedApps.get(AppUsageAdapter.lastPosition).setRunning(false);
                sortedApps.get(AppUsageAdapter.lastPosition).setSizeKb(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out and fade animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        // Set the font
        typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setTypeface(typeface);
        listView = (ListView) findViewById(R.id.list_view);
        progressBar = (CircularProgressView) findViewById(R.id.progress_bar);
        // The load runs off the UI thread, and the progress bar stays visible until showResults
        // hides it.
        new ProcessLoadTask().execute();
        statusHelper = new SystemToggles(MonitorActivity.this);

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        backButton.setOnClickListener(this.backClickListener);

        // Must follow the findViewById calls above, since applyStatusBarTheme colours progressBar.
        applyStatusBarTheme();
    }


    @Override
    public void onDestroy() {
        // Clear and release the lists
        if (apps != null) {
            // Once these are null, a showResults that runs later gets null from sortApps and binds
            // no adapter.
            apps.clear();
            apps = null;
        }
        if (sortedApps != null) {
            sortedApps.clear();
            sortedApps = null;
        }
        if (runningProcesses != null) {
            runningProcesses.clear();
            runningProcesses = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarTheme();
    }

    /**
     * Background task to retrieve all process info and fill the application list view.
     */
    class ProcessLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Show the results
        protected void showResults(String result) {
            // Runs on the UI thread through onPostExecute. It hides the progress bar, then sorts
            // and binds; an exception anywhere leaves the list without an adapter.
            try {
                progressBar.setVisibility(View.GONE);
                sortedApps = sortApps(apps);
                if (sortedApps != null && getApplicationContext() != null) {
                    adapter = new AppUsageAdapter(MonitorActivity.this,
                            R.layout.item_running_app, sortedApps);
                    listView.setAdapter(adapter);
                    super.onPostExecute(result);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns null for null input. Otherwise it returns a shallow copy, so the AppItem objects
         * are shared with apps and a change made through sortedApps is seen in apps too.
         */
        public ArrayList<AppItem> sortApps(ArrayList<AppItem> programsList) {
            if (programsList == null) {
                return null;
            }
            ArrayList<AppItem> newList = (ArrayList<AppItem>) programsList.clone();
            Collections.sort(newList, new AppComparator());
            return (ArrayList<AppItem>) newList.clone();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Previous results are dropped so a rerun does not append to old items.
                if (apps != null) {
                    apps.clear();
                }
                if (sortedApps != null) {
                    sortedApps.clear();
                }
                packageManager = getPackageManager();
                // API 22 and up builds items from running services grouped by package; older
                // versions use running app processes.
                if (Build.VERSION.SDK_INT > 21) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> hashtable = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                    ActivityManager amgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> list = amgr.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo info : list) {
                        String packageName = info.service.getPackageName();
                        if (hashtable.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> procList = new ArrayList<ActivityManager.RunningServiceInfo>();
                            procList.add(info);
                            hashtable.put(packageName, procList);
                        } else {
                            List<ActivityManager.RunningServiceInfo> procList = hashtable.get(packageName);
                            procList.add(info);
                        }
                    }
                    Set<String> keys = hashtable.keySet();
                    for (String key : keys) {
                        List<ActivityManager.RunningServiceInfo> procInfoList = hashtable.get(key);
                        boolean uniqueApp = true;
                        AppItem item = new AppItem();
                        // The process id is stored so the later memory query can
                        // read it back; items and pids stay in the same order, so memory result j
                        // belongs to apps item j.
                        item.setPid(procInfoList.get(0).pid);
                        // Label and icon are looked up by the process prefix. If that package is
                        // not found the label stays null, and the item is dropped by the check
                        // below.
                        item.setPackageName(procInfoList.get(0).process.split(":")[0]);
                        // Every new item starts as locked and running.
                        item.setLocked(true);
                        item.setRunning(true);
                        CharSequence appName = null;
                        try {
                            appName = packageManager.getApplicationLabel(packageManager
                                    .getApplicationInfo(procInfoList.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            item.setLabel(appName);
                        } catch (NameNotFoundException e) {
                        }
                        try {
                            item.setIcon(packageManager.getApplicationIcon(packageManager
                                    .getApplicationInfo(procInfoList.get(0).process.split(":")[0], PackageManager.GET_META_DATA)));
                        } catch (NameNotFoundException e) {
                        }
                        // Only items with a label that are not this app are kept; the loop then
                        // removes duplicates of the same process prefix, ignoring case.
                        if (!item.getPackageName().equalsIgnoreCase(getString(R.string.app_package))
                                && appName != null) {
                            if (apps == null) {
                                return null;
                            }
                            for (int i = 0; i < apps.size(); i++) {
                                if (item.getPackageName().equalsIgnoreCase(apps.get(i).getPackageName()
                                        .toString())) {
                                    uniqueApp = false;
                                    break;
                                }
                            }
                            if (uniqueApp) {
                                apps.add(item);
                            }
                        }
                        try {
                            // Pauses 20 ms per grouped package, so thirty packages add about 600
                            // ms to the load.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    hashtable.clear();
                    try {
                        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // Sizes come from getTotalPss, in kilobytes. If the memory query throws,
                        // the list is kept with sizes unset.
                        int[] pids = new int[apps.size()];
                        for (int j = 0; j < apps.size(); j++) {
                            pids[j] = apps.get(j).getPid();
                        }
                        Debug.MemoryInfo[] memoryInfoArray = activityManager
                                .getProcessMemoryInfo(pids);
                        for (int j = 0; j < memoryInfoArray.length; j++) {
                            apps.get(j).setSizeKb(memoryInfoArray[j].getTotalPss());
                        }
                    } catch (Throwable ignored) {
                    }
                } else {
                    processManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Retrieve a list of running app processes
                    runningProcesses = processManager.getRunningAppProcesses();
                    synchronized (runningProcesses) {
                        if (runningProcesses != null) {
                            for (int i = 0; i < runningProcesses.size(); i++) {
                                ActivityManager.RunningAppProcessInfo appProcInfo = runningProcesses.get(i);
                                CharSequence appName;
                                // Create an item for this process
                                AppItem item = new AppItem();
                                // The full process name is used as the package name, so a process
                                // such as "com.x:remote" fails the label lookup and is not added.
                                item.setPackageName(appProcInfo.processName);
                                item.setPid(appProcInfo.pid);
                                item.setRunning(true);
                                item.setLocked(true);
                                try {
                                    appName = packageManager.getApplicationLabel(packageManager
                                            .getApplicationInfo(runningProcesses.get(i).processName,
                                                    PackageManager.GET_META_DATA));
                                    item.setLabel(appName);
                                } catch (NameNotFoundException e) {
                                    appName = null;
                                }
                                try {
                                    item.setIcon(packageManager.getApplicationIcon(packageManager
                                            .getApplicationInfo(runningProcesses.get(i).processName,
                                                    PackageManager.GET_META_DATA)));
                                } catch (NameNotFoundException e) {
                                }
                                // There is no duplicate check in this branch; each labelled
                                // process other than this app's own adds a row.
                                if (apps != null
                                        && !appProcInfo.processName.equalsIgnoreCase(getString(R.string.app_package))
                                        && appName != null) {
                                    apps.add(item);
                                }
                            }
                            try {
                                activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                // Built only from the items kept above, so result i belongs to
                                // apps item i.
                                int[] pids = new int[apps.size()];
                                for (int i = 0; i < apps.size(); i++) {
                                    pids[i] = apps.get(i).getPid();
                                }
                                Debug.MemoryInfo[] memoryInfoArray = activityManager
                                        .getProcessMemoryInfo(pids);
                                for (int i = 0; i < memoryInfoArray.length; i++) {
                                    apps.get(i).setSizeKb(memoryInfoArray[i].getTotalPss());
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The result value is always null; showResults does not depend on it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground returns, including when it returned
            // early.
            showResults(result);
        }
    }
}
