/*
 * A single-value enum that BottomBar.updatePath takes as a parameter.
 */
package com.fenmebex.docconverter.utils;

public enum SortMode {
    DEFAULT
}
