/*
 * True only for an existing directory that the process may both read and enter.
 */
package com.fenmebex.docconverter.utils.files;

import java.io.File;

public class FileAccessChecker {
    /** A folder that exists and can be entered and read. */
    public static boolean isAccessible(File file) {
        return file.isDirectory() && file.canExecute() && file.canRead();
    }
}
