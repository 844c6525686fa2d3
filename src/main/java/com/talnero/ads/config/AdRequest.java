package com.talnero.ads.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request for an ad from one source, with extras that the loaders and the mediation keep on it.
 * The loaders read the source key (such as "fyberitl") as position, adType or adKey, and the
 * network's placement as adId, placementId or unitId; loaders that read adId as the source key set
 * it so themselves.
 */
public class AdRequest {
    public String position;
    public String adType;
    public String adKey;
    public String adId;
    public String placementId;
    public String unitId;
    /** The layer the request loads for. */
    public String layerSid;
    private final Map<String, Object> extras = Collections.synchronizedMap(new HashMap<String, Object>());

    public AdRequest(String sourceKey, String placementId) {
        this.position = sourceKey;
        this.adType = sourceKey;
        this.adKey = sourceKey;
        this.adId = placementId;
        this.placementId = placementId;
        this.unitId = placementId;
    }

    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public Object get(String key) {
        return extras.get(key);
    }

    public void putLong(String key, long value) {
        extras.put(key, value);
    }

    public long getLong(String key, long defValue) {
        Object value = extras.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public void putLongExtra(String key, long value) {
        putLong(key, value);
    }

    public long getLongExtra(String key, long defValue) {
        return getLong(key, defValue);
    }

    public boolean getBooleanExtra(String key, boolean defValue) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    /** The unit (layer) the request loads for. */
    public String getPosId() {
        return unitId;
    }

    public String getDescription() {
        return position + "/" + placementId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getDescription() + "]";
    }
}
