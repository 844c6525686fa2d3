package com.talnero.ads.sdk.callback;

public interface IUserIdProvider {
    String getUserId();
}
