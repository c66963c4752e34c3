/*
 * Replaces the browser's single folder with a recursive search. Every storage root is walked,
 * hidden entries and everything under hidden folders are skipped, and only files whose extension
 * is in the chosen type's row are kept. Because no folders are listed, every tap picks a file.
 */
package com.fenmebex.docconverter.activities;

import com.fenmebex.docconverter.filesystem.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the documents of one type (extra "selectedFileType": 7 pdf, 8 ppt, 9 doc, 10 xls, 11 odt,
 * 12 xps, 13 ods, 14 odp, 15 other) found on the storage roots; a tapped one is picked.
 */
public class DocumentTabActivity extends DriverActivity {
    private static final String[][] EXTENSIONS = {
            {"pdf"}, {"ppt", "pptx", "pps"}, {"doc", "docx"}, {"xls", "xlsx"}, {"odt"}, {"xps"}, {"ods"}, {"odp"},
            {"txt", "log", "rtf", "mht", "pub", "bmp", "jpg", "jpeg", "gif", "tif", "tiff"}};

    @Override
    protected List<File> listFiles(File folder) {
        int type = getIntent().getIntExtra("selectedFileType", 15);
        // The type must lie in 7 to 15, because it indexes the table from 0; the default 15 gives
        // the last row.
        List<String> extensions = Arrays.asList(EXTENSIONS[type - 7]);
        ArrayList<File> found = new ArrayList<>();
        for (String root : StoragePaths.getExternalDirs(this)) {
            find(new File(root), extensions, found);
        }
        return found;
    }

    private void find(File folder, List<String> extensions, ArrayList<File> found) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isHidden()) continue;
            if (child.isDirectory()) {
                find(child, extensions, found);
            } else if (name.contains(".") && extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                found.add(child);
            }
        }
    }
}
