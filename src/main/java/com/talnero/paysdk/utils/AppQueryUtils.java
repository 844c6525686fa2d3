package com.talnero.paysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talnero.paysdk.pay.entry.SPInitInterface;
import com.talnero.paysdk.pay.entry.SPPayService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** What the cashier asks of the device: its facts for stats and pages, and the apps that can pay. */
public class AppQueryUtils {
    /** The params every cashier event carries. */
    public static Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        SPInitInterface host = SPPayService.getInitInterface();
        params.put("country", Locale.getDefault().getCountry());
        params.put("ndId", host == null ? "" : host.getDeviceIdentification());
        params.put("appId", SPPayService.getAppId() == null ? "" : SPPayService.getAppId());
        params.put("packageName", context.getPackageName());
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /** The device as a JSON text: brand, model, os, screen, language and the host's device id. */
    public static String getDeviceInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        SPInitInterface host = SPPayService.getInitInterface();
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("language", Locale.getDefault().toString());
        info.put("deviceId", host == null ? "" : host.getDeviceIdentification());
        return new JSONObject(info).toString();
    }

    /** The apps that open the pay uri ("" for a UPI payment, upi://pay), without those blacklisted. */
    public static List<ResolveInfo> queryResolveInfos(Activity activity, String uri, List<String> blackList) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(uri) ? "upi://pay" : uri));
        List<ResolveInfo> apps = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            if (blackList == null || !blackList.contains(info.activityInfo.packageName)) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** null when the package is not installed. */
    public static PackageInfo getPackageInfo(Activity activity, String packageName) {
        try {
            return activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
