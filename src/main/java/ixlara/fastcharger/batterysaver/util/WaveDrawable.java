package ixlara.fastcharger.batterysaver.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Pulsing waves: discs in one colour that grow from the centre out to the radius and fade out
 * as they grow, a few at a time, evenly staggered. Each starts at the given opacity (0..1; the
 * home screen's 0.2 gives faint white waves behind its icon). The wave interpolator shapes each
 * wave's growth; startAnimation loops them.
 */
public class WaveDrawable extends Drawable {
    private static final int WAVES = 3;
    private static final long DURATION = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    private final float waveAlpha;
    private int alpha = 255;
    private Interpolator waveInterpolator = new LinearInterpolator();
    private float phase = 0;

    public WaveDrawable(int color, int radius, float waveAlpha) {
        this.color = color;
        this.radius = radius;
        this.waveAlpha = waveAlpha;
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        waveInterpolator = interpolator;
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // A linear timing keeps the phase proportional to time; each wave's own shaping comes from
        // waveInterpolator.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        // The animator repeats without end, and nothing here stops it.
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        for (int i = 0; i < WAVES; i++) {
            // The waves are a third of a cycle apart: a phase of 0.5 gives 0.5, 0.833 and 0.167.
            float grown = waveInterpolator.getInterpolation((phase + (float) i / WAVES) % 1f);
            paint.setColor(color);
            // For example, colour alpha 255 with waveAlpha 0.2, grown 0.5 and alpha 255 gives 25.
            // A wave is fully clear when it reaches the radius.
            paint.setAlpha((int) (Color.alpha(color) * waveAlpha * (1 - grown) * alpha / 255));
            canvas.drawCircle(cx, cy, radius * grown, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the full diameter of the largest wave.
        return radius * 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return radius * 2;
    }

    @Override
    public void setAlpha(int alpha) {
        // This applies from the next draw, because nothing is invalidated here.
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
