/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.components;

/** A text the chart writes in its bottom-right corner when enabled and not empty. */
public class Description extends ComponentBase {

    private String mText = "";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }
}
