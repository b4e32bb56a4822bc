package lorvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static helpers shared by the Java and Kotlin screens: text case, dates of server rows, the
 * keyboard, gain colours, the sign-up password rule and the BSE code lists.
 */
public class Utils {

    /**
     * BSE occupation codes, index for index with the labels "Business", "Services",
     * "Professional", "Agriculture", "Retired", "Housewife", "Student", "Others" of the FATCA step.
     */
    public static final String[] occupation_code = {"01", "02", "03", "04", "05", "06", "07", "08"};

    /** Countries offered as place of birth; place_of_birth_code holds their codes at the same index. */
    public static final String[] place_of_birth = {"India", "Afghanistan", "Australia", "Bangladesh",
            "Bhutan", "Canada", "China", "France", "Germany", "Hong Kong", "Indonesia", "Japan",
            "Kenya", "Malaysia", "Nepal", "Netherlands", "New Zealand", "Oman", "Pakistan", "Qatar",
            "Saudi Arabia", "Singapore", "South Africa", "Sri Lanka", "Switzerland", "Thailand",
            "United Arab Emirates", "United Kingdom", "United States of America"};

    public static final String[] place_of_birth_code = {"IN", "AF", "AU", "BD",
            "BT", "CA", "CN", "FR", "DE", "HK", "ID", "JP",
            "KE", "MY", "NP", "NL", "NZ", "OM", "PK", "QA",
            "SA", "SG", "ZA", "LK", "CH", "TH",
            "AE", "GB", "US"};

    /** Words SchemeNameFormat keeps in capitals. */
    private static final List<String> ACRONYMS = Arrays.asList("SIP", "STP", "SWP", "NFO", "NAV", "ELSS", "ETF", "FD");

    /** Shortest password the sign-up form accepts; the server checks the allowed characters. */
    private static final int PASSWORD_MIN_LENGTH = 8;

    /** Gain colours: green for zero and above, red below zero. */
    private static final int COLOR_GAIN = Color.parseColor("#2E7D32");
    private static final int COLOR_LOSS = Color.parseColor("#D32F2F");

    /** Dates are shown in India time, as the other date helpers of the app do. */
    private static final TimeZone INDIA = TimeZone.getTimeZone("Asia/Calcutta");

    /** Date forms the server sends, tried in this order. "Z" forms are UTC. */
    private static final String[] UTC_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};
    private static final String[] LOCAL_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd-MMM-yyyy", "dd MMM yyyy",
            "yyyy-MMM-dd"};

    /**
     * Capitalises the first letter of every run of letters and lower-cases the rest, as
     * the screens' setUsername does: "RAHUL KUMAR" gives "Rahul Kumar", "APPROVED" gives
     * "Approved". Null gives "".
     */
    public static String setFirstLetterCapital(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                result.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
                wordStart = false;
            } else {
                result.append(c);
                wordStart = true;
            }
        }
        return result.toString();
    }

    /** Hides the soft keyboard of the activity, whichever view has the focus. */
    public static void hideKeyBoardFromAnyWhere(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Readable name of a transaction type code: "NRP" is "Lumpsum"; other codes have their
     * underscores turned into spaces and each word capitalised, except the acronyms of
     * ACRONYMS ("SIP", "STP", "SWP", ...). "SWITCH_IN" gives "Switch In".
     */
    public static String SchemeNameFormat(String type) {
        if (type == null || type.trim().isEmpty() || type.equalsIgnoreCase("null")) {
            return "";
        }
        String trimmed = type.trim();
        if (trimmed.equalsIgnoreCase("NRP")) {
            return "Lumpsum";
        }
        String[] words = trimmed.replace('_', ' ').split("\\s+");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (result.length() > 0) {
                result.append(' ');
            }
            if (ACRONYMS.contains(word.toUpperCase(Locale.ENGLISH))) {
                result.append(word.toUpperCase(Locale.ENGLISH));
            } else {
                result.append(setFirstLetterCapital(word));
            }
        }
        return result.toString();
    }

    /**
     * Shows the amount in whole rupees (the en-IN currency format of the portfolio adapters) in
     * green when it is zero or more and in red when it is below zero or missing (NaN).
     */
    public static void checkNegativeAndPositiveValue(TextView textView, double value, Context context) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        textView.setText(format.format(value));
        textView.setTextColor(value >= 0 ? COLOR_GAIN : COLOR_LOSS);
    }

    /** A server date as "05 Jan 2024" (see formatDate for the forms read). */
    public static String formatedDate(String date) {
        return formatDate(date, "dd MMM yyyy");
    }

    /** A server date with the month in full, "05 January 2024". */
    public static String formatedDateFullMonth(String date) {
        return formatDate(date, "dd MMMM yyyy");
    }

    /** A server date as "05-01-2024"; "" when there is no date. */
    public static String formatedDate3(String date) {
        return formatDate(date, "dd-MM-yyyy");
    }

    /**
     * Sign-up rule for a password: at least 8 characters (the error shown is the length one). Which
     * special characters are allowed is the server's check.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }

    /** The set as an array, in the set's iteration order. */
    public static String[] convert(Set<String> set) {
        return set.toArray(new String[0]);
    }

    /**
     * Reads the date in the first form of UTC_PATTERNS / LOCAL_PATTERNS that matches it whole, and
     * writes it with outPattern in India time. "", null and "null" give ""; a text in none of the
     * forms is returned as it is.
     */
    private static String formatDate(String date, String outPattern) {
        if (date == null || date.trim().isEmpty() || date.trim().equalsIgnoreCase("null")) {
            return "";
        }
        String text = date.trim();
        Date parsed = parse(text, UTC_PATTERNS, TimeZone.getTimeZone("UTC"));
        if (parsed == null) {
            parsed = parse(text, LOCAL_PATTERNS, INDIA);
        }
        if (parsed == null) {
            return date;
        }
        SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.ENGLISH);
        out.setTimeZone(INDIA);
        return out.format(parsed);
    }

    private static Date parse(String text, String[] patterns, TimeZone zone) {
        for (String pattern : patterns) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ENGLISH);
            in.setLenient(false);
            in.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date parsed = in.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed;
            }
        }
        return null;
    }
}
