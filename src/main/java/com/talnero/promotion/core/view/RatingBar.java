package com.talnero.promotion.core.view;

import android.content.Context;
import android.util.AttributeSet;

/** Five stars showing a mark out of 10. */
public class RatingBar extends android.widget.RatingBar {
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(float mark) {
        setRating(mark * getNumStars() / 10f);
    }
}
