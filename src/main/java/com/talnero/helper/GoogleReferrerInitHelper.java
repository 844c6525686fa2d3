/*
 * Reads the Google Play install referrer and records its campaign fields. init stores the
 * Application in a static field, then getGoogleReferrer decides whether to connect.
 * startReferrerConnect builds an InstallReferrerClient, and startConnect either reads it at once
 * or waits for the listener, which hands the response code to parseResponseCode. On success
 * getReferrerInfo decodes the referrer and parseUrl splits it; collection then passes the utm
 * fields as JSON to BeylaCollector and saves them under KEY_GOOGLE_REFERRER_ATTRIBUTION. The
 * client, the application and the retry counter are static state shared by these steps, so init
 * must run before any of them.
 */
package com.talnero.helper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 获取Google推荐来源，然后收集传递给BeylaCollector，并保存到PrefStore
 * 收集的数据是:
 * utm_source	广告系列来源
 * utm_medium	广告系列媒介
 * utm_term	广告系列字词
 * utm_content	广告系列内容
 * utm_campaign	广告系列名称
 */

public class GoogleReferrerInitHelper {
    private static final String TAG = "GoogleInstallReferrer";
    private static final String IS_FIRST_ENTER = "Gp_isFirstEnter";
    /**
     * This client is shared by startConnect, parseResponseCode and the delayed retries. Each
     * startReferrerConnect replaces it with a new client.
     */
    private static InstallReferrerClient referrerClient;
    private static Application application;
    /**
     * The retry count covers the whole process and is never reset, so at most maxRetryCount
     * reconnects are scheduled per process.
     */
    private static int retryCount = 0;
    private static int maxRetryCount = 3;
    public static final String KEY_GOOGLE_REFERRER_ATTRIBUTION = "google_referrer_attribution";

    /**
     * The flag is set only after the first getGoogleReferrer returns, so later init calls return
     * at once.
     */
    private static AtomicBoolean mIsInit = new AtomicBoolean(false);

    private static void closeConnection(InstallReferrerClient client) {
        if (client != null) {
            client.endConnection();
        }
    }

    /**
     * Only non-empty fields are written, and install_time only when it is positive. With source
     * "google-play", medium "organic", the other fields empty and beginTs 0, the saved JSON holds
     * just utm_source and utm_medium. Any exception skips both the collector call and the save.
     */
    private static void collection(Context context, String source, String campaign, String medium, String term, String content, long beginTs) {
        try {
            JSONObject extra = new JSONObject();
            if (!TextUtils.isEmpty(source)) {
                extra.put("utm_source", source);
            }
            if (!TextUtils.isEmpty(campaign)) {
                extra.put("utm_campaign", campaign);
            }
            if (!TextUtils.isEmpty(medium)) {
                extra.put("utm_medium", medium);
            }
            if (!TextUtils.isEmpty(term)) {
                extra.put("utm_term", term);
            }
            if (!TextUtils.isEmpty(content)) {
                extra.put("utm_content", content);
            }

            if (beginTs > 0) {
                extra.put("install_time", beginTs);
            }
            Logger2.info(TAG, "#setPromoChannel=" + extra.toString());
            BeylaCollector.setPromotionChannel(context, extra.toString());
            saveToSp(context, KEY_GOOGLE_REFERRER_ATTRIBUTION, extra.toString());
        } catch (Exception e) {
        }

    }

    private static void getGoogleReferrer() {
        PrefStore mSettings = new PrefStore(application);
        // The first-enter flag defaults to true, so a fresh install always connects. After that, a
        // connection is made only while promotion_channel in the same PrefStore is empty.
        boolean isFirstEnter = mSettings.getBoolean(IS_FIRST_ENTER, true);
        String gpReferrer = mSettings.getString("promotion_channel", "");
        Logger2.error(TAG, "#isFirstEnter=" + isFirstEnter + ", gpReferrer=" + gpReferrer);
        if (isFirstEnter || TextUtils.isEmpty(gpReferrer)) {
            startReferrerConnect();
            // The flag is cleared as soon as the connection starts, before its result arrives. A
            // failed first attempt is therefore repeated on later launches only through the empty
            // promotion_channel case.
            mSettings.putBoolean(IS_FIRST_ENTER, false);
        }
    }

    private static void getReferrerInfo(InstallReferrerClient referrerClient) {
        String installReferrer;
        long referrerInstallBeginTS;
        try {
            ReferrerDetails referrer = referrerClient.getInstallReferrer();
            installReferrer = referrer.getInstallReferrer();
            referrer.getReferrerClickTimestampSeconds();
            referrerInstallBeginTS = referrer.getInstallBeginTimestampSeconds();
            referrer.getGooglePlayInstantParam();

            Logger2.info(TAG, "#referrer = " + installReferrer);
            // An empty referrer, or a RemoteException from the client, ends here with nothing
            // collected or saved.
            if (TextUtils.isEmpty(installReferrer)) {
                return;
            }
        } catch (RemoteException e) {
            return;
        }
        try {
            // The referrer arrives URL-encoded. For example,
            // "utm_source%3Dgoogle-play%26utm_medium%3Dorganic" decodes to
            // "utm_source=google-play&utm_medium=organic", which parseUrl turns into two entries.
            // Fields missing from the map come back null, and collection skips them.
            String referrerUtf8 = URLDecoder.decode(installReferrer, "UTF-8");
            Map<String, String> nameValuePairs = parseUrl((referrerUtf8));
            if (nameValuePairs == null) {
                return;
            }
            String utm_source = nameValuePairs.get("utm_source");
            String utm_campaign = nameValuePairs.get("utm_campaign");
            String utm_medium = nameValuePairs.get("utm_medium");
            String utm_term = nameValuePairs.get("utm_term");
            String utm_content = nameValuePairs.get("utm_content");

            collection(application, utm_source, utm_campaign, utm_medium, utm_term, utm_content, referrerInstallBeginTS);
        } catch (Exception e) {
        }
    }


