/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right side of the chart. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency side) {
        mAxisDependency = side == null ? AxisDependency.LEFT : side;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** The ends that follow the data leave 10% of the data range free above and below. */
    @Override
    protected float getRangeSpace() {
        return 0.1f;
    }
}
