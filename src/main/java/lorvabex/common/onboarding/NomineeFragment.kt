/*
 * Shows a single nominee's name and relation during onboarding, pre-filled from the arguments
 * bundle, and sends them to the host activity's step-three call. onAttach keeps the host
 * OnBoardingActivity, the AppSession and the fragment-change listener. onViewCreated then wires
 * the buttons, reads the arguments and locks or unlocks the form. The session's exchangeNseBseMfu
 * value ("1" or "2") picks which JSON keys are read and which activity call is made. The session's
 * stepNo decides whether Next submits (2) or only moves on.
 */
package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomTextViewRegular

import kotlinx.android.synthetic.main.fragment_nominee.*

import org.json.JSONObject

class NomineeFragment : Fragment() {

    private var mActivity: OnBoardingActivity? = null
    private lateinit var mBundle: Bundle
    var mSession: AppSession? = null
    /**
     * Read from the result JSON's "stepNo", which optInt turns into 0 when the key is missing.
     */
    private var mStepNoToProceed = 0

    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    private var mDomainName = ""
    private var mAppId = ""
    /**
     * Id passed to the step-three call; exchange "1" always takes the bundle's "iinid", while
     * exchange "2" prefers the result's "uccid".
     */
    private var mIInId = ""


    //variables
    private var mNomineePercent = "100"


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Session and listener are set only for an OnBoardingActivity host, and later code
        // dereferences mSession with !!, so other hosts are not supported.
        if (context is OnBoardingActivity) {
            mActivity = context
            mSession = AppSession.getInstance(context)
            onFragmentChangeListener = (mActivity as OnFragmentChangeListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nominee, container, false)
    }

    private fun getDataFromBundle() {
        // The "result" argument must hold a JSON object string, or the JSONObject constructor
        // throws a JSONException.
        mBundle = requireArguments()
        val jsonObject = JSONObject(mBundle.getString("result"))
        // Kotlin's toString on a null String gives the text "null", so a missing key leaves "null"
        // here rather than null.
        mDomainName = mBundle.getString("domain_name").toString()
        mStepNoToProceed = jsonObject.optInt("stepNo")
        mAppId = mBundle.getString("appid").toString()
        // Other exchange values keep the current id
        if (mSession!!.exchangeNseBseMfu == "1") {
            mIInId = mBundle.getString("iinid").toString()
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            // For example, a result of {"uccid":"U1"} makes U1 the id even when the bundle also
            // has "iinid".
            mIInId = if (jsonObject.has("uccid")) {
                jsonObject.optString("uccid")
            } else {
                mBundle.getString("iinid").toString()
            }
        }
        initiateUiDataViaBundle(jsonObject)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are only registered here; mBundle is first read when a button is clicked,
        // which happens after getDataFromBundle has set it.
        setListener()
        getDataFromBundle()
        // Step 2 means the form is being edited, so the fields open and the edit icon hides; any
        // other step shows saved data read-only, with the icon offered to unlock it.
        if (mSession?.stepNo == 2) {
            enableUi()
            view.findViewById<ImageView>(R.id.iv_nominee_form_edit)
                .visibility = View.GONE
        } else {
            disableUi()
            view.findViewById<ImageView>(R.id.iv_nominee_form_edit)
                .visibility = View.VISIBLE
        }

    }

