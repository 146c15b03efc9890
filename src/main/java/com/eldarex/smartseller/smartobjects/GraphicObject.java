/*
 * Holds the data for one bar-chart cell and turns it into MPAndroidChart objects. Callers fill
 * values and labelsHorizontal in matching order. getBalanceSenorityBarData places value i at x
 * position i. The same object, used as an axis formatter, maps each x position back to
 * labelsHorizontal by index, but only when graphicType is the seniority-balance constant. The type
 * and the three lists travel through a Parcel in a fixed order that writeToParcel and the Parcel
 * constructor share.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

public class GraphicObject extends RootObject implements IAxisValueFormatter {

    public static final String DATA_TYPE_BAR_SENIORITYBALANCE = "DATA_TYPE_BAR_SENIORITYBALANCE";
    public String graphicType = "";
    public ArrayList<String> labelsHorizontal = new ArrayList<>();
    public ArrayList<String> labelsVertical = new ArrayList<>();
    public ArrayList<Float> values = new ArrayList<>();

    public GraphicObject() {
        celltype = "CELLTYPE_GRAPHIC";
    }

    public GraphicObject(String graphicType) {
        celltype = "CELLTYPE_GRAPHIC";
        this.graphicType = graphicType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    private GraphicObject(Parcel in) {
        celltype = in.readString();
        graphicType = in.readString();
        in.readList(labelsHorizontal, getClass().getClassLoader());
        in.readList(labelsVertical, getClass().getClassLoader());
        in.readList(values, getClass().getClassLoader());
    }

    public static final Parcelable.Creator<GraphicObject> CREATOR = new Parcelable.Creator<GraphicObject>() {
        public GraphicObject createFromParcel(Parcel in) {
            return new GraphicObject(in);
        }

        public GraphicObject[] newArray(int size) {
            return new GraphicObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(celltype);
        dest.writeString(graphicType);
        dest.writeList(labelsHorizontal);
        dest.writeList(labelsVertical);
        dest.writeList(values);
    }

    public BarData getBalanceSenorityBarData(Context context) {

        ArrayList<BarEntry> barEntriesList = new ArrayList<>();

        // Each value becomes an entry at x equal to its index. For example, values [1200, 300]
        // give bars at x 0 and 1, which getFormattedValue labels with labelsHorizontal entries 0
        // and 1.
        for (int i = 0; i < values.size(); i++) {
            barEntriesList.add(new BarEntry(i, values.get(i)));
        }

        BarDataSet barDataSet = new BarDataSet(barEntriesList, "Balance por Antigüedad");

        int[] colors = new int[5];
        colors[0] = context.getResources().getColor(R.color.colorAccent);
        colors[1] = context.getResources().getColor(R.color.colorAccentDark);
        colors[2] = context.getResources().getColor(R.color.colorAlert);
        colors[3] = context.getResources().getColor(R.color.colorDestructive);
        colors[4] = context.getResources().getColor(R.color.colorDestructiveDark);

        // The five colors are applied in order, so bar 0 gets the first; with more than five bars
        // the chart library starts again from the first color.
        barDataSet.setColors(colors);

        ArrayList<IBarDataSet> iBarDataSets = new ArrayList<>();
        iBarDataSets.add(barDataSet);

        BarData barData = new BarData(iBarDataSets);

        // Numbers drawn above the bars go through the currency formatter instead of being printed
        // as raw floats.
        barData.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> Utility.getCurrencyWithFormat(value));
        barData.setValueTextSize(10);
        // Entries sit one x unit apart, so a width of 0.9 leaves a small gap between neighbouring
        // bars.
        barData.setBarWidth(0.9f);

        return barData;
    }


    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String result = "";

        if (graphicType.equals(GraphicObject.DATA_TYPE_BAR_SENIORITYBALANCE)) {
            // The cast truncates, so an axis position of 1.7 reads label 1. Positions at or past
            // the end of labelsHorizontal, or any other graphicType, give an empty label.
            int index = (int)value;
            if (index < labelsHorizontal.size()) {
                result = labelsHorizontal.get(index);
            }
        }
        return result;
    }
}
