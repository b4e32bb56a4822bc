/*
 * Sets up a systematic withdrawal order on an existing folio and posts it to one of three order
 * endpoints, chosen by the session's exchange code. On view creation it reads the folio and rule
 * JSON from its arguments and shows the purchase and market values. It then fires two GET
 * requests: one fills the unit and amount balances, and the other returns the allowed frequencies
 * and drives the setup of every date spinner. Spinner listeners keep mSeletedDate and
 * mSeletedEndDate as yyyy-MM-dd strings. checkValidation tests these against an eight-day lead and
 * a near-one-year span before calling placeSWPNse, placeSWP or placeSWPMfu, and every response is
 * also written to a local API log.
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
 * Acts as the click listener for the edit, transact and date-label views. All form state lives in
 * fields because the asynchronous callbacks and the spinner listeners both read and write it.
 */
public class FragSwpNseBse extends Fragment implements View.OnClickListener {
    /**
     * Holds the two alternative start-date inputs: mLlDropDownDate holds the day, month and year
     * spinners, and mLlDatePicker holds the pop-up picker label. setSelectedDate keeps exactly one
     * of them visible.
     */
    private LinearLayout mLlDropDownDate, mLlDatePicker;
    private ClientActivity mActivity;
    /**
     * The spinners ending in 2 pick the end date. mSpDate2 is disabled and mirrors mSpDate, so
     * only the end month and end year are free choices.
     */
    private Spinner mSpFrequency, mSpDate, mSpMonth, mSpYear, mSpMonth2, mSpDate2, mSpYear2;
    private ArrayList<String> mFrequencyList;
    /**
     * Holds two-digit day strings built from the server's daysOfTheMonth array in getSWPdate, for
     * example 5 becomes 05.
     */
    private ArrayList<String> mDasyList;
    private TextView market_value, purchase_cost, mtvLongTermUnit, mtvShortTermUnit, tvLongTerm, tvShortTerm, mTvLongTermAmount, mTvShortTermAmount, mTvErrorMessage, mTvPopDate;
    /**
     * mOldJsonObject is the folio row passed in as oldObject, and tranJsonObject carries scheme
     * rules such as sipDates, investmentType and the amount limits. Both come from the arguments,
     * and setDate and setInvestmentType need tranJsonObject to be set.
     */
    private JSONObject tranJsonObject, mOldJsonObject;
    private TextView mTvcardview_top_name_color;
    /**
     * Holds the scheme name picked in the change-scheme dialog. It is copied into the header text
     * only on submit, and only when it is not empty.
     */
    private String mcardview_top_name_color = "";
    /**
     * Caches the scheme rows from getSchemes. Once the list has entries, the edit button reopens
     * the dialog without sending another request.
     */
    private ArrayList<JSONObject> mSchemeList;
    private JSONObject mBseObject;
    /**
     * DecimalFormat uses only the last grouping interval, so this groups by threes with two fixed
     * decimals. For example, 1234567.5 formats as 1,234,567.50 and 0.5 formats as .50.
     */
    private DecimalFormat myFormatter = new DecimalFormat("##,##,###.00");
    /**
     * Created on the first request and reused by every later one; stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Read from tranJsonObject's minAmount and maxAmount; optLong yields 0 when a key is absent.
     */
    private long mMinAmount = 0L;
    private long mMaxAmount = 0L;
    /**
     * Holds the start date as yyyy-MM-dd. The start spinners assemble it, or checkValidation
     * copies it from mPopUpStartDate when the pop-up picker is in use.
     */
    private String mSeletedDate = "";
    /**
     * Holds the end date as yyyy-MM-dd, taken from the end spinners. While it is empty,
     * checkValidation leaves the day count at 0, which fails the one-year check.
     */
    private String mSeletedEndDate = "";
    private AppSession mSession;
    private TextView mTvAmount;
    /**
     * Set in setDate to today plus eight days.
     */
    private Calendar mCalendar;
    private String mTransectionType = "";
    /**
     * mMonthListNumber and mYearList hold the month numbers and the distinct years of the three
     * offered start months. mMonthListNumber2 holds 01 to 12, and mYearList2 holds the end years.
     * Spinner positions index directly into these lists.
     */
    private ArrayList<String> mYearList, mYearList2, mMonthListNumber2, mMonthListNumber;
    private EditText mEtAmount;
    private TextView mTvLavelSchemeType;
    private RadioGroup mRadioGroupSchemeType;
    /**
     * Sent as investmentType in the placeSWPNse and placeSWPMfu item bodies. It is G, DP or DR,
     * and stays empty until a radio is checked whenever the group is shown.
     */
    private String mSchemeType = "";
    /**
     * Shown only for exchange code 2. placeSWP, which handles that code, is the only body that
     * sends this box's state, as firstOrderToday.
     */
    private CheckBox cbFirstPayment;
    /**
     * Holds today plus eight days as yyyy-MM-dd. setDate and setYear split it to preselect the day
     * and the year, and checkValidation recomputes it.
     */
    private String mDateAfter8days = "";
    /**
     * Holds the pop-up picker's date as yyyy-MM-dd, and stays empty until the user sets a date.
     */
    private String mPopUpStartDate = "";
    /**
     * True while the selected frequency is daily or weekly. In that state checkValidation takes
     * the start date from the pop-up picker instead of the spinners.
     */
    private boolean mHasShowPopDatePicker = false;
    private AppApplication mAppplication;
    /**
     * The local API log database. onCreateView opens it before any request is sent, so it exists
     * by the time a response arrives.
     */
    private ApiDataBase db;

    /**
     * Builds one log row from the URL, request text, response, time string and endpoint name, with
     * the fixed section label SWP Screen.
     */
    private void insertApiData(String url, String request, String response, String date, String screen_nm) {
        final ApiDataModel model = new ApiDataModel(url, request, response, "SWP Screen", date, screen_nm);
        // reference to the DAO

        AppExecutors.getInstance().diskIO().execute(() -> {
            // The insert runs on the disk executor, so the database write stays off the main
            // thread where Volley delivers responses.
            db.apiDao().insertApiData(model);
        });
    }

