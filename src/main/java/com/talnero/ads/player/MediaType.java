package com.talnero.ads.player;

/** What a player plays; an audio type caches in its own folder. */
public enum MediaType {
    VIDEO, AUDIO
}
