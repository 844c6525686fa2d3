/*
 * Draws an indeterminate progress spinner as one arc whose start turns with an endlessly repeating
 * rotation animator, while its length grows toward maxSweepAngle and shrinks toward minSweepAngle
 * in turn. The grow and shrink animators start each other from their end listeners. At each switch
 * between them, rotationOffset is shifted and forward is flipped so that the arc does not jump.
 * Becoming visible starts the cycle, and hiding or detaching cancels it; cancelled animators stop
 * the chain because the end listeners check isActive. Every animated value goes through a setter
 * that invalidates, and onDraw turns the shared fields into one drawArc call.
 */
package com.talnero.paysdk.base.widget.circularprogress;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.R;

public class SPCircularProgressView extends View {

    private static final Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * Side of the square drawing area in pixels, set by onMeasure and onSizeChanged as the smaller
     * dimension.
     */
    private int size = 0;

    private float strokeWidth;
    private float sweepSpeed;
    private float rotationSpeed;
    private int minSweepAngle;
    private int maxSweepAngle;

    private int color;
    /**
     * Accumulated angle subtracted from the rotation angle; each phase switch adds to it so the
     * drawn arc stays continuous.
     */
    private float rotationOffset = 0;
    private float currentRotationAngle = 0;
    /**
     * True while the arc grows with its start fixed, false while it shrinks with its leading end
     * fixed.
     */
    private boolean forward;
    private float currentSweepAngle;

    //init 时赋值 !!
    private RectF bounds;
    private Paint paint;

    private ValueAnimator rotationAnimator;
    private ValueAnimator sweepGrowAnimator;
    private ValueAnimator sweepShrinkAnimator;
    private ValueAnimator fadeAnimator;

    private AnimatorUpdateListener rotationListener;
    private AnimatorUpdateListener sweepListener;
    private AnimatorUpdateListener endFadeListener;
    private AnimatorUpdateListener shrinkSweepListener;
    private CancellableAnimatorListener growEndListener;
    private CancellableAnimatorListener shrinkEndListener;

    /**
     * Fraction of the sweep that is drawn, 1 for the whole arc; only the fade animator lowers it
     * toward 0.
     */
    private float endRatio = 1f;
    /**
     * True for the first grow after startAnimation, so that grow starts from 0 instead of from
     * minSweepAngle.
     */
    private boolean sweepFromZero;

    private Interpolator rotationInterpolator = new LinearInterpolator();
    private Interpolator sweepInterpolator = new SweepInterpolator();

    /**
     * Last visibility seen by onVisibilityChanged; because it starts as INVISIBLE, the first
     * VISIBLE change starts the animation.
     */
    private int visibility = View.INVISIBLE;

    private String tag = "SPCircularProgressView";

    public int getColor() {
        return color;
    }

    public int getStrokeWidth() {
        return (int) strokeWidth;
    }

