package com.talnero.paysdk.util;

import android.app.Activity;

import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.stats.StatsManager;

import java.util.Map;

/** Stats of the cashier's own state. */
public class ReportUtils {
    /** A cashier screen's page parameters came as text only (how they read, and the order). */
    public static void reportWebParam(Activity activity, Map<String, String> params, SPMerchantParam merchantParam) {
        params.put("orderId", merchantParam == null ? "" : merchantParam.getOrderId());
        StatsManager.getInstance().onEvent(activity, "VE_Stub", "/Cashier/WebParam/0", params);
    }
}
