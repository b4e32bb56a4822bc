package lorvabex.common.topscheme.transaction

import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

class TopSchemeNewNseTransaction : AppCompatActivity() {
    private var mSeletedDate = ""
    private var mSeletedEndDate = ""
    private var mYearList: ArrayList<String>? = null
    private var mYearList2: ArrayList<String>? = null
    private lateinit var mCalendar: Calendar
    private var mDateAfter8days=""
    private var mStartDate = ""
    private var mEndDate = ""
    private var mStartYear = ""
    private var mEndYear = ""
    private var mStartMonth = ""
    private var mEndMoth = ""
    private var mMonthListNumber: ArrayList<String>? = null
    private var mMonthListNumber2: ArrayList<String>? = null
    private var mSIPDateArray: JSONArray? = null

    private fun setDate() {
        try {
            val dateList = ArrayList<String>()
            // Each SIP date is zero-padded to two digits, so it matches the "dd" day produced by
            // SimpleDateFormat below. For example, 5 becomes "05".
            for (index in 0 until mSIPDateArray!!.length()) {
                val date = mSIPDateArray!!.getString(index).toInt()

                val formattedDt = String.format("%02d", date)

                dateList.add(formattedDt)
            }
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                dateList
            )
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(adapter)
            mCalendar = Calendar.getInstance()
            mCalendar.add(Calendar.DATE, 8)
            val formater = SimpleDateFormat("yyyy-MM-dd")
            // This date string is also read by setYear, so setDate must run before setMonth for
            // the year lookup to find its entry.
            mDateAfter8days = formater.format(mCalendar.time)
            val joinDateValue = mDateAfter8days.split("-")
            // Pick the first SIP date on or after the day 8 days from now, else the first one
            val pos = if (!dateList.contains(joinDateValue[2])) {
                var pos_now = 0
                for (pos in 0 until dateList.size) {
                    val given_date = joinDateValue[2].toInt()
                    val date = dateList[pos].toInt()

                    if (date >= given_date) {
                        pos_now = pos
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[pos], false)
                        break
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText(dateList[0], false)
                    }
                }
                pos_now
            } else {
                val position = adapter.getPosition(joinDateValue[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText(adapter.getItem(position).toString(), false)
                position
            }
            // The end-day field mirrors the start day and is disabled, so the start and end always
            // share the same day of month.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(dateList[pos])
            findViewById<AutoCompleteTextView>(R.id.spDate2).isEnabled = false
            findViewById<AutoCompleteTextView>(R.id.spDate2).isClickable = false
            mStartDate = dateList[pos]
            mEndDate = dateList[pos]
            // Picking a start day also resets the end day. The selected date string is rebuilt so
            // it always reflects the latest pick.
            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener { parent, view, position, id ->

                mStartDate = parent.getItemAtPosition(position) as String
                mEndDate = mStartDate
                findViewById<AutoCompleteTextView>(R.id.spDate2).setText(mStartDate)
                // The selected date string has the form year-month-day, built from the current
                // start fields.
                mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
            }
            mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setMonth() {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val dateList = ArrayList<String>()
            val monthList = ArrayList<String>()
            mYearList = ArrayList()
            mMonthListNumber = ArrayList()
            // Three months are offered, starting with the month eight days from now. For example,
            // a start in December yields December, January and February.
            val c: Calendar = Calendar.getInstance()
            c.add(Calendar.DATE, 8)
            val date_after_5 = format.format(c.time)
            dateList.add(date_after_5)
            c.add(Calendar.MONTH, 1)
            val date_after_month_1 = format.format(c.time)
            dateList.add(date_after_month_1)
            c.add(Calendar.MONTH, 1)
            val date_after_month_2 = format.format(c.time)
            dateList.add(date_after_month_2)
            for (index in 0 until dateList.size) {
                val joinDateValue = dateList[index].split("-")
                mMonthListNumber!!.add(joinDateValue[1])
                val month = formatMonth(joinDateValue[1])
                monthList.add(month)
                val year = joinDateValue[0].toInt()
                // Years are stored once each, so mYearList holds one or two entries depending on
                // whether the three months cross a year boundary.
                if (!mYearList!!.contains("" + year)) {
                    mYearList!!.add("" + year)
                }
            }
            // This must run after mYearList is filled, because setYear builds its adapter from
            // that list.
            setYear()
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                monthList
            )
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spMonth).setAdapter(adapter)
            // The first month, eight days from now, is the default start month.
            findViewById<AutoCompleteTextView>(R.id.spMonth).setText(adapter.getItem(0).toString(), false)
            mStartMonth = adapter.getItem(0).toString()
            findViewById<AutoCompleteTextView>(R.id.spMonth).setOnItemClickListener { parent, view, position, id ->
                mStartMonth = parent.getItemAtPosition(position) as String
                mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
            }
            mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun setMonth2() {
        try {
            val dec = DecimalFormat("00")
            val monthList = ArrayList<String>()
            mMonthListNumber2 = ArrayList()
            for (index in 1 .. 12) {
                val formattedDt = dec.format(index)
                mMonthListNumber2!!.add(formattedDt)
                val month = formatMonth(formattedDt)
                monthList.add(month)
            }
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                monthList
            )
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setAdapter(adapter)
            val c = Calendar.getInstance()
            // The default end month is the month one year plus eight days from now.
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.DATE, 8)
            // "MMM" gives the month abbreviation in the default locale. The lookup below finds an
            // entry only when formatMonth produces the same text. If it does not, getPosition
            // returns -1, getItem throws, and the catch ends the method.
            val sdf1 = SimpleDateFormat("yyyy-MMM-dd")
            val date1 = sdf1.format(c.time)

            val joinDateValue = date1.split("-")

            val pos = adapter.getPosition(joinDateValue[1])

            findViewById<AutoCompleteTextView>(R.id.spMonth2).setText(adapter.getItem(pos).toString(), false)

            mEndMoth = adapter.getItem(pos).toString()

            findViewById<AutoCompleteTextView>(R.id.spMonth2).setOnItemClickListener { parent, view, position, id ->
                mEndMoth = parent.getItemAtPosition(position) as String
                mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
            }
            mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun setYear() {
        try {
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                mYearList!!
            )

            findViewById<AutoCompleteTextView>(R.id.spYear).setAdapter(adapter)
            val joinDateValue = mDateAfter8days.split("-")
            val pos = adapter.getPosition(joinDateValue[0])

            findViewById<AutoCompleteTextView>(R.id.spYear).setText(adapter.getItem(pos).toString(), false)

            mStartYear = adapter.getItem(pos).toString()

            // With a single possible year there is nothing to choose, so the field is locked.
            if (mYearList!!.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spYear).isEnabled = false
                findViewById<AutoCompleteTextView>(R.id.spYear).isClickable = false

            }

            findViewById<AutoCompleteTextView>(R.id.spYear).setOnItemClickListener { parent, view, position, id ->
                mStartYear = parent.getItemAtPosition(position) as String
                mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
            }
            mSeletedDate="$mStartYear-$mStartMonth-$mStartDate"
        } catch (e: Exception) {
            e.printStackTrace()

        }


    }
    private fun setYear2() {
        try {
            mYearList2 = ArrayList()
            val c = Calendar.getInstance()
            // The first offered end year is the year of the date one year, one month and eight
            // days from now. The list runs from that year through 2099 inclusive.
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.MONTH, 1)
            c.add(Calendar.DATE, 8)
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val date1 = sdf1.format(c.time)

            val joinDateValue = date1.split("-")
            for (index in joinDateValue[0].toInt()..2099) {
                mYearList2!!.add("" + index)
            }
            val adapter = ArrayAdapter(
                this,
                R.layout.list_item,
                mYearList2!!
            )
            findViewById<AutoCompleteTextView>(R.id.spYear2).setAdapter(adapter)

            // The earliest year in the range is the default end year.
            findViewById<AutoCompleteTextView>(R.id.spYear2).setText(adapter.getItem(0).toString(), false)

            mEndYear = adapter.getItem(0).toString()


            findViewById<AutoCompleteTextView>(R.id.spYear2).setOnItemClickListener { parent, view, position, id ->
                mEndYear = parent.getItemAtPosition(position) as String
                // The end date string is recomposed on every end-year pick, so it always uses the
                // current end month and day.
                mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
            }
            mSeletedEndDate="$mEndYear-$mEndMoth-$mEndDate"
        } catch (e: Exception) {

        }


    }

}
