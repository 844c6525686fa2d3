/*
 * Checked exception that carries an integer code beside the usual message and optional cause;
 * every constructor takes the code first, and setCode can change it afterwards.
 */
package com.talnero.common.util;

/**
 * An exception that carries a code number.
 */

public class CodedException extends Exception {

    private static final long serialVersionUID = 1L;

    private int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Prints the class name, the code and the localized message in one bracketed form, e.g.
     * "...CodedException: [ code = 7, msg = Disk full]"; a missing message appears as null.
     */
    public String toString() {
        String msg = this.getLocalizedMessage();
        String n = this.getClass().getName();
        StringBuffer sb = new StringBuffer(100);
        sb.append(n).append(": ")
          .append("[ code = ").append(code).append(", msg = ")
          .append(msg).append("]");
        return sb.toString();
    }

    public CodedException(int code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }

    public CodedException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }
}
