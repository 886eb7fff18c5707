/*
 * Follows the battery saver's setting screen from its opening on the saver activity, through the
 * mode chooser and its info dialog, the level dialog and the automatic-run switch, to the values
 * left in BatteryDatabase. The settings screen is built from the very intent the saver passed to
 * startActivityForResult, so it starts with whatever extras the saver adds. Each choice is checked
 * twice, on the screen's own labels and in the stored keys.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;

@RunWith(RobolectricTestRunner.class)
public class SaveModeSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choosesTheModeTheLevelAndTheAutomaticRunTheServiceReads() {
        BatterySaverActivity saver = Robolectric.buildActivity(BatterySaverActivity.class,
                new Intent(app, BatterySaverActivity.class)).setup().get();
        saver.findViewById(R.id.icon_setting).performClick();
        ShadowActivity.IntentForResult request = shadowOf(saver).getNextStartedActivityForResult();
        SaveModeSettingActivity screen = Robolectric.buildActivity(SaveModeSettingActivity.class, request.intent).setup().get();
        assertEquals(app.getString(R.string.mode_normal), text(screen.findViewById(R.id.tv_saving_mode)));
        // Defaults on a fresh database are Normal mode and a 30% level.
        assertEquals("30%", text(screen.findViewById(R.id.tv_saving_when)));

        screen.findViewById(R.id.ll_saving_mode).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.list_view_save_mode);
        assertEquals(3, list.getCount());
        // The current mode's row is marked by the green tint on its check icon.
        assertTrue(marked(row(list, 0)));
        row(list, 1).findViewById(R.id.btn_item_save).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mode_sleep), text(info.findViewById(R.id.title_dialog)));
        info.findViewById(R.id.btn_set).performClick();
        assertFalse(info.isShowing());
        assertFalse(chooser.isShowing());
        assertEquals(app.getString(R.string.mode_sleep), text(screen.findViewById(R.id.tv_saving_mode)));

        screen.findViewById(R.id.ll_saving_when).performClick();
        Dialog levels = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, levels.findViewById(R.id.img_level_30).getVisibility());
        assertEquals(View.INVISIBLE, levels.findViewById(R.id.img_level_15).getVisibility());
        levels.findViewById(R.id.fl_level_15).performClick();
        assertFalse(levels.isShowing());
        assertEquals("15%", text(screen.findViewById(R.id.tv_saving_when)));

        screen.findViewById(R.id.ll_auto_run_save).performClick();
        // The row click flips the switch, which starts unchecked.
        assertTrue(((SwitchButton) screen.findViewById(R.id.switch_auto_run_save)).isChecked());

        // what MyService reads: the mode by its id, the level and the automatic switch
        BatteryDatabase db = new BatteryDatabase(app);
        // The mode is stored as an id, not a name, so it is looked up through getSaveMode; the
        // level keeps its percent sign, and the switch is stored as the text true or false.
        assertEquals("Sleep Mode", db.getSaveMode(db.getStaticValue("SAVE_MODE_WILL_RUN")).get(0).getName());
        assertEquals("15%", db.getStaticValue("BATTERY_SAVE_LEVEL"));
        assertEquals("true", db.getStaticValue("AUTO_RUN_BATTERY_SAVE"));
        screen.findViewById(R.id.ll_auto_run_save).performClick();
        assertEquals("false", db.getStaticValue("AUTO_RUN_BATTERY_SAVE"));
        db.closeDatabase();
    }

    /**
     * Idles the main looper so the ListView lays out its rows; getChildAt counts only attached
     * children, so the position is shifted by the first visible one.
     */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean marked(View row) {
        ImageView check = row.findViewById(R.id.icon_image_check);
        int green = row.getResources().getColor(R.color.colorThumbTrue);
        // PorterDuffColorFilter compares by colour and mode, so a fresh filter built the same way
        // equals the one set on a marked row's icon.
        return new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_ATOP).equals(check.getColorFilter());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
