/*
 * Collects app-wide helpers on one Kotlin object: snackbar and dialog builders, date-string
 * converters, width ratios, a grow/shrink animation, and parallel label/code tables for pick
 * lists. Most functions are @JvmStatic so Java callers can reach them without naming the instance.
 * The snackbar field is shared state: onSnackSuccess, onSnackFailureWithoutAction and
 * onSnackFailure each overwrite it, and MyUndoListener dismisses whatever it holds at tap time.
 * The debug-mode flow runs launchDebugMode into showDebugModeLoading. Its progress dialog and a
 * 3000 ms timer then run side by side before the app restarts at SplashActivity.
 */
package lorvabex.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.iw.manishaggarwal.R

import lorvabex.activity.LoginActivity
import lorvabex.activity.SplashActivity
import lorvabex.common.debugmode.DebugDetailActivity
import lorvabex.common.debugmode.db.ApiDataModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object UtilityKotlin {
    /**
     * Set by onSnackSuccess, onSnackFailureWithoutAction and onSnackFailure. Because it is
     * lateinit, reading it before one of them has run throws UninitializedPropertyAccessException.
     */
    lateinit var snackbar: Snackbar
    /**
     * Display labels for income slabs, where index i pairs with mIncomeSlabCodeArray[i]. For
     * example, index 2 '>5 <=10 Lacs' maps to code 33, so both arrays must keep the same length
     * and order.
     */
    var mIncomeSlabArray: Array<String> = arrayOf("Below 1 Lakh", "> 1 <=5 Lacs", ">5 <=10 Lacs", ">10 <= 25 Lacs", "> 25 Lacs < = 1 Crore", "Above 1 Crore")
    var mIncomeSlabCodeArray: Array<String> = arrayOf("31", "32", "33", "34", "35", "36")
    /**
     * Holds the same six labels and codes as the pair above, but as a separate pair of arrays, so
     * editing one pair does not change the other.
     */
    var mIncomeSlabNSEArray: Array<String> = arrayOf("Below 1 Lakh", "> 1 <=5 Lacs", ">5 <=10 Lacs", ">10 <= 25 Lacs", "> 25 Lacs < = 1 Crore", "Above 1 Crore")
    var mIncomeSlabCodeNSEArray: Array<String> = arrayOf("31", "32", "33", "34", "35", "36")
    /**
     * Thirteen ID-type labels, each matched by index to a code in mValueIdType. For example, index
     * 2 'PAN Card' pairs with 'C' and index 10 'Company Identification Number' pairs with 'C1'.
     */
    var mLabelIdType: Array<String> = arrayOf("Passport"
            , "Election ID Card"
            , "PAN Card"
            , "ID Card"
            , "Driving License"
            , "UIDIA / Aadhar letter"
            , "NREGA Job Card"
            , "Others"
            , "Not categorized"
            , "TIN [Tax Payer Identification Number]"
            , "Company Identification Number"
            , "US GIIN"
            , "Global Entity Identification Number")
    /**
     * Keep in step with mLabelIdType, because adding or removing an entry in only one array shifts
     * every later pairing.
     */
    var mValueIdType: Array<String> = arrayOf("A", "B", "C", "D", "E", "G", "H", "O", "X", "T", "C1", "G1", "E1")

    /**
     * Returns the argument unchanged, and all three showSnack overloads pass their message through
     * it before Snackbar.make.
     */
    @JvmStatic
    fun validateString(string: String): String {
        return string
    }

    /**
     * Needs the activity's window to exist, since the anchor view is looked up from its decor
     * view. The message shows for LENGTH_LONG with no action.
     */
    @JvmStatic
    fun showSnack(activity: Activity, snackBarMsg: String) {
        val window = activity.window
        // Anchors the snackbar to the activity's content view.
        Snackbar.make(window.decorView.findViewById(android.R.id.content), validateString(snackBarMsg), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Shows a key-entry dialog. On a case-insensitive match, it turns on the debug flag in
     * AppSession and restarts at SplashActivity after 3000 ms. A wrong key turns the flag off and
     * marks the field with an error.
     */
    @JvmStatic
    fun launchDebugMode(context: Context) {
        val mSession = AppSession.getInstance(context)
        val builder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the layout_* attributes on the XML root are not applied; the
        // AlertDialog supplies the frame.
        val dialogView = inflater.inflate(R.layout.dialog_debug_mode, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        val tvCancel = dialogView.findViewById<TextView>(R.id.textView31)
        val tvSubmit = dialogView.findViewById<TextView>(R.id.textView36)
        val etKey = dialogView.findViewById<EditText>(R.id.et_secret_key)
        // The window exists once create() has returned. The transparent background lets the
        // layout's own drawing show instead of the default dialog panel.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvSubmit.setOnClickListener {
            if (etKey.text.toString().equals("DEBUG_MODE_SECRET_KEY", ignoreCase = true)) {
                // The flag is written before the 3000 ms delay starts, so it is already in
                // AppSession when the new task launches.
                mSession.setEnableDebug(true)
                // This dialog runs its own counter thread in parallel, and both that thread and
                // the runnable below may dismiss it. Dialog.dismiss does nothing on a dialog that
                // is no longer showing.
                val loadingDialog = showDebugModeLoading(context)
                // Restart the app from the splash screen once debug mode is enabled
                Handler().postDelayed(Runnable {
                    val i = Intent(context, SplashActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK clears the existing task, so
                    // SplashActivity starts fresh. NEW_TASK also lets startActivity work from a
                    // non-Activity context.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    loadingDialog.dismiss()
                    context.startActivity(i)
                    alertDialog!!.dismiss()
                }, 3000)
            } else {
                // The flag is also written false on a mismatch, so a wrong entry turns debug mode
                // off even if it was on before.
                etKey.error = "Please enter a valid secret key"
                mSession.setEnableDebug(false)
            }
        }
        // Outside touches do not close it, so only the cancel label, a back press or the success
        // timer does.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Pretty-prints a JSON-like string with line breaks and tab indentation
     */
    @JvmStatic
    fun formatString(text: String): String {
        val json = StringBuilder()
        var indentString = ""
        for (i in 0 until text.length) {
            val letter = text[i]
            // A comma goes through trimIndent, which drops the blank first and last lines and the
            // four common spaces. The comma ends up as ',' then a newline then the current indent,
            // for example ',\n\t' at one level deep or ',\n' at top level.
            when (letter) {
                '{', '[' -> {
                    // An opening bracket sits on its own line after the current indent. The
                    // indent grows by one tab after it.
                    json.append("\n" + indentString + letter + "\n")
                    indentString = "$indentString\t"
                    json.append(indentString)
                }
                '}', ']' -> {
                    // Removes only the first tab match. With an empty indent nothing changes, so a
                    // closer without a matching opener stays at column zero.
                    indentString = indentString.replaceFirst("\t".toRegex(), "")
                    // Closers start a new line at the reduced indent. Tracing '{"a":1}' gives
                    // '\n{\n\t"a":1\n}': the opener adds '\n{\n\t', the letters pass through, and
                    // the closer adds '\n}'.
                    json.append("\n" + indentString + letter)
                }
                ',' -> json.append(("\n    " + letter + "\n    " + indentString + "\n    ").trimIndent())
                else -> json.append(letter)
            }
        }
        return json.toString()
    }

    /**
     * Shows a progress dialog whose bar and percent label are driven from a background thread. It
     * returns the dialog at once so the caller can close it.
     */
    @JvmStatic
    fun showDebugModeLoading(context: Context): Dialog {
        // Captured as a shared reference by the thread and by every posted runnable. A runnable
        // reads the value when it runs on the main thread, not when it was posted.
        var pStatus = 0
        // A no-argument Handler binds to the calling thread's Looper and throws if there is none.
        // This must therefore be called on the main thread, where the posted view updates run.
        val handler = Handler()
        val view = View.inflate(context, R.layout.dialog_debug_launch, null)
        val dialog = Dialog(context, R.style.MyAlertDialogStyle)
        // Has to precede setContentView, since window features can only be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        val progStatus = view.findViewById<TextView>(R.id.txtProgress)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        dialog.show()
        object : Thread() {
            override fun run() {
                // Runs up to 101 times, about 100 ms apart, and stops once the dialog is no
                // longer showing.
                while (pStatus <= 100 && dialog.isShowing) {
                    handler.post(object : Runnable {
                        override fun run() {
                            progressBar.progress = pStatus
                            progStatus.setText(pStatus.toString() + " %")
                        }
                    })
                    try {
                        Thread.sleep(100)
                        // The dialog closes once the counter passes 30, about 3.1 s in, close to
                        // the 3000 ms restart delay in launchDebugMode, which also closes it. The
                        // loop ends once it is closed.
                        if (pStatus > 30) {
                            dialog.dismiss()
                        }
                    } catch (e: InterruptedException) {
                        // An interrupt only logs the exception, and the loop goes on to the next
                        // step.
                        e.printStackTrace()
                    }
                    pStatus++
                }
            }
        }.start()
        // Returned while the thread is still running. Dismissing it earlier ends the loop at its
        // next isShowing check.
        return dialog
    }

    /**
     * Long snackbar with one action. Tapping the action text runs click and then dismisses the
     * snackbar.
     */
    @JvmStatic
    fun showSnack(view: View, snackBarMsg: String, snackBarActionText: String,
                  click: View.OnClickListener) {
        Snackbar.make(view, validateString(snackBarMsg), Snackbar.LENGTH_LONG)
                .setAction(snackBarActionText, click).show()
    }

    /**
     * Both color arguments are ARGB ints, not resource IDs, so pass resolved values such as
     * ContextCompat.getColor results rather than R.color constants.
     */
    @JvmStatic
    fun showSnack(view: View, viewBgColor: Int, snackBarMsg: String, viewActionColor: Int, snackBarActionText: String,
                  click: View.OnClickListener) {
        val snack = Snackbar.make(view, validateString(snackBarMsg), Snackbar.LENGTH_LONG)
        val viewSnack = snack.view
        viewSnack.setBackgroundColor(viewBgColor)
        snack.setActionTextColor(viewActionColor)
        snack.setAction(snackBarActionText, click).show()
    }

    /**
     * Green long snackbar with white 12sp text. Replacing the shared field means a snackbar stored
     * there earlier is no longer reachable through it.
     */
    fun onSnackSuccess(view: View, mResMsg: String, mContext: Context) {
        snackbar = Snackbar.make(view, mResMsg, Snackbar.LENGTH_LONG)
        snackbar!!.setActionTextColor(Color.WHITE)
        val snackbarView = snackbar!!.view
        snackbarView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreen))
        // snackbar_text is the id of the message TextView inside the Material snackbar layout, and
        // this restyling depends on it.
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        snackbar!!.show()
    }

    /**
     * Asks for a username and passes a non-empty entry to LoginActivity.ForgotPassword. The submit
     * handler does not dismiss the dialog itself.
     */
    @JvmStatic
    fun forgotPwdApi(context: LoginActivity) {
        val mSession = AppSession.getInstance(context)
        val builder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_forgot_pwd, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        val tvCancel = dialogView.findViewById<TextView>(R.id.textView31)
        val tvSubmit = dialogView.findViewById<TextView>(R.id.textView36)
        val etKey = dialogView.findViewById<EditText>(R.id.et_secret_key)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvCancel.setOnClickListener {
            // The keyboard is hidden only when the input method reports it is taking text, and
            // this happens before the dialog closes.
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isAcceptingText) {
                imm.hideSoftInputFromWindow(etKey.windowToken, 0)
            }
            alertDialog.dismiss()
        }
        tvSubmit.setOnClickListener {
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isAcceptingText) {
                imm.hideSoftInputFromWindow(etKey.windowToken, 0)
            }
            // Only an exactly empty string is rejected, so input of spaces alone still reaches
            // ForgotPassword.
            if (etKey.text.toString() == "") {
                Toast.makeText(context, context.resources.getString(R.string.Please_enter_valid_username), Toast.LENGTH_SHORT).show()
            } else {
                context.ForgotPassword(etKey.text.toString())
            }
        }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Shows an error message for a long time with SnackBar
     */
    @JvmStatic
    fun onSnackFailureWithoutAction(view: View, mResMsg: String, mContext: Context) {
        // Styled like onSnackSuccess but with a red background and no action, so it closes after
        // the long duration.
        snackbar = Snackbar.make(view, mResMsg, Snackbar.LENGTH_LONG)
        snackbar!!.setActionTextColor(Color.WHITE)
        val snackbarView = snackbar!!.view
        snackbarView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRed))
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        snackbar!!.show()
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        // Flag 0 puts no restriction on the hide, so the keyboard closes whether it was opened
        // explicitly or implicitly.
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Opens the debug detail screen for one logged call, with the extras ApiAdapter passes.
     */
    @JvmStatic
    fun launchDebugModeActivity(apiDataModel: ApiDataModel, context: Context) {
        val intent = Intent(context, DebugDetailActivity::class.java)
        // The extra keys are case-sensitive strings that DebugDetailActivity has to read back with
        // exactly this spelling.
        intent.putExtra("API", apiDataModel.apiName)
        intent.putExtra("apireq", apiDataModel.apiReq)
        intent.putExtra("apiDate", apiDataModel.apiDateTime)
        intent.putExtra("apiRes", apiDataModel.apiRes)
        // No FLAG_ACTIVITY_NEW_TASK is set, so context needs to be an Activity for this start to
        // succeed.
        context.startActivity(intent)
    }

    /**
     * Action listener for onSnackFailure. On tap it dismisses the snackbar held in the shared
     * field at that moment.
     */
    class MyUndoListener : View.OnClickListener {
        override fun onClick(view: View) {
            snackbar!!.dismiss()
        }
    }

    /**
     * Shows an error message with a report option that stays until dismissed
     */
    @JvmStatic
    fun onSnackFailure(view: View, mResMsg: String, mContext: Context) {
        // LENGTH_INDEFINITE keeps it up until the action dismisses it or code does.
        snackbar = Snackbar.make(view, mResMsg, Snackbar.LENGTH_INDEFINITE)
        snackbar!!.setAction("REPORT & TRY AGAIN", MyUndoListener())
        snackbar!!.setActionTextColor(Color.WHITE)
        val snackbarView = snackbar!!.view
        snackbarView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRed))
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        snackbar!!.show()
    }

    /**
     * Converts a UTC timestamp with a literal Z into Asia/Calcutta day-month-year text. At +05:30,
     * a UTC time at or after 18:30 lands on the next day. The 'yyy' pattern still prints the full
     * year, since SimpleDateFormat treats any year width other than two as full. Any parse failure
     * returns an empty string.
     */
    @JvmStatic
    fun formatApiDate(unFormatedDate: String): String {
        var unFormatedDate = unFormatedDate
        var formattedDate = ""
        try {
            // The literal '.' must be present before the fraction, so a timestamp with no
            // fractional part fails to parse and yields the empty string.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mNewFormat = SimpleDateFormat("dd-MM-yyy")
            mNewFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            formattedDate = mNewFormat.format(sdf.parse(unFormatedDate))
            println(unFormatedDate)
        } catch (e: Exception) {
        }
        return formattedDate
    }

    /**
     * Uses the same UTC parse and zone shift as formatApiDate. The output is an abbreviated month
     * name in the device's default locale, followed by the year.
     */
    @JvmStatic
    fun formatApiGraphDate(mDate: String): String {
        var mDate = mDate
        var formattedDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mNewFormat = SimpleDateFormat("MMM yyyy")
            mNewFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            formattedDate = mNewFormat.format(sdf.parse(mDate))
            println(mDate)
        } catch (e: Exception) {
        }
        return formattedDate
    }

    /**
     * Integer division, so 1080 gives 216 and any width below 5 gives 0.
     */
    @JvmStatic
    fun calculatedWidth(width: Int): Int {
        return width / 5
    }

    @JvmStatic
    fun calculateWidth2(width: Int): Int {
        // Divides as a Double and then truncates: 1080 gives 720, and 1000 gives 666.67 truncated
        // to 666.
        return (width / 1.5).toInt()
    }

    @JvmStatic
    fun calculatedWidthTopSchemeYear(width: Int): Int {
        // Remainders are dropped, so 1080 gives 180 and 1000 gives 166.
        return width / 6
    }

    /**
     * Gives day, abbreviated month and four-digit year in Asia/Calcutta time, empty on failure. It
     * uses the same 'dd MMM yyyy' pattern as formatApiStringDate, so both give identical output
     * for every input.
     */
    @JvmStatic
    fun formatApiGraphMarkerDate(mDate: String): String {
        var mDate = mDate
        var formattedDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mNewFormat = SimpleDateFormat("dd MMM yyyy")
            mNewFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            formattedDate = mNewFormat.format(sdf.parse(mDate))
            println(mDate)
        } catch (e: Exception) {
        }
        return formattedDate
    }

    @JvmStatic
    fun formatApiStringDate(mDate: String): String {
        var mDate = mDate
        var formattedDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mNewFormat = SimpleDateFormat("dd MMM yyyy")
            mNewFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            formattedDate = mNewFormat.format(sdf.parse(mDate))
            println(mDate)
        } catch (e: Exception) {
        }
        return formattedDate
    }

    /**
     * Turns a year-abbreviated month-day string into all-numeric 'yyyy-MM-dd'. Parse failures are
     * not caught: API 26+ throws DateTimeParseException and older devices throw ParseException.
     * The API 26+ path reads month names in English and is case-sensitive by default, so 'MAR'
     * fails where 'Mar' succeeds. The older path reads month names in the device locale.
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun covertDateString(mDate: String): String {
        var mNewDate = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val dtf = DateTimeFormatter.ofPattern("yyyy-MMM-dd", Locale.ENGLISH)
            val fromFormatterLocalDate = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH)
            val date = LocalDate.parse(mDate, dtf)
            mNewDate = date.format(fromFormatterLocalDate)
        } else {
            val dtf = SimpleDateFormat("yyyy-MMM-dd")
            val force = SimpleDateFormat("yyyy-MM-dd")
            val newDate = dtf.parse(mDate)
            mNewDate = force.format(newDate)
        }
        return mNewDate
    }

    /**
     * Prints the abbreviated month, two-digit day, a comma and the full year, since three y
     * letters still print the full year.
     */
    @JvmStatic
    fun formatApiLaunchDate(mDate: String): String {
        var mDate = mDate
        var formattedDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mNewFormat = SimpleDateFormat("MMM dd, yyy")
            mNewFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            formattedDate = mNewFormat.format(sdf.parse(mDate))
            println(mDate)
        } catch (e: Exception) {
        }
        return formattedDate
    }

    /**
     * Prints eight digits with no separators, day then month then year, after the +05:30 shift.
     */
    @JvmStatic
    fun formatDobDate(mDate: String): String {
        var mDate = mDate
        var formattedDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mNewFormat = SimpleDateFormat("ddMMyyyy")
            mNewFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            formattedDate = mNewFormat.format(sdf.parse(mDate))
            println(mDate)
        } catch (e: Exception) {
        }
        return formattedDate
    }

    /**
     * Gets the date the given number of months before today
     */
    fun getDataByDuration(month: Int): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val cal = Calendar.getInstance()
        // subtracting n months means n months ago
        cal.add(Calendar.MONTH, -month)
        // Uses the default time zone. Calendar.add clamps the day, so going back one month from a
        // 31st into a 30-day month lands on the 30th. A negative argument moves forward instead.
        return dateFormat.format(cal.time)
    }

    /**
     * Gets the current date
     */
    fun getCurrentDate(): String {
        // Produces the same 'yyyy-MM-dd' shape as getDataByDuration(0), in the default time zone.
        val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return mSimpleDateFormat.format(Date())
    }

    /**
     * Exposed to Java as a static getter. 'hh' is the 12-hour clock, so 13:05 prints as 01:05 with
     * a PM marker from 'a', and the marker text follows the default locale.
     */
    @JvmStatic
    val currentDateTime: String
        get() {
            val calendar = Calendar.getInstance()
            val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a")
            return mSimpleDateFormat.format(calendar.time)
        }

    @JvmStatic
    fun growAndShrinkAnim(view: View, animType: Int) {
        // The arguments are fromX, toX, fromY, toY. Grow widens from zero to full while growing
        // from full height to 1.15 times, and shrink reverses both. Each runs 1200 ms and pivots
        // on the view's top-left corner.
        val growAnim = ScaleAnimation(0f, 1f, 1f, 1.15f)
        val shrinkAnim = ScaleAnimation(1f, 0f, 1.15f, 1f)
        growAnim.duration = 1200
        shrinkAnim.duration = 1200
        // Assigning view.animation and calling start() begins it on the next draw, and each
        // listener reassigns it to switch to the other animation.
        view.animation = growAnim
        growAnim.start()
        // The shrink runs after each grow ends. With type 1 that happens once; with any other type
        // each shrink starts the grow again.
        growAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.animation = shrinkAnim
                shrinkAnim.start()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        if (animType != 1) {
            shrinkAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view.animation = growAnim
                    growAnim.start()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /** A scheme's return as the top-scheme lists show it, "12.35 %"; empty or "null" text shows nothing. */
    @JvmStatic
    fun formatReturn(value: String): String {
        // The format uses the default locale, so some devices print a comma as the decimal
        // separator. For example, '7' gives '7.00 %'.
        val number = value.toFloatOrNull() ?: return ""
        return String.format("%.2f", number) + " %"
    }

    /**
     * Builds a logo address by inserting the fund name and then removing every '&' and every
     * whitespace character. For example, 'A & B Fund' becomes 'ABFund' before '.png'. Empty or
     * 'null' names give an empty string.
     */
    @JvmStatic
    fun getFundImageUrl(mFundName: String): String {
        var mUrl = ""
        if (!TextUtils.isEmpty(mFundName) && !mFundName.equals("null", ignoreCase = true)) {
            mUrl = "https://cdn.example/cloud_images/logo/Funds/$mFundName.png"
            if (mUrl.contains("&")) {
                mUrl = mUrl.replace("&", "")
            }
            mUrl = mUrl.replace("\\s".toRegex(), "")
        }
        return mUrl
    }

    /**
     * Expects a 'yyyy-MM-dd' date and returns it in 'T…Z' form, where the Z is literal text and no
     * zone conversion is applied. On API 26+ it appends the current local time of day, prints
     * milliseconds as 000, and prints errors while returning an empty string. Below API 26 the
     * time is midnight and a ParseException is thrown.
     */
    @Throws(ParseException::class)
    fun formatdateToIosFormat(date: String): String {
        var mNewDate = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val calendar = Calendar.getInstance()
                val mSimpleDateFormat = SimpleDateFormat("HH:mm:ss")
                val mFormattedString = mSimpleDateFormat.format(calendar.time)
                val newdate = "$date $mFormattedString"
                val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                val fromFormatterLocalDate = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                val date1 = LocalDateTime.parse(newdate, dtf)
                mNewDate = date1.format(fromFormatterLocalDate)
            } catch (e: Exception) {
                val error = e.localizedMessage
                println(error)
            }
        } else {
            val dtf = SimpleDateFormat("yyyy-MM-dd")
            val force = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val newDate = dtf.parse(date)
            mNewDate = force.format(newDate)
        }
        return mNewDate
    }

    /**
     * Builds an indeterminate spinner dialog in code and returns it without showing it.
     * setCancelable(true) lets a back press close it.
     */
    fun setProgressDialog(context: Context, message: String): androidx.appcompat.app.AlertDialog {
        // The padding is in raw pixels, not dp, so it covers less physical space on denser
        // screens.
        val llPadding = 30
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        var llParam: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam
        // The LinearLayout and the progress bar share the first params object. llParam is then
        // rebound to a fresh object, so the text view gets params of its own.
        llParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        if (message.length > 0) {
            val tvText = TextView(context)
            tvText.text = message
            tvText.setTextColor(Color.parseColor("#000000"))
            tvText.textSize = 20.toFloat()
            tvText.layoutParams = llParam
            // The text is added before the bar, so the spinner sits to the right of the message,
            // and the text is 20sp black.
            ll.addView(tvText)
        }
        ll.addView(progressBar)
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setCancelable(true)
        builder.setView(ll)
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            // The window is sized to wrap its content, so the dialog fits the layout rather than
            // the theme's default width.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = layoutParams
            // With an empty message only the spinner is shown, and the dialog panel is made
            // transparent, leaving a bare spinner.
            if (message == "") {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        return dialog
    }
}
