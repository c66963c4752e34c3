/*
 * Builds and shows the rows of the main list. loadPath sets the folder and mode, reads the layout
 * and sort preferences, and calls updateList. updateList rebuilds the shared rows list from either
 * FileItemManager's conversion jobs or the folder's listing, filtered by the search query and
 * split into sections that each start with a header row. RowAdapter turns each row into a header,
 * a converting-job view, or a converted-job or folder-entry view, and the job buttons cancel or
 * retry through UtilsHandler and UpService. Nothing is listed until loadPath has given a path and
 * the view exists.
 */
package com.fenmebex.docconverter.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.DocumentActivity;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;
import com.fenmebex.docconverter.adapters.ItemListAdapter;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.data.FileItemManager;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.services.UpService;
import com.fenmebex.docconverter.utils.AppUtils;
import com.fenmebex.docconverter.utils.BookmarkManager;
import com.fenmebex.docconverter.utils.OpenMode;
import com.fenmebex.docconverter.utils.selection.SelectionHelper;
import com.fenmebex.docconverter.viewholders.ConvertingItemViewHolder;
import com.fenmebex.docconverter.viewholders.FileItemViewHolder;
import com.fenmebex.docconverter.viewholders.SectionHeaderViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The main list: in CONVERTED_DOCS mode the conversion jobs, converting and converted; in FILE or
 * ROOT mode the folders and files of a folder. Sorted by the sort preferences, narrowed by the
 * search text.
 */
public class FileBrowserFragment extends FileGridFragment {
    /**
     * Row types. A header's view type is further packed as HEADER + 10 * section in
     * getItemViewType, so the section number survives to onCreateViewHolder.
     */
    private static final int HEADER = 0, CONVERTING = 1, CONVERTED = 2, ENTRY = 3;

    /**
     * Holds until loadPath sets another mode.
     */
    public OpenMode openMode = OpenMode.CONVERTED_DOCS;
    /**
     * Set once, on the first loadPath, from the "home" + tabNumber preference, falling back to the
     * first path loaded; goHome relies on it being set.
     */
    public String home;
    public int tabNumber = 0;
    /**
     * True while the search text is non-empty.
     */
    public boolean results;
    /**
     * Counts from the last updateList. In CONVERTED_DOCS mode folderCount is 0 and fileCount
     * counts only the converted jobs, not the converting ones.
     */
    public int folderCount;
    public int fileCount;

    /**
     * Null until loadPath; updateList does nothing while it is null.
     */
    private String currentPath;
    private String query = "";
    /**
     * 0 name, 1 date, 2 size, 3 type; the direction is kept separately in ascending.
     */
    private int sortBy;
    private boolean ascending = true;
    private boolean foldersFirst = true;
    /**
     * Rebuilt in place by updateList. An index here is an adapter position, which is what
     * setProgress and isHeader rely on.
     */
    private final ArrayList<Row> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();

    /** A row of the list: a section header, a job, or a folder or file. */
    private static class Row {
        /**
         * For a header row both item and file are null. A job row carries item, and a folder entry
         * carries file.
         */
        final int type;
        /**
         * The header section number, passed on to SectionHeaderViewHolder: 0 files, 1 folders, 2
         * converting, 3 converted.
         */
        final int section;
        final FileItem item;
        final File file;

