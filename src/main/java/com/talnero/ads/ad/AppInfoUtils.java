/*
 * Gathers host app and user identity for the ads SDK from the Context, the PackageManager,
 * manifest meta-data and the game's user settings, alongside literal SDK version values.
 */
package com.talnero.ads.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talnero.common.util.Registry;
import com.talnero.game.GameSettings;
import com.talnero.openapi.UserInfoHelper;

public class AppInfoUtils {
    /**
     * When set to a non-empty value, this overrides the manifest meta-data key that getAppId
     * otherwise reads.
     */
    public static String appId = "";

    public static String getAppId(Context appContext) {
        return TextUtils.isEmpty(appId) ? getMetaDataString(appContext, "com.talnero.ads.KEY_APP_ID") : appId;
    }

    public static String getAppPackageName(Context mContext) {
        if(mContext == null)
            return "";

        return mContext.getPackageName();
    }

    /**
     * Returns -1 when the package manager cannot find the package.
     */
    public static int getVersionCode(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        int code = -1;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns "" before the game's user info is set.
     */
    public static String getUserId() {
        return UserInfoHelper.getUserId();
    }

    /**
     * The login token while it is valid, else "".
     */
    public static String getUserToken() {
        return GameSettings.getValidToken();
    }

    /**
     * Returns "" when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the host is a system (platform) app.
     */
    public static boolean isPlatformApp() {
        return (Registry.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * A meta-data Bundle without the key returns null, not "". The "" result comes back only when
     * the lookup throws, including when the app has no meta-data bundle at all.
     */
    public static String getMetaDataString(@NonNull Context context, @NonNull String key) {
        String pkgName = context.getPackageName();
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Literal values, independent of the host app's own version from getVersionCode and
     * getVersionName.
     */
    public static int getSdkVersionCode() {
        return 212;
    }

    public static String getSdkVersionName() {
        return "2.1.2.1";
    }

    public static boolean isTestMode() {
        return false;
    }
}
