/*
 * Runs a timed clean-up pass behind an animated progress screen. onCreate reads the KILL and
 * OPTIMIZE extras, loads the ignored-app list from BatteryDatabase, may start loading an
 * interstitial ad, binds and themes the views, then starts ScanProcessesTask. The task's
 * background pass asks the system to kill running packages not on the ignored list, then may
 * switch off Wi-Fi, auto sync and Bluetooth or set brightness mode according to stored values,
 * advancing scanProgress and the ProgressWheel step by step. isScanning blocks the back key while
 * the pass runs. When the pass ends, the task fades in the finished state and the Done button and
 * shows whichever interstitial has loaded.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import ixlara.fastcharger.batterysaver.AdEventListener;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ProgressWheel;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class FastChargeActivity extends Activity {
    /**
     * Names of processes the pass leaves running. onCreate replaces it with the list from
     * getIgnoredApps, and the pass reads it on its worker thread in every iteration. onDestroy
     * clears it and sets it to null.
     */
    public ArrayList<String> keptProcesses = new ArrayList<>();
    private FrameLayout boostButtonLayout;
    private TextView infoText, contentInfoText;
    private BatteryDatabase settingsStore;
    private SystemToggles systemToggles;
    private FrameLayout boostView;
    private ProgressWheel progressWheel;
    private ImageView doneImage, fastChargeImage, starImage, optimizeImage;
    private LinearLayout doneButtonLayout;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookAd;
    /**
     * Defaults to true. onCreate overwrites it with the KILL extra whenever the intent carries any
     * extras at all.
     */
    private boolean shouldKillOnExit = true;
    private boolean adShown = false;
    /**
     * Set to true on the worker thread when the pass starts and back to false in showScanResult on
     * the UI thread. While it is true, onBackPressed ignores the back key.
     */
    private boolean isScanning = false;
    /**
     * Counts the pass's steps, where 360 steps show as 100%. Each handled package and each fixed
     * step adds one, and the final loop brings the count to 361.
     */
    private int scanProgress = 0;
    /**
     * Taken from the OPTIMIZE extra. It picks the RAM-boost animation and the "optimized" result
     * title instead of the fast-charge and star animations and the "boosted" title.
     */
    private boolean optimizeMode = false;
    /**
     * Reacts only to the Done button's id. Any other view id falls through to the empty default
     * branch.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent resultIntent = null;
            switch (v.getId()) {
                // Returns RESULT_OK with RESULT_MODE 11 to the caller, sets
                // ThemeManager.issuesFixed, then leaves the screen through onBackPressed. The
                // Done button only appears after the scan, so isScanning is already false at that
                // point.
                case R.id.ll_btn_done:
                    resultIntent = new Intent();
                    resultIntent.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, resultIntent);
                    ThemeManager.issuesFixed = true;
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when
     * there is no such resource, and the method then returns a height of 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * applyTheme calls this below API 21. On API 19 and 20 it makes the system status bar
     * translucent and sizes the given placeholder view to the bar's height, with the tint colour
     * behind it. Below API 19 nothing changes.
     */
    public void applyStatusBarTint(View statusBar, int tintColor) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(tintColor);
        }
    }

    /**
     * Must run after setContentView and after optimizeMode has been read. It binds every view
     * field that applyTheme and the task use later. Each chosen image gets an animation-list
     * drawable as its background, and the cast to AnimationDrawable depends on those resources
     * being frame animations.
     */
    public void setupViews() {
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        Typeface buttonFont = Typeface.createFromAsset(getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");
        boostView = (FrameLayout) findViewById(R.id.view_boost);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_fast_charge_boosting);
        doneImage = (ImageView) findViewById(R.id.img_fast_charge_done);
        fastChargeImage = (ImageView) findViewById(R.id.img_fast_charge);
        optimizeImage = (ImageView) findViewById(R.id.img_optimize);
        starImage = (ImageView) findViewById(R.id.img_star);
        doneButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_done);
        boostButtonLayout = (FrameLayout) findViewById(R.id.button_fast_charge_boosting);
        infoText = (TextView) findViewById(R.id.tv_fast_charge_info);
        contentInfoText = (TextView) findViewById(R.id.tv_fast_charge_content_info);
        infoText.setTypeface(font);
        contentInfoText.setTypeface(font);
        TextView btnText = (TextView) findViewById(R.id.tv_done);
        btnText.setTypeface(buttonFont);
        doneButtonLayout.setOnClickListener(doneClickListener);
        // Optimize mode hides the fast-charge and star images and animates only the RAM image. The
        // other mode hides the RAM image and runs both the fast-charge and star animations.
        if (optimizeMode) {
            infoText.setText(R.string.btn_optimize);
            fastChargeImage.setVisibility(View.GONE);
            starImage.setVisibility(View.GONE);
            optimizeImage
                    .setBackgroundResource(R.drawable.animation_boost_ram);
            AnimationDrawable optimizeAnim = (AnimationDrawable) optimizeImage
                    .getBackground();
            optimizeAnim.start();
        } else {
            optimizeImage.setVisibility(View.GONE);
            fastChargeImage
                    .setBackgroundResource(R.drawable.animation_fast_charge);
            AnimationDrawable fastChargeAnim = (AnimationDrawable) fastChargeImage
                    .getBackground();
            fastChargeAnim.start();
            starImage.setBackgroundResource(R.drawable.animation_star);
            AnimationDrawable starAnim = (AnimationDrawable) starImage
                    .getBackground();
            starAnim.start();
        }
    }

    /**
     * ThemeManager.applyTheme runs first so that colorPrimary holds the theme colour before it is
     * read. boostView must already be bound, so setupViews has to come before this call.
     */
    public void applyTheme() {
        ThemeManager.applyTheme(this);
        // From API 21 the window draws the status bar itself in colorPrimary. Earlier versions
        // fall back to the translucent bar with a coloured placeholder view.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            applyStatusBarTint(findViewById(R.id.statusBarBackground),
                    ThemeManager.colorPrimary);
        }
        boostView.setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * Starts an asynchronous load of a Google Mobile Ads interstitial. Its result is checked only
     * in showScanResult. If the load fails, the failure callback starts the Facebook interstitial
     * load as the fallback.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(
                R.string.ad_interstitial_unit_id));
        interstitialAd.setAdListener(new AdEventListener(this) {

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
        // The request marks the device id held in the test_id string as a test device.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id));
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    /**
     * In this class it is called only from the Google ad's failure callback. The ad is created
     * with the application context, loads asynchronously and is destroyed in onDestroy.
     */
    public void loadFacebookAd() {
        facebookAd = new com.facebook.ads.InterstitialAd(this.getApplication(),
                getString(R.string.facebook_ads_interstitial));
        facebookAd.loadAd();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * While the scan runs, the back key does nothing at all. Otherwise the activity finishes as
     * usual, an IllegalStateException from the framework's back handling is swallowed, and the
     * exit transition is applied. The Done button also leaves through this method.
     */
    @Override
    public void onBackPressed() {
        if (!isScanning) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ex) {

            }
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_charge);
        Bundle extras = getIntent().getExtras();
        // Both flags come from the same extras bundle, and getBoolean yields false for a missing
        // key. So an intent that has extras but no KILL turns off the process kill in onDestroy.
        if (extras != null) {
            shouldKillOnExit = extras.getBoolean("KILL");
        }
        extras = getIntent().getExtras();
        if (extras != null) {
            optimizeMode = extras.getBoolean("OPTIMIZE");
        }
        // Asks the system to close open system dialogs, such as the notification shade, before the
        // screen runs.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        settingsStore = new BatteryDatabase(getApplicationContext());
        keptProcesses = null;
        // Must be loaded before the task starts, because the background pass reads keptProcesses
        // for every package it handles.
        keptProcesses = settingsStore.getIgnoredApps();
        // The ad load starts only when PurchaseManager allows in-app ads. Otherwise both ad fields
        // stay null and showScanResult shows no ad.
        if (PurchaseManager.shouldShowInApp(getApplicationContext())) {
            loadInterstitialAd();
        }
        // Binds the views before applyTheme colours boostView and before the task touches
        // progressWheel and the text views.
        setupViews();
        applyTheme();
        systemToggles = new SystemToggles(getApplicationContext());
        // Progress is reset to zero on every create so the percent text and the wheel start
        // together.
        scanProgress = 0;
        progressWheel.resetProgress();
        // Uses the thread pool executor instead of the default serial one, so the pass is not
        // queued behind other AsyncTasks in the process.
        new ScanProcessesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        systemToggles = null;
        if (keptProcesses != null) {
            keptProcesses.clear();
        }
        keptProcesses = null;
        interstitialAd = null;
        if (this.facebookAd != null) {
            this.facebookAd.destroy();
        }
        // The null check keeps a repeated teardown from closing the database twice.
        if (settingsStore != null) {
            settingsStore.closeDatabase();
            settingsStore = null;
        }
        super.onDestroy();

        // killProcess on this app's own pid ends the whole app process, not just this screen,
        // right after the superclass teardown.
        if (shouldKillOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * A non-static inner task that reads and writes the activity's fields directly. Its background
     * pass stores text with setProgressText and then calls publishProgress. onProgressUpdate shows
     * the text, and onPostExecute hands over to showScanResult.
     */
    public class ScanProcessesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read on the UI thread. A queued update shows whatever
         * was stored last when it runs, which may already be a later step.
         */
        String statusText, percentText;

        /**
         * The whole pass sits in one catch-all, so any exception ends the pass early without a
         * message. onPostExecute still follows and shows the finished screen. A null setting from
         * getStaticValue only skips its own step.
         */
        protected Void scanProcesses(Void... voids) {
            // Set on the worker thread, so the back key is blocked only once the pass has actually
            // begun.
            isScanning = true;
            try {
                PackageManager packageManager = getPackageManager();
                // Above API 21 the pass groups running services by package and handles one entry
                // per package. At API 21 and below it walks the running app process list directly.
                if (Build.VERSION.SDK_INT > 21) {
                    List<ActivityManager.RunningServiceInfo> procList;
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage;
                    servicesByPackage = new Hashtable<>();
                    ActivityManager activityManager = (ActivityManager) FastChargeActivity.this
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // getRunningServices with Integer.MAX_VALUE asks for every service the system
                    // reports. Each service goes into the list for its component's package, so a
                    // package with three running services gives one key with a three-element list.
                    for (ActivityManager.RunningServiceInfo serviceInfo : activityManager
                            .getRunningServices(Integer.MAX_VALUE)) {
                        String packageName = serviceInfo.service.getPackageName();
                        if (servicesByPackage.get(packageName) == null) {
                            procList = new ArrayList<>();
                            procList.add(serviceInfo);
                            servicesByPackage.put(packageName, procList);
                        } else {
                            procList = servicesByPackage.get(packageName);
                            procList.add(serviceInfo);
                        }
                    }
                    CharSequence procLabel;
                    // Each package key is handled once, using the process name of its first
                    // service. split(":")[0] drops any private-process suffix, so a process named
                    // com.example.app:remote is treated as com.example.app.
                    for (String packageName : servicesByPackage.keySet()) {
                        procList = servicesByPackage.get(packageName);
                        // A base process name that contains this app's package name is skipped
                        // entirely. Such a process is not killed, not labelled and not counted as
                        // a step.
                        if (!procList.get(0).process.split(":")[0]
                                .contains(getPackageName())) {
                            boolean keep = false;
                            // A linear scan with exact string equality, so an ignored entry must
                            // match the base process name exactly to be kept.
                            for (int i = 0; i < keptProcesses.size(); i++) {
                                if (procList.get(0).process.split(":")[0]
                                        .equals(keptProcesses.get(i))) {
                                    keep = true;
                                    break;
                                }
                            }
                            if (!keep) {
                                // Asks the system to kill the background processes of the package
                                // named by the base process name.
                                activityManager.killBackgroundProcesses(procList
                                        .get(0).process.split(":")[0]);
                            }
                            // The base process name is used as the package name for the label
                            // lookup. The lookup matches when the process runs under its package's
                            // default process name.
                            try {
                                procLabel = packageManager
                                        .getApplicationLabel(packageManager
                                                .getApplicationInfo(
                                                        procList.get(0).process
                                                                .split(":")[0],
                                                        PackageManager.GET_META_DATA));
                            } catch (final NameNotFoundException e) {
                                // When the package is not found, the status line names the
                                // package part of the process name instead.
                                procLabel = procList.get(0).process.split(":")[0];
                            }
                            // The percent and status are written to plain fields from this
                            // background thread. updateStatusText reads statusText later on the UI
                            // thread, so the update is queued only once they are set.
                            setProgressText(scanProgress * 100 / 360 + "%",
                                    getText(R.string.scanning) + " "
                                            + procLabel);
                            publishProgress();
                            // Each handled package is one step: the wheel and scanProgress advance
                            // together, and the 50 ms sleep paces the changing labels.
                            progressWheel.incrementProgress();
                            scanProgress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    servicesByPackage.clear();
                } else {
                    ActivityManager activityManager = (ActivityManager) FastChargeActivity.this
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                            .getRunningAppProcesses();
                    CharSequence procLabel = null;
                    for (RunningAppProcessInfo procInfo : procList) {
                        // Uses contains, not equals, so any process whose name includes this app's
                        // package name is skipped, including this app's own ":" sub-processes.
                        if (procInfo.processName.contains(getPackageName())) {
                            continue;
                        }
                        boolean keep = false;
                        for (int i = 0; i < keptProcesses.size(); i++) {
                            // The full process name is compared here. An entry for a ":"
                            // sub-process must therefore be listed with its suffix to be kept.
                            if (procInfo.processName.equals(keptProcesses
                                    .get(i))) {
                                keep = true;
                                break;
                            }
                        }
                        if (!keep) {
                            activityManager
                                    .killBackgroundProcesses(procInfo.processName);
                        }
                        // If the lookup fails, the process name stands for the label.
                        try {
                            procLabel = packageManager
                                    .getApplicationLabel(packageManager
                                            .getApplicationInfo(
                                                    procInfo.processName,
                                                    PackageManager.GET_META_DATA));
                        } catch (final NameNotFoundException e) {
                            procLabel = procInfo.processName;
                        }
                        // With scanProgress at 45, 45 * 100 / 360 is 12 in integer arithmetic, so
                        // the text reads 12%.
                        setProgressText(scanProgress * 100 / 360 + "%",
                                getText(R.string.scanning) + " " + procLabel);
                        publishProgress();
                        progressWheel.incrementProgress();
                        scanProgress++;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Each fixed step below shows its label, adds one to scanProgress and the wheel,
                // and then waits 100 ms. A toggle changes only when its stored value matches, but
                // the step advances either way.
                setProgressText(scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_wifi));
                publishProgress();
                // Wi-Fi is turned off only when SKIP_WIFI_ON is stored as the string "false". A
                // null value or any other value leaves Wi-Fi as it is.
                if ("false".equals(settingsStore.getStaticValue("SKIP_WIFI_ON"))) {
                    systemToggles.setWifiEnabled(false);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setProgressText(scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_auto_sync));
                publishProgress();
                // Auto sync is switched off only when this stored value is exactly "true", the
                // form the fast-charge settings screen writes.
                if ("true".equals(settingsStore.getStaticValue("MEMORY_REMINDER_LEVEL"))) {
                    systemToggles.setAutoSync(false);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                setProgressText(scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_bluetooth));
                // Bluetooth is switched off only when this stored value is exactly "true".
                if ("true".equals(settingsStore.getStaticValue("MEMORY_REMINDER"))) {
                    systemToggles.setBluetoothEnabled(false);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                setProgressText(scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_brightness));
                // Brightness mode 1 is written only when AUTO_BRIGHTESS_ON is stored exactly as
                // "true".
                if ("true".equals(settingsStore.getStaticValue("AUTO_BRIGHTESS_ON"))) {
                    systemToggles.setBrightnessMode(1);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                setProgressText(scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_screen_time_ot));
                // The screen-timeout step, and the haptic step after it, only show their label and
                // advance the progress. They change no setting.
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                setProgressText(scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_haptic));
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                setProgressText(
                        scanProgress * 100 / 360 + "%",
                        getText(R.string.scanning) + " "
                                + getText(R.string.btn_optimize)
                                + " CPU, GPU, RAM");
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Fills the remaining steps quickly. For example, after 60 packages and 7 fixed
                // steps scanProgress is 67, so the loop runs 294 times at 5 ms each, roughly 1.5
                // s, and stops at 361, where 361 * 100 / 360 gives 100%.
                while (scanProgress < 361) {
                    progressWheel.incrementProgress();
                    scanProgress++;
                    publishProgress();
                    setProgressText(
                            scanProgress * 100 / 360 + "%",
                            getText(R.string.scanning) + " "
                                    + getText(R.string.btn_optimize)
                                    + " CPU, GPU, RAM");
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Only stores the two strings. Nothing reaches the screen until the update queued by
         * publishProgress runs on the UI thread.
         */
        public void setProgressText(String percent, String status) {
            this.percentText = percent;
            this.statusText = status;
        }

        /**
         * Runs on the UI thread through onProgressUpdate and shows only the status label. The
         * percent string is not displayed here.
         */
        protected void updateStatusText(Void... values) {
            contentInfoText.setText(statusText);
        }

        /**
         * Runs on the UI thread after the pass, even when the catch-all ended it early. Three
         * fade-outs start together, for the boost button, the title and the status line. Each
         * fade-out's end listener fades in the next element: the done image, the result title for
         * the current mode, and the Done button.
         */
        protected void showScanResult(Void result) {
            super.onPostExecute(result);
            // Visibility is set before each animation starts, so each view still ends hidden or
            // shown even if its animation never runs to the end.
            boostButtonLayout.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_out);
            boostButtonLayout.startAnimation(fadeOut);
            // The listener is attached just after startAnimation. The animation only begins on a
            // later frame, so its end callback is still received.
            fadeOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    doneImage.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.fade_in);
                    doneImage.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            infoText.setVisibility(View.INVISIBLE);
            Animation infoTextFadeOut = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_out);
            infoText.startAnimation(infoTextFadeOut);
            infoTextFadeOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The title text is swapped only after the old title has faded out, so the
                    // change is never seen mid-fade.
                    if (optimizeMode) {
                        infoText.setText(R.string.optimized);
                    } else {
                        infoText.setText(getString(R.string.fast_charge_boosted));
                    }
                    infoText.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.fade_in);
                    infoText.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            contentInfoText.setVisibility(View.INVISIBLE);
            Animation contentInfoTextFadeOut = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_out);
            contentInfoText.startAnimation(contentInfoTextFadeOut);
            contentInfoTextFadeOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    doneButtonLayout.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.fade_in);
                    doneButtonLayout.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            // Cleared before the ad is shown, so the back key and the Done button work once the
            // result screen is up.
            isScanning = false;
            // A loaded Google ad takes priority over the Facebook ad. adShown becomes true once
            // either ad object exists and in-app ads are allowed, whether or not an ad had loaded
            // in time to be shown.
            if ((interstitialAd != null || facebookAd != null)
                    && PurchaseManager
                    .shouldShowInApp(getApplicationContext())) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else if (facebookAd != null && facebookAd.isAdLoaded()) {
                    facebookAd.show();
                }
                adShown = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return scanProcesses(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateStatusText(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            showScanResult(result);
        }

    }

}
