/*
 * Provides a screen where typing in the toolbar search box looks up matching schemes, lists them,
 * and sends taps on a row to a fact sheet, a profile chooser or a login prompt. Every text change
 * in the SearchView runs callTopSchemeApi. That method turns the text and the session's exchange
 * flags into a URL-encoded JSON filter array, picks an endpoint from the session's domain, login
 * state and login type, and sends a Volley GET. A reply is checked against mSearchTopScheme, the
 * latest text, before setTopSchemeUiData replaces mSearchSchemeList and hands it to the adapter.
 * initializer must run first, since it sets mSession and the flags the filters read.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.topscheme.adapter.SearchSchemeAdapter
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.common.topscheme.profile.ChooseTopSchemeBseProfileActivity
import lorvabex.common.topscheme.profile.ChooseTopSchemeMfuProfileActivity
import lorvabex.common.topscheme.profile.ChooseTopSchemeNseProfileActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import kotlinx.android.synthetic.main.activity_search_scheme.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

/**
 * The activity is its own OnTopSchemeClickListener, so the adapter built in setTopSchemeAdapter
 * reports name taps and buy taps back to onTopSchemeNameClick and onByClick here.
 */
class SearchSchemeActivity : AppCompatActivity(), OnTopSchemeClickListener {

    private var loading: Boolean = false
    /**
     * Starts at 1 and is written by callTopSchemeApi from its page argument. The query listener
     * passes this field back in, so every search sent from the shown code asks for page 1.
     */
    private var mCurrentPageNo: Int = 1

    /**
     * One Bundle is reused for every row tap. Each tap overwrites the same three keys before the
     * bundle is copied into an Intent.
     */
    private lateinit var mBundle: Bundle
    lateinit var mSession: AppSession
    private lateinit var mSchemeAdapter: SearchSchemeAdapter
    private var mSearchSchemeList = ArrayList<JSONObject>()
    /**
     * Sent as the orderBy query parameter, so results come back sorted by this return period.
     */
    private var mSelectedReturn = "1Year"

    /**
     * Sent unchanged as the objectiveid and fundid filters. Nothing in this class assigns them, so
     * both filters go out as empty strings.
     */
    private var mObjId = ""
    private var mFundId = ""

    /**
     * These three flags become the hasNseCode, hasBseCode and hasMfuCode filters. initializer sets
     * at most one of them to true.
     */
    private var hasNse: Boolean = false
    private var hasBse: Boolean = false
    private var hasMfu: Boolean = false

    /**
     * Holds the newest search text. The response listener compares its request's text with this
     * field to decide whether the reply is still wanted.
     */
    private var mSearchTopScheme = ""

    /**
     * Stays null until onCreateOptionsMenu has inflated the menu.
     */
    private var searchView: SearchView? = null

