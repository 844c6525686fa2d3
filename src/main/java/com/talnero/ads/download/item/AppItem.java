package com.talnero.ads.download.item;

import com.talnero.ads.download.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem extends ContentItem {
    public AppItem(JSONObject json) throws JSONException {
        super(ContentType.APP, json);
    }
}
