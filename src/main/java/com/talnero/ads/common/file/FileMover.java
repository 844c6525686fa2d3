package com.talnero.ads.common.file;

import com.talnero.ads.common.utils.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves files where a rename can't, and measures directories.
 */
public final class FileMover {
    private FileMover() {
    }

    /** Copies src to dst, then deletes src. A failed copy leaves src and removes the partial dst. */
    public static void move(DiskCacheFile src, DiskCacheFile dst) throws Exception {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src.toFile());
            out = new FileOutputStream(dst.toFile());
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            CloseUtils.closeQuietly(out);
            out = null;
            dst.toFile().delete();
            throw e;
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
        src.toFile().delete();
    }

    /** The size of a file, or of everything under a directory. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }
}
