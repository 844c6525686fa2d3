package com.talnero.ads.player.exo.bandwidth;

/** The bitrate to ask of a stream, from the measured bandwidth. */
public final class BandwidthEstimation {
    /** The share of the bandwidth a stream may take. */
    private static final float BANDWIDTH_FRACTION = 0.75f;

    private BandwidthEstimation() {
    }

    public interface BandwidthSupplier {
        /** Bits per second. */
        long getBandwidth();
    }

    public static final class BitrateEstimator {
        private final BandwidthSupplier supplier;

        public BitrateEstimator(BandwidthSupplier supplier) {
            this.supplier = supplier;
        }

        public Estimate estimate() {
            return new Estimate((int) Math.min(Integer.MAX_VALUE, supplier.getBandwidth() * BANDWIDTH_FRACTION));
        }
    }

    public static final class Estimate {
        private final int bitrate;

        Estimate(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getBitrate() {
            return bitrate;
        }
    }
}
