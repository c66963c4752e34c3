package com.fenmebex.docconverter.filesystem;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class StoragePaths {
    /** The roots of the storages the app can write to: its files folders cut at Android/data. */
    public static String[] getExternalDirs(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String path = dir.getPath();
            int cut = path.indexOf("/Android/data/");
            String root = cut > 0 ? path.substring(0, cut) : path;
            if (!roots.contains(root)) roots.add(root);
        }
        return roots.toArray(new String[0]);
    }
}
