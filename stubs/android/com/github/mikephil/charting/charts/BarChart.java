/* Stand-in for the MPAndroidChart library (not served by any reachable registry): only the members
 * that FieldsAdapter and GraphicObject call, in the library's 3.0.x form. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** A plain View that keeps its bar data and draws each bar in its data set's colour. */
public class BarChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * These setters ignore their argument in this stub, unlike MPAndroidChart, where they switch
     * shadows, value labels, zoom, touch, grid and dragging.
     */
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setMaxVisibleValueCount(int count) { }
    public void setPinchZoom(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setFitBars(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    /**
     * This only redraws, whereas the library animates the bars along Y over the given
     * milliseconds.
     */
    public void animateY(int durationMillis) { invalidate(); }
    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float max = Math.max(data.getYMax(), 1f);
        float slot = getWidth() / Math.max(data.getXMax() + 1f, 1f);
        for (IBarDataSet set : data.getDataSets()) {
            BarDataSet barSet = (BarDataSet) set;
            for (int i = 0; i < barSet.getEntryCount(); i++) {
                BarEntry entry = barSet.getEntryForIndex(i);
                paint.setColor(barSet.getColor(i));
                float left = entry.getX() * slot + slot * (1f - data.getBarWidth()) / 2f;
                float top = getHeight() * (1f - entry.getY() / max);
                canvas.drawRect(left, top, left + slot * data.getBarWidth(), getHeight(), paint);
            }
        }
    }
}
