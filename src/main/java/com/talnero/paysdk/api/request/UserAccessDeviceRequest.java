/*
 * Builds the userAccessDevice gateway request, with a token param and headers for device,
 * language, user and exception info. When a secret is set, getFullUrl swaps the inherited URL for
 * one resolved through ServerUrlManager. The secret itself is never put as a header or param.
 */
package com.talnero.paysdk.api.request;

import com.talnero.paysdk.config.ServerUrlManager;

public class UserAccessDeviceRequest extends BaseRequest {
    private String deviceInfo;
    private String language;
    private String merchantId;
    private String exceptionInfo;
    private String userInfo;
    private String secret;

    public UserAccessDeviceRequest() {
        setBizType("userAccessDevice");
        setToken("YOUR_ACCESS_TOKEN");
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        putHeader("deviceInfo", deviceInfo);
    }

    @Override
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        putHeader("merchantId", merchantId);
    }

    public void setLanguage(String language) {
        this.language = language;
        putHeader("language", language);
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
        putHeader("exceptionInfo", exceptionInfo);
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
        putHeader("userInfo", userInfo);
    }

    @Override
    public String getFullUrl() {
        // Computed first, and returned unchanged whenever secret is null.
        String fullUrl = super.getFullUrl();
        // With a secret set, the base URL is resolved from this request's config key.
        if (secret != null) {
            String baseUrl =
                    ServerUrlManager.getInstance()
                            .resolveUrl(getConfigKey(), secret);
            // The resolved base is joined to getPath() with no separator added, giving base +
            // "api/gateway".
            fullUrl = baseUrl + getPath();
        }

        return fullUrl;
    }

    public void setSecret(String secret) {
        // Only getFullUrl reads this, so it must be set before the URL is built to take effect.
        this.secret = secret;
    }
}
