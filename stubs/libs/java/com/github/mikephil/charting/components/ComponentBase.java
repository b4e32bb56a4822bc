/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.components;

/** What every chart component (axis, legend, description) has: on/off and offsets in dp. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getXOffset() {
        return mXOffset;
    }

    /** Horizontal offset in dp. */
    public void setXOffset(float xOffsetDp) {
        mXOffset = xOffsetDp;
    }

    public float getYOffset() {
        return mYOffset;
    }

    /** Vertical offset in dp. */
    public void setYOffset(float yOffsetDp) {
        mYOffset = yOffsetDp;
    }
}