    public SPCircularProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public SPCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SPCircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Insets the arc rectangle by padding and stroke width, e.g. size 100, padding 10, stroke 4
     * gives 14,14 to 86,86. bounds must already exist.
     */
    private void updateBounds() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        bounds.set(left + strokeWidth, top + strokeWidth, size - left - strokeWidth, size - top - strokeWidth);
    }

    private void applyPaintStyle() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The start follows the rotation, pulled back by rotationOffset; Java's % keeps the sign,
        // so the angle may be negative.
        float startAngle = currentRotationAngle - rotationOffset;
        float sweepAngle = currentSweepAngle;

        // While shrinking, the start moves by 360 minus the sweep so the leading end stays put,
        // e.g. offset 60, rotation 0: sweep 300 spans 0..300, and sweep 100 spans 200..300.
        if (!forward) {
            // 顺逆时针
            startAngle += (360 - sweepAngle);
        }
        startAngle %= 360;

        // Only while fading: keeps endRatio of the sweep, e.g. 200 × 0.25 = 50, and advances the
        // start angle using the removed 150.
        if (endRatio < 1f) {
            float newSweep = sweepAngle * endRatio;
            float sweepReduce = sweepAngle - newSweep;
            startAngle = (startAngle + sweepReduce) % 360;
            startAngle += sweepReduce;
            startAngle %= 360;
            sweepAngle = newSweep;
        }

        // useCenter false draws only the stroked arc, not a pie wedge.
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int xpad = (getPaddingLeft() + getPaddingRight());
        int ypad = (getPaddingTop() + getPaddingBottom());
        int width = getMeasuredWidth() - xpad;
        int height = getMeasuredHeight() - ypad;

        // Forces a square content area of the smaller side, e.g. 200×120 measured with 10 padding
        // on each side gives content 180×100, size 100 and a final size of 120×120.
        size = width >= height ? height : width;
        setMeasuredDimension(size + xpad, size + ypad);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Here size comes from the full view size, padding included; updateBounds then takes the
        // padding off.
        size = (w >= h) ? h : w;
        updateBounds();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug(tag,"onDetachedFromWindow");
        // Cancels the animators while detached and resets the remembered visibility, so a later
        // VISIBLE change starts them again.
        stopAnimation();
        visibility = View.INVISIBLE;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int newVisibility) {
        super.onVisibilityChanged(changedView, newVisibility);
        // Repeated notifications of the same value are ignored, so a running animation is not
        // restarted.
        if (visibility != newVisibility) {
            visibility = newVisibility;
            if (visibility == View.VISIBLE) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    /**
     * Cancels any fade, resets endRatio to 1 and makes the first grow start from 0. It then
     * reattaches the listeners and starts the rotation and the grow that begins the grow–shrink
     * chain.
     */
    public void startAnimation() {
        fadeAnimator.cancel();
        resetSweep();
        addListeners();
        rotationAnimator.start();
        sweepGrowAnimator.start();
    }

    /**
     * Cancelling first fires each end listener with its cancelled flag set, so neither one
     * schedules the next phase.
     */
    public void stopAnimation() {
        cancelAnimators();
        removeListeners();
    }

    public void setColor(int color) {
        this.color = color;
        applyPaintStyle();
        invalidate();
    }

    /**
     * A new stroke width changes both the paint and the inset, so the bounds are recomputed.
     */
    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        applyPaintStyle();
        updateBounds();
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        getVisibility();
        super.setVisibility(visibility);

    }

    private void setCurrentRotationAngle(float currentRotationAngle) {
        this.currentRotationAngle = currentRotationAngle;
        invalidate();
    }

    private void setCurrentSweepAngle(float currentSweepAngle) {
        this.currentSweepAngle = currentSweepAngle;
        invalidate();
    }

    private void setEndRatio(float endRatio) {
        this.endRatio = endRatio;
        invalidate();
    }

    /**
     * Switching from shrink to grow: adding minSweepAngle keeps the start where it was, e.g. min
     * 100, offset 60: the backward start rot−60+260 equals the forward start rot−160, modulo 360.
     */
    private void startForward() {
        forward = true;
        rotationOffset += minSweepAngle;
    }

    /**
     * Switching from grow to shrink: adding 360 − maxSweepAngle cancels the 360 − sweep that
     * onDraw adds at full sweep, so the arc is unchanged at the switch; e.g. max 300 adds 60.
     */
    private void startBackward() {
        forward = false;
        rotationOffset += (360 - maxSweepAngle);
    }

    private void resetSweep() {
        sweepFromZero = true;
        endRatio = 1f;
    }

    private void cancelAnimators() {
        rotationAnimator.cancel();
        sweepGrowAnimator.cancel();
        sweepShrinkAnimator.cancel();
        fadeAnimator.cancel();
    }

    private void removeListeners() {
        if (rotationListener != null)
            rotationAnimator.removeUpdateListener(rotationListener);
        if (growEndListener != null)
            sweepGrowAnimator.removeUpdateListener(sweepListener);
        if (endFadeListener != null)
            fadeAnimator.removeUpdateListener(endFadeListener);
        if (shrinkSweepListener != null)
            sweepShrinkAnimator.removeUpdateListener(shrinkSweepListener);

        if (growEndListener != null) {
            sweepGrowAnimator.removeListener(growEndListener);
        }
        if (shrinkEndListener != null) {
            sweepShrinkAnimator.removeListener(shrinkEndListener);
        }
    }

    /**
     * Removes the listeners first because createAnimators already attached them, so each one ends
     * up attached once.
     */
    private void addListeners() {
        removeListeners();
        rotationAnimator.addUpdateListener(rotationListener);
        sweepGrowAnimator.addUpdateListener(sweepListener);
        sweepGrowAnimator.addListener(growEndListener);
        sweepShrinkAnimator.addUpdateListener(shrinkSweepListener);
        sweepShrinkAnimator.addListener(shrinkEndListener);
        fadeAnimator.addUpdateListener(endFadeListener);
    }

    private void createAnimators() {
        // One full turn takes 2000 / rotationSpeed ms, e.g. speed 2 gives 1000 ms; rotationSpeed
        // must be positive.
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setInterpolator(rotationInterpolator);
        rotationAnimator.setDuration((long) (2000f / rotationSpeed));

        if (rotationListener == null) {
            rotationListener = new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    setCurrentRotationAngle(value);
                }
            };
        }

        rotationAnimator.addUpdateListener(rotationListener);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

        sweepGrowAnimator = ValueAnimator.ofFloat(0f, 1f);
        sweepGrowAnimator.setInterpolator(sweepInterpolator);
        // Grow and shrink each last 600 / sweepSpeed ms, e.g. speed 1.5 gives 400 ms.
        sweepGrowAnimator.setDuration((long) (600f / sweepSpeed));

        if (sweepListener == null) {
            sweepListener = new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    float sweepAngle;
                    // E.g. min 20, max 300, value 0.5 gives 150 on the first grow and 160 on later
                    // grows.
                    if (sweepFromZero) {
                        sweepAngle = maxSweepAngle * value;
                    } else {
                        sweepAngle = minSweepAngle + (maxSweepAngle - minSweepAngle) * value;
                    }
                    setCurrentSweepAngle(sweepAngle);
                }
            };
        }

        sweepGrowAnimator.addUpdateListener(sweepListener);

        growEndListener = new CancellableAnimatorListener() {
            @Override
            protected void onEnded(Animator animator) {
                // Only a grow that ended without being cancelled hands over to the shrink; a
                // cancelled grow stops the chain here.
                if (isActive()) {
                    sweepFromZero = false;
                    startBackward();
                    sweepShrinkAnimator.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Sets the direction at grow start, so the first grow after startAnimation is
                // forward without calling startForward and without changing the offset.
                forward = true;
            }
        };

        sweepGrowAnimator.addListener(growEndListener);

        // The shrink animates the sweep angle itself, from max down to min.
        sweepShrinkAnimator = ValueAnimator.ofFloat((float) maxSweepAngle, (float) minSweepAngle);
        sweepShrinkAnimator.setInterpolator(sweepInterpolator);
        sweepShrinkAnimator.setDuration((long) (600f / sweepSpeed));

        if (shrinkSweepListener == null) {
            shrinkSweepListener = new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    setCurrentSweepAngle(value);
                }
            };
        }

        sweepShrinkAnimator.addUpdateListener(shrinkSweepListener);

        if (shrinkEndListener == null) {
            shrinkEndListener = new CancellableAnimatorListener() {
                @Override
                protected void onEnded(Animator animator) {
                    // The end of the shrink starts the next grow, which closes the loop that
                    // repeats until it is cancelled.
                    if (isActive()) {
                        startForward();
                        sweepGrowAnimator.start();
                    }
                }
            };
        }

        sweepShrinkAnimator.addListener(shrinkEndListener);

        // The fade takes endRatio linearly from 1 to 0 over 200 ms.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setInterpolator(linearInterpolator);
        fadeAnimator.setDuration(200);

        if (endFadeListener == null) {
            endFadeListener = new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    setEndRatio(1f - valueAnimator.getAnimatedFraction());
                }
            };
        }

        fadeAnimator.addUpdateListener(endFadeListener);
    }

    /**
     * Missing attributes fall back to resource defaults; the color falls back to fully
     * transparent, so nothing shows unless a color is set. The animators are built here because
     * their durations and ranges depend on these values.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SPCircularProgressView, defStyle, 0);

        Resources res = getResources();

        this.strokeWidth = a.getDimension(R.styleable.SPCircularProgressView_sp_cpv_stroke_width, res.getDimension(R.dimen.sp_cpv_default_stroke_width));
        this.sweepSpeed = a.getFloat(R.styleable.SPCircularProgressView_sp_cpv_sweep_speed, Float.parseFloat(res.getString(R.string.sp_cpv_default_sweep_speed)));
        this.rotationSpeed = a.getFloat(R.styleable.SPCircularProgressView_sp_cpv_rotation_speed, Float.parseFloat(res.getString(R.string.sp_cpv_default_rotation_speed)));
        this.color = a.getColor(R.styleable.SPCircularProgressView_sp_cpv_color, 0x00000000);
        this.minSweepAngle = a.getInteger(R.styleable.SPCircularProgressView_sp_cpv_min_sweep_angle, res.getInteger(R.integer.sp_cpv_default_min_sweep_angle));
        this.maxSweepAngle = a.getInteger(R.styleable.SPCircularProgressView_sp_cpv_max_sweep_angle, res.getInteger(R.integer.sp_cpv_default_max_sweep_angle));

        a.recycle();

        createAnimators();
    }

    /**
     * Paint and bounds are created after readAttributes; they must exist before applyPaintStyle,
     * onSizeChanged or updateBounds run.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        readAttributes(attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        applyPaintStyle();
        bounds = new RectF();

    }

    /**
     * Records whether its animator started and was not cancelled, so end callbacks can tell a
     * natural end from one caused by cancel(); ValueAnimator calls onAnimationCancel before
     * onAnimationEnd.
     */
    private static class CancellableAnimatorListener implements AnimatorListener {

        private boolean started = false;
        private boolean cancelled = false;

        public boolean isActive() {
            return started && !cancelled;
        }

        @CallSuper
        @Override
        public void onAnimationCancel(Animator animator) {
            cancelled = true;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            onEnded(animator);
            started = false;
        }

        @CallSuper
        @Override
        public void onAnimationStart(Animator animator) {
            // Clears cancelled so a restarted animator can chain again.
            cancelled = false;
            started = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        protected void onEnded(Animator animator) {

        }
    }
}
