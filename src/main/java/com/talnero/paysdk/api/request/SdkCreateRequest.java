/*
 * Builds the sdkCreate gateway request the same way as the create-order request: every setter puts
 * a header and mirrors it into a field. Its parseResponse returns a TradeResponse, so callers can
 * read the order id, trade number, trade token and request URL from the result.
 */
package com.talnero.paysdk.api.request;

import android.text.TextUtils;

import com.talnero.paysdk.api.response.TradeResponse;
import com.talnero.paysdk.gateway.request.ApiResult;

import org.json.JSONObject;

public class SdkCreateRequest extends BaseRequest {
    private long expireTime;
    private String orderId;
    private String totalAmount;
    private String currency;
    /**
     * These empty defaults are never sent on their own; each header appears only once its setter
     * is called.
     */
    private String callbackUrl = "";
    private String subject = "";
    private String userId;
    private String description;
    private String reference;
    private String countryCode;
    private String language;
    private String userDetail;
    private String paymentDetail;
    private String showResult;
    private String bizSubType;

    public SdkCreateRequest() {
        setBizType("sdkCreate");
    }

    public void setExpireTime(long expireTime) {
        // An expireTime of 0 puts no header; any other value, such as 900, is sent as the string
        // "900".
        if (expireTime != 0) {
            putHeader("expireTime", expireTime + "");
        }
        this.expireTime = expireTime;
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

    public void setUserId(String userId) {
        putHeader("userId", userId);
        this.userId = userId;
    }

    public void setDescription(String description) {
        // Null or empty input returns early, so a description header set earlier survives.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        putHeader("description", description);
        this.description = description;
    }

    public void setReference(String reference) {
        // Follows the same rule as description: setReference("") after setReference("A1") keeps A1
        // in both the header and the field.
        if (TextUtils.isEmpty(reference)) {
            return;
        }
        putHeader("reference", reference);
        this.reference = reference;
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

    public void setPaymentDetail(String paymentDetail) {
        putHeader("paymentDetail", paymentDetail);
        this.paymentDetail = paymentDetail;
    }

    public void setShowResult(String showResult) {
        putHeader("showResult", showResult);
        this.showResult = showResult;
    }

    /**
     * bizSubType goes in its own header, next to the bizType set by the constructor.
     */
    public void setBizSubType(String bizSubType) {
        putHeader("bizSubType", bizSubType);
        this.bizSubType = bizSubType;
    }

    @Override
    protected ApiResult parseResponse(JSONObject jsonObject) throws Exception {
        TradeResponse response = new TradeResponse();
        response.parse(jsonObject);
        return response;
    }

}
