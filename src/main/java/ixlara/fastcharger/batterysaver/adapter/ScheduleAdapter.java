/*
 * Binds ScheduleItem rows into the schedule list shown by ScheduleSettingActivity, where each row
 * shows the start and end time, the name of its saving mode and an enabled mark. The mode name is
 * fetched from BatteryDatabase on every bind by the schedule's mode id. Tapping the row calls the
 * activity's toggleSchedule with the position, and the more button opens ScheduleItemActivity in
 * edit mode with the position as an extra.
 */
package ixlara.fastcharger.batterysaver.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.ScheduleItemActivity;
import ixlara.fastcharger.batterysaver.activity.ScheduleSettingActivity;
import ixlara.fastcharger.batterysaver.database.BatteryDatabase;
import ixlara.fastcharger.batterysaver.util.ThemeManager;

public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {

	private ScheduleSettingActivity activity;
	private int layoutRes;
	private ArrayList<ScheduleItem> items;
	private Typeface typeface;
	/**
	 * One database helper is built in the constructor and queried for each row bound.
	 */
	private BatteryDatabase modeStore;

	public ScheduleAdapter(ScheduleSettingActivity context, int resId,
			ArrayList<ScheduleItem> items) {
		super(context, resId, items);
		this.activity = context;
		this.layoutRes = resId;
		this.items = items;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		modeStore = new BatteryDatabase(this.activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(layoutRes, null);
		}

		ScheduleHolder viewHolder = new ScheduleHolder(v);
		v.setTag(viewHolder);

		ScheduleItem schedule = items.get(position);
		viewHolder.timeView.setTypeface(typeface);
		viewHolder.modeView.setTypeface(typeface);

		// The last row hides its divider, and the others reset it to visible because a recycled
		// row may have had it hidden.
		if (position == items.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		// Each value under 10 gets a leading zero, so a start of 7:05 and an end of 22:30 become
		// "07:05 - 22:30"; values of two or more digits are printed unchanged.
		viewHolder.timeView
				.setText((schedule.getStartHour() < 10 ? "0" + schedule.getStartHour()
						: schedule.getStartHour())
						+ ":"
						+ (schedule.getStartMinute() < 10 ? "0"
								+ schedule.getStartMinute() : schedule.getStartMinute())
						+ " - "
						+ (schedule.getEndHour() < 10 ? "0" + schedule.getEndHour()
								: schedule.getEndHour())
						+ ":"
						+ (schedule.getEndMinute() < 10 ? "0"
								+ schedule.getEndMinute() : schedule.getEndMinute()));

		// Expects at least one stored mode with this id: get(0) takes the first match, and an
		// empty result throws IndexOutOfBoundsException.
		String modeName = modeStore
				.getSaveMode(String.valueOf(schedule.getModeId())).get(0)
				.getName();

		// The three built-in English names map to localized strings, and any other name is shown
		// as stored.
		if (modeName.equals("Normal Mode")) {
			viewHolder.modeView.setText(R.string.mode_normal);
		} else if (modeName.equals("Sleep Mode")) {
			viewHolder.modeView.setText(R.string.mode_sleep);
		} else if (modeName.equals("Extra Mode")) {
			viewHolder.modeView.setText(R.string.mode_extra);
		} else {
			viewHolder.modeView.setText(modeName);
		}

		viewHolder.moreIcon.setColorFilter(ThemeManager.colorHighlight);

		viewHolder.moreButton.setTag(position);
		viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ScheduleItemActivity.class);
				intent.putExtra("isEdit", true);
				// The extra named modeEdit carries the row position, not a mode id; the tag set
				// just above is unboxed back to int here.
				intent.putExtra("modeEdit", (int)v.getTag());
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.slide_in_left, R.anim.fade_out);

			}
		});

		viewHolder.itemButton.setTag(position);
		viewHolder.itemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling is delegated to the activity with the row position, and this adapter
				// does not change the item itself.
				activity.toggleSchedule(Integer.parseInt(v.getTag()
						.toString()));
			}
		});

		// Enabled rows get the checked radio drawable tinted with the theme highlight colour and
		// disabled rows the unchecked drawable in gray; the drawables are resolved by name with
		// getIdentifier on each bind.
		if (schedule.isEnabled()) {
			viewHolder.checkIcon
					.setImageBitmap(BitmapFactory.decodeResource(activity
							.getResources(),
							activity.getResources().getIdentifier(
									"radio_button_checked", "drawable",
									activity.getPackageName())));
			viewHolder.checkIcon.setColorFilter(ThemeManager.colorHighlight);
		} else {
			viewHolder.checkIcon
					.setImageBitmap(BitmapFactory.decodeResource(activity
							.getResources(), activity.getResources()
							.getIdentifier("radio_button_uncheck", "drawable",
									activity.getPackageName())));
			viewHolder.checkIcon.setColorFilter(activity.getResources()
					.getColor(R.color.color_text_gray));
		}

		return v;
	}

	class ScheduleHolder {
		private TextView timeView, modeView;
		private ImageView checkIcon;
		private ImageView moreIcon;
		private View divider;
		private LinearLayout moreButton;
		private RelativeLayout itemButton;

		ScheduleHolder(View v) {
			timeView = (TextView) v.findViewById(R.id.schedule_time);
			modeView = (TextView) v.findViewById(R.id.schedule_mode);
			checkIcon = (ImageView) v.findViewById(R.id.icon_image_check);
			moreIcon = (ImageView) v.findViewById(R.id.icon_image_more);
			moreButton = (LinearLayout) v.findViewById(R.id.icon_more);
			divider = v.findViewById(R.id.view_divider);
			itemButton = (RelativeLayout) v.findViewById(R.id.btn_item_schedule);
		}
	}

}
