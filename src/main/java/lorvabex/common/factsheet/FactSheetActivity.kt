/*
 * Shows one fund scheme's fact sheet. On creation it reads the scheme id from the launching
 * intent, prepares the two lists, and fires a details request and a NAV history request; their
 * responses fill the text fields, the calendar-return and holdings lists, and the line chart. The
 * NAV history is kept in a field, so the 1-, 3-, 5-year and max buttons re-filter it locally
 * without new requests, and they also set the start date later sent with the PDF download. The
 * download button asks for storage permissions, fetches a PDF, saves it under Downloads and offers
 * to open or share it. The invest actions route to a profile chooser based on the session's
 * exchange code, or ask a user who is not logged in to log in.
 */
package lorvabex.common.factsheet

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.factsheet.profile.ChooseFactBseProfileActivity
import lorvabex.common.factsheet.profile.ChooseFactMfuProfileActivity
import lorvabex.common.factsheet.profile.ChooseFactNseProfileActivity
import lorvabex.common.piechart.data.FactSheetMarkerView
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.InputStreamVolleyRequest
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_fact_sheet.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Views are reached through synthetic properties generated from activity_fact_sheet, so every view
 * reference in this class assumes setContentView has already run in onCreate.
 */
class FactSheetActivity : AppCompatActivity() {

    /**
     * Holds the launching intent's extras once initializer has run; the same bundle is forwarded
     * unchanged to the profile chooser screens.
     */
    private lateinit var mBundle: Bundle
    /**
     * Scheme id taken from the "schemeId" extra, or empty when that extra is absent; every request
     * URL appends it as a query value.
     */
    private var mSchemeId: String = ""
    private var mSchemeName: String = ""

    var mRequestCount = 0
    var mSession: AppSession? = null
    private lateinit var mFactSheetCalendarAdapter: FactSheetCalendarReturnAdapter
    private lateinit var mFactSheetHoldingAdapter: FactSheetHoldingAdapter
    private var mMarkerView: FactSheetMarkerView? = null
    private var mFactSheetObject: JSONObject? = null
    /**
     * Start date sent as navGraphFromDate with the PDF request. The 1-, 3- and 5-year buttons
     * replace it with UtilityKotlin.getDataByDuration of 12, 36 or 60, and the max button replaces
     * it with 1990-01-01, so the PDF follows the last chosen range.
     */
    var mFromDate = UtilityKotlin.getDataByDuration(36)
    /**
     * Full NAV history from the graph response. It stays empty until that response arrives, so a
     * duration button pressed earlier filters nothing and draws an empty chart.
     */
    private var mJSONArrayFiveYearMonthScheme = JSONArray()

    /**
     * Local API log database, set in initializer. insertApiData dereferences it with !!, so
     * logging must not happen before initializer has run.
     */
    private var db: ApiDataBase? = null

    /**
     * Private queue used only by the graph request. It is created on first use and stopped in
     * onDestroy; the details and PDF requests go to the app-wide queue instead.
     */
    private var mGraphQueue: RequestQueue? = null

