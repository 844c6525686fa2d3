package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Clips its content to a circle whose center and radius are interpolated
 * between a start and a final value by a progress value.
 */
public class AdRevealView extends FrameLayout {

    private Point startPoint;
    private Point endPoint;
    /**
     * These defaults apply until setupCircle or configure is called.
     */
    private int centerX = 200;
    private int centerY = 100;
    private float startRadius = 0f;
    private float endRadius = 1200f;
    private float offsetX;
    private float offsetY;
    private float radiusDelta;
    private Path clipPath;
    private boolean active = false;

    /**
     * Creates a new instance of {@link AdRevealView}.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public AdRevealView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw unless this is cleared. The clip set there also limits the
        // children drawn after it.
        setWillNotDraw(false);
        clipPath = new Path();
        setupCircle(centerX, centerY, startRadius, endRadius);
    }

    /**
     * Create a new instance of {@link AdRevealView}.
     *
     * @param context context
     */
    public AdRevealView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Create a new instance of {@link AdRevealView}.
     *
     * @param context context
     * @param attrs attrs
     */
    public AdRevealView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void configure(int centerX, int centerY, float startRadius, float endRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        setupCircle(this.centerX, this.centerY, this.startRadius, this.endRadius);
    }

    /**
     * Configures the reveal for a circular reveal.
     *
     * @param cx center x coordinate.
     * @param cy center y coordinate.
     * @param startR start radius.
     * @param finalR final radius.
     */
    public void setupCircle(int cx, int cy, float startR, float finalR) {
        // The start and end points are the same, so the center never moves and only the radius
        // changes.
        startPoint = new Point(cx, cy);
        endPoint = new Point(cx, cy);
        startRadius = startR;
        endRadius = finalR;
    }

    /**
     * Updates the clip circle for the specified progress and redraws the view.
     *
     * @param progress Progress float ranging from 0 to 1
     */
    public void applyProgress(float progress) {
        offsetX = (endPoint.x - startPoint.x) * progress;
        offsetY = (endPoint.y - startPoint.y) * progress;
        // For example, a start radius of 0, a final radius of 400 and progress 0.25 give a radius
        // of 100.
        radiusDelta = progress * (endRadius - startRadius);
        invalidate();
        active = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the first applyProgress, the content is drawn without a clip.
        if (active) {
            float centerX = startPoint.x + offsetX;
            float centerY = startPoint.y + offsetY;
            float radius = startRadius + radiusDelta;
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
    }

}
