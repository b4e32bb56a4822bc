/*
 * Collects an additional SIP order for an existing holding and posts it to the
 * Config.PLACE_NSE_ORDER endpoint. onCreateView reads the "oldObject", "tranJsonObject" and
 * "transactionType" arguments, fills the frequency, day, month and year spinners from
 * tranJsonObject, and starts the bank and mandate list requests. Spinner listeners keep
 * mSeletedDate and mSeletedEndDate as yyyy-MM-dd strings. Every checkbox, radio and text change
 * goes through setButtonEnability, which sets mIsBuyButtonEnable. The place-order button runs
 * checkValidation, which either places the order at once or opens the slide-up payment panel whose
 * buy button calls placeSipNSE. The edit icon fetches schemes, and getAllTransectionTypes then
 * reloads tranJsonObject and rebuilds the spinners.
 */
package lorvabex.client.fragments.transection.additional.sip;

import android.app.Dialog;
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
import android.widget.Button;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.RecycleBankAdapter;
import lorvabex.client.adapter.RecycleMandateAdapter;
import lorvabex.client.fragments.others.ToolbarFragment;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.customView.CustomDialog;
import lorvabex.utils.edittext.MaskedEditText;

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
 * Implements View.OnClickListener so that one onClick switch serves the close icon, the popup date
 * label, the four payment-mode checkboxes, place order, the scheme edit icon and the buy button.
 */
public class FragAdditionalSipNse extends Fragment implements View.OnClickListener {
    private ToolbarFragment mFragToolBar;

