/*
 * Contract for a settable on/off flag plus a per-env query.
 */
package com.talnero.common.settings;

public interface Switchable {
    boolean isEnabled();
    void setEnabled(boolean value);

    boolean isEnabledFor(int env);
}
