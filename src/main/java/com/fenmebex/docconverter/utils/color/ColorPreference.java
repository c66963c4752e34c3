/*
 * Maps a ColorUsage to a colour resource: ACCENT gives R.color.accent and every other usage gives
 * R.color.primary, resolved through AppUtils.getColorCompat. getDrawable wraps that colour in a
 * new ColorDrawable on each call.
 */
package com.fenmebex.docconverter.utils.color;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.utils.AppUtils;

/**
 * The colours the screens use, by what they colour.
 */
public class ColorPreference {
    private final Context context;

    public ColorPreference(Context context) {
        this.context = context;
    }

    public int getColor(ColorUsage usage) {
        return AppUtils.getColorCompat(context, usage == ColorUsage.ACCENT ? R.color.accent : R.color.primary);
    }

    public ColorDrawable getDrawable(ColorUsage usage) {
        return new ColorDrawable(getColor(usage));
    }
}
