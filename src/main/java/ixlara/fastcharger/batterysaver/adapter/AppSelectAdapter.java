/*
 * Binds a list of AppItem rows into a selectable app list, showing each app's icon, its name (or
 * package name when the label is null), its type text and an add or remove icon that reflects the
 * checked flag. The typeface is loaded from assets once in the constructor and applied on every
 * bind. Each getView call reuses or inflates the row, builds a fresh holder over it, then writes
 * every view so nothing from a recycled row survives.
 */
package ixlara.fastcharger.batterysaver.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;

public class AppSelectAdapter extends ArrayAdapter<AppItem> {

	private Activity activity;
	private int layoutRes;
	private ArrayList<AppItem> items;

	private Typeface typeface;

	public AppSelectAdapter(Activity context, int resId,
			ArrayList<AppItem> items) {
		// The same list goes to the superclass, so ArrayAdapter's count and items.get here index
		// one list.
		super(context, resId, items);
		this.activity = context;
		this.layoutRes = resId;
		this.items = items;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(layoutRes, null);
		}

		AppSelectHolder viewHolder = new AppSelectHolder(v);

		AppItem app = items.get(position);

		viewHolder.nameView.setTypeface(typeface);
		viewHolder.typeView.setTypeface(typeface);

		v.setTag(viewHolder);

		// A null icon clears the row's icon, so a recycled row does not show the previous item's.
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

		// Checked rows get the remove icon tinted red and unchecked rows get the add icon tinted
		// blue; both branches set image and tint, so a recycled row never keeps the other state.
		if (app.isChecked()) {
			viewHolder.checkIcon.setImageResource(R.drawable.icon_remove_app);
			viewHolder.checkIcon.setColorFilter(Color.parseColor("#F44336"));
		} else {
			viewHolder.checkIcon.setImageResource(R.drawable.icon_add_app);
			viewHolder.checkIcon.setColorFilter(Color.parseColor("#2196F3"));
		}

		return v;

	}

	class AppSelectHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView typeView;
		private ImageView checkIcon;

		AppSelectHolder(View v) {
			iconView = (ImageView) v.findViewById(R.id.img_icon);
			nameView = (TextView) v.findViewById(R.id.tv_app_name);
			typeView = (TextView) v.findViewById(R.id.tv_app_type);
			checkIcon = (ImageView) v.findViewById(R.id.img_check);
		}
	}

}
