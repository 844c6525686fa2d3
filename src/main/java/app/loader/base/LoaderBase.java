package app.loader.base;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdException;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Unity Ads and MoPub loaders' base: AdLoader under their member names (canLoad, startLoad,
 * hasRecentNoFill, getConfigLong, isNetworkReady, notifyAdLoaded, notifyAdError, notifyAdImpression,
 * notifyAdClicked, notifyAdEvent, getAdKey). These loaders read a request's source key as adId.
 * requests and activeRequests hold the requests started here (the ended ones leave at the next
 * start), under lock.
 */
public abstract class LoaderBase extends AdLoader {
    protected final AdConfig adConfig;
    protected String networkName;
    protected String adType;
    protected int priority;
    protected final Object lock = new Object();
    protected final List<AdRequest> requests = new ArrayList<>();
    protected final Collection<AdRequest> activeRequests = requests;

    public LoaderBase(AdConfig adConfig) {
        super(adConfig);
        this.adConfig = adConfig;
    }

    @Override
    public int checkRequest(AdRequest request) {
        if (request != null) {
            request.adId = request.position;
        }
        return canLoad(request);
    }

    public int canLoad(AdRequest request) {
        return super.checkRequest(request);
    }

    @Override
    protected void doStartLoad(AdRequest request) {
        synchronized (lock) {
            Iterator<AdRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                if (!isPending(iterator.next())) {
                    iterator.remove();
                }
            }
            requests.add(request);
        }
        startLoad(request);
    }

    protected abstract void startLoad(AdRequest request);

    protected boolean hasRecentNoFill(AdRequest request) {
        return isAlreadyLoaded(request);
    }

    protected boolean isNetworkReady(String network) {
        return isSdkReady(network);
    }

    protected long getConfigLong(String sourceKey, long defValue) {
        return getExpiredDuration(sourceKey, defValue);
    }

    protected void notifyAdLoaded(AdRequest request, List<AdWrapper> adWrappers) {
        notifyLoaded(request, adWrappers);
    }

    protected void notifyAdError(AdRequest request, AdException error) {
        notifyError(request, error);
    }

    protected void notifyAdImpression(Object ad) {
        trackImpression(ad);
    }

    protected void notifyAdClicked(Object ad) {
        trackClick(ad);
    }

    protected void notifyAdEvent(int event, Object ad, Map<String, Object> extras) {
        reportEvent(event, ad, extras);
    }

    protected Object getAdKey(Object ad) {
        return createTrackingKey(ad);
    }
}