    /**
     * Records one request/response pair in the local log, tagged "Factsheet". The insert runs on
     * the disk I/O executor, so the database write stays off the main thread and the caller
     * returns at once.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val api = ApiDataModel(url, req, res, "Factsheet", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fact_sheet)
        // The order matters. initializer loads the session and extras that every later step reads.
        // Both adapters must exist before the two requests start, because their responses call
        // setAdapter on the lateinit fields. Listeners come last; a duration tap before the graph
        // response only filters the still empty history.
        initializer()
        checkForInvestment()
        setUpToolBar()
        setCalendarAdapter()
        setHoldingAdapter()
        // The two requests run in parallel and may complete in either order, since the details
        // response fills the text fields and lists while the graph response fills only the chart.
        callGetFactSheetDataApi(mSchemeId)
        callGetFactSheetGraphDataApi(mSchemeId)
        setListener()
    }

    override fun onDestroy() {
        // Stops the dispatchers of the private graph queue so it handles no further requests after
        // the screen is gone; requests on the shared queue are not touched here.
        mGraphQueue?.stop()
        super.onDestroy()
    }

    /**
     * Decides whether the invest footer is shown. Broker logins always see it. Other users see it
     * only when the "data" array of the session's allowed-features JSON has an entry carrying the
     * feature key paired with their exchange code: feature1017 with "1", feature1021 with "2",
     * feature1024 with "3". When the features string is null or empty, the footer keeps its layout
     * visibility, and a JSONException is logged and also leaves it unchanged.
     */
    private fun checkForInvestment() {
        if (mSession?.loginType == "broker") {
            ll_footer_invest.visibility = View.VISIBLE
        } else {
            var isVisible = false
            if (mSession?.allowedFeatures != null) {
                if (!TextUtils.isEmpty(mSession?.allowedFeatures)) {
                    try {
                        val mJsonObject = JSONObject(mSession?.allowedFeatures)
                        val mFeatureArray = mJsonObject.optJSONArray("data")
                        val length = mFeatureArray.length()
                        for (i in 0 until length) {
                            // Each entry is tested for all three keys, and the first match ends
                            // the loop. Example: with exchange code "2" and data
                            // [{"feature1017":..},{"feature1021":..}], the first entry fails its
                            // pairing, the second matches, and the footer becomes visible.
                            if (mFeatureArray.optJSONObject(i).has("feature1017")) {
                                if (mSession?.exchangeNseBseMfu.equals("1", true)) {
                                    isVisible = true
                                    break
                                }
                            }
                            if (mFeatureArray.optJSONObject(i).has("feature1021")) {
                                if (mSession?.exchangeNseBseMfu.equals("2", true)) {
                                    isVisible = true
                                    break
                                }
                            }
                            if (mFeatureArray.optJSONObject(i).has("feature1024")) {
                                if (mSession?.exchangeNseBseMfu.equals("3", true)) {
                                    isVisible = true
                                    break
                                }
                            }
                        }
                        if (isVisible) {
                            ll_footer_invest.visibility = View.VISIBLE
                        } else {
                            ll_footer_invest.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Each year button redraws the chart from the cached history and highlights itself. The max
     * button filters by 120 months, which keeps any point from the last ten years, and changes no
     * highlight, so the previously chosen button stays marked.
     */
    private fun setListener() {
        tv_1_yr.setOnClickListener {
            UtilityKotlin.getDataByDuration(12)
            mFromDate = UtilityKotlin.getDataByDuration(12)
            getDataByDuration(12)
            on1YearSelect()
        }
        tv_3_yr.setOnClickListener {
            UtilityKotlin.getDataByDuration(36)
            mFromDate = UtilityKotlin.getDataByDuration(36)
            getDataByDuration(36)
            on3YearSelect()
        }
        tv_5_yr.setOnClickListener {
            UtilityKotlin.getDataByDuration(60)
            mFromDate = UtilityKotlin.getDataByDuration(60)
            getDataByDuration(60)
            on5YearSelect()
        }
        tv_max_year.setOnClickListener {
            mFromDate = "1990-01-01"
            getDataByDuration(120)
        }
        // Downloading starts with the permission request; the PDF call runs only from its
        // all-granted callback.
        iv_factsheet_download.setOnClickListener {
            requestStoragePermission()
        }
        ll_footer_invest.setOnClickListener {
            onInvestNowClick()
        }
        btn_invest_now.setOnClickListener {
            onInvestNowClick()
        }
    }

    /**
     * Logged-in users go to the profile chooser matching their exchange code ("1", "2" or "3"),
     * carrying the launching extras so the chooser receives the same scheme values; any other code
     * does nothing. Users who are not logged in get the login dialog instead.
     */
    private fun onInvestNowClick() {
        if (mSession!!.hasLoging) {
            when (mSession!!.exchangeNseBseMfu) {
                "1" -> {
                    val intentNse = Intent(this, ChooseFactNseProfileActivity::class.java)
                    intentNse.putExtras(mBundle)
                    startActivity(intentNse)
                }
                "2" -> {
                    val intentBse = Intent(this, ChooseFactBseProfileActivity::class.java)
                    intentBse.putExtras(mBundle)
                    startActivity(intentBse)
                }
                "3" -> {
                    val intentMfu = Intent(this, ChooseFactMfuProfileActivity::class.java)
                    intentMfu.putExtras(mBundle)
                    startActivity(intentMfu)
                }
                else -> {

                }
            }
        } else {
            showLoginDialog(this@FactSheetActivity)
        }
    }

    /**
     * Reads the session and the intent extras. A "route" extra equal to "noInv" (any case) hides
     * the invest button, any other value shows it, and no route keeps the layout default. The
     * activity must be started with extras, because the !! on extras throws otherwise. A missing
     * scheme id or name falls back to an empty string.
     */
    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        val mintent = intent
        if (mintent.hasExtra("route")) {
            if (intent.getStringExtra("route").equals("noInv", true)) {
                btn_invest_now.visibility = View.GONE
            } else {
                btn_invest_now.visibility = View.VISIBLE
            }
        }
        mBundle = mintent.extras!!
        mSchemeId = if (mintent.hasExtra("schemeId")) {
            mintent.getStringExtra("schemeId")!!
        } else {
            ""
        }
        mSchemeName = if (mintent.hasExtra("SchemeName")) {
            mintent.getStringExtra("SchemeName")!!
        } else {
            ""
        }
    }

    /**
     * Returns the width of the default display in pixels through the deprecated Display.width
     * call; only the calendar adapter receives it.
     */
    private fun getDisplayWidth(): Int {
        val display = windowManager!!.defaultDisplay
        @Suppress("DEPRECATION")
        return display.width
    }

    private fun setUpToolBar() {
        iv_factsheet_download.visibility = View.VISIBLE
        tv_toolbar_title.text = getString(R.string.factsheet_name)
        iv_back_on_board.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Calendar returns are laid out as a single horizontal row that scrolls sideways.
     */
    private fun setCalendarAdapter() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_calendar_returns.layoutManager = linearLayoutManager
        mFactSheetCalendarAdapter = FactSheetCalendarReturnAdapter(this, getDisplayWidth())
        rv_calendar_returns.adapter = mFactSheetCalendarAdapter
    }

    private fun setHoldingAdapter() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_top_holding.layoutManager = linearLayoutManager
        mFactSheetHoldingAdapter = FactSheetHoldingAdapter(this)
        rv_top_holding.adapter = mFactSheetHoldingAdapter
        // With nested scrolling off, the holdings list does not handle scroll gestures on its own
        // and moves together with its parent.
        rv_top_holding.isNestedScrollingEnabled = false
    }

    /**
     * Fills the screen from the details "data" object. Every text field is written only when its
     * key holds a non-empty value other than the text "null", so missing fields keep their layout
     * defaults. Risk and return figures are shown with two decimals using the device locale's
     * separator. The call also resets the range highlight to five years, matching the 60-month
     * filter the graph response applies.
     */
    private fun setUpFactSheetUiData(mFactSheetData: JSONObject) {
        mFactSheetObject = mFactSheetData
        on5YearSelect()
        val mCalendarReturnArray = mFactSheetData.optJSONArray("calenderReturn")
        val mTopHoldingArray = mFactSheetData.optJSONArray("holdings")
        // The view-more toggle appears for six or more holdings, since the collapsed list shows at
        // most six.
        if (mTopHoldingArray!=null) {
            if (mTopHoldingArray.length() >=6){
                tv_view_more.visibility = View.VISIBLE
            }else{
                tv_view_more.visibility =View.GONE
            }
        }
        val mCalendarReturnList = ArrayList<JSONObject>()
        val mTopHoldingList = ArrayList<JSONObject>()
        // The logo address joins the fund name onto a fixed logo host path, then removes
        // ampersands and all whitespace; for example "A & B Fund" becomes "ABFund". Picasso loads
        // it asynchronously and shows the app logo when loading fails. The logo and title are set
        // only when "name" is present.
        if (!TextUtils.isEmpty(mFactSheetData.optString("name")) && !mFactSheetData.optString("name").equals("null", true)) {
            var mImagePath = "https://www.fundlogos.example/images/logo/Funds/" + mFactSheetData.optString("fundName") + ".png"
            if (mImagePath.contains("&")) {
                mImagePath = mImagePath.replace("&", "", false)
            }
            mImagePath = mImagePath.replace("\\s".toRegex(), "")
            Picasso.with(this)
                    .load(mImagePath)
                    .error(R.mipmap.app_logo_secondry)
                    .into(iv_scheme_factsheet)
            tv_factsheet_scheme_name.text = mFactSheetData.optString("name")
            tv_factsheet_scheme_name.isSelected = true
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("navDate")) && !mFactSheetData.optString("navDate").equals("null", true)) {
            val mNavAsOn = mFactSheetData.optString("navDate")
            val formattedStringDate = UtilityKotlin.formatApiStringDate(mNavAsOn)
            textView34.text = "| NAV as on $formattedStringDate"
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("currentNAV")) && !mFactSheetData.optString("currentNAV").equals("null", true)) {
            textView32.text = if (!TextUtils.isEmpty(resources.getString(R.string.Rs) + " " + mFactSheetData.optString("currentNAV"))) resources.getString(R.string.Rs) + " " + mFactSheetData.optString("currentNAV") else ""
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("corpus")) && !mFactSheetData.optString("corpus").equals("null", true)) {
            tv_corpus_value.text = mFactSheetData.optString("corpus")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("category")) && !mFactSheetData.optString("category").equals("null", true)) {
            tv_cat_value.text = mFactSheetData.optString("category")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("expenseRatio")) && !mFactSheetData.optString("expenseRatio").equals("null", true)) {
            tv_exp_value.text = mFactSheetData.optString("expenseRatio")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("factSheetDate")) && !mFactSheetData.optString("factSheetDate").equals("null", true)) {
            val mNavAsOn = mFactSheetData.optString("factSheetDate")
            val formattedStringDate = "As on " + UtilityKotlin.formatApiStringDate(mNavAsOn)
            tv_holding_date.text = formattedStringDate
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("benchmark")) && !mFactSheetData.optString("benchmark").equals("null", true)) {
            tv_benchmark_value.text = mFactSheetData.optString("benchmark")
        }
        // A "closeEnded" value of "y" in any case shows close-ended; any other non-empty value
        // shows open-ended.
        if (!TextUtils.isEmpty(mFactSheetData.optString("closeEnded")) && !mFactSheetData.optString("closeEnded").equals("null", true)) {
            if (mFactSheetData.optString("closeEnded").equals("y", true)) {
                tv_scheme_type_value.text = getString(R.string.close_ended)
            } else {
                tv_scheme_type_value.text = getString(R.string.open_ended)
            }
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("fundManager")) && !mFactSheetData.optString("fundManager").equals("null", true)) {
            tv_fund_manager_value.text = mFactSheetData.optString("fundManager")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("exitLoad")) && !mFactSheetData.optString("exitLoad").equals("null", true)) {
            tv_exit_load_value.text = mFactSheetData.optString("exitLoad")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("launchDate")) && !mFactSheetData.optString("launchDate").equals("null", true)) {
            val mDate = mFactSheetData.optString("launchDate")
            var formattedStringDate = UtilityKotlin.formatApiLaunchDate(mDate)
            tv_date_value.text = formattedStringDate
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("vEquity")) && !mFactSheetData.optString("vEquity").equals("null", true)) {
            tv_equity_value.text = mFactSheetData.optString("vEquity")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("vDebt")) && !mFactSheetData.optString("vDebt").equals("null", true)) {
            tv_debt_value.text = mFactSheetData.optString("vDebt")
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("vOther")) && !mFactSheetData.optString("vOther").equals("null", true)) {
            tv_other_value.text = mFactSheetData.optString("vOther")
        }
        // The risk figures share one pattern. Example: an alpha of "1.2345" is parsed as a float
        // and shown as "1.23".
        if (!TextUtils.isEmpty(mFactSheetData.optString("alpha")) && !mFactSheetData.optString("alpha").equals("null", true)) {
            val mAlphaValue = mFactSheetData.optString("alpha")
            tv_alpha_value.text = String.format("%.2f", mAlphaValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("sharpRatio")) && !mFactSheetData.optString("sharpRatio").equals("null", true)) {
            val mSharpRatioValue = mFactSheetData.optString("sharpRatio")
            tv_sharp_value.text = String.format("%.2f", mSharpRatioValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("mean")) && !mFactSheetData.optString("mean").equals("null", true)) {
            val mMeanValue = mFactSheetData.optString("mean")
            tv_mean_value.text = String.format("%.2f", mMeanValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("standardDev")) && !mFactSheetData.optString("standardDev").equals("null", true)) {
            val mStdDevValue = mFactSheetData.optString("standardDev")
            tv_std_dev_value.text = String.format("%.2f", mStdDevValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("beta")) && !mFactSheetData.optString("beta").equals("null", true)) {
            val mBetaValue = mFactSheetData.optString("beta")
            tv_beta_value.text = String.format("%.2f", mBetaValue.toFloat())
        }
        // Return periods share one pattern: a value containing a minus sign is coloured red and
        // any other value green, then the number is shown with two decimals, so "-0.456" becomes a
        // red "-0.46". The sign check runs on the raw text before rounding, so "-0.001" shows as a
        // red "-0.00".
        if (!TextUtils.isEmpty(mFactSheetData.optString("1Day")) && !mFactSheetData.optString("1Day").equals("null", true)) {
            val mDayValue = mFactSheetData.optString("1Day")
            if (mDayValue.contains("-")) {
                tv_1_day_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_1_day_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOnDayValue = mFactSheetData.optString("1Day")
            tv_1_day_value.text = String.format("%.2f", mOnDayValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("30Day")) && !mFactSheetData.optString("30Day").equals("null", true)) {
            val m30Value = mFactSheetData.optString("30Day")
            if (m30Value.contains("-")) {
                tv_30_day_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_30_day_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val m30DayValue = mFactSheetData.optString("30Day")
            tv_30_day_value.text = String.format("%.2f", m30DayValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("3Month")) && !mFactSheetData.optString("3Month").equals("null", true)) {
            val mThreeMonthValue = mFactSheetData.optString("3Month")
            if (mThreeMonthValue.contains("-")) {
                tv_3_month_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_3_month_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOnMonthValue = mFactSheetData.optString("3Month")
            tv_3_month_value.text = String.format("%.2f", mOnMonthValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("6Month")) && !mFactSheetData.optString("6Month").equals("null", true)) {
            val m6MonthValue = mFactSheetData.optString("6Month")
            if (m6MonthValue.contains("-")) {
                tv_6_month_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_6_month_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOnMonth6Value = mFactSheetData.optString("6Month")
            tv_6_month_value.text = String.format("%.2f", mOnMonth6Value.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("1Year")) && !mFactSheetData.optString("1Year").equals("null", true)) {
            val mMonthValue = mFactSheetData.optString("1Year")
            if (mMonthValue.contains("-")) {
                tv_1_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_1_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOneYearValue = mFactSheetData.optString("1Year")
            tv_1_year_value.text = String.format("%.2f", mOneYearValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("2Year")) && !mFactSheetData.optString("2Year").equals("null", true)) {
            val mTwoYearValue = mFactSheetData.optString("2Year")
            if (mTwoYearValue.contains("-")) {
                tv_2_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_2_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOnTwoYearValue = mFactSheetData.optString("2Year")
            tv_2_year_value.text = String.format("%.2f", mOnTwoYearValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("3Year")) && !mFactSheetData.optString("3Year").equals("null", true)) {
            val mThreeYearValue = mFactSheetData.optString("3Year")
            if (mThreeYearValue.contains("-")) {
                tv_3_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_3_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOneTwoYearValue = mFactSheetData.optString("3Year")
            tv_3_year_value.text = String.format("%.2f", mOneTwoYearValue.toFloat())
        }
        if (!TextUtils.isEmpty(mFactSheetData.optString("5Year")) && !mFactSheetData.optString("5Year").equals("null", true)) {
            val mFiveYearValue = mFactSheetData.optString("5Year")
            if (mFiveYearValue.contains("-")) {
                tv_5_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_5_year_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOneFiveYearValue = mFactSheetData.optString("5Year")
            tv_5_year_value.text = String.format("%.2f", mOneFiveYearValue.toFloat())
        }
        // The ten-year figure follows the same pattern but writes to tv_10_year_label_value.
        if (!TextUtils.isEmpty(mFactSheetData.optString("10Year")) && !mFactSheetData.optString("10Year").equals("null", true)) {
            val mFiveYearValue = mFactSheetData.optString("10Year")
            if (mFiveYearValue.contains("-")) {
                tv_10_year_label_value.setTextColor(ContextCompat.getColor(this, R.color.colorFactSheetRed))
            } else {
                tv_10_year_label_value.setTextColor(ContextCompat.getColor(this, R.color.colorVerifiedGreen))
            }
            val mOneFiveYearValue = mFactSheetData.optString("10Year")
            tv_10_year_label_value.text = String.format("%.2f", mOneFiveYearValue.toFloat())
        }
        // A calendar array that is present but empty shows a no-data snackbar anchored on a return
        // field; a missing array changes nothing.
        if (mCalendarReturnArray != null) {
            for (i in 0 until mCalendarReturnArray.length()) {
                val mCalendarObject = mCalendarReturnArray.getJSONObject(i)
                mCalendarReturnList.add(mCalendarObject)
            }
            if (mCalendarReturnList.size > 0) {
                mFactSheetCalendarAdapter.setAdapter(mCalendarReturnList)
            } else {
                UtilityKotlin.onSnackFailureWithoutAction(tv_5_year_value, getString(R.string.no_data_available), this)
            }
        }
        // Holdings always start in the collapsed state of at most six rows.
        if (mTopHoldingArray != null) {
            for (i in 0 until mTopHoldingArray.length()) {
                val mHoldingObject = mTopHoldingArray.getJSONObject(i)
                mTopHoldingList.add(mHoldingObject)
            }
            updateTopHolding(mTopHoldingList, false)
        }
        // The toggle keeps no flag. It reads its own label, so "view more" expands to the full
        // list and switches the label to "view less", and the reverse. The listener captures this
        // call's holdings list, so a later details response installs a new listener holding the
        // new list.
        tv_view_more.setOnClickListener {
            if (tv_view_more.text.toString().equals(getString(R.string.view_more), true)) {
                updateTopHolding(mTopHoldingList, true)
                 tv_view_more.text = getString(R.string.view_less)
            } else {
                updateTopHolding(mTopHoldingList, false)
                tv_view_more.text = getString(R.string.view_more)
            }

        }
    }

    /**
     * Shows either every holding or at most the first six. Example: ten holdings collapsed show
     * indices 0 to 5, while four holdings collapsed show all four.
     */
    private fun updateTopHolding(mTopHoldingList: ArrayList<JSONObject>, hasShowAll: Boolean) {

        if (hasShowAll) {
            mFactSheetHoldingAdapter.setAdapter(mTopHoldingList)
        } else {
            if (mTopHoldingList.size > 6) {
                val list = ArrayList<JSONObject>()
                for (i in 0..5) {
                    list.add(mTopHoldingList[i])
                }
                mFactSheetHoldingAdapter.setAdapter(list)
            } else {
                mFactSheetHoldingAdapter.setAdapter(mTopHoldingList)
            }
        }


    }

    /**
     * Redraws the chart from the cached history, keeping only the points whose navDate is at or
     * after the moment that lies month months before now. Points keep the order of the server
     * array. A navDate that fails to parse throws out of the loop into the catch, so the chart
     * keeps its previous content.
     */
    private fun getDataByDuration(month: Int) {
        try {
            val mFilteredList = ArrayList<JSONObject>()
            // The pattern reads the trailing Z as a literal letter rather than a zone, so dates
            // are interpreted in the device's default time zone.
            val outputDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val cal: Calendar = Calendar.getInstance()
            // Example: month 12 moves the calendar back one year from now; a point dated one day
            // after that cutoff is kept, and one dated one day before is dropped.
            cal.add(Calendar.MONTH, -month)
            val mCurrentTimeStamp = cal.getTime()
            println(outputDateFormat.format(mCurrentTimeStamp))
            val currentTimeStamp = mCurrentTimeStamp.time
            val mArrayLength = mJSONArrayFiveYearMonthScheme.length()
            for (i in 0 until mArrayLength) {
                val mApiOBject = mJSONArrayFiveYearMonthScheme.optJSONObject(i)
                val string = mApiOBject.optString("navDate")
                val mFilterDateFormat = outputDateFormat.parse(string)
                val mTimeStamp = mFilterDateFormat?.time
                // A null parse result is skipped rather than added.
                if (mTimeStamp != null && mTimeStamp >= currentTimeStamp) {
                    mFilteredList.add(mApiOBject)
                }
            }
            val sortedAscending = mFilteredList
            setLineGraph(sortedAscending)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Configures the NAV chart and installs the data. The left-axis minimum of zero set here is
     * overwritten by generateDataLine whenever there are points, because the data is generated
     * after this line runs. A new marker view is created on every redraw.
     */
    private fun setLineGraph(graphList: List<JSONObject>) {
        val description = lc_scheme_comparison.description
        description.isEnabled = false
        lc_scheme_comparison.setDrawGridBackground(false)
        lc_scheme_comparison.getAxisLeft().setDrawGridLines(false)
        lc_scheme_comparison.getXAxis().setDrawGridLines(false)
        lc_scheme_comparison.setPinchZoom(true)
        lc_scheme_comparison.setDoubleTapToZoomEnabled(true)
        lc_scheme_comparison.setScaleEnabled(true)
        val legend = lc_scheme_comparison.legend
        legend.isWordWrapEnabled = true
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.xEntrySpace = 7f
        legend.yEntrySpace = 0f
        legend.yOffset = 8f
        mMarkerView = FactSheetMarkerView(this, R.layout.factsheet_graph_marker)

        mMarkerView?.setChartView(lc_scheme_comparison) // For bounds control
        lc_scheme_comparison.marker = mMarkerView // Set the marker to the chart
        val xAxis = lc_scheme_comparison.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setAvoidFirstLastClipping(true)
        // X values are positions in the filtered list, so this formatter turns position 3 into the
        // formatted navDate of the fourth entry of the shared sheetDataList; positions outside
        // that list get an empty label. It reads the list when the axis is drawn, after
        // generateDataLine has refilled it.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                if (index < 0 || index >= AppApplication.sheetDataList.size) {
                    return ""
                }
                val navDate = (AppApplication.sheetDataList[index] as JSONObject).optString("navDate")
                return UtilityKotlin.formatApiStringDate(navDate).toString()
            }
        }
        val leftAxis = lc_scheme_comparison.axisLeft
        leftAxis.setLabelCount(5, false)
        leftAxis.axisMinimum = 0f
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return String.format("%.2f", value)
            }
        }
        val rightAxis: YAxis = lc_scheme_comparison.axisRight
        rightAxis.setDrawLabels(false)
        rightAxis.isEnabled = false
        // The chart is made visible only after its data is set, and animateX draws it from left to
        // right over 1000 ms.
        lc_scheme_comparison.data = generateDataLine(graphList)
        lc_scheme_comparison.animateX(1000)
        lc_scheme_comparison.isHighlightPerTapEnabled = true
        lc_scheme_comparison.isHighlightPerDragEnabled = true
        lc_scheme_comparison.visibility = View.VISIBLE
    }

    /**
     * Marks the 3-year button as selected and the 1- and 5-year buttons as unselected. The three
     * select methods differ only in which button is highlighted, and none of them touches the max
     * button.
     */
    private fun on3YearSelect() {
        tv_3_yr.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        tv_3_yr.background = ContextCompat.getDrawable(this, R.drawable.selected_factsheet_year)
        tv_1_yr.setTextColor(ContextCompat.getColor(this, R.color.fatcheetTextColor))
        tv_1_yr.background = ContextCompat.getDrawable(this, R.drawable.unselected_factsheeet_year)
        tv_5_yr.setTextColor(ContextCompat.getColor(this, R.color.fatcheetTextColor))
        tv_5_yr.background = ContextCompat.getDrawable(this, R.drawable.unselected_factsheeet_year)

    }

    private fun on1YearSelect() {
        tv_1_yr.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        tv_1_yr.background = ContextCompat.getDrawable(this, R.drawable.selected_factsheet_year)
        tv_3_yr.setTextColor(ContextCompat.getColor(this, R.color.fatcheetTextColor))
        tv_3_yr.background = ContextCompat.getDrawable(this, R.drawable.unselected_factsheeet_year)
        tv_5_yr.setTextColor(ContextCompat.getColor(this, R.color.fatcheetTextColor))
        tv_5_yr.background = ContextCompat.getDrawable(this, R.drawable.unselected_factsheeet_year)
    }

    private fun on5YearSelect() {
        tv_5_yr.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        tv_5_yr.background = ContextCompat.getDrawable(this, R.drawable.selected_factsheet_year)
        tv_1_yr.setTextColor(ContextCompat.getColor(this, R.color.fatcheetTextColor))
        tv_1_yr.background = ContextCompat.getDrawable(this, R.drawable.unselected_factsheeet_year)
        tv_3_yr.setTextColor(ContextCompat.getColor(this, R.color.fatcheetTextColor))
        tv_3_yr.background = ContextCompat.getDrawable(this, R.drawable.unselected_factsheeet_year)

    }

    /**
     * Turns the filtered points into one purple line named "NAV", with x as the position in the
     * list and y as the parsed nav. It also replaces the app-wide GNavList and sheetDataList with
     * these entries and objects, and the axis formatter reads sheetDataList. For an empty list, or
     * when any nav fails to parse, no data set is added and the shared lists keep their old
     * contents, so the chart receives empty data.
     */
    private fun generateDataLine(graphDataList: List<JSONObject>): LineData {
        val dataSets = java.util.ArrayList<ILineDataSet>()
        val mNavFloatList = ArrayList<Float>()
        try {
            val mNavValues = java.util.ArrayList<Entry>()
            val mMainList = java.util.ArrayList<JSONObject>()
            if (!graphDataList.isEmpty()) {
                for (i in graphDataList.indices) {
                    val mSubObject = graphDataList[i]
                    mMainList.add(mSubObject)
                    val nav: String = mSubObject.optString("nav")
                    val navValue = nav.toFloat()
                    mNavValues.add(Entry(i.toFloat(), navValue))
                    mNavFloatList.add(nav.toFloat())
                    if (i == graphDataList.size - 1) {
                        // start the y axis 10% below the lowest NAV
                        val mFinalNav = Collections.min(mNavFloatList)
                        val yAxis = lc_scheme_comparison.axisLeft
                        // Example: a lowest NAV of 50.0 gives an axis minimum of 50 - 5 = 45.0.
                        // The minimum is computed once, on the last point, when the running list
                        // holds every value.
                        yAxis.axisMinimum = mFinalNav - (mFinalNav * 10 / 100)
                    }

                }
                AppApplication.GNavList.clear()
                AppApplication.sheetDataList.clear()
                AppApplication.GNavList.addAll(mNavValues)
                AppApplication.sheetDataList.addAll(mMainList)
                val navDataSet = LineDataSet(mNavValues, "NAV")
                navDataSet.lineWidth = 1.5f
                navDataSet.circleRadius = 1.5f
                navDataSet.color = ContextCompat.getColor(this, R.color.colorPurple)
                navDataSet.highLightColor = ContextCompat.getColor(this, R.color.colorPurple)
                // Transparent circle and hole colours hide the point markers while the line stays
                // visible, and no values are printed beside the points.
                navDataSet.setCircleColor(ContextCompat.getColor(this, R.color.colorTransparent))
                navDataSet.setCircleHoleColor(ContextCompat.getColor(this, R.color.colorTransparent))
                navDataSet.setDrawValues(false)
                dataSets.add(navDataSet)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LineData(dataSets)
    }

    /**
     * Offered when a storage permission is permanently denied, because the system prompt can no
     * longer be shown for it. The positive button cancels the dialog and opens this app's page in
     * system settings.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS") { dialog, _ ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }
        builder.show()
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package: URI built from this app's package name makes the application-details settings
        // screen open on this app; the screen is started with request code 101.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * Asks for read and write storage together. When both are granted, a toast appears and the PDF
     * request runs with the current mFromDate and today's date. Any permanent denial opens the
     * settings dialog, while an ordinary denial does nothing. A rationale request just continues
     * the system prompt. Dexter errors show a short toast. onSameThread delivers the callbacks on
     * the calling main thread, so they can touch views.
     */
    private fun requestStoragePermission() {

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            Toast.makeText(applicationContext, "All permissions are granted!", Toast.LENGTH_SHORT).show()
                            callGetFactSheetPdfApi(mSchemeId, mFromDate, UtilityKotlin.getCurrentDate())
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?,
                                                                    token: PermissionToken) {
                        token.continuePermissionRequest()
                    }
                })
                .withErrorListener {
                    Toast.makeText(applicationContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                }
                .onSameThread()
                .check()

    }

    /**
     * Shows the post-download dialog titled with the scheme name. The textView31 button shares the
     * PDF through a chooser, and the textView36 button opens it in a PDF viewer when type is
     * "pdf"; both need a non-null file. File access goes through a FileProvider content URI with
     * read permission granted, which requires a provider declared with the authority packageName +
     * ".fileprovider".
     */
    fun showFactSheetDialog(context: Context, type: String, file: File?) {
        val mBuilder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        mBuilder.setView(dialogView)

        val alertDialog = mBuilder.create()
        val tvDialogTitle = dialogView.findViewById<TextView>(R.id.tv_dialog_title)
        val tvDialogNo = dialogView.findViewById<TextView>(R.id.textView31)
        val tvDialogYes = dialogView.findViewById<TextView>(R.id.textView36)
        tvDialogTitle.text = mSchemeName
        tvDialogTitle.isSelected = true
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvDialogNo.setOnClickListener {
            alertDialog.dismiss()
            // The dialog is dismissed first, then the share chooser starts with the PDF attached
            // as a stream.
            val uri = FileProvider.getUriForFile(baseContext, packageName + ".fileprovider", file!!)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/pdf"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "Share with"))
        }
        tvDialogYes.setOnClickListener {
            if (type == "pdf") {
                val uri =
                        FileProvider.getUriForFile(
                                baseContext,
                                packageName + ".fileprovider",
                                file!!
                        )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user
                // leaves it. When no installed app handles PDFs, a toast explains this instead of
                // the activity launch failing.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                            this@FactSheetActivity,
                            getString(R.string.txt_no_pdf_viewer_installed),
                            Toast.LENGTH_LONG
                    )
                            .show()

                }
            }
            alertDialog.dismiss()

        }
        alertDialog.show()
    }

    /**
     * Reuses the PDF dialog layout and relabels it as a login prompt with cancel and login buttons
     * and a logout icon; cancel only dismisses the dialog.
     */
    fun showLoginDialog(context: Context) {
        val mBuilder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        mBuilder.setView(dialogView)
        val alertDialog = mBuilder.create()
        val tvDialogTitle = dialogView.findViewById<TextView>(R.id.tv_dialog_title)
        val tvDialogNo = dialogView.findViewById<TextView>(R.id.textView31)
        val tvDialogYes = dialogView.findViewById<TextView>(R.id.textView36)
        val tvDialogContent = dialogView.findViewById<TextView>(R.id.textView30)
        val imageView = dialogView.findViewById<ImageView>(R.id.imageView15)
        tvDialogTitle.text = getString(R.string.alert)
        tvDialogNo.text = getString(R.string.txt_cancel)
        tvDialogYes.text = getString(R.string.login)
        tvDialogContent.text = getString(R.string.login_dailog_msg)
        imageView.setImageResource(R.mipmap.logout)
        tvDialogTitle.isSelected = true
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvDialogNo.setOnClickListener {
            alertDialog.dismiss()
        }
        tvDialogYes.setOnClickListener {
            // The login target depends on the app_name resource: when it equals one particular
            // value, ignoring case, LoginActivity opens, and otherwise DomainActivity opens. The
            // dialog is dismissed in both cases.
            if (getString(R.string.app_name).equals("Mint", true)) {
                val loginIntent = Intent(this@FactSheetActivity, LoginActivity::class.java)
                startActivity(loginIntent)
            } else {
                val loginIntent = Intent(this@FactSheetActivity, DomainActivity::class.java)
                startActivity(loginIntent)
            }
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Requests the scheme details. The URL host is the session's broker domain, or the demo host
     * when that domain is empty. The endpoint is the open one for users not logged in, the broker
     * one for broker logins, and the standard one otherwise, giving six combinations. A shimmer
     * placeholder runs until a response or error arrives.
     */
    private fun callGetFactSheetDataApi(mSchemeId: String) {
        shimmer_view_container_fact_sheet.startShimmerAnimation()
        shimmer_view_container_fact_sheet.visibility = View.VISIBLE
        var url = ""
        if (!TextUtils.isEmpty(mSession?.userBrokerDomain)) {
            if (!mSession!!.hasLoging) {
                url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_OPEN_DATA + "?schemeId=" + mSchemeId
            } else {
                url = if (mSession!!.loginType == "broker") {
                    "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_BROKER_DATA + "?schemeId=" + mSchemeId
                } else {
                    "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_DATA + "?schemeId=" + mSchemeId
                }
            }
        } else {
            if (!mSession!!.hasLoging) {
                url = "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_OPEN_DATA + "?schemeId=" + mSchemeId
            } else {
                url = if (mSession!!.loginType == "broker") {
                    "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_BROKER_DATA + "?schemeId=" + mSchemeId
                } else {
                    "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_DATA + "?schemeId=" + mSchemeId
                }
            }
        }
        val stringRequest = FactSheetDataStringRequest(this, url, Request.Method.GET, url,
                Response.Listener { response ->
                    try {
                        val mFactSheetJsonObject = JSONObject(response)
                        // Every parsed response is logged under the standard endpoint constant,
                        // whichever of the three endpoints was called, and the request text is the
                        // fixed marker "GET REQUEST URL".
                        insertApiData(url, "GET REQUEST URL", mFactSheetJsonObject.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_FACT_SHEET_DATA)
                        shimmer_view_container_fact_sheet.stopShimmerAnimation()
                        shimmer_view_container_fact_sheet.visibility = View.GONE
                        // Status 0 means success: result.data then fills the screen, and a missing
                        // data object leaves the screen unfilled. Any other status shows the
                        // server's message in a snackbar.
                        val mStatus = mFactSheetJsonObject.optInt("status")
                        if (mStatus == 0) {
                            val mResultObject = mFactSheetJsonObject.optJSONObject("result")
                            val mFactSheetObject = mResultObject?.optJSONObject("data")
                            if (mFactSheetObject != null) {
                                setUpFactSheetUiData(mFactSheetObject)
                            }
                        } else {
                            UtilityKotlin.onSnackFailure(rv_top_holding, mFactSheetJsonObject.optString("message"), this@FactSheetActivity)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    shimmer_view_container_fact_sheet.stopShimmerAnimation()
                    shimmer_view_container_fact_sheet.visibility = View.GONE
                    // An error that carries a body shows that body text as the snackbar message,
                    // and a connection failure shows the no-internet text. Other errors, such as a
                    // timeout without a response, only hide the shimmer.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorData = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorVolley = VolleyError(errorData)
                        try {
                            UtilityKotlin.onSnackFailure(appbar, errorVolley.message.toString(), this@FactSheetActivity)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(appbar, resources.getString(R.string.no_internet), this@FactSheetActivity)
                    }
                })

        // Each attempt gets a 50-second timeout. A 401 response opens the session-expired dialog
        // and ends the request.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Because retry always rethrows, Volley makes no second attempt for any error; the
                // 401 branch only adds the app-wide dialog before rethrowing.
                val code = error.networkResponse?.statusCode
                if (code == 401) {
                    (application as AppApplication).showCommonDailog(this@FactSheetActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The details request goes through the app-wide queue from AppApplication, not the private
        // graph queue.
        val queue = AppApplication.requestQueue(this)
        queue.add(stringRequest)
    }

    /**
     * Requests the NAV history with the same six host and endpoint combinations as the details
     * call. The parameters are schid, a fromDate from UtilityKotlin.getDataByDuration(60), today's
     * date, and componentForLoader=NavGraph. Unlike the details call, this response is not written
     * to the local log.
     */
    private fun callGetFactSheetGraphDataApi(mSchemeId: String) {
        shimmer_view_container_graph.startShimmerAnimation()
        shimmer_view_container_graph.visibility = View.VISIBLE
        var url = ""
        if (!TextUtils.isEmpty(mSession?.userBrokerDomain)) {
            if (!mSession!!.hasLoging) {
                url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_OPEN_GRAPH_DATA + "?schid=" + mSchemeId + "&fromDate=" + UtilityKotlin.getDataByDuration(60) + "&toDate=" + UtilityKotlin.getCurrentDate() + "&componentForLoader=NavGraph"
            } else {
                url = if (mSession!!.loginType == "broker") {
                    "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_GRAPH_BROKER_DATA + "?schid=" + mSchemeId + "&fromDate=" + UtilityKotlin.getDataByDuration(60) + "&toDate=" + UtilityKotlin.getCurrentDate() + "&componentForLoader=NavGraph"
                } else {
                    "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_GRAPH_DATA + "?schid=" + mSchemeId + "&fromDate=" + UtilityKotlin.getDataByDuration(60) + "&toDate=" + UtilityKotlin.getCurrentDate() + "&componentForLoader=NavGraph"
                }
            }
        } else {
            if (!mSession!!.hasLoging) {
                url = "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_OPEN_GRAPH_DATA + "?schid=" + mSchemeId + "&fromDate=" + UtilityKotlin.getDataByDuration(60) + "&toDate=" + UtilityKotlin.getCurrentDate() + "&componentForLoader=NavGraph"
            } else {
                url = if (mSession!!.loginType == "broker") {
                    "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_GRAPH_BROKER_DATA + "?schid=" + mSchemeId + "&fromDate=" + UtilityKotlin.getDataByDuration(60) + "&toDate=" + UtilityKotlin.getCurrentDate() + "&componentForLoader=NavGraph"
                } else {
                    "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_GRAPH_DATA + "?schid=" + mSchemeId + "&fromDate=" + UtilityKotlin.getDataByDuration(60) + "&toDate=" + UtilityKotlin.getCurrentDate() + "&componentForLoader=NavGraph"
                }
            }
        }

        val stringRequest = FactSheetGraphDataStringRequest(this, url, Request.Method.GET, url,
                Response.Listener { response ->
                    try {
                        val mFactSheetJsonObject = JSONObject(response)

                        shimmer_view_container_graph.stopShimmerAnimation()
                        shimmer_view_container_graph.visibility = View.GONE
                        val mStatus = mFactSheetJsonObject.optInt("status")
                        // On status 0, the returned history replaces the cached array and is drawn
                        // with the 60-month filter, which matches the five-year highlight set by
                        // the details response.
                        if (mStatus == 0) {
                            val mResultObject = mFactSheetJsonObject.optJSONObject("result")
                            if (mResultObject != null) {
                                mJSONArrayFiveYearMonthScheme = mResultObject.optJSONArray("data")
                                getDataByDuration(60)
                            }
                        } else {
                            UtilityKotlin.onSnackFailure(rv_top_holding, mFactSheetJsonObject.optString("message"), this@FactSheetActivity)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    shimmer_view_container_graph.stopShimmerAnimation()
                    shimmer_view_container_graph.visibility = View.GONE
                    // Errors are reported the same way as for the details request.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorData = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorVolley = VolleyError(errorData)
                        try {
                            UtilityKotlin.onSnackFailure(appbar, errorVolley.message.toString(), this@FactSheetActivity)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(appbar, resources.getString(R.string.no_internet), this@FactSheetActivity)
                    }
                })

        // Same single-attempt policy as the details request: a 50-second timeout, every error
        // rethrown, and a 401 also showing the session-expired dialog.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val code = error.networkResponse?.statusCode
                if (code == 401) {
                    (application as AppApplication).showCommonDailog(this@FactSheetActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // The queue is created once and reused by later calls until onDestroy stops it.
        if (mGraphQueue == null) mGraphQueue = Volley.newRequestQueue(this)
        mGraphQueue?.add(stringRequest)
    }

    /**
     * Downloads the fact sheet PDF for the given range. It uses the same six host and endpoint
     * choices, with schid, navGraphFromDate and navGraphToDate as parameters. While the request
     * runs, the download icon is hidden and a spinner is shown, so no second download can start;
     * both the success and error paths restore them.
     */
    private fun callGetFactSheetPdfApi(mSchemeId: String, mFromDate: String, mToDate: String) {
        loading_spinner_pdf.smoothToShow()
        iv_factsheet_download.visibility = View.GONE
        var url = ""
        if (!TextUtils.isEmpty(mSession?.userBrokerDomain)) {
            if (!mSession!!.hasLoging) {
                url = "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_OPEN_PDF_DATA + "?schid=" + mSchemeId + "&navGraphFromDate=" + mFromDate + "&navGraphToDate=" + mToDate
            } else {
                url = if (mSession!!.loginType == "broker") {
                    "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACt_SHEET_BROKER_PDF + "?schid=" + mSchemeId + "&navGraphFromDate=" + mFromDate + "&navGraphToDate=" + mToDate
                } else {
                    "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACt_SHEET_PDF + "?schid=" + mSchemeId + "&navGraphFromDate=" + mFromDate + "&navGraphToDate=" + mToDate
                }
            }
        } else {
            if (!mSession!!.hasLoging) {
                url = "https://demo" + mSession!!.hostingPath + Config.GET_FACT_SHEET_OPEN_PDF_DATA + "?schid=" + mSchemeId + "&navGraphFromDate=" + mFromDate + "&navGraphToDate=" + mToDate
            } else {
                url = if (mSession!!.loginType == "broker") {
                    "https://demo" + mSession!!.hostingPath + Config.GET_FACt_SHEET_BROKER_PDF + "?schid=" + mSchemeId + "&navGraphFromDate=" + mFromDate + "&navGraphToDate=" + mToDate
                } else {
                    "https://demo" + mSession!!.hostingPath + Config.GET_FACt_SHEET_PDF + "?schid=" + mSchemeId + "&navGraphFromDate=" + mFromDate + "&navGraphToDate=" + mToDate
                }
            }
        }
        // The whole URL is decoded as form-encoded text before sending, so an escape such as %20
        // anywhere in it becomes a space, and a literal plus sign becomes a space too.
        url = URLDecoder.decode(url, "UTF-8")
        val stringRequest = FactSheetPdfRequest(this, url, Request.Method.GET, url,
                Response.Listener { response ->
                    loading_spinner_pdf.smoothToHide()
                    iv_factsheet_download.visibility = View.VISIBLE
                    // A null body only restores the icon, with no file and no message.
                    if (response != null) {
                        try {
                            // The file goes into a fixed subfolder of the public Downloads
                            // directory, created on first use. The name is "factsheet" plus the
                            // current time in milliseconds, so each download makes a new file
                            // rather than overwriting an earlier one.
                            val mPathString = StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()).append("/Mint_Factsheets/").toString()
                            val f = File(mPathString)
                            if (!f.isDirectory) {
                                f.mkdirs()
                            }
                            val cal = Calendar.getInstance()
                            val millis = cal.getTime().time
                            val pdfname = "factsheet" + millis + ".pdf"
                            val pdffile = File(f, pdfname)
                            // The bytes are written in one call and the stream closed. Any
                            // exception while creating or writing the file is logged under
                            // KEY_ERROR, and no dialog appears.
                            pdffile.createNewFile()
                            val fos = FileOutputStream(pdffile)
                            fos.write(response)
                            fos.close()
                            // Only a fully written file reaches the open-or-share dialog.
                            showFactSheetDialog(this@FactSheetActivity, "pdf", pdffile)

                        } catch (e: Exception) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE")
                            e.printStackTrace()
                        }
                    }
                },
                Response.ErrorListener { error ->
                    loading_spinner_pdf.smoothToHide()
                    iv_factsheet_download.visibility = View.VISIBLE
                    error.printStackTrace()
                    // Errors are reported like the JSON requests, and the stack trace is also
                    // printed.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorData = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorVolley = VolleyError(errorData)
                        try {
                            UtilityKotlin.onSnackFailure(appbar, errorVolley.message.toString(), this@FactSheetActivity)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        UtilityKotlin.onSnackFailure(appbar, resources.getString(R.string.no_internet), this@FactSheetActivity)
                    }
                }, HashMap())

        // Single attempt with a 300000 ms (five-minute) timeout, longer than the 50 seconds of the
        // JSON requests. Every error is rethrown, and a 401 also shows the session-expired dialog.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 300000
            }

            override fun getCurrentRetryCount(): Int {
                return 300000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val code = error.networkResponse?.statusCode
                if (code == 401) {
                    (application as AppApplication).showCommonDailog(this@FactSheetActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error
                }
                throw error
            }
        }
        // Sent on the shared app queue, so onDestroy does not stop this download.
        AppApplication.requestQueue(this).add(stringRequest)

    }
}
