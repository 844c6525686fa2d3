/*
 * Describes one asset download. The URL doubles as the task id, so tasks are identified by URL,
 * and the cache file is recomputed from the URL on each getCacheFile call. The ad, creative and
 * placement ids are carried through to PreloadCallback events and can be changed; the URL cannot.
 */
package com.talnero.ads.preload;

import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.ads.common.tasks.Task;

public class AssetTask extends Task {

    private String url;
    private String adId;
    private String creativeId;
    private String placementId;

    public AssetTask(String url, String adId, String creativeId, String placementId) {
        super.setId(url);
        this.url = url;
        this.adId = adId;
        this.creativeId = creativeId;
        this.placementId = placementId;
    }

    public String getUrl() {
        return url;
    }

    public DiskCacheFile getCacheFile() {
        return AssetCacheUtil.getCacheFileForUrl(url);
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
