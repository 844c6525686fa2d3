package com.talnero.paysdk.core.gateway;

/** A gateway call that got no answer: code 10007 no network, 10008 timed out. */
public class GatewayException extends Exception {
    public final int code;

    public GatewayException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
