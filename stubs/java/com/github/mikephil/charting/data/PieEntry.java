// Stand-in for the chart library, which no registry serves here: draws its slices plainly.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;
    /**
     * The label is stored but never read here.
     */
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }
}
