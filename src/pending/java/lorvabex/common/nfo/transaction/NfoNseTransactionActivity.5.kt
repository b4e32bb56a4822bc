package lorvabex.common.nfo.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class NfoNseTransactionActivity : AppCompatActivity() {
    private var isProfileSelected: Boolean = false
    private var mFrequency: String = ""
    private var mJsonFolioList: ArrayList<JSONObject>? = null
    private var mRequestCount: Int = 0
    private var mNseId: String = ""
    private lateinit var mJsonObjectNfoScheme: JSONObject
    var mSession: AppSession? = null
    private lateinit var mJSONObjectNseProfile: JSONObject

    // Keeps each field's key listener in its tag and disables typing, so the fields act as dropdowns only
    private fun makeDropDownOnlyView() {

        ((findViewById(R.id.spFolio)) as AutoCompleteTextView).setTag(((findViewById(R.id.spFolio)) as AutoCompleteTextView).getKeyListener())
        (findViewById(R.id.spFolio) as AutoCompleteTextView).setKeyListener(null)

        (findViewById(R.id.spScheme) as TextInputEditText).tag = (findViewById(R.id.spScheme) as TextInputEditText).keyListener
        (findViewById(R.id.spScheme) as TextInputEditText).keyListener = null

        (findViewById(R.id.spFrequency) as AutoCompleteTextView).tag = (findViewById(R.id.spFrequency) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spFrequency) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spDate) as AutoCompleteTextView).tag = (findViewById(R.id.spDate) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spDate) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spMonth) as AutoCompleteTextView).tag = (findViewById(R.id.spMonth) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spMonth) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spYear) as AutoCompleteTextView).tag = (findViewById(R.id.spYear) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spYear) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spDate2) as AutoCompleteTextView).tag = (findViewById(R.id.spDate2) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spDate2) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spMonth2) as AutoCompleteTextView).tag = (findViewById(R.id.spMonth2) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spMonth2) as AutoCompleteTextView).keyListener = null

        (findViewById(R.id.spYear2) as AutoCompleteTextView).tag = (findViewById(R.id.spYear2) as AutoCompleteTextView).keyListener
        (findViewById(R.id.spYear2) as AutoCompleteTextView).keyListener = null
    }

    private fun getFolioList() {
        var param: JSONObject? = null
        var url = ""
        try {
            param = JSONObject()

            val uid: String
            val levelNo: String?

            if (mSession!!.hasLoging
                && mSession!!.loginType == "broker"
            ) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            param.put("uid", uid)
            param.put("levelNo", levelNo)

            val mSchId = mJsonObjectNfoScheme.optString("schemeid")

            val mIIn: String
            // Profiles from one source carry customerid and others iinNo; customerid wins when
            // both exist.
            if (this.mJSONObjectNseProfile.has("customerid")) {
                mIIn = this.mJSONObjectNseProfile.optString("customerid")
            } else {
                mIIn = this.mJSONObjectNseProfile.optString("iinNo")
            }

            val urlBuilder = StringBuilder()
            urlBuilder.append("https://").append(mSession!!.userBrokerDomain).append(mSession!!.hostingPath)
                .append(Config.GET_FOLIO_LIST_NSE)
                .append("iinNo=").append(mIIn)
                .append("&schid=").append(mSchId)
                .append("&investorUid=").append(uid)
                .append("&selectedUser=").append(param)

            url = urlBuilder.toString()
            // Decoding the whole URL turns any percent escapes in the pieces back into raw
            // characters; the JSON text of param is appended without encoding.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If building the URL threw, url is still empty and the request is sent with it anyway.
        val stringRequest =
            object : StringRequest(
                0,
                url,
                Response.Listener { response: String ->
                    mRequestCount = 0
                    // The list is replaced on every response, so a failed or non-zero status
                    // leaves it empty rather than holding folios of an earlier scheme.
                    mJsonFolioList = ArrayList()
                    val mFolioList = ArrayList<String>()
                    try {
                        val mDataJsonObject = JSONObject(response)
                        if (mDataJsonObject.optInt("status") == 0) {
                            val mDataArray =
                                mDataJsonObject.optJSONObject("result").optJSONArray("data")
                            var i = 0
                            val l = mDataArray.length()
                            while (i < l) {
                                val `object` = mDataArray.getJSONObject(i)
                                mFolioList.add(`object`.optString("folioNo"))
                                mJsonFolioList!!.add(`object`)
                                i++
                            }
                        } else if (mDataJsonObject.optInt("status") == -1) {
                            Toast.makeText(this@NfoNseTransactionActivity, mDataJsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                    } finally {
                        // Runs on every outcome, so the dropdown always offers at least "New
                        // Folio".
                        setFolioList(mFolioList)
                    }
                },
                Response.ErrorListener { volleyError: VolleyError ->
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        val responseBody =
                            String(volleyError.networkResponse.data, charset("utf-8"))
                        val error = VolleyError(responseBody)
                        try {
                            val responseJSONObject = JSONObject(error.message)
                            Toast.makeText(
                                this@NfoNseTransactionActivity,
                                responseJSONObject.optString("error"),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (volleyError is NoConnectionError) {
                        Toast.makeText(
                            this@NfoNseTransactionActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }) {
            }
        // This policy never rethrows from retry, so Volley keeps retrying until a failure with a
        // null networkResponse makes retry throw; the retry count of 50000 is reported, not
        // enforced here.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Each attempt waits up to 50000 ms, i.e. 50 seconds, before it counts as a
                // timeout.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                // networkResponse is null on timeouts and connection errors, so this read throws
                // for any failure without an HTTP response.
                if (networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@NfoNseTransactionActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }
        }

        // A new request queue is created for each call instead of reusing a shared one.
        Volley.newRequestQueue(this).add<String>(stringRequest)
    }

    private fun setTopScheme(pNfoScheme: JSONObject) {
        (findViewById(R.id.spScheme) as TextInputEditText).setText(pNfoScheme.optString("schemeGroupName"))
        (findViewById(R.id.amount) as TextInputEditText).setText(pNfoScheme.optString("lumpsumMinAmount"))

        (findViewById(R.id.til_folio) as TextInputLayout).visibility = View.VISIBLE
        // The investment type is loaded before the applicant check, so it happens even when no
        // applicant is selected.
        getInvestmentType()
        checkValidationForIIn()
    }
    private fun checkValidationForIIn() {
        if (isProfileSelected) {
            // mNseId may hold the literal text "null" from JSON, which counts as no id; then
            // nothing loads and no message is shown.
            if (mNseId.isNotEmpty() && !mNseId.equals("null",
                    ignoreCase = true)) {
                getFolioList()
                getBankList()
                getMandateList()
            }
        } else {
            Toast.makeText(
                this,
                "Please select an applicant",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setFolioList(folioList: ArrayList<String>) {
        // "New Folio" sits at index 0, so the server folios start at index 1 and the indexes
        // passed to setMPosFolio are offset by one against mJsonFolioList.
        folioList.add(0, "New Folio")

        try{
            val adapter = ArrayAdapter(this, R.layout.list_item, folioList)
            (findViewById(R.id.spFolio) as AutoCompleteTextView).setAdapter(adapter)
            (findViewById(R.id.spFolio) as AutoCompleteTextView).onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>, view: View?, position: Int, id: Long ->
                val selectedItem = adapterView.getItemAtPosition(position) as String
                // The index is found by text, so with duplicate folio numbers the first match is
                // always chosen.
                for (i in folioList.indices) {
                    if (folioList[i] == selectedItem) {
                        setMPosFolio(i)
                        break
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    private fun setFrequently(pResult: List<String>) {
        try{
            val listAdapter = ArrayAdapter(this, R.layout.list_item, pResult)
            listAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
            (findViewById(R.id.spFrequency) as AutoCompleteTextView).setAdapter(listAdapter)
            (findViewById(R.id.spFrequency) as AutoCompleteTextView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                mFrequency = parent.getItemAtPosition(position) as String
                for (i in pResult.indices) {
                    if (pResult[i] == mFrequency) {
                        setMPosFreQuency(i)
                        break
                    }
                }
                // After a choice the selection is moved to index 1 whenever there are two or more
                // frequencies, regardless of which one was clicked; mFrequency keeps the clicked
                // value.
                if (!pResult.isEmpty()) {
                    if (pResult.size > 1) {
                        (findViewById(R.id.spFrequency) as AutoCompleteTextView).setSelection(1)
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

    }


}
