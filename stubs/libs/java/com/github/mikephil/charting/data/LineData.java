/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The data sets a line chart shows. */
public class LineData {

    private final List<ILineDataSet> mDataSets;

    public LineData() {
        mDataSets = new ArrayList<>();
    }

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : new ArrayList<>(dataSets);
    }

    public List<ILineDataSet> getDataSets() {
        return Collections.unmodifiableList(mDataSets);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** Number of entries over all data sets. */
    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet set : mDataSets) {
            n += set.getEntryCount();
        }
        return n;
    }

    public float getXMin() {
        return extreme(0);
    }

    public float getXMax() {
        return extreme(1);
    }

    public float getYMin() {
        return extreme(2);
    }

    public float getYMax() {
        return extreme(3);
    }

    /** 0 x min, 1 x max, 2 y min, 3 y max over the non-empty data sets; NaN when there is none. */
    private float extreme(int which) {
        float result = Float.NaN;
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() == 0) continue;
            float v;
            switch (which) {
                case 0: v = set.getXMin(); break;
                case 1: v = set.getXMax(); break;
                case 2: v = set.getYMin(); break;
                default: v = set.getYMax(); break;
            }
            boolean isMin = which % 2 == 0;
            if (Float.isNaN(result) || (isMin ? v < result : v > result)) {
                result = v;
            }
        }
        return result;
    }
}
