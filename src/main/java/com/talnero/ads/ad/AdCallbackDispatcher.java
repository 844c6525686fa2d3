/*
 * Forwards ad load and ad action events to listener objects, calling them directly when the caller
 * is already on the Android main thread. Every notify method follows the same three steps. A null
 * listener makes it a no-op. A caller on the main looper invokes the listener and returns. Any
 * other caller wraps the same listener call in a TaskHelper.MainThreadTask passed to
 * TaskHelper.exec. Load events (loaded, error) go to an AdLoadListener, while failure, show,
 * click, result and close go to an AdActionListener, with the arguments passed through unchanged.
 */
package com.talnero.ads.ad;

import android.os.Looper;

import com.talnero.ads.api.AdActionListener;
import com.talnero.ads.api.AdLoadListener;
import com.talnero.ads.api.AdWrapper;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.config.AdError2;

public class AdCallbackDispatcher {

    /**
     * This is the pattern for every method below. The null check comes first because the task
     * captures the listener for its callback. Comparing Looper.myLooper() with the main looper
     * tells whether the current thread is the main thread; a background thread without a looper
     * gets null, which never equals the main looper.
     */
    public static void notifyAdLoaded(final AdLoadListener listener, final String adId, final AdWrapper ad) {
        if(listener == null) {
            return;
        }

        // Because the call is direct here, on the main thread the listener has already run when
        // notifyAdLoaded returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdLoaded(adId, ad);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                // The callback ignores its Exception argument and calls the listener with the adId
                // and ad captured when notifyAdLoaded was entered.
                listener.onAdLoaded(adId, ad);
            }
        });
    }

    public static void notifyAdError(final AdLoadListener listener, final String adId, final AdError2 error) {
        if (listener == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdError(adId, error);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                listener.onAdError(adId, error);
            }
        });
    }

    public static void notifyAdFailed(final AdActionListener listener, final String adId, final AdError2 error) {
        if (listener == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdFailed(adId, error);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                listener.onAdFailed(adId, error);
            }
        });
    }

    public static void notifyAdShown(final AdActionListener listener, final String adId, final String extra) {
        if (listener == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdShown(adId, extra);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                listener.onAdShown(adId, extra);
            }
        });
    }

    public static void notifyAdClicked(final AdActionListener listener, final String adId, final String extra) {
        if (listener == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdClicked(adId, extra);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                listener.onAdClicked(adId, extra);
            }
        });
    }

    /**
     * Same pattern, with the boolean result passed through as the listener's third argument.
     */
    public static void notifyAdResult(final AdActionListener listener, final String adId, final String extra, final boolean result) {
        if (listener == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdResult(adId, extra, result);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                listener.onAdResult(adId, extra, result);
            }
        });
    }

    public static void notifyAdClosed(final AdActionListener listener, final String adId, final String extra) {
        if (listener == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdClosed(adId, extra);
            return;
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                listener.onAdClosed(adId, extra);
            }
        });
    }

}
