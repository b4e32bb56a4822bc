/*
 * Lets the user place a lump-sum ("NRP") or SIP purchase for the one scheme handed over in the
 * launching intent, by calling HTTP endpoints on the session's broker domain. onCreate binds the
 * views and reads the profile and scheme JSON from the extras. When a scheme is present,
 * setTopScheme fetches the allowed investment types and the folios. Picking a scheme-type radio
 * fetches scheme details, which fill the frequency, dividend-frequency and SIP start and end date
 * dropdowns. Dropdown listeners write shared fields that are recombined into mSeletedDate and
 * mSeletedEndDate; checkValidation reads them before placePurchageOrder posts the order and routes
 * the reply to the payment or order-status screen.
 */
package lorvabex.common.factsheet.transaction;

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

/***
 * This activity manages the MFU placing purchase order and other tasks.
 *
 */
public class FactNewMfuTransaction extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shown when getFolioList starts and hidden when its success response arrives, alongside
     * re-enabling the folio field.
     */
    ProgressBar pb_load_folio;
    /**
     * Profile JSON parsed from the "dataBse" extra; canNumber and mfuid are read from it for the
     * folio request and the order. It stays null if that extra holds text that fails to parse, or
     * if the intent has no extras at all.
     */
    private JSONObject mJSONObjectBseProfile;
    private RadioGroup rgInvestOption;
    private RadioButton rbLumpSum, rbSip;
    /**
     * mMonthListNumber collects the two-digit month numbers of the three start months built in
     * setMonth; mMonthListNumber2 holds "01" to "12" from setMonth2.
     */
    private ArrayList<String> mMonthListNumber, mMonthListNumber2;

    private ScrollView mScrollViewMain;
    private LinearLayout mLlDatePicker;
    private LinearLayout mLlDropDownDate;

    private JSONObject mPlaceOderResponseObj;
    private TextView tvUpiNeftLavel;
    private EditText etUPI;
    /**
     * Either "email" (the default) or "payNow", set by the payment radio group. Only "payNow"
     * makes the order send immediatePayment true and sends a successful reply to PaymentActivity.
     */
    private String mPaymentOption = "email";
    private String mPaymentMode = "";
    private LinearLayout mLlFrequemcy, mLlArn, mLlSchemeType;
    private RelativeLayout mRelFreqAmount;
    private LinearLayout mllUpiNeftField;
    private LinearLayout mllPaynowOptions;
    private TextView mPurchase, mSip;
    private TextView mTvErrorMessage;
    private TextView mTvNothing;
    private TextView mTvPopDate;
    private EditText mEtAmount;
    private Bundle mBundle;
    /**
     * Allowed SIP days of the month, taken from "daysOfTheMonth" in the scheme-details reply;
     * setDate pads each one to two digits for the start-day dropdown.
     */
    private JSONArray mSIPDateArray;
    /**
     * Scheme JSON from the "dataNfoScheme" extra. Its schemeGroupId feeds the investment-type and
     * scheme-details URLs, and its schemeId feeds the folio URL.
     */
    private JSONObject mJsonObjectNfoScheme;
    /**
     * ARN objects kept in the same order as the ARN dropdown entries, so mPosArn indexes this list
     * directly with no offset.
     */
    private List<JSONObject> mJsonARNList;
    private List<JSONObject> mJsonFundList;
    /**
     * Holds only the scheme-detail entries whose dividendFrequency is non-empty and not "null", in
     * the same order as the dividend-frequency dropdown entries.
     */
    private List<JSONObject> mJsonDividend;
    /**
     * Folio objects one position behind the folio dropdown, because setFolioList puts "New Folio"
     * at dropdown index 0; dropdown position 3 maps to index 2 here.
     */
    private List<JSONObject> mJsonFolioList;
    private List<JSONObject> mJsonTopSchemeList;
    private LinearLayout mLlDividentFreqSip, mLlPayment;
    private TextInputEditText mSpTopScheme;
    private TextInputLayout til_folio;
    private AutoCompleteTextView mSpFolio, mSpArn, mSpFrequency, mSpDividendFrequency, mSpDate, mSpMonth, mSpDate2, mSpMonth2, mSpYear, mSpYear2, mspPayNowOptions;
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    private LinearLayout mLlHalpHart, mLinerPaymentOption, mLlScheme, mLlfolio, mLinerSipEndDate;
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    /**
     * Read from the "profileSelected" extra and false when the key is absent. Validation refuses
     * to go on without it, and the order carries CAN and mfuid only when it is true.
     */
    private boolean profileSelected = false;
    /**
     * Both hold "year-month-day" text in which the month is the abbreviation from formatMonth and
     * the day is two digits. Each dropdown listener rebuilds them whenever any one part changes.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";
    private RequestQueue requestQueue;
    private AppSession mSession;
    /**
     * Today plus 8 days as yyyy-MM-dd. setDate and checkValidation set it, and setYear reads its
     * year part, so setDate has to run before setMonth, which calls setYear.
     */
    private String mDateAfter8days = "";
    private Calendar mCalendar;
    /**
     * "NRP" or "SIP", set by the investment-type radio group; sent as subType in the
     * investment-type and scheme-details queries.
     */
    private String mPurchaseType = "NRP";
    /**
     * "G", "DP" or "DR", set by the scheme-type radio group; sent as investmentType in the
     * scheme-details query and in the order item.
     */
    private String mSchemeType = "G";
    /**
     * Each position is -1 until the matching dropdown listener records the index of the item
     * picked; the order builder reads mPosFolio, mPosArn and mPosFreq as list indexes.
     */
    int posFund = -1, mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1, mPosStartDate = -1, mPosPayNow = -1, mPosEndDate = -1,
            mPosStartMonth = -1, mPosEndMonth = -1, mPosStartYear = -1, mPosEndYear = -1;
    /**
     * Separate parts of the SIP start and end dates as the dropdowns show them; mEndDate always
     * mirrors mStartDate, so the end day equals the start day.
     */
    private String mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "", mStartYear = "", mEndYear = "", mFrequency = "", mPayNowOption = "";
    private String mPopUpStartDate = "";
    /**
     * True when the frequency is daily or weekly; the start date then comes from the popup picker
     * (mPopUpStartDate) instead of the three dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    /**
     * mSchemeId and mSchemeName come from the first entry of the scheme-details reply and go into
     * the order item.
     */
    private String mCanNumber = "", mMfuId = "", mSchemeId = "", mSchemeName = "";
    /**
     * mYearList holds the distinct years among the three start months; mYearList2 holds end years
     * from about a year ahead up to 2099.
     */
    private ArrayList<String> mYearList, mYearList2;

    /**
     * Listener for handling click events on the UI elements.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        // Three views route here. The purchase button runs checkValidation, which ends in
        // placePurchageOrder when every check passes.
        switch (view.getId()) {
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;

            case R.id.tvPurchase:
                checkValidation();
                break;
            case R.id.ivBackFNTransAct:
                onBackPressed();
                break;
        }
    }

    /**
     * Overrides the onCreate lifecycle method.
     *
     * @param savedInstanceState Saved instance state from the previous activity session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its own layout: activity_nfo_mfu_transaction is NfoMfuTransaction's, whose rgInvestOption
        // holds rbLumpSum/rbSip, while this screen listens on rgInvestmentType.
        setContentView(R.layout.activity_fact_new_mfu_transaction);

        // The order matters: views must be bound before any setup touches them. getDataFromBundle
        // may call setTopScheme, which reads mJsonARNList; at that point it is still the empty
        // list created in initializer, so the ARN row starts hidden.
        initializer();
        setUpInitialUi();
        setUpInvestmentTypeUi();
        getDataFromBundle();
        // Runs after getDataFromBundle, so the scheme name set by setTopScheme is already in the
        // field when its key listener is removed.
        makeDropDownViews();
        setPaymentOption();
        // Only broker logins fetch ARNs; other logins send an empty arnid with the order.
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }
        // Listeners are attached last, so radio changes made during setup do not trigger the
        // handlers.
        setListeners();

    }

    /**
     * Initializes the required variables and UI elements.
     *
     */
    private void initializer() {
        // The two lists are created here so the size checks in setTopScheme and placePurchageOrder
        // see an empty list, not null, before any response arrives.
        mJsonARNList = new ArrayList<>();
        // The session must exist before getDataFromBundle, because setTopScheme reads the login
        // type and builds request URLs from it.
        mSession = AppSession.getInstance(this);
        til_folio = (TextInputLayout) findViewById(R.id.til_folio);
        mJsonDividend = new ArrayList<>();
        mLlHalpHart = (LinearLayout) findViewById(R.id.mLlHalpHart);
        mTvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        pb_load_folio = (ProgressBar) findViewById(R.id.pb_load_folio);
        mRadioGroupSchemeType = (RadioGroup) findViewById(R.id.radioGroupSchemeType);
        mRadioGroupPaymentOption = (RadioGroup) findViewById(R.id.radioGroupPaymentOption);
        mSpFolio = (AutoCompleteTextView) findViewById(R.id.spFolio);
        mLlDropDownDate = (LinearLayout) findViewById(R.id.llDropDownDate);
        mLlDatePicker = (LinearLayout) findViewById(R.id.llDatePicker);
        mTvPopDate = (TextView) findViewById(R.id.tvSetDate);
        tvUpiNeftLavel = (TextView) findViewById(R.id.tvUpiNeftLavel);
        mEtAmount = (EditText) findViewById(R.id.etAmount);
        mTvNothing = (TextView) findViewById(R.id.tv_nothing);
        mScrollViewMain = (ScrollView) findViewById(R.id.scrollView);
        mLlScheme = (LinearLayout) findViewById(R.id.llScheme);
        mLlfolio = (LinearLayout) findViewById(R.id.llFolio);
        mLlSchemeType = (LinearLayout) findViewById(R.id.mLlSchemeType);
        mLlFrequemcy = (LinearLayout) findViewById(R.id.llFrequemcy);
        mLlArn = (LinearLayout) findViewById(R.id.llArn);
        mRelFreqAmount = (RelativeLayout) findViewById(R.id.relFreqAmount);
        mLinerPaymentOption = (LinearLayout) findViewById(R.id.linerPaymentOption);
        mLlPayment = (LinearLayout) findViewById(R.id.llPayment);
        mLlDividentFreqSip = (LinearLayout) findViewById(R.id.llDividentFreqSip);
        mSpTopScheme = (TextInputEditText) findViewById(R.id.spTopScheme);
        mSpArn = (AutoCompleteTextView) findViewById(R.id.spArn);
        mSpFrequency = (AutoCompleteTextView) findViewById(R.id.spFrequency);
        mSpDividendFrequency = (AutoCompleteTextView) findViewById(R.id.spDivedentFrequencySip);
        mSpDate = (AutoCompleteTextView) findViewById(R.id.spDate);
        mSpMonth = (AutoCompleteTextView) findViewById(R.id.spMonth);
        mSpYear = (AutoCompleteTextView) findViewById(R.id.spYear);
        mSpDate2 = (AutoCompleteTextView) findViewById(R.id.spDate2);
        mSpMonth2 = (AutoCompleteTextView) findViewById(R.id.spMonth2);
        mSpYear2 = (AutoCompleteTextView) findViewById(R.id.spYear2);
        mCheckboxPayNow = (CheckBox) findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = (CheckBox) findViewById(R.id.checkBoxUntill);
        mLinerSipEndDate = (LinearLayout) findViewById(R.id.linerSipEndDate);
        mllPaynowOptions = (LinearLayout) findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = (LinearLayout) findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = (AutoCompleteTextView) findViewById(R.id.spPayNowOptions);
        etUPI = (EditText) findViewById(R.id.etUPI);
    }

    /**
     * make all dropdown non editable.
     */
    private void makeDropDownViews() {
        // Each dropdown keeps its key listener in its view tag and then drops it, so the field
        // can't be typed into but can still show its list.
        mSpTopScheme.setTag(mSpTopScheme.getKeyListener());
        mSpTopScheme.setKeyListener(null);

        mSpArn.setTag(mSpArn.getKeyListener());
        mSpArn.setKeyListener(null);

        mSpFrequency.setTag(mSpFrequency.getKeyListener());
        mSpFrequency.setKeyListener(null);

        mSpFolio.setTag(mSpFolio.getKeyListener());
        mSpFolio.setKeyListener(null);

        mSpDividendFrequency.setTag(mSpDividendFrequency.getKeyListener());
        mSpDividendFrequency.setKeyListener(null);

        mSpDate.setTag(mSpDate.getKeyListener());
        mSpDate.setKeyListener(null);

        mSpMonth.setTag(mSpMonth.getKeyListener());
        mSpMonth.setKeyListener(null);

        mSpYear.setTag(mSpYear.getKeyListener());
        mSpYear.setKeyListener(null);

        mSpDate2.setTag(mSpDate2.getKeyListener());
        mSpDate2.setKeyListener(null);

        mSpMonth2.setTag(mSpMonth2.getKeyListener());
        mSpMonth2.setKeyListener(null);

        mSpYear2.setTag(mSpYear2.getKeyListener());
        mSpYear2.setKeyListener(null);
    }


    /**
     * Retrieves data from the intent bundle.
     *
     */
    private void getDataFromBundle() {
        Intent intent = getIntent();
        // When there are no extras, mBundle becomes null and the else branch at the end replaces
        // it with an empty bundle; the profile and scheme JSON then stay null.
        if (intent != null) {
            mBundle = intent.getExtras();
        } else {
            mBundle = new Bundle();
        }
        if (mBundle != null) {
            // A missing key means no profile, which blocks validation and the folio request.
            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }
            // A missing profile extra gives an empty JSON object, so the later optString calls
            // return empty strings for CAN and mfuid.
            if (mBundle.getString("dataBse") != null) {
                String mString = mBundle.getString("dataBse");
                try {
                    if (mString != null) {
                        mJSONObjectBseProfile = new JSONObject(mString);
                    } else {
                        mJSONObjectBseProfile = new JSONObject();
                    }
                } catch (JSONException e) {
                    // On a parse failure the profile JSON keeps its previous value, which is null
                    // on first creation.
                    e.printStackTrace();
                }
            } else {
                mJSONObjectBseProfile = new JSONObject();
            }

            if (mBundle.getString("dataNfoScheme") != null) {
                String mString = mBundle.getString("dataNfoScheme");
                try {
                    if (mString != null) {
                        // setTopScheme is reached only when the scheme extra parses, so every
                        // scheme-driven request starts from this line.
                        mJsonObjectNfoScheme = new JSONObject(mString);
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

    /**
     * Sets up the UI for selecting the investment type (Lump Sum or SIP).
     */
    private void setUpInvestmentTypeUi() {
        rgInvestOption = findViewById(R.id.rgInvestmentType);
        rbLumpSum = findViewById(R.id.rbLumpSum);
        rbSip = findViewById(R.id.rbSip);
    }


    /**
     * Opens a date picker dialog for selecting a date.
     *
     */
    private void datePicker() {
        // The picker opens on the date 8 days ahead, matching the minimum start date that
        // checkValidation enforces, while the selectable range starts today.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, 8);
        DatePickerDialog mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                DecimalFormat mFormat = new DecimalFormat("00");
                // monthOfYear counts from zero, so 1 is added; the "00" format pads, so month
                // index 2 becomes "03" and day 7 becomes "07".
                String mMonth = mFormat.format(Double.valueOf(monthOfYear + 1));
                String mDay = mFormat.format(Double.valueOf(dayOfMonth));
                // Stored as yyyy-MM-dd for checkValidation to parse, but shown to the user as
                // dd-MM-yyyy.
                mPopUpStartDate = (year + "-" + mMonth + "-" + (mDay));
                mTvPopDate.setText(mDay + "-" + mMonth + "-" + year);
            }
        },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        Calendar from = Calendar.getInstance();
        mDatePickerDialog.setMinDate(from);

        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        Calendar to = Calendar.getInstance();
        to.set(Calendar.DAY_OF_MONTH, 90);/*day 90 of the current month, rolled over into a later month*/
        mDatePickerDialog.setMaxDate(to);

        // Steps one day at a time from today up to the maximum date and hands each Saturday or
        // Sunday to setDisabledDays, one single-element array per call.
        for (Calendar loopdate = from; from.before(to); from.add(Calendar.DATE, 1), loopdate = from) {
            int dayOfWeek = loopdate.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                Calendar[] disabledDays = new Calendar[1];
                disabledDays[0] = loopdate;
                mDatePickerDialog.setDisabledDays(disabledDays);
            }
        }

        // The dialog is shown through the platform fragment manager, not the support one.
        mDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Sets the UI based on the selected frequency (Daily/Weekly or Monthly).
     *
     */
    private void setSelectedDate() {

        // Only "daily" or "weekly", ignoring case, switch to the popup picker; every other value,
        // including the empty initial frequency, shows the day, month and year dropdowns.
        if (mFrequency.equalsIgnoreCase("daily") || mFrequency.equalsIgnoreCase("weekly")) {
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
     * Sets up the dropdown for selecting the frequency of SIP.
     *
     * @param listFrequency The list of frequency options.
     */
    private void setFrequently(List listFrequency) {
        // The list comes from getSchemeDetails with each entry title-cased by setUsername. Any
        // failure while building the adapter is swallowed and leaves the previous adapter in
        // place.
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, listFrequency);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(dataAdapter);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long itemId) {
                    // The picked text becomes mFrequency, is lowercased later for the order, and
                    // decides through setSelectedDate which date input is visible.
                    mFrequency = (String) parent.getItemAtPosition(position);
                    // The index is found by string match, so with duplicate entries the first
                    // match wins.
                    for (int i = 0; i < listFrequency.size(); i++) {
                        if (listFrequency.get(i).equals(mFrequency)) {
                            mPosFreQuency = i;
                            break;
                        }
                    }
                    if (listFrequency.size() > 0) {
                        if (listFrequency.size() > 1) {
                            mSpFrequency.setSelection(1);
                        }
                    }
                    setSelectedDate();
                }
            });
            // Runs once as soon as the adapter is set, using whatever mFrequency already holds, so
            // the date inputs match the last choice before the list was rebuilt.
            setSelectedDate();
        } catch (Exception e) {

        }

    }

    /**
     * Reads the CAN and MFU id of the selected profile and loads its folio list.
     *
     */
    private void checkValidationForIIn() {
        // Copies CAN and mfuid into fields used by the folio URL before requesting folios.
        // setTopScheme calls getFolioList again right after this, so with a profile two folio
        // requests go out and whichever reply arrives last fills the dropdown.
        if (profileSelected) {
            mCanNumber = mJSONObjectBseProfile.optString("canNumber");
            mMfuId = mJSONObjectBseProfile.optString("mfuid");
            if (mJsonObjectNfoScheme != null) {
                getFolioList();
            }
        } else {
            Toast.makeText(FactNewMfuTransaction.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the entire view by hiding specific UI elements and clearing the scheme type selection.
     *
     */
    private void refreshFullView() {
        // Called when the investment type changes and from setTopScheme. clearCheck makes the
        // scheme-type group report -1, which matches no case in its listener, so scheme details
        // reload only after the user picks a scheme type again.
        mLlPayment.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
    }

    /**
     * Sets up the initial UI state by hiding specific UI elements.
     *
     * @return void This method does not return any value.
     */
    private void setUpInitialUi() {
        // Hides every section that depends on server data; the responses and radio handlers reveal
        // them step by step.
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
     * Updates the visibility of amount and frequency UI elements based on the selected scheme type and purchase type.
     *
     */
    private void updateAmountAndFreq() {
        // Reached from the scheme-type radio handler. Frequency visibility depends only on the
        // purchase type, while the dividend-frequency row shows only for types other than "G".
        mRelFreqAmount.setVisibility(View.VISIBLE);
        //If scheme type is Growth
        if (mSchemeType.equalsIgnoreCase("G")) {
            mLlDividentFreqSip.setVisibility(View.GONE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }
        //If scheme type is Dividend.
        else {
            mLlDividentFreqSip.setVisibility(View.VISIBLE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }
        //for sip
        if (mPurchaseType.equalsIgnoreCase("sip")) {
            mLlHalpHart.setVisibility(View.VISIBLE);
            mLinerPaymentOption.setVisibility(View.GONE);
            if (mRadioGroupSchemeType.getVisibility() == View.VISIBLE) {
                mLlPayment.setVisibility(View.VISIBLE);
            } else {
                mLlPayment.setVisibility(View.GONE);
            }
        }
        //for Lumpsum
        else {
            mLlHalpHart.setVisibility(View.GONE);
            mLinerPaymentOption.setVisibility(View.VISIBLE);
            mLlPayment.setVisibility(View.GONE);
        }
        // Every scheme-type change re-fetches details with the current mSchemeType and
        // mPurchaseType, which rebuilds the date and frequency dropdowns.
        if (mJsonObjectNfoScheme != null) {
            getSchemeDetails();
        }
    }

    /**
     * Checks the validation before proceeding with the purchase order.
     *
     * @return void This method does not return any value.
     */
    private void checkValidation() {
        // Checks run in a fixed order and stop at the first failure: profile, scheme type picked,
        // no error message showing, amount entered, then a SIP's end month and year. The error message is
        // visible when the server allowed no types or had no details, so it blocks the order.
        if (profileSelected) {
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(FactNewMfuTransaction.this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(FactNewMfuTransaction.this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(FactNewMfuTransaction.this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(FactNewMfuTransaction.this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(FactNewMfuTransaction.this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("NRP")) {
                Utils.hideKeyBoardFromAnyWhere(FactNewMfuTransaction.this);
                placePurchageOrder();

            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                long diff = 0;
                Date endDate = null;
                Date currentDate = null;
                Date minStartDate = null;
                try {
                    String mCurrentDate = "";
                    // For daily or weekly frequency the popup date overrides the date built from
                    // the dropdowns.
                    if (mHasShowPopDatePicker) {
                        mSeletedDate = mPopUpStartDate;
                    }
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.DATE, 8);
                    // Formatting and then parsing drops the time of day, so the start date and the
                    // minimum are compared as whole dates.
                    mDateAfter8days = simpleDateFormat.format(now.getTime());
                    minStartDate = simpleDateFormat.parse(mDateAfter8days);
                    // The dropdown-built start text goes through UtilityKotlin.covertDateString
                    // before it is parsed as yyyy-MM-dd.
                    mCurrentDate = UtilityKotlin.covertDateString(mSeletedDate);
                    currentDate = simpleDateFormat.parse(mCurrentDate);
                    Date currentDate1 = simpleDateFormat.parse(mCurrentDate);
                    if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                        endDate = simpleDateFormat.parse(UtilityKotlin.covertDateString(mSeletedEndDate));
                        // The gap is counted in whole days with truncating division: start and end
                        // exactly 365 days apart give 365, which passes the check below, while 362
                        // days is rejected.
                        long difference = endDate.getTime() - currentDate1.getTime();
                        diff = difference / (24 * 60 * 60 * 1000);
                    }
                } catch (ParseException | RuntimeException e) {
                    e.printStackTrace();
                }
                // A daily or weekly SIP with no popup date chosen is stopped here before any date
                // comparison.
                if ((mHasShowPopDatePicker && mPopUpStartDate.equals("")) || currentDate == null) {
                    Toast.makeText(FactNewMfuTransaction.this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                } else if (currentDate.getTime() < minStartDate.getTime()) {
                    Toast.makeText(FactNewMfuTransaction.this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                } else if (!mCheckBoxUntill.isChecked() && diff < 363) {
                    Toast.makeText(FactNewMfuTransaction.this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                } else {
                    placePurchageOrder();
                }
            }
        } else {
            Toast.makeText(FactNewMfuTransaction.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    private void placePurchageOrder() {
        // A progress dialog that can't be cancelled is shown for the whole call; the success and
        // error listeners dismiss it, and so does the catch block if building the body throws.
        final ProgressDialog mBar = ProgressDialog.show(this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;

        JSONObject jsonParam = new JSONObject();
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "buyMfu");
            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            // A broker acts for the client stored in AppApplication.mJsonObjectClient; any other
            // login sends the session's own uid and levelNo.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            jsonParam.put("componentForLoader", componentForLoader);
            jsonParam.put("selectedUser", selectedUser);
            jsonParam.put("investorUid", uid);
            jsonParam.put("uid", uid);
            // The top-level subType is the chosen "NRP" or "SIP"; the SIP-specific fields go into item.
            jsonParam.put("source", "folio");
            jsonParam.put("subType", mPurchaseType);
            jsonParam.put("type", "purchase");
            jsonParam.put("paymentAdded", "true");
            jsonParam.put("amount", mEtAmount.getText().toString());

            String can = "";
            String mfuId = "";
            // Without a selected profile, CAN and mfuid are sent as empty strings.
            if (profileSelected) {
                can = mJSONObjectBseProfile.optString("canNumber");
                mfuId = mJSONObjectBseProfile.optString("mfuid");
            }
            jsonParam.put("mfuid", mfuId);
            JSONObject item = new JSONObject();
            item.put("amount", mEtAmount.getText().toString());
            item.put("investmentType", mSchemeType);
            item.put("can", can);
            // Dropdown position 0 is "New Folio" and sends "new". Otherwise the folio comes from
            // one index back, so position 2 sends mJsonFolioList index 1; folioid is "new" in both
            // branches.
            if (mPosFolio <= 0) {
                item.put("folioNo", "new");
                item.put("folioid", "new");
            } else {
                if (mJsonFolioList.size() > 0) {
                    item.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));/*index 0 of the dropdown is "New Folio", so subtract 1*/
                    item.put("folioid", "new");
                }
            }

            // For "DP" or "DR", the scheme id and name come from the mJsonDividend entry at mPosFreq.
            if (!mSchemeType.equalsIgnoreCase("G")) {
                JSONObject objectSelectedDevided = mJsonDividend.get(mPosFreq);
                objectSelectedDevided.optString("schid");
                String schemeName = objectSelectedDevided.optString("schemeGroupName");
                item.put("schid", objectSelectedDevided.optString("schid"));
                item.put("schemeName", schemeName);
            } else {
                String schemeId = mJsonObjectNfoScheme.optString("schemeId");
                String schemeName = mJsonObjectNfoScheme.optString("schemeGroupName");
                jsonParam.put("schid", mSchemeId);
                item.put("schemeName", mSchemeName);
                item.put("schid", mSchemeId);
            }


            // For SIP the trimmed amount goes into both installmentAmount and amount, and the
            // frequency is lowercased, so "Monthly" is sent as "monthly".
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                item.put("installmentAmount", mEtAmount.getText().toString().trim());
                item.put("frequency", mFrequency.toLowerCase());
                item.put("amount", mEtAmount.getText().toString().trim());
                String startDate = UtilityKotlin.covertDateString(mSeletedDate);
                item.put("startDate", startDate);
                String endDate;
                // "Until cancelled" builds the end date in year 2099 from the start month and
                // start day.
                if (mCheckBoxUntill.isChecked()) {
                    endDate = UtilityKotlin.covertDateString("2099" + "-" + mStartMonth + "-" + mStartDate);
                } else {
                    // Otherwise the end date is rebuilt from its parts; because mEndDate mirrors
                    // mStartDate, a SIP starting on day 05 also ends on day 05.
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                    endDate = UtilityKotlin.covertDateString(mSeletedEndDate);
                }
                item.put("endDate", endDate);
            } else {
                item.put("amount", mEtAmount.getText().toString().trim());

                // Lump-sum orders send a frequency only for schemes that are not "G".
                if (!mSchemeType.equalsIgnoreCase("G")) {
                    item.put("frequency", mFrequency.toLowerCase());
                }
            }
            jsonParam.put("item", item);

            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("amount", mEtAmount.getText().toString());
            // immediatePayment is true only when the pay-now radio was picked.
            if (mPaymentOption.equalsIgnoreCase("payNow")) {
                paymentDetails.put("immediatePayment", true);
            } else {
                paymentDetails.put("immediatePayment", false);
            }
            jsonParam.put("paymentDetails", paymentDetails);
            // With exactly one ARN no dropdown is built, so that ARN is sent directly. With none
            // picked an empty arnid is sent; a picked position indexes mJsonARNList without offset.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    String arn = mJsonARNList.get(0).optString("arnid");
                    jsonParam.put("arnid", arn);
                } else if (mPosArn == -1) {
                    jsonParam.put("arnid", "");
                } else {
                    String arn = mJsonARNList.get(mPosArn).optString("arnid");
                    jsonParam.put("arnid", arn);
                }
            } else {
                jsonParam.put("arnid", "");
            }
        } catch (Exception e) {
            if (mBar != null) {
                mBar.dismiss();
            }
            return;
        }

        // Posts the JSON body; the overridden getHeaders below attaches the session cookies.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication mApplication = (AppApplication) getApplication();
                    /*User will move to order status page*/
                    if (response.optInt("status") == 0) {
                        JSONObject resultObject = response.optJSONObject("result");

                        if(!resultObject.optString("status").equalsIgnoreCase("failed"))
                        {
                            if(mPaymentOption.equalsIgnoreCase("payNow"))
                            {
                                JSONObject jsonObject = response.optJSONObject("result");
                                // The payment link arrives as an HTML anchor. Removing the opening
                                // "<a href='" and the closing "</a>" and splitting at single
                                // quotes leaves the URL first, so "<a href='X'>Pay</a>" yields
                                // "X".
                                if (jsonObject.length() > 0) {
                                    String mString = jsonObject.optString("paymentLink");
                                    String newString = mString.replace("<a href='", "");
                                    newString = newString.replace("</a>", "");
                                    String[] linkSegment = newString.split("'");
                                    Intent intent = new Intent(FactNewMfuTransaction.this,
                                            PaymentActivity.class);
                                    intent.putExtra("raw_data", linkSegment[0]);
                                    intent.putExtra("type", "pay_now");
                                    // PaymentActivity gets the bare link and a "pay_now" type, and
                                    // is started for a result with request code 500.
                                    startActivityForResult(intent, 500);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("resultObject",resultObject.toString());
                                    Intent orderStatus = new Intent(FactNewMfuTransaction.this, OrderStatusActivity.class);
                                    orderStatus.putExtras(bundle);
                                    startActivity(orderStatus);
                                }
                            }else {
                                Bundle bundle = new Bundle();
                                bundle.putString("resultObject",resultObject.toString());
                                Intent orderStatus = new Intent(FactNewMfuTransaction.this, OrderStatusActivity.class);
                                orderStatus.putExtras(bundle);
                                startActivity(orderStatus);
                            }

                        }
                        else
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("resultObject",resultObject.toString());
                            Intent orderStatus = new Intent(FactNewMfuTransaction.this, OrderStatusActivity.class);
                            orderStatus.putExtras(bundle);
                            startActivity(orderStatus);
                        }

                    } else if (response.optInt("status") == -1) {
                        mApplication.showCommonDailog(FactNewMfuTransaction.this, "Failed", (response.optString("message")), "message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mBar != null) {
                    mBar.dismiss();
                }

                // A JSON error body is parsed and its "error" field shown; the VolleyError wrapper
                // only carries the body text into getMessage. A body that is not JSON is only
                // printed.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError mErrorEntity = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mErrorObject = new JSONObject(mErrorEntity.getMessage());
                        Toast.makeText(FactNewMfuTransaction.this, mErrorObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request sends a fixed User-Agent and a cookie header built from the two
                // session tokens, "connect.sid" and "c_ux".
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                String mCookie = "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID();
                headers.put("cookie", mCookie);
                return headers;
            }
        };

        // The policy gives each attempt a 50000 ms timeout and, when the failed response has
        // status 401, shows the session-expired dialog from retry.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(FactNewMfuTransaction.this);
        requestQueue.add(stringRequest);
    }


    private void setListeners() {
        // All three clickable views go to onClick above.
        findViewById(R.id.tvPurchase).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        findViewById(R.id.ivBackFNTransAct).setOnClickListener(this);

        // Investment-type changes use the field listener defined below, which decides the type
        // from the child index.
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each scheme-type choice stores its code and reloads amount, frequency and scheme
                // details; the -1 sent by clearCheck falls through with no effect.
                switch (checkedId) {
                    case R.id.radioScheTypeG:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioScheTypeD:/*if user select dividend option*/
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioScheTypeDRR:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });

        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Pay now shows the pay-now dropdown and rebuilds its adapter; email hides both
                // pay-now sections.
                switch (checkedId) {
                    case R.id.radioPayNow:
                        mPaymentOption = "payNow";
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        // Rebuilding the list also resets its click listener, so the UPI or NEFT
                        // field shows again only after a new pick.
                        setPaymentOption();
                        break;
                    case R.id.radioPayMail:
                        mPaymentOption = "email";
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        break;
                }
            }
        });

        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking "until cancelled" hides the end-date row; the order then uses year 2099,
                // and validation skips the end-date checks.
                if (isChecked) {
                    mLinerSipEndDate.setVisibility(View.GONE);
                } else {
                    mLinerSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * OnCheckedChangeListener for handling changes in investment type selection (Lump Sum or SIP).
     *
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The type comes from the child index, so the layout must keep lump sum first and SIP
            // second; another index keeps the old type but still resets the view.
            RadioButton checkedRadioButton = findViewById(checkedId);
            int idx = rgInvestOption.indexOfChild(checkedRadioButton);
            switch (idx) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(FactNewMfuTransaction.this, R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(FactNewMfuTransaction.this, R.color.colorGrey_500));
                    break;
                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(FactNewMfuTransaction.this, R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(FactNewMfuTransaction.this, R.color.colorWhite));
                    break;
            }
            // Resetting clears the scheme type, so the user has to pick it again, and that choice
            // re-fetches details with the new subType.
            refreshFullView();
        }
    };

    /**
     * Retrieves the list of folio numbers from the server based on the CAN (Common Application Number).
     * Updates the UI with the retrieved folio list.
     *
     * @return void This method does not return any value.
     */
    private void getFolioList() {
        // The folio field stays disabled with the spinner showing until a success response
        // arrives; the error listener leaves them as they are.
        pb_load_folio.setVisibility(View.VISIBLE);
        til_folio.setEnabled(false);
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            // The folio query uses the schemeId from the intent's scheme JSON, not the schid from
            // the details reply.
            String schemeId = mJsonObjectNfoScheme.optString("schemeId");
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE + "canNumber=" + mCanNumber + "&schid=" + schemeId + "&investorUid=" + uid + "&selectedUser=" + selectedUser;
            // The whole URL, including the selectedUser JSON text, is passed through
            // URLDecoder.decode before the request is made.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pb_load_folio.setVisibility(View.GONE);
                til_folio.setEnabled(true);
                // The folio list is rebuilt on every reply. The finally block calls setFolioList
                // even after a -1 status or a parse failure, so the dropdown keeps at least "New
                // Folio".
                mJsonFolioList = new ArrayList<>();
                List<String> stringList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject mJsonObjectResult = jsonObject.optJSONObject("result");
                        JSONArray jsonArrayData = mJsonObjectResult.optJSONArray("data");

                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject json = jsonArrayData.getJSONObject(i);
                            stringList.add(json.optString("folioNo"));
                            mJsonFolioList.add(json);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(FactNewMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                } finally {
                    setFolioList(stringList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError mErrorEntity = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mErrorObject = new JSONObject(mErrorEntity.getMessage());
                        Toast.makeText(FactNewMfuTransaction.this, mErrorObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                String mCookie = "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID();
                headers.put("cookie", mCookie);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(FactNewMfuTransaction.this).add(stringRequest);

    }

    /**
     * Retrieves the type of investment available for a scheme from the server.
     * Updates the UI with the available investment types.
     *
     */
    private void getInvestmentType() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");
            // subType is whatever mPurchaseType holds when the call is made; from setTopScheme
            // during onCreate that is the default "NRP".
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + "schemeGroupId=" + schemeGroupId + "&subType=" + mPurchaseType + "&investorUid=" + uid + "&selectedUser=" + selectedUser + "&hasMfuCode=true";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONObject mJsonObjectResult = jsonObject.optJSONObject("result");
                        JSONObject mJsonObjectData = mJsonObjectResult.optJSONObject("data");
                        JSONArray jsonArrayInvestmentType = mJsonObjectData.optJSONArray("allowedInvestmentTypes");
                        RadioButton radioG = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioScheTypeG);
                        RadioButton radioD = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioScheTypeD);
                        RadioButton radioDrr = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioScheTypeDRR);
                        // All three radios are hidden first, then revealed per allowed type: "G"
                        // shows the G radio, and "D" shows both the DP and DR radios. Any other
                        // value is ignored.
                        radioG.setVisibility(View.GONE);
                        radioD.setVisibility(View.GONE);
                        radioDrr.setVisibility(View.GONE);
                        if (jsonArrayInvestmentType.length() > 0) {
                            for (int i = 0; i < jsonArrayInvestmentType.length(); i++) {
                                String mInvestmentType = jsonArrayInvestmentType.getString(i);
                                if (mInvestmentType.equalsIgnoreCase("G")) {
                                    radioG.setVisibility(View.VISIBLE);
                                }
                                if (mInvestmentType.equalsIgnoreCase("D")) {
                                    radioD.setVisibility(View.VISIBLE);
                                    radioDrr.setVisibility(View.VISIBLE);
                                }
                            }
                            mTvErrorMessage.setVisibility(View.GONE);
                            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                        } else {
                            // An empty list shows the error message, and checkValidation then
                            // refuses the order while it is visible.
                            mTvErrorMessage.setVisibility(View.VISIBLE);
                            mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                            mRadioGroupSchemeType.setVisibility(View.GONE);
                            mLlHalpHart.setVisibility(View.GONE);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        // A -1 status hides the whole scheme-type section and shows the server
                        // message.
                        mLlSchemeType.setVisibility(View.GONE);
                        Toast.makeText(FactNewMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError mErrorEntity = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mErrorObject = new JSONObject(mErrorEntity.getMessage());
                        Toast.makeText(FactNewMfuTransaction.this, mErrorObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                String mCookie = "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID();
                headers.put("cookie", mCookie);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(FactNewMfuTransaction.this).add(stringRequest);
    }

    /**
     * Formats the given string by capitalizing the first letter of each word.
     *
     * @param data The string to be formatted.
     * @return The formatted string.
     */
    public String setUsername(String data) {
        // The pattern matches each run of letters, case-insensitively, and rewrites it as one
        // capital followed by lowercase letters; everything else is kept. "HALF-YEARLY" becomes
        // "Half-Yearly", an empty string stays empty, and null throws.
        StringBuffer buffer = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(data);
        while (m.find()) {
            m.appendReplacement(buffer, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(buffer).toString();
    }


    /**
     * Retrieves the details of the selected scheme from the server.
     * Updates the UI with the retrieved scheme details.
     *
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            // The query uses the current scheme type and purchase type, so one scheme group can
            // give different details for G or DP and for NRP or SIP.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + schemeGroupId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&hasMfuCode=true&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> devidendList = new ArrayList<>();
                // The dates are reset on every reply, so a failed parse below leaves an empty
                // array rather than the previous scheme's days.
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONObject mJsonObjectResult = jsonObject.optJSONObject("result");
                        JSONArray jsonArrayData = mJsonObjectResult.optJSONArray("data");
                        // The first data entry provides schid and name for the order. An empty
                        // data array takes the not-available branch below instead.
                        JSONObject firstScheme = jsonArrayData.getJSONObject(0);
                        mSchemeId = firstScheme.optString("schid");
                        mSchemeName = firstScheme.optString("name");
                        // For "G", days and frequencies come from the first entry, and the date
                        // dropdowns are rebuilt only when at least one day is allowed.
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject mJSobjectData = jsonArrayData.getJSONObject(0);
                            mSIPDateArray = mJSobjectData.optJSONArray("daysOfTheMonth");
                            JSONArray jsonArrayFrequencey = mJSobjectData.getJSONArray("frequencies");
                            for (int i = 0; i < jsonArrayFrequencey.length(); i++) {
                                String data = jsonArrayFrequencey.getString(i).toUpperCase();
                                devidendList.add(setUsername(data));
                            }
                            if (mSIPDateArray.length() > 0) {
                                // setDate must come first: it sets mDateAfter8days, which setYear
                                // reads through setMonth, and it sets mEndDate. setMonth2 must
                                // precede setYear2 so the end string has its month.
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            setFrequently(devidendList);
                        }
                        //If scheme type is Dividend
                        else {
                            // For dividend types, the date dropdowns come from the first entry
                            // without checking how many days it lists.
                            JSONObject mJSobjectData = null;
                            if (jsonArrayData != null) {
                                mJSobjectData = jsonArrayData.getJSONObject(0);
                                mSIPDateArray = mJSobjectData.optJSONArray("daysOfTheMonth");
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            mJsonDividend = new ArrayList<>();
                            // Entries without a dividend frequency are skipped in both lists,
                            // which keeps dropdown positions matching mJsonDividend indexes.
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                JSONObject json = jsonArrayData.getJSONObject(i);
                                String mDividend = json.optString("dividendFrequency");
                                if (!mDividend.equals("") && !mDividend.equalsIgnoreCase("null")) {
                                    String data = mDividend.toUpperCase();
                                    devidendList.add(setUsername(data));
                                    mJsonDividend.add(json);
                                }
                            }
                            setDividentFequency(devidendList);
                        }
                        // Hiding the error message unblocks checkValidation once a scheme type is
                        // available.
                        mTvErrorMessage.setVisibility(View.GONE);
                    } else {
                        // Any non-zero status shows "not available" and hides the dependent
                        // sections; checkValidation then rejects the order until another scheme
                        // type succeeds.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError mErrorEntity = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mErrorObject = new JSONObject(mErrorEntity.getMessage());
                        Toast.makeText(FactNewMfuTransaction.this, mErrorObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                String mCookie = "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID();
                headers.put("cookie", mCookie);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(FactNewMfuTransaction.this).add(stringRequest);
    }

    /**
     * Retrieves the list of available ARNs from the server.
     * Updates the UI with the retrieved ARN list.
     *
     */
    private void getArnList() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            // ARNs are requested for the uid in effect, with the query parameters written out in
            // the URL; the decode step matches the folio request.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE + "exchange=2&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before the request is queued and dismissed in both the success and
        // error listeners.
        final ProgressDialog mBar = ProgressDialog.show(this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mBar.dismiss();
                mJsonARNList = new ArrayList<>();
                List<String> stringList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject mJsonObjectResult = jsonObject.optJSONObject("result");
                        JSONArray jsonArrayData = mJsonObjectResult.optJSONArray("data");

                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject json = jsonArrayData.getJSONObject(i);
                            stringList.add(json.optString("arnNo"));
                            mJsonARNList.add(json);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(FactNewMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                } finally {
                    // The dropdown is built and shown only with two or more ARNs; with one,
                    // placePurchageOrder sends it directly, and with none the ARN row stays hidden.
                    if (mJsonARNList.size() > 1) {
                        setArnList(stringList);
                        mLlArn.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError mErrorEntity = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mErrorObject = new JSONObject(mErrorEntity.getMessage());
                        Toast.makeText(FactNewMfuTransaction.this, mErrorObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                String mCookie = "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID();
                headers.put("cookie", mCookie);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(FactNewMfuTransaction.this).add(stringRequest);
    }

    /**
     * Sets up the ARN spinner dropdown with the provided list.
     *
     * @param listARN The list of ARN values to be displayed in the dropdown.
     */
    private void setArnList(List listARN) {
        // The picked ARN's index is found by string match, so with duplicate numbers the first
        // match wins; mPosArn is then used as a direct index into mJsonARNList.
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, listARN);
            mSpArn.setAdapter(dataAdapter);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long itemId) {
                    String item = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < listARN.size(); i++) {
                        if (listARN.get(i).equals(item)) {
                            mPosArn = i;
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the list of payment options to be displayed in the dropdown.
     */
    private void setPaymentOption() {
        // The three options are fixed. Position 1 reveals a field hinted for a NEFT reference,
        // position 2 the same field hinted for a UPI ID, and position 0 hides it.
        try {
            final List<String> listPayOption = new ArrayList<>();
            listPayOption.add("Net Banking");
            listPayOption.add("NEFT/RTGS");
            listPayOption.add("UPI");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, listPayOption);
            mspPayNowOptions.setAdapter(dataAdapter);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long itemId) {
                    mPayNowOption = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < listPayOption.size(); i++) {
                        if (listPayOption.get(i).equals(mPayNowOption)) {
                            mPosPayNow = i;
                            break;
                        }
                    }
                    // mPosPayNow keeps its last value, so the field visibility always reflects the
                    // most recent pick.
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

    /**
     * Sets the top scheme details in the UI.
     *
     * @param objectTopScheme The JSONObject containing details of the top scheme.
     */
    private void setTopScheme(JSONObject objectTopScheme) {
        // Resets the dependent sections, then fills the scheme name and prefills the amount with
        // the scheme's lumpsumMinAmount.
        refreshFullView();
        mSpTopScheme.setText(objectTopScheme.optString("schemeGroupName"));
        mEtAmount.setText(objectTopScheme.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);
        // The ARN row shows only for brokers who already hold more than one ARN.
        if (mSession.getLoginType().equals("broker")) {
            if (mJsonARNList.size() > 1) {
                mLlArn.setVisibility(View.VISIBLE);
            } else {
                mLlArn.setVisibility(View.GONE);
            }
        } else {
            mLlArn.setVisibility(View.GONE);
        }
        // Starts the investment-type request, then the folio request via checkValidationForIIn and
        // again directly; all replies arrive asynchronously in any order.
        getInvestmentType();
        checkValidationForIIn();
        getFolioList();
    }

    /**
     * Sets the list of folio numbers in the UI.
     *
     * @param folio The list of folio numbers.
     */
    private void setFolioList(List folio) {
        // Inserting at index 0 changes the caller's list and moves every folio one place back,
        // which placePurchageOrder undoes by subtracting 1.
        folio.add(0, "New Folio");
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, folio);
            mSpFolio.setAdapter(dataAdapter);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View arg1, int position, long itemId) {
                     String mfolio = (String) parent.getItemAtPosition(position);
                     // With duplicate folio numbers the first match wins, so a later duplicate
                     // maps to the earlier folio.
                     for (int i = 0; i < folio.size(); i++) {
                         if (folio.get(i).equals(mfolio)) {
                             mPosFolio = i;
                             break;
                         }
                     }
                 }
             }
            );
            // The call at this point runs only when at least one real folio follows "New Folio".
            if (folio.size() >= 2) {
                mSpFolio.setText((String) folio.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the list of dividend frequencies in the UI.
     *
     * @param devidendList The list of dividend frequencies.
     */
    private void setDividentFequency(List devidendList) {
        // The list arrives already filtered and title-cased by getSchemeDetails. The first entry
        // is preselected, and the picked index is kept in mPosFreq.
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.spinner_dropdown, devidendList);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(dataAdapter);
            mSpDividendFrequency.setOnItemClickListener((parent, view, position, id) -> mPosFreq = devidendList.indexOf(parent.getItemAtPosition(position)));
            mPosFreq = -1;
            if (devidendList.size() > 0) {
                mSpDividendFrequency.setText((String) devidendList.get(0), false);
                mPosFreq = 0;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Validates the provided date string against the current date.
     *
     * @param dateToValidate The date string to be validated, in dd-MM-yyyy format.
     * @return true if the date parses and is not later than now, false otherwise.
     */
    public boolean validateDateFormat(String dateToValidate) {
        // Parsing is strict, so a day 31 in a 30-day month fails and returns false instead of
        // rolling into the next month.
        String dateFromat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
        sdf.setLenient(false);

        Date currentDate = new Date();
        try {
            Date enteredDate = sdf.parse(dateToValidate);
            long currentMillis = currentDate.getTime();
            long enteredMillis = enteredDate.getTime();

            // The entered date is taken at midnight, so today's date gives true because midnight
            // is earlier than now; any later date gives false.
            if (currentMillis >= enteredMillis) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Sets the list of SIP (Systematic Investment Plan) dates in the UI.
     *
     */
    private void setDate() {
        try {
            List<String> lisDate = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Each allowed day is padded to two digits, "5" becoming "05", so it can be
                // compared with the day part of the formatted date. A value that is not a number
                // throws and leaves the dropdown unset.
                lisDate.add(String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i))));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, lisDate);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(dataAdapter);
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8); // 8 days from today
            String pattern = "yyyy-MM-dd";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            mDateAfter8days = simpleDateFormat.format(mCalendar.getTime());
            String[] dayArray = mDateAfter8days.split("-");

            /*If the day 8 days ahead is not an allowed SIP day, pick the first allowed day on or after it*/
            int mPosition = 0;
            // For allowed days 01, 10 and 20 and a target of 12, the loop stops at index 2 and
            // shows "20". For a target of 25 nothing qualifies, so "01" is shown and mPosition
            // stays 0, while the start month still defaults to the month of today plus 8 days.
            if (!lisDate.contains(dayArray[2])) {
                mPosition = 0;
                for (int i = 0; i < lisDate.size(); i++) {
                    int currentDay = Integer.parseInt(dayArray[2]);
                    int spFileDay = Integer.parseInt(lisDate.get(i));
                    if (spFileDay >= currentDay) {
                        mPosition = i;
                        mSpDate.setText(lisDate.get(i), false);
                        break;
                    } else {
                        mSpDate.setText(lisDate.get(0), false);
                    }
                }
            } else {
                // An exact match uses the adapter position of the target day.
                mPosition = dataAdapter.getPosition(dayArray[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(mPosition).toString(), false);
            }
            // The end-day field copies the start day and is locked, which is why mEndDate can
            // follow mStartDate.
            mSpDate2.setText(lisDate.get(mPosition));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = lisDate.get(mPosition);
            mEndDate = lisDate.get(mPosition);
            // Picking a start day also moves the end day and rebuilds the start string from the
            // current year and month parts.
            mSpDate.setOnItemClickListener((parent, arg1, position, itemId) -> {
                mStartDate = (String) parent.getItemAtPosition(position);
                mEndDate = (String) parent.getItemAtPosition(position);
                mSpDate2.setText(mStartDate);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            // On the first load the year and month parts may still be empty here; setMonth and
            // setYear rebuild the string once they run.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list of months in the UI for SIP (Systematic Investment Plan).
     *
     */
    private void setMonth() {
        // Offers three start months: the month of today plus 8 days and the next two. If today
        // plus 8 days is in November, the list is Nov, Dec, Jan and the year list holds two years.
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> lisDate = new ArrayList<>();
            List<String> dateList = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 8); // 8 days from today
            lisDate.add(simpleDateFormat.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, 1);
            lisDate.add(simpleDateFormat.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, 1);
            lisDate.add(simpleDateFormat.format(calendar.getTime()));

            String[] monthSegmants = null;
            for (int i = 0; i < lisDate.size(); i++) {
                monthSegmants = lisDate.get(i).split("-");
                mMonthListNumber.add(monthSegmants[1]);
                // Months are shown and stored as abbreviations from formatMonth, so mStartMonth
                // holds text such as "Mar", not a number.
                dateList.add(formatMonth(monthSegmants[1]));
                int year = Integer.parseInt(monthSegmants[0]);
                if (!mYearList.contains(year + "")) {
                    mYearList.add(year + "");
                }

            }
            // setYear runs before the month adapter exists and reads mDateAfter8days, so setDate
            // must have run first.
            setYear();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, dateList);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(dataAdapter);
            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(), false);
            // The first month, the one containing today plus 8 days, is the default start month.
            mStartMonth = mSpMonth.getAdapter().getItem(0).toString();
            mSpMonth.setOnItemClickListener((parent, arg1, position, itemId) -> {
                mStartMonth = (String) parent.getItemAtPosition(position);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list of months in the UI for the end date of SIP (Systematic Investment Plan).
     *
     */
    private void setMonth2() {
        try {
            DecimalFormat mFormatter = new DecimalFormat("00");
            List<String> dateList = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            // All twelve months are offered for the end date, as "01" to "12" formatted through
            // formatMonth.
            for (int i = 1; i <= 12; i++) {
                String formated = mFormatter.format(Double.valueOf(i));
                mMonthListNumber2.add(formated);
                dateList.add(formatMonth(formated));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, dateList);
            mSpMonth2.setAdapter(dataAdapter);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.DATE, 8);

            /*end month defaults to the month one year and 8 days from today*/
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MMM-dd");
            String endYearMonth = sd.format(c.getTime());
            String[] splitYearMonth = endYearMonth.split("-");
            // The default end month is found by matching the "MMM" text against the adapter
            // entries; both come from the default-locale abbreviations, so they match. A missing
            // match gives -1 and throws into the catch.
            int mPositionForEndMonth = dataAdapter.getPosition(splitYearMonth[1]);

            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(mPositionForEndMonth).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(mPositionForEndMonth).toString();
            mSpMonth2.setOnItemClickListener((parent, arg1, position, itemId) -> {
                mEndMoth = (String) parent.getItemAtPosition(position);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list of years in the UI for SIP (Systematic Investment Plan).
     *
     */
    private void setYear() {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(dataAdapter);
            // Picks the year of today plus 8 days; when all three start months fall in one year
            // the year field is locked.
            int mPosition = dataAdapter.getPosition(mDateAfter8days.split("-")[0]);
            mSpYear.setText(mSpYear.getAdapter().getItem(mPosition).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(mPosition).toString();
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long itemId) {
                    mStartYear = (String) parent.getItemAtPosition(position);
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
                }
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the list of years in the UI for the end date of SIP (Systematic Investment Plan).
     *
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar mCa = Calendar.getInstance();
            mCa.add(Calendar.YEAR, 1);
            mCa.add(Calendar.MONTH, 1);
            // The first end year comes from today plus one year, one month and 8 days, a wider
            // step than setMonth2 uses. Near a year's end the default end month may be December
            // while the first end year is already the year after.
            mCa.add(Calendar.DATE, 8);

            /*end years start one year, one month and 8 days from today and run up to 2099*/
            SimpleDateFormat sdmy = new SimpleDateFormat("yyyy-MM-dd");
            String endYear = sdmy.format(mCa.getTime());
            String[] tempYear = endYear.split("-");

            // Years run up to 2099 inclusive, the same year "until cancelled" uses.
            for (int i = (Integer.parseInt(tempYear[0])); i <= 2099; i++) {
                mYearList2.add(i + "");
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FactNewMfuTransaction.this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(dataAdapter);
            // The first and earliest year is the default, and mSeletedEndDate is rebuilt from the
            // current end month and end day.
            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();
            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long itemId) {
                    mEndYear = (String) parent.getItemAtPosition(position);
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                }
            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
        } catch (Exception e) {

        }

    }

    /**
     * Formats a month number into a three-letter month abbreviation.
     *
     * @param month The month number as a string.
     * @return The three-letter month abbreviation.
     */
    public String formatMonth(String month) {
        // Parses a two-digit month and formats it as the default-locale short name, so "03" gives
        // "Mar"; text that fails to parse returns an empty string.
        SimpleDateFormat monthParse = new SimpleDateFormat("MM");
        SimpleDateFormat monthDisplay = new SimpleDateFormat("MMM");
        String monthName = "";
        try {
            monthName = monthDisplay.format(monthParse.parse(month));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return monthName;
    }

}
