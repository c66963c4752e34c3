/*
 * An empty DrawerItem subtype; an instance is told apart only by its class.
 */
package com.fenmebex.docconverter.ui.drawer;

public class DrawerDivider extends DrawerItem {
}
