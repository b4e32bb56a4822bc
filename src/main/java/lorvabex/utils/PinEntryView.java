package lorvabex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for a one-time PIN: digits only, at most {@link #PIN_LENGTH} of them, shown
 * centred and spaced out. The code reads the entered PIN with {@link #getText()}.
 */
public class PinEntryView extends AppCompatEditText {

    public static final int PIN_LENGTH = 6;

    public PinEntryView(Context context) {
        super(context);
        init();
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new DigitsOnly(), new InputFilter.LengthFilter(PIN_LENGTH)});
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        setLetterSpacing(0.6f);
        setSingleLine(true);
    }

    /** Whether all {@link #PIN_LENGTH} digits have been entered. */
    public boolean isComplete() {
        return getText() != null && getText().length() == PIN_LENGTH;
    }

    /** Drops every character that is not a digit (typed or pasted). */
    private static final class DigitsOnly implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= '0' && c <= '9') {
                    kept.append(c);
                } else {
                    changed = true;
                }
            }
            return changed ? kept.toString() : null;
        }
    }
}
