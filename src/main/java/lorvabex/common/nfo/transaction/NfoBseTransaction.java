/*
 * Runs the screen where a chosen investor places a one-time ("NRP") or "SIP" order for the scheme
 * group passed in the intent extras. It parses the profile and scheme JSON from the extras, then
 * uses Volley to fetch ARNs, investment types, scheme details, folios, banks and mandates from the
 * broker host and fills read-only dropdowns and adapters with them. Selections live in shared
 * fields: list positions, date parts rebuilt into mSeletedDate and mSeletedEndDate, and the chosen
 * payment option. On submit, checkValidation gates placePurchageOrder, which may chain into
 * bsePayment. Each path ends in PaymentActivity or OrderStatusActivity.
 */
package lorvabex.common.nfo.transaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
 * Activity that is its own click listener for the back icon, the purchase button and the
 * start-date label. Every server response arrives on the main thread and writes straight into the
 * fields below, so later steps read whatever the most recent response left there.
 */
public class NfoBseTransaction extends AppCompatActivity implements View.OnClickListener {
    private Bundle mBundle;
    private String mcardview_top_name_color = "";
    private AppSession mSession;
    /**
     * Each of these is used as a pick-only dropdown: makeDropDownViews removes its key listener.
     * Fields ending in "2" (mSpDate2, mSpMonth2, mSpYear2) hold the SIP end date; the others hold
     * the start date, frequency, folio and ARN.
     */
    private AutoCompleteTextView mSpDate2, mSpDividendFrequency, mSpMonth2, mSpDate, mSpFrequency, mSpMonth, mSpFolio, mSpArn, mSpYear, mSpYear2;
    /**
     * Both stay empty until checkValidationForIIn copies them from the profile JSON. mBseId keys
     * the bank and mandate queries, and mUcc keys the folio query and the payment body.
     */
    private String mBseId = "";
    private String mUcc = "";
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    private LinearLayout mLlFrequemcy, mLlSchemeType, mLlHalpHart, mLlDatePicker, mLlDropDownDate, mllPaynowOptions, mllUpiNeftField;
    private TextInputEditText mEtAmount;
    private TextInputEditText etUPI;
    private RequestQueue requestQueue;
    /**
     * Holds "payNow" or "email", set by the payment radio group; it stays empty until the user
     * picks one. updateAmountAndFreq, placePurchageOrder and the order response handler all branch
     * on it.
     */
    private String mPaymentOption = "";
    private String mPaymentMode = "";
    private boolean mIsBuyButtonEnable = false;
    /**
     * Days of the month the scheme allows for SIP starts, taken from the scheme-details
     * "daysOfTheMonth" array; setDate turns it into the start-day dropdown.
     */
    private JSONArray mSIPDateArray;
    private Calendar mCalendar;
    /**
     * mSeletedDate is the start date and mSeletedEndDate the end date, each built as
     * year-month-day from the dropdown parts, so the month part is the short month text from
     * formatMonth, not a number. With the daily or weekly picker, mSeletedDate is instead
     * overwritten by the numeric mPopUpStartDate at validation time.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";
    private String mSelectedMandateId = "";
    /**
     * Folio JSON objects in server order. The folio dropdown holds the same entries shifted by
     * one, because setFolioList puts "New Folio" at index 0, so dropdown position p maps to index
     * p - 1 here.
     */
    private List<JSONObject> mJsonFolioList;
    private List<JSONObject> mJsonFundList;
    private ArrayList<String> mMonthListNumber;
    private ArrayList<String> mMonthListNumber2;
    /**
     * Today plus eight days as "yyyy-MM-dd". setDate writes it before setMonth runs setYear, and
     * setYear reads the year part, so that order must be kept.
     */
    private String mDateAfter8days = "";
    private CheckBox mCheckBoxUntill, mCheckboxPayNow;
    /**
     * Scheme-detail entries that carry a dividend frequency, in the same order as the dividend
     * frequency dropdown, so mPosFreq indexes both lists alike.
     */
    private List<JSONObject> mJsonDividend;
    /**
     * Purchase type is "NRP" or "SIP" and scheme type is "G", "DP" or "DR". Both go into the
     * scheme-details query and the order body, and they drive which sections updateAmountAndFreq
     * shows.
     */
    private String mPurchaseType = "NRP", mSchemeType = "G";
    private LinearLayout mLlDividentFreqSip, mLinerPaymentOption, mLinerBankList;
    private RadioGroup rgInvestOption;
    private RadioButton rbLumpSum;
    private RadioButton rbSip;
    private ArrayList<String> mYearList;
    private ArrayList<String> mYearList2;
    private LinearLayout mLinerSipEndDate;
    ProgressBar pb_load_folio;
    private TextInputLayout til_folio;
    private RecycleBankAdapter mBankAdapter;
    private RecycleMandateAdapter mMandateAdapter;
    private LinearLayout mLlScheme;
    private LinearLayout mLlArn;
    /**
     * Local database that insertApiData writes each call's URL and response into.
     */
    private ApiDataBase db;
    /**
     * Date picker
     */
    private TextView mTvPopDate;
    /**
     * Start date picked in the popup, stored as "yyyy-MM-dd". It stays empty until the picker's
     * callback fires.
     */
    private String mPopUpStartDate = "";
    /**
     * True while the chosen frequency is daily or weekly. It tells checkValidation to take the
     * start date from the popup picker rather than from the day, month and year dropdowns.
     */
    private boolean mHasShowPopDatePicker=false;
    /**
     * MAIN JSON DATA
     **/
    private JSONObject mJsonObjectNfoScheme;
    /**
     * Parsed from the "dataBse" extra. "ucc" or "uccNumber" and "bseid" are read from it once
     * profileSelected is true.
     */
    private JSONObject mJSONObjectBseProfile;
    private ArrayList<JSONObject> mSchemeList;
    private ArrayList<JSONObject> mBankList;
    private ArrayList<JSONObject> mMandateList;
    /**
     * The "result" object of a successful order response. bsePayment sends it back as "order", and
     * it is passed on to OrderStatusActivity as "resultObject".
     */
    private JSONObject mPlaceOderResponseObj;
    private RelativeLayout mRelFreqAmount;
    /**
     * Dropdown positions recorded by item-click listeners. They stay -1 until the user taps an
     * item; setting text on a dropdown in code does not update them.
     */
    int posFund = -1, mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1,
            mPosStartDate = -1, mPosPayNow = -1, mPosEndDate = -1, mPosStartMonth = -1, mPosEndMonth = -1, mPosStartYear = -1, mPosEndYear = -1;

    /**
     * Start and end date parts as dropdown text: days are two-digit strings such as "05", months
     * are short month names from formatMonth, and years are four-digit strings. mFrequency holds
     * the title-cased frequency label.
     */
    private String mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "", mStartYear = "", mEndYear = "", mFrequency = "";
    /**
     * mPayNowOption is one of "Net Banking", "NEFT/RTGS" or "UPI" from setPaymentOption. mSchemeId
     * is the "schid" of the first scheme-details entry; it is sent as "schid" and used in the
     * folio query.
     */
    private String mPayNowOption = "", mSchemeId = "", mSchemeName = "";

    private TextView mSip, mPurchase, mTvListLavel, mTvNothing;

    private ImageView mIvBack;
    private ScrollView mScrollViewMain;
    /**
     * Taken from the "profileSelected" extra. While it is false, checkValidationForIIn and
     * checkValidation only show the select-applicant toast and fetch or submit nothing.
     */
    private boolean profileSelected=false;
    private TextView mTvErrorMessage;
    private AppApplication mApplication;
    /**
     * ARN entries from getArnList. The list starts empty, so checks on its size made before that
     * response arrives see zero and keep the ARN row hidden.
     */
    private List<JSONObject> mJsonARNList;
    private AutoCompleteTextView mspPayNowOptions;
    private TextInputEditText mSpTopScheme;

