/*
 * Binds AppItem rows into the RAM-cleaning list, showing icon, name, type, a human-readable memory
 * size and a checked or unchecked mark. Tapping a row passes its list position to the hosting
 * CleanRAMActivity's toggleProcess, so this adapter must be created with that activity. The row's
 * position is stored as the item layout's tag and read back in the click listener.
 */
package ixlara.fastcharger.batterysaver.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.activity.CleanRAMActivity;

public class CleanRamAdapter extends ArrayAdapter<AppItem> {

	private Activity activity;
	private int layoutRes;
	private ArrayList<AppItem> items;

	private Typeface regularFont;
	private Typeface condensedFont;

	public CleanRamAdapter(Activity context, int resId, ArrayList<AppItem> items) {
		super(context, resId, items);
		this.activity = context;
		this.layoutRes = resId;
		this.items = items;

		regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		condensedFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/RobotoCondensed-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(layoutRes, null);
		}

		RamItemHolder viewHolder = new RamItemHolder(v);

		AppItem app = items.get(position);
		v.setTag(viewHolder);

		// The click listener reads this position back as a string and parses it, so each bind must
		// refresh it for recycled rows.
		viewHolder.itemLayout.setTag(position);

		// With a null icon the row's icon is cleared, so a recycled row does not keep the icon of
		// whatever item it showed before.
		if (app.getIcon() != null) {
			Glide.with(activity).load("").placeholder(app.getIcon()).override(60, 60)
					.into(viewHolder.iconView);
		} else {
			viewHolder.iconView.setImageDrawable(null);
		}
		if (app.getLabel() != null) {
			viewHolder.nameView.setText(app.getLabel());
		} else {
			viewHolder.nameView.setText(app.getPackageName());
		}

		viewHolder.typeView.setText(app.getTypeName());

		// Size is shown in kB below 1024 kB, in MB below 1024 MB, otherwise in GB: 512 shows as
		// 512 kB, 2048 as 2.00 MB, and 1572864 as 1.50 GB, with unit text from string resources.
		double appMemoryKb = items.get(position).getSizeKb();

		if (appMemoryKb < 1024) {
			// %2d pads to at least two characters, so 5 kB shows as a space followed by 5.
			viewHolder.sizeView.setText(String.format("%2d", (int) appMemoryKb)
					+ activity.getString(R.string.kb));
		} else {
			if (appMemoryKb / 1024 < 1024) {
				viewHolder.sizeView.setText((String
						.format("%.2f" + activity.getString(R.string.mb),
								appMemoryKb / 1024)));
			} else {
				viewHolder.sizeView.setText((String
						.format("%.2f" + activity.getString(R.string.gb),
								appMemoryKb / (1024 * 1024))));
			}
		}

		// Checked rows show the checked drawable tinted with colorThumbTrue and unchecked rows the
		// unchecked drawable tinted with color_icon_notifi; both branches set the tint, so
		// recycled rows are reset.
		if (app.isChecked()) {
			viewHolder.checkIcon.setImageResource(R.drawable.checked);
			viewHolder.checkIcon.setColorFilter(activity.getResources()
					.getColor(R.color.colorThumbTrue));
		} else {
			viewHolder.checkIcon.setImageResource(R.drawable.unchecked);
			viewHolder.checkIcon.setColorFilter(activity.getResources()
					.getColor(R.color.color_icon_notifi));
		}

		viewHolder.nameView.setTypeface(regularFont);
		viewHolder.typeView.setTypeface(regularFont);
		viewHolder.sizeView.setTypeface(condensedFont);

		// A fresh listener is attached on each bind, and it casts the activity to
		// CleanRAMActivity, so any other host activity would throw ClassCastException on tap.
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CleanRAMActivity) activity).toggleProcess(Integer
						.parseInt(v.getTag().toString()));
			}
		});

		return v;

	}

	/**
	 * The ViewHolder class to hold references of items.
	 */
	class RamItemHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView sizeView;
		private ImageView checkIcon;
		private TextView typeView;
		private RelativeLayout itemLayout;

		RamItemHolder(View v) {
			itemLayout = (RelativeLayout) v.findViewById(R.id.btn_ram_item);
			iconView = (ImageView) v.findViewById(R.id.img_icon);
			nameView = (TextView) v.findViewById(R.id.tv_app_name);
			sizeView = (TextView) v.findViewById(R.id.tv_app_size);
			checkIcon = (ImageView) v.findViewById(R.id.img_check);
			typeView = (TextView) v.findViewById(R.id.tv_app_type);
		}
	}

}
