package com.talnero.paysdk.core.preload.bean;

import com.talnero.paysdk.api.request.BaseRequest;
import com.talnero.paysdk.gateway.request.ApiResult;

import org.json.JSONObject;

/** Asks the config url for the pay cloud config (bizType "config") of this client. */
public class ConfigRequest extends BaseRequest {
    public ConfigRequest() {
        setBizType("config");
    }

    public void setClientId(String clientId) {
        putHeader("clientId", clientId);
    }

    public void setClientTag(String clientTag) {
        putHeader("clientTag", clientTag);
    }

    @Override
    public String getConfigKey() {
        return "configUrl";
    }

    @Override
    public ApiResult parseResponse(JSONObject json) throws Exception {
        CloudConfig config = new CloudConfig();
        config.parse(json);
        return config;
    }
}
