/*
 * Holds shared static state for the app: battery readings and the current theme's colors and
 * drawable resource ids. applyTheme reads a stored theme number from BatteryDatabase and
 * overwrites the theme fields, so code reading them sees the defaults below until it has run. The
 * fields are plain mutable statics, so any caller can change them and every reader sees the latest
 * write.
 */
package ixlara.fastcharger.batterysaver.util;

import android.content.Context;
import android.graphics.Color;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

public class ThemeManager {

    /**
     * Read once, when the class loads; System.getenv returns null if the variable is unset.
     */
    public static final String secondaryStorage = System.getenv("SECONDARY_STORAGE");

    /**
     * These start at zero or false, and applyTheme never changes them.
     */
    static public int chargeLevel = 0, plugType = 0, batteryTemperature = 0, batteryVoltage = 0;
    static public double batteryCapacity = 0.0;
    static public boolean batteryFull = false, issuesFixed = false;

    /**
     * Defaults before applyTheme runs. Several share the RGB value 476D80, differing only in
     * alpha: "#44476D80" has alpha 0x44 (about 27% opacity) and "#E0476D80" has alpha 0xE0.
     */
    static public int headerColor = Color.parseColor("#476D80");
    static public int toolbarColor = Color.parseColor("#476D80");
    static public int colorAccentSoft = Color.parseColor("#44476D80");
    /**
     * Holds a drawable resource id, not a color value, as does progressBackground.
     */
    static public int gradientBackground = R.drawable.gradient_blue_grey;
    static public int colorPrimary = Color.parseColor("#476D80");
    static public int colorShadow = Color.parseColor("#E0476D80");
    static public int colorHighlight = Color.parseColor("#2196F3");
    static public int progressBackground = R.drawable.progress_shape_bg_cycle_grey;

    /**
     * Opens the database, picks a theme number, sets four colors and two drawables for it, mirrors
     * the highlight into the header and toolbar, then closes the database.
     */
    static public void applyTheme(Context context) {
        BatteryDatabase batteryDatabase = new BatteryDatabase(context);

        // Cyan theme is used when no valid theme is stored
        int theme = 5;

        try {
            // Any exception here is swallowed, including one from a missing or non-numeric stored
            // value, so theme keeps its default of 5.
            theme = Integer.parseInt(batteryDatabase.getStaticValue("THEMES"));
        } catch (Exception e) {

        }

        // A number that parses but falls outside 1 to 6 matches no case, so every theme field
        // keeps whatever value it had before this call.
        switch (theme) {
            case 1:
                colorPrimary = context.getResources().getColor(R.color.color_blue_grey_1);
                colorHighlight = context.getResources().getColor(R.color.color_blue_grey_3);
                colorAccentSoft = context.getResources().getColor(R.color.color_blue_grey_2);
                colorShadow = context.getResources().getColor(R.color.color_blue_grey_4);
                progressBackground = R.drawable.progress_shape_bg_cycle_grey;
                gradientBackground = R.drawable.gradient_blue_grey;
                break;
            case 2:
                colorPrimary = context.getResources().getColor(R.color.color_idigo_1);
                colorHighlight = context.getResources().getColor(R.color.color_idigo_3);
                colorAccentSoft = context.getResources().getColor(R.color.color_idigo_2);
                colorShadow = context.getResources().getColor(R.color.color_idigo_4);
                progressBackground = R.drawable.progress_shape_bg_cycle_idigo;
                gradientBackground = R.drawable.gradient_idigo;
                break;
            case 3:
                colorPrimary = context.getResources().getColor(R.color.color_pink_1);
                colorHighlight = context.getResources().getColor(R.color.color_pink_3);
                colorAccentSoft = context.getResources().getColor(R.color.color_pink_2);
                colorShadow = context.getResources().getColor(R.color.color_pink_4);
                progressBackground = R.drawable.progress_shape_bg_cycle_pink;
                gradientBackground = R.drawable.gradient_pink;
                break;
            case 4:
                colorPrimary = context.getResources().getColor(R.color.color_deep_purole_1);
                colorHighlight = context.getResources().getColor(R.color.color_deep_purole_3);
                colorAccentSoft = context.getResources().getColor(R.color.color_deep_purole_2);
                colorShadow = context.getResources().getColor(R.color.color_deep_purole_4);
                progressBackground = R.drawable.progress_shape_bg_cycle_purple;
                gradientBackground = R.drawable.gradient_deep_purole;
                break;
            case 5:
                colorPrimary = context.getResources().getColor(R.color.color_cyan_1);
                colorHighlight = context.getResources().getColor(R.color.color_cyan_3);
                colorAccentSoft = context.getResources().getColor(R.color.color_cyan_2);
                colorShadow = context.getResources().getColor(R.color.color_cyan_4);
                progressBackground = R.drawable.progress_shape_bg_cycle_cyan;
                gradientBackground = R.drawable.gradient_cyan;
                break;
            case 6:
                colorPrimary = context.getResources().getColor(R.color.color_blue_1);
                colorHighlight = context.getResources().getColor(R.color.color_blue_3);
                colorAccentSoft = context.getResources().getColor(R.color.color_blue_2);
                colorShadow = context.getResources().getColor(R.color.color_blue_4);
                progressBackground = R.drawable.progress_shape_bg_cycle_blue;
                gradientBackground = R.drawable.gradient_blue;
                break;
        }

        // Done after the switch, so the header and toolbar follow the highlight color, not
        // colorPrimary. If no case matched, they copy the previous highlight.
        headerColor = colorHighlight;
        toolbarColor = colorHighlight;

        // Reached even when the parse failed, because that exception is caught above.
        batteryDatabase.closeDatabase();
    }
}
