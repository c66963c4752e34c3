/*
 * Sets up the main screen's shared state at creation. The stored list, grid, hidden and SMB lists
 * are loaded into the BookmarkManager, and a receiver for the services' progress and refresh
 * broadcasts stays registered until onDestroy. While the screen is resumed it is the application's
 * status listener, so each message appears as a toast and reloads the list. Almost every action
 * goes through getCurrentMainFragment, which gives the FileBrowserFragment in content_frame or
 * null, so each caller checks for null. openFile turns a picked item into a stored conversion job
 * and starts the upload service.
 */
package com.fenmebex.docconverter.activities.superclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmebex.docconverter.AppConfig;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.filesystem.HybridFileParcelable;
import com.fenmebex.docconverter.filesystem.StoragePaths;
import com.fenmebex.docconverter.fragments.FileBrowserFragment;
import com.fenmebex.docconverter.services.UpService;
import com.fenmebex.docconverter.ui.views.appbar.ToolbarHelper;
import com.fenmebex.docconverter.utils.ActivityHelper;
import com.fenmebex.docconverter.utils.AppUtils;
import com.fenmebex.docconverter.utils.BookmarkManager;
import com.fenmebex.docconverter.utils.OpenMode;
import com.fenmebex.docconverter.utils.color.ColorUsage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The main screen's base: the file list at content_frame, the shared lists, the services'
 * broadcasts and status messages, and the start of a conversion.
 */
public abstract class DocumentActivity extends ThemedActivity implements AppConfig.StatusListener {
    /**
     * Static, so every instance of the screen shares this tab index; onPostCreate picks the
     * primary colour from it.
     */
    public static int currentTab = 0;

