/*
 * Converts between epoch timestamps and display strings, and parses fixed-pattern text back to
 * milliseconds. Several formatters treat any value below 10^12 as seconds and scale it by 1000
 * first. getSrviceProviderFormatedDate always scales, and getTimeFromTimeStamp never does. Each
 * call builds its own SimpleDateFormat, so no formatter state is shared. getChatHeaderTime reads
 * the context through AppApplication.instance, which must be set up before it is called.
 */
package lorvabex.utils

import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeDateUtils {

   /**
    * DAY_MILLIS is 86,400,000 and WEEK_MILLIS is 604,800,000, so both fit in Int.
    */
   private const val SECOND_MILLIS = 1000
   private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
   private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
   private const val DAY_MILLIS = 24 * HOUR_MILLIS
   private const val WEEK_MILLIS = 7 * DAY_MILLIS

    /**
     * Returns the R.string.today text for anything under 24 hours old and R.string.yesterday for
     * under 48 hours. Older times get a dd MMM,yyyy date, and future or non-positive times get
     * null. For example, 30 hours ago gives yesterday.
     */
    fun getChatHeaderTime(time: Long): String? {
        val mContext = AppApplication.instance.applicationContext
        var time = time
        // Worked case: 1,700,000,000 is below 10^12, so it becomes 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000
        }

        val now = System.currentTimeMillis()
        // This check runs after scaling, so a seconds value that lies in the future is also
        // rejected.
        if (time > now || time <= 0) {
            return null
        }

        val diff = now - time
        return when {
            // Buckets count elapsed 24-hour spans, not calendar days, so 23 hours ago gives today
            // even across midnight.
            diff < DAY_MILLIS -> mContext.getString(R.string.today)
            diff < 2 * DAY_MILLIS -> mContext.getString(R.string.yesterday)
            else -> {
                diff / WEEK_MILLIS
                // time is already in millis here, so getOnlyDateTimeStamp leaves it unscaled.
                getOnlyDateTimeStamp(time)
            }
        }
    }

    /**
     * Treats the input as millis with no seconds check. The output is 12-hour time with an AM/PM
     * marker in the default time zone, and it keeps the pattern's leading space.
     */
    fun getTimeFromTimeStamp(timestamp: Long): String {
        val timestamp_date = Date(timestamp)
        val date = SimpleDateFormat(" hh:mm a", Locale.ENGLISH).format(timestamp_date)
        return date
    }

    fun getDateFromTimeStamp(Timestamp: Long): String {
        var timestamp = Timestamp
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp = Timestamp * 1000
        }
        val timestamp_date = Date(timestamp)
        val date: String = SimpleDateFormat("yyyy/MM/dd, hh:mm a", Locale.ENGLISH).format(timestamp_date)
        return date
    }

    fun getOnlyDateTimeStamp(Timestamp: Long): String {
        var timestamp = Timestamp
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp = Timestamp * 1000
        }
        val timestamp_date = Date(timestamp)

        val date: String = SimpleDateFormat("dd MMM,yyyy", Locale.ENGLISH).format(timestamp_date)
        return date
    }

    /**
     * Always multiplies by 1000, so the input must be seconds; a millis value would be placed far
     * in the future.
     */
    fun getSrviceProviderFormatedDate(timestamp: Long): String {
        val timestamp_date = Date(timestamp * 1000)
        val date = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(timestamp_date)
        return date
    }

    /**
     * Parses dd-MM-yyyy as local midnight in the default zone and returns 0L on a ParseException.
     * The formatter is lenient, so an out-of-range day rolls into the next month.
     */
    fun getTimeStampFromDate(str_date: String): Long {
        val formatter: DateFormat = SimpleDateFormat("dd-MM-yyyy")
        var date: Date? = null
        try {
            date = formatter.parse(str_date) as Date
        } catch (e: ParseException) {
            // unparsable input yields 0
        }

        return date?.time ?: 0L
    }
    /**
     * Parses text such as "14 30". The date part defaults to the epoch day, so the result equals
     * 14h30m in millis only when the default zone is UTC.
     */
    fun getTimeStampFromTime(time: String): Long {
        val formatter: DateFormat = SimpleDateFormat("HH mm")
        var date: Date? = null
        try {
            date = formatter.parse(time) as Date
        } catch (e: ParseException) {
            // unparsable input yields 0
        }

        return date?.time ?: 0L
    }


    /**
     * Unlike the two parsers above, this lets a ParseException reach the caller. Because the
     * pattern uses hh with a, the input needs an AM/PM marker. Wrapping in Timestamp returns the
     * same millis.
     */
    @Throws(ParseException::class)
    fun getTimeStamp(dateString: String): Long {
        val df = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a")
        // it will return date object
        val date = df.parse(dateString)

        val gpsdate = "gpsdate :$date"
        println(gpsdate)

        val millisecond = date.time // it will return milliseconds

        val timeStamp = Timestamp(millisecond)

        return timeStamp.time // it will return timestamp
    }


    /**
     * Maps DAY_OF_WEEK to a three-letter English abbreviation. At most one branch matches, so the
     * result is empty only for a value outside SUNDAY..SATURDAY.
     */
    fun getWeekDays(calendar: Calendar): String {
        val requestDay = calendar!!.get(Calendar.DAY_OF_WEEK)
        var day = ""

        if (Calendar.MONDAY == requestDay) {
            day = "Mon"
        }

        if (Calendar.TUESDAY == requestDay) {
            day = "Tue"
        }

        if (Calendar.WEDNESDAY == requestDay) {
            day = "Wed"
        }
        if (Calendar.THURSDAY == requestDay) {
            day = "Thu"
        }
        if (Calendar.FRIDAY == requestDay) {
            day = "Fri"
        }
        if (Calendar.SATURDAY == requestDay) {
            day = "Sat"
        }
        if (Calendar.SUNDAY == requestDay) {
            day = "Sun"
        }

        return day
    }

    /**
     * Splits seconds into h:m:s without zero padding: 3725 gives "1:2:5" and 125 gives "2:5".
     * Hours appear only when at least one, and the input is truncated to Int first.
     */
    fun duration(mDuration: Long): String{
        var duration = mDuration.toInt()
        val hour = duration / 3600
        duration -= hour * 3600
        val min = duration / 60
        duration -= min * 60
        val sec = duration

        if (hour > 0) {
            return "$hour" + ":" + "$min" + ":" + "$sec"
        }

        return "$min" + ":" + "$sec"
    }

}
