/*
 * Loads one 320x50 banner through the Inneractive SDK and hands it to the AdLoader base class as a
 * wrapped view. checkRequest screens a request before any loading. doStartLoad stamps a start
 * time, then inside a TaskHelper.MainThreadTask it initializes the SDK, applies GDPR consent and
 * calls requestAd. requestAd replaces any earlier spot with a new one that carries an ad-view unit
 * controller, and registers a BannerRequestListener. On success the listener builds a FrameLayout
 * container, binds the ad into it through bindBannerView and reports one AdWrapper; on failure it
 * reports an AdError2. The adSpot, unitController, bannerContainer and viewHolder fields are
 * shared by these steps, and each new load replaces them.
 */
package ads.fyber.loader;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.l.manifest.AdSettings;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdViewHolder;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AdLoader directly rather than FyberBaseLoader, so its constructor sets neither sdkName
 * nor prefix itself.
 */
public class FyberBannerLoader extends AdLoader {
    /**
     * Spot from the most recent requestAd: the next load destroys and replaces it, and
     * bindBannerView reads it to find the selected controller.
     */
    private InneractiveAdSpot adSpot;
    private InneractiveAdViewUnitController unitController;
    /**
     * Container and holder are created fresh on each successful load. The event listener reads
     * viewHolder when an event fires, so it uses whichever holder the latest success installed.
     */
    private FrameLayout bannerContainer;
    private BannerViewHolder viewHolder;

    public FyberBannerLoader(AdLoaderConfig config) {
        super(config);
    }