        Row(int type, int section, FileItem item, File file) {
            this.type = type;
            this.section = section;
            this.item = item;
            this.file = file;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates recyclerView and applies the layout manager, so the adapter can
        // only be attached after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Does nothing until loadPath has set a path.
        updateList();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * The order of steps matters. isListMode must be set before applyLayout builds the layout
     * manager, and the sort preference must be loaded before updateList sorts. A path listed among
     * the bookmark grid paths opens as a grid.
     */
    public void loadPath(String path, OpenMode mode) {
        currentPath = path;
        openMode = mode;
        if (home == null) {
            home = ((ThemedActivity) getActivity()).getPrefs().getString("home" + tabNumber, path);
        }
        isListMode = !BookmarkManager.getInstance().getGridPaths().contains(path);
        applyLayout();
        loadSortPreference();
        ((DocumentActivity) getActivity()).onPathChanged(path);
        updateList();
    }

    /** Sort by 0 name, 1 date, 2 size, 3 type; 4 to 7 the same descending. */
    public void loadSortPreference() {
        // The single "sortby" value packs key and direction. For example "6" gives sortBy 6 % 4 =
        // 2 (size) and ascending false, since 6 is not below 4. A non-numeric value throws
        // NumberFormatException.
        int sort = Integer.parseInt(((ThemedActivity) getActivity()).getPrefs().getString("sortby", "0"));
        sortBy = sort % 4;
        ascending = sort < 4;
        // Folders come first only when "dirontop" is "0".
        foldersFirst = "0".equals(((ThemedActivity) getActivity()).getPrefs().getString("dirontop", "0"));
    }

    public void search(String text) {
        // The query is trimmed and lower-cased once here; matches lower-cases each name, so the
        // filter is a case-insensitive substring test.
        query = text.trim().toLowerCase();
        results = !query.isEmpty();
        updateList();
    }

    public void goHome() {
        // When home is the app directory, it opens in CONVERTED_DOCS mode, listing jobs rather
        // than files. When getAppDirectory gives null, home always opens as a plain folder.
        File converted = ConversionClient.getAppDirectory(getContext());
        loadPath(home, converted != null && home.equals(converted.getPath()) ? OpenMode.CONVERTED_DOCS : OpenMode.FILE);
    }

    /** Up one folder in FILE or ROOT mode; false when there is nowhere up to go. */
    public boolean goUp() {
        // The jobs list has no parent to go to.
        if (openMode == OpenMode.CONVERTED_DOCS || currentPath == null) return false;
        File parent = new File(currentPath).getParentFile();
        // Stops at the file system root, where the parent is null, and at a parent the app cannot
        // read.
        if (parent == null || !parent.canRead()) return false;
        loadPath(parent.getPath(), openMode);
        return true;
    }

    public void setProgress(String jobId, int progress) {
        // Only job rows carry an item. Every row with the job id is updated and redrawn by
        // position without rebuilding the list.
        for (int i = 0; i < rows.size(); i++) {
            FileItem item = rows.get(i).item;
            if (item != null && item.getJobId().equals(jobId)) {
                item.setProgress(progress);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Clears and refills rows and both counts from scratch on every call, then hands the rows to
     * the adapter and refreshes the options menu.
     */
    public void updateList() {
        if (recyclerView == null || currentPath == null) return;
        rows.clear();
        folderCount = 0;
        fileCount = 0;
        if (openMode == OpenMode.CONVERTED_DOCS) {
            FileItemManager manager = FileItemManager.getInstance(getContext());
            // Reloaded on each rebuild so status changes written through UtilsHandler, such as by
            // cancel, show up.
            manager.reload();
            ArrayList<FileItem> converting = new ArrayList<>();
            ArrayList<FileItem> converted = new ArrayList<>();
            for (FileItem item : manager.getAllFiles()) {
                // Status 7, set by cancel, is never listed. Status 4 goes to the converted
                // section, and every other status to converting.
                if (item.getStatus() == 7 || !matches(item.getFileName())) continue;
                (item.getStatus() == 4 ? converted : converting).add(item);
            }
            // Only converted jobs are sorted; converting jobs keep the order FileItemManager
            // returns.
            Collections.sort(converted, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem a, FileItem b) {
                    return compareFiles(a.getFileName(), new File(a.getPath()), b.getFileName(), new File(b.getPath()));
                }
            });
            fileCount = converted.size();
            addSection(2, CONVERTING, converting, null);
            addSection(3, CONVERTED, converted, null);
        } else {
            ArrayList<File> folders = new ArrayList<>();
            ArrayList<File> files = new ArrayList<>();
            // listFiles gives null when the path is not a readable folder, which leaves both
            // sections empty.
            File[] list = new File(currentPath).listFiles();
            boolean showHidden = ((ThemedActivity) getActivity()).getPrefs().getBoolean("showHidden", false);
            if (list != null) {
                for (File file : list) {
                    // An entry is skipped when it is hidden and the showHidden preference is off,
                    // when its name misses the query, or when its path is in BookmarkManager's
                    // hidden list.
                    if ((file.isHidden() && !showHidden) || !matches(file.getName())
                            || BookmarkManager.getInstance().getHiddenPaths().contains(file.getPath())) continue;
                    (file.isDirectory() ? folders : files).add(file);
                }
            }
            Comparator<File> order = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return compareFiles(a.getName(), a, b.getName(), b);
                }
            };
            // Folders and files are sorted separately so the folders-first choice can only reorder
            // whole sections.
            Collections.sort(folders, order);
            Collections.sort(files, order);
            folderCount = folders.size();
            fileCount = files.size();
            // Folders go under section 1 and files under section 0 whichever comes first, so each
            // header keeps its label.
            if (foldersFirst) {
                addSection(1, ENTRY, null, folders);
                addSection(0, ENTRY, null, files);
            } else {
                addSection(0, ENTRY, null, files);
                addSection(1, ENTRY, null, folders);
            }
        }
        adapter.setItems(rows);
        // Rebuilds the options menu so it reflects the new counts and search state.
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    /**
     * Exactly one of items and files is expected to be non-null. An empty collection adds nothing,
     * not even its header, so no section shows a header without rows.
     */
    private void addSection(int section, int type, ArrayList<FileItem> items, ArrayList<File> files) {
        int count = items != null ? items.size() : files.size();
        if (count == 0) return;
        rows.add(new Row(HEADER, section, null, null));
        for (int i = 0; i < count; i++) {
            rows.add(new Row(type, section, items != null ? items.get(i) : null, files != null ? files.get(i) : null));
        }
    }

    private boolean matches(String name) {
        return query.isEmpty() || (name != null && name.toLowerCase().contains(query));
    }

    /**
     * Shared by both lists' comparators. Ties on date, size or type, and every comparison when
     * sortBy is 0, fall back to the case-insensitive name. Descending negates the whole result,
     * tie-break included. String.valueOf turns a null name into "null" rather than throwing.
     */
    private int compareFiles(String name1, File file1, String name2, File file2) {
        int result;
        switch (sortBy) {
            case 1:
                result = Long.compare(file1.lastModified(), file2.lastModified());
                break;
            case 2:
                result = Long.compare(file1.length(), file2.length());
                break;
            case 3:
                // For example "a.PDF" against "b.doc" compares "PDF" with "doc" ignoring case, so
                // b.doc sorts first when ascending.
                result = extension(name1).compareToIgnoreCase(extension(name2));
                break;
            default:
                result = 0;
        }
        if (result == 0) result = String.valueOf(name1).compareToIgnoreCase(String.valueOf(name2));
        return ascending ? result : -result;
    }

    private static String extension(String name) {
        // Takes the text after the last dot, so "x.tar.gz" gives "gz"; a name without a dot gives
        // "".
        return name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
    }

    @Override
    protected boolean isHeader(int position) {
        // FileGridFragment's span lookup calls this; a position past the rows counts as no header.
        return position < rows.size() && rows.get(position).type == HEADER;
    }

    /** Cancels a job: status 7, which the pollers drop. */
    private void cancel(FileItem item) {
        UtilsHandler utilsHandler = new UtilsHandler(getContext());
        // Status 7 makes the next updateList skip the job, and removing it from the uploading
        // table keeps UpService from uploading it.
        item.setStatus(7);
        utilsHandler.updateFile(item);
        utilsHandler.removeUploadingFile(item);
        updateList();
    }

    /** Queues a failed job to be uploaded again. */
    private void tryAgain(FileItem item) {
        UtilsHandler utilsHandler = new UtilsHandler(getContext());
        // Status 1 with progress 0, re-added to the uploading table. UpService then uploads
        // everything in that table, not just this job.
        item.setStatus(1);
        item.setProgress(0);
        utilsHandler.updateFile(item);
        utilsHandler.addUploadingFile(item);
        new AppUtils().startServiceCompat(getContext(), UpService.getStartIntent(getContext()));
        updateList();
    }

    private class RowAdapter extends ItemListAdapter<Row, RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            Row row = getItem(position);
            // Headers map to 0, 10, 20 or 30 by section, which never clashes with CONVERTING 1,
            // CONVERTED 2 or ENTRY 3.
            return row.type == HEADER ? HEADER + 10 * row.section : row.type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // viewType / 10 recovers the section, for example 30 gives 3.
            if (viewType % 10 == HEADER) {
                return new SectionHeaderViewHolder(getContext(), inflater.inflate(R.layout.list_header, parent, false),
                        new SelectionHelper(), viewType / 10);
            }
            if (viewType == CONVERTING) {
                return new ConvertingItemViewHolder(inflater.inflate(R.layout.converting_row, parent, false));
            }
            // CONVERTED and ENTRY rows share the file row layout.
            return new FileItemViewHolder(inflater.inflate(R.layout.file_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Row row = getItem(position);
            if (holder instanceof ConvertingItemViewHolder) {
                ConvertingItemViewHolder h = (ConvertingItemViewHolder) holder;
                int status = row.item.getStatus();
                // Statuses 5, 8 and 9 count as failed: the percentage is blanked and the retry
                // icon shown.
                boolean failed = status == 5 || status == 8 || status == 9;
                h.titleText.setText(row.item.getFileName());
                h.secondLineText.setText(AppUtils.getStatusMessage(status, getContext()));
                h.progressBar.setProgress(row.item.getProgress());
                h.progressText.setText(failed ? "" : row.item.getProgress() + "%");
                h.tryAgainIcon.setVisibility(failed ? View.VISIBLE : View.GONE);
                // Listeners are set on every bind because holders are recycled between rows and
                // must act on this row's item.
                h.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel(row.item);
                    }
                });
                h.tryAgainIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryAgain(row.item);
                    }
                });
            } else if (holder instanceof FileItemViewHolder) {
                FileItemViewHolder h = (FileItemViewHolder) holder;
                if (row.item != null) {
                    h.titleText.setText(row.item.getFileName());
                    h.secondLineText.setText(row.item.getSize());
                    h.dateText.setText(row.item.getDate());
                    h.genericIcon.setImageResource(R.drawable.ic_doc_file);
                    // Converted job rows clear any listener a recycled holder kept from a folder
                    // row.
                    h.itemView.setOnClickListener(null);
                } else {
                    final File file = row.file;
                    h.titleText.setText(file.getName());
                    h.secondLineText.setText(file.isDirectory() ? "" : AppUtils.formatFileSize(file.length()));
                    h.dateText.setText(AppUtils.formatLongDate(new Date(file.lastModified())));
                    h.genericIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_doc_file);
                    // Only folders open, in the current mode; files get null so a recycled holder
                    // does not keep a folder's listener.
                    h.itemView.setOnClickListener(file.isDirectory() ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPath(file.getPath(), openMode);
                        }
                    } : null);
                }
            }
        }
    }
}
