/*
 * Holds one drawer entry's title, path and icon, each set once in the constructor and never
 * changed, as one concrete kind of DrawerItem.
 */
package com.fenmebex.docconverter.ui.drawer;

import android.graphics.drawable.Drawable;

/**
 * A storage root, bookmark or server: its title, path and icon.
 */
public class StorageItem extends DrawerItem {
    private final String title;
    private final String path;
    private final Drawable icon;

    public StorageItem(String title, String path, Drawable icon) {
        this.title = title;
        this.path = path;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
