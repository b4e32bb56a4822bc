/*
 * Runs a purchase or SIP order form: the user picks an applicant, fund, scheme, folio, scheme
 * type, amount and dates, then a payment method, and one order is posted to the server. Data
 * arrives through chained Volley GETs: applicants load first, the chosen applicant loads banks,
 * mandates and folios, a fund loads schemes, a scheme loads allowed types, and a type loads dates
 * and frequencies. Every request sends the same session cookie, uses a 50-second timeout and shows
 * a session dialog on 401. Fields hold the picked values and server lists; the fund, scheme and
 * folio lists sit one index below their spinner positions because each spinner's first row is a
 * placeholder.
 */
package lorvabex.client.fragments.transection.newPurchase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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

/**
 * Must be attached to a ClientActivity: only then does onAttach set mMainActivity, mSession and
 * mApplication, and onCreateView and every request builder use them without a check.
 */
public class FragNewPurchaseNse extends Fragment implements View.OnClickListener {
    private AppSession mSession;
    private TextView market_value, purchase_cost, mTvcardview_top_name_color;
    private String mcardview_top_name_color = "";
    private TextView mSip, mPurchase, mTvNothing, mTvChoosePaymentMode, mTvBuy, mTvListLavel;
    private RadioButton mRadioButton1, mRadioButton2;
    private RadioGroup mRadioGroup1, mRadioGroupSchemeType;
    private AppApplication mApplication;
    private CheckBox mCheckBox1, mCheckBox2, mCheckBox3, mCheckBox4, mCheckBoxUntill, mCheckboxPayNow;
    private LinearLayout mLinearPaymentOption, mLinearBankList, mLinearDate, mLinearCheque, mLinearChequeDate,
            mLinearLayCheckBox1, mLinearLayCheckBox2, mLinearLayCheckBox3,
            mLinearLayCheckBox4, mLinearSipEndDate, mLlHalpHart, mLlSchemeType, mLlFrequemcy;
    private RelativeLayout mRelFreqAmount;
    private RequestQueue requestQueue;
    /**
     * mPaymentMode is netBanking, Mandate, RTGS, cheque or empty, set by the four exclusive
     * checkboxes in onClick. mPaymentOption is pay_now or email for netBanking and pay_later or
     * already_paid for RTGS, set by the two radio buttons. placePurchageNSE turns both into
     * payload fields.
     */
    private String mPaymentOption = "", mPaymentMode = "";
    private EditText mEtAmount, mEtTransferNo, mEtChequeNumber;
    private MaskedEditText mMaskDate, mMaskDateChequeDate;
    /**
     * Each flag becomes true only after its masked field holds a full dd-MM-yyyy date that
     * validateDateFormat accepts. The first guards the RTGS already-paid transfer date and the
     * second the cheque date, both read by setButtonEnability.
     */
    private boolean mIsRightDateFormateForMask1 = false, mIsRightDateFormateForMask2 = false;
    /**
     * Gate for the buy button: onClick places the order only while this is true, and
     * setButtonEnability is the only writer.
     */
    private boolean mIsBuyButtonEnable = false;
    private TextView mTvErrorMessage;
    /**
     * SIP start and end dates as yyyy-MM-dd strings, rebuilt by the day, month and year spinner
     * listeners. checkValidation parses them and placePurchageNSE sends them; the start date stays
     * empty until a spinner listener has run.
     */
    private String mSeletedDate = "";
    private String mSeletedEndDate = "";
    /**
     * Allowed days of the month taken from the scheme-details response; setDate turns it into the
     * day spinner entries.
     */
    private JSONArray mSIPDateArray;
    /**
     * mMonthListNumber holds the two-digit month behind each mSpMonth name, position for position,
     * and mMonthListNumber2 does the same for all twelve months of mSpMonth2. mYearList and
     * mYearList2 back the start and end year spinners.
     */
    private ArrayList<String> mMonthListNumber, mMonthListNumber2, mYearList, mYearList2;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private Calendar mCalendar;
    /**
     * Today plus eight days as yyyy-MM-dd, set by setDate and read by setYear and checkValidation
     * as the earliest allowed SIP start.
     */
    private String mDateAfter8days = "";
    /**
     * mRelFilterMain is the overlay around the payment sheet mLinFilterPart; the sheet slides up
     * to open, and the overlay is hidden only when the slide-down animation ends.
     */
    private RelativeLayout mRelFilterMain;
    private ScrollView mLinFilterPart, mScrollViewMain;
    private LinearLayout mLlScheme, mLlfolio, mLlDividentFreqSip;
    private Spinner mSpFund, mSpTopScheme, mSpFolio, mSpFrequency, mSpMonth, mSpYear,
            mSpMonth2, mSpYear2, mSpDate, mSpDate2;
    /**
     * mBankList and mMandateList are replaced whole by each bank or mandate response; the payment
     * checkboxes then push one of them into mBankAdapter.
     */
    private ArrayList<JSONObject> mMandateList, mBankList, mSchemeList;
    private RecycleBankAdapter mBankAdapter;
    private RecycleMandateAdapter mMandateAdapter;
    private ClientActivity mMainActivity;
    /**
     * Server objects behind the fund, scheme and folio spinners; entry i matches spinner position
     * i + 1 because position 0 is a placeholder row.
     */
    private List<JSONObject> mJsonFundList, mJsonTopSchemeList, mJsonFolioList;
    /**
     * mPurchaseType is NRP or SIP and is sent as subType in several requests; mSchemeType is G,
     * DR, DP, or empty until a scheme-type radio is chosen.
     */
    private String mPurchaseType = "NRP", mSchemeType = "";
    private JSONObject mBankObj, mPlaceOderResponseObj;
    private String mSelectedMandateId = "";
    private ToolbarFragment fragToolBar;
    private RecycleIINAdapter mRecycleIINAdapter;
    private JSONObject mSelectedINNObject;
    private AppApplication mAppApplication;

    public FragNewPurchaseNse() {
        // Required empty public constructor
    }


    /**
     * Hides the payment overlay whenever the fragment stops, so the sheet is closed when the
     * screen comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        mRelFilterMain.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any error marker the text watcher left on the already-paid date field.
        mMaskDate.setError(null);
        // Reports the screen name to Firebase Analytics only while attached to a ClientActivity.
        if (mMainActivity != null) {
            FirebaseAnalytics.getInstance(mMainActivity).setCurrentScreen(mMainActivity, this.getClass().getSimpleName(), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a ClientActivity host sets mMainActivity, mSession and mApplication; every other
        // method relies on these being set.
        if (context instanceof ClientActivity) {
            mMainActivity = (ClientActivity) context;
            mSession = AppSession.getInstance(mMainActivity);
            mApplication = (AppApplication) mMainActivity.getApplication();
            mSession = AppSession.getInstance(mMainActivity);
            // Hands this fragment to the host's setMainVisibility; onCreateView makes the same
            // call again after inflating.
            mMainActivity.setMainVisibility(this, null);
        }
    }


    /**
     * Sets the embedded toolbar fragment's title to New Purchase; if the child fragment is not
     * found, nothing is set up.
     */
    private void setUpToolBar() {
        fragToolBar = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);
        if (fragToolBar != null) {
            fragToolBar.setUpToolBar(getResources().getString(R.string.New_Purchase), true, false,
                    false, false, false, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_new_investment, container, false);
        // The toolbar is looked up through the child fragment manager, so it is configured before
        // the rest of the view wiring.
        setUpToolBar();
        mMainActivity.setMainVisibility(FragNewPurchaseNse.this, null);
        // The SIP and purchase tabs share onClick with the checkboxes, the buy button and the
        // payment-mode button.
        mSip = view.findViewById(R.id.sip_tab);
        mPurchase = view.findViewById(R.id.purchase_tab);
        mSip.setOnClickListener(this);
        mPurchase.setOnClickListener(this);
        mTvcardview_top_name_color = view.findViewById(R.id.cardview_top_name_color);
        mEtAmount = view.findViewById(R.id.edt_amount);
        mMaskDate = view.findViewById(R.id.maskDate);
        mMaskDateChequeDate = view.findViewById(R.id.maskDateChequeDate);
        mEtChequeNumber = view.findViewById(R.id.edtChequeNumber);
        mTvNothing = view.findViewById(R.id.tvNothing);
        mScrollViewMain = view.findViewById(R.id.scrollView);
        mTvChoosePaymentMode = view.findViewById(R.id.tvChoosePaymentMode);
        mTvBuy = view.findViewById(R.id.tvBuy);
        mEtTransferNo = view.findViewById(R.id.edtTransferNo);
        mTvListLavel = view.findViewById(R.id.tvListLavel);
        mRadioGroup1 = view.findViewById(R.id.radio_group_1);
        mRadioGroupSchemeType = view.findViewById(R.id.radio_group_schemeType);
        mRadioButton1 = view.findViewById(R.id.radio_layout);
        mRadioButton2 = view.findViewById(R.id.radio_layout_2);
        mLinearPaymentOption = view.findViewById(R.id.linearPaymentOption);
        mLinearBankList = view.findViewById(R.id.linearBankList);
        mLinearDate = view.findViewById(R.id.linearDate);
        mLinearCheque = view.findViewById(R.id.linearCheque);
        mLinearChequeDate = view.findViewById(R.id.linearChequeDate);
        mLlHalpHart = view.findViewById(R.id.ll_half_heart);
        mTvErrorMessage = view.findViewById(R.id.tvErrorMessage);
        mLlScheme = (LinearLayout) view.findViewById(R.id.llScheme);
        mLlfolio = view.findViewById(R.id.llFolio);
        mLlSchemeType = view.findViewById(R.id.llSchemeType);
        mRelFreqAmount = view.findViewById(R.id.relFreqAmount);
        mLlFrequemcy = view.findViewById(R.id.ll_frequency);

        // Every row after the applicant and fund pickers starts hidden; each one is revealed later
        // by the selection or response that supplies its data.
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLlScheme.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLinearPaymentOption.setVisibility(View.GONE);
        mLinearBankList.setVisibility(View.GONE);
        mLinearDate.setVisibility(View.GONE);
        mLinearCheque.setVisibility(View.GONE);
        mLinearChequeDate.setVisibility(View.GONE);

        mRelFilterMain = view.findViewById(R.id.relFilterMain);
        mLinFilterPart = view.findViewById(R.id.linFilterPart);
        // The payment overlay starts hidden; checkValidation is what opens it.
        mRelFilterMain.setVisibility(View.GONE);

        // Slide-up opens the payment sheet; the slide-down listener set below hides the overlay
        // once the slide finishes.
        slideUpAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.slide_down);
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        // mLinearLayCheckBox3 takes linearLay4 and mLinearLayCheckBox4 takes linearLay3; onClick
        // highlights these wrappers by field name, so this pairing decides which wrapper lights up
        // for which checkbox.
        mLinearLayCheckBox1 = view.findViewById(R.id.linearLay);
        mLinearLayCheckBox2 = view.findViewById(R.id.linearLay2);
        mLinearLayCheckBox3 = view.findViewById(R.id.linearLay4);
        mLinearLayCheckBox4 = view.findViewById(R.id.linearLay3);

