package com.fenmebex.docconverter.ui.drawer;

/**
 * An entry of the drawer's list.
 */
public abstract class DrawerItem {
}
