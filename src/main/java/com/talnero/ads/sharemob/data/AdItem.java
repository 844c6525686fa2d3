package com.talnero.ads.sharemob.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnero.ads.player.vast.PlayerConfig;
import com.talnero.ads.sharemob.store.AdshonorStore;
import com.talnero.common.util.Registry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one sharemob ad, as the ad server gives it:
 * {"ad_id", "pos_id", "placement_id", "creative_id", "rank" (absent: no rank info), "priority",
 * "price_bid", "net" ("wifi": shown on wifi only), "landing_url", "impression_urls",
 * "click_urls", "video_tracking": {"start", "first_quartile", "midpoint", "third_quartile",
 * "complete", "resume"}, "creative": {...}}. The creative holds what the ad shows: its type (2
 * image, 4, 7, 12, 22 video; 8, 13 animated images; 9 a tall image), template version, title,
 * subtitle, button text, icon, image and its size, the video with its poster and duration (s),
 * and the animation's style and images. Show counts are kept on the device.
 * A click acts as "action_type" says (1 the store page, 2 the browser, 3 the in-app web page, 4 the
 * landing url as a deep link, 6 the app's file, 7 the app's download), after the "deep_link_url"
 * when an app takes it; "package_name", "download_url" (the app's file), "web" {"download_url"},
 * "detail" {"url", "available"} and "detail_strict" describe its targets.
 */
public class AdItem {
    public static final int CLICK_TYPE_DEFAULT = 0;
    public static final int CLICK_TYPE_FEEDBACK = 1;
    public static final int CLICK_TYPE_STATS = 2;
    public static final int SOURCE_TYPE_JS = 1;
    private final JSONObject json;
    private final CreativeData creative;
    private PlayerConfig playerConfig;

    public AdItem(JSONObject json) {
        this.json = json;
        JSONObject creativeJson = json.optJSONObject("creative");
        creative = new CreativeData(creativeJson == null ? new JSONObject() : creativeJson);
    }

    public JSONObject toJson() {
        return json;
    }

    public String getAdId() {
        return json.optString("ad_id");
    }

    public String getPosId() {
        return json.optString("pos_id");
    }

    public String getPlacementId() {
        return json.optString("placement_id");
    }

    public String getCreativeId() {
        return json.optString("creative_id");
    }

    /** The server's rank of the ad; null when it gives none. */
    public Integer getRankInfo() {
        return json.has("rank") ? json.optInt("rank") : null;
    }

    public int getRank() {
        return json.optInt("rank");
    }

    public int getPriority() {
        return json.optInt("priority");
    }

    public int getPriceBid() {
        return json.optInt("price_bid");
    }

    /** How often this ad was shown here. */
    public int getShowCount() {
        return AdshonorStore.getShowCount(Registry.getContext(), getAdId(), null, false);
    }

    public int getCreativeShowCount() {
        return AdshonorStore.getShowCount(Registry.getContext(), getAdId(), getCreativeId(), false);
    }

    public int getTodayShowCount() {
        return AdshonorStore.getShowCount(Registry.getContext(), getAdId(), getCreativeId(), true);
    }

    /** A wifi-only ad may show on wifi alone. */
    public boolean checkNetCondition() {
        if (!"wifi".equals(json.optString("net"))) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) Registry.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public String getLandingUrl() {
        return json.optString("landing_url");
    }

    public int getActionType() {
        return json.optInt("action_type", 2);
    }

    public String getDeepLinkUrl() {
        return json.optString("deep_link_url");
    }

    public String getPackageName() {
        return json.optString("package_name");
    }

    public String getAppDownloadUrl() {
        return json.optString("download_url");
    }

    /** Null when the landing page offers no app. */
    public AdWebInfo getWebInfo() {
        JSONObject web = json.optJSONObject("web");
        return web == null ? null : new AdWebInfo(web);
    }

    /** Null when the ad has no detail page. */
    public DetailInfo getDetailInfo() {
        JSONObject detail = json.optJSONObject("detail");
        return detail == null ? null : new DetailInfo(detail);
    }

    public boolean isDetailStrict() {
        return json.optBoolean("detail_strict");
    }

    public boolean isDirectDisabled() {
        return json.optBoolean("direct_disabled");
    }

    /** A kept ad of the advance preload, whose clicks AdEventTracker keeps. */
    public boolean isTrackable() {
        return json.has("advance_source");
    }

    public boolean shouldTrackClick() {
        return isTrackable();
    }

    public JSONObject markAdvance(AdvanceSource source) {
        put("advance_source", source.name());
        return json;
    }

    public int getFlashClickCount() {
        return json.optInt("flash_click_count");
    }

    public void setClickCount(int count) {
        put("click_count", count);
    }

    public void addClickCount() {
        setClickCount(json.optInt("click_count") + 1);
    }

    public void markClicked() {
        addClickCount();
    }

    public void addFeedbackClick() {
        put("feedback_click_count", json.optInt("feedback_click_count") + 1);
    }

    public void addStatsClick() {
        put("stats_click_count", json.optInt("stats_click_count") + 1);
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (org.json.JSONException e) {
            // A non-null key always goes in.
        }
    }

    public List<String> getImpressionTrackUrls() {
        return strings(json.optJSONArray("impression_urls"));
    }

    public List<String> getClickTrackUrls() {
        return strings(json.optJSONArray("click_urls"));
    }

    public VideoTrackingUrls getVideoTrackingUrls() {
        JSONObject tracking = json.optJSONObject("video_tracking");
        return new VideoTrackingUrls(tracking == null ? new JSONObject() : tracking);
    }

    /** The id of the request the ad came with; "" when it has none. */
    public String getReid() {
        return json.optString("reid");
    }

    public int getFormatId() {
        return json.optInt("format_id");
    }

    /** Where the ad came from: {"source": {"ad_net", "size" (bytes of its media)}}. */
    public AdSource getAdSource() {
        JSONObject source = json.optJSONObject("source");
        return new AdSource(source == null ? new JSONObject() : source);
    }

    /** The landing page's id and the urls it loads ({"landing": {"id", "urls"}}); null for an ad without. */
    public AdLandingInfo getLandingInfo() {
        JSONObject landing = json.optJSONObject("landing");
        return landing == null ? null : new AdLandingInfo(landing);
    }

    /** The images the ad shows: its image first, then its icon and the video's poster. */
    public AdImageInfo getImageInfo() {
        return new AdImageInfo(creative);
    }

    public CreativeData getCreativeData() {
        return creative;
    }

    /** The ad's "extra" object, handed to its player. */
    public JSONObject getExtraData() {
        return json.optJSONObject("extra");
    }

    /** What the VAST player plays, for a video ad; null for any other. */
    public synchronized PlayerConfig getPlayerConfig() {
        if (playerConfig == null && creative.isVideo()) {
            playerConfig = new PlayerConfig(creative.getVideoUrl(), creative.getPosterUrl(), creative.getTitle(),
                    creative.getButtonText(), getLandingUrl());
        }
        return playerConfig;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static class AdSource {
        private final JSONObject json;

        AdSource(JSONObject json) {
            this.json = json;
        }

        public int getAdNet() {
            return json.optInt("ad_net");
        }

        public long getSize() {
            return json.optLong("size");
        }
    }

    public static class DetailInfo {
        private final JSONObject json;

        DetailInfo(JSONObject json) {
            this.json = json;
        }

        public String getUrl() {
            return json.optString("url");
        }

        public boolean isAvailable() {
            return json.optBoolean("available");
        }
    }

    public static class CreativeData {
        private final JSONObject json;

        CreativeData(JSONObject json) {
            this.json = json;
        }

        public int getType() {
            return json.optInt("type");
        }

        /** A video ad's landing: 1 its video page. */
        public int getLandingType() {
            return json.optInt("landing_type");
        }

        /** A JS-tag ad's page. */
        public String getHtml() {
            return json.optString("html");
        }

        public boolean isVideo() {
            int type = getType();
            return type == 4 || type == 7 || type == 12 || type == 22;
        }

        public long getTemplateVersion() {
            return json.optLong("template_version");
        }

        public String getTitle() {
            return json.optString("title");
        }

        public String getSubTitle() {
            return json.optString("sub_title");
        }

        public String getButtonText() {
            return json.optString("button_text");
        }

        public String getIconUrl() {
            return json.optString("icon_url");
        }

        public String getVideoUrl() {
            return json.optString("video_url");
        }

        /** Seconds. */
        public long getVideoDuration() {
            return json.optLong("duration");
        }

        public String getPosterUrl() {
            return json.optString("poster_url");
        }

        public String getImageUrl() {
            return json.optString("image_url");
        }

        public int getImageWidth() {
            return json.optInt("image_width");
        }

        public int getImageHeight() {
            return json.optInt("image_height");
        }

        public int getAnimationStyle() {
            return json.optInt("animation_style");
        }

        public List<String> getAnimationImages() {
            return strings(json.optJSONArray("animation_images"));
        }
    }
}
