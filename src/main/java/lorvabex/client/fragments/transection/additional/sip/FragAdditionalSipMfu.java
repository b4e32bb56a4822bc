/*
 * Shows an order form for adding a recurring SIP purchase to an existing folio, then posts the
 * order to the broker server. It is built from two JSON strings passed as fragment arguments: the
 * existing holding and the transaction rules. The spinner and date listeners keep mSeletedDate and
 * mSeletedEndDate up to date as yyyy-MM-dd strings, and checkValidation and placeSIP read them. On
 * success, placeSIP either opens PaymentActivity or shows the order-result screen. The edit icon
 * fetches the fund's schemes; choosing one re-fetches the rules for that scheme and rebuilds the
 * spinners. onAttach must have run with a ClientActivity host, and onCreateView must parse the
 * arguments before any setup method reads tranJsonObject.
 */
package lorvabex.client.fragments.transection.additional.sip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.fragments.others.ToolbarFragment;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.customView.CustomDialog;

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

public class FragAdditionalSipMfu extends Fragment implements View.OnClickListener {
    private ToolbarFragment mFragToolBar;
    private ClientActivity mActivity;
    /**
     * Existing holding parsed from the "oldObject" argument. It supplies the header texts, fundid,
     * mfuid, CAN, folio fields and, when no other scheme is picked, the scheme sent in the order.
     */
    private JSONObject mOldJsonObject;
    private TextView mTvcardview_top_name_color, mTvLavelSchemeType;
    /**
     * mTransactionType comes from the "transactionType" argument. When the user switches scheme,
     * it is matched as a substring against the new scheme's allowedInvestmentTypes.
     */
    private String mcardview_top_name_color = "", mTransactionType = "";
    private AppSession mSession;
    private EditText mEtAmount;
    private Calendar mCalendar;
    private DecimalFormat myFormatter = new DecimalFormat("##,##,###.00");
    private CheckBox mCheckboxPayNow, mCheckBoxUntill;
    private RadioGroup mRadioGroup1, mRadioGroupSchemeType;
    /**
     * mSeletedDate and mSeletedEndDate hold the start and end dates as yyyy-MM-dd and are
     * rewritten by the spinner listeners. mDateAfter8days is today plus eight days in the same
     * format; setDate fills it and setYear reads it.
     */
    private String mDateAfter8days = "", mSeletedDate = "", mSeletedEndDate = "", mSelectedMandateId = "", schemeName = "";
    private RequestQueue requestQueue;
    /**
     * The first date, month and year trio picks the SIP start and the "2" trio picks the end.
     * mSpDate2 shares mSpDate's adapter and is disabled, so the end day follows the start day.
     */
    private Spinner mSpMonth, mSpYear, mSpDate, mSpDate2, mSpMonth2, mSpYear2, mSpFrequency, mSpMandate;
    private AppApplication mAppplication;
    /**
     * Schemes fetched for the fund. They are kept after the first fetch, so later taps on the edit
     * icon reopen the dialog without a new request.
     */
    private ArrayList<JSONObject> mSchemeList;
    /**
     * Lists that run parallel to spinner positions: mMonthListNumber holds two-digit months for
     * mSpMonth, mMonthListNumber2 holds "01" to "12" for mSpMonth2, and mFrequencyList holds the
     * upper-cased codes behind mSpFrequency. mYearList and mYearList2 back the two year spinners.
     */
    private ArrayList<String> mMonthListNumber, mMonthListNumber2, mYearList, mYearList2, mFrequencyList;
    /**
     * tranJsonObject holds the transaction rules (frequencies, sipDates, investmentType,
     * allowedInvestmentTypes) and is replaced when a new scheme is accepted. mObjNewScheme is the
     * scheme chosen in the dialog, or null to keep the existing one.
     */
    private JSONObject tranJsonObject, mObjNewScheme, mBseObject;
    private LinearLayout mLlDropDownDate, mLlDatePicker, mLinerSipEndDate;
    /**
     * Either "pay_now" or "email", set by the payment radio group. Only "pay_now" sends
     * immediatePayment true and can lead to the payment screen.
     */
    private String mPaymentOption = "pay_now";
    /**
     * Start date chosen in the popup picker, as yyyy-MM-dd. It stays empty until a date is set,
     * and checkValidation rejects that empty value while the picker mode is on.
     */
    private String mPopUpStartDate = "";
    /**
     * True while the selected frequency is daily or weekly. In that mode checkValidation takes the
     * start date from the popup picker instead of the dropdowns.
     */
    private boolean mHasShowPopDatePicker = false;
    /**
     * Scheme option code "G", "DP" or "DR", sent as both schemeType and item.investmentType. It
     * stays empty for non-growth rules until the user checks a radio button.
     */
    private String mSchemeType = "";
    private TextView mTvPopDate;

