package lorvabex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that types a text out one character at a time: {@link #animateText(CharSequence)}
 * starts with an empty view and adds a character every {@link #setCharacterDelay(long)}
 * milliseconds (default 150) until the whole text shows.
 */
public class TypeWriter extends AppCompatTextView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CharSequence mFullText = "";
    private int mIndex;
    private long mDelay = 150;

    private final Runnable mCharacterAdder = new Runnable() {
        @Override
        public void run() {
            setText(mFullText.subSequence(0, ++mIndex));
            if (mIndex < mFullText.length()) {
                mHandler.postDelayed(this, mDelay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeWriter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Types {@code text} out from the start; a typing already under way is dropped. */
    public void animateText(CharSequence text) {
        mHandler.removeCallbacks(mCharacterAdder);
        mFullText = text == null ? "" : text;
        mIndex = 0;
        setText("");
        if (mFullText.length() > 0) {
            mHandler.postDelayed(mCharacterAdder, mDelay);
        }
    }

    /** Milliseconds between two typed characters. */
    public void setCharacterDelay(long millis) {
        mDelay = Math.max(0, millis);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mCharacterAdder);
        super.onDetachedFromWindow();
    }
}
