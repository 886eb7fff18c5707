/*
 * Binds saving-mode records (AppInfo) into a radio-style list hosted by a dialog, marking the mode
 * that is active or matches currentModeId. The three built-in names map to localized titles with
 * descriptions, and any other name is shown as is with no description. A tap either hands the mode
 * id to ScheduleItemActivity and dismisses the dialog, or asks DialogManager to show the mode's
 * details. A long press in BatterySaverActivity opens an edit menu unless the mode is marked
 * non-editable.
 */
package ixlara.fastcharger.batterysaver.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.rey.material.widget.LinearLayout;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.DialogManager;
import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.BatterySaverActivity;
import ixlara.fastcharger.batterysaver.activity.ScheduleItemActivity;
import ixlara.fastcharger.batterysaver.util.AppInfo;

public class SaveModeAdapter extends ArrayAdapter<AppInfo> {

	private Activity activity;
	private int layoutRes;
	private ArrayList<AppInfo> modes;
	/**
	 * The dialog hosting this list; it is dismissed after a pick in ScheduleItemActivity and
	 * otherwise passed on to DialogManager.
	 */
	private Dialog dialog;
	/**
	 * Id of a mode to mark as selected, in addition to any mode whose active flag is 1.
	 */
	private int currentModeId;
	private Typeface regularFont;
	private Typeface boldFont;

	public SaveModeAdapter(Activity context, int resId,
			ArrayList<AppInfo> items, int currentModeId, Dialog dialog) {
		super(context, resId, items);
		this.activity = context;
		this.layoutRes = resId;
		this.modes = items;
		this.dialog = dialog;
		this.currentModeId = currentModeId;
		regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(layoutRes, null);
		}

		AppInfo mode = modes.get(position);

		SaveModeHolder viewHolder = new SaveModeHolder(v);
		// Both listeners parse this position back from the tapped view to find the mode.
		viewHolder.container.setTag(position);

		viewHolder.nameView.setTypeface(regularFont);
		viewHolder.contentView.setTypeface(regularFont);

		// Only the last row hides its divider; every other row sets it visible again, undoing a
		// hidden state left by recycling.
		if (position == modes.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		// Matching is on the exact, case-sensitive stored English name; a mode with any other name
		// falls to the last branch.
		if (mode.getName().equals("Normal Mode")) {
			viewHolder.nameView.setText(R.string.mode_normal);
			viewHolder.contentView.setText(R.string.content_mode_normal);
			viewHolder.contentView.setVisibility(View.VISIBLE);
		} else if (mode.getName().equals("Sleep Mode")) {
			viewHolder.nameView.setText(R.string.mode_sleep);
			viewHolder.contentView.setText(R.string.content_mode_sleep);
			viewHolder.contentView.setVisibility(View.VISIBLE);
		} else if (mode.getName().equals("Extra Mode")) {
			viewHolder.nameView.setText(R.string.mode_extra);
			viewHolder.contentView.setText(R.string.content_mode_extra);
			viewHolder.contentView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nameView.setText(mode.getName());
			viewHolder.contentView.setVisibility(View.GONE);
		}

		// Fetched straight from the row rather than through the holder; the drawable is looked up
		// by name at runtime with getIdentifier and decoded to a bitmap on every bind.
		ImageView checkIcon = (ImageView) v
				.findViewById(R.id.icon_image_check);

		// A row is shown selected if its active flag is 1 or its id equals currentModeId.
		if (mode.getActive() == 1 || currentModeId == mode.getId()) {
			checkIcon
					.setImageBitmap(BitmapFactory.decodeResource(activity
							.getResources(), activity.getResources()
							.getIdentifier("radio_button_checked", "drawable",
									activity.getPackageName())));
			checkIcon.setColorFilter(activity.getResources().getColor(
					R.color.colorThumbTrue));

		} else {
			checkIcon
					.setImageBitmap(BitmapFactory.decodeResource(activity
							.getResources(), activity.getResources()
							.getIdentifier("radio_button_uncheck", "drawable",
									activity.getPackageName())));
			checkIcon.setColorFilter(activity.getResources().getColor(
					R.color.color_icon_notifi));
		}

		viewHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In ScheduleItemActivity the tap passes the mode's id to selectMode; elsewhere
				// the mode object and its position go to DialogManager together with the dialog.
				if (activity instanceof ScheduleItemActivity) {
					((ScheduleItemActivity) activity)
							.selectMode(modes.get(
									Integer.parseInt(v.getTag().toString()))
									.getId());
					dialog.dismiss();
				} else {
					DialogManager dialogManager = new DialogManager(activity);
					dialogManager.showSaveModeInfo(
							activity,
							modes.get(Integer.parseInt(v.getTag().toString())),
							dialog,
							Integer.parseInt(v.getTag().toString()));
				}
			}
		});

		viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// In BatterySaverActivity this returns true (press consumed) whether it shows the
				// snackbar or the edit menu; any other host returns false, so the press is not
				// consumed.
				if (activity instanceof BatterySaverActivity) {
					// Editability is a string flag, and only the exact value "false" blocks
					// editing; anything else opens the menu.
					if (modes.get(Integer.parseInt(v.getTag().toString()))
							.getEditable().equals("false")) {
						SnackbarManager.show(
								Snackbar
										.with(activity)
										.text(R.string.it_is_fixed_mode)
										.textTypeface(regularFont)
										.actionLabel(R.string.close)
										.actionLabelTypeface(boldFont)
										.actionColor(Color.parseColor("#FF8A80"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
						return true;
					} else {
						DialogManager dialogManager = new DialogManager(activity);
						dialogManager.showEditMenu((BatterySaverActivity) activity, Integer.parseInt(v.getTag().toString()));
					}
					return true;
				}
				return false;
			}
		});

		return v;
	}

	/**
	 * The ViewHolder class to hold references of items.
	 */
	class SaveModeHolder {
		private LinearLayout container;
		private TextView nameView, contentView;
		private View divider;

		SaveModeHolder(View v) {
			container = (LinearLayout) v.findViewById(R.id.btn_item_save);
			nameView = (TextView) v.findViewById(R.id.save_mode_name);
			contentView = (TextView) v.findViewById(R.id.save_mode_name_content);
			divider = v.findViewById(R.id.view_divide);
		}
	}

}
