/*
 * Loads Facebook rewarded video ads for requests whose key is exactly "fbrwd". The constructor
 * keeps the loader config for its context and replaces the one-hour expiry with the result of
 * getExpiredDuration before starting a private HandlerThread. checkCanLoad returns the code of the
 * first failing check; doStartLoad rechecks no-fill and posts the request to RewardedHandler,
 * which initializes the SDK helper, stamps "st", creates a RewardedVideoAd and starts loading.
 * RewardedListener maps errors and marks no-fill, wraps a loaded ad in a RewardedWrapper for
 * notifyAdLoaded, and forwards click, impression, close and completion events.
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
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.config.RewardAd;
import com.talnero.ads.loader.helper.FacebookHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;
import extension.ad.layer.SdkState;

import java.util.ArrayList;
import java.util.List;

public class FbRewardedLoader extends FbLoaderBase {
    /**
     * Starts at one hour and is overwritten in the constructor; every AdWrapper from this loader
     * uses the resulting value.
     */
    private long expiryMillis = DateUtils.HOUR_IN_MILLIS;
    /**
     * Kept so RewardedHandler can create each RewardedVideoAd with loaderContext.getContext().
     */
    protected AdLoaderConfig loaderContext;
    private HandlerThread thread;
    private RewardedHandler handler;

    public FbRewardedLoader(AdLoaderConfig loaderContext) {
        super(loaderContext);
        this.loaderContext = loaderContext;
        loaderKey = "fbrwd";

        // Runs after loaderKey is set, so the lookup uses "fbrwd"; the one-hour value goes in as
        // the second argument and the result replaces it.
        expiryMillis = getExpiredDuration(loaderKey, expiryMillis);
        initHandler();
    }

    // Loads are run on a dedicated background thread.
    private void initHandler() {
        if (thread == null) {
            thread = new HandlerThread("AD.Loader.FbRwd");
            thread.start();
            handler = new RewardedHandler(thread.getLooper());
        }
    }

    @Override
    public int checkCanLoad(AdRequest request) {
        // equals, not startsWith: "fbrwd" passes, but "fbrwd-2" is rejected with 9003.
        if (request == null || TextUtils.isEmpty(request.adKey) || !request.adKey.equals(loaderKey)) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        // Because the key must equal loaderKey, this block check always queries "fbrwd".
        if (PlacementGuard.isBlocked(request.adKey)) {
            return 9001;
        }

        // Returns 1001 once a RewardedListener.onError has recorded no-fill for this request
        // through markNoFill.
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
        Logger2.debug("AD.Loader.FbRwd", "doStartLoad:" + request.placementId);
        if (hasNoFill(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }

        // The request reaches RewardedHandler as the message object; no SDK call happens on the
        // caller's thread.
        Message message = Message.obtain();
        message.obj = request;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public class RewardedWrapper implements RewardAd {
        private RewardedVideoAd rewardedAd;
        /**
         * Set after a successful show(), after which isReady reports false and later show() calls
         * only log a warning, so a wrapper plays at most once.
         */
        private boolean shown = false;

        RewardedWrapper(RewardedVideoAd rewardedAd) {
            this.rewardedAd = rewardedAd;
        }

        @Override
        public Object getAd() {
            return rewardedAd;
        }

        @Override
        public void show() {
            // Refuses when the ad was already shown, is missing, is not loaded or has been
            // invalidated by the SDK; it then logs a warning and returns.
            if (!isReady()) {
                Logger2.warn("AD.Loader.FbRwd", "#show isCalled but it's not valid");
                return;
            }
            rewardedAd.show();
            shown = true;
        }

        @Override
        public boolean isReady() {
            // All four conditions must hold; for example a loaded ad that the SDK later
            // invalidates makes this false even though shown is still false.
            return !shown && rewardedAd != null && rewardedAd.isAdLoaded() && !rewardedAd.isAdInvalidated();
        }
    }

    private class RewardedListener implements RewardedVideoAdListener {
        /**
         * The request and ad this listener was built for; callbacks report against these rather
         * than the Ad argument, except onLoggingImpression.
         */
        AdRequest loadRequest = null;
        RewardedVideoAd rewardedAd = null;

        public RewardedListener(AdRequest request, RewardedVideoAd ad) {
            loadRequest = request;
            rewardedAd = ad;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The raw SDK message is logged before mapping; a null error logs "Error is null".
            Logger2.debug("AD.Loader.FbRwd", "RewardedAd onError: " + ((adError == null) ? "Error is null" : adError.getErrorMessage()));

            // Known Facebook error codes are passed on, 1001 (no fill) is also recorded; others become 1.
            int code = (adError == null) ? 1 : adError.getErrorCode();
            // Example: a 1001 error keeps its code and marks the request, so the next checkCanLoad
            // returns 1001; 2002 would be reported as 1.
            if (code == 1000) {
                code = 1000;

            } else if (code == AdError.NO_FILL_ERROR_CODE) {
                code = AdError.NO_FILL_ERROR_CODE;
                markNoFill(loadRequest);

            } else if (code == 2001) {
                code = 2001;

            } else if (code == 2000) {
                code = 2000;

            } else if (code == 1002) {
                code = 1002;

            } else {
                code = 1;
            }

            AdError2 adError2 = (adError == null) ? new AdError2(code) : (new AdError2(code, adError.getErrorMessage()));
            // For example "st" of 20,000 and an error at 21,200 logs 1,200 ms.
            long costs = System.currentTimeMillis() - loadRequest.getLongExtra("st", 0);
            Logger2.debug("AD.Loader.FbRwd", "onError() " + loadRequest.placementId + " error: " + adError2.getMessage() + ", duration: " + costs);
            notifyAdError(loadRequest, adError2);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long costs = System.currentTimeMillis() - loadRequest.getLongExtra("st", 0);
            Logger2.debug("AD.Loader.FbRwd", "RewardedAd onAdLoaded() " + loadRequest.placementId + ", duration: " + costs);

            List<AdWrapper> adList = new ArrayList<>();
            // The ad is passed on inside a RewardedWrapper, so callers show it through the isReady
            // and show guard, while getAdInfo reads the raw RewardedVideoAd.
            adList.add(new AdWrapper(loadRequest, expiryMillis, new RewardedWrapper(rewardedAd), getAdInfo(rewardedAd)));
            notifyAdLoaded(loadRequest, adList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger2.debug("AD.Loader.FbRwd", "RewardedAd onAdClicked()");
            notifyAdClicked(rewardedAd);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger2.debug("AD.Loader.FbRwd", "RewardedAd onLoggingImpression()");
            // Unlike the other callbacks, this forwards the Ad argument the SDK passed, not the
            // stored rewardedAd.
            notifyAdImpression(ad);
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger2.debug("AD.Loader.FbRwd", "onRewardedVideoClosed()");
            // Closing is reported as action 3 and completion as action 4, both against the stored
            // ad with a null third argument.
            notifyAdAction(3, rewardedAd, null);
        }

        @Override
        public void onRewardedVideoCompleted() {
            Logger2.debug("AD.Loader.FbRwd", "RewardedAd onRewardedVideoCompleted()");
            notifyAdAction(4, rewardedAd, null);
        }
    }

    private class RewardedHandler extends Handler {
        RewardedHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message == null || message.obj == null) {
                    return;
                }
                FacebookHelper.initialize(SdkState.getContext());

                AdRequest request = (AdRequest) message.obj;
                request.putLongExtra("st", System.currentTimeMillis());

                Logger2.debug("AD.Loader.FbRwd", "doStartLoad() " + request.placementId);
                // The ad is built with the stored loader config's context, after the helper has
                // been initialized for this message.
                RewardedVideoAd rewardedAd = new RewardedVideoAd(loaderContext.getContext(), request.placementId);
                RewardedVideoAdListener rewardedVideoAdListener = new RewardedListener(request, rewardedAd);
                rewardedAd.setAdListener(rewardedVideoAdListener);
                rewardedAd.loadAd();
                Logger2.debug("AD.Loader.FbRwd", "doStartLoad ...");

            } catch (Throwable e) {
                // Failures while setting up or starting the load are logged and notified as an
                // error for this request.
                Logger2.debug("AD.Loader.FbRwd", "doStartLoad() error" + e.getMessage());
                // Only a message holding an AdRequest gets an error; a ClassCastException from
                // another object type is logged but not notified.
                if (message != null && message.obj instanceof AdRequest) {
                    notifyAdError((AdRequest) message.obj, new AdError2(1, e.getMessage()));
                }
            }
        }
    }
}
