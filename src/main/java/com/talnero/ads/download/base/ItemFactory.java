/*
 * Builds a content item from a JSON object, picking AppItem or FileItem by content type.
 */
package com.talnero.ads.download.base;

import com.talnero.common.settings.Preconditions2;
import com.talnero.ads.download.item.AppItem;
import com.talnero.ads.download.item.FileItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemFactory {

    public static com.talnero.ads.download.item.ContentItem createItem2(ContentType type, JSONObject current) throws JSONException {
        switch (type) {
            case APP:
                return new AppItem(current);
            case FILE:
                return new FileItem(current);
            default:
                // Other content types reach this branch; if the failure call returns, the caller
                // gets null.
                Preconditions2.fail("createItem(): Unsupport type:" + type.toString());
                return null;
        }
    }
}
