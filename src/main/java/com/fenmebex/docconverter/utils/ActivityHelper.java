/*
 * Turns a typed path or a zip archive into a folder shown in the main list, both through
 * DocumentActivity.loadPath with an OpenMode ordinal. openPath only checks that the path is a
 * folder; extractFile first writes every archive entry into a sibling folder. Failures show a
 * short toast instead of throwing.
 */
package com.fenmebex.docconverter.utils;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.DocumentActivity;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The main screen's path actions.
 */
public class ActivityHelper {
    private final DocumentActivity activity;

    public ActivityHelper(DocumentActivity activity) {
        this.activity = activity;
    }

    /** Opens a typed path in the main list, if it is a folder. */
    public void openPath(SharedPreferences prefs, String path) {
        // isDirectory is false both for a missing path and for a plain file, so either shows
        // not_found.
        if (new File(path).isDirectory()) {
            // ROOT is chosen when ThemedActivity's static rootMode is set and FILE otherwise; the
            // enum's ordinal is passed, not the constant.
            activity.loadPath(path, (ThemedActivity.rootMode ? OpenMode.ROOT : OpenMode.FILE).ordinal());
        } else {
            Toast.makeText(activity, R.string.not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Unpacks a zip archive into a folder beside it named after it, and opens that folder. */
    public void extractFile(File archive) {
        String name = archive.getName();
        // The last extension is dropped, so docs.zip becomes docs. A name without a dot gets an
        // underscore, so docs becomes docs_, and the folder never takes the archive's own name.
        File target = new File(archive.getParentFile(), name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name + "_");
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created here too, because an archive may list a file before its
                // folder entry, or without one.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    // Copies in 8 KB chunks. read may fill less than the buffer and returns -1 at
                    // the entry's end, so only the bytes read are written.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) os.write(buffer, 0, read);
                }
            }
            // Reached only when every entry was copied, and always in FILE mode whatever rootMode
            // says. An IOException skips opening and leaves any files already written in place.
            activity.loadPath(target.getPath(), OpenMode.FILE.ordinal());
        } catch (IOException e) {
            Toast.makeText(activity, R.string.extract_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
