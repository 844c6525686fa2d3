/*
 * Declares a player contract with setters for the listener, source, options, callback and headers.
 * It adds playback controls from prepare through release and queries for state, duration, position
 * and track info. Source, Options and Callback2 are empty nested interfaces that serve here only
 * as parameter types.
 */
package app.player;

import android.view.Surface;

public interface VideoPlayer {

    void setListener(com.talnero.ads.player.PlayerListener playerListener);

    interface Source {
    }

    void setSource(Source source);

    interface Options {
    }

    void setOptions(Options options);

    interface Callback2 {
    }

    void setCallback(Callback2 cb);

    void setHeader(String key, int value);

    void prepare();

    void seekTo(int position);

    void setSurface(Surface surface);

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    boolean isPrepared();

    int getDuration();

    int getPosition();

    app.model.Printable getTrackInfo();
}
