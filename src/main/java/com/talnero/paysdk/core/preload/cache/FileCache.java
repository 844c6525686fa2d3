package com.talnero.paysdk.core.preload.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files kept by key in the app's cache folder (sp_preload), written whole before they count. */
public class FileCache {
    private final File dir;

    public FileCache(Context context) {
        dir = new File(context.getCacheDir(), "sp_preload");
    }

    /** null when nothing is kept under the key. */
    public InputStream open(String key) {
        try {
            File file = new File(dir, key);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void save(String key, InputStream in) throws IOException {
        dir.mkdirs();
        File tmp = new File(dir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (!tmp.renameTo(new File(dir, key))) {
            tmp.delete();
            throw new IOException("not kept: " + key);
        }
    }

    public void remove(String key) {
        new File(dir, key).delete();
    }
}
