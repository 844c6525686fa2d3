/*
 * Wraps one reference that can be read or cleared to null but never replaced.
 */
package com.talnero.common.util;

public class Holder<T> {

    private T value;

	public Holder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void clear() {
        value = null;
    }
}
