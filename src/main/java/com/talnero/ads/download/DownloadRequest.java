package com.talnero.ads.download;

import com.talnero.ads.download.base.ContentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What to download (DownloadStarter.start): the url (with the store page and spare urls), the
 * app it holds, whether the download shows notifications, how often a failed transfer is tried
 * again, the portal it comes from, whether the app installs when it is there, an extra text for
 * the listeners' stats, and the listeners. A record keeps it in its JSON form (listeners aside).
 */
public class DownloadRequest {
    private String url;
    private String gpUrl;
    private String[] backupUrls = new String[0];
    private String packageName;
    private String versionName;
    private int versionCode;
    private String name;
    private long size;
    private ContentType contentType = ContentType.FILE;
    private boolean showNotification;
    private int retryCount;
    private String portal;
    private boolean autoInstall;
    private String extra;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /** The size the caller expects (0: unknown); the server's length replaces it. */
    public long getSize() {
        return size;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getExtra() {
        return extra;
    }

    public List<DownloadListener> getListeners() {
        return listeners;
    }

    public String serialize() {
        try {
            return new JSONObject().put("url", url).put("gp_url", gpUrl)
                    .put("backup_urls", new JSONArray(Arrays.asList(backupUrls))).put("package_name", packageName)
                    .put("version_name", versionName).put("version_code", versionCode).put("name", name)
                    .put("size", size).put("type", contentType.toInt()).put("notification", showNotification)
                    .put("retry_count", retryCount).put("portal", portal).put("auto_install", autoInstall)
                    .put("extra", extra).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Takes the values of a serialize()d text; a text that doesn't parse leaves them as they are. */
    public void parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            url = json.optString("url", null);
            gpUrl = json.optString("gp_url", null);
            JSONArray backups = json.optJSONArray("backup_urls");
            backupUrls = new String[backups == null ? 0 : backups.length()];
            for (int i = 0; i < backupUrls.length; i++) {
                backupUrls[i] = backups.optString(i);
            }
            packageName = json.optString("package_name", null);
            versionName = json.optString("version_name", null);
            versionCode = json.optInt("version_code");
            name = json.optString("name", null);
            size = json.optLong("size");
            contentType = ContentType.fromInt(json.optInt("type", ContentType.FILE.toInt()));
            showNotification = json.optBoolean("notification");
            retryCount = json.optInt("retry_count");
            portal = json.optString("portal", null);
            autoInstall = json.optBoolean("auto_install");
            extra = json.optString("extra", null);
        } catch (Exception e) {
            // not a request's text
        }
    }

    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();

        /** An app: its package, version name and code, name and size; the download is of type APP. */
        public Builder appInfo(String packageName, String versionName, int versionCode, String name, long size) {
            request.packageName = packageName;
            request.versionName = versionName;
            request.versionCode = versionCode;
            request.name = name;
            request.size = size;
            request.contentType = ContentType.APP;
            return this;
        }

        /** The download's url, its store page and spare urls. */
        public Builder urls(String url, String gpUrl, String[] backupUrls) {
            request.url = url;
            request.gpUrl = gpUrl;
            request.backupUrls = backupUrls == null ? new String[0] : backupUrls;
            return this;
        }

        public Builder size(long size) {
            request.size = size;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            request.contentType = contentType;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            request.showNotification = showNotification;
            return this;
        }

        public Builder listeners(DownloadListener... listeners) {
            for (DownloadListener listener : listeners) {
                if (listener != null) {
                    request.listeners.add(listener);
                }
            }
            return this;
        }

        public Builder retryCount(int retryCount) {
            request.retryCount = retryCount;
            return this;
        }

        public Builder portal(String portal) {
            request.portal = portal;
            return this;
        }

        public Builder autoInstall(boolean autoInstall) {
            request.autoInstall = autoInstall;
            return this;
        }

        public Builder extra(String extra) {
            request.extra = extra;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
