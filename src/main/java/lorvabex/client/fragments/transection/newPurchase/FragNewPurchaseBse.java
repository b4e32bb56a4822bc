/*
 * Runs a new-investment form for a client: the user picks an applicant account card, a fund, a
 * scheme and a scheme type, enters an amount, and places either a one-time purchase ("NRP") or a
 * SIP with start and end dates and a mandate. onCreateView wires the views and starts the ARN
 * (broker logins only), fund and applicant fetches, and each selection listener then starts the
 * next fetch: fund to getSchemeList, scheme to getInvestmentType and getFolioList, scheme type to
 * updateAmountAndFreq and getSchemeDetails, which fills the frequency and date spinners. Fetched
 * lists are kept in fields whose indexes are spinner positions minus the prompt item each spinner
 * gets at position 0. checkValidation gates placePurchageOrder, which for a pay-now purchase
 * chains into bsePayment and otherwise opens PaymentActivity or the order result screen. Every
 * request sends the same session cookie header and uses a retry policy that gives up after the
 * first failure.
 */
package lorvabex.client.fragments.transection.newPurchase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iw.manishaggarwal.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragNewPurchaseBse extends Fragment implements View.OnClickListener {

    /**
     * Session singleton that every request builder reads for the login type, uid, level number,
     * broker domain and hosting path, and that each getHeaders reads for the two cookie tokens.
     */
    private AppSession mSession;
    /**
     * Set only in onAttach when the host is a ClientActivity; onCreateView, the toasts and the
     * result-screen navigation all dereference it, so the fragment expects that host.
     */
    private ClientActivity mMainActivity;
    private String mcardview_top_name_color = "";
    private TextView mSip, mPurchase, tvUpiNeftLavel;
    /**
     * Raw fund objects in server order. setFundList puts a prompt at spinner position 0, so
     * spinner position p reads index p - 1 here; for example position 3 is the third fund, index
     * 2.
     */
    private List<JSONObject> mJsonFundList;
    /**
     * Scheme-group objects filled by getSchemeList and read with the same minus-one offset from
     * mSpTopScheme. It stays null until the first scheme list arrives, so checkValidationForIIn
     * and updateAmountAndFreq test it before fetching folios or scheme details.
     */
    private List<JSONObject> mJsonTopSchemeList;
    /**
     * Folio objects for the current applicant and scheme; spinner position 0 is the inserted "New
     * Folio" entry, which placePurchageOrder sends as an empty folioNo.
     */
    private List<JSONObject> mJsonFolioList;
    /**
     * Loaded only for broker logins. When it holds exactly one entry the ARN spinner is never
     * filled and placePurchageOrder sends that entry directly.
     */
    private List<JSONObject> mJsonARNList;
    /**
     * Reassigned to the application-wide queue each time an order or payment is sent; the fetch
     * methods get a local queue the same way.
     */
    private RequestQueue requestQueue;
    private EditText mEtAmount, etUPI;
    private AppApplication mApplication;
    private ScrollView mScrollViewMain;
    private TextView mTvListLavel, mTvNothing;
    private LinearLayout mLlDatePicker, mLlDropDownDate;
    private Spinner mSpMonth, mSpYear, mSpDate, mSpMonth2, mSpYear2, mSpDate2, spPayNowOptions;
    private LinearLayout mLlfolio, mllPaynowOptions, mllUpiNeftField;
    private LinearLayout mLlDividentFreqSip;
    private TextView mTvErrorMessage;
    private Spinner mSpFrequency, mSpDividendFrequency, mSpArn;
    private CheckBox mCheckBoxUntill, mCheckboxPayNow;
    private LinearLayout mLinerSipEndDate, mLinerBankList;
    private LinearLayout mLinerPaymentOption;
    private RecycleBankAdapter mBankAdapter;
    /**
     * Bank accounts of the selected applicant, replaced as a whole on each getBankList response
     * and null until the first one arrives; the pay-now radio handler and the purchase response
     * handler both read it.
     */
    private ArrayList<JSONObject> mBankList;
    private RecycleIINAdapter mRecycleIINAdapter;
    private LinearLayout mLlSchemeType, mLlHalpHart;
    private RecycleMandateAdapter mMandateAdapter;
    /**
     * Mandates of the selected applicant. An empty server answer becomes one empty placeholder
     * object tagged "NoMandate", which checkValidation then refuses for SIP orders.
     */
    private ArrayList<JSONObject> mMandateList;
    private LinearLayout mLlScheme, mLlArn;
    private Spinner mSpFund, mSpTopScheme;

    /**
     * Both come from the first selected applicant card in checkValidationForIIn. mBseId keys the
     * bank and mandate fetches and goes into every result-screen bundle; mUcc keys the folio fetch
     * and the payment request.
     */
    private String mBseId = "", mUcc = "";
    /**
     * mPaymentOption is "payNow" or "email" as set by the payment radio group and stays empty
     * until one is checked, so every pay-now test treats an unchecked group as not paying now.
     */
    private String mPaymentOption = "", mPaymentMode = "";
    private boolean mIsBuyButtonEnable = false;
    /**
     * Start and end dates as yyyy-MM-dd strings, rebuilt by the day, month and year spinner
     * listeners whenever one of them changes; checkValidation overwrites the start with the popup
     * date in daily or weekly mode.
     */
    private String mSeletedDate = "", mSeletedEndDate = "";

    /**
     * Allowed day-of-month values from the first scheme-details entry; setDate turns them into the
     * two-digit labels of both day spinners.
     */
    private JSONArray mSIPDateArray;
    private String mSelectedMandateId = "";
    private RelativeLayout mRelFreqAmount;
    private LinearLayout mLlFrequemcy;
    /**
     * Today plus eight days in yyyy-MM-dd form; setDate and checkValidation write it, and setYear
     * reads its year part to preselect the start year.
     */
    private String mDateAfter8days = "";
    private RadioGroup mRadioGroupSchemeType, mRadioGroupPaymentOption;

    /**
     * mPurchaseType is "NRP" for a one-time purchase or "SIP", and all comparisons ignore case
     * because callers pass "sip". mSchemeType is "G", "DP" or "DR" from the scheme type radio
     * group, and any value but "G" takes the dividend branches.
     */
    private String mPurchaseType = "NRP", mSchemeType = "G";
    /**
     * Scheme-detail entries that carry a dividend frequency, in the same order as the labels in
     * mSpDividendFrequency; that spinner has no prompt, so position p reads entry p.
     */
    private List<JSONObject> mJsonDividend;
    private Calendar mCalendar;
    /**
     * Two-digit month numbers parallel to the labels of the two month spinners: mMonthListNumber
     * holds the three months built by setMonth, mMonthListNumber2 always "01" through "12".
     */
    private ArrayList<String> mMonthListNumber, mMonthListNumber2;
    private ArrayList<String> mYearList, mYearList2;
    private TextView mTvPopDate;
    /**
     * Start date picked in the popup calendar as yyyy-MM-dd; it stays empty until a date is
     * picked, which checkValidation reports when popup mode is active.
     */
    private String mPopUpStartDate = "";
    /**
     * True while the selected frequency is daily or weekly, meaning the start date comes from the
     * popup calendar rather than the day, month and year spinners.
     */
    private boolean mHasShowPopDatePicker = false;

    /**
     * The "result" object of the last order response; bsePayment sends it back as "order" and the
     * result screen receives it as a string.
     */
    private JSONObject mPlaceOderResponseObj;


    /**
     * Reports this screen to Firebase Analytics under the class's simple name on every resume; it
     * is skipped when the fragment was not attached to a ClientActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMainActivity != null) {
            FirebaseAnalytics.getInstance(mMainActivity).setCurrentScreen(mMainActivity, getClass().getSimpleName(), null);
        }
    }

    /**
     * Caches the host activity, the session and the application object. These stay null for any
     * other kind of host, and the rest of the class relies on them, so it expects to be hosted by
     * a ClientActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ClientActivity) {
            mMainActivity = (ClientActivity) context;
            mSession = AppSession.getInstance(mMainActivity);
            mApplication = (AppApplication) mMainActivity.getApplication();
            mSession = AppSession.getInstance(mMainActivity);
            mMainActivity.setMainVisibility(this, null);
        }
    }

    /**
     * Looks up the toolbar child fragment by id and gives it the New Purchase title with a fixed
     * set of boolean flags; nothing happens when the child fragment is not found.
     */
    private void setUpToolBar() {
        ToolbarFragment fragment = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);
        if (fragment != null) {
            fragment.setUpToolBar(getResources().getString(R.string.New_Purchase), true, false, false, false, false, false, false);
        }
    }

    /**
     * Builds the form collapsed: only the tabs and applicant cards are usable until the applicant,
     * fund and scheme choices reveal the later sections. It ends by starting the ARN, fund and
     * applicant fetches, each of which fills its spinner or card list when it answers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_new_purchase_bse, container, false);
        setUpToolBar();
        mMainActivity.setMainVisibility(this, null);
        mJsonDividend = new ArrayList<>();
        mLlDropDownDate = view.findViewById(R.id.llDropDownDate);
        mLlDatePicker = view.findViewById(R.id.llDatePicker);
        mTvPopDate = view.findViewById(R.id.tvSetDate);

        mSip = view.findViewById(R.id.sip_tab);
        mPurchase = view.findViewById(R.id.purchase_tab);
        tvUpiNeftLavel = view.findViewById(R.id.tvUpiNeftLavel);
        mEtAmount = (EditText) view.findViewById(R.id.amountEditText);
        mTvNothing = (TextView) view.findViewById(R.id.tvNothingToDisplay);
        mScrollViewMain = (ScrollView) view.findViewById(R.id.scrollView);
        mTvListLavel = view.findViewById(R.id.tvListLavel);
        mRadioGroupSchemeType = view.findViewById(R.id.radioGroupSchemeType);
        mLlHalpHart = view.findViewById(R.id.llHalpHart);
        mTvErrorMessage = view.findViewById(R.id.tvErrorMessage);
        mLlScheme = view.findViewById(R.id.llScheme);
        mLlfolio = view.findViewById(R.id.llFolio);
        mLlSchemeType = view.findViewById(R.id.llSchemeType);
        mLlFrequemcy = view.findViewById(R.id.llFrequemcy);
        mLlArn = view.findViewById(R.id.llArn);

        mRelFreqAmount = view.findViewById(R.id.relFreqAmount);
        mLinerPaymentOption = view.findViewById(R.id.linerPaymentOption);
        mRadioGroupPaymentOption = view.findViewById(R.id.radioGroupPaymentOption);
        mLinerBankList = view.findViewById(R.id.linerBankList);
        mLlDividentFreqSip = view.findViewById(R.id.llDividentFreqSip);


        // Each section that depends on an earlier choice starts hidden; the fund, scheme and
        // scheme type listeners reveal them in that order.
        mLlSchemeType.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlScheme.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);

        mSpFund = view.findViewById(R.id.spFund);
        mSpTopScheme = view.findViewById(R.id.spTopScheme);
        mSpFolio = view.findViewById(R.id.spFolio);
        mSpArn = view.findViewById(R.id.spArn);
        mSpFrequency = view.findViewById(R.id.spFrequency);
        mSpDividendFrequency = view.findViewById(R.id.spDivedentFrequencySip);
        mSpDate = view.findViewById(R.id.spDate);
        mSpMonth = view.findViewById(R.id.spMonth);
        mSpYear = view.findViewById(R.id.spYear);
        mSpDate2 = view.findViewById(R.id.spDate2);
        mSpMonth2 = view.findViewById(R.id.spMonth2);
        mSpYear2 = view.findViewById(R.id.spYear2);
        mCheckboxPayNow = view.findViewById(R.id.checkboxPayNow);
        mCheckBoxUntill = view.findViewById(R.id.checkBoxUntill);
        mLinerSipEndDate = view.findViewById(R.id.linerSipEndDate);

        mSip.setOnClickListener(this);
        mPurchase.setOnClickListener(this);
        view.findViewById(R.id.btnPurchase).setOnClickListener(this);
        mllPaynowOptions = view.findViewById(R.id.llPaynowOptions);
        mllUpiNeftField = view.findViewById(R.id.llUpiNeftField);
        spPayNowOptions = view.findViewById(R.id.spPayNowOptions);
        etUPI = view.findViewById(R.id.etUPI);
        // The payment method spinner and reference field stay hidden until Pay Now is checked.
        // setPaymentOption fills the spinner now, so later position checks never meet an empty
        // adapter.
        mllPaynowOptions.setVisibility(View.GONE);
        mllUpiNeftField.setVisibility(View.GONE);
        setPaymentOption();

        RecyclerView recycleBankList = view.findViewById(R.id.recycleBankList);
        RecyclerView recycleListIIN = view.findViewById(R.id.rvIIN);
        // Each RecyclerView gets its own LayoutManager instance, because one LayoutManager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager horizontalLayoutManagerIIN = new LinearLayoutManager(getActivity());
        horizontalLayoutManagerIIN.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleBankList.setLayoutManager(horizontalLayoutManager);
        recycleListIIN.setLayoutManager(horizontalLayoutManagerIIN);
        recycleListIIN.setHasFixedSize(true);
        recycleBankList.setHasFixedSize(true);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        RecyclerView recycleListMandate = view.findViewById(R.id.recycleMandate);
        LinearLayoutManager horizontalLayoutManagerMandate = new LinearLayoutManager(getActivity());
        horizontalLayoutManagerMandate.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleListMandate.setLayoutManager(horizontalLayoutManagerMandate);
        recycleListMandate.setHasFixedSize(true);
        // The bank and mandate cards need no click handling here; the chosen card is read from
        // each adapter's mHashSelection when the order is validated and built.
        mBankAdapter = new RecycleBankAdapter(getActivity(), new ArrayList<JSONObject>(), width, new RecycleBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        // Choosing an applicant resets everything below it, then reloads that applicant's banks,
        // folios and mandates. Passing true keeps refreshFullView from fetching mandates itself,
        // because checkValidationForIIn fetches them with the newly chosen bseid.
        mRecycleIINAdapter = new RecycleIINAdapter(getActivity(), new ArrayList<JSONObject>(), width, new RecycleIINAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    refreshFullView(true);
                    checkValidationForIIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mMandateAdapter = new RecycleMandateAdapter(getActivity(), new ArrayList<JSONObject>(), width, new RecycleMandateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recycleListMandate.setAdapter(mMandateAdapter);
        recycleListIIN.setAdapter(mRecycleIINAdapter);
        recycleBankList.setAdapter(mBankAdapter);

        // Each type stores its code and calls updateAmountAndFreq, which reveals the amount
        // section and reloads scheme details for that type. clearCheck in refreshFullView calls
        // this with -1, which matches no case, so a reset sends no request.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonGrowth:
                        mSchemeType = "G";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioButtonDividendPayout:
                        mSchemeType = "DP";
                        updateAmountAndFreq();
                        break;
                    case R.id.radioButtonDividendReinvest:
                        mSchemeType = "DR";
                        updateAmountAndFreq();
                        break;
                }
            }
        });

        // Pay Now reveals the bank cards and the method spinner and pushes the latest bank list
        // into the adapter; setPaymentOption then rebuilds the spinner, putting it back on its
        // prompt. Email hides all three and changes nothing else.
        mRadioGroupPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonPayNow:
                        mPaymentOption = "payNow";
                        mLinerBankList.setVisibility(View.VISIBLE);
                        mllPaynowOptions.setVisibility(View.VISIBLE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        // mBankList is null until the first bank response arrives, and an empty
                        // list has nothing to show.
                        if (mBankList != null && (mBankList.size() > 0)) {
                            mBankAdapter.updateList(mBankList, "bankBSE");
                        }
                        setPaymentOption();
                        break;
                    case R.id.radioButtonEmail:
                        mPaymentOption = "email";
                        mLinerBankList.setVisibility(View.GONE);
                        mllPaynowOptions.setVisibility(View.GONE);
                        mllUpiNeftField.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Checked means the SIP runs until cancelled: the end date row is hidden, checkValidation
        // skips the one-year minimum, and placePurchageOrder sends a fixed far-future end date
        // instead of the second date spinners.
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


        // Selecting the purchase tab first sets mPurchaseType before any response can read it.
        // ARNs are fetched only for broker logins, because only that login type reads them when
        // orders are built.
        mSchemeList = new ArrayList<>();
        investmentTypeSelection("NRP");
        if (mSession.getLoginType().equals("broker")) {
            getArnList();
        }
        getFundList();
        getUccList();

        view.findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        return view;
    }

    /**
     * Routes the two tabs, the submit button and the start date label. The date label case runs on
     * into the empty default, which does nothing more.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_tab:
                investmentTypeSelection("purchase");
                break;
            case R.id.sip_tab:
                investmentTypeSelection("sip");
                break;
            case R.id.btnPurchase:
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
            default:
        }
    }


    /**
     * Opens a calendar for the start date of daily and weekly SIPs, first showing the day eight
     * days ahead. A picked date is kept as yyyy-MM-dd for the order and shown as dd-MM-yyyy.
     */
    private void datePicker() {
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_MONTH, 8);

        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The callback's month is zero-based, hence the plus one, and the "00" pattern
                // pads single digits: month index 2 with day 7 gives "03" and "07".
                NumberFormat formatter = new DecimalFormat("00");
                String monthFomate = formatter.format((monthOfYear + 1));
                String dateFomate = formatter.format(dayOfMonth);
                mPopUpStartDate = year + "-" + monthFomate + "-" + dateFomate;
                String formattedDate = dateFomate + "-" + monthFomate + "-" + year;
                mTvPopDate.setText(formattedDate);
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        // The earliest selectable day is today; the eight-day lead is enforced later by
        // checkValidation, not by the calendar.
        Calendar sixDaysLater = Calendar.getInstance();
        datePickerDialog.setMinDate(sixDaysLater);
        Calendar currentMonth = Calendar.getInstance();
        int month = currentMonth.get(Calendar.MONTH);
        Calendar nextMonth = Calendar.getInstance();
        // Calendar is lenient, so day 90 rolls over: the upper limit becomes the first day of the
        // current month plus 89 days, about three months out.
        nextMonth.set(Calendar.DAY_OF_MONTH, 90);
        datePickerDialog.setMaxDate(nextMonth);
        // Weekends cannot be picked as a start date
        while (sixDaysLater.before(nextMonth)) {
            int day = sixDaysLater.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
                Calendar[] disabledDays = {sixDaysLater};
                datePickerDialog.setDisabledDays(disabledDays);
            }
            sixDaysLater.add(Calendar.DATE, 1);
        }
        // Shown through the host activity's fragment manager under a fixed tag.
        datePickerDialog.show(mMainActivity.getFragmentManager(), "Datepickerdialog");

    }


    /**
     * Fills the frequency spinner with the labels built in getSchemeDetails and preselects the
     * first one equal to "monthly" in any case, staying on position 0 when none matches. The final
     * setSelectedDate call sets the date mode at once rather than waiting for the listener, and
     * any exception is swallowed.
     */
    private void setFrequently(List<String> mlist) {
        try {
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, mlist);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(adapter);
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).equalsIgnoreCase("monthly")) {
                    mSpFrequency.setSelection(i);
                    break;
                }
            }

            // Each change of frequency switches between the popup calendar and the dropdown start
            // date.
            mSpFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            setSelectedDate();
        } catch (Exception ease) {

        }

    }

    /**
     * Daily and weekly use the popup calendar and raise mHasShowPopDatePicker; every other label
     * uses the day, month and year spinners. Case is ignored, so "DAILY" and "Daily" both count.
     */
    private void setSelectedDate() {
        String mFrequncy = mSpFrequency.getSelectedItem().toString();
        if (mFrequncy.equalsIgnoreCase("daily") || mFrequncy.equalsIgnoreCase("weekly")) {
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
     * Takes the first applicant card whose mHashSelection value is true, treating the map keys as
     * adapter positions, and stores its uccNumber and bseid. Banks are then reloaded for it,
     * folios only once a scheme list exists, and mandates only in SIP mode; with no card selected
     * it only shows a toast.
     */
    private void checkValidationForIIn() {
        if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
            for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                if (mRecycleIINAdapter.mHashSelection.get(i)) {
                    JSONObject jsonObject = mRecycleIINAdapter.mDataList.get(i);
                    mUcc = jsonObject.optString("uccNumber");
                    mBseId = jsonObject.optString("bseid");
                    break;
                }
            }
            getBankList(mBseId);
            if (mJsonTopSchemeList != null && mJsonTopSchemeList.size() > 0) {
                getFolioList(mUcc);
            }
            if (mPurchaseType.equalsIgnoreCase("sip")) {
                getMandateList(mBseId);
            }
        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collapses the form back to the applicant list, returns the fund spinner to its prompt and
     * clears the scheme type. Tab switches pass false, so switching to SIP reloads mandates for
     * the current mBseId; an applicant tap passes true because its own handler does that.
     */
    private void refreshFullView(boolean iInSelected) {
        mLlScheme.setVisibility(View.GONE);
        mLlSchemeType.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlHalpHart.setVisibility(View.GONE);
        mLlfolio.setVisibility(View.GONE);
        mLlArn.setVisibility(View.GONE);
        mRelFreqAmount.setVisibility(View.GONE);
        mLinerPaymentOption.setVisibility(View.GONE);
        mLinerBankList.setVisibility(View.GONE);
        mLlDividentFreqSip.setVisibility(View.GONE);
        // Moving the fund spinner to position 0 runs its listener's prompt branch, which hides
        // sections again but sends no request.
        mSpFund.setSelection(0);
        // Clearing the group calls the radio listener with -1, which matches none of its cases.
        mRadioGroupSchemeType.clearCheck();
        if (mPurchaseType.equalsIgnoreCase("sip") && !iInSelected) {
            getMandateList(mBseId);
        }
    }

    /**
     * Reveals the amount block and sets the rows under it from three choices: the dividend
     * frequency row appears for any non-growth type, the frequency row only for SIP, the bank
     * cards only with Pay Now. SIP shows mLlHalpHart and hides the payment options, a purchase
     * does the reverse, and scheme details are fetched last, only once a scheme list exists.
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

        if (mJsonTopSchemeList != null && mJsonTopSchemeList.size() > 0) {
            getSchemeDetails();
        }
    }

    /**
     * Any value other than "sip" (case ignored) selects the purchase tab, so "purchase" and "NRP"
     * both store "NRP". The chosen tab gets the switch background with white text, the other a
     * transparent background with black text, and the form is then reset.
     */
    private void investmentTypeSelection(String mInvestment) {

        if (mInvestment.equalsIgnoreCase("sip")) {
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
        refreshFullView(false);
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast: applicant,
     * fund, scheme, scheme type, type availability, amount, then the pay-now and mandate rules.
     * Only when all pass does it reach the purchase or SIP branch, which has its own checks before
     * placePurchageOrder.
     */
    private void checkValidation() {
        if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
            if (mSpFund.getSelectedItemPosition() == 0) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
            } else if (mSpTopScheme.getSelectedItemPosition() == 0) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() == -1) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mRadioGroupSchemeType.getCheckedRadioButtonId() != -1 && mTvErrorMessage.getVisibility() == View.VISIBLE) {
                // A checked type can still be unusable: getInvestmentType and getSchemeDetails
                // make mTvErrorMessage visible when nothing is offered for it.
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_another_scheme_type), Toast.LENGTH_SHORT).show();
            } else if (mEtAmount.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && mRadioGroupPaymentOption.getCheckedRadioButtonId() == -1) {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_payment), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && (spPayNowOptions.getSelectedItemPosition() == 0)) {
                // Method spinner positions follow setPaymentOption: 0 is the prompt, 1 Net
                // Banking, 2 NEFT/RTGS and 3 UPI. The next two checks demand a reference in etUPI
                // for positions 2 and 3.
                Toast.makeText(mMainActivity, getString(R.string.purchase_payment_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && (spPayNowOptions.getSelectedItemPosition() == 2) && etUPI.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.purchase_payment_neft_selection), Toast.LENGTH_SHORT).show();
            } else if (mPaymentOption.equalsIgnoreCase("payNow") && mPurchaseType.equalsIgnoreCase("NRP") && (spPayNowOptions.getSelectedItemPosition() == 3) && etUPI.getText().toString().equals("")) {
                Toast.makeText(mMainActivity, getString(R.string.purchase_payment_upiid_selection), Toast.LENGTH_SHORT).show();
            } else if (mPurchaseType.equalsIgnoreCase("SIP") && mMandateAdapter.mType.equalsIgnoreCase("NoMandate")) {
                // "NoMandate" is the adapter type getMandateList sets when the applicant has no
                // mandates.
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_no_mandate), Toast.LENGTH_SHORT).show();
            } else {
                // A purchase needs a selected bank card whichever payment option is checked; the
                // keyboard is hidden before the order goes out.
                if (mPurchaseType.equalsIgnoreCase("NRP")) {
                    Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                    if (mBankAdapter.mHashSelection.containsValue(true)) {
                        placePurchageOrder();
                    } else {
                        Toast.makeText(mMainActivity, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // SIP branch. Today plus eight days is formatted and parsed back, so the
                    // comparison uses midnight of that day rather than the current time of day.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date selectedAfter8Days = null, selectedStarting = null;
                    long mDays = 0;
                    try {
                        // In popup mode the popup date replaces the spinner start date; if none
                        // was picked the parse fails, selectedStarting stays null, and the first
                        // check below catches that case before it is used.
                        if (mHasShowPopDatePicker) {
                            mSeletedDate = mPopUpStartDate;
                        }
                        Calendar mCalendarAfter8Days = Calendar.getInstance();
                        mCalendarAfter8Days.add(Calendar.DAY_OF_MONTH, 8);
                        mDateAfter8days = sdf.format(mCalendarAfter8Days.getTime());
                        selectedAfter8Days = sdf.parse(mDateAfter8days);
                        selectedStarting = sdf.parse(mSeletedDate);
                        Date left = sdf.parse(mSeletedDate);
                        // mDays is the whole number of days from start to end, by integer division
                        // by the milliseconds in a day: a start on day 10 and an end on the same
                        // day a year later give 365 or 366, which passes the 363 minimum, while an
                        // end eleven months later gives about 334 and fails.
                        if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                            Date right = sdf.parse(mSeletedEndDate);
                            long diff = right.getTime() - left.getTime();
                            mDays = diff / (24 * 60 * 60 * 1000);

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The checks run in this order, so a missing popup date is reported before the
                    // eight-day rule is evaluated.
                    if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
                        Toast.makeText(mMainActivity, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
                    } else if (selectedStarting.getTime() < selectedAfter8Days.getTime()) {
                        // A start before midnight of the day eight days ahead is refused; exactly
                        // eight days ahead passes, because equal times are not less.
                        Toast.makeText(mMainActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
                    } else if (!mCheckBoxUntill.isChecked() && mDays < 363) {
                        Toast.makeText(mMainActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
                    } else if (mMandateAdapter.mHashSelection.containsValue(true)) {
                        Utils.hideKeyBoardFromAnyWhere(mMainActivity);
                        // A SIP also needs a mandate card selected before it is placed.
                        placePurchageOrder();
                    } else {
                        Toast.makeText(mMainActivity, getString(R.string.purchase_mandate_selection), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } else {
            Toast.makeText(mMainActivity, getString(R.string.new_purchase_select_applicant), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the order JSON from the form and posts it to the purchase or SIP endpoint under a
     * non-cancelable progress dialog. A successful SIP opens PaymentActivity, a pay-now purchase
     * continues in bsePayment, and other outcomes open the order result screen or a failure
     * dialog.
     */
    private void placePurchageOrder() {
        // The last argument makes the dialog non-cancelable, so each response and error path
        // dismisses it; the custom layout and transparent background replace the default dialog
        // frame.
        ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String mUrl;
        if (mPurchaseType.equalsIgnoreCase("NRP")) {
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_PURCHAGE_ORDER;
        } else {
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_SIP_ORDER;
        }
        String brokerUid = "", brokerLevelNo = "";
        JSONObject mPlaceOrderObj = new JSONObject();
        try {
            JSONObject component = new JSONObject();
            component.put("componentName", "bseNewInvestment");
            JSONObject selectedUser = new JSONObject();
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient;
            // anyone else acts as the session's own uid and level. Every request builder in this
            // class makes the same choice.
            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);
            mPlaceOrderObj.put("componentForLoader", component);
            mPlaceOrderObj.put("selectedUser", selectedUser);
            mPlaceOrderObj.put("investorUid", brokerUid);
            // Purchase fields: scheme type, a FRESH transaction type and the trimmed amount sent
            // as text; checkValidation only made sure the amount was not empty.
            if (mPurchaseType.equalsIgnoreCase("NRP")) {
                mPlaceOrderObj.put("schemeType", mSchemeType);
                mPlaceOrderObj.put("txnType", "FRESH");
                mPlaceOrderObj.put("amount", mEtAmount.getText().toString().trim());
                if (mPaymentOption.equalsIgnoreCase("payNow")) {
                    mPlaceOrderObj.put("paymentMethod", mPaymentOption);
                    String payOptionSelection = spPayNowOptions.getSelectedItem().toString();
                    if (payOptionSelection.equalsIgnoreCase("Net Banking")) {
                        mPlaceOrderObj.put("paymentMethod", "Net Banking");
                    } else if (payOptionSelection.equalsIgnoreCase("NEFT/RTGS")) {
                        mPlaceOrderObj.put("paymentMethod", "neft/rtgs");
                    } else if (payOptionSelection.equalsIgnoreCase("UPI")) {
                        mPlaceOrderObj.put("paymentMethod", "UPI");

                    }
                    mPlaceOrderObj.put("paymentMethod", mPaymentOption);
                }
            } else {


                // SIP fields. The mandate loop has no break, so if more than one entry were marked
                // selected the last one's id would be sent.
                mPlaceOrderObj.put("installmentAmount", mEtAmount.getText().toString().trim());
                String mandateId = "";
                if (mMandateAdapter.mHashSelection.containsValue(true)) {
                    for (int i = 0; i < mMandateAdapter.mHashSelection.size(); i++) {
                        if (mMandateAdapter.mHashSelection.get(i)) {
                            JSONObject jsonObject = mMandateAdapter.mDataList.get(i);
                            mandateId = jsonObject.optString("id");
                        }
                    }
                }
                mPlaceOrderObj.put("mandateId", mandateId);
                mPlaceOrderObj.put("startDate", mSeletedDate);
                // An until-cancelled SIP ends in the fixed far-future year with the start month
                // and start day: a start in month "03" on day "05" gives that year followed by
                // "-03-05".
                if (mCheckBoxUntill.isChecked()) {
                    mPlaceOrderObj.put("endDate", "2099-" + mMonthListNumber.get(mSpMonth.getSelectedItemPosition()) + "-" + mSpDate.getSelectedItem().toString());
                } else {
                    // The end date is rebuilt from the second set of spinners here rather than
                    // taken from the listener-built value, so it matches what is on screen.
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();
                    mPlaceOrderObj.put("endDate", mSeletedEndDate);
                }
                // firstOrderFlag is "Y" when the pay-now checkbox is ticked, otherwise "N".
                if (mCheckboxPayNow.isChecked()) {
                    mPlaceOrderObj.put("firstOrderFlag", "Y");
                } else {
                    mPlaceOrderObj.put("firstOrderFlag", "N");
                }
                // The frequency label is sent uppercased.
                String frequency = mSpFrequency.getSelectedItem().toString().toUpperCase();
                mPlaceOrderObj.put("frequencyType", frequency);
            }
            // Dividend types read the dividend spinner position straight into mJsonDividend, which
            // has no prompt; growth reads the scheme spinner minus one, so scheme position 3 sends
            // the schemeid of entry 2.
            if (!mSchemeType.equalsIgnoreCase("G")) {
                int position = mSpDividendFrequency.getSelectedItemPosition();
                mPlaceOrderObj.put("schid", mJsonDividend.get(position).optString("schid"));

            } else {
                int position = mSpTopScheme.getSelectedItemPosition();
                String schid = position > 0 ? mJsonTopSchemeList.get(position - 1).optString("schemeid") : "";
                mPlaceOrderObj.put("schid", schid);
            }
            // Folio position 0 is "New Folio" and sends an empty folioNo; position 2, for example,
            // sends entry 1's folioNo.
            if (mSpFolio.getSelectedItemPosition() == 0) {
                mPlaceOrderObj.put("folioNo", "");
            } else {
                mPlaceOrderObj.put("folioNo", mJsonFolioList.get(mSpFolio.getSelectedItemPosition() - 1).optString("folioNo"));
            }
            // With a single ARN the spinner is never filled, so that ARN is sent directly; with
            // several, position 0 is "Select ARN" and sends an empty arnid. Non-broker logins
            // always send an empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                if (mJsonARNList.size() == 1) {
                    mPlaceOrderObj.put("arnid", mJsonARNList.get(0).optString("arnid"));
                } else {
                    int mayket_arn_position = mSpArn.getSelectedItemPosition();
                    if (mayket_arn_position == 0) {
                        mPlaceOrderObj.put("arnid", "");
                    } else {
                        mPlaceOrderObj.put("arnid", mJsonARNList.get(mayket_arn_position - 1).optString("arnid"));
                    }
                }
            } else {
                mPlaceOrderObj.put("arnid", "");
            }
            // The ucc is read again from the selected applicant card into a local that shadows the
            // mUcc field.
            String mUcc = "";
            if (mRecycleIINAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mRecycleIINAdapter.mHashSelection.size(); i++) {
                    if (mRecycleIINAdapter.mHashSelection.get(i)) {
                        JSONObject jsonObject = mRecycleIINAdapter.mDataList.get(i);
                        mUcc = jsonObject.optString("uccNumber");
                    }
                }
            }
            mPlaceOrderObj.put("uccNumber", mUcc);
        } catch (Exception e) {
            if (mBar != null) {
                mBar.dismiss();
            }
        }
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mPlaceOrderObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A top-level status of 0 with a result whose own status is not "failed"
                        // continues the flow; a "failed" result still opens the result screen with
                        // that object; any other top-level status shows the server message in a
                        // dialog.
                        try {
                            AppApplication mApp = (AppApplication) getActivity().getApplication();
                            if (response.optInt("status") == 0) {
                                JSONObject mResultObjct = response.optJSONObject("result");
                                // Stored before branching because bsePayment and the result screen
                                // both read it.
                                mPlaceOderResponseObj = mResultObjct;
                                if (!mResultObjct.optString("status").equalsIgnoreCase("failed")) {
                                    if (mPurchaseType.equalsIgnoreCase("SIP")) {
                                        if (mBar != null) {
                                            mBar.dismiss();
                                        }
                                        // A SIP result carries either a cart URL (isCartUrl true)
                                        // or a paymentUrl; either one goes to PaymentActivity as
                                        // raw_data with type "pay_now" under request code 500.
                                        if (mResultObjct.optBoolean("isCartUrl")) {
                                            String paymentUrl = mResultObjct.optString("cartUrl");
                                            Intent paymentIntent = new Intent(getActivity(), PaymentActivity.class);
                                            paymentIntent.putExtra("raw_data", paymentUrl);
                                            paymentIntent.putExtra("type", "pay_now");
                                            startActivityForResult(paymentIntent, 500);
                                        } else {
                                            Intent paymentIntent = new Intent(getActivity(), PaymentActivity.class);
                                            paymentIntent.putExtra("raw_data", mResultObjct.optString("paymentUrl"));
                                            paymentIntent.putExtra("type", "pay_now");
                                            startActivityForResult(paymentIntent, 500);
                                        }
                                    } else {
                                        if (mPaymentOption.equalsIgnoreCase("payNow")) {
                                            // The pay-now second step needs bank details, so it
                                            // runs only when the bank list is non-empty.
                                            // bsePayment dismisses mBar; without banks it is dismissed here.
                                            if (mBankList.size() > 0) {
                                                bsePayment(mBar);
                                            } else if (mBar != null) {
                                                mBar.dismiss();
                                            }
                                        } else {
                                            // Email purchases skip the payment step and go
                                            // straight to the order result screen with the bseid
                                            // and the stored result.
                                            if (mBar != null) {
                                                mBar.dismiss();
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("bseid", mBseId);
                                            bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                            mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                                        }
                                    }
                                } else {
                                    if (mBar != null) {
                                        mBar.dismiss();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                                }
                            } else {
                                if (mBar != null) {
                                    mBar.dismiss();
                                }
                                mApp.showCommonDailog(getActivity(), "Failed", response.optString("message"), "message");

                            }
                        } catch (Exception e) {
                            // An exception while handling the response is printed and the dialog
                            // is still dismissed.
                            e.printStackTrace();
                            if (mBar != null) {
                                mBar.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors dismiss the dialog, then toast the "error" field of a JSON error body; a
                // body that is not JSON is only printed, no body with no connection shows the
                // no-internet message, and anything else shows nothing.
                if (mBar != null) {
                    mBar.dismiss();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Wrapping the body in a VolleyError just hands the body text back through
                    // getMessage.
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Volley builds the headers when it sends the request, so the cookie carries the
            // session tokens current at that moment, as "connect.sid=<server token>; c_ux=<token
            // id>", alongside a fixed User-Agent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
            }
        };
        // Each attempt may wait 50000 ms. retry always rethrows, which ends the request after the
        // first failure whatever count is reported; a 401 first shows the session-expired dialog.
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // Queued on the shared queue from AppApplication.
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * Second step of a pay-now purchase: sends the stored order result, the ucc, the chosen method
     * with its reference, the ARN and the selected bank account to the payment endpoint. It
     * receives the still-open progress dialog from placePurchageOrder and dismisses it when this
     * request ends.
     */
    private void bsePayment(ProgressDialog mBar) {
        String mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_BSE_PAYMENT;
        String brokerUid = "", brokerLevelNo = "";
        HashMap<String, String> params = new HashMap<String, String>();
        // A JSONObject made from an empty map starts with no keys.
        JSONObject order_response = new JSONObject(params);
        try {
            JSONObject component = new JSONObject();
            component.put("componentName", "bseNewInvestment");
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);
            order_response.put("componentForLoader", component);
            order_response.put("selectedUser", selectedUser);
            order_response.put("investorUid", brokerUid);


            order_response.put("order", mPlaceOderResponseObj);
            // Uses the mUcc field set when the applicant card was chosen.
            order_response.put("uccNumber", mUcc);

            // Spinner labels map to the server's mode names; NEFT/RTGS goes out as "rtgs/neft"
            // and, like UPI, carries the text of etUPI as its reference. The prompt label matches
            // none, but checkValidation has already refused position 0.
            String payment_mode_selection = spPayNowOptions.getSelectedItem().toString();
            if (payment_mode_selection.equalsIgnoreCase("Net Banking")) {
                order_response.put("paymentMode", "Net Banking");
            } else if (payment_mode_selection.equalsIgnoreCase("NEFT/RTGS")) {
                order_response.put("paymentMode", "rtgs/neft");
                order_response.put("NEFTReferenceNumber", etUPI.getText().toString());
            } else if (payment_mode_selection.equalsIgnoreCase("UPI")) {
                order_response.put("paymentMode", "UPI");
                order_response.put("upiReferenceNumber", etUPI.getText().toString());
            }
            // The ARN comes from the spinner with the "Select ARN" offset; position 0 sends an
            // empty arnid.
            if (mSession.getLoginType().equals("broker")) {
                int mayket_arn_position = mSpArn.getSelectedItemPosition();
                if (mayket_arn_position == 0) {
                    order_response.put("arnid", "");
                } else {
                    order_response.put("arnid", mJsonARNList.get(mayket_arn_position - 1).optString("arnid"));
                }
            } else {
                order_response.put("arnid", "");
            }
            // Sends the account number, IFSC code and bank name of the first selected bank card.
            if (mBankAdapter.mHashSelection.containsValue(true)) {
                for (int i = 0; i < mBankAdapter.mHashSelection.size(); i++) {
                    if (mBankAdapter.mHashSelection.get(i)) {
                        JSONObject jsonObject = mBankAdapter.mDataList.get(i);
                        order_response.put("accountNumber", jsonObject.optString("accountNo"));
                        order_response.put("ifscCode", jsonObject.optString("neftOrIfscCode"));
                        order_response.put("bankName", jsonObject.optString("bankName"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        final JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST, mUrl, order_response,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed as soon as any response arrives.
                        mBar.dismiss();
                        try {
                            if (response.optInt("status") == 0) {
                                JSONObject result = response.optJSONObject("result");
                                String paymentOptions = spPayNowOptions.getSelectedItem().toString();
                                // Net Banking opens PaymentActivity: a cart URL goes with type
                                // "pay_now", otherwise ResponseString goes with type
                                // "call_from_cleint". NEFT/RTGS and UPI go to the result screen
                                // with the server's ResponseMessage added.
                                if (paymentOptions.equalsIgnoreCase("Net Banking")) {
                                    if (result.optBoolean("isCartUrl")) {
                                        String paymentUrl = result.optString("cartUrl");
                                        Intent paymentIntent = new Intent(getActivity(), PaymentActivity.class);
                                        paymentIntent.putExtra("raw_data", paymentUrl);
                                        paymentIntent.putExtra("type", "pay_now");
                                        startActivityForResult(paymentIntent, 500);
                                    } else {
                                    String   paymentUrl = result.optString("ResponseString");
                                        Intent paymentIntent = new Intent(getActivity(), PaymentActivity.class);
                                        paymentIntent.putExtra("raw_data", paymentUrl );
                                        paymentIntent.putExtra("type", "call_from_cleint");
                                        startActivityForResult(paymentIntent, 500);
                                    }
                                } else if (paymentOptions.equalsIgnoreCase("NEFT/RTGS")) {
                                    String mMessage = result.optString("ResponseMessage");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    bundle.putString("paymentMessage", mMessage);
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                                } else if (paymentOptions.equalsIgnoreCase("UPI")) {
                                    String mMessage = result.optString("ResponseMessage");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bseid", mBseId);
                                    bundle.putString("resultObject", mPlaceOderResponseObj.toString());
                                    bundle.putString("paymentMessage", mMessage);
                                    mMainActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                                }
                            } else if (response.optInt("status") == -1) {
                                // Status -1 shows the server message in a dialog; other statuses
                                // leave the screen unchanged.
                                AppApplication mApp = (AppApplication) getActivity().getApplication();
                                mApp.showCommonDailog(getActivity(), "Failed", response.optString("message"), "message");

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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
            }
        };
        jsonobj.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(jsonobj);
    }

    /**
     * Loads the bank accounts of the applicant with this bseid and hands them to the bank adapter
     * tagged "bankBSE". It runs without a progress dialog, and a response that cannot be read is
     * ignored, leaving the previous list in the adapter.
     */
    private void getBankList(String bseId) {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            // selectedUser is appended as raw JSON text; the query string is not percent-encoded
            // here.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() +
                    Config.GET_BSE_BANKS + "bseid=" + bseId + "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser.toString();
        } catch (Exception e) {
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            JSONObject mResultObject = mJsonObject.optJSONObject("result");
                            JSONArray mArrayList = mResultObject.optJSONArray("data");
                            // A fresh list replaces the old one, so one applicant's banks never
                            // mix with another's.
                            mBankList = new ArrayList<JSONObject>();
                            for (int i = 0; i < mArrayList.length(); i++) {
                                JSONObject mObj = mArrayList.optJSONObject(i);
                                mBankList.add(mObj);
                            }

                            // The "bankBSE" tag is also used by the pay-now radio handler when it
                            // pushes the same list again.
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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the mandates of the applicant with this bseid and shows them tagged "MandateBse", or a
     * single placeholder tagged "NoMandate" when there are none.
     */
    private void getMandateList(String bseId) {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {

            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);

            // paymentDate is today plus 40 days; from day 1 of a 30-day month that is day 11 of
            // the following month.
            Calendar chooseCalendar = Calendar.getInstance();
            chooseCalendar.add(Calendar.DAY_OF_MONTH, 40);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String referenceDate = sdf.format(chooseCalendar.getTime());

            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() +
                    Config.GET_MANDATE_LIST + "bseid=" + bseId + "&paymentDate=" + referenceDate + "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser.toString();
        } catch (Exception e) {
        }
        StringRequest string_request = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            JSONObject mResultObject = mJsonObject.optJSONObject("result");
                            JSONArray mArrayList = mResultObject.optJSONArray("data");
                            mMandateList = new ArrayList<JSONObject>();
                            for (int i = 0; i < mArrayList.length(); i++) {
                                JSONObject mObj = mArrayList.optJSONObject(i);
                                mMandateList.add(mObj);
                            }
                            // The placeholder is an empty JSONObject, so the adapter still has one
                            // item to show under the "NoMandate" type.
                            if (mMandateList.size() == 0) {
                                JSONObject jsonObject = new JSONObject();

                                mMandateList.add(jsonObject);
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
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
            }
        };
        string_request.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(string_request);
    }

    /**
     * Loads the applicant accounts shown as cards, with a progress dialog covering the wait. When
     * the list comes back empty or cannot be read, the whole form is hidden and the
     * nothing-to-display text is shown instead.
     */
    private void getUccList() {
        ProgressDialog mBar = ProgressDialog.show(getActivity(), null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_UCC_LIST + "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser.toString();
            // URLDecoder turns any "+" into a space and any %xx sequence into its character before
            // the URL is used.
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            mBar.dismiss();
        }
        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mBar.dismiss();
                        List<JSONObject> mListJsonOfIIN = new ArrayList<>();
                        try {
                            JSONObject main = new JSONObject(response);
                            if (main.optInt("status") == 0) {


                                JSONObject result = main.optJSONObject("result");
                                JSONArray data = result.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    mListJsonOfIIN.add(jsonObject);
                                }
                            } else if (main.optInt("status") == -1) {
                                // Status -1 toasts the server message; the finally block then
                                // hides the form because no cards were collected.
                                Toast.makeText(mMainActivity, main.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        } finally {
                            // The finally block runs for success, status -1 and parse errors
                            // alike, so only a non-empty list keeps the form visible.
                            if (mListJsonOfIIN.size() > 0) {
                                mScrollViewMain.setVisibility(View.VISIBLE);
                                mTvNothing.setVisibility(View.GONE);
                                // Cards are passed to the adapter with the "ucc" type; their
                                // selection later feeds checkValidationForIIn.
                                mRecycleIINAdapter.updateList(mListJsonOfIIN, "ucc");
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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
            }
        };
        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });

        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }


    /**
     * Loads the fund names for the fund spinner. setFundList runs in finally, so the spinner
     * always gets at least its prompt, even when the response cannot be read or reports status -1.
     */
    private void getFundList() {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();

            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_LIST_NSE + "orderBy=name&orderByDesc=false&componentForLoader=" + component.toString() + "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser.toString();
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Names and objects are added in the same loop, so list index and spinner
                        // position minus one stay aligned.
                        mJsonFundList = new ArrayList<>();
                        List<String> mListFund = new ArrayList<>();
                        try {

                            JSONObject main = new JSONObject(response);
                            if (main.optInt("status") == 0) {
                                JSONObject result = main.optJSONObject("result");
                                JSONArray data = result.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    mListFund.add(jsonObject.optString("fundName"));
                                    mJsonFundList.add(jsonObject);
                                }
                            } else if (main.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, main.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        } finally {
                            // setFundList adds the "Select Fund" prompt and attaches the listener
                            // that drives the scheme fetch.
                            setFundList(mListFund);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
            }
        };

        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }


    private ArrayList<JSONObject> mSchemeList;

    /**
     * Loads the scheme groups of the chosen fund into the scheme spinner. The filter is a JSON
     * array holding one object with that fund's fundid, and the request asks for up to 1000
     * results on one page, sorted by scheme name and limited to schemes flagged hasBseCode.
     */
    private void getSchemeList() {
        ProgressDialog mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();

            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            JSONObject component = new JSONObject();
            component.put("componentName", "bseNewInvestmentTable");


            JSONArray filterList = new JSONArray();
            JSONObject filterObj = new JSONObject();
            String schemeName = "";
            // Fund spinner position p reads mJsonFundList index p - 1; position 0 is the prompt,
            // so the user is told to pick a fund and no request is made.
            int position = mSpFund.getSelectedItemPosition();
            if (position > 0) {
                schemeName = mJsonFundList.get(position - 1).optString("fundid");
            } else {
                Toast.makeText(mMainActivity, getString(R.string.new_purchase_text_select_fund), Toast.LENGTH_SHORT).show();
                return;
            }
            filterObj.put("fundid", schemeName);
            filterList.put(filterObj);

            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_LIST_NSE +
                    "filters=" + filterList +
                    "&orderBy=schemeName&orderByDesc=false&hasBseCode=true" +
                    "&pageSize=1000&currentPage=1" +
                    "&componentForLoader=" + component.toString() +
                    "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser;

            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            if (mBar != null) {
                mBar.dismiss();
            }
        }
        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        // Labels and objects are rebuilt together, so a new fund's schemes fully
                        // replace the previous ones.
                        List<String> mListFund = new ArrayList<>();
                        mJsonTopSchemeList = new ArrayList<>();
                        try {

                            JSONObject main = new JSONObject(response);
                            if (main.optInt("status") == 0) {
                                JSONObject result = main.optJSONObject("result");
                                JSONArray data = result.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    mListFund.add(jsonObject.optString("schemeGroupName"));
                                    mJsonTopSchemeList.add(jsonObject);
                                }
                            } else if (main.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, main.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        } finally {
                            // setTopSchemeList puts "Select Scheme" first and attaches the
                            // listener that drives the type and folio fetches.
                            setTopSchemeList(mListFund);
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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;
            }
        };
        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }

    private Spinner mSpFolio;

    /**
     * Loads the folios this ucc holds in the chosen scheme; with no scheme chosen the schid
     * parameter is sent empty. setFolioList runs in finally, so the spinner always has at least
     * "New Folio".
     */
    private void getFolioList(String uccNumber) {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();

            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);

            String scheme_position = "";

            int position = mSpTopScheme.getSelectedItemPosition();
            if (position > 0) {
                scheme_position = mJsonTopSchemeList.get(position - 1).optString("schemeid");
            }

            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FOLIO_LIST_NSE +
                    "uccNumber=" + uccNumber +
                    "&schid=" + scheme_position +
                    "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser;
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mJsonFolioList = new ArrayList<>();
                        List<String> mListFund = new ArrayList<>();
                        try {

                            JSONObject main = new JSONObject(response);
                            if (main.optInt("status") == 0) {
                                JSONObject result = main.optJSONObject("result");
                                JSONArray data = result.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    mListFund.add(jsonObject.optString("folioNo"));
                                    mJsonFolioList.add(jsonObject);
                                }
                            } else if (main.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, main.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        } finally {
                            // setFolioList preselects the first existing folio when one came back.
                            setFolioList(mListFund);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;

            }
        };
        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }

    /**
     * Asks which investment types the chosen scheme group allows for the current subType and shows
     * only the matching radio buttons: "G" shows growth and "D" shows both dividend options. An
     * empty list shows the not-available text and hides the radio group, which checkValidation
     * then blocks on.
     */
    private void getInvestmentType() {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            int position = mSpTopScheme.getSelectedItemPosition();
            String schemaGroupId = "";
            if (position > 0) {
                schemaGroupId = mJsonTopSchemeList.get(position - 1).optString("schemeGroupId");
            }

            // This URL is built without the URLDecoder pass the other GET builders apply.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + "schemeGroupId=" + schemaGroupId +
                    "&subType=" + mPurchaseType +
                    "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject main = new JSONObject(response);
                            if (main.optInt("status") == 0) {
                                mLlSchemeType.setVisibility(View.VISIBLE);
                                JSONObject result = main.optJSONObject("result");
                                JSONObject data = result.optJSONObject("data");
                                JSONArray allowedInvestmentTypes = data.optJSONArray("allowedInvestmentTypes");


                                RadioButton radioButtonGrowth = mRadioGroupSchemeType.findViewById(R.id.radioButtonGrowth);
                                RadioButton radioButtonDividendPayout = mRadioGroupSchemeType.findViewById(R.id.radioButtonDividendPayout);
                                RadioButton radioButtonDividendReinvest = mRadioGroupSchemeType.findViewById(R.id.radioButtonDividendReinvest);

                                // All three buttons are hidden first, so options offered for a
                                // previously chosen scheme do not linger.
                                radioButtonGrowth.setVisibility(View.GONE);
                                radioButtonDividendPayout.setVisibility(View.GONE);
                                radioButtonDividendReinvest.setVisibility(View.GONE);

                                if (allowedInvestmentTypes.length() > 0) {

                                    for (int i = 0; i < allowedInvestmentTypes.length(); i++) {
                                        String mType = allowedInvestmentTypes.getString(i);
                                        if (mType.equalsIgnoreCase("G")) {
                                            radioButtonGrowth.setVisibility(View.VISIBLE);
                                        }
                                        if (mType.equalsIgnoreCase("D")) {
                                            radioButtonDividendPayout.setVisibility(View.VISIBLE);
                                            radioButtonDividendReinvest.setVisibility(View.VISIBLE);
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


                            } else if (main.optInt("status") == -1) {
                                // Status -1 hides the scheme type section and toasts the server
                                // message.
                                mLlSchemeType.setVisibility(View.GONE);
                                Toast.makeText(mMainActivity, main.optString("message"), Toast.LENGTH_SHORT).show();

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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;

            }
        };
        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }

    /**
     * Loads the details of the chosen scheme group for the checked type and purchase type, then
     * fills the date spinners and either the frequency spinner for growth or the dividend
     * frequency spinner for dividend types.
     */
    private void getSchemeDetails() {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();

            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            int position = mSpTopScheme.getSelectedItemPosition();
            String schemaGroupId = "";
            if (position > 0) {
                schemaGroupId = mJsonTopSchemeList.get(position - 1).optString("schemeGroupId");
            }


            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + schemaGroupId +
                    "&investmentType=" + mSchemeType + "&subType=" + mPurchaseType +
                    "&hasBseCode=true" +
                    "&componentForLoader=" + component.toString() + "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser.toString();
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<String> mArratDividenList = new ArrayList<>();
                        mSIPDateArray = new JSONArray();

                        try {
                            JSONObject main = new JSONObject(response);
                            // An empty data array is handled like a failure: the not-available
                            // text is shown and the amount, payment, dividend and mLlHalpHart
                            // sections are hidden.
                            if (main.optInt("status") == 0 && main.optJSONObject("result").optJSONArray("data").length() > 0) {
                                JSONObject result = main.optJSONObject("result");
                                JSONArray data = result.optJSONArray("data");
                                // Growth uses only the first entry: its daysOfTheMonth feed the
                                // date spinners and its frequencies become the frequency labels.
                                if (mSchemeType.equalsIgnoreCase("G")) {
                                    JSONObject send_data = data.getJSONObject(0);
                                    mSIPDateArray = send_data.optJSONArray("daysOfTheMonth");

                                    JSONArray mArrayFuency = send_data.getJSONArray("frequencies");
                                    for (int i = 0; i < mArrayFuency.length(); i++) {
                                        String frequency = mArrayFuency.getString(i).toUpperCase();
                                        mArratDividenList.add(mMainActivity.setUsername(frequency));
                                    }
                                    // The call order matters: setDate writes mDateAfter8days,
                                    // which the setYear call inside setMonth then reads.
                                    if (mSIPDateArray.length() > 0) {
                                        setDate();
                                        setMonth();
                                        setMonth2();
                                        setYear2();
                                    }
                                    setFrequently(mArratDividenList);

                                } else {
                                    // Dividend types take the allowed days from the first entry
                                    // but build the dividend frequency list from every entry.
                                    JSONObject send_data = data.getJSONObject(0);
                                    mSIPDateArray = send_data.optJSONArray("daysOfTheMonth");
                                    setDate();
                                    setMonth();
                                    setMonth2();
                                    setYear2();


                                    mJsonDividend = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        String getDividentFrequncy = jsonObject.optString("dividendFrequency");
                                        // Android's optString returns the text "null" for a JSON
                                        // null, so both that and an empty string mean the entry
                                        // has no dividend frequency.
                                        if (!getDividentFrequncy.equals("") && !getDividentFrequncy.equalsIgnoreCase("null")) {
                                            String frequency = getDividentFrequncy.toUpperCase();
                                            mArratDividenList.add(mMainActivity.setUsername(frequency));
                                            mJsonDividend.add(jsonObject);
                                        }
                                    }
                                    setDividentFequency(mArratDividenList);
                                }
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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;

            }
        };
        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }

    /**
     * Loads the ARNs available to a broker login, with "exchange=2" as a fixed query value. The
     * ARN spinner is filled only when more than one ARN comes back.
     */
    private void getArnList() {
        String mUrl = "";
        String brokerUid = "", brokerLevelNo = "";
        try {
            JSONObject selectedUser = new JSONObject();

            if (mSession.getHasLoging() && (mSession.getLoginType().equals("broker"))) {
                brokerUid = AppApplication.mJsonObjectClient.optString("uid");
                brokerLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                brokerUid = mSession.getUid();
                brokerLevelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", brokerUid);
            selectedUser.put("levelNo", brokerLevelNo);


            JSONObject component = new JSONObject();
            component.put("componentName", "investOnline");

            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_ARN_LIST_NSE + "exchange=2" + "&investorUid=" + brokerUid + "&selectedUser=" + selectedUser.toString();
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is shown only after the URL has been built.
        final ProgressDialog mBar = ProgressDialog.show(getActivity(), null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequestFund = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mBar.dismiss();

                        mJsonARNList = new ArrayList<>();
                        List<String> mListArn = new ArrayList<>();
                        try {

                            JSONObject main = new JSONObject(response);
                            if (main.optInt("status") == 0) {
                                JSONObject result = main.optJSONObject("result");
                                JSONArray data = result.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    mListArn.add(jsonObject.optString("arnNo"));
                                    mJsonARNList.add(jsonObject);
                                }
                            } else if (main.optInt("status") == -1) {
                                Toast.makeText(mMainActivity, main.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        } finally {
                            // With one ARN the spinner stays empty and setTopSchemeList keeps the
                            // ARN row hidden; placePurchageOrder then sends that single ARN.
                            if (mJsonARNList.size() > 1) {
                                setArnList(mListArn);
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
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> myHeader = new HashMap<String, String>();
                myHeader.put("User-Agent", "MintApp");
                String cookie = "connect.sid=" + mSession.getServerToken() + "; " + "c_ux=" + mSession.getServerTokenID();
                myHeader.put("cookie", cookie);
                return myHeader;

            }
        };
        stringRequestFund.setRetryPolicy(new RetryPolicy() {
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
                    AppApplication mApp = (AppApplication) getActivity().getApplication();
                    mApp.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(stringRequestFund);
    }


    /**
     * Puts "Select ARN" at position 0 of the given list itself, so ARN entry i appears at spinner
     * position i + 1.
     */
    private void setArnList(List<String> mListItem) {
        try {
            mListItem.add(0, "Select ARN");
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mListItem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpArn.setAdapter(adapter);
            mSpArn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ease) {

        }

    }

    /**
     * Fixed list: position 0 is the prompt, then Net Banking, NEFT/RTGS and UPI. NEFT/RTGS and UPI
     * reveal etUPI with the matching label and hint, and any other choice hides it.
     * checkValidation reads these positions while placePurchageOrder and bsePayment match the
     * label text, so a change here has to be carried to both.
     */
    private void setPaymentOption() {
        try {
            List<String> mListItemName = new ArrayList<>();
            mListItemName.add("Select Payment Options");
            mListItemName.add("Net Banking");
            mListItemName.add("NEFT/RTGS");
            mListItemName.add("UPI");

            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mListItemName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPayNowOptions.setAdapter(adapter);
            spPayNowOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 2) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        tvUpiNeftLavel.setText("NEFT");
                        etUPI.setHint("NEFT Reference number");
                    } else if (position == 3) {
                        mllUpiNeftField.setVisibility(View.VISIBLE);
                        tvUpiNeftLavel.setText("UPI");
                        etUPI.setHint("UPI ID");
                    } else {
                        mllUpiNeftField.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ease) {

        }

    }

    /**
     * Adds "Select Fund" at position 0. A real fund reveals the scheme row, hides everything below
     * it and loads that fund's schemes; the prompt hides the whole chain.
     */
    private void setFundList(List<String> mListItem) {
        try {
            mListItem.add(0, "Select Fund");
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mListItem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpFund.setAdapter(adapter);

            mSpFund.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {

                        mLlScheme.setVisibility(View.VISIBLE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLlArn.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);
                        mLinerBankList.setVisibility(View.GONE);
                        getSchemeList();
                    } else {
                        mLlScheme.setVisibility(View.GONE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLlArn.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);
                        mLinerBankList.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception ease) {

        }

    }

    /**
     * Adds "Select Scheme" at position 0. A real scheme reveals the folio row, shows the ARN row
     * only for brokers with more than one ARN, then loads investment types and folios; the prompt
     * empties the folio spinner and hides the later sections.
     */
    private void setTopSchemeList(List<String> mListItem) {
        try {
            mListItem.add(0, "Select Scheme");
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mListItem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpTopScheme.setAdapter(adapter);

            mSpTopScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        mLlfolio.setVisibility(View.VISIBLE);
                        // The login-type check comes first, so mJsonARNList, which is loaded only
                        // for brokers, is never read for other logins.
                        if (mSession.getLoginType().equals("broker") && mJsonARNList.size() > 1) {
                            mLlArn.setVisibility(View.VISIBLE);
                        } else {
                            mLlArn.setVisibility(View.GONE);
                        }
                        getInvestmentType();
                        getFolioList(mUcc);
                    } else {
                        List<String> mListFolio = new ArrayList<>();
                        setFolioList(mListFolio);

                        mLlArn.setVisibility(View.GONE);
                        mLlSchemeType.setVisibility(View.GONE);
                        mRelFreqAmount.setVisibility(View.GONE);
                        mLlHalpHart.setVisibility(View.GONE);
                        mLlfolio.setVisibility(View.GONE);
                        mLinerPaymentOption.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ease) {

        }
    }

    /**
     * Adds "New Folio" at position 0 of the given list itself. placePurchageOrder reads position p
     * as mJsonFolioList entry p - 1.
     */
    private void setFolioList(List<String> mListItem) {
        try {
            mListItem.add(0, "New Folio");
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mListItem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpFolio.setAdapter(adapter);
            mSpFolio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // When at least one existing folio is present, the first of them is preselected: two
            // folios make a list of three and select position 1.
            if (mListItem.size() >= 2) {
                mSpFolio.setSelection(1);
            }
        } catch (Exception ease) {

        }

    }


    /**
     * No prompt is added, so spinner position p matches mJsonDividend entry p.
     */
    private void setDividentFequency(List<String> mListItemValue) {
        try {
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, mListItemValue);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDividendFrequency.setAdapter(adapter);
        } catch (Exception ease) {

        }
    }


    /**
     * Parses strictly as dd-MM-yyyy; non-lenient parsing rejects values such as day 32 or month 13
     * instead of rolling them over. Returns true for a date not later than now and false for a
     * later date or unparsable text; today's date parses to midnight and so counts as not later.
     */
    public boolean validateDateFormat(String dateString) {
        SimpleDateFormat sdf;
        Date date;
        sdf = new SimpleDateFormat("dd-MM-yyyy");


        sdf.setLenient(false);

        try {
            date = sdf.parse(dateString);
            Date currentDate = new Date();
            if (currentDate.getTime() < date.getTime()) {
                return false;
            } else {
                return true;
            }


        } catch (ParseException e) {
            return false;
        }

    }

    /**
     * Turns the allowed days into two-digit labels for the start day spinner, preselects a day at
     * least eight days ahead and mirrors that choice on the disabled end day spinner, so a SIP
     * ends on the same day of the month it starts. Any exception is swallowed.
     */
    private void setDate() {
        try {
            List<String> mDateList = new ArrayList<>();
            for (int i = 0; i < mSIPDateArray.length(); i++) {
                String value = mSIPDateArray.getString(i);
                int getDate = Integer.parseInt(value);
                // "%02d" pads, so a server value "5" becomes "05", matching the day part of a
                // yyyy-MM-dd string.
                String date = String.format("%02d", getDate);
                mDateList.add(date);
            }

            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, mDateList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(adapter);

            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = sdf.format(mCalendar.getTime());

            // Splitting yyyy-MM-dd on "-" gives year, month and day, and the day is already two
            // digits, so it compares directly with the labels.
            String[] split_add8date = mDateAfter8days.split("-");
            int spDateposition = 0;
            // Preselect the first allowed day on or after the date eight days ahead
            if (!mDateList.contains(split_add8date[2])) {
                // With allowed days 1, 10, 20 and 28 and a target day of 15, the loop stops at
                // "20", position 2; with a target of 30 no day is at least that large and the
                // selection ends at position 0, "01".
                for (int i = 0; i < mDateList.size(); i++) {
                    int date = Integer.parseInt(split_add8date[2]);
                    int check_date = Integer.parseInt(mDateList.get(i));
                    if (check_date >= date) {
                        mSpDate.setSelection(i);
                        spDateposition = i;
                        break;
                    } else {
                        spDateposition = 0;
                        mSpDate.setSelection(0);
                    }
                }
            } else {
                spDateposition = adapter.getPosition(split_add8date[2]);
                mSpDate.setSelection(spDateposition);

            }
            // The end day spinner shares this adapter and is disabled, so its day changes only
            // through the start day listener.
            mSpDate2.setAdapter(adapter);
            mSpDate2.setSelection(spDateposition);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any change of start day rebuilds mSeletedDate as year-month-day, so month
                    // "04" with day "10" gives the year followed by "-04-10", and moves the end
                    // day to the same position.
                    String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                    int selection_position = mSpDate.getSelectedItemPosition();
                    mSpDate2.setSelection(selection_position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    // The end date is rebuilt from the second year and month spinners with the
                    // mirrored day.
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (Exception ease) {

        }
    }

    /**
     * Offers three start months: the month of today plus eight days and the two after it. Years
     * are gathered without duplicates, so eight days ahead falling in November gives November,
     * December and January across two years.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> add8date_add_month_plus1 = new ArrayList<>();
            ArrayList<String> mMonthList = new ArrayList<>();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar current_add8date = Calendar.getInstance();
            current_add8date.add(Calendar.DAY_OF_MONTH, 8);
            String chooseDate = sdf.format(current_add8date.getTime());
            add8date_add_month_plus1.add(chooseDate);
            // Calendar.add on MONTH clamps the day to the new month's length, so stepping from day
            // 31 never skips a short month.
            current_add8date.add(Calendar.MONTH, 1);
            chooseDate = sdf.format(current_add8date.getTime());
            add8date_add_month_plus1.add(chooseDate);

            current_add8date.add(Calendar.MONTH, 1);
            chooseDate = sdf.format(current_add8date.getTime());
            add8date_add_month_plus1.add(chooseDate);


            for (int i = 0; i < add8date_add_month_plus1.size(); i++) {
                String d = add8date_add_month_plus1.get(i);
                String date_ = formatMonth(d.split("-")[1]);
                String monthNumber = d.split("-")[1];
                mMonthListNumber.add(monthNumber);
                mMonthList.add(date_);

                int year = Integer.parseInt(d.split("-")[0]);
                if (!mYearList.contains("" + year)) {
                    mYearList.add("" + year);
                }
            }

            // setYear reads the mYearList just built and the mDateAfter8days written by setDate,
            // so setDate must run before this method.
            setYear();

            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, mMonthList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(adapter);
            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    // Any change of start month rebuilds mSeletedDate from the current year, month
                    // and day selections.
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception ease) {

        }
    }

    /**
     * Fills the end month spinner with all twelve months and preselects the month one year and
     * eight days ahead. The "MMM" text of that date is looked up among the labels made by
     * formatMonth, which uses the same default locale, so the names match.
     */
    private void setMonth2() {
        try {
            DecimalFormat formatter = new DecimalFormat("00");
            ArrayList<String> mMonthList = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();

            for (int i = 1; i <= 12; i++) {
                String monthNumber = formatter.format(i);
                mMonthListNumber2.add(monthNumber);
                String date_ = formatMonth(monthNumber);
                mMonthList.add(date_);
            }
            ArrayAdapter adapter2 = new ArrayAdapter(getActivity(), R.layout.spinner_item, mMonthList);
            adapter2.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(adapter2);
            Calendar current_add8date = Calendar.getInstance();
            current_add8date.add(Calendar.YEAR, 1);
            current_add8date.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            String chooseDate = sdf.format(current_add8date.getTime());
            String selecr_month = chooseDate.split("-")[1];

            int monthPosition = adapter2.getPosition(selecr_month);
            mSpMonth2.setSelection(monthPosition);

            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    // Any change of end month rebuilds mSeletedEndDate from the second year, month
                    // and day spinners.
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (Exception ease) {

        }
    }


    /**
     * Shows the start years and preselects the year of the day eight days ahead; with a single
     * year the spinner is disabled, since there is nothing to choose.
     */
    private void setYear() {

        try {
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, mYearList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(adapter);
            String getYear = mDateAfter8days.split("-")[0];
            int yearPosition = adapter.getPosition(getYear);
            mSpYear.setSelection(yearPosition);
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        long yearId = mSpYear.getSelectedItemId();
                        long dateId = mSpDate.getSelectedItemId();

                        // Item IDs of an ArrayAdapter equal their positions. This check updates
                        // the date whenever both spinners have a selection, the first items included.
                        if (dateId >= 0 && yearId >= 0) {
                            mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                        }

                    } catch (NullPointerException ee) {
                        System.out.println(ee.getLocalizedMessage());
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception ease) {

        }
    }

    /**
     * End years run from the year of today plus one year, one month and eight days up to the fixed
     * final year, and the first is shown by default. For example, when today is in December,
     * adding one year and one month lands in January two years ahead, so the list starts there.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar current_add8date = Calendar.getInstance();
            current_add8date.add(Calendar.YEAR, 1);
            current_add8date.add(Calendar.MONTH, 1);
            current_add8date.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String chooseDate = sdf.format(current_add8date.getTime());
            String selecr_year = chooseDate.split("-")[0];
            int fromYear = Integer.parseInt(selecr_year);

            int toYear = 2099;
            for (int i = fromYear; i <= toYear; i++) {
                mYearList2.add("" + i);
            }
            ArrayAdapter adapter2 = new ArrayAdapter(getActivity(), R.layout.spinner_item, mYearList2);
            adapter2.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear2.setAdapter(adapter2);
            mSpYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String monthNumber = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    // Any change of end year rebuilds mSeletedEndDate from the second set of
                    // spinners.
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ease) {

        }

    }

    /**
     * Reads a two-digit month with "MM" and returns its short name in the default locale, so "03"
     * gives "Mar" in English; text that does not parse returns an empty string after the stack
     * trace is printed.
     */
    public String formatMonth(String month) {
        SimpleDateFormat idf = new SimpleDateFormat("MM");
        SimpleDateFormat odf = new SimpleDateFormat("MMM");
        String formattedDate = "";
        try {
            formattedDate = odf.format(idf.parse(month));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
