/*
 * Collects and submits a purchase order, either a lump sum ("NRP") or a SIP, for the scheme passed
 * in the intent extras, posting it to the MFU place-order endpoint. onCreate binds views, reads
 * the investor profile and scheme JSON from the extras, and setTopScheme starts the requests for
 * allowed investment types and folios. Picking a scheme type calls updateAmountAndFreq, which
 * loads scheme details; those fill the frequency, dividend-frequency and SIP start and end date
 * dropdowns. Dropdown and radio listeners write the chosen values into shared m* fields, and
 * placePurchageOrder reads them all after checkValidation passes. Some helpers must run in order,
 * for example setDate before setMonth, because each writes fields the next one reads.
 */
package lorvabex.common.nfo.transaction;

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
 * Receives clicks for the submit button, the start-date label and the back button through onClick.
 * All other widgets get their own anonymous listeners in setListeners and in the dropdown setup
 * methods.
 */
public class NfoMfuTransaction extends AppCompatActivity implements View.OnClickListener {

    private TextView mTvNothing;
    private TextView mPurchase, mSip;
    private RadioGroup rgInvestOption;
    private RadioButton rbLumpSum, rbSip;
    private Bundle mBundle;
    /**
     * Investor profile parsed from the "dataBse" extra. Its canNumber and mfuid go into the folio
     * request and into the order body, and they are read only when profileSelected is true.
     */
    private JSONObject mJSONObjectBseProfile;
    /**
     * Scheme parsed from the "dataNfoScheme" extra. Its schemeGroupId keys the investment-type and
     * scheme-detail requests, and its schemeid keys the folio request. It stays null if the extra
     * holds malformed JSON.
     */
    private JSONObject mJsonObjectNfoScheme;
    private EditText mEtAmount;
    /**
     * Allowed SIP days of the month, taken from the first scheme-detail entry. setDate turns them
     * into two-digit strings for the start-day dropdown.
     */
    private JSONArray mSIPDateArray;
    private TextInputEditText mSpTopScheme;
    private AutoCompleteTextView mSpFolio, mSpFrequency, mSpDate, mSpMonth, mSpYear, mSpDate2, mSpMonth2, mSpYear2, mSpDividendFrequency, mSpArn, mspPayNowOptions;
    private CheckBox mCheckboxPayNow;
    private ScrollView mScrollViewMain;
    private LinearLayout mLinerPaymentOption, mLinerSipEndDate;
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    private LinearLayout mLlSchemeType;
    private TextView mTvErrorMessage;
    private LinearLayout mLlPayment;
    private LinearLayout mLlFrequemcy;
    private LinearLayout mLlHalpHart, mLlArn;
    private LinearLayout mLlDividentFreqSip;
    /**
     * mJsonARNList holds ARN objects in the same order as the ARN numbers shown in mSpArn, so an
     * index picked in the dropdown also indexes this list.
     */
    private List<JSONObject> mJsonFundList, mJsonARNList;
    private JSONObject mPlaceOderResponseObj;
    /**
     * mPaymentOption is "email" or "payNow", set by the payment radio group. It decides the
     * immediatePayment flag in the order and whether a successful response opens the payment
     * screen.
     */
    private String mPaymentOption = "email", mPaymentMode = "";
    private AppSession mSession;
    /**
     * Taken from the "profileSelected" extra and false when that key is absent. Both validation
     * paths refuse to continue while it is false.
     */
    private boolean profileSelected = false;
    /**
     * mJsonDividend is filled in step with the dividend-frequency names. mJsonFolioList is one
     * position behind the folio dropdown, because setFolioList puts "New Folio" at index 0.
     */
    private List<JSONObject> mJsonDividend, mJsonFolioList, mJsonTopSchemeList;
    /**
     * SIP start and end dates, each built as year-month-day from the dropdown parts. They are
     * rebuilt every time a day, month or year dropdown changes.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";
    /**
     * Today plus 8 days as yyyy-MM-dd. setDate and checkValidation write it, and setYear reads it
     * to choose the default start year.
     */
    private String mDateAfter8days = "";
    /**
     * "NRP" for a lump sum and "SIP" for a systematic plan. It is sent as subType in the
     * investment-type and scheme-detail requests and selects the SIP branch when the order is
     * built.
     */
    private String mPurchaseType = "NRP";
    /**
     * "G", "DP" or "DR", set from the scheme-type radio group. "G" takes the growth branches, and
     * either dividend value takes the dividend branches.
     */
    private String mSchemeType = "G";
    private RelativeLayout mRelFreqAmount;
    /**
     * Dropdown positions. -1 means nothing has been picked yet; the item listeners replace it with
     * the index of the picked text.
     */
    int posFund = -1;
    int mPosScheme = -1;
    int mPosFolio = -1;
    int mPosArn = -1;
    int mPosFreq = -1;
    int mPosFreQuency = -1;
    int mPosStartDate = -1;
    int mPosPayNow = -1;
    int mPosEndDate = -1;
    int mPosStartMonth = -1;
    int mPosEndMonth = -1;
    int mPosStartYear = -1;
    int mPosEndYear = -1;
    /**
     * Start and end date parts from the dropdowns. The month parts hold the short names produced
     * by formatMonth, not month numbers.
     */
    private String mStartDate = "", mEndDate = "";
    private String mStartMonth = "", mEndMoth = "";
    private String mStartYear = "", mEndYear = "";
    private String mFrequency = "";
    private String mPayNowOption = "";
    /**
     * mMonthListNumber keeps the numeric months next to the names shown in mSpMonth.
     * mMonthListNumber2 does the same for all twelve months of mSpMonth2.
     */
    private ArrayList<String> mMonthListNumber2;
    private ArrayList<String> mMonthListNumber;
    /**
     * mYearList holds the distinct years of the three offered start months. mYearList2 holds the
     * end years up to 2099.
     */
    private ArrayList<String> mYearList;
    private ArrayList<String> mYearList2;
    private RequestQueue requestQueue;
    private CheckBox mCheckBoxUntill;
    private EditText etUPI;
    private Calendar mCalendar;
    private TextInputLayout til_folio;

    private LinearLayout mLlDatePicker;

    private LinearLayout mLlDropDownDate;

