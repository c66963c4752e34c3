/*
 * Shows the app's name and the installed version name, read from the package manager when the
 * screen is created.
 */
package com.fenmebex.docconverter.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;

/**
 * The settings item's screen: the app's name and version.
 */
public class AboutActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = "";
        try {
            // If the lookup fails the version text stays blank and the screen still opens.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, version));
    }
}
