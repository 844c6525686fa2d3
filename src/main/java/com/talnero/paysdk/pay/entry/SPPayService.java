package com.talnero.paysdk.pay.entry;

import android.app.Application;
import android.content.Context;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.payment.session.PayManager;
import com.talnero.paysdk.payment.session.PayRecord;
import com.talnero.paysdk.prefs.PrefsHelper;
import com.talnero.paysdk.web.SPEntryActivity;
import com.talnero.paysdk.web.WebPageParams;

import org.json.JSONObject;

/**
 * The pay SDK's entry. init keeps what the host hands it and starts the pay cloud config; a
 * payment opens the web cashier (SPEntryActivity creates the trade, then shows the cashier page),
 * whose result comes back through the SPPayCallback.
 */
public class SPPayService {
    private static final String TAG = "SPPayService";

    private static String appId;
    private static SPInitInterface initInterface;

    public static void init(Application app, String id) {
        appId = id;
        Logger2.info(TAG, "init " + app.getPackageName() + " appId=" + id);
        ServerUrlManager.getInstance().initConfig(0, 0);
    }

    public static void setInitInterface(SPInitInterface anInterface) {
        initInterface = anInterface;
    }

    public static SPInitInterface getInitInterface() {
        return initInterface;
    }

    public static String getAppId() {
        return appId;
    }

    /** "Test" or "Prod": which pay servers are used. */
    public static void setBuildType(String type) {
        ServerUrlManager.setBuildType(type);
    }

    public void startPayActivity(Context context, SPMerchantParam param, SPPayCallback callback) {
        try {
            PrefsHelper.putString("key_merchant_param", new JSONObject().put("merchantId", param.getMerchantId())
                    .put("orderId", param.getOrderId()).put("countryCode", param.getCountryCode())
                    .put("language", param.getLanguage()).put("token", param.getToken()).toString());
        } catch (Exception e) {
            Logger2.warn(TAG, "merchant params not kept: " + e);
        }
        PrefsHelper.putString("key_merchant_id", param.getMerchantId());
        PrefsHelper.putString("key_merchant_order_id", param.getOrderId());
        int managerKey = PayManager.getInstance().add(new PayRecord(param, callback));
        WebPageParams webParams = new WebPageParams();
        webParams.setUrl(ServerUrlManager.getInstance().getUrl("cashierUrl"));
        Logger2.debug(TAG, "pay " + param + " key=" + managerKey + " cashier " + webParams.getUrl());
        SPEntryActivity.launchEntry(context, webParams, managerKey);
    }
}
