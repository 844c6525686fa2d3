/*
 * Holds the outcome of one gateway call: a status code, a developer message, a user-facing message
 * and an optional data object. parse fills all four fields from a response JSON object, isSuccess
 * treats only bizCode "0000" as success, and toString serializes the three text fields but leaves
 * data out.
 */
package com.talnero.paysdk.gateway.request;

import android.text.TextUtils;

import com.talnero.paysdk.utils.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示api调用的状态、提示信息
 */
public class ApiResult {
    private String bizCode;
    private String message;
    private String displayMsg;
    private JSONObject data;

    public String getBizCode() {
        return bizCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean hasData() {
        return data != null && !TextUtils.isEmpty(data.toString());
    }

    public boolean isSuccess() {
        return !TextUtils.isEmpty(bizCode) && bizCode.equals("0000");
    }

    @Override
    public String toString() {
        JsonHelper.JsonBuilder jsonBuilder = new JsonHelper.JsonBuilder();
        jsonBuilder.put("bizCode", bizCode).put("message", message).put("displayMsg", displayMsg);
        return jsonBuilder.build();
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        JSONObject json = jsonObject;
        bizCode = json.optString("bizCode");
        message = json.optString("message");
        displayMsg = json.optString("displayMsg");
        // optJSONObject gives null when "data" is missing or is not an object, and hasData then
        // reports false.
        data = json.optJSONObject("data");
    }
}
