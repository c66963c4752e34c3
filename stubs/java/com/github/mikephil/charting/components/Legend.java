// Stand-in for the chart library, which no registry serves here: draws its slices plainly.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Only holds its settings; no legend is drawn from it, unlike the library's chart, which draws one
 * when enabled.
 */
public class Legend {

    public enum LegendForm {
        CIRCLE
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    private boolean enabled = true;
    private LegendForm form = LegendForm.CIRCLE;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.CENTER;
    private Typeface typeface;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
