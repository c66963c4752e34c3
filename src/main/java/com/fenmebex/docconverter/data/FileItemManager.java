/*
 * Keeps one process-wide cache of file lists read from a UtilsHandler database. getInstance
 * creates the single instance on first call, and later calls return it. getAllFiles and
 * getConvertedFiles each query the database only while their list is null, then return that same
 * cached list. reload re-queries both lists, and setAllFiles replaces the full list. relinkFile
 * matches a database record to a cached item by name. The selection and sync flags are plain state
 * that callers set and read.
 */
package com.fenmebex.docconverter.data;

import android.content.Context;

import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.AppUtils;

import java.util.ArrayList;

public class FileItemManager {
    private static FileItemManager instance;
    private UtilsHandler database;
    private ArrayList<FileItem> convertedFiles;
    private ArrayList<FileItem> allFiles;
    private boolean isSelecting;
    private boolean isSyncing;

    private FileItemManager(Context context) {
        database = new UtilsHandler(context);
    }

    /**
     * Only the application context is passed on, so the long-lived instance keeps no reference to
     * the caller's Activity or other short-lived context.
     */
    public static FileItemManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileItemManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<FileItem> getConvertedFiles() {
        if (convertedFiles == null) {
            // The converted list is filled from getUploadingFiles. If that returns null, the next
            // call queries again.
            convertedFiles = database.getUploadingFiles();
        }
        return convertedFiles;
    }

    public void onSortChanged(int sortingType) {
    }

    public void onFilterChanged(int type) {
    }

    public boolean isSelecting() {
        return isSelecting;
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * New list objects replace the cached ones, so a caller still holding a list from an earlier
     * getter keeps the old contents.
     */
    public void reload() {
        allFiles = database.getFiles();
        database.getProcessingFiles();
        convertedFiles = database.getUploadingFiles();
        database.getDownloadingFiles();
    }

    public ArrayList<FileItem> getAllFiles() {
        if (allFiles == null) {
            allFiles = database.getFiles();
        }
        return allFiles;
    }

    public void onItemsChanged(ArrayList<FileItem> arrayList) {
    }

    public void setSyncing(boolean isSyncing) {
        this.isSyncing = isSyncing;
    }

    public void setAllFiles(ArrayList<FileItem> files) {
        this.allFiles = files;
    }

    public void setSelecting(boolean selecting) {
        this.isSelecting = selecting;
    }

    /**
     * Does nothing if the database has no record for fileName. Calling getAllFiles here may load
     * the full list first. The database record and the cached item with the same name go to
     * AppUtils.copyFileItemFields.
     */
    public void relinkFile(String fileName) {
        FileItem item = database.getFileItem(fileName);
        if (item != null && getAllFiles() != null) {
            FileItem itemInDevice = AppUtils.findFileItemByName(item.getName(), getAllFiles());
            if (itemInDevice != null) {
                AppUtils.copyFileItemFields(item, itemInDevice);
            }
        }
    }
}