    /**
     * 判断指定类名的clazz是否存在
     */
    private static boolean hasClazz(String mClass) {
        // Any Throwable while loading the class, including NoClassDefFoundError, counts as the
        // class being absent.
        boolean bResult = true;
        try {
            Class.forName(mClass);
        } catch (Throwable e) {
            Logger2.info(TAG, "#hasClazz hasNo = " + mClass);
            bResult = false;
        }
        return bResult;
    }

    public static void init(Application application) {
        if (mIsInit.get()) {
            return;
        }
        GoogleReferrerInitHelper.application = application;
        getGoogleReferrer();
        mIsInit.set(true);
    }

    private static void parseResponseCode(int responseCode) {
        // Only OK reads the referrer and closes the connection. FEATURE_NOT_SUPPORTED and
        // SERVICE_UNAVAILABLE are only logged and schedule no retry, and any other code does
        // nothing.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                // 连接已建立。
                Logger2.info(TAG, "#InstallReferrerResponse.OK  retry count=" + retryCount);
                getReferrerInfo(referrerClient);
                closeConnection(referrerClient);
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app
                // 当前 Play 商店应用不支持使用 API。
                Logger2.info(TAG, "InstallReferrerResponse.FEATURE_NOT_SUPPORTED: API not available on the current Play Store app.");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection could not be established
                // 无法建立连接。
                Logger2.info(TAG, "InstallReferrerResponse.SERVICE_UNAVAILABLE");
                break;
        }
    }

    private static Map<String, String> parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Parts are split on '&', and a part starts a new entry only if it splits on '=' into
        // exactly two pieces. Any other part is joined back onto the previous value, so
        // "a=1&b=2&c" yields a=1 and b=2&c, and a part like "x=2=3" is appended in the same way. A
        // trailing "k=" splits into one piece because Java drops trailing empty strings, so it is
        // appended too. Parts before the first pair are dropped.
        String[] splits = url.split("&");
        // A string made only of '&' characters splits into an empty array.
        if (splits.length == 0) {
            return null;
        }
        Map<String, String> retMap = new HashMap<>();
        String previousKey = null;

        for (int i = 0; i < splits.length; i++) {
            String part = splits[i];

            String[] keyValue = part.split("=");
            if (keyValue.length != 2) {
                if (previousKey == null) {
                    continue;
                }
                // a part without a single '=' belongs to the previous value
                String previousValue = retMap.get(previousKey);
                retMap.put(previousKey, previousValue + "&" + part);
                continue;
            }
            retMap.put(keyValue[0], keyValue[1]);
            previousKey = keyValue[0];
        }
        return retMap;
    }

    /**
     * Connects again a random 0–9999 ms later, seeded from the clock, through the main thread's
     * queue: the disconnect arrives on the main thread, which must not sleep.
     * Once the limit is reached, further disconnects are only logged.
     */
    private static void retryConnect() {

        Logger2.info(TAG, "#onInstallReferrerServiceDisconnected :retry count=" + retryCount);
        if (retryCount < maxRetryCount) {
            retryCount = retryCount + 1;
            int interval = new Random(System.currentTimeMillis()).nextInt(10000);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnect();
                }
            }, interval);
        }
    }

    /**
     * Each write opens a new PrefStore on the given context rather than caching one.
     */
    private static void saveToSp(Context context, String key, String value) {
        PrefStore mSettings = new PrefStore(context);
        mSettings.putString(key, value);
    }

    private static void startConnect() {
        // A client that is already connected is read and closed right away. Otherwise the result
        // arrives later through the listener.
        if (referrerClient.isReady()) {
            getReferrerInfo(referrerClient);
            closeConnection(referrerClient);
        } else {
            if (referrerClient == null) {
                referrerClient = InstallReferrerClient.newBuilder(application).build();
            }
            InstallReferrerStateListener listener = new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Try to restart the connection by calling the startConnection() method.
                    // 通过调用 startConnection() 方法，尝试重启连接。
                    retryConnect();
                }

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    parseResponseCode(responseCode);
                }
            };
            // startConnection returns before setup finishes. parseResponseCode or retryConnect
            // then runs from the listener callback.
            referrerClient.startConnection(listener);
        }
    }

    private static void startReferrerConnect() {
        try {
            if (!hasClazz("com.android.installreferrer.api.InstallReferrerClient")) {
                return;
            }
            // A new client is built for each start. Any Throwable, including a library class that
            // fails to link, is logged instead of thrown.
            referrerClient = InstallReferrerClient.newBuilder(application).build();
            startConnect();
        } catch (Throwable e) {
            Logger2.error(TAG, "#GoogleReferrer initialize throwable = " + e);
        }
    }
}
