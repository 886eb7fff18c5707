/*
 * Presents a list of languages, stores the one the user picks and switches the app's resources to
 * it. onCreate inflates the layout, opens a BatteryDatabase and marks the saved choice with
 * updateSelection, then initViews colours the bars, sets fonts and attaches one shared click
 * listener to every row. A click on a row goes through setLanguage, which only on a change calls
 * applyLocale and writes the value under the "LANGUAGE" key, and then updateSelection moves the
 * check mark. Codes are either a bare language ("en") or a language and country joined by one
 * space ("zh TW"), and "N/A" stands for the value kept under "NEW_VALUE_4". The database is opened
 * in onCreate and closed in onDestroy, so every method that reads preferences must run between
 * those two calls.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import java.util.Locale;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class LanguageActivity extends Activity {

    /**
     * Created in onCreate and closed and set to null in onDestroy; setLanguage, applyLocale and
     * updateSelection all read it and would throw if called outside that window.
     */
    private BatteryDatabase preferences;

    /**
     * The back control is a FrameLayout from the com.rey.material library, not a RelativeLayout
     * like the language rows, so its cast in initViews differs.
     */
    private FrameLayout backButton;

    /**
     * Row that stores "N/A", which applyLocale swaps for the value stored under "NEW_VALUE_4".
     */
    private RelativeLayout defaultButton;

    /**
     * Each row field below is bound in initViews to its btn_ id and sends a fixed code from
     * languageClickListener; adding a language takes a field, a layout row, a case there and a
     * branch in updateSelection.
     */
    private RelativeLayout enButton;

    private RelativeLayout viButton;

    private RelativeLayout jaButton;

    private RelativeLayout deButton;

    private RelativeLayout zhCnButton;

    private RelativeLayout zhTwButton;

    private RelativeLayout frButton;

    private RelativeLayout ruButton;

    private RelativeLayout esButton;

    private RelativeLayout esUsButton;

    private RelativeLayout hiButton;

    private RelativeLayout ptButton;

    private RelativeLayout inButton;

    private RelativeLayout thButton;

    private RelativeLayout koButton;

    private RelativeLayout trButton;

    private RelativeLayout arButton;

    @SuppressWarnings("ConstantConditions")
    public int getStatusBarHeight() {
        int result = 0;
        // The platform's own dimension is looked up by name; getIdentifier returns 0 when no such
        // resource exists, which leaves the result at 0 pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only reached from initViews when the device is older than Lollipop, so in practice it acts
     * on KitKat alone; below KitKat the guard skips everything and the placeholder keeps its
     * layout size and colour.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void tintStatusBar(View statusBarBackground, int colorPrimary) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // A translucent status bar lets the layout draw beneath it, so the placeholder view at
            // the top of the layout is what shows as the bar's colour.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            // Because this runs from onCreate before the first layout pass, changing the existing
            // layout params in place is enough for the new height to take effect.
            statusBarBackground.getLayoutParams().height = statusBarHeight;
            statusBarBackground.setBackgroundColor(colorPrimary);

        }
    }

    public void setLanguage(String language) {

        // The comparison is case-sensitive, unlike the checks in updateSelection; picking the
        // stored language again does nothing, so resources are not reloaded and nothing is
        // rewritten.
        if (!language.equals(preferences.getStaticValue("LANGUAGE"))) {
            // The locale is applied before the new code is stored; applyLocale reads only
            // "NEW_VALUE_4", so this order does not change which locale is chosen.
            applyLocale(language);
            preferences.updateStaticValue("LANGUAGE", language);
        }
    }

    /**
     * Must run after setContentView, since every view here comes from findViewById on that layout.
     */
    public void initViews() {

        // From Lollipop the window can colour the status bar itself; older versions fall back to
        // tinting a placeholder view through tintStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeManager.colorPrimary);
        }

        findViewById(R.id.layout_action_bar).setBackgroundColor(ThemeManager.colorPrimary);

        // These casts require the layout to declare the com.rey.material classes for these ids; a
        // plain Android layout class would fail with a ClassCastException.
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        defaultButton = (RelativeLayout) findViewById(R.id.btn_default);
        enButton = (RelativeLayout) findViewById(R.id.btn_en);
        viButton = (RelativeLayout) findViewById(R.id.btn_vi);
        jaButton = (RelativeLayout) findViewById(R.id.btn_ja);
        deButton = (RelativeLayout) findViewById(R.id.btn_de);
        zhCnButton = (RelativeLayout) findViewById(R.id.btn_zh_cn);
        zhTwButton = (RelativeLayout) findViewById(R.id.btn_zh_tw);
        frButton = (RelativeLayout) findViewById(R.id.btn_fr);
        ruButton = (RelativeLayout) findViewById(R.id.btn_ru);
        esButton = (RelativeLayout) findViewById(R.id.btn_es);
        esUsButton = (RelativeLayout) findViewById(R.id.btn_es_us);
        hiButton = (RelativeLayout) findViewById(R.id.btn_hi);
        ptButton = (RelativeLayout) findViewById(R.id.btn_pt);
        inButton = (RelativeLayout) findViewById(R.id.btn_in);
        thButton = (RelativeLayout) findViewById(R.id.btn_th);
        koButton = (RelativeLayout) findViewById(R.id.btn_ko);
        trButton = (RelativeLayout) findViewById(R.id.btn_tr);
        arButton = (RelativeLayout) findViewById(R.id.btn_ar);

        // All rows share one listener, which tells them apart by view id.
        backButton.setOnClickListener(languageClickListener);
        defaultButton.setOnClickListener(languageClickListener);
        enButton.setOnClickListener(languageClickListener);
        viButton.setOnClickListener(languageClickListener);
        jaButton.setOnClickListener(languageClickListener);
        deButton.setOnClickListener(languageClickListener);
        zhCnButton.setOnClickListener(languageClickListener);
        zhTwButton.setOnClickListener(languageClickListener);
        frButton.setOnClickListener(languageClickListener);
        ruButton.setOnClickListener(languageClickListener);
        esButton.setOnClickListener(languageClickListener);
        esUsButton.setOnClickListener(languageClickListener);
        hiButton.setOnClickListener(languageClickListener);
        ptButton.setOnClickListener(languageClickListener);
        inButton.setOnClickListener(languageClickListener);
        thButton.setOnClickListener(languageClickListener);
        koButton.setOnClickListener(languageClickListener);
        trButton.setOnClickListener(languageClickListener);
        arButton.setOnClickListener(languageClickListener);

        // Both fonts are loaded from the assets folder on every call, so
        // RobotoCondensed-Regular.ttf and RobotoCondensed-Bold.ttf must be present under
        // assets/fonts.
        Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        ((TextView) findViewById(R.id.tv_title)).setTypeface(bold);
        ((TextView) findViewById(R.id.tv_default)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_en)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_vi)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_ja)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_de)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_zh_cn)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_zh_tw)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_fr)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_ru)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_es)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_es_us)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_hi)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_pt)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_in)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_th)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_ko)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_tr)).setTypeface(regular);
        ((TextView) findViewById(R.id.tv_ar)).setTypeface(regular);
    }

    /**
     * Turns a stored code into a Locale, makes it the process default and pushes it into the base
     * context's resources, then reloads the two strings on this screen that come from those
     * resources.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void applyLocale(String language) {

        // Read on every call, though it is used only when the "N/A" row was chosen.
        String deviceLanguage = preferences.getStaticValue("NEW_VALUE_4");

        if (language.equalsIgnoreCase("N/A")) {
            language = deviceLanguage;
        }

        // Splitting on a single space gives "zh TW" as ["zh", "TW"], which becomes Locale("zh",
        // "TW"), while "en" gives ["en"] and Locale("en"); any third token is ignored.
        String[] split = language.split(" ");

        Locale locale;

        if (split.length > 1) {
            locale = new Locale(split[0], split[1]);
        } else {
            locale = new Locale(split[0]);
        }

        // Locale.setDefault changes the default used by locale-aware formatting across the whole
        // process, not only by this activity.
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale, and updateConfiguration changes the
        // resources that this screen's later getString and layout lookups use.
        Configuration newConfig = new Configuration();
        newConfig.locale = locale;
        // Only the title and the default row are reloaded here; the other text views keep their
        // current text until the layout is inflated again.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.language);
        ((TextView) findViewById(R.id.tv_default)).setText(R.string.language_content_1);
    }

    /**
     * Reads the stored code and moves the check mark to the matching row; it only needs the
     * inflated layout, which is why onCreate can call it before initViews.
     */
    public void updateSelection() {

        String language = preferences.getStaticValue("LANGUAGE");

        ((ImageView) findViewById(R.id.img_default)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_en)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_vi)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ja)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_de)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_zh_cn)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_zh_tw)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_fr)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ru)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_es)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_es_us)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_hi)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_pt)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_in)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_th)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ko)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ar)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_tr)).setColorFilter(getResources().getColor(R.color.color_blue_3));

        // Every image is hidden first so that at most one row shows as selected after the match
        // below.
        findViewById(R.id.img_default).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_en).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_vi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ja).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_de).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_cn).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_tw).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_fr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ru).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es_us).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_hi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_pt).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_in).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_th).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ko).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_tr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ar).setVisibility(View.INVISIBLE);

        // Matching ignores case, so "zh tw" also selects the Traditional Chinese row; a stored
        // value that fits no branch leaves every check mark hidden.
        if (language.equalsIgnoreCase("N/A")) {
            findViewById(R.id.img_default).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("en")) {
            findViewById(R.id.img_en).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("vi")) {
            findViewById(R.id.img_vi).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ja")) {
            findViewById(R.id.img_ja).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("de")) {
            findViewById(R.id.img_de).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("zh CN")) {
            findViewById(R.id.img_zh_cn).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("zh TW")) {
            findViewById(R.id.img_zh_tw).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("fr")) {
            findViewById(R.id.img_fr).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ru")) {
            findViewById(R.id.img_ru).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("es")) {
            findViewById(R.id.img_es).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("es US")) {
            findViewById(R.id.img_es_us).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("hi")) {
            findViewById(R.id.img_hi).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("pt")) {
            findViewById(R.id.img_pt).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("in")) {
            findViewById(R.id.img_in).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("th")) {
            findViewById(R.id.img_th).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ko")) {
            findViewById(R.id.img_ko).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ar")) {
            findViewById(R.id.img_ar).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("tr")) {
            findViewById(R.id.img_tr).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each language case stores its code through setLanguage and then redraws the check marks; the
     * back row only closes the screen.
     */
    View.OnClickListener languageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_back:
                    onBackPressed();
                    break;

                // "N/A" is the sentinel that applyLocale replaces with the value stored under
                // "NEW_VALUE_4" and that updateSelection maps to the default row.
                case R.id.btn_default:
                    setLanguage("N/A");
                    updateSelection();
                    break;

                case R.id.btn_en:
                    setLanguage("en");
                    updateSelection();
                    break;

                case R.id.btn_de:
                    setLanguage("de");
                    updateSelection();
                    break;

                case R.id.btn_fr:
                    setLanguage("fr");
                    updateSelection();
                    break;

                case R.id.btn_ru:
                    setLanguage("ru");
                    updateSelection();
                    break;

                case R.id.btn_es:
                    setLanguage("es");
                    updateSelection();
                    break;

                // The space matters: applyLocale splits on it to build Locale("es", "US"), and
                // updateSelection compares against the same spaced string.
                case R.id.btn_es_us:
                    setLanguage("es US");
                    updateSelection();
                    break;

                case R.id.btn_tr:
                    setLanguage("tr");
                    updateSelection();
                    break;

                case R.id.btn_pt:
                    setLanguage("pt");
                    updateSelection();
                    break;

                case R.id.btn_in:
                    setLanguage("in");
                    updateSelection();
                    break;

                case R.id.btn_ar:
                    setLanguage("ar");
                    updateSelection();
                    break;

                case R.id.btn_th:
                    setLanguage("th");
                    updateSelection();
                    break;

                case R.id.btn_vi:
                    setLanguage("vi");
                    updateSelection();
                    break;

                case R.id.btn_ja:
                    setLanguage("ja");
                    updateSelection();
                    break;

                case R.id.btn_ko:
                    setLanguage("ko");
                    updateSelection();
                    break;

                case R.id.btn_hi:
                    setLanguage("hi");
                    updateSelection();
                    break;

                // Chinese is the only language offered with two country variants, so both of its
                // codes carry a country after the space.
                case R.id.btn_zh_cn:
                    setLanguage("zh CN");
                    updateSelection();
                    break;

                case R.id.btn_zh_tw:
                    setLanguage("zh TW");
                    updateSelection();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before preferences are read and views are looked up, because
        // updateSelection and initViews both call findViewById.
        setContentView(R.layout.language_activity);
        // The application context is passed rather than the activity, and the connection stays
        // open until onDestroy closes it.
        preferences = new BatteryDatabase(getApplicationContext());

        updateSelection();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check and reset make a second onDestroy call skip closing the database again.
        if (preferences != null) {
            preferences.closeDatabase();
            preferences = null;
        }
    }
}
