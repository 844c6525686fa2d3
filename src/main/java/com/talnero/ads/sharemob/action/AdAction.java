/*
 * Defines the click actions an ad can perform, each constant carrying an integer action code.
 * Every constant supplies four hooks: matches decides whether it applies to a placement and a
 * requested action type, resolve hands a URL to an ActionCallback, execute performs the action and
 * describes the outcome in an ActionResult, and executeAlt is the variant whose result is marked
 * alternate. Most constants resolve synchronously by passing a URL straight through, while
 * ACTION_APP and ACTION_DEEPLINK may resolve asynchronously through UrlResolver and a shared
 * WebView. Several actions read shared flags and builders from ActionResults and delegate the real
 * work to AdLaunchHandler and IntentLauncher.
 */
package com.talnero.ads.sharemob.action;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.util.Registry;
import com.talnero.ads.ad.AdAppUtils;
import com.talnero.ads.ad.AdUrlConverter;
import com.talnero.ads.apkwatch.AdPageManager;
import com.talnero.ads.apkwatch.ApkDirObserver;
import com.talnero.ads.apkwatch.report.AdTaskScheduler;
import com.talnero.ads.common.intent.IntentLauncher;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.download.DownloadStarter;
import com.talnero.ads.launcher.AdLaunchHandler;
import com.talnero.ads.sharemob.AdConfig;
import com.talnero.ads.sharemob.AdshonorPlacement;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.data.AdWebInfo;
import com.talnero.ads.sharemob.data.UrlResolver;
import com.talnero.ads.sharemob.download.AdHelper;
import com.talnero.ads.sharemob.download.SharedWebView;
import com.talnero.ads.sharemob.offline.OfflineAdHandler;
import com.talnero.ads.sharemob.views.JSSMAdView;

/**
 * Constants with non-negative codes match by equality with the requested action type, while
 * ACTION_DEEPLINK, ACTION_WEB_VIDEO and ACTION_DETAIL_PAGE use negative codes, ignore the
 * requested type and match on fields of the ad data instead.
 */
public enum AdAction {
    /**
     * Placeholder action: resolve passes the target URL through unchanged, and both execute paths
     * do nothing but report failure.
     */
    ACTION_NONE(0) {
        @Override
        public void resolve(String srcUrl, String targetUrl, ActionCallback callback) {
            callback.onResult(true, targetUrl);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int adActionType) {
            return this.type == adActionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            // An unsuccessful result lets the caller see that no action was performed.
            return new ActionResult.Builder(false).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams param) {
            return new ActionResult.Builder(false).build();
        }
    },

    /**
     * Opens an app store page or starts a direct APK download, depending on the ad's download URL
     * and the market flag.
     */
    ACTION_APP(1) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            // The target is converted first, and the converted form is what either gets returned
            // directly or gets resolved.
            String convertedUrl = AdUrlConverter.convert(targetUrl);
            if (AdAppUtils.isFinalUrl(convertedUrl)) {
                callback.onResult(true, convertedUrl);

            } else {
                // Asynchronous path: the callback fires later with UrlResolver's success flag and
                // URL. The WebView is built from the context in Registry, not from a caller's
                // context.
                UrlResolver.getInstance().resolve(
                        SharedWebView.getInstance().getWebView(Registry.getContext()),
                        convertedUrl,
                        new UrlResolver.ResolveCallback() {
                            @Override
                            public void onResolved(boolean success, String realUrl) {
                                callback.onResult(success, realUrl);
                            }
                        });
            }
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            return this.type == actionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            ActionResult.Builder builder = new ActionResult.Builder(true);

            // Direct download needs both a non-empty app download URL in the ad data and
            // AdAppUtils.canDownloadDirectly(); if either is missing, the market path below runs.
            if (!TextUtils.isEmpty(adData.getAdshonorData().getAppDownloadUrl()) && AdAppUtils.canDownloadDirectly()) {
                // marketEnabled is a nullable Boolean, and only an explicit false skips the
                // market. For example, null or true both fall to the else branch, which records
                // download info and launches the market.
                if (ActionResults.marketEnabled != null && !ActionResults.marketEnabled) {
                    AdLaunchHandler.startDownload(context, adData, true, params.clickSource);
                    // Flags the result so the caller can tell that a download started rather than
                    // a market page.
                    builder.setDownloading(true);
                } else {
                    // The download info is registered before the market opens, keyed to the same
                    // target URL and click source.
                    DownloadStarter.start(context, ActionResults.createDownloadInfo(adData, params.clickSource, targetUrl));
                    IntentLauncher.launchMarket(context, targetUrl, "", true);
                }
            } else {
                DownloadStarter.start(context, ActionResults.createDownloadInfo(adData, params.clickSource, targetUrl));
                IntentLauncher.launchMarket(context, targetUrl, "", true);
            }

