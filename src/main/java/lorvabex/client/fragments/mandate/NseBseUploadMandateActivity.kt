/*
 * Captures a mandate signature, either drawn on a SignatureView or picked through
 * ImagePickerActivity, uploads it as a multipart POST and then registers the returned file name
 * with an NSE or BSE mandate endpoint. The "onscreen" extra picks the mode, and getDataFromBundle
 * reads the mandate record from the "result" extra before any upload. The upload button leads to
 * uploadMandateBitmapApi, whose success handler calls saveFileNameNse when the session's
 * exchangeNseBseMfu is "1" or saveFileNameBse when it is "2"; both finish the activity once the
 * server answers. All requests share one lazily built queue and one counter that every header
 * build raises.
 */
package lorvabex.client.fragments.mandate

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.ImagePickerActivity
import lorvabex.utils.signature.SignatureView
import lorvabex.utils.volleyCustom.VolleyMultipartRequest

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class NseBseUploadMandateActivity : AppCompatActivity() {
    /**
     * Mandate record parsed from the "result" extra; it is set only when the launching intent
     * carries extras, and saveFileNameNse and saveFileNameBse read bseid, uccMandateCode,
     * customerid or iinNumber, brokerDealerCode and uniqueRefNo from it.
     */
    private lateinit var mJSONObject: JSONObject
    var mSession: AppSession? = null
    private var mBase64Image: String = ""
    /**
     * Sent as the appid form field of the upload and in the NSE body; if the "appid" extra is
     * absent, toString() on the null result stores the text "null".
     */
    var mAppId: String = ""
    /**
     * One dialog shared by the multipart upload; both of its listeners dismiss it before showing a
     * snackbar.
     */
    val progressBar = CustomProgressBar()
    /**
     * Raised on every header build of all three requests and reset to 0 only in the success
     * listeners of the NSE and BSE steps. Once it passes 30, headers go out without the cookie and
     * the session-expired dialog is shown; for example, the 31st build without a reset omits
     * connect.sid.
     */
    var mRequestCount = 0
    /**
     * Filled only by onActivityResult; the upload button checks isInitialized, so in image mode
     * nothing is sent until a picture has been picked.
     */
    private lateinit var galleryBit: Bitmap
    /**
     * Request code for both picker launches; openSettings uses 101, which onActivityResult does
     * not handle.
     */
    private val IMAGE = 100
    /**
     * Created on first use by sharedQueue and stopped in onDestroy.
     */
    private var mRequestQueue: RequestQueue? = null

    /**
     * The layout must be set before getDataFromBundle, because that method looks up views and may
     * start the permission flow at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upload_mandate_nse_bse_activity)
        getDataFromBundle()
        setListener()
        ImagePickerActivity.clearCache(this)
    }

    override fun onDestroy() {
        // Stopping halts the queue's dispatchers, so requests still waiting are not processed
        // after the activity is gone.
        mRequestQueue?.stop()
        super.onDestroy()
    }

    private fun sharedQueue(): RequestQueue {
        // Volley.newRequestQueue returns a started queue; caching it means every later call reuses
        // the same one.
        return mRequestQueue ?: Volley.newRequestQueue(this).also { mRequestQueue = it }
    }

    private fun setListener() {
        // In drawn mode this button clears the canvas, hides any preview and forces landscape; in
        // image mode it reruns the permission check and picker.
        findViewById<CustomButton>(R.id.btn_clear).setOnClickListener {
            if (intent.getStringExtra("onscreen") == "true") {
                findViewById<SignatureView>(R.id.signature_view).clearCanvas()
                findViewById<ImageView>(R.id.image_view).setImageDrawable(null)
                findViewById<ImageView>(R.id.image_view).visibility= View.GONE
                findViewById<SignatureView>(R.id.signature_view).visibility= View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            } else
                onImageUploadClickClick()
        }
        // The visible view decides the source: the picked bitmap when the preview ImageView shows,
        // otherwise the drawn signature through saveImage. If no picture has been picked yet, a
        // tap does nothing.
        findViewById<CustomButton>(R.id.btn_up_sign).setOnClickListener {
            if (findViewById<ImageView>(R.id.image_view).visibility == View.VISIBLE) {
                if (::galleryBit.isInitialized) uploadMandateBitmapApi(galleryBit)
            } else
                saveImage()
        }
        findViewById<ImageView>(R.id.iv_sign_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun onImageUploadClickClick() {
        // Requests camera and storage together; the picker opens only when both are granted.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    if (report.areAllPermissionsGranted()) {
                        showImagePickerOptions()
                    }
                    // Checked on its own, so a permanent denial opens the settings dialog. A
                    // denial that is not permanent leads to neither branch, and the user sees
                    // nothing.
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken
                ) {
                    // Continuing the token lets the system prompt appear again without a custom
                    // rationale.
                    token.continuePermissionRequest()
                }
            }).check()
    }


    fun showImagePickerOptions() {
        // The shared options sheet reports the user's choice back through this listener, which
        // starts the matching picker.
        ImagePickerActivity.showImagePickerOptions(this, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_permission_title))
        builder.setMessage(getString(R.string.dialog_permission_message))
        // The dialog is dismissed before the app's details screen opens, so returning does not
        // show it again.
        builder.setPositiveButton(getString(R.string.go_to_settings)) { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton(getString(android.R.string.cancel)) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    fun launchCameraIntent() {
        val intent = Intent(this@NseBseUploadMandateActivity, ImagePickerActivity::class.java)
        // Option 0 makes ImagePickerActivity use the camera; the result returns to
        // onActivityResult under IMAGE.
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        // Caps the captured bitmap at 1000 by 1000 pixels.
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)

        startActivityForResult(intent, IMAGE)
    }

    fun launchGalleryIntent() {
        val intent = Intent(this@NseBseUploadMandateActivity, ImagePickerActivity::class.java)
        // Option 1 selects the gallery; unlike the camera path, no maximum width or height is
        // passed.
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, IMAGE)
    }

    private fun openSettings() {
        var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI built from this app's own name makes the system open this app's details
        // page.
        var uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // onActivityResult only handles IMAGE, so coming back from settings does not rerun the
        // permission check.
        startActivityForResult(intent, 101)
    }

    /**
     * Must run after setContentView. Only the exact extra value "true" selects drawn mode; any
     * other value or a missing extra selects image mode and starts the permission flow straight
     * away.
     */
    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this)
        if (intent.extras != null) {
            mJSONObject = JSONObject(intent.getStringExtra("result"))
            mAppId = intent.getStringExtra("appid").toString()
        }
        if (intent.getStringExtra("onscreen") == "true") {
            findViewById<CustomButton>(R.id.btn_clear).text = "Clear"
            findViewById<SignatureView>(R.id.signature_view).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_view).visibility = View.GONE
        } else {
            findViewById<SignatureView>(R.id.signature_view).visibility = View.GONE
            findViewById<ImageView>(R.id.image_view).visibility = View.VISIBLE
            findViewById<CustomButton>(R.id.btn_clear).text = "Re-upload"
            // Opening the picker here means image mode asks for a picture as soon as the screen
            // appears.
            onImageUploadClickClick()
        }
    }


    /**
     * Exceptions are caught with no message, so a failed capture leaves the screen unchanged and
     * sends nothing.
     */
    private fun saveImage() {
        try {
            val signatureBitmap = findViewById<SignatureView>(R.id.signature_view).getSignatureBitmap()
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The JPEG at quality 30 only feeds mBase64Image; the upload gets the original bitmap
            // and encodes it again.
            signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            mBase64Image = "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.NO_WRAP)

            uploadMandateBitmapApi(signatureBitmap)
        } catch (e: Exception) {
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks return a code other than RESULT_OK and are ignored, keeping
        // any earlier picture.
        if (requestCode == IMAGE && resultCode == RESULT_OK) {
            // ImagePickerActivity returns the cropped image's Uri under the "path" key.
            val uri = data!!.getParcelableExtra<Uri>("path")
            try {
                // The decoded bitmap is what gets uploaded, while Picasso loads the preview
                // separately from the same Uri; on IOException neither changes.
                val bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri)
                galleryBit = bitmap
                loadSignatureImage(uri.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    private fun loadSignatureImage(signImageUrl: String) {
        Picasso.with(this)
            .load(signImageUrl)
            .into(findViewById<ImageView>(R.id.image_view))
    }

    fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality value 80 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Sends the bitmap as a multipart POST to the sign upload path under the session's broker
     * domain and hosting path. On status 0 with a result object, the returned filename goes to the
     * NSE or BSE step; with any other exchangeNseBseMfu value the flow stops after the success
     * snackbar.
     */
    fun uploadMandateBitmapApi(bitmap: Bitmap) {
        // Cleared before the request is sent, so it is false even if the upload later fails.
        mSession?.hasSignatureScreen = false
        val url =
            "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.POST_SIGN_CHEQUE_UPLOAD_API

        progressBar.show(this, "Uploading document...", R.drawable.ic_cloud_upload)
        val multipartRequest = object : VolleyMultipartRequest(
            Request.Method.POST,
            url,
            Response.Listener { response ->
                try {
                    // Dismissed first, so every later branch of this listener leaves no dialog
                    // open.
                    progressBar.dialog.dismiss()
                    val obj = JSONObject(response?.data?.let { String(it) })
                    if (obj.optInt("status") == 0) {
                        UtilityKotlin.onSnackSuccess(findViewById<ImageView>(R.id.iv_sign_back), obj.getString("message"), this@NseBseUploadMandateActivity)
                        val result = obj.optJSONObject("result")
                        if (result != null) {
                            val fileName = result.optString("filename")

                            if (mSession?.exchangeNseBseMfu == "1") {
                                saveFileNameNse(fileName)
                            } else if (mSession?.exchangeNseBseMfu == "2") {
                                saveFileNameBse(fileName)
                            }
                        } else {
                            UtilityKotlin.onSnackSuccess(findViewById<ImageView>(R.id.iv_sign_back), obj.getString("message"), this@NseBseUploadMandateActivity)
                            progressBar.dialog.dismiss()

                        }

                    } else {
                        progressBar.dialog.dismiss()
                        UtilityKotlin.onSnackFailure(findViewById<ImageView>(R.id.iv_sign_back), obj.getString("message"), this@NseBseUploadMandateActivity)

                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A body that is not valid JSON ends here, with the parser's message shown as
                    // the failure text.
                    UtilityKotlin.onSnackFailure(findViewById<ImageView>(R.id.iv_sign_back), e.message.toString(), this@NseBseUploadMandateActivity)
                }
            },
            Response.ErrorListener { error ->
                progressBar.dialog.dismiss()
                UtilityKotlin.onSnackFailure(findViewById<ImageView>(R.id.iv_sign_back), error.message.toString(), this@NseBseUploadMandateActivity)

            }
        ) {

            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // Form fields sent next to the file part; appid comes from the launching intent.
                params["fileHandle"] = "1"
                params["appid"] = mAppId
                return params
            }

            override fun getByteData(): MutableMap<String, DataPart> {
                val params = HashMap<String, DataPart>()
                // The name is the current time in milliseconds, so 1234567890123 gives
                // 1234567890123.jpg for exchange "1" and 1234567890123.png otherwise. The bytes
                // are PNG from getFileDataFromDrawable either way.
                val imagename = System.currentTimeMillis()
                if (mSession?.exchangeNseBseMfu == "1") {
                    params["file"] = DataPart("$imagename.jpg", getFileDataFromDrawable(bitmap))
                } else {
                    params["file"] = DataPart("$imagename.png", getFileDataFromDrawable(bitmap))
                }
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                // This request never resets the counter itself; only the later NSE or BSE success
                // does.
                mRequestCount += 1
                if (mRequestCount > 30) {
                    (application as AppApplication).showCommonDailog(
                        this@NseBseUploadMandateActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                } else {
                    // The session cookie pairs connect.sid with c_ux, both read from the session.
                    headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                }
                return headers
            }
        }

        // This policy never retries: retry rethrows every error, and the timeout is given in
        // milliseconds.
        multipartRequest.retryPolicy = object : RetryPolicy {
            // 500000 ms is about 8 minutes 20 seconds for the whole upload.
            override fun getCurrentTimeout(): Int = 500000
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }

            override fun getCurrentRetryCount(): Int = 500000
        }
        val requestQueue = sharedQueue()
        requestQueue.add(multipartRequest)
    }

    /**
     * Registers the uploaded file for a BSE mandate with a GET request. For a broker login, the
     * selected user is the client held in AppApplication; otherwise it is the session's own user.
     * On either server status the activity finishes, while network errors keep it open.
     */
    fun saveFileNameBse(fileName: String) {
        val progressDialog = UtilityKotlin.setProgressDialog(this, "")
        progressDialog.show()

        var mandateUpdateUrl = ""
        try {
            val jReqUser = JSONObject()
            var uidKey = ""
            var levelNoKey = ""
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                uidKey = AppApplication.mJsonObjectClient.optString("uid")
                levelNoKey = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                uidKey = mSession!!.uid
                levelNoKey = mSession!!.levelNo
            }
            jReqUser?.put("uid", uidKey)
            jReqUser?.put("levelNo", levelNoKey)

            var jReqValues = JSONObject()
            jReqValues.put("componentName", "mandateList")
            var investorUid = uidKey
            val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.MANDATE_UPLOAD_BSE
            val param1 = "bseid="
            val param2 = "&uccMandateCode="
            val param4 = "&fileName="
            val param5 = "&investorUid="
            val param6 = "&selectedUser="
            // The parameters are joined in order into the query string: bseid B1, mandate code M1,
            // file f.png and user u1 give
            // "bseid=B1&uccMandateCode=M1&fileName=f.png&investorUid=u1&selectedUser={"uid":"u1","levelNo":"2"}".
            // If any step throws, the URL stays empty and the request is still queued.
            mandateUpdateUrl = url + param1 + mJSONObject.optString("bseid") + param2 + mJSONObject.optString("uccMandateCode") + param4 + fileName + param5 + investorUid + param6 + jReqUser?.toString()!! + ""


        } catch (e: Exception) {
        }
        val stringRequest: StringRequest = object : StringRequest(
            Method.GET, mandateUpdateUrl,
            Response.Listener { response ->
                mRequestCount = 0
                try {
                    val jObj = JSONObject(response)
                    // Both branches finish the activity; only the toast text differs, taken from
                    // message or error.
                    if (jObj.optInt("status") == 0) {
                        val jRslt = jObj.optJSONObject("result")
                        val responseString = jRslt.optString("ResponseString")
                        Toast.makeText(this, jObj.optString("message"), Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        Toast.makeText(this, jObj.optString("error"), Toast.LENGTH_LONG).show()
                        finish()
                    }
                } catch (e: Exception) {
                } finally {
                    // Runs even when parsing fails, so the dialog always closes on a response.
                    progressDialog.dismiss()
                }
            }, Response.ErrorListener { volleyError ->
                progressDialog.dismiss()
                // A server error body is read as JSON and its error field is shown; a lack of
                // connection shows the no-internet text; any other error shows nothing.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val VolleyError = VolleyError(String(volleyError.networkResponse.data))
                    try {
                        val jObjError = JSONObject(VolleyError!!.message)
                        Toast.makeText(this, jObjError.optString("error"), Toast.LENGTH_LONG).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show()
                } else {
                    volleyError.localizedMessage
                }
            }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // The same counter and limit as the upload's headers, so this check sees every
                // request made so far.
                mRequestCount += 1
                if (mRequestCount > 30) {
                    (application as AppApplication).showCommonDailog(
                        this@NseBseUploadMandateActivity,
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
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // 50000 ms is 50 seconds; since retry below always rethrows, no second attempt is
                // made.
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        val volleyRequestQueue: RequestQueue = sharedQueue()
        volleyRequestQueue.add(stringRequest)
    }

    /**
     * Registers the uploaded file for an NSE mandate with a JSON POST. A failure while building
     * the body closes the dialog, yet the request is still sent with whatever fields were already
     * set.
     */
    private fun saveFileNameNse(fileName: String) {
        val progressDialog = UtilityKotlin.setProgressDialog(this, "")
        progressDialog.show()

        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.MANDATE_UPLOAD_NSE
        val jReqValues = JSONObject()
        try {
            val jReqdata = JSONObject()
            jReqdata.put("componentName", "createMandate")
            val jReqUser = JSONObject()
            // The customerid key wins whenever it is present: a record with customerid C9 and
            // iinNumber I5 sends iinNo C9.
            var param1 = if (mJSONObject.has("customerid")) mJSONObject.optString("customerid") else mJSONObject.optString("iinNumber")
            var param4: String? = ""
            var param2: String? = ""
            var investorUid: String? = ""
            if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) {
                param2 = AppApplication.mJsonObjectClient.optString("uid")
                param4 = AppApplication.mJsonObjectClient.optString("levelNo")
                investorUid = param2
            } else {
                param2 = mSession!!.uid
                param4 = mSession!!.levelNo
                investorUid = param2
            }
            jReqUser?.put("uid", param2)
            jReqUser?.put("levelNo", param4)

            jReqValues.put("iinNo", param1)
            jReqValues.put("brokerDealerCode", mJSONObject.optString("brokerDealerCode"))
            jReqValues.put("fileName", fileName)
            jReqValues.put("fileHandle", "1")
            jReqValues.put("appid", mAppId)
            jReqValues.put("uniqueRefNo", mJSONObject.optString("uniqueRefNo"))
            // The selected user goes in as a nested object, not as text as in the BSE query
            // string.
            jReqValues.put("selectedUser", jReqUser)
            jReqValues.put("investorUid", investorUid)


        } catch (e: java.lang.Exception) {
            var mMessage = e.localizedMessage
            System.out.println(mMessage)
            progressDialog.dismiss()
        }

        val requestQueueSettings = object : JsonObjectRequest(
            Request.Method.POST, url, jReqValues,
            Response.Listener { response ->
                mRequestCount = 0

                try {
                    if (response.optInt("status") == 0) {
                        // On success the toast shows the result field, not message as in the BSE
                        // step.
                        Toast.makeText(this, response.optString("result"), Toast.LENGTH_LONG).show()
                        finish()

                    } else {
                        Toast.makeText(this, response.optString("error"), Toast.LENGTH_LONG).show()
                        finish()

                    }
                } catch (e: java.lang.Exception) {
                } finally {
                    progressDialog.dismiss()
                }
            },
            Response.ErrorListener {
                progressDialog.dismiss()
                // Same handling as the BSE step, except that other errors show nothing without any
                // extra branch.
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val VolleyError = VolleyError(String(it.networkResponse.data))
                    try {
                        val jObjError = JSONObject(VolleyError!!.message)
                        Toast.makeText(this, jObjError.optString("error"), Toast.LENGTH_LONG).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is NoConnectionError) {
                    Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show()
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // Shares the counter with the other two requests, so a long session without
                // successful registrations passes 30 here too.
                mRequestCount += 1
                if (mRequestCount > 30) {
                    (application as AppApplication).showCommonDailog(
                        this@NseBseUploadMandateActivity,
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
        requestQueueSettings.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // 50 seconds, with no retries because retry rethrows.
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        // All calls share one request queue, stopped when the activity is destroyed.
        sharedQueue().add(requestQueueSettings)
    }
}
