/*
 * Wraps a File in a HybridFileParcelable, passing the directory flag through to its constructor.
 */
package com.fenmebex.docconverter.filesystem;

import java.io.File;

public class HybridFileFactory {
    public static HybridFileParcelable create(File file, boolean directory) {
        return new HybridFileParcelable(file, directory);
    }
}
