/*
 * Gives every screen the app's default shared preferences, a theme chosen from them, a new colour
 * helper and a storage permission check.
 */
package com.fenmebex.docconverter.activities.superclasses;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.fenmebex.docconverter.utils.color.ColorPreference;
import com.fenmebex.docconverter.utils.provider.ThemeProvider;
import com.fenmebex.docconverter.utils.theme.AppTheme;

/**
 * Base of the screens: preferences, theme and colours.
 */
public class ThemedActivity extends AppCompatActivity implements ThemeProvider {
    /** Whether folders are opened as root; this version never does. */
    public static boolean rootMode = false;

    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public AppTheme getAppTheme() {
        // Only the stored value "1" gives the dark theme; any other value, or none, gives the
        // light theme.
        return "1".equals(getPrefs().getString("theme", "0")) ? AppTheme.DARK : AppTheme.LIGHT;
    }

    public ColorPreference getColorPreference() {
        // A new helper is built on every call; none is kept.
        return new ColorPreference(this);
    }

    public boolean checkStoragePermission() {
        // This only checks the write permission and never asks the user for it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
