/*
 * Runs the address step of an onboarding flow inside OnBoardingActivity and switches its layout
 * and submit call on the session's exchangeNseBseMfu value, "1" or "2". When the view is created
 * it reads the fragment arguments and fills the fields from the "result" JSON. In mode "2" it also
 * fetches a state master list that feeds the state suggestion box. Typing a six-digit PIN starts a
 * pin-master lookup that fills city, state and country. On Next, proceed checks the fields in a
 * fixed order, shows one error label at a time and passes the values to the activity's step-two
 * call; the session's stepNo decides whether the fields are editable or Next only moves on.
 */
package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.constraintlayout.widget.Group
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
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextViewRegular

import org.json.JSONException
import org.json.JSONObject

class PersonalInfoFragment : Fragment() {

    /**
     * Set in onAttach only when the host is an OnBoardingActivity. Otherwise it stays null and
     * every mActivity?. call, including queueing both network requests, does nothing.
     */
    private var mActivity: OnBoardingActivity? = null
    /**
     * Same object as mActivity, cast to the listener interface. The Next button uses it to move to
     * the next fragment without submitting.
     */
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    /**
     * The fragment arguments, kept so the same bundle can be passed on through replaceFragments
     * from both the Next and Previous buttons.
     */
    private var mBundle: Bundle? = null
    /**
     * Read with !! in onViewCreated, proceed and both request builders, so the host must be an
     * OnBoardingActivity before the view is created.
     */
    private var mSession: AppSession? = null
    private var stateCode: String = ""
    private var countryCode: String = ""
    /**
     * Filled together with mStateNameArray by callStateMasterApi. Index i of both arrays describes
     * the same state, and proceed and setStateList both depend on that pairing.
     */
    private lateinit var mStateCodeArray: Array<String?>
    /**
     * Still uninitialized until the state master response arrives. bseStateIndex checks for this
     * and returns -1 instead of throwing.
     */
    private lateinit var mStateNameArray: Array<String?>
    /**
     * Occupation code sent in the mode "2" submit call. It keeps this initial value until the user
     * picks a spinner item other than "Select".
     */
    private var mOccupationSelectedCode: String = "01"
    private var mStepNoToProceed: Int = 0
    private var mContext: Context? = null
    /**
     * Host part of both request URLs. A missing "domain_name" argument becomes the text "null"
     * through toString and ends up in the URL.
     */
    private var mDomainName: String = ""
    /**
     * Decides what the Previous button does: "0", empty or "null" closes the activity, and any
     * other value goes back to fragment 0.
     */
    private var mKycStatus: String = ""
    private var mAppId: String = ""
    private var mRequestCount: Int = 0
    /**
     * Id passed as the second argument of both step-two calls. It comes from the "iinid" argument,
     * or in mode "2" from the JSON "uccid" when that key is present.
     */
    private var mIInId: String = ""
    /**
     * BSE state code, set when a state is picked from the suggestion list and at submit from the
     * state text.
     */
    private var mStateCode: String = "162"
    /**
     * Codes for the occupation items, with no entry for the "Select" placeholder. The item at
     * spinner position i maps to occupationCode[i - 1].
     */
    private lateinit var occupationCode: Array<String>


    /**
     * Spinner labels. Index 0 is the placeholder, and the remaining order must match
     * Utils.occupation_code one-to-one.
     */
    private val items = listOf(
      "Select",
      "Business",
      "Services",
      "Professional",
      "Agriculture",
      "Retired",
      "Housewife",
      "Student",
      "Others"
    )

