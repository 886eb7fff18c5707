/*
 * View group that draws a seek bar's value bubble: an IndicatorDrawable painted behind one
 * TextView child. The constructor reads the indicator color, text style and elevation from the
 * DiscreteSeekBar style attributes. setIndicatorText measures the text to fix a square child size,
 * which onMeasure and onLayout then use. Showing and hiding run through the drawable's animations.
 * Its show callback reveals the text, and both show and hide callbacks are passed on to a parent
 * that implements IndicatorCallback. Attaching to a window starts the show animation, and
 * detaching stops it.
 */
package org.adw.library.widgets.discreteseekbar.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.R;
import org.adw.library.widgets.discreteseekbar.indicator.compat.CompatHelper;
import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;

public class BubbleIndicator
	extends ViewGroup
	implements IndicatorDrawable.IndicatorCallback
{
	/**
	 * Extra pixels added to the measured height.
	 */
	private int extraHeight;
	/**
	 * Side of the square text box in pixels: the larger of the text's measured width and height.
	 */
	private int indicatorSize;

	IndicatorDrawable indicatorDrawable;
	private TextView indicatorText;

	public BubbleIndicator(Context context, AttributeSet attrs, int defStyleAttr, String value, int thumbColor, int extraHeight)
	{
		super(context, attrs, defStyleAttr);
		setVisibility(View.VISIBLE);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar, R.attr
				.discreteSeekBarStyle, R.style.Widget_DiscreteSeekBar);
		// Four dp, cast to int and then doubled. For example, density 2.0 gives 16 px and density
		// 1.5 gives 12 px.
		int padding = (int)(4.0F * displayMetrics.density) * 2;
		int textAppearance = typedArray.getResourceId(R.styleable.DiscreteSeekBar_dsb_indicatorTextAppearance,
				R.style.Widget_DiscreteIndicatorTextAppearance);
		this.indicatorText = new TextView(context);
		this.indicatorText.setPadding(padding, 0, padding, 0);
		this.indicatorText.setTextAppearance(context, textAppearance);
		this.indicatorText.setGravity(Gravity.CENTER);
		this.indicatorText.setText(value);
		this.indicatorText.setMaxLines(1);
		this.indicatorText.setSingleLine(true);
		// Keeps the text centred as the gravity above asks.
		CompatHelper.setTextAlignment(this.indicatorText, View.TEXT_ALIGNMENT_CENTER);
		// The text stays hidden until onIndicatorShow is called.
		this.indicatorText.setVisibility(View.INVISIBLE);
		setPadding(padding, padding, padding, padding);
		// Overwrites the text set above with the "-"-prefixed value and sets the child's size.
		setIndicatorText(value);

		this.extraHeight = extraHeight;

		ColorStateList indicatorColor = typedArray.getColorStateList(R.styleable.DiscreteSeekBar_dsb_indicatorColor);
		this.indicatorDrawable = new IndicatorDrawable(indicatorColor, thumbColor);
		// This view is both the drawable's invalidation callback and its show/hide listener.
		// verifyDrawable accepts the drawable, so its invalidations redraw this view.
		this.indicatorDrawable.setCallback(this);
		this.indicatorDrawable.setIndicatorCallback(this);
		this.indicatorDrawable.setInset(padding);
		// Elevation defaults to 8 dp when the style gives none.
		ViewCompat.setElevation(this, typedArray.getDimension(R.styleable.DiscreteSeekBar_dsb_indicatorElevation, 8.0F * displayMetrics.density));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CompatHelper.setOutlineProvider(this, this.indicatorDrawable);
		}
		typedArray.recycle();
	}

	@Override
	public void onIndicatorHide() {
		if ((getParent() instanceof IndicatorDrawable.IndicatorCallback)) {
			((IndicatorDrawable.IndicatorCallback)getParent()).onIndicatorHide();
		}
	}

	/**
	 * The text shown and measured is the value with a leading "-". It is measured with AT_MOST
	 * screen-size specs, and the larger side becomes indicatorSize; for example, 40 px wide by 20
	 * px high gives 40. Removing and re-adding the view with square params keeps exactly one
	 * child, sized to match.
	 */
	public void setIndicatorText(String text) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		this.indicatorText.setText("-" + text);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
		this.indicatorText.measure(widthSpec, heightSpec);
		this.indicatorSize = Math.max(this.indicatorText.getMeasuredWidth(), this.indicatorText.getMeasuredHeight());
		removeView(this.indicatorText);
		addView(this.indicatorText, new FrameLayout.LayoutParams(this.indicatorSize, this.indicatorSize, Gravity.TOP
				| Gravity.LEFT));
	}

	@Override
	public void onIndicatorShow() {
		this.indicatorText.setVisibility(View.VISIBLE);
		if ((getParent() instanceof IndicatorDrawable.IndicatorCallback)) {
			((IndicatorDrawable.IndicatorCallback)getParent()).onIndicatorShow();
		}
	}

	public void startIndicator() {
		// Stops any running animation before the show animation starts.
		this.indicatorDrawable.stop();
		this.indicatorDrawable.animateShow();
	}

	public void hideIndicator() {
		this.indicatorDrawable.stop();
		// The text hides at once, while the bubble animates away.
		this.indicatorText.setVisibility(View.INVISIBLE);
		this.indicatorDrawable.animateHide();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The drawable is painted before the children, so the text sits on top of the bubble.
		this.indicatorDrawable.draw(canvas);
		super.dispatchDraw(canvas);
	}

	public CharSequence getValue() {
		return this.indicatorText.getText();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startIndicator();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.indicatorDrawable.stop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		this.indicatorText.layout(left, top, left + this.indicatorSize, top + this.indicatorSize);
		this.indicatorDrawable.setBounds(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Height is the square plus int(1.41·size − size)/2 plus extraHeight. For example, size
		// 40, padding 8 on each side and extraHeight 0 give width 56 and height 40 + 16 + 8 = 64.
		setMeasuredDimension(this.indicatorSize + getPaddingLeft() + getPaddingRight(), this.indicatorSize + 
				getPaddingTop() + getPaddingBottom() + (int)(1.41F * this.indicatorSize - this.indicatorSize) / 2 + this.extraHeight);
	}

	/**
	 * Unlike setIndicatorText, this adds no "-" and does not re-measure, so indicatorSize stays as
	 * it was.
	 */
	public void setValue(CharSequence value) {
		this.indicatorText.setText(value);
	}

	@Override
	protected boolean verifyDrawable(Drawable drawable) {
		return (drawable == this.indicatorDrawable) || (super.verifyDrawable(drawable));
	}
}
