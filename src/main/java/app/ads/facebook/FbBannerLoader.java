/*
 * Loads Facebook Audience Network banner ads for requests whose key starts with "fbbanner".
 * checkCanLoad rejects a request with the code of the first check that fails, while doStartLoad
 * repeats the no-fill check and posts the request to a handler on a private HandlerThread. That
 * handler initializes the SDK helper, records the start time under the extra "st", builds an
 * AdView sized from the key and starts the load with a BannerListener bound to that view and
 * request. The listener turns SDK callbacks into the base class notify calls, reading "st" to log
 * durations and marking no-fill so later checks can refuse early.
 */
package app.ads.facebook;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.talnero.common.util.Registry;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.AdViewHolder;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.loader.helper.FacebookHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;
import extension.ad.layer.SdkState;

import java.util.ArrayList;
import java.util.List;

public class FbBannerLoader extends FbLoaderBase {
    /**
     * Started once in initHandler; its looper runs every BannerHandler message, so the SDK setup
     * for each load happens on this thread rather than the caller's.
     */
    private HandlerThread thread;
    private BannerHandler handler;

    public FbBannerLoader(AdLoaderConfig loaderContext) {
        super(loaderContext);
        loaderKey = "fbbanner";
        initHandler();
    }

    // Loads are run on a dedicated background thread.
    private void initHandler() {
        if (thread == null) {
            thread = new HandlerThread("AD.Loader.FbBanner");
            thread.start();
            handler = new BannerHandler(thread.getLooper());
        }
    }

    @Override
    public int checkCanLoad(AdRequest request) {
        // Checks run in order and the first failure decides the code; for example the key
        // "fbnbanner" is rejected here with 9003 because it does not begin with "fbbanner", while
        // "fbbanner-320x50" passes.
        if (request == null || TextUtils.isEmpty(request.adKey) || !request.adKey.startsWith(loaderKey)) {
            return 9003;
        }

        // Devices below API level 15 get 9002 before any placement or SDK state is consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        if (PlacementGuard.isBlocked("fbbanner")) {
            return 9001;
        }

        // A no-fill mark recorded by markNoFill in BannerListener.onError makes this return 1001
        // without touching the SDK.
        if (hasNoFill(request)) {
            return 1001;
        }

        if (!isSdkReady(sdkName)) {
            return 9019;
        }

