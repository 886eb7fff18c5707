package org.adw.library.widgets.discreteseekbar.indicator.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The touch feedback used where RippleDrawable is missing (before API 21): while its view is
 * pressed or focused it fills a circle in its bounds with the colour of the list for that state,
 * otherwise it draws nothing.
 */
public class PreLollipopDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorStateList colors;
	private boolean active;

	public PreLollipopDrawable(ColorStateList colors) {
		setColorStateList(colors);
	}

	public void setColorStateList(ColorStateList colors) {
		this.colors = colors;
		// Brings the paint colour and the pressed flag in line with the current state at once, not
		// at the next state change. The list must not be null, since onStateChange reads it here.
		onStateChange(getState());
		invalidateSelf();
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Cleared on every call: it is set only while a pressed or focused entry is in the state.
		active = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed || s == android.R.attr.state_focused) active = true;
		}
		// When the list has no entry for this state, its default colour is used.
		paint.setColor(colors.getColorForState(state, colors.getDefaultColor()));
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!active) return;
		Rect bounds = getBounds();
		// The radius is half the shorter side. For example, 40 x 30 bounds give a circle of radius
		// 15 at the centre.
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
