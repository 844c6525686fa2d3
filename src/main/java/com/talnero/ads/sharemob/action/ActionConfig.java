package com.talnero.ads.sharemob.action;

import java.util.Arrays;
import java.util.List;

/** Which actions a dispatcher may run, and whether a failed action falls back to the next. */
public class ActionConfig {
    final List<AdAction> actions;
    final boolean fallbackEnabled;

    private ActionConfig(List<AdAction> actions, boolean fallbackEnabled) {
        this.actions = actions;
        this.fallbackEnabled = fallbackEnabled;
    }

    public static class Builder {
        private List<AdAction> actions;
        private boolean fallbackEnabled = true;

        public Builder setActions(AdAction... actions) {
            this.actions = Arrays.asList(actions);
            return this;
        }

        public Builder setFallbackEnabled(boolean fallbackEnabled) {
            this.fallbackEnabled = fallbackEnabled;
            return this;
        }

        public ActionConfig build() {
            return new ActionConfig(actions, fallbackEnabled);
        }
    }
}
