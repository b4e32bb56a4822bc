/*
 * Runs one mutual-fund purchase screen from start to finished order. The launching intent supplies
 * an investor profile and a scheme as JSON strings. Once the scheme is known, the activity asks
 * the server for the allowed investment types and the folios. Each scheme-type choice then fetches
 * scheme details, which fill the frequency, dividend and SIP date dropdowns. The user's picks are
 * kept in the string and position fields below; checkValidation checks them and placePurchageOrder
 * turns them into one POST body. Every request carries the session cookies, and the reply opens
 * either a payment screen or an order-status screen.
 */
package lorvabex.common.topscheme.transaction;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.iw.manishaggarwal.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.common.orderstatus.OrderStatusActivity;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.UtilityKotlin;
import lorvabex.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles its own button clicks. All screen state lives in fields, filled partly by
 * dropdown listeners and partly by server replies that arrive asynchronously and in no fixed
 * order.
 */
public class TopSchemeNewMfuTransaction extends AppCompatActivity implements View.OnClickListener {

    private AppSession mSession;
    /**
     * Scheme passed in as "dataNfoScheme". Its schemeId and schemeGroupId key every server
     * request, so it must be set before setTopScheme fires those requests. It falls back to an
     * empty object when the extra is missing.
     */
    private JSONObject mJsonObjectNfoScheme;
    /**
     * Investor profile passed in as "dataBse". Its canNumber and mfuid go into the folio request
     * and the order body, and they are read only while profileSelected is true.
     */
    private JSONObject mJSONObjectBseProfile;
    private EditText mEtAmount;
    private TextView mTvNothing, tvUpiNeftLavel;
    private TextView mTvErrorMessage, mTvPopDate;
    private RelativeLayout mRelFreqAmount;
    private LinearLayout mLlHalpHart;
    private LinearLayout mLlSchemeType;
    private LinearLayout mLlFrequemcy;
    private LinearLayout mLlDropDownDate;
    private LinearLayout mLlDividentFreqSip;
    private LinearLayout mllPaynowOptions;
    private LinearLayout mllUpiNeftField;
    private AutoCompleteTextView mspPayNowOptions;
    private EditText etUPI;

    /**
     * Either "email" or "payNow", set by the payment-option radio group. "payNow" makes the order
     * ask for immediate payment and makes a successful reply open the payment screen.
     */
    private String mPaymentOption = "email";
    private String mPaymentMode = "";
    private boolean profileSelected = false;
    /**
     * SIP start date, built as year, month and day from the three start dropdowns, or taken from
     * the popup picker for daily and weekly SIPs. It is passed through
     * UtilityKotlin.covertDateString before it is parsed or sent.
     */
    private String mSeletedDate = "";
    /**
     * SIP end date, built the same way from the end dropdowns. It is rebuilt whenever the end
     * month or year changes, and again just before the order is placed.
     */
    private String mSeletedEndDate = "";
    /**
     * Today plus eight days, formatted yyyy-MM-dd. setDate writes it and setYear reads it, so
     * setDate has to run first.
     */
    private String mDateAfter8days = "";
    private TextInputLayout til_folio;
    /**
     * "NRP" for a lumpsum or "SIP", switched by the child index of the invest-option radio group.
     * It chooses the validation path, the URL's subType and which item fields are sent.
     */
    private String mPurchaseType = "NRP";
    /**
     * "G", "DP" or "DR", set from the scheme-type radios. Any value other than "G" takes the
     * dividend branches, both when scheme details load and when the order item is built.
     */
    private String mSchemeType = "G";
    private TextInputEditText mSpTopScheme;
    private LinearLayout mLlPayment, mLlArn, mLlDatePicker;
    private LinearLayout mLinerPaymentOption, mLinerSipEndDate;
    private Bundle mBundle;
    private AutoCompleteTextView mSpDate, mSpDate2;
    private List<JSONObject> mJsonTopSchemeList;
    private List<JSONObject> mJsonFundList;
    private List<JSONObject> mJsonARNList;
    private JSONArray mSIPDateArray;
    /**
     * mJsonFolioList mirrors the folio dropdown without its leading "New Folio" entry, so dropdown
     * position i matches list index i - 1. mJsonDividend keeps only the scheme-detail entries that
     * have a dividend frequency, in the same order as the dividend dropdown.
     */
    private List<JSONObject> mJsonDividend, mJsonFolioList;
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    private ScrollView mScrollViewMain;
    private TextView mSip;
    private Calendar mCalendar;
    private RadioButton rbLumpSum, rbSip;

    int posFund = -1;
    int mPosScheme = -1;
    /**
     * Position picked in the folio dropdown. 0 is "New Folio"; any higher value points one place
     * lower in mJsonFolioList. Matching is done by text, so duplicate folio numbers resolve to the
     * first one.
     */
    int mPosFolio = -1;
    /**
     * Position picked in the ARN dropdown, which lists entries in the same order as mJsonARNList.
     * It stays -1 until the user picks one.
     */
    int mPosArn = -1;
    int mPosFreq = -1;
    /**
     * Index of the picked frequency within the list handed to setFrequently.
     */
    int mPosFreQuency = -1;
    int mPosStartDate = -1;
    /**
     * Index of the pay-now choice: 0 is net banking, 1 is NEFT/RTGS and 2 is UPI, following the
     * order in which setPaymentOption adds them.
     */
    int mPosPayNow = -1;
    int mPosEndDate = -1;
    int mPosStartMonth = -1;
    int mPosEndMonth = -1;
    int mPosStartYear = -1;
    int mPosEndYear = -1;

    /**
     * Start day and end day are always equal: setDate writes both and its listener keeps them
     * together, which is why the end-day dropdown is disabled.
     */
    private String mStartDate = "";
    private String mEndDate = "";
    private String mStartMonth = "";
    private String mEndMoth = "";
    private String mStartYear = "";
    private String mEndYear = "";
    private String mFrequency = "";
    private String mPayNowOption = "";
    private String mSchemeId = "";
    private String mSchemeName = "";
    /**
     * Start date from the popup picker, in yyyy-MM-dd. It replaces mSeletedDate at validation only
     * while mHasShowPopDatePicker is true.
     */
    private String mPopUpStartDate = "";
    /**
     * True when the chosen frequency is daily or weekly. In that case the start date comes from
     * the popup picker instead of the day, month and year dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    private AutoCompleteTextView mSpMonth, mSpYear, mSpMonth2, mSpYear2, mSpFolio, mSpDividendFrequency;
    private JSONObject mPlaceOderResponseObj;
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    private RequestQueue requestQueue;
    private ArrayList<String> mYearList, mYearList2;
    private ArrayList<String> mMonthListNumber, mMonthListNumber2;
    private AutoCompleteTextView mSpArn, mSpFrequency;
    private RadioGroup rgInvestOption;
    ProgressBar pb_load_folio;

    /**
     * Filled from the profile by checkValidationForIIn. mCanNumber goes into the folio request
     * URL, so it must be set before getFolioList builds that URL.
     */
    private String mCanNumber = "", mMfuId = "";

