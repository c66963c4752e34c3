/*
 * Declares a loader whose result is a list of LayoutElementParcelable, passing null to its
 * superclass constructor.
 */
package com.fenmebex.docconverter.loaders;

import com.fenmebex.docconverter.ui.LayoutElementParcelable;

import java.util.List;

public class LayoutElementLoader extends android.support.v4.content.a_2<List<LayoutElementParcelable>> {
    protected LayoutElementLoader() {
        super(null);
    }
}
