package com.talnero.ads.download.item;

import com.talnero.ads.download.base.ContentType;
import com.talnero.ads.download.base.ParamBundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** A piece of content (an app, a file, ...). */
public class ContentItem extends DownloadItem {
    public ContentItem(ContentType type, ParamBundle params) {
        super(type, params);
    }

    /** From its JSON form: each member under its own key. */
    public ContentItem(ContentType type, JSONObject json) throws JSONException {
        super(type, toParams(json));
    }

    private static ParamBundle toParams(JSONObject json) throws JSONException {
        ParamBundle params = new ParamBundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.get(key));
        }
        return params;
    }
}
