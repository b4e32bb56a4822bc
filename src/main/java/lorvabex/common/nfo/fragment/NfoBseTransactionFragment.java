/*
 * Runs a purchase screen for one scheme passed in through the fragment arguments, so that a
 * selected investor profile can buy it as a lump sum or as an SIP. The arguments are parsed first
 * and show the scheme. A chain of authenticated Volley GET calls then fills the scheme-type
 * choices, the folio, bank, mandate and ARN lists, the frequency pickers and the SIP date pickers.
 * Listeners on the radio groups, check boxes and pickers store each choice in shared fields such
 * as mPurchaseType, mSchemeType, the position indexes and the date strings. The buy button runs
 * checkValidation, which posts the order through placePurchageOrder and, for a lump sum paid now,
 * follows it with a second POST through bsePayment before handing off to PaymentActivity.
 */
package lorvabex.common.nfo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iw.manishaggarwal.R;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.RecycleBankAdapter;
import lorvabex.client.adapter.RecycleMandateAdapter;
import lorvabex.client.fragments.others.ToolbarFragment;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields that the view listeners and the asynchronous response
 * callbacks share, so each callback reads the latest user choice when its response arrives, not
 * the value that held when the request was sent.
 */
public class NfoBseTransactionFragment extends Fragment implements View.OnClickListener {
    private ScrollView mScrollViewMain;
    private TextView mTvNothing, mTvListLavel, mTvErrorMessage;
    private TextInputEditText mSpTopScheme;
    private AutoCompleteTextView mSpFolio, mSpArn;
    private AutoCompleteTextView mSpFrequency, mSpDividendFrequency;
    private AutoCompleteTextView mSpDate, mSpMonth, mSpYear;
    private AutoCompleteTextView mSpDate2, mSpMonth2, mSpYear2;
    private LinearLayout mLlfolio;
    private LinearLayout mLlArn;
    private LinearLayout mLlScheme;
    private LinearLayout mLlSchemeType;
    private LinearLayout mLinerSipEndDate;
    private LinearLayout mLlDividentFreqSip;
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;
    private LinearLayout mLlHalpHart, mLlFrequemcy,mLinerPaymentOption,mLinerBankList;
    private RelativeLayout mRelFreqAmount;
    private EditText mEtAmount;
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;

    /**
     * Set only from the "profileSelected" argument; while false, checkValidation and
     * checkValidationForIIn only show the select-applicant toast and read no ucc or bseid.
     */
    private boolean profileSelected = false;
    private String mcardview_top_name_color = "";
    private ClientActivity mMainActivity;
    private AppSession mSession;
    private Bundle mBundle;
    private RequestQueue requestQueue;
    /**
     * mBseId and mUcc are filled by checkValidationForIIn from the profile JSON and reused by the
     * bank, mandate, folio and payment requests; mPaymentOption is "payNow", "email", or empty
     * until the payment radio group is touched.
     */
    private String mBseId = "", mUcc = "", mPaymentOption = "", mPaymentMode = "";
    private boolean mIsBuyButtonEnable = false;
    private AppApplication mApplication;
    /**
     * mSeletedDate is the SIP start and mSeletedEndDate the SIP end, both joined with hyphens as
     * year, month and day from the picker texts; mDateAfter8days is today plus 8 days in
     * yyyy-MM-dd, written by setDate and read by setYear and checkValidation.
     */
    private String mSeletedDate = "",mSeletedEndDate = "", mSelectedMandateId = "",mDateAfter8days = "";

    /**
     * mPurchaseType is "NRP" for a lump sum or "SIP"; mSchemeType is "G", "DP" or "DR". Both go
     * straight into request URLs and the order body, and updateAmountAndFreq bases its visibility
     * choices on them.
     */
    private String mPurchaseType = "NRP", mSchemeType = "G";
    private JSONObject mJsonObjectNfoScheme, mJSONObjectBseProfile;
    /**
     * Each list holds the raw JSON rows behind a picker's text list, in the same order, so a
     * picker position can index back into it; the folio picker alone has an extra "New Folio" row
     * at position 0 with no JSON row behind it.
     */
    private List<JSONObject> mJsonFolioList, mJsonARNList, mJsonDividend;
    private RecycleBankAdapter mBankAdapter;
    private RecycleMandateAdapter mMandateAdapter;
    /**
     * The result object of the last successful order POST; bsePayment sends it back unchanged as
     * the "order" field.
     */
    private JSONObject mPlaceOderResponseObj;
    private RadioGroup rgInvestOption;
    private ArrayList<JSONObject> mSchemeList, mBankList, mMandateList;
    private ArrayList<String> mYearList, mMonthListNumber, mMonthListNumber2;
    private ArrayList<String> mYearList2;
    private Calendar mCalendar;
    /**
     * Allowed SIP days of the month taken from the growth scheme details; getSchemeDetails resets
     * it to an empty array before each parse, and setDate reads it.
     */
    private JSONArray mSIPDateArray;
    private RadioButton rbLumpSum, rbSip;
    /**
     * Every position starts at -1, meaning nothing chosen yet; picker click listeners overwrite it
     * with the index of the clicked text in the list that picker was built from.
     */
    int posFund = -1, mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1, mPosStartDate = -1, mPosEndDate = -1, mPosStartMonth = -1, mPosEndMonth = -1, mPosStartYear = -1, mPosEndYear = -1;
    /**
     * Parts of the SIP start and end dates as picker text: days are two-digit strings, years four
     * digits, and months whatever the month pickers display; mFrequency holds the chosen frequency
     * label, which is uppercased before sending.
     */
    private String mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "", mStartYear = "", mEndYear = "",mFrequency="";


