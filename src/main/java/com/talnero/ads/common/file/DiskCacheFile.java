package com.talnero.ads.common.file;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * A file on disk, named by a path or by a file:// or content:// string (its path part is used).
 */
public class DiskCacheFile {
    private final File file;

    private DiskCacheFile(File file) {
        this.file = file;
    }

    public static DiskCacheFile fromPath(String path) {
        if (path.contains("://")) {
            path = Uri.parse(path).getPath();
        }
        return new DiskCacheFile(new File(path));
    }

    public static DiskCacheFile fromFile(File file) {
        return new DiskCacheFile(file);
    }

    public static DiskCacheFile createChild(DiskCacheFile dir, String name) {
        return new DiskCacheFile(new File(dir.file, name));
    }

    /** The directory, made on disk with its parents if it is missing. */
    public static DiskCacheFile createDirectory(String path) {
        DiskCacheFile dir = fromPath(path);
        dir.mkdirs();
        return dir;
    }

    public File toFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public long length() {
        return file.length();
    }

    public String getName() {
        return file.getName();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public DiskCacheFile getParent() {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new DiskCacheFile(parent);
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /** Makes the empty file, and its parent directories where they are missing. */
    public void createFile() throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create " + parent);
        }
        if (!file.createNewFile() && !file.exists()) {
            throw new IOException("can not create " + file);
        }
    }

    public boolean renameTo(DiskCacheFile target) {
        return file.renameTo(target.file);
    }

    /** The entries of a directory; empty for a file or a missing directory. */
    public DiskCacheFile[] listFiles() {
        File[] files = file.listFiles();
        if (files == null) {
            return new DiskCacheFile[0];
        }
        DiskCacheFile[] result = new DiskCacheFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new DiskCacheFile(files[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        return file.getAbsolutePath();
    }
}
