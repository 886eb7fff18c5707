/*
 * Checks, on a device set to French, that choosing a language stores it as language and region
 * separated by a space. It checks that the main screen applies the stored locale both when resumed
 * and when started. It also checks that Default stores N/A and falls back to the device's language
 * alone.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

import ixlara.fastcharger.batterysaver.ActivityQC;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

// A French device
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class LanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens a database handle, reads one key and closes the handle again.
     */
    private String stored(String key) {
        BatteryDatabase db = new BatteryDatabase(app);
        String value = db.getStaticValue(key);
        db.closeDatabase();
        return value;
    }

    private static Locale locale(Activity activity) {
        return activity.getResources().getConfiguration().locale;
    }

    /**
     * Builds a fresh language screen, clicks one of its buttons and returns the screen so its
     * check marks can be read.
     */
    private LanguageActivity choose(int button) {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        language.findViewById(button).performClick();
        return language;
    }

    @Test
    public void aChosenLanguageIsStoredAndTheMainScreenTakesItsLocaleAndDefaultFollowsTheDevice() {
        ActivityController<ActivityQC> main = Robolectric.buildActivity(ActivityQC.class).setup();
        LanguageActivity language = choose(R.id.btn_zh_tw);
        assertEquals("zh TW", stored("LANGUAGE"));
        assertEquals(View.VISIBLE, language.findViewById(R.id.img_zh_tw).getVisibility());
        assertEquals(View.INVISIBLE, language.findViewById(R.id.img_default).getVisibility());
        assertEquals(Locale.TAIWAN, locale(language));
        language.finish();
        // the main screen sets it again on its return
        Locale.setDefault(Locale.FRANCE);
        main.pause().resume();
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        assertEquals(Locale.TAIWAN, locale(main.get()));

        language = choose(R.id.btn_default);
        assertEquals("N/A", stored("LANGUAGE"));
        assertEquals(View.VISIBLE, language.findViewById(R.id.img_default).getVisibility());
        // Default gives the device's language without its region: fr rather than fr_FR.
        assertEquals(new Locale("fr"), locale(language));
        main.pause().resume();
        assertEquals(new Locale("fr"), locale(main.get()));
    }

    @Test
    public void theMainScreenStartsInAStoredLanguageWithItsRegion() {
        BatteryDatabase db = new BatteryDatabase(app);
        // The value pt BR is split on the space into language and region.
        db.updateStaticValue("LANGUAGE", "pt BR");
        db.closeDatabase();
        ActivityQC main = Robolectric.buildActivity(ActivityQC.class).setup().get();
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals(new Locale("pt", "BR"), locale(main));
        // the device's language is kept for "default"
        assertEquals("fr", stored("NEW_VALUE_4"));
    }
}
