/*
 * Base for the payment gateway requests. Its constructor stamps the shared version, timestamp and
 * accessWay headers, and each setter both stores its value and puts it as a header. Subclasses add
 * their own headers and may override parseResponse to return a richer result.
 */
package com.talnero.paysdk.api.request;

import com.talnero.paysdk.gateway.request.ApiResult;
import com.talnero.paysdk.gateway.request.GatewayRequest;

import org.json.JSONObject;

public abstract class BaseRequest extends GatewayRequest {
    private String version = "1.0";
    private String accessWay = "WEB";
    /**
     * Read once, at construction, so reusing one request object resends the same timestamp.
     */
    private String timestamp = System.currentTimeMillis() + "";
    private String merchantId;
    private String bizType;

    /**
     * Field initializers run before this body, so the three headers get the values declared above.
     */
    public BaseRequest() {
        putParam("Content-Type", "application/json; charset=UTF-8");
        putHeader("version", version);
        putHeader("timestamp", timestamp);
        putHeader("accessWay", accessWay);
    }

    public void setBizType(String bizType) {
        putHeader("bizType", bizType);
        this.bizType = bizType;
    }

    public void setMerchantId(String merchantId) {
        putHeader("merchantId", merchantId);
        this.merchantId = merchantId;
    }

    public void setToken(String token) {
        putParam("token", token);
    }

    @Override
    public String getApiName() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "api/gateway";
    }

    @Override
    public String getRequestUrl() {
        // Appends bizType, giving for example " bizType=create" for CreateOrderRequest, or "
        // bizType=null" if setBizType was never called.
        return super.getRequestUrl() + " bizType=" + bizType;
    }

    @Override
    protected ApiResult parseResponse(JSONObject jsonObject) throws Exception {
        ApiResult response = new ApiResult();
        response.parse(jsonObject);
        return response;
    }
}
