/*
 * Loads Facebook native banner ads for requests whose key starts with "fbnbanner", building a
 * NativeBannerAd from the context and placement id with no size. checkCanLoad returns the code of
 * the first failing check; doStartLoad rechecks no-fill and posts the request to a handler on a
 * private HandlerThread, which initializes the SDK helper, stamps "st" and starts the load. A
 * NativeBannerListener per ad maps errors and marks no-fill, and on a load from its own ad it
 * hands the raw NativeBannerAd to notifyAdLoaded with a one-hour expiry value.
 */
package app.ads.facebook;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.talnero.common.util.Registry;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.loader.helper.FacebookHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;
import extension.ad.layer.SdkState;

import java.util.ArrayList;
import java.util.List;

public class FbNativeBannerLoader extends FbLoaderBase {
    /**
     * Its looper processes every NativeBannerHandler message, so each load's SDK setup runs on
     * this thread rather than the caller's.
     */
    private HandlerThread thread;
    private NativeBannerHandler handler;
    /**
     * Fixed at one hour and never reassigned, so every AdWrapper this loader builds carries that
     * value.
     */
    private long expiryMillis = DateUtils.HOUR_IN_MILLIS;

    public FbNativeBannerLoader(AdLoaderConfig loaderContext) {
        super(loaderContext);
        loaderKey = "fbnbanner";
        initHandler();
    }

    // Loads are run on a dedicated background thread.
    private void initHandler() {
        if (thread == null) {
            thread = new HandlerThread("AD.Loader.FBNBanner");
            thread.start();
            handler = new NativeBannerHandler(thread.getLooper());
        }
    }

    @Override
    public int checkCanLoad(AdRequest request) {
        // A key must begin with "fbnbanner"; "fbbanner-320x50", for instance, fails here with
        // 9003.
        if (request == null || TextUtils.isEmpty(request.adKey) || !request.adKey.startsWith(loaderKey)) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        // The block check uses the fixed name "fbnbanner" rather than the request's key, so a
        // block rejects every request this loader would accept.
        if (PlacementGuard.isBlocked("fbnbanner")) {
            return 9001;
        }

        // Returns 1001 once NativeBannerListener.onError has recorded no-fill through markNoFill,
        // avoiding another SDK round trip.
        if (hasNoFill(request)) {
            return 1001;
        }

        if (!isSdkReady(sdkName)) {
            return 9019;
        }

        return super.checkCanLoad(request);
    }

    @Override
    protected void doStartLoad(AdRequest request) {
        Logger2.debug("AD.Loader.FBNBanner", "doStartLoad() " + request.placementId);
        // Checked again at load time so a no-fill mark recorded after checkCanLoad still ends the
        // call with an immediate 1001 error.
        if (hasNoFill(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }

        // Message.obtain reuses a pooled message; the request rides in obj to NativeBannerHandler.
        Message message = Message.obtain();
        message.obj = request;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private class NativeBannerHandler extends Handler {
        NativeBannerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message == null || message.obj == null) {
                    return;
                }
                // The helper is initialized on every message, before the NativeBannerAd is built.
                FacebookHelper.initialize(SdkState.getContext());

                AdRequest request = (AdRequest) message.obj;
                // Written before loadAd so the listener's duration math has a start; without it
                // getLongExtra falls back to 0 and the logged duration becomes the whole epoch
                // time.
                request.putLongExtra("st", System.currentTimeMillis());

                Logger2.debug("AD.Loader.FBNBanner", "doStartLoad() " + request.placementId);
                NativeBannerAd nativeBannerAd = new NativeBannerAd(Registry.getContext(), request.placementId);
                // The listener keeps this exact ad instance so onAdLoaded can ignore callbacks
                // about any other ad.
                NativeAdListener listener = new NativeBannerListener(nativeBannerAd, request);
                nativeBannerAd.setAdListener(listener);
                nativeBannerAd.loadAd();
            } catch (Throwable e) {
                // Failures while setting up or starting the load are logged and notified as an
                // error for this request.
                Logger2.debug("AD.Loader.FBNBanner", "doStartLoad() error" + e.getMessage());
                if (message != null && message.obj instanceof AdRequest) {
                    notifyAdError((AdRequest) message.obj, new AdError2(1, e.getMessage()));
                }
            }
        }
    }

    private class NativeBannerListener implements NativeAdListener {
        NativeBannerAd nativeAd = null;
        AdRequest request = null;

        public NativeBannerListener(NativeBannerAd nativeAd, AdRequest request) {
            this.nativeAd = nativeAd;
            this.request = request;
        }

        /**
         * Media download events are ignored; the loaded result is reported from onAdLoaded alone.
         */
        @Override
        public void onMediaDownloaded(Ad ad) {}

        @Override
        public void onError(Ad ad, AdError error) {
            // Known Facebook error codes are passed on, 1001 (no fill) is also recorded; others become 1.
            int code = (error == null) ? 1 : error.getErrorCode();
            // Example: 1001 equals AdError.NO_FILL_ERROR_CODE, so it keeps its value and marks the
            // request; an unlisted code such as 3001 becomes 1.
            if (code == 1000) {
                code = 1000;

            } else if (code == AdError.NO_FILL_ERROR_CODE) {
                code = AdError.NO_FILL_ERROR_CODE;
                markNoFill(request);
            } else if (code == 2001) {
                code = 2001;

            } else if (code == 2000) {
                code = 2000;

            } else if (code == 1002) {
                code = 1002;

            } else {
                code = 1;
            }

            AdError2 adError = (error == null) ? new AdError2(code) : (new AdError2(code, error.getErrorMessage()));
            // The duration is the current time minus "st"; a start of 5,000 and an error at 5,400
            // logs 400 ms.
            long costs = System.currentTimeMillis() - request.getLongExtra("st", 0);
            Logger2.debug("AD.Loader.FBNBanner", "onError() " + request.placementId + " error: " + adError.getMessage() + ", duration: " + costs);
            notifyAdError(request, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A reference comparison: when nativeAd is null or the callback carries a different Ad
            // object, no load is reported.
            if (nativeAd == null || nativeAd != ad) {
                return;
            }
            long costs = System.currentTimeMillis() - request.getLongExtra("st", 0);
            Logger2.debug("AD.Loader.FBNBanner", "onAdLoaded() " + request.placementId + ", duration: " + costs);

            List<AdWrapper> adList = new ArrayList<>();
            // The NativeBannerAd itself is both the wrapped ad and the object getAdInfo inspects,
            // paired with expiryMillis.
            adList.add(new AdWrapper(request, expiryMillis, nativeAd, getAdInfo(nativeAd)));
            notifyAdLoaded(request, adList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger2.debug("AD.Loader.FBNBanner", "onAdClicked() " + request.getDescription() + " clicked");
            // Clicks and impressions are reported against the same NativeBannerAd instance that
            // onAdLoaded wrapped.
            notifyAdClicked(nativeAd);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger2.debug("AD.Loader.FBNBanner", "onLoggingImpression() " + request.getDescription() + " show");
            notifyAdImpression(nativeAd);
        }
    }
}
