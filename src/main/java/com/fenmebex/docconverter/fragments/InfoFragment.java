/*
 * An empty support fragment that adds nothing to Fragment.
 */
package com.fenmebex.docconverter.fragments;

import android.support.v4.app.Fragment;

public class InfoFragment extends Fragment {
}
