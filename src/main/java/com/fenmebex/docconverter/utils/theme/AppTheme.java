/*
 * Each app theme carries the MaterialDialogs theme of the same brightness, fixed per constant and
 * read through getMaterialDialogTheme.
 */
package com.fenmebex.docconverter.utils.theme;

import com.afollestad.materialdialogs.Theme;

public enum AppTheme {
    LIGHT(Theme.LIGHT), DARK(Theme.DARK);

    private final Theme materialDialogTheme;

    AppTheme(Theme materialDialogTheme) {
        this.materialDialogTheme = materialDialogTheme;
    }

    public Theme getMaterialDialogTheme() {
        return materialDialogTheme;
    }
}
