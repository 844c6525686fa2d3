package com.talnero.ads.sharemob.stats;

import com.talnero.ads.sharemob.AdContentType;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.stats.AdStats;
import com.talnero.common.util.Registry;

import java.util.HashMap;

/** The house ads' events, through the ad SDK's stats. */
public final class AdStatsReporter {
    private AdStatsReporter() {
    }

    public static void reportShow(String placementId, String requestId, String creativeType, AdItem ad) {
        send("AD_SharemobShow", adParams(requestId, placementId, creativeType, ad));
    }

    /** A step of a video's playback (1 start … 5 complete) and what happened there. */
    public static void reportVideoEvent(String requestId, String placementId, String creativeType, String step,
                                        String event, AdItem ad) {
        HashMap<String, String> params = adParams(requestId, placementId, creativeType, ad);
        params.put("step", step);
        params.put("event", event);
        send("AD_SharemobVideo", params);
    }

    public static void reportCompanionShow(String requestId, String placementId, String creativeType, String count,
                                           String portal, AdItem ad) {
        HashMap<String, String> params = adParams(requestId, placementId, creativeType, ad);
        params.put("count", count);
        params.put("portal", portal);
        send("AD_SharemobCompanion", params);
    }

    /** A companion click's tracking URL as the player fired it. */
    public static void reportCompanionClick(String url, String requestId, String placementId, String creativeType,
                                            AdItem ad) {
        HashMap<String, String> params = adParams(requestId, placementId, creativeType, ad);
        params.put("url", url);
        send("AD_SharemobCompanionClick", params);
    }

    public static void reportClick(int clickType, String placementId, String requestId, String creativeType, AdItem ad,
                                   int count, long time, String area) {
        HashMap<String, String> params = adParams(requestId, placementId, creativeType, ad);
        params.put("click_type", String.valueOf(clickType));
        params.put("count", String.valueOf(count));
        params.put("time", String.valueOf(time));
        params.put("area", area);
        send("AD_SharemobClick", params);
    }

    /** A click's outcome: whether its action worked, the click type, how long it took and where it was. */
    public static void reportClickResult(int result, String posId, String source, String adKey, AdItem ad,
                                         int clickType, long time, String area) {
        HashMap<String, String> params = adParams(source, posId, null, ad);
        params.put("ad_key", adKey);
        params.put("result", String.valueOf(result));
        params.put("click_type", String.valueOf(clickType));
        params.put("time", String.valueOf(time));
        params.put("area", area);
        send("AD_SharemobClickResult", params);
    }

    public static void reportActionResult(int result, String posId, String source, String adKey, AdItem ad,
                                          int clickType, long time, String area) {
        reportClickResult(result, posId, source, adKey, ad, clickType, time, area);
    }

    /** A deep link's outcome on a click: the request, ad, placement and creative, and what happened. */
    public static void reportDeepLink(String requestId, String adId, String posId, String placementId, String creativeId,
                                      String portal, String result, String reason, String extra, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", requestId);
        params.put("ad_id", adId);
        params.put("pos_id", posId);
        params.put("pid", placementId);
        params.put("creative_id", creativeId);
        params.put("portal", portal);
        params.put("result", result);
        params.put("reason", reason);
        params.put("extra", extra);
        params.put("url", url);
        send("AD_SharemobDeepLink", params);
    }

    public static void reportDeepLinkResult(String requestId, String adId, String posId, String placementId,
                                            String creativeId, String portal, String result, String reason,
                                            String extra, String url) {
        reportDeepLink(requestId, adId, posId, placementId, creativeId, portal, result, reason, extra, url);
    }

    public static void reportFeedbackClick(String posId, String placementId, String landingId, String requestId, AdItem ad) {
        HashMap<String, String> params = adParams(requestId, placementId, null, ad);
        params.put("pos_id", posId);
        params.put("landing_id", landingId);
        send("AD_SharemobFeedback", params);
    }

    public static void reportStatsClick(String posId, String placementId, String category, String unit, String extra,
                                        String landingId, int clickType, AdItem ad, String requestId) {
        HashMap<String, String> params = adParams(requestId, placementId, null, ad);
        params.put("pos_id", posId);
        params.put("category", category);
        params.put("unit", unit);
        params.put("extra", extra);
        params.put("landing_id", landingId);
        params.put("click_type", String.valueOf(clickType));
        send("AD_SharemobStatsClick", params);
    }

