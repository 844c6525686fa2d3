/*
 * Fetches game upgrade info from a remote server. fetchGameInfo picks the host through resolveHost
 * and builds a single-entry map whose value is app and device details as JSON. It posts that map
 * through postWithRetry and HttpUtils, then parses the reply, reporting result codes and elapsed
 * time to RequestStats along the way. extractData then pulls the data object out of a successful
 * reply. The static UPGRADE_URL is shared process-wide and can be rewritten by resolveHost.
 */
package app.game;

import android.content.Context;
import android.os.SystemClock;

import app.update.stats.RequestStats;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.beyla.device.DeviceHelper;
import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.commonutils.CommonUtils;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.openapi.EnvHelper;
import com.talnero.openapi.UserInfoHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUpgradeClient {
    public static String TAG = "Game.Request";
    public static String UPGRADE_URL = "https://api.games.example/game/sdkGameUpgrade";
    /** The system property or meta-data naming another update server, asked first. */
    public static final String UPGRADE_URL_KEY = "com.talnero.update.UPGRADE_URL";

    /**
     * build request params map for request.
     */
    public static Map<String, String> buildRequestParams(Context context) {
        // Every value is stored as a string, numbers included; if a put throws JSONException, the
        // fields added so far are kept and the rest are left out.
        JSONObject jsonReqObj = new JSONObject();
        try {
            jsonReqObj.put("appId", AppInfoUtils.getAppId(context));
            jsonReqObj.put("pkgName", AppInfoUtils.getAppPackageName(context));
            jsonReqObj.put("versionCode", String.valueOf(AppInfoUtils.getVersionCode(context)));
            jsonReqObj.put("lang", CommonUtils.getLanguage(context));
            jsonReqObj.put("sdkVersionCode", String.valueOf(AppInfoUtils.getSdkVersionCode()));
            jsonReqObj.put("beylaId", BeylaIdHelper.getBeylaId());
            jsonReqObj.put("deviceId", DeviceHelper.getDeviceId());
            jsonReqObj.put("userId", UserInfoHelper.getUserId());
        } catch (JSONException e) {
        }

        // The map has exactly one key, params; HttpUtils writes only map values, so the posted
        // body is this JSON text alone.
        Map<String, String> params = new HashMap<>();
        params.put("params", jsonReqObj.toString());
        return params;
    }

    public final UrlResponse postWithRetry(String url, Map<String, String> postMap) {
        int retryTime = 0;
        final int PULL_DATA_MAX_RETRY_COUNT = 3;

        // Up to three attempts; only IOException is retried, and after each failure, the last one
        // included, the thread sleeps a random 0 to 9999 ms. After three failures null is
        // returned.
        while (retryTime < PULL_DATA_MAX_RETRY_COUNT) {
            try {
                return HttpUtils.post(url, postMap, 30 * 1000, 30 * 1000);
            } catch (IOException e) {
                retryTime ++;
                Logger2.error(TAG, "doRetryPost(): URL: " + url + ", Retry count:" + retryTime
                        + " and exception:" + e.toString());

                try {
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10 * 1000));
                } catch (Exception ee) {
                    // ignore
                }
            }
        }
        return null;
    }

    public JSONObject fetchGameInfo(Context context) {
        // Every reported timing is measured from this elapsed-realtime point, so retries and their
        // sleeps count toward it.
        long requestStartTime = SystemClock.elapsedRealtime();

        String host = resolveHost(context);
        String pkgName = context.getPackageName();
        Map<String, String> requestBody = buildRequestBody(context);
        Logger2.verbose(TAG, "host: " + host + "\n" + "GameReqBody : " + requestBody.toString());

        if (requestBody == null) {
            Logger2.debug(TAG, pkgName + "#request createCloudReqBody failed");
            RequestStats.reportPullResult(context, "1000", SystemClock.elapsedRealtime() - requestStartTime);
        }

        UrlResponse response = postWithRetry(host, requestBody);

        if (response == null) {
            Logger2.debug(TAG, "#request getUrlResponse failed");
            RequestStats.reportPullResult(context, "1001", SystemClock.elapsedRealtime() - requestStartTime);
            return null;
        }

        long timeCost = SystemClock.elapsedRealtime() - requestStartTime;
        // A transport-level status other than 200 is reported as 1002 with the status appended,
        // e.g. 1002_404.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            Logger2.debug(TAG, "#getGameInfo failed and status code = " + response.getStatusCode());
            RequestStats.reportPullResult(context, "1002_" + response.getStatusCode(), timeCost);
            return null;
        }

        final String jsonData = response.getContent();
        if (CloseUtils.isEmpty(jsonData)) {
            Logger2.debug(TAG, "#getGameInfo The json is empty.");
            RequestStats.reportPullResult(context, "1003", timeCost);
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            // The body's own code field must also equal 200; a parsed body with any other code, or
            // none (optInt gives 0), falls through to null without a stats report.
            int status = jsonObject.optInt("code");
            Logger2.debug(TAG, "#getGameInfo Get success and result = " + status);
            if (status == HttpURLConnection.HTTP_OK) {
                Logger2.verbose(TAG, "jsonObject = " + jsonObject);
                RequestStats.reportPullResult(context, "200", timeCost);
                return jsonObject;
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "Exception = " + e);
            RequestStats.reportPullResult(context, "1004", timeCost);
        }
        return null;
    }

    public final String resolveHost(Context context) {
        // A non-null override from EnvHelper is returned as is, skipping the dev check.
        String host = EnvHelper.getServerUrl(context, UPGRADE_URL_KEY);
        if (host != null) {
            return host;
        }
        host = UPGRADE_URL;
        // The dev env overwrites the static UPGRADE_URL. Later calls in this process stay
        // on the dev host even if the env changes back.
        if (EnvHelper.isDevHost(context)) {
            UPGRADE_URL = "https://api-dev.games.example/game/sdkGameUpgrade";
            host = UPGRADE_URL;
        }
        return host;
    }

    public final Map<String, String> buildRequestBody(Context context) {
        return buildRequestParams(context);
    }

    public static JSONObject extractData(JSONObject jsonObject) {
        try {
            // Returns null when data is absent or not an object, and when jsonObject itself is
            // null, since the resulting exception is caught.
            return jsonObject.optJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }
}
