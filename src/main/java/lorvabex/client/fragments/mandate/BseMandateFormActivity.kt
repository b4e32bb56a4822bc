/*
 * Lets an investor register a bank mandate for an account chosen from a server list, then either
 * activate it online or download a paper form. onCreate reads the investor JSON passed in the
 * launching intent, fills the header views and fetches the bank accounts; submitting validates the
 * form and posts the mandate. The create reply decides the next step through showMandateDialog:
 * for the nach type, activateMandate fetches a link that opens in WebActivity, and for the
 * physical type downloadMandateForm saves the returned PDF and offers to open or share it. All
 * requests share mRequestCount for their session check, and server replies are written to a local
 * API log through insertApiData.
 */
package lorvabex.client.fragments.mandate

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import lorvabex.activity.AppApplication
import lorvabex.activity.WebActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.InputStreamVolleyRequest
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomTextViewBold

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener. initializer registers it on the back arrow, both date
 * rows, submit, cancel and the until-cancelled checkbox, and onClick dispatches on the view id.
 */
class BseMandateFormActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Local log database, set in initializer and used only by insertApiData on the disk executor.
     */
    private var db: ApiDataBase? = null
    var mSession: AppSession? = null
    private lateinit var mBundle: Bundle
    /**
     * Counts calls to getHeaders across every request this screen makes. The success listeners of
     * the create, activation and bank-list calls reset it to 0. Once it passes 30, headers go out
     * without the session cookie and a session-expired dialog is shown.
     */
    private var mRequestCount = 0
    /**
     * Investor record parsed from the "result" intent extra. setData reads it for display, and
     * bseCreateMandate reads its bseid when building the body.
     */
    private lateinit var mJSONObject: JSONObject
    /**
     * Raw account objects, index-aligned with the dropdown labels built in getBankBseList. The
     * list is rebuilt on every bank-list reply, so a dropdown position picks the same account
     * here.
     */
    private lateinit var mJsonBankList: ArrayList<JSONObject>
    /**
     * Dropdown position of the chosen account. It stays 0 when no item is ever tapped.
     */
    private var mSelectedBankPosition = 0
    /**
     * UCC number from the intent JSON. It is shown in the IIN field and sent as uccNumber.
     */
    private var mUcc = ""
    /**
     * bseid from the intent JSON. It goes into the bank-list URL and is passed to activateMandate
     * from the dialog.
     */
    var mBseId = ""
    /**
     * appid from the intent JSON, sent with the form download.
     */
    var mId = ""
    /**
     * Server file name taken from a physical-mandate create reply. downloadMandateForm puts it in
     * the download URL, so it stays empty until a physical mandate has been created.
     */
    var mPdfDownloadFileName = ""
    /**
     * Both dates are held as yyyy-MM-dd for the request body, while the screen shows dd-MM-yyyy.
     * An empty value means the date has not been picked yet.
     */
    private var mStartDate = ""
    var mEndDate = ""
    /**
     * Either "nach" or "physical", set by the radio group. It picks the request's mandateType
     * code, the dialog wording, and whether the dialog button activates the mandate or downloads
     * the form.
     */
    var mMandateType = "nach"


    /**
     * The order of these calls matters. initializer sets mSession, which later steps dereference.
     * getDataFromBundle fills mJSONObject and mBseId before setData shows them and getBankBseList
     * puts bseid in its URL. The dropdown is made read-only before any adapter is set on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mandate_form_activity_bse)
        initializer()
        getDataFromBundle()
        setData()
        makeDropDownOnlyView()
        getBankBseList()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llEndDate -> {
                // false selects the end date, whose earliest allowed day is 180 days from today.
                datePicker(false)
            }
            R.id.llStartDate -> {
                datePicker(true)
            }
            R.id.btSubmit -> {
                checkValidation()
            }
            R.id.btCancel -> {
                finish()
            }
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift. A
            // previously picked end date stays in mEndDate, but bseCreateMandate ignores it while
            // the box is checked.
            R.id.cbuntil_cancel -> {
                val mChbUntilCancel: CheckBox = findViewById(R.id.cbuntil_cancel)
                if (mChbUntilCancel.isChecked) {
                    findViewById<LinearLayout>(R.id.llEndDate).visibility = View.INVISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.llEndDate).visibility = View.VISIBLE
                }
            }
            R.id.iv_back_on_board->{
                onBackPressed()
            }
            else -> {
            }
        }
    }

    /**
     * Wires the click listeners and gets the shared database and session. It must run before any
     * method that uses db or mSession.
     */
    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        val mTvTitle: CustomTextViewBold = findViewById(R.id.tv_toolbar_title)
        mTvTitle.text = getString(R.string.bse_mandate)
        val mIvBack: ImageView = findViewById(R.id.iv_back_on_board)
        mIvBack.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llStartDate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llEndDate).setOnClickListener(this)
        findViewById<Button>(R.id.btSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btCancel).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cbuntil_cancel).setOnClickListener(this)
        // Ids other than the two radio buttons leave mMandateType unchanged.
        findViewById<RadioGroup>(R.id.rgMandateType).setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.rbNach -> {
                    mMandateType = "nach"
                }
                R.id.rdPhysical -> {
                    mMandateType = "physical"
                }
                else -> {
                }
            }
        }
    }

    /**
     * The launching intent must carry a "result" extra holding the investor's JSON text. optString
     * returns empty strings for missing keys, so an absent uccNumber, bseid or appid reaches the
     * URLs and the request body as an empty value instead of failing here.
     */
    private fun getDataFromBundle() {
        val intent = intent
        mJSONObject = JSONObject(intent.getStringExtra("result"))
        mUcc = mJSONObject.optString("uccNumber")
        mBseId = mJSONObject.optString("bseid")
        mId = mJSONObject.optString("appid")

    }

    /**
     * The checks run in a fixed order and stop at the first failure with a toast: bank, amount,
     * start date, then end date unless until-cancelled is ticked. Only when all pass is the
     * keyboard closed and bseCreateMandate called.
     */
    private fun checkValidation() {
        // A bank must be picked only when there is more than one; the field stays empty until one
        // is. With a single account, setBankList fills the field and position 0 is that account.
        if (mJsonBankList.size > 1 && findViewById<AutoCompleteTextView>(R.id.spBankList).text.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show()
        } else if (findViewById<TextInputEditText>(R.id.etAmount).text.toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.error_empty_amount), Toast.LENGTH_SHORT).show()
        } else if (this.mStartDate.isEmpty()) {
            // The start-date check reuses the start_date label string as its message.
            Toast.makeText(this, getString(R.string.start_date), Toast.LENGTH_SHORT).show()
        } else {
            // With until-cancelled ticked, the end date may stay empty because bseCreateMandate
            // builds one from the start date.
            if (!findViewById<CheckBox>(R.id.cbuntil_cancel).isChecked && mEndDate.isEmpty()) {
                Toast.makeText(this, getString(R.string.empty_end_date), Toast.LENGTH_SHORT).show()
            } else {

                //Close soft keyboard
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden only while an input method is taking text.
                if (inputMethodManager.isAcceptingText) {
                    inputMethodManager.hideSoftInputFromWindow(
                        currentFocus?.windowToken,
                        0
                    )
                }

                bseCreateMandate()

            }
        }

    }

    /**
     * Builds the JSON body from the chosen account, the form fields and the acting user, then
     * posts it. A status 0 reply opens showMandateDialog. The progress dialog is dismissed on
     * every path: in the body-building catch, in the finally of the success listener, and in the
     * error listener.
     */
    private fun bseCreateMandate() {
        val mProgressDailog = UtilityKotlin.setProgressDialog(this, "")
        mProgressDailog.show()
        // Host and path come from the session's broker domain and hosting path, with
        // CREATE_MANDATES_BSE appended as it stands.
        val url =  "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath +Config.CREATE_MANDATES_BSE

        val mJsonObject = JSONObject()
        try {
            val mJsonObjectLoader = JSONObject()
            mJsonObjectLoader.put("componentName", "createMandate")
            val mJsonObjectSelectedUser = JSONObject()

            var customerId = ""
            if (mJSONObject.has("customerid")) {
                customerId = mJSONObject.optString("customerid")
            } else {
                customerId = mJSONObject.optString("iinNo")
            }

            var uid = ""
            var levelNo = ""
            // In a broker login the request acts for the client held in
            // AppApplication.mJsonObjectClient; otherwise it uses the session's own uid and
            // levelNo. activateMandate and getBankBseList pick the user the same way.
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            mJsonObjectSelectedUser.put("uid", uid)
            mJsonObjectSelectedUser.put("levelNo", levelNo)

            // mSelectedBankPosition indexes the account list. An empty list makes this lookup
            // throw, which lands in the catch below and shows the empty-bank toast without queuing
            // a request.
            val jsonObject = mJsonBankList[mSelectedBankPosition]
            mJsonObject.put("accountNo", jsonObject.optString("accountNo"))
            mJsonObject.put("accountType", jsonObject.optString("accountType"))
            mJsonObject.put("bankName", jsonObject.optString("bankName"))
            mJsonObject.put("defaultBank", jsonObject.optString("defaultBank"))
            mJsonObject.put("neftOrIfscCode", jsonObject.optString("neftOrIfscCode"))
            mJsonObject.put("bseid", mJSONObject.optString("bseid"))
            mJsonObject.put("gender", "N")
            mJsonObject.put("startDate", this.mStartDate)
            // The amount is sent as the raw typed text, with no number parsing.
            mJsonObject.put("mandateAmount", findViewById<TextInputEditText>(R.id.etAmount).text.toString())
            mJsonObject.put("uccNumber", mUcc)
            // nach sends type N. Any other type sends X with downloadMandate true, and the success
            // path then reads fileName from the result.
            if (mMandateType == "nach") {
                mJsonObject.put("mandateType", "N")
            } else {
                mJsonObject.put("mandateType", "X")
                mJsonObject.put("downloadMandate", true)
            }

            if (findViewById<CheckBox>(R.id.cbuntil_cancel).isChecked) {
                // Until-cancelled mandates end on the start day and month of 2099
                val splitStartDate = mStartDate.split("-")
                // splitStartDate is [year, month, day] from the yyyy-MM-dd start, so a start of
                // Y-04-15 gives 2099-04-15. untilCancelled is sent only in this branch.
                mJsonObject.put("endDate", "2099" + "-" + splitStartDate[1] + "-" + splitStartDate[2])
                mJsonObject.put("untilCancelled", true)
            } else {
                mJsonObject.put("endDate", mEndDate)
            }
            mJsonObject.put("componentForLoader", mJsonObjectLoader)
            mJsonObject.put("selectedUser", mJsonObjectSelectedUser)
            // investorUid repeats the uid placed in selectedUser.
            mJsonObject.put("investorUid", uid)

        } catch (e: Exception) {
            // Any failure while building the body aborts the submit here, before anything is
            // queued.
            println(e.localizedMessage)
            mProgressDailog.dismiss()
            Toast.makeText(this, getString(R.string.error_empty_bank), Toast.LENGTH_SHORT).show()
            return
        }

        val mJsonRequestSubscription = object : JsonObjectRequest(
            Request.Method.POST,
            url,
            mJsonObject, Response.Listener { response ->
                mRequestCount = 0
                // A reply first resets the shared counter. Status 0 is success, -1 shows the
                // server message in a Failed dialog, and any other status only closes the progress
                // dialog.
                try {
                    val mApplication = application as AppApplication
                    val status = response.optInt("status")
                    if (status == 0) {
                        val mJsonResult = response.optJSONObject("result")


                        // url is a non-null String here, so this block always runs. The full JSON
                        // body is logged as the request.
                        url?.let {
                            insertApiData(url, mJsonObject.toString(), mJsonResult.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.CREATE_MANDATES_BSE)
                        }

                        // For nach, the dialog receives mandateCode, which its Activate button
                        // passes to activateMandate. For physical, fileName is stored for
                        // downloadMandateForm and the dialog gets an empty code.
                        if (mMandateType == "nach") {
                            showMandateDialog(
                                this, mJsonResult.optString(
                                    "BSEResponse"
                                ), mJsonResult.optString("mandateCode")
                            )
                        } else {
                            mPdfDownloadFileName = mJsonResult.optString("fileName")
                            showMandateDialog(
                                this, mJsonResult.optString(
                                    "BSEResponse"
                                ), ""
                            )
                        }
                    } else if (status == -1) {
                        mApplication.showCommonDailog(
                            this, "Failed", response.optString("message"),
                            "message"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    mProgressDailog.dismiss()
                }
            }, Response.ErrorListener { error ->
                mProgressDailog.dismiss()

                // When the server sent a body, it is read as JSON and its "error" field is shown.
                // A non-JSON body only prints a stack trace. Without a body, only a
                // NoConnectionError gets a toast; other failures just close the progress dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val netWorkResponse = error.networkResponse
                    val errorStr = String(netWorkResponse.data)
                    val volleyError = VolleyError(errorStr)

                    try {
                        val errorJson = JSONObject(volleyError.message)
                        Toast.makeText(this, errorJson.optString("error"), Toast.LENGTH_LONG).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    if (error is NoConnectionError) {
                        Toast.makeText(
                            this@BseMandateFormActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                }

            }) {
            // Volley calls getHeaders when it sends the request, so each send raises the shared
            // counter. Above 30, the session-expired dialog is shown and the cookie is left out.
            // Otherwise, the cookie carries the server token as connect.sid and its id as c_ux.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                mRequestCount++
                if (mRequestCount > 30) {
                    val mApplication = application as AppApplication
                    mApplication.showCommonDailog(
                        this@BseMandateFormActivity,
                        this@BseMandateFormActivity.getString(R.string.txt_session_expired),
                        this@BseMandateFormActivity
                            .getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                } else {
                    headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return headers
            }
        }
        // The timeout is 50000 ms. retry rethrows the error, so Volley stops after the first
        // failure and calls the error listener. The large retry count is only the value the policy
        // reports.
        mJsonRequestSubscription.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(mJsonRequestSubscription)

    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. Without it, setPermission asks for storage access and calls
     * back into this method once both permissions are granted. With it, the file named by
     * mPdfDownloadFileName is fetched as bytes, written to a new file and offered through
     * showFormDialog.
     */
    fun downloadMandateForm() {

        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            setPermission()
        } else {
            val mProgressDailog = UtilityKotlin.setProgressDialog(
                this, getString(
                    R.string.txt_downloading_file_please_wait
                )
            )
            mProgressDailog.show()

            var url = ""
            try {
                // fileHandle=1, the file name and appid travel as query parameters after
                // DOWNLOAD_SOA. The whole URL is then percent-decoded, so encoded characters in
                // the file name become literal ones. If building fails, url stays empty and the
                // request is still queued.
                url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.DOWNLOAD_SOA +
                        "fileHandle=1&fileName=" + this.mPdfDownloadFileName + "&appid=" + mId
                url = URLDecoder.decode(url, "UTF-8")
            } catch (e: Exception) {
            }

            val mJsonRequest = object :
                InputStreamVolleyRequest(Request.Method.GET, url,
                    Response.Listener { response_bytes ->
                        try {
                            if (response_bytes != null) {
                                url?.let {
                                    insertApiData(url, "GET API CONTAINS REQ IN URL", response_bytes.toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.DOWNLOAD_SOA)
                                }

                                // Files go to Downloads/Mint_Lorvabex. The folder is created on
                                // first use.
                                val folder = File(
                                    (Environment
                                        .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS
                                        ).toString() + "/Mint_Lorvabex/")
                                )
                                // mkdirs also creates any missing parent folders. Its result is
                                // not checked; a failure shows up when the file is created and is
                                // handled by the catch below.
                                if (!folder.isDirectory) {
                                    folder.mkdirs()
                                }
                                val calendar = Calendar.getInstance()
                                // The current epoch milliseconds make each saved name distinct, so
                                // a later download does not replace an earlier one.
                                val fileName = "mandate_form" + calendar.time.time +
                                        ".pdf"
                                val file = File(folder, fileName)
                                file.createNewFile()
                                val fOut = FileOutputStream(file)
                                fOut.write(response_bytes)
                                fOut.close()

                                // showFormDialog gets the saved file so its buttons can open or
                                // share it through FileProvider.
                                showFormDialog(this, "pdf", file)
                            }
                        } catch (e: Exception) {
                            // Any failure while writing is logged and no dialog appears; the
                            // finally still closes the progress dialog.
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE")
                            e.printStackTrace()
                        } finally {
                            mProgressDailog.dismiss()
                        }
                    },
                    Response.ErrorListener { error ->
                        error.printStackTrace()
                        // Download failures only print a stack trace and close the progress
                        // dialog. No message reaches the user.
                        mProgressDailog.dismiss()
                    }, null
                ) {
                // Same header rule as the other requests. This request's listener never resets
                // mRequestCount, so downloads only raise the shared count.
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "MintApp"
                    mRequestCount++
                    if (mRequestCount > 30) {
                        val mApplication = application as AppApplication
                        mApplication.showCommonDailog(
                            this@BseMandateFormActivity,
                            this@BseMandateFormActivity.getString(R.string.txt_session_expired),
                            this@BseMandateFormActivity
                                .getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    } else {
                        headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    }
                    return headers
                }
            }
            // A 300000 ms timeout, five minutes, for the file transfer. retry rethrows, so there
            // is a single attempt.
            mJsonRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 300000
                }

                override fun getCurrentRetryCount(): Int {
                    return 300000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    throw error
                }
            }
            // The binary download goes on the app's shared request queue (Volley's HurlStack).
            val requestQueue: RequestQueue = AppApplication.requestQueue(this)
            requestQueue.add(mJsonRequest)
        }
    }

    /**
     * Called from the Activate button of showMandateDialog with the investor's bseid and the
     * mandate code from the create reply. On status 0, the link in result.ResponseString opens in
     * WebActivity with a loader shown. Any other status shows the server's error text.
     */
    fun activateMandate(bseid: String, mandateCode: String) {
        val progressDialog = UtilityKotlin.setProgressDialog(this, "")
        progressDialog.show()
        var url = ""
        try {
            val mJsonObjectSelectedUser = JSONObject()

            var uid = ""
            var levelNo = ""
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            mJsonObjectSelectedUser.put("uid", uid)
            mJsonObjectSelectedUser.put("levelNo", levelNo)

            val mJsonObjectLoader = JSONObject()
            mJsonObjectLoader.put("componentName", "mandateList")
            // componentForLoader and selectedUser are JSON text placed straight into the query
            // string after bseid and uccMandateCode. If anything here throws, url stays empty.
            url =  "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath+ Config.ACTIVATE_MANDATES_BSE +
                    "bseid=" + bseid + "&uccMandateCode=" + mandateCode + "&componentForLoader=" + mJsonObjectLoader.toString() +
                    "&investorUid=" + uid + "&selectedUser=" + mJsonObjectSelectedUser.toString() + ""

        } catch (e: Exception) {

        }

        val request = object : StringRequest(Request.Method.GET, url,
            Response.Listener { ressponse ->
                mRequestCount = 0
                // Every parsed reply is logged before its status is checked. A body that is not
                // JSON, or a status 0 without a result object, falls into the catch and shows a
                // generic failure toast.
                try {
                    val jsonObject = JSONObject(ressponse)
                    val status = jsonObject.optInt("status")
                    insertApiData(url, "GET API CONTAINS REQ IN URL", jsonObject.optString("result").toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.ACTIVATE_MANDATES_BSE)
                    if (status == 0) {
                        val mandateURL = jsonObject.optJSONObject("result").optString("ResponseString")
                        intent = Intent(this, WebActivity::class.java)
                        intent.putExtra("title", "Mandate Activation")
                        intent.putExtra("url", mandateURL)
                        intent.putExtra("isShowLoader", true)
                        startActivity(intent)


                    } else {
                        Toast.makeText(this, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Unable to activate mandate", Toast.LENGTH_LONG).show()
                } finally {
                    progressDialog.dismiss()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                progressDialog.dismiss()
                // Same error handling as the create call. The localizedMessage read below is not
                // shown anywhere.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val netWorkResponse = error.networkResponse
                    val errorStr = String(netWorkResponse.data)
                    val volleyError = VolleyError(errorStr)

                    try {
                        val errorJson = JSONObject(volleyError.message)
                        Toast.makeText(this, errorJson.optString("error"), Toast.LENGTH_LONG).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {

                    if (error is NoConnectionError) {
                        Toast.makeText(
                            this@BseMandateFormActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        error.localizedMessage
                    }
                }
            }) {
            // Same header and counter rule as the create request.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                mRequestCount++
                if (mRequestCount > 30) {
                    val mApplication = application as AppApplication
                    mApplication.showCommonDailog(
                        this@BseMandateFormActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                } else {
                    headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return headers
            }
        }

        // A 50000 ms timeout with a single attempt, since retry rethrows.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(request)
    }

    /**
     * message is the server's reply text, shown as the capitalised title. data is the mandate code
     * and is used only on the nach Activate path. Both buttons close the dialog.
     */
    fun showMandateDialog(context: Context, message: String, data: String) {
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_mandate_pdf, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val textView30 = dialogView.findViewById<TextView>(R.id.textView30)
        val tvDownload = dialogView.findViewById<TextView>(R.id.tvDownload)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)

        tvTitle.text = Utils.setFirstLetterCapital(message)

        if (mMandateType == "nach") {
            tvDownload.text = getString(R.string.Activate)
            textView30.text = "Please Activate"
        } else {
            tvDownload.text = getString(R.string.download)
            textView30.text = "Please download, Sign and Upload"
        }

        // The window background is made transparent, leaving only the inflated layout visible.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvDownload.setOnClickListener {

            if (mMandateType == "nach") {
                activateMandate(mBseId, data)
            } else {
                downloadMandateForm()
            }
            alertDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            alertDialog.dismiss()

        }
        alertDialog.show()
    }

    /**
     * Shown after a successful save. The type "pdf" enables the open action. Both actions
     * dereference file with !!, so callers must pass the saved file.
     */
    fun showFormDialog(context: Context, type: String, file: File?) {
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val textView30 = dialogView.findViewById<TextView>(R.id.textView30)
        val tvShare = dialogView.findViewById<TextView>(R.id.textView36)
        val tvView = dialogView.findViewById<TextView>(R.id.textView31)

        tvTitle.text = "Mandate Form"
        textView30.text = "Mandate form downloaded successfully"

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The view with id textView31, held as tvView, runs the share flow and closes the dialog
        // first.
        tvView.setOnClickListener {
            alertDialog.dismiss()
            // This button shares the file with ACTION_SEND through the app's FileProvider authority.
            val URI = FileProvider.getUriForFile(baseContext, packageName + ".fileprovider", file!!)
            val share = Intent(Intent.ACTION_SEND)
            share.type = "application/pdf"
            share.putExtra(Intent.EXTRA_STREAM, URI)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(share, "Share with"))

        }
        // The view with id textView36, held as tvShare, opens the PDF in a viewer and grants it
        // read access. FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack, and a
        // missing viewer app gives a toast.
        tvShare.setOnClickListener {
            if (type == "pdf") {
                val uri = FileProvider.getUriForFile(
                    baseContext,
                    packageName + ".fileprovider", file!!
                )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this,
                        getString(R.string.txt_no_pdf_viewer_installed),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            alertDialog.dismiss()

        }
        alertDialog.show()
    }

    /**
     * Asks for read and write storage through Dexter, with callbacks on the calling thread. When
     * both are granted, it calls downloadMandateForm again, which now passes its permission check.
     * The rationale callback continues the request without showing an explanation.
     */
    private fun setPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    if (report.areAllPermissionsGranted()) {
                        downloadMandateForm()
                    }
                    // If any permission is permanently denied, the user is told it is needed.
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        Toast.makeText(applicationContext, "Storage permission is needed to download the form", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest?>?,
                    token: PermissionToken
                ) {
                    token.continuePermissionRequest()

                }
            }).withErrorListener(object : PermissionRequestErrorListener {

                // Dexter errors only show a short toast, and no download starts.
                override fun onError(error: DexterError) {
                    Toast.makeText(applicationContext, "Error occurred! ", Toast.LENGTH_SHORT)
                        .show()
                }
            })
            .onSameThread()
            .check()
    }

    /**
     * Fills the read-only investor header from the intent JSON and prefills the first-name field
     * with the investor name. Missing keys show as empty text.
     */
    private fun setData() {
        findViewById<TextView>(R.id.tvName).text = mJSONObject.optString("investorName")
        findViewById<TextView>(R.id.tvIIN).text = mUcc
        findViewById<TextView>(R.id.tvPAN).text = mJSONObject.optString("firstHolderPAN")
        findViewById<TextView>(R.id.tvTaxStatus).text = mJSONObject.optString("taxStatus")

        findViewById<TextInputEditText>(R.id.etFirstName).setText(mJSONObject.optString("investorName"))


    }

    /**
     * true edits the start date and false edits the end date. The picker opens on today. The start
     * date may be no earlier than today, and the end date no earlier than 180 days from now.
     */
    private fun datePicker(type: Boolean) {

        val now = Calendar.getInstance()
        val dpd = DatePickerDialog.newInstance({ view, year, monthOfYear, dayOfMonth ->
            val formatter: NumberFormat = DecimalFormat("00")
            val dateOfMonth = formatter.format(monthOfYear + 1)

            val day = formatter.format(dayOfMonth)
            val estatementiDate = "$year-$dateOfMonth-$day"
            val requestDate = "$day" + "-"+ dateOfMonth + "-" +  "$year"

            if (type)
            {
                mStartDate = estatementiDate
                findViewById<TextView>(R.id.tvstartDate).text = requestDate
            }
            else{
                mEndDate = estatementiDate
                findViewById<TextView>(R.id.tvEndDate).text = requestDate
            }

        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))


        if (type) {
            dpd.minDate = Calendar.getInstance()
        } else {
            val date = Calendar.getInstance()
            date.add(Calendar.DAY_OF_YEAR, 180)
            dpd.minDate = date
        }

        dpd.show(fragmentManager, "Datepickerdialog")
    }

    /**
     * Hides the form behind a shimmer placeholder, fetches the investor's bank accounts for
     * mBseId, then shows the form again and hands the labels to setBankList.
     */
    private fun getBankBseList() {
        findViewById<RelativeLayout>(R.id.relMain).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmerAnimation()
        var url = ""

        try {
            val mJsonObjectSelectedUser = JSONObject()

            var uid = ""
            var levelNo = ""
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }

            mJsonObjectSelectedUser.put("uid", uid)
            mJsonObjectSelectedUser.put("levelNo", levelNo)


            // Unlike the other URLs, this one reads mSession through safe calls. selectedUser is
            // appended as its JSON text.
            url =  "https://" + mSession?.userBrokerDomain + mSession?.hostingPath + Config.GET_BSE_BANKS + "bseid=" + mBseId +
                    "&investorUid=" +  uid + "&selectedUser=" + mJsonObjectSelectedUser

        } catch (e: Exception) {

        }

        val request = object : StringRequest(Request.Method.GET, url,
            Response.Listener { ressponse ->
                mRequestCount = 0
                // Both lists start empty on every reply. A non-zero status or a parse failure
                // therefore leaves an empty dropdown, which the finally block still installs.
                mJsonBankList = ArrayList()
                val mArrayStringBankList: ArrayList<String> = ArrayList()
                try {
                    val jsonObject = JSONObject(ressponse)
                    val status = jsonObject.optInt("status")
                    insertApiData(url, "GET API CONTAINS REQ IN URL", jsonObject.optString("result").toString(), TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.GET_BSE_BANKS)
                    if (status == 0) {

                        val mBankListArray = jsonObject.optJSONObject("result").optJSONArray("data")
                        // For each index i, the label bankName-accountNo-accountType and the raw
                        // account object are added at position i of their lists, which keeps a
                        // dropdown position valid as an index into mJsonBankList.
                        for (i in 0 until mBankListArray.length()) {
                            val jsonObject = mBankListArray.optJSONObject(i)
                            mArrayStringBankList.add(
                                jsonObject.optString("bankName") + "-" + jsonObject.optString("accountNo") + "-" + jsonObject.optString(
                                    "accountType"
                                )
                            )
                            mJsonBankList.add(jsonObject)
                        }

                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Unable to load bank accounts", Toast.LENGTH_LONG).show()
                } finally {
                    // This runs on every reply, success or not, so the shimmer always stops and
                    // the dropdown is refreshed.
                    findViewById<RelativeLayout>(R.id.relMain).visibility = View.VISIBLE
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                        View.GONE
                    findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
                    setBankList(mArrayStringBankList)
                }
            },
            Response.ErrorListener { error: VolleyError ->
                val mTvNoData = findViewById<TextView>(R.id.tvNothing)
                val mRecyclerView = findViewById<RecyclerView>(R.id.recycleView)
                // The form is shown again, but setBankList is not called, so this attempt sets no
                // adapter and leaves the account list as it was.
                findViewById<RelativeLayout>(R.id.relMain).visibility = View.VISIBLE
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                    View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val netWorkResponse = error.networkResponse
                    val errorStr = String(netWorkResponse.data)
                    val volleyError = VolleyError(errorStr)

                    try {
                        val errorJson = JSONObject(volleyError.message)
                        Toast.makeText(this, errorJson.optString("error"), Toast.LENGTH_LONG).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {

                    if (error is NoConnectionError) {
                        Toast.makeText(
                            this@BseMandateFormActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        error.localizedMessage
                    }
                }
            }) {
            // Same header and counter rule as the other requests.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                mRequestCount++
                if (mRequestCount > 30) {
                    val mApplication = application as AppApplication
                    mApplication.showCommonDailog(
                        this@BseMandateFormActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                } else {
                    headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return headers
            }
        }

        // A 50000 ms timeout with a single attempt, since retry rethrows.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }

        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(request)
    }

    /**
     * Removes the key listener so the field cannot be typed into and works only as a dropdown. The
     * original listener is kept in the view's tag.
     */
    private fun makeDropDownOnlyView() {
        findViewById<AutoCompleteTextView>(R.id.spBankList).setTag(findViewById<AutoCompleteTextView>(
            R.id.spBankList).getKeyListener());
        findViewById<AutoCompleteTextView>(R.id.spBankList).setKeyListener(null);
    }

    /**
     * Installs the labels as dropdown items. The item listener records the tapped position for
     * bseCreateMandate. With a single item, the prefill below stands in for a tap, and the default
     * position 0 matches it.
     */
    private fun setBankList(array: ArrayList<String>) {
        try {
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, array)
            findViewById<AutoCompleteTextView>(R.id.spBankList).setAdapter(adapter)

            if (array.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spBankList).setText(array[0])
            }

            findViewById<AutoCompleteTextView>(R.id.spBankList).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                mSelectedBankPosition = position

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a log row tagged with this screen's label and stores it on the disk executor, off the
     * main thread. db must already be set by initializer.
     */
    fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val apiDataModel = ApiDataModel(url, req, res, "Mandate Form", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(apiDataModel) }
    }
}
