/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Line chart: keeps the {@link LineData} it is given and draws each data set as a plain line
 * through its entries, with the x axis, the left and right y axes, the legend, the description
 * and, at the highlighted entry, the marker. A tap highlights the nearest entry; a pinch or a
 * double tap zooms the x axis; a drag moves a zoomed chart.
 */
public class LineChart extends Chart {

    /**
     * This stub caps the x zoom at 20 times the full range. MPAndroidChart's default maximum scale
     * has no such limit.
     */
    private static final float MAX_ZOOM = 20f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private LineData mData;
    private Highlight mHighlight;

    /** x zoom (1: the whole x range shows) and the left end of the shown x range. */
    private float mZoom = 1f;
    private float mViewXMin;
    private float mViewXMax = 1f;
    private final RectF mContent = new RectF();

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Path mPath = new Path();

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public LineChart(Context context) {
        super(context);
        init(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(dp(0.7f));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!isScaleEnabled()) {
                    return false;
                }
                // Only the x range scales here. MPAndroidChart's pinch also scales the y axis when
                // y scaling is enabled, which is its default.
                zoomAt(mZoom * detector.getScaleFactor(), detector.getFocusX());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isHighlightPerTapEnabled()) {
                    Highlight h = highlightAt(e.getX(), e.getY());
                    if (h != null && mHighlight != null && h.getX() == mHighlight.getX()
                            && h.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                        h = null; // a second tap on the same entry clears the highlight
                    }
                    mHighlight = h;
                    invalidate();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isDoubleTapToZoomEnabled() || !isScaleEnabled()) {
                    return false;
                }
                // The x zoom doubles on each double tap and returns to the full range once it
                // reaches 10: 1 becomes 2, 4, 8 and then 16, and the next tap, since 16 is at
                // least 10, goes back to 1. MPAndroidChart's double tap instead zooms by 1.4 about
                // the tapped point, on both axes when both may scale.
                zoomAt(mZoom >= MAX_ZOOM / 2 ? 1f : mZoom * 2f, e.getX());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // This stub pans whenever the chart is zoomed and checks no drag setting.
                // MPAndroidChart pans only while dragging is enabled.
                if (mZoom > 1f) {
                    float shift = distanceX / Math.max(1f, mContent.width()) * (mViewXMax - mViewXMin);
                    setViewStart(mViewXMin + shift);
                    invalidate();
                    return true;
                }
                if (isHighlightPerDragEnabled()) {
                    mHighlight = highlightAt(e2.getX(), e2.getY());
                    invalidate();
                    return true;
                }
                return false;
            }
        });
    }

    // ---- data ----

    /** Sets the data to show; the zoom and the highlight start over. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        mZoom = 1f;
        calculateAxes();
        mViewXMin = mXAxis.getAxisMinimum();
        mViewXMax = mXAxis.getAxisMaximum();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    // ---- highlight ----

    private Highlight highlightAt(float px, float py) {
        if (mData == null || mContent.width() <= 0) {
            return null;
        }
        float x = mViewXMin + (px - mContent.left) / mContent.width() * (mViewXMax - mViewXMin);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            Entry e = nearestEntry(sets.get(i), x);
            if (e == null) continue;
            float dx = Math.abs(xToPx(e.getX()) - px);
            float dy = Math.abs(yToPx(e.getY()) - py);
            if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                bestDx = dx;
                bestDy = dy;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    private static Entry nearestEntry(ILineDataSet set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    // ---- zoom ----

    private void zoomAt(float zoom, float focusPx) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        float fullMin = mXAxis.getAxisMinimum();
        float fullRange = mXAxis.getAxisMaximum() - fullMin;
        float focusFraction = mContent.width() > 0 ? (focusPx - mContent.left) / mContent.width() : 0.5f;
        focusFraction = Math.max(0f, Math.min(1f, focusFraction));
        float focusX = mViewXMin + focusFraction * (mViewXMax - mViewXMin);
        mZoom = zoom;
        float newRange = fullRange / zoom;
        mViewXMax = mViewXMin + newRange;
        setViewStart(focusX - focusFraction * newRange);
        invalidate();
    }

    private void setViewStart(float start) {
        float fullMin = mXAxis.getAxisMinimum();
        float fullMax = mXAxis.getAxisMaximum();
        float range = (fullMax - fullMin) / mZoom;
        start = Math.max(fullMin, Math.min(fullMax - range, start));
        mViewXMin = start;
        mViewXMax = start + range;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        if (isScaleEnabled()) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null && (mZoom > 1f || mScaleDetector.isInProgress())) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    // ---- drawing ----

    private void calculateAxes() {
        float xMin = mData == null ? Float.NaN : mData.getXMin();
        float xMax = mData == null ? Float.NaN : mData.getXMax();
        float yMin = mData == null ? Float.NaN : mData.getYMin();
        float yMax = mData == null ? Float.NaN : mData.getYMax();
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        // The right axis gets the same data range as the left. MPAndroidChart computes each y axis
        // only from the data sets that depend on it.
        mAxisRight.calculate(yMin, yMax);
    }

    private float xToPx(float x) {
        return mContent.left + (x - mViewXMin) / (mViewXMax - mViewXMin) * mContent.width();
    }

    /**
     * Every data set is placed against the left axis range here. MPAndroidChart places a set whose
     * axis dependency is RIGHT against the right axis.
     */
    private float yToPx(float y) {
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        return mContent.bottom - (y - min) / (max - min) * mContent.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean showsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float widestLabel(YAxis axis) {
        float widest = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return widest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        // the ends of the y axes may have been fixed since setData
        float keepMin = mViewXMin;
        float keepMax = mViewXMax;
        calculateAxes();
        mViewXMin = mZoom > 1f ? keepMin : mXAxis.getAxisMinimum();
        mViewXMax = mZoom > 1f ? keepMax : mXAxis.getAxisMaximum();
        mXAxis.computeEntries(mViewXMin, mViewXMax);

        float pad = dp(8f);
        float textHeight = mTextPaint.getFontSpacing();
        Legend legend = getLegend();
        boolean legendOutside = legend.isEnabled() && !legend.isDrawInsideEnabled();
        float legendHeight = legendOutside ? textHeight + dp(legend.getYOffset()) : 0f;
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;

        float left = getPaddingLeft() + pad + (showsLabels(mAxisLeft) ? widestLabel(mAxisLeft) + dp(mAxisLeft.getXOffset()) : 0f);
        float right = getWidth() - getPaddingRight() - pad - (showsLabels(mAxisRight) ? widestLabel(mAxisRight) + dp(mAxisRight.getXOffset()) : 0f);
        float top = getPaddingTop() + pad + (xLabels && !xBottom ? textHeight + dp(mXAxis.getYOffset()) : 0f);
        float bottom = getHeight() - getPaddingBottom() - pad - (xLabels && xBottom ? textHeight + dp(mXAxis.getYOffset()) : 0f);
        boolean legendBottom = legend.getVerticalAlignment() != Legend.LegendVerticalAlignment.TOP;
        if (legendBottom) bottom -= legendHeight; else top += legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }
        mContent.set(left, top, right, bottom);

        if (isDrawGridBackgroundEnabled()) {
            mFillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mFillPaint);
        }
        drawXAxis(canvas, xLabels, xBottom);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawLines(canvas);
        drawHighlight(canvas);
        drawLegend(canvas, legendOutside, legendBottom, textHeight);
        drawDescription(canvas);
    }

    private void drawXAxis(Canvas canvas, boolean labels, boolean bottom) {
        if (!mXAxis.isEnabled()) return;
        mGridPaint.setColor(Color.GRAY);
        float lineY = bottom ? mContent.bottom : mContent.top;
        canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mGridPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = bottom ? mContent.bottom + dp(mXAxis.getYOffset()) + mTextPaint.getTextSize()
                : mContent.top - dp(mXAxis.getYOffset());
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float px = xToPx(mXAxis.mEntries[i]);
            if (px < mContent.left - 1 || px > mContent.right + 1) continue;
            if (mXAxis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(Color.LTGRAY);
                canvas.drawLine(px, mContent.top, px, mContent.bottom, mGridPaint);
            }
            if (labels) {
                String label = mXAxis.getFormattedLabel(i);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = mTextPaint.measureText(label) / 2f;
                    px = Math.max(half, Math.min(getWidth() - half, px));
                }
                canvas.drawText(label, px, labelY, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled()) return;
        float lineX = leftSide ? mContent.left : mContent.right;
        mGridPaint.setColor(Color.GRAY);
        canvas.drawLine(lineX, mContent.top, lineX, mContent.bottom, mGridPaint);
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        mTextPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = leftSide ? mContent.left - dp(axis.getXOffset()) : mContent.right + dp(axis.getXOffset());
        for (int i = 0; i < axis.mEntryCount; i++) {
            float py = mContent.bottom - (axis.mEntries[i] - min) / (max - min) * mContent.height();
            if (axis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(Color.LTGRAY);
                canvas.drawLine(mContent.left, py, mContent.right, py, mGridPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(i), labelX, py + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        float dataXMin = mData.getXMin();
        float lastX = dataXMin + (mData.getXMax() - dataXMin) * mPhaseX;
        int saveId = canvas.save();
        canvas.clipRect(mContent.left - dp(4f), mContent.top - dp(4f), mContent.right + dp(4f), mContent.bottom + dp(4f));
        for (ILineDataSet set : mData.getDataSets()) {
            mPath.reset();
            boolean started = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() > lastX) break;
                float px = xToPx(e.getX());
                float py = yToPx(e.getY());
                if (!started) {
                    mPath.moveTo(px, py);
                    started = true;
                } else {
                    mPath.lineTo(px, py);
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(mPath, mLinePaint);

            float radius = dp(set.getCircleRadius());
            boolean circles = radius > 0 && Color.alpha(set.getCircleColor()) != 0;
            if (circles || set.isDrawValuesEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (e.getX() > lastX) break;
                    float px = xToPx(e.getX());
                    float py = yToPx(e.getY());
                    if (circles) {
                        mFillPaint.setColor(set.getCircleColor());
                        canvas.drawCircle(px, py, radius, mFillPaint);
                        if (Color.alpha(set.getCircleHoleColor()) != 0) {
                            mFillPaint.setColor(set.getCircleHoleColor());
                            canvas.drawCircle(px, py, radius / 2f, mFillPaint);
                        }
                    }
                    if (set.isDrawValuesEnabled()) {
                        // Value labels here go through the left axis formatter. MPAndroidChart
                        // formats them with the data set's own value formatter.
                        canvas.drawText(mAxisLeft.getValueFormatter().getFormattedValue(e.getY()),
                                px, py - radius - dp(3f), mTextPaint);
                    }
                }
            }
        }
        canvas.restoreToCount(saveId);
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) return;
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) return;
        Entry entry = nearestEntry(set, mHighlight.getX());
        if (entry == null) return;
        float px = xToPx(entry.getX());
        float py = yToPx(entry.getY());
        if (px < mContent.left || px > mContent.right) return;
        mHighlight.setDraw(px, py);
        mGridPaint.setColor(set.getHighLightColor());
        canvas.drawLine(px, mContent.top, px, mContent.bottom, mGridPaint);
        canvas.drawLine(mContent.left, py, mContent.right, py, mGridPaint);
        MarkerView marker = getMarker();
        if (marker != null) {
            marker.refreshContent(entry, mHighlight);
            marker.draw(canvas, px, py);
        }
    }

    private void drawLegend(Canvas canvas, boolean outside, boolean atBottom, float textHeight) {
        Legend legend = getLegend();
        if (!legend.isEnabled()) return;
        float box = mTextPaint.getTextSize() * 0.8f;
        float gap = dp(4f);
        float entrySpace = dp(legend.getXEntrySpace());
        float lineHeight = textHeight + dp(legend.getYEntrySpace());
        List<ILineDataSet> sets = mData.getDataSets();
        float[] widths = new float[sets.size()];
        float total = 0f;
        for (int i = 0; i < sets.size(); i++) {
            String label = sets.get(i).getLabel() == null ? "" : sets.get(i).getLabel();
            widths[i] = box + gap + mTextPaint.measureText(label);
            total += widths[i] + (i > 0 ? entrySpace : 0f);
        }
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float areaLeft = outside ? getPaddingLeft() + dp(8f) : mContent.left + dp(4f);
        float areaRight = outside ? getWidth() - getPaddingRight() - dp(8f) : mContent.right - dp(4f);
        float startX;
        switch (legend.getHorizontalAlignment()) {
            case CENTER: startX = (areaLeft + areaRight - (vertical ? 0f : Math.min(total, areaRight - areaLeft))) / 2f; break;
            case RIGHT: startX = areaRight - (vertical ? 0f : Math.min(total, areaRight - areaLeft)); break;
            default: startX = areaLeft; break;
        }
        float y = atBottom ? (outside ? getHeight() - getPaddingBottom() - dp(8f) : mContent.bottom - dp(4f))
                : (outside ? getPaddingTop() + dp(8f) + textHeight : mContent.top + dp(4f) + textHeight);
        if (vertical || (legend.isWordWrapEnabled() && total > areaRight - areaLeft)) {
            // one entry per line (vertical), or wrapped lines: count them to place the first
            int lines = 1;
            float x = startX;
            for (int i = 0; i < sets.size(); i++) {
                if (i > 0 && (vertical || x + widths[i] > areaRight)) {
                    lines++;
                    x = startX;
                }
                x += widths[i] + entrySpace;
            }
            if (atBottom) y -= (lines - 1) * lineHeight;
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float x = startX;
        for (int i = 0; i < sets.size(); i++) {
            boolean newLine = i > 0 && (vertical || (legend.isWordWrapEnabled() && x + widths[i] > areaRight));
            if (newLine) {
                x = startX;
                y += lineHeight;
            }
            ILineDataSet set = sets.get(i);
            mFillPaint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, mFillPaint);
            canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), x + box + gap, y, mTextPaint);
            x += widths[i] + entrySpace;
        }
    }

    private void drawDescription(Canvas canvas) {
        Description description = getDescription();
        // Empty text draws nothing. This stub's Description starts with empty text, while
        // MPAndroidChart's starts with a placeholder label, so there a description shows unless it
        // is disabled or its text is changed.
        if (!description.isEnabled() || description.getText().isEmpty()) return;
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(description.getXOffset()),
                getHeight() - getPaddingBottom() - dp(description.getYOffset()), mTextPaint);
    }
}
