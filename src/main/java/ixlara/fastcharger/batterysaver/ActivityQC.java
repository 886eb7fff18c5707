/*
 * Main navigation-drawer screen. init creates a purchase helper and its buy dialog in static
 * fields, saves the device language, starts MyService when it is not already running, sets
 * ThemeManager.issuesFixed from a stored timestamp, and then builds the drawer header and its
 * sections. The key-value store prefStore is opened in init and then used by loadLanguage,
 * onBackPressed and onResume, so those depend on init having run. onDestroy closes the store.
 * Results from launched screens arrive in onActivityResult: the purchase helper gets each one, and
 * every attached fragment gets those with selected request codes. Destroying the screen clears the
 * external cache and ends the app's process.
 */
package ixlara.fastcharger.batterysaver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixlara.fastcharger.batterysaver.activity.BatteryChargeHistory;
import ixlara.fastcharger.batterysaver.activity.BatteryInfoActivity;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.DeviceAdminActivity;
import ixlara.fastcharger.batterysaver.activity.MonitorActivity;
import ixlara.fastcharger.batterysaver.activity.PolicyView;
import ixlara.fastcharger.batterysaver.activity.SettingActivity;
import ixlara.fastcharger.batterysaver.adapter.AppItem;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.myservice.MyService;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class ActivityQC extends MaterialNavigationDrawer<Object> {
    /**
     * Static so other screens can reach it. Each init replaces it, and the buy button of proOffer
     * calls it.
     */
    public static PurchaseManager purchaseManager;
    // The home screen's "get pro" icon shows this offer.
    public static Dialog proOffer;
    public static String settingPreferences = "setting_preferences";
    private ActivityManager activityManager;
    private FrameLayout drawerHeaderView;
    /**
     * Time of the last back press in epoch milliseconds. It starts at 0, so the first press can
     * never count as a quick second press.
     */
    private long lastBackPressTime = 0L;
    /**
     * Key-value store read with getStaticValue and written with updateStaticValue. It is created
     * in init and closed and set to null in onDestroy.
     */
    private BatteryDatabase prefStore;
    private PackageManager packageManager;
    private SystemToggles deviceToggles;
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    public ArrayList<AppItem> items = new ArrayList<>();
    /**
     * Both callbacks are empty, so a purchase outcome causes no action in this screen.
     */
    PurchaseManager.PurchaseCallback purchaseCallback = new PurchaseManager.PurchaseCallback() {
        @Override
        public void onPurchaseSuccess() {
        }

        @Override
        public void onPurchaseFailure() {

        }

    };


    /**
     * Pushes ThemeManager colors into the toolbar, accent, status bar and drawer header. It needs
     * drawerHeaderView, so in init it must come after the header is inflated. onResume calls it
     * again, so the colors are re-read every time the screen returns.
     */
    private void setupStyle() {
        ThemeManager.applyTheme(this);
        changeToolbarColor(ThemeManager.colorPrimary, ThemeManager.colorPrimary);
        setAccentColor(ThemeManager.colorPrimary);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Alpha is zero, so the status bar is fully transparent.
            window.setStatusBarColor(Color.parseColor("#00000000"));
        }
        getSupportActionBar().hide();
        drawerHeaderView.setBackgroundColor(ThemeManager.colorPrimary);
    }


    @Override
    public void init(Bundle savedInstanceState) {
        purchaseManager = new PurchaseManager(this, purchaseCallback);
        // The negative button has no listener, so it only dismisses the dialog.
        proOffer = new AlertDialog.Builder(this)
                .setTitle(R.string.pro_offer_title)
                .setMessage(R.string.pro_offer_message)
                .setPositiveButton(R.string.pro_offer_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseManager.launchPurchase();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        prefStore = new BatteryDatabase(getApplicationContext());
        // Saves the current system locale's language code in lower case, e.g. "en", before
        // loadLanguage can replace the locale. setLanguage falls back to this value when the
        // chosen language is "N/A".
        prefStore.updateStaticValue("NEW_VALUE_4", getResources().getConfiguration().locale.getLanguage().toLowerCase());
        loadLanguage();
        // Starts the service only when no running service has its class name, so repeated launches
        // do not start it twice.
        if (!isServiceRunning(MyService.class)) {
            Intent intent = new Intent(this,
                    MyService.class);
            startService(intent);
        }
        // A stored "NULL" is replaced with "0" so that Long.parseLong below gets a number.
        if(prefStore.getStaticValue("NEW_VALUE_6").equalsIgnoreCase("NULL")){
            prefStore.updateStaticValue("NEW_VALUE_6", "0");
        }

        // The stored value is read as epoch milliseconds. issuesFixed is true only if it lies
        // within the last 300000 ms (5 minutes), so a stored "0" always gives false.
        if(System.currentTimeMillis() - Long.parseLong(prefStore.getStaticValue("NEW_VALUE_6")) > 300000){
            ThemeManager.issuesFixed = false;
        }else {
            ThemeManager.issuesFixed = true;
        }

        deviceToggles = new SystemToggles(this);
        // Stored statically for other screens. It is 0 when the reflection in getBatteryCapacity
        // fails.
        ThemeManager.batteryCapacity = getBatteryCapacity();

        // Inflated without a parent. The view_drawer frame inside it is kept so setupStyle can
        // tint it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.my_custom_drawer, null);
        drawerHeaderView = (FrameLayout) headerView.findViewById(R.id.view_drawer);
        setDrawerHeaderCustom(headerView);

        setupStyle();

        // This first section is the only one hosting a fragment. Every other section launches an
        // activity or opens a web link through an Intent.
        this.addSection(this.newSection(R.string.battery_doctor, BatteryHomeFragment.newInstance(this)).setSectionColor(ThemeManager.colorPrimary));

        this.addSection(this.newSection(R.string.saving_mode, new Intent(this,  BatterySaverActivity.class)));

        Intent junk = new Intent(this, CleanJunkActivity.class);
        // "KILL" false is passed to both cleaner screens and to the uninstall entry. Its effect is
        // decided by those activities.
        junk.putExtra("KILL", false);
        this.addSection(this.newSection(R.string.clean_up, junk));

        Intent cooler = new Intent(this, CoolDownCPUActivity.class);
        cooler.putExtra("KILL", false);
        this.addSection(this.newSection(R.string.device_cooler, cooler));

        this.addSection(this.newSection(R.string.mode_name_monitor, new Intent(this, MonitorActivity.class)));

        this.addSection(this.newSection(R.string.battery_history, new Intent(this, BatteryChargeHistory.class)));

        this.addSection(this.newSection(R.string.device_info, new Intent(this, BatteryInfoActivity.class)));

        this.addSubheader(R.string.other);
        this.addSection(this.newSection(R.string.action_settings, R.drawable.ic_settings, new Intent(this, SettingActivity.class)));

        // The uninstall entry opens DeviceAdminActivity with "UNINSTALL" true and "KILL" false.
        Intent uninstall = new Intent(this, DeviceAdminActivity.class);
        uninstall.putExtra("KILL", false);
        uninstall.putExtra("UNINSTALL", true);
        this.addSection(this.newSection(R.string.uninstall, R.drawable.ic_delete, uninstall));

        // Shows a fixed badge count of 2 on this entry.
        this.addSection(this.newSection(R.string.more_app, R.drawable.ic_more_apps, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"))).setNotifications(2));
        this.addSection(this.newSection(R.string.about_us_privacy_policy, R.drawable.ic_book_black_24dp, new Intent( this, PolicyView.class)));
        this.addBottomSection(this.newSection(R.string.battery_doctor_studio, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"))));


        // Sets the default Realm configuration. When the schema needs a migration, the stored
        // Realm is deleted instead of migrated. Any exception is ignored, so the screen still
        // opens.
        try {
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).deleteRealmIfMigrationNeeded().build());
        } catch (Exception e) {

        }

    }


    /**
     * Sends titles to the support action bar, which setupStyle hides.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Takes a language as "lang" or "lang COUNTRY" split by a space. For example, "pt BR" gives
     * Locale("pt","BR") and "fr" gives Locale("fr"). "N/A" means the device language saved under
     * NEW_VALUE_4 is used; if that value is "NULL", "N/A" itself is passed on as the language. The
     * locale becomes both the JVM default and the base context's resource locale, and then the
     * options menu is rebuilt.
     */
    public void setLanguage(String language) {
        String deviceLanguage = "";
        if (language.equalsIgnoreCase("N/A")) {
            deviceLanguage = this.prefStore.getStaticValue("NEW_VALUE_4");
            if (!deviceLanguage.equalsIgnoreCase("NULL"))
                language = deviceLanguage;
        }
        String[] parts = language.split(" ");
        if (parts.length > 1)
        {
            Locale locale = new Locale(parts[0], parts[1]);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            // Updates the base context's resources in place, so strings loaded afterwards use the
            // new locale.
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale(parts[0]);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext()
                    .getResources().getDisplayMetrics());
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Scans the running services and matches on the full class name. It returns true on the first
     * match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Reads "battery.capacity" from the hidden PowerProfile through reflection. If construction
     * fails, powerProfile stays null and the invoke below throws, so the method returns 0 whenever
     * either step fails.
     */
    public double getBatteryCapacity() {
        double batteryCapacity = 0;
        Object powerProfile = null;

        // Reads the capacity through the hidden PowerProfile class by reflection
        try {
            powerProfile = Class.forName(
                    "com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The result is cast to Double and unboxed. A failure here is caught and leaves 0.
            batteryCapacity = (Double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    /**
     * True when the system reports an active network. Whether that network is connected is not
     * checked.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Applies the language saved under "LANGUAGE". init calls it, and so does every resume.
     */
    public void loadLanguage() {
        setLanguage(this.prefStore.getStaticValue("LANGUAGE"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase helper sees every result first, whatever the request code. The null check
        // covers the static field before init has set it.
        if (purchaseManager != null) {
            purchaseManager.handleActivityResult(requestCode, resultCode, data);
        }
        List<Fragment> fragments;
        // Codes 0 and 1 (the dashboard's optimize screen and cleaners) and 11 are always forwarded
        // to the attached fragments; codes 10 and 12 only when data came back.
        if (requestCode == 0 || requestCode == 1 || requestCode == 11) {
            fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if ((requestCode == 10 || requestCode == 12) && data != null) {
            fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A reachable network plus TEMP_REMINDER_LEVEL equal to 1 shows the exit dialog instead of
        // exiting. Otherwise, a press within 1000 ms of the previous one exits, and a slower press
        // only shows the toast. For example, presses at 5000 and 5800 exit, while presses at 5000
        // and 6200 do not.
        if(isNetworkConnected() && (Integer.parseInt(prefStore.getStaticValue("TEMP_REMINDER_LEVEL")) == 1)) {
            DialogManager exitDialog = new DialogManager(this);
            exitDialog.showExitDialog(this);
        }else if (this.lastBackPressTime + 1000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), R.string.press_once_again_to_exit, Toast.LENGTH_LONG).show();
        }
        // Recorded on every press, including one that shows the dialog, so the 1000 ms window
        // always starts at the latest press.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Drops references, closes the store and empties the external cache directory, then kills the
     * process. Exceptions during cleanup are swallowed, so the kill still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.packageManager != null)
                this.packageManager = null;
            if (this.activityManager != null)
                this.activityManager = null;
            if (this.runningProcesses != null)
                this.runningProcesses = null;
            if (this.items != null)
                this.items =null;
            if (this.deviceToggles != null)
                this.deviceToggles = null;
            if (prefStore != null) {
                prefStore.closeDatabase();
                prefStore = null;
            }
            // Deletes each direct entry and then the folder. File.delete removes a folder only
            // when it is empty.
            File cacheDir =  getExternalCacheDir();
            if(cacheDir != null) {
                for (File file : cacheDir.listFiles()) {
                    if(file != null){
                        file.delete();
                    }
                }
                cacheDir.delete();
            }
        }catch (Exception e){

        }
        // Ends this app's whole process, not just the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Writes "hide" under NEW_VALUE_2, then reapplies the saved language and the theme colors each
     * time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefStore.updateStaticValue("NEW_VALUE_2", "hide");
        loadLanguage();
        setupStyle();
    }
}
