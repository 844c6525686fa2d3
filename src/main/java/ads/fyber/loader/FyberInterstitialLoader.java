/*
 * Loads a full-screen interstitial through the Inneractive SDK and wraps it as an InterstitialAd
 * that the base class can show later. checkRequest screens the request. doStartLoad repeats the
 * duplicate check, stamps a start time, initializes the SDK with the application context, applies
 * GDPR consent and calls requestAd. requestAd replaces any earlier spot, attaches a new fullscreen
 * controller, and registers an InterstitialRequestListener and an event listener before requesting
 * the ad. A success yields one AdWrapper around an InterstitialAdWrapper, which shows the ad once
 * through the loader's fullscreenController field. Impression, click and dismiss events are
 * reported back to the base class.
 */
package ads.fyber.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.l.manifest.AdSettings;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.InterstitialAd;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;

import java.util.ArrayList;
import java.util.List;

public class FyberInterstitialLoader extends FyberBaseLoader {
    /**
     * 3600 * 1000 = 3,600,000 ms (one hour), passed to each AdWrapper this loader creates.
     */
    private long adTimeoutMillis = 3600 * 1000;
    /**
     * Spot and controller from the most recent requestAd. Each new load destroys the old spot and
     * overwrites both fields, and InterstitialAdWrapper.show uses the controller field as it
     * stands at that moment.
     */
    private InneractiveAdSpot adSpot;
    private Context appContext;
    private InneractiveFullscreenUnitController fullscreenController;

    public FyberInterstitialLoader(AdLoaderConfig config) {
        super(config);
        // The prefix "fyberitl" matches the position prefix that checkRequest requires.
        this.prefix = "fyberitl";
        // Taken once at construction and used for both SDK initialization and show, so the loader
        // holds only the application context.
        this.appContext = this.config.getContext().getApplicationContext();
    }

    @Override
    public int checkRequest(AdRequest request) {
        // Same ordered checks as the banner loader, keyed on "fyberitl": for example,
        // "fyberitl-levelend" passes, while "fyberrwd-x" returns 9003.
        if (request == null || TextUtils.isEmpty(request.position) || !request.position.startsWith("fyberitl")) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        // The block check is given only the prefix, not the full position, so its result is the
        // same for every interstitial position.
        if (PlacementGuard.isBlocked("fyberitl")) {
            return 9001;
        }
        if (isAlreadyLoaded(request)) {
            return 1001;
        }
        return super.checkRequest(request);
    }

    @Override
    protected void doStartLoad(AdRequest req) {
        // The duplicate check is repeated at load time and reported as an AdError2 with code 1001,
        // the same number checkRequest returns. A load started without checkRequest therefore
        // still stops here.
        if (isAlreadyLoaded(req)) {
            notifyError(req, new AdError2(1001));
            return;
        }

        Logger2.info("AD.Loader.FyberItl", "doStartLoad() " + req.adId);
        // The start time is stored under "st", and both listener callbacks subtract it to get the
        // duration.
        req.putLong("st", System.currentTimeMillis());
        // Runs directly on the thread that called doStartLoad. Unlike the banner loader, there is
        // no MainThreadTask wrapper.
        FyberHelper.initialize(appContext);
        boolean gdpr = AdSettings.isGdprConsentGiven();
        InneractiveAdManager.setGdprConsent(gdpr);
        requestAd(req);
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
        fullscreenController = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(fullscreenController);
        // create an inneractive ad request object with the external slot Id
        InneractiveAdRequest adRequest = new InneractiveAdRequest(req.adId);
        configureRequest(adSpot, adRequest);

        // Both the request listener and the event listener are set before requestAd, so neither is
        // attached after the request goes out.
        adSpot.setRequestListener(new InterstitialRequestListener(req, adSpot));
        bindEventListener(fullscreenController);
        adSpot.requestAd(adRequest);
    }

    /**
     * Impression and click are tracked against the spot object the SDK passes in, and dismissal is
     * reported through reportEvent with event 2. The other callbacks only log.
     */
    private void bindEventListener(InneractiveFullscreenUnitController controller) {
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                trackImpression(inneractiveAdSpot);
                Logger2.info("AD.Loader.FyberItl", "InterstitialAd onAdOpened() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                trackClick(inneractiveAdSpot);
                Logger2.info("AD.Loader.FyberItl", "InterstitialAd onAdClicked() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                Logger2.info("AD.Loader.FyberItl", "onAdWillOpenExternalApp() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Logger2.info("AD.Loader.FyberItl", "onAdEnteredErrorState() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                Logger2.info("AD.Loader.FyberItl", "onAdWillCloseInternalBrowser() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                reportEvent(2, inneractiveAdSpot, null);
                Logger2.info("AD.Loader.FyberItl", "InterstitialAd onAdDismissed() " + inneractiveAdSpot.getLocalUniqueId());
            }
        });

    }

    /**
     * Adds the fixed keyword string "pop,rock,music" to every interstitial request. The method is
     * protected, so a subclass can override it.
     */
    protected void configureRequest(InneractiveAdSpot adSpot, InneractiveAdRequest adRequest) {
        adRequest.setKeywords("pop,rock,music");
    }

    /**
     * Holds the request, with its "st" time, and the spot created for it. The wrapper and tracking
     * key use the spot stored here, not the callback argument.
     */
    public class InterstitialRequestListener implements InneractiveAdSpot.RequestListener {

        AdRequest adRequest;
        InneractiveAdSpot adSpot;

        public InterstitialRequestListener(AdRequest adRequest, InneractiveAdSpot adSpot) {
            this.adRequest = adRequest;
            this.adSpot = adSpot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            long duration = System.currentTimeMillis() - adRequest.getLong("st", 0L);
            Logger2.info("AD.Loader.FyberItl", "onAdLoaded() " + adRequest.adId + ", duration: " + duration);
            List<AdWrapper> wrappers = new ArrayList<>();
            // adTimeoutMillis is read from the loader field when the callback runs, and the
            // tracking key comes from the captured spot.
            wrappers.add(new AdWrapper(adRequest, adTimeoutMillis, new InterstitialAdWrapper(adSpot), createTrackingKey(adSpot)));
            notifyLoaded(adRequest, wrappers);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // String concatenation turns a null code into the message "null" instead of throwing.
            // The code given to AdError2 here is 0, unlike the banner loader's 1.
            AdError2 error = new AdError2(0, "" + inneractiveErrorCode);
            long duration = System.currentTimeMillis() - adRequest.getLong("st", 0L);
            Logger2.info("AD.Loader.FyberItl", "onError() " + adRequest.adId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyError(adRequest, error);
        }
    }

    /**
     * One-shot wrapper: it is valid only while it has not been shown and its spot exists and
     * reports ready.
     */
    public class InterstitialAdWrapper implements InterstitialAd {
        private InneractiveAdSpot spot;
        private boolean shown;

        InterstitialAdWrapper(InneractiveAdSpot s) {
            this.spot = s;
        }

        @Override
        public Object getAd() {
            return spot;
        }

        @Override
        public void show() {
            if (!isValid()) {
                Logger2.warn("AD.Loader.FyberItl", "#show isCalled but it's not valid");
                return;
            }
            // Shows through the loader's current fullscreenController with the application
            // context, then sets shown, so a second call takes the warning path.
            fullscreenController.show(appContext);
            shown = true;
        }

        @Override
        public boolean isValid() {
            // Example: after one show, shown is true and this returns false even if the spot still
            // reports ready.
            if (shown || spot == null || !spot.isReady()) return false;
            return true;
        }

    }
}
