package com.talnero.install;

/** The end of a silent install, under the name the promotion's callers use. */
public interface InstallListener extends SilentInstallCallback {
}
