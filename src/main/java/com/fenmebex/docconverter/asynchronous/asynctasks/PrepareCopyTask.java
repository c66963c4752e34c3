/*
 * Works off the main thread over the first list of selected files, placing each one under the
 * target folder with its own name. Afterwards, on the main thread, it reports any failure and
 * reloads the fragment's list. A failure on one file marks the run as failed, but the remaining
 * files are still tried.
 */
package com.fenmebex.docconverter.asynchronous.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.filesystem.HybridFileParcelable;
import com.fenmebex.docconverter.fragments.FileBrowserFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Pastes: copies, or moves, the selected files and folders into a folder, then shows it again.
 */
public class PrepareCopyTask extends AsyncTask<ArrayList<HybridFileParcelable>, Void, Boolean> {
    private final FileBrowserFragment fragment;
    private final String path;
    private final boolean move;
    private final Context context;

    public PrepareCopyTask(FileBrowserFragment fragment, String path, Boolean move, Context context, boolean rootMode) {
        this.fragment = fragment;
        this.path = path;
        this.move = move;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(ArrayList<HybridFileParcelable>... selections) {
        boolean done = true;
        // A missing selection counts as a failure, so the toast is shown.
        if (selections[0] == null) return false;
        for (HybridFileParcelable file : selections[0]) {
            File target = new File(path, file.getName());
            try {
                // A move first tries a plain rename; only if that fails is the file copied and the
                // source deleted afterwards. A copy never tries the rename.
                if (!(move && file.getFile().renameTo(target))) {
                    copy(file.getFile(), target);
                    // Reached only when copy returned normally, so a failed copy leaves the source
                    // in place.
                    if (move) delete(file.getFile());
                }
            } catch (IOException e) {
                done = false;
            }
        }
        return done;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (!done) Toast.makeText(context, R.string.paste_failed, Toast.LENGTH_SHORT).show();
        fragment.updateList();
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            // An unreadable folder stops the copy, and whatever was copied up to that point is
            // kept.
            if (children == null) throw new IOException("cannot list " + source);
            for (File child : children) copy(child, new File(target, child.getName()));
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children are deleted first because a folder can only be deleted once it is empty.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
