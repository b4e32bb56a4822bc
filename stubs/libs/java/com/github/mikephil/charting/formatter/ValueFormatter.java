/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.math.BigDecimal;

/**
 * Turns values into label text. Subclasses override {@link #getFormattedValue(float)} and/or
 * {@link #getAxisLabel(float, AxisBase)}; the chart asks an axis' formatter for each axis label
 * with getAxisLabel, which by default gives getFormattedValue.
 */
public abstract class ValueFormatter {

    /** The value rounded to 2 decimals, without trailing zeros: 12.50 gives "12.5", 3.0 "3". */
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal rounded = new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP);
        rounded = rounded.stripTrailingZeros();
        if (rounded.signum() == 0) {
            return "0";
        }
        return rounded.scale() < 0 ? rounded.setScale(0).toPlainString() : rounded.toPlainString();
    }

    /** Label of an axis entry. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
