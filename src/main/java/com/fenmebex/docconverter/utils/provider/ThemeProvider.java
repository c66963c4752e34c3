/*
 * Supplies the current AppTheme, which carries the matching dialog theme.
 */
package com.fenmebex.docconverter.utils.provider;

import com.fenmebex.docconverter.utils.theme.AppTheme;

public interface ThemeProvider {
    AppTheme getAppTheme();
}
