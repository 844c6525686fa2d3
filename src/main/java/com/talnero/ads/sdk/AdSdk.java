package com.talnero.ads.sdk;

import android.app.Application;

import ads.fyber.loader.FyberBannerLoader;
import ads.fyber.loader.FyberInterstitialLoader;
import ads.fyber.loader.FyberRewardedLoader;
import ads.ironsource.IronSourceBannerLoader;
import ads.ironsource.IronSourceInterstitialLoader;
import ads.ironsource.IronSourceRewardedLoader;
import app.ads.facebook.FbBannerLoader;
import app.ads.facebook.FbNativeBannerLoader;
import app.ads.facebook.FbRewardedLoader;
import app.loader.mopub.MopubRewardedLoader;
import app.loader.unityads.UnityAdsBannerLoader;
import extension.ad.layer.SdkState;

import com.talnero.ads.AdWrapperCache;
import com.talnero.ads.apkwatch.AppEventReporter;
import com.talnero.ads.l.bridge.AdFacade;
import com.talnero.ads.l.bridge.AppEventFacade;
import com.talnero.ads.l.logger.LogFacade;
import com.talnero.ads.sharemob.HouseAdFacade;
import com.talnero.ads.sharemob.AdPreloader;
import com.talnero.ads.sharemob.SharemobLoader;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.sharemob.download.TrackReporter;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.cloud.CloudManager;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.loader.helper.FullScreenAdHelper;
import com.talnero.ads.location.LocationManager;
import com.talnero.ads.log.AdLogger;
import com.talnero.common.settings.Logger2;

/**
 * The ad SDK's entry: init keeps the host's configuration, hands its location provider, logger and
 * config store on, sets up the mediation with the host's AdConfig and the network loaders by the
 * prefix of their sources, follows the activity in front, sets the ad library's facades (AdFacade,
 * AppEventFacade, LogFacade) and runs the house ads' advance preload.
 * A game level's start preloads the configured units.
 */
public final class AdSdk {
    private static final String TAG = "AD.Sdk";
    private static volatile AdConfiguration configuration;

    private AdSdk() {
    }

    public static void init(Application app, AdConfiguration config) {
        LocationManager.setProvider(config.locationProvider);
        AdLogger.setDelegate(config.logger);
        CloudManager.getInstance().init(config.cloudConfig);
        CloudConfig.init(app);
        AdWrapperCache.init(config.adConfig);
        AdWrapperCache.registerLoader("fyberitl", FyberInterstitialLoader::new);
        AdWrapperCache.registerLoader("fyberrwd", FyberRewardedLoader::new);
        AdWrapperCache.registerLoader("fyberbanner-", FyberBannerLoader::new);
        AdWrapperCache.registerLoader("fbbanner", FbBannerLoader::new);
        AdWrapperCache.registerLoader("fbnbanner", FbNativeBannerLoader::new);
        AdWrapperCache.registerLoader("fbrwd", FbRewardedLoader::new);
        AdWrapperCache.registerLoader("sharemob", SharemobLoader::new);
        AdWrapperCache.registerLoader("adshonor", SharemobLoader::new);
        // These networks have one listener in the process: one loader serves all their placements.
        final AdLoader ironSourceItl = new IronSourceInterstitialLoader(config.adConfig);
        final AdLoader ironSourceRwd = new IronSourceRewardedLoader(config.adConfig);
        final AdLoader ironSourceBanner = new IronSourceBannerLoader(config.adConfig);
        final AdLoader mopubRwd = new MopubRewardedLoader(config.adConfig);
        final AdLoader unityAdsBanner = new UnityAdsBannerLoader(config.adConfig);
        AdWrapperCache.registerLoader("ironsourceitl", adConfig -> ironSourceItl);
        AdWrapperCache.registerLoader("ironsourcerwd", adConfig -> ironSourceRwd);
        AdWrapperCache.registerLoader("ironsourcebanner-", adConfig -> ironSourceBanner);
        AdWrapperCache.registerLoader("mopubrwd", adConfig -> mopubRwd);
        AdWrapperCache.registerLoader("unityadsbanner-", adConfig -> unityAdsBanner);
        SdkState.track(app);
        configuration = config;
        AdFacade.setDelegate(new HouseAdFacade());
        AppEventFacade.setDelegate(new AppEventReporter());
        LogFacade.setSink(new LogSink());
        // The advance preload reads and writes the house ads' database: off the main thread.
        TaskHelper.exec(() -> AdPreloader.preloadAdvance("SdkStart"));
        if (config.enabled) {
            // The main process watches the download folders for ad apps' APKs and reports their install commands.
            AppEventFacade.initialize(app);
        }
        // The tracking urls that failed before are sent again; they are read from the database off the main thread.
        TaskHelper.exec(TrackReporter::cacheTrackUrls);
        Logger2.info(TAG, "init " + app.getPackageName() + " channel=" + config.channel + " enabled=" + config.enabled);
    }

    public static boolean isInitialized() {
        return configuration != null;
    }

    /** Null before init. */
    public static AdConfiguration getConfiguration() {
        return configuration;
    }

    public static void onGameLevelStart() {
        Logger2.debug(TAG, "game level start");
        FullScreenAdHelper.loadAutoAllTypes("level_start");
    }

    public static void onGameLevelEnd() {
        Logger2.debug(TAG, "game level end");
    }

    /** How long after init the host checks storage and the device id, in ms. */
    public static long getInitDelay() {
        return AdConfig.getSdkDelayCheckPermissionTime();
    }

    /** The ad library's log lines (LogFacade) go to Logger2. */
    private static final class LogSink implements LogFacade.LogSink {
        private static final String LOG_TAG = "AD.Lib";

        public void logError(String msg) {
            Logger2.error(LOG_TAG, msg);
        }

        public void logDebug(String msg) {
            Logger2.debug(LOG_TAG, msg);
        }

        public void logDebugTagged(String tag, String msg) {
            Logger2.debug(tag, msg);
        }

        public void logWarning(String msg) {
            Logger2.warn(LOG_TAG, msg);
        }
    }
}
