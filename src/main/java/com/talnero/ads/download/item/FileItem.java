package com.talnero.ads.download.item;

import com.talnero.ads.download.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItem extends ContentItem {
    public FileItem(JSONObject json) throws JSONException {
        super(ContentType.FILE, json);
    }
}
