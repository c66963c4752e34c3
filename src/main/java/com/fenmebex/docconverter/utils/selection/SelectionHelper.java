package com.fenmebex.docconverter.utils.selection;

/**
 * Handed to the list's section headers; nothing is selected in this version.
 */
public class SelectionHelper {
}
