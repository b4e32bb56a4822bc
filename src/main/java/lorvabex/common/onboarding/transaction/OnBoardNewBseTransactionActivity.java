/*
 * Collects a fund, scheme, investment type, amount and dates, then posts a lump sum (NRP) or SIP
 * purchase order over HTTPS with Volley, and follows a lump sum pay-now order with a separate
 * payment call. Each choice starts the next lookup: a fund loads its schemes; a scheme loads
 * investment types, folios, banks and, for SIP, mandates; a scheme type loads the details that
 * fill the frequency and date dropdowns. Position fields such as posFund and mPosScheme carry
 * choices between steps, and later requests use them to index the JSON lists. Successful responses
 * are also logged to a local database.
 */
package lorvabex.common.onboarding.transaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import lorvabex.client.adapter.RecycleBankAdapter;
import lorvabex.client.adapter.RecycleMandateAdapter;
import lorvabex.client.fragments.mandate.BseMandateFormActivity;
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

public class OnBoardNewBseTransactionActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mSip, mPurchase, mTvErrorMessage, mTvListLavel, mTvNothing, mTvPopDate;
    private AutoCompleteTextView mSpDate, mSpMonth, mSpYear, mSpDate2, mSpMonth2, mSpYear2, mSpFund, mSpTopScheme, mspPayNowOptions,
            mSpFolio, mSpFrequency, mSpDividendFrequency, mSpArn;
    /**
     * Set only from the intent extra. While false, checkValidationForIIn and checkValidation show
     * the select-applicant toast instead of loading accounts or placing an order.
     */
    private boolean profileSelected = false;
    private ArrayList<JSONObject> mBankList, mSchemeList, mMandateList;
    /**
     * mBseId and mUcc stay empty until checkValidationForIIn reads them from the profile after a
     * scheme is picked. mBseId keys the bank and mandate requests and is passed to the order
     * status screen. mUcc keys the folio and payment requests.
     */
    private String mcardview_top_name_color = "", mBseId = "", mUcc = "";
    /**
     * mPaymentOption becomes "payNow" or "email" once a payment radio is checked and is empty
     * before that. Only "payNow" on a lump sum order adds the bank, pay-now method and
     * payment-call steps.
     */
    private String mPaymentOption = "", mPaymentMode = "";
    private RecycleBankAdapter mBankAdapter;
    private RecycleMandateAdapter mMandateAdapter;
    private AppSession mSession;
    private LinearLayout mLinerPaymentOption, mLinerBankList, mLlDividentFreqSip, mLlDropDownDate, mLlDatePicker, mllPaynowOptions, mllUpiNeftField;
    private ConstraintLayout mLlScheme;
    private TextInputLayout til_folio;
    private RequestQueue requestQueue;
    private JSONObject mJsonObjectNfoScheme, mPlaceOderResponseObj;
    /**
     * Static, so the parsed profile is shared by every instance of this screen and outlives any
     * one of them. It is forwarded as a string to the mandate form.
     */
    public static JSONObject mJSONObjectBseProfile;
    private AppApplication mApplication;
    private Bundle mBundle;
    private boolean mIsBuyButtonEnable = false;
    private Calendar mCalendar;
    /**
     * Both dates are composed as year-month-day, with the month as the short name from
     * formatMonth, for example 2025-Mar-05 in an English locale. They pass through
     * UtilityKotlin.covertDateString before they are parsed or sent.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";
    private String mSelectedMandateId = "";
    /**
     * Holds today plus eight days in yyyy-MM-dd. setDate fills it and setYear reads it, so setDate
     * must run first.
     */
    private String mDateAfter8days = "";
    /**
     * mPurchaseType is "NRP" for lump sum or "SIP" and is sent as subType. mSchemeType is "G",
     * "DP" or "DR" from the scheme type radios and is sent as investmentType or schemeType.
     */
    private String mSchemeId = "", mSchemeName = "", mPurchaseType = "NRP", mSchemeType = "G";
    /**
     * Index of the tapped fund in mJsonFundList. getSchemeList reads it, so it must be set before
     * schemes are requested.
     */
    int posFund = -1;
    /**
     * Each position is -1 until its dropdown item is tapped; after that it indexes the matching
     * list. mPosScheme indexes mJsonTopSchemeList, mPosArn indexes mJsonARNList, mPosFreq indexes
     * mJsonDividend, and mPosPayNow indexes the fixed options 0 Net Banking, 1 NEFT/RTGS and 2
     * UPI. mPosFolio counts the prepended New Folio entry as 0.
     */
    int mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1, mPosPayNow = -1;
    /**
     * Parts of the SIP start and end dates as shown in the dropdowns. Days are two digits, months
     * are short names and years have four digits. mEndDate always copies mStartDate.
     */
    private String mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "", mStartYear = "", mEndYear = "";
    /**
     * mFrequency keeps the title-cased label that was tapped, such as Monthly, and is upper-cased
     * when sent. mPayNowOption keeps the tapped pay-now label, which picks the payment mode in
     * bsePayment.
     */
    private String mFrequency = "", mPayNowOption = "";
    private ArrayList<String> mYearList, mYearList2, mMonthListNumber, mMonthListNumber2;
    private TextInputEditText mEtAmount;
    private ScrollView mScrollViewMain;
    private LinearLayout mLinerSipEndDate, mLlHalpHart, mLlArn, mLlFrequemcy, mLlSchemeType;
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    private JSONArray mSIPDateArray, mSchemeTypeJsonArry;
    private RelativeLayout mRelFreqAmount;
    /**
     * Each JSON list is filled in the same order as the label list given to its dropdown. A label
     * position found by matching text therefore indexes the JSON row directly.
     */
    private List<JSONObject> mJsonFundList, mJsonFolioList, mJsonARNList, mJsonDividend, mJsonTopSchemeList;
    private RadioGroup rgInvestOption;
    private RadioButton rbLumpSum, rbSip;
    /**
     * mCheckBoxUntill, when checked, hides the end date fields, skips the end date checks and
     * sends an end date in 2099. mCheckboxPayNow sets firstOrderFlag and decides whether a SIP
     * order opens the payment page.
     */
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    /**
     * Start date from the picker in yyyy-MM-dd. It stays empty until a date is set, and
     * checkValidation rejects the empty value while the picker is in use.
     */
    private String mPopUpStartDate = "";
    /**
     * True when the frequency is daily or weekly. The start date then comes from the calendar
     * picker instead of the day, month and year dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    private TextInputEditText etUPI;

    /**
     * Maps the checked child index of the investment type group to a purchase type: 0 is lump sum
     * (NRP) and 1 is SIP. The checked label turns white and the other grey. A change resets the
     * dependent sections and, when a scheme is already picked, asks for investment types again,
     * because they depend on subType.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (rgInvestOption.indexOfChild(findViewById(checkedId))) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(OnBoardNewBseTransactionActivity.this, R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(OnBoardNewBseTransactionActivity.this, R.color.colorGrey_500));
                    break;
                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(OnBoardNewBseTransactionActivity.this, R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(OnBoardNewBseTransactionActivity.this, R.color.colorWhite));

                    break;

                default:
                    break;

            }
            // Passing false lets refreshFullView reload mandates when the user switches to SIP.
            refreshFullView(false);
            if (mPosScheme != -1)
                getInvestmentType();
        }
    };
    /**
     * Set in initializer. insertApiData uses it from a background executor.
     */
    private ApiDataBase db;

    /**
     * Builds a log entry tagged with this screen and inserts it on the disk executor, so the
     * database write runs off the main thread. Every success listener calls it with the URL and
     * the raw response; error responses are not recorded.
     */
    private void insertApiData(String url, String requestbody, String response, String timerequest, String orginFrom) {
        ApiDataModel apiDataModel = new ApiDataModel(url, requestbody, response, "New Purchase Screen", timerequest, orginFrom);
        AppExecutors.getInstance().diskIO().execute(() -> {
            db.apiDao().insertApiData(apiDataModel);
        });
    }
    /**
     * The call order matters. Views are bound before anything reads them, and the intent is read
     * before the dropdowns and lists are set up. Adapters exist before any bank or mandate
     * response can arrive. Listeners are attached last, so the initial setup does not fire them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board_new_bse_transaction);
        initializer();
        setUpInitialUi();
        getDataFromBundle();
        makeDropDownViews();
        setUpInvestmentTypeUi();
        getFundList();
        setAdapters();
        getArnList();
        setListeners();

    }



    /**
     * Binds the database, the session and every view this screen uses. It must run first because
     * every other setup method dereferences these fields.
     */
    private void initializer() {
        db = ApiDataBase.getInstance(getApplicationContext());
        mSession = AppSession.getInstance(this);
        mJsonDividend = new ArrayList<JSONObject>();
        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        mSpFund = (AutoCompleteTextView) findViewById(R.id.spFund);
        mSpTopScheme = (AutoCompleteTextView) findViewById(R.id.spTopScheme);
        mEtAmount = findViewById(R.id.etAmount);
        mTvNothing = findViewById(R.id.tv_nothing);
        mScrollViewMain = findViewById(R.id.scrollView);
        mTvListLavel = findViewById(R.id.tvListLavelForCategory);
        mRadioGroupSchemeType = findViewById(R.id.radioSchemeType);
        mLlHalpHart = findViewById(R.id.llHalpHart);
        mTvErrorMessage = findViewById(R.id.tvMessage);
        mLlScheme = findViewById(R.id.llScheme);
        til_folio = findViewById(R.id.til_folio);
        mLlSchemeType = findViewById(R.id.llSchemeType);
        mLlFrequemcy = findViewById(R.id.llFrequemcy);
        mLlArn = findViewById(R.id.llArn);
        mRelFreqAmount = findViewById(R.id.rAmountFreq);
        mLinerPaymentOption = findViewById(R.id.linearPaymentOption);
        mRadioGroupPaymentOption = findViewById(R.id.radioPaymentOption);
        mLinerBankList = findViewById(R.id.llBankList);
        mLlDividentFreqSip = findViewById(R.id.llDividentFreqSip);
        //pay now option
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);

        mSpTopScheme = (AutoCompleteTextView) findViewById(R.id.spTopScheme);
        mSpFolio = (AutoCompleteTextView) findViewById(R.id.spFolio);
        mSpArn = (AutoCompleteTextView) findViewById(R.id.spArn);
        mSpFrequency = (AutoCompleteTextView) findViewById(R.id.spFrequency);
        mSpDividendFrequency = (AutoCompleteTextView) findViewById(R.id.spDivedentFrequencySip);
        mSpDate = (AutoCompleteTextView) findViewById(R.id.spDate);
        mSpMonth = (AutoCompleteTextView) findViewById(R.id.spMonth);
        mSpYear = (AutoCompleteTextView) findViewById(R.id.spYear);
        mSpDate2 = (AutoCompleteTextView) findViewById(R.id.spDate2);
        mSpMonth2 = (AutoCompleteTextView) findViewById(R.id.spMonth2);
        mSpYear2 = (AutoCompleteTextView) findViewById(R.id.sp_year2);
        mCheckboxPayNow = findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = findViewById(R.id.checkboxUntill);
        mLinerSipEndDate = findViewById(R.id.linerSipEndDate);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        etUPI = findViewById(R.id.etUPI);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        /* ............Initilize     Var................ */
        til_folio = findViewById(R.id.til_folio);
        // Starts as an empty array, so code that reads allowed investment types before the first
        // response finds no entries instead of null.
        mSchemeTypeJsonArry = new JSONArray();


    }

    /**
     * Hides every section that is revealed step by step. Scheme type and folio appear after a
     * scheme is picked, and ARN appears for brokers with several ARNs. Amount and frequency appear
     * after a scheme type, payment options appear for lump sum, and the bank list and pay-now
     * fields appear after pay now.
     */
    private void setUpInitialUi() {

        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        til_folio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mllPaynowOptions.setVisibility(View.GONE);
        mllUpiNeftField.setVisibility(View.GONE);
    }
    /**
     * Reads the extras into profileSelected, the static profile and the optional NFO scheme. A
     * missing profile extra gives an empty profile. A profile string that fails to parse leaves
     * the static field unchanged, which is null on a first launch.
     */
    private void getDataFromBundle() {
        Intent i = getIntent();
        if (i != null) {
            mBundle = i.getExtras();
        } else {
            mBundle = new Bundle();
        }

        // getExtras returns null when the intent carries no extras. In that case neither the
        // profile nor the NFO scheme is set here.
        if (mBundle != null) {

            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }

            if (mBundle.getString("dataBse") != null) {
                String result = mBundle.getString("dataBse");

                try {
                    if (result != null) {

                        mJSONObjectBseProfile = new JSONObject(result);
                    } else {
                        mJSONObjectBseProfile = new JSONObject();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mJSONObjectBseProfile = new JSONObject();
            }
            // A passed NFO scheme pre-fills the scheme field and starts the follow-up requests
            // straight from onCreate. Those that need the fund, scheme and ARN lists fail while the
            // lists are not loaded yet, and the user then picks the fund and scheme.
            if (mBundle.getString("dataNfoScheme") != null) {
                String result = mBundle.getString("dataNfoScheme");
                try {
                    if (result != null) {

                        mJsonObjectNfoScheme = new JSONObject(result);
                        setTopScheme(mJsonObjectNfoScheme);
                    } else {
                        mJsonObjectNfoScheme = new JSONObject();
                    }
                } catch (JSONException | RuntimeException e) {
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
     * Binds the lump sum and SIP radios. It must run before setListeners, which attaches the
     * listener to rgInvestOption.
     */
    private void setUpInvestmentTypeUi() {
        rgInvestOption = (RadioGroup) findViewById(R.id.rgInvestmentType);
        rbLumpSum = (RadioButton) findViewById(R.id.rbLumpsum);
        rbSip = (RadioButton) findViewById(R.id.rbSip);
    }


    /**
     * Sets up two horizontal lists that start empty and are refilled through updateList when the
     * bank and mandate responses arrive. Item clicks do nothing here. The chosen row is read at
     * submit time from each adapter's mHashSelection map.
     */
    private void setAdapters() {
        RecyclerView rvBankList = (RecyclerView) findViewById(R.id.rvBank);
        final LinearLayoutManager islinearLayoutManager = new LinearLayoutManager(this);
        islinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvBankList.setLayoutManager(islinearLayoutManager);
        rvBankList.setHasFixedSize(true);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The screen width is passed to both adapters.
        int screenWidth = display.getWidth();

        RecyclerView rvMandateList = (RecyclerView) findViewById(R.id.rvMandateList);
        final LinearLayoutManager islinearLayout1 = new LinearLayoutManager(this);
        islinearLayout1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMandateList.setLayoutManager(islinearLayout1);
        rvMandateList.setHasFixedSize(true);
        mBankAdapter = new RecycleBankAdapter(this, new ArrayList<JSONObject>(), screenWidth, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        mMandateAdapter = new RecycleMandateAdapter(this, new ArrayList<JSONObject>(), screenWidth, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        rvMandateList.setAdapter(mMandateAdapter);
        rvBankList.setAdapter(mBankAdapter);

    }

    /**
     * Runs on each scheme type change. The amount and frequency area always shows, and the
     * dividend frequency row shows for any type other than G. The SIP frequency row shows only for
     * SIP, and the bank list follows the pay now choice. SIP shows the date section and hides
     * payment options; lump sum does the opposite.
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
        if (mPaymentOption.equalsIgnoreCase("payNow")) {
            mLinerBankList.setVisibility(View.VISIBLE);
        } else {
            mLinerBankList.setVisibility(View.GONE);
        }
        if (mPurchaseType.equalsIgnoreCase("sip")) {
            mLlHalpHart.setVisibility(View.VISIBLE);
            mLinerPaymentOption.setVisibility(View.GONE);
        } else {
            mLlHalpHart.setVisibility(View.GONE);
            mLinerPaymentOption.setVisibility(View.VISIBLE);
        }

        // Only when schemes are loaded are the details for the new type fetched, because
        // getSchemeDetails indexes mJsonTopSchemeList at mPosScheme.
        if (mJsonTopSchemeList != null && !mJsonTopSchemeList.isEmpty()) {
            getSchemeDetails();
        }
    }

    /**
     * Attaches the fixed listeners once. Dropdown item listeners are attached separately, each
     * time a dropdown receives data.
     */
    private void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.tvShowMandate).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        findViewById(R.id.tvUpdateBankInDay).setOnClickListener(this);
        // clearCheck in refreshFullView fires this listener with checkedId -1. That matches no
        // case, so clearing the radios does not refetch details.
        mRadioGroupSchemeType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.radioGrowth:
                    mSchemeType = "G";
                    updateAmountAndFreq();
                    break;

                case R.id.radioDividentpayout:
                    mSchemeType = "DP";
                    updateAmountAndFreq();
                    break;

                case R.id.radioDiverReinvest:
                    mSchemeType = "DR";
                    updateAmountAndFreq();
                    break;

            }
        });

        // Pay now shows the bank list and the pay-now method dropdown, and keeps the reference
        // field hidden until NEFT/RTGS or UPI is chosen. Email hides all three.
        mRadioGroupPaymentOption.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.radioPaynow:
                    mPaymentOption = "payNow";
                    mLinerBankList.setVisibility(View.VISIBLE);
                    mllPaynowOptions.setVisibility(View.VISIBLE);
                    mllUpiNeftField.setVisibility(View.GONE);
                    // Pushes any banks already loaded into the adapter, because the bank response
                    // may have arrived before this radio was checked.
                    if (mBankList != null && mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, "bankBSE");
                    }
                    setPaymentOption();

                    break;

                case R.id.radioEmail:
                    mPaymentOption = "email";
                    mLinerBankList.setVisibility(View.GONE);
                    mllPaynowOptions.setVisibility(View.GONE);
                    mllUpiNeftField.setVisibility(View.GONE);
                    break;
            }
        });
        // Until-cancelled hides the end date. Unchecking shows it again, and its current dropdown
        // values are then used at submit.
        mCheckBoxUntill.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                mLinerSipEndDate.setVisibility(View.GONE);

            } else {
                mLinerSipEndDate.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Clears the dependent sections without reloading mandates, which is what passing true means.
     * It then prefills the scheme name and uses lumpsumMinAmount as the amount, and runs the same
     * lookups as tapping a scheme in setTopSchemeList.
     */
    private void setTopScheme(JSONObject mJsonObjectNfoScheme) {
        refreshFullView(true);
        mSpTopScheme.setText(mJsonObjectNfoScheme.optString("schemeGroupName"));
        mEtAmount.setText(mJsonObjectNfoScheme.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);
        // Same rule as setArnList: the ARN dropdown appears only for a broker login with two or
        // more ARNs.
        if (mSession.getLoginType().equals("broker") && mJsonARNList.size() > 1) {
            mLlArn.setVisibility(View.VISIBLE);
        } else {
            mLlArn.setVisibility(View.GONE);
        }
        getInvestmentType();
        checkValidationForIIn();
        getFolioList(mUcc);
    }

    /**
     * tvShowMandate is the submit action. It runs the full validation, which places the order when
     * every check passes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvUpdateBankInDay:
                // Opens the mandate form with the current profile, so a mandate or bank can be
                // added for this investor.
                Intent intent = new Intent(this, BseMandateFormActivity.class);
                intent.putExtra("result", mJSONObjectBseProfile.toString());
                intent.putExtra("fromNavigationPoint", "profile");
                startActivity(intent);
                break;
            case R.id.tvShowMandate:
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;
        }
    }

    /**
     * Opens a calendar that starts at today plus eight days, with today as the earliest selectable
     * date. The chosen date is kept in yyyy-MM-dd for validation and shown as dd-MM-yyyy.
     */
    private void datePicker() {

        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, 8);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. Picking 5 March 2025 gives
                        // monthOfYear 2, stored as 2025-03-05 and shown as 05-03-2025.
                        DecimalFormat formatDate = new DecimalFormat("00");
                        String fdateMonth = formatDate.format(monthOfYear + 1);
                        String fdayOfMonth = formatDate.format(dayOfMonth);
                        mPopUpStartDate = year + "-" + fdateMonth + "-" + fdayOfMonth;
                        String dateMonth = fdayOfMonth + "-" + fdateMonth + "-" + year;
                        mTvPopDate.setText(dateMonth);
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        Calendar calendar = Calendar.getInstance();
        // Today is the earliest selectable date, but checkValidation still requires a start at
        // least eight days ahead.
        dpd.setMinDate(calendar);

//Setting Max Date
        int currentMonth = Calendar.getInstance().get((Calendar.MONTH));
        Calendar max_date_c = Calendar.getInstance();
        // The calendar is lenient, so day 90 of the current month rolls forward. From any day in
        // April it lands on June 29, which is 89 days after April 1.
        max_date_c.set(Calendar.DAY_OF_MONTH, 90);
        dpd.setMaxDate(max_date_c);

//Disable All Sat and Sun between Min and Max Dates
        for (Calendar loopdate = calendar; calendar.before(max_date_c); calendar.add(Calendar.DATE, 1), loopdate = calendar) {
            int dayOfWeek = loopdate.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                Calendar[] disabledDays = new Calendar[]{loopdate};
                dpd.setDisabledDays(disabledDays);
            }
        }
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Daily and weekly frequencies use the calendar picker. Any other value, including the empty
     * value before a frequency is chosen, uses the day, month and year dropdowns. checkValidation
     * reads mHasShowPopDatePicker to decide where the start date comes from.
     */
    private void setSelectedDate() {
        if (!mFrequency.equalsIgnoreCase("daily") && !mFrequency.equalsIgnoreCase("weekly")) {
            mLlDatePicker.setVisibility(View.GONE);
            mLlDropDownDate.setVisibility(View.VISIBLE);
            mHasShowPopDatePicker = false;
        } else {
            mLlDatePicker.setVisibility(View.VISIBLE);
            mLlDropDownDate.setVisibility(View.GONE);
            mHasShowPopDatePicker = true;

        }


    }

    /**
     * Installs the frequency labels built by getSchemeDetails. Tapping one stores the label and
     * its index, then switches the date input through setSelectedDate.
     */
    private void setFrequently(List<String> list) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(dataAdapter);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    mFrequency = (String) adapterView.getItemAtPosition(position);
                    // The position is found by text, so with duplicate labels the first match
                    // wins. Every dropdown in this screen resolves its position the same way.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equals(mFrequency)) {
                            mPosFreQuency = i;
                            break;
                        }
                    }
                    if (list.size() > 0) {
                        if (list.size() > 1)
                            mSpFrequency.setSelection(1);

                    }
                    setSelectedDate();
                }
            });
            // Applies the current frequency straight away. Before any frequency is tapped, this
            // shows the dropdown date mode.
            setSelectedDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs after a scheme is chosen. Without a selected profile it only shows a toast.
     */
    private void checkValidationForIIn() {
        if (profileSelected) {

            // Prefers the ucc key and falls back to uccNumber. placePurchageOrder checks the two
            // keys in the opposite order.
            if (mJSONObjectBseProfile.has("ucc"))
                mUcc = mJSONObjectBseProfile.optString("ucc");
            else
                mUcc = mJSONObjectBseProfile.optString("uccNumber");
            mBseId = mJSONObjectBseProfile.optString("bseid");

            getBankList(mBseId);


            // mJsonObjectNfoScheme is null only when the intent had no extras or its NFO string
            // failed to parse. Otherwise folios load on every scheme pick.
            if (mJsonObjectNfoScheme != null) {
                getFolioList(mUcc);
            }
            // Mandates are needed only for SIP. refreshFullView reloads them when the purchase
            // type switches to SIP.
            if (mPurchaseType.equalsIgnoreCase("sip")) {
                getMandateList(mBseId);
            }
        } else {

            Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hides the sections that depend on purchase or scheme type and clears the type radios, so the
     * user must pick the type again. isHashSelect true skips the mandate reload.
     */
    private void refreshFullView(boolean isHashSelect) {
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
        if (mPurchaseType.equalsIgnoreCase("sip") && !isHashSelect) {
            getMandateList(mBseId);
        }
        // The ARN list is fetched again on every call, with its own progress dialog.
        getArnList();
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted. The order is fund,
     * scheme, scheme type, no unavailable-type message, then amount. Pay-now details follow for
     * lump sum, and mandate and end date for SIP. Lump sum then needs a selected bank; SIP goes on
     * to the date rules before a selected mandate lets the order go out.
     */
    private void checkValidation() {
        if (profileSelected) {

            if (posFund == -1) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
            } else if (mPosScheme == -1) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();

            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                // mTvErrorMessage is visible when the last investment type or scheme details
                // response offered nothing, so the chosen type cannot be ordered.
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {

                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")
                    && mRadioGroupPaymentOption.getCheckedRadioButtonId() == -1) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_payment), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")
                    && mPosPayNow == -1) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.purchase_payment_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")
                    && mPosPayNow == 1 && etUPI.getText().toString().equals("")
            ) {
                // mPosPayNow 1 is NEFT/RTGS and 2 is UPI. Both fill the same etUPI field under
                // different hints, so the two checks differ only in their toast.
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.purchase_payment_neft_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")
                    && mPosPayNow == 2 && etUPI.getText().toString().equals("")) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.purchase_payment_upiid_selection), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && mMandateAdapter.mType.equalsIgnoreCase("NoMandate")) {
                // mType is "NoMandate" when getMandateList found no mandates and filled the
                // adapter with one empty placeholder row.
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_text_no_mandate), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("NRP")) {
                // The bank is checked only after the keyboard is hidden.
                Utils.hideKeyBoardFromAnyWhere(this);

                // A lump sum order needs a bank row flagged in the adapter's selection map.
                if (mBankAdapter.mHashSelection.containsValue(true)) {
                    placePurchageOrder();
                } else {

                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show();
                }

            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = new Date();
                Date d2 = new Date();
                long diff = 0;
                try {
                    if (mHasShowPopDatePicker) {
                        // With the picker in use, the picker's date replaces the start date built
                        // from the dropdowns.
                        mSeletedDate = mPopUpStartDate;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 8);
                    // Formatting and parsing back drops the time of day, so the comparison below
                    // is by calendar date. The start must be at least eight days after today.
                    mDateAfter8days = sdf.format(calendar.getTime());
                    d2 = sdf.parse(mDateAfter8days);
                    String fdate = UtilityKotlin.covertDateString(mSeletedDate);
                    String endDate = "";
                    if (!mCheckBoxUntill.isChecked()) {
                        if (!TextUtils.isEmpty(mSeletedEndDate))
                            endDate = UtilityKotlin.covertDateString(mSeletedEndDate);
                    }
                    d1 = sdf.parse(fdate);
                    Date serverDateNew = sdf.parse(fdate);

                    // diff counts whole days from start to end. A start of 2025-03-10 and an end
                    // of 2026-03-10 give 365 and pass the 363-day minimum; an end of 2026-02-10
                    // gives 337 and is rejected. With an empty end date, diff stays 0.
                    if (!mCheckBoxUntill.isChecked()) {
                        if (!mSeletedEndDate.equals(""))
                            diff = (sdf.parse(endDate).getTime() - serverDateNew.getTime()) / (24 * 60 * 60 * 1000);
                    }


                } catch (ParseException | RuntimeException e) {
                    // If the start date fails to convert or parse, d1 keeps the current time,
                    // which is before d2. The eight-days toast then shows instead of an order.
                    e.printStackTrace();
                }
                // The empty-picker check comes first, so a missing picker date is reported as such
                // and not as a date that is too early.
                if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                } else if (d1.getTime() < d2.getTime()) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                } else if (!mCheckBoxUntill.isChecked() && diff < 363) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                } else if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    Utils.hideKeyBoardFromAnyWhere(this);
                    placePurchageOrder();
                } else {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                }

            }
        } 
        else {
            Toast.makeText(OnBoardNewBseTransactionActivity.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one JSON body for both order kinds and posts it to the lump sum or SIP endpoint. A
     * non-cancelable progress dialog stays up until the response is handled. For lump sum pay now,
     * the dialog is handed to bsePayment, which dismisses it.
     */
    private void placePurchageOrder() {

        ProgressDialog mBar = ProgressDialog.show(this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String url;
        if (mPurchaseType.equalsIgnoreCase("NRP")) {
            // The base URL is https plus the session's broker domain and hosting path, followed by
            // the endpoint constant. Every request in this screen is built the same way.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_PURCHAGE_ORDER;
        } else {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_SIP_ORDER;
        }
        final String uiUrl = url;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject component = new JSONObject();
            component.put("componentName", "bseNewInvestment");
            String uid, levelNo;
            JSONObject selectedUser = new JSONObject();
            // A logged-in broker orders for the client held in AppApplication.mJsonObjectClient;
            // otherwise the session's own uid and levelNo are used. Each request builder in this
            // screen repeats this choice.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }


            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            jsonObject.put("componentForLoader", component);
            jsonObject.put("selectedUser", selectedUser);
            jsonObject.put("investorUid", uid);
            String uccNumber;
            // Without a selected profile, an empty uccNumber is sent. checkValidation stops before
            // this point in that case.
            if (profileSelected) {
                if (mJSONObjectBseProfile.has("uccNumber")) {
                    uccNumber = mJSONObjectBseProfile.optString("uccNumber");
                } else {
                    uccNumber = mJSONObjectBseProfile.optString("ucc");
                }
            } else {
                uccNumber = "";
            }
            jsonObject.put("uccNumber", uccNumber);
            if (mPurchaseType.equalsIgnoreCase("NRP")) {
                jsonObject.put("schemeType", mSchemeType);
                jsonObject.put("txnType", "FRESH");
                jsonObject.put("amount", mEtAmount.getText().toString().trim());
                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                    jsonObject.put("paymentMethod", mPaymentOption);
                    if (mPayNowOption.equalsIgnoreCase("Net Banking")) {
                        jsonObject.put("paymentMethod", "Net Banking");

                    } else if (mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                        jsonObject.put("paymentMethod", "neft/rtgs");
                    } else if (mPayNowOption.equalsIgnoreCase("UPI")) {
                        jsonObject.put("paymentMethod", "UPI");
                    }
                    jsonObject.put("paymentMethod", mPaymentOption);
                }
            } else {
                // The mandate id comes from the adapter row whose selection flag is true. The loop
                // walks keys 0 to size-1 and keeps the last selected row.
                jsonObject.put("installmentAmount", mEtAmount.getText().toString().trim());
                String mandatId = "";
                if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                        if (mMandateAdapter.mHashSelection.get(i)) {
                            JSONObject jsonObject1 = mMandateAdapter.mDataList.get(i);
                            mandatId = jsonObject1.optString("id");

                        }
                    }
                }
                jsonObject.put("mandateId", mandatId);
                jsonObject.put("startDate", UtilityKotlin.covertDateString(mSeletedDate));
                if (mCheckBoxUntill.isChecked()) {
                    // Until-cancelled sends an end date in 2099 on the start month and day, for
                    // example 2099-Mar-05 before conversion.
                    jsonObject.put("endDate", UtilityKotlin.covertDateString("2099-" + mStartMonth + "-" + mStartDate));
                } else {
                    // Rebuilt from the end dropdown parts, so the end date sent matches the
                    // dropdowns at submit time.
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                    jsonObject.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate));
                }

                // Y asks for the first instalment with this order. The response handler below also
                // uses this checkbox to open the payment page.
                if (mCheckboxPayNow.isChecked()) {
                    jsonObject.put("firstOrderFlag", "Y");
                } else {
                    jsonObject.put("firstOrderFlag", "N");
                }
                // Frequency labels are title case in the dropdown, so they are upper-cased here,
                // for example Monthly becomes MONTHLY.
                jsonObject.put("frequencyType", mFrequency.toUpperCase());
            }

            // the schid sent is the one loaded with the scheme details, or for a dividend type the
            // one of the chosen dividend frequency
            if (!mSchemeType.equalsIgnoreCase("G")) {
                mSchemeId = mJsonDividend.get(mPosFreq).optString("schid");
            } else {
                mJsonTopSchemeList.get(mPosScheme).optString("schemeid");

            }
            jsonObject.put("schid", mSchemeId);
            // setFolioList put New Folio at position 0. Position 0, or no choice at all, sends a
            // single space; position n sends folio n-1, so mPosFolio 2 sends
            // mJsonFolioList.get(1).
            if (mPosFolio <= 0) {
                jsonObject.put("folioNo", " ");
            } else {
                if (mJsonFolioList.size() > 0)
                    jsonObject.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
            }
            if (mSession.getLoginType().equals("broker")) {
                // A single ARN is used without asking, because the ARN dropdown is only shown when
                // there are two or more. With none picked from a longer list, an empty arnid is sent.
                if (mJsonARNList.size() == 1) {
                    jsonObject.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {

                    if (mPosArn == -1) {

                        jsonObject.put("arnid", "");
                    } else {

                        jsonObject.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }

            } else {

                jsonObject.put("arnid", "");
            }


            jsonObject.put("uccNumber", uccNumber);
        } catch (Exception e) {
            // Any failure while building the body closes the dialog and sends nothing, without a
            // message.
            if (mBar != null) {
                mBar.dismiss();
            }
            return;
        }
        final ProgressDialog finalMBar = mBar;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                uiUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logs the order response under the purchase endpoint name, for SIP orders as
                // well.
                insertApiData(uiUrl, "GET REQUEST IN BODY OF URL", response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_PURCHAGE_ORDER);
                try {
                    AppApplication app = (AppApplication) getApplication();
                    int status = response.optInt("status");

                    // Status 0 at the top level means the request was handled, and the order
                    // outcome is in result.status. A result marked failed still opens the order
                    // status screen with the result object.
                    if (status == 0) {
                        mPlaceOderResponseObj = response.optJSONObject("result");
                        if (!mPlaceOderResponseObj.optString("status").equalsIgnoreCase("failed")) {
                            // SIP: a cart URL opens the payment page with type pay_now. Otherwise
                            // the payment URL opens only when the first instalment is paid now; if
                            // not, the order status screen opens.
                            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                                if (finalMBar != null) {
                                    finalMBar.dismiss();
                                }
                                if (mPlaceOderResponseObj.optBoolean("isCartUrl")) {
                                   String cartUrl = mPlaceOderResponseObj.optString("cartUrl");
                                    Intent intent = new Intent(OnBoardNewBseTransactionActivity.this, PaymentActivity.class);
                                    intent.putExtra("raw_data", cartUrl);
                                    intent.putExtra("type", "pay_now");
                                    startActivityForResult(intent, 500);
                                } else {
                                    if (mCheckboxPayNow.isChecked()) {
                                        Intent intent = new Intent(OnBoardNewBseTransactionActivity.this, PaymentActivity.class);
                                        intent.putExtra("raw_data", mPlaceOderResponseObj.optString("paymentUrl"));
                                        intent.putExtra("type", "pay_now");
                                        startActivityForResult(intent, 500);
                                    } else {
                                        Bundle data = new Bundle();
                                        data.putString("bseid", mBseId);
                                        data.putString("resultObject", mPlaceOderResponseObj.toString());
                                        Intent in = new Intent(OnBoardNewBseTransactionActivity.this, OrderStatusActivity.class);
                                        in.putExtras(data);
                                        startActivity(in);
                                    }
                                }
                            } else {
                                // Lump sum pay now keeps the dialog open and calls bsePayment only
                                // when banks were loaded. Email orders go straight to the order
                                // status screen.
                                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                    if (mBankList.size() > 0)

                                        bsePayment(finalMBar);
                                } else {

                                    if (finalMBar != null) {
                                        finalMBar.dismiss();
                                    }
                                    Bundle data = new Bundle();
                                    data.putString("bseid", mBseId);
                                    data.putString("resultObject", mPlaceOderResponseObj.toString());
                                    Intent in = new Intent(OnBoardNewBseTransactionActivity.this, OrderStatusActivity.class);
                                    in.putExtras(data);
                                    startActivity(in);
                                }
                            }
                        } else {
                            if (finalMBar != null) {
                                finalMBar.dismiss();
                            }
                            Bundle data = new Bundle();
                            data.putString("bseid", mBseId);
                            data.putString("resultObject", mPlaceOderResponseObj.toString());
                            Intent in = new Intent(OnBoardNewBseTransactionActivity.this, OrderStatusActivity.class);
                            in.putExtras(data);
                            startActivity(in);
                        }
                    } else {
                        // A non-zero status closes the dialog and shows the server message in a
                        // failure dialog.
                        if (finalMBar != null) {
                            finalMBar.dismiss();
                        }
                        app.showCommonDailog(OnBoardNewBseTransactionActivity.this, "Failed", response.optString("message"), "message");
                    }
                } catch (Exception e) {
                    // A response that cannot be handled only closes the dialog.
                    e.printStackTrace();
                    if (finalMBar != null) {
                        finalMBar.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error body is parsed as JSON and its error field toasted. A body that is not
                // JSON is only logged, a missing connection shows the no-internet toast, and other
                // errors are silent. The other requests here handle errors the same way, apart
                // from closing dialogs.
                if (finalMBar != null) {
                    finalMBar.dismiss();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the session's two tokens as the connect.sid and c_ux
                // cookies. The tokens are read from the session when Volley asks for headers.
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        // Each attempt waits up to 50 seconds. retry rethrows every error, so Volley never retries
        // and the error goes to the error listener; a 401 first shows the session-expired dialog.
        // Every request in this screen uses this policy.
        objectRequest.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(objectRequest);
    }

    /**
     * Second step of a lump sum pay-now order. It posts the order result from placePurchageOrder
     * to the payment endpoint, together with the investor, ucc, pay-now mode, ARN and selected
     * bank, then routes to the payment page or the order status screen. It owns the dialog passed
     * in and dismisses it on both success and error.
     */
    private void bsePayment(ProgressDialog mBar) {
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_BSE_PAYMENT;

        JSONObject jsonObject = new JSONObject(new HashMap<String, String>());

        try {
            JSONObject component = new JSONObject();
            component.put("componentName", "bseNewInvestment");
            String uid, levelNo;
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            jsonObject.put("componentForLoader", component);
            jsonObject.put("selectedUser", selectedUser);
            jsonObject.put("investorUid", uid);
            // mPlaceOderResponseObj is the result object from the order response, so this method
            // must run only after that response.
            jsonObject.put("order", mPlaceOderResponseObj);
            jsonObject.put("uccNumber", mUcc);

            // Labels map to the modes sent. Net Banking goes as is; NEFT/RTGS goes as rtgs/neft
            // with etUPI as NEFTReferenceNumber; UPI goes with etUPI as upiReferenceNumber.
            if (mPayNowOption.equalsIgnoreCase("Net Banking")) {
                jsonObject.put("paymentMode", "Net Banking");

            } else if (mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                jsonObject.put("paymentMode", "rtgs/neft");
                jsonObject.put("NEFTReferenceNumber", etUPI.getText().toString());
            } else if (mPayNowOption.equalsIgnoreCase("UPI")) {
                jsonObject.put("paymentMode", "UPI");
                jsonObject.put("upiReferenceNumber", etUPI.getText().toString());
            }
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    jsonObject.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {

                    if (mPosArn == -1) {

                        jsonObject.put("arnid", "");
                    } else {

                        jsonObject.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }

            } else {

                jsonObject.put("arnid", "");
            }



            // Only the first selected bank row is sent. Its account number, IFSC and bank name
            // come from the adapter's data list.
            if (mBankAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                    if (mBankAdapter.mHashSelection.get(i)) {
                        JSONObject jsonObject1 = mBankAdapter.mDataList.get(i);
                        jsonObject.put("accountNumber", jsonObject1.optString("accountNo"));
                        jsonObject.put("ifscCode", jsonObject1.optString("neftOrIfscCode"));
                        jsonObject.put("bankName", jsonObject1.optString("bankName"));
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // A failure while building is only logged, and the request is still sent with the
            // fields added so far.
            e.printStackTrace();
        }


        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_BSE_PAYMENT);
                // The dialog closes before the response is examined, so it is gone on every
                // outcome.
                mBar.dismiss();
                try {

                    int status = response.optInt("status");

                    if (status == 0) {
                        JSONObject result = response.optJSONObject("result");
                        // Net Banking opens the payment page with either the cart URL (type
                        // pay_now) or the ResponseString (type call_from_cleint). NEFT/RTGS and
                        // UPI open the order status screen with the server's ResponseMessage.
                        if (mPayNowOption.equalsIgnoreCase("Net Banking")) {
                            if (result.optBoolean("isCartUrl")) {
                                String cartUrl = result.optString("cartUrl");
                                Intent intent = new Intent(OnBoardNewBseTransactionActivity.this, PaymentActivity.class);
                                intent.putExtra("raw_data", cartUrl);
                                intent.putExtra("type", "pay_now");
                                startActivityForResult(intent, 500);
                            } else {
                                String url = result.optString("ResponseString");
                                Intent intent = new Intent(OnBoardNewBseTransactionActivity.this, PaymentActivity.class);
                                intent.putExtra("raw_data", url);
                                intent.putExtra("type", "call_from_cleint");
                                startActivityForResult(intent, 500);
                            }
                        } else if (mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                            String message = result.optString("ResponseMessage");
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            bundle.putString("paymentMessage", message);
                            startActivity(new Intent(OnBoardNewBseTransactionActivity.this, OrderStatusActivity.class).putExtras(bundle));
                        } else if (mPayNowOption.equalsIgnoreCase("UPI")) {
                            String message = result.optString("ResponseMessage");
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            bundle.putString("paymentMessage", message);
                            startActivity(new Intent(OnBoardNewBseTransactionActivity.this, OrderStatusActivity.class).putExtras(bundle));
                        }
                    } else if (response.optInt("status") == -1) {
                        // Status -1 shows the failure dialog. Any other non-zero status leaves the
                        // screen unchanged.
                        AppApplication app = (AppApplication) getApplication();
                        app.showCommonDailog(OnBoardNewBseTransactionActivity.this, "Failed", response.optString("message"), "message");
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
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        objectRequest.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(objectRequest);
    }

    /**
     * Loads the profile's bank accounts with a GET whose query carries bseid, the investor uid and
     * the selected user JSON, then pushes them into the bank adapter. A response without
     * result.data leaves the adapter unchanged, and parse errors are ignored.
     */
    private void getBankList(String bseId) {

        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_BSE_BANKS
                    + "bseid=" + bseId + "&investorUid=" + uid + "&selectedUser=" + jsonuid.toString();


        } catch (Exception e) {

        }

        final String url = newUrl;

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BSE_BANKS);

            try {
                JSONObject object = new JSONObject(response);
                JSONObject jsonObjectResult = object.optJSONObject("result");
                JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                mBankList = new ArrayList<>();
                for (int i = 0; i < jsonArrayobj.length(); i++) {
                    mBankList.add(jsonArrayobj.optJSONObject(i));
                }
                // The bankBSE type tag is also passed when the pay-now radio pushes the same list
                // again.
                mBankAdapter.updateList(mBankList, "bankBSE");

            } catch (Exception e) {
            }


        }, error -> {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(errors.getMessage());

                    Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (error instanceof NoConnectionError) {
                Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            } else {
                String errorMessage = error.getLocalizedMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(request);
    }


    /**
     * Each dropdown's key listener is stored in its tag and then removed. The field still shows
     * text and opens its list but cannot be typed into; the tag holds the original listener.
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
     * Loads mandates for the profile with paymentDate set to today plus 40 days, for example
     * 2025-04-10 when run on 2025-03-01. An empty list becomes a single empty row typed NoMandate,
     * which checkValidation rejects; otherwise the rows are typed MandateBse.
     */
    private void getMandateList(String bseId) {

        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 40);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String date = sdf.format(calendar.getTime());

            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_MANDATE_LIST
                    + "bseid=" + bseId + "&paymentDate=" + date
                    + "&investorUid=" + uid + "&selectedUser=" + jsonuid.toString();


        } catch (Exception e) {

        }

        final String url = newUrl;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_MANDATE_LIST);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject jsonObjectResult = object.optJSONObject("result");
                    JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                    mMandateList = new ArrayList<>();
                    for (int i = 0; i < jsonArrayobj.length(); i++) {
                        mMandateList.add(jsonArrayobj.optJSONObject(i));
                    }
                    // The adapter always receives at least one row, so the mandate list area never
                    // appears blank.
                    if (mMandateList.size() == 0) {
                        mMandateList.add(new JSONObject());
                        mMandateAdapter.updateList(mMandateList, "NoMandate");
                    } else {
                        mMandateAdapter.updateList(mMandateList, "MandateBse");
                    }
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(request);


    }


    /**
     * Loads the investor's folios for the chosen scheme. It reads mJsonTopSchemeList at
     * mPosScheme, and the catch covers only encoding and JSON errors, so with no scheme list or
     * position any other exception reaches the caller.
     */
    private void getFolioList(String uccNumber) {

        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            String scheId = mJsonTopSchemeList.get(mPosScheme).optString("schemeid");
            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE
                    + "uccNumber=" + uccNumber
                    + "&schid=" + scheId
                    + "&investorUid=" + uid + "&selectedUser=" + jsonuid.toString();
            // Decoding the assembled URL turns + into spaces and percent escapes into characters
            // before the request is sent. The fund, scheme, ARN, investment type and details
            // lookups do the same; the bank and mandate lookups do not.
            newUrl = java.net.URLDecoder.decode(newUrl, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String url = newUrl;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FOLIO_LIST_NSE);
                mJsonFolioList = new ArrayList<>();
                List<String> list = new ArrayList<>();

                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject jsonObjectResult = object.optJSONObject("result");
                        JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                        for (int i = 0; i < jsonArrayobj.length(); i++) {
                            JSONObject jsonObject = jsonArrayobj.getJSONObject(i);
                            list.add(jsonObject.optString("folioNo"));
                            mJsonFolioList.add(jsonObject);

                        }

                    } else if (object.optInt("status") == -1) {
                        Toast.makeText(OnBoardNewBseTransactionActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    // The finally block always refreshes the folio dropdown. A failed or
                    // unparsable response therefore leaves only New Folio.
                    setFolioList(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(this).add(request);
    }

    /**
     * Asks which investment types the chosen scheme group allows for the current purchase type,
     * keyed by schemeGroupId and subType.
     */
    private void getInvestmentType() {
        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            String scheGroupId = mJsonTopSchemeList.get(mPosScheme).optString("schemeGroupId");
            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE
                    + "schemeGroupId=" + scheGroupId
                    + "&subType=" + mPurchaseType
                    + "&investorUid=" + uid + "&selectedUser=" + jsonuid.toString();
            newUrl = java.net.URLDecoder.decode(newUrl, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String url = newUrl;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_INVESTMENT_TYPE);
                try {


                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONObject jsonObjectResult = object.optJSONObject("result");
                        JSONObject jsonObjectdata = jsonObjectResult.optJSONObject("data");
                        mSchemeTypeJsonArry = jsonObjectdata.optJSONArray("allowedInvestmentTypes");

                        RadioButton radGowth = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioGrowth);
                        RadioButton radDivPayOut = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioDividentpayout);
                        RadioButton radDivReInv = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioDiverReinvest);
                        // All three type radios are hidden first, so only the types in this
                        // response stay visible.
                        radGowth.setVisibility(View.GONE);
                        radDivPayOut.setVisibility(View.GONE);
                        radDivReInv.setVisibility(View.GONE);
                        // G shows the growth radio and D shows both dividend radios. An empty list
                        // shows the no-type message and hides the radios, and checkValidation then
                        // blocks submission.
                        if (mSchemeTypeJsonArry.length() > 0) {
                            for (int i = 0; i < mSchemeTypeJsonArry.length(); i++) {
                                String scheType = mSchemeTypeJsonArry.getString(i);
                                if (scheType.equalsIgnoreCase("G")) {
                                    radGowth.setVisibility(View.VISIBLE);
                                }
                                if (scheType.equalsIgnoreCase("D")) {
                                    radDivPayOut.setVisibility(View.VISIBLE);
                                    radDivReInv.setVisibility(View.VISIBLE);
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

                    } else if (object.optInt("status") == -1) {
                        // Status -1 hides the type section and toasts the server message.
                        mLlSchemeType.setVisibility(View.GONE);
                        Toast.makeText(OnBoardNewBseTransactionActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }

        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(this).add(request);
    }


    /**
     * Fetches scheme details for the chosen group, investment type and purchase type, with
     * hasBseCode=true. The first data entry gives mSchemeId and mSchemeName. For growth it also
     * gives the SIP days and frequencies; for dividend types, each entry with a dividendFrequency
     * becomes a dividend frequency choice.
     */
    private void getSchemeDetails() {


        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            String scheGroupId = mJsonTopSchemeList.get(mPosScheme).optString("schemeGroupId");
            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME
                    + "schemeGroupId=" + scheGroupId
                    + "&investmentType=" + mSchemeType
                    + "&subType=" + mPurchaseType
                    + "&hasBseCode=true&componentForLoader=" + component.toString()
                    + "&investorUid=" + uid + "&selectedUser=" + jsonuid.toString();
            newUrl = java.net.URLDecoder.decode(newUrl, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String url = newUrl;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TARGET_SCHEME);
                List<String> list = new ArrayList<>();
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    // An empty data array, like a failed status, leaves the type not available.
                    if (status == 0 && object.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONObject jsonObjectResult = object.optJSONObject("result");
                        JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                        JSONObject js = jsonArrayobj.getJSONObject(0);
                        mSchemeId = js.optString("schid");
                        mSchemeName = js.optString("name");
                        // Growth uses the first entry only. Dividend types read every entry,
                        // because each carries its own frequency and schid.
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject jsonObject = jsonArrayobj.getJSONObject(0);
                            mSIPDateArray = jsonObject.optJSONArray("daysOfTheMonth");
                            JSONArray frequencies = jsonObject.getJSONArray("frequencies");
                            for (int i = 0; i < frequencies.length(); i++) {
                                String freq = frequencies.getString(i);
                                String freqUpper = freq.toUpperCase();
                                list.add(setUsername(freqUpper));
                            }
                            // The date dropdowns are filled in this order for a reason. setDate
                            // sets mStartDate, mEndDate and mDateAfter8days. setMonth then sets
                            // the month and calls setYear, which reads mDateAfter8days. setMonth2
                            // sets mEndMoth before setYear2 composes mSeletedEndDate.
                            if (mSIPDateArray.length() > 0) {
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            setFrequently(list);
                        } else {
                                if (jsonArrayobj != null) {
                                    JSONObject jsonObject4 = jsonArrayobj.getJSONObject(0);
                                    mSIPDateArray = jsonObject4.optJSONArray("daysOfTheMonth");
                                    setDate();
                                    setMonth();
                                    setMonth2();
                                    setYear2();
                                }
                                // mJsonDividend holds only the entries that produced a label. It
                                // stays parallel to the dividend dropdown, and mPosFreq indexes it
                                // when the schid is sent.
                                mJsonDividend = new ArrayList<>();
                            for (int i = 0; i < jsonArrayobj.length(); i++) {
                                JSONObject jsonObject2 = jsonArrayobj.getJSONObject(i);
                                String divs = jsonObject2.optString("dividendFrequency");
                                // Skips missing frequencies, which optString returns as an empty
                                // string or, for a JSON null, as the text null.
                                if (!divs.equals("") && !divs.equalsIgnoreCase("null")) {
                                    String Divs = divs.toUpperCase();
                                    list.add(setUsername(Divs));
                                    mJsonDividend.add(jsonObject2);
                                }

                            }
                            setDividentFequency(list);
                        }
                        mTvErrorMessage.setVisibility(View.GONE);

                    } else {
                        // No data or a failed status marks the type as not available and hides the
                        // amount, date and payment sections.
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
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(this).add(request);
    }

    /**
     * Capitalises the first letter of each run of letters, lowers the rest and keeps other
     * characters. MONTHLY becomes Monthly, and HALF-YEARLY becomes Half-Yearly. It formats the
     * frequency and dividend labels.
     */
    public String setUsername(String s) {
        StringBuffer s2 = new StringBuffer();
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
        while (matcher.find())
            matcher.appendReplacement(s2, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        return matcher.appendTail(s2).toString();
    }

    /**
     * Loads the ARNs with exchange=2 under a non-cancelable progress dialog, which both listeners
     * dismiss.
     */
    private void getArnList() {
        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();

            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE
                    + "exchange=2&"
                    + "investorUid=" + uid + "&selectedUser=" + jsonuid.toString();
            newUrl = java.net.URLDecoder.decode(newUrl, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String url = newUrl;
        final ProgressDialog[] mBar = {ProgressDialog.show(this, null, null, true, false)};
        mBar[0].setContentView(R.layout.progress_layout);
        mBar[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mBar[0].dismiss();
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_ARN_LIST_NSE);
                // Each response replaces mJsonARNList. placePurchageOrder and bsePayment read its
                // size and rows when choosing the arnid.
                mJsonARNList = new ArrayList<>();
                List<String> list = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject jsonObjectResult = object.optJSONObject("result");
                        JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                        for (int i = 0; i < jsonArrayobj.length(); i++) {
                            JSONObject jsonObject = jsonArrayobj.getJSONObject(i);
                            list.add(jsonObject.optString("arnNo"));
                            mJsonARNList.add(jsonObject);

                        }

                    } else if (object.optInt("status") == -1) {
                        Toast.makeText(OnBoardNewBseTransactionActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                } finally {
                    // With fewer than two ARNs the dropdown is not refreshed, since the section is
                    // shown only for two or more.
                    if (mJsonARNList.size() > 1) {
                        setArnList(list);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar[0].dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(this).add(request);
    }

    /**
     * Installs the three pay-now methods in a fixed order, so mPosPayNow 0, 1 and 2 always mean
     * Net Banking, NEFT/RTGS and UPI to checkValidation and to the field logic below.
     */
    private void setPaymentOption() {
        try {
            List<String> list = new ArrayList<>();
            list.add("Net Banking");
            list.add("NEFT/RTGS");
            list.add("UPI");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            mspPayNowOptions.setAdapter(dataAdapter);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mPayNowOption = (String) adapterView.getItemAtPosition(i);
                    for (int p = 0; p < list.size(); p++) {
                        if (list.get(p).equals(mPayNowOption)) {
                            mPosPayNow = p;
                            break;
                        }
                    }
                    // Choosing 1 or 2 shows the single reference field with a NEFT or UPI hint.
                    // Net Banking hides it.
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
     * Installs the ARN labels. The index of the tapped label becomes mPosArn, which picks the
     * arnid sent with the order and payment.
     */
    private void setArnList(final List<String> list) {

        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            mSpArn.setAdapter(dataAdapter);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = (String) adapterView.getItemAtPosition(i);
                    for (int p = 0; p < list.size(); p++) {
                        if (list.get(p).equals(item)) {
                            mPosArn = p;
                            break;
                        }
                    }

                }
            });
            // Same rule as setTopScheme: the ARN dropdown shows only for a broker with two or more
            // ARNs.
            if (mSession.getLoginType().equals("broker") && mJsonARNList.size() > 1) {
                mLlArn.setVisibility(View.VISIBLE);
            } else {
                mLlArn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts New Folio first, which is why folio positions are offset by one. The passed list itself
     * is changed.
     */
    private void setFolioList(final List<String> list) {
        list.add(0, "New Folio");
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            mSpFolio.setAdapter(dataAdapter);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = (String) adapterView.getItemAtPosition(i);
                    for (int p = 0; p < list.size(); p++) {
                        if (list.get(p).equals(item)) {
                            mPosFolio = p;
                            break;
                        }
                    }


                }
            });
            // When at least one folio exists, the first real folio is preselected, so an existing
            // folio is sent unless New Folio is tapped.
            if (list.size() >= 2) {
                mSpFolio.setText(list.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses dd-MM-yyyy strictly, so 31-02-2025 fails and returns false.
     */
    public boolean validateDateFormat(String sIPSelectedDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.setLenient(false);
        Date date = null;
        try {
            date = sdf.parse(sIPSelectedDate);
        } catch (ParseException e) {

            return false;
        }
        // Returns true only when the parsed date's midnight is not after the current time, that
        // is, when the date is today or earlier.
        return new Date().getTime() >= date.getTime();
    }


    /**
     * The index of the tapped label becomes mPosFreq, which picks the dividend entry whose schid
     * placePurchageOrder sends.
     */
    private void setDividentFequency(final List<String> list) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(dataAdapter);
            mSpDividendFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = (String) adapterView.getItemAtPosition(i);
                    for (int p = 0; p < list.size(); p++) {
                        if (list.get(p).equals(item)) {
                            mPosFreq = p;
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
     * Fills the start day from the server's daysOfTheMonth and locks the end day to the same
     * value.
     */
    private void setDate() {
        try {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Pads each day to two digits, so 5 becomes 05 and matches the day part of a
                // yyyy-MM-dd date.
                list.add(String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i))));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(dataAdapter);
            mCalendar = Calendar.getInstance();
            // The default day is the day of today plus eight if the server offers it, else the
            // first offered day not before it, else the first day.
            mCalendar.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = sdf.format(mCalendar.getTime());
            String[] mDateSplit = mDateAfter8days.split("-");
            int position = 0;

            if (list.contains(mDateSplit[2])) {
                position = dataAdapter.getPosition(mDateSplit[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(position).toString(), false);

            } else {
                // Example: today plus eight is the 20th and the days are 1, 5, 10, 15 and 25, so
                // 25 at position 4 is chosen. With only 1, 5 and 10, no day qualifies, the text
                // ends on 01 and position stays 0.
                for (int j = 0; j < list.size(); j++) {
                    int sipAfter8days = Integer.parseInt(mDateSplit[2]);
                    int serverSip = Integer.parseInt(list.get(j));
                    if (serverSip >= sipAfter8days) {
                        mSpDate.setText(list.get(j), false);
                        position = j;
                        break;
                    }
                    mSpDate.setText(list.get(0), false);

                }
            }
            // The end day mirrors the start day and cannot be changed on its own.
            mSpDate2.setText(list.get(position));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = list.get(position);
            mEndDate = list.get(position);

            mSpDate.setOnItemClickListener((adapterView, view, i, l) -> {
                mStartDate = (String) adapterView.getItemAtPosition(i);
                mEndDate = mStartDate;
                mSpDate2.setText(mStartDate);
                // Recomposed on each change. The year and month parts are whatever setMonth and
                // setYear last stored.
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers the month of today plus eight days and the two following months, and collects their
     * distinct years for setYear. From 28 November 2025 the dates are 6 December 2025, 6 January
     * 2026 and 6 February 2026, giving Dec, Jan and Feb and the years 2025 and 2026.
     */
    private void setMonth() {

        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> listdate = new ArrayList<>();
            List<String> listMonth = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 8);
            String d1 = sdf.format(calendar.getTime());
            listdate.add(d1);

            // Adding whole months keeps the day where the month allows it, so the three dates step
            // one month apart.
            calendar.add(Calendar.MONTH, 1);
            String d2 = sdf.format(calendar.getTime());
            listdate.add(d2);

            calendar.add(Calendar.MONTH, 1);
            String d3 = sdf.format(calendar.getTime());
            listdate.add(d3);

            for (int i = 0; i < listdate.size(); i++) {
                String ss = listdate.get(i);
                String[] mDateSplit = ss.split("-");
                String month = mDateSplit[1];
                mMonthListNumber.add(month);
                String m = formatMonth(month);
                listMonth.add(m);
                int year = Integer.parseInt(mDateSplit[0]);
                // Each year is kept once, so the year list has one or two entries.
                if (!mYearList.contains("" + year)) {
                    mYearList.add("" + year);
                }

            }

            // setYear runs before mStartMonth is set below, so the start date is composed again at
            // the end of this method.
            setYear();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, listMonth);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(dataAdapter);
            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(), false);
            // mStartMonth holds the short month name, not its number. The first of the three
            // months is preselected.
            mStartMonth = mSpMonth.getAdapter().getItem(0).toString();
            mSpMonth.setOnItemClickListener((adapterView, view, i, l) -> {
                mStartMonth = (String) adapterView.getItemAtPosition(i);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });

            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Offers all twelve months as end month. The default is the month of one year and eight days
     * from today; from 25 March 2025 that is April.
     */
    private void setMonth2() {
        try {
            DecimalFormat formatter = new DecimalFormat("00");
            List<String> list = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String monthNumber = formatter.format(i);
                mMonthListNumber2.add(monthNumber);
                String m = formatMonth(monthNumber);
                list.add(m);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            mSpMonth2.setAdapter(dataAdapter);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            String out = sdf.format(calendar.getTime());
            String[] outs = out.split("-");
            // The default is found by matching the MMM text. This works because formatMonth built
            // the list with the same pattern and the same default locale.
            int position = dataAdapter.getPosition(outs[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(position).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(position).toString();
            mSpMonth2.setOnItemClickListener((adapterView, view, i, l) -> {
                mEndMoth = (String) adapterView.getItemAtPosition(i);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Offers the one or two years collected by setMonth and defaults to the year of
     * mDateAfter8days, which must be set beforehand.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(dataAdapter);
            String[] outs = mDateAfter8days.split("-");
            int position = dataAdapter.getPosition(outs[0]);
            mSpYear.setText(mSpYear.getAdapter().getItem(position).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(position).toString();
            // With a single year there is nothing to choose, so the dropdown is disabled.
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }


            mSpYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mStartYear = (String) adapterView.getItemAtPosition(i);
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
                }
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * End years run from the year of one year, one month and eight days from today up to 2099
     * inclusive, and default to the first. From 10 March 2025 that date is 18 April 2026, so the
     * list runs from 2026 to 2099, 74 years. Errors here are swallowed without a log.
     */
    private void setYear2() {
        try {
        mYearList2 = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdfa = new SimpleDateFormat("yyyy-MM-dd");
            String datef = sdfa.format(calendar.getTime());
            String[] dateS = datef.split("-");
            int StrY = Integer.parseInt(dateS[0]);
            int Endy = 2099;

            for (int y = StrY; y <= Endy; y++) {
                mYearList2.add("" + y);
            }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, mYearList2);
        mSpYear2.setAdapter(dataAdapter);
        mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
        mEndYear = mSpYear2.getAdapter().getItem(0).toString();
        mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mEndYear = (String) adapterView.getItemAtPosition(i);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
            }
        });

        mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
    } catch (Exception e) {
    }


    }

    /**
     * Loads all funds ordered by name.
     */
    private void getFundList() {
        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();

            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_LIST_NSE
                    + "orderBy=name&orderByDesc=false&componentForLoader=" + component.toString()
                    + "&investorUid=" + uid + "&selectedUser=" + jsonuid.toString();
            newUrl = java.net.URLDecoder.decode(newUrl, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String url = newUrl;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FUND_LIST_NSE);

                mJsonFundList = new ArrayList<>();
                List<String> list = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject jsonObjectResult = object.optJSONObject("result");
                        JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                        for (int i = 0; i < jsonArrayobj.length(); i++) {
                            JSONObject jsonObject = jsonArrayobj.getJSONObject(i);
                            list.add(jsonObject.optString("fundName"));
                            mJsonFundList.add(jsonObject);

                        }

                    } else if (object.optInt("status") == -1) {
                        Toast.makeText(OnBoardNewBseTransactionActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    // The finally block always installs the fund dropdown, which is empty when the
                    // request reports failure or cannot be parsed.
                    setFundList(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(this).add(request);
    }

    /**
     * Loads the scheme groups of the fund at posFund, ordered by schemeGroupName, as a single page
     * of up to 1000 rows. The fundid filter goes into the query as a JSON array. The dropdown is
     * always refreshed and is empty on failure.
     */
    private void getSchemeList() {
        String newUrl = "";
        try {
            JSONObject jsonuid = new JSONObject();
            String uid, levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                //for broker
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                // whwn user login @client-side-broker
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            jsonuid.put("uid", uid);
            jsonuid.put("levelNo", levelNo);
            JSONObject component = new JSONObject();
            component.put("componentName", "newInvestmentTable");

            JSONArray filtersArray = new JSONArray();
            JSONObject fundid;
            fundid = new JSONObject();
            fundid.put("fundid", mJsonFundList.get(posFund).optString("fundid"));
            filtersArray.put(fundid);


            newUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_LIST_NSE
                    + "filters=" + filtersArray
                    + "&orderBy=schemeGroupName"
                    + "&orderByDesc=false"
                    + "&pageSize=1000"
                    + "&currentPage=1"
                    + "&componentForLoader=" + component.toString()
                    + "&investorUid=" + uid
                    + "&selectedUser=" + jsonuid;
            newUrl = java.net.URLDecoder.decode(newUrl, "UTF-8");


        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String url = newUrl;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(url, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TOP_SCHEME_LIST_NSE);

                mJsonTopSchemeList = new ArrayList<>();
                List<String> list = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject jsonObjectResult = object.optJSONObject("result");
                        JSONArray jsonArrayobj = jsonObjectResult.optJSONArray("data");
                        for (int i = 0; i < jsonArrayobj.length(); i++) {
                            JSONObject jsonObject = jsonArrayobj.getJSONObject(i);
                            list.add(jsonObject.optString("schemeGroupName"));
                            mJsonTopSchemeList.add(jsonObject);

                        }

                    } else if (object.optInt("status") == -1) {
                        Toast.makeText(OnBoardNewBseTransactionActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    setTopSchemeList(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errors.getMessage());

                        Toast.makeText(OnBoardNewBseTransactionActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(OnBoardNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
                    app.showCommonDailog(OnBoardNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(this).add(request);
    }

    /**
     * Installs the fund labels. The index of the tapped fund becomes posFund, which getSchemeList
     * reads immediately.
     */
    private void setFundList(final List<String> list) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);

            mSpFund.setAdapter(dataAdapter);
            mSpFund.setOnItemClickListener((adapterView, view, i, l) -> {
                String item = (String) adapterView.getItemAtPosition(i);
                for (int p = 0; p < list.size(); p++) {
                    if (list.get(p).equals(item)) {
                        posFund = p;
                        break;
                    }
                }
                // Clears the scheme text and the type radios, so sections from an earlier scheme
                // stay hidden until a new scheme is picked.
                getSchemeList();
                mLlScheme.setVisibility(View.VISIBLE);
                mLlSchemeType.setVisibility(View.GONE);
                til_folio.setVisibility(View.GONE);
                mRelFreqAmount.setVisibility(View.GONE);
                mSpTopScheme.setText("");
                mRadioGroupSchemeType.clearCheck();
            });

        } catch (Exception e) {
        }

    }

    /**
     * Tapping a scheme stores mPosScheme, then starts the investment type lookup and the
     * profile-based bank, folio and, for SIP, mandate lookups, all of which read that position.
     */
    private void setTopSchemeList(final List<String> list) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            mSpTopScheme.setAdapter(dataAdapter);
            mSpTopScheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = (String) adapterView.getItemAtPosition(i);
                    for (int p = 0; p < list.size(); p++) {
                        if (list.get(p).equals(item)) {
                            mPosScheme = p;
                            break;
                        }
                    }
                    til_folio.setVisibility(View.VISIBLE);
                    getInvestmentType();
                    checkValidationForIIn();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Turns a two-digit month into its short name in the default locale, for example 03 into Mar
     * in English. Text that does not parse returns an empty string.
     */
    public String formatMonth(String mon) {
        SimpleDateFormat srcsdf = new SimpleDateFormat("MM");
        SimpleDateFormat dstsdf = new SimpleDateFormat("MMM");
        Date date = null;
        String result = "";
        try {
            date = srcsdf.parse(mon);
            result = dstsdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
