package com.talnero.common.util;

import android.content.Context;

/**
 *  Creates and releases instances.
 *
 * @param <Clazz> The instance type which is created and released by the Provider
 */
public interface Provider<Clazz> {

    Clazz create(Context context);

    /**
     * Counterpart of create. Each instance from create is handed back here when no longer needed.
     */
    void release(Clazz instance);
}
