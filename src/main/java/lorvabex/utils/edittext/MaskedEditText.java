package lorvabex.utils.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.iw.manishaggarwal.R;

/**
 * EditText whose text is formatted through a mask while the user types or the code sets it.
 * In the mask {@code '#'} stands for one digit; any other (non-digit) character is a literal written between
 * the digits. With the default mask {@code "##-##-####"}, typing or setting "05032024" shows
 * "05-03-2024". A literal is written only once a digit follows it, so a partly typed date never
 * ends in a separator ("0503" shows "05-03"). Digits beyond the mask are dropped, other
 * characters are ignored.
 *
 * <p>{@link #getText()} gives the formatted text, {@link #getRawText()} the digits alone. The mask
 * comes from the {@code app:mask} attribute or {@link #setMask(String)}.
 */
public class MaskedEditText extends AppCompatEditText {

    public static final char DIGIT = '#';
    public static final String DEFAULT_MASK = "##-##-####";

    private String mMask = DEFAULT_MASK;
    private boolean mFormatting;

    public MaskedEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText, defStyleAttr, 0);
            try {
                String mask = a.getString(R.styleable.MaskedEditText_mask);
                if (!TextUtils.isEmpty(mask)) {
                    mMask = mask;
                }
            } finally {
                a.recycle();
            }
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reformat(s);
            }
        });
        // text given in the layout was set before the watcher existed
        Editable current = getText();
        if (current != null) {
            reformat(current);
        }
    }

    public String getMask() {
        return mMask;
    }

    /** Sets the mask and formats the present text through it. */
    public void setMask(String mask) {
        mMask = TextUtils.isEmpty(mask) ? DEFAULT_MASK : mask;
        Editable current = getText();
        if (current != null) {
            reformat(current);
        }
    }

    /** The digits of the text, without the mask's literals: "05-03-2024" gives "05032024". */
    public String getRawText() {
        Editable current = getText();
        return current == null ? "" : extractDigits(current, placeholderCount(mMask));
    }

    /** Formats digits through the mask, e.g. "0503" with "##-##-####" gives "05-03". */
    public static String applyMask(String mask, CharSequence digits) {
        StringBuilder out = new StringBuilder();
        StringBuilder pendingLiterals = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == DIGIT) {
                out.append(pendingLiterals).append(digits.charAt(next++));
                pendingLiterals.setLength(0);
            } else {
                pendingLiterals.append(m);
            }
        }
        return out.toString();
    }

    private void reformat(Editable s) {
        if (mFormatting) {
            return;
        }
        String digits = extractDigits(s, placeholderCount(mMask));
        String formatted = applyMask(mMask, digits);
        if (formatted.contentEquals(s)) {
            return;
        }
        // keep the cursor after the same number of digits as before
        int cursor = Selection.getSelectionEnd(s);
        int digitsBeforeCursor = cursor < 0 ? digits.length()
                : extractDigits(s.subSequence(0, Math.min(cursor, s.length())), digits.length()).length();
        mFormatting = true;
        try {
            s.replace(0, s.length(), formatted);
        } finally {
            mFormatting = false;
        }
        Selection.setSelection(s, positionAfterDigits(formatted, digitsBeforeCursor));
    }

    private static int positionAfterDigits(String formatted, int digitCount) {
        if (digitCount <= 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (Character.isDigit(formatted.charAt(i)) && ++seen == digitCount) {
                return i + 1;
            }
        }
        return formatted.length();
    }

    private static int placeholderCount(String mask) {
        int n = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == DIGIT) {
                n++;
            }
        }
        return n;
    }

    private static String extractDigits(CharSequence s, int max) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length() && out.length() < max; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }
        return out.toString();
    }
}
