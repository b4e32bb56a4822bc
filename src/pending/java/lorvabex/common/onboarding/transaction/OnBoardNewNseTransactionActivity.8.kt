package lorvabex.common.onboarding.transaction

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

// This file shows part of the OnBoardNewNseTransactionActivity class. This part fills the month and year
// drop-downs for the start and end of the transaction period and wires their selection handlers.
// Members declared in other parts and used here:
//   fun getMStartDate(): String
//   fun getMEndDate(): String
//   fun getMStartYear(): String
//   fun setMStartYear(mStartYear: String)
//   fun getMStartMonth(): String
//   fun setMStartMonth(mStartMonth: String)
//   fun getMEndMoth(): String
//   fun setMEndMoth(mEndMoth: String)
//   fun getMEndYear(): String
//   fun setMEndYear(mEndYear: String)
//   fun setMSeletedEndDate(mSeletedEndDate: String)
//   fun setMSeletedDate(mSeletedDate: String)
//   fun formatMonth(month: String): String
class OnBoardNewNseTransactionActivity : AppCompatActivity() {

  private var mSeletedDate: String = ""
  private var mSeletedEndDate: String = ""
  private var mStartDate: String = ""
  private var mStartMonth: String = ""
  private var mEndMoth: String = ""
  private var mStartYear: String = ""
  private var mEndYear: String = ""



  private var mMonthListNumber2: ArrayList<String> ?= null
  private var mMonthListNumber: ArrayList<String> ?= null

  private var mYearList: ArrayList<String> ?= null
  private var mYearList2: ArrayList<String> ?= null
  private var mEndDate: String = ""
  private var mDateAfter8days: String = ""