    protected UtilsHandler utilsHandler;
    protected BookmarkManager dataHolder = BookmarkManager.getInstance();
    protected ActivityHelper activityHelper = new ActivityHelper(this);
    protected ToolbarHelper toolbarHelper;
    protected String convertedPath;
    /**
     * Hold the copied and the cut selections; while either is non-null, paste is visible.
     */
    protected ArrayList<HybridFileParcelable> copyFiles;
    protected ArrayList<HybridFileParcelable> moveFiles;
    protected int storageCount;
    protected boolean isList = true;
    /**
     * Read from the "showHidden" preference at creation; false when the preference is unset.
     */
    protected boolean showHidden;
    protected View indicatorLayout;
    protected AppBarLayout appBarLayout;
    protected FrameLayout buttonBarFrame;
    protected FrameLayout contentFrame;
    protected View fabBackground;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileBrowserFragment fragment = getCurrentMainFragment();
            if (fragment == null) return;
            // The first key is tried before the second; a broadcast that carries neither only
            // reloads the list.
            String progress = intent.getStringExtra("progress_status");
            if (progress == null) progress = intent.getStringExtra("progress_status_download");
            if (progress != null) {
                // The value is parsed as a whole number and reported for the job id found under
                // "progress_job_id".
                fragment.setProgress(intent.getStringExtra("progress_job_id"), Integer.parseInt(progress));
            } else {
                fragment.updateList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utilsHandler = new UtilsHandler(this);
        showHidden = getPrefs().getBoolean("showHidden", false);
        // The shared holder is refilled from the database each time the screen is created.
        dataHolder.setList(utilsHandler.getList());
        dataHolder.setGrid(utilsHandler.getGrid());
        dataHolder.setHidden(utilsHandler.getHidden());
        dataHolder.setSmb(utilsHandler.getSmbList());
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"ACTION_UPLOAD_PROGRESS_INIT", "ACTION_UPLOAD_PROGRESS",
                "ACTION_DOWNLOAD_PROGRESS", "ACTION_REFRESH_UI", "ACTION_SHOW_NOTIFICATION"}) {
            // Each action name is prefixed: "ACTION_REFRESH_UI" becomes
            // "com.freedocconverter.ACTION_REFRESH_UI".
            filter.addAction("com.freedocconverter." + action);
        }
        // Only senders that hold the "com.freedocconverter.PRIVATE" permission reach this
        // receiver; this call must stay paired with the unregister in onDestroy.
        registerReceiver(progressReceiver, filter, "com.freedocconverter.PRIVATE", null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate has finished, so updateViews first gets the colour of the tab
        // stored in currentTab.
        updateViews(getColorPreference().getDrawable(ColorUsage.getPrimary(currentTab)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set while the screen is resumed and cleared in onPause, so a screen in
        // the background never receives status messages.
        AppConfig.getInstance().setStatusListener(this);
        FileBrowserFragment fragment = getCurrentMainFragment();
        // The list is reloaded on each return, so changes made while the screen was paused show
        // up.
        if (fragment != null) fragment.updateList();
    }

    @Override
    protected void onPause() {
        AppConfig.getInstance().setStatusListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    public void onStatusMessage(String message, boolean failed) {
        // Failures stay on screen longer than other messages.
        Toast.makeText(this, message, failed ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        FileBrowserFragment fragment = getCurrentMainFragment();
        if (fragment != null) fragment.updateList();
    }

    public ToolbarHelper getToolbarHelper() {
        return toolbarHelper;
    }

    /** Starts converting a picked document: the job is stored and UpService uploads it. */
    public void openFile(FileItem item) {
        long now = System.currentTimeMillis();
        String name = item.getFileName();
        // The extension is taken from the name only when it is unset: "report.docx" gives "docx".
        if (item.getExtension() == null && name != null && name.contains(".")) {
            item.setExtension(name.substring(name.lastIndexOf('.') + 1));
        }
        item.setJobId(AppUtils.generateUniqueId());
        // A pdf, in any letter case, is sent as "PDF2DOC"; every other extension, including a
        // missing one, is sent as "2PDF".
        item.setConversionType("pdf".equalsIgnoreCase(item.getExtension()) ? "PDF2DOC" : "2PDF");
        // Every new job starts at status 1, with its created time and upload-start time set to the
        // same moment.
        item.setStatus(1);
        item.setCreatedAt(now);
        item.setUploadStartedAt(now);
        item.setDate(AppUtils.formatLongDate(new Date(now)));
        // The item is written to both tables before the service is started.
        utilsHandler.addFile(item);
        utilsHandler.addUploadingFile(item);
        new AppUtils().startServiceCompat(this, UpService.getStartIntent(this));
        FileBrowserFragment fragment = getCurrentMainFragment();
        if (fragment != null) fragment.updateList();
    }

    public Fragment getFragmentAtFrame() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public FileBrowserFragment getCurrentMainFragment() {
        Fragment fragment = getFragmentAtFrame();
        return fragment instanceof FileBrowserFragment ? (FileBrowserFragment) fragment : null;
    }

    /** Shows path in the main list, in the given OpenMode (its ordinal). */
    public void loadPath(String path, int openMode) {
        FileBrowserFragment fragment = getCurrentMainFragment();
        if (fragment == null) {
            fragment = new FileBrowserFragment();
            // commitNow attaches the fragment at once, so the loadPath call below runs on a
            // fragment that is already added and not waiting in a queued transaction.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        }
        // openMode is an ordinal and must lie within OpenMode.values().
        fragment.loadPath(path, OpenMode.values()[openMode]);
    }

    /** True until the first call has returned once. */
    public boolean isFirstRun() {
        boolean first = getPrefs().getBoolean("first_run", true);
        // commit writes synchronously, so a second call returns false even within the same launch.
        if (first) getPrefs().edit().putBoolean("first_run", false).commit();
        return first;
    }

    /** Up one folder when the list can go up, else leave. */
    public void goBack() {
        FileBrowserFragment fragment = getCurrentMainFragment();
        // A missing fragment, or one that cannot go up, ends in exit.
        if (fragment == null || !fragment.goUp()) exit();
    }

    public ArrayList<String> getStorageDirectories() {
        return new ArrayList<>(Arrays.asList(StoragePaths.getExternalDirs(this)));
    }

    /** Paste shows only while something is copied or cut. */
    public void invalidatePasteButton(MenuItem paste) {
        paste.setVisible(copyFiles != null || moveFiles != null);
    }

    /** Keeps the main list's home for the next start. */
    public void updatePaths(int tabNumber) {
        FileBrowserFragment fragment = getCurrentMainFragment();
        // The key includes the tab number: tab 0 is stored under "home0".
        if (fragment != null) getPrefs().edit().putString("home" + tabNumber, fragment.home).commit();
    }

    /** The dialog that saves an SMB server under a name; edit replaces the server it shows. */
    public void showSmbDialog(final String name, final String address, final boolean edit) {
        View view = LayoutInflater.from(this).inflate(R.layout.smb_dialog, null);
        final EditText nameText = (EditText) view.findViewById(R.id.smb_name);
        final EditText addressText = (EditText) view.findViewById(R.id.smb_address);
        nameText.setText(name);
        addressText.setText(address);
        new MaterialDialog.Builder(this)
                .title(R.string.smb_connection)
                .customView(view, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .positiveColor(getColorPreference().getColor(ColorUsage.ACCENT))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String newName = nameText.getText().toString().trim();
                        String newAddress = addressText.getText().toString().trim();
                        // An empty address saves nothing.
                        if (newAddress.isEmpty()) return;
                        if (newName.isEmpty()) newName = newAddress;
                        String path = "smb://" + newAddress + "/";
                        if (edit) {
                            // The old entry is found by its original name and by a path built from
                            // the original address in the same way.
                            utilsHandler.updateSmb(name, "smb://" + address + "/", newName, path);
                        } else {
                            utilsHandler.addSmb(newName, path);
                        }
                        // The in-memory list is reloaded from the database so the drawer shows the
                        // saved change.
                        dataHolder.setSmb(utilsHandler.getSmbList());
                        refreshDrawer();
                    }
                })
                .show();
    }

    public abstract void refreshDrawer();

    public abstract void updateViews(ColorDrawable colorDrawable);

    public abstract void exit();

    public abstract void onPathChanged(String path);

    public abstract void onPageSelected(int position);
}
