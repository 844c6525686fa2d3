/*
 * Sends one StatsRecord to the payment gateway as a CashierUserAccessRequest and reports whether
 * the gateway answered with success.
 */
package com.talnero.paysdk.stats;

import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.api.request.CashierUserAccessRequest;
import com.talnero.beyla.util.ParamEncoder;
import com.talnero.paysdk.core.gateway.PayGateClient;
import com.talnero.paysdk.gateway.request.ApiResult;
import com.talnero.paysdk.prefs.PrefsHelper;

import org.json.JSONObject;

final class StatsUploadTask {

    public boolean doUpload(StatsRecord record) {
        Logger2.debug("Stats.SPUploadTask" ,"try to doWork");
        // Default token, replaced by the merchant's token when one is stored
        String token = "YOUR_STATS_TOKEN";
        try {
            // The token is read from the merchant parameters on each upload, so it follows the
            // latest stored value; bad JSON keeps the default.
            String tmpParamStr = PrefsHelper.getString("key_merchant_param");

            if (!TextUtils.isEmpty(tmpParamStr)) {
                try {
                    JSONObject obj = new JSONObject(tmpParamStr);
                    token = obj.optString("token", "YOUR_STATS_TOKEN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CashierUserAccessRequest request = new CashierUserAccessRequest();
            String merchantId = record.getMerchantId();
            // An absent merchant id is sent as the literal "empty" rather than a blank value.
            request.setMerchantId(TextUtils.isEmpty(merchantId) ? "empty" : merchantId);
            request.setExtraInfo(ParamEncoder.encode(record.getExtraInfo()));
            request.setToken(token);

            // Any exception from sending or parsing ends in false, which StatsManager counts as a
            // failed attempt.
            ApiResult result = request.parseResponseSafely(PayGateClient.send(request).getBody());
            Logger2.info("Stats.SPUploadTask", "shareit stats, " + request.toString());
            if (!result.isSuccess()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }



}
