package com.talnero.paysdk.pay.entry;

import java.util.HashMap;
import java.util.Map;

/**
 * The merchant's order, as the game hands it over: its parameters by name.
 */
public class SPMerchantParam {
    private final Map<String, String> params;

    private SPMerchantParam(Map<String, String> params) {
        this.params = params;
    }

    public String getOrderId() {
        return params.get("orderId");
    }

    public static class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder addParams(Map<String, String> more) {
            if (more != null) {
                params.putAll(more);
            }
            return this;
        }

        public SPMerchantParam build() {
            return new SPMerchantParam(new HashMap<>(params));
        }
    }
}