    @Override
    public void onResume() {
        super.onResume();
        if(mMainActivity!=null){
            FirebaseAnalytics.getInstance(mMainActivity).setCurrentScreen(mMainActivity, this.getClass().getSimpleName(), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ClientActivity) {
            mMainActivity = (ClientActivity) context;
            mApplication = (AppApplication) mMainActivity.getApplication();
            mSession = AppSession.getInstance(mMainActivity);
            mMainActivity.setMainVisibility(this, null);
        }
    }

    /**
     * Finds the toolbar child fragment in this layout and, if it is there, titles it with the
     * New_Purchase string; the boolean flags go straight to ToolbarFragment.
     */
    private void setUpToolBar() {
        ToolbarFragment toolbar = ((ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar));
        if (toolbar != null) {
            toolbar.setUpToolBar(getResources().getString(R.string.New_Purchase), true, false, false, false, false, false, false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nfo_bse_transaction, container, false);
        setUpToolBar();
        mMainActivity.setMainVisibility(this, null);
        // These four views are found before getDataFromBundle because a scheme in the arguments
        // makes it call setTopScheme, which writes the scheme name and minimum amount into them
        // and toggles the folio and ARN rows at once.
        mSpTopScheme =  rootView.findViewById(R.id.sp_top_scheme);
        mLlfolio =  rootView.findViewById(R.id.llFolio);
        mLlArn =  rootView.findViewById(R.id.llArn);

        RecyclerView rvBank = rootView.findViewById(R.id.rv_bank_list);
        RecyclerView rvMandate = rootView.findViewById(R.id.rv_mandate_list);
        mEtAmount = rootView.findViewById(R.id.et_amount);

        // getDataFromBundle may start the bank, folio, mandate and investment-type requests. Their
        // callbacks use mBankAdapter, mMandateAdapter and the views from initializer, and this
        // method creates all of these before it returns to the main thread that delivers the
        // responses.
        getDataFromBundle();
        initializer(rootView);
        mJsonDividend = new ArrayList<>();
        setUpInvestmentTypeUi(rootView);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);
        rootView.findViewById(R.id.btn_buy).setOnClickListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvBank.setLayoutManager(linearLayoutManager);

        // The display width in pixels is passed to both adapter constructors.
        WindowManager wm = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();


        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMandate.setLayoutManager(linearLayoutManager2);
        rvMandate.setHasFixedSize(true);
        // The item click callbacks do nothing; the selection is read later from each adapter's
        // mHashSelection map by checkValidation, placePurchageOrder and bsePayment.
        mBankAdapter = new RecycleBankAdapter(getActivity(), new ArrayList<JSONObject>(), width, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        mMandateAdapter = new RecycleMandateAdapter(getActivity(), new ArrayList<JSONObject>(), width, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });


        rvMandate.setAdapter(mMandateAdapter);
        rvBank.setAdapter(mBankAdapter);

        // Each scheme type choice stores its code and calls updateAmountAndFreq, which reveals the
        // amount section and fetches scheme details for that code. clearCheck in refreshFullView
        // fires this listener with -1, which matches no case, so clearing leaves mSchemeType
        // unchanged.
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
                    case R.id.rb_dividend_reinvest:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });

