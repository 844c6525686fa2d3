package com.talnero.ads.download.item;

import com.talnero.ads.download.base.ContentType;
import com.talnero.ads.download.base.ParamBundle;
import com.talnero.ads.download.base.PathNode;

/** An item of the content tree: its type and its values (ParamBundle's keys); the node it sits on. */
public abstract class DownloadItem {
    private final ContentType type;
    private final ParamBundle params;
    private PathNode pathNode;

    protected DownloadItem(ContentType type, ParamBundle params) {
        this.type = type;
        this.params = params;
    }

    public ContentType getContentType() {
        return type;
    }

    public String getId() {
        return params.getString(ParamBundle.ItemKeys.ID_KEY);
    }

    public String getTitle() {
        return params.getString(ParamBundle.ItemKeys.NAME_KEY);
    }

    public PathNode getPathNode() {
        return pathNode;
    }

    public void setPathNode(PathNode pathNode) {
        this.pathNode = pathNode;
    }
}
