/*
 * Collects a service's settings (its class, a StatsEventListener, an enabled flag, a persistent
 * flag, a tag and an Environment2 callback) through the fluent ConfigBuilder, which build() turns
 * into a ServiceConfig. The built object keeps a reference to its builder and does not copy the
 * fields, so every getter reads the builder's current value.
 */
package com.talnero.aggregationsdk;

import com.talnero.update.openapi.StatsEventListener;

public class ServiceConfig {
    /**
     * This builder is shared with whoever built the config, so setter calls made on it after
     * build() still change what this instance reports.
     */
    private ConfigBuilder builder;

    private ServiceConfig(ConfigBuilder builder) {
        this.builder = builder;
    }

    public Class getServiceClass() {
        return this.builder.serviceClass;
    }

    public StatsEventListener getAdPlacement() {
        return this.builder.adPlacement;
    }

    /**
     * Returns null when setEnabled was never called, because the builder stores a boxed Boolean;
     * isPersistent instead defaults to false.
     */
    public Boolean getEnabled() {
        return this.builder.enabled;
    }

    public boolean isPersistent() {
        return this.builder.persistent;
    }

    public String getTag() {
        return this.builder.tag;
    }

    public Environment2 getCallback() {
        return this.builder.callback;
    }

    public static class ConfigBuilder
    {
        private Class serviceClass;
        private StatsEventListener adPlacement;
        private Boolean enabled;
        private boolean persistent;
        private String tag;
        private Environment2 callback;


        public ConfigBuilder() {

        }

        public ConfigBuilder setServiceClass(Class serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }
        public ConfigBuilder setAdPlacement(StatsEventListener adPlacement) {
            this.adPlacement = adPlacement;
            return this;
        }
        public ConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        public ConfigBuilder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }
        public ConfigBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }
        public ConfigBuilder setCallback(Environment2 callback) {
            this.callback = callback;
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this);
        }
    }
}
