// Stand-in for the chart library, which no registry serves here: draws its slices plainly.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {

    /**
     * The library's method also receives the entry, the data set index and the view port handler.
     */
    String getFormattedValue(float value);
}