    /**
     * Builds the screen in a fixed order. Views are bound first because every later step touches
     * them, and sections are hidden. For brokers the ARN request starts early. The invest-option
     * radios are bound before setListeners attaches to them. The bundle is read before
     * setPaymentOption, and reading it fires the scheme requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its own layout: FactNewMfuTransaction's activity_nfo_mfu_transaction names the same views
        // with other ids (radioGroupSchemeType, radioPayNow...) than this screen looks up.
        setContentView(R.layout.activity_top_scheme_new_mfu_transaction);

        initializer();

        setUpInitialUi();

        // Only brokers choose an ARN. The request runs asynchronously, so the list may still be
        // empty when setTopScheme checks its size; the reply then shows the ARN row itself.
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }

        setUpInvestmentTypeUi();

        getDataFromBundle();

        setPaymentOption();

        setListeners();

    }

    /**
     * Binds every view field once. The methods below assume these fields are non-null, so this
     * must run right after setContentView.
     */
    private void initializer() {
        mJsonARNList = new ArrayList<>();
        mSession = AppSession.getInstance(TopSchemeNewMfuTransaction.this);
        mJsonDividend = new ArrayList<>();
        pb_load_folio = findViewById(R.id.pb_load_folio);
        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        tvUpiNeftLavel = findViewById(R.id.tvUpiNeftLavel);
        mEtAmount = findViewById(R.id.etAmount);
        mTvNothing = findViewById(R.id.tv_nothing);
        mScrollViewMain = findViewById(R.id.scrollView);
        mRadioGroupSchemeType = findViewById(R.id.rgSchemeType);
        mLlHalpHart = findViewById(R.id.llHalpHart);
        mTvErrorMessage = findViewById(R.id.tvErrorMessage);
        mLlSchemeType = findViewById(R.id.llSchemeType);
        mLlFrequemcy = findViewById(R.id.llFrequemcy);
        mLlArn = findViewById(R.id.llArn);
        mRelFreqAmount = findViewById(R.id.RelFreqAmount);
        mLinerPaymentOption = findViewById(R.id.linerPaymentOption);
        mRadioGroupPaymentOption = findViewById(R.id.rgPaymentOption);
        mLlPayment = findViewById(R.id.llPayment);
        mLlDividentFreqSip = findViewById(R.id.llDividentFreqSip);
        mSpTopScheme = findViewById(R.id.spTopScheme);
        mSpFolio = findViewById(R.id.spFolio);
        mSpArn = findViewById(R.id.spArn);
        mSpFrequency = findViewById(R.id.spFrequency);
        mSpDividendFrequency = findViewById(R.id.spDivedentFrequencySip);
        mSpDate = findViewById(R.id.spDate);
        mSpMonth = findViewById(R.id.spMonth);
        mSpYear = findViewById(R.id.spYear);
        mSpDate2 = findViewById(R.id.spDate2);
        mSpMonth2 = findViewById(R.id.spMonth2);
        mSpYear2 = findViewById(R.id.spYear2);
        mCheckboxPayNow = findViewById(R.id.checkBoxPayNow);
        mCheckBoxUntill = findViewById(R.id.checkBoxUntill);
        mLinerSipEndDate = findViewById(R.id.linerSipEndDate);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);
        til_folio = findViewById(R.id.til_folio);
    }

    /**
     * Routes the three clickable views: the back arrow, the date label that opens the weekday-only
     * picker, and the OK button that validates and may place the order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvLavelSelectionDate:
                datePicker();
                break;

            case R.id.btnOk:
                checkValidation();
                break;


        }
    }

//    For Initial Call
    private void getDataFromBundle() {
        // Reads the launching extras into profileSelected and the two JSON objects, falling back
        // to false or to empty objects when a key is absent. A malformed JSON string only prints
        // its stack trace, leaving that object null. setTopScheme runs only when a scheme string
        // is present, so without one no server data is loaded.
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getExtras();
        } else {
            mBundle = new Bundle();
        }
        if (mBundle != null) {

            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }

            if (mBundle.getString("dataBse") != null) {
                String stringObjDataBse = mBundle.getString("dataBse");
                try {
                    if (stringObjDataBse != null) {
                        mJSONObjectBseProfile = new JSONObject(stringObjDataBse);
                    } else {
                        mJSONObjectBseProfile = new JSONObject();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mJSONObjectBseProfile = new JSONObject();
            }

            if (mBundle.getString("dataNfoScheme") != null) {
                String stringObjDataNfoScheme = mBundle.getString("dataNfoScheme");
                try {
                    if (stringObjDataNfoScheme != null) {
                        mJsonObjectNfoScheme = new JSONObject(stringObjDataNfoScheme);
                        setTopScheme(mJsonObjectNfoScheme);

                    } else {
                        mJsonObjectNfoScheme = new JSONObject();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mJsonObjectNfoScheme = new JSONObject();
            }

        } else {
            mBundle = new Bundle();
        }
    }

//    Top Scheme Data
    private void setTopScheme(JSONObject jsonObjectNfoScheme) {

        // Hides the dependent sections and clears the scheme type so that stale choices never
        // show. It then prefills the scheme name and its lumpsum minimum amount, and starts the
        // investment-type and folio requests.
        refreshFullView();

        mSpTopScheme.setText(jsonObjectNfoScheme.optString("schemeGroupName"));
        mEtAmount.setText(jsonObjectNfoScheme.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);

        // With exactly one ARN, placePurchageOrder sends that ARN without asking, so the row is
        // not needed.
        if (mSession.getLoginType().equals("broker")) {
            if (mJsonARNList.size() > 1){
                mLlArn.setVisibility(View.VISIBLE); //by default hide only showed when multiple arn list we got
            }else{
                mLlArn.setVisibility(View.GONE); //by default hide only showed when multiple arn list we got
            }
        } else {
            mLlArn.setVisibility(View.GONE);
        }
        getInvestmentType();
        checkValidationForIIn();
        getFolioList();
    }

    /**
     * Binds the lumpsum and SIP radios. setListeners needs rgInvestOption, so this has to run
     * before it.
     */
    private void setUpInvestmentTypeUi() {
        rgInvestOption = findViewById(R.id.rgInvestOption);
        rbLumpSum = findViewById(R.id.rbLumpSum);
        rbSip = findViewById(R.id.rbSip);
    }

    /**
     * Starting state: every section that depends on a server answer or on a later choice stays
     * hidden until that answer arrives.
     */
    private void setUpInitialUi() {
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        til_folio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mllPaynowOptions.setVisibility(View.GONE);
        mllUpiNeftField.setVisibility(View.GONE);
    }

    /**
     * Hides the sections whose content depends on purchase type and scheme type, and clears the
     * scheme-type radio. The user must then pick a scheme type again, which refetches scheme
     * details with the current values.
     */
    private void refreshFullView() {
        mLlPayment.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
    }

    /**
     * Popup start-date picker for daily and weekly SIPs. It opens on today plus eight days, and
     * stores the choice both as yyyy-MM-dd for validation and as dd-MM-yyyy for display.
     */
    private void datePicker() {
        DatePickerDialog datePickerDialog;
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 8);
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year1, int monthOfYear, int dayOfMonth) {
                NumberFormat formatter = new DecimalFormat("00");
                // monthOfYear counts from zero, so one is added. DecimalFormat "00" pads the
                // values: month index 2 becomes "03" and day 7 becomes "07".
                String month = formatter.format(monthOfYear + 1);
                String day = formatter.format(dayOfMonth);
                mPopUpStartDate = year1 + "-" + month + "-" + day;
                String startDateFormat = day + "-" + month + "-" + year1;
                mTvPopDate.setText(startDateFormat);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        Calendar min = Calendar.getInstance();
        datePickerDialog.setMinDate(min);
        Calendar cur = Calendar.getInstance();
        cur.add(Calendar.MONTH, 0);

        Calendar max = Calendar.getInstance();
        // Setting day 90 of the current month lets the calendar roll past month ends, so the limit
        // lands about two to three months ahead. With a 31-day month followed by a 30-day month,
        // it is day 29 of the month after next.
        max.set(Calendar.DAY_OF_MONTH, 90);
        datePickerDialog.setMaxDate(max);

        // Weekends cannot be picked as a start date
        while (min.before(max)) {
            int day = min.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                datePickerDialog.setDisabledDays(new Calendar[]{min});

            }

            min.add(Calendar.DATE, 1);
        }
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Chooses the start-date input from mFrequency. Daily or weekly, in any letter case, shows the
     * popup picker and sets the flag that checkValidation uses. Any other value, including an
     * empty one, shows the dropdowns.
     */
    private void setSelectedDate() {
        String frequency = mFrequency;
        if (frequency.equalsIgnoreCase("daily") || frequency.equalsIgnoreCase("weekly")) {
            mLlDatePicker.setVisibility(View.VISIBLE);
            mLlDropDownDate.setVisibility(View.GONE);
            mHasShowPopDatePicker = true;
        } else {
            mLlDatePicker.setVisibility(View.GONE);
            mLlDropDownDate.setVisibility(View.VISIBLE);
            mHasShowPopDatePicker = false;
        }
    }

    /**
     * Fills the frequency dropdown from the scheme's frequencies. Choosing one records the text
     * and its index, then swaps the date input through setSelectedDate. setSelectedDate also runs
     * once right away, so before any choice the previous mFrequency decides which input shows. Any
     * exception is caught and ignored.
     */
    private void setFrequently(List<String> frequency_list) {
        try {

            ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<String>(this, R.layout.list_item, frequency_list);
            frequencyAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(frequencyAdapter);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen text is looked up again in the source list to get its index, so
                    // duplicates resolve to the first match.
                    mFrequency = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < frequency_list.size(); i++) {
                        String myString = frequency_list.get(i);
                        if (myString.equals(mFrequency)) {
                            mPosFreQuency = i;
                            break;
                        }
                    }
                    if (frequency_list.size() > 0) {
                        if (frequency_list.size() > 1)
                            mSpFrequency.setSelection(1);
                    }
                    setSelectedDate();
                }
            });
            setSelectedDate();

        } catch (Exception e) {
        }
    }

    /**
     * When a profile is selected, copies its canNumber and mfuid into the fields that the folio
     * request uses, then asks for folios. Otherwise it only shows a toast asking for an applicant.
     */
    private void checkValidationForIIn() {

        if (profileSelected) {
            mCanNumber = mJSONObjectBseProfile.optString("canNumber");
            mMfuId = mJSONObjectBseProfile.optString("mfuid");
            if (mJsonObjectNfoScheme != null) {
                getFolioList();
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

//    SIP and normal validation
    private void checkValidation() {

        // Checks run in order, and each failure stops with a toast. In turn it checks the profile,
        // that a scheme type is picked, that the type is not flagged unavailable, that an amount
        // is entered, and, unless until-cancelled is ticked, a SIP's end month and year. Lumpsum
        // orders go out right away; SIPs must also pass the date checks below.
        if (profileSelected) {
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                // no radio buttons are checked
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            } else {
                if (mPurchaseType.equalsIgnoreCase("NRP")) {
                    Utils.hideKeyBoardFromAnyWhere(this);
                    placePurchageOrder();
                } else {
//                    Date 8days after validation
                    Date mStartDateObj = null;
                    Date mEndDateObj = null;
                    long difference = 0;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {

                        // For daily or weekly SIPs, the popup date replaces the dropdown-built one
                        // before parsing.
                        if (mHasShowPopDatePicker) {
                            mSeletedDate = mPopUpStartDate;
                        }

                        // Both values are parsed back through yyyy-MM-dd, so they are compared at
                        // midnight and only the day counts, not the time of day.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, +8);
                        mDateAfter8days = format.format(c.getTime());
                        mEndDateObj = format.parse(mDateAfter8days);
                        mStartDateObj = format.parse(UtilityKotlin.covertDateString(mSeletedDate));
                        Date mDate = format.parse(UtilityKotlin.covertDateString(mSeletedDate));
                        if (!mCheckBoxUntill.isChecked()) {
                            if (!mSeletedEndDate.equals("")) {

                                Date mEndDateCheckObj = format.parse(UtilityKotlin.covertDateString(mSeletedEndDate));
                                // Whole days from start to end: the milliseconds apart divided by
                                // 86,400,000 and truncated, so a gap of 365.5 days counts as 365.
                                // The value stays 0 when until-cancelled is ticked or no end date
                                // is set.
                                difference = ((mEndDateCheckObj.getTime() - mDate.getTime()) / 86400000);
                            }
                        }
                    } catch (ParseException | RuntimeException e) {
                        e.printStackTrace();
                    }
                    // A daily or weekly SIP with no date picked in the popup, or a start date
                    // that cannot be read, is rejected before the date comparison.
                    if ((mHasShowPopDatePicker && mPopUpStartDate.equals("")) || mStartDateObj == null) {
                        Toast.makeText(this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                    } else {
                        // The start must be on or after today plus eight days. If today plus eight
                        // is the 15th, a start on the 14th is rejected and a start on the 15th
                        // passes.
                        if (mStartDateObj.getTime() < mEndDateObj.getTime())
                        {
                            Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                        } else {
                            // A fixed end date must be at least 363 days after the start: 362 is
                            // refused, while 363 and up go through.
                            if (!mCheckBoxUntill.isChecked() && difference < 363) {
                                Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                            } else {
                                placePurchageOrder();
                            }
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

//    Place Order Call
    private void placePurchageOrder() {

        // Shows a non-cancelable, transparent progress dialog, posts the order as JSON and reacts
        // to the reply. The dialog is dismissed on success, on error, and when building the body
        // throws.
        final ProgressDialog mBar = ProgressDialog.show(TopSchemeNewMfuTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;

        JSONObject postparam = new JSONObject();
        try {

            // Broker sessions order for the client held in AppApplication.mJsonObjectClient.
            // Investor sessions and logged-out sessions order for the session's own uid and level.
            String investorUid = "";
            String levelNo = "";
            String canNumber = "";
            String mfuid = "";

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "buyMfu");

            JSONObject selectedUser = new JSONObject();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    investorUid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    investorUid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            selectedUser.put("uid", investorUid);
            selectedUser.put("levelNo", levelNo);

            postparam.put("componentForLoader", componentForLoader);
            postparam.put("selectedUser", selectedUser);

            postparam.put("investorUid", investorUid);
            postparam.put("uid", investorUid);

            // Without a selected profile, these stay empty strings in the body.
            if (profileSelected) {
                canNumber = mJSONObjectBseProfile.optString("canNumber");
                mfuid = mJSONObjectBseProfile.optString("mfuid");
            }
            postparam.put("source", "folio");
            postparam.put("subType", mPurchaseType);
            postparam.put("type", "purchase");
            postparam.put("paymentAdded", "true");
            postparam.put("amount", mEtAmount.getText().toString());
            postparam.put("mfuid", mfuid);

            JSONObject itemJsonObj = new JSONObject();
            itemJsonObj.put("amount", mEtAmount.getText().toString());
            itemJsonObj.put("investmentType", mSchemeType);
            itemJsonObj.put("can", canNumber);

            // Position 0 is the "New Folio" entry that setFolioList inserts, so positions from 1
            // upward index mJsonFolioList one lower. Position 2, for example, sends the folio
            // number at list index 1.
            if (mPosFolio <= 0) {
                itemJsonObj.put("folioNo", "new");
                itemJsonObj.put("folioid", "new");
            } else {
                if (mJsonFolioList.size() > 0) {
                    JSONObject jsonObjectFolio = mJsonFolioList.get(mPosFolio - 1);
                    itemJsonObj.put("folioNo", jsonObjectFolio.optString("folioNo"));
                    itemJsonObj.put("folioid", "new");
                }
            }

            // For dividend types, the scheme id and the name come from the dividend entry at
            // mPosFreq. Growth orders use the id and name of the first
            // scheme-detail entry, and also put the id at the top level of the body.
            if (!mSchemeType.equalsIgnoreCase("G")) {
                JSONObject jsonObjectDividend = mJsonDividend.get(mPosFreq);
                String schid = jsonObjectDividend.optString("schid");
                itemJsonObj.put("schid", schid);
                itemJsonObj.put("schemeName", jsonObjectDividend.optString("schemeGroupName"));

            } else {
                String schid = mJsonObjectNfoScheme.optString("schemeId");

                String schemeGroupName = mJsonObjectNfoScheme.optString("schemeGroupName");
                postparam.put("schid", mSchemeId);
                itemJsonObj.put("schemeName", mSchemeName);
                itemJsonObj.put("schid", mSchemeId);
            }

            // SIP items add the installment amount, the lower-cased frequency and the start and
            // end dates. With until-cancelled ticked, the end uses year 2099 with the start month
            // and day; otherwise the end date is rebuilt here from the end dropdowns.
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                itemJsonObj.put("installmentAmount", mEtAmount.getText().toString().trim());
                itemJsonObj.put("frequency", mFrequency.toLowerCase());
                itemJsonObj.put("amount", mEtAmount.getText().toString().trim());
                itemJsonObj.put("startDate", UtilityKotlin.covertDateString(mSeletedDate));
                if (mCheckBoxUntill.isChecked()) {
                    itemJsonObj.put("endDate", UtilityKotlin.covertDateString("2099-" + mStartMonth + "-" + mStartDate));
                } else {
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                    itemJsonObj.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate));
                }
            } else {
                itemJsonObj.put("amount", mEtAmount.getText().toString().trim());

                // Lumpsum dividend orders also carry the chosen frequency.
                if (!mSchemeType.equalsIgnoreCase("G")) {
                    itemJsonObj.put("frequency", mFrequency.toLowerCase());
                }
            }

            postparam.put("item", itemJsonObj);

            JSONObject paymentDetailsJsonObj = new JSONObject();

            paymentDetailsJsonObj.put("amount", mEtAmount.getText().toString());

            // Immediate payment is requested only when pay-now is picked; email sends false.
            if (mPaymentOption.equalsIgnoreCase("payNow"))
                paymentDetailsJsonObj.put("immediatePayment", true);
            else
                paymentDetailsJsonObj.put("immediatePayment", false);

            postparam.put("paymentDetails", paymentDetailsJsonObj);
            // A broker with one ARN sends it automatically. With several, none picked sends an
            // empty arnid and a picked position sends that entry's arnid. Non-brokers always send
            // an empty one.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1){
                    postparam.put("arnid", mJsonARNList.get(0).optString("arnid"));
                }else {
                    if (mPosArn == -1){
                        postparam.put("arnid", "");
                    }else {
                        postparam.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }
            } else {
                postparam.put("arnid", "");
            }

        } catch (Exception e) {
            if (mBar != null) {
                mBar.dismiss();
            }
            return;
        }
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, postparam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        try {
                            AppApplication mApp = (AppApplication) getApplication();
                            // Status 0 with a result status of "failed" opens the order-status
                            // screen with the result. Other status-0 results open the payment
                            // screen for pay-now orders whose result has fields, and the
                            // order-status screen otherwise. Status -1 shows the server message in
                            // a dialog.
                            if (response.optInt("status") == 0) {
                                JSONObject resultObject = response.optJSONObject("result");
                                if (resultObject.optString("status").equalsIgnoreCase("failed")) {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("resultObject", resultObject.toString());
                                    Intent mIntent = new Intent(TopSchemeNewMfuTransaction.this, OrderStatusActivity.class);
                                    mIntent.putExtras(mBundle);
                                    startActivity(mIntent);
                                } else {

                                    if (mPaymentOption.equalsIgnoreCase("payNow")) {

                                        JSONObject paymentgetwayobj = response.optJSONObject("result");
                                        if (paymentgetwayobj.length() > 0) {
                                            // The link arrives as an HTML anchor. Removing "<a
                                            // href='" and "</a>" and then splitting on the single
                                            // quote leaves the URL as the first piece: "<a
                                            // href='X'>Pay</a>" becomes "X'>Pay", whose first
                                            // piece is "X".
                                            String paymentgetwaylink = paymentgetwayobj.optString("paymentLink");
                                            String data = paymentgetwaylink.replace("<a href='", "");
                                            String data1 = data.replace("</a>", "");
                                            String[] link = data1.split("'");
                                            Intent mIntent = new Intent(TopSchemeNewMfuTransaction.this, PaymentActivity.class);
                                            mIntent.putExtra("raw_data", link[0]);
                                            mIntent.putExtra("type", "pay_now");
                                            // Request code 500 identifies the payment screen's
                                            // result when it returns.
                                            startActivityForResult(mIntent, 500);
                                        } else {
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("resultObject", resultObject.toString());
                                            Intent mIntent = new Intent(TopSchemeNewMfuTransaction.this, OrderStatusActivity.class);
                                            mIntent.putExtras(mBundle);
                                            startActivity(mIntent);
                                        }

                                    } else {

                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("resultObject", resultObject.toString());
                                        Intent mIntent = new Intent(TopSchemeNewMfuTransaction.this, OrderStatusActivity.class);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                }

                            } else if (response.optInt("status") == -1) {
                                mApp.showCommonDailog(TopSchemeNewMfuTransaction.this, "Failed", response.optString("message"), "message");
                            }

                        } catch (Exception mE) {
                            mE.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        // A server reply body is parsed as JSON and its "error" field is shown. A
                        // missing connection shows the no-internet text. Any other error shows
                        // nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleysError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject objError = new JSONObject(volleysError.getMessage());
                                Toast.makeText(TopSchemeNewMfuTransaction.this, objError.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(TopSchemeNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            // Every request sends the session cookies connect.sid and c_ux from AppSession,
            // together with a fixed User-Agent.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };

        // Each attempt may wait 50,000 ms. When Volley passes a failure to retry, a 401 status
        // opens the session-expired dialog asking the user to log in again.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication maApp = (AppApplication) getApplication();
                    maApp.showCommonDailog(TopSchemeNewMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(TopSchemeNewMfuTransaction.this);
        requestQueue.add(postRequest);
    }

    /**
     * Wires the clicks, the radio groups and the checkbox. Call it after setUpInvestmentTypeUi,
     * because rgInvestOption must already be bound.
     */
    private void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);

//        For check investment type
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each scheme-type pick sets mSchemeType and refreshes the sections, which also
                // refetches scheme details for the new type.
                switch (checkedId) {
                    case R.id.rbGrowth:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.rbDividentPayout:
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;
                    case R.id.rbDividentReinv:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });

        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Pay-now shows the option dropdown and rebuilds it through setPaymentOption.
                    // The UPI/NEFT field stays hidden until an option that needs it is chosen.
                    case R.id.rbPayNow:
                        mPaymentOption = "payNow";
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        setPaymentOption();
                        break;
                    case R.id.rbEmail:
                        mPaymentOption = "email";
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        break;
                }
            }
        });

        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking until-cancelled hides the end-date row, and checkValidation then skips
                // the end month, end year and one-year checks.
                if (isChecked) {
                    mLinerSipEndDate.setVisibility(View.GONE);
                } else {
                    mLinerSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Maps the checked radio's child index to the purchase type, 0 for lumpsum and 1 for SIP, and
     * highlights the chosen label. Any change clears the scheme type, so details are fetched again
     * for the new purchase type once a type is picked.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int i = rgInvestOption.indexOfChild(findViewById(checkedId));
            switch (i) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(TopSchemeNewMfuTransaction.this, R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(TopSchemeNewMfuTransaction.this, R.color.colorGrey_500));
                    break;

                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(TopSchemeNewMfuTransaction.this, R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(TopSchemeNewMfuTransaction.this, R.color.colorWhite));
                    break;
            }
            refreshFullView();
        }
    };

    /**
     * Shows the amount section, then the frequency row only for SIPs and the dividend-frequency
     * row only for dividend types. SIPs get the help row and the payment section; lumpsum orders
     * get the payment-option row instead. Finally it refetches scheme details for the current
     * scheme type and purchase type.
     */
    private void updateAmountAndFreq() {

        mRelFreqAmount.setVisibility(View.VISIBLE);
        if (mSchemeType.equalsIgnoreCase("G")) {
            mLlDividentFreqSip.setVisibility(View.GONE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }


        } else {
            mLlDividentFreqSip.setVisibility(View.VISIBLE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }
        String purchaseType = mPurchaseType;
        if (purchaseType.equalsIgnoreCase("sip")) {
            mLlHalpHart.setVisibility(View.VISIBLE);
            mLinerPaymentOption.setVisibility(View.GONE);
            // For SIPs, the payment section appears only while the scheme-type radios are showing,
            // which means the server returned at least one allowed type.
            if (mRadioGroupSchemeType.getVisibility() == View.VISIBLE) {
                mLlPayment.setVisibility(View.VISIBLE);
            } else {
                mLlPayment.setVisibility(View.GONE);
            }

        } else {
            mLlHalpHart.setVisibility(View.GONE);
            mLinerPaymentOption.setVisibility(View.VISIBLE);
            mLlPayment.setVisibility(View.GONE);
        }
        if (mJsonObjectNfoScheme != null) {
            getSchemeDetails();
        }
    }


//    Folio List
    private void getFolioList() {

        // Requests the investor's folios for this scheme and CAN. A spinner shows and the folio
        // field stays disabled until a reply or an error comes. Whatever happens during the parse, the finally
        // block still fills the dropdown, so it always offers at least "New Folio".
        pb_load_folio.setVisibility(View.VISIBLE);
        til_folio.setEnabled(false);
        String uid = "";
        String levelNo = "";


        String mURL = "";
        try {

            JSONObject mJsonObjectSelectedUser = new JSONObject();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            String schid = mJsonObjectNfoScheme.optString("schemeId");

            // The selectedUser JSON is appended as is. Decoding the whole URL then turns any
            // percent escapes already present back into plain characters before the request is
            // sent.
            mURL = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE + "canNumber=" + mCanNumber + "&schid=" + schid + "&investorUid=" + uid + "&selectedUser=" + mJsonObjectSelectedUser;
            mURL = URLDecoder.decode(mURL, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        StringRequest strRequest = new StringRequest(Request.Method.GET, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pb_load_folio.setVisibility(View.GONE);
                        til_folio.setEnabled(true);
                        // The list is replaced on every reply, so a repeated request cannot leave
                        // stale folios behind.
                        mJsonFolioList = new ArrayList<>();
                        List<String> folio_list_1 = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status 0 lists the folios, and status -1 shows the server message.
                            // Any other status leaves only "New Folio".
                            if (jsonObject.optInt("status") == 0) {

                                JSONObject jObjFolioResult = jsonObject.optJSONObject("result");
                                JSONArray mJsonArrayList = jObjFolioResult.optJSONArray("data");

                                for (int d = 0; d < mJsonArrayList.length(); d++) {
                                    JSONObject jsonObjectTopScheme = mJsonArrayList.getJSONObject(d);
                                    folio_list_1.add(jsonObjectTopScheme.optString("folioNo"));
                                    mJsonFolioList.add(jsonObjectTopScheme);
                                }
                            } else if (jsonObject.optInt("status") == -1) {
                                Toast.makeText(TopSchemeNewMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        } finally {
                            setFolioList(folio_list_1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb_load_folio.setVisibility(View.GONE);
                        til_folio.setEnabled(true);
                        setFolioList(new ArrayList<>());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleysError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject objError = new JSONObject(volleysError.getMessage());
                                Toast.makeText(TopSchemeNewMfuTransaction.this, objError.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(TopSchemeNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        } else {
                            error.getLocalizedMessage();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        strRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication maApp = (AppApplication) getApplication();
                    maApp.showCommonDailog(TopSchemeNewMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue mQueue = AppApplication.requestQueue(TopSchemeNewMfuTransaction.this);
        mQueue.add(strRequest);
    }

//    Investment Type for radio button
    private void getInvestmentType() {
        // Asks which investment types the scheme group allows for the current purchase type, and
        // shows only those radios. "G" shows growth, "D" shows both dividend radios, and any other
        // code shows none. An empty list shows the unavailable message, which checkValidation
        // treats as blocking.
        String mStringUrl = "";
        try {

            String uid = "";
            String levelNo = "";
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            // subType uses mPurchaseType as it stands when this runs; the invest-option listener
            // does not call this method again.
            mStringUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + "schemeGroupId=" + schemeGroupId + "&subType=" + mPurchaseType + "&investorUid=" + uid + "&selectedUser=" + mJsonObjectSelectedUser + "&hasMfuCode=true";

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest strRequest = new StringRequest(Request.Method.GET, mStringUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status -1 hides the scheme-type section and shows the server
                            // message. Any other non-zero status changes nothing.
                            if (jsonObject.optInt("status") == 0) {

                                mLlSchemeType.setVisibility(View.VISIBLE);

                                JSONObject jsonObjectAllowedInvestmentTypes = jsonObject.optJSONObject("result");
                                JSONObject jObjData = jsonObjectAllowedInvestmentTypes.optJSONObject("data");
                                JSONArray jsonArrayAllowedInvestmentTypes = jObjData.optJSONArray("allowedInvestmentTypes");

                                RadioButton radioGrowth = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rbGrowth);
                                RadioButton radioDividentPayOut = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rbDividentPayout);
                                RadioButton radioDividentReInv = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rbDividentReinv);

                                // All three radios start hidden, so only the types named in the
                                // reply end up visible.
                                radioGrowth.setVisibility(View.GONE);
                                radioDividentPayOut.setVisibility(View.GONE);
                                radioDividentReInv.setVisibility(View.GONE);

                                if (jsonArrayAllowedInvestmentTypes.length() > 0) {
                                    for (int i = 0; i < jsonArrayAllowedInvestmentTypes.length(); i++) {

                                        String mData = jsonArrayAllowedInvestmentTypes.getString(i);
                                        if (mData.equalsIgnoreCase("G")) {
                                            radioGrowth.setVisibility(View.VISIBLE);
                                        }
                                        if (mData.equalsIgnoreCase("D")) {
                                            radioDividentPayOut.setVisibility(View.VISIBLE);
                                            radioDividentReInv.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    mTvErrorMessage.setVisibility(View.GONE);
                                    mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                                } else {
                                    mTvErrorMessage.setVisibility(View.VISIBLE);
                                    mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                                    mRadioGroupSchemeType.setVisibility(View.GONE);
                                    mLlHalpHart.setVisibility(View.GONE);
                                }
                            } else if (jsonObject.optInt("status") == -1) {
                                mLlSchemeType.setVisibility(View.GONE);
                                Toast.makeText(TopSchemeNewMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError gerr = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject object = new JSONObject(gerr.getMessage());
                                Toast.makeText(TopSchemeNewMfuTransaction.this, object.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(TopSchemeNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        } else {
                            error.getLocalizedMessage();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        strRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication maApp = (AppApplication) getApplication();
                    maApp.showCommonDailog(TopSchemeNewMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue mQueue = AppApplication.requestQueue(TopSchemeNewMfuTransaction.this);
        mQueue.add(strRequest);
    }

    /**
     * Capitalises each run of letters: the first letter upper-case and the rest lower-case, with
     * other characters left as they are. "WEEKLY" becomes "Weekly", and "HALF-YEARLY" becomes
     * "Half-Yearly".
     */
    public String setUsername(String name) {
        StringBuffer result = new StringBuffer();
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(name);
        while (matcher.find())
            matcher.appendReplacement(result, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        matcher.appendTail(result);
        return result.toString();
    }

//    SIP and normal dates frequency
    private void getSchemeDetails() {

        // Fetches scheme details for the scheme group, scheme type and purchase type. The reply's
        // first entry gives mSchemeId, mSchemeName and the allowed SIP days. Growth schemes fill
        // the frequency dropdown; dividend schemes fill the dividend-frequency dropdown. Any
        // exception while reading the reply is caught and ignored.
        String mStringUrl = "";
        try {

            String uid = "";
            String levelNo = "";
            JSONObject mJsonObjectSelectedUser = new JSONObject();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            JSONObject mJsonObjectComponentForLoaderUser = new JSONObject();
            mJsonObjectComponentForLoaderUser.put("componentName", "investOnline");

            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            // componentForLoader and selectedUser are appended as raw JSON text, and the whole URL
            // is then decoded as in getFolioList.
            mStringUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + schemeGroupId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&hasMfuCode=true" + "&componentForLoader=" + mJsonObjectComponentForLoaderUser.toString() + "&investorUid=" + uid + "&selectedUser=" + mJsonObjectSelectedUser.toString();
            mStringUrl = URLDecoder.decode(mStringUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        StringRequest strRequest = new StringRequest(Request.Method.GET, mStringUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        List<String> frequetLIst = new ArrayList<>();
                        mSIPDateArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                                JSONObject jsonObjectTopScheme = jsonObject.optJSONObject("result");
                                JSONArray jsonArraySip = jsonObjectTopScheme.optJSONArray("data");
                                JSONObject jsonObjectSip = jsonArraySip.getJSONObject(0);
                                // Only the first entry supplies the scheme id and name, for growth
                                // and dividend types alike.
                                mSchemeId = jsonObjectSip.optString("schid");
                                mSchemeName = jsonObjectSip.optString("name");

                                if (mSchemeType.equalsIgnoreCase("G")) {
                                    JSONObject jsonObjectSipTemp = jsonArraySip.getJSONObject(0);
                                    mSIPDateArray = jsonObjectSipTemp.optJSONArray("daysOfTheMonth");

                                    JSONArray jsonArrayFreqUent = jsonObjectSipTemp.getJSONArray("frequencies");
                                    for (int f = 0; f < jsonArrayFreqUent.length(); f++) {
                                        String frequency = jsonArrayFreqUent.getString(f);
                                        String capitalised_frequency = frequency.toUpperCase();
                                        frequetLIst.add(setUsername(capitalised_frequency));
                                    }

                                    // The date dropdowns are filled only when the reply lists
                                    // allowed days. setDate must come first, because setMonth,
                                    // through setYear, reads the eight-days-ahead date that
                                    // setDate stores. setMonth2 must precede setYear2 so that the
                                    // end date already has its month when the year is set.
                                    if (mSIPDateArray.length() > 0) {
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();
                                    }
                                    setFrequently(frequetLIst);
                                } else {
                                    JSONObject jsonObjectSipTemp1 = null;
                                    if (jsonArraySip != null) {
                                        jsonObjectSipTemp1 = jsonArraySip.getJSONObject(0);
                                        mSIPDateArray = jsonObjectSipTemp1.optJSONArray("daysOfTheMonth");
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();
                                        JSONArray jsonArraySipFreq = jsonObjectSipTemp1.optJSONArray("frequencies");
                                        if (jsonArraySipFreq != null) {
                                            List<String> sipFrequencyList = new ArrayList<>();
                                            for (int f = 0; f < jsonArraySipFreq.length(); f++) {
                                                sipFrequencyList.add(setUsername(jsonArraySipFreq.getString(f).toUpperCase()));
                                            }
                                            setFrequently(sipFrequencyList);
                                        }
                                    }
                                    // Entries with an empty dividend frequency, or the literal
                                    // text "null", are skipped. This keeps mJsonDividend and the
                                    // dropdown text in the same order.
                                    mJsonDividend = new ArrayList<>();
                                    //noinspection ConstantConditions
                                    if (jsonArraySip != null) {
                                        for (int d = 0; d < jsonArraySip.length(); d++) {
                                            JSONObject jsonObjectDivdent = jsonArraySip.getJSONObject(d);
                                            String dividend = jsonObjectDivdent.optString("dividendFrequency");
                                            if (!(dividend.equals("")) && !(dividend.equalsIgnoreCase("null"))) {
                                                String capitalised_dividend = dividend.toUpperCase();
                                                frequetLIst.add(setUsername(capitalised_dividend));
                                                mJsonDividend.add(jsonObjectDivdent);
                                            }
                                        }
                                    }
                                    setDividentFequency(frequetLIst);
                                }
                                mTvErrorMessage.setVisibility(View.GONE);
                            } else {
                                // Any non-zero status shows "not available" and hides the
                                // dependent sections; that visible message then blocks
                                // checkValidation.
                                mTvErrorMessage.setVisibility(View.VISIBLE);
                                mTvErrorMessage.setText(getString(R.string.not_available));
                                mLlHalpHart.setVisibility(View.GONE);
                                mLinerPaymentOption.setVisibility(View.GONE);
                                mRelFreqAmount.setVisibility(View.GONE);
                                mLlDividentFreqSip.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError gerr = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject object = new JSONObject(gerr.getMessage());
                                Toast.makeText(TopSchemeNewMfuTransaction.this, object.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(TopSchemeNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        } else {
                            error.getLocalizedMessage();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        strRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication maApp = (AppApplication) getApplication();
                    maApp.showCommonDailog(TopSchemeNewMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue mQueue = AppApplication.requestQueue(TopSchemeNewMfuTransaction.this);
        mQueue.add(strRequest);
    }

//    Get Arn List
    private void getArnList() {

        // Loads the broker's ARNs behind a progress dialog. Entries are added to mJsonARNList, and
        // the dropdown is filled and shown only when there is more than one, since a single ARN
        // is sent without asking.
        String uid = "";
        String levelNo = "";
        String mStringUrl = "";

        try {
            JSONObject mJSONObjectTemp = new JSONObject();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            mJSONObjectTemp.put("uid", uid);
            mJSONObjectTemp.put("levelNo", levelNo);

            JSONObject mJsonObjectComponentForLoaderUser = new JSONObject();
            mJsonObjectComponentForLoaderUser.put("componentName", "investOnline");

            // The exchange=2 query value is sent as fixed text. The selectedUser JSON is appended
            // raw and the URL is then decoded.
            mStringUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE  + "exchange=2&investorUid=" + uid + "&selectedUser=" + mJSONObjectTemp.toString();
            mStringUrl = URLDecoder.decode(mStringUrl, "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        final ProgressDialog mBar = ProgressDialog.show(TopSchemeNewMfuTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.GET, mStringUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mBar.dismiss();
                        List<String> arn_list = new ArrayList<>();
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Status 0 lists the ARNs, and status -1 shows the server message. Any
                            // other status adds nothing.
                            if (jsonObject.optInt("status") == 0) {
                                JSONObject jObjArnResult = jsonObject.optJSONObject("result");
                                JSONArray mJsonArrayList = jObjArnResult.optJSONArray("data");
                                for (int d = 0; d < mJsonArrayList.length(); d++) {
                                    JSONObject jsonObjectTopScheme = mJsonArrayList.getJSONObject(d);
                                    arn_list.add(jsonObjectTopScheme.optString("arnNo"));
                                    // Entries are appended, not replaced, so the list relies on
                                    // this method being called once per activity, as onCreate
                                    // does.
                                    mJsonARNList.add(jsonObjectTopScheme);

                                }
                            } else if (jsonObject.optInt("status") == -1) {
                                Toast.makeText(TopSchemeNewMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {

                        } finally {
                            // With a single ARN no dropdown is built; the order takes it directly
                            // from mJsonARNList.
                            if (mJsonARNList.size() > 1) {
                                setArnList(arn_list);
                                mLlArn.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBar.dismiss();
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError gerr = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject object = new JSONObject(gerr.getMessage());
                                Toast.makeText(TopSchemeNewMfuTransaction.this, object.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(TopSchemeNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        strRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication maApp = (AppApplication) getApplication();
                    maApp.showCommonDailog(TopSchemeNewMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue mQueue = AppApplication.requestQueue(TopSchemeNewMfuTransaction.this);
        mQueue.add(strRequest);
    }

//    Set Arn list
    private void setArnList(List<String> list) {

        // Puts the ARN numbers into the dropdown and records the picked position in mPosArn.
        // Positions follow the order of mJsonARNList, and duplicate ARN numbers resolve to the
        // first.
        try {

            ArrayAdapter<String> arnListAdapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
            mSpArn.setAdapter(arnListAdapter);

            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String myArn = (String) parent.getItemAtPosition(position);

                    for (int i = 0; i < list.size(); i++) {
                        String myString = list.get(i);
                        if (myString.equals(myArn)) {
                            mPosArn = i;
                            break;
                        }
                    }

                }
            });

        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

//    Pay now options
    private void setPaymentOption() {
        // Builds the pay-now dropdown with three fixed options. Picking NEFT/RTGS or UPI shows the
        // reference field with a matching hint; picking net banking hides it.
        try {
            final List<String> payment_option = new ArrayList<>();
            payment_option.add("Net Banking");
            payment_option.add("NEFT/RTGS");
            payment_option.add("UPI");

            ArrayAdapter<String> arnListAdapter = new ArrayAdapter<String>(this, R.layout.list_item, payment_option);
            mspPayNowOptions.setAdapter(arnListAdapter);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mPayNowOption = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < payment_option.size(); i++) {
                        String myString = payment_option.get(i);
                        if (myString.equals(mPayNowOption)) {
                            mPosPayNow = i;
                            break;
                        }
                    }
                    // Positions follow the order in which the options were added above.
                    if (mPosPayNow == 1) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("NEFT Reference number");
                    } else if (mPosPayNow == 2) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("UPI ID");
                    } else {
                        mllUpiNeftField.setVisibility(View.GONE);
                    }

                }
            });

        } catch (Exception e) {
        }
    }


//    Set folio list
    private void setFolioList(List<String> list) {

        // Inserts "New Folio" at the front, which gives position 0 its meaning in
        // placePurchageOrder, and stores the picked position in mPosFolio. An empty server reply
        // still leaves that one entry.
        list.add(0, "New Folio");
        try {
            ArrayAdapter<String> arnListAdapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
            mSpFolio.setAdapter(arnListAdapter);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String mAslFolio = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < list.size(); i++) {
                        String myString = list.get(i);
                        if (myString.equals(mAslFolio)) {
                            mPosFolio = i;
                            break;
                        }
                    }
                }
            });
            if (list.size() >= 2) {
                mSpFolio.setText(list.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    Dividen for sip
    private void setDividentFequency(List<String> list) {
        // Fills the dividend-frequency dropdown with the title-cased frequencies, preselects the
        // first and keeps the picked index in mPosFreq. Any exception is caught and ignored.
        try {
            ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown, list);
            frequencyAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(frequencyAdapter);
            mSpDividendFrequency.setOnItemClickListener((parent, view, position, id) -> mPosFreq = list.indexOf((String) parent.getItemAtPosition(position)));
            mPosFreq = -1;
            if (list.size() > 0) {
                mSpDividendFrequency.setText(list.get(0), false);
                mPosFreq = 0;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the text parses strictly as dd-MM-yyyy and is not later than now. Day
     * 31 with month 02 fails to parse and returns false, and so does any future date.
     */
    public boolean validateDateFormat(String datestring) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setLenient(false);
        try {
            Date startDate = dateFormat.parse(datestring);
            Date curr = new Date();
            if (curr.getTime() >= startDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException pe) {
            return false;
        }
    }

//    Method for SIP Dates
    private void setDate() {
        // Fills the start-day dropdown with the allowed SIP days, zero-padded so "5" becomes "05".
        // It preselects the day of today plus eight if that day is allowed, or else the first
        // allowed day at or after it. The choice is copied into the locked end day, and
        // mSeletedDate is rebuilt from year and month values that setMonth sets right after.
        try {
            ArrayList<String> dates = new ArrayList<>();

            for (int i = 0; i < mSIPDateArray.length(); i++) {
                String s = String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i)));

                dates.add(s);
            }

            ArrayAdapter<String> startDateAdapter = new ArrayAdapter<String>(this, R.layout.list_item, dates);
            startDateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(startDateAdapter);

            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = format.format(mCalendar.getTime());
            String[] arrDate = mDateAfter8days.split("-");
            int startDatePos = 0;
            // With allowed days 01, 10 and 20 and today plus eight on the 12th, it picks 20. On
            // the 25th no allowed day is later, so the first day, 01, stays chosen at position 0.
            // The comparison is numeric, so padding does not matter.
            if (dates.contains(arrDate[2])) {
                startDatePos = startDateAdapter.getPosition(arrDate[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(startDatePos).toString(), false);
            } else {
                // First allowed SIP day on or after the date 8 days ahead
                for (int p = 0; p < dates.size(); p++) {
                    int ourDate = Integer.parseInt(arrDate[2]);
                    int finalDates = Integer.parseInt(dates.get(p));
                    if (finalDates >= ourDate) {
                        mSpDate.setText(dates.get(p), false);
                        startDatePos = p;
                        break;
                    } else {
                        mSpDate.setText(dates.get(0), false);
                    }
                }
            }
            // The end day mirrors the start day and is locked, so a SIP always ends on the same
            // day of the month on which it starts.
            mSpDate2.setText(dates.get(startDatePos));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = dates.get(startDatePos);
            mEndDate = dates.get(startDatePos);
            // Picking a start day moves the end day with it and rebuilds mSeletedDate from the
            // current year and month.
            mSpDate.setOnItemClickListener((parent, view, position, id) -> {
                String mDateSelectedOne = (String) parent.getItemAtPosition(position);
                mStartDate = mDateSelectedOne;
                mEndDate = mDateSelectedOne;
                mSpDate2.setText(mDateSelectedOne);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    Month for SIP start
    private void setMonth() {
        // Offers three start months: the month of today plus eight days and the two after it,
        // shown as short names. Their years are collected without duplicates for setYear. The
        // first month is preselected, and mStartMonth keeps the short name that is displayed, not
        // the number stored in mMonthListNumber.
        try {

            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> dates = new ArrayList<>();
            ArrayList<String> mDateSelectedTwo = new ArrayList<>();

            String[] arrDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 8);
            String myDateTwo = sdf.format(c.getTime());
            dates.add(myDateTwo);

            // Calendar.add keeps the months in step across a year end. If today plus eight is in
            // December, the list is Dec, Jan, Feb and the year list holds two values.
            c.add(Calendar.MONTH, 1);
            String myDate1 = sdf.format(c.getTime());
            dates.add(myDate1);

            c.add(Calendar.MONTH, 1);
            String myDate2 = sdf.format(c.getTime());
            dates.add(myDate2);

            for (int i = 0; i < dates.size(); i += 1) {
                arrDate = ((String) dates.get(i)).split("-");
                mMonthListNumber.add(arrDate[1]);
                mDateSelectedTwo.add(formatMonth(arrDate[1]));
                int mDtYear = Integer.parseInt(arrDate[0]);
                if(!mYearList.contains(mDtYear+"")) {
                    mYearList.add(mDtYear + "");
                }
            }
            setYear();
            ArrayAdapter<String> startDateAdapter = new ArrayAdapter<String>(this, R.layout.list_item, mDateSelectedTwo);
            startDateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(startDateAdapter);
            int startMonthPost = 0;
            mSpMonth.setText(mSpMonth.getAdapter().getItem(startMonthPost).toString(), false);
            mStartMonth = (String) mSpMonth.getAdapter().getItem(startMonthPost).toString();
            mSpMonth.setOnItemClickListener((parent, view, position, id) -> {
                mStartMonth = (String) parent.getItemAtPosition(position);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    Month for SIP end
    private void setMonth2() {
        // Offers all twelve months for the SIP end as short names, and preselects the month of the
        // date one year and eight days ahead. A date eight days ahead in March makes the end month
        // March of the next year. mEndMoth holds the short name.
        try {
            DecimalFormat formatter = new DecimalFormat("00");
            ArrayList<String> mDateSelectedTwo = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String s = formatter.format(i);
                mMonthListNumber2.add(s);
                mDateSelectedTwo.add(formatMonth(s));
            }

            ArrayAdapter<String> endDateAdapter = new ArrayAdapter<String>(this, R.layout.list_item, mDateSelectedTwo);
            mSpMonth2.setAdapter(endDateAdapter);
            int endMonthPos = 0;
            Calendar ace = Calendar.getInstance();
            ace.add(Calendar.YEAR, 1);
            ace.add(Calendar.DATE, 8);
            // The MMM pattern yields the same short names that formatMonth produces, since both
            // use the default locale, so getPosition finds the matching entry.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MMM-dd");
            String mDateAfter8days = format.format(ace.getTime());
            String[] arrDate = mDateAfter8days.split("-");
            endMonthPos = endDateAdapter.getPosition(arrDate[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(endMonthPos).toString(), false);

            mEndMoth = (String) mSpMonth2.getAdapter().getItem(endMonthPos).toString();
            mSpMonth2.setOnItemClickListener((parent, view, position, id) -> {
                mEndMoth = (String) parent.getItemAtPosition(position);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a two-digit month number to its short name in the default locale, so "03" becomes
     * "Mar". A value that cannot be parsed yields an empty string.
     */
    public String formatMonth(String date) {
        String isoDateString = date;
        SimpleDateFormat readFormat = new SimpleDateFormat("MM");
        SimpleDateFormat writeFormat = new SimpleDateFormat("MMM");
        Date finalDate;
        String finalDateString = "";
        try {
            finalDate = readFormat.parse(isoDateString);
            finalDateString = writeFormat.format(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDateString;
    }

    //    Year for SIP start
    private void setYear() {
        // Fills the start-year dropdown from mYearList and preselects the year of today plus
        // eight. setMonth always adds that year first, so it lands at position 0.
        try {
            ArrayAdapter<String> startDateAdapter = new ArrayAdapter<String>(this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(startDateAdapter);

            String mDateAfter8dayse = mDateAfter8days;
            String[] arrDate = mDateAfter8dayse.split("-");
            int startYearPost = startDateAdapter.getPosition(arrDate[0]);
            mSpYear.setText(mSpYear.getAdapter().getItem(startYearPost).toString(), false);

            mStartYear = (String) mSpYear.getAdapter().getItem(startYearPost).toString();
            // The dropdown is locked when all three start months fall in the same year.
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mStartYear = (String) parent.getItemAtPosition(position);
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
                }
            });

            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    Year for SIP end
    private void setYear2() {
        // Offers end years from the year of today plus one year, one month and eight days, through
        // 2099, and preselects the first. If that date falls next year, the list starts at next
        // year. Any exception is caught and ignored.
        try {
            mYearList2 = new ArrayList<>();
            int startYear = 0;
            int endYear = 2099;
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE,8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String myDate = sdf.format(c.getTime());
            String [] arrDate = myDate.split("-");
            startYear = Integer.parseInt(arrDate[0]);
            for (int i = startYear; i <= endYear; i++) {
                mYearList2.add(i+"");
            }
            ArrayAdapter<String> endDateYearAdapter = new ArrayAdapter<String>(this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(endDateYearAdapter);
            int endYearPos = 0;
            mSpYear2.setText(mSpYear2.getAdapter().getItem(endYearPos).toString(), false);

            mEndYear = (String) mSpYear2.getAdapter().getItem(endYearPos).toString();
            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mEndYear = (String) parent.getItemAtPosition(position);
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                }
            });

            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

        } catch (Exception e) {

        }
    }
}
