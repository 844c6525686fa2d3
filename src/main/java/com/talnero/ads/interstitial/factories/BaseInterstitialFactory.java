/*
 * Base for interstitial renderers: subclasses supply the layout, ad binding, close and countdown
 * behavior, and a design size for each template version. initSize turns that design size into a
 * size that fits the screen width and keeps it for getSize. If initSize has not run, getSize logs
 * an error and returns a zero point.
 */
package com.talnero.ads.interstitial.factories;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talnero.common.settings.Logger2;
import com.talnero.ads.sharemob.ShareAd;

public abstract class BaseInterstitialFactory {
    private Point size;

    protected abstract int getLayoutId();

    protected abstract boolean bindAd(Activity activity, ShareAd ad);

    protected abstract void bindClose(Activity activity);

    protected abstract Point getAdSize(int version);

    protected void onClicked() {}

    protected void onDismissed() {}

    protected abstract void showCountdown(String text);

    protected abstract void updateCountdown(String text);

    protected void initSize(Activity activity, int version) {
        Point origin = getAdSize(version);
        // The ratio is height over width, for example 371/660 ≈ 0.562. The height is truncated, so
        // a 1080 px wide screen gives 607.
        float ratio = origin.y / (float) origin.x;

        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        size = new Point(width, (int) (width * ratio));
    }

    protected Point getSize() {
        if (size != null) {
            return size;
        }
        else {
            Logger2.e("Ad.BaseInterstitial", "Point adsize not initialization");
            return new Point();
        }
    }
}
