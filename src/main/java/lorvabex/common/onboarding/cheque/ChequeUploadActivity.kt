/*
 * Lets the user capture or pick a cheque image, previews it, and uploads it as a multipart POST,
 * then hands an updated document JSON back to the calling screen. Control runs from onCreate,
 * which reads the launch extras, to the upload button, which checks permissions and opens the
 * picker. onActivityResult decodes the returned image into galleryBit, and the save button posts
 * that same bitmap. A success reply marks mDocsObject as submitted, logs the call to the local API
 * database and finishes with result code 2; failures only show a snackbar and keep the screen
 * open.
 */
package lorvabex.common.onboarding.cheque

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.onboarding.DocSubmitActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.ImagePickerActivity
import lorvabex.utils.volleyCustom.VolleyMultipartRequest

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_cheque_upload.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds state that later steps depend on: onCreate must fill mDocsObject, mBundle and the ids
 * before an upload, and galleryBit must come from a picker result before save.
 */
class ChequeUploadActivity : AppCompatActivity() {

    private lateinit var mDocs: String
    var mRequestCount = 0
    private lateinit var galleryBit: Bitmap
    var mSession: AppSession? = null
    private var mDomainName = ""
    private var mIInId = ""
    internal var mAppId = ""
    private lateinit var mDocsObject: JSONObject
    private lateinit var mBundle: Bundle
    val progressBar = CustomProgressBar()
    /**
     * Request code for both picker launches; the settings screen uses 101, which onActivityResult
     * does not act on.
     */
    private val IMAGE = 100

    private var db: ApiDataBase? = null
    /**
     * Stores one call record tagged "Cheque Upload " on the disk IO executor so the Room-style DAO
     * write stays off the main thread; db must already be set by onCreate or the !! throws.
     */
    private fun insertApiData(url: String?, request: String?, response: String?, dateTime: String?, apiEndPoint:String?) {
        var apiDataModel = ApiDataModel(url, request, response, "Cheque Upload ", dateTime,apiEndPoint)
        AppExecutors.getInstance().diskIO().execute(Runnable { db!!.apiDao().insertApiData(apiDataModel) })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cheque_upload)

