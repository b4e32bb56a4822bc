/*
 * Lets the user supply a signature, either drawn on an on-screen canvas or picked from the camera
 * or gallery, and uploads it as a multipart PNG to the broker server. The "onscreen" intent extra
 * picks the mode once in getDataFromBundle, and the two buttons route to saveImage or the picker
 * flow. Picked images come back through onActivityResult into galleryBit, and both paths meet in
 * uploadSignatureBitmapApi. On a successful response the call is logged to the local ApiDataBase,
 * the returned iinid and filename go into AppSession, and DocSubmitActivity starts with the
 * original extras.
 */
package lorvabex.common.onboarding.signature

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Base64
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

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

import kotlinx.android.synthetic.main.activity_signature.*

import org.json.JSONException
import org.json.JSONObject

open class SignatureUploadActivity : AppCompatActivity() {
    private var mAppId: String = ""
    private var mDomainName:String = ""
    private var mIInId: String = ""
    var mSession: AppSession? = null
    /**
     * Request code for ImagePickerActivity; onActivityResult only reacts to this code, so the
     * settings screen's code 101 is ignored when the user returns.
     */
    private val IMAGE = 100
    /**
     * Holds the incoming intent extras so they can be forwarded to DocSubmitActivity; onCreate
     * sets an empty Bundle first so it is initialized even without extras.
     */
    private lateinit var mBundle: Bundle
    /**
     * Set only by a successful pick in onActivityResult; the upload button checks isInitialized
     * before using it.
     */
    private lateinit var galleryBit: Bitmap
    var mRequestCount = 0
    private var mBase64Image = ""
    val progressBar = CustomProgressBar()
    /**
     * Assigned in onCreate; insertApiData dereferences it with !!, so logging relies on onCreate
     * having run.
     */
    private var db: ApiDataBase? = null

