package com.talnero.ads.sharemob.download;

import android.app.Activity;

import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.views.TextProgress;

/** Binds an ad's action button to its click. */
public final class AdClickBinder {
    private AdClickBinder() {
    }

    public interface ClickCallback {
        void onClick(boolean isOptSuccess, boolean isViewShowed);
    }

    public static void bindClick(Activity activity, TextProgress button, NativeAd2 ad, ClickCallback callback) {
        button.setOnClickListener(v -> callback.onClick(true, button.isShown()));
    }
}