    @Override
    public int checkRequest(AdRequest request) {
        // Checks run in a fixed order and the first failure wins. A null request, an empty
        // position, or a position not starting with the banner prefix returns 9003 before the SDK
        // level, block or duplicate checks run. For example, "fyberbanner-320x50-feed" passes
        // here, while "fyberitl-main" returns 9003.
        if (request == null || TextUtils.isEmpty(request.position) || !request.position.startsWith("fyberbanner-320x50")) {
            return 9003;
        }
        // Devices below Honeycomb (API 11) get 9002.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        if (PlacementGuard.isBlocked("fyberbanner-320x50")) {
            return 9001;
        }
        // A request the base class already counts as loaded returns 1001. Only when every local
        // check passes does the base class make the final decision.
        if (isAlreadyLoaded(request)) {
            return 1001;
        }
        return super.checkRequest(request);
    }

    @Override
    protected void doStartLoad(final AdRequest req) {
        Logger2.info("AD.Loader.FyberBanner", "doStartLoad() " + req.adId);
        // The start time is stored under "st" on the request, so both request-listener callbacks
        // can compute the load duration from the same object.
        req.putLong("st", System.currentTimeMillis());
        // Initialization, consent and the ad request all run inside the task callback, in that
        // order, so the SDK is initialized before the spot is created.
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception error) {
                FyberHelper.initialize(config.getContext().getApplicationContext());
                boolean gdpr = AdSettings.isGdprConsentGiven();
                // Consent is sent to the SDK before every request, so a change in AdSettings takes
                // effect on the next load.
                InneractiveAdManager.setGdprConsent(gdpr);
                requestAd(req);
            }
        });
    }

    private void requestAd(AdRequest req) {
        // destroy previous ad
        if (adSpot != null) {
            adSpot.destroy();
            adSpot = null;
        }
        // create a new ad spot
        adSpot = InneractiveAdSpotManager.get().createSpot();
        // create a unit controller and add it to the spot
        unitController = new InneractiveAdViewUnitController();
        // This is the only unit controller added to the spot, which is why bindBannerView can cast
        // the spot's selected controller back to InneractiveAdViewUnitController.
        adSpot.addUnitController(unitController);
        // create an inneractive ad request object with the external slot Id
        InneractiveAdRequest adRequest = new InneractiveAdRequest(req.adId);
        configureRequest(adSpot, adRequest);

        // The listener captures this request, which carries the "st" timestamp, so its callbacks
        // report against the request that started this load.
        adSpot.setRequestListener(new BannerRequestListener(req, adSpot));
        adSpot.requestAd(adRequest);
    }

    private void configureRequest(InneractiveAdSpot adSpot, InneractiveAdRequest adRequest) {

    }

    /**
     * Called from the success callback only after bannerContainer and viewHolder are set. It
     * attaches event listeners to the spot's selected controller and binds the ad into that
     * container.
     */
    private void bindBannerView() {
        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) adSpot.getSelectedUnitController();
        // set ad event listener
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdImpression() " + spot);
                // Tracks against the container view held by the viewHolder field at the moment the
                // event fires.
                trackImpression(viewHolder.getView());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdClicked() " + spot);
                // Click tracking uses the same container view as impressions, so both events refer
                // to one object.
                trackClick(viewHolder.getView());
            }

            // From here on the callbacks only log; none of them reaches the base class.
            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdWillCloseInternalBrowser() " + spot);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdWillOpenExternalApp() " + spot);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError displayError) {
                Logger2.info("AD.Loader.FyberBanner", "onAdEnteredErrorState() " + spot);
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdExpanded() " + spot);
            }

            @Override
            public void onAdResized(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdResized() " + spot);
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot spot) {
                Logger2.info("AD.Loader.FyberBanner", "onAdCollapsed() " + spot);
            }
        });
        // Places the ad inside bannerContainer. The container, not an SDK view, is what the holder
        // exposes and what gets tracked.
        controller.bindView(bannerContainer);
    }

    /**
     * Receives the SDK outcome for one request and turns it into either notifyLoaded or
     * notifyError on the base class.
     */
    public class BannerRequestListener implements InneractiveAdSpot.RequestListener {

        AdRequest adRequest;
        InneractiveAdSpot adSpot;

        public BannerRequestListener(AdRequest adRequest, InneractiveAdSpot adSpot) {
            this.adRequest = adRequest;
            this.adSpot = adSpot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
            Logger2.info("AD.Loader.FyberBanner", "onInneractiveSuccessfulAdRequest() " + spot);
            // Each success builds a new container from the config context and a holder around it
            // before binding, because bindBannerView binds into the bannerContainer field.
            bannerContainer = new FrameLayout(config.getContext());
            viewHolder = new BannerViewHolder(bannerContainer);
            bindBannerView();

            // Duration is the current time minus the stored start: with st = 1000 and now = 1450,
            // the log shows 450. If "st" were absent, the default 0 would make it the full epoch
            // time.
            long duration = System.currentTimeMillis() - adRequest.getLong("st", 0L);
            List<AdWrapper> wrappers = new ArrayList<>();
            // One wrapper per load, with 3600 * 1000 = 3,600,000 ms (one hour) as its time value
            // and a tracking key made from the holder.
            wrappers.add(new AdWrapper(adRequest, 3600 * 1000, viewHolder, createTrackingKey(viewHolder)));
            Logger2.info("AD.Loader.FyberBanner", "onAdLoaded() " + adRequest.adId + ", duration: " + duration);
            notifyLoaded(adRequest, wrappers);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode) {
            Logger2.info("AD.Loader.FyberBanner", "onInneractiveFailedAdRequest() " + spot + " inneractiveErrorCode = " + errorCode);
            AdError2 error;
            // A null code gives an AdError2 with code 1 and no message. Otherwise the SDK code's
            // string becomes the message, still with code 1.
            if (errorCode == null) {
                error = new AdError2(1);
            } else {
                error = new AdError2(1, errorCode.toString());
            }
            long duration = System.currentTimeMillis() - adRequest.getLong("st", 0L);
            Logger2.info("AD.Loader.FyberBanner", "onError() " + adRequest.adId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyError(adRequest, error);
        }
    }

    /**
     * Exposes the banner's FrameLayout container as the ad view that the library shows and tracks.
     */
    public class BannerViewHolder implements AdViewHolder {
        FrameLayout view;

        public BannerViewHolder(FrameLayout layout) {
            view = layout;
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
