package lorvabex.utils.customView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture fitted to the view and lets the user zoom it: pinch to scale
 * (1x to {@link #MAX_ZOOM}x), double-tap to zoom in at the tapped point or back out to the fit,
 * drag to move the zoomed picture. All of it is done with the image matrix.
 */
public class TouchImageView extends AppCompatImageView {

    public static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix mMatrix;
    /** Zoom relative to the fitted picture: 1 is the fit. */
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mZoom > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    setImageMatrix(mMatrix);
                    return true;
                }
                return false;
            }
        });
        fitImage();
    }

    /** Current zoom: 1 when the picture is fitted to the view. */
    public float getCurrentZoom() {
        return mZoom;
    }

    /** Goes back to the fitted picture. */
    public void resetZoom() {
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScaleDetector == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (mZoom > 1f && getParent() != null) {
            // a zoomed picture keeps its drags (no pager or scroll parent takes them)
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || mScaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    /** Scales the drawable to fit the view, centred, and sets the zoom back to 1. */
    private void fitImage() {
        if (mMatrix == null) {
            return; // called from the ImageView constructor, before init
        }
        mZoom = 1f;
        mMatrix.reset();
        Drawable d = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewW > 0 && viewH > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float fit = Math.min(viewW / dw, viewH / dh);
            mMatrix.setScale(fit, fit);
            mMatrix.postTranslate((viewW - dw * fit) / 2f, (viewH - dh * fit) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        float applied = target / mZoom;
        if (applied == 1f) {
            return;
        }
        mZoom = target;
        mMatrix.postScale(applied, applied, focusX - getPaddingLeft(), focusY - getPaddingTop());
        keepInside();
        setImageMatrix(mMatrix);
    }

    /**
     * Moves the picture so that it leaves no gap at an edge it covers, and stays centred along an
     * axis where it is smaller than the view.
     */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        mMatrix.postTranslate(shift(rect.left, rect.right, viewW), shift(rect.top, rect.bottom, viewH));
    }

    private static float shift(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
