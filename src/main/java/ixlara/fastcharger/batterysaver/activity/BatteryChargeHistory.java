/*
 * Shows charging history: counts of healthy, full and over charges and details of the last charge,
 * read from the "config" shared preferences, above a three-page chart pager covering the day
 * before yesterday, yesterday and today. onCreate sets the default Realm configuration and starts
 * MyService. It then binds the views and prefs, fills the stats, applies theme colors and fonts,
 * and builds the pager. refreshStats runs again on every resume, and onPageSelected keeps the date
 * label in step with the visible chart page.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Date;

import me.relex.circleindicator.CircleIndicator;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.myservice.MyService;
import ixlara.fastcharger.batterysaver.util.DateUtils;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Acts as its own page-change listener; of the three callbacks, only onPageSelected does work.
 */
public class BatteryChargeHistory extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * The "config" preferences; they must be assigned before refreshStats runs.
     */
    private SharedPreferences prefs;

    private ViewPager chartPager;
    private PagerAdapter pagerAdapter;
    private RelativeLayout backButton;
    private CircleIndicator pageIndicator;

    private TextView dateText;
    private TextView healthyCount;
    private TextView fullCount;
    private TextView overCount;
    private TextView lastFullText;
    private TextView lastModeText;
    private TextView durationText;
    private TextView quantityText;

    /**
     * Colors the status bar, toolbar and value labels with the theme's primary color and sets
     * every label's font; it runs after the views are bound and after refreshStats has filled
     * them.
     */
    private void applyTheme() {
        ThemeManager.applyTheme(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            setStatusBarTint(statusBar, ThemeManager.colorPrimary);
        }

        findViewById(R.id.toolbar).setBackgroundColor(ThemeManager.colorPrimary);
        ((TextView) findViewById(R.id.value_last_full)).setTextColor(ThemeManager.colorPrimary);
        ((TextView) findViewById(R.id.value_mode)).setTextColor(ThemeManager.colorPrimary);
        ((TextView) findViewById(R.id.value_duration)).setTextColor(ThemeManager.colorPrimary);
        ((TextView) findViewById(R.id.value_quantity)).setTextColor(ThemeManager.colorPrimary);
        ((TextView) findViewById(R.id.date)).setTextColor(ThemeManager.colorPrimary);

        // Both fonts are loaded from assets on each call and used only within this method.
        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) findViewById(R.id.title_monitor)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.label_healthy)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.value_healthy)).setTypeface(robotoRegular, Typeface.BOLD);
        ((TextView) findViewById(R.id.value_full)).setTypeface(robotoRegular, Typeface.BOLD);
        ((TextView) findViewById(R.id.label_full)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.value_over)).setTypeface(robotoRegular, Typeface.BOLD);
        ((TextView) findViewById(R.id.label_over)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.last_charge)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.label_last_full)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.value_last_full)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.label_mode)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.value_mode)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.label_duration)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.value_duration)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.label_quantity)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.value_quantity)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.last_3_days_charge)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.battery_trend)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.date)).setTypeface(robotoRegular);
    }

    /**
     * Called only below Lollipop. On KitKat it makes the status bar translucent, then sizes and
     * paints the placeholder view to stand in for the bar; on older versions it does nothing.
     */
    public void setStatusBarTint(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension, which collapses the
     * placeholder.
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
     * Fills the stats labels from preferences. A count of 0, including a missing key, leaves the
     * label with its layout text rather than writing "0". The three text values fall back to
     * R.string.default_record when absent.
     */
    private void refreshStats() {
        int healthy = prefs.getInt("status healthy", 0);
        int full = prefs.getInt("status full", 0);
        int over = prefs.getInt("status over", 0);

        if (healthy != 0) {
            healthyCount.setText(healthy + "");
        }
        if (full != 0) {
            fullCount.setText(full + "");
        }
        if (over != 0) {
            overCount.setText(over + "");
        }

        // A missing "last full" key gives -1, one millisecond before the epoch; the "No record"
        // check below then decides whether the label is touched.
        Date date = new Date(prefs.getLong("last full", -1));
        String datestring = DateUtils.formatDateOrNoRecord(date);
        // When the formatter reports no record, the label keeps its layout text. Otherwise a date
        // equal to today's string gets the today form, and any other date gets the full date-time
        // form.
        if (!datestring.equals("No record")) {
            if (!datestring.equals(DateUtils.getToday())) {
                lastFullText.setText(DateUtils.formatDateTime(date));
            } else {
                lastFullText.setText(DateUtils.formatTodayTime(date));
            }
        }
        lastModeText.setText(prefs.getString("last charging mode", getString(R.string.default_record)));
        durationText.setText(prefs.getString("duration", getString(R.string.default_record)));
        quantityText.setText(prefs.getString("quantity", getString(R.string.default_record)));
    }

    private void setupPager() {
        pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
        chartPager.setAdapter(pagerAdapter);
        // Opens on page 2, today's chart, matching the date label set in onCreate.
        chartPager.setCurrentItem(2);
        // With three pages, a limit of 2 keeps all of them alive whichever page is shown, so
        // swiping does not recreate the charts.
        chartPager.setOffscreenPageLimit(2);
        // The indicator is bound after setAdapter so it can read the three pages it draws.
        pageIndicator.setViewPager(chartPager);
        // Registers this activity as the page listener so onPageSelected can update the date label.
        chartPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_charge_history);

        // deleteRealmIfMigrationNeeded discards the stored Realm file when the schema changes
        // instead of migrating it; every later default Realm instance in the process uses this
        // configuration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).deleteRealmIfMigrationNeeded().build());

        // Called on every onCreate; if the service is already running it receives another start
        // command rather than a second instance.
        startService(new Intent(this, MyService.class));

        chartPager = (ViewPager) findViewById(R.id.chart);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        pageIndicator = (CircleIndicator) findViewById(R.id.indicator);

        dateText = (TextView)findViewById(R.id.date);
        healthyCount = (TextView) findViewById(R.id.value_healthy);
        fullCount = (TextView) findViewById(R.id.value_full);
        overCount = (TextView) findViewById(R.id.value_over);
        lastFullText = (TextView) findViewById(R.id.value_last_full);
        lastModeText = (TextView) findViewById(R.id.value_mode);
        durationText = (TextView) findViewById(R.id.value_duration);
        quantityText = (TextView) findViewById(R.id.value_quantity);
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Set by hand because the page listener is registered after setCurrentItem(2), so no
        // onPageSelected call covers the first page.
        dateText.setText(DateUtils.getToday());
        // refreshStats needs prefs and the value views assigned above; applyTheme and setupPager
        // then style and add to the filled screen.
        refreshStats();
        applyTheme();
        setupPager();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The transition override must follow the finish done by super.onBackPressed to apply to
        // it.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    /**
     * Reloads the stats each time the screen returns to the foreground, so values written while it
     * was hidden appear; on first launch this repeats the fill from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshStats();
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the fragment manager, so getItem runs
     * only when a page's fragment does not exist yet.
     */
    class ChartPagerAdapter extends FragmentPagerAdapter {

        public ChartPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * Position must be 0 to 2, matching getCount() returning 3. Any other position returns null.
         */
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
            // Three pages, one per day, ordered oldest first.
            return 3;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Positions follow the adapter's order, 0 for the oldest day and 2 for today; the default
     * branch leaves the label unchanged.
     */
    @Override
    public void onPageSelected(int position) {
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
            default:
                break;
        }
    }
}
