package com.talnero.ads.common.utils;

import java.text.DecimalFormat;

public final class SizeFormatter {
    private SizeFormatter() {
    }

    /**
     * Two decimals with no leading zero below one. For example, 1536 gives "1.50KB", 512 gives
     * "512.00B" and -1 gives "-1.00B".
     */
    public static String formatSize(long size) {
        String fmtSize = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            fmtSize = "0B";
        } else if (size < 1024) {
            fmtSize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fmtSize = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fmtSize = df.format((double) size / 1048576) + "MB";
        } else {
            fmtSize = df.format((double) size / 1073741824) + "GB";
        }
        return fmtSize;
    }

    /** A time in ms as m:ss, e.g. 75000 gives "1:15"; below 0 counts as 0. */
    public static String formatDuration(long ms) {
        long sec = Math.max(ms, 0) / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", sec / 60, sec % 60);
    }
}
