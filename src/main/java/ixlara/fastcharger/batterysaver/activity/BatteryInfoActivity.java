/*
 * Shows live battery and CPU readings on four progress wheels and a set of labels, and links to
 * the battery saver and cool-down screens. Battery data arrives through a receiver for the
 * battery-changed broadcast, which is registered in onStart and removed in onStop. CPU data is
 * read from DeviceInfo once in loadCpuInfo and then every second by CpuMonitorTask. Each wheel
 * value is held in degrees: the receiver, loadCpuInfo and the poll write target angles into
 * fields, and the animate tasks step the matching progress fields toward them on pool threads,
 * flagging themselves while they run. The poll is created in loadCpuInfo but only started by
 * whichever CPU animation ends last, and the temperature unit comes from the stored TEMP_UNIT
 * value.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ixlara.fastcharger.batterysaver.AdEventListener;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;
import ixlara.fastcharger.batterysaver.util.ProgressWheel;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class BatteryInfoActivity extends Activity {

    private AdView adView;
    private ImageView expandIcon;
    private TextView cpuTempText, cpuPercentText, tempText;
    private TextView cpu0Freq, cpu1Freq, cpu2Freq, cpu3Freq, cpu4Freq, cpu5Freq, cpu6Freq,cpu7Freq;
    private ProgressWheel batteryWheel,tempWheel,cpuTempWheel,cpuWheel;
    private TextView batteryPercentText,cpuTitleText,batteryTitleText;
    private TextView voltageText, healthText, batteryTypeText, currentPowerText, maxPowerText, chargeCountText, batteryStatusText,
            chargingStatusText;
    private TextView saveBatteryButton,coolDownButton;
    private TextView modelText,coresText,clockRangeText;
    private FrameLayout backButtonFrame, clockButtonFrame,chargeCountFrame,adContainer;
    private ImageView batteryTitleIcon,cpuTitleIcon;
    private ScrollView scrollView;
    private LinearLayout clockRow2,clockRow4,clockRow6,clockRow8;
    private InterstitialAd interstitialAd;
    private BatteryDatabase prefs;
    private CpuMonitorTask cpuMonitorTask;
    /**
     * Each flag is set true at the start of its animate task's doInBackground and false at its
     * end. The receiver, loadCpuInfo, the CPU tasks' onPostExecute and onBackPressed read them so
     * they do not start a second animation or act in the middle of a sweep.
     */
    private boolean batteryAnimating = false, tempAnimating = false, cpuTempAnimating = false, cpuPercentAnimating = false;
    /**
     * firstRun makes only the first battery broadcast in this instance run the sweep animation.
     * Later broadcasts, including those after an onStop and onStart pair, show their values
     * directly. useCelsius is overwritten in onCreate before any reading is shown.
     */
    private boolean clockExpanded = false, useCelsius = true, firstRun = true,
            interstitialReady = false;
    private float cpuTemp;

    /**
     * Current wheel positions in whole degrees. The animate tasks move them one degree per step,
     * while the receiver and the poll jump them straight to the target.
     */
    private int batteryProgress = 0,tempProgress = 0,cpuProgress = 0,cpuTempProgress = 0;
    private int batteryLevel = 0, plugType = 0;
    /**
     * Target angles in degrees. The temperature angles map tenths of a degree onto the circle, so
     * a full turn stands for 100.0 °C or 212.0 °F.
     */
    private double tempTargetAngle = 0,cpuTempTargetAngle = 0 ;
    private int batteryTargetAngle = 0;
    private float cpuPercent;
    private double cpuPercentTargetAngle = 0;
    /**
     * Copied once from ThemeManager when the activity is constructed, so later changes there are
     * not seen by this instance. It feeds both the current and the maximum capacity labels.
     */
    private int batteryCapacity = (int) ThemeManager.batteryCapacity;
    private int batteryTemp;
    /**
     * coreCount stays 8 until loadCpuInfo reads the real count, and it decides how many clock rows
     * the expand button shows.
     */
    private int coreCount = 8, voltage, iconBgRes;
    private String technology;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returning early skips the whole update when no context is available, so the previous
            // readings stay on screen.
            if(context == null || getApplicationContext() == null) {
                return;
            }
            // A missing extra defaults to 0, which shows an empty wheel and a zero voltage instead
            // of failing.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // The platform reports temperature in tenths of a degree Celsius, so 350 means 35.0
            // °C. Every temperature formula in this class scales by that factor.
            batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;
            // Readings above 100 are treated as millivolts and shown with one decimal, so 4123
            // becomes 4.1. Smaller values are printed as the raw integer with width 2.
            if(voltage > 100) voltageText.setText(String.format("%.1f", (float) voltage / 1000) + getString(R.string.voltage_unit));
            else voltageText.setText(String.format("%2d", voltage) + getString(R.string.voltage_unit));
            batteryTypeText.setText(technology);
            // Integer arithmetic maps the 0 to 100 level onto 0 to 360 degrees. For example, level
            // 55 gives 55 × 360 / 100 = 198.
            batteryTargetAngle = batteryLevel * 360 / 100;
            // In Celsius, 1000 tenths fill the circle with integer division, so 350 gives 126
            // degrees. In Fahrenheit the reading is first turned into tenths of °F (320 + 1.8 ×
            // 350 = 950) and scaled against 2120, giving about 161.3 degrees.
            if(useCelsius) tempTargetAngle = batteryTemp * 360 / 1000;
            else tempTargetAngle = (320.0 + 1.8 * batteryTemp) * 360.0 / 2120.0;

            //animate the data from 0 to current on first run, otherwise show the current value
            if(firstRun && !batteryAnimating && !tempAnimating) {
                // Cleared before the tasks start, so a broadcast that arrives while they run does
                // not start a second pair.
                firstRun = false;
                // The counters and the wheels both go back to zero so the sweep starts from an
                // empty circle. The tasks then step counter and wheel together.
                batteryProgress = 0;
                batteryWheel.resetProgress();
                // executeOnExecutor on the thread pool lets the battery and temperature sweeps run
                // at the same time instead of queueing on AsyncTask's serial default executor.
                new BatteryPercentAnimateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                tempProgress = 0;
                tempWheel.resetProgress();
                new TempAnimateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            //no animation running: show the current data directly
            else if(!batteryAnimating && !tempAnimating) {
                // Outside an animation the counter jumps to the target, and the label rounds it
                // back to a percent, so 198 degrees shows as 55%.
                batteryProgress = batteryTargetAngle;
                batteryPercentText.setText(String.format("%3d", Math.round((float) batteryProgress / 360 * 100)) + "%");
                batteryWheel.setProgress(batteryProgress);
                tempProgress = (int) tempTargetAngle;
                // Here the label uses the real reading, so 350 shows as 35.0°C or 32 + 1.8 × 35.0
                // = 95.0°F. The animations instead derive their text back from the angle.
                if(useCelsius) tempText.setText(String.format("%.1f°C", (double) batteryTemp / 10));
                else tempText.setText(String.format("%.1f°F", (32 + (1.8 * (double) batteryTemp / 10))));
                tempWheel.setProgress(tempProgress);
            }
            // Integer division drops the tenths, so the warning colours start at 510 (51.0 °C); a
            // reading of 509 still counts as 50.
            if(batteryTemp / 10 > 50) {
                tempWheel.setBarColor(getResources().getColor(R.color.color_deep_orange));
                tempWheel.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
                tempText.setTextColor(getResources().getColor(R.color.color_deep_orange));
            }
            else{
                tempWheel.setBarColor(getResources().getColor(R.color.color_blue_1));
                tempWheel.setRimColor(getResources().getColor(R.color.color_blue_1_dim));
                tempText.setTextColor(getResources().getColor(R.color.color_blue_1));
            }
            // Below 30 percent the battery wheel and its label turn deep orange. The test uses the
            // raw level, not the angle.
            if(batteryLevel < 30) {
                batteryWheel.setBarColor(getResources().getColor(R.color.color_deep_orange));
                batteryWheel.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
                batteryPercentText.setTextColor(getResources().getColor(R.color.color_deep_orange));
            } else {
                batteryWheel.setBarColor(getResources().getColor(R.color.color_tv_battery_normal));
                batteryWheel.setRimColor(getResources().getColor(R.color.color_tv_battery_normal_dim));
                batteryPercentText.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
            }
            // Only unplugged, AC and USB are matched. Any other plug value leaves both labels as
            // they were from an earlier broadcast or the layout.
            switch(plugType) {
                case 0: //uncharged
                    chargingStatusText.setText(R.string.charging_status_uncharge);
                    batteryStatusText.setText(R.string.batrery_status_discharging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargingStatusText.setText(R.string.charging_status_ac_charge);
                    batteryStatusText.setText(R.string.battery_status_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargingStatusText.setText(R.string.charging_status_usb_charge);
                    batteryStatusText.setText(R.string.battery_status_charging);
                    break;
            }
            // A full status wins over the plug type because it is applied after the switch and
            // replaces both labels.
            if(isFull) {
                chargingStatusText.setText(R.string.charging_status_uncharge);
                batteryStatusText.setText(R.string.battery_full);
            }
            // Estimates the remaining charge from the level. For example, a capacity of 3000 at
            // level 55 gives (3000 / 100) × 55 = 1650.
            currentPowerText.setText(String.format("%5d", (int) (((double) batteryCapacity / 100) * batteryLevel)) + getString(R.string
                    .battery_capacity_unit));
            maxPowerText.setText(String.format("%5d", batteryCapacity) + getString(R.string.battery_capacity_unit));
            // The count is read from a device file on every broadcast. An empty result hides its
            // row, and nothing in this class shows the row again.
            chargeCountText.setText(DeviceInfo.readFile("/efs/FactoryApp/batt_cable_count"));
            if(chargeCountText.getText().toString().length() == 0) {
                chargeCountFrame.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before bindViews, which looks up every view in this layout.
        setContentView(R.layout.activity_battery_info);
        prefs = new BatteryDatabase(getApplicationContext());

        // The stored unit must parse as an integer. A value of 1 selects Celsius and any other
        // number selects Fahrenheit.
        if(Integer.parseInt(prefs.getStaticValue("TEMP_UNIT")) == 1) useCelsius = true;
        else useCelsius = false;

        // Binding comes first because initAds uses adView and adContainer, which bindViews
        // assigns.
        bindViews();
        if(PurchaseManager.shouldShowInApp(getApplicationContext())) {
            initAds();
        }
    }


    // Binds the views, applies fonts and theme, and loads the CPU info
    private void bindViews() {
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        batteryWheel = (ProgressWheel) findViewById(R.id.progress_battery_info);
        tempWheel = (ProgressWheel) findViewById(R.id.progress_bar_temp);
        cpuTempWheel = (ProgressWheel) findViewById(R.id.progress_bar_temp_cpu);
        cpuWheel = (ProgressWheel) findViewById(R.id.progress_cpu_info);

        // Each wheel is initialised before resetWheels changes its padding, and before loadCpuInfo
        // sets colours and starts animations on the CPU wheels.
        batteryWheel.initWheel();
        tempWheel.initWheel();
        cpuTempWheel.initWheel();
        cpuWheel.initWheel();
        resetWheels();

        backButtonFrame = (FrameLayout) findViewById(R.id.icon_back);
        backButtonFrame.setOnClickListener(clickListener);
        adView = (AdView)findViewById(R.id.adView);
        adContainer = (FrameLayout)findViewById(R.id.view_ad);
        expandIcon = (ImageView)findViewById(R.id.img_current_clock_btn);
        chargeCountFrame = (FrameLayout)findViewById(R.id.fl_charge_count);
        clockButtonFrame = (FrameLayout)findViewById(R.id.ll_current_clock_btn);
        clockRow2 = (LinearLayout)findViewById(R.id.ll_current_clock_2);
        clockRow4 = (LinearLayout)findViewById(R.id.ll_current_clock_4);
        clockRow6 = (LinearLayout)findViewById(R.id.ll_current_clock_6);
        clockRow8 = (LinearLayout)findViewById(R.id.ll_current_clock_8);
        clockButtonFrame.setOnClickListener(clickListener);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        batteryTitleIcon = (ImageView)findViewById(R.id.image_battery_title);
        cpuTitleIcon = (ImageView) findViewById(R.id.image_cpu_title);

        batteryPercentText = (TextView) findViewById(R.id.tv_battery_info);
        tempText = (TextView) findViewById(R.id.tv_tem);
        cpuTempText = (TextView) findViewById(R.id.tv_tem_cpu);
        cpuPercentText = (TextView)findViewById(R.id.tv_cpu_info);
        voltageText = (TextView) findViewById(R.id.tv_voltage);
        healthText = (TextView) findViewById(R.id.tv_health);
        batteryTypeText = (TextView) findViewById(R.id.tv_battery_type);
        currentPowerText = (TextView) findViewById(R.id.tv_current_power);
        maxPowerText = (TextView) findViewById(R.id.tv_max_power);
        chargeCountText = (TextView) findViewById(R.id.tv_charge_count);
        batteryStatusText = (TextView) findViewById(R.id.tv_battery_status);
        chargingStatusText = (TextView) findViewById(R.id.tv_charging_status);
        saveBatteryButton = (TextView) findViewById(R.id.btn_save_battery);
        coolDownButton = (TextView)findViewById(R.id.btn_cool_down);
        batteryTitleText = (TextView)findViewById(R.id.tv_battery_title);
        cpuTitleText = (TextView)findViewById(R.id.tv_cpu_title);
        modelText = (TextView)findViewById(R.id.tv_model);
        coresText = (TextView)findViewById(R.id.tv_cores);
        clockRangeText = (TextView)findViewById(R.id.tv_clock_range);
        cpu0Freq = (TextView)findViewById(R.id.tv_cpu0);
        cpu1Freq = (TextView)findViewById(R.id.tv_cpu1);
        cpu2Freq = (TextView)findViewById(R.id.tv_cpu2);
        cpu3Freq = (TextView)findViewById(R.id.tv_cpu3);
        cpu4Freq = (TextView)findViewById(R.id.tv_cpu4);
        cpu5Freq = (TextView)findViewById(R.id.tv_cpu5);
        cpu6Freq = (TextView)findViewById(R.id.tv_cpu6);
        cpu7Freq = (TextView)findViewById(R.id.tv_cpu7);

        ((TextView) findViewById(R.id.title_name)).setTypeface(tfBold);
        batteryTitleText.setTypeface(tfBold);
        cpuTitleText.setTypeface(tfBold);
        batteryPercentText.setTypeface(tfRegular);
        tempText.setTypeface(tfRegular);
        cpuTempText.setTypeface(tfRegular);
        cpuPercentText.setTypeface(tfRegular);
        voltageText.setTypeface(tfRegular);
        healthText.setTypeface(tfRegular);
        batteryTypeText.setTypeface(tfRegular);
        currentPowerText.setTypeface(tfRegular);
        maxPowerText.setTypeface(tfRegular);
        chargeCountText.setTypeface(tfRegular);
        batteryStatusText.setTypeface(tfRegular);
        chargingStatusText.setTypeface(tfRegular);
        saveBatteryButton.setTypeface(tfRegular);
        coolDownButton.setTypeface(tfRegular);
        modelText.setTypeface(tfRegular);
        coresText.setTypeface(tfRegular);
        clockRangeText.setTypeface(tfRegular);
        cpu0Freq.setTypeface(tfRegular);
        cpu1Freq.setTypeface(tfRegular);
        cpu2Freq.setTypeface(tfRegular);
        cpu3Freq.setTypeface(tfRegular);
        cpu4Freq.setTypeface(tfRegular);
        cpu5Freq.setTypeface(tfRegular);
        cpu6Freq.setTypeface(tfRegular);
        cpu7Freq.setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_battery)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_temperature)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_cpu_percent)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_temperature_cpu)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_health_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_voltage_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_battery_type_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_battery_status_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_charging_status_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_current_power_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_max_power_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_model_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_cores_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_clock_range_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_current_clock_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_cpu0_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_cpu1_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_cpu2_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_cpu3_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_cpu4_name)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_cpu5_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_cpu6_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_cpu7_name)).setTypeface(tfRegular);
        ((TextView)findViewById(R.id.tv_charge_count_name)).setTypeface(tfRegular);

        // Theme colours and CPU info are applied only after every field is bound, since both
        // methods write to those views.
        applyThemeColors();
        loadCpuInfo();
        healthText.setSelected(true);

        saveBatteryButton.setOnClickListener(clickListener);
        coolDownButton.setOnClickListener(clickListener);
    }

    //clear the padding of the battery and temperature wheels
    private void resetWheels(){
        batteryWheel.setWheelPadding(0, 0, 0, 0);
        tempWheel.setWheelPadding(0, 0, 0, 0);
    }

    //change elements to the color theme defined in the theme manager
    public void applyThemeColors() {
        ThemeManager.applyTheme(this);
        // Lollipop and newer colour the status bar directly. Older versions instead colour a view
        // drawn under a translucent bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            tintStatusBarView(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }
        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
        saveBatteryButton.setTextColor(ThemeManager.colorHighlight);
        coolDownButton.setTextColor(ThemeManager.colorHighlight);
        voltageText.setTextColor(ThemeManager.colorHighlight);
        healthText.setTextColor(ThemeManager.colorHighlight);
        batteryTypeText.setTextColor(ThemeManager.colorHighlight);
        currentPowerText.setTextColor(ThemeManager.colorHighlight);
        maxPowerText.setTextColor(ThemeManager.colorHighlight);
        chargeCountText.setTextColor(ThemeManager.colorHighlight);
        batteryStatusText.setTextColor(ThemeManager.colorHighlight);
        chargingStatusText.setTextColor(ThemeManager.colorHighlight);
        modelText.setTextColor(ThemeManager.colorHighlight);
        coresText.setTextColor(ThemeManager.colorHighlight);
        clockRangeText.setTextColor(ThemeManager.colorHighlight);
        cpu0Freq.setTextColor(ThemeManager.colorHighlight);
        cpu1Freq.setTextColor(ThemeManager.colorHighlight);
        cpu2Freq.setTextColor(ThemeManager.colorHighlight);
        cpu3Freq.setTextColor(ThemeManager.colorHighlight);
        cpu4Freq.setTextColor(ThemeManager.colorHighlight);
        cpu5Freq.setTextColor(ThemeManager.colorHighlight);
        cpu6Freq.setTextColor(ThemeManager.colorHighlight);
        cpu7Freq.setTextColor(ThemeManager.colorHighlight);
        // The icon background is the same drawable for every theme; only the icon tint follows the
        // theme colour.
        iconBgRes = R.drawable.icon_gray_bg;
        batteryTitleIcon.setColorFilter(ThemeManager.colorHighlight);
        batteryTitleIcon.setBackgroundResource(iconBgRes);
        cpuTitleIcon.setColorFilter(ThemeManager.colorHighlight);
        cpuTitleIcon.setBackgroundResource(iconBgRes);
    }

    // Colors the view placed behind a translucent status bar
    public void tintStatusBarView(View view, int color) {
        // Below KitKat this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Making the bar translucent lets the layout draw beneath it. Sizing the view to the
            // bar height then keeps the coloured strip exactly behind it.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            view.getLayoutParams().height = statusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    // Returns the height of the status bar
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimension by name. If it is not found the id is 0 and the
        // method returns 0, which gives the strip zero height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //get latest data and display it
    public void loadCpuInfo() {
        // A new, unstarted poll task is stored here. The CPU animate tasks start it once both have
        // finished, and finish and onDestroy cancel it.
        cpuMonitorTask = new CpuMonitorTask();
        DeviceInfo.init();
        String modelAndMemory = DeviceInfo.getCpuModel();
        // The model string is split on spaces. "N/A" is shown alone; otherwise only the first two
        // words are shown.
        String[] items = modelAndMemory.split(" ");

        if(items[0].equals("N/A")) {
            modelText.setText(items[0]);
        } else {
            modelText.setText(items[0] + " " + items[1]);
        }
        coreCount = DeviceInfo.getCoreCount();
        coresText.setText(String.format("%2d", coreCount));
        clockRangeText.setText(DeviceInfo.getClockRange());

        cpuTemp = DeviceInfo.getCpuTemperature();
        cpuPercent = DeviceInfo.getCpuUsage();

        // Readings below 10 tenths (under 1.0 degree) are taken as no reading. When this runs from
        // onCreate the receiver is not yet registered, so batteryTemp still holds its initial 0.
        if(cpuTemp < 10) cpuTemp = batteryTemp;//fall back to the battery temperature
        // Same mapping as for the battery, but in float arithmetic. In Celsius, 450 tenths gives
        // 450 × 360 / 1000 = 162 degrees.
        if(useCelsius) cpuTempTargetAngle = cpuTemp * 360f / 1000;
        else cpuTempTargetAngle = (320.0 + 1.8 * cpuTemp) * 360.0 / 2120.0;
        // Usage maps linearly onto the circle, so 25 percent gives 25 × 360 / 100 = 90 degrees.
        cpuPercentTargetAngle = cpuPercent * 360f / 100;
        // Float division keeps the tenths, so the warning colours begin at exactly 600 (60.0 °C),
        // unlike the battery's integer test.
        if(cpuTemp / 10 >= 60) {
            cpuTempWheel.setBarColor(getResources().getColor(R.color.color_deep_orange));
            cpuTempWheel.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
            cpuTempText.setTextColor(getResources().getColor(R.color.color_deep_orange));
        }
        else{
            cpuTempWheel.setBarColor(getResources().getColor(R.color.color_blue_1));
            cpuTempWheel.setRimColor(getResources().getColor(R.color.color_blue_1_dim));
            cpuTempText.setTextColor(getResources().getColor(R.color.color_blue_1));
        }
        if(cpuPercent >= 80) {
            cpuWheel.setBarColor(getResources().getColor(R.color.color_deep_orange));
            cpuWheel.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
            cpuPercentText.setTextColor(getResources().getColor(R.color.color_deep_orange));
        } else {
            cpuWheel.setBarColor(getResources().getColor(R.color.color_tv_battery_normal));
            cpuWheel.setRimColor(getResources().getColor(R.color.color_tv_battery_normal_dim));
            cpuPercentText.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
        }

        // Start the CPU wheel animations unless one is already running
        if(!cpuTempAnimating && !cpuPercentAnimating) {
            // Counters and wheels reset together so each sweep starts at zero. The two tasks then
            // run in parallel on the pool.
            cpuTempProgress = 0;
            cpuTempWheel.resetProgress();
            new CpuTempAnimateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            cpuProgress = 0;
            cpuWheel.resetProgress();
            new CpuPercentAnimateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Ad Initializer
    public void initAds(){
        // The banner container is made visible only once an ad has loaded; a failed load leaves it
        // unchanged.
        adView.setAdListener(new AdEventListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        // The device id from resources is registered as a test device before the banner is
        // requested.
        builder.addTestDevice(getString(R.string.test_id));
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

        // The interstitial is loaded at once but is only shown from the save-battery button after
        // it reports loaded.
        interstitialAd = new InterstitialAd(BatteryInfoActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        interstitialAd.setAdListener(new AdEventListener(BatteryInfoActivity.this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // This flag gates the save-battery button, which clears it again before showing
                // the ad.
                interstitialReady = true;
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdClosed() {
                // Closing the interstitial performs the navigation the button would otherwise do
                // directly, so the saver screen opens after the ad.
                Intent intent = new Intent(getApplicationContext(), BatterySaverActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
            }
        });
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    // CPU monitor that displays the data to the UI
    public class CpuMonitorTask extends AsyncTask<Void, Void, Void> {
        /**
         * Text is built on the pool thread and handed to onProgressUpdate, which applies it on the
         * UI thread.
         */
        String tempDisplay, percentDisplay;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cpuMonitorTask.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs until cancelled. cancel(true) interrupts the sleep, the exception is caught and
            // printed, and the loop test then sees the cancellation and exits.
            while (!isCancelled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each pass rereads usage and temperature and sets the progress counters straight
                // to the target with no stepping, so the wheels jump to the new value once per
                // second.
                cpuPercent = DeviceInfo.getCpuUsage();
                cpuPercentTargetAngle = cpuPercent * 360f / 100;
                cpuProgress = (int) cpuPercentTargetAngle;
                cpuTemp = DeviceInfo.getCpuTemperature();
                if(cpuTemp < 10) cpuTemp = batteryTemp;//fall back to the battery temperature
                if(useCelsius) cpuTempTargetAngle = cpuTemp * 360f / 1000;
                else cpuTempTargetAngle = (320.0 + cpuTemp * 1.8) * 360.0 / 2120.0;
                cpuTempProgress = (int) cpuTempTargetAngle;
                double percentDouble = (double) cpuPercent;

                // Strings are stored before publishProgress so the UI update sees this pass's
                // values. For example, 452 tenths shows as 45.2°C or 32 + 1.8 × 45.2 = 113.4°F.
                if(useCelsius) setDisplayText(String.format("%.1f°C", (double) cpuTemp / 10), String.format("%.1f", percentDouble) + "%");
                else setDisplayText(String.format("%.1f°F", (32 + (1.8 * (double) cpuTemp / 10))), String.format("%.1f", percentDouble) + "%");
                // publishProgress queues onProgressUpdate on the UI thread, where every label and
                // colour change for this pass happens.
                publishProgress();
                cpuTempWheel.setProgress(cpuTempProgress);
                cpuWheel.setProgress(cpuProgress);
            }
            return null;
        }

        /**
         * Stores the two strings that the next onProgressUpdate copies into the labels.
         */
        public void setDisplayText(String tempText, String percentText){
            this.tempDisplay = tempText;
            this.percentDisplay = percentText;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Clearing the field marks the poll as over; onDestroy checks for null before
            // cancelling.
            cpuMonitorTask = null;
        }

        @Override
        protected void onProgressUpdate( Void... params) {
            cpuTempText.setText(this.tempDisplay);
            cpuPercentText.setText(this.percentDisplay);
            // Every per-core label is refreshed on each pass, including rows that stay hidden on
            // devices with fewer cores.
            cpu0Freq.setText(DeviceInfo.getCpu0Frequency());
            cpu1Freq.setText(DeviceInfo.getCpu1Frequency());
            cpu2Freq.setText(DeviceInfo.getCpu2Frequency());
            cpu3Freq.setText(DeviceInfo.getCpu3Frequency());
            cpu4Freq.setText(DeviceInfo.getCpu4Frequency());
            cpu5Freq.setText(DeviceInfo.getCpu5Frequency());
            cpu6Freq.setText(DeviceInfo.getCpu6Frequency());
            cpu7Freq.setText(DeviceInfo.getCpu7Frequency());

            // Same thresholds as loadCpuInfo, 60.0 °C for temperature and 80 percent for usage,
            // rechecked once per second.
            if(cpuTemp / 10 >= 60) {
                cpuTempWheel.setBarColor(getResources().getColor(R.color.color_deep_orange));
                cpuTempWheel.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
                cpuTempText.setTextColor(getResources().getColor(R.color.color_deep_orange));
            }
            else{
                cpuTempWheel.setBarColor(getResources().getColor(R.color.color_blue_1));
                cpuTempWheel.setRimColor(getResources().getColor(R.color.color_blue_1_dim));
                cpuTempText.setTextColor(getResources().getColor(R.color.color_blue_1));
            }
            if(cpuPercent >= 80) {
                cpuWheel.setBarColor(getResources().getColor(R.color.color_deep_orange));
                cpuWheel.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
                cpuPercentText.setTextColor(getResources().getColor(R.color.color_deep_orange));
            } else {
                cpuWheel.setBarColor(getResources().getColor(R.color.color_tv_battery_normal));
                cpuWheel.setRimColor(getResources().getColor(R.color.color_tv_battery_normal_dim));
                cpuPercentText.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
            }
        }
    }

    // Animates the temperature marker on the circle
    public class TempAnimateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the latest label text for onProgressUpdate and is set from the pool thread at each
         * step.
         */
        String displayText;
        @Override
        protected void onProgressUpdate(Void... values) {
            tempText.setText(this.displayText);
        }
        public void setTempText(String text){
            this.displayText = text;
        }
        @Override
        protected Void doInBackground(Void... values) {
            tempAnimating = true;
            // The sweep overshoots the target by up to 20 degrees and stops at 360 when the target
            // is within 20 of it. A 126 degree target runs to 146, and a 350 degree target runs to
            // 360.
            int extraDegrees = (int) (360 - tempTargetAngle);
            if(extraDegrees > 20) {
                extraDegrees = 20;
            }
            // Forward steps sleep 5 ms and backward steps 20 ms. A 126 degree target therefore
            // takes about 146 × 5 = 730 ms up and 20 × 20 = 400 ms back.
            while(tempProgress < (int) tempTargetAngle + extraDegrees) {
                tempWheel.stepForward();
                tempProgress++;
                publishProgress();
                // The label is derived from the angle, not the reading. In Celsius, 126 degrees
                // reads 100 × 126 / 360 = 35.0°C; in Fahrenheit, 161 degrees reads 212 × 161 / 360
                // ≈ 94.8°F.
                if(useCelsius) setTempText(String.format("%.1f°C", (100 * (double) tempProgress / 360)));
                else setTempText(String.format("%.1f°F", (212 * (double) tempProgress / 360)));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Steps back until the counter equals the truncated target, keeping wheel and counter
            // in step.
            while(tempProgress > (int) tempTargetAngle) {
                tempWheel.stepBackward();
                tempProgress--;
                publishProgress();
                if(useCelsius) setTempText(String.format("%.1f°C", (100 * (double) tempProgress / 360)));
                else setTempText(String.format("%.1f°F", (212 * (double) tempProgress / 360)));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared only after both loops, so the receiver does not jump the values or write the
            // label until the sweep has ended.
            tempAnimating = false;
            return null;
        }
        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Animates the CPU temperature marker on the circle
    public class CpuTempAnimateTask extends AsyncTask<Void, Void, Void> {
        String tempText;
        @Override
        protected void onProgressUpdate(Void... values) {
            cpuTempText.setText(this.tempText);
        }
        public void setTempText(String text){
            this.tempText = text;
        }
        @Override
        protected Void doInBackground(Void... values) {
            cpuTempAnimating = true;
            // Same 20 degree overshoot as the battery temperature sweep, using the CPU target that
            // loadCpuInfo set before starting this task.
            int extraDegrees = (int) (360 - cpuTempTargetAngle);
            if(extraDegrees > 20) {
                extraDegrees = 20;
            }
            while(cpuTempProgress < (int) cpuTempTargetAngle + extraDegrees) {
                cpuTempWheel.stepForward();
                cpuTempProgress++;
                publishProgress();
                if(useCelsius) setTempText(String.format("%.1f°C", (100 * (double) cpuTempProgress / 360)));
                else setTempText(String.format("%.1f°F", (212 * (double) cpuTempProgress / 360)));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while(cpuTempProgress > (int) cpuTempTargetAngle) {
                cpuTempWheel.stepBackward();
                cpuTempProgress--;
                publishProgress();
                if(useCelsius)setTempText(String.format("%.1f°C", (100 * (double) cpuTempProgress / 360)));
                else setTempText(String.format("%.1f°F", (212 * (double) cpuTempProgress / 360)));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared before onPostExecute runs. If the percent task ends later, its own
            // onPostExecute then sees this one as finished, and the back button works again.
            cpuTempAnimating = false;
            return null;
        }
        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // The poll writes both CPU wheels, so it starts when the second animation ends.
            if(getApplicationContext() != null && !cpuPercentAnimating && cpuMonitorTask.getStatus() == Status.PENDING) {
                // The PENDING check lets the poll be executed only once, since an AsyncTask can be
                // executed only once. Both onPostExecute calls run on the UI thread one after the
                // other, so the first to find the other task finished starts the poll.
                cpuMonitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Animate cpu percent marker on the circle
    public class CpuPercentAnimateTask extends AsyncTask<Void, Void, Void> {
        String percentText;
        @Override
        protected void onProgressUpdate(Void... values) {
            cpuPercentText.setText(this.percentText);
        }
        public void setPercentText(String text){
            this.percentText = text;
        }
        @Override
        protected Void doInBackground(Void... values) {
            cpuPercentAnimating = true;
            // The counter is compared against the double target without truncation. For a 90
            // degree target the counter runs to 110 and back down to 90.
            int extraDegrees = (int) (360 - cpuPercentTargetAngle);
            if(extraDegrees > 20) {
                extraDegrees = 20;
            }
            while(cpuProgress < cpuPercentTargetAngle + extraDegrees) {
                cpuWheel.stepForward();
                cpuProgress++;
                publishProgress();
                // The label rounds the angle back to a percent, so 90 degrees gives 25%.
                setPercentText((Math.round((float) cpuProgress / 360 * 100)) + "%");
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while(cpuProgress > cpuPercentTargetAngle) {
                cpuWheel.stepBackward();
                cpuProgress--;
                publishProgress();
                setPercentText((Math.round((float) cpuProgress / 360 * 100)) + "%");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cpuPercentAnimating = false;
            return null;
        }
        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Mirrors CpuTempAnimateTask: whichever of the two tasks finishes last starts the
            // poll, and the PENDING check stops a second execute.
            if(getApplicationContext() != null && !cpuTempAnimating && cpuMonitorTask.getStatus() == Status.PENDING) {
                cpuMonitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    //Animate the battery percentage on the circle
    public class BatteryPercentAnimateTask extends AsyncTask<Void, Void, Void> {
        String percentText;
        @Override
        protected void onProgressUpdate(Void... values) {
            batteryPercentText.setText(this.percentText);
        }
        public void setPercentText(String text){
            this.percentText = text;
        }
        @Override
        protected Void doInBackground(Void... values) {
            batteryAnimating = true;
            // The target is an integer. A full battery at 360 degrees gets no overshoot, and the
            // sweep simply stops at 360.
            int extraDegrees = 360 - batteryTargetAngle;
            if(extraDegrees > 20) {
                extraDegrees = 20;
            }
            while(batteryProgress < batteryTargetAngle + extraDegrees) {
                batteryWheel.stepForward();
                batteryProgress++;
                publishProgress();
                // The percent is padded to three characters, so 198 degrees shows as " 55%",
                // matching the receiver's format.
                setPercentText(String.format("%3d", Math.round((float) batteryProgress / 360 * 100)) + "%");
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while(batteryProgress > batteryTargetAngle) {
                batteryWheel.stepBackward();
                batteryProgress--;
                publishProgress();
                setPercentText(String.format("%3d", Math.round((float) batteryProgress / 360 * 100)) + "%");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Until this runs, the receiver neither jumps the battery wheel nor writes its label,
            // leaving the sweep in charge.
            batteryAnimating = false;
            return null;
        }
        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 2 are handled. The theme and unit are reapplied, and the
        // labels are rewritten from the stored readings.
        if(requestCode == 2) {
            applyThemeColors();
            if(Integer.parseInt(prefs.getStaticValue("TEMP_UNIT")) == 1) useCelsius = true;
            else useCelsius = false;
            //Update temperature text
                if(useCelsius) tempText.setText(String.format("%.1f°C", (double) batteryTemp / 10));
                else tempText.setText(String.format("%.1f°F", (32 + (1.8 * (double) batteryTemp / 10))));

                // The wheels keep their old angles. The battery temperature angle is recomputed at
                // the next broadcast and the CPU one at the next poll pass.
                if(useCelsius) cpuTempText.setText(String.format("%.1f°C", (double) cpuTemp / 10));
                else cpuTempText.setText(String.format("%.1f°F", (32 + (1.8 * (double) cpuTemp / 10))));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the per-second poll as soon as the activity finishes rather than waiting for
        // onDestroy.
        cpuMonitorTask.cancel(true);
    }

    @Override
    public void onBackPressed() {
        //Back is ignored while the CPU temperature wheel is animating
        if (!cpuTempAnimating) {
            Intent returnIntent = new Intent();
            // RESULT_OK is set before super.onBackPressed, whose finish hands it to the caller.
            setResult(Activity.RESULT_OK, returnIntent);
            super.onBackPressed();
            // Runs after super.onBackPressed so the exit uses the slide-out animation instead of
            // the default transition.
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }
    }

    /**
     * One listener serves the four clickable views, told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_battery:
                    // With a loaded interstitial, the navigation is left to its onAdClosed;
                    // otherwise the saver screen opens straight away.
                    if(interstitialReady) {
                        interstitialReady = false;
                        if(PurchaseManager.shouldShowInApp(getApplicationContext())) {
                            interstitialAd.show();
                        }
                    }
                    else {
                        Intent saverActivity = new Intent(getApplicationContext(), BatterySaverActivity.class);
                        startActivity(saverActivity);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    }
                    break;
                case R.id.btn_cool_down:
                    Intent coolDownActivity = new Intent(getApplicationContext(), CoolDownCPUActivity.class);
                    // Opens the cool-down screen with the KILL extra set to false.
                    coolDownActivity.putExtra("KILL", false);
                    startActivity(coolDownActivity);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.icon_back:
                    BatteryInfoActivity.this.onBackPressed();
                    break;
                case R.id.ll_current_clock_btn:
                    // Expanding shows rows up to the core count. Counts other than 2, 4, 6 or 8
                    // match no case, so only the icon and the flag change.
                    if(!clockExpanded) {
                        expandIcon.setImageResource(R.drawable.viewe_up_icon);
                        switch (coreCount) {
                            case 2:
                                clockRow2.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                clockRow2.setVisibility(View.VISIBLE);
                                clockRow4.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                clockRow2.setVisibility(View.VISIBLE);
                                clockRow4.setVisibility(View.VISIBLE);
                                clockRow6.setVisibility(View.VISIBLE);
                                break;
                            case 8:
                                clockRow2.setVisibility(View.VISIBLE);
                                clockRow4.setVisibility(View.VISIBLE);
                                clockRow6.setVisibility(View.VISIBLE);
                                clockRow8.setVisibility(View.VISIBLE);
                                break;
                        }
                        clockExpanded = true;
                        //Scroll down after expanding core info
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The scroll is posted so it runs after the newly visible rows are
                                // laid out; scrolling at once would use the old content height.
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    } else {
                        expandIcon.setImageResource(R.drawable.view_down_icon);
                        // Collapsing hides all four rows whatever the core count.
                        clockRow2.setVisibility(View.GONE);
                        clockRow4.setVisibility(View.GONE);
                        clockRow6.setVisibility(View.GONE);
                        clockRow8.setVisibility(View.GONE);
                        clockExpanded = false;
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Also destroyed without finish, as on a rotation: the per-second poll ends with it.
        if (cpuMonitorTask != null) cpuMonitorTask.cancel(true);
        if (prefs != null) {
            // Closes the database and drops the reference so it is not used after destruction.
            prefs.closeDatabase();
            prefs = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Battery-changed is a sticky broadcast, so registering delivers the latest state at once.
        // That fills the labels and starts the first-run sweep.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so no battery updates reach the views while the activity is stopped.
        unregisterReceiver(batteryReceiver);
    }

}
