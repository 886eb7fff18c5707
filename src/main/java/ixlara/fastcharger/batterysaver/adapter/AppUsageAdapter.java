/*
 * Binds AppItem rows into a memory-usage list where each row shows icon, name, running or stopped
 * status, and the app's share of total device memory as a percent and a progress bar. Total memory
 * is re-read from /proc/meminfo on every bind by readTotalMemoryMb. The stop button opens the
 * system app details screen for that package through startActivityForResult with request code 4,
 * first recording the row's position and package name in static fields.
 */
package ixlara.fastcharger.batterysaver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;

public class AppUsageAdapter extends ArrayAdapter<AppItem> {

	private Activity activity;
	private int layoutRes;
	private ArrayList<AppItem> apps;
	private Typeface regularFont;
	private Typeface condensedFont;
	private Typeface boldFont;
	/**
	 * Holds the percent computed for the most recently bound row; each getView overwrites it.
	 */
	float usagePercent;

	/**
	 * Static, so the position and package name from the last stop click are readable from other
	 * classes without a reference to this adapter; both are written only by the stop button's
	 * listener.
	 */
	public static int lastPosition;
	public static String lastPackageName;

	/**
	 * Total memory in MB, written as a side effect of readTotalMemoryMb.
	 */
	private int memoryMb;

	public AppUsageAdapter(Activity context, int resource, ArrayList<AppItem> apps) {
		super(context, resource, apps);
		this.activity = context;
		this.layoutRes = resource;
		this.apps = apps;
		regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		condensedFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
	}

	// Reads the total memory (first line of /proc/meminfo, in kB) and returns it in MB, or -1 on I/O failure.
	public long readTotalMemoryMb() {
		long total = -1L;
		try {
			BufferedReader buffer = new BufferedReader(new FileReader("/proc/meminfo"), 1 << 13);
			// The first token after the label is the kB count, and integer division by 1024
			// truncates, so 3915324 kB becomes 3823 MB.
			memoryMb = Integer.valueOf(buffer.readLine().split("\\s+")[1]).intValue() / 1024;
			buffer.close();
			total = memoryMb;
		} catch (IOException e) {
		}
		return total;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(layoutRes, null);

		}

		AppUsageHolder viewHolder = new AppUsageHolder(v);

		AppItem app = apps.get(position);

		v.setTag(viewHolder);
		// The row's position rides on the button as its tag, so the click listener finds the
		// tapped item from the view rather than from the bind call.
		viewHolder.stopButton.setTag(Integer.valueOf(position));

		if (app.getIcon() != null) {
			Glide.with(activity).load("").placeholder(app.getIcon()).override(60, 60).into(viewHolder.iconView);
		} else {
			viewHolder.iconView.setImageDrawable(null);
		}

		if (app.getLabel() != null) {
			viewHolder.nameView.setText(app.getLabel());
		} else {
			viewHolder.nameView.setText(app.getPackageName());
		}

		// Stopped apps get a disabled button, so the details screen can be opened only for running
		// ones.
		if (!app.running) {
			viewHolder.stopButton.setEnabled(false);
			viewHolder.statusView.setText(R.string.stoped);
		} else {
			viewHolder.stopButton.setEnabled(true);
			viewHolder.statusView.setText(R.string.running);
		}

		viewHolder.stopButton.setOnClickListener(new View.OnClickListener() {

			private String packageName;

			@Override
			public void onClick(View v) {
				this.packageName = apps.get((Integer) v.getTag()).getPackageName();
				lastPosition = (Integer) v.getTag();
				lastPackageName = this.packageName;
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.parse("package:" + this.packageName));

				activity.startActivityForResult(intent, 4);
			}
		});

		int appMemoryKb = apps.get(position).getSizeKb();
		// If reading fails this is -1, which makes the computed percent negative.
		long totalMemoryMb = readTotalMemoryMb();
		// appMemoryKb / 1024f keeps the fraction of a megabyte; for example, 51200 kB against
		// 4096 MB gives 50 * 100 / 4096 = 1.2%, and 6656 kB gives 6.5 * 100 / 4096 = 0.16%, shown
		// as 0.2%.
		usagePercent = appMemoryKb / 1024f * 100.0f / totalMemoryMb;
		String formatString = String.format("%.1f", usagePercent);
		viewHolder.percentView.setText(formatString + "%");
		// The cast binds before the multiply, so the percent is truncated first: 1.2% gives 1 * 5
		// = 5, and anything under 1% gives 0.
		viewHolder.progressBar.setProgress((int) usagePercent * 5);

		viewHolder.nameView.setTypeface(regularFont);
		viewHolder.statusView.setTypeface(condensedFont);
		viewHolder.percentView.setTypeface(condensedFont);
		viewHolder.stopButton.setTypeface(boldFont);

		return v;

	}

	/**
	 * The ViewHolder class to hold references of items.
	 */
	class AppUsageHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView statusView;
		private TextView stopButton;
		private ProgressBar progressBar;
		private TextView percentView;

		AppUsageHolder(View v) {
			iconView = (ImageView) v.findViewById(R.id.img_icon);
			nameView = (TextView) v.findViewById(R.id.tv_app_name);
			statusView = (TextView) v.findViewById(R.id.tv_status);
			stopButton = (TextView) v.findViewById(R.id.btn_stop);
			progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			percentView = (TextView) v.findViewById(R.id.tv_percent);
		}
	}

}
