/*
 * Wraps a java.io.File and answers its name and path from that File. The two size methods report
 * the total and free bytes of the partition that holds the path, through File.getTotalSpace and
 * getFreeSpace, not the size of the file itself.
 */
package com.fenmebex.docconverter.filesystem;

import android.content.Context;

import java.io.File;

/**
 * A file or folder of the device, with the sizes of the storage it is on.
 */
public class HybridFileParcelable {
    private final File file;

    public HybridFileParcelable(File file, boolean directory) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    /** Bytes of the storage that holds this file. */
    public long getTotalSize(Context context) {
        // File.getTotalSpace gives 0 when the path names no existing partition, so a missing path
        // shows as a zero-byte storage.
        return file.getTotalSpace();
    }

    /** Bytes free on that storage. */
    public long getFreeSize() {
        return file.getFreeSpace();
    }
}
