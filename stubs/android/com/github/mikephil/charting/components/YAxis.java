/* Stand-in for the MPAndroidChart library (not served by any reachable registry): only the members
 * that FieldsAdapter and GraphicObject call, in the library's 3.0.x form. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) { }
    public void setSpaceTop(float percent) { }
}
