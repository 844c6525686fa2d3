package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of a sharemob ad rendered from JS, which may come from a JS tag.
 */
public class JSSMAdView extends FrameLayout {
    private boolean jsTag;

    public JSSMAdView(Context context) {
        super(context);
    }

    public void setJsTag(boolean jsTag) {
        this.jsTag = jsTag;
    }

    public boolean isJsTag() {
        return jsTag;
    }
}
