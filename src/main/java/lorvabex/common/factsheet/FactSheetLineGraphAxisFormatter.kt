/*
 * Labels only the ends of the x-axis, using "navDate" from the shared
 * AppApplication.sheetDataList. The first axis entry gets the first item's date. The closing label
 * gets the last item's date; it goes on the last entry when there are six entries or fewer, and on
 * the second-to-last when there are more. Other entries, and any call that throws (such as one
 * with an empty list), return an empty string.
 */
package lorvabex.common.factsheet

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

import lorvabex.activity.AppApplication
import lorvabex.utils.UtilityKotlin

class FactSheetLineGraphAxisFormatter : ValueFormatter() {

    override fun getAxisLabel(value: Float, axis: AxisBase): String {
        var formattedApiGraphDate = ""
        try{
            val entries = axis.mEntries
            val entryCount = axis.mEntryCount
            if (entries[0] == value) {
                val navDate = AppApplication.sheetDataList[0].optString("navDate")
                formattedApiGraphDate = UtilityKotlin.formatApiGraphDate(navDate)
            } else if (entryCount <= 6) {
                if (entries[entryCount - 1] == value) {
                    val navDate = AppApplication.sheetDataList[AppApplication.sheetDataList.size - 1]
                            .optString("navDate")
                    formattedApiGraphDate = UtilityKotlin.formatApiGraphDate(navDate)
                }
            } else if (entryCount > 6) {
                // With seven entries 0, 10, …, 60, the value 50 is dated and 60 is left blank.
                if (entries[entryCount - 2] == value) {
                    val navDate = AppApplication.sheetDataList[AppApplication.sheetDataList.size - 1]
                            .optString("navDate")
                    formattedApiGraphDate = UtilityKotlin.formatApiGraphDate(navDate)
                }
            } else if (entries[entryCount - 1] == value) {
                val navDate = AppApplication.sheetDataList[AppApplication.sheetDataList.size - 1]
                        .optString("navDate")
                formattedApiGraphDate = UtilityKotlin.formatApiGraphDate(navDate)
            }
        }catch (ignored:Exception){}
        return formattedApiGraphDate

    }
}
