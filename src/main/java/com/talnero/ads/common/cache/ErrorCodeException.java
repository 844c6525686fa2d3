/*
 * Checked exception that carries an integer code alongside the usual message and cause; the code
 * can be changed after construction.
 */
package com.talnero.ads.common.cache;

public class ErrorCodeException extends Exception {

    private int code;

    public ErrorCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ErrorCodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ErrorCodeException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Gives the class name, the code and the message; code 3 with the message "timeout" ends
        // in ": [ code = 3, msg = timeout]".
        String msg = getLocalizedMessage();
        return getClass().getName() + ": [ code = " + code + ", msg = " + msg + "]";
    }
}
