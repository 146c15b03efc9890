/* Stand-in for the MPAndroidChart library (not served by any reachable registry): only the members
 * that FieldsAdapter and GraphicObject call, in the library's 3.0.x form. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private int[] colors = {0xFF000000};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    /** A bar takes the colour at its index modulo the number of colours. */
    public void setColors(int... colors) { this.colors = colors; }
    public int getColor(int index) { return colors[index % colors.length]; }
    public int getEntryCount() { return entries.size(); }
    public BarEntry getEntryForIndex(int index) { return entries.get(index); }
}
