package com.talnero.paysdk.payment.session;

import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;

/** One payment: the merchant's order, the game's callback, the trade and the result so far. */
public class PayRecord {
    private final SPMerchantParam merchantParam;
    private SPPayCallback callback;
    int key;
    private int activityHash;
    private String tradeNo;
    private SPPayListenerResult result;

    public PayRecord(SPMerchantParam merchantParam, SPPayCallback callback) {
        this.merchantParam = merchantParam;
        this.callback = callback;
    }

    public SPMerchantParam getMerchantParam() {
        return merchantParam;
    }

    public String getOrderId() {
        return merchantParam == null ? null : merchantParam.getOrderId();
    }

    /** The merchant's own value for the order, handed back with the result as its reference. */
    public String getExtra() {
        return merchantParam == null ? null : merchantParam.getExtra();
    }

    /** The screen that shows this payment now. */
    public void setActivityHash(int activityHash) {
        this.activityHash = activityHash;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public SPPayListenerResult getResult() {
        return result;
    }

    public void setResult(SPPayListenerResult result) {
        this.result = result;
    }

    /** The result the cashier page reported: kept, and handed to the game. */
    public void dispatchResult(SPPayListenerResult result) {
        if (result.getExtra() == null) {
            result.setExtra(getExtra());
        }
        setResult(result);
        PayNotifier.notifyResult(result, key);
    }

    /** The game's callback, once: a payment ends for the game only one time. */
    synchronized SPPayCallback takeCallback() {
        SPPayCallback taken = callback;
        callback = null;
        return taken;
    }
}
