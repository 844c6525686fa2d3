/*
 * Stores wall-clock timestamps for payment-flow stages in preferences through PrefsHelper and
 * reports the gap between two stored stages.
 */
package com.talnero.paysdk.prefs;

public class PayTimeRecorder extends PrefsHelper {

    public static void markAppStart() {
        putLong("key_app_start_time", System.currentTimeMillis());
    }

    public static void markPay() {
        putLong("key_pay_time", System.currentTimeMillis());
    }

    public static void markCashier() {
        putLong("key_pay_cashier_time", System.currentTimeMillis());
    }

    public static void markResult() {
        putLong("key_pay_result_time", System.currentTimeMillis());
    }

    /**
     * Keeps the app start time; only the per-payment entries and the merchant id are cleared.
     */
    public static void clearTimes() {
        remove("key_pay_time");
        remove("key_pay_cashier_time");
        remove("key_pay_result_time");
        remove("key_merchant_id");
    }

    /**
     * Unset keys read as 0, so start 1000 and end 1500 give 500, while an unset start returns the
     * end time itself.
     */
    public static long elapsedBetween(String startKey, String endKey) {
        long start = getLong(startKey);
        long end = getLong(endKey);
        return end - start;
    }
}
