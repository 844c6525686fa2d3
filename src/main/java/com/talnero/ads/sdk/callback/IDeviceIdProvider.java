package com.talnero.ads.sdk.callback;

public interface IDeviceIdProvider {
    String getDeviceId();
}
