/*
 * Holds one promoted app parsed from JSON and opens it as jumpType selects: 1 Play Store intent, 2
 * friend-link URI, 3 or 4 in-app APK download, 5 deep link, 6 browser, anything else the Play
 * Store page for packageName. parse rejects records lacking gameId or packageName, or not newer
 * than the installed version. The build*Intent methods complete URLs and cache resolvable intents
 * used by both shouldDownload and launch. Cross-instance state lives in the static install
 * receiver and InnerDownloadUtil's static fields, replaced on each launch or download.
 */
package assistant.item;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import assistant.promote.download.DownloadProgressListener;
import assistant.promote.download.DownloadResultListener;
import assistant.promote.download.InnerDownloadUtil;
import assistant.promote.receiver.AppInstallReceiver;
import assistant.touch.util.StatsHelper;
import text.util.StringBuilders;
import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.download.DownloadStarter;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.common.intent.IntentLauncher;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.analytics.Stats;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteAppInfo {

    public String gameId;
    /**
     * Defaults to 3 (download) when the JSON omits it.
     */
    public int jumpType;
    public String apkSign;
    public String downloadUrl;
    public String friendLinkUrl;
    public String gpUrl;
    /**
     * playIntent, friendLinkIntent and deepLinkIntent are caches filled only with intents that
     * resolve to an activity.
     */
    public Intent playIntent;
    public Intent friendLinkIntent;
    public String jumpUrl;
    public String iconUrl;
    public String packageName;
    /**
     * Defaults to -1 when absent; compared against the installed version code.
     */
    public int versionCode;
    /**
     * One install receiver for all instances; launch unregisters the previous one before any new
     * registration.
     */
    public static AppInstallReceiver receiver;
    public String funcType;
    public Intent deepLinkIntent;

    /**
     * optString yields an empty string, not null, for missing keys, and fillMissingUrls needs only
     * the URL fields and jumpType read before it. Malformed JSON is swallowed and leaves gameId
     * null, so it is reported as failure 101.
     */
    public static PromoteAppInfo parse(Context context, String contentJson, String itemKey) {
        PromoteAppInfo appInfo = new PromoteAppInfo();
        try {
            JSONObject object = new JSONObject(contentJson);
            appInfo.gameId = object.optString("gameId");
            appInfo.jumpType = object.optInt("jumpType", 3);
            appInfo.apkSign = object.optString("apkSign");
            appInfo.downloadUrl = object.optString("downloadUrl");
            appInfo.gpUrl = object.optString("gpUrl");
            appInfo.friendLinkUrl = object.optString("friendLinkUrl");
            appInfo.jumpUrl = object.optString("jumpUrl");
            appInfo.iconUrl = object.optString("iconUrl");
            fillMissingUrls(appInfo);
            appInfo.versionCode = object.optInt("versionCode", -1);
            appInfo.packageName = object.optString("packageName");
        } catch (JSONException e) {
        }

        // if paramaters are empty, ignore it
        if (TextUtils.isEmpty(appInfo.gameId)) {
            Logger2.info("AT.Promote.AppInfo", "#parseJson : appInfo.gameId = " + appInfo.gameId);

            StatsHelper.collectParseFailure(context, itemKey, appInfo, "101");
            return null;
        }
        if (TextUtils.isEmpty(appInfo.packageName)) {
            Logger2.info("AT.Promote.AppInfo", "#parseJson : appInfo.packageName =" + appInfo.packageName);

            StatsHelper.collectParseFailure(context, itemKey, appInfo, "102");
            return null;
        }

        // A non-positive installed version skips this check. Installed 12 with versionCode 12 is
        // rejected as 103 while 13 passes; a missing versionCode (-1) is rejected whenever the app
        // is installed with a positive version.
        long existedPkgVc = AppInstallChecker.getInstalledVersion(context, appInfo.packageName);
        if (existedPkgVc > 0 && appInfo.versionCode <= existedPkgVc) {
            Logger2.info("AT.Promote.AppInfo", "#parseJson : existedPkgVc = " + existedPkgVc +
                    ", appVersionCode = " + appInfo.versionCode);

            StatsHelper.collectParseFailure(context, itemKey, appInfo, "103");
            return null;
        }
        return appInfo;
    }

    /**
     * Failures, such as a receiver that is not registered, are ignored; the static reference is
     * left in place.
     */
    public static void unregisterReceiver(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies jumpUrl into the URL field the jumpType will use, only when that field is empty: for
     * jumpType 2 with friendLinkUrl empty and jumpUrl 'x', friendLinkUrl becomes 'x'. Types 5 and
     * 6 use jumpUrl itself.
     */
    public static void fillMissingUrls(PromoteAppInfo targetAppInfo) {
        if (targetAppInfo.jumpUrl != null) {
            if (targetAppInfo.jumpType == 1 && TextUtils.isEmpty(targetAppInfo.gpUrl)) {
                targetAppInfo.gpUrl = targetAppInfo.jumpUrl;
            }

            if (targetAppInfo.jumpType == 2 && TextUtils.isEmpty(targetAppInfo.friendLinkUrl)) {
                targetAppInfo.friendLinkUrl = targetAppInfo.jumpUrl;
            }

            if ((targetAppInfo.jumpType == 3 || targetAppInfo.jumpType == 4) &&
                    TextUtils.isEmpty(targetAppInfo.downloadUrl)) {
                targetAppInfo.downloadUrl = targetAppInfo.jumpUrl;
            }
        }
    }

    /**
     * True only when some route can open the app and the installed version is negative or below
     * versionCode: installed 5 with versionCode 7 gives true, installed 7 gives false. Calling the
     * intent builders here fills their caches and may rewrite friendLinkUrl or jumpUrl.
     */
    public boolean shouldDownload(Context context) {

        boolean goLink = true;
        if (buildMarketIntent(context) == null && buildFriendLinkIntent(context) == null
                && !(this.jumpType == 3 && !TextUtils.isEmpty(this.downloadUrl))
                && !(this.jumpType == 4 && !TextUtils.isEmpty(this.downloadUrl))
                && buildDeepLinkIntent(context) == null
                && !(this.jumpType == 6 && !TextUtils.isEmpty(this.jumpUrl))
        ) goLink =  false;

        if (!goLink) return false;
        long existedPkgVc = AppInstallChecker.getInstalledVersion(context, packageName);
        return existedPkgVc < 0 || existedPkgVc < versionCode;
    }

    /**
     * The previous static install receiver is unregistered first; routes 1, 6 (only when the
     * browser opens) and the Play Store fallback register a new one for packageName. Routes 3 and
     * 4 name the download task packageName-versionCode, e.g. 'com.a.b-7'. Any exception from a
     * route is logged and falls back to openMarket.
     */
    public void launch(Context context, String targetPkgName, String clickId, String funcType) {
        this.funcType = funcType;
        try {
            unregisterReceiver(context);
            switch (jumpType) {
                case 1:
                    context.startActivity(buildMarketIntent(context));
                    registerReceiver(context);
                    break;
                case 2:
                    context.startActivity(buildFriendLinkIntent(context));
                    break;
                case 3:
                case 4:
                    startDownload(context, packageName + "-" + versionCode, funcType);
                    break;
                case 5:
                    context.startActivity(buildDeepLinkIntent(context));
                    break;
                case 6:
                    openInBrowser(context);
                    break;
                default:
                    openMarket(context);
            }
        } catch (Exception e) {
            Logger2.error("AT.Promote.AppInfo", this.toString() + "#downloadApp e = " + e);
            openMarket(context);
        }
    }

    public final Intent buildFriendLinkIntent(Context context) {
        if (this.friendLinkIntent != null) {
            return this.friendLinkIntent;
        }

        if (this.jumpType != 2) {
            return null;
        }

        String portal = "atsdk_" + context.getPackageName();

        if (TextUtils.isEmpty(this.friendLinkUrl)) {
            this.friendLinkUrl = "friendapp://gamedetail.example/40?portal=" + portal + "&game_id=" + this.gameId;
        }

        if (!this.friendLinkUrl.contains("portal")) {
            if (!this.friendLinkUrl.contains("?")) {
                this.friendLinkUrl += "?";
                this.friendLinkUrl += "portal=" + portal;
            } else {
                this.friendLinkUrl += "&";
                this.friendLinkUrl += "portal=" + portal;
            }
        }

        if (!this.friendLinkUrl.contains("game_id")) {
            if (!this.friendLinkUrl.contains("?")) {
                this.friendLinkUrl += "?";
                this.friendLinkUrl += "game_id=" + this.gameId;
            } else {
                this.friendLinkUrl += "&";
                this.friendLinkUrl += "game_id=" + this.gameId;
            }
        }
        try {
            // URI_INTENT_SCHEME lets an intent: URI carry its own extras; any component and
            // selector it names are then cleared and the category, action and flags forced, so
            // only a browsable VIEW activity can receive it, in a new task.
            Intent friendLinkIntent = Intent.parseUri(this.friendLinkUrl, Intent.URI_INTENT_SCHEME);
            friendLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            friendLinkIntent.setComponent(null);
            friendLinkIntent.setSelector(null);
            friendLinkIntent.setAction(Intent.ACTION_VIEW);
            friendLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Cached only when an activity resolves; otherwise null is returned and the next call
            // tries again.
            if (friendLinkIntent.resolveActivity(context.getPackageManager()) != null) {
                this.friendLinkIntent = friendLinkIntent;
            }
        } catch (Exception e) {
        }
        return this.friendLinkIntent;
    }

    /**
     * Same completion and sanitizing as buildFriendLinkIntent, for jumpType 5, but it rewrites
     * jumpUrl in place and uses a linkapp default.
     */
    public final Intent buildDeepLinkIntent(Context context) {
        if (this.deepLinkIntent != null) {
            return this.deepLinkIntent;
        }

        if (this.jumpType != 5) {
            return null;
        }

        String portal = "atsdk_" + context.getPackageName();

        if (TextUtils.isEmpty(this.jumpUrl)) {
            this.jumpUrl = "linkapp://gamedetail.example/40?portal=" + portal + "&game_id=" + this.gameId;
        }

        if (!this.jumpUrl.contains("portal")) {
            if (!this.jumpUrl.contains("?")) {
                this.jumpUrl += "?";
                this.jumpUrl += "portal=" + portal;
            } else {
                this.jumpUrl += "&";
                this.jumpUrl += "portal=" + portal;
            }
        }

        if (!this.jumpUrl.contains("game_id")) {
            if (!this.jumpUrl.contains("?")) {
                this.jumpUrl += "?";
                this.jumpUrl += "game_id=" + this.gameId;
            } else {
                this.jumpUrl += "&";
                this.jumpUrl += "game_id=" + this.gameId;
            }
        }
        try {
            Intent deepLinkIntent = Intent.parseUri(this.jumpUrl, Intent.URI_INTENT_SCHEME);
            deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            deepLinkIntent.setComponent(null);
            deepLinkIntent.setSelector(null);
            deepLinkIntent.setAction(Intent.ACTION_VIEW);
            deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (deepLinkIntent.resolveActivity(context.getPackageManager()) != null) {
                this.deepLinkIntent = deepLinkIntent;
            }
        } catch (Exception e) {
        }
        return this.deepLinkIntent;
    }

    /**
     * Returns at once when downloadUrl is empty. InnerDownloadUtil.requesting is one process-wide
     * flag: while it is set, any further call only logs, and this method sets it without clearing
     * it. The instance values are copied into InnerDownloadUtil's static fields, replacing those
     * of any earlier download.
     */
    public final void startDownload(Context context, String taskName, String funcType) {
        this.funcType = funcType;

        if (TextUtils.isEmpty(this.downloadUrl)) {
            return;
        }
        String downloadUrl = this.downloadUrl;
        String gpUrl = this.gpUrl;
        int versionCode = this.versionCode;
        String packageName = this.packageName;
        String apkSign = this.apkSign;
        String func = this.funcType;
        int jumpType = this.jumpType;
        if (InnerDownloadUtil.requesting.get()) {
            Logger2.info("InnerDownloadUtil", taskName + " isRequesting download");
        } else {
            InnerDownloadUtil.requesting.set(true);
            InnerDownloadUtil.taskName = taskName;
            InnerDownloadUtil.downloadUrl = downloadUrl;
            InnerDownloadUtil.versionCode = versionCode;
            InnerDownloadUtil.packageName = packageName;
            InnerDownloadUtil.apkSign = apkSign;
            InnerDownloadUtil.funcType = func;
            InnerDownloadUtil.jumpType = jumpType;
            String currentTaskName = InnerDownloadUtil.taskName;
            int currentVersionCode = InnerDownloadUtil.versionCode;
            // The task name is read back from the static just set; the notification name falls
            // back to packageName when it is empty.
            String name = TextUtils.isEmpty(currentTaskName) ? packageName : currentTaskName;
            // Status 1: the file was already downloaded
            if (DownloadRecordHelper.getStatus(downloadUrl) == 1) {
                String path = DownloadRecordHelper.getFilePath(downloadUrl);
                Logger2.debug("InnerDownloadUtil", "onDownloadComplete, path is :" + path);
                InnerDownloadUtil.onDownloadComplete(path, true);
            } else {
                // Starts a notified download with no retries that installs automatically; gpUrl is
                // passed as a second URL and the result listener gets downloadUrl and packageName.
                DownloadStarter.start(context, new DownloadRequest.Builder()
                        .appInfo(packageName, "", currentVersionCode, name, 0L)
                        .urls(downloadUrl, gpUrl, new String[]{""})
                        .showNotification(true)
                        .listeners(new DownloadProgressListener(),
                                new DownloadResultListener(downloadUrl, context, packageName))
                        .retryCount(0)
                        .portal("sunit_assistant_touch")
                        .autoInstall(true)
                        .build());
            }
            IntentFilter filter = new IntentFilter("com.sunit.download.notify.click");
            // The receiver of an earlier download would open the installer a second time.
            if (InnerDownloadUtil.clickReceiver != null) {
                try {
                    context.unregisterReceiver(InnerDownloadUtil.clickReceiver);
                } catch (Exception e) {
                }
            }
            InnerDownloadUtil.clickReceiver = new InnerDownloadUtil.NotifyClickReceiver();
            // From API level TIRAMISU a runtime-registered receiver must declare whether it is
            // exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(InnerDownloadUtil.clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(InnerDownloadUtil.clickReceiver, filter);
            }
            // A fresh WatchThread starts for every accepted request; the earlier thread reference
            // is overwritten.
            InnerDownloadUtil.watchThread = new InnerDownloadUtil.WatchThread();
            InnerDownloadUtil.watchThread.start();
        }
    }

    /**
     * Registers the install receiver and reports an AT_OPEN_BROWSER event with session id,
     * funcType and package only when IntentLauncher reports that jumpUrl was opened.
     */
    public final void openInBrowser(Context context) {
        String targetUrl = this.jumpUrl;
        if (IntentLauncher.launchUrl(context, targetUrl, true, 0)) {
            registerReceiver(context);
            String funcType = this.funcType;
            String packageName = this.packageName;
            HashMap map = StatsHelper.createBaseParams(context);
            map.put("sid", StatsHelper.sessionId);
            map.put("funcType", funcType);
            map.put("gamePackage", packageName);
            Logger2.debug("SA.Stats", "collectOpenBrowser: " + map.toString());
            Stats.onEvent(context, "AT_OPEN_BROWSER", map);
        }
    }

    /**
     * A cached intent wins regardless of jumpType, including one cached by openMarket. For
     * jumpType 1, gpUrl opens as a VIEW restricted to the Play Store app, so it is cached only
     * when that app can handle it; a parse failure leaves null.
     */
    public final Intent buildMarketIntent(Context context) {
        if (this.playIntent != null) {
            return this.playIntent;
        }

        if (this.jumpType != 1) {
            return null;
        }

        try {
            Uri uri = Uri.parse(this.gpUrl);
            Intent playIntent = new Intent(Intent.ACTION_VIEW, uri);
            playIntent.setPackage("com.android.vending");
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (playIntent.resolveActivity(context.getPackageManager()) != null) {
                this.playIntent = playIntent;
            }
        } catch (Exception e) {
        }

        return this.playIntent;
    }

    /**
     * Overwrites gpUrl with the Play Store details page, e.g. '...details?id=com.a.b', and caches
     * the intent if it resolves; otherwise an intent cached earlier is started. With an empty
     * packageName or no intent nothing opens and no receiver is registered.
     */
    public final void openMarket(Context context) {
        Intent marketIntent = null;
        if (!TextUtils.isEmpty(this.packageName)) {
            this.gpUrl = StringBuilders.newBuilder("https://play.google.com/store/apps/details?id=").append(this.packageName).toString();
            try {
                Uri uri = Uri.parse(this.gpUrl);
                Intent playIntent = new Intent(Intent.ACTION_VIEW, uri);
                playIntent.setPackage("com.android.vending");
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (playIntent.resolveActivity(context.getPackageManager()) != null) {
                    this.playIntent = playIntent;
                }
            } catch (Exception e) {
            }
            marketIntent = this.playIntent;
        }

        if (marketIntent != null && context != null) {
            context.startActivity(marketIntent);
            registerReceiver(context);
        }
    }

    /**
     * Replaces the static receiver without unregistering the old one; launch does that first.
     */
    public final void registerReceiver(Context context) {
        receiver = new AppInstallReceiver(this.packageName, this.jumpType);
        receiver.register(context);
    }

    /**
     * Identifies the app in launch's error log.
     */
    @NonNull
    @Override
    public String toString() {
        return String.format("[gameId = %s, jumpType = %s, pkgName = %s, versionCode = %s]",
                gameId, this.jumpType, packageName, versionCode);
    }
}
