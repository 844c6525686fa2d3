/*
 * Loads rewarded video ads through the MoPub SDK for requests whose ad id begins with "mopubrwd".
 * After canLoad passes, startLoad records a start time and, from a main-thread task, waits for SDK
 * initialization before loadVideo asks for the unit. A per-request listener turns SDK callbacks
 * into loader notifications. A successful load becomes one AdWrapper holding a RewardedAdWrapper,
 * and a failure becomes an AdException whose code depends on the SDK error. On success, other
 * active requests of the same layer are failed under the shared lock, and a no-fill is remembered
 * so later requests for that unit stop early.
 */
package app.loader.mopub;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.PackageUtils;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdException;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.RewardAd;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;
import extension.ad.layer.SdkState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MopubRewardedLoader extends MopubBaseLoader {
    protected AdConfig config;
    private long timeoutMs = 13500000;

    private boolean hasValidPackage = false;

    public MopubRewardedLoader(AdConfig config) {
        super(config);
        this.adType = "mopubrwd";
        this.config = config;
        // Read only after adType is set, because the config lookup is keyed by "mopubrwd"; the
        // default equals the field initializer, so a missing setting leaves the value unchanged.
        timeoutMs = getConfigLong(adType, 13500000);
        hasValidPackage = PackageUtils.isValidPackage(Registry.getContext(), Registry.getContext().getPackageName());
        priority = 1;
    }

    @Override
    public int canLoad(AdRequest request) {
        // Checks run in order and the first failure decides the code, so a null request or an id
        // without the "mopubrwd" prefix returns 9003 before the SDK level, placement block or
        // no-fill state is looked at.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith(adType)) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        if (PlacementGuard.isBlocked(adType)) {
            return 9001;
        }
        // A request marked by markNoFill after a NO_FILL or NETWORK_NO_FILL failure is refused
        // here with 1001, without reaching the SDK.
        if (hasRecentNoFill(request)) {
            return 1001;
        }
        return super.canLoad(request);
    }

    @Override
    protected void startLoad(final AdRequest request) {
        // Repeats the no-fill check from canLoad, so this method fails the request with 1001 on
        // its own, without calling into the SDK.
        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }
        // Start time that the failure callback reads back to log how long the load took.
        request.putLong("st", System.currentTimeMillis());
        Logger2.debug("AD.Loader.MopubRwd", "doStartLoad() " + request.unitId);

        // loadVideo is called only from the initialization-finished callback, so the load request
        // reaches the SDK after initialization has reported done.
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                MopubHelper.initializeRewardedVideo(SdkState.getContext(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        loadVideo(request);
                    }
                });
            }
        });
    }

    private void loadVideo(AdRequest request) {
        // The listener is set through a static call right before loading, so the callbacks that
        // follow are handled by the listener built for this request.
        MoPubRewardedVideos.setRewardedVideoListener(new MopubVideoListener(request));
        MoPubRewardedVideos.loadRewardedVideo(request.unitId);
        Logger2.debug("AD.Loader.MopubRwd", "doStartLoad ...");
    }

    /**
     * Every callback works with the stored request's unitId rather than the adUnitId argument the
     * SDK passes in.
     */
    private class MopubVideoListener implements MoPubRewardedVideoListener {

        private AdRequest request;
        private ShowAction showAction;

        MopubVideoListener(final AdRequest request) {
            this.request = request;
            // The show action reports the impression right after asking the SDK to show, and
            // readiness is whatever the SDK reports for a video on this unit.
            this.showAction = new ShowAction() {
                @Override
                public void show() {
                    MoPubRewardedVideos.showRewardedVideo(request.unitId);
                    notifyAdImpression(showAction);
                }

                @Override
                public boolean isReady() {
                    return MoPubRewardedVideos.hasRewardedVideo(request.unitId);
                }
            };
        }

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            Logger2.debug("AD.Loader.MopubRwd", "RewardedAd LoadSuccess: [%s] isLoaded = %s",
                    request.unitId, showAction.isReady());

            // A success callback without a playable video is sent down the failure path with
            // VIDEO_NOT_AVAILABLE, which falls to the default case and yields code 1.
            if (!showAction.isReady()) {
                onRewardedVideoLoadFailure(request.unitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            // Other active requests of the same layer are failed with 9010 before this one is
            // reported as loaded.
            dispatchManualSuccess(request);

            List<AdWrapper> wrappers = new ArrayList<>();

            // Each load produces exactly one wrapper, carrying timeoutMs and a key derived from
            // the show action.
            AdWrapper wrapper = new AdWrapper(request, timeoutMs,
                    new RewardedAdWrapper(showAction), getAdKey(showAction));

            wrappers.add(wrapper);

            notifyAdLoaded(request, wrappers);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Logger2.debug("AD.Loader.MopubRwd", "RewardedAd LoadFailure: [%s] " + errorCode,
                    request.unitId);
            int code;
            switch(errorCode){
                case NO_FILL:
                case NETWORK_NO_FILL:
                    code = 1001;
                    // Marking the request here is what lets hasRecentNoFill refuse it later in
                    // canLoad and startLoad.
                    markNoFill(request);
                    break;
                case INTERNAL_ERROR:
                case NO_CONNECTION:
                    code = 1000;
                    break;
                case WARMUP:
                case SERVER_ERROR:
                    code = 2000;
                    break;
                default:
                    code = 1;
                    break;
            }

            final AdException error = new AdException(code);
            // If no start time was stored, st defaults to 0 and the logged duration is the whole
            // current epoch time in milliseconds.
            long st = request.getLong("st", 0);
            long duration = System.currentTimeMillis() - st;
            Logger2.debug("AD.Loader.MopubRwd", "onError() " + request.unitId +
                    " error: " + error.getMessage() + ", duration: " + duration);

            notifyAdError(request, error);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            Logger2.debug("AD.Loader.MopubRwd", "onRewardedVideoStarted: ");
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                 @NonNull MoPubErrorCode errorCode) {
            Logger2.debug("AD.Loader.MopubRwd", "onRewardedVideoPlaybackError: ");
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            Logger2.debug("AD.Loader.MopubRwd", "RewardedAd Clicked: ");
            notifyAdClicked(showAction);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            Logger2.debug("AD.Loader.MopubRwd", "RewardedAd Closed: ");
            // Closing is reported as event 3 whether or not a reward was earned.
            notifyAdEvent(3, showAction, null);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                             @NonNull MoPubReward reward) {
            Logger2.debug("AD.Loader.MopubRwd", "RewardedAd Completed: " +
                    "reward.isSuccessful = " + reward.isSuccessful());
            // Event 4 is sent only for a successful reward; a completed but unsuccessful reward
            // produces no event.
            if (reward.isSuccessful()) {
                notifyAdEvent(4, showAction, null);
            }
        }
    }

    // Fails the other pending requests of the same layer once one of them has loaded.
    private void dispatchManualSuccess(AdRequest loaded) {
        if (requests.isEmpty()){
            return;
        }
        // The layer is the loaded request's. Without a layer, no request is failed.
        String tmpLayer = loaded.layerSid;
        Logger2.debug("AD.Loader.MopubRwd", "#manualErrorCallbackBySuccess layerSId=%s", tmpLayer);

        if (TextUtils.isEmpty(tmpLayer)){
            return;
        }

        AdException error = new AdException(9010);

        // Removal goes through the iterator while holding the lock, so entries leave
        // activeRequests mid-loop without a ConcurrentModificationException; the loaded request is
        // skipped by identity.
        synchronized (lock) {
            Iterator<AdRequest> it = activeRequests.iterator();
            while (it.hasNext()) {
                AdRequest item = it.next();
                if (item != loaded && tmpLayer.equals(item.layerSid)) {
                    notifyAdError(item, error);
                    it.remove();
                }
            }
        }
    }

    /**
     * Wraps the show action for a single use: after one show, isReady turns false and a second
     * show only logs a warning.
     */
    public class RewardedAdWrapper implements RewardAd{

        private boolean shown;
        private ShowAction showAction;

        RewardedAdWrapper(ShowAction instance){
            this.showAction = instance;
        }

        @Override
        public Object getAd() {
            return showAction;
        }

        @Override
        public void show(){
            if (isReady()) {
                this.showAction.show();
                // Set after the SDK show call; isReady additionally needs a non-null action and a
                // ready SDK video.
                shown = true;
            } else {
                Logger2.warn("AD.Loader.MopubRwd", "#show isCalled but it's not valid");
            }
        }

        @Override
        public boolean isReady() {
            return !shown && showAction != null && showAction.isReady();
        }

    }

    /**
     * Shows and checks one loaded video; an instance is built per request in MopubVideoListener.
     */
    public static abstract class ShowAction {
        public abstract void show();
        public abstract boolean isReady();
    }
}