    private ClientActivity mActivity;
    private RequestQueue requestQueue;
    /**
     * Transaction settings for the current scheme: "frequencies", "sipDates", "investmentType" and
     * "allowedInvestmentTypes". It is parsed from the arguments and replaced by
     * getAllTransectionTypes when another scheme is chosen. The spinner setup methods all read it.
     */
    private JSONObject tranJsonObject;
    /**
     * Upper-cased frequency codes in the same order as the mSpFrequency entries, so a spinner
     * position indexes this list directly in setSelectedDate and placeSipNSE.
     */
    private ArrayList<String> mFrequencyList;
    private LinearLayout mLlDatePicker;
    private LinearLayout mLlDropDownDate;
    private Spinner mSpFrequency;
    private Spinner mSpMandate;
    private Spinner mSpDate, mSpMonth, mSpYear, mSpDate2, mSpMonth2, mSpYear2;
    /**
     * mMonthListNumber holds the two-digit month numbers behind the three labels of the
     * start-month spinner. mMonthListNumber2 always holds "01" to "12" for the end-month spinner.
     * mYearList and mYearList2 back the two year spinners.
     */
    private ArrayList<String> mMonthListNumber, mYearList, mYearList2,
            mMonthListNumber2;
    private AppApplication mAppApplication;
    private ArrayList<JSONObject> mSchemeList, mMandateList;
    /**
     * mOldJsonObject is the existing holding from the arguments and supplies folio, IIN, fund id
     * and the default scheme. mObjNewScheme is the scheme picked in the change dialog. It stays
     * null until a pick is made and is set back to null when that scheme does not allow this
     * transaction type. placeSipNSE uses mObjNewScheme in place of the old scheme whenever it is
     * non-null.
     */
    private JSONObject mBankObj, mOldJsonObject, mObjNewScheme;
    private TextView mTvChoosePayment, mTvcardview_top_name_color;
    private CheckBox mCheckboxPayNow, mCheckBoxUntill, mCheckBox1, mCheckBox2, mCheckBox3, mCheckBox4;
    private RadioGroup mRadioGroup1, mRadioGroupSchemeType;
    private RadioButton mRadioButton1, mRadioButton2;
    private EditText mEtAmount, mEtTransferNo, mEtChequeNumber;
    private MaskedEditText mMaskDate, mMaskDateChequeDate;
    private LinearLayout mLinerCheckBox1, mLinerCheckBox2, mLinerCheckBox3, mLinerCheckBox4, mLinerDate, mLinerCheque, mLinerChequeDate;
    private ArrayList<JSONObject> mBankList;
    private RecycleBankAdapter mBankAdapter;
    private RecycleMandateAdapter mMandateAdapter;
    /**
     * mPaymentMode is "netBanking", "Mandate", "RTGS", "cheque", or empty when no checkbox is
     * ticked. mPaymentOption is set by the radio group to pay_now, email, pay_later or
     * already_paid, depending on the mode.
     */
    private String mPaymentOption = "", mPaymentMode = "";
    /**
     * mIsBuyButtonEnable is the only gate on the buy button and is written only by
     * setButtonEnability. mHasShowPopDatePicker is true for daily and weekly frequencies, where
     * the start date comes from the popup picker and not from the spinners.
     */
    private boolean mIsBuyButtonEnable = false, mHasShowPopDatePicker;
    private AppSession mSession;
    private Calendar mCalendar;
    /**
     * mSeletedDate and mSeletedEndDate are built as year-month-day strings by the spinner
     * listeners, and stay empty until one of those listeners fires. mDateAfter8days holds today
     * plus eight days as yyyy-MM-dd and is written by setDate and checkValidation.
     */
    private String mSeletedDate = "", mSeletedEndDate = "",
            mSelectedMandateId = "", mDateAfter8days = "";
    private LinearLayout mLinerPaymentOption, mLinerBankList,
            mLinerSipEndDate;
    private TextView mTvBuy, mTvPopDate, mTvListLavel, mTvLavelSchemeType;
    private Animation slideDownAnimation, slideUpAnimation;
    private RelativeLayout mRelFilterMain;
    private ScrollView mLinFilterPart;
    /**
     * mTransactionType comes from the arguments and is matched against allowedInvestmentTypes.
     * mSchemeType is "G", "DP" or "DR" and is sent as item.investmentType.
     */
    private String mTransactionType = "", mSchemeType = "";
    private String schemeName = "";
    /**
     * This field and mAppApplication are assigned the same application object in onAttach.
     */
    private AppApplication mAppplication;
    /**
     * Start date chosen in the popup picker, as yyyy-MM-dd. checkValidation copies it into
     * mSeletedDate when the popup mode is active.
     */
    private String mPopUpStartDate = "";

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // Only a ClientActivity host fills mActivity, mSession and the application fields. Nearly
        // every method dereferences them, so the fragment depends on being hosted by
        // ClientActivity.
        if (mContext instanceof ClientActivity) {
            mActivity = (ClientActivity) mContext;
            mSession = AppSession.getInstance((ClientActivity) mActivity);
            mAppplication =(AppApplication) ((ClientActivity) mActivity).getApplication();
            mAppApplication = mAppplication;
        }
    }

    /**
     * Each flag is true only when its masked field holds a full dd-MM-yyyy date that
     * validateDateFormat accepts: mIsRightDateFormateForMask1 for the RTGS transfer date and
     * mIsRightDateFormateForMask2 for the cheque date. setButtonEnability reads them instead of
     * parsing the text again.
     */
    private boolean mIsRightDateFormateForMask1 = false, mIsRightDateFormateForMask2 = false;

    @Override
    public void onStop() {
        super.onStop();

        // Hides the payment panel, so it is closed when the user comes back to this screen.
        mRelFilterMain.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any error marker the transfer-date watcher left on mMaskDate.
        mMaskDate.setError(null);
        if (mActivity != null)
            FirebaseAnalytics.getInstance(mActivity).setCurrentScreen(mActivity, getClass().getSimpleName(), null);
    }

    private void setUpToolBar() {
        // The toolbar is a child fragment declared in the layout. The title and flags are applied
        // only when it is found.
        mFragToolBar = (lorvabex.client.fragments.others.ToolbarFragment) getChildFragmentManager()
                .findFragmentById(R.id.frag_toolBar);
        if (null != mFragToolBar) {
            mFragToolBar.setUpToolBar(getResources().getString(R.string.toolBar_title_sip_nse), true, false, false, false, false, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_additional_sip_nse, container, false);
        // Called right after inflating, because the toolbar is looked up through the child
        // fragment manager.
        setUpToolBar();

        mLlDropDownDate = (LinearLayout) mView.findViewById(R.id.llDropDownDate);
        mLlDatePicker = (LinearLayout) mView.findViewById(R.id.llDatePicker);
        mTvPopDate = (TextView) mView.findViewById(R.id.tvSetDate);

        TextView mTvUserName = (TextView) mView.findViewById(R.id.user_name);
        TextView mTvSchamePan = (TextView) mView.findViewById(R.id.tvINN);
        TextView mTvFolio = (TextView) mView.findViewById(R.id.tvFolio);
        mTvcardview_top_name_color = (TextView) mView.findViewById(R.id.cardview_top_name_color);

        mEtAmount = (EditText) mView.findViewById(R.id.amount);
        mMaskDate = (MaskedEditText) mView.findViewById(R.id.et_date);
        mMaskDateChequeDate = (MaskedEditText) mView.findViewById(R.id.et_cheque_date);
        mEtChequeNumber = (EditText) mView.findViewById(R.id.et_cheque_number);

        mEtAmount = (EditText) mView.findViewById(R.id.amount);
        mSpMandate = (Spinner) mView.findViewById(R.id.select_mendate);

        mSpFrequency = (Spinner) mView.findViewById(R.id.select_frequently);
        mSpDate = (Spinner) mView.findViewById(R.id.select_date);
        mSpMonth = (Spinner) mView.findViewById(R.id.select_month);
        mSpYear = (Spinner) mView.findViewById(R.id.select_year);

        mSpDate2 = (Spinner) mView.findViewById(R.id.select_date_2);
        mSpMonth2 = (Spinner) mView.findViewById(R.id.select_month_2);
        mSpYear2 = (Spinner) mView.findViewById(R.id.select_year_2);

        mCheckboxPayNow = (CheckBox) mView.findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = (CheckBox) mView.findViewById(R.id.checkboxUntill);

        mLinerSipEndDate = (LinearLayout) mView.findViewById(R.id.linerSipEndDate);
        mSchemeList = new ArrayList<>();
        mMandateList = new ArrayList<>();
        mBankList = new ArrayList<>();

        mTvBuy = (TextView) mView.findViewById(R.id.buy);
        mEtTransferNo = (EditText) mView.findViewById(R.id.tranfer_no);
        mTvListLavel = (TextView) mView.findViewById(R.id.bank_list_lavel);
        mRadioGroup1 = (RadioGroup) mView.findViewById(R.id.radioGroup1);
        mRadioButton1 = (RadioButton) mView.findViewById(R.id.radioButton1);
        mRadioButton2 = (RadioButton) mView.findViewById(R.id.radioButton2);

        mLinerPaymentOption = (LinearLayout) mView.findViewById(R.id.linerPaymentOption);
        mLinerBankList = (LinearLayout) mView.findViewById(R.id.linerBankList);
        mLinerDate = (LinearLayout) mView.findViewById(R.id.linerDate);
        mLinerCheque = (LinearLayout) mView.findViewById(R.id.linerCheque);
        mLinerChequeDate = (LinearLayout) mView.findViewById(R.id.linerChequeDate);

        // All payment-specific rows start hidden. The payment-mode checkbox handlers in onClick
        // decide which ones appear.
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLinerDate.setVisibility(View.GONE);
        mLinerCheque.setVisibility(View.GONE);
        mLinerChequeDate.setVisibility(View.GONE);

        mRelFilterMain = (RelativeLayout) mView.findViewById(R.id.rel_filter_main);
        mLinFilterPart = (ScrollView) mView.findViewById(R.id.lin_filter_part1);

        // mRelFilterMain is the payment panel overlay. checkValidation shows it and slides
        // mLinFilterPart up. The slide-down listener hides it again only once the animation ends.
        mRelFilterMain.setVisibility(View.GONE);
        slideUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);

        mView.findViewById(R.id.close).setOnClickListener(this);
        mTvChoosePayment = (TextView) mView.findViewById(R.id.placeOrder);

        mView.findViewById(R.id.ivEdit).setOnClickListener(this);
        mTvChoosePayment.setOnClickListener(this);
        mView.findViewById(R.id.buy).setOnClickListener(this);


        mLinerCheckBox1 = (LinearLayout) mView.findViewById(R.id.liner_checkBox1);
        mLinerCheckBox2 = (LinearLayout) mView.findViewById(R.id.liner_checkBox2);
        mLinerCheckBox3 = (LinearLayout) mView.findViewById(R.id.liner_checkBox3);
        mLinerCheckBox4 = (LinearLayout) mView.findViewById(R.id.liner_checkBox4);

        mCheckBox1 = (CheckBox) mView.findViewById(R.id.checkBox1);
        mCheckBox2 = (CheckBox) mView.findViewById(R.id.checkBox2);
        mCheckBox3 = (CheckBox) mView.findViewById(R.id.checkBox3);
        mCheckBox4 = (CheckBox) mView.findViewById(R.id.checkBox4);
        mCheckBox1.setOnClickListener(this);
        mCheckBox2.setOnClickListener(this);
        mCheckBox3.setOnClickListener(this);
        mCheckBox4.setOnClickListener(this);


        mMandateList = new ArrayList<>();
        // Ticking "until cancelled" hides the end-date row. checkValidation then skips the
        // one-year check, and placeSipNSE sends a 2099 end date.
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
        // This checkbox only changes the label of the place-order button here. checkValidation
        // reads it to choose between opening the payment panel and placing a mandate order at
        // once, and placeSipNSE sends it as payFirstInstallment.
        mCheckboxPayNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTvChoosePayment.setText(getString(R.string.Choose_Payment_Mode));
                } else {
                    mTvChoosePayment.setText(getString(R.string.place_order));
                }
            }
        });

        RecyclerView recyclerListBank = (RecyclerView) mView.findViewById(R.id.recyclerListBank);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerListBank.setLayoutManager(linearLayoutManager);
        recyclerListBank.setHasFixedSize(true);

        RecyclerView recyclerListMandate = (RecyclerView) mView.findViewById(R.id.recyclerListMandate);
        LinearLayoutManager linearLayoutManagerMandate = new LinearLayoutManager(mActivity);
        linearLayoutManagerMandate.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerListMandate.setLayoutManager(linearLayoutManagerMandate);
        recyclerListMandate.setHasFixedSize(true);

        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The full display width is passed to both adapters as their column width.
        int columnWidth = display.getWidth();

        // Bank selection is kept in the adapter's mHashSelection, so each click re-runs
        // setButtonEnability. Modes that need a bank can then enable buy.
        mBankAdapter = new RecycleBankAdapter(mActivity, new ArrayList<JSONObject>(), columnWidth, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    setButtonEnability();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        // The mandate selection itself lives in this adapter's mHashSelection. checkValidation
        // reads it to require a mandate before any order is placed.
        mMandateAdapter = new RecycleMandateAdapter(mActivity, new ArrayList<JSONObject>(), columnWidth, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    JSONObject mInvestorMandate = mMandateAdapter.mDataList.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerListBank.setAdapter(mBankAdapter);
        recyclerListMandate.setAdapter(mMandateAdapter);
        // What the two radios mean depends on mPaymentMode. For netBanking they set pay_now or
        // email. For RTGS they set pay_later or already_paid, and already_paid also shows the
        // transfer date row. Under Mandate or cheque mPaymentOption is left unchanged.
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
        mSchemeList = new ArrayList<>();

        // The arguments carry the holding and the transaction settings as JSON strings. A
        // JSONException is only logged and leaves the later fields unset. tranJsonObject must be
        // set for setInvestmentType below to work.
        Bundle mSchemeJsobObject = getArguments();
        if (mSchemeJsobObject != null) {
            try {
                mOldJsonObject = new JSONObject(mSchemeJsobObject.getString("oldObject"));
                tranJsonObject = new JSONObject(mSchemeJsobObject.getString("tranJsonObject"));
                mTransactionType = mSchemeJsobObject.getString("transactionType");


                mTvUserName.setText(mOldJsonObject.optString("applicant_name"));
                mTvcardview_top_name_color.setText(mOldJsonObject.optString("schemeName"));
                mTvSchamePan.setText(mOldJsonObject.optString("iinNo"));
                mTvFolio.setText(mOldJsonObject.optString("folioNo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mTvLavelSchemeType = (TextView) mView.findViewById(R.id.tvLavelSchemeType);
        mRadioGroupSchemeType = (RadioGroup) mView.findViewById(R.id.radioGroupSchemeType);
        // The scheme-type label and group stay hidden until setInvestmentType decides from
        // tranJsonObject whether a choice is needed.
        mRadioGroupSchemeType.setVisibility(View.GONE);

        mTvLavelSchemeType.setVisibility(View.GONE);
        // Maps the checked radio to the code sent as item.investmentType. Only DP and DR are ever
        // made visible, in setInvestmentType.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioGeneral:
                        mSchemeType = "G";
                        break;
                    case R.id.radioDp:
                        mSchemeType = "DP";
                        break;
                    case R.id.radioDr:
                        mSchemeType = "DR";
                        break;
                }

            }
        });
        // Must come after mRadioGroupSchemeType and mTvLavelSchemeType are looked up, because it
        // changes their visibility.
        setInvestmentType();
        // Validates the RTGS transfer date as the user types. Deletions return early, so
        // backspacing does not re-flag the field. Only a 10-character text, which is a full
        // dd-MM-yyyy date, is checked. Any shorter text clears the flag and marks the field.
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
                int afterTextChangedLength = s.length();
                // Comparing lengths captured in beforeTextChanged tells deletions apart: going
                // from 10 to 9 characters returns here, and going from 9 to 10 runs the checks.
                if (beforeTextChangedLength > afterTextChangedLength) {
                    return;
                }
                String formattedDate = s.toString();
                if (formattedDate.length() == 10) {
                    boolean isDateFormat = validateDateFormat(formattedDate);
                    if (isDateFormat) {
                        mIsRightDateFormateForMask1 = true;
                        setButtonEnability();
                    } else {
                        mIsRightDateFormateForMask1 = false;
                        // An empty error string puts the error marker on the field without a
                        // message, and requestFocus keeps the cursor there.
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
        // Same rules as the transfer-date watcher, applied to the cheque date and to
        // mIsRightDateFormateForMask2.
        mMaskDateChequeDate.addTextChangedListener(new TextWatcher() {
            int beforeTextChangedLength;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextChangedLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int afterTextChangedLength = s.length();
                if (beforeTextChangedLength > afterTextChangedLength) {
                    return;
                }
                String formattedDate = s.toString();
                if (formattedDate.length() == 10) {

                    boolean isDateFormat = validateDateFormat(formattedDate);
                    if (isDateFormat) {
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

        // Hiding the overlay in onAnimationEnd instead of at once lets the slide-down animation
        // play before the panel disappears.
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

        // The UTR number is required for RTGS already_paid, so every edit re-runs the buy-button
        // check.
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

        // The cheque number is required for cheque mode, so every edit re-runs the buy-button
        // check.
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

        // The date label opens the popup picker used for daily and weekly frequencies.
        mView.findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        // Order matters here. setFrequently decides between popup and dropdown dates. setDate
        // fills the day lists and sets mDateAfter8days, which setMonth then reads through setYear
        // to preselect a year. setMonth2 fills mMonthListNumber2, which the end-date listeners
        // need.
        setFrequently();
        setDate();
        setMonth();
        setMonth2();
        setYear2();
        // mPaymentMode is still empty at this point, so no branch runs and mIsBuyButtonEnable
        // keeps its initial false.
        setButtonEnability();
        // Both lists load without a loader on first show. The payment-mode handlers reload banks
        // with a loader only if this first load left mBankList empty.
        getBankList(false);
        getMandateList(false);


        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Closing the panel only starts the slide-down. The animation listener hides
                // mRelFilterMain when it ends.
                mLinFilterPart.startAnimation(slideDownAnimation);
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;

            // The four checkboxes act as one exclusive choice. Ticking one highlights its row,
            // unticks the others and sets mPaymentMode. Unticking the current one clears all four,
            // empties the mode and hides every payment row.
            case R.id.checkBox1:


                if (mCheckBox1.isChecked()) {


                    mLinerCheckBox1.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(true);
                    mCheckBox2.setChecked(false);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    // Net banking relabels the radios as pay now and send payment, and clears them
                    // so the user has to choose again. The bank list is reused if it is already
                    // loaded and fetched with a loader otherwise.
                    mPaymentMode = "netBanking";
                    mTvListLavel.setText(getString(R.string.Choose_Bank));
                    mRadioButton1.setText(getString(R.string.Pay_Now));
                    mRadioButton2.setText(getString(R.string.Send_Payment));
                    mRadioButton1.setChecked(false);
                    mRadioButton2.setChecked(false);
                    if (mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    } else {
                        getBankList(true);
                    }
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

            case R.id.checkBox2:

                if (mCheckBox2.isChecked()) {


                    mLinerCheckBox1.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox2.setBackgroundResource(R.drawable.selected_payment_mode);
                    mLinerCheckBox3.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mLinerCheckBox4.setBackgroundResource(R.drawable.unselected_payment_mode);
                    mCheckBox1.setChecked(false);
                    mCheckBox2.setChecked(true);
                    mCheckBox3.setChecked(false);
                    mCheckBox4.setChecked(false);
                    // Mandate mode shows no bank list, options or date rows. setButtonEnability
                    // enables buy for it as soon as the checkbox is ticked.
                    mPaymentMode = "Mandate";
                    mLinerBankList.setVisibility(View.GONE);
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


            case R.id.checkBox3:

                if (mCheckBox3.isChecked()) {
                    // RTGS relabels the radios as pay later and already paid, and clears them. The
                    // transfer date row appears only after already paid is chosen.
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
                    if (mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    } else {
                        getBankList(true);
                    }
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

            case R.id.checkBox4:

                if (mCheckBox4.isChecked()) {
                    // Cheque mode shows the bank list, cheque number and cheque date, with no
                    // radio options. setButtonEnability needs all three before buy is enabled.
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
                    if (mBankList.size() > 0) {
                        mBankAdapter.updateList(mBankList, mPaymentMode);
                    } else {
                        getBankList(true);
                    }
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
            case R.id.placeOrder:
                // Runs the validation chain. Depending on pay-now, that either opens the payment
                // panel or places a mandate order directly.
                checkValidation();
                break;

            case R.id.ivEdit:

                // Schemes stay cached in mSchemeList after the first fetch, so later edits open
                // the dialog at once. The first edit fetches by the holding's fund id, and
                // getSchemes opens the dialog when the data arrives.
                if (mSchemeList.size() > 0) {
                    showSchemesDailog();
                } else {
                    getSchemes(mOldJsonObject.optString("fundid"));
                }
                break;

            case R.id.buy:
                // The buy view is never disabled. A tap is simply ignored until setButtonEnability
                // has set the flag.
                if (mIsBuyButtonEnable) {
                    placeSipNSE();
                }
                break;
        }
    }

    /**
     * Popup start-date picker for daily and weekly SIPs. It opens eight days ahead, to match the
     * minimum checkValidation enforces. The chosen date is kept as yyyy-MM-dd in mPopUpStartDate
     * and shown as dd-MM-yyyy.
     */
    private void datePicker() {


        // Default the picker to eight days from today
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 8);


        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                DecimalFormat mFormat = new DecimalFormat("00");
                // monthOfYear is zero-based, hence the +1. DecimalFormat("00") pads to two digits,
                // so year Y, monthOfYear 2 and day 5 give mPopUpStartDate "Y-03-05" and the label
                // "05-03-Y".
                String mmonth = mFormat.format(Double.valueOf(monthOfYear + 1));
                String dday = mFormat.format(Double.valueOf(dayOfMonth));
                mPopUpStartDate = year + "-" + mmonth + "-" + dday;
                String mPriviewDate = dday + "-" + mmonth + "-" + year;
                mTvPopDate.setText(mPriviewDate);

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


        Calendar calendar = Calendar.getInstance();
        // The picker allows today as its earliest date. checkValidation separately rejects a start
        // less than eight days ahead.
        datePickerDialog.setMinDate(calendar);

        int month = calendar.get(Calendar.MONTH);

        Calendar calendar2 = Calendar.getInstance();
        // The lenient Calendar rolls day-of-month 90 past the end of the current month, so the
        // maximum date falls some months after the start of this month.
        calendar2.set(Calendar.DATE, 90);

        datePickerDialog.setMaxDate(calendar2);


// Disable Weekends
        while (calendar.before(calendar2)) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if ((Calendar.SUNDAY == day) || ((Calendar.SATURDAY) == day)) {
                datePickerDialog.setDisabledDays(new Calendar[]{calendar});
            }
            calendar.add(Calendar.DATE, 1);
        }


        datePickerDialog.show(mActivity.getFragmentManager(), "Datepickerdialog");


    }


    /**
     * Fills the frequency spinner from tranJsonObject "frequencies", with labels produced by
     * mActivity.setUsername, and preselects monthly when it is present. Any exception, such as a
     * missing key, is swallowed and leaves the spinner as it was.
     */
    private void setFrequently() {
        try {
            ArrayList<String> stateList = new ArrayList<>();
            mFrequencyList = new ArrayList<>();
            JSONArray mFrequently = tranJsonObject.getJSONArray("frequencies");
            for (int i = 0; i < mFrequently.length(); i++) {
                String frequencies = mFrequently.getString(i).toUpperCase();
                mFrequencyList.add(frequencies);
                stateList.add(mActivity.setUsername(frequencies));
            }
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_dropdown, stateList);
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(stateAdapter);
            // Example: frequencies ["daily","monthly"] gives mFrequencyList DAILY, MONTHLY, and
            // the match on index 1 preselects monthly.
            for (int i = 0; i < mFrequencyList.size(); i++) {
                if (mFrequencyList.get(i).equalsIgnoreCase("monthly")) {
                    mSpFrequency.setSelection(i);
                    break;
                }
            }
            // The listener switches the date UI on every frequency change. The direct call after
            // it applies the preselected frequency, because the listener may not fire until
            // layout.
            mSpFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    setSelectedDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            setSelectedDate();
        } catch (Exception e) {

        }
    }

    private void setSelectedDate() {
        // The selected position indexes mFrequencyList, which holds the same order as the spinner
        // entries.
        int position = mSpFrequency.getSelectedItemPosition();
        String mSelectedFrequency = mFrequencyList.get(position).toLowerCase();
        // Daily and weekly show the popup picker row and hide the day/month/year spinners. Every
        // other frequency does the reverse. The flag records which source checkValidation should
        // use for the start date.
        if (mSelectedFrequency.equalsIgnoreCase("daily") || mSelectedFrequency.equalsIgnoreCase("weekly")) {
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
     * Sets both the look of the buy button and mIsBuyButtonEnable from the current payment mode.
     * Net banking needs its checkbox, a radio and a selected bank. Mandate needs only its
     * checkbox. RTGS needs a radio, and then either a UTR with a valid transfer date for
     * already_paid, or a selected bank otherwise. Cheque needs a number, a valid cheque date and a
     * bank.
     */
    private void setButtonEnability() {
        boolean rd1 = mRadioButton1.isChecked();
        boolean rd2 = mRadioButton2.isChecked();

        if (mPaymentMode.equalsIgnoreCase("netBanking")) {

            if (!mCheckBox1.isChecked()) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else {


                if (rd1 || rd2) {


                    // A bank counts as chosen when any value in the adapter's selection map is
                    // true.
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
                mTvBuy.setBackgroundResource(R.drawable.background_blue);
                mIsBuyButtonEnable = true;
            }
        } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
            if (!mCheckBox3.isChecked()) {
                mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                mIsBuyButtonEnable = false;
            } else {
                if (rd1 || rd2) {
                    // For already_paid, the UTR number and transfer date take the place of the
                    // bank selection in the check. For pay_later, a selected bank is needed
                    // instead.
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
                // The date flag from the cheque-date watcher is checked after both fields are
                // non-empty, and the bank selection is checked last.
                if (!mEtChequeNumber.getText().toString().isEmpty() && !mMaskDateChequeDate.getText().toString().isEmpty()) {
                    if (mIsRightDateFormateForMask2) {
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
                } else {
                    mTvBuy.setBackgroundResource(R.drawable.background_light_gray);
                    mIsBuyButtonEnable = false;
                }
            }


        }
    }

    /**
     * Works out the start date, the eight-day threshold and the plan length, then runs a chain of
     * checks where the first failure shows a toast and stops. When every check passes and a
     * mandate is selected, it either opens the payment panel (pay-now ticked) or places the order
     * at once as a mandate order.
     */
    private void checkValidation() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long noOfDays = 0;
        Date mSelectedStartDate = null, mDateAfter8days2 = null;
        try {
            // In popup mode the popup date overrides whatever the spinners had built, and
            // placeSipNSE later sends this value as startDate.
            if (mHasShowPopDatePicker) {
                mSeletedDate = mPopUpStartDate;
            }
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 8);
            // Formatting and then parsing back yields midnight of the day eight days ahead, so the
            // comparison below works in whole days. A start on that day passes, whatever time it
            // is now.
            mDateAfter8days = dateFormat.format(c.getTime());
            mDateAfter8days2 = dateFormat.parse(mDateAfter8days);
            mSelectedStartDate = dateFormat.parse(mSeletedDate);
            Date mSelectedStartDate2 = dateFormat.parse(mSeletedDate);
            // The plan length is measured only when the SIP has an end date and one has been built
            // by the end-date spinners. Otherwise noOfDays stays 0.
            if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                long diff = dateFormat.parse(mSeletedEndDate).getTime() - mSelectedStartDate2.getTime();

                // 1000*60*60*24 is 86,400,000 ms per day, and integer division drops any part day.
                // A start and an end one calendar year later give 365 or 366, which clears the 363
                // limit below.
                noOfDays = diff / (1000 * 60 * 60 * 24);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Check order: scheme type when its group is shown, non-empty amount, a popup date in
        // popup mode, a start at least eight days ahead, a one-year plan unless until-cancelled,
        // and finally a selected mandate.
        if (mRadioGroupSchemeType.getVisibility() == View.VISIBLE && mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
            Toast.makeText(mActivity, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();

        } else if (mEtAmount.getText().toString().equals("")) {
            Toast.makeText(mActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
        } else if (mHasShowPopDatePicker && (mPopUpStartDate.equals(""))) {
            Toast.makeText(mActivity, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
        } else if (mSelectedStartDate.getTime() < mDateAfter8days2.getTime()) {
            Toast.makeText(mActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
        } else if (!mCheckBoxUntill.isChecked() && noOfDays < 363) {
            Toast.makeText(mActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
        } else if (mMandateAdapter.mHashSelection.containsValue(true)) {


            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while an input field has focus, using the window token
            // of the focused view.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
            }
            if (mCheckboxPayNow.isChecked()) {
                mRelFilterMain.setVisibility(View.VISIBLE);
                mLinFilterPart.startAnimation(slideUpAnimation);
            } else {
                // Without pay-now the mode is forced to Mandate and the order is placed at once,
                // without going through the buy-button check.
                mPaymentMode = "Mandate";
                placeSipNSE();
            }

        } else {
            Toast.makeText(mActivity, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the order body from the form and posts it. The body has investor identity, scheme
     * item, dates, frequency, and a paymentDetails block filled from the first selected bank and
     * the payment mode. The response either opens PaymentActivity for an online pay-now link or
     * shows result screen 38.
     */
    private void placeSipNSE() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        // A non-cancelable progress dialog blocks the screen until either the success or the error
        // listener dismisses it.
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String mApi = "https://" + mSession.getUserBrokerDomain()
                + mSession.getHostingPath() + Config.PLACE_NSE_ORDER;
        JSONObject mBody = new JSONObject();
        try {
            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            JSONObject selectedUser = new JSONObject();
            String mInvestorUid = "", mLevelNo = "";
            // A broker who is logged in acts for the client stored in
            // AppApplication.mJsonObjectClient. Anyone else uses their own session uid and
            // levelNo. getBankList and getMandateList resolve the investor the same way.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mInvestorUid = AppApplication.mJsonObjectClient.optString("uid");
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mInvestorUid = mSession.getUid();
                mLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", mInvestorUid);
            selectedUser.put("levelNo", mLevelNo);
            mBody.put("componentForLoader", componentForLoader);
            mBody.put("selectedUser", selectedUser);
            mBody.put("investorUid", mInvestorUid);
            mBody.put("uid", mInvestorUid);
            mBody.put("schemeType", "");
            mBody.put("iinNo", mOldJsonObject.optString("iinNo"));
            mBody.put("subType", "SIP");
            mBody.put("type", "purchase");

            mBody.put("paymentAdded", "true");
            mBody.put("amount", mEtAmount.getText().toString().trim());
            // Maps the internal mode to the server code: netBanking to online, Mandate to
            // debitMandate, RTGS to rtgs/neft, and cheque to cheque. An empty mode leaves
            // paymentMode out of the body.
            if (mPaymentMode.equalsIgnoreCase("netBanking")) {
                mBody.put("paymentMode", "online");
            } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
                mBody.put("paymentMode", "debitMandate");
            } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                mBody.put("paymentMode", "rtgs/neft");
            } else if (mPaymentMode.equalsIgnoreCase("cheque")) {
                mBody.put("paymentMode", "cheque");
            }

            JSONObject mItem = new JSONObject();
            // A scheme picked in the change dialog supplies name and schid. Folio, folio id and
            // IIN always come from the original holding.
            if (mObjNewScheme != null) {
                schemeName = mObjNewScheme.optString("name");
                mItem.put("schemeName", schemeName);
                mItem.put("schid", mObjNewScheme.optString("schid"));
            } else {
                schemeName = mOldJsonObject.optString("schemeName");
                mItem.put("schemeName", schemeName);
                mItem.put("schid", mOldJsonObject.optString("schid"));
            }


            mItem.put("folioNo", mOldJsonObject.optString("folioNo"));
            mItem.put("folioid", mOldJsonObject.optString("folioid"));
            mItem.put("amount", mEtAmount.getText().toString().trim());
            mItem.put("installmentAmount", mEtAmount.getText().toString().trim());

            // For daily and weekly this is the popup date, which checkValidation copied into
            // mSeletedDate just before.
            mItem.put("startDate", mSeletedDate);
            mItem.put("IIN", mOldJsonObject.optString("iinNo"));
            mItem.put("untilCancelled", mCheckBoxUntill.isChecked() ? "Y" : "N");
            mItem.put("investmentType", mSchemeType);
            int position = mSpFrequency.getSelectedItemPosition();
            mItem.put("frequency", mFrequencyList.get(position).toLowerCase());
            if (mCheckBoxUntill.isChecked()) {
                // Until-cancelled end date: year 2099 with the month and day of the start
                // spinners. Start month "04" and day "10" give "2099-04-10".
                String monthEnd = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                String yearEnd = "2099";
                String dayEnd = mSpDate.getSelectedItem().toString();
                String endDate = yearEnd + "-" + monthEnd + "-" + dayEnd;
                mItem.put("endDate", endDate);
            } else {
                // Otherwise the end date comes from the second set of spinners and is also stored
                // back into mSeletedEndDate.
                String monthEnd = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                String YearEmd = mSpYear2.getSelectedItem().toString();
                String dayEnd = mSpDate2.getSelectedItem().toString();
                String endDate = YearEmd + "-" + monthEnd + "-" + dayEnd;
                mSeletedEndDate = endDate;
                mItem.put("endDate", endDate);
            }


            mBody.put("item", mItem);
            JSONObject mInvestmentBankDetails = new JSONObject();
            mInvestmentBankDetails.put("amount", mEtAmount.getText().toString());
            // Takes the first selected entry of each selection map: the bank from mBankAdapter
            // and the mandate from mMandateAdapter. Either stays an empty object when nothing in
            // its list is selected, as for the bank in mandate mode.
            JSONObject mInvestorBank = new JSONObject();
            for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                if (mBankAdapter.mHashSelection.get(i)) {
                    mInvestorBank = mBankAdapter.mDataList.get(i);
                    break;
                }
            }
            JSONObject mInvestorMandate = new JSONObject();
            for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                if (mMandateAdapter.mHashSelection.get(i)) {
                    mInvestorMandate = mMandateAdapter.mDataList.get(i);
                    break;
                }
            }

                    mInvestmentBankDetails.put("iinMandateId", mInvestorMandate.optString("iinMandateId"));
                    if (mPaymentMode.equalsIgnoreCase("netBanking")) {

                        mInvestmentBankDetails.put("paymentMode", "online");
                        mInvestmentBankDetails.put("bankName", mInvestorBank.optString("bankName"));
                        mInvestmentBankDetails.put("accNo", mInvestorBank.optString("accNo"));
                        mInvestmentBankDetails.put("ifsc", mInvestorBank.optString("ifsc"));
                        mInvestmentBankDetails.put("bankBranch", mInvestorBank.optString("bankBranch"));
                        mInvestmentBankDetails.put("bankCode", mInvestorBank.optString("bankCode"));
                        mInvestmentBankDetails.put("investorName", mOldJsonObject.optString("applicant_name"));

                        // immediatePayment is true only for pay_now. The email option sends false.
                        if (mPaymentOption.equalsIgnoreCase("pay_now")) {
                            mInvestmentBankDetails.put("immediatePayment", true);
                        } else {
                            mInvestmentBankDetails.put("immediatePayment", false);
                        }
                        mInvestmentBankDetails.put("mandateId", mInvestorMandate.optString("mandateId"));
                        mInvestmentBankDetails.put("mandateCode", mInvestorMandate.optString("mandateCode"));
                        mInvestmentBankDetails.put("mandateAmount", mInvestorMandate.optString("amount"));
                        mInvestmentBankDetails.put("payFirstInstallment", mCheckboxPayNow.isChecked());
                    } else if (mPaymentMode.equalsIgnoreCase("Mandate")) {
                        mInvestmentBankDetails.put("paymentMode", "debitMandate");
                        mInvestmentBankDetails.put("bankName", mInvestorBank.optString("bankName"));
                        mInvestmentBankDetails.put("accNo", mInvestorBank.optString("accNo"));
                        mInvestmentBankDetails.put("ifsc", mInvestorBank.optString("ifsc"));
                        mInvestmentBankDetails.put("bankBranch", mInvestorBank.optString("branchName"));
                        mInvestmentBankDetails.put("mandateId", mInvestorMandate.optString("mandateId"));
                        mInvestmentBankDetails.put("mandateCode", mInvestorMandate.optString("mandateCode"));
                        mInvestmentBankDetails.put("mandateAmount", mInvestorMandate.optString("amount"));
                        mInvestmentBankDetails.put("investorName", mInvestorMandate.optString("investorName"));
                        mInvestmentBankDetails.put("payFirstInstallment", mCheckboxPayNow.isChecked());
                    } else if (mPaymentMode.equalsIgnoreCase("RTGS")) {
                        mInvestmentBankDetails.put("paymentMode", "rtgs/neft");
                        mInvestmentBankDetails.put("bankName", mInvestorBank.optString("bankName"));
                        mInvestmentBankDetails.put("accNo", mInvestorBank.optString("accNo"));
                        mInvestmentBankDetails.put("ifsc", mInvestorBank.optString("ifsc"));
                        mInvestmentBankDetails.put("bankBranch", mInvestorBank.optString("branchName"));
                        mInvestmentBankDetails.put("bankCode", mInvestorBank.optString("bankCode"));
                        mInvestmentBankDetails.put("investorName", mInvestorBank.optString("investorName"));

                        // pay_later sends isAlreadyPaid false. already_paid adds the UTR and
                        // converts the transfer date from dd-MM-yyyy to yyyy-MM-dd, so "05-03-Y"
                        // becomes "Y-03-05".
                        if (mPaymentOption.equalsIgnoreCase("pay_later")) {
                            mInvestmentBankDetails.put("isAlreadyPaid", false);
                        } else {
                            mInvestmentBankDetails.put("isAlreadyPaid", true);
                            mInvestmentBankDetails.put("UTR", mEtTransferNo.getText().toString());
                            String mDate = mMaskDate.getText().toString();
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");


                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = inputFormat.parse(mDate);
                            String outputText = outputFormat.format(date);

                            mInvestmentBankDetails.put("transferDate", outputText);
                        }

                        mInvestmentBankDetails.put("mandateId", mInvestorMandate.optString("mandateId"));
                        mInvestmentBankDetails.put("mandateCode", mInvestorMandate.optString("mandateCode"));
                        mInvestmentBankDetails.put("mandateAmount", mInvestorMandate.optString("amount"));
                        mInvestmentBankDetails.put("payFirstInstallment", mCheckboxPayNow.isChecked());
                    } else if (mPaymentMode.equalsIgnoreCase("cheque")) {

                        mInvestmentBankDetails.put("paymentMode", "cheque");
                        mInvestmentBankDetails.put("bankName", mInvestorBank.optString("bankName"));
                        mInvestmentBankDetails.put("accNo", mInvestorBank.optString("accNo"));
                        mInvestmentBankDetails.put("ifsc", mInvestorBank.optString("ifsc"));
                        mInvestmentBankDetails.put("bankBranch", mInvestorBank.optString("branchName"));
                        mInvestmentBankDetails.put("bankCode", mInvestorBank.optString("bankCode"));
                        mInvestmentBankDetails.put("investorName", mInvestorBank.optString("investorName"));

                        mInvestmentBankDetails.put("chequeNo", mEtChequeNumber.getText().toString());

                        // The cheque date is converted from the field's dd-MM-yyyy form to
                        // yyyy-MM-dd the same way as the RTGS transfer date.
                        String mDate = mMaskDateChequeDate.getText().toString();
                        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");


                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = inputFormat.parse(mDate);
                        String outputText = outputFormat.format(date);
                        mInvestmentBankDetails.put("chequeDate", outputText);

                        mInvestmentBankDetails.put("mandateId", mInvestorMandate.optString("mandateId"));
                        mInvestmentBankDetails.put("mandateCode", mInvestorMandate.optString("mandateCode"));
                        mInvestmentBankDetails.put("mandateAmount", mInvestorMandate.optString("amount"));
                        mInvestmentBankDetails.put("payFirstInstallment", mCheckboxPayNow.isChecked());
                    }


            mBody.put("paymentDetails", mInvestmentBankDetails);

        } catch (Exception e) {
            e.printStackTrace();
            if (null != mBar)
                mBar.dismiss();
            Toast.makeText(mActivity, getString(R.string.alert_dialog_error_txt), Toast.LENGTH_SHORT).show();
            return;
        }

        // The catch above returns without sending when the body cannot be built in full.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                mApi, mBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Slides the payment panel away on any server response before the result is looked
                // at.
                mLinFilterPart.startAnimation(slideDownAnimation);
                if (null != mBar)
                    mBar.dismiss();
                try {
                    AppApplication Mapp = (AppApplication) mActivity.getApplication();

                    int status = response.optInt("status");
                    // status 0 with a result whose own status is not "failed" counts as placed.
                    // Only net banking with pay_now goes on to a payment link. Every other
                    // outcome, including "failed", is passed as resultObject to screen 38. A
                    // top-level status of -1 shows the server message in a dialog, and any other
                    // status does nothing.
                    if (status == 0) {
                        JSONObject object = response.optJSONObject("result");
                        if (!object.optString("status").equalsIgnoreCase("failed")) {
                            if (mPaymentMode.equalsIgnoreCase("netBanking") && mPaymentOption.equalsIgnoreCase("pay_now")) {
                                JSONObject mResul = response.optJSONObject("result");
                                JSONObject mQory = mResul.optJSONObject("data");
                                JSONArray mlink1 = mQory.optJSONArray("redirectionLinks");

                                if (mlink1.length() > 0) {
                                    // The link arrives as an anchor string. Removing "<a href='"
                                    // and "</a>" and splitting on the single quote leaves the URL
                                    // as the first piece: "<a href='X'>Pay</a>" becomes "X'>Pay",
                                    // and mm[0] is "X".
                                    String rawData = mlink1.getString(0);
                                    rawData = rawData.replace("<a href='", "");
                                    rawData = rawData.replace("</a>", "");
                                    String[] mm = rawData.split("'");

                                    Intent inext = new Intent(mActivity, PaymentActivity.class);
                                    inext.putExtra("raw_data", mm[0]);
                                    inext.putExtra("type", "pay_now");
                                    // Opened for a result with request code 500.
                                    startActivityForResult(inext, 500);
                                } else {
                                    Bundle rBundle = new Bundle();
                                    rBundle.putString("resultObject", object.toString());
                                    mActivity.displayViewOther(ClientActivity.ORDER_RESULT, rBundle);
                                }
                            } else {
                                Bundle rBundle = new Bundle();
                                rBundle.putString("resultObject", object.toString());
                                mActivity.displayViewOther(ClientActivity.ORDER_RESULT, rBundle);
                            }
                        } else {
                            Bundle rBundle = new Bundle();
                            rBundle.putString("resultObject", object.toString());
                            mActivity.displayViewOther(ClientActivity.ORDER_RESULT, rBundle);
                        }

                    } else if (status == -1) {
                        Mapp.showCommonDailog(mActivity, "Failed", response.optString("message"), "message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mBar)
                    mBar.dismiss();
                // A server error body is parsed as JSON and its "error" text is shown. A missing
                // connection shows the no-internet message, and other errors are dropped.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError parseError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject mErroObject = new JSONObject(parseError.getMessage());
                        Toast.makeText(mActivity, mErroObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(
                            mActivity, getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The session is sent as a cookie made of connect.sid and c_ux from AppSession.
                // The four other requests in this class send the same headers.
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }


        };

        // The request queue is created on first use and reused by later calls.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mActivity);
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
            public void retry(VolleyError error)
                    throws VolleyError {
                // A 401 on retry shows the session-expired dialog through the application object.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((AppApplication) getActivity().getApplication()).showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        requestQueue.add(request);
    }


    /**
     * Fetches the investor's bank accounts for the holding's IIN into mBankList and pushes them
     * into mBankAdapter. isShowLoader controls only whether the app-level progress bar is shown
     * and hidden around the request.
     */
    private void getBankList(final boolean isShowLoader) {
        String mApi = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String mInvestorUid = "", mLevelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mInvestorUid = AppApplication.mJsonObjectClient.optString("uid");
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mInvestorUid = mSession.getUid();
                mLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", mInvestorUid);
            selectedUser.put("levelNo", mLevelNo);
            // selectedUser is added to the query as raw JSON text, for example
            // {"uid":"U","levelNo":"L"}.
            mApi = "https://" + mSession.getUserBrokerDomain()
                    + mSession.getHostingPath() + Config.GET_NSE_BANKS + "iinNo="
                    + mOldJsonObject.optString("iinNo") + "&investorUid="
                    + mInvestorUid + "&selectedUser="
                    + selectedUser.toString();

        } catch (Exception e) {
        }

        if (isShowLoader) {
            mAppApplication.showProgressBar(mActivity);
        }


        StringRequest request = new StringRequest(
                Request.Method.GET, mApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isShowLoader) {
                    mAppApplication.hideProgressDaolog();
                }
                try {
                    JSONObject mObject1 = new JSONObject(response);

                    JSONObject mResult = mObject1.optJSONObject("result");
                    JSONArray mDataList = mResult.optJSONArray("data");

                    // A fresh list replaces the old one on each success. A response without
                    // result.data throws, the exception is swallowed, and nothing is updated.
                    mBankList = new ArrayList<>();
                    for (int i = 0; i < mDataList.length(); i++) {
                        mBankList.add(mDataList.optJSONObject(i));
                    }
                    // The adapter always receives the "netBanking" label here. The payment-mode
                    // handlers call updateList again with the real mode when the list is already
                    // loaded.
                    mBankAdapter.updateList(mBankList, "netBanking");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isShowLoader) {
                    mAppApplication.hideProgressDaolog();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError parseError = new VolleyError(
                            new String(error.networkResponse.data));
                    try {
                        JSONObject mErroObject = new JSONObject(
                                parseError.getMessage());
                        Toast.makeText(mActivity,
                                mErroObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(
                            mActivity,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mActivity);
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
            public void retry(VolleyError error)
                    throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((AppApplication) getActivity().getApplication()).showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        requestQueue.add(request);


    }

    /**
     * Fetches the investor's mandates for the holding's IIN as of today's date, sent as
     * paymentDate in yyyy-MM-dd, and loads them into mMandateAdapter.
     */
    private void getMandateList(final boolean isShowLoader) {
        String mApi = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String mInvestorUid = "", mLevelNo = "";
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mInvestorUid = AppApplication.mJsonObjectClient.optString("uid");
                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                mInvestorUid = mSession.getUid();
                mLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", mInvestorUid);
            selectedUser.put("levelNo", mLevelNo);
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
            String paymentDate = formatter2.format(new Date());
            mApi = "https://" + mSession.getUserBrokerDomain()
                    + mSession.getHostingPath() + Config.GET_MANDATE_BANKS + "iinNo="
                    + mOldJsonObject.optString("iinNo") + "&paymentDate=" + paymentDate + "&investorUid="
                    + mInvestorUid + "&selectedUser="
                    + selectedUser.toString();

        } catch (Exception e) {
        }

        if (isShowLoader) {
            mAppApplication.showProgressBar(mActivity);
        }


        StringRequest request = new StringRequest(
                Request.Method.GET, mApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isShowLoader) {
                    mAppApplication.hideProgressDaolog();
                }
                try {
                    JSONObject mObject1 = new JSONObject(response);

                    // Only status 0 replaces mMandateList. Any other status keeps the list from
                    // before this response.
                    if (mObject1.optInt("status") == 0) {
                        JSONObject mResult = mObject1.optJSONObject("result");
                        JSONArray mDataList = mResult.optJSONArray("data");
                        mMandateList = new ArrayList<>();
                        for (int i = 0; i < mDataList.length(); i++) {
                            mMandateList.add(mDataList.optJSONObject(i));
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // An empty placeholder item lets the adapter show the "no mandate" state
                    if (mMandateList.size() != 0) {
                        // This runs from finally, so the adapter is refreshed even when parsing
                        // threw. With a real list the adapter gets the "Mandate" label, and
                        // otherwise the "NoMandate" label.
                        mMandateAdapter.updateList(mMandateList, "Mandate");
                    } else {
                        mMandateList.add(new JSONObject());
                        mMandateAdapter.updateList(mMandateList, "NoMandate");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isShowLoader) {
                    mAppApplication.hideProgressDaolog();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError parseError = new VolleyError(
                            new String(error.networkResponse.data));
                    try {
                        JSONObject mErroObject = new JSONObject(
                                parseError.getMessage());
                        Toast.makeText(mActivity,
                                mErroObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(
                            mActivity,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mActivity);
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
            public void retry(VolleyError error)
                    throws VolleyError {

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((AppApplication) getActivity().getApplication()).showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        requestQueue.add(request);


    }

    /**
     * Loads every scheme of the fund named by fundid into mSchemeList and opens the change-scheme
     * dialog when the data arrives. When getExchangeNseBseMfu() returns "3" the query also asks
     * for hasMfuCode=true.
     */
    private void getSchemes(String fundid) {

        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String mApi = "";
        try {

            mApi = "https://" + mSession.getUserBrokerDomain()
                    + mSession.getHostingPath() + Config.GET_FUND_SCHEAMES + "fundid=" + fundid;
            if (mSession.getExchangeNseBseMfu().equals("3")) {
                mApi = mApi + "&hasMfuCode=true";
            }
        } catch (Exception e) {

        }


        StringRequest request = new StringRequest(
                Request.Method.GET, mApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (null != mBar)
                    mBar.dismiss();
                try {
                    JSONObject mJObject = new JSONObject(response);
                    if (mJObject.optInt("status") == 0) {
                        JSONObject mResult = mJObject.optJSONObject("result");
                        JSONArray array = mResult.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Results are appended and never cleared, so the list serves as the
                            // cache that the edit icon checks before fetching again.
                            mSchemeList.add(array.optJSONObject(i));
                        }
                        showSchemesDailog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mBar)
                    mBar.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError parseError = new VolleyError(
                            new String(error.networkResponse.data));
                    try {
                        JSONObject mErroObject = new JSONObject(
                                parseError.getMessage());
                        Toast.makeText(mActivity,
                                mErroObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(
                            mActivity,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };


        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mActivity);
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
            public void retry(VolleyError error)
                    throws VolleyError {

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((AppApplication) getActivity().getApplication()).showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        requestQueue.add(request);

    }

    /**
     * Reloads the transaction settings for the scheme chosen in the dialog. If that scheme allows
     * mTransactionType, the whole form is rebuilt. Otherwise the choice is dropped and an error
     * dialog is shown. The investor is resolved as elsewhere, except that a broker with an empty
     * client object falls back to their own session identity.
     */
    private void getAllTransectionTypes() {

        String mURl = "";

        try {
            JSONObject selectedUser = new JSONObject();
            String mInvestorUid = "", mLevelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                if (AppApplication.mJsonObjectClient.length() == 0) {
                    mInvestorUid = mSession.getUid();
                    mLevelNo = mSession.getLevelNo();
                } else {
                    mInvestorUid = AppApplication.mJsonObjectClient.optString("uid");
                    mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            } else {
                mInvestorUid = mSession.getUid();
                mLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", mInvestorUid);
            selectedUser.put("levelNo", mLevelNo);

            String mApi = "https://" + mSession.getUserBrokerDomain()
                    + mSession.getHostingPath() + Config.GET_TRANSECTION_TYPE;

            mURl = mApi + "schid=" + mObjNewScheme.optString("schid") + "&investorUid="
                    + mInvestorUid
                    + "&selectedUser="
                    + selectedUser.toString() + "&bid="+mSession.getBid()+"&levelid="+mSession.getLevelId();
            // The finished URL is percent-decoded as UTF-8, so any %XX sequences and '+' signs in
            // it are turned back into characters before sending.
            mURl = URLDecoder.decode(mURl, "UTF-8");
        } catch (Exception e) {
        }

        StringRequest request = new StringRequest(Request.Method.GET,
                mURl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject mJObject = new JSONObject(response);
                    if (mJObject.optInt("status") == 0) {
                        tranJsonObject = mJObject.optJSONObject("result");
                        JSONArray transectionList = tranJsonObject.getJSONArray("allowedInvestmentTypes");
                        // Each entry is compared as a whole string: with ["SIP","LUMPSUM"] a type
                        // "SIP" matches because one entry equals "SIP".
                        boolean isTransectionAllow = false;
                        for (int i = 0; i < transectionList.length(); i++) {
                            if (transectionList.optString(i).equals(mTransactionType)) {
                                isTransectionAllow = true;
                            }
                        }


                        if (isTransectionAllow) {
                            // Shows the new scheme name and reruns the same setup sequence as
                            // onCreateView, in the same order, so the frequencies, days and
                            // investment type of the new scheme replace the old ones.
                            mTvcardview_top_name_color.setText(mObjNewScheme.optString("name"));
                            setInvestmentType();
                            setFrequently();
                            setDate();
                            setMonth();
                            setMonth2();
                            setYear2();
                            setButtonEnability();
                        } else {
                            // Clearing the choice makes placeSipNSE fall back to the original
                            // holding's scheme.
                            mObjNewScheme = null;
                            showErrorDailog();
                        }
                    } else {
                        int status = mJObject.optInt("status");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null
                        && error.networkResponse.data != null) {
                    VolleyError parseError = new VolleyError(
                            new String(error.networkResponse.data));
                    try {
                        JSONObject mErroObject = new JSONObject(
                                parseError.getMessage());
                        Toast.makeText(getActivity(),
                                mErroObject.optString("error"),
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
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
            public void retry(VolleyError error)
                    throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((AppApplication) getActivity().getApplication()).showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        requestQueue.add(request);

    }

    private void showErrorDailog() {
        // Single-button error dialog. Its callback has no cases, so the click performs no extra
        // action here.
        CustomDialog customDialog = new CustomDialog(new CustomDialog.DialogBtnCallBack() {
            @Override
            public void onDialogBtnClick(View v) {

                switch (v.getId()) {
                }
            }
        });
        customDialog.showDialog(mActivity, getString(R.string.alert_dialog_error_txt)
                , getString(R.string.alert_dialog_message_purchase_not_allowed), getString(R.string.alert_dialog_btn_txt), "", true, false);
    }


    /**
     * Shows a non-cancelable dialog with a scheme spinner headed by a "Select Scheme" placeholder.
     * Submit runs getAllTransectionTypes only when a scheme has been chosen, and both submit and
     * close dismiss the dialog.
     */
    private void showSchemesDailog() {

        final Dialog mDailog = new Dialog(mActivity);
        mDailog.setContentView(R.layout.change_scheme);
        Spinner mSpSchemes = (Spinner) mDailog.findViewById(R.id.scheme);
        Button btn_submit = (Button) mDailog.findViewById(R.id.submit_btn);
        ArrayList<String> schemes = new ArrayList<>();

        schemes.add(0, "Select Scheme");
        for (int i = 0; i < mSchemeList.size(); i++) {
            schemes.add(mSchemeList.get(i).optString("name"));
        }

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                mActivity, R.layout.spinner_dropdown, schemes);
        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        mSpSchemes.setAdapter(mAdapter);
        mSpSchemes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the real scheme is at position - 1: position 3
                // picks mSchemeList.get(2). Going back to the placeholder keeps the earlier
                // choice.
                if (position > 0) {
                    mObjNewScheme = mSchemeList.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mObjNewScheme != null) {
                    getAllTransectionTypes();
                }
                mDailog.dismiss();
            }
        });
        mDailog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDailog.dismiss();
            }
        });

        mDailog.setCancelable(false);
        mDailog.show();
        mDailog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Accepts text only if it parses strictly as dd-MM-yyyy and is not later than now. Non-lenient
     * parsing rejects "31-02-Y". The parsed date is midnight, so today's date passes and
     * tomorrow's fails.
     */
    public boolean validateDateFormat(String dateToValidate) {
        java.text.DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        boolean isDate;
        format.setLenient(false);

        try {

            Date chequeSelectedDate = format.parse(dateToValidate);
            Date currentDate = new Date();

            if (currentDate.getTime() >= chequeSelectedDate.getTime()) {
                isDate = true;
            } else {
                isDate = false;
            }

        } catch (ParseException e) {
            isDate = false;
        }

        return isDate;
    }

    /**
     * Fills the start-day spinner from tranJsonObject "sipDates" as zero-padded strings, so
     * [1,10,25] becomes "01", "10", "25". It preselects the day eight days from today, and the
     * end-day spinner mirrors the start day. Exceptions are swallowed.
     */
    private void setDate() {
        try {
            ArrayList<String> stateList = new ArrayList<>();

            if (tranJsonObject.optString("sipDates").equalsIgnoreCase("")) {
                Calendar mCalender = Calendar.getInstance();
                int mMaximaDays = mCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= mMaximaDays; i++) {
                    stateList.add(String.format("%02d", Integer.parseInt(i + "")));
                }
            } else {
                JSONArray mDate = tranJsonObject.optJSONArray("sipDates");
                if (mDate.length() > 0) {
                    for (int i = 0; i < mDate.length(); i++) {
                        stateList.add(String.format("%02d", Integer.parseInt(mDate.getString(i))));
                    }
                } else {
                    Calendar mCalender = Calendar.getInstance();
                    int mMaximaDays = mCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= mMaximaDays; i++) {
                        stateList.add(String.format("%02d", Integer.parseInt(i + "")));
                    }
                }
            }

            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateList);
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(stateAdapter);
            mCalendar = Calendar.getInstance();
            // mDateAfter8days set here is what setYear later splits to preselect the start year,
            // which is why setDate must run before setMonth.
            mCalendar.add(Calendar.DATE, 8);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            mDateAfter8days = dateFormat.format(mCalendar.getTime());
            String mDateAfter[] = mDateAfter8days.split("-");
            int mPosition = 0;
            // If the day eight days out is an allowed SIP date it is selected. Otherwise the first
            // allowed day on or after it is selected. With days 01, 10, 25 and a target of 12 that
            // is 25 at index 2. With a target of 28 nothing qualifies and index 0 remains.
            if (!stateList.contains(mDateAfter[2])) {

                // Pick the first allowed SIP date on or after the day eight days from now
                for (int i = 0; i < stateList.size(); i++) {
                    int mTmp = Integer.parseInt(mDateAfter[2]);
                    if (Integer.parseInt(stateList.get(i)) >= mTmp) {
                        mSpDate.setSelection(i);
                        mPosition = i;
                        break;
                    } else {
                        mSpDate.setSelection(0);
                    }
                }

            } else {
                int spinnerPosition = stateAdapter.getPosition(mDateAfter[2]);
                mPosition = spinnerPosition;
                mSpDate.setSelection(spinnerPosition);
            }

            // Both spinners share one adapter, and the end-day spinner is disabled, so the end
            // date always has the same day of month as the start.
            mSpDate2.setAdapter(stateAdapter);
            mSpDate2.setSelection(mPosition);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            // A start-day change rebuilds mSeletedDate from the year, month and day spinners and
            // copies the position to the end-day spinner, whose listener then rebuilds
            // mSeletedEndDate.
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
                    int mPosition = mSpDate.getSelectedItemPosition();
                    mSpDate2.setSelection(mPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    String month = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + month + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Offers three start months: the month of the date eight days ahead and the two after it, with
     * their years collected without duplicates. If that date is in December, the months are 12,
     * 01, 02 and the years Y and Y+1.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> mTempCal = new ArrayList<>();
            ArrayList<String> stateList = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 8);
            mTempCal.add(dateFormat.format(c.getTime()));
            // Calendar.add with MONTH keeps the date valid by clamping the day, so the 31st
            // becomes the last day of a shorter month. The month numbers are still consecutive.
            c.add(Calendar.MONTH, 1);
            mTempCal.add(dateFormat.format(c.getTime()));
            c.add(Calendar.MONTH, 1);
            mTempCal.add(dateFormat.format(c.getTime()));

            for (int i = 0; i < mTempCal.size(); i++) {
                String mTempTmp[] = mTempCal.get(i).split("-");
                mMonthListNumber.add(mTempTmp[1]);
                String monthName = formatMonth(mTempTmp[1]);
                stateList.add(monthName);
                int mYear = Integer.parseInt(mTempTmp[0]);
                if (!mYearList.contains(mYear + "")) {
                    mYearList.add(mYear + "");
                }
            }
            // Must run after mYearList is complete, because setYear builds its adapter directly
            // from that list.
            setYear();

            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spinner_item, stateList);
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(stateAdapter);

            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());

                    // Month changes rebuild mSeletedDate. The year and day spinners are expected
                    // to be populated already.
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * The end-month spinner lists all twelve months and preselects the month of today plus one
     * year and eight days. It finds the position by that date's short month name, which
     * formatMonth produces in the same default locale.
     */
    private void setMonth2() {
        try {

            DecimalFormat mFormat = new DecimalFormat("00");
            ArrayList<String> stateList = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String mmoth = mFormat.format(Double.valueOf(i));
                mMonthListNumber2.add(mmoth);
                String monthName = formatMonth(mmoth);
                stateList.add(monthName);
            }

            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateList);
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(stateAdapter);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd");

            String mmonth = dateFormat.format(c.getTime());

            String mTmp[] = mmonth.split("-");
            int spinnerPosition = stateAdapter.getPosition(mTmp[1]);
            mSpMonth2.setSelection(spinnerPosition);

            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    String month = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + month + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }


            });

        } catch (Exception e) {
        }
    }

    private void setYear() {
        try {
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mYearList);
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(stateAdapter);
            // Preselects the year of the date eight days ahead. A single-year list disables the
            // spinner because there is nothing to choose.
            String mDateAfter[] = mDateAfter8days.split("-");
            int spinnerPosition = stateAdapter.getPosition(mDateAfter[0]);
            mSpYear.setSelection(spinnerPosition);
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }

            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {

                    try {
                        String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        // For an ArrayAdapter the item id equals the position, so this listener
                        // rebuilds mSeletedDate whenever both the year and the day spinners have
                        // a selection.
                        long ItemPositionDate = mSpYear.getSelectedItemId();
                        long ItemPositionmonth = mSpDate.getSelectedItemId();
                        if (ItemPositionmonth >= 0 && ItemPositionDate >= 0) {
                            mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
                        }
                    } catch (NullPointerException NPexp) {
                        System.out.println(NPexp.getLocalizedMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * End years run from the year of today plus one year, one month and eight days through 2099.
     * If that date falls in year Y+1, the list is Y+1 to 2099.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String mmonth2 = df.format(c.getTime());
            String mtmpe[] = mmonth2.split("-");
            int mCurrentYear = Integer.parseInt(mtmpe[0]);

            for (int i = mCurrentYear; i <= 2099; i++) {
                mYearList2.add(i + "");
            }


            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mYearList2);
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear2.setAdapter(stateAdapter);
            mSpYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {

                    String month = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + month + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Turns a two-digit month into its short name in the default locale, so "03" gives "Mar" in
     * English. A parse failure is logged and an empty string is returned.
     */
    public String formatMonth(String mon) {
        SimpleDateFormat parser = new SimpleDateFormat("MM");
        SimpleDateFormat formatter = new SimpleDateFormat("MMM");
        Date date = null;
        String months = "";
        try {
            date = parser.parse(mon);
            months = formatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return months;
    }

    /**
     * If tranJsonObject "investmentType" is "G", the scheme-type choice stays hidden and "G" is
     * used. Otherwise only DP and DR are shown and mSchemeType keeps its current value, empty on
     * first setup, so checkValidation requires a pick when no radio is checked.
     */
    private void setInvestmentType() {
        RadioButton radioGeneral = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioGeneral);
        RadioButton radioDp = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioDp);
        RadioButton radioDr = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioDr);

        radioGeneral.setVisibility(View.GONE);
        radioDp.setVisibility(View.GONE);
        radioDr.setVisibility(View.GONE);

        if (tranJsonObject.optString("investmentType").equalsIgnoreCase("G")) {
            mRadioGroupSchemeType.setVisibility(View.GONE);
            mTvLavelSchemeType.setVisibility(View.GONE);
            mSchemeType = "G";
        } else {
            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
            mTvLavelSchemeType.setVisibility(View.VISIBLE);
            radioDp.setVisibility(View.VISIBLE);
            radioDr.setVisibility(View.VISIBLE);
        }
    }

}
