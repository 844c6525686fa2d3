package com.talnero.paysdk.payment.session;

import android.app.Activity;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.R;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.pay.entry.SPPayCallback;

/** Hands a payment's result to the game's SPPayCallback (once per payment). */
public class PayNotifier {
    private static final String TAG = "SPPayNotifier";

    public static void notifyResult(SPPayListenerResult result, int managerKey) {
        PayRecord record = PayManager.getInstance().getRecord(managerKey);
        if (result == null || record == null) {
            Logger2.debug(TAG, "no result to hand on for " + managerKey);
            return;
        }
        SPPayCallback callback = record.takeCallback();
        Logger2.debug(TAG, "result " + result + (callback == null ? " (already handed on)" : ""));
        if (callback != null) {
            int code;
            try {
                code = Integer.parseInt(result.getErrorCode());
            } catch (NumberFormatException e) {
                code = 10003;
            }
            callback.onResult(code, result.getOrderId() != null ? result.getOrderId() : record.getOrderId(),
                    result.getMessage(), result.getExtra() != null ? result.getExtra() : record.getExtra());
        }
    }

    /** The user leaves the payment: with no result yet, it ends as cancelled. */
    public static void notifyExit(Activity activity, int managerKey) {
        PayRecord record = PayManager.getInstance().getRecord(managerKey);
        if (record != null && record.getResult() == null) {
            SPPayListenerResult result = new SPPayListenerResult();
            result.setStatus(SPPayListenerResult.ResultStatus.CANCEL);
            result.setErrorCode(10009);
            result.setMessage(activity.getString(R.string.sp_common_error_user_cancel));
            result.setOrderId(record.getOrderId());
            result.setTradeNo(record.getTradeNo());
            record.setResult(result);
        }
    }
}
