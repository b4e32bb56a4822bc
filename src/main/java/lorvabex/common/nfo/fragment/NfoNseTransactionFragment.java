package lorvabex.common.nfo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import lorvabex.client.adapter.RecycleIINAdapter;
import lorvabex.client.adapter.RecycleMandateAdapter;
import lorvabex.client.fragments.others.ToolbarFragment;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.Utils;
import lorvabex.utils.UtilityKotlin;
import lorvabex.utils.edittext.MaskedEditText;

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

public class NfoNseTransactionFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only in onAttach and only when the host is a ClientActivity; most methods, including the
     * network callbacks, use it without a null check, so the fragment expects that host.
     */
    private ClientActivity mMainActivity;
    /**
     * Holds the app-wide queue from AppApplication.requestQueue; placePurchageNSE, getBankList and
     * getMandateList reassign it before each add, while the other request methods use a local
     * variable instead.
     */
    private RequestQueue requestQueue;
    private AppSession mSession;
    private ToolbarFragment fragToolBar;
    private AppApplication mApplication;
    /**
     * mJSONObjectNseProfile comes from the "dataNse" argument and supplies nseid, investorName and
     * customerid; mJsonObjectNfoScheme comes from "dataNfoScheme" and supplies schemeGroupName,
     * schemeid, schemeGroupId and lumpsumMinAmount. Each becomes an empty object when its key is
     * missing, and both stay null when there are no arguments at all.
     */
    private JSONObject mJSONObjectNseProfile, mJsonObjectNfoScheme;
    private RecycleIINAdapter mRecycleIINAdapter;
    /**
     * Folio records in response order; setFolioList puts "New Folio" in front of their numbers, so
     * dropdown position p maps to index p - 1 here. Replaced with a new list on every folio
     * response, and null until the first one arrives.
     */
    private List<JSONObject> mJsonFolioList;
    /**
     * Dropdown positions where -1 means nothing chosen yet. mPosFolio is set by the folio
     * dropdown, and placePurchageNSE treats -1 and 0 alike as a new folio.
     */
    int posFund = -1, mPosScheme = -1, mPosFolio = -1, mPosArn = -1, mPosFreq = -1, mPosFreQuency = -1, mPosStartDate = -1, mPosEndDate = -1, mPosStartMonth = -1, mPosEndMonth = -1, mPosStartYear = -1, mPosEndYear = -1;
    /**
     * mYearList holds the distinct years of the three offered start months and mMonthListNumber
     * their two-digit numbers, index-aligned with the start-month dropdown; mYearList2 holds end
     * years up to 2099 and mMonthListNumber2 "01" to "12", aligned with the end-month dropdown.
     */
    private ArrayList<String> mYearList, mMonthListNumber, mYearList2, mMonthListNumber2;
    private Calendar mCalendar;
    /**
     * Current dropdown values. mStartDate and mEndDate are always assigned together, so they hold
     * the same day; mStartMonth and mEndMoth hold the month text as shown in the dropdown, not its
     * number; mFrequency is the shown frequency text, empty until the user picks one.
     */
    private String mcardview_top_name_color = "", mStartDate = "", mEndDate = "", mStartMonth = "", mEndMoth = "", mStartYear = "", mEndYear = "",
            mFrequency = "", mInvestorName = "", mNseId = "";//For setting spinner value
    private EditText mEtAmount;
    private TextView mTvcardview_top_name_color, mTvNothing, mTvCoosePaymentMode, mTvBuy, mTvErrorMessage, mTvListLavel;
    /**
     * Date typed for an RTGS transfer already made; its text watcher checks it and
     * placePurchageNSE sends it as transferDate.
     */
    private MaskedEditText mMaskDate;
    private ScrollView mScrollViewMain, mLinFilterPart;
    /**
     * Start and end dates joined as year-month-day from the three dropdown fields; every dropdown
     * pick rebuilds them, and checkValidation parses both as yyyy-MM-dd.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";
    private TextInputEditText mSpTopScheme;
    private String mSelectedMandateId = "";
    private AutoCompleteTextView mSpFolio, mSpFrequency, mSpDate, mSpMonth, mSpYear, mSpDate2, mSpMonth2, mSpYear2;
    /**
     * Allowed SIP days of the month from the first growth scheme-details row; reset to an empty
     * array at the start of every scheme-details response.
     */
    private JSONArray mSIPDateArray;
    /**
     * mBankList gains every row of each bank response and is never cleared here; mMandateList
     * stays null until a mandate response parses, which replaces it and leaves at least one entry.
     */
    private ArrayList<JSONObject> mBankList, mSchemeList, mMandateList;
    /**
     * One list shows banks or mandates depending on the payment mode, and its mHashSelection map,
     * read by position, decides both buy enablement and which row fills the payment details.
     */
    private RecycleBankAdapter mBankAdapter;
    /**
     * Feeds the separate mandate list; checkValidation requires a selected row in its
     * mHashSelection for SIP, and setMandateData copies the selected row into the order.
     */
    private RecycleMandateAdapter mMandateAdapter;
    private LinearLayout mLlfolio, mLlFrequemcy, mLlSchemeType, mLlDividentFreqSip, mLlHalpHart, mLinerCheckBox1, mLinerCheckBox2, mLinerCheckBox3, mLinerCheckBox4, mLinerPaymentOption,
            mLinerBankList, mLinerDate, mLinerChequeDate, mLinerCheque, mLinerSipEndDate;
    /**
     * mRelFilterMain is the overlay holding the payment panel; it is hidden in onStop and at the
     * end of the slide-down animation.
     */
    private RelativeLayout mRelFilterMain, mRelFreqAmount;
    /**
     * The four mode checkboxes act as one exclusive choice through onClick; mCheckboxPayNow
     * decides whether a SIP's first instalment goes through the payment panel, and mCheckBoxUntill
     * marks a SIP as running until cancelled.
     */
    private CheckBox mCheckBox1, mCheckBox2, mCheckBox3, mCheckBox4, mCheckboxPayNow, mCheckBoxUntill;
    /**
     * mRadioGroup1 holds the two payment options whose labels change with the mode;
     * mRadioGroupSchemeType holds growth, dividend payout and dividend reinvest.
     */
    private RadioGroup mRadioGroup1, mRadioGroupSchemeType;
    private RadioButton mRadioButton1, mRadioButton2;
    private JSONObject mSelectedINNObject, mPlaceOderResponseObj, mBankObj;
    private EditText mEtTransferNo, mEtChequeNumber;
    private MaskedEditText mMaskDateChequeDate;
    private Animation slideUpAnimation, slideDownAnimation;

    /**
     * mPaymentMode is "", "netBanking", "Mandate", "RTGS" or "cheque"; mPaymentOption is "pay_now"
     * or "email" under netBanking and "pay_later" or "already_paid" under RTGS. Unticking a mode
     * box resets only mPaymentMode, so mPaymentOption keeps its last value until an option is
     * chosen again.
     */
    private String mPaymentOption = "", mPaymentMode = "";
    /**
     * The two mask flags turn true only when a full ten-character date passes validateDateFormat;
     * mIsBuyButtonEnable is the only gate that lets tv_buy place an order.
     */
    private boolean mIsRightDateFormateForMask1 = false, mIsRightDateFormateForMask2 = false, mIsBuyButtonEnable = false;
    /**
     * Today plus eight days as yyyy-MM-dd, written by setDate; it stays empty until growth scheme
     * details arrive, and both setYear and the SIP start-date check in checkValidation depend on
     * it.
     */
    private String mDateAfter8days = "";
    private RadioGroup rgInvestOption;
    private RadioButton rbLumpSum, rbSip;
    /**
     * mPurchaseType starts at "NRP" to match the first invest option and becomes "SIP" for the
     * second; mSchemeType is "" until a scheme type is chosen, then "G", "DP" or "DR".
     */
    private String mPurchaseType = "NRP", mSchemeType = "";

    @Override
    public void onStop() {
        super.onStop();
        // Hides the payment overlay so the panel is closed when the screen comes back.
        mRelFilterMain.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any error mark left on the transfer-date mask by earlier typing.
        mMaskDate.setError(null);
        if (mMainActivity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mMainActivity);
            // Reports the screen to Firebase Analytics under this class's simple name.
            mFirebaseAnalytics.setCurrentScreen(mMainActivity, getClass().getSimpleName(), null /* class override */);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fields are set only for a ClientActivity host; any other host leaves mMainActivity,
        // mApplication and mSession null.
        if (context instanceof ClientActivity) {
            mMainActivity = (ClientActivity) context;
            mApplication = (AppApplication) mMainActivity.getApplication();
            mSession = AppSession.getInstance(mMainActivity);
            mMainActivity.setMainVisibility(this, null);
        }
    }

    private void setUpToolBar() {
        // Looks the toolbar up in the child fragment manager; when it is not found the toolbar
        // setup is skipped.
        fragToolBar = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);

        if (fragToolBar != null) {
            fragToolBar.setUpToolBar(getResources().getString(R.string.New_Purchase), true, false, false, false, false, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_nfo_nse_transaction, container, false);
        setUpToolBar();
        mMainActivity.setMainVisibility(this, null);
        // Binds the lumpsum/SIP radio group first; its listener checks mMainActivity and calls
        // updateAmountAndFreq, which refetches only once a scheme object exists.
        setUpInvestmentTypeUi(view);
        mSpTopScheme = (TextInputEditText) view.findViewById(R.id.spTopScheme);
        mLlfolio = (LinearLayout) view.findViewById(R.id.llFolio);
        mLlSchemeType = (LinearLayout) view.findViewById(R.id.llSchemeType);
        mEtAmount = (EditText) view.findViewById(R.id.etAmount);
        mBankList = new ArrayList<>();
        // Must come after the four views above are bound, because setTopScheme writes to
        // mSpTopScheme, mEtAmount and mLlfolio at once. The requests it queues are answered only
        // after onCreateView has returned, so their callbacks find the adapters, mTvErrorMessage
        // and the scheme-type group that are bound further down.
        getDataFromBundle();
        mTvcardview_top_name_color = (TextView) view.findViewById(R.id.cardview_top_name_color);
        mMaskDate = (MaskedEditText) view.findViewById(R.id.maskDate);
        mMaskDateChequeDate = (MaskedEditText) view.findViewById(R.id.maskDateChequeDate);
        mEtChequeNumber = (EditText) view.findViewById(R.id.etChequeNumber);
        mTvNothing = (TextView) view.findViewById(R.id.tvNothing);
        mScrollViewMain = (ScrollView) view.findViewById(R.id.scrollView);
        mTvCoosePaymentMode = (TextView) view.findViewById(R.id.tv_coose_payment_mode);
        mTvBuy = (TextView) view.findViewById(R.id.tv_buy);
        mEtTransferNo = (EditText) view.findViewById(R.id.etTransferNo);
        mTvListLavel = (TextView) view.findViewById(R.id.tv_list_lavel);
        mRadioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
        mRadioGroupSchemeType = (RadioGroup) view.findViewById(R.id.radioGroupSchemeType);
        mRadioButton1 = (RadioButton) view.findViewById(R.id.radioButton1);
        mRadioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);

        //payment Details
        mLinerPaymentOption = (LinearLayout) view.findViewById(R.id.liner_paym_op);
        mLinerBankList = (LinearLayout) view.findViewById(R.id.liner_bank_list);
        mLinerDate = (LinearLayout) view.findViewById(R.id.liner_date);
        mLinerCheque = (LinearLayout) view.findViewById(R.id.liner_cheque);
        mLinerChequeDate = (LinearLayout) view.findViewById(R.id.liner_cheque_date);
        mLlHalpHart = (LinearLayout) view.findViewById(R.id.ll_half_hart);
        mTvErrorMessage = (TextView) view.findViewById(R.id.tvErrorMessage);
        mRelFreqAmount = (RelativeLayout) view.findViewById(R.id.rl_freq_amount);
        mLlFrequemcy = (LinearLayout) view.findViewById(R.id.llFrequemcy);

        // Every section after the scheme fields starts hidden; the investment-type response
        // reveals the scheme-type part, scheme details reveal the frequency/amount row and the
        // SIP-only section, and the mode checkboxes reveal the payment parts.
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLinerDate.setVisibility(View.GONE);
        mLinerCheque.setVisibility(View.GONE);
        mLinerChequeDate.setVisibility(View.GONE);

        //filter Part
        mRelFilterMain = (RelativeLayout) view.findViewById(R.id.rel_filter_main);
        mLinFilterPart = (ScrollView) view.findViewById(R.id.lin_filter_part);
        // The overlay starts hidden; checkValidation shows it and slides the panel up, and the
        // slide-down listener below hides it again.
        mRelFilterMain.setVisibility(View.GONE);
        slideUpAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.slide_down);
        // The remove control only starts the slide-down; the overlay is hidden when that animation
        // ends.
        view.findViewById(R.id.tv_remove).setOnClickListener(this);
        mLinerCheckBox1 = (LinearLayout) view.findViewById(R.id.liner_check_box_1);
        mLinerCheckBox2 = (LinearLayout) view.findViewById(R.id.liner_check_box_2);
        mLinerCheckBox3 = (LinearLayout) view.findViewById(R.id.liner_check_box_3);
        mLinerCheckBox4 = (LinearLayout) view.findViewById(R.id.liner_check_box_4);
        mCheckBox1 = (CheckBox) view.findViewById(R.id.check_box1);
        mCheckBox2 = (CheckBox) view.findViewById(R.id.check_box2);
        mCheckBox3 = (CheckBox) view.findViewById(R.id.check_box3);
        mCheckBox4 = (CheckBox) view.findViewById(R.id.check_box4);
        view.findViewById(R.id.tv_coose_payment_mode).setOnClickListener(this);
        view.findViewById(R.id.tv_buy).setOnClickListener(this);

        //spinner
        mSpFolio = (AutoCompleteTextView) view.findViewById(R.id.spFolio);
        mSpFrequency = (AutoCompleteTextView) view.findViewById(R.id.spFrequency);

        mSpDate = (AutoCompleteTextView) view.findViewById(R.id.spDate);
        mSpMonth = (AutoCompleteTextView) view.findViewById(R.id.spMonth);
        mSpYear = (AutoCompleteTextView) view.findViewById(R.id.spYear);

        mSpDate2 = (AutoCompleteTextView) view.findViewById(R.id.spDate2);
        mSpMonth2 = (AutoCompleteTextView) view.findViewById(R.id.spMonth2);
        mSpYear2 = (AutoCompleteTextView) view.findViewById(R.id.spYear2);

        mCheckboxPayNow = (CheckBox) view.findViewById(R.id.check_box_pay_now);
        mCheckBoxUntill = (CheckBox) view.findViewById(R.id.check_box_untill);
        mLinerSipEndDate = (LinearLayout) view.findViewById(R.id.liner_sip_end_date);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvBank);
        RecyclerView recyclerViewIIN = (RecyclerView) view.findViewById(R.id.rvIIN);
        // Both managers, like the mandate one below, end up horizontal, so the bank, IIN and
        // mandate lists all scroll sideways.
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(mMainActivity);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mMainActivity);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        verticalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerViewIIN.setLayoutManager(horizontalLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerViewIIN.setHasFixedSize(true);
        // Screen width in pixels from the default display, handed to both adapters.
        Display display = ((WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        RecyclerView recyclerViewMandate = (RecyclerView) view.findViewById(R.id.rvMandate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMainActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewMandate.setLayoutManager(linearLayoutManager);
        recyclerViewMandate.setHasFixedSize(true);

        // Starts empty; getBankList and the mode checkboxes fill it through updateList. Each tap
        // on a row recomputes the buy button from the adapter's selection map.
        mBankAdapter = new RecycleBankAdapter(mMainActivity, new ArrayList<>(), width, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    setButtonEnability();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Taps here change no fragment state; checkValidation and setMandateData read this
        // adapter's selection map directly when they run.
        mMandateAdapter = new RecycleMandateAdapter(mMainActivity, new ArrayList<>(), width, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    JSONObject mJSONObject = mMandateAdapter.mDataList.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerViewMandate.setAdapter(mMandateAdapter);

        recyclerView.setAdapter(mBankAdapter);
        recyclerViewIIN.setAdapter(mRecycleIINAdapter);

        // Maps the two option buttons to mPaymentOption according to the current mode: netBanking
        // gives "pay_now" or "email", RTGS gives "pay_later" or "already_paid", and under RTGS the
        // second option shows mLinerDate while the first hides it. Under Mandate or cheque no
        // branch matches and only the buy state is recomputed.
        mRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioButton1:
                        if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                            mPaymentOption = "pay_now";
                            mLinerBankList.setVisibility(View.VISIBLE);
                        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                            mPaymentOption = "pay_later";
                            mLinerDate.setVisibility(View.GONE);

                        }
                        setButtonEnability();

                        break;
                    case R.id.radioButton2:
                        if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                            mPaymentOption = "email";
                            mLinerBankList.setVisibility(View.VISIBLE);
                        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                            mPaymentOption = "already_paid";
                            mLinerDate.setVisibility(View.VISIBLE);
                        }
                        setButtonEnability();

                        break;
                }
            }
        });
        // Each scheme type stores its code and refreshes frequency visibility and scheme details,
        // so choosing a different type reloads the frequencies and, for growth, the SIP date
        // pickers.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedid) {
                switch (checkedid) {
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
        // Ticked means the SIP runs until cancelled: the end-date row hides, checkValidation skips
        // the end month, end year and one-year checks, and placePurchageNSE sends a 2099 end date.
        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mLinerSipEndDate.setVisibility(View.GONE);
                } else {
                    mLinerSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });


        mMaskDate.addTextChangedListener(new TextWatcher() {

            // Text length before each edit, compared afterwards to tell deletions from insertions.
            int beforeTextChangedLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextChangedLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editableText) {

                int actuallyTypedLength = editableText.length();
                // Deleting returns early so no error mark appears while erasing, which also leaves
                // the validity flag as it was; a valid date cut back to nine characters keeps the
                // flag true until the next insertion.
                if (beforeTextChangedLength > actuallyTypedLength) return;   //on backspace

                String requiredFormateText = editableText.toString();        // e.g = 12-03-2019
                // Ten characters is the full dd-MM-yyyy length, for example 12-03-2019; anything
                // shorter clears the flag and shows an error mark with an empty message.
                if (requiredFormateText.length() == 10) {
                    // validateDateFormat rejects impossible dates and any date after now, so a
                    // transfer date must be today or earlier.
                    if (validateDateFormat(requiredFormateText)) {
                        mIsRightDateFormateForMask1 = true;
                        setButtonEnability();
                    } else {
                        mIsRightDateFormateForMask1 = false;
                        mMaskDate.setError("");
                        mMaskDate.requestFocus();
                        setButtonEnability();
                    }
                } else {
                    mIsRightDateFormateForMask1 = false;
                    mMaskDate.setError("");
                    mMaskDate.requestFocus();
                    setButtonEnability();
                }
            }
        });
        // Same rules as the transfer-date watcher, but for the cheque date and the second flag,
        // which only the cheque branch of setButtonEnability reads.
        mMaskDateChequeDate.addTextChangedListener(new TextWatcher() {

            int beforeTextChangedLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextChangedLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editableText) {

                int actuallyTypedLength = editableText.length();
                if (beforeTextChangedLength > actuallyTypedLength) return;   //on backspace

                String requiredFormateText = editableText.toString();        // e.g = 12-03-2019
                if (requiredFormateText.length() == 10) {
                    if (validateDateFormat(requiredFormateText)) {
                        mIsRightDateFormateForMask2 = true;
                        setButtonEnability();
                    } else {
                        mIsRightDateFormateForMask2 = false;
                        setButtonEnability();
                        mMaskDateChequeDate.setError("");
                        mMaskDateChequeDate.requestFocus();
                    }
                } else {
                    mIsRightDateFormateForMask2 = false;
                    mMaskDateChequeDate.setError("");
                    mMaskDateChequeDate.requestFocus();
                    setButtonEnability();
                }
            }
        });
        //Set up slide down animtion
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRelFilterMain.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSchemeList = new ArrayList<>();
        mSelectedINNObject = new JSONObject();


        // Every change to the transfer number or cheque number recomputes the buy button, since
        // those fields are required in the RTGS already-paid and cheque modes.
        mEtTransferNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonEnability();
            }
        });
        mEtChequeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonEnability();
            }
        });
        // With mPaymentMode still empty no branch in setButtonEnability runs, so the buy flag
        // stays false and tv_buy keeps its layout background.
        setButtonEnability();
        // Click listeners rather than checked-change listeners let onClick call setChecked on the
        // other boxes without re-entering itself, because setChecked does not fire click events.
        mCheckBox1.setOnClickListener(this);
        mCheckBox2.setOnClickListener(this);
        mCheckBox3.setOnClickListener(this);
        mCheckBox4.setOnClickListener(this);
        return view;
    }
    /**
     * Binds the lumpsum/SIP radio group and its two buttons and attaches the shared listener.
     */
    private void setUpInvestmentTypeUi(View view){

        rgInvestOption = view.findViewById(R.id.rg_invest_options);
        rbLumpSum=view.findViewById(R.id.rb_lumpsum);
        rbSip=view.findViewById(R.id.rb_sip);
        rgInvestOption.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    /**
     * Turns the lumpsum/SIP choice into mPurchaseType and highlights the chosen button in white
     * and the other in grey, then refreshes the form for the new type.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener =new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Returns when the fragment is not attached to a ClientActivity, since the colours
            // below need an activity.
            if (mMainActivity == null) return;
            // The case is decided by the checked button's index in the group, not its id: index 0
            // gives "NRP", index 1 gives "SIP". Any other index changes nothing but still
            // refreshes.
            int selectedPos = rgInvestOption.indexOfChild(getActivity().findViewById(checkedId));
            switch (selectedPos) {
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
            updateAmountAndFreq();
        }
    };

    /**
     * Shows the frequency row unless the scheme is growth and the purchase is lumpsum; a dividend
     * type, or no type yet, always shows it, since the order sends a frequency for dividend
     * lumpsum purchases too. E.g. "G" with "NRP" hides it, "G" with "SIP" shows it, "DP" with
     * "NRP" shows it.
     */
    private void updateAmountAndFreq() {
        if (mSchemeType.equalsIgnoreCase("G")){
            if (mPurchaseType.equalsIgnoreCase("SIP")){
                mLlFrequemcy.setVisibility(View.VISIBLE);
            }else{
                mLlFrequemcy.setVisibility(View.GONE);
            }
        }else{
            mLlFrequemcy.setVisibility(View.VISIBLE);
        }

        // Refetches scheme details only once a scheme object exists, which getDataFromBundle
        // creates when arguments are present.
        if (mJsonObjectNfoScheme != null)
            getSchemeDetails();
    }

    /**
     * The four mode boxes behave as one exclusive choice: ticking one selects it, clears the other
     * three, sets mPaymentMode and shows that mode's sections; unticking it clears every box and
     * hides all payment sections. Each path ends by recomputing the buy button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_box1:
                if (mCheckBox1.isChecked()) {
                    mLinerCheckBox1.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(true);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mPaymentMode = "netBanking";
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    mRadioButton1.setText(getString(R.string.Pay_Now));
                    mRadioButton2.setText(getString(R.string.Send_Payment));
                    // Both option buttons are cleared so the user must choose one again under the
                    // netBanking labels just set.
                    mRadioButton1.setChecked(false);
                    mRadioButton2.setChecked(false);
                    // The bank list is pushed only once it has rows; otherwise the list keeps
                    // whatever it last showed, which may be mandates.
                    if (mBankList.size() > 0)
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    mLinerPaymentOption.setVisibility(View.VISIBLE);
                    mLinerBankList.setVisibility(View.VISIBLE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinerPaymentOption.setVisibility(View.GONE);
                    mLinerBankList.setVisibility(View.GONE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                }

                setButtonEnability();
                break;

            case R.id.check_box2:
                if (mCheckBox2.isChecked()) {
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(true);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    // Mandate mode reuses the bank list for mandates and needs no option buttons,
                    // so the option row is hidden.
                    mPaymentMode = "Mandate";
                    mTvListLavel.setText(getString(R.string.Choose_Mandate));
                    // the mandate list stays null until it has been loaded
                    if (mMandateList != null && mMandateList.size() > 0)
                        mBankAdapter.updateList(mMandateList, mPaymentMode);
                    mLinerBankList.setVisibility(View.VISIBLE);
                    mLinerPaymentOption.setVisibility(View.GONE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinerBankList.setVisibility(View.GONE);
                    mLinerPaymentOption.setVisibility(View.GONE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                }

                setButtonEnability();
                break;

            case R.id.check_box3:
                if (mCheckBox3.isChecked()) {
                    // RTGS shows the bank list and the option row relabelled as pay later and
                    // already paid; the transfer date row appears only when already paid is
                    // chosen.
                    mPaymentMode = "RTGS";
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(true);
                    mCheckBox4.setChecked(false);
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    if (mBankList.size() > 0)
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    mLinerPaymentOption.setVisibility(View.VISIBLE);
                    mRadioButton1.setText(getString(R.string.Pay_Later));
                    mRadioButton2.setText(getString(R.string.Already_Paid));
                    mRadioButton1.setChecked(false);
                    mRadioButton2.setChecked(false);
                    mLinerBankList.setVisibility(View.VISIBLE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinerBankList.setVisibility(View.GONE);
                    mLinerPaymentOption.setVisibility(View.GONE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                }
                setButtonEnability();
                break;

            case R.id.check_box4:
                if (mCheckBox4.isChecked()) {
                    // Cheque needs a bank plus cheque number and date, so those rows show and the
                    // option row hides.
                    mPaymentMode = "cheque";
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.selected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(true);
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    if (mBankList.size() > 0)
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    mLinerBankList.setVisibility(View.VISIBLE);
                    mLinerChequeDate.setVisibility(View.VISIBLE);
                    mLinerCheque.setVisibility(View.VISIBLE);
                    mLinerPaymentOption.setVisibility(View.GONE);
                    mLinerDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinerPaymentOption.setVisibility(View.GONE);
                    mLinerBankList.setVisibility(View.GONE);
                    mLinerDate.setVisibility(View.GONE);
                    mLinerCheque.setVisibility(View.GONE);
                    mLinerChequeDate.setVisibility(View.GONE);
                }
                setButtonEnability();
                break;

            case R.id.tv_coose_payment_mode:
                // Validates the order form and, when it passes, opens the payment panel or places
                // a SIP order directly.
                checkValidation();
                break;

            case R.id.tv_remove:
                mLinFilterPart.startAnimation(slideDownAnimation);
                break;

            case R.id.tv_buy:
                // A grey buy button still receives clicks; this flag is what stops it from placing
                // an order.
                if (mIsBuyButtonEnable) {
                    placePurchageNSE();
                }
                break;
        }
    }

    /**
     * Runs only from the payment-mode button. When every check passes, a lumpsum purchase slides
     * the payment panel up, while a SIP also has its dates and mandate checked before either the
     * panel opens or the order goes out with mode "Mandate".
     */
    private void checkValidation() {
        int selectedScemeType = mRadioGroupSchemeType.getCheckedRadioButtonId();
        // The checks run in a fixed order, and only the first failing one shows a toast: scheme
        // type chosen, scheme type available, amount entered, a SIP's end month and end year.
        if (isProfileSelected) {

            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndMoth.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.text_select_end_month), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && !mCheckBoxUntill.isChecked() && mEndYear.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.text_select_end_year), Toast.LENGTH_SHORT).show();
            }else if (mPurchaseType.equalsIgnoreCase("NRP")){
                Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                mRelFilterMain.setVisibility(View.VISIBLE);
                mLinFilterPart.startAnimation(slideUpAnimation);
            } else {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // An empty mDateAfter8days or mSeletedDate makes parse throw, and the catch
                    // below ends validation with no message.
                    Date chq_date1 = sdf.parse(mDateAfter8days);
                    Date chq_date2 = sdf.parse(mSeletedDate);
                    long sip_date = chq_date2.getTime();
                    long today_date = chq_date1.getTime();

                    Date date1SDF = sdf.parse(mSeletedDate);
                    long diff = 0;
                    // diff is the whole number of days from start to end, e.g. 2024-03-15 to
                    // 2025-03-15 gives 365 and passes, while 2024-03-15 to 2025-03-10 gives 360
                    // and fails. If the end date is empty diff stays 0, so the one-year message is
                    // shown.
                    if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                        Date chq_date3 = sdf.parse(mSeletedEndDate);
                        diff = ((chq_date3.getTime() - date1SDF.getTime()) / (1000 * 60 * 60 * 24));
                    }

                    // A start date earlier than today plus eight days is refused.
                    if (chq_date2.getTime() < chq_date1.getTime()) {
                        Toast.makeText(mMainActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                    } else if (!mCheckBoxUntill.isChecked() && diff < 363) {
                        Toast.makeText(mMainActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                    } else if (!mMandateAdapter.mHashSelection.containsValue(true)) {
                        Toast.makeText(mMainActivity, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(), 0);
                        }
                        // Ticked pay-now sends the user through the payment panel to choose how
                        // the first instalment is paid; unticked forces mode "Mandate" and places
                        // the order straight away.
                        if (mCheckboxPayNow.isChecked()) {
                            mRelFilterMain.setVisibility(View.VISIBLE);
                            mLinFilterPart.startAnimation(slideUpAnimation);
                        } else {
                            mPaymentMode = "Mandate";
                            placePurchageNSE();
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Recomputes mIsBuyButtonEnable and tv_buy's background for the current mode: netBanking needs
     * an option and a selected row, Mandate a selected row, RTGS an option and then either a
     * transfer number with a valid date (already paid) or a selected row (otherwise), cheque a
     * number, a valid date and a selected row. An empty mode changes nothing.
     */
    private void setButtonEnability() {
        // isPayNow and isemail only read the two option buttons, whatever labels the current mode
        // gave them.
        boolean isPayNow = mRadioButton1.isChecked();
        boolean isemail = mRadioButton2.isChecked();
        if (mPaymentMode.equalsIgnoreCase("netBanking")) {
            if (!mCheckBox1.isChecked()) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else {
                if (isPayNow || isemail) {
                    if (mBankAdapter.mHashSelection.containsValue(true)) {
                        mTvBuy.setBackgroundResource(R.drawable.background_blue);
                        mIsBuyButtonEnable = true;
                    } else {
                        mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                        mIsBuyButtonEnable = false;
                    }
                } else {
                    mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                    mIsBuyButtonEnable = false;
                }
            }
        } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
            if (!mCheckBox2.isChecked()) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else {
                if (mBankAdapter.mHashSelection.containsValue(true)) {
                    mTvBuy.setBackgroundResource(R.drawable.background_blue);
                    mIsBuyButtonEnable = true;
                } else {
                    mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                    mIsBuyButtonEnable = false;
                }
            }
        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
            if (!mCheckBox3.isChecked()) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else {
                if (isPayNow || isemail) {
                    // Already paid needs no bank selection, only the transfer number and a
                    // transfer date that passed validation.
                    if (mPaymentOption.equalsIgnoreCase("already_paid")) {
                        if (!mEtTransferNo.getText().toString().isEmpty() && !mMaskDate.getText().toString().isEmpty()) {
                            if (!mIsRightDateFormateForMask1) {
                                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                                mIsBuyButtonEnable = false;
                            } else {
                                mTvBuy.setBackgroundResource(R.drawable.background_blue);
                                mIsBuyButtonEnable = true;
                            }
                        } else {
                            mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                            mIsBuyButtonEnable = false;
                        }
                    } else {
                        if (mBankAdapter.mHashSelection.containsValue(true)) {
                            mTvBuy.setBackgroundResource(R.drawable.background_blue);
                            mIsBuyButtonEnable = true;
                        } else {
                            mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                            mIsBuyButtonEnable = false;
                        }
                    }
                } else {
                    mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                    mIsBuyButtonEnable = false;
                }
            }
        } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
            if (!mCheckBox4.isChecked()) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else {
                if (!mEtChequeNumber.getText().toString().isEmpty() && !mMaskDateChequeDate.getText().toString().isEmpty()) {
                    // The cheque date must have passed validateDateFormat on its last full entry
                    // before the bank selection is looked at.
                    if (!mIsRightDateFormateForMask2) {
                        mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                        mIsBuyButtonEnable = false;
                    } else {
                        if (mBankAdapter.mHashSelection.containsValue(true)) {
                            mTvBuy.setBackgroundResource(R.drawable.background_blue);
                            mIsBuyButtonEnable = true;
                        } else {
                            mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                            mIsBuyButtonEnable = false;
                        }
                    }
                } else {
                    mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                    mIsBuyButtonEnable = false;
                }
            }
        }
    }

    /**
     * Builds one JSON order body and posts it. The top level carries the user, amount, purchase
     * type, IIN and payment mode; "item" carries the scheme, folio, investment type and, for SIP,
     * the schedule; "paymentDetails" comes from the first selected row of the bank list. A
     * progress dialog covers the screen until either callback dismisses it.
     */
    private void placePurchageNSE() {
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input is active, using the focused view's window token.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(), 0);
        }
        // Indeterminate and not cancelable, styled with the custom progress layout on a
        // transparent background.
        final ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every endpoint in this class is built the same way: https, the broker domain and hosting
        // path from the session, then the endpoint constant.
        String Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_NSE_ORDER;
        JSONObject placeNFOObject = new JSONObject();

        try {
            JSONObject componentObject = new JSONObject();
            componentObject.put("componentName", "investOnline");
            JSONObject mSelectedUser = new JSONObject();
            String finalUid = "";
            String finalLevel = "";

            // A broker login orders on behalf of the client stored app-wide in
            // AppApplication.mJsonObjectClient; any other session uses the logged-in user's own
            // uid and level. Every request in this class chooses the user this way.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                finalUid = AppApplication.mJsonObjectClient.optString("uid");
                finalLevel = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                finalUid = mSession.getUid();
                finalLevel = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", finalUid);
            mSelectedUser.put("levelNo", finalLevel);

            placeNFOObject.put("componentForLoader", componentObject);
            placeNFOObject.put("selectedUser", mSelectedUser);
            placeNFOObject.put("investorUid", finalUid);
            placeNFOObject.put("uid", finalUid);
            placeNFOObject.put("type", "purchase");
            placeNFOObject.put("paymentAdded", "true");
            placeNFOObject.put("amount", mEtAmount.getText().toString());
            placeNFOObject.put("subType", mPurchaseType);
            placeNFOObject.put("iinNo", mNseId);
            // Translates the screen's mode names to the server's; an empty mode adds no
            // paymentMode key at the top level.
            if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                placeNFOObject.put("paymentMode", "online");
            } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
                placeNFOObject.put("paymentMode", "debitMandate");
            } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                placeNFOObject.put("paymentMode", "rtgs/neft");
            } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
                placeNFOObject.put("paymentMode", "cheque");
            }

            JSONObject itemObject = new JSONObject();
            itemObject.put("schemeName", mJsonObjectNfoScheme.optString("schemeGroupName"));
            itemObject.put("schid", mJsonObjectNfoScheme.optString("schemeid"));
            // Dropdown position 0 is "New Folio" and -1 means untouched, so both send "new". A
            // higher position p uses the folio number at p - 1, e.g. picking the second entry (p =
            // 1) sends the first folio record. folioid is "new" in both cases.
            if (mPosFolio <= 0) {
                itemObject.put("folioNo", "new");
                itemObject.put("folioid", "new");
            } else {
                itemObject.put("folioNo", mJsonFolioList.get(mPosFolio - 1).optString("folioNo"));
                itemObject.put("folioid", "new");
            }
            itemObject.put("IIN", mNseId);
            itemObject.put("investmentType", mSchemeType);

            // For SIP the instalment and the amount are the same entered value, and frequency is
            // the chosen display text in lower case, or empty if none was picked.
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                itemObject.put("installmentAmount", mEtAmount.getText().toString().trim());
                itemObject.put("frequency", mFrequency.toLowerCase());
                itemObject.put("amount", mEtAmount.getText().toString().trim());
                itemObject.put("startDate", UtilityKotlin.covertDateString(mSeletedDate));
                itemObject.put("untilCancelled", mCheckBoxUntill.isChecked() ? "Y" : "N");
                if (mCheckBoxUntill.isChecked()) {
                    // Until-cancelled SIPs send an end date in year 2099, taking the month from
                    // mMonthListNumber at mPosStartMonth and the day from mStartDate.
                    itemObject.put("endDate", "2099-" + mMonthListNumber.get(mPosStartMonth) + "-" + mStartDate.toString());
                } else {
                    // Otherwise the month comes from mMonthListNumber2 at mPosEndMonth and the
                    // pieces are joined as year-month-day, overwriting mSeletedEndDate; e.g.
                    // "2026", "03" and "05" give "2026-03-05".
                    String mCustomDate = mMonthListNumber2.get(mPosEndMonth);
                    mSeletedEndDate = mEndYear + "-" + mCustomDate + "-" + mEndDate;
                    itemObject.put("endDate", mSeletedEndDate);
                }
            } else {
                // A lumpsum order carries only the amount, plus the frequency for dividend types,
                // whose list getSchemeDetails filled from dividendFrequency.
                itemObject.put("amount", mEtAmount.getText().toString().trim());
                if (!mSchemeType.equalsIgnoreCase("G"))
                    itemObject.put("frequency", mFrequency.toLowerCase());
            }

            placeNFOObject.put("item", itemObject);

            JSONObject paymentDetailObj = new JSONObject();

            paymentDetailObj.put("amount", mEtAmount.getText().toString().trim());
            paymentDetailObj.put("investorName", mInvestorName);
            placeNFOObject.put("iinNo", mNseId);


           // Only the first selected position of the bank list is used; the break after it skips
           // any later selection.
           for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                boolean ischeck = mBankAdapter.mHashSelection.get(i);

                if (ischeck) {
                    JSONObject mJSONObject = mBankAdapter.mDataList.get(i);
                    // iinMandateId is first copied from the mandate list at the same position; in
                    // Mandate mode it is replaced below by the selected row's own value.
                    paymentDetailObj.put("iinMandateId", mMandateAdapter.mDataList.get(i).optString("iinMandateId"));
                    if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                        paymentDetailObj.put("paymentMode", "online");
                        paymentDetailObj.put("bankName", mJSONObject.optString("bankName"));
                        paymentDetailObj.put("accNo", mJSONObject.optString("accNo"));
                        paymentDetailObj.put("ifsc", mJSONObject.optString("ifsc"));
                        paymentDetailObj.put("bankBranch", mJSONObject.optString("bankBranch"));
                        paymentDetailObj.put("bankCode", mJSONObject.optString("bankCode"));
                        // Only pay now requests immediate payment; the other netBanking option
                        // sends false.
                        if (mPaymentOption.equalsIgnoreCase("pay_now"))
                            paymentDetailObj.put("immediatePayment", true);
                        else
                            paymentDetailObj.put("immediatePayment", false);
                        // The case-insensitive check matches "SIP", so SIP orders add the selected
                        // mandate's fields even when paying by netBanking.
                        if (mPurchaseType.equalsIgnoreCase("sip")) {
                            setMandateData(paymentDetailObj);
                        }
                    } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
                        paymentDetailObj.put("paymentMode", "debitMandate");
                        paymentDetailObj.put("bankName", mJSONObject.optString("bankName"));
                        paymentDetailObj.put("accNo", mJSONObject.optString("accNo"));
                        paymentDetailObj.put("ifsc", mJSONObject.optString("ifsc"));
                        // Mandate, RTGS and cheque rows read the branch from branchName, while
                        // netBanking rows read it from bankBranch.
                        paymentDetailObj.put("bankBranch", mJSONObject.optString("branchName"));
                        paymentDetailObj.put("iinMandateId", mJSONObject.optString("iinMandateId"));
                        setMandateData(paymentDetailObj);
                    } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                        paymentDetailObj.put("paymentMode", "rtgs/neft");
                        paymentDetailObj.put("bankName", mJSONObject.optString("bankName"));
                        paymentDetailObj.put("accNo", mJSONObject.optString("accNo"));
                        paymentDetailObj.put("ifsc", mJSONObject.optString("ifsc"));
                        paymentDetailObj.put("bankBranch", mJSONObject.optString("branchName"));
                        paymentDetailObj.put("bankCode", mJSONObject.optString("bankCode"));
                        if (mPurchaseType.equalsIgnoreCase("sip")) {
                            setMandateData(paymentDetailObj);
                        }
                        // Pay later marks the transfer as not yet made; any other option counts as
                        // already paid and adds the UTR and transfer date, converted from
                        // dd-MM-yyyy to yyyy-MM-dd, e.g. 12-03-2019 becomes 2019-03-12.
                        if (mPaymentOption.equalsIgnoreCase("pay_later"))
                            paymentDetailObj.put("isAlreadyPaid", false);
                        else {
                            paymentDetailObj.put("isAlreadyPaid", true);
                            paymentDetailObj.put("UTR", mEtTransferNo.getText().toString());
                            String mStringDate = mMaskDate.getText().toString();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                            Date chq_date = sdf.parse(mStringDate);
                            mStringDate = sdf1.format(chq_date);
                            paymentDetailObj.put("transferDate", mStringDate);
                        }
                    } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
                        paymentDetailObj.put("paymentMode", "cheque");
                        paymentDetailObj.put("bankName", mJSONObject.optString("bankName"));
                        paymentDetailObj.put("accNo", mJSONObject.optString("accNo"));
                        paymentDetailObj.put("ifsc", mJSONObject.optString("ifsc"));
                        paymentDetailObj.put("bankBranch", mJSONObject.optString("branchName"));
                        paymentDetailObj.put("bankCode", mJSONObject.optString("bankCode"));
                        if (mPurchaseType.equalsIgnoreCase("sip")) {
                            setMandateData(paymentDetailObj);
                        }
                        // The cheque number goes as typed, and the cheque date is converted from
                        // dd-MM-yyyy to yyyy-MM-dd the same way.
                        paymentDetailObj.put("chequeNo", mEtChequeNumber.getText().toString());
                        String mStringDate = mMaskDateChequeDate.getText().toString();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date chq_date = sdf.parse(mStringDate);
                        mStringDate = sdf1.format(chq_date);
                        paymentDetailObj.put("chequeDate", mStringDate);
                    }
                    break;
                }
            }

            // If anything above throws, control skips to the catch and the request below is still
            // sent with the fields added so far, possibly without item or paymentDetails.
            placeNFOObject.put("paymentDetails", paymentDetailObj);
        } catch (Exception e) {

        }


        // Posts the body with the session cookie headers from getHeaders.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Url, placeNFOObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The payment panel slides away and the dialog closes before the response is read.
                mLinFilterPart.startAnimation(slideDownAnimation);
                if (mBar != null)
                    mBar.dismiss();
                try {
                    AppApplication mApplication = (AppApplication) mMainActivity.getApplication();
                    // Status 0 ends on the order-result screen with the result object, whether or
                    // not result.status is "failed", except for netBanking pay now with at least
                    // one redirection link, which opens PaymentActivity instead. Status -1 shows
                    // the server message in a dialog; other statuses show nothing.
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject resultOBj = jsonObject.optJSONObject("result");
                        if (!resultOBj.optString("status").equalsIgnoreCase("failed")) {
                            if (mPaymentMode.equalsIgnoreCase("netBanking") && mPaymentOption.equalsIgnoreCase("pay_now")) {
                                JSONArray arrayLinks = jsonObject.optJSONObject("result").optJSONObject("data").optJSONArray("redirectionLinks");
                                if (arrayLinks.length() > 0) {
                                    // The first link is an HTML anchor string: removing the
                                    // opening-tag prefix and the closing tag, then splitting on
                                    // single quotes, leaves the href as the first piece, e.g. "<a
                                    // href='X'>Pay</a>" becomes "X'>Pay" and then "X".
                                    String raw_data = arrayLinks.getString(0).replace("<a href='", "").replace("</a>", "");
                                    String[] url = raw_data.split("'");

                                    Intent in = new Intent(mMainActivity, PaymentActivity.class);
                                    in.putExtra("raw_data", url[0]);
                                    in.putExtra("type", "pay_now");
                                    // Opens the payment page for that URL with request code 500.
                                    startActivityForResult(in, 500);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("resultObject", resultOBj.toString());
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("resultObject", resultOBj.toString());
                                mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("resultObject", resultOBj.toString());
                            mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);

                        }
                    } else if (jsonObject.optInt("status") == -1) {

                        mApplication.showCommonDailog(mMainActivity, "Failed", jsonObject.optString("message"), "message");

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
                // An error body is parsed as JSON and its "error" field is shown; with no body
                // only a connection failure gets a message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsnObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(mMainActivity, jsnObj.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError)
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The session cookie is rebuilt from the stored server token and token id on every
                // request.
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());

                return params;
            }
        };

        // retry always rethrows, so Volley never retries; a 401 also shows the session-expired
        // dialog first. getCurrentTimeout gives Volley a 50000 ms timeout. The other requests in
        // this class use the same policy.
        objectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(objectRequest);
    }

    /**
     * Copies the selected mandate's id, code, amount and investor name into the payment details,
     * along with whether the first instalment is paid now. If several rows are selected each
     * overwrites the last, so the highest position wins, and investorName from the mandate
     * replaces the profile's name. Exceptions are dropped, leaving whatever was already written.
     */
    private void setMandateData(JSONObject paymentDetailObj) {
        try {
            for (int i1 = 0; i1 < mMandateAdapter.mHashSelection.size(); i1++) {
                boolean ischeck1 = mMandateAdapter.mHashSelection.get(i1);
                if (ischeck1) {
                    JSONObject mJSONObject = mMandateAdapter.mDataList.get(i1);
                    paymentDetailObj.put("mandateId", mJSONObject.optString("mandateId"));
                    paymentDetailObj.put("mandateCode", mJSONObject.optString("mandateCode"));
                    paymentDetailObj.put("mandateAmount", mJSONObject.optString("amount"));
                    paymentDetailObj.put("investorName", mJSONObject.optString("investorName"));
                    paymentDetailObj.put("payFirstInstallment", mCheckboxPayNow.isChecked());

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the investor's bank accounts for the given IIN into mBankList and the bank list. The
     * query parameters follow the endpoint constant directly, with selectedUser appended as raw
     * JSON text.
     */
    private void getBankList(String iinID) {
        String Url = "";
        try {
            JSONObject componentObject = new JSONObject();
            String finalUid = "";
            String finalLevel = "";

            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                finalUid = AppApplication.mJsonObjectClient.optString("uid");
                finalLevel = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                finalUid = mSession.getUid();
                finalLevel = mSession.getLevelNo();
            }

            componentObject.put("uid", finalUid);
            componentObject.put("levelNo", finalLevel);
            Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_NSE_BANKS
                    + "iinNo=" + iinID + "&investorUid=" + finalUid + "&selectedUser=" + componentObject.toString();

        } catch (Exception e) {
        }
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    JSONArray bankArray = resultObj.optJSONObject("result").optJSONArray("data");
                    // Rows are appended, so each response adds to what mBankList already holds.
                    for (int i = 0; i < bankArray.length(); i++) {
                        JSONObject mJSONObject = bankArray.optJSONObject(i);
                        mBankList.add(mJSONObject);
                    }
                    // The list is always tagged "netBanking" here, whatever mode is selected when
                    // the response arrives.
                    mBankAdapter.updateList(mBankList, "netBanking");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsnObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(mMainActivity, jsnObj.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError)
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    else
                        error.getLocalizedMessage();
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
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the investor's mandates for today's date, passed as yyyy-MM-dd in paymentDate, into
     * mMandateList and the mandate list.
     */
    private void getMandateList(String iinID) {
        String Url = "";
        try {
            JSONObject componentObject = new JSONObject();
            String finalUid = "";
            String finalLevel = "";

            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                finalUid = AppApplication.mJsonObjectClient.optString("uid");
                finalLevel = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                finalUid = mSession.getUid();
                finalLevel = mSession.getLevelNo();
            }

            componentObject.put("uid", finalUid);
            componentObject.put("levelNo", finalLevel);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDateTimeString = sdf.format(new Date());
            Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_MANDATE_BANKS
                    + "iinNo=" + iinID + "&paymentDate=" + currentDateTimeString + "&investorUid=" + finalUid + "&selectedUser=" + componentObject.toString();

        } catch (Exception e) {
        }
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    JSONArray bankArray = resultObj.optJSONObject("result").optJSONArray("data");
                    // A fresh list per response, unlike mBankList.
                    mMandateList = new ArrayList<>();
                    for (int i = 0; i < bankArray.length(); i++) {
                        JSONObject mJSONObject = bankArray.optJSONObject(i);
                        mMandateList.add(mJSONObject);
                    }
                    // An empty response becomes a single empty object tagged "NoMandate", so
                    // mMandateList is never empty after a response and Mandate mode pushes that
                    // placeholder into the bank list too.
                    if (mMandateList.size() == 0) {
                        mMandateList.add(new JSONObject());
                        mMandateAdapter.updateList(mMandateList, "NoMandate");
                    } else
                        mMandateAdapter.updateList(mMandateList, "Mandate");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsnObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(mMainActivity, jsnObj.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError)
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    else
                        error.getLocalizedMessage();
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
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns true only for a real calendar date in strict dd-MM-yyyy that is not after now.
     * Non-lenient parsing rejects values such as 31-02-2019; today's date passes because its
     * midnight has already gone by; any future date or parse error gives false.
     */
    public boolean validateDateFormat(String dateToValidate) {

        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setLenient(false);

        try {
            Date enterenDate = sdf.parse(dateToValidate);

            Date currentDate = new Date();
            long currentDateLong = currentDate.getTime();
            long enterenDateLong = enterenDate.getTime();

            if (currentDateLong >= enterenDateLong) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;

        }
    }

    /**
     * Fills the SIP start-day dropdown from mSIPDateArray as two-digit days and preselects the
     * first allowed day on or after the day of today plus eight days, falling back to the first
     * day in the list. The end day is a disabled mirror of the start day, and any start-day pick
     * updates both.
     */
    private void setDate() {
        try {
            List<String> listDate = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Each day is parsed as an integer and zero-padded, e.g. "5" becomes "05"; a
                // non-numeric entry throws and the catch skips the rest.
                listDate.add(String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i))));
            }
            ArrayAdapter<String> adapterFUND = new ArrayAdapter<String>(getActivity(), R.layout.list_item, listDate);
            adapterFUND.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(adapterFUND);
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            String mdateAfter8Day = new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime());

            // Stored for setYear and checkValidation, both of which read it after this call.
            mDateAfter8days = mdateAfter8Day;
            String[] datatokens = mdateAfter8Day.split("-");
            int mPosition = 0;
            // Worked case: allowed days 01, 10, 20 and a target day 15 give no exact match, so the
            // loop passes 01 and 10 (each time falling back to 01) and stops at 20. With target 25
            // no day qualifies and 01 stays selected.
            if (listDate.contains(datatokens[2])) {
                mPosition = adapterFUND.getPosition(datatokens[2]);
                mSpDate.setText(mSpDate.getAdapter().getItem(mPosition).toString(),false);
            } else {
                for (int i = 0; i < listDate.size(); i++) {
                    int obj = Integer.parseInt(datatokens[2]);
                    if (obj <= Integer.parseInt(listDate.get(i))) {

                        mPosition = i;
                        mSpDate.setText(listDate.get(mPosition), false);
                        break;

                    } else {
                        mSpDate.setText(listDate.get(0), false);
                        mPosition = 0;
                    }
                }
            }
            // With an empty day list, get(0) throws here and the catch leaves mStartDate, mEndDate
            // and mSeletedDate unchanged.
            mSpDate2.setText(listDate.get(mPosition));
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mStartDate = listDate.get(mPosition);
            mEndDate = listDate.get(mPosition);
            mSpDate.setOnItemClickListener((parent, view, position, id) -> {
                String selected = (String) parent.getItemAtPosition(position);
                mStartDate = selected;
                mEndDate = selected;
                mSpDate2.setText(selected);
                // Keeps mSeletedDate in step with a new day; the month and year listeners rebuild
                // it the same way.
                mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;
            });

            // At this point mStartMonth and mStartYear may still be empty or stale; setMonth and
            // setYear, which run next, rebuild mSeletedDate once they are set.
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers three start months: the month of today plus eight days and the two after it. Month
     * numbers go to mMonthListNumber, short names to the dropdown and distinct years to mYearList,
     * e.g. today plus eight = 2024-11-28 gives 11, 12, 01 and years 2024, 2025.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> dateList = new ArrayList<>();
            List<String> listmonth = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calander = Calendar.getInstance();
            // Calendar.add clamps to the month end, e.g. 2024-01-31 plus one month is 2024-02-29;
            // only the month and year of these dates are used.
            calander.add(Calendar.DATE, 8);
            String cdate = sdf.format(calander.getTime());
            dateList.add(cdate);
            calander.add(Calendar.MONTH, 1);
            cdate = sdf.format(calander.getTime());
            dateList.add(cdate);
            calander.add(Calendar.MONTH, 1);
            cdate = sdf.format(calander.getTime());
            dateList.add(cdate);

            for (int i = 0; i < dateList.size(); i++) {
                String selectedMonth = (String) dateList.get(i);
                String[] datatokens = selectedMonth.split("-");
                mMonthListNumber.add(datatokens[1]);
                String smonth = formatMonth(datatokens[1]);
                listmonth.add(smonth);
                if (!mYearList.contains("" + Integer.parseInt(datatokens[0]))) {
                    mYearList.add("" + Integer.parseInt(datatokens[0]));
                }

            }
            // setYear needs mYearList filled here and mDateAfter8days set by setDate; it runs
            // before the month is preselected, so mSeletedDate is rebuilt again below.
            setYear();
            ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(getActivity(), R.layout.list_item, listmonth);
            adapterMonth.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(adapterMonth);
            // Preselects the first offered month; mStartMonth then holds its short name as shown,
            // not the number.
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
     * Offers all twelve months as end months and preselects the month of today plus one year and
     * eight days, e.g. today 2024-03-10 gives 2025-03-18 and "Mar". mEndMoth holds the shown name;
     * placePurchageNSE takes a two-digit number from mMonthListNumber2 instead.
     */
    private void setMonth2() {
        try {
            DecimalFormat formatter2 = new DecimalFormat("00");
            List<String> listmonth = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String mounth = formatter2.format(i);
                mMonthListNumber2.add(mounth);
                String smonth = formatMonth(mounth);
                listmonth.add(smonth);
            }
            ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(getActivity(), R.layout.list_item, listmonth);
            mSpMonth2.setAdapter(adapterMonth);

            Calendar calander = Calendar.getInstance();
            calander.add(Calendar.YEAR, 1);
            calander.add(Calendar.DATE, 8);
            // Formatting with MMM in the default locale yields the same short name formatMonth put
            // in the list, so getPosition finds it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            String cdate = sdf.format(calander.getTime());//date of -yyyy-MMM-dd
            String[] datatokens = cdate.split("-");
            int mPosition = adapterMonth.getPosition(datatokens[1]);

            mSpMonth2.setText(mSpMonth2.getAdapter().getItem(mPosition).toString(), false);
            mEndMoth = mSpMonth2.getAdapter().getItem(mPosition).toString();
            mSpMonth2.setOnItemClickListener((parent, view, position, id) -> {
                mEndMoth = (String) parent.getItemAtPosition(position);

                mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

            });
            // mEndYear may still be empty here; setYear2 runs next and rebuilds mSeletedEndDate.
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Fills the start-year dropdown from mYearList and preselects the year of mDateAfter8days.
     * With mDateAfter8days empty, getPosition returns -1, getItem throws and the catch skips the
     * rest.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(getActivity(), R.layout.list_item, mYearList);
            mSpYear.setAdapter(adapterYear);
            String[] datatokens = mDateAfter8days.split("-");
            int mPosition = adapterYear.getPosition(datatokens[0]);

            mSpYear.setText(mSpYear.getAdapter().getItem(mPosition).toString(), false);
            mStartYear = mSpYear.getAdapter().getItem(mPosition).toString();
            // Three consecutive months within one year leave a single year, so the dropdown is
            // locked.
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
     * Offers end years from the year of today plus one year, one month and eight days up to 2099
     * inclusive, preselecting the first. E.g. today 2024-11-30 gives 2025-11-30, then 2025-12-30,
     * then 2026-01-07, so the list runs from 2026 to 2099.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar calander = Calendar.getInstance();
            calander.add(Calendar.YEAR, 1);
            calander.add(Calendar.MONTH, 1);
            calander.add(Calendar.DATE, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String cdate = sdf.format(calander.getTime());
            String[] datatokens = cdate.split("-");
            for (int i = Integer.parseInt(datatokens[0]); i <= 2099; i++) {
                mYearList2.add("" + i);
            }
            ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(getActivity(), R.layout.list_item, mYearList2);
            mSpYear2.setAdapter(adapterYear);
            mSpYear2.setText(mSpYear2.getAdapter().getItem(0).toString(), false);
            mEndYear = mSpYear2.getAdapter().getItem(0).toString();
            mSpYear2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mEndYear = (String) parent.getItemAtPosition(position);
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;

                }
            });
            // Runs after setMonth2, so mEndMoth and mEndDate are already set.
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate;
        } catch (Exception e) {

        }
    }

    /**
     * Turns a two-digit month number into its short name in the default locale, e.g. "09" to "Sep"
     * in English; an unparsable value returns "".
     */
    public String formatMonth(String sMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM");//Sep

        String monthtoDo = "";
        try {
            Date date = sdf.parse(sMonth);
            monthtoDo = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return monthtoDo;
    }

    /**
     * From the "profileSected" argument and false when absent; it gates both checkValidation and
     * the IIN-based loads in checkValidationForIIn.
     */
    private boolean isProfileSelected = false;

    /**
     * Reads the fragment arguments into the profile and scheme objects. The scheme argument
     * immediately calls setTopScheme, which queues requests needing isProfileSelected and mNseId,
     * so those two are read first. Missing keys give empty objects; with no arguments both objects
     * stay null and isProfileSelected stays false.
     */
    private void getDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("profileSected")) {
                isProfileSelected = bundle.getBoolean("profileSected");
            } else {
                isProfileSelected = false;
            }
            if (bundle.getString("dataNse") != null) {
                String dataJSON = bundle.getString("dataNse");
                try {
                    if (dataJSON != null) {
                        mJSONObjectNseProfile = new JSONObject(dataJSON);
                        // optString turns a JSON null into the text "null", which
                        // checkValidationForIIn filters out.
                        mNseId = mJSONObjectNseProfile.optString("nseid");
                        mInvestorName = mJSONObjectNseProfile.optString("investorName");
                    } else
                        mJSONObjectNseProfile = new JSONObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                mJSONObjectNseProfile = new JSONObject();
            if (bundle.getString("dataNfoScheme") != null) {
                String dataJSON = bundle.getString("dataNfoScheme");
                try {
                    if (dataJSON != null) {
                        mJsonObjectNfoScheme = new JSONObject(dataJSON);
                        setTopScheme(mJsonObjectNfoScheme);
                    } else
                        mJsonObjectNfoScheme = new JSONObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                mJsonObjectNfoScheme = new JSONObject();
        } else {
            bundle = new Bundle();
        }
    }

    /**
     * Loads existing folios for this investor and scheme into the folio dropdown. The iinNo query
     * value comes from the profile's customerid, not from the iinID argument.
     */
    private void getFolioList(String iinID) {
        String Url = "";
        try {
            JSONObject componentObject = new JSONObject();
            String finalUid = "";
            String finalLevel = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                finalUid = AppApplication.mJsonObjectClient.optString("uid");
                finalLevel = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                finalUid = mSession.getUid();
                finalLevel = mSession.getLevelNo();
            }

            componentObject.put("uid", finalUid);
            componentObject.put("levelNo", finalLevel);
            String schemeid = mJsonObjectNfoScheme.optString("schemeid");
            Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE
                    + "iinNo=" + mJSONObjectNseProfile.optString("customerid") + "&schid=" + schemeid
                    + "&investorUid=" + finalUid + "&selectedUser=" + componentObject;
            // Decoding the assembled URL turns any percent sequences into characters and any '+'
            // into a space; the selectedUser JSON stays raw.
            Url = URLDecoder.decode(Url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reset at each response, so a failed or -1 response leaves an empty folio record
                // list.
                mJsonFolioList = new ArrayList<>();
                List<String> list_folio = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray resultArray = jsonObject.optJSONObject("result").optJSONArray("data");
                        for (int index = 0; index < resultArray.length(); index++) {
                            JSONObject responseObj = resultArray.getJSONObject(index);
                            list_folio.add(responseObj.optString("folioNo"));
                            mJsonFolioList.add(responseObj);
                        }
                    } else if (jsonObject.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    // Runs in finally, so the dropdown always gets at least the "New Folio" entry,
                    // even after a parse failure or a -1 status.
                    setFolioList(list_folio);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsnObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(mMainActivity, jsnObj.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError)
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    else
                        error.getLocalizedMessage();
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
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        // The request goes on the app's shared request queue.
        RequestQueue requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Asks which investment types the scheme group allows for the purchase type and shows only
     * matching scheme-type buttons. Called only from setTopScheme, so subType is the purchase type
     * at setup time.
     */
    private void getInvestmentType() {
        String Url = "";
        try {
            JSONObject componentObject = new JSONObject();
            String finalUid = "";
            String finalLevel = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                finalUid = AppApplication.mJsonObjectClient.optString("uid");
                finalLevel = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                finalUid = mSession.getUid();
                finalLevel = mSession.getLevelNo();
            }

            componentObject.put("uid", finalUid);
            componentObject.put("levelNo", finalLevel);
            String mSchemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId");

            Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE
                    + "schemeGroupId=" + mSchemeGroupId + "&subType=" + mPurchaseType + "&investorUid=" + finalUid + "&selectedUser=" + componentObject;
            Url = URLDecoder.decode(Url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONArray resultArray = jsonObject.optJSONObject("result").optJSONObject("data").optJSONArray("allowedInvestmentTypes");
                        RadioButton rbGrowth = ((RadioButton) mRadioGroupSchemeType.findViewById(R.id.rb_growth));
                        RadioButton rbDividendPayout = ((RadioButton) mRadioGroupSchemeType.findViewById(R.id.rb_dividend_payout));
                        RadioButton rbDividendReinvest = ((RadioButton) mRadioGroupSchemeType.findViewById(R.id.rb_dividend_reinvest));
                        // All three buttons start hidden and reappear only when listed: "G" shows
                        // growth and "D" shows both dividend options.
                        rbGrowth.setVisibility(View.GONE);
                        rbDividendPayout.setVisibility(View.GONE);
                        rbDividendReinvest.setVisibility(View.GONE);
                        if (resultArray.length() > 0) {

                            for (int index = 0; index < resultArray.length(); index++) {
                                String value = resultArray.getString(index);
                                if (value.equalsIgnoreCase("G"))
                                    rbGrowth.setVisibility(View.VISIBLE);

                                if (value.equalsIgnoreCase("D")) {
                                    rbDividendPayout.setVisibility(View.VISIBLE);
                                    rbDividendReinvest.setVisibility(View.VISIBLE);
                                }
                            }
                            mTvErrorMessage.setVisibility(View.GONE);
                            mRadioGroupSchemeType.setVisibility(View.VISIBLE);

                        } else {
                            // An empty list shows the no-type message, which checkValidation
                            // treats as blocking.
                            mTvErrorMessage.setVisibility(View.VISIBLE);
                            mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                            mRadioGroupSchemeType.setVisibility(View.GONE);
                            mLlHalpHart.setVisibility(View.GONE);
                        }

                    } else if (jsonObject.optInt("status") == -1) {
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
                        JSONObject jsnObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(mMainActivity, jsnObj.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError)
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    else
                        error.getLocalizedMessage();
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
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches target-scheme details for the group, investment type and purchase type, then
     * rebuilds the frequency list and, for growth, the SIP date pickers. It also decides whether
     * the frequency/amount row and, for SIP, the SIP-only section are shown.
     */
    private void getSchemeDetails() {
        String Url = "";
        try {
            JSONObject componentObject = new JSONObject();
            String finalUid = "";
            String finalLevel = "";

            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                finalUid = AppApplication.mJsonObjectClient.optString("uid");
                finalLevel = AppApplication.mJsonObjectClient.optString("levelNo");

            } else {
                finalUid = mSession.getUid();
                finalLevel = mSession.getLevelNo();
            }

            componentObject.put("uid", finalUid);
            componentObject.put("levelNo", finalLevel);
            JSONObject componentObject1 = new JSONObject();
            componentObject1.put("componentName", "investOnline");
            String mSchNameAsGroup = "";
            // The NFO scheme is fixed (no scheme picker sets mPosScheme here), so its group id is
            // always sent.
            mSchNameAsGroup = mJsonObjectNfoScheme.optString("schemeGroupId");

            Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME
                    + "schemeGroupId=" + mSchNameAsGroup + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType
                    + "&componentForLoader=" + componentObject1.toString() + "&investorUid=" + finalUid
                    + "&selectedUser=" + componentObject.toString();
            // Same decode step as in getFolioList; the two JSON query values stay raw text.
            Url = URLDecoder.decode(Url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> frequency_list = new ArrayList<>();
                // Reset before parsing so stale days from an earlier type do not survive a failed
                // response.
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both a non-zero status and an empty data array fall through to the
                    // not-available branch.
                    if (jsonObject.optInt("status") == 0 && jsonObject.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONArray resultArray = jsonObject.optJSONObject("result").optJSONArray("data");
                        // Growth reads days and frequencies from the first row only, then builds
                        // the pickers in the order their dependencies need: setDate sets
                        // mDateAfter8days for setMonth and setYear, and setMonth2 sets mEndMoth
                        // before setYear2 composes the end date.
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject responseObj = resultArray.getJSONObject(0);
                            mSIPDateArray = responseObj.optJSONArray("daysOfTheMonth");
                            JSONArray jsonArray = responseObj.getJSONArray("frequencies");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String fre = jsonArray.getString(i).toUpperCase();
                                // Each frequency is upper-cased and passed through the host
                                // activity's setUsername before it is listed.
                                frequency_list.add(mMainActivity.setUsername(fre));
                            }
                            setDate();
                            setMonth();
                            setMonth2();
                            setYear2();
                        }else{
                            // Dividend types list one entry per row from dividendFrequency; the
                            // date pickers are not rebuilt, so they keep any earlier values.
                            for (int index = 0; index < resultArray.length(); index++) {
                                JSONObject responseObj = resultArray.getJSONObject(index);
                                String divided_frequency = responseObj.optString("dividendFrequency");
                                // Empty or literal "null" values are listed unchanged; others are
                                // upper-cased.
                                if (divided_frequency.equals("") || divided_frequency.equalsIgnoreCase("null")) {
                                } else {
                                    divided_frequency = divided_frequency.toUpperCase();
                                }
                                frequency_list.add(mMainActivity.setUsername(divided_frequency));
                            }
                        }

                        mTvErrorMessage.setVisibility(View.GONE);
                        // SIP shows the SIP-only section as well as the frequency/amount row;
                        // lumpsum shows only the latter.
                        if (mPurchaseType.equalsIgnoreCase("SIP")) {
                             mLlHalpHart.setVisibility(View.VISIBLE);
                             mRelFreqAmount.setVisibility(View.VISIBLE);
                        } else {
                            mLlHalpHart.setVisibility(View.GONE);
                            mRelFreqAmount.setVisibility(View.VISIBLE);
                        }
                        setFrequently(frequency_list);
                    } else {
                        // The not-available message also blocks checkValidation, which checks
                        // mTvErrorMessage's visibility.
                        mTvErrorMessage.setVisibility(View.VISIBLE);
                        mTvErrorMessage.setText(getString(R.string.not_available));
                        mLlHalpHart.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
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
                        JSONObject jsnObj = new JSONObject(volleyError.getMessage());
                        Toast.makeText(mMainActivity, jsnObj.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error instanceof NoConnectionError)
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    else
                        error.getLocalizedMessage();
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
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the scheme name, pre-fills the amount with the scheme's lumpsum minimum and shows the
     * folio row, then queues the investment-type request and the IIN-based loads.
     */
    private void setTopScheme(JSONObject mJsonObjectNfoScheme) {
        mSpTopScheme.setText(mJsonObjectNfoScheme.optString("schemeGroupName"));
        mEtAmount.setText(mJsonObjectNfoScheme.optString("lumpsumMinAmount"));
        mLlfolio.setVisibility(View.VISIBLE);
        getInvestmentType();
        checkValidationForIIn();
    }

    /**
     * Queues the folio, bank and mandate requests only when an applicant is selected and the IIN
     * is neither empty nor the text "null"; with no applicant it shows a toast instead.
     */
    private void checkValidationForIIn() {
        if (isProfileSelected) {
            if (!TextUtils.isEmpty(mNseId) && !mNseId.equalsIgnoreCase("null")) {
                if (mJsonObjectNfoScheme != null) {
                    getFolioList(mNseId);
                    getBankList(mNseId);
                    getMandateList(mNseId);

                }
            }

        } else {
            Toast.makeText(mMainActivity, "Please select an applicant", Toast.LENGTH_SHORT).show();
        }
    }

    private void setFolioList(List<String> folio_list) {
        // "New Folio" is inserted at index 0, shifting each folio one place from its index in
        // mJsonFolioList; the insertion changes the list passed in.
        folio_list.add(0, "New Folio");
        try {
            ArrayAdapter<String> adapterFUND = new ArrayAdapter<String>(mMainActivity, R.layout.list_item, folio_list);
            mSpFolio.setAdapter(adapterFUND);
            mSpFolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    String selectedFundString = (String) parent.getItemAtPosition(i);
                    // The position comes from the first entry whose text equals the pick, so
                    // duplicate folio numbers resolve to the first one. Nothing is preselected, so
                    // mPosFolio stays -1, meaning a new folio, until the user picks.
                    for (int j = 0; j < folio_list.size(); j++) {
                        if (folio_list.get(j).equals(selectedFundString)) {
                            mPosFolio = j;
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
     * Loads the frequency dropdown with the display strings; nothing is preselected, so mFrequency
     * stays empty until a pick.
     */
    private void setFrequently(List<String> frequency_list) {
        try {
            ArrayAdapter<String> adapterFrequency = new ArrayAdapter<String>(getActivity(), R.layout.list_item, frequency_list);
            adapterFrequency.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(adapterFrequency);

            mSpFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // mFrequency keeps the shown text, which placePurchageNSE lower-cases, and
                    // mPosFreQuency its first matching index.
                    mFrequency = (String) parent.getItemAtPosition(position);
                    for (int j = 0; j < frequency_list.size(); j++) {
                        if (frequency_list.get(j).equals(mFrequency)) {
                            mPosFreQuency = j;
                            break;
                        }
                    }
                    if (frequency_list.size() > 0 && frequency_list.size() > 1)
                        mSpFrequency.setSelection(1);

                }
            });
        } catch (Exception e) {

        }
    }
}
