/*
 * Robolectric tests that ThemeManager.applyTheme turns the "THEMES" value stored in
 * BatteryDatabase into its static colour and drawable fields. storeTheme writes the value, closes
 * the database and only then applies the theme, so applyTheme reads what was just stored. The
 * results are read from the static fields colorPrimary, headerColor, gradientBackground and
 * progressBackground.
 */
package ixlara.fastcharger.batterysaver.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void storeTheme(String value) {
        BatteryDatabase db = new BatteryDatabase(app);
        db.updateStaticValue("THEMES", value);
        db.closeDatabase();
        ThemeManager.applyTheme(app);
    }

    @Test
    public void eachStoredThemeGivesItsColours() {
        // Row t holds the primary colour, the header colour and the gradient drawable expected for
        // the stored value t + 1. So "1" is blue grey and "6" is blue.
        int[][] themes = {
                {R.color.color_blue_grey_1, R.color.color_blue_grey_3, R.drawable.gradient_blue_grey},
                {R.color.color_idigo_1, R.color.color_idigo_3, R.drawable.gradient_idigo},
                {R.color.color_pink_1, R.color.color_pink_3, R.drawable.gradient_pink},
                {R.color.color_deep_purole_1, R.color.color_deep_purole_3, R.drawable.gradient_deep_purole},
                {R.color.color_cyan_1, R.color.color_cyan_3, R.drawable.gradient_cyan},
                {R.color.color_blue_1, R.color.color_blue_3, R.drawable.gradient_blue},
        };
        for (int t = 0; t < themes.length; t++) {
            // The value is stored as text, e.g. t = 0 stores "1".
            storeTheme("" + (t + 1));
            // Colours are compared as resolved colour values, while the gradient is compared as a
            // resource id.
            assertEquals(app.getResources().getColor(themes[t][0]), ThemeManager.colorPrimary);
            assertEquals(app.getResources().getColor(themes[t][1]), ThemeManager.headerColor);
            assertEquals(themes[t][2], ThemeManager.gradientBackground);
        }
    }

    @Test
    public void aBadValueFallsBackToCyan() {
        // A non-numeric value falls back to cyan, the same as stored value "5", even though a pink
        // theme exists under "3".
        storeTheme("pink");
        assertEquals(app.getResources().getColor(R.color.color_cyan_1), ThemeManager.colorPrimary);
        assertEquals(R.drawable.progress_shape_bg_cycle_cyan, ThemeManager.progressBackground);
    }
}
