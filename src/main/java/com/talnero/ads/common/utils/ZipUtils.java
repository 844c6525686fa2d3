package com.talnero.ads.common.utils;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Extracts the archive into dstDir. Returns (true, dstDir), or (false, the reason). Entries that
     * would land outside dstDir are refused.
     */
    public static Pair<Boolean, String> unzip(String src, String dstDir) {
        ZipInputStream in = null;
        try {
            File root = new File(dstDir).getCanonicalFile();
            in = new ZipInputStream(new FileInputStream(src));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    return Pair.create(false, "bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    CloseUtils.closeQuietly(os);
                }
            }
            return Pair.create(true, dstDir);
        } catch (IOException e) {
            return Pair.create(false, e.toString());
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }
}
