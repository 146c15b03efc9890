/* Stand-in for the MPAndroidChart library (not served by any reachable registry): only the members
 * that FieldsAdapter and GraphicObject call, in the library's 3.0.x form. */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
    public void setEnabled(boolean enabled) { }
    public void setDrawGridLines(boolean enabled) { }
    public void setGridDashedLine(DashPathEffect effect) { }
    public void setGranularity(float granularity) { }
    public void setLabelCount(int count) { }
    public void setLabelCount(int count, boolean force) { }
    public void setAxisMinimum(float min) { }
    public void setValueFormatter(IAxisValueFormatter formatter) { }
}