            return builder.build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            // Uses the same gating as execute, but outside the direct-download case it launches
            // the app through AdLaunchHandler.launchApp instead of opening the market.
            ActionResult.Builder builder = new ActionResult.Builder(true);
            builder.setAlternate(true);
            if (!TextUtils.isEmpty(adData.getAdshonorData().getAppDownloadUrl()) && AdAppUtils.canDownloadDirectly()) {
                if (ActionResults.marketEnabled != null && !ActionResults.marketEnabled) {
                    AdLaunchHandler.startDownload(context, adData, true, params.clickSource);
                    builder.setDownloading(true);
                } else {
                    AdLaunchHandler.launchApp(context, adData);
                }
            } else {
                AdLaunchHandler.launchApp(context, adData);
            }

            return builder.build();
        }
    },

    /**
     * Opens the target in an external browser. If the ad's web info names a download URL, it also
     * prepares to watch for the resulting APK.
     */
    ACTION_WEB(2) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            callback.onResult(true, targetUrl);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            return this.type == actionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            // Web info is optional, and without it or without a download URL the action only
            // launches the URL.
            AdWebInfo webInfo = adData.getAdshonorData().getWebInfo();
            if (webInfo != null) {
                String downloadUrl = webInfo.getDownloadUrl();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    AdTaskScheduler.register(new DownloadRequest());

                    ApkDirObserver.ApkInfo info = null;
                    // The APK info is built only for NativeAd2 or JSSMAdView placements. For any
                    // other placement info stays null, and that null is what watch receives.
                    if (adData instanceof NativeAd2) {
                        info = ActionResults.createApkInfo((NativeAd2) adData, params.clickSource);

                    } else if (adData instanceof JSSMAdView) {
                        info = ActionResults.createWebApkInfo((JSSMAdView) adData, params.clickSource);
                    }

                    AdPageManager.getInstance().watch(info);
                }
            }

            // Success is whatever launchUrl returns, unlike ACTION_APP, which always reports true.
            boolean result = IntentLauncher.launchUrl(context, targetUrl, true, 0);
            return new ActionResult.Builder(result).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            // For a NativeAd2 whose position id has offline web enabled in AdConfig, this returns
            // early through OfflineAdHandler and skips both the APK watch and the URL launch.
            if (adData instanceof NativeAd2 && AdConfig.isOfflineWebEnabled(((NativeAd2) adData).getPosId())) {
                OfflineAdHandler.open(context, (NativeAd2) adData);
                return new ActionResult.Builder(true).setAlternate(true).build();
            }

            AdWebInfo webInfo = adData.getAdshonorData().getWebInfo();
            if (webInfo != null) {
                String downloadUrl = webInfo.getDownloadUrl();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    AdTaskScheduler.register(new DownloadRequest());

                    ApkDirObserver.ApkInfo info = null;
                    if (adData instanceof NativeAd2) {
                        info = ActionResults.createApkInfo((NativeAd2) adData, params.clickSource);

                    } else if (adData instanceof JSSMAdView) {
                        info = ActionResults.createWebApkInfo((JSSMAdView) adData, params.clickSource);
                    }

                    AdPageManager.getInstance().watch(info);
                }
            }

            boolean result = IntentLauncher.launchUrl(context, targetUrl, true, 0);
            return new ActionResult.Builder(result).setAlternate(true).build();
        }
    },

    /**
     * Opens the target in an in-app web page identified by the ad key, and always reports success.
     */
    ACTION_WEB_INTERNAL(3) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            callback.onResult(true, targetUrl);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            return this.type == actionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.openWebPage(targetUrl, adData, AdHelper.getAdKey(adData));
            return new ActionResult.Builder(true).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            // Same offline shortcut as ACTION_WEB, gated by the internal-page flag for the
            // position id instead.
            if (adData instanceof NativeAd2 && AdConfig.isOfflineInternalEnabled(((NativeAd2) adData).getPosId())) {
                OfflineAdHandler.open(context, (NativeAd2) adData);
                return new ActionResult.Builder(true).setAlternate(true).build();
            }

            AdLaunchHandler.openWebPage(targetUrl, adData, AdHelper.getAdKey(adData));
            return new ActionResult.Builder(true).setAlternate(true).build();
        }
    },

    /**
     * Treats the target URL as a deep link, and success is openDeepLink's return value.
     */
    ACTION_SHAREIT_INTERNAL(4) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            callback.onResult(true, targetUrl);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            return this.type == actionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            boolean canHandle = AdLaunchHandler.openDeepLink(targetUrl);
            return new ActionResult.Builder(canHandle).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            boolean canHandle = AdLaunchHandler.openDeepLink(targetUrl);
            return new ActionResult.Builder(canHandle).setAlternate(true).build();
        }
    },

    /**
     * Works from the ad data alone, so resolve returns a null URL and both execute paths ignore
     * targetUrl.
     */
    ACTION_OPERATE_APK(6) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            callback.onResult(true, null);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            return this.type == actionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.operateApk(adData);
            return new ActionResult.Builder(true).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.operateApk(adData);
            return new ActionResult.Builder(true).setAlternate(true).build();
        }
    },

    /**
     * execute and executeAlt differ only in the boolean passed as startDownload's third argument:
     * true and false respectively.
     */
    ACTION_APP_DOWNLOAD(7) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            callback.onResult(true, targetUrl);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            return this.type == actionType;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.startDownload(context, adData, true, params.clickSource);
            return new ActionResult.Builder(true).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.startDownload(context, adData, false, params.clickSource);
            return new ActionResult.Builder(true).setAlternate(true).build();
        }
    },

    /**
     * Unlike the other constants, resolve works on srcUrl and never looks at targetUrl.
     */
    ACTION_DEEPLINK(-1) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            // URLs that AdAppUtils says need resolving go through the shared WebView
            // asynchronously, and all others are returned as they are.
            if (AdAppUtils.needsResolve(srcUrl)) {
                UrlResolver.getInstance().resolve(
                        SharedWebView.getInstance().getWebView(Registry.getContext()),
                        srcUrl,
                        new UrlResolver.ResolveCallback() {
                            @Override
                            public void onResolved(boolean success, String url) {
                                callback.onResult(success, url);
                            }
                        });
            } else {
                callback.onResult(true, srcUrl);
            }
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            // Any placement with a non-empty deep link URL matches, whatever action type is
            // requested.
            return !TextUtils.isEmpty(adData.getAdshonorData().getDeepLinkUrl());
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            boolean canHandle = AdLaunchHandler.openDeepLink(targetUrl);
            return new ActionResult.Builder(canHandle).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            boolean canHandle = AdLaunchHandler.openDeepLink(targetUrl);
            return new ActionResult.Builder(canHandle).setAlternate(true).build();
        }
    },

    /**
     * Opens a video landing page, passing the reportVideo flag from the params through to
     * AdLaunchHandler.
     */
    ACTION_WEB_VIDEO(-2) {
        @Override
        public void resolve(String srcUrl, final String targetUrl, final ActionCallback callback) {
            callback.onResult(true, targetUrl);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            // Only a NativeAd2 can match, and it must be a video whose landing type equals 1.
            if (!(adData instanceof NativeAd2)) {
                return false;
            }

            NativeAd2 nativeAd = (NativeAd2) adData;
            return nativeAd.isVideo()
                    && nativeAd.getVideoInfo().getLandingType() == 1;
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.openVideoPage(targetUrl, adData, AdHelper.getAdKey(adData), params.reportVideo);
            // Sets followUp to false, as ACTION_DETAIL_PAGE also does; the other constants leave
            // the builder's default.
            return new ActionResult.Builder(true).setFollowUp(false).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            AdLaunchHandler.openVideoPage(targetUrl, adData, AdHelper.getAdKey(adData), params.reportVideo);
            return new ActionResult.Builder(true).setAlternate(true).setFollowUp(false).build();
        }
    },

    /**
     * Opens the ad's detail page at the click position, so resolve yields a null URL.
     */
    ACTION_DETAIL_PAGE(-3) {
        @Override
        public void resolve(String srcUrl, String targetUrl, ActionCallback callback) {
            callback.onResult(true, null);
        }

        @Override
        public boolean matches(AdshonorPlacement adData, int actionType) {
            if (!(adData instanceof NativeAd2)) {
                return false;
            }

            NativeAd2 nativeAd = (NativeAd2) adData;
            // Detail info must exist, and its availability is checked only when the ad data is
            // detail-strict. For example, non-strict data with unavailable info matches, but
            // strict data with unavailable info does not.
            return nativeAd.getDetailInfo() != null
                    && (!adData.getAdshonorData().isDetailStrict() || nativeAd.getDetailInfo().isAvailable());
        }

        @Override
        public ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            // The click centre stored in the params positions the detail page, and success is the
            // value openDetailPage returns.
            boolean result = AdLaunchHandler.openDetailPage(adData, params.clickX, params.clickY);
            return new ActionResult.Builder(result).setFollowUp(false).build();
        }

        @Override
        public ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params) {
            boolean result = AdLaunchHandler.openDetailPage(adData, params.clickX, params.clickY);
            return new ActionResult.Builder(result).setAlternate(true).setFollowUp(false).build();
        }
    };

    AdAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Action code compared against the requested type by the constants that match on equality.
     */
    int type;

    /**
     * Hands the URL to use back through callback, either immediately or later from an asynchronous
     * resolver.
     */
    public abstract void resolve(String srcUrl, String targetUrl, ActionCallback callback);

    /**
     * Reports whether this action applies to the placement for the requested action type.
     */
    public abstract boolean matches(AdshonorPlacement data, int actionType);

    /**
     * Carries out the action and reports success and any download or follow-up flags in the
     * returned result.
     */
    public abstract ActionResult execute(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params);

    /**
     * Alternate execution, whose result every constant except ACTION_SHAREIT_INTERNAL-like
     * deep-link paths marks alternate through the builder.
     */
    public abstract ActionResult executeAlt(Context context, AdshonorPlacement adData, String targetUrl, AdActionParams params);

    /**
     * Receives the resolution outcome; url may be null, since ACTION_OPERATE_APK and
     * ACTION_DETAIL_PAGE pass null.
     */
    public interface ActionCallback {
        void onResult(boolean success, String url);
    }
}
