/*
 * Home dashboard fragment that can sit in either a BrokerActivity or a ClientActivity. onAttach
 * keeps whichever host it gets, and methods that need a context or a host screen test
 * mBrokerActivity for null and otherwise use mMainActivity. onCreateView builds the screen in a
 * fixed order: views and the app-config JSON from the session first, then the popular-funds list,
 * the config-driven cards, the special message and popup, the login-dependent cards, the drawer
 * menu, and last a top-schemes request. Two Volley requests feed the UI. The top-scheme list fills
 * the horizontal adapter, and for broker logins a dashboard summary is fetched when none is cached
 * in a static field on AppApplication. Clicks from cards, drawer rows and the adapter either start
 * activities or ask the host to show a numbered screen, and each top-scheme response is also
 * written to a local API log that a hidden debug mode reads.
 */
package lorvabex.broker.fragment;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iw.manishaggarwal.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import lorvabex.activity.AppApplication;
import lorvabex.activity.DomainActivity;
import lorvabex.activity.LoginActivity;
import lorvabex.activity.WebActivity;
import lorvabex.activity.WebViewActivity;
import lorvabex.broker.activity.BrokerActivity;
import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.RecyclerViewAdapter;
import lorvabex.client.adapter.TopSchemesDashboardAdapter;
import lorvabex.common.calculator.CalculatorsActivity;
import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;
import lorvabex.common.factsheet.FactSheetActivity;
import lorvabex.common.lock.AppLockOptionActivity;
import lorvabex.common.lock.PinLockActivity;
import lorvabex.common.nfo.NfoActivity;
import lorvabex.common.onboarding.marketupdate.MarketUpdateActivity;
import lorvabex.common.topscheme.SearchSchemeActivity;
import lorvabex.common.topscheme.TopSchemeActivity;
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.TimeDateUtils;
import lorvabex.utils.UtilityKotlin;
import lorvabex.utils.callback.RecyclerTouchListener;
import lorvabex.utils.customView.TouchImageView;
import lorvabex.utils.model.NavMenuModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragHomeBrokerV2 extends Fragment implements View.OnClickListener, OnTopSchemeClickListener {
    /**
     * onAttach sets at most one of this field and mMainActivity. Code throughout the class tests
     * this field for null and uses mMainActivity otherwise, so the two host references are never
     * used together.
     */
    BrokerActivity mBrokerActivity;
    private CardView cv_with_login, cv_without_login;
    private TextView mTvAUM, mTvInvestor, mTvSipPerMonth, mTvSip, mTvUserName;
    private View mContentSpecialMsgView;
    private TextView mTvSpecialMsg, mTvReadMore;
    private View view;
    private ConstraintLayout rl_calculators;
    private ImageView iv_close_calc, ivAppLogo;
    private RecyclerView mRvPopularFund;
    private TopSchemesDashboardAdapter topSchemesDashboardAdapter;
    /**
     * One list instance kept for the fragment's life: setTopSchemeUiData clears and refills it on
     * every response and hands this same instance to the adapter.
     */
    private final ArrayList<JSONObject> mTopSchemeList = new ArrayList<>();
    /**
     * Parsed from the session's app-info text in initializeAppConfigObject. When that text is
     * empty or the literal word null, an empty object is used, so every optString lookup on it
     * returns an empty string instead of failing.
     */
    private JSONObject appConfigObject;
    private FloatingActionButton mFabAnonymousUser;
    private AppSession mSession;
    private AppApplication mApplication;
    /**
     * Only assigned in getBrokerSummery, where it blocks the screen until the summary request
     * succeeds or fails.
     */
    private ProgressDialog mBar = null;
    /**
     * Filled by setUpSocialMediaLink with six one-letter keys and attached to the last drawer row
     * built in setNavViewMenus.
     */
    private final JSONObject socialMediaJson = new JSONObject();

    private RecyclerView mRvMenus;
    /**
     * Stays empty unless handlePopupAndSpecialMessageUi finds a usable special-message link; the
     * Read More click opens whatever this holds.
     */
    private String specialMsgUrl = "";
    /**
     * Set by setUpExchange from the session's exchange code and sent as three of the top-scheme
     * request filters; all three stay false for any code other than 1, 2 or 3.
     */
    private boolean hasNse = false, hasBse = false, hasMfu = false;
    private ClientActivity mMainActivity;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    /**
     * True while the calculators panel is shown. It starts false to match initialOperation hiding
     * the panel, and only toggleCalculators flips it.
     */
    private boolean isOpen = false;
    /**
     * Contact details read from the app config in setNavViewData. Each stays an empty string when
     * the config has no value, and they feed the drawer rows and the dial, mail, website and
     * directions handlers.
     */
    private String appAddress = "", appAddressGoogleLink = "", email = "", landLine = "", phnNo = "", aboutUs = "";
    /**
     * Social links set by setUpSocialMediaLink only for values that are non-empty and not the
     * literal word null; otherwise they stay empty and the matching click opens an empty URL.
     */
    private String fbUrl = "", ytUrl = "", twUrl = "", waUrl = "", ldUrl = "", instUrl = "";
    /**
     * Counts logo taps while debug mode is off; the logo handler resets it to 0 when it reaches
     * 25.
     */
    private int mClickCount = 0;
    private ApiDataBase db;
    /**
     * Records one request and its response for the debug screen, always tagged with the source
     * label "Home without login". The insert runs on the disk-IO executor, so the Volley response
     * callback that calls this never waits on the database.
     */
    private void insertApiData(String apiUrl, String purpose, String response, String time, String androidUrl) {
        ApiDataModel apiData = new ApiDataModel(apiUrl, purpose, response, "Home without login", time, androidUrl);
        AppExecutors.getInstance().diskIO().execute(() -> db.apiDao().insertApiData(apiData));
    }

    /**
     * Reports this screen to Firebase Analytics under the class's simple name, using whichever
     * host activity onAttach stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBrokerActivity != null) {
            FirebaseAnalytics.getInstance(mBrokerActivity).setCurrentScreen(mBrokerActivity, getClass().getSimpleName(), null /* class override */);
        } else {
            FirebaseAnalytics.getInstance(mMainActivity).setCurrentScreen(mMainActivity, getClass().getSimpleName(), null /* class override */);
        }
    }

    /**
     * Keeps a typed reference to the host and takes the session and application from it. A host
     * that is neither BrokerActivity nor ClientActivity leaves both host fields and mSession null,
     * and the rest of the class would then fail on first use.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BrokerActivity) {
            mBrokerActivity = (BrokerActivity) context;
            mSession = AppSession.getInstance(mBrokerActivity);
            mApplication = (AppApplication) mBrokerActivity.getApplication();
            mSession = AppSession.getInstance(mBrokerActivity);
        } else if (context instanceof ClientActivity) {
            mMainActivity = (ClientActivity) context;
            mSession = AppSession.getInstance(mMainActivity);
            mApplication = (AppApplication) mMainActivity.getApplication();
            mSession = AppSession.getInstance(mMainActivity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_new_broker, container, false);
        // initializer must run first: it finds every view the later steps touch, loads
        // appConfigObject from the session and sets the exchange flags that callTopSchemeApi
        // sends.
        initializer();
        // The adapter has to exist before callTopSchemeApi, because the response handler passes
        // data straight into topSchemesDashboardAdapter.
        setPopularFundsAdapter();
        setUpInvestRouteStaticUi();
        handlePopupAndSpecialMessageUi();
        initialOperation();
        // Reads contact, address and social values from appConfigObject, then builds the drawer
        // menu whose row positions setListener relies on.
        setNavViewData();
        callTopSchemeApi();
        // Runs last because it registers click handlers on views found by initializer and on the
        // drawer list that setNavViewData has already filled.
        setListener();

        // With debug mode enabled in the session, a logo tap shows the debug loading UI and, 3000
        // ms later, arms a long-press on the user-name text. With it disabled, taps are counted
        // and the 25th opens debug mode.
        ivAppLogo.setOnClickListener(v -> {
            if (mSession.getEnableDebug()) {
                UtilityKotlin.showDebugModeLoading(getActivity());
                new Handler().postDelayed(() -> mTvUserName.setOnLongClickListener(v1 -> {
                    // Observes the logged API records with this fragment as lifecycle owner. When
                    // the list is not empty, its last element is the record handed to the debug
                    // activity; an empty list only shows a toast.
                    db.apiDao().getApisData().observe(FragHomeBrokerV2.this, apiDataModels -> {
                        if (apiDataModels.size() > 0) {
                            UtilityKotlin.launchDebugModeActivity(apiDataModels.get(apiDataModels.size() - 1), getActivity());
                        }else{
                            Toast.makeText(getActivity(), "Please login to activate debug mode..", Toast.LENGTH_LONG).show();
                        }
                    });

                    // Returning false leaves the long press unconsumed, so the view's normal
                    // long-click handling still runs.
                    return false;

                }), 3000);
            } else {
                // tapping the logo 25 times opens debug mode
                mClickCount++;
                // Example: 24 taps do nothing, the 25th launches debug mode and sets the count
                // back to 0, so the next launch needs another 25 taps.
                if (mClickCount == 25) {
                    UtilityKotlin.launchDebugMode(getActivity());
                    mClickCount = 0;
                }
            }

        });
        return view;
    }

    /**
     * Built in initializer. setUpToolBar later registers it on the drawer and sets its navigation
     * click to open the drawer from the start edge.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    }

    /**
     * Sets up a horizontal, non-reversed list for popular funds. The adapter receives this
     * fragment as its click callback and the screen width in pixels.
     */
    private void setPopularFundsAdapter() {
        topSchemesDashboardAdapter = new TopSchemesDashboardAdapter(getActivity(), this, getDisplayWidth());
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRvPopularFund.setLayoutManager(layoutManager);
        // Turning nested scrolling off keeps this horizontal list from passing scroll events to a
        // scrolling parent.
        mRvPopularFund.setNestedScrollingEnabled(false);
        mRvPopularFund.setAdapter(topSchemesDashboardAdapter);
    }

    /**
     * Fills a DisplayMetrics from the host's default display and returns its width in pixels,
     * taken from mMainActivity when no broker host is attached.
     */
    private int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        if (mBrokerActivity != null) {
            mBrokerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    private void setNavViewData() {
        // Both numbers are reset together once either is present: mobileNo2 goes to phnNo and
        // mobileNo1 to landLine, each falling back to an empty string. When both are missing, the
        // fields keep their earlier values.
        if (!TextUtils.isEmpty(appConfigObject.optString("mobileNo1")) || !TextUtils.isEmpty(appConfigObject.optString("mobileNo2"))) {
            if (!TextUtils.isEmpty(appConfigObject.optString("mobileNo2"))) {
                phnNo = appConfigObject.optString("mobileNo2");
            } else {
                phnNo = "";
            }
            if (!TextUtils.isEmpty(appConfigObject.optString("mobileNo1"))) {
                landLine = appConfigObject.optString("mobileNo1");
            } else {
                landLine = "";
            }
        }
        // email and aboutUs take the config's email and website only when non-empty; aboutUs is
        // what the website row and several drawer rows carry.
        if (!TextUtils.isEmpty(appConfigObject.optString("email"))) {
            email = appConfigObject.optString("email");
        }
        if (!TextUtils.isEmpty(appConfigObject.optString("website"))) {
            aboutUs = appConfigObject.optString("website");
        }
        // The address is rebuilt only when at least one address part or the map coordinates are
        // non-empty.
        if (!TextUtils.isEmpty(appConfigObject.optString("address1")) || !TextUtils.isEmpty(appConfigObject.optString("address2")) || !TextUtils.isEmpty(appConfigObject.optString("address3")) || !TextUtils.isEmpty(appConfigObject.optString("city")) || !TextUtils.isEmpty(appConfigObject.optString("state")) || !TextUtils.isEmpty(appConfigObject.optString("pin")) || !TextUtils.isEmpty(appConfigObject.optString("googleCoordinates"))) {
            // optString yields the text null for a JSON null value, so this tests whether any of
            // the six parts is literally null. If so, one of the branches below joins only the
            // parts that are present.
            if (appConfigObject.optString("address1").equalsIgnoreCase("null") || appConfigObject.optString("address2").equalsIgnoreCase("null") || appConfigObject.optString("address3").equalsIgnoreCase("null") || appConfigObject.optString("city").equalsIgnoreCase("null") || appConfigObject.optString("state").equalsIgnoreCase("null") || appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                // Example: address3 is null and the others are A1, A2, C, S and P. This branch
                // gives "A1A2, C, S, P", with the two street parts joined without a separator.
                // When several parts are null and no branch matches, appAddress keeps its earlier
                // value.
                if (!appConfigObject.optString("address1").equalsIgnoreCase("null") && !appConfigObject.optString("address2").equalsIgnoreCase("null") && appConfigObject.optString("address3").equalsIgnoreCase("null") && !appConfigObject.optString("city").equalsIgnoreCase("null") && !appConfigObject.optString("state").equalsIgnoreCase("null") && !appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = appConfigObject.optString("address1") + appConfigObject.optString("address2") + ", " + appConfigObject.optString("city") + ", " + appConfigObject.optString("state") + ", " + appConfigObject.optString("pin");
                } else if (!appConfigObject.optString("address1").equalsIgnoreCase("null") && appConfigObject.optString("address2").equalsIgnoreCase("null") && !appConfigObject.optString("address3").equalsIgnoreCase("null") && !appConfigObject.optString("city").equalsIgnoreCase("null") && !appConfigObject.optString("state").equalsIgnoreCase("null") && !appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = appConfigObject.optString("address1") + appConfigObject.optString("address3") + ", " + appConfigObject.optString("city") + ", " + appConfigObject.optString("state") + ", " + appConfigObject.optString("pin");
                } else if (appConfigObject.optString("address1").equalsIgnoreCase("null") && !appConfigObject.optString("address2").equalsIgnoreCase("null") && !appConfigObject.optString("address3").equalsIgnoreCase("null") && !appConfigObject.optString("city").equalsIgnoreCase("null") && !appConfigObject.optString("state").equalsIgnoreCase("null") && !appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = appConfigObject.optString("address2") + appConfigObject.optString("address3") + ", " + appConfigObject.optString("city") + ", " + appConfigObject.optString("state") + ", " + appConfigObject.optString("pin");
                } else if (!appConfigObject.optString("address1").equalsIgnoreCase("null") && !appConfigObject.optString("address2").equalsIgnoreCase("null") && !appConfigObject.optString("address3").equalsIgnoreCase("null") && appConfigObject.optString("city").equalsIgnoreCase("null") && !appConfigObject.optString("state").equalsIgnoreCase("null") && !appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = appConfigObject.optString("address1") + ", " + appConfigObject.optString("address2") + ", " + appConfigObject.optString("address3") + ", " + appConfigObject.optString("state") + ", " + appConfigObject.optString("pin");
                } else if (!appConfigObject.optString("address1").equalsIgnoreCase("null") && !appConfigObject.optString("address2").equalsIgnoreCase("null") && !appConfigObject.optString("address3").equalsIgnoreCase("null") && !appConfigObject.optString("city").equalsIgnoreCase("null") && appConfigObject.optString("state").equalsIgnoreCase("null") && !appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = appConfigObject.optString("address1") + ", " + appConfigObject.optString("address2") + ", " + appConfigObject.optString("address3") + ", " + appConfigObject.optString("city") + ", " + appConfigObject.optString("pin");
                } else if (!appConfigObject.optString("address1").equalsIgnoreCase("null") && !appConfigObject.optString("address2").equalsIgnoreCase("null") && !appConfigObject.optString("address3").equalsIgnoreCase("null") && !appConfigObject.optString("city").equalsIgnoreCase("null") && !appConfigObject.optString("state").equalsIgnoreCase("null") && appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = appConfigObject.optString("address1") + ", " + appConfigObject.optString("address2") + ", " + appConfigObject.optString("address3") + ", " + appConfigObject.optString("city") + ", " + appConfigObject.optString("state");
                } else if (appConfigObject.optString("address1").equalsIgnoreCase("null") && appConfigObject.optString("address2").equalsIgnoreCase("state") && appConfigObject.optString("address3").equalsIgnoreCase("null") && appConfigObject.optString("city").equalsIgnoreCase("null") && appConfigObject.optString("state").equalsIgnoreCase("null") && appConfigObject.optString("pin").equalsIgnoreCase("null")) {
                    appAddress = "";
                }

            } else {
                // No part is literally null, so all six are joined with ", " in this order,
                // including any that are empty strings.
                appAddress = appConfigObject.optString("address1") + ", " + appConfigObject.optString("address2") + ", " + appConfigObject.optString("address3") + ", " + appConfigObject.optString("city") + ", " + appConfigObject.optString("state") + ", " + appConfigObject.optString("pin");

            }
            // Logs the result under the tag ADDRESS: at error level.
            Log.e("ADDRESS:", appAddress);
            // Used as-is by onViewDirectionClick as the URI of a VIEW intent.
            appAddressGoogleLink = appConfigObject.optString("googleCoordinates");
        }

        // Only runs while attached. The app's versionName from PackageManager goes into the login
        // row, and setUpSocialMediaLink must come before setNavViewMenus because the menu reads
        // waUrl and socialMediaJson.
        if (getActivity() != null) {
            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = pInfo.versionName;
            setUpSocialMediaLink();
            setNavViewMenus(version);
        }
    }

    /**
     * Copies each social link from the config into its field when the value is usable, then writes
     * all six fields into socialMediaJson. Repeated calls overwrite the same keys rather than
     * adding new ones.
     */
    private void setUpSocialMediaLink() {
        if (!TextUtils.isEmpty(appConfigObject.optString("facebookLink")) && !appConfigObject.optString("facebookLink").equalsIgnoreCase("null")) {
            fbUrl = appConfigObject.optString("facebookLink");
        }
        if (!TextUtils.isEmpty(appConfigObject.optString("youtubeLink")) && !appConfigObject.optString("youtubeLink").equalsIgnoreCase("null")) {
            ytUrl = appConfigObject.optString("youtubeLink");
        }
        if (!TextUtils.isEmpty(appConfigObject.optString("twitterLink")) && !appConfigObject.optString("twitterLink").equalsIgnoreCase("null")) {
            twUrl = appConfigObject.optString("twitterLink");
        }
        if (!TextUtils.isEmpty(appConfigObject.optString("instagramLink")) && !appConfigObject.optString("instagramLink").equalsIgnoreCase("null")) {
            instUrl = appConfigObject.optString("instagramLink");
        }
        if (!TextUtils.isEmpty(appConfigObject.optString("linkedinLink")) && !appConfigObject.optString("linkedinLink").equalsIgnoreCase("null")) {
            ldUrl = appConfigObject.optString("linkedinLink");
        }
        if (!TextUtils.isEmpty(appConfigObject.optString("whatsappLink")) && !appConfigObject.optString("whatsappLink").equalsIgnoreCase("null")) {
            waUrl = appConfigObject.optString("whatsappLink");
        }

        // Keys F, I, T, W, Y and L hold the six URL fields, with an empty string for any link the
        // config lacked. JSONException is only caught and printed.
        try {
            socialMediaJson.put("F", fbUrl);
            socialMediaJson.put("I", instUrl);
            socialMediaJson.put("T", twUrl);
            socialMediaJson.put("W", waUrl);
            socialMediaJson.put("Y", ytUrl);
            socialMediaJson.put("L", ldUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies login state to the header cards, fetches or reuses the broker summary, picks the
     * logo, shows the sign-up link for onboarding value 1, and starts with the calculators panel
     * hidden.
     */
    private void initialOperation() {
        String appLogo = mSession.getAppLogo();

        if (mSession.getHasLoging()) {
            cv_with_login.setVisibility(View.VISIBLE);
            cv_without_login.setVisibility(View.GONE);

            // For broker logins the session type is forced to familyHead before the summary is
            // shown.
            if (mSession.getHasLoging() && mSession.getLoginType().equals("broker")) {
                mSession.setType("familyHead");
                // AppApplication.DASHBOARD_BROKER caches the last summary response for the whole
                // app. Empty means no fetch has succeeded yet, so the request runs; otherwise
                // setSummary renders the cached text without a network call.
                if (AppApplication.DASHBOARD_BROKER.equals("")) {
                    getBrokerSummery();
                } else {
                    setSummary();
                }
            }

        } else {
            cv_with_login.setVisibility(View.GONE);
            cv_without_login.setVisibility(View.VISIBLE);

        }

        // Only a build whose app_name string matches this one loads the session's logo URL through
        // Picasso, with the bundled secondary logo on error. An empty logo URL and every other
        // build use the bundled logo directly.
        if (getString(R.string.app_name).equalsIgnoreCase("Mint")) {
            if (!appLogo.equals("")) {
                if (mBrokerActivity != null) {
                    Picasso.with(mBrokerActivity).load(appLogo).error(R.mipmap.app_logo_secondry).into(ivAppLogo);
                } else {
                    Picasso.with(mMainActivity).load(appLogo).error(R.mipmap.app_logo_secondry).into(ivAppLogo);
                }
            } else {
                ivAppLogo.setImageResource(R.mipmap.app_logo_secondry);
            }
        } else {
            ivAppLogo.setImageResource(R.mipmap.app_logo_secondry);
        }
        // The sign-up link shows only when the session's onboarding value is exactly 1 and is
        // hidden for any other value.
        if (mSession.getOnBoarding() == 1) {
            view.findViewById(R.id.tv_sign_up).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tv_sign_up).setVisibility(View.GONE);
        }

        // Hidden here so the first toggleCalculators call takes the open path, which matches
        // isOpen starting as false.
        rl_calculators.setVisibility(View.GONE);

    }

    /**
     * Requests the first 20 top schemes ordered by one-year return, descending, with a filter list
     * built from the exchange flags, and fills the popular-funds list from the result.
     */
    private void callTopSchemeApi() {
        final String urlString;

        JSONObject jsRatio = new JSONObject();
        JSONObject jsSchemeName = new JSONObject();
        JSONObject jsObjId = new JSONObject();
        JSONObject jsFundId = new JSONObject();
        JSONObject jsNseAvailable = new JSONObject();
        JSONObject jsBseAvailable = new JSONObject();
        JSONObject jsMfuAvailable = new JSONObject();

        // The filter is a JSON array of seven single-key objects in fixed order. Only the three
        // exchange flags vary; ratio is the string "false" and the name, objective and fund
        // filters are empty strings.
        JSONArray jsFilter = new JSONArray();

        try {
            jsRatio.put("ratio", "false");
            jsSchemeName.put("schemeNameLike", "");
            jsObjId.put("objectiveid", "");
            jsFundId.put("fundid", "");

            jsNseAvailable.put("hasNseCode", hasNse);
            jsBseAvailable.put("hasBseCode", hasBse);
            jsMfuAvailable.put("hasMfuCode", hasMfu);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsFilter.put(jsRatio);
        jsFilter.put(jsSchemeName);
        jsFilter.put(jsObjId);
        jsFilter.put(jsFundId);
        jsFilter.put(jsNseAvailable);
        jsFilter.put(jsBseAvailable);
        jsFilter.put(jsMfuAvailable);

        if (!TextUtils.isEmpty(mSession.getUserBrokerDomain())) {
            if (!mSession.getHasLoging()) {
                urlString = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_OPEN_DATA + "?domain=" + mSession.getUserBrokerDomain() + "&currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true&filters=" + jsFilter;
            } else if (mSession.getLoginType().equals("broker")) {
                urlString = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_BROKER_DATA + "?currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true&filters=" + jsFilter;
            } else {
                urlString = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_DATA + "?currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true&filters=" + jsFilter;
            }

        } else {
            if (!mSession.getHasLoging()) {
                urlString = "https://demo" + mSession.getHostingPath() + Config.GET_TOP_SCHEME_OPEN_DATA + "?domain=demo&currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true&filters=" + jsFilter;
            } else if (mSession.getLoginType().equals("broker")) {
                urlString = "https://demo" + mSession.getHostingPath() + Config.GET_TOP_SCHEME_BROKER_DATA + "?currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true&filters=" + jsFilter;
            } else {
                urlString = "https://demo" + mSession.getHostingPath() + Config.GET_TOP_SCHEME_DATA + "?currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true&filters=" + jsFilter;
            }
        }

        StringRequest jsonOblect = new StringRequest(Request.Method.GET, urlString, (Response.Listener<String>) response -> {
            try {
                JSONObject object = new JSONObject(response);
                final String time = TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis());
                // Every parsed response is logged for debug mode before its status is checked, so
                // failed results are recorded too. A body that is not JSON throws before this line
                // and is not logged.
                insertApiData(urlString, "GET API CONTAINS REQUEST IN URL",response, time, Config.DEEP_LINKING_SHORT_URL);
                // Status 0 is success. A success without a result object changes nothing; any
                // other status shows the server's message in a snackbar anchored on the funds
                // list.
                if (object.optInt("status") == 0) {
                    JSONObject dataObject = object.optJSONObject("result");
                    if (dataObject != null) {
                        setTopSchemeUiData(dataObject);
                    }
                } else {
                    UtilityKotlin.onSnackFailure(mRvPopularFund, object.optString("message"), getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // An error with a body is read as JSON and its error field is shown. Without a body
            // only NoConnectionError shows a message; other failures are silent.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                VolleyError errorVolley = new VolleyError(new String(error.networkResponse.data));
                try {
                    JSONObject responseBody = new JSONObject(errorVolley.getMessage());
                    UtilityKotlin.onSnackFailure(mRvPopularFund, responseBody.optString("error"), getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (error instanceof NoConnectionError) {
                    UtilityKotlin.onSnackFailure(mRvPopularFund, getResources().getString(R.string.no_internet), getActivity());
                }
            }

        }) {
            // Both requests in this class send the same headers: a fixed User-Agent and a cookie
            // built from the session's server token and token id.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + mSession.getServerToken() + "; c_ux=" + mSession.getServerTokenID());
                return headers;
            }
        };
        // The timeout is 50000 ms, and retry rethrows the error it receives, so Volley gives up
        // after the first failed attempt. The reported retry count of 50000 does not cause extra
        // attempts.
        jsonOblect.setRetryPolicy(new com.android.volley.RetryPolicy() {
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
                throw error;
            }
        });

        // A detached fragment skips the request entirely. The request goes on the app's shared
        // request queue.
        if (getActivity() != null) {
            // AppApplication.requestQueue returns the queue the request is added to, using the
            // attached activity.
            RequestQueue requestQueue = AppApplication.requestQueue(getActivity());
            requestQueue.add(jsonOblect);
        }
    }

    private void onShareClick() {
        String appPackageName;
        if (mMainActivity != null) {
            appPackageName = mMainActivity.getApplicationContext().getPackageName();
        } else {
            appPackageName = mBrokerActivity.getApplicationContext().getPackageName();
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_TEXT, " https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en");
        startActivity(sendIntent);
    }

    /**
     * Gates screen 64 behind the app lock. Logged-out users get the login dialog, logged-in users
     * without a lock go straight to the screen, and with a lock the user must pass the device
     * credential or the app PIN first, after which onActivityResult shows the screen.
     */
    private void onSecurityClick() {
        if (mSession.getHasLoging()) {
            if (mSession.getHasAppLockEnable()) {
                if (mSession.getAppLockType().equalsIgnoreCase("default")) {
                    if (getActivity() != null) {
                        KeyguardManager manager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

                        // The default lock relies on the device's own screen lock. The
                        // confirm-credential intent exists only from API 21, so on older devices
                        // nothing happens here.
                        if (manager.isKeyguardSecure()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = manager.createConfirmDeviceCredentialIntent(getString(R.string.txt_use_your_screen_lock_pattern_to_login), "");
                                startActivityForResult(intent, AppLockOptionActivity.DEFAULT_LOCK_CODE);
                            }
                        } else {
                            // With no secure screen lock on the device, the app-lock setting is
                            // switched off in the session before the error dialog is shown, so
                            // later taps go straight to screen 64.
                            mSession.setHasAppLockEnable(false);
                            mApplication.showCommonDailog(getActivity(), getString(R.string.Error), getString(R.string.text_no_screen_lock), "message");
                        }

                    }
                } else if (mSession.getAppLockType().equalsIgnoreCase("pin")) {
                    // The PIN screen is opened in verifyFromSetting mode; its result returns under
                    // CUSTOM_PIN_LOCK_CODE.
                    Intent pinLockActivity = new Intent(getActivity(), PinLockActivity.class);
                    pinLockActivity.putExtra("type", "verifyFromSetting");
                    startActivityForResult(pinLockActivity, AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE);
                }
            } else {
                // No app lock enabled, so screen 64 is shown on the host without any check.
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewOther(64, null);
                } else {
                    mMainActivity.displayViewOther(64, null);
                }
            }
        } else {
            showLoginDialog(getActivity());
        }

    }

    /** After the lock is verified (keyguard or PIN, see onSecurityClick), screen 64 opens. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == AppLockOptionActivity.DEFAULT_LOCK_CODE || requestCode == AppLockOptionActivity.CUSTOM_PIN_LOCK_CODE)
                && resultCode == android.app.Activity.RESULT_OK) {
            if (mBrokerActivity != null) {
                mBrokerActivity.displayViewOther(64, null);
            } else {
                mMainActivity.displayViewOther(64, null);
            }
        }
    }

    /**
     * Opens the session's store link with a plain VIEW intent.
     */
    private void onRateUsClick() {
        Uri webpage = Uri.parse(mSession.getPlayStoreLink());
        startActivity(new Intent(Intent.ACTION_VIEW, webpage));
    }

    /**
     * Asks the host to show screen 39 with no arguments.
     */
    private void onFaqClick() {
        if (mBrokerActivity != null) {
            mBrokerActivity.displayViewOther(39, null);
        } else {
            mMainActivity.displayViewOther(39, null);
        }

    }

    /**
     * Opens the config's aboutUsURL in WebViewActivity; a missing key yields an empty URL.
     */
    private void onAboutUsClick() {
        Intent intent;
        if (mBrokerActivity != null) {
            intent = new Intent(mBrokerActivity, WebViewActivity.class);
        } else {
            intent = new Intent(mMainActivity, WebViewActivity.class);
        }
        intent.putExtra("title", "About Us");
        intent.putExtra("url", appConfigObject.optString("aboutUsURL"));
        startActivity(intent);
    }

    /**
     * Same pattern as onAboutUsClick, using the config's termsAndConditionsLink.
     */
    private void onTocClick() {

        Intent intent;
        if (mBrokerActivity != null) {
            intent = new Intent(mBrokerActivity, WebViewActivity.class);
        } else {
            intent = new Intent(mMainActivity, WebViewActivity.class);
        }
        intent.putExtra("title", "Terms of Use");
        intent.putExtra("url", appConfigObject.optString("termsAndConditionsLink"));
        startActivity(intent);
    }

    /**
     * Same pattern, using the config's privacyPolicyURL.
     */
    private void onPrivacyClick() {
        Intent intent;
        if (mBrokerActivity != null) {
            intent = new Intent(mBrokerActivity, WebViewActivity.class);
        } else {
            intent = new Intent(mMainActivity, WebViewActivity.class);
        }
        intent.putExtra("title", "Privacy Policy");
        intent.putExtra("url", appConfigObject.optString("privacyPolicyURL"));
        startActivity(intent);
    }

    /**
     * Acts as log out or log in depending on session state. Logged in, the host shows its log-out
     * alert; logged out, DomainActivity opens with login_come_from set to Dashboard.
     */
    private void onLogInClick() {
        if (mSession.getHasLoging()) {
            if (mBrokerActivity != null) {
                mBrokerActivity.showLogOutAlert();
            } else {
                mMainActivity.showLogOutAlert();
            }
        } else {
            Intent intent;
            if (mBrokerActivity != null) {
                intent = new Intent(mBrokerActivity, DomainActivity.class);
            } else {
                intent = new Intent(mMainActivity, DomainActivity.class);
            }
            intent.putExtra("login_come_from", "Dashboard");
            startActivity(intent);
        }
    }

    private void setNavMenuClickListener() {

        // positions follow the order of the items built in setNavViewMenus
        mRvMenus.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), (view, position) -> {

            // Example: the rows from setNavViewMenus sit at positions 0 to 15, so 3 is the mail
            // row, 4 the website row, 6 to 12 the settings-to-privacy block and 14 the login row.
            // Positions 1, 2, 5, 13 and 15 have no case and do nothing. Inserting a row shifts
            // every later case.
            switch (position) {
                case 14:
                    onLogInClick();
                    break;

                case 3:
                    onEmailRowClick();
                    break;

                case 4:
                    onWebsiteRowClick();
                    break;

                case 11:
                    onTocClick();
                    break;
                case 12:
                    onPrivacyClick();
                    break;

                case 7:
                    onShareClick();
                    break;


                case 6:
                    onSecurityClick();
                    break;


                case 8:
                    onRateUsClick();
                    break;

                case 9:
                    onFaqClick();
                    break;

                case 10:
                    onAboutUsClick();
                    break;
                // Position 0 is the first header row; tapping it only closes the drawer.
                case 0:
                    drawer.closeDrawer(GravityCompat.START);
                    break;

            }
        }));

    }

    /**
     * The first call shows the panel and starts a reveal from its bottom-right corner, then sets
     * isOpen. The next call runs the reverse animation and hides the panel when it ends.
     */
    public void toggleCalculators() {
        // The reveal is centred on the panel's bottom-right corner in its parent's coordinates.
        // Below API 21 no animator is created, so only the visibility change and the flag update
        // happen.
        Animator anim = null;
        if (!isOpen) {
            int x = rl_calculators.getRight();
            int y = rl_calculators.getBottom();
            int startRadius = 0;
            // The end radius is the panel's diagonal, so the circle covers the opposite corner.
            // Example: a 300 by 400 panel gives hypot = 500.
            int endRadius = (int) Math.hypot(rl_calculators.getWidth(), rl_calculators.getHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim = ViewAnimationUtils.createCircularReveal(rl_calculators, x, y, startRadius, endRadius);
            }
            rl_calculators.setVisibility(View.VISIBLE);
            if (anim != null) {
                anim.start();
            }
            isOpen = true;

        } else {
            int x = rl_calculators.getRight();
            int y = rl_calculators.getBottom();
            // The closing circle starts at the larger side, 400 for a 300 by 400 panel, and
            // shrinks to 0. The panel is set to GONE only when the animation ends.
            int startRadius = Math.max(rl_calculators.getWidth(), rl_calculators.getHeight());
            int endRadius = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim = ViewAnimationUtils.createCircularReveal(rl_calculators, x, y, startRadius, endRadius);
            }
            if (anim != null) {
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rl_calculators.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                anim.start();
            }
            isOpen = false;
        }
    }

    /**
     * Replaces the list contents with the result's data array, or leaves it empty when that array
     * is missing. A non-empty list goes to the adapter; an empty one shows a no-data snackbar.
     */
    private void setTopSchemeUiData(JSONObject dataObject) {
        JSONArray jsArray = dataObject.optJSONArray("data");
        if (!mTopSchemeList.isEmpty()) {
            mTopSchemeList.clear();
        }
        if (jsArray != null) {
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject js = jsArray.optJSONObject(i);
                mTopSchemeList.add(js);
            }
        }
        if (mTopSchemeList.size() > 0) {
            // The "1Year" label matches the orderBy value used in the request URL.
            topSchemesDashboardAdapter.setAdapter(mTopSchemeList, "1Year");
        } else {
            UtilityKotlin.onSnackFailureWithoutAction(mRvPopularFund, getString(R.string.no_data_available), getActivity());
        }

    }


    /**
     * Registers this fragment as click listener on every dashboard view it handles. Any view
     * registered here must have a case in onClick, whose default branch throws.
     */
    private void setListener() {
        mFabAnonymousUser.setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.tv_sign_up).setOnClickListener(this);

        // These views are looked up by raw integer ids, which must match the raw-id cases in
        // onClick.
        view.findViewById(2131363194).setOnClickListener(this);
        view.findViewById(2131362780).setOnClickListener(this);
        view.findViewById(2131362091).setOnClickListener(this);
        view.findViewById(2131362212).setOnClickListener(this);
        view.findViewById(2131362796).setOnClickListener(this);
        view.findViewById(2131363052).setOnClickListener(this);
        view.findViewById(2131363642).setOnClickListener(this);
        view.findViewById(2131363655).setOnClickListener(this);
        view.findViewById(2131363647).setOnClickListener(this);
        view.findViewById(R.id.tv_sip_tenure).setOnClickListener(this);
        view.findViewById(2131363492).setOnClickListener(this);

        view.findViewById(R.id.textView46).setOnClickListener(this);
        view.findViewById(R.id.iv_right_icon).setOnClickListener(this);

        iv_close_calc.setOnClickListener(this);
        rl_calculators.setOnClickListener(this);
        mTvReadMore.setOnClickListener(this);
        // The close icon lives in the special-message include, so it is looked up there rather
        // than in the root view.
        mContentSpecialMsgView.findViewById(R.id.ivCross).setOnClickListener(this);
        view.findViewById(R.id.iv_high_return).setOnClickListener(this);
        view.findViewById(R.id.iv_nav_drawer).setOnClickListener(this);
        view.findViewById(R.id.iv_tax_saving).setOnClickListener(this);
        view.findViewById(R.id.iv_fd).setOnClickListener(this);
        view.findViewById(R.id.imageView23).setOnClickListener(this);
        view.findViewById(R.id.imageView24).setOnClickListener(this);
        view.findViewById(R.id.imageView25).setOnClickListener(this);
        view.findViewById(R.id.cv_latest_nav).setOnClickListener(this);
        view.findViewById(R.id.cv_top_sip).setOnClickListener(this);
        view.findViewById(R.id.cv_global_fund).setOnClickListener(this);
        view.findViewById(R.id.cv_nfo).setOnClickListener(this);
        view.findViewById(R.id.cv_gold).setOnClickListener(this);
        view.findViewById(R.id.cv_calc).setOnClickListener(this);
        view.findViewById(R.id.cv_goal_based).setOnClickListener(this);
        view.findViewById(R.id.cv_market_update).setOnClickListener(this);
        // Drawer rows use a touch listener on the list instead of onClick, so their handling is
        // position-based.
        setNavMenuClickListener();

    }

    /**
     * Finds the views, opens the API log database through the application context, loads the
     * config and wires the toolbar. setUpExchange and setUpToolBar must follow the lookups because
     * they need mSession, drawer and drawerToggle set.
     */
    private void initializer() {
        if (mBrokerActivity != null) {
            mBrokerActivity.setMainVisibility(FragHomeBrokerV2.this, null);
            db = ApiDataBase.getInstance(mBrokerActivity.getApplicationContext());
        } else {
            mMainActivity.setMainVisibility(FragHomeBrokerV2.this, null);
            db = ApiDataBase.getInstance(mMainActivity.getApplicationContext());

        }
        // Must run before anything reads appConfigObject, which includes setNavViewData and
        // handlePopupAndSpecialMessageUi.
        initializeAppConfigObject();

        mRvMenus = view.findViewById(R.id.rv_nav_menu);
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Fixed size tells the RecyclerView that content changes do not alter its own dimensions.
        mRvMenus.setHasFixedSize(true);
        mRvMenus.setLayoutManager(menuLayoutManager);

        mFabAnonymousUser = view.findViewById(R.id.fab_chat_anonymous);
        rl_calculators = view.findViewById(R.id.rl_calculators);
        iv_close_calc = view.findViewById(R.id.iv_close_calc);


        drawer = view.findViewById(R.id.drawer_layout);
        drawerToggle = setupDrawerToggle();
        // With the drawer indicator off, the toolbar shows the home-as-up icon set in
        // setUpToolBar, and taps go to the toolbar navigation listener, which opens the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);

        ivAppLogo = view.findViewById(R.id.img_logo);

        cv_without_login = view.findViewById(R.id.cv_without_login);
        cv_with_login = view.findViewById(R.id.cv_with_login);
        mTvAUM = view.findViewById(R.id.tv_amount_invested);
        mTvInvestor = view.findViewById(R.id.tv_no_of_clients);
        mTvSipPerMonth = view.findViewById(R.id.tv_sip_per_month);
        mTvSip = view.findViewById(R.id.tv_no_of_sip);
        mTvUserName = view.findViewById(R.id.tv_investor_name);

        mContentSpecialMsgView = view.findViewById(R.id.content_dashboard_special_message);
        mTvSpecialMsg = mContentSpecialMsgView.findViewById(R.id.tv_special_message);
        mTvReadMore = mContentSpecialMsgView.findViewById(R.id.tvReadMore);

        mRvPopularFund = view.findViewById(R.id.rv_popular_funds);


        setUpExchange();
        setUpToolBar();

        // The goal-based card is only offered to logged-in users.
        if (!mSession.getHasLoging()) {
            view.findViewById(R.id.cv_goal_based).setVisibility(View.GONE);
        }



    }

    /**
     * Maps the session's exchange code to the three filter flags: 1 sets NSE only, 2 BSE only and
     * 3 MFU only.
     */
    private void setUpExchange() {
        String exchangeUserType = mSession.getExchangeNseBseMfu();
        switch (exchangeUserType) {
            case "1":
                hasNse = true;
                hasBse = false;
                hasMfu = false;
                break;
            case "2":
                hasNse = false;
                hasBse = true;
                hasMfu = false;
                break;
            case "3":
                hasNse = false;
                hasBse = false;
                hasMfu = true;
                break;
            // Any other code leaves the flags as they were, which on a new fragment means all
            // false.
            default:
                break;

        }
    }

    /**
     * Builds appConfigObject from the session, replaces the process-wide StrictMode VM policy and
     * tells the host this fragment is shown.
     */
    private void initializeAppConfigObject() {
        try {
            if (TextUtils.isEmpty(mSession.getAppInfo()) || mSession.getAppInfo().equalsIgnoreCase("null")) {
                appConfigObject = new JSONObject();
            } else {
                appConfigObject = new JSONObject(mSession.getAppInfo());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A VmPolicy built with no options has no detections and no penalties, so this disables
        // every VM-level StrictMode check for the whole process, not just this screen.
        StrictMode.setVmPolicy(new
                StrictMode.VmPolicy.Builder()
                .build());
        if (mBrokerActivity != null) {
            mBrokerActivity.setMainVisibility(FragHomeBrokerV2.this, null);
        } else {
            mMainActivity.setMainVisibility(FragHomeBrokerV2.this, null);
        }
    }

    /**
     * The toolbar belongs to the host activity's layout, not this fragment's view, and the host is
     * cast to AppCompatActivity so it can become the support action bar.
     */
    private void setUpToolBar() {
        toolbar = ((AppCompatActivity) getActivity()).findViewById(R.id.activity_main_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);


        //Setup the DrawerLayout and NavigationView
        drawerToggle.syncState();
        // Registering the toggle lets it follow drawer open and close events; the navigation click
        // opens the drawer from the start edge.
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(v -> drawer.openDrawer(GravityCompat.START));
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_namastee);
    }

    /**
     * Builds the drawer rows in a fixed order that setNavMenuClickListener indexes by position.
     * The first argument of each NavMenuModel is a row type read by RecyclerViewAdapter.
     */
    private void setNavViewMenus(String versionName) {
        ArrayList<NavMenuModel> navMenuModelArrayList = new ArrayList<>();
        navMenuModelArrayList.add(new NavMenuModel(1, "", "", "", 0, mSession.getAppLogo(), null));
        navMenuModelArrayList.add(new NavMenuModel(6, "", "", "", 0, mSession.getAppLogo(), null));

        // The call row carries both numbers and the WhatsApp link, so setUpSocialMediaLink must
        // have run before this list is built.
        navMenuModelArrayList.add(new NavMenuModel(2, getString(R.string.dashboard_call), landLine, phnNo, 0, waUrl, null));
        navMenuModelArrayList.add(new NavMenuModel(3, getString(R.string.dashboard_mail), email, "", R.drawable.ic_sidebar_email, "", null));
        navMenuModelArrayList.add(new NavMenuModel(3, getString(R.string.dashboard_website), aboutUs, "", R.drawable.ic_sidebar_website, "", null));
        navMenuModelArrayList.add(new NavMenuModel(6, "", "", "", 0, mSession.getAppLogo(), null));

        // These seven rows all carry aboutUs as their second value and differ only in label and
        // icon; positions 6 through 12 map to them in the click switch.
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_sec_settings), aboutUs, "", R.drawable.ic_sidebar_settings, "", null));
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_sec_share), aboutUs, "", R.drawable.ic_sidebar_share, "", null));
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_rate_us), aboutUs, "", R.drawable.ic_sidebar_rate, "", null));
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_faq), aboutUs, "", R.drawable.ic_sidebar_faq, "", null));
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_about_us), aboutUs, "", R.drawable.ic_sidebar_about, "", null));
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_toc), aboutUs, "", R.drawable.ic_sidebar_terms, "", null));
        navMenuModelArrayList.add(new NavMenuModel(4, getString(R.string.dashboard_privacy), aboutUs, "", R.drawable.ic_sidebar_privacy_policy, "", null));
        navMenuModelArrayList.add(new NavMenuModel(6, "", "", "", 0, mSession.getAppLogo(), null));

        // The login row shows "Version :" followed by the package's versionName.
        navMenuModelArrayList.add(new NavMenuModel(3, getString(R.string.dashboard_login_txt), "Version :" + versionName, "", R.drawable.ic_sidebar_logout, "", null));
        // The last row carries the company name, the address built in setNavViewData, the
        // coordinates link and the socialMediaJson object.
        navMenuModelArrayList.add(new NavMenuModel(5, mSession.getCompanyName(), appAddress, appAddressGoogleLink, 0, mSession.getAppLogo(), socialMediaJson));

        // A new adapter replaces any earlier one each time the menus are rebuilt.
        if (getActivity() != null) {
            RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), navMenuModelArrayList);

            mRvMenus.setAdapter(recyclerViewAdapter);
            recyclerViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Applies only to builds whose app_name differs from the one tested. The special-message box
     * and its text need a non-empty value other than the word null, and Read More needs a link.
     */
    private void handlePopupAndSpecialMessageUi() {
        if (!getString(R.string.app_name).equalsIgnoreCase("Mint")) {
            if (!(TextUtils.isEmpty(appConfigObject.optString("specialMessage")) || appConfigObject.optString("specialMessage").equalsIgnoreCase("null"))) {
                mContentSpecialMsgView.setVisibility(View.VISIBLE);
            } else {
                mContentSpecialMsgView.setVisibility(View.GONE);
            }
            if (!(TextUtils.isEmpty(appConfigObject.optString("specialMessage")) || appConfigObject.optString("specialMessage").equalsIgnoreCase("null"))) {
                mTvSpecialMsg.setVisibility(View.VISIBLE);
                mTvSpecialMsg.setText(appConfigObject.optString("specialMessage"));
            } else {
                mTvSpecialMsg.setVisibility(View.GONE);
            }

            if (!(TextUtils.isEmpty(appConfigObject.optString("specialMessageLink")) || appConfigObject.optString("specialMessageLink").equalsIgnoreCase("null"))) {
                mTvReadMore.setVisibility(View.VISIBLE);
                specialMsgUrl = appConfigObject.optString("specialMessageLink");
            } else {
                mTvReadMore.setVisibility(View.GONE);
            }
            // && binds tighter than ||, so the popup shows when any one of message, URL or image
            // is usable and both session flags are still true.
            if ((!appConfigObject.optString("popupMessage").isEmpty() && !appConfigObject.optString("popupMessage").equalsIgnoreCase("null") || !appConfigObject.optString("popupURL").isEmpty() && !appConfigObject.optString("popupURL").equalsIgnoreCase("null") || !appConfigObject.optString("popupImagePath").isEmpty() && !appConfigObject.optString("popupImagePath").equalsIgnoreCase("null"))
                    && mSession.getShowDialog() && mSession.getShowCrossDialog()) {
                showPopUpDialog(appConfigObject);
            } else {
                // Clearing showDialog makes this check fail on later views too, until something
                // sets the flag again.
                mSession.setShowDialog(false);
            }

        }
    }

    /**
     * Shows or hides the top-scheme, top-SIP, latest-NAV and NFO sections from the session's
     * app-info flags. Nothing changes when app info is empty, and any exception is only printed.
     */
    private void setUpInvestRouteStaticUi() {
        try {
            JSONObject jsobject = null;

            if (mSession.getAppInfo() != null && !TextUtils.isEmpty(mSession.getAppInfo())) {
                jsobject = new JSONObject(mSession.getAppInfo());
            }

            if (jsobject != null) {
                if (!getString(R.string.app_name).equalsIgnoreCase("Mint")) {
                    if (mSession.getHasLoging()) {
                        // A section shows only when its flag equals "1", case-insensitive. An
                        // empty value, the word null or any other text hides it.
                        if (TextUtils.isEmpty(jsobject.optString("topSchemes")) || jsobject.optString("topSchemes").equalsIgnoreCase("null") || !jsobject.optString("topSchemes").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_top_scheme).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_top_scheme).setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(jsobject.optString("topSIPSchemes")) || jsobject.optString("topSIPSchemes").equalsIgnoreCase("null") || !jsobject.optString("topSIPSchemes").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_top_sip).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_top_sip).setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(jsobject.optString("latestNav")) || jsobject.optString("latestNav").equalsIgnoreCase("null") || !jsobject.optString("latestNav").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_latest_nav).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_latest_nav).setVisibility(View.VISIBLE);
                        }

                        if (TextUtils.isEmpty(jsobject.optString("NFO")) || jsobject.optString("NFO").equalsIgnoreCase("null") || !jsobject.optString("NFO").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_nfo).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_nfo).setVisibility(View.VISIBLE);
                        }

                    } else {
                        // The logged-out branch applies the same rule to three sections and leaves
                        // the latest-NAV section as the layout defines it.
                        if (TextUtils.isEmpty(jsobject.optString("topSchemes")) || jsobject.optString("topSchemes").equalsIgnoreCase("null") || !jsobject.optString("topSchemes").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_top_scheme).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_top_scheme).setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(jsobject.optString("topSIPSchemes")) || jsobject.optString("topSIPSchemes").equalsIgnoreCase("null") || !jsobject.optString("topSIPSchemes").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_top_sip).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_top_sip).setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(jsobject.optString("NFO")) || jsobject.optString("NFO").equalsIgnoreCase("null") || !jsobject.optString("NFO").equalsIgnoreCase("1")) {
                            view.findViewById(R.id.cl_nfo).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.cl_nfo).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The matching build shows all four sections regardless of config.
                    view.findViewById(R.id.cl_top_scheme).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cl_latest_nav).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cl_nfo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cl_top_sip).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the popup from the config fields, then shows it 3000 ms later. The dialog is not
     * cancelable, so only the close icon or Know More dismisses it.
     */
    private void showPopUpDialog(JSONObject jsobject) {
        Dialog dialog;
        if (mBrokerActivity != null) {
            dialog = new Dialog(mBrokerActivity);
        } else {
            dialog = new Dialog(mMainActivity);
        }
        dialog.setContentView(R.layout.special_message_popup);
        ImageView ivBanner = dialog.findViewById(R.id.ivBanner);
        RelativeLayout rlCont = dialog.findViewById(R.id.rl_cont);
        ImageView ivExp = dialog.findViewById(R.id.iv_exp);
        ImageView ivClose = dialog.findViewById(R.id.iv_close);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnKnowMore = dialog.findViewById(R.id.btnKnowMore);
        CheckBox checkBox = dialog.findViewById(R.id.checkBox);

        if (!jsobject.optString("popupURL").isEmpty() && !jsobject.optString("popupURL").equalsIgnoreCase("null")) {
            btnKnowMore.setVisibility(View.VISIBLE);
        } else {
            btnKnowMore.setVisibility(View.GONE);
        }
        if (!jsobject.optString("popupMessage").isEmpty() && !jsobject.optString("popupMessage").equalsIgnoreCase("null")) {
            tvMessage.setText(jsobject.optString("popupMessage"));
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // Know More opens the popup URL in WebActivity and then dismisses the popup.
        btnKnowMore.setOnClickListener(v -> {
            Intent intent;
            if (mBrokerActivity != null) {
                intent = new Intent(mBrokerActivity, WebActivity.class);
            } else {
                intent = new Intent(mMainActivity, WebActivity.class);
            }
            intent.putExtra("title", "Information");
            intent.putExtra("url", jsobject.optString("popupURL"));
            startActivity(intent);
            dialog.dismiss();
        });
        // Closing clears showCrossDialog in the session, so handlePopupAndSpecialMessageUi stops
        // showing the popup afterwards.
        ivClose.setOnClickListener(v -> {
            mSession.setShowCrossDialog(false);
            dialog.dismiss();
        });
        // Ticking the box clears showDialog. Unticking does not set it back, so one tick is enough
        // even if the user unticks.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mSession.setShowDialog(false);
            }
        });

        if (!TextUtils.isEmpty(jsobject.optString("popupImagePath")) && !jsobject.optString("popupImagePath").equalsIgnoreCase("null")) {
            ivBanner.setVisibility(View.VISIBLE);
            if (mBrokerActivity != null) {

                new Handler().postDelayed(() -> {
                    String url = "";
                    if (jsobject.optString("popupImagePath").contains("http") || jsobject.optString("popupImagePath").contains("https")) {
                        url = jsobject.optString("popupImagePath");
                    } else {
                        url = "https://" + jsobject.optString("popupImagePath");
                    }
                    Picasso.with(mBrokerActivity).load(url).into(ivBanner);
                }, 2000);

            } else {
                // On a client host the path is loaded at once and without the https prefix.
                Picasso.with(mMainActivity).load(jsobject.optString("popupImagePath")).into(ivBanner);
            }

        } else {
            ivBanner.setVisibility(View.GONE);
        }
        // Tapping the banner opens the zoom dialog using the same prefix rule as the broker
        // branch.
        ivBanner.setOnClickListener(v -> showCustomDialo(jsobject.optString("popupImagePath").contains("http") ? jsobject.optString("popupImagePath") : "https://" + jsobject.optString("popupImagePath")));
        dialog.setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogTheme;
        }
        // The delay gives the screen 3000 ms to settle before the popup shows; the broker banner
        // image is requested 1000 ms before that.
        new Handler().postDelayed(dialog::show, 3000);
    }

    private void showCustomDialo(String url) {

        // The full-screen zoom dialog is built, and its image loaded, on whichever host is attached.
        Context host = mBrokerActivity != null ? mBrokerActivity : mMainActivity;
        final Dialog dialog = new Dialog(host, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_zoom);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        TouchImageView iv_zoom = dialog.findViewById(R.id.iv_zoom);

        // An empty URL or the word null hides the zoomable image, leaving only the close button on
        // a full-screen dialog.
        if (!(TextUtils.isEmpty(url) || url.equalsIgnoreCase("null"))) {
            iv_zoom.setVisibility(View.VISIBLE);
            Picasso.with(host).load(url).into(iv_zoom);

        } else {
            iv_zoom.setVisibility(View.GONE);
        }

        iv_close.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Routes every view registered in setListener. Views using raw ids are matched by integer
     * cases, and any id without a case reaches the default branch, which throws
     * IllegalStateException.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            // calculator screens hosted by the parent activity
            case 2131363194:
            // Each of these asks the host for a calculator screen by index: 3 for these two ids,
            // then 4 to 8 for the next five cases.
            case 2131363498:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewCalculator(3, null);
                } else {
                    mMainActivity.displayViewCalculator(3, null);
                }
                break;
            case 2131363492:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewCalculator(4, null);
                } else {
                    mMainActivity.displayViewCalculator(4, null);
                }
                break;
            case 2131362091:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewCalculator(5, null);
                } else {
                    mMainActivity.displayViewCalculator(5, null);
                }
                break;
            case 2131363052:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewCalculator(6, null);
                } else {
                    mMainActivity.displayViewCalculator(6, null);
                }
                break;
            case 2131362212:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewCalculator(7, null);
                } else {
                    mMainActivity.displayViewCalculator(7, null);
                }
                break;
            case 2131362796:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewCalculator(8, null);
                } else {
                    mMainActivity.displayViewCalculator(8, null);
                }
                break;
            case R.id.cv_calc:
            // These two open the full calculators activity instead of a host screen.
            case 2131362780:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, CalculatorsActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mMainActivity, CalculatorsActivity.class);
                    startActivity(intent);
                }
                break;
            // The four planner entries open fixed calculator pages in WebActivity, each with its
            // own title.
            case R.id.tv_sip_tenure:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                intent.putExtra("title", "SIP Tenure");
                intent.putExtra("url", "https://calculators.example/parameter/calculator/par_siptenure_calculatorM.jsp?bid=10003");
                startActivity(intent);
                break;
            case 2131363642:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                intent.putExtra("title", "SIP Planner");
                intent.putExtra("url", "https://calculators.example/parameter/calculator/par_sipcalculatorM.jsp?bid=10003");
                startActivity(intent);
                break;
            case 2131363647:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                intent.putExtra("title", "STP Planner");
                intent.putExtra("url", "https://calculators.example/parameter/calculator/par_stpcalculatorM.jsp?bid=10003");
                startActivity(intent);
                break;
            case 2131363655:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                intent.putExtra("title", "SWP Planner");
                intent.putExtra("url", "https://calculators.example/parameter/calculator/par_swpcalculatorM.jsp?bid=10003");
                startActivity(intent);
                break;

            case R.id.cv_top_sip:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                // AppApplication.COMING_FROM_PATH is a static value set to broker just before
                // starting the page, for the started screen to read.
                AppApplication.COMING_FROM_PATH = "broker";
                intent.putExtra("title", getString(R.string.txt_top_sip_schemes));
                intent.putExtra("isShowToolBar", "yes");
                intent.putExtra("url", getString(R.string.top_sip_url));
                startActivity(intent);

                break;
            // The floating button and the close icon both toggle the calculators panel.
            case R.id.fab_chat_anonymous:
            case R.id.iv_close_calc:
                toggleCalculators();
                break;
            case R.id.rl_calculators:
                // A tap on the open panel's background stays on the panel.
                break;
            case R.id.iv_nav_drawer:
                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.iv_right_icon:
                if (mBrokerActivity != null) {
                    startActivity(new Intent(mBrokerActivity, SearchSchemeActivity.class));
                } else {
                    startActivity(new Intent(mMainActivity, SearchSchemeActivity.class));
                }
                break;
            case R.id.tvReadMore:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                intent.putExtra("title", "Information");
                intent.putExtra("isShowToolBar", "yes");
                intent.putExtra("url", specialMsgUrl);
                startActivity(intent);
                break;

            // The category cards all open TopSchemeActivity with an objId that depends on login
            // state: one value for logged-out sessions and another for logged-in ones. Most also
            // pass a toolbar title.
            case R.id.cv_global_fund:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "87");
                } else {
                    intent.putExtra("objId", "76b6b9aacbab3c4309a0b88eb2dfbd8b");
                }
                startActivity(intent);

                break;
            case R.id.iv_fd:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                intent.putExtra("toolBarTitle", getString(R.string.dashboard_sip_with_u20b9_500));
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "38");
                } else {
                    intent.putExtra("objId", "bc45cf9607b92a2760b017b30eaafac2");
                }
                startActivity(intent);
                break;
            case R.id.cv_gold:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }

                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "19");
                } else {
                    intent.putExtra("objId", "e9215b31d255af9d5a65c8ea83deffad");
                }
                startActivity(intent);

                break;
            case R.id.iv_high_return:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                intent.putExtra("toolBarTitle", getString(R.string.dashboard_top_companies));
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "37");
                } else {
                    intent.putExtra("objId", "bc45cf9607b92a2760b017b30eaafac2");
                }
                startActivity(intent);

                break;
            case R.id.iv_tax_saving:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                intent.putExtra("toolBarTitle", getString(R.string.dashboard_high_return));
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "40");
                } else {
                    intent.putExtra("objId", "5b75ca777c7a8e6b927901c80eb0bca7");
                }
                startActivity(intent);

                break;
            case R.id.cv_latest_nav:

                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebActivity.class);
                }
                AppApplication.COMING_FROM_PATH = "broker";
                intent.putExtra("title", getString(R.string.nav));
                intent.putExtra("isShowToolBar", "yes");
                intent.putExtra("url", getString(R.string.nav_url));
                startActivity(intent);

                break;

            case R.id.imageView25:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                intent.putExtra("toolBarTitle", getString(R.string.dashboard_sector_bets));
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "8");
                } else {
                    intent.putExtra("objId", "035b65dfcf828984917cd96e19aaf726");
                }
                startActivity(intent);

                break;
            case R.id.imageView24:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                intent.putExtra("toolBarTitle", getString(R.string.dashboard_better_than_fd));
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "32");
                } else {
                    intent.putExtra("objId", "d3e70e933d8f9fd1b5f87b88fcb85544");
                }
                startActivity(intent);

                break;
            case R.id.imageView23:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    intent = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                intent.putExtra("toolBarTitle", getString(R.string.dashboard_tax_saving));
                if (!mSession.getHasLoging()) {
                    intent.putExtra("objId", "14");
                } else {
                    intent.putExtra("objId", "1ab670ac9384687426a505fcfb4c5ea1");
                }
                startActivity(intent);

                break;
            case R.id.cv_nfo:

                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, NfoActivity.class);
                } else {
                    intent = new Intent(mMainActivity, NfoActivity.class);
                }
                AppApplication.COMING_FROM_PATH = "broker";
                startActivity(intent);

                break;

            // Both cards ask the host for screen 49 with an empty Bundle.
            case R.id.cv_smart_save:
            case R.id.cv_goal_based:
                if (mBrokerActivity != null) {
                    mBrokerActivity.displayViewOther(49, new Bundle());
                } else {
                    mMainActivity.displayViewOther(49, new Bundle());
                }
                break;
            // Social entries open the link fields from setUpSocialMediaLink in WebViewActivity; a
            // link the config lacked opens as an empty URL.
            case R.id.tv_request_call:
            case R.id.imageView28:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebViewActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebViewActivity.class);
                }
                intent.putExtra("title", "WhatsApp");
                intent.putExtra("url", waUrl);
                startActivity(intent);
                break;
            case R.id.imageView26:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebViewActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebViewActivity.class);
                }
                intent.putExtra("title", "Twitter");
                intent.putExtra("url", twUrl);
                startActivity(intent);

                break;
            case R.id.imageView21:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebViewActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebViewActivity.class);
                }
                intent.putExtra("title", "Facebook");
                intent.putExtra("url", fbUrl);
                startActivity(intent);
                break;

            case R.id.imageView27:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebViewActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebViewActivity.class);
                }
                intent.putExtra("title", "Instagram");
                intent.putExtra("url", instUrl);
                startActivity(intent);
                break;

            case R.id.cv_market_update:
                Intent i = mBrokerActivity != null ? new Intent(mBrokerActivity, MarketUpdateActivity.class) : new Intent(mMainActivity, MarketUpdateActivity.class);
                startActivity(i);
                break;
            case R.id.imageView30:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebViewActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebViewActivity.class);
                }
                intent.putExtra("title", "Youtube");
                intent.putExtra("url", ytUrl);
                startActivity(intent);
                break;
            case R.id.imageView22:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, WebViewActivity.class);
                } else {
                    intent = new Intent(mMainActivity, WebViewActivity.class);
                }
                intent.putExtra("title", "LinkedIn");
                intent.putExtra("url", ldUrl);
                startActivity(intent);
                break;

            // Opens the config's coordinates link through onViewDirectionClick.
            case R.id.textView63:
                onViewDirectionClick();
                break;
            case R.id.textView46:
                Intent in;
                if (mBrokerActivity != null) {
                    in = new Intent(mBrokerActivity, TopSchemeActivity.class);
                } else {
                    in = new Intent(mMainActivity, TopSchemeActivity.class);
                }
                AppApplication.COMING_FROM_PATH = "broker";
                startActivity(in);
                break;

            // Asks for the phone permission first; "1" dials the landLine field and any other
            // value dials phnNo.
            case R.id.textView57:
                requestCallPermission("1");
                break;
            case R.id.textView58:
                requestCallPermission("2");
                break;
            // Login and sign-up both open DomainActivity and differ only in login_come_from:
            // Dashboard or Register.
            case R.id.tv_login:
                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, DomainActivity.class);
                } else {
                    intent = new Intent(mMainActivity, DomainActivity.class);
                }
                intent.putExtra("login_come_from", "Dashboard");
                startActivity(intent);
                break;
            case R.id.tv_sign_up:

                if (mBrokerActivity != null) {
                    intent = new Intent(mBrokerActivity, DomainActivity.class);
                } else {
                    intent = new Intent(mMainActivity, DomainActivity.class);
                }
                intent.putExtra("login_come_from", "Register");
                startActivity(intent);

                break;

            // Hides the whole special-message box until the view is built again.
            case R.id.ivCross:
            case R.id.llCross:
                mContentSpecialMsgView.setVisibility(View.GONE);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());

        }
    }

    /**
     * Renders the cached summary from AppApplication.DASHBOARD_BROKER: total AUM, investor count,
     * SIP count, monthly SIP amount and the session name.
     */
    private void setSummary() {

        try {
            JSONObject jsonObject = new JSONObject(AppApplication.DASHBOARD_BROKER);

            if (jsonObject.optInt("status") == 0) {

                JSONObject json = jsonObject.optJSONObject("result");
                NumberFormat formatter;
                // The currency format uses locale language en and country in, with zero fraction
                // digits, so amounts show rounded to whole units.
                formatter = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                formatter.setMinimumFractionDigits(0);
                formatter.setMaximumFractionDigits(0);
                // Total AUM is equity plus non-equity. Example: 1250000.6 + 250000 = 1500000.6,
                // shown as 1500001 with grouping and symbol. A missing field makes optDouble
                // return NaN, which makes the whole sum NaN.
                String amount = formatter.format(json.optDouble("AUMEquity") + json.optDouble("AUMNonEquity"));
                mTvAUM.setText(amount);

                mTvInvestor.setText(json.optString("noOfInvestors"));
                mTvSip.setText(json.optString("noOfSIP"));
                String amountOfSip = formatter.format(json.optDouble("amountOfSIPPerMonth"));
                mTvSipPerMonth.setText(amountOfSip);

                mTvUserName.setText(mSession.getName());
            } else {
                Toast.makeText(mBrokerActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the broker dashboard summary behind a blocking progress dialog. On success the
     * response is cached app-wide, rendered and followed by a new top-scheme request; on failure
     * only a toast appears.
     */
    private void getBrokerSummery() {
        if (mBrokerActivity != null) {
            // The dialog is indeterminate and not cancelable; its content is swapped for a custom
            // layout on a transparent window.
            mBar = ProgressDialog.show(mBrokerActivity, null, null, true, false);
        } else {
            mBar = ProgressDialog.show(mMainActivity, null, null, true, false);
        }
        mBar.setContentView(R.layout.progress_layout);
        mBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The summary request names a loader component and sends an empty selected-user object in
        // its query string.
        String urlString = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_DASHBOARD_SUMMARY + "componentForLoader={\"componentName\":\"IFADashboardSummary\"}&selectedUser={}";

        StringRequest jsonOblect = new StringRequest(Request.Method.GET, urlString, (Response.Listener<String>) response -> {
            mBar.dismiss();
            // The raw response text is cached even when its status is not 0, so later views render
            // it through setSummary without fetching again.
            AppApplication.DASHBOARD_BROKER = response;
            setSummary();
            // This top-scheme request is in addition to the one started from onCreateView, so the
            // list can be loaded twice on the first broker visit.
            callTopSchemeApi();
        }, error -> {
            // The progress dialog is dismissed before any error handling, so it closes whatever
            // the error type.
            mBar.dismiss();
            if (error.networkResponse != null && error.networkResponse.data != null) {
                VolleyError errorVolley = new VolleyError(new String(error.networkResponse.data));
                try {
                    JSONObject responseBody = new JSONObject(errorVolley.getMessage());
                    if (mBrokerActivity != null) {
                        Toast.makeText(mBrokerActivity, responseBody.optString("error"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mMainActivity, responseBody.optString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                if (error instanceof NoConnectionError) {
                    if (mBrokerActivity != null) {
                        Toast.makeText(mBrokerActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mMainActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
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
        jsonOblect.setRetryPolicy(new com.android.volley.RetryPolicy() {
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
                throw error;
            }
        });
        RequestQueue requestQueue;
        if (mBrokerActivity != null) {
            requestQueue = AppApplication.requestQueue(mBrokerActivity);
        } else {
            requestQueue = AppApplication.requestQueue(mMainActivity);
        }
        requestQueue.add(jsonOblect);
    }

    /**
     * Opens the fact sheet for the tapped scheme, passing its id, its name and the whole scheme
     * JSON as text.
     */
    @Override
    public void onTopSchemeNameClick(JSONObject topSchemeData) {
        Bundle bundle = new Bundle();
        bundle.putString("schemeId", topSchemeData.optString("schemeId"));
        bundle.putString("SchemeName", topSchemeData.optString("schemeName"));
        bundle.putString("dataNfoScheme", topSchemeData.toString());
        Intent intent;
        if (mBrokerActivity != null) {
            intent = new Intent(mBrokerActivity, FactSheetActivity.class);
        } else {
            intent = new Intent(mMainActivity, FactSheetActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Does the same as onTopSchemeNameClick, so both adapter callbacks open the same fact sheet.
     */
    @Override
    public void onByClick(JSONObject topSchemeData) {
        Bundle bundle = new Bundle();
        bundle.putString("schemeId", topSchemeData.optString("schemeId"));
        bundle.putString("SchemeName", topSchemeData.optString("schemeName"));
        bundle.putString("dataNfoScheme", topSchemeData.toString());
        Intent intent;
        if (mBrokerActivity != null) {
            intent = new Intent(mBrokerActivity, FactSheetActivity.class);
        } else {
            intent = new Intent(mMainActivity, FactSheetActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reuses the fact-sheet dialog layout, filling its title, message, cancel and action texts
     * with login prompts.
     */
    void showLoginDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //inflating layout which we have created
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_factsheet_pdf, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvMessage = dialogView.findViewById(R.id.textView30);
        TextView tvClose = dialogView.findViewById(R.id.textView31);
        TextView tvInvest = dialogView.findViewById(R.id.textView36);
        ImageView ivLogo = dialogView.findViewById(R.id.imageView15);

        tvTitle.setText(getString(R.string.alert));
        tvClose.setText(getString(R.string.txt_cancel));

        tvMessage.setText(getString(R.string.login_dailog_msg));
        tvInvest.setText(getString(R.string.login));

        ivLogo.setImageResource(R.mipmap.logout);
        tvTitle.setSelected(true);

        // The window background is made transparent so only the custom layout shows.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvClose.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tvInvest.setOnClickListener(v -> {
            // The app name chooses the login entry: DomainActivity for one build, LoginActivity
            // otherwise. Both are started from the host activity.
            if (!getString(R.string.app_name).equalsIgnoreCase("Mint")) {
                startActivity(new Intent(getActivity(), DomainActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * Fires a generic VIEW intent for the coordinates text, letting any app that handles that URI
     * take it.
     */
    private void onViewDirectionClick() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appAddressGoogleLink));
        startActivity(intent);
    }

    /**
     * Uses Dexter for CALL_PHONE. Granted leads to the chosen dial action. Permanently denied
     * offers a settings dialog, a plain denial does nothing, and the rationale step continues the
     * request without explaining anything.
     */
    private void requestCallPermission(final String callType) {

        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        if (callType.equalsIgnoreCase("1")) {
                            onCallNumOneClick();
                        } else {
                            onCallNum2Click();
                        }

                        /* Open Call Window with Call Number*/
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // check for permanent denial of permission
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the token asks the system again immediately instead of
                        // showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * Explains why the permission is needed and offers to open this app's settings page; either
     * button cancels the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        // Opens the app details screen for this package. Request code 101 is not one
        // onActivityResult acts on, so returning from settings triggers nothing.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * ACTION_DIAL opens the dialer with "tel:" plus landLine filled in; the user still has to
     * start the call.
     */
    private void onCallNumOneClick() {

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + landLine));
        startActivity(callIntent);

    }

    /**
     * Same as onCallNumOneClick but with phnNo, the value taken from mobileNo2.
     */
    private void onCallNum2Click() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phnNo));
        startActivity(callIntent);
    }

    /**
     * Builds a mail to the configured address with subject "Query From " plus the config's
     * compName. Example: compName X gives "Query From X"; an empty compName leaves "Query From "
     * with a trailing space.
     */
    private void onEmailRowClick() {
        String compNameForEmailApp = "";
        if (!TextUtils.isEmpty(appConfigObject.optString("compName"))) {
            compNameForEmailApp = appConfigObject.optString("compName");
        }
        String recipient_email = email;
        String recipient_subject = "Query From " + compNameForEmailApp;
        String recipient_message = "";

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient_email});
        email.putExtra(Intent.EXTRA_SUBJECT, recipient_subject);
        email.putExtra(Intent.EXTRA_TEXT, recipient_message);

        //need this to prompts email client only
        email.setType("message/rfc822");
        // The intent is limited to the package set here, so only that mail app can receive it.
        email.setPackage("com.google.android.gm");

        startActivity(email);
    }

    /**
     * aboutUs holds the config's website value set in setNavViewData, so this opens the website
     * under the title Our Website.
     */
    private void onWebsiteRowClick() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", "Our Website");
        intent.putExtra("url", aboutUs);
        startActivity(intent);
    }
}