        mCheckBox1 = view.findViewById(R.id.checkBox);
        mCheckBox2 = view.findViewById(R.id.checkBox2);
        mCheckBox3 = view.findViewById(R.id.checkBox3);
        mCheckBox4 = view.findViewById(R.id.checkBox4);

        // Click listeners rather than checked-change listeners: onClick reads the new checked
        // state and then forces the other three boxes off itself.
        mCheckBox1.setOnClickListener(this);
        mCheckBox2.setOnClickListener(this);
        mCheckBox3.setOnClickListener(this);
        mCheckBox4.setOnClickListener(this);

        view.findViewById(R.id.tvChoosePaymentMode).setOnClickListener(this);
        view.findViewById(R.id.tvBuy).setOnClickListener(this);
        mSpFund = view.findViewById(R.id.spFund);
        mSpTopScheme = view.findViewById(R.id.spTopScheme);
        mSpFolio = view.findViewById(R.id.spFolio);
        mSpFrequency = view.findViewById(R.id.spFrequency);
        mSpDate = view.findViewById(R.id.spDate);
        mSpMonth = view.findViewById(R.id.spMonth);
        mSpYear = view.findViewById(R.id.spYear);
        mSpDate2 = view.findViewById(R.id.spDate2);
        mSpMonth2 = view.findViewById(R.id.spMonth2);
        mSpYear2 = view.findViewById(R.id.spYear2);
        mCheckboxPayNow = view.findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = view.findViewById(R.id.checkboxUntill);
        mLinearSipEndDate = view.findViewById(R.id.linearSipEndDate);

        // All three lists scroll horizontally; the adapters start empty and are filled through
        // updateList when responses arrive.
        RecyclerView mRecyclerViewIIN = view.findViewById(R.id.rvIIN);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager mBankListLayoutManager = new LinearLayoutManager(mMainActivity);
        LinearLayoutManager mLayoutManagerHorizontal = new LinearLayoutManager(mMainActivity);
        mLayoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBankListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewIIN.setLayoutManager(mLayoutManagerHorizontal);
        mRecyclerView.setLayoutManager(mBankListLayoutManager);
        mRecyclerViewIIN.setHasFixedSize(true);
        mRecyclerView.setHasFixedSize(true);

        // Screen width is read once here and handed to each adapter at construction.
        Display display = ((WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screen_width = display.getWidth();

        RecyclerView mRecyclerViewMandate = view.findViewById(R.id.recycleViewMandate);
        LinearLayoutManager mMandateListLayoutManager = new LinearLayoutManager(mMainActivity);
        mMandateListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewMandate.setLayoutManager(mMandateListLayoutManager);
        mRecyclerViewMandate.setHasFixedSize(true);
        mMandateList = new ArrayList<>();
        // A bank or mandate tap only recomputes the buy button, since setButtonEnability reads the
        // selection straight from the adapter's mHashSelection map.
        mBankAdapter = new RecycleBankAdapter(mMainActivity, new ArrayList<JSONObject>(), screen_width, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    setButtonEnability();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Choosing an applicant recomputes the buy button and reloads that applicant's folios,
        // banks and mandates through checkValidationForIIn.
        mRecycleIINAdapter = new RecycleIINAdapter(mMainActivity, new ArrayList<JSONObject>(), screen_width, new RecycleIINAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    setButtonEnability();
                    checkValidationForIIn();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Mandate taps change only the adapter's own selection, which checkValidation and
        // setMandateData read later.
        mMandateAdapter = new RecycleMandateAdapter(mMainActivity, new ArrayList<JSONObject>(), screen_width, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    JSONObject mJsonObj = mMandateAdapter.mDataList.get(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerViewMandate.setAdapter(mMandateAdapter);
        mRecyclerView.setAdapter(mBankAdapter);
        mRecyclerViewIIN.setAdapter(mRecycleIINAdapter);
        // The two radios mean different things per mode: for netBanking the first is pay_now and
        // the second email; for RTGS the first is pay_later and the second already_paid, which
        // also reveals the transfer-date row. In Mandate or cheque mode a check leaves
        // mPaymentOption unchanged.
        mRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_layout:
                        if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                            mPaymentOption = "pay_now";
                            mLinearBankList.setVisibility(View.VISIBLE);
                        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                            mPaymentOption = "pay_later";
                            mLinearDate.setVisibility(View.GONE);
                        }
                        setButtonEnability();
                        break;
                    case R.id.radio_layout_2:
                        if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                            mPaymentOption = "email";
                            mLinearBankList.setVisibility(View.VISIBLE);
                        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                            mPaymentOption = "already_paid";
                            mLinearDate.setVisibility(View.VISIBLE);
                        }
                        setButtonEnability();
                        break;
                }
            }
        });



