package lorvabex.common.topscheme.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopSchemeNewNseTransaction : AppCompatActivity() {
     var mSession: AppSession? = null

    private var mSchemeName=""
    private var mSchemeType=""
    private var mPurchaseType="NRP"
    private var mSchemeId=""
    private lateinit var mJsonObjectNfoScheme: JSONObject
    private var mSIPDateArray: JSONArray? =null
     private var mFrequency=""

    private var mRequestCount = 0


    
    private fun getSchemeDetails() {

        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToShow()
        // Stays empty if building the URL throws, and the request is then still queued with an
        // empty URL.
        var url = ""
        try {


            val selectedUser = JSONObject()

            val levelNo: String?
            val uid: String
            // A logged-in broker acts on behalf of the client held in AppApplication, so that
            // client's uid and levelNo are sent instead of the session's own.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }


            selectedUser
                .put("uid", uid)
                .put("levelNo", levelNo)

            val componentForLoader = JSONObject()

            componentForLoader.put("componentName", "investOnline")


            val schemeGroupId = mJsonObjectNfoScheme.optString("schemeGroupId")

            // Both the query and selectedUser carry the same uid, so investorUid always matches
            // the user inside selectedUser.
            url = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}${Config.GET_TARGET_SCHEME}schemeGroupId=$schemeGroupId" +
                    "&investmentType=$mSchemeType" +
                    "&subType=$mPurchaseType" +
                    "&componentForLoader=${componentForLoader.toString()}" +
                    "&investorUid=$uid" +
                    "&selectedUser=${selectedUser.toString()}"

            // The whole URL is decoded after assembly, so any percent-escapes in the session
            // values, scheme fields or JSON parameters become raw characters before the request is
            // sent; the JSON objects themselves are inserted unencoded.
            url = URLDecoder.decode(url, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        
        
        

        val stringRequest = object : StringRequest(
            Request.Method.GET, url,  Response.Listener<String> {
                url?.let { it1 ->
                    insertApiData(
                        it1,
                        "GET REQUEST URL",
                        it,
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TARGET_SCHEME
                    )
                }
                // Reset on every successful response, before parsing, so a later parse failure
                // does not leave a stale count.
                mRequestCount = 0


                val frequencyList = ArrayList<String?>()
                // Reset before parsing so a failed or empty response cannot leave the previous
                // scheme's SIP dates in place.
                mSIPDateArray = JSONArray()


                try {
                    val mJsonObject = JSONObject(it)

                    if (mJsonObject.optInt("status") == 0) {

                        val result = mJsonObject.optJSONObject("result")

                        val data = result.optJSONArray("data")

                        // Only the first entry supplies the scheme id and name; an empty data
                        // array throws here and the catch below leaves the loader visible.
                        mSchemeId=data.getJSONObject(0).optString("schid")
                        mSchemeName=data.getJSONObject(0).optString("name")


                        // For growth ("G") schemes the frequencies come from the first entry's
                        // "frequencies" array; for other types each entry contributes its own
                        // dividendFrequency.
                        if(mSchemeType.equals("G",true)){

                            val jsonObject = data.getJSONObject(0)

                             mSIPDateArray = jsonObject.optJSONArray("daysOfTheMonth")


                            val jsonArray = jsonObject.getJSONArray("frequencies")

                            for (j in 0 until jsonArray.length()) {


                                var frequency=jsonArray.getString(j)
                                frequency= frequency.toUpperCase()

                                // The !! means a null from setUsername aborts parsing here, while
                                // the dividend branch below accepts nulls into the list.
                                frequencyList.add(setUsername(frequency)!!)

                            }



                            // These run after mSIPDateArray is assigned, since the date pickers
                            // are built from it; optJSONArray may have left it null.
                            setDate()
                            setMonth()
                            setMonth2()
                            setYear2()

                        }
                       else if (data != null) {
                            val jsonObject = data.getJSONObject(0)

                             mSIPDateArray = jsonObject.optJSONArray("daysOfTheMonth")
                           setDate()
                            setMonth()
                            setMonth2()
                            setYear2()


                            for (j in 0 until data.length()) {


                                var frequency=data.getJSONObject(j).optString("dividendFrequency")
                                // The literal string "null" is how JSON null arrives via
                                // optString, so it and empty values are passed through without
                                // upper-casing.
                                if(frequency!="" && !frequency.equals("null",true)) {
                                    frequency = frequency.toUpperCase()
                                }

                                frequencyList.add(setUsername(frequency))

                            }


                        }

                          findViewById<TextView>(R.id.tvErrorMessage).visibility = View.GONE
                          
                        // Only SIP shows the extra date section; the frequency row is visible for
                        // every purchase type that succeeds.
                        if (mPurchaseType.equals("SIP", true)) {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE

                        } else {
                            findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.VISIBLE

                        }
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        setFrequently(frequencyList)

                    } else {
                        findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                        findViewById<TextView>(R.id.tvErrorMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvErrorMessage).text=getString(R.string.not_available)
                         findViewById<LinearLayout>(R.id.llOtherPart).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFrequency).visibility = View.GONE

                    }


                } catch (e: Exception) {

                }
            }, Response.ErrorListener {
                findViewById<AVLoadingIndicatorView>(R.id.pb_avl).smoothToHide()
                // A body from the server is parsed as JSON and its "error" field shown; a body
                // that is not JSON is only logged.
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val volleyError = VolleyError(String(it.networkResponse.data))



                    try {
                        val jsonError = JSONObject(volleyError.message)
                        Toast.makeText(
                            this@TopSchemeNewNseTransaction,
                            jsonError.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is NoConnectionError) {
                    Toast.makeText(
                        this@TopSchemeNewNseTransaction,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

            }) {}
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Fixed 50-second timeout for every attempt.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                // Volley compares this count with the attempts made, so returning 50000 lets
                // retry() be called repeatedly; each call only shows a dialog on 401 and never
                // throws, so the request keeps being retried instead of failing.
                return 50000
            }

            // A 401 means the session has expired, so the user is asked to log in again
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // networkResponse is null for timeouts and connection failures, so this line
                // throws in those cases instead of deciding on a status code.
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeNewNseTransaction,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }
        }

        // Each call creates a new request queue rather than reusing a shared one.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)

    }


    private fun setFrequently(list: List<String?>) {

        try {



            // The list may contain null entries from the dividend branch; the adapter shows them
            // as they are.
            val adapter = ArrayAdapter<String?>(this, R.layout.list_item,list)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spFrequency).setAdapter(adapter);





            findViewById<AutoCompleteTextView>(R.id.spFrequency).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                    // The cast fails if the chosen entry is null, and the catch below does not
                    // cover this listener.
                    mFrequency = parent.getItemAtPosition(position) as String

                    for(i in list.indices){

                        // Stores the index of the first entry equal to the chosen frequency, so
                        // duplicates map to the first match.
                        if(list[i].equals(mFrequency)){
                             mPosFreQuency=i
                            break
                        }
                    }

                    if (!list.isEmpty()) {
                        if (list.size > 1) {
                            // With more than one option this moves the cursor in the text field to
                            // position 1, whatever was picked.
                            findViewById<AutoCompleteTextView>(R.id.spFrequency).setSelection(1);
                        }
                    }


                }

            })



        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
