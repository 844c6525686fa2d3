package ads.mediation.base;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdRequest;

import java.util.Map;

/**
 * The IronSource loaders' base: AdLoader under their member names (validate, isLoading,
 * notifyShown, notifyClicked, notifyEvent, resolveKey).
 */
public abstract class BaseLoader extends AdLoader {
    protected String source;
    protected String name;
    protected int priority;

    public BaseLoader(AdConfig config) {
        super(config);
    }

    @Override
    public int checkRequest(AdRequest request) {
        return validate(request);
    }

    public int validate(AdRequest request) {
        return super.checkRequest(request);
    }

    protected boolean isLoading(AdRequest request) {
        return isAlreadyLoaded(request);
    }

    protected void notifyShown(Object ad) {
        trackImpression(ad);
    }

    protected void notifyClicked(Object ad) {
        trackClick(ad);
    }

    protected void notifyEvent(int event, Object ad, Map<String, Object> extras) {
        reportEvent(event, ad, extras);
    }

    protected Object resolveKey(Object ad) {
        return createTrackingKey(ad);
    }
}
