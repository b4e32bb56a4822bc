package lorvabex.common.factsheet.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONArray

class FactNewNseTransactionActivity : AppCompatActivity() {

    private var mYearList: ArrayList<String>? = null
    private var mYearList2: ArrayList<String>? = null
    private var mMonthListNumber: ArrayList<String>? = null
    private var mMonthListNumber2: ArrayList<String>? = null

    private var mSeletedDate = ""
    private var mSeletedEndDate = ""
    private var mDateAfter8days = ""


    private var mStartDate = ""
    private var mEndDate = ""
    private var mStartYear = ""
    private var mStartMonth = ""
    private var mEndMoth = ""
    private var mEndYear = ""

    private var mCalendar: Calendar? = null
    private var mSIPDateArray: JSONArray? = null


    /**
     * Fills the SIP day picker and picks the default day from the date eight days ahead. Each day
     * is kept as two-digit text, like the yyyy-MM-dd day part, so the two can be compared as
     * strings.
     */
    private fun setDate() {
        try {
            val dateList = ArrayList<String>()
            for (i in 0 until mSIPDateArray!!.length()) {
                val sipDate: String = mSIPDateArray!!.getString(i)
                // Zero-padding makes "5" into "05", so contains() and getPosition() match the
                // formatted day. A non-numeric entry throws here, and the catch below leaves the
                // picker unset.
                val date = String.format("%02d", sipDate.toInt())
                dateList.add("" + date)
            }

            val adapter = ArrayAdapter(this, R.layout.list_item, dateList)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spDate).setAdapter(adapter)
            mCalendar = Calendar.getInstance()
            mCalendar!!.add(Calendar.DATE, 8)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            mDateAfter8days = sdf.format(mCalendar!!.getTime())
            val dateString = mDateAfter8days
            val parts = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var position = 0
            // Without an exact match, take the first SIP date on or after the day eight days from now
            if (!dateList.contains(parts[2])) {
                for (i in dateList.indices) {
                    if (Integer.parseInt(parts[2]) <= Integer.parseInt(dateList[i])) {
                        position = i
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText("${dateList[i]}", false)
                        break
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.spDate).setText("${dateList[0]}", false)
                    }

                }
            } else {
                position = adapter.getPosition(parts[2])
                findViewById<AutoCompleteTextView>(R.id.spDate).setText("${findViewById<AutoCompleteTextView>(R.id.spDate).adapter.getItem(position)}", false)
            }
            // The end day always mirrors the start day and cannot be edited, so mEndDate is only
            // ever the chosen start day.
            findViewById<AutoCompleteTextView>(R.id.spDate2).setText(dateList[position])
            findViewById<AutoCompleteTextView>(R.id.spDate2).isEnabled = false
            findViewById<AutoCompleteTextView>(R.id.spDate2).isClickable = false
            mStartDate = dateList[position]
            mEndDate = dateList[position]
            findViewById<AutoCompleteTextView>(R.id.spDate).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    mStartDate = parent.getItemAtPosition(pos) as String
                    mEndDate = mStartDate
                    findViewById<AutoCompleteTextView>(R.id.spDate2).setText("$mStartDate")

