/*
 * Gathers the identifiers and helpers for content categories: the action and extra names used to
 * ask for content removal, a lookup from each ContentType to its localized plural title, and a
 * factory for minimal ContentItem objects. getTitle depends on getTitleResId, which uses 0 to mean
 * "no title"; buildItem is a standalone shortcut.
 */
package com.talnero.ads.download.base;

import android.content.Context;
import com.talnero.ads.download.R;
import com.talnero.ads.download.item.ContentItem;

public final class ContentIntents {

    public static final String ACTION_REMOVE_CONTENT = "android.intent.action.as.content.remove";

    public static final String EXTRA_CONTENT_TYPE = "android.intent.extra.as.content.type";
    public static final String EXTRA_CONTENT_ID = "android.intent.extra.as.content.id";
    public static final String EXTRA_CONTAINER_ID = "android.intent.extra.as.container.id";

    /**
     * Any type without a case keeps resId at 0, the marker getTitle checks; a null contentType
     * throws NullPointerException at the switch.
     */
    public static int getTitleResId(ContentType contentType) {
        int resId = 0;
        switch (contentType) {
            case APP:
                resId = R.string.common_content_apps;
                break;
            case GAME:
                resId = R.string.common_content_games;
                break;
            case PHOTO:
                resId = R.string.common_content_photos;
                break;
            case MUSIC:
                resId = R.string.common_content_musics;
                break;
            case VIDEO:
                resId = R.string.common_content_videos;
                break;
            case CONTACT:
                resId = R.string.common_content_contacts;
                break;
            case FILE:
                resId = R.string.common_content_files;
                break;
            case DOCUMENT:
                resId = R.string.common_content_documents;
                break;
            case ZIP:
                resId = R.string.common_content_zips;
                break;
            case EBOOK:
                resId = R.string.common_content_ebooks;
                break;
            case TOPFREE:
                resId = R.string.common_content_topfree;
                break;
        }
        return resId;
    }

    /**
     * 获得内容类型可阅读的标题名
     */
    public static String getTitle(Context context, ContentType type) {
        int resId = getTitleResId(type);
        // A mapped id is always positive, so the check turns an unmapped type into an empty string
        // instead of passing 0 to getString, which would throw.
        return resId > 0 ? context.getString(resId) : "";
    }

    /**
     * The bundle holds only the "id" and "name" entries, for example id "42" and name "Photos" for
     * PHOTO.
     */
    public static ContentItem buildItem(ContentType contentType, String id, String name) {
        ParamBundle bundle = new ParamBundle();
        bundle.put("id", id);
        bundle.put("name", name);
        return new ContentItem(contentType, bundle);
    }
}
