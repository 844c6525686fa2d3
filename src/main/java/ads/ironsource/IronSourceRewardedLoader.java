/*
 * Loads rewarded ads through the IronSource SDK, and each loader instance keeps its state across
 * all its requests. validate and doStartLoad filter the request, and the loop over requestedIds
 * stops a new load while the SDK's l check holds for any earlier id. loadAd records the request,
 * creates a single listener on first use, registers it and starts the load with IronSource.j. The
 * listener callbacks read the shared request field, wrap the placement in RewardedAdWrapper on
 * success, and forward open, close, reward and click events keyed by placement id.
 * RewardedAdWrapper.show calls IronSource.k once and then reports not ready.
 */
package ads.ironsource;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.f.j;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.RewardAd;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceRewardedLoader extends IronSourceBaseLoader {

    protected AdConfig config;
    /**
     * Per instance, so each loader creates its own listener once.
     */
    private AtomicBoolean listenerRegistered = new AtomicBoolean(false);
    private j listener;
    /**
     * Holds every placement id this instance has started loading; nothing in this class removes
     * ids, so the set only grows.
     */
    private Set<String> requestedIds = new HashSet<>();
    /**
     * Holds the latest request passed to loadAd; the load callbacks use it, not their id argument,
     * so each result is reported against the most recently started request.
     */
    private AdRequest request;
    private RewardedAdWrapper adWrapper;

    public IronSourceRewardedLoader(AdConfig config) {
        super(config);
        this.config = config;
        name = "ironsourcerwd";
        // Set after the base constructor runs, so "ironsourcerwd" replaces the "ironsource" set
        // there.
        source = "ironsourcerwd";
        priority = 1;
    }

    @Override
    public int validate(AdRequest request) {
        if (request == null || TextUtils.isEmpty(request.adType) || !request.adType.equals("ironsourcerwd")) {
            return 9003;
        }

        if (PlacementGuard.isBlocked("ironsourcerwd")) {
            return 9001;
        }

        // A request for which the base loader's isLoading holds gets 1001 and never reaches
        // super.validate.
        if (isLoading(request)) {
            return 1001;
        }

        return super.validate(request);
    }

    @Override
    protected void doStartLoad(final AdRequest request) {
        Logger2.print("AD.Loader.ISRwd", "doStartLoad:" + request.placementId);
        // The check is repeated at start, and a busy request is reported through notifyError with
        // 1001.
        if (isLoading(request)) {
            notifyError(request, new AdError2(1001));
            return;
        }

        IronSourceHelper.initializeIronSource();

        // With an empty set the loop is skipped; if IronSource.l is true for any earlier id, say
        // "A", a request for "B" ends with 9018 and no load starts.
        for (String id : requestedIds) {
            if (IronSource.l(id)) {
                Logger2.print("AD.Loader.ISRwd", request.placementId + "#doStartLoad: Return with cache " + id);
                notifyError(request, new AdError2(9018));
                return;
            }
        }
        loadAd(request);
    }

    private void loadAd(final AdRequest request) {
        // This must be set before the SDK calls, because both load callbacks return early while
        // the field is null.
        this.request = request;
        requestedIds.add(this.request.placementId);
        Logger2.print("AD.Loader.ISRwd", "doStartLoad() requestedIdList = " + requestedIds);
        request.put("st", System.currentTimeMillis());
        Logger2.print("AD.Loader.ISRwd", "doStartLoad() " + request.placementId);
        Log.d("AD.Loader.ISRwd", "#load placementId = " + request.placementId);
        // The listener is created only once, but IronSource.a receives it again on every load.
        registerListener();
        IronSource.a(listener);
        IronSource.j(request.placementId);
    }

    // Each loader instance creates its SDK listener only once; every load registers it
    private void registerListener() {
        // Exactly one caller creates it, even under concurrent loads.
        if (!listenerRegistered.compareAndSet(false, true)) {
            return;
        }
        // The two a methods handle load results against the shared request; b, c, d and e report
        // events using the id they receive.
        listener = new j() {
            @Override
            public void b(String id) {
                Logger2.print("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdOpened: " + id);
                //RewardedVideo ad got opened.
                notifyShown(id);
            }
            @Override
            public void c(String id) {
                Logger2.print("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdClosed: " + id);
                //RewardedVideo ad got closed.
                notifyEvent(2, id, null);
            }
            //The user should be rewarded.
            @Override
            public void e(String id) {
                // The reward becomes notifyEvent type 4, with a fresh map holding the id under the
                // key "placement".
                Logger2.print("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdRewarded: %s", id);
                Map<String, Object> extraParams = new HashMap<>();
                extraParams.put("placement", id);
                notifyEvent(4, id, extraParams);
            }
            //The RewardedVideo ad failed to show.
            public void b(String id, com.ironsource.mediationsdk.d.b_2 ironSourceError) {
                // A show failure is only logged; nothing reaches the base loader.
                Logger2.print("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdShowFailed: %s %s", id, ironSourceError);
            }
            @Override
            public void d(String id) {
                Logger2.print("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdClicked: %s", id);
                //RewardedVideo ad got clicked.
                notifyClicked(id);
            }
            // Builds the wrapper from request.placementId rather than id and replaces adWrapper,
            // so the field keeps only the newest wrapper.
            @Override
            public void a(String id) {
                //Ad loaded successfully
                Logger2.print("AD.Loader.ISRwd", "#onRewardedVideoAdLoadSuccess: " + id);
                if (request == null) {
                    return; // not valid loading task
                }
                long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                Logger2.print("AD.Loader.ISRwd", "RewardedAd onAdLoaded() " + request.placementId + ", duration: " + duration);

                List list = new ArrayList();
                adWrapper = new RewardedAdWrapper(request.placementId);
                // The AdWrapper gets 3,600,000 (3600 * 1000) and a key from resolveKey on the
                // placement id string, as in the interstitial loader.
                list.add(new AdWrapper(request, 3600 * 1000l, adWrapper, resolveKey(request.placementId)));
                notifyLoaded(request,list);
            }
            @Override
            public void a(String id, com.ironsource.mediationsdk.d.b_2 ironSourceError) {
                Logger2.print("AD.Loader.ISRwd", "RewardedAd Failed: " + id + "; ironSourceError = " + ironSourceError);
                if (request == null) {
                    return; // not valid loading task
                }
                long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                // IronSourceHelper.parseISError converts the SDK error, and the result goes to
                // notifyError with the logged duration.
                AdError2 error = IronSourceHelper.parseISError(ironSourceError);
                Logger2.print("AD.Loader.ISRwd", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
                notifyError(request, error);
            }
        };
    }

    /**
     * The class is static, so it holds no loader reference; each wrapper allows one successful
     * show.
     */
    public static class RewardedAdWrapper implements RewardAd {
        public String placementId;
        private boolean shown;

        RewardedAdWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public Object getAdId() {
            return placementId;
        }

        @Override
        public void show() {
            // isReady is false after a show, or when IronSource.l is false for this id, so a
            // repeated show only logs an error.
            if (!isReady()) {
                Logger2.printError("AD.Loader.ISRwd", "#show isCalled but " + "it's" + " not valid");
                return;
            }
            IronSource.k(placementId);
            // Set only after IronSource.k returns; from then on isReady stays false for this
            // wrapper.
            shown = true;
        }

        @Override
        public boolean isReady() {
            return !shown && IronSource.l(placementId);
        }
    }
}
