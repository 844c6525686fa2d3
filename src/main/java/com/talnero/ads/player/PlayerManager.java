package com.talnero.ads.player;

import com.talnero.ads.player.exo.ExoMediaPlayer;
import com.talnero.ads.player.exo.SingleExoPlayerWrapper;

/** Hands out the shared ad player, or a player of one's own, and answers for the video cache. */
public final class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    private AdPlayerListener player;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The shared player; its owner calls init() before use. */
    public synchronized AdPlayerListener getPlayer() {
        if (player == null) {
            player = new ExoMediaPlayer(MediaType.VIDEO);
        }
        return player;
    }

    /** A new player whose callbacks come on the caller's thread. */
    public AdPlayerListener createPlayer() {
        return new SingleExoPlayerWrapper(MediaType.VIDEO);
    }

    public boolean isCached(String url) {
        return getPlayer().isCached(url);
    }
}
