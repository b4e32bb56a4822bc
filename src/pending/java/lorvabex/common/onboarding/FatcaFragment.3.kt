package lorvabex.common.onboarding

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.customView.CustomButton
import java.util.ArrayList
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

class FatcaFragment : Fragment() {
    private val `object` = JSONObject()
    private var mActivity: OnBoardingActivity? = null
    private var mIndiaValue: String? = null
    var mSession: AppSession? = null
    private var mCountryName: Array<String?>? = null
    private var mCountryCode: Array<String?>? = null
    private var mDomainName = ""

    // Loads the country master list and fills the country spinner with it.
    private fun callCountryMasterApi() {
        view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.VISIBLE
        // The spinner stays disabled while the progress bar is shown. isShown is true only when
        // the bar and all its ancestors are visible, so the spinner is disabled only if the
        // fragment view is on screen.
        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = !view!!.findViewById<ProgressBar>(R.id.pb_cob).isShown
        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = false
        view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = false

        val countryMasterAPI: String = "https://" + mDomainName + mSession!!.hostingPath + Config.GET_COUNTRY_MASTER_API

        val requestCountryList = object : StringRequest(Request.Method.GET, countryMasterAPI, Response.Listener<String> { response: String ->
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            try {
                val countryList = ArrayList<String>()
                // India is added ahead of the server entries, so spinner position p matches
                // mCountryCode/mCountryName index p - 1. If the server also returns India, it
                // appears in the list twice.
                countryList.add("India")
                val `object` = JSONObject(response)
                // Only status 0 fills the lists. Any other status shows the server's message field
                // and leaves the spinner unchanged.
                if (`object`.optInt("status") == 0) {
                    val jsonArray = `object`.getJSONArray("result")
                    // Both arrays are replaced on each successful response and sized to the result
                    // array, so codes and names from an earlier load are discarded.
                    mCountryCode = arrayOfNulls(jsonArray.length())
                    mCountryName = arrayOfNulls(jsonArray.length())
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        mCountryCode!!.set(i, jsonObject.getString("countryCode"))
                        mCountryName!!.set(i, jsonObject.getString("countryName"))

                        mCountryName!!.get(i)?.let { countryList.add(it) }
                        // The match ignores case. mIndiaValue takes the code of the last matching
                        // entry and keeps its earlier value when no entry matches.
                        if (mCountryName!!.get(i).equals("India", true)) {
                            mIndiaValue = jsonArray.optJSONObject(i).optString("countryCode")
                        }

                        // A new adapter is set on every pass of the loop, so only the one from the
                        // final pass holds the complete list. If the result array is empty, the
                        // spinner keeps its previous adapter.
                        val spinnerArrayAdapter = ArrayAdapter<String>(mActivity!!, R.layout.spinner_item, countryList)
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview)
                        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = spinnerArrayAdapter

                    }
                    // The same list, with India first, feeds the birth-country spinner and the
                    // three residence-country lists.
                    setCountry(countryList)
                    setResCountryList1(countryList)
                    setResCountryList2(countryList)
                    setResCountryList3(countryList)
                } else {
                    view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
                    view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
                    Toast.makeText(mActivity, `object`.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { volleyError: VolleyError ->
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            // A non-empty error body is shown as raw text in a toast. An error with no body that
            // is not a NoConnectionError shows nothing, and the controls are simply re-enabled.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val result = String(volleyError.networkResponse.data, Charsets.UTF_8)
                val error = VolleyError(result)
                try {
                    Toast.makeText(mActivity, error.message.toString(), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (volleyError is NoConnectionError) {
                Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {}
        requestCountryList.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // The timeout is in milliseconds, so 50000 waits 50 seconds per attempt.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                // A 401 response opens the session-expired dialog through the application object.
                // Other status codes do nothing here.
                if (networkResponse.statusCode == 401) {
                    (requireActivity().application as AppApplication).showCommonDailog(activity as Context?, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }

        // The request is queued only when mActivity is set. Otherwise the progress bar stays
        // visible and the buttons disabled from the steps above.
        if (mActivity != null) {
            val requestQueue = Volley.newRequestQueue(mActivity!!)
            requestQueue.add(requestCountryList)
        }
    }

    // Loads the BSE country master list and fills the country spinner with it.
    private fun callCountryMasterBseApi() {
        view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.VISIBLE
        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = !view!!.findViewById<ProgressBar>(R.id.pb_cob).isShown
        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = false
        view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = false

        // Same flow as callCountryMasterApi, using the BSE country endpoint instead.
        val countryMasterAPI: String = "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_COUNTRY_MASTER_API
        val requestCountryList = object : StringRequest(Request.Method.GET, countryMasterAPI, Response.Listener<String> { response: String ->
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            try {
                val countryList = ArrayList<String>()
                // India leads here as well, so spinner position p matches array index p - 1.
                countryList.add("India")
                val `object` = JSONObject(response)
                if (`object`.optInt("status") == 0) {
                    val jsonArray = `object`.getJSONArray("result")
                    mCountryCode = arrayOfNulls(jsonArray.length())
                    mCountryName = arrayOfNulls(jsonArray.length())
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        mCountryCode!!.set(i, jsonObject.getString("countryCode"))
                        mCountryName!!.set(i, jsonObject.getString("countryName"))

                        mCountryName!!.get(i)?.let { countryList.add(it) }
                        // The match ignores case, and the last matching entry's code wins.
                        if (mCountryName!!.get(i).equals("India", true)) {
                            mIndiaValue = jsonArray.optJSONObject(i).optString("countryCode")
                        }

                        // The adapter is rebuilt on every pass, so only the final one holds the
                        // full list.
                        val spinnerArrayAdapter = ArrayAdapter<String>(mActivity!!, R.layout.spinner_item, countryList)
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview)
                        view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = spinnerArrayAdapter

                    }
                    setCountry(countryList)
                    setResCountryList1(countryList)
                    setResCountryList2(countryList)
                    setResCountryList3(countryList)
                } else {
                    view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
                    view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
                    Toast.makeText(mActivity, `object`.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { volleyError: VolleyError ->
            view!!.findViewById<ProgressBar>(R.id.pb_cob).visibility = View.GONE
            view!!.findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).isEnabled = true
            view!!.findViewById<CustomButton>(R.id.btn_prev_fatca).isEnabled = true
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val result = String(volleyError.networkResponse.data, Charsets.UTF_8)
                val error = VolleyError(result)
                try {
                    Toast.makeText(mActivity, error.message.toString(), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (volleyError is NoConnectionError) {
                Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {}
        requestCountryList.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            // This retry count matches the one in callCountryMasterApi.
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val networkResponse = error.networkResponse
                // A 401 response opens the session-expired dialog, as in callCountryMasterApi.
                if (networkResponse.statusCode == 401) {
                    (requireActivity().application as AppApplication).showCommonDailog(
                        activity as Context?,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }
        }

        // Without an activity, nothing is sent and the controls stay disabled.
        if (mActivity != null) {
            val requestQueue = Volley.newRequestQueue(mActivity!!)
            requestQueue.add(requestCountryList)
        }
    }
}
