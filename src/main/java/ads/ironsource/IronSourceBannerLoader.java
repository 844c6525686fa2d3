/*
 * Loads one banner per request through the IronSource SDK and passes the outcome to the BaseLoader
 * notify methods. doStartLoad stamps the request with a start time under the key "st" and runs the
 * SDK helper's setup. Then, inside a TaskHelper.MainThreadTask, it builds a layout object,
 * attaches a BannerAdListener to it and starts the load with the placement id. The listener turns
 * SDK callbacks into notifyLoaded, notifyError, notifyClicked and notifyShown, and reads "st" back
 * to log the elapsed time. On success the layout reaches callers as a BannerViewWrapper inside an
 * AdWrapper.
 */
package ads.ironsource;

import android.text.TextUtils;
import android.view.View;

import extension.ad.layer.SdkState;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.t;
import com.ironsource.mediationsdk.z;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdViewHolder;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.policy.PlacementGuard;

import java.util.ArrayList;
import java.util.List;

public class IronSourceBannerLoader extends IronSourceBaseLoader {

    public IronSourceBannerLoader(AdConfig config) {
        super(config);
    }

    @Override
    public int validate(AdRequest request) {
        // A null request is caught before any field is read. Any adType that starts with the
        // prefix is accepted, so "ironsourcebanner-320x50-home" passes, while
        // "ironsourcebanner-300x250" returns 9003.
        if (request == null || TextUtils.isEmpty(request.adType) || !request.adType.startsWith("ironsourcebanner-320x50")) {
            return 9003;
        }

        // The guard is asked about the fixed prefix, not the full adType, so blocking it blocks
        // every banner type this loader accepts.
        if (PlacementGuard.isBlocked("ironsourcebanner-320x50")) {
            return 9001;
        }

        return super.validate(request);
    }

    @Override
    protected void doStartLoad(final AdRequest request) {
        Logger2.print("AD.Loader.ISBanner", "doStartLoad() " + request.placementId);
        // Each logged duration is the current time minus this value; for "st" = 1000 and a
        // callback at 1750, the log shows 750.
        request.put("st", System.currentTimeMillis());

        IronSourceHelper.initializeIronSource();

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                // The task's Exception argument is never checked; the layout is built from the SDK
                // context whenever the callback runs.
                z mIronSourceBannerLayout = IronSource.a(SdkState.getContext(), t.a);
                // A null layout ends the request here with code 1 and a fixed message; no listener
                // is set and no load is started.
                if (mIronSourceBannerLayout == null) {
                    AdError2 error = new AdError2(1, "IronSourceBannerLayout = null");
                    long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                    Logger2.print("AD.Loader.ISBanner", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
                    notifyError(request, error);
                    return;
                }

                // The listener is attached before the following IronSource.a call with the
                // placement id, so it is in place when that call runs.
                mIronSourceBannerLayout.setBannerListener(new BannerAdListener(request, mIronSourceBannerLayout));

                IronSource.a(mIronSourceBannerLayout, request.placementId);
            }
        });
    }

    public class BannerViewWrapper implements AdViewHolder {

        /**
         * This must be an android.view.View subclass, since getView returns it as a View.
         */
        z layout;

        public BannerViewWrapper(z view) {
            layout = view;
        }

        @Override
        public View getView() {
            return layout;
        }
    }

    /**
     * Keeps the request and layout of one load; bannerView is assigned only in a(), and b() and
     * c() pass its view on.
     */
    private class BannerAdListener implements com.ironsource.mediationsdk.f.b_2 {

        BannerViewWrapper bannerView;
        z layout;
        AdRequest request;

        public BannerAdListener(AdRequest request, z layout) {
            this.request = request;
            this.layout = layout;
        }

        @Override
        public void a() {
            Logger2.print("AD.Loader.ISBanner", "onBannerAdLoaded()");
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            List list = new ArrayList();
            bannerView = new BannerViewWrapper(layout);
            // The list holds a single AdWrapper carrying the request, the number 3,600,000 (3600 *
            // 1000), the wrapper, and a key that resolveKey derives from the wrapper.
            list.add(new AdWrapper(request, 3600 * 1000l, bannerView, resolveKey(bannerView)));
            Logger2.print("AD.Loader.ISBanner", "onAdLoaded() " + request.placementId + ", duration: " + duration);
            IronSourceBannerLoader.this.notifyLoaded(request, list);
        }

        @Override
        public void a(com.ironsource.mediationsdk.d.b_2 ironSourceError) {
            Logger2.print("AD.Loader.ISBanner", "onBannerAdLoadFailed()   ironSourceError = " + ironSourceError);
            AdError2 error;
            // Both branches use code 1; a null SDK error only loses the message text, which is
            // otherwise the error's toString.
            if (ironSourceError == null) {
                error = new AdError2(1);
            } else {
                error = new AdError2(1, ironSourceError.toString());
            }

            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger2.print("AD.Loader.ISBanner", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
            IronSourceBannerLoader.this.notifyError(request, error);
        }

        @Override
        public void b() {
            Logger2.print("AD.Loader.ISBanner", "onBannerAdClicked()");
            IronSourceBannerLoader.this.notifyClicked(bannerView.getView());
        }

        @Override
        public void c() {
            Logger2.print("AD.Loader.ISBanner", "onBannerAdScreenPresented()");
            IronSourceBannerLoader.this.notifyShown(bannerView.getView());
        }

        /**
         * d() and e() only log and send nothing to the base loader.
         */
        @Override
        public void d() {
            Logger2.print("AD.Loader.ISBanner", "onBannerAdScreenDismissed()");
        }

        @Override
        public void e() {
            Logger2.print("AD.Loader.ISBanner", "onBannerAdLeftApplication()");
        }
    }
}
