/*
 * Small stand-in for the AVLoadingIndicatorView library (com.wang.avi), written from this app's
 * calls to it; it is not the library and holds none of its code. The library is served by no
 * registry this build can use. Here it is a plain indeterminate ProgressBar with the members the
 * app calls: show/hide at once, smoothToShow/smoothToHide with a short fade.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    private static final long FADE_MILLIS = 300;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setIndeterminate(true);
    }

    /** Shows the indicator at once. */
    public void show() {
        clearAnimation();
        setVisibility(View.VISIBLE);
    }

    /** Hides the indicator at once (GONE). */
    public void hide() {
        clearAnimation();
        setVisibility(View.GONE);
    }

    /** Shows the indicator (VISIBLE at once) and fades it in. */
    public void smoothToShow() {
        show();
        startAnimation(fade(0f, 1f));
    }

    /**
     * Hides the indicator (GONE at once) and fades it out: the view keeps being drawn while the
     * fade runs.
     */
    public void smoothToHide() {
        if (getVisibility() != View.VISIBLE) {
            hide();
            return;
        }
        Animation out = fade(1f, 0f);
        startAnimation(out);
        setVisibility(View.GONE);
    }

    private static Animation fade(float from, float to) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(FADE_MILLIS);
        return a;
    }
}
