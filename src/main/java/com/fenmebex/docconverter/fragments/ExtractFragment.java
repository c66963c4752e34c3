/*
 * A support fragment that only holds an archive file in a public field.
 */
package com.fenmebex.docconverter.fragments;

import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Shows an archive; the extract menu item unpacks it.
 */
public class ExtractFragment extends Fragment {
    public File archive;
}
