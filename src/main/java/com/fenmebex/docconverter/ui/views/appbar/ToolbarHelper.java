/*
 * Looks up the main screen's toolbar, app bar, path bar and search field by id once, at
 * construction, and keeps them for the activity to drive. BottomBar shows the current path and
 * item count, and hands a typed path to the PathListener when the keyboard's Go or Done action
 * fires. SearchView sends every edit of its query to the activity's current main fragment, which
 * filters its list, and shows or hides itself together with the fab_bg view. The activity's layout
 * must already be set when this is built, since every view is found by id in the constructors, and
 * the activity must be a DocumentActivity, because the search watcher casts it.
 */
package com.fenmebex.docconverter.ui.views.appbar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.DocumentActivity;
import com.fenmebex.docconverter.fragments.FileBrowserFragment;
import com.fenmebex.docconverter.utils.OpenMode;
import com.fenmebex.docconverter.utils.SortMode;

/**
 * The app bar of the main screen: the toolbar, the search field and the path bar below it.
 */
public class ToolbarHelper {
    private final Activity activity;
    private final Toolbar toolbar;
    private final AppBarLayout appBarLayout;
    private final BottomBar bottomBar;
    private final SearchView searchView;

    public ToolbarHelper(Activity activity, SharedPreferences prefs, ToolbarListeners.PathListener pathListener) {
        this.activity = activity;
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar);
        // BottomBar and SearchView are inner classes that read activity, so they are created only
        // after that field is assigned above.
        bottomBar = new BottomBar(pathListener);
        searchView = new SearchView();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /** The path of the shown folder; a path typed there and confirmed is opened. */
    public class BottomBar {
        private final View bar;
        private final EditText pathText;
        private final TextView countText;

        BottomBar(final ToolbarListeners.PathListener listener) {
            bar = activity.findViewById(R.id.bottombar);
            pathText = (EditText) activity.findViewById(R.id.pathbar);
            countText = (TextView) activity.findViewById(R.id.itemcount);
            // Only Go and Done are consumed; any other action returns false, so the system's
            // default handling of that action still applies.
            pathText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                        // Surrounding whitespace is trimmed, and an empty field still reaches the
                        // listener as an empty string.
                        listener.onPathEntered(v.getText().toString().trim());
                        return true;
                    }
                    return false;
                }
            });
        }

        public void setClickable(boolean clickable) {
            bar.setClickable(clickable);
        }

        public void updatePath(String path, boolean results, SortMode sortMode, OpenMode openMode,
                               int folderCount, int fileCount, FileBrowserFragment fragment) {
            pathText.setText(path);
            // The count is folders plus files: for example, 3 folders and 5 files format
            // item_count with 8.
            countText.setText(activity.getString(R.string.item_count, folderCount + fileCount));
        }

        public void show() {
            bar.setVisibility(View.VISIBLE);
        }

        /**
         * GONE rather than INVISIBLE, so the bar also gives up its layout space.
         */
        public void hide() {
            bar.setVisibility(View.GONE);
        }
    }

    /** The search field: what is typed narrows the main list to matching names. */
    public class SearchView {
        private final View view;
        private final EditText queryText;
        /**
         * Set only by revealSearchView and hideSearchView, and not by the view's own visibility.
         */
        private boolean enabled;

        SearchView() {
            view = activity.findViewById(R.id.search_view);
            queryText = (EditText) activity.findViewById(R.id.search_edit_text);
            queryText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The fragment is looked up on every edit rather than kept, so the query
                    // reaches whichever fragment is current. When there is none, the edit is
                    // ignored.
                    FileBrowserFragment fragment = ((DocumentActivity) activity).getCurrentMainFragment();
                    if (fragment != null) fragment.search(s.toString());
                }
            });
        }

        public void revealSearchView() {
            enabled = true;
            view.setVisibility(View.VISIBLE);
            // fab_bg is shown behind the field. HomeMenuTest taps it to close the search, so
            // hideSearchView hides it together with the field.
            activity.findViewById(R.id.fab_bg).setVisibility(View.VISIBLE);
            queryText.requestFocus();
        }

        public void hideSearchView() {
            enabled = false;
            // Clearing the text fires afterTextChanged with an empty query, so the fragment's list
            // is unfiltered again before the field disappears.
            queryText.setText("");
            view.setVisibility(View.GONE);
            activity.findViewById(R.id.fab_bg).setVisibility(View.GONE);
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
