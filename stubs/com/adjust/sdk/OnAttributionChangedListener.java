package com.adjust.sdk;

/** Stand-in for the Adjust SDK's attribution listener (see Adjust). */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
