/*
 * Starts the payment web page, first creating a trade on the server when the merchant's business
 * type needs one. loadInitialPage either loads the page content at once or sends an
 * SdkCreateRequest. When that request returns a trade token, the token is stored in webParam and
 * the page loads. When it fails, the error is sent as a stats event and the activity finishes with
 * a FAILED result. launchEntry starts the activity, and a later onNewIntent closes it and
 * finalizes the pay result.
 */
package com.talnero.paysdk.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.R;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.gateway.request.ApiResult;
import com.talnero.paysdk.gateway.request.DefaultErrorHandler;
import com.talnero.paysdk.stats.StatsManager;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.api.request.SdkCreateRequest;
import com.talnero.paysdk.api.response.TradeResponse;
import com.talnero.paysdk.trade.util.SPBizTypeChecker;
import com.talnero.paysdk.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class SPEntryActivity extends SPWebActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The exit flag is only logged; every new intent finishes the activity, whatever the
        // flag's value.
        boolean exitPayment = intent.getBooleanExtra("exitSHAREitPayment", false);
        Logger2.debug("SPEntryActivity", "onNewIntent exitPayment=" + exitPayment + " intent=" + (intent != null ? intent.toString() : "intent is null"));
        finish();
        finalizePayResult();
    }

    @Override
    protected void loadInitialPage() {
        // Dev builds may skip the create-trade request and load the page directly
        if ("Dev".equals(ServerUrlManager.getBuildType())) {
            if (webParam != null && webParam.isSkipCreateTrade()) {
                loadPageContent();
                return;
            }
        }
        // A missing merchantParam, or a business type that needs no trade, skips the network
        // request entirely.
        if (merchantParam == null || SPBizTypeChecker.isNoTradeBizType(merchantParam.getBizType())) {
            loadPageContent();
        } else {
            // Both callbacks below hide this dialog before they branch, so it never outlives the
            // request.
            showLoading();//show loading dialog
            SdkCreateRequest sdkCreateRequest = new SdkCreateRequest();
            sdkCreateRequest.setMerchantId(merchantParam.getMerchantId());
            sdkCreateRequest.setOrderId(merchantParam.getOrderId());
            sdkCreateRequest.setTotalAmount(merchantParam.getTotalAmount());
            sdkCreateRequest.setCurrency(merchantParam.getCurrency());
            sdkCreateRequest.setCallbackUrl(merchantParam.getCallbackUrl());
            sdkCreateRequest.setSubject(merchantParam.getSubject());
            sdkCreateRequest.setUserId(merchantParam.getCustId());
            sdkCreateRequest.setToken(merchantParam.getToken());
            sdkCreateRequest.setCountryCode(merchantParam.getCountryCode());
            sdkCreateRequest.setDescription(merchantParam.getDescription());
            sdkCreateRequest.setReference(merchantParam.getExtra());
            sdkCreateRequest.setExpireTime(merchantParam.getTimeoutInSeconds());
            sdkCreateRequest.setLanguage(merchantParam.getLanguage());
            sdkCreateRequest.setUserDetail(merchantParam.getUserDetail());
            sdkCreateRequest.setPaymentDetail(merchantParam.getPaymentDetail());
            sdkCreateRequest.setShowResult(merchantParam.getResultPageShowType());
            sdkCreateRequest.setBizSubType(merchantParam.getBizType());
            sdkCreateRequest.setErrorHandler(new DefaultErrorHandler() {
                @Override
                public void onSuccess(Context context, ApiResult response) {
                    TradeResponse result = (TradeResponse) response;
                    hideLoading();//hide loading
                    // A success response without a trade token still counts as a failure. This
                    // path shows a toast, and uses the server's error message or falls back to
                    // sp_unknown_error.
                    if (TextUtils.isEmpty(result.getTradeToken())) {
                        Logger2.debug("SPEntryActivity", "SPCreateMasterNoProtocol data error. " + (response != null ? response.toString() : "result is null"));
                        reportCreateTradeError(null, response);
                        finishWithFailure(TextUtils.isEmpty(result.getErrorMsg()) ? getString(R.string.sp_unknown_error) : result.getErrorMsg(), result.getErrorCode(), result.getOrderId(), true);
                    } else {
                        Logger2.debug("SPEntryActivity", "SPCreateMasterNoProtocol success. " + (response != null ? response.toString() : "result is null"));
                        // The token must be set before loadPageContent so the loaded page can use
                        // the created trade.
                        if (webParam != null) {
                            webParam.setTradeToken(result.getTradeToken());
                        }
                        loadPageContent();
                    }
                }

                @Override
                public boolean onFailure(Exception e, Context context, ApiResult response) {
                    Logger2.debug("SPEntryActivity", "SPCreateMasterNoProtocol failed. " + (response != null ? response.toString() : "result is null"));
                    hideLoading();//hide loading
                    reportCreateTradeError(e, response);
                    finish();
                    // The result message prefers displayMsg and falls back to the raw message,
                    // with bizCode as the code. If there is no response at all, the generic
                    // unknown-error text and code "10003" are used. No toast is shown on this
                    // path.
                    if (response != null) {
                        finishWithFailure(TextUtils.isEmpty(response.getDisplayMsg()) ? response.getMessage() : response.getDisplayMsg(), response.getBizCode(), null, false);
                    } else {
                        finishWithFailure(getString(R.string.sp_unknown_error), "10003", null, false);
                    }
                    return false;
                }
            });
            sdkCreateRequest.execute(this);
        }
    }

    /**
     * The params are sent both as an object and as JSON, along with keyManager.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen.
     */
    public static void launchEntry(Context context, WebPageParams params, int keyManager) {
        Intent intent = new Intent(context, SPEntryActivity.class);
        intent.putExtra("webPara", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webParaStr", WebPageParams.toJson(params));
        intent.putExtra("keyManager", keyManager);
        context.startActivity(intent);
    }

    /**
     * The toast falls back to sp_unknown_error when msg is empty, but finishWithResult still
     * receives the original, possibly empty, msg.
     */
    private void finishWithFailure(String msg, String code, String orderId, boolean showToast) {
        if (showToast) {
            ToastHelper.show(this, TextUtils.isEmpty(msg) ? getString(R.string.sp_unknown_error) : msg);
        }
        finish();
        finishWithResult(SPPayListenerResult.ResultStatus.FAILED, msg, code, orderId);
    }

    private void reportCreateTradeError(Exception e, ApiResult response) {
        // The error text comes from the response's toString first, then from the exception
        // message, and finally from the literal " e is null" when both are absent.
        String errorMsg = response != null ? response.toString() : (e != null ? e.getMessage() : " e is null");
        Map<String, String> map = new HashMap<>();
        map.put("errMsg", errorMsg);
        SPMerchantParam param = merchantParam;
        // The string "null" is recorded when there is no merchant parameter, so the event map
        // always has a bizType value.
        map.put("bizType", param != null ? param.getBizType() : "null");
        StatsManager.getInstance().onEvent(this, "VE_Result", "/Cashier/CreateTrade/0", map);
    }
}