    /**
     * Reports this screen's class name to analytics every time it resumes. It is skipped when no
     * ClientActivity was attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null)
            FirebaseAnalytics.getInstance(mActivity).setCurrentScreen(mActivity, getClass().getSimpleName(), null /* class override */);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Only a ClientActivity host sets mActivity, mSession and mAppplication. onCreateView and
     * every request use these fields directly, so the host must be that activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ClientActivity) {
            this.mActivity = (ClientActivity) context;
            mSession = AppSession.getInstance(this.mActivity);
            mAppplication = ((AppApplication) mActivity.getApplication());
        }
    }

    /**
     * Sets the child toolbar's title to the SWP string with the first flag on and all others off.
     * It does nothing when the toolbar fragment is not found in the layout.
     */
    private void setUpToolBar() {
        ToolbarFragment frag = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);
        if (frag != null) {
            frag.setUpToolBar(getResources().getString(R.string.SWP), true, false, false, false, false, false, false);
        }
    }

    /**
     * Inflates the SWP layout and binds the views. It loads the folio figures from the arguments,
     * starts the balance and date requests, and wires the scheme-type radios and the click
     * targets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_additional_swp, container, false);
        // The log database must exist before getBalance and getSWPdate, further down, can receive
        // responses.
        db = ApiDataBase.getInstance(mActivity.getApplicationContext());
        //Toolbar Related work done here
        setUpToolBar();
        mActivity.setMainVisibility(this, null);
        //Now Intailize your design component
        TextView tvUserName = (TextView) rootView.findViewById(R.id.user_name);
        tvShortTerm = (TextView) rootView.findViewById(R.id.tvShortTerm);
        tvLongTerm = (TextView) rootView.findViewById(R.id.tvLongTerm);
        mTvcardview_top_name_color = (TextView) rootView.findViewById(R.id.cardview_top_name_color);
        mLlDropDownDate = (LinearLayout) rootView.findViewById(R.id.llDropDownDate);
        mLlDatePicker = (LinearLayout) rootView.findViewById(R.id.llDatePicker);
        mTvPopDate = (TextView) rootView.findViewById(R.id.tvSetDate);

        purchase_cost = (TextView) rootView.findViewById(R.id.purchase_cost);
        market_value = (TextView) rootView.findViewById(R.id.market_value);
        purchase_cost = (TextView) rootView.findViewById(R.id.purchase_cost);
        market_value = (TextView) rootView.findViewById(R.id.market_value);
        mEtAmount = (EditText) rootView.findViewById(R.id.edAmount);
        mtvShortTermUnit = (TextView) rootView.findViewById(R.id.tvUnit);
        mTvShortTermAmount = (TextView) rootView.findViewById(R.id.tvAmount);
        mtvLongTermUnit = (TextView) rootView.findViewById(R.id.tvUnit2);
        mTvLongTermAmount = (TextView) rootView.findViewById(R.id.tvAmount2);
        mSpFrequency = (Spinner) rootView.findViewById(R.id.select_frequently);
        cbFirstPayment = (CheckBox) rootView.findViewById(R.id.cbFirstPayment);
        mSpDate = (Spinner) rootView.findViewById(R.id.select_date);
        mSpMonth = (Spinner) rootView.findViewById(R.id.select_mounth);
        mSpYear = (Spinner) rootView.findViewById(R.id.select_year);
        mSpDate2 = (Spinner) rootView.findViewById(R.id.select_date2);
        mSpMonth2 = (Spinner) rootView.findViewById(R.id.select_mounth2);
        mSpYear2 = (Spinner) rootView.findViewById(R.id.select_year2);
        mSchemeList = new ArrayList<>();
        mFrequencyList = new ArrayList<>();
        mDasyList = new ArrayList<>();

        // Exchange code 2 shows the first-payment box; codes 1 and 3 hide it. Any other code
        // leaves the layout's default visibility.
        if (mSession.getExchangeNseBseMfu().equals("1")) {
            cbFirstPayment.setVisibility(View.GONE);
        } else if (mSession.getExchangeNseBseMfu().equals("2")) {
            cbFirstPayment.setVisibility(View.VISIBLE);
        } else if (mSession.getExchangeNseBseMfu().equals("3")) {
            cbFirstPayment.setVisibility(View.GONE);
        }
        // The arguments carry oldObject and tranJsonObject as JSON strings, plus transactionType.
        // Without arguments, no figures are shown and no requests are sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                mOldJsonObject = new JSONObject(bundle.getString("oldObject"));
                tranJsonObject = new JSONObject(bundle.getString("tranJsonObject"));
                tvUserName.setText(mOldJsonObject.optString("applicant_name"));
                mTvcardview_top_name_color.setText(mOldJsonObject.optString("schemeName"));
                mTransectionType = bundle.getString("transactionType");
                mMinAmount = tranJsonObject.optLong("minAmount");
                mMaxAmount = tranJsonObject.optLong("maxAmount");

                // Each value is read from the top level when the key is present, otherwise from
                // the nested summary object. It is then parsed as a double and formatted with
                // myFormatter.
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

                // Both requests start at once, each with its own progress dialog. getSWPdate
                // receives the folio's schid, which it sends as schemeGroupId.
                getBalance(mOldJsonObject.optString("folioid"));
                getSWPdate(mOldJsonObject.optString("schid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The scheme-type label and radio group start hidden; setInvestmentType later decides
        // whether to show them.
        mTvLavelSchemeType = (TextView) rootView.findViewById(R.id.tvLavelSchemeType);
        mRadioGroupSchemeType = (RadioGroup) rootView.findViewById(R.id.rgSchemeType);
        mRadioGroupSchemeType.setVisibility(View.GONE);
        mTvLavelSchemeType.setVisibility(View.GONE);

        // Maps the checked radio to the code sent as investmentType. A checked id outside the
        // three cases leaves mSchemeType unchanged.
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbGross:
                        mSchemeType = "G";
                        break;

                    case R.id.rbDp:
                        mSchemeType = "DP";
                        break;
                    case R.id.rbDr:
                        mSchemeType = "DR";
                        break;
                }
            }
        });

        // Reads tranJsonObject, so it depends on the arguments parsed above.
        setInvestmentType();
        //Here setOnclick Listener on all clickable views
        rootView.findViewById(R.id.edit).setOnClickListener(this);
        rootView.findViewById(R.id.transact_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        return rootView;
    }

    /**
     * Dispatches the three clickable views by id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.edit:
                // Schemes are fetched only while the cache is empty. getSchemes opens the dialog
                // itself once it has filled the list.
                if (mSchemeList.size() > 0) {
                    showSchemesDailog();
                } else {
                    getSchemes(mOldJsonObject.optString("fundid"));
                }
                break;

            case R.id.transact_btn:
                // All checks and the order request start from here.
                checkValidation();
                break;
            case R.id.tvLavelSelectionDate:
                // Used only when the frequency is daily or weekly, which is when this label's
                // container is visible.
                datePicker();
                break;
        }
    }

    /**
     * Opens the pop-up start-date picker. It first shows today plus eight days, allows dates from
     * today up to the computed maximum, and disables weekends.
     */
    private void datePicker() {
        final Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, 8);

        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. For example, picking the fifth day of
                // the third month stores yyyy-03-05 in mPopUpStartDate and shows 05-03-yyyy on the
                // label.
                DecimalFormat df = new DecimalFormat("00");
                String month = df.format(monthOfYear + 1);
                String day = df.format(dayOfMonth);
                mPopUpStartDate = year + "-" + month + "-" + day;
                day = day + "-" + month + "-" + year;
                mTvPopDate.setText(day);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        // The minimum is now, so today itself is selectable even though checkValidation later
        // rejects anything earlier than eight days ahead.
        Calendar min = Calendar.getInstance();
        datePickerDialog.setMinDate(min);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        Calendar max = Calendar.getInstance();
        // Setting DATE to 90 relies on Calendar's lenient rollover. Day 90 of the current month
        // becomes the date 89 days after that month's first day.
        max.set(Calendar.DATE, 90);
        datePickerDialog.setMaxDate(max);
        // disable weekends between min and max
        while (min.before(max)) {
            int day = min.get(Calendar.DAY_OF_WEEK);
            if (day == 1 || day == 7)
                datePickerDialog.setDisabledDays(new Calendar[]{min});
            min.add(Calendar.DATE, 1);
        }
        // The picker is shown through the activity's fragment manager, not this fragment's child
        // manager.
        datePickerDialog.show(mActivity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Binds the frequency list from getSWPdate to its spinner and keeps the start-date input in
     * step with the chosen frequency.
     */
    private void setFrequently() {
        try {

            ArrayAdapter priorityAdapter = new ArrayAdapter(mActivity, R.layout.spinner_dropdown, mFrequencyList);
            priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpFrequency.setAdapter(priorityAdapter);

            // Preselects monthly, ignoring case, when the server offers it. Otherwise the spinner
            // stays at position 0.
            for (int i = 0; i < mFrequencyList.size(); i++) {
                if (mFrequencyList.get(i).equalsIgnoreCase("monthly")) {
                    mSpFrequency.setSelection(i);
                    break;
                }
            }
            // Every frequency change re-runs setSelectedDate, which switches between the pop-up
            // picker and the dropdown spinners.
            mSpFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Called directly so the right date input shows before the spinner reports any
            // selection. An empty list gives position -1, and the resulting lookup exception is
            // swallowed by the catch below.
            setSelectedDate();

        } catch (Exception ex) {
        }
    }

    /**
     * Daily and weekly show the pop-up picker and set mHasShowPopDatePicker. Every other frequency
     * shows the day, month and year spinners and clears the flag.
     */
    private void setSelectedDate() {
        int pos = mSpFrequency.getSelectedItemPosition();
        String frequency = mFrequencyList.get(pos).toLowerCase();
        if (frequency.equalsIgnoreCase("daily") || frequency.equalsIgnoreCase("weekly")) {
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
     * Validates the form and dispatches the order. All dates are parsed as yyyy-MM-dd, so every
     * comparison is between midnights.
     */
    private void checkValidation() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date2 = null;
        Date date4 = null;
        Date date3 = null;
        long noOfDays = 0;
        try {

            // For daily and weekly frequencies, the pop-up date is used; otherwise the start date
            // is read from the start spinners.
            if (mHasShowPopDatePicker)
                mSeletedDate = mPopUpStartDate;
            else if (mSpYear.getSelectedItem() != null && mSpMonth.getSelectedItem() != null && mSpDate.getSelectedItem() != null)
                mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + mMonthListNumber.get(mSpMonth.getSelectedItemPosition()) + "-" + mSpDate.getSelectedItem().toString();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 8);
            // Today plus eight days is formatted and then parsed back, so it drops the time of day
            // and compares like the chosen start date.
            date2 = myFormat.parse(mDateAfter8days = myFormat.format(c.getTime()));

            // date4 and date3 are both the chosen start date: date4 is compared against the
            // eight-day lead, and date3 is the base of the day count.
            date4 = myFormat.parse(mSeletedDate);
            date3 = myFormat.parse(mSeletedDate);
            if (!mSeletedEndDate.equals(""))
                noOfDays = (myFormat.parse(mSeletedEndDate).getTime() - date3.getTime()) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Checks run in this order and stop at the first failure: empty amount, missing pop-up
        // date, missing start date, start earlier than today plus eight days, then span under 363
        // days. Each failure shows a short toast.
        if (mEtAmount.getText().toString().equals("")) {
            Toast.makeText(mActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
        } else if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
            Toast.makeText(mActivity, getString(R.string.select_swp_start_date), Toast.LENGTH_SHORT).show();
        } else if (date4 == null || date2 == null) {
            Toast.makeText(mActivity, getString(R.string.select_swp_start_date), Toast.LENGTH_SHORT).show();
        } else if (date4.getTime() < date2.getTime()) {
            Toast.makeText(mActivity, R.string.txt_SWP_date_will_be_at_least_8_days_ahead_from_today, Toast.LENGTH_SHORT).show();
        } else if (noOfDays < 363) {
            Toast.makeText(mActivity, R.string.txt_SWP_end_date_will_be_at_least_1_year, Toast.LENGTH_SHORT).show();
        } else {
            // Exchange code 1 goes to placeSWPNse, 2 to placeSWP and 3 to placeSWPMfu. Any other
            // code sends nothing and shows nothing.
            if (mSession.getExchangeNseBseMfu().equals("1")) {
                placeSWPNse();
            } else if (mSession.getExchangeNseBseMfu().equals("2")) {
                placeSWP();
            } else if (mSession.getExchangeNseBseMfu().equals("3")) {
                placeSWPMfu();
            }
        }
    }


    /**
     * Posts the order to the MFU order path as a nested body: top-level investor and payment
     * fields, an item object holding the scheme, dates and frequency, and paymentDetails.
     */
    private void placeSWPMfu() {

        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only while an input is accepting text.
        if(inputManager.isAcceptingText()){
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }

        // The progress dialog cannot be cancelled by the user; both the success and the error
        // listener dismiss it.
        ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The URL is https followed by the session's broker domain, hosting path and
        // Config.PLACE_ORDER_MFU.
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("paymentMode", "transfer");

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "buyMfu");

            JSONObject selectedUser = new JSONObject();

            String uid = "", num = "";
            // A broker login orders on behalf of the client held in
            // AppApplication.mJsonObjectClient. An investor login, or no login, uses the session's
            // own uid and level number.
            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    num = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    num = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                num = mSession.getLevelNo();
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", num);

            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", selectedUser);
            jsonObject.put("investorUid", uid);
            jsonObject.put("uid", uid);
            jsonObject.put("schemeType","");
            // This body identifies the investor account by mfuid and canNumber from the folio row.
            jsonObject.put("mfuid", mOldJsonObject.optString("mfuid"));
            jsonObject.put("can", mOldJsonObject.optString("canNumber"));

            jsonObject.put("source", "folio");
            jsonObject.put("subType", "SWP");
            jsonObject.put("type", "sell");
            jsonObject.put("paymentMode", "transfer");
            jsonObject.put("paymentAdded", "true");
            // The amount is the trimmed field text sent as a string. The same text also fills the
            // item's amount and installmentAmount.
            jsonObject.put("amount", mEtAmount.getText().toString().trim());


            JSONObject jObjItem = new JSONObject();
            jObjItem.put("schemeName", mOldJsonObject.optString("schemeName"));
            jObjItem.put("folioNo", mOldJsonObject.optString("folioNo"));
            jObjItem.put("folioid", mOldJsonObject.optString("folioid"));
            jObjItem.put("schid", mOldJsonObject.optString("schid"));
            jObjItem.put("amount", mEtAmount.getText().toString().trim());
            jObjItem.put("installmentAmount", mEtAmount.getText().toString().trim());

            int pos = mSpFrequency.getSelectedItemPosition();
            // The frequency is sent lower-cased, for example Monthly becomes monthly.
            jObjItem.put("frequency", mFrequencyList.get(pos).toLowerCase());
            jObjItem.put("startDate", mSeletedDate);

            // The end date is rebuilt from the end spinners at send time and written back to
            // mSeletedEndDate. For example, year index showing Y, month index 4 and day 10 give
            // Y-05-10.
            String mnt = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
            String month = mSpYear2.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate2.getSelectedItem().toString();
            mSeletedEndDate = month;
            jObjItem.put("endDate", month);
            jObjItem.put("untilCancelled", "N");
            jObjItem.put("investmentType", mSchemeType);
            jsonObject.put("item", jObjItem);
            jsonObject.put("paymentDetails", paymentDetails);


        } catch (Exception e) {
        }

        // On a response, the exchange is first logged. Status 0 then opens view 38 with the result
        // object as resultObject, status -1 shows the server message in a dialog, and any other
        // status shows nothing.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(url, jsonObject.toString(), response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_ORDER_MFU);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication appApplication = ((AppApplication) mActivity.getApplication());
                    int status = response.optInt("status");
                    if (status == 0) {
                        JSONObject jsonObject = response.optJSONObject("result");
                        Bundle bundle = new Bundle();
                        bundle.putString("resultObject", jsonObject.toString());
                        mActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                    } else if (response.optInt("status") == -1) {
                        appApplication.showCommonDailog(mActivity, "Failed", response.optString("message"), "message");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                // An error body is read as JSON and its error field is toasted; a body that is not
                // JSON is only printed. With no body, only a lost connection produces a toast.
                if (VE.networkResponse != null && VE.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(VE.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        Toast.makeText(mActivity, json.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (VE instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Every request in this class sends the same User-Agent and a cookie built from the
            // session's server token (connect.sid) and token id (c_ux).
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // Uses a 50,000 ms timeout. retry reacts only to HTTP 401, by showing the session-expired
        // dialog through the host activity.
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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
                    //Common Code if Session Expire
                    AppApplication appApplication = ((AppApplication) getActivity().getApplication());
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // Creates the queue on first use and keeps it in requestQueue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this.mActivity);
        requestQueue.add(jsonRequest);

    }

    /**
     * Follows the same flow as placeSWPMfu, but posts to Config.PLACE_NSE_ORDER with componentName
     * investOnline. It identifies the investor by iinNo at the top level and as IIN in the item,
     * instead of mfuid and can.
     */
    private void placeSWPNse() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager.isAcceptingText()){
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
        ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_NSE_ORDER;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("paymentMode", "transfer");

            JSONObject componentForLoader = new JSONObject();
            componentForLoader.put("componentName", "investOnline");

            JSONObject selectedUser = new JSONObject();

            String uid = "", num = "";
            // Uses the same uid and level selection as placeSWPMfu.
            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    num = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    num = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                num = mSession.getLevelNo();
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", num);

            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", selectedUser);
            jsonObject.put("investorUid", uid);
            jsonObject.put("uid", uid);
            jsonObject.put("schemeType","");
            jsonObject.put("iinNo", mOldJsonObject.optString("iinNo"));
            jsonObject.put("subType", "SWP");
            jsonObject.put("type", "sell");
            jsonObject.put("paymentMode", "transfer");
            jsonObject.put("paymentAdded", "true");
            // Sends the trimmed amount text here and again as the item's amount and
            // installmentAmount.
            jsonObject.put("amount", mEtAmount.getText().toString().trim());


            JSONObject jObjItem = new JSONObject();
            jObjItem.put("schemeName", mOldJsonObject.optString("schemeName"));
            jObjItem.put("folioNo", mOldJsonObject.optString("folioNo"));
            jObjItem.put("folioid", mOldJsonObject.optString("folioid"));
            jObjItem.put("IIN", mOldJsonObject.optString("iinNo"));
            jObjItem.put("schid", mOldJsonObject.optString("schid"));
            jObjItem.put("amount", mEtAmount.getText().toString().trim());
            jObjItem.put("installmentAmount", mEtAmount.getText().toString().trim());

            int pos = mSpFrequency.getSelectedItemPosition();
            // The frequency is sent lower-cased, the same as the MFU body.
            jObjItem.put("frequency", mFrequencyList.get(pos).toLowerCase());
            jObjItem.put("startDate", mSeletedDate);
            // The end date is rebuilt from the end spinners and stored back into mSeletedEndDate
            // before sending.
            String mnt = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
            String month = mSpYear2.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate2.getSelectedItem().toString();
            mSeletedEndDate = month;
            jObjItem.put("endDate", month);
            jObjItem.put("untilCancelled", "N");
            jObjItem.put("investmentType", mSchemeType);
            jsonObject.put("item", jObjItem);
            jsonObject.put("paymentDetails", paymentDetails);


        } catch (Exception e) {

        }

        // Status 0 opens view 38 with the result, status -1 shows the message dialog, and other
        // statuses show nothing.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(url, jsonObject.toString(), response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_NSE_ORDER);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication appApplication = ((AppApplication) mActivity.getApplication());
                    int status = response.optInt("status");
                    if (status == 0) {
                        JSONObject jsonObject = response.optJSONObject("result");
                        Bundle bundle = new Bundle();
                        bundle.putString("resultObject", jsonObject.toString());
                        mActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                    } else if (response.optInt("status") == -1) {
                        appApplication.showCommonDailog(mActivity, "Failed", response.optString("message"), "message");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                if (VE.networkResponse != null && VE.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(VE.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        Toast.makeText(mActivity, json.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (VE instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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
                    //Common Code if Session Expire
                    AppApplication appApplication = ((AppApplication) getActivity().getApplication());
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this.mActivity);
        requestQueue.add(jsonRequest);
    }

    /**
     * Posts a flat body to Config.PLACE_SIP_SWP, with no item or paymentDetails wrapper. It
     * carries uccNumber, the frequency exactly as displayed under frequencyType, and the
     * first-payment checkbox as firstOrderToday.
     */
    private void placeSWP() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager.isAcceptingText()){
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
        ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_SIP_SWP;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject componentForLoader = new JSONObject();
            // The loader component name here is bseNewInvestment, unlike the other two order
            // bodies.
            componentForLoader.put("componentName", "bseNewInvestment");

            JSONObject selectedUser = new JSONObject();

            String uid = "", num = "";
            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    num = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    num = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                num = mSession.getLevelNo();
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", num);

            jsonObject.put("schid", mOldJsonObject.optString("schid"));
            jsonObject.put("uccNumber", mOldJsonObject.optString("uccNumber"));
            jsonObject.put("startDate", mSeletedDate);
            // Builds the end date as year-month-day from the end spinners and also stores it in
            // mSeletedEndDate.
            String month = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
            month = mSpYear2.getSelectedItem().toString() + "-" + month + "-" + mSpDate2.getSelectedItem().toString();
            mSeletedEndDate = month;
            jsonObject.put("endDate", month);
            int pos = mSpFrequency.getSelectedItemPosition();
            // Unlike the other two bodies, the frequency keeps the case in which it was displayed.
            jsonObject.put("frequencyType", mFrequencyList.get(pos));

            jsonObject.put("folioNo", mOldJsonObject.optString("folioNo"));
            jsonObject.put("folioid", mOldJsonObject.optString("folioid"));
            jsonObject.put("amount", mEtAmount.getText().toString().trim());
            jsonObject.put("componentForLoader", componentForLoader);
            jsonObject.put("selectedUser", selectedUser);
            jsonObject.put("investorUid", uid);
            // Sends Y when the first-payment box is checked, otherwise N.
            jsonObject.put("firstOrderToday", cbFirstPayment.isChecked() ? "Y" : "N");

        } catch (Exception e) {

        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                insertApiData(url, jsonObject.toString(), response.toString(), TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.PLACE_SIP_SWP);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication appApplication = ((AppApplication) mActivity.getApplication());
                    int status = response.optInt("status");
                    // Unlike the other two order methods, any non-zero status shows the failure
                    // dialog, not only -1.
                    if (status == 0) {
                        JSONObject jsonObject = response.optJSONObject("result");
                        Bundle bundle = new Bundle();
                        bundle.putString("resultObject", jsonObject.toString());
                        mActivity.displayViewOther(ClientActivity.ORDER_RESULT, bundle);
                    } else {
                        appApplication.showCommonDailog(mActivity, "Failed", response.optString("message"), "message");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {

                if (mBar != null) {
                    mBar.dismiss();
                }
                if (VE.networkResponse != null && VE.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(VE.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        Toast.makeText(mActivity, json.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (VE instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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
                    //Common Code if Session Expire
                    AppApplication appApplication = ((AppApplication) getActivity().getApplication());
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this.mActivity);
        requestQueue.add(jsonRequest);
    }

    /**
     * Loads the folio's unit and amount balances and fills the two balance rows. It runs once from
     * onCreateView.
     */
    private void getBalance(String folioId) {
        ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = "", num = "";
            // Uses the same broker-or-investor uid rule as the order methods.
            if (mSession.getHasLoging()) {
                if (mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    num = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    num = mSession.getLevelNo();
                }
            } else {
                uid = mSession.getUid();
                num = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", num);
            // selectedUser is appended as its raw JSON text. URLDecoder.decode then turns any %xx
            // sequence into its character and every + into a space, before Volley sends the URL.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_BALANCE + "folioid=" + folioId + "&considerObjOfFolio=true&investorUid=" + uid + "&selectedUser=" + selectedUser;
            url = URLDecoder.decode(url, "UTF-8");

        } catch (Exception ex) {
        }

        String finalUrl1 = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // GET calls log a fixed placeholder instead of a request body, because the
                // parameters are in the URL.
                insertApiData(finalUrl1, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BALANCE);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // result.keys names two sub-objects of result, and only the first key is
                        // tested below.
                        JSONArray keys = result.optJSONArray("keys");
                        String keyLong = keys.optString(0);
                        String keyShort = keys.optString(1);

                        JSONObject objLong = result.optJSONObject(keyLong);
                        JSONObject objShort = result.optJSONObject(keyShort);

                        // Amounts use the en-IN currency format with zero to two decimals. For
                        // example, 1500 prints with no decimals and 1500.456 rounds to two
                        // decimals.
                        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                        format.setMinimumFractionDigits(0);
                        format.setMaximumFractionDigits(2);

                        // When the first key is longTerm, the first object fills the long-term
                        // row. Otherwise the labels become Locked and Unlocked, and the first
                        // object fills the Locked row, which is the short-term views.
                        if (keyLong.equalsIgnoreCase("longTerm")) {
                            tvLongTerm.setText(getString(R.string.long_term));
                            tvShortTerm.setText(getString(R.string.short_term));
                            DecimalFormat myFormatter = new DecimalFormat("0.0000");

                            String longUnit = myFormatter.format(objLong.optDouble("units"));
                            String shorUnit = myFormatter.format(objShort.optDouble("units"));

                            // Units are formatted to four decimals, and a result of 0.0000 shows
                            // as 0. For example, 0.00004 shows 0, while 12.5 shows 12.5000.
                            if (longUnit.equals("0.0000")) {
                                mtvLongTermUnit.setText("0");
                            } else {
                                mtvLongTermUnit.setText(longUnit);
                            }

                            if (shorUnit.equals("0.0000")) {
                                mtvShortTermUnit.setText("0");
                            } else {
                                mtvShortTermUnit.setText(shorUnit);
                            }

                            String longAmount = format.format(objLong.optDouble("amount"));
                            mTvLongTermAmount.setText(longAmount);

                            String shortAmount = format.format(objShort.optDouble("amount"));
                            mTvShortTermAmount.setText(shortAmount);
                        } else {
                            tvShortTerm.setText(getString(R.string.Locked));
                            tvLongTerm.setText(getString(R.string.Unlocked));
                            DecimalFormat myFormatter = new DecimalFormat("0.0000");

                            String shorUnit = myFormatter.format(objLong.optDouble("units"));
                            String longUnit = myFormatter.format(objShort.optDouble("units"));

                            // In this branch the first key's units go to the Locked (short-term)
                            // row and the second key's units to the Unlocked row.
                            if (shorUnit.equals("0.0000")) {
                                mtvShortTermUnit.setText("0");
                            } else {
                                mtvShortTermUnit.setText(shorUnit);
                            }

                            if (longUnit.equals("0.0000")) {
                                mtvLongTermUnit.setText("0");
                            } else {
                                mtvLongTermUnit.setText(longUnit);
                            }

                            String shortAmount = format.format(objLong.optDouble("amount"));
                            mTvShortTermAmount.setText(shortAmount);

                            String longAmount = format.format(objShort.optDouble("amount"));
                            mTvLongTermAmount.setText(longAmount);

                        }

                    } else if (jsonObject.optInt("status") == -1) {
                        // Status -1 toasts the server message; other non-zero statuses leave the
                        // rows unchanged.
                        Toast.makeText(mActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {

                if (mBar != null) {
                    mBar.dismiss();
                }
                if (VE.networkResponse != null && VE.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(VE.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        // This error handler toasts through getActivity() rather than mActivity.
                        Toast.makeText(getActivity(), json.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (VE instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = VE.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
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
                    //Common Code if Session Expire
                    AppApplication appApplication = ((AppApplication) getActivity().getApplication());
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * Fetches the allowed SWP frequencies and days for the scheme group, stores them, and then
     * builds every frequency and date spinner.
     */
    private void getSWPdate(String mfuid) {
        ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        String bseNse = "";
        // Exchange code 2 adds hasBseCode=true and code 3 adds hasMfuCode=true; code 1 adds
        // neither.
        if (mSession.getExchangeNseBseMfu().equals("2")) {
            bseNse = "&hasBseCode=true";
        } else if (mSession.getExchangeNseBseMfu().equals("3")) {
            bseNse = "&hasMfuCode=true";
        }

        String url = "";
        try {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_SWP_DATE + "schemeGroupId=" + mfuid + "&subType=SWP" + bseNse;
            url = URLDecoder.decode(url, "UTF-8");

        } catch (Exception ex) {
        }

        String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_SWP_DATE);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // getJSONArray throws if either array is missing. The exception lands in
                        // the catch below, and none of the spinners are set up.
                        JSONArray frequencies = result.getJSONArray("frequencies");
                        JSONArray daysOfTheMonth = result.getJSONArray("daysOfTheMonth");

                        for (int j = 0; j < frequencies.length(); j++) {
                            String option = frequencies.optString(j);
                            // Each frequency is passed through the activity's setUsername before
                            // it is stored. The stored text is what setSelectedDate compares and
                            // what the order bodies send.
                            option = mActivity.setUsername(option);
                            mFrequencyList.add(option);
                        }

                        for (int j = 0; j < daysOfTheMonth.length(); j++) {
                            DecimalFormat myFormat = new DecimalFormat("00");
                            String day = myFormat.format(daysOfTheMonth.optInt(j));
                            mDasyList.add(day);
                        }

                        // The order matters. setDate sets mDateAfter8days, which setYear reads
                        // when setMonth calls it. setMonth and setMonth2 create the month-number
                        // lists that the date listeners index, and listener callbacks arrive only
                        // after all five calls have returned.
                        setFrequently();
                        setDate();
                        setMonth();
                        setMonth2();
                        setYear2();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {

                if (mBar != null) {
                    mBar.dismiss();
                }
                if (VE.networkResponse != null && VE.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(VE.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        Toast.makeText(mActivity, json.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (VE instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = VE.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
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
                    //Common Code if Session Expire
                    AppApplication appApplication = ((AppApplication) getActivity().getApplication());
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mActivity);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the fund's schemes once, caches them in mSchemeList, and opens the picker dialog.
     */
    private void getSchemes(String fundId) {
        ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String url = "";
        try {
            url = ("https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_SCHEAMES + "fundid=" + fundId);

            // Exchange code 3 asks for only schemes that have an MFU code.
            if (mSession.getExchangeNseBseMfu().equals("3")) {
                url = url + "&hasMfuCode=true";
            }

        } catch (Exception ex) {
        }
        String finalUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                insertApiData(finalUrl, "GET REQ CONTAINS URL IN REQ", response, TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FUND_SCHEAMES);
                if (mBar != null) {
                    mBar.dismiss();
                }
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // On status 0, every row of result.data is appended to the cache before the
                    // dialog opens. Other statuses do nothing.
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        JSONArray data = result.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.optJSONObject(i);
                            mSchemeList.add(object);
                        }
                        showSchemesDailog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {

                if (mBar != null) {
                    mBar.dismiss();
                }
                if (VE.networkResponse != null && VE.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(VE.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        Toast.makeText(mActivity, json.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (VE instanceof NoConnectionError) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    String message = VE.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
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
                    //Common Code if Session Expire
                    AppApplication appApplication = ((AppApplication) getActivity().getApplication());
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mActivity);
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the start-day spinner and mirrors it into the end-day spinner. It preselects the first
     * allowed day on or after today plus eight days.
     */
    private void setDate() {
        try {
            ArrayList<String> temp = new ArrayList<>();
            // With no sipDates, or an empty array, the days run from 01 to the current month's
            // last day, for example 01 to 30 in a 30-day month. Otherwise each server date is
            // zero-padded, for example 5 becomes 05.
            if (tranJsonObject.optString("sipDates").equalsIgnoreCase("")) {
                int lastDate = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= lastDate; i++) {
                    temp.add(String.format("%02d", Integer.parseInt("" + i)));
                }
            } else {
                JSONArray sipDates = tranJsonObject.optJSONArray("sipDates");
                if (sipDates.length() > 0) {
                    for (int i = 0; i < sipDates.length(); i++) {
                        temp.add(String.format("%02d", Integer.parseInt("" + sipDates.getString(i))));
                    }
                } else {
                    int lastDate = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= lastDate; i++) {
                        temp.add(String.format("%02d", Integer.parseInt("" + i)));
                    }
                }
            }

            ArrayAdapter priorityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, temp);
            priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(priorityAdapter);

            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DAY_OF_MONTH, 8);
            // This also refreshes mDateAfter8days, which setYear reads afterwards.
            mDateAfter8days = myFormat.format(mCalendar.getTime());
            String[] str = mDateAfter8days.split("-");
            int pos = 0;
            // If that exact day is not offered, the first larger allowed day is selected. For
            // example, with 05, 10, 15, 28 and a target of 12, position 2 (15) is selected. If no
            // day is larger, position 0 stays selected.
            if (!temp.contains(str[2])) {
                for (int i = 0; i < temp.size(); i++) {
                    int temDate = Integer.parseInt(str[2]);
                    if (Integer.parseInt(temp.get(i)) >= temDate) {
                        pos = i;
                        mSpDate.setSelection(pos);
                        break;
                    } else {
                        mSpDate.setSelection(0);
                    }
                }
            } else {
                pos = priorityAdapter.getPosition(str[2]);
                mSpDate.setSelection(pos);
            }

            // The end-day spinner shares the same adapter and position and is disabled, so the end
            // day always equals the start day.
            mSpDate2.setAdapter(priorityAdapter);
            mSpDate2.setSelection(pos);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);

            //on change
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds the start date from the three start spinners and moves the end day
                    // to the same position.
                    String mnt = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    String month = mSpYear.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate.getSelectedItem().toString();
                    mSeletedDate = month;

                    int posTemp = mSpDate.getSelectedItemPosition();

                    mSpDate2.setSelection(posTemp);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Recomputes the end date whenever the mirrored end day changes; that change
                    // only ever comes from the start-day listener.
                    String mnt = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String month = mSpYear2.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate2.getSelectedItem().toString();
                    mSeletedEndDate = month;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Offers three start months, with their years: the month of today plus eight days and the two
     * months after it.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> itemlist = new ArrayList<>();

            ArrayList<String> temp = new ArrayList<>();

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

            // Calendar.add with MONTH clamps the day to the target month's length, so each step
            // lands inside the next month.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 8);
            itemlist.add(sdf2.format(c.getTime()));

            c.add(Calendar.MONTH, 1);
            itemlist.add(sdf2.format(c.getTime()));

            c.add(Calendar.MONTH, 1);
            itemlist.add(sdf2.format(c.getTime()));

            for (int i = 0; i < itemlist.size(); i++) {
                String[] str = itemlist.get(i).split("-");

                // The month number and its short name are kept at the same index, so a spinner
                // position maps back to its number.
                mMonthListNumber.add(str[1]);
                temp.add(formatMonth("" + str[1]));

                int year = Integer.parseInt(str[0]);
                // Years are added without duplicates, so the list has two entries when the three
                // months cross a year end, otherwise one.
                if (!mYearList.contains("" + year)) {
                    mYearList.add("" + year);
                }
            }

            // setYear binds mYearList, so it must run after the loop has filled it.
            setYear();

            ArrayAdapter priorityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, temp);
            priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(priorityAdapter);

            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Rebuilds the start date when the month changes, using the currently shown
                    // year and day.
                    String mnt = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    String month = mSpYear.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate.getSelectedItem().toString();
                    mSeletedDate = month;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the end-month spinner with all twelve months and preselects the month one year plus
     * eight days ahead.
     */
    private void setMonth2() {
        try {
            DecimalFormat myFormat = new DecimalFormat("00");
            ArrayList<String> temp = new ArrayList<>();
            mMonthListNumber2 = new ArrayList<>();

            for (int i = 1; i <= 12; i++) {
                String month = myFormat.format(i);
                mMonthListNumber2.add(month);
                temp.add(formatMonth(month));
            }

            ArrayAdapter priorityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, temp);
            priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(priorityAdapter);

            // Matching is by short month name. This works because formatMonth and this formatter
            // both use the default locale.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            cal.add(Calendar.DAY_OF_MONTH, 8);
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MMM-dd");
            String date = sdf3.format(cal.getTime());
            String[] str = date.split("-");
            int pos = priorityAdapter.getPosition(str[1]);
            mSpMonth2.setSelection(pos);

            // Rebuilds the end date when the end month changes.
            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String mnt = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String month = mSpYear2.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate2.getSelectedItem().toString();
                    mSeletedEndDate = month;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Binds the start-year spinner and preselects the year of today plus eight days.
     */
    private void setYear() {
        try {
            ArrayAdapter priorityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, mYearList);
            priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(priorityAdapter);
            String[] str = mDateAfter8days.split("-");
            int pos = priorityAdapter.getPosition(str[0]);
            mSpYear.setSelection(pos);

            // With a single year there is nothing to choose, so the spinner is disabled.
            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }

            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String mnt = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        long strMnthPos = mSpYear.getSelectedItemId();
                        long strDatePos = mSpDate.getSelectedItemId();
                        // ArrayAdapter ids equal positions, so the start date is rebuilt whenever
                        // both the year and the day have a selection.
                        if (strDatePos >= 0 && strMnthPos >= 0) {
                            String month = mSpYear.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate.getSelectedItem().toString();
                            mSeletedDate = month;
                        }
                    } catch (NullPointerException exc) {
                        System.out.println(exc.getLocalizedMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * The end years run from the year of today plus one year, one month and eight days, through
     * 2099 inclusive. No year is preselected, so position 0, the earliest year, is shown.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, 8);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String mDate2 = sdf2.format(c.getTime());
            String[] str = mDate2.split("-");
            int year = Integer.parseInt(str[0]);

            for (int i = year; i <= 2099; i++) {
                mYearList2.add("" + i);
            }

            ArrayAdapter priorityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, mYearList2);
            priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

            mSpYear2.setAdapter(priorityAdapter);

            // Rebuilds the end date when the end year changes.
            mSpYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String mnt = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                    String month = mSpYear2.getSelectedItem().toString() + "-" + mnt + "-" + mSpDate2.getSelectedItem().toString();
                    mSeletedEndDate = month;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Turns a two-digit month number into the default locale's short name, for example 03 becomes
     * Mar in English. Input that cannot be parsed returns an empty string.
     */
    public String formatMonth(String input) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM");

        String monthName = "";
        try {
            Date month = null;
            month = inputFormat.parse(input);
            monthName = outputFormat.format(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return monthName;
    }

    /**
     * Shows the scheme names from mSchemeList in a spinner dialog. Submitting changes only the
     * header text; the order bodies still read their scheme fields from mOldJsonObject.
     */
    private void showSchemesDailog() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.change_scheme);
        final Spinner mSchemeSpinner = dialog.findViewById(R.id.scheme);
        Button mSChemeSubmit = dialog.findViewById(R.id.submit_btn);
        ArrayList<String> schemeName = new ArrayList<>();

        for (int i = 0; i < mSchemeList.size(); i++) {
            String name = mSchemeList.get(i).optString("name");
            schemeName.add(name);
        }

        final ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, R.layout.spinner_dropdown, schemeName);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

        mSchemeSpinner.setAdapter(arrayAdapter);
        mSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A spinner reports its initial selection too, so the first scheme's name is
                // stored as soon as the dialog lays out.
                int pos = mSchemeSpinner.getSelectedItemPosition();
                JSONObject object = mSchemeList.get(pos);
                mcardview_top_name_color = object.optString("name");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mSChemeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name leaves the header unchanged.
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

        // Back and outside touches cannot dismiss the dialog; only submit and close do.
        dialog.setCancelable(false);
        dialog.show();
        // The width is set after show so the dialog fills the screen width.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Decides from tranJsonObject's investmentType whether the user must choose a scheme type.
     */
    private void setInvestmentType() {
        RadioButton rbGross = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rbGross);
        RadioButton rbDp = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rbDp);
        RadioButton rbDr = (RadioButton) mRadioGroupSchemeType.findViewById(R.id.rbDr);

        rbGross.setVisibility(View.GONE);
        rbDp.setVisibility(View.GONE);
        rbDr.setVisibility(View.GONE);

        // An investmentType of G hides the choice and fixes the code to G. Any other value shows
        // only DP and DR and leaves mSchemeType empty until one is checked, so rbGross is never
        // shown.
        if (tranJsonObject.optString("investmentType").equalsIgnoreCase("G")) {
            mRadioGroupSchemeType.setVisibility(View.GONE);
            mTvLavelSchemeType.setVisibility(View.GONE);
            mSchemeType = "G";
        } else {
            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
            mTvLavelSchemeType.setVisibility(View.VISIBLE);
            rbDp.setVisibility(View.VISIBLE);
            rbDr.setVisibility(View.VISIBLE);
        }
    }
}
