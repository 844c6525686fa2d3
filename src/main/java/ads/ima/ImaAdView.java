/*
 * Plays a single IMA ad inside this layout and reports its lifecycle to an AdListener2. The
 * constructor builds an ads loader whose display container is this view. setAdListener attaches
 * listeners that, once the loader delivers an ads manager, wire error and event forwarders to it
 * and init it; loadAd2 then sends the request. Manager events start playback on LOADED, pause it
 * once after the first buffering, and track adDisplayed between content pause and resume requests.
 * adDisplayed and the shared adsManager field gate both the content progress reported to IMA and
 * the pause/resume driven by activity lifecycle callbacks.
 */
package ads.ima;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.talnero.ads.l.manifest.AdSettings;
import com.talnero.common.util.Registry;
import com.talnero.ads.log.AdLogger;

public class ImaAdView extends RelativeLayout {
    /**
     * Created once in the constructor; each setAdListener call adds more listeners to it.
     */
    private AdsLoader adsLoader;

    /**
     * Set only when the loader delivers a manager and cleared to null on ALL_ADS_COMPLETED, so
     * every use checks it for null first.
     */
    private AdsManager adsManager;

    /**
     * Read on each IMA progress query rather than captured, so it may be set before or after
     * loadAd2.
     */
    private ContentProgressProvider progressProvider;

    /**
     * True from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED; while true, content
     * progress is reported as not ready and activity pause/resume reach the ads manager.
     */
    private boolean adDisplayed;

