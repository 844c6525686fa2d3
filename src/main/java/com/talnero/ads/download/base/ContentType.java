package com.talnero.ads.download.base;

/** What a download is; a record keeps its ordinal. */
public enum ContentType {
    APP, GAME, PHOTO, MUSIC, VIDEO, CONTACT, FILE, DOCUMENT, ZIP, EBOOK, TOPFREE;

    public int toInt() {
        return ordinal();
    }

    /** FILE for a number no type has. */
    public static ContentType fromInt(int value) {
        return value >= 0 && value < values().length ? values()[value] : FILE;
    }
}
