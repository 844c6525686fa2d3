/*
 * Gateway request with bizType cashierUserAccess that carries the merchantId and extraInfo
 * headers, both of which toString reports.
 */
package com.talnero.paysdk.api.request;

public class CashierUserAccessRequest extends BaseRequest {
    private String extraInfo;
    private String merchantId;

    public CashierUserAccessRequest() {
        // Puts version 2.1 after the base constructor has already put 1.0 under the same key.
        putHeader("version", "2.1");
        setBizType("cashierUserAccess");
    }

    public void setExtraInfo(String extraInfo) {
        putHeader("extraInfo", extraInfo);
        this.extraInfo = extraInfo;
    }

    @Override
    public void setMerchantId(String merchantId) {
        putHeader("merchantId", merchantId);
        this.merchantId = merchantId;
    }

    @Override
    public String getConfigKey() {
        return "statUrl";
    }

    @Override
    public String toString() {
        return "[ merchantId: " + merchantId + ", extra: " + extraInfo + "]";
    }
}
