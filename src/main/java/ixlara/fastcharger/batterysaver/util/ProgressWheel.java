package ixlara.fastcharger.batterysaver.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress wheel: a rim circle with a bar arc over it of progress degrees (0..360), clockwise
 * from the top. The progress calls come from AsyncTask worker threads, so every change repaints
 * through postInvalidate. While spinning, a short bar turns round the rim instead.
 */
public class ProgressWheel extends View {
    private static final int SPIN_LENGTH = 60; // degrees of bar shown while spinning
    private static final int SPIN_STEP = 6;    // degrees turned per frame

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();
    private int barWidth;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * These two are written from worker threads and read in onDraw on the UI thread.
     */
    private volatile int progress = 0;
    private volatile boolean spinning = false;
    private boolean spinningRight = true;
    private int spinOffset = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = (int) (6 * getResources().getDisplayMetrics().density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(0xFFFFFFFF);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x55FFFFFF);
        // The view has no size yet here, so onSizeChanged lays the wheel out again.
        initWheel();
    }

    // Takes the view's own padding as the wheel's padding and lays the wheel out again
    public void initWheel() {
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        setupBounds();
        postInvalidate();
    }

    // The largest circle that fits inside the paddings, centred, with the bar inside the view
    private void setupBounds() {
        // The kept paddings are used here, not the view's own. setPaddings changes only these.
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        int size = Math.min(width, height);
        // The bar is inset by half its width so its stroke stays inside. A 200×200 view with a
        // 12px bar gives bounds from 6 to 194.
        float left = paddingLeft + (width - size) / 2f + barWidth / 2f;
        float top = paddingTop + (height - size) / 2f + barWidth / 2f;
        wheelBounds.set(left, top, left + size - barWidth, top + size - barWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(wheelBounds, spinOffset - 90, SPIN_LENGTH, false, barPaint);
            // Java's remainder keeps the sign, so turning left gives offsets from 0 down to -354,
            // and drawArc accepts these.
            spinOffset = (spinOffset + (spinningRight ? SPIN_STEP : -SPIN_STEP)) % 360;
            // This runs about 60 frames a second until stopSpinning; the next draw after that
            // stops the loop.
            postInvalidateDelayed(16);
        } else {
            // Progress is in degrees, so 180 draws half the wheel.
            canvas.drawArc(wheelBounds, -90, progress, false, barPaint);
        }
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        setupBounds();
        postInvalidate();
    }

    public void setWheelPadding(int left, int top, int right, int bottom) {
        setPaddings(left, top, right, bottom);
    }

    public void setProgress(int degrees) {
        progress = degrees;
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }

    public void resetProgress() {
        setProgress(0);
    }

    public void incrementProgress() {
        setProgress(progress + 1);
    }

    public void decrementProgress() {
        setProgress(progress - 1);
    }

    // One degree on, as incrementProgress
    public void stepForward() {
        incrementProgress();
    }

    // One degree back, as decrementProgress
    public void stepBackward() {
        decrementProgress();
    }

    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // The next spin starts again at the top.
        spinOffset = 0;
        postInvalidate();
    }

    // Clockwise when true
    public void setSpinningRight(boolean right) {
        // The new direction takes effect from the next frame.
        spinningRight = right;
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        postInvalidate();
    }
}
