/*
 * Shows a paged, searchable list of schemes ranked by their return over a chosen period, with
 * optional category and fund filters. onCreate builds the period strip and the list, then sends
 * three GET requests at once: the first ranked page, the objective list and the fund list, and the
 * last two feed the filter sheet. Each change of search text, period or filter restarts from page
 * 1 through callTopSchemeApi, which records the page in mCurrentPageNo. Scrolling to the end asks
 * for the next page, guarded by the loading flag; a page-1 reply replaces the rows and later pages
 * are appended. Each successful reply is also written to a local API log through insertApiData.
 * Tapping a row opens the fact sheet, and the buy action opens a profile chooser for the session's
 * exchange, or a login prompt when the user is not logged in.
 */
package lorvabex.common.topscheme

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.topscheme.adapter.ReturnYearTopSchemeAdapter
import lorvabex.common.topscheme.adapter.TopSchemesListAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.common.topscheme.profile.ChooseTopSchemeBseProfileActivity
import lorvabex.common.topscheme.profile.ChooseTopSchemeMfuProfileActivity
import lorvabex.common.topscheme.profile.ChooseTopSchemeNseProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin.onSnackFailure
import lorvabex.utils.UtilityKotlin.onSnackFailureWithoutAction
import lorvabex.utils.UtilityKotlin.onSnackSuccess
import kotlinx.android.synthetic.main.activity_top_scheme.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener, OnTopSchemeClickListener,
    OnBottomFilterClickListener {
    var mRequestCount: Int = 0
    /**
     * True from the moment the scroll listener sends a next-page request until a listener clears
     * it; while it is true, further scroll-end events send nothing.
     */
    private var loading = false
    lateinit var mSession: AppSession
    private lateinit var mBundle: Bundle
    /**
     * Objective id sent as the objectiveid filter. It starts from the objId extra, so the screen
     * can open already filtered, though no chip shows until a filter is chosen in the sheet.
     */
    private var mObjId: String = ""
    private var mToolBarTitile: String = ""
    /**
     * Fund id sent as the fundid filter; an empty value means no fund filter.
     */
    private var mFundId: String = ""
    private var mObjectiveName: String = ""
    /**
     * Scroll measurements refreshed on each downward scroll and used only to detect that the last
     * row is on screen.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private lateinit var mReturnAdapter: ReturnYearTopSchemeAdapter
    private lateinit var mTopSchemeAdapter: TopSchemesListAdapter
    /**
     * initializer sets exactly one of these to true for session codes 1, 2 and 3; for any other
     * code all three stay false. They go into the filters as hasNseCode, hasBseCode and
     * hasMfuCode.
     */
    private var hasNse: Boolean = false
    private var hasBse: Boolean = false
    private var hasMfu: Boolean = false
    /**
     * Period labels for the horizontal strip, filled once by prepareReturnYearData.
     */
    private val mYearReturnList = ArrayList<FactSheetYearReturn>()
    /**
     * Rows of every page loaded so far, in request order; emptied whenever the ranking restarts
     * from page 1.
     */
    private var mTopSchemeList = ArrayList<JSONObject>()
    /**
     * Whole objective response, kept for the filter sheet. It stays empty until that request
     * succeeds and is reset to empty on failure.
     */
    private var mCategoryList: JSONObject = JSONObject()
    /**
     * The result object of the fund response, kept for the filter sheet under the same
     * empty-until-loaded rule.
     */
    private var mFundListObj: JSONObject = JSONObject()
    private lateinit var mTopSchemeFilter: TopSchemeFilter
    /**
     * Server orderBy value, always in the long form such as 1Year; the default matches the 1Y
     * label at index 6 of the period strip.
     */
    private var mSelectedReturn: String = "1Year"
    /**
     * Current search text. A ranking reply is applied only if it was requested with this same
     * text.
     */
    private var mSearchTopScheme: String = ""
    private var mFundName: String = ""
    /**
     * Page of the last ranking request, counted from 1; the scroll listener compares it with the
     * row count to decide whether more pages exist.
     */
    private var mCurrentPageNo: Int = 1
    private var db: ApiDataBase? = null
    /**
     * Records one request URL and its response text in the local API log, tagged "Top Scheme", on
     * the disk I/O executor so the database write stays off the main thread. db is set in
     * onCreate, so this must only run after that.
     */
    private fun insertApiData(
        url: String,
        mRequestType: String,
        mResponse: String,
        mDate: String,
        mEndPoint: String
    ) {
        val mApiData = ApiDataModel(
            url,
            mRequestType,
            mResponse,
            "Top Scheme",
            mDate,
            mEndPoint
        )

        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(mApiData)
        }
    }

    /**
     * Order matters: the layout must be set before any view is touched, db before any reply can be
     * logged, and initializer before the adapters and requests, because it creates mSession, the
     * filter sheet and the return adapter that they use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_scheme)
        db = ApiDataBase.getInstance(applicationContext)
        getDataFromBundle()
        initializer()
        setYearReturnAdapter()
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        setTopSchemeAdapter(mLayoutManager)
        // These three requests run at the same time and finish in any order. The filter sheet
        // reads mFundListObj and mCategoryList, which stay empty until their requests succeed.
        callTopSchemeApi("", mCurrentPageNo, mSelectedReturn)
        callTopSchemeObjectiveApi()
        callTopSchemeFundApi()
        // Listeners are attached last, once both adapters exist, since the chip and scroll
        // handlers call callTopSchemeApi.
        setListener(mLayoutManager)
    }

    /**
     * getStringExtra returns a nullable value, and toString on null yields the text "null";
     * initializer checks for that text when it chooses the toolbar title.
     */
    private fun getDataFromBundle() {
        val intent = intent
        if (intent != null && intent.hasExtra("objId")) {
            mObjId = intent.getStringExtra("objId").toString()
        } else {
            mObjId = ""
        }

        if (intent != null && intent.hasExtra("toolBarTitle")) {
            mToolBarTitile = intent.getStringExtra("toolBarTitle").toString()
        } else {
            mToolBarTitile = ""
        }
    }

    /**
     * Brings the chip strip in line with mObjectiveName and mFundName. The strip is hidden when
     * both are empty, and each chip and its label are shown only when that name is non-empty; for
     * example, a category name with an empty fund name shows the strip with only the category
     * chip.
     */
    private fun filterSelectedUi() {
        if (mObjectiveName.isEmpty() && mFundName.isEmpty()) {
            cl_top_view_top_scheme.visibility = View.GONE
        } else {
            cl_top_view_top_scheme.visibility = View.VISIBLE
            category_chip.isSelected = true
            fund_chip.isSelected = true
        }
        if (!mObjectiveName.isEmpty()) {
            tv_cat_type_label.visibility = View.VISIBLE
            category_chip.text = mObjectiveName
            category_chip.visibility = View.VISIBLE
        } else {
            tv_cat_type_label.visibility = View.GONE
            category_chip.text = ""
            category_chip.visibility = View.GONE
        }
        if (!mFundName.isEmpty()) {
            tv_fund_type_label.visibility = View.VISIBLE
            fund_chip.text = mFundName
            fund_chip.visibility = View.VISIBLE
        } else {
            tv_fund_type_label.visibility = View.GONE
            fund_chip.text = ""
            fund_chip.visibility = View.GONE
        }
        if (!mObjectiveName.isEmpty() && !mFundName.isEmpty()) {
            category_chip.text = mObjectiveName
            tv_cat_type_label.visibility = View.VISIBLE
            category_chip.visibility = View.VISIBLE
            tv_fund_type_label.visibility = View.VISIBLE
            fund_chip.text = mFundName
            fund_chip.visibility = View.VISIBLE
        }
    }

    /**
     * Wires the toolbar buttons, the scroll listener and the close icons on the chips. Each chip
     * close clears the same value both here and in the filter sheet, so the sheet does not restore
     * it when reopened, and then reloads from page 1.
     */
    private fun setListener(mLayoutManager: LinearLayoutManager) {
        iv_back_top_scheme.setOnClickListener { onBackPressed() }
        filter_top_scheme.setOnClickListener {
            // Taps are ignored while the sheet is already attached, because adding a fragment that
            // is already added fails.
            if (mTopSchemeFilter.isAdded) {
                return@setOnClickListener
            } else {
                // The sheet gets whatever lists have arrived so far; a list that is still loading
                // is passed as an empty object.
                mTopSchemeFilter.setFilterData(mFundListObj, mCategoryList)
                mTopSchemeFilter.show(supportFragmentManager, mTopSchemeFilter.tag)
            }

        }

        // Toggles between the search field and the title, then registers the search listeners.
        iv_top_scheme_search.setOnClickListener {
            sv_top_scheme.visibility = if (sv_top_scheme.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }

            tv_toolbar_top_scheme.visibility = if (tv_toolbar_top_scheme.visibility != View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // searchTopScheme runs on every tap and replaces the listeners set by the previous
            // tap.
            searchTopScheme()
        }
        setRecyclerViewScrollListener(mLayoutManager)
        fund_chip.setOnCloseIconClickListener {
            mFundId = ""
            mFundName = ""
            fund_chip.text = ""
            mTopSchemeFilter.mFundId = ""
            mTopSchemeFilter.mFundNameSelected = ""
            // If the category chip is still shown, only the fund chip and its label are hidden;
            // otherwise nothing is left in the strip, so the whole strip is hidden.
            if (category_chip.visibility == View.VISIBLE) {
                fund_chip.visibility = View.GONE
                tv_fund_type_label.visibility = View.GONE
                onSnackSuccess(
                    rv_return_filter,
                    "You have cleared fund filter",
                    this
                )
            } else {
                cl_top_view_top_scheme.visibility = View.GONE
                onSnackSuccess(
                    rv_return_filter,
                    "You have cleared fund filter",
                    this
                )
            }
            // Clearing first and asking for page 1 makes the reply replace the list instead of
            // extending it.
            mTopSchemeList.clear()
            mCurrentPageNo = 1
            callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
        }

        category_chip.setOnCloseIconClickListener {
            mObjId = ""
            mObjectiveName = ""
            category_chip.text = ""
            mTopSchemeFilter.mObjectiveId = ""
            mTopSchemeFilter.mObjectiveNameSelected = ""
            // Mirrors the fund chip handler: only the category chip goes when the fund chip
            // remains, otherwise the whole strip goes.
            if (fund_chip.visibility == View.VISIBLE) {
                category_chip.visibility = View.GONE
                tv_cat_type_label.visibility = View.GONE
                onSnackSuccess(
                    rv_return_filter,
                    "You have cleared category filter",
                    this
                )
            } else {
                cl_top_view_top_scheme.visibility = View.GONE
                onSnackSuccess(
                    rv_return_filter,
                    "You have cleared category filter",
                    this
                )
            }
            mTopSchemeList.clear()
            mCurrentPageNo = 1
            callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
        }

        // Clears both filters at once, here and in the sheet, hides both chips and the strip, then
        // reloads page 1.
        chip_clear_all.setOnCloseIconClickListener {
            mFundId = ""
            fund_chip.text = ""
            fund_chip.visibility = View.GONE
            mFundName = ""
            mObjectiveName = ""
            mObjId = ""
            category_chip.text = ""
            mTopSchemeFilter.mFundId = ""
            mTopSchemeFilter.mFundNameSelected = ""
            mTopSchemeFilter.mObjectiveId = ""
            mTopSchemeFilter.mObjectiveNameSelected = ""
            category_chip.visibility = View.GONE
            cl_top_view_top_scheme.visibility = View.GONE
            onSnackSuccess(
                rv_return_filter,
                "You have cleared all filters",
                this
            )
            mTopSchemeList.clear()
            mCurrentPageNo = 1
            callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
        }
    }

    /**
     * Back first closes the filter sheet when it is on screen; only a second press leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (mTopSchemeFilter.isVisible) {
            mTopSchemeFilter.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Creates the session, the bundle reused for outgoing intents, the filter sheet and the period
     * adapter, then derives the exchange flags and the toolbar title.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        mTopSchemeFilter = TopSchemeFilter(this)
        mReturnAdapter = ReturnYearTopSchemeAdapter(this, mYearReturnList, this)
        // For example, a session code of "2" gives hasBse true and the other two false.
        if (mSession.exchangeNseBseMfu == "1") {
            hasNse = true
            hasBse = false
            hasMfu = false
        } else if (mSession.exchangeNseBseMfu == "2") {
            hasNse = false
            hasBse = true
            hasMfu = false
        } else if (mSession.exchangeNseBseMfu == "3") {
            hasNse = false
            hasBse = false
            hasMfu = true
        }

        // The text "null" comes from getDataFromBundle turning a missing extra into a string.
        if (mToolBarTitile.isEmpty() || mToolBarTitile == "null") {
            tv_toolbar_top_scheme.text = getString(R.string.txt_top_scheme)
        } else {
            tv_toolbar_top_scheme.text = mToolBarTitile
        }
    }

    /**
     * Loads the next page when a downward scroll brings the last row into view. It also hides the
     * filter button while the list scrolls down and shows it again while the list scrolls up.
     */
    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        rv_top_scheme.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loading) {
                        // childCount plus the first visible position reaching itemCount means the
                        // last row is on screen; for 40 rows with 6 visible from position 34, 6 +
                        // 34 = 40.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Only full pages lead to a further request. With page 2 loaded, 40
                            // rows give 40 / 20 = 2, which matches, so page 3 is requested. If
                            // page 3 brings only 5 rows, 45 rows give 2 (2.25 truncated), which no
                            // longer matches 3, so loading stops.
                            if (mCurrentPageNo == (totalItemCount / 20.0).toInt()) {
                                // This is set before the request so that later scroll events
                                // cannot queue the same page twice. Both listeners clear it.
                                loading = true
                                mCurrentPageNo++
                                callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
                            }
                        }
                    }
                }
                if (dy > 0 && filter_top_scheme.visibility == View.VISIBLE) {
                    filter_top_scheme.hide()
                } else if (dy < 0 && filter_top_scheme.visibility != View.VISIBLE) {
                    filter_top_scheme.show()
                }
            }
        })
    }

    /**
     * Puts the query of a search intent delivered to this running screen into the field without
     * submitting it. Setting the query fires onQueryTextChange once searchTopScheme has registered
     * that listener, and that call starts the search.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY).toString()
            sv_top_scheme.setQuery(query, false)
            sv_top_scheme.requestFocus()
        }
    }

    /**
     * Index 6 is "1Y", the label that matches the default "1Year", so the strip opens with the
     * default period in view. The items are added after this call, and the scroll takes effect at
     * the next layout pass.
     */
    private fun setYearReturnAdapter() {
        rv_return_filter.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        (rv_return_filter.layoutManager as LinearLayoutManager).scrollToPosition(6)
        rv_return_filter.adapter = mReturnAdapter
        prepareReturnYearData()
    }

    /**
     * The same layout manager is read by the scroll listener for its row counts.
     */
    private fun setTopSchemeAdapter(mLayoutManager: LinearLayoutManager) {
        rv_top_scheme.layoutManager = mLayoutManager
        mTopSchemeAdapter = TopSchemesListAdapter(this, this)
        rv_top_scheme.adapter = mTopSchemeAdapter
    }

    /**
     * Adds the eleven period labels from shortest to longest; onReturnClick turns each label into
     * the server's orderBy name.
     */
    private fun prepareReturnYearData() {
        var book = FactSheetYearReturn("1D")
        mYearReturnList.add(book)
        book = FactSheetYearReturn("7D")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("15D")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("30D")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("3M")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("6M")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("1Y")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("2Y")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("3Y")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("5Y")
        mYearReturnList.add(book)

        book = FactSheetYearReturn("10Y")
        mYearReturnList.add(book)

        mReturnAdapter.notifyDataSetChanged()

    }

    /**
     * Links the field to this activity's searchable configuration and sets its focus and text
     * listeners.
     */
    private fun searchTopScheme() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        sv_top_scheme.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Losing focus with an empty query folds the search back into the title. Any other focus
        // change, including losing focus with text still typed, keeps the title hidden.
        sv_top_scheme.setOnQueryTextFocusChangeListener { view, hasFocus ->
            if (!view.hasFocus() && sv_top_scheme.query.isEmpty()) {
                tv_toolbar_top_scheme.visibility = View.VISIBLE
                sv_top_scheme.visibility = View.GONE
            } else {
                tv_toolbar_top_scheme.visibility = View.GONE
            }
        }

        sv_top_scheme.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true tells SearchView the submit is handled, so it does not start a search
            // intent of its own; searching happens on each text change instead.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            // Every keystroke clears the list and sends a new request for page 1. A reply to an
            // earlier text is ignored.
            override fun onQueryTextChange(newText: String): Boolean {
                tv_toolbar_top_scheme.visibility = View.GONE
                mSearchTopScheme = newText.toString()
                mTopSchemeList.clear()
                // Passing page 1 also resets mCurrentPageNo, so later scrolling pages through the
                // new results.
                callTopSchemeApi(mSearchTopScheme, 1, mSelectedReturn)
                return true
            }

        })
    }

    /**
     * Converts the tapped label to the server's orderBy name, matching without regard to case; for
     * example "3m" becomes "3Month". A label not in the table is kept as it is.
     */
    override fun onReturnClick(returnChosen: String) {
        mSelectedReturn = returnChosen
        if (returnChosen.equals("1D", true)) {
            mSelectedReturn = "1Day"
        } else if (mSelectedReturn.equals("7D", true)) {
            mSelectedReturn = "7Day"
        } else if (mSelectedReturn.equals("15D", true)) {
            mSelectedReturn = "15Day"
        } else if (mSelectedReturn.equals("30D", true)) {
            mSelectedReturn = "30Day"
        } else if (mSelectedReturn.equals("3M", true)) {
            mSelectedReturn = "3Month"
        } else if (mSelectedReturn.equals("6M", true)) {
            mSelectedReturn = "6Month"
        } else if (mSelectedReturn.equals("1Y", true)) {
            mSelectedReturn = "1Year"
        } else if (mSelectedReturn.equals("2Y", true)) {
            mSelectedReturn = "2Year"
        } else if (mSelectedReturn.equals("3Y", true)) {
            mSelectedReturn = "3Year"
        } else if (mSelectedReturn.equals("5Y", true)) {
            mSelectedReturn = "5Year"
        } else if (mSelectedReturn.equals("10Y", true)) {
            mSelectedReturn = "10Year"
        }

        // With an empty list nothing is requested and a no-data message is shown, but the new
        // period is still stored and used by the next request.
        if (mTopSchemeList.size > 0) {
            mTopSchemeList.clear()
            // The ranking starts again from page 1.
            callTopSchemeApi(mSearchTopScheme, 1, mSelectedReturn)
        } else {
            onSnackFailureWithoutAction(
                rv_return_filter,
                getString(R.string.no_data_available),
                this
            )
        }
    }

    /**
     * Reads the data array of a result object, merges it into mTopSchemeList, then hands the whole
     * list and the period to the adapter and toggles the no-data view.
     */
    private fun setTopSchemeUiData(mTopSchemeData: JSONObject) {
        val mTopSchemeList1 = mTopSchemeData.optJSONArray("data")

        // A first page replaces the rows already held (a new search, period or filter). Later
        // pages are appended, which is how they extend the list.
        if (mTopSchemeList.size > 0 && mCurrentPageNo == 1) {
            mTopSchemeList.clear()
        }

        // A result without a data array changes nothing, not even the no-data view.
        if (mTopSchemeList1 != null) {
            for (i in 0 until mTopSchemeList1.length()) {
                val mTopSchemeObject = mTopSchemeList1.getJSONObject(i)
                mTopSchemeList.add(mTopSchemeObject)
            }

            // Both branches refresh the adapter; an empty list also shows the no-data view and a
            // message.
            if (mTopSchemeList.size > 0) {
                mTopSchemeAdapter.setAdapter(mTopSchemeList, mSelectedReturn)
                ll_ts_no_data_found.visibility = View.GONE
            } else {
                mTopSchemeAdapter.setAdapter(mTopSchemeList, mSelectedReturn)
                ll_ts_no_data_found.visibility = View.VISIBLE
                onSnackFailureWithoutAction(
                    rv_return_filter,
                    getString(R.string.no_data_available),
                    this
                )
            }
        }
    }

    /**
     * Builds a GET request for one page of 20 schemes. The list is ordered by mSelectedReturn in
     * descending order. The filters are sent as a JSON array in the query string, URL-encoded.
     * Calling this also updates mCurrentPageNo to the page
     * requested.
     */
    private fun callTopSchemeApi(mSchemeName: String, page: Int, mSelectedReturn: String) {

        //Create Json For Filter
        mCurrentPageNo = page
        val mRatio = JSONObject()
        val mSchemeNameObj = JSONObject()
        val mCategoryObj = JSONObject()
        val mFundObj = JSONObject()
        val mNseObj = JSONObject()
        val mBseObj = JSONObject()
        val mMfuObj = JSONObject()
        val mFilters = JSONArray()
        // Each filter is a one-key object in a fixed order. For example, search text "abc" with no
        // category or fund and the BSE session gives
        // [{"ratio":"false"},{"schemeNameLike":"abc"},{"objectiveid":""},{"fundid":""},{"hasNseCode":false},{"hasBseCode":true},{"hasMfuCode":false}].
        mRatio.put("ratio", "false")
        mSchemeNameObj.put("schemeNameLike", mSchemeName)
        mCategoryObj.put("objectiveid", mObjId)
        mFundObj.put("fundid", mFundId)
        mNseObj.put("hasNseCode", hasNse)
        mBseObj.put("hasBseCode", hasBse)
        mMfuObj.put("hasMfuCode", hasMfu)
        mFilters.put(mRatio)
        mFilters.put(mSchemeNameObj)
        mFilters.put(mCategoryObj)
        mFilters.put(mFundObj)
        mFilters.put(mNseObj)
        mFilters.put(mBseObj)
        mFilters.put(mMfuObj)
        Log.e("FILTER ARRAY:", mFilters.toString())
        // Encoding keeps the braces, quotes, colons and commas of the JSON from breaking the query
        // string.
        val mFiltersText = URLEncoder.encode(mFilters.toString(), "UTF-8")

        // Later pages show a small loading view below the list, while page 1 shows the shimmer
        // placeholder instead.
        if (page > 1) {
            cl_loading_view.visibility = View.VISIBLE
            loading_top_scheme.smoothToShow()
            shimmer_view_container_top_scheme.stopShimmerAnimation()
            shimmer_view_container_top_scheme.visibility = View.GONE
        } else {
            cl_loading_view.visibility = View.GONE
            loading_top_scheme.smoothToHide()
            shimmer_view_container_top_scheme.startShimmerAnimation()
            shimmer_view_container_top_scheme.visibility = View.VISIBLE
        }

        // The host is the session's broker domain, or demo when that is empty, followed by
        // hostingPath and the endpoint. Without login the open endpoint is used with a domain
        // parameter. With login, the login type "broker" uses the broker endpoint and every other
        // type uses the plain one.
        var url = ""

        if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            url = if (!mSession.hasLoging) {
                "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_DATA}" +
                        "?domain=${mSession.userBrokerDomain}" + "&currentPage=" + page + "&pageSize=20&orderBy=$mSelectedReturn&orderByDesc=true&filters=$mFiltersText"
            } else {
                if (mSession.loginType == "broker") {
                    "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_DATA}" +
                            "?currentPage=" + page + "&pageSize=20&orderBy=$mSelectedReturn&orderByDesc=true&filters=$mFiltersText"
                } else {
                    "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_DATA}" +
                            "?currentPage=" + page + "&pageSize=20&orderBy=$mSelectedReturn&orderByDesc=true&filters=$mFiltersText"
                }
            }
        } else {
            url = if (!mSession.hasLoging) {
                "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_DATA}" +
                        "?domain=demo" + "&currentPage=" + page + "&pageSize=20&orderBy=$mSelectedReturn&orderByDesc=true&filters=$mFiltersText"
            } else {
                if (mSession.loginType == "broker") {
                    "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_DATA}" +
                            "?currentPage=" + page + "&pageSize=20&orderBy=$mSelectedReturn&orderByDesc=true&filters=$mFiltersText"
                } else {
                    "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_DATA}" +
                            "?currentPage=" + page + "&pageSize=20&orderBy=$mSelectedReturn&orderByDesc=true&filters=$mFiltersText"
                }
            }
        }

        val mRequest = TopSchemeApiStringRequest(
            this,
            Request.Method.GET,
            url,
            Response.Listener { response ->
                if (mSchemeName != mSearchTopScheme) return@Listener   // a reply to an earlier search
                // Clearing loading here, and only for a current reply, lets the scroll listener
                // ask for the next page again.
                loading = false
                shimmer_view_container_top_scheme.stopShimmerAnimation()
                shimmer_view_container_top_scheme.visibility = View.GONE
                cl_loading_view.visibility = View.GONE
                loading_top_scheme.smoothToHide()
                try {
                    val mObj = JSONObject(response)
                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        mObj.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TOP_SCHEME_DATA
                    )
                    // Status 0 marks success, with the rows under result. Any other status shows
                    // the server's message and adds no rows.
                    if (mObj.optInt("status") == 0) {
                        val mResultObj = mObj.optJSONObject("result")
                        if (mResultObj != null) {
                            setTopSchemeUiData(mResultObj)
                        }
                    } else {
                        onSnackFailure(rv_return_filter, mObj.optString("message"), this)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                // A failed page can be asked for again by the next scroll to the end.
                if (page > 1 && mCurrentPageNo == page) {
                    loading = false
                    // Only when no newer request has changed mCurrentPageNo. Stepping back one
                    // page keeps the scroll check in step: if page 3 fails with 40 rows loaded,
                    // mCurrentPageNo returns to 2, 40 / 20 = 2 matches again, and the next scroll
                    // to the end asks for page 3 once more.
                    mCurrentPageNo = page - 1
                }
                shimmer_view_container_top_scheme.stopShimmerAnimation()
                shimmer_view_container_top_scheme.visibility = View.GONE
                cl_loading_view.visibility = View.GONE
                loading_top_scheme.smoothToHide()
                // A response body, if any, is shown as the message text. Without a body only a
                // lost connection is reported, and other errors such as timeouts show nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorData = error.networkResponse.data
                    val mError = VolleyError(String(errorData))
                    try {
                        onSnackFailure(
                            rv_return_filter,
                            mError.message.toString(),
                            this
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        onSnackFailure(
                            rv_return_filter,
                            resources.getString(R.string.no_internet),
                            this
                        )
                    }
                }

            })

        // A 401 response shows the session-expired dialog and ends the request. The 50000 ms
        // timeout applies to every attempt.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null for timeouts and connection failures, which are not a
                // 401.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                // Every error is rethrown, so Volley makes no further attempt and passes the error
                // to the error listener.
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue: RequestQueue = AppApplication.requestQueue(this)
        requestQueue.add(mRequest)
    }

    /**
     * Loads the objective list for the filter sheet, sorted by objective in ascending order. The
     * URL is chosen the same way as in callTopSchemeApi. Unlike the fund request, it stores the
     * whole response object in mCategoryList rather than only its result.
     */
    private fun callTopSchemeObjectiveApi() {
        var url = ""

        if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            url = if (!mSession.hasLoging) {
                "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_OBJ_DATA}" +
                        "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
            } else {
                if (mSession.loginType == "broker") {
                    "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_OBJ_DATA}" +
                            "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
                } else {
                    "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_OBJ_DATA}" +
                            "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
                }
            }
        } else {
            url = if (!mSession.hasLoging) {
                "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_OBJ_DATA}" +
                        "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
            } else {
                if (mSession.loginType == "broker") {
                    "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_OBJ_DATA}" +
                            "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
                } else {
                    "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_OBJ_DATA}" +
                            "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
                }
            }
        }

        val mRequest = TopSchemeObjectiveApiStringRequest(
            this,
            Request.Method.GET,
            url,
            Response.Listener { response ->
                try {
                    val mObj = JSONObject(response)
                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        mObj.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TOP_SCHEME_OBJ_DATA
                    )
                    // Status 0 keeps the whole object for the sheet; any other status empties it
                    // and shows the server's message.
                    if (mObj.optInt("status") == 0) {
                        mCategoryList = mObj
                    } else {
                        mCategoryList = JSONObject()
                        onSnackFailure(rv_return_filter, mObj.optString("message"), this)
                    }
                } catch (e: JSONException) {
                    // Malformed JSON leaves mCategoryList as it was.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mCategoryList = JSONObject()
                // Reports errors the same way as the ranking request.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorData = error.networkResponse.data
                    val mError = VolleyError(String(errorData))
                    try {
                        onSnackFailure(
                            rv_return_filter,
                            mError.message.toString(),
                            this
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        onSnackFailure(
                            rv_return_filter,
                            resources.getString(R.string.no_internet),
                            this
                        )
                    }
                }

            })

        // Same single-attempt policy as the ranking request: every error is rethrown, and a 401
        // first shows the session-expired dialog.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        val requestQueue: RequestQueue = AppApplication.requestQueue(this)
        requestQueue.add(mRequest)
    }

    /**
     * Loads the fund list sorted by name in ascending order and keeps its result object in
     * mFundListObj for the filter sheet; the URL is chosen as in the other two requests.
     */
    private fun callTopSchemeFundApi() {
        var url = ""

        if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            url = if (!mSession.hasLoging) {
                "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_FUND_DATA}" +
                        "?orderBy=name&orderByDesc=false"
            } else {
                if (mSession.loginType == "broker") {
                    "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_FUND_DATA}" +
                            "?orderBy=name&orderByDesc=false"
                } else {
                    "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_FUND_DATA}" +
                            "?orderBy=name&orderByDesc=false"
                }
            }
        } else {
            url = if (!mSession.hasLoging) {
                "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_FUND_DATA}" +
                        "?orderBy=name&orderByDesc=false"
            } else {
                if (mSession.loginType == "broker") {
                    "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_FUND_DATA}" +
                            "?orderBy=name&orderByDesc=false"
                } else {
                    "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_FUND_DATA}" +
                            "?orderBy=name&orderByDesc=false"
                }
            }
        }

        val mRequest = TopSchemeFundApiStringRequest(
            this,
            Request.Method.GET,
            url,
            Response.Listener { response ->
                try {
                    val mObj = JSONObject(response)
                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        mObj.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TOP_SCHEME_FUND_DATA
                    )
                    if (mObj.optInt("status") == 0) {
                        val mFundObjRes = mObj.optJSONObject("result")
                        // A successful response without "result" leaves mFundListObj as it was.
                        if (mFundObjRes != null) {
                            mFundListObj = mFundObjRes
                        }
                    } else {
                        // A failure status empties the list, so the sheet is handed an empty
                        // object instead of an older list.
                        mFundListObj = JSONObject()
                        onSnackFailure(rv_return_filter, mObj.optString("message"), this)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mFundListObj = JSONObject()
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorData = error.networkResponse.data
                    val mError = VolleyError(String(errorData))
                    try {
                        onSnackFailure(
                            rv_return_filter,
                            mError.message.toString(),
                            this
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (error is NoConnectionError) {
                        onSnackFailure(
                            rv_return_filter,
                            resources.getString(R.string.no_internet),
                            this
                        )
                    }
                }

            })

        // Same single-attempt policy as the other two requests.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        }
        val requestQueue: RequestQueue = AppApplication.requestQueue(this)
        requestQueue.add(mRequest)
    }

    /**
     * Builds a two-button alert from a custom layout: cancel only closes it, while the login
     * button opens the login flow and then closes it.
     */
    fun showLoginDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(view)
        val dialog = builder.create()
        val text_head = view.findViewById<TextView>(R.id.tvTitle)
        val txt_cancel = view.findViewById<TextView>(R.id.textView31)
        val text_proceed = view.findViewById<TextView>(R.id.textView36)
        val text_msg = view.findViewById<TextView>(R.id.textView30)
        val image = view.findViewById<ImageView>(R.id.imageView15)
        image.setImageResource(R.mipmap.logout)
        text_head.text = getString(R.string.alert)
        txt_cancel.text = getString(R.string.txt_cancel)
        text_proceed.text = getString(R.string.login)
        text_msg.text = getString(R.string.login_dailog_msg)
        text_head.isSelected = true
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        txt_cancel.setOnClickListener {
            dialog.dismiss()
        }

        text_proceed.setOnClickListener {
            // The app name string picks the target: an app named Mint, in any letter case, goes
            // straight to LoginActivity, and any other name goes to DomainActivity first.
            if (!getString(R.string.app_name).equals("Mint", true)) {
                startActivity(Intent(this, DomainActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Opens the fact sheet with the scheme's id, its name and the whole row as JSON text. mBundle
     * is reused, so each tap overwrites the same keys.
     */
    override fun onTopSchemeNameClick(mSchemeObj: JSONObject) {
        mBundle.putString("schemeId", mSchemeObj.optString("schemeId"))
        mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
        mBundle.putString("dataNfoScheme", mSchemeObj.toString())
        val intent = Intent(this, FactSheetActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    /**
     * Logged-in users go to the profile chooser for the session's exchange code, and a code other
     * than 1, 2 or 3 does nothing. Users who are not logged in get the login dialog.
     */
    override fun onByClick(mSchemeObj: JSONObject) {
        if (mSession.hasLoging) {
            mBundle.putString("schemeId", mSchemeObj.optString("schemeId"))
            mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
            mBundle.putString("dataNfoScheme", mSchemeObj.toString())
            when (mSession.exchangeNseBseMfu) {
                "1" -> {
                    val intent = Intent(this, ChooseTopSchemeNseProfileActivity::class.java)
                    intent.putExtras(mBundle)
                    startActivity(intent)
                }

                "2" -> {
                    val intent = Intent(this, ChooseTopSchemeBseProfileActivity::class.java)
                    intent.putExtras(mBundle)
                    startActivity(intent)
                }

                "3" -> {
                    val intent = Intent(this, ChooseTopSchemeMfuProfileActivity::class.java)
                    intent.putExtras(mBundle)
                    startActivity(intent)
                }
            }
        } else {
            showLoginDialog(this)
        }
    }

    /**
     * Applies the filter sheet's choice: stores both ids and names, updates the chips and reloads
     * page 1. The list is not cleared here; setTopSchemeUiData clears it when the page-1 reply
     * arrives.
     */
    override fun onCategoryClick(
        returnChosenCategory: String,
        mObjectiveNameSelected: String,
        returnChosenFund: String,
        mFundNameSelected: String
    ) {
        mObjId = returnChosenCategory
        mObjectiveName = mObjectiveNameSelected
        mFundId = returnChosenFund
        mFundName = mFundNameSelected
        filterSelectedUi()
        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
    }
}
