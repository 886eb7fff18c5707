package ixlara.fastcharger.batterysaver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ixlara.fastcharger.batterysaver.activity.BatteryChargeHistory;
import ixlara.fastcharger.batterysaver.activity.BatteryInfoActivity;
import ixlara.fastcharger.batterysaver.activity.BeforeYesterdayChartFragment;
import ixlara.fastcharger.batterysaver.activity.CleanJunkActivity;
import ixlara.fastcharger.batterysaver.activity.CleanRAMActivity;
import ixlara.fastcharger.batterysaver.activity.CoolDownCPUActivity;
import ixlara.fastcharger.batterysaver.activity.FastChargeActivity;
import ixlara.fastcharger.batterysaver.activity.TodayChartFragment;
import ixlara.fastcharger.batterysaver.activity.YesterdayChartFragment;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.junk.SizeFormatter;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.DeviceInfo;
import ixlara.fastcharger.batterysaver.util.GaugeView;
import ixlara.fastcharger.batterysaver.util.ProgressWheel;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.SystemToggles;
import ixlara.fastcharger.batterysaver.util.ThemeManager;
import ixlara.fastcharger.batterysaver.util.WaveDrawable;

/**
 * Also listens to its own chart pager, so that swiping updates the date label; the scroll
 * callbacks are left empty.
 */