    private LinearLayout mllPaynowOptions, mllUpiNeftField;
    private TextView mTvPopDate;
    private TextView tvUpiNeftLavel;
    /**
     * Start date picked in the popup, stored as yyyy-MM-dd. It stays empty until the user confirms
     * a date in the picker.
     */
    private String mPopUpStartDate = "";
    /**
     * True when the frequency is daily or weekly. In that case checkValidation takes the start
     * date from the popup picker instead of the dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    private LinearLayout mLlScheme;
    private LinearLayout mLlfolio;
    /**
     * CAN number and MFU id copied from the profile by checkValidationForIIn. mCanNumber is placed
     * in the folio request URL.
     */
    private String mCanNumber = "";
    private String mMfuId = "";
    /**
     * Scheme id and name from the first entry returned by getSchemeDetails. They go into the order
     * item for growth schemes.
     */
    private String mSchemeId = "";
    private String mSchemeName = "";
    ProgressBar pb_load_folio;

    /**
     * Dispatches the three views registered in setListeners. Submit runs validation, which may
     * place the order; the date label opens the popup picker; back closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                checkValidation();
                break;

            case R.id.tvLavelSelectionDate:
                datePicker();
                break;

            case R.id.ibtBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Runs setup in dependency order. Views are bound first because every later step uses them.
     * rgInvestOption is looked up before setListeners attaches to it. getDataFromBundle runs after
     * setUpInitialUi, so the folio field that setTopScheme shows is not hidden again afterwards.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfo_mfu_transaction);

        initializer();
        setUpInitialUi();
        setUpInvestmentTypeUi();
        getDataFromBundle();
        makeDropDownViews();
        setPaymentOption();
        // Only broker logins load ARNs. For any other login the order always sends an empty arnid.
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }
        setListeners();

    }

    // Keeps each key listener in the view's tag and disables typing, so the fields act as dropdowns
    private void makeDropDownViews() {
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
     * Binds every field view and creates the session and the empty ARN and dividend lists.
     * placePurchageOrder reads mJsonARNList.size() even when no ARN response arrived, so the list
     * starts empty rather than null.
     */
    private void initializer() {
        mJsonARNList = new ArrayList<>();
        mSession = AppSession.getInstance(this);
        mJsonDividend = new ArrayList<>();
        til_folio = findViewById(R.id.til_folio);
        pb_load_folio = findViewById(R.id.pb_load_folio);
        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        tvUpiNeftLavel = findViewById(R.id.tvUpiNeftLavel);
        mEtAmount = findViewById(R.id.etAmount);
        mTvNothing = findViewById(R.id.tvNothing);
        mScrollViewMain = findViewById(R.id.scrollView);
        mRadioGroupSchemeType = findViewById(R.id.rbStatusScheme);
        mLlHalpHart = findViewById(R.id.llHalpHart);
        mTvErrorMessage = findViewById(R.id.tvErrorMeesage);
        mLlScheme = findViewById(R.id.llScheme);
        mLlfolio = findViewById(R.id.llFolio);
        mLlSchemeType = findViewById(R.id.llSchemeType);
        mLlFrequemcy = findViewById(R.id.llFrequemcy);
        mLlArn = findViewById(R.id.llArn);
        mRelFreqAmount = findViewById(R.id.relFreqAmount);
        mLinerPaymentOption = findViewById(R.id.llPaymentOption);
        mRadioGroupPaymentOption = findViewById(R.id.rbPayment);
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
        mCheckboxPayNow = findViewById(R.id.cb_pay_now);
        mCheckBoxUntill = findViewById(R.id.cb_untill_cancelled);
        mLinerSipEndDate = findViewById(R.id.linearSipEndDate);

        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);

    }


    /**
     * Reads the extras. A missing "profileSelected" key gives false, and a missing "dataBse" or
     * "dataNfoScheme" string gives an empty JSONObject. Only a present scheme string reaches
     * setTopScheme, which starts the network loads. Malformed JSON is printed and leaves the
     * matching field null.
     */
    private void getDataFromBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getExtras();
        } else {
            mBundle = new Bundle();
        }
        // getExtras returns null when the activity was started without extras, so this branch
        // falls back to an empty Bundle and leaves both JSON fields null.
        if (mBundle != null) {
            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }
            if (mBundle.getString("dataBse") != null) {
                String dataBseString = mBundle.getString("dataBse");
                try {
                    if (dataBseString != null) {
                        mJSONObjectBseProfile = new JSONObject(dataBseString);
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
                String dataBseString = mBundle.getString("dataNfoScheme");
                try {
                    if (dataBseString != null) {
                        mJsonObjectNfoScheme = new JSONObject(dataBseString);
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
     * Binds the lump-sum and SIP radio group and its two buttons. This must happen before
     * setListeners, which registers onCheckedChangeListener on rgInvestOption.
     */
    private void setUpInvestmentTypeUi() {
        rgInvestOption = findViewById(R.id.rgInvestOption);
        rbLumpSum = findViewById(R.id.rbLumpSum);
        rbSip = findViewById(R.id.rbSip);
    }

    /**
     * Opens the popup start-date picker, first showing today plus 8 days. On confirm it stores
     * yyyy-MM-dd in mPopUpStartDate for validation and the order, and shows dd-MM-yyyy in
     * mTvPopDate. Example: day 5 of month index 2 in year Y stores "Y-03-05" and shows "05-03-Y".
     */
    private void datePicker() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 8);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        NumberFormat f = new DecimalFormat("00");

                        // monthOfYear from the picker is zero-based, so 1 is added before the
                        // value is padded to two digits.
                        String month = f.format(monthOfYear + 1);

                        String dayOfMonth02 = f.format(dayOfMonth);

                        mPopUpStartDate = year + "-" + month + "-" + dayOfMonth02;

                        String dateToShow = dayOfMonth02 + "-" + month + "-" + year;

                        mTvPopDate.setText(dateToShow);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        //Limit Min previous date limit from Today date

        Calendar calendarMin = Calendar.getInstance();
        datePickerDialog.setMinDate(calendarMin);

        //Limit Max to day 90 counted from the start of this month
        Calendar calendarMax = Calendar.getInstance();
        calendarMax.set(Calendar.DAY_OF_MONTH, 90);
        datePickerDialog.setMaxDate(calendarMax);

        while (calendarMin.before(calendarMax)) {

            //Disable weekends from Calendar
            int day = calendarMin.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                Calendar[] disabledDays = new Calendar[1];
                disabledDays[0] = calendarMin;
                datePickerDialog.setDisabledDays(disabledDays);
            }

            calendarMin.add(Calendar.DATE, 1);
        }

        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Daily and weekly frequencies replace the day, month and year dropdowns with the popup
     * picker. mHasShowPopDatePicker records which source checkValidation must read. Any other
     * value, including the empty initial mFrequency, shows the dropdowns.
     */
    private void setSelectedDate() {
        String selectedFrequency = mFrequency;
        if (selectedFrequency.equalsIgnoreCase("daily")
                || selectedFrequency.equalsIgnoreCase("weekly")) {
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
     * Fills the frequency dropdown with the title-cased names from getSchemeDetails. Picking one
     * stores the text in mFrequency and its first matching index in mPosFreQuency, then re-runs
     * setSelectedDate. The final setSelectedDate call uses whatever mFrequency already holds.
     * Exceptions are swallowed.
     */
    private void setFrequently(final List<String> list) {
        try {
            ArrayAdapter<String> arrayAdapterClient;
            arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, list);
            arrayAdapterClient.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(arrayAdapterClient);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The text is kept exactly as shown, for example "Monthly". placePurchageOrder
                    // lowercases it when it writes the order.
                    mFrequency = (String) parent.getItemAtPosition(position);
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).equals(mFrequency)) {
                            mPosFreQuency = index;
                            break;
                        }
                    }
                    if (list.size() > 0 && list.size() > 1) {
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
     * Copies canNumber and mfuid from the profile into mCanNumber and mMfuId, then loads folios
     * when a scheme is present. getFolioList builds its URL from mCanNumber, so this copy must
     * come first. Without a selected profile it shows a toast and loads nothing.
     */
    private void checkValidationForIIn() {

        if (profileSelected) {
            mCanNumber = mJSONObjectBseProfile.optString("canNumber");
            mMfuId = mJSONObjectBseProfile.optString("mfuid");
            if (mJsonObjectNfoScheme != null) {
                getFolioList();
            }
        } else {
            Toast.makeText(NfoMfuTransaction.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the amount, payment, ARN, help and dividend sections and clears the scheme-type
     * choice. The user must then pick a scheme type again, and that pick calls updateAmountAndFreq
     * to show the right sections. clearCheck fires the scheme-type listener with -1, which matches
     * no case.
     */
    private void refreshFullView() {
        mLlPayment.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
    }

    /**
     * Starts with every section that depends on loaded data hidden, including the folio field and
     * the pay-now option rows.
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
     * Shows the amount row and picks sections from mSchemeType and mPurchaseType. The frequency
     * row is for SIP only, and the dividend-frequency row is for non-growth types only. SIP shows
     * the help block and hides the payment-option group; lump sum does the reverse. Example: "DR"
     * with "NRP" shows dividend frequency and payment options and hides frequency. Scheme details
     * are then reloaded, because they depend on both values.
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
        if (mPurchaseType.equalsIgnoreCase("sip")) {
            mLlHalpHart.setVisibility(View.VISIBLE);
            mLinerPaymentOption.setVisibility(View.GONE);
            // The payment block is shown for SIP only while the scheme-type radio group is
            // visible, which getInvestmentType sets only when allowed types came back.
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


    /**
     * Checks run in this order and stop at the first failure: profile, scheme type, no-type
     * message, empty amount, then a SIP's end month and end year unless until-cancelled is
     * checked. A lump sum ("NRP") hides the keyboard and places the order at once. A SIP first
     * checks the start date and the plan span.
     */
    private void checkValidation() {
        if (profileSelected) {
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {

                Toast.makeText(NfoMfuTransaction.this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(NfoMfuTransaction.this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(NfoMfuTransaction.this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(NfoMfuTransaction.this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();

            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(NfoMfuTransaction.this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();

            } else {
                if (mPurchaseType.equalsIgnoreCase("NRP")) {
                    Utils.hideKeyBoardFromAnyWhere(NfoMfuTransaction.this);

                    placePurchageOrder();
                } else {
                    // All comparisons use yyyy-MM-dd parsed back to Date, so the times of day drop
                    // out and whole days are compared at midnight.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateStartbefore8days = null, currentSDate = null, currentEDate = null;

                    long diffInDays = 0;
                    try {
                        // For daily or weekly plans the popup date replaces the date composed from
                        // the dropdowns.
                        if (mHasShowPopDatePicker) {
                            mSeletedDate = mPopUpStartDate;
                        }
                        // Threshold is today plus 8 days, truncated to midnight by the format and
                        // parse. A start date on exactly that day passes the "not before" check.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 8);
                        mDateAfter8days = sdf.format(calendar.getTime());
                        dateStartbefore8days = sdf.parse(mDateAfter8days);
                        String dateStart = UtilityKotlin.covertDateString(mSeletedDate);
                        currentSDate = sdf.parse(dateStart);
                        long timeDiff = currentSDate.getTime() - dateStartbefore8days.getTime();
                        currentEDate = sdf.parse(dateStart);

                        // The span is counted in whole days by integer division. A gap of 363.9
                        // days counts as 363 and passes; 362.5 counts as 362 and fails. When
                        // until-cancelled is checked, or the end date is empty, diffInDays stays
                        // 0.
                        if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {

                            Date dateEndDate = sdf.parse(UtilityKotlin.covertDateString(mSeletedEndDate));
                            long timeDiffEnd = dateEndDate.getTime() - currentEDate.getTime();
                            diffInDays = timeDiffEnd / (1000 * 60 * 60 * 24);

                        }
                    } catch (ParseException | RuntimeException e) {
                        e.printStackTrace();
                    }

                    // The SIP messages are checked in order: a missing popup date, a start before
                    // the 8-day threshold, then an end less than 363 days after the start unless
                    // until-cancelled is checked.
                    if ((mHasShowPopDatePicker && mPopUpStartDate.equals("")) || currentSDate == null) {
                        Toast.makeText(NfoMfuTransaction.this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                    } else if (currentSDate.getTime() < dateStartbefore8days.getTime()) {
                        Toast.makeText(NfoMfuTransaction.this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                    } else if (!mCheckBoxUntill.isChecked() && diffInDays < 363) {

                        Toast.makeText(NfoMfuTransaction.this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                    } else {
                        placePurchageOrder();
                    }
                }
            }
        } else {
            Toast.makeText(NfoMfuTransaction.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the order JSON from the current selections and posts it to the MFU place-order URL
     * with the session cookie. On success it opens PaymentActivity for pay-now or
     * OrderStatusActivity otherwise. A modal indeterminate progress dialog, which cannot be
     * cancelled, stays up until the response or error listener dismisses it.
     */
    private void placePurchageOrder() {

        final ProgressDialog mBar = ProgressDialog.show(NfoMfuTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;
        JSONObject myJson = new JSONObject();
        String canNumber = "";
        String mfuId = "";
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "buyMfu");
            JSONObject selectedUser = new JSONObject();
            String uid, levelNo;
            // A logged-in broker places the order for the client held in
            // AppApplication.mJsonObjectClient. Any other login uses its own uid and levelNo from
            // the session.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();

            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            myJson.put("componentForLoader", componentForLoader);
            myJson.put("selectedUser", selectedUser);
            myJson.put("investorUid", uid);
            myJson.put("uid", uid);
            myJson.put("source", "folio");
            myJson.put("subType", mPurchaseType);
            myJson.put("type", "purchase");
            myJson.put("paymentAdded", "true");
            myJson.put("amount", mEtAmount.getText().toString());
            // The CAN and MFU id are taken from the profile only when one is selected. Otherwise
            // both are sent as empty strings.
            if (profileSelected) {
                canNumber = mJSONObjectBseProfile.optString("canNumber");
                mfuId = mJSONObjectBseProfile.optString("mfuid");
            }
            myJson.put("mfuid", mfuId);

            JSONObject objectItem1 = new JSONObject();
            objectItem1.put("amount", mEtAmount.getText().toString());
            objectItem1.put("investmentType", mSchemeType);
            objectItem1.put("can", canNumber);
            // Position 0 of the folio dropdown is "New Folio", so later positions shift back by
            // one into mJsonFolioList. Example: with dropdown ["New Folio","A","B"], picking
            // position 2 sends the folioNo of mJsonFolioList.get(1), which is "B". folioid is
            // "new" in both branches.
            if (mPosFolio <= 0) {
                objectItem1.put("folioNo", "new");
                objectItem1.put("folioid", "new");
            } else {

                if (mJsonFolioList.size() > 0) {
                    objectItem1.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
                    objectItem1.put("folioid", "new");
                }

            }
            // Dividend types take the scheme name from the mJsonDividend entry at mPosFreq. Growth
            // uses mSchemeName and also puts schid at the top level of the body.
            if (!mSchemeType.equalsIgnoreCase("G")) {
                int selectedFrequency = mPosFreq;
                JSONObject object = mJsonDividend.get(selectedFrequency);

                objectItem1.put("schid", mSchemeId);
                objectItem1.put("schemeName", object.optString("schemeGroupName"));
            } else {
                myJson.put("schid", mSchemeId);
                objectItem1.put("schemeName", mSchemeName);
                objectItem1.put("schid", mSchemeId);
            }
            // A SIP adds the installment amount, the lowercased frequency (so "Monthly" becomes
            // "monthly"), and start and end dates, each passed through
            // UtilityKotlin.covertDateString.
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                objectItem1.put("installmentAmount", mEtAmount.getText().toString().trim());
                objectItem1.put("frequency", mFrequency.toLowerCase());

                objectItem1.put("amount", mEtAmount.getText().toString().trim());

                objectItem1.put("startDate", UtilityKotlin.covertDateString(mSeletedDate));

                // Until cancelled: the end date uses year 2099 with the start month and start day.
                // Otherwise the end date is rebuilt from the three end-date parts before
                // conversion.
                if (mCheckBoxUntill.isChecked()) {
                    objectItem1.put("endDate", UtilityKotlin.covertDateString("2099" + "-" + mStartMonth + "-" + mStartDate));
                } else {
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                    objectItem1.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate));
                }
            } else {
                objectItem1.put("amount", mEtAmount.getText().toString().trim());

                if (!mSchemeType.equalsIgnoreCase("G")) {
                    objectItem1.put("frequency", mFrequency.toLowerCase());
                }
            }
            myJson.put("item", objectItem1);

            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("amount", mEtAmount.getText().toString());
            // immediatePayment is true only when the pay-now radio button chose "payNow". The
            // e-mail option sends false.
            if (mPaymentOption.equalsIgnoreCase("payNow")) {
                paymentDetails.put("immediatePayment", true);
            } else {
                paymentDetails.put("immediatePayment", false);
            }
            myJson.put("paymentDetails", paymentDetails);
            // For brokers, a single ARN is sent without any choice. With several ARNs, dropdown
            // position 0 sends an empty arnid and any other position sends that entry's arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    myJson.put("arnid", mJsonARNList.get(0).optString("arnid"));

                } else {
                    if (mPosArn == 0) {
                        myJson.put("arnid", "");
                    } else {
                        myJson.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }
            } else {
                myJson.put("arnid", "");
            }


        } catch (Exception exception) {
            if (mBar != null) {
                mBar.dismiss();
            }
        }
        JsonObjectRequest myRequest = new JsonObjectRequest(
                Request.Method.POST,
                url, myJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        try {
                            AppApplication app = (AppApplication) getApplication();
                            // A top-level status of 0 means the server handled the request. A
                            // result whose status is "failed" still opens the order status screen
                            // with the result, so the user sees the outcome. A status of -1 shows
                            // the server message in a dialog.
                            if (response.optInt("status") == 0) {
                                JSONObject jsonObject = response.optJSONObject("result");
                                if (!jsonObject.optString("status").equalsIgnoreCase("failed")) {

                                    if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                        JSONObject result = response.optJSONObject("result");
                                        // An empty result object skips the payment screen and
                                        // falls through to the order status screen.
                                        if (result.length() > 0) {

                                            // Turns the anchor markup into a bare link. Example:
                                            // "<a href='X'>Pay</a>" becomes "X'>Pay" after both
                                            // replacements, and splitting on the single quote
                                            // leaves "X" as element 0.
                                            String paymentLink = result.optString("paymentLink");
                                            String cleanLink = paymentLink.replace("<a href='", "");
                                            cleanLink = cleanLink.replace("</a>", "");
                                            String[] split = cleanLink.split("'");
                                            Intent intent = new Intent(NfoMfuTransaction.this, PaymentActivity.class);
                                            intent.putExtra("raw_data", split[0]);
                                            intent.putExtra("type", "pay_now");
                                            // PaymentActivity is started for a result with request
                                            // code 500 and receives the link as "raw_data".
                                            startActivityForResult(intent, 500);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("resultObject", jsonObject.toString());
                                            Intent intent = new Intent(NfoMfuTransaction.this, OrderStatusActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("resultObject", jsonObject.toString());
                                        Intent intent = new Intent(NfoMfuTransaction.this, OrderStatusActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();

                                    bundle.putString("resultObject", jsonObject.toString());
                                    Intent intent = new Intent(NfoMfuTransaction.this, OrderStatusActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                            } else if (response.optInt("status") == -1) {
                                app.showCommonDailog(NfoMfuTransaction.this, "Failed", response.optString("message"), "message");
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mBar != null) {
                    mBar.dismiss();
                }

                // An error body is parsed as JSON and its "error" field is shown as a toast; a
                // body that is not JSON is only printed. With no response body, only
                // NoConnectionError shows the no-internet toast, and other errors show nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = null;
                    error1 = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jobj = new JSONObject(error1.getMessage());
                        Toast.makeText(NfoMfuTransaction.this, jobj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(NfoMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }

                }


            }

        }) {
            // Every request in this screen sends a fixed User-Agent and a cookie made from the two
            // session tokens held by AppSession.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());


                return params;
            }


        };
        // Reports a 50000 ms timeout to Volley. When retry sees a 401 status, it shows the
        // session-expired dialog with the "sessionExpired" action.
        myRequest.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication app = (AppApplication) getApplication();
                    app.showCommonDailog(NfoMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(myRequest);


    }


    /**
     * Registers listeners only after all views are bound. The scheme-type group maps rbGrowth to
     * "G", rbPayRelistReinvest to "DP" and rbPayReinvest to "DR", and each pick refreshes the
     * sections and reloads scheme details.
     */
    private void setListeners() {
        findViewById(R.id.btSubmit).setOnClickListener(this);
        findViewById(R.id.ibtBack).setOnClickListener(this);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);

        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbGrowth:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.rbPayRelistReinvest:
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;

                    case R.id.rbPayReinvest:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });
        // Pay-now shows the payment-method dropdown, hides the reference field until a method is
        // picked, and rebuilds the method adapter. E-mail hides both rows.
        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbPaynow:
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
        // Until-cancelled hides the end-date row. checkValidation then skips the end month, end
        // year and span checks, and the order uses the 2099 end date.
        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLinerSipEndDate.setVisibility(View.GONE);
                } else {
                    mLinerSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * @For Get Folio List.
     */
    private void getFolioList() {
        // Shows the folio spinner and disables the folio field while loading. The URL joins the
        // CAN number, the scheme id, the investor uid and the selectedUser JSON, and is then
        // passed through URLDecoder. In the success listener the finally block always calls
        // setFolioList, so a failed or empty response still leaves a dropdown holding "New Folio".
        pb_load_folio.setVisibility(View.VISIBLE);
        til_folio.setEnabled(false);
        String url = "";

        try {
            JSONObject selectedUser = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();

            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);


            // The folio list is keyed by the scheme id of the NFO scheme, not by the schemeGroupId
            // used in the other requests.
            String schemeId = mJsonObjectNfoScheme.optString("schemeid");

            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE
                    + "canNumber=" + mCanNumber
                    + "&schid=" + schemeId
                    + "&investorUid=" + uid
                    + "&selectedUser=" + selectedUser;

            url = URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pb_load_folio.setVisibility(View.GONE);
                        til_folio.setEnabled(true);
                        // A fresh list on every response keeps mJsonFolioList in step with the
                        // names passed to setFolioList, even when an earlier load already ran.
                        mJsonFolioList = new ArrayList<>();
                        List<String> list = new ArrayList<String>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = result.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonDataObj = jsonArray.getJSONObject(i);
                                    list.add(jsonDataObj.optString("folioNo"));
                                    mJsonFolioList.add(jsonDataObj);
                                }
                            } else if (jsonObject.optInt("status") == -1) {

                                Toast.makeText(NfoMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                        } finally {
                            setFolioList(list);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = null;
                            error1 = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject jobj = new JSONObject(error1.getMessage());
                                Toast.makeText(NfoMfuTransaction.this, jobj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(NfoMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }


                        }


                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());


                return params;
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
                    AppApplication app = (AppApplication) getApplication();
                    app.showCommonDailog(NfoMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);

    }


    /**
     * @For Get Scheme Investment List.
     */
    private void getInvestmentType() {
        // Asks which investment types the scheme group allows for the current mPurchaseType and
        // shows the matching radio buttons. "G" reveals growth, and "D" reveals both dividend
        // buttons. An empty array shows the no-type message, which checkValidation treats as
        // blocking. A status of -1 hides the whole section and toasts the server message.
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid, levelNo;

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
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE
                    + "schemeGroupId=" + schemeGroupId
                    + "&subType=" + mPurchaseType
                    + "&investorUid=" + uid
                    + "&selectedUser=" + selectedUser
                    + "&hasMfuCode=" + "true";

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the URL leaves it empty, so the request goes to the error
            // listener instead of a partial address.
            url = "";
        }
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {
                                mLlSchemeType.setVisibility(View.VISIBLE);
                                JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("data");
                                JSONArray jsonArray = jsonObject2.optJSONArray("allowedInvestmentTypes");
                                RadioButton mRbGrowth = mRadioGroupSchemeType.findViewById(R.id.rbGrowth);
                                RadioButton mRbPayRelistReinvest = mRadioGroupSchemeType.findViewById(R.id.rbPayRelistReinvest);
                                RadioButton mRbPayReinvest = mRadioGroupSchemeType.findViewById(R.id.rbPayReinvest);
                                // All three buttons are hidden first, so only the types in this
                                // response remain visible. Example: ["G"] shows growth alone.
                                mRbGrowth.setVisibility(View.GONE);
                                mRbPayRelistReinvest.setVisibility(View.GONE);
                                mRbPayReinvest.setVisibility(View.GONE);
                                if (jsonArray.length() > 0) {
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        String i = jsonArray.getString(index);
                                        if (i.equalsIgnoreCase("G")) {
                                            mRbGrowth.setVisibility(View.VISIBLE);
                                        }
                                        if (i.equalsIgnoreCase("D")) {
                                            mRbPayRelistReinvest.setVisibility(View.VISIBLE);
                                            mRbPayReinvest.setVisibility(View.VISIBLE);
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
                                Toast.makeText(NfoMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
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
                            VolleyError error1 = null;
                            error1 = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject jobj = new JSONObject(error1.getMessage());
                                Toast.makeText(NfoMfuTransaction.this, jobj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(NfoMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                            }

                        }


                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());


                return params;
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
                    AppApplication app = (AppApplication) getApplication();
                    app.showCommonDailog(NfoMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);


    }

    /**
     * Title-cases every run of letters and leaves other characters as they are. Example: "HALF
     * YEARLY" becomes "Half Yearly", and "BI-WEEKLY" becomes "Bi-Weekly", because the hyphen
     * splits it into two runs.
     */
    public String setUsername(String username) {
        String cap = username;
        StringBuffer res = new StringBuffer();
        String strPtrn = "([a-z])([a-z]*)";
        Pattern ptrn = Pattern.compile(strPtrn, Pattern.CASE_INSENSITIVE);
        Matcher match = ptrn.matcher(cap);
        while (match.find()) {
            match.appendReplacement(res, match.group(1).toUpperCase() + match.group(2).toLowerCase());
        }
        cap = match.appendTail(res).toString();
        return cap;
    }

    /**
     * Loads the scheme entries for the group, the investment type and the subtype. The first entry
     * supplies schid and name. Growth schemes fill the frequency list and SIP days; dividend
     * schemes fill SIP days and the dividend-frequency list. Any status other than 0 shows the
     * not-available message and hides the amount, payment, help and dividend sections. Parse
     * errors are swallowed.
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();

            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            JSONObject jsonObjectCompoenetFromLoader = new JSONObject();
            jsonObjectCompoenetFromLoader.put("componentName", "investOnline");
            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME
                    + "schemeGroupId=" + schemeGroupId
                    + "&investmentType=" + mSchemeType//Select from scheme type, -->growth
                    + "&subType=" + mPurchaseType//SIP or Lumpsum -->sip
                    + "&hasMfuCode=" + "true"
                    + "&componentForLoader=" + jsonObjectCompoenetFromLoader.toString()
                    + "&investorUid=" + uid
                    + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<String> list = new ArrayList<String>();
                        mSIPDateArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = result.optJSONArray("data");
                                // An empty data array takes the not-available branch below.
                                JSONObject jsonDataObj = jsonArray.getJSONObject(0);
                                mSchemeId = jsonDataObj.optString("schid");
                                mSchemeName = jsonDataObj.optString("name");
                                if (mSchemeType.equalsIgnoreCase("G")) {
                                    JSONObject jsonDataObj1 = jsonArray.getJSONObject(0);
                                    mSIPDateArray = jsonDataObj1.optJSONArray("daysOfTheMonth");
                                    JSONArray frequencies = jsonDataObj1.getJSONArray("frequencies");
                                    for (int j = 0; j < frequencies.length(); j++) {
                                        String string = frequencies.getString(j);
                                        // Each frequency is upper-cased, then title-cased by
                                        // setUsername, so "monthly" ends up as "Monthly".
                                        string = string.toUpperCase();
                                        list.add(setUsername(string));
                                    }
                                    // The date dropdowns are built only when SIP days exist.
                                    // setDate must run before setMonth, because setYear, called
                                    // from setMonth, reads the mDateAfter8days value that setDate
                                    // writes.
                                    if (mSIPDateArray.length() > 0) {
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();
                                    }
                                    setFrequently(list);
                                } else {
                                    if (jsonArray != null) {
                                        JSONObject jsonDataObj1 = jsonArray.getJSONObject(0);
                                        mSIPDateArray = jsonDataObj1.optJSONArray("daysOfTheMonth");
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();

                                    }
                                    // Entries whose dividendFrequency is empty or the text "null"
                                    // are skipped in both lists, so mJsonDividend stays
                                    // index-aligned with the dropdown names.
                                    mJsonDividend = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonDataObj1 = jsonArray.getJSONObject(i);
                                        String divedendFreq = jsonDataObj1.optString("dividendFrequency");
                                        if (!divedendFreq.equals("") && !divedendFreq.equalsIgnoreCase("null")) {
                                            divedendFreq = divedendFreq.toUpperCase();
                                            list.add(setUsername(divedendFreq));

                                            mJsonDividend.add(jsonDataObj1);
                                        }
                                    }
                                    setDividentFequency(list);

                                }
                                mTvErrorMessage.setVisibility(View.GONE);
                            } else {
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
                            VolleyError error1 = null;
                            error1 = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject jobj = new JSONObject(error1.getMessage());
                                Toast.makeText(NfoMfuTransaction.this, jobj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(NfoMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }


                        }


                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());


                return params;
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
                    AppApplication app = (AppApplication) getApplication();
                    app.showCommonDailog(NfoMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);

    }


    /**
     * @For Get Arn List.
     */
    private void getArnList() {
        // Loads the broker's ARN entries, with a modal progress dialog that both listeners
        // dismiss. The dropdown is filled only when more than one ARN comes back. With exactly one
        // ARN, placePurchageOrder sends it directly.
        String url = "";

        try {
            JSONObject selectedUser = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();

            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            JSONObject jsonObjectCompoenetFromLoader = new JSONObject();
            jsonObjectCompoenetFromLoader.put("componentName", "investOnline");
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE
                    + "exchange=" + "2"
                    + "&investorUid=" + uid
                    + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog mBar = ProgressDialog.show(NfoMfuTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mBar.dismiss();

                        // The list is replaced on each response, so a status of -1 or a parse
                        // failure leaves it empty and the dropdown untouched.
                        mJsonARNList = new ArrayList<>();
                        List<String> arnList = new ArrayList<String>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONArray jsonArray = result.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonDataObj = jsonArray.getJSONObject(i);
                                    arnList.add(jsonDataObj.optString("arnNo"));
                                    mJsonARNList.add(jsonDataObj);
                                }
                            } else if (jsonObject.optInt("status") == -1) {
                                Toast.makeText(NfoMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        } finally {
                            if (mJsonARNList.size() > 1) {
                                setArnList(arnList);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBar.dismiss();

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = null;
                            error1 = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject jobj = new JSONObject(error1.getMessage());
                                Toast.makeText(NfoMfuTransaction.this, jobj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(NfoMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }


                        }


                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());


                return params;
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
                    AppApplication app = (AppApplication) getApplication();
                    app.showCommonDailog(NfoMfuTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);

    }

    /**
     * Fills the ARN dropdown and stores the picked index in mPosArn. The index comes from a text
     * search, so when two entries share the same number the first one wins.
     */
    private void setArnList(List<String> list) {
        final List listFinal = list;
        try {
            ArrayAdapter<String> arrayAdapterClient;
            arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, list);
            mSpArn.setAdapter(arrayAdapterClient);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String values = (String) parent.getItemAtPosition(position);
                    for (int index = 0; index < listFinal.size(); index++) {
                        if (listFinal.get(index).equals(values)) {
                            mPosArn = index;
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
     * Offers three pay-now methods in fixed order. Index 1 (NEFT/RTGS) and index 2 (UPI) show the
     * reference field with a matching hint, and index 0 hides it. Positions are found by text, so
     * the list order defines the meaning of mPosPayNow.
     */
    private void setPaymentOption() {
        final List finalList;

        try {
            List<String> list = new ArrayList<String>();
            list.add("Net Banking");
            list.add("NEFT/RTGS");
            list.add("UPI");
            finalList = list;
            ArrayAdapter<String> arrayAdapterClient;
            arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, list);
            mspPayNowOptions.setAdapter(arrayAdapterClient);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPayNowOption = (String) parent.getItemAtPosition(position);
                    for (int index = 0; index < finalList.size(); index++) {
                        if (finalList.get(index).equals(mPayNowOption)) {
                            mPosPayNow = index;
                            break;
                        }
                    }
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
     * Shows the scheme group name and puts its minimum lump-sum amount in the amount field. The
     * ARN row is shown only for a broker with more than one ARN already loaded. It then starts the
     * investment-type load, and checkValidationForIIn sets mCanNumber before getFolioList builds
     * its URL.
     */
    private void setTopScheme(JSONObject jsonObject) {
        refreshFullView();
        til_folio.setVisibility(View.VISIBLE);
        mSpTopScheme.setText(jsonObject.optString("schemeGroupName"));
        mEtAmount.setText(jsonObject.optString("lumpsumMinAmount"));

        if (mSession.getLoginType().equals("broker")) {
            if (mJsonARNList.size() > 1) {
                mLlArn.setVisibility(View.VISIBLE);
            } else {
                mLlArn.setVisibility(View.GONE);
            }
        } else {
            mLlArn.setVisibility(View.GONE);
        }
        getInvestmentType();
        checkValidationForIIn();
        getFolioList();

    }

    /**
     * Puts "New Folio" at index 0 of the passed list itself, then binds it. The picked text is
     * searched to set mPosFolio, so duplicate folio numbers resolve to the first match. Example:
     * ["A","B"] becomes ["New Folio","A","B"], and "A" is shown and chosen because the size is
     * at least 2.
     */
    private void setFolioList(final List<String> list) {

        list.add(0, "New Folio");
        final List listFinal = list;
        try {
            ArrayAdapter<String> arrayAdapterClient;
            arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, list);
            mSpFolio.setAdapter(arrayAdapterClient);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String values = (String) parent.getItemAtPosition(position);
                    for (int index = 0; index < listFinal.size(); index++) {
                        if (listFinal.get(index).equals(values)) {
                            mPosFolio = index;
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

    /**
     * Reads the position of the checked button inside rgInvestOption, so the layout order defines
     * the meaning: child 0 is lump sum ("NRP") and child 1 is SIP. The chosen label turns white
     * and the other grey. refreshFullView then forces a new scheme-type pick, which reloads
     * details for the new subtype.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

            int positionGender = rgInvestOption.indexOfChild(findViewById(i));
            switch (positionGender) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(NfoMfuTransaction.this, R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(NfoMfuTransaction.this, R.color.colorGrey_500));

                    break;
                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(NfoMfuTransaction.this, R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(NfoMfuTransaction.this, R.color.colorWhite));

                    break;
            }
            refreshFullView();
        }
    };

    /**
     * Shows the dividend-frequency names from getSchemeDetails, using spinner_dropdown for both
     * the item and the dropdown views. Exceptions are swallowed.
     */
    private void setDividentFequency(List<String> list) {
        try {
            ArrayAdapter<String> arrayAdapterClient;
            arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.spinner_dropdown, list);
            arrayAdapterClient.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(arrayAdapterClient);
        } catch (Exception e) {

        }
    }

    /**
     * Parses dd-MM-yyyy strictly, so an impossible day such as 31-02 fails instead of rolling into
     * the next month. It returns true only when the parsed date is not after now, and false for
     * text that fails to parse.
     */
    public boolean validateDateFormat(String pattern) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // parse the string into Date object
            df.setLenient(false);
            Date date = df.parse(pattern);
            return new Date().getTime() >= date.getTime();
        } catch (ParseException e) {
            return false;
        }
    }


    /**
     * Builds the start-day dropdown from the SIP days and defaults to the day of today plus 8
     * days. If that day is not allowed, it takes the first later allowed day; if none is later, it
     * stays on the first day. Example: days [1,10,20] with today plus 8 landing on the 15th picks
     * "20" at position 2; landing on the 25th picks "01" at position 0.
     */
    private void setDate() {
        try {
            final List<String> yearList = new ArrayList<String>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Days are padded to two digits, so "5" becomes "05", to match the day part of the
                // yyyy-MM-dd split.
                String name = String.valueOf(String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i))));
                yearList.add(name);
            }
            ArrayAdapter<String> arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, yearList);
            arrayAdapterClient.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(arrayAdapterClient);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 8);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = sdf.format(cal.getTime());
            String[] seletctedDate = mDateAfter8days.split("-");
            int position;
            if (yearList.contains(seletctedDate[2])) {
                arrayAdapterClient = (ArrayAdapter<String>) mSpDate.getAdapter(); //cast to an ArrayAdapter

                position = arrayAdapterClient.getPosition(seletctedDate[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(position).toString(), false);

            } else {
                position = 0;
                for (int i = 0; i < yearList.size(); i++) {
                    int date = Integer.parseInt(seletctedDate[2]);
                    int sipDate = Integer.parseInt(yearList.get(i));
                    if (sipDate >= date) {
                        mSpDate.setText(yearList.get(i), false);
                        position = i;
                        break;
                    } else {
                        mSpDate.setText(yearList.get(0), false);
                    }
                }

            }

            // The end day mirrors the start day and is locked, so a SIP always ends on the same
            // day of the month it starts.
            mSpDate2.setText(yearList.get(position));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = yearList.get(position);

            mEndDate = yearList.get(position);

            mSpDate.setOnItemClickListener((parent, view, position1, id) -> {
                String emptyPosition = (String) parent.getItemAtPosition(position1);
                mStartDate = emptyPosition;
                mEndDate = emptyPosition;
                mSpDate2.setText(emptyPosition);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            // On the first pass mStartYear and mStartMonth may still be empty. setMonth and
            // setYear rebuild this string once they have set their parts.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Offers three start months: the month of today plus 8 days and the two months after it. It
     * also collects the distinct years of those months for setYear. Example: a start in November
     * offers Nov, Dec and Jan, and mYearList gets both years. It defaults to the first month and
     * recomposes mSeletedDate.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<String>();
            mMonthListNumber = new ArrayList<String>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 8);

            List<String> srartDates = new ArrayList<>();
            List<String> monthList = new ArrayList<>();
            srartDates.add(sdf.format(cal.getTime()));
            // Calendar.add moves one whole month and clamps the day to the month's end, so the
            // 31st plus one month still lands in the next month and never skips one.
            cal.add(Calendar.MONTH, 1);
            srartDates.add(sdf.format(cal.getTime()));
            cal.add(Calendar.MONTH, 1);
            srartDates.add(sdf.format(cal.getTime()));

            for (int i = 0; i < srartDates.size(); i++) {
                String dateofBirth = srartDates.get(i);
                String[] separated = dateofBirth.split("-");
                mMonthListNumber.add(separated[1]);
                monthList.add(formatMonth(separated[1]));
                int year = Integer.parseInt(separated[0]);
                if (!mYearList.contains("" + year)) {
                    mYearList.add("" + year);
                }
            }
            setYear();
            ArrayAdapter<String> arrayAdapterClient = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, monthList);
            arrayAdapterClient.setDropDownViewResource(R.layout.spinner_dropdown);

            mSpMonth.setAdapter(arrayAdapterClient);

            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(), false);
            mStartMonth = mSpMonth.getAdapter().getItem(0).toString();

            mSpMonth.setOnItemClickListener((parent, view, position, id) -> {
                mStartMonth = (String) parent.getItemAtPosition(position);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;

            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Offers all twelve months for the end date. It defaults to the month of today plus one year
     * plus 8 days, found by its short name. Both this lookup and the list use default-locale MMM
     * formatting, so the names match. mEndYear may still be empty here, and setYear2 recomposes
     * mSeletedEndDate afterwards.
     */
    private void setMonth2() {
        try {
            DecimalFormat f = new DecimalFormat("00");
            List<String> mMonthList = new ArrayList<String>();
            mMonthListNumber2 = new ArrayList<String>();
            for (int i = 1; i <= 12; i++) {
                String month = f.format(i);
                mMonthListNumber2.add(month);
                mMonthList.add(formatMonth(month));

            }
            ArrayAdapter<String> arrayAdapterMonth = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, mMonthList);
            mSpMonth2.setAdapter(arrayAdapterMonth);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.DATE, 8);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            String seletctedDate = sdf.format(cal.getTime());
            String[] separated = seletctedDate.split("-");

            int position = arrayAdapterMonth.getPosition(separated[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(position).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(position).toString();

            mSpMonth2.setOnItemClickListener((parent, view, position1, id) -> {
                mEndMoth = (String) parent.getItemAtPosition(position1);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the start-year dropdown and selects the year of mDateAfter8days, which setDate must
     * already have set. When all three offered months fall in one year, the dropdown is disabled
     * because there is no choice.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> arrayAdapterYear = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(arrayAdapterYear);

            String[] seletctedDate = mDateAfter8days.split("-");

            int position = arrayAdapterYear.getPosition(seletctedDate[0]);
            mSpYear.setText(mSpYear.getAdapter().getItem(position).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(position).toString();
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


    /**
     * Lists end years from the year of today plus one year, one month and 8 days, up to 2099
     * inclusive, and defaults to the first. Example: if that year is Y, the list holds 2099 - Y +
     * 1 entries. Exceptions are swallowed.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<String>();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DATE, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String seletctedDate = sdf.format(cal.getTime());
            String[] separated = seletctedDate.split("-");

            int startYear = Integer.parseInt(separated[0]);
            for (int i = startYear; i <= 2099; i++) {
                mYearList2.add("" + i);
            }

            ArrayAdapter<String> arrayAdapterYear2 = new ArrayAdapter<String>(NfoMfuTransaction.this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(arrayAdapterYear2);

            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();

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

    /**
     * Turns a two-digit month into its short name in the default locale, so "03" becomes "Mar".
     * Text that fails to parse gives an empty string, which then ends up in the dropdown list.
     */
    public String formatMonth(String date) {
        SimpleDateFormat inFormat = new SimpleDateFormat("MM");
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM");
        String alteredDate;
        try {
            Date month = inFormat.parse(date);
            alteredDate = outFormat.format(month);
        } catch (ParseException e) {
            e.printStackTrace();
            alteredDate = "";
        }
        return alteredDate;
    }

}
