package com.talnero.ads.player;

/** The media a player holds, with its last known position, duration and size. */
public class MediaData {
    public String url;
    public boolean playWhenReady;
    public int position;
    public int duration;
    public int width;
    public int height;

    public MediaData(String url, boolean playWhenReady) {
        this.url = url;
        this.playWhenReady = playWhenReady;
    }
}
