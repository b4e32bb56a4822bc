package lorvabex.client.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;

/** What the selectable bank, mandate and IIN cards share: their background and how a row's value is read. */
final class RecycleCards {

    private RecycleCards() {
    }

    static GradientDrawable cardBackground(Context context, boolean selected) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadius(8 * density);
        card.setColor(ContextCompat.getColor(context, selected ? R.color.shared_card_selected : android.R.color.white));
        card.setStroke((int) (2 * density), ContextCompat.getColor(context,
                selected ? R.color.colorPrimary : R.color.shared_card_border));
        return card;
    }

    /** The first of the keys whose value is neither empty nor the text "null". */
    static String pick(JSONObject row, String... keys) {
        for (String key : keys) {
            String value = row.optString(key);
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                return value;
            }
        }
        return "";
    }
}
