package app.promotion.play;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.WebView;

import app.game.HttpUtils;
import app.game.UrlResponse;
import app.model.TaskInfo;
import app.stats2.VpStats;
import app.videodownload.DownloadListener;
import app.videodownload.FinalUrlCallback;
import app.videodownload.InnerDownloadUtil;
import app.videodownload.VideoDownloadHelper;

import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.download.DownloadStarter;
import com.talnero.ads.download.notify.DownloadNotifier;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.ads.sharemob.data.UrlResolver;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.openapi.EnvHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * The promotion videos: the video config (its first video is the current one, downloaded into the
 * cache), and a tap on the popup, which gets the promoted app.
 */
public class VideoPlayManager {
    /** System property or meta-data: the address of the video config. */
    public static final String CONFIG_URL_KEY = "com.sunit.promotionvideo.CONFIG_URL";
    private static final String TAG = "VP.PlayManager";
    private static final VideoPlayManager INSTANCE = new VideoPlayManager();
    private volatile TaskInfo currentVideo;

    public static VideoPlayManager getInstance() {
        return INSTANCE;
    }

    public TaskInfo getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Asks the config server for the app's videos in the background, and reports the result as
     * STV_CFG_PullResult: 200, 1001 no answer, 1002_<http status>, 1003 no video, 1004 unreadable.
     */
    public void pullConfig(final Context context) {
        final String url = EnvHelper.getServerUrl(context, CONFIG_URL_KEY);
        if (url == null) {
            Logger2.info(TAG, "no video config address");
            return;
        }
        TaskHelper.exec(new TaskHelper.NamedTask("VP.pullConfig") {
            @Override
            public void execute() {
                long start = SystemClock.elapsedRealtime();
                String result = "200";
                try {
                    String body = new JSONObject().put("appId", AppInfoUtils.getAppId(context))
                            .put("pkgName", context.getPackageName()).toString();
                    UrlResponse response = HttpUtils.post(url, Collections.singletonMap("params", body), 30000, 30000);
                    JSONArray videos = response.getStatusCode() != HttpURLConnection.HTTP_OK ? null : new JSONObject(response.getContent()).getJSONArray("videos");
                    if (videos == null) {
                        result = "1002_" + response.getStatusCode();
                    } else if (videos.length() == 0) {
                        result = "1003";
                    } else {
                        currentVideo = TaskInfo.fromJson(videos.getJSONObject(0));
                        VideoDownloadHelper.startDownload(context, currentVideo);
                    }
                } catch (JSONException e) {
                    result = "1004";
                } catch (Exception e) {
                    Logger2.warn(TAG, "video config: " + e);
                    result = "1001";
                }
                VpStats.collectPullResult(context, result, SystemClock.elapsedRealtime() - start);
            }
        });
    }

    /**
     * A tap on the popup (STV_CLICK): an installed app opens; a downloaded one goes to its install;
     * otherwise its download url is followed to its end (kept as its final url) and downloaded with
     * notifications, whose tap installs it too.
     */
    public void onVideoClick(Activity activity, final TaskInfo video) {
        if (video == null || activity == null) {
            return;
        }
        final Context context = Registry.getContext();
        VpStats.collectStvClicked(context, video);
        if (AppInstallChecker.getInstalledVersion(context, video.packageName) >= video.version) {
            new FinalUrlCallback(video.key, context, video.packageName).onResult(-1, null);
            return;
        }
        if (InnerDownloadUtil.downloading.getAndSet(true)) {
            Logger2.info(TAG, "the app is downloading");
            return;
        }
        InnerDownloadUtil.videoData = video;
        if (InnerDownloadUtil.installHandlerThread == null || !InnerDownloadUtil.installHandlerThread.isAlive()) {
            InnerDownloadUtil.installHandlerThread = new InnerDownloadUtil.InstallHandlerThread();
            InnerDownloadUtil.installHandlerThread.start();
        }
        if (DownloadRecordHelper.getStatus(video.downloadUrl) == 1) {
            InnerDownloadUtil.scheduleInstall(DownloadRecordHelper.getFilePath(video.downloadUrl), true);
            return;
        }
        UrlResolver.getInstance().resolve(new WebView(activity), video.downloadUrl, (resolved, finalUrl) -> {
            new FinalUrlCallback(video.key, context, video.packageName).onResult(resolved ? 0 : 1, finalUrl);
            DownloadStarter.start(context, new DownloadRequest.Builder()
                    .appInfo(video.packageName, "", video.version, video.getAppName(), 0L)
                    .urls(resolved ? finalUrl : video.downloadUrl, null, null)
                    .showNotification(true).portal(video.portal).listeners(new DownloadListener()).build());
        });
        InnerDownloadUtil.unregisterInstallReceiver(context);
        InnerDownloadUtil.installReceiver = new InnerDownloadUtil.InstallReceiver();
        IntentFilter filter = new IntentFilter(DownloadNotifier.ACTION_NOTIFY_CLICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(InnerDownloadUtil.installReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(InnerDownloadUtil.installReceiver, filter);
        }
    }
}
