/*
 * Defines the contract for a content provider that queries, creates and saves ContentItem entries
 * and resolves albums as DownloadItem objects. It also fixes the slash-separated path strings that
 * name item collections.
 */
package com.talnero.ads.download.base;

import com.talnero.ads.download.exception.DownloadException;
import com.talnero.ads.download.item.ContentItem;
import com.talnero.ads.download.item.DownloadItem;
import java.util.List;

public abstract class ContentSource {
    public static final String SEPARATOR = "/";
    public static final String ITEMS = "items";
    public static final String ALBUMS = "albums";
    public static final String SYSTEM = "system";
    public static final String SDCARD = "sdcard";

    /**
     * Path segments are joined with SEPARATOR, so this is "system/items"; the other constants
     * follow the same pattern.
     */
    public static final String SYSTEM_ITEMS = SYSTEM + SEPARATOR + ITEMS;

    public static final String DATA_ITEMS = "data" + SEPARATOR + ITEMS;

    public static final String INSTALLED_ALL_ITEMS = "installed_all" + SEPARATOR + ITEMS;

    public static final String SDCARD_ITEMS = SDCARD + SEPARATOR + ITEMS;

    public abstract String getName();

    public abstract ContentItem queryItem(ContentType type, String id);

    public abstract ContentItem createItem(ContentType type, String id) throws DownloadException;

    public abstract void saveItem(ContentItem item) throws DownloadException;

    public abstract DownloadItem queryAlbum(ContentType type, String id) throws DownloadException;

    /**
     * Listing results arrive per path as content or download items, and onFinished signals the
     * end.
     */
    public interface ListCallback {
        void onContentItems(String path, List<ContentItem> items);

        void onDownloadItems(String path, List<DownloadItem> items);
        void onFinished();
    }

    /**
     * Sources return false by default unless they override this.
     */
    public boolean isSupported(DownloadItem item) {
        return false;
    }

    /**
     * The int is appended as text, so ("albums", 7) gives "albums/7".
     */
    public static String buildPath(String categoryName, int id) {
        return categoryName + SEPARATOR + id;
    }
}
