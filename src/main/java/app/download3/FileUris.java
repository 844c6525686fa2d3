package app.download3;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Content uris of the SDK's files, to hand to another app (e.g. an APK to the installer). */
public final class FileUris {
    private FileUris() {
    }

    /** Through the app's FileProvider ("<package>.fileprovider", in the manifest). */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
