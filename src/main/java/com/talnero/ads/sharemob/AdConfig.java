package com.talnero.ads.sharemob;

import android.text.format.DateUtils;

import com.talnero.ads.ad.FeedIdUtils;
import com.talnero.ads.sharemob.AdshonorPlacement.PlacementType;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Sharemob settings from the cloud config: whether sales run on sharemob, and each layer's
 * placement type.
 */
public final class AdConfig {
    private static final String SALE_ENABLE_KEY = "sharemob_sale_enable";
    private static final String PLACEMENT_TYPE_KEY = "sharemob_placement_type";
    private static final String DOWNLOAD_PARAM_KEY = "exo_download_key";

    private AdConfig() {
    }

    /** Off unless the config turns it on. */
    public static boolean isSaleEnabledOnSharemob() {
        return AdConfigStore.getBoolean(Registry.getContext(), SALE_ENABLE_KEY, false);
    }

    /**
     * The config maps layer ids to a type name, such as {"layer_1": "cpt"}. An unlisted layer, an
     * unknown name or bad JSON gives NORMAL.
     */
    public static PlacementType getPlacementType(String adLayerId) {
        String json = AdConfigStore.getString(Registry.getContext(), PLACEMENT_TYPE_KEY);
        try {
            String type = new JSONObject(json).optString(FeedIdUtils.stripHashSection(adLayerId));
            return PlacementType.valueOf(type.toUpperCase(Locale.US));
        } catch (Exception e) {
            return PlacementType.NORMAL;
        }
    }

    /** The cache key of a streamed video's manifest; empty keys it by its url. */
    public static String getDownloadParam() {
        return AdConfigStore.getString(Registry.getContext(), DOWNLOAD_PARAM_KEY, "");
    }

    /** The app's key at the house-ad server. */
    public static String getAppKey() {
        return AdConfigStore.getString(Registry.getContext(), "adshonor_app_key", "");
    }

    public static String getAppSecret() {
        return AdConfigStore.getString(Registry.getContext(), "adshonor_app_secret", "");
    }

    /** How long (ms) an installed app's tracker counts as recent; a day unless the config says. */
    public static long getInstallTrackerDuration() {
        return AdConfigStore.getLong(Registry.getContext(), "install_tracker_duration", DateUtils.DAY_IN_MILLIS);
    }

    /** Whether a store tracking url is requested (its redirects followed); off unless the config says. */
    /** Whether the ads of this pos id open their web landing offline (from the web page's cache). */
    public static boolean isOfflineWebEnabled(String posId) {
        return AdConfigStore.getString(Registry.getContext(), "sharemob_offline_web_pos_ids", "").contains(posId);
    }

    public static boolean isOfflineInternalEnabled(String posId) {
        return AdConfigStore.getString(Registry.getContext(), "sharemob_offline_internal_pos_ids", "").contains(posId);
    }

    public static boolean isStoreRedirectEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), "sharemob_store_redirect", false);
    }

    public static int getConnectTimeout() {
        return AdConfigStore.getInt(Registry.getContext(), "sharemob_connect_timeout", 10000);
    }

    public static int getReadTimeout() {
        return AdConfigStore.getInt(Registry.getContext(), "sharemob_read_timeout", 10000);
    }

    /** How long (ms) a flash ad waits for its video before its image decides (FlashAdStrategy). */
    public static int getFlashWaitTime(int defValue) {
        return AdConfigStore.getInt(Registry.getContext(), "flash_wait_time", defValue);
    }

    /** How a flash ad gets ready: "A" video against a timer, image as fallback; "B" image only; "C" image after the timer. */
    public static String getFlashStrategy(String defValue) {
        return AdConfigStore.getString(Registry.getContext(), "flash_strategy", defValue);
    }

    /** How often a failed tracking url is tried again. */
    public static int getRetryCount() {
        return AdConfigStore.getInt(Registry.getContext(), "sharemob_retry_count", 1);
    }

    /** Whether feed videos play in the new complete view (VideoPlayCompleteNewView); off unless the config says. */
    public static boolean isNewCompleteViewEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), "sharemob_new_complete_view", false);
    }

    /** Whether a feed video plays the url its player config picks rather than the ad's own; off unless the config says. */
    public static boolean isVideoUrlSelectEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), "sharemob_video_url_select", false);
    }
}
