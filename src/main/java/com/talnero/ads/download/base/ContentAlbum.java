package com.talnero.ads.download.base;

import com.talnero.ads.download.item.DownloadItem;

/** A folder of content items. */
public class ContentAlbum extends DownloadItem {
    public ContentAlbum(ContentType type, ParamBundle params) {
        super(type, params);
    }
}
