package com.talnero.ads.sharemob.action;

/** What one action did: whether it worked, and whether another action may follow a failure. */
public class ActionResult {
    public final boolean success;
    public final boolean downloading;
    public final boolean alternate;
    public final boolean followUp;

    private ActionResult(Builder builder) {
        success = builder.success;
        downloading = builder.downloading;
        alternate = builder.alternate;
        followUp = builder.followUp;
    }

    public static class Builder {
        private final boolean success;
        private boolean downloading;
        private boolean alternate;
        private boolean followUp = true;

        public Builder(boolean success) {
            this.success = success;
        }

        public Builder setDownloading(boolean downloading) {
            this.downloading = downloading;
            return this;
        }

        public Builder setAlternate(boolean alternate) {
            this.alternate = alternate;
            return this;
        }

        public Builder setFollowUp(boolean followUp) {
            this.followUp = followUp;
            return this;
        }

        public ActionResult build() {
            return new ActionResult(this);
        }
    }
}
