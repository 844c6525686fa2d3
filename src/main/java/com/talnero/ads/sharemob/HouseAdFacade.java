package com.talnero.ads.sharemob;

import android.content.Context;

import com.talnero.ads.apkwatch.AdSlot;
import com.talnero.ads.command.AdResourceInfo;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.l.bridge.AdFacade;
import com.talnero.ads.l.manifest.AdSettings;
import com.talnero.ads.layer.LayerInfo;
import com.talnero.ads.sdk.AdSdk;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.ads.stats.AdStats;
import com.talnero.common.util.Registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * AdFacade's work: the ad of a slot's unit from its house-ad source (the unit's layer config names
 * the placement; the house-ad server answers), reports and events to the ad stats, and the ad
 * config's switches. getAd asks the server: call it off the main thread.
 */
public class HouseAdFacade implements AdFacade.Delegate {
    @Override
    public AdResourceInfo getAd(AdSlot slot) {
        LayerInfo layer = AdSdk.getConfiguration().getAdConfig().getLayerInfo(slot.toJson().optString("unit_id"));
        for (AdRequest source : layer == null ? new ArrayList<AdRequest>() : layer.newSourceRequests()) {
            AdItem item = SharemobLoader.isHouseSource(source.position)
                    ? SharemobLoader.requestAd(Registry.getContext(), source.placementId, new AdErrorCodes[1]) : null;
            if (item != null) {
                return new AdResourceInfo(layer.getAdType(),
                        new NativeAd2(item, UUID.randomUUID().toString(), SharemobLoader.AD_TTL_MILLIS));
            }
        }
        return null;
    }

    /** The slots that have an ad, each with its ad. */
    @Override
    public List<AdResourceInfo> getAds(List<AdSlot> slots) {
        List<AdResourceInfo> ads = new ArrayList<>();
        for (AdSlot slot : slots) {
            AdResourceInfo ad = getAd(slot);
            if (ad != null) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /** The ad was shown: its show is counted, its impression urls fired and the ad stats told. */
    @Override
    public void reportAd(AdResourceInfo info) {
        NativeAd2 ad = info.getAd();
        ad.reportShown();
        AdStatsReporter.reportShow(ad.getPlacementId(), ad.getRequestId(), info.getAdType(), ad.getAdshonorData());
    }

    @Override
    public void recordEvent(Context context, String requestId, int adSourceType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", requestId);
        params.put("source_type", String.valueOf(adSourceType));
        AdStats.send(context, "AD_Event", params);
    }

    @Override
    public void sendEvent(String name, HashMap<String, String> extra) {
        AdStats.send(Registry.getContext(), name, extra);
    }

    @Override
    public void recordTiming(String adPlayType, String referrer, long start, long end) {
        HashMap<String, String> params = new HashMap<>();
        params.put("play_type", adPlayType);
        params.put("referrer", referrer);
        params.put("duration", String.valueOf(end - start));
        AdStats.send(Registry.getContext(), "AD_Timing", params);
    }

    /** Whether the ad config leaves the format's ads on. */
    @Override
    public boolean isEnabled(String format, int logType) {
        return !AdSdk.getConfiguration().getAdConfig().isDisableAdType(format);
    }

    /** The format's count, the status and each ad's count are kept in the ad settings. */
    @Override
    public void reset(String format) {
        AdSettings.removeSetting(format + "_count");
    }

    @Override
    public void setStatus(int status) {
        AdSettings.setSetting("status", String.valueOf(status));
    }

    @Override
    public void updateCount(String adName, int count) {
        AdSettings.setSetting(adName + "_count", String.valueOf(count));
    }
}
