package com.talnero.paysdk.utils.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object read from a page's parameters; no parameters (null or "") read as an empty object. */
public class SafeJsonObject extends JSONObject {
    public SafeJsonObject() {
    }

    public SafeJsonObject(String json) throws JSONException {
        super(TextUtils.isEmpty(json) ? "{}" : json);
    }
}