    /**
     * Reports this screen's class name to Firebase Analytics each time the fragment resumes. The
     * null check covers hosts that are not a ClientActivity, because onAttach fills mActivity only
     * for that type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null)
            FirebaseAnalytics.getInstance(mActivity).setCurrentScreen(mActivity, getClass().getSimpleName(), null);
    }

    public FragAdditionalSipMfu() {
        // Required empty public constructor
    }

    /**
     * Caches the host activity, the session singleton and the application object that the requests
     * and dialogs use later. With any other host these fields stay null.
     */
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
     * Finds the toolbar child fragment declared in the layout and gives it the SIP title. The
     * first flag is true and the rest are false.
     */
    private void setUpToolBar() {
        ToolbarFragment fragToolBar = (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frag_toolBar);
        mFragToolBar = fragToolBar;
        if (mFragToolBar != null) {
            fragToolBar.setUpToolBar(getResources().getString(R.string.toolBar_title_sip_nse), true, false, false, false, false, false, false);
        }
    }

    /**
     * Inflates the form, binds its views and loads the arguments. It then wires the listeners and
     * fills the spinners, in an order that lets each setup step find the state the previous one
     * produced.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_additional_sip_mfu, container, false);
        setUpToolBar();
        mLlDropDownDate = view.findViewById(R.id.llDropDownDate);
        mLlDatePicker = view.findViewById(R.id.llDatePicker);
        mTvPopDate = view.findViewById(R.id.tvSetDate);

        TextView userName = view.findViewById(R.id.user_name);
        TextView tvUCC = view.findViewById(R.id.tvUcc);
        TextView tvFolio = view.findViewById(R.id.tvFolio);
        mTvcardview_top_name_color = view.findViewById(R.id.cardview_top_name_color);
        mTvLavelSchemeType = view.findViewById(R.id.tvLavelSchemeType);
        mRadioGroupSchemeType = view.findViewById(R.id.radioTypeGroup);
        // The scheme-type row starts hidden; setInvestmentType decides later whether to show it,
        // based on the rules object.
        mRadioGroupSchemeType.setVisibility(View.GONE);
        mTvLavelSchemeType.setVisibility(View.GONE);
        mEtAmount = view.findViewById(R.id.etAmount);
        mSpMandate = view.findViewById(R.id.select_mendate);
        mSpFrequency = view.findViewById(R.id.select_frequently);
        mRadioGroup1 = view.findViewById(R.id.radioPayment);
        mSpDate = view.findViewById(R.id.select_date);
        mSpMonth = view.findViewById(R.id.select_month);
        mSpYear = view.findViewById(R.id.select_year);

        mSpDate2 = view.findViewById(R.id.select_date2);
        mSpMonth2 = view.findViewById(R.id.select_month2);
        mSpYear2 = view.findViewById(R.id.select_year2);
        mCheckboxPayNow = (CheckBox) view.findViewById(R.id.cb_pay_later);
        mCheckBoxUntill = (CheckBox) view.findViewById(R.id.cb_untill_canceled);
        mLinerSipEndDate = view.findViewById(R.id.linear_sip_end_date);
        mSchemeList = new ArrayList<>();
        // Both JSON arguments are required for the form to work. If parsing fails, the error is
        // only logged and the objects stay null.
        Bundle mArg = getArguments();
        if (mArg != null) {
            try {
                mOldJsonObject = new JSONObject(mArg.getString("oldObject"));
                tranJsonObject = new JSONObject(mArg.getString("tranJsonObject"));
                mTransactionType = mArg.getString("transactionType");

                userName.setText(mOldJsonObject.optString("applicant_name"));
                mTvcardview_top_name_color.setText(mOldJsonObject.optString("schemeName"));
                tvUCC.setText(mOldJsonObject.optString("canNumber"));
                tvFolio.setText(mOldJsonObject.optString("folioNo"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Maps the two payment radio buttons to the option strings that placeSIP and the response
        // handler compare against.
        mRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioPay:
                        mPaymentOption = "pay_now";
                        break;
                    case R.id.radioEmail:
                        mPaymentOption = "email";
                        break;
                }
            }
        });

        mTvLavelSchemeType = (TextView) view.findViewById(R.id.tvLavelSchemeType);
        mRadioGroupSchemeType = (RadioGroup) view.findViewById(R.id.radioTypeGroup);
        mRadioGroupSchemeType.setVisibility(View.GONE);
        mTvLavelSchemeType.setVisibility(View.GONE);
        // Maps each scheme-type radio button to the short code sent in the order: growth is "G",
        // payout is "DP" and the third button is "DR".
        mRadioGroupSchemeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioGrowth:
                        mSchemeType = "G";
                        break;
                    case R.id.radioDivedentPayOut:
                        mSchemeType = "DP";
                        break;
                    case R.id.radioDivident:
                        mSchemeType = "DR";
                        break;
                }
            }
        });

        // Runs only after tranJsonObject has been parsed above, because it reads investmentType
        // from that object.
        setInvestmentType();

        // When "until cancelled" is checked, the end-date row is hidden and placeSIP sends a 2099
        // end date in place of the end spinners.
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
        view.findViewById(R.id.ivEdit).setOnClickListener(this);
        view.findViewById(R.id.transact_btn).setOnClickListener(this);
        view.findViewById(R.id.tvLavelSelectionDate).setOnClickListener(this);
        // setDate runs before setMonth because setYear, which setMonth calls, splits
        // mDateAfter8days and setDate is what fills it. setMonth2 runs before setYear2 so
        // mMonthListNumber2 already exists when the end-year listener reads it.
        setFrequently();
        setDate();
        setMonth();
        setMonth2();
        setYear2();
        return view;
    }

    /**
     * The edit icon reuses the cached scheme list when it has entries; otherwise it fetches the
     * list using the holding's fundid. The date label opens the popup picker, and the transact
     * button starts validation.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivEdit:
                if (mSchemeList.size() > 0) {
                    showSchemesDailog();
                } else {
                    getSchemes(mOldJsonObject.optString("fundid"));
                }
                break;
            case R.id.tvLavelSelectionDate:
                datePicker();
                break;

            case R.id.transact_btn:
                checkValidation();
                break;
            default:
        }
    }

    /**
     * Hides all three scheme radios first. If the rules say "G" (case ignored), the whole row
     * stays hidden and the type is fixed to growth. Otherwise the row is shown with only the two
     * dividend buttons, and mSchemeType stays empty until one is checked.
     */
    private void setInvestmentType() {
        RadioButton radioButtonGrowth = mRadioGroupSchemeType.findViewById(R.id.radioGrowth);
        RadioButton radioButtonDivedentPayOut = mRadioGroupSchemeType.findViewById(R.id.radioDivedentPayOut);
        RadioButton radioButtonDivident = mRadioGroupSchemeType.findViewById(R.id.radioDivident);
        radioButtonGrowth.setVisibility(View.GONE);
        radioButtonDivedentPayOut.setVisibility(View.GONE);
        radioButtonDivident.setVisibility(View.GONE);
        if (tranJsonObject.optString("investmentType").equalsIgnoreCase("G")) {
            mRadioGroupSchemeType.setVisibility(View.GONE);
            mTvLavelSchemeType.setVisibility(View.GONE);
            mSchemeType = "G";
        } else {
            mRadioGroupSchemeType.setVisibility(View.VISIBLE);
            mTvLavelSchemeType.setVisibility(View.VISIBLE);
            radioButtonDivedentPayOut.setVisibility(View.VISIBLE);
            radioButtonDivident.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Opens a date picker that starts at today plus eight days, with a minimum of today. The
     * maximum is taken from the current month's calendar with its day-of-month set to 90.
     */
    private void datePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 8);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Converts the zero-based month and pads month and day to two digits. For example,
                // year Y, monthOfYear 1 and day 5 store "Y-02-05" for the order and show "05-02-Y"
                // on screen.
                DecimalFormat mFormat = new DecimalFormat("00");
                String month = mFormat.format(monthOfYear + 1);
                String day = mFormat.format(dayOfMonth);
                mPopUpStartDate = year + "-" + month + "-" + day;
                String date = day + "-" + month + "-" + year;
                mTvPopDate.setText(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        datePickerDialog.setMinDate(minDate);
        Calendar month = Calendar.getInstance();
        int currentmonth = month.get(Calendar.MONTH);
        Calendar maxDate = Calendar.getInstance();
        // Setting day-of-month to 90 lets the calendar roll forward. On the 10th of a 31-day month
        // followed by a 30-day month, this lands on the 29th two months later.
        maxDate.set(Calendar.DATE, 90);
        datePickerDialog.setMaxDate(maxDate);
        // disable weekends
        while (minDate.before(maxDate)) {
            int dayofWeek = minDate.get(Calendar.DAY_OF_WEEK);
            if (dayofWeek == Calendar.SUNDAY || dayofWeek == Calendar.SATURDAY) {
                datePickerDialog.setDisabledDays(new Calendar[]{minDate});
            }
            minDate.add(Calendar.DATE, 1);
        }
        datePickerDialog.show(mActivity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Fills the frequency spinner from the rules' frequencies array and keeps the upper-cased
     * codes in mFrequencyList at the same positions. The display text comes from the activity's
     * setUsername. Monthly is preselected when present; otherwise the first entry stays selected.
     * If any step throws, the spinner is left without data.
     */
    private void setFrequently() {
        try {

            ArrayList<String> arrayList = new ArrayList<String>();
            mFrequencyList = new ArrayList<String>();

            JSONArray jsonArray = tranJsonObject.getJSONArray("frequencies");
            for (int j = 0; j < jsonArray.length(); j++) {
                String frequency = jsonArray.getString(j).toUpperCase();
                mFrequencyList.add(frequency);
                arrayList.add(mActivity.setUsername(frequency));
            }

            ArrayAdapter<String> adp2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, arrayList);
            adp2.setDropDownViewResource(R.layout.spinner_dropdown);

            mSpFrequency.setAdapter(adp2);
            for (int i = 0; i < mFrequencyList.size(); i++) {
                String name = mFrequencyList.get(i);
                if (name.equalsIgnoreCase("monthly")) {
                    mSpFrequency.setSelection(i);
                    break;
                }
            }

            // Each change of frequency switches between the popup picker and the dropdown date
            // rows.
            mSpFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Called directly as well, because the listener may not fire before the user
            // interacts, and the picker flag must match the initial selection.
            setSelectedDate();

        } catch (Exception e) {
        }

    }


    /**
     * Daily and weekly frequencies use the single popup picker; every other frequency uses the
     * day, month and year dropdowns. The comparison ignores case, so the upper-cased list entries
     * match.
     */
    private void setSelectedDate() {
        int selPos = mSpFrequency.getSelectedItemPosition();
        String frequency = mFrequencyList.get(selPos).toLowerCase();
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
     * Parses the start and end dates, then checks the form in a fixed order: amount present, popup
     * date chosen in picker mode, start at least eight days ahead, and end at least 363 days after
     * start unless the SIP runs until cancelled. The first check that fails shows a toast; if all
     * pass, the order is placed.
     */
    private void checkValidation() {
        long noOfDays = 0;
        Date mDateAfter8daysDate = null, mStartDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // In picker mode the popup date replaces whatever the dropdown listeners last wrote
            // into mSeletedDate.
            if (mHasShowPopDatePicker) {
                mSeletedDate = mPopUpStartDate;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 8);
            // Formatting and then parsing today plus eight days drops the time of day, so it
            // compares at midnight with the start date parsed from the same pattern.
            mDateAfter8days = sdf.format(calendar.getTime());
            mDateAfter8daysDate = sdf.parse(mDateAfter8days);
            mStartDate = sdf.parse(mSeletedDate);
            Date mSelectedStartDate = sdf.parse(mSeletedDate);

            if (!mCheckBoxUntill.isChecked() && !mSeletedEndDate.equals("")) {
                Date mSelectedEndDate = sdf.parse(mSeletedEndDate);
                // Integer division by 86,400,000 ms gives whole days. An end date 362 days after
                // the start fails the 363-day check, while about 365 days passes. If no end date
                // is set, noOfDays stays 0 and an unchecked box fails the check.
                noOfDays = (mSelectedEndDate.getTime() - mSelectedStartDate.getTime()) / (1000 * 60 * 60 * 24);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (mEtAmount.getText().toString().equals("")) {
            Toast.makeText(mActivity, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show();
            return;
        } else if (mHasShowPopDatePicker && mPopUpStartDate.equals("")) {
            Toast.makeText(mActivity, getString(R.string.sip_start_date), Toast.LENGTH_SHORT).show();
        } else if (mDateAfter8daysDate.getTime() > mStartDate.getTime()) {
            Toast.makeText(mActivity, getString(R.string.sip_date_will_be_8_days_ahead), Toast.LENGTH_SHORT).show();
        } else if (!mCheckBoxUntill.isChecked() && noOfDays < 363) {
            Toast.makeText(mActivity, getString(R.string.sip_end_date_will_be_1_year), Toast.LENGTH_SHORT).show();
        } else {
            placeSIP();
        }
    }

    /**
     * Hides the keyboard, shows a blocking spinner, builds the purchase JSON and POSTs it to the
     * place-order endpoint. The response handler either starts the payment flow or shows the order
     * result.
     */
    private void placeSIP() {
        // Hide KeyPad
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // The progress dialog is indeterminate and not cancelable, and it uses a custom layout on
        // a transparent window. Both the success and error listeners dismiss it.
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        String url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.PLACE_ORDER_MFU;
        String uid = "";
        String levelNo = "";

        JSONObject mainObj = new JSONObject();

        try {
            JSONObject componentObj = new JSONObject();
            componentObj.put("componentName", "buyMfu");

            JSONObject selectedUser = new JSONObject();

            // A logged-in broker orders for the client currently selected in the application;
            // every other login orders for the session's own uid and level.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid");
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }
            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);

            mainObj.put("componentForLoader", componentObj);
            mainObj.put("selectedUser", selectedUser);

            mainObj.put("investorUid", uid);
            mainObj.put("uid", uid);
            mainObj.put("schemeType", mSchemeType);
            mainObj.put("mfuid", mOldJsonObject.optString("mfuid"));
            mainObj.put("can", mOldJsonObject.optString("canNumber"));
            mainObj.put("source", "folio");
            mainObj.put("subType", "SIP");
            mainObj.put("type", "purchase");
            mainObj.put("paymentAdded", "true");

            mainObj.put("amount", mEtAmount.getText().toString());

            JSONObject itemObg = new JSONObject();

            // A scheme picked and accepted through the dialog overrides the holding's scheme name
            // and schid. Otherwise the existing holding's scheme is reordered.
            if (mObjNewScheme != null) {
                itemObg.put("schemeName", mObjNewScheme.optString("schemeName"));
                itemObg.put("schid", mObjNewScheme.optString("schid"));
            } else {
                itemObg.put("schemeName", mOldJsonObject.optString("schemeName"));
                itemObg.put("schid", mOldJsonObject.optString("schid"));
            }

            itemObg.put("startDate", mSeletedDate);

            // With "until cancelled", the end date is year 2099 plus the start month and day, so
            // it falls on the same day as the start. Otherwise the end date is rebuilt from the
            // end spinners at this moment, overwriting mSeletedEndDate.
            if (mCheckBoxUntill.isChecked()) {
                itemObg.put("endDate", "2099-" + mMonthListNumber.get(mSpMonth.getSelectedItemPosition()) + "-" + mSpDate.getSelectedItem().toString());
            } else {
                String month = mMonthListNumber2.get(mSpMonth2.getSelectedItemPosition());
                mSeletedEndDate = mSpYear2.getSelectedItem().toString() + "-" + month + "-" + mSpDate2.getSelectedItem().toString();
                itemObg.put("endDate", mSeletedEndDate);
            }

            itemObg.put("installmentAmount", mEtAmount.getText().toString().trim());

            int selPos = mSpFrequency.getSelectedItemPosition();
            itemObg.put("frequency", mFrequencyList.get(selPos).toLowerCase());
            itemObg.put("folioNo", mOldJsonObject.optString("folioNo"));
            itemObg.put("folioid", mOldJsonObject.optString("folioid"));
            itemObg.put("amount", mEtAmount.getText().toString());
            itemObg.put("investmentType", mSchemeType);

            mainObj.put("item", itemObg);

            JSONObject mPaymentObg = new JSONObject();
            mPaymentObg.put("amount", mEtAmount.getText().toString());
            // Only the "pay_now" option asks the server for immediate payment; "email" sends
            // false.
            if (mPaymentOption.equalsIgnoreCase("pay_now")) {
                mPaymentObg.put("immediatePayment", true);
            } else {
                mPaymentObg.put("immediatePayment", false);
            }

            mainObj.put("paymentDetails", mPaymentObg);
        } catch (Exception e) {
        }

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, url, mainObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (mBar != null) {
                    mBar.dismiss();
                }
                try {
                    AppApplication mApplication = (AppApplication) mActivity.getApplication();
                    // A status of 0 means the server accepted the call. A status of -1 shows the
                    // server's message in a failure dialog, and any other status produces no
                    // feedback.
                    if (response.optInt("status") == 0) {
                        JSONObject mResultObj = response.optJSONObject("result");
                        if (!mResultObj.optString("status").equalsIgnoreCase("failed")) {
                            if (mPaymentOption.equalsIgnoreCase("pay_now")) {
                                JSONObject result = response.optJSONObject("result");
                                if (result.length() > 0) {
                                    // Removes the anchor markup from paymentLink and keeps the
                                    // text before the first single quote. For example, "<a
                                    // href='X'>Pay</a>" becomes "X'>Pay", which splits to "X".
                                    // That URL goes to PaymentActivity with request code 500.
                                    String mRawData = result.optString("paymentLink");
                                    mRawData = mRawData.replace("<a href='", "");
                                    mRawData = mRawData.replace("</a>", "");
                                    String[] mList = mRawData.split("'");

                                    Intent mIntent = new Intent(mActivity, PaymentActivity.class);
                                    mIntent.putExtra("raw_data", mList[0]);
                                    mIntent.putExtra("type", "pay_now");


                                    startActivityForResult(mIntent, 500);
                                } else {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("resultObject", mResultObj.toString());
                                    mActivity.displayViewOther(ClientActivity.ORDER_RESULT, mBundle);
                                }

                            } else {
                                Bundle mBundle = new Bundle();
                                mBundle.putString("resultObject", mResultObj.toString());
                                mActivity.displayViewOther(ClientActivity.ORDER_RESULT, mBundle);
                            }
                        } else {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("resultObject", mResultObj.toString());
                            mActivity.displayViewOther(ClientActivity.ORDER_RESULT, mBundle);
                        }
                    } else if (response.optInt("status") == -1) {
                        mApplication.showCommonDailog(mActivity, "Failed", response.optString("message"), "message");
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
                // When the error carries a body, it is parsed as JSON and its "error" field is
                // shown. A missing connection gets the no-internet toast, and other errors only
                // dismiss the progress dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError errorRes = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonError = new JSONObject(errorRes.getMessage());
                        Toast.makeText(getActivity(), jsonError.optString("error"), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };

        myReq.setRetryPolicy(new RetryPolicy() {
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
            public int getCurrentTimeout() {
                // Each attempt is allowed 50 seconds before timing out.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        // Uses the application's shared request queue and keeps a reference to it in the field.
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(myReq);
    }

    /**
     * Requests the list of schemes for a fund and opens the scheme-picker dialog once it arrives.
     * The hasMfuCode flag is appended only when the session's exchange setting equals "3".
     */
    private void getSchemes(String fundId) {
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null, true, false);
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String url = "";
        try {
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_FUND_SCHEAMES + "fundid=" + fundId;
            if (mSession.getExchangeNseBseMfu().equals("3")) {
                url = url + "&hasMfuCode=true";
            }
        } catch (Exception e) {

        }

        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if (mBar != null) {
                            mBar.dismiss();
                        }
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int status = mainObject.optInt("status");
                            // On status 0, the result's data items are appended to mSchemeList.
                            // onClick only calls this method while the list is empty, so entries
                            // do not pile up. An empty data array leaves the list empty, and the
                            // dialog then shows only its placeholder.
                            if (status == 0) {
                                JSONObject resultObject = mainObject.optJSONObject("result");
                                JSONArray data = resultObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jObj = data.optJSONObject(i);
                                    mSchemeList.add(jObj);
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
                    VolleyError errorRes = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonError = new JSONObject(errorRes.getMessage());
                        Toast.makeText(getActivity(), jsonError.optString("error"), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };

        myReq.setRetryPolicy(new RetryPolicy() {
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
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(myReq);
    }

    /**
     * Fetches the transaction rules for the scheme chosen in the dialog and, if they allow this
     * transaction type, rebuilds the form for that scheme. No progress dialog is shown during this
     * request.
     */
    private void getAllTransectionTypes() {
        String url = "";
        try {
            JSONObject selectedUser = new JSONObject();
            String uid = "";
            String levelNo = "";

            // A broker with no client selected (an empty client object) falls back to the
            // session's own uid and level, unlike placeSIP, which reads the client object
            // directly.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                if (AppApplication.mJsonObjectClient.length() == 0) {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                } else {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                }
            } else {
                uid = mSession.getUid();
                levelNo = mSession.getLevelNo();
            }

            selectedUser.put("uid", uid);
            selectedUser.put("levelNo", levelNo);
            // The query carries the new schid, the investor uid, the selected user as raw JSON
            // text, and the session's bid and level id.
            url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TRANSECTION_TYPE + "schid=" + mObjNewScheme.optString("schid") + "&hasMfuCode=true&investorUid=" + uid + "&selectedUser=" + selectedUser.toString() + "&bid=" + mSession.getBid() + "&levelid=" + mSession.getLevelId();
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {

        }


        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int status = mainObject.optInt("status");
                            if (status == 0) {
                                // tranJsonObject is replaced as soon as status is 0, before the
                                // allowed-types check.
                                tranJsonObject = mainObject.optJSONObject("result");
                                // The check is a substring test on the array's JSON text. For
                                // example, "SIP" matches ["SIP","LUMPSUM"]. On a match, the header
                                // shows the new scheme's name and the frequency, day, month and
                                // year spinners are rebuilt from the new rules.
                                if (tranJsonObject.getJSONArray("allowedInvestmentTypes").toString().contains(mTransactionType)) {
                                    mTvcardview_top_name_color.setText(mObjNewScheme.optString("name"));
                                    setFrequently();
                                    setDate();
                                    setMonth();
                                    setMonth2();
                                    setYear2();
                                } else {
                                    // Clearing mObjNewScheme makes placeSIP fall back to the
                                    // holding's original scheme, and the dialog tells the user
                                    // that purchase is not allowed.
                                    mObjNewScheme = null;
                                    showErrorDailog();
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
                    VolleyError errorRes = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject jsonError = new JSONObject(errorRes.getMessage());
                        Toast.makeText(getActivity(), jsonError.optString("error"), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };

        myReq.setRetryPolicy(new RetryPolicy() {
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
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue = AppApplication.requestQueue(getActivity());
        requestQueue.add(myReq);
    }

    /**
     * Shows the "purchase not allowed" alert through CustomDialog, with a single button label and
     * an empty second label. The button callback takes no action of its own.
     */
    private void showErrorDailog() {
        CustomDialog mDialog = new CustomDialog(new CustomDialog.DialogBtnCallBack() {
            @Override
            public void onDialogBtnClick(View v) {
                v.getId();
            }
        });
        mDialog.showDialog(mActivity,
                mActivity.getString(R.string.alert_dialog_error_txt),
                mActivity.getString(R.string.alert_dialog_message_purchase_not_allowed),
                mActivity.getString(R.string.alert_dialog_btn_txt),
                "", true, false);
    }

    /**
     * Builds the start-day list, preselects the first day that is at least eight days ahead, and
     * links mSpDate2 to it so the end day follows. If sipDates is missing, empty text or an empty
     * array, every day from 01 up to the current month's length is offered; otherwise only the
     * listed days are offered, each padded to two digits.
     */
    private void setDate() {
        try {
            ArrayList<String> mList = new ArrayList<>();
            if (tranJsonObject.optString("sipDates").equalsIgnoreCase("")) {
                int maxDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 0; i < maxDay; i++) {
                    String day = i + 1 + "";
                    mList.add(String.format("%02d", Integer.parseInt(day)));
                }
            } else {
                JSONArray mArray = tranJsonObject.optJSONArray("sipDates");
                if (mArray.length() > 0) {
                    for (int i = 0; i < mArray.length(); i++) {
                        String day = mArray.getString(i);
                        mList.add(String.format("%02d", Integer.parseInt(day)));
                    }
                } else {
                    int maxDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int i = 0; i < maxDay; i++) {
                        String day = i + 1 + "";
                        mList.add(String.format("%02d", Integer.parseInt(day)));
                    }
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpDate.setAdapter(adapter);

            int mCurrentCount = 0;

            mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DATE, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Also sets the mDateAfter8days field that setYear reads when setMonth calls it.
            mDateAfter8days = sdf.format(mCalendar.getTime());
            String[] s = mDateAfter8days.split("-");
            // When today plus eight days is not in the list, the first day greater than or equal
            // to it is chosen. For example, with 01, 10 and 20 and a target of 15, index 2 (20) is
            // chosen. With a target of 25 none qualifies and index 0 stays selected.
            if (!mList.contains(s[2])) {
                for (int i = 0; i < mList.size(); i++) {
                    if (Integer.parseInt(mList.get(i)) >= Integer.parseInt(s[2])) {
                        mSpDate.setSelection(i);
                        mCurrentCount = i;
                        break;
                    } else {
                        mSpDate.setSelection(0);
                    }
                }
            } else {
                int pos = adapter.getPosition(s[2]);
                mSpDate.setSelection(pos);
                mCurrentCount = pos;
            }

            // The end-day spinner shares the adapter and selection and is disabled, so the end day
            // can only change through the start-day listener below.
            mSpDate2.setAdapter(adapter);
            mSpDate2.setSelection(mCurrentCount);
            mSpDate2.setEnabled(false);
            mSpDate2.setClickable(false);

            // A change of start day rebuilds mSeletedDate from the three start spinners and copies
            // the position to the end-day spinner, which in turn rebuilds mSeletedEndDate.
            mSpDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                    mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
                    int mDayCount = mSpDate.getSelectedItemPosition();
                    mSpDate2.setSelection(mDayCount);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mSpDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
     * Offers three start months: the month of today plus eight days and the next two. Their
     * two-digit numbers go into mMonthListNumber and their distinct years into mYearList. Adding
     * whole months clamps the day (the 31st plus one month becomes the 28th to 30th), so the three
     * months stay consecutive.
     */
    private void setMonth() {
        try {
            mYearList = new ArrayList<>();
            mMonthListNumber = new ArrayList<>();
            List<String> mMonthList = new ArrayList<String>();
            ArrayList<String> mMonthList2 = new ArrayList<String>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 8);
            String nextDate1 = sdf.format(c.getTime());
            mMonthList.add(nextDate1);
            c.add(Calendar.MONTH, 1);
            String nextDate2 = sdf.format(c.getTime());
            mMonthList.add(nextDate2);
            c.add(Calendar.MONTH, 1);
            String nextDate3 = sdf.format(c.getTime());
            mMonthList.add(nextDate3);

            for (int i = 0; i < mMonthList.size(); i++) {
                String[] mSplitedArrayValues = mMonthList.get(i).split("-");
                mMonthListNumber.add(mSplitedArrayValues[1]);
                mMonthList2.add(formatMonth(mSplitedArrayValues[1]));

                int yearValue = Integer.parseInt(mSplitedArrayValues[0]);
                // Only new years are added, so the list holds one year, or two when the three
                // months cross into January. For example, November, December and January give Y
                // and Y+1.
                if (!mYearList.contains(yearValue + "")) {
                    mYearList.add(yearValue + "");
                }
            }

            // setYear must run after mYearList is complete and after setDate has filled
            // mDateAfter8days.
            setYear();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mMonthList2);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth.setAdapter(adapter);
            // Any month change rebuilds mSeletedDate from the current year, month and day
            // spinners.
            mSpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
     * Fills the end-month spinner with all twelve months and preselects the month of today plus
     * one year and eight days. The pattern "yyyy-MMM-dd" gives the same short name that
     * formatMonth produces in the default locale, so getPosition finds a matching entry.
     */
    private void setMonth2() {
        try {
            DecimalFormat mFormat = new DecimalFormat("00");
            ArrayList<String> mList = new ArrayList<String>();
            mMonthListNumber2 = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                String month = mFormat.format(i);
                mMonthListNumber2.add(month);
                month = formatMonth(month);
                mList.add(month);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpMonth2.setAdapter(adapter);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.DATE, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            String[] s = sdf.format(c.getTime()).split("-");
            int pos = adapter.getPosition(s[1]);
            mSpMonth2.setSelection(pos);

            // An end-month change rebuilds mSeletedEndDate from the end year, month and day
            // spinners.
            mSpMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
     * Binds mYearList to the start-year spinner and selects the year of today plus eight days.
     * When only one year is possible, the spinner is disabled.
     */
    private void setYear() {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mYearList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear.setAdapter(adapter);
            String[] s = mDateAfter8days.split("-");
            int pos = adapter.getPosition(s[0]);
            mSpYear.setSelection(pos);

            if (mYearList.size() == 1) {
                mSpYear.setEnabled(false);
                mSpYear.setClickable(false);
            }


            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String month = mMonthListNumber.get(mSpMonth.getSelectedItemPosition());
                        long mLong = mSpYear.getSelectedItemId();
                        long mDay = mSpDate.getSelectedItemId();

                        // getSelectedItemId is the position for an ArrayAdapter, so the date is
                        // rebuilt here whenever both the year and the day have a selection.
                        if (mDay >= 0 && mLong >= 0) {
                            mSeletedDate = mSpYear.getSelectedItem().toString() + "-" + month + "-" + mSpDate.getSelectedItem().toString();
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
     * Offers end years from the year of today plus one year, one month and eight days up to 2099
     * inclusive. For example, if that date falls in year Y, the list is Y through 2099. Nothing is
     * preselected, so the earliest year is shown first.
     */
    private void setYear2() {
        try {
            mYearList2 = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, 8);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String[] s = sdf.format(c.getTime()).split("-");
            int yearCount = Integer.parseInt(s[0]);
            for (int i = yearCount; i <= 2099; i++) {
                mYearList2.add(i + "");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mYearList2);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpYear2.setAdapter(adapter);

            // An end-year change rebuilds mSeletedEndDate the same way the end-month and end-day
            // listeners do.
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
     * Turns a two-digit month into its short name in the default locale; for example, "03" gives
     * "Mar" in English. If parsing fails, it returns an empty string.
     */
    public String formatMonth(String s) {
        String mFormattedDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        SimpleDateFormat newSdf = new SimpleDateFormat("MMM");
        try {
            Date value = sdf.parse(s);
            String newFormattedDate = newSdf.format(value);
            mFormattedDate = newFormattedDate;

            return newFormattedDate;
        } catch (ParseException ex) {
            ex.printStackTrace();
            return mFormattedDate;
        }
    }

    /**
     * Opens a non-cancelable dialog listing the fetched scheme names after a "Select Scheme"
     * placeholder at position 0. Choosing an entry stores the scheme, and Submit then checks
     * whether the chosen scheme allows this transaction.
     */
    private void showSchemesDailog() {
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.setContentView(R.layout.change_scheme);
        Spinner mSelectScheme = (Spinner) mDialog.findViewById(R.id.scheme);
        Button mSubmitBtn = (Button) mDialog.findViewById(R.id.submit_btn);

        List<String> mMonthList = new ArrayList<String>();
        mMonthList.add(0, "Select Scheme");
        for (int i = 0; i < mSchemeList.size(); i++) {
            mMonthList.add(mSchemeList.get(i).optString("name"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_dropdown, mMonthList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        mSelectScheme.setAdapter(adapter);

        mSelectScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so entry n maps to mSchemeList index n-1.
                // Choosing the placeholder keeps whatever scheme was stored before.
                if (position > 0) {
                    mObjNewScheme = mSchemeList.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit requests the new scheme's rules only if some scheme is stored, and closes
                // the dialog in either case.
                if (mObjNewScheme != null) {
                    getAllTransectionTypes();
                }
                mDialog.dismiss();
            }

        });
        mDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setCancelable(false);
        mDialog.show();
        // The window size is set after show(), stretching the dialog to the full screen width with
        // height fitted to its content.
        Window window = mDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
