/*
 * Shows and edits the save mode settings held in BatteryDatabase. onCreate opens the database,
 * binds the views, applies the theme and fills the views from stored values, in that order, and
 * onDestroy closes the database. The auto-run switch writes its own value. The mode and level rows
 * open dialogs that take this activity so they can call its two public text setters. A single
 * click listener handles every row by its view id.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import ixlara.fastcharger.batterysaver.DialogManager;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Save mode settings: which mode MyService runs when the battery gets low, at which level, and
 * whether it runs on its own. The chooser and level dialogs of DialogManager write
 * SAVE_MODE_WILL_RUN and BATTERY_SAVE_LEVEL themselves and call back setSavingModeText and
 * setSavingWhenText.
 */
public class SaveModeSettingActivity extends Activity {

    private FrameLayout backButton;
    private RelativeLayout autoRunLayout, savingModeLayout, savingWhenLayout;
    private SwitchButton autoRunSwitch;
    private TextView savingModeText, savingWhenText;
    /**
     * Owned by this activity: it is opened in onCreate and closed and cleared in onDestroy.
     */
    private BatteryDatabase settings;
    private DialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_mode_setting_activity);

        // Built on the application context so the database does not hold on to the activity.
        settings = new BatteryDatabase(getApplicationContext());
        dialogManager = new DialogManager(this);

        // initViews must run first, because applyTheme and restoreValues both use the text views
        // and the switch it binds.
        initViews();
        applyTheme();
        restoreValues();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep a second onDestroy from closing the database twice.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
    }

    public void initViews() {
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        backButton.setOnClickListener(clickListener);

        autoRunLayout = (RelativeLayout) findViewById(R.id.ll_auto_run_save);
        savingModeLayout = (RelativeLayout) findViewById(R.id.ll_saving_mode);
        savingWhenLayout = (RelativeLayout) findViewById(R.id.ll_saving_when);
        autoRunLayout.setOnClickListener(clickListener);
        savingModeLayout.setOnClickListener(clickListener);
        savingWhenLayout.setOnClickListener(clickListener);

        savingModeText = (TextView) findViewById(R.id.tv_saving_mode);
        savingWhenText = (TextView) findViewById(R.id.tv_saving_when);

        autoRunSwitch = (SwitchButton) findViewById(R.id.switch_auto_run_save);
        autoRunSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // MyService runs the mode by itself only when this reads exactly "true".
                settings.updateStaticValue("AUTO_RUN_BATTERY_SAVE", "" + isChecked);
            }
        });
    }

    /**
     * Shows the stored values; the switch is set without its listener, so nothing is written back.
     */
    public void restoreValues() {
        autoRunSwitch.setCheckedNoEvent(settings.getStaticValue("AUTO_RUN_BATTERY_SAVE").equals("true"));

        // SAVE_MODE_WILL_RUN holds the mode's database id; ids 1 to 3 are the built-in modes and
        // are shown under their localised names, as DialogManager does.
        String modeId = settings.getStaticValue("SAVE_MODE_WILL_RUN");
        if (modeId.equals("1")) {
            setSavingModeText(getString(R.string.mode_normal));
        } else if (modeId.equals("2")) {
            setSavingModeText(getString(R.string.mode_sleep));
        } else if (modeId.equals("3")) {
            setSavingModeText(getString(R.string.mode_extra));
        } else {
            // Any other id is a user-made mode, and its name comes from the first row getSaveMode
            // returns for that id.
            setSavingModeText(settings.getSaveMode(modeId).get(0).getName());
        }

        // The level is shown exactly as stored, with no formatting.
        setSavingWhenText(settings.getStaticValue("BATTERY_SAVE_LEVEL"));
    }

    public void setSavingModeText(String name) {
        savingModeText.setText(name);
    }

    public void setSavingWhenText(String level) {
        savingWhenText.setText(level);
    }

    public void applyTheme() {
        ThemeManager.applyTheme(this);

        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) findViewById(R.id.title_name)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.tv_auto_run_save)).setTypeface(robotoReg);
        ((TextView) findViewById(R.id.tv_saving_mode_title)).setTypeface(robotoReg);
        ((TextView) findViewById(R.id.tv_saving_when_title)).setTypeface(robotoReg);
        savingModeText.setTypeface(robotoReg);
        savingWhenText.setTypeface(robotoReg);
        savingModeText.setTextColor(ThemeManager.colorHighlight);
        savingWhenText.setTextColor(ThemeManager.colorHighlight);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ThemeManager.colorPrimary);

        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * BatterySaverActivity started this for result 2 and reapplies its theme on return.
     */
    @Override
    public void onBackPressed() {
        // Sets the result before finishing, because the caller reads it only once this activity
        // closes.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    /**
     * Shared by the back icon and all three rows, and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;

                case R.id.ll_auto_run_save:
                    // Flips the switch; its listener writes the value.
                    autoRunSwitch.setChecked(!autoRunSwitch.isChecked());
                    break;

                case R.id.ll_saving_mode:
                    // The activity is passed so the chooser can call setSavingModeText once a mode
                    // is picked.
                    dialogManager.showSaveModeChooser(SaveModeSettingActivity.this);
                    break;

                case R.id.ll_saving_when:
                    // The level dialog calls back setSavingWhenText once the value is saved.
                    dialogManager.showBatteryLevelDialog(SaveModeSettingActivity.this);
                    break;
            }
        }
    };
}
