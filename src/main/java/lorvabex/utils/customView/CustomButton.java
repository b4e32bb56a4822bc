/*
 * Each of the three constructors passes its arguments to AppCompatButton and then calls init, so a
 * button built in code or inflated from XML gets the same bold typeface.
 */
package lorvabex.utils.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the app's bold face (the platform's default bold typeface).
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor, so this typeface replaces whatever the XML attributes or
     * style set.
     */
    private void init() {
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