    private fun proceed() {

        // Compares the trimmed text, so whitespace-only input fails this check like empty input.
        if (et_nominee_name.text.toString().trim() == "") {
            onNomineeNameValidate()
        } else if (et_nominee_relation.text.toString().trim() == "") {
            onNomineeRelationValidate()
        } else {
            // Builds {"nominee1":{"name":…,"relation":…,"percent":…}} with trimmed values, so "
            // Asha " is sent as "Asha".
            val jsonObject = JSONObject()
            val nominee1 = JSONObject()
            nominee1.put("name", et_nominee_name.text.toString().trim())
            nominee1.put("relation", et_nominee_relation.text.toString().trim())
            nominee1.put("percent", mNomineePercent.trim())
            jsonObject.put("nominee1", nominee1)
            if (mSession!!.exchangeNseBseMfu == "1") {
                // The leading 3 is the step number passed to the activity call; other exchange
                // values send nothing.
                mActivity?.callCreateIiNStepThreeApi(3, mIInId, jsonObject)

            } else if (mSession!!.exchangeNseBseMfu == "2") {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, jsonObject)
            }
        }
    }


    private fun initiateUiDataViaBundle(
        mJsonViewData: JSONObject
    ) {
        if (mSession!!.exchangeNseBseMfu == "1") {
            // optString returns "" for a missing key, and a JSON null can come back as the text
            // "null", so both are skipped and the field keeps its current text.
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Name")) && !mJsonViewData.optString(
                    "nominee1Name"
                ).equals("null", ignoreCase = true)
            ) {
                et_nominee_name.setText(mJsonViewData.optString("nominee1Name"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Relation")) && !mJsonViewData.optString(
                    "nominee1Relation"
                ).equals("null", ignoreCase = true)
            ) {
                et_nominee_relation.setText(mJsonViewData.optString("nominee1Relation"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Percent")) && !mJsonViewData.optString(
                    "nominee1Percent"
                ).equals("null", ignoreCase = true)
            ) {
                mNomineePercent = (mJsonViewData.optString("nominee1Percent"))
            }
        } else {
            // Exchange "2" fills only name and relation, so the percent stays at its default.
            if (mSession!!.exchangeNseBseMfu == "2") {
                if (!TextUtils.isEmpty(mJsonViewData.optString("nomineeName")) && !mJsonViewData.optString(
                        "nomineeName"
                    ).equals("null", ignoreCase = true)
                ) {
                    et_nominee_name.setText(mJsonViewData.optString("nomineeName"))
                }
                if (!TextUtils.isEmpty(mJsonViewData.optString("nomineeRelation")) && !mJsonViewData.optString(
                        "nomineeRelation"
                    ).equals("null", ignoreCase = true)
                ) {
                    et_nominee_relation.setText(mJsonViewData.optString("nomineeRelation"))
                }

            }
        }


    }

    private fun enableUi() {
        et_nominee_name.isEnabled = true
        et_nominee_relation.isEnabled = true
        // Hidden again here because the edit icon's click handler calls this method.
        requireView().findViewById<ImageView>(R.id.iv_nominee_form_edit)
            .visibility = View.GONE
    }

    private fun disableUi() {
        et_nominee_name.isEnabled = false
        et_nominee_relation.isEnabled = false
    }

    private fun setListener() {
        requireView().findViewById<CustomButton>(R.id.btn_next_nominee)
            .setOnClickListener {
                // A null session falls through to plain navigation, so no data is sent.
                if (mSession != null && mSession!!.stepNo == 2) {
                    proceed()
                } else {
                    // Moves to screen 3 without validating or saving anything, since the form is
                    // read-only there.
                    onFragmentChangeListener?.replaceFragments(3, mBundle)

                }
            }

        requireView().findViewById<CustomButton>(R.id.btn_prev_nominee)
            .setOnClickListener {
                onFragmentChangeListener?.replaceFragments(1, mBundle)

            }

        requireView().findViewById<ImageView>(R.id.iv_nominee_form_edit)
            .setOnClickListener {
                enableUi()
                // Setting stepNo to 2 makes the next Next click validate and submit instead of
                // skipping ahead.
                mSession?.stepNo = 2
            }
    }

    // validations
    private fun onNomineeNameValidate() {
        // Only one error shows at a time: the relation error is hidden so that stale messages
        // don't stay on screen. INVISIBLE keeps its layout space.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)
            .text = resources.getString(R.string.nominnee_name_error)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)
            .visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)
            .visibility = View.INVISIBLE
    }

    private fun onNomineeRelationValidate() {
        // Reached only when the name check passed, so the name error is cleared here.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)
            .text = resources.getString(R.string.nominnee_rel_error)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)
            .visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)
            .visibility = View.INVISIBLE
    }


}
