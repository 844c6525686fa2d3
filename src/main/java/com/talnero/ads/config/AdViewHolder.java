package com.talnero.ads.config;

import android.view.View;

/**
 * A loaded banner: the view the network shows it in.
 */
public interface AdViewHolder {
    View getView();
}
