/*
 * Runs the mutual-fund purchase and SIP order form on the MFU route. On creation it loads the
 * investor's CAN accounts as selectable applicants, the fund list and, for broker logins, the ARN
 * list. Picking a fund loads its schemes. Picking a scheme loads the allowed investment types and
 * the folios. Picking a type loads scheme details that fill the frequency, date and dividend
 * spinners. Spinner positions index into JSON lists held in fields, shifted by one wherever a
 * placeholder row sits at index 0. Placing an order validates the form, builds a JSON body from
 * this shared state and posts it, then opens a payment screen or a result view.
 */
package lorvabex.client.fragments.transection.newPurchase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.RecycleIINAdapter;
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

public class FragNewPurchaseMfu extends Fragment implements View.OnClickListener {

    private JSONObject mPlaceOderResponseObj;
    /**
     * ARN records from getArnList, in server order. mSpArn shows them after a "Select ARN" row, so
     * spinner position p maps to index p - 1. Only getArnList assigns this field, so it stays null
     * for non-broker logins; code that reads it checks the login type first.
     */
    private List<JSONObject> mJsonARNList;
    private LinearLayout mLlDividentFreqSip;
    /**
     * Dividend-variant scheme rows whose dividendFrequency is usable. There is no placeholder in
     * mSpDividendFrequency, so spinner position p maps straight to index p here.
     */
    private List<JSONObject> mJsonDividend;
    private Spinner mSpDividendFrequency;
    /**
     * Holds the SIP end-date spinners; it is hidden while mCheckBoxUntill is checked.
     */
    private LinearLayout mLinerSipEndDate;
    private EditText etUPI;
    private LinearLayout mllPaynowOptions, mllUpiNeftField;
    private Spinner mspPayNowOptions;
    private TextView tvUpiNeftLavel;
    private LinearLayout mLinerPaymentOption;
    /**
     * When checked, the SIP has no user-chosen end: validation skips the one-year end-date check
     * and the order is sent with an end year of 2099.
     */
    private CheckBox mCheckBoxUntill;
    /**
     * Set by setDate to the day eight days from now.
     */
    private Calendar mCalendar;
    private Spinner mSpYear2;
    private Spinner mSpMonth2;
    private Spinner mSpDate2;
    /**
     * Two-digit month numbers "01" to "12", parallel to the display names in mSpMonth2, so a
     * spinner position is also an index here.
     */
    private ArrayList<String> mMonthListNumber2;
    /**
     * Two-digit month numbers for the three start months offered by setMonth, parallel to
     * mSpMonth's entries.
     */
    private ArrayList<String> mMonthListNumber;
    /**
     * Distinct calendar years covered by the three start months. There is one year, or two when
     * the months cross a year end.
     */
    private ArrayList<String> mYearList;
    /**
     * End-date years from the first year setYear2 allows up to 2099 inclusive.
     */
    private ArrayList<String> mYearList2;
    private AppSession mSession;
    /**
     * Fund records parallel to mSpFund after its "Select Fund" row, so position p maps to index p
     * - 1.
     */
    private List<JSONObject> mJsonFundList;
    /**
     * Scheme records for the chosen fund, parallel to mSpTopScheme after "Select Scheme". Several
     * lookups use a non-empty list to tell whether a scheme list has been loaded yet.
     */
    private List<JSONObject> mJsonTopSchemeList;
    private TextView mSip, mTvNothing;
    private TextView mPurchase;
    private Spinner mSpFund, mSpArn;
    private Spinner mSpTopScheme;
    private Spinner mSpFolio;
    private Spinner mSpFrequency;
    private Spinner mSpDate, mSpMonth, mSpYear;
    private LinearLayout mLlFrequemcy, mLlArn;
    /**
     * Either "email" or "payNow". It sets paymentDetails.immediatePayment in the order and decides
     * whether a successful order opens the payment link.
     */
    private String mPaymentOption = "email";
    private String mPaymentMode = "";
    /**
     * SIP start date as "yyyy-MM-dd". It is built from the day, month and year spinners, or copied
     * from mPopUpStartDate when the pop-up picker is in use.
     */
    private String mSeletedDate = "";
    /**
     * SIP end date as "yyyy-MM-dd", built from the second set of date spinners. It stays empty
     * until one of their selection callbacks runs.
     */
    private String mSeletedEndDate = "";
    /**
     * Today plus eight days as "yyyy-MM-dd". setYear uses it to preselect the start year.
     */
    private String mDateAfter8days = "";
    private RadioGroup mRadioGroupPaymentOption;
    private RelativeLayout mRelFreqAmount;
    /**
     * "NRP" for a lump-sum purchase or "SIP". It is sent as subType in the investment-type and
     * scheme-detail lookups and drives which form sections appear.
     */
    private String mPurchaseType = "NRP";
    /**
     * Investment type from the radio group: "G", "DP" or "DR". It is sent as investmentType and
     * selects where the order's scheme id comes from.
     */
    private String mSchemeType = "G";
    /**
     * The allowed SIP days of the month from the scheme-detail response. setDate turns them into
     * the day spinner.
     */
    private JSONArray mSIPDateArray;
    private TextView mTvErrorMessage;
    private LinearLayout mLlHalpHart;
    private RadioGroup mRadioGroupSchemeType;
    private LinearLayout mLlSchemeType;
    private LinearLayout mLlScheme;
    /**
     * Existing folios for the chosen CAN and scheme, parallel to mSpFolio after its "New Folio"
     * row.
     */
    private List<JSONObject> mJsonFolioList;
    private LinearLayout mLlfolio, mLlPayment;
    private ClientActivity mMainActivity;
    private AppApplication mApplication;
    private EditText mEtAmount;
    private RequestQueue requestQueue;
    private RecycleIINAdapter mRecycleIINAdapter;
    /**
     * Start date chosen in the pop-up picker, as "yyyy-MM-dd". It stays empty until a date is
     * picked, and checkValidation treats empty as "no date chosen".
     */
    private String mPopUpStartDate = "";
    private TextView mTvPopDate;
    private LinearLayout mLlDropDownDate, mLlDatePicker;
    /**
     * True when the selected frequency is daily or weekly. The start date then comes from the
     * pop-up picker rather than the dropdown spinners.
     */
    private boolean mHasShowPopDatePicker = false;
    /**
     * CAN number and MFU id of the selected applicant, copied by checkValidationForIIn.
     * getFolioList sends mCanNumber.
     */
    private String mCanNumber = "";
    private String mMfuId = "";
    private ScrollView mScrollViewMain;

