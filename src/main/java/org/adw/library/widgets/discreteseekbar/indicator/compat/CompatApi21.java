package org.adw.library.widgets.discreteseekbar.indicator.compat;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;

/**
 * The platform calls CompatHelper makes once the SDK level allows them.
 */
public class CompatApi21 {

	// A ripple with no content and no mask: it spreads round its hotspot bounds
	public static Drawable createRipple(ColorStateList colors) {
		return new RippleDrawable(colors, null, null);
	}

	// The view's outline, and with it its elevation shadow, follows the bubble's shape
	public static void setOutlineProvider(View view, final IndicatorDrawable indicatorDrawable) {
		// The provider holds the drawable and asks it for the outline whenever the platform needs
		// one.
		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				indicatorDrawable.getOutline(outline);
			}
		});
	}

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setTextAlignment(TextView textView, int alignment) {
		textView.setTextAlignment(alignment);
	}

	public static boolean hasOverlappingRendering(View view) {
		return view.hasOverlappingRendering();
	}

	// True inside a container that delays its children's pressed state, such as a scrolling one
	public static boolean isInScrollingContainer(ViewParent parent) {
		// A parent that is not a ViewGroup, such as the view root, gives false.
		return parent instanceof ViewGroup && ((ViewGroup) parent).shouldDelayChildPressedState();
	}
}
