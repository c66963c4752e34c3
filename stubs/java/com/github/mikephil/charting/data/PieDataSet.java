// Stand-in for the chart library, which no registry serves here: draws its slices plainly.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {Color.GRAY};
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    /**
     * Stored only: slices are drawn touching each other, unlike the library, which leaves this
     * much space between them.
     */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** Colour for the entry at index, cycling through the colours. */
    public int getColor(int index) {
        return colors[Math.floorMod(index, colors.length)];
    }
}
