/*
 * Each of the three constructors passes its arguments to AppCompatEditText and then calls init, so
 * a field built in code or inflated from XML gets the same regular typeface.
 */
package lorvabex.utils.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText in the app's regular face (the platform's default typeface).
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor, so this typeface replaces whatever the XML attributes or
     * style set.
     */
    private void init() {
        setTypeface(Typeface.DEFAULT);
    }
}
