/*
 * Loads 320x50 Unity Ads banners for requests whose ad id has the "unityadsbanner-320x50" prefix.
 * After canLoad passes, startLoad stamps a start time and registers a per-request listener through
 * UnityAdsHelper. The listener stores the loaded view in loader-level fields, wraps it in an
 * AdWrapper and reports load, error, impression and click events. Because bannerView and
 * bannerWrapper belong to the loader rather than to a listener, the latest load overwrites them
 * for every listener.
 */
package app.loader.unityads;

import android.text.TextUtils;
import android.view.View;

import com.unity3d.services.banners.IUnityBannerListener;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdException;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.AdViewHolder;
import com.talnero.ads.loader.helper.UnityAdsHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;

import java.util.ArrayList;
import java.util.List;

public class UnityAdsBannerLoader extends UnityAdsBaseLoader {

    /**
     * Shared by all listeners of this loader; impressions and clicks report the view held here,
     * which comes from the most recent load.
     */
    UnityBannerWrapper bannerWrapper;
    private View bannerView;

    public UnityAdsBannerLoader(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public int canLoad(AdRequest request) {
        // Checks run in order and the first failure decides: prefix 9003, network not ready 9019,
        // placement blocked 9001, then the base checks.
        if (request == null
                || TextUtils.isEmpty(request.adId)
                || !request.adId.startsWith("unityadsbanner-320x50")) {
            return 9003;
        }
        if (!isNetworkReady("unityads")) {
            return 9019;
        }

        if (PlacementGuard.isBlocked("unityadsbanner-320x50")) {
            return 9001;
        }

        return super.canLoad(request);
    }

    @Override
    protected void startLoad(AdRequest request) {
        Logger2.debug("AD.Loader.UnityAdsBanner", "doStartLoad() " + request.unitId);

        request.putLong("st", System.currentTimeMillis());
        UnityBannerEventListener eventListener = new UnityBannerEventListener(request);
        // Loading is driven by registering the listener; its callbacks deliver the result or the
        // error.
        UnityAdsHelper.addBannerAdsListener(adConfig.getContext(), request.unitId, eventListener);
    }

    public class UnityBannerWrapper implements AdViewHolder {

        View view;

        public UnityBannerWrapper(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }
    }

    private class UnityBannerEventListener implements IUnityBannerListener {

        AdRequest request;

        UnityBannerEventListener(AdRequest request) {
            this.request = request;
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            bannerView = view;
            bannerWrapper = new UnityBannerWrapper(bannerView);

            Logger2.debug("AD.Loader.UnityAdsBanner", "onUnityBannerLoaded()");

            // Duration is measured from the startLoad stamp, then st is reset to now, so a later
            // callback on this request measures from the load instead.
            long st = request.getLong("st", 0);
            long duration = System.currentTimeMillis() - st;
            request.putLong("st", System.currentTimeMillis());

            List<AdWrapper> wrappers = new ArrayList<>();
            // 60 * 60 * 1000L is one hour in milliseconds, handed to AdWrapper together with the
            // banner holder and its key.
            AdWrapper wrapper = new AdWrapper(request, 60 * 60 * 1000L, bannerWrapper, getAdKey(bannerWrapper));
            wrappers.add(wrapper);
            Logger2.debug("AD.Loader.UnityAdsBanner", "onAdLoaded() " + request.unitId + ", duration: " + duration);

            notifyAdLoaded(request, wrappers);
        }

        @Override
        public void onUnityBannerError(String message) {
            AdException error;
            // A null message gives an AdException carrying only code 1; otherwise the SDK message
            // is attached to the same code.
            if (message == null) {
                error = new AdException(1);
            } else {
                error = new AdException(1, message);
            }

            long st = request.getLong("st", 0);
            long duration = System.currentTimeMillis() - st;
            request.putLong("st", System.currentTimeMillis());

            Logger2.debug("AD.Loader.UnityAdsBanner", "onError() " + request.unitId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(request, error);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Only the view field is cleared; bannerWrapper keeps its own reference to the
            // unloaded view, and show and click callbacks still report that view.
            bannerView = null;
            Logger2.debug("AD.Loader.UnityAdsBanner", "onUnityBannerUnloaded()");
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            Logger2.debug("AD.Loader.UnityAdsBanner", "onUnityBannerShow()");
            notifyAdImpression(bannerWrapper.getView());
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            Logger2.debug("AD.Loader.UnityAdsBanner", "onUnityBannerClick()");
            notifyAdClicked(bannerWrapper.getView());
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            Logger2.debug("AD.Loader.UnityAdsBanner", "onUnityBannerHide()");
        }
    }
}
