/*
 * Holds the app-wide lists in one lazily created instance, so every screen reads and replaces the
 * same lists. Setters store the given list itself instead of a copy, and getters hand out the live
 * lists, so changes made through either are seen by every holder. Only servers is wrapped for
 * synchronized access; the other lists have no locking.
 */
package com.fenmebex.docconverter.utils;

import com.fenmebex.docconverter.ui.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lists the screens share, loaded from UtilsHandler: list and grid paths, hidden paths,
 * servers, bookmarks, storage roots and the drawer's items.
 */
public class BookmarkManager {
    private static BookmarkManager instance;

    private ArrayList<String> listPaths = new ArrayList<>();
    private ArrayList<String> gridPaths = new ArrayList<>();
    private ArrayList<String> hiddenPaths = new ArrayList<>();
    /**
     * Single calls from several threads are serialized, but iterating still needs a lock held on
     * the list itself.
     */
    private List<String[]> servers = Collections.synchronizedList(new ArrayList<String[]>());
    private ArrayList<String[]> bookmarks = new ArrayList<>();
    private ArrayList<String> storagePaths = new ArrayList<>();
    private ArrayList<DrawerItem> drawerItems = new ArrayList<>();

    /**
     * Synchronized, so two threads calling it first at the same moment still get one instance.
     * AppHost resets the instance field reflectively between tests.
     */
    public static synchronized BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    public ArrayList<String> getListPaths() {
        return listPaths;
    }

    public void setList(ArrayList<String> paths) {
        listPaths = paths;
    }

    public ArrayList<String> getGridPaths() {
        return gridPaths;
    }

    public void setGrid(ArrayList<String> paths) {
        gridPaths = paths;
    }

    public ArrayList<String> getHiddenPaths() {
        return hiddenPaths;
    }

    public void setHidden(ArrayList<String> paths) {
        hiddenPaths = paths;
    }

    public List<String[]> getServers() {
        return servers;
    }

    /**
     * The given list is wrapped, not copied, so the wrapper and the caller's list share the same
     * elements.
     */
    public void setSmb(ArrayList<String[]> smb) {
        servers = Collections.synchronizedList(smb);
    }

    public ArrayList<String[]> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<String[]> list) {
        bookmarks = list;
    }

    public void setStoragePaths(ArrayList<String> paths) {
        storagePaths = paths;
    }

    /**
     * Same effect as setStoragePaths: both replace storagePaths.
     */
    public void setStorageDirectories(ArrayList<String> paths) {
        storagePaths = paths;
    }

    public void setDrawerItems(ArrayList<DrawerItem> items) {
        drawerItems = items;
    }
}