public class BatteryHomeFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it is shared by every instance and holds whichever activity the latest
     * newInstance call passed; the menu button calls openMenu on it.
     */
    private static ActivityQC hostActivity;
    private View rootView;
    private TextView timeHourText, timeMinText;
    private TextView batteryPercentText, ramPercentText, storagePercentText, cpuTempText, issueText, optimizeLabel;
    private TextView ramTotalText, ramUsedText, storageTotalText, storageUsedText, batteryTempText, voltageText, capacityText;
    private GaugeView gaugeView;
    private ProgressWheel batteryWheel, ramWheel, storageWheel, powerIssueWheel, cpuWheel;
    private LinearLayout powerIssueLayout, optimizeButton;
    private LinearLayout moreInfoLayout;
    private FrameLayout menuButton, getProButton;
    private RelativeLayout ramInfoLayout, storageInfoLayout, cpuInfoLayout, usageInfoLayout, viewBatteryInfoLayout;
    private FrameLayout quickChargeLayout, fullChargeLayout, trickleChargeLayout;
    private ImageView quickChargeIcon, fullChargeIcon, trickleChargeIcon;
    private View chargeBar1, chargeBar2, chargeBar3, chargeBar4;
    private WaveDrawable waveDrawable;
    private View powerIssueIcon;
    private LinearLayout chargingTipButton;
    private Animation blinkAnim, railAnim;
    private DialogManager chargingTipDialog;

    private boolean isCharging = false;
    /**
     * Wheel positions in degrees from 0 to 360. Each *Angle is the live position a task moves one
     * degree at a time, and each *TargetAngle is the end point. The battery wheel runs inverted,
     * with 360 meaning empty and 0 full, while the other wheels grow with usage or temperature.
     */
    private int batteryAngle, batteryTargetAngle, powerIssueAngle, powerIssueTargetAngle;
    private int cpuAngle, cpuTargetAngle, ramAngle, ramTargetAngle, storageAngle, storageTargetAngle;

    /**
     * Each animating flag starts true, so the battery receiver leaves that wheel and its text
     * alone until the wheel's task sets the flag false in onPostExecute; while a task runs, it
     * owns its wheel.
     */
    private boolean batteryAnimating = true;
    private boolean powerIssueAnimating = true;
    private boolean batteryReady = true;
    private boolean ramAnimating = true;
    private boolean storageAnimating = true;
    private boolean cpuAnimating = true;
    private boolean adEnabled = false;
    /**
     * Set when the 4 s issue timer fires. The scan task and the timer can finish in either order,
     * and this flag tells the scan's onPostExecute whether it is the later one and must fill the
     * issue card itself.
     */
    private boolean issueTimerDone = false;
    private boolean useCelsius = true;

    /**
     * Minutes of time left per percent of charge. The starting 12 matches the on-battery case in
     * the receiver, so the readout has a sensible factor before the first broadcast arrives.
     */
    private float chargeMultiplier = 12.0f;
    /**
     * Number of non-system packages found running by ServiceScanTask. It feeds the issue text and
     * the power-issue wheel target, and is reset to 0 after a successful optimize result.
     */
    private int issueCount = 0;
    private int colorOn, colorOff;

    /**
     * RAM figures are whole megabytes of 2^20 bytes, storage figures are bytes; updateRamInfo and
     * updateStorageInfo refill them before deriving each wheel's target.
     */
    private long ramFreeMb = 0, ramTotalMb = 0;
    private long storageFreeBytes = 0, storageTotalBytes = 0;
    /**
     * Held in Celsius even when Fahrenheit is displayed; conversion happens only where a value is
     * shown or turned into an angle.
     */
    private float cpuTempC;

    private PackageManager packageManager;
    private SystemToggles deviceToggles;
    /**
     * Opened in onCreateView, read for the TEMP_UNIT setting and written with the optimize
     * timestamp, then closed and nulled in onDestroy.
     */
    private BatteryDatabase prefs;

    private AdView adView;
    private FrameLayout adContainer;

    private ImageView brightnessIcon, soundIcon, lockIcon, rotateIcon, gpsIcon;
    private ImageView wifiIcon, dataIcon, syncIcon, bluetoothIcon, airIcon;
    private FrameLayout wifiButton, soundButton, lockButton;
    private FrameLayout bluetoothButton, syncButton, brightnessButton;
    private FrameLayout dataButton, rotateButton, gpsButton, airButton;

    TextView dateText;
    ViewPager viewPager;
    CircleIndicator pageIndicator;
    private PagerAdapter pagerAdapter;
    private int optimizeBgRes;

    // Facebook ad
    private com.facebook.ads.AdView fbAdView;
    private RelativeLayout fbAdContainer;

    /**
     * The argument bundle stays empty; the one per-call input, the host activity, goes into the
     * static field rather than the bundle.
     */
    public static BatteryHomeFragment newInstance(ActivityQC activity) {
        Bundle args = new Bundle();
        BatteryHomeFragment instance = new BatteryHomeFragment();
        instance.setArguments(args);
        hostActivity = activity;
        return instance;
    }

    // Battery info updates
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Registered in onResume for the sticky battery-changed broadcast, so it runs once right
        // away with the current state and again on every change until onPause unregisters it. It
        // runs on the main thread, which is what lets it touch views directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            // These guards come first because almost every later step reaches views or
            // getActivity().getResources(); a broadcast that arrives while the fragment is
            // detached is simply dropped.
            if (context == null || intent == null) return;
            if (isDetached()) return;
            if (getActivity() == null) return;

            // The temperature is in tenths of a degree Celsius, the voltage in millivolts on most
            // devices.
            ThemeManager.chargeLevel = intent.getIntExtra("level", 0);
            ThemeManager.plugType = intent.getIntExtra("plugged", 0);
            ThemeManager.batteryTemperature = intent.getIntExtra("temperature", 0);
            ThemeManager.batteryVoltage = intent.getIntExtra("voltage", 0);
            // A missing status extra yields -1, which never equals the full status, so batteryFull
            // then reads false.
            ThemeManager.batteryFull = intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_FULL;

            // Each source sets the minutes-per-percent factor used for time left: 12 on battery, 1.5
            // on AC and 3 on USB. Any other positive value, such as wireless, keeps the previous
            // multiplier and stage display.
            if (ThemeManager.plugType <= 0) {
                // Plug type 0 means no charger is attached, so the stage indicator returns to its
                // idle look.
                chargeMultiplier = 12f;
                showNotCharging();
            } else {
                if (ThemeManager.plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                    chargeMultiplier = 1.5f;
                    showChargingStage();
                } else if (ThemeManager.plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                    chargeMultiplier = 3f;
                    showChargingStage();
                }
            }

            // Full status overrides the branch above. On a charger the multiplier drops to 0, so
            // time left reads 00:00 and every stage lights up; off the charger it stays 12 and the
            // idle look set above remains.
            if (ThemeManager.batteryFull) {
                if (ThemeManager.plugType == 0) {
                    chargeMultiplier = 12f;
                } else {
                    chargeMultiplier = 0f;
                    showChargeFull();
                }
            }

            // Integer arithmetic inverts the level into wheel degrees: level 75 gives 360 - 270 =
            // 90, level 33 gives 360 - 11880 / 100 = 360 - 118 = 242, and level 100 gives 0. The
            // clamp keeps a level above 100 from producing a negative angle.
            batteryTargetAngle = 360 - (ThemeManager.chargeLevel * 360 / 100);
            batteryTargetAngle = batteryTargetAngle < 0 ? 0 : batteryTargetAngle;
            // Only once BatteryAnimTask has finished; until then its onProgressUpdate writes the
            // percent and time-left text.
            if (!batteryAnimating) {
                batteryWheel.setProgress(batteryTargetAngle);
                batteryPercentText.setText(String.format("%d", ThemeManager.chargeLevel) + "%");

                // While charging, the time left counts the percentage still missing
                int dischargePercent = ThemeManager.chargeLevel;
                // Example: level 40 on AC gives (101 - 40) * 1.5 = 91.5, cast down to 91 minutes
                // and shown as 01:31; level 40 on battery gives 40 * 12 = 480, shown as 08:00.
                if (ThemeManager.plugType > 0 && !ThemeManager.batteryFull) {
                    dischargePercent = 101 - ThemeManager.chargeLevel;
                }
                updateTimeLeft((int) (dischargePercent * chargeMultiplier));
            }

            // RAM is re-measured on every broadcast once its first sweep is done. The percent is
            // read back from the angle, so a target of 270 prints (int)(270 / 360 * 100) = 75%.
            if (!ramAnimating) {
                updateRamInfo();
                ramWheel.setProgress(ramTargetAngle);
                ramPercentText.setText(String.format("%d", (int) (ramTargetAngle / 360.0f * 100)) + "%");
            }

            // Storage is re-measured the same way; an angle of 216 prints 60%.
            if (!storageAnimating) {
                updateStorageInfo();
                storageWheel.setProgress(storageTargetAngle);
                storagePercentText.setText(String.format("%d", (int) (storageTargetAngle / 360.0f * 100)) + "%");
            }

            // updateCpuTemp takes a fresh reading and recomputes cpuTargetAngle. Fahrenheit uses
            // 32 + 1.8 * C, so 40 °C prints 104 °F; the %3d format pads values under 100 with a
            // leading space.
            if (!cpuAnimating) {
                updateCpuTemp();
                cpuWheel.setProgress(cpuTargetAngle);
                if (useCelsius) {
                    cpuTempText.setText(String.format("%d", (int) cpuTempC) + "\u00B0C");
                } else {
                    double tempVal = 32.0f + (1.8f * cpuTempC);
                    cpuTempText.setText(String.format("%3d", (int) tempVal) + "\u00B0F");
                }
            }

            // Temperature, voltage and capacity have no animation, so they are rewritten on every
            // broadcast regardless of the flags above.
            updateBatteryDetails();
        }
    };

    /**
     * Reapplies the colours from ThemeManager. It runs on create and on every onResume() call, so a
     * theme change takes effect when the fragment comes back.
     */
    public void applyThemeColors() {
        // Needs rootView and the views bound by initViews, which is why onCreateView calls
        // initViews first. The optimize background resource is the same on every call; only the
        // colours read from ThemeManager can differ between calls.
        optimizeBgRes = R.drawable.pd_button_optimize_bg_orange;
        colorOn = ThemeManager.colorHighlight;
        colorOff = getActivity().getResources().getColor(R.color.color_icon_setting_off);

        ImageView menuIcon = (ImageView) rootView.findViewById(R.id.img_menu);
        menuIcon.setColorFilter(getActivity().getResources().getColor(R.color.color_gauge_progress));
        ((ImageView) rootView.findViewById(R.id.title_name_img)).setColorFilter(getActivity().getResources().getColor(R.color.color_white_2));
        optimizeLabel.setTextColor(getActivity().getResources().getColor(R.color.color_white_2));

        gaugeView.setScaleProgressColor(getActivity().getResources().getColor(R.color.color_gauge_progress));
        batteryWheel.setBarColor(ThemeManager.colorShadow);
        optimizeButton.setBackgroundResource(optimizeBgRes);
        rootView.findViewById(R.id.layout_action_bar).setBackgroundColor(ThemeManager.colorPrimary);
        rootView.findViewById(R.id.layout_main_info).setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * One-time dashboard setup. The issue scan is skipped while issues are fixed, because the issue
     * card then shows the "fixed" text instead. Both timers start here: the spinner stops after
     * 1.5 s, and the wheels animate after 4 s.
     */
    public void initDashboard() {
        // Created here, during onCreateView, because refreshToggleIcons and toggleListener use it,
        // and onResume, which calls refreshToggleIcons, runs later.
        deviceToggles = new SystemToggles(getActivity());
        // Gives cpuTargetAngle a value before CpuAnimTask reads it in the first startAllAnimations
        // call.
        updateCpuTemp();

        issueCount = 0;
        if (!ThemeManager.issuesFixed) {
            // The thread-pool executor lets the scan run alongside the wheel tasks instead of
            // waiting behind them on AsyncTask's default serial executor.
            new ServiceScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        gaugeView.setTargetValue(100f);
        batteryWheel.setPaddings(0, 0, 0, 0);
        // 360 is the empty end of the inverted battery wheel, matching the progress set in
        // onCreateView.
        batteryAngle = 360;
        // If the scan is still running when issueTimer fires, the power-issue target is computed
        // from the count reached so far, and only the card text is updated later by the scan's
        // onPostExecute.
        spinnerTimer.start();
        issueTimer.start();

        // The ripple behind the power-issue icon is drawn in white, sized from half of the icon's
        // dimension resource and run with a linear interpolator; onResume hides the icon while
        // issues are marked fixed.
        waveDrawable = new WaveDrawable(getActivity().getResources().getColor(R.color.color_white),
                getActivity().getResources().getDimensionPixelSize(R.dimen.ic_power_issue_width_hight) / 2, 0.2f);
        powerIssueIcon.setBackgroundDrawable(waveDrawable);
        waveDrawable.setWaveInterpolator(new LinearInterpolator());
        waveDrawable.startAnimation();
    }

    /**
     * Re-reads every system setting through SystemToggles and tints each icon on or off. onResume
     * calls it, so settings changed elsewhere show when the fragment returns; it depends on
     * deviceToggles from initDashboard.
     */
    public void refreshToggleIcons() {
        if (deviceToggles.isWifiEnabled()) wifiIcon.setColorFilter(colorOn);
        else wifiIcon.setColorFilter(colorOff);

        if (deviceToggles.isMobileDataEnabled()) dataIcon.setColorFilter(colorOn);
        else dataIcon.setColorFilter(colorOff);

        if (deviceToggles.isAutoSync()) syncIcon.setColorFilter(colorOn);
        else syncIcon.setColorFilter(colorOff);

        if (deviceToggles.isBluetoothEnabled()) bluetoothIcon.setColorFilter(colorOn);
        else bluetoothIcon.setColorFilter(colorOff);

        // Mode 1 picks the automatic-brightness image; only the image changes with the mode, and
        // the tint is on in both cases.
        int brightnessMode = deviceToggles.getBrightnessMode();
        if (brightnessMode == 1) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
        } else {
            brightnessIcon.setImageResource(R.drawable.ic_brightness);
        }
        brightnessIcon.setColorFilter(colorOn);

        int rotation = deviceToggles.getAutoRotation();
        if (rotation == 1) rotateIcon.setColorFilter(colorOn);
        else rotateIcon.setColorFilter(colorOff);

        if (deviceToggles.isAirplaneModeOn()) airIcon.setColorFilter(colorOn);
        else airIcon.setColorFilter(colorOff);

        if (deviceToggles.isGpsEnabled()) gpsIcon.setColorFilter(colorOn);
        else gpsIcon.setColorFilter(colorOff);

        // Timeouts are in milliseconds. Only the seven listed values have an image; any other
        // value, for example 45000, keeps the current image and tints it off. toggleListener's
        // lock-screen case steps through the same values.
        int timeout = SystemToggles.getScreenOffTimeout(getContext());
        lockIcon.setColorFilter(colorOn);

        switch (timeout) {
            case 15000: lockIcon.setImageResource(R.drawable.timeout_15s); break;
            case 30000: lockIcon.setImageResource(R.drawable.timeout_30s); break;
            case 60000: lockIcon.setImageResource(R.drawable.timeout_1m); break;
            case 120000: lockIcon.setImageResource(R.drawable.timeout_2m); break;
            case 300000: lockIcon.setImageResource(R.drawable.timeout_5m); break;
            case 600000: lockIcon.setImageResource(R.drawable.timeout_10m); break;
            case 1800000: lockIcon.setImageResource(R.drawable.timeout_30m); break;
            default: lockIcon.setColorFilter(colorOff); break;
        }

        // Only mode 0 changes the image here; modes 1 and 2 keep the image set by the layout or by
        // the last click and are only tinted on. toggleListener cycles the modes 0, 1, 2 in that
        // order.
        int ringerMode = deviceToggles.getRingerMode();
        switch (ringerMode) {
            case 0:
                soundIcon.setImageResource(R.drawable.ic_silent);
                soundIcon.setColorFilter(colorOff);
                break;
            case 1:
                soundIcon.setColorFilter(colorOn);
                break;
            case 2:
                soundIcon.setColorFilter(colorOn);
                break;
        }
    }

    /**
     * Splits the level into three bands: below 80 the quick stage is current, 80 to 94 the full
     * stage, 95 and up the trickle stage. Stages already reached get the theme background at 0.6
     * alpha, later ones the cyan shape; the current stage's icon blinks and the others run the
     * rail animation. Example: level 85 lights quick and full, colours bars 1 and 2 with the
     * primary colour and blinks the full icon.
     */
    public void showChargingStage() {
        if (ThemeManager.chargeLevel < 80) {
            quickChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
            fullChargeLayout.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            trickleChargeLayout.setBackgroundResource(R.drawable.icon_shape_progress_cyan);

            quickChargeLayout.setAlpha(0.6f);
            fullChargeLayout.setAlpha(1f);
            trickleChargeLayout.setAlpha(1f);

            // Bars are lit in pairs by band: none below 80, the first two from 80 to 94, and all
            // four at 95 and up; unlit bars keep the dim colour at full alpha.
            chargeBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
            chargeBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
            chargeBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
            chargeBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));

            chargeBar1.setAlpha(1f);
            chargeBar2.setAlpha(1f);
            chargeBar3.setAlpha(1f);
            chargeBar4.setAlpha(1f);

            quickChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            fullChargeIcon.setColorFilter(getResources().getColor(R.color.color_black));
            trickleChargeIcon.setColorFilter(getResources().getColor(R.color.color_black));

            quickChargeIcon.setAlpha(1f);
            fullChargeIcon.setAlpha(0.2f);
            trickleChargeIcon.setAlpha(0.2f);

            quickChargeIcon.startAnimation(blinkAnim);
            fullChargeIcon.startAnimation(railAnim);
            trickleChargeIcon.startAnimation(railAnim);
        } else if (ThemeManager.chargeLevel < 95) {
            quickChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
            fullChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
            trickleChargeLayout.setBackgroundResource(R.drawable.icon_shape_progress_cyan);

            quickChargeLayout.setAlpha(0.6f);
            fullChargeLayout.setAlpha(0.6f);
            trickleChargeLayout.setAlpha(1f);

            chargeBar1.setBackgroundColor(ThemeManager.colorPrimary);
            chargeBar2.setBackgroundColor(ThemeManager.colorPrimary);
            chargeBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
            chargeBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));

            chargeBar1.setAlpha(0.6f);
            chargeBar2.setAlpha(0.6f);
            chargeBar3.setAlpha(1f);
            chargeBar4.setAlpha(1f);

            quickChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            fullChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            trickleChargeIcon.setColorFilter(getResources().getColor(R.color.color_black));

            quickChargeIcon.setAlpha(1f);
            fullChargeIcon.setAlpha(1f);
            trickleChargeIcon.setAlpha(0.2f);

            quickChargeIcon.startAnimation(railAnim);
            fullChargeIcon.startAnimation(blinkAnim);
            trickleChargeIcon.startAnimation(railAnim);
        } else {
            quickChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
            fullChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
            trickleChargeLayout.setBackgroundResource(ThemeManager.progressBackground);

            quickChargeLayout.setAlpha(0.6f);
            fullChargeLayout.setAlpha(0.6f);
            trickleChargeLayout.setAlpha(0.6f);

            chargeBar1.setBackgroundColor(ThemeManager.colorPrimary);
            chargeBar2.setBackgroundColor(ThemeManager.colorPrimary);
            chargeBar3.setBackgroundColor(ThemeManager.colorPrimary);
            chargeBar4.setBackgroundColor(ThemeManager.colorPrimary);

            chargeBar1.setAlpha(0.6f);
            chargeBar2.setAlpha(0.6f);
            chargeBar3.setAlpha(0.6f);
            chargeBar4.setAlpha(0.6f);

            quickChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            fullChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            trickleChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));

            quickChargeIcon.setAlpha(1f);
            fullChargeIcon.setAlpha(1f);
            trickleChargeIcon.setAlpha(1f);

            quickChargeIcon.startAnimation(railAnim);
            fullChargeIcon.startAnimation(railAnim);
            trickleChargeIcon.startAnimation(blinkAnim);
        }
    }

    /**
     * Idle look with no charger: all three stages cyan at full alpha, bars dim, icons black at 0.2
     * alpha, and no icon blinking. The receiver calls it on every broadcast whose plug type is 0
     * or less.
     */
    private void showNotCharging() {
        quickChargeLayout.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
        fullChargeLayout.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
        trickleChargeLayout.setBackgroundResource(R.drawable.icon_shape_progress_cyan);

        quickChargeLayout.setAlpha(1f);
        fullChargeLayout.setAlpha(1f);
        trickleChargeLayout.setAlpha(1f);

        chargeBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
        chargeBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
        chargeBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));
        chargeBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.color_progress_charge_dim));

        chargeBar1.setAlpha(1f);
        chargeBar2.setAlpha(1f);
        chargeBar3.setAlpha(1f);
        chargeBar4.setAlpha(1f);

        quickChargeIcon.setColorFilter(getResources().getColor(R.color.color_black));
        fullChargeIcon.setColorFilter(getResources().getColor(R.color.color_black));
        trickleChargeIcon.setColorFilter(getResources().getColor(R.color.color_black));

        quickChargeIcon.setAlpha(0.2f);
        fullChargeIcon.setAlpha(0.2f);
        trickleChargeIcon.setAlpha(0.2f);

        quickChargeIcon.startAnimation(railAnim);
        fullChargeIcon.startAnimation(railAnim);
        trickleChargeIcon.startAnimation(railAnim);
    }

    /**
     * Same look as the top band of showChargingStage except that no icon blinks. The receiver
     * calls it when the status is full while a charger is attached, after any stage display set
     * earlier in the same broadcast.
     */
    public void showChargeFull() {
        quickChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
        fullChargeLayout.setBackgroundResource(ThemeManager.progressBackground);
        trickleChargeLayout.setBackgroundResource(ThemeManager.progressBackground);

        quickChargeLayout.setAlpha(0.6f);
        fullChargeLayout.setAlpha(0.6f);
        trickleChargeLayout.setAlpha(0.6f);

        chargeBar1.setBackgroundColor(ThemeManager.colorPrimary);
        chargeBar2.setBackgroundColor(ThemeManager.colorPrimary);
        chargeBar3.setBackgroundColor(ThemeManager.colorPrimary);
        chargeBar4.setBackgroundColor(ThemeManager.colorPrimary);

        chargeBar1.setAlpha(0.6f);
        chargeBar2.setAlpha(0.6f);
        chargeBar3.setAlpha(0.6f);
        chargeBar4.setAlpha(0.6f);

        quickChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
        fullChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
        trickleChargeIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));

        quickChargeIcon.setAlpha(1f);
        fullChargeIcon.setAlpha(1f);
        trickleChargeIcon.setAlpha(1f);

        quickChargeIcon.startAnimation(railAnim);
        fullChargeIcon.startAnimation(railAnim);
        trickleChargeIcon.startAnimation(railAnim);
    }

    /**
     * Called from onCreateView only while in-app offers apply. The container becomes visible only
     * after a banner actually loads, and a failed AdMob load falls through to loadFacebookBanner.
     */
    public void loadAdmobBanner() {
        if (getActivity() == null) return;

        adView.setAdListener(new AdEventListener(getActivity().getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Checked again when the load completes, since loading is asynchronous and
                // finishes some time after the request.
                if (PurchaseManager.shouldShowInApp(BatteryHomeFragment.this.getActivity())) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                BatteryHomeFragment.this.loadFacebookBanner();
            }
        });

        // Requests from the device whose id is in test_id receive test ads; other devices receive
        // normal ads.
        String testDeviceId = getString(R.string.test_id);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId).build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds a new Audience Network banner on every call and adds it to fbAdContainer. Clicks,
     * errors and impressions are ignored; only a successful load can reveal adContainer, and only
     * while in-app offers apply.
     */
    public void loadFacebookBanner() {
        // Try Facebook Audience Network as fallback
        fbAdView = new com.facebook.ads.AdView(getActivity(), getString(R.string.facebook_ads_banner),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        fbAdContainer.addView(fbAdView);

        fbAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if (PurchaseManager.shouldShowInApp(getActivity())) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });

        fbAdView.loadAd();
    }

    /**
     * Resets each wheel to its start, fixes the targets and launches five tasks in parallel on the
     * thread pool. issueTimer calls it once after 4 s, and refreshTimer after each successful
     * optimize or cleaner result, so RAM and storage are re-measured each time while the CPU
     * target keeps its value from the latest updateCpuTemp call.
     */
    public void startAllAnimations() {
        batteryWheel.setProgress(360);
        batteryAngle = 360;
        new BatteryAnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        powerIssueAngle = 0;
        // Fifty or more issues empty the wheel: 10 issues give 360 - (10 / 50 * 360) = 288, 0
        // issues give 360, and 60 issues give -72, which the clamp raises to 0.
        powerIssueTargetAngle = 360 - (int) ((issueCount / 50f) * 360);
        powerIssueTargetAngle = powerIssueTargetAngle < 0 ? 0 : powerIssueTargetAngle;
        powerIssueTargetAngle = powerIssueTargetAngle > 360 ? 360 : powerIssueTargetAngle;
        // Starts at 0 here, but PowerIssueAnimTask jumps the wheel to the target before its swing
        // begins.
        powerIssueWheel.setProgress(0);
        new PowerIssueAnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ramAngle = 0;
        updateRamInfo();
        ramWheel.setProgress(0);
        new RamAnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        storageAngle = 0;
        updateStorageInfo();
        storageWheel.setProgress(0);
        new StorageAnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        cpuAngle = 0;
        cpuWheel.setProgress(0);
        new CpuAnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // RAM info
    private void updateRamInfo() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // The string is the value of Context.ACTIVITY_SERVICE. availMem is in bytes, so dividing
        // by 0x100000 (1 MiB) gives whole megabytes.
        ActivityManager am = (ActivityManager) getActivity().getSystemService("activity");
        am.getMemoryInfo(memInfo);

        ramFreeMb = memInfo.availMem / 0x100000L;
        ramTotalMb = getTotalRamMb();
        double ramTotalVal = (double) ramTotalMb;
        // Sizes under 1024 MB are shown in MB and larger ones in GB, so a total of 3800 passes
        // 3800 / 1024 ≈ 3.71 to the formatter.
        if (ramTotalVal < 1024) {
            ramTotalText.setText(SizeFormatter.formatSizeValue(ramTotalVal) + getString(R.string.mb));
        } else {
            ramTotalText.setText(String.format(SizeFormatter.formatSizeValue(ramTotalVal / 1024.0)) + getString(R.string.gb));
        }

        double ramUsedVal = (double) ramTotalMb - (double) ramFreeMb;
        if (ramUsedVal < 1024) {
            ramUsedText.setText(SizeFormatter.formatSizeValue(ramUsedVal) + getString(R.string.mb));
        } else {
            ramUsedText.setText(SizeFormatter.formatSizeValue(ramUsedVal / 1024.0) + getString(R.string.gb));
        }

        // Used over total as a share of a full turn: 3800 - 950 = 2850 MB used of 3800 MB gives
        // 0.75 * 360 = 270.
        ramTargetAngle = (int) ((ramUsedVal / ramTotalVal) * 360);
    }

    /**
     * The first line of /proc/meminfo is the MemTotal entry in kB, and its second
     * whitespace-separated token is the number. Example: 3891200 kB / 1024 gives 3800 MB with
     * integer division. An IOException leaves the result at -1.
     */
    public long getTotalRamMb() {
        long ramVal = -1;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = br.readLine();
            String[] tokens = line.split("\\s+");
            int ramKb = Integer.valueOf(tokens[1]);
            br.close();
            ramVal = ramKb / 1024;
        } catch (IOException ignored) {}
        return ramVal;
    }

    // Storage info
    private void updateStorageInfo() {
        // Measures the internal data partition first. The int block counts are cast to long before
        // multiplying, so large partitions do not wrap around.
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        storageFreeBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        storageTotalBytes = stat.getBlockSize() * totalBlocks;

        // External storage on a separate, non-emulated volume is added to both totals; emulated
        // storage lives on the data partition and would count the same space twice.
        // isExternalStorageEmulated needs API 11, hence the Honeycomb check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Environment.isExternalStorageEmulated()) {
            StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            storageTotalBytes += (long) externalStat.getBlockCount() * externalStat.getBlockSize();
            storageFreeBytes += (long) externalStat.getAvailableBlocks() * externalStat.getBlockSize();
        }

        // Converts bytes to MB, then switches to GB at 1024 MB and above.
        double totalMb = (double) storageTotalBytes / (1024 * 1024);
        if (totalMb < 1024) {
            storageTotalText.setText(SizeFormatter.formatSizeValue(totalMb) + getString(R.string.mb));
        } else {
            storageTotalText.setText(String.format(SizeFormatter.formatSizeValue(totalMb / 1024)) + getString(R.string.gb));
        }

        double usedMb = (double) (storageTotalBytes - storageFreeBytes) / (1024 * 1024);
        if (usedMb < 1024) {
            storageUsedText.setText(SizeFormatter.formatSizeValue(usedMb) + getString(R.string.mb));
        } else {
            storageUsedText.setText(SizeFormatter.formatSizeValue(usedMb / 1024) + getString(R.string.gb));
        }

        // Example: 15 GB used of 25 GB gives 0.6 * 360 = 216.
        storageTargetAngle = (int) ((usedMb / totalMb) * 360);
    }

    // Battery info
    private void updateBatteryDetails() {
        // batteryTemperature holds tenths of a degree. For example, 312 is shown as 31.2 °C, or
        // 32 + 1.8 * 31.2 = 88.2 °F.
        if (useCelsius) {
            batteryTempText.setText(String.format("%.1f", ThemeManager.batteryTemperature / 10f) + "\u00B0C");
        } else {
            double tempVal = 32 + (1.8 * ThemeManager.batteryTemperature / 10.0);
            batteryTempText.setText(String.format("%.1f", (float) tempVal) + "\u00B0F");
        }

        // Readings over 100 are taken as millivolts and smaller ones as volts already: 4200 prints
        // 4.2 and 4 prints 4.0.
        if (ThemeManager.batteryVoltage > 100) {
            voltageText.setText(String.format("%.1f", ThemeManager.batteryVoltage / 1000f) + " " + getString(R.string.voltage_unit));
        } else {
            voltageText.setText(String.format("%.1f", (float) ThemeManager.batteryVoltage) + " " + getString(R.string.voltage_unit));
        }

        // Remaining capacity is the share of batteryCapacity given by the current level. For
        // example, a batteryCapacity of 3000 at level 50 gives 1500.
        capacityText.setText(String.format("%d", (int) ((ThemeManager.batteryCapacity / 100f) * ThemeManager.chargeLevel)) + " " + getString(R.string.battery_capacity_unit));
    }

    // CPU temperature
    private void updateCpuTemp() {
        // The raw reading is divided by 10. A result below 10 falls back to the battery
        // temperature, which is in tenths and is divided with integer division, so 312 becomes
        // 31.0.
        DeviceInfo.refreshCpuTemp();
        cpuTempC = DeviceInfo.readCpuTemp() / 10f;
        if (cpuTempC < 10f) {
            cpuTempC = ThemeManager.batteryTemperature / 10;
        }

        // The wheel spans 0 to 100 °C, or 0 to 212 °F. Example: 45 °C gives 45 * 360 / 100 = 162
        // in Celsius, and its 113 °F gives 113 * 360 / 212 = 191 in Fahrenheit. CpuAnimTask maps
        // the angle back with the same scales.
        if (useCelsius) {
            cpuTargetAngle = (int) (cpuTempC * 360 / 100f);
        } else {
            cpuTargetAngle = (int) (((32 + (1.8f * cpuTempC)) * 360) / 212f);
        }
    }

    // Animation countdown timers
    private final CountDownTimer spinnerTimer = new CountDownTimer(1500, 100) {
        @Override
        public void onTick(long millisUntilFinished) {}
        // Ends the indeterminate spinning started in initViews, so the wheels can show real
        // progress; ticks are ignored, and only the finish matters.
        @Override
        public void onFinish() {
            powerIssueWheel.stopSpinning();
            powerIssueWheel.setSpinningRight(false);
            batteryWheel.stopSpinning();
            ramWheel.stopSpinning();
            storageWheel.stopSpinning();
            cpuWheel.stopSpinning();
        }
    };

    /**
     * Waits 600 ms after an optimize or cleaner result before rerunning every sweep;
     * onActivityResult starts it.
     */
    private final CountDownTimer refreshTimer = new CountDownTimer(600, 50) {
        @Override
        public void onTick(long millisUntilFinished) {}
        @Override
        public void onFinish() {
            startAllAnimations();
        }
    };

    /**
     * Fires once, 4 s after initDashboard. It sets issueTimerDone before starting the sweeps and
     * shows the card only if the scan has already counted at least one issue; a scan that finishes
     * later shows the card from its own onPostExecute.
     */
    private final CountDownTimer issueTimer = new CountDownTimer(4000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {}
        @Override
        public void onFinish() {
            issueTimerDone = true;
            startAllAnimations();
            if (issueCount > 0) {
                powerIssueLayout.setVisibility(View.VISIBLE);
                optimizeLabel.setText(getString(R.string.lp_resolve_btn_txt));
                issueText.setText(String.format("%d", issueCount) + "+ " + getString(R.string.power_issue));
            }
        }
    };

    /**
     * Pages run oldest to newest: the day before yesterday, yesterday, today. setupViewPager opens
     * on page 2, and onPageSelected uses the same order for the date label; getCount keeps
     * positions within 0 to 2, so the null default is not returned.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = BeforeYesterdayChartFragment.newInstance();
                    break;
                case 1:
                    fragment = YesterdayChartFragment.newInstance();
                    break;
                case 2:
                    fragment = TodayChartFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    // Background services scanner
    public class ServiceScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Counts third-party packages with something running, on a worker thread. Above Lollipop
         * it groups running services by package, so a package with several services counts once;
         * on Lollipop and older it checks running processes instead and skips this app's own. An
         * entry whose app info cannot be loaded is skipped, and a failure of the whole query keeps
         * whatever count was reached.
         */
        @Override
        protected Void doInBackground(Void... params) {
            packageManager = getActivity().getPackageManager();
            // Reset here as well as in initDashboard, since the count is incremented from this
            // worker thread as the scan goes.
            issueCount = 0;

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> serviceMap = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                    ActivityManager am = (ActivityManager) getActivity().getSystemService("activity");
                    // Integer.MAX_VALUE removes the cap on how many services are returned.
                    List<ActivityManager.RunningServiceInfo> allServices = am.getRunningServices(Integer.MAX_VALUE);

                    for (ActivityManager.RunningServiceInfo svc : allServices) {
                        String pkgName = svc.service.getPackageName();
                        // Builds a map from package name to its services; the first service seen
                        // for a package creates the package's list.
                        if (serviceMap.get(pkgName) == null) {
                            List<ActivityManager.RunningServiceInfo> group = new ArrayList<ActivityManager.RunningServiceInfo>();
                            group.add(svc);
                            serviceMap.put(pkgName, group);
                        } else {
                            serviceMap.get(pkgName).add(svc);
                        }
                    }

                    Iterator<String> it = serviceMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        List<ActivityManager.RunningServiceInfo> group = serviceMap.get(key);
                        try {
                            // Only the first service's process decides for the whole package. The
                            // part before ':' is the package name, so a process named
                            // com.example:remote is looked up as com.example.
                            String procName = group.get(0).process;
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(procName.split(":")[0], PackageManager.GET_META_DATA);
                            // Packages without FLAG_SYSTEM count as issues.
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                issueCount++;
                            }
                        } catch (Exception ignored) {}
                    }
                    serviceMap.clear();
                } else {
                    List<ActivityManager.RunningAppProcessInfo> appProcs = ((ActivityManager) getActivity().getSystemService("activity")).getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo proc : appProcs) {
                        // contains also excludes this app's extra processes, whose names start
                        // with its package name followed by ':'.
                        if (!proc.processName.contains(getActivity().getPackageName())) {
                            try {
                                // The process name is looked up directly as a package; a name that
                                // is not a package throws and is skipped by the catch.
                                ApplicationInfo appInfo = packageManager.getApplicationInfo(proc.processName, PackageManager.GET_META_DATA);
                                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    issueCount++;
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                }
            } catch (Exception ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. If issueTimer has already fired, the scan finished last and
            // fills the card here, even when the count is 0; otherwise issueTimer's onFinish
            // handles the card.
            if (issueTimerDone) {
                powerIssueLayout.setVisibility(View.VISIBLE);
                optimizeLabel.setText(getString(R.string.lp_resolve_btn_txt));
                issueText.setText(String.format("%d", issueCount) + "+ " + getString(R.string.power_issue));
            }
        }
    }

    // Battery animation task
    public class BatteryAnimTask extends AsyncTask<Void, Void, Void> {
        /**
         * Depth of the swing in degrees, at most 30. A new task is created for every run, so the
         * reduced depth set in runBatteryAnimation lasts for one sweep only.
         */
        int stepCount = 30;

        @Override
        protected Void doInBackground(Void... params) {
            return runBatteryAnimation(params);
        }

        /**
         * Runs on a worker thread: jumps to the target, swings down by stepCount at 3 ms per
         * degree, then climbs back at 15 ms per degree to one past the target. Example: target 90
         * goes from 90 to 60 in 30 steps, then from 60 to 91 in 31 steps, about 0.09 s plus 0.47
         * s.
         */
        protected Void runBatteryAnimation(Void... params) {
            batteryAnimating = true;
            // The swing goes down first, so near 100 % (target near 0) the overshoot shrinks to
            // the gap that is left. For example, a target of 10 gives a step of 10.
            int diff = batteryTargetAngle;
            if (diff <= 30) {
                stepCount = diff;
            }

            batteryAngle = batteryTargetAngle;
            batteryWheel.setProgress(batteryAngle);

            while (batteryAngle > batteryTargetAngle - stepCount) {
                batteryAngle--;
                batteryWheel.decrementProgress();
                publishProgress();
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (batteryAngle <= batteryTargetAngle) {
                batteryWheel.incrementProgress();
                batteryAngle++;
                publishProgress();
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the flag so the receiver takes over the wheel. The ad container is revealed
            // only when the power-issue sweep is also done, adEnabled is set and the container
            // exists; PowerIssueAnimTask runs the same check, so whichever finishes last makes the
            // call.
            batteryAnimating = false;
            if (!batteryAnimating && !powerIssueAnimating && adEnabled && adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // The percent shown during the swing is read from the live angle, so the text dips and
            // returns: angle 60 prints round(300 / 360 * 100) = 83% before settling at round(269 /
            // 360 * 100) = 75% for angle 91. Time left follows the same rule as in the receiver.
            int percent = Math.round(((360 - batteryAngle) / 360f) * 100f);
            batteryPercentText.setText(String.format("%d", percent) + "%");

            int dischargePercent = percent;
            if (ThemeManager.plugType > 0 && !ThemeManager.batteryFull) {
                dischargePercent = 101 - percent;
            }
            updateTimeLeft((int) (dischargePercent * chargeMultiplier));
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Power issue animation task
    public class PowerIssueAnimTask extends AsyncTask<Void, Void, Void> {
        int stepCount = 30;

        @Override
        protected Void doInBackground(Void... params) {
            return runPowerIssueAnimation(params);
        }

        /**
         * Mirror of the battery sweep, but upward: jump to the target, rise by stepCount at 3 ms
         * per degree, then fall back at 15 ms per degree to exactly the target. Example: target
         * 288 rises to 318 and returns to 288. Nothing is published, so no text changes.
         */
        protected Void runPowerIssueAnimation(Void... params) {
            powerIssueAnimating = true;
            // The swing is capped by the room left below 360, so the wheel never passes full:
            // target 350 gives a step of 10 and peaks at 360, and target 360 gives 0, so the wheel
            // does not move.
            int diff = 360 - powerIssueTargetAngle;
            if (diff <= 30) {
                stepCount = diff;
            }

            powerIssueAngle = powerIssueTargetAngle;
            powerIssueWheel.setProgress(powerIssueAngle);

            while (powerIssueAngle < powerIssueTargetAngle + stepCount) {
                powerIssueAngle++;
                powerIssueWheel.incrementProgress();
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (powerIssueAngle > powerIssueTargetAngle) {
                powerIssueWheel.decrementProgress();
                powerIssueAngle--;
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the flag and runs the shared ad-reveal check together with the battery task.
            powerIssueAnimating = false;
            if (!batteryAnimating && !powerIssueAnimating && adEnabled && adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // RAM animation task
    public class RamAnimTask extends AsyncTask<Void, Void, Void> {
        /**
         * Latest label text. The worker writes it, and onProgressUpdate reads it on the main
         * thread whenever that runs, so the displayed label can lag behind or skip steps of the
         * sweep.
         */
        String message;
        int stepCount = 30;

        @Override
        protected Void doInBackground(Void... params) {
            return runRamAnimation(params);
        }

        /**
         * Same rise-then-settle pattern as the power-issue task, with a percent label published at
         * every step. Example: target 270 rises to 300, labelled 83%, and settles back at 270,
         * labelled 75%.
         */
        protected Void runRamAnimation(Void... params) {
            ramAnimating = true;
            int diff = 360 - ramTargetAngle;
            if (diff <= 30) {
                stepCount = diff;
            }

            ramAngle = ramTargetAngle;
            ramWheel.setProgress(ramAngle);

            while (ramAngle < ramTargetAngle + stepCount) {
                ramWheel.incrementProgress();
                ramAngle++;
                publishProgress();
                setMessage(String.format("%d", (int) (ramAngle / 360f * 100)) + "%");
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (ramAngle > ramTargetAngle) {
                ramWheel.decrementProgress();
                ramAngle--;
                publishProgress();
                setMessage(String.format("%d", (int) (ramAngle / 360f * 100)) + "%");
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void setMessage(String msg) {
            message = msg;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // From here on the receiver keeps the RAM wheel and label up to date on each
            // broadcast.
            ramAnimating = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            ramPercentText.setText(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Storage animation task
    public class StorageAnimTask extends AsyncTask<Void, Void, Void> {
        String message;
        int stepCount = 30;

        @Override
        protected Void doInBackground(Void... params) {
            return runStorageAnimation(params);
        }

        /**
         * Same sweep as the RAM task, on the storage wheel: target 216 peaks at 246, labelled 68%,
         * and settles back at 60%.
         */
        protected Void runStorageAnimation(Void... params) {
            storageAnimating = true;
            int diff = 360 - storageTargetAngle;
            if (diff <= 30) {
                stepCount = diff;
            }

            storageAngle = storageTargetAngle;
            storageWheel.setProgress(storageAngle);

            while (storageAngle < storageTargetAngle + stepCount) {
                storageWheel.incrementProgress();
                storageAngle++;
                publishProgress();
                setMessage(String.format("%d", (int) (storageAngle / 360f * 100)) + "%");
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (storageAngle > storageTargetAngle) {
                storageWheel.decrementProgress();
                storageAngle--;
                publishProgress();
                setMessage(String.format("%d", (int) (storageAngle / 360f * 100)) + "%");
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void setMessage(String msg) {
            message = msg;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // From here on the receiver re-measures storage on each broadcast.
            storageAnimating = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            storagePercentText.setText(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // CPU animation task
    public class CpuAnimTask extends AsyncTask<Void, Void, Void> {
        String cpuMessage;
        int stepCount = 30;

        @Override
        protected Void doInBackground(Void... params) {
            return runCpuAnimation(params);
        }

        /**
         * Same sweep, labelled as a temperature by inverting the target's scale: Celsius prints
         * angle * 100 / 360, so 162 prints 45 °C, and Fahrenheit prints angle * 212 / 360.
         */
        protected Void runCpuAnimation(Void... params) {
            cpuAnimating = true;
            int diff = 360 - cpuTargetAngle;
            if (diff <= 30) {
                stepCount = diff;
            }

            cpuAngle = cpuTargetAngle;
            cpuWheel.setProgress(cpuAngle);

            while (cpuAngle < cpuTargetAngle + stepCount) {
                cpuWheel.incrementProgress();
                cpuAngle++;
                publishProgress();
                if (useCelsius) {
                    setMessage(String.format("%d", (int) ((cpuAngle * 100.0) / 360)) + "\u00B0C");
                } else {
                    setMessage(String.format("%d", (int) ((cpuAngle * 212.0) / 360)) + "\u00B0F");
                }
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (cpuAngle > cpuTargetAngle) {
                cpuWheel.decrementProgress();
                cpuAngle--;
                publishProgress();
                if (useCelsius) {
                    setMessage(String.format("%d", (int) ((cpuAngle * 100.0) / 360)) + "\u00B0C");
                } else {
                    setMessage(String.format("%d", (int) ((cpuAngle * 212.0) / 360)) + "\u00B0F");
                }
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void setMessage(String msg) {
            cpuMessage = msg;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // From here on the receiver takes a fresh CPU reading and rewrites the wheel and label
            // on each broadcast.
            cpuAnimating = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            cpuTempText.setText(cpuMessage);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Builds the dashboard in a fixed order: views and animations are bound before
     * applyThemeColors, applyTextAndFonts and initDashboard touch them, and the pager is set up
     * last. The battery receiver is registered in onResume, not here, so the stage animations are
     * already loaded when it first runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, container, false);
        prefs = new BatteryDatabase(getActivity());

        adView = (AdView) rootView.findViewById(R.id.adView);
        adContainer = (FrameLayout) rootView.findViewById(R.id.view_ad);
        fbAdContainer = (RelativeLayout) rootView.findViewById(R.id.adFBView);
        blinkAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        railAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);

        initViews(rootView);
        // 360 shows the inverted battery wheel as empty until its first sweep.
        batteryWheel.setProgress(360);

        getProButton = (FrameLayout) rootView.findViewById(R.id.icon_get_pro);
        getProButton.setOnClickListener(navListener);
        // The Pro button and the AdMob banner appear only while in-app offers apply.
        if (PurchaseManager.shouldShowInApp(getActivity())) {
            getProButton.setVisibility(View.VISIBLE);
            loadAdmobBanner();
        }

        // The stored unit must parse as an int: 1 means Celsius, and any other number means
        // Fahrenheit. onResume repeats this check.
        int tempUnit = Integer.parseInt(prefs.getStaticValue("TEMP_UNIT"));
        if (tempUnit == 1) {
            useCelsius = true;
            cpuTempText.setText(String.format("%d", 0) + "\u00B0C");
        } else {
            useCelsius = false;
            cpuTempText.setText(String.format("%d", 0) + "\u00B0F");
        }

        // Labels start at 0 and are filled in by the sweeps.
        batteryPercentText.setText(String.format("%d", 0) + "%");
        ramPercentText.setText(String.format("%d", 0) + "%");
        storagePercentText.setText(String.format("%d", 0) + "%");

        applyThemeColors();
        applyTextAndFonts();
        initDashboard();
        setupViewPager();

        // Today matches page 2, which setupViewPager selects.
        dateText.setText(DateUtils.getToday());
        return rootView;
    }

    /**
     * Binds views from the given root and wires every click to one of two listeners: navListener
     * for screens, dialogs and the menu, and toggleListener for system settings.
     */
    public void initViews(View view) {
        gaugeView = (GaugeView) view.findViewById(R.id.gauge_view_battery_info);
        batteryWheel = (ProgressWheel) view.findViewById(R.id.progress_bar_battery_info);
        powerIssueWheel = (ProgressWheel) view.findViewById(R.id.progress_bar_power_issue_info);
        ramWheel = (ProgressWheel) view.findViewById(R.id.progress_bar_ram_info);
        storageWheel = (ProgressWheel) view.findViewById(R.id.progress_storage_info);
        cpuWheel = (ProgressWheel) view.findViewById(R.id.progress_cpu_info);

        // The battery wheel is not set spinning; spinnerTimer stops these four after 1.5 s.
        powerIssueWheel.startSpinning();
        ramWheel.startSpinning();
        storageWheel.startSpinning();
        cpuWheel.startSpinning();

        optimizeButton = (LinearLayout) view.findViewById(R.id.btn_optimize);
        powerIssueLayout = (LinearLayout) view.findViewById(R.id.layout_power_issue);
        menuButton = (FrameLayout) view.findViewById(R.id.btn_menu);
        ramInfoLayout = (RelativeLayout) view.findViewById(R.id.fl_ram_info);
        storageInfoLayout = (RelativeLayout) view.findViewById(R.id.fl_storage_info);
        moreInfoLayout = (LinearLayout) view.findViewById(R.id.layout_battety_more_info);
        cpuInfoLayout = (RelativeLayout) view.findViewById(R.id.fl_cpu_info);
        viewBatteryInfoLayout = (RelativeLayout) view.findViewById(R.id.layout_view_battery_info);
        powerIssueIcon = view.findViewById(R.id.ic_power_issue);

        optimizeLabel = (TextView) view.findViewById(R.id.tv_optimize);
        batteryPercentText = (TextView) view.findViewById(R.id.tv_battery_percent);
        issueText = (TextView) view.findViewById(R.id.tv_power_issue);
        timeHourText = (TextView) view.findViewById(R.id.tv_time_h);
        timeMinText = (TextView) view.findViewById(R.id.tv_time_m);
        ramUsedText = (TextView) view.findViewById(R.id.tv_ram_current);
        ramTotalText = (TextView) view.findViewById(R.id.tv_ram_total);
        ramPercentText = (TextView) view.findViewById(R.id.tv_ram_info);
        storageTotalText = (TextView) view.findViewById(R.id.tv_storage_total);
        storageUsedText = (TextView) view.findViewById(R.id.tv_storage_current);
        storagePercentText = (TextView) view.findViewById(R.id.tv_storage_info);
        cpuTempText = (TextView) view.findViewById(R.id.tv_cpu_info);
        batteryTempText = (TextView) view.findViewById(R.id.tv_battery_temp_value);
        voltageText = (TextView) view.findViewById(R.id.tv_battery_von_value);
        capacityText = (TextView) view.findViewById(R.id.tv_battery_cap_value);

        wifiButton = (FrameLayout) view.findViewById(R.id.button_wifi);
        soundButton = (FrameLayout) view.findViewById(R.id.button_sound);
        lockButton = (FrameLayout) view.findViewById(R.id.button_lock_screen);
        bluetoothButton = (FrameLayout) view.findViewById(R.id.button_bluetooth);
        syncButton = (FrameLayout) view.findViewById(R.id.button_sync);
        brightnessButton = (FrameLayout) view.findViewById(R.id.button_brightness);
        dataButton = (FrameLayout) view.findViewById(R.id.button_data);
        rotateButton = (FrameLayout) view.findViewById(R.id.button_rotate);
        gpsButton = (FrameLayout) view.findViewById(R.id.button_gps);
        airButton = (FrameLayout) view.findViewById(R.id.button_air);

        brightnessIcon = (ImageView) view.findViewById(R.id.image_brightness);
        soundIcon = (ImageView) view.findViewById(R.id.image_sound);
        lockIcon = (ImageView) view.findViewById(R.id.image_lock_screen);
        rotateIcon = (ImageView) view.findViewById(R.id.image_rotate);
        gpsIcon = (ImageView) view.findViewById(R.id.image_gps);
        wifiIcon = (ImageView) view.findViewById(R.id.image_wifi);
        dataIcon = (ImageView) view.findViewById(R.id.image_data);
        syncIcon = (ImageView) view.findViewById(R.id.image_sync);
        bluetoothIcon = (ImageView) view.findViewById(R.id.image_bluetooth);
        airIcon = (ImageView) view.findViewById(R.id.image_air);

        viewPager = (ViewPager) view.findViewById(R.id.chart);
        pageIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
        dateText = (TextView) view.findViewById(R.id.date);

        usageInfoLayout = (RelativeLayout) view.findViewById(R.id.layout_battery_usage_info);
        usageInfoLayout.setOnClickListener(navListener);

        menuButton.setOnClickListener(navListener);
        optimizeButton.setOnClickListener(navListener);
        ramInfoLayout.setOnClickListener(navListener);
        moreInfoLayout.setOnClickListener(navListener);
        storageInfoLayout.setOnClickListener(navListener);
        cpuInfoLayout.setOnClickListener(navListener);
        viewBatteryInfoLayout.setOnClickListener(navListener);

        wifiButton.setOnClickListener(toggleListener);
        soundButton.setOnClickListener(toggleListener);
        lockButton.setOnClickListener(toggleListener);
        bluetoothButton.setOnClickListener(toggleListener);
        syncButton.setOnClickListener(toggleListener);
        brightnessButton.setOnClickListener(toggleListener);
        dataButton.setOnClickListener(toggleListener);
        rotateButton.setOnClickListener(toggleListener);
        gpsButton.setOnClickListener(toggleListener);
        airButton.setOnClickListener(toggleListener);

        // These lookups go through rootView, which onCreateView assigns before calling this method
        // with that same view.
        quickChargeLayout = (FrameLayout) rootView.findViewById(R.id.quick_chaging);
        fullChargeLayout = (FrameLayout) rootView.findViewById(R.id.full_charging);
        trickleChargeLayout = (FrameLayout) rootView.findViewById(R.id.trickle_charging);

        quickChargeIcon = (ImageView) rootView.findViewById(R.id.img_quick_charging);
        fullChargeIcon = (ImageView) rootView.findViewById(R.id.img_full_charging);
        trickleChargeIcon = (ImageView) rootView.findViewById(R.id.img_trickle_charging);

        chargeBar1 = rootView.findViewById(R.id.view1);
        chargeBar2 = rootView.findViewById(R.id.view2);
        chargeBar3 = rootView.findViewById(R.id.view3);
        chargeBar4 = rootView.findViewById(R.id.view4);

        chargingTipButton = (LinearLayout) rootView.findViewById(R.id.ll_btn_charging_tip);
        chargingTipButton.setOnClickListener(navListener);

        quickChargeLayout.setOnClickListener(navListener);
        fullChargeLayout.setOnClickListener(navListener);
        trickleChargeLayout.setOnClickListener(navListener);
    }

    private void setupViewPager() {
        pagerAdapter = new HomePagerAdapter(new FragmentManager(getChildFragmentManager()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(2);
        // An offscreen limit of 2 keeps all three chart pages alive, so swiping does not rebuild
        // them; registering this fragment as listener keeps the date label in step.
        viewPager.setOffscreenPageLimit(2);
        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Sets all static labels and fonts. The issue text depends on issuesFixed: when set it shows
     * "fixed", and otherwise it shows the current count followed by "+".
     */
    public void applyTextAndFonts() {
        if (isCharging) {
            ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setText(R.string.charging_left);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setText(R.string.time_left);
        }

        ((TextView) rootView.findViewById(R.id.tv_time_h_unit)).setText(R.string.home_digital_time_hour);
        ((TextView) rootView.findViewById(R.id.tv_time_m_unit)).setText(R.string.home_digital_time_minute);

        if (ThemeManager.issuesFixed) {
            issueText.setText(R.string.prolem_has_been_fixed);
            optimizeLabel.setText(getString(R.string.btn_optimize));
        } else {
            optimizeLabel.setText(getString(R.string.lp_resolve_btn_txt));
            issueText.setText(String.format("%d", issueCount) + "+ " + getString(R.string.power_issue));
        }

        ((TextView) rootView.findViewById(R.id.tv_battery)).setText(R.string.battery);
        ((TextView) rootView.findViewById(R.id.tv_cpu)).setText(R.string.cpu);
        ((TextView) rootView.findViewById(R.id.tv_storage)).setText(R.string.storage);
        ((TextView) rootView.findViewById(R.id.tv_ram)).setText(R.string.ram);
        ((TextView) rootView.findViewById(R.id.tv_battery_temp)).setText(R.string.temperature);
        ((TextView) rootView.findViewById(R.id.tv_battery_von)).setText(R.string.voltage);
        ((TextView) rootView.findViewById(R.id.tv_battery_cap)).setText(R.string.battery_info_capacity);
        ((TextView) rootView.findViewById(R.id.battery_trend)).setText(R.string.scenery_card_battery_title);
        ((TextView) rootView.findViewById(R.id.tv_quick_charging)).setText(R.string.fast_charging);
        ((TextView) rootView.findViewById(R.id.tv_full_charging)).setText(R.string.full_charging);
        ((TextView) rootView.findViewById(R.id.tv_trickle_charging)).setText(R.string.trickle_charging);

        ((TextView) rootView.findViewById(R.id.tv_time_h_unit)).setText(R.string.home_digital_time_hour);
        ((TextView) rootView.findViewById(R.id.tv_time_m_unit)).setText(R.string.home_digital_time_minute);

        // Both typefaces are loaded from assets on every call, and this method runs on each
        // onResume() call.
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) rootView.findViewById(R.id.tv_battery_percent)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_h)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_h_unit)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_m)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_m_unit)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_optimize)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_storage_info)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_storage)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_cpu_info)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_cpu)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_ram_info)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_ram)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_storage_current)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_storage_total)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_ram_current)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_ram_total)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery_temp_value)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_battery_temp)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery_von_value)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_battery_von)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery_cap_value)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_battery_cap)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.battery_trend)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.date)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_quick_charging)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_full_charging)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_trickle_charging)).setTypeface(regularFont);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from the optimize screen: success clears the issue count and hides the
        // issue card before the refresh. Request 1 comes from the RAM, CPU or storage cleaners and
        // only triggers a refresh. Request 12 from the info screen is ignored.
        if (requestCode == 0) {
            // INVISIBLE hides the issue card but keeps its space in the layout.
            if (resultCode == Activity.RESULT_OK) {
                issueCount = 0;
                powerIssueLayout.setVisibility(View.INVISIBLE);
                // With issueCount back at 0, the rerun computes a power-issue target of 360 - 0 =
                // 360, so the wheel comes back full.
                refreshTimer.start();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                refreshTimer.start();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The date label follows the same page order as HomePagerAdapter.
        switch (position) {
            case 0:
                dateText.setText(DateUtils.getDayBeforeYesterday());
                break;
            case 1:
                dateText.setText(DateUtils.getYesterday());
                break;
            case 2:
                dateText.setText(DateUtils.getToday());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Splits minutes into zero-padded hours and minutes: 91 gives 01:31, and 1200 (level 100 on
     * battery) gives 20:00. Hours are not capped, and each part is clamped at 0, so negative input
     * prints 00:00.
     */
    public void updateTimeLeft(int totalMinutes) {
        int hours = totalMinutes / 60;
        int mins = totalMinutes % 60;
        hours = hours < 0 ? 0 : hours;
        mins = mins < 0 ? 0 : mins;
        timeHourText.setText(String.format("%02d", hours));
        timeMinText.setText(String.format("%02d", mins));
    }

    // Refreshes settings and starts listening for battery changes
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // Reloads the temperature unit on every onResume() call, so a change made in settings applies
        // when the fragment returns.
        if (Integer.parseInt(prefs.getStaticValue("TEMP_UNIT")) == 1) {
            useCelsius = true;
            cpuTempText.setText(String.format("%d", 0) + "\u00B0C");
        } else {
            useCelsius = false;
            cpuTempText.setText(String.format("%d", 0) + "\u00B0F");
        }
        applyThemeColors();
        applyTextAndFonts();
        // The broadcast is sticky, so registering delivers the current battery state at once
        // instead of waiting for the next change.
        getActivity().registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // deviceToggles exists by now, because initDashboard ran in onCreateView.
        refreshToggleIcons();
        // While issues are fixed, the issue card shows the "fixed" state with a full wheel and no
        // pulsing icon.
        if (ThemeManager.issuesFixed) {
            issueText.setText(R.string.prolem_has_been_fixed);
            powerIssueIcon.setVisibility(View.GONE);
            optimizeLabel.setText(getString(R.string.btn_optimize));
            powerIssueWheel.setProgress(360);
        }
        // Without in-app offers the ad container is hidden again, even if a banner loaded earlier.
        if (PurchaseManager.shouldShowInApp(getActivity())) {
            getProButton.setVisibility(View.VISIBLE);
        } else if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    // Stops listening for battery changes
    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
        // Must stay paired with the registration in onResume(). Unregistering a receiver that is not
        // registered throws.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // The null check keeps a second call from closing the database again.
        if (prefs != null) {
            prefs.closeDatabase();
            prefs = null;
        }
    }

    /**
     * Changes the tapped setting through SystemToggles and re-tints the icon straight away from
     * the value written, rather than reading the setting back. Data, GPS and airplane mode only
     * open a settings screen; their icons are refreshed by refreshToggleIcons on the next
     * onResume.
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_wifi:
                    if (deviceToggles.isWifiEnabled()) {
                        deviceToggles.setWifiEnabled(false);
                        wifiIcon.setColorFilter(colorOff);
                    } else {
                        deviceToggles.setWifiEnabled(true);
                        wifiIcon.setColorFilter(colorOn);
                    }
                    break;
                case R.id.button_sound:
                    // Cycles silent, vibrate, normal and back to silent, that is 0 to 1 to 2 to 0,
                    // with an image for each step and the icon tinted off only for silent.
                    switch (deviceToggles.getRingerMode()) {
                        case 0:
                            soundIcon.setImageResource(R.drawable.ic_vibration);
                            deviceToggles.setRingerMode(1);
                            soundIcon.setColorFilter(colorOn);
                            break;
                        case 1:
                            soundIcon.setImageResource(R.drawable.ic_volume_on);
                            soundIcon.setColorFilter(colorOn);
                            deviceToggles.setRingerMode(2);
                            break;
                        case 2:
                            soundIcon.setImageResource(R.drawable.ic_silent);
                            soundIcon.setColorFilter(colorOff);
                            deviceToggles.setRingerMode(0);
                            break;
                    }
                    break;
                case R.id.button_lock_screen:
                    // Steps through 15 s, 30 s, 1 min, 2 min, 5 min, 10 min and 30 min, then back
                    // to 15 s, showing the image for the new value.
                    int timeout = SystemToggles.getScreenOffTimeout(getContext());
                    lockIcon.setColorFilter(colorOn);
                    switch (timeout) {
                        case 15000:
                            lockIcon.setImageResource(R.drawable.timeout_30s);
                            SystemToggles.setScreenOffTimeout(getContext(), 30000);
                            break;
                        case 30000:
                            lockIcon.setImageResource(R.drawable.timeout_1m);
                            SystemToggles.setScreenOffTimeout(getContext(), 60000);
                            break;
                        case 60000:
                            lockIcon.setImageResource(R.drawable.timeout_2m);
                            SystemToggles.setScreenOffTimeout(getContext(), 120000);
                            break;
                        case 120000:
                            lockIcon.setImageResource(R.drawable.timeout_5m);
                            SystemToggles.setScreenOffTimeout(getContext(), 300000);
                            break;
                        case 300000:
                            lockIcon.setImageResource(R.drawable.timeout_10m);
                            SystemToggles.setScreenOffTimeout(getContext(), 600000);
                            break;
                        case 600000:
                            // The 30-minute step is read back; if the setting did not take 30
                            // minutes, the cycle wraps to 15 s instead.
                            SystemToggles.setScreenOffTimeout(getContext(), 1800000);
                            if (SystemToggles.getScreenOffTimeout(getContext()) == 1800000) {
                                lockIcon.setImageResource(R.drawable.timeout_30m);
                            } else {
                                SystemToggles.setScreenOffTimeout(getContext(), 15000);
                                lockIcon.setImageResource(R.drawable.timeout_15s);
                            }
                            break;
                        case 1800000:
                            lockIcon.setImageResource(R.drawable.timeout_15s);
                            SystemToggles.setScreenOffTimeout(getContext(), 15000);
                            break;
                        default:
                            // Any value outside the cycle restarts it at 15 s. The icon is tinted
                            // off here, and refreshToggleIcons tints it on at the next onResume
                            // because 15000 is a listed value.
                            lockIcon.setImageResource(R.drawable.timeout_15s);
                            SystemToggles.setScreenOffTimeout(getContext(), 15000);
                            lockIcon.setColorFilter(colorOff);
                            break;
                    }
                    break;
                case R.id.button_bluetooth:
                    if (deviceToggles.isBluetoothEnabled()) {
                        deviceToggles.setBluetoothEnabled(false);
                        bluetoothIcon.setColorFilter(colorOff);
                    } else {
                        deviceToggles.setBluetoothEnabled(true);
                        bluetoothIcon.setColorFilter(colorOn);
                    }
                    break;
                case R.id.button_sync:
                    if (deviceToggles.isAutoSync()) {
                        deviceToggles.setAutoSync(false);
                        syncIcon.setColorFilter(colorOff);
                    } else {
                        deviceToggles.setAutoSync(true);
                        syncIcon.setColorFilter(colorOn);
                    }
                    break;
                case R.id.button_brightness:
                    // Switches mode 1 to 0 and any other mode to 1; the icon stays tinted on in
                    // both cases.
                    if (deviceToggles.getBrightnessMode() == 1) {
                        deviceToggles.setBrightnessMode(0);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness);
                    } else {
                        deviceToggles.setBrightnessMode(1);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
                    }
                    brightnessIcon.setColorFilter(colorOn);
                    break;
                case R.id.button_data:
                    // Opens the system roaming settings screen in a new task instead of changing
                    // mobile data directly.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    startActivity(intent);
                    break;
                case R.id.button_rotate:
                    // Switches rotation 1 to 0 and any other value to 1.
                    if (deviceToggles.getAutoRotation() == 1) {
                        deviceToggles.setAutoRotation(0);
                        rotateIcon.setColorFilter(colorOff);
                    } else {
                        deviceToggles.setAutoRotation(1);
                        rotateIcon.setColorFilter(colorOn);
                    }
                    break;
                case R.id.button_gps:
                    deviceToggles.openLocationSettings();
                    break;
                case R.id.button_air:
                    deviceToggles.openAirplaneSettings();
                    break;
            }
        }
    };

    View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every branch runs inside one try, and any exception is swallowed, so a failing
            // launch leaves the dashboard as it was.
            try {
                switch (view.getId()) {
                    case R.id.layout_battery_usage_info:
                        Intent intent = new Intent(getActivity(), BatteryChargeHistory.class);
                        intent.putExtra("KILL", false);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.layout_view_battery_info:
                    case R.id.btn_optimize:
                        // Both the battery info card and the optimize button store the current
                        // time under NEW_VALUE_6 and then open FastChargeActivity with OPTIMIZE
                        // set; request code 0 matches the issue-clearing branch of
                        // onActivityResult.
                        prefs.updateStaticValue("NEW_VALUE_6", "" + System.currentTimeMillis());
                        Intent fastChargeIntent = new Intent(getActivity(), FastChargeActivity.class);
                        fastChargeIntent.putExtra("KILL", false);
                        fastChargeIntent.putExtra("OPTIMIZE", true);
                        getActivity().startActivityForResult(fastChargeIntent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.btn_menu:
                        // openMenu is called on the static host set by newInstance.
                        hostActivity.openMenu();
                        break;
                    case R.id.icon_get_pro:
                        // proOffer is a static on the host class, and it is shown only when set.
                        if (ActivityQC.proOffer != null) {
                            ActivityQC.proOffer.show();
                        }
                        break;
                    case R.id.fl_ram_info:
                        Intent ramIntent = new Intent(getActivity(), CleanRAMActivity.class);
                        ramIntent.putExtra("KILL", false);
                        // The RAM, CPU and storage cleaners share request code 1, which only
                        // reruns the sweeps on success.
                        getActivity().startActivityForResult(ramIntent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.fl_cpu_info:
                        Intent cpuIntent = new Intent(getActivity(), CoolDownCPUActivity.class);
                        cpuIntent.putExtra("KILL", false);
                        getActivity().startActivityForResult(cpuIntent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.layout_battety_more_info:
                        Intent infoIntent = new Intent(getActivity(), BatteryInfoActivity.class);
                        // Request code 12 has no branch in onActivityResult.
                        getActivity().startActivityForResult(infoIntent, 12);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.fl_storage_info:
                        Intent storageIntent = new Intent(getActivity(), CleanJunkActivity.class);
                        storageIntent.putExtra("KILL", false);
                        getActivity().startActivityForResult(storageIntent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.ll_btn_charging_tip:
                        // Each tap builds a new dialog manager. The tip index is 1 for the tip
                        // button, 2 for quick, 3 for full and 4 for trickle charging.
                        chargingTipDialog = null;
                        chargingTipDialog = new DialogManager(getActivity());
                        chargingTipDialog.showChargingTips(1);
                        break;
                    case R.id.quick_chaging:
                        chargingTipDialog = null;
                        chargingTipDialog = new DialogManager(getActivity());
                        chargingTipDialog.showChargingTips(2);
                        break;
                    case R.id.full_charging:
                        chargingTipDialog = null;
                        chargingTipDialog = new DialogManager(getActivity());
                        chargingTipDialog.showChargingTips(3);
                        break;
                    case R.id.trickle_charging:
                        chargingTipDialog = null;
                        chargingTipDialog = new DialogManager(getActivity());
                        chargingTipDialog.showChargingTips(4);
                        break;
                }
            } catch (Exception ignored) {}
        }
    };

}
