/*
 * Draws 61 ticks, numbered 0 to 60, spread evenly over the arc and sized from the view's smaller
 * side. The eased value lives only here: setTargetValue repaints, and each onDraw moves value one
 * step and asks for another frame until it reaches the target.
 */
package ixlara.fastcharger.batterysaver.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge: a scale of ticks round 270 degrees, open at the bottom. The ticks up to the value
 * (0..100) are drawn in the scale progress colour, the rest dimmed. setTargetValue moves the
 * value toward the target one unit a frame.
 */
public class GaugeView extends View {
    private static final int TICKS = 60;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value = 0;
    private float targetValue = 0;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 2 * getResources().getDisplayMetrics().density;
        scalePaint.setStrokeWidth(width);
        scalePaint.setColor(0x40FFFFFF);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void setScaleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTargetValue(float target) {
        targetValue = target;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float tickLength = radius / 8;
        // Scales 0..100 to 0..61 lit ticks: 50 gives round(30.5) = 31, lighting ticks 0 to 30, and
        // 100 lights all 61.
        int lit = Math.round(value * (TICKS + 1) / 100);
        for (int i = 0; i <= TICKS; i++) {
            canvas.save();
            // Each tick is 4.5 degrees on from the last: tick 0 sits at 135 degrees (lower left),
            // tick 60 at 405, which is 45 degrees (lower right).
            canvas.rotate(START_ANGLE + SWEEP_ANGLE * i / TICKS, cx, cy);
            canvas.drawLine(cx + radius - tickLength, cy, cx + radius, cy, i < lit ? progressPaint : scalePaint);
            canvas.restore();
        }
        if (value != targetValue) {
            // The step is capped by the gap, so value lands exactly on the target: from 10 toward
            // 12.5 it goes 11, 12, 12.5.
            float step = Math.min(1, Math.abs(targetValue - value));
            value += targetValue > value ? step : -step;
            postInvalidateOnAnimation();
        }
    }
}
