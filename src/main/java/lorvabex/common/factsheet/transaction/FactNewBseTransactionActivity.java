/*
 * Runs a purchase screen for one scheme. It reads an investor profile and a scheme as JSON strings
 * from the launching Intent, then fetches the allowed investment types, scheme details, folios,
 * bank accounts, mandates and ARNs from the broker host, and finally posts either a lump-sum or a
 * SIP order. Every call is a Volley request with the same session-cookie headers and a 50,000 ms
 * timeout, and responses are written to a local API log through insertApiData. The user's choices
 * live in the m-prefixed String and position fields: dropdown and radio listeners write them, and
 * placePurchageOrder reads them. The flow runs in a fixed order. Picking a scheme type triggers
 * getSchemeDetails, which builds the date dropdowns. checkValidation must pass before
 * placePurchageOrder runs, and a lump-sum pay-now order then continues into bsePayment.
 */
package lorvabex.common.factsheet.transaction;

import android.app.ProgressDialog;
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
 * Implements View.OnClickListener so the back icon, the purchase button and the date label all go
 * through one onClick dispatcher.
 */
public class FactNewBseTransactionActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mSip, mPurchase;
    private TextInputEditText mSpTopScheme, etUPI, mEtAmount;
    private Bundle mBundle;
    private TextView mTvNothing, mTvListLavel;
    private RecycleBankAdapter mBankAdapter;
    private RecycleMandateAdapter mMandateAdapter;
    private ScrollView mScrollViewMain;
    /**
     * mSchemeId starts out from the Intent. getSchemeDetails replaces it with the first returned
     * scheme's schid, and placePurchageOrder sends whichever value is current at that moment as
     * schid.
     */
    private String mSchemeId = "", mSchemeName = "";
    /**
     * profileSelected gates both checkValidationForIIn and checkValidation. When it is false, no
     * profile-dependent fetch starts, no order is placed, and the user sees the select-applicant
     * toast instead.
     */
    private boolean profileSelected = false;
    /**
     * mBankList and mMandateList are rebuilt from scratch on each bank or mandate response.
     * mBankList stays null until the first bank response arrives, which is why the pay-now
     * listener checks it for null before pushing it to the adapter.
     */
    private ArrayList<JSONObject> mBankList, mMandateList, mSchemeList;
    private String mcardview_top_name_color = "", mBseId = "", mUcc = "";
    /**
     * Holds the profile parsed from the dataBse extra. It supplies the ucc or uccNumber value and
     * the bseid used by the bank, mandate, folio and order calls.
     */
    private JSONObject mJSONObjectBseProfile;
    /**
     * mJsonObjectNfoScheme supplies schemeGroupId for the investment-type and scheme-detail
     * queries. mPlaceOderResponseObj keeps the order result so that bsePayment can send it back as
     * order and the status screen can receive it.
     */
    private JSONObject mJsonObjectNfoScheme, mPlaceOderResponseObj;
    private ImageView mIvBack;
    private TextView mTvErrorMessage;
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    /**
     * mPaymentOption is 'payNow', 'email' or empty, and is set by the payment radio group. After a
     * successful lump-sum order, placePurchageOrder branches on 'payNow' to decide whether to call
     * bsePayment.
     */
    private String mPaymentOption = "", mPaymentMode = "";
    private boolean mIsBuyButtonEnable = false;
    private Calendar mCalendar;
    /**
     * Year-month-day strings that are rebuilt whenever a day, month or year dropdown changes. The
     * month part is the short month name produced by formatMonth, not a number, so these strings
     * go through covertDateString before any parsing.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";
    private JSONArray mSIPDateArray;
    private String mSelectedMandateId = "";
    private AppSession mSession;
    /**
     * Today plus 8 days as yyyy-MM-dd. setDate writes it and setYear reads it, so setDate has to
     * run before setMonth, which is the method that calls setYear.
     */
    private String mDateAfter8days = "";
    private LinearLayout mLinerSipEndDate, mLinerBankList,
            mLinerPaymentOption;
    private LinearLayout mLlHalpHart, mllPaynowOptions, mllUpiNeftField;
    /**
     * mPurchaseType is 'NRP' for lump sum or 'SIP'; mSchemeType is 'G', 'DP' or 'DR'. Both go into
     * the scheme-detail query, and they decide which order endpoint is called and which body
     * fields are sent.
     */
    private String mPurchaseType = "NRP", mSchemeType = "G";
    /**
     * These text fields act as read-only dropdowns. makeDropDownViews strips their key listeners,
     * so their values come only from adapter picks or from code.
     */
    private AutoCompleteTextView mSpFolio, mSpArn, mSpFrequency, mSpDividendFrequency, mSpDate, mSpMonth, mSpYear,
            mSpDate2, mSpMonth2, mspPayNowOptions, mSpYear2;
    private LinearLayout mLlSchemeType, mLlScheme, mLlArn, mLlFrequemcy,
            mLlDatePicker, mLlDividentFreqSip, mLlDropDownDate;
    private RelativeLayout mRelInputAmount;
    /**
     * Hold the raw JSON rows behind the ARN, folio and dividend dropdowns, in the same order as
     * the displayed strings. A picked position can therefore index back into the matching row.
     */
    private List<JSONObject> mJsonARNList, mJsonFolioList, mJsonDividend;
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;
    private RadioButton rbSip, rbLumpSum;
    private ArrayList<String> mYearList, mYearList2, mMonthListNumber, mMonthListNumber2;
    /**
     * Position fields start at -1, meaning nothing has been picked yet. mPosFolio includes the
     * prepended New Folio entry, mPosArn indexes mJsonARNList, mPosFreq indexes mJsonDividend, and
     * mPosPayNow indexes the three pay-now modes.
     */
    int mPosFund = -1, mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1,
            mPosStartDate = -1, mPosEndDate = -1, mPosPayNow = -1, mPosStartMonth = -1, mPosStartYear = -1,
            mPosEndMonth = -1, mPosEndYear = -1;
    /**
     * The start and end date parts as the dropdowns show them: days are two-digit strings, months
     * are short names and years are four-digit strings. mEndDate is always set together with
     * mStartDate, so the two never differ.
     */
    private String mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "",
            mStartYear = "", mEndYear = "", mFrequency = "", mPayNowOption = "";
    /**
     * Start date from the pop-up picker, as yyyy-MM-dd. checkValidation copies it into
     * mSeletedDate whenever mHasShowPopDatePicker is true.
     */
    private String mPopUpStartDate = "";
    private RequestQueue requestQueue;
    private TextInputLayout til_folio;
    private RadioGroup rgInvestOption;
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    private TextView mTvPopDate;
    /**
     * True for a daily or weekly frequency, where the pop-up picker replaces the day, month and
     * year dropdowns as the source of the start date.
     */
    private boolean mHasShowPopDatePicker = false;
    private ApiDataBase db;
    private AppApplication mApplication;
    ProgressBar pb_load_folio;

    /**
     * Records one API call in the local log under the fixed screen label 'New Purchase Screen'.
     * The insert runs on the disk IO executor, so the response handler on the main thread does not
     * wait for the database write.
     */
    private void insertApiData(String baseUrl, String requestType, String response, String currentDateTime, String componentName) {
        final ApiDataModel apiDataModel = new ApiDataModel(baseUrl,
                requestType,
                response,
                "New Purchase Screen",
                currentDateTime,
                componentName);
        AppExecutors.getInstance().diskIO().execute(() -> {
            db.apiDao().insertApiData(apiDataModel);
        });
    }

    /**
     * The order of these calls matters. initializer finds the views that every later step uses,
     * and setUpInitialUi hides the sections that depend on later answers. getDataFromBundle may
     * already call setTopScheme, which starts network requests. Responses are posted to the main
     * thread and run only after onCreate returns, so the adapters from setAdapters exist by the
     * time they are filled. The scheme-type listener is not yet registered when refreshFullView
     * clears that group.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fact_new_bse_transaction);
        initializer();
        setUpInitialUi();
        getArnList();
        getDataFromBundle();
        makeDropDownViews();
        setUpInvestmentTypeUi();
        setAdapters();
        setListeners();
    }

    /**
     * Turns each text field into a tap-to-pick dropdown by removing its key listener, so the
     * keyboard cannot edit it. The original listener is parked in the view's tag so it can be put
     * back later. Text set from code or from an adapter click still appears.
     */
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
     * Must run before every other setup step, because all later methods read these view fields.
     * mJsonARNList and mJsonDividend start as empty lists, so size checks made before the first
     * response see zero rather than null.
     */
    private void initializer() {
        mJsonARNList = new ArrayList<>();
        db = ApiDataBase.getInstance(getApplicationContext());
        pb_load_folio = findViewById(R.id.pb_load_folio);
        mIvBack = findViewById(R.id.iv_back);
        mSession = AppSession.getInstance(this);
        mJsonDividend = new ArrayList<>();
        mLlDropDownDate = findViewById(R.id.llDropDownDate);
        mLlDatePicker = findViewById(R.id.llDatePicker);
        mTvPopDate = findViewById(R.id.tvSetDate);
        mSip = findViewById(R.id.sip_tab);
        mPurchase = findViewById(R.id.purchase_tab);
        mEtAmount = findViewById(R.id.et_start_amount);
        mTvNothing = findViewById(R.id.tv_nothing);
        mScrollViewMain = findViewById(R.id.scrollView);
        mTvListLavel = findViewById(R.id.tv_list_lavel_selection);
        mRadioGroupSchemeType = findViewById(R.id.RadioGroupSchemeType);
        mLlHalpHart = findViewById(R.id.ll_half_heart);
        mTvErrorMessage = findViewById(R.id.error_message);
        mLlScheme = findViewById(R.id.llScheme);
        til_folio = findViewById(R.id.til_folio);
        mLlSchemeType = findViewById(R.id.llSchemeType);
        mLlFrequemcy = findViewById(R.id.llFrequemcy);
        mLlArn = findViewById(R.id.llArn);
        mRelInputAmount = findViewById(R.id.RelInputAmount);
        mLinerPaymentOption = findViewById(R.id.liner_payment_option);
        mRadioGroupPaymentOption = findViewById(R.id.rg_payment_option);
        mLinerBankList = findViewById(R.id.liner_bank_list);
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
        mCheckboxPayNow = findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = findViewById(R.id.checkboxUntill);
        mLinerSipEndDate = findViewById(R.id.liner_sip_end_date);
        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = findViewById(R.id.spPayNowOptions);
        etUPI = findViewById(R.id.etUPI);

        mllPaynowOptions = findViewById(R.id.llPaynowOptions);
    }

    /**
     * Hides every section that waits on a server answer or a user choice. getInvestmentType later
     * reveals the scheme-type block, and updateAmountAndFreq reveals the amount and payment
     * sections.
     */
    private void setUpInitialUi() {
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        til_folio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelInputAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mllPaynowOptions.setVisibility(View.GONE);
        mllUpiNeftField.setVisibility(View.GONE);
    }


    /**
     * Reads schemeId, SchemeName, profileSelected and the two JSON extras. profileSelected is read
     * before dataNfoScheme because setTopScheme, reached from here, already depends on it. When
     * the Intent has no extras, mBundle becomes a fresh Bundle and both JSON fields stay null; a
     * single missing extra gives an empty JSONObject instead.
     */
    private void getDataFromBundle() {
        Intent intent = getIntent();
        if (intent != null)
            mBundle = intent.getExtras();
        else
            mBundle = new Bundle();

        if (mBundle != null) {
            if (intent != null && intent.hasExtra("schemeId"))
                mSchemeId = intent.getStringExtra("schemeId");
            else
                mSchemeId = "";

            if (intent != null && intent.hasExtra("SchemeName"))
                mSchemeName = intent.getStringExtra("SchemeName");
            else
                mSchemeName = "";

            if (mBundle.containsKey("profileSelected"))
                profileSelected = mBundle.getBoolean("profileSelected");
            else
                profileSelected = false;


            if (mBundle.getString("dataBse") != null) {
                String responseBse = mBundle.getString("dataBse");
                try {
                    if (responseBse != null) {
                        mJSONObjectBseProfile = new JSONObject(responseBse);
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
                String responseNfoScheme = mBundle.getString("dataNfoScheme");
                try {
                    if (responseNfoScheme != null) {
                        mJsonObjectNfoScheme = new JSONObject(responseNfoScheme);
                        // A parsable scheme immediately fills the top of the form and starts the
                        // investment-type, bank, folio and mandate requests.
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
        } else
            mBundle = new Bundle();
    }

    /**
     * Must run before setListeners, which attaches the purchase-type listener to rgInvestOption.
     */
    private void setUpInvestmentTypeUi() {
        rgInvestOption = findViewById(R.id.rg_invest_option);
        rbLumpSum = findViewById(R.id.rb_lump_sum);
        rbSip = findViewById(R.id.rb_sip);
    }

    /**
     * Both lists scroll horizontally and start with empty adapters; getBankList and getMandateList
     * fill them later through updateList. The screen width is passed to each adapter. Item clicks
     * do nothing here: the selection is read later from each adapter's mHashSelection map.
     */
    private void setAdapters() {
        final RecyclerView recycler_view_bank_list;
        recycler_view_bank_list = findViewById(R.id.recycle_bank_list);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(FactNewBseTransactionActivity.this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_bank_list.setLayoutManager(horizontalLayoutManagaer);
        recycler_view_bank_list.setHasFixedSize(true);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final int width = display.getWidth();

        final RecyclerView recycler_view_mandate_list = findViewById(R.id.recycle_mandate_list);
        LinearLayoutManager horizontalLayoutManagaer2
                = new LinearLayoutManager(FactNewBseTransactionActivity.this);
        horizontalLayoutManagaer2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_mandate_list.setLayoutManager(horizontalLayoutManagaer2);
        recycler_view_mandate_list.setHasFixedSize(true);
        mBankAdapter = new RecycleBankAdapter(this, new ArrayList<JSONObject>(),
                width, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        mMandateAdapter = new RecycleMandateAdapter(this, new ArrayList<JSONObject>(), width, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        recycler_view_mandate_list.setAdapter(mMandateAdapter);
        recycler_view_bank_list.setAdapter(mBankAdapter);
    }

    /**
     * Runs after each scheme-type pick. Frequency is shown only for SIP, and dividend frequency
     * only when the type is not G. SIP shows mLlHalpHart, while lump sum shows the payment-option
     * block. It then re-queries the scheme details, because the allowed days, the frequencies and
     * the schid depend on both mSchemeType and mPurchaseType.
     */
    private void updateAmountAndFreq() {
        mRelInputAmount.setVisibility(View.VISIBLE);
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

        // Keeps the bank list visible when pay now was already chosen before the scheme type
        // changed.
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
        // The scheme object is null when the Intent carried no extras, or when its JSON failed to
        // parse on first creation; in that case no scheme query is made.
        if (mJsonObjectNfoScheme != null) {
            getSchemeDetails();
        }
    }

    /**
     * Every listener registered here only changes the shared state fields and section visibility;
     * none of them places an order. placePurchageOrder reads that state later.
     */
    private void setListeners() {
        mIvBack.setOnClickListener(this);
        onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Maps the choice by child position, not by id. The first child of rgInvestOption
                // means lump sum ('NRP') and the second means SIP, so reordering the layout
                // children changes what each button means.
                int index = rgInvestOption.indexOfChild(findViewById(id));
                switch (index) {
                    case 0:
                        mPurchaseType = "NRP";
                        rbLumpSum.setTextColor(ContextCompat.getColor(FactNewBseTransactionActivity.this, R.color.colorWhite));
                        rbSip.setTextColor(ContextCompat.getColor(FactNewBseTransactionActivity.this, R.color.colorGrey_500));
                        break;
                    case 1:
                        mPurchaseType = "SIP";
                        rbLumpSum.setTextColor(ContextCompat.getColor(FactNewBseTransactionActivity.this, R.color.colorGrey_500));
                        rbSip.setTextColor(ContextCompat.getColor(FactNewBseTransactionActivity.this, R.color.colorWhite));
                        break;
                }
                // Collapses the dependent sections and, for SIP, refetches mandates. The user then
                // has to pick a scheme type again, because clearCheck empties that group.
                refreshFullView(false);
            }
        };

        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);

        findViewById(R.id.btn_purchase).setOnClickListener(this);
        findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);

        // Each scheme type stores its code and refreshes the sections. clearCheck from
        // refreshFullView also calls this listener, with id -1; that matches no case, so nothing
        // is refetched then.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.radioButton_Growth:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioButton_Dividand_Payout:
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioButton_Dividand_Reinvested:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });

        // Pay now reveals the bank list and the mode dropdown. The reference field stays hidden
        // until NEFT/RTGS or UPI is picked in setPaymentOption. An already loaded bank list is
        // pushed to the adapter again.
        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.radioButton_Pay_now:
                        mPaymentOption = "payNow";
                        mLinerBankList.setVisibility(View.VISIBLE);
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        if (mBankList != null && mBankList.size() > 0) {
                            mBankAdapter.updateList(mBankList, "bankBSE");
                        }
                        // Rebuilds the mode dropdown each time pay now is chosen; mPayNowOption
                        // keeps the last pick until a new one replaces it.
                        setPaymentOption();
                        break;
                    case R.id.radioButton_Email:
                        mPaymentOption = "email";
                        mLinerBankList.setVisibility(View.GONE);
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        break;

                }
            }
        });

        // When the box is checked, the end-date row is hidden. placePurchageOrder then sends year
        // 2099 with the start month and day as endDate, and checkValidation skips the end-month,
        // end-year and one-year checks.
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
     * Called from getDataFromBundle with the scheme JSON. It resets the sections with
     * fromTopScheme true, so mandates are not fetched twice. It shows the scheme name and the
     * lumpsumMinAmount as the starting amount, then starts the investment-type query and the
     * profile-dependent fetches.
     */
    private void setTopScheme(JSONObject jsonObject) {
        refreshFullView(true);
        mSpTopScheme.setText(mSchemeName);
        mEtAmount.setText(jsonObject.optString("lumpsumMinAmount"));
        til_folio.setVisibility(View.VISIBLE);
        getInvestmentType();
        checkValidationForIIn();
    }

    /**
     * Dispatches by view id: back closes the screen, the purchase button runs the validation
     * chain, and the date label opens the pop-up picker.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            FactNewBseTransactionActivity.this.onBackPressed();
        } else if (id == R.id.btn_purchase) {
            checkValidation();
        } else if (id == R.id.tvLavelSelectionDate) {
            datePicker();
        }
    }

    /**
     * Opens the start-date picker used for daily or weekly SIPs. It starts on today plus 8 days,
     * which is the earliest start checkValidation accepts, and dates before today cannot be
     * picked.
     */
    private void datePicker() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, 8);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added before padding: month index 2
                        // and day 5 become '03' and '05'. The stored value has the form year-03-05
                        // for the order code, while the label shows 05-03-year.
                        DecimalFormat mFormat = new DecimalFormat("00");
                        String month = mFormat.format(Double.valueOf(monthOfYear + 1));
                        String day = mFormat.format(Double.valueOf(dayOfMonth));
                        mPopUpStartDate = year + "-" + month + "-" + day;
                        String date = day + "-" + month + "-" + year;
                        mTvPopDate.setText(date);
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        Calendar minDate = Calendar.getInstance();
        datePickerDialog.setMinDate(minDate);
        Calendar minDate2 = Calendar.getInstance();
        int month = minDate2.get(Calendar.MONTH);
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.DAY_OF_MONTH, 90);
        datePickerDialog.setMaxDate(maxDate);
        // Weekends are disabled in the picker
        for (Calendar loopdate = minDate; minDate.before(maxDate); minDate.add(Calendar.DATE, 1), loopdate = minDate) {
            int dayOfWeek = loopdate.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                Calendar[] disabledDays = new Calendar[]{loopdate};
                datePickerDialog.setDisabledDays(disabledDays);
            }
        }
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Chooses the start-date input by frequency: daily and weekly use the pop-up picker, and every
     * other value uses the day/month/year dropdowns. The comparison ignores case, so the
     * title-cased 'Daily' from setUsername matches. mHasShowPopDatePicker tells checkValidation
     * which source to use.
     */
    private void setSelectedDate() {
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
     * Fills the frequency dropdown with the title-cased names from getSchemeDetails. mFrequency
     * stays empty until the user picks one, and placePurchageOrder upper-cases it again, so
     * 'Monthly' is sent as 'MONTHLY'.
     */
    private void setFrequently(List<String> frequently) {

        try {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, frequently);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(arrayAdapter);
            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position is found by matching text, so when two frequency names are
                    // identical the first match is recorded.
                    mFrequency = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < frequently.size(); j++) {
                        if (frequently.get(j).equals(mFrequency)) {
                            mPosFreQuency = j;
                            break;
                        }
                    }
                    if (frequently.size() > 0 && frequently.size() > 1) {
                        mSpFrequency.setSelection(1);
                    }
                    setSelectedDate();
                }
            });
            // Applied once when the list loads. mFrequency is still empty then, so the dropdown
            // date inputs are shown until a daily or weekly pick switches to the pop-up.
            setSelectedDate();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the fetches that need the investor profile: banks by bseid, folios by UCC and, for
     * SIP, mandates. The UCC comes from 'ucc' first and falls back to 'uccNumber'; optString gives
     * an empty string when neither key exists. mUcc and mBseId set here are reused by bsePayment
     * and by the order-status extras.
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
            if (mJsonObjectNfoScheme != null) {
                getFolioList(mUcc);
            }
            if (mPurchaseType.equalsIgnoreCase("sip")) {
                getMandateList(mBseId);
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collapses every section that depends on the scheme type and clears that radio group, so
     * changing the purchase type forces a fresh scheme-type pick. Mandates are refetched for SIP
     * only on the purchase-type path; the setTopScheme call skips this because
     * checkValidationForIIn fetches them itself.
     */
    private void refreshFullView(boolean fromTopScheme) {
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelInputAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();
        if (mPurchaseType.equalsIgnoreCase("sip") && !fromTopScheme) {
            getMandateList(mBseId);
        }
    }

    /**
     * Runs its checks in order and stops at the first one that fails, showing a toast. The order
     * is: scheme type chosen, type available, amount entered, mandate present for SIP, and end
     * month and year unless the until box is checked. Only then come the lump-sum bank check or
     * the SIP date rules, either of which can call placePurchageOrder.
     */
    private void checkValidation() {
        if (profileSelected) {
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
                return;
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1
                    && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
                return;
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
                return;
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") &&
                    mRadioGroupPaymentOption.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, getString(R.string.new_purchase_text_select_payment), Toast.LENGTH_SHORT).show();
                return;
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") &&
                    mPosPayNow == -1) {
                Toast.makeText(this, getString(R.string.purchase_payment_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") &&
                    mPosPayNow == 1 && etUPI.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.purchase_payment_neft_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") &&
                    mPosPayNow == 2 && etUPI.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.purchase_payment_upiid_selection), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && mMandateAdapter.mType.equalsIgnoreCase("NoMandate")) {
                Toast.makeText(this, getString(R.string.new_purchase_text_no_mandate), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
                return;
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(this, getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (mPurchaseType.equalsIgnoreCase("NRP")) {
                    Utils.hideKeyBoardFromAnyWhere(this);
                    // At least one bank card must be selected; mHashSelection maps each card
                    // position to a selection flag.
                    if (mBankAdapter.mHashSelection.containsValue(true)) {
                        placePurchageOrder();
                    } else {
                        Toast.makeText(this, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date convertedDate = new Date();
                    Date convertedDate2 = new Date();
                    long numOfDays = 0;
                    try {
                        // For daily and weekly SIPs, the pop-up value replaces the dropdown-built
                        // start date, and placePurchageOrder later sends it as startDate.
                        if (mHasShowPopDatePicker)
                            mSeletedDate = mPopUpStartDate;
                        // The earliest allowed start is today plus 8 days, cut to midnight by
                        // formatting and reparsing as yyyy-MM-dd. A start on exactly that day
                        // passes, because the later test is strictly less-than.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, 8);
                        mDateAfter8days = formatter.format(c.getTime());
                        convertedDate2 = formatter.parse(mDateAfter8days);

                        String monday;
                        String sunday;
                        // The dropdown-built value carries a short month name, such as
                        // year-Mar-05, so it passes through covertDateString before it is parsed
                        // as yyyy-MM-dd. The end date takes the same route.
                        monday = UtilityKotlin.INSTANCE.covertDateString(mSeletedDate);
                        sunday = "";
                        if (!mCheckBoxUntill.isChecked() && !TextUtils.isEmpty(mSeletedEndDate))
                            sunday = UtilityKotlin.INSTANCE.covertDateString(mSeletedEndDate);
                        // If any parse fails, convertedDate keeps its initial value of now. That
                        // is earlier than the 8-day limit, so the user sees the 8-days-ahead toast
                        // and no order is sent.
                        convertedDate = formatter.parse(monday);
                        Date convertedDate3 = formatter.parse(monday);

                        if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                            String start_dt = monday;
                            String end_dt = sunday;
                            try {
                                Date date1 = formatter.parse(start_dt);
                                Date date2 = formatter.parse(end_dt);
                                // Whole days between start and end, found by integer division of
                                // milliseconds by 86,400,000. A start and end exactly 365 days
                                // apart give 365 and clear the 363 minimum below; 300 days apart
                                // gives 300 and is refused.
                                long difference = date2.getTime() - date1.getTime();
                                numOfDays = (difference / (1000 * 60 * 60 * 24));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();

                    }
                    // With the pop-up picker, an unset start date is reported before any date
                    // comparison is made.
                    if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
                        Toast.makeText(this, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                    } else if (convertedDate.getTime() < convertedDate2.getTime()) {
                        Toast.makeText(this, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                    } else if (!mCheckBoxUntill.isChecked() && numOfDays < 363) {
                        Toast.makeText(this, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                    } else {
                        // A SIP also needs a selected mandate card; placePurchageOrder reads that
                        // card's id from the same selection map.
                        if (mMandateAdapter.mHashSelection.containsValue(true)) {
                            Utils.hideKeyBoardFromAnyWhere(this);
                            placePurchageOrder();
                        } else {
                            Toast.makeText(this, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one JSON body and posts it to the lump-sum or the SIP order endpoint. The blocking
     * progress dialog stays up until a response or an error arrives. After a lump-sum pay-now
     * success it is handed to bsePayment, which dismisses it once the payment call finishes.
     */
    private void placePurchageOrder() {
        final ProgressDialog mBar = ProgressDialog.show(FactNewBseTransactionActivity.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String url = "";
        JSONObject jsonObject = new JSONObject();
        if (mPurchaseType.equalsIgnoreCase("NRP")) {
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.PLACE_PURCHAGE_ORDER;
        } else {
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.PLACE_SIP_ORDER;
        }
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");

            JSONObject SelectedUser = new JSONObject();
            String bUid, bLevel;
            // For a broker login the order is placed for the client held in
            // AppApplication.mJsonObjectClient; otherwise it is placed for the logged-in session
            // user. Every request builder in this class makes the same choice.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            SelectedUser.put("uid", bUid);
            SelectedUser.put("levelNo", bLevel);
            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", SelectedUser);
            jsonObject.put("investorUid", bUid);
            String uccNumber = "";
            // Here 'uccNumber' is preferred and 'ucc' is the fallback, the reverse of the order
            // used in checkValidationForIIn. With profileSelected false, the field is sent empty.
            if (profileSelected) {
                if (mJSONObjectBseProfile.has("uccNumber"))
                    uccNumber = mJSONObjectBseProfile.optString("uccNumber");
                else
                    uccNumber = mJSONObjectBseProfile.optString("ucc");

            } else
                uccNumber = "";
            jsonObject.put("uccNumber", uccNumber);

            jsonObject.put("uccNumber", uccNumber);
            // Lump sum sends schemeType, a FRESH transaction type and the trimmed amount. SIP
            // instead sends installmentAmount, mandateId, start and end dates, the first-order
            // flag and the frequency.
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
                jsonObject.put("installmentAmount", mEtAmount.getText().toString().trim());
                String mandateId = "";
                // The loop has no break, so if several flags are true the last selected mandate's
                // id is sent; with no selection, mandateId stays empty.
                if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                        if (mMandateAdapter.mHashSelection.get(i)) {
                            mandateId = mMandateAdapter.mDataList.get(i).optString("id");
                        }
                    }
                }
                jsonObject.put("mandateId", mandateId);

                // Uses mSeletedDate as last built by the dropdown listeners, or the pop-up value
                // when checkValidation copied it in just before this call.
                jsonObject.put("startDate", UtilityKotlin.INSTANCE.covertDateString(mSeletedDate));
                // With the until box checked, the end date is year 2099 with the start's month
                // name and day, for example 2099-Mar-05 before conversion. Otherwise
                // mSeletedEndDate is rebuilt here from the end year, month and day fields.
                if (mCheckBoxUntill.isChecked()) {
                    jsonObject.put("endDate", UtilityKotlin.INSTANCE.covertDateString("2099-" + mStartMonth + "-" + mStartDate));
                } else {
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-"
                            + mEndDate;
                    jsonObject.put("endDate", UtilityKotlin.INSTANCE.covertDateString(mSeletedEndDate));
                }

                // Sends Y when the pay-now box is checked. The success handler then opens
                // paymentUrl in PaymentActivity instead of the status screen.
                if (mCheckboxPayNow.isChecked()) {
                    jsonObject.put("firstOrderFlag", "Y");
                } else {
                    jsonObject.put("firstOrderFlag", "N");
                }

                // mFrequency holds the title-cased label from the dropdown, so it is upper-cased
                // here; an unpicked frequency goes out as an empty string.
                jsonObject.put("frequencyType", mFrequency.toUpperCase());
            }
            if (!mSchemeType.equalsIgnoreCase("G")) {
                int mPosDivded = mPosFreq;
                String schid = mJsonDividend.get(mPosDivded).optString("schid");
                jsonObject.put("schid", schid);
            } else {
                jsonObject.put("schid", mSchemeId);
            }
            // Position 0 is the New Folio entry that setFolioList prepends, and it is sent as a
            // single space. Other positions are shifted back by one into mJsonFolioList, so
            // picking position 2 sends the folioNo of mJsonFolioList[1].
            if (mPosFolio <= 0) {
                jsonObject.put("folioNo", " ");
            } else {
                if (mJsonFolioList.size() > 0) {
                    jsonObject.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
                }
            }
            // A broker with exactly one ARN sends it without any pick, because the ARN dropdown is
            // only shown for two or more. Non-broker logins always send an empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    jsonObject.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {
                    if (mPosArn == 0) {
                        jsonObject.put("arnid", "");
                    } else {
                        jsonObject.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }
            } else {
                jsonObject.put("arnid", "");
            }
        } catch (Exception e) {
            if (mBar != null)
                mBar.dismiss();
            return;
        }

        // finalUrl gives the anonymous listener an effectively final copy of the URL for logging.
        final String finalUrl = url;
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject result) {
                        try {
                            AppApplication mApplication = (AppApplication) getApplication();
                            // A top-level status of 0 means the call itself succeeded. A nested
                            // result status of 'failed' still means the order was refused, and
                            // that case goes to the status screen with the raw result.
                            if (result.optInt("status") == 0) {
                                mPlaceOderResponseObj = result.optJSONObject("result");
                                insertApiData(finalUrl
                                        , "GET REQUEST IN BODY OF URL"
                                        , mPlaceOderResponseObj.toString()
                                        , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                                        , Config.PLACE_PURCHAGE_ORDER);
                                if (mPlaceOderResponseObj.optString("status").equalsIgnoreCase("failed")) {
                                    if (mBar != null)
                                        mBar.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    Intent intentBse = new Intent(FactNewBseTransactionActivity.this, OrderStatusActivity.class);
                                    intentBse.putExtras(bundle);
                                    startActivity(intentBse);
                                } else {
                                    // SIP: a cartUrl takes priority and opens PaymentActivity with
                                    // request code 500. Without one, the pay-now box chooses
                                    // between opening paymentUrl and showing the status screen.
                                    if (mPurchaseType.equalsIgnoreCase("SIP")) {
                                        if (mBar != null)
                                            mBar.dismiss();

                                        if (mPlaceOderResponseObj.optBoolean("isCartUrl")) {
                                            String paymentURL = mPlaceOderResponseObj.optString("cartUrl");
                                            Intent intent = new Intent(FactNewBseTransactionActivity.this, PaymentActivity.class);
                                            intent.putExtra("raw_data", paymentURL);
                                            intent.putExtra("type", "pay_now");
                                            startActivityForResult(intent, 500);
                                            return;
                                        }

                                        if (!mCheckboxPayNow.isChecked()) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("bseid", mBseId);
                                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                            Intent intentBse = new Intent(FactNewBseTransactionActivity.this, OrderStatusActivity.class);
                                            intentBse.putExtras(bundle);
                                            startActivity(intentBse);
                                        } else {
                                            Intent intent = new Intent(FactNewBseTransactionActivity.this,
                                                    PaymentActivity.class);
                                            intent.putExtra("raw_data", mPlaceOderResponseObj.optString("paymentUrl"));
                                            intent.putExtra("type", "pay_now");
                                            startActivityForResult(intent, 500);
                                        }

                                    } else if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                        if (mBankList.size() > 0) {
                                            bsePayment(mBar);
                                        }
                                    } else {
                                        if (mBar != null)
                                            mBar.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("bseid", mBseId);
                                        bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                        Intent intentBse = new Intent(FactNewBseTransactionActivity.this, OrderStatusActivity.class);
                                        intentBse.putExtras(bundle);
                                        startActivity(intentBse);
                                    }
                                }

                            } else {
                                if (mBar != null)
                                    mBar.dismiss();
                                mApplication.showCommonDailog(FactNewBseTransactionActivity.this, "Failed",
                                        result.optString("message"), "message");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mBar != null)
                                mBar.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mBar != null)
                            mBar.dismiss();
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                                Toast.makeText(FactNewBseTransactionActivity.this,
                                        jsonObject.optString("error"),
                                        Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(FactNewBseTransactionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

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
        // Each attempt waits up to 50,000 ms. On a 401 the retry hook shows the session-expired
        // dialog, asking the user to log in again.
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Second step of a lump-sum pay-now order. It sends the order result back to the payment
     * endpoint together with the payment mode, the reference and the chosen bank. The
     * ProgressDialog from placePurchageOrder is passed in and dismissed by whichever listener
     * runs.
     */
    private void bsePayment(final ProgressDialog mBar) {
        String url = "https://" + mSession.getUserBrokerDomain() +
                mSession.getHostingPath() + Config.PLACE_BSE_PAYMENT;
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject(params);
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");

            JSONObject SelectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            SelectedUser.put("uid", bUid);
            SelectedUser.put("levelNo", bLevel);
            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", SelectedUser);
            jsonObject.put("investorUid", bUid);

            // The whole order result from placePurchageOrder is echoed back as order. mUcc comes
            // from checkValidationForIIn, so it reflects the 'ucc'-first lookup.
            jsonObject.put("order", mPlaceOderResponseObj);
            jsonObject.put("uccNumber", mUcc);

            // Maps the dropdown text to the server's mode. 'NEFT/RTGS' goes out as 'rtgs/neft'
            // with etUPI as NEFTReferenceNumber, 'UPI' sends etUPI as upiReferenceNumber, and Net
            // Banking sends no reference. With no mode picked, no paymentMode key is set.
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
                jsonObject.put("arnid", mJsonARNList.get(mJsonARNList.size() == 1 ? 0 : mPosArn).optString("arnid"));
            } else {
                jsonObject.put("arnid", "");
            }
            // Unlike the mandate loop, this one breaks at the first selected card, so the lowest
            // selected position supplies the account number, IFSC code and bank name.
            if (mBankAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                    if (mBankAdapter.mHashSelection.get(i)) {
                        JSONObject jsonObjectBse = mBankAdapter.mDataList.get(i);
                        jsonObject.put("accountNumber", jsonObjectBse.optString("accountNo"));
                        jsonObject.put("ifscCode", jsonObjectBse.optString("neftOrIfscCode"));
                        jsonObject.put("bankName", jsonObjectBse.optString("bankName"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        insertApiData(url
                                , "GET REQUEST IN BODY OF URL"
                                , result.toString()
                                , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                                , Config.PLACE_BSE_PAYMENT);
                        // The dialog is dismissed before parsing, so it closes even if the result
                        // turns out to be malformed.
                        mBar.dismiss();
                        try {
                            if (result.optInt("status") == 0) {
                                JSONObject resultObj = result.optJSONObject("result");

                                // Net Banking opens PaymentActivity with request code 500, on the
                                // cart URL when isCartUrl is true, or otherwise on the raw
                                // ResponseString with type 'call_from_cleint'.
                                if (mPayNowOption.equalsIgnoreCase("Net Banking")) {
                                    if (resultObj.optBoolean("isCartUrl")) {
                                        String paymentURL = resultObj.optString("cartUrl");
                                        Intent intent = new Intent(FactNewBseTransactionActivity.this, PaymentActivity.class);
                                        intent.putExtra("raw_data", paymentURL);
                                        intent.putExtra("type", "pay_now");
                                        startActivityForResult(intent, 500);
                                    } else {
                                        String responseString = resultObj.optString("ResponseString");
                                        Intent intent = new Intent(FactNewBseTransactionActivity.this, PaymentActivity.class);
                                        intent.putExtra("raw_data", responseString);
                                        intent.putExtra("type", "call_from_cleint");
                                        startActivityForResult(intent, 500);
                                    }
                                } else if (mPayNowOption.equalsIgnoreCase("NEFT/RTGS")) {
                                    String responseMessage = resultObj.optString("ResponseMessage");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    bundle.putString("paymentMessage", responseMessage);
                                } else if (mPayNowOption.equalsIgnoreCase("UPI")) {
                                    String responseMessage = resultObj.optString("ResponseMessage");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    bundle.putString("paymentMessage", responseMessage);
                                }
                            } else if (result.optInt("status") == -1) {
                                AppApplication mApplication = (AppApplication) getApplication();
                                mApplication.showCommonDailog(FactNewBseTransactionActivity.this, "Failed",
                                        result.optString("message"), "message");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mBar != null)
                            mBar.dismiss();
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                                Toast.makeText(FactNewBseTransactionActivity.this,
                                        jsonObject.optString("error"),
                                        Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(FactNewBseTransactionActivity.this,
                                    getResources().getString(R.string.no_internet),
                                    Toast.LENGTH_LONG).show();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the investor's bank accounts for the given bseid into mBankList and into the bank
     * adapter, tagged 'bankBSE'. The selectedUser JSON is appended to the query string as raw
     * text. A failed request leaves any earlier list in place.
     */
    private void getBankList(final String bseid) {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            selectedUser.put("uid", bUid);
            selectedUser.put("levelNo", bLevel);

            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.GET_BSE_BANKS
                    + "bseid=" + bseid + "&investorUid=" + bUid + "&selectedUser=" + selectedUser.toString();

        } catch (Exception e) {

        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl
                        , "GET REQUEST IN BODY OF URL"
                        , response
                        , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                        , Config.GET_BSE_BANKS);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultobj = jsonObject.optJSONObject("result");
                    JSONArray jsonArray = resultobj.optJSONArray("data");

                    // A fresh list is built for each response, so a second fetch replaces the
                    // earlier list instead of appending to it. The pay-now listener later pushes
                    // this same list to the adapter again.
                    mBankList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mBankList.add(jsonArray.optJSONObject(i));
                    }
                    mBankAdapter.updateList(mBankList, "bankBSE");
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A JSON error body has its error field toasted, and a NoConnectionError shows the
                // no-internet text; other errors produce no message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                        Toast.makeText(FactNewBseTransactionActivity.this,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewBseTransactionActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Loads the mandates for bseid, sending a paymentDate of today plus 40 days as yyyy-MM-dd.
     * Called from checkValidationForIIn and whenever the purchase type switches to SIP.
     */
    private void getMandateList(final String bseid) {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            selectedUser.put("uid", bUid);
            selectedUser.put("levelNo", bLevel);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 40);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String paymentDate = sdf.format(c.getTime());
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.GET_MANDATE_LIST
                    + "bseid=" + bseid + "&paymentDate=" + paymentDate + "&investorUid=" + bUid + "&selectedUser=" + selectedUser.toString();

        } catch (Exception e) {
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl
                        , "GET REQUEST IN BODY OF URL"
                        , response
                        , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                        , Config.GET_MANDATE_LIST);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultobj = jsonObject.optJSONObject("result");
                    JSONArray jsonArray = resultobj.optJSONArray("data");

                    mMandateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mMandateList.add(jsonArray.optJSONObject(i));
                    }
                    // An empty response becomes one blank row tagged 'NoMandate', which
                    // checkValidation detects to stop a SIP order. A non-empty response is tagged
                    // 'MandateBse'.
                    if (mMandateList.size() == 0) {
                        final JSONObject jsonObject2 = new JSONObject();
                        mMandateList.add(jsonObject2);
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
                    VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                        Toast.makeText(FactNewBseTransactionActivity.this,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewBseTransactionActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the investor's existing folios for this scheme by UCC and schid. The folio field is
     * disabled behind a spinner until the response arrives. setFolioList runs in the finally
     * block, so even an empty or malformed reply still produces the New Folio entry.
     */
    private void getFolioList(final String ucc) {
        pb_load_folio.setVisibility(View.VISIBLE);
        til_folio.setEnabled(false);
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            selectedUser.put("uid", bUid);
            selectedUser.put("levelNo", bLevel);
            String schid = mSchemeId;
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE
                    + "uccNumber=" + ucc + "&schid=" + schid + "&investorUid=" + bUid + "&selectedUser=" + selectedUser;
            // URLDecoder.decode turns %XX sequences into characters and '+' into spaces, so any
            // such text inside the values is changed before the request is sent.
            url = URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl
                        , "GET REQUEST IN BODY OF URL"
                        , response
                        , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                        , Config.GET_FOLIO_LIST_NSE);
                pb_load_folio.setVisibility(View.GONE);
                til_folio.setEnabled(true);
                // mJsonFolioList and folioList are filled in the same order, so a dropdown
                // position minus the New Folio offset indexes the matching JSON row.
                mJsonFolioList = new ArrayList<>();
                List<String> folioList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optInt("status") == 0) {
                        JSONObject resultobj = jsonObject.optJSONObject("result");
                        JSONArray jsonArray = resultobj.optJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject requestObject = jsonArray.getJSONObject(i);
                            folioList.add(requestObject.optString("folioNo"));
                            mJsonFolioList.add(requestObject);
                        }


                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(FactNewBseTransactionActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    setFolioList(folioList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                        Toast.makeText(FactNewBseTransactionActivity.this,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewBseTransactionActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * Asks which investment types the scheme group allows for the current purchase type and shows
     * only the matching radio buttons. 'G' reveals Growth, and 'D' reveals both dividend options.
     * An empty list shows the no-scheme-type message, which checkValidation treats as a block.
     */
    private void getInvestmentType() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            selectedUser.put("uid", bUid);
            selectedUser.put("levelNo", bLevel);
            // schemeGroupId comes from the scheme JSON passed in the Intent; subType carries 'NRP'
            // or 'SIP', so the allowed types can differ by purchase type.
            String schemeCode = mJsonObjectNfoScheme.optString("schemeGroupId");
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE
                    + "schemeGroupId=" + schemeCode + "&subType=" + mPurchaseType + "&investorUid=" + bUid + "&selectedUser=" + selectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl
                        , "GET REQUEST IN BODY OF URL"
                        , response
                        , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                        , Config.GET_INVESTMENT_TYPE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        JSONObject dataObj = resultObj.optJSONObject("data");
                        JSONArray allowedArray = dataObj.optJSONArray("allowedInvestmentTypes");
                        RadioButton button1 = mRadioGroupSchemeType.findViewById(R.id.radioButton_Growth);
                        RadioButton button2 = mRadioGroupSchemeType.findViewById(R.id.radioButton_Dividand_Payout);
                        RadioButton button3 = mRadioGroupSchemeType.findViewById(R.id.radioButton_Dividand_Reinvested);
                        // All three buttons are hidden first, so a type missing from this reply
                        // stays hidden even if an earlier reply had shown it.
                        button1.setVisibility(View.GONE);
                        button2.setVisibility(View.GONE);
                        button3.setVisibility(View.GONE);
                        if (allowedArray.length() > 0) {
                            for (int i = 0; i < allowedArray.length(); i++) {
                                String allowedString = allowedArray.getString(i);
                                if (allowedString.equalsIgnoreCase("G")) {
                                    button1.setVisibility(View.VISIBLE);
                                }
                                if (allowedString.equalsIgnoreCase("D")) {
                                    button2.setVisibility(View.VISIBLE);
                                    button3.setVisibility(View.VISIBLE);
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
                    } else {
                        // Status -1 hides the whole scheme-type block and toasts the message;
                        // other non-zero statuses change nothing.
                        if (jsonObject.optInt("status") == -1) {
                            mLlSchemeType.setVisibility(View.GONE);
                            Toast.makeText(FactNewBseTransactionActivity.this,
                                    jsonObject.optString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                        Toast.makeText(FactNewBseTransactionActivity.this,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewBseTransactionActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * Fetches the concrete schemes for the current group, investment type and purchase type. It
     * adopts the first scheme's schid and name, then builds the date and frequency dropdowns from
     * the reply. It runs on every scheme-type pick, so the dropdowns are rebuilt each time.
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            selectedUser.put("uid", bUid);
            selectedUser.put("levelNo", bLevel);

            JSONObject jsonComponent = new JSONObject();
            jsonComponent.put("componentName", "investOnline");
            String schemeCode = mJsonObjectNfoScheme.optString("schemeGroupId");

            // Sends hasBseCode=true as a fixed flag and componentForLoader as raw JSON text,
            // alongside the current scheme type and purchase type.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME
                    + "schemeGroupId=" + schemeCode + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType
                    + "&hasBseCode=true&componentForLoader=" + jsonComponent.toString() + "&investorUid=" + bUid
                    + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl
                        , "GET REQUEST IN BODY OF URL"
                        , response
                        , TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis())
                        , Config.GET_TARGET_SCHEME);
                List<String> threeItems = new ArrayList<>();
                // Reset for each response, so a failed parse leaves an empty day array rather than
                // the previous scheme's days.
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        JSONArray jsonArray = resultObj.optJSONArray("data");
                        // Only the first scheme supplies the schid and name that are later sent
                        // with the order.
                        JSONObject firstScheme = jsonArray.getJSONObject(0);
                        mSchemeId = firstScheme.optString("schid");
                        mSchemeName = firstScheme.optString("name");

                        // Growth: the days and frequencies come from the first scheme. Frequencies
                        // are title-cased by setUsername, so 'monthly' and 'MONTHLY' both appear
                        // as 'Monthly'.
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            mSIPDateArray = jsonObject1.optJSONArray("daysOfTheMonth");
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("frequencies");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                String strFrequently = jsonArray1.getString(i).toUpperCase();
                                String frequently = setUsername(strFrequently);
                                threeItems.add(frequently);
                            }
                            // Order matters here. setDate writes mDateAfter8days before setMonth
                            // calls setYear, and setYear2 runs after setMonth2 so the end date is
                            // rebuilt once mEndYear is known. With no days in the array, the
                            // dropdowns keep their previous content.
                            if (mSIPDateArray.length() > 0) {
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            setFrequently(threeItems);
                        } else {
                            // Dividend types: the days come from the first scheme. Each scheme
                            // with a dividendFrequency that is neither empty nor the text 'null'
                            // adds one dropdown entry and its row to mJsonDividend, keeping the
                            // two lists aligned for mPosFreq.
                            if (jsonArray != null) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                mSIPDateArray = jsonObject1.optJSONArray("daysOfTheMonth");
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            mJsonDividend = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String strFrequently = jsonObject1.optString("dividendFrequency");
                                if (!strFrequently.equals("") && !strFrequently.equalsIgnoreCase("null")) {
                                    strFrequently = strFrequently.toUpperCase();
                                    String frequently = setUsername(strFrequently);
                                    threeItems.add(frequently);
                                    mJsonDividend.add(jsonObject1);
                                }
                            }
                            setDividentFequency(threeItems);
                        }
                        mTvErrorMessage.setVisibility(View.GONE);
                    } else {
                        mTvErrorMessage.setVisibility(View.VISIBLE);
                        mTvErrorMessage.setText(getString(R.string.not_available));
                        mLlHalpHart.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);
                        mRelInputAmount.setVisibility(View.GONE);
                        mLlDividentFreqSip.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                        Toast.makeText(FactNewBseTransactionActivity.this,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewBseTransactionActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * Title-cases every run of letters and leaves other characters where they are: 'SEMI-ANNUALLY'
     * becomes 'Semi-Annually' and 'DAILY' becomes 'Daily'. appendTail copies whatever follows the
     * last letter run unchanged.
     */
    public String setUsername(String inputString) {
        StringBuffer resultString = new StringBuffer();
        Pattern regex = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = regex.matcher(inputString);
        while (regexMatcher.find())
            regexMatcher.appendReplacement(resultString, regexMatcher.group(1).toUpperCase() + regexMatcher.group(2).toLowerCase());
        regexMatcher.appendTail(resultString);
        return resultString.toString();
    }

    /**
     * Loads the ARN list once at creation behind a blocking progress dialog, with the exchange
     * parameter fixed at 2. setArnList runs only when there are at least two ARNs. With one ARN
     * the dropdown stays hidden and placePurchageOrder sends that ARN directly; with none,
     * mJsonARNList is empty.
     */
    private void getArnList() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String bUid, bLevel;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                bUid = AppApplication.mJsonObjectClient.optString("uid");
                bLevel = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                bUid = mSession.getUid();
                bLevel = mSession.getLevelNo();
            }
            selectedUser.put("uid", bUid);
            selectedUser.put("levelNo", bLevel);
            JSONObject jsonComponent = new JSONObject();
            jsonComponent.put("componentName", "investOnline");
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() + Config.GET_ARN_LIST_NSE
                    + "exchange=2" + "&investorUid=" + bUid
                    + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final String finalUrl = url;
        // Shown before the request is queued so the screen is blocked while ARNs load; both the
        // success and the error listener dismiss it.
        final ProgressDialog mBar = ProgressDialog.show(FactNewBseTransactionActivity.this, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mBar.dismiss();
                insertApiData(finalUrl, "GET REQUEST IN BODY OF URL", response,
                        TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_ARN_LIST_NSE);
                // Fresh lists are built per response. arnList and mJsonARNList stay aligned, so
                // the position that setArnList records indexes both.
                mJsonARNList = new ArrayList<>();
                List<String> arnList = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        JSONArray jsonArray = resultObj.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject requestObject = jsonArray.getJSONObject(i);
                            arnList.add(requestObject.optString("arnNo"));
                            mJsonARNList.add(requestObject);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(FactNewBseTransactionActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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
                    VolleyError errorLatest = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(errorLatest.getMessage());
                        Toast.makeText(FactNewBseTransactionActivity.this,
                                jsonObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(FactNewBseTransactionActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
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
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getApplication();
                    mApplication.showCommonDailog(FactNewBseTransactionActivity.this, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(this).add(stringRequest);
    }

    /**
     * Offers the three pay-now modes; their positions 0, 1 and 2 are the values mPosPayNow holds.
     * NEFT/RTGS and UPI reveal etUPI with a matching hint, and bsePayment sends its text as the
     * reference for those two modes.
     */
    private void setPaymentOption() {
        try {
            final List<String> paymentOptions = new ArrayList<String>();
            paymentOptions.add("Net Banking");
            paymentOptions.add("NEFT/RTGS");
            paymentOptions.add("UPI");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, paymentOptions);
            mspPayNowOptions.setAdapter(arrayAdapter);
            mspPayNowOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mPayNowOption = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < paymentOptions.size(); j++) {
                        if (paymentOptions.get(j).equals(mPayNowOption)) {
                            mPosPayNow = j;
                            break;
                        }
                    }
                    // Position 1 is NEFT/RTGS and position 2 is UPI; Net Banking at position 0
                    // hides the reference field again.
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
     * Binds the ARN dropdown. The position is found by matching text, so with duplicate ARN
     * numbers the first match is recorded. The row is shown only for a broker login with more than
     * one ARN.
     */
    private void setArnList(List<String> arnList) {
        try {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, arnList);
            mSpArn.setAdapter(arrayAdapter);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String fundHouse = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < arnList.size(); j++) {
                        if (arnList.get(j).equals(fundHouse)) {
                            mPosArn = j;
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
     * Prepends 'New Folio' at position 0, which shifts every real folio by one place;
     * placePurchageOrder undoes that shift when it reads mJsonFolioList. The list passed in is
     * modified in place.
     */
    private void setFolioList(List<String> folioListUCC) {
        folioListUCC.add(0, "New Folio");
        try {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, folioListUCC);
            mSpFolio.setAdapter(arrayAdapter);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String fundHouse = (String) adapterView.getItemAtPosition(i);
                    // The position is found by matching text, so if the server returns the same
                    // folio number twice, the first occurrence is recorded.
                    for (int j = 0; j < folioListUCC.size(); j++) {
                        if (folioListUCC.get(j).equals(fundHouse)) {
                            mPosFolio = j;
                            break;
                        }
                    }
                }
            });
            if (folioListUCC.size() >= 2) {
                mSpFolio.setText(folioListUCC.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses dd-MM-yyyy strictly, so an impossible value such as day 31 in month 02 fails to
     * parse. Returns true only for a parsed date at or before the current moment, and false for
     * future or unparsable input.
     */
    public boolean validateDateFormat(String selectedDate) {
        boolean statusRetrun = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.setLenient(false);
        Date date;
        try {
            date = sdf.parse(selectedDate);
            Date now = new Date();
            if (now.getTime() >= date.getTime()) {
                statusRetrun = true;
            } else {
                statusRetrun = false;
            }
        } catch (ParseException e) {
            statusRetrun = false;
        }
        return statusRetrun;
    }

    /**
     * Binds the dividend frequencies. The picked position goes to mPosFreq, which indexes the
     * matching row in mJsonDividend.
     */
    private void setDividentFequency(List<String> frequently) {

        try {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, frequently);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(arrayAdapter);
            mSpDividendFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String fundHouse = (String) adapterView.getItemAtPosition(i);
                    for (int j = 0; j < frequently.size(); j++) {
                        if (frequently.get(j).equals(fundHouse)) {
                            mPosFreq = j;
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
     * Fills the start-day dropdown from the scheme's allowed days, each padded to two digits, so
     * '5' becomes '05'. It preselects the day that falls 8 days from today when that day is
     * allowed.
     */
    private void setDate() {
        try {

            ArrayList<String> dateList = new ArrayList<String>();
            for (int index = 0; index < mSIPDateArray.length(); index++) {

                String strcode = String.format("%02d", Integer.parseInt(mSIPDateArray.getString(index)));
                dateList.add(strcode);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, dateList);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(arrayAdapter);

            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = sdf.format(mCalendar.getTime());
            String[] dateCurrent = mDateAfter8days.split("-");
            int pos = 0;
            if (dateList.contains(dateCurrent[2])) {
                pos = arrayAdapter.getPosition(dateCurrent[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(pos).toString(), false);
            } else {
                // First allowed day on or after the date 8 days ahead, else the first allowed day
                for (int j = 0; j < dateList.size(); j++) {
                    // Example: with a target day of 17 and allowed days 01, 10 and 20, the loop
                    // stops at 20 with pos 2. With a target of 28 no day matches, so the text ends
                    // as 01 and pos stays 0.
                    int current = Integer.parseInt(dateCurrent[2]);
                    int selected = Integer.parseInt(dateList.get(j));
                    if (selected >= current) {
                        mSpDate.setText(dateList.get(j), false);
                        pos = j;
                        break;
                    } else {
                        mSpDate.setText(dateList.get(0), false);
                    }
                }
            }
            // The end day mirrors the start day and is disabled, so the start and end dates always
            // fall on the same day of the month.
            mSpDate2.setText(dateList.get(pos));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = dateList.get(pos);
            mEndDate = dateList.get(pos);
            mSpDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String fundHouse = (String) adapterView.getItemAtPosition(i);
                    mStartDate = fundHouse;
                    mEndDate = fundHouse;
                    mSpDate2.setText(fundHouse);
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-"
                            + mStartDate;
                }
            });
            // mStartYear and mStartMonth may still be empty at this point; setMonth and setYear
            // run afterwards and rebuild mSeletedDate themselves.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-"
                    + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers three start months: the month of today plus 8 days and the next two, shown as short
     * names. Their years, without repeats, fill mYearList for setYear, so a run starting in
     * November yields Nov, Dec and Jan with two years in the list.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> dateList = new ArrayList<String>();
            ArrayList<String> dateListCurnt = new ArrayList<String>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 8);
            String date = sdf.format(c.getTime());
            dateList.add(date);
            c.add(Calendar.MONTH, 1);
            date = sdf.format(c.getTime());
            dateList.add(date);
            c.add(Calendar.MONTH, 1);
            date = sdf.format(c.getTime());
            dateList.add(date);
            for (int index = 0; index < 3; index++) {
                String dateString = dateList.get(index);
                String[] parts = dateString.split("-");
                String part1 = parts[0];
                String part2 = parts[1];
                // mMonthListNumber keeps the two-digit month numbers in the same order as the
                // displayed names.
                mMonthListNumber.add(part2);
                dateListCurnt.add(formatMonth(part2));
                int currentYear = Integer.parseInt(part1);
                if (!mYearList.contains("" + currentYear)) {
                    mYearList.add("" + currentYear);
                }
            }

            setYear();
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, dateListCurnt);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(arrayAdapter);
            // The first month, the one 8 days ahead, is preselected. mStartMonth stores the name,
            // for example 'Mar', not '03'.
            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(), false);
            mStartMonth = mSpMonth.getAdapter().getItem(0).toString();
            // Each month pick rebuilds mSeletedDate from the current year, month and day.
            mSpMonth.setOnItemClickListener((adapterView, view, i, l) -> {
                mStartMonth = (String) adapterView.getItemAtPosition(i);
                mSeletedDate = mStartYear + "-" + mStartMonth + "-"
                        + mStartDate;
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-"
                    + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers all twelve months for the end date and preselects the month of today plus one year
     * and 8 days. The lookup formats that date with MMM, so its middle part matches the names
     * formatMonth produced in the same default locale.
     */
    private void setMonth2() {
        try {
            DecimalFormat mFormat = new DecimalFormat("00");
            ArrayList<String> monthArray = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String monthString = mFormat.format(Double.valueOf(i));
                mMonthListNumber2.add(monthString);
                monthArray.add(formatMonth(monthString));
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, monthArray);
            mSpMonth2.setAdapter(arrayAdapter);
            Calendar calendar = Calendar.getInstance(); // creates calendar
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DATE, 8);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
            String month = simpleDateFormat.format(calendar.getTime());
            String[] strMonthName = month.split("-");
            // getPosition returns -1 when the name is not found; getItem(-1) then throws into the
            // catch block, leaving mEndMoth unchanged.
            int position = arrayAdapter.getPosition(strMonthName[1]);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(position).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(position).toString();
            mSpMonth2.setOnItemClickListener((adapterView, view, i, l) -> {
                mEndMoth = (String) adapterView.getItemAtPosition(i);
                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-"
                        + mEndDate;

            });
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-"
                    + mEndDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the start-year dropdown to mYearList and preselects the year of mDateAfter8days, which
     * setDate has already set. With a single year in the list, the dropdown is disabled.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, mYearList);
            mSpYear.setAdapter(arrayAdapter);
            String[] dateCurrent = mDateAfter8days.split("-");
            int pos = arrayAdapter.getPosition(dateCurrent[0]);

            mSpYear.setText(mSpYear.getAdapter().getItem(pos).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(pos).toString();
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each year pick rebuilds mSeletedDate with the stored month name and day.
                    mStartYear = (String) adapterView.getItemAtPosition(i);
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-"
                            + mStartDate;

                }
            });
            mSeletedDate = mStartYear + "-" + mStartMonth + "-"
                    + mStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * End years run from the year of today plus one year, one month and 8 days up to 2099
     * inclusive, and the first one is preselected. If that shifted date lands in year Y, the list
     * is Y, Y+1, and so on up to 2099.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(c.getTime());
            String[] dateCurrent = date.split("-");
            int maxYear = 2099;
            for (int j = Integer.parseInt(dateCurrent[0]); j <= maxYear; j++) {
                mYearList2.add("" + j);
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(arrayAdapter);
            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();
            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each end-year pick rebuilds mSeletedEndDate from the end year, month name
                    // and day.
                    mEndYear = (String) adapterView.getItemAtPosition(i);
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-"
                            + mEndDate;

                }
            });
            // Rebuilds mSeletedEndDate now that mEndYear is set; the earlier build in setMonth2
            // ran with mEndYear still empty on first load.
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-"
                    + mEndDate;
        } catch (Exception e) {
        }
    }

    /**
     * Turns a two-digit month into its short name in the default locale, so '03' becomes 'Mar' in
     * English. A value that cannot be parsed gives an empty string.
     */
    public String formatMonth(String month) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM");
        Date date;
        String str = "";
        try {
            date = inputFormat.parse(month);
            str = outputFormat.format(date);
            return str;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
