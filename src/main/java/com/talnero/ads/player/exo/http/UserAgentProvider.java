package com.talnero.ads.player.exo.http;

/** The device's HTTP user agent. */
public final class UserAgentProvider {
    private UserAgentProvider() {
    }

    public static String get() {
        return System.getProperty("http.agent", "");
    }
}