    /**
     * Builds one log row tagged "Signature Upload" and inserts it on the disk IO executor, keeping
     * the database write off the main thread.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val api=ApiDataModel(url,req,res,"Signature Upload",dateTime,endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(api)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        db= ApiDataBase.getInstance(applicationContext)
        mBundle = Bundle()
        getDataFromBundle()
        setListener()
        ImagePickerActivity.clearCache(this)
    }
    private fun setListener() {
        btn_clear.setOnClickListener {
            // In drawing mode this button resets the canvas and hides any preview; in image mode
            // it restarts the permission and picker flow, matching the "Clear" or "Re-upload"
            // label set in getDataFromBundle.
            if (intent.getStringExtra("onscreen")=="true") {
                signature_view.clearCanvas()
                image_view.setImageDrawable(null)
                image_view.visibility = View.GONE
                signature_view.visibility = View.VISIBLE
                // Drawing mode is forced to landscape each time the canvas is cleared.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else
                onImageUploadClickClick()
        }
        btn_up_sign.setOnClickListener {
            // The image view is visible only in the picker mode, so galleryBit holds a bitmap from
            // onActivityResult once an image was picked. Otherwise the picker is offered again.
            if (image_view.visibility == View.VISIBLE) {
                if (::galleryBit.isInitialized)
                    uploadSignatureBitmapApi(galleryBit)
                else
                    onImageUploadClickClick()
            } else
                saveImage()
        }
        (iv_sign_back as ImageView).setOnClickListener {
            onBackPressed()
        }
    }

    private  fun onImageUploadClickClick(){

        // Asks for camera and storage permissions together, and only shows the camera or gallery
        // chooser when both are granted.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object :  MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport){
                        if (report!!.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                        // Runs independently of the check above: if the request is denied but
                        // nothing is permanently denied, neither the chooser nor the settings
                        // dialog appears.
                        if (report!!.isAnyPermissionPermanentlyDenied) {
                            showSettingsDialog()
                        }
                    }
                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken) {
                        // Continues straight to the system prompt without showing any rationale of
                        // its own.
                        token!!.continuePermissionRequest()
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


    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_permission_title))
        builder.setMessage(getString(R.string.dialog_permission_message))
        builder.setPositiveButton(getString(R.string.go_to_settings)) { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton(getString(android.R.string.cancel)) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Opens this app's system details page so permanently denied permissions can be enabled;
        // returning from it does not re-run the permission check.
        startActivityForResult(intent, 101)
    }
    /**
     * Camera option 0 asks the picker for a square crop capped at 1000 by 1000 pixels.
     */
    fun launchCameraIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent, IMAGE)
    }


    /**
     * Gallery option 1 asks for the same square crop but passes no size cap.
     */
    fun launchGalleryIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, IMAGE)
    }


    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this)
        val mIntentNew = intent
        // An explicit domain_name extra wins over the broker domain stored in the session.
        mDomainName = if (mIntentNew != null && mIntentNew.hasExtra("domain_name")) {
            mIntentNew.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }
        val bundletemp = intent.extras
        if (bundletemp != null) {
            mBundle = bundletemp
            // A missing key still yields a string here: Kotlin's toString on a null String gives
            // the text "null".
            mAppId = mBundle.getString("appid").toString()
            mIInId = mBundle.getString("nseid").toString()
        }

        // Only the exact string "true" selects drawing mode; any other value, or no extra, selects
        // image mode.
        if (intent.getStringExtra("onscreen")=="true")
        {
            btn_clear.text="Clear"
            signature_view.visibility = View.VISIBLE
            image_view.visibility = View.GONE
        }
        else
        {

            signature_view.visibility = View.GONE
            image_view.visibility = View.VISIBLE
            btn_clear.text="Re-upload"
            // In image mode the permission flow starts immediately, so the picker opens as soon as
            // the screen appears.
            onImageUploadClickClick()
        }
    }

    /**
     * Handles the drawing-mode upload: it captures the canvas bitmap, stores a base64 JPEG data
     * string in mBase64Image, then uploads the bitmap itself. Any exception thrown here, including
     * one from starting the upload, is caught and nothing is shown.
     */
    private fun saveImage() {
        try {
            val signatureBitmap= signature_view.signatureBitmap
            val byteArrayOutputStream = ByteArrayOutputStream()
            signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream)
            mBase64Image = "data:image/png;base64," +
                    Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
            uploadSignatureBitmapApi(signatureBitmap)
        } catch (e: java.lang.Exception) {

        }

    }

    /**
     * Only a RESULT_OK reply to the IMAGE request is handled; a cancelled pick leaves galleryBit
     * and the preview as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE && resultCode == RESULT_OK) {
            // The picker returns the cropped image's Uri under the "path" extra.
            val uri = data!!.getParcelableExtra<Uri>("path")
            try {
                // The full bitmap is decoded here for the upload, while Picasso loads the same Uri
                // separately for the preview; an IOException skips both, so the upload button
                // reopens the picker.
                galleryBit = MediaStore.Images.Media.getBitmap(contentResolver, uri)

                // showing the picked image as preview
                loadSignatureImage(uri.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private fun loadSignatureImage(url: String) {
        Picasso.with(this)
                .load(url)
                .into(image_view)
    }

    // converting  bitmap into byte array
    open fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality value of 80; the bytes become the
        // multipart file part.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }
    /**
     * Builds the selectedUser query value: a logged-in broker sends the uid and levelNo of the
     * client in AppApplication.mJsonObjectClient, while anyone else sends their own session
     * values.
     */
    private fun getSelectedUser(): JSONObject {
        val jsonObject = JSONObject()
        try {
            val userId: String
            val levelNo: String?
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                userId = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                userId = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            jsonObject.put("uid", userId)
            jsonObject.put("levelNo", levelNo)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * Uploads the bitmap as a multipart POST and handles the JSON reply. Status 0 with a result
     * object moves on to DocSubmitActivity, while status 0 without a result only shows the
     * message. Any other status, a parse error or a network error shows a failure snackbar.
     */
    open fun uploadSignatureBitmapApi(bitmap: Bitmap) {
        // The session flag is cleared before the request is sent, so it stays cleared even if the
        // upload then fails.
        mSession?.setHasSignatureScreen(false)
        // The selectedUser JSON object is inserted in its toString form, such as
        // {"uid":…,"levelNo":…}, directly after "selectedUser=".
        var url="https://${mDomainName}${mSession!!.hostingPath}${Config.POST_SIGN_CHEQUE_UPLOAD_API}?selectedUser=${getSelectedUser()}"
        progressBar.show(this, "Uploading Signature...", R.drawable.ic_cloud_upload)
        val volleyMultipartRequest = object : VolleyMultipartRequest(Request.Method.POST, url, Response.Listener { response ->
            try {
                progressBar.dialog.dismiss()
                // The raw response bytes are decoded as UTF-8 before JSON parsing.
                val resultResponse = response?.data?.let { String(it, Charsets.UTF_8) }
                val respData = JSONObject(resultResponse)

                if (respData.optInt("status") == 0) {
                    UtilityKotlin.onSnackSuccess(iv_sign_back, respData.getString("message"), this@SignatureUploadActivity)
                    val mJsonObject: JSONObject? = respData.optJSONObject("result")

                    // Logs the full URL, a fixed note in place of the request body, the result
                    // object's text and a formatted timestamp for every status-0 reply, including
                    // one with no result.
                    url?.let { insertApiData(it, "GET API has REQ in URL", mJsonObject.toString(),TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()), Config.POST_SIGN_CHEQUE_UPLOAD_API) }
                    if (mJsonObject != null) {
                        // The server's iinid and filename are saved in the session before
                        // navigating, and the filename also travels as the signFile extra.
                        mSession?.setIinId(mJsonObject.optString("iinid"))
                        val intent = Intent(this@SignatureUploadActivity, DocSubmitActivity::class.java)
                        intent.putExtra("domain_name", mDomainName)
                        intent.putExtra("nseid", mIInId)
                        intent.putExtra("appid", mAppId)
                        intent.putExtra("signFile", mJsonObject.optString("filename"))
                        mSession?.setSignFileName(mJsonObject.optString("filename"))
                        // These extras are added after the individual ones, so any same-named key
                        // in the incoming bundle replaces the value just set. This activity is not
                        // finished, so Back returns here.
                        intent.putExtras(mBundle)
                        startActivity(intent)
                    } else {
                        UtilityKotlin.onSnackSuccess(iv_sign_back, respData.getString("message"), this@SignatureUploadActivity)
                        progressBar.dialog.dismiss()
                    }
                } else {
                    progressBar.dialog.dismiss()
                    UtilityKotlin.onSnackFailure(iv_sign_back, respData.getString("message"), this@SignatureUploadActivity)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                UtilityKotlin.onSnackFailure(iv_sign_back, e.message.toString(), this@SignatureUploadActivity)
            }
        }, Response.ErrorListener { error ->
            progressBar.dialog.dismiss()
            // The snackbar shows the Volley error's message, which can be the text "null" when the
            // error carries no message.
            UtilityKotlin.onSnackFailure(iv_sign_back, error.message.toString(), this@SignatureUploadActivity)
        }) {




            // Plain form fields sent with the file: a fixed fileHandle of "1" and the app id read
            // from the extras.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("fileHandle", "1")
                params.put("appid", mAppId)
                return params
            }

            override fun getByteData(): MutableMap<String, DataPart> {
                val params = HashMap<String, DataPart>()
                // The part is named "file", and its filename is the current epoch milliseconds as
                // digits plus ".png", for example 1234567890123.png.
                params["file"] = VolleyMultipartRequest.DataPart(System.currentTimeMillis().toString() + ".png", getFileDataFromDrawable(bitmap))
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("User-Agent", "MintApp")
                // Sends the session's server tokens as the connect.sid and c_ux cookies on this
                // request.
                headers.put("cookie", "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID)
                return headers
            }
        }

        // The request goes on the app's shared request queue.
        AppApplication.requestQueue(this).add(volleyMultipartRequest)
    }

}
