/*
 * Stand-in for the IMA SDK (interactive media ads), an ad service that is not served: only what
 * ImaAdView calls. A request with an http(s) ad tag loads an ad of AD_MILLIS; the ad reports
 * LOADED on init, and once started CONTENT_PAUSE_REQUESTED, STARTED, AD_BUFFERING and an
 * AD_PROGRESS every PROGRESS_MILLIS while it plays; pause and resume stop and restart it, and at
 * its end it reports CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. Any other tag is an error.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    public static final long AD_MILLIS = 10000;
    public static final long PROGRESS_MILLIS = 250;
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long position;
    private boolean playing;
    private boolean ended;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            position += PROGRESS_MILLIS;
            if (position >= AD_MILLIS) {
                playing = false;
                ended = true;
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
                return;
            }
            fire(AdEvent.AdEventType.AD_PROGRESS);
            handler.postDelayed(this, PROGRESS_MILLIS);
        }
    };

    AdsManager() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        fire(AdEvent.AdEventType.STARTED);
        fire(AdEvent.AdEventType.AD_BUFFERING);
        play();
    }

    public void pause() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(tick);
            fire(AdEvent.AdEventType.PAUSED);
        }
    }

    public void resume() {
        if (!playing && !ended) {
            fire(AdEvent.AdEventType.RESUMED);
            play();
        }
    }

    public void destroy() {
        playing = false;
        ended = true;
        handler.removeCallbacks(tick);
    }

    private void play() {
        playing = true;
        handler.postDelayed(tick, PROGRESS_MILLIS);
    }

    private void fire(AdEvent.AdEventType type) {
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(new AdEvent(type));
        }
    }
}
