package com.talnero.ads.config;

import android.content.Context;

/**
 * What a network loader is built with: the app's context.
 */
public interface AdLoaderConfig {
    Context getContext();
}
