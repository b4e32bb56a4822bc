/*
 * Shows the confirmation screen after an order is placed, filling its labels from the fragment
 * arguments and from the exchange code held in the session. onAttach stores the host
 * ClientActivity and session, and onCreateView binds the views before reading the arguments, which
 * also set the main button's label and what a tap on it does. For exchange code "2" with a
 * purchase ("NRP") paid by email, a tap fetches a cart link over HTTP with Volley and opens
 * PaymentActivity with it. Other taps either start ClientActivity again or pop the back stack.
 */
package lorvabex.client.fragments.transection.status;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iw.manishaggarwal.R;

import lorvabex.activity.AppApplication;
import lorvabex.activity.PaymentActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragOrderSuccess extends Fragment implements View.OnClickListener {

    private ClientActivity mActivity;
    private AppSession mSession;
    private TextView mSchemeName, mConfirmationDate, mOrderNumber, mIsNSE, mTvEmailMessage, mTvOrderType, mTransactButton,mTvSkip;
    /**
     * Arguments kept by getBundleData; onClick and getPaymentUrl later read paymentOption and
     * bseid from here, so both depend on getBundleData having run with non-null arguments.
     */
    private Bundle mBundle;
    private RequestQueue requestQueue;
    /**
     * Starts as an empty string so onClick's equalsIgnoreCase checks fall through to the dashboard
     * branch when no arguments were supplied.
     */
    private String transectionType = "";
    private RelativeLayout mRelEmailMessage;

    @Override
    public void onResume() {
        super.onResume();
        // mActivity stays null when the host is not a ClientActivity, and then no screen name is
        // reported to analytics.
        if (mActivity != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
            firebaseAnalytics.setCurrentScreen(mActivity, getClass().getSimpleName(), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a ClientActivity host sets mActivity and mSession; later methods read mSession
        // without a null check.
        if (context instanceof ClientActivity) {
            mActivity = (ClientActivity) context;
            mSession = AppSession.getInstance(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transection_success, container, false);
        mSchemeName = view.findViewById(R.id.mSchemeName);
        mConfirmationDate = view.findViewById(R.id.confirmation_date);
        mOrderNumber = view.findViewById(R.id.mOrderNumber);
        mIsNSE = view.findViewById(R.id.isnse);
        mTvEmailMessage = view.findViewById(R.id.tvEmailMessage);
        mTvOrderType = view.findViewById(R.id.tvorderType);
        mTransactButton = view.findViewById(R.id.transect_button);
        mTvSkip = view.findViewById(R.id.skip);
        mRelEmailMessage = view.findViewById(R.id.linearLayout);
        // Both views share onClick, which chooses the action by view id.
        mTransactButton.setOnClickListener(this);
        mTvSkip.setOnClickListener(this);
        // Must run after the findViewById calls because it writes into those views.
        getBundleData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Starts a fresh ClientActivity and finishes this one, so Back does not return to
                // the confirmation screen.
                Intent dashBoardIntent = new Intent(mActivity, ClientActivity.class);
                startActivity(dashBoardIntent);
                mActivity.finish();
                break;
            case R.id.transect_button:
                // For exchange code "1" the button only returns to the previous fragment.
                if (mSession.getExchangeNseBseMfu().equals("1"))
                    getActivity().getSupportFragmentManager().popBackStack();
                else if (mSession.getExchangeNseBseMfu().equals("2")) {
                    // A purchase opens payment only when paymentOption is "email"; any other
                    // option makes the tap do nothing, while every other transaction type goes to
                    // the dashboard.
                    if (transectionType.equalsIgnoreCase("NRP")) {
                        if (mBundle.getString("paymentOption").equalsIgnoreCase("email"))
                            getPaymentUrl();
                    } else {
                        Intent dashBoardIntent2 = new Intent(mActivity, ClientActivity.class);
                        startActivity(dashBoardIntent2);
                        mActivity.finish();
                    }
                } else if (mSession.getExchangeNseBseMfu().equals("3")) {

                }
                break;
        }
    }

    private void getBundleData() {
        // The exchange code picks the destination label; any other code leaves the layout's
        // default text.
        if (mSession.getExchangeNseBseMfu().equals("1")) {
            mIsNSE.setText(getString(R.string.txt_to_nse));
        } else if (mSession.getExchangeNseBseMfu().equals("2")) {
            mIsNSE.setText(getString(R.string.txt_to_bse));
        } else if (mSession.getExchangeNseBseMfu().equals("3")) {
            mIsNSE.setText(getString(R.string.txt_to_mfu));
        }
        mBundle = getArguments();
        if (mBundle != null) {
            String orderNumber = mBundle.getString("orderNumber");
            // An empty order number hides both the number row and the confirmation date row.
            if (!orderNumber.isEmpty()) {
                mOrderNumber.setText(getString(R.string.txt_order_number_no) + orderNumber);
                mOrderNumber.setVisibility(View.VISIBLE);
                mConfirmationDate.setVisibility(View.VISIBLE);
            } else {
                mOrderNumber.setVisibility(View.GONE);
                mConfirmationDate.setVisibility(View.GONE);
            }
            String schemeName = mBundle.getString("schemeName");
            mSchemeName.setText(schemeName);
            String message = mBundle.getString("message");
            // The date shown comes from the server message when it carries one, otherwise from the
            // current time.
            String currentDate = extractDate(message);
            mConfirmationDate.setText(currentDate);
            transectionType = mBundle.getString("transactionType");
            // Maps the transaction code to a label; an unrecognised code keeps the layout's
            // default text.
            if (transectionType.equalsIgnoreCase("NRP")) {
                mTvOrderType.setText(getString(R.string.purchase));
            } else if (transectionType.equalsIgnoreCase("SIP")) {
                mTvOrderType.setText(getString(R.string.SIP));
            } else if (transectionType.equalsIgnoreCase("SWO")) {
                mTvOrderType.setText(getString(R.string.Switch));
            } else if (transectionType.equalsIgnoreCase("NRS")) {
                mTvOrderType.setText(getString(R.string.redeem));
            } else if (transectionType.equalsIgnoreCase("SWP")) {
                mTvOrderType.setText(getString(R.string.SWP));
            } else if (transectionType.equalsIgnoreCase("STP")) {
                mTvOrderType.setText(getString(R.string.txt_STP));
            }
            // isAutomated is always true from here, so the fixed instruction appears whenever the
            // session has an email.
            updateView(mBundle, true);
        }
    }

    private void updateView(Bundle bundle, boolean isAutomated) {
        if (mSession.getExchangeNseBseMfu().equals("1")) {
            // With an email on file, a fixed instruction replaces the server message; without one,
            // the message from the arguments is shown.
            if (isAutomated && !mSession.getEmail().isEmpty()) {
                mTvEmailMessage.setText("Follow the link sent by NSE on your registered email id and confirm the transactions.");
            } else {
                mTvEmailMessage.setText(bundle.getString("message"));
            }
        } else if (mSession.getExchangeNseBseMfu().equals("2")) {
            if (isAutomated && !mSession.getEmail().isEmpty()) {
                mTvEmailMessage.setText("Follow the link sent by BSE on your registered email id and confirm the transactions.");
            } else {
                mTvEmailMessage.setText(bundle.getString("message"));
            }
            // Purchase and SIP show the payment label with a visible Skip; other types show the
            // dashboard label and hide Skip.
            if (transectionType.equalsIgnoreCase("NRP")) {
                mTransactButton.setText(getString(R.string.txt_make_payment));
                mTvSkip.setVisibility(View.VISIBLE);
                mBundle.getString("paymentOption").equalsIgnoreCase("email");
            } else if (transectionType.equalsIgnoreCase("SIP")) {
                mTransactButton.setText(getString(R.string.txt_make_payment));
                mTvSkip.setVisibility(View.VISIBLE);
            } else {
                mTransactButton.setText(getString(R.string.dashboard));
                mTvSkip.setVisibility(View.GONE);
            }
        } else if (mSession.getExchangeNseBseMfu().equals("3")) {

        }
    }

    /**
     * Takes the text between "TIME:" and "ENTRY". For example, "... TIME: 10:30 ENTRY BY X" gives
     * indexOf("TIME:") + 5, which points just past the colon, then substring up to "ENTRY", and
     * trim leaves "10:30".
     */
    private String extractDate(String message) {
        String dateToShow = "";
        if (message.contains("TIME:") && message.contains("ENTRY")) {
            int startIndex = message.indexOf("TIME:") + 5; // 5 = length of "TIME:"
            int endIndex = message.indexOf("ENTRY");
            dateToShow = message.substring(startIndex, endIndex).trim();
        } else {
            // Fallback pattern gives month abbreviation, two-digit day, year, 12-hour time and the
            // AM/PM marker after a colon.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm:a");
            Calendar cal = Calendar.getInstance();
            dateToShow = sdf.format(new Date());
        }
        return dateToShow;
    }


    private void getPaymentUrl() {
        // A spinner that the user cannot cancel; both the success and error listeners dismiss it.
        final ProgressDialog mBar = ProgressDialog.show(mActivity, null, null,
                true, false);
        mBar.setContentView(R.layout.progress_layout);
        // A transparent window background leaves only the custom progress layout visible.
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        String mUrl = "";
        // Broker and client logins use different cart path constants; both build the host from the
        // session domain and hosting path and send bseid from the arguments.
        if (mSession.getLoginType().equals("broker"))
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.OPEN_BSE_CART_URL_BROKER +
                    "bseid=" + mBundle.getString("bseid");
        else {
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.OPEN_BSE_CART_URL_CLIENT +
                    "bseid=" + mBundle.getString("bseid");
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mBar.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status 0 counts as success; any other status dismisses the spinner and shows
                    // nothing.
                    int status = jsonObject.optInt("status");
                    if (status == 0)
                    {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                        String cartUrl=jsonObject1.optString("cartUrl");
                        Intent intent = new Intent(getActivity(), PaymentActivity.class);
                        intent.putExtra("raw_data", cartUrl);
                        intent.putExtra("type","pay_now");
                        // The cart link goes to PaymentActivity as raw_data with type pay_now, and
                        // request code 500 tags the result.
                        startActivityForResult(intent, 500);
                    }

                } catch (Exception e) {
                    // A response that is not JSON, or a success with no result object, ends here
                    // with a toast.
                    e.printStackTrace();
                    Toast.makeText(mActivity, "Unable to open payment. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mBar != null) {
                    mBar.dismiss();
                }
                // When the server replied with a body, that body is parsed as JSON and its "error"
                // field is shown; the new VolleyError only carries the body text as its message.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null)
                {
                    VolleyError e = new VolleyError(new String(networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(e.getMessage());
                        String message=jsonObject.optString("error");
                        Toast.makeText(mActivity,message,Toast.LENGTH_LONG).show();
                    } catch (JSONException e1) {
                        // A body that is not JSON is only logged, so the user sees no message.
                        e1.printStackTrace();
                    }

                }
                else if (error instanceof NoConnectionError) {
                    // Connection failures with no response body show the no-internet text; other
                    // errors show nothing.
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The session token and token id go as cookie values, so the server sees the
                // logged-in session.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "MintApp");
                params.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may wait 50000 ms, that is 50 seconds, before timing out.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Volley calls retry after a failure; the error is rethrown, which ends the
                // retries. A 401 first opens the session-expired dialog.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((AppApplication) getActivity().getApplication()).showCommonDailog(getActivity(), getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                    throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(getActivity());
        // Volley runs the listeners above on the main thread once the request completes or fails.
        requestQueue.add(stringRequest);
    }
}