        // The base class rules are applied only after every loader-specific check has passed.
        return super.checkCanLoad(request);
    }

    @Override
    protected void doStartLoad(AdRequest request) {
        Logger2.debug("AD.Loader.FbBanner", "FbBannerAdLoader.doStartLoad");
        // Repeating the no-fill check catches a mark recorded after checkCanLoad ran; on a hit the
        // error is reported at once and nothing is queued.
        if (hasNoFill(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }

        // The request reaches the background thread as the message object; all SDK work is done in
        // BannerHandler.handleMessage.
        Message message = Message.obtain();
        message.obj = request;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private AdSize adSizeFor(AdRequest adRequest) {
        // An exact key match picks the size: "fbbanner-300x250" gives the 250-high rectangle,
        // while "fbbanner-320x50" or any other key, such as "fbbanner-728x90", gets the 50-high
        // banner.
        if (adRequest.adKey.equals("fbbanner-320x50")) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (adRequest.adKey.equals("fbbanner-300x250")) {
            return AdSize.RECTANGLE_HEIGHT_250;
        }
        return AdSize.BANNER_HEIGHT_50;
    }
    
    private class BannerHandler extends Handler {
        BannerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                // Messages without a request are dropped without any notification.
                if (message == null || message.obj == null) {
                    return;
                }
                // The helper is initialized on every message, before the AdView is created.
                FacebookHelper.initialize(SdkState.getContext());

                // A message object that is not an AdRequest throws ClassCastException here; the
                // catch logs it but sends no error, because its instanceof test fails.
                AdRequest request = (AdRequest) message.obj;
                // Stored on the request so each listener callback can compute the load duration;
                // for example "st" of 10,000 and a callback at 10,850 logs 850 ms.
                request.putLongExtra("st", System.currentTimeMillis());

                Logger2.debug("AD.Loader.FbBanner", "doStartLoad() " + request.placementId);

                // Registry.getContext() supplies the view's context, while the helper above was
                // initialized with SdkState.getContext().
                AdView adView = new AdView(Registry.getContext(), request.placementId, adSizeFor(request));
                // One listener per AdView keeps each view paired with its request, so callbacks
                // from several loads in flight are reported against the right request.
                AdListener adListener = new BannerListener(adView, request);
                adView.setAdListener(adListener);
                adView.loadAd();
                Logger2.debug("AD.Loader.FbBanner", "doStartLoad ...");

            } catch (Throwable e) {
                // Failures while setting up or starting the load are logged and notified as an
                // error for this request.
                Logger2.debug("AD.Loader.FbBanner", "doStartLoad() error" + e.getMessage());
                if (message != null && message.obj instanceof AdRequest) {
                    notifyAdError((AdRequest) message.obj, new AdError2(1, e.getMessage()));
                }
            }
        }
    }

    /**
     * Hands the loaded AdView to callers as a plain View through AdViewHolder.
     */
    public class BannerWrapper implements AdViewHolder {
        AdView adView;

        public BannerWrapper(AdView adView) {
            this.adView = adView;
        }

        @Override
        public View getView() {
            return adView;
        }
    }
    
    private class BannerListener implements AdListener {
        AdView adView;
        AdRequest request;
        /**
         * Null until onAdLoaded builds it; onAdClicked and onLoggingImpression read their view
         * from it.
         */
        BannerWrapper bannerWrapper;

        public BannerListener(AdView adView, AdRequest request) {
            this.adView = adView;
            this.request = request;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Known Facebook error codes are passed on, 1001 (no fill) is also recorded; others become 1.
            int code = (adError == null) ? 1 : adError.getErrorCode();
            // For example, 2002 reaches the else branch and is reported as 1, while 1001 keeps its
            // value and also marks the request as no-fill.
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

            // A null SDK error yields an AdError2 with code 1 and no SDK message.
            AdError2 adError2 = (adError == null) ? new AdError2(code) : (new AdError2(code, adError.getErrorMessage()));
            // If "st" were missing, getLongExtra returns 0 and the logged duration becomes the
            // full current epoch time; the handler always writes it before this listener exists.
            long costs = System.currentTimeMillis() - request.getLongExtra("st", 0);
            Logger2.debug("AD.Loader.FbBanner", "onError() " + request.placementId + " error: " + adError2.getMessage() + ", duration: " + costs);
            notifyAdError(request, adError2);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long costs = System.currentTimeMillis() - request.getLongExtra("st", 0);
            Logger2.debug("AD.Loader.FbBanner", "onAdLoaded() " + request.placementId + ", duration: " + costs);

            List<AdWrapper> adList = new ArrayList<>();

            bannerWrapper = new BannerWrapper(adView);
            // The list holds a single wrapper, given DateUtils.HOUR_IN_MILLIS as its expiry value
            // and ad info derived from that wrapper.
            adList.add(new AdWrapper(request, DateUtils.HOUR_IN_MILLIS, bannerWrapper, getAdInfo(bannerWrapper)));
            notifyAdLoaded(request, adList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger2.debug("AD.Loader.FbBanner", "onAdClicked() " + request.getDescription() + " clicked");
            // Clicks and impressions are reported with the AdView taken back from the wrapper
            // stored in onAdLoaded.
            notifyAdClicked(bannerWrapper.getView());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger2.debug("AD.Loader.FbBanner", "onLoggingImpression() " + request.getDescription() + " show");
            notifyAdImpression(bannerWrapper.getView());
        }
    }
}
