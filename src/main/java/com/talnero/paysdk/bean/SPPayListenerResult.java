package com.talnero.paysdk.bean;

/**
 * A payment's end as the cashier reports it: its status, the result code (10000 success, 10001
 * pending, 10009 cancelled, 10011 failed, 10003 unknown, or the server's code), message and
 * order, pay and trade numbers.
 */
public class SPPayListenerResult {
    public enum ResultStatus { SUCCESS, PENDING, CANCEL, FAILED }

    private ResultStatus status;
    private String errorCode;
    private String message;
    private String orderId;
    private String payOrderId;
    private String payOrderCreateTime;
    private String tradeNo;
    private String extra;

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = String.valueOf(errorCode);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public void setPayOrderCreateTime(String payOrderCreateTime) {
        this.payOrderCreateTime = payOrderCreateTime;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return status + " " + errorCode + " " + message + " order=" + orderId + " trade=" + tradeNo
                + " payOrder=" + payOrderId + " at " + payOrderCreateTime;
    }
}
