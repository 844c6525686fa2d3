package com.talnero.paysdk.trade.util;

import android.text.TextUtils;

import com.talnero.paysdk.core.config.ConfigManager;

import org.json.JSONArray;

/**
 * Whether a merchant's bizType opens the cashier without creating a trade: the bizTypes listed
 * in the cashier's setting "no_trade_biz_types" (a JSON array, set by the pages' appStorage).
 */
public class SPBizTypeChecker {
    public static boolean isNoTradeBizType(String bizType) {
        Object listed = ConfigManager.getInstance().getValue("no_trade_biz_types");
        if (TextUtils.isEmpty(bizType) || listed == null) {
            return false;
        }
        try {
            JSONArray types = new JSONArray(listed.toString());
            for (int i = 0; i < types.length(); i++) {
                if (bizType.equals(types.optString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // not a list: none
        }
        return false;
    }
}
