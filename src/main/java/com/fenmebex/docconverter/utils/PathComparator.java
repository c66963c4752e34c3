/*
 * Compares element 1 of each array, ignoring case; an array shorter than two throws
 * ArrayIndexOutOfBoundsException.
 */
package com.fenmebex.docconverter.utils;

import java.util.Comparator;

/**
 * Orders {name, path} entries by path.
 */
public class PathComparator implements Comparator<String[]> {
    @Override
    public int compare(String[] first, String[] second) {
        return first[1].compareToIgnoreCase(second[1]);
    }
}
