/*
 * Lists one folder at a time through the file adapter. open records the folder, asks listFiles for
 * its entries, sorts them and hands them to the adapter, and subclasses may replace listFiles. A
 * tap on a folder calls open again, a tap on a file calls pick, and back walks up parent by parent
 * until the starting folder is reached.
 */
package com.fenmebex.docconverter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;
import com.fenmebex.docconverter.adapters.ItemListAdapter;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.AppUtils;
import com.fenmebex.docconverter.viewholders.FileItemViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Browses a folder (extra "path"): folders open, back goes up to where it started, and a tapped
 * file is picked: the screen answers 102 with its FileItem under "BUNDLE_KEY_FILE_ITEM".
 */
public class DriverActivity extends ThemedActivity {
    /**
     * The folder where back stops going up; null when no "path" extra is given, and then back
     * always leaves the screen.
     */
    private File start;
    /**
     * The folder now shown, compared against start when back is pressed.
     */
    private File folder;
    private final FileAdapter adapter = new FileAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        String path = getIntent().getStringExtra("path");
        start = path != null ? new File(path) : null;
        open(start);
    }

    protected void open(File folder) {
        this.folder = folder;
        List<File> files = listFiles(folder);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files, then names ignoring case: b.pdf, a.txt and a folder A
                // come out as A, a.txt, b.pdf.
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.setItems(files);
        // The empty view is shown only when there is nothing to list.
        findViewById(R.id.empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** What the list shows: the folder's files and folders, hidden ones left out. */
    protected List<File> listFiles(File folder) {
        ArrayList<File> files = new ArrayList<>();
        // A null folder, or one that listFiles cannot read, gives an empty list rather than an
        // error.
        File[] children = folder != null ? folder.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) files.add(child);
            }
        }
        return files;
    }

    @Override
    public void onBackPressed() {
        if (folder != null && start != null && !folder.equals(start)) {
            open(folder.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    /** Answers the picker's caller with the file. */
    protected void pick(File file) {
        FileItem item = new FileItem();
        String name = file.getName();
        item.setFileName(name);
        item.setPath(file.getPath());
        // Only the text after the last dot is kept: "notes.v2.docx" gives "docx"; a name without a
        // dot gives an empty extension.
        item.setExtension(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        item.setSize(AppUtils.formatFileSize(file.length()));
        item.setDate(AppUtils.formatLongDate(new Date(file.lastModified())));
        Intent data = new Intent();
        data.putExtra("BUNDLE_KEY_FILE_ITEM", item);
        // The caller reads the item under result code 102, not RESULT_OK.
        setResult(102, data);
        finish();
    }

    private class FileAdapter extends ItemListAdapter<File, FileItemViewHolder> {
        @Override
        public FileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false));
        }

        @Override
        public void onBindViewHolder(FileItemViewHolder holder, int position) {
            final File file = getItem(position);
            holder.titleText.setText(file.getName());
            // Folders show no size line; only files do.
            holder.secondLineText.setText(file.isDirectory() ? "" : AppUtils.formatFileSize(file.length()));
            holder.dateText.setText(AppUtils.formatLongDate(new Date(file.lastModified())));
            holder.genericIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_doc_file);
            // The listener is set on every bind, so a recycled row acts on the file it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        open(file);
                    } else {
                        pick(file);
                    }
                }
            });
        }
    }
}
