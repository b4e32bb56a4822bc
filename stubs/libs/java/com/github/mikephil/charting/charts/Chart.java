/*
 * Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this
 * app's calls to it (the fact sheet's NAV line chart and its formatters and marker); it is not
 * the library and holds none of its code. The library is served by no registry this build can use.
 * Only the classes and members the app uses are here, doing the work plainly: the chart keeps the
 * data and settings it is given and draws plain lines, axes, labels, legend and marker.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;

/**
 * What every chart has: description, legend, marker, touch settings and the x animation.
 * {@link LineChart} holds the data and draws it.
 */
public abstract class Chart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private MarkerView mMarker;
    private boolean mDrawGridBackground = true;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoom = true;
    private boolean mScaleEnabled = true;
    private boolean mHighlightPerTap = true;
    private boolean mHighlightPerDrag = true;
    /** Share of the x range drawn (0 to 1), run up by {@link #animateX(int)}. */
    protected float mPhaseX = 1f;
    private ValueAnimator mAnimator;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** The view drawn at the highlighted entry (null: none). */
    public void setMarker(MarkerView marker) {
        mMarker = marker;
        invalidate();
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    /** When on, the plot area gets a light grey background. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public boolean isDrawGridBackgroundEnabled() {
        return mDrawGridBackground;
    }

    /** When on, a pinch scales the plot (on the x axis). */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    /** When on, a double tap zooms in at the tapped point (and out again when zoomed in). */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoom;
    }

    /** When off, the chart cannot be zoomed at all. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    /** When on, a tap highlights the nearest entry (a second tap on it clears it). */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTap;
    }

    /** When on, dragging over an unzoomed chart moves the highlight along the line. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDrag;
    }

    /** Draws the lines from left to right over {@code durationMillis}. */
    public void animateX(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(Math.max(0, durationMillis));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseX = 0f;
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mPhaseX = 1f;
        }
        super.onDetachedFromWindow();
    }
}
