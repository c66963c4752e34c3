/*
 * Callbacks for the app bar; BottomBar sends PathListener the trimmed typed path.
 */
package com.fenmebex.docconverter.ui.views.appbar;

public interface ToolbarListeners {
    interface PathListener {
        /** A path the user typed in the bottom bar. */
        void onPathEntered(String path);
    }
}
