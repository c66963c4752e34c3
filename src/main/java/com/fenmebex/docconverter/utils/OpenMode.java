/*
 * Callers pass ordinal() to loadPath, so the order of the constants matters.
 */
package com.fenmebex.docconverter.utils;

/**
 * What the main list shows: the app's converted documents, or a folder of the device.
 */
public enum OpenMode {
    CONVERTED_DOCS, FILE, ROOT
}
