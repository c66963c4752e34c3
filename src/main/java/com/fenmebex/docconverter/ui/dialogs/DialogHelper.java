/*
 * Builds the app's MaterialDialogs. showWatchVideoDialog and showBasicDialog return a built dialog
 * for the caller to show; the others show themselves. The sort, history and hidden dialogs act on
 * a FileBrowserFragment, writing the sort preference or hidden paths and then making it reload or
 * rebuild its list. SizeValueFormatter turns chart values, taken as byte counts, into readable
 * sizes.
 */
package com.fenmebex.docconverter.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.filesystem.HybridFileParcelable;
import com.fenmebex.docconverter.fragments.FileBrowserFragment;
import com.fenmebex.docconverter.utils.BookmarkManager;
import com.fenmebex.docconverter.utils.OpenMode;
import com.fenmebex.docconverter.utils.limits.AdLimits;
import com.fenmebex.docconverter.utils.theme.AppTheme;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;

/**
 * The screens' dialogs.
 */
public class DialogHelper {

    /** Offers the rewarded video; watch runs the callback. The caller shows it. */
    public static MaterialDialog showWatchVideoDialog(Activity activity, MaterialDialog.SingleButtonCallback onWatch) {
        // The content string gets AdLimits.FREE_DOCS as its format argument.
        return new MaterialDialog.Builder(activity)
                .title(R.string.watch_video)
                .content(activity.getString(R.string.watch_video_text, AdLimits.FREE_DOCS))
                .positiveText(R.string.watch)
                .negativeText(R.string.cancel)
                .onPositive(onWatch)
                .build();
    }

    /** texts: content, title, positive, negative and neutral (null for none). The caller shows it. */
    public static MaterialDialog showBasicDialog(Activity activity, String[] texts) {
        // texts needs at least five entries in that order. Positive and negative are always passed
        // on, and the neutral button appears only when texts[4] is non-null.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(texts[0])
                .title(texts[1])
                .positiveText(texts[2])
                .negativeText(texts[3]);
        if (texts[4] != null) builder.neutralText(texts[4]);
        return builder.build();
    }

    /** Sort by name, date, size or type, ascending or descending, kept under "sortby". */
    public static void showSortDialog(final FileBrowserFragment fragment, AppTheme theme, final SharedPreferences prefs) {
        // Same encoding as FileBrowserFragment.loadSortPreference. For example, a stored 6
        // preselects item 6 % 4 = 2.
        int current = Integer.parseInt(prefs.getString("sortby", "0"));
        new MaterialDialog.Builder(fragment.getActivity())
                .theme(theme.getMaterialDialogTheme())
                .title(R.string.sort_by)
                .items(R.array.sortby)
                .itemsCallbackSingleChoice(current % 4, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Returning true accepts the tap; nothing is saved until a button is
                        // pressed.
                        return true;
                    }
                })
                .positiveText(R.string.ascending)
                .negativeText(R.string.descending)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The list picks the key and the button picks the direction. For example,
                        // size (2) with descending gives 2 + 4 = 6.
                        int sort = dialog.getSelectedIndex() + (which == DialogAction.NEGATIVE ? 4 : 0);
                        // commit writes synchronously. loadSortPreference must run before
                        // updateList so the rebuild sorts by the new value.
                        prefs.edit().putString("sortby", "" + sort).commit();
                        fragment.loadSortPreference();
                        fragment.updateList();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** The folders opened before; one opens again. */
    public static void showHistoryDialog(BookmarkManager dataHolder, SharedPreferences prefs,
                                         final FileBrowserFragment fragment, AppTheme theme) {
        // Read once when the dialog is built, so the tapped index maps into this same list.
        final ArrayList<String> history = new UtilsHandler(fragment.getContext()).getHistory();
        new MaterialDialog.Builder(fragment.getActivity())
                .theme(theme.getMaterialDialogTheme())
                .title(R.string.history)
                .items(history)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // A history entry always opens as a plain folder, never in CONVERTED_DOCS
                        // mode.
                        fragment.loadPath(history.get(which), OpenMode.FILE);
                    }
                })
                .show();
    }

    /** The hidden paths; one tapped is shown again. */
    public static void showHiddenDialog(final BookmarkManager dataHolder, SharedPreferences prefs,
                                        final FileBrowserFragment fragment, AppTheme theme) {
        new MaterialDialog.Builder(fragment.getActivity())
                .theme(theme.getMaterialDialogTheme())
                .title(R.string.hiddenfiles)
                .items(dataHolder.getHiddenPaths())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Both removals are needed: the database keeps the hidden paths across
                        // runs, while updateList filters by BookmarkManager's in-memory list.
                        new UtilsHandler(fragment.getContext()).removeHidden(text.toString());
                        dataHolder.getHiddenPaths().remove(text.toString());
                        fragment.updateList();
                    }
                })
                .show();
    }

    /** Name, path, total and free size of a storage. */
    public static void showDetailsDialog(HybridFileParcelable file, Activity activity, AppTheme theme) {
        // The sizes are those of the partition holding the path, as HybridFileParcelable reports
        // them, formatted into the storage_details string after the path.
        new MaterialDialog.Builder(activity)
                .theme(theme.getMaterialDialogTheme())
                .title(file.getName())
                .content(activity.getString(R.string.storage_details, file.getPath(),
                        Formatter.formatFileSize(activity, file.getTotalSize(activity)),
                        Formatter.formatFileSize(activity, file.getFreeSize())))
                .positiveText(R.string.close)
                .show();
    }

    /** Name and path of a bookmark. */
    public static void showPathDialog(HybridFileParcelable file, Activity activity, AppTheme theme) {
        new MaterialDialog.Builder(activity)
                .theme(theme.getMaterialDialogTheme())
                .title(file.getName())
                .content(file.getPath())
                .positiveText(R.string.close)
                .show();
    }

    /** Shows a chart value, a number of bytes, as a size. */
    public static class SizeValueFormatter implements IValueFormatter {
        /**
         * Needed by Formatter for the locale-dependent size text.
         */
        private final Context context;

        public SizeValueFormatter(Context context) {
            this.context = context;
        }

        @Override
        public String getFormattedValue(float value) {
            // The cast drops any fraction, so 1536.7 formats as 1536 bytes. A float also loses
            // exact byte counts above 16,777,216, so large sizes are approximate.
            return Formatter.formatFileSize(context, (long) value);
        }
    }
}
