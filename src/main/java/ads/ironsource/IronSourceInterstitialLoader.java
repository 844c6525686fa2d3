/*
 * Loads interstitial ads through the IronSource SDK, and each loader instance keeps its state
 * across all its requests. validate and doStartLoad filter the request, and the loop over
 * requestedIds stops a new load while the SDK's q check holds for any earlier id. loadAd records
 * the request, creates a single listener on first use, registers it and starts the load. The
 * listener callbacks read the shared request field, wrap the placement in InterstitialAdWrapper on
 * success, and forward show, close and click events as placement-id strings.
 * InterstitialAdWrapper.show goes through the SDK once and then reports not ready.
 */
package ads.ironsource;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.f.i;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.InterstitialAd;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceInterstitialLoader extends IronSourceBaseLoader {

    protected AdConfig config;
    /**
     * Per instance, so each loader creates its own listener once.
     */
    private AtomicBoolean listenerRegistered = new AtomicBoolean(false);
    private i listener;
    /**
     * Holds every placement id this instance has started loading; nothing in this class removes
     * ids, so the set only grows.
     */
    private Set<String> requestedIds = new HashSet<>();
    /**
     * Holds the latest request passed to loadAd; the callbacks use it, not their id argument, so
     * each result is reported against the most recently started request.
     */
    private AdRequest request;
    private InterstitialAdWrapper adWrapper;

    public IronSourceInterstitialLoader(AdConfig config) {
        super(config);
        this.config = config;
        // This runs after the base constructor, so source ends as "ironsourceitl", replacing the
        // "ironsource" set there.
        name = "ironsourceitl";
        source = "ironsourceitl";
        priority = 1;
    }

    @Override
    public int validate(AdRequest request) {
        if (request == null || TextUtils.isEmpty(request.adType) || !request.adType.equals("ironsourceitl")) {
            return 9003;
        }

        if (PlacementGuard.isBlocked("ironsourceitl")) {
            return 9001;
        }

        // A request for which the base loader's isLoading holds gets 1001 here and never reaches
        // super.validate.
        if (isLoading(request)) {
            return 1001;
        }

        return super.validate(request);
    }

    @Override
    protected void doStartLoad(final AdRequest request) {
        Logger2.print("AD.Loader.ISItl", "doStartLoad:" + request.placementId);
        // The same check is repeated at start, where a busy request is reported through
        // notifyError with 1001 instead of as a return value.
        if (isLoading(request)) {
            notifyError(request, new AdError2(1001));
            return;
        }

        IronSourceHelper.initializeIronSource();

        // On the first load the set is empty and the loop is skipped. If IronSource.q is true for
        // any earlier id, say "A", a new request for "B" ends with 9018 and no load starts.
        for (String id : requestedIds) {
            if (IronSource.q(id)) {
                Logger2.print("AD.Loader.ISItl", request.placementId + "#doStartLoad: Return with cache " + id);
                notifyError(request, new AdError2(9018));
                return;
            }
        }
        loadAd(request);
    }

    private void loadAd(final AdRequest request) {
        // This must be set before the SDK calls, since the callbacks return early while the field
        // is null.
        this.request = request;
        requestedIds.add(this.request.placementId);
        Logger2.print("AD.Loader.ISItl", "doStartLoad() requestedIdList = " + requestedIds);
        request.put("st", System.currentTimeMillis());
        Logger2.print("AD.Loader.ISItl", "doStartLoad() " + request.placementId);
        Log.d("AD.Loader.ISItl", "#load placementId = " + request.placementId);
        // The listener is created only once, but IronSource.a is called with it on every load.
        registerListener();
        IronSource.a(listener);
        IronSource.o(request.placementId);
    }

    // Each loader instance creates its SDK listener only once; every load registers it
    private void registerListener() {
        // Even when two loads race, compareAndSet flips the flag for one caller only; later calls
        // keep the first listener.
        if (!listenerRegistered.compareAndSet(false, true)) {
            return;
        }
        listener = new i() {
            // Builds the wrapper from request.placementId rather than id and replaces adWrapper,
            // so the field keeps only the newest wrapper.
            @Override
            public void a(String id) {
                //Ad loaded successfully
                Logger2.print("AD.Loader.ISItl", "onInterstitialAdReady: " + id);
                if (request == null) {
                    return; // not valid loading task
                }
                long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                Logger2.print("AD.Loader.ISItl", "InterstitialAd onAdLoaded() " + request.placementId + ", duration: " + duration);

                List list = new ArrayList();
                adWrapper = new InterstitialAdWrapper(request.placementId);
                // As in the banner loader, 3,600,000 is passed, but here the key comes from
                // resolveKey on the placement id string.
                list.add(new AdWrapper(request, 3600 * 1000l, adWrapper, resolveKey(request.placementId)));
                notifyLoaded(request,list);
            }
            @Override
            public void a(String id, com.ironsource.mediationsdk.d.b_2 ironSourceError) {
                Logger2.print("AD.Loader.ISItl", "InterstitialAd LoadFailed: " + id + "; ironSourceError = " + ironSourceError);
                if (request == null) {
                    return; // not valid loading task
                }
                long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                // The SDK error is converted by IronSourceHelper.parseISError, unlike the banner
                // path, which always builds code 1.
                AdError2 error = IronSourceHelper.parseISError(ironSourceError);
                Logger2.print("AD.Loader.ISItl", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
                notifyError(request, error);
            }
            // Events after loading pass the id string, not a view, to notifyShown and
            // notifyClicked.
            @Override
            public void b(String id) {
                Logger2.print("AD.Loader.ISItl", "InterstitialAd Opened: " + id);
                //Interstitial ad got opened.
                notifyShown(id);
            }
            // A close is reported as notifyEvent type 2 with no extra data.
            @Override
            public void c(String id) {
                Logger2.print("AD.Loader.ISItl", "InterstitialAd Closed: " + id);
                //Interstitial ad got closed.
                notifyEvent(2, id, null);
            }
            @Override
            public void b(String id, com.ironsource.mediationsdk.d.b_2 ironSourceError) {
            }
            @Override
            public void d(String id) {
                Logger2.print("AD.Loader.ISItl", "InterstitialAd Clicked: " + id);
                //Interstitial ad got clicked.
                notifyClicked(id);
            }
        };
    }

    /**
     * The class is static, so it holds no reference to the loader; each wrapper allows one
     * successful show.
     */
    public static class InterstitialAdWrapper implements InterstitialAd {
        public String placementId;
        private boolean shown;

        InterstitialAdWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public Object getAdId() {
            return placementId;
        }

        @Override
        public void show() {
            // isReady is false after a show, or when IronSource.q is false for this id, so a
            // second show only logs an error.
            if (!isReady()) {
                Logger2.printError("AD.Loader.ISItl", "#show isCalled but " + "it's" + " not valid");
                return;
            }
            IronSource.p(placementId);
            // Set only after the SDK call; from then on isReady stays false for this wrapper.
            shown = true;
        }

        @Override
        public boolean isReady() {
            return !shown && IronSource.q(placementId);
        }
    }
}
