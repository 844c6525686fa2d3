package com.talnero.paysdk.pay.entry;

import android.app.Application;
import android.content.Context;

import com.talnero.common.settings.Logger2;

/**
 * The pay SDK's entry. It keeps what the host hands it at init; the cashier is not joined to it
 * yet, so a payment ends at once as FAILED.
 */
public class SPPayService {
    private static final String TAG = "SPPayService";
    /** The result code of a failed payment. */
    public static final int RESULT_FAILED = 10011;

    private static String appId;
    private static String buildType = "Prod";
    private static SPInitInterface initInterface;

    public static void init(Application app, String id) {
        appId = id;
        Logger2.info(TAG, "init " + app.getPackageName() + " appId=" + id);
    }

    public static void setInitInterface(SPInitInterface anInterface) {
        initInterface = anInterface;
    }

    /** "Test" or "Prod": which pay servers are used. */
    public static void setBuildType(String type) {
        buildType = type;
    }

    public void startPayActivity(Context context, SPMerchantParam param, SPPayCallback callback) {
        Logger2.warn(TAG, "no cashier for order " + param.getOrderId() + " (" + buildType + ")");
        if (callback != null) {
            callback.onResult(RESULT_FAILED, param.getOrderId(), "payment is not available", "");
        }
    }
}
