package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** An ad's action button; its text says what a tap does. */
public class TextProgress extends TextView {
    public TextProgress(Context context) {
        super(context);
    }

    public TextProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
