package ixlara.fastcharger.batterysaver.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: a three-quarter arc turning once a second for as long as it is
 * shown. The angle follows the clock, so it turns at the same speed at any frame rate.
 */
public class CircularProgressView extends View {
    private static final int TURN_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp wide, scaled to the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF607D8B);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the arc, so the bounds move in by half its width to keep it
        // inside the view.
        float half = paint.getStrokeWidth() / 2;
        // The largest centred square is used: a 200×120 view with no padding gives a 120 square at
        // left 40.
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The angle is the position within the current second: an uptime of 12250 ms gives 250 ms,
        // which is 90°.
        float start = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
        // The -90 puts angle zero at the top, and a 270° sweep is the three-quarter arc.
        canvas.drawArc(bounds, start - 90, 270, false, paint);
        // Draws again on the next frame; a hidden view is not drawn, so it stops by itself
        postInvalidateOnAnimation();
    }
}
