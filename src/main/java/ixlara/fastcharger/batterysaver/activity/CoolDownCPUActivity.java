/*
 * Runs a "cool down" screen that stops other apps' background processes while a progress wheel and
 * status label animate. onCreate reads the KILL extra, loads the whitelist from BatteryDatabase
 * and may request an ad. It then binds the views, applies the theme and starts CoolDownTask. The
 * task's worker thread walks the running services (or running processes on older APIs). It kills
 * every package that is neither this app nor whitelisted, then fills the wheel to 361 steps. On
 * the UI thread, views fade to a done state and the scanning flag is cleared. The flag blocks back
 * navigation until then. onDestroy releases the database and, when killOnExit is set, ends the
 * process.
 */
package ixlara.fastcharger.batterysaver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ixlara.fastcharger.batterysaver.AdEventListener;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ProgressWheel;
import ixlara.fastcharger.batterysaver.util.PurchaseManager;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class CoolDownCPUActivity extends Activity {
	private BatteryDatabase whitelistStore;
	/**
	 * Counts scan steps: one per app handled, then filler steps up to 361. It is turned into a
	 * percent as progress*100/360, so 180 gives 50% and 361 gives 100% after integer division.
	 */
	private int progress = 0;
	private ProgressWheel progressWheel;
	private TextView statusText, contentText;
	private ImageView doneIcon;
	/**
	 * killOnExit defaults to true and is replaced by the KILL extra when extras exist. scanning is
	 * set by the worker thread and cleared only when the last fade-out ends; while it is true,
	 * onBackPressed does nothing.
	 */
	private boolean killOnExit = true, adShown = false, scanning = false;
	/**
	 * Package names the scan must not kill, read once from BatteryDatabase in onCreate. Entries
	 * are matched with equals against process names, cut before any ':' suffix on newer APIs.
	 */
	public ArrayList<String> whitelist = new ArrayList<>();
	private LinearLayout doneLayout;
	private FrameLayout boostView;
	private FrameLayout buttonLayout;

	private InterstitialAd interstitialAd;


	private com.facebook.ads.InterstitialAd fbAd;
	/**
	 * The done button becomes visible only after scanning is cleared. The result is set before
	 * onBackPressed, so the caller receives RESULT_OK with RESULT_MODE 11 when the activity
	 * finishes.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_btn_done:
				Intent resultIntent = new Intent();
				resultIntent.putExtra("RESULT_MODE",
						11);
				CoolDownCPUActivity.this.setResult(RESULT_OK, resultIntent);
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};

	
	public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; returns 0 when no such
        // resource id is found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

	/**
	 * Used below API 21: makes the status bar translucent and paints a placeholder view, sized to
	 * the status bar height, behind it. Below API 19 it has no effect.
	 */
	public void applyStatusBarColor(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= 19){
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LayoutParams params = statusBar.getLayoutParams();
            params.height = getStatusBarHeight();
            statusBar.setBackgroundColor(color);
        }
    }
	
	public void initViews() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		Typeface fontBold = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		boostView = (FrameLayout) findViewById(R.id.view_boost);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_cpu_cool_down);
		
		doneIcon = (ImageView) findViewById(R.id.img_fast_charge_done);
		
		doneLayout = (LinearLayout) findViewById(R.id.ll_btn_done);
		statusText = (TextView) findViewById(R.id.tv_cpu_cool_down_info);
		contentText = (TextView) findViewById(R.id.tv_cpu_cool_down_content_info);
		contentText.setTypeface(font);
		statusText.setTypeface(font);

		TextView title = (TextView) findViewById(R.id.tv_done);
		title.setTypeface(fontBold);
		buttonLayout = (FrameLayout) findViewById(R.id.button_cpu_cool_down);
		doneLayout.setOnClickListener(doneClickListener);
	}

	/**
	 * Uses boostView, so it must run after initViews. From API 21 the window's status bar is
	 * colored directly; older versions fall back to the placeholder view.
	 */
	public void applyTheme(){
		ThemeManager.applyTheme(this);
		if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeManager.colorPrimary);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            applyStatusBarColor(statusBar, ThemeManager.colorPrimary);
        }
		boostView.setBackgroundColor(ThemeManager.colorPrimary);
	}

	public void loadAdmobInterstitial() {


		/**
		 * ADMOB
		 */

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources()
				.getString(
						R.string.ad_interstitial_unit_id));
		interstitialAd.setAdListener(new AdEventListener(this) {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int code) {
				super.onAdFailedToLoad(code);
				// The Facebook interstitial is created and requested only when the AdMob request
				// fails to load.
				loadFacebookAd();
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(getString(R.string.test_id))
				.build();

		interstitialAd.loadAd(adRequest);

		/**
		 * end ADMOB
		 */
	}

	/**
	 * Uses the application context and the unit id from string resources; showResults shows this
	 * ad only when no AdMob ad is loaded.
	 */
	public void loadFacebookAd() {

		/**
		 * FACEBOOK ADS
		 */
		fbAd = new com.facebook.ads.InterstitialAd(
				this.getApplication(),getString(R.string.facebook_ads_interstitial));
			fbAd.loadAd();
		/**
		 * end FACEBOOK ADS.
		 */
	}
	
	public void finish(){
		super.finish();
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while scanning is true, which lasts from the start of the worker's scan
		// until the last fade-out ends.
		if (!scanning) {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cool_down_cpu);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean returns false for a missing key, so extras without KILL turn the process
			// kill off; no extras at all keep the default true.
			killOnExit = extras.getBoolean("KILL");
		}
		// Asks the system to close open system dialogs, such as the notification shade.
		sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		whitelistStore = new BatteryDatabase(
				CoolDownCPUActivity.this.getApplicationContext());
		whitelist = null;
		// The background scan reads this list as loaded here, without reloading it.
		whitelist = whitelistStore.getIgnoredApps();

		// Ads are requested only when PurchaseManager allows in-app content; the same check gates
		// showing them in showResults.
		if (PurchaseManager.shouldShowInApp(getApplicationContext()))
			loadAdmobInterstitial();
		initViews();
		applyTheme();
		// The counter and the wheel are reset together so the percentage and the wheel position
		// both start from zero.
		progress = 0;
		progressWheel.resetProgress();
		// Runs on the thread-pool executor rather than the default serial one, so the scan does
		// not queue behind other AsyncTasks.
		new CoolDownTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[0]);
	}

	@Override
	public void onDestroy() {
		if (whitelist != null)
			whitelist.clear();
		whitelist = null;

		interstitialAd = null;

		if (fbAd != null) {
			fbAd.destroy();
		}

		if (whitelistStore != null) {
			whitelistStore.closeDatabase();
			whitelistStore = null;
		}

		super.onDestroy();
		// Runs after super.onDestroy and after the database is closed; killing the process ends
		// every other component running in it too.
		if(killOnExit){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Scans off the main thread. percent and label are written by the worker through setProgress
	 * and read on the UI thread in onProgressUpdate.
	 */
	public class CoolDownTask extends AsyncTask<Void, Void, Void> {
		String percent, label;
		protected Void scanProcesses(Void... params) {
			scanning = true;
			try {
				final ActivityManager am;
				final List<RunningServiceInfo> procList;
				final List<RunningAppProcessInfo> runningAppsList;
				final PackageManager pm = getPackageManager();
				// Strictly above API 21 the running-services list is used; API 21 and below use
				// running app processes.
				if (Build.VERSION.SDK_INT > 21) {
					am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					procList = am.getRunningServices(Integer.MAX_VALUE);
				
					// Groups services by package so each package is handled once, however many
					// services it runs.
					Hashtable<String, List<RunningServiceInfo>> uniqueProcs = new Hashtable<>();

					for (int i = 0; i < procList.size(); i++) {
						String packageName = procList.get(i).service
								.getPackageName();
						if (uniqueProcs.get(packageName) == null) {
							List<RunningServiceInfo> serviceList = new ArrayList<>();
							serviceList.add(procList.get(i));
							uniqueProcs.put(packageName, serviceList);
						} else {
							uniqueProcs.get(packageName).add(procList.get(i));
						}
					}

					Set<String> uniqueProcKeys = uniqueProcs.keySet();
					for (Iterator<String> i = uniqueProcKeys.iterator(); i
							.hasNext();) {

						String packageName = i.next();
						List<RunningServiceInfo> serviceInfoList = uniqueProcs
								.get(packageName);

						// The first service's process name is cut at ':' to get its base, e.g.
						// "com.example.app:remote" gives "com.example.app". Names containing this
						// app's own package are skipped entirely and not counted.
						CharSequence applicationName = null;
						/**
						 * To avoid to kill own
						 */

						if (!serviceInfoList.get(0).process.split(":")[0]
								.contains(getPackageName())) {
							boolean ignored = false;
							for (int index = 0; index < whitelist.size(); index++) {
								if (serviceInfoList.get(0).process.split(":")[0]
										.equals(whitelist.get(index))) {
									ignored = true;
									break;
								}
							}
							// Whitelisted packages are spared but are still labeled and counted in
							// the progress.
							if(!ignored){
								am.killBackgroundProcesses(serviceInfoList
										.get(0).process.split(":")[0]);
							}
							
							// Looks up a readable label for the status line; if the package is
							// unknown, the raw base process name is shown instead.
							try {
								ApplicationInfo info = pm
										.getApplicationInfo(
												serviceInfoList.get(0).process
														.split(":")[0],
												PackageManager.GET_META_DATA);
								applicationName = pm
										.getApplicationLabel(info);
							} catch (PackageManager.NameNotFoundException e) {
								applicationName = serviceInfoList.get(0).process.split(":")[0];
							}
							/**
							 * Update progress
							 */
							setProgress((progress * 100 / 360) + "%",
									getText(R.string.scanning)+" " + applicationName);
							publishProgress();
							progressWheel
									.incrementProgress();
							progress++;
							try {
								// Pauses 50 ms per app, so N apps add about N*50 ms; 20 apps add
								// about one second.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}

					uniqueProcs.clear();

				} else {
					am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					runningAppsList = am
							.getRunningAppProcesses();
					CharSequence applicationName = null;
					for (RunningAppProcessInfo processInfo : runningAppsList) {
						// Older APIs use the full process name with no ':' split, both for the
						// own-package check and for the whitelist match.
						if (!processInfo.processName.contains(getPackageName())) {
							boolean ignored = false;
							for (int index = 0; index < whitelist.size(); index++) {
								if (processInfo.processName
										.equals(whitelist.get(index))) {
									ignored = true;
									break;
								}
							}
							if (!ignored) {
								am.killBackgroundProcesses(processInfo.processName);
							}

							try {
								ApplicationInfo info = pm
										.getApplicationInfo(
												processInfo.processName,
												PackageManager.GET_META_DATA);
								applicationName = pm
										.getApplicationLabel(info);
							} catch (PackageManager.NameNotFoundException e) {
								applicationName = processInfo.processName;
							}
							setProgress((progress * 100 / 360) + "%",
									getText(R.string.scanning)+" " + applicationName);
							publishProgress();
							progressWheel
									.incrementProgress();
							progress++;

							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}
				/**
				 * Run the remaining progress up to full.
				 */
				while (progress < 361) {
					progressWheel.incrementProgress();
					progress++;
					publishProgress();
					// Filler steps sleep only 10 ms. Starting from 0 that is 361 steps, about 3.6
					// s, and fewer when apps were scanned.
					setProgress((progress * 100 / 360) + "%",
							getText(R.string.scanning) + " "
									+ getText(R.string.btn_optimize) + " CPU, GPU, RAM");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
			}
			// Any exception in the scan is swallowed and ends it early; the task still returns,
			// and onPostExecute shows the done state.
			return null;
		}

		public void setProgress(String _percent, String _label) {
			percent = _percent;
			label = _label;
		}

		/**
		 * Runs on the UI thread after the scan. Three fade-outs start together, and the end of
		 * each one fades in the next view: done icon, "device cool" text, done button.
		 */
		protected void showResults(Void result) {
			super.onPostExecute(result);
			buttonLayout.setVisibility(View.GONE);
			Animation fadeOut = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);
			buttonLayout.startAnimation(fadeOut);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					doneIcon.setVisibility(View.VISIBLE);
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_in);
					doneIcon.startAnimation(fadeIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

			statusText.setVisibility(View.INVISIBLE);
			Animation statusTextFadeOut = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);
			statusText.startAnimation(statusTextFadeOut);
			statusTextFadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					statusText.setText(getString(R.string.device_cool));
					statusText.setVisibility(View.VISIBLE);
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_in);
					statusText.startAnimation(fadeIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

			contentText.setVisibility(View.INVISIBLE);
			Animation contentTextFadeOut = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);
			contentText.startAnimation(contentTextFadeOut);
			contentTextFadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					doneLayout.setVisibility(View.VISIBLE);
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_in);
					doneLayout.startAnimation(fadeIn);
					
					// Clearing the flag here, once the done button appears, is what lets back
					// navigation finish the activity again.
					scanning = false;

					if ((interstitialAd != null || fbAd != null)
							&& PurchaseManager
									.shouldShowInApp(getApplicationContext())) {
						// AdMob is preferred; the Facebook ad is shown only when no AdMob ad is
						// loaded.
						if (interstitialAd != null && interstitialAd.isLoaded()) {
							interstitialAd.show();
						} else if (fbAd != null && fbAd.isAdLoaded()) {
							fbAd.show();
						}
						adShown = true;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});
		}

		protected void updateStatusText(Void... result) {
			// Only the label is displayed. It holds whatever value the worker set most recently,
			// which may already belong to a later step.
			contentText.setText(label);
		}

		@Override
		protected void onPostExecute(Void result) {
			showResults(result);
		}

		@Override
		protected void onProgressUpdate(Void... result) {
			updateStatusText(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return scanProcesses(params);
		}
	}

}
