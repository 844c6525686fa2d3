package com.talnero.ads.api;

/**
 * A loaded ad handed to the game, to be shown later through the same ad API.
 */
public class AdWrapper {
    private final com.talnero.ads.config.AdWrapper wrapper;

    public AdWrapper(com.talnero.ads.config.AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public com.talnero.ads.config.AdWrapper getWrapper() {
        return wrapper;
    }
}
