package com.talnero.install;

/** The result of a silent install. */
public interface SilentInstallCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorDesc);
}
