package com.talnero.ads.player;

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
}