    public static void reportError(String error, String requestId, String placementId, String creativeType, AdItem ad) {
        HashMap<String, String> params = adParams(requestId, placementId, creativeType, ad);
        params.put("error", error);
        send("AD_SharemobError", params);
    }

    /** The new downloader's start of an ad's media download, with the ad's fields (AdPreloader). */
    public static void reportDownloadStart(HashMap<String, String> params) {
        send("AD_DownloadStart", params);
    }

    public static void reportDownloadResult(HashMap<String, String> params) {
        send("AD_DownloadResult", params);
    }

    /** The image cache's preload of one of the ad's urls. */
    public static void reportPreloadStart(String url, long size, boolean advance, String portal, AdItem ad) {
        HashMap<String, String> params = adParams("", ad == null ? "" : ad.getPlacementId(), "", ad);
        params.put("url", url);
        params.put("size", String.valueOf(size));
        params.put("advance", String.valueOf(advance));
        params.put("portal", portal);
        send("AD_PreloadStart", params);
    }

    public static void reportPreloadResult(String url, boolean cached, long duration, String error, boolean advance,
                                           String portal, AdItem ad) {
        HashMap<String, String> params = adParams("", ad == null ? "" : ad.getPlacementId(), "", ad);
        params.put("url", url);
        params.put("result", String.valueOf(cached));
        params.put("duration", String.valueOf(duration));
        params.put("error", error);
        params.put("advance", String.valueOf(advance));
        params.put("portal", portal);
        send("AD_PreloadResult", params);
    }

    /** A video's caching: its stage, how long it took (ms, -1 on failure), the result, and whether the player config is on. */
    public static void reportVideoLoad(String placementId, String adId, String url, String stage, long duration,
                                       String result, String adType, String playerEnabled) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", placementId);
        params.put("ad_id", adId);
        params.put("url", url);
        params.put("stage", stage);
        params.put("duration", String.valueOf(duration));
        params.put("result", result);
        params.put("ad_type", adType);
        params.put("player_enabled", playerEnabled);
        send("AD_SharemobVideoLoad", params);
    }

    /** A feed video's load: its url, the result ("success" or the error) and how long it took (ms). */
    public static void collectVideoLoad(String placementId, String adId, String url, String result, long duration) {
        reportVideoLoad(placementId, adId, url, "play", duration, result, "feed", "");
    }

    /** A feed video's play event (start, quarter, half, threequarter, complete) and its play count. */
    public static void collectPlayEvent(String posId, String adId, String creativeId, String placementId, int creativeType,
                                        String portal, String event, int playCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pos_id", posId);
        params.put("ad_id", adId);
        params.put("creative_id", creativeId);
        params.put("pid", placementId);
        params.put("creative_type", String.valueOf(creativeType));
        params.put("portal", portal);
        params.put("event", event);
        params.put("play_count", String.valueOf(playCount));
        send("AD_SharemobPlayEvent", params);
    }

    /** How far a feed video played: its length, where it started and stopped (ms), and its size. */
    public static void collectPlayProgress(String placementId, String adId, int duration, int startPosition, int position,
                                           int height, int width) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", placementId);
        params.put("ad_id", adId);
        params.put("duration", String.valueOf(duration));
        params.put("start", String.valueOf(startPosition));
        params.put("position", String.valueOf(position));
        params.put("size", width + "x" + height);
        send("AD_SharemobPlayProgress", params);
    }

    /** A tracking url's outcome: its host, the result, the try and how long it took. */
    public static void report(AdContentType contentType, String host, String result, int tryCount, long millis, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content_type", String.valueOf(contentType));
        params.put("host", host);
        params.put("result", result);
        params.put("try_count", String.valueOf(tryCount));
        params.put("duration", String.valueOf(millis));
        params.put("source", source);
        send("AD_TrackUrl", params);
    }

    private static HashMap<String, String> adParams(String requestId, String placementId, String creativeType, AdItem ad) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", requestId);
        params.put("pid", placementId);
        params.put("creative_type", creativeType);
        if (ad != null) {
            params.put("ad_id", ad.getAdId());
            params.put("creative_id", ad.getCreativeId());
        }
        return params;
    }

    private static void send(String eventId, HashMap<String, String> params) {
        AdStats.send(Registry.getContext(), eventId, params);
    }
}
