/*
 * Colour roles resolved by ColorPreference; getPrimary ignores its tab and always returns PRIMARY.
 */
package com.fenmebex.docconverter.utils.color;

public enum ColorUsage {
    PRIMARY, ACCENT;

    /** The primary colour of a tab; every tab shares it in this version. */
    public static ColorUsage getPrimary(int tab) {
        return PRIMARY;
    }
}