    /**
     * Saves one API call record under a fixed screen label. The insert runs on the disk executor
     * so the database write never blocks the main thread that calls it from Volley callbacks.
     */
    private void insertApiData(String mBaseUrl, String mRequest, String mResponse, String mTime, String mApiName) {
        final ApiDataModel mDataModel = new ApiDataModel(mBaseUrl, mRequest, mResponse, "New Purchase Screen", mTime, mApiName);
        AppExecutors.getInstance().diskIO().execute(() -> {
            db.apiDao().insertApiData(mDataModel);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: views must be bound before getDataFromBundle, because a valid
        // scheme extra immediately calls setTopScheme, which touches views and starts requests.
        // Key listeners are stripped after that, and the listeners are attached last so building
        // the initial state does not fire them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfo_bse_transaction);
        initializer();
        setUpInitialUi();
        getDataFromBundle();
        makeDropDownViews();
        setUpInvestmentTypeUi();
        setAdapters();
        getArnList();
        setListeners();
    }

    private void makeDropDownViews(){
        // Each dropdown keeps its original key listener in its tag and then loses it. The field
        // can still show its suggestion list, but it cannot be typed into, and the tag allows the
        // listener to be restored.
        mSpTopScheme.setTag(mSpTopScheme.getKeyListener());mSpTopScheme.setKeyListener(null);mSpArn.setTag(mSpArn.getKeyListener());mSpArn.setKeyListener(null);
        mSpFrequency.setTag(mSpFrequency.getKeyListener());mSpFrequency.setKeyListener(null);mSpFolio.setTag(mSpFolio.getKeyListener());mSpFolio.setKeyListener(null);
        mSpDividendFrequency.setTag(mSpDividendFrequency.getKeyListener());mSpDividendFrequency.setKeyListener(null);mSpDate.setTag(mSpDate.getKeyListener());mSpDate.setKeyListener(null);
        mSpMonth.setTag(mSpMonth.getKeyListener());mSpMonth.setKeyListener(null);mSpYear.setTag(mSpYear.getKeyListener());mSpYear.setKeyListener(null);
        mSpDate2.setTag(mSpDate2.getKeyListener());mSpDate2.setKeyListener(null);mSpMonth2.setTag(mSpMonth2.getKeyListener());mSpMonth2.setKeyListener(null);
        mSpYear2.setTag(mSpYear2.getKeyListener());mSpYear2.setKeyListener(null);
    }

    private void initializer() {
        // Only looks up singletons and views. mJsonDividend and mJsonARNList start as empty lists
        // so code that reads their size before any response arrives gets zero instead of failing
        // on null.
        db = ApiDataBase.getInstance(getApplicationContext());
        mSession = AppSession.getInstance(this);
        mJsonDividend = new ArrayList<>();
        pb_load_folio = findViewById(R.id.pb_load_folio);
        mIvBack = findViewById(R.id.ivBack);
        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        mSip = findViewById(R.id.sip_tab);
        mPurchase = findViewById(R.id.purchase_tab);
        mEtAmount = findViewById(R.id.etAmount);
        mTvNothing = findViewById(R.id.tvNothing);
        mScrollViewMain = findViewById(R.id.scrollView);
        mTvListLavel = findViewById(R.id.tvListLavel);
        mRadioGroupSchemeType = findViewById(R.id.rgSchemeType);
        mLlHalpHart = findViewById(R.id.llHalpHart);
        mTvErrorMessage = findViewById(R.id.tvErrorMessage);
        mLlScheme = findViewById(R.id.llScheme);
        til_folio = findViewById(R.id.til_folio);
        mLlSchemeType = findViewById(R.id.llSchemePreference);
        mLlFrequemcy = findViewById(R.id.llFrequemcy);
        mLlArn = findViewById(R.id.llArn);
        mRelFreqAmount = findViewById(R.id.relFreqAmount);
        mLinerPaymentOption = findViewById(R.id.linerPaymentOption);
        mRadioGroupPaymentOption = findViewById(R.id.rgPaymentOption);
        mLinerBankList = findViewById(R.id.linerBankList);
        mLlDividentFreqSip = findViewById(R.id.llDividentFreqSip);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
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
        mCheckboxPayNow = findViewById(R.id.chkPayNow);
        mCheckBoxUntill = findViewById(R.id.chkUntill);
        mLinerSipEndDate = findViewById(R.id.linerSipEndDate);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mJsonARNList = new ArrayList<>();
    }

    private void setUpInitialUi() {
        // Hides every section that depends on server data. They become visible as setTopScheme,
        // getInvestmentType, updateAmountAndFreq and the radio listeners react to responses and
        // choices.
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

    private void getDataFromBundle() {
        // Missing extras fall back to empty JSON objects. The profile is parsed before the scheme
        // because parsing the scheme calls setTopScheme, which reads profileSelected and the
        // profile JSON.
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
                String json_data = mBundle.getString("dataBse");
                try {
                    if (json_data != null) {
                        mJSONObjectBseProfile = new JSONObject(json_data);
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
                String json_data = mBundle.getString("dataNfoScheme");
                try {
                    if (json_data != null) {
                        mJsonObjectNfoScheme = new JSONObject(json_data);
                        // Starts the scheme flow as soon as the scheme JSON parses: it fills the
                        // form and fires the type, folio, bank and mandate requests.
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

    private void setUpInvestmentTypeUi() {
        // Binds the investment-type radio group and its two buttons. This must run before
        // setListeners attaches onCheckedChangeListener to rgInvestOption.
        rgInvestOption = findViewById(R.id.rg);
        rbLumpSum = findViewById(R.id.rbLumpSum);
        rbSip = findViewById(R.id.rbSIP);
    }

    private void setAdapters() {
        // Both lists scroll horizontally and start with empty data. getBankList and getMandateList
        // fill them later through updateList.
        RecyclerView mBankRV = findViewById(R.id.rvBankList);
        LinearLayoutManager bank_lm = new LinearLayoutManager(this);
        bank_lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBankRV.setLayoutManager(bank_lm);
        mBankRV.setHasFixedSize(true);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final int mDisplayWidth = windowManager.getDefaultDisplay().getWidth();
        RecyclerView mRvMandates = findViewById(R.id.rvMandates);
        LinearLayoutManager mandate_lm = new LinearLayoutManager(this);
        mandate_lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvMandates.setLayoutManager(mandate_lm);
        mRvMandates.setHasFixedSize(true);

        // The click callbacks are empty. Selection is kept inside each adapter's mHashSelection
        // map, which checkValidation, placePurchageOrder and bsePayment read directly.
        mBankAdapter = new RecycleBankAdapter(this, new ArrayList<>(), mDisplayWidth, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        mMandateAdapter = new RecycleMandateAdapter(this, new ArrayList<>(), mDisplayWidth, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        mRvMandates.setAdapter(mMandateAdapter);
        mBankRV.setAdapter(mBankAdapter);
    }

    private void updateAmountAndFreq(){
        // Runs when the user picks a scheme type. In the visibility table, frequency shows only
        // for SIP and the dividend-frequency row only for non-"G" types. For example, "G" with
        // "NRP" shows the amount alone, while "DP" with "SIP" shows frequency, dividend frequency
        // and the SIP block but hides payment options.
        mRelFreqAmount.setVisibility(View.VISIBLE);
        if (mSchemeType.equalsIgnoreCase("G")){
            mLlDividentFreqSip.setVisibility(View.GONE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }else {
            mLlDividentFreqSip.setVisibility(View.VISIBLE);
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }
        // Keeps the bank list consistent with a pay-now choice made before the scheme type
        // changed.
        if (mPaymentOption.equalsIgnoreCase("payNow")){
            mLinerBankList.setVisibility(View.VISIBLE);
        }else {
            mLinerBankList.setVisibility(View.GONE);
        }
        if (mPurchaseType.equalsIgnoreCase("sip")){
            mLlHalpHart.setVisibility(View.VISIBLE);
            mLinerPaymentOption.setVisibility(View.GONE);
        }else{
            mLlHalpHart.setVisibility(View.GONE);
            mLinerPaymentOption.setVisibility(View.VISIBLE);
        }

        // Re-requests scheme details each time, because the query includes the scheme type and
        // purchase type that may just have changed.
        if (mJsonObjectNfoScheme != null) {
            getSchemeDetails();
        }
    }

    private void setListeners() {
        mIvBack.setOnClickListener(this);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.btnPurchase).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Maps each radio to the type code sent to the server. The clearCheck call in
            // refreshFullView also fires this listener, with id -1, which matches no case and so
            // changes nothing.
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                switch (checkedId) {
                    case R.id.schemeNormal:
                        mSchemeType="G";
                        updateAmountAndFreq();
                    break;
                    case R.id.schemedp:
                        mSchemeType="DP";
                        updateAmountAndFreq();
                    break;
                    case R.id.schemedr:
                        mSchemeType="DR";
                        updateAmountAndFreq();
                    break;
                }
            }
        });

        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Choosing pay-now shows the bank list and the pay-now method dropdown, hides the
            // reference field until a method is picked, and reloads the bank adapter from the
            // cached mBankList when it has entries. Choosing email hides all three sections.
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                switch (checkedId) {
                    case R.id.rbPayNow:
                        mPaymentOption = "payNow";
                        mLinerBankList.setVisibility(View.VISIBLE);
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        if (mBankList != null) {
                            if (mBankList.size() > 0) {
                                mBankAdapter.updateList(mBankList,"bankBSE");
                            }
                        }
                        setPaymentOption();
                        break;
                    case R.id.rbEmail:
                        mPaymentOption = "email";
                        mLinerBankList.setVisibility(View.GONE);
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        break;
                    }
            }
        });

        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // When the until-cancelled box is checked, the end-date row is hidden, checkValidation
            // skips the end month, end year and one-year checks, and placePurchageOrder sends an
            // end date in year 2099.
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

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Works on the child index, not the view id, so the layout must keep the lump-sum
            // button first and the SIP button second. Index 0 sets "NRP" and index 1 sets "SIP",
            // then the dependent sections are reset.
            int selectedRbId = rgInvestOption.indexOfChild(findViewById(i));
            switch (selectedRbId) {
                case 0:
                    mPurchaseType = "NRP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(NfoBseTransaction.this, R.color.colorWhite));
                    rbSip.setTextColor(ContextCompat.getColor(NfoBseTransaction.this, R.color.colorGrey_500));
                    break;
                case 1:
                    mPurchaseType = "SIP";
                    rbLumpSum.setTextColor(ContextCompat.getColor(NfoBseTransaction.this, R.color.colorGrey_500));
                    rbSip.setTextColor(ContextCompat.getColor(NfoBseTransaction.this, R.color.colorWhite));
                    break;
            }
            refreshFullView(false);
        }
    };

    private void setTopScheme(JSONObject schemeData) {
        // Passes true so the reset skips its own mandate request; checkValidationForIIn below
        // already requests mandates for SIP.
        refreshFullView(true);
        mSpTopScheme.setText(schemeData.optString("schemeGroupName"));
        mEtAmount.setText(schemeData.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);
        // The ARN row shows only for broker logins with more than one ARN. When called from
        // getDataFromBundle the ARN list is still empty here, so setArnList decides visibility
        // once the ARN response comes in.
        if (mSession.getLoginType().equals("broker") && mJsonARNList.size() > 1) {mLlArn.setVisibility(View.VISIBLE);}
        else {mLlArn.setVisibility(View.GONE);}
        getInvestmentType();
        checkValidationForIIn();
        getFolioList(mUcc);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnPurchase:
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;
        }
    }

    /**
     * Opens the start-date popup used for daily and weekly SIPs, pre-set to eight days from today.
     * Dates from today up to the maximum can be chosen, and Saturdays and Sundays in that range
     * are passed as disabled days.
     */
    private void datePicker() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, 8);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        NumberFormat mFormat= new DecimalFormat("00");
                        // The picker month is zero-based, hence the +1. For example, monthOfYear 2
                        // and dayOfMonth 5 become "03" and "05", stored as year-03-05 for sending
                        // and shown as 05-03-year.
                        String month_date = mFormat.format(monthOfYear+1);
                        String day_date = mFormat.format(dayOfMonth);
                        mPopUpStartDate = year + "-"  + month_date  + "-" +  day_date;
                        String date = day_date + "-" + month_date + "-" + year;
                        mTvPopDate.setText(date);
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        Calendar minDate = Calendar.getInstance();
        datePickerDialog.setMinDate(minDate);
        int m = Calendar.getInstance().get(Calendar.MONTH);
        Calendar maxCal = Calendar.getInstance();
        // Calendar is lenient by default, so setting day 90 rolls past the month end. The maximum
        // therefore lands 89 days after the first of the current month.
        maxCal.set(Calendar.DATE, 90);
        datePickerDialog.setMaxDate(maxCal);
        Calendar startCal;
        startCal = minDate;
        // Disable Sundays and Saturdays up to the max date
        while (startCal.before(maxCal)) {
            int day = startCal.get(Calendar.DAY_OF_WEEK);
            // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday. The loop walks one day at a
            // time from the minimum date up to the maximum.
            if (day == 1 || day == 7) {
                datePickerDialog.setDisabledDays(new Calendar[]{startCal});
            }
            startCal.add(Calendar.DATE, 1);
        }
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    private void setSelectedDate() {
        // Daily and weekly frequencies take their start date from the popup; any other frequency,
        // including the empty value before a pick, uses the day, month and year dropdowns. The
        // flag keeps checkValidation in step with the visible control.
        String mSelected = mFrequency;
        if (mSelected.equalsIgnoreCase("daily") || mSelected.equalsIgnoreCase("weekly")) {
            mLlDatePicker.setVisibility(View.VISIBLE);
            mLlDropDownDate.setVisibility(View.GONE);
            mHasShowPopDatePicker = true;
        } else {
            mLlDatePicker.setVisibility(View.GONE);
            mLlDropDownDate.setVisibility(View.VISIBLE);
            mHasShowPopDatePicker = false;
        }
    }

    private void setFrequently(List<String> list) {
        // Labels arrive already title-cased by setUsername, such as "Monthly" or "Daily". The
        // listener stores the chosen label and its index, then recalculates which date control to
        // show. The call after the listener runs with the current mFrequency, so a fresh load with
        // no pick shows the dropdown date.
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(adapter);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mFrequency = (String) parent.getItemAtPosition(position);
                    for (int m = 0; m < list.size(); m++) {
                        String item = list.get(m);
                        if (item.equals(mFrequency)) {
                            mPosFreQuency = m;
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

    private void checkValidationForIIn() {
        // The profile's "ucc" key is preferred over "uccNumber" here, while placePurchageOrder
        // checks "uccNumber" first. Banks are always requested, folios when a scheme JSON exists,
        // and mandates only for SIP, since only SIP orders need one.
        if (profileSelected) {
            if (mJSONObjectBseProfile.has("ucc")) {
                mUcc = mJSONObjectBseProfile.optString("ucc");
            } else {
                mUcc = mJSONObjectBseProfile.optString("uccNumber");
            }
            mBseId = mJSONObjectBseProfile.optString("bseid");
            getBankList(mBseId);
            if (mJsonObjectNfoScheme != null){
                getFolioList(mUcc);
            }
            if (mPurchaseType.equalsIgnoreCase("sip")) {
                getMandateList(mBseId);
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshFullView(boolean isCallTop) {
        // Hides every section below the scheme field and clears the scheme-type choice, so the
        // user has to pick a type again after switching between lump sum and SIP. A change made by
        // the user (isCallTop false) to SIP also reloads mandates for the current bseid.
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
        if (mPurchaseType.equalsIgnoreCase("sip")) {
            if (!isCallTop) {
                getMandateList(mBseId);
            }
        }
    }

    private void checkValidation() {
        // Rules are checked in order and the first failure shows one toast and stops. A visible
        // mTvErrorMessage means the type or scheme lookup failed, and that blocks submission even
        // when a type is checked.
        if (profileSelected) {
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")&&mRadioGroupPaymentOption.getCheckedRadioButtonId()==-1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_payment), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")&&mPosPayNow==-1) {
                Toast.makeText(this, getString(R.string.purchase_payment_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")&&mPosPayNow==1&&etUPI.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.purchase_payment_neft_selection), Toast.LENGTH_SHORT).show();
            }
            else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP")&&mPosPayNow==2&&etUPI.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.purchase_payment_upiid_selection), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("SIP") && mMandateAdapter.mType.equalsIgnoreCase("NoMandate")) {
                Toast.makeText(this, getString(R.string.new_purchase_text_no_mandate), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("SIP") && mCheckBoxUntill.isChecked() == false && mEndMoth.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && mCheckBoxUntill.isChecked() == false && mEndYear.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("NRP")) {
                Utils.hideKeyBoardFromAnyWhere(this);
                if (mBankAdapter.mHashSelection.containsValue(true)) {
                    placePurchageOrder();
                } else {
                    Toast.makeText(this, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show();
                }
            } else {
                // SIP path. The "today plus eight days" value is formatted and parsed back so it
                // falls at midnight, matching the midnight start date it is compared with. If
                // parsing fails, date1 keeps the current time, which is earlier, so the eight-days
                // rule rejects the order.
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = new Date();
                Date dateAfter8Days = new Date();
                long diff = 0;
                try {
                    if(mHasShowPopDatePicker){
                        mSeletedDate = mPopUpStartDate;
                    }
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 8);
                    mDateAfter8days = myFormat.format(c.getTime());
                    dateAfter8Days = myFormat.parse(mDateAfter8days);

                    String dateStartTime = UtilityKotlin.covertDateString(mSeletedDate);

                    String dateSelectedEndTime = "";
                    if (!TextUtils.isEmpty(mSeletedEndDate)){
                        dateSelectedEndTime = UtilityKotlin.covertDateString(mSeletedEndDate);
                    }

                    date1 = myFormat.parse(dateStartTime);
                    Date date2 = myFormat.parse(dateStartTime);
                    diff = 0;
                    if (mCheckBoxUntill.isChecked() == false) {
                        if (!mSeletedEndDate.equals("")) {
                            date2 = myFormat.parse(dateSelectedEndTime);
                            // Whole days between start and end, using integer division by
                            // 86,400,000 ms. For example, a start in month 3 and an end in month 3
                            // of the next year give about 365, which passes the 363 minimum.
                            diff = (date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24);
                        }
                    }
                } catch (ParseException | RuntimeException e) {
                    e.printStackTrace();
                }
                // The popup path first needs a picked date. Then the start must be at least eight
                // days ahead, the end must be at least 363 days after the start unless
                // until-cancelled is checked, and a mandate must be selected.
                if (mHasShowPopDatePicker && mPopUpStartDate.equals("") ){
                    Toast.makeText(this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                }else if (date1.getTime() < dateAfter8Days.getTime()) {
                    Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                } else if (mCheckBoxUntill.isChecked() == false && diff < 363) {
                    Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                } else if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    Utils.hideKeyBoardFromAnyWhere(this);
                    placePurchageOrder();
                } else {
                    Toast.makeText(this, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    private void placePurchageOrder() {
        // The dialog cannot be cancelled and is dismissed only by the response or error callbacks,
        // or by bsePayment's callbacks when a lump-sum pay-now order is chained into payment.
        final ProgressDialog mBar = ProgressDialog.show(NfoBseTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String url = "";
        if (mPurchaseType.equalsIgnoreCase("NRP")) {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_PURCHAGE_ORDER;
        } else {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_SIP_ORDER;
        }

        final String mBaseUrl = url;
        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject mJsonObjectCompLoader = new JSONObject();
            mJsonObjectCompLoader.put("componentName", "bseNewInvestment");

            String uid = "";
            String levelNo = "";
            // Broker logins act for the client stored in AppApplication.mJsonObjectClient; every
            // other login uses the session's own uid and level. The same choice is repeated in
            // every request builder below.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            JSONObject mJsonObjectSelectedUser = new JSONObject();
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            jsonBody.put("componentForLoader", mJsonObjectCompLoader);
            jsonBody.put("selectedUser", mJsonObjectSelectedUser);
            jsonBody.put("investorUid", uid);

            String uccNumberMain = "";
            // The ucc is sent only when a profile was selected, with the "uccNumber" key preferred
            // over "ucc"; otherwise an empty value is sent.
            if (profileSelected) {
                if (mJSONObjectBseProfile.has("uccNumber")) {
                    uccNumberMain = mJSONObjectBseProfile.optString("uccNumber");
                } else {
                    uccNumberMain = mJSONObjectBseProfile.optString("ucc");
                }
            }
            jsonBody.put("uccNumber", uccNumberMain);
            jsonBody.put("uccNumber", uccNumberMain);

            if (mPurchaseType.equalsIgnoreCase("NRP")) {
                jsonBody.put("schemeType", mSchemeType);
                jsonBody.put("txnType", "FRESH");
                jsonBody.put("amount", mEtAmount.getText().toString().trim());
                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                    jsonBody.put("paymentMethod", mPaymentOption);
                    if(mPayNowOption.equalsIgnoreCase("Net Banking")) {
                        jsonBody.put("paymentMethod", "Net Banking");
                    }else if(mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                        jsonBody.put("paymentMethod", "neft/rtgs");
                    }else if(mPayNowOption.equalsIgnoreCase("UPI")) {
                        jsonBody.put("paymentMethod", "UPI");
                    }
                }
            } else {
                // SIP orders send the amount as the installment amount together with the mandate,
                // the dates, the first-order flag and the frequency.
                jsonBody.put("installmentAmount", mEtAmount.getText().toString().trim());
                // GET &&  SETMANDATE ID
                String mSelectedMandateId = "";
                if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    // Walks the adapter's selection map by list position and takes the "id" of the
                    // matching mDataList entry. If more than one entry were marked, the last one
                    // in the list would be sent.
                    for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                        boolean isSelected = mMandateAdapter.mHashSelection.get(i);
                        if (isSelected) {
                            JSONObject jsonObject = mMandateAdapter.mDataList.get(i);
                            String mId = jsonObject.optString("id");
                            mSelectedMandateId = mId;
                        }
                    }
                }
                jsonBody.put("mandateId", mSelectedMandateId);
                // SET START DATE AND END
                String finalDateStartTime = UtilityKotlin.covertDateString(mSeletedDate);
                jsonBody.put("startDate", finalDateStartTime);

                // Until-cancelled orders end in year 2099 on the start month and day. Otherwise
                // the end date is rebuilt from the end dropdown parts, where the day always equals
                // the start day.
                if (mCheckBoxUntill.isChecked()){
                    String finalDateEndTime = UtilityKotlin.covertDateString("2099-" + mStartMonth +"-"+ mStartDate);
                    jsonBody.put("endDate", finalDateEndTime);
                }else {
                    mSeletedEndDate = mEndYear + "-" + mEndMoth +"-"+ mEndDate;
                    String finalDateEndTime = UtilityKotlin.covertDateString(mSeletedEndDate);
                    jsonBody.put("endDate", finalDateEndTime);
                }
                // "Y" asks for the first installment to be paid now. The response handler then
                // opens the payment URL for SIP orders when no cart URL is returned.
                if(mCheckboxPayNow.isChecked()){
                    jsonBody.put("firstOrderFlag", "Y");
                }else{
                    jsonBody.put("firstOrderFlag", "N");
                }

                // Uppercasing undoes setUsername's title case, for example "Monthly" becomes
                // "MONTHLY".
                jsonBody.put("frequencyType", mFrequency.toUpperCase());
            }

            // A dividend type sends the scheme id of the chosen dividend frequency.
            String mSchIdDivedent = mSchemeId;
            if (!mSchemeType.equalsIgnoreCase("G")) {
                int mPosSchId = mPosFreq;
                JSONObject jsonObject = mJsonDividend.get(mPosSchId);
                String mSchId = jsonObject.optString("schid");
                mSchIdDivedent = mSchId;
            }
            jsonBody.put("schid", mSchIdDivedent);
            // Dropdown position 0 is the "New Folio" entry and sends a single space. Any other
            // position p sends the folio at index p - 1, so position 2 sends the second server
            // folio.
            if (mPosFolio <= 0) {
                jsonBody.put("folioNo", " ");
            } else if (mJsonFolioList.size() > 0) {
                jsonBody.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
            }
            // Broker logins with exactly one ARN send it without asking the user; with several,
            // none picked sends an empty arnid. Non-broker logins always send an empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    jsonBody.put("arnid", mJsonARNList.get(0).optString("arnid"));
                }else {
                    if (mPosArn == -1) {
                        jsonBody.put("arnid", "");
                    } else {
                        jsonBody.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }
            } else {
                jsonBody.put("arnid", "");
            }

        } catch (Exception e) {
            if (mBar != null) {
                mBar.dismiss();
            }
            return;
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_PURCHAGE_ORDER);
                try {
                    AppApplication mApp = (AppApplication) getApplication();
                    // A top-level status 0 with an order status other than "failed" continues into
                    // payment or status handling. A "failed" order still opens OrderStatusActivity
                    // with the result, and a non-zero top-level status shows the server message in
                    // a "Failed" dialog.
                    if (response.optInt("status") == 0) {
                        mPlaceOderResponseObj = response.optJSONObject("result");
                        String mOrderStatus = mPlaceOderResponseObj.optString("status");
                        if (!mOrderStatus.equalsIgnoreCase("failed")) {
                            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                                if (mBar != null) {
                                    mBar.dismiss();
                                }
                                // SIP orders open a cart URL when one is flagged, otherwise the
                                // payment URL when the pay-now box is checked; both go to
                                // PaymentActivity with request code 500. Otherwise the order
                                // status screen opens directly.
                                if (mPlaceOderResponseObj.optBoolean("isCartUrl")) {
                                    String isCartUrl = mPlaceOderResponseObj.optString("cartUrl");
                                    Intent intent = new Intent(NfoBseTransaction.this, PaymentActivity.class);
                                    intent.putExtra("raw_data", isCartUrl);
                                    intent.putExtra("type", "pay_now");
                                    startActivityForResult(intent, 500);
                                }else if(mCheckboxPayNow.isChecked()){
                                    Intent intent = new Intent(NfoBseTransaction.this, PaymentActivity.class);
                                    intent.putExtra("raw_data",mPlaceOderResponseObj.optString("paymentUrl"));
                                    intent.putExtra("type", "pay_now");
                                    startActivityForResult(intent, 500);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    Intent intent = new Intent(NfoBseTransaction.this, OrderStatusActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } else {
                                // A lump-sum pay-now order hands its still-open progress dialog to
                                // bsePayment, which sends the payment step and dismisses the
                                // dialog when it answers. The payment step starts only when banks
                                // have loaded.
                                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                    if(mBankList.size()>0) {
                                        bsePayment(mBar);
                                    }
                                } else {
                                    if (mBar != null) {
                                        mBar.dismiss();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    Intent intent = new Intent(NfoBseTransaction.this, OrderStatusActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            if (mBar != null) {
                                mBar.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            Intent intent = new Intent(NfoBseTransaction.this, OrderStatusActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    } else {
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        mApp.showCommonDailog(NfoBseTransaction.this, "Failed", response.optString("message"), "message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mBar != null) {
                        mBar.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                // An error body is read as JSON and its "error" text is shown. A missing body on a
                // connection failure gets the generic no-internet toast instead.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return headers;
            }

        };

        // Sets a 50000 ms timeout. When a retry is triggered by a 401 status, it shows the
        // session-expired dialog through AppApplication.
        jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Second step of a lump-sum pay-now order. It posts the saved order result with the ucc, the
     * chosen payment mode and the selected bank's account, IFSC and bank name, and receives the
     * progress dialog that placePurchageOrder left open.
     */
    private void bsePayment(ProgressDialog mBar) {
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_BSE_PAYMENT;
        final String mBaseUrl = url;
        Map<String, String> postParam = new HashMap<String, String>();
        JSONObject jsonBody = new JSONObject(postParam);
        try {
            JSONObject mJsonObjectCompLoader = new JSONObject();
            mJsonObjectCompLoader.put("componentName", "bseNewInvestment");

            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            JSONObject mJsonObjectSelectedUser = new JSONObject();
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            jsonBody.put("componentForLoader", mJsonObjectCompLoader);
            jsonBody.put("selectedUser", mJsonObjectSelectedUser);
            jsonBody.put("investorUid", uid);
            jsonBody.put("order", mPlaceOderResponseObj);
            jsonBody.put("uccNumber", mUcc);
            // The displayed method text is mapped to the server's mode value. NEFT/RTGS and UPI
            // also send the text typed into etUPI as the matching reference number, which is why
            // setPaymentOption shows that field for those two.
            if(mPayNowOption.equalsIgnoreCase("Net Banking")) {
                jsonBody.put("paymentMode", "Net Banking");
            }else if(mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                jsonBody.put("paymentMode", "rtgs/neft");
                jsonBody.put("NEFTReferenceNumber", etUPI.getText().toString());
            }else if(mPayNowOption.equalsIgnoreCase("UPI")) {
                jsonBody.put("paymentMode", "UPI");
                jsonBody.put("upiReferenceNumber", etUPI.getText().toString());
            }

            if (mSession.getLoginType().equals("broker") && (mJsonARNList.size() == 1 || mPosArn != -1)) {
                jsonBody.put("arnid", mJsonARNList.get(mJsonARNList.size() == 1 ? 0 : mPosArn).optString("arnid"));
            } else {
                jsonBody.put("arnid", "");
            }

            // Only the first bank marked in the adapter's selection map is sent, because the loop
            // breaks on the first match.
            if (mBankAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                    boolean isSelected = mBankAdapter.mHashSelection.get(i);
                    if (isSelected) {
                        JSONObject mJsonBankDetailsSelected = mBankAdapter.mDataList.get(i);
                        jsonBody.put("accountNumber", mJsonBankDetailsSelected.optString("accountNo"));
                        jsonBody.put("ifscCode", mJsonBankDetailsSelected.optString("neftOrIfscCode"));
                        jsonBody.put("bankName", mJsonBankDetailsSelected.optString("bankName"));
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_BSE_PAYMENT);
                mBar.dismiss();
                try {
                    if (response.optInt("status") == 0) {
                        JSONObject mResultObject = response.optJSONObject("result");
                        // Net Banking continues in PaymentActivity with request code 500: a
                        // flagged cart URL goes with type "pay_now", otherwise the raw
                        // "ResponseString" goes with type "call_from_cleint". NEFT/RTGS and UPI go
                        // straight to OrderStatusActivity with the order result and the server's
                        // "ResponseMessage".
                        if(mPayNowOption.equalsIgnoreCase("Net Banking")) {
                            if(mResultObject.optBoolean("isCartUrl")) {
                                String isCartUrl = mResultObject.optString("cartUrl");
                                Intent intent = new Intent(NfoBseTransaction.this, PaymentActivity.class);
                                intent.putExtra("raw_data", isCartUrl);
                                intent.putExtra("type", "pay_now");
                                startActivityForResult(intent, 500);
                            }else {
                                String responseStringOrder = mResultObject.optString("ResponseString");
                                Intent intent = new Intent(NfoBseTransaction.this, PaymentActivity.class);
                                intent.putExtra("raw_data", responseStringOrder);
                                intent.putExtra("type", "call_from_cleint");
                                startActivityForResult(intent, 500);
                            }
                        }else if(mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                            String message = mResultObject.optString("ResponseMessage");
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            bundle.putString("paymentMessage", message);
                            Intent intent = new Intent(NfoBseTransaction.this, OrderStatusActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(mPayNowOption.equalsIgnoreCase("UPI")) {
                            String message = mResultObject.optString("ResponseMessage");
                            Bundle bundle = new Bundle();
                            bundle.putString("bseid", mBseId);
                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                            bundle.putString("paymentMessage", message);
                            Intent intent = new Intent(NfoBseTransaction.this, OrderStatusActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else if(response.optInt("status") == -1){
                        AppApplication mApp = (AppApplication) getApplication();
                        mApp.showCommonDailog(NfoBseTransaction.this, "Failed", response.optString("message"), "message");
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
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return headers;
            }

        };

        jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(jsonObjReq);
    }


    /**
     * Loads the investor's bank accounts for the given bseid into mBankList and the bank adapter.
     * The selectedUser JSON is appended to the query as raw text, and any parse failure in the
     * response is silently ignored.
     */
    private void getBankList(String mBseId) {
        String url = "";
        try {
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_BSE_BANKS + "bseid=" + mBseId + "&" + "investorUid=" + uid + "&" + "selectedUser=" + mJsonObjectSelectedUser.toString();
        } catch (Exception e) {

        }

        final String mBaseUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BSE_BANKS);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects result.data to be an array of bank objects. The cached list is kept
                    // so choosing pay-now later can reload the adapter without another request.
                    JSONArray dataArray = jsonObject.optJSONObject("result").optJSONArray("data");
                    mBankList = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject orderResponce = dataArray.optJSONObject(i);
                        mBankList.add(orderResponce);
                    }
                    mBankAdapter.updateList(mBankList,"bankBSE");

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads mandates for the given bseid, sending a paymentDate 40 days from today as
     * "yyyy-MM-dd". SIP validation then reads the adapter's type and its selection from the
     * result.
     */
    private void getMandateList(String mBseId) {
        String url = "";
        try {
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 40);
            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
            String mDateStr = formate.format(cal.getTime());

            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_MANDATE_LIST + "bseid=" + mBseId + "&" + "paymentDate=" + mDateStr +
                    "&" + "investorUid=" + uid + "&" + "selectedUser=" + mJsonObjectSelectedUser.toString();
        } catch (Exception e) {

        }

        final String mBaseUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_MANDATE_LIST);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.optJSONObject("result").optJSONArray("data");
                    mMandateList = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject orderResponce = dataArray.optJSONObject(i);
                        mMandateList.add(orderResponce);
                    }
                    // An empty result is replaced by one blank object under type "NoMandate", so
                    // the adapter has an entry to show and checkValidation can detect that there
                    // is no mandate.
                    if (mMandateList.size() == 0) {
                        JSONObject orderResponce = new JSONObject();
                        mMandateList.add(orderResponce);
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
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches folios for the ucc and current scheme id. A spinner shows and the folio field stays
     * disabled until the response arrives. URLDecoder.decode turns any %xx sequence and any "+" in
     * the assembled URL into characters before sending.
     */
    private void getFolioList(String mUcc) {
        pb_load_folio.setVisibility(View.VISIBLE);
        til_folio.setEnabled(false);
        String url = "";
        try {
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);
            // Before the scheme details set mSchemeId, the NFO scheme's own id names the fund.
            String schid = mSchemeId.isEmpty() ? mJsonObjectNfoScheme.optString("schemeid") : mSchemeId;
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE + "uccNumber=" + mUcc + "&" + "schid=" + schid + "&investorUid=" + uid + "&" + "selectedUser=" + mJsonObjectSelectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String mBaseUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FOLIO_LIST_NSE);
                pb_load_folio.setVisibility(View.GONE);
                til_folio.setEnabled(true);
                // Both lists are rebuilt from scratch. The finally block always calls
                // setFolioList, so even a status -1 or an unreadable response leaves a dropdown
                // with just "New Folio".
                mJsonFolioList = new ArrayList<>();
                List<String> mFolioList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray dataArray = jsonObject.optJSONObject("result").optJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject orderResponce = dataArray.getJSONObject(i);
                            mFolioList.add(orderResponce.optString("folioNo"));
                            mJsonFolioList.add(orderResponce);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    setFolioList(mFolioList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * Asks which investment types the scheme group allows for the current purchase type, then
     * shows only the matching scheme-type radios, or an error text when none are allowed.
     */
    private void getInvestmentType() {
        String url = "";
        try {
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);
            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE +
                    "schemeGroupId=" + schemeGroupId + "&" + "subType=" + mPurchaseType+ "&investorUid=" + uid + "&" + "selectedUser=" + mJsonObjectSelectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String mBaseUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_INVESTMENT_TYPE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONArray investmentTypeArray = jsonObject.optJSONObject("result").optJSONObject("data").optJSONArray("allowedInvestmentTypes");
                        RadioButton mNormal = mRadioGroupSchemeType.findViewById(R.id.schemeNormal);RadioButton mSdp = mRadioGroupSchemeType.findViewById(R.id.schemedp);RadioButton mSdr = mRadioGroupSchemeType.findViewById(R.id.schemedr);
                        // All three radios are hidden first. "G" reveals the normal option, and
                        // "D" reveals both "DP" and "DR", so a response listing only "D" offers
                        // just the two dividend choices.
                        mNormal.setVisibility(View.GONE);mSdp.setVisibility(View.GONE);mSdr.setVisibility(View.GONE);
                        if (investmentTypeArray.length()>0) {
                            for (int n = 0; n < investmentTypeArray.length(); n++) {
                                String type = investmentTypeArray.getString(n);
                                if(type.equalsIgnoreCase("G")){
                                    mNormal.setVisibility(View.VISIBLE);
                                }
                                if(type.equalsIgnoreCase("D")){
                                    mSdp.setVisibility(View.VISIBLE);
                                    mSdr.setVisibility(View.VISIBLE);
                                }
                            }
                            mTvErrorMessage.setVisibility(View.GONE);
                            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                        } else {
                            // With no allowed types, the visible error message makes
                            // checkValidation reject any purchase.
                            mTvErrorMessage.setVisibility(View.VISIBLE);
                            mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                            mRadioGroupSchemeType.setVisibility(View.GONE);
                            mLlHalpHart.setVisibility(View.GONE);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        mLlSchemeType.setVisibility(View.GONE);
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * GET SCHEME DETAILS
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            JSONObject mJsonObjectCompLoader = new JSONObject();
            mJsonObjectCompLoader.put("componentName", "investOnline");

            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + schemeGroupId + "&" + "investmentType="+mSchemeType+"&" +
                    "subType=" + mPurchaseType + "&" + "hasBseCode=true" + "&" + "componentForLoader=" + mJsonObjectCompLoader.toString()
                    + "&" + "investorUid=" + uid + "&" + "selectedUser=" + mJsonObjectSelectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String mBaseUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(mBaseUrl, "GET REQUEST IN BODY OF URL", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TARGET_SCHEME);
                List<String> mListFrequency = new ArrayList<>();
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONObject mResult = jsonObject.optJSONObject("result");
                        JSONArray data = mResult.optJSONArray("data");
                        JSONObject FundObject = data.getJSONObject(0);
                        mSchemeId = FundObject.optString("schid");
                        mSchemeName = FundObject.optString("name");

                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject object = data.getJSONObject(0);
                            // The date builders run in a fixed order: setDate sets the day fields
                            // and mDateAfter8days, setMonth then runs setYear, which needs
                            // mDateAfter8days, and setYear2 runs last so the end date is rebuilt
                            // with the end year. All four are skipped when the scheme allows no
                            // SIP days.
                            mSIPDateArray = object.optJSONArray("daysOfTheMonth");
                            JSONArray frequenciesArray = object.getJSONArray("frequencies");

                            for (int n = 0; n < frequenciesArray.length(); n++) {
                                // Frequencies are uppercased and then title-cased, so "monthly" or
                                // "MONTHLY" both appear as "Monthly".
                                String item = frequenciesArray.getString(n).toUpperCase();
                                mListFrequency.add(setUsername(item));
                            }
                            if (mSIPDateArray.length()>0) {
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            setFrequently(mListFrequency);
                        }else{
                            if (data!=null) {
                                JSONObject object = data.getJSONObject(0);
                                mSIPDateArray = object.optJSONArray("daysOfTheMonth");
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            // Only entries whose dividend frequency is non-empty and not the text
                            // "null" are kept, and each kept entry is added to both lists in one
                            // step so the dropdown index matches mJsonDividend.
                            mJsonDividend = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject orderResponce = data.getJSONObject(i);
                                String dividendFrequency = orderResponce.optString("dividendFrequency");
                                if (!dividendFrequency.equals("") && !dividendFrequency.equalsIgnoreCase("null")) {
                                    dividendFrequency = dividendFrequency.toUpperCase();
                                    mListFrequency.add(setUsername(dividendFrequency));
                                    mJsonDividend.add(orderResponce);
                                }
                            }
                            setDividentFequency(mListFrequency);
                        }
                        mTvErrorMessage.setVisibility(View.GONE);
                    } else{
                        // Any non-zero status marks the scheme as unavailable and hides the
                        // amount, SIP, payment and dividend sections. The visible message also
                        // blocks checkValidation.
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
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    // Capitalises the first letter of each word and lower-cases the rest
    public String setUsername(String text) {

        // Matches each run of letters and rewrites it as one capital followed by lowercase,
        // copying everything between runs unchanged. For example, "NET BANKING" becomes "Net
        // Banking" and "WEEKLY-2" becomes "Weekly-2".
        StringBuffer result = new StringBuffer();
        Pattern namePattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher nameMatcher = namePattern.matcher(text);

        while (nameMatcher.find()) {
            nameMatcher.appendReplacement(result, nameMatcher.group(1).toUpperCase() + nameMatcher.group(2).toLowerCase());
        }
        nameMatcher.appendTail(result);
        return result.toString();
    }

    /**
     * Loads the ARNs the user may place orders under and shows a non-cancelable progress dialog
     * until the call answers. The list is always stored, but the ARN dropdown is built only when
     * there is more than one entry.
     */
    private void getArnList() {
        String url = "";
        try {
            JSONObject mJsonObjectSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mJsonObjectSelectedUser.put("uid", uid);
            mJsonObjectSelectedUser.put("levelNo", levelNo);

            JSONObject mJsonObjectCompLoader = new JSONObject();
            mJsonObjectCompLoader.put("componentName", "investOnline");

            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE + "exchange=2&"
                    + "investorUid=" + uid + "&" + "selectedUser=" + mJsonObjectSelectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog mBar = ProgressDialog.show(NfoBseTransaction.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mBar.dismiss();
                mJsonARNList = new ArrayList<>();
                List<String> mARNNumberList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject mResult = jsonObject.optJSONObject("result");
                        JSONArray dataArray = mResult.optJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject orderResponce = dataArray.getJSONObject(i);
                            mARNNumberList.add(orderResponce.optString("arnNo"));
                            mJsonARNList.add(orderResponce);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    // Runs in finally, so a status -1 or an unreadable response still reaches this
                    // check, but with an empty list that keeps the ARN row hidden.
                    if(mJsonARNList.size()>1) {
                        setArnList(mARNNumberList);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(errorMsg.getMessage());
                        Toast.makeText(NfoBseTransaction.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NfoBseTransaction.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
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
                    AppApplication appApplication = (AppApplication) getApplication();
                    appApplication.showCommonDailog(NfoBseTransaction.this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * Fills the pay-now method dropdown with three fixed labels whose positions the rest of the
     * code relies on: 0 Net Banking, 1 NEFT/RTGS, 2 UPI. Picking 1 or 2 shows the reference field
     * with a matching hint; picking 0 hides it.
     */
    private void setPaymentOption() {
        try {
            List<String> list = new ArrayList<>();
            list.add("Net Banking");list.add("NEFT/RTGS");list.add("UPI");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, list);
            mspPayNowOptions.setAdapter(adapter);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPayNowOption = (String) parent.getItemAtPosition(position);
                    for (int m = 0; m < list.size(); m++) {
                        String item = list.get(m);
                        if (item.equals(mPayNowOption)) {
                            mPosPayNow = m;
                            break;
                        }
                    }
                    if (mPosPayNow==1) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("NEFT Reference number");
                    } else if (mPosPayNow==2) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        etUPI.setHint("UPI ID");
                    }else{mllUpiNeftField.setVisibility(View.GONE);}
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Positions are found by matching the picked text against the list, so with duplicate ARN
     * numbers the first match wins.
     */
    private void setArnList(List<String> list) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
            mSpArn.setAdapter(adapter);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String arn_number = (String) parent.getItemAtPosition(position);
                    for (int m = 0; m < list.size(); m++) {
                        String item = list.get(m);
                        if (item.equals(arn_number)) {
                            mPosArn = m;
                            break;
                        }
                    }
                }
            });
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
     * Inserts "New Folio" at the front of the caller's list, which shifts every server folio one
     * position down. placePurchageOrder relies on that offset. With at least one real folio, the
     * first one (index 1) is shown and chosen.
     */
    private void setFolioList(List<String> list) {
        list.add(0, "New Folio");
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
            mSpFolio.setAdapter(adapter);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String folioNumber = (String) parent.getItemAtPosition(position);
                    for (int m = 0; m < list.size(); m++) {
                        String item = list.get(m);
                        if (item.equals(folioNumber)) {
                            mPosFolio = m;
                            break;
                        }
                    }
                }
            });
            if (list.size()>=2) {
                mSpFolio.setText(list.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses strictly as "dd-MM-yyyy" with leniency off, so a day 31 in a 30-day month fails. It
     * returns true only for a date at or before the current moment, and false for future or
     * unparseable input.
     */
    public boolean validateDateFormat(String time) {
        String[] formatStrings = {"dd-MM-yyyy"};

        for (String formatString : formatStrings) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(formatString);
                sdf.setLenient(false);
                Date myDate = sdf.parse(time);
                Date currentDate = new Date();
                if (currentDate.getTime() >= myDate.getTime()) {
                    return true;
                } else {
                    return false;
                }

            } catch (ParseException e) {
            }
        }
        return false;
    }

    /**
     * The picked label is matched back to its index and stored in mPosFreq, which is valid for
     * mJsonDividend only because both lists were filled together in getSchemeDetails.
     */
    private void setDividentFequency(List<String> list) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(adapter);
            mSpDividendFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String mFrequency = (String) parent.getItemAtPosition(position);
                    for (int m = 0; m < list.size(); m++) {
                        String item = list.get(m);
                        if (item.equals(mFrequency)) {
                            mPosFreq = m;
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
     * Pads each allowed day to two digits, for example "5" becomes "05", and preselects the day
     * that falls eight days ahead. If that day is not allowed, it picks the first allowed day at
     * or after it, or the first day when none is later. For example, with day 17 and days 01, 10,
     * 20, 25, it picks "20" at position 2.
     */
    private void setDate() {
        try {
            List<String> mSelectDateArray = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                String item = mSIPDateArray.getString(i);
                int number = Integer.parseInt(item);
                mSelectDateArray.add(String.format("%02d", number));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, mSelectDateArray);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(adapter);
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);

            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = formate.format(mCalendar.getTime());
            String[] datetemp = mDateAfter8days.split("-");
            int pos = 0;
            if (!mSelectDateArray.contains(datetemp[2])) {
                for (int i = 0; i < mSelectDateArray.size(); i++) {
                    int currentDate = Integer.parseInt(datetemp[2]);
                    int arrayDate = Integer.parseInt(mSelectDateArray.get(i));

                    if (arrayDate >= currentDate) {
                        mSpDate.setText(mSelectDateArray.get(i), false);
                        pos = i;
                        break;
                    } else {
                        mSpDate.setText(mSelectDateArray.get(0), false);
                    }
                }
            } else {
                pos = adapter.getPosition(datetemp[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(pos).toString(), false);
            }

            // The end day always mirrors the start day and cannot be changed, so the end date
            // differs from the start only in month and year.
            mSpDate2.setText(mSelectDateArray.get(pos));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);

            mStartDate = mSelectDateArray.get(pos);
            mEndDate = mSelectDateArray.get(pos);

            mSpDate.setOnItemClickListener((parent, view, position, id) -> {
                String selectedByIndex = (String) parent.getItemAtPosition(position);
                mStartDate = selectedByIndex;
                mEndDate = selectedByIndex;
                mSpDate2.setText(mEndDate);

                // Recomposes the start date from its parts whenever the day changes. On first
                // load, the month and year parts may still be empty here, which is why setMonth
                // and setYear recompose it again.
                mSeletedDate = mStartYear + "-" + mStartMonth +"-"+ mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth +"-"+ mStartDate;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers three start months: the month of today plus eight days and the two after it, shown as
     * short names while their numbers go into mMonthListNumber. For example, if the first month is
     * 11, the list covers 11, 12 and 01, so two distinct years are collected and the year dropdown
     * stays enabled.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> mSelectedMonth = new ArrayList<>();
            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 8);
            mSelectedMonth.add(formate.format(cal.getTime()));
            cal.add(Calendar.MONTH, 1);
            mSelectedMonth.add(formate.format(cal.getTime()));
            cal.add(Calendar.MONTH, 1);
            mSelectedMonth.add(formate.format(cal.getTime()));
            for (int i = 0; i < mSelectedMonth.size(); i++) {
                String mDate1 = mSelectedMonth.get(i);
                String[] datee = mDate1.split("-");
                mMonthListNumber.add(datee[1]);
                mSelectedMonth.set(i, formatMonth(datee[1]));
                int number1 = Integer.parseInt(datee[0]);
                if (!mYearList.contains("" + number1)) {
                    mYearList.add("" + number1);
                }
            }
            setYear();

            ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(this, R.layout.list_item, mSelectedMonth);
            adapterMonth.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(adapterMonth);
            // The first month is selected by default and becomes mStartMonth before the year is
            // fixed in setYear.
            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(), false);
            mStartMonth = mSpMonth.getAdapter().getItem(0).toString();
            mSpMonth.setOnItemClickListener((parent, view, position, id) -> {
                mStartMonth = (String) parent.getItemAtPosition(position);
                mSeletedDate = mStartYear + "-" + mStartMonth +"-"+ mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth +"-"+ mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists all twelve months as end-month choices and preselects the month that falls one year
     * and eight days from now. That month is found by comparing its "MMM" text with the
     * formatMonth labels in the adapter.
     */
    private void setMonth2() {
        try {
            DecimalFormat mFormat= new DecimalFormat("00");
            List<String> mMonthList = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();

            for(int i=1;i<=12;i++){
                String month_date = mFormat.format(i);
                mMonthListNumber2.add(month_date);
                mMonthList.add(formatMonth(month_date));
            }

            ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(this, R.layout.list_item, mMonthList);
            mSpMonth2.setAdapter(adapterMonth);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.DATE, 8);
            // Selected date
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MMM-dd");
            String mDateAfter8days = myFormat.format(cal.getTime());
            String[] datetemp = mDateAfter8days.split("-");
            int CurrentMonthPosition = adapterMonth.getPosition(datetemp[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(CurrentMonthPosition).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(CurrentMonthPosition).toString();
            mSpMonth2.setOnItemClickListener((parent, view, position, id) -> {
                mEndMoth = (String) parent.getItemAtPosition(position);
                mSeletedEndDate = mEndYear + "-" + mEndMoth +"-"+ mEndDate;
            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth +"-"+ mEndDate;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the start-year dropdown from the distinct years collected in setMonth and preselects
     * the year part of mDateAfter8days. With only one year, the dropdown is disabled so the user
     * cannot pick a year outside the month range.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> adapterStartYear = new ArrayAdapter<String>(this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(adapterStartYear);
            String[] datetemp = mDateAfter8days.split("-");
            int CurrentYearPosition = adapterStartYear.getPosition(datetemp[0]);

            mSpYear.setText(mSpYear.getAdapter().getItem(CurrentYearPosition).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(CurrentYearPosition).toString();
            if(mYearList.size()==1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mStartYear = (String) parent.getItemAtPosition(position);
                    mSeletedDate = mStartYear + "-" + mStartMonth +"-"+ mStartDate;
                }
            });
            mSeletedDate = mStartYear + "-" + mStartMonth +"-"+ mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Offers end years from the year of today plus one year, one month and eight days up to 2099
     * inclusive, and preselects the first one. For example, if that date falls in year Y, the list
     * runs from Y to 2099.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DATE, 8);
            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
            String getCurrentDateTime = formate.format(cal.getTime());
            String[] datetemp = getCurrentDateTime.split("-");
            int LastYear = Integer.parseInt(datetemp[0]);
            for (int i =LastYear;i<=2099;i++){
                    mYearList2.add("" + i);
            }

            ArrayAdapter<String> adapterStartYear = new ArrayAdapter<String>(this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(adapterStartYear);

            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();
            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mEndYear = (String)parent.getItemAtPosition(position);
                    mSeletedEndDate = mEndYear + "-" + mEndMoth +"-"+ mEndDate;
                }
            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth +"-"+ mEndDate;
        } catch (Exception e) {

        }
    }

    /**
     * Converts a two-digit month number into its short name in the default locale, for example
     * "03" becomes "Mar". It returns an empty string when the input cannot be parsed.
     */
    public String formatMonth(String month){
        SimpleDateFormat inFormat = new SimpleDateFormat("MM");
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM");
        String goal = "";
        try {
            Date date = inFormat.parse(month);
            goal = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return goal;
    }
}
