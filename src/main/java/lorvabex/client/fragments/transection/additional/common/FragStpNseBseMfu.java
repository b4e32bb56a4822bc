/*
 * Builds a form that moves money out of an existing holding into a chosen target scheme on a
 * schedule, then posts the order to one of three endpoints picked by the session's exchange code
 * ("1", "2" or "3"). onCreateView reads the holding and transaction JSON from the arguments and
 * fires three GET requests at once. Balances fill the unit and amount rows, scheme groups fill the
 * target spinner, and frequency data drives setFrequently, setDate, setMonth (which calls
 * setYear), setMonth2 and setYear2 in that order. Choosing a target group loads its allowed
 * investment types, and choosing a type loads the concrete target scheme whose id and name go into
 * the order. Start and end dates live in shared string fields that spinner listeners and the
 * pop-up picker rewrite, and checkValidation reads them before it dispatches.
 */
package lorvabex.client.fragments.transection.additional.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.fragments.others.ToolbarFragment;
import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.TimeDateUtils;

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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the edit, transact and date-label views wired at the end of onCreateView. All
 * request callbacks write back into the fields below, so the form state is whatever the latest
 * response or spinner callback left there.
 */
public class FragStpNseBseMfu extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host is a ClientActivity; every request and dialog in this
     * class uses it as its Context.
     */
    private ClientActivity mActivity;
    private AppApplication mAppplication;
    private AppSession mSession;
    private RequestQueue requestQueue;
    private TextView tvShortTerm, tvLongTerm, mTvcardview_top_name_color;
    private RadioGroup mRadioGroupSchemeType;
    private EditText mEtAmount;
    private Spinner mSpFrequency, mSpMonth, mSpYear, mSpDate, mGroupSchemeSpinner;
    private Spinner mSpMonth2, mSpYear2, mSpDate2;
    private CheckBox mCheckBoxUntill, cbFirstPayment;
    private LinearLayout mLlDropDownDate, mLlDatePicker;
    /**
     * Used only for the purchase-cost and market-value rows; the ".00" suffix forces two decimals,
     * so 1500 prints as "1,500.00".
     */
    private DecimalFormat myFormatter = new DecimalFormat("##,##,###.00");
    /**
     * mMonthListNumber and mMonthListNumber2 hold two-digit month numbers ("03") at the same
     * positions as the short month names shown in mSpMonth and mSpMonth2, so a spinner position
     * maps straight to a number.
     */
    private ArrayList<String> mFrequencyList, mDasyList, mYearList, mYearList2, mMonthListNumber, mMonthListNumber2;
    /**
     * mGroupSchemeList entry i appears at spinner position i + 1 because setGroupSchemes puts a
     * placeholder first; mSchemeList is filled once by getSchemes and then reused by onClick.
     */
    private ArrayList<JSONObject> mSchemeList, mGroupSchemeList;
    /**
     * mOldJsonObject is the source holding from the "oldObject" argument; its schid, folioid,
     * folioNo, iinNo and similar keys are copied into every order body.
     */
    private JSONObject mOldJsonObject, mBseObject;
    /**
     * Parsed from the "tranJsonObject" argument; supplies minAmount, maxAmount and the optional
     * sipDates list that setDate turns into the allowed start days.
     */
    private JSONObject tranJsonObject;
    private LinearLayout mLinerSipEndDate, mLinerHalfPart;
    /**
     * Start values come from tranJsonObject; getTargetSchemeDetails overwrites them with the
     * target scheme's limits.
     */
    private long mMinAmount = 0, mMaxAmount = 0;
    private TextView mtvShortTermUnit, mTvShortTermAmount;
    private TextView mtvLongTermUnit, mTvLongTermAmount;
    /**
     * mSeletedDate and mSeletedEndDate are "yyyy-MM-dd" strings rebuilt by the date, month and
     * year spinner listeners; they stay empty until a listener fires, and the place methods
     * overwrite mSeletedEndDate from the end-date spinners before sending.
     */
    private String mSeletedDate = "", mSeletedEndDate = "", mSelectedMandateId = "";
    private TextView mTvLavelSchemeType, mTvErrorMessage;
    /**
     * mcardview_top_name_color holds the name picked in the change-scheme dialog; mSchemeType is
     * "G", "DP", "DR" or empty; mTransectionType comes from the arguments and is sent as subType
     * when the target scheme is fetched.
     */
    private String mcardview_top_name_color = "", mSchemeType = "", mTransectionType = "";
    private TextView mTvPopDate, market_value, purchase_cost;
    /**
     * mTargetGroupSchemeId is set from the target spinner, while mTargetSchemeId and mTargetScheme
     * are filled by getTargetSchemeDetails and sent as the destination of the transfer.
     */
    private String mTargetGroupSchemeId = "", mTargetSchemeId = "", mTargetScheme = "";
    private Calendar mCalendar;
    /**
     * True while a daily or weekly frequency is selected; checkValidation then takes the start
     * date from mPopUpStartDate instead of the dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    /**
     * mDateAfter8days is today plus eight days as "yyyy-MM-dd", written by setDate and
     * checkValidation and read by setYear; mPopUpStartDate is the date picked in the pop-up, or
     * empty.
     */
    private String mDateAfter8days = "", mPopUpStartDate = "";
    /**
     * Local store that insertApiData writes request and response logs into.
     */
    private ApiDataBase db;

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null) {
            FirebaseAnalytics.getInstance(mActivity).setCurrentScreen(mActivity, getClass().getSimpleName(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ClientActivity) {
            mActivity = (ClientActivity) context;
            mSession = AppSession.getInstance(mActivity);
            mAppplication = (AppApplication) mActivity.getApplication();
        }
    }

    /**
     * Looks up the child toolbar fragment by id and sets the STP title on it; does nothing if that
     * fragment is not present in the layout.
     */
    private void setUpToolBar() {
        ToolbarFragment ToolbarFragment = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);
        if (ToolbarFragment != null) {
            ToolbarFragment.setUpToolBar(getResources().getString(R.string.txt_STP), true, false, false, false, false, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_additional_stp, container, false);
        // Obtained before any request starts, so insertApiData always has a database to write to.
        db = ApiDataBase.getInstance(mActivity.getApplicationContext());
        setUpToolBar();
        ((ClientActivity) mActivity).setMainVisibility(this, null);
        TextView tvUserName = (TextView) view.findViewById(R.id.user_name);
        tvShortTerm = (TextView) view.findViewById(R.id.tvShortTerm);
        tvLongTerm = (TextView) view.findViewById(R.id.tvLongTerm);
        mTvcardview_top_name_color = (TextView) view.findViewById(R.id.cardview_top_name_color);
        mLlDropDownDate = (LinearLayout) view.findViewById(R.id.llDropDownDate);
        mLlDatePicker = (LinearLayout) view.findViewById(R.id.llDatePicker);
        mTvPopDate = (TextView) view.findViewById(R.id.tvSetDate);
        purchase_cost = view.findViewById(R.id.purchase_cost);
        market_value = view.findViewById(R.id.market_value);
        purchase_cost = (TextView) view.findViewById(R.id.purchase_cost);
        market_value = (TextView) view.findViewById(R.id.market_value);
        mEtAmount = (EditText) view.findViewById(R.id.et_amount);
        mtvShortTermUnit = (TextView) view.findViewById(R.id.tvUnit);
        mTvShortTermAmount = (TextView) view.findViewById(R.id.tvAmount);
        mtvLongTermUnit = (TextView) view.findViewById(R.id.tvUnit2);
        mTvLongTermAmount = (TextView) view.findViewById(R.id.tvAmount2);
        mSpFrequency = (Spinner) view.findViewById(R.id.select_frequently);
        mCheckBoxUntill = (CheckBox) view.findViewById(R.id.cb_cancel);
        cbFirstPayment = (CheckBox) view.findViewById(R.id.cbFirstPayment);
        mLinerSipEndDate = (LinearLayout) view.findViewById(R.id.linerSipEndDate);
        // The end-date row is hidden at the start and is toggled only by the until-cancelled
        // checkbox listener below.
        mLinerSipEndDate.setVisibility(View.GONE);
        mGroupSchemeSpinner = (Spinner) view.findViewById(R.id.scheme);
        mRadioGroupSchemeType = (RadioGroup) view.findViewById(R.id.radioType);
        mTvLavelSchemeType = (TextView) view.findViewById(R.id.tvLavelSchemeType);
        // The scheme-type radios and their label stay hidden until getInvestmentType reports at
        // least one allowed type for the chosen target group.
        mRadioGroupSchemeType.setVisibility(View.GONE);
        mTvLavelSchemeType.setVisibility(View.GONE);
        mLinerHalfPart = (LinearLayout) view.findViewById(R.id.linerHalfDesign);
        // The lower half of the form (amount, frequency and dates) stays hidden until
        // getTargetSchemeDetails returns a target scheme.
        mLinerHalfPart.setVisibility(View.GONE);
        mTvErrorMessage = (TextView) view.findViewById(R.id.tvErrorType);
        mSpDate = (Spinner) view.findViewById(R.id.spDate);
        mSpMonth = (Spinner) view.findViewById(R.id.spMonth);
        mSpYear = (Spinner) view.findViewById(R.id.spYear);
        mSpDate2 = (Spinner) view.findViewById(R.id.spDate2);
        mSpMonth2 = (Spinner) view.findViewById(R.id.spMonth2);
        mSpYear2 = (Spinner) view.findViewById(R.id.spYear2);
        // The lists are recreated here, before the requests below are queued, because the response
        // handlers only append to them.
        mSchemeList = new ArrayList<JSONObject>();
        mFrequencyList = new ArrayList<String>();
        mDasyList = new ArrayList<String>();
        mGroupSchemeList = new ArrayList<JSONObject>();
        // The first-payment checkbox is shown only for code "2", whose path (placeSTP) is the one
        // that sends firstOrderToday; any other code leaves the layout's default visibility.
        if (mSession.getExchangeNseBseMfu().equals("1")) {
            cbFirstPayment.setVisibility(View.GONE);
        } else if (mSession.getExchangeNseBseMfu().equals("2")) {
            cbFirstPayment.setVisibility(View.VISIBLE);
        } else if (mSession.getExchangeNseBseMfu().equals("3")) {
            cbFirstPayment.setVisibility(View.GONE);
        }
        Bundle mBundle = FragStpNseBseMfu.this.getArguments();
        if (mBundle != null) {
            try {
                // Both arguments are JSON strings; a missing or malformed one throws
                // JSONException, which skips the rest of this block, including the loading
                // requests.
                mOldJsonObject = new JSONObject(mBundle.getString("oldObject"));
                tranJsonObject = new JSONObject(mBundle.getString("tranJsonObject"));
                tvUserName.setText(mOldJsonObject.optString("applicant_name"));
                mTvcardview_top_name_color.setText(mOldJsonObject.optString("schemeName"));
                mTransectionType = mBundle.getString("transactionType");
                mMinAmount = tranJsonObject.optLong("minAmount");
                mMaxAmount = tranJsonObject.optLong("maxAmount");
                // Purchase and current values are read from the top level when present, otherwise
                // from a nested "summary" object, and are parsed from strings before formatting.
                if (mOldJsonObject.has("purchaseValue")) {
                    purchase_cost.setText(myFormatter.format(Double.parseDouble(mOldJsonObject.optString("purchaseValue"))));
                } else {
                    purchase_cost.setText(myFormatter.format(Double.parseDouble(mOldJsonObject.optJSONObject("summary").optString("purchaseValue"))));
                }
                if (mOldJsonObject.has("currentValue")) {
                    market_value.setText(myFormatter.format(Double.parseDouble(mOldJsonObject.optString("currentValue"))));
                } else {
                    market_value.setText(myFormatter.format(Double.parseDouble(mOldJsonObject.optJSONObject("summary").optString("currentValue"))));
                }
                // These three requests run in parallel, each with its own progress dialog, and
                // their responses can arrive in any order; getSWPdate sends the holding's schid as
                // its schemeGroupId parameter.
                getBalance(mOldJsonObject.optString("folioid"));
                getSchemesGroups(mOldJsonObject.optString("schid"));
                getSWPdate(mOldJsonObject.optString("schid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Checking until-cancelled hides the end-date spinners; unchecking shows them, and
        // checkValidation then requires an end date at least 363 days after the start.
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
        // Each radio stores its type code and reloads the target scheme for the current group.
        // clearCheck in setGroupSchemes fires this listener with -1, which matches no case, so
        // mSchemeType keeps its old value and no request is made.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.group:
                        mSchemeType = "G";
                        getTargetSchemeDetails();
                        break;
                    case R.id.dp:
                        mSchemeType = "DP";
                        getTargetSchemeDetails();
                        break;
                    case R.id.dr:
                        mSchemeType = "DR";
                        getTargetSchemeDetails();
                        break;
                }
            }
        });
        // All three views route into onClick below; the transact button is the only path to
        // checkValidation and placing an order.
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.transact_btn).setOnClickListener(this);
        view.findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        return view;
    }

    /**
     * Builds one log record tagged "STP Screen" and inserts it on the disk-I/O executor, keeping
     * the write off the main thread that runs the Volley callbacks.
     */
    private void insertApiData(String finalUrl, String requestText, String response, String time, String apiNameStp) {
        ApiDataModel apiDataModel = new ApiDataModel(finalUrl, requestText, response, "STP Screen", time, apiNameStp);
        AppExecutors.getInstance().diskIO().execute(() -> db.apiDao().insertApiData(apiDataModel));
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.edit:
                // Shows the cached scheme list when it exists; the first tap fetches the fund's
                // schemes by fundid, and getSchemes opens the dialog once they arrive.
                if (mSchemeList.size() > 0) {
                    showSchemesDailog();
                } else {
                    getSchemes(mOldJsonObject.optString("fundid"));
                }
                break;
            case R.id.transact_btn:
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;
        }
    }

    /**
     * Opens a date dialog that starts eight days ahead. The chosen date is stored as "yyyy-MM-dd"
     * in mPopUpStartDate for the request and shown as "dd-MM-yyyy" in mTvPopDate.
     */
    private void datePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 8);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog mDatePicker = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is incremented before padding; monthOfYear 2
                // with dayOfMonth 5 gives month "03" and day "05".
                NumberFormat formatter = new DecimalFormat("00");
                String monthNumber = formatter.format(monthOfYear + 1);
                String mSelectedDay = formatter.format(dayOfMonth);
                mPopUpStartDate = year + "-" + monthNumber + "-" + mSelectedDay;
                String dateDDFormat =  mSelectedDay + "-" + monthNumber + "-" + year;
                mTvPopDate.setText(dateDDFormat);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The earliest selectable day is today; the eight-day rule is enforced later by
        // checkValidation, not by the picker.
        Calendar minCalendar = Calendar.getInstance();
        mDatePicker.setMinDate(minCalendar);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient, so day 90 rolls forward from the first of the current month to the
        // date 89 days after it, keeping the current time of day; that date becomes the latest
        // selectable day.
        cal.set(Calendar.DAY_OF_MONTH, 90);
        mDatePicker.setMaxDate(cal);
        Calendar start = minCalendar;
        Calendar end = cal;
        // Weekends cannot be chosen as a start date
        while (start.before(end)) {
            // DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, so only those days are passed to
            // setDisabledDays as the loop steps one day at a time up to the maximum.
            int sunday_check = start.get(Calendar.DAY_OF_WEEK);
            if (sunday_check == 1 || sunday_check == 7)
                mDatePicker.setDisabledDays(new Calendar[]{start});
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The picker is a framework dialog fragment, so it is shown through the activity's
        // framework FragmentManager, not this fragment's support manager.
        mDatePicker.show(mActivity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Fills the frequency spinner from mFrequencyList, which getSWPdate has just filled, and links
     * frequency changes to the date-input mode.
     */
    private void setFrequently() {
        try {
            ArrayAdapter<String> mSpArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_dropdown, mFrequencyList);
            mSpArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(mSpArrayAdapter);
            // Preselects "monthly" when the server list contains it in any case; otherwise the
            // spinner keeps its first entry.
            for (int i = 0; i < mFrequencyList.size(); i++) {
                if (mFrequencyList.get(i).equalsIgnoreCase("monthly")) {
                    mSpFrequency.setSelection(i);
                    break;
                }
            }
            mSpFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Called directly so the date section matches the preselected frequency before the
            // spinner's own selection callback arrives.
            setSelectedDate();
        } catch (Exception e) {
        }
    }

    /**
     * Daily and weekly use the pop-up date picker; every other frequency uses the day, month and
     * year dropdowns. The flag it sets decides where checkValidation reads the start date from.
     */
    private void setSelectedDate() {
        int pos = mSpFrequency.getSelectedItemPosition();
        String selectedFrequency = mFrequencyList.get(pos).toLowerCase();
        if (selectedFrequency.equalsIgnoreCase("daily") || selectedFrequency.equalsIgnoreCase("weekly")) {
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
     * Resolves the start date, checks the form in a fixed order and shows one toast for the first
     * failure; when every check passes, it calls the place method for the session's exchange code.
     */
    private void checkValidation() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date stpDate = null, todayDate = null, enDate = null;
        long diff = 0;
        try {
            // In pop-up mode the picker's date replaces any dropdown-built start date before the
            // checks below read mSeletedDate.
            if (mHasShowPopDatePicker) {
                mSeletedDate = mPopUpStartDate;
            } else {
                mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + mMonthListNumber.get(mSpMonth.getSelectedItemPosition()) + "-" + mSpDate.getSelectedItem().toString();
            }
            // Today plus eight days is formatted and parsed back, which drops the time of day, so
            // the threshold is midnight of that day; this local variable hides the field of the
            // same name.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            mDateAfter8days = sdf.format(mCalendar.getTime());
            todayDate = sdf.parse(mDateAfter8days);
            stpDate = sdf.parse(mSeletedDate);
            // enDate holds the start date, not the end date; diff below is the number of whole
            // days from the start to the chosen end date.
            enDate = sdf.parse(mSeletedDate);
            // The end date is measured only when until-cancelled is off and an end date has been
            // built; an end date 365 days after the start gives diff 365, and one 360 days after
            // gives 360.
            if (mCheckBoxUntill.isChecked() == false && !mSeletedEndDate.equals("")) {
                Date start = sdf.parse(mSeletedEndDate);
                diff = (start.getTime() - enDate.getTime()) / (1000 * 60 * 60 * 24);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        double amount = 0;
        try {
            amount = Double.parseDouble(mEtAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        // Position 0 is the "Select Target Scheme" placeholder added by setGroupSchemes, so no
        // real target scheme has been chosen yet.
        if (mGroupSchemeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(mActivity, getString(R.string.txt_please_select_target_scheme), Toast.LENGTH_SHORT).show();
        } else if (mEtAmount.getText().toString().equals("")) {
            Toast.makeText(mActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
        } else if (amount < mMinAmount) {
            Toast.makeText(mActivity, "Minimum amount is " + mMinAmount, Toast.LENGTH_SHORT).show();
        } else if (mMaxAmount > 0 && amount > mMaxAmount) {
            Toast.makeText(mActivity, "Maximum amount is " + mMaxAmount, Toast.LENGTH_SHORT).show();
        } else if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
            Toast.makeText(mActivity, getString(R.string.select_stp_start_date), Toast.LENGTH_SHORT).show();
        } else if (stpDate == null) {
            Toast.makeText(mActivity, getString(R.string.select_stp_start_date), Toast.LENGTH_SHORT).show();
        } else if (stpDate.getTime() < todayDate.getTime()) {
            Toast.makeText(mActivity, R.string.txt_STP_date_will_be_at_least_8_days_ahead_from_today, Toast.LENGTH_SHORT).show();
        } else if (mCheckBoxUntill.isChecked() == false && diff < 363) {
            Toast.makeText(mActivity, R.string.txt_STP_end_date_will_be_at_least_1_year, Toast.LENGTH_SHORT).show();
        } else {
            // Code "1" calls placeSTPNse, "2" calls placeSTP and "3" calls placeSTPMfu; any other
            // code passes validation but sends nothing.
            if (mSession.getExchangeNseBseMfu().equals("1")) {
                placeSTPNse();
            } else if (mSession.getExchangeNseBseMfu().equals("2")) {
                placeSTP();
            } else if (mSession.getExchangeNseBseMfu().equals("3")) {
                placeSTPMfu();
            }
        }
    }

    /**
     * Builds the order body for exchange code "1" from the holding, the form fields and the loaded
     * target scheme, then POSTs it and routes the result.
     */
    private void placeSTPNse() {
        final InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard first so the progress dialog and any result dialog are not
        // covered by it.
        if (inputManager.isAcceptingText()) {
            inputManager.hideSoftInputFromWindow(
                    mActivity.getCurrentFocus().getWindowToken(),
                    0);
        }
        // The dialog cannot be cancelled by the user; the success and error listeners both dismiss
        // it.
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_NSE_ORDER;
        final JSONObject objectMain = new JSONObject();
        try {
            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("paymentMode", "transfer");
            final JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            String uid;
            String levelNo;
            JSONObject selectedUser = new JSONObject();
            // A logged-in broker acts for the client held in the application's mJsonObjectClient;
            // anyone else acts as the session's own user.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = mAppplication.mJsonObjectClient.optString("uid");
                levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            objectMain.put("componentForLoader", componentForLoader);
            objectMain.put("selectedUser", selectedUser);
            objectMain.put("investorUid", uid);
            objectMain.put("uid", uid);
            // The same uid is sent as investorUid, uid and inside selectedUser, and the amount is
            // the trimmed text of the amount field.
            objectMain.put("schemeType", mSchemeType);
            objectMain.put("iinNo", mOldJsonObject.optString("iinNo"));
            objectMain.put("subType", "STP");
            objectMain.put("type", "sell");
            objectMain.put("paymentMode", "transfer");
            objectMain.put("paymentAdded", "true");
            objectMain.put("amount", mEtAmount.getText().toString().trim());
            // Despite its name this is one JSON object, sent under "item", that describes the
            // source folio, the schedule and the target scheme.
            JSONObject array = new JSONObject();
            array.put("schemeName", mOldJsonObject.optString("schemeName"));
            array.put("folioNo", mOldJsonObject.optString("folioNo"));
            array.put("folioid", mOldJsonObject.optString("folioid"));
            array.put("IIN", mOldJsonObject.optString("iinNo"));
            array.put("schid", mOldJsonObject.optString("schid"));
            array.put("amount", mEtAmount.getText().toString().trim());
            array.put("installmentAmount", mEtAmount.getText().toString().trim());
            int selectedPosition = mSpFrequency.getSelectedItemPosition();
            String selectedFrequency = mFrequencyList.get(selectedPosition).toLowerCase();
            array.put("frequency", selectedFrequency);
            array.put("startDate", mSeletedDate);
            // With until-cancelled on, the end date is built from the year 2099 plus the month and
            // day chosen in the start dropdowns, even when the start came from the pop-up picker.
            if (mCheckBoxUntill.isChecked()) {
                String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                array.put("endDate", "2099" + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString());
            } else {
                String monthNumber2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                // Also writes the end date back to mSeletedEndDate, so the field matches what was
                // sent.
                mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber2 + "-" + mSpDate2.getSelectedItem().toString();
                array.put("endDate", mSeletedEndDate);
            }
            array.put("untilCancelled", mCheckBoxUntill.isChecked() ? "Y" : "N");
            array.put("targetSchemeid", mTargetSchemeId);
            array.put("targetSchemeName", mTargetScheme);
            array.put("investmentType", mSchemeType);
            objectMain.put("item", array);
            objectMain.put("paymentDetails", paymentDetails);
        } catch (Exception e) {
        }
        String finalUrl = url;
        // The JSON body is sent as given; the response is logged through insertApiData before any
        // UI work.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, objectMain, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(finalUrl, objectMain.toString(), response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_NSE_ORDER);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication mAppplication = (AppApplication) mActivity.getApplication();
                    JSONObject responseObj = response;
                    // Status 0 passes the "result" object as a JSON string under "resultObject" to
                    // the activity's displayViewOther; any other status shows a "Failed" dialog
                    // with the server message.
                    if (responseObj.optInt("status") == 0) {
                        JSONObject mJsonObject = responseObj.optJSONObject("result");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("resultObject", mJsonObject.toString());
                        mActivity.displayViewOther(ClientActivity.ORDER_RESULT, mBundle);
                    } else {
                        mAppplication.showCommonDailog(mActivity, "Failed", responseObj.optString("message"), "message");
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
                // When the server returned a body, it is parsed as JSON and its "error" field is
                // toasted; with no body, only a NoConnectionError produces a toast and other
                // errors show nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        // On a 401 response, retry shows the shared session-expired dialog; getCurrentTimeout
        // gives Volley a 50,000 ms timeout for each attempt.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        // The queue is created on the first call and reused by every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(jsObjRequest);
    }

    /**
     * Same flow as placeSTPNse for exchange code "3", posted to the MFU order endpoint; the body
     * also carries mfuid, the CAN from canNumber and source "folio", and the item has no IIN key.
     */
    private void placeSTPMfu() {
        final InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isAcceptingText()) {
            inputManager.hideSoftInputFromWindow(
                    mActivity.getCurrentFocus().getWindowToken(),
                    0);
        }
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;
        final JSONObject objectMain = new JSONObject();
        try {
            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("paymentMode", "transfer");

            final JSONObject componentForLoader = new JSONObject();
            // The loader component name differs from the "investOnline" used by placeSTPNse;
            // otherwise the top-level user fields match.
            componentForLoader.put("componentName", "buyMfu");

            String uid;
            String levelNo;
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = mAppplication.mJsonObjectClient.optString("uid");
                levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            objectMain.put("componentForLoader", componentForLoader);
            objectMain.put("selectedUser", selectedUser);
            objectMain.put("investorUid", uid);
            objectMain.put("uid", uid);
            objectMain.put("schemeType", mSchemeType);
            objectMain.put("iinNo", mOldJsonObject.optString("iinNo"));
            objectMain.put("subType", "STP");
            objectMain.put("type", "sell");
            objectMain.put("paymentMode", "transfer");
            objectMain.put("paymentAdded", "true");
            objectMain.put("amount", mEtAmount.getText().toString().trim());
            // These three top-level keys appear only in this path; the values come straight from
            // the holding passed in the arguments.
            objectMain.put("mfuid", mOldJsonObject.optString("mfuid"));
            objectMain.put("can", mOldJsonObject.optString("canNumber"));
            objectMain.put("source", "folio");
            JSONObject array = new JSONObject();
            array.put("schemeName", mOldJsonObject.optString("schemeName"));
            array.put("folioNo", mOldJsonObject.optString("folioNo"));
            array.put("folioid", mOldJsonObject.optString("folioid"));
            array.put("schid", mOldJsonObject.optString("schid"));
            array.put("amount", mEtAmount.getText().toString().trim());
            array.put("installmentAmount", mEtAmount.getText().toString().trim());
            int selectedPosition = mSpFrequency.getSelectedItemPosition();
            String selectedFrequency = mFrequencyList.get(selectedPosition).toLowerCase();
            array.put("frequency", selectedFrequency);
            array.put("startDate", mSeletedDate);
            // Builds the end date the same way as the code "1" path: 2099 with the start
            // dropdown's month and day when until-cancelled, otherwise the end spinners.
            if (mCheckBoxUntill.isChecked()) {
                String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                array.put("endDate", "2099" + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString());
            } else {
                String monthNumber2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber2 + "-" + mSpDate2.getSelectedItem().toString();
                array.put("endDate", mSeletedEndDate);
            }
            array.put("untilCancelled", mCheckBoxUntill.isChecked() ? "Y" : "N");
            array.put("targetSchemeid", mTargetSchemeId);
            array.put("targetSchemeName", mTargetScheme);
            array.put("investmentType", mSchemeType);
            objectMain.put("item", array);
            objectMain.put("paymentDetails", paymentDetails);
        } catch (Exception e) {
        }
        String finalUrl = url;
        // The response and error handling match placeSTPNse: a non-zero status opens the "Failed"
        // dialog, and a status of 0 opens the result screen.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, objectMain, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(finalUrl, objectMain.toString(), response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_ORDER_MFU);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication mAppplication = (AppApplication) mActivity.getApplication();
                    JSONObject responseObj = response;
                    if (responseObj.optInt("status") == 0) {
                        JSONObject mJsonObject = responseObj.optJSONObject("result");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("resultObject", mJsonObject.toString());
                        mActivity.displayViewOther(ClientActivity.ORDER_RESULT, mBundle);
                    } else {
                        mAppplication.showCommonDailog(mActivity, "Failed", responseObj.optString("message"), "message");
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
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        // The shared queue is created here only if no earlier request has created it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(jsObjRequest);
    }

    /**
     * Posts the flat order body for exchange code "2": fromSchemeId and toSchemeId name the source
     * and target schemes, and the body adds uccNumber and firstOrderToday from the first-payment
     * checkbox.
     */
    private void placeSTP() {
        final InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isAcceptingText()) {
            inputManager.hideSoftInputFromWindow(
                    mActivity.getCurrentFocus().getWindowToken(),
                    0);
        }
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_STP;
        final JSONObject objectMain = new JSONObject();
        try {
            final JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "bseNewInvestment");
            String uid;
            String levelNo;
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = mAppplication.mJsonObjectClient.optString("uid");
                levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            objectMain.put("uccNumber", mOldJsonObject.optString("uccNumber"));
            objectMain.put("fromSchemeId", mOldJsonObject.optString("schid"));
            objectMain.put("toSchemeId", mTargetSchemeId);
            objectMain.put("folioNo", mOldJsonObject.optString("folioNo"));
            objectMain.put("folioid", mOldJsonObject.optString("folioid"));
            objectMain.put("amount", mEtAmount.getText().toString().trim());
            objectMain.put("startDate", mSeletedDate);
            // When until-cancelled is off, the end date comes from the end spinners and is also
            // written to mSeletedEndDate.
            if (mCheckBoxUntill.isChecked() == false) {
                String monthNumber2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + monthNumber2 + "-" + mSpDate2.getSelectedItem().toString();
                objectMain.put("endDate", mSeletedEndDate);
            } else {
                try {
                    // In pop-up mode the month and day of the picked start date are reused under
                    // 2099; if mPopUpStartDate is "2030-04-15"-shaped, splitting on "-" yields
                    // parts 1 and 2 as month and day.
                    if (mHasShowPopDatePicker && !mPopUpStartDate.equals("")) {
                        String[] str = mPopUpStartDate.split("-");
                        objectMain.put("endDate", "2099" + "-" + str[1] + "-" + str[2]);
                    } else {
                        // Otherwise the start dropdown's month and day are reused; if any of these
                        // lookups throws, the end date falls back to "2099-12-01".
                        String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        objectMain.put("endDate", "2099" + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString());
                    }
                } catch (Exception e) {
                    objectMain.put("endDate", "2099-12-01");
                }
            }
            int selectedPosition = mSpFrequency.getSelectedItemPosition();
            // Unlike the other two paths, the frequency is sent as listed in the spinner, without
            // lowercasing.
            objectMain.put("frequencyType", mFrequencyList.get(selectedPosition));
            objectMain.put("componentForLoader", componentForLoader);
            objectMain.put("selectedUser", selectedUser);
            objectMain.put("investorUid", uid);
            objectMain.put("arnid", "");
            // "Y" when the first-payment box is checked and "N" otherwise; the box is shown only
            // for this exchange code.
            objectMain.put("firstOrderToday", cbFirstPayment.isChecked() ? "Y" : "N");
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
        String finalUrl = url;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, objectMain, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(finalUrl, objectMain.toString(), response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_STP);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication mAppplication = (AppApplication) mActivity.getApplication();
                    JSONObject responseObj = response;
                    // Status 0 opens the result screen and status -1 shows the "Failed" dialog;
                    // any other status dismisses the progress dialog and shows nothing.
                    if (responseObj.optInt("status") == 0) {
                        JSONObject mJsonObject = responseObj.optJSONObject("result");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("resultObject", mJsonObject.toString());
                        mActivity.displayViewOther(ClientActivity.ORDER_RESULT, mBundle);
                    } else if (responseObj.optInt("status") == -1) {
                        mAppplication.showCommonDailog(mActivity, "Failed", responseObj.optString("message"), "message");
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
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches the target scheme groups available for the holding's scheme and fills the target
     * spinner through setGroupSchemes.
     */
    private void getSchemesGroups(String Schid) {
        String url = "";
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        try {
            String uid;
            String levelNo;
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = mAppplication.mJsonObjectClient.optString("uid");
                levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            // The query embeds a literal componentForLoader object and the selectedUser JSON text;
            // URLDecoder.decode then turns any %XX escapes or '+' in the whole string into literal
            // characters before sending.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_SCHEME_GROUPS + "schid=" + Schid + "&hasMfuCode=true&componentForLoader={\"componentName\":\"investOnline\"}&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
        }
        String finalUrl = url;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_SCHEME_GROUPS);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject responseObj = new JSONObject(response.toString());
                    // Appends each entry of result.schemes to mGroupSchemeList, which onCreateView
                    // has just recreated, then rebuilds the spinner; status -1 toasts the server
                    // message.
                    if (responseObj.optInt("status") == 0) {
                        JSONObject object = responseObj.optJSONObject("result");
                        JSONArray mJsonArray = object.getJSONArray("schemes");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            mGroupSchemeList.add(mJsonArray.optJSONObject(i));
                        }
                        setGroupSchemes();
                    } else if (responseObj.optInt("status") == -1) {
                        Toast.makeText(mActivity, responseObj.optString("message"), Toast.LENGTH_SHORT).show();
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
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    // Errors with no body that are not connection errors end here and show nothing
                    // to the user.
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Same session-expiry handling and 50,000 ms timeout as the order requests.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(request);
    }

    /**
     * Loads which investment types (growth, dividend payout, dividend reinvest) the chosen target
     * group allows and shows only those radios. The query uses subType SWO.
     */
    private void getInvestmentType(String groupId) {
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "";
        try {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_INVESTMENT_TYPE + "schemeGroupId=" + groupId + "&subType=SWO";
            // Code "3" adds only the hasMfuCode flag, code "2" adds the flag plus the investor uid
            // and selectedUser JSON, and code "1" sends just the group id and subType.
            if (mSession.getExchangeNseBseMfu().equals("3")) {
                url += "&hasMfuCode=true";
            } else if (mSession.getExchangeNseBseMfu().equals("2")) {
                JSONObject selectedUser = new JSONObject();
                String uid;
                String levelNo;
                if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                    uid = mAppplication.mJsonObjectClient.optString("uid");
                    levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
                selectedUser.put("uid", uid);
                selectedUser.put("levelNo", levelNo);
                url += "&hasMfuCode=true" + "&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();
            }
        } catch (Exception e) {
            System.out.println();

        }
        String finalUrl = url;
        // The amount and date section is hidden while the type list loads and stays hidden until a
        // type is picked and its target scheme is loaded.
        mLinerHalfPart.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_INVESTMENT_TYPE);

            if (mBar != null) {
                mBar.dismiss();
            }
            try {
                JSONObject responseObj = new JSONObject(response.toString());
                if (responseObj.optInt("status") == 0) {
                    JSONObject object = responseObj.optJSONObject("result");
                    JSONObject object1 = object.optJSONObject("data");
                    JSONArray mJsonArray = object1.optJSONArray("allowedInvestmentTypes");
                    RadioButton group = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.group);
                    RadioButton dp = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.dp);
                    RadioButton dr = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.dr);
                    // All three radios are hidden first so that radios from a previously chosen
                    // group do not remain visible.
                    group.setVisibility(View.GONE);
                    dp.setVisibility(View.GONE);
                    dr.setVisibility(View.GONE);
                    if (mJsonArray.length() > 0) {
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            String check = mJsonArray.getString(i);
                            // A plain "D" reveals both dividend radios; "G", "DP" and "DR" each
                            // reveal only their own radio.
                            if (check.equals("D")) {
                                dp.setVisibility(View.VISIBLE);
                                dr.setVisibility(View.VISIBLE);
                            }
                            if (check.contains("G")) {
                                group.setVisibility(View.VISIBLE);
                            }
                            if (check.contains("DP")) {
                                dp.setVisibility(View.VISIBLE);
                            }
                            if (check.contains("DR")) {
                                dr.setVisibility(View.VISIBLE);
                            }
                        }
                        mTvErrorMessage.setVisibility(View.GONE);
                        mRadioGroupSchemeType.setVisibility(View.VISIBLE);
                        mTvLavelSchemeType.setVisibility(View.VISIBLE);
                    } else {
                        mTvErrorMessage.setVisibility(View.VISIBLE);
                        mTvErrorMessage.setText(getString(R.string.no_scheme_type_available));
                        mLinerHalfPart.setVisibility(View.GONE);
                        mRadioGroupSchemeType.setVisibility(View.GONE);
                        mTvLavelSchemeType.setVisibility(View.GONE);
                    }

                } else if (responseObj.optInt("status") == -1) {
                    Toast.makeText(mActivity, responseObj.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(request);
    }

    /**
     * Fetches the folio's balance split into two buckets and fills the unit and amount rows; the
     * bucket labels and the row order depend on the first key the server returns.
     */
    private void getBalance(String Folioid) {
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "";
        try {
            String uid;
            String levelNo;
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = mAppplication.mJsonObjectClient.optString("uid");
                levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            // The selectedUser JSON is appended through its string form, and the assembled URL is
            // decoded the same way as in getSchemesGroups.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_BALANCE + "folioid=" + Folioid + "&considerObjOfFolio=true&investorUid=" + uid + "&selectedUser=" + selectedUser;
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
        }
        String finalUrl = url;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BALANCE);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject responseObj = new JSONObject(response.toString());
                    if (responseObj.optInt("status") == 0) {
                        JSONObject object = responseObj.optJSONObject("result");
                        // result.keys names the two bucket objects in order; the first is read
                        // into jsonLong and the second into jsonShort, whatever the names are.
                        JSONArray keys = object.optJSONArray("keys");
                        String key1 = keys.optString(0);
                        String key2 = keys.optString(1);
                        JSONObject jsonLong = object.optJSONObject(key1);
                        JSONObject jsonShort = object.optJSONObject(key2);
                        // Amounts use the en-IN currency format with zero to two fraction digits,
                        // so 1500 prints with no fraction and 1500.256 rounds to .26.
                        NumberFormat mNumberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                        mNumberFormat.setMinimumFractionDigits(0);
                        mNumberFormat.setMaximumFractionDigits(2);
                        // When the first key is "longTerm", the rows are labelled long and short
                        // term and each bucket fills its matching row.
                        if (key1.equalsIgnoreCase("longTerm")) {
                            tvLongTerm.setText(getString(R.string.long_term));
                            tvShortTerm.setText(getString(R.string.short_term));
                            DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                            // Units use four decimals, so 12.345678 shows "12.3457"; a value that
                            // rounds to "0.0000" is shown as a plain "0".
                            String units1 = decimalFormat.format(jsonLong.optDouble("units"));
                            String units2 = decimalFormat.format(jsonShort.optDouble("units"));
                            if (units1.equals("0.0000")) {
                                mtvLongTermUnit.setText("0");
                            } else {
                                mtvLongTermUnit.setText(units1);
                            }
                            if (units2.equals("0.0000")) {
                                mtvShortTermUnit.setText("0");
                            } else {
                                mtvShortTermUnit.setText(units2);
                            }
                            String amount1 = mNumberFormat.format(jsonLong.optDouble("amount"));
                            mTvLongTermAmount.setText(amount1);
                            String amount2 = mNumberFormat.format(jsonShort.optDouble("amount"));
                            mTvShortTermAmount.setText(amount2);
                        } else {
                            // For any other first key the rows read Locked and Unlocked, the first
                            // bucket fills the short-term (Locked) row and the second fills the
                            // long-term (Unlocked) row.
                            tvShortTerm.setText(getString(R.string.Locked));
                            tvLongTerm.setText(getString(R.string.Unlocked));
                            DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                            String units1 = decimalFormat.format(jsonLong.optDouble("units"));
                            String units2 = decimalFormat.format(jsonShort.optDouble("units"));
                            if (units1.equals("0.0000")) {
                                mtvShortTermUnit.setText("0");
                            } else {
                                mtvShortTermUnit.setText(units1);
                            }
                            if (units2.equals("0.0000")) {
                                mtvLongTermUnit.setText("0");
                            } else {
                                mtvLongTermUnit.setText(units2);
                            }
                            String amount1 = mNumberFormat.format(jsonLong.optDouble("amount"));
                            mTvShortTermAmount.setText(amount1);
                            String amount2 = mNumberFormat.format(jsonShort.optDouble("amount"));
                            mTvLongTermAmount.setText(amount2);
                        }
                    } else if (responseObj.optInt("status") == -1) {
                        Toast.makeText(mActivity, responseObj.optString("message"), Toast.LENGTH_SHORT).show();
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
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(getActivity(), responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Loads the allowed frequencies and days of the month, then builds every date spinner; the
     * value passed in is sent as schemeGroupId with subType SWP.
     */
    private void getSWPdate(String groupId) {
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "";
        try {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_SWP_DATE + "schemeGroupId=" + groupId + "&subType=SWP&hasMfuCode=true";
            url = URLDecoder.decode(url, "UTF-8");

        } catch (Exception e) {
        }
        String finalUrl = url;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_SWP_DATE);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject responseObj = new JSONObject(response.toString());
                    if (responseObj.optInt("status") == 0) {
                        JSONObject result = responseObj.optJSONObject("result");
                        JSONArray frequencies = result.getJSONArray("frequencies");
                        JSONArray daysOfTheMonth = result.getJSONArray("daysOfTheMonth");

                        for (int i = 0; i < frequencies.length(); i++) {
                            String frequency = frequencies.optString(i);
                            // Each frequency goes through the activity's setUsername before it is
                            // listed, and the resulting text is what setSelectedDate and the order
                            // bodies compare and send.
                            String updatedFrequency = mActivity.setUsername(frequency);
                            mFrequencyList.add(updatedFrequency);
                        }
                        DecimalFormat formatter = new DecimalFormat("00");
                        // Days are zero-padded into mDasyList, so 5 becomes "05".
                        for (int i = 0; i < daysOfTheMonth.length(); i++) {
                            String dayNumber = formatter.format(daysOfTheMonth.optInt(i));
                            mDasyList.add(dayNumber);
                        }
                        // The order matters: setDate computes mDateAfter8days, which setYear
                        // (called inside setMonth) needs to preselect the year. The date listeners
                        // also read the month and year lists that the later calls create.
                        setFrequently();
                        setDate();
                        setMonth();
                        setMonth2();
                        setYear2();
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
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(request);
    }

    /**
     * Fetches all schemes of the holding's fund for the change-scheme dialog; code "3" adds the
     * hasMfuCode flag to the query.
     */
    private void getSchemes(String schmeId) {
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "";
        try {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_SCHEAMES + "fundid=" + schmeId;
            if (mSession.getExchangeNseBseMfu().equals("3")) {
                url += "&hasMfuCode=true";
            }
        } catch (Exception e) {
        }
        String finalUrl = url;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FUND_SCHEAMES);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject responseObj = new JSONObject(response.toString());
                    if (responseObj.optInt("status") == 0) {
                        JSONObject object = responseObj.optJSONObject("result");
                        JSONArray mJsonArray = object.getJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            // Appends to mSchemeList and opens the dialog; because onClick reuses
                            // a non-empty list, this request runs at most once per view.
                            mSchemeList.add(mJsonArray.optJSONObject(i));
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
                if (mBar != null) {
                    mBar.dismiss();
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(request);
    }

    /**
     * Resolves the concrete target scheme for the chosen group, investment type and transaction
     * subType, and reveals the amount and date section when one is found.
     */
    private void getTargetSchemeDetails() {
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String Url = "";
        try {
            String uid;
            String levelNo;
            JSONObject selectedUser = new JSONObject();
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = mAppplication.mJsonObjectClient.optString("uid");
                levelNo = mAppplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            final JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");
            // Combines mTargetGroupSchemeId from the target spinner, mSchemeType from the radios
            // and mTransectionType from the arguments, plus the user JSON, then decodes the URL
            // like the other GET requests.
            Url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TARGET_SCHEME + "schemeGroupId=" + mTargetGroupSchemeId + "&investmentType=" + mSchemeType + "&subType=" + mTransectionType + "&componentForLoader=" + componentForLoader.toString() + "&investorUid=" + uid + "&selectedUser=" + selectedUser.toString();
            Url = URLDecoder.decode(Url, "UTF-8");

        } catch (Exception e) {
            // The progress dialog is closed if building the URL throws; the request below is still
            // queued with whatever URL was built.
            mBar.dismiss();
        }
        String finalUrl = Url;
        mLinerHalfPart.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_TARGET_SCHEME);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject responseObj = new JSONObject(response.toString());
                    if (responseObj.optInt("status") == 0) {
                        // Only the first entry of result.data is used: its limits replace
                        // mMinAmount and mMaxAmount, and its schid and name become the target the
                        // order methods send.
                        JSONObject object = responseObj.optJSONObject("result");
                        JSONArray mJsonArray = object.optJSONArray("data");
                        JSONObject myObject = mJsonArray.optJSONObject(0);
                        mMinAmount = myObject.optLong("minAmount");
                        mMaxAmount = myObject.optLong("maxAmount");
                        mTargetSchemeId = myObject.optString("schid");
                        mTargetScheme = myObject.optString("name");
                        mLinerHalfPart.setVisibility(View.VISIBLE);

                    } else if (responseObj.optInt("status") == -1) {
                        Toast.makeText(mActivity, responseObj.optString("message"), Toast.LENGTH_SHORT).show();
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
                    VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject responseObj = new JSONObject(errorObj.getMessage());
                        Toast.makeText(mActivity, responseObj.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    error.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppApplication application = (AppApplication) getActivity().getApplication();
                    mActivity.runOnUiThread(() -> application.showCommonDailog(mActivity, mActivity.getString(R.string.txt_session_expired), mActivity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired"));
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
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mActivity);
        }
        requestQueue.add(request);
    }

    /**
     * Fills the target spinner with a placeholder followed by each group's name, so a spinner
     * position maps to mGroupSchemeList at position minus one.
     */
    private void setGroupSchemes() {
        ArrayList<String> list = new ArrayList<String>();
        // Keeping the placeholder at position 0 is what lets checkValidation detect "no target
        // chosen" by position alone.
        list.add("Select Target Scheme");
        for (int i = 0; i < mGroupSchemeList.size(); i++) {
            list.add(mGroupSchemeList.get(i).optString("name"));
        }
        ArrayAdapter<String> mSpArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_dropdown2, list);
        mSpArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        mGroupSchemeSpinner.setAdapter(mSpArrayAdapter);
        mGroupSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos = mGroupSchemeSpinner.getSelectedItemPosition();
                if (pos != 0) {
                    // Choosing a group clears the type radios and reloads the allowed types; the
                    // type picked next then triggers getTargetSchemeDetails.
                    JSONObject idObj = mGroupSchemeList.get(pos - 1);
                    mTargetGroupSchemeId = idObj.optString("schemeGroupId");
                    mRadioGroupSchemeType.clearCheck();
                    getInvestmentType(mTargetGroupSchemeId);
                } else {
                    // Returning to the placeholder clears the group id but leaves any previously
                    // loaded target scheme id in place.
                    mTargetGroupSchemeId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the start-day list from sipDates, or every day of the current month when none are
     * given, and preselects the first allowed day on or after today plus eight days. The end-day
     * spinner mirrors it.
     */
    private void setDate() {
        int actualMaximum = 0;
        try {
            ArrayList<String> list = new ArrayList<>();
            // optString returns "" when sipDates is missing, so every day from 1 to this month's
            // length is offered, 30 for a 30-day month; when sipDates is an array its JSON text is
            // not empty and the else branch runs.
            if (tranJsonObject.optString("sipDates").equalsIgnoreCase("")) {
                actualMaximum = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= actualMaximum; i++) {
                    list.add(String.format("%02d", Integer.parseInt("" + i)));
                }
            } else {
                JSONArray mJsonArray = tranJsonObject.optJSONArray("sipDates");
                if (mJsonArray.length() > 0) {
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        String addString = mJsonArray.getString(i);
                        // Each server day is parsed and zero-padded, so "5" becomes "05" and
                        // matches the padded day taken from mDateAfter8days.
                        list.add(String.format("%02d", Integer.parseInt(addString)));
                    }
                } else {
                    actualMaximum = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= actualMaximum; i++) {
                        list.add(String.format("%02d", Integer.parseInt("" + i)));
                    }
                }
            }
            ArrayAdapter<String> mSpArrayAdapterDate = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
            mSpArrayAdapterDate.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(mSpArrayAdapterDate);
            // Sets the mCalendar field and mDateAfter8days to today plus eight days; setYear reads
            // mDateAfter8days later to preselect the year.
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            SimpleDateFormat mFormatPricce = new SimpleDateFormat("yyyy-MM-dd");
            mDateAfter8days = mFormatPricce.format(mCalendar.getTime());
            String[] mDate = mDateAfter8days.split("-");
            int pos = 0;
            // Pick the first allowed day on or after the earliest possible start day
            if (!list.contains(mDate[2])) {
                // If the allowed days are [01, 10, 20] and the target day is 12, index 2 ("20") is
                // selected; for day 25 nothing qualifies, and the selection stays at index 0
                // ("01").
                for (int i = 0; i < list.size(); i++) {
                    int tempDate = Integer.parseInt(mDate[2]);
                    int currentDate = Integer.parseInt(list.get(i));
                    if (currentDate >= tempDate) {
                        pos = i;
                        mSpDate.setSelection(pos);
                        break;
                    } else {
                        mSpDate.setSelection(0);
                    }
                }
            } else {
                pos = mSpArrayAdapterDate.getPosition(mDate[2]);
                mSpDate.setSelection(pos);
            }
            // The end-day spinner shares the adapter and is disabled, so the end date always keeps
            // the start day; only its month and year can change.
            mSpDate2.setAdapter(mSpArrayAdapterDate);
            mSpDate2.setSelection(pos);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    // Rebuilds the start date from the year, month and day spinners and moves the
                    // end-day spinner to the same position.
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                    int position2 = mSpDate.getSelectedItemPosition();
                    mSpDate2.setSelection(position2);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String MonthNumber2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    // Rebuilds the end date from the end-year, end-month and end-day spinners; the
                    // same rebuild runs from the month and year listeners.
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + MonthNumber2 + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Offers three start months: the month of today plus eight days and the next two. Each month's
     * number is stored at the same position as its short name, and every distinct year is
     * collected for setYear.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<String>();
            mMonthListNumber = new ArrayList<String>();
            List<String> dates = new ArrayList<String>();
            ArrayList<String> mMonthList = new ArrayList<String>();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            // If today plus eight days falls in November, the months are Nov, Dec and Jan, and the
            // year list holds this year and the next, which keeps the year spinner enabled.
            c.add(Calendar.DATE, 8);
            dates.add(formatter.format(c.getTime()));
            c.add(Calendar.MONTH, 1);
            dates.add(formatter.format(c.getTime()));
            c.add(Calendar.MONTH, 1);
            dates.add(formatter.format(c.getTime()));
            for (int i = 0; i < dates.size(); i++) {
                String[] str = dates.get(i).split("-");
                mMonthListNumber.add(str[1]);
                mMonthList.add(formatMonth(str[1]));
                int presentYear = Integer.parseInt(str[0]);
                // Month and year are picked independently, so a combination earlier than today
                // plus eight days can be built; checkValidation rejects it.
                if (!mYearList.contains("" + presentYear)) {
                    mYearList.add("" + presentYear);
                }
            }
            // Called only after mYearList is complete, since setYear builds its adapter from that
            // list.
            setYear();
            ArrayAdapter<String> mSpArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mMonthList);
            mSpArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(mSpArrayAdapter);
            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Offers all twelve months for the end date and preselects the month of today plus one year
     * and eight days.
     */
    private void setMonth2() {
        try {
            DecimalFormat formatter = new DecimalFormat("00");
            ArrayList<String> mMonthList = new ArrayList<String>();
            mMonthListNumber2 = new ArrayList<String>();
            for (int i = 1; i <= 12; i++) {
                String mValue = formatter.format(i);
                mMonthListNumber2.add(mValue);
                mMonthList.add(formatMonth(mValue));
            }
            ArrayAdapter<String> mSpArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mMonthList);
            mSpArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(mSpArrayAdapter);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.DATE, 8);
            // The "MMM" month name is matched against names made by formatMonth; both use the
            // default locale, so the adapter lookup finds the entry.
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MMM-dd");
            String newDate2 = formatter2.format(c.getTime());
            String[] mDate2 = newDate2.split("-");
            mSpMonth2.setSelection(mSpArrayAdapter.getPosition(mDate2[1]));
            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String MonthNumber2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + MonthNumber2 + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the years collected by setMonth, preselects the year of mDateAfter8days and locks the
     * spinner when only one year is possible.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> mSpArrayAdapterYear = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mYearList);
            mSpArrayAdapterYear.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(mSpArrayAdapterYear);
            String[] mDate = mDateAfter8days.split("-");
            mSpYear.setSelection(mSpArrayAdapterYear.getPosition(mDate[0]));
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }
            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String monthNumber = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        long getDate = mSpYear.getSelectedItemId();
                        // ArrayAdapter item ids equal positions, so this rebuild runs whenever both
                        // the day spinner and the year spinner have a selection.
                        if (mSpDate.getSelectedItemId() >= 0 && getDate >= 0) {
                            mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + monthNumber + "-" + mSpDate.getSelectedItem().toString();
                        }
                    } catch (NullPointerException e) {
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
     * Lists end years from the year of today plus one year, one month and eight days through 2099
     * inclusive; if that date falls in year Y, the list holds 2100 - Y entries, and the first is
     * preselected.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<String>();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String newDate = formatter.format(c.getTime());
            String[] mDate2 = newDate.split("-");
            int year = Integer.parseInt(mDate2[0]);
            for (int i = year; i <= 2099; i++) {
                mYearList2.add("" + i);
            }
            ArrayAdapter<String> mSpArrayAdapterYear = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mYearList2);
            mSpArrayAdapterYear.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear2.setAdapter(mSpArrayAdapterYear);
            mSpYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds mSeletedEndDate from the three end spinners whenever the year
                    // changes, matching the month and day listeners.
                    String MonthNumber2 = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + MonthNumber2 + "-" + mSpDate2.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Turns a two-digit month such as "03" into its short name in the default locale ("Mar" in
     * English); an unparsable value returns "".
     */
    public String formatMonth(String month) {
        SimpleDateFormat inFormat = new SimpleDateFormat("MM");
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM");
        String monthName = "";
        try {
            Date date = inFormat.parse(month);
            monthName = outFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return monthName;

    }

    /**
     * Shows a non-cancelable dialog listing the fund's schemes; Submit copies the selected name
     * into the header text, and Close leaves it unchanged.
     */
    private void showSchemesDailog() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.change_scheme);
        final Spinner mSchemeSpinner = (Spinner) dialog.findViewById(R.id.scheme);
        Button mSubmit = (Button) dialog.findViewById(R.id.submit_btn);
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < mSchemeList.size(); i++) {
            list.add(mSchemeList.get(i).optString("name"));
        }
        ArrayAdapter<String> mSpArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_dropdown, list);
        mSpArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        mSchemeSpinner.setAdapter(mSpArrayAdapter);
        mSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos = mSchemeSpinner.getSelectedItemPosition();
                JSONObject idObj = mSchemeList.get(pos);
                // Only the name is kept; the order bodies still take the scheme name and id from
                // mOldJsonObject, so this choice changes the displayed header only.
                mcardview_top_name_color = idObj.optString("name");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header text changes only after a selection callback has stored a name, so an
                // empty name never overwrites it.
                if (!mcardview_top_name_color.equals("")) {
                    mTvcardview_top_name_color.setText(mcardview_top_name_color);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Back and outside taps are ignored, so the dialog closes only through Submit or Close.
        dialog.setCancelable(false);
        dialog.show();
        // The window size is set after show so the dialog spans the full screen width with its
        // height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
