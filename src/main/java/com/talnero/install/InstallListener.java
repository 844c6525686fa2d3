package com.talnero.install;

/** The end of a silent install: onFailure with its PackageInstaller status (or -1) and message. */
public interface InstallListener {
    void onSuccess();

    void onFailure(int errorCode, String msg);
}