    public ImaAdView(Context context) {
        super(context);
        AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
        container.setAdContainer(this);

        ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
        // With automatic ad break playback off, playback begins only when the LOADED event handler
        // calls adsManager.start().
        settings.setAutoPlayAdBreaks(false);

        adsLoader = sdkFactory.createAdsLoader(getContext(), settings, container);
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callbacks are registered on the Application, so they fire for every activity of the
        // app, not only the one hosting this view. Nothing is registered when the registry context
        // is not an Application.
        Object appContext = Registry.getContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the same callbacks instance registered on attach, so a detached view no
        // longer pauses or resumes the ad.
        Object appContext = Registry.getContext();
        if (appContext instanceof Application) {
            ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Field initializers run before the constructor body, so the factory is ready when the
     * constructor uses it.
     */
    private ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

    /**
     * Only resume and pause are forwarded; the other lifecycle events are ignored.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    onResumed();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    onPaused();
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

    /**
     * Logs the IMA error code and message, then hands the event on when a listener is set. Each
     * setAdListener call adds one instance to the loader and another to each delivered manager.
     */
    private class AdErrorForwarder implements AdErrorEvent.AdErrorListener {

        AdListener2 listener;

        public AdErrorForwarder(AdListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            AdLogger.debug("AD.Loader.ImaView", "onAdError() adErrorCode = " + adErrorEvent.getError().getErrorCodeNumber() + " adErrorEvent = " + adErrorEvent.getError().getMessage());
            if (listener != null) {
                listener.onAdError2(adErrorEvent);
            }
        }
    }

    private class ImaEventListener implements AdEvent.AdEventListener {

        AdListener2 listener;

        /**
         * Per-listener state for the AD_PROGRESS handler; adPlaying is never reset, so the
         * buffer-done pause happens at most once per ads manager.
         */
        private boolean adBuffering;
        private boolean adPlaying;

        public ImaEventListener(AdListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case ALL_ADS_COMPLETED:
                    AdLogger.debug("AD.Loader.ImaView", "onAdEvent() ALL_ADS_COMPLETED");
                    // Destroying and nulling the manager makes later lifecycle pauses and resumes
                    // no-ops, and suppresses onContentResumed for any resume request that arrives
                    // afterwards.
                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                    }
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    adDisplayed = true;
                    break;
                case CONTENT_RESUME_REQUESTED:
                    adDisplayed = false;
                    AdLogger.debug("AD.Loader.ImaView", "onAdEvent() CONTENT_RESUME_REQUESTED");
                    if (listener != null && adsManager != null) {
                        listener.onContentResumed();
                    }
                    break;
                case LOADED:
                    if (adsManager != null) {
                        adsManager.start();
                    }
                    break;
                case STARTED:
                    if (listener != null) {
                        listener.onAdStarted();
                    }
                    break;
                case CLICKED:
                    AdLogger.debug("AD.Loader.ImaView", "onAdEvent() CLICKED");
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    break;
                case AD_BUFFERING:
                    adBuffering = true;
                    break;
                case AD_PROGRESS:
                    // Once the first buffering ends, pause the ad and notify the listener
                    if (adBuffering && !adPlaying) {
                        // For AD_BUFFERING then AD_PROGRESS the ad is paused and onAdBufferDone
                        // fires; a later AD_BUFFERING followed by AD_PROGRESS does nothing,
                        // because adPlaying stays true.
                        adBuffering = false;
                        adPlaying = true;
                        if (adsManager != null) {
                            adsManager.pause();
                        }
                        if (listener != null) {
                            listener.onAdBufferDone();
                        }
                    }
                    break;
                case SKIPPED:
                    AdLogger.debug("AD.Loader.ImaView", "onAdEvent() SKIPPED");
                    if (listener != null) {
                        listener.onAdSkipped();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must be called before loadAd2: the loaded listener added here is the only place adsManager
     * is set, so without it no ad plays. Each call adds another error and loaded listener to the
     * same loader, so calling it twice delivers each callback twice.
     */
    public void setAdListener(AdListener2 listener) {
        AdLogger.debug("AD.Loader.ImaView", "setAdListener()");
        adsLoader.addAdErrorListener(new AdErrorForwarder(listener));
        adsLoader.addAdsLoadedListener(
                new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                        AdLogger.debug("AD.Loader.ImaView", "onAdsManagerLoaded");

                        // Replaces any earlier manager reference; the LOADED event that follows
                        // init() is what starts playback.
                        adsManager = adsManagerLoadedEvent.getAdsManager();
                        adsManager.addAdErrorListener(new AdErrorForwarder(listener));
                        adsManager.addAdEventListener(new ImaEventListener(listener));
                        adsManager.init();
                    }
                });
    }

    /**
     * Requires a non-null adTagUrl. Without GDPR consent the tag must carry npa=1: an existing
     * '&npa=0' is rewritten, and when neither form appears '&npa=1' is appended, so
     * 'tag?iu=x&npa=0' and 'tag?iu=x' both become 'tag?iu=x&npa=1'.
     */
    public void loadAd2(String adTagUrl) {
        // 处理非个性化广告

        if (!AdSettings.isGdprConsentGiven()) {
            if (!adTagUrl.contains("&npa=1")) {
                if(adTagUrl.contains("&npa=0")){
                    adTagUrl = adTagUrl.replace("&npa=0","&npa=1");
                }else{
                    adTagUrl += "&npa=1";
                }
            }
        }

        AdLogger.debug("AD.Loader.ImaView", "loadAd() adTagUrl = " + adTagUrl);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);

        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return adDisplayed || progressProvider == null
                        ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                        : progressProvider.getContentProgress();
            }
        });

        adsLoader.requestAds(request);
    }

    /**
     * Runs for every activity resume in the app; it resumes only an ad that is currently
     * displayed, in a view that still has a parent.
     */
    private void onResumed() {
        if (adsManager == null) {
            return;
        }
        if (!adDisplayed) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        AdLogger.debug("AD.Loader.ImaView", "onResume()");
        adsManager.resume();
    }

    /**
     * Mirror of onResumed with the same three guards, pausing the ad whenever any activity pauses.
     */
    private void onPaused() {
        if (adsManager == null) {
            return;
        }
        if (!adDisplayed) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        AdLogger.debug("AD.Loader.ImaView", "onPause()");
        adsManager.pause();
    }

    /**
     * Reflects the content pause/resume requests seen so far, not whether the ad itself is playing
     * or paused.
     */
    public boolean getIsAdDisplayed() {
        return adDisplayed;
    }

    public void setContentProgressProvider(ContentProgressProvider progressProvider) {
        this.progressProvider = progressProvider;
    }

    /**
     * Callbacks fired from the IMA event and error listeners; onAdBufferDone comes after the ad
     * has been paused at the end of its first buffering, and onContentResumed only while the ads
     * manager is still held.
     */
    public interface AdListener2 {
        void onAdBufferDone();

        void onAdError2(AdErrorEvent event);

        void onAdStarted();

        void onContentResumed();

        void onAdClicked();

        void onAdSkipped();
    }
}
