/*
 * Adds trade fields to the common ApiResult parse by reading them from the nested data object.
 */
package com.talnero.paysdk.api.response;

import com.talnero.paysdk.gateway.request.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeResponse extends ApiResult {
    private String orderId;
    private String tradeNo;
    private String requestUrl;
    private String status;
    private String errorCode;
    private String errorMsg;
    private String tradeToken;

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // The base fields are parsed first, from the top-level object.
        super.parse(jsonObject);
        // optJSONObject yields null when data is missing or is not an object, and every field then
        // stays null.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // optString returns "" for an absent key, so inside a data object a missing field
            // reads as empty, not null: {"data":{}} gives orderId "".
            orderId = data.optString("orderId");
            tradeNo = data.optString("tradeNo");
            requestUrl = data.optString("requestUrl");
            status = data.optString("status");
            errorCode = data.optString("errorCode");
            errorMsg = data.optString("errorMsg");
            tradeToken = data.optString("tradeToken");
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTradeToken() {
        return tradeToken;
    }

    public String getTradeNo() {
        return tradeNo;
    }
    public String getRequestUrl() {
        return requestUrl;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
