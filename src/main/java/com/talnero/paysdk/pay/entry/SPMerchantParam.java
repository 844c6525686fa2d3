package com.talnero.paysdk.pay.entry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The merchant's order, as the game hands it over: its parameters by name. The names are the
 * getters' (orderId, merchantId, totalAmount, currency, callbackUrl, subject, custId, token,
 * countryCode, description, extra, timeoutInSeconds, language, userDetail, paymentDetail,
 * resultPageShowType, bizType).
 */
public class SPMerchantParam {
    private final Map<String, String> params;

    private SPMerchantParam(Map<String, String> params) {
        this.params = params;
    }

    public String getOrderId() {
        return params.get("orderId");
    }

    public String getMerchantId() {
        return params.get("merchantId");
    }

    public String getTotalAmount() {
        return params.get("totalAmount");
    }

    public String getCurrency() {
        return params.get("currency");
    }

    public String getCallbackUrl() {
        return params.get("callbackUrl");
    }

    public String getSubject() {
        return params.get("subject");
    }

    public String getCustId() {
        return params.get("custId");
    }

    public String getToken() {
        return params.get("token");
    }

    public String getCountryCode() {
        return params.get("countryCode");
    }

    public String getDescription() {
        return params.get("description");
    }

    public String getExtra() {
        return params.get("extra");
    }

    /** 0 when not given or not a number. */
    public long getTimeoutInSeconds() {
        try {
            return Long.parseLong(params.get("timeoutInSeconds"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLanguage() {
        return params.get("language");
    }

    public String getUserDetail() {
        return params.get("userDetail");
    }

    public String getPaymentDetail() {
        return params.get("paymentDetail");
    }

    public String getResultPageShowType() {
        return params.get("resultPageShowType");
    }

    public String getBizType() {
        return params.get("bizType");
    }

    @Override
    public String toString() {
        return new JSONObject(params).toString();
    }

    public static class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder addParams(Map<String, String> more) {
            if (more != null) {
                params.putAll(more);
            }
            return this;
        }

        public SPMerchantParam build() {
            return new SPMerchantParam(new HashMap<>(params));
        }
    }
}