        // Pay-now shows the bank strip and refills it from mBankList if getBankList has already
        // answered; email hides the strip. The stored value later decides whether paymentMethod is
        // sent and whether bsePayment follows the order.
        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.payNow:
                        mPaymentOption = "payNow";
                        mLinerBankList.setVisibility(View.VISIBLE);
                        if (mBankList != null && mBankList.size() > 0) {
                            mBankAdapter.updateList(mBankList, "bankBSE");
                        }
                        break;
                    case R.id.includeInEmail:
                        mPaymentOption = "email";
                        mLinerBankList.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // With the until box checked, the end date row is hidden and the order is sent with an
        // open-ended 2099 end date; unchecked, the end month and year must hold values to pass
        // checkValidation.
        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mLinerSipEndDate.setVisibility(View.GONE);
                }else{
                    mLinerSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });


        mSchemeList = new ArrayList<>();
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }
        return rootView;
    }

    /**
     * Looks up the remaining views and hides every section that depends on later choices: scheme
     * type, SIP help, ARN, amount and frequency, payment option, bank list and dividend frequency.
     * getInvestmentType, updateAmountAndFreq and the radio listeners show them again.
     */
    private void initializer(View rootView) {
        mTvNothing =  rootView.findViewById(R.id.tv_nothing);
        mScrollViewMain =  rootView.findViewById(R.id.scrollView);
        mTvListLavel =  rootView.findViewById(R.id.tvListLavel);
        mRadioGroupSchemeType =  rootView.findViewById(R.id.radioGroup);
        mLlHalpHart =  rootView.findViewById(R.id.llHalpHart);
        mTvErrorMessage =  rootView.findViewById(R.id.tv_error_message);
        mLlScheme =  rootView.findViewById(R.id.llScheme);
        mLlSchemeType =  rootView.findViewById(R.id.llSchemeType);
        mLlFrequemcy =  rootView.findViewById(R.id.llFrequecy);
        mRelFreqAmount =  rootView.findViewById(R.id.rel_freq_amount);
        mLinerPaymentOption =  rootView.findViewById(R.id.linerPaymentOption);
        mRadioGroupPaymentOption =  rootView.findViewById(R.id.radioGroupPaymentOption);
        mLinerBankList =  rootView.findViewById(R.id.linerBankList);
        mLlDividentFreqSip =  rootView.findViewById(R.id.llDividentFreqSip);
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);

        mSpFolio =  rootView.findViewById(R.id.sp_folio);
        mSpArn =  rootView.findViewById(R.id.sp_arn);
        mSpFrequency =  rootView.findViewById(R.id.sp_frequency);
        mSpDividendFrequency =  rootView.findViewById(R.id.sp_divedent_frequency_sip);
        mSpDate =  rootView.findViewById(R.id.sp_date);
        mSpMonth =  rootView.findViewById(R.id.sp_month);
        mSpYear =  rootView.findViewById(R.id.sp_year);

        mSpDate2 =  rootView.findViewById(R.id.sp_date2);
        mSpMonth2 =  rootView.findViewById(R.id.sp_month2);
        mSpYear2 =  rootView.findViewById(R.id.sp_year2);
        mCheckboxPayNow =  rootView.findViewById(R.id.checkbox_pay_now);
        mCheckBoxUntill =  rootView.findViewById(R.id.checkbox_untill);
        mLinerSipEndDate =  rootView.findViewById(R.id.linerSipEndDate);

    }


    /**
     * Reads three optional arguments. A missing profile or scheme string leaves an empty
     * JSONObject, while a string that fails to parse leaves that field null because the exception
     * is only printed. Only a parsed scheme calls setTopScheme, which starts the rest of the
     * loading chain. With no arguments at all, an empty Bundle is stored and both JSON fields stay
     * null.
     */
    private void getDataFromBundle() {
        mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey("profileSelected")) {
                profileSelected = mBundle.getBoolean("profileSelected");
            } else {
                profileSelected = false;
            }

            if (mBundle.getString("dataBse") != null) {
                String dataObject = mBundle.getString("dataBse");
                try {
                    if (dataObject != null) {
                        mJSONObjectBseProfile = new JSONObject(dataObject);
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
                String dataObject = mBundle.getString("dataNfoScheme");
                try {
                    if (dataObject != null) {
                        mJsonObjectNfoScheme = new JSONObject(dataObject);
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
            //default value
            mBundle = new Bundle();
        }
    }

    /**
     * Keeps the lump sum and SIP group and both buttons in fields so the purchase type listener
     * can recolour them.
     */
    private void setUpInvestmentTypeUi(View rootView) {
        rgInvestOption =  rootView.findViewById(R.id.rg_invest_option);
        rbLumpSum =  rootView.findViewById(R.id.rb_lump_sum);
        rbSip =  rootView.findViewById(R.id.rb_sip);
    }

    /**
     * Only the buy button is registered with this listener; it runs the full validation, which
     * places the order only when every check passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                checkValidation();
                break;
        }
    }


    /**
     * Reads the investor identifiers from the chosen profile: "ucc" is used when present,
     * otherwise "uccNumber", and "bseid" is taken as is, with optString giving an empty string for
     * an absent key. It then requests banks and folios, and mandates only when SIP is already
     * chosen. Without a selected profile nothing is fetched and a toast asks for an applicant.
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

            if(mPurchaseType.equalsIgnoreCase("sip")){
                getMandateList(mBseId);
            }


        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the checked button's position in the group to the purchase type, 0 for lump sum and 1
     * for SIP, and turns the chosen label white and the other grey. mPurchaseType must be set
     * before refreshFullView runs because it reads the value to decide whether to fetch mandates.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (mMainActivity != null) {
                // The button is looked up in the activity's view tree by the checked id;
                // indexOfChild returns -1 when it is not a direct child of rgInvestOption, which
                // matches neither case and leaves mPurchaseType unchanged.
                RadioButton radioButton =getActivity().findViewById(i);
                int index = rgInvestOption.indexOfChild(radioButton);

                switch (index) {
                    //Lump sum selected
                    case 0:
                        mPurchaseType = "NRP";
                        rbLumpSum.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                        rbSip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey_500));
                        break;
                    case 1:
                        mPurchaseType = "SIP";
                        rbLumpSum.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey_500));
                        rbSip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                        break;
                }
            }
            refreshFullView(false);
        }
    };

    /**
     * Hides every section that depends on the scheme type and clears the type choice, so the user
     * must pick a type again after switching purchase type. A true isFrom skips the mandate fetch;
     * the purchase type listener passes false, so switching to SIP always reloads mandates for
     * mBseId.
     */
    private void refreshFullView(boolean isFrom) {
        mLlSchemeType.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mRadioGroupSchemeType.clearCheck();

        if(mPurchaseType.equalsIgnoreCase("sip") && !isFrom){
            getMandateList(mBseId);
        }
    }
    /**
     * Rebuilds section visibility from the current choices. The amount row always shows, the
     * dividend frequency row shows for any type but "G", the frequency row and SIP help show only
     * for SIP, the payment options only for a lump sum, and the bank strip only after pay-now. It
     * ends by requesting scheme details, which fill the frequency and date pickers.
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

        if (mJsonObjectNfoScheme != null) {
            getSchemeDetails();
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: profile,
     * scheme type, scheme type availability, amount, payment option for a lump sum, an existing
     * mandate for SIP, then a SIP's end month and end year unless the until box is checked.
     */
    private void checkValidation() {
        if (profileSelected) {
            // A visible error text means getInvestmentType or getSchemeDetails reported no usable
            // scheme type, so the order is blocked even though a type button is checked.
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            }
            else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility()==View.VISIBLE) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            }
            else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("NRP") && mRadioGroupPaymentOption.getCheckedRadioButtonId() == -1) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_payment), Toast.LENGTH_SHORT).show();
            }
            else if (mPurchaseType.equalsIgnoreCase("SIP") && mMandateAdapter.mType.equalsIgnoreCase("NoMandate")) {
                // The adapter's mType is "NoMandate" only after getMandateList received an empty
                // list and stored a placeholder row, so SIP orders stop here for investors without
                // a mandate.
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_no_mandate), Toast.LENGTH_SHORT).show();
            }else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            }else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            }
            else {
                // A lump sum needs a selected bank card in mBankAdapter even when the payment
                // option is email; any true value in mHashSelection counts.
                if (mPurchaseType.equalsIgnoreCase("NRP")) {
                    Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                    if (mBankAdapter.mHashSelection.containsValue(true)) {
                        placePurchageOrder();
                    } else {
                        Toast.makeText(mMainActivity, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try{
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Both strings are parsed as yyyy-MM-dd; if either is empty or does not
                        // parse, the exception goes to the catch below, is printed, and neither a
                        // toast nor an order follows.
                        Date newDate8daysAfterDate = sdf.parse(mDateAfter8days);//8 days ahead from todays date
                        Date selectedDate = sdf.parse(mSeletedDate);//selected date
                        long selectedDateTimeStamp = selectedDate.getTime();

                          long endDateTimestamp = newDate8daysAfterDate.getTime();


                        Date strDate = sdf.parse(mSeletedDate);
                        long endDateDaysGap=0;
                        if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                            Date endDate = sdf.parse(mSeletedEndDate);
                            long endDateValue = endDate.getTime();
                            // Whole days between start and end, truncated by integer division of
                            // the millisecond gap. For example, a start on the 10th of a month and
                            // an end on the 10th of that month a year later give 365 or 366, which
                            // passes the 363 minimum; an end one month earlier gives about 334 and
                            // is rejected. An empty end string leaves the gap at 0.
                            endDateDaysGap = (endDateValue - strDate.getTime()) / (24 * 60 * 60 * 1000);
                        }

                        // The start must not be earlier than the date 8 days ahead; equal
                        // timestamps pass this check.
                        if (selectedDateTimeStamp < endDateTimestamp) {
                            Toast.makeText(mMainActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                        }
                        else if(!mCheckBoxUntill.isChecked() && endDateDaysGap<363){
                            //days diffrence shoud be >=363
                            Toast.makeText(mMainActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                        }
                        else if (mMandateAdapter.mHashSelection.containsValue(true)) {
                            Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                            placePurchageOrder();
                        }else {
                            Toast.makeText(mMainActivity, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){e.printStackTrace();}

                }
            }
        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows a progress dialog that cannot be cancelled, builds the JSON body and POSTs it to the
     * lump sum or SIP endpoint. The response and error handlers dismiss the dialog; on the pay-now
     * path it is handed to bsePayment and stays up through the second request.
     */
    private void placePurchageOrder() {
        final ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        String url = "";
        if (mPurchaseType.equalsIgnoreCase("NRP")) {
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.PLACE_PURCHAGE_ORDER;
        } else {
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.PLACE_SIP_ORDER;
        }

        JSONObject mJsonObjectData = new JSONObject();
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");

            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            // Brokers act for the client held in AppApplication.mJsonObjectClient, and investors
            // use their own session uid and level. Every request builder in this class repeats
            // this choice, and uid also serves as investorUid.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            mJsonObjectData.put("componentForLoader", componentForLoader);
            mJsonObjectData.put("selectedUser", selectedUser);
            mJsonObjectData.put("investorUid", uid);
            // Lump sum orders carry the scheme type, a FRESH transaction type and the trimmed
            // amount, and include paymentMethod only for pay-now, so email orders omit it.
            if (mPurchaseType.equalsIgnoreCase("NRP")) {
                mJsonObjectData.put("schemeType", mSchemeType);
                mJsonObjectData.put("txnType", "FRESH");
                mJsonObjectData.put("amount", mEtAmount.getText().toString().trim());
                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                    mJsonObjectData.put("paymentMethod", mPaymentOption);
                }
            } else {
                mJsonObjectData.put("installmentAmount", mEtAmount.getText().toString().trim());
                String mandateId = "";
                // The loop does not stop early, so if several mandates were flagged the highest
                // index would win; the id comes from the adapter's mDataList row at that index.
                if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                        if (mMandateAdapter.mHashSelection.get(i)) {
                            mandateId = mMandateAdapter.mDataList.get(i).optString("id");
                        }
                    }
                }
                mJsonObjectData.put("mandateId", mandateId);
                mJsonObjectData.put("startDate",mSeletedDate);
                // With the until box checked, the end date is year 2099 with the start month and
                // start day, the same last year setYear2 offers; otherwise the end date is rebuilt
                // from the end pickers just before sending, overwriting any earlier
                // mSeletedEndDate.
                if(mCheckBoxUntill.isChecked()){
                    mJsonObjectData.put("endDate","2099-"+mStartMonth+"-"+mStartDate);
                }
                else{
                    mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate;
                    mJsonObjectData.put("endDate",mSeletedEndDate);
                }

                // firstOrderFlag follows the pay-now check box: "Y" when it is checked and "N"
                // otherwise.
                if(mCheckboxPayNow.isChecked()){
                    mJsonObjectData.put("firstOrderFlag","Y");
                }else {
                    mJsonObjectData.put("firstOrderFlag","N");
                }
                mJsonObjectData.put("frequencyType",mFrequency.toUpperCase());

            }
            // Growth orders use the schemeid from the arguments. Dividend orders use the schid of
            // the row chosen in the dividend frequency picker, which works because mJsonDividend
            // and that picker's list share indexes.
            if (!mSchemeType.equalsIgnoreCase("G")) {
                mJsonObjectData.put("schid", mJsonDividend.get(mPosFreq).optString("schid"));
            } else {
                mJsonObjectData.put("schid", mJsonObjectNfoScheme.optString("schemeid"));
            }
            // Position 0 is the "New Folio" row that setFolioList inserts, and it is sent as an
            // empty folio number; other positions are shifted down by one to index mJsonFolioList.
            // Example: rows New Folio, A, B with B picked give mPosFolio 2 and
            // mJsonFolioList.get(1).
            if (mPosFolio <= 0) {
                mJsonObjectData.put("folioNo", "");
            } else {
                mJsonObjectData.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
            }
            // Broker orders use the only ARN when the list has a single entry; otherwise they use
            // the entry at the picked position, with position 0 sent as empty. Other logins always
            // send an empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    mJsonObjectData.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {
                    if (mPosArn == 0) {
                        mJsonObjectData.put("arnid", "");
                    } else {
                        mJsonObjectData.put("arnid", mJsonARNList.get(mPosArn).optString("arnid"));
                    }
                }
            } else {
                mJsonObjectData.put("arnid", "");
            }
            // Reads "uccNumber" before "ucc", the reverse of the order in checkValidationForIIn,
            // and sends an empty value when no profile is selected.
            String uccNumber = "";
            if (profileSelected) {
                if (mJSONObjectBseProfile.has("uccNumber")) {
                    uccNumber = mJSONObjectBseProfile.optString("uccNumber");
                } else {
                    uccNumber = mJSONObjectBseProfile.optString("ucc");
                }
            }
            mJsonObjectData.put("uccNumber", uccNumber);
            mJsonObjectData.put("uccNumber", uccNumber);

        } catch (Exception e) {
            // A failure while building the body dismisses the dialog, and no request is sent.
            if (mBar != null) {
                mBar.dismiss();
            }
            return;
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, mJsonObjectData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppApplication mApplication = (AppApplication) getActivity().getApplication();
                            // A top-level status of 0 means the call succeeded. The nested result
                            // has its own status, and "failed" there opens the transaction result
                            // screen, displayViewOther 38, with the raw result.
                            if (response.optInt("status") == 0) {
                                mPlaceOderResponseObj = response.optJSONObject("result");
                                if (mPlaceOderResponseObj.optString("status").equalsIgnoreCase("failed")) {
                                    Bundle mTransBundle = new Bundle();
                                    mTransBundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, mTransBundle);
                                } else {
                                    if (mPurchaseType.equalsIgnoreCase("SIP")) {
                                        if (mBar != null) {
                                            mBar.dismiss();
                                        }
                                        //check payment interface if sip
                                        if(mPlaceOderResponseObj.optBoolean("isCartUrl")){
                                            String url = mPlaceOderResponseObj.optString("cartUrl");
                                            Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                            intent.putExtra("raw_data",url);
                                            intent.putExtra("type","pay_now");
                                            startActivityForResult(intent,500);
                                        }
                                        else {
                                            Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                            intent.putExtra("raw_data",mPlaceOderResponseObj.optString("paymentUrl"));
                                            intent.putExtra("type","pay_now");
                                            startActivityForResult(intent,500);
                                        }

                                    } else {
                                        //check payment interface if pay now
                                        if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                            // Pay-now lump sums continue with bsePayment, which
                                            // reuses the open dialog; when mBankList is empty that
                                            // call is skipped. Email lump sums close the dialog
                                            // and open the result screen with the bseid and the
                                            // raw result.
                                            if(mBankList.size()>0){
                                                bsePayment(mBar);
                                            }

                                        } else {
                                            if (mBar != null) {
                                                mBar.dismiss();
                                            }
                                            Bundle mTransBundle = new Bundle();
                                            mTransBundle.putString("bseid", mBseId);
                                            mTransBundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                            mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, mTransBundle);
                                        }
                                    }

                                }


                            } else {
                                if (mBar != null) {
                                    mBar.dismiss();
                                }
                                // Any non-zero top-level status shows the server's message in the
                                // app's common dialog under the title "Failed".
                                mApplication.showCommonDailog(getActivity(), "Failed",
                                        response.optString("message"),"message");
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
                // When an error body exists, it is parsed as JSON and its "error" field is
                // toasted; a body that is not JSON is only printed. With no body, only a missing
                // connection gets a toast, and other errors pass without a message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        ) {

            // Authenticates with a cookie built from AppSession's server token and token id plus a
            // fixed User-Agent; every request in this class sends the same two headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // The timeout is 50000 milliseconds, and retry shows the session-expired dialog when the
        // failed response has status 401. Every request in this class repeats this same policy.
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Second step of a pay-now lump sum. It posts the order result from placePurchageOrder, the
     * investor's UCC and the first selected bank's account number, IFSC code and name to the BSE
     * payment endpoint. mPlaceOderResponseObj and mUcc must already be set, which the order
     * response and checkValidationForIIn do on this path. It dismisses the dialog passed in from
     * placePurchageOrder on both success and error.
     */
    private void bsePayment(ProgressDialog mBar) {
        String url = "";
        url = "https://" + mSession.getUserBrokerDomain() +
                mSession.getHostingPath() +
                Config.PLACE_BSE_PAYMENT;

        Map<String, String> params = new HashMap<String, String>();
        // The body starts from an empty map, so it holds only the fields put below.
        JSONObject mJsonObjectData = new JSONObject(params);
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");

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

            mJsonObjectData.put("componentForLoader", componentForLoader);
            mJsonObjectData.put("selectedUser", selectedUser);
            mJsonObjectData.put("investorUid", uid);
            mJsonObjectData.put("order", mPlaceOderResponseObj);
            mJsonObjectData.put("uccNumber", mUcc);
            if (mSession.getLoginType().equals("broker")) {
                mJsonObjectData.put("arnid", mJsonARNList.get(mJsonARNList.size() == 1 ? 0 : mPosArn).optString("arnid"));
            } else {
                mJsonObjectData.put("arnid", "");
            }
            // Unlike the mandate loop in placePurchageOrder, this stops at the first selected bank
            // card.
            if (mBankAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                    if (mBankAdapter.mHashSelection.get(i)) {
                        JSONObject bank = mBankAdapter.mDataList.get(i);
                        mJsonObjectData.put("accountNumber", bank.optString("accountNo"));
                        mJsonObjectData.put("ifscCode", bank.optString("neftOrIfscCode"));
                        mJsonObjectData.put("bankName", bank.optString("bankName"));
                        break;
                    }
                }
            }

        } catch (Exception e) {
        }


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, mJsonObjectData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        try {
                            if (response.optInt("status") == 0) {
                                // On success the payment page opens in PaymentActivity under
                                // request code 500: a cart URL with type pay_now, or else the
                                // ResponseString with type call_from_cleint. This fragment's back
                                // stack entry is then popped.
                                JSONObject result = response.optJSONObject("result");
                                if(result.optBoolean("isCartUrl")){
                                    String url = result.optString("cartUrl");
                                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                    intent.putExtra("raw_data",url);
                                    intent.putExtra("type","pay_now");
                                    startActivityForResult(intent,500);
                                }
                                else {
                                    String responseString = result.optString("ResponseString");
                                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                    intent.putExtra("raw_data",responseString);
                                    intent.putExtra("type","call_from_cleint");
                                    startActivityForResult(intent,500);
                                }
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                            else if (response.optInt("status") == -1) {
                                AppApplication mApplication = (AppApplication) getActivity().getApplication();
                                mApplication.showCommonDailog(getActivity(), "Failed",
                                        response.optString("message"),"message");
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
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(jsonObjReq);
    }


    /**
     * Fetches the investor's bank accounts for a BSE id with a GET whose query carries bseid,
     * investorUid and the selectedUser JSON appended as raw text. The result.data rows replace
     * mBankList and fill the bank strip with the "bankBSE" type. A malformed or unexpected
     * response is swallowed and leaves the adapter unchanged.
     */
    private void getBankList(String bseId) {
        String url = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", uid);
            mSelectedUser.put("levelNo", levelNo);

            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.GET_BSE_BANKS +
                    "bseid=" + bseId +
                    "&investorUid=" + uid +
                    "&selectedUser=" + mSelectedUser.toString();

        } catch (Exception e) {

        }

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");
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
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        //Handle a malformed json response
                        e.printStackTrace();
                    }

                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = error.getLocalizedMessage();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(jsonObjReq);
    }


    /**
     * Fetches the investor's mandates for a BSE id with the same query shape as getBankList, plus
     * a payment date.
     */
    private void getMandateList(String bseId) {
        String url = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", uid);
            mSelectedUser.put("levelNo", levelNo);

            Calendar cal = Calendar.getInstance();
            // The payment date is today plus 40 days in yyyy-MM-dd form.
            cal.add(Calendar.DATE, 40);
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String paymentDate =s.format(cal.getTime());


            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.GET_MANDATE_LIST +
                    "bseid=" + bseId +
                    "&paymentDate=" + paymentDate +
                    "&investorUid=" + uid +
                    "&selectedUser=" + mSelectedUser.toString();


        } catch (Exception e) {

        }

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");
                    mMandateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mMandateList.add(jsonArray.optJSONObject(i));
                    }
                    // An empty result still gives the adapter one row: a blank JSONObject with
                    // type "NoMandate", which checkValidation treats as having no mandate. A
                    // non-empty result uses type "MandateBse".
                    if(mMandateList.size() == 0){
                        mMandateList.add(new JSONObject());
                        mMandateAdapter.updateList(mMandateList, "NoMandate");
                    }else {
                        mMandateAdapter.updateList(mMandateList, "MandateBse");
                    }

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        //Handle a malformed json response
                        e.printStackTrace();
                    }

                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = error.getLocalizedMessage();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Looks up existing folios for the given UCC and the scheme's schemeid. The response always
     * reaches setFolioList through finally, so even a failed or unparsable call leaves the picker
     * with the "New Folio" row. When setTopScheme runs with a profile selected, it calls this
     * twice, once through checkValidationForIIn and once directly, and each call builds its own
     * list.
     */
    private void getFolioList(String ucc) {
        String url = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", uid);
            mSelectedUser.put("levelNo", levelNo);

            String schid = mJsonObjectNfoScheme.optString("schemeid");
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.GET_FOLIO_LIST_NSE +
                    "uccNumber=" + ucc +
                    "&schid=" + schid +
                    "&investorUid=" + uid +
                    "&selectedUser=" + mSelectedUser;

            // The assembled URL, including the raw selectedUser JSON, goes through
            // URLDecoder.decode with UTF-8 before use; a decode failure is printed and the
            // undecoded URL is sent.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        final ArrayList<String> folio_list = new ArrayList<>();
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // mJsonFolioList is replaced before parsing, so an unsuccessful response leaves it
                // empty instead of holding folios from an earlier lookup.
                mJsonFolioList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            folio_list.add(jsonObject2.optString("folioNo"));
                            mJsonFolioList.add(jsonObject2);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                } finally {
                    setFolioList(folio_list);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = error.getLocalizedMessage();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(getActivity()).add(jsonObjReq);
    }

    /**
     * Asks which investment types the scheme group allows for the purchase type. It is called only
     * from setTopScheme, which runs during onCreateView before the purchase type listener is
     * attached, so the subType sent is the initial "NRP".
     */
    private void getInvestmentType() {
        String url = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", uid);
            mSelectedUser.put("levelNo", levelNo);

            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.GET_INVESTMENT_TYPE +
                    "schemeGroupId=" + schemeGroupId +
                    "&subType=" + mPurchaseType +
                    "&investorUid=" + uid +
                    "&selectedUser=" + mSelectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }


        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        // Reads result.data.allowedInvestmentTypes; a missing path throws inside
                        // the try, is printed, and leaves the type buttons as they were.
                        JSONArray investmentTypes = jsonObject.optJSONObject("result").optJSONObject("data").optJSONArray("allowedInvestmentTypes");
                        RadioButton rb_growth = mRadioGroupSchemeType.findViewById(R.id.rb_growth);
                        RadioButton rb_dividend_payout = mRadioGroupSchemeType.findViewById(R.id.rb_dividend_payout);
                        RadioButton rb_dividend_reinvest = mRadioGroupSchemeType.findViewById(R.id.rb_dividend_reinvest);
                        // All three buttons are hidden first so that only the types in this
                        // response stay visible. Each "G" reveals growth, and each "D" reveals
                        // both dividend buttons.
                        rb_growth.setVisibility(View.GONE);
                        rb_dividend_payout.setVisibility(View.GONE);
                        rb_dividend_reinvest.setVisibility(View.GONE);
                        if (investmentTypes.length() > 0) {
                            for (int i = 0; i < investmentTypes.length(); i++) {
                                String investmentType = investmentTypes.getString(i);
                                if (investmentType.equalsIgnoreCase("G")) {
                                    rb_growth.setVisibility(View.VISIBLE);
                                }
                                if (investmentType.equalsIgnoreCase("D")) {
                                    rb_dividend_payout.setVisibility(View.VISIBLE);
                                    rb_dividend_reinvest.setVisibility(View.VISIBLE);
                                }
                            }
                            mTvErrorMessage.setVisibility(View.GONE);
                            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                        } else {
                            // No allowed types shows the no-scheme-type message and hides the
                            // group; checkValidation then blocks the order because the message is
                            // visible.
                            mTvErrorMessage.setVisibility(View.VISIBLE);
                            mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                            mRadioGroupSchemeType.setVisibility(View.GONE);
                            mLlHalpHart.setVisibility(View.GONE);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        mLlSchemeType.setVisibility(View.GONE);
                        Toast.makeText(mMainActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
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
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        //Handle a malformed json response
                        e.printStackTrace();
                    }

                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = error.getLocalizedMessage();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(getActivity()).add(jsonObjReq);
    }


    /**
     * Fetches scheme variants for the scheme group, the chosen investment type and the purchase
     * type, with hasBseCode=true. Growth results supply the SIP days and frequencies from the
     * first data row, and dividend results become the dividend frequency list. A non-zero status
     * shows the not-available message and hides the amount, payment, help and dividend sections.
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", uid);
            mSelectedUser.put("levelNo", levelNo);

            JSONObject mJsonObjectData = new JSONObject();
            mJsonObjectData.put("componentName", "investOnline");

            String schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            // componentForLoader and selectedUser are appended as raw JSON text, and the whole URL
            // then goes through URLDecoder as in the other lookups.
            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.GET_TARGET_SCHEME +
                    "schemeGroupId=" + schemeGroupId +
                    "&investmentType=" + mSchemeType +
                    "&subType=" + mPurchaseType +
                    "&hasBseCode=true" +
                    "&componentForLoader=" + mJsonObjectData.toString() +
                    "&investorUid=" + uid +
                    "&selectedUser=" + mSelectedUser.toString();

            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final List<String> frequency_list = new ArrayList<>();
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");

                        // For growth, data[0] supplies daysOfTheMonth and frequencies; each
                        // frequency is uppercased and passed through mMainActivity.setUsername
                        // before display.
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject selectedSchemeObject = jsonArray.getJSONObject(0);
                            mSIPDateArray = selectedSchemeObject.optJSONArray("daysOfTheMonth");
                            JSONArray jsonArrayFrequency = selectedSchemeObject.getJSONArray("frequencies");
                            for (int i = 0; i < jsonArrayFrequency.length(); i++) {
                                String frequency = jsonArrayFrequency.getString(i).toUpperCase();
                                frequency_list.add(mMainActivity.setUsername(frequency));
                            }
                            // The order matters. setDate writes mDateAfter8days and mStartDate;
                            // setMonth builds the start months and then calls setYear, which reads
                            // mDateAfter8days; setMonth2 and setYear2 set the end month and year.
                            // Each step rebuilds mSeletedDate or mSeletedEndDate, so only the last
                            // ones have every part filled. With no SIP days, no picker is rebuilt
                            // and earlier values remain.
                            if (mSIPDateArray.length() > 0) {
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            setFrequently(frequency_list);
                        } else {
                            // Only rows with a real dividendFrequency are kept, in the same order
                            // in mJsonDividend and in the picker list, so mPosFreq indexes both.
                            // Example: rows with frequencies "", "X" and "null" give a single
                            // entry, X, at index 0.
                            mJsonDividend = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectFrequency = jsonArray.getJSONObject(i);
                                String frequency = jsonObjectFrequency.optString("dividendFrequency");
                                if (!frequency.equals("") && !frequency.equalsIgnoreCase("null")) {
                                    String frequency_ = frequency.toUpperCase();
                                    frequency_list.add(mMainActivity.setUsername(frequency_));
                                    mJsonDividend.add(jsonObjectFrequency);
                                }
                            }
                            setDividentFequency(frequency_list);
                        }

                        // A successful response hides any earlier error message, so
                        // checkValidation stops blocking on it.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        //Handle a malformed json response
                        e.printStackTrace();
                    }

                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = error.getLocalizedMessage();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(getActivity()).add(jsonObjReq);
    }


    /**
     * Loads the broker's ARN numbers with exchange=2 in the query under a blocking progress dialog
     * that both handlers dismiss. Rows go into mJsonARNList and into the string list in parallel.
     * The ARN picker is filled only when there is more than one, because placePurchageOrder sends
     * a single ARN without asking.
     */
    private void getArnList() {
        String url = "";
        try {

            JSONObject mSelectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", uid);
            mSelectedUser.put("levelNo", levelNo);


            JSONObject mJsonObjectData = new JSONObject();
            mJsonObjectData.put("componentName", "investOnline");

            url = "https://" + mSession.getUserBrokerDomain() +
                    mSession.getHostingPath() +
                    Config.GET_ARN_LIST_NSE
                    + "exchange=2"
                    + "&investorUid=" + uid
                    + "&selectedUser=" + mSelectedUser.toString();

            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }


        final ProgressDialog mBar = ProgressDialog.show(getActivity(), null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ArrayList<String> arn_list = new ArrayList<>();
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                mBar.dismiss();
                mJsonARNList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            arn_list.add(jsonObject2.optString("arnNo"));
                            mJsonARNList.add(jsonObject2);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                } finally {
                    // This sits in finally, so it also runs after a parse failure; with one ARN or
                    // none, the picker gets no adapter.
                    if (mJsonARNList.size() > 1) {
                        setArnList(arn_list);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = error.getLocalizedMessage();
                    }
                }

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        AppApplication.requestQueue(getActivity()).add(jsonObjReq);
    }

    /**
     * Shows the ARN numbers in the ARN picker. A click stores the index of the first entry whose
     * text equals the clicked text, so with duplicate numbers the first one wins.
     */
    private void setArnList(List<String> arn_list) {
        try {
            ArrayAdapter<String> arnAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, arn_list);
            mSpArn.setAdapter(arnAdapter);
            mSpArn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selected = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < arn_list.size(); i++) {
                        if (arn_list.get(i).equals(selected)) {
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
     * Shows the scheme group name, fills the amount with lumpsumMinAmount, reveals the folio row,
     * and starts the investment type request and the lookups that depend on the profile. It runs
     * from getDataFromBundle before getArnList is started, so on that path mJsonARNList is still
     * null and the ARN row stays hidden.
     */
    private void setTopScheme(JSONObject jsonObject) {
        mSpTopScheme.setText(jsonObject.optString("schemeGroupName"));
        mEtAmount.setText(jsonObject.optString("lumpsumMinAmount"));

         mLlfolio.setVisibility(View.VISIBLE);

        if (mSession.getLoginType().equals("broker") && mJsonARNList != null && mJsonARNList.size() > 1) {
            mLlArn.setVisibility(View.VISIBLE);
        } else {
            mLlArn.setVisibility(View.GONE);
        }

        getInvestmentType();
        // checkValidationForIIn fills mUcc when a profile is selected; the direct getFolioList
        // call after it uses that value, or an empty string when no profile is selected.
        checkValidationForIIn();
        getFolioList(mUcc);
    }

    private void setFolioList(final List<String> folio_list) {

        // Inserting "New Folio" at the head of the list puts every picker position one ahead of
        // its matching mJsonFolioList row, which placePurchageOrder undoes by subtracting one.
        folio_list.add(0, "New Folio");
        try {
            ArrayAdapter<String> arnAdapter = new ArrayAdapter<>(mMainActivity, R.layout.list_item, folio_list);
            mSpFolio.setAdapter(arnAdapter);


            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selected = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < folio_list.size(); i++) {
                        if (folio_list.get(i).equals(selected)) {
                            mPosFolio = i;
                            break;
                        }
                    }
                }
            });

            if (folio_list.size() >= 2) {
                mSpFolio.setText(folio_list.get(1), false);
                mPosFolio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills the SIP frequency picker. A click stores the chosen label in mFrequency, which is
     * later uppercased into frequencyType, and its index in mPosFreQuency. Any exception during
     * setup is ignored.
     */
    private void setFrequently(final List<String> frequency_list) {

        try {

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, frequency_list);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(arrayAdapter);

            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mFrequency = (String) parent.getItemAtPosition(position);

                    for (int i = 0; i < frequency_list.size(); i++) {
                        if (frequency_list.get(i).equals(mFrequency)) {
                            mPosFreQuency = i;
                            break;
                        }
                    }
                    if (frequency_list.size() > 0 && frequency_list.size() > 1) {
                        mSpFrequency.setSelection(1);
                    }

                }
            });



        } catch (Exception e) {
        }
    }

    /**
     * Fills the dividend frequency picker. A click stores the index of the matching label in
     * mPosFreq, which placePurchageOrder uses to take the schid from the matching mJsonDividend
     * row.
     */
    private void setDividentFequency(final List<String> frequency_list) {
        try {

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, frequency_list);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(arrayAdapter);

            mSpDividendFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selected = (String) parent.getItemAtPosition(position);
                    for (int i = 0; i < frequency_list.size(); i++) {
                        if (frequency_list.get(i).equals(selected)) {
                            mPosFreq = i;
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
     * Parses a dd-MM-yyyy string strictly, so an impossible date such as day 31 of a 30-day month
     * fails and returns false. It returns true only when the date is not later than now. Example:
     * today's date parses to midnight today and returns true; tomorrow's returns false.
     */
    public boolean validateDateFormat(String dateStr) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        df.setLenient(false);
        try {
            Date date = df.parse(dateStr);
            Date d2 = new Date();
            if (d2.getTime() >= date.getTime()) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            return false;
        }
    }


    /**
     * Converts the allowed SIP days into two-digit strings and picks the default start day from
     * the day of the month 8 days ahead. That day is used if it is allowed; otherwise the first
     * allowed day not earlier than it is used, and if there is none, the first day in the list.
     * The end day always mirrors the start day, and its picker is disabled.
     */
    private void setDate() {

        try {
            ArrayList<String> dateList = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                String date = mSIPDateArray.getString(i);
                // Each entry is parsed as an integer and padded, so "5" becomes "05"; a
                // non-numeric entry throws and the catch ends the whole setup.
                int d = Integer.parseInt(date);
                String formated = String.format("%02d", d);
                dateList.add(formated);
            }


            // Creating adapter for spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, dateList);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

            mSpDate.setAdapter(arrayAdapter);

            // Only the day part of today plus 8 days is compared with the allowed days; the month
            // and year come from the other pickers.
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);

            //get date after 8 days
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = simpleDateFormat.format(mCalendar.getTime());
            String[] DateAfterSplit = mDateAfter8days.split("-");
            String dateAfter8Days = DateAfterSplit[2];

            int posDate8day = 0;
            // Example: allowed days 01, 10 and 20 with a target day of 15. Days 1 and 10 are below
            // 15, so the text falls back to 01; then 20 matches, is shown, and is stored as
            // position 2. A target of 25 matches nothing and leaves 01 at position 0. The nearest
            // day is found only when the list is in ascending order.
            if(!dateList.contains(dateAfter8Days)) {
                for (int i = 0; i < dateList.size(); i++) {

                    int d8days = Integer.parseInt(dateAfter8Days);
                    int nextDate = Integer.parseInt(dateList.get(i));
                    if (nextDate >= d8days) {
                        mSpDate.setText((CharSequence) dateList.get(i), false);
                        posDate8day = i;
                        break;
                    } else {
                        //set 0 default
                        mSpDate.setText((CharSequence) dateList.get(0), false);
                    }
                }
            }
            else {
                //date is present in list then get position and set it
               int pos = arrayAdapter.getPosition(dateAfter8Days);
                mSpDate.setText(mSpDate.getAdapter().getItem(pos).toString(), false);
                posDate8day = pos;
            }
            mSpDate2.setText((CharSequence) dateList.get(posDate8day));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);

            mStartDate  = dateList.get(posDate8day);
            mEndDate  = dateList.get(posDate8day);

            // Changing the start day also moves the end day so both fall on the same day of the
            // month, and rebuilds mSeletedDate; mSeletedEndDate is rebuilt only by the end pickers
            // or by placePurchageOrder.
            mSpDate.setOnItemClickListener((parent, view, position, id) -> {
                String selected = (String) parent.getItemAtPosition(position);

                mStartDate  = selected;
                mEndDate  = selected;
                mSpDate2.setText(selected);

                mSeletedDate = mStartYear+"-"+mStartMonth+"-"+mStartDate;
            });

            // At this point mStartMonth and mStartYear may still be empty or stale; setMonth and
            // setYear, which run next, rebuild this string with their values.
            mSeletedDate = mStartYear+"-"+mStartMonth+"-"+mStartDate;


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Offers three start months: the month of today plus 8 days, the next month and the month
     * after. Each month number is shown by name through formatMonth, and each distinct year goes
     * into mYearList before setYear runs.
     */
    private void setMonth() {

        try {

            ArrayList<String> monthListName;
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            monthListName = new ArrayList<>();
            List<String> dateList = new ArrayList<>();

            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");


            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 8);
            Date myDate = cal.getTime();
            String dateAfter8Days = date_format.format(myDate);
            dateList.add(dateAfter8Days);

            //next month
            cal.add(Calendar.MONTH, 1);
            Date myDate2 = cal.getTime();
            String datePlus1 = date_format.format(myDate2);
            dateList.add(datePlus1);

            //next month+1
            cal.add(Calendar.MONTH, 1);
            Date myDate3 = cal.getTime();
            String datePlus2 = date_format.format(myDate3);
            dateList.add(datePlus2);



            // Example: if the date 8 days ahead falls in November, the months are Nov, Dec and Jan
            // and mYearList holds two years, so the year picker stays enabled.
            for (int i = 0; i < dateList.size(); i++) {
                String date = dateList.get(i);
                String[] ar = date.split("-");
                String month = ar[1];
                mMonthListNumber.add(month);
                String monthName = formatMonth(month);
                monthListName.add(monthName);

                int year = Integer.parseInt(ar[0]);
                if (!mYearList.contains("" + year)) {
                    mYearList.add("" + year);
                }
            }

            setYear();


            // Creating adapter for spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, monthListName);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(arrayAdapter);

            // The first entry, the month 8 days ahead, is the default, and mStartMonth takes the
            // text shown for it.
            mSpMonth.setText(mSpMonth.getAdapter().getItem(0).toString(), false);
            mStartMonth = mSpMonth.getAdapter().getItem(0).toString();

            mSpMonth.setOnItemClickListener((adapterView, view, i, l) -> {
                mStartMonth  = (String) adapterView.getItemAtPosition(i);
                mSeletedDate = mStartYear+"-"+mStartMonth+"-"+mStartDate;
            });

            mSeletedDate = mStartYear+"-"+mStartMonth+"-"+mStartDate;


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists all twelve months by name for the SIP end and defaults to the month of today plus one
     * year and 8 days. Example: if 8 days ahead lands in March, the end month starts at Mar.
     */
    private void setMonth2() {

        try {
            DecimalFormat mFormat= new DecimalFormat("00");
            ArrayList<String> monthListName = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for(int i=1;i<=12;i++){
                String monthStr = mFormat.format(i);
                mMonthListNumber2.add(monthStr);
                String monthName = formatMonth(monthStr);
                monthListName.add(monthName);
            }


            // Creating adapter for spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, monthListName);
            mSpMonth2.setAdapter(arrayAdapter);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.DATE, 8);
            // The MMM pattern produces the same short names as formatMonth, so getPosition can
            // find the default month in the adapter.
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MMM-dd");
            Date myDate = cal.getTime();
            String formatedDate = date_format.format(myDate);
            String[] ar = formatedDate.split("-");
            String formatedMonth = ar[1];

            int pos = arrayAdapter.getPosition(formatedMonth);
            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(pos).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(pos).toString();

            mSpMonth2.setOnItemClickListener((adapterView, view, i, l) -> {
                mEndMoth = (String) adapterView.getItemAtPosition(i);
                mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate;
            });
            mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the start years from mYearList with the year of mDateAfter8days selected. setDate must
     * have run first; otherwise getPosition returns -1, getItem throws, and the catch prints it.
     */
    private void setYear() {
        try {
            // Creating adapter for spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, mYearList);
            mSpYear.setAdapter(arrayAdapter);
            int pos = arrayAdapter.getPosition(mDateAfter8days.split("-")[0]);

            mSpYear.setText(mSpYear.getAdapter().getItem(pos).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(pos).toString();

            // When all three start months fall in one year, the picker is disabled because there
            // is nothing else to choose.
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }


            mSpYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mStartYear = (String) parent.getItemAtPosition(position);
                    mSeletedDate = mStartYear+"-"+mStartMonth+"-"+mStartDate;
                }
            });

            mSeletedDate = mStartYear+"-"+mStartMonth+"-"+mStartDate;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists end years from the year of today plus one year, one month and 8 days up to 2099, and
     * defaults to the first one. Example: if 8 days ahead is mid December, adding a year and a
     * month crosses into January, so the list starts two calendar years after the current one.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();

            // 2099 is the last year listed, and placePurchageOrder uses the same year for the
            // open-ended end date when the until box is checked.
            int yearInMay = 2099;
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR,1);
            cal.add(Calendar.MONTH,1);
            cal.add(Calendar.DATE, 8);
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = cal.getTime();
            String dateAfter8Days = date_format.format(myDate);
            String ar[] = dateAfter8Days.split("-");
            int yearAfter8Days = Integer.parseInt(ar[0]);


            for (int i = yearAfter8Days; i <= yearInMay; i++) {
                mYearList2.add("" + i);
            }
            // Creating adapter for spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(arrayAdapter);

            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();


            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mEndYear = (String) parent.getItemAtPosition(position);
                    mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate;
                }
            });

            mSeletedEndDate = mEndYear+"-"+mEndMoth+"-"+mEndDate;

        } catch (Exception e) {
        }
    }

    /**
     * Converts a two-digit month number to its short name in the device's default locale by
     * parsing with MM and formatting with MMM, for example "03" to "Mar" in English; a parse
     * failure is printed and gives an empty string.
     */
    public String  formatMonth(String month) {
        SimpleDateFormat sdfSource = new SimpleDateFormat("MM");
        SimpleDateFormat sdfDestination = new SimpleDateFormat("MMM");
        String monthName = "";
        try {
             Date myMonth = sdfSource.parse(month);
             monthName = sdfDestination.format(myMonth);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return monthName;
    }


}