    /**
     * Wires the activity, context and session only when the host is an OnBoardingActivity. The
     * cast to OnFragmentChangeListener throws if that activity does not implement the interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(context)
            onFragmentChangeListener = context as OnFragmentChangeListener
        }
    }

    /**
     * Uses requireView, so it must run after the view exists. onViewCreated calls it before
     * setListener. The "result" argument must be a JSON object string, because a malformed value
     * throws a JSONException that is not caught here.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        val mJsonViewData = JSONObject(mBundle?.getString("result"))
        mDomainName = mBundle?.getString("domain_name").toString()
        // stepNo is read as an int, and optInt gives 0 when the key is absent or not a number.
        mStepNoToProceed = mJsonViewData.optInt("stepNo")
        mAppId = mBundle?.getString("appid").toString()
        // A missing argument becomes the text "null", which the Previous handler treats the same
        // as "0".
        mKycStatus = mBundle?.getString("mKycStatus").toString()
        occupationCode = Utils.occupation_code

        // setOccupationList runs right after this and installs its own adapter and listener on the
        // same spinner.
        val adapter =
            mContext?.let { ArrayAdapter(it, R.layout.simple_spinner_item, items) }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_item)
        requireView().findViewById<Spinner>(R.id.et_occupation_spinner).adapter = adapter

        setOccupationList()

        // Mode "1" shows the plain state and country rows and hides occupation and the BSE state
        // box. Mode "2" does the reverse. Any other value leaves the layout defaults and leaves
        // mIInId empty.
        if (mSession!!.exchangeNseBseMfu == "1") {
            requireView().findViewById<Group>(R.id.grp_occupation).visibility = View.GONE
            mIInId = mBundle?.getString("iinid").toString()
            requireView().findViewById<LinearLayout>(R.id.ll_nse_state_view).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_nse_country_view).visibility =
                View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_bse_state).visibility = View.GONE
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            requireView().findViewById<Group>(R.id.grp_occupation).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_nse_state_view).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_nse_country_view).visibility = View.GONE
            requireView().findViewById<Group>(R.id.grp_bse_state).visibility = View.VISIBLE
            if (mJsonViewData.has("uccid")) {
                mIInId = mJsonViewData.optString("uccid")
            } else {
                mIInId = mBundle?.getString("iinid").toString()
            }

            // The state goes straight into the suggestion box as text. Its code is resolved only
            // at submit through bseStateIndex, because the suggestion list may not be loaded yet.
            if (!TextUtils.isEmpty(mJsonViewData.optString("state")) &&
                !mJsonViewData.optString("state").equals("null", true)
            ) {
                requireView().findViewById<AutoCompleteTextView>(R.id.et_bse_state_spinner)
                    .setText(mJsonViewData.optString("state"))
            }
        }
        // Fills the plain fields in both modes, even though et_state and et_country are hidden in
        // mode "2".
        initiateUiDataViaBundle(mJsonViewData)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_personal_info, container, false)
    }

    /**
     * The order of steps matters here. getDataFromBundle sets mDomainName before
     * callStateMasterApi builds its URL, and it fills the PIN before setListener attaches the PIN
     * watcher. Because of that, a six-digit pincode from the arguments does not start a lookup
     * when the screen opens.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getDataFromBundle()
        setListener()
        if(mSession!!.exchangeNseBseMfu == "2") {
            callStateMasterApi()
        }
        // stepNo 1 means the form is being edited: the fields are enabled and the edit icon is
        // hidden. Any other value, or a null session, shows the saved data read-only with the edit
        // icon visible.
        if (mSession != null && mSession!!.stepNo == 1) {
            enableUi()
            requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).visibility =
                View.GONE
        } else {
            disableUi()
            requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).visibility =
                View.VISIBLE
        }
    }

    /**
     * Wires the Next and Previous buttons, the PIN watcher and the edit icon. It must run after
     * the view is created, because every lookup goes through requireView.
     */
    private fun setListener() {
        requireView().findViewById<CustomButton>(R.id.btn_next_personal).setOnClickListener {
            // In edit mode Next checks the form and submits it. Otherwise it moves to fragment 2
            // with the same bundle and sends nothing.
            if (mSession != null && mSession!!.stepNo == 1) {
                proceed()
            } else {
                onFragmentChangeListener?.replaceFragments(2, mBundle)
            }
        }

        requireView().findViewById<CustomButton>(R.id.btn_prev_personal).setOnClickListener {
            // The comparison ignores letter case, so "NULL" also closes the activity.
            if (mKycStatus.equals("0", true) || mKycStatus == "" || mKycStatus.equals(
                    "null",
                    true
                )
            ) {
                mActivity?.finish()
            } else {
                mActivity?.replaceFragments(0, mBundle)
            }
        }
        requireView().findViewById<CustomEditText>(R.id.et_pin).addTextChangedListener(
            mPinTextWatcher
        )
        // Unlocks the six text fields and sets stepNo to 1, so the next press of Next runs proceed
        // instead of skipping ahead.
        requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).setOnClickListener {
            enableUi()
            mSession?.setStepNo(1)
        }
    }

    /**
     * Checks run in a fixed order: address, empty PIN, PIN shorter than 6, city, then the checks
     * for the mode. The first failure shows its label and stops. For example, address "A" and PIN
     * "1234" shows the invalid-PIN label, and city is never checked. Emptiness is tested on the
     * raw text while the values sent are trimmed. Only a lower bound on PIN length is checked
     * here.
     */
    private fun proceed() {
        // The per-field error helpers never touch tv_err_bse_state, so it is hidden here first.
        // Without this, a state error from an earlier attempt would stay on screen next to a new
        // error.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_bse_state).visibility = View.INVISIBLE
        if (requireView().findViewById<CustomEditText>(R.id.et_address).text.toString() == "") {
            onAddressValidate()
        } else if (requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString() == "") {
            onPinValidate()
        } else if (requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString().length < 6) {
            onInvalidPinValidate()
        } else if (requireView().findViewById<CustomEditText>(R.id.tv_city).text.toString() == "") {
            onCityValidate()
        } else if(mSession!!.exchangeNseBseMfu == "1") {
            if (requireView().findViewById<CustomEditText>(R.id.et_country).text.toString() == "") {
                onCountryValidate()
            } else if (requireView().findViewById<CustomEditText>(R.id.et_state).text.toString() == "") {
                onStateValidate()
            } else {
                mActivity?.callCreateIiNStepTwoApi(
                    2,
                    mIInId,
                    requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString().trim(),
                    requireView().findViewById<CustomEditText>(R.id.tv_city).text.toString().trim(),
                    requireView().findViewById<CustomEditText>(R.id.et_state).text.toString().trim(),
                    requireView().findViewById<CustomEditText>(R.id.et_country).text.toString()
                        .trim(),
                    requireView().findViewById<CustomEditText>(R.id.et_address).text.toString()
                        .trim(),
                    requireView().findViewById<CustomEditText>(R.id.et_street).text.toString().trim()
                )
            }
        }else if(mSession!!.exchangeNseBseMfu == "2") {
            // Mode "2" needs the typed state to match a loaded name. A difference only in letter
            // case or surrounding spaces still matches. The index is -1 when the list is not
            // loaded or nothing matches, and either case shows the state error.
            val stateIndex = bseStateIndex()
            if (requireView().findViewById<AutoCompleteTextView>(R.id.et_bse_state_spinner).text.toString() == "" || stateIndex < 0) {
                onStateSpinnerValidate()
            } else {
                // The code comes from the matched index. It replaces any code set by an earlier
                // suggestion tap, so typed text and the code sent always agree.
                mStateCode = mStateCodeArray[stateIndex].toString()
                // The BSE call sends the state picked in et_bse_state_spinner and mStateCode, along
                // with the selected occupation code.
                mActivity?.callCreateUccStepTwoApi(
                    2,
                    mIInId,
                    requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString().trim(),
                    requireView().findViewById<CustomEditText>(R.id.tv_city).text.toString().trim(),
                    requireView().findViewById<AutoCompleteTextView>(R.id.et_bse_state_spinner).text.toString().trim(),
                    mStateCode,
                    requireView().findViewById<CustomEditText>(R.id.et_address).text.toString()
                        .trim(),
                    requireView().findViewById<CustomEditText>(R.id.et_street).text.toString().trim(),
                    mOccupationSelectedCode
                )
            }
        }


    }

    private fun callStateMasterApi() {
        val mStringRequest = object : StringRequest(
            Request.Method.GET,
            "https://" + mDomainName + mSession!!.hostingPath + Config.BSE_STATE_MASTER_API,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        val stateList: ArrayList<String> = ArrayList<String>()
                        val mJsonObject = JSONObject(response!!)
                        if (mJsonObject.optInt("status") == 0) {
                            val mJsonArray = mJsonObject.optJSONArray("result")
                            // Both arrays are replaced before the loop. If getString throws on a
                            // missing key, the arrays stay partly filled and setStateList is not
                            // called.
                            mStateCodeArray = arrayOfNulls(mJsonArray.length())
                            mStateNameArray = arrayOfNulls(mJsonArray.length())
                            for (i in 0 until mJsonArray.length()) {
                                val `object` = mJsonArray.getJSONObject(i)
                                mStateCodeArray[i] = `object`.getString("stateCode")
                                mStateNameArray[i] = `object`.getString("stateName")
                                // getString has just returned a value, so the name is non-null
                                // here. stateList therefore matches mStateNameArray index for
                                // index, which setStateList relies on.
                                mStateNameArray[i]?.let { stateList.add(it) }
                            }
                            setStateList(stateList)
                        } else {
                            Toast.makeText(
                                mActivity,
                                mJsonObject.optString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                // When the server returns a body, the raw body text becomes the toast. With no
                // body and a NoConnectionError, the no_internet string is shown. Any other error
                // shows nothing.
                override fun onErrorResponse(error: VolleyError) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        val errorObj = VolleyError(jsonError)
                        try {
                            Toast.makeText(
                                mActivity,
                                errorObj.message.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(
                            mActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }) {
            // Every request carries the session token and token id as the connect.sid and c_ux
            // cookies.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> =
                    HashMap<String, String>()
                params["User-Agent"] = "MintApp"
                params["cookie"] =
                    "connect.sid=" + mSession!!
                        .getServerToken() + "; c_ux=" + mSession!!.getServerTokenID()
                return params
            }
        }

        // The timeout is 50000 ms. retry always throws, so Volley gives up after the first failure
        // and never resends. On a 401 it first shows the session-expired dialog through the
        // application object.
        mStringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError?) {
                if (error!!.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }
        })

        // The request goes on the app's shared queue only while an activity is attached.
        mActivity?.let { AppApplication.requestQueue(it).add(mStringRequest) }
    }

    /**
     * Installs the state names as suggestions in the BSE state box.
     */
    private fun setStateList(stateList: java.util.ArrayList<String>) {
        var dataAdapter : ArrayAdapter<String>? = null
        dataAdapter = mContext?.let { ArrayAdapter<String>(it, R.layout.list_item, stateList) }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_bse_state_spinner).setAdapter(dataAdapter)
        // mStateCode is set when a suggestion is picked from the list, and again from the state
        // text at submit, so typed or bundle-filled text gets its matching code.
        requireView().findViewById<AutoCompleteTextView>(R.id.et_bse_state_spinner).onItemClickListener = AdapterView.OnItemClickListener{
            parent: AdapterView<*>, view: View?, position: Int, id: Long ->
            var selectedItem = parent.getItemAtPosition(position) as String
            // Maps the tapped name back to its position in stateList to find its code. With
            // duplicate names, the first match wins.
            for(counter in 0 until stateList.size){
                if(stateList[counter] == selectedItem){
                    mStateCode = mStateCodeArray[counter].toString()
                    break
                }
            }
        }
    }

    /**
     * Gives the position of the state text in mStateNameArray, or -1. The text is trimmed and
     * compared without regard to letter case, and the first match is returned. The same index is
     * then valid in mStateCodeArray, because both arrays are filled together.
     */
    private fun bseStateIndex(): Int {
        if (!::mStateNameArray.isInitialized) return -1
        val name = requireView().findViewById<AutoCompleteTextView>(R.id.et_bse_state_spinner).text.toString().trim()
        return mStateNameArray.indexOfFirst { it.equals(name, true) }
    }

    /**
     * Clears the text and hides all six field error labels, and also hides the BSE state label.
     */
    private fun clearErrorMessage() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_bse_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    /**
     * Shows the address error and hides the other five field labels. The BSE state label is left
     * alone; proceed hides it beforehand.
     */
    private fun onAddressValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).text =
            resources.getString(R.string.personal_details_error_empty_address)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    /**
     * Same pattern as onAddressValidate, for the street label.
     */
    private fun onStreetValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).text =
            resources.getString(R.string.personal_details_error_empty_street_name)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    /**
     * Same pattern, showing only the city label.
     */
    private fun onCityValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).text =
            resources.getString(R.string.personal_details_error_empty_city)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    /**
     * Same pattern, for the plain state field used in mode "1".
     */
    private fun onStateValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).text =
            resources.getString(R.string.personal_details_error_empty_state)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    /**
     * Used both for an empty state box and for a name that matches nothing in the list, with the
     * empty-state string in both cases. It shows tv_err_bse_state and leaves tv_error_state
     * unchanged.
     */
    private fun onStateSpinnerValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_bse_state).text =
            resources.getString(R.string.personal_details_error_empty_state)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_bse_state).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }
    /**
     * Same pattern, for the country label used in mode "1".
     */
    private fun onCountryValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).text =
            resources.getString(R.string.personal_details_error_empty_country)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.VISIBLE
    }

    /**
     * Same pattern, for an empty PIN.
     */
    private fun onPinValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).text =
            resources.getString(R.string.personal_details_error_empty_pin)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    /**
     * Uses the same tv_error_pin label as onPinValidate, with the invalid-PIN string in place of
     * the empty-PIN one.
     */
    private fun onInvalidPinValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).text =
            resources.getString(R.string.personal_details_error_invalid_pin)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility =
            View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility =
            View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility =
            View.INVISIBLE
    }

    private val mPinTextWatcher: TextWatcher = object :
        TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            // Any edit to the PIN hides every error label, the BSE state's included, through
            // clearErrorMessage.
            clearErrorMessage()
        }

        override fun afterTextChanged(editable: Editable) {
            // The lookup fires each time the text becomes exactly six characters long. For
            // example, typing the sixth digit starts a call, and deleting one digit and retyping
            // it starts another. Pasting a six-character value also starts one.
            if (editable.toString().length == 6) {
                callPinMasterApi(editable.toString())
            }
        }
    }

    /**
     * Enables the six text fields and hides the edit icon. The occupation spinner and BSE state
     * box are not touched here or in disableUi.
     */
    private fun enableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_address).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_street).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.tv_city).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_state).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_country).isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).visibility = View.GONE
    }

    /**
     * Locks the six text fields for the read-only view.
     */
    private fun disableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_address).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_street).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.tv_city).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_state).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_country).isEnabled = false
    }

    /**
     * Copies each key only when it is non-empty and not the text "null", in any letter case.
     * optString gives "" for a missing key, so missing or "null" values leave the field as it was.
     * For example, "city":"null" leaves tv_city unchanged.
     */
    private fun initiateUiDataViaBundle(mJsonViewData: JSONObject?) {
        if (!TextUtils.isEmpty(mJsonViewData!!.optString("address1")) &&
            !mJsonViewData.optString("address1").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_address)
                .setText(mJsonViewData.optString("address1"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("address2")) &&
            !mJsonViewData.optString("address2").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_street)
                .setText(mJsonViewData.optString("address2"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("pincode")) &&
            !mJsonViewData.optString("pincode").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_pin)
                .setText(mJsonViewData.optString("pincode"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("city")) &&
            !mJsonViewData.optString("city").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.tv_city)
                .setText(mJsonViewData.optString("city"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("state")) &&
            !mJsonViewData.optString("state").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_state)
                .setText(mJsonViewData.optString("state"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("country")) &&
            !mJsonViewData.optString("country").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_country)
                .setText(mJsonViewData.optString("country"))
        }
    }

    /**
     * Fills fields from a pin-master result, which uses the keys stateName and countryName. It
     * writes et_state and et_country, not the BSE state box, so in mode "2" the lookup does not
     * change the state that gets submitted.
     */
    private fun initiateUiData(mJsonViewData: JSONObject?) {
        if (!TextUtils.isEmpty(mJsonViewData!!.optString("city")) &&
            !mJsonViewData.optString("city").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.tv_city)
                .setText(mJsonViewData.optString("city"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("stateName")) &&
            !mJsonViewData.optString("stateName").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_state)
                .setText(mJsonViewData.optString("stateName"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("countryName")) &&
            !mJsonViewData.optString("countryName").equals("null", true)
        ) {
            requireView().findViewById<CustomEditText>(R.id.et_country)
                .setText(mJsonViewData.optString("countryName"))
        }
    }

    /**
     * Shows the progress bar and locks the PIN field while loading. A status of 0 fills the fields
     * from the first result element only. The listeners return early when the fragment's view is
     * gone, because requireView would throw.
     */
    fun callPinMasterApi(mPin: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility = View.VISIBLE
        // isShown is true only when the bar and all its ancestors are visible and attached, so the
        // field is locked only while the bar is really on screen.
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = !requireView().findViewById<ProgressBar>(R.id.progressBar_pin).isShown
        val mStringRequest: StringRequest = object : StringRequest(
            Request.Method.GET, "https://" + mDomainName + mSession!!.hostingPath + Config.GET_PIN_MASTER_API + "?pincode=" + mPin,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    // The response can arrive after the view is destroyed. In that case view is
                    // null and the UI is not updated.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility = View.GONE
                    requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
                    try {
                        val mJsonObject = JSONObject(response!!)
                        if (mJsonObject.optInt("status") == 0) {
                            val mJsonArray = mJsonObject.optJSONArray("result")
                            if (mJsonArray != null && mJsonArray.length() > 0) {
                                val `object` = mJsonArray.getJSONObject(0)
                                initiateUiData(`object`)
                                // These codes are stored from the lookup but are not part of
                                // either submit call.
                                stateCode = `object`.optString("stateCode")
                                countryCode = `object`.optString("countryCode")
                            }
                        } else {
                            requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility =
                                View.GONE
                            requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled =
                                true
                            Toast.makeText(
                                mActivity,
                                mJsonObject.optString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility =
                        View.GONE
                    requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
                    // Same toast handling as the state master request, applied after the progress
                    // bar is hidden and the PIN field is unlocked again.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        val errorObj = VolleyError(jsonError)
                        try {
                            Toast.makeText(
                                mActivity,
                                errorObj.message.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(
                            mActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        ) {
            // Same session cookies as the state master request.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                params["User-Agent"] = "MintApp"
                params["cookie"] =
                    "connect.sid=" + mSession!!
                        .getServerToken() + "; c_ux=" + mSession!!.getServerTokenID()
                return params
            }
        }

        // Same policy as the state master request: no resend, and a 401 shows the session-expired
        // dialog before the error is thrown.
        mStringRequest.setRetryPolicy(object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error!!.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                    throw error
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }
        })
        // The request goes on the app's shared request queue. With no attached activity,
        // nothing is sent and the progress bar stays visible.
        mActivity?.let { AppApplication.requestQueue(it).add(mStringRequest) }
    }

    /**
     * Puts the occupation labels into the spinner and updates mOccupationSelectedCode whenever the
     * user makes a selection.
     */
    private fun setOccupationList() {
        val adapter =
            mContext?.let { ArrayAdapter(it, R.layout.simple_spinner_item, items) }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val dropdown = requireView().findViewById<Spinner>(R.id.et_occupation_spinner)
        dropdown.adapter = adapter

        requireView().findViewById<Spinner>(R.id.et_occupation_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // The code is found by matching the item text rather than using position
                    // directly. items starts with "Select", which Utils.occupation_code has no code
                    // for, so item i takes occupationCode[i - 1].
                    val mo: String = requireView().findViewById<Spinner>(R.id.et_occupation_spinner).selectedItem.toString()
                    // The loop starts at 1 so the placeholder is skipped. Matching by text gives
                    // the same index as the position, because the labels are unique.
                    for (i in 1 until items.size) {
                        if (items[i] == mo) {
                            // The default selection, index 0 ("Select"), matches nothing here and
                            // keeps the initial "01".
                            mOccupationSelectedCode = occupationCode[i - 1]
                            break
                        }
                    }
                }

                // Leaves the last chosen code unchanged when the selection is cleared.
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }

            }
    }
}
