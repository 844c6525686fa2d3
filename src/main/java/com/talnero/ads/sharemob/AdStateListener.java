/*
 * Single callback taking an int state; STATE_READY is its only defined state.
 */
package com.talnero.ads.sharemob;

public interface AdStateListener {
    public static final int STATE_READY = 1;

    public void onStateChanged(int state);
}
