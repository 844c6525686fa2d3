package com.talnero.ads.download.exception;

public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
