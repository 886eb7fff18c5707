/*
 * Runs a junk-cleaning screen. It shows data-partition storage usage, runs a ScanTask inside a
 * ScanFragment, then swaps in a ResultFragment built from the scan groups the task reports.
 * Pressing boost slides up a cover view and starts JunkCleanTask on a worker thread. That task
 * frees system caches, deletes the paths given through setCleanParams and fills the progress
 * wheel, then shows the cleaned size and may show an interstitial ad. The boost handler and the
 * task share progressSteps. setCleanParams must run before boost, because the task reads pathList,
 * freeStorageFirst and cleanedSizeText.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import ixlara.fastcharger.batterysaver.AdEventListener;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.adapter.AppItem;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.junk.ResultFragment;
import ixlara.fastcharger.batterysaver.junk.ResultListener;
import ixlara.fastcharger.batterysaver.junk.ScanFragment;
import ixlara.fastcharger.batterysaver.junk.ScanTask;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.ProgressWheel;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class CleanJunkActivity extends AppCompatActivity {
    /**
     * Counts progress-wheel increments for the current clean. The boost handler resets it to 0,
     * the cache walk adds to it, and the final loop in doInBackground tops it up to 360.
     */
    int progressSteps = 0;
    public ArrayList<AppItem> junkItems = new ArrayList<>();
    public ArrayList<AppItem> selectedJunkItems = new ArrayList<>();
    /**
     * Byte counts filled by updateStorageInfo: the data partition, plus external storage when that
     * storage is not emulated.
     */
    long freeBytes = 0;
    long totalBytes = 0;
    private LinearLayout doneButton;
    private ProgressWheel progressWheel;
    private ImageView boostDoneImage;
    private LinearLayout actionBarLayout;
    private TextView boostCompleteText;
    private TextView ramCurrentText;
    private TextView ramScanFinishText;
    private TextView ramTotalText;
    private TextView ramUnitText;
    private TextView scanningText;
    private RelativeLayout ramInfoLayout;
    private FrameLayout batteryInfoButton;
    private FrameLayout backButton;
    private LinearLayout boostButton;
    private ImageView boostAnimationImage;
    private FrameLayout boostView;
    private InterstitialAd adMobInterstitial;
    ScanFragment scanFragment;
    /**
     * Defaults to true. When the intent has extras but no "KILL" key, getBoolean returns false, so
     * only an intent without extras keeps the default.
     */
    private boolean killOnDestroy = true;
    ResultFragment resultFragment;
    private BatteryDatabase settings;
    public ArrayList<String> pendingPaths = new ArrayList<String>();
    /**
     * Set in onCreate by reflection; it stays null if the lookup throws NoSuchMethodException.
     */
    private Method freeStorageMethod;
    /**
     * When false, doInBackground skips cache freeing and only deletes pathList.
     */
    private boolean freeStorageFirst = true;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private ArrayList<String> pathList;
    private String cleanedSizeText;
    ScanTask scanTask;

    FragmentTransaction fragmentTransaction;

    /**
     * One listener is shared by the back, boost and done views. Back and done behave the same way.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_back:
                    // The result is set before onBackPressed so the caller receives RESULT_MODE 11
                    // when this activity finishes.
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                    break;

                case R.id.btn_boost:
                    // Turned off at once so a second tap during the slide-in cannot start a second
                    // JunkCleanTask.
                    boostButton.setClickable(false);
                    boostView.setVisibility(View.VISIBLE);
                    Animation slide = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
                    boostView.startAnimation(slide);
                    slide.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Reset so each clean fills the wheel from zero and not from a
                            // previous run's count.
                            progressSteps = 0;
                            progressWheel.resetProgress();
                            // executeOnExecutor with the thread pool lets the clean run alongside
                            // other AsyncTasks instead of queuing behind them on the default
                            // serial executor.
                            new JunkCleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            boostAnimationImage.setBackgroundResource(R.drawable.animation_boost_ram);
                            ((AnimationDrawable) boostAnimationImage.getBackground()).start();

                        }
                    });
                    break;

                case R.id.ll_btn_done:
                    Intent intent1 = new Intent();
                    intent1.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, intent1);
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom exit animation to the finish triggered by super.onBackPressed.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }


    /**
     * Despite the ram* view names, this fills the labels with storage figures. Example: 32768 MB
     * total exceeds 1024, so the total label shows "32.00" plus the GB string, while 500 MB used
     * shows "500" plus the MB string.
     */
    private void updateStorageInfo() {
        StatFs statFs = new StatFs(
                Environment.getDataDirectory().getAbsolutePath());
        // The block size is cast to long before multiplying. For example, 8,000,000 blocks times
        // 4096 bytes is about 32.8e9, which would overflow an int.
        freeBytes = statFs.getAvailableBlocks()
                * ((long) statFs.getBlockSize());
        totalBytes = statFs.getBlockCount()
                * ((long) statFs.getBlockSize());

        // Add non-emulated external storage to the totals
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Emulated external storage lives on the data partition, so adding it again would
            // count the same space twice.
            if (!Environment.isExternalStorageEmulated()) {
                StatFs externalStatFs = new StatFs(Environment
                        .getExternalStorageDirectory().getAbsolutePath());
                totalBytes += externalStatFs.getBlockCount()
                        * ((long) externalStatFs.getBlockSize());
                freeBytes += externalStatFs.getAvailableBlocks()
                        * ((long) externalStatFs.getBlockSize());
            }
        }

        double totalMb = totalBytes / (1024.0 * 1024.0);
        if (totalMb < 1024) {
            ramTotalText.setText((int) totalMb
                    + getString(R.string.mb));
        } else {
            // String.format uses the default locale, so the decimal separator may be a comma.
            ramTotalText.setText(String.format("%.2f",
                    totalMb / 1024.0)
                    + getString(R.string.gb));
        }

        double usedMb = (totalBytes - freeBytes) / (1024.0 * 1024.0);
        if (usedMb < 1024) {
            ramCurrentText.setText((int) usedMb
                    + getString(R.string.mb));
        } else {
            ramCurrentText.setText(String.format("%.2f",
                    usedMb / 1024.0)
                    + getString(R.string.gb));
        }

    }

    /**
     * The result comes only from hasPermission below.
     */
    public static boolean canClearAppCache(Context context) {
        return hasPermission(context, "android.permission.CLEAR_APP_CACHE");
    }

    // Always reports the permission as granted
    private static boolean hasPermission(Context context, String permission) {

        return true;
    }


    /**
     * Used only before Lollipop. It makes the status bar translucent and sizes the placeholder
     * view to the status bar height in the theme color.
     */
    public void applyStatusBarPadding(View statusBarBackground, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusbarHeight = getStatusBarHeight();
            android.view.ViewGroup.LayoutParams layoutParams = statusBarBackground.getLayoutParams();
            layoutParams.height = statusbarHeight;
            statusBarBackground.setBackgroundColor(color);
        }
    }

    /**
     * Hands JunkCleanTask its inputs. It must be called before boost is pressed, because
     * doInBackground reads these fields directly.
     */
    public void setCleanParams(ArrayList<String> pathList, boolean freeStorage, String cleanedSize) {
        this.cleanedSizeText = cleanedSize;
        this.pathList = pathList;
        this.freeStorageFirst = freeStorage;
    }

    /**
     * Reports progress by calling progressWheel directly instead of through publishProgress.
     * onPostExecute then switches the screen to its finished state.
     */
    public class JunkCleanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Null entries create no File. The result of delete() is ignored, and File.delete does not
         * remove a directory that still has contents.
         */
        private void deleteFiles(ArrayList<String> pathList) {
            File file = null;
            for (String pathName : pathList) {

                if (pathName != null) {
                    file = new File(pathName);
                }

                if (file != null) {
                    file.delete();
                }
            }
        }

        private boolean isExternalStorageMounted() {
            // A null storage state counts as not mounted.
            return (Environment.getExternalStorageState() == null) ?
                    false : Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        }

        /**
         * Returns false only when external storage is not mounted; missing paths count as success.
         * With onlyClearFolder set, a plain file is left alone, but a directory is emptied and
         * then removed too. Children recurse with false so their files are deleted. The result of
         * the final delete() is ignored.
         */
        private boolean deleteDirectory(File path, boolean onlyClearFolder) {
            if (isExternalStorageMounted()) {
                if (path != null && path.exists()) {
                    if (onlyClearFolder && !path.isDirectory()) {
                        return true;
                    }

                    if (path.isDirectory()) {
                        File[] files = path.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (!deleteDirectory(file, false)) {
                                    return false;
                                }
                            }
                        }
                    }
                    path.delete();
                }
                return true;
            }
            return false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Released by onRemoveCompleted after freeStorageAndNotify, or counted down at once on
            // the other branch, so the await below does not block there.
            final CountDownLatch latch = new CountDownLatch(1);
            // blockCount times blockSize is the whole data partition. Asking for that much makes
            // the system trim caches as far as it can.
            final StatFs stat_fs = new StatFs(
                    Environment.getDataDirectory().getAbsolutePath());

            if (freeStorageFirst) {
                try {
                    // canClearAppCache returns true here, so only the SDK check decides whether
                    // the reflective call runs.
                    if (canClearAppCache(CleanJunkActivity.this) &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Ask the system to free as much as the data partition holds
                        freeStorageMethod.invoke(getPackageManager(),
                                (long) stat_fs.getBlockCount()
                                        * (long) stat_fs.getBlockSize(),
                                new IPackageDataObserver.Stub() {
                                    @Override
                                    public void onRemoveCompleted(
                                            String packageName, boolean succeeded) {
                                        latch.countDown();
                                    }
                                });
                    } else {
                        latch.countDown();
                    }

                    // Before M, every app's Android/data/<package>/cache folder on external
                    // storage is cleared directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (isExternalStorageMounted()) {
                            File appFolder = new File(
                                    Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath() + "/Android/data");
                            final String cacheFormat = appFolder
                                    .getAbsolutePath() + "/%s/cache";

                            if (appFolder.isDirectory()) {
                                // Each app folder advances the wheel one step, with a 10 ms pause.
                                for (File appPath : appFolder.listFiles()) {
                                    File file = new File(String.format(
                                            cacheFormat, appPath.getName()));

                                    if (!deleteDirectory(file, true)) {
                                        // If storage is unmounted mid-walk, the task returns at
                                        // once, skipping deleteFiles and the fill loop.
                                        // onPostExecute still shows the finished state.
                                        return null;
                                    }
                                    progressWheel.incrementProgress();
                                    progressSteps++;
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        // On M and later, the first declared freeStorage overload with two
                        // parameters is invoked with 0L and null. Its exceptions are swallowed.
                        // Each other freeStorage overload met before it advances the wheel one
                        // step.
                        PackageManager packageManager = getPackageManager();
                        Method[] methods = packageManager.getClass()
                                .getDeclaredMethods();
                        for (Method m : methods) {
                            if (m.getName().equals("freeStorage")) {

                                Class<?>[] parameterTypes = m.getParameterTypes();

                                if (parameterTypes.length == 2) {
                                    try {
                                        m.invoke(packageManager,
                                                0L, null);
                                    } catch (Exception e) {

                                    }
                                    break;
                                }
                                progressWheel.incrementProgress();
                                progressSteps++;
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Blocks until the observer reports completion. On every other branch the
                    // latch is already at zero.
                    latch.await();
                } catch (InvocationTargetException e) {
                    return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not cache freeing was requested.
            deleteFiles(pathList);

            // Run the progress wheel up to a full turn
            while (progressSteps < 360) {
                if (progressWheel != null) {
                    progressWheel.incrementProgress();
                }
                progressSteps++;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute. It replaces the battery-info button with
         * the done image, the cleaned-size text and the done button.
         */
        protected void showCleanResult(Void result) {
            super.onPostExecute(result);
            batteryInfoButton.setVisibility(View.GONE);

            boostDoneImage.setVisibility(View.VISIBLE);
            Animation crossFade = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_in);
            boostDoneImage.startAnimation(crossFade);

            // The fade-out started here is replaced by the fade-in started further down, because a
            // view holds only one animation at a time.
            boostCompleteText.setVisibility(View.INVISIBLE);
            Animation fadeOut = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_out);
            boostCompleteText.startAnimation(fadeOut);
            boostCompleteText.setText(getString(R.string.cleaned)
                    + " " + cleanedSizeText);
            boostCompleteText.setVisibility(View.VISIBLE);
            Animation crossFade2 = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_in);
            boostCompleteText.startAnimation(crossFade2);

            doneButton.setVisibility(View.VISIBLE);
            Animation crossFade3 = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_in);
            doneButton.startAnimation(crossFade3);

            // An ad is shown only if one was created and shouldShowInApp allows it. A loaded AdMob
            // ad takes priority over the Facebook one.
            if (adMobInterstitial != null || facebookInterstitial != null) {
                if (PurchaseManager.shouldShowInApp(getApplicationContext())) {
                    if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                        adMobInterstitial.show();
                    } else if (facebookInterstitial != null &&
                            facebookInterstitial.isAdLoaded()) {
                        facebookInterstitial.show();
                    }
                }
            }
        }

        /**
         * onProgressUpdate forwards here, but it fires only if publishProgress is called, and this
         * task never calls it.
         */
        protected void publishCleanProgress(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            showCleanResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            publishCleanProgress(values);
        }
    }

    /**
     * getIdentifier returns 0 when the resource does not exist, and the height then stays 0.
     */
    public int getStatusBarHeight() {
        int statusbarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusbarHeight;
    }

    /**
     * Loads an AdMob interstitial with the test device added. A failed load falls back to
     * loadFacebookAd, so facebookInterstitial exists only after an AdMob failure.
     */
    public void loadInterstitialAd() {
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getResources().getString(
                R.string.ad_interstitial_unit_id));
        adMobInterstitial.setAdListener(new AdEventListener(this) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                loadFacebookAd();
            }
        });
        adMobInterstitial.loadAd(new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id)).build());
    }

    public void loadFacebookAd() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplication(),
                getString(R.string.facebook_ads_interstitial));
        facebookInterstitial.loadAd();
    }

    /**
     * Looks up and styles every view the other methods use. It must run before applyTheme and
     * updateStorageInfo, which dereference these fields.
     */
    public void initViews() {

        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
        boostDoneImage = (ImageView) findViewById(R.id.img_boosting_done);
        doneButton = (LinearLayout) findViewById(R.id.ll_btn_done);
        batteryInfoButton = (FrameLayout) findViewById(R.id.button_battery_info);
        ramScanFinishText = (TextView) findViewById(R.id.tv_ram_scan_finish);
        ramCurrentText = (TextView) findViewById(R.id.tv_ram_current);
        ramTotalText = (TextView) findViewById(R.id.tv_ram_total);
        ramUnitText = (TextView) findViewById(R.id.tv_ram_unit);
        scanningText = (TextView) findViewById(R.id.tv_scanning);
        boostCompleteText = (TextView) findViewById(R.id.tv_boost_complete_info);

        ramScanFinishText.setTypeface(typefaceLight);
        ramCurrentText.setTypeface(typeface, Typeface.BOLD);
        ramTotalText.setTypeface(typeface);
        ramUnitText.setTypeface(typeface);
        scanningText.setTypeface(typefaceBold);
        boostCompleteText.setTypeface(typeface);
        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.tv_ram_freeable)).setTypeface(typeface);
        TextView button_done_text = (TextView) findViewById(R.id.tv_done);
        button_done_text.setTypeface(typefaceBold);

        boostButton = (LinearLayout) findViewById(R.id.btn_boost);
        boostView = (FrameLayout) findViewById(R.id.view_boost);
        boostAnimationImage = (ImageView) findViewById(R.id.img_ram_boost);

        backButton.setOnClickListener(clickListener);
        boostButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        // Boost starts unclickable; the boost handler also turns it off once pressed.
        boostButton.setClickable(false);
        actionBarLayout = (LinearLayout) findViewById(R.id.frameview_actionbar);
        ramInfoLayout = (RelativeLayout) findViewById(R.id.ll_view_ram_info);
    }

    /**
     * ThemeManager.applyTheme runs first so that colorPrimary and colorHighlight are set before
     * they are read.
     */
    public void applyTheme() {
        ThemeManager.applyTheme(this);
        actionBarLayout.setBackgroundColor(ThemeManager.colorPrimary);
        boostView.setBackgroundColor(ThemeManager.colorPrimary);
        scanningText.setTextColor(ThemeManager.colorHighlight);
    }

    /**
     * Order matters here: views exist before theming, and the freeStorage method is looked up
     * before any clean can start. The scan fragment is shown before the scan runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_junk_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnDestroy = extras.getBoolean("KILL");
        }

        settings = new BatteryDatabase(getApplicationContext());

        // The interstitial is only requested when shouldShowInApp allows it. showCleanResult
        // checks the same condition again before showing it.
        if (PurchaseManager.shouldShowInApp(this)) {
            loadInterstitialAd();
        }
        initViews();
        applyTheme();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            applyStatusBarPadding(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }
        // Closes system dialogs such as the notification shade so this screen is fully visible.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Hidden PackageManager API, looked up by reflection
        try {
            // freeStorageAndNotify(long, IPackageDataObserver) is not public API, so it is fetched
            // by reflection. JunkCleanTask uses it before M.
            freeStorageMethod = getPackageManager().getClass().getMethod(
                    "freeStorageAndNotify",
                    new Class[]{long.class, IPackageDataObserver.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        updateStorageInfo();


        // The scan fragment fills layout_detail until the scan result replaces it.
        scanFragment = new ScanFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_detail, scanFragment);
        fragmentTransaction.commit();
        scanTask = new ScanTask(this, scanFragment, resultFragment);
        scanTask.execute();

        // The listener builds the result fragment from the scan groups, their sizes and the junk
        // items, then replaces the scan fragment with it.
        scanTask.setResultListener(new ResultListener() {
            @Override
            public void onResult(final HashMap<String, HashMap<String, ArrayList<String>>> groups,
                          HashMap<String, Double> groupSizes, ArrayList<AppItem> junkItems) {
                try {
                    resultFragment = new ResultFragment(CleanJunkActivity.this, groupSizes,
                            groups, junkItems);
                    if (resultFragment == null) finish();
                    CleanJunkActivity.this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_detail, resultFragment).commit();
                } catch (Exception e) {
                    // A commit after the state was saved throws; onResume shows the result then.
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the ad references, clears the item lists, destroys the Facebook ad and closes the
        // database before super.onDestroy.
        adMobInterstitial = null;

        if (junkItems != null) {
            junkItems.clear();
            junkItems = null;
        }

        if (selectedJunkItems != null) {
            selectedJunkItems.clear();
            selectedJunkItems = null;
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }


        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
        super.onDestroy();

        if (killOnDestroy) {
            // Ends the whole app process, including any AsyncTask still running, unless the KILL
            // extra turned this off.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds a result fragment that was built while a commit could not be made.
        if (resultFragment != null && !resultFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_detail, resultFragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = null;
    }

}
