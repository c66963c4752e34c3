/*
 * If the model already starts with the maker's name, ignoring case, the model is returned alone;
 * otherwise the result is the maker, a space, then the model.
 */
package com.fenmebex.docconverter.data;

import android.os.Build;

public class DeviceInfo {
    /** The maker and model, e.g. "Google Pixel 8". */
    public static String getDeviceName() {
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
            return model;
        }
        return Build.MANUFACTURER + " " + model;
    }
}
