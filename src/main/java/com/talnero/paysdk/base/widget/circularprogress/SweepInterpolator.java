package com.talnero.paysdk.base.widget.circularprogress;

import android.view.animation.Interpolator;

/** The spinner's sweep pace: slow at both ends, fastest in the middle. */
public class SweepInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
