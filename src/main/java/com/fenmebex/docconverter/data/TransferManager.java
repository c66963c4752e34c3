/*
 * One shared instance is created on the first request and then returned to every caller.
 */
package com.fenmebex.docconverter.data;

import android.content.Context;

/**
 * Flags that stop the running upload or download; the transfer clears its flag when it stops.
 */
public class TransferManager {
    private static TransferManager instance;
    /**
     * Volatile, so a flag set by one thread is seen by the thread running the transfer without
     * further locking.
     */
    private volatile boolean uploadCancelled;
    private volatile boolean downloadCancelled;

    /**
     * Synchronized so that two first callers cannot each create their own instance.
     */
    public static synchronized TransferManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    public boolean isUploadCancelled() {
        return uploadCancelled;
    }

    public void setUploadCancelled(boolean cancelled) {
        uploadCancelled = cancelled;
    }

    public boolean isDownloadCancelled() {
        return downloadCancelled;
    }

    public void setDownloadCancelled(boolean cancelled) {
        downloadCancelled = cancelled;
    }
}
