/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * An axis: its range, where its labels go and how they read. {@link #calculate(float, float)}
 * (called by the chart before drawing) sets the range and fills {@link #mEntries} with the
 * values that get a label, {@link #mEntryCount} of them.
 */
public abstract class AxisBase extends ComponentBase {

    /** Values that get a label, in rising order; the first {@link #mEntryCount} are valid. */
    public float[] mEntries = new float[0];
    public int mEntryCount;

    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mCustomAxisMin;
    private boolean mCustomAxisMax;
    protected float mAxisMinimum;
    protected float mAxisMaximum;
    private ValueFormatter mValueFormatter;

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    /**
     * Number of labels (2 to 25). With force, exactly that many evenly spaced labels from the
     * minimum to the maximum; otherwise about that many, at round values.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** Fixes the lower end of the axis (otherwise it follows the data). */
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    /** The lower end of the axis: the fixed one, or the one last calculated from the data. */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    /** Fixes the upper end of the axis (otherwise it follows the data). */
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter set, or a plain number formatter when none was. */
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter() {
            };
        }
        return mValueFormatter;
    }

    /** Label text of entry {@code index}, through the formatter's getAxisLabel. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntryCount) {
            return "";
        }
        return getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    /** Space added above and below the data range when the ends follow the data (fraction). */
    protected float getRangeSpace() {
        return 0f;
    }

    /**
     * Sets the range from the data range (where no end is fixed) and computes the label entries.
     */
    public void calculate(float dataMin, float dataMax) {
        if (Float.isNaN(dataMin) || Float.isNaN(dataMax)) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            range = 1f;
            if (!mCustomAxisMax) max += 1f;
            if (!mCustomAxisMin) min -= 1f;
        }
        float space = getRangeSpace() * range;
        if (!mCustomAxisMin) min -= space;
        if (!mCustomAxisMax) max += space;
        if (max <= min) {
            max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        computeEntries(min, max);
    }

    /** Fills the label entries for the shown range [min, max]. */
    public void computeEntries(float min, float max) {
        int count = mLabelCount;
        if (mForceLabels) {
            ensureSize(count);
            float step = (max - min) / (count - 1);
            for (int i = 0; i < count; i++) {
                mEntries[i] = min + step * i;
            }
            mEntryCount = count;
            return;
        }
        double step = niceStep((max - min) / (double) (count - 1));
        if (step <= 0 || Double.isNaN(step) || Double.isInfinite(step)) {
            ensureSize(1);
            mEntries[0] = min;
            mEntryCount = 1;
            return;
        }
        double first = Math.ceil(min / step) * step;
        int n = 0;
        for (double v = first; v <= max + step * 1e-6; v += step) {
            n++;
        }
        ensureSize(n);
        int i = 0;
        for (double v = first; i < n; v += step) {
            mEntries[i++] = (float) v;
        }
        mEntryCount = n;
    }

    private void ensureSize(int n) {
        if (mEntries.length < n) {
            mEntries = new float[n];
        }
    }

    /** Rounds a step to the nearest of 1, 2, 5 or 10 times a power of ten. */
    private static double niceStep(double raw) {
        if (raw <= 0) return raw;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        double nice = f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10;
        return nice * magnitude;
    }
}