    @Override
    public void onResume() {
        // Reports this screen to Firebase Analytics under the class's simple name, but only once a
        // ClientActivity host has been attached.
        super.onResume();
        if (mMainActivity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mMainActivity);
            mFirebaseAnalytics.setCurrentScreen(mMainActivity, this.getClass().getSimpleName(), null);
        }
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // Only a ClientActivity host sets mMainActivity, mSession and mApplication. onCreateView
        // and the request callbacks use these without null checks, so they rely on this cast
        // having happened.
        if (mContext instanceof ClientActivity) {
            this.mMainActivity = (ClientActivity) mContext;
            mSession = AppSession.getInstance(mMainActivity);
            mApplication = (AppApplication) mMainActivity.getApplication();
            mSession = AppSession.getInstance(mMainActivity);
            mMainActivity.setMainVisibility(this, null);
        }
    }

    private void setUpToolBar() {
        // The toolbar is a child fragment inside this layout. If it is not found, the title and
        // flags are simply not applied.
        ToolbarFragment mFragmentToolbar = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);
        if (mFragmentToolbar != null) {
            mFragmentToolbar.setUpToolBar(getResources().getString(R.string.New_Purchase), true, false, false, false, false, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_new_purchase_mfu, container, false);
        setUpToolBar();
        mMainActivity.setMainVisibility(this, null);
        // Starts empty so that placePurchageOrder has a list to index even before any dividend
        // scheme details arrive.
        mJsonDividend = new ArrayList<>();

        mLlDropDownDate = (LinearLayout) mView.findViewById(R.id.llDropDownDate);
        mLlDatePicker = (LinearLayout) mView.findViewById(R.id.llDatePicker);
        mTvPopDate = (TextView) mView.findViewById(R.id.tvSetDate);

        mSip = (TextView) mView.findViewById(R.id.sip_tab);
        mPurchase = (TextView) mView.findViewById(R.id.purchase_tab);
        tvUpiNeftLavel = (TextView) mView.findViewById(R.id.tvUpiNeftLavel);
        mEtAmount = (EditText) mView.findViewById(R.id.etAmount);
        mTvNothing = (TextView) mView.findViewById(R.id.txtNothing);
        mScrollViewMain = (ScrollView) mView.findViewById(R.id.scrollView);
        mRadioGroupSchemeType = (RadioGroup) mView.findViewById(R.id.radioGroupSchemeType);
        mLlHalpHart = (LinearLayout) mView.findViewById(R.id.llHalpHart);
        mTvErrorMessage = (TextView) mView.findViewById(R.id.tvErrorMessage);
        mLlScheme = (LinearLayout) mView.findViewById(R.id.llScheme);
        mLlfolio = (LinearLayout) mView.findViewById(R.id.llFolio);
        mLlSchemeType = (LinearLayout) mView.findViewById(R.id.llSchemeType);
        mLlFrequemcy = (LinearLayout) mView.findViewById(R.id.llFrequemcy);
        mLlArn = (LinearLayout) mView.findViewById(R.id.llArn);
        mRelFreqAmount = (RelativeLayout) mView.findViewById(R.id.relAmountfreqAmt);
        mLinerPaymentOption = (LinearLayout) mView.findViewById(R.id.linerPaymentOption);
        mRadioGroupPaymentOption = (RadioGroup) mView.findViewById(R.id.radioGroupPaymentOption);
        mLlPayment = (LinearLayout) mView.findViewById(R.id.llPayment);
        mLlDividentFreqSip = (LinearLayout) mView.findViewById(R.id.llDividentFreqSip);


        // Every later section starts hidden. They are revealed one step at a time as the fund,
        // scheme and investment type are chosen.
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlScheme.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);

        mSpFund = (Spinner) mView.findViewById(R.id.spFund);
        mSpTopScheme = (Spinner) mView.findViewById(R.id.spScheme);
        mSpFolio = (Spinner) mView.findViewById(R.id.spFolio);
        mSpArn = (Spinner) mView.findViewById(R.id.spArn);

        mSpFrequency = (Spinner) mView.findViewById(R.id.spFrequency);
        mSpDividendFrequency = (Spinner) mView.findViewById(R.id.spDivedentFrequencySip);
        mSpDate = (Spinner) mView.findViewById(R.id.spDate);
        mSpMonth = (Spinner) mView.findViewById(R.id.spMonth);
        mSpYear = (Spinner) mView.findViewById(R.id.spYear);
        mSpDate2 = (Spinner) mView.findViewById(R.id.spDate2);
        mSpMonth2 = (Spinner) mView.findViewById(R.id.spMonth2);
        mSpYear2 = (Spinner) mView.findViewById(R.id.spYear2);
        mCheckboxPayNow = (CheckBox) mView.findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = (CheckBox) mView.findViewById(R.id.checkboxUntill);

        mLinerSipEndDate = (LinearLayout) mView.findViewById(R.id.linerSipEndDate);

        mSip.setOnClickListener(this);
        mPurchase.setOnClickListener(this);
        mView.findViewById(R.id.btn_place_order).setOnClickListener(this);
        mllPaynowOptions = (LinearLayout) mView.findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = (LinearLayout) mView.findViewById(R.id.llUpiNeftField);
        mspPayNowOptions = (Spinner) mView.findViewById(R.id.spPayNowOptions);
        etUPI = (EditText) mView.findViewById(R.id.etUPI);

        // The pay-now choices and the reference field stay hidden until the "pay now" radio is
        // picked. The spinner is still filled here, so it already has entries by then.
        mllPaynowOptions.setVisibility(View.GONE);
        mllUpiNeftField.setVisibility(View.GONE);
        setPaymentOption();

        RecyclerView rv = mView.findViewById(R.id.rvIIN);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(true);
        // The screen width in pixels is read from the default display and handed to the applicant
        // adapter together with an initially empty list that getCANList fills.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        List<JSONObject> mListCompany = new ArrayList<>();
        // Runs when an applicant card is tapped. The whole form drops back to the fund step, then
        // the chosen CAN and MFU id are re-read. Folios are reloaded only when a scheme list is
        // already present, because getFolioList reads the selected scheme.
        mRecycleIINAdapter = new RecycleIINAdapter(getActivity(), mListCompany, width, data -> {
            try {
                refreshFullView();
                checkValidationForIIn();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        rv.setAdapter(mRecycleIINAdapter);

        // Each type choice stores its code and then calls updateAmountAndFreq, which re-requests
        // scheme details for that type. clearCheck in refreshFullView reports id -1, which matches
        // no case, so mSchemeType keeps its last value.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioGgross:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioDPayout:
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioDReinvest:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });

        // "Pay now" reveals the payment-method spinner and refills it, which also resets it to the
        // placeholder row. "Email" hides both payment rows. Only mPaymentOption reaches the order
        // body.
        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioPayNow:
                        mPaymentOption = "payNow";
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        setPaymentOption();
                        break;
                    case R.id.radioEmail:
                        mPaymentOption = "email";
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Checking "until" hides the end-date row. checkValidation and placePurchageOrder read the
        // checkbox state directly, not the row's visibility.
        mCheckBoxUntill.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mLinerSipEndDate.setVisibility(View.GONE);
            } else {
                mLinerSipEndDate.setVisibility(View.VISIBLE);
            }
        });

        // Starts in lump-sum mode. Any argument other than "sip" takes the NRP branch.
        investmentTypeSelection("NRP");
        // The ARN list is requested only for broker logins. This is why mJsonARNList can be null
        // for other logins.
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }
        // The fund and CAN requests go out together, and either response may arrive first. Each
        // one fills only its own spinner or list.
        getFundList();
        getCANList();

        mView.findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View view) {
        // Both tab ids and the order button reach this handler, as does the start-date label,
        // which opens the pop-up picker used for daily and weekly SIPs.
        switch (view.getId()) {
            case R.id.purchase_tab:
                investmentTypeSelection("purchase");
                break;
            case R.id.sip_tab:
                investmentTypeSelection("sip");
                break;
            case R.id.btn_place_order:
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;
        }
    }

    private void datePicker() {
        // The picker opens eight days ahead, matching the earliest SIP start that checkValidation
        // accepts. Earlier days are still selectable because the minimum is today.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 8);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, so it is incremented first. For example,
                        // month index 2 and day 5 become "03" and "05".
                        DecimalFormat mFormat = new DecimalFormat("00");
                        String mMonth = mFormat.format(Double.valueOf(monthOfYear + 1));
                        String mDayOfMonth = mFormat.format(Double.valueOf(dayOfMonth));

                        // The same date is kept in two forms: mPopUpStartDate as "yyyy-MM-dd" for
                        // the order, and the label as "dd-MM-yyyy" for display.
                        mPopUpStartDate = year + "-" + mMonth + "-" + mDayOfMonth;
                        String mDateSelect = mDayOfMonth + "-" + mMonth + "-" + year;
                        mTvPopDate.setText(mDateSelect);
                    }
                },
                calendar.get(Calendar.YEAR), // Initial year selection
                calendar.get(Calendar.MONTH), // Initial month selection
                calendar.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        Calendar myCalendar1 = Calendar.getInstance();
        dpd.setMinDate(myCalendar1);

        Calendar myCalendar2 = Calendar.getInstance();
        int cMonth = myCalendar2.get(Calendar.MONTH);

        // Setting DAY_OF_MONTH to 90 relies on Calendar's lenient rollover. In a non-leap January,
        // 31 + 28 days are used up, so day 90 lands on 31 March. The upper bound is therefore
        // roughly two to three months ahead, depending on the current month.
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.DAY_OF_MONTH,90);
        dpd.setMaxDate(myCalendar);


        /* Disable Saturdays and Sundays */
        while (myCalendar1.before(myCalendar)) {
            int mDay = myCalendar1.get(Calendar.DAY_OF_WEEK);
            if (mDay == 1 || mDay == 7) {
                Calendar[] disabledDays = new Calendar[1];
                disabledDays[0] = myCalendar1;
                dpd.setDisabledDays(disabledDays);
            }
            myCalendar1.add(Calendar.DATE, 1);
        }
        // The dialog is shown on the host activity's platform fragment manager rather than this
        // fragment's child manager.
        dpd.show(mMainActivity.getFragmentManager(), "Datepickerdialog");
    }

    private void setFrequently(List<String> mList) {
        try {
            // Fills the frequency spinner from the labels built in getSchemeDetails, then
            // preselects the first entry equal to "monthly" ignoring case. If there is no such
            // entry, position 0 stays selected.
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, mList);
            mAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(mAdapter);
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).equalsIgnoreCase("monthly")) {
                    mSpFrequency.setSelection(i);
                    break;
                }
            }
            // Every frequency change decides whether the start date comes from the pop-up picker
            // or the dropdowns.
            mSpFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    setSelectedDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Also applied once right away, so the date inputs match the preselected frequency
            // before any selection callback arrives.
            setSelectedDate();
        } catch (Exception e) {
        }
    }

    private void setSelectedDate() {
        // Assumes the frequency spinner already has an adapter. It is only called from
        // setFrequently, after the adapter is set.
        final String mFrequency = mSpFrequency.getSelectedItem().toString();
        // Daily and weekly SIPs take a free start date from the pop-up picker. Every other
        // frequency uses the day, month and year dropdowns, whose days are limited to the scheme's
        // allowed days.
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


    private void checkValidationForIIn() {
        // Nothing happens beyond a toast when no applicant is selected. This is the same check
        // checkValidation applies before placing an order.
        if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {

            // Walks positions 0 to size - 1 and stops at the first selected row. The selection map
            // is therefore expected to be keyed by list positions, and with several selections the
            // lowest position wins.
            for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                if (mRecycleIINAdapter.mHashSelection.get(i)) {
                    JSONObject mJsonObject = mRecycleIINAdapter.mDataList.get(i);
                    mCanNumber = mJsonObject.optString("canNumber");
                    mMfuId = mJsonObject.optString("mfuid");
                    break;
                }
            }

            // Folios depend on both the CAN and the selected scheme, so they are requested only
            // once a scheme list exists.
            if (mJsonTopSchemeList != null && mJsonTopSchemeList.size() > 0) {
                getFolioList();
            }
        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }

    }


    private void refreshFullView() {
        // Hides every step after the fund choice. Setting the fund spinner back to its placeholder
        // also runs the fund listener's "nothing chosen" branch. mLlPayment is hidden here but not
        // in onCreateView.
        mLlScheme.setVisibility(View.GONE);
        mLlSchemeType.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlPayment.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        mSpFund.setSelection(0);
        // Clears the investment type, so checkValidation refuses the order until a type is picked
        // again.
        mRadioGroupSchemeType.clearCheck();
    }

    private void updateAmountAndFreq() {
        // Visibility rules: the dividend-frequency row appears only for DP and DR, the frequency
        // row only for SIP, and the help/chart row only for SIP. For example, SIP with DP shows
        // dividend, frequency and help rows and hides the pay-now/email choice. A lump-sum G order
        // shows only the amount and payment option.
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
            // The SIP payment row appears only when the type radio group is visible.
            // getInvestmentType hides that group when the scheme allows no type.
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

        // Scheme details need a selected scheme group, so they are requested only when a scheme
        // list has loaded.
        if (mJsonTopSchemeList != null && mJsonTopSchemeList.size() > 0) {
            getSchemeDetails();
        }
    }


    private void investmentTypeSelection(String type) {

        // Restyles the two tabs so the chosen one has the switch background and white text, and
        // records SIP or NRP. Because refreshFullView follows, switching tabs always sends the
        // user back to choosing a fund.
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
        refreshFullView();
    }

    private void checkValidation() {
        // Checks run in a fixed order and the first failure shows a toast and stops: applicant,
        // fund, scheme, investment type, availability message, then amount. Lump-sum orders go
        // straight to placePurchageOrder after these checks. SIP orders also pass the date checks
        // below.
        if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {

            if (mSpFund.getSelectedItemPosition() == 0) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
            } else if (mSpTopScheme.getSelectedItemPosition() == 0) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("NRP")) {
                Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                placePurchageOrder();
            } else {
                SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = null;
                Date d2 = null;
                long diff = 0;
                try {

                    // With the pop-up picker in use, its date replaces whatever the dropdown
                    // spinners last produced.
                    if (mHasShowPopDatePicker) {
                        mSeletedDate = mPopUpStartDate;
                    }

                    // d2 is today plus eight days, taken back through the same format, so it is at
                    // midnight. That lets a start date on exactly that day pass the "not before"
                    // test.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 8);
                    String currentDate = sdformat.format(calendar.getTime());
                    mDateAfter8days = currentDate;
                    d2 = sdformat.parse(currentDate);

                    d1 = sdformat.parse(mSeletedDate);
                    Date d3 = sdformat.parse(mSeletedDate);

                    // The end-date gap is computed only when "until" is unchecked and an end date
                    // exists. Otherwise diff stays 0.
                    if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                        Date d4 = sdformat.parse(mSeletedEndDate);

                        // Whole days between start and end, with integer division dropping any
                        // part of a day. For example, a start date and the same day one year later
                        // give 365 or 366, which passes. An end date 300 days after the start
                        // gives 300 and is refused. With no end date, diff is 0 and is also
                        // refused.
                        diff = d4.getTime() - d3.getTime();
                        diff = (diff / (1000 * 60 * 60 * 24));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // These checks also run in order: missing or unreadable start date, start earlier
                // than eight days ahead, then an end date fewer than 363 days after the start when
                // "until" is unchecked.
                if ((mHasShowPopDatePicker && mPopUpStartDate.equals("")) || d1 == null) {
                    Toast.makeText(mMainActivity, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                } else if (d1.getTime() < d2.getTime()) {
                    Toast.makeText(mMainActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                } else if (!mCheckBoxUntill.isChecked() && diff < 363) {
                    Toast.makeText(mMainActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                } else {
                    placePurchageOrder();
                }
            }
        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Place Purchage order
     * */
    private void placePurchageOrder() {
        // A non-cancellable progress dialog with a custom layout and transparent background. Each
        // exit path below dismisses it: a body-building failure, a response or an error.
        final ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;
        JSONObject mReqData = new JSONObject();
        try {
            JSONObject mComponentForLoader = new JSONObject();
            mComponentForLoader.put("componentName", "buyMfu");
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            // A broker acts for the client held in AppApplication.mJsonObjectClient. Any other
            // login orders for the session's own user. Every request in this class picks the uid
            // and levelNo this way.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            mReqData.put("componentForLoader", mComponentForLoader);
            mReqData.put("selectedUser", mSelectedUser);
            mReqData.put("investorUid", investorUid);
            mReqData.put("uid", investorUid);
            // These literals are sent for both lump-sum and SIP orders. The SIP specifics travel
            // in the item object built below.
            mReqData.put("source", "folio");
            mReqData.put("subType", "NRP");
            mReqData.put("type", "purchase");
            mReqData.put("paymentAdded", "true");
            mReqData.put("amount", mEtAmount.getText().toString());

            String mCANNo = "";
            String mFIOID = "";

            // Unlike checkValidationForIIn, this loop does not stop at the first match, so with
            // several selected rows the last one supplies the CAN and MFU id. With a single
            // selection the two agree.
            if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                    if (mRecycleIINAdapter.mHashSelection.get(i)) {
                        JSONObject mJsonObject = mRecycleIINAdapter.mDataList.get(i);
                        mCANNo = mJsonObject.optString("canNumber");
                        mFIOID = mJsonObject.optString("mfuid");
                    }
                }
            }
            mReqData.put("mfuid", mFIOID);
            /*
             *********************************Item Data********************************
             * */

            JSONObject itemObject = new JSONObject();
            itemObject.put("amount", mEtAmount.getText().toString());
            itemObject.put("investmentType", mSchemeType);
            itemObject.put("can", mCANNo);
            String mFolioNo = "", mFolioID = "", mSchemeName = "", mSchemeID = "";


            // Position 0 is the "New Folio" row and sends "new" for the folio number. Any other
            // position p uses the folioNo of mJsonFolioList[p - 1]. folioid is "new" in both
            // cases.
            if (mSpFolio.getSelectedItemPosition() == 0) {
                mFolioNo = "new";
                mFolioID = "new";
            } else {
                mFolioNo = mJsonFolioList.get(mSpFolio.getSelectedItemPosition() - 1).optString("folioNo");
                mFolioID = "new";
            }

            itemObject.put("folioNo", mFolioNo);
            itemObject.put("folioid", mFolioID);

            // Dividend types take the scheme id (key "schid") from the dividend row chosen in
            // mSpDividendFrequency, with no offset. Growth takes it from the selected top scheme
            // (key "schemeid"), with the placeholder offset. If no scheme is selected, both fields
            // stay empty.
            if (!mSchemeType.equalsIgnoreCase("G")) {
                JSONObject mJsonFolioItem = mJsonDividend.get(mSpDividendFrequency.getSelectedItemPosition());
                mSchemeID = mJsonFolioItem.optString("schid");
                mSchemeName = mJsonFolioItem.optString("schemeGroupName");
            } else {
                if (mSpTopScheme.getSelectedItemPosition() > 0) {
                    JSONObject mJsonFolioItem = mJsonTopSchemeList.get(mSpTopScheme.getSelectedItemPosition() - 1);
                    mSchemeID = mJsonFolioItem.optString("schemeid");
                    mSchemeName = mJsonFolioItem.optString("schemeGroupName");
                }
            }
            itemObject.put("schemeName", mSchemeName);
            itemObject.put("schid", mSchemeID);


            // For a SIP, the instalment and the amount are the same trimmed text. Frequency is the
            // spinner label in lower case, and startDate is whatever mSeletedDate holds.
            if (mPurchaseType.equalsIgnoreCase("SIP")) {
                itemObject.put("installmentAmount", mEtAmount.getText().toString().trim());
                itemObject.put("frequency", mSpFrequency.getSelectedItem().toString().toLowerCase());
                itemObject.put("amount", mEtAmount.getText().toString().trim());
                itemObject.put("startDate", mSeletedDate);
                String mDate;

                // "Until" ends the SIP in 2099 on the start month and start day. For example,
                // start month "05" and day "10" give "2099-05-10". Otherwise the end is built from
                // the second set of date spinners and also written back to mSeletedEndDate.
                if (mCheckBoxUntill.isChecked()) {
                    mDate = "2099-" + mMonthListNumber.get(mSpMonth.getSelectedItemPosition()) + "-" + mSpDate.getSelectedItem().toString();
                    itemObject.put("endDate", mDate);
                } else {
                    String mMonth2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String mDate2 = mSpYear2.getSelectedItem().toString() + "-" + mMonth2 + "-" + mSpDate2.getSelectedItem().toString();
                    itemObject.put("endDate", mDate2);
                    mSeletedEndDate = mDate2;
                }
            } else {
                // Lump-sum orders overwrite the earlier untrimmed amount with the trimmed one. For
                // dividend types they add the dividend frequency spinner's label.
                itemObject.put("amount", mEtAmount.getText().toString().trim());
                if (!mSchemeType.equalsIgnoreCase("G")) {
                    itemObject.put("frequency", mSpDividendFrequency.getSelectedItem().toString().toLowerCase());
                }
            }

            mReqData.put("item", itemObject);
            JSONObject mPaymentDetails = new JSONObject();
            mPaymentDetails.put("amount", mEtAmount.getText().toString());

            // "payNow" asks for immediate payment. Any other option sends false.
            if (mPaymentOption.equalsIgnoreCase("payNow")) {
                mPaymentDetails.put("immediatePayment", true);
            } else {
                mPaymentDetails.put("immediatePayment", false);
            }

            mReqData.put("paymentDetails", mPaymentDetails);

            // With exactly one ARN it is used directly, and the ARN spinner is never filled
            // because setArnList runs only for more than one. With several ARNs, the placeholder
            // row sends an empty arnid and position p sends mJsonARNList[p - 1]. Non-brokers
            // always send an empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    mReqData.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {
                    if (mSpArn.getSelectedItemPosition() == 0) {
                        mReqData.put("arnid", "");
                    } else {
                        mReqData.put("arnid", mJsonARNList.get(mSpArn.getSelectedItemPosition() - 1).optString("arnid"));
                    }
                }
            } else {
                mReqData.put("arnid", "");
            }
        } catch (Exception e) {
            // If building the body throws, the dialog is dismissed and no request is sent.
            if (mBar != null) {
                mBar.dismiss();
            }
            return;
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mReqData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication mApplication = (AppApplication) mMainActivity.getApplication();

                    // A top-level status of 0 means the server handled the order. Every outcome
                    // except pay-now with a non-empty result opens the result view with the result
                    // JSON. A status of -1 shows the server's message in a dialog.
                    if (response.optInt("status") == 0) {
                        JSONObject mJsonResult = response.optJSONObject("result");
                        if (!mJsonResult.optString("status").equalsIgnoreCase("failed")) {
                            if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                JSONObject mJsonResultObj = response.optJSONObject("result");
                                if (mJsonResultObj.length() > 0) {
                                    Intent mIntent = new Intent(mMainActivity, PaymentActivity.class);
                                    // The payment link arrives as an anchor tag. Removing "<a
                                    // href='" and "</a>" and splitting on the quote leaves the URL
                                    // as element 0. For example, "<a href='X'>Pay</a>" becomes
                                    // "X'>Pay", which splits to "X".
                                    String[] mLink = mJsonResultObj.optString("paymentLink").replace("<a href='", "").replace("</a>", "").split("'");
                                    mIntent.putExtra("raw_data", mLink[0]);
                                    mIntent.putExtra("type", "pay_now");
                                    // The payment screen receives the link as raw_data and type
                                    // "pay_now", and is started for a result with request code
                                    // 500.
                                    startActivityForResult(mIntent, 500);
                                } else {
                                    Bundle args = new Bundle();
                                    args.putString("resultObject", mJsonResult.toString());
                                    // The result JSON is passed as a string under "resultObject"
                                    // to the host's screen switcher.
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, args);
                                }
                            } else {
                                Bundle args = new Bundle();
                                args.putString("resultObject", mJsonResult.toString());
                                mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, args);
                            }
                        } else {
                            Bundle args = new Bundle();
                            args.putString("resultObject", mJsonResult.toString());
                            mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, args);
                        }
                    } else if (response.optInt("status") == -1) {
                        mApplication.showCommonDailog(mMainActivity, "Failed", response.optString("message"), "message");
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
                // A server error body is parsed as JSON and its "error" field is toasted. If there
                // is no response and no connection, a no-internet toast is shown instead.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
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

        // Each request uses a 50-second timeout. On a 401 the retry hook shows the session-expired
        // dialog, which asks the user to log in again.
        postRequest.setRetryPolicy(new RetryPolicy() {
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
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(postRequest);
    }

    /*
     * Fetches the CAN list of the investor and shows it in the applicant list
     * */

    private void getCANList() {
        // The progress dialog opens before the URL is built and closes on the response, the error,
        // or a failure while building the query.
        final ProgressDialog mBar = ProgressDialog.show(getActivity(), null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            JSONObject mComponentForLoader = new JSONObject();
            mComponentForLoader.put("componentName", "investOnline");
            // The CAN list is requested for the investor chosen above, with the selected user
            // passed as a JSON string in the query. The whole URL is then run through URLDecoder
            // with UTF-8 before use.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_CAN_LIST + "&investorUid=" + investorUid
                    + "&selectedUser=" + mSelectedUser.toString();

            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            mBar.dismiss();
        }

        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {
                mBar.dismiss();
                List<JSONObject> mList = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0) {
                        JSONObject mJsonObject = obj.optJSONObject("result");
                        JSONArray jsonArray = mJsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mList.add(jsonArray.getJSONObject(i));
                        }
                    } else if (obj.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ignored) {
                } finally {
                    // Runs even after a failed parse or a status of -1. Any empty result hides the
                    // whole form and shows the "nothing" text, so without CAN accounts there is
                    // nothing to select.
                    if (mList.size() > 0) {
                        mScrollViewMain.setVisibility(View.VISIBLE);
                        mTvNothing.setVisibility(View.GONE);
                        // The adapter receives the rows with the tag "mfu". checkValidationForIIn
                        // and placePurchageOrder read canNumber and mfuid from these rows.
                        mRecycleIINAdapter.updateList(mList, "mfu");
                    } else {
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
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();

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
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }

    /* Get Fund List*/

    private void getFundList() {
        // Unlike the CAN and scheme requests, the fund list loads without a progress dialog.
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");

            // The fund list is ordered by name ascending, and the loader component is sent as a
            // JSON string.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_LIST_NSE +
                    "orderBy=name&orderByDesc=false&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + investorUid + "&selectedUser=" + mSelectedUser.toString();
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {
                // A new list replaces the old one on every response, keeping fund names and
                // records in step so that spinner position p - 1 indexes both.
                mJsonFundList = new ArrayList<>();
                List<String> mListFundName = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0) {
                        JSONObject mJsonObject = obj.optJSONObject("result");
                        JSONArray jsonArray = mJsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mJsonObject = jsonArray.getJSONObject(i);
                            String fundname = mJsonObject.optString("fundName");
                            mListFundName.add(fundname);
                            mJsonFundList.add(mJsonObject);
                        }
                    } else if (obj.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    // Always fills the spinner, even on failure, so at worst it offers only the
                    // "Select Fund" row.
                    setFundList(mListFundName);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();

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
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Method to get Top Scheme List
     */
    private void getSchemeList() {
        final ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            JSONObject mComponentForLoader = new JSONObject();
            mComponentForLoader.put("componentName", "bseNewInvestmentTable");

            JSONArray mJsonFilterArray = new JSONArray();
            JSONObject mJsonFilterItem = new JSONObject();

            /**
             * Check fund id position
             */
            int fundPos = mSpFund.getSelectedItemPosition();
            // Needs a real fund. With the placeholder selected, a toast is shown and the method
            // returns before any request is built.
            if (fundPos > 0) {
                mJsonFilterItem.put("fundid", mJsonFundList.get(fundPos - 1).optString("fundid"));
                mJsonFilterArray.put(mJsonFilterItem);
            } else {

                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
                return;
            }

            // Filters to the one selected fund and to schemes flagged with an MFU code, ordered by
            // scheme name, with up to 1000 rows on the first page.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_LIST_NSE + "filters=" + mJsonFilterArray + "&orderBy=schemeName&orderByDesc=false&hasMfuCode=true&pageSize=1000&currentPage=1" +
                    "&componentForLoader=" + mComponentForLoader.toString() + "&investorUid=" + investorUid + "&selectedUser=" + mSelectedUser;
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            if (mBar != null) {
                mBar.dismiss();
            }
        }

        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                // Scheme group names and records are rebuilt together so they stay parallel. Every
                // response, even a failed one, refills the spinner through setTopSchemeList.
                mJsonTopSchemeList = new ArrayList<>();
                List<String> mListSchemeName = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0) {
                        JSONObject mJsonObject = obj.optJSONObject("result");
                        JSONArray jsonArray = mJsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mJsonObject = jsonArray.getJSONObject(i);
                            String schemeName = mJsonObject.optString("schemeGroupName");
                            mListSchemeName.add(schemeName);
                            mJsonTopSchemeList.add(mJsonObject);
                        }
                    } else if (obj.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                } finally {
                    setTopSchemeList(mListSchemeName);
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
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();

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
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Fetches the folios of the selected CAN for the selected scheme
     */
    private void getFolioList() {
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            String mSchemeID = "";
            // The scheme id comes from the selected scheme with the placeholder offset. If no
            // scheme is selected it stays empty.
            int position = mSpTopScheme.getSelectedItemPosition();
            if (position > 0) {
                mSchemeID = mJsonTopSchemeList.get(position - 1).optString("schemeid");
            }

            // canNumber is whatever checkValidationForIIn last stored. Before any applicant is
            // tapped it is empty, so the folio query carries an empty CAN.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE + "canNumber=" + mCanNumber + "&schid="
                    + mSchemeID + "&investorUid=" + investorUid + "&selectedUser=" + mSelectedUser;


            mUrl = URLDecoder.decode(mUrl, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {

                // Every response, even a failed one, rebuilds the folio spinner. With no folios it
                // holds only "New Folio".
                mJsonFolioList = new ArrayList<>();
                List<String> mListFolio = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0) {
                        JSONObject mJsonObject = obj.optJSONObject("result");
                        JSONArray jsonArray = mJsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mJsonObject = jsonArray.getJSONObject(i);
                            String folidno = mJsonObject.optString("folioNo");
                            mListFolio.add(folidno);
                            mJsonFolioList.add(mJsonObject);
                        }
                    } else if (obj.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                } finally {
                    setFolioList(mListFolio);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {

                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();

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


        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }


    /**
     * method to hit innvestment type api
     */
    private void getInvestmentType() {
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            String mSchemeGroupId = "";

            int position = mSpTopScheme.getSelectedItemPosition();
            if (position > 0) {
                mSchemeGroupId = mJsonTopSchemeList.get(position - 1).optString("schemeGroupId");
            }

            // Asks which investment types the scheme group allows for the current subType. Unlike
            // the other lookups, this URL is not passed through URLDecoder.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + "schemeGroupId=" + mSchemeGroupId + "&subType=" + mPurchaseType + "&investorUid="
                    + investorUid + "&selectedUser=" + mSelectedUser + "&hasMfuCode=true";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0) {
                        mLlSchemeType.setVisibility(View.VISIBLE);
                        JSONObject mJsonResult = obj.optJSONObject("result");
                        JSONObject mJsonData = mJsonResult.optJSONObject("data");
                        JSONArray mJsonAllowedInvestmentTypes = mJsonData.optJSONArray("allowedInvestmentTypes");
                        RadioButton radioGgross = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioGgross);
                        RadioButton radioDPayout = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioDPayout);
                        RadioButton radioDReinvest = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.radioDReinvest);

                        // All three types start hidden and are revealed only as listed. "G"
                        // reveals Growth, and "D" reveals both Payout and Reinvest. For example,
                        // ["G","D"] shows all three and ["G"] shows only Growth.
                        radioGgross.setVisibility(View.GONE);
                        radioDPayout.setVisibility(View.GONE);
                        radioDReinvest.setVisibility(View.GONE);

                        if (mJsonAllowedInvestmentTypes.length() > 0) {
                            for (int i = 0; i < mJsonAllowedInvestmentTypes.length(); i++) {
                                String mType = mJsonAllowedInvestmentTypes.getString(i);
                                if (mType.equalsIgnoreCase("G")) {
                                    radioGgross.setVisibility(View.VISIBLE);
                                }
                                if (mType.equalsIgnoreCase("D")) {
                                    radioDPayout.setVisibility(View.VISIBLE);
                                    radioDReinvest.setVisibility(View.VISIBLE);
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
                    } else if (obj.optInt("status") == -1) {
                        // On status -1 the type section is hidden and the server message is
                        // toasted.
                        mLlSchemeType.setVisibility(View.GONE);
                        Toast.makeText(mMainActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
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
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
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
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }

    private void getSchemeDetails() {
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");

            String mSchemeGroupId = "";
            int position = mSpTopScheme.getSelectedItemPosition();
            if (position > 0) {
                mSchemeGroupId = mJsonTopSchemeList.get(position - 1).optString("schemeGroupId");
            }
            // Details are requested for the selected scheme group, investment type and subType
            // together, so changing any one of them means calling this again.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + mSchemeGroupId + "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType + "&hasMfuCode=true" +
                    "&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + investorUid + "&selectedUser=" + mSelectedUser.toString();
            mUrl = URLDecoder.decode(mUrl, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {
                List<String> mListFrequencies = new ArrayList<>();
                // Reset before parsing so the date spinners are rebuilt from this response's
                // allowed days alone.
                mSIPDateArray = new JSONArray();
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0 && obj.optJSONObject("result").optJSONArray("data").length() > 0) {
                        JSONObject mJsonResult = obj.optJSONObject("result");
                        JSONArray mJsonArray = mJsonResult.optJSONArray("data");
                        // For growth, only the first data row is used. Its allowed days fill the
                        // date spinners, but only when there is at least one day, and each
                        // frequency is upper-cased and passed through the host's setUsername to
                        // form the spinner labels.
                        if (mSchemeType.equalsIgnoreCase("G")) {
                            JSONObject mJsonObject = mJsonArray.getJSONObject(0);
                            mSIPDateArray = mJsonObject.optJSONArray("daysOfTheMonth");
                            JSONArray mFrequencies = mJsonObject.getJSONArray("frequencies");

                            for (int i = 0; i < mFrequencies.length(); i++) {
                                String mFrequencyType1 = mFrequencies.getString(i).toUpperCase();
                                mListFrequencies.add(mMainActivity.setUsername(mFrequencyType1));
                            }
                            if (mSIPDateArray.length() > 0) {
                                setDate();
                                setMonth();
                                setMonth2();
                                setYear2();
                            }
                            setFrequently(mListFrequencies);
                        } else {
                            // For dividend types, the first row supplies the allowed days and the
                            // date spinners are always rebuilt. Every row with a dividendFrequency
                            // other than empty or the text "null" adds a label and a matching
                            // record, so mJsonDividend and the spinner stay in step.
                            JSONObject mJsonObject = mJsonArray.getJSONObject(0);
                            mSIPDateArray = mJsonObject.optJSONArray("daysOfTheMonth");
                            setDate();
                            setMonth();
                            setMonth2();
                            setYear2();

                            mJsonDividend = new ArrayList<>();
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObjectDividend = mJsonArray.getJSONObject(i);
                                String mDividendFrequency = mJsonObjectDividend.optString("dividendFrequency");
                                if (!mDividendFrequency.equals("") && !mDividendFrequency.equalsIgnoreCase("null")) {
                                    String mFrequencyType1 = mDividendFrequency.toUpperCase();

                                    mListFrequencies.add(mMainActivity.setUsername(mFrequencyType1));
                                    mJsonDividend.add(mJsonObjectDividend);
                                }
                            }
                            setDividentFequency(mListFrequencies);
                        }
                        // A successful lookup clears any earlier "not available" message, which
                        // unblocks checkValidation.
                        mTvErrorMessage.setVisibility(View.GONE);
                    } else {
                        // Any non-zero status marks the scheme as unavailable for this choice and
                        // hides the amount, frequency, help and payment sections.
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
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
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

        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }

    private CheckBox mCheckboxPayNow;


    private void getArnList() {
        String mUrl = "";
        try {
            JSONObject mSelectedUser = new JSONObject();
            String investorUid;
            String levelNo;
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                investorUid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                investorUid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            mSelectedUser.put("uid", investorUid);
            mSelectedUser.put("levelNo", levelNo);

            JSONObject mComponentForLoader = new JSONObject();
            mComponentForLoader.put("componentName", "investOnline");
            // The ARN list is requested with a fixed exchange parameter of 3 for the chosen
            // investor.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE + "exchange=3" + "&investorUid=" + investorUid + "&selectedUser=" + mSelectedUser.toString();
            mUrl = URLDecoder.decode(mUrl, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog mBar = ProgressDialog.show(getActivity(), null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                mBar.dismiss();
                mJsonARNList = new ArrayList<>();
                List<String> mListARN = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("status") == 0) {
                        JSONObject mJsonObject = obj.optJSONObject("result");
                        JSONArray jsonArray = mJsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mJsonObject = jsonArray.getJSONObject(i);
                            mListARN.add(mJsonObject.optString("arnNo"));
                            mJsonARNList.add(mJsonObject);
                        }
                    } else if (obj.optInt("status") == -1) {
                        Toast.makeText(mMainActivity, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                } finally {
                    // The ARN spinner is filled only when there is a choice to make. With one ARN,
                    // placePurchageOrder uses it without any selection.
                    if (mJsonARNList.size() > 1) {
                        setArnList(mListARN);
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
                        JSONObject errorObjectForDisplay = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorObjectForDisplay.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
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


        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(request);
    }

    private void setArnList(List<String> mList) {
        try {
            // The placeholder goes at index 0, which is why ARN positions are shifted by one when
            // read back.
            mList.add(0, "Select ARN");
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mList);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpArn.setAdapter(mAdapter);
            mSpArn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setPaymentOption() {
        try {
            List<String> mList = new ArrayList<>();
            // Position 0 is a placeholder, 1 is net banking, 2 is NEFT/RTGS and 3 is UPI. The
            // handler below depends on this order.
            mList.add("Select Payment Options");
            mList.add("Net Banking");
            mList.add("NEFT/RTGS");
            mList.add("UPI");


            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mList);

            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspPayNowOptions.setAdapter(mAdapter);
            mspPayNowOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // NEFT/RTGS and UPI show the reference field with a matching label and hint.
                    // The placeholder and net banking hide it.
                    if (i == 2) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        tvUpiNeftLavel.setText("NEFT");
                        etUPI.setHint("NEFT Reference number");
                    } else if (i == 3) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        tvUpiNeftLavel.setText("UPI");
                        etUPI.setHint("UPI ID");
                    } else {
                        mllUpiNeftField.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setFundList(List<String> mList) {
        try {
            // The placeholder at index 0 keeps fund records at position - 1, and refreshFullView
            // resets the spinner to this row.
            mList.add(0, "Select Fund");
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mList);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpFund.setAdapter(mAdapter);
            mSpFund.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A real fund shows only the scheme step and requests its schemes. Every
                    // re-selection therefore reloads the scheme list and hides later sections. The
                    // placeholder hides everything after the fund.
                    if (i != 0) {
                        mLlScheme.setVisibility(View.VISIBLE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLlArn.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);
                        getSchemeList();
                    } else {
                        mLlScheme.setVisibility(View.GONE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLlArn.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setTopSchemeList(List<String> mList) {
        try {
            // The "Select Scheme" row at index 0 is what the position > 0 checks in the lookups
            // rely on.
            mList.add(0, "Select Scheme");
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mList);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpTopScheme.setAdapter(mAdapter);
            mSpTopScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Going back to the placeholder leaves only "New Folio" in the folio spinner
                    // and hides the later sections.
                    if (i == 0) {
                        List<String> mListFolio = new ArrayList<>();
                        setFolioList(mListFolio);
                        mLlArn.setVisibility(View.GONE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);
                    } else {
                        // A real scheme shows the folio row. It also shows the ARN row for a
                        // broker with more than one ARN, and requests the allowed investment types
                        // and the folios in parallel.
                        mLlfolio.setVisibility(View.VISIBLE);
                        if (mSession.getLoginType().equals("broker") && mJsonARNList != null && mJsonARNList.size() > 1) {
                            mLlArn.setVisibility(View.VISIBLE);
                        } else {
                            mLlArn.setVisibility(View.GONE);
                        }
                        getInvestmentType();
                        getFolioList();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setFolioList(List<String> mList) {
        try {
            // "New Folio" sits at index 0, so existing folios appear at position - 1.
            mList.add(0, "New Folio");
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mList);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpFolio.setAdapter(mAdapter);
            mSpFolio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // When any existing folio is present, the first one is preselected. For example, two
            // folios make a three-entry list and position 1 picks the first folio. Otherwise "New
            // Folio" stays selected.
            if (mList.size() >= 2) {
                mSpFolio.setSelection(1);
            }
        } catch (Exception e) {
        }
    }

    private void setDividentFequency(List<String> mList) {
        try {
            // No placeholder row is added, so a position here is a direct index into
            // mJsonDividend.
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, mList);
            mAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(mAdapter);
        } catch (Exception e) {
        }

    }

    public boolean validateDateFormat(String dateObj) {
        // Strict "dd-MM-yyyy" parsing, so impossible days such as a 31st in a 30-day month fail.
        // The result is true only for a parsed date that is not later than now. Any unparseable
        // text gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.setLenient(false);
        boolean valid = false;
        try {
            Date date1 = sdf.parse(dateObj);
            Date date2 = new Date();
            if (date2.getTime() >= date1.getTime()) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (ParseException e) {
        }
        return valid;
    }

    private void setDate() {
        try {
            List<String> mListDate = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                // Allowed days are padded to two digits so they can be compared with the day field
                // of a formatted date. For example, 5 becomes "05".
                int mIntDate = Integer.parseInt(mSIPDateArray.getString(i));
                String mDate = String.format("%02d", mIntDate);
                mListDate.add(mDate);
            }
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, mListDate);

            mAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(mAdapter);
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DAY_OF_MONTH, 8);
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime());
            mDateAfter8days = currentDate;

            String[] mSelectedDateArray = currentDate.split("-");

            int mYtemp = 0;

            // Targets the day eight days from now. If that day is allowed, it is selected.
            // Otherwise the first allowed day not earlier than it is chosen. For example, with
            // days 01, 10, 20 and a target of 15, index 2 ("20") is selected. With a target of 25
            // nothing qualifies, so index 0 stays.
            if (!mListDate.contains(mSelectedDateArray[2])) {
                for (int i = 0; i < mListDate.size(); i++) {
                    int mSelected = Integer.parseInt(mSelectedDateArray[2]);
                    int mCurrent = Integer.parseInt(mListDate.get(i));

                    if (mCurrent >= mSelected) {
                        mSpDate.setSelection(i);
                        mYtemp = i;
                        break;
                    } else {
                        mSpDate.setSelection(0);
                    }
                }
            } else {
                mYtemp = mAdapter.getPosition(mSelectedDateArray[2]);
                mSpDate.setSelection(mYtemp);
            }
            // The end-day spinner shares the start adapter and is disabled, so the SIP end day
            // always mirrors the start day.
            mSpDate2.setAdapter(mAdapter);
            mSpDate2.setSelection(mYtemp);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rebuilds the start date from the month, year and day spinners, then copies
                    // the day position to the end-day spinner. It reads spinners that setMonth
                    // fills, which getSchemeDetails calls right after setDate.
                    String mMonth = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + mMonth + "-" + mSpDate.getSelectedItem().toString();
                    int mPosision = mSpDate.getSelectedItemPosition();
                    mSpDate2.setSelection(mPosision);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rebuilds the end date whenever the mirrored end day changes, using the end
                    // month and year spinners that setMonth2 and setYear2 fill.
                    String mMonth = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + mMonth + "-" + mSpDate2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }


    private void setMonth() {
        try {

            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> days = new ArrayList<>();
            List<String> month = new ArrayList<>();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar;


            // Offers three start months: the month of today plus eight days, and the next two.
            // Adding whole months clamps the day of the month, so the month itself never skips.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 8);
            String mFirst = dateFormat.format(calendar.getTime());
            days.add(mFirst);

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 8);
            calendar.add(Calendar.MONTH, 1);
            days.add(dateFormat.format(calendar.getTime()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 8);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
            days.add(dateFormat.format(calendar.getTime()));


            // Each formatted date gives a two-digit month number, its short display name and its
            // year. Years are added once each. For example, months November, December and January
            // give two years.
            for (int i = 0; i < days.size(); i++) {
                String mMonth = days.get(i);
                String[] parts = mMonth.split("-");
                mMonthListNumber.add(parts[1]);
                month.add(formatMonth(parts[1]));

                int m = Integer.parseInt(parts[0]);
                if (!mYearList.contains("" + m)) {
                    mYearList.add("" + m);
                }
            }
            // Built before the month adapter, because setYear reads mYearList and mDateAfter8days,
            // both of which are already set at this point.
            setYear();

            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, month);
            mAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(mAdapter);
            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Changing the month rebuilds mSeletedDate from the current year and day
                    // spinners.
                    String mMonth = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + mMonth + "-" + mSpDate.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setMonth2() {
        try {
            List<String> month2 = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();

            Calendar calendar;
            ArrayAdapter<String> mAdapter;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd");
            int i;
            DecimalFormat formatter = new DecimalFormat("00");

            // The end month can be any of the twelve months. Each entry is stored as "01" to "12"
            // next to its display name.
            for (i = 1; i <= 12; i++) {
                String monthFinal = formatter.format(i);
                mMonthListNumber2.add(monthFinal);
                month2.add(formatMonth(monthFinal));
            }
            mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, month2);
            mAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(mAdapter);

            calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DATE, 8);

            // The "MMM" pattern makes parts[1] a short month name, and it is matched against names
            // built by formatMonth with the same default locale. For example, a target date in
            // March gives "Mar" at position 2.
            String mFirst = dateFormat.format(calendar.getTime());
            String[] parts = mFirst.split("-");
            i = mAdapter.getPosition(parts[1]);
            mSpMonth2.setSelection(i);
            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String mMonth = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + mMonth + "-" + mSpDate2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setYear() {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, mYearList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(adapter);
            // Preselects the year of the day eight days from now. With only one year on offer, the
            // spinner is locked.
            String[] parts = mDateAfter8days.split("-");
            int i = adapter.getPosition(parts[0]);
            mSpYear.setSelection(i);
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }


            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        String mMonth = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        // ArrayAdapter item ids equal positions, so the start date is rebuilt
                        // whenever both a day and a year are selected.
                        long mId = mSpYear.getSelectedItemId();
                        long mDOM = mSpDate.getSelectedItemId();

                        if (mDOM >= 0 && mId >= 0) {
                            mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + mMonth + "-" + mSpDate.getSelectedItem().toString();
                        }
                    } catch (NullPointerException e) {
                        System.out.println(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setYear2() {

        try {
            mYearList2 = new ArrayList<>();
            Calendar calendar;
            ArrayAdapter<String> adapter2;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // The earliest end year is that of today plus one year, one month and eight days, and
            // the list runs from there to 2099. The spinner starts on that earliest year.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, 8);

            String mFirst = dateFormat.format(calendar.getTime());
            String[] part = mFirst.split("-");
            int mStartYear = Integer.parseInt(part[0]);

            for (int i = mStartYear; i <= 2099; i++) {
                mYearList2.add("" + i);
            }

            adapter2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, mYearList2);
            adapter2.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear2.setAdapter(adapter2);
            mSpYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Changing the end year rebuilds mSeletedEndDate from the end month and the
                    // mirrored end day.
                    String mMonth = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + mMonth + "-" + mSpDate2.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } catch (Exception e) {

        }
    }


    public String formatMonth(String input) {
        String monthString = "";
        // Converts a two-digit month such as "03" into the default locale's short name, for
        // example "Mar" in English. Input that cannot be parsed yields an empty string.
        SimpleDateFormat monthParse = new SimpleDateFormat("MM");
        SimpleDateFormat monthDisplay = new SimpleDateFormat("MMM");
        try {
            monthString = monthDisplay.format(monthParse.parse(input));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return monthString;
    }

}
