/*
 * Scans for reclaimable storage in five phases on a background thread and reports sizes as it
 * goes. doScan runs the phases in a fixed order: per-app cache sizes from the package manager, APK
 * files, ad and SDK caches with logs, temp files and empty folders, the Download folder, and
 * finally large files. Each phase adds to its own running total and sets a done flag before
 * calling publishProgress. onProgressUpdate runs on the UI thread, recomputes the grand total,
 * pushes every total into the ScanFragment views and swaps spinners for done marks of the flagged
 * phases. When doScan returns, onPostExecute hands the category path maps, the size map and the
 * app cache list to the ResultListener.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ixlara.fastcharger.batterysaver.AppComparator;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.AppItem;
import ixlara.fastcharger.batterysaver.circularprogress.CircularProgressView;

public class ScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

    /**
     * Source of the per-category views; its onCreateView must have run before the first progress
     * update.
     */
    ScanFragment fragment;
    ResultFragment resultFragment;
    AppCompatActivity activity;
    TextView systemCacheSizeText;
    TextView apkSizeText;
    TextView adCacheSizeText;
    TextView downloadSizeText;
    TextView binSizeText;
    /**
     * Header labels for the grand total, found in the activity's view tree by id; formattedSize
     * and sizeUnit hold the last output of formatSize for them.
     */
    TextView sizeText;
    TextView unitText;
    String formattedSize;
    String sizeUnit;
    /**
     * Reassigned to a fresh one-element list for each APK found, so each path in apkFileMap maps
     * to a list holding only itself.
     */
    ArrayList<String> apkFiles;
    /**
     * Ad-cache sublists filled during scanAdCacheFolder; doScan moves the non-empty ones into
     * adCacheMap under display labels.
     */
    ArrayList<String> logFiles = new ArrayList<>();
    ArrayList<String> aliWebcacheFiles = new ArrayList<>();
    ArrayList<String> faceCacheFiles = new ArrayList<>();
    ArrayList<String> imSdkFiles = new ArrayList<>();
    ArrayList<String> unityAdsCacheFiles = new ArrayList<>();
    ArrayList<String> gameCacheFiles = new ArrayList<>();
    ArrayList<String> shareSdkFiles = new ArrayList<>();
    ArrayList<String> tempFiles = new ArrayList<>();
    ArrayList<String> thumbnailFiles = new ArrayList<>();
    ArrayList<String> emptyFolders = new ArrayList<>();
    /**
     * Like apkFiles, these are replaced for each matched file in the download and bin scans, so
     * each map entry holds one path.
     */
    ArrayList<String> downloadFiles = new ArrayList<>();
    ArrayList<String> binFiles = new ArrayList<>();
    /**
     * Category maps keyed by file path for APK, download and bin, and by label for the ad cache;
     * resultMap groups them under the phase names.
     */
    HashMap<String, ArrayList<String>> apkFileMap = new HashMap<>();
    HashMap<String, ArrayList<String>> adCacheMap = new HashMap<>();
    HashMap<String, ArrayList<String>> downloadMap = new HashMap<>();
    HashMap<String, ArrayList<String>> binMap = new HashMap<>();
    HashMap<String, HashMap<String, ArrayList<String>>> resultMap = new HashMap<>();
    /**
     * Byte sizes in one map, keyed by individual file path for APK, download and bin entries and
     * by category or phase name for totals.
     */
    HashMap<String, Double> sizeMap = new HashMap<>();
    /**
     * Filled from package stats callbacks on other threads under a lock on this list; replaced by
     * a sorted copy after all callbacks arrive.
     */
    public ArrayList<AppItem> appCacheItems = new ArrayList<>();

    /**
     * Running byte totals; the five phase totals feed onProgressUpdate, while the last-file and
     * sub-category sizes feed sizeMap.
     */
    double systemCacheSize = 0;
    double apkSize = 0;
    double downloadSize = 0;
    double binSize = 0;
    double adCacheSize = 0;
    double lastDownloadFileSize = 0;
    double lastBinFileSize = 0;
    double totalSize = 0;
    double lastApkFileSize = 0;
    double imSdkSize = 0;
    double shareSdkSize = 0;
    double unityAdsSize = 0;
    double faceSize = 0;
    double aliWebcacheSize = 0;
    double gameCacheSize = 0;
    double thumbnailSize = 0;
    double emptyFolderSize = 0;
    double logSize = 0;
    double tempFileSize = 0;
    public String secondaryStoragePath;

    /**
     * Set on the background thread when a phase ends and cleared by showCompletedStates on the UI
     * thread, so each spinner is swapped only once.
     */
    boolean systemCacheScanned = false;
    boolean apkScanned = false;
    boolean adCacheScanned = false;
    boolean downloadScanned = false;
    boolean binScanned = false;
    
    CircularProgressView systemCacheProgress;
    CircularProgressView apkProgress;
    CircularProgressView adCacheProgress;
    CircularProgressView downloadProgress;
    CircularProgressView binProgress;
    ImageView systemCacheImage;
    ImageView apkImage;
    ImageView adCacheImage;
    ImageView downloadImage;
    ImageView binImage;
    ResultListener resultListener;
    /**
     * Holds the getPackageSizeInfo method found by reflection on the runtime PackageManager class.
     */
    private Method packageSizeMethod;

    public ScanTask(AppCompatActivity activity, ScanFragment fragment, ResultFragment resultFragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.resultFragment = resultFragment;
        // System.getenv returns null when the variable is unset; scanApkFolder, scanAdCacheFolder
        // and scanBinFolder treat a null folder as nothing to scan.
        secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
    }

    /**
     * Returns the cache bytes that one package adds to the system cache total. Internal cache and,
     * from Honeycomb on, external cache are summed; for example 2048 internal plus 1024 external
     * gives 3072. When the call succeeded and the sum is positive, a locked, checked AppItem with
     * the app's label and icon is also appended. A failed or zero result returns 0, while a
     * package that cannot be resolved by name is still counted but gets no item.
     */
    private long addPackageCache(List<AppItem> applications, PackageStats stats, boolean succeeded) {
        long cache = stats.cacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cache += stats.externalCacheSize;
        }
        if (succeeded && cache > 0) {
            try {
                PackageManager pm = activity.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(stats.packageName, PackageManager.GET_META_DATA);
                AppItem item = new AppItem();
                item.setPackageName(stats.packageName);
                item.setLabel(pm.getApplicationLabel(appInfo).toString());
                item.setIcon(pm.getApplicationIcon(stats.packageName));
                item.setLocked(true);
                item.setChecked(true);
                // The item stores the summed byte count, cast to int.
                item.setSizeKb((int) cache);
                applications.add(item);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            cache = 0;
        }
        return cache;
    }

    /**
     * Asks the package manager for every installed app's sizes and blocks until each asynchronous
     * reply has been folded into appCacheItems and systemCacheSize.
     */
    private void queryPackageSizes() {
        try {
            packageSizeMethod = activity.getPackageManager()
                    .getClass()
                    .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException ex) {
            // Without the method no sizes can be asked for: the system cache stays empty and the
            // other phases still run.
            ex.printStackTrace();
            return;
        }
        List<ApplicationInfo> apps = activity.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        // One count per app; each observer callback counts down once, so await returns only after
        // every app has answered. With no apps the count is zero and await returns at once.
        final CountDownLatch latch = new CountDownLatch(apps.size());
        try {
            for (ApplicationInfo app : apps) {
                // Callbacks arrive on other threads, so the shared list and the systemCacheSize
                // sum are updated under the list's lock to keep concurrent additions from being
                // lost.
                packageSizeMethod.invoke(activity.getPackageManager(), app.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        synchronized (appCacheItems) {
                            systemCacheSize += addPackageCache(appCacheItems, pStats, succeeded);
                        }
                        synchronized (latch) {
                            latch.countDown();
                        }
                    }
                });
            }
            // An exception from invoke or from the wait is printed and the method returns without
            // waiting further.
            latch.await();
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the folder depth first, skipping hidden subfolders, and records each file whose name
     * ends with .apk. Its bytes go into apkSize, and its path goes into sizeMap and apkFileMap,
     * followed by a progress update for each hit. A null folder or one that cannot be listed is
     * ignored.
     */
    private void scanApkFolder(String folder) {
        if (folder != null) {
            File folderFile = new File(folder);
            if (folderFile.listFiles() != null) {
                for (File file : folderFile.listFiles()) {
                    if (file != null) {
                        if (file.isDirectory() && !file.isHidden()) {
                            scanApkFolder(file.toString());
                        } else {
                            if (file.getName().endsWith(".apk")) {
                                apkFiles = new ArrayList<>();
                                apkFiles.add(file.getAbsolutePath());
                                apkSize += file.length();
                                lastApkFileSize = file.length();
                                sizeMap.put(file.getPath(), lastApkFileSize);
                                apkFileMap.put(file.getPath(), apkFiles);
                                publishProgress(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively records every non-APK file under the folder, hidden folders included, adding its
     * length to downloadSize and its path to downloadMap and sizeMap.
     */
    public void scanDownloadFolder(String folder) {
        if (folder != null) {
            File folderFile = new File(folder);
            if (folderFile.listFiles() != null) {
                for (File file : folderFile.listFiles()) {
                    if (file != null) {
                        if (file.isDirectory()) {
                            scanDownloadFolder(file.toString());
                        } else {
                            if (!file.getName().endsWith(".apk")) {
                                downloadFiles = new ArrayList<>();
                                downloadFiles.add(file.getAbsolutePath());
                                downloadSize += file.length();
                                lastDownloadFileSize = file.length();
                                downloadMap.put(file.getAbsolutePath(), downloadFiles);
                                sizeMap.put(file.getAbsolutePath(), lastDownloadFileSize);
                                publishProgress(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively records every non-APK file of at least 10 MiB under the folder, never descending
     * into a folder named Download.
     */
    public void scanBinFolder(String folder) {
        if (folder != null) {
            File folderFile = new File(folder);
            if (folderFile.listFiles() != null) {
                for (File file : folderFile.listFiles()) {
                    if (file != null) {
                        if (file.isDirectory() && !file.getName().equals("Download")) {
                            scanBinFolder(file.toString());
                        } else {
                            // Integer division truncates, so the threshold is exactly 10485760
                            // bytes: a file of 10485759 bytes gives 9 and is left out.
                            if (!file.getName().endsWith(".apk") && file.length() / 1024 / 1024 >= 10) {
                                binFiles = new ArrayList<>();
                                binFiles.add(file.getAbsolutePath());
                                binSize += file.length();
                                lastBinFileSize = file.length();
                                binMap.put(file.getAbsolutePath(), binFiles);
                                sizeMap.put(file.getAbsolutePath(), lastBinFileSize);
                                publishProgress(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively sorts entries under the folder into ad-cache sublists, adding each match's bytes
     * to adCacheSize and to its own sub-total. Folders with known names are read one level deep,
     * and each direct entry is counted whole. Empty folders count as 4096 bytes and other folders
     * are walked. Loose files match on .log, .tmp or .thumbnails endings, and everything else is
     * ignored. An exception is swallowed by the outer try of the call where it occurs, so a caller
     * higher in the recursion carries on with its next entry.
     */
    private void scanAdCacheFolder(String folder) {
        try {
            if (folder != null) {
                File folderFile = new File(folder);
                if (folderFile.listFiles() != null) {
                    // Counts the empty subfolders seen so far in this listing only, for the parent
                    // check below.
                    int emptyCount = 0;
                    for (File file : folderFile.listFiles()) {
                        if (file != null) {
                            if (file.isDirectory()) {
                                // Each recognised folder's direct entries, files or folders alike,
                                // are added with their length and reported with the folder's own
                                // path.
                                if (file.getName().endsWith(".face")) {
                                    File faceFolder = new File(file.toString());
                                    for (File faceFile : faceFolder.listFiles()) {
                                        if (faceFile != null) {
                                            faceCacheFiles.add(faceFile.getAbsolutePath());
                                            adCacheSize += faceFile.length();
                                            faceSize += faceFile.length();
                                            publishProgress(file.getAbsolutePath());
                                        }
                                    }
                                } else if (file.getName().equals("im_sdk")) {
                                    File imSdkFolder = new File(file.toString());
                                    for (File imSdkFile : imSdkFolder.listFiles()) {
                                        if (imSdkFile != null) {
                                            imSdkFiles.add(imSdkFile.getAbsolutePath());
                                            adCacheSize += imSdkFile.length();
                                            imSdkSize += imSdkFile.length();
                                            publishProgress(file.getAbsolutePath());
                                        }
                                    }
                                } else if (file.getName().equals("UnityAdsVideoCache")) {
                                    File unityAdsFolder = new File(file.toString());
                                    for (File unityAdsFile : unityAdsFolder.listFiles()) {
                                        if (unityAdsFile != null) {
                                            unityAdsCacheFiles.add(unityAdsFile.getAbsolutePath());
                                            adCacheSize += unityAdsFile.length();
                                            unityAdsSize += unityAdsFile.length();
                                            publishProgress(file.getAbsolutePath());
                                        }
                                    }
                                } else if (file.getName().equals(".SystemConfig")) {
                                    File aliWebcacheFolder = new File(file.toString());
                                    for (File aliWebcacheFile : aliWebcacheFolder.listFiles()) {
                                        if (aliWebcacheFile != null) {
                                            aliWebcacheFiles.add(aliWebcacheFile.getAbsolutePath());
                                            adCacheSize += aliWebcacheFile.length();
                                            aliWebcacheSize += aliWebcacheFile.length();
                                            publishProgress(file.getAbsolutePath());
                                        }
                                    }
                                } else if (file.getName().equals(".EveryplayCache")) {
                                    File gameCacheFolder = new File(file.toString());
                                    for (File gameCacheFile : gameCacheFolder.listFiles()) {
                                        if (gameCacheFile != null) {
                                            gameCacheFiles.add(gameCacheFile.getAbsolutePath());
                                            adCacheSize += gameCacheFile.length();
                                            gameCacheSize += gameCacheFile.length();
                                            publishProgress(file.getAbsolutePath());
                                        }
                                    }
                                } else if (file.getName().equals("ShareSDK")) {
                                    File shareSdkFolder = new File(file.toString());
                                    for (File shareSdkFile : shareSdkFolder.listFiles()) {
                                        if (shareSdkFile != null) {
                                            shareSdkFiles.add(shareSdkFile.getAbsolutePath());
                                            adCacheSize += shareSdkFile.length();
                                            shareSdkSize += shareSdkFile.length();
                                            publishProgress(file.getAbsolutePath());
                                        }
                                    }
                                } else {
                                    // Any other folder is either empty, and counted as junk, or
                                    // walked recursively.
                                    if (file.listFiles() != null) {
                                        if (file.listFiles().length == 0) {
                                            emptyCount++;
                                            emptyFolders.add(file.getAbsolutePath());
                                            adCacheSize += 4096;
                                            emptyFolderSize += 4096;
                                            // Example: a folder whose two entries are both empty
                                            // folders yields counts of 1 then 2; at the second, 2
                                            // - 2 = 0, so the parent is added too, giving three
                                            // entries and 12288 bytes.
                                            int parentEntryCount = file.getParentFile().listFiles().length;
                                            // the parent counts as empty once all its entries are empty folders
                                            if (parentEntryCount - emptyCount == 0) {
                                                emptyFolders.add(file.getParentFile().getAbsolutePath());
                                                adCacheSize += 4096;
                                                emptyFolderSize += 4096;
                                                publishProgress(file.getAbsolutePath());
                                            }
                                        } else {
                                            scanAdCacheFolder(file.toString());
                                        }
                                    }
                                }
                            } else {
                                // A .thumbnails entry that is a directory takes the folder branch
                                // above instead of this one.
                                if (file.getName().endsWith(".log")) {
                                    logFiles.add(file.getAbsolutePath());
                                    adCacheSize += file.length();
                                    logSize += file.length();
                                    publishProgress(file.getAbsolutePath());
                                } else if (file.getName().endsWith(".tmp")) {
                                    tempFiles.add(file.getAbsolutePath());
                                    adCacheSize += file.length();
                                    tempFileSize += file.length();
                                    publishProgress(file.getAbsolutePath());
                                } else if (file.getName().endsWith(".thumbnails")) {
                                    thumbnailFiles.add(file.getAbsolutePath());
                                    adCacheSize += file.length();
                                    thumbnailSize += file.length();
                                    publishProgress(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Any exception from doScan is dropped, and resultMap is returned as it stands; it may lack
     * some phase keys.
     */
    @Override
    protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... params) {
        try {
            doScan();
        } catch (Exception e) {
        }
        return resultMap;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The string argument is never read; each call just refreshes every view from the current
        // totals.
        if (!isCancelled()) {
            // The grand total is rebuilt from the five phase totals on each update rather than
            // accumulated.
            totalSize = apkSize + adCacheSize + downloadSize + binSize + systemCacheSize;
            // Views are fetched again on every update, so they follow the fragment's current view.
            bindViews();
            updateViews();
            showCompletedStates();
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
        super.onPostExecute(result);
        // resultListener is called without a null check, so setResultListener must run before the
        // task completes.
        if (!isCancelled()) {
            resultListener.onResult(result, sizeMap, appCacheItems);
        }
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Runs on the background thread. Each phase stores its total in sizeMap and sets its done flag
     * before publishProgress, so the update that sees the flag also shows the final total.
     * Secondary storage is scanned before primary for APKs and ad cache, and after it for
     * downloads and large files.
     */
    public void doScan() {
        queryPackageSizes();
        systemCacheScanned = true;
        // Sorting comes after queryPackageSizes has waited for every callback, so no callback is
        // still adding to the list being replaced.
        sortPackages();
        sizeMap.put("system cache", systemCacheSize);
        publishProgress("");
        scanApkFolder(secondaryStoragePath);
        scanApkFolder(Environment.getExternalStorageDirectory().toString());
        sizeMap.put("APK", apkSize);
        apkScanned = true;
        publishProgress("");
        scanAdCacheFolder(secondaryStoragePath);
        scanAdCacheFolder(Environment.getExternalStorageDirectory().toString());
        // Only sub-categories with at least one entry get a label in adCacheMap and sizeMap.
        if (imSdkFiles.size() > 0) {
            adCacheMap.put("Im SDK", imSdkFiles);
            sizeMap.put("Im SDK", imSdkSize);
        }
        if (unityAdsCacheFiles.size() > 0) {
            adCacheMap.put("UnityAdsCache", unityAdsCacheFiles);
            sizeMap.put("UnityAdsCache", unityAdsSize);
        }
        if (faceCacheFiles.size() > 0) {
            adCacheMap.put("Face detection cache", faceCacheFiles);
            sizeMap.put("Face detection cache", faceSize);
        }
        if (aliWebcacheFiles.size() > 0) {
            adCacheMap.put("Ali's Webcache", aliWebcacheFiles);
            sizeMap.put("Ali's Webcache", aliWebcacheSize);
        }
        if (gameCacheFiles.size() > 0) {
            adCacheMap.put("Game cache", gameCacheFiles);
            sizeMap.put("Game cache", gameCacheSize);
        }
        if (shareSdkFiles.size() > 0) {
            adCacheMap.put("ShareSDK's ads", shareSdkFiles);
            sizeMap.put("ShareSDK's ads", shareSdkSize);
        }
        if (thumbnailFiles.size() > 0) {
            adCacheMap.put("thumbnails", thumbnailFiles);
            sizeMap.put("thumbnails", thumbnailSize);
        }
        if (emptyFolders.size() > 0) {
            adCacheMap.put("Empty folders", emptyFolders);
            sizeMap.put("Empty folders", emptyFolderSize);
        }
        if (logFiles.size() > 0) {
            adCacheMap.put("Log", logFiles);
            sizeMap.put("Log", logSize);
        }
        if (tempFiles.size() > 0) {
            adCacheMap.put("temp files", tempFiles);
            sizeMap.put("temp files", tempFileSize);
        }
        adCacheScanned = true;
        publishProgress("");
        sizeMap.put("Ad Cache", adCacheSize);
        // Each Download folder is scanned only if it can be listed.
        if (new File(Environment.getExternalStorageDirectory().toString() + "/Download").listFiles() != null) {
            scanDownloadFolder(Environment.getExternalStorageDirectory().toString() + "/Download");
        }
        if (new File(secondaryStoragePath + "/Download").listFiles() != null) {
            scanDownloadFolder(secondaryStoragePath + "/Download");
        }
        sizeMap.put("Download", downloadSize);
        downloadScanned = true;
        publishProgress("");
        // The bin scan walks both storage roots whole but skips APK files and folders named
        // Download, leaving those to their own phases.
        scanBinFolder(Environment.getExternalStorageDirectory().toString());
        scanBinFolder(secondaryStoragePath);
        sizeMap.put("bin", binSize);
        binScanned = true;
        publishProgress("");
        resultMap.put("Ad Cache", adCacheMap);
        resultMap.put("APK", apkFileMap);
        resultMap.put("bin", binMap);
        resultMap.put("Download", downloadMap);
        // System cache has no path map; its entries reach the listener as appCacheItems instead.
        resultMap.put("system cache", null);
        publishProgress("");
        // Delays the return of doInBackground, and so onPostExecute, by 500 ms after the last
        // publishProgress call.
        SystemClock.sleep(500);
    }

    /**
     * Replaces appCacheItems with a copy sorted by AppComparator; the field then points to a new
     * list, not the one the callbacks locked.
     */
    public void sortPackages() {
        if (appCacheItems != null) {
            ArrayList<AppItem> list = (ArrayList<AppItem>) appCacheItems.clone();
            Collections.sort(list, new AppComparator());
            appCacheItems = (ArrayList<AppItem>) list.clone();
        }
    }

    /**
     * Looks up the header labels in the activity and the per-category views through the fragment's
     * getters; a view the fragment has not created yet comes back null.
     */
    public void bindViews() {
        sizeText = (TextView) activity.findViewById(R.id.tv_ram_scan_finish);
        unitText = (TextView) activity.findViewById(R.id.tv_ram_unit);
        systemCacheSizeText = fragment.getSystemCacheSizeText();
        apkSizeText = fragment.getApkSizeText();
        adCacheSizeText = fragment.getAdCacheSizeText();
        downloadSizeText = fragment.getDownloadSizeText();
        binSizeText = fragment.getBinSizeText();
        systemCacheProgress = fragment.getSystemCacheProgress();
        apkProgress = fragment.getApkProgress();
        adCacheProgress = fragment.getAdCacheProgress();
        downloadProgress = fragment.getDownloadProgress();
        binProgress = fragment.getBinProgress();
        systemCacheImage = fragment.getSystemCacheImage();
        apkImage = fragment.getApkImage();
        adCacheImage = fragment.getAdCacheImage();
        downloadImage = fragment.getDownloadImage();
        binImage = fragment.getBinImage();
    }

    /**
     * Category labels go through SizeFormatter, and the header goes through formatSize, which sets
     * formattedSize and sizeUnit as a pair.
     */
    public void updateViews() {
        systemCacheSizeText.setText(SizeFormatter.formatSize(systemCacheSize));
        apkSizeText.setText(SizeFormatter.formatSize(apkSize));
        adCacheSizeText.setText(SizeFormatter.formatSize(adCacheSize));
        downloadSizeText.setText(SizeFormatter.formatSize(downloadSize));
        binSizeText.setText(SizeFormatter.formatSize(binSize));
        formatSize(totalSize);
        sizeText.setText(formattedSize);
        unitText.setText(sizeUnit);
    }

    /**
     * Swaps the spinner for the done mark of each phase whose flag is set, then clears the flag so
     * later updates leave it alone.
     */
    public void showCompletedStates() {
        if (systemCacheScanned) {
            systemCacheProgress.setVisibility(View.GONE);
            systemCacheImage.setVisibility(View.VISIBLE);
            systemCacheScanned = false;
        }
        if (apkScanned) {
            apkProgress.setVisibility(View.GONE);
            apkImage.setVisibility(View.VISIBLE);
            apkScanned = false;
        }
        if (adCacheScanned) {
            adCacheProgress.setVisibility(View.GONE);
            adCacheImage.setVisibility(View.VISIBLE);
            adCacheScanned = false;
        }
        if (downloadScanned) {
            downloadProgress.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
            downloadScanned = false;
        }
        if (binScanned) {
            binProgress.setVisibility(View.GONE);
            binImage.setVisibility(View.VISIBLE);
            binScanned = false;
        }
    }

    /**
     * Picks KB, MB or GB by comparing against 1024 squared and cubed and scales by 1024 per step.
     * It keeps two decimals below 10, one below 100 and none above. For example 1536 bytes gives
     * 1.5 KB and 15728640 gives 15 MB. Only the KB branch uses a 0 pattern, so a value under 1 KB
     * keeps its leading zero, as 512 bytes gives 0.5.
     */
    public void formatSize(double size) {
        if (size < 1024 * 1024) {
            double scaledSize = size / 1024;
            if (scaledSize < 10) {
                DecimalFormat df = new DecimalFormat("0.##");
                formattedSize = df.format(scaledSize);
            } else if (scaledSize < 100) {
                DecimalFormat df = new DecimalFormat("#.#");
                formattedSize = df.format(scaledSize);
            } else {
                DecimalFormat df = new DecimalFormat("#");
                formattedSize = df.format(scaledSize);
            }
            sizeUnit = "KB";
        } else if (size < 1024 * 1024 * 1024) {
            double scaledSize = size / 1024 / 1024;
            if (scaledSize < 10) {
                DecimalFormat df = new DecimalFormat("#.##");
                formattedSize = df.format(scaledSize);
            } else if (scaledSize < 100) {
                DecimalFormat df = new DecimalFormat("#.#");
                formattedSize = df.format(scaledSize);
            } else {
                DecimalFormat df = new DecimalFormat("#");
                formattedSize = df.format(scaledSize);
            }
            sizeUnit = "MB";
        } else {
            double scaledSize = size / 1024 / 1024 / 1024;
            if (scaledSize < 10) {
                DecimalFormat df = new DecimalFormat("#.##");
                formattedSize = df.format(scaledSize);
            } else if (scaledSize < 100) {
                DecimalFormat df = new DecimalFormat("#.#");
                formattedSize = df.format(scaledSize);
            } else {
                DecimalFormat df = new DecimalFormat("#");
                formattedSize = df.format(scaledSize);
            }
            sizeUnit = "GB";
        }

    }
}