        // Each scheme-type choice stores G, DR or DP and goes through updateAmountAndFreq, which
        // refetches scheme details so dates and frequencies match the type.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_layout_growth:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.radio_layout_dr:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                    case R.id.radio_layout_dp:
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;
                }
            }
        });


        // Until-cancelled hides the end-date spinners; placePurchageNSE then sends a 2099 end date
        // instead of the picked one, and checkValidation skips the one-year check.
        mCheckBoxUntill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLinearSipEndDate.setVisibility(View.GONE);
                } else {
                    mLinearSipEndDate.setVisibility(View.VISIBLE);
                }
            }
        });
        // Validates the already-paid transfer date as the user types and updates the buy button
        // each time.
        mMaskDate.addTextChangedListener(new TextWatcher() {
            int beforeTextChangedLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextChangedLength = s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int changedTextLength = s.length();
                // Deletions return early, so erasing characters leaves the previous validity flag
                // in place until the next insertion.
                if (beforeTextChangedLength > changedTextLength) {
                    return;
                }
                String mDate = s.toString();
                // Ten characters is a complete dd-MM-yyyy string; anything shorter counts as
                // invalid, flags the field and keeps focus on it.
                if (mDate.length() == 10) {
                    // validateDateFormat rejects impossible and future dates, for example day 31
                    // in month 02 or any day after today.
                    if (validateDateFormat(mDate)) {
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
        // Same rules for the cheque date, feeding mIsRightDateFormateForMask2 instead.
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
            public void afterTextChanged(Editable s) {
                int changedTextLength = s.length();
                // As above, shrinking text skips validation entirely.
                if (beforeTextChangedLength > changedTextLength) {
                    return;
                }
                String mDate = s.toString();
                if (mDate.length() == 10) {
                    if (validateDateFormat(mDate)) {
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

        // The overlay is hidden only when the slide ends, so the sheet is seen sliding out instead
        // of vanishing at once.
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
        // Transfer number and cheque number edits re-run setButtonEnability, because each is
        // required on its payment path.
        mEtTransferNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnability();
            }
        });
        mEtChequeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnability();

            }
        });
        // Starts in NRP mode with the buy button recomputed; the fund and applicant lists load in
        // parallel, and the applicant response in turn triggers the bank and mandate loads.
        investmentTypeSelection("NRP");
        setButtonEnability();
        getFundList();
        getINNList();
        return view;
    }


    /**
     * The frequency row is hidden only for a G scheme in NRP mode; SIP always needs a frequency,
     * and the dividend types list dividend frequencies. While mSchemeType is still empty the row
     * shows.
     */
    private void updateAmountAndFreq() {
        if (mSchemeType.equalsIgnoreCase("G")) {
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mLlFrequemcy.setVisibility(View.VISIBLE);
            } else {
                mLlFrequemcy.setVisibility(View.GONE);
            }
        } else {
            mLlFrequemcy.setVisibility(View.VISIBLE);
        }

        // Details need a loaded scheme list; getSchemeDetails still sends an empty group id if the
        // Select Scheme row is chosen.
        if (mJsonTopSchemeList != null && mJsonTopSchemeList.size() > 0) {
            getSchemeDetails();
        }
    }

    /**
     * Any value other than sip, in any letter case, selects NRP; onClick passes purchase for that
     * tab. The tab styling swaps, and updateAmountAndFreq refetches details for the new subType.
     */
    private void investmentTypeSelection(String type) {
        if (type.equalsIgnoreCase("sip")) {
            mSip.setBackgroundResource(R.drawable.switch_background);
            mPurchase.setBackgroundResource(R.drawable.white_tranparent);

            mSip.setTextColor(ContextCompat.getColor(mMainActivity, R.color.white));
            mPurchase.setTextColor(ContextCompat.getColor(mMainActivity, R.color.black));
            mPurchaseType = "SIP";

        } else {
            mSip.setBackgroundResource(R.drawable.white_tranparent);
            mPurchase.setBackgroundResource(R.drawable.switch_background);
            mPurchase.setTextColor(ContextCompat.getColor(mMainActivity, R.color.white));
            mSip.setTextColor(ContextCompat.getColor(mMainActivity, R.color.black));
            mPurchaseType = "NRP";

        }
        updateAmountAndFreq();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_tab:
                investmentTypeSelection("purchase");
                break;
            case R.id.sip_tab:
                investmentTypeSelection("sip");
                break;
            // Buy does nothing until setButtonEnability has enabled it.
            case R.id.tvBuy:
                if (mIsBuyButtonEnable) {
                    placePurchageNSE();
                }
                break;
            // The payment-mode button runs the form checks and either opens the payment sheet or,
            // for SIP without pay-now, orders at once.
            case R.id.tvChoosePaymentMode:
                checkValidation();
                break;
            // The four payment checkboxes act as one exclusive group: checking one highlights its
            // wrapper, unchecks the others, sets mPaymentMode and shows that mode's rows;
            // unchecking it clears the mode and hides every payment row.
            case R.id.checkBox:
                if (mCheckBox1.isChecked()) {
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(true);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mPaymentMode = "netBanking";
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    mRadioButton1.setText(getString(R.string.Pay_Now));
                    mRadioButton2.setText(getString(R.string.Send_Payment));
                    // Radio choices are cleared on every mode switch because their labels and
                    // meanings change with the mode.
                    mRadioButton1.setChecked(false);
                    mRadioButton2.setChecked(false);
                    // Only a non-empty bank list is pushed; otherwise the adapter keeps whatever
                    // it last showed.
                    if (mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    }
                    // netBanking shows both the payment option radios and the bank list.
                    mLinearPaymentOption.setVisibility(View.VISIBLE);
                    mLinearBankList.setVisibility(View.VISIBLE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                } else {
                    // With an empty mode setButtonEnability changes nothing, so the buy button
                    // keeps its previous colour and flag after an uncheck.
                    mPaymentMode = "";
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinearPaymentOption.setVisibility(View.GONE);
                    mLinearBankList.setVisibility(View.GONE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                }
                setButtonEnability();
                break;
            case R.id.checkBox2:
                if (mCheckBox2.isChecked()) {
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(true);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    // Mandate mode shows the mandates through mBankAdapter, so a selection later
                    // read from mBankAdapter points at a mandate row; this mode has no payment
                    // option radios.
                    mPaymentMode = "Mandate";
                    mTvListLavel.setText(getString(R.string.Choose_Mandate));
                    // Mandate rows are pushed only when some exist; the adapter is told the mode
                    // so it can show them as mandates.
                    if (mMandateList.size() > 0) {
                        mBankAdapter.updateList(mMandateList, mPaymentMode);
                    }
                    mLinearBankList.setVisibility(View.VISIBLE);
                    mLinearPaymentOption.setVisibility(View.GONE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinearBankList.setVisibility(View.GONE);
                    mLinearPaymentOption.setVisibility(View.GONE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                }
                setButtonEnability();
                break;
            case R.id.checkBox3:
                // RTGS follows the same exclusive pattern with the bank list.
                if (mCheckBox3.isChecked()) {
                    mPaymentMode = "RTGS";
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(true);
                    mCheckBox4.setChecked(false);
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    if (mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    }
                    // RTGS relabels the radios to pay later and already paid; their choice decides
                    // whether transfer details are needed.
                    mLinearPaymentOption.setVisibility(View.VISIBLE);
                    mRadioButton1.setText(getString(R.string.Pay_Later));
                    mRadioButton2.setText(getString(R.string.Already_Paid));
                    mRadioButton1.setChecked(false);
                    mRadioButton2.setChecked(false);
                    mLinearBankList.setVisibility(View.VISIBLE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinearBankList.setVisibility(View.GONE);
                    mLinearPaymentOption.setVisibility(View.GONE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                }
                setButtonEnability();
                break;
            case R.id.checkBox4:
                if (mCheckBox4.isChecked()) {
                    // Cheque mode needs the cheque number and cheque date rows besides the bank
                    // list, and has no payment option radios.
                    mPaymentMode = "cheque";
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.selected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(true);
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    if (mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    }
                    // Both cheque rows appear together because setButtonEnability requires number
                    // and date before a bank counts.
                    mLinearBankList.setVisibility(View.VISIBLE);
                    mLinearChequeDate.setVisibility(View.VISIBLE);
                    mLinearCheque.setVisibility(View.VISIBLE);
                    mLinearPaymentOption.setVisibility(View.GONE);
                    mLinearDate.setVisibility(View.GONE);
                } else {
                    mPaymentMode = "";
                    mLinearLayCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinearLayCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    mLinearPaymentOption.setVisibility(View.GONE);
                    mLinearBankList.setVisibility(View.GONE);
                    mLinearDate.setVisibility(View.GONE);
                    mLinearCheque.setVisibility(View.GONE);
                    mLinearChequeDate.setVisibility(View.GONE);
                }
                setButtonEnability();
                break;
            // Back on the sheet slides it down; the animation listener then hides the overlay.
            case R.id.imgBack:
                mLinFilterPart.startAnimation(slideDownAnimation);
                break;
        }
    }


    /**
     * Checks the form in order and toasts the first failure: applicant, fund, scheme, scheme type,
     * an available type, then amount. NRP then opens the payment sheet; SIP also needs a start
     * date at least eight days out, an end date roughly a year after the start unless
     * until-cancelled, and a chosen mandate.
     */
    private void checkValidation() {
        int schemeType = mRadioGroupSchemeType.getCheckedRadioButtonId();
        if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {

            if (mSpFund.getSelectedItemPosition() == 0) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mSpTopScheme.getSelectedItemPosition() == 0) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                //no radio button is checked
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
                return;
            }
            // mTvErrorMessage is shown by the type or detail responses when nothing is available
            // for the current choice, which blocks the order here.
            if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1) {
                if (mTvErrorMessage.getVisibility() == View.VISIBLE) {
                    Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Only emptiness is checked; the amount text is sent as typed.
            if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
                return;
            }
            // NRP goes straight to the payment sheet with the keyboard hidden.
            if (mPurchaseType.equalsIgnoreCase("NRP")) {
                Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                mRelFilterMain.setVisibility(View.VISIBLE);
                mLinFilterPart.startAnimation(slideUpAnimation);
            } else {
                try {
                    // Both dates are yyyy-MM-dd strings; an empty start date makes parse throw,
                    // and the empty catch below ends the method without a toast.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date mDateAfter8DaysOb = sdf.parse(mDateAfter8days);
                    Date mSelectedDateOb = sdf.parse(mSeletedDate);
                    long mSelectedDateMillSec = mSelectedDateOb.getTime();
                    long mDateAfter8daysMillSec = mDateAfter8DaysOb.getTime();
                    Date mSelectedStartDateOb = sdf.parse(mSeletedDate);
                    long mTotalDayCountMillSec;
                    long mTotalDay = 0;
                    // The end date counts only when until-cancelled is off and an end date has
                    // been built by the spinners.
                    if (!mCheckBoxUntill.isChecked()) {
                        if (!mSeletedEndDate.equals("")) {
                            Date mSelectedEndDateOb = sdf.parse(mSeletedEndDate);
                            mTotalDayCountMillSec = mSelectedEndDateOb.getTime() - mSelectedStartDateOb.getTime();
                            // The millisecond gap divided by 86,400,000 gives whole days,
                            // truncated toward zero.
                            mTotalDay = mTotalDayCountMillSec / (24 * 60 * 60 * 1000);
                        }
                    }
                    // A start earlier than today plus eight days is refused.
                    if (mSelectedDateOb.getTime() < mDateAfter8DaysOb.getTime()) {
                        Toast.makeText(mMainActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                        return;
                    } else if ((!mCheckBoxUntill.isChecked()) && (mTotalDay < (364 - 1))) {
                        // The threshold is 363 days: a 362-day span is refused and 363 passes.
                        // mTotalDay stays 0 when no end date was built, so that case is refused
                        // too unless until-cancelled is ticked.
                        Toast.makeText(mMainActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // SIP always needs a mandate chosen in the mandate list, whatever payment
                        // mode is ticked.
                        if (mMandateAdapter.mHashSelection.containsValue(true)) {
                            InputMethodManager mInputManager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden before the sheet opens or the order goes out.
                            if (mInputManager.isAcceptingText()) {
                                mInputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(), 0);
                            }
                            // With pay-now ticked the user chooses a payment method on the sheet;
                            // otherwise the mode is forced to Mandate and the order is placed
                            // immediately.
                            if (mCheckboxPayNow.isChecked()) {
                                mRelFilterMain.setVisibility(View.VISIBLE);
                                mLinFilterPart.startAnimation(slideUpAnimation);
                            } else {
                                mPaymentMode = "Mandate";
                                placePurchageNSE();
                            }
                        } else {
                            Toast.makeText(mMainActivity, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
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
     * Recomputes mIsBuyButtonEnable and paints the buy button blue or grey from the current mode.
     * Each mode needs its checkbox ticked; netBanking and RTGS also need a radio choice; then a
     * row must be selected in mBankAdapter, except RTGS already_paid, which instead needs a
     * transfer number and a valid date, and cheque, which needs number, valid date and a bank.
     * With no mode set the button keeps its last state.
     */
    private void setButtonEnability() {

        // These are simply the first and second radio buttons, whose meaning depends on the mode.
        boolean mIsBankOption = mRadioButton1.isChecked();
        boolean mIsMandateOption = mRadioButton2.isChecked();
        // Each mode also re-checks its own checkbox, so a stale mode without a ticked box always
        // gives a grey button.
        if (mPaymentMode.equalsIgnoreCase("netBanking")) {
            if (!(mCheckBox1.isChecked())) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else if (mIsBankOption || mIsMandateOption) {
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
        } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
            if (!(mCheckBox2.isChecked())) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else if (mBankAdapter.mHashSelection.containsValue(true)) {
                mTvBuy.setBackgroundResource(R.drawable.background_blue);
                mIsBuyButtonEnable = true;
            } else {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            }
        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
            if (!(mCheckBox3.isChecked())) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else if (mIsBankOption || mIsMandateOption) {
                // already_paid is decided by the transfer fields alone; the bank selection is not
                // consulted on this path.
                if (mPaymentOption.equalsIgnoreCase("already_paid")) {
                    if ((mEtTransferNo.getText().toString().isEmpty()) || (mMaskDate.getText().toString().isEmpty())) {
                        mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                        mIsBuyButtonEnable = false;
                    } else if (!mIsRightDateFormateForMask1) {
                        mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                        mIsBuyButtonEnable = false;
                    } else {
                        mTvBuy.setBackgroundResource(R.drawable.background_blue);
                        mIsBuyButtonEnable = true;
                    }
                } else if (mBankAdapter.mHashSelection.containsValue(true)) {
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
        } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
            // Cheque checks run in order: number and date present, date valid, then a bank chosen;
            // a filled but future date leaves the button grey.
            if (!(mCheckBox4.isChecked())) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else if ((mEtChequeNumber.getText().toString().isEmpty()) || (mMaskDateChequeDate.getText().toString().isEmpty())) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else if (!(mIsRightDateFormateForMask2)) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else if (mBankAdapter.mHashSelection.containsValue(true)) {
                mTvBuy.setBackgroundResource(R.drawable.background_blue);
                mIsBuyButtonEnable = true;
            } else {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            }
        }
    }

    /**
     * Builds the order JSON from the form and posts it behind a blocking progress dialog. The
     * payload carries the selected user, amount, subType and IIN, an item with scheme, folio, type
     * and SIP dates or frequency, and paymentDetails from the first selected bank-adapter row. An
     * exception while building is swallowed, so whatever was put before it is still sent.
     */
    private void placePurchageNSE() {

        // The keyboard is hidden first so it does not sit over the progress dialog or the next
        // screen.
        InputMethodManager mInputManager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputManager.isAcceptingText()) {
            mInputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(), 0);
        }
        // Non-cancelable indeterminate dialog with a custom layout and a transparent window; both
        // response listeners dismiss it.
        final ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // URL made from the session's broker domain, hosting path and a Config endpoint constant;
        // every request in this class is addressed the same way.
        String mAOUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_NSE_ORDER;
        JSONObject mParams = new JSONObject();
        try {            // componentLoader
            JSONObject mComponentObj = new JSONObject();
            mComponentObj.put("componentName", "investOnline");
            // setting up SelectedUser
            JSONObject mSelectedUserObj = new JSONObject();
            String mSelectedUid = "";
            String mSelectedLvl = "";
            // A logged-in broker orders on behalf of the client held in
            // AppApplication.mJsonObjectClient; any other session uses its own uid and level. The
            // same choice recurs in every request builder below.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mSelectedUid = AppApplication.mJsonObjectClient.optString("uid");
                mSelectedLvl = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mSelectedUid = mSession.getUid();
                mSelectedLvl = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mSelectedUid);
            mSelectedUserObj.put("levelNo", mSelectedLvl);
            mParams.put("componentForLoader", mComponentObj);
            mParams.put("selectedUser", mSelectedUserObj);
            mParams.put("investorUid", mSelectedUid);
            mParams.put("uid", mSelectedUid);
            // type is always purchase and paymentAdded always true; subType carries NRP or SIP.
            mParams.put("type", "purchase");
            mParams.put("paymentAdded", "true");
            mParams.put("amount", mEtAmount.getText().toString());
            mParams.put("subType", mPurchaseType);
            String mSelectedIinNo = "";
            // The loop does not stop at the first hit, so if several applicants were marked the
            // highest index supplies the IIN.
            if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                    if (mRecycleIINAdapter.mHashSelection.get(i)) {
                        JSONObject mObj = mRecycleIINAdapter.mDataList.get(i);
                        mSelectedIinNo = mObj.optString("iinNo");
                    }
                }
                mParams.put("iinNo", mSelectedIinNo);
            }

            // Local mode names are mapped to the server's paymentMode values; an empty mode adds
            // no paymentMode at all.
            if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                mParams.put("paymentMode", "online");
            } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
                mParams.put("paymentMode", "debitMandate");
            } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                mParams.put("paymentMode", "rtgs/neft");
            } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
                mParams.put("paymentMode", "cheque");
            }
            JSONObject mItem = new JSONObject();
            // Scheme position minus one indexes the scheme list past the Select Scheme row;
            // position 3 reads entry 2.
            JSONObject mSelectedJson = mJsonTopSchemeList.get(mSpTopScheme.getSelectedItemPosition() - 1);
            mItem.put("schemeName", mSelectedJson.optString("schemeGroupName"));
            mItem.put("schid", mSelectedJson.optString("schemeid"));
            // Position 0 is the New Folio row and sends new for both keys; an existing folio sends
            // its number while folioid stays new.
            if (mSpFolio.getSelectedItemPosition() == 0) {
                mItem.put("folioNo", "new");
                mItem.put("folioid", "new");
            } else {
                mItem.put("folioNo", mJsonFolioList.get(mSpFolio.getSelectedItemPosition() - 1).optString("folioNo"));
                mItem.put("folioid", "new");
            }
            mItem.put("IIN", mSelectedIinNo);
            mItem.put("investmentType", mSchemeType);
            // SIP sends instalment and amount as the same trimmed text, the frequency in lower
            // case and the start date from mSeletedDate.
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                mItem.put("installmentAmount", mEtAmount.getText().toString().trim());
                mItem.put("frequency", mSpFrequency.getSelectedItem().toString().toLowerCase());
                mItem.put("amount", mEtAmount.getText().toString().trim());
                mItem.put("startDate", mSeletedDate);
                mItem.put("untilCancelled", mCheckBoxUntill.isChecked() ? "Y" : "N");
                // Until-cancelled sends year 2099 with the start spinner's month and day;
                // otherwise the end date is rebuilt here from the three end spinners, overwriting
                // mSeletedEndDate.
                if (mCheckBoxUntill.isChecked()) {
                    mItem.put("endDate", "2099-" + mMonthListNumber.get(mSpMonth.getSelectedItemPosition()) + "-" + mSpDate.getSelectedItem().toString());

                } else {
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String strYear = mSpYear2.getSelectedItem().toString();
                    mSeletedEndDate = strYear + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();
                    mItem.put("endDate", mSeletedEndDate);
                }
            } else {
                // A purchase sends only the amount, plus a frequency for the dividend types.
                mItem.put("amount", mEtAmount.getText().toString().trim());
                // Any type other than G, including DR and DP, adds the chosen frequency.
                if (!mSchemeType.equalsIgnoreCase("G")) {
                    mItem.put("frequency", mSpFrequency.getSelectedItem().toString().toLowerCase());
                }
            }

            mParams.put("item", mItem);
            // setting up payment details
            JSONObject mPaymentDetails = new JSONObject();
            mPaymentDetails.put("amount", mEtAmount.getText().toString().trim());
            // investorName comes from the first selected applicant; setMandateData may later
            // overwrite it with the mandate's investor name.
            if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                    if (mRecycleIINAdapter.mHashSelection.get(i)) {
                        JSONObject mObj = mRecycleIINAdapter.mDataList.get(i);
                        String noOfApplicant = mObj.optString("name");
                        mPaymentDetails.put("investorName", noOfApplicant);
                        break;
                    }
                }
                mParams.put("iinNo", mSelectedIinNo);
            }
            JSONObject mSelectedBankJsonObj = null;
            // Only the first selected bank-adapter row is used: its mode branch fills bank fields,
            // and SIP adds mandate fields through setMandateData. With no row selected,
            // paymentDetails holds just the amount and investor name.
            for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                if (mBankAdapter.mHashSelection.get(i)) {
                    mSelectedBankJsonObj = mBankAdapter.mDataList.get(i);
                    mPaymentDetails.put("iinMandateId", mMandateAdapter.mDataList.get(i).optString("iinMandateId"));
                    // netBanking takes the branch from the bankBranch key, while the other modes
                    // below read branchName.
                    if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                        mPaymentDetails.put("paymentMode", "online");
                        mPaymentDetails.put("bankName", mSelectedBankJsonObj.optString("bankName"));
                        mPaymentDetails.put("accNo", mSelectedBankJsonObj.optString("accNo"));
                        mPaymentDetails.put("ifsc", mSelectedBankJsonObj.optString("ifsc"));
                        mPaymentDetails.put("bankBranch", mSelectedBankJsonObj.optString("bankBranch"));
                        mPaymentDetails.put("bankCode", mSelectedBankJsonObj.optString("bankCode"));
                        // immediatePayment is true only for pay_now; the email option sends false.
                        if (mPaymentOption.equalsIgnoreCase("pay_now")) {
                            mPaymentDetails.put("immediatePayment", true);
                        } else {
                            mPaymentDetails.put("immediatePayment", false);
                        }

                        // mandate parameter
                        if (mPurchaseType.equalsIgnoreCase("sip")) {
                            // SIP orders attach mandate data in netBanking, RTGS and cheque modes;
                            // Mandate mode attaches it for every order.
                            setMandateData(mPaymentDetails);
                        }

                    } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
                        // Mandate mode sends no bankCode, unlike the other three modes.
                        mPaymentDetails.put("paymentMode", "debitMandate");
                        mPaymentDetails.put("bankName", mSelectedBankJsonObj.optString("bankName"));
                        mPaymentDetails.put("accNo", mSelectedBankJsonObj.optString("accNo"));
                        mPaymentDetails.put("ifsc", mSelectedBankJsonObj.optString("ifsc"));
                        mPaymentDetails.put("bankBranch", mSelectedBankJsonObj.optString("branchName"));
                        setMandateData(mPaymentDetails);
                    } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                        mPaymentDetails.put("paymentMode", "rtgs/neft");
                        mPaymentDetails.put("bankName", mSelectedBankJsonObj.optString("bankName"));
                        mPaymentDetails.put("accNo", mSelectedBankJsonObj.optString("accNo"));
                        mPaymentDetails.put("ifsc", mSelectedBankJsonObj.optString("ifsc"));
                        mPaymentDetails.put("bankBranch", mSelectedBankJsonObj.optString("branchName"));
                        mPaymentDetails.put("bankCode", mSelectedBankJsonObj.optString("bankCode"));
                        if (mPurchaseType.equalsIgnoreCase("sip")) {
                            setMandateData(mPaymentDetails);
                        }
                        // Anything other than pay_later counts as already paid and adds the UTR
                        // and transfer date.
                        if (mPaymentOption.equalsIgnoreCase("pay_later")) {
                            mPaymentDetails.put("isAlreadyPaid", false);
                        } else {
                            mPaymentDetails.put("isAlreadyPaid", true);
                            mPaymentDetails.put("UTR", mEtTransferNo.getText().toString());
                            String mMaskDateValue = mMaskDate.getText().toString();
                            // Masked input is dd-MM-yyyy and the server gets yyyy-MM-dd;
                            // 05-03-YYYY is reordered to YYYY-03-05. A parse failure jumps to the
                            // outer catch and skips the remaining payment fields.
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                            Date FD = simpleDateFormat1.parse(mMaskDateValue);
                            mPaymentDetails.put("transferDate", simpleDateFormat2.format(FD));
                        }
                    } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
                        mPaymentDetails.put("paymentMode", "cheque");
                        mPaymentDetails.put("bankName", mSelectedBankJsonObj.optString("bankName"));
                        mPaymentDetails.put("accNo", mSelectedBankJsonObj.optString("accNo"));
                        mPaymentDetails.put("ifsc", mSelectedBankJsonObj.optString("ifsc"));
                        mPaymentDetails.put("bankBranch", mSelectedBankJsonObj.optString("branchName"));
                        mPaymentDetails.put("bankCode", mSelectedBankJsonObj.optString("bankCode"));
                        if (mPurchaseType.equalsIgnoreCase("sip")) {
                            setMandateData(mPaymentDetails);
                        }
                        // Cheque number is sent as typed; the cheque date is reordered the same
                        // way as the transfer date.
                        mPaymentDetails.put("chequeNo", mEtChequeNumber.getText().toString());
                        String mMaskDateValue = mMaskDateChequeDate.getText().toString();
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date FD = simpleDateFormat1.parse(mMaskDateValue);
                        mPaymentDetails.put("chequeDate", simpleDateFormat2.format(FD));
                    }
                    break;
                }
            }
            // paymentDetails is attached last, so a failure above leaves the key out of the
            // payload.
            mParams.put("paymentDetails", mPaymentDetails);
        } catch (Exception e) {
        }


        // POST with mParams as the JSON body; the response is handled on the main thread by
        // Volley.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                mAOUrl, mParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any parsed response slides the payment sheet away before its content is
                        // handled.
                        mLinFilterPart.startAnimation(slideDownAnimation);
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        try {
                            AppApplication mApplication = (AppApplication) mMainActivity.getApplication();
                            // status 0 with a failed result, and any outcome that is not a
                            // netBanking redirect, hand the result JSON to the activity's
                            // displayViewOther with id 38; status -1 shows the server message in a
                            // Failed dialog.
                            if (response.optInt("status") == 0) {
                                JSONObject mResult = response.optJSONObject("result");
                                String mStatus = mResult.optString("status");
                                if (mStatus.equalsIgnoreCase("failed")) {
                                    Bundle args = new Bundle();
                                    args.putString("resultObject", mResult.toString());
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, args);
                                } else {
                                    // Only netBanking pay_now expects redirectionLinks; an empty
                                    // array falls back to the result screen.
                                    if ((mPaymentMode.equalsIgnoreCase("netBanking")) && (mPaymentOption.equalsIgnoreCase("pay_now"))) {
                                        JSONObject mObje = response.optJSONObject("result");
                                        JSONArray mArray = mObje.optJSONObject("data").optJSONArray("redirectionLinks");
                                        if (mArray.length() > 0) {
                                            // The link arrives as an anchor tag: for <a
                                            // href='U'>label</a>, dropping the opening text and
                                            // </a> leaves U'>label, and splitting on the single
                                            // quote keeps U.
                                            String mRaw = mArray.getString(0);
                                            mRaw = mRaw.replace("<a href='", "");
                                            mRaw = mRaw.replace("</a>", "");
                                            String[] mSeparator = mRaw.split("'");
                                            Intent intent = new Intent(mMainActivity, PaymentActivity.class);
                                            intent.putExtra("raw_data", mSeparator[0]);
                                            intent.putExtra("type", "pay_now");
                                            // PaymentActivity is started for a result with request
                                            // code 500 and type pay_now.
                                            startActivityForResult(intent, 500);
                                        } else {
                                            Bundle args = new Bundle();
                                            args.putString("resultObject", mResult.toString());
                                            mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, args);
                                        }
                                    } else {
                                        Bundle args = new Bundle();
                                        args.putString("resultObject", mResult.toString());
                                        mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, args);
                                    }
                                }
                            } else if (response.optInt("status") == -1) {
                                mApplication.showCommonDailog(mMainActivity, "Failed", response.optString("message"), "message");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        // An error body is parsed as JSON and its error field toasted; a body that
                        // is not JSON is only logged. Connection loss shows the no-internet text,
                        // and other errors show nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject mObj = new JSONObject(er.getMessage());
                                Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            // The same fixed User-Agent and session cookie, built from the stored server token and
            // token ID, go with every request in this class.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // Timeout is 50 seconds. retry reacts to a 401 by showing the session-expired dialog
        // and rethrowing, which ends Volley's retries.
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
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Copies mandate id, code, amount, investor name and the pay-first-instalment flag from the
     * selected mandate rows into paymentDetails. Every selected row is written in turn, so the
     * last one wins; with none selected nothing is added, and any exception is swallowed.
     */
    private void setMandateData(JSONObject paymentDetails) {
        try {
            String mSelectedMandateId = "";
            for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                if (mMandateAdapter.mHashSelection.get(i)) {
                    JSONObject mObj = mMandateAdapter.mDataList.get(i);
                    mSelectedMandateId = mObj.optString("mandateId");
                    paymentDetails.put("mandateId", mSelectedMandateId);
                    paymentDetails.put("mandateCode", mObj.optString("mandateCode"));
                    paymentDetails.put("mandateAmount", mObj.optString("amount"));
                    paymentDetails.put("investorName", mObj.optString("investorName"));
                    // payFirstInstallment mirrors the pay-now checkbox, the same box that decided
                    // in checkValidation whether the payment sheet opened.
                    paymentDetails.put("payFirstInstallment", mCheckboxPayNow.isChecked());
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Fetches the applicant's banks by IIN as a GET query string. A parsed response replaces
     * mBankList and fills the adapter with mode netBanking, whatever checkbox is ticked; a
     * malformed body is dropped without a message.
     */
    private void getBankList(String mSelectedIinNo) {
        String mParamsURL = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mSelectedUid = "";
            String mSelectedLvl = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mSelectedUid = AppApplication.mJsonObjectClient.optString("uid");
                mSelectedLvl = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mSelectedUid = mSession.getUid();
                mSelectedLvl = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mSelectedUid);
            mSelectedUserObj.put("levelNo", mSelectedLvl);
            // The selected user JSON is appended as raw text after selectedUser, alongside the IIN
            // and investor uid.
            mParamsURL = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_NSE_BANKS +
                    "iinNo=" + mSelectedIinNo + "&investorUid=" + mSelectedUid + "&selectedUser=" + mSelectedUserObj.toString();
        } catch (Exception e) {
        }

        StringRequest stringRequest = new StringRequest(mParamsURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String mResponse) {
                        try {
                            // Expected shape is result.data as an array, one object per bank.
                            JSONObject mObjRoot = new JSONObject(mResponse);
                            JSONObject mObj = mObjRoot.optJSONObject("result");
                            JSONArray mArray = mObj.optJSONArray("data");
                            // A new list replaces the old one, so banks from a previous applicant
                            // do not remain.
                            mBankList = new ArrayList<>();
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject mObj2 = mArray.optJSONObject(i);
                                mBankList.add(mObj2);
                            }
                            // The adapter is refreshed on every successful load, even before any
                            // payment mode is chosen.
                            mBankAdapter.updateList(mBankList, "netBanking");
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the order request; a non-JSON body is only
                        // logged.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject mObj = new JSONObject(er.getMessage());
                                Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        } else {
                            error.getLocalizedMessage();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // Same 50-second timeout and 401 dialog as the order request.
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches mandates for the IIN as of today's date. Only status 0 replaces mMandateList; the
     * finally block then always refreshes the mandate adapter, adding one empty object with mode
     * NoMandate when the list is empty, so the adapter is never given zero rows.
     */
    private void getMandateList(String mSelectedIinNo) {
        String mParamsURL = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mSelectedUid = "";
            String mSelectedLvl = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mSelectedUid = AppApplication.mJsonObjectClient.optString("uid");
                mSelectedLvl = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mSelectedUid = mSession.getUid();
                mSelectedLvl = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mSelectedUid);
            mSelectedUserObj.put("levelNo", mSelectedLvl);
            // Today's date as yyyy-MM-dd is sent as paymentDate.
            final String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            mParamsURL = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_MANDATE_BANKS +
                    "iinNo=" + mSelectedIinNo + "&paymentDate=" + currentDateandTime + "&investorUid=" + mSelectedUid + "&selectedUser=" + mSelectedUserObj.toString();
        } catch (Exception e) {
        }
        StringRequest stringRequest = new StringRequest(mParamsURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String mResponse) {
                        try {
                            JSONObject mObjRoot = new JSONObject(mResponse);
                            // A non-zero status keeps the previous mandate list, which the finally
                            // block shows again.
                            if (mObjRoot.optInt("status") == 0) {
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                JSONArray mArray = mObj.optJSONArray("data");
                                mMandateList = new ArrayList<>();
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject mObj2 = mArray.optJSONObject(i);
                                    mMandateList.add(mObj2);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // The blank entry counts toward size afterwards, so if a later call
                            // keeps this list, it is shown again in Mandate mode with one empty
                            // row.
                            if (mMandateList.size() == 0) {
                                mMandateList.add(new JSONObject());
                                mMandateAdapter.updateList(mMandateList, "NoMandate");
                            } else {
                                mMandateAdapter.updateList(mMandateList, "Mandate");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject mObj = new JSONObject(er.getMessage());
                                Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        } else {
                            error.getLocalizedMessage();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // Same timeout and 401 handling as the other requests.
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(mMainActivity);
        requestQueue.add(stringRequest);
    }

    /**
     * Parses dd-MM-yyyy strictly and returns true only when the date is not after now; parse gives
     * midnight, so today passes. An unparsable string returns false.
     */
    public boolean validateDateFormat(String mDate) {
        String CHECK_DATE_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(CHECK_DATE_FORMAT);
        // Non-lenient parsing rejects overflow such as day 32 or month 13 instead of rolling it
        // into the next month or year.
        dateFormat.setLenient(false);
        try {
            Date formatedDate = dateFormat.parse(mDate);
            Date currentDate = new Date();

            if (currentDate.getTime() >= formatedDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }


    /**
     * Fills the start-day spinner from mSIPDateArray and selects the allowed day nearest on or
     * after today plus eight days, falling back to the first day. The end-day spinner shares the
     * adapter, mirrors the start day and is disabled. It also sets mDateAfter8days, which setYear
     * reads, so it must run before setMonth.
     */
    private void setDate() {
        try {
            ArrayList<String> dateList = new ArrayList<String>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Zero padding makes entries match the dd part of a formatted date: 5 becomes 05.
                // A non-numeric entry throws and the catch ends setup early.
                dateList.add(String.format("%02d", Integer.parseInt(mSIPDateArray.getString(i))));
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, R.layout.spinner_item, dateList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(spinnerArrayAdapter);
            int selectedDateArrayIndex = 0;
            // mCalendar and mDateAfter8days are refreshed on every call, so the earliest start
            // moves with the current date.
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = formatter.format(mCalendar.getTime());
            String[] currentYearMonthDate = mDateAfter8days.split("-");

            // Eight days out is day 12 and allowed days are 1, 10 and 20: 12 is absent, the loop
            // passes 01 and 10 and selects 20. If every allowed day is earlier, position 0 ends up
            // selected.
            if (dateList.contains(currentYearMonthDate[2])) {
                int spinnerPosition = spinnerArrayAdapter.getPosition(currentYearMonthDate[2]);
                selectedDateArrayIndex = spinnerPosition;
                mSpDate.setSelection(spinnerPosition);

            } else {
                for (int i = 0; i < dateList.size(); i++) {

                    int mDateValue = Integer.parseInt(currentYearMonthDate[2]);
                    if (Integer.parseInt(dateList.get(i)) >= mDateValue) {
                        mSpDate.setSelection(i);
                        selectedDateArrayIndex = i;
                        break;

                    } else {
                        mSpDate.setSelection(0);
                    }

                }
            }
            // The end day always equals the start day; only the end month and year can be chosen.
            mSpDate2.setAdapter(spinnerArrayAdapter);
            mSpDate2.setSelection(selectedDateArrayIndex);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds mSeletedDate from all three start spinners and copies the day to
                    // the end-day spinner, whose own listener then rebuilds mSeletedEndDate.
                    String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    String strYear = mSpYear.getSelectedItem().toString();
                    mSeletedDate = strYear + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                    int selectedDateArrayIndex = mSpDate.getSelectedItemPosition();
                    mSpDate2.setSelection(selectedDateArrayIndex);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the end month and year spinners, so those must have adapters before
                    // this fires.
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String strYear = mSpYear2.getSelectedItem().toString();
                    mSeletedEndDate = strYear + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers three start months: the month of today plus eight days and the two after it. Their
     * two-digit numbers go to mMonthListNumber and their short names to the spinner; distinct
     * years go to mYearList, so when eight days out falls in November or December the list holds
     * that year and the next. setYear runs once the year list is ready.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> mLsDate = new ArrayList<>();
            ArrayList<String> mMonthList = new ArrayList<>();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            String[] mMonth;
            // The eight-day shift matches mDateAfter8days, so the first month offered is the month
            // of the earliest allowed start.
            c.add(Calendar.DATE, 8);
            String mDate = formatter.format(c.getTime());
            mLsDate.add(mDate);
            // Calendar.add clamps the day to the new month's length, so starting from a 31st still
            // advances exactly one month each step.
            c.add(Calendar.MONTH, 1);
            mDate = formatter.format(c.getTime());
            mLsDate.add(mDate);
            c.add(Calendar.MONTH, 1);
            mDate = formatter.format(c.getTime());
            mLsDate.add(mDate);
            for (int i = 0; i < mLsDate.size(); i++) {
                mMonth = mLsDate.get(i).split("-");
                mMonthListNumber.add(mMonth[1]);
                mMonthList.add(formatMonth(mMonth[1]));
                int mYearInt = Integer.parseInt(mMonth[0]);
                // Years are stored as strings and de-duplicated; three months in one year give a
                // single entry, which locks the year spinner in setYear.
                if (!mYearList.contains("" + mYearInt)) {
                    mYearList.add("" + mYearInt);
                }
            }
            setYear();
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (getActivity(), R.layout.spinner_item, mMonthList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(spinnerArrayAdapter);
            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new start month rebuilds mSeletedDate with the current year and day
                    // selections.
                    String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * The end-month spinner lists all twelve months and preselects the month of today plus one
     * year and eight days, so a default end lies about a year after the earliest start.
     */
    private void setMonth2() {
        try {
            DecimalFormat formatter = new DecimalFormat("00");
            ArrayList<String> mMonthList = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String formatedMonthNumber = formatter.format(i);
                mMonthListNumber2.add(formatedMonthNumber);
                mMonthList.add(formatMonth(formatedMonthNumber));
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (getActivity(), R.layout.spinner_item, mMonthList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(spinnerArrayAdapter);
            Calendar c = Calendar.getInstance();   // this takes current date
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.DATE, 8);
            // MMM yields the same short name formatMonth produced for the spinner, both in the
            // default locale, so getPosition can find it.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MMM-dd");
            String formatedEndDate = formatter1.format(c.getTime());
            String[] mEndYearMon = formatedEndDate.split("-");
            int spinnerPosition = spinnerArrayAdapter.getPosition(mEndYearMon[1]);
            mSpMonth2.setSelection(spinnerPosition);
            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds mSeletedEndDate from the end year, month and the mirrored day.
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String strYear = mSpYear2.getSelectedItem().toString();
                    mSeletedEndDate = strYear + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Start-year spinner from mYearList, preselecting the year of mDateAfter8days; with one year
     * the spinner is locked. Its listener rebuilds mSeletedDate only when both the year and day
     * selections are past the first entry, since an ArrayAdapter's item id equals its position.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, R.layout.spinner_item, mYearList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(spinnerArrayAdapter);
            // split yields year, month and day; index 0 is the year looked up in the adapter.
            String[] mYear = mDateAfter8days.split("-");
            int spinnerPosition = spinnerArrayAdapter.getPosition(mYear[0]);
            mSpYear.setSelection(spinnerPosition);
            // A single year leaves nothing to choose, so the spinner is disabled.
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        long mYearId = mSpYear.getSelectedItemId();
                        long mDateId = mSpDate.getSelectedItemId();
                        // Item ids equal positions, so the date is rebuilt whenever both a year
                        // and a day are selected, the first entries included.
                        if ((mDateId >= 0) && (mYearId >= 0)) {
                            mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
                        }
                    } catch (NullPointerException e) {
                        // A NullPointerException, such as one raised before another spinner has a
                        // selection, is printed and ignored.
                        System.out.println(e.getLocalizedMessage());
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * End years run from the year of today plus one year, one month and eight days up to 2099
     * inclusive; late in the year the shifts cross a new year, so the list starts two years ahead.
     * Nothing is preselected, so the first year shows.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar c = Calendar.getInstance();   // this takes current date
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = formatter.format(c.getTime());
            String[] mNextYear = strDate.split("-");
            int nextStartYear = Integer.parseInt(mNextYear[0]);
            // 2099 is also the year placePurchageNSE sends for an until-cancelled SIP.
            int maxYearSpan = 2099;
            for (int i = nextStartYear; i <= maxYearSpan; i++) {
                mYearList2.add("" + i);
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, R.layout.spinner_item, mYearList2);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear2.setAdapter(spinnerArrayAdapter);
            // Any end-year change rebuilds mSeletedEndDate with the current end month and day.
            mSpYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String month = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + month + "-" + mSpDate2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Turns a two-digit month into its short name in the default locale by parsing with MM and
     * formatting with MMM, so 03 gives March's abbreviation; a value that fails to parse is logged
     * and no name is produced.
     */
    public String formatMonth(String mNumber) {
        String mFormatMonth = "";
        SimpleDateFormat monthParse = new SimpleDateFormat("MM");
        SimpleDateFormat monthDisplay = new SimpleDateFormat("MMM");
        try {
            mFormatMonth = monthDisplay.format(monthParse.parse(mNumber));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFormatMonth;
    }

    /**
     * Loads the applicants for the selected user behind a progress dialog. With at least one, the
     * form and payment button appear and the IIN adapter is filled; if the adapter then reports a
     * selection, that IIN's banks and mandates load. With none, or on an error status or malformed
     * body, the form hides and the nothing-found text shows.
     */
    private void getINNList() {
        String url = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mClientUid = "";
            String mClientLvlNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid");
                mClientLvlNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mClientUid = mSession.getUid();
                mClientLvlNo = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mClientUid);
            mSelectedUserObj.put("levelNo", mClientLvlNo);
            JSONObject mComponent = new JSONObject();
            mComponent.put("componentName", "investOnline");
            // componentForLoader names the investOnline component, and the selected user goes in
            // as JSON text.
            String mParamsURL = "componentForLoader=" + mComponent.toString()
                    + "&investorUid=" + mClientUid + "&selectedUser=" + mSelectedUserObj.toString();
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INN_LIST + mParamsURL;
            // URLDecoder.decode runs over the whole assembled URL, turning any + into a space and
            // %xx escapes into characters before the request is sent.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        // The dialog is dismissed in both the success and error listeners.
        final ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mBar.dismiss();
                        List<JSONObject> mInnlist = new ArrayList<>();
                        String mSelectedINN = "";

                        try {
                            JSONObject mObjRoot = new JSONObject(response);
                            // status -1 toasts the server message; the finally block then hides
                            // the form because the list is still empty.
                            if (mObjRoot.optInt("status") == 0) {
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                JSONArray mArray = mObj.optJSONArray("data");
                                for (int i = 0; i < mArray.length(); i++) {
                                    mInnlist.add(mArray.getJSONObject(i));
                                }
                            } else if (mObjRoot.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, mObjRoot.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        } finally {
                            // The finally block decides visibility for every outcome, including
                            // exceptions while parsing.
                            if (mInnlist.size() > 0) {
                                mScrollViewMain.setVisibility(View.VISIBLE);
                                mTvChoosePaymentMode.setVisibility(View.VISIBLE);
                                mTvNothing.setVisibility(View.GONE);
                                mRecycleIINAdapter.updateList(mInnlist, "iin");
                                // Banks and mandates load here only if the adapter already reports
                                // a selection after updateList; otherwise an applicant tap loads
                                // them through checkValidationForIIn.
                                if ((mInnlist.size() > 0 && mRecycleIINAdapter.mHashSelection.containsValue(true))) {
                                    for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                                        if (mRecycleIINAdapter.mHashSelection.get(i)) {
                                            JSONObject mObj = mRecycleIINAdapter.mDataList.get(i);
                                            mSelectedINN = mObj.optString("iinNo");
                                        }
                                    }
                                    getBankList(mSelectedINN);
                                    getMandateList(mSelectedINN);
                                }
                            } else {
                                // No applicants means nothing can be ordered, so the form and
                                // payment button are hidden.
                                mTvChoosePaymentMode.setVisibility(View.GONE);
                                mScrollViewMain.setVisibility(View.GONE);
                                mTvNothing.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mObj = new JSONObject(er.getMessage());
                        Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(mMainActivity).add(request);
    }


    /**
     * Loads funds ordered by name. The finally block always calls setFundList, so a failed or
     * malformed response still leaves a spinner holding the placeholder, and mJsonFundList is
     * reset to match.
     */
    private void getFundList() {
        String url = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mClientUid = "";
            String mClientLvlNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid");
                mClientLvlNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mClientUid = mSession.getUid();
                mClientLvlNo = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mClientUid);
            mSelectedUserObj.put("levelNo", mClientLvlNo);
            JSONObject mComponent = new JSONObject();
            mComponent.put("componentName", "investOnline");
            // Sorting by name ascending is requested from the server; the spinner keeps that
            // order.
            String mParamsURL = "orderBy=name&orderByDesc=false&componentForLoader=" + mComponent.toString()
                    + "&investorUid=" + mClientUid + "&selectedUser=" + mSelectedUserObj.toString();
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_LIST_NSE + mParamsURL;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // mJsonFundList is rebuilt in step with the name list so spinner position
                        // minus one stays aligned.
                        mJsonFundList = new ArrayList<>();
                        List<String> fundNameList = new ArrayList<>();
                        try {
                            JSONObject mObjRoot = new JSONObject(response);
                            if (mObjRoot.optInt("status") == 0) {
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                JSONArray mArray = mObj.optJSONArray("data");
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject mObjData = mArray.getJSONObject(i);
                                    fundNameList.add(mObjData.optString("fundName"));
                                    mJsonFundList.add(mObjData);
                                }
                            } else if (mObjRoot.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, mObjRoot.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        } finally {
                            // setFundList also re-attaches the fund listener, which is how scheme
                            // loading is wired up.
                            setFundList(fundNameList);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mObj = new JSONObject(er.getMessage());
                        Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(mMainActivity).add(request);
    }

    /**
     * Loads scheme groups for the chosen fund, up to 1000 in one page, ordered by name. The fund
     * id goes in as a one-element filters array; with the placeholder fund it toasts and sends
     * nothing. The response always rebuilds mJsonTopSchemeList and the scheme spinner through
     * setTopSchemeList.
     */
    private void getSchemeList() {
        String url = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mClientUid = "";
            String mClientLvlNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid");
                mClientLvlNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mClientUid = mSession.getUid();
                mClientLvlNo = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mClientUid);
            mSelectedUserObj.put("levelNo", mClientLvlNo);
            JSONObject mComponent = new JSONObject();
            // This request names the newInvestmentTable component, unlike the investOnline
            // component used elsewhere.
            mComponent.put("componentName", "newInvestmentTable");

            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();

            int selectedFunpPosition = mSpFund.getSelectedItemPosition();
            // Fund position minus one indexes mJsonFundList past the Select Fund row.
            if (selectedFunpPosition > 0) {
                json.put("fundid", mJsonFundList.get(selectedFunpPosition - 1).optString("fundid"));
            } else {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
                return;
            }
            array.put(json);
            // The filters array is appended as JSON text; pageSize 1000 and currentPage 1 fetch
            // everything in one call.
            String mParamsURL = "filters=" + array + "&orderBy=schemeGroupName&orderByDesc=false&pageSize=1000&currentPage=1&componentForLoader=" + mComponent.toString()
                    + "&investorUid=" + mClientUid + "&selectedUser=" + mSelectedUserObj.toString();
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_LIST_NSE + mParamsURL;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The scheme list is replaced before parsing, so a failure leaves an empty
                        // list matching the placeholder-only spinner.
                        mJsonTopSchemeList = new ArrayList<>();
                        List<String> SchemeNameList = new ArrayList<>();
                        try {
                            JSONObject mObjRoot = new JSONObject(response);
                            if (mObjRoot.optInt("status") == 0) {
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                JSONArray mArray = mObj.optJSONArray("data");

                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject mObjData = mArray.getJSONObject(i);
                                    SchemeNameList.add(mObjData.optString("schemeGroupName"));
                                    mJsonTopSchemeList.add(mObjData);
                                }

                            } else if (mObjRoot.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, mObjRoot.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        } finally {
                            // Always rebuilding the spinner resets the scheme choice to the
                            // placeholder on every load.
                            setTopSchemeList(SchemeNameList);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mObj = new JSONObject(er.getMessage());
                        Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(mMainActivity).add(request);
    }

    /**
     * Loads folios for the IIN and the chosen scheme's schemeid; the finally block always rebuilds
     * the folio spinner, so New Folio is offered even when the call fails.
     */
    private void getFolioList(String mSelectedIinNo) {
        String url = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mSelectedUid = "";
            String mSelectedLvl = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mSelectedUid = AppApplication.mJsonObjectClient.optString("uid");
                mSelectedLvl = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mSelectedUid = mSession.getUid();
                mSelectedLvl = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mSelectedUid);
            mSelectedUserObj.put("levelNo", mSelectedLvl);
            // Scheme position minus one indexes mJsonTopSchemeList; this lookup uses schemeid,
            // where the type and detail requests use schemeGroupId.
            String mSchiD = mJsonTopSchemeList.get(mSpTopScheme.getSelectedItemPosition() - 1).optString("schemeid");
            String mParamsURL = "iinNo=" + mSelectedIinNo + "&schid=" + mSchiD + "&investorUid=" + mSelectedUid + "&selectedUser=" + mSelectedUserObj;
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE + mParamsURL;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // mJsonFolioList is rebuilt alongside the name list so folio position
                        // minus one keeps matching.
                        mJsonFolioList = new ArrayList<>();
                        List<String> folioNameList = new ArrayList<>();
                        try {
                            JSONObject mObjRoot = new JSONObject(response);
                            if (mObjRoot.optInt("status") == 0) {
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                JSONArray mArray = mObj.optJSONArray("data");
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject mObjData = mArray.getJSONObject(i);
                                    folioNameList.add(mObjData.optString("folioNo"));
                                    mJsonFolioList.add(mObjData);
                                }
                            } else if (mObjRoot.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, mObjRoot.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        } finally {
                            // setFolioList prepends New Folio, which placePurchageNSE treats as
                            // position 0.
                            setFolioList(folioNameList);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mObj = new JSONObject(er.getMessage());
                        Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(mMainActivity).add(request);
    }


    /**
     * Asks which investment types the chosen scheme group allows for the current subType. Status 0
     * shows the type row with only the allowed radios; an empty list shows the no-type message
     * instead, which checkValidation then treats as blocking.
     */
    private void getInvestmentType() {
        String url = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mClientUid = "";
            String mClientLvlNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid");
                mClientLvlNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mClientUid = mSession.getUid();
                mClientLvlNo = mSession.getLevelNo();
            }
            mSelectedUserObj.put("uid", mClientUid);
            mSelectedUserObj.put("levelNo", mClientLvlNo);
            // The group id comes from scheme position minus one, past the Select Scheme row.
            String mSchiD = mJsonTopSchemeList.get(mSpTopScheme.getSelectedItemPosition() - 1).optString("schemeGroupId");
            String mParamsURL = "schemeGroupId=" + mSchiD + "&subType=" + mPurchaseType + "&investorUid=" + mClientUid + "&selectedUser=" + mSelectedUserObj;
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + mParamsURL;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mObjRoot = new JSONObject(response);
                            if (mObjRoot.optInt("status") == 0) {
                                // The type row is shown for any status-0 reply, before its content
                                // is checked.
                                mLlSchemeType.setVisibility(View.VISIBLE);
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                // Allowed types sit at result.data.allowedInvestmentTypes as an
                                // array of codes.
                                JSONArray mArray = mObj.optJSONObject("data").optJSONArray("allowedInvestmentTypes");
                                RadioButton radioButton1 = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radio_layout_growth);
                                RadioButton radioButton2 = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radio_layout_dp);
                                RadioButton radioButton3 = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radio_layout_dr);
                                // All three radios are hidden first so only this reply's types end
                                // up visible.
                                radioButton1.setVisibility(View.GONE);
                                radioButton2.setVisibility(View.GONE);
                                radioButton3.setVisibility(View.GONE);
                                // G reveals the growth radio; D reveals both dividend radios, DP
                                // and DR; other codes reveal nothing.
                                if (mArray.length() > 0) {
                                    for (int i = 0; i < mArray.length(); i++) {
                                        String investmentType = mArray.getString(i);
                                        if (investmentType.equalsIgnoreCase("G")) {
                                            radioButton1.setVisibility(View.VISIBLE);
                                        }
                                        if (investmentType.equalsIgnoreCase("D")) {
                                            radioButton2.setVisibility(View.VISIBLE);
                                            radioButton3.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Clearing the message lets checkValidation pass its
                                    // available-type check.
                                    mTvErrorMessage.setVisibility(View.GONE);
                                    mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                                } else {
                                    // With no types the message blocks checkValidation and the SIP
                                    // block is hidden.
                                    mTvErrorMessage.setVisibility(View.VISIBLE);
                                    mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                                    mRadioGroupSchemeType.setVisibility(View.GONE);
                                    mLlHalpHart.setVisibility(View.GONE);
                                }
                            } else if (mObjRoot.optInt("status") == -1) {
                                // status -1 only toasts; the type row keeps its earlier state.
                                Toast.makeText(mMainActivity, mObjRoot.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mObj = new JSONObject(er.getMessage());
                        Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(mMainActivity).add(request);
    }

    /**
     * Fetches details for the scheme group, type and subType, then rebuilds the date, month and
     * year spinners and the frequency list. For G the first entry's frequencies are used; for
     * dividend types each entry adds its dividendFrequency. setDate runs before setMonth because
     * setYear reads mDateAfter8days. A non-zero status shows the not-available message and hides
     * the amount rows.
     */
    private void getSchemeDetails() {
        String url = "";
        try {
            JSONObject mSelectedUserObj = new JSONObject();
            String mClientUid = "";
            String mClientLvlNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mClientUid = AppApplication.mJsonObjectClient.optString("uid");
                mClientLvlNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mClientUid = mSession.getUid();
                mClientLvlNo = mSession.getLevelNo();
            }

            mSelectedUserObj.put("uid", mClientUid);
            mSelectedUserObj.put("levelNo", mClientLvlNo);
            JSONObject mComponent = new JSONObject();
            mComponent.put("componentName", "investOnline");
            int selectedTopSchemePosition = mSpTopScheme.getSelectedItemPosition();
            String mSchemeGroupID = "";
            // At position 0 the group id stays empty and the request is still sent.
            if (selectedTopSchemePosition > 0) {
                mSchemeGroupID = mJsonTopSchemeList.get(selectedTopSchemePosition - 1).optString("schemeGroupId");
            }
            // investmentType sends mSchemeType, which is empty until a type radio is chosen.
            String mParamsURL = "schemeGroupId=" + mSchemeGroupID + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType +
                    "&componentForLoader=" + mComponent.toString()
                    + "&investorUid=" + mClientUid + "&selectedUser=" + mSelectedUserObj.toString();
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + mParamsURL;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The frequency list and mSIPDateArray start fresh for every reply.
                        ArrayList frequncyList = new ArrayList();
                        mSIPDateArray = new JSONArray();
                        try {
                            JSONObject mObjRoot = new JSONObject(response);
                            if (mObjRoot.optInt("status") == 0 && mObjRoot.optJSONObject("result").optJSONArray("data").length() > 0) {
                                JSONObject mObj = mObjRoot.optJSONObject("result");
                                JSONArray mArray = mObj.optJSONArray("data");
                                if (mSchemeType.equalsIgnoreCase("G")) {
                                    // Only the first data entry supplies the allowed days, for
                                    // both growth and dividend types.
                                    JSONObject mSchemeObj = mArray.getJSONObject(0);
                                    mSIPDateArray = mSchemeObj.optJSONArray("daysOfTheMonth");
                                    JSONArray frequencyArray = mSchemeObj.getJSONArray("frequencies");
                                    for (int i = 0; i < frequencyArray.length(); i++) {
                                        // Each frequency is upper-cased and passed through the
                                        // activity's setUsername before display; setFrequently
                                        // later matches monthly ignoring case.
                                        String s = frequencyArray.getString(i).toUpperCase();
                                        frequncyList.add(mMainActivity.setUsername(s));
                                    }
                                    setDate();
                                    setMonth();
                                    setMonth2();
                                    setYear2();
                                } else {
                                    // Dividend types set up the date spinners the same way, then
                                    // collect one frequency per data entry.
                                    JSONObject mSchemeObj = mArray.getJSONObject(0);
                                    mSIPDateArray = mSchemeObj.optJSONArray("daysOfTheMonth");
                                    setDate();
                                    setMonth();
                                    setMonth2();
                                    setYear2();
                                    for (int i = 0; i < mArray.length(); i++) {
                                        JSONObject mJsonObject = mArray.getJSONObject(i);
                                        String freq = mJsonObject.optString("dividendFrequency");
                                        // Empty or literal null frequencies are added without
                                        // upper-casing.
                                        if (!((freq.equals("")) || (freq.equalsIgnoreCase("null")))) {
                                            freq = freq.toUpperCase();
                                        }
                                        frequncyList.add(mMainActivity.setUsername(freq));
                                    }
                                }
                                mTvErrorMessage.setVisibility(View.GONE);
                                // The mLlHalpHart block appears only for SIP; the amount and
                                // frequency row shows for both subTypes.
                                if (mPurchaseType.equalsIgnoreCase("SIP")) {
                                    mLlHalpHart.setVisibility(View.VISIBLE);
                                    mRelFreqAmount.setVisibility(View.VISIBLE);
                                } else {
                                    mLlHalpHart.setVisibility(View.GONE);
                                    mRelFreqAmount.setVisibility(View.VISIBLE);
                                }
                                // The frequency spinner is filled last, after all visibility
                                // changes.
                                setFrequently(frequncyList);
                            } else {
                                // Unavailable details show a message that checkValidation treats
                                // as blocking.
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
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mObj = new JSONObject(er.getMessage());
                        Toast.makeText(mMainActivity, mObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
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
                    AppApplication mApplication = (AppApplication) getActivity().getApplication();
                    mApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        AppApplication.requestQueue(mMainActivity).add(request);
    }


    /**
     * Prepends Select Fund at position 0 and installs the fund spinner. Choosing a real fund
     * requests its schemes and shows the scheme row while hiding the type, folio and amount rows
     * until later steps fill them; the placeholder hides all four.
     */
    private void setFundList(List<String> mFundNameList) {
        try {
            mFundNameList.add(0, "Select Fund");
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, android.R.layout.simple_spinner_item, mFundNameList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpFund.setAdapter(spinnerArrayAdapter);
            mSpFund.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Every real fund choice triggers a new scheme request, which resets the
                    // scheme spinner.
                    if (position != 0) {
                        getSchemeList();
                        mLlScheme.setVisibility(View.VISIBLE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);

                    } else {
                        // Back on the placeholder, all dependent rows are hidden again.
                        mLlScheme.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLlSchemeType.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Prepends Select Scheme. A real scheme shows the folio row, asks for its allowed types and
     * reloads folios, banks and mandates for the chosen applicant; the placeholder resets folios
     * to New Folio only and hides the type and SIP rows.
     */
    private void setTopSchemeList(List<String> mFundNameList) {
        try {
            mFundNameList.add(0, "Select Scheme");
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, android.R.layout.simple_spinner_item, mFundNameList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpTopScheme.setAdapter(spinnerArrayAdapter);
            mSpTopScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Without a chosen applicant, checkValidationForIIn only toasts and no folios
                    // load.
                    if (position != 0) {
                        mLlfolio.setVisibility(View.VISIBLE);
                        getInvestmentType();
                        checkValidationForIIn();
                    } else {
                        // An empty list still yields the New Folio row from setFolioList.
                        List<String> mFundNameList1 = new ArrayList<>();
                        setFolioList(mFundNameList1);
                        mLlSchemeType.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reads the selected IIN and loads folios, banks and mandates for it; without a selection it
     * toasts a fixed English prompt.
     */
    private void checkValidationForIIn() {
        if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
            String mSelectedIinNo = "";
            // The loop does not break, so the highest marked index supplies the IIN.
            for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                if (mRecycleIINAdapter.mHashSelection.get(i)) {
                    JSONObject mObj = mRecycleIINAdapter.mDataList.get(i);
                    mSelectedIinNo = mObj.optString("iinNo");
                }
            }
            // getFolioList reads the scheme spinner position minus one, so it expects a real
            // scheme to be chosen.
            getFolioList(mSelectedIinNo);
            getBankList(mSelectedIinNo);
            getMandateList(mSelectedIinNo);
        } else {
            Toast.makeText(mMainActivity, "Please select an applicant", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepends New Folio, so folio position minus one indexes mJsonFolioList; the listener does
     * nothing because placePurchageNSE reads the position when ordering.
     */
    private void setFolioList(List<String> mFundNameList) {
        try {
            mFundNameList.add(0, "New Folio");
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, android.R.layout.simple_spinner_item, mFundNameList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpFolio.setAdapter(spinnerArrayAdapter);
            mSpFolio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the given frequencies and preselects the first one equal to monthly ignoring case;
     * otherwise the first entry stays selected. placePurchageNSE sends the selected text in lower
     * case.
     */
    private void setFrequently(List<String> mFundNameList) {
        try {
            // The dropdown layout is used for both the closed and open views of this spinner.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (mMainActivity, R.layout.spinner_dropdown, mFundNameList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(spinnerArrayAdapter);
            // Only the first monthly match is selected, then the loop stops.
            for (int i = 0; i < mFundNameList.size(); i++) {
                if (mFundNameList.get(i).equalsIgnoreCase("monthly")) {
                    int spinnerPosition = i;
                    mSpFrequency.setSelection(spinnerPosition);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
