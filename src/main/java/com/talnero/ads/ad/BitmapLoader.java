package com.talnero.ads.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Draws a laid-out view into a bitmap. */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** On the UI thread; a view not laid out yet gives no bitmap. */
    public static void loadViewBitmap(View view, BitmapCallback callback) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onBitmapLoaded(bitmap);
    }
}
