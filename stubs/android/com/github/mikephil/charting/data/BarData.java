/* Stand-in for the MPAndroidChart library (not served by any reachable registry): only the members
 * that FieldsAdapter and GraphicObject call, in the library's 3.0.x form. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) { this.dataSets = dataSets; }

    public List<IBarDataSet> getDataSets() { return dataSets; }
    /**
     * Ignored; the library applies it to every data set.
     */
    public void setValueFormatter(IValueFormatter formatter) { }
    public void setValueTextSize(float size) { }
    public void setBarWidth(float width) { this.barWidth = width; }
    public float getBarWidth() { return barWidth; }

    public float getYMax() { return extreme(true); }
    public float getXMax() { return extreme(false); }

    private float extreme(boolean y) {
        // Starts at 0, unlike the library: all-negative data gives 0.
        float max = 0f;
        for (IBarDataSet set : dataSets) {
            BarDataSet barSet = (BarDataSet) set;
            for (int i = 0; i < barSet.getEntryCount(); i++) {
                max = Math.max(max, y ? barSet.getEntryForIndex(i).getY() : barSet.getEntryForIndex(i).getX());
            }
        }
        return max;
    }
}
