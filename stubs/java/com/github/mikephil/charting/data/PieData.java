// Stand-in for the chart library, which no registry serves here: draws its slices plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {

    private final PieDataSet dataSet;
    /**
     * The formatter and value text colour are stored only; no values are drawn.
     */
    private IValueFormatter valueFormatter;
    private int valueTextColor;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
