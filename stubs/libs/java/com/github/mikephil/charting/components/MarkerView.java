/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view the chart draws at the highlighted entry. It holds the inflated layout; a subclass fills
 * it in {@link #refreshContent(Entry, Highlight)} (and calls super, which measures and lays it
 * out) and can move it with {@link #getOffset()}. The chart draws it with
 * {@link #draw(Canvas, float, float)}, kept inside the chart's bounds.
 */
public class MarkerView extends RelativeLayout {

    private MPPointF mOffset = new MPPointF();
    private Chart mChartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    public void setOffset(MPPointF offset) {
        mOffset = offset == null ? new MPPointF() : offset;
    }

    public void setOffset(float offsetX, float offsetY) {
        mOffset = new MPPointF(offsetX, offsetY);
    }

    /** Where the view's top-left goes, relative to the entry's point (0,0 by default). */
    public MPPointF getOffset() {
        return mOffset;
    }

    /** The chart the marker is drawn on, for keeping it inside the chart's bounds. */
    public void setChartView(Chart chart) {
        mChartView = chart;
    }

    public Chart getChartView() {
        return mChartView;
    }

    /**
     * {@link #getOffset()}, moved where needed so that the view drawn at (posX, posY) stays
     * inside the chart.
     */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF base = getOffset();
        float ox = base == null ? 0f : base.x;
        float oy = base == null ? 0f : base.y;
        float w = getWidth();
        float h = getHeight();
        Chart chart = getChartView();
        if (posX + ox < 0) {
            ox = -posX;
        } else if (chart != null && posX + w + ox > chart.getWidth()) {
            ox = chart.getWidth() - posX - w;
        }
        if (posY + oy < 0) {
            oy = -posY;
        } else if (chart != null && posY + h + oy > chart.getHeight()) {
            oy = chart.getHeight() - posY - h;
        }
        return new MPPointF(ox, oy);
    }

    /** Called with the highlighted entry before each draw; measures and lays the view out. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Draws the view at the entry's point (posX, posY), moved by the offset. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
