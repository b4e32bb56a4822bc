/*
 * Shows an investor's profile card and a list of the onboarding steps still open, then opens the
 * screen for whichever step is tapped. onCreate calls initializer, getDataFromBundle and
 * setProfileAdapter in that order. The session and bundle must exist before the intent is read,
 * and the parsed JSON must exist before rows are built from it. The investor JSON arrives as the
 * "result" intent extra and is kept in mJSONObject. Both the row list and the click handler branch
 * on the session's exchangeNseBseMfu value and on the JSON's fatcaReg and activationStatus fields,
 * so row order and position handling must stay in step.
 */
package lorvabex.common.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.iw.manishaggarwal.R
import lorvabex.client.fragments.mandate.MandateListActivity
import lorvabex.common.onboarding.adapter.IncompleteProfileAdapter
import lorvabex.common.onboarding.callback.OnItemProfileClickListener
import lorvabex.common.onboarding.model.IncompleteProfileModel
import lorvabex.utils.AppSession
import lorvabex.utils.UtilityKotlin
import kotlinx.android.synthetic.main.activity_incomplete_profile.*
import org.json.JSONObject
import android.content.Intent

/**
 * Implements OnItemProfileClickListener and hands itself to IncompleteProfileAdapter, so a
 * position received in onProfileItemClick refers to a row of profileList as built in
 * prepareIncompleteProfileData.
 */
class IncompleteProfileActivity : AppCompatActivity(), OnItemProfileClickListener {

    /**
     * Rows shown by the adapter; created empty in initializer and filled once by
     * prepareIncompleteProfileData.
     */
    private lateinit var profileList : MutableList<IncompleteProfileModel>
    /**
     * Collects domain_name, result, nseid and appid while getDataFromBundle reads the intent.
     */
    private lateinit var mBundle: Bundle
    /**
     * Set in initializer and read with !! elsewhere, so every method that uses it must run after
     * initializer.
     */
    var mSession: AppSession? = null
    /**
     * Taken from the "domain_name" extra when present, otherwise from the session's
     * userBrokerDomain; forwarded to the onboarding and document screens.
     */
    private var mDomainName = ""
    /**
     * Holds nseid for exchange "1" and uccid for any other value; it is sent as "iinid" to
     * OnBoardingActivity.
     */
    private lateinit var mNseId : String
    /**
     * Text for the profile card, prefixed "IIN: " for exchange "1" and "UCC: " otherwise.
     */
    private lateinit var mProfileId : String
    /**
     * Parsed "result" extra; every branch decision and every forwarded "result" extra comes from
     * it.
     */
    private lateinit var mJSONObject: JSONObject

