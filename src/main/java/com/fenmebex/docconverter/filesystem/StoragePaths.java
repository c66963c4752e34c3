/*
 * Builds the list of storage root paths for the app. The primary external storage comes first,
 * then the root of every other storage the app has a files folder on, with duplicates dropped.
 */
package com.fenmebex.docconverter.filesystem;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class StoragePaths {
    /**
     * The roots of the storages the app can write to: the primary storage, then the others' files
     * folders cut at Android/data (the first files folder is on the primary storage).
     */
    public static String[] getExternalDirs(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getPath());
        File[] dirs = context.getExternalFilesDirs(null);
        // Starts at 1 because entry 0 of getExternalFilesDirs is the primary storage's files
        // folder, and the primary root was already added above.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            // An entry is null for a storage that is not currently available, so it is skipped
            // rather than dereferenced.
            if (dir == null) continue;
            String path = dir.getPath();
            int cut = path.indexOf("/Android/data/");
            // For example, "/storage/sdcard1/Android/data/x/files" gives "/storage/sdcard1"; a
            // path without that segment (indexOf -1) is kept whole.
            String root = cut > 0 ? path.substring(0, cut) : path;
            // The contains check keeps the order of first appearance and stops a storage from
            // being listed twice.
            if (!roots.contains(root)) roots.add(root);
        }
        return roots.toArray(new String[0]);
    }
}
