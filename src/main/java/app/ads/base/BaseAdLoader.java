package app.ads.base;

import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;

import java.util.List;
import java.util.Map;

/**
 * The Audience Network loaders' base: AdLoader under their member names (checkCanLoad, hasNoFill,
 * notifyAdLoaded, notifyAdError, notifyAdImpression, notifyAdClicked, notifyAdAction, getAdInfo).
 */
public abstract class BaseAdLoader extends AdLoader {
    protected String loaderKey;
    protected int sourceType;

    public BaseAdLoader(AdLoaderConfig loaderContext) {
        super(loaderContext);
    }

    @Override
    public int checkRequest(AdRequest request) {
        return checkCanLoad(request);
    }

    public int checkCanLoad(AdRequest request) {
        return super.checkRequest(request);
    }

    protected boolean hasNoFill(AdRequest request) {
        return isAlreadyLoaded(request);
    }

    protected void notifyAdLoaded(AdRequest request, List<AdWrapper> adWrappers) {
        notifyLoaded(request, adWrappers);
    }

    protected void notifyAdError(AdRequest request, AdError2 error) {
        notifyError(request, error);
    }

    protected void notifyAdImpression(Object ad) {
        trackImpression(ad);
    }

    protected void notifyAdClicked(Object ad) {
        trackClick(ad);
    }

    protected void notifyAdAction(int event, Object ad, Map<String, Object> extras) {
        reportEvent(event, ad, extras);
    }

    protected Object getAdInfo(Object ad) {
        return createTrackingKey(ad);
    }
}
