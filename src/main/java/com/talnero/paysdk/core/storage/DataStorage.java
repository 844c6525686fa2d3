package com.talnero.paysdk.core.storage;

/** A key-value store a cashier page keeps its data in. */
public interface DataStorage {
    Object get(String key);

    void put(String key, Object value);

    boolean remove(String key);

    boolean clear();

    boolean clearStartsWith(String prefix);
}
