package com.talnero.paysdk.pay.entry;

/**
 * The end of a payment: its result code, order id, the message (or sign) and the reference.
 */
public interface SPPayCallback {
    void onResult(int resultCode, String orderId, String message, String reference);
}
