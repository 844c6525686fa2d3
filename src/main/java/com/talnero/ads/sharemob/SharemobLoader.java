package com.talnero.ads.sharemob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talnero.ads.ad.AdAppUtils;
import com.talnero.ads.ad.AdItemUtils;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdLoaderConfig;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.InterstitialAd;
import com.talnero.ads.config.RewardAd;
import com.talnero.ads.interstitial.InterstitialListener;
import com.talnero.ads.interstitial.broadcast.InterstitialBroadcasts;
import com.talnero.ads.interstitial.broadcast.InterstitialReceiver;
import com.talnero.ads.rewardedvideo.RewardListener;
import com.talnero.ads.sharemob.adshonor.AdshonorComparators;
import com.talnero.ads.sharemob.adshonor.AdshonorDataGroup;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.ads.sharemob.data.AdshonorRequestCallback;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.TaskHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The house-ad source ("sharemob…", "adshonor"): asks the ad server for the placement's ads, ranks
 * them, caches the best one's media and hands it as an interstitial, or as a rewarded ad in a
 * rewarded layer.
 */
public class SharemobLoader extends AdLoader {
    private static final String TAG = "AD.Loader.Sharemob";
    static final long AD_TTL_MILLIS = 3600 * 1000L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SharemobLoader(AdLoaderConfig config) {
        super(config);
        this.prefix = "sharemob";
    }

    @Override
    public int checkRequest(AdRequest request) {
        if (request == null || !isHouseSource(request.position)) {
            return 9003;
        }
        if (isAlreadyLoaded(request)) {
            return 1001;
        }
        return super.checkRequest(request);
    }

    /** A source key of the house ads. */
    static boolean isHouseSource(String sourceKey) {
        return !TextUtils.isEmpty(sourceKey) && (sourceKey.startsWith("sharemob") || sourceKey.startsWith("adshonor"));
    }

    @Override
    protected void doStartLoad(AdRequest req) {
        TaskHelper.exec(new TaskHelper.NamedTask("AD.Sharemob.Load") {
            @Override
            public void execute() {
                load(req);
            }
        });
    }

    private void load(AdRequest req) {
        final AdErrorCodes[] failure = {null};
        String requestId = UUID.randomUUID().toString();
        AdItem best = requestAd(config.getContext(), req.placementId, failure);
        if (best == null) {
            AdErrorCodes error = failure[0] == null ? AdErrorCodes.NO_AD : failure[0];
            Logger2.debug(TAG, "no ad for " + req.placementId + ": " + error.getMessage());
            mainHandler.post(() -> notifyError(req, new AdError2(error.getCode(), error.getMessage())));
            return;
        }
        AdAppUtils.cacheResource(best);
        NativeAd2 ad = new NativeAd2(best, requestId, AD_TTL_MILLIS);
        Object shown = "rwd".equals(req.get("ad_type")) ? new HouseReward(ad) : new HouseInterstitial(ad);
        List<AdWrapper> wrappers = new ArrayList<>();
        wrappers.add(new AdWrapper(req, AD_TTL_MILLIS, shown, createTrackingKey(ad)));
        mainHandler.post(() -> notifyLoaded(req, wrappers));
    }

    /** The best ad the house-ad server has for the placement, or null; failure[0] tells why the answer failed. */
    static AdItem requestAd(Context context, String placementId, final AdErrorCodes[] failure) {
        String answer = new AdshonorRequest.AdshonorRequestBuilder(context, Collections.singletonList(placementId))
                .setCount(3)
                .setParams(AdConfig.getAppKey(), AdConfig.getAppSecret())
                .build()
                .execute(new AdshonorRequestCallback() {
                    @Override
                    public void onSuccess(String adInfo) {
                    }

                    @Override
                    public void onRequestFailed(String adInfo) {
                        failure[0] = AdErrorCodes.REQUEST_FAILED;
                    }

                    @Override
                    public void onNoAd(String adInfo) {
                        failure[0] = AdErrorCodes.NO_AD;
                    }

                    @Override
                    public void onLoadError(String adInfo) {
                        failure[0] = AdErrorCodes.LOAD_FAILED;
                    }
                });
        return failure[0] == null ? pickAd(answer, failure) : null;
    }

    /**
     * The best ad of the answer that can be shown: the first ad group's available item. An ad
     * that can't be read sets failure[0] to LOAD_FAILED.
     */
    private static AdItem pickAd(String answer, AdErrorCodes[] failure) {
        List<AdItem> items = new ArrayList<>();
        try {
            JSONArray ads = new JSONObject(answer).getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                items.add(new AdItem(ads.getJSONObject(i)));
            }
        } catch (Exception e) {
            failure[0] = AdErrorCodes.LOAD_FAILED;
            return null;
        }
        AdItemUtils.validate(items);
        List<AdshonorDataGroup> groups = AdshonorDataGroup.groupByAdId(items);
        Collections.sort(groups, AdshonorComparators.GROUP_ORDER);
        AdshonorDataGroup.logGroups(groups);
        for (AdshonorDataGroup group : groups) {
            AdItem item = group.getAvailableItem();
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** A house ad handed to the mediation: shown once. */
    private abstract static class HouseAd {
        final NativeAd2 ad;
        boolean shown;

        HouseAd(NativeAd2 ad) {
            this.ad = ad;
        }

        public Object getAd() {
            return ad;
        }

        public boolean isValid() {
            return !shown;
        }
    }

    /** An interstitial house ad: its screen's broadcasts become the wrapper's events. */
    private class HouseInterstitial extends HouseAd implements InterstitialAd, InterstitialListener {
        private InterstitialReceiver receiver;

        HouseInterstitial(NativeAd2 ad) {
            super(ad);
        }

        @Override
        public void show() {
            shown = true;
            receiver = new InterstitialReceiver(this);
            InterstitialBroadcasts.register(receiver, config.getContext().getApplicationContext());
            ad.show();
        }

        @Override
        public void onAdFailed(AdErrorCodes error) {
            Logger2.debug(TAG, "interstitial failed: " + error.getMessage());
            InterstitialBroadcasts.unregister(receiver);
            reportEvent(2, ad, null);
        }

        @Override
        public void onAdShown() {
            trackImpression(ad);
        }

        @Override
        public void onAdDismissed() {
            InterstitialBroadcasts.unregister(receiver);
            reportEvent(2, ad, null);
        }

        @Override
        public void onAdClicked() {
            trackClick(ad);
        }
    }

    /** A rewarded house ad: its screen tells the reward listener. */
    private class HouseReward extends HouseAd implements RewardAd, RewardListener {
        HouseReward(NativeAd2 ad) {
            super(ad);
        }

        @Override
        public void show() {
            shown = true;
            ad.setRewardListener(this);
            ad.show();
        }

        @Override
        public void onAdShown() {
            trackImpression(ad);
        }

        @Override
        public void onVideoCompleted() {
            reportEvent(4, ad, null);
        }

        @Override
        public void onAdClicked() {
            trackClick(ad);
        }

        @Override
        public void onAdClosed() {
            reportEvent(3, ad, null);
        }
    }
}
