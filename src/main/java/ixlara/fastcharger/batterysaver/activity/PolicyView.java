/*
 * Shows a static policy text screen: onCreate sets the layout, wires the back icon to the back
 * action, and applies the stored theme to the fonts, status bar and frame colour.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

/**
 * Privacy policy, opened from the drawer: the policy text in a scroll view under the title bar.
 */
public class PolicyView extends Activity {

    private FrameLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_view);

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        applyTheme();
    }

    public void applyTheme() {
        ThemeManager.applyTheme(this);

        // Both fonts are loaded from the app's assets each time the theme is applied.
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) findViewById(R.id.title_name)).setTypeface(roboto);
        ((TextView) findViewById(R.id.tv_policy)).setTypeface(robotoReg);

        // setStatusBarColor takes effect only while the window draws the system bar backgrounds,
        // so the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ThemeManager.colorPrimary);

        findViewById(R.id.frameview).setBackgroundColor(ThemeManager.colorPrimary);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity finishes, so the closing uses these custom exit animations
        // instead of the default ones.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }
}