                    // Every picker listener rebuilds mSeletedDate from the current year, month and
                    // day, so any one of them can change without going stale.
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Offers the month of the date eight days ahead plus the next two months. The years those
     * three months fall in become the year list, each listed once.
     */
    private fun setMonth() {
        try {
            mYearList = ArrayList()
            mMonthListNumber = ArrayList()
            val monthList = ArrayList<String>()
            val monthListDisplay = ArrayList<String>()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val mCalendar = Calendar.getInstance()
            mCalendar.add(Calendar.DATE, 8)
            val mDate = sdf.format(mCalendar.getTime())
            // Example: today is Dec 10, so the dates are Dec 18, Jan 18 and Feb 18. That gives two
            // years, and the year picker stays enabled.
            monthList.add(mDate)
            mCalendar.add(Calendar.MONTH, 1)
            val mDate1 = sdf.format(mCalendar.getTime())
            monthList.add(mDate1)
            mCalendar.add(Calendar.MONTH, 1)
            val mDate2 = sdf.format(mCalendar.getTime())
            monthList.add(mDate2)
            for (i in monthList.indices) {

                val dateString = monthList[i]
                val parts = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                mMonthListNumber!!.add("" + parts[1])
                monthListDisplay.add(formatMonth(parts[1]))
                val year = Integer.parseInt(parts[0])
                if (!mYearList!!.contains("" + year)) {
                    mYearList!!.add("" + year)
                }
            }
            // setYear reads mDateAfter8days, so setDate must run before this. Otherwise the split
            // yields no parts, parts[0] throws, and the catch leaves the year unset.
            setYear()
            val adapter = ArrayAdapter(this, R.layout.list_item, monthListDisplay)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)

            findViewById<AutoCompleteTextView>(R.id.spMonth).setAdapter(adapter)

            findViewById<AutoCompleteTextView>(R.id.spMonth).setText("${findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0)}", false)
            // mStartMonth holds the formatMonth display text, not the two-digit number in
            // mMonthListNumber. mSeletedDate therefore carries that display form.
            mStartMonth = "${findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0)}"
            findViewById<AutoCompleteTextView>(R.id.spMonth).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

                    mStartMonth = parent.getItemAtPosition(pos) as String
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Lists all twelve months for the end month and defaults to the month one year and eight days
     * from now.
     */
    private fun setMonth2() {
        try {

            val lowerLimit = 1
            val upperLimit = 12
            var monthDate = ""
            val df = DecimalFormat("00")
            val monthList = ArrayList<String>()
            mMonthListNumber2 = ArrayList()

            for (i in lowerLimit..upperLimit) {
                val mMonth = i.toLong()

                monthDate = df.format(mMonth)
                mMonthListNumber2!!.add(monthDate)
                monthList.add(formatMonth(monthDate))
            }
            val adapter = ArrayAdapter(this, R.layout.list_item, monthList)
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setAdapter(adapter)
            val cal1 = Calendar.getInstance()
            cal1.add(Calendar.YEAR, 1)
            cal1.add(Calendar.DATE, 8)
            // "MMM" gives the short month name in the default locale. getPosition only finds it
            // when formatMonth produces the same text. Otherwise position is -1, getItem throws,
            // and the end month stays unset.
            val sdf1 = SimpleDateFormat("yyyy-MMM-dd")
            val mDate3 = sdf1.format(cal1.getTime())
            val dateString1 = mDate3
            val parts1 = dateString1.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val position = adapter.getPosition(parts1[1])
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setText("${findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(position)}", false)
            mEndMoth = "${findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(position)}"
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    mEndMoth = parent.getItemAtPosition(pos) as String
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
                }
            })
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Defaults the start year to the year of the date eight days ahead, which is always in
     * mYearList because setMonth added it.
     */
    private fun setYear() {
        try {
            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList!!)
            findViewById<AutoCompleteTextView>(R.id.spYear).setAdapter(adapter)
            val dateString = mDateAfter8days
            val parts = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val position = adapter.getPosition(parts[0])
            findViewById<AutoCompleteTextView>(R.id.spYear).setText("${findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(position)}", false)
            mStartYear = "${findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(position)}"
            // With a single possible year there is nothing to choose, so the picker is locked.
            if (mYearList!!.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spYear).isEnabled = false
                findViewById<AutoCompleteTextView>(R.id.spYear).isClickable = false
            }
            findViewById<AutoCompleteTextView>(R.id.spYear).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    mStartYear = parent?.getItemAtPosition(pos) as String
                    mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
                }
            })
            mSeletedDate = mStartYear + "-" + mStartMonth + "-" + mStartDate
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The end year runs from the year of today plus one year, one month and eight days, up to
     * 2099.
     */
    private fun setYear2() {
        try {
            val endYear = 2099
            mYearList2 = ArrayList()
            val cal1 = Calendar.getInstance()
            cal1.add(Calendar.YEAR, 1)
            cal1.add(Calendar.MONTH, 1)
            cal1.add(Calendar.DATE, 8)
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val mDate3 = sdf1.format(cal1.getTime())
            val dateString1 = mDate3
            val parts1 = dateString1.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // If that start year is past 2099 the list is empty, getItem(0) throws, and the empty
            // catch swallows it with no log.
            for (i in parts1[0].toInt()..endYear) {
                mYearList2!!.add(i.toString() + "")
            }
            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList2!!)
            findViewById<AutoCompleteTextView>(R.id.spYear2).setAdapter(adapter)
            findViewById<AutoCompleteTextView>(R.id.spYear2).setText("${findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0)}", false)
            mEndYear = "${findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0)}"

            findViewById<AutoCompleteTextView>(R.id.spYear2).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    mEndYear = parent?.getItemAtPosition(pos) as String
                    mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
                }
            })
            mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
        } catch (e: Exception) {
        }

    }
}
