package app.promotion.manager;

import android.content.Context;
import android.os.SystemClock;

import app.game.UrlResponse;
import app.stats.StatsReporter;

import com.talnero.ads.download.DownloadListener;
import com.talnero.ads.download.DownloadUtils;
import com.talnero.ads.download.base.ContentType;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.TaskHelper;
import com.talnero.promotion.core.data.PromotionKeys;
import com.talnero.promotion.core.data.PromotionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * Syncs the promotion config: keeps the promoted app (and, on its first sight, the end of its
 * impression days), and downloads its APK and thumbnail in the background. The pull goes out as
 * CFG_PullResult: 200, 1001 no answer, 1002_<http status>, 1004 unreadable; the download as
 * SDK_SI_DOWNLOAD_START, _FINISH and _ARRIVED.
 */
public class SyncTask extends TaskHelper.NamedTask {
    private static final long DAY_MS = 24 * 3600 * 1000L;
    private final PromotionManager manager;

    public SyncTask(PromotionManager manager, String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    public void execute() {
        final Context context = manager.context;
        long start = SystemClock.elapsedRealtime();
        String result = "200";
        try {
            UrlResponse response = manager.http.request(context);
            if (response == null) {
                Logger2.info("Promotion.Manager", "no promotion config address");
                return;
            }
            JSONObject app = response.getStatusCode() != HttpURLConnection.HTTP_OK ? null : new JSONObject(response.getContent()).optJSONObject("promotion");
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                result = "1002_" + response.getStatusCode();
            } else if (app != null) {
                keep(context, app);
            }
        } catch (JSONException e) {
            result = "1004";
        } catch (Exception e) {
            Logger2.warn("Promotion.Manager", "promotion config: " + e);
            result = "1001";
        } finally {
            manager.isRequesting = false;
        }
        StatsReporter.collectPullResult(context, result, SystemClock.elapsedRealtime() - start);
    }

    private static void keep(final Context context, JSONObject app) {
        final String packageName = app.optString(PromotionKeys.KEY_PACKAGE_NAME);
        PromotionPrefs.setPromotionApp(context, app.toString());
        int days = app.optInt(PromotionKeys.KEY_IMPRESSION_DAY);
        if (days > 0 && PromotionPrefs.getShowDay(context, packageName) == 0) {
            PromotionPrefs.setShowDay(context, packageName, System.currentTimeMillis() + days * DAY_MS);
        }
        String thumbUrl = app.optString(PromotionKeys.KEY_THUMB_URL);
        if (!thumbUrl.isEmpty() && !DownloadUtils.isDownloaded(thumbUrl)) {
            DownloadUtils.downloadUrl(thumbUrl, 0, ContentType.FILE.toInt(), "promotion", null);
        }
        String apkUrl = app.optString(PromotionKeys.KEY_DOWNLOAD_URL);
        if (apkUrl.isEmpty() || DownloadUtils.isDownloaded(apkUrl)) {
            return;
        }
        final String requestId = UUID.randomUUID().toString();
        DownloadUtils.downloadUrl(apkUrl, 0, ContentType.APP.toInt(), "promotion", new DownloadListener() {
            @Override
            public void onStart(DownloadRecord record) {
                StatsReporter.collectDownloadStart(context, requestId, packageName);
            }

            @Override
            public void onResult(boolean success, DownloadRecord record, int code, String detail) {
                StatsReporter.collectDownloadFinish(context, requestId, packageName, success);
                if (success) {
                    StatsReporter.collectDownloadArrived(context, packageName);
                }
            }
        });
    }
}