    var mRequestCount = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_scheme)
        // initializer has to run before the menu is built, because the query listener's requests
        // read mSession and the exchange flags that it sets.
        initializer()
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        setTopSchemeAdapter(mLayoutManager)
    }

    private fun setTopSchemeAdapter(mLayoutManager: LinearLayoutManager) {
        rv_scheme.layoutManager = mLayoutManager
        mSchemeAdapter = SearchSchemeAdapter(this, this)
        rv_scheme.adapter = mSchemeAdapter

    }

    /**
     * Builds the filter list, picks the URL and sends one GET. For example, with text "axis" and
     * exchange code "1", the filter JSON is
     * [{"ratio":"false"},{"schemeNameLike":"axis"},{"objectiveid":""},{"fundid":""},{"hasNseCode":true},{"hasBseCode":false},{"hasMfuCode":false}]
     * before encoding.
     */
    private fun callTopSchemeApi(mSchemeName: String, mPageNO: Int, mSelectedReturnChosen: String) {
        var mTopSchemeUrl = ""
        mCurrentPageNo = mPageNO

        val mFilterObjectTop = JSONObject()
        val mFilterObjectName = JSONObject()
        val mFilterObjectObj = JSONObject()
        val mFilterObjectFund = JSONObject()
        val mFilterObjectNse = JSONObject()
        val mFilterObjectBse = JSONObject()
        val mFilterObjectMFU = JSONObject()

        val mFilterArray = JSONArray()

        mFilterObjectTop.put("ratio", "false")
        mFilterObjectName.put("schemeNameLike", mSchemeName)
        mFilterObjectObj.put("objectiveid", mObjId)
        mFilterObjectFund.put("fundid", mFundId)
        mFilterObjectNse.put("hasNseCode", hasNse)
        mFilterObjectBse.put("hasBseCode", hasBse)
        mFilterObjectMFU.put("hasMfuCode", hasMfu)

        mFilterArray.put(mFilterObjectTop)
        mFilterArray.put(mFilterObjectName)
        mFilterArray.put(mFilterObjectObj)
        mFilterArray.put(mFilterObjectFund)
        mFilterArray.put(mFilterObjectNse)
        mFilterArray.put(mFilterObjectBse)
        mFilterArray.put(mFilterObjectMFU)
        Log.e("FILTER ARRAY:",mFilterArray.toString())
        // URLEncoder uses form encoding, so braces, quotes and colons become %XX escapes and a
        // space in the search text becomes "+".
        val mFilters = URLEncoder.encode(mFilterArray.toString(), "UTF-8")

        // The shimmer placeholder shows only for a first-page load. A later page would keep the
        // current list visible instead.
        if (mPageNO > 1) {
            shimmer_view_container_top_scheme.stopShimmerAnimation()
            shimmer_view_container_top_scheme.visibility = View.GONE
        } else {
            shimmer_view_container_top_scheme.startShimmerAnimation()
            shimmer_view_container_top_scheme.visibility = View.VISIBLE
        }


        // The host comes from the session's broker domain when one is stored, and from the fixed
        // label in the else branch otherwise. Within each branch, the login state and login type
        // choose among the open, broker and general endpoints.
        if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            if (!mSession.hasLoging) {
                // The filters are written into the URL as URL-encoded JSON text.
                // pageSize is fixed at 20, and orderByDesc=true sorts the highest return first.
                mTopSchemeUrl = "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_DATA}?domain=${mSession.userBrokerDomain}&currentPage=$mPageNO&pageSize=20&orderBy=$mSelectedReturnChosen&orderByDesc=true&filters=$mFilters"
            } else {
                // Any logged-in login type other than "broker" falls through to the general
                // GET_TOP_SCHEME_DATA endpoint.
                if (mSession.loginType == "broker") {
                    mTopSchemeUrl = "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_DATA}?currentPage=$mPageNO&pageSize=20&orderBy=$mSelectedReturnChosen&orderByDesc=true&filters=$mFilters"
                } else {
                    mTopSchemeUrl = "https://${mSession.userBrokerDomain}${mSession.hostingPath}${Config.GET_TOP_SCHEME_DATA}?currentPage=$mPageNO&pageSize=20&orderBy=$mSelectedReturnChosen&orderByDesc=true&filters=$mFilters"
                }
            }
        } else {
            if (!mSession.hasLoging) {
                // Only the open-data endpoint carries a domain query parameter. The logged-in
                // endpoints rely on the session cookie set in getHeaders instead.
                mTopSchemeUrl = "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_OPEN_DATA}?domain=demo&currentPage=$mPageNO&pageSize=20&orderBy=$mSelectedReturnChosen&orderByDesc=true&filters=$mFilters"
            } else {
                if (mSession.loginType == "broker") {
                    mTopSchemeUrl = "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_BROKER_DATA}?currentPage=$mPageNO&pageSize=20&orderBy=$mSelectedReturnChosen&orderByDesc=true&filters=$mFilters"
                } else {
                    mTopSchemeUrl = "https://demo${mSession.hostingPath}${Config.GET_TOP_SCHEME_DATA}?currentPage=$mPageNO&pageSize=20&orderBy=$mSelectedReturnChosen&orderByDesc=true&filters=$mFilters"
                }
            }
        }


        val strRequest = object : StringRequest(Request.Method.GET, mTopSchemeUrl,
                Response.Listener { response ->
                    if (mSchemeName != mSearchTopScheme) return@Listener   // a reply to an earlier search

                    loading = false
                    shimmer_view_container_top_scheme.stopShimmerAnimation()
                    shimmer_view_container_top_scheme.visibility = View.GONE

                    var jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(response)
                        // A status of 0 means success. A missing status field also reads as 0
                        // through optInt, so such a reply is treated as success.
                        if (jsonObject.optInt("status") == 0) {
                            var mResult = jsonObject.optJSONObject("result")
                            if (mResult != null) {
                                setTopSchemeUiData(mResult)
                            }


                        } else {
                            // For a non-zero status, the server's message text is shown in a
                            // failure snackbar.
                            UtilityKotlin.onSnackFailure(rv_return_filter as View, jsonObject.optString("message"), this@SearchSchemeActivity)
                        }
                    } catch (e: JSONException) {
                        // A body that is not valid JSON is only logged. The shimmer has already
                        // been hidden, so the screen keeps its previous list.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    shimmer_view_container_top_scheme.stopShimmerAnimation()
                    shimmer_view_container_top_scheme.visibility = View.GONE

                    // With no response body, only a connection failure produces a message. Other
                    // body-less errors, such as a timeout, just hide the shimmer and show nothing.
                    if (error.networkResponse == null || error.networkResponse.data == null) {
                        if (error is NoConnectionError) {
                            UtilityKotlin.onSnackFailure(rv_return_filter as View, resources.getString(R.string.no_internet), this@SearchSchemeActivity)
                        }
                    } else {
                        // When the server did send a body, the raw body text becomes the snackbar
                        // message through the VolleyError's message.
                        val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                        val newError = VolleyError(responseBody)
                        try {
                            UtilityKotlin.onSnackFailure(rv_return_filter as View, newError.message.toString(), this@SearchSchemeActivity)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                // The session token and token ID go out as the connect.sid and c_ux cookies, which
                // the logged-in endpoints use to identify the user.
                params["cookie"] = "connect.sid=" + mSession.serverToken + "; c_ux=" + mSession.serverTokenID
                return params
            }

        }
        // This policy returns 50000 for both the timeout and the count; a 401 ends the request
        // in retry().
        strRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val response = error.networkResponse
                // A 401 response opens the app-wide session-expired dialog, which carries the
                // "sessionExpired" tag, and ends the request.
                if (response?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(this@SearchSchemeActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    throw error

                }
                // Every other error is rethrown as well, so the request is never retried and
                // Volley passes the error straight to the ErrorListener.
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add<String>(strRequest)
    }

    private fun setTopSchemeUiData(jsonObject2: JSONObject) {

        val mSchemeArray = jsonObject2.optJSONArray("data")
        // The list is replaced, not appended to, so each reply shows only that reply's "data"
        // rows.
        if (!mSearchSchemeList.isEmpty()) {
            mSearchSchemeList.clear()
        }

        if (mSchemeArray != null) {
            for (i in 0 until mSchemeArray.length()) {

                val mSchemeObject = mSchemeArray.optJSONObject(i)
                mSearchSchemeList.add(mSchemeObject)
            }

        }

        if (mSearchSchemeList.size > 0) {
            // The adapter always receives "1Year" here, whatever value was sent as orderBy.
            mSchemeAdapter.setAdapter(mSearchSchemeList, "1Year")
        } else {
            // An empty or missing "data" array shows a no-data snackbar, and the adapter is
            // given the empty list.
            mSchemeAdapter.setAdapter(mSearchSchemeList, "1Year")
            UtilityKotlin.onSnackFailureWithoutAction(rv_scheme as View, getString(R.string.no_data_available), this)

        }

    }

    private fun initializer() {
        mSession = AppSession.getInstance(this)
        // A fresh Bundle is created here and then shared by both row-click handlers for the life
        // of the activity.
        mBundle = Bundle()

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.search_hint)
        }
        toolbar.setTitleTextColor(Color.BLACK)
        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_grey_24dp))
        }


        when {
            // Exchange code "1" selects NSE, "2" BSE and "3" MFU. Any other value leaves all three
            // flags false, and all three filters are then sent as false.
            mSession.exchangeNseBseMfu == "1" -> {
                hasNse = true
                hasBse = false
                hasMfu = false
            }
            mSession.exchangeNseBseMfu == "2" -> {
                hasNse = false
                hasBse = true
                hasMfu = false
            }
            mSession.exchangeNseBseMfu == "3" -> {
                hasNse = false
                hasBse = false
                hasMfu = true
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_scheme_search, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.action_search)
        // The search field comes from the menu item's action view, so searchView stays null until
        // this method runs.
        searchView = searchItem.actionView as SearchView
        if (searchView != null)
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView?.maxWidth = Integer.MAX_VALUE
        // Setting isIconified to false opens the search box already expanded when the screen
        // appears.
        searchView!!.isIconified = false

        // These lookups use the internal view ids of the AppCompat SearchView to restyle its text
        // field, its search button and its close button.
        val txtSearch = searchView!!.findViewById(androidx.appcompat.R.id.search_src_text) as EditText
        txtSearch.hint = getString(R.string.search_hint)
        txtSearch.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary))
        txtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.colorGrey_500))

        val voiceButton = searchView!!.findViewById(androidx.appcompat.R.id.search_button) as ImageView
        voiceButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_search_toolbar))
        val closeButton = searchView!!.findViewById(androidx.appcompat.R.id.search_close_btn) as ImageView
        closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_action_cancel))

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(query: String): Boolean {
                mSearchTopScheme = query.toString()
                // The list is emptied at once, although the adapter keeps showing its old rows
                // until a reply arrives through setTopSchemeAdapter's adapter.
                mSearchSchemeList.clear()
                // Each keystroke sends a new request with the current text. A reply to an
                // earlier text is ignored, so only the latest text decides what the list shows.
                callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)

                // Returning false leaves the SearchView's default handling in place. Clearing the
                // text also counts as a change and sends a request with an empty schemeNameLike.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {

                // Submit adds nothing of its own, because the request has already gone out from
                // onQueryTextChange.
                return false
            }

        })
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
        } else {
            if (id == android.R.id.home) {
                // The toolbar's up arrow goes through onBackPressed, so it also collapses an open
                // search box before it leaves the screen.
                onBackPressed()
            } else {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    override fun onBackPressed() {
        // The first back press collapses the expanded search view, and only a press made while it
        // is collapsed closes the activity.
        if (!searchView!!.isIconified) {
            searchView!!.isIconified = true
            return
        }
        super.onBackPressed()
    }

    /**
     * Opens the fact sheet whether or not the user is logged in. The whole scheme row goes along
     * as JSON text under "dataNfoScheme".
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
     * Buying needs a login. A logged-in user is sent to the profile chooser that matches the
     * session's exchange code, and a guest is shown the login dialog.
     */
    override fun onByClick(mSchemeObj: JSONObject) {
        if (mSession.hasLoging) {
            mBundle.putString("schemeId", mSchemeObj.optString("schemeId"))
            mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
            mBundle.putString("dataNfoScheme", mSchemeObj.toString())



            // For any exchange code other than "1", "2" or "3", the bundle is filled but no screen
            // is started.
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

    fun showLoginDialog(context: Context) {

        val builder = AlertDialog.Builder(context)
        val mInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        // The dialog reuses the dialog_factsheet_pdf layout and replaces its title, message,
        // button labels and image with login wording.
        val mView = mInflater.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(mView)
        val alertDialog = builder.create()
        val mTxtTitle = mView.findViewById<TextView>(R.id.tvTitle)
        mTxtTitle.text = getString(R.string.alert)
        val mTxtCancel = mView.findViewById<TextView>(R.id.textView31)
        mTxtCancel.text = getString(R.string.txt_cancel)
        val mTxtLogin = mView.findViewById<TextView>(R.id.textView36)
        mTxtLogin.text = getString(R.string.login)
        val mTxtDialogMsg = mView.findViewById<TextView>(R.id.textView30)
        mTxtDialogMsg.text = getString(R.string.login_dailog_msg)
        val imageViewLogin = mView.findViewById<ImageView>(R.id.imageView15)
        imageViewLogin.setImageResource(R.mipmap.logout)
        mTxtTitle.isSelected = true
        // A transparent window background lets the inflated layout's own background and shape show
        // in place of the default dialog frame.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mTxtCancel.setOnClickListener { alertDialog.dismiss() }
        // Login Button on Click
        mTxtLogin.setOnClickListener {
            // The app_name resource is compared, ignoring case, with a fixed name. On a match the
            // login screen opens directly; otherwise the domain screen opens first.
            if (getString(R.string.app_name).equals("Mint", ignoreCase = true)) {
                startActivity(Intent(this@SearchSchemeActivity, LoginActivity::class.java))

            } else {
                startActivity(Intent(this@SearchSchemeActivity, DomainActivity::class.java))
            }
            alertDialog.dismiss()

        }

        alertDialog.show()

    }
}
