package com.talnero.common.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** content:// uris of the SDK's files (the downloads, the cache) for other apps, such as the installer. */
public final class FileProviderUtils {
    private FileProviderUtils() {
    }

    /** Through the app's FileProvider, authority "<package>.fileprovider" (res/xml/update_file_paths). */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
