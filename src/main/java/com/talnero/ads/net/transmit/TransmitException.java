package com.talnero.ads.net.transmit;

import com.talnero.common.util.CodedException;

/** A transfer that failed, with its code (an HTTP status, or the SDK's own) and a detail. */
public class TransmitException extends CodedException {
    private final String detail;

    public TransmitException(int code, String message) {
        this(code, message, null);
    }

    public TransmitException(int code, String message, String detail) {
        super(code, message);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
