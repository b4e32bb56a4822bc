package lorvabex.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.Toast

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.github.mikephil.charting.data.Entry
import com.iw.manishaggarwal.R

import lorvabex.utils.AppSession

import org.json.JSONObject

/**
 * The application (manifest android:name). It holds the state shared across screens (the
 * companion fields below), the common dialog every screen opens on a server message or an expired
 * session, and the full-screen progress dialog of the transaction fragments.
 */
class AppApplication : Application() {

    /**
     * Referrer of a sign-up that came through a shared link: its uid and level number are sent as
     * referredByUid / referredByLevelNo with step 1 of the sign-up, and cleared once it succeeds.
     * Empty means no referrer.
     */
    var sDeeplinkingReferUid: String = ""
    var sDeeplinkingReferLevelNo: String = ""

    /** The progress dialog of showProgressBar, until hideProgressDaolog closes it. */
    private var mProgressDialog: Dialog? = null

    /** The session dialog on screen, so that repeated 401s open it only once. */
    private var mSessionDialog: Dialog? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Shows a dialog with the title and the message, by tag:
     * - "sessionExpired": the session cookie is no longer accepted. OK clears the login in the
     *   session (and the client and dashboard kept for it) and starts the app again at the splash
     *   screen, on a new task.
     * - "login_error": the login could not reach the broker's host; the user has to start the login
     *   again, so OK does the same as "sessionExpired".
     * - "message" (and "error", or any other tag): a plain message; OK closes it.
     * Callers run it from Volley's retry policy too, which is off the main thread, so the dialog is
     * posted to the main thread. Without an activity to show it in, the message is a toast.
     */
    fun showCommonDailog(context: Context?, title: String?, msg: String?, tag: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { showCommonDailog(context, title, msg, tag) }
            return
        }
        val restartsApp = tag == "sessionExpired" || tag == "login_error"
        val activity = findActivity(context)
        if (activity == null || activity.isFinishing) {
            Toast.makeText(context ?: this, msg ?: title ?: "", Toast.LENGTH_LONG).show()
            if (restartsApp) {
                logOutAndRestart(context ?: this)
            }
            return
        }
        if (restartsApp && mSessionDialog?.isShowing == true) {
            return
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
        if (restartsApp) {
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.app_dialog_ok) { dialog, _ ->
                dialog.dismiss()
                logOutAndRestart(activity)
            }
        } else {
            builder.setPositiveButton(R.string.app_dialog_ok) { dialog, _ -> dialog.dismiss() }
        }
        val dialog = builder.create()
        if (restartsApp) {
            mSessionDialog = dialog
        }
        dialog.show()
    }

    /** Forgets the logged-in user and opens the splash screen as the only activity of a new task (also the shells' logout). */
    fun logOutAndRestart(context: Context) {
        val session = AppSession.getInstance(context)
        session.setHasLoging(false)
        session.setServerToken("")
        session.setServerTokenID("")
        mJsonObjectClient = JSONObject()
        DASHBOARD_BROKER = ""
        mSessionDialog = null
        val intent = Intent().setClassName(context, "lorvabex.activity.SplashActivity")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    /**
     * Shows a spinner with "Please wait" over the activity until hideProgressDaolog is called.
     * Taps outside and Back do not close it. A second call replaces the first dialog.
     */
    fun showProgressBar(activity: Activity?) {
        hideProgressDaolog()
        if (activity == null || activity.isFinishing) {
            return
        }
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.app_application_progress)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        mProgressDialog = dialog
        dialog.show()
    }

    /** Closes the dialog of showProgressBar; does nothing when none is showing. */
    fun hideProgressDaolog() {
        val dialog = mProgressDialog ?: return
        mProgressDialog = null
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (ignored: IllegalArgumentException) {
            // the activity's window is already gone
        }
    }

    companion object {
        /** The running application, set when it starts. */
        lateinit var instance: AppApplication
            private set

        /**
         * The client a logged-in broker acts for ("uid", "levelNo", "name", ...). Empty until the
         * broker picks a client.
         */
        @JvmField
        var mJsonObjectClient: JSONObject = JSONObject()

        /**
         * A logged-in broker's tap on a row of the profile choosers' list of their clients: the row's
         * client (its investorUid as "uid", levelNo, appid, name) becomes mJsonObjectClient.
         */
        @JvmStatic
        fun pickClient(session: AppSession?, row: JSONObject?) {
            if (session != null && session.hasLoging && session.loginType == "broker" && row != null) {
                mJsonObjectClient = JSONObject().put("uid", row.optString("investorUid")).put("levelNo", row.optString("levelNo"))
                    .put("appid", row.optString("appid")).put("name", row.optString("name"))
            }
        }

        private var queue: RequestQueue? = null

        /** The one Volley queue that the screens' requests share, built on the application context at first use. */
        @JvmStatic
        @Synchronized
        fun requestQueue(context: Context): RequestQueue =
            queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

        /** Which home a screen was opened from: "broker" or "client". */
        @JvmField
        var COMING_FROM_PATH: String = ""

        /** The broker dashboard response kept between visits of the broker home; "" = not loaded. */
        @JvmField
        var DASHBOARD_BROKER: String = ""

        /** NAV points of the fact-sheet graph; sheetDataList holds their rows, index for index. */
        @JvmField
        var GNavList: ArrayList<Entry> = ArrayList()

        @JvmField
        var sheetDataList: ArrayList<JSONObject> = ArrayList()

        /** Bank rows of the investor being onboarded, each with its "isSubmitted" flag. */
        @JvmField
        var sBankList: ArrayList<JSONObject> = ArrayList()

        /** The last watch-list response, as text. */
        @JvmField
        var sWatchList: String = ""
    }
}
