package com.talnero.ads.player;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

/** Switches of the ad player from the cloud config. */
public final class PlayerConfig {
    private PlayerConfig() {
    }

    /** Whether the player's config is on ("ad_player_config_enable"), defValue when the config has none. */
    public static boolean isEnabled(boolean defValue) {
        return AdConfigStore.getBoolean(Registry.getContext(), "ad_player_config_enable", defValue);
    }

    /** The url the ad's player config plays; null for an ad that is no video. */
    public static String getVideoUrl(AdItem ad) {
        com.talnero.ads.player.vast.PlayerConfig config = ad.getPlayerConfig();
        return config == null ? null : config.getVideoUrl();
    }

    /** The ad's second video url ("secondary_video_url"); null when it has none. */
    public static String getSecondaryVideoUrl(AdItem ad) {
        String url = ad.toJson().optString("secondary_video_url");
        return url.isEmpty() ? null : url;
    }
}
