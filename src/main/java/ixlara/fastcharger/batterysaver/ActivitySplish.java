/*
 * Splash screen that fades in the app icon, a name image and a content text one after another, 300
 * ms each. It then opens ActivityQC and closes itself. startAnimations creates the three
 * animations and starts only the first. chainAnimations links them through end listeners, so each
 * fade starts the next and the last one launches the main screen. The BatteryDatabase opened in
 * onCreate is closed in onDestroy.
 */
package ixlara.fastcharger.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class ActivitySplish extends Activity {
    private ImageView iconView;
    private ImageView nameView;
    private TextView contentView;
    private Animation iconFadeIn;
    private Animation nameFadeIn;
    private Animation contentFadeIn;
    private LinearLayout splashView;
    private BatteryDatabase prefStore;

    /**
     * Each view gets its own Animation instance, so each can carry a different end listener.
     */
    private void startAnimations() {
        this.iconFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        this.iconFadeIn.setDuration(300L);
        this.nameFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        this.nameFadeIn.setDuration(300L);
        this.contentFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        this.contentFadeIn.setDuration(300L);
        // Only the icon starts here. The other two fades wait for the listeners set in
        // chainAnimations.
        this.iconView.startAnimation(this.iconFadeIn);
    }

    /**
     * onCreate calls this right after startAnimations on the same thread, before any frame runs
     * the icon fade, so the first end event reaches its listener.
     */
    public void chainAnimations() {
        this.iconFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ActivitySplish.this.iconView.setVisibility(View.VISIBLE);
                ActivitySplish.this.nameView.startAnimation(ActivitySplish.this.nameFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        this.nameFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ActivitySplish.this.nameView.setVisibility(View.VISIBLE);
                ActivitySplish.this.contentView.startAnimation(ActivitySplish.this.contentFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        this.contentFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ActivitySplish.this.contentView.setVisibility(View.VISIBLE);
                // Reached after about 900 ms, three 300 ms fades in a row.
                Intent mainActivity = new Intent(ActivitySplish.this, ActivityQC.class);
                ActivitySplish.this.startActivity(mainActivity);
                ActivitySplish.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing removes the splash from the back stack, so Back in ActivityQC does not
                // return here.
                ActivitySplish.this.finish();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Left empty, so Back cannot leave the splash while the fades run.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish);
        this.iconView = ((ImageView) findViewById(R.id.icon_app));
        this.nameView = ((ImageView) findViewById(R.id.app_name));
        this.contentView = ((TextView) findViewById(R.id.tv_app_content));
        this.splashView = ((LinearLayout) findViewById(R.id.view_splish));
        this.prefStore = new BatteryDatabase(getApplicationContext());
        startAnimations();
        chainAnimations();
        // Runs after the views are found, so the splash background can take
        // ThemeManager.colorPrimary.
        ThemeManager.applyTheme(this);
        this.splashView.setBackgroundColor(ThemeManager.colorPrimary);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.prefStore != null){
            this.prefStore.closeDatabase();
            this.prefStore = null;
        }
    }
}
