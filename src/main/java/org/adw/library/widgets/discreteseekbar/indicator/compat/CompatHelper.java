/*
 * Static helpers that choose a path by API level for ripples, hotspot bounds, backgrounds,
 * outlines, text alignment and two view queries. Newer levels call CompatApi21. Older levels use
 * PreLollipopDrawable, plain setBounds or the deprecated background setter, do nothing, or return
 * false.
 */
package org.adw.library.widgets.discreteseekbar.indicator.compat;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;
import org.adw.library.widgets.discreteseekbar.indicator.drawable.PreLollipopDrawable;

public class CompatHelper
{
	public static Drawable createRipple(ColorStateList colors) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return CompatApi21.createRipple(colors);
		}
		return new PreLollipopDrawable(colors);
	}

	public static void setDrawableBounds(Drawable drawable, int left, int top, int right, int bottom) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Insets the hotspot by one eighth of the width on every side. For example, bounds
			// 0,0,80,80 give a hotspot of 10,10,70,70. The drawable's own bounds are not set on
			// this path.
			int inset = (right - left) / 8;
			DrawableCompat.setHotspotBounds(drawable, left + inset, top + inset, right - inset, bottom - inset);
		} else {
			drawable.setBounds(left, top, right, bottom);
		}
	}

	/**
	 * Casts to RippleDrawable from API 21 and to PreLollipopDrawable below that, so the drawable
	 * passed must be of the matching type for the running level.
	 */
	public static void setRippleColor(Drawable drawable, ColorStateList colors)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			((RippleDrawable)drawable).setColor(colors);
		else
			((PreLollipopDrawable)drawable).setColorStateList(colors);
	}

	public static void setBackgroundCompat(View view, Drawable drawable)
	{
		// From API 16 the call goes to CompatApi21. Below that, the deprecated
		// setBackgroundDrawable is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			CompatApi21.setBackground(view, drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	public static void setOutlineProvider(View view, IndicatorDrawable indicatorDrawable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			CompatApi21.setOutlineProvider(view, indicatorDrawable);
	}

	/**
	 * Does nothing below API 17.
	 */
	public static void setTextAlignment(TextView textView, int alignment) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			CompatApi21.setTextAlignment(textView, alignment);
	}

	public static boolean hasOverlappingRendering(View view)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return CompatApi21.hasOverlappingRendering(view);
		return false;
	}

	public static boolean isInScrollingContainer(ViewParent parent)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return CompatApi21.isInScrollingContainer(parent);
		return false;
	}
}
