/*
 * Shows a fixed-deposit portfolio summary: a totals card (current value, invested amount, gain,
 * CAGR) and a list of holdings. onCreateView picks a grouping code from the login level and calls
 * getPtSummaryFD. That method builds a GET URL from the date range, selected member and user
 * identity held in static fields of FragPtSummaryHome, sends it with session cookies on the app's
 * shared Volley queue, and shows a shimmer placeholder until a reply arrives. A successful reply
 * is first written to the local API log through insertApiData on a disk thread, then parsed by
 * SetData, which fills the card and hands the rows to the adapter. onAttach must have stored a
 * ClientActivity before onCreateView runs, because onCreateView reads the activity and session it
 * sets.
 */
package lorvabex.client.fragments.portfolioSummary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iw.manishaggarwal.R;

import lorvabex.activity.AppApplication;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.FragPtSummaryFDAdapter;
import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.TimeDateUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragPtSummaryFD extends Fragment implements View.OnClickListener {

    private TextView mTvName;
    private TextView mTvCurrent;
    private TextView mTvPurchase;
    private TextView mTvUnrealizedGain;
    private TextView mTvXirr;
    private AppSession mSession;
    private ClientActivity mActivity;
    private RecyclerView mRecycleView;
    private boolean mIsActiveAssert = true;
    private LinearLayout mLinerNoData;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout mCardView;
    /**
     * Grouping code passed to the adapter with every list update; onCreateView replaces this
     * default with "1005" when the effective level is "100" and with "100" for any other level.
     */
    private String mGroupById = "1005";
    private AppApplication mAppplication;
    private FragPtSummaryFDAdapter mAdapter;
    RequestQueue requestQueue;
    /**
     * Set in onCreateView before the first request is sent, and requests are only sent from there
     * or the radio listener, so the response path always finds it set.
     */
    private ApiDataBase db;

    public FragPtSummaryFD() {
        // Required empty public constructor
    }

    /**
     * Stores one request/response pair in the local API log under the fixed section label
     * "Portfolio FD"; the DAO insert runs on the executor's disk-IO thread instead of the caller's
     * thread, which for Volley listeners is the main thread.
     */
    private void insertApiData(final String url, final String title, final String response, String currentTime, String apiName){
        final ApiDataModel apiDataModel = new ApiDataModel(
                url,
                title,
                response,
                "Portfolio FD",
                currentTime,
                apiName
        );

        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                db.apiDao().insertApiData(apiDataModel);
            }
        });
    }

    /**
     * Reports the screen to Firebase Analytics under this class's simple name each time it
     * resumes; nothing is reported when the host was not a ClientActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mActivity!=null){
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
            firebaseAnalytics.setCurrentScreen(mActivity,this.getClass().getSimpleName(),null);
        }
    }

    /**
     * The host must be a ClientActivity: only then are mActivity, mSession and mAppplication
     * filled, and onCreateView and the request code dereference them.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof ClientActivity) {
            mActivity = (ClientActivity) activity;
            mSession = AppSession.getInstance(mActivity);
            mAppplication = (AppApplication) mActivity.getApplication();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.frag_pt_summary_fd, container, false);
        db =ApiDataBase.getInstance(mActivity.getApplicationContext());
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        mCardView = view.findViewById(R.id.top_layout);
        TextView tvPurchaseLevel = view.findViewById(R.id.tvPurchaseLevel);
        tvPurchaseLevel.setText(getString(R.string.investment_amount));
        mTvName = view.findViewById(R.id.tvName);
        mTvCurrent = view.findViewById(R.id.tvCurrent);
        // The tvRealized view holds the purchase (invested) value here, matching the
        // investment-amount label set above.
        mTvPurchase = view.findViewById(R.id.tvRealized);
        mTvUnrealizedGain = view.findViewById(R.id.tvUnrealized);
        mTvXirr = view.findViewById(R.id.tvXIRR);
        mLinerNoData = view.findViewById(R.id.linerNoData);
        mRecycleView = view.findViewById(R.id.rvOverlap);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts with an empty list so the RecyclerView has an adapter before any data
        // arrives.
        mAdapter = new FragPtSummaryFDAdapter(getActivity(), new ArrayList<>(), new FragPtSummaryFDAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
            }
        });
        mRecycleView.setAdapter(mAdapter);
        RadioGroup rgPerformanceType = view.findViewById(R.id.rgFolioFilter);
        // The active/all filter group is hidden, so the user cannot toggle it; its labels and
        // listener are still set.
        rgPerformanceType.setVisibility(View.GONE);
        RadioButton mRadioButton1 = rgPerformanceType.findViewById(R.id.radioFolio1);
        RadioButton mRadioButton2 = rgPerformanceType.findViewById(R.id.radioFolio2);

        mRadioButton1.setText(getString(R.string.Show_active_Asserts));
        mRadioButton2.setText(getString(R.string.Show_All_Asserts));
        rgPerformanceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Either choice stores the filter flag and reloads through getPtSummaryFD, which
                // restarts the shimmer.
                switch (checkedId) {
                    case R.id.radioFolio1:
                        mIsActiveAssert = true;
                        getPtSummaryFD();
                        break;
                    case R.id.radioFolio2:
                        mIsActiveAssert = false;
                        getPtSummaryFD();
                        break;
                }
            }
        });


        // For a logged-in broker, the client being viewed (AppApplication.mJsonObjectClient)
        // supplies the level; otherwise the session's own level does.
        if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
            if (AppApplication.mJsonObjectClient.optString("levelNo").equals("100")) {
                mGroupById = "1005";
            } else mGroupById = "100";
        } else {
            if (mSession.getLevelNo().equals("100")) {
                mGroupById = "1005";
            } else mGroupById = "100";
        }

        // Called only after mGroupById is settled, because SetData forwards it to the adapter.
        getPtSummaryFD();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicking a view with id ivRight opens screen 62 of the host activity; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.ivRight:
                mActivity.displayViewOther(62, null);
                break;
        }
    }

    /**
     * Hides the shimmer and shows the card before parsing, so even a malformed reply leaves the
     * card visible with its earlier text. Rows are collected only when status is 0. Any exception,
     * such as a missing result or data, is printed, and the finally block still passes the
     * possibly empty list to the adapter.
     */
    private void SetData(String response) {
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
        mCardView.setVisibility(View.VISIBLE);
        mLinerNoData.setVisibility(View.GONE);
        ArrayList<JSONObject> portfolioArrayList = new ArrayList<>();
        try {
            JSONObject mJsonObject = new JSONObject(response);
            if (mJsonObject.optInt("status") == 0) {
                JSONObject mJsonObjectResult = mJsonObject.optJSONObject("result");
                JSONArray jsonArray = mJsonObjectResult.getJSONArray("data");
                // If summary is absent this is null and the first optDouble call throws; the catch
                // then skips the remaining fields and the row loop, so no rows are shown.
                final JSONObject jsonObjectSummary = mJsonObjectResult.optJSONObject("summary");

                // Level "98" shows the word total in place of a name; the broker's selected
                // client, or else the session user, decides both the level checked and the name
                // shown.
                if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                    if (AppApplication.mJsonObjectClient.optString("levelNo").equals("98")) {
                        mTvName.setText(getString(R.string.total));
                    } else {
                        mTvName.setText(AppApplication.mJsonObjectClient.optString("name"));
                    }
                } else {
                    if (mSession.getLevelNo().equals("98")) {
                        mTvName.setText(getString(R.string.total));
                    } else {
                        mTvName.setText(mSession.getPersonName());
                    }
                }

                // Currency format with no decimals; fractions are rounded half-even, so 2500.5
                // becomes 2500 and 2501.5 becomes 2502 before the symbol and grouping are added.
                Locale locale = new Locale("en", "in");
                NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
                fmt.setMinimumFractionDigits(0);
                fmt.setMaximumFractionDigits(0);
                String moneyString = fmt.format(jsonObjectSummary.optDouble("currentValue"));
                mTvCurrent.setText(moneyString);


                double gain = jsonObjectSummary.optDouble("gain");
                String moneyString3 = fmt.format(gain);
                // Zero counts as a gain and shows green; a missing gain comes back from optDouble
                // as NaN, which fails >= 0 and shows red.
                if (gain >= 0) {
                    mTvUnrealizedGain.setTextColor(ContextCompat.getColor(mActivity, R.color.green2));
                } else {
                    mTvUnrealizedGain.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
                }
                mTvUnrealizedGain.setText(moneyString3);

                String moneyString2 = fmt.format(jsonObjectSummary.optDouble("purchaseValue"));
                mTvPurchase.setText(moneyString2);


                // Two decimals plus a percent sign, e.g. 7.456 becomes 7.46%; String.format uses
                // the device's default locale, so the decimal separator follows it.
                String perString = String.format("%.2f", jsonObjectSummary.optDouble("CAGR")) + "%";
                mTvXirr.setText(perString);

                // Copies each row as it is; an entry that is not an object is added as null by
                // optJSONObject.
                for (int i = 0; i < jsonArray.length(); i++) {
                    portfolioArrayList.add(jsonArray.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the adapter list is replaced every time, and
            // an empty one brings up the no-data view.
            if (portfolioArrayList.size() > 0) {
                mLinerNoData.setVisibility(View.GONE);
                mAdapter.updateList(portfolioArrayList, mGroupById);
            } else {
                mLinerNoData.setVisibility(View.VISIBLE);
                mAdapter.updateList(portfolioArrayList, mGroupById);
            }
        }
    }

    /**
     * Replaces the card with the shimmer placeholder until SetData runs. If the request fails, the
     * error listener hides the shimmer.
     */
    public void getPtSummaryFD() {
        String mUrl = "";
        mCardView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        try {
            JSONObject mJsonObjectUserParams = new JSONObject();
            String uid = "", levelNo = "";
            JSONArray jsonArrayFilters = new JSONArray();
            // When the shared start and end dates are equal, only an end date of today (device
            // clock, yyyy-MM-dd) is sent; otherwise both stored dates go out as separate objects,
            // e.g. [{startDate},{endDate},{casArnOption:"0"}].
            if (FragPtSummaryHome.mStartingDate.equals(FragPtSummaryHome.mEndDate)) {
                JSONObject jsonObjectEndDate = new JSONObject();
                jsonObjectEndDate.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                jsonArrayFilters.put(jsonObjectEndDate);
            } else {
                JSONObject jsonObjectStartDate = new JSONObject();
                jsonObjectStartDate.put("startDate", FragPtSummaryHome.mStartingDate);
                jsonArrayFilters.put(jsonObjectStartDate);
                JSONObject jsonObjectEndDate = new JSONObject();
                jsonObjectEndDate.put("endDate", FragPtSummaryHome.mEndDate);
                jsonArrayFilters.put(jsonObjectEndDate);
            }

            JSONObject jsonObjectArn = new JSONObject();
            jsonObjectArn.put("casArnOption", "0");
            jsonArrayFilters.put(jsonObjectArn);

            JSONObject jsonObjectComponent = new JSONObject();
            jsonObjectComponent.put("componentName", "folioFixedDepositTable");

            // A non-zero mSelectedPosition indexes mMemberList offset by one, e.g. position 2
            // reads index 1; that member's uid becomes investorUid, while the selectedUser
            // parameter stays the empty object {}.
            if (FragPtSummaryHome.mSelectedPosition != 0) {
                JSONObject jsonObjectSelectedUser = new JSONObject();
                JSONObject selectedUserJSONObject = new JSONObject();
                JSONObject mJsonObjectSelectedPosition = FragPtSummaryHome.mMemberList.get(FragPtSummaryHome.mSelectedPosition - 1);
                selectedUserJSONObject.put("levelNo", mJsonObjectSelectedPosition.optString("levelNo"));
                uid = mJsonObjectSelectedPosition.optString("uid");
                selectedUserJSONObject.put("uid", uid);
                jsonObjectSelectedUser.put("selectedUser", selectedUserJSONObject);
            } else {
                // At position 0, the broker's current client, or else the session user, supplies
                // uid and levelNo, which go into the selectedUser parameter; the uid is also sent
                // as investorUid.
                if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                    uid = AppApplication.mJsonObjectClient.optString("uid");
                    levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
                } else {
                    uid = mSession.getUid();
                    levelNo = mSession.getLevelNo();
                }
                mJsonObjectUserParams.put("uid", uid);
                mJsonObjectUserParams.put("levelNo", levelNo);
            }

            if (!mGroupById.equals("100")) {

            }

            // Query values: the filters array, grouping by fixedSubAssetid, the component name,
            // page 1 with a page size of 100, the investor uid and the user object, each JSON
            // value appended as its toString text.
            mUrl = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() +
                    Config.GET_PT_SUMMARY_RETURN_FD +
                    "filters=" + jsonArrayFilters.toString() +
                    "&groupBy=" + "fixedSubAssetid" +
                    "&componentForLoader=" + jsonObjectComponent.toString() +
                    "&pageSize=" + "100" +
                    "&currentPage=" + "1" +
                    "&investorUid=" + uid +
                    "&selectedUser=" + mJsonObjectUserParams.toString();


        } catch (Exception e) {

        }
        // Copied into a final local so the anonymous listeners can capture it; the same string is
        // both requested and logged.
        final String mUrl2 = mUrl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mUrl2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The log entry uses the endpoint constant as its API name and the current
                        // time formatted by TimeDateUtils.
                        insertApiData(
                                mUrl2,
                                "GET API CONTAINS REQUEST IN URL",
                                response,
                                TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.GET_PT_SUMMARY_RETURN_FD
                        );
                        // A reply that comes after the user has left the screen is only logged.
                        if (isAdded()) {
                            SetData(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the fragment is detached, getActivity and getResources are not usable, so
                // the handler stops here.
                if (!isAdded()) {
                    return;
                }
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                // A server body is parsed as JSON and its error field is shown in a toast; a body
                // that is not JSON is only printed. The VolleyError wrapper only carries the body
                // text as its message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject errorJSONObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), errorJSONObject.optString("error"), Toast.LENGTH_LONG).show();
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
                // Built for each attempt: a fixed User-Agent and a cookie carrying the session's
                // server token as connect.sid and its token id as c_ux.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // The custom policy gives a 50-second timeout. Volley decides whether to retry by calling
        // retry(): it rethrows every error, so the request is not tried again; on a 401 the
        // session-expired dialog is shown first.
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
                // networkResponse is null on timeouts and connection errors, which are not a 401.
                // On a 401, the session-expired dialog is shown.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    // The dialog is raised through the application object with the tag
                    // "sessionExpired"; the rethrown error then reaches onErrorResponse as well.
                    AppApplication appApplication = (AppApplication) getActivity().getApplication();
                    appApplication.showCommonDailog(getActivity(), getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
                            throw error;
                }
                throw error;
            }
        });
        // The request goes on the app's shared request queue.
        requestQueue = AppApplication.requestQueue(getActivity());
        // Each call adds a new request, so a reload while one is in flight leaves both running,
        // and whichever reply arrives last sets the screen.
        requestQueue.add(stringRequest);
    }
}
