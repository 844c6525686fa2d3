/*
 * Builds the create-order gateway request. Each setter puts its value as a header and keeps a copy
 * in a field, and the constructor fixes bizType to create and turns error tips off. Some optional
 * values are filtered before they reach the headers.
 */
package com.talnero.paysdk.api.request;

import android.text.TextUtils;

public class CreateOrderRequest extends BaseRequest {
    private long transExpireTime;
    private String orderId;
    private String totalAmount;
    private String currency;
    /**
     * These empty defaults live only in the fields; no callbackUrl or subject header exists until
     * its setter runs.
     */
    private String callbackUrl = "";
    private String subject = "";
    private String custId;
    private String description;
    private String extra;
    private String countryCode;
    private String language;
    private String userDetail;
    private String windControlInfo;

    public CreateOrderRequest() {
        setBizType("create");
        setShowErrorTips(false);
    }

    public void setTransExpireTime(long transExpireTime) {
        // A value of zero puts no header: setTransExpireTime(0) sends nothing, while 600000 sends
        // "600000". The field is stored either way.
        if (transExpireTime != 0) {
            putHeader("transExpireTime", transExpireTime + "");
        }
        this.transExpireTime = transExpireTime;
    }

    public void setOrderId(String orderId) {
        putHeader("orderId", orderId);
        this.orderId = orderId;
    }

    public void setTotalAmount(String totalAmount) {
        putHeader("totalAmount", totalAmount);
        this.totalAmount = totalAmount;
    }

    public void setCurrency(String currency) {
        putHeader("currency", currency);
        this.currency = currency;
    }

    public void setCallbackUrl(String callbackUrl) {
        putHeader("callbackUrl", callbackUrl);
        this.callbackUrl = callbackUrl;
    }

    public void setSubject(String subject) {
        putHeader("subject", subject);
        this.subject = subject;
    }

    public void setCustId(String custId) {
        putHeader("custId", custId);
        this.custId = custId;
    }

    public void setDescription(String description) {
        // A null or empty description is ignored entirely, so any earlier header and field value
        // stay in place.
        if (TextUtils.isEmpty(description)) {
            return;
        }

        putHeader("description", description);
        this.description = description;
    }

    public void setExtra(String extra) {
        // Uses the same filter as setDescription: passing null or "" leaves the previous extra
        // untouched.
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        putHeader("extra", extra);
        this.extra = extra;
    }

    public void setCountryCode(String countryCode) {
        putHeader("countryCode", countryCode);
        this.countryCode = countryCode;
    }

    public void setLanguage(String language) {
        putHeader("language", language);
        this.language = language;
    }

    public void setUserDetail(String userDetail) {
        putHeader("userDetail", userDetail);
        this.userDetail = userDetail;
    }

    public void setWindControlInfo(String windControlInfo) {
        // The header key is windControlInfoToJson, not the field name.
        putHeader("windControlInfoToJson", windControlInfo);
        this.windControlInfo = windControlInfo;
    }

}
