package com.talnero.ads.launcher;

import android.os.Environment;

import com.talnero.ads.common.file.FileMover;

import java.io.File;
import java.util.UUID;

/** Opens what house ads lead to, and tells of the apps they promote. */
public final class AdLaunchHandler {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private AdLaunchHandler() {
    }

    /** One id per process, sent with the ad requests. */
    public static String getSessionId() {
        return SESSION_ID;
    }

    /** The bytes an app keeps in its external data folder: 0 when it has never run. */
    public static long getCacheSize(String packageName) {
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
        return data.exists() ? FileMover.getFileSize(data) : 0;
    }
}
