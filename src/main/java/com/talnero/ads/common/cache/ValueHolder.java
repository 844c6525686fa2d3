/*
 * Mutable box for one value, read with getValue and set to null by clear.
 */
package com.talnero.ads.common.cache;

public class ValueHolder<T> {
    private T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void clear() {
        value = null;
    }
}
