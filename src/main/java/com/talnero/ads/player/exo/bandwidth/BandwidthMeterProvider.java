package com.talnero.ads.player.exo.bandwidth;

import com.google.android.exoplayer2.j.o;

/** One bandwidth meter for all players. */
public final class BandwidthMeterProvider {
    private static final BandwidthMeterProvider INSTANCE = new BandwidthMeterProvider();

    private final o meter = new o();

    private BandwidthMeterProvider() {
    }

    public static BandwidthMeterProvider getInstance() {
        return INSTANCE;
    }

    /** The shared meter, or a fresh one when not shared. */
    public o getBandwidthMeter(boolean shared) {
        return shared ? meter : new o();
    }
}
