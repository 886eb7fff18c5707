package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Unplug alarm screen. MyService starts it with MODE 0 when the charger is pulled out, and its
 * notification 1094 reopens it with MODE 4 while the alarm sounds. The alarm runs in MyService
 * and is driven by the UNPLUG_ALERT broadcast: UNPLUG_ALERT_MODE 1 starts it, any other mode stops
 * it and cancels the notification.
 */
public class UnplugActivity extends Activity {

    private FrameLayout okButton;
    private EditText passwordEdit;
    private TextView wrongPassText;
    private BatteryDatabase settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unplug_activity);

        // Closed in onDestroy; the password check below reads from it.
        settings = new BatteryDatabase(getApplicationContext());

        okButton = (FrameLayout) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        wrongPassText = (TextView) findViewById(R.id.tv_wrong_pass);

        applyTheme();

        // Only the unplug start sounds the alarm, once; MODE 4 comes from the notification of an
        // alarm that is already on, and a recreated screen (turning the phone) finds it on too.
        if (savedInstanceState == null && getIntent().getIntExtra("MODE", 0) == 0) {
            sendAlert(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
    }

    /**
     * Any receiver of the UNPLUG_ALERT action gets this broadcast. Mode 1 starts the alarm and 0
     * stops it.
     */
    private void sendAlert(int mode) {
        Intent intent = new Intent("UNPLUG_ALERT");
        intent.putExtra("UNPLUG_ALERT_MODE", mode);
        sendBroadcast(intent);
    }

    public void applyTheme() {
        ThemeManager.applyTheme(this);

        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) findViewById(R.id.title_name)).setTypeface(robotoBold);
        ((TextView) findViewById(R.id.tv_enter_pass)).setTypeface(robotoReg);
        ((TextView) findViewById(R.id.tv_ok)).setTypeface(robotoBold);
        passwordEdit.setTypeface(robotoReg);
        wrongPassText.setTypeface(robotoReg);

        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ThemeManager.colorPrimary);

        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
        okButton.setBackgroundColor(ThemeManager.colorPrimary);
    }

    /**
     * An anti-theft alarm: back does not leave, only the right password stops it.
     */
    @Override
    public void onBackPressed() {
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the OK button is handled, and clicks from other ids are ignored.
            switch (view.getId()) {
                case R.id.btn_ok:
                    // The entered text must match the stored UNPLUG_REMIN_PASS exactly, case
                    // included.
                    if (passwordEdit.getText().toString().equals(settings.getStaticValue("UNPLUG_REMIN_PASS"))) {
                        // The stop is broadcast before finishing, so the alarm ends even though
                        // the screen goes.
                        sendAlert(0);
                        finish();
                        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
                    } else {
                        // The alarm keeps sounding and the screen stays.
                        passwordEdit.setText("");
                        wrongPassText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
}
