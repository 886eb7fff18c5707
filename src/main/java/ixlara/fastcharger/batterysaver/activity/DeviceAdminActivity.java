/*
 * Lets the user grant or revoke this app's device-admin rights through MyAdminReceiver, using a
 * settings row and a switch. Granting goes through the system's add-admin screen with request code
 * 15. A successful result, and every onResume, re-syncs the switch and status text through
 * refreshAdminState. With the UNINSTALL extra, the screen removes admin rights and opens the
 * system uninstall prompt for this package. Otherwise it asks for admin rights on open if they are
 * missing. The KILL setting decides whether onDestroy ends the whole process.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.util.ThemeManager;
import ixlara.fastcharger.batterysaver.widget.MyAdminReceiver;

public class DeviceAdminActivity extends Activity {
	/**
	 * killOnDestroy and uninstallRequested come from the "KILL" and "UNINSTALL" extras. A key missing
	 * from the extras reads as false; with no extras at all, as the lock widget opens it, both keep
	 * these defaults, so the process ends on destroy.
	 */
	private boolean adminActive, killOnDestroy = true, uninstallRequested = false;
	private DevicePolicyManager dpm;
	private ComponentName adminComponent;
	private FrameLayout backButton;
	private SwitchButton enableSwitch;
	private TextView lockScreenStatus;
	private RelativeLayout lockScreenRow;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:{
					onBackPressed();
				}
					break;
				case R.id.setting_lock_screen: {
					// Re-reads the admin state because it may have changed outside this screen
					// since the last refresh, then requests or removes admin rights accordingly.
					adminActive = dpm.isAdminActive(adminComponent);
					if (!adminActive) {
						Intent intent = new Intent(
								DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						intent.putExtra(
								DevicePolicyManager.EXTRA_DEVICE_ADMIN,
								adminComponent);
						intent.putExtra(
								DevicePolicyManager.EXTRA_ADD_EXPLANATION,
								getString(R.string.screen_off_message));
						// Request code 15 is shared by all three admin requests and is the code
						// matched in onActivityResult.
						startActivityForResult(intent,
								15);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.fade_out);
					} else {
						dpm.removeActiveAdmin(adminComponent);
						// setCheckedNoEvent changes the switch without calling its change
						// listener, so the removal is not repeated there.
						enableSwitch.setCheckedNoEvent(false);
						lockScreenStatus.setText(R.string.disable);
						lockScreenStatus.setTextColor(getResources()
								.getColor(R.color.color_text_title_item_setting));
					}
				}
				break;

				default:
					break;
			}

		}
	};

	/**
	 * Syncs the switch, status text and color with the live admin state; called in onCreate, after
	 * a granted request and on every resume.
	 */
	private void refreshAdminState(){
		adminActive = dpm.isAdminActive(adminComponent);
		if (adminActive) {
			enableSwitch.setCheckedNoEvent(true);
			lockScreenStatus.setText(R.string.enable);
			lockScreenStatus.setTextColor(getResources().getColor(
					R.color.colorThumbTrue));
		} else {
			enableSwitch.setCheckedNoEvent(false);
			lockScreenStatus.setText(R.string.disable);
			lockScreenStatus.setTextColor(getResources().getColor(
					R.color.color_text_title_item_setting));
		}
	}
	
	/**
	 * Runs at the end of onCreate, after the fonts set there, so tv_content ends up with
	 * Roboto-Regular rather than RobotoCondensed-Regular.
	 */
	private void applyStyle() {
		ThemeManager.applyTheme(this);
		
		Typeface fontRegular = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
		Typeface fontBold = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		((TextView) findViewById(R.id.tv_title)).setTypeface(fontBold);
		((TextView) findViewById(R.id.tv_lock_screen)).setTypeface(fontBold);
		((TextView) findViewById(R.id.tv_title_content)).setTypeface(fontBold);
		((TextView) findViewById(R.id.tv_content)).setTypeface(fontRegular);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            applyStatusBarColor(statusBar, ThemeManager.colorPrimary);
        }
		findViewById(R.id.layout_action_bar).setBackgroundColor(ThemeManager.colorPrimary);
	}
	
	
	public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

	/**
	 * Below API 21: translucent status bar plus a colored placeholder view sized to the status bar
	 * height; no effect below API 19.
	 */
	public void applyStatusBarColor(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LayoutParams params = statusBar.getLayoutParams();
            params.height = getStatusBarHeight();
            statusBar.setBackgroundColor(color);
        }
    }
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a granted request refreshes here; a cancelled one is still reflected, because
		// onResume refreshes when this activity returns to the front.
		if (requestCode == 15
				&& resultCode == RESULT_OK) {
			refreshAdminState();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_divice_admin);
		/**
		 * Check do we need kill process on exit.
		 */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			killOnDestroy = extras.getBoolean("KILL");
			uninstallRequested = extras.getBoolean("UNINSTALL");
		}
		sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

		backButton = (FrameLayout) findViewById(R.id.btn_back);
		lockScreenRow = (RelativeLayout) findViewById(R.id.setting_lock_screen);
		enableSwitch = (SwitchButton) findViewById(R.id.switch_enable_lock_screen);
		lockScreenStatus = (TextView) findViewById(R.id.tv_lock_screen);
		
		backButton.setOnClickListener(clickListener);
		lockScreenRow.setOnClickListener(clickListener);
		dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, MyAdminReceiver.class);

		refreshAdminState();
		/**
		 * Apply style
		 */
		Typeface fontRegular = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Regular.ttf");
		Typeface fontBold = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		((TextView) findViewById(R.id.tv_title)).setTypeface(fontBold);
		((TextView) findViewById(R.id.tv_lock_screen)).setTypeface(fontBold);
		((TextView) findViewById(R.id.tv_title_content)).setTypeface(fontBold);
		((TextView) findViewById(R.id.tv_content)).setTypeface(fontRegular);

		// For user switch changes: on asks the system to add the admin, off removes it at once. If
		// the request is cancelled, the switch stays on until onResume syncs it back.
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(
							DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							adminComponent);
					intent.putExtra(
							DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							getString(R.string.screen_off_message));
					startActivityForResult(intent,
							15);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.fade_out);
				} else {
					dpm.removeActiveAdmin(adminComponent);
					lockScreenStatus.setText(R.string.disable);
					lockScreenStatus.setTextColor(getResources().getColor(
							R.color.color_text_title_item_setting));
				}
			}
		});

		// An active device-admin app cannot be uninstalled, so admin rights are removed before the
		// system uninstall prompt for this package is opened.
		if (uninstallRequested) {
			dpm.removeActiveAdmin(adminComponent);
			enableSwitch.setCheckedNoEvent(false);
			lockScreenStatus.setText(R.string.disable);
			lockScreenStatus.setTextColor(getResources().getColor(
					R.color.color_text_title_item_setting));

			Uri packageURI = Uri.parse("package:"+getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
			startActivity(uninstallIntent);
		} else if (!dpm.isAdminActive(adminComponent)) {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(
					DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					adminComponent);
			intent.putExtra(
					DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getString(R.string.screen_off_message));
			startActivityForResult(intent,
					15);
		}
		applyStyle();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Kills the whole process after normal teardown when KILL was true or no extras were
		// given.
		if (killOnDestroy) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		refreshAdminState();
	}
}