        db = ApiDataBase.getInstance(applicationContext)
        getDataFromBundle()
        setListener()
        ImagePickerActivity.clearCache(this)
    }

    /**
     * Builds the {uid, levelNo} pair sent as selectedUser. A logged-in broker acts for the client
     * held in AppApplication.mJsonObjectClient, where optString gives "" for a missing key; anyone
     * else uses their own session values.
     */
    private fun getSelectedUser(): JSONObject {
        var jsonObject = JSONObject();
        try {
            var selectedUid: String
            var selectedLevelNo: String?

            // Calculating Selected User id and Level
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                selectedUid = AppApplication.mJsonObjectClient.optString("uid");
                selectedLevelNo = AppApplication.mJsonObjectClient.optString("levelNo");
            } else {
                selectedUid = mSession!!.uid
                selectedLevelNo = mSession!!.levelNo
            }

            jsonObject.put("uid", selectedUid);
            jsonObject.put("levelNo", selectedLevelNo);
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace();
        } catch (e: JSONException) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reads launch extras: domain_name falls back to the session broker domain, iinid falls back
     * to "", while docs, appid and the extras bundle are required. mDocs is parsed as JSON here,
     * so it must hold a JSON object.
     */
    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this)
        db = ApiDataBase.getInstance(applicationContext)
        val intent = intent
        mDomainName = if (intent != null && intent.hasExtra("domain_name")) {
            intent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }
        mIInId = if (intent != null && intent.hasExtra("iinid")) {
            intent.getStringExtra("iinid")!!
        } else {
            ""
        }
        mDocs = ""
        if (intent != null && intent.hasExtra("docs")) {
            mDocs = intent.getStringExtra("docs")!!
        }

        mDocsObject = JSONObject(mDocs)
        mBundle = Bundle()
        // Keeps the full incoming extras so the result intent can carry every original key back.
        mBundle = intent.extras!!

        mAppId = intent.getStringExtra("appid")!!
    }

    private fun setListener() {

        btn_upload_cheque.setOnClickListener { onImageUploadClickClick() }
        // galleryBit is only assigned in onActivityResult; an empty ImageView drawable is how this
        // click tells that no image has been loaded yet.
        btn_save_cheque.setOnClickListener {
            if (cheque_image.drawable == null) {
                UtilityKotlin.onSnackFailureWithoutAction(cheque_image, "Upload Image First", this)
            } else {
                uploadSignatureBitmapApi(galleryBit)
            }
        }
        iv_cheque_back.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Asks for camera and storage together through Dexter.
     */
    private fun onImageUploadClickClick() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken) {
                        // Continues straight to the system prompt instead of showing a rationale
                        // first.
                        token.continuePermissionRequest()
                    }
                }).check()
    }

    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_permission_title))
        builder.setMessage(getString(R.string.dialog_permission_message))
        builder.setPositiveButton(getString(R.string.go_to_settings)) { dialog, _ ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.cancel() }
        builder.show()

    }

    // navigating user to app settings
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Result code 101 is not handled in onActivityResult, so returning from settings just
        // falls back to this screen; the user taps upload again to re-check.
        startActivityForResult(intent, 101)
    }

    /**
     * Option 0 opens the camera path of ImagePickerActivity with a square crop.
     */
    fun launchCameraIntent() {
        val intent = Intent(this@ChequeUploadActivity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        // Caps the captured bitmap at 1000×1000 pixels; a 4000×3000 photo is scaled down to fit
        // within that square.
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)

        startActivityForResult(intent, IMAGE)
    }

    /**
     * Option 1 opens the gallery path with the same square crop but without the size cap used for
     * the camera.
     */
    fun launchGalleryIntent() {
        val intent = Intent(this@ChequeUploadActivity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // The preview container is made visible on every result, including cancelled ones and code
        // 101.
        findViewById<LinearLayout>(R.id.image_layout).visibility = View.VISIBLE
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK) {
            // ImagePickerActivity returns the cropped image as a Uri under the "path" extra; the
            // bitmap is decoded through the content resolver.
            val uri = data!!.getParcelableExtra<Uri>("path")
            try {
                galleryBit = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                loadSignatureImage(galleryBit)
            } catch (e: IOException) {
                e.printStackTrace()
                UtilityKotlin.onSnackFailureWithoutAction(cheque_image, "Unable to load image", this)
            }
        }
    }

    /**
     * Shows the chosen bitmap, hides the placeholder preview and relabels the button so the user
     * can pick again, which overwrites galleryBit.
     */
    private fun loadSignatureImage(galleryBit: Bitmap) {
        cheque_image.setImageBitmap(galleryBit)
        findViewById<ImageView>(R.id.ivChequePreview).visibility = View.GONE
        btn_upload_cheque.text = getString(R.string.re_upload)
    }

    internal fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality value 80 and the byte size depends only
        // on the image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }


    /**
     * Sends the bitmap to the cheque upload endpoint on the chosen domain, with selectedUser
     * serialized as JSON in the query string and the progress dialog shown until a reply or error
     * arrives.
     */
    private fun uploadSignatureBitmapApi(bitmap: Bitmap) {
        // Uid and Level No to Pass in Api
        var selectedUser = getSelectedUser()
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_SIGN_CHEQUE_UPLOAD_API + "?selectedUser=" + selectedUser
        progressBar.show(this, "Uploading Cheque...", R.drawable.ic_cloud_upload)

        val volleyMultipartRequest = object : VolleyMultipartRequest(Request.Method.POST, url,
                Response.Listener<NetworkResponse> { response ->
                    try {
                        progressBar.dialog.dismiss()
                        val jsonString = response?.data?.let { String(it, Charsets.UTF_8) }
                        val jsonResponse = JSONObject(jsonString)

                        // A status of 0 means success, and only then is the success snackbar shown.
                        if (jsonResponse.optInt("status") == 0) {
                            UtilityKotlin.onSnackSuccess(iv_cheque_back, jsonResponse.getString("message"), this)
                            val result = jsonResponse.optJSONObject("result")

                            if (url != null) {
                                var res = result?.toString()
                                val now = System.currentTimeMillis()
                                val dateTime = TimeDateUtils.getTimeFromTimeStamp(now)
                                // The request body is not logged; the text notes that the
                                // parameters are in the URL, and only the result object is stored
                                // as the response.
                                insertApiData(url, "GET API has REQ in URL", res, dateTime,Config.POST_SIGN_CHEQUE_UPLOAD_API);
                            }

                            // A success without a result object shows the message but stays on
                            // this screen, so mDocsObject is left unchanged.
                            if (result != null) {
                                mDocsObject.put("isSubmitted", true)
                                // The server file name becomes the document image reference, "" if
                                // filename is missing.
                                mDocsObject.put("image", result.optString("filename"))
                                val intent = Intent(this, DocSubmitActivity::class.java)
                                intent.putExtra("domain_name", mDomainName)
                                intent.putExtra("iinid", mIInId)
                                intent.putExtra("appid", mAppId)
                                intent.putExtra("DOCS", mDocsObject.toString())
                                // Original extras are merged last, so domain_name, iinid and appid
                                // end up with their launch values; "DOCS" differs in case from the
                                // incoming "docs" key, so both reach the caller.
                                intent.putExtras(mBundle)
                                // Result code 2 is what the caller receives with the updated DOCS
                                // string.
                                setResult(2, intent)
                                finish()
                            } else {
                                UtilityKotlin.onSnackSuccess(iv_cheque_back, jsonResponse.getString("message"), this)
                                progressBar.dialog.dismiss()
                            }
                        } else {
                            progressBar.dialog.dismiss()
                            UtilityKotlin.onSnackFailure(iv_cheque_back, jsonResponse.getString("message"), this)
                        }
                    } catch (e: JSONException) {
                        // A reply that is not valid JSON, or has no message, logs the trace and
                        // shows the error; the progress dialog was closed before the parse.
                        e.printStackTrace()
                        UtilityKotlin.onSnackFailure(iv_cheque_back, e.message.toString(), this)
                    }
                },
                Response.ErrorListener {
                    // Covers network failures and HTTP error statuses reported by Volley;
                    // it.message can be null, which prints as "null".
                    progressBar.dialog.dismiss()
                    UtilityKotlin.onSnackFailure(iv_cheque_back, it.message.toString(), this)
                }
        ) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Plain multipart form fields sent alongside the file part.
                params["fileHandle"] = "1"
                params["appid"] = mAppId
                return params
            }

            override fun getByteData(): Map<String, DataPart> {
                val params = HashMap<String, DataPart>()
                val imagename = System.currentTimeMillis()
                // The file part is named from the current epoch millis, e.g. 1234567890123.png,
                // and is encoded again each time the body is built.
                params["file"] = DataPart("$imagename.png", getFileDataFromDrawable(bitmap))
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = java.util.HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // Authenticates with the session cookie pair taken from AppSession at send time.
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                return headers
            }
        }

        // The request goes on the app's shared request queue.
        val requestQueue = AppApplication.requestQueue(this)
        requestQueue.add(volleyMultipartRequest)
    }

}