    /**
     * Built in setProfileAdapter before any rows are added, which is why
     * prepareIncompleteProfileData ends by notifying it.
     */
    private lateinit var mAdapter: IncompleteProfileAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incomplete_profile)

        initializer()

        // Needs mSession from initializer, both for the domain fallback and for the exchange
        // checks.
        getDataFromBundle()

        // Must follow getDataFromBundle, because building the rows reads mJSONObject and reading
        // an unset lateinit throws.
        setProfileAdapter()
    }


    /**
     * Prepares the state that later steps dereference: the session singleton, an empty row list
     * and an empty bundle. It also sets the toolbar title and makes the back icon behave like the
     * system back.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        profileList = ArrayList()
        mBundle = Bundle()
        tv_toolbar_title.text = "Profile"
        iv_back_on_board.setOnClickListener { onBackPressed() }
    }

    private fun getDataFromBundle() {
        val bundle = intent
        // A "domain_name" extra wins whenever it is present, and !! then assumes its value is a
        // non-null string.
        mDomainName = if (bundle != null && bundle.hasExtra("domain_name")) {
            bundle.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }
        // The caller must supply "result" as JSON object text. If the extra is absent, toString
        // yields "null", which JSONObject rejects with a JSONException, ending onCreate.
        mJSONObject = JSONObject( intent.getStringExtra("result").toString())
        mBundle.putString("domain_name", mDomainName)
        mBundle.putString("result", mJSONObject.toString())

        // Exchange "1" copies nseid into both the bundle and mNseId. Any other value puts bseid in
        // the bundle but keeps uccid in mNseId.
        if(mSession!!.exchangeNseBseMfu == "1"){
            mBundle.putString("nseid",mJSONObject.optString("nseid"))
            mNseId = mJSONObject.optString("nseid")
        }else{
            mBundle.putString("nseid",mJSONObject.optString("bseid"))
            mNseId = mJSONObject.optString("uccid")
        }

        // The label depends on the exchange and on whether LoginUserType equals "broker", ignoring
        // case. For exchange "1" a broker gets iinNo and others get customerid; otherwise a broker
        // gets ucc and others get uccNumber. A missing key gives an empty string from optString,
        // so the label becomes just the prefix, e.g. "IIN: ".
        if(mSession!!.exchangeNseBseMfu == "1"){
            mProfileId = if (mJSONObject.optString("LoginUserType")
                    .equals("broker", ignoreCase = true)
            ) {
                ("IIN: " + mJSONObject.optString("iinNo")).toString()
            } else {
                "IIN: " + mJSONObject.optString("customerid")
            }
        }else{
            mProfileId = if (mJSONObject.optString("LoginUserType")
                    .equals("broker", ignoreCase = true)
            ) {
                ("UCC: " + mJSONObject.optString("ucc")).toString()
            } else {
                "UCC: " + mJSONObject.optString("uccNumber")
            }
        }

        // appid is added for both exchanges, after the exchange-specific keys.
        mBundle.putString("appid",mJSONObject.optString("appid"))

        // investorName is shown first, then read back from the view to build the avatar initials.
        card_user_name.text = mJSONObject.optString("investorName")
        val mUserName = card_user_name.text.toString()
        var txt = ""
        if (mUserName != "") {
            // get first 2 words and get first letter for those and concatenate
            val st = mUserName.trim().split(" ", limit = 2)
            for (k in st.indices) {
                // Empty parts are skipped, so taking index 0 cannot throw.
                if (st[k].isNotEmpty()) txt = txt + st[k][0]
            }
        }
        tv_abb_name.text = txt

        // mProfileId is assigned in both exchange branches above, so this line must stay after
        // them.
        card_profile_id.text = mProfileId
    }

    /**
     * Attaches a vertical layout and the adapter first, then fills profileList and refreshes, so
     * the adapter already exists when notifyDataSetChanged is called.
     */
    private fun setProfileAdapter() {
        rv_incomplete_profile.layoutManager = LinearLayoutManager(this)
        mAdapter = IncompleteProfileAdapter(this, profileList, this)
        rv_incomplete_profile.adapter = mAdapter

        prepareIncompleteProfileData()
    }

    /**
     * Chooses rows from the exchange and from fatcaReg and activationStatus, compared ignoring
     * case. optString returns an empty string for a missing key, so a missing fatcaReg, or an
     * activationStatus other than YES or NO, matches no case and leaves the list empty. Any
     * exchange value other than "1" or "2" also leaves it empty.
     */
    private fun prepareIncompleteProfileData() {


            if (mSession!!.exchangeNseBseMfu == "1") {
                // Exchange "1" with fatcaReg Y and activationStatus NO produces two rows: document
                // upload, then autopay.
                if ((mJSONObject.optString("fatcaReg").equals("Y", ignoreCase = true)) &&
                    mJSONObject.optString("activationStatus").equals("NO", ignoreCase = true)
                ) {

                    val iconId = intArrayOf(
                        R.drawable.upload_cheque,
                        R.drawable.autoplay_icon
                    )

                    val iconIds = intArrayOf(
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic
                    )


                    // Position 0 is document upload and position 1 is autopay. For the same case,
                    // onProfileItemClick opens DocSubmitActivity and MandateListActivity at those
                    // positions, so reordering these adds changes what a tap opens.
                    var model = IncompleteProfileModel(iconIds[2], iconId[0], getString(R.string.incomplete_profile_doc_upload_txt),false)
                    profileList.add(model)

                    model = IncompleteProfileModel(iconIds[3], iconId[1], getString(R.string.incomplete_profile_autopay_header_txt),false)
                    profileList.add(model)

                } else if ((mJSONObject.optString("fatcaReg").equals("N", ignoreCase = true)
                            || mJSONObject.optString("fatcaReg").equals(
                        "null",
                        ignoreCase = true
                    )) &&
                    mJSONObject.optString("activationStatus").equals("NO", ignoreCase = true)
                ) {

                    val iconId = intArrayOf(
                        R.drawable.pan_kyc,
                        R.drawable.profile_second,
                        R.drawable.fatca,
                        R.drawable.upload_cheque,
                        R.drawable.autoplay_icon
                    )

                    val iconIds = intArrayOf(
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic
                    )


                    // For fatcaReg N or "null" with activationStatus NO, the rows are fatca at
                    // position 0, document upload at 1 and autopay at 2. Each row pairs iconIds[n]
                    // with iconId[n] for n from 2 to 4.
                    var model = IncompleteProfileModel(iconIds[2], iconId[2], getString(R.string.incomplete_profile_fatca_desc_txt),false)
                    profileList.add(model)

                    model = IncompleteProfileModel(iconIds[3], iconId[3], getString(R.string.incomplete_profile_doc_upload_txt),false)
                    profileList.add(model)

                    model = IncompleteProfileModel(iconIds[4], iconId[4], getString(R.string.incomplete_profile_autopay_header_txt),false)
                    profileList.add(model)

                } else if ((mJSONObject.optString("fatcaReg").equals("Y", ignoreCase = true)
                            || mJSONObject.optString("fatcaReg").equals(
                        "null",
                        ignoreCase = true
                    )) &&
                    mJSONObject.optString("activationStatus").equals("YES", ignoreCase = true)
                ) {

                    val iconId = intArrayOf(
                        R.drawable.pan_kyc,
                        R.drawable.profile_second,
                        R.drawable.fatca,
                        R.drawable.upload_cheque,
                        R.drawable.autoplay_icon
                    )

                    val iconIds = intArrayOf(
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic
                    )


                    // For fatcaReg Y or "null" with activationStatus YES, this builds the same
                    // three rows as the NO case. onProfileItemClick, however, answers positions 0
                    // and 1 with an "already completed" message and opens only the mandate list at
                    // position 2.
                    var model = IncompleteProfileModel(iconIds[2], iconId[2], getString(R.string.incomplete_profile_fatca_desc_txt),false)
                    profileList.add(model)

                    model = IncompleteProfileModel(iconIds[3], iconId[3], getString(R.string.incomplete_profile_doc_upload_txt),false)
                    profileList.add(model)

                    model = IncompleteProfileModel(iconIds[4], iconId[4], getString(R.string.incomplete_profile_autopay_header_txt),false)
                    profileList.add(model)

                } else if ((mJSONObject.optString("fatcaReg").equals("Y", ignoreCase = true)) &&
                    mJSONObject.optString("activationStatus").equals("YES", ignoreCase = true)
                ) {

                    val iconId = intArrayOf(
                        R.drawable.pan_kyc,
                        R.drawable.profile_second,
                        R.drawable.upload_cheque,
                        R.drawable.autoplay_icon
                    )

                    val iconIds = intArrayOf(
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic,
                        R.drawable.ic_investment_profile_generic
                    )


                    var model = IncompleteProfileModel(iconIds[2], iconId[2], getString(R.string.incomplete_profile_doc_upload_txt),false)
                    profileList.add(model)

                    model = IncompleteProfileModel(iconIds[3], iconId[3], getString(R.string.incomplete_profile_autopay_header_txt),false)
                    profileList.add(model)

                }
            }else if(mSession!!.exchangeNseBseMfu == "2") {


                val iconId = intArrayOf(
                    R.drawable.pan_kyc,
                    R.drawable.profile_second,
                    R.drawable.fatca,
                    R.drawable.upload_cheque,
                    R.drawable.autoplay_icon
                )

                val iconIds = intArrayOf(
                    R.drawable.ic_investment_profile_generic,
                    R.drawable.ic_investment_profile_generic,
                    R.drawable.ic_investment_profile_generic,
                    R.drawable.ic_investment_profile_generic,
                    R.drawable.ic_investment_profile_generic
                )


                // Exchange "2" lists fatca, document upload and autopay without checking fatcaReg
                // or activationStatus. Click handling for "2" likewise maps positions 0 to 2 onto
                // onboarding, document submission and the mandate list.
                var model = IncompleteProfileModel(iconIds[2], iconId[2], getString(R.string.incomplete_profile_fatca_desc_txt),false)
                profileList.add(model)

                model = IncompleteProfileModel(iconIds[3], iconId[3], getString(R.string.incomplete_profile_doc_upload_txt),false)
                profileList.add(model)

                model = IncompleteProfileModel(iconIds[4], iconId[4], getString(R.string.incomplete_profile_autopay_header_txt),false)
                profileList.add(model)

            }


        // The rows were added after the adapter was attached, so this tells the RecyclerView to
        // redraw them.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Repeats the branch conditions of prepareIncompleteProfileData so that a position means the
     * same row it was built as. A position with no matching when arm, or an exchange other than
     * "1" or "2", does nothing.
     */
    override fun onProfileItemClick(pos: Int) {
        if (mSession!!.exchangeNseBseMfu == "1") {
            if ((mJSONObject.optString("fatcaReg").equals("Y", ignoreCase = true)) &&
                mJSONObject.optString("activationStatus").equals("NO", ignoreCase = true)
            ) {
                when (pos) {
                    0 -> {
                        // Opens document submission at step 5 with the domain, appid, nseid, the
                        // full result JSON and the session's signFileName, tagged with
                        // fromNavigationPoint "profile".
                        if (mSession?.hasSignatureScreen == true) {
                            val intent = Intent(
                                this,
                                DocSubmitActivity::class.java
                            )
                            intent.putExtra("domain_name", mDomainName)
                            intent.putExtra("appid",mJSONObject.optString("appid"))
                            intent.putExtra("nseid",mJSONObject.optString("nseid"))
                            intent.putExtra("result", mJSONObject.toString())
                            intent.putExtra("signFile", mSession?.signFileName)
                            intent.putExtra("stepNo", 5)
                            intent.putExtra("fromNavigationPoint", "profile")
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                this,
                                DocSubmitActivity::class.java
                            )
                            intent.putExtra("domain_name", mDomainName)
                            intent.putExtra("appid",mJSONObject.optString("appid"))
                            intent.putExtra("nseid",mJSONObject.optString("nseid"))
                            intent.putExtra("result", mJSONObject.toString())
                            intent.putExtra("signFile", mSession?.signFileName)
                            intent.putExtra("stepNo", 5)
                            intent.putExtra("fromNavigationPoint", "profile")
                            startActivity(intent)
                        }
                    }
                    1 -> {

                        // The mandate list receives only the result JSON and the "profile"
                        // navigation tag, not the domain or IDs.
                        val intent = Intent(this, MandateListActivity::class.java)
                        intent.putExtra("result", mJSONObject.toString())
                        intent.putExtra("fromNavigationPoint","profile")
                        startActivity(intent)

                    }
                }

            } else if ((mJSONObject.optString("fatcaReg").equals("N", ignoreCase = true)
                        || mJSONObject.optString("fatcaReg").equals("null", ignoreCase = true)) &&
                mJSONObject.optString("activationStatus").equals("NO", ignoreCase = true)
            ) {
                when (pos) {
                    0 -> {
                        // Reopens onboarding at step 5 with mNseId as iinid; for exchange "1" that
                        // value is the JSON's nseid.
                        val intent = Intent(this, OnBoardingActivity::class.java)
                        intent.putExtra("domain_name", mDomainName)
                        intent.putExtra("result", mJSONObject.toString())
                        intent.putExtra("stepNo", 5)
                        intent.putExtra("iinid", mNseId)
                        intent.putExtra("fromNavigationPoint","profile")
                        startActivity(intent)
                    }
                    1 -> {
                        // Document upload is the second row in this case, so it is handled at
                        // position 1 with the same extras as the two-row case uses at position 0.
                        if (mSession?.hasSignatureScreen == true) {
                            val intent = Intent(
                                this,
                                DocSubmitActivity::class.java
                            )
                            intent.putExtra("domain_name", mDomainName)
                            intent.putExtra("appid",mJSONObject.optString("appid"))
                            intent.putExtra("nseid",mJSONObject.optString("nseid"))
                            intent.putExtra("signFile", mSession?.signFileName)
                            intent.putExtra("result", mJSONObject.toString())
                            intent.putExtra("stepNo", 5)
                            intent.putExtra("fromNavigationPoint", "profile")
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                this,
                                DocSubmitActivity::class.java
                            )
                            intent.putExtra("domain_name", mDomainName)
                            intent.putExtra("appid",mJSONObject.optString("appid"))
                            intent.putExtra("nseid",mJSONObject.optString("nseid"))
                            intent.putExtra("signFile", mSession?.signFileName)
                            intent.putExtra("result", mJSONObject.toString())
                            intent.putExtra("stepNo", 5)
                            intent.putExtra("fromNavigationPoint", "profile")
                            startActivity(intent)
                        }
                    }
                    // Autopay is the third row here, so the mandate list opens at position 2
                    // rather than 1.
                    2 -> {
                        val intent = Intent(this, MandateListActivity::class.java)
                        intent.putExtra("result", mJSONObject.toString())
                        intent.putExtra("fromNavigationPoint","profile")
                        startActivity(intent)
                    }
                }
            } else if ((mJSONObject.optString("fatcaReg").equals("Y", ignoreCase = true) ||
                        mJSONObject.optString("fatcaReg").equals("null", ignoreCase = true)) &&
                mJSONObject.optString("activationStatus").equals("YES", ignoreCase = true)
            ) {

                when (pos) {
                    0, 1 -> {
                        // Steps already done are not reopened; a snackbar anchored on the list
                        // reports this instead.
                        UtilityKotlin.onSnackFailureWithoutAction(rv_incomplete_profile,"You already completed this step",this)
                    }
                    2 -> {
                        val intent = Intent(this, MandateListActivity::class.java)
                        intent.putExtra("result", mJSONObject.toString())
                        intent.putExtra("fromNavigationPoint","profile")
                        startActivity(intent)
                    }
                }
            } else if ((mJSONObject.optString("fatcaReg").equals("Y", ignoreCase = true)) &&
                mJSONObject.optString("activationStatus").equals("YES", ignoreCase = true)
            ) {

                when (pos) {
                    0, 1 -> {
                        UtilityKotlin.onSnackFailureWithoutAction(rv_incomplete_profile,"You already completed this step",this)
                    }
                    2 -> {
                        val intent = Intent(this, MandateListActivity::class.java)
                        intent.putExtra("result", mJSONObject.toString())
                        intent.putExtra("fromNavigationPoint","profile")
                        startActivity(intent)
                    }
                }
            }
        } else {
            // Positions follow the three exchange "2" rows: fatca through OnBoardingActivity,
            // document upload through DocSubmitActivity and autopay through MandateListActivity.
            if (mSession!!.exchangeNseBseMfu == "2") {
                    when (pos) {
                        0 -> {
                            val intent = Intent(this, OnBoardingActivity::class.java)
                            intent.putExtra("domain_name", mDomainName)
                            intent.putExtra("result", mJSONObject.toString())
                            intent.putExtra("stepNo", 5)
                            // For exchange "2", mNseId holds the JSON's uccid, not bseid.
                            intent.putExtra("iinid", mNseId)
                            intent.putExtra("fromNavigationPoint","profile")
                            startActivity(intent)
                        }
                        1 -> {
                            if (mSession?.hasSignatureScreen == true) {
                                val intent = Intent(
                                    this,
                                    DocSubmitActivity::class.java
                                )
                                intent.putExtra("domain_name", mDomainName)
                                intent.putExtra("appid",mJSONObject.optString("appid"))
                                // Re-checks the exchange to choose the nseid value. Inside this
                                // branch the exchange is "2", so bseid is sent under the "nseid"
                                // key, matching what getDataFromBundle put in mBundle.
                                when {
                                    mSession!!.exchangeNseBseMfu == "1" -> {
                                        intent.putExtra(
                                            "nseid",
                                            mJSONObject.optString("nseid")
                                        )
                                    }
                                    mSession!!.exchangeNseBseMfu == "2" -> {
                                        intent.putExtra(
                                            "nseid",
                                            mJSONObject.optString("bseid")
                                        )
                                    }
                                }
                                intent.putExtra("signFile", mSession?.signFileName)
                                intent.putExtra("result", mJSONObject.toString())
                                intent.putExtra("stepNo", 5)
                                intent.putExtra("fromNavigationPoint", "profile")
                                startActivity(intent)
                            } else {
                                val intent = Intent(
                                    this,
                                    DocSubmitActivity::class.java
                                )
                                intent.putExtra("domain_name", mDomainName)
                                intent.putExtra("appid",mJSONObject.optString("appid"))
                                // Same selection as above, so both signature-screen paths send
                                // bseid as nseid for exchange "2".
                                when {
                                    mSession!!.exchangeNseBseMfu == "1" -> {
                                        intent.putExtra(
                                            "nseid",
                                            mJSONObject.optString("nseid")
                                        )
                                    }
                                    mSession!!.exchangeNseBseMfu ==  "2" -> {
                                        intent.putExtra(
                                            "nseid",
                                            mJSONObject.optString("bseid")
                                        )
                                    }
                                }
                                intent.putExtra("signFile", mSession?.signFileName)
                                intent.putExtra("result", mJSONObject.toString())
                                intent.putExtra("stepNo", 5)
                                intent.putExtra("fromNavigationPoint", "profile")
                                startActivity(intent)
                            }
                        }
                        2 -> {
                            // As in the exchange "1" branches, autopay opens the mandate list with
                            // only the result JSON and the "profile" tag.
                            val intent = Intent(this, MandateListActivity::class.java)
                            intent.putExtra("result", mJSONObject.toString())
                            intent.putExtra("fromNavigationPoint","profile")
                            startActivity(intent)
                        }
                    }
                }
            }
    }
}
