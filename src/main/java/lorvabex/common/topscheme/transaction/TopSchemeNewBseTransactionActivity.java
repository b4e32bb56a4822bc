/*
 * Drives a purchase screen for one investment scheme passed in through intent extras. The user
 * places either a lump-sum order (mPurchaseType "NRP") or a SIP order for a chosen investor
 * profile. onCreate binds the views, queues the ARN list request and reads the extras. When scheme
 * data is present, setTopScheme starts requests for the allowed investment types, folios, bank
 * accounts and mandates. Picking a scheme type runs getSchemeDetails, whose reply fills the
 * frequency and date dropdowns. The buy button runs checkValidation, then placePurchageOrder; a
 * lump-sum pay-now order continues into bsePayment, and replies open PaymentActivity or
 * OrderStatusActivity. The methods share many fields (positions, date parts, payment choices), so
 * their call order matters. Every successful reply is also stored locally through insertApiData.
 */
package lorvabex.common.topscheme.transaction;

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
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
 * Acts as its own click listener so the back arrow, the buy button and the start-date label all go
 * through onClick. Every other control gets its listener in setListeners or in one of the dropdown
 * setup methods.
 */
public class TopSchemeNewBseTransactionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by setDate to the current time plus eight days. That is the earliest SIP start the
     * screen offers.
     */
    private Calendar mCalendar;
    /**
     * mSchemeId starts as the "schemeId" intent extra. Once getSchemeDetails succeeds it is
     * replaced by the "schid" of the first returned scheme. getFolioList and the order body both
     * read it, so its value depends on which of those has run.
     */
    private String mSchemeId = "", mSchemeName = "";
    private AppApplication mApplication;
    /**
     * Comes from the "profileSelected" extra. When false, checkValidationForIIn and
     * checkValidation fetch nothing and submit nothing; they only show the select-applicant toast.
     */
    private boolean profileSelected = false;
    private String mcardview_top_name_color = "";
    private Bundle mBundle;
    private ArrayList<JSONObject> mSchemeList;
    /**
     * Filled by getBankList. placePurchageOrder checks that it is non-empty before it chains a
     * lump-sum pay-now order into bsePayment.
     */
    private ArrayList<JSONObject> mBankList;
    private ArrayList<JSONObject> mMandateList;
    /**
     * mJsonARNList gains rows only in getArnList. mJsonFolioList holds the folio rows in dropdown
     * order, without the "New Folio" entry that setFolioList puts in front.
     */
    private List<JSONObject> mJsonARNList, mJsonFolioList, mJsonFundList;
    /**
     * Rows line up one-to-one with the dividend frequency dropdown because both are appended
     * together in getSchemeDetails. So mPosFreq indexes both lists.
     */
    private List<JSONObject> mJsonDividend;
    /**
     * Day-of-month values a SIP may start on, taken from "daysOfTheMonth" in the scheme details.
     * setDate turns them into the start-day dropdown.
     */
    private JSONArray mSIPDateArray;
    /**
     * "NRP" means a lump-sum purchase and "SIP" a systematic plan. The rgInvestOption listener
     * switches it, and it is sent to the server as subType.
     */
    private String mPurchaseType = "NRP";
    private RadioGroup rgInvestOption, mRadioGroupSchemeType;
    private RadioGroup mRadioGroupPaymentOption;
    private LinearLayout mLlSchemeType, mLlHalpHart;
    private LinearLayout mLlScheme, mLlFrequemcy, mLlArn, mLinerPaymentOption, mLinerBankList, mLlDividentFreqSip, mLinerSipEndDate;
    private TextView mPurchase, mSip, mTvNothing, mTvErrorMessage, mTvListLavel, mTvPopDate;
    private RelativeLayout mRelFreqAmount;
    private AppSession mSession;
    private TextInputLayout til_folio;
    private RadioButton rbLumpSum, rbSip;
    private RecycleBankAdapter mBankAdapter;
    private ScrollView mScrollViewMain;
    /**
     * mSchemeType is "G", "DP" or "DR", set by the scheme-type radio group. mPopUpStartDate holds
     * the popup picker's choice as yyyy-MM-dd and stays empty until a date is picked.
     */
    private String mSchemeType = "G", mPopUpStartDate = "";
    /**
     * True when the chosen frequency is daily or weekly. In that case checkValidation takes the
     * start date from the popup picker instead of the day/month/year dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    private AutoCompleteTextView mSpDividendFrequency, mSpFrequency, mSpFolio, mSpArn, mSpDate, mSpMonth, mSpYear, mSpDate2, mSpMonth2, mSpYear2;
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    private ArrayList<String> mYearList, mMonthListNumber, mMonthListNumber2, mYearList2;
    /**
     * mBseId and mUcc are read from the profile in checkValidationForIIn. mPaymentOption is
     * "payNow" or "email" once a payment radio is checked, and empty before that.
     */
    private String mBseId = "", mUcc = "", mPaymentOption = "", mPaymentMode = "";
    private LinearLayout mLlDropDownDate, mLlDatePicker;
    private TextInputEditText mSpInvestmentAmount, etUPI, mSpTopScheme;
    private boolean mIsBuyButtonEnable = false;
    private RecycleMandateAdapter mMandateAdapter;
    /**
     * mSeletedDate and mSeletedEndDate are built as year-month-day from the dropdown fields, where
     * the month part is an abbreviation such as "Jan". mDateAfter8days is the yyyy-MM-dd date
     * eight days ahead; setDate writes it and setYear reads it.
     */
    private String mSeletedDate = "", mSeletedEndDate = "", mSelectedMandateId = "",mDateAfter8days = "";
    private LinearLayout mllPaynowOptions,mllUpiNeftField;
    private AutoCompleteTextView mspPayNowOptions;
    /**
     * Parsed from the "dataNfoScheme" extra. It supplies schemeGroupId for the lookups and
     * lumpsumMinAmount for the amount field.
     */
    private JSONObject mJsonObjectNfoScheme;
    private JSONObject mJSONObjectBseProfile;
    /**
     * The "result" object of a successful order reply. bsePayment sends it back as "order", and
     * OrderStatusActivity receives it as "resultObject".
     */
    private JSONObject mPlaceOderResponseObj;
    private RequestQueue requestQueue;
    private ApiDataBase db;
    private ImageView mIvBack;

    /**
     * Wraps the call details in an ApiDataModel tagged with this screen's label. The insert runs
     * on the disk IO executor so the database write stays off the main thread that delivers
     * network replies.
     */
    private void insertApiData(String apiUrl, String requestType, String response, String dateTime, String apiTypeData) {
        // Perform database operation on a background thread using AppExecutors
        ApiDataModel apiDataModel = new ApiDataModel(apiUrl, requestType, response, "New Purchase Screen", dateTime, apiTypeData);
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Insert data into the database using your DAO
            db.apiDao().insertApiData(apiDataModel);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_scheme_new_bse_transaction);
        // The order matters. initializer binds the views and session that every later step uses,
        // and getArnList only queues a request whose reply arrives after onCreate returns.
        // getDataFromBundle may call setTopScheme, which needs the bound views. setListeners comes
        // last, after setUpInvestmentTypeUi has found rgInvestOption, so the clearCheck done
        // during setTopScheme fires no listener.
        initializer();
        getArnList();
        setUpInitialUi();
        getDataFromBundle();
        makeDropDownViews();
        setUpInvestmentTypeUi();
        setAdapters();
        setListeners();
    }

    private void initializer(){
        // Created before getArnList runs, because the ARN reply appends to this list and
        // setTopScheme reads its size.
        mJsonARNList = new ArrayList<>();
        // Room-style database handle used only by insertApiData.
        db = ApiDataBase.getInstance(getApplicationContext());
        mSession = AppSession.getInstance(TopSchemeNewBseTransactionActivity.this);
        mJsonDividend = new ArrayList<>();
        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        // Folio spinner progress bar; getFolioList shows it while the folio request is running.
        pb_load_folio = findViewById(R.id.pb_load_folio);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        mSip = findViewById(R.id.sip_tab);
        mPurchase = findViewById(R.id.purchase_tab);
        mSpInvestmentAmount = findViewById(R.id.cs_investmentamount);
        mTvNothing = findViewById(R.id.tv_no_data);
        mScrollViewMain = findViewById(R.id.scrollView);

        mTvListLavel = findViewById(R.id.tv_list_lavel);
        mRadioGroupSchemeType = findViewById(R.id.rgSchemeTypeIneer);
        mLlHalpHart = findViewById(R.id.ll_help_chat);
        mTvErrorMessage = findViewById(R.id.tv_error_message);
        mLlScheme = findViewById(R.id.llScheme);
        til_folio = findViewById(R.id.til_folio);
        mLlSchemeType = findViewById(R.id.llSchemeType);
        mLlFrequemcy = findViewById(R.id.llFrequemcy);
        mLlArn = findViewById(R.id.llArn);
        mRelFreqAmount = findViewById(R.id.rel_freq_amount);
        mLinerPaymentOption = findViewById(R.id.liner_payment_option);
        mRadioGroupPaymentOption = findViewById(R.id.rgPaymentOption);
        mLinerBankList = findViewById(R.id.liner_bank_list);
        mLlDividentFreqSip = findViewById(R.id.llDividentFreqSip);

        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        mSpTopScheme = findViewById(R.id.sp_top_scheme);
        mSpFolio = findViewById(R.id.sp_folio_no);
        mSpArn = findViewById(R.id.spArn);
        mSpFrequency = findViewById(R.id.sp_frequency);
        mSpDividendFrequency = findViewById(R.id.spDivedentFrequencySip);
        mSpDate = findViewById(R.id.sp_date);
        mSpMonth = findViewById(R.id.sp_month);
        mSpYear = findViewById(R.id.sp_yearss);
        mSpDate2 = findViewById(R.id.sp_date2);
        mSpMonth2 = findViewById(R.id.sp_month2);
        mSpYear2 = findViewById(R.id.sp_yearss2);
        mCheckboxPayNow = findViewById(R.id.cb_paynow);
        mCheckBoxUntill = findViewById(R.id.cb_untill_cancalled);
        mLinerSipEndDate = findViewById(R.id.liner_sip_end_date);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mIvBack = findViewById(R.id.ivBackPress);

    }

    /**
     * Saves each field's key listener in its tag and then clears the listener. The fields can no
     * longer be typed into and act only as dropdowns, while the saved listener remains available
     * in the tag.
     */
    private void makeDropDownViews(){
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
     * Hides every section that depends on server data. Later replies and radio choices show them
     * again step by step.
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
     * Reads the extras in a fixed order: scheme id and name, profileSelected, the profile JSON,
     * and last the scheme JSON. setTopScheme runs from the last step and reads all the earlier
     * values. A missing extra leaves an empty string, false or an empty JSONObject. A malformed
     * JSON string only logs the exception.
     */
    private void getDataFromBundle() {
        Intent intent1 = getIntent();
        if (intent1 != null) {
            mBundle = intent1.getExtras();
        } else {
            mBundle = new Bundle();
        }
        if (mBundle != null) {
            if (intent1 != null && intent1.hasExtra("schemeId")) {
                mSchemeId = intent1.getStringExtra("schemeId");
            } else {
                mSchemeId = "";
            }
            if (intent1 != null && intent1.hasExtra("SchemeName")) {
                mSchemeName = intent1.getStringExtra("SchemeName");
            } else {
                mSchemeName = "";
            }
            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }

            if (mBundle.getString("dataBse") != null) {
                String data = mBundle.getString("dataBse");
                try {
                    if (data != null) {
                        mJSONObjectBseProfile = new JSONObject(data);
                    } else {
                        mJSONObjectBseProfile = new JSONObject();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mJSONObjectBseProfile = new JSONObject();
            }

            // setTopScheme is called only when this extra parses. Without it, no investment-type,
            // folio, bank or mandate request is made at start-up.
            if (mBundle.getString("dataNfoScheme") != null) {
                String data = mBundle.getString("dataNfoScheme");
                try {
                    if (data != null) {
                        mJsonObjectNfoScheme = new JSONObject(data);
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
     * Must run before setListeners, which attaches the purchase-type listener to rgInvestOption.
     */
    private void setUpInvestmentTypeUi(){
        rgInvestOption = findViewById(R.id.rgInvestOption);
        rbLumpSum = findViewById(R.id.rbLumpSum);
        rbSip = findViewById(R.id.rbSip);
    }

    /**
     * Sets up two horizontal lists, one for bank accounts and one for SIP mandates. Both adapters
     * start empty and are filled later through updateList by getBankList and getMandateList.
     */
    private void setAdapters(){
        RecyclerView mRvRecycleBank = findViewById(R.id.rvBank);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvRecycleBank.setLayoutManager(mLayoutManager2);
        mRvRecycleBank.setHasFixedSize(true);
        WindowManager wm = (WindowManager) TopSchemeNewBseTransactionActivity.this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display width in pixels is passed to both adapters when they are built.
        int widthDisplay = display.getWidth();
        RecyclerView mRvRecycleMandateSip;
        mRvRecycleMandateSip = findViewById(R.id.rvSipBank);
        LinearLayoutManager mLayoutManagerSip = new LinearLayoutManager(this);
        mLayoutManagerSip.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvRecycleMandateSip.setLayoutManager(mLayoutManagerSip);
        mRvRecycleMandateSip.setHasFixedSize(true);
        // The click callbacks are empty. The current selection is read directly from each
        // adapter's mHashSelection when the order is built.
        mBankAdapter = new RecycleBankAdapter(this, new ArrayList<>(), widthDisplay, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        mMandateAdapter = new RecycleMandateAdapter(this, new ArrayList<>(), widthDisplay, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        mRvRecycleMandateSip.setAdapter(mMandateAdapter);
        mRvRecycleBank.setAdapter(mBankAdapter);
    }

    /**
     * Runs each time a scheme type is picked. The dividend frequency row appears only for "DP" and
     * "DR", the SIP frequency row only for SIP orders, and the payment-option row only for lump
     * sums. It then refetches scheme details, because they depend on the scheme type.
     */
    private void updateAmountAndFreq(){
        mRelFreqAmount.setVisibility(View.VISIBLE);
        if (mSchemeType.equalsIgnoreCase("G")) {
            mLlDividentFreqSip.setVisibility(View.GONE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            }else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        } else {
            mLlDividentFreqSip.setVisibility(View.VISIBLE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            }else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }

        if (mPaymentOption.equalsIgnoreCase("payNow")) {
            mLinerBankList.setVisibility(View.VISIBLE);
        } else {
            mLinerBankList.setVisibility(View.GONE);
        }
        // SIP orders show the help row and hide the payment options, since SIP payment goes
        // through a mandate. Lump-sum orders do the opposite.
        if (mPurchaseType.equalsIgnoreCase("sip")) {
            mLlHalpHart.setVisibility(View.VISIBLE);
            mLinerPaymentOption.setVisibility(View.GONE);
        } else {
            mLlHalpHart.setVisibility(View.GONE);
            mLinerPaymentOption.setVisibility(View.VISIBLE);
        }

        if(mJsonObjectNfoScheme != null){
            getSchemeDetails();
        }

    }

    private void setListeners() {
        mIvBack.setOnClickListener(this);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.tvBuyButton).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        // Each choice sets the code sent as investmentType and refreshes the dependent rows. When
        // clearCheck runs in refreshFullView, checkedId is -1, no case matches, and nothing
        // changes.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_growth:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.rb_dividend_payout:
                        mSchemeType = "DP";
                        updateAmountAndFreq();

                        break;
                    case R.id.rb_dividend_re_ivestment:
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
                    // Pay now shows the bank list and the three pay-now options, and hides the
                    // reference field until NEFT/RTGS or UPI is picked. Banks that loaded earlier
                    // are pushed into the adapter again.
                    case R.id.rb_pay_now:
                        mPaymentOption = "payNow";
                        mLinerBankList.setVisibility(View.VISIBLE);
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        if (null != mBankList && mBankList.size() > 0) {
                            mBankAdapter.updateList(mBankList, "bankBSE");
                        }
                        // Rebuilds the pay-now option adapter and its listener each time pay now
                        // is chosen.
                        setPaymentOption();
                        break;
                    case R.id.rb_emailRequest:
                        // Email request hides every bank and reference input. checkValidation then
                        // skips all the pay-now checks, because they require "payNow".
                        mPaymentOption = "email";
                        mLinerBankList.setVisibility(View.GONE);
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);

                        break;
                }
            }
        });

        // "Until cancelled" hides the end-date row. The order then gets a far-future end date
        // instead of the chosen end month and year.
        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mLinerSipEndDate.setVisibility(View.GONE);
                }else {
                    mLinerSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Starting point when a scheme arrives with the intent. refreshFullView(true) resets the
     * sections without fetching mandates, because mBseId is still empty here. The amount field is
     * pre-filled with the scheme's lumpsumMinAmount.
     */
    private void setTopScheme(JSONObject jsonObject) {
        refreshFullView(true);
        mSpTopScheme.setText(mSchemeName);
        mSpInvestmentAmount.setText(jsonObject.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);
        // While onCreate is still running, the ARN reply has not been delivered yet, so this list
        // is normally empty. setArnList repeats the same visibility check once the ARNs arrive.
        if (mSession.getLoginType().equals("broker")) {
            if (mJsonARNList.size() > 1) {
                mLlArn.setVisibility(View.VISIBLE);
            } else {
                mLlArn.setVisibility(View.GONE);
            }
        } else {
            mLlArn.setVisibility(View.GONE);
        }
        // Starts the investment-type lookup, then the profile-dependent lookups. getFolioList runs
        // here with mUcc as set by checkValidationForIIn, which is empty when no profile was
        // selected.
        getInvestmentType();
        checkValidationForIIn();
        getFolioList(mUcc);
    }

    @Override
    public void onClick(View view) {
        // Buy runs checkValidation, which calls placePurchageOrder only after every check passes.
        // The date label opens the popup start-date picker.
        switch (view.getId()) {
            case R.id.ivBackPress:
                onBackPressed();
                break;
            case R.id.tvBuyButton:
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;
        }
    }

    /**
     * Shown by getFolioList while the folio request runs and hidden when its reply arrives.
     */
    ProgressBar pb_load_folio;

    /**
     * Popup start-date picker for daily and weekly SIPs. It opens on the date eight days ahead and
     * writes its result into mPopUpStartDate and the date label.
     */
    private void datePicker() {

        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 8);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Months arrive zero-based, so monthOfYear 0 with day 5 gives "01" and "05". That
                // becomes "yyyy-01-05" for mPopUpStartDate and "05-01-yyyy" on screen.
                NumberFormat formatter = new DecimalFormat("00");
                String month = formatter.format(monthOfYear + 1);
                String date = formatter.format(dayOfMonth);
                mPopUpStartDate = year + "-" + month + "-" + date;
                String ff = date + "-" + month + "-" + year;
                mTvPopDate.setText(ff);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar calendar2 = Calendar.getInstance();
        // Lets the user pick any day from today. checkValidation later rejects starts less than
        // eight days ahead.
        datePickerDialog.setMinDate(calendar2);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        Calendar max_date_c = Calendar.getInstance();
        // Setting the day-of-month to 90 depends on the lenient Calendar rolling the value over,
        // so the limit counts from the first of the current month. For a January with 28 days in
        // February, day 90 becomes 31 March.
        max_date_c.set(Calendar.DATE, 90);
        datePickerDialog.setMaxDate(max_date_c);
        // weekends within the allowed range can't be picked
        for (Calendar loopdate = calendar2; calendar2.before(max_date_c); calendar2.add(Calendar.DATE, 1), loopdate = calendar2) {
            int dayOfWeek = loopdate.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                Calendar[] disabledDays =  new Calendar[1];
                disabledDays[0] = loopdate;
                datePickerDialog.setDisabledDays(disabledDays);
            }
        }

        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Daily and weekly frequencies use the popup picker and set mHasShowPopDatePicker. Any other
     * value, including an empty one, shows the day/month/year dropdowns.
     */
    private void setSelectedDate(){
        if(mFrequency.equalsIgnoreCase("daily") || mFrequency.equalsIgnoreCase("weekly")){
            mLlDatePicker.setVisibility(View.VISIBLE);
            mLlDropDownDate.setVisibility(View.GONE);
            mHasShowPopDatePicker = true;
        }else {
            mLlDatePicker.setVisibility(View.GONE);
            mLlDropDownDate.setVisibility(View.VISIBLE);
            mHasShowPopDatePicker = false;

        }
    }

    /**
     * Maps the checked button's position in rgInvestOption to the purchase type: index 0 is lump
     * sum ("NRP") and index 1 is SIP. It recolours both labels, then calls refreshFullView(false),
     * which hides the scheme sections, clears the scheme type and fetches mandates when switching
     * to SIP.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            int index = rgInvestOption.indexOfChild(TopSchemeNewBseTransactionActivity.this.findViewById(radioGroup.getCheckedRadioButtonId()));
            switch (index) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(TopSchemeNewBseTransactionActivity.this,R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(TopSchemeNewBseTransactionActivity.this,R.color.colorGrey_500));
                    break;
                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(TopSchemeNewBseTransactionActivity.this,R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(TopSchemeNewBseTransactionActivity.this,R.color.colorWhite));
                    break;
            }
            refreshFullView(false);
        }
    };

    /**
     * Loads the SIP frequency names into mSpFrequency. A pick stores the name in mFrequency and
     * its index in mPosFreQuency, and then switches the date input mode through setSelectedDate.
     * Any exception here is swallowed.
     */
    private void setFrequently(final List<String> frequency_list) {
        try {
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, frequency_list);
            adapter_arn.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(adapter_arn);

            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // This name is later upper-cased into frequencyType, so a displayed "Monthly"
                    // is sent as "MONTHLY".
                    mFrequency = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < frequency_list.size(); j++) {
                        if (frequency_list.get(j).equals(mFrequency)) {
                            mPosFreQuency = j;
                            break;
                        }
                    }
                    if (frequency_list.size() > 0) {
                        if (frequency_list.size() > 1) {
                            mSpFrequency.setSelection(1);
                        }
                    }
                    setSelectedDate();
                }
            });
            // Runs once with the current mFrequency. It is empty until a frequency is picked,
            // which selects the dropdown date mode.
            setSelectedDate();
        } catch (Exception b) {

        }
    }

    /**
     * Reads the profile's UCC (the "ucc" key first, then "uccNumber") and its bseid. It then
     * requests bank accounts, folios and, for SIP, mandates for that profile.
     */
    private void checkValidationForIIn() {
        if (profileSelected) {
            if (mJSONObjectBseProfile.has("ucc")) {
                mUcc = mJSONObjectBseProfile.optString("ucc");
            } else {
                mUcc = mJSONObjectBseProfile.optString("uccNumber");
            }
            mBseId = mJSONObjectBseProfile.optString("bseid");
            getBankList(mBseId);
            if(mJsonObjectNfoScheme != null){
                getFolioList(mUcc);
            }

            if (mPurchaseType.equalsIgnoreCase("sip")) {
                getMandateList(mBseId);
            }
        } else {
            Toast.makeText(TopSchemeNewBseTransactionActivity.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides every scheme-dependent section and unchecks the scheme type. The user must pick a
     * scheme type again, and that pick refetches scheme details. The mandate fetch is skipped for
     * the intent-driven call from setTopScheme.
     */
    private void refreshFullView(boolean isFrom3rdPartyIntent) {
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
        if(mPurchaseType.equalsIgnoreCase("sip") && !isFrom3rdPartyIntent){
            getMandateList(mBseId);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast. A scheme type
     * must be chosen and available, the amount must be non-empty, and lump-sum pay-now orders need
     * a payment radio, a pay-now option and a reference for NEFT/RTGS (position 1) or UPI
     * (position 2). SIP orders need a real mandate, an end month and year unless until-cancelled,
     * and valid dates.
     */
    private void checkValidation() {
        if (profileSelected) {
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(TopSchemeNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(TopSchemeNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            }
            else if (mSpInvestmentAmount.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            }
            else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && mRadioGroupPaymentOption.getCheckedRadioButtonId() == -1) {
                Toast.makeText(TopSchemeNewBseTransactionActivity.this, getString(R.string.new_purchase_text_select_payment), Toast.LENGTH_SHORT).show();
            }
            else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && mPosPayNow == -1) {
                Toast.makeText(this, getString(R.string.purchase_payment_selection), Toast.LENGTH_SHORT).show();
            }
            else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && mPosPayNow == 1 && etUPI.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.purchase_payment_neft_selection), Toast.LENGTH_SHORT).show();
            }
            else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && mPosPayNow == 2 && etUPI.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.purchase_payment_upiid_selection), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("SIP") && mMandateAdapter.mType.equalsIgnoreCase("NoMandate")) {
                Toast.makeText(this, getString(R.string.new_purchase_text_no_mandate), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("NRP")) {
                Utils.hideKeyBoardFromAnyWhere(this);
                if (mBankAdapter.mHashSelection.containsValue(true)) {
                    placePurchageOrder();
                } else {
                    Toast.makeText(this, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // SIP date checks. diff stays 0 unless an end date is parsed, and the two Date
                // values start as the current time.
                long diff = 0;
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date_sip_current = new Date(), date_sip_8days_after = new Date();

                try {
                    // In popup mode the picker's date replaces the dropdown-built start date.
                    // placePurchageOrder later reads mSeletedDate, so this step must happen before
                    // it.
                    if(mHasShowPopDatePicker){
                        mSeletedDate = mPopUpStartDate;
                    }
                    // Both compared dates come from parsing yyyy-MM-dd strings, so they sit at
                    // midnight. A start exactly eight days ahead passes the check below.
                    Calendar eightDaysAfterNow = Calendar.getInstance();
                    eightDaysAfterNow.add(Calendar.DATE, 8);
                    mDateAfter8days = myFormat.format(eightDaysAfterNow.getTime());
                    date_sip_8days_after = myFormat.parse(mDateAfter8days);
                    String mStartDate = UtilityKotlin.covertDateString(mSeletedDate);
                    String mEndDate = "";
                    if (!TextUtils.isEmpty(mSeletedEndDate)) {
                        mEndDate = UtilityKotlin.covertDateString(mSeletedEndDate);
                    }
                    date_sip_current = myFormat.parse(mStartDate);
                    Date date_sip_start = myFormat.parse(mStartDate);
                    if (!mCheckBoxUntill.isChecked()) {
                        if (!mSeletedEndDate.equals("")) {
                            // length of the SIP in days
                            diff = (myFormat.parse(mEndDate).getTime() - date_sip_start.getTime()) / (24 * 60 * 60 * 1000);
                        }
                    }
                } catch (ParseException | RuntimeException e) {
                    e.printStackTrace();
                }
                // In popup mode an unpicked date is reported first. If the start date cannot be
                // parsed, date_sip_current remains the current time, which is before eight days
                // ahead, so the eight-day message appears.
                if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
                    Toast.makeText(this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                }else if (date_sip_current.getTime() < date_sip_8days_after.getTime()) {
                    Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                } else if (!mCheckBoxUntill.isChecked() && diff < 363L) {
                    Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                }else {
                    if (mMandateAdapter.mHashSelection.containsValue(true)) {
                        Utils.hideKeyBoardFromAnyWhere(TopSchemeNewBseTransactionActivity.this);
                        placePurchageOrder();
                    } else {
                        Toast.makeText(this, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(TopSchemeNewBseTransactionActivity.this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and posts the order body. Lump sums go to PLACE_PURCHAGE_ORDER and SIPs to
     * PLACE_SIP_ORDER. A non-cancelable progress dialog stays up until the reply is handled; for
     * pay-now lump sums it is handed on to bsePayment.
     */
    private void placePurchageOrder() {
        ProgressDialog mBar;
        mBar = ProgressDialog.show(TopSchemeNewBseTransactionActivity.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String url = "";
        if (mPurchaseType.equalsIgnoreCase("NRP")) {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_PURCHAGE_ORDER;
        } else {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_SIP_ORDER;
        }
        final String finalUrl = url;
        final ProgressDialog finalMBar = mBar;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");

            JSONObject jsonObjectSelected = new JSONObject();
            String uid = "";
            String levelNo = "";
            // A logged-in broker orders for the client held in AppApplication.mJsonObjectClient.
            // Anyone else orders for the session's own uid and levelNo. The same rule appears in
            // every request in this class.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            jsonObjectSelected.put("uid", uid);
            jsonObjectSelected.put("levelNo", levelNo);
            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", jsonObjectSelected);
            jsonObject.put("investorUid", uid);

            String uccNo = "";
            // Here "uccNumber" is read before "ucc", the reverse of checkValidationForIIn. Without
            // a selected profile an empty string is sent.
            if (profileSelected) {
                if (mJSONObjectBseProfile.has("uccNumber")) {
                    uccNo = mJSONObjectBseProfile.optString("uccNumber");
                } else {
                    uccNo = mJSONObjectBseProfile.optString("ucc");
                }
            }
            jsonObject.put("uccNumber", uccNo);
            jsonObject.put("uccNumber", uccNo);


            // Lump-sum body: the scheme type, the fixed transaction type "FRESH" and the trimmed
            // amount.
            if (mPurchaseType.equalsIgnoreCase("NRP")) {
                jsonObject.put("schemeType", mSchemeType);
                jsonObject.put("txnType", "FRESH");
                jsonObject.put("amount", mSpInvestmentAmount.getText().toString().trim());
                // Only pay-now lump-sum orders carry a paymentMethod field. Email-request orders
                // send none.
                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                    jsonObject.put("paymentMethod", mPaymentOption);
                    if(mPayNowOption.equalsIgnoreCase("Net Banking")){
                        jsonObject.put("paymentMethod", "Net Banking");
                    }else if(mPayNowOption.equalsIgnoreCase("NEFT/RTGS")){
                        jsonObject.put("paymentMethod", "neft/rtgs");
                    }else if(mPayNowOption.equalsIgnoreCase("UPI")){
                        jsonObject.put("paymentMethod", "UPI");
                    }
                    jsonObject.put("paymentMethod", mPaymentOption);
                }

            }
             else {
                 // SIP body: installment amount, mandate, start and end dates, first-order flag
                 // and frequency.
                 jsonObject.put("installmentAmount", mSpInvestmentAmount.getText().toString().trim());
                 String mandateId = "";
                 // Walks the selection map by index. If several rows were marked, the last
                 // selected mandate's "id" is the one sent.
                 if (mMandateAdapter.mHashSelection.containsValue(true)) {
                     for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                         if (mMandateAdapter.mHashSelection.get(i)) {
                             mandateId = mMandateAdapter.mDataList.get(i).optString("id");
                         }
                     }
                 }
                 jsonObject.put("mandateId", mandateId);

                 String mStartDate2 =  UtilityKotlin.covertDateString(mSeletedDate);
                 jsonObject.put("startDate", mStartDate2);

                 if (mCheckBoxUntill.isChecked()) {
                     // With until-cancelled, the end date is year 2099 with the start's month and
                     // day, so the plan has no user-chosen end.
                     String mEndDate2 = "2099-" + mStartMonth + "-" + mStartDate;
                     jsonObject.put("endDate", UtilityKotlin.covertDateString(mEndDate2));
                 } else {
                     // Rebuilds the end date from its parts here, so the latest dropdown picks are
                     // used even if a listener did not rebuild mSeletedEndDate.
                     mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                     jsonObject.put("endDate", UtilityKotlin.covertDateString(mSeletedEndDate));
                 }
                 if (mCheckboxPayNow.isChecked()) {
                     // "Y" asks for the first installment to be paid now. The reply handling below
                     // then opens the payment page instead of the order status.
                     jsonObject.put("firstOrderFlag", "Y");
                 } else {
                     jsonObject.put("firstOrderFlag", "N");
                 }
                 jsonObject.put("frequencyType", mFrequency.toUpperCase());
             }
            String sechid = mSchemeId;
            if (!mSchemeType.equalsIgnoreCase("G")) {

                // Dividend types send the "schid" of the row matching the chosen dividend
                // frequency, because getSchemeDetails keeps mJsonDividend parallel to that
                // dropdown. Growth keeps mSchemeId.
                JSONObject jsonObjectDividend = mJsonDividend.get(mPosFreq);
                sechid = jsonObjectDividend.optString("schid");
            }
            jsonObject.put("schid",sechid );


            // Position 0 is "New Folio" and -1 means no list has loaded yet; both send a single
            // space. Otherwise the dropdown position is one more than the row index. For example,
            // position 2 in [New Folio, A, B] sends folio B from mJsonFolioList.get(1).
            if (mPosFolio <= 0) {
                jsonObject.put("folioNo", " ");
            } else {
                if (mJsonFolioList.size() > 0) {
                    jsonObject.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
                }
            }

            // A broker with exactly one ARN always sends it. With several, the picked one is sent,
            // or an empty string if none was picked. Non-brokers send an empty arnid.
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
            }else {
                jsonObject.put("arnid", "");
            }
        } catch (Exception e) {
            // Any failure while building the body closes the dialog and sends no request.
            if (finalMBar != null) {
                finalMBar.dismiss();
            }
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.PLACE_PURCHAGE_ORDER);
                try {
                    AppApplication mApplication = (AppApplication) getApplication();
                    // Top-level status 0 means the call succeeded. The nested result's own
                    // "status" then tells whether the order itself failed. Other top-level
                    // statuses show the server message in a dialog.
                    if (response.optInt("status") == 0) {
                        mPlaceOderResponseObj = response.optJSONObject("result");
                        if (!mPlaceOderResponseObj.optString("status").equalsIgnoreCase("failed")) {
                            // SIP replies open PaymentActivity with cartUrl when isCartUrl is
                            // true. Otherwise they open OrderStatusActivity, unless pay-now-first
                            // was ticked, in which case the payment page at paymentUrl opens. Both
                            // payment routes use request code 500.
                            if (mPurchaseType.equalsIgnoreCase("SIP")) {

                                if (finalMBar != null) {
                                    finalMBar.dismiss();
                                }

                                boolean isCartUrl = mPlaceOderResponseObj.optBoolean("isCartUrl");
                                if (isCartUrl) {
                                    String cartUrl = mPlaceOderResponseObj.optString("cartUrl");
                                    Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, PaymentActivity.class);
                                    intent.putExtra("raw_data", cartUrl);
                                    intent.putExtra("type", "pay_now");
                                    startActivityForResult(intent, 500);
                                } else {
                                    if (!mCheckboxPayNow.isChecked()) {
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("bseid", mBseId);
                                        bundle1.putString("resultObject", mPlaceOderResponseObj.toString());
                                        Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, OrderStatusActivity.class);
                                        intent.putExtras(bundle1);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, PaymentActivity.class);
                                        intent.putExtra("raw_data", mPlaceOderResponseObj.optString("paymentUrl"));
                                        intent.putExtra("type", "pay_now");
                                        startActivityForResult(intent, 500);
                                    }
                                }
                            } else {
                                // Lump-sum pay-now orders keep the dialog open and go on to
                                // bsePayment, which dismisses it. Email-request orders go straight
                                // to the order status screen.
                                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                    if(mBankList.size() > 0){
                                        bsePayment(finalMBar);
                                    }
                                } else {
                                    if (finalMBar != null) {
                                        finalMBar.dismiss();
                                    }
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("bseid", mBseId);
                                    bundle1.putString("resultObject", mPlaceOderResponseObj.toString());
                                    Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, OrderStatusActivity.class);
                                    intent.putExtras(bundle1);
                                    startActivity(intent);

                                }
                            }
                        } else {
                            // A failed order still opens the order status screen, passing the
                            // result object so the failure can be shown there.
                            if (finalMBar != null) {
                                finalMBar.dismiss();
                            }
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("bseid", mBseId);
                            bundle1.putString("resultObject", mPlaceOderResponseObj.toString());
                            Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, OrderStatusActivity.class);
                            intent.putExtras(bundle1);
                            startActivity(intent);

                        }
                    } else {
                        if (finalMBar != null) {
                            finalMBar.dismiss();
                        }
                        mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this, "Failed", response.optString("message"), "message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (finalMBar != null) {
                        finalMBar.dismiss();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (finalMBar != null) {
                    finalMBar.dismiss();

                }
                // A server error body is read as JSON and its "error" text is toasted. A missing
                // connection gets the no-internet toast; any other error shows nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {

                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    String errorBody = error1.getMessage();

                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Sent on every request in this class: a fixed User-Agent and a cookie holding the
                // session's two server tokens.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // Uses a 50-second timeout. retry always rethrows, so Volley fails the request after the
        // first error instead of retrying. A 401 also shows the session-expired dialog first.
        // Every request here uses the same policy.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The shared queue from AppApplication is stored in requestQueue before the order is
        // added.
        requestQueue = AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Second step of a lump-sum pay-now order. It posts the placed order back with the chosen
     * payment mode and bank details, then routes the user by payment mode. It receives the
     * still-open progress dialog from placePurchageOrder and closes it on either reply.
     */
    private void bsePayment(ProgressDialog mBar)  {
        String url =  "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_BSE_PAYMENT ;
        final String finalUrl = url;
        HashMap<String,Object> hashMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject(hashMap);
        String uid = "";
        String levelNo = "";
        if(mSession.getHasLoging() && mSession.getLoginType().equals("broker")){
            uid = AppApplication.mJsonObjectClient.optString("uid");
            levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
        }else {
            uid = mSession.getUid();
            levelNo = mSession.getLevelNo();
        }
        JSONObject jsonObjectSelectedUser = new JSONObject();
        try {
            jsonObjectSelectedUser.put("uid", uid);
            jsonObjectSelectedUser.put("levelNo", levelNo);
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");
            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", jsonObjectSelectedUser);
            jsonObject.put("investorUid", uid);
            // The whole result object of the order reply is sent back unchanged, so
            // placePurchageOrder must have stored it first.
            jsonObject.put("order", mPlaceOderResponseObj);
            jsonObject.put("uccNumber", mUcc);

            // Net Banking needs no reference. NEFT/RTGS and UPI both take their reference from the
            // same etUPI field, whose hint setPaymentOption switches.
            if (mPayNowOption.equalsIgnoreCase("Net Banking")) {
                jsonObject.put("paymentMode", "Net Banking");
            } else if (mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                jsonObject.put("paymentMode", "rtgs/neft");
                jsonObject.put("NEFTReferenceNumber",etUPI.getText().toString());
            } else if (mPayNowOption.equalsIgnoreCase("UPI")) {
                jsonObject.put("paymentMode", "UPI");
                jsonObject.put("upiReferenceNumber",etUPI.getText().toString());
            }

            if(mSession.getLoginType().equals("broker")){
                // Same ARN rule as the order: the only ARN, else the picked one, else an empty
                // string.
                jsonObject.put("arnid", mJsonARNList.size() == 1 ? mJsonARNList.get(0).optString("arnid") : mPosArn == -1 ? "" : mJsonARNList.get(mPosArn).optString("arnid"));
            }else {
                jsonObject.put("arnid","");
            }
            // Unlike the mandate loop, this stops at the first selected bank row and sends its
            // account number, IFSC code and bank name.
            if (mBankAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                    if (mBankAdapter.mHashSelection.get(i)) {
                        JSONObject mJsonBank = mBankAdapter.mDataList.get(i);
                        jsonObject.put("accountNumber", mJsonBank.optString("accountNo"));
                        jsonObject.put("ifscCode", mJsonBank.optString("neftOrIfscCode"));
                        jsonObject.put("bankName", mJsonBank.optString("bankName"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response.toString(),TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.PLACE_BSE_PAYMENT);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    if (response.optInt("status") == 0) {
                        JSONObject result = response.optJSONObject("result");// for success
                        // Net Banking opens PaymentActivity either with a cart URL (type
                        // "pay_now") or with the raw ResponseString (type "call_from_cleint").
                        // NEFT/RTGS and UPI go to the order status screen with the server's
                        // ResponseMessage.
                        if(mPayNowOption.equalsIgnoreCase("Net Banking")){
                            boolean isCartUrl = result.optBoolean("isCartUrl");
                            if(isCartUrl){
                                String cartUrl = result.optString("cartUrl");
                                Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, PaymentActivity.class);
                                intent.putExtra("raw_data", cartUrl);
                                intent.putExtra("type", "pay_now");
                                startActivityForResult(intent, 500);
                            }else {
                                String ResponseString = result.optString("ResponseString");
                                Intent intent = new Intent(TopSchemeNewBseTransactionActivity.this, PaymentActivity.class);
                                intent.putExtra("raw_data", ResponseString);
                                intent.putExtra("type", "call_from_cleint");
                                startActivityForResult(intent, 500);
                            }
                        }else if(mPayNowOption.equalsIgnoreCase("NEFT/RTGS")){
                            String ResponseMessage = result.optString("ResponseMessage");
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            bundle.putString("paymentMessage", ResponseMessage);
                            startActivity(new Intent(TopSchemeNewBseTransactionActivity.this, OrderStatusActivity.class).putExtras(bundle));

                        }else if(mPayNowOption.equalsIgnoreCase("UPI")){
                            String ResponseMessage = result.optString("ResponseMessage");
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            bundle.putString("paymentMessage", ResponseMessage);
                            startActivity(new Intent(TopSchemeNewBseTransactionActivity.this, OrderStatusActivity.class).putExtras(bundle));
                        }
                    } else {
                        // Only status -1 shows a dialog. Any other non-zero status closes the
                        // progress dialog and shows nothing.
                        if (response.optInt("status") == -1) {
                            AppApplication mApplication = (AppApplication) getApplication();
                            mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this, "Failed", response.optString("message"), "message");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    String errorBody = error1.getMessage();
                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;

                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the profile's bank accounts with a GET whose query carries bseid, investorUid and
     * the selected-user JSON. A successful reply replaces mBankList and refreshes the bank
     * adapter.
     */
    private void getBankList(String mBseId) {
        String url = "";
        try {
            String selectedUserUid = "";
            String selectedUserLevelNo = "";
            JSONObject jsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                selectedUserUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedUserLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUserUid = mSession.getUid();
                selectedUserLevelNo = mSession.getLevelNo();
            }
            jsonObjectSelectedUser.put("uid", selectedUserUid);
            jsonObjectSelectedUser.put("levelNo", selectedUserLevelNo);
            // The selectedUser JSON is appended to the URL as raw text, for example
            // selectedUser={"uid":"…","levelNo":"…"}.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_BSE_BANKS + "bseid=" + mBseId + "&investorUid=" + selectedUserUid + "&selectedUser=" + jsonObjectSelectedUser.toString();

        } catch (Exception e) {

        }
        final String finalUrl = url;
        StringRequest strRequest = new StringRequest(Request.Method.GET, finalUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_BSE_BANKS);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without result.data throws inside the try, and the exception
                            // is swallowed, so the bank list stays as it was.
                            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");// for success
                            mBankList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mBankList.add(jsonArray.optJSONObject(i));
                            }
                            mBankAdapter.updateList(mBankList, "bankBSE");

                        } catch (Exception e) {

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorBody = "";
                // Unlike the POST handlers, this checks for a missing connection first; other
                // failures toast the "error" field of the body when it parses as JSON.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    errorBody = error1.getMessage();
                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;

                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this);
        requestQueue.add(strRequest);
    }

    /**
     * Fetches the profile's SIP mandates and fills the mandate adapter. It runs from
     * checkValidationForIIn and refreshFullView whenever the purchase type is SIP.
     */
    private void getMandateList(String mBseId) {
        String url = "";
        try {
            String selectedUserUid = "";
            String selectedUserLevelNo = "";
            JSONObject jsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                selectedUserUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedUserLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUserUid = mSession.getUid();
                selectedUserLevelNo = mSession.getLevelNo();
            }
            jsonObjectSelectedUser.put("uid", selectedUserUid);
            jsonObjectSelectedUser.put("levelNo", selectedUserLevelNo);
            // The query's paymentDate is the date 40 days from now, formatted yyyy-MM-dd.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 40);
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            String mPaymentDate = myFormat.format(calendar.getTime());
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_MANDATE_LIST + "bseid=" + mBseId + "&paymentDate=" + mPaymentDate + "&investorUid=" + selectedUserUid + "&selectedUser=" + jsonObjectSelectedUser.toString();

        } catch (Exception e) {

        }
        final String finalUrl = url;
        StringRequest strRequest = new StringRequest(Request.Method.GET, finalUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_MANDATE_LIST);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");// for success
                            mMandateList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mMandateList.add(jsonArray.optJSONObject(i));
                            }

                            // An empty reply still puts one empty row in the adapter, tagged
                            // "NoMandate". checkValidation reads that tag to block SIP orders.
                            if (mMandateList.size() == 0) {
                                mMandateList.add(new JSONObject());
                                mMandateAdapter.updateList(mMandateList, "NoMandate");
                            } else {
                                mMandateAdapter.updateList(mMandateList, "MandateBse");
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorBody = "";
                if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    errorBody = error1.getMessage();
                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this);
        requestQueue.add(strRequest);
    }

    /**
     * Loads existing folios for the profile's UCC and mSchemeId. The folio field is disabled with
     * a progress bar until the reply arrives.
     */
    private void getFolioList(String mUcc) {
        pb_load_folio.setVisibility(View.VISIBLE);
        til_folio.setEnabled(false);
        String url = "";
        try {

            String selectedUserUid = "";
            String selectedUserLevelNo = "";
            JSONObject jsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                selectedUserUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedUserLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUserUid = mSession.getUid();
                selectedUserLevelNo = mSession.getLevelNo();
            }
            jsonObjectSelectedUser.put("uid", selectedUserUid);
            jsonObjectSelectedUser.put("levelNo", selectedUserLevelNo);
            // The built URL is passed through URLDecoder.decode before it is sent. The same is
            // done in getInvestmentType, getSchemeDetails and getArnList.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE + "uccNumber=" + mUcc + "&schid=" + mSchemeId + "&investorUid=" + selectedUserUid + "&selectedUser=" + jsonObjectSelectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response,TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_FOLIO_LIST_NSE);

                        pb_load_folio.setVisibility(View.GONE);
                        til_folio.setEnabled(true);
                        List<String> folioList = new ArrayList<>();
                        // The lists are reset on every reply, so a failed or non-zero status
                        // leaves only the "New Folio" entry.
                        mJsonFolioList = new ArrayList<>();
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {

                                JSONObject resultData = jsonObject.optJSONObject("result");
                                JSONArray data = resultData.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    String folio1 = jsonObject1.optString("folioNo");
                                    folioList.add(folio1);
                                    mJsonFolioList.add(jsonObject1);
                                }
                            } else {
                                if (jsonObject.optInt("status") == -1) {
                                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (Exception e) {
                        } finally {
                            // The finally block means the dropdown is rebuilt even after a parse
                            // error or error status, so "New Folio" is always offered.
                            setFolioList(folioList);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String errorBody;
                if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    errorBody = error1.getMessage();
                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;

                }
                throw error;
            }
        });
        AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this).add(strRequest);
    }

    /**
     * Asks which investment types the scheme group allows for the current purchase type, then
     * shows only the matching scheme-type radio buttons.
     */
    private void getInvestmentType() {
        String url = "";
        try {
            String selectedUserUid = "";
            String selectedUserLevelNo = "";
            JSONObject jsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                selectedUserUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedUserLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUserUid = mSession.getUid();
                selectedUserLevelNo = mSession.getLevelNo();
            }
            jsonObjectSelectedUser.put("uid", selectedUserUid);
            jsonObjectSelectedUser.put("levelNo", selectedUserLevelNo);
            // Uses schemeGroupId from the intent's scheme JSON; a missing key sends an empty
            // value.
            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + "schemeGroupId=" + schemeGroupId + "&subType=" + mPurchaseType + "&investorUid=" + selectedUserUid + "&selectedUser=" + jsonObjectSelectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_INVESTMENT_TYPE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {
                                mLlSchemeType.setVisibility(View.VISIBLE);
                                JSONObject resultData = jsonObject.optJSONObject("result");
                                JSONObject data = resultData.optJSONObject("data");
                                JSONArray allowedInvestmentTypes = data.optJSONArray("allowedInvestmentTypes");

                                RadioButton rb_growth = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rb_growth);
                                RadioButton rb_dividend_payout = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rb_dividend_payout);
                                RadioButton rb_dividend_re_ivestment = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rb_dividend_re_ivestment);
                                // All three options start hidden. "G" reveals growth, and "D"
                                // reveals both dividend options, payout and reinvestment.
                                rb_growth.setVisibility(View.GONE);
                                rb_dividend_payout.setVisibility(View.GONE);
                                rb_dividend_re_ivestment.setVisibility(View.GONE);
                                if (allowedInvestmentTypes.length() > 0) {
                                    for (int i = 0; i < allowedInvestmentTypes.length(); i++) {
                                        String type = allowedInvestmentTypes.getString(i);
                                        if (type.equalsIgnoreCase("G")) {

                                            rb_growth.setVisibility(View.VISIBLE);
                                        }
                                        if (type.equalsIgnoreCase("D")) {
                                            rb_dividend_payout.setVisibility(View.VISIBLE);
                                            rb_dividend_re_ivestment.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    mTvErrorMessage.setVisibility(View.GONE);
                                    mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty allowed list shows the error text instead of the
                                    // radio group. checkValidation refuses to buy while that text
                                    // is visible.
                                    mTvErrorMessage.setVisibility(View.VISIBLE);
                                    mTvErrorMessage.setText(TopSchemeNewBseTransactionActivity.this.getString(R.string.no_scheme_type_available));
                                    mRadioGroupSchemeType.setVisibility(View.GONE);
                                    mLlHalpHart.setVisibility(View.GONE);
                                }

                            } else {
                                // Status -1 hides the scheme-type section and toasts the server
                                // message. Other non-zero statuses change nothing.
                                if (jsonObject.optInt("status") == -1) {
                                    mLlSchemeType.setVisibility(View.GONE);
                                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String errorBody = "";
                if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    errorBody = error1.getMessage();
                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;

                }
                throw error;
            }
        });
        AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this).add(strRequest);
    }

    /**
     * Fetches the scheme variants for the chosen investment and purchase type. The first row
     * becomes the current scheme id and name, and the reply fills the frequency and date
     * dropdowns.
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            String selectedUserUid = "";
            String selectedUserLevelNo = "";
            JSONObject jsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                selectedUserUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedUserLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUserUid = mSession.getUid();
                selectedUserLevelNo = mSession.getLevelNo();
            }
            jsonObjectSelectedUser.put("uid", selectedUserUid);
            jsonObjectSelectedUser.put("levelNo", selectedUserLevelNo);
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");
            // hasBseCode=true is always sent, with a componentForLoader JSON naming
            // "investOnline".
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + schemeGroupId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&hasBseCode=true&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + selectedUserUid + "&selectedUser=" + jsonObjectSelectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_TARGET_SCHEME);

                        // The frequency list and mSIPDateArray are reset before parsing, so a
                        // failed reply leaves nothing from the previous scheme type.
                        List<String> frequency_list = new ArrayList<>();
                        mSIPDateArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success needs status 0 and a non-empty result.data; anything else
                            // shows "not available" and hides the dependent rows.
                            if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                                JSONObject resultData = jsonObject.optJSONObject("result");
                                JSONArray data = resultData.optJSONArray("data");

                                JSONObject jsonObject1 = data.getJSONObject(0);
                                String schid = jsonObject1.optString("schid");
                                mSchemeId = schid;

                                String name = jsonObject1.optString("name");
                                mSchemeName = name;
                                // Growth reads SIP frequencies from the first row. Each is
                                // upper-cased and passed through setUsername, so "monthly" is
                                // shown as "Monthly". The date dropdowns are built only when the
                                // row lists allowed days.
                                if (mSchemeType.equalsIgnoreCase("G")) {
                                    JSONObject dataJSONObject = data.getJSONObject(0);
                                     mSIPDateArray = dataJSONObject.optJSONArray("daysOfTheMonth");
                                    JSONArray frequencies = dataJSONObject.getJSONArray("frequencies");
                                    for (int i = 0; i < frequencies.length(); i++) {
                                        String name1 = frequencies.getString(i);
                                        String convertedFreq = name1.toUpperCase();
                                        String s = setUsername(convertedFreq);
                                        frequency_list.add(s);
                                    }
                                    if(mSIPDateArray.length() > 0){
                                        // The call order matters. setDate sets mDateAfter8days and
                                        // the start day, setMonth then runs setYear, which needs
                                        // mDateAfter8days, and setMonth2 and setYear2 finish the
                                        // end date.
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();
                                    }
                                    setFrequently(frequency_list);
                                }
                                else {
                                    // Dividend types take the allowed days from the first row.
                                    // Their frequency dropdown lists every row that has a
                                    // dividendFrequency, and each listed row is kept in
                                    // mJsonDividend at the same index.
                                    if (data != null) {
                                        JSONObject dataJSONObject = data.getJSONObject(0);
                                         mSIPDateArray = dataJSONObject.optJSONArray("daysOfTheMonth");
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();
                                    }

                                    mJsonDividend = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject2 = data.getJSONObject(i);
                                        String dividendFrequency = jsonObject2.optString("dividendFrequency");
                                        // Rows whose dividendFrequency is empty or the text "null"
                                        // are skipped in both lists, so the indices stay aligned.
                                        if (!dividendFrequency.equals("") && !dividendFrequency.equalsIgnoreCase("null")) {
                                            String convertedFreq = dividendFrequency.toUpperCase();
                                            String s = setUsername(convertedFreq);
                                            frequency_list.add(s);
                                            mJsonDividend.add(jsonObject2);
                                        }
                                    }
                                    setDividentFequency(frequency_list);

                                }
                                mTvErrorMessage.setVisibility(View.GONE);
                            } else {
                                mTvErrorMessage.setVisibility(View.VISIBLE);
                                mTvErrorMessage.setText(TopSchemeNewBseTransactionActivity.this.getString(R.string.not_available));
                                mLlHalpHart.setVisibility(View.GONE);
                                mLinerPaymentOption.setVisibility(View.GONE);
                                mRelFreqAmount.setVisibility(View.GONE);
                                mLlDividentFreqSip.setVisibility(View.GONE);

                            }

                        } catch (Exception e) {
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String errorBody = "";
                if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    errorBody = error1.getMessage();

                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;

                }
                throw error;
            }
        });
        AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this).add(strRequest);
    }

    /**
     * Title-cases every run of letters and leaves other characters as they are. For example,
     * "SEMI-ANNUALLY" becomes "Semi-Annually" and "MONTHLY" becomes "Monthly".
     */
    public String setUsername(String inputString) {
        StringBuffer resultString = new StringBuffer();
        Pattern regex = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = regex.matcher(inputString);
        while (regexMatcher.find()) {
            regexMatcher.appendReplacement(resultString, regexMatcher.group(1).toUpperCase() + regexMatcher.group(2).toLowerCase());
        }
        return regexMatcher.appendTail(resultString).toString();
    }

    /**
     * Loads the ARN numbers available for the order while a blocking progress dialog is shown.
     * Rows are appended to mJsonARNList; the dropdown is built only when there is more than one.
     */
    private void getArnList() {
        String url = "";
        try {
            String selectedUserUid = "";
            String selectedUserLevelNo = "";
            JSONObject jsonObjectSelectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                selectedUserUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedUserLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUserUid = mSession.getUid();
                selectedUserLevelNo = mSession.getLevelNo();
            }
            jsonObjectSelectedUser.put("uid", selectedUserUid);
            jsonObjectSelectedUser.put("levelNo", selectedUserLevelNo);
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            // The query always passes exchange=2 together with the investor uid and selected-user
            // JSON.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE + "exchange=2&investorUid=" + selectedUserUid + "&selectedUser=" + jsonObjectSelectedUser.toString();

            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled and is closed by whichever listener runs.
        ProgressDialog mBar = ProgressDialog.show(TopSchemeNewBseTransactionActivity.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final String finalUrl = url;
        StringRequest strRequest = new StringRequest(Request.Method.GET, finalUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mBar.dismiss();
                        insertApiData(finalUrl,"GET REQUEST IN BODY OF URL",response,TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),Config.GET_ARN_LIST_NSE);

                        List<String> folioList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {

                                JSONObject resultData = jsonObject.optJSONObject("result");

                                JSONArray data = resultData.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    String folio1 = jsonObject1.optString("arnNo");
                                    folioList.add(folio1);
                                    mJsonARNList.add(jsonObject1);
                                }
                            } else {
                                if (jsonObject.optInt("status") == -1) {
                                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (Exception e) {

                        } finally {
                            // With zero or one ARN there is nothing to choose. placePurchageOrder
                            // and bsePayment then use the single ARN directly, or send an empty
                            // one.
                            if (mJsonARNList.size() > 1) {

                                setArnList(folioList);
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();

                String errorBody;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                    errorBody = error1.getMessage();
                    try {
                        JSONObject jsonObject2 = new JSONObject(errorBody);
                        Toast.makeText(TopSchemeNewBseTransactionActivity.this, jsonObject2.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(TopSchemeNewBseTransactionActivity.this, TopSchemeNewBseTransactionActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                if (error.networkResponse != null && error.networkResponse.statusCode == 401){
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(TopSchemeNewBseTransactionActivity.this,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired");
                    throw error;

                }
                throw error;
            }
        });
        AppApplication.requestQueue(TopSchemeNewBseTransactionActivity.this).add(strRequest);
    }


    int posFund = -1;

    /**
     * Offers three fixed pay-now options, whose positions become mPosPayNow: 0 Net Banking, 1
     * NEFT/RTGS, 2 UPI. Positions 1 and 2 show the shared reference field with a matching hint.
     */
    private void setPaymentOption() {
        try {
            final List<String> List = new ArrayList<>();
            List.add("Net Banking");
            List.add("NEFT/RTGS");
            List.add("UPI");
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, List);
            mspPayNowOptions.setAdapter(adapter_arn);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mPayNowOption = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < List.size(); j++) {
                        if (List.get(j).equals(mPayNowOption)) {
                            mPosPayNow = j;
                            break;
                        }
                    }
                    // checkValidation requires this field to be non-empty for positions 1 and 2,
                    // and bsePayment sends it as the NEFT or UPI reference.
                    if(mPosPayNow == 1){
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("NEFT Reference number");
                    }else if (mPosPayNow == 2){
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("UPI ID");
                    }else {
                        mllUpiNeftField.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception b) {

        }

    }


    /**
     * Binds the ARN numbers to the dropdown; a pick stores its index in mPosArn, which indexes
     * mJsonARNList because both lists were filled in the same loop.
     */
    private void setArnList(final List<String> List) {
        try {
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, List);
            mSpArn.setAdapter(adapter_arn);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String selctitem = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < List.size(); j++) {
                        if (List.get(j).equals(selctitem)) {
                            mPosArn = j;
                            break;
                        }
                    }
                }
            });
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() > 1) {
                    mLlArn.setVisibility(View.VISIBLE);
                } else {
                    mLlArn.setVisibility(View.GONE);
                }
            } else {
                mLlArn.setVisibility(View.GONE);
            }
        } catch (Exception b) {
            b.printStackTrace();
        }

    }

    int mPosFolio = -1;

    /**
     * Puts "New Folio" in front of the folio numbers, so a dropdown position is one more than its
     * row in mJsonFolioList. The list passed in is modified in place.
     */
    private void setFolioList(final List<String> List) {
        List.add(0, "New Folio");

        try {
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, List);
            mSpFolio.setAdapter(adapter_arn);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String selctitem = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < List.size(); j++) {
                        if (List.get(j).equals(selctitem)) {
                            mPosFolio = j;
                            break;
                        }
                    }
                }
            });
            // When at least one folio exists, the first existing folio is preselected and
            // mPosFolio is set to 1. Otherwise mPosFolio stays as it was, and the order sends a
            // blank folio.
            if (List.size() >= 2) {
                mSpFolio.setText(List.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception b) {
            b.printStackTrace();
        }

    }

    /**
     * Each position starts at -1, meaning nothing picked. mPosScheme, mPosStartDate, mPosEndDate
     * and the month and year positions are never written in the code shown.
     */
    int mPosScheme = -1;
    int mPosArn = -1;
    int mPosFreq = -1;
    int mPosFreQuency = -1;
    int mPosStartDate = -1;
    /**
     * Read by checkValidation: -1 means no pay-now option has been chosen yet.
     */
    int mPosPayNow = -1;
    int mPosEndDate = -1;
    int mPosStartMonth = -1;
    int mPosEndMonth = -1;
    int mPosStartYear = -1;
    int mPosEndYear = -1;
    /**
     * Day, month and year parts of the SIP start and end dates. The day parts are two-digit
     * strings, the month parts are abbreviations such as "Jan", and the end day always mirrors the
     * start day.
     */
    private String mStartDate = "";
    private String mEndDate = "";
    private String mStartMonth = "";
    private String mEndMoth = "";
    private String mStartYear = "";
    private String mEndYear = "";
    private String mFrequency = "";
    private String mPayNowOption = "";

    /**
     * Parses dd-MM-yyyy strictly, so a value like "31-02-2024" fails. Returns true only for a
     * parseable date that is not in the future; parse errors return false.
     */
    public boolean validateDateFormat(String inDate) {
        SimpleDateFormat sdfrmt = new SimpleDateFormat("dd-MM-yyyy");
        sdfrmt.setLenient(false);
        try {
            Date javaDate1 = sdfrmt.parse(inDate);
            Date currentTime = new Date();
            if(currentTime.getTime() >= javaDate1.getTime()){
                return true;
            }else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Binds the dividend frequency names; a pick stores its index in mPosFreq, which
     * placePurchageOrder uses to choose the matching row of mJsonDividend.
     */
    private void setDividentFequency(final List<String> List) {
        try {
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, List);
            adapter_arn.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(adapter_arn);

            mSpDividendFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String selctitem = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < List.size(); j++) {
                        if (List.get(j).equals(selctitem)) {
                            mPosFreq = j;
                            break;
                        }
                    }
                }
            });
        } catch (Exception b) {
            b.printStackTrace();
        }

    }

    /**
     * Builds the start-day dropdown from mSIPDateArray and preselects the first allowed day on or
     * after the date eight days ahead. The same day is copied to the locked end-day field and to
     * both mStartDate and mEndDate. Any failure is only logged.
     */
    private void setDate() {
        try {
            List<String> mListDate = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Zero-pads each allowed day, so "5" becomes "05". That matches the day part of a
                // yyyy-MM-dd string and lets contains work below.
                mListDate.add(String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i))));
            }
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, mListDate);
            adapter_arn.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(adapter_arn);
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);

            SimpleDateFormat myFormat1 = new SimpleDateFormat("yyyy-MM-dd");
             mDateAfter8days = myFormat1.format(mCalendar.getTime());
            String[] split = mDateAfter8days.split("-");
            int pos = 0;
            // For example, if eight days ahead is day 17 and the allowed days are 05, 10, 15 and
            // 20, the loop stops at 20. If it is day 28 and no allowed day is that late, every
            // pass falls to the else branch and day 05 is chosen.
            if(!mListDate.contains(split[2])){
                // first allowed SIP day on or after the earliest start date
                for (int j = 0; j < mListDate.size(); j++) {
                    int date_sip ;
                    date_sip =  Integer.parseInt(split[2]);
                    if (Integer.parseInt(mListDate.get(j)) >= date_sip) {
                        pos = j;
                        mSpDate.setText(mListDate.get(j),false);
                        break;
                    }else {
                        pos = 0;
                        mSpDate.setText(mListDate.get(0),false);
                    }
                }
            }else {
                // The day eight days ahead is itself allowed, so it is selected directly.
                pos = adapter_arn.getPosition(split[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(pos).toString(),false);
            }
            mSpDate2.setText(mListDate.get(pos));
            // The end day cannot be edited: a SIP ends on the same day of the month it starts on.
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = mListDate.get(pos);
            mEndDate = mListDate.get(pos);
            // Picking another start day updates the start and end day together and rebuilds
            // mSeletedDate from the current year and month.
            mSpDate.setOnItemClickListener((adapterView, view, i, l) -> {
                String item = (String) adapterView.getItemAtPosition(i);
                mStartDate = item;
                mEndDate = item;
                mSpDate2.setText(item);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });
            // On first load the month and year may still be empty here. setMonth and setYear
            // rebuild mSeletedDate once they have their values.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Offers three start months: the month of the date eight days ahead and the next two. It
     * collects their distinct years for setYear and preselects the first month. For example, if
     * eight days ahead falls in November, the months are Nov, Dec and Jan across two years.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> mListDate = new ArrayList<>();
            List<String> List = new ArrayList<>();
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 8);

            mListDate.add(myFormat.format(cal.getTime()));

            cal.add(Calendar.MONTH, 1);
            mListDate.add(myFormat.format(cal.getTime()));

            cal.add(Calendar.MONTH, 1);
            mListDate.add(myFormat.format(cal.getTime()));

            // The month number goes into mMonthListNumber and its abbreviation into the dropdown;
            // a year is added only once.
            for (int i = 0; i < mListDate.size(); i++) {
                String[] split = mListDate.get(i).split("-");
                mMonthListNumber.add(split[1]);
                String formatedMonth = formatMonth(split[1]);
                List.add(formatedMonth);
                int year = Integer.parseInt(split[0]);
                if (!mYearList.contains("" +year)) {
                    mYearList.add("" +year);
                }
            }
            // setYear runs before mStartMonth is set below, so its rebuild of mSeletedDate can use
            // the old month. The line at the end of this method corrects that.
            setYear();
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, List);
            adapter_arn.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(adapter_arn);
            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(),false);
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
     * Offers all twelve months for the SIP end and preselects the month of the date one year and
     * eight days from now. The end date is rebuilt whenever a month is picked.
     */
    private void setMonth2() {
        try {
            DecimalFormat formatter = new DecimalFormat("00");
            List<String> List = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String formatted = formatter.format(i);
                mMonthListNumber2.add(formatted);
                String formatedMonth = formatMonth(formatted);
                List.add(formatedMonth);
            }
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, List);
            mSpMonth2.setAdapter(adapter_arn);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.DATE, 8);
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MMM-dd");
            String formattedMOnth = myFormat.format(cal.getTime());
            String[] split = formattedMOnth.split("-");
            // The match works because both formatMonth and this formatter use the "MMM" pattern
            // with the default locale. For example, a target date in March gives "Mar", the
            // position of "Mar" in the list.
            int pos = adapter_arn.getPosition(split[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(pos).toString(),false);
            mEndMoth = mSpMonth2.getAdapter().getItem(pos).toString();
            mSpMonth2.setOnItemClickListener((adapterView, view, i, l) -> {

                mEndMoth = (String) adapterView.getItemAtPosition(i);

                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
            });
            // mEndYear is still empty on first load, because setYear2 runs after this method and
            // completes mSeletedEndDate.
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the start-year list from setMonth and preselects the year of mDateAfter8days, which
     * setDate must already have set. When all three months fall in one year, the field is locked.
     */
    private void setYear() {
        try {

            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(adapter_arn);
            int pos = 0;
                String[] split1 = mDateAfter8days.split("-");
            pos = adapter_arn.getPosition(split1[0]);
                mSpYear.setText(mSpYear.getAdapter().getItem(pos).toString(),false);
            mStartYear = mSpYear.getAdapter().getItem(pos).toString();

            if(mYearList.size() == 1){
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
     * Offers end years from the year of the date one year, one month and eight days ahead up to
     * 2099, and preselects the earliest. If that date falls in year N, the list runs from N to
     * 2099.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DATE, 8);
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formattedMOnth = myFormat.format(cal.getTime());
            String[] split1 = formattedMOnth.split("-");

            for (int i = Integer.parseInt(split1[0]); i <= 2099; i++) {
                mYearList2.add("" + i);
            }
            ArrayAdapter<String> adapter_arn = new ArrayAdapter<>(TopSchemeNewBseTransactionActivity.this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(adapter_arn);
            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(),false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();
            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    mEndYear = (String) adapterView.getItemAtPosition(i);

                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
                }
            });
            // This is the first point where year, month and day are all set, so mSeletedEndDate is
            // complete from here on.
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
        } catch (Exception e) {
        }
    }

    /**
     * Converts a two-digit month number into its short name in the default locale, so "01" becomes
     * "Jan". An unparseable input is logged and an empty string is returned.
     */
    public String formatMonth(String MonthNumberString) {
        SimpleDateFormat input = new SimpleDateFormat("MM");
        SimpleDateFormat output = new SimpleDateFormat("MMM");

        Date oneWayTripDate = null;
        String parsed = "";
        try {
            oneWayTripDate = input.parse(MonthNumberString);                 // parse input
            parsed = output.format(oneWayTripDate);    // format output
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }
}
