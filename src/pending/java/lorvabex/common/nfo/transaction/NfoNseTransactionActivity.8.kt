package lorvabex.common.nfo.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Month and year pickers for a start and an end date; every selection rebuilds mSeletedDate or
 * mSeletedEndDate as "year-month-day" from the current fields.
 */
class NfoNseTransactionActivity : AppCompatActivity() {
    private var mMonthListNumber: ArrayList<String>? = null
    private var mMonthListNumber2: ArrayList<String>? = null
    private var mYearList: ArrayList<String>? = null
    private var mYearList2: ArrayList<String>? = null
    private var mSeletedDate = ""
    private var mSeletedEndDate = ""

    private var mDateAfter8days = ""
    private var mStartDate: String = ""
    private var mEndDate: String = ""
    private var mStartYear: String = ""
    private var mStartMonth: String = ""
    private var mEndMoth = ""
    private var mEndYear = ""


    private fun setMonth() {

        try {

            mYearList = java.util.ArrayList()
            mMonthListNumber = java.util.ArrayList()
            val listMonth = ArrayList<String>()
            val listMonthNumbers = ArrayList<String>()
            val dateFormat1 = SimpleDateFormat("yyyy-MM-dd")
            val calendar1: Calendar = Calendar.getInstance()
            // The first offered month is that of the date eight days ahead. Each later add(MONTH,
            // 1) clamps the day to the month's length, e.g. Jan 31 + 8 days = Feb 8, then Mar 8,
            // Apr 8.
            calendar1.add(Calendar.DATE, 8)
            val currentDateString = dateFormat1.format(calendar1.time)
            listMonth.add(currentDateString)
            calendar1.add(Calendar.MONTH, 1)
            val currentDateString1 = dateFormat1.format(calendar1.time)
            listMonth.add(currentDateString1)
            calendar1.add(Calendar.MONTH, 1)
            val currentDateString2 = dateFormat1.format(calendar1.time)
            listMonth.add(currentDateString2)

            val month = listMonth.toTypedArray()
            for (data in month) {
                val temp = data.split("-".toRegex())
                    .toTypedArray() //extract number of month from string date ex. 2023-05-13
                // The two-digit month number is kept separately because the dropdown shows the
                // formatMonth text instead.
                mMonthListNumber!!.add(temp[1])
                listMonthNumbers.add(
                    formatMonth(
                        temp[1]
                    )
                )
                val year = temp[0].toInt()
                // This runs once per date, so the list holds one year, or two when the three
                // months cross into a new year (e.g. Nov, Dec, Jan).
                if (!mYearList!!.contains("" + year)) mYearList!!.add("" + year)
            }
            // This must run after the loop, because setYear builds its adapter from mYearList.
            setYear()

            val adapter = ArrayAdapter(this, R.layout.list_item, listMonthNumbers)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            findViewById<AutoCompleteTextView>(R.id.spMonth).setAdapter(adapter)
            findViewById<AutoCompleteTextView>(R.id.spMonth).setText(findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0).toString(), false)
            // mStartMonth holds the displayed label, not the number from mMonthListNumber.
            mStartMonth = findViewById<AutoCompleteTextView>(R.id.spMonth).adapter.getItem(0).toString()

            findViewById<AutoCompleteTextView>(R.id.spMonth).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mStartMonth = parent.getItemAtPosition(i) as String
                    mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"
                }
            }
            // This runs before any click so that mSeletedDate reflects the defaults.
            mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setMonth2() {

        try {
            val df = DecimalFormat("00") //formats 0 to 00, 1 to 01 and so on..
            val listMonth = ArrayList<String>()
            mMonthListNumber2 = java.util.ArrayList()

            for (i in 1..12) {
                mMonthListNumber2!!.add(df.format(i.toLong()))
                listMonth.add(formatMonth(df.format(i.toLong())))
            }

            val adapter = ArrayAdapter(this, R.layout.list_item, listMonth)
            findViewById<AutoCompleteTextView>(R.id.spMonth2).setAdapter(adapter)

            val c = Calendar.getInstance()
            // The default end month is that of the date one year and eight days ahead.
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.DATE, 8)
            // MMM gives the month as locale-dependent text. getPosition finds it only if
            // formatMonth produced the same text in the default locale.
            val s = SimpleDateFormat("yyyy-MMM-dd").format(c.time)

            val month = s.split("-".toRegex()).toTypedArray()

            val i = adapter.getPosition(month[1])

            findViewById<AutoCompleteTextView>(R.id.spMonth2).setText(findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(i).toString(), false)
            mEndMoth = findViewById<AutoCompleteTextView>(R.id.spMonth2).adapter.getItem(i).toString()

            findViewById<AutoCompleteTextView>(R.id.spMonth2).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mEndMoth = parent.getItemAtPosition(i) as String
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                }
            }
            mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setYear() {
        try {

            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList!!)
            findViewById<AutoCompleteTextView>(R.id.spYear).setAdapter(adapter)

            //getting index of the year of mDateAfter8days from list.
            val i = adapter.getPosition(mDateAfter8days.split("-".toRegex()).toTypedArray()[0])

            findViewById<AutoCompleteTextView>(R.id.spYear).setText(findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(i).toString(), false)
            mStartYear = findViewById<AutoCompleteTextView>(R.id.spYear).adapter.getItem(i).toString()
            // With only one year there is nothing to choose, so the picker is disabled.
            if (mYearList!!.size == 1) {
                findViewById<AutoCompleteTextView>(R.id.spYear).isEnabled = false
                findViewById<AutoCompleteTextView>(R.id.spYear).isClickable = false
            }

            findViewById<AutoCompleteTextView>(R.id.spYear).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mStartYear = adapterView.getItemAtPosition(i) as String
                    mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"
                }
            }
            mSeletedDate = "$mStartYear-$mStartMonth-$mStartDate"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setYear2() {
        try {
            mYearList2 = java.util.ArrayList()

            // date one year, one month and eight days after the current date
            val c = Calendar.getInstance()
            // The shift must match setMonth2's year and eight days, plus one month, so the first
            // end year is never before the default end month's year. For example, 2024-11-30 gives
            // 2026-01-07, so the list starts at 2026.
            c.add(Calendar.YEAR, 1)
            c.add(Calendar.MONTH, 1)
            c.add(Calendar.DATE, 8)
            val s = SimpleDateFormat("yyyy-MM-dd").format(c.time)
            val month = s.split("-".toRegex()).toTypedArray()

            //month[0] contains the year
            for (i in month[0].toInt()..2099) mYearList2!!.add("$i")

            val adapter = ArrayAdapter(this, R.layout.list_item, mYearList2!!)
            findViewById<AutoCompleteTextView>(R.id.spYear2).setAdapter(adapter)
            // The first entry, the earliest allowed year, is the default end year.
            findViewById<AutoCompleteTextView>(R.id.spYear2).setText(findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0).toString(), false)
            mEndYear = findViewById<AutoCompleteTextView>(R.id.spYear2).adapter.getItem(0).toString()

            findViewById<AutoCompleteTextView>(R.id.spYear2).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                    mEndYear = adapterView.getItemAtPosition(i) as String
                    mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
                }
            }
            mSeletedEndDate = "$mEndYear-$mEndMoth-$mEndDate"
        } catch (e: Exception) {
        }
    }

}