  private fun setMonth() {
    try {
      mYearList = arrayListOf()
      mMonthListNumber = arrayListOf()
      val isoDatesList: MutableList<String> = mutableListOf<String>()
      val monthList: MutableList<String> = mutableListOf<String>()

      val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
      val calendar = Calendar.getInstance()
      calendar.add(Calendar.DATE, 8)
      var newDate: String = formatter1.format(calendar.time)
      isoDatesList.add(newDate)
      // Three dates one month apart give the three start months offered: today plus 8 days, then
      // one and two months later. Example: on 25 Nov these are 03 Dec, 03 Jan and 03 Feb.
      calendar.add(Calendar.MONTH, 1)
      newDate = formatter1.format(calendar.time)
      isoDatesList.add(newDate)
      calendar.add(Calendar.MONTH, 1)
      newDate = formatter1.format(calendar.time)
      isoDatesList.add(newDate)

      var i = 0
      while (i < isoDatesList.size) {
        val dateParts: List<String> = isoDatesList[i].split("-".toRegex())
        mMonthListNumber!!.add(dateParts[1])
        monthList.add(formatMonth(dateParts[1]))
        val year: Int = dateParts[0].toInt()
        // A year is listed once even when several of the three months fall in it, so the list
        // holds one year or two.
        if (!mYearList!!.contains("" + year)) {
          mYearList!!.add("" + year)
        }
        i++
      }

      // setYear reads mYearList, so it must run after the loop above has filled it.
      setYear()

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, monthList
      )
      adapter.setDropDownViewResource(R.layout.spinner_dropdown)
      val spMonth = findViewById<AutoCompleteTextView>(R.id.spMonth)
      spMonth.setAdapter(adapter)
      // The start month defaults to the first entry, the month eight days from today.
      spMonth.setText(spMonth.adapter.getItem(0).toString(), false)
      mStartMonth = spMonth.adapter.getItem(0).toString()
      spMonth.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          setMStartMonth(parent.getItemAtPosition(position) as String)
          // The stored date is the year, month name and day joined by dashes, as the drop-downs
          // show them, not the two-digit month number.
          setMSeletedDate(mStartYear + "-" + mStartMonth + "-" + mStartDate)
        }
      })
      mSeletedDate =  mStartYear + "-" + mStartMonth + "-" + mStartDate

    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  private fun setMonth2() {
    try {
      val dFormat: DecimalFormat = DecimalFormat("00")
      val monthList: MutableList<String> = mutableListOf()
       mMonthListNumber2 = arrayListOf()
      // DecimalFormat("00") pads to two digits, so the list holds "01" to "12", matching the "MM"
      // month form.
      for (i in 1..12) {
        val position = dFormat.format(i)
        mMonthListNumber2!!.add(position)
        monthList.add(formatMonth(position))
      }

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, monthList
      )

      val spMonth2 = findViewById<AutoCompleteTextView>(R.id.spMonth2)
      spMonth2.setAdapter(adapter)
      val calendar = Calendar.getInstance()
      // The default end month is the month one year and eight days from today.
      calendar.add(Calendar.YEAR, 1)
      calendar.add(Calendar.DATE, 8)
      // The pattern "MMM" yields a short month name, which is looked up as text among the names
      // produced by formatMonth.
      val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MMM-dd")
      val newDate: String = formatter1.format(calendar.time)
      val dateParts: List<String> = newDate.split("-".toRegex())
      // getPosition returns -1 when no entry matches, and getItem(-1) then throws, which the catch
      // below swallows before the default end month is set.
      val index: Int = adapter.getPosition(dateParts[1])
      spMonth2.setText(spMonth2.adapter.getItem(index).toString(), false)
      mEndMoth = spMonth2.adapter.getItem(index).toString()
      spMonth2.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          setMEndMoth(parent.getItemAtPosition(position) as String)
          setMSeletedEndDate(mEndYear+ "-" + mEndMoth + "-" + mEndDate)
        }
      })

      mSeletedEndDate = mEndYear+ "-" + mEndMoth + "-" + mEndDate

    } catch (e: Exception) {
      e.printStackTrace()
    }

  }


  private fun setYear() {
    try {

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, mYearList!!
      )
      val spYear = findViewById<AutoCompleteTextView>(R.id.spYear)
      spYear.setAdapter(adapter)
      val dateParts: List<String> = mDateAfter8days.split("-".toRegex())
      // Only the year part of mDateAfter8days is used to pick the default year; a year that is not
      // in the list gives position -1.
      val index: Int = adapter.getPosition(dateParts.get(0))
      spYear.setText(spYear.adapter.getItem(index).toString(), false)
      mStartYear = spYear.adapter.getItem(index).toString()
      // With a single possible year there is nothing to choose, so the field is locked.
      if(mYearList!!.size == 1){
        spYear.isEnabled = false
        spYear.isClickable = false
      }
      spYear.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          setMStartYear(parent.getItemAtPosition(position) as String)
          setMSeletedDate(mStartYear + "-" + mStartMonth + "-" + mStartDate)
        }
      })
      mSeletedDate =  mStartYear + "-" + mStartMonth + "-" + mStartDate
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  private fun setYear2() {
    try {
      mYearList2 = arrayListOf()
      val calendar = Calendar.getInstance()
      calendar.add(Calendar.YEAR, 1)
      calendar.add(Calendar.MONTH, 1)
      calendar.add(Calendar.DATE, 8)
      val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
      val newDate: String = formatter1.format(calendar.time)
      val dateParts: List<String> = newDate.split("-".toRegex())

      // End years run from the year of today plus one year, one month and eight days, through 2099
      // inclusive; the first is the default.
      val listYear =  (Integer.parseInt(dateParts.get(0)) .. 2099).toList()
      for (i in listYear.indices){
        mYearList2!!.add(""+listYear.get(i))
      }

      val adapter = ArrayAdapter(
          this@OnBoardNewNseTransactionActivity,
          R.layout.list_item, mYearList2!!
      )
      val spYear2 = findViewById<AutoCompleteTextView>(R.id.spYear2)
      spYear2.setAdapter(adapter)
      spYear2.setText(spYear2.adapter.getItem(0).toString(), false)
      mEndYear = spYear2.adapter.getItem(0).toString()
      spYear2.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          setMEndYear(parent.getItemAtPosition(position) as String)
          setMSeletedEndDate(mEndYear + "-" + mEndMoth + "-" + mEndDate)
        }
      })
      mSeletedEndDate = mEndYear + "-" + mEndMoth + "-" + mEndDate
    } catch (e: Exception) {
    }

  }

}
