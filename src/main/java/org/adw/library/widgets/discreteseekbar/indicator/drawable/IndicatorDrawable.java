package org.adw.library.widgets.discreteseekbar.indicator.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The value bubble: a marker (a round head with its point at the bottom) spanning the width of
 * its bounds. It grows open out of a dot in the thumb colour at the bottom of its bounds, taking
 * on the indicator colour as it opens, and closes back into it, a frame at a time. When fully
 * open or fully closed it tells its IndicatorCallback.
 */
public class IndicatorDrawable extends Drawable {
	private static final int DURATION = 250;
	private static final int FRAME = 16;

	public interface IndicatorCallback {
		void onIndicatorShow();

		void onIndicatorHide();
	}

	private final ColorStateList colors;
	private final int thumbColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF head = new RectF();
	private int alpha = 255;
	private IndicatorCallback indicatorCallback;
	private int inset;
	private float openFraction = 0;   // 0 closed, 1 open
	private float startFraction;
	private long startTime;
	private boolean opening;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// The progress is the elapsed share of 250 ms, capped at 1, so 125 ms gives 0.5.
			float done = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
			// The animation runs from where it stood when started, so a reversal goes back from
			// the current size. Hiding from 0.6, half done, gives 0.3.
			openFraction = startFraction + ((opening ? 1f : 0f) - startFraction) * done;
			invalidateSelf();
			if (done < 1f) {
				scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
			} else if (opening) {
				// indicatorCallback must be set before any animation finishes, as it is called
				// without a check.
				indicatorCallback.onIndicatorShow();
			} else {
				indicatorCallback.onIndicatorHide();
			}
		}
	};

	public IndicatorDrawable(ColorStateList colors, int thumbColor) {
		this.colors = colors;
		this.thumbColor = thumbColor;
	}

	public void setIndicatorCallback(IndicatorCallback callback) {
		indicatorCallback = callback;
	}

	// Size of the dot the bubble grows out of and closes into
	public void setInset(int inset) {
		this.inset = inset;
	}

	public void animateShow() {
		animateTo(true);
	}

	public void animateHide() {
		animateTo(false);
	}

	// Stops the animation where it is
	public void stop() {
		unscheduleSelf(frame);
	}

	private void animateTo(boolean open) {
		opening = open;
		// Starting from the current fraction means reversing mid-way does not jump.
		startFraction = openFraction;
		startTime = SystemClock.uptimeMillis();
		scheduleSelf(frame, startTime + FRAME);
	}

	@Override
	public void draw(Canvas canvas) {
		// Only the default colour is used; the drawable's state is not consulted.
		int indicatorColor = colors.getDefaultColor();
		paint.setColor(Color.argb(
				blend(Color.alpha(thumbColor), Color.alpha(indicatorColor)),
				blend(Color.red(thumbColor), Color.red(indicatorColor)),
				blend(Color.green(thumbColor), Color.green(indicatorColor)),
				blend(Color.blue(thumbColor), Color.blue(indicatorColor))));
		// setAlpha scales the blended alpha, so 200 at alpha 128 gives 100.
		paint.setAlpha(paint.getAlpha() * alpha / 255);
		buildPath();
		canvas.drawPath(path, paint);
	}

	private int blend(int closed, int open) {
		// This is a linear mix: closed 0, open 200 at openFraction 0.25 gives 50.
		return (int) (closed + (open - closed) * openFraction);
	}

	/**
	 * The marker at the current size, scaled about the bottom centre of the bounds. Its head is a
	 * circle as wide as the bounds; the point sits where the corner of a square of that side,
	 * turned 45 degrees, would be, so the sides leave the circle at a right angle.
	 */
	private void buildPath() {
		Rect bounds = getBounds();
		// The closed size is the inset as a share of the width, at most 1. A width of 100 and an
		// inset of 20 give 0.2.
		float closedScale = Math.min(1f, inset / (float) bounds.width());
		float scale = closedScale + (1 - closedScale) * openFraction;
		float radius = bounds.width() / 2f * scale;
		float cx = bounds.exactCenterX();
		// The head centre moves from the bottom edge when scale is 0 to half a width below the top
		// when fully open.
		float cy = bounds.bottom - (bounds.bottom - (bounds.top + bounds.width() / 2f)) * scale;
		// 0.7071 is about √2/2 and 1.4142 about √2, so the point lies r√2 below the centre.
		float side = radius * 0.7071f;
		path.reset();
		path.moveTo(cx, cy + radius * 1.4142f);
		path.lineTo(cx + side, cy + side);
		head.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc runs from 45° (lower right) counter-clockwise over the top to 135° (lower left),
		// and close joins it back to the point.
		path.arcTo(head, 45, -270);
		path.close();
	}

	@Override
	public void getOutline(Outline outline) {
		buildPath();
		// setConvexPath needs a convex path, and the marker is one.
		outline.setConvexPath(path);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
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
