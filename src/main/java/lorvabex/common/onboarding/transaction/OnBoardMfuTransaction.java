/*
 * Drives a one-screen purchase form for a lumpsum or SIP mutual fund order through a chain of
 * server calls. onCreate binds the views and loads the fund list, plus the ARN list for broker
 * logins. Picking a fund loads its schemes. Picking a scheme loads the allowed investment types
 * and the folios. Picking an investment type loads scheme details, which fill the frequency and
 * SIP date dropdowns. Each step stores its choice in shared fields (posFund, mPosScheme,
 * mSchemeType, mStartDate and others) that later steps read, so each step assumes the earlier ones
 * have run; the purchase button then validates these fields and posts the order.
 */
package lorvabex.common.onboarding.transaction;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.google.android.material.textfield.TextInputLayout;
import com.iw.manishaggarwal.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;
import lorvabex.common.orderstatus.OrderStatusActivity;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.TimeDateUtils;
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
 * Activity that keeps every form choice in instance fields; back, purchase and the popup date
 * label all go through onClick, while dropdowns and radio groups get their own listeners in
 * setListeners and in the list binders.
 */
public class OnBoardMfuTransaction extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mLlSchemeType, mLlFrequemcy, mLinerPaymentOption, mLlDropDownDate, mLlDatePicker;
    private LinearLayout mLlArn, mLinerSipEndDate, mLlPayment, mLlDividentFreqSip;
    /**
     * Each JSON list holds the raw server objects in the same order as the strings shown in the
     * matching dropdown, so a dropdown position can be used directly as an index into it.
     */
    private List<JSONObject> mJsonFundList, mJsonTopSchemeList, mJsonFolioList, mJsonARNList;
    private List<JSONObject> mJsonDividend;
    /**
     * These are used as dropdowns; makeDropDownViews removes their key listeners so a value can
     * only come from the list.
     */
    private AutoCompleteTextView mSpFund, mSpTopScheme, mSpFolio, mSpArn, mSpFrequency;
    /**
     * Start day, month and year of a SIP, and with the suffix 2 the end day, month and year.
     */
    private AutoCompleteTextView mSpDate, mSpMonth, mSpYear, mSpDate2, mSpMonth2, mSpYear2;
    private RelativeLayout mRelFreqAmount;
    /**
     * When mCheckBoxUntill is checked the end-date row is hidden, the end-date checks in
     * checkValidation are skipped and the order carries an end date in year 2099.
     */
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    private RadioButton rbLumpSum, rbSip;
    private TextView mPurchase, mSip, mTvNothing, mTvErrorMessage, mTvPopDate;
    private Bundle mBundle;
    private AutoCompleteTextView mSpDividendFrequency;
    private LinearLayout mLlHalpHart;
    /**
     * Days of the month the chosen scheme allows as a SIP date, taken from the first entry of the
     * scheme details response; setDate turns them into the start-day dropdown.
     */
    private JSONArray mSIPDateArray;
    /**
     * mJSONObjectBseProfile comes from the bundle key dataBse and supplies canNumber and mfuid;
     * mJsonObjectNfoScheme comes from dataNfoScheme and only gates the scheme details call.
     */
    private JSONObject mJSONObjectBseProfile, mJsonObjectNfoScheme;
    private ConstraintLayout mLlScheme;
    private TextInputLayout til_folio;
    private EditText mEtAmount;
    private RequestQueue requestQueue;
    private ScrollView mScrollViewMain;
    /**
     * mPaymentOption is either "email" or "payNow"; it sets immediatePayment in the order and
     * decides whether a successful response opens the payment screen.
     */
    private String mPaymentOption = "email", mPaymentMode = "";
    /**
     * Nothing can be validated or submitted, and no folios are loaded, until this is true.
     */
    private boolean profileSelected = false;
    private RadioGroup rgInvestOption, mRadioGroupSchemeType, mRadioGroupPaymentOption;
    private JSONObject mPlaceOderResponseObj;
    /**
     * Start date built as year, month label and day joined with dashes, for example "2024-Jun-15",
     * or taken from mPopUpStartDate in popup mode.
     */
    private String mSeletedDate = "";
    /**
     * End date built the same way from the second set of dropdowns.
     */
    private String mSeletedEndDate = "";

    /**
     * Builds an ApiDataModel from the given values plus a fixed screen label, then inserts it on
     * the disk I/O executor so the database write runs off the main thread.
     */
    private void insertApiData(String apiUrl, String methodType, String jsonRequest, String apiName, String componentName) {

        ApiDataModel apiData = new ApiDataModel(apiUrl, methodType, jsonRequest, "New Purchase Screen", apiName, componentName);
        AppExecutors.getInstance().diskIO().execute(() -> db.apiDao().insertApiData(apiData));
    }

    @Override
    public void onClick(View v) {
        // Only three views register this activity as their click listener (in setListeners), so
        // any other id is ignored.
        int id = v.getId();
        if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.rlBtnPurchase) {
            checkValidation();
        } else if (id == R.id.tvLavelSelectionDate) {
            datePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board_new_mfu_transaction);
        // initializer must run first, because every later step reads the views or the mSession
        // that it assigns.
        initializer();
        setUpInitialUi();
        setUpInvestmentTypeUi();
        getDataFromBundle();
        makeDropDownViews();
        // getFundList is asynchronous; the fund dropdown it fills is where the rest of the
        // selection chain starts.
        getFundList();
        setPaymentOption();
        // Only broker logins load ARNs, so mJsonARNList is set only for brokers; the code that
        // reads it is inside broker-only branches.
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }
        // setListeners uses rgInvestOption, which setUpInvestmentTypeUi assigns, so it has to come
        // after that call.
        setListeners();
    }

    /**
     * Keeps each field's original key listener in its tag and then sets the key listener to null,
     * so no keyboard input reaches the field while list selection still works.
     */
    private void makeDropDownViews() {
        mSpFund.setTag(mSpFund.getKeyListener());
        mSpFund.setKeyListener(null);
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
     * Local database used only by insertApiData to record each request and response.
     */
    private ApiDataBase db;


    private void initializer() {

        // The application context is passed so the database holder does not keep a reference to
        // this activity.
        db = ApiDataBase.getInstance(getApplicationContext());

        mSession = AppSession.getInstance(this);
        // Starts empty so that the bounds check in placePurchageOrder has a list to test even
        // before scheme details arrive.
        mJsonDividend = new ArrayList<>();

        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        til_folio = findViewById(R.id.til_folio);
        mSpFund = findViewById(R.id.spFund);
        mSpTopScheme = findViewById(R.id.spTopScheme);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        tvUpiNeftLavel = findViewById(R.id.tvUpiNeftLavel);
        mEtAmount = findViewById(R.id.etAmount);
        mTvNothing = findViewById(R.id.tvNothing);
        mScrollViewMain = findViewById(R.id.scrollView);
        mRadioGroupSchemeType = findViewById(R.id.radioGroupSchemeType);
        mLlHalpHart = findViewById(R.id.llHalfHart);
        mTvErrorMessage = findViewById(R.id.tvErrorMessage);
        mLlScheme = findViewById(R.id.llScheme);
        mLlSchemeType = findViewById(R.id.llSchemeType);
        mLlFrequemcy = findViewById(R.id.llFreQuency);
        mLlArn = findViewById(R.id.llArn);
        mRelFreqAmount = findViewById(R.id.relFreqAmount);
        mLinerPaymentOption = findViewById(R.id.linerPaymentOption);
        mRadioGroupPaymentOption = findViewById(R.id.radioGroupPaymentOption);
        mLlPayment = findViewById(R.id.llPayment);
        mLlDividentFreqSip = findViewById(R.id.llDividentFreqSip);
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
        mCheckboxPayNow = findViewById(R.id.chkBoxPaynow);
        mCheckBoxUntill = findViewById(R.id.chkBoxUntillCancel);
        mLinerSipEndDate = findViewById(R.id.linerSipEndDate);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField= findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);
    }

    /**
     * Reads the launch extras. A missing intent or missing extras still ends with a non-null
     * mBundle. A missing JSON string gives an empty JSONObject; a malformed one is only logged,
     * and the field keeps its earlier value.
     */
    private void getDataFromBundle() {
        Intent nxtiIntent = getIntent();
        if (nxtiIntent != null)
            mBundle = nxtiIntent.getExtras();
        else
            mBundle = new Bundle();
        // getExtras returns null when the intent carries no extras, which leads to the final else
        // branch.
        if (mBundle != null) {
            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }
            // getString is checked for null before parsing, so the inner null test always sees a
            // value and its else branch is never reached.
            if (mBundle.getString("dataBse") != null) {
                String dataString = mBundle.getString("dataBse");
                try {
                    if (dataString != null) {
                        mJSONObjectBseProfile = new JSONObject(dataString);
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
                String dataString = mBundle.getString("dataNfoScheme");
                try {
                    if (dataString != null) {
                        mJsonObjectNfoScheme = new JSONObject(dataString);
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
     * Assigns the lumpsum/SIP radio group and its two buttons; the button colours are swapped
     * later by onCheckedChangeListener.
     */
    private void setUpInvestmentTypeUi() {
        rgInvestOption = findViewById(R.id.rgInvestOption);
        rbLumpSum = findViewById(R.id.rbLumpSum);
        rbSip = findViewById(R.id.rbSip);
    }

    /**
     * Opens a date picker for daily and weekly SIPs. It initially highlights the day eight days
     * ahead and allows dates from today up to a limit computed below; the chosen date is stored in
     * mPopUpStartDate as yyyy-MM-dd and shown as dd-MM-yyyy.
     */
    private void datePicker() {
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 8);
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The "00" pattern pads to two digits, and monthOfYear is zero-based. For example,
                // year 2024, month 2 and day 7 give mPopUpStartDate "2024-03-07" and the label
                // "07-03-2024".
                NumberFormat df = new DecimalFormat("00");
                String month = df.format(monthOfYear + 1);
                String day = df.format(dayOfMonth);
                mPopUpStartDate = year + "-" + month + "-" + day;
                String date = day + "-" + month + "-" + year;
                mTvPopDate.setText(date);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

        Calendar ca1 = Calendar.getInstance();
        // The minimum is today; the rule that the start date must be at least eight days ahead is
        // enforced later in checkValidation.
        dpd.setMinDate(ca1);
        int cYear = Calendar.getInstance().get(Calendar.MONTH);

        Calendar ca2 = Calendar.getInstance();
        // Setting day-of-month to 90 makes the lenient Calendar roll past the current month. In a
        // non-leap January it lands on 31 March, because January 1 plus 89 days is March 31.
        ca2.set(Calendar.DATE, 90);

        dpd.setMaxDate(ca2);
        // Weekends cannot be picked
        while (ca1.before(ca2)) {
            // In java.util.Calendar, SUNDAY is 1 and SATURDAY is 7.
            int day = ca1.get(Calendar.DAY_OF_WEEK);
            if (day == 1 || day == 7) {
                dpd.setDisabledDays(new Calendar[]{ca1});
            }
            ca1.add(Calendar.DAY_OF_MONTH, 1);
        }
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }


    /**
     * Daily and weekly frequencies switch to the popup picker; every other value, including the
     * empty initial mFrequency, shows the day/month/year dropdowns. The flag tells checkValidation
     * where the start date comes from.
     */
    private void setSelectedDate() {
        String freq = mFrequency;
        if (freq.equalsIgnoreCase("daily") || freq.equalsIgnoreCase("weekly")) {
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
     * Set only by setSelectedDate; when true, checkValidation copies mPopUpStartDate into
     * mSeletedDate before checking dates.
     */
    private boolean mHasShowPopDatePicker = false;

    /**
     * Binds the SIP frequency labels produced by getSchemeDetails. A click stores the label in
     * mFrequency, stores its first matching index, and switches the date input mode to match.
     */
    private void setFrequently(final List<String> frequently_list) {
        try {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.list_item, frequently_list);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(arrayAdapter);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The label itself, in title case such as "Monthly", becomes mFrequency;
                    // placePurchageOrder lowercases it for the request.
                    mFrequency = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < frequently_list.size(); i++) {
                        if (frequently_list.get(i).equals(mFrequency)) {
                            mPosFreQuency = i;
                            break;
                        }
                    }

                    if (frequently_list.size() > 0)
                        if (frequently_list.size() > 1)
                            mSpFrequency.setSelection(1);

                    setSelectedDate();

                }
            });
            // Runs once at bind time so the date input mode matches the current mFrequency before
            // the user makes a choice.
            setSelectedDate();

        } catch (Exception e) {

        }
    }

    /**
     * Copies the CAN and mfuid from the selected profile into fields and then loads folios.
     * mCanNumber has to be set here before getFolioList builds its URL, and folios are loaded only
     * once a scheme list exists.
     */
    private void checkValidationForIIn() {
        if (profileSelected) {
            mCanNumber = mJSONObjectBseProfile.optString("canNumber");
            mMfuId = mJSONObjectBseProfile.optString("mfuid");
            if (mJsonTopSchemeList != null && mJsonTopSchemeList.size() > 0) {
                getFolioList();
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides everything that depends on the scheme type and clears the type radio, so switching
     * between lumpsum and SIP makes the user pick the type again. clearCheck fires the type
     * listener with -1, which falls to its default case and changes nothing.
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
     * Starting layout: only the fund and scheme pickers are visible, and the sections below them
     * appear as each earlier choice is made.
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
     * Shows the amount block and sets section visibility from two choices. Dividend types (DP, DR)
     * add the dividend frequency row. SIP adds the frequency row and the SIP date area
     * (mLlHalpHart), and hides the payment option radios. Lumpsum shows the payment option radios
     * instead. It then reloads the scheme details for the new combination.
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
            // The SIP payment block is shown only when the scheme type radio group is visible,
            // which getInvestmentType allows only when the server returned at least one allowed
            // type.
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

        // getDataFromBundle always assigns this field unless parsing failed, so in practice the
        // details are fetched on every type change.
        if (mJsonObjectNfoScheme != null) {
            getSchemeDetails();
        }
    }

    /**
     * Runs the checks in a fixed order and shows a toast for the first one that fails. Lumpsum
     * orders are submitted straight away. SIP orders must also pass the start-date and
     * one-year-duration checks before placePurchageOrder runs.
     */
    private void checkValidation() {
        if (profileSelected) {
            if (posFund == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
            } else if (mPosScheme == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("NRP")) {
                Utils.hideKeyBoardFromAnyWhere(this);
                placePurchageOrder();
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date minDate = null, maxDate = null;
                long different = 0;
                try {
                    if (mHasShowPopDatePicker) {
                        mSeletedDate = mPopUpStartDate;
                    }
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 8);
                    // Formatting and then parsing today plus eight days drops the time of day. For
                    // example, on 2024-06-01 at any hour, minDate becomes 2024-06-09 00:00.
                    mDateAfter8days = format.format(c.getTime());
                    minDate = format.parse(mDateAfter8days);
                    String formatedDate = UtilityKotlin.covertDateString(mSeletedDate);
                    // The converted start date is parsed with yyyy-MM-dd, so the comparison below
                    // works at day precision.
                    maxDate = format.parse(formatedDate);
                    Date currentDate = format.parse(formatedDate);
                    if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                        // Whole days between the end and start dates; integer division drops any
                        // part of a day. For example, 2024-06-10 to 2025-06-10 gives 365 and
                        // passes, while 2024-06-10 to 2025-06-05 gives 360 and fails the 363-day
                        // check.
                        different = (format.parse(mSeletedEndDate).getTime() - currentDate.getTime()) / (24 * 60 * 60 * 1000);
                    }
                } catch (ParseException | RuntimeException e) {
                    e.printStackTrace();
                }

                // In popup mode the user must have picked a date, because mPopUpStartDate stays
                // empty until onDateSet runs.
                if ((mHasShowPopDatePicker && mPopUpStartDate.equals("")) || maxDate == null) {
                    Toast.makeText(this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                } else if (maxDate.getTime() < minDate.getTime()) {
                    Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                } else if (!mCheckBoxUntill.isChecked() && different < 363) {
                    Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                } else {
                    placePurchageOrder();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the order JSON from the current form fields and the session, posts it, and routes the
     * response. A successful pay-now order with a non-empty result opens PaymentActivity; every
     * other success or failed result opens OrderStatusActivity; a status of -1 shows a dialog.
     */
    private void placePurchageOrder() {
        // The progress dialog cannot be cancelled, and both response listeners dismiss it.
        final ProgressDialog mBar = ProgressDialog.show(OnBoardMfuTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The base URL is built from the session's broker domain and hosting path; the other
        // requests in this class build theirs the same way.
        final String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;
        JSONObject jReq = new JSONObject();
        try {
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "buyMfu");

            JSONObject selectedUser = new JSONObject();
            // A logged-in broker places the order for the client held in
            // AppApplication.mJsonObjectClient, so that client's uid and level replace the
            // session's own.
            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            jReq.put("componentForLoader", componentForLoader);
            jReq.put("selectedUser", selectedUser);
            jReq.put("investorUid", uid);
            jReq.put("uid", uid);
            jReq.put("source", "folio");
            jReq.put("subType", mPurchaseType);
            jReq.put("type", "purchase");
            jReq.put("paymentAdded", "true");
            jReq.put("amount", mEtAmount.getText().toString());

            String canNumber = "", mfuid = "";
            // checkValidation calls this method only when profileSelected is true, so in practice
            // these come from the profile passed in the bundle.
            if (profileSelected) {
                canNumber = mJSONObjectBseProfile.optString("canNumber");
                mfuid = mJSONObjectBseProfile.optString("mfuid");
            }
            jReq.put("mfuid", mfuid);

            JSONObject jObjItem = new JSONObject();

            jObjItem.put("amount", mEtAmount.getText().toString());
            jObjItem.put("investmentType", mSchemeType);
            jObjItem.put("can", canNumber);
            // Folio position 0 is the "New Folio" row that setFolioList inserts, so real folios
            // are offset by one. For example, with rows "New Folio", "F1", "F2", position 2 reads
            // mJsonFolioList.get(1), which is F2.
            if (mPosFolio <= 0) {
                jObjItem.put("folioNo", "new");
                jObjItem.put("folioid", "new");
            } else {
                if (mJsonFolioList.size() > 0) {
                    jObjItem.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
                    jObjItem.put("folioid", "new");
                }
            }
            String fundCode = "", schemeName = "";
            if (!mSchemeType.equalsIgnoreCase("G")) {
                int position = mPosFreq;
                if (position >= 0 && position < mJsonDividend.size()) {
                    JSONObject jsonObject = mJsonDividend.get(position);
                    mSchemeId = jsonObject.optString("schid");
                }
                // Both branches send mSchemeId and mSchemeName, which come from the first entry of
                // the latest getSchemeDetails response, or for a dividend type from the chosen
                // dividend frequency's entry (its schid).
                jObjItem.put("schid", mSchemeId);
                jObjItem.put("schemeName", mSchemeName);
            } else {
                fundCode = mJsonTopSchemeList.get(mPosScheme).optString("schemeid");
                schemeName = mJsonTopSchemeList.get(mPosScheme).optString("schemeGroupName");
                jObjItem.put("schemeName", mSchemeName);

                jObjItem.put("schid", mSchemeId);

            }
            // SIP orders add an instalment amount, a lowercased frequency ("Monthly" becomes
            // "monthly") and start and end dates passed through UtilityKotlin.covertDateString.
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                jObjItem.put("installmentAmount", mEtAmount.getText().toString().trim());
                jObjItem.put("frequency", mFrequency.toLowerCase());
                jObjItem.put("amount", mEtAmount.getText().toString().trim());
                jObjItem.put("startDate", UtilityKotlin.covertDateString(mSeletedDate));
                if (mCheckBoxUntill.isChecked()) {
                    // An order that runs until cancelled gets an end date in year 2099 with the
                    // start month and day.
                    jObjItem.put("endDate", UtilityKotlin.covertDateString("2099-" + mStartMonth + "-" + mStartDate));
                } else {
                    // The end date is rebuilt from the current dropdown values at submit time, so
                    // the field matches what is sent.
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                    jObjItem.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate));
                }
            } else {
                jObjItem.put("amount", mEtAmount.getText().toString().trim());
                // Lumpsum dividend orders also carry the frequency string.
                if (!mSchemeType.equalsIgnoreCase("G")) {
                    jObjItem.put("frequency", mFrequency.toLowerCase());
                }
            }
            jReq.put("item", jObjItem);

            JSONObject paymentDetailsObj = new JSONObject();
            paymentDetailsObj.put("amount", mEtAmount.getText().toString());
            // immediatePayment is true only for payNow; the email option sends false.
            if (mPaymentOption.equalsIgnoreCase("payNow")) {
                paymentDetailsObj.put("immediatePayment", true);
            } else {
                paymentDetailsObj.put("immediatePayment", false);
            }
            jReq.put("paymentDetails", paymentDetailsObj);

            // For brokers, a single ARN is always sent. With several ARNs, none picked sends an
            // empty arnid and a picked position sends that entry's arnid; non-broker logins
            // always send an empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    jReq.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {
                    if (mPosArn == -1) {
                        jReq.put("arnid", "");
                    } else {
                        jReq.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }
            } else {
                jReq.put("arnid", "");
            }
        } catch (Exception e) {
            if (mBar != null) {
                mBar.dismiss();
            }
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jReq,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // Records the call in the local API log before the response is handled.
                        insertApiData(url, "GET REQUEST IN BODY OF URL", response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_ORDER_MFU);
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        try {


                            AppApplication appApplication = (AppApplication) getApplication();
                            // A top-level status of 0 means the server accepted the request;
                            // result.status then tells whether the order itself failed.
                            if (response.optInt("status") == 0) {
                                JSONObject resultObj = response.optJSONObject("result");
                                if (!resultObj.optString("status").equalsIgnoreCase("failed")) {
                                    if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                        JSONObject jsonObject = response.optJSONObject("result");
                                        if (jsonObject.length() > 0) {
                                            // Reduces an anchor tag to its href. For example, "<a
                                            // href='link'>Pay</a>" becomes "link'>Pay" after the
                                            // two replacements, and splitting on the single quote
                                            // leaves "link" at index 0.
                                            String data = jsonObject.optString("paymentLink");
                                            data = data.replace("<a href='", "");
                                            data = data.replace("</a>", "");
                                            String[] allData = data.split("'");
                                            Intent intent = new Intent(OnBoardMfuTransaction.this, PaymentActivity.class);
                                            intent.putExtra("raw_data", allData[0]);
                                            intent.putExtra("type","pay_now");
                                            // PaymentActivity is started for a result with request
                                            // code 500, with the type "pay_now".
                                            startActivityForResult(intent, 500);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("resultObject", resultObj.toString());
                                            Intent intent = new Intent(OnBoardMfuTransaction.this, OrderStatusActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("resultObject", resultObj.toString());
                                        Intent intent = new Intent(OnBoardMfuTransaction.this, OrderStatusActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }


                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("resultObject", resultObj.toString());
                                    Intent intent = new Intent(OnBoardMfuTransaction.this, OrderStatusActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } else if (response.optInt("status") == -1) {
                                // A status of -1 shows the server's message in the application's
                                // common dialog with the title "Failed".
                                appApplication.showCommonDailog(OnBoardMfuTransaction.this, "Failed", response.optString("message"), "message");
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

                // When the server sent an error body, it is parsed as JSON and its "error" field
                // is shown; a body that is not JSON is only logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may take up to 50000 ms.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                throw error;
            }
        };
        jsonObjectRequest.setRetryPolicy(policy);
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    private String mCanNumber = "";
    private String mDateAfter8days = "";

    /**
     * Wires the button clicks and the radio and checkbox listeners; each listener writes the
     * shared fields that later requests and checkValidation read.
     */
    private void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rlBtnPurchase).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        // The three scheme-type radios map to "G", "DP" and "DR"; each choice refreshes the
        // visible sections and reloads scheme details for that type.
        mRadioGroupSchemeType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioGeneral:
                    mSchemeType = "G";
                    updateAmountAndFreq();
                    break;
                case R.id.radioPayout:
                    mSchemeType = "DP";
                    updateAmountAndFreq();
                    break;
                case R.id.radioReinvest:
                    mSchemeType = "DR";
                    updateAmountAndFreq();
                    break;
                default:
                    break;
            }
        });
        // Pay now shows the pay-now method dropdown and rebinds its adapter; email hides both
        // pay-now rows.
        mRadioGroupPaymentOption.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioPayNow:
                    mPaymentOption = "payNow";
                    mllPaynowOptions.setVisibility(View.VISIBLE);
                    mllUpiNeftField.setVisibility(View.GONE);
                    setPaymentOption();
                    break;

                case R.id.radioEmailLetter:
                    mPaymentOption = "email";
                    mllPaynowOptions.setVisibility(View.GONE);
                    mllUpiNeftField.setVisibility(View.GONE);
                    break;

            }
        });

        // Checking "until cancelled" hides the end-date row; unchecking it brings the row back.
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
     * The checked button is identified by its child index in the group, so layout order matters:
     * the first child is lumpsum ("NRP") and the second is SIP. Any change resets the downstream
     * sections through refreshFullView.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedid) {
            switch (rgInvestOption.indexOfChild(findViewById(checkedid))) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(OnBoardMfuTransaction.this, R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(OnBoardMfuTransaction.this, R.color.colorGrey_500));
                    break;

                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(OnBoardMfuTransaction.this, R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(OnBoardMfuTransaction.this, R.color.colorWhite));
                    break;
            }

            refreshFullView();

        }

    };

    /**
     * Requests the fund list for the effective investor and always binds the fund dropdown
     * afterwards, even when the response fails to parse or reports an error, in which case the
     * list is empty.
     */
    private void getFundList() {

        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");

            // The query carries the sort order, a loader component name, the investor uid and the
            // selectedUser JSON, all concatenated as raw text.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_LIST_NSE
                    + "orderBy=name&orderByDesc=false&" + "componentForLoader=" + componentForLoader.toString() + "&investorUid=" + uid +
                    "&selectedUser=" + selectedUser.toString();

            // Decoding turns any percent escapes and plus signs in the joined string into plain
            // characters before the URL is handed to Volley.
            url = URLDecoder.decode(url, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FUND_LIST_NSE);

                // Both lists are rebuilt on every response and filled in the same order, so an
                // index into fundList also selects the matching mJsonFundList object.
                mJsonFundList = new ArrayList<>();
                List<String> fundList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fundObject = jsonArray.getJSONObject(i);
                            fundList.add(fundObject.optString("fundName"));
                            mJsonFundList.add(fundObject);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the dropdown is rebound even after an exception; the list
                    // is then empty or partly filled.
                    setFundList(fundList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }

        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                // When a retry is triggered with a 401 status, the session-expired dialog is shown
                // through the application object.
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(OnBoardMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

        };

        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the schemes of the fund at posFund, filtered to those with an MFU code, and binds
     * them to the scheme dropdown.
     */
    private void getSchemeList() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestmentTable");

            JSONArray filterArray = new JSONArray();
            JSONObject filterObj1 = new JSONObject();

            // With no funds loaded, the method shows a toast and returns before any request is
            // built.
            if (mJsonFundList.size() > 0) {
                filterObj1.put("fundid", mJsonFundList.get(posFund).optString("fundid"));
            } else {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
                return;
            }
            filterArray.put(filterObj1);

            // The filter is a one-element JSON array holding the fundid; pageSize=1000 with
            // currentPage=1 asks for the whole list in one page.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_LIST_NSE
                    + "filters=" + filterArray + "&orderBy=schemeName&orderByDesc=false&hasMfuCode=true&pageSize=1000&currentPage=1&componentForLoader="
                    + componentForLoader.toString() + "&investorUid=" + uid + "&selectedUser=" + selectedUser;

            url = URLDecoder.decode(url, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TOP_SCHEME_LIST_NSE);

                // Rebuilt per response in the same order as schemeList, so mPosScheme indexes both
                // lists.
                mJsonTopSchemeList = new ArrayList<>();
                List<String> schemeList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fundObject = jsonArray.getJSONObject(i);
                            schemeList.add(fundObject.optString("schemeGroupName"));
                            mJsonTopSchemeList.add(fundObject);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                } finally {
                    // Always rebinds, with an empty list if the response was an error or could not
                    // be parsed.
                    setTopSchemeList(schemeList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }

        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(OnBoardMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

        };

        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Binds fund names. A click resolves the name to its first matching index in posFund, clears
     * the scheme text, fetches schemes, and resets ARN, folio, amount and scheme-type sections so
     * they cannot keep values from the previous fund.
     */
    private void setFundList(final List<String> fundDetailList) {

        try {

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, fundDetailList);
            mSpFund.setAdapter(arrayAdapter);
            mSpFund.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String filterFund = (String) parent.getItemAtPosition(position);

                    // When two funds share a name, the first index is used.
                    for (int i = 0; i < fundDetailList.size(); i++) {
                        if (fundDetailList.get(i).equals(filterFund)) {
                            posFund = i;
                            break;
                        }
                    }

                    mSpTopScheme.setText("");
                    getSchemeList();
                    mLlScheme.setVisibility(View.VISIBLE);
                    mLlSchemeType.setVisibility(View.GONE);

                    if (mSession.getLoginType().equals("broker")) {

                        // The ARN picker appears only for brokers with more than one ARN; with
                        // exactly one, placePurchageOrder sends it without asking.
                        if (mJsonARNList.size() > 1) {
                            mLlArn.setVisibility(View.VISIBLE);
                        } else {
                            mLlArn.setVisibility(View.GONE);
                        }
                    } else {
                        mLlArn.setVisibility(View.GONE);
                    }

                    til_folio.setVisibility(View.GONE);
                    mRelFreqAmount.setVisibility(View.GONE);
                    mRadioGroupSchemeType.clearCheck();
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Binds scheme names. A click stores mPosScheme, shows the folio field, requests the allowed
     * investment types, and, if a profile is selected, loads the folios.
     */
    private void setTopSchemeList(final List<String> schemeDetailList) {

        try {

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, schemeDetailList);
            mSpTopScheme.setAdapter(arrayAdapter);
            mSpTopScheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String filterScheme = (String) parent.getItemAtPosition(position);

                    for (int i = 0; i < schemeDetailList.size(); i++) {
                        if (schemeDetailList.get(i).equals(filterScheme)) {
                            mPosScheme = i;
                            break;
                        }
                    }

                    til_folio.setVisibility(View.VISIBLE);

                    // Both calls read mPosScheme, so it has to be stored before them; their
                    // responses arrive asynchronously and in any order.
                    getInvestmentType();
                    checkValidationForIIn();
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Loads the investor's folios for the chosen scheme and CAN, then always binds the folio
     * dropdown with a "New Folio" row first.
     */
    private void getFolioList() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            // mCanNumber must already be set by checkValidationForIIn; otherwise the canNumber
            // parameter is empty.
            String schid = mJsonTopSchemeList.get(mPosScheme).optString("schemeid");

            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE
                    + "canNumber=" + mCanNumber + "&schid=" + schid + "&investorUid=" + uid +
                    "&selectedUser=" + selectedUser;

            url = URLDecoder.decode(url, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FOLIO_LIST_NSE);

                // Rebuilt per response; mJsonFolioList has no "New Folio" entry, which is why
                // placePurchageOrder subtracts one from the position.
                mJsonFolioList = new ArrayList<>();
                List<String> folioList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fundObject = jsonArray.getJSONObject(i);
                            folioList.add(fundObject.optString("folioNo"));
                            mJsonFolioList.add(fundObject);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setFolioList(folioList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }

        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(OnBoardMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

        };

        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Asks which investment types the chosen scheme group allows for the current purchase type,
     * and shows only the matching radio buttons.
     */
    private void getInvestmentType() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            String fundGroupId = mJsonTopSchemeList.get(mPosScheme).optString("schemeGroupId");
            // Unlike the other requests, this URL is sent without the decode step.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE
                    + "schemeGroupId=" + fundGroupId + "&subType=" + mPurchaseType + "&investorUid=" + uid + "&selectedUser=" + selectedUser +
                    "&hasMfuCode=true";

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_INVESTMENT_TYPE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONObject mJsonObjectResult = jsonObject.optJSONObject("result");
                        JSONObject dataObj = mJsonObjectResult.optJSONObject("data");
                        JSONArray allowedInvsType = dataObj.optJSONArray("allowedInvestmentTypes");
                        RadioButton radioGeneral = mRadioGroupSchemeType.findViewById(R.id.radioGeneral);
                        RadioButton radioPayout = mRadioGroupSchemeType.findViewById(R.id.radioPayout);
                        RadioButton radioReinvest = mRadioGroupSchemeType.findViewById(R.id.radioReinvest);

                        // All three radios are hidden first, so only types named in the current
                        // response stay visible.
                        radioGeneral.setVisibility(View.GONE);
                        radioPayout.setVisibility(View.GONE);
                        radioReinvest.setVisibility(View.GONE);

                        if (allowedInvsType.length() > 0) {
                            for (int i = 0; i < allowedInvsType.length(); i++) {
                                String investmentType = allowedInvsType.getString(i);
                                // "G" enables the general option; "D" enables both payout and
                                // reinvest, which become "DP" and "DR" when chosen.
                                if (investmentType.equalsIgnoreCase("G")) {
                                    radioGeneral.setVisibility(View.VISIBLE);
                                }

                                if (investmentType.equalsIgnoreCase("D")) {
                                    radioPayout.setVisibility(View.VISIBLE);
                                    radioReinvest.setVisibility(View.VISIBLE);
                                }
                            }
                            mTvErrorMessage.setVisibility(View.GONE);
                            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                        } else {
                            // An empty type list shows the error text, which checkValidation
                            // treats as a block on submitting.
                            mTvErrorMessage.setVisibility(View.VISIBLE);
                            mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                            mRadioGroupSchemeType.setVisibility(View.GONE);
                            mLlHalpHart.setVisibility(View.GONE);

                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        // A status of -1 hides the whole scheme-type section and shows the server
                        // message.
                        mLlSchemeType.setVisibility(View.GONE);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }

        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(OnBoardMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

        };

        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Title-cases each run of letters and leaves other characters as they are. For example, "HALF
     * YEARLY" becomes "Half Yearly" and "ABC123DEF" becomes "Abc123Def".
     */
    public String setUsername(String input) {
        StringBuffer resultString = new StringBuffer();
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        // appendReplacement copies the text before each match and then the rewritten word;
        // appendTail adds what follows the last match.
        while (matcher.find())
            matcher.appendReplacement(
                    resultString, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        matcher.appendTail(resultString);

        return resultString.toString();
    }


    /**
     * Fetches the concrete scheme for the chosen group, investment type and purchase type. It
     * stores its id and name and fills the SIP date dropdowns and either the SIP frequency list or
     * the dividend frequency list.
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");

            // Despite the variable name, the value is the schemeGroupId of the selected scheme
            // row.
            String schemeId = mJsonTopSchemeList.get(mPosScheme).optString("schemeGroupId");

            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME
                    + "schemeGroupId=" + schemeId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&hasMfuCode=true&componentForLoader=" + componentForLoader.toString() +
                    "&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();

            url = URLDecoder.decode(url, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TARGET_SCHEME);

                List<String> list = new ArrayList<>();
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        JSONArray dataArray = resultObj.optJSONArray("data");
                        // The first data entry supplies mSchemeId and mSchemeName for both growth
                        // and dividend types.
                        JSONObject schemeObj = dataArray.getJSONObject(0);
                        mSchemeId = schemeObj.optString("schid");
                        mSchemeName = schemeObj.optString("name");
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject jPos = dataArray.getJSONObject(0);
                            mSIPDateArray = jPos.optJSONArray("daysOfTheMonth");
                            JSONArray frequencies = jPos.getJSONArray("frequencies");
                            for (int j = 0; j < frequencies.length(); j++) {
                                // Frequencies are upper-cased and then title-cased, so "monthly"
                                // becomes "Monthly", which setSelectedDate compares without regard
                                // to case.
                                String s = frequencies.getString(j).toUpperCase();
                                list.add(setUsername(s));
                            }

                            // The date dropdowns are built only when the scheme lists SIP days;
                            // otherwise they keep their previous contents.
                            if (mSIPDateArray.length() > 0) {
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }

                            setFrequently(list);

                        } else {
                            // For dividend types, the date dropdowns are always rebuilt from the
                            // first entry.
                            if (dataArray != null) {
                                JSONObject jPos = dataArray.getJSONObject(0);
                                mSIPDateArray = jPos.optJSONArray("daysOfTheMonth");

                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }

                            // mJsonDividend and list grow together, so a dividend dropdown
                            // position indexes the matching scheme object.
                            mJsonDividend = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject scheme = dataArray.getJSONObject(i);
                                String dividendFrequency = scheme.optString("dividendFrequency");
                                // Entries with an empty dividend frequency or the text "null" are
                                // skipped and get no dropdown row.
                                if (!dividendFrequency.equals("") && !dividendFrequency.equalsIgnoreCase("null")) {
                                    dividendFrequency = dividendFrequency.toUpperCase();
                                    list.add(setUsername(dividendFrequency));
                                    mJsonDividend.add(scheme);
                                }
                            }

                            setDividentFequency(list);
                        }

                        mTvErrorMessage.setVisibility(View.GONE);
                    } else {
                        // Any non-zero status marks the combination as not available and hides
                        // every section after the scheme-type choice.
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
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }

        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(OnBoardMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

        };

        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the broker's ARNs under a blocking progress dialog; the dropdown is bound only when
     * there is more than one ARN.
     */
    private void getArnList() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = mSession.getUid();
            String levelNo = mSession.getLevelNo();

            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");


            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE
                    + "exchange=2&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();

            url = URLDecoder.decode(url, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        // The dialog is shown before the request is queued and is dismissed in both the success
        // and the error listener.
        final ProgressDialog mBar = ProgressDialog.show(OnBoardMfuTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_ARN_LIST_NSE);

                mBar.dismiss();
                mJsonARNList = new ArrayList<>();
                List<String> arnList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fundObject = jsonArray.getJSONObject(i);
                            arnList.add(fundObject.optString("arnNo"));
                            mJsonARNList.add(fundObject);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                } finally {

                    // With one ARN the picker stays unbound and hidden, and placePurchageOrder
                    // uses entry 0 directly.
                    if (mJsonARNList.size() > 1) {
                        setArnList(arnList);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errorMessage = volleyError.getMessage();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorMessage);
                        Toast.makeText(OnBoardMfuTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardMfuTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }

        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error)
                    throws VolleyError {
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(OnBoardMfuTransaction.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

        };

        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Binds ARN numbers; a click stores the first index whose text matches, which
     * placePurchageOrder reads as mPosArn.
     */
    private void setArnList(final List<String> arnDetailList) {

        try {

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, arnDetailList);
            mSpArn.setAdapter(arrayAdapter);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String arnNo = (String) parent.getItemAtPosition(position);

                    for (int i = 0; i < arnDetailList.size(); i++) {
                        if (arnDetailList.get(i).equals(arnNo)) {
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
     * Pay-now method dropdown and the extra UPI or NEFT input row that appears for some methods.
     */
    private AutoCompleteTextView mspPayNowOptions;
    private LinearLayout mllPaynowOptions,mllUpiNeftField;
    private String mPayNowOption = "";
    private EditText etUPI;
    private TextView tvUpiNeftLavel;

    /**
     * Fills the pay-now methods in a fixed order. A click stores the method and its index: index 1
     * (NEFT/RTGS) asks for a reference number, index 2 (UPI) asks for a UPI ID, and index 0 hides
     * the extra field.
     */
    private void setPaymentOption() {
        List<String> paynowOptionList =null;
        try {
            paynowOptionList = new ArrayList<>();
            paynowOptionList.add("Net Banking");
            paynowOptionList.add("NEFT/RTGS");
            paynowOptionList.add("UPI");

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, paynowOptionList);
            mspPayNowOptions.setAdapter(arrayAdapter);
            List<String> finalPaynowOptionList = paynowOptionList;
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPayNowOption= (String) parent.getItemAtPosition(position);
                    for (int i = 0; i< finalPaynowOptionList.size(); i++) {
                        if ( finalPaynowOptionList.get(i).equals(mPayNowOption)) {
                            mPosPayNow = i;
                            break;
                        }
                    }
                    if (mPosPayNow==1){
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("NEFT Reference number");
                    }else if(mPosPayNow==2){
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("UPI ID");
                    }else {
                        mllUpiNeftField.setVisibility(View.GONE);

                    }
                }
            });

        } catch (Exception e) {

        }
    }
    /**
     * Prefills the form from a scheme JSON object: it resets the sections, sets the scheme name
     * and the lumpsum minimum amount, then requests the investment types and folios for the
     * current mPosScheme.
     */
    private void setTopScheme(final JSONObject jsonObject) {

        refreshFullView();
        mSpTopScheme.setText(jsonObject.optString("schemeGroupName"));
        mEtAmount.setText(jsonObject.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);

        getInvestmentType();
        checkValidationForIIn();
        getFolioList();
    }

    /**
     * Adds "New Folio" at position 0 of the list it is given, binds it, and records clicks in
     * mPosFolio; real folios therefore start at position 1.
     */
    private void setFolioList(List<String> FolioList) {

        // This changes the caller's list in place, which is the same folioList built in
        // getFolioList.
        FolioList.add(0, "New Folio");

        try {

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, FolioList);
            mSpFolio.setAdapter(arrayAdapter);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String folioString = (String) parent.getItemAtPosition(position);

                    for (int i = 0; i < FolioList.size(); i++) {
                        if (FolioList.get(i).equals(folioString)) {
                            mPosFolio = i;
                            break;
                        }
                    }
                }
            });

            if (FolioList.size() >= 2) {
                mSpFolio.setText(FolioList.get(1), false);
                mPosFolio = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the dividend frequency labels; no click listener is attached here.
     */
    private void setDividentFequency(final List<String> listDividentFrequency) {
        try {

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown, listDividentFrequency);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(arrayAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only for a strict dd-MM-yyyy date that is not later than now. For example,
     * "31-02-2020" fails to parse because leniency is off and gives false, and a future date also
     * gives false.
     */
    public boolean validateDateFormat(String dob) {
        String DATE_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setLenient(false);
        try {
            //if not valid, it will throw ParseException
            //Date Of Birth
            Date DOB = sdf.parse(dob);
            Date today = new Date();

            if (today.getTime() < DOB.getTime())
                return false;
            else
                return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Assigned in setDate as today plus eight days; its formatted form is kept in mDateAfter8days.
     */
    private Calendar mCalendar;

    /**
     * Builds the zero-padded start-day dropdown from mSIPDateArray and picks a default day based
     * on the date eight days ahead. The end day copies the start day, and the first mSeletedDate
     * is composed. This must run before setMonth, because setYear reads the mDateAfter8days
     * written here.
     */
    private void setDate() {
        try {
            List<String> dateList = new ArrayList<>();

            for (int i = 0; i < mSIPDateArray.length(); i++) {
                int day = Integer.parseInt(mSIPDateArray.getString(i));
                // Days are padded to two digits, for example 5 becomes "05", so they match the day
                // part of a yyyy-MM-dd string.
                dateList.add(String.format("%02d", day));
            }


            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, dateList);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(arrayAdapter);

            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = df.format(mCalendar.getTime());
            String[] strings = mDateAfter8days.split("-");

            int pos = 0;
            // If the target day is listed it is used as it is. Otherwise the first entry, in list
            // order, that is at least the target day is used, or entry 0 if there is none. For
            // example, with days 01, 10, 20 and a target of the 12th the default is "20"; with a
            // target of the 25th it is "01".
            if (!dateList.contains(strings[2])) {
                for (int j = 0; j < dateList.size(); j++) {
                    int nextDay = Integer.parseInt(strings[2]);
                    int nextDatelistDay = Integer.parseInt(dateList.get(j));

                    if (nextDatelistDay >= nextDay) {
                        mSpDate.setText(dateList.get(j), false);
                        pos = j;
                        break;
                    } else {
                        mSpDate.setText(dateList.get(0), false);
                        pos = 0;
                    }
                }
            } else {
                pos = arrayAdapter.getPosition(strings[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(pos).toString(), false);
            }

            // The end day always equals the start day and cannot be edited; the start-day click
            // listener keeps the two in step.
            mSpDate2.setText(dateList.get(pos));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = dateList.get(pos);
            mEndDate = dateList.get(pos);


            mSpDate.setOnItemClickListener((parent, view, position, id) -> {
                mStartDate = (String) parent.getItemAtPosition(position);
                mEndDate = mStartDate;
                mSpDate2.setText(mEndDate);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            // The month and year may still be empty here; setMonth and setYear compose
            // mSeletedDate again once they are filled.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private ArrayList<String> mYearList, mMonthListNumber, mMonthListNumber2;

    /**
     * Offers three start months: the month of today plus eight days and the two months after it.
     * It collects their distinct years for setYear, selects the first month, and composes
     * mSeletedDate again.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> dataList = new ArrayList<>();
            ArrayList<String> monthList = new ArrayList<>();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            // For example, on 2024-12-01 the dates are 2024-12-09, 2025-01-09 and 2025-02-09,
            // which give the months Dec, Jan and Feb and the years 2024 and 2025.
            c.add(Calendar.DAY_OF_MONTH, 8);
            dataList.add(df.format(c.getTime()));
            c.add(Calendar.MONTH, 1);
            dataList.add(df.format(c.getTime()));
            c.add(Calendar.MONTH, 1);
            dataList.add(df.format(c.getTime()));
            String[] strings;
            for (int i = 0; i < dataList.size(); i++) {
                strings = dataList.get(i).split("-");
                mMonthListNumber.add(strings[1]);
                // Dropdown rows show month labels from formatMonth, so mStartMonth holds a label
                // such as "Jan", not "01".
                monthList.add(formatMonth(strings[1]));
                int getYear = Integer.parseInt(strings[0]);
                if (!mYearList.contains("" + getYear)) {
                    mYearList.add("" + getYear);
                }
            }

            // setYear must run after mYearList is filled and after setDate has set
            // mDateAfter8days.
            setYear();

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, monthList);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(arrayAdapter);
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
     * Lists all twelve month labels as end-month options and preselects the month of one year plus
     * eight days from today, which sets mEndMoth.
     */
    private void setMonth2() {
        try {
            DecimalFormat df = new DecimalFormat("00");
            ArrayList<String> monthList = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                mMonthListNumber2.add(df.format(i));
                monthList.add(formatMonth(df.format(i)));
            }

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, monthList);
            mSpMonth2.setAdapter(arrayAdapter);

            Calendar c = Calendar.getInstance();
            // For example, from 2024-03-10, adding one year and eight days gives 2025-03-18, so
            // "Mar" is preselected.
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MMM-dd");
            String mDateAfterYear = df2.format(c.getTime());
            String[] strings = mDateAfterYear.split("-");

            // Both this string and the dropdown labels are month abbreviations in the default
            // locale, so getPosition finds the matching row.
            int pos = arrayAdapter.getPosition(strings[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(pos).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(pos).toString();

            mSpMonth2.setOnItemClickListener((parent, view, position, id) -> {
                mEndMoth = (String) parent.getItemAtPosition(position);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> mYearList2;

    /**
     * Binds the distinct start years and selects the year of today plus eight days; with only one
     * year the dropdown is disabled, because nothing else can be chosen.
     */
    private void setYear() {

        try {
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(arrayAdapter);

            String[] strings = mDateAfter8days.split("-");
            // The year of mDateAfter8days is always in mYearList, because it is the year of the
            // first date setMonth adds.
            int pos = arrayAdapter.getPosition(strings[0]);
            mSpYear.setText(mSpYear.getAdapter().getItem(pos).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(pos).toString();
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
     * Lists end years from the year of today plus one year, one month and eight days up to 2099,
     * and preselects the first, which sets mEndYear.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();

            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            // For example, on 2024-11-30 the sum gives 2026-01-08, so the list starts at 2026; on
            // 2024-06-01 it starts at 2025.
            c.add(Calendar.DATE, 8);
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            String mDateAfterYear = df2.format(c.getTime());
            String[] strings = mDateAfterYear.split("-");

            for (int i = Integer.parseInt(strings[0]); i <= 2099; i++) {
                mYearList2.add(i + "");
            }

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(arrayAdapter);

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
     * Dropdown positions start at -1, meaning nothing chosen; checkValidation tests posFund and
     * mPosScheme against -1 before anything is submitted.
     */
    int posFund = -1, mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1, mPosStartDate = -1,mPosPayNow=-1;
    int mPosEndDate = -1, mPosStartMonth = -1, mPosEndMonth = -1, mPosStartYear = -1, mPosEndYear = -1;
    /**
     * Current selections as dropdown text; the month fields hold labels from formatMonth, and
     * mFrequency holds a title-cased frequency.
     */
    private String mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "", mStartYear = "", mEndYear = "", mFrequency = "";
    private String mSchemeId = "", mSchemeName = "", mPopUpStartDate = "";
    private AppSession mSession;
    /**
     * The form starts as a lumpsum ("NRP") growth ("G") purchase until the radio listeners change
     * these values.
     */
    private String mPurchaseType = "NRP", mSchemeType = "G", mMfuId = "";

    /**
     * Turns a two-digit month number into its short name in the default locale, for example "03"
     * becomes "Mar"; text that cannot be parsed gives an empty string.
     */
    public String formatMonth(String number) {
        String month;

        SimpleDateFormat m2 = new SimpleDateFormat("MM");
        SimpleDateFormat m = new SimpleDateFormat("MMM");
        try {
            month = m.format(m2.parse(number));
        } catch (ParseException e) {
            month = "";
            e.printStackTrace();
        }

        return month;
    }
}
